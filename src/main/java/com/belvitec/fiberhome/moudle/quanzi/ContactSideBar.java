/*
 * Draws a vertical index of section strings and reports which one the finger is over. The bar
 * height is split into 27 equal slots, and the used slots are centred vertically as a block. Each
 * string is drawn centred horizontally in its slot. The slot height and top offset are computed in
 * onDraw and reused by dispatchTouchEvent, so touches before the first draw map to no section.
 * Nothing is drawn while the list has fewer than two entries.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.contacts.SideBar;
import com.belvitec.fiberhome.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义侧面快速索引bar
 */

public class ContactSideBar extends View {

    public List<String> mSectionList = new ArrayList<>();
    private Paint mPaint = new Paint();
    /**
     * Index of the section last reported to the listener, or -1 when none is selected.
     */
    private int choose = -1;
    private SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    public int mSideBarMinMargin;

    /**
     * The height is always divided into this many slots, however many sections there are, so a
     * short list keeps the same letter spacing.
     */
    public static final int INDEX_MAX_COUNT = 27;
    private int perSectionHeight;  // 每个字符的高度

    /**
     * Empty space above the first used slot; it centres the block of sections.
     */
    private int sectionPaddingTop;

    public ContactSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContactSideBar(Context context) {
        this(context, null);
        initView(context);
    }

    private void initView(Context context) {
        // 画笔
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(BaseUtils.sp(12));
        mPaint.setColor(getResources().getColor(R.color.side_bar_text));

        mSideBarMinMargin = BaseUtils.dip(8);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSectionList != null && mSectionList.size() > 1) {
            int height = getMeasuredHeight();//获取对应高度
            int width = getMeasuredWidth();//获取对应宽度

            int section_size = mSectionList.size();//字的个数
            // Integer division drops the remainder. For example, a height of 540 or 550 gives
            // 20-pixel slots, and with 5 sections the padding is (27-5)*20/2 = 220.
            perSectionHeight = height / INDEX_MAX_COUNT;

            sectionPaddingTop = (INDEX_MAX_COUNT - section_size) * perSectionHeight / 2;

            for (int i = 0; i < section_size; i++) {
                // x坐标等于中间-字符串宽度的一半.
                float xPos = (width - mPaint.measureText(mSectionList.get(i))) / 2;
                // The baseline sits at the bottom of slot i; with the numbers above, section 0 is
                // drawn at y 240, filling 220 to 240.
                float yPos = perSectionHeight * (i + 1) + sectionPaddingTop;
                canvas.drawText(mSectionList.get(i), xPos, yPos, mPaint);//绘制图像
            }

        }
    }

    public void setData(List<String> section) {
        this.mSectionList = section;
        invalidate();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent even) {
        final int action = even.getAction();
        final float y = even.getY();
        final int oldChoose = choose;

        // 尚未绘制出索引时没有有效位置
        final int currPos = perSectionHeight == 0 ? -1 : ((int) y - sectionPaddingTop) / perSectionHeight;

        switch (action) {
            // No break follows, so a press falls through and reports its section just as a move
            // does.
            case MotionEvent.ACTION_DOWN:
                // 可以在这里修改背景颜色哈，好像ios的选择联系人一样
                setBackgroundResource(R.color.gray_bg);
            case MotionEvent.ACTION_MOVE:
                // 如果当前字母的位置在0到字符数之间
                if (oldChoose != currPos) {
                    if (currPos >= 0 && currPos < mSectionList.size()) {
                        if (onTouchingLetterChangedListener != null) {
                            onTouchingLetterChangedListener.onTouchingLetterChanged(mSectionList.get(currPos));
                        }
                        choose = currPos;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 释放背景哈
                setBackgroundResource(R.color.transparent);
                // On lift, a null letter is sent once if something had been selected, and the
                // selection is reset.
                if (choose != -1) {
                    choose = -1;
                    if (null != onTouchingLetterChangedListener) onTouchingLetterChangedListener.onTouchingLetterChanged(null);
                }
                break;
        }

        // Consumes every event, so the parent never receives touches that land on the bar.
        return true;
    }

    public void setOnTouchingLetterChangedListener(SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }


}
