/*
 * Runs one exam attempt on screen. It loads the topic list (APP101 for a random exam, APP016
 * otherwise), shows one topic per ViewPager page, records option taps in answerList and submits
 * them with the seconds used as APP018. A SeekBar and a draggable label mirror the current page:
 * getPositionIndex and getProgress convert between the 0–100 progress scale and page numbers, and
 * the isMove flag stops the bar and the pager from resetting each other. When examtime is
 * positive, a MyCount countdown runs and forces a submit when it ends. Answers and used time are
 * written to SharedPreferences on each onPause, then read back and deleted right after the topics
 * load, so an interrupted attempt is resumed or auto-submitted.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request016;
import com.belvitec.fiberhome.http.request.Request018;
import com.belvitec.fiberhome.http.request.Request101;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response016;
import com.belvitec.fiberhome.http.response.Response101;
import com.belvitec.fiberhome.http.response.Response216;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.util.AdvancedCountdownTimer;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.ScreenUtils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamActivity extends BaseActivity {
    private TextView txTitle;
    private TextView txProgress;
    private TextView tv_tip;
    private SeekBar bar;
    private View layMProgress;
    private ViewPager viewPager;
    private View netView;
    private Button btnNext;

    /**
     * Countdown for timed exams. It is null until a non-empty topic list loads with examtime > 0,
     * so each use checks for null.
     */
    private MyCount mc; //倒计时
    /**
     * Exam length in minutes from the intent, turned into millis as examtime * 60 * 1000. A value
     * of 0 or a missing extra means an untimed exam, which has no countdown, no back-press dialogs
     * and no cache auto-submit.
     */
    private int examtime;
    /**
     * Attempt count from a string extra. onBackPressed treats values above 1 as retakes remaining,
     * and a value of 1 or less makes a cached attempt auto-submit.
     */
    private int selectcount;

    /**
     * Wall-clock millis when the current foreground span began. It is reset in onResume and when
     * the cached time loads, and subtracted from now to get the seconds spent since.
     */
    long mExamTime;
    /**
     * Seconds of exam time used so far, including spans restored from the cache. Each save or
     * submit adds the span since mExamTime to it.
     */
    int continueTime;

    /**
     * Lets onResume skip resuming the countdown on the first start, when nothing has been paused
     * yet.
     */
    private boolean isFirstResume = true;

    private String activityId;
    private String userId;
    private String department;
    private boolean hasCommint;
    private boolean mIsRadomExam;

    /**
     * Set once a non-empty topic list is shown. Until then, a back press leaves without the submit
     * dialogs.
     */
    private boolean hasPrepared;

    /**
     * Number of loaded topics. The seekbar math divides by count - 1.
     */
    private int count;
    /**
     * 1-based number of the page shown, used in the n/count labels.
     */
    private int next = 1;
    private Dialog dialog;

    private Dialog dlgCommitTips;
    private Dialog dlgSubmitWaiting;

    /**
     * Top of the progress scale that the page/progress conversions assume. The listeners also use
     * the literal 100.
     */
    private static final int MAX = 100;
    private MyTextView icon;
    private int icon_m; // icon 的宽
    private int seekbarWidth; // seekbar 的宽度
    private int screenWidth;
    private int seekbar_padding ;  //  左右的padding
    /**
     * True while a page change comes from the seekbar or the label. onPageSelected then leaves the
     * bar where the user put it and clears the flag.
     */
    private boolean isMove = false; // 是否通过滑块移动位置

    /**
     * Initial bar progress. It is set to 100 once the last page is selected.
     */
    private int progress_x = 0;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_exam;
    }

    /**
     * 进行四舍五入操作
     */
    private int getInt (double num){
        // ROUND_HALF_UP rounds ties away from zero, so 2.5 becomes 3 and 2.4 becomes 2.
        BigDecimal b   =   new BigDecimal(num);
        return b.setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Maps a 0–100 progress value to the nearest 1-based page. With count = 5 the step xx is 12.5,
     * so progress 30 gives 30 / 12.5 / 2 = 1.2, rounded to 1, plus 1 = page 2; progress 40 gives
     * 1.6, rounded to 2, so page 3. With count = 1 the step is infinite and every progress maps to
     * page 1.
     */
    private int getPositionIndex(int progress){
        //1.算出每个刻度的长度。
        double xx = MAX / ((count - 1) * 2.0);
        //2.返回的是position
        int i = (getInt(progress / xx / 2.0)) + 1;
        return i;
    }

    /**
     * Inverse of getPositionIndex for a 0-based page: position * 100 / (count - 1), truncated.
     * With count = 5, page index 2 gives 2 * 2 * 12.5 = 50.
     */
    private int getProgress(int position){
        //1.算出每个刻度的长度。
        double xx = MAX / ((count - 1) * 2.0);
        int i = (int) (position * 2 * xx);
        return i;
    }

    @Override
    protected void initView() {

        examtime = getIntent().getIntExtra("examtime",0);

        // The count arrives as a string. A missing (null) or non-numeric value makes parseInt
        // throw a NumberFormatException, and the count falls back to 0.
        try {
        	selectcount = Integer.parseInt(getIntent().getStringExtra("selectcount"));
        } catch (Exception e) {
        	selectcount = 0;
        }
        netView = findViewById(R.id.network_error_layout);
        activityId = getIntent().getStringExtra("activityId");
        userId = getIntent().getStringExtra("userId");
        department = getIntent().getStringExtra("department");
        mIsRadomExam = getIntent().getBooleanExtra("isRadomExam", false);

        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layMProgress = findViewById(R.id.lay_m_progress);
        layMProgress.setVisibility(View.GONE);

        icon_m = DensityUtils.dip2px(this,24);
       seekbar_padding = DensityUtils.dip2px(this, 32);
       icon_m = DensityUtils.dip2px(this, 24);
       screenWidth = ScreenUtils.getScreenWidth(this);
       // The bar spans the screen width less 32 dp of padding on each side. The label offsets
       // below are computed against that width.
       seekbarWidth = screenWidth - seekbar_padding * 2;
        txTitle = (TextView) findViewById(R.id.tx_t_title);
        txProgress = (TextView) findViewById(R.id.tx_progress);

        bar = (SeekBar) findViewById(R.id.progress_horizontal);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Places the label over the thumb: the progress share of the bar width, moved
                // right by the padding and left by the label width. Example: a 1000 px bar at
                // progress 50 with 96 px padding and a 72 px label gives 500 + 96 - 72 = 524. This
                // also runs for calls to setProgress in code, so the label follows page changes.
                float x = (getInt((seekbarWidth * progress) / 100.0)) + seekbar_padding - icon_m;
                icon.setText(getPositionIndex(progress)+ "/"+ count);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)icon.getLayoutParams();
                params.leftMargin = (int) x;
                icon.setLayoutParams(params);
                icon.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Marks the change as slider-driven before setCurrentItem, so onPageSelected does
                // not move the bar to the page's exact progress.
                isMove = true;
                viewPager.setCurrentItem(getPositionIndex(seekBar.getProgress()) - 1);
                float x = (getInt((seekbarWidth * seekBar.getProgress()) / 100.0)) + seekbar_padding - icon_m;
                icon.setText(getPositionIndex(seekBar.getProgress()) + "/"+ count);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)icon.getLayoutParams();
                params.leftMargin = (int) x;
                icon.setLayoutParams(params);
                icon.invalidate();
                // At the first and last page the bar is pushed fully to its end, so the thumb sits
                // at the edge instead of at the rounded drop point.
                if(getPositionIndex(seekBar.getProgress()) == 1){
                    bar.setProgress(0);
                } else if(getPositionIndex(seekBar.getProgress()) == count){
                    bar.setProgress(100);
                }

            }
        });
        bar.setProgress(progress_x);
        icon = (MyTextView) findViewById(R.id.img);

        // Callbacks from the label with a pixel position. Both convert it to progress in int
        // arithmetic before getInt, so position 524 on a 1000 px bar gives (524 - 24) * 100 / 1000
        // = 50.
        icon.setonCallBackListener(new MyCallBack() {

			@Override
			public void getPosition(int position) {
				// getPosition only moves the bar, and through onProgressChanged the label; the
				// page stays the same.
				isMove = false;
				int pro = getInt((position - 24) * 100 / seekbarWidth);
				bar.setProgress(pro);
			}

			@Override
			public void getPosition2(int position) {
				System.out.println("position:" + position);
                // getPosition2 also switches page. isMove is set first so onPageSelected keeps the
                // bar. Example with count = 5 and pro = 50: the bar goes to 51 and the pager to
                // index getPositionIndex(50) - 1 = 2.
                isMove = true;
                int pro = getInt((position - 24) * 100 / seekbarWidth);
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

        // Disabled until a topic list loads, and again while a submit is in flight.
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setEnabled(false);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the last page, a pending list of unanswered topic indices left by a
                // blocked submit is used first, one jump per tap; otherwise the button steps to
                // the next page. On the last page it starts the voluntary submit flow.
                int curr = viewPager.getCurrentItem();
                if(curr < topicList.size() - 1) {
                    if(examResultList != null && examResultList.size() > 0){
                        viewPager.setCurrentItem(examResultList.get(0));
                        examResultList.remove(0);
                    }else {
                        viewPager.setCurrentItem(curr + 1);
                    }
                } else {
                    request018();
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                next = position + 1;
                txProgress.setText(next + "/" + count);
                icon.setText(next + "/" + count);

            	// The last page labels the button as submit, and earlier pages restore the next
            	// label.
            	if (next == count){
                	btnNext.setText(R.string.activity_commit);
                	progress_x = 100;
                } else {
                	btnNext.setText(R.string.activity_wenjuan_next);
                }
            	// A change from a swipe or the button moves the bar to the page's progress (page
            	// index 2 of 5 gives 50). A change from the slider keeps the bar and only clears
            	// the flag.
            	if(!isMove){
            		bar.setProgress(getProgress(position));
            	}else{
            		isMove = false;
            	}
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    protected void initData() {
        // Random exams fetch their topics with APP101, others with APP016. Both success paths set
        // up the same state.
        if(mIsRadomExam){
            request101();
        }else {
            request016();
        }
    }

    private void request016() {
        Request016 req = new Request016();
        req.msgId = "APP016";
        req.activityId = activityId;
        req.department = department;
        req.userId = userId;

        showLoadingDialog();
        // APP016 is posted to a different server entry from the one APP101 and APP018 use.
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_newsactivity);
        yqNetWork.postRequest(req, new YQNetCallBack<Response016>() {
            @Override
            public void onSuccess(Response016 result) {
                super.onSuccess(result);
                if(netView.getVisibility() == View.VISIBLE){
                    netView.setVisibility(View.GONE);
                }

                LogUtil.i("Task", "App016解析成功!!");
                // An empty or missing topic list only shows a toast. The button stays disabled and
                // hasPrepared stays false.
                if(result.resultMap == null || result.resultMap.topicList == null || result.resultMap.topicList.size() < 1){
                    Toast.makeText(context,"该考试活动没有添加任何题目",Toast.LENGTH_SHORT).show();
                }else {
                    btnNext.setEnabled(true);
                    layMProgress.setVisibility(View.VISIBLE);
                    txTitle.setText(result.resultMap.activityInfo.name);
                    count = result.resultMap.topicList.size();
                    if (count == 1){
                    	btnNext.setText(R.string.activity_commit);
                    }
                    next = 1;
                    txProgress.setText(next + "/" + count);
                    icon.setText(next + "/" + count);
                    // The topic list is replaced and allOptions is cleared, because the adapter
                    // rebuilds both from topicList.
                    topicList.clear();
                    topicList.addAll(result.resultMap.topicList);
                    allOptions.clear();
                    // The countdown is created before the cache is read, because
                    // getMyExamFromCache may pause it while its auto-submit dialog is shown.
                    if (examtime > 0){
                        mc = new MyCount(examtime * 60 * 1000, 1000);
                        mc.start();
                    }
                    // Cached answers must be in answerList before notifyDataSetChanged, since
                    // instantiateItem marks chosen options from it. The time restore also restarts
                    // mExamTime from now.
                    getMyExamFromCache();
                    getMyExamTimeFromCache();
                    adapter.notifyDataSetChanged();
                    hasPrepared = true;
                }
            }

            @Override
            public Response016 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response016.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // On failure the error layout becomes a retry button that repeats the same
                // request.
                netView.setVisibility(View.VISIBLE);
                netView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request016();
                    }
                });
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    private void request101() {
        Request101 req = new Request101();
        req.msgId = "APP101";
        req.activityId = activityId;
        req.userId = userId;

        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response101>() {
            @Override
            public void onSuccess(Response101 result) {
                super.onSuccess(result);
                if(netView.getVisibility() == View.VISIBLE){
                    netView.setVisibility(View.GONE);
                }
                if(result.resultMap == null || result.resultMap.topicList == null || result.resultMap.topicList.size() < 1){
                    Toast.makeText(context,"该考试活动没有添加任何题目",Toast.LENGTH_SHORT).show();
                }else {
                    btnNext.setEnabled(true);
                    layMProgress.setVisibility(View.VISIBLE);
                    // Random exams show a fixed title instead of the activity name.
                    txTitle.setText("考试");
                    count = result.resultMap.topicList.size();
                    if (count == 1){
                        btnNext.setText(R.string.activity_commit);
                    }
                    next = 1;
                    txProgress.setText(next + "/" + count);
                    icon.setText(next + "/" + count);
                    topicList.clear();
                    topicList.addAll(result.resultMap.topicList);
                    allOptions.clear();
                    if (examtime > 0){
                        mc = new MyCount(examtime * 60 * 1000, 1000);
                        mc.start();
                    }
                    getMyExamFromCache();
                    getMyExamTimeFromCache();
                    adapter.notifyDataSetChanged();
                    hasPrepared = true;
                }
            }

            @Override
            public Response101 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response101.class);
            }

            @Override
            public void onError(int code, String message) {

                super.onError(code, message);
                netView.setVisibility(View.VISIBLE);
                netView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request101();
                    }
                });
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }
    /**
     * View tag keys under which each option row stores its chosen state, its topic, its option id,
     * its marker view and its topic type for the shared click listener.
     */
    private final int tag_state = R.id.tag_state;
    private final int tag_topic = R.id.tag_topic;
    private final int tag_option_id = R.id.tag_option_id;
    private final int tag_flag_view = R.id.tag_flag_view;
    private final int tag_choosetype = R.id.tag_choosetype;
    /**
     * One listener serves every option row. All the data it needs comes from the row's tags set in
     * instantiateItem.
     */
    private final View.OnClickListener onOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean state = (boolean) v.getTag(tag_state);
            final Response016.Topic topic = (Response016.Topic) v.getTag(tag_topic);
            final String topicId = String.valueOf(topic.id);
            String optionId = (String) v.getTag(tag_option_id);
            final ExamItemView icon = (ExamItemView) v.getTag(tag_flag_view);
            int choosetype = (int) v.getTag(tag_choosetype);
            // Single choice (type 1): every marker of the topic is cleared and all its answers
            // dropped before the tapped option is added back. The markers come from allOptions,
            // which holds the views of the most recently built page for the topic; repeated calls
            // of removeAllAnswerInTopic find nothing more to remove.
            if (choosetype == 1){//单选
                List<ExamItemView> topicItems = allOptions.get(topicId);
                for (int j = 0; j < topicItems.size(); j++) {
                    ExamItemView imageView = topicItems.get(j);
                    imageView.setCurrColor(0);
                    imageView.setCurrIndex(j);
                    removeAllAnswerInTopic(topicId);
                }
            }

            // Type 1 always selects, and type 2 toggles the row's stored state.
            if (choosetype == 1) {
                state = true;
            } else if (choosetype == 2) {
                if (!state) {
                    state = true;
                } else {
                    state = false;
                }
            }

            icon.setCurrColor(state ? 1 : 0);
            icon.setCurrIndex(icon.getCurrIndex());
            // isAnswered counts selections per topic. checkUserExamResult only tests it against
            // zero, so the repeated increments from single-choice taps still leave it non-zero.
            if(state){
                ensureAnswer(topicId,optionId);
                topic.isAnswered++;
            }else{
                removeAnswer(topicId, optionId);
                topic.isAnswered--;
            }
            v.setTag(tag_state, state);
        }
    };

    /**
     * Topics of the loaded exam in page order. The adapter, the next button and
     * checkUserExamResult all index into it.
     */
    private final List<Response016.Topic> topicList = new ArrayList<>();
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return topicList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Builds a topic page: an HTML title with the topic number and a type label, then one row
        // per option with its state restored from answerList.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Response016.Topic topic = topicList.get(position);
            LayoutInflater inflater = LayoutInflater.from(ExamActivity.this);
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_exam_topic, null);
            // The page is tagged with its position so destroyItem can find it with
            // findViewWithTag.
            view.setTag(position);
            TextView txItemTitle = (TextView) view.findViewById(R.id.tx_item_title);
            // Types 1, 2 and 3 get the single-choice, multiple-choice and question-and-answer
            // labels. Any other value gets the unknown-type label.
            String optionType = "未知题型";
            if (topic.type == 1){
                optionType = "单选";
            }else if (topic.type == 2){
                optionType = "多选";
            }else if (topic.type == 3){
                optionType = "问答";
            }
            String titleInfo =  (position + 1) + "."+topic.title + "<font color = #0079FE>(" + optionType + ")</font>";
            txItemTitle.setText(Html.fromHtml(titleInfo));
            ViewGroup layOptions = (ViewGroup) view.findViewById(R.id.lay_options);
            // One probe Answer is reused for every option, with only optionId changed, to test
            // answerList.contains.
            Request018.Answer lastAnswer = new Request018.Answer();
            lastAnswer.topicId = String.valueOf(topic.id);
            // isAnswered is recounted from answerList each time the page is built, so a rebuilt
            // page starts from the stored answers.
            topic.isAnswered = 0;
            if (topic.optionList != null) {
                List<ExamItemView> aOptions = new ArrayList<ExamItemView>();
                // Replaces any earlier marker list for this topic, so single-choice clearing acts
                // on the views of the page just built.
                allOptions.put("" + topic.id, aOptions);
                inflater = LayoutInflater.from(ExamActivity.this);
                for (int i = 0; i < topic.optionList.size(); i++) {
                    Response016.Option option = topic.optionList.get(i);
                    View options = inflater.inflate(R.layout.layout_exam_option, null);
                    TextView txValue = (TextView) options.findViewById(R.id.tx_value);
                    txValue.setText(option.content);
                    final ExamItemView vei = (ExamItemView) options.findViewById(R.id.view_exam_item);
                    aOptions.add(vei);
                    lastAnswer.optionId = String.valueOf(option.id);
                    boolean isAnswered = answerList.contains(lastAnswer);
                    if(isAnswered){
                        topic.isAnswered++;
                    }
                    // Seeds the row tags read by onOptionClickListener. tag_state reflects whether
                    // the option was found in answerList.
                    options.setTag(tag_state, isAnswered);
                    vei.setCurrColor(isAnswered ? 1 : 0);
                    vei.setCurrIndex(i);
                    options.setTag(tag_topic, topic);
                    options.setTag(tag_option_id, String.valueOf(option.id));
                    options.setTag(tag_flag_view, vei);
                    options.setTag(tag_choosetype,topic.type);
                    layOptions.addView(options);
                    options.setOnClickListener(onOptionClickListener);
                }
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Finds the page by its Integer position tag and removes it from the container.
            View view = container.findViewWithTag(position);
            container.removeView(view);
        }
    };
    /**
     * Maps a topic id string to the option marker views of that topic's latest page.
     */
    private Map<String, List<ExamItemView>> allOptions = new HashMap<String, List<ExamItemView>>();
    /**
     * Chosen options as (topicId, optionId) pairs. The list is sent in APP018 and saved to the
     * cache, and it can hold the null placeholder added by saveMyEaxmToCache.
     */
    private final List<Request018.Answer> answerList = new ArrayList<>();

    /**
     * Appends without looking for an equal entry. The toggle and the single-choice clearing keep
     * one entry per chosen option.
     */
    private void ensureAnswer(String topicId, String optionId) {
        Request018.Answer answer = new Request018.Answer();
        answer.topicId = topicId;
        answer.optionId = optionId;
        answerList.add(answer);
    }

    /**
     * Removes the entry that contains/remove match to a probe with the same ids. When nothing
     * matches, it only logs.
     */
    private void removeAnswer(String topicId, String optionId){
        Request018.Answer answer = new Request018.Answer();
        answer.topicId = topicId;
        answer.optionId = optionId;
        if(answerList.contains(answer)){
            answerList.remove(answer);
            LogUtil.e("剔除已选选项：topicId:"+topicId+",optionId:"+optionId);
        }else{
            LogUtil.e("剔除未知选项？？？？");
        }
    }

    /**
     * Collects matches first and removes them afterwards, because removing inside a for-each over
     * an ArrayList throws ConcurrentModificationException. Null entries are skipped.
     */
    private void removeAllAnswerInTopic(String topicId){
        List<Request018.Answer> deleteList = new ArrayList<Request018.Answer>();
        for(Request018.Answer answer:answerList){
            if(answer!= null && answer.topicId.equals(topicId)){
                deleteList.add(answer);
            }
        }
        answerList.removeAll(deleteList);
        LogUtil.e("放弃选择topicid["+topicId+"]的其他选项:");
    }
    /**
     * Voluntary submit, with the unanswered check and a confirm dialog.
     */
    private void request018(){
        request018(false);
    }
    /**
     * Indices of topics with no selection, filled by checkUserExamResult. The dialog and the next
     * button take entries from its front.
     */
    private List<Integer> examResultList = null;

    /**
     * With mandatory = true (timer end, back-press confirm, cached auto-submit), both checks are
     * skipped and the answers are sent at once.
     */
    private void request018(final boolean mandatory) {
        if(!mandatory){
            checkUserExamResult();
            // Any unanswered topic blocks a voluntary submit. The dialog's confirm jumps to the
            // first such topic and removes it from the list; the next button walks the rest.
            if(examResultList != null && examResultList.size() > 0){
                dialog = DialogUtil.DialogBuidler.init().create((ExamActivity)context,false)
                        .setConfirmTeet("确定").setCancelBtnVisible(View.GONE).setTitleVisible(View.GONE)
                        .setContent("题目尚未答完，请继续答题")
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转位置
                                viewPager.setCurrentItem(examResultList.get(0));
                                examResultList.remove(0);
                                dialog.dismiss();
                            }
                        }).show();
                return;
            }
        }
        if(!mandatory){
            // When every topic is answered, this dialog asks for confirmation because the submit
            // cannot be changed afterwards. Cancel returns to the exam.
            dialog = DialogUtil.DialogBuidler.init().create((ExamActivity)context,false)
                    .setConfirmTeet("确定").setCancelText("继续考试").setTitleVisible(View.GONE)
                    .setContent("提交后将不可更改,确定提交?")
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            commintData();
                        }
                    }).show();
        }else{
            commintData();
        }

    }

    /**
     * Sends APP018 with answerList and the total seconds used. The button is disabled here and
     * re-enabled in onFinish, so a second tap cannot send twice while the request runs.
     */
    private void commintData() {
        btnNext.setEnabled(false);
        Request018 req = new Request018();
        req.msgId = "APP018";
        req.activityId = activityId;
        req.userId = userId;
        req.answerList = answerList;

        // Same sum as saveMyExamTimeToCache: 120 s restored plus 45.6 s since mExamTime gives 120
        // + 45 = 165, because the division truncates.
        continueTime = continueTime + (int)((System.currentTimeMillis() - mExamTime)/1000);
        req.examDate = continueTime; //时间  秒

        String requestString = gson.toJson(req);
        LogUtil.e("Task", requestString);

        showLoadingDialog("正在提交...");
        // Cancels the countdown so its onFinish cannot start a second mandatory submit during the
        // request.
        if(mc != null){
            mc.cancel();
        }
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                Intent intent = new Intent(ExamActivity.this,ExamResultActivity.class);
                intent.putExtra("activityId", activityId);
                intent.putExtra("userId", userId);
                intent.putExtra("department", department);
                startActivity(intent);
                EventBus.getDefault().post(new Event.ReFreshEvent(2));
                // If the detail page is still alive, its held selectcount string drops by one, so
                // "2" becomes "1".
                ActivityDetailInfoActivity actDetailInfo = (ActivityDetailInfoActivity)ActivityCollector.getActivity(ActivityDetailInfoActivity.class);
                if(actDetailInfo != null){
                    Response216.ResultMap map = actDetailInfo.getResultMap();
                    int selectCount = Integer.parseInt(map.activityInfo.selectcount);
                    map.activityInfo.selectcount = String.valueOf(selectCount - 1);
                }
                // commitFinsifh must be set before finish(), because the onPause that follows
                // would otherwise write the answers and time back into the cache just cleared.
                commitFinsifh = true;
                removeMyExamAllInfoFromCache();
                hasCommint = true;
                finish();

            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                Intent intent = new Intent(ExamActivity.this, ActivityDetailInfoActivity.class);
                // On failure, returns to the detail page with the "change" extra. CLEAR_TOP
                // finishes the activities above that page in the task if it is there.
                // commitFinsifh stays false, so onPause keeps this attempt in the cache.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("change", true);
                startActivity(intent);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
                btnNext.setEnabled(true);
            }
        });
    }

    /**
     * Rebuilds examResultList with the indices of topics whose isAnswered is 0. The list is
     * created only when first needed, so it stays null if no topic was ever found unanswered.
     */
    private void checkUserExamResult(){
        if(examResultList != null){
            examResultList.clear();
        }
        for(int i = 0; i < topicList.size(); i++){
            if(topicList.get(i).isAnswered == 0){
                if(examResultList == null){
                    examResultList = new ArrayList<Integer>();
                }
                examResultList.add(i);
            }
        }
    }

    /**
     * Countdown over the exam length, ticking every 1000 ms as set up by its callers.
     */
    class MyCount extends AdvancedCountdownTimer
    {  
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);  
        }

        @Override
        public void onTick(long millisUntilFinished, int percent) {
            // When a tick reports exactly 59000 ms left, the title turns amber and the tip
            // appears. Other remaining values do not trigger this.
            if (millisUntilFinished == 59000) {
                titleView.setTitleColor(Color.parseColor("#ffc740"));
                tv_tip.setVisibility(View.VISIBLE);
            }
            titleView.setTitle("剩余时间：" + DateUtil.getExamDate(millisUntilFinished));
        }
  
        @Override
        public void onFinish() {  
            // Time is up: the answers are submitted without any dialog.
            titleView.setTitle("00:00");
            request018(true);
        }
    }

    /**
     * Gson shape of the cached attempt: the answers and the page shown when they were saved.
     */
    class MyAnswer{
        private List<Request018.Answer> answerList;
        private int currentPosition;
    }

    /**
     * SharedPreferences file name. The two key prefixes below are joined with userId and
     * activityId, as in spkey_my_exam_u1_a9, so each user and activity has its own entries.
     */
    private final String spkey = "spkey_my_exam";
    private final String spkey_my_exam = "spkey_my_exam_";
    private final String spkey_my_exam_time = "spkey_my_exam_time_";
    /**
     * Set after a successful submit so that onPause stops saving.
     */
    private boolean commitFinsifh = false;

    /**
     * Serializes the answers and the current page into the cache, written at once with commit().
     */
    private void saveMyEaxmToCache(){
        MyAnswer ma = new MyAnswer();
        // An empty list gets a null placeholder, so the restored list is non-empty and a pending
        // attempt is still detected when nothing was answered. The null is added to answerList
        // itself.
        if(answerList.size() == 0){
            answerList.add(null);
        }
        ma.answerList = answerList;
        ma.currentPosition = viewPager.getCurrentItem();
        String saveInfo = gson.toJson(ma);

        SharedPreferences sp = getSharedPreferences(spkey,MODE_PRIVATE);
        sp.edit().putString(spkey_my_exam + userId +"_"+ activityId, saveInfo).commit();

    }

    /**
     * Adds this foreground span to continueTime and stores the total as a string. For example, 30
     * s used before plus 20 s since onResume stores "50".
     */
    private void saveMyExamTimeToCache(){
        SharedPreferences sp = getSharedPreferences(spkey,MODE_PRIVATE);
        continueTime = continueTime + (int)((System.currentTimeMillis() - mExamTime)/1000);
        sp.edit().putString(spkey_my_exam_time + userId +"_"+ activityId, continueTime+"").commit();
        LogUtil.e("考试已经用时：保存："+continueTime+",本次耗时："+(int)((System.currentTimeMillis() - mExamTime)/1000)+"秒");
    }

    /**
     * Deletes both cache entries of this user and activity after a successful submit.
     */
    private void removeMyExamAllInfoFromCache(){
        SharedPreferences sp = getSharedPreferences(spkey,MODE_PRIVATE);
        sp.edit().remove(spkey_my_exam + userId + "_" + activityId)
                .remove(spkey_my_exam_time + userId + "_" + activityId).commit();
    }

    /**
     * Loads cached answers into the cleared answerList and deletes the entry, which the next
     * onPause writes again. Returns true when an entry existed and parsed, false otherwise.
     */
    private boolean getMyExamFromCache(){
        SharedPreferences sp = getSharedPreferences(spkey,MODE_PRIVATE);
        answerList.clear();
        String saveInfo = sp.getString(spkey_my_exam + userId + "_" + activityId,"");

        if(!TextUtils.isEmpty(saveInfo)){
            MyAnswer myCache = GsonUtils.fromJson(saveInfo,MyAnswer.class);
            if(myCache == null){
                return  false;
            }
            if(myCache.answerList != null){
                answerList.addAll(myCache.answerList);
            }
            sp.edit().remove(spkey_my_exam + userId + "_" + activityId).commit();

            if(answerList != null && answerList.size() > 0){
                // Drops the placeholder. ArrayList.remove(Object) removes only the first null.
                if(answerList.contains(null)){
                    answerList.remove(null);
                }
                // For a timed exam with selectcount of 1 or less, a cached attempt is submitted.
                // The dialog's only button sends the cached answers, and the countdown is paused
                // while it shows.
                if (examtime > 0) {
                	if(selectcount <= 1){

                		dialog = DialogUtil.DialogBuidler.init().create((ExamActivity)context,false)
                        .setConfirmTeet("好的").setCancelBtnVisible(View.GONE).setTitleVisible(View.GONE)
                        .setContent("检测到你有答卷没有提交，将自动为你提交.")
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	request018(true);
                            	dialog.dismiss();
                            }
                        }).show();
	                	if (mc != null) {
	                		mc.pause();
	                	}
                	}
            	}

            }
            return true;
        }
        return false;
    }

    /**
     * Adds the cached seconds (default "0") to continueTime and deletes the entry. mExamTime
     * restarts now, so the time spent loading the topic list is not counted. A stored value that
     * is not an integer makes parseInt throw.
     */
    private boolean getMyExamTimeFromCache(){
        mExamTime = System.currentTimeMillis();
        SharedPreferences sp = getSharedPreferences(spkey,MODE_PRIVATE);
        int tempTime = continueTime;
        continueTime = continueTime + Integer.parseInt(sp.getString(spkey_my_exam_time + userId + "_" + activityId,"0"));
        LogUtil.e("考试已经用时：获取："+continueTime);
        sp.edit().remove(spkey_my_exam_time + userId + "_" + activityId).commit();
        return  true;
    }

    /**
     * Each pause stops the countdown and, unless the attempt was submitted, saves the answers and
     * the time used, so the attempt survives leaving the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mc != null) {
            mc.pause();
        }
        if(!commitFinsifh){
            saveMyEaxmToCache();
            saveMyExamTimeToCache();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped because no countdown has been paused yet.
        if(!isFirstResume && mc != null){
            mc.resume();
        }
        isFirstResume = false;
        // Each resume starts a new span for the elapsed-time sums.
        mExamTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick or forced submit runs after the activity is destroyed.
        if(mc != null){
            mc.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Only a prepared timed exam intercepts back. Both of its dialogs either submit at once
        // (mandatory, with no unanswered check) or stay in the exam. Untimed exams leave normally,
        // and onPause saves their progress.
        if (examtime > 0) {//定时考试

            if (!hasPrepared) {//没有准备好，不弹窗口
                super.onBackPressed();
            } else if (selectcount > 1) {//还有补考机会的情况
                dialog = DialogUtil.DialogBuidler.init().create((ExamActivity)context,false)
                        .setConfirmTeet("提交").setCancelText("继续考试").setTitleVisible(View.GONE)
                        .setContent("考试尚未结束，确定提交?")
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                request018(true);
                            }
                        }).show();
            } else {//没有补考的情况
                // One attempt or fewer: the dialog warns that the exam cannot be resubmitted and
                // that leaving submits it. Confirm submits; cancel stays.
                dialog = DialogUtil.DialogBuidler.init().create((ExamActivity)context,false)
                        .setConfirmTeet("提交").setCancelText("继续考试").setTitleVisible(View.GONE)
                        .setContent("该考试不可重复提交，退出将自动提交!")
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                request018(true);
                            }
                        }).show();
            }


        } else {
            super.onBackPressed();
        }

    }
}
