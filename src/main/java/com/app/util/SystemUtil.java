/*
 * Static helpers over Android system services: package version and label, screen metrics, device
 * identifiers, starting system or launcher activities, and text formatting for times and speeds.
 * The version, device-id and subscriber lookups fall back to 0 or an empty string instead of
 * throwing. openNetworkSettings and restartApp use the context held in RuntimeData; the other
 * helpers take a context argument.
 */
package com.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.app.model.RuntimeData;

import java.io.File;

/**
 * 系统相关工具
 */
public class SystemUtil {

    /**
     * Flags 0 ask for the basic package data; any lookup failure becomes null, which the two
     * version getters turn into 0 and an empty string.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static float dpToPx(Context context, int dp) {
        // Example: 16 dp at density 2.0 gives 32.0 px; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 安装下载的apk
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed because the context may be the application context rather than an activity, and
        // Android requires a new task then.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开网络设置
     */
    public static void openNetworkSettings() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeData.getInstance().getContext().startActivity(intent);
    }

    /**
     * 重新启动程序
     */
    public static void restartApp() {
        Context context = RuntimeData.getInstance().getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK together with NEW_TASK removes the app's existing task before the launch
        // activity starts, so the old screens do not remain behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 格式化剩余时间, 如 2分5秒
     */
    public static String formatTime(int seconds, String secondLabel, String minuteLabel) {
        if (seconds < 60) {
            return seconds + secondLabel;
        }
        // Example: 125 gives 2, the minute label, 5, then the second label; 59 stays in the first
        // branch and prints only seconds.
        return seconds / 60 + minuteLabel + seconds % 60 + secondLabel;
    }

    /**
     * 格式化下载速度
     */
    public static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024 * 1024) {
            // Integer division, so 1500 gives 1KB/s and anything under 1024 gives 0KB/s.
            return bytesPerSecond / 1024 + "KB/s";
        }
        // Example: 1572864 gives 1.5MB/s; String.format uses the default locale, so the decimal
        // mark can differ.
        return String.format("%.1fMB/s", bytesPerSecond / (1024f * 1024f));
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSubscriberId(int slot, Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
            return info == null ? "" : tm.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
        } catch (Exception e) {
            // Any failure, such as a missing permission or an unsupported call, yields an empty
            // string, as does an empty slot.
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
