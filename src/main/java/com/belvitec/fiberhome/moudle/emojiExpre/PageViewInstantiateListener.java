package com.belvitec.fiberhome.moudle.emojiExpre;

import android.view.View;
import android.view.ViewGroup;

/**
 * 每次ViewPager需要在 PageEntity中
 * 获取一个容器以显示的时候
 * 会触发这个事件，填入正确的方式将您的视图对象添加到容器中
 * <p>
 * PageEntity 复用ViewPager ，缓存 PageView View
 */
public interface PageViewInstantiateListener<T extends PageEntity> {

    /**
     * Returns the view for this page. EmotionUtil's implementations cache it on the entity so it
     * is built only once.
     */
    View instantiateItem(ViewGroup container, int position, T t);
}
