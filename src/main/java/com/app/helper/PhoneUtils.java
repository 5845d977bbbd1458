/*
 * Static helpers that route URLs through the app controller and validate ID-card and mobile-number
 * strings against regular expressions.
 */
package com.app.helper;

import android.text.TextUtils;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.controller.AppController;
import com.app.model.protocol.bean.BaseForm;
import com.app.util.Logger;

import java.util.regex.Pattern;

public class PhoneUtils {
	public static void openUrl(BaseSimpleCoreActivity activity, String url) {
		PhoneUtils.openUrlWithForm(activity, url, null);
	}

	public static void openUrlWithForm(BaseSimpleCoreActivity activity,
			String url, BaseForm form) {
		// Null or empty URLs are logged and dropped.
		if (TextUtils.isEmpty(url)) {
			Logger.log("跳转没有url");
			return;
		}
		AppController.getInstance().gotoUrl(url);
	}

	public static boolean isIdCard(String idno) {
		// Matches exactly 15 digits, or 17 digits followed by a digit or X/x.
		return (idno.matches("^\\d{15}$|^\\d{17}[0-9Xx]$"));
	}

	public static boolean isPhoneNumber(String s) {
		// Eleven characters: a 1, then one of 3, 4, 5, 7 or 8, then nine digits.
		String regExp = "^1[34578]{1}\\d{9}$";
		return Pattern.matches(regExp, s);
	}
}
