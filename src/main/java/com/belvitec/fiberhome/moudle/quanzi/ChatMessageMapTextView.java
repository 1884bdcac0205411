/*
 * A TextView that fills a bubble-shaped outline in translucent black and draws its text over it.
 * The constructor reads the two radii and the side from styled attributes. onSizeChanged rebuilds
 * the outline from the new size, and onDraw fills it and then lets TextView draw the text. The
 * outline stays empty until the first size change, so nothing is filled before layout.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.util.BaseUtils;

/**
 * @description: 在半透明气泡背景上绘制文本的聊天消息视图
 */
public class ChatMessageMapTextView extends TextView {

    /**
     * Reused across size changes and reset before each rebuild, so only the latest outline is
     * kept.
     */
    private final Path backgroundPath = new Path();
    private final Paint paint = new Paint();

    private int cornerRadius;       // 对话框左下角 圆角
    private int cockRadius;         // 对话框小尖尖圆角
    private boolean isLeft;         // 渲染左屏风格

    private int mWidth;
    private int mHeight;


    public ChatMessageMapTextView(Context context) {
        this(context, null);
    }

    public ChatMessageMapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatMessage);

        // The defaults are 23dp for the corner and 2dp for the tail when the layout gives no
        // value.
        cornerRadius = (int)ta.getDimension(R.styleable.ChatMessage_cornerRadius, BaseUtils.dip(23));
        cockRadius = (int)ta.getDimension(R.styleable.ChatMessage_cockRadius, BaseUtils.dip(2));

        // With no attribute set, the left-side shape is used.
        isLeft = ta.getBoolean(R.styleable.ChatMessage_isLeft, true);
        ta.recycle();



    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        // Left style: the shape begins at x = cockRadius and leaves a strip that wide open on the
        // left. For width 200, height 60, cockRadius 2 and cornerRadius 23, the right edge runs
        // down to y = 37 and curves to (177, 60). The bottom runs to x = 25 and curves up to (2,
        // 37), and close() returns straight up to (2, 0).
        if(isLeft) {

            backgroundPath.reset();
            backgroundPath.moveTo(cockRadius, 0);
            backgroundPath.lineTo(mWidth, 0);
            backgroundPath.lineTo(mWidth, mHeight - cornerRadius);
            backgroundPath.quadTo(mWidth, mHeight, mWidth - cornerRadius, mHeight);
            backgroundPath.lineTo(cockRadius + cornerRadius, mHeight);
            backgroundPath.quadTo(cockRadius, mHeight, cockRadius, mHeight - cornerRadius);
            backgroundPath.close();


        } else {

            // Right style mirrors the left one: the shape ends at x = mWidth - cockRadius, and the
            // rounded bottom-left corner sits at x = 0.
            backgroundPath.reset();
            backgroundPath.moveTo(0, 0);
            backgroundPath.lineTo(mWidth - cockRadius, 0);
            backgroundPath.lineTo(mWidth - cockRadius, mHeight - cornerRadius);
            backgroundPath.quadTo(mWidth - cockRadius, mHeight, mWidth - cockRadius - cornerRadius, mHeight);
            backgroundPath.lineTo(cornerRadius, mHeight);
            backgroundPath.quadTo(0, mHeight, 0, mHeight - cornerRadius);
            backgroundPath.close();

        }

    }


    @Override
    protected void onDraw(Canvas canvas) {


        // The paint is set up again on each draw, so every frame gets the same fill settings.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // 半透明黑色背景
        paint.setColor(0x99000000);

        // The fill comes before super.onDraw, so the text lands on top of the bubble and is not
        // covered by it.
        canvas.drawPath(backgroundPath, paint);

        //绘制文本
        super.onDraw(canvas);

    }


}
