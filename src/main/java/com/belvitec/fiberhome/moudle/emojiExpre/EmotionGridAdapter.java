/*
 * Adapter for one page of the emotion panel. It copies the page's emoticons and, when the delete
 * button is shown, pads with nulls to fill the page and marks the last cell as delete. Cell height
 * is the item size plus a margin computed so vertical gaps match horizontal ones. getView only
 * creates or recycles the ViewHolder and hands binding to the display listener; without a listener
 * the cells stay blank.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvitec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板一页的格子适配器；默认格子的显示交给 EmotionDisplayListener，
 * 大表情等由子类重写 getView
 */
public class EmotionGridAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mData = new ArrayList<>();
    protected EmotionPageEntity mEmotionPageEntity;
    protected EmotionClickListener mOnEmoticonClickListener;
    protected EmotionDisplayListener mOnDisPlayListener;
    /**
     * -1 means no delete cell, so isDelBtn is false for every position.
     */
    protected int mDelbtnPosition = -1;
    protected int mEmotionItemSize;
    protected int mBottomMargin;

    @SuppressWarnings("unchecked")
    public EmotionGridAdapter(Context context, EmotionPageEntity emotionPageEntity, EmotionClickListener onEmoticonClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mEmotionPageEntity = emotionPageEntity;
        mOnEmoticonClickListener = onEmoticonClickListener;
        mEmotionItemSize = (int) context.getResources().getDimension(R.dimen.item_emotion_size_default);
        // resetData reads mEmotionPageEntity, so that field must be assigned first.
        resetData(emotionPageEntity.getEmoticonList());
        caculateEmotionMargin();
    }

    /**
     * 重置本页表情；删除按钮在最后一格时用空格补满一页
     */
    public void resetData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mDelbtnPosition = -1;
        if (mEmotionPageEntity.getDelBtnStatus().isShow()) {
            // Example: 3 lines × 7 rows = 21 cells. With 15 emoji, 6 nulls are added and delete is
            // at 20. With 21 or more items, nothing is added and the last item's position is the
            // one reported as delete.
            int max = mEmotionPageEntity.getLine() * mEmotionPageEntity.getRow();
            while (mData.size() < max) {
                mData.add(null);
            }
            mDelbtnPosition = mData.size() - 1;
        }
    }

    /**
     * 按列宽计算行间距，使格子上下间距与左右间距一致
     */
    public void caculateEmotionMargin() {
        // getRow() is used here as the column count. Math.max keeps a zero value from dividing by
        // zero.
        int cellWidth = mContext.getResources().getDisplayMetrics().widthPixels / Math.max(1, mEmotionPageEntity.getRow());
        // Example: 1080px / 7 = 154px per column. With a 120px item, (154 − 120) / 2 = 17px is
        // added under each cell. Items wider than a column get 0.
        mBottomMargin = Math.max(0, cellWidth - mEmotionItemSize) / 2;
    }

    public boolean isDelBtn(int position) {
        return position == mDelbtnPosition;
    }

    public void setOnDisPlayListener(EmotionDisplayListener listener) {
        mOnDisPlayListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_emotion_grid, null);
            // Each cell fills its column's width and is the item size plus the computed margin
            // tall.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mEmotionItemSize + mBottomMargin));
            viewHolder.rootView = convertView;
            viewHolder.iv_emoticon = (ImageView) convertView.findViewById(R.id.iv_emoticon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mOnDisPlayListener != null) {
            // The position is passed along with the item and the delete flag, so the listener can
            // tell delete and padding cells apart.
            mOnDisPlayListener.onBindView(position, parent, viewHolder, mData.get(position), isDelBtn(position));
        }
        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public ImageView iv_emoticon;
    }
}
