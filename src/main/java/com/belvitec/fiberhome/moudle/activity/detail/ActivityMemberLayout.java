/*
 * Shows up to five round member avatars, a member count and a title, either for an activity's
 * participant list or, when type is 6, for a top-learner ranking. setData stores the list, count
 * and type it receives and redraws every avatar slot from them. addMember and removeMember edit
 * that stored list and count, then call setData again with the stored type, so all three methods
 * share currUserInfoList, currCount and currType. A tap anywhere on the view is passed to the
 * hosting context through ViewCallback with code 120.
 */
package com.belvitec.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.belvitec.fiberhome.http.response.Response042;
import com.belvitec.opensource.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动成员视图容器：可以添加，删除人员，刷新所有人员信息
 */
public class ActivityMemberLayout extends LinearLayout {

    /**
     * Number of avatar slots in the inflated layout; getImageViewByPosition maps indexes 0 to 4
     * onto them.
     */
    private static final int COUNT_MEMBER = 5;

    private ImageView imgHead1, imgHead2, imgHead3, imgHead4, imgHead5;
    private ImageView imgEmptydata;
    private View layCountMember;
    private TextView txCountMember, txRankTitle;
    // 当前数据
    private List<Response042.ObjList> currUserInfoList;
    /**
     * Count shown beside the avatars; it can differ from the list size, because the caller
     * supplies it and addMember and removeMember only move it by one.
     */
    private int currCount;
    /**
     * Type from the last setData call; 6 selects the ranking title, the ranking picture and the
     * ten-entry cap.
     */
    private int currType;
    private ViewCallback viewCallback;
    Response042.ObjList mUserInfo;

    public ActivityMemberLayout(Context context) {
        this(context, null);
    }

    public ActivityMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The hosting context must implement ViewCallback, otherwise this cast throws
        // ClassCastException while the view is being built.
        viewCallback = (ViewCallback) context;
        LayoutInflater.from(context).inflate(R.layout.activity_activity_detail_info_part_member, this);

        imgEmptydata = (ImageView) findViewById(R.id.img_emptydata);
        imgHead1 = (ImageView) findViewById(R.id.img_head1);
        imgHead2 = (ImageView) findViewById(R.id.img_head2);
        imgHead3 = (ImageView) findViewById(R.id.img_head3);
        imgHead4 = (ImageView) findViewById(R.id.img_head4);
        imgHead5 = (ImageView) findViewById(R.id.img_head5);
        layCountMember = findViewById(R.id.lay_count_member_wrapper);
        txCountMember = (TextView) findViewById(R.id.tx_count_member);
        txRankTitle = (TextView) findViewById(R.id.tx_rank_title);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                viewCallback.onViewCallback(120);
            }
        });


        // A member entry for the signed-in user, with the application's user id and avatar path,
        // which code in the package can hand to addMember or removeMember.
        mUserInfo = new Response042.ObjList();
        mUserInfo.userid = MyApplication.getApplication().getUserId_2();
        mUserInfo.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
    }

    /**
     *现在排名模块总是显示10个人，但我们只取前5个显示
     * @param userInfoList
     * @param type 类型，为区分活动列表中的成员列表已经创新学习度中的排名列表
     */
    public void setData(int count, List<Response042.ObjList> userInfoList, int type) {

        if (userInfoList == null) userInfoList = new ArrayList<>();
        // 缓冲数据
        currUserInfoList = userInfoList;
        currCount = count;
        currType = type;
        //现在排名模块总是显示10个人，但我们只取前5个显示
        if(type == 6){
            // Ranking mode caps the shown count at ten: a count of 37 displays as 10人, while a
            // count of 7 stays 7.
            currCount = currCount< 10? currCount :10;
        }

        // With a count of 0 the whole count area is hidden instead of showing 0人.
        layCountMember.setVisibility(currCount == 0 ? View.GONE : View.VISIBLE);
        txCountMember.setText(currCount + "人");
        imgEmptydata.setImageResource(type == 6 ? R.drawable.rank_click: R.drawable.activity_member_empty);
        txRankTitle.setText(type == 6 ?  "学霸排行榜" : "活动参与人员");
        // 8 is the value of View.GONE, so the empty picture appears only when the list has no
        // entries, whatever the count says.
        imgEmptydata.setVisibility(currUserInfoList.size() == 0 ? View.VISIBLE : 8);
        for (int i = 0; i < COUNT_MEMBER; i++) {
            ImageView currImageView = getImageViewByPosition(i);
            // Slots past the end of the list become INVISIBLE, not GONE, so the remaining avatars
            // keep their positions; with three members, slots 3 and 4 are blank.
            if (i < userInfoList.size()) {
                currImageView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(userInfoList.get(i).txpic)) {
                    String userHeadUrl = ResServer.getUserHeadThumbnail(userInfoList.get(i).txpic);
                    // A non-empty picture path is turned into a thumbnail URL and loaded cropped
                    // and rounded, with the default avatar shown until the image arrives.
                    Glide.with(getContext()).load(userHeadUrl)
                            .centerCrop()
                            .placeholder(R.drawable.default_touxiang_liebiao)
                            .transform(new GlideRoundTransform(getContext(), 100))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into(currImageView);
                } else {
                    // Clearing first cancels any load an earlier setData started for this slot, so
                    // a late image cannot replace the default avatar.
                    Glide.clear(currImageView);
                    currImageView.setImageResource(R.drawable.default_touxiang_liebiao);
                }
            } else {
                currImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns null for any index outside 0 to 4.
     */
    private ImageView getImageViewByPosition(int index) {
        ImageView currImageView = null;
        switch (index) {
            case 0:
                currImageView = imgHead1;
                break;
            case 1:
                currImageView = imgHead2;
                break;
            case 2:
                currImageView = imgHead3;
                break;
            case 3:
                currImageView = imgHead4;
                break;
            case 4:
                currImageView = imgHead5;
                break;
        }
        return currImageView;
    }

    public void addMember(Response042.ObjList userInfo) {
        if (currUserInfoList == null) currUserInfoList = new ArrayList<>();
        // Duplicates are detected with the entry type's equality; an entry that is already present
        // changes nothing, but the view is still redrawn.
        if (!currUserInfoList.contains(userInfo)) {
            // A ranking list that already holds ten or more entries takes no new member and
            // returns without redrawing.
            if(currType == 6 && currUserInfoList.size() >= 10) return;
            // New members go to the front, so they appear in the first avatar slot.
            currUserInfoList.add(0, userInfo);
            currCount++;
        }
        // 刷新数据
        setData(currCount, currUserInfoList,currType);
    }

    public boolean removeMember(Response042.ObjList userInfo) {
        if (currUserInfoList == null) return false;
        // The count drops only when an entry was actually removed; the view is redrawn either way.
        boolean isRemoved = currUserInfoList.remove(userInfo);
        if (isRemoved) {
            currCount--;
        }
        // 刷新数据
        setData(currCount, currUserInfoList,currType);
        return isRemoved;
    }
}
