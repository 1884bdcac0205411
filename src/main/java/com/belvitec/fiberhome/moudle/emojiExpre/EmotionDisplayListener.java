/*
 * Callback through which EmotionGridAdapter lets its caller bind each cell. The item t is null for
 * padding cells.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.view.ViewGroup;

/**
 * 表情格子显示监听，由调用方决定每个格子如何显示
 */
public interface EmotionDisplayListener<T> {

    void onBindView(int position, ViewGroup parent, EmotionGridAdapter.ViewHolder viewHolder, T t, boolean isDelBtn);
}
