/*
 * Shows an image through a matrix so it can be dragged with one finger and zoomed with buttons in
 * steps of 1.25, then cut out under a fixed crop frame. fitImage rebuilds the matrix whenever the
 * bitmap, the view size or the ratio changes, so each of these resets any drag or zoom.
 * getClipRect computes the frame from the view size and the ratio. getClipBitmap draws the image
 * through the same matrix into a bitmap the size of the frame.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 裁剪用的图片视图: 可拖动、缩放, 取出ClipView裁剪框下的部分
 */
public class ClipImageView extends ImageView {
    private static final float ZOOM_STEP = 1.25f;

    /**
     * One matrix holds all drag and zoom; setImageMatrix must follow every change for it to show.
     */
    private final Matrix matrix = new Matrix();
    /**
     * 裁剪框的高宽比例, 与ClipView相同
     */
    private float ratio = 1;
    private float lastX;
    private float lastY;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view use setImageMatrix instead of its own scaling.
        setScaleType(ScaleType.MATRIX);
    }

    public void setBili(float f) {
        ratio = f;
        // Refits because the frame height depends on the ratio.
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are 0 before layout, so the first real fit happens on the first size
        // change.
        fitImage();
    }

    /**
     * 放大
     */
    public void zoomIn() {
        zoom(ZOOM_STEP);
    }

    /**
     * 缩小
     */
    public void zoomOut() {
        // 1/1.25 = 0.8, so one zoomOut exactly undoes one zoomIn.
        zoom(1 / ZOOM_STEP);
    }

    private void zoom(float scale) {
        // Scales around the view centre with no limit, so repeated taps keep growing or shrinking
        // the image.
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起的不是第一个手指时以第一个为准, 否则以第二个为准
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger moves drag the image; with more fingers the last point is still
                // updated, so the drag resumes without a jump.
                if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returns true to keep receiving the rest of the gesture.
        return true;
    }

    /**
     * 裁剪框下的图片, 大小为裁剪框的大小
     */
    public Bitmap getClipBitmap() {
        RectF clip = getClipRect();
        // At least 1x1, because a view narrower than 100 gives a zero or negative frame and
        // createBitmap rejects such sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(clip.width())),
                Math.max(1, Math.round(clip.height())), Bitmap.Config.ARGB_8888);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            Matrix m = new Matrix(matrix);
            // Shifts by the frame's top-left corner so that corner lands at the bitmap origin;
            // with a frame at (50, 470), image point (50, 470) maps to (0, 0).
            m.postTranslate(-clip.left, -clip.top);
            canvas.concat(m);
            // Without a drawable the new bitmap stays fully transparent.
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * 裁剪框, 与ClipView画的相同: 左右各留50, 宽为视图宽-100, 高为宽*比例, 上下居中
     */
    private RectF getClipRect() {
        int width = getWidth();
        int height = getHeight();
        // For example, a 1080x1920 view with ratio 1 gives a frame 980 tall, from y 470 to 1450.
        float clipHeight = (width - 100) * ratio;
        return new RectF(50, (height - clipHeight) / 2, width - 50, (height + clipHeight) / 2);
    }

    /**
     * 图片放入视图并居中; 太小盖不住裁剪框时放大到盖住
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Leaves the matrix alone until the view is laid out and the drawable has a size; colour
        // drawables report -1.
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        RectF clip = getClipRect();
        // Takes the larger of the fit-inside scale and the cover-frame scale. For example, a
        // 490x490 image in a 1080x1920 view with a 980 frame has a fit scale of 1080/490 ≈ 2.20
        // and a cover scale of 2.0, so 2.20 is used.
        float scale = Math.max(Math.min(width / dw, height / dh),
                Math.max(clip.width() / dw, clip.height() / dh));
        // Reset drops any earlier drag and zoom before the new fit.
        matrix.reset();
        matrix.postScale(scale, scale);
        // Centres the scaled image in the view on both axes.
        matrix.postTranslate((width - dw * scale) / 2, (height - dh * scale) / 2);
        setImageMatrix(matrix);
    }
}
