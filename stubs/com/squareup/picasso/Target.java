// Stand-in for Picasso's Target under the app's obfuscated names: a(Drawable) = onBitmapFailed,
// b(Drawable) = onPrepareLoad.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface Target {
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

    void a(Drawable errorDrawable);

    void b(Drawable placeHolderDrawable);
}
