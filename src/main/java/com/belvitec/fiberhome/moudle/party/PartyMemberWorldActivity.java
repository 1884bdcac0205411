/*
 * A screen with a horizontal strip of category tabs above a ViewPager of category pages. initView
 * creates the pager and its adapter. initData reads the menu id and requests the category list. On
 * success, the same list feeds both the adapter and the tab strip. Tabs get ids of _id plus their
 * position, which is how a tab and a page find each other in both directions. A font-size callback
 * is registered in onResume and unregistered in onPause, and comment-count events are forwarded to
 * every cached page.
 */
package com.belvitec.fiberhome.moudle.party;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.common.view.CustomTouchLinearLayout;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request155;
import com.belvitec.fiberhome.http.response.Response155;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.mainpage.CommonNavWindow;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartyMemberWorldActivity extends BaseActivity {

    private ViewPager mViewPager;
    private HorizontalScrollView mHorizontalScrollView;
    private PartyPagerAdapter myPagerAdapter;
    private RadioGroup myRadioGroup;
    private LinearLayout layout;
    /**
     * Base for tab ids. The tab at position i has id 2000 + i, so the tab with id 2002 maps back
     * to page 2.
     */
    private int _id = 2000;
    /**
     * The tab currently drawn as selected, kept so its scale and color can be reset when another
     * tab is checked.
     */
    private RadioButton oldRadioBtnButton;
    private int menuId;//一级菜单id
    private CustomTouchLinearLayout rootLay;

    @Override
    protected int setContentViewResId() {
        // Turns on the base activity's event registration before returning the layout id.
        setRegisterEvent(true);
        return R.layout.activity_party_member_world;
    }

    @Override
    protected void initView() {
        rootLay = (CustomTouchLinearLayout) getViewById(R.id.root_lay);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        layout = (LinearLayout) findViewById(R.id.lay);
        addLeftReturnMenu();
        // Only when the session reports entering a company does the title bar get the 组织信息 link
        // and the nav window get displayed.
        if(UserSession.session().enterCompany()){
            titleView.addRightText(PartyMemberWorldActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.goToActivity(context, PartyOrgnizationActivity.class);
                }
            }, "组织信息");
            CommonNavWindow.displayNav(this,1);
        }

        // Any exception from setting the over-scroll mode is printed and ignored.
        try {
            mHorizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every touch dispatched through the root layout is handed to FontSizeManager before
        // normal handling.
        rootLay.addDispatchHook(new CustomTouchLinearLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent ev) {
                FontSizeManager.getIns().changeEvent(ev);
            }
        });
        // Creates myPagerAdapter here, so it exists before the category request's callback calls
        // setChannelList.
        initViewPager();
    }

    @Override
    protected void initData() {
        // getExtras() is null when the intent carries no extras, so this screen must be started
        // with a "menuId" extra.
        menuId = getIntent().getExtras().getInt("menuId");
        String title =getIntent().getStringExtra("titleName");
        if(!TextUtils.isEmpty(title)){
            titleView.setTitle(title);
        }
        getPartyCategoryData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myPagerAdapter != null) {
            myPagerAdapter.clearViewerPager();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        FontSizeManager.getIns().registerCb(sizeChangeCb);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    /**
     * Posts the menu id. If the result is null or does not parse, only the loading dialog is
     * dismissed. A non-zero code shows the server message as a toast.
     */
    private void getPartyCategoryData() {
        Request155 req = new Request155();
        req.menuId = menuId;
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_newsactivity, GsonUtils.toJson(req), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response155 resp = GsonUtils.fromJson(result, Response155.class);
                    if (null != resp) {
                        if (resp.code == 0) {
                            // Pages are given to the adapter before the tabs are built, and both
                            // come from the same list, so tab index and page index line up.
                            myPagerAdapter.setChannelList(resp.resultMap.categoryList);
                            initTabColumn(resp.resultMap.categoryList);
                        } else {
                            Toast.makeText(MyApplication.getApplication(), resp.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

    }

    /**
     * Replaces any previous tab group with a new one, with one radio button per category.
     */
    private void initTabColumn(List<Response155.CategoryItem> userChannelList) {
        myRadioGroup = new RadioGroup(context);
        myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        myRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        this.layout.removeAllViews();
        this.layout.addView(myRadioGroup);
        // This local name hides the field; this.layout above is the container and layout below is
        // the shared button params.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int i = 0;
        for (Response155.CategoryItem item : userChannelList) {
            RadioButton radio = new RadioButton(context);
            radio.setButtonDrawable(android.R.color.transparent);
            radio.setLayoutParams(layout);
            radio.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            radio.setGravity(Gravity.CENTER_VERTICAL);
            radio.setId(_id + i);
            radio.setText(item.name);
            radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The first tab starts checked, blue and scaled by 1.286. It also gets 22dp left
            // padding where the others get 16dp.
            setRadioButtonTextProperty(radio,i == 0);
            if (i == 0) {
                // The first tab is checked before the listener is attached, so this initial
                // selection does not run onCheckedChanged.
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
        // On a tab change: restore the old tab, map the id to a position, resume that page's
        // cached view, enlarge and color the new tab, scroll the strip, then move the pager.
        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) myRadioGroup.findViewById(checkedId);
                oldRadioBtnButton.setScaleX(1.0f);
                oldRadioBtnButton.setScaleY(1.0f);
                setRadioButtonTextProperty(oldRadioBtnButton,false);
                oldRadioBtnButton = rb;
                // Example: checkedId 2003 gives position 3.
                int currentPos = checkedId - _id;
                myPagerAdapter.setCurrentItem(currentPos);
                rb.setScaleX(1.286f);
                rb.setScaleY(1.286f);
                setRadioButtonTextProperty(rb,true);
                int currentCheckedRadioLeft = rb.getLeft();
                // Scrolls so the checked tab's left edge sits one rdo2 dimension from the strip's
                // left edge.
                mHorizontalScrollView.smoothScrollTo(currentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
                // This fires onPageSelected, which clicks the same tab. An already checked
                // RadioButton does not change state on click, so the round trip stops there.
                mViewPager.setCurrentItem(currentPos);
            }
        });
    }

    /**
     * 切换tab字体样式
     *
     * @param radio     单个tab
     * @param isChecked 是否选中
     */
    private void setRadioButtonTextProperty(RadioButton radio, boolean isChecked) {
            // These colors override the ColorStateList set when the button was created.
            if (isChecked){
                radio.setTextColor(Color.parseColor("#007aff"));
            } else {
                radio.setTextColor(Color.parseColor("#333333"));
            }
    }

    private void initViewPager() {
        // Keeps the tab strip in step with swipes by clicking the tab whose id is position plus
        // _id.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                RadioButton radioButton = (RadioButton) myRadioGroup.findViewById(arg0 + _id);
                radioButton.performClick();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Keeps one page on each side of the current page attached.
        mViewPager.setOffscreenPageLimit(1);
        myPagerAdapter = new PartyPagerAdapter(context);
        mViewPager.setAdapter(myPagerAdapter);
    }
    //----------文字大小改变回调----------
    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb(){
        @Override
        public void sizeChanged(int size) {
            if(myPagerAdapter!=null){
                myPagerAdapter.refreshAllPage();
            }
            FontSizeManager.getIns().showPopHint(PartyMemberWorldActivity.this, rootLay);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(PartyMemberWorldActivity.this, rootLay);
        }
    };

    /**
     * Passes the comment-count change to every page created so far.
     */
    public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
        if (myPagerAdapter != null) {
            myPagerAdapter.updateReadingInformatinDetailEvent(event.type, event.infoId, event.count);
        }
    }

    /**
     * Keeps one page view per category id under the key "ci#" + id. Views are reused across
     * instantiate and destroy: destroyItem only detaches them, and only clearViewerPager empties
     * the cache.
     */
    static class PartyPagerAdapter extends PagerAdapter {
        private Context mContext;
        private List<Response155.CategoryItem> channelItemList;
        private Map<String, PartyMemberWorldBaseView> viewCaches = new HashMap<String, PartyMemberWorldBaseView>();

        public PartyPagerAdapter(Context ctx) {
            this.mContext = ctx;
        }

        @Override
        public int getCount() {
            return channelItemList != null ? channelItemList.size() : 0;
        }

        public Response155.CategoryItem getItem(int position) {
            return channelItemList != null ? channelItemList.get(position) : null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Response155.CategoryItem ci = channelItemList.get(position);
            // Example: a category with id 7 gets the key "ci#7".
            String tag = "ci#" + ci.id;
            PartyMemberWorldBaseView temp = viewCaches.get(tag);
            if (temp == null) {
                temp = new PartyMemberWorldInformationView(mContext, ci.id, ci.type);//普通页面
                viewCaches.put(tag, temp);
            }
            // Runs on every instantiation, including for a cached view, so a page that comes back
            // into range loads its data again.
            temp.initData();
            View mView = temp.getContentView();
            // The same key is set as the view tag so destroyItem can find the view with
            // findViewWithTag.
            mView.setTag("ci#" + ci.id);
            container.addView(mView);
            return mView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Guards against positions beyond a list that has since become shorter.
            if (position < channelItemList.size()) {
                Response155.CategoryItem ci = channelItemList.get(position);
                String tag = "ci#" + ci.id;
                View mView = container.findViewWithTag(tag);
                if (mView != null) {
                    container.removeView(mView);
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself, so the view is its own key.
            return view == o;
        }

        /**
         * 接受频道编辑修改
         */
        public void setChannelList(List<Response155.CategoryItem> list) {
            // Keeps the given list by reference and makes the pager re-query getCount.
            channelItemList = list;
            notifyDataSetChanged();
        }

        /**
         * Only pages already cached get onResume; a page never instantiated is skipped.
         */
        private void setCurrentItem(int currentSelectedPos){
            Response155.CategoryItem ci = channelItemList.get(currentSelectedPos);
            String tag = "ci#" + ci.id;
            PartyMemberWorldBaseView temp = viewCaches.get(tag);
            if (temp != null) {
                temp.onResume();
            }
        }

        /**
         * Lets each cached view clear its data, then drops every cached view.
         */
        public void clearViewerPager() {
            Collection<PartyMemberWorldBaseView> listview = viewCaches.values();
            for (PartyMemberWorldBaseView view : listview) {
                view.clearData();
            }
            viewCaches.clear();
        }

        /**
         * （评论数改变）刷新数据监听
         */
        public void updateReadingInformatinDetailEvent(int type, String infoId, int count) {
            Collection<PartyMemberWorldBaseView> list = viewCaches.values();
            for (PartyMemberWorldBaseView view : list) {
                view.updateReadingInformatinDetailEvent(type, infoId, count);
            }
        }

        /**
         * Only information views have freshList, so other page types are skipped.
         */
        public void refreshAllPage() {
            Collection<PartyMemberWorldBaseView> list = viewCaches.values();
            for (PartyMemberWorldBaseView view : list) {
                if(view instanceof PartyMemberWorldInformationView){
                    ((PartyMemberWorldInformationView)view).freshList();
                }
            }
        }
        public List<Response155.CategoryItem> getChannelList() {
            return channelItemList;
        }
    }
}
