/*
 * Shows app-update dialogs on the controller's current activity. showUpdateDialog builds a
 * non-cancellable prompt with a version title and HTML feature text. Its update button either
 * opens showDownloadDialog when force_update is 1 or hands a DownloadTask to the controller.
 * showDownloadDialog queues a download with DownloadManager. That download's listener posts
 * messages to a Handler that updates the progress, time left and speed, and on success reveals an
 * install button. Each dialog built is stored in the shared instance's dialog field. Both methods
 * size the window from the screen metrics after showing it.
 */
package com.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.controller.PageController;
import com.app.core.R;
import com.app.ui.DialogClickListener;
import com.app.download.DownloadListener;
import com.app.download.DownloadManager;
import com.app.download.DownloadTask;
import com.app.model.RuntimeData;
import com.app.model.protocol.UpdateP;
import com.app.util.AppPaths;
import com.app.util.SystemUtil;

public class UpdateDialogHelper {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UpdateDialogHelper instance = null;
    /**
     * Holds the most recent dialog built by either show method, or the one passed to setDialog.
     * Each new dialog replaces it.
     */
    private Dialog dialog;

    public static UpdateDialogHelper getInstance() {
        if (instance == null) {
            instance = new UpdateDialogHelper();
        }
        return instance;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void showUpdateDialog(final PageController controller,
                                 final UpdateP updateP,
                                 final DialogClickListener listener) {

        final Activity activity = controller.getCurrentActivity();
        // Nothing is shown if the activity is finishing or there is no download URL. In that case
        // the listener is not called either.
        if (activity.isFinishing() || TextUtils.isEmpty(updateP.file_url)) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
        setDialog(dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.update_dialog_tip);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_update_tip_title);
        TextView txtFeature = (TextView) dialog
                .findViewById(R.id.txt_update_tip_feature);

        if (txtTitle != null) {
            if (TextUtils.isEmpty(updateP.version_name)) {
                txtTitle.setText(activity.getResources().getString(
                        R.string.update_title_default));
            } else {
                txtTitle.setText(String.format(
                        activity.getResources().getString(R.string.update_title),
                        updateP.version_name));
            }

        }

        // The 200-character check counts the raw string, markup included, not the rendered text.
        if (txtFeature != null && !TextUtils.isEmpty(updateP.feature)) {
            txtFeature.setText(Html.fromHtml(updateP.feature));
            if (updateP.feature != null
                    && updateP.feature.length() > 200) {
                txtFeature.setMovementMethod(ScrollingMovementMethod
                        .getInstance());
            }
        }

        Button btnUpdate = (Button) dialog.findViewById(R.id.btn_update_tip_update);
        Button btnIgnore = (Button) dialog.findViewById(R.id.btn_update_tip_ignore);
        // With force_update 1 the ignore button is hidden and the dialog is not cancellable, so
        // update is the only way out.
        if (updateP.force_update == 1) {
            btnIgnore.setVisibility(View.GONE);
        } else {
            btnIgnore.setVisibility(View.VISIBLE);
        }

        btnIgnore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    // The listener receives 1 for ignore and 0 for update, with a null first
                    // argument in both cases.
                    listener.onClick(null, 1);
                }
            }
        });

        btnUpdate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // 强制更新时显示下载对话框, 否则交给控制器在后台下载
                if (updateP.force_update == 1) {
                    showDownloadDialog(controller, updateP);
                } else {
                    // The URL is resolved through AppPaths and written back to updateP before
                    // being set on the task. The group id finally set is the configured one from
                    // RuntimeData, which replaces the app-name label set just before.
                    DownloadTask task = new DownloadTask();
                    task.setCompleted(true);
                    task.setGroupId(SystemUtil.getAppName(activity) + " " + updateP.version_name);
                    updateP.file_url = AppPaths.resolveUrl(updateP.file_url);
                    task.setCurrentUrl(updateP.file_url);
                    task.setSelected(true);
                    task.setGroupId(RuntimeData.getInstance().getConfig().groupId);
                    controller.startDownload(task);
                }

                // This dismisses the local prompt captured by the closure, not the field. The
                // download dialog opened above, which setDialog has just stored, stays up.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(null, 0);
                }
            }
        });

        // If the window token is no longer valid, showing fails and the window sizing below is
        // skipped.
        try {
            dialog.show();
        } catch (BadTokenException e) {
            e.printStackTrace();
            return;
        }

        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                .getAttributes();
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        DisplayMetrics dis = new DisplayMetrics();
        d.getMetrics(dis);

        int heightPixels = dis.heightPixels;
        int widthPixels = dis.widthPixels;

        // Portrait screens get 90% of the width and landscape screens 50%. The height is always
        // 60% of the screen. Example: 1080x1920 gives 972 by 1152.
        if (heightPixels > widthPixels) {
            layoutParams.width = (int) (widthPixels * 0.9);
        } else {
            layoutParams.width = (int) (widthPixels * 0.5);
        }
        layoutParams.height = (int) (heightPixels * 0.6);
        dialog.getWindow().setAttributes(layoutParams);


    }

    @SuppressLint("HandlerLeak")
    public void showDownloadDialog(final PageController controller,
                                   final UpdateP updateP) {

        final Activity activity = controller.getCurrentActivity();
        if (activity.isFinishing() || TextUtils.isEmpty(updateP.file_url)) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
        setDialog(dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.update_dialog_down);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);

        final TextView txtTitle = (TextView) dialog
                .findViewById(R.id.txt_update_down_title);
        final TextView txtTime = (TextView) dialog
                .findViewById(R.id.txt_update_down_time);
        final TextView txtSpeed = (TextView) dialog
                .findViewById(R.id.txt_update_down_speed);
        final Button btnInstall = (Button) dialog
                .findViewById(R.id.btn_update_down_install);
        btnInstall.setVisibility(View.GONE);
        final ProgressBar pgbDown = (ProgressBar) dialog
                .findViewById(R.id.pgb_update_down);
        // A maximum of 100 lets the progress value be a percentage.
        pgbDown.setMax(100);

        // tempName is used both in the title and as the task group id, which the success message
        // later shows.
        final String tempName = "V" + updateP.version_name;
        String title;

        if (TextUtils.isEmpty(updateP.version_name)) {
            title = activity.getResources().getString(R.string.update_title_default);
        } else {
            title = String.format(activity.getResources()
                    .getString(R.string.update_title_down), tempName);
        }

        if (txtTitle != null) {
            txtTitle.setText(title);
        }

        @SuppressWarnings("HandlerLeak")
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The message codes come from the listener below: 0 is success with the task, 1 is
                // failure, and 2 is progress with the task.
                if (msg.what == 0) {
                    // 下载完成
                    if (msg.obj != null) {
                        DownloadTask task = (DownloadTask) msg.obj;
                        btnInstall.setVisibility(View.VISIBLE);
                        pgbDown.setVisibility(View.GONE);
                        txtTime.setVisibility(View.GONE);
                        txtSpeed.setVisibility(View.GONE);
                        String success = String.format(
                                activity.getString(R.string.update_down_success),
                                task.getGroupId());
                        txtTitle.setText(success);
                    }
                }

                else if (msg.what == 1) {
                    // 下载失败
                    dialog.dismiss();
                    Toast.makeText(activity, activity.getString(R.string.update_fail),
                            Toast.LENGTH_LONG).show();
                }

                else if (msg.what == 2) {
                    // 下载中
                    if (msg.obj != null) {
                        DownloadTask task = (DownloadTask) msg.obj;
                        // 100L makes the product a long before dividing. Example: 2,500,000 of
                        // 10,000,000 bytes gives 25.
                        int pgb = (int) (task.getDownloadedBytes() * 100L / task
                                .getTotalBytes());
                        pgbDown.setProgress(pgb);

                        // The remaining bytes are divided by getSpeed and cast to int, then
                        // formatted with the second and minute labels. Example: 7,500,000
                        // remaining at a speed of 500,000 gives 15.
                        String timeLast = SystemUtil.formatTime(
                                (int) ((task.getTotalBytes() - task
                                        .getDownloadedBytes()) / task
                                        .getSpeed()), activity.getString(R.string.notify_time_second), activity.getString(R.string.notify_time_minute));
                        txtTime.setText(timeLast);

                        String speed = SystemUtil.formatSpeed(task
                                .getSpeed());
                        txtSpeed.setText(speed);
                    }
                }

            }

        };


        // Only the group id and URL are set on this task, unlike the one built for the background
        // path.
        final DownloadTask task = new DownloadTask();
        task.setGroupId(tempName);
        updateP.file_url = AppPaths.resolveUrl(updateP.file_url);
        task.setCurrentUrl(updateP.file_url);
        DownloadManager.getInstance().addTask(task, new DownloadListener() {

            @Override
            public void onDownloadUpdated(DownloadTask task) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = task;
                handler.sendMessage(msg);
            }

            @Override
            public void onDownloadStart(DownloadTask task) {
            }

            @Override
            public void onDownloadSuccessed(DownloadTask task) {
                // The installer is launched as soon as the download succeeds. The install button
                // revealed afterwards launches it again.
                SystemUtil.installApk(activity,
                        task.getFilePath());
                // **将完成的任务删除
                DownloadManager.getInstance().removeTask(task);

                Message msg = new Message();
                msg.what = 0;
                msg.obj = task;
                handler.sendMessage(msg);
            }

            @Override
            public void onDownloadResumed(DownloadTask task) {
            }

            @Override
            public void onDownloadPaused(DownloadTask task) {
            }

            @Override
            public void onDownloadFailed(DownloadTask task) {
                // **将失败的任务删除
                DownloadManager.getInstance().removeTask(task);
                // The failure message dismisses the dialog and shows a toast, so no retry is
                // offered here.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onDownloadCanceled(DownloadTask task) {
            }
        });

        btnInstall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SystemUtil
                        .installApk(activity,
                                task.getFilePath());
                // The process ends right after the installer is launched.
                System.exit(0);
            }
        });


        dialog.show();

        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                .getAttributes();
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        DisplayMetrics dis = new DisplayMetrics();
        d.getMetrics(dis);

        int heightPixels = dis.heightPixels;
        int widthPixels = dis.widthPixels;

        if (heightPixels > widthPixels) {
            layoutParams.width = (int) (widthPixels * 0.9);
        } else {
            layoutParams.width = (int) (widthPixels * 0.5);
        }
        // Only the width is changed here, so the height comes from the layout.
        dialog.getWindow().setAttributes(layoutParams);


    }
}
