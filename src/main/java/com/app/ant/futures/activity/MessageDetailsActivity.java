/*
 * Shows one message's title, creation-time text and content, taken from the Message passed by the
 * launching activity through goTo. onCreateContent reads the parameter and finds the three text
 * views, and addViewAction fills those views from the message.
 */
package com.app.ant.futures.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.ant.futures.R;
import com.app.model.protocol.bean.Message;

public class MessageDetailsActivity extends BaseSimpleCoreActivity {
	
	private TextView txtTitle;
    private TextView txtTime;
    private TextView txtContext;

	Message message = null;
	@Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // getParam returns the object the caller passed to goTo; it is used here as a Message.
        message = getParam();
        txtTitle = (TextView) this.findViewById(R.id.txt_message_title);
        txtTime = (TextView) this.findViewById(R.id.txt_message_time);
        txtContext = (TextView) this.findViewById(R.id.txt_message_context);

	}

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle("消息详情");
        txtTitle.setText(message.getTitle());
        txtTime.setText(message.getCreated_at_text());
        txtContext.setText(message.getContent());
        setLeftPic(R.mipmap.icon_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

}

}
