/*
 * Shows a piece of text full screen, with emoji rendered through EmojiUtils, and closes when the
 * text or the top bar is tapped. into passes the text in a Bundle under EXTRA_TEXT, and initView
 * reads it back. Both into and finish override the transition with (0,0), so the screen appears
 * and disappears without animation.
 */
package com.belvitec.fiberhome.common.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.moudle.emojiExpre.EmojiUtils;
import com.belvitec.fiberhome.util.IntentUtil;

/**
 * Des:全屏显示文本的页面
 */
public class FullScreenBrowseActivity extends BaseActivity {
    public static final String EXTRA_TEXT = "extra_text";

    @Override
    protected int setContentViewResId() {
        return R.layout.full_screen_lay;
    }

    @Override
    protected void initView() {
        TextView textView = (TextView) getViewById(R.id.text);

        CharSequence cs = getIntent().getCharSequenceExtra(EXTRA_TEXT);

        // Replaces emotion codes in the text so it displays correctly in this TextView.
        textView.setText(EmojiUtils.getEmotionContent(this, textView, cs));

        View topLay = getViewById(R.id.top_lay);

        topLay.setOnClickListener(clickListener);

        textView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();

        }
    };

    @Override
    protected void initData() {

    }

    public static void into(Context c, CharSequence cs){
        Bundle b = new Bundle();
        b.putCharSequence(EXTRA_TEXT,cs);

        IntentUtil.goToActivity(c,FullScreenBrowseActivity.class, b);

        // Only an Activity context can override its transition, so other contexts get the default
        // animation.
        if(c instanceof Activity){
            ((Activity) c).overridePendingTransition(0,0);
        }
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0,0);
    }
}
