/*
 * Renders an emotion (sticker) message. updateDisplay sizes the picture box from the size stored
 * in the message's JSON content. If the content names a built-in custom emotion, it loads that
 * drawable as a GIF; otherwise it loads a server thumbnail of the message's file URL at the
 * computed size. A long press on the picture is passed to the MsgViewListener.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.emojiExpre.CustomEmotion;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;

public class EmotionMsgViewHolder extends MsgViewHolderWrapper{

    ImageView imgPicture;
    View layPicture;

    public EmotionMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public EmotionMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected void initView() {
        super.initView();
        layPicture = view.findViewById(R.id.lay_picture);
        imgPicture = (ImageView) view.findViewById(R.id.img_picture);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflate) {
        View retView = null;
        switch (flag) {
            case 2:
                retView = inflate.inflate(R.layout.recylcer_quanzi_chat_emotion_l, contentView, false);
                break;
            case 1:
                retView = inflate.inflate(R.layout.recylcer_quanzi_chat_emotion_r, contentView, false);
                break;
        }

        return retView;
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();

        layPicture.setOnLongClickListener(onPicLongClickListener);

        Response078.Chat msg = getMsgObj();

        // The box starts at 240×240 pixels and grows, one dimension at a time, to the emotion's
        // own size when that is larger; it never shrinks. For example, w=300 and h=100 gives
        // 300×240. If either w or h is 0, both are ignored.
        int mImageLowHeight = 240;
        int mImageLowWidth = 240;
        int mImageHeight = mImageLowHeight;
        int mImageWidth = mImageLowWidth;

        int tmpHeight;
        int tmpWidth;

        Response078.EmotionInfo emotionInfo = null;
        if (!TextUtils.isEmpty(msg.content)) {
            emotionInfo = GsonUtils.fromJson(msg.content, Response078.EmotionInfo.class);
            if (emotionInfo != null && emotionInfo.w != 0 && emotionInfo.h != 0) {
                tmpHeight = emotionInfo.h;
                tmpWidth = emotionInfo.w;
                if (mImageLowHeight < tmpHeight) {
                    mImageHeight = tmpHeight;
                }
                if (mImageLowWidth < tmpWidth) {
                    mImageWidth = tmpWidth;
                }
            }
        }

        // Assumes the picture's parent is a LinearLayout; with any other parent the cast throws
        // ClassCastException.
        LinearLayout.LayoutParams lpLayPicL = (LinearLayout.LayoutParams) layPicture.getLayoutParams();
        lpLayPicL.width = mImageWidth;
        lpLayPicL.height = mImageHeight;

        String picUrl = msg.fileurl;

        // 新的表情
        if (emotionInfo != null && !TextUtils.isEmpty(emotionInfo.des)) {
            int resId = R.drawable.ic_chat_img_default_160;
            for (CustomEmotion emotion : EmotionUtil.sCustomEmotionList) {
                if (emotion.emotionDes.equals(emotionInfo.des)) {
                    resId = emotion.emotionResId;
                    break;
                }
            }

            Glide.with(getContext())
                    .load(resId)
                    .asGif()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.ic_chat_img_default_160)
                    .into(imgPicture);
        } else {

            // The thumbnail request uses the same width and height as the box, so the server image
            // matches the displayed size.
            String thumbnailUrl = OSSAndroidUpload.getThumbnailResourceUrl(picUrl, mImageWidth, mImageHeight);

            Glide
                    .with(getContext())
                    .load(thumbnailUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_chat_img_default_160)
                    .into(imgPicture);
        }
    }

    /**
     * Always consumes the long press, whether or not a listener is set.
     */
    View.OnLongClickListener onPicLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View arg0) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }

            return true;
        }
    };
}
