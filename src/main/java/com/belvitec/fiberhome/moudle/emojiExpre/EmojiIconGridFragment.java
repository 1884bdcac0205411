/*
 * Fragment showing the built-in emoji in a grid, with one delete cell appended at the end. Taps go
 * to the listener: the last position calls onEmojiconBackspaceClicked, and any other position
 * passes its EmojiIcon. Until a listener is set, taps do nothing.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.belvitec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页 emoji 格子，最后一格是删除键
 */
public class EmojiIconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(EmojiIconDatas.EmojiIcon emojicon);

        void onEmojiconBackspaceClicked();
    }

    private OnEmojiconClickedListener mOnEmojiconClickedListener;

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        mOnEmojiconClickedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.grid_emoji_icon, container, false);
        // Copying keeps the appended delete entry out of the shared emoji list.
        List<EmojiIconDatas.EmojiIcon> emojis = new ArrayList<>(EmojiIconDatas.getDefaultEmojiData());
        // The delete cell is recognised by its position, not its name.
        emojis.add(new EmojiIconDatas.EmojiIcon("删除", R.drawable.btn_delete_emoji_selector));
        gridView.setAdapter(new ArrayAdapter<EmojiIconDatas.EmojiIcon>(getActivity(), R.layout.grid_emoji_icon_item, emojis) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.grid_emoji_icon_item, null);
                }
                // The icon is drawn as the background of emoji_item and set on every call, so
                // recycled views always show the current item.
                convertView.findViewById(R.id.emoji_item).setBackgroundResource(getItem(position).emojiIconId);
                return convertView;
            }
        });
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnEmojiconClickedListener == null) {
            return;
        }
        // The delete entry was appended last. For example, with 20 emoji the count is 21 and
        // position 20 is delete.
        if (position == parent.getCount() - 1) {
            mOnEmojiconClickedListener.onEmojiconBackspaceClicked();
        } else {
            mOnEmojiconClickedListener.onEmojiconClicked((EmojiIconDatas.EmojiIcon) parent.getItemAtPosition(position));
        }
    }
}
