/*
 * Holds one built-in emoticon: its description text, its drawable name and the resource id looked
 * up from that name at construction.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;

public class CustomEmotion {

    public static final int CUSTOM_EMOTION_SIZE_PIXEL = 240;//表情的大小

    public String emotionDes;//表情的文字描述

    public String emotionUri;//表情的图片资源名

    public int emotionResId;//表情的本地资源ID

    public CustomEmotion(Context ctx, String emotionDes, String emotionUri) {
        this.emotionDes = emotionDes;
        this.emotionUri = emotionUri;
        parseEmotionResId(ctx);
    }

    /**
     * 根据图片资源名获得本地drawable资源ID
     */
    public void parseEmotionResId(Context ctx) {
        // getIdentifier returns 0 when no drawable of that name exists in the app package.
        // setEmotionUri does not refresh the id, so call this method again after changing the
        // name.
        emotionResId = ctx.getResources().getIdentifier(emotionUri, "drawable", ctx.getPackageName());
    }

    public void setEmotionUri(String emotionUri) {
        this.emotionUri = emotionUri;
    }

    public void setEmotionDes(String emotionDes) {
        this.emotionDes = emotionDes;
    }

}
