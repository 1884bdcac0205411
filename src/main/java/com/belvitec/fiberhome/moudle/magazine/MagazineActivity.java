/*
 * Shows the user's magazines as a carousel of zoomed-out cover pages, and opens a magazine's
 * detail screen from the centred cover. initView sets up the pager and then calls getMagazineList,
 * which posts the user id and department to the server. If the result is null, the callback shows
 * a network-error layout whose click retries the request. Otherwise it parses the response and
 * installs a new MyPagerAdapter over the magazine list. The adapter field stays null until a
 * non-empty list arrives, and both the "past" button and the cover taps read through it.
 */
package com.belvitec.fiberhome.moudle.magazine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.GET_MAGAZINE_LIST;
import com.belvitec.fiberhome.http.response.MagazineListResponse;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.List;

/**
 * 杂志列表界面
 */

public class MagazineActivity extends BaseActivity {
    private ViewPager viewPager;
    private MyPagerAdapter adapter;
    private Dialog dialog;
    private View netView;
    private Button btn_past;

    /**
     * Starts the screen with no extras, because the list is fetched by this activity itself.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MagazineActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_magazine;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps up to 15 pages on each side of the current one alive, so the neighbouring covers
        // drawn beside the centre page are not torn down as the user swipes.
        viewPager.setOffscreenPageLimit(15);
        netView = findViewById(R.id.network_error_layout);
        btn_past = (Button) findViewById(R.id.btn_past);
        btn_past.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the column id of whichever page is centred at the moment of the click,
                // taken from adapter.getParams().
                PastActivity.startActivity(MagazineActivity.this,adapter.getParams());
            }
        });
        // A negative margin of 100dp pulls the neighbouring pages under the current one, so their
        // edges show at the sides and the zoom transformer shrinks them.
        viewPager.setPageMargin(-DensityUtils.dip2px(this, 100));
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());//添加动画，有缩放效果
        getMagazineList();
    }

    /**
     * 检查网络，判断是否弹出对话框
     *
     * @param id 杂志ID
     * @param columnid 栏目ID
     */
    private void checkNet(final String id, final String columnid) {
        // With no network at all, or on Wi-Fi, the detail opens at once. The warning dialog
        // appears only on a non-Wi-Fi connection.
        if (!NetUtils.hasNetwork(MagazineActivity.this) || NetUtils.isWifi(MagazineActivity.this)) {
            NewMagazineDetailActivity.startActivity(MagazineActivity.this, id, columnid);
        } else {
            // The builder's confirm slot is labelled 取消 and only dismisses, while the cancel slot
            // is labelled 继续 and its listener opens the detail. The dialog is kept in a field so
            // both listeners can dismiss it.
            dialog = (DialogUtil.DialogBuidler.init())
                    .create((MagazineActivity) context, false)
                    .setConfirmTeet("取消")
                    .setCancelText("继续")
                    .setTitleVisible(View.GONE)
                    .setContent("当前处于非WIFI的环境下，是否继续浏览?")
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            NewMagazineDetailActivity.startActivity(MagazineActivity.this, id, columnid);
                        }
                    })
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /***
     * 获取杂志列表
     */
    private void getMagazineList() {
        // The loading dialog opened here is dismissed first thing in the callback, before the
        // result is checked.
        showLoadingDialog();
        GET_MAGAZINE_LIST request = new GET_MAGAZINE_LIST();
        request.userId = userId;
        request.department = department;
        String requestString = gson.toJson(request);

        MyHttpUtils.post(false, true, context, Servers.server_network_magazine, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result ) {
                dismissLoadingDialog();
                // A null result is handled as a failed request. Tapping the error layout calls
                // getMagazineList again, which shows the loading dialog again.
                if (result == null) {
                    netView.setVisibility(View.VISIBLE);
                    netView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //重试获取数据
                            getMagazineList();
                        }
                    });
                } else {
                    // Hides the error layout left over from an earlier failed attempt, once a
                    // retry succeeds.
                    if (netView.getVisibility() == View.VISIBLE) {
                        netView.setVisibility(View.GONE);
                    }
                    MagazineListResponse response = GsonUtils.fromJson(result, MagazineListResponse.class);
                    if(response!=null){
                        if (response.code == 0) {
                            // A null or empty magazine list leaves the pager without an adapter
                            // and the past button unchanged.
                            if((response.resultMap.magazineList!=null)&&(response.resultMap.magazineList.size()!=0)){
                                btn_past.setVisibility(View.VISIBLE);
                                // Assigning inside the argument keeps the adapter field pointing
                                // at the adapter the pager uses, which getParams depends on.
                                viewPager.setAdapter(adapter = new MyPagerAdapter(response.resultMap.magazineList));
                            }
                        } else {
                            // A non-zero code shows the server's message as a toast and leaves the
                            // current pages in place.
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * Builds one inflated cover card per magazine in the list it is given. Its count is simply the
     * list size.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<MagazineListResponse.Magazine> magazineList;

        public MyPagerAdapter(List<MagazineListResponse.Magazine> magazineList) {
            this.magazineList = magazineList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The card is inflated without a parent and then added to the container by hand. It is
            // tagged with its position so destroyItem can find it again by that tag.
            ViewGroup view = (ViewGroup) LayoutInflater.from(MagazineActivity.this).inflate(R.layout.layout_magazine_item, null);
            view.setTag(position);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            ImageView img_state = (ImageView) view.findViewById(R.id.img_state);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            TextView tv_read = (TextView) view.findViewById(R.id.tv_read);
            TextView tv_zan = (TextView) view.findViewById(R.id.tv_zan);
            TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            // Only isnew == 1 shows the "new" badge. Any other value hides it.
            if (magazineList.get(position).isnew == 1) {
                img_state.setVisibility(View.VISIBLE);
            }else {
                img_state.setVisibility(View.GONE);
            }
            tv_title.setText(magazineList.get(position).name);
            // For example, periods 12 and department "A" give "更新至12期(A)".
            tv_name.setText("更新至" + magazineList.get(position).periods + "期" + "(" + magazineList.get(position).department + ")");
            tv_desc.setText(magazineList.get(position).digest);
            MagazineListResponse.Magazine magazine = magazineList.get(position);
            tv_read.setText(BaseUtils.getFormatNum(magazine.viewcount));
            tv_comment.setText(BaseUtils.getFormatNum(magazine.commentcount));
            tv_zan.setText(BaseUtils.getFormatNum(magazine.votecount));
            Glide.with(MagazineActivity.this)
                    .load(ResServer.getAbsResUrl(magazineList.get(position).coverimage))
                    .placeholder(R.drawable.default_zixun)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) //设置缓存源始图片
                    .crossFade()   //设置淡入
                    .into(iv_image);

            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a side cover only scrolls it to the centre. A second tap, once it is
                    // centred, goes through checkNet to open the detail.
                    if (viewPager.getCurrentItem() == position) {
                        checkNet(magazineList.get(position).id,magazineList.get(position).columnid);
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the view up by its position tag rather than using the passed object.
            View view = container.findViewWithTag(position);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return magazineList.size();
        }

        public String getParams(){
            // Returns the column id of the magazine at the pager's current item, so it follows the
            // user's swipes.
            return magazineList.get(viewPager.getCurrentItem()).columnid;
        }
    }
}
