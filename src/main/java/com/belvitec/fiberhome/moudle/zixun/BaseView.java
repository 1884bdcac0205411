/*
 * Base for the information channel pages, which are plain objects holding an inflated view rather
 * than Views themselves. The constructor reads the user, department and admin ids from the
 * application, inflates the shared layout and finds the loading view. It then calls initView, so
 * fields declared with initializers in a subclass are not yet set when initView runs.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.content.Context;
import android.view.View;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.google.gson.Gson;

/**
 * 资讯频道页基类：加载 layout_zixun_view（列表 mlistview + 加载中视图 loadingView），
 * 子类在 initView 中取控件，由持有者调用 initData 开始加载
 */
public abstract class BaseView {

    public Context context;
    public View view;
    public Gson gson = new Gson();
    public String userId;
    public String department;
    public String adminId;
    public int index;
    public boolean isLoadSuccess;
    private final View loadingView;

    public BaseView(Context context) {
        this.context = context;
        MyApplication app = MyApplication.getApplication();
        userId = app.getUserId_2();
        department = app.getDepartment();
        adminId = app.getAdminId();
        view = View.inflate(context, R.layout.layout_zixun_view, null);
        loadingView = view.findViewById(R.id.loadingView);
        initView();
    }

    public abstract void initView();

    public abstract void initData();

    public void onResume() {
    }

    public void onPause() {
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingView() {
        loadingView.setVisibility(View.GONE);
    }
}
