/*
 * Counts down on a TextView. On each tick it shows the seconds left, wrapped with the optional
 * prefix and suffix. When done, it shows a retry prompt in blue and makes the view focusable.
 */
package com.app.widget;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

public class VerifyCountDownTimer extends CountDownTimer {
	private TextView textView;
	private String suffix = "";
	private String prefix = "";
	
	
	public VerifyCountDownTimer(TextView textView, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
	}
	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division floors the value, so 59,800 ms shows as 59. The text is set first and
		// then read back as the base for the prefix and suffix.
		textView.setText(millisUntilFinished / 1000 + "s后重新获取");
		
		String str = textView.getText().toString();
		
		if (!TextUtils.isEmpty(suffix)) {
			str += suffix;
		}
		
		if (!TextUtils.isEmpty(prefix)) {
			str = prefix + str;
		}
		
		SpannableString span = new SpannableString(str);
		textView.setText(span);

	}

	@Override
	public void onFinish() {
		textView.setText("重新获取验证码");
		// The color is an ARGB int with full alpha.
		textView.setTextColor(0xff5493fc);
		textView.setFocusable(true);
	}
}
