/*
 * Runs a paged questionnaire: each topic from the launching intent becomes a WenJuanView page in a
 * ViewPager, with a SeekBar and a draggable MyTextView label that show and change the current
 * page. Answers are read back from local storage, keyed by activity id, when the screen opens.
 * They are written back on every page change and on destroy, and cleared after a successful
 * submit. The next button moves forward one page; on the last page it checks that every page is
 * answered and posts all answers to the server. The isMove flag keeps the bar from jumping back
 * when the bar or label started the page change.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Topic;
import com.belvitec.fiberhome.model.Topic.Answer;
import com.belvitec.fiberhome.moudle.WebViewActivity;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyHttpUtils.RequestCallback;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.SerializableUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WenJuanActivity extends BaseActivity implements OnClickListener {

    /**
     * Topics passed in as the "list" extra; their number sets count and the number of pages.
     */
    private List<Topic> topicList;

    /**
     * One WenJuanView per topic, at the same index as topicList; the adapter, saveData and onClick
     * all read from it.
     */
    private List<WenJuanView> pages;
    private ViewPager viewPager;
    private int screenWidth;
    private int seekbar_padding;
    private TextView next_textview;
    /**
     * Number of topics, set in initView; -1 until then.
     */
    private int count = -1;
    /**
     * One-based number of the current page, so on the last page it equals count, and
     * setCurrentItem(next) moves to the following page.
     */
    private int next = 1;
    private TextView title;
    private int start;
    private int progress_x = 0;
    private int olc_postion = 0;
    /**
     * Set by instantiateItem to the previous and the latest position the adapter created.
     */
    private int current_old = 0;
    private int current_new = 0;
    private boolean isMove = false;// 标记是否由于seekbar拖动或点击发生页跳转 seekbar可能左右拖动 所以不能只判断>=<
    private int old_index = 0;
    private int icon_m;
    private int seekbarWidth;
    /**
     * Set after a successful submit without a lottery URL, so onDestroy does not write answers
     * back after they were cleared.
     */
    private boolean over;
    private TextView num;
    private SeekBar bar;
    private MyTextView icon;
    private List<Answer> answerList;
    /**
     * Saved answers read back in initView, keyed by page index; a missing key means that page
     * starts empty.
     */
    private Map<Integer, List<Answer>> result;
    private String activityId;
    /**
     * Index of the selected page, updated in onPageSelected together with old_index.
     */
    private int current_indedx = 0;
    private String name;
    private String lotteryUrl;
    private String selectcount;
    private TitleView titleView;
    private static final int MAX = 100;// seekbar最大progress


    /**
     * Serves the pre-built page views; each page owns one view, which is added on instantiate and
     * removed on destroy, so no view is inflated per position.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private List<WenJuanView> pages;
        private Context context;

        public MyPagerAdapter(Context context, List<WenJuanView> aPages) {
            pages = aPages;
            this.context = context;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (position < pages.size()) {
                ((ViewPager) container).removeView(pages.get(position).getContentView());
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            current_old = current_new;
            current_new = position;

            ((ViewPager) container).addView(pages.get(position).getContentView(), 0);
            return pages.get(position).getContentView();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Holds because instantiateItem returns the page's view itself as the key object.
            return arg1 == arg0;
        }

    }

    /**
     * @param position 根据seekbar progress 得到对应页
     * @return 页
     */
    private int getPositionIndex(int position) {
        // xx is half the progress span of one page step, since the 0 to 100 range is split into
        // count-1 steps. With count 5, xx is 12.5: progress 50 gives 50/12.5/2 = 2.0, rounded to
        // 2, plus 1 is page 3; progress 30 gives 1.2, rounded to 1, which is page 2.
        double xx = 100.0 / ((count - 1) * 2);
        return getInt(position / xx / 2.0) + 1;
    }

    /**
     * @param index 根据页 得到对应seekbar进度progress
     * @return 进度progress
     */
    private int getProgress(int index) {
        // Inverse of getPositionIndex for a zero-based index: with count 5, index 2 gives 2*2*12.5
        // = 50.
        double xx = 100.0 / ((count - 1) * 2);
        return (int) (index * 2 * xx);
    }

    private int getInt(double doule) {
        // Rounds half up, so 2.5 becomes 3 and 2.49 becomes 2; getPositionIndex uses this to snap
        // a progress value to the nearest page.
        BigDecimal bigDecimal = new BigDecimal(doule);
        return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_activity_wenjuan;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps partial answers for the next visit unless they were already submitted and cleared.
        if (!over) {
            saveData();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);
        viewPager = (ViewPager) findViewById(R.id.wenjuan_viewpager);
        title = (TextView) findViewById(R.id.activity_wenjuan_title);
        num = (TextView) findViewById(R.id.activity_wenjuan_num);
        next_textview = (TextView) findViewById(R.id.activity_wenjuan_next);
        bar = (SeekBar) findViewById(R.id.progress_horizontal);
        icon = (MyTextView) findViewById(R.id.img);
        next_textview.setOnClickListener(this);
        // The label's left margin is built from these: the bar's padding on each side, the label
        // offset icon_m, and the bar's usable width.
        seekbar_padding = DensityUtils.dip2px(WenJuanActivity.this, 32);
        icon_m = DensityUtils.dip2px(WenJuanActivity.this, 24);
        screenWidth = ScreenUtils.getScreenWidth(WenJuanActivity.this);
        seekbarWidth = screenWidth - seekbar_padding * 2;
        bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Marks the page change as bar-driven, so onPageSelected leaves the bar where the
                // user released it.
                isMove = true;
                viewPager.setCurrentItem(getPositionIndex(seekBar.getProgress()) - 1);
                // 结束滑动
                int pro = getInt(seekBar.getProgress() * (seekbarWidth) / 100.0);
                float x_1 = (float) (seekbar_padding + pro - icon_m);

                icon.setText(getPositionIndex(seekBar.getProgress()) + "/" + count);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
                params.leftMargin = (int) x_1;
                icon.setLayoutParams(params);
                icon.invalidate();
                // Snaps the bar to its ends when it is released on the first or last page.
                if (getPositionIndex(seekBar.getProgress()) == 1) {
                    bar.setProgress(0);
                } else if (getPositionIndex(seekBar.getProgress()) == count) {
                    bar.setProgress(100);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始滑动
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same pixel mapping as onStopTrackingTouch, so the label follows every
                // progress change, whether it comes from the user, the label callbacks or
                // onPageSelected.
                int pro = getInt(seekbarWidth * progress / 100.0);
                float x_1 = (float) (seekbar_padding + pro - icon_m);

                icon.setText(getPositionIndex(progress) + "/" + count);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
                params.leftMargin = (int) x_1;
                icon.setLayoutParams(params);
                icon.invalidate();
            }
        });

        // The intent must carry these extras; activityId also forms the storage key "wenjuan" +
        // activityId that saveData and commitData use.
        topicList = (List<Topic>) getIntent().getSerializableExtra("list");
        selectcount = getIntent().getExtras().getString("selectcount");
        activityId = getIntent().getExtras().getString("activityId");
        name = getIntent().getExtras().getString("name");
        lotteryUrl = getIntent().getExtras().getString("lotteryUrl");
        result = (Map<Integer, List<Answer>>) SerializableUtil.SerializableFromLocal("wenjuan" + activityId,
            context, Map.class);
        title.setText(name);

        start = ScreenUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 64);
        count = topicList.size();
        // With a single topic the first page is also the last, so the button shows the submit text
        // from the start.
        if (count == 1) {
            next_textview.setText(R.string.activity_commit);
        }

        icon.setonCallBackListener(new MyCallBack() {

            @Override
            public void getPosition(int x) {// icon未超过终点,竖线跟着icon（通过竖线控制pager走）
                isMove = false;
                // 24 is subtracted from the reported x before it is scaled to 0 to 100 against
                // seekbarWidth, all in integer arithmetic.
                int pro = getInt((x - 24) * 100 / (seekbarWidth));
                bar.setProgress(pro);
            }

            @Override
            public void getPosition2(int x) {// icon超过竖线 pager跟着icon走
                isMove = true;
                int pro = getInt((x - 24) * 100 / (seekbarWidth));
                bar.setProgress(pro + 1);
                if (isMove) {
                    viewPager.setCurrentItem(getPositionIndex(pro) - 1);
                    if (getPositionIndex(pro) == 1) {
                        bar.setProgress(0);
                    } else if (getPositionIndex(pro) == count) {
                        bar.setProgress(100);
                    }
                }
            }
        });
        // progress_x is still 0 here, so the bar starts at the beginning.
        bar.setProgress(progress_x);
        num.setText(next + "/" + count);
        icon.setText(next + "/" + count);
        pages = new ArrayList<WenJuanView>();
        // Each page is seeded with the saved answers for its index, or with none.
        for (int i = 0; i < topicList.size(); i++) {
            if (result != null && result.get(i) != null) {
                pages.add(new WenJuanView(context, topicList.get(i).type, topicList.get(i), result.get(i)));
            } else {
                pages.add(new WenJuanView(context, topicList.get(i).type, topicList.get(i), null));
            }
        }
        addLeftReturnMenu();

        viewPager.setAdapter(new MyPagerAdapter(context, pages));
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                old_index = current_indedx;
                current_indedx = arg0;
                // Saves every page's answers on each page change, so leaving part way through
                // keeps them.
                saveData();

                next = arg0 + 1;
                num.setText(next + "/" + count);
                icon.setText(next + "/" + count);
                // On the last page the button becomes submit, which onClick detects through next
                // == count.
                if (next == count) {
                    next_textview.setText(R.string.activity_commit);
                    progress_x = 100;
                } else {
                    next_textview.setText(R.string.activity_wenjuan_next);
                }
                // When the bar or label caused the change, the bar stays put and the flag is
                // consumed; otherwise the bar moves to the new page's progress.
                if (!isMove) {
                    bar.setProgress(getProgress(arg0));
                } else {
                    isMove = false;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Gathers each page's current answers into a map keyed by page index, skipping pages with no
     * answer, and writes it over the stored copy under the key that initView reads.
     */
    protected void saveData() {
        Map<Integer, List<Answer>> result = new HashMap<Integer, List<Answer>>();
        List<Answer> l = new ArrayList<Answer>();
        for (int i = 0; i < pages.size(); i++) {
            l = pages.get(i).getResult();
            if (l != null && l.size() != 0) {
                result.put(i, l);
            }
        }
        SerializableUtil.SerializableToLocal("wenjuan" + activityId, context, result);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.activity_wenjuan_next:
                // Checks pages in order and stops at the first one that is unanswered or has a
                // text answer over 200 characters, naming its one-based number; only when all
                // pages pass are the answers merged and submitted.
                if (next == count) {// 最后一题 提交
                    answerList = new ArrayList<>();
                    for (int i = 0; i < pages.size(); i++) {
                        List<Answer> list = pages.get(i).getResult();
                        if (list == null || list.size() == 0) {
                            ToastUtil.showShort(context, "第" + (i + 1) + "题还没有回答");
                            return;
                        } else if (list.get(0).topicType == 3) {
                            if (list.get(0).content.length() > 200) {
                                ToastUtil.showShort(context, "第" + (i + 1) + "题最多只能输入200个字符");
                                return;
                            }
                        }
                        answerList.addAll(list);
                    }
                    commitData(answerList);
                } else {
                    // Button-driven change, so onPageSelected sets the bar from the new page.
                    isMove = false;
                    viewPager.setCurrentItem(next);
                }
                break;
        }
    }

    private void commitData(List<Answer> answerList) {
        // Disabled while the request is in flight; re-enabled on a null reply or an error code.
        next_textview.setEnabled(false);
        Request008 request008 = new Request008();
        request008.msgId = "APP018";
        request008.userId = userId;
        request008.activityId = activityId + "";
        request008.answerList = answerList;
        String json = gson.toJson(request008);
        LogUtil.i(context, json);
        MyHttpUtils.post(false, context, Servers.server_network, json, new RequestCallback() {

            @Override
            public void success(String json) {
                if (json == null) {
                    next_textview.setEnabled(true);
                    return;
                }
                LogUtil.i(context, json);
                ResponseCommon response = GsonUtils.fromJson(json, ResponseCommon.class);
                if (response != null) {
                    if (response.code == 0) {// 提交成功
                        // Without a lottery URL, the finish screen opens and the stored answers
                        // are overwritten with an empty string, with over set so onDestroy does
                        // not save them again. With a lottery URL, the lottery page opens with
                        // &userId= and the user id appended.
                        if (TextUtils.isEmpty(lotteryUrl)) {
                            ToastUtil.showShort(context, "提交成功");
                            Bundle b = new Bundle();
                            b.putString("name", name);
                            IntentUtil.goToActivity(context, WenJuanFinishActivity.class, b);
                            // 清空
                            SerializableUtil.SerializableToLocal("wenjuan" + activityId, context, "");
                            over = true;
                        } else {
                            StringBuffer sb = new StringBuffer(lotteryUrl);
                            sb.append("&userId=").append(userId);
                            WebViewActivity.startActivity(context, sb.toString(), false, "抽奖",
                                ActivityDetailInfoActivity.class.getSimpleName());
                        }
                        // Both success paths close the questionnaire.
                        finish();
                    } else {
                        next_textview.setEnabled(true);
                        ToastUtil.showShort(context, response.message);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
