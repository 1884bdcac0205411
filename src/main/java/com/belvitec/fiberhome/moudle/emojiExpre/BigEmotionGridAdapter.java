/*
 * Grid adapter for one page of big emoticons. The constructor takes the item size from a dimension
 * resource and then calls the base class's margin calculation. getView reuses or inflates a cell,
 * bindView loads the picture with Glide and sets the click handler, and updateUI applies the
 * bottom margin. An entity whose event type is the collector-edit entry shows a fixed add icon.
 * Any other entity loads from its local file when that file exists, and otherwise from its remote
 * URI.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;

import java.io.File;

/**
 * 大表情显示
 */

public class BigEmotionGridAdapter extends EmotionGridAdapter<EmotionEntity> {
    public BigEmotionGridAdapter(Context context, EmotionPageEntity emoticonPageEntity, EmotionClickListener onEmoticonClickListener) {
        super(context, emoticonPageEntity, onEmoticonClickListener);

        // The item size is assigned before caculateEmotionMargin is called.
        mEmotionItemSize = (int) context.getResources().getDimension(R.dimen.item_big_emotion_size_default);

        caculateEmotionMargin();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The holder is stored as the view's tag, so recycled cells skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_big_emotion_grid, null);
            viewHolder.rootView = convertView;
            viewHolder.ly_root = (LinearLayout) convertView.findViewById(R.id.ly_root);
            viewHolder.iv_emoticon = (ImageView) convertView.findViewById(R.id.iv_emoticon);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindView(position, viewHolder);
        updateUI(viewHolder, parent);
        return convertView;
    }


    protected void updateUI(ViewHolder viewHolder, ViewGroup parent) {
        // -1 is MATCH_PARENT for both width and height; only the bottom margin changes.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.bottomMargin = mBottomMargin;
        viewHolder.ly_root.setLayoutParams(params);
    }

    protected void bindView(int position, ViewHolder viewHolder) {
        final boolean isDelBtn = isDelBtn(position);
        final EmotionEntity emoticonEntity = mData.get(position);
        // Delete-button cells and null entries get no image from this branch.
        if (!isDelBtn && emoticonEntity != null) {
            if (emoticonEntity.getEventType() == EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT) {
                viewHolder.iv_emoticon.setImageResource(R.drawable.facemarklistadd_btn);
            } else {
                boolean loadLocalPic = false;
                String localPath = emoticonEntity.getLocalUri();
                // The local copy is used only when the path is non-empty and the file exists.
                // Otherwise loadLocalPic stays false and the remote URI is loaded.
                if (!TextUtils.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        loadLocalPic = true;
                        Glide.with(viewHolder.iv_emoticon.getContext()).load(localPath).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable
                                .loading_circle_bg).into(viewHolder.iv_emoticon);
                    }
                }

                if (!loadLocalPic)
                    Glide.with(viewHolder.iv_emoticon.getContext()).load(emoticonEntity.getOssUri()).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R
                            .drawable.loading_circle_bg).into(viewHolder.iv_emoticon);
            }
        }

        // The listener is set again on every bind, so a recycled cell reports the entity at its
        // current position. Nothing is reported for a null entity.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmoticonClickListener != null && emoticonEntity != null) {
                    mOnEmoticonClickListener.onEmotionClick(emoticonEntity, emoticonEntity.getEventType(), isDelBtn);
                }
            }
        });

    }

    public static class ViewHolder {
        public View rootView;
        public ImageView iv_emoticon;
        public LinearLayout ly_root;
        public TextView tv_content;
    }
}
