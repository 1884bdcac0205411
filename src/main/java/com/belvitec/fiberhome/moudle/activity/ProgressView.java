/*
 * Draws a horizontal blue bar whose filled length is a fraction of the view width, optionally
 * followed by a gray percentage label. The width of the widest label, "100%", is measured once in
 * the constructor, and onSizeChanged keeps that width plus padding free at the right so the bar
 * never runs under the label; setProgress then asks for a redraw.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvitec.fiberhome.util.BaseUtils;

public class ProgressView extends View {

	private Paint paint = new Paint();
	private float infoSize = BaseUtils.sp(13); // 进度条提示文字的大小
	private float padding = BaseUtils.dip(8);
	private float progress; // 进度 小数 如 0.5
	private float maxTextInfoWidth;// 提示文字最大宽度
	private float maxProgressWidth;// 进度条的最大宽度

	private float percentSpace;

	private boolean showPercent;
	private int mWidth;
	private int mHeight;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(infoSize);
		// Measures "100%" at the label's text size, so it must run after setTextSize.
		maxTextInfoWidth = calcTextOffset(100 +"%", paint);
	}

	public void setProgress(float progress) {
		if (progress < 0 || progress > 1) {
			// Out-of-range values reset to zero instead of being clamped, so 1.2 shows an empty
			// bar.
			progress = 0;
		}
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		// The bar is inset by 22% of the height at top and bottom; for example, a 50px view draws
		// from y=11 to y=39.
		percentSpace = mHeight * 0.22f;
		maxProgressWidth = mWidth - maxTextInfoWidth - padding;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画进度条
		paint.setColor(0xff007aff);
		canvas.drawRect(0, percentSpace, maxProgressWidth * progress, mHeight - percentSpace, paint);
		// 画百分比
		if (showPercent){
		paint.setColor(0xff919191);
		// The label starts one padding past the bar's end, and its baseline is about vertically
		// centered, raised by a sixth of the padding.
		canvas.drawText((int) (progress * 100) + "%", maxProgressWidth * progress + padding, (mHeight + infoSize) / 2
				- padding / 6, paint);
		}
		
	}
	
	public float getProgressWidth(){
		// Uses the full view width, not maxProgressWidth, so for the same progress it is longer
		// than the drawn bar.
		return mWidth * progress;
	}
	
	public void setshowPercent(boolean b) {
		this.showPercent = b;
	}

	private float calcTextOffset(String text, Paint paint) {
		// Adds up the advance width of each character to get the total text width.
		float[] widths = new float[text.length()];
		paint.getTextWidths(text, widths);
		float sum = 0;
		for (float f : widths) {
			sum += f;
		}
		return sum;
	}
}
