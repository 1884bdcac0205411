/*
 * Lets the user page through a list of chosen photos, choose whether to send them as originals,
 * and return the list to the caller. initData reads the PhotoInfo list from the "photo_list"
 * extra, gives the same list to PhotoAdapter for the ViewPager, and sets the page title and send
 * label. The original toggle writes isOriginal into every PhotoInfo. The send button returns that
 * list under RESULT_EXTRA_KEY with RESULT_OK. Tapping a page slides the header and footer out, or
 * back in.
 */
package com.belvitec.fiberhome.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.common.view.TouchImageView;
import com.belvitec.fiberhome.model.PhotoInfo;
import com.belvitec.fiberhome.util.FileSizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Des:相册
 *
 */
public class PhotoBrowseActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Created in initView, so initView must run before initData fills it.
     */
    private PhotoAdapter adapter;

    //toolbar
    private TitleView titleView;
    private FrameLayout headerView;
    private FrameLayout footerView;
    private ViewPager viewPager;
    private TextView sure_num ;
    /**
     * The adapter shares this list and it is returned as the result, so isOriginal changes reach
     * the caller.
     */
    private ArrayList<PhotoInfo> uriList;
    public static final String RESULT_EXTRA_KEY = "photo_list";

    /**
     * False while the header and footer are visible; updateHeaderAndFooter flips it each time it
     * starts an animation.
     */
    private boolean lastHiderState = false;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_browse;
    }

    @Override
    protected void initView() {
        phote_select_img=(ImageView)findViewById(R.id.phote_select_img);
        findViewById(R.id.ori_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag applies to every photo at once, not just the current page.
                isOriPic = !isOriPic;

                for(PhotoInfo p : uriList){
                    p.isOriginal = isOriPic;
                }

                setShowSize();
            }
        });
        phote_select_img_text = (TextView)findViewById(R.id.phote_select_img_text);
        titleView = (TitleView) findViewById(R.id.titleView);
        sure_num = (TextView) findViewById(R.id.next) ;
        sure_num.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        headerView = (FrameLayout) findViewById(R.id.header_view);
        footerView = (FrameLayout) findViewById(R.id.footer_view);

        addLeftReturnMenu();

        adapter = new PhotoAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageListener());


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.next:
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // Returns the whole list received, with isOriginal set by the toggle.
                bundle.putSerializable(RESULT_EXTRA_KEY, uriList);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void initData() {
        Intent i = getIntent();
        if(i != null){
            // This key equals RESULT_EXTRA_KEY, so the caller sends and receives the list under
            // one name.
            uriList = (ArrayList<PhotoInfo>) i.getSerializableExtra("photo_list");

            setShowSize();

            adapter.setDataList(uriList);
            viewPager.setCurrentItem(0);
            setCurrentTitle(0);
            // Example: three photos show "发送(3/N)", where N is
            // PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT.
            sure_num.setText("发送("+uriList.size()+"/"+PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT+")");
        }
    }
    private ImageView phote_select_img;//选择图片的
    private TextView phote_select_img_text;//图片的KB
    private boolean isOriPic=false;//是否为原图

    @Override
    public void finish(){
        super.finish();
        // The fade is applied only when ActivityCollector reports more than one activity.
        if(ActivityCollector.size()>1)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Example: sizes of 100 and 250 sum to 350, which FileSizeUtil.FormetFileSize formats. The
     * size is shown only in original mode, and the icon switches between two drawables to match.
     */
    private void setShowSize() {//设置显示图片的大小
        long size = 0;
        for(PhotoInfo p : uriList){
            size+=p.size;
        }

        if(isOriPic){

            phote_select_img_text.setText("原图("+FileSizeUtil.FormetFileSize(size)+")");
            phote_select_img.setBackgroundResource(R.drawable.icon_data_select);
        }else {
            phote_select_img_text.setText("原图");
            phote_select_img.setBackgroundResource(R.drawable.icon_data_select2);

        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setCurrentTitle(position);
        }
    }

    private void setCurrentTitle(int pos) {
        // Pages are numbered from 1; for example, position 0 of 4 reads "1/4".
        titleView.setTitle(String.valueOf(pos + 1) + "/" + String.valueOf(adapter.getCount()));
    }

    private void updateHeaderAndFooter() {//显示和隐藏头部和底部
        if (lastHiderState) {
            ViewPropertyAnimator.animate(headerView).translationY(0);
            ViewPropertyAnimator.animate(footerView).translationY(0);
        } else{
            // Moves the header up by its own measured height and the footer down by its own, so
            // both slide off their screen edges.
            ViewPropertyAnimator.animate(headerView).translationY(-headerView.getMeasuredHeight());
            ViewPropertyAnimator.animate(footerView).translationY(footerView.getMeasuredHeight());
        }
        lastHiderState = !lastHiderState;
    }

    private class PhotoAdapter extends PagerAdapter {

        /**
         * Set by setDataList; it points to the same list object as the activity's uriList.
         */
        private List<PhotoInfo> uriList;

        @Override
        public void destroyItem(View container, int position, Object object) {
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }

        @Override
        public int getCount() {
            return uriList == null ? 0 : uriList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creates a new zoomable view for each page. The pager removes pages it no longer
            // keeps through destroyItem.
            TouchImageView image = new TouchImageView(PhotoBrowseActivity.this);
            container.addView(image);

            // Glide shows default_zixun while loading and caches both the source and the
            // transformed image on disk.
            Glide.with(PhotoBrowseActivity.this).load(uriList.get(position).url)
                    .placeholder(R.drawable.default_zixun)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(image);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateHeaderAndFooter();
                }
            });

            return image;
        }

        public void setDataList(ArrayList<PhotoInfo> uris) {
            uriList = uris;
            // Notifying makes the pager read getCount again, which returns 0 until a list is set.
            this.notifyDataSetChanged();
        }
    }
}
