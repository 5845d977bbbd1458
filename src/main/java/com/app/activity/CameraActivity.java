/*
 * Base activity that lets a subclass get an image from the camera or the photo album and have its
 * path delivered to a DataCallback. takePicture creates the ImagePickerPresenter, stores the
 * callback and shows either a full-screen popup menu or a list dialog. Each choice hands off to
 * the presenter's takePhoto, pickImage or returnEmpty. On API levels that need runtime permissions
 * the camera choice first asks for CAMERA, and onRequestPermissionsResult continues to takePhoto
 * only when it is granted.
 */
package com.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.callback.ActivityStarter;
import com.app.controller.DataCallback;
import com.app.core.R;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImagePickerPresenter;

/**
 * 继承此类，可以实现选择拍照，手机相册照片！
 */
public abstract class CameraActivity extends SimpleCoreActivity implements ActivityStarter {
    /**
     * Requested only from the popup menu's camera button; the dialog's camera item calls takePhoto
     * directly.
     */
    private String[] perms = {Manifest.permission.CAMERA};   //申请照相权限
    /**
     * Matches the request code checked in onRequestPermissionsResult.
     */
    private final int PERMS_REQUEST_CODE = 200;
    /**
     * Values for the type argument of takePicture; any other value shows nothing, though the
     * callback is still stored.
     */
    protected final int CAMERA_STYLE_MENU = 0;//类型
    protected final int CAMERA_STYLE_DIALOG = 1;

    /**
     * Created lazily by initPresenter or getPresenter and reused for the activity's lifetime.
     */
    private ImagePickerPresenter cameraPresenter = null;

    /**
     * 拍照
     */
    public void takePicture(DataCallback<String> callback, Class<?> activityClz, int  type) {
        // initPresenter must run before setCallback, since on first use the presenter does not
        // exist yet.
        initPresenter();
        cameraPresenter.setCallback(callback, activityClz);
        if (type == CAMERA_STYLE_DIALOG) {
            showTakePictureDialog();
        } else if (type== CAMERA_STYLE_MENU) {
            showTakePictureMenu();
        }
    }

    /**
     * 相册
     */
    public void selectAlbum(DataCallback<String> callback, Class<?> activityClz) {
        // Uses the presenter already created by takePicture or getPresenter.
        cameraPresenter.setCallback(callback, activityClz);
        cameraPresenter.pickImage();
    }
    /**
     * 相机
     */
    public void camera(DataCallback<String> callback, Class<?> activityClz) {
        // Like selectAlbum, relies on an existing presenter.
        cameraPresenter.setCallback(callback, activityClz);
        cameraPresenter.takePhoto();
    }

    /**
     * 显示拍照菜单
     */
    public void showTakePictureMenu() {
        //得到activity的根视图
        View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // The root view found above serves only as the anchor for showAtLocation.
        View view = View.inflate(this, R.layout.camera_pop_menu, null);
        final Button btnCamera = (Button) view.findViewById(R.id.btn_camera_pop_camera);
        final Button btnAlbum = (Button) view.findViewById(R.id.btn_camera_pop_album);
        final Button btnCancel = (Button) view.findViewById(R.id.btn_camera_pop_cancel);
        // The popup covers the whole screen, so the area outside the buttons shows the background
        // drawable set below.
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        final PopupWindow popWindow = new PopupWindow(view, w, h);
        popWindow.setAnimationStyle(R.style.animation_camera_pop_menu);
        // Focusable with outside touches off keeps input inside the popup until a button dismisses
        // it.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        // One listener serves all three buttons and tells them apart by identity; every click
        // dismisses the popup afterwards.
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                if (v == btnCamera) {
                    // Above LOLLIPOP_MR1, i.e. API 23 and later, camera access is a runtime
                    // permission, so the photo is taken from onRequestPermissionsResult instead of
                    // here.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                        requestPermissions(perms, PERMS_REQUEST_CODE);
                    else
                        cameraPresenter.takePhoto();
                } else if (v == btnAlbum) {
                    cameraPresenter.pickImage();
                } else if (v == btnCancel) {
                    cameraPresenter.returnEmpty();
                }
                popWindow.dismiss();
            }
        };
        btnCamera.setOnClickListener(itemsOnClick);
        btnAlbum.setOnClickListener(itemsOnClick);
        btnCancel.setOnClickListener(itemsOnClick);
        popWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        // Anchored at the bottom centre with no offset.
        popWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 选择拍照方式
     */
    public void showTakePictureDialog() {
        // Item positions map to actions in the switch below: 0 camera, 1 album, 2 empty result.
        String[] items = getResources().getStringArray(R.array.array_takepic);
        AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
        // The dialog is not cancelable, so the user must pick one of the items; choosing the third
        // still reports an empty result through returnEmpty.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        cameraPresenter.takePhoto();
                        break;
                    case 1:
                        cameraPresenter.pickImage();
                        break;
                    case 2:
                        cameraPresenter.returnEmpty();
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        }).setCancelable(false).show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored here.
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                // An empty results array, which occurs when the request is interrupted, is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraPresenter.takePhoto();
                } else {
                    //拒绝时
                    showToast(R.string.no_permissions);
                }
                break;
        }
    }

    private void initPresenter() {
        // Unlike getPresenter, this path also registers the presenter through setActivityResult.
        if (cameraPresenter == null) {
            cameraPresenter = new ImagePickerPresenter(this, this);
            setActivityResult(cameraPresenter);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        // Creates the presenter without registering it through setActivityResult; initPresenter
        // skips creation once this has run.
        if (cameraPresenter == null) {
            cameraPresenter = new ImagePickerPresenter(this, this);
        }
        return cameraPresenter;
    }

}
