/*
 * Shows an auto-scrolling banner of up to five images with indicator dots, and opens a detail
 * screen when an image is tapped. setBannerImgs caps the list, shows the matching dots, builds one
 * ImageView per image and installs a fresh adapter. With more than one image, the adapter reports
 * a very large page count so positions wrap by modulo, and updateIndex moves one page every five
 * seconds while the view is visible. Page selection updates scrollIndex and the lit dot, and a
 * touch that ends near where it started runs clickProcess. onFinishInflate must run before
 * setBannerImgs, because it binds the pager and the five dot views.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response007;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.mainpage.department.DepartmentActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.moudle.statistic.StatHelper;
import com.belvitec.fiberhome.moudle.zixun.OnlyAtlasActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {
    private ViewPager bannerPager;
    /**
     * The five dot views in layout order; dot i stands for image i, and the current page maps to a
     * dot by modulo indCount.
     */
    private List<ImageView> indicators = new ArrayList<>();
    private int scrollIndex = 0;//当前滚动的index
    private static final long BANNER_UPDATE_INTERVAL = 5000;//轮播图切换间隔
    private BannerAdapter adapter;
    private int indCount;//指示器个数
    private float downX;
    private float downY;
    /**
     * Pixel threshold below which a down/up pair counts as a tap rather than a swipe.
     */
    private int clickDetalDis = 20;
    /**
     * Height of a strip at the bottom edge of each image where touches are not consumed.
     */
    private int unClickableDis = BaseUtils.dip(2);
    private static final int MAX_PAGE_CNT = 5;//最多显示5页
    /**
     * Virtual page count used when there are two or more images, so the user can swipe in one
     * direction for a long time while pages wrap by modulo.
     */
    private static final int MAX_SCROOL_INDEX = 100000;
    //touch
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downX = motionEvent.getY();
                    downY = motionEvent.getY();

                    // A press within the bottom unClickableDis of the image returns false, so no
                    // tap is processed for it.
                    if((view.getHeight() - downY) < unClickableDis){
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Both differences are taken from getY() against the values saved on
                    // ACTION_DOWN; only when both stay below clickDetalDis is the gesture treated
                    // as a tap.
                    if((motionEvent.getY() - downX) < clickDetalDis &&
                            (motionEvent.getY()- downY)  < clickDetalDis){
                        clickProcess();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    //update scroll index
    private Runnable updateIndex = new Runnable() {
        @Override
        public void run() {
            // Auto-scroll runs only with two or more images; otherwise the runnable ends without
            // reposting itself, and scrolling stops until the next visibility change.
            if(indCount >= 2) {
                // Once the index passes MAX_SCROOL_INDEX it restarts at 1 instead of growing
                // further.
                if (scrollIndex > MAX_SCROOL_INDEX) {
                    scrollIndex = 1;
                }else {
                    scrollIndex++;
                }
                bannerPager.setCurrentItem(scrollIndex);
                // Removing before reposting keeps a single pending callback, so the interval does
                // not shrink when run is triggered again.
                bannerPager.removeCallbacks(this);
                bannerPager.postDelayed(updateIndex, BANNER_UPDATE_INTERVAL);
            }
        }
    };

    private List<Response007.BannerInfo> imgList = new ArrayList<>();
    private List<ImageView> viewList = new ArrayList<>();

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(R.layout.banner_view_layout, this);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        bannerPager = (ViewPager) findViewById(R.id.banner_pager);

        ImageView indicator;
        indicator = (ImageView) findViewById(R.id.banner_1);
        indicators.add(indicator);
        indicator = (ImageView) findViewById(R.id.banner_2);
        indicators.add(indicator);
        indicator = (ImageView) findViewById(R.id.banner_3);
        indicators.add(indicator);
        indicator = (ImageView) findViewById(R.id.banner_4);
        indicators.add(indicator);
        indicator = (ImageView) findViewById(R.id.banner_5);
        indicators.add(indicator);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                scrollIndex = i;
                // Example: with 3 images, virtual page 7 lights dot 7 % 3 = 1.
                setBannerIndicator(i % indCount);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void setBannerIndicator(int id){
        // The selected dot gets the white drawable and all others get the black one; dots beyond
        // indCount are not touched.
        for(int i = 0; i < indCount; i++){
            if(i == id)
                indicators.get(i).setImageResource(R.drawable.point_white);
            else
                indicators.get(i).setImageResource(R.drawable.point_black);
        }
    }
    private void setBannerCnt(int count){
        indCount = count;
        // Dots past the image count are hidden; a count of 0 hides all five.
        for (int i = 0; i < indicators.size(); i++) {
            if (i < indCount)
                indicators.get(i).setVisibility(VISIBLE);
            else
                indicators.get(i).setVisibility(GONE);
        }
    }

    //set img list
    private void setBannerData(List<Response007.BannerInfo> imgs, int limitCnt){
        imgList.clear();
        // Copies the first limitCnt entries, so limitCnt must not exceed imgs.size().
        for(int i = 0; i < limitCnt; i++){
            imgList.add(imgs.get(i));
        }
    }

    //如果轮播图没有更新则返回true
    private boolean isBannerExist(List<Response007.BannerInfo> imgs){
        // Compares stored and new images pairwise with equals, only over indices present in both
        // lists. Example: stored [A,B] and new [A,B,C] count as unchanged, so no rebuild happens.
        // An empty stored list always forces a rebuild.
        if(imgList.size() == 0){
            return false;
        }

        int i = 0;
        for(Response007.BannerInfo img : imgList){
            if((i < imgs.size()) && (!img.equals(imgs.get(i)))){
                return false;
            }
            i++;
        }
        return true;
    }

    // 设置轮播图
    public void setBannerImgs(@NonNull List<Response007.BannerInfo> imgs) {
        if(!isBannerExist(imgs)) {
            // Example: 8 images give cnt 5; 3 images give cnt 3.
            int cnt = (imgs.size() > MAX_PAGE_CNT ? MAX_PAGE_CNT : imgs.size());
            setBannerCnt(cnt);
            setBannerData(imgs, cnt);
            initViews(cnt);
            // A new adapter makes the pager drop its old pages, and scrollIndex is reset to match
            // page 0.
            adapter = new BannerAdapter();
            bannerPager.setAdapter(adapter);
            scrollIndex = 0;
            adapter.notifyDataSetChanged();
        }
    }

    private void clickProcess(){
        // Maps the virtual page to its image by modulo, which needs at least one image so that
        // indCount is not zero.
        Response007.BannerInfo info = imgList.get(scrollIndex % indCount);
        Context context = getContext();
        Bundle b = new Bundle();
        // objectType 1 or 3 opens news-style screens and 2 opens activity screens; any other value
        // opens nothing but is still counted below.
        switch (info.objectType){
            case 1:
            case 3:
                // type 4 opens a department page, and type 2 with isAtlas opens the atlas viewer
                // at its first picture. Every other case opens the info detail screen with id,
                // atlas flag and type.
                if(info.type == 4){//服务中心
                    DepartmentActivity.toActivity(context,String.valueOf(info.id));
                }else if((info.type == 2) && (info.isAtlas)){
                    Intent intent = new Intent(context, OnlyAtlasActivity.class); //图集
                    b.putBoolean("isOpenFromTuJi", true);
                    b.putString("newsId", String.valueOf(info.id));
                    b.putInt("position", 0);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, InfoDetailActivity.class);
                    b.putString("newsId", String.valueOf(info.id));
                    b.putBoolean("isAtlas", info.isAtlas);
                    b.putInt("type", info.type);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
                break;
            case 2://活动详情
                b.putString("activityId", String.valueOf(info.id));
                b.putString("typeid",String.valueOf(info.type));
                Intent intent = null;

                // Activity items of type 7 open the order detail screen; all other activity types
                // open the activity detail screen.
                if (info.type == 7) {
                    intent = new Intent(context, OrderDetailInfoActivity.class);
                } else {
                    intent = new Intent(context,
                            ActivityDetailInfoActivity.class);
                }

                intent.putExtras(b);
                context.startActivity(intent);
                break;
            default:
                break;
        }
        // Counted for every tap that reaches this method, including unrecognised objectTypes.
        StatHelper.increase(30006);
    }

    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any pending tick is cancelled first, so repeated visibility changes never stack timers,
        // and hiding the view stops auto-scroll.
        bannerPager.removeCallbacks(updateIndex);
        if(visibility == View.VISIBLE){
            bannerPager.postDelayed(updateIndex, BANNER_UPDATE_INTERVAL);
        }
    }
    private void initViews(int size) {
        // Builds one ImageView per image; the same view is reused for every virtual page that maps
        // to that image.
        viewList.clear();
        for(int i = 0; i < size; i++){
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewList.add(i, imageView);
        }
        //需要再次调用notifyDataSetChanged()
    }//轮播
    class BannerAdapter extends PagerAdapter {

        public BannerAdapter() {
        }

        @Override
        public int getCount() {
            // Zero or one image gives the exact count, so a single banner cannot be swiped; more
            // images give the large virtual count.
            return (imgList.size() <= 1 ? imgList.size() : MAX_SCROOL_INDEX);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // Example: with 5 images, virtual position 12 shows image 12 % 5 = 2.
            position = position % imgList.size();
            List<String> imgs = imgList.get(position).titleImage;

            ImageView view = viewList.get(position);
            // Loads the first title image, resized for the screen width, with the default drawable
            // as placeholder; an item with no title image shows only the default drawable.
            if(imgs != null && imgs.size() != 0){
                String url = ResServer.getAbsResUrl(imgs.get(0));
                url = OSSAndroidUpload.getThumbnailResourceUrl(url,
                        BaseUtils.getScreenWidth(getContext()));
                Glide.with(getContext())
                        .load(url)
                        .placeholder(R.drawable.mainpage_banner_default)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .into(view);
            }else {
                Glide.with(getContext())
                        .load(R.drawable.mainpage_banner_default)
                        .crossFade()
                        .into(view);
            }

            // One ImageView backs many positions and destroyItem never removes it, so it is added
            // only if it is not already a child; adding a view that already has a parent would
            // throw.
            if (container.indexOfChild(view) < 0)
                container.addView(view);

            view.setOnTouchListener(touchListener);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
