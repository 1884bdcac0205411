package com.belvitec.fiberhome.moudle.emojiExpre;

/**
 * 表情面板格子点击监听
 */
public interface EmotionClickListener {

    /**
     * @param o          点击的表情对象
     * @param actionType 事件类型，见 EmotionUtil.EMOTICON_CLICK_*
     * @param isDelBtn   是否点击的删除按钮
     */
    void onEmotionClick(Object o, int actionType, boolean isDelBtn);
}
