/*
 * Shows a swipeable full-screen image viewer whose pick state lives in the static
 * CommentActivity.imagePathList, shared with another screen. With type 1 the pages are built from
 * that shared list and the confirm label shows how many are picked. Otherwise a fixed set of three
 * network images with descriptions is shown and the confirm label is hidden. dataList, urls and
 * the pre-inflated page views in list are kept index-aligned, so the right-menu handler removes an
 * entry from all three at the same index. Paging updates position, the title, the optional dot
 * indicator and the pick icon.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.graphics.Color;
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
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity5 extends BaseActivity {

    private ViewPager view_pager;
    private MyAdapter adapter;
    /**
     * Page views index-aligned with dataList and urls; an unpick removes from all three together.
     */
    private List<View> list;
    private View item;
    private List<String> urls;
    private ImageView image;
    private TextView desc;
    /**
     * One dot per page, filled only by initIndicator, so it holds nulls when showPoint is false;
     * onPageSelected touches it only when showPoint is true.
     */
    private ImageView[] indicator_imgs;
    private int position;
    private int type;// 0网络图片 1本地相机拍照图片
    private boolean showPoint;
    private TitleView titleView;
    private TextView sure_num;
    private LayoutInflater inflater;

    private List<ImageItem> dataList;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_view;
    }

    public String getTitles() {
        // Builds the 1-based title, e.g. position 1 of 3 images gives "2/3".
        return (position + 1) + "/" + dataList.size();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View.OnClickListener onRightMenuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A page whose path is already in the shared list is unpicked and dropped from the
            // viewer. Its view, item and url are removed at the same index so the lists stay
            // aligned, and if nothing is left the screen closes.
            if (CommentActivity.imagePathList.contains(dataList.get(position).imagePath)) {
                CommentActivity.imagePathList.remove(dataList.get(position).imagePath);
                list.remove(position);

                dataList.remove(position);
                urls.remove(position);

                if (dataList.size() == 0) {
                    finish();
                    return;
                }

                titleView.setTitle(getTitles());
                // The pager discards and rebuilds every page from the shortened list because
                // getItemPosition returns POSITION_NONE.
                adapter.notifyDataSetChanged();
            } else {
                // Picking is capped at three shared paths; this branch runs only at size 3 or
                // more, so the toast names the current size, e.g. 3.
                if (CommentActivity.imagePathList.size() >= 3) {
                    ToastUtil.showShort(context, "最多只能选择" + CommentActivity.imagePathList.size() + "张");
                    return;
                }
                // Switches the icon to the picked state before the path is added to the shared
                // list.
                titleView.removeAllRightMenu(false);
                titleView.addRightDrawableMenu(context, R.drawable.icon_data_select, 20, 20, onRightMenuClickListener);

                CommentActivity.imagePathList.add(dataList.get(position).imagePath);
            }
            // The confirm label shows the count only when it is non-zero, e.g. two shared paths
            // give "确定(2)" and none gives "确定".
            sure_num.setText("确定" + (CommentActivity.imagePathList.size() == 0 ? "" : "(" + CommentActivity.imagePathList.size() + ")"));
        }
    };

    public void updateRightMenu(int position) {
        titleView.removeAllRightMenu(false);
        // Pick state is read from the shared list by path, not stored on the item.
        if (CommentActivity.imagePathList.contains(dataList.get(position).imagePath)) {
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
        titleView.setTitle("1/2");
        sure_num.setText("确定" + (CommentActivity.imagePathList.size() == 0 ? "" : "(" + CommentActivity.imagePathList.size() + ")"));
        titleView.setBackgroundColor(Color.parseColor("#000000"));

        position = getIntent().getIntExtra("position", 0);//跳转第几张图片
        type = getIntent().getIntExtra("type", 0);//是否是本地相机拍照
        showPoint = getIntent().getBooleanExtra("showPoint", true);//是否显示标示点

        // type 1 mirrors the shared list, so every page starts out picked, and unpicking one
        // removes it from the viewer.
        if (type == 1) {
            dataList = new ArrayList<>();
            for (String imagePath : CommentActivity.imagePathList) {
                dataList.add(new ImageItem(imagePath, true));
            }
        } else {
            dataList = new ArrayList<>();
            dataList.add(new ImageItem("http://image.tianjimedia.com/uploadImages/2012/233/58/ULS9C29A6MW3.jpg", true, "11111111"));
            dataList.add(new ImageItem("http://cimg.163.com/photo/0001/2005-09-05/1ST8LJL600EK0001.jpg", false, "2222"));
            dataList.add(new ImageItem("http://image.tianjimedia.com/uploadImages/2012/233/38/TM348Z35Q5FR.jpg", false, "33333333333"));

            // Outside camera mode the confirm label is hidden.
            sure_num.setVisibility(View.GONE);
        }

        // Runs after dataList exists, since it reads the start page's path.
        updateRightMenu(position);
        urls = new ArrayList<>();
        for (int x = 0; x < dataList.size(); x++) {
            // urls take the image paths as they are, with no conversion.
            urls.add(dataList.get(x).imagePath);
        }
        titleView.setTitle(getTitles());
        indicator_imgs = new ImageView[urls.size()];
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        list = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        for (int i = 0; i < urls.size(); i++) {
            item = inflater.inflate(R.layout.item2, null);
            list.add(item);
        }
        // type is passed so that camera-mode pages hide the description.
        adapter = new MyAdapter(list, type);
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(position);
        view_pager.setOnPageChangeListener(new MyListener());
        // The dot indicator is built only when showPoint is true, which is the default when the
        // extra is absent.
        if (showPoint) {
            initIndicator();
        }
    }

    public void gotoNext(View view) {
        // Just closes the screen; picks already sit in the shared static list, so no result is
        // set.
        finish();
    }

    @Override
    protected void initData() {

    }

    private void initIndicator() {
        View indicator = findViewById(R.id.indicator);
        for (int i = 0; i < urls.size(); i++) {
            ImageView imgView = new ImageView(this);
            // Each dot is a 12dp square with 4dp left and right and 6dp top and bottom margins,
            // converted to pixels.
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 12));
            params_linear.setMargins(DensityUtils.dip2px(context, 4), DensityUtils.dip2px(context, 6), DensityUtils.dip2px(context, 4), DensityUtils.dip2px(context, 6));
            imgView.setLayoutParams(params_linear);
            indicator_imgs[i] = imgView;
            // Only the dot for the start page is lit at first.
            if (i == position) {
                indicator_imgs[i].setBackgroundResource(R.drawable.current_page_light);
            } else {
                indicator_imgs[i].setBackgroundResource(R.drawable.current_page_dark);
            }
            ((ViewGroup) indicator).addView(indicator_imgs[i]);
        }
    }

    /**
     * Pages over the pre-built views, with type deciding whether descriptions show.
     */
    private class MyAdapter extends PagerAdapter {
        private List<View> mList;
        private int type;

        @Override
        public int getItemPosition(Object object) {
            // 这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED，
            // 表示数据没变化不用更新.notifyDataChange的时候重新调用getViewForPage
            return POSITION_NONE;
        }

        public MyAdapter(List<View> list, int type) {
            mList = list;
            this.type = type;
        }

        @Override
        public void destroyItem(View collection, int position, Object object) {
            // Only detaches the view; it stays in mList for reuse by instantiateItem.
            View view = (View) object;
            ((ViewPager) collection).removeView(view);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = mList.get(position);
            image = (ImageView) view.findViewById(R.id.image);
            desc = (TextView) view.findViewById(R.id.img_desc);
            // Outside camera mode the description comes from the item; camera pages hide the text
            // view.
            if (type != 1) {
                desc.setText(dataList.get(position).desc);
            } else {
                desc.setVisibility(View.GONE);
            }
            Glide.with(PhotoActivity5.this)
                    .load(urls.get(position))
                    .placeholder(R.drawable.default_banner)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .into(image);

            // The page's single View object is reused, so it is detached before being added to
            // avoid adding a child that already has this parent.
            container.removeView(mList.get(position));
            container.addView(mList.get(position));

            return mList.get(position);
        }
    }

    private class MyListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // position is stored first because getTitles reads the field.
            setPosition(position);
            if (showPoint) {
                // Every dot is reset to dark before the selected one is lit, so exactly one is lit
                // after each page change.
                for (int i = 0; i < indicator_imgs.length; i++) {
                    indicator_imgs[i].setBackgroundResource(R.drawable.current_page_dark);
                }
                indicator_imgs[position].setBackgroundResource(R.drawable.current_page_light);
            }
            titleView.setTitle(getTitles());
            updateRightMenu(position);
        }
    }
}
