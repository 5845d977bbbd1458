/*
 * Lets the user crop an image file. The activity reads a source path, an output path and a ratio
 * from its intent, and shows a downsampled copy of the source in a ClipImageView framed by a
 * ClipView. When the title bar's submit text is tapped, it writes the clipped region as a JPEG to
 * the output path and returns that path as the result. Loading waits one second on a background
 * thread, then continues on the main thread through the handler, which checks the storage
 * permission and requests it if needed; the permission callback resumes the same load. The decoded
 * bitmap is kept in a field so it can be recycled on reload and in onDestroy.
 */
package com.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.app.core.R;
import com.app.util.Logger;
import com.app.widget.ClipImageView;
import com.app.widget.ClipView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends SimpleCoreActivity {
    private ClipImageView imgClipView;

    private String img_path;
    private String img_path_new;

    /**
     * This is the one permission asked for at runtime. Request code 200 ties the request made in
     * the handler to the branch in onRequestPermissionsResult.
     */
    private String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final int PERMS_REQUEST_CODE = 200;
    private Handler handler = null;

    /**
     * Bitmap currently shown in imgClipView. It is held here so it can be recycled before a reload
     * and when the activity is destroyed.
     */
    private Bitmap bitmap = null;
    /**
     * 比例
     */
    private float bili = 1;

    public CropActivity() {
    }

    /**
     * A ratio given here, or through setBili, is replaced in onAfterCreate by the intent's bili
     * extra, which defaults to 1.
     */
    public CropActivity(float bili) {
        this.bili = bili;
    }

    /**
     * 设置比例
     *
     * @param bili
     */
    public void setBili(float bili) {
        this.bili = bili;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setTitle(R.string.crop_title);
        setTitleTextSize(14, false);
        setTitleBackgroundResource(R.mipmap.title_bg_black);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_crop);
        // Receives message 0 from the delay thread below, so the permission check and the image
        // loading run on the thread that created this handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                hideProgress();
                switch (msg.what) {
                    case 0:
                        // Runtime permissions apply only above API 22 (LOLLIPOP_MR1); older
                        // versions load straight away.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                                getPermissionsSuccess();
                            } else {
                                requestPermissions(perms, PERMS_REQUEST_CODE);
                            }
                        } else {
                            getPermissionsSuccess();
                        }
                        break;
                }
            }
        };
        // This non-cancelable progress is hidden only when the handler gets its message.
        showProgress(R.string.crop_loding, false);
        super.onAfterCreate(savedInstanceState);
        Intent intent = getIntent();
        bili = intent.getFloatExtra("bili", 1);
        img_path = intent.getStringExtra("path");
        img_path_new = intent.getStringExtra("new_path");
        imgClipView = (ClipImageView) findViewById(R.id.src_pic);
        imgClipView.setBili(bili);
        ClipView clipView = (ClipView) findViewById(R.id.clipview);
        clipView.setBili(bili);
        // With no source path the delay thread is not started, nothing is loaded and the progress
        // shown above stays up.
        if (!TextUtils.isEmpty(img_path)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    /**
     * Loads img_path into the view. Any previous bitmap is recycled first, then decodeFile returns
     * a copy downsampled toward 720 pixels. Failures, including the NullPointerException from a
     * null path, are swallowed and printed only when Logger.DEBUG is set.
     */
    private void getPermissionsSuccess() {
        try {
            File file = new File(img_path);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = decodeFile(file);
            imgClipView.setImageBitmap(bitmap);
        } catch (Exception e) {
            if (com.app.util.Logger.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                // Only the first result is checked, matching the single entry in perms. An empty
                // array, as when the request is interrupted, counts as refusal.
                boolean sdCardWriteAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (sdCardWriteAccepted) {
                    getPermissionsSuccess();
                } else {
                    showToast(R.string.no_permissions);
                }
                break;
        }
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        // Tapping the right title text crops and returns the result; the back image finishes
        // without setting a result.
        setRightText(R.string.crop_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        showLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 剪切图片
     */
    public void crop() {
        // Writes the clipped bitmap to img_path_new as a JPEG at quality 100 and returns that
        // path, parsed as a Uri, with RESULT_OK. If any step throws, the exception is printed and
        // no result is set, so the caller gets the default result. The activity finishes in both
        // cases.
        try {
            Bitmap bitmap = imgClipView.getClipBitmap();
            if (com.app.util.Logger.DEBUG) {
                Logger.e("XX", "bitmap宽高:" + bitmap.getWidth() + "," + bitmap.getHeight());
            }
            FileOutputStream fos = new FileOutputStream(new File(img_path_new));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            bitmap.recycle();
            Intent intent = new Intent();
            intent.setData(Uri.parse(img_path_new));
            setResult(Activity.RESULT_OK, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    protected void zoomIn() {
        imgClipView.zoomIn();
    }

    protected void zoomOut() {
        imgClipView.zoomOut();
    }

    /**
     * 根据路径获得图片并压缩，返回bitmap用于显示
     */
    private Bitmap decodeFile(File file) {
        Bitmap bitmap = null;
        try {
            int REQUIRED_SIZE = 720;
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass fills only the dimensions into o and allocates no pixels. That is why
            // the file is opened a second time for the real decode.
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            int scale = 1;
            if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
                // inSampleSize is the power of two nearest, in log terms, to longest side / 720. A
                // 3000-pixel side gives log2(3000/720) ≈ 2.06, rounded to 2, so scale 4 and a
                // 750-pixel decode. A 1000-pixel side gives ≈ 0.47, rounded to 0, so it is decoded
                // at full size.
                scale = (int) Math.pow(2,
                        (int) Math.round(Math.log(REQUIRED_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }
            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when the file cannot be opened or read.
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imgClipView.clearFocus();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}
