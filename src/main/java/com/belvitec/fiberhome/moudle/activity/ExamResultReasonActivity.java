/*
 * Shows a paged review of exam answers. initData reads the activity id, the optional question ids
 * and the title from the launching intent, then getData posts a GET_ANWSER_PARSE request and, on
 * success, fills mInfoList with the returned topics. The anonymous PagerAdapter builds one page
 * per topic from mInfoList, with each option coloured by right or wrong, a summary of the
 * suggested and chosen answers, and an HTML explanation in a WebView. The page-change listener and
 * the next button both use mInfoList and the ViewPager's current item to keep the "n / total" text
 * and the button's visibility in step.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.GET_ANWSER_PARSE;
import com.belvitec.fiberhome.http.response.Response045;
import com.belvitec.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试 结果解析
 */
public class ExamResultReasonActivity extends BaseActivity {

    /**
     * Intent extra key whose string value becomes the header title in initData.
     */
    public static final String e_activityTitle = "activityTitle";
    public static final String e_topicList = "topicList";

    private ViewPager viewPager;
    private TextView txProgress, txTitle;
    private Button btn_text;
    private String activityId;
    /**
     * Optional question ids from the intent; they are passed to the request only when the list is
     * non-empty.
     */
    private ArrayList<Integer> questionId;
    /**
     * Topics backing the pager. The field is final so the adapter and listeners always see the
     * same list, which getData clears and refills.
     */
    private final List<Response045.Topic> mInfoList = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_exam_result_reason;
    }

    @Override
    protected void initView() {

        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.addLeftDrawableFinish(this);

        btn_text = (Button) findViewById(R.id.btn_next);
        txProgress = (TextView) findViewById(R.id.tx_progress);
        txTitle = (TextView) findViewById(R.id.tx_t_title);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter reads mInfoList, which stays empty until getData succeeds, so the pager
        // starts with no pages.
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the third of five pages shows "3 / 5".
                String countInfo = (position + 1) + " / " + mInfoList.size();
                txProgress.setText(countInfo);

                // The next button only moves forward, so it is hidden on the last page and shown
                // on every other page.
                if (position + 1 == mInfoList.size())
                    btn_text.setVisibility(View.GONE);
                else
                    btn_text.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initData() {
        Bundle b = getIntent().getExtras();
        // The launching intent must carry extras. activityId and questionId are read with literal
        // keys rather than the constants above.
        activityId = b.getString("activityId");
        questionId = (ArrayList<Integer>) b.getSerializable("questionId");
        String title = b.getString(e_activityTitle);
        // txTitle must already be bound by initView for this call to work.
        txTitle.setText(title);

        getData();
    }

    private void getData() {
        // The loading dialog is dismissed in the callback's onFinish.
        showLoadingDialog();

        final GET_ANWSER_PARSE req = new GET_ANWSER_PARSE();
        req.objectId = activityId;
        req.userId = userId;
        // A null or empty list is not assigned, so the request carries no question filter.
        if (questionId != null && questionId.size() > 0)
            req.questionId = questionId;

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_new_activity);
        yqNetWork.postRequest(req, new YQNetCallBack<Response045>() {
            @Override
            public void onSuccess(Response045 result) {
                super.onSuccess(result);
                // If resultMap or topiclist is null, nothing is shown or changed, though onFinish
                // still dismisses the dialog.
                if (result.resultMap != null && result.resultMap.topiclist != null) {
                    List<Response045.Topic> resultList = result.resultMap.topiclist;

                    // An empty topic list shows a toast and closes the screen, because there is
                    // nothing to page through.
                    if (resultList == null || resultList.size() < 1) {
                        Toast.makeText(ExamResultReasonActivity.this, "考试题目结果解析信息为空", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Clearing before adding stops a repeated response from duplicating pages.
                        mInfoList.clear();
                        mInfoList.addAll(resultList);

                        // With a single topic the first page is also the last, and onPageSelected
                        // will not run to hide the button.
                        if (mInfoList == null || mInfoList.size() == 1)
                            btn_text.setVisibility(View.GONE);

                        // This must follow the refill so the pager re-reads getCount and builds
                        // pages from the new list.
                        adapter.notifyDataSetChanged();
                        btn_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Moves forward one page unless already on the last one; with 4
                                // topics, item 3 stays where it is.
                                int curr = viewPager.getCurrentItem();
                                if (curr < mInfoList.size() - 1)
                                    viewPager.setCurrentItem(curr + 1);
                            }
                        });

                        // Set by hand because ViewPager does not call onPageSelected for the
                        // initial page.
                        String countInfo = "1" + " / " + mInfoList.size();
                        txProgress.setText(countInfo);
                    }
                }
            }

            @Override
            public Response045 parse(String jsonStr) {
                // Turns the raw JSON into a Response045 before onSuccess receives it.
                return GsonUtils.fromJson(jsonStr, Response045.class);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    private PagerAdapter adapter = new PagerAdapter() {

        // Option labels by index: option i is shown as abc[i], so options 0 and 2 read A and C.
        private final String[] abc = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R"};

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are identified by their root view, which instantiateItem returns as the page
            // object.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final Response045.Topic topic = mInfoList.get(position);
            // item 题目解析
            ViewGroup view = (ViewGroup) LayoutInflater.from(ExamResultReasonActivity.this).inflate(R.layout.layout_exam_topic_analysis, null);
            // The position tag lets destroyItem find this page in the container again.
            view.setTag(Integer.valueOf(position));

            TextView txItemTitle = (TextView) view.findViewById(R.id.tx_item_title);
            String optionType = "未知题型";
            // Types 1, 2 and 3 map to the single-choice, multiple-choice and question-and-answer
            // labels; any other value keeps the unknown-type label.
            if (topic.type == 1)
                optionType = "单选";
            else if (topic.type == 2)
                optionType = "多选";
            else if (topic.type == 3)
                optionType = "问答";

            // Builds text such as "2.Title(label)" with the label in blue, rendered through
            // Html.fromHtml.
            String titleInfo = (position + 1) + "." + topic.title + "<font color = #0079FE>(" + optionType + ")</font>";
            txItemTitle.setText(Html.fromHtml(titleInfo));

            // 解析
            TextView txAnalysis = (TextView) view.findViewById(R.id.tx_analysis_1);
            ViewGroup layOptions = (ViewGroup) view.findViewById(R.id.lay_options);
            final WebView webview = (WebView) view.findViewById(R.id.webview);
            WebSettings settings = webview.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            // 开启JavaScript支持
            settings.setJavaScriptEnabled(true);
            // 如果html宽度超出屏幕宽度则缩小占满
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // The explanation is loaded only when it is present. getHtmlData wraps it so that
            // images shrink to the screen width.
            if (!TextUtils.isEmpty(topic.anserParse)) {
                webview.loadDataWithBaseURL("about:blank", getHtmlData(topic.anserParse), "text/html", "utf-8", null);
            }


            if (topic.options != null) {
                String userAnswer = "";
                String rightAnswer = "";

                for (int i = 0; i < topic.options.size(); i++) {
                    Response045.Option o = topic.options.get(i);
                    String content = o.content;

                    View option = LayoutInflater.from(ExamResultReasonActivity.this).inflate(R.layout.layout_exam_option_analysis, null);
                    layOptions.addView(option);
                    TextView txValue = (TextView) option.findViewById(R.id.tx_value);
                    txValue.setText(o.content);
                    ExamItemView examItemView = (ExamItemView) option.findViewById(R.id.view_ei);

                    // 是否是对 或 选择了
                    boolean rightChoose = topic.answer.contains(o.id);
                    // An option whose id is in the answer gets colour 1 and adds its letter to
                    // rightAnswer, even when the user also picked it.
                    if (rightChoose) { // 正确
                        rightAnswer += "," + abc[i];
                        examItemView.setCurrColor(1);
                    }
                    boolean userChoose = topic.useranswer.contains(o.id);
                    if (userChoose) // 用户选择了
                        userAnswer += "," + abc[i];

                    // Colour 2 marks an option the user picked that is not in the answer. An
                    // option that is neither correct nor picked gets no colour call.
                    if (userChoose && !rightChoose) {
                        examItemView.setCurrColor(2);
                    }
                    examItemView.setCurrIndex(i);
                }
                // Each letter was added with a leading comma, so dropping the first character
                // turns ",A,C" into "A,C".
                if (!TextUtils.isEmpty(userAnswer)) userAnswer = userAnswer.substring(1);
                if (!TextUtils.isEmpty(rightAnswer)) rightAnswer = rightAnswer.substring(1);

                // With no picks the not-selected text is shown; an empty rightAnswer is shown as
                // empty.
                if (TextUtils.isEmpty(userAnswer)) userAnswer = "未选择";
                String analysisInfo = "建议答案是 " + "<font color = #2bc8a0 >" + rightAnswer + "</font>,你的答案是 <font color = red>" + userAnswer + "</font>.";
                txAnalysis.setText(Html.fromHtml(analysisInfo));
            }


            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is found by the tag set in instantiateItem rather than through the object
            // argument.
            View view = container.findViewWithTag(Integer.valueOf(position));
            container.removeView(view);
        }
    };

    private String getHtmlData(String bodyHTML) {
        // The viewport meta tag and the img rule keep the explanation and its images within the
        // device width.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }
}
