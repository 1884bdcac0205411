/*
 * Previews, full screen, a single image whose path arrives in the SEND_LOCAL_PATH extra, and lets
 * the user confirm sending it. The right title menu returns that same path with RESULT_OK; the
 * back menu finishes without setting a result. A ViewPager holding one page shows the image
 * through Glide, and tapping the image slides the top and bottom bars off screen and back. The
 * activity registers with ActivityCollector in onCreate and unregisters in onDestroy.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.ResServer;

import java.util.ArrayList;
import java.util.List;

public class RecommendPhotoActivity extends Activity {
    private TitleView titleView;
    private LayoutInflater inflater;
    public static final String SEND_LOCAL_PATH = "sendLocalPath";
    private List<View> list;
    private ViewPager view_pager;
    private MyAdapter adapter;
    private View item, bottomView;
    private TextView desc;
    public Gson gson;
    public String userId;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView( R.layout.activity_photo_view2);
        gson = new Gson();
        userId = MyApplication.getApplication().getUserId_2();
        initView();
    }

    /**
     * Uses request code 15, so the caller's onActivityResult should check for 15 and read
     * SEND_LOCAL_PATH from the returned intent.
     */
    public static void startPhotoShow(Activity currentActivity,String path){
        Intent intent = new Intent();
        intent.setClass(currentActivity,RecommendPhotoActivity.class);
        intent.putExtra(SEND_LOCAL_PATH, path);
        currentActivity.startActivityForResult(intent, 15);
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private View topView;
    private Button btn;
    private String newsId;
    private String sendLocalPath;
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

    protected void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);
        bottomView = findViewById(R.id.bottomView);
        topView = findViewById(R.id.topView);
        desc = (TextView) findViewById(R.id.img_desc);
        sendLocalPath = getIntent().getStringExtra(SEND_LOCAL_PATH);
        titleView.setBackGround(Color.parseColor("#000000"));
        if (titleView != null)
            titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, onBackClickListener);

        titleView.addRightTextMenu(this, R.string.send, 20, onRightClickListener);
        // The bottom bar starts hidden, though showTopAndBottom still animates its translation.
        bottomView.setVisibility(View.GONE);
        showData();
    }

    protected void showData() {
        titleView.setTitle("预览");

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        list = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        // The pager gets exactly one page, so getCount is always 1 here.
        item = inflater.inflate(R.layout.item3, null);
        list.add(item);
        // 为Viewpager加入adapter
        adapter = new MyAdapter(list);
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(0);
    }

    public View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // The path is echoed back unchanged; this screen never edits the image.
            intent.putExtra(SEND_LOCAL_PATH, sendLocalPath);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    public View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           finish();
        }
    };
    /**
     * True while the bars are in place; each image tap flips it after animating.
     */
    private boolean show = true;

    protected void showTopAndBottom() {
        if (show) {
            // Moves each bar by its own measured height, e.g. a 48-pixel top bar goes to
            // translationY -48 and a 48-pixel bottom bar to +48, taking both fully off screen.
            ViewPropertyAnimator.animate(topView).translationY(-topView.getMeasuredHeight());
            ViewPropertyAnimator.animate(bottomView).translationY(bottomView.getMeasuredHeight());
        } else {
            ViewPropertyAnimator.animate(topView).translationY(0);
            ViewPropertyAnimator.animate(bottomView).translationY(0);
        }
        show = !show;
    }

    // 适配器

    private class MyAdapter extends PagerAdapter {


        private List<View> mList;

        public MyAdapter(List<View> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the page view but keeps it in mList, so instantiateItem can add the same
            // view back later.
            container.removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mList.get(position);
            // The shared image field is reassigned to the page's ImageView on each instantiation.
            image = (ImageView) v.findViewById(R.id.image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTopAndBottom();
                }
            });
            String url = sendLocalPath;

            // With an empty path nothing is loaded and the page stays blank.
            if (!TextUtils.isEmpty(url)) {
                // A leading "/" is treated as a local file path; anything else is resolved through
                // the one-argument ResServer.getAbsResUrl.
                if (url.startsWith("/")) {
                    Glide.with(RecommendPhotoActivity.this)
                            .load(url)
                            .fitCenter()
                            .placeholder(R.drawable.default_banner)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into(image);
                } else {
                    Glide.with(RecommendPhotoActivity.this)
                            .load(ResServer.getAbsResUrl(url))
                            .fitCenter()
                            .placeholder(R.drawable.default_banner)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into(image);
                }
            }
            // The view is removed before adding because the same View object is reused for the
            // page; adding a view that still has a parent would throw, and removing a view that is
            // not a child does nothing.
            container.removeView(mList.get(position));
            container.addView(mList.get(position));
            return mList.get(position);
        }

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are dropped and the pager emptied so this destroyed activity's views are not
        // held through these fields.
        inflater = null;
        bottomView = null;
        item = null;
        titleView = null;
        adapter = null;
        topView = null;
        if (view_pager != null) {
            view_pager.removeAllViews();
            view_pager = null;
        }
        ActivityCollector.removeActivity(this);
    }
}
