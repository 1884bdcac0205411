/*
 * Pairs the home page view with its presenter. The presenter fetches with a given Activity and
 * reports results only through the four view calls, using hideBannerView when there are no
 * banners.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.app.Activity;

import com.belvitec.fiberhome.http.response.Response007;
import com.belvitec.fiberhome.http.response.Response146;

import java.util.List;

/**
 * 首页：轮播图、快捷入口与频道菜单
 */
public interface MainPageContract {

    interface IMainPageView {
        void showBannerView(List<Response007.BannerInfo> banners);

        void hideBannerView();

        void showQuickEnterView(List<Response146.MenuInfo> menuList);

        void showFilterMenu(List<Response146.FilterInfo> filterList);
    }

    interface IMainPagePresenter {
        void getBanners(Activity activity);

        void getQuickEnterAndMenus(Activity activity);
    }
}
