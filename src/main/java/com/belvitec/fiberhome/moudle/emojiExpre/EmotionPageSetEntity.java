/*
 * Splits a list of emoticons into fixed-size pages for a paged emoticon panel. The Builder
 * collects a line count, a row count, a delete-button status, the list and a page-view listener,
 * and build() slices the list into EmotionPageEntity pages stored in the inherited page list and
 * count. Each page gets a subList of the shared emoticon list, so pages are views onto one backing
 * list rather than copies. resetEmotionList later refills that same list and asks the kept Builder
 * to rebuild, which reuses page objects by index and drops the surplus, then copies the new count
 * and page list back into this entity.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.util.Log;

import java.util.List;

/**
 * description：表情分页信息实体类管理类，只需要告诉管理类表情集合与一页有多少行多少列表情，
 * 即可得到表情每页的信息集合，即{@link #mPageEntityList}字段<br>
 * 表情集解集管理类，使用之前需要设置表情一页最多有多少行和列，以及表情集合
 * 这些设置用到{@link Builder}内部类
 * <br/>
 */
public class EmotionPageSetEntity<T> extends PageSetEntity<EmotionPageEntity> {
    /**第几行**/
    final int mLine;
    /**一列有多少个**/
    final int mRow;
    /**删除按钮显示状态**/
    final EmotionPageEntity.DelBtnStatus mDelBtnStatus;
    /**表情集合**/
    final List<T> mEmoticonList;
    /**
     * Kept after construction so resetEmotionList can rebuild on the same Builder state, including
     * its existing page list.
     */
    private Builder mBuilder;

    public EmotionPageSetEntity(Builder builder) {
        super(builder);
        this.mLine = builder.line;
        this.mRow = builder.row;
        this.mDelBtnStatus = builder.delBtnStatus;
        // The entity holds the very list given to setEmoticonList, so resetEmotionList clears and
        // refills the caller's list in place.
        this.mEmoticonList = builder.emoticonList;
        mBuilder = builder;
    }

    public int getLine() {
        return mLine;
    }

    public int getRow() {
        return mRow;
    }

    public EmotionPageEntity.DelBtnStatus getDelBtnStatus() {
        return mDelBtnStatus;
    }

    public List<T> getEmoticonList() {
        return mEmoticonList;
    }

    /**
     * 重置表情集合，并重新构建分页EmotionPageEntity集合
     */
    public void resetEmotionList(List<T> allEmotionList) {
        // The backing list is cleared and refilled before rebuilding because each kept page's
        // subList view is replaced during the rebuild; views taken before a structural change to
        // their backing list cannot be relied on afterwards.
        mEmoticonList.clear();
        mEmoticonList.addAll(allEmotionList);
        mBuilder.rebuildPageEntityList(mEmoticonList);
        // The rebuild only updates the Builder's fields, so the count and page list must be copied
        // back here for this entity to reflect the new pages.
        mPageCount = mBuilder.pageCount;
        mPageEntityList = mBuilder.pageEntityList;
    }

    /**
     * 建造者类
     */
    public static class Builder<T> extends PageSetEntity.Builder {
        /**行**/
        protected int line;
        /**列**/
        protected int row;
        /**是否显示删除按钮**/
        protected EmotionPageEntity.DelBtnStatus delBtnStatus = EmotionPageEntity.DelBtnStatus.GONE;
        /**表情集合**/
        protected List<T> emoticonList;
        /**{@link EmotionPageView}初始化监听管理类**/
        protected PageViewInstantiateListener pageViewInstantiateListener;

        public Builder setLine(int line) {
            this.line = line;
            return this;
        }

        public Builder setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder setShowDelBtn(EmotionPageEntity.DelBtnStatus showDelBtn) {
            delBtnStatus = showDelBtn;
            return this;
        }

        public EmotionPageSetEntity.Builder setEmoticonList(List<T> emoticonList) {
            this.emoticonList = emoticonList;
            return this;
        }

        public EmotionPageSetEntity.Builder setIPageViewInstantiateItem(PageViewInstantiateListener pageViewInstantiateListener) {
            this.pageViewInstantiateListener = pageViewInstantiateListener;
            return this;
        }

        @Override
        public EmotionPageSetEntity.Builder setShowIndicator(boolean showIndicator) {
            isShowIndicator = showIndicator;
            return this;
        }

        @Override
        public EmotionPageSetEntity.Builder setIconUri(String iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        @Override
        public EmotionPageSetEntity.Builder setIconUri(int iconUri) {
            // An int icon value is stored as its decimal string, so 5 becomes "5".
            this.iconUri = iconUri + "";
            return this;
        }

        public Builder setIconRes(int resId) {
            this.iconResId = resId;
            return this;
        }

        @Override
        public EmotionPageSetEntity.Builder setSetName(String setName) {
            this.setName = setName;
            return this;
        }

        @Override
        public EmotionPageSetEntity<T> build() {
            // Pages are computed from the current setter values before the entity copies them, so
            // every setter must be called before build().
            buildPageEntityList(emoticonList);
            return new EmotionPageSetEntity<>(this);
        }

        /**
         * 复用已有分页，重新构建分页EmotionPageEntity集合，多余的分页会被移除
         */
        public void rebuildPageEntityList(List<T> emoticonList) {
            int emoticonSetSum, everyPageMaxSum, startIndex, endIndex;
            int oldPageCount = pageEntityList.size();
            emoticonSetSum = emoticonList.size();
            int willAdd = delBtnStatus.isShow() ? 1 : 0;
            everyPageMaxSum = row * line - willAdd;
            pageCount = (int) Math.ceil((double) emoticonList.size() / everyPageMaxSum);
            startIndex = 0;
            // The first window ends at the smaller of the page size and the list size, so a list
            // shorter than one page fits on a single page.
            endIndex = everyPageMaxSum > emoticonSetSum ? emoticonSetSum : everyPageMaxSum;
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                EmotionPageEntity<T> emoticonPageEntity;
                // Existing pages are reused as they are and keep their original line, row, button
                // status and listener. Only pages beyond the old count are created and configured
                // with the current settings.
                if (pageIndex < oldPageCount) {
                    emoticonPageEntity = pageEntityList.get(pageIndex);
                } else {
                    emoticonPageEntity = new EmotionPageEntity<>();
                    emoticonPageEntity.setLine(line);
                    emoticonPageEntity.setRow(row);
                    emoticonPageEntity.setDelBtnStatus(delBtnStatus);
                    emoticonPageEntity.setIPageViewInstantiateItem(pageViewInstantiateListener);
                    pageEntityList.add(emoticonPageEntity);
                }
                emoticonPageEntity.setEmoticonList(emoticonList.subList(startIndex, endIndex));
                // After page pageIndex, the window moves to (pageIndex+1)*size and its end is
                // clamped to the list size. With 20 a page and 45 items, the windows are [0,20),
                // [20,40) and [40,45).
                startIndex = pageIndex * everyPageMaxSum + everyPageMaxSum;
                endIndex = startIndex + everyPageMaxSum;
                endIndex = endIndex >= emoticonSetSum ? emoticonSetSum : endIndex;
            }
            // When the list shrank, no pages were added, so the size still equals the old count.
            // The surplus pages are then removed from the highest index down, which keeps the
            // lower indexes from shifting while removing.
            if (oldPageCount > pageCount && pageEntityList.size() == oldPageCount) {
                for (int i = oldPageCount - 1; i >= pageCount ; i--) {
                    Log.e("zzzzz", "iii: " + i + ", pageEntityList size: " + pageEntityList.size());
                    if (pageEntityList.size() > i) {
                        pageEntityList.remove(i);
                    }
                }
            }
        }

        /**
         * 构建分页EmotionPageEntity集合
         */
        public void buildPageEntityList(List<T> emoticonList) {
            int emoticonSetSum = emoticonList.size();
            int willAdd = delBtnStatus.isShow() ? 1 : 0;
            int everyPageMaxSum = row * line - willAdd;
            pageCount = (int) Math.ceil((double) emoticonList.size() / everyPageMaxSum);
            int startIndex = 0;
            int endIndex = everyPageMaxSum > emoticonSetSum ? emoticonSetSum : everyPageMaxSum;
            // Unlike the rebuild, this path discards any earlier pages and creates every page
            // fresh, each configured with the current Builder settings.
            if (!pageEntityList.isEmpty()) {
                pageEntityList.clear();
            }
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                EmotionPageEntity<T> emoticonPageEntity = new EmotionPageEntity<>();
                emoticonPageEntity.setLine(line);
                emoticonPageEntity.setRow(row);
                emoticonPageEntity.setDelBtnStatus(delBtnStatus);
                emoticonPageEntity.setEmoticonList(emoticonList.subList(startIndex, endIndex));
                emoticonPageEntity.setIPageViewInstantiateItem(pageViewInstantiateListener);
                pageEntityList.add(emoticonPageEntity);
                startIndex = pageIndex * everyPageMaxSum + everyPageMaxSum;
                endIndex = startIndex + everyPageMaxSum;
                endIndex = endIndex >= emoticonSetSum ? emoticonSetSum : endIndex;
            }
        }
    }
}
