/*
 * Shows one-time guide overlays as full-screen dialogs. displayNav maps a guide type to a layout
 * and a preference key. It shows the dialog only if that key is not yet set in the "belvitec_sys"
 * preferences, then sets the key, so later calls for that type return null. The dialog inflates
 * the given layout in onCreate and closes on the btn_know button or Back. For the main-page
 * layout, the caller can shift the top image with updateMainPageMarginTop.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvitec.R;

/**
 * Nav 引导提示类
 */
public class CommonNavWindow extends Dialog{
    public static final int TYPE_NAV_PARTY_MEMBER = 1;
    //首页提示
    public static final int TYPE_NAV_MAIN_PAGE = 2;
    //文章详情
    public static final int TYPE_NAV_MAGAZINE_DETAIL = 3;
    //添加亲情号
    public static final int TYPE_NAV_ADD_FAMILY = 4;
    //清除签到
    public static final int TYPE_NAV_CLEAR_SIGN = 5;
    /**
     * Layout inflated in onCreate; it also decides whether updateMainPageMarginTop has any effect.
     */
    private int layout_res_id;
    private ImageView image_top;
    public CommonNavWindow(Context context,int layout) {
        super(context, R.style.dark_fullscreen_dialog);
        layout_res_id = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout_res_id);
        // Null for layouts that have no nav_org_btn; updateMainPageMarginTop checks for this.
        image_top = (ImageView) findViewById(R.id.nav_org_btn);
        findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Subtracts margin from the image's current top margin, so repeated calls add up: 200 minus 50
     * gives 150, and a second call gives 100. It needs onCreate to have run, which the show()
     * inside displayNav ensures before returning.
     */
    public void updateMainPageMarginTop(int margin){
        if (layout_res_id == R.layout.layout_nav_main_page){
            if (image_top != null){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image_top.getLayoutParams();
                params.topMargin = params.topMargin - margin;
                image_top.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    public static CommonNavWindow displayNav(Context context, int navStyleType){
        String key;
        CommonNavWindow commonNavWindow = null;
        int layout_res_id;
        if (navStyleType == TYPE_NAV_PARTY_MEMBER){
            key = "nav_show_party_member";
            layout_res_id = R.layout.layout_nav_party_member;
        }else if (navStyleType == TYPE_NAV_MAGAZINE_DETAIL){
            key = "sp_nav_magazine_detail";
            layout_res_id = R.layout.layout_nav_magazine_detail;
        }else if (navStyleType == TYPE_NAV_MAIN_PAGE){
            key = "nav_show_main_page";
            layout_res_id = R.layout.layout_nav_main_page;
        }else if (navStyleType == TYPE_NAV_ADD_FAMILY){
            key = "nav_show_add_family";
            layout_res_id = R.layout.layout_nav_add_family;
        }else if (navStyleType == TYPE_NAV_CLEAR_SIGN){
            key = "nav_show_clear_sign";
            layout_res_id = R.layout.layout_nav_clear_sign;
        }else {
            // Unknown types show nothing and return null.
            return commonNavWindow;
        }
        SharedPreferences systemSP = context.getSharedPreferences("belvitec_sys", Context.MODE_PRIVATE);
        if (!systemSP.getBoolean(key,false)){
            commonNavWindow = new CommonNavWindow(context,layout_res_id);
            commonNavWindow.show();
            // The flag is written right after show, so the guide counts as seen even if it is
            // dismissed at once.
            systemSP.edit().putBoolean(key,true).apply();
        }
        return commonNavWindow;
    }
}
