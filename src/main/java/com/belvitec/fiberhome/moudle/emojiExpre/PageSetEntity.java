/*
 * Holds one emoji set: its page count, icon, name, whether it wants page dots, and its list of
 * pages. Instances come from Builder, whose fields the constructor copies once. The adapter and
 * the toolbar tell sets apart by the uuid generated for each instance, not by content.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 一组表情（emoji、收藏、组合表情各一组），由若干页组成，在工具栏上有一个图标
 */
public class PageSetEntity<T extends PageEntity> {

    /**
     * Random per object, so two sets built from identical Builder values still differ.
     */
    protected final String uuid = UUID.randomUUID().toString();
    /**
     * Read by the adapter for position arithmetic; it is taken from the Builder as given, not
     * counted from mPageEntityList.
     */
    protected int mPageCount;
    protected String mIconUri;
    protected int mIconResId;
    protected String mSetName;
    protected boolean mShowIndicator;
    protected LinkedList<T> mPageEntityList;

    @SuppressWarnings("unchecked")
    public PageSetEntity(Builder builder) {
        mPageCount = builder.pageCount;
        mIconUri = builder.iconUri;
        mIconResId = builder.iconResId;
        mSetName = builder.setName;
        mShowIndicator = builder.isShowIndicator;
        // Raw cast: the Builder's list of EmotionPageEntity is used as LinkedList<T>, and the same
        // list object stays shared with the Builder.
        mPageEntityList = (LinkedList) builder.pageEntityList;
    }

    public String getUuid() {
        return uuid;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public LinkedList<T> getPageEntityList() {
        return mPageEntityList;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public boolean isShowIndicator() {
        return mShowIndicator;
    }

    public static class Builder {
        protected int pageCount;
        protected String iconUri;
        protected int iconResId;
        protected String setName;
        /**
         * Defaults to true, so a set shows dots unless it opts out, and then only when it has more
         * than one page.
         */
        protected boolean isShowIndicator = true;
        protected LinkedList<EmotionPageEntity> pageEntityList = new LinkedList<>();

        public Builder setShowIndicator(boolean showIndicator) {
            isShowIndicator = showIndicator;
            return this;
        }

        public Builder setIconUri(String iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        public Builder setIconUri(int iconUri) {
            // Stored as decimal text; EmotionsToolbarView.iconOf parses it back into a resource
            // id.
            this.iconUri = iconUri + "";
            return this;
        }

        public Builder setSetName(String setName) {
            this.setName = setName;
            return this;
        }

        public PageSetEntity build() {
            return new PageSetEntity(this);
        }
    }
}
