/*
 * Runs image-picking flows for a caller that supplies an ActivityStarter and an Activity.
 * takePhoto or pickImage launches the camera or the gallery, and onActivityResult receives the
 * answer. onImage then either returns the path or launches the crop page for a second round.
 * pendingRequest ties each result to the last request started, so stale or repeated results are
 * ignored. A result reaches the caller only if setCallback was called before the flow ends, and
 * getView is null, so no loading state is shown.
 */
package com.app.presenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.app.callback.ActivityResultListener;
import com.app.callback.ActivityStarter;
import com.app.callback.DataView;
import com.app.controller.DataCallback;
import com.app.util.Logger;

import java.io.File;

/**
 * 拍照、从相册选图, 可再交给裁剪页面; 结果(图片路径, 取消时为"")交给回调
 */
public class ImagePickerPresenter extends BasePresenter implements ActivityResultListener {
    /**
     * These codes come back through the host's onActivityResult; a host request using the same
     * number while one is pending would be taken as this flow's result.
     */
    public static final int REQUEST_CAMERA = 3001;
    public static final int REQUEST_ALBUM = 3002;
    public static final int REQUEST_CROP = 3003;

    private final ActivityStarter starter;
    private final Activity activity;
    private DataCallback<String> callback = null;
    private Class<?> cropActivityClass = null;
    /**
     * 正在等待结果的请求码, 没有时为-1
     */
    private int pendingRequest = -1;
    /**
     * Set before the camera launches, because the camera writes to this file and the result
     * handling reads the path from here.
     */
    private String photoPath = null;
    /**
     * Target file given to the crop page, and the result whenever the crop page returns no data
     * path.
     */
    private String cropPath = null;

    public ImagePickerPresenter(ActivityStarter starter, Activity activity) {
        this.starter = starter;
        this.activity = activity;
    }

    @Override
    public DataView getView() {
        return null;
    }

    /**
     * @param cropActivityClass 裁剪页面, null为不裁剪
     */
    public void setCallback(DataCallback<String> callback, Class<?> cropActivityClass) {
        this.callback = callback;
        this.cropActivityClass = cropActivityClass;
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // The file name embeds the current time in milliseconds, so each photo gets a new file in
        // the cache directory.
        File file = newImageFile("photo_");
        photoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        start(intent, REQUEST_CAMERA);
    }

    /**
     * 从相册选择
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_ALBUM);
    }

    /**
     * 取消, 回调得到空串
     */
    public void returnEmpty() {
        // Clearing the pending code first means a late result for the cancelled request is
        // ignored.
        pendingRequest = -1;
        result("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 只处理自己发起且未处理过的请求(CoreActivity可能把同一结果转交两次)
        if (requestCode != pendingRequest) {
            return;
        }
        // Cleared before dispatch, so a repeated delivery stops at the check above and a crop
        // launched below can set its own code.
        pendingRequest = -1;
        // Any code other than RESULT_OK, such as a cancelled camera or gallery, reports the empty
        // string.
        if (resultCode != Activity.RESULT_OK) {
            result("");
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                onImage(photoPath);
                break;
            case REQUEST_ALBUM:
                // Missing data gives null, which onImage turns into the empty result.
                onImage(data == null ? null : getPath(data.getData()));
                break;
            case REQUEST_CROP:
                String path = data == null || data.getData() == null ? null : data.getData().getPath();
                // Prefers the path in the crop page's returned data URI; without one, the path
                // chosen before the launch is returned.
                result(TextUtils.isEmpty(path) ? cropPath : path);
                break;
        }
    }

    /**
     * 得到图片后: 有裁剪页面时先裁剪, 否则直接返回
     */
    private void onImage(String path) {
        // A null or empty path, for example a gallery item that could not be resolved, ends the
        // flow with "".
        if (TextUtils.isEmpty(path)) {
            result("");
        } else if (cropActivityClass == null) {
            result(path);
        } else {
            cropPath = newImageFile("crop_").getAbsolutePath();
            Intent intent = new Intent(activity, cropActivityClass);
            // The source path, the crop target and 1f are passed under the keys "path", "new_path"
            // and "bili". In ClipImageView a ratio of 1 gives a frame whose height equals its
            // width.
            intent.putExtra("path", path);
            intent.putExtra("new_path", cropPath);
            intent.putExtra("bili", 1f);
            start(intent, REQUEST_CROP);
        }
    }

    private void start(Intent intent, int requestCode) {
        // Recorded before the launch, so the returned result matches the check in
        // onActivityResult.
        pendingRequest = requestCode;
        starter.startActivityForResult(intent, requestCode);
    }

    /**
     * Without a callback the path is dropped and nothing is reported.
     */
    private void result(String path) {
        if (callback != null) {
            callback.dataCallback(path);
        }
    }

    /**
     * 缓存目录(优先外部)中新的jpg文件
     */
    private File newImageFile(String prefix) {
        // Tries external cache first; getExternalCacheDir returns null when shared storage is
        // unavailable, so the internal cache is used instead.
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        // mkdirs has no effect when the directory already exists.
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 相册返回的uri对应的文件路径
     */
    private String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A URI that is not a content URI, such as a file URI, gives its path directly.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Queries the DATA column, which holds the file path of a media store row.
            cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A missing column gives null rather than an exception.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            // A failed query is logged and yields null, which ends the flow with "".
            Logger.e("image", String.valueOf(e));
        } finally {
            // Closed in finally, so every path, the early return included, releases the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
