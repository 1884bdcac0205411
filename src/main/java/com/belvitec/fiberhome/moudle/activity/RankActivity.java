/*
 * Shows the leaderboard for one activity: a top-ten list, plus a header that sums up the current
 * user's own rank. initData reads the activity id and calls requestMyData, which fetches the
 * user's own rank record. Only after a response that parses does it call requestData for the top
 * ten. The order matters because requestData merges the stored userRankInfo into the list before
 * it builds the adapter and the header. Every request is kept in requestPost so onDestroy can
 * cancel it. Each row shows its position, a name, a title from getScoreType and a round avatar
 * that opens a detail screen for that user id.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.UserRankInfo;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity {
    private ImageView rank_top_icon;
    private ListView mListView;
    private String activityId;
    private RankAdapter mAdapter;
    private ScrollView mScrollView;
    private ImageView rank_emptyView;
    private TextView rank_type;
    private TextView rank_my_rank;
    /**
     * The user's own rank record, set by requestMyData. It stays null when that call returns a
     * nonzero code, and showTopView treats null as not having taken part.
     */
    private UserRankInfo userRankInfo;

    @Override
    protected int setContentViewResId() {
        return R.layout.activite_rank;
    }

    @Override
    protected void initView() {
        rank_top_icon = (ImageView) findViewById(R.id.rank_top_icon);
        rank_emptyView = (ImageView) findViewById(R.id.rank_emptyView);
        mListView = (ListView) findViewById(R.id.rank_listview);
        rank_type = (TextView) findViewById(R.id.rank_type);
        rank_my_rank = (TextView) findViewById(R.id.rank_my_rank);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        mScrollView.smoothScrollTo(0, 0);
        addLeftReturnMenu();
        showLoadingView();
        // Keeps the list inside the ScrollView from taking focus, so the page can stay at the
        // header.
        mListView.setFocusable(false);
    }

    @Override
    protected void initData() {
        // Both requests send this id; if the extra is missing, activityId is null.
        activityId = getIntent().getStringExtra("activityId");
        requestMyData();
    }

    /**
     * Fetches the user's own rank and fills in the name and avatar from the logged-in user's info.
     * Code 1 is ignored quietly, and any other nonzero code shows the server message. In each case
     * where the response parses, requestData still runs, so the list loads even when the user has
     * no rank. If the body is null or fails to parse, requestData is never called and the loading
     * view stays up.
     */
    private void requestMyData() {
        Request008 request008 = new Request008();
        request008.msgId = "APP058";
        request008.activityId = activityId;
        request008.userId = userId;
        String json = gson.toJson(request008);
        LogUtil.i(context, json);
        RequestCall post = MyHttpUtils.post(true, true, context, Servers.server_network, json, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    LogUtil.i(context, result);
                    ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (common != null) {
                        if (common.code == 0) {
                            userRankInfo = common.resultMap.userRankInfo;
                            userRankInfo.setName(MyApplication.getApplication().getUserInfo().getName());
                            userRankInfo.setTxpic(MyApplication.getApplication().getUserInfo().getTxpic());
                        } else {
                            if (common.code != 1) {
                                ToastUtil.showShort(context, common.message);
                            }
                        }
                        requestData();
                    }
                }
            }
        });
        // Kept so onDestroy can cancel the call if the activity closes first.
        requestPost.add(post);
    }

    /**
     * 加载网络数据
     */
    public void requestData() {
        Request008 request008 = new Request008();
        request008.msgId = "APP059";
        request008.activityId = activityId;
        // Asks for the top ten; the merging below assumes at most ten rows and ranks 1 to 10.
        request008.topNum = "10";
        String json = gson.toJson(request008);
        LogUtil.i(context, json);

        RequestCall post = MyHttpUtils.post(true, true, context, Servers.server_network, json, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    // The loading view is dismissed only when a non-null body arrives.
                    dismissLoadingView();
                    LogUtil.i(context, result);
                    ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (common != null) {
                        if (common.code == 0) {
                            List<UserRankInfo> userRankInfos = common.resultMap.userRankInfos;
                            // For an empty result, the list is hidden and the empty image shown,
                            // but the header is still filled from userRankInfo.
                            if (userRankInfos == null || userRankInfos.size() == 0) {
                                mListView.setVisibility(View.GONE);
                                rank_emptyView.setVisibility(View.VISIBLE);
                                showTopView();
                            } else {
                                // With fewer than ten entries, the empty image stays visible under
                                // the list and switches to a different drawable.
                                if (userRankInfos.size() < 10) {
                                    rank_emptyView.setVisibility(View.VISIBLE);
                                    rank_emptyView.setImageResource(R.drawable.rank_xuwei_s);
                                }

                                /**
                                 * 判断我是否在前十的列表中
                                 */
                                int judge = -1;
                                // Finds the user's index in the returned list; if an id appears
                                // more than once, the last match wins.
                                for (int i = 0; i < userRankInfos.size(); i++) {
                                    if (userRankInfos.get(i).userid.equals(userId)) {
                                        judge = i;
                                    }
                                }
                                // The user is not in the list. If the own rank is 10 or better,
                                // the own record goes to index rank-1 and replaces whoever is
                                // there. If the list is shorter than that rank, the record is
                                // appended instead. For example, rank 4 in a 10-row list
                                // overwrites index 3, and rank 8 in a 5-row list is appended as
                                // row 6.
                                if (judge == -1) {// 没有在前十的列表中
                                    // 如果我的排名在前面
                                    if (userRankInfo != null && userRankInfo.rank <= 10) {
                                        if (userRankInfos.size() < userRankInfo.rank) {// 列表长度不足我的排名时追加到末尾
                                            userRankInfos.add(userRankInfo);
                                        } else {
                                            userRankInfos.set(userRankInfo.rank - 1, userRankInfo);
                                        }
                                    }
                                } else {
                                    // 我在前十的列表中时
                                    if (userRankInfo != null && userRankInfo.rank <= 10) {// 如果我的排名在前十
                                        UserRankInfo rankInfo = userRankInfos.get(judge);
                                        // The own rank differs from the position where the user
                                        // was found, so the entry is moved. It is removed, the own
                                        // record takes over its name and avatar, and the record is
                                        // inserted at rank-1, capped at the list's end. For
                                        // example, found at index 2 with rank 5 in 10 rows: after
                                        // removal 9 rows remain, and the record goes in at index
                                        // 4. If the rank equals judge+1, the server's entry is
                                        // left as it is.
                                        if (userRankInfo.rank < judge + 1 || userRankInfo.rank > judge + 1) {
                                            userRankInfos.remove(rankInfo);
                                            userRankInfo.setName(rankInfo.getName());
                                            userRankInfo.setTxpic(rankInfo.getTxpic());
                                            userRankInfos.add(Math.min(userRankInfo.rank - 1, userRankInfos.size()), userRankInfo);
                                        }
                                    } else if (userRankInfo != null && userRankInfo.rank >= 10) {// 如果我的排名大于10
                                        // The own rank is above 10, yet the user is in the list.
                                        // The own record is rewritten from the list entry: its
                                        // position becomes the rank, and its name, score and
                                        // avatar are copied. The header then shows the user as
                                        // ranked.
                                        UserRankInfo rankInfo = userRankInfos.get(judge);
                                        userRankInfo.setRank(judge + 1);
                                        userRankInfo.setName(rankInfo.getName());
                                        userRankInfo.setScore(rankInfo.getScore());
                                        userRankInfo.setTxpic(rankInfo.getTxpic());
                                    }
                                }
                                // The header is filled after the merge, so it sees any rank
                                // rewritten above.
                                showTopView();
                                mAdapter = new RankAdapter(context, userRankInfos);
                                mListView.setAdapter(mAdapter);
                                // Focus moves to the title view, if the base class set one, and
                                // row 0 is selected, so the page stays at the top once the list
                                // fills.
                                if (titleView != null) {
                                    titleView.requestFocus();
                                }
                                mListView.setSelection(0);
                            }
                        } else {
                            // Here every nonzero code, including 1, shows the server message.
                            ToastUtil.showShort(context, common.message);
                        }
                    }
                }
            }
        });
        requestPost.add(post);

    }

    /**
     * 填写顶部View内容
     */
    private void showTopView() {
        // There are three header states: no own record, rank above 10, or rank 10 or less.
        if (userRankInfo == null) {// 未参加考试
            rank_top_icon.setImageResource(R.drawable.rank_top_nojoin);
            rank_my_rank.setText("您尚未参加考试");
        } else if (userRankInfo.rank > 10) {// 排名大于十
            rank_top_icon.setImageResource(R.drawable.rank_top_no);
            rank_my_rank.setText("未上榜");
        } else {
            // Places the title label across from a 251dp-wide area taken to be centered. That
            // area's left edge is (screen − area)/2, and the label goes a quarter of 41% of the
            // area's width further right, plus 8px. For example, on a 1080px screen at density 3:
            // area 753, (1080−753)/2=163, 753×0.41/4≈77.18, needLeft=240, margin 248. The cast
            // requires rank_type's parent to be a FrameLayout.
            int leftMargin = DensityUtils.dip2px(MyApplication.getContext(), 251);
            int scree = ScreenUtils.getScreenWidth(MyApplication.getApplication());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rank_type.getLayoutParams();
            int paddLeft = (scree - leftMargin) / 2;
            double rgiht = leftMargin * 0.41;
            int needLeft = (int) (paddLeft + rgiht / 4.0);
            layoutParams.setMargins(needLeft + 8, 0, 0, 0);
            rank_type.setLayoutParams(layoutParams);

            rank_top_icon.setImageResource(R.drawable.rank_top_shangban);
            // getScoreType adds the 1 back, so passing rank-1 looks up the title for the rank
            // itself.
            rank_type.setText(getScoreType(userRankInfo.rank - 1));
            rank_my_rank.setText("我的排名:" + userRankInfo.rank);
        }
    }

    /**
     * Maps a zero-based position to one of ten titles; positions outside 0–9 return null.
     */
    private String getScoreType(int position) {
        String scoreType = null;
        switch (position + 1) {
            case 1:
                scoreType = "学神";
                break;

            case 2:
                scoreType = "学魔";
                break;

            case 3:
                scoreType = "学帝";
                break;

            case 4:
                scoreType = "学圣";
                break;

            case 5:
                scoreType = "学尊";
                break;

            case 6:
                scoreType = "学宗";
                break;

            case 7:
                scoreType = "学皇";
                break;

            case 8:
                scoreType = "学王";
                break;

            case 9:
                scoreType = "学灵";
                break;

            case 10:
                scoreType = "学民";
                break;
        }
        return scoreType;
    }

    /**
     * Rows are numbered and titled by list position, not by the record's rank field, so the order
     * that requestData builds decides what each row shows.
     */
    class RankAdapter extends MyBaseAdapter<UserRankInfo> {
        public RankAdapter(Context context, List<UserRankInfo> list) {
            super(context, list, R.layout.activity_rank_item);
        }

        @Override
        public void onInitView(View convertView, int position) {
            TextView rank_item_num = get(convertView, R.id.rank_item_num);
            ImageView rank_item_icon = get(convertView, R.id.rank_item_icon);
            TextView rank_item_name = get(convertView, R.id.rank_item_name);
            TextView rank_item_type = get(convertView, R.id.rank_item_type);
            // Final so the click listener can read this row's userid.
            final UserRankInfo userRankInfo = getItem(position);
            rank_item_name.setText(userRankInfo.name);
            rank_item_num.setText("" + (position + 1));
            rank_item_type.setText(RankActivity.this.getScoreType(position));

            // Resolves the avatar path to an absolute URL, crops it to a circle and shows a
            // default image while loading; SOURCE caching keeps the downloaded original on disk.
            Glide.with(RankActivity.this).load(ResServer.getAbsResUrl(userRankInfo.txpic, true)).centerCrop()// 居中裁剪
                    .placeholder(R.drawable.default_touxiang)
                    .bitmapTransform(new GlideCircleTransform(RankActivity.this))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(rank_item_icon);
            rank_item_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", userRankInfo.userid);
                    IntentUtil.goToActivity(RankActivity.this, QuanZiInfoDetailActivity.class, bundle);
                }
            });
        }
    }

    /**
     * Holds every request started here, so onDestroy can cancel any that are still running.
     */
    private final List<RequestCall> requestPost = new ArrayList<RequestCall>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each tracked request before the list is emptied.
        for (RequestCall post : requestPost) {
            if (post != null) {
                post.cancel();
            }
        }
        requestPost.clear();
        requestPost.clear();
    }

}
