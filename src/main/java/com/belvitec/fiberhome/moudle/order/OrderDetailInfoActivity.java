/*
 * Loads the details of one meal-ordering activity from the server and displays them. It also lets
 * the user like the activity, read its comments, share or favorite it, and open the ordering web
 * pages. initData calls requestDetailInfo, and its success callback stores resultMap and favId.
 * initMyData then fills the views and builds the title menu, and requestCommentList fetches the
 * first comments, which later resumes refresh after a short delay. The hssOrder flag, set from the
 * detail response or by onNewIntent, decides whether the bottom button opens the food list in view
 * mode. Each network call is recorded so that onDestroy can cancel it along with pending handler
 * callbacks.
 */
package com.belvitec.fiberhome.moudle.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tendcloud.tenddata.TCAgent;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.request.Request040;
import com.belvitec.fiberhome.http.request.Request216;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.http.response.Response216;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.activity.CommentListActivity;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityCommentLayout;
import com.belvitec.fiberhome.moudle.mainpage.MoreOperUI;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteHelper;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.statistic.StatHelper;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 订餐详情
 */
public class OrderDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgLogo;
    private ImageView imgCountCollect;
    private TextView txActTitle;
    private TextView txCountCollect;
    private TextView tv_order_ding;
    private TextView tv_order_qu;
    private TextView tv_order_address;
    private TextView tv_order_detail;
    private WebView wv_order_detail;
    private ActivityCommentLayout layActComment;
    private View layActCommentWrapper;
    private OrderMemberLayout lay_act_member;
    private Button btn_bottom_order;
    private View view_order;

    /**
     * Read from the "activityId" extra in initView. It is the target id for the detail, like,
     * comment, share and favorite requests and for every order page URL.
     */
    private String activityId;
    /**
     * Sent as the comment target type and also passed to CommentListActivity, so the summary and
     * the full list query the same kind of target.
     */
    private String targetType = "1";
    /**
     * Stays null until the detail request succeeds. requestPrise, requestCommentList and initMenu
     * return early while it is null.
     */
    private Response216.ResultMap resultMap;
    /**
     * Every request built here is added to this list so onDestroy can cancel whichever are still
     * running.
     */
    private List<RequestCall> requestCallList = new ArrayList<>();
    /**
     * Makes onResume skip the comment refresh on the first resume, because the detail callback
     * already requests comments once the details arrive.
     */
    private boolean isFirstResume = true;
    /**
     * When true, the bottom button reads "查看菜品" and opens the food list with isView=true; when
     * false, the same page opens without that parameter.
     */
    private boolean hssOrder;
    /**
     * Copied from the pickup time in initMyData and sent as the mealTime parameter of the food
     * list URL.
     */
    private String mealTime;

    /**
     * Runs on the thread that creates the activity; onDestroy clears it so no queued comment
     * refresh runs afterwards.
     */
    private Handler handler = new Handler();
    /**
     * Shared by onResume and the empty-view retry, so both schedule the same refresh and onDestroy
     * can drop it.
     */
    private  Runnable runResumeRequestCommentList = new Runnable() {
        @Override
        public void run() {
            requestCommentList();
        }
    };

    /**
     * Created lazily on the first menu tap and reused afterwards, so its favorite and share flags
     * are reset before each show.
     */
    private MoreOperUI moreOperUI;
    /**
     * A non-empty value means the activity is currently favorited. It is set from the detail
     * response, replaced after adding a favorite and cleared after deleting one.
     */
    private String favId;
    private Dialog dialog;

    /**
     * Puts the id under the "activityId" key that initView reads back from the intent extras.
     */
    public static void startActivity(Context context,String actId){
        Intent intent = new Intent(context, OrderDetailInfoActivity.class);
        intent.putExtra("activityId",actId);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_order_detail_info;
    }

    /**
     * A true "isCancel" extra switches back to ordering mode and removes the user from the member
     * list. Any other new intent, including one without that extra, is treated as a placed order
     * and adds the user. Both branches show the order list entry.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isCancel = intent.getBooleanExtra("isCancel",false);
        if(isCancel){
            this.hssOrder =false;
            btn_bottom_order.setText("我要订餐");
            view_order.setVisibility(View.VISIBLE);
            lay_act_member.removeMember();
        }else {
            this.hssOrder =true;
            btn_bottom_order.setText("查看菜品");
            view_order.setVisibility(View.VISIBLE);
            lay_act_member.addMember();
        }
    }

    @Override
    protected void initView() {
        TCAgent.onEvent(this, "订餐详情 ", "订餐详情 ");
        // Must run before any request, since every request and URL uses activityId.
        activityId = getIntent().getExtras().getString("activityId");

        addLeftReturnMenu();

        imgLogo = (ImageView) findViewById(R.id.img_logo);
        imgCountCollect = (ImageView) findViewById(R.id.img_count_collect);
        txActTitle = (TextView) findViewById(R.id.tx_act_title);
        txCountCollect = (TextView) findViewById(R.id.tx_count_collect);
        tv_order_ding =  (TextView) findViewById(R.id.tv_order_ding);
        tv_order_qu =  (TextView) findViewById(R.id.tv_order_qu);
        tv_order_address = (TextView) findViewById(R.id.tv_order_address);
        tv_order_detail = (TextView) findViewById(R.id.tv_order_detail);//无用
        wv_order_detail = (WebView) findViewById(R.id.wv_order_detail);
        layActComment = (ActivityCommentLayout) findViewById(R.id.lay_act_comment);
        layActCommentWrapper = findViewById(R.id.lay_act_comment_wrapper);
        lay_act_member =  (OrderMemberLayout) findViewById(R.id.lay_act_member);
        btn_bottom_order = (Button) findViewById(R.id.btn_bottom_order);
        view_order =  findViewById(R.id.view_order);
        // The order list entry, the like area and the bottom button all route to onClick, which
        // dispatches by view id.
        view_order.setOnClickListener(this);
        findViewById(R.id.lay_collect).setOnClickListener(this);
        findViewById(R.id.btn_bottom_order).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideSoftInputFromWindow();

        // The 100 ms delay posts the refresh after the resume work instead of running it inline.
        // On the first resume nothing is posted.
        if(!isFirstResume){
            handler.postDelayed(runResumeRequestCommentList,100);
        }
        isFirstResume =false;
    }

    @Override
    protected void initData() {
        requestDetailInfo();
    }

    private void initMyData(){
        // Hides the whole comment block when the activity does not allow comments;
        // requestCommentList checks the same flag.
        layActCommentWrapper.setVisibility(resultMap.activityInfo.iscomment?View.VISIBLE:View.GONE);

        // Only the first title image is used. imgAbs stays null when the list is null or empty,
        // and the view then shows the default_banner placeholder.
        String imgAbs = null;
        List<String> listAbsPhotos = resultMap.titleImage;
        if (listAbsPhotos != null && listAbsPhotos.size() > 0) {
            imgAbs = ResServer.getAbsResUrl(listAbsPhotos.get(0));
        }

        Glide.with(this)
                .load(imgAbs)
                .centerCrop()
                .placeholder(R.drawable.default_banner)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgLogo);

        txActTitle.setText(resultMap.activityInfo.name);
        imgCountCollect.setImageResource(resultMap.isVote ? R.drawable.ic_praise_pressed : R.drawable.ic_praise_normal);
        txCountCollect.setText(String.valueOf(resultMap.activityInfo.votecount));
        tv_order_address.setText(resultMap.activityInfo.address);
        // The content is an HTML string rendered directly, with no base URL or history URL.
        wv_order_detail.loadDataWithBaseURL(null,resultMap.activityInfo.content,"text/html", "UTF-8", null);
        tv_order_ding.setText("订餐时间："+resultMap.activityInfo.ordertime);
        tv_order_qu.setText("取货时间："+resultMap.activityInfo.pickuptime);
        mealTime = resultMap.activityInfo.pickuptime;
        btn_bottom_order.setEnabled(true);
        // Passes the participant count, the activity id and the user list so the member layout can
        // later add or remove the current user.
        lay_act_member.setData(resultMap.count,activityId,resultMap.userInfos);

        //判断是否未开始或正在进行
        if(resultMap.isCan){
            if(resultMap.hasOrder){
               this.hssOrder =true;
               btn_bottom_order.setText("查看菜品");
            }
        }else{
            this.hssOrder =true;
            btn_bottom_order.setText("查看菜品");
        }

        // The entry is only made visible here, never hidden, so it keeps the visibility from the
        // layout when orderlist is false.
        if (resultMap.orderlist) {//添加查看订单按钮
            view_order.setVisibility(View.VISIBLE);
        }
        initMenu();
    }

    private void initMenu(){
        // Guards against being called before the details are loaded or when the activity has no
        // title bar.
        if(resultMap==null || titleView==null){
            return;
        }
        // Clears earlier right-side views so that reloading the details does not stack a second
        // menu icon.
        titleView.getLayRight().removeAllViewsInLayout();
        initMenuShare(resultMap.activityInfo.isshare, resultMap.activityInfo.isinnershare);

    }

    private void initMenuShare(final boolean canShare, final boolean isInnerShare){
        titleView.addRightDrawableMenu(this, R.drawable.ic_menu, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //注册应用
                ShareSDK.initSDK(OrderDetailInfoActivity.this);

                if(moreOperUI == null){
                    moreOperUI = new MoreOperUI(OrderDetailInfoActivity.this,false, onShareClickListener);
                }
                // Recomputed on every tap, because favId changes after adding or deleting a
                // favorite.
                moreOperUI.setFavorite(!TextUtils.isEmpty(favId));
                moreOperUI.setInnerShare(isInnerShare);
                moreOperUI.setShowShare(canShare);
                moreOperUI.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results such as the share-to-circle flow started with SHARE_REQUEST_CODE in
        // onShareClickListener.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }

    private void requestPrise(){
        // Once liked, isVote is true and repeated taps send nothing.
        if(resultMap ==null || resultMap.isVote){//如果已点赞，不能再次点赞
            return;
        }

        showLoadingDialog("点赞中");
        Request008 request = new Request008();
        request.msgId = "APP017";
        request.activityId = activityId;
        request.userId = userId;
        String jsonReq = GsonUtils.toJson(request);
        LogUtil.i("点赞 请求:" + jsonReq);

        RequestCall requestCall = MyHttpUtils.post(false,this, Servers.server_network, jsonReq, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String json) {
                dismissLoadingDialog();
                LogUtil.e("点赞响应:" + json);
                if (json != null) {
                    BaseResponse response = GsonUtils.fromJson(json, BaseResponse.class);
                    if (response != null) {
                        if(response.code == 0){
                            // Only the displayed count is increased; votecount itself is
                            // unchanged. For example, a stored votecount of 5 shows 6 after a
                            // successful like.
                            resultMap.isVote = true;
                            txCountCollect.setText(String.valueOf(resultMap.activityInfo.votecount+1));
                            imgCountCollect.setImageResource(R.drawable.ic_praise_pressed);
                        }else {
                            showToast(response.message);
                        }
                    }
                }

            }
        });
        requestCallList.add(requestCall);
    }

    /**
     * Sends the activity id with the session's user and department; the loading dialog stays up
     * until the callback runs.
     */
    private void requestDetailInfo(){
        Request216 request = new Request216();
        request.activityId =  activityId;
        request.userId = userId;
        request.department = department;
        showLoadingDialog("加载中");
        String jsonReq = GsonUtils.toJson(request);
        RequestCall requestCall = MyHttpUtils.post(false,true,context, Servers.server_network_newsactivity, jsonReq, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String json) {
                dismissLoadingDialog();
                // A null response shows the empty view, whose retry calls onLoadEmptyViewListener.
                if(json == null){
                    toggleEmptyView(true);
                    return;
                }else{
                    toggleEmptyView(false);
                }

                Response216 response = GsonUtils.fromJson(json, Response216.class);
                // Stops after a parse failure, or when the activity has already been destroyed, so
                // no views are touched after teardown.
                if(response ==null || isActDestroyed){
                    return;
                }
                if(response.code==0){
                    resultMap = response.resultMap;
                    favId = response.resultMap.favoritesId;
                    initMyData();
                    // Comments are requested only here, after resultMap is set, because
                    // requestCommentList needs its iscomment flag.
                    requestCommentList();
                }else {
                    toggleEmptyView(true);
                    showToast(response.message);
                }

            }
        });
        requestCallList.add(requestCall);
    }

    private void requestCommentList(){
        if(resultMap==null || !resultMap.activityInfo.iscomment){
            return;
        }

        Request040 request = new Request040();
        // Index "0" with page size "3" asks for the first three comments; the full list opens in
        // CommentListActivity.
        request.index = "0";
        request.msgId = "APP040";
        request.targetType = targetType;
        request.targetId = activityId;
        request.pagesize = "3";

        String jsonReq = GsonUtils.toJson(request);
        RequestCall requestCall = MyHttpUtils.post(false,true,context, Servers.server_network, jsonReq, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String json) {
                // Failures and late callbacks are ignored silently, with no toast or empty view.
                if(json==null || isActDestroyed){
                    return;
                }

                Response040 response = GsonUtils.fromJson(json, Response040.class);
                if(response!=null){
                    if(response.code == 0){
                        // Passes the total count along with the fetched comments, so the layout
                        // can show more comments than it lists.
                        layActComment.setData(response.resultMap.count,response.resultMap.objList);
                    }else {
                        showToast(response.message);
                    }
                }
            }
        });
        requestCallList.add(requestCall);
    }

    @Override
    public void onViewCallback(int action, Object... param) {
        super.onViewCallback(action,param);
        switch (action){
            case 101:
            case 102:
                Bundle bundleComment = new Bundle();
                bundleComment.putString("targetId",activityId);
                bundleComment.putString("targetType",targetType);
                bundleComment.putString("userId",userId);

                if(action == 102){
                    bundleComment.putBoolean("showCommentArea",true);
                }else {
                    bundleComment.putBoolean("showCommentArea",false);
                }

                Intent intentComment = new Intent(this, CommentListActivity.class);
                intentComment.putExtras(bundleComment);
                startActivity(intentComment);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lay_collect:
                requestPrise();
                break;
            case R.id.btn_bottom_order:
                String url;
                // The two URLs differ only by isView=true. num is new Random().nextInt(88888888),
                // so it ranges from 0 to 88888887 and changes on every tap.
                if(hssOrder){
                    url = Servers.order+"/foodList.html?activityId="+activityId+"&mealTime="+mealTime+"&userId="+ userId
                            + "&name=" + MyApplication.getApplication().getUserInfo().name+"&mobile=" +mobile
                            +"&isView=true&num="+new Random(). nextInt( 88888888)+"&userId="+userId;
                }else{
                    url = Servers.order+"/foodList.html?activityId="+activityId+"&mealTime="+mealTime+"&userId="+ userId
                            + "&name=" + MyApplication.getApplication().getUserInfo().name+"&mobile=" +mobile
                            +"&num="+new Random().nextInt( 88888888)+"&userId="+userId;
                }
                OrderActivity.startActivity(this,url);
                break;
            case R.id.view_order:
                // Opens the order list page for this activity through the same OrderActivity
                // screen that is used for the food list.
                String url2 = Servers.order+"/order.html?userId="+userId+
                            "&num="+new Random().nextInt( 88888888)+"&activityId="+activityId+"&userId="+userId;
                OrderActivity.startActivity(this,url2);
                break;
        }
    }

    @Override
    public void onLoadEmptyViewListener() {
        // Reloads the details and posts the comment refresh. If the details have not arrived when
        // the refresh runs, it returns early and the detail callback requests the comments
        // instead.
        if (NetUtils.hasNetwork(OrderDetailInfoActivity.this)) {
            requestDetailInfo();
            handler.postDelayed(runResumeRequestCommentList,100);
        }else{
            ToastUtil.showShort(OrderDetailInfoActivity.this, R.string.net_error);
        }
    }

    /**
     * Shared by all buttons of MoreOperUI. It uses resultMap, which is set by the time the menu
     * exists because initMenu only adds the menu after loading.
     */
    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a network connection, it closes the menu and does nothing else, for any
            // button.
            if(!NetUtils.hasNetwork(context)){
                ToastUtil.showShort(context, R.string.net_error);
                moreOperUI.dismiss();
                return;
            }

            // The inverse of this flag is passed to getAbsResUrl, so the image URL form depends on
            // whether the session has company info.
            boolean typeCompany = UserSession.session().hasCompanyInfo();//判断类型是 集团还是 组织
            ShareModel shareModel = new ShareModel();

            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            // The same value 2 is the second argument of StatHelper.addInfoShare and the first
            // argument of FavoriteHelper.setFavorite below.
            quanziModel.targetType = 2;
            quanziModel.targetId = resultMap.activityInfo.id;
            quanziModel.targetSubType = resultMap.activityInfo.typeid;

            List<String> listAbsPhotos = resultMap.titleImage;
            if (listAbsPhotos != null && listAbsPhotos.size() > 0) {
                quanziModel.imageUrl = ResServer.getAbsResUrl(listAbsPhotos.get(0),!typeCompany);
                shareModel.setImageUrl(ResServer.getAbsResUrl(listAbsPhotos.get(0),!typeCompany));
            }
            quanziModel.title = resultMap.activityInfo.name;
            quanziModel.digest = resultMap.activityInfo.digest;
            shareModel.quanziModel = quanziModel;
            shareModel.setTitle(resultMap.activityInfo.name);
            shareModel.setText(resultMap.activityInfo.digest);
            // Both the external shares and the circle share carry the URL built from the user and
            // the activity.
            String targetUrl = Servers.getActivityShareUrl(userId, activityId);
            shareModel.setUrl(targetUrl);
            //转发平台 2:微信好友,3:微信朋友圈,4:QQ好友
            switch(view.getId()) {
                case R.id.lay_share_quanzi://公司圈
                    RedirectHelper.intoRedirectForResult(OrderDetailInfoActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                    // The third argument records the channel: 1 for the company circle, and 2 to 4
                    // for the platforms listed above.
                    StatHelper.addInfoShare(activityId, 2, 1);
                    break;
                case R.id.lay_share_weixin://微信好友
                    ShareUtil.share("Wechat", shareModel, OrderDetailInfoActivity.this);
                    StatHelper.addInfoShare(activityId, 2, 2);
                    break;
                case R.id.lay_share_wenxin_pyq://微信朋友圈
                    ShareUtil.share("WechatMoments", shareModel, OrderDetailInfoActivity.this);
                    StatHelper.addInfoShare(activityId, 2, 3);
                    break;
                case R.id.lay_share_qq://QQ好友
                    ShareUtil.share("QQ", shareModel, OrderDetailInfoActivity.this);
                    StatHelper.addInfoShare(activityId, 2, 4);
                    break;
                case R.id.lay_delfavorite:
                    showLoadingDialog();
                    // Only a successful deletion clears favId; on failure it keeps its value, so
                    // the menu still shows the item as favorited.
                    FavoriteHelper.deleteFavorite(false,OrderDetailInfoActivity.this,true, favId,new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String favId) {
                            dismissLoadingDialog();
                            ToastUtil.showShort(OrderDetailInfoActivity.this,"收藏取消成功");
                            OrderDetailInfoActivity.this.favId = null;
                        }

                        @Override
                        public void onFailed() {

                            dismissLoadingDialog();
                        }
                    });
                    break;
                case R.id.lay_favorite:
                    showLoadingDialog();
                    // The new favorite id from the callback replaces favId, which switches the
                    // menu to its delete option on the next tap.
                    FavoriteHelper.setFavorite(2, activityId, resultMap.activityInfo.name,new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String favId) {
                            dismissLoadingDialog();
                            FavoriteHelper.showFavoriteSuccess(OrderDetailInfoActivity.this);
                            OrderDetailInfoActivity.this.favId = favId;
                        }

                        @Override
                        public void onFailed() {

                            dismissLoadingDialog();
                        }
                    });
                    break;
            }
            // Runs after every button, so the menu closes before an asynchronous favorite callback
            // returns.
            moreOperUI.dismiss();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, including a queued comment refresh.
        handler.removeCallbacksAndMessages(null);
        // Cancels every recorded request, including ones that have already finished.
        for (RequestCall requestCall : requestCallList){
            if(requestCall!=null){
                requestCall.cancel();
            }
        }
    }
}
