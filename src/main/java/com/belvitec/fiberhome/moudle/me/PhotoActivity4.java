/*
 * Full-screen image pager that lets the user preview images and add or remove each one from the
 * shared static selection list `FeedbackActivity.imagePathList`, which it caps at three entries.
 * `initView` picks the image source from the intent's `type` extra. From the resulting `dataList`
 * it builds a parallel `urls` list and one inflated page view per image, then attaches `MyAdapter`
 * and `MyListener`. `MyListener` keeps `position` in step with the visible page and refreshes the
 * title, the indicator dots and the right menu icon. The right menu click listener reads that
 * `position` to toggle the shown image; deselecting deletes the same index from `list`, `dataList`
 * and `urls` so the three stay aligned.
 */
package com.belvitec.fiberhome.moudle.me;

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
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.model.ImageItem;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity4 extends BaseActivity{
    private TitleView titleView;
    private int position;
    private ViewPager view_pager;
    private ImageView[] indicator_imgs;
    private List<View> list;
    private List<ImageItem> dataList;
    private int type;

    private MyAdapter adapter;
    private TextView sure_num;

    private List<String> urls;

    private ImageView image;
    private TextView desc;
    private boolean showPoint;

    private LayoutInflater inflater;
    private View item;
    private View bottomView;
    private View topView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_view;
    }

    /**
     * Builds a 1-based "current/total" title from `position` and the size of `dataList`; for
     * example, position 0 of 3 images gives "1/3".
     */
    public String getTitles() {
        return (position + 1) + "/" + dataList.size();
    }

    /**
     * Called from `onPageSelected` so that `getTitles` and the right menu click handler act on the
     * page currently shown.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Replaces the right menu with the selected icon when the page's path is already in the shared
     * selection, otherwise with the unselected icon. Both icons use the same listener, and
     * `position` must index into `dataList`.
     */
    public void updateRightMenu(int position) {
        titleView.removeAllRightMenu(false);
        if (FeedbackActivity.imagePathList.contains(dataList.get(position).imagePath)) {
            titleView.addRightDrawableMenu(this,R.drawable.icon_data_select,20,20, onRightMenuClickListener);
        } else {
            titleView.addRightDrawableMenu(this,R.drawable.icon_data_select2,20,20, onRightMenuClickListener);
        }
    }

    @Override
    protected void initView() {
        titleView =(TitleView) findViewById(R.id.titleView);
        sure_num = (TextView) findViewById(R.id.next);
        bottomView = findViewById(R.id.bottomView);
        topView = findViewById(R.id.topView);

        addLeftReturnMenu();
        // Temporary title; it is replaced by `getTitles()` once `dataList` has been filled below.
        titleView.setTitle("1/2");
        // The confirm label shows the selection count in parentheses only when the count is
        // non-zero; for example, two selected images give "确定(2)".
        sure_num.setText("确定"+((FeedbackActivity.imagePathList.size() != 0) ? "(" + FeedbackActivity.imagePathList.size() +")" : ""));
        titleView.setBackgroundColor(Color.parseColor("#000000"));

        // Intent extras: `position` defaults to 0, `type` defaults to 0, and `showPoint` defaults
        // to true.
        position = getIntent().getIntExtra("position",0);
        type = getIntent().getIntExtra("type",0);
        showPoint = getIntent().getBooleanExtra("showPoint",true);
        dataList = new ArrayList<>();
        // Type 1 snapshots the current shared selection, and type 2 reads the "urilist" string
        // list extra.
        if( type == 1){
            //预览已选中的图片
            for (String imgUrl : FeedbackActivity.imagePathList) {
                dataList.add(new ImageItem(imgUrl, true));
            }
        }else if(2 == type){
            //预览传入的图片列表
            ArrayList<String> uris = getIntent().getStringArrayListExtra("urilist");
            for (String imgUrl : uris) {
                dataList.add(new ImageItem(imgUrl, true));
            }
        }else{
            sure_num.setVisibility(View.GONE);
        }

        // Guards `updateRightMenu` against a start index beyond the list; for example, position 5
        // with 3 images skips the menu setup.
        if (position < dataList.size()) {
            updateRightMenu(position);
        }
        // `urls` mirrors `dataList` index by index, because the adapter and indicator read `urls`
        // while the click handler reads `dataList`.
        urls = new ArrayList<>();
        for(int i = 0 ; i < dataList.size() ; i++)
        {
            urls.add(dataList.get(i).imagePath);
        }
        titleView.setTitle(getTitles());
        // One slot per image; `initIndicator` fills the slots, and `onPageSelected` reads them.
        indicator_imgs = new ImageView[urls.size()];
        view_pager = (ViewPager)findViewById(R.id.view_pager);
        list = new ArrayList<View>();

        inflater = LayoutInflater.from(this);

        // One view is inflated per image up front, and the adapter hands these same views out
        // instead of inflating on demand.
        for(int i = 0 ; i < urls.size(); i++)
        {
            item = inflater.inflate(R.layout.item2, null);
            list.add(item);
        }

        // The adapter receives `list` itself, not a copy, so removals in the click listener change
        // what the adapter serves.
        adapter = new MyAdapter(list,type);
        view_pager.setAdapter(adapter);

        // The start page is set before the listener is attached, so it does not fire
        // `onPageSelected`; the initial title and menu come from the calls above instead.
        view_pager.setCurrentItem(position);
        view_pager.setOnPageChangeListener(new MyListener());
        // Dots are created only when `showPoint` is true, and `onPageSelected` checks the same
        // flag before touching `indicator_imgs`.
        if(showPoint) {
            initIndicator();
        }
    }

    /**
     * Closes this preview, then starts `FeedbackActivity`.
     */
    public void gotoNext(View v){
        finish();
        IntentUtil.goToActivity(context,FeedbackActivity.class);
    }

    @Override
    protected void initData() {

    }

    /**
     * Serves the prebuilt page views in `mList` and binds each one's image and description when it
     * is instantiated.
     */
    private class MyAdapter extends PagerAdapter
    {
        private List<View> mList;
        private int type;

        @Override
        public int getItemPosition(Object object) {
            // Returning `POSITION_NONE` makes the pager discard and re-instantiate every page on
            // `notifyDataSetChanged`, so indices that shift after a removal are rebound.
            return POSITION_NONE;
        }

        public MyAdapter(List<View> list,int type)
        {
            this.mList = list;
            this.type = type;
        }

        @Override
        public void destroyItem(View container, int position,
                                Object object)
        {

            // Only detaches the view from the pager; it stays in `mList` for reuse.
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // `instantiateItem` returns the page view itself as the key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            // Overwrites the activity's `image` and `desc` fields, so after each call they refer
            // to the most recently instantiated page.
            View view = mList.get(position);
            image = (ImageView) view.findViewById(R.id.image);
            desc = (TextView)view.findViewById(R.id.img_desc);
            // Types 1 and 2 hide the description; other types show the `desc` field of the
            // matching `ImageItem`.
            if( (type == 1) || ( type ==2))
            {
                desc.setVisibility(View.GONE);
            }else {
                desc.setText(dataList.get(position).desc);
            }

            Glide.with(PhotoActivity4.this)
                    .load(urls.get(position))
                    .placeholder(R.drawable.default_zixun)
                    .crossFade()
                    .into(image);
            // Detaching first avoids the `IllegalStateException` that `addView` throws when a
            // reused view still has a parent.
            container.removeView(mList.get(position));
            container.addView(mList.get(position));
            return mList.get(position);
        }
    }

    /**
     * Only `onPageSelected` reacts; the scroll callbacks are empty.
     */
    private class MyListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // Stores the page index first because `getTitles`, `updateRightMenu` and the click
            // listener all read `position`.
            setPosition(position);
            if(showPoint) {
                // Sets every dot to the dark drawable, then lights only the selected one.
                for (int i = 0; i < indicator_imgs.length; i++) {
                    indicator_imgs[i].setBackgroundResource(R.drawable.current_page_dark);
                }
                indicator_imgs[position].setBackgroundResource(R.drawable.current_page_light);
            }
            titleView.setTitle(getTitles());
            updateRightMenu(position);
        }

    }

    /**
     * Adds one 12dp square dot per URL to the indicator container, with 4dp horizontal and 6dp
     * vertical margins. The dot at the starting `position` is lit.
     */
    private void initIndicator()
    {

        View v = findViewById(R.id.indicator);

        for (int i = 0; i < urls.size(); i++)
        {
            ImageView imgView = new ImageView(this);
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
                    DensityUtils.dip2px(context,12), DensityUtils.dip2px(context,12));
            params_linear.setMargins(DensityUtils.dip2px(context,4), DensityUtils.dip2px(context,6), DensityUtils.dip2px(context,4), DensityUtils.dip2px(context,6));
            imgView.setLayoutParams(params_linear);
            indicator_imgs[i] = imgView;

            if (i == position)// 高亮当前图片
            {
                indicator_imgs[i]
                        .setBackgroundResource(R.drawable.current_page_light);
            }
            else
            {
                indicator_imgs[i]
                        .setBackgroundResource(R.drawable.current_page_dark);

            }

            ((ViewGroup) v).addView(indicator_imgs[i]);

        }
    }

    /**
     * Toggles the visible image in or out of the shared selection and then refreshes the confirm
     * label.
     */
    public View.OnClickListener onRightMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Deselect path: removes the path from the shared list, then removes the same index
            // from all three local lists to keep them parallel.
            if(FeedbackActivity.imagePathList.contains(dataList.get(position).imagePath))
            {
                FeedbackActivity.imagePathList.remove(dataList.get(position).imagePath);

                list.remove(position);
                dataList.remove(position);
                urls.remove(position);

                // Finishes the activity once the last image is deselected, since no page would
                // remain.
                if(dataList.size() == 0)
                {
                    PhotoActivity4.this.finish();
                    return;
                }
                // The title reflects the reduced count, and `notifyDataSetChanged` rebuilds the
                // pages through `POSITION_NONE`.
                titleView.setTitle(getTitles());
                adapter.notifyDataSetChanged();
            }
            else
            {
                // Refuses to add when the shared selection already holds three or more paths.
                if(FeedbackActivity.imagePathList.size() >= 3)
                {
                    ToastUtil.showShort(context,"最多只能选择"+FeedbackActivity.imagePathList.size()+"张");
                    return;
                }
                // Swaps to the selected icon before adding the path to the shared list.
                titleView.removeAllRightMenu(false);
                titleView.addRightDrawableMenu(context,R.drawable.icon_data_select,20,20, onRightMenuClickListener);

                FeedbackActivity.imagePathList.add(dataList.get(position).imagePath);
            }
            // Runs after both branches, so the count always matches the shared list.
            sure_num.setText("确定"+((FeedbackActivity.imagePathList.size() != 0) ? "(" + FeedbackActivity.imagePathList.size() +")" : ""));
        }
    };
}
