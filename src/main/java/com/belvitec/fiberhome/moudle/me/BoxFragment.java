/*
 * Shows the user's bound boxes in a list, with a single add tile in a grid beside it. Each resume
 * posts an APP028 request and refills the shared list, which the list adapter reads. When the
 * reply holds no boxes, a blank MyBox is added so the adapter shows its add layout instead of a
 * box. The add tile and the add icon both start the scan screen for a result, and onActivityResult
 * turns the scanned text into mac, nick and version for BoxEditActivity. Tapping a real box opens
 * BoxInfoActivity with its details.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.MyBox;
import com.belvitec.fiberhome.util.FormatUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.RecycleBitmapInLayout;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.obsessive.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BoxFragment extends Fragment {

	private RelativeLayout rootView;
	private ListView mListView;
	private GridView mGridView;

	/**
	 * The list adapter reads this list and the request callback fills it; after a successful reply
	 * it always holds at least one entry.
	 */
	private final List<MyBox> list = new ArrayList<MyBox>();
	/**
	 * Taken once when the view is created and used as "now" for every usage duration in the list,
	 * so it stays fixed until the view is recreated.
	 */
	String todayTimeInfo;
	public Gson gson = new Gson();
	private View loadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_item,
				container, false);
		todayTimeInfo = FormatUtil
				.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = (ListView) rootView.findViewById(R.id.mlistview);
		mGridView = (GridView) rootView.findViewById(R.id.mGridView);

		loadingView = rootView.findViewById(R.id.loadingView);
		loadingView.setBackgroundResource(R.drawable.family_bg);
		// The count is fixed at 1, so the grid only ever shows one add tile; getItem returns null
		// because the click handler never reads the item.
		mGridView.setAdapter(new BaseAdapter() {
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.my_myfamily_type, null);
				TextView name = (TextView) view
						.findViewById(R.id.family_type_name);
				ImageView icon = (ImageView) view
						.findViewById(R.id.family_type_add_icon);
				LinearLayout family_type_view = (LinearLayout) view
						.findViewById(R.id.family_type_view);
				family_type_view
						.setBackgroundResource(R.drawable.family_type_bg_blue);
				icon.setImageResource(R.drawable.family_type_bg_blue_add);
				name.setText("更多");
				name.setTextColor(Color.parseColor("#00aeef"));
				return view;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				// Only the result code is checked in onActivityResult; this request code is not.
				startActivityForResult(intent, 666);
				CaptureActivity.setEnterAnimation(getActivity());
			}
		});
		// The adapter field is set by its initializer when the fragment is built, so it already
		// exists here even though it is declared further down.
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The blank placeholder has an empty mac, so tapping it does nothing; no "delete"
				// extra is passed, so BoxInfoActivity falls back to its default of true.
				MyBox b = list.get(position);
				if (!TextUtils.isEmpty(b.mac)) {
					Intent intent = new Intent(getActivity(),
							BoxInfoActivity.class);
					intent.putExtra("mac", b.mac);
					intent.putExtra("version", b.version);
					intent.putExtra("name", b.nick);
					intent.putExtra("time", b.createdate);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after the scan, edit and info screens
		// close, including after an unbind.
		requestList();
	}

	private void requestList() {
		// The fragment may already be detached, and the code below needs the activity for the user
		// id and the HTTP context.
		if (getActivity() == null) {
			return;
		}
		Request008 request = new Request008();
		request.msgId = "APP028";
		request.userId = ((BaseActivity) getActivity()).userId;
		String requestString = gson.toJson(request);
		LogUtil.i(getActivity(), "盒子列表-请求:\n" + requestString);
		MyHttpUtils.post(false, true, getActivity(),
				Servers.server_network, requestString,
				new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String result) {
						// The callback can arrive after the fragment is detached; a null result is
						// dropped without a message and leaves the loading view on screen.
						if (result != null && getActivity() != null) {
							loadingView.setVisibility(View.GONE);
							LogUtil.i(getActivity(), "盒子列表-响应:\n"
									+ result);
							ResponseCommon response = GsonUtils
									.fromJson(result,
											ResponseCommon.class);
							if (response != null) {
								if (response.code == 0) {
									List<MyBox> rlist = response.resultMap.caseList;
									// The old contents are cleared before the new ones are added,
									// so repeated resumes never duplicate boxes.
									list.clear();
									if (rlist != null) {
										list.addAll(rlist);
									}
									// The placeholder keeps the list non-empty, and getView treats
									// a lone entry with no mac as "no box yet".
									if (list.size() < 1) {
										list.add(new MyBox());
									}
									adapter.notifyDataSetChanged();
								} else {
									ToastUtil.showShort(getActivity(),
											response.message);
								}
							}
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is the only case handled; any other code falls straight through to super.
		if (resultCode == 1) {
			String result = data.getExtras().getString("result");
			if (TextUtils.isEmpty(result)) {
				return;
			}
			try {
				if (getActivity() != null) {
					// The text is read as key=value pairs joined by '&'. For example,
					// "mac=A1&nick=Box&ver=2" gives mac "A1", nick "Box" and version "2". With
					// only two pairs, the version keeps its default text. Fewer than two pairs, or
					// a pair with no '=', throws an index error that the catch below turns into a
					// toast. A value that contains '=' keeps only the part up to the next '='.
					String[] r = result.split("&");
					String mac = r[0].split("=")[1];
					String nick = r[1].split("=")[1];
					String v = "暂无版本信息";
					if (r.length > 2) {
						v = r[2].split("=")[1];
					}

					Intent intent = new Intent(getActivity(),
							BoxEditActivity.class);
					intent.putExtra("mac", mac);
					intent.putExtra("version", v);
					intent.putExtra("name", nick);
					startActivity(intent);
				} else {
					ToastUtil.showShort(getActivity().getApplicationContext(),
							"扫描结果异常");
				}
			} catch (Exception e) {
				ToastUtil.showShort(getActivity().getApplicationContext(),
						"扫描结果异常");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Backs the box list and reads the shared list directly, so notifyDataSetChanged is enough
	 * after the list is refilled.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		class ViewHolder {
			TextView tvNick;
			TextView tvTime;
			ImageView imgAdd;

			View layAdd, layInfo;
		}

		// One listener is shared by every row's add icon and does the same as the grid tile.
		private View.OnClickListener onAddClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				startActivityForResult(intent, 666);
				CaptureActivity.setEnterAnimation(getActivity());
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.my_myfhbox_item, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.tvNick = (TextView) convertView
						.findViewById(R.id.tv_nick);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.imgAdd = (ImageView) convertView
						.findViewById(R.id.img_add);
				viewHolder.layAdd = convertView.findViewById(R.id.lay_add);
				viewHolder.layInfo = convertView.findViewById(R.id.lay_info);

			}
			viewHolder.imgAdd = (ImageView) convertView
					.findViewById(R.id.img_add);
			// The listener is attached on every bind, for recycled rows as well as new ones.
			viewHolder.imgAdd.setOnClickListener(onAddClickListener);
			MyBox b = list.get(position);

			// The add layout shows only for a single entry with an empty mac. A single real box
			// still shows its info.
			if (list.size() == 1 && TextUtils.isEmpty(b.mac)) {
				viewHolder.layAdd.setVisibility(View.VISIBLE);
				viewHolder.layInfo.setVisibility(View.GONE);
			} else {
				viewHolder.layAdd.setVisibility(View.GONE);
				viewHolder.layInfo.setVisibility(View.VISIBLE);

				viewHolder.tvNick.setText(b.nick);
				// Months are counted as 30 days each. For example, 29 days gives 0 months ("under
				// 1 month"), 360 days gives 12 months (exactly 1 year), and 400 days gives 13
				// months (1 year and 1 month).
				int daySpacing = FormatUtil.daysBetween(b.createdate,
						todayTimeInfo);
				int monthSpacing = daySpacing / 30;
				String dayInfo;
				if (monthSpacing < 1) {
					dayInfo = "使用时间：不足1个月";
				} else if (monthSpacing < 12) {
					dayInfo = "使用时间：" + monthSpacing + "个月";
				} else if (monthSpacing % 12 == 0) {
					dayInfo = "使用时间：" + monthSpacing / 12 + "年";
				} else {
					dayInfo = "使用时间：" + monthSpacing / 12 + "年个"
							+ monthSpacing % 12 + "月";
				}
				viewHolder.tvTime.setText(dayInfo);
			}

			return convertView;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		new RecycleBitmapInLayout().recycle(rootView);
	}

}
