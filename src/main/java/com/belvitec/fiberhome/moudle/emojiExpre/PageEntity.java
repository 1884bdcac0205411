/*
 * Holds one pager page: its cached root view and an optional factory that builds it.
 * instantiateItem delegates to the factory, passing this entity, and falls back to the stored view
 * when no factory is set.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.view.View;
import android.view.ViewGroup;

/**
 * PageSet中分页实体
 * 这个分页面板，复用了ViewPager
 * 装载ViewPager的单元，称之为Page，而PageEntity维护了每个Page的状态
 * <p>
 * 客户请不必要关注这个类
 * 因为您提供的数据，会装载到PageEntity，这只是一个临时装载的类
 * 真正会被调用到的事件是，每当一个新的页需要被显示的时候，instantiateItem
 * 会被调用
 */
public class PageEntity<T extends PageEntity> implements PageViewInstantiateListener<T> {
    /**
     * Built view for this page, or null until a factory or constructor supplies it.
     */
    protected View mRootView;

    protected PageViewInstantiateListener mPageViewInstantiateListener;

    public void setIPageViewInstantiateItem(PageViewInstantiateListener pageViewInstantiateListener) {
        this.mPageViewInstantiateListener = pageViewInstantiateListener;
    }

    public PageEntity() {
    }

    public PageEntity(View view) {
        this.mRootView = view;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position, T t) {
        // The t argument is ignored; with a factory set, the factory decides whether to reuse
        // mRootView.
        return mPageViewInstantiateListener != null ? mPageViewInstantiateListener.instantiateItem(container, position, this) : getRootView();
    }

    public View getRootView() {
        return mRootView;
    }

    public void setRootView(View rootView) {
        this.mRootView = rootView;
    }
}
