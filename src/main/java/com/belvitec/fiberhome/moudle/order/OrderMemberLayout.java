/*
 * Shows an order's participant avatars. setData stores the activity id, count and member list,
 * then either shows an empty-data image or shows the count text and at most five round avatars
 * loaded with Glide. Tapping the avatar row opens ParticipantsActvity for the stored activity id.
 * addMember and removeMember put the current user at the head of the shared list or take them out
 * of it, adjust the count, and redraw through setData.
 */
package com.belvitec.fiberhome.moudle.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response216;
import com.belvitec.fiberhome.moudle.activity.ParticipantsActvity;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.opensource.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class OrderMemberLayout extends LinearLayout {
    private int count;
    private String activityId;
    /**
     * This is the same list object passed to setData, so addMember and removeMember change the
     * caller's list in place.
     */
    private List<Response216.UserInfo> mFriends;//显示的好友
    private Context context;
    TextView view_member_number ;//参会人数
    LinearLayout view_add_icon ;//参会人添加按钮
    LinearLayout view_add_icon_wrapper;//组织添加按钮
    private ImageView imgEmptydata;
    private Response216.UserInfo mUserInfo;//自已的用户信息

    public OrderMemberLayout(Context context) {
        this(context, null);
    }

    public OrderMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        count = count;
        LayoutInflater.from(context).inflate(R.layout.activity_order_detail_info_part_member, this);
        imgEmptydata = (ImageView) this.findViewById(R.id.img_emptydata);
        view_member_number = (TextView) this.findViewById(R.id.view_member_number);
        view_add_icon = (LinearLayout) this.findViewById(R.id.view_add_icon);
        view_add_icon_wrapper = (LinearLayout) this.findViewById(R.id.view_add_icon_wrapper);

        // Taps do nothing while there are no members; the row is also hidden in that case.
        view_add_icon_wrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mFriends==null||mFriends.size()==0){
                    return;
                }
                Bundle bundleMember = new Bundle();
                bundleMember.putString("activityId", activityId);
                Intent intentMember = new Intent(context, ParticipantsActvity.class);
                intentMember.putExtras(bundleMember);
                context.startActivity(intentMember);
            }
        });

        // Built once and kept, so contains and remove in addMember and removeMember compare
        // against this same object. Integer.parseInt throws if the stored user id is not a decimal
        // integer, which makes construction fail.
        mUserInfo = new Response216.UserInfo() ;
        mUserInfo.userid = Integer.parseInt(MyApplication.getApplication().getUserId_2());
        mUserInfo.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
    }

    /**
     * Rebuilds the avatar row from scratch on every call. For a null or empty list it returns
     * early and leaves the member-count text as it was.
     */
    public void setData(int count, final String activityId, final List<Response216.UserInfo> userInfoList){
        this.activityId = activityId;
        this.count = count;
        this.mFriends = userInfoList;
        // Clearing first keeps repeated calls, such as those from addMember and removeMember, from
        // stacking avatars.
        view_add_icon.removeAllViews();

        if(mFriends==null||mFriends.size()==0){
            imgEmptydata.setImageResource(R.drawable.activity_member_empty);
            imgEmptydata.setVisibility(View.VISIBLE);
            view_add_icon_wrapper.setVisibility(View.GONE);
            return;
        }else{
            imgEmptydata.setVisibility(View.GONE);
            view_add_icon_wrapper.setVisibility(View.VISIBLE);
        }

        // The count is shown as given, so it can differ from the number of avatars. For example,
        // count 8 with 8 members shows "8人" but only five avatars.
        view_member_number.setText(count + "人");
        for (int i = 0; i < mFriends.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 30), DensityUtils.dip2px(context, 30));
            // Avatars are 30dp squares; only the first has no 12dp left margin.
            if (i != 0) {
                params.setMargins(DensityUtils.dip2px(context, 12), 0, 0, 0);
            }

            ImageView imageView = new ImageView(context);
            params.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(params);
            //加载头像
            String userHeadUrl = ResServer.getAbsCommResUrl(mFriends.get(i).txpic);
            Glide.with(getContext()).load(userHeadUrl).centerCrop().placeholder( R.drawable.default_touxiang_liebiao).transform(new GlideRoundTransform(context, 100)).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imageView);
            view_add_icon.addView(imageView);
            // The check comes after addView, so the row stops at exactly five avatars.
            if (view_add_icon.getChildCount() == 5) {
                return;
            }
        }
    }

    /**
     * Creates the list when none was set. The count goes up only when the user was not already in
     * the list, so calling this twice adds the user once.
     */
    public void addMember(){
        if(mFriends==null){
            mFriends = new ArrayList<>() ;
        }
        //判断列表中，没有自己时，在列表的头部添加自己
        if(!mFriends.contains(mUserInfo)){
            mFriends.add(0,mUserInfo);
            count ++;
        }
        setData(count, activityId, mFriends);
    }

    /**
     * 移除自己
     * @return
     */
    public boolean removeMember(){
        // Returns false without redrawing when no list was ever set. Otherwise it redraws even
        // when the user was not found.
        boolean  rst ;
        if(mFriends==null){
            rst = false;
        }else{
            rst = mFriends.remove(mUserInfo);
            if(rst){
                count --;
            }
            setData(count, activityId, mFriends);
        }
        return rst;
    }

}
