/*
 * A ViewGroup that lays out text tabs in a grid with a fixed number of columns and keeps exactly
 * one tab selected. setTitles builds one TextView per title and can add a pack button. onMeasure
 * gives every child an equal cell width and childHeight. onLayout places each child by its
 * position as row index/columnCount and column index%columnCount. mSelectedIndex indexes childs,
 * which holds only the title views. Collapsing hides titles from columnCount-1 onward, and
 * getSWHeight then shrinks to one row.
 */
package com.belvitec.fiberhome.moudle.mainpage.department;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchWidget extends ViewGroup implements View.OnClickListener {

    /**
     * Starts expanded. Only the pack button changes this value.
     */
    private boolean isOpen = true;//展开和闭合
    private List<String> titles;
    /**
     * Holds only the title views in title order, never the pack button.
     */
    private List<View> childs = new ArrayList<>();
    private int mSelectedIndex;
    /**
     * Passed as the LayoutParams width, but onMeasure ignores LayoutParams and uses the computed
     * cell width instead.
     */
    private int btnWidth = BaseUtils.dip(79);
    private int columnCount;//列数目
    private int childHorizontalSpacing;//横向item 的间隔
    private int childVerticalSpacing;//纵向item 的间隔
    private int childHeight;//固定高度

    public SwitchWidget(Context context) {
        super(context);
    }

    public SwitchWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by raw index into R.styleable.SwitchWidget, so the order of that
        // styleable must match the fields assigned here. columnCount defaults to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchWidget);
        columnCount = ta.getInt(0, 0);
        childHorizontalSpacing = ta.getDimensionPixelOffset(2, 1);
        childVerticalSpacing = ta.getDimensionPixelOffset(1, 0);
        childHeight = ta.getDimensionPixelOffset(3, 0);
        ta.recycle();
    }

    public SwitchWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The height ignores heightMeasureSpec and comes only from the child count, columnCount
        // and the open state.
        int height = getSWHeight();

        setMeasuredDimension(width, height);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // columnCount must be positive, or this integer division throws ArithmeticException.
            // The one-argument constructor leaves it at 0. Example: width 1080, no padding, 4
            // columns and spacing 10 give (1080-30)/4 = 262.
            int childWidth = (width - (columnCount - 1) * childHorizontalSpacing - getPaddingLeft() - getPaddingRight()) / columnCount;

            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

            child.measure(childWidthSpec,childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // GONE children are still given grid positions here. They are just not drawn.
            int childLeft = getPaddingLeft() + getChildLeftAtIndex(i, child.getMeasuredWidth());
            int childRight = childLeft + child.getMeasuredWidth();

            int childTop = getPaddingTop() + getChildTopAtIndex(i, childHeight);
            int childBottom = childTop + child.getMeasuredHeight();

            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Reports the current selection if a listener is already attached.
        if (onItemSelectedListener != null)
            onItemSelectedListener.onItemSelected(mSelectedIndex);
    }

    public int getSWHeight() {
        int count = getChildCount();
        // Example, open: 7 children, 4 columns, childHeight 100 and spacing 10 give ceil(7/4)=2
        // rows, so 2*110-10 = 210 plus padding. When closed the height is always one row, 100 plus
        // padding.
        return isOpen ? ((int)Math.ceil((double)count / columnCount) * (childHeight + childVerticalSpacing)) - childVerticalSpacing + getPaddingTop() + getPaddingBottom() :
                (childHeight + childVerticalSpacing) - childVerticalSpacing + getPaddingTop() + getPaddingBottom();
    }

    public void setTitles(List<String> titles, boolean isPackable) {
        this.titles = titles;
        // All views are rebuilt, but mSelectedIndex is not reset, so the previous selection index
        // carries over to the new titles.
        removeAllViews();
        childs.clear();
        if (titles != null && titles.size() > 0) {
            for (int i = 0; i < titles.size(); i++) {
                String txt = titles.get(i);
                View view = createViewWithText(i, txt);
                childs.add(view);
            }
            // A pack button is added only when there are more titles than columns. With isPackable
            // false every title stays visible.
            if (isPackable && titles.size() > columnCount) {
                createPackableBTN();
            }
            if (onItemSelectedListener != null)
                onItemSelectedListener.onItemSelected(mSelectedIndex);
        }
        requestLayout();
    }

    private OnItemSelectedListener onItemSelectedListener;

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setSwitchMenuPackListener(SwitchMenuPackListener switchMenuPackListener) {
        this.switchMenuPackListener = switchMenuPackListener;
    }

    private SwitchMenuPackListener switchMenuPackListener;

    private void createPackableBTN() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pack, this, false);
        final TextView tv = (TextView) view.findViewById(R.id.tv);
        final ImageView iv = (ImageView) view.findViewById(R.id.img);
        // Inserted at view position columnCount-1 so it fills the last cell of the first row,
        // which shifts later titles one cell on. Example with 4 columns and 6 titles: the view
        // order becomes t0,t1,t2,button,t3,t4,t5.
        addView(view, columnCount - 1, new LayoutParams(btnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        if (isOpen) {
            tv.setText("收起");
            iv.setImageResource(R.drawable.ic_arrow_down_black);
        } else {
            tv.setText("更多");
            iv.setImageResource(R.drawable.ic_more_black);
        }
        // The tag -100 differs from every title index. The button has its own click listener, so
        // this widget's onClick never receives it.
        view.setTag(-100);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpen = !isOpen;
                if (isOpen) {
                    tv.setText("收起");
                    iv.setImageResource(R.drawable.ic_arrow_down_black);
                } else {
                    tv.setText("更多");
                    iv.setImageResource(R.drawable.ic_more_black);
                }
                freshChilds();
                if (switchMenuPackListener != null)
                    switchMenuPackListener.onMenuPack(isOpen);
            }
        });
        // Applies the current isOpen state at once, so a list rebuilt while collapsed starts
        // collapsed.
        freshChilds();
    }

    private void freshChilds() {
        // The loop runs over childs (titles only), starting at title columnCount-1. Example with 4
        // columns: t3..t5 are hidden, which leaves t0,t1,t2 and the button on one row.
        for (int i = columnCount - 1; i < childs.size(); i++) {
            if (isOpen) {
                childs.get(i).setVisibility(View.VISIBLE);
            } else {
                childs.get(i).setVisibility(View.GONE);
            }
        }
        requestLayout();
        invalidate();
    }

    private View createViewWithText(int index, String text) {
        //创建视图
        final TextView tv = new TextView(getContext());
        //添加布局
        addView(tv, new LayoutParams(btnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        //设置内容
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        // The title index stored here is what onClick reads back to change the selection.
        tv.setTag(index);
        tv.setMaxEms(5);
        tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tv.setBackgroundResource(R.drawable.radius_line_bg);
        tv.setTextColor(getResources().getColorStateList(R.color.switch_text_style));
        tv.setSingleLine();
        tv.setPadding(10, 10, 10, 10);
        tv.setOnClickListener(this);
        tv.setSelected(index == mSelectedIndex);
        return tv;
    }

    private int getChildLeftAtIndex(int index, int childWidth) {
        // The index is the child's view position, which includes the pack button, not its title
        // index.
        return (index % columnCount) * (childHorizontalSpacing + childWidth);
    }

    private int getChildTopAtIndex(int index, int childHeight) {
        // Integer row number: positions 0..columnCount-1 are row 0, and so on.
        return (int) Math.floor((double) index / columnCount) * (childVerticalSpacing + childHeight);
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        if (index != mSelectedIndex) {
            v.setSelected(true);
            // childs holds titles only, so mSelectedIndex maps straight to it even when the pack
            // button shifts view positions.
            childs.get(mSelectedIndex).setSelected(false);
            mSelectedIndex = index;
            if (onItemSelectedListener != null)
                onItemSelectedListener.onItemSelected(mSelectedIndex);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public interface SwitchMenuPackListener {
        void onMenuPack(boolean isOpen);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch event that reaches the widget itself.
        return true;
    }
}
