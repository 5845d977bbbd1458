/*
 * Draws a dark translucent mask over the whole view, leaving a clear rectangle in the middle that
 * is outlined by a white 2-pixel border, to mark a crop area. The clear area keeps a 50-pixel
 * margin on the left and right, is centred vertically, and its height is the clear width times
 * ratio.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 对图片进行裁剪的覆选框
 */
public class ClipView extends View {
	/**
	 * 高宽比例
	 */
	private float ratio = 1;

	private Paint paint = new Paint();
	/**
	 * The new ratio is only read in onDraw, so it shows on the next redraw.
	 */
	public void setBili(float f) {
		ratio = f;
	}

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int viewWidth = getWidth();
		int viewHeight = getHeight();
		paint.setColor(0xaa000000);
		
		// The clear width is viewWidth - 100. Example: width 600 and ratio 1 give clipHeight 500,
		// so with height 1000 the clear band runs from y=250 to y=750.
		float clipHeight = (viewWidth -100)*ratio;
		// 绘制不能截取的区域
		canvas.drawRect(0, 0, viewWidth, (viewHeight-clipHeight)/2, paint);
		canvas.drawRect(0, (viewHeight+clipHeight)/2, viewWidth, viewHeight,
				paint);
		// The left and right strips cover only the band's height, so the four rectangles do not
		// overlap.
		canvas.drawRect(0, (viewHeight-clipHeight)/2, 50, (viewHeight+clipHeight)/2, paint);
		canvas.drawRect(viewWidth - 100 + 50, (viewHeight-clipHeight)/2, viewWidth, (viewHeight+clipHeight)/2,
				paint);

		// 绘制边框线
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(2);
		canvas.drawLine(50, (viewHeight-clipHeight)/2, viewWidth - 50, (viewHeight-clipHeight)/2,
				paint);
		canvas.drawLine(50, (viewHeight+clipHeight)/2, viewWidth - 50, (viewHeight+clipHeight)/2,
				paint);
		canvas.drawLine(50, (viewHeight-clipHeight)/2, 50, (viewHeight+clipHeight)/2,
				paint);
		canvas.drawLine(viewWidth - 50, (viewHeight-clipHeight)/2, viewWidth - 50, (viewHeight+clipHeight)/2,
				paint);
	}
}
