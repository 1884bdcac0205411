/*
 * Full-screen image pager that lets the user toggle each image in or out of the shared static
 * selection XianShangActivity2.imagePathList. With type 1 the pages are built from the current
 * selection; any other type uses a fixed list of three captioned images and hides the confirm
 * button. The position field tracks the visible page; MyListener updates it, and it drives the
 * "n/total" title, the right-hand select icon and the indicator dots. Removing an image drops it
 * from three parallel lists (list, dataList, urls) at the same index, and the activity finishes
 * when none remain.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.model.ImageItem;
import com.belvitec.fiberhome.moudle.activity.xianshang.UploadImgActivity;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity {

    private List<View> list;
    private ViewPager view_pager;
    private MyAdapter adapter;
    private TitleView titleView;
    private ImageView image;
    private ImageView[] indicator_imgs;
    private List<ImageItem> dataList;
    private int position;
    private boolean showPoint;
    private List<String> urls;
    private View item;
    private LayoutInflater inflater;
    private TextView sure_num;
    private TextView desc;
    /**
     * Start layer for fadeInDisplay's cross-fade.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
    private int type;

    // 标题栏右侧选择按钮点击事件
    public View.OnClickListener onRightMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 判断是否已经选中，选中则删除，反之添加
            if (XianShangActivity2.imagePathList.contains(dataList.get(position).imagePath)) {
                // Deselect path: the page is removed at the same index from list, dataList and
                // urls so the three lists stay aligned; because getItemPosition returns
                // POSITION_NONE, notifyDataSetChanged then rebuilds every page.
                XianShangActivity2.imagePathList.remove(dataList.get(position).imagePath);
                list.remove(position);
                dataList.remove(position);
                urls.remove(position);
                // When the last image is removed, the screen closes instead of showing an empty
                // pager.
                if (dataList.size() == 0) {
                    finish();
                    return;
                }
                titleView.setTitle(getTitles());
                adapter.notifyDataSetChanged();
            } else {
                // The selection is capped at MAX; the toast reports the current size, which is at
                // least MAX at this point.
                if (XianShangActivity2.imagePathList.size() >= XianShangActivity2.MAX) {
                    ToastUtil.showShort(context, "最多只能选择" + XianShangActivity2.imagePathList.size() + "张");
                    return;
                }
                // Swaps the icon to the selected one before adding the path, so the menu matches
                // the new state.
                titleView.removeAllRightMenu(false);
                titleView.addRightDrawableMenu(context, R.drawable.icon_data_select, 20, 20, onRightMenuClickListener);
                XianShangActivity2.imagePathList.add(dataList.get(position).imagePath);
            }
            // Label reflects the shared selection size, e.g. 3 selected gives "确定(3)" and 0 gives
            // plain "确定".
            sure_num.setText("确定" + (XianShangActivity2.imagePathList.size() == 0 ? "" : ("(" + XianShangActivity2.imagePathList.size() + ")")));
        }

    };

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_view;
    }

    public String getTitles() {
        // One-based page counter, e.g. position 0 of 3 images gives "1/3".
        return (position + 1) + "/" + dataList.size();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Rebuilds the right menu from scratch so only one icon exists: icon_data_select for a path
     * already in the selection, icon_data_select2 otherwise.
     */
    public void updateRightMenu(int position) {
        titleView.removeAllRightMenu(false);
        if (XianShangActivity2.imagePathList.contains(dataList.get(position).imagePath)) {
            titleView.addRightDrawableMenu(this, R.drawable.icon_data_select, 20, 20, onRightMenuClickListener);
        } else {
            titleView.addRightDrawableMenu(this, R.drawable.icon_data_select2, 20, 20, onRightMenuClickListener);
        }
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);
        sure_num = (TextView) findViewById(R.id.next);
        addLeftReturnMenu();
        // Placeholder title, replaced by getTitles() once dataList is built below.
        titleView.setTitle("1/2");
        titleView.setBackgroundColor(Color.parseColor("#000000"));

        sure_num.setText("确定" + (XianShangActivity2.imagePathList.size() == 0 ? "" : ("(" + XianShangActivity2.imagePathList.size() + ")")));

        // Must be a valid index into dataList, because updateRightMenu below indexes it directly.
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);

        showPoint = getIntent().getBooleanExtra("showPoint", true);
        // Type 1 previews the current selection, so every page starts out selected.
        if (type == 1) {
            dataList = new ArrayList<ImageItem>();
            for (String s : XianShangActivity2.imagePathList) {
                dataList.add(new ImageItem(s, true));
            }
        } else {
            // Other types show three fixed captioned images; the confirm button is hidden since it
            // does not apply.
            dataList = new ArrayList<ImageItem>();
            dataList.add(new ImageItem("http://image.tianjimedia.com/uploadImages/2012/233/58/ULS9C29A6MW3.jpg", true, "11111111"));
            dataList.add(new ImageItem("http://cimg.163.com/photo/0001/2005-09-05/1ST8LJL600EK0001.jpg", false, "2222"));
            dataList.add(new ImageItem("http://image.tianjimedia.com/uploadImages/2012/233/38/TM348Z35Q5FR.jpg", false, "33333333333"));
            sure_num.setVisibility(View.GONE);
        }

        updateRightMenu(position);

        // URLs run parallel to dataList, index for index; the pager and the dots both read from
        // this list.
        urls = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++) {
            urls.add(dataList.get(i).imagePath);
        }

        titleView.setTitle(getTitles());
        // The array is sized for every page but filled only by initIndicator, so its entries stay
        // null when showPoint is false.
        indicator_imgs = new ImageView[urls.size()];

        view_pager = (ViewPager) findViewById(R.id.view_pager);

        list = new ArrayList<View>();
        inflater = LayoutInflater.from(this);
        // One page view is inflated per image up front; instantiateItem reuses these views instead
        // of inflating new ones.
        for (int i = 0; i < urls.size(); i++) {
            item = inflater.inflate(R.layout.item2, null);
            list.add(item);
        }
        adapter = new MyAdapter(list, type);
        view_pager.setAdapter(adapter);
        // Opens on the requested page; the listener is attached afterwards, so this initial jump
        // does not go through onPageSelected.
        view_pager.setCurrentItem(position);
        view_pager.setOnPageChangeListener(new MyListener());
        if (showPoint) {
            initIndicator();
        }
    }

    public void gotoNext(View v) {
        IntentUtil.goToActivity(context, UploadImgActivity.class);
    }

    @Override
    protected void initData() {
    }

    private void initIndicator() {
        // Adds one 12dp dot per image with 4dp side and 6dp top and bottom margins; only the
        // starting page's dot is lit.
        View v = findViewById(R.id.indicator);
        for (int i = 0; i < urls.size(); i++) {
            // 加载底部的小圆点
            ImageView imgView = new ImageView(this);
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 12));
            params_linear.setMargins(DensityUtils.dip2px(context, 4), DensityUtils.dip2px(context, 6), DensityUtils.dip2px(context, 4), DensityUtils.dip2px(context, 6));
            imgView.setLayoutParams(params_linear);
            indicator_imgs[i] = imgView;

            if (i == position) {
                indicator_imgs[i].setBackgroundResource(R.drawable.current_page_light);
            } else {
                indicator_imgs[i].setBackgroundResource(R.drawable.current_page_dark);
            }

            ((ViewGroup) v).addView(indicator_imgs[i]);
        }
    }

    private class MyAdapter extends PagerAdapter {
        private List<View> mList;
        private int type;

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces the pager to recreate all pages on
            // notifyDataSetChanged, which is what makes a removed image disappear.
            return POSITION_NONE;
        }

        public MyAdapter(List<View> list, int type) {
            this.mList = list;
            this.type = type;
        }

        @Override
        public void destroyItem(View collection, int position, Object o) {
            // Detaches the page view from the pager; the view stays in mList and can be attached
            // again later.
            View view = (View) o;
            ((ViewPager) collection).removeView(view);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mList.get(position);
            // image and desc are activity fields overwritten on each call, so they point at the
            // most recently built page, not necessarily the visible one.
            image = (ImageView) view.findViewById(R.id.image);
            desc = (TextView) view.findViewById(R.id.img_desc);
            if (type != 1) {
                desc.setText(dataList.get(position).desc);
            } else {
                desc.setVisibility(View.GONE);
            }

            // Glide shows default_banner until the image loads, caches the original source on disk
            // and cross-fades the result in.
            Glide.with(PhotoActivity.this).load(urls.get(position))
                    .placeholder(R.drawable.default_banner)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(image);

            // The page view is reused from mList, so it is removed first; adding a view that
            // already has a parent throws IllegalStateException.
            container.removeView(mList.get(position));
            container.addView(mList.get(position));
            return mList.get(position);
        }

    }

    private class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Keeps position, the dots, the title and the select icon in step with the page the user
         * swipes to.
         */
        @Override
        public void onPageSelected(int selectedPosition) {
            // 切换滑点图片
            setPosition(selectedPosition);
            // Dots are redrawn only when they were created; otherwise the array holds nulls.
            if (showPoint) {
                for (int i = 0; i < indicator_imgs.length; i++) {
                    indicator_imgs[i].setBackgroundResource(R.drawable.current_page_dark);
                }
                indicator_imgs[selectedPosition].setBackgroundResource(R.drawable.current_page_light);
            }
            titleView.setTitle(getTitles());

            updateRightMenu(selectedPosition);
        }

    }

    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        // Cross-fades over 500 ms from the transparent start layer to the given bitmap.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
}
