/*
 * Shows one user's exam result: the activity, user and department from the launching Intent are
 * sent as an APP045 request. The response fills a grid of numbered cells, green for scored topics
 * and red for zero-score ones, plus the summed full marks and the user's score. isEnd from the
 * response decides which of two view groups is visible, and only when it is 1 do grid taps open
 * the answer review. Both buttons and grid taps fill questionId and start
 * ExamResultReasonActivity. Back always returns to ActivityDetailInfoActivity, clearing activities
 * above it.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request045;
import com.belvitec.fiberhome.http.response.Response045;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试结果界面
 */
public class ExamResultActivity extends BaseActivity {

	private GridView gridView;
	private TextView txAnsweredInfo;
	private TextView txTotalScore;
	private Button btnLookWrong;
	private Button btnLookAll;
	private View view_one;
	private View view_two;

	/**
	 * Filled only in refreshData. The grid adapter reads it directly, so it must change only
	 * together with notifyDataSetChanged.
	 */
	private final List<Response045.Topic> resultList = new ArrayList<>();

    private String activityId;
    private String userId;
	private String department;

    private String activityTitle;

    /**
     * Copied from the response. While it is 0, grid taps do nothing.
     */
    private int isEnd;

    /**
     * Topic ids passed to the review screen. Each button or tap clears it first, so ids never pile
     * up across taps.
     */
    private ArrayList<Integer> questionId = new ArrayList<>();

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_exam_result;
	}

	@Override
	protected void initView() {
        activityId = getIntent().getStringExtra("activityId");
        userId = getIntent().getStringExtra("userId");
		department = getIntent().getStringExtra("department");


        TitleView titleView = findViewById(R.id.titleView);
        titleView.setBackgroundColor2(Color.parseColor("#007aff"));
        titleView.addLeftDrawableMenu(context , R.drawable.btn_back , 20 , 20 ,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

		gridView = findViewById(R.id.gridView);
		// The adapter is a field initializer, so it already exists when this runs, and it shows
		// nothing until resultList is filled.
		gridView.setAdapter(adapter);

		txAnsweredInfo = findViewById(R.id.tx_answered_info);
		txTotalScore = findViewById(R.id.tx_total_score);


		view_one=findViewById(R.id.view_one);
		view_two=findViewById(R.id.view_two);

		// gridview点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isEnd==1){
                    List<Response045.Topic> mInfoList = new ArrayList<>();
                    mInfoList.add(resultList.get(position));
                    questionId.clear();
                    // A tap sends just that topic's id to the review screen.
                    questionId.add(resultList.get(position).id);
                    startActivityToReason();
                }
            }
        });

		// button点击事件
		btnLookWrong = findViewById(R.id.btn_look_wrong);
		btnLookWrong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Response045.Topic> mInfoList = new ArrayList<>();
				questionId.clear();
				// 只看错题
				for (Response045.Topic info : resultList) {
					// A zero score counts as a wrong answer, the same rule the grid colours and
					// refreshData use.
					if (info.score == 0) {// 错题
						mInfoList.add(info);
                        questionId.add(info.id);
					}
				}
                startActivityToReason();
			}
		});
		btnLookAll = findViewById(R.id.btn_look_all);
		btnLookAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Response045.Topic> list = resultList;
                questionId.clear();
                // Sends an empty questionId list for "look at all".
                startActivityToReason();
			}
		});
	}

    private void startActivityToReason(){
        Intent intent = new Intent(ExamResultActivity.this, ExamResultReasonActivity.class);
        intent.putExtra("activityTitle", activityTitle);
        // ArrayList<Integer> is Serializable, so it travels as a Serializable extra.
        intent.putExtra("questionId", questionId);
        intent.putExtra("activityId", activityId);
        startActivity(intent);
    }

	@Override
	protected void initData() {

        request045();
	}

    private void request045() {
        showLoadingDialog();
        Request045 req = new Request045();
        // Request id for this endpoint. The three fields below come from the Intent read in
        // initView.
        req.msgId = "APP045";
        req.activityId = activityId;
        req.userId = userId;
		req.department=department;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response045>() {
            @Override
            public void onSuccess(Response045 result) {
                super.onSuccess(result);
                // A response without resultMap or topiclist changes nothing on screen, and the
                // loading dialog is still closed in onFinish.
                if (result.resultMap != null && result.resultMap.topiclist != null) {
                    isEnd=result.resultMap.isEnd;
                    if(result.resultMap.isEnd==1){
                        view_one.setVisibility(View.GONE);
                        view_two.setVisibility(View.VISIBLE);

                    }else{
                        view_one.setVisibility(View.VISIBLE);
                        view_two.setVisibility(View.GONE);
                    }
                    refreshData(result);
                }
            }


            @Override
            public Response045 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response045.class);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

	private void refreshData(Response045 resp) {
        // The activity name is kept only to pass as activityTitle to the review screen.
        activityTitle = resp.resultMap.activityInfo.name;
		int totalSize = resp.resultMap.topiclist.size();
		int rightAnswerd = 0;
		//考题总分
		int totoTopicScore =0;
		for (Response045.Topic info : resp.resultMap.topiclist) {
			if (info.score != 0) {// 答对的题
				rightAnswerd++;
			}
			// Adds up each topic's full marks. For example, topics worth 10, 20 and 30 give 60,
			// shown as total marks, while txTotalScore shows the user's own score.
			totoTopicScore = totoTopicScore+info.topicScore;
		}

		String answerdInfo = "总分 " + totoTopicScore + " 分";
		txAnsweredInfo.setText(answerdInfo);
		txTotalScore.setText(String.valueOf(resp.resultMap.score));
		// Clear then add, so a repeated request replaces the topics instead of adding to them.
		resultList.clear();
		resultList.addAll(resp.resultMap.topiclist);
		adapter.notifyDataSetChanged();
		LogUtil.e("得分情况：题目满分："+totoTopicScore +",用户当前得分：" +resp.resultMap.score);

		//如果题目题目总分>用户得分，显示看错题按钮，否则隐藏
		btnLookWrong.setVisibility(totoTopicScore>resp.resultMap.score ? View.VISIBLE :View.GONE);
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		// Each cell is a 34dp square, converted to pixels once when the activity is created.
		private final int itemSize = BaseUtils.dip(MyApplication.getApplication(), 34);
		private final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemSize, itemSize);

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public Object getItem(int position) {
			return resultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused cells are already set up, so only background and text change per position.
			TextView content = (TextView) convertView;
			if (content == null) {
				content = new TextView(ExamResultActivity.this);
				content.setLayoutParams(lp);
				content.setGravity(Gravity.CENTER);
				content.setTextSize(15);
				content.setTextColor(Color.WHITE);
			}
			Response045.Topic info = resultList.get(position);
			content.setBackgroundResource(info.score != 0 ? R.drawable.selector_info_exam_mychoose_right :
					R.drawable.selector_info_exam_mychoose_wrong);
			// Cells show 1-based numbers: position 0 reads "1".
			content.setText("" + (position + 1));
			return content;
		}
	};

	@Override
	public void onBackPressed(){
			Intent i = new Intent(this, ActivityDetailInfoActivity.class);
			i.putExtra("success", true);
			// CLEAR_TOP with SINGLE_TOP reuses an existing detail screen and closes everything
			// above it, passing success=true.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
	}

}
