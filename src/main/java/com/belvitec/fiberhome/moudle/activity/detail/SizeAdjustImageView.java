/*
 * An image view whose height follows its width and a width-to-height ratio, taken from XML
 * attributes or from setRatio. It can also reshape bitmaps as they are set: type picks square
 * corners, 5-dip rounded corners or a full circle.
 */
package com.belvitec.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belvitec.R;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.ImageUtils;

/**
 * 根据自定义属性设置宽高比例的ImageView
 */
public class SizeAdjustImageView extends ImageView {
    public static final int TYPE_NORMAL = 0X0000;//直角
    public static final int TYPE_ROUNDED = 0X0001;//圆角
    public static final int TYPE_OVAL = 0X0002;//圆形

    private int witdhRatio;
    private int heightRatio;
    private int type = TYPE_NORMAL;

    public SizeAdjustImageView(Context context) {
        // Both ratios stay 0 here, so setRatio must be called before the view is measured.
        super(context);
    }

    public SizeAdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SizeAdjustImageView);
        // Index 0 of the styleable is the width part and index 1 the height part; both default to
        // 1, which gives a square.
        witdhRatio = ta.getInt(0, 1);
        heightRatio = ta.getInt(1, 1);
        ta.recycle();
    }

    /**
     * Takes effect on the next measure pass; no layout is requested here.
     */
    public void setRatio(int witdhRatio, int heightRatio) {
        this.witdhRatio = witdhRatio;
        this.heightRatio = heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //获取宽的大小，按比例计算高
        float radio = witdhRatio * 1.0f / heightRatio;
        // The width comes straight from the parent's spec and the height spec is ignored: a width
        // of 300 with a 16:9 ratio gives 300 / 1.777, truncated to 168.
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = (int) (widthSize / radio);
        setMeasuredDimension(widthSize, heightSize);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only bitmaps passed through setImageBitmap are reshaped, and changing the type does not
        // reshape the bitmap already shown.
        if (type == TYPE_OVAL) {
            bm = ImageUtils.roundedImage(bm);
        } else if (type == TYPE_ROUNDED) {
            bm = ImageUtils.roundedCornerImage(bm, BaseUtils.dip(5));
        }
        super.setImageBitmap(bm);
    }
}
