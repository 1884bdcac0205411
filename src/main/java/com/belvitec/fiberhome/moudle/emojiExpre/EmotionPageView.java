/*
 * A RelativeLayout that inflates the emotion page layout into itself and keeps the GridView found
 * there. setAdapter stores the adapter and attaches it to that grid, and getAdapter returns the
 * stored one. setNumColumns passes its argument straight to the grid as the column count.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.belvitec.R;

public class EmotionPageView extends RelativeLayout {
    public GridView getEmotionsGridView() {
        return mGvEmotion;
    }

    private GridView mGvEmotion;
    private BaseAdapter mAdapter;

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        mGvEmotion.setAdapter(mAdapter);
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public EmotionPageView(Context context) {
        this(context, null);
    }

    public EmotionPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because inflation attaches the layout to this view, the returned view is this layout and
        // the grid lookup searches its children.
        View view = inflater.inflate(R.layout.layout_emotion_page, this);
        mGvEmotion = (GridView) view.findViewById(R.id.gv_emotion);
    }

    public void setNumColumns(int row) {
        mGvEmotion.setNumColumns(row);
    }
}
