/*
 * Shared fragment setup: onAttach stores the host activity and context, and onCreateView inflates
 * the subclass layout, looks up the optional title and loading views, then calls initView before
 * initData so data code can use the views. It also serves as a network context whose liveness
 * follows the fragment's attachment and the host activity. It owns at most one loading dialog,
 * which is closed on destroy.
 */
package com.belvitec.fiberhome.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvitec.R;
import com.belvitec.fiberhome.base.network.YQNetContext;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.util.DialogUtil;
import com.google.gson.Gson;

/**
 * Fragment基类:onCreateView中加载setContentViewResId()的布局,再依次 initView() → initData()。
 * 布局中id为titleView、loadingView的控件分别作为标题栏、加载中视图。
 */
public abstract class BaseFragment extends Fragment implements YQNetContext {
    public Activity activity;
    public Context context;
    public Gson gson = new Gson();
    public View rootView;
    public TitleView titleView;
    public View loadingView;
    private Dialog loadDialog;

    protected abstract int setContentViewResId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(setContentViewResId(), container, false);
        titleView = (TitleView) rootView.findViewById(R.id.titleView);
        loadingView = rootView.findViewById(R.id.loadingView);
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    @Override
    public Context getYQContext() {
        return activity;
    }

    @Override
    public boolean isAlive() {
        // False once detached or while the host activity is finishing, so callers can drop results
        // that arrive too late.
        return isAdded() && activity != null && !activity.isFinishing();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        // Only usable after onCreateView has set rootView.
        return (T) rootView.findViewById(id);
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中");
    }

    public void showLoadingDialog(String msg) {
        // Skips when there is no live activity or a dialog is already showing, so repeated calls
        // show a single dialog.
        if (activity == null || activity.isFinishing() || (loadDialog != null && loadDialog.isShowing())) {
            return;
        }
        loadDialog = DialogUtil.getCustomeDialog(activity, R.style.loadingDialog, msg, false);
        loadDialog.setCancelable(true);
        loadDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            // Any exception from dismiss is printed and swallowed so that onDestroy still
            // completes.
            try {
                loadDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
