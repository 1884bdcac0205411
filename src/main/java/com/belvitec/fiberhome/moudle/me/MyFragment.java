/*
 * Runs the profile tab: a header with name, signature, avatar and level from the cached UserInfo,
 * and a list of rows that each open one activity. On every resume it redraws the header and posts
 * APP071. The reply overwrites level, riches and points, and switches the new-message red dot both
 * here and on MainActivity's tab. EventBus events refresh the same two pieces, so the header and
 * counts can change while the tab stays on screen.
 */
package com.belvitec.fiberhome.moudle.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseFragment;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request071;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.me.favorite.MyFavoriteListActivity;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneGuideActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

/**
 * "我"页（主界面第 4 个标签）：个人信息头部和个人中心各入口；
 * 进入时用 APP071 查询等级、财富、经验值以及是否有新消息（按上次查看系统消息/评论的时间）
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    /** 用户等级图标，下标即等级 */
    public static int[] levelIcons = {R.drawable.ic_level_0, R.drawable.ic_level_1, R.drawable.ic_level_2,
            R.drawable.ic_level_3, R.drawable.ic_level_4, R.drawable.ic_level_5};

    /**
     * Parallel to ITEM_ACTIVITIES: onClick pairs the two arrays by index, so both must keep the
     * same order and length.
     */
    private static final int[] ITEM_IDS = {R.id.lay_user_info, R.id.lay_my_favorite, R.id.lay_my_message,
            R.id.lay_my_activity, R.id.lay_my_riches, R.id.lay_my_family, R.id.lay_my_qrcode, R.id.lay_work_phone,
            R.id.lay_feedback, R.id.lay_clean, R.id.lay_setting};
    private static final Class<?>[] ITEM_ACTIVITIES = {PersonalInfoActivity.class, MyFavoriteListActivity.class,
            MyMessageChooseActivity.class, MyActivityActivity2.class, MyRichesActivity.class, MyFamilyActivity2.class,
            QRCodeActivity.class, WorkPhoneGuideActivity.class, FeedbackActivity.class, CleanActivity.class,
            SettingActivity.class};

    private ImageView imgHead;
    private ImageView imgLevel;
    private TextView txName;
    private TextView txSign;
    private TextView txLevel;
    private TextView txRiches;
    private TextView txPoint;
    private View viewMessageRed;

    @Override
    protected int setContentViewResId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView() {
        titleView.setTitle("我");
        imgHead = getViewById(R.id.img_head);
        imgLevel = getViewById(R.id.img_level);
        txName = getViewById(R.id.tx_name);
        txSign = getViewById(R.id.tx_sign);
        txLevel = getViewById(R.id.tx_level);
        txRiches = getViewById(R.id.tx_riches);
        txPoint = getViewById(R.id.tx_point);
        viewMessageRed = getViewById(R.id.view_message_red);
        for (int id : ITEM_IDS) {
            getViewById(id).setOnClickListener(this);
        }
        // Registered here and unregistered in onDestroyView, which ties the event subscription to
        // the fragment's view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is drawn from local data first, so it shows before the network reply arrives.
        showUserInfo();
        request071();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Finds the clicked id's index and opens the activity at the same index in
        // ITEM_ACTIVITIES.
        for (int i = 0; i < ITEM_IDS.length; i++) {
            if (ITEM_IDS[i] == v.getId()) {
                IntentUtil.goToActivity(activity, ITEM_ACTIVITIES[i]);
            }
        }
    }

    private void showUserInfo() {
        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        // With no cached user, the header keeps whatever the layout shows.
        if (userInfo == null) {
            return;
        }
        txName.setText(userInfo.getName());
        txSign.setText(userInfo.getIntro());
        showLevel(userInfo.level, userInfo.levelname);
        Glide.with(this).load(ResServer.getUserHeadThumbnail(userInfo.txpic)).placeholder(R.drawable.default_touxiang)
                .bitmapTransform(new GlideCircleTransform(activity)).into(imgHead);
    }

    private void showLevel(int level, String levelName) {
        // Levels outside 0 to 5 keep the previous icon but still set the level name.
        if (level >= 0 && level < levelIcons.length) {
            imgLevel.setImageResource(levelIcons[level]);
        }
        txLevel.setText(levelName);
    }

    private void request071() {
        Request071 request = new Request071();
        request.msgId = "APP071";
        request.userId = MyApplication.getApplication().getUserId_2();
        // An empty string is sent for either time that has never been stored.
        request.sysLastClickDate = PreferenceUtils.getPrefString(activity, "sysLastClickDate", "");
        request.comLastClickDate = PreferenceUtils.getPrefString(activity, "comLastClickDate", "");
        request.lastCode = MyApplication.getApplication().getVersionCode();
        request.deviceType = 2;
        MyHttpUtils.post(false, false, activity, Servers.server_network, GsonUtils.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                // Any failed check returns before touching a view, leaving the earlier values in
                // place. isAdded keeps the callback from updating views after the fragment has
                // left its activity.
                if (response == null || response.code != 0 || response.resultMap == null || !isAdded()) {
                    return;
                }
                showLevel(response.resultMap.level, response.resultMap.levelName);
                txRiches.setText(response.resultMap.treasure);
                txPoint.setText(response.resultMap.point);
                viewMessageRed.setVisibility(response.resultMap.isNew ? View.VISIBLE : View.GONE);
                // The tab's red icon is updated only when the host is MainActivity.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).isShowMyRedIcon(response.resultMap.isNew);
                }
            }
        });
    }

    /** 点击底部"我"标签时刷新 */
    public void onEventMainThread(Event.changeEvent event) {
        if (event.type == 5) {
            request071();
        }
    }

    /** 个人信息修改后刷新头部 */
    public void onEventMainThread(Event.PersonEvent event) {
        showUserInfo();
    }
}
