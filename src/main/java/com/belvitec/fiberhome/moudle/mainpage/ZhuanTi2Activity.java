/*
 * Shows a topic page: a header image, a horizontal tab strip with one tab per section, and one
 * list holding the news of every section. initView reads newsId and orgId from the intent extras
 * and sets a default header height. initData then sends a request: APP151 with orgId when orgId is
 * set, otherwise APP070 with newsId. The reply sets the image ratio and list header, flattens the
 * sections into one list with a title row before each section, and builds the tabs from the title
 * positions. Checking a tab scrolls the list to its section. List scrolling slides the top layout
 * up and fades the image. A tapped item's view count is bumped one second after its detail page
 * opens.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.TypeAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.MoveObservableListView;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request070;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response070;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.ZiXunType;
import com.belvitec.fiberhome.moudle.activity.detail.SizeAdjustImageView;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import com.belvitec.fiberhome.moudle.zixun.ZiXunAdapter;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ZhuanTi2Activity extends BaseActivity {
    private TypeAdapter adapter;
    private HorizontalScrollView mHorizontalScrollView;
    private RadioGroup myRadioGroup;
    private RadioButton oldRadioBtnButton;
    private MoveObservableListView mListView;
    private View listPaddingView , topLayout;
    private SizeAdjustImageView imageView;
    private ZiXunAdapter mAdapter;
    private LinearLayout layout;
    private RequestCall post;
    private String newsId;
    private String orgId;
    /**
     * Base id for the tab radio buttons. Tab i gets id 2000 + i, which lets the checked id be
     * turned back into a list position.
     */
    private int _id = 2000;
    private List<ZiXunType> list2 = new ArrayList<ZiXunType>();
    /**
     * Holds one entry per section, each with the 1-based flat-list position of that section's
     * title row.
     */
    private List<ZiXunType> list3 = new ArrayList<ZiXunType>();
    private int imageViewHeight;
    private ImageView zhuanti_icon;
    /**
     * Furthest distance the top layout slides up, and the scroll distance at which the image is
     * fully transparent.
     */
    private static final int MIN_SCROLL_HEIGHT = BaseUtils.dip(210);

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.activity_zhuanti2;
    }

    private void setRadioButtonTextProperty(RadioButton radio, boolean isChecked) {
        if(isChecked){
            radio.setTextColor(Color.parseColor("#007aff"));
        }else{
            radio.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Rebuilds the whole tab strip. The first tab starts checked, enlarged by 1.286 and with a
     * wider left padding (22 vs 16). oldRadioBtnButton tracks it so the next check can shrink it
     * back.
     */
    private void initTabColumn(final List<ZiXunType> list) {
        myRadioGroup = new RadioGroup(context);
        myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        myRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        layout.removeAllViews();
        layout.addView(myRadioGroup);
        // This local shadows the layout field. From here on, layout means these button params, not
        // the tab container.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        int i = 0;
        for (ZiXunType item : list) {
            RadioButton radio = new RadioButton(context);
            radio.setButtonDrawable(android.R.color.transparent);
            radio.setLayoutParams(layout);
            radio.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            radio.setGravity(Gravity.CENTER_VERTICAL);
            radio.setId(_id + i);
            radio.setText(item.name);
            radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setRadioButtonTextProperty(radio, i == 0);
            if (i == 0) {
                radio.setChecked(true);
                oldRadioBtnButton = radio;
                radio.setPadding(DensityUtils.dip2px(context, 22), 0, DensityUtils.dip2px(context, 16), 0);
                radio.setScaleX(1.286f);
                radio.setScaleY(1.286f);
            } else {
                radio.setPadding(DensityUtils.dip2px(context, 16), 0, DensityUtils.dip2px(context, 16), 0);
            }
            myRadioGroup.addView(radio);
            i++;
        }
        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) myRadioGroup.findViewById(checkedId);
                oldRadioBtnButton.setScaleX(1f);
                oldRadioBtnButton.setScaleY(1f);
                setRadioButtonTextProperty(oldRadioBtnButton, false);
                oldRadioBtnButton = rb;
                // Turns the checked id back into the section index, e.g. id 2002 gives section 2.
                int currentPos = checkedId - _id;
                rb.setScaleX(1.286f);
                rb.setScaleY(1.286f);
                setRadioButtonTextProperty(rb, true);
                int currentCheckedRadioLeft = rb.getLeft();
                // Scrolls the strip so the chosen tab sits at the R.dimen.rdo2 offset from the
                // left edge, not flush against it.
                mHorizontalScrollView.smoothScrollTo(currentCheckedRadioLeft  - (int)(ZhuanTi2Activity.this.getResources().getDimension(R.dimen.rdo2)), 0);
                // index counts flat rows up to and including the section's title row, so index - 1
                // is that title row's 0-based adapter position.
                mListView.setSelection(list.get(currentPos).index - 1);
            }
        });
    }

    /*
    设置listview headerView
     */
    public void initListView(){
        listPaddingView = new View(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                imageViewHeight + DensityUtils.dip2px(this, 94));
        listPaddingView.setLayoutParams(lp);
        listPaddingView.setClickable(true);
        mListView.addHeaderView(listPaddingView);
        mListView.setCallback(scrollCallback);
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        topLayout = findViewById(R.id.top_lay);
        mListView = (MoveObservableListView) findViewById(R.id.data_list);
        imageView = (SizeAdjustImageView) findViewById(R.id.zhuanti_icon);
        // getExtras() is used directly, so this page must be started with an extras bundle holding
        // newsId; orgId may be absent.
        newsId = this.getIntent().getExtras().getString("newsId");
        orgId = this.getIntent().getExtras().getString("orgId");
        NotificationCenter.cancelNotification(newsId);//取消通知
        layout = (LinearLayout) findViewById(R.id.lay);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        try {
            mHorizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 取消水平滚动条以外的其他背景色
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 360 / 208 ≈ 1.7307693, the width-to-height ratio of the 208:360 image. For example, a
        // 1080 px wide screen gives a default height of 624 px.
        float radio = 1.7307693f;
        imageViewHeight = (int) ((float) (ScreenUtils.getScreenWidth(this)) / radio);
        EventBus.getDefault().post(new Event.PushEvent(1));
    }

    @Override
    protected void initData() {
        requestZiXun();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request handle is kept in post so a reply that is still pending can be cancelled
        // when the page closes.
        if (post != null) {
            post.cancel();
        }
    }

    private void requestZiXun() {
        Request070 request = new Request070();
        request.userId = userId;
        // orgId takes priority: it selects APP151 and newsId is not sent. Without orgId, APP070 is
        // sent with newsId as objectId.
        if(orgId != null) {
            request.msgId = "APP151";
            request.orgId = orgId;
        }
        else
        {
            request.msgId = "APP070";
            request.objectId = newsId;
        }
        String requestString = GsonUtils.toJson(request);
        post = MyHttpUtils.post(false, true, this, Servers.server_network_newsactivity, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    LogUtil.i(context, result);
                    Response070 common = GsonUtils.fromJson(result, Response070.class);
                    if(common != null){
                        if (common.code == 0) {
                            if(common.resultMap.attachList != null && common.resultMap.attachList.size() > 0){
                                String mUrl = common.resultMap.attachList.get(0).url;
                                if(!TextUtils.isEmpty(mUrl)){
                                    // 360:75 is the 4.8 ratio, so on a 1080 px screen the header
                                    // is 225 px. Other imageType values keep the default height
                                    // from initView.
                                    if(common.resultMap.imageType == 1) {//这是默认的571*119的宽高比例
                                        imageView.setRatio(360, 75);
                                        float radio = (24 / 5f);//height:width = 1:4.8
                                        imageViewHeight = (int) ((float) (ScreenUtils.getScreenWidth(ZhuanTi2Activity.this)) / radio);
                                    }
                                    else if(common.resultMap.imageType == 2)
                                    {
                                        imageView.setRatio(360, 208);
                                        float radio = 1.7307693f;//height:width = 208:360
                                        imageViewHeight = (int) ((float) (ScreenUtils.getScreenWidth(ZhuanTi2Activity.this)) / radio);
                                    }
                                    // The height must be final before the header is built, since
                                    // the header copies imageViewHeight once.
                                    initListView();
                                    Glide.with(ZhuanTi2Activity.this).load(ResServer.getAbsResUrl(mUrl)).placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imageView);
                                }
                            }
                            List<NewInfo> list = new ArrayList<NewInfo>();
                            List<Response070.ObjList> objList = common.resultMap.objList;
                            if (objList != null && objList.size() > 0) {
                                for (int i = 0; i < objList.size(); i++) {
                                    // A title row is inserted ahead of each section's news.
                                    // list.size() right after it is that row's 1-based position,
                                    // which is stored for the tab that jumps there.
                                    list.add(new NewInfo(objList.get(i).title, 6, -1, i + 1, objList.size()));
                                    list2.add(new ZiXunType(list.size(), objList.get(i).title));
                                    list.addAll(objList.get(i).newsList);
                                }
                                // Tabs are built only when there is at least one section.
                                initTabColumn(list2);
                            }
                            mAdapter = new ZiXunAdapter(context);
                            mListView.setAdapter(mAdapter);
                            //点击进入文章详情
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> mAdapterView, View view, int position, long arg3) {
                                    // Position 0 is ignored. The others are reduced by the header
                                    // count to index the adapter's list.
                                    if(position!=0){
                                        position = position - mListView.getHeaderViewsCount();
                                        NewInfo item = mAdapter.getList().get(position);
                                        // The adapter index travels as msg.what, so the handler
                                        // can update the same item one second later while the
                                        // detail page opens.
                                        handler.sendEmptyMessageDelayed(position, 1000);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("newsId", item.id);
                                        bundle.putInt("position", position);
                                        bundle.putBoolean("isAtlas", item.isAtlas);
                                        bundle.putString("categoryid", item.categoryId);
                                        bundle.putInt("type", item.type);
                                        IntentUtil.goToActivity(context, InfoDetailActivity.class, bundle);
                                    }
                                }
                            });
                            mAdapter.addContent(list);
                        } else {
                            ToastUtil.showShort(context, common.message);
                        }
                    }
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Assumes the adapter list still has an item at msg.what when the delayed message
            // arrives.
            mAdapter.getList().get(msg.what).pviews++;
            mAdapter.getList().get(msg.what).isView = true;
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Updates the comment count of every item whose id matches: type 1 adds event.count, type 2
     * subtracts it, and other types change nothing but still refresh the list.
     */
    public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
        if (mAdapter != null) {
            List<NewInfo> list = mAdapter.getList();
            for (NewInfo item : list) {
                if (event.infoId.equals(item.id)) {
                    if (event.type == 1) {
                        item.commentCount += event.count;
                    } else if (event.type == 2) {
                        item.commentCount -= event.count;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    MoveObservableListView.IScrollCallback scrollCallback = new MoveObservableListView.IScrollCallback() {
        @Override
        public void positionMove(float detalY) {
            final int minHeight = MIN_SCROLL_HEIGHT;

            // Translation is -detalY clamped to [-minHeight, 0]. For example, with minHeight 630
            // px, detalY 315 moves the top layout up 315 px, and 700 stops it at -630.
            float translationY = ScrollUtils.getFloat(-detalY, -minHeight, 0);
            ViewHelper.setTranslationY(topLayout, translationY);

            // Alpha falls linearly from 1 to 0 over the same range. For example, detalY 315 of 630
            // gives 0.5, and any larger scroll clamps to 0.
            float alphaV1 = 1 - (detalY / minHeight);
            float alphaValue = ScrollUtils.getFloat(alphaV1, 0, 1);
            ViewHelper.setAlpha(imageView, alphaValue);
        }

        @Override
        public void onDownEvent() {
        }

        @Override
        public void loadMore() {
        }
    };
}
