/*
 * Lists the past issues of one column, in rows grouped by key. initView reads the columnId,
 * attaches an empty adapter and starts the request at once, and initData does nothing. The
 * response holds a list of maps, which is flattened into MagazineResult rows, one for each map
 * entry, with the key as the row title. Each row inflates one cover view per magazine, and a tap
 * on a cover opens NewMagazineDetailActivity for that magazine in the same column.
 */
package com.belvitec.fiberhome.moudle.magazine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyBaseAdapter;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.GET_HISTORY_MAGAZINE;
import com.belvitec.fiberhome.http.response.HistoryMagazineResponse;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PastActivity extends BaseActivity {

	/**
	 * The columnId is sent in the history request and passed on to every detail screen opened from
	 * here.
	 */
	public static void startActivity(Context context, String columnId) {
		Intent intent = new Intent(context, PastActivity.class);
		intent.putExtra("columnId", columnId);
		context.startActivity(intent);
	}
	private ListView listview;
	private MyAdapter mAdapter;
	private String columnId;
	
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_magazine_past;
    }

    @Override
    protected void initView() {
    	addLeftReturnMenu();
    	columnId = getIntent().getStringExtra("columnId");
		listview = (ListView) findViewById(R.id.listview);
		// The adapter starts empty, and init fills it once the response arrives.
		listview.setAdapter(mAdapter = new MyAdapter(this));
		
		getData();
    }
    
    @Override
    protected void initData() {
    	
    }
    
    private void getData() {
    	showLoadingDialog();
		GET_HISTORY_MAGAZINE request = new GET_HISTORY_MAGAZINE();
		request.columnId = columnId;
		String requestString = gson.toJson(request);
		// A null result or an unparsable response ends silently with the loading dialog dismissed.
		// A nonzero code shows the server message instead.
		MyHttpUtils.post(false, true, context,
				Servers.server_network_magazine, requestString, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if(result != null) {
					HistoryMagazineResponse response = GsonUtils.fromJson(result, HistoryMagazineResponse.class);
					if(response != null) {
						if(response.code == 0) {
							init(response.resultMap.magazineList);
						} else {
							ToastUtil.showShort(context, response.message);
						}
					}
				}
			}
		});
    }
    
    /**
     * Flattens the response into rows: two maps holding one and two entries give three rows, in
     * list order and then in each map's iteration order. A null or empty list adds nothing.
     */
    private void init(List<Map<String, List<HistoryMagazineResponse.Magazine>>> resultList) {
    	if(resultList == null || resultList.size() == 0) {
    		return;
    	}
    	List<MagazineResult> list = new ArrayList<MagazineResult>();
    	for(int i = 0; i < resultList.size(); i++) {
    		Map<String, List<HistoryMagazineResponse.Magazine>> map = resultList.get(i);
    		for (Map.Entry<String, List<HistoryMagazineResponse.Magazine>> entry : map.entrySet()) {
			    list.add(new MagazineResult(entry.getKey(), entry.getValue()));
			}
    	}
    	// Appends the rows to the adapter's existing items.
    	mAdapter.addAll(list);
    }

    class MyAdapter extends MyBaseAdapter<MagazineResult> {

		public MyAdapter(Context context) {
			super(context);
		}
		
		public MyAdapter(Context context, List<MagazineResult> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates its layout and stores a ViewHolder as its tag. A recycled row
			// gets its views back from that tag instead of searching again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PastActivity.this).inflate(R.layout.layout_magazine_past_item, null);
				convertView.setTag(holder);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.listView = (LinearLayout) convertView.findViewById(R.id.horizontalscrollview);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			MagazineResult magazineResult = getItem(position);
			
			holder.tv_name.setText(magazineResult.num);

			// A recycled row still holds the covers of its previous item, so they are cleared
			// before the covers for this item are added.
			holder.listView.removeAllViews();
			// Each magazine gets its own child view. The final loop variable lets the click
			// listener open that magazine's id with this screen's columnId.
			for (final HistoryMagazineResponse.Magazine temp : magazineResult.list) {
				View childView =View.inflate(context, R.layout.layout_magazine_past, null);
				TextView tv_name = (TextView) childView.findViewById(R.id.tv_name);
				ImageView iv_image=(ImageView)childView. findViewById(R.id.iv_image);
				Glide.with(PastActivity.this)
						.load(ResServer.getAbsResUrl(temp.coverimage))
						.placeholder(R.drawable.default_zixun)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.crossFade()
						.into(iv_image);
				// Labels each cover with its issue number between the same fixed characters as the
				// detail screen.
				tv_name.setText("第" + temp.periods +"期");
				childView.setTag(temp.id);
				// Adds 12 dp of horizontal padding on each side of every cover.
				childView.setPadding(DensityUtils.dip2px(context, 12), 0, DensityUtils.dip2px(context, 12), 0);
				childView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NewMagazineDetailActivity.startActivity(PastActivity.this,temp.id, columnId);
					}
				});
				holder.listView.addView(childView);
			}
			return convertView;
		}
		
		private class ViewHolder {
			public TextView tv_name;
			public LinearLayout listView; 
		}
    	
    }
    
}
