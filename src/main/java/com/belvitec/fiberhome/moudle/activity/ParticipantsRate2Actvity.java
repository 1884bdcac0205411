/*
 * Shows per-topic results for one activity in a swipeable ViewPager, one page per topic.
 * request048 posts an APP048 query with the activityId, userId and department taken from the
 * launching intent. On code 0, initUI sets the title, copies the topics into topicList and
 * notifies pagerAdapter, which then builds each page according to the topic type. Types 1 and 2
 * get a list of options with percentage bars, type 3 gets a list of text answers whose footer
 * fetches more through APP053 in batches of default_page_size, and any other type gets a plain
 * label.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.request.Request053;
import com.belvitec.fiberhome.http.response.Response048;
import com.belvitec.fiberhome.http.response.Response048.Answer;
import com.belvitec.fiberhome.http.response.Response048.Option;
import com.belvitec.fiberhome.http.response.Response048.Topic;
import com.belvitec.fiberhome.http.response.Response053;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsRate2Actvity extends BaseActivity {

    private TextView txBTitle;
    private ViewPager viewPager;
    private TextView txCountInfo;

    /**
     * Last parsed APP048 reply; resetCountByPosition reads its topic list, so the counter only
     * works once a reply has arrived.
     */
    private Response048 resp048;
    /**
     * Pages shown by pagerAdapter; it stays empty, giving zero pages, until initUI fills it.
     */
    private final List<Topic> topicList = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_participation_rate2;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        // These three extras are stored in fields declared further down and are sent unchanged
        // with the APP048 request.
        activityId = getIntent().getStringExtra("activityId");
        userId = getIntent().getStringExtra("userId");
        department = getIntent().getStringExtra("department");

        txBTitle = (TextView) findViewById(R.id.tx_mtitle);
        txCountInfo = (TextView) findViewById(R.id.tx_count);
        viewPager= (ViewPager) findViewById(R.id.viewPager);
        // The adapter is attached while topicList is still empty, so no page exists until the data
        // arrives.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the "n/total" counter in step with the visible topic.
                resetCountByPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        request048();
    }

    private String activityId;
    private String userId;
    private String department;

    private void request048() {
        showLoadingDialog("查询中");
        // Request008 is reused as the request body, with msgId set to APP048.
        Request008 request = new Request008();
        request.msgId = "APP048";
        request.activityId = activityId;
        request.userId = userId;
        request.department = department;
        String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(true, true, context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result only shows a "no data" toast; a reply with a non-zero code shows
                // the server message instead.
                if (result == null) {
                    Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                } else {
                    resp048 = GsonUtils.fromJson(result, Response048.class);
                    if (resp048 != null) {
                        Log.e("Test", "mytask:" + result);
                        if (resp048.code == 0) {
                            initUI();

                        } else {
                            Toast.makeText(context, resp048.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化界面，填充数据，有3种题型，分别为单选、判断、问答
     * 1 单选
     * 2 判断
     * 3 问答
     */
    private void initUI() {
        String bTitle = resp048.resultMap.activityInfo.name;
        txBTitle.setText(bTitle);
        // The counter reads resp048 directly, so it is correct even before topicList is filled.
        resetCountByPosition(0);

        // Clearing first makes a repeated reply replace the topics instead of adding to them.
        topicList.clear();
        topicList.addAll(resp048.resultMap.topicList);
        pagerAdapter.notifyDataSetChanged();
    }

    public void resetCountByPosition(int currPosition) {
        // Position is zero-based, so position 0 of 5 topics reads "1/5".
        String currInfo = (currPosition+1) + "/" + resp048.resultMap.topicList.size();
        txCountInfo.setText(currInfo);
    }


    /**
     * 初始化 单选题和判断题
     */

    private View initChoose1(Topic topic) {
        // Inflated without a parent; instantiateItem adds it to the pager.
        ViewGroup layChose1 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_participants_choose1, null);
        TextView txTitleInfo = (TextView) layChose1.findViewById(R.id.tx_titleinfo);
        txTitleInfo.setText(topic.title);
        ListView listView = (ListView) layChose1.findViewById(R.id.listView);
        listView.setAdapter(new Choose1Adapter(topic.optionList));
        return layChose1;
    }


    /**
     * 初始化 问答题
     */
    private View initAnswer(final Topic topic) {
        ViewGroup layAnswer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_participants_answer, null);
        TextView txTitleInfo = (TextView) layAnswer.findViewById(R.id.tx_titleinfo);
        txTitleInfo.setText(topic.title);
        final ListView listView = (ListView) layAnswer.findViewById(R.id.listView);
        final TextView txLoadMore = new TextView(context);
        txLoadMore.setText("点击加载更多");
        int padding = BaseUtils.dip(context, 12);
        txLoadMore.setPadding(0, padding, 0, padding);
        txLoadMore.setTextColor(0xff919191);
        txLoadMore.setGravity(Gravity.CENTER);
        txLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because a footer is added, ListView wraps the adapter in a
                // HeaderViewListAdapter, so the AnswerAdapter has to be unwrapped to reach its
                // list.
                final AnswerAdapter aa = (AnswerAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
                int contentSize = aa.getAnswerList().size();
                // More answers can only exist when the loaded count is a whole number of batches.
                // With 6 loaded a request is sent; with 7 the last batch was short, so the footer
                // is marked finished without a request. With 0 loaded a request is also sent.
                if (contentSize % default_page_size == 0) {
                    // The index is an item offset, not a page number: e.g. 6 after two batches of
                    // 3.
                    int pageIndex = contentSize;
                    Request053 req = new Request053();
                    req.msgId = "APP053";
                    req.activityId = activityId;
                    req.pagesize = String.valueOf(default_page_size);
                    req.index = String.valueOf(pageIndex);
                    req.topicId = String.valueOf(topic.id);
                    String requestString = gson.toJson(req);
                    LogUtil.i(context, requestString);
                    MyHttpUtils.post(context, Servers.server_network,
                            requestString, new MyHttpUtils.RequestCallback() {

                                @Override
                                public void success(String result) {
                                    if (result == null) {
                                        Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        Log.e("Test", "mytask:" + result);
                                        Response053 resp053 = GsonUtils.fromJson(result,
                                                Response053.class);
                                        if (resp053 != null) {
                                            // Code 5 or a missing resultMap leaves the list
                                            // unchanged and shows the server message.
                                            if (resp053.code == 5 || resp053.resultMap == null) {
                                                ToastUtil.showShort(resp053.message);
                                            } else {
                                                // A batch whose size is not a multiple of the page
                                                // size, or an empty batch, is taken as the last one.
                                                // For example, 2 returned answers end paging, and
                                                // those 2 are still appended below.
                                                if (!(resp053.resultMap.answerList.size() % default_page_size == 0) ||
                                                        resp053.resultMap.answerList.size() == 0) {
                                                    // Removing the listener makes further taps on the
                                                    // footer do nothing.
                                                    txLoadMore.setOnClickListener(null);
                                                    txLoadMore.setText("全部加载完毕");
                                                }
                                                aa.addAnswerList(resp053.resultMap.answerList);
                                                aa.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    txLoadMore.setOnClickListener(null);
                    txLoadMore.setText("全部加载完毕");
                }
            }
        });
        // The footer is added before setAdapter, which older Android versions require; this is
        // also what makes the list wrap the adapter that the click handler unwraps.
        listView.addFooterView(txLoadMore);
        listView.setAdapter(new AnswerAdapter(topic.answerList));
        return layAnswer;
    }

    /**
     * Answers per APP053 batch; this one value sets both the requested size and the test for
     * whether more can be asked for.
     */
    private final int default_page_size = 3;

    class AnswerAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own copy, so appending batches never changes topic.answerList.
         */
        private List<Answer> answerList = new ArrayList<>();

        /**
         * The given list must not be null, since addAll throws on null.
         */
        AnswerAdapter(List<Answer> answers) {
            answerList.clear();
            answerList.addAll(answers);
        }

        public List<Answer> getAnswerList() {
            return answerList;
        }

        public void addAnswerList(List<Answer> mAnswerList) {
            answerList.addAll(mAnswerList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_participants_answer_item, null);
            }
            TextView txCommentcontent = (TextView) convertView.findViewById(R.id.tx_commentcontent);
            Answer answer = answerList.get(position);
            txCommentcontent.setText(answer.content);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return answerList.get(position);
        }

        @Override
        public int getCount() {
            return answerList.size();
        }
    }


    class Choose1Adapter extends BaseAdapter {

        private final List<Option> optionList = new ArrayList<>();

        Choose1Adapter(List<Option> mOptionList) {
            optionList.clear();
            optionList.addAll(mOptionList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_participants_choose_item, null);
            }
            TextView txOptioninfo = (TextView) convertView.findViewById(R.id.tx_optioninfo);
            ProgressView progressView = (ProgressView) convertView.findViewById(R.id.view_progress);

            Option opt = optionList.get(position);
            txOptioninfo.setText(opt.content);
            progressView.setshowPercent(true);
            // per must be an integer percent string: "45" becomes 0.45, and any other form throws
            // NumberFormatException.
            progressView.setProgress(Integer.parseInt(opt.per) / 100f);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return optionList.get(position);
        }

        @Override
        public int getCount() {
            return optionList.size();
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem tags each page with its position, so the same position finds that
            // page again here for removal.
            View mview = container.findViewWithTag(position);
            container.removeView(mview);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View mview = null;
            Topic t = topicList.get(position);
            // Types 1 and 2 share the option layout; type 3 uses the answer layout.
            if (1 == t.type || 2 == t.type) {
                mview = initChoose1(t);
            } else if (3 == t.type) {
                mview = initAnswer(t);
            } else {
                mview = new TextView(context);
                ((TextView) mview).setText("未知题型");
            }
            mview.setTag(position);
            container.addView(mview);
            return mview;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return topicList.size();
        }
    };


}
