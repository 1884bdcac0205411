/*
 * Describes one emotion page: its emoticon list, line count, row count and delete-button status.
 * EmotionGridAdapter reads these to size and pad the page. The delete button is hidden unless
 * setDelBtnStatus changes it.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import java.util.List;

/**
 * 表情面板的一页：几行几列以及本页的表情
 */
public class EmotionPageEntity<T> extends PageEntity<EmotionPageEntity> {

    /**
     * 删除按钮：不显示 / 显示在本页最后一格
     */
    public enum DelBtnStatus {
        GONE, LAST;

        /**
         * Only GONE hides the button; every other value counts as shown.
         */
        public boolean isShow() {
            return this != GONE;
        }
    }

    private List<T> mEmoticonList;
    private int mLine;
    private int mRow;
    private DelBtnStatus mDelBtnStatus = DelBtnStatus.GONE;

    public List<T> getEmoticonList() {
        return mEmoticonList;
    }

    public void setEmoticonList(List<T> emoticonList) {
        this.mEmoticonList = emoticonList;
    }

    public int getLine() {
        return mLine;
    }

    public void setLine(int line) {
        this.mLine = line;
    }

    public int getRow() {
        return mRow;
    }

    public void setRow(int row) {
        this.mRow = row;
    }

    public DelBtnStatus getDelBtnStatus() {
        return mDelBtnStatus;
    }

    public void setDelBtnStatus(DelBtnStatus delBtnStatus) {
        this.mDelBtnStatus = delBtnStatus;
    }
}
