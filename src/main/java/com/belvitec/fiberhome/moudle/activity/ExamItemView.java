/*
 * Draws one answer-option badge, A to F, in gray, right or wrong, by picking one drawable from a
 * flat table. The drawable shown is chosen only in setCurrIndex, from the option index and the
 * colour stored at that time.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvitec.R;

public class ExamItemView extends ImageView {
	private Resources res;

	// 可选颜色：灰色、正确（绿色）、错误（红色）
	public static final int color_gray = 0;
	public static final int color_right = 1;
	public static final int color_wrong = 2;

	/**
	 * Three entries per letter, in the order gray, right, wrong. The entry for option i in colour
	 * c is at i * 3 + c.
	 */
	private final int[] resIds = new int[] { R.drawable.exam_a_gray, R.drawable.exam_a_right,
			R.drawable.exam_a_wrong, R.drawable.exam_b_gray, R.drawable.exam_b_right, R.drawable.exam_b_wrong,
			R.drawable.exam_c_gray, R.drawable.exam_c_right, R.drawable.exam_c_wrong, R.drawable.exam_d_gray,
			R.drawable.exam_d_right, R.drawable.exam_d_wrong, R.drawable.exam_e_gray, R.drawable.exam_e_right,
			R.drawable.exam_e_wrong, R.drawable.exam_f_gray, R.drawable.exam_f_right, R.drawable.exam_f_wrong };

	private int mWidth;
	private int mHeight;

	private int currIndex;// 【0-5】
	private int currColor = color_gray;

	public ExamItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		res = context.getResources();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

	public int getCurrIndex() {
		return currIndex;
	}

	/**
	 * @param currIndex
	 *            0-5
	 */
	public void setCurrIndex(int currIndex) {
		this.currIndex = currIndex;

		// Example: option C (2) with color_wrong (2) gives 2 * 3 + 2 = 8, which is exam_c_wrong.
		// An index outside 0-5 or a colour outside 0-2 can go past the 18 entries and throw.
		int mIndex = currIndex * 3 + currColor;

		setImageResource(resIds[mIndex]);

	}

	public int getCurrColor() {
		return currColor;
	}

	/**
	 * @param currColor
	 *            ，per example : {@link #color_gray }
	 */
	public void setCurrColor(int currColor) {
		// Only stores the colour and does not redraw. Call setCurrIndex afterwards for the new
		// colour to show.
		this.currColor = currColor;

	}

}
