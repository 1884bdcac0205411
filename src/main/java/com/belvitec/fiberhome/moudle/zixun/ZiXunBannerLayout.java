/*
 * Shows a news banner: a ViewPager of images that appears endless, a title line and a row of dots
 * marking the current item. setData copies the items into newInfoList, builds the PagerAdapter
 * once, resets the pager to position 0, rebuilds the dots and starts auto rolling. Pager positions
 * are folded modulo the list size both when pages are created and when a page is selected, so each
 * page maps back onto an item. A Handler advances one page every 8000 ms; touching or hiding the
 * view stops it, and releasing or showing the view restarts it. Tapping an image opens one of
 * three activities, chosen by the item's type and atlas flag.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询的banner
 */
public class ZiXunBannerLayout extends FrameLayout {

    private ViewPager viewPager;
    private FrameLayout layDotsWrapper;
    private DotsLayout layDots;
    private TextView txZxTitle;
    /**
     * Shared by the adapter, the page listener and the click handlers. Because it is final and
     * only cleared and refilled, they all see the latest data.
     */
    private final List<NewInfo> newInfoList = new ArrayList<>();
    private PagerAdapter adapter;


    public ZiXunBannerLayout(Context context) {
        this(context, null);
    }

    public ZiXunBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_zixun_banner, this);
        txZxTitle = (TextView) findViewById(R.id.tx_zxtitle);
        layDotsWrapper = (FrameLayout) findViewById(R.id.lay_dots_wrapper);
        layDots = new DotsLayout(context);
        layDotsWrapper.addView(layDots);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Folds the pager position onto the list, e.g. position 7 with 3 items selects
                // item 1. This divides by the list size, so the list must already hold items from
                // setData.
                position = position % newInfoList.size();
                txZxTitle.setText(newInfoList.get(position).title);
                layDots.setCurrIndex(position);
            }

            @Override

            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing on the pager cancels the pending auto-advance; lifting or cancelling
                // the touch schedules it again a full 8000 ms later.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.e("down");
                        stopRolling();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        LogUtil.e("up");
                        startRolling();
                        break;

                    default:
                        break;
                }
                // Returns false so the ViewPager still gets the touch and can be swiped.
                return false;
            }
        });
    }

    // 自动滚动处理
    private final Handler handler = new Handler();
    private final Runnable runRolling = new Runnable() {
        @Override
        public void run() {
            // Moves one page forward from wherever the pager is, including after a manual swipe,
            // then queues the next step, which makes the cycle repeat.
            int currIndex = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(currIndex);
            startRolling();
        }
    };

    private int mWidth;
    private int mHeight;


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
        this.mHeight = h;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes of this view or of an ancestor start or stop the cycle, so a hidden
        // banner does not keep paging.
        if (visibility == View.VISIBLE) {
            startRolling();
        } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopRolling();
        }
    }

    public void startRolling() {
        // Removing any pending run first keeps at most one runRolling queued, however often this
        // is called.
        stopRolling();
        handler.postDelayed(runRolling, 8000);
    }

    public void stopRolling() {
        handler.removeCallbacks(runRolling);
    }

    // 小红点状态
    static class DotsLayout extends LinearLayout {
        private int currIndex;
        private final List<ImageView> imageDotsList = new ArrayList<>();
        private LayoutParams lpDots;

        public DotsLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            lpDots = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            int leftMargin;
            leftMargin = BaseUtils.dip(3);
            lpDots.leftMargin = leftMargin;
            lpDots.rightMargin = leftMargin;

        }

        public int getCurrIndex() {
            return currIndex;
        }

        /**
         * Negative counts are ignored and zero removes every dot. All dots share one LayoutParams
         * with BaseUtils.dip(3) as both the left and right margin, and the first dot is selected
         * afterwards.
         */
        public void setData(int count) {
            if (count < 0) {
                return;
            }
            removeAllViewsInLayout();
            imageDotsList.clear();
            for (int i = 0; i < count; i++) {
                ImageView currDot = new ImageView(getContext());
                currDot.setImageResource(R.drawable.point_white);
                currDot.setLayoutParams(lpDots);
                addView(currDot);
                imageDotsList.add(currDot);
            }

            setCurrIndex(0);
        }

        public void setCurrIndex(int currIndex) {
            // An index at or past the dot count is ignored and the old selection stays. Otherwise
            // the selected dot gets point_white and the rest get point_black.
            if (currIndex < imageDotsList.size()) {
                this.currIndex = currIndex;
                ImageView currDot;
                for (int i = 0; i < imageDotsList.size(); i++) {
                    currDot = imageDotsList.get(i);
                    currDot.setImageResource(currIndex == i ? R.drawable.point_white : R.drawable.point_black);
                }
            }
        }
    }


    public void setData(final List<NewInfo> dataList) {
        // A null or empty list is ignored and the banner keeps its old items. After any call that
        // gets past this check, newInfoList is non-empty, which the modulo arithmetic below needs.
        if (dataList == null || dataList.size() < 1) {
            return;
        }
        newInfoList.clear();
        newInfoList.addAll(dataList);
        if (adapter == null) {
            adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    // A very large count makes the pager look endless; each position is mapped
                    // back onto newInfoList by modulo.
                    return 1073741823;
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Each page has its own ImageView, so destroying a page just removes that view
                    // from the container.
                    position = position % newInfoList.size();
                    if (newInfoList.size() > position) {
                        ImageView imageView = (ImageView) object;
                        if (imageView != null) {
                            container.removeView(imageView);
                        }
                    }
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // For example, pager position 10 with 4 items builds the page for item 2; mPos
                    // keeps that index for the click handler.
                    position  =  position % newInfoList.size();
                    final int mPos = position;
                    final ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()));
                    imageView.setMaxHeight(ScreenUtils.getScreenWidth(getContext()) * 2);
                    List<String> currUrlList = newInfoList.get(position).titleImage;
                    // Only the first title image is loaded, with its URL made absolute by
                    // ResServer. An item without images gets an empty ImageView.
                    if (currUrlList != null && currUrlList.size() > 0) {
                        String url = ResServer.getAbsResUrl(currUrlList.get(0));
                        Glide.with(MyApplication.getApplication())
                                .load(url)
                                .placeholder(R.drawable.default_banner)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .crossFade()
                                .into(imageView);
                    }
                    container.addView(imageView);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final List<NewInfo> picInfos = newInfoList;
                            // The item is read when the click happens, at the index captured when
                            // the page was built. Atlas items of type 2 open OnlyAtlasActivity at
                            // picture 0, type 4 opens ZhuanTiActivity, and anything else opens
                            // InfoDetailActivity with the id, category, atlas flag and type.
                            if (picInfos.get(mPos).isAtlas && picInfos.get(mPos).type == 2) {
                                // 跳转到组图
                                Bundle bundle = new Bundle();
                                bundle.putString("newsId", picInfos.get(mPos).id);
                                bundle.putInt("position", 0);
                                bundle.putBoolean("isOpenFromTuJi",true);
                                IntentUtil.goToActivity(imageView.getContext(), OnlyAtlasActivity.class, bundle);

                            }else if (picInfos.get(mPos).type == 4){
                                Bundle bundle = new Bundle();
                                bundle.putString("newsId", picInfos.get(mPos).id);
                                IntentUtil.goToActivity(imageView.getContext(), ZhuanTiActivity.class, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("newsId", picInfos.get(mPos).id);
                                bundle.putString("categoryid", picInfos.get(mPos).categoryId);
                                bundle.putBoolean("isAtlas", picInfos.get(mPos).isAtlas);
                                bundle.putInt("type", picInfos.get(mPos).type);
                                IntentUtil.goToActivity(imageView.getContext(), InfoDetailActivity.class, bundle);
                            }

                        }
                    });
                    return imageView;
                }


            };
            viewPager.setAdapter(adapter);
        }
        // The adapter is set again and notified on every call, so the pager drops its old pages
        // and rebuilds them from the refreshed list.
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Pager position 0 maps to item 0, matching the dot selection and title set below.
        viewPager.setCurrentItem(0);
        layDots.setData(dataList.size());
        txZxTitle.setText(dataList.get(0).title);
        // Restarts the 8000 ms cycle from this moment.
        startRolling();
    }

}
