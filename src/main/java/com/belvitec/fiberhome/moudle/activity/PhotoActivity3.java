/*
 * Shows a swipeable full-screen gallery of topic options, where the user can toggle each option's
 * selection up to a cap and the edited list goes back to the caller. initView reads the list,
 * start page, current selection count, cap and result code from the launching Intent. It then
 * builds one image URL and one pre-inflated page view per option and attaches the pager. Paging
 * updates position, which the title, the check-mark menu and the toggle handler all read.
 * Selection is stored on the options themselves, and both back paths go through exit, which
 * returns the whole list.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.model.Topic;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoActivity3 extends BaseActivity {

    private ViewPager view_pager;
    private MyAdapter adapter;
    /**
     * One pre-inflated page view per option, index-aligned with dataList and urls; the adapter
     * reuses these objects instead of inflating on demand.
     */
    private List<View> list;
    private View item;
    /**
     * Absolute image URLs parallel to dataList; an entry is null where the option has no url, so
     * indexes stay aligned.
     */
    private List<String> urls;
    private ImageView image;
    private TextView desc;
    private ImageView[] indicator_imgs;
    /**
     * Index of the page on screen, kept in step by onPageSelected and read by getTitles and the
     * toggle handler.
     */
    private int position;
    private int myPosition;
    private int selectcount;
    /**
     * Adjusted by one on each toggle here; it is never recomputed from the isSelect flags in
     * dataList.
     */
    private int getSelectCount;
    private TitleView titleView;
    private TextView sure_num;
    private FrameLayout footer_view;

    private List<Topic.Option> dataList;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_view;
    }

    public String getTitles() {
        // Builds the 1-based pager title, e.g. position 2 with 5 options gives "3/5".
        return (position + 1) + "/" + dataList.size();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View.OnClickListener onRightMenuClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Selecting is refused once the count would pass the cap: with selectcount 3 and
            // getSelectCount 3, 4 > 3 shows a toast and nothing changes. Deselecting is never
            // capped. If no cap was passed, selectcount stays -1, so every new selection is
            // refused while the count is non-negative.
            boolean flag = dataList.get(position).isSelect;

            if (flag == false) {
                if (getSelectCount + 1 > selectcount) {
                    ToastUtil.showShort(context, "只能选中" + selectcount + "个");
                    return;
                }
            }

            // The icon is swapped to the state the option is about to enter, before isSelect is
            // flipped below.
            titleView.removeAllRightMenu(false);
            if (flag) {
                getSelectCount--;
                titleView.addRightDrawableMenu(context, R.drawable.gou_unselect_white, 23, 23, onRightMenuClickListener);
            } else {
                getSelectCount++;
                titleView.addRightDrawableMenu(context, R.drawable.ic_select_01, 23, 23, onRightMenuClickListener);
            }
            dataList.get(position).isSelect = !flag;

        }
    };

    public View.OnClickListener onMyBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            exit();
        }
    };

    /**
     * Rebuilds the right menu from the stored isSelect of the given page; used at start-up and
     * after every page change.
     */
    public void updateRightMenu(int position) {
        titleView.removeAllRightMenu(false);
        if (dataList.get(position).isSelect) {
            titleView.addRightDrawableMenu(this, R.drawable.ic_select_01, 23, 23, onRightMenuClickListener);
        } else {
            titleView.addRightDrawableMenu(this, R.drawable.gou_unselect_white, 23, 23, onRightMenuClickListener);
        }
    }

    @Override
    public void onBackPressed() {

        exit();
    }

    @Override
    public void exit() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The list handed back is the one received, now carrying the isSelect flags edited on this
        // screen.
        bundle.putSerializable("list", (Serializable) dataList);
        bundle.putInt("position", myPosition);
        intent.putExtras(bundle);
        // myPosition is used as the result code as well as put in the bundle; with the default -1
        // it equals Activity.RESULT_OK.
        setResult(myPosition, intent);
        finish();
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);
        sure_num = (TextView) findViewById(R.id.next);
        footer_view = (FrameLayout) findViewById(R.id.footer_view);
        footer_view.setVisibility(View.GONE);
        addLeftReturnMenu();
        titleView.setBackgroundColor(Color.parseColor("#50000000"));

        position = getIntent().getIntExtra("position", 0);
        getSelectCount = getIntent().getIntExtra("getSelectCount", 0);// 已经选中的数量
        myPosition = getIntent().getIntExtra("myPosition", -1);// 作为返回结果码
        selectcount = getIntent().getIntExtra("selectcount", -1);//最大可以选中数量

        dataList = (List<Topic.Option>) getIntent().getSerializableExtra("list");


        sure_num.setVisibility(View.GONE);

        // Needs dataList loaded first, since it reads the start page's isSelect.
        updateRightMenu(position);
        urls = new ArrayList<>();
        for (int x = 0; x < dataList.size(); x++) {
            String url = dataList.get(x).url;
            // Empty urls get a null slot rather than being skipped, keeping urls index-aligned
            // with dataList and the pages.
            if (!TextUtils.isEmpty(url)) {
                urls.add(ResServer.getAbsResUrl(url));
            } else {
                urls.add(null);
            }
        }

        titleView.setTitle(getTitles());
        indicator_imgs = new ImageView[urls.size()];
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        list = new ArrayList<>();
        // Every page view is inflated up front, one per url, and kept for the life of the screen.
        for (int i = 0; i < urls.size(); i++) {
            item = View.inflate(context, R.layout.item5, null);
            list.add(item);
        }
        adapter = new MyAdapter(list);
        view_pager.setAdapter(adapter);
        // The listener is attached after the jump, so the initial title and menu come from the
        // calls above rather than from onPageSelected.
        view_pager.setCurrentItem(position);
        view_pager.setOnPageChangeListener(new MyListener());
    }

    public void gotoNext(View view) {
    }

    @Override
    protected void initData() {

    }

    /**
     * Pages over the pre-built views; the object for each page is its View itself, which is why
     * isViewFromObject compares by identity.
     */
    private class MyAdapter extends PagerAdapter {
        private List<View> mList;

        @Override
        public int getItemPosition(Object object) {
            // 这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED，
            // 表示数据没变化不用更新.notifyDataChange的时候重新调用getViewForPage
            return POSITION_NONE;
        }

        public MyAdapter(List<View> list) {
            mList = list;
        }

        @Override
        public void destroyItem(View collection, int position, Object object) {
            // Only detaches the view from the pager; it stays in mList and is re-attached by
            // instantiateItem.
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
            // image and desc are activity fields overwritten on every call, so afterwards they
            // point at the most recently instantiated page.
            image = (ImageView) view.findViewById(R.id.image);
            desc = (TextView) view.findViewById(R.id.img_desc);
            desc.setText(dataList.get(position).content);
            image.setImageResource(R.drawable.default_banner);
            Glide.with(PhotoActivity3.this)
                    .load(urls.get(position))
                    .placeholder(R.drawable.default_banner)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .into(image);

            // The same View object is reused for a page, so it is removed before being added;
            // adding a view that already has this parent would throw.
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
            // The field must be set first because getTitles reads it rather than taking the index.
            setPosition(position);
            titleView.setTitle(getTitles());
            updateRightMenu(position);
        }
    }
}
