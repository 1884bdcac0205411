/*
 * Shows one activity's detail screen and drives joining, leaving, liking, voting, surveys, exams
 * and sharing for it. initView reads the activity id from the launch extras and binds the views.
 * initData loads the detail, and its callback stores the result in resultMap, fills the header,
 * host, info and comment sections, builds the bottom button bar and the title menu, then fetches
 * the member and comment lists. Click handlers branch on activityInfo.typeid to start the matching
 * screen or request, and the join, exit and like responses change resultMap in place before the
 * bottom bar is rebuilt. Tracked request calls and pending handler tasks are cancelled in
 * onDestroy.
 */
package com.belvitec.fiberhome.moudle.activity.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tendcloud.tenddata.TCAgent;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.request.Request040;
import com.belvitec.fiberhome.http.request.Request042;
import com.belvitec.fiberhome.http.request.Request216;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.http.response.Response042;
import com.belvitec.fiberhome.http.response.Response216;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.activity.CommentListActivity;
import com.belvitec.fiberhome.moudle.activity.ExamActivity;
import com.belvitec.fiberhome.moudle.activity.ExamResultActivity;
import com.belvitec.fiberhome.moudle.activity.ParticipantsActvity;
import com.belvitec.fiberhome.moudle.activity.ParticipantsRate2Actvity;
import com.belvitec.fiberhome.moudle.activity.ParticipantsRate3Actvity;
import com.belvitec.fiberhome.moudle.activity.ParticipantsRate4Actvity;
import com.belvitec.fiberhome.moudle.activity.ParticipantsRateActvity;
import com.belvitec.fiberhome.moudle.activity.RankActivity;
import com.belvitec.fiberhome.moudle.activity.SignUpActivity;
import com.belvitec.fiberhome.moudle.activity.SignUpInfoActivity;
import com.belvitec.fiberhome.moudle.activity.TouPiaoActivity;
import com.belvitec.fiberhome.moudle.activity.TouPiaoByWenZiActivity;
import com.belvitec.fiberhome.moudle.activity.TouPiaoResultActivity;
import com.belvitec.fiberhome.moudle.activity.WenJuanActivity;
import com.belvitec.fiberhome.moudle.activity.XianShangActivity2;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.MoreOperUI;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteHelper;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.statistic.StatHelper;
import com.belvitec.fiberhome.moudle.upgrade.UpdateChecker;
import com.belvitec.fiberhome.moudle.zixun.PhotoActivity222;
import com.belvitec.fiberhome.moudle.zixun.ZhuanTiActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.ViewUtils;
import com.belvitec.opensource.glide.GlideRoundTransform;
import com.belvitec.opensource.view.actionview.ActionView;
import com.belvitec.opensource.view.actionview.action.Action;
import com.belvitec.opensource.view.actionview.action.CloseAction;
import com.belvitec.opensource.view.actionview.action.DrawerAction;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 */
public class ActivityDetailInfoActivity extends BaseActivity {


    /**
     * Detail payload from the last successful detail request; null until it arrives, and most
     * handlers return early or skip work while it is null. Join, exit, like and onNewIntent change
     * its isJoin, isCan and isVote flags locally, so the UI can be rebuilt without reloading.
     */
    private Response216.ResultMap resultMap;
    /**
     * Gives other code holding this activity the loaded payload; returns null before the first
     * successful load.
     */
    public Response216.ResultMap getResultMap() {
        return resultMap;
    }
    /**
     * Set in the detail callback from DateUtil.intervalSeconds on resultMap.currentDate and
     * activityInfo.endtime. It is forced to true when either date string cannot be parsed, so a
     * bad date leads initBottom down its disabled paths.
     */
    private boolean isExpira;
    /**
     * Parsed once from the string activityInfo.selectcount; initBottom compares it with joincount
     * for the exam repeat button, and onNewIntent compares it after bumping joincount.
     */
    private int selectcount;
    /**
     * Starts at resultMap.joincount and is incremented in onNewIntent when the screen is
     * relaunched with the user joined, without another server request.
     */
    private int joincount;
    private View layActTitleWrapper;
    private ImageView imgLogo;
    private TextView txActTitle;
    private TextView txCountCollect;
    private ImageView imgCountCollect;
    private View layActHostWrapper;

    private ImageView imgHostHead;

    private TextView txHostName;
    private TextView txHostPhone;
    private View layActInfoWrapper;
    private ActivityDetailContentLayout layActInfoContent;
    private View layActMemberWrapper;
    private ActivityMemberLayout layActMember;
    private View layActCommentWrapper;
    private ActivityCommentLayout layActComment;
    private View layActRelevantInformationWrapper;
    private ActivityRelevantInformationLayout layActRelevantInformation;
    private View layBottomBtnWrapper;
    private View layBottomTypeNormal;
    private Button btnBottomJoin;
    private View layBottomType6;
    private Button btnJoinAgain;
    private Button btnLookAnswered;
    private View layMapShow;
    private ImageView imgMapShow;
    private MoreOperUI moreOperUI;

    /**
     * Target type sent with comment list requests and passed on to the comment list screen; both
     * places read this field, so changing it changes both together.
     */
    private String targetType = "1";
    /**
     * Copied from activityInfo.isradomexam on load and forwarded as the isRadomExam extra whenever
     * an exam screen is opened from either button.
     */
    private boolean mIsRadomExam =false;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_activity_detail_info;
    }

    /**
     * Id of the activity shown, read from the launch extras in initView and used as the key for
     * every request, the share link and the child screens launched from here.
     */
    private String activityId = "";
    /**
     * The first resume skips the comment refresh because the initial comment request is issued by
     * the detail callback; every later resume schedules requestCommentList 100 ms ahead on the
     * handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideSoftInputFromWindow();
        if(!isFirstResume){

            handler.postDelayed(runResumeRequestCommentList,100);
        }
        isFirstResume = false;

    }

    /**
     * Handler bound to the thread that creates the activity, used only for the delayed comment
     * refresh; onDestroy clears all its callbacks so the refresh cannot run after the screen is
     * gone.
     */
    private Handler handler = new Handler();

    /**
     * One shared runnable, so repeated postDelayed calls and the removal in onDestroy all refer to
     * the same task object.
     */
    private Runnable runResumeRequestCommentList = new Runnable() {
        @Override
        public void run() {
            requestCommentList();
        }
    };


    //默认第一次不获取
    private boolean isFirstResume = true;

    /**
     * Tear-down order: pending delayed comment refreshes are dropped first, then each RequestCall
     * stored in list is cancelled. The list holds every tracked call ever issued here, including
     * finished ones, and null entries are skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        {
            for (RequestCall handler:list){
                if(handler!=null){
                    handler.cancel();
                }
            }
        }
    }

    /**
     * Reads the activity id, binds every view used later and wires the bottom-bar buttons to their
     * listeners. No data is shown until the request started in initData returns.
     */
    @Override
    protected void initView() {
        Bundle bunder = getIntent().getExtras();
        // The launching intent must carry extras with an activityId string; without extras
        // getExtras returns null and this line throws a NullPointerException.
        activityId = bunder.getString("activityId");
        NotificationCenter.cancelNotification(activityId);
        // Logs an analytics event through TCAgent each time the views are initialised.
        TCAgent.onEvent(ActivityDetailInfoActivity.this, "活动详情 ", "活动详情 ");
        addLeftReturnMenu();
        imgLogo = (ImageView) findViewById(R.id.img_logo);
        txActTitle = (TextView) findViewById(R.id.tx_act_title);
        txCountCollect = (TextView) findViewById(R.id.tx_count_collect);
        imgCountCollect =(ImageView) findViewById(R.id.img_count_collect);


        imgHostHead =  (ImageView) findViewById(R.id.img_host_head);
        txHostName = (TextView) findViewById(R.id.tx_host_name);
        txHostPhone = (TextView) findViewById(R.id.tx_host_phone);

        layActInfoContent = (ActivityDetailContentLayout) findViewById(R.id.lay_act_info_content);

        layActMember = (ActivityMemberLayout) findViewById(R.id.lay_act_member);
        layActComment = (ActivityCommentLayout) findViewById(R.id.lay_act_comment);

        layActRelevantInformation = (ActivityRelevantInformationLayout) findViewById(R.id.lay_act_relevant_information);

        layBottomTypeNormal = findViewById(R.id.lay_bottom_type_normal);
        btnBottomJoin =(Button) findViewById(R.id.btn_bottom_join);
        // The normal bar's single button. initBottom sets its label and enabled state, and
        // onJoinN1ClickListener routes its click by typeid and join state.
        btnBottomJoin.setOnClickListener(onJoinN1ClickListener);
        layBottomType6 =  findViewById(R.id.lay_bottom_type_6);
        btnJoinAgain = (Button) findViewById(R.id.btn_join_again);
        // These two buttons belong to the second bottom bar, which initBottom shows only for
        // typeid 4 and 6: one repeats the vote or exam, the other opens its results.
        btnJoinAgain.setOnClickListener(onJoin61ClickListener);
        btnLookAnswered = (Button) findViewById(R.id.btn_look_answered);
        btnLookAnswered.setOnClickListener(onJoin62ClickListener);



        layActTitleWrapper = findViewById(R.id.lay_act_title_wrapper);
        layActHostWrapper = findViewById(R.id.lay_act_host_wrapper);
        layActInfoWrapper = findViewById(R.id.lay_act_info_wrapper);
        layActMemberWrapper = findViewById(R.id.lay_act_member_wrapper);
        layActCommentWrapper = findViewById(R.id.lay_act_comment_wrapper);
        layActRelevantInformationWrapper = findViewById(R.id.lay_act_relevant_information_wrapper);
        layBottomBtnWrapper = findViewById(R.id.lay_bottom_btn_wrapper);

        // These three share one listener that switches on the view id; the call and message
        // entries read resultMap.activityInfo.mobile, so they expect the detail to have loaded.
        findViewById(R.id.lay_collect).setOnClickListener(onClickListenner);
        findViewById(R.id.lay_host_call).setOnClickListener(onClickListenner);
        findViewById(R.id.lay_host_chat).setOnClickListener(onClickListenner);

        layMapShow = findViewById(R.id.lay_map_show);
        // The full-screen map overlay opened by showMapInfo closes when it is tapped anywhere.
        layMapShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layMapShow.setVisibility(View.GONE);
            }
        });
        imgMapShow =(ImageView) findViewById(R.id.img_map_show);
        layMemberWrapper = (ViewGroup) findViewById(R.id.lay_member_wrapper);
        memberDetailHint = (ImageView) findViewById(R.id.member_detail_hint);
    }

    /**
     * Only the detail request starts here; the member and comment requests are chained from its
     * success callback because they need resultMap.
     */
    @Override
    protected void initData() {
        requestDetailInfo();
    }

    /**
     * Shared click handler for the like area and the host call and message entries; other ids fall
     * through to default and do nothing.
     */
    private View.OnClickListener onClickListenner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.lay_collect:{
                    // requestPrise itself ignores the tap when nothing is loaded or the user has
                    // already liked.
                    requestPrise();
                    break;

                }
                case R.id.lay_host_call:{
                    // ACTION_CALL places the call directly instead of opening the dialer, which on
                    // Android requires the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+resultMap.activityInfo.mobile));
                    startActivity(intent);
                    break;
                }
                case R.id.lay_host_chat:{
                    // An smsto: URI with ACTION_SENDTO opens a message composer addressed to the
                    // host's mobile number.
                    Uri uri = Uri.parse("smsto:"+resultMap.activityInfo.mobile);
                    Intent chat = new Intent(Intent.ACTION_SENDTO,uri);
                    startActivity(chat);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Every RequestCall returned by the detail, comment, like, join and exit requests is appended
     * here so onDestroy can cancel them; entries are never removed.
     */
    private List<RequestCall> list = new ArrayList<>();

    /**
     * Handler for the entries of the right-hand pop-up menu. Each entry's tag holds the Class of
     * the screen to open, set in initMenuFun, and that screen receives the activity id, user id
     * and department.
     */
    private View.OnClickListener onPopActClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view using this listener must carry a Class as its tag, because the tag is
            // cast and used as the intent target.
            Class clazz = (Class)v.getTag();
            Intent intent = new Intent(ActivityDetailInfoActivity.this,clazz);
            intent.putExtra("activityId",activityId);
            intent.putExtra("userId",userId);
            intent.putExtra("department",department);
            startActivity(intent);
            // Dismissing the pop-up also fires its dismiss listener, which restores the menu icon
            // and the window's dimming.
            popRightMenu.dismiss();
        }
    };

    /**
     * Created in initMenuFun only for typeid values that have menu entries; both pop-up click
     * paths dismiss it.
     */
    private PopupWindow popRightMenu;

    /**
     * Click handler for the normal bar's button. It does nothing until resultMap exists, then
     * branches on typeid. For types 1 to 3 a joined user gets the exit confirmation, while a user
     * who has not joined goes on to join.
     */
    private View.OnClickListener onJoinN1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(resultMap!=null){
                int type = resultMap.activityInfo.typeid;
                // Type 1 joins directly through requestJoinAct, without another screen.
                if(type==1){
                    if(resultMap.isJoin){//退出
                        showExitActDialog();
                    }else{//参加
                        requestJoinAct();
                    }
                }else if(type==2){
                    if(resultMap.isJoin){//退出
                        showExitActDialog();
                    }else{//参加
                        Bundle bundler = new Bundle();
                        bundler.putSerializable("activityInfo",resultMap.activityInfo);
                        bundler.putSerializable("fieldList", (Serializable) resultMap.fieldList);
                        Intent intent = new Intent(ActivityDetailInfoActivity.this, SignUpActivity.class);
                        intent.putExtras(bundler);
                        startActivity(intent);
                    }

                }else if(type==3){
                    if(resultMap.isJoin){//退出
                        showExitActDialog();
                    }else{//参加
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId",String.valueOf(resultMap.activityInfo.id));
                        if (resultMap.activityInfo.imagecount > 0){
                            bundle.putInt("imagecount", resultMap.activityInfo.imagecount);
                        }
                        Intent intent = new Intent(ActivityDetailInfoActivity.this, XianShangActivity2.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }else if(type==4){
                    if (isExpira || resultMap.isJoin){
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("success", false);
                        bundle.putString("activityId",String.valueOf(resultMap.activityInfo.id));
                        bundle.putString("name",resultMap.activityInfo.name);
                        bundle.putString("digest",resultMap.activityInfo.digest);
                        bundle.putBoolean("from", true);
                        bundle.putString("selectcount",resultMap.activityInfo.selectcount);
                        if (resultMap.isJoin){
                            bundle.putBoolean("success", false);
                        }
                        Intent intent = new Intent(ActivityDetailInfoActivity.this, TouPiaoResultActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        int toupiaoType = resultMap.activityInfo.topictype;
                        Class topTarget = null;
                        if(toupiaoType ==1){//投票
                            topTarget = TouPiaoActivity.class;
                        }else if(toupiaoType ==2){//文字投票
                            topTarget = TouPiaoByWenZiActivity.class;
                        }
                        if(topTarget==null){
                            return;
                        }
                        Bundle bundler = new Bundle();
                        bundler.putSerializable("list", (Serializable) resultMap.topicList);
                        bundler.putSerializable("digest",resultMap.activityInfo.digest);
                        bundler.putSerializable("urlType",resultMap.activityInfo.urltype);
                        bundler.putString("selectcount",String.valueOf(resultMap.activityInfo.selectcount));
                        bundler.putString("activityId",String.valueOf(resultMap.activityInfo.id));
                        bundler.putString("name",resultMap.activityInfo.name);
                        Intent intent1 = new Intent(ActivityDetailInfoActivity.this, topTarget);
                        intent1.putExtras(bundler);
                        startActivity(intent1);
                    }

                }else if(type==5){
                    Bundle bundler = new Bundle();

                    bundler.putString("name",resultMap.activityInfo.name);
                    bundler.putSerializable("list", (Serializable) resultMap.topicList);
                    bundler.putString("selectcount",String.valueOf(resultMap.activityInfo.selectcount));
                    bundler.putString("activityId",String.valueOf(resultMap.activityInfo.id));
                    bundler.putString("lotteryUrl", resultMap.lotteryUrl);
                    Intent intent = new Intent(ActivityDetailInfoActivity.this, WenJuanActivity.class);
                    intent.putExtras(bundler);
                    startActivity(intent);

                }else if(type==6){
                    Intent intent = new Intent(ActivityDetailInfoActivity.this,ExamActivity.class);
                    intent.putExtra("activityId",activityId);
                    intent.putExtra("userId",userId);
                    intent.putExtra("department",department);
                    intent.putExtra("isRadomExam",mIsRadomExam);
                    intent.putExtra("selectcount", resultMap.activityInfo.selectcount);
                    // Worked example: examtime "45" gives 45; null, "" or "0" give 0; a
                    // non-numeric string makes Integer.parseInt throw NumberFormatException.
                    intent.putExtra("examtime",!TextUtils.isEmpty(resultMap.activityInfo.examtime)&&!resultMap.activityInfo.examtime.equals("0")?Integer.parseInt(resultMap.activityInfo.examtime):0);
                    startActivity(intent);
                }
                else{//做提示升级页面
                    final CommonDialog dialog = new CommonDialog(context);
                    dialog.setContentText("当前版本过低，升级后即可参与活动。是否现在升级？")
                            .setCancelText("暂不升级").setComfirmText("我要升级")
                            .setComfirmClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    UpdateChecker.checkAndUpdate();
                                }
                            }).show();
                }

            }


        }
    };

    /**
     * Fetches the member list with index "0". On code 0 it shows the member section and passes
     * count, list and typeid to ActivityMemberLayout; a non-zero code shows the server message.
     */
    public void requestjoinpeple(){
        final Request042 request = new Request042();
        request.msgId = "APP042";
        request.index = "0";
        request.activityId = activityId;
        String requestString = gson.toJson(request);
        // The callback reads resultMap.activityInfo.typeid, so this method is meant to run only
        // after resultMap is set; requestDetailInfo calls it right after storing it.
        MyHttpUtils.post(false,true,this,Servers.server_network,requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if(result!=null){
                    Response042 response042 = GsonUtils.fromJson(result,Response042.class);
                    if(response042!=null){
                        if(response042.code==0){
                            Response042.ResultMap1 resultMap1 = response042.resultMap;
                            layActMemberWrapper.setVisibility(View.VISIBLE);
                            layActMember.setData(resultMap1.count, resultMap1.objList,resultMap.activityInfo.typeid);
                        }else{
                            showToast(response042.message);
                        }
                    }
                }

            }
        });
    }

    /**
     * Loads the detail for activityId, userId and department behind a loading dialog. This success
     * callback is the only place resultMap is replaced, and it then drives initMyData and the
     * follow-up member and comment requests.
     */
    private void requestDetailInfo(){
        final Request216 request = new Request216();
        request.activityId = activityId;
        request.userId = userId;
        request.department = department;
        showLoadingDialog("加载中");
        String json = GsonUtils.toJson(request);
        RequestCall call = MyHttpUtils.post(false, true, context, Servers.server_network_newsactivity, json, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(final String result) {
                dismissLoadingDialog();
                // A null result shows the empty view. A non-null one hides the empty view before
                // parsing, so a body that fails to parse leaves the screen blank without it.
                if (result == null) {
                    toggleEmptyView(true);
                } else {
                    toggleEmptyView(false);
                    final Response216 resp = GsonUtils.fromJson(result, Response216.class);
                    // Stops when the body did not parse or the screen was destroyed while waiting,
                    // so views of a finished activity are not touched; the loading dialog was
                    // already dismissed above.
                    if (resp == null || isActDestroyed) {
                        return;
                    }
                    if (resp.code == 0) {
                        resultMap = resp.resultMap;
                        // Flags and counters are computed before initMyData, because initMyData
                        // ends in initBottom, which reads isExpira, selectcount and joincount.
                        mIsRadomExam = resultMap.activityInfo.isradomexam;
                        try {
                            // Both server strings must match the pattern "yyyy-MM-dd HH:mm:ss", or
                            // the catch below sets isExpira.
                            isExpira = DateUtil.intervalSeconds(resultMap.currentDate,resultMap.activityInfo.endtime,"yyyy-MM-dd HH:mm:ss")>0;
                        } catch (ParseException e) {
                            isExpira = true;
                        }
                        // Copies the first titleImage entry into activityInfo.titleimage; the
                        // share handler later uses that field for the generic share image.
                        if(resp.resultMap.titleImage!=null&&resp.resultMap.titleImage.size()>0){
                            resp.resultMap.activityInfo.titleimage = resp.resultMap.titleImage.get(0);
                        }
                        // A non-empty favId marks the activity as a favorite in the share dialog;
                        // the favorite callbacks replace or clear it.
                        favId = resultMap.favoritesId;
                        // selectcount arrives as a string and is parsed here; a null or
                        // non-numeric value throws NumberFormatException inside the callback.
                        selectcount = Integer.parseInt(resultMap.activityInfo.selectcount);
                        joincount = resultMap.joincount;
                        // initMyData fills the views first; the member and comment requests then
                        // run side by side and each updates only its own section.
                        initMyData();
                        requestjoinpeple();
                        requestCommentList();
                        // When isshowpeople is false, both the member wrapper and its hint icon
                        // are hidden; otherwise only the wrapper is made visible, and the hint
                        // keeps its layout state.
                        if (resultMap.activityInfo.isshowpeople==false){
                            ViewUtils.setVisible(layMemberWrapper, false);
                            ViewUtils.setVisible(memberDetailHint, false);
                        }else{
                            ViewUtils.setVisible(layMemberWrapper, true);
                        }

                    } else {
                        toggleEmptyView(true);
                        showToast(resp.message);
                    }
                }
            }
        });
        // Tracked so onDestroy can cancel it if the screen closes before the response arrives.
        list.add(call);
    }



    private ImageView memberDetailHint;

    private ViewGroup layMemberWrapper;

    private String favId;

    /**
     * Requests comments for this activity only when the detail allows comments. With no detail
     * yet, or iscomment false, it does nothing, so the resume and retry calls are no-ops until the
     * detail is present.
     */
    private void requestCommentList(){
        if(resultMap!=null&&resultMap.activityInfo.iscomment){
            final Request040 request = new Request040();
            request.index  = "0";
            request.msgId = "APP040";
            request.targetType = targetType;
            request.targetId = activityId;
            // Index "0" and pagesize "3" are sent; ActivityCommentLayout receives the returned
            // count together with the returned list.
            request.pagesize = "3";
            String jsonBody = GsonUtils.toJson(request);
            RequestCall call = MyHttpUtils.post(false, true, context, Servers.server_network, jsonBody, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    // Unlike the detail callback, a null result here is ignored silently, with no
                    // empty view.
                    if(result==null||isActDestroyed){
                        return ;
                    }
                    Response040 respons040 = GsonUtils.fromJson(result,Response040.class);
                    if(respons040!=null){
                        if(respons040.code==0){
                            layActComment.setData(respons040.resultMap.count,respons040.resultMap.objList);
                        }else{
                            showToast(respons040.message);
                        }
                    }
                }
            });
            list.add(call);
        }


    }

    /**
     * Sends a like for this activity and, on code 0, marks it liked locally; the isVote guard
     * keeps a second tap from sending another request.
     */
    private void requestPrise(){
        if (resultMap == null || resultMap.isVote) {
            return;
        }
        //点赞
        showLoadingDialog("点赞中");
        Request008 request = new Request008();
        request.msgId = "APP017";
        request.activityId = activityId;
        request.userId = userId;
        String json = GsonUtils.toJson(request);
        LogUtil.i("点赞 请求:"+json);
        RequestCall funCall = MyHttpUtils.post(false, this, Servers.server_network,
                json, new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        LogUtil.e("点赞响应:"+result);
                        if (result == null)
                            return;
                        BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                        if (resp == null) {
                            return;
                        }
                        if (resp.code == 0) {
                            resultMap.isVote = true;
                            // The shown count is votecount + 1 while votecount itself stays
                            // unchanged, e.g. 10 shows 11; isVote now blocks further likes, so the
                            // figure cannot rise again until a reload.
                            txCountCollect.setText(String.valueOf(resultMap.activityInfo.votecount+1));
                            imgCountCollect.setImageResource(R.drawable.ic_praise_pressed);
                        } else {
                            showToast(resp.message);
                        }
                    }
                });

        list.add(funCall);
    }

    /**
     * Leaves the activity after confirmation in showExitActDialog. On success it clears isJoin,
     * makes types 1 to 5 joinable again, rebuilds the bottom bar and removes the current user from
     * the member strip.
     */
    private void requestExitAct(){
        if(resultMap==null){
            return;
        }
        showLoadingDialog("退出中");
        Request008 request = new Request008();
        request.msgId = "APP019";
        request.activityId = activityId;
        request.userId = userId;
        String json = GsonUtils.toJson(request);
        RequestCall funCall = MyHttpUtils.post(false, this, Servers.server_network,
                json, new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();

                        if (result == null)
                            return;
                        BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                        if (resp == null) {
                            return;
                        }
                        if (resp.code == 0) {
                            resultMap.isJoin = false;
                            int type = resultMap.activityInfo.typeid;
                            // Worked trace for type 1: with isJoin false and isCan true,
                            // initBottom takes its enabled branch, so the button is enabled again
                            // with the join label.
                            if(type == 1||type==2||type==3||type==4||type==5){
                                resultMap.isCan = true;
                            }
                            // Only type 2 has a menu that exists only while joined (the sign-up
                            // info entry), so only it needs initMenu again after leaving; it then
                            // builds no menu entries.
                            if(type == 2){
                                initMenu();
                            }
                            initBottom();
                            // The member entry to remove is built from the current user's picture
                            // and getUserId_2; ActivityMemberLayout decides which displayed item
                            // matches it.
                            Response042.ObjList objList = new Response042.ObjList();
                            objList.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
                            objList.id = MyApplication.getApplication().getUserId_2();
                            layActMember.removeMember(objList);
                        }else{
                            showToast(resp.message);
                        }
                    }
                });

        list.add(funCall);
    }

    /**
     * Confirmation dialog built from a custom layout; cancel only dismisses, and confirm dismisses
     * and then calls requestExitAct.
     */
    private void showExitActDialog(){
        final Dialog dialog = DialogUtil.getMenuDialog(ActivityDetailInfoActivity.this,
                LayoutInflater.from(ActivityDetailInfoActivity.this)
                        .inflate(R.layout.dialog_confirm_style_blue_update, null),
                Gravity.CENTER);
        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button confirmBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        confirmBtn.setText("确认");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        titleView.setText("提示");
        String showMsg = "退出活动会扣除经验值，还要继续吗?";
        msgView.setText(showMsg);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                requestExitAct();
            }
        });
        dialog.show();
    }


    /**
     * Joins directly and is called here only for type 1. On success it sets isJoin, marks types 1
     * to 5 as not joinable, rebuilds the bottom bar and adds the current user to the member strip.
     */
    private void requestJoinAct(){
        if(resultMap==null){
            return;
        }
        showLoadingDialog("参加中");
        final Request008 request = new Request008();
        request.msgId = "APP018";
        request.activityId = activityId;
        request.userId = userId;
        String json = GsonUtils.toJson(request);
        RequestCall funCall = MyHttpUtils.post(false, this, Servers.server_network,
                json, new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        if (result == null)
                            return;
                        BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                        if (resp == null) {
                            return;
                        }
                        if (resp.code == 0) {
                            resultMap.isJoin = true;
                            int type = resultMap.activityInfo.typeid;

                            // Worked trace for type 1 after joining: isCan false sends initBottom
                            // into its disabled branch. With status not 2, the activity not ended
                            // and isJoin true, the button is re-enabled with the exit label, so
                            // the same button now leads to showExitActDialog.
                            if(type == 1||type==2||type==3||type==4||type==5){
                                resultMap.isCan = false;
                            }
                            initBottom();
                            Response042.ObjList objList = new Response042.ObjList();
                            objList.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
                            objList.id = MyApplication.getApplication().getUserId_2();
                            layActMember.addMember(objList);
                        }else{
                            showToast(resp.message);
                        }
                    }
                });

        list.add(funCall);
    }

    /**
     * Fills the title, like, host, info and comment sections from resultMap, then builds the
     * bottom bar and title menu; resultMap must already be set.
     */
    private void initMyData(){
        layActTitleWrapper.setVisibility(View.VISIBLE);
        // The logo loads only when titleImage has entries; with none, the image view keeps what
        // its layout shows.
        if(resultMap.titleImage!=null&&resultMap.titleImage.size()>0){
            String logoUrl = ResServer.getAbsResUrl(resultMap.titleImage.get(0));
            Glide.with(this)
                    .load(logoUrl)
                    .centerCrop()
                    .placeholder(R.drawable.default_banner)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imgLogo);
        }
        txActTitle.setText(resultMap.activityInfo.name);
        imgCountCollect.setImageResource(resultMap.isVote ? R.drawable.ic_praise_pressed : R.drawable.ic_praise_normal);
        txCountCollect.setText(String.valueOf(resultMap.activityInfo.votecount));

        layBottomBtnWrapper.setVisibility(View.VISIBLE);

        boolean isShowHost = false;
        // The host block is shown only when linkman is non-empty, and its avatar, name and phone
        // are filled only in that case.
        if(!TextUtils.isEmpty(resultMap.activityInfo.linkman)){
            isShowHost = true;

        }
        layActHostWrapper.setVisibility(isShowHost?View.VISIBLE:View.GONE);
        if(isShowHost){
            // The avatar loads with GlideRoundTransform at 100 and gets its click handler only
            // when the resolved URL is non-empty; a tap opens the profile screen only when userid
            // is non-empty.
            String headUrl = ResServer.getAbsResUrl(resultMap.activityInfo.userpic,true);
            if(!TextUtils.isEmpty(headUrl)){
                Glide.with(this)
                        .load(headUrl)
                        .centerCrop()
                        .placeholder(R.drawable.default_touxiang_liebiao)
                        .transform(new GlideRoundTransform(this,100))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .into(imgHostHead);
                imgHostHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(resultMap.activityInfo.userid)){
                            Bundle data = new Bundle();
                            data.putString("id", resultMap.activityInfo.userid);
                            IntentUtil.goToActivity(ActivityDetailInfoActivity.this, QuanZiInfoDetailActivity.class,data);
                        }
                    }
                });
            }

            txHostName.setText(resultMap.activityInfo.linkman);
            txHostPhone.setText(resultMap.activityInfo.mobile);
        }

        // The info block's visibility follows begintime being non-empty, but its content is filled
        // either way.
        boolean isShowAdress = false;
        if(!TextUtils.isEmpty(resultMap.activityInfo.begintime)){
            isShowAdress = true;
        }
        layActInfoWrapper.setVisibility(isShowAdress?View.VISIBLE:View.GONE);
        layActInfoContent.setData(resultMap.activityInfo.address,resultMap.activityInfo.activityimage,resultMap.activityInfo.begintime,
                resultMap.activityInfo.endtime,resultMap.activityInfo.applybegin,resultMap.activityInfo.applyend,
                resultMap.activityInfo.content);

        // Comment section visibility uses the same iscomment flag that gates requestCommentList.
        layActCommentWrapper.setVisibility(resultMap.activityInfo.iscomment?View.VISIBLE:View.GONE);



        // initBottom runs before initMenu here; join, exit and onNewIntent call them again later
        // to reflect changed flags.
        initBottom();
        initMenu();
    }


    /**
     * Chooses which bottom bar is visible and sets button labels and enabled states from typeid,
     * isJoin, isCan, isExpira, status and the counts. It returns when resultMap is null and is
     * re-run after every local state change.
     */
    private void initBottom(){
        if(resultMap==null){
            return;
        }
        int type = resultMap.activityInfo.typeid;
        // Types 1, 2, 3 and 5 use the single-button bar. The disabled branch is taken when the
        // activity has ended, joining is not allowed, or status is 2.
        if(type == 1||type==2||type == 3||type == 5){
            layBottomTypeNormal.setVisibility(View.VISIBLE);
            layBottomType6.setVisibility(View.GONE);
            if(isExpira||!resultMap.isCan||resultMap.activityInfo.status==2){
                btnBottomJoin.setEnabled(false);
                // Precedence in the disabled branch: status 2 shows the cancelled label; then an
                // ended activity or a user who has not joined gets the server's reason text. A
                // joined user of types 1 to 3 gets an enabled exit button, while type 5 stays
                // disabled with a joined label.
                if(resultMap.activityInfo.status==2){
                    btnBottomJoin.setText("活动已取消");
                }else if(isExpira){
                    if(type==4){
                        btnBottomJoin.setEnabled(true);
                        btnBottomJoin.setText("活动已结束（查看投票结果）");
                    }else{
                        btnBottomJoin.setText(resultMap.reason);
                    }

                }else if(!resultMap.isJoin){
                    btnBottomJoin.setText(resultMap.reason);
                }else{
                    if(type==1||type==2||type == 3){
                        btnBottomJoin.setEnabled(true);
                        btnBottomJoin.setText("退出活动");
                    }else if(type==5){
                        btnBottomJoin.setText("您已参加活动");
                    }
                }
            }else{
                // Enabled branch: a user who has not joined sees the join label. A joined user
                // sees the exit label, except for type 5, whose button is disabled with a joined
                // label.
                btnBottomJoin.setEnabled(true);
                if(resultMap.isJoin){
                    if(type==4){
                        btnBottomJoin.setText("您已投票（查看投票结果）");
                    }else {
                        if (type == 5) {
                            btnBottomJoin.setEnabled(false);
                            btnBottomJoin.setText("您已参加该活动");
                        } else {
                            btnBottomJoin.setText("退出活动");
                        }
                    }
                }else{
                    btnBottomJoin.setText("我要参加");
                }

            }
        }else if(type==4){
            // Type 4, joined: the two-button bar replaces the normal one. The repeat button is
            // hidden when btnName is empty or the literal string "null"; otherwise it shows
            // btnName and is disabled when isCan is false.
            if(resultMap.isJoin){
                layBottomTypeNormal.setVisibility(View.GONE);
                layBottomType6.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(resultMap.btnName)||"null".equals(resultMap.btnName)){
                    btnJoinAgain.setVisibility(View.GONE);
                }else {
                    btnJoinAgain.setVisibility(View.VISIBLE);
                    btnJoinAgain.setText(resultMap.btnName);
                    if(!resultMap.isCan)
                        btnJoinAgain.setEnabled(false);
                }
                btnLookAnswered.setText("查看投票结果");
            }else{

                // Type 4, not joined, starts from a disabled normal button. An ended activity
                // shows the reason, and a user who may not join is switched to the two-button bar
                // with only the results button. Status 2 shows the cancelled label, and otherwise
                // the button is enabled to join.
                layBottomTypeNormal.setVisibility(View.VISIBLE);
                layBottomType6.setVisibility(View.GONE);
                btnBottomJoin.setEnabled(false);
                if(isExpira) {
                    btnBottomJoin.setText(resultMap.reason);
                }else if(!resultMap.isCan){
                    layBottomTypeNormal.setVisibility(View.GONE);
                    layBottomType6.setVisibility(View.VISIBLE);
                    btnJoinAgain.setVisibility(View.GONE);
                    btnLookAnswered.setText("查看投票结果");
                }else{
                    if(resultMap.activityInfo.status==2){
                        btnBottomJoin.setText("活动已取消");
                    }else{
                        btnBottomJoin.setEnabled(true);
                        btnBottomJoin.setText("我要参加");
                    }
                }
            }
        }else if(type==6){
            // Type 6, joined, uses the two-button bar, whose results button opens
            // ExamResultActivity.
            if(resultMap.isJoin){
                layBottomTypeNormal.setVisibility(View.GONE);
                layBottomType6.setVisibility(View.VISIBLE);
                // The repeat-exam button needs all of these: not ended, isCan, status not 2,
                // selectcount not "0", and joincount below selectcount. Example: selectcount 3
                // with joincount 2 shows it, joincount 3 hides it, and selectcount "0" hides it
                // whatever joincount is.
                if(!isExpira&&resultMap.isCan&&resultMap.activityInfo.status!=2&&!"0".equals(resultMap.activityInfo.selectcount)&&joincount < selectcount){
                    btnJoinAgain.setVisibility(View.VISIBLE);
                }else{
                    btnJoinAgain.setVisibility(View.GONE);
                }
            }else{
                // Type 6, not joined, follows type 4, except that a user who may not join keeps
                // the normal bar with the reason text instead of a results button.
                layBottomTypeNormal.setVisibility(View.VISIBLE);
                layBottomType6.setVisibility(View.GONE);
                btnBottomJoin.setEnabled(false);
                if(isExpira){
                    btnBottomJoin.setText(resultMap.reason);
                }else if(!resultMap.isCan){

                    btnBottomJoin.setText(resultMap.reason);
                }else{
                    if(resultMap.activityInfo.status==2){
                        btnBottomJoin.setText("活动已取消");
                    }else{
                        btnBottomJoin.setEnabled(true);
                        btnBottomJoin.setText("我要参加");
                    }
                }
            }
        }
        else{//做提示升级页面
            // Unknown typeid: the button stays enabled so its tap reaches the update dialog in
            // onJoinN1ClickListener.
            btnBottomJoin.setText("升级版本，参与该活动");
            btnBottomJoin.setEnabled(true);
        }

    }

    /**
     * Repeat button of the two-button bar. Type 4 reopens the vote screen chosen by topictype, as
     * for the first vote but without the digest extra. Type 6 reopens ExamActivity with the same
     * extras as the first attempt, and other types do nothing.
     */
    private View.OnClickListener onJoin61ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (resultMap != null){
                int type = resultMap.activityInfo.typeid;
                switch (type){
                    case 4:{
                        //再次参与投票
                        int toupiaoType = resultMap.activityInfo.topictype;
                        Class topTarget = null;
                        if(toupiaoType ==1){//投票
                            topTarget = TouPiaoActivity.class;
                        }else if(toupiaoType ==2){//文字投票
                            topTarget = TouPiaoByWenZiActivity.class;
                        }
                        if(topTarget!=null){
                            Bundle bundler = new Bundle();
                            bundler.putSerializable("urlType",resultMap.activityInfo.urltype);
                            bundler.putSerializable("list", (Serializable) resultMap.topicList);
                            bundler.putString("selectcount",String.valueOf(resultMap.activityInfo.selectcount));
                            bundler.putString("activityId",String.valueOf(resultMap.activityInfo.id));
                            bundler.putString("name",resultMap.activityInfo.name);
                            Intent intent1 = new Intent(ActivityDetailInfoActivity.this, topTarget);
                            intent1.putExtras(bundler);
                            startActivity(intent1);
                        }
                        break;
                    }
                    case 6:{
                        //再次参与考试
                        Intent intent = new Intent(ActivityDetailInfoActivity.this,ExamActivity.class);
                        intent.putExtra("activityId",activityId);
                        intent.putExtra("userId",userId);
                        intent.putExtra("department",department);
                        intent.putExtra("isRadomExam",mIsRadomExam);
                        intent.putExtra("examtime",!TextUtils.isEmpty(resultMap.activityInfo.examtime)&&!resultMap.activityInfo.examtime.equals("0")?Integer.parseInt(resultMap.activityInfo.examtime):0);
                        intent.putExtra("selectcount", resultMap.activityInfo.selectcount);
                        startActivity(intent);
                        break;
                    }
                    default:{
                        break;
                    }
                }
            }

        }
    };

    /**
     * Results button of the two-button bar: type 4 opens TouPiaoResultActivity with success false
     * and from true, and type 6 opens ExamResultActivity with the activity id, user id and
     * department.
     */
    private View.OnClickListener onJoin62ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (resultMap != null){
                int type = resultMap.activityInfo.typeid;
                switch (type){
                    case 4:{
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("success", false);
                        bundle.putString("activityId",String.valueOf(resultMap.activityInfo.id));
                        bundle.putString("name",resultMap.activityInfo.name);
                        bundle.putString("selectcount",resultMap.activityInfo.selectcount);
                        bundle.putString("digest",resultMap.activityInfo.digest);
                        bundle.putBoolean("from", true);
                        if (resultMap.isJoin){
                            bundle.putBoolean("success", false);
                        }
                        Intent intent = new Intent(ActivityDetailInfoActivity.this, TouPiaoResultActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    }
                    case 6:{
                        Intent intent = new Intent(ActivityDetailInfoActivity.this,ExamResultActivity.class);
                        intent.putExtra("activityId",activityId);
                        intent.putExtra("userId",userId);
                        intent.putExtra("department",department);
                        startActivity(intent);
                        break;
                    }
                    default:{

                        break;
                    }
                }
            }
        }
    };



    /**
     * Rebuilds the right side of the title bar and returns if resultMap or titleView is missing.
     * The right layout is cleared first, so repeated calls from join, exit and onNewIntent do not
     * stack duplicate icons.
     */
    private void initMenu() {
        if (resultMap == null || titleView == null)  return;
        titleView.getLayRight().removeAllViewsInLayout();
        initMenuShare(resultMap.activityInfo.isshare);
        // The share flags are stored for showShareDialog, which reads them each time the dialog
        // opens.
        isShare = resultMap.activityInfo.isshare;
        isInnerShare = resultMap.activityInfo.isinnershare;
        int typer = resultMap.activityInfo.typeid;
        boolean isJ = resultMap.isJoin;
        initMenuFun(typer,isJ);

    }

    private boolean isShare;
    private boolean isInnerShare;

    /**
     * Adds a 20 by 20 menu icon whose tap opens the share dialog; the dialog itself decides which
     * share options are shown.
     */
    private void initMenuShare(boolean isShare) {
        titleView.addRightDrawableMenu(ActivityDetailInfoActivity.this, R.drawable.ic_menu, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShareSDK is initialised on each tap, just before the dialog opens.
                ShareSDK.initSDK(ActivityDetailInfoActivity.this);
                showShareDialog();
            }
        });
    }

    /**
     * Builds the pop-up menu for the title bar: type 2 only while joined (the sign-up info entry),
     * and types 5 and 6 with two entries each, tagged with ParticipantsRate screens. In every
     * other case menus stays null and no icon or pop-up is created.
     */
    @SuppressLint("CutPasteId")
    private void initMenuFun(int typeId, boolean isJoin) {
        View menus = null;
        switch (typeId) {
            case 2:
                if (isJoin) {//退出
                    menus = LayoutInflater.from(this).inflate(R.layout.pop_activity_detail_menu_2, null);
                    View viewMenu21 = menus.findViewById(R.id.my_mybox_item_mac);
                    viewMenu21.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ActivityDetailInfoActivity.this,SignUpInfoActivity.class);
                            intent.putExtra("activityInfo",resultMap.activityInfo);
                            intent.putExtra("fieldList", (Serializable) resultMap.fieldList);
                            startActivity(intent);
                            popRightMenu.dismiss();

                        }
                    });
                }

                break;
            case 5:
                menus = LayoutInflater.from(this).inflate(R.layout.pop_activity_detail_menu, null);
                TextView viewMenu51 = (TextView)menus.findViewById(R.id.tx_pop_menu_1);
                // The tag carries the target class read by onPopActClickListener; tag and label
                // are set together for each entry.
                viewMenu51.setTag(ParticipantsRate2Actvity.class);
                viewMenu51.setText("问卷统计");
                viewMenu51.setOnClickListener(onPopActClickListener);
                TextView viewMenu52 = (TextView)menus.findViewById(R.id.tx_pop_menu_2);
                viewMenu52.setTag(ParticipantsRateActvity.class);
                viewMenu52.setText("活动参与率");
                viewMenu52.setOnClickListener(onPopActClickListener);
                break;
            case 6:
                menus = LayoutInflater.from(this).inflate(R.layout.pop_activity_detail_menu, null);
                TextView viewMenu61 = (TextView)menus.findViewById(R.id.tx_pop_menu_1);
                viewMenu61.setTag(ParticipantsRate3Actvity.class);
                viewMenu61.setText("部门平均分");
                viewMenu61.setOnClickListener(onPopActClickListener);
                TextView viewMenu62 = (TextView)menus.findViewById(R.id.tx_pop_menu_2);
                viewMenu62.setText("活动参与率");
                viewMenu62.setTag(ParticipantsRate4Actvity.class);
                viewMenu62.setOnClickListener(onPopActClickListener);
                break;
            default:
                break;
        }
        if (menus != null) {
            viewAction = new ActionView(this);
            // The 42 dp square icon is vertically centred with 8 dp padding and drawn in white;
            // its first action is the drawer shape.
            int actionSize = BaseUtils.dip(this, 42);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(actionSize, actionSize);
            layoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
            viewAction.setLayoutParams(layoutParams);
            int lp = BaseUtils.dip(this, 8);
            viewAction.setPadding(lp, lp, lp, lp);
            viewAction.setColor(Color.WHITE);
            viewAction.setAction(drawerAction);
            viewAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening animates the icon to the close shape, drops the pop-up below it, and
                    // dims the window while making it 70 percent opaque.
                    viewAction.setAction(closeAction, 1);
                    popRightMenu.showAsDropDown(viewAction);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.7f;
                    getWindow().setAttributes(params);
                }
            });
            popRightMenu = new PopupWindow(menus, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set because on older Android versions a PopupWindow closes
            // on outside touches only when it has one; ColorDrawable(0) keeps it transparent.
            popRightMenu.setBackgroundDrawable(new ColorDrawable(0));
            popRightMenu.setOutsideTouchable(true);
            popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
            popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On dismiss, the icon animates back to the drawer shape and ignores clicks
                    // for 200 ms; after that, clicks are allowed again and the dim flag and full
                    // opacity are restored.
                    viewAction.setAction(drawerAction, 1);
                    viewAction.setClickable(false);
                    viewAction.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewAction != null) {
                                viewAction.setClickable(true);
                            }
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            params.alpha = 1.0f;
                            getWindow().setAttributes(params);
                        }
                    }, 200);
                }
            });
            // The icon is added to the title bar only when a menu exists.
            titleView.addRightMenuWidthOriginal(viewAction);
        }
    }

    /**
     * Kept as fields so the open and dismiss paths share the same icon and action instances.
     */
    private ActionView viewAction;
    private final Action drawerAction = new DrawerAction();
    private final Action closeAction = new CloseAction();

    /**
     * Receives a numeric action code with an argument array, lets the superclass handle it first,
     * then maps known codes to screen launches; other codes are ignored here.
     */
    @Override
    public void onViewCallback(int action, Object... args) {
        super.onViewCallback(action, args);
        switch (action) {
            // Codes 101 and 102 both open CommentListActivity for this activity's target id and
            // type.
            case 101:
            case 102:
                // 102 also opens the comment input area
                Bundle bundleComment = new Bundle();
                bundleComment.putString("targetId", activityId);
                bundleComment.putString("targetType",targetType);
                bundleComment.putString("userId",userId);
                if (action == 102){
                    bundleComment.putBoolean("showCommentArea",true);
                }
                Intent intentComment = new Intent(this, CommentListActivity.class);
                intentComment.putExtras(bundleComment);
                startActivity(intentComment);
                break;
            case 111:

                // For 111, args must be an id String, a Boolean, a category String and an Integer,
                // in that order. When args[3] equals 4, ZhuanTiActivity opens with only the id;
                // otherwise InfoDetailActivity gets all four values.
                if ((Integer)args[3] == 4){
                    Bundle bundle = new Bundle();
                    bundle.putString("newsId", (String) args[0]);
                    IntentUtil.goToActivity(context, ZhuanTiActivity.class, bundle);
                }else {
                    Bundle bundleRI = new Bundle();
                    bundleRI.putString("newsId", (String) args[0]);
                    bundleRI.putBoolean("isAtlas", (boolean) args[1]);
                    bundleRI.putString("categoryid", (String) args[2]);
                    bundleRI.putInt("type", (int) args[3]);
                    Intent intentRI = new Intent(this, InfoDetailActivity.class);
                    intentRI.putExtras(bundleRI);
                    startActivity(intentRI);
                }
                break;
            // Code 112 expects args[0] as an id string and args[1] as an int position; the picture
            // screen opens with sharing enabled.
            case 112:
                Bundle bundlePics = new Bundle();
                bundlePics.putString("newsId", (String) args[0]);
                bundlePics.putInt("position",(int) args[1]);
                bundlePics.putBoolean("share", true);
                Intent intentPics = new Intent(this, PhotoActivity222.class);
                intentPics.putExtras(bundlePics);
                startActivity(intentPics);
                break;
            case 120:
                // Code 120 does nothing while isshowpeople is false; otherwise typeid 6 opens
                // RankActivity and any other type opens ParticipantsActvity.
                if(resultMap!=null&&!resultMap.activityInfo.isshowpeople){
                    break;
                }
                Bundle bundleTP = new Bundle();
                bundleTP.putString("activityId", activityId);
                Intent intentTP = new Intent(this, resultMap.activityInfo.typeid==6?RankActivity.class:ParticipantsActvity.class);
                intentTP.putExtras(bundleTP);
                startActivity(intentTP);
                break;
            // Code 133 shows the map overlay.
            case 133:
                showMapInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the share and favorite dialog once and reuses it; each opening refreshes its
     * favorite state from favId and its share options from the flags stored by initMenu.
     */
    private void showShareDialog() {
        if (moreOperUI == null) {
            moreOperUI = new MoreOperUI(this, false, onShareClickListener);
        }
        moreOperUI.setFavorite(!TextUtils.isEmpty(favId));
        moreOperUI.setShowShare(isShare);
        moreOperUI.setInnerShare(isInnerShare);
        moreOperUI.show();
    }

    /**
     * Handles taps in the share dialog. It needs a network connection and at least one title
     * image, builds one ShareModel carrying both a generic payload and a QuanziShareModel, then
     * dispatches on the tapped view id.
     */
    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network the dialog is dismissed with a toast; with no title image the tap
            // returns early and the dialog stays open.
            if(!NetUtils.hasNetwork(context)){
                ToastUtil.showShort(context,R.string.net_error);
                moreOperUI.dismiss();
                return;
            }
            if(resultMap.titleImage==null||resultMap.titleImage.size()==0){
                return;
            }
            // getAbsResUrl receives the negation of isCompany as its second argument for both
            // share images.
            boolean isCompany = UserSession.session().hasCompanyInfo();
            ShareModel shareModel = new ShareModel();

            ShareModel.QuanziShareModel quanziShareModel = new ShareModel.QuanziShareModel();
            quanziShareModel.targetType = 2;
            quanziShareModel.targetId = resultMap.activityInfo.id;
            quanziShareModel.targetSubType = resultMap.activityInfo.typeid;
            quanziShareModel.imageUrl = ResServer.getAbsResUrl(resultMap.titleImage.get(0),!isCompany);
            quanziShareModel.title = resultMap.activityInfo.name;
            quanziShareModel.digest = resultMap.activityInfo.digest;
            shareModel.quanziModel = quanziShareModel;

            shareModel.setTitle(resultMap.activityInfo.name);
            shareModel.setText(resultMap.activityInfo.digest);
            shareModel.setImageUrl(ResServer.getAbsResUrl(resultMap.activityInfo.titleimage,!isCompany));
            // The share link is built from the user id and the activity id by
            // Servers.getActivityShareUrl.
            String shareUrl = Servers.getActivityShareUrl(userId, activityId);
            shareModel.setUrl(shareUrl);
            switch (v.getId()) {
                // Each share target also records a StatHelper.addInfoShare entry for this activity
                // with its own third argument.
                case R.id.lay_share_weixin:
                    ShareUtil.weixin(shareModel, ActivityDetailInfoActivity.this);
                    StatHelper.addInfoShare(activityId, 2, 2);
                    break;
                case R.id.lay_share_wenxin_pyq:
                    ShareUtil.WechatMoments(shareModel, ActivityDetailInfoActivity.this);
                    StatHelper.addInfoShare(activityId, 2, 3);
                    break;
                case R.id.lay_share_qq:
                    ShareUtil.qq(shareModel, ActivityDetailInfoActivity.this);
                    StatHelper.addInfoShare(activityId, 2, 1);
                    break;
                case R.id.lay_share_quanzi:
                    // The in-app share starts RedirectHelper for a result with SHARE_REQUEST_CODE;
                    // onActivityResult passes that result back to RedirectHelper.
                    RedirectHelper.intoRedirectForResult(ActivityDetailInfoActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                    StatHelper.addInfoShare(activityId, 2, 1);
                    break;
                case R.id.lay_favorite:
                    showLoadingDialog();
                    // Adding a favorite stores the returned key in favId, so the next dialog
                    // opening shows it as a favorite and the delete call has a key to send.
                    FavoriteHelper.setFavorite(2, activityId, resultMap.activityInfo.name, new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String key) {
                            dismissLoadingDialog();
                            FavoriteHelper.showFavoriteSuccess(ActivityDetailInfoActivity.this);
                            favId = key;
                        }

                        @Override
                        public void onFailed() {
                            dismissLoadingDialog();

                        }
                    });
                    break;
                case R.id.lay_delfavorite:
                    showLoadingDialog();
                    // Deleting sends the stored favId and clears it on success; a failure only
                    // closes the loading dialog and leaves favId unchanged.
                    FavoriteHelper.deleteFavorite(false, ActivityDetailInfoActivity.this, true, favId, new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String key) {
                            dismissLoadingDialog();
                            ToastUtil.showShort(ActivityDetailInfoActivity.this, "收藏取消成功");
                            favId = null;
                        }

                        @Override
                        public void onFailed() {
                            dismissLoadingDialog();
                        }
                    });

                    break;

            }
            // The dialog closes right after dispatch, before any favorite callback arrives.
            moreOperUI.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);

    }

    /**
     * Handles a relaunch of this screen. With no loaded detail the screen finishes, and type 4
     * reloads everything from the server. Other types read the success and change extras and
     * update the join state locally.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if(resultMap==null){
            finish();
        }else{
            if(resultMap.activityInfo.typeid==4){//投票
                requestDetailInfo();
            }else{
                boolean isSuccess = false;
                boolean isChange = false;
                // Missing extras leave both flags false.
                if(intent.getExtras()!=null){
                    isSuccess = intent.getExtras().getBoolean("success");
                    isChange = intent.getExtras().getBoolean("change");
                }
                // When change is true, nothing is updated. Otherwise a true success marks the user
                // as joined, and the bar and menu are rebuilt.
                if(!isChange){
                    if(isSuccess){
                        if(resultMap!=null){
                            resultMap.isJoin = true;
                        }
                    }
                    initBottom();
                    initMenu();
                    // Every relaunch that finds isJoin true increments joincount and adds the
                    // current user to the member strip, including a relaunch without a success
                    // extra when the user had already joined.
                    if(resultMap!=null&&resultMap.isJoin){
                        joincount++;
                        Response042.ObjList objList = new Response042.ObjList();
                        objList.id = MyApplication.getApplication().getUserId_2();
                        objList.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
                        objList.name = MyApplication.getApplication().getUserInfo().getName();
                        layActMember.addMember(objList);
                        // initBottom already ran above with the old count, so it runs again with
                        // the new one. Example: selectcount 2 and joincount 1 before the relaunch;
                        // joincount becomes 2, 2 >= 2 holds, and for type 6 the second pass hides
                        // the repeat button because 2 < 2 is false.
                        if(selectcount>=joincount){
                            initBottom();
                        }
                    }
                }

            }
        }

    }

    /**
     * Shows the full-screen overlay and loads activityInfo.activityimage into it; resultMap must
     * already be set.
     */
    private void showMapInfo(){
        layMapShow.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(ResServer.getAbsResUrl(resultMap.activityInfo.activityimage))
                .centerCrop()
                .placeholder(R.drawable.default_zixun)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(imgMapShow);

    }

    @Override
    public void onLoadEmptyViewListener() {
        //屏蔽掉父类的调用，因为获取数据是多个接口调用的，所以这里做合并处理
        if(!NetUtils.hasNetwork(this)){
            ToastUtil.showShort(this,R.string.net_error);
            return;
        }else{
            requestDetailInfo();
            // The retry reloads the detail and also schedules a comment refresh after 100 ms. That
            // refresh sends a request only if resultMap was already present, and the new detail
            // response triggers its own comment request.
            handler.postDelayed(runResumeRequestCommentList,100);
        }
    }
}
