/*
 * An ImageView clipped to a chat-bubble shape: a rounded rectangle with a small pointed tail at
 * the top-left for left messages or the top-right otherwise, optionally outlined in grey. XML
 * attributes choose the side, border, corner radius and tail size. onSizeChanged rebuilds the
 * outline path for each new size, and onDraw strokes the border, clips to the path and lets
 * ImageView draw the image inside it.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvitec.R;
import com.belvitec.fiberhome.util.BaseUtils;

public class ChatMessageImageView extends ImageView {

    private final Path clipPath = new Path();
    private final Paint paint = new Paint();
    private int mWidth;
    private int mHeight;
    /**
     * Tail width: the bubble body is inset this far from the tail side, and the tail's curve
     * starts four times this below the top.
     */
    private int cockRadius;
    private int cornerRadius;

    private boolean isLeft = true;
    private boolean hasBorder = false;//左右消息是否需要边框
    /**
     * Stroke width in pixels and also the inset of every path point from the edges, so a stroke
     * centred on the path stays inside the view.
     */
    private final int borderWidthSize = 3;

    public ChatMessageImageView(Context context) {
        this(context, null);
    }

    public ChatMessageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index, so 0 to 3 must match the declaration order in the
        // ChatMessage styleable: side, border, corner radius, tail size.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatMessage);
        isLeft = ta.getBoolean(0, true);
        hasBorder = ta.getBoolean(1, false);
        cornerRadius = (int) ta.getDimension(2, BaseUtils.dip(25));//圆角弧度
        cockRadius = (int) ta.getDimension(3, BaseUtils.dip(2));//角的圆角大小 (值越大,角角越圆)
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;

        // Example for a left bubble of 200 x 200 px with cornerRadius 50 and cockRadius 4: the
        // path runs from (3,3) to (147,3), curves to (197,53), goes down to (197,147), curves to
        // (147,197), goes left to (57,197), curves to (7,147), goes up to (7,19) and curves back
        // to (3,3), so the tail tip juts 4 px left of the body edge at x = 7. The shape holds only
        // while width and height are at least twice cornerRadius plus 6 px.
        if (isLeft) {
            //---------左侧气泡路径--------------------
            clipPath.reset();
            clipPath.moveTo(borderWidthSize, borderWidthSize);
            // 上边线
            clipPath.lineTo(mWidth - cornerRadius - borderWidthSize, borderWidthSize);
            // 右上圆角
            clipPath.quadTo(mWidth - borderWidthSize, borderWidthSize, mWidth - borderWidthSize, cornerRadius + borderWidthSize);
            // 右边线
            clipPath.lineTo(mWidth - borderWidthSize, mHeight - cornerRadius - borderWidthSize);
            // 右下圆角
            clipPath.quadTo(mWidth - borderWidthSize, mHeight - borderWidthSize, mWidth - cornerRadius - borderWidthSize, mHeight - borderWidthSize);
            // 下边线
            clipPath.lineTo(cockRadius + cornerRadius + borderWidthSize, mHeight - borderWidthSize);
            // 左下圆角
            clipPath.quadTo(cockRadius + borderWidthSize, mHeight - borderWidthSize, cockRadius + borderWidthSize, mHeight - cornerRadius - borderWidthSize);
            // 左边线
            clipPath.lineTo(cockRadius + borderWidthSize, cockRadius * 4 + borderWidthSize);
            // 左上角
            clipPath.quadTo(cockRadius + borderWidthSize, borderWidthSize, borderWidthSize, borderWidthSize);
            clipPath.close();
        } else {
            //清除之前的路径
            clipPath.reset();
            // Mirror of the left path, with the same points reflected across the vertical centre
            // and the tail at the top-right.
            clipPath.moveTo(mWidth - borderWidthSize, borderWidthSize);

            //上边线
            clipPath.lineTo(cornerRadius + borderWidthSize, borderWidthSize);

            //左上圆角
            clipPath.quadTo(borderWidthSize, borderWidthSize, borderWidthSize, cornerRadius + borderWidthSize);

            //左边线
            clipPath.lineTo(borderWidthSize, mHeight - cornerRadius - borderWidthSize);

            //左下圆角
            clipPath.quadTo(borderWidthSize, mHeight - borderWidthSize, cornerRadius + borderWidthSize, mHeight - borderWidthSize);

            //下边线
            clipPath.lineTo(mWidth - cockRadius - cornerRadius - borderWidthSize, mHeight - borderWidthSize);

            //右下圆角
            clipPath.quadTo(mWidth - cockRadius - borderWidthSize, mHeight - borderWidthSize, mWidth - cockRadius - borderWidthSize, mHeight - cornerRadius - borderWidthSize);

            //右边线
            clipPath.lineTo(mWidth - cockRadius - borderWidthSize, cockRadius * 4 + borderWidthSize);

            //右上圆角
            clipPath.quadTo(mWidth - cockRadius - borderWidthSize, borderWidthSize, mWidth - borderWidthSize, borderWidthSize);

            // 返回到起点
            clipPath.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On one device brand before Lollipop, the image is drawn plainly without clipping or
        // border.
        if ("Meizu".equals(Build.BRAND) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            super.onDraw(canvas);
            return;
        }

        // 抗锯齿
        paint.setAntiAlias(true);
        //设置边框宽度
        paint.setStrokeWidth(borderWidthSize);
        // 画笔STROKE
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffbbbbbb);
        if (hasBorder) {//是否需要边框,false代表不需要边框,默认不需要边框
            // The border is stroked before the clip is applied, so the half of the stroke outside
            // the path is not cut away; the inset keeps it within the view.
            canvas.drawPath(clipPath, paint);
        }
        //根据path路径裁剪
        canvas.clipPath(clipPath);
        // Drawing after clipPath keeps the image inside the bubble outline.
        super.onDraw(canvas);
    }
}
