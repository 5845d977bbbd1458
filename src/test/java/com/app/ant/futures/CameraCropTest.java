/*
 * Walks the photo flow that CameraActivity gives its subclasses. takePicture opens a chooser, and
 * picking from the album starts an outside ACTION_PICK intent. The chosen image opens
 * CropActivity, and its result comes back to the callback as a path. The test hands each activity
 * result to the screen by hand with receiveResult.
 */
package com.app.ant.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.app.activity.CameraActivity;
import com.app.activity.CropActivity;
import com.app.controller.DataCallback;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Camera and crop (CameraActivity → ImagePickerPresenter → CropActivity → callback). */
public class CameraCropTest extends PhoneCase {
    /**
     * Only the inherited picking flow matters, so the content is an empty FrameLayout.
     */
    public static class PhotoActivity extends CameraActivity {
        @Override
        protected void onCreateContent(Bundle state) {
            setContentView(new FrameLayout(this));
        }
    }

    private PhotoActivity screen;
    private final List<String> results = new ArrayList<>();
    /**
     * Collects every path the flow reports, empty ones included.
     */
    private final DataCallback<String> callback = new DataCallback<String>() {
        @Override
        public void dataCallback(String path) {
            results.add(path);
        }
    };

    @Before
    public void setUp() throws Exception {
        screen = (PhotoActivity) phone.open(new Intent(phone.app, PhotoActivity.class));
    }

    private Intent pickFromAlbum() throws Exception {
        screen.takePicture(callback, CropActivity.class, 0);
        phone.settle();
        phone.tap("从相册选择");
        // The newest intent in phone.outside is expected to be the album request.
        Intent album = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        return album;
    }

    @Test
    public void aPhotoIsCroppedAndItsPathReturned() throws Exception {
        File photo = new File(phone.app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 640 by 480 JPEG, so the crop screen has an image to decode.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(pickFromAlbum(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        phone.settle();
        Activity crop = phone.top();
        assertEquals(CropActivity.class, crop.getClass());
        // Lets 1200 ms of scheduled work run before 完成 is tapped.
        phone.waitMs(1200);
        phone.tap("完成");
        // Passes the crop screen's result code and intent back to the screen, as the system would.
        shadowOf(screen).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        phone.settle();

        assertEquals(1, results.size());
        // The returned path is the new_path extra the crop screen was started with, and the file
        // there decodes.
        assertEquals(crop.getIntent().getStringExtra("new_path"), results.get(0));
        assertTrue(BitmapFactory.decodeFile(results.get(0)).getWidth() > 0);
        assertEquals(screen, phone.top());
    }

    @Test
    public void cancellingGivesAnEmptyResult() throws Exception {
        screen.takePicture(callback, CropActivity.class, 0);
        phone.settle();
        phone.tap("取消");
        shadowOf(screen).receiveResult(pickFromAlbum(), Activity.RESULT_CANCELED, null);
        phone.settle();
        // One empty path comes from cancelling the chooser and one from the cancelled album pick.
        assertEquals(List.of("", ""), results);
        assertEquals(screen, phone.top());
    }
}
