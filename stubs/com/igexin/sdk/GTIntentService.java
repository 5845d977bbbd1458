// Stand-in for Getui's GTIntentService (push messages). Plain stand-in: no push service behind it here, so
// nothing ever arrives and onHandleIntent does nothing.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
