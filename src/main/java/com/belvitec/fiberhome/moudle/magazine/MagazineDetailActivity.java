/*
 * Hosts a swipeable pager of article fragments, one per id passed in, and opens on the tapped
 * article. Unless it was opened from info customization, it also adds edge behaviour. With several
 * articles, a pager scroll-state listener shows a toast on the last page and closes the screen
 * from the first. With a single article, a gesture detector fed from dispatchTouchEvent does the
 * same on horizontal swipes. onActivityResult passes every result to RedirectHelper and then
 * handles the share-to-circle result with a dialog that closes itself after two seconds. ShareSDK
 * is started in initView and stopped in onDestroy.
 */
package com.belvitec.fiberhome.moudle.magazine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.response.ActicleDetailResponse;
import com.belvitec.fiberhome.moudle.mainpage.CommonNavWindow;
import com.belvitec.fiberhome.moudle.mainpage.MoreOperUI;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 杂志详情界面
 */
public class MagazineDetailActivity extends BaseActivity {
    private static final int REQUEST_CODE_QUANZI_SHARE = 1;//请求分享到圈子码
    private ActicleDetailResponse.Article article;
    private boolean fromInfo;//是否从资讯定制那里打开的详情
    private String id;
    /**
     * Built in the same order as ids, so a pager position is also an index into ids.
     */
    private List<MagazineFragment> fragments = new ArrayList<>();
    private LazyViewPager viewPager;
    private MoreOperUI moreOperUI;
    private String share_img;
    private ArrayList<String> ids;   //所有文章id的集合
    private int position;
    private String favId;

    private Dialog dialog;
    private Handler handler = new Handler();
    private GestureDetector mGestureDetector;
    /**
     * Stays false between a drag starting and the pager settling. While it is false, reaching idle
     * counts as pushing against an edge.
     */
    private boolean misScrolled;//文章是否被滑动

    /**
     * 启动器
     *
     * @param id       文章id
     * @param ids      id集合
     * @param fromInfo 是否由资讯定制点进来
     */
    public static void startActivity(Context context, String id, ArrayList<String> ids, boolean fromInfo) {
        Intent intent = new Intent(context, MagazineDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("fromInfo", fromInfo);
        intent.putStringArrayListExtra("ids", ids);   //传递当前页面的ids
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_magazine_detail;
    }


    @Override
    protected void initView() {
        addLeftReturnMenu();
        id = getIntent().getStringExtra("id");
        fromInfo = getIntent().getBooleanExtra("fromInfo", false);
        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);

        // 从资讯定制进入时不显示导航指引
        if (!fromInfo && UserSession.session().enterMagazine()) {
            CommonNavWindow.displayNav(MagazineDetailActivity.this, 3);
        }

        viewPager = (LazyViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(0);
        ids = getIntent().getStringArrayListExtra("ids");
        // With no id list, a one-item list is built from id. That gives a single page and the
        // gesture-detector mode.
        if (ids == null) {
            ids = new ArrayList<>();
            ids.add(id);
        }
        // position ends at the last index whose id matches. If none match, it keeps its default of
        // 0. For example, ids [a, b, c] with id b opens on page 1.
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).equals(id)) {
                position = i;
            }
            MagazineFragment fragment = new MagazineFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets its article id through arguments under the key "id".
            bundle.putString("id", ids.get(i));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        if (!fromInfo) {//如果是资讯定制点进来的，就不要响应以下事件了（比如后面的滑动显示提示，退出阅读等等）
            // The scroll listener is only attached when there is more than one article. A single
            // article falls through to initGestureDetector.
            if (ids.size() > 1) {   //多篇文章时监听翻页状态
                viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        System.out.println("state:" + state);
                        switch (state) {
                            // Idle right after a drag, with no settling in between, leaves
                            // misScrolled false. That happens when the user drags against an edge
                            // and the page does not move.
                            case ViewPager.SCROLL_STATE_IDLE:
                                //空闲状态
                                if (viewPager.getAdapter().getCount() > 1) {

                                    // For example, with 3 pages on page 2, an edge drag shows the
                                    // last-article toast. On page 0 it closes the screen. A drag
                                    // that settled onto another page had already set the flag to
                                    // true, so nothing fires.
                                    if ((viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) && !misScrolled) {
                                        ToastUtil.showShort("已到最后一篇文章");
                                    }
                                    if ((viewPager.getCurrentItem() == 0) && !misScrolled) {
                                        onBackPressed();
                                    }

                                    // Setting the flag here stops a later idle event from
                                    // repeating the toast or the back action until a new drag
                                    // begins.
                                    misScrolled = true;
                                }
                                break;
                            case ViewPager.SCROLL_STATE_DRAGGING:
                                //正在拖拽中
                                misScrolled = false;
                                break;
                            case ViewPager.SCROLL_STATE_SETTLING:
                                //自动滑动中
                                misScrolled = true;
                                break;
                        }
                    }
                });
            } else { //如果不可左右滑动，则需要加入右滑退出事件
                initGestureDetector();
            }
        }
    }

    /****
     * 设置右滑手势事件
     */
    private void initGestureDetector() {
        // The detector is created only once, and dispatchTouchEvent uses it only when it exists.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.OnGestureListener() {

                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent firstEvent, MotionEvent lastEvent, float v, float v1) {
                    //滑动距离判断，当左右滑动距离满足一定条件时才做出响应
                    if (firstEvent.getX() - lastEvent.getX() > 250 && Math.abs(firstEvent.getY() - lastEvent.getY()) < 60) {
                        ToastUtil.showShort("已到最后一篇文章");
                        return true;

                    } else if (lastEvent.getX() - firstEvent.getX() > 250 && Math.abs(firstEvent.getY() - lastEvent.getY()) < 60) {
                        // Returns false after going back, so the event still reaches the normal
                        // dispatch.
                        onBackPressed();
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    return false;
                }
            });
        }
    }


    // 有手势检测时先交给手势处理
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != mGestureDetector) {
            // The detector sees every event first. When it consumes one, the || short-circuits, so
            // super.dispatchTouchEvent is skipped and the views below never get that event.
            if (mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev))  // 当左右滑动操作的时候
                return true;
            else
                return false;
        } else
            return super.dispatchTouchEvent(ev);
    }

    /**
     * 将标题栏显示
     */
    public void displayTitle() {
        // Does nothing when titleView is null or is already visible.
        if (titleView != null && titleView.getVisibility() == View.GONE) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将标题栏隐藏
     */
    public void hideTitle() {
        // Does nothing when titleView is null or is already hidden.
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
            titleView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initData() {
    }


    /**
     * Serves the fragments that were built in advance in initView. It never creates them on
     * demand.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void showShareDialog() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RedirectHelper sees every activity result before the share-specific handling below.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
        // Reacts only to an OK result for the circle-share request. A "result" extra of 1 shows
        // success and calls ShareUtil.request, and 2 shows failure.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_QUANZI_SHARE) {
            Bundle b = data.getExtras();
            int result = b.getInt("result");
            switch (result) {
                case 1:
                    dialog = DialogUtil.getCustomeDialog2(this, "分享成功", R.drawable.ic_good);
                    ShareUtil.request(this);
                    dialog.show();
                    break;
                case 2:
                    dialog = DialogUtil.getCustomeDialog2(this, "分享失败", R.drawable.ic_false);
                    dialog.show();
                    break;
            }
            // Two seconds later, whatever dialog the field holds is dismissed if it is still
            // showing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        // Drops the pending dismiss task so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

}
