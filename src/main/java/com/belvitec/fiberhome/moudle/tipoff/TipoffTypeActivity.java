/*
 * First step of reporting: fetches the list of report reasons from the server and shows each
 * reason's name in a list. The target id, source and type come in as Intent extras. Tapping a
 * reason forwards them, with the chosen item, to TipoffActivity, which submits the report. getData
 * runs from initData and fills the adapter when the reply has code 0.
 */
package com.belvitec.fiberhome.moudle.tipoff;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyBaseAdapter;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.REPORT_TYPE;
import com.belvitec.fiberhome.http.response.ReportType;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.request.RequestCall;

/*
* 举报类别
* */
public class TipoffTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Values for the source extra, sent unchanged in the report request.
     */
    public static final int SOURCE_COMMON = 1;//普通举报
    public static final int SOURCE_QIYE = 2;//企业举报

    /**
     * Values for the type extra, likewise sent in the report.
     */
    public static final int TYPE_COMMENT = 1;//评论
    public static final int TYPE_QUANZI = 2;//圈子

    private MyAdapter mAdapter;
    private ListView mListView;
    private RequestCall call;
    private String targetId;
    private int source;
    private int type;

    public static void startActivity(Context context, String targetId, int source, int type) {
        Intent intent = new Intent(context, TipoffTypeActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("source", source);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_tipofftype;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        targetId = getIntent().getStringExtra("targetId");
        // The defaults of 1 equal TYPE_COMMENT and SOURCE_COMMON.
        type = getIntent().getIntExtra("type", 1);
        source = getIntent().getIntExtra("source", 1);

        mListView = (ListView) findViewById(R.id.listview);
        // The adapter starts empty; getData fills it once the reasons arrive.
        mListView.setAdapter(mAdapter = new MyAdapter(context));
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes the adapter's list, so the item passed is the reason whose name was
        // tapped.
        TipoffActivity.startActivity(this, mAdapter.getItem(position), targetId, source, type);
    }

    /*
    获取举报原因
     */
    public void getData() {
        showLoadingDialog();
        // Reasons are requested from the same report endpoint used for submission, with a
        // REPORT_TYPE body instead of REPORT_ADD.
        REPORT_TYPE request = new REPORT_TYPE();
        String s = gson.toJson(request);

        call = MyHttpUtils.post(this, Servers.server_network_report, s, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result only closes the dialog and leaves the list empty.
                if (result == null) {
                    return;
                }
                LogUtil.i(context,result);
                ReportType response = GsonUtils.fromJson(result, ReportType.class);
                if (response != null) {
                    if (response.code==0){
                        // Hands the returned reasons to the adapter; any other code shows the
                        // server's message as a toast.
                        mAdapter.setList(response.resultMap.reasonList);
                    }else{
                        ToastUtil.showShort(TipoffTypeActivity.this,response.message);
                    }
                }
            }
        });
    }

    class MyAdapter extends MyBaseAdapter<ReportType.ReportTypeBean> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder reuse: a new row view is inflated only when no recycled one is given. Its
            // TextView is cached in the tag, so later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.layout_tipoff_item, null);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_desc.setText(list.get(position).name);
            return convertView;
        }

        class ViewHolder {
            private TextView tv_desc;
        }
    }
}
