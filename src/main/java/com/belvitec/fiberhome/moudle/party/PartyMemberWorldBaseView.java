/*
 * Base for the category pages held by the pager adapter. The constructor inflates the shared page
 * layout, creates a Gson, and reads the admin, user and department ids from the application. It
 * then calls the abstract initView, which subclasses use to wire their widgets. The lifecycle and
 * update hooks do nothing by default.
 */
package com.belvitec.fiberhome.moudle.party;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;

public abstract class PartyMemberWorldBaseView {
    public Context context;
    public View view;


    public abstract void initView();

    public void initData() {
    }

    public void clearData() {
    }

    public void onPause() {

    }

    public void onResume() {

    }


    public void clear(boolean isDayOrNight) {

    }


    public PartyMemberWorldBaseView(Context context) {
        this.context = context;
        view = View.inflate(context, R.layout.view_party_member_info, null);
        this.gson = new Gson();
        adminId = MyApplication.getApplication().getAdminId();
        userId = MyApplication.getApplication().getUserId_2();
        department = MyApplication.getApplication().getDepartment();
        // This runs inside the superclass constructor, before any subclass constructor body.
        // Fields set there, such as infoId, still hold their defaults while initView runs.
        initView();
    }

    public View getContentView() {
        return view;
    }


    public Gson gson;
    public String adminId;
    public String userId;
    public String department;

    /**
     * 更新某条数据评论数
     * @param type
     * @param infoId
     * @param count
     */
    public void updateReadingInformatinDetailEvent(int type, String infoId, int count) {

    }




}
