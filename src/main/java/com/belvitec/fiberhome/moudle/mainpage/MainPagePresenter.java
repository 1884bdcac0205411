/*
 * Loads the home page's banners, quick entries and channel menus with two posts to the same server
 * address, each built by newRequest with a different msgId. The fragment passed in must also
 * implement IMainPageView, because the constructor casts it. Each callback checks
 * fragment.isAdded(), so replies that arrive after the fragment is detached are dropped.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request007;
import com.belvitec.fiberhome.http.response.Response007;
import com.belvitec.fiberhome.http.response.Response146;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

/**
 * 首页数据：APP007 轮播图，APP146 快捷入口和频道菜单（有缓存，离线时用缓存）
 */
public class MainPagePresenter implements MainPageContract.IMainPagePresenter {

    private final Fragment fragment;
    private final MainPageContract.IMainPageView view;

    public MainPagePresenter(Fragment fragment) {
        this.fragment = fragment;
        // Throws ClassCastException at construction if the fragment does not implement the view
        // interface.
        this.view = (MainPageContract.IMainPageView) fragment;
    }

    /**
     * Every request carries the user, department and admin id read from the application at call
     * time, so a change after login is picked up on the next call.
     */
    private Request007 newRequest(String msgId) {
        Request007 request = new Request007();
        request.msgId = msgId;
        request.userId = MyApplication.getApplication().getUserId_2();
        request.department = MyApplication.getApplication().getDepartment();
        request.adminId = MyApplication.getApplication().getAdminId();
        return request;
    }

    @Override
    public void getBanners(Activity activity) {
        MyHttpUtils.post(false, true, activity, Servers.server_network, GsonUtils.toJson(newRequest("APP007")), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                Response007 response = GsonUtils.fromJson(result, Response007.class);
                if (response == null || !fragment.isAdded()) {
                    return;
                }
                // An error code, a missing map or an empty list all hide the banner rather than
                // showing an empty one.
                if (response.code == 0 && response.resultMap != null && response.resultMap.newsList != null
                        && response.resultMap.newsList.size() > 0) {
                    view.showBannerView(response.resultMap.newsList);
                } else {
                    view.hideBannerView();
                }
            }
        });
    }

    @Override
    public void getQuickEnterAndMenus(Activity activity) {
        MyHttpUtils.post(false, true, activity, Servers.server_network, GsonUtils.toJson(newRequest("APP146")), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                Response146 response = GsonUtils.fromJson(result, Response146.class);
                if (response == null || !fragment.isAdded()) {
                    return;
                }
                // Only this call tells the user about a server error; a failed banner request just
                // hides the banner.
                if (response.code != 0 || response.resultMap == null) {
                    ToastUtil.showShort(response.message);
                    return;
                }
                // Menus and filters are handled independently, so either can be missing without
                // blocking the other. An empty menu list is still passed on, while an empty filter
                // list leaves the filter menu untouched.
                if (response.resultMap.menuList != null) {
                    view.showQuickEnterView(response.resultMap.menuList);
                }
                if (response.resultMap.filterList != null && response.resultMap.filterList.size() > 0) {
                    view.showFilterMenu(response.resultMap.filterList);
                }
            }
        });
    }
}
