/*
 * Lists the current user's boxes, fetched with one APP191 request, and opens MyBoxDetailActivity
 * for a tapped row, passing the box and its row index. That row index is the key
 * BoxEvent.EditBoxEvent carries back. An event with an empty nickName removes the row; otherwise
 * it renames it. The empty view appears when the fetch returns no boxes or when the last row is
 * removed.
 */
package com.belvitec.fiberhome.moudle.quanzi.boxAndFamily;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyBaseAdapter;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.RequestUserId;
import com.belvitec.fiberhome.http.response.Response191;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.List;

public class MyBoxListActivity extends BaseActivity {

	private ListView mListView;
	private View emptyView;

	@Override
	protected int setContentViewResId() {
		// Event registration must be on for onEventMainThread to receive rename and removal events
		// from the detail screens.
		setRegisterEvent(true);
		return R.layout.activity_box_list;
	}

	@Override
	protected void initView() {
		emptyView = findViewById(R.id.emptyview);
		mListView = (ListView) findViewById(R.id.mlistview);
	}

	@Override
	protected void initData() {
		// The list is fetched once here; later changes arrive only through EditBoxEvent, not by
		// fetching again.
		addLeftReturnMenu();
		requestList();

	}

	public void onEventMainThread(BoxEvent.EditBoxEvent event) {
		// An empty nickName means the box was unbound, so the row at event.position is removed and
		// rows after it shift down by one. The empty view shows once no rows remain.
		if(TextUtils.isEmpty(event.nickName)){
			MyAdapter adapter = (MyAdapter) mListView.getAdapter();
			adapter.remove(event.position);
			if(adapter.getCount() == 0){
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			// The adapter is only set when the fetch returned boxes, so without one the rename is
			// ignored; otherwise the nick is written into the item and that row is refreshed.
			if(mListView.getAdapter() != null) {
				MyAdapter adapter = (MyAdapter) mListView.getAdapter();
				Response191.Box box = adapter.getItem(event.position);
				box.nick = event.nickName;
				adapter.update(event.position, box);
			}
		}

	}


	private void requestList() {
		showLoadingDialog("加载中");
		final RequestUserId request = new RequestUserId();
		request.userId = userId;
		request.msgId = "APP191";
		String requestString = gson.toJson(request);
		MyHttpUtils.post(false, true, this, CommonServer.server_network_contacts, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result != null) {
					Response191 response = GsonUtils.fromJson(result, Response191.class);
					if(response != null) {
						// Code 0 with a non-empty caseList installs a new adapter and click
						// listener; a missing or empty list shows the empty view instead. Other
						// codes toast the server message, and a null or unparsable result shows
						// nothing.
						if (response.code == 0) {
							List<Response191.Box> rlist = response.resultMap.caseList;
							if(rlist != null && rlist.size() > 0) {
								MyAdapter adapter = new MyAdapter(MyBoxListActivity.this, rlist);
								mListView.setAdapter(adapter);
								mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										Bundle bundle = new Bundle();
										// The item is read from the current adapter at tap time,
										// so removals and renames already applied by events are
										// reflected in what is passed.
										bundle.putSerializable("box", ((MyAdapter) mListView.getAdapter()).getItem(position));
										bundle.putInt("position", position);
										IntentUtil.goToActivity(MyBoxListActivity.this, MyBoxDetailActivity.class, bundle);
									}
								});
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
						} else {
							ToastUtil.showShort(MyBoxListActivity.this, response.message);
						}
					}
				}
			}
		});
	}


	/**
	 * Adapter over the fetched Box list; rows display each box's nick plus a divider that depends
	 * on position.
	 */
	class MyAdapter extends MyBaseAdapter<Response191.Box> {

		public MyAdapter(Context context, List<Response191.Box> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is recycled; its child views are cached in a
			// ViewHolder stored as the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_mybox_list_item, null);
				convertView.setTag(holder);

				holder.mybox_list_item_name = (TextView) convertView.findViewById(R.id.mybox_list_item_name);
				holder.mybox_view_line1 = convertView.findViewById(R.id.mybox_view_line1);
				holder.mybox_view_line2 = convertView.findViewById(R.id.mybox_view_line2);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			Response191.Box item = list.get(position);
			holder.mybox_list_item_name.setText(item.nick);
			// Only the last row shows line2 and hides line1; every other row does the reverse.
			// Both lines are set each time because a recycled view keeps the previous row's
			// visibility.
			if (position == list.size() - 1){
				holder.mybox_view_line1.setVisibility(View.GONE);
				holder.mybox_view_line2.setVisibility(View.VISIBLE);
			} else {
				holder.mybox_view_line1.setVisibility(View.VISIBLE);
				holder.mybox_view_line2.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView mybox_list_item_name;
			public View mybox_view_line1;
			public View mybox_view_line2;
		}
	}
}
