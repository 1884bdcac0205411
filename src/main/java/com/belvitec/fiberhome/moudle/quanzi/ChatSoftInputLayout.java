/*
 * Builds the chat screen's bottom input bar from one layout. It registers an emoji panel and a
 * "more" panel with the base class, each tied to its toggle button under codes 16 and 17.
 * setChatType(1) swaps the "more" panel for a different layout. That layout's red-dot hints are
 * driven by click flags kept in the "belvitec_sys" SharedPreferences file.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.emojiExpre.EmojiEditText;

/**
 * 聊天底部工具栏箱
 */

public class ChatSoftInputLayout extends BaseSoftInputLayout {
    private View emotionView;// 表情箱
    private View otherView;
    private View btnEmotion;// 表情按钮
    private View btnOther;
    private View container;// 表情箱和按钮箱容器
    private View frame;//最外的布局
    private EmojiEditText editText;// 表情输入框
    private Button btnSend;//发送按钮
    private SharedPreferences sp;

    public ChatSoftInputLayout(Context context) {
        super(context);
        // Every constructor opens the same preferences file; sp must be set before setChatType or
        // any flag method runs.
        sp = getContext().getSharedPreferences("belvitec_sys", Context.MODE_PRIVATE);
    }

    public ChatSoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        sp = getContext().getSharedPreferences("belvitec_sys", Context.MODE_PRIVATE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ChatSoftInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sp = getContext().getSharedPreferences("belvitec_sys", Context.MODE_PRIVATE);
    }

    @Override
    protected void inflateView() {
        // The layout is attached to this view. The container, frame and editText fields are filled
        // before the two setup calls register their panels.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.activity_quanzi_chat, this, true);
        container = layout.findViewById(R.id.more_container);
        frame = layout.findViewById(R.id.root_layout);
        editText = layout.findViewById(R.id.et_sendmessage);
        btnSend = layout.findViewById(R.id.btn_send);
        setupEmotionView(layout);
        setupOtherView(layout);
    }

    /**
     * Only chatType 1 changes anything. It must run after inflateView, because it replaces
     * otherView inside container with the plus layout. That layout starts hidden, and btnOther is
     * re-registered to it under the same code 17.
     */
    public void setChatType(int chatType) {
        if (chatType == 1) {
            ViewGroup viewGroup = (ViewGroup) container;

            viewGroup.removeView(otherView);

            View plusLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_more_plus, viewGroup, false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewGroup.addView(plusLayout, lp);
            plusLayout.setVisibility(GONE);

            //处理红点
            boolean isSignClick = sp.getBoolean("sign_click_quanzi", false);
            if (!isSignClick) {
                showNewFlag(R.id.newflag_sign);
            }
            boolean isVocationClick = sp.getBoolean("vocation_click_quanzi", false);
            if (!isVocationClick) {
                showNewFlag(R.id.newflag_vocation);
            }
            sp.edit().putBoolean("more_quanzi", isSignClick && isVocationClick).apply();

            removeShowView(otherView);
            removeMappingMap(btnOther);
            add2ShowViewList(plusLayout);
            add2MappingMap(btnOther, 17, plusLayout);
        }
    }

    public boolean checkNewFlag(String flagStr) {
        return sp.getBoolean(flagStr, false);
    }

    /**
     * The "more" dot is hidden only once both flags are set. For example,
     * enNewFlag("sign_click_quanzi") alone leaves it visible until "vocation_click_quanzi" is also
     * set.
     */
    public void enNewFlag(String flagStr) {
        sp.edit().putBoolean(flagStr, true).apply();
        if (checkNewFlag("sign_click_quanzi") && checkNewFlag("vocation_click_quanzi")) {
            sp.edit().putBoolean("more_quanzi", true).apply();
            findViewById(R.id.newflag_more).setVisibility(GONE);
        }
    }

    /**
     * The id is looked up within this view, so it must exist in the inflated layout.
     */
    public void showNewFlag(int id) {
        findViewById(id).setVisibility(VISIBLE);
    }

    public void dismissNewFlag(int id) {
        findViewById(id).setVisibility(GONE);
    }

    private void setupOtherView(View layout) {
        btnOther = layout.findViewById(R.id.btn_more);
        btnOther.setOnClickListener(this);
        otherView = layout.findViewById(R.id.lay_more);

        add2ShowViewList(otherView);
        add2MappingMap(btnOther, 17, otherView);
    }

    private void setupEmotionView(View layout) {
        btnEmotion = layout.findViewById(R.id.btn_face_mark);
        btnEmotion.setOnClickListener(this);
        emotionView = layout.findViewById(R.id.emotion_container);

        add2ShowViewList(emotionView);
        add2MappingMap(btnEmotion, 16, emotionView);
    }

    @Override
    public View getContainer() {
        return container;
    }

    @Override
    protected View getFrame() {
        return frame;
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    @Override
    protected View getBtnKeyBoard() {
        // Returns null because this bar has no separate keyboard button.
        return null;
    }

    @Override
    protected View getBtnEmotion() {
        return btnEmotion;
    }

    /**
     * btnSend is found in inflateView, so this must be called after inflation.
     */
    public void setOnSendClickListener(OnClickListener onSendClickListener) {
        btnSend.setOnClickListener(onSendClickListener);
    }
}
