/*
 * Lists shuttle buses under sticky zone headers and filters them by search text. initData posts
 * Request084, allowing a cached reply. On success, both originalList and dataList receive the
 * server's shuttleList. The search callback rebuilds dataList from originalList, and the adapter
 * reads only dataList. Tapping a row opens QuanZiAddShuttlebusDetailActivity with the bus id as
 * "shuttleId".
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request084;
import com.belvitec.fiberhome.http.response.Response084;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuanZiAddShuttlebusListActivity extends BaseActivity {

	private QuanZiSearchLayout layQuanZiSearch;
	
	private ExpandableStickyListHeadersListView listSticky;
	private ShuttleBusAdapter adapterShuttleBus;
	/**
	 * originalList keeps the full server result so each search can restart from it; dataList holds
	 * the rows currently shown.
	 */
	private final List<Response084.Shuttlebus> originalList = new ArrayList<Response084.Shuttlebus>();
	private final List<Response084.Shuttlebus> dataList = new ArrayList<Response084.Shuttlebus>();
	
	private TextView tvEmptyView;
	
	
	/**
	 * Each row shows the car number and stops. Its header text comes from zone, and its header id
	 * from zoneid.
	 */
	public class ShuttleBusAdapter extends BaseAdapter implements StickyListHeadersAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Response084.Shuttlebus shuttlebus= (Response084.Shuttlebus) getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_quanzi_shuttlebus, parent, false);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.tx_carnum = (TextView) convertView.findViewById(R.id.tx_carnum);
				viewHolder.tx_way = (TextView) convertView.findViewById(R.id.tx_way);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tx_carnum.setText(shuttlebus.carnum);
			viewHolder.tx_way.setText(shuttlebus.way);
			
			// The listener is set again on every bind, so a recycled row opens the bus it now
			// shows, not the one it was created for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuanZiAddShuttlebusListActivity.this, QuanZiAddShuttlebusDetailActivity.class);
					intent.putExtra("shuttleId", shuttlebus.id);
					startActivity(intent);
				}
			});
			
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			ViewHeadHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_head_quanzi_shuttlebus_group, parent, false);
				viewHolder = new ViewHeadHolder();
				convertView.setTag(viewHolder);
				viewHolder.txShuttlebusGroup = (TextView)convertView.findViewById(R.id.tx_shuttlebus_group);
			} else {
				viewHolder = (ViewHeadHolder)convertView.getTag();
			}
			
			String headerText = dataList.get(position).zone;
			viewHolder.txShuttlebusGroup.setText(headerText);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			return dataList.get(position).zoneid;
		}
		
		class ViewHolder { 
			TextView tx_carnum;
			TextView tx_way;
        }
		
		class ViewHeadHolder {
			TextView txShuttlebusGroup;
		}
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_quanzi_add_shuttlebus_list;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		
		layQuanZiSearch = (QuanZiSearchLayout)findViewById(R.id.lay_quanzi_search);
		layQuanZiSearch.setSearchHint("请输入站点名称");
				
		tvEmptyView = (TextView)findViewById(R.id.no_result_text);
		listSticky = (ExpandableStickyListHeadersListView)findViewById(R.id.list_sticky);
		listSticky.setAdapter(adapterShuttleBus = new ShuttleBusAdapter());
		// Returning false consumes no touch events, so scrolling and row clicks still reach the
		// list.
		listSticky.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		requestShuttlebusList(true);
	}

	private void requestShuttlebusList(boolean useCache) {
		
		Request084 req = new Request084();
		
		showLoadingDialog("查询中");
		MyHttpUtils.post(useCache, Servers.server_network, req, new MyHttpUtils.RequestCallback() {
			public void success(String result) {
				dismissLoadingDialog();
				if(result != null) {
					Response084 resp = GsonUtils.fromJson(result, Response084.class);
					if(resp != null) {
						if(resp.code == 0) {
							// A fresh result replaces both lists; any search text already entered
							// is not reapplied, so all buses show.
							originalList.clear();
							originalList.addAll(resp.resultMap.shuttleList);
							dataList.clear();
							dataList.addAll(resp.resultMap.shuttleList);
							adapterShuttleBus.notifyDataSetChanged();
						}
						else
							showToast(resp.message);
					}
				}
			}
		});
	}
	
	@Override
	public void onViewCallback(int action, Object... args) {
		super.onViewCallback(action, args);
		switch (action) {
			// Search input callback; args[0] is the current query text.
			case 131: // 搜索框输入回调
				// The empty label is hidden before each filter and shown again only if nothing
				// matches.
				tvEmptyView.setVisibility(View.GONE);
				String searching = (String)args[0];
				filterShuttlebusByWay(searching);
				break;
		}
	}

	private void filterShuttlebusByWay(String searching) {
		
		dataList.clear();
		
		if (TextUtils.isEmpty(searching)) {
			dataList.addAll(originalList);
		}
		else {
			// Case-sensitive substring match, checking the stops first and the car number second,
			// so each bus is added at most once. For example, "3" matches car number "13" even
			// when no stop contains "3".
			for (Response084.Shuttlebus s : originalList) {
				if (s.way.contains(searching)) {
					dataList.add(s);
				}
				else if (s.carnum.contains(searching)) {
					dataList.add(s);
				}
			}
		}
		
		if(dataList.size() == 0) {
			tvEmptyView.setVisibility(View.VISIBLE);
		}
		
		// Refreshes the list even when nothing matched, so it shows no rows under the empty label.
		adapterShuttleBus.notifyDataSetChanged();
	}
	
}
