/*
 * Shows one shuttle bus route, chosen by the "shuttleId" intent extra, and lets the user join that
 * bus's group chat. initData posts Request024 without cache, and initMyData fills the stop list,
 * departure time, driver and plate text, and the call button from the first route entry. It also
 * shows the hidden join menu unless the locally stored type-1 group already matches this bus's
 * group. Joining posts Request085, replaces the stored type-1 groups with the returned group,
 * opens the chat, and asks ActivityCollector to finish this screen, the bus list and ChatActivity.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.adapter.CallAdapter;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request024;
import com.belvitec.fiberhome.http.request.Request085;
import com.belvitec.fiberhome.http.response.Response024;
import com.belvitec.fiberhome.http.response.Response076;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuanZiAddShuttlebusDetailActivity extends BaseActivity {

	/**
	 * Read from the intent in initData and sent with both the detail and the join request.
	 */
	private String shuttleId;
	
	/**
	 * Stop names from busInfo.way split on "-"; initMyData refills it and the stop adapter reads
	 * it by position.
	 */
	private final List<String> wayList = new ArrayList<String>();
	
	/**
	 * Parallel to deiverphones by index: the call dialog shows drivers and dials deiverphones at
	 * the tapped row's index. Both are set in convertDriverMessage before the call listener
	 * exists.
	 */
	private String[] drivers; //司机
	private String[] deiverphones; //司机电话
	
	private Button rightMenu;
	
	private ListView listShuttlebusWay; //经过站点
	private TextView txWayinfoStart; //起始站点
	private TextView txWayinfoEnd; //终点站点

	private TextView txTime;
	private TextView txCaptain;
	private TextView txLicense;
	
	private String driverConvertedInfo;
	private String licensesConvertedInfo;
	
	private View viewWayinfoDevider;
	
	private View layCallCaptain;
	
	private ScrollView scrollView;
	
	
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_quanzi_add_shuttlebus_detail;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		// The join menu starts hidden; initMyData makes it visible only when the user is not
		// already in this bus's group.
		rightMenu = titleView.createTextMenu(this, R.string.join, 10, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestJoinShuttlebus();
			}
		});
		titleView.addRightMenu(this, rightMenu);
		rightMenu.setVisibility(View.GONE);
		
		txWayinfoStart = (TextView)findViewById(R.id.tx_wayinfo_start);
		txWayinfoEnd = (TextView)findViewById(R.id.tx_wayinfo_end);
		txTime = (TextView)findViewById(R.id.tx_time);
		txCaptain = (TextView)findViewById(R.id.tx_captain);
		txLicense = (TextView)findViewById(R.id.tx_license);
		
		viewWayinfoDevider = findViewById(R.id.view_wayinfo_devider);
		layCallCaptain = findViewById(R.id.lay_call_captain);
		
		listShuttlebusWay = (ListView)findViewById(R.id.list_shuttlebus_way);
		listShuttlebusWay.setAdapter(adapter);
		
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		// Posting defers the scroll until after layout, so the embedded stop list does not leave
		// the page scrolled down.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	@Override
	protected void initData() {
		shuttleId = getIntent().getStringExtra("shuttleId");
		// false asks MyHttpUtils for a fresh response rather than a cached one.
		requestShuttlebusDetailInfo(false);
	}

	/**
	 * Each row hides its connector above the first stop and below the last stop. For three stops,
	 * row 0 hides viewFirstFlag, row 2 hides viewLastFlag, and row 1 shows both. A single stop
	 * hides both.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		
		class ViewHolder { 
			TextView txWayPart;
			View viewFirstFlag;
			View viewLastFlag;
        }
		
        @Override
        public int getCount() {
        	return wayList.size();
        }

        @Override
        public Object getItem(int position) {
        	return wayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            
            if (convertView == null) {
            	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_quanzi_add_shuttlebus_detail_part_way, parent, false);
            	viewHolder = new ViewHolder();
            	convertView.setTag(viewHolder);
            	
            	viewHolder.viewFirstFlag = convertView.findViewById(R.id.view_first_flag);
            	viewHolder.viewLastFlag = convertView.findViewById(R.id.view_last_flag);
            	viewHolder.txWayPart = (TextView)convertView.findViewById(R.id.tx_part_way);
            }
            else {
            	viewHolder = (ViewHolder) convertView.getTag(); 
            }
            
            viewHolder.viewFirstFlag.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            viewHolder.viewLastFlag.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            
            viewHolder.txWayPart.setText(wayList.get(position));
            
            return convertView;
        }
	};
	
	private void requestJoinShuttlebus() {
		Request085 req = new Request085();
		req.shuttleId = shuttleId;
		// Only the current user joins; Integer.parseInt throws NumberFormatException if userId is
		// not numeric.
		req.ids = new int[1]; // 只考虑加入一个人
		req.ids[0] = Integer.parseInt(userId);
		
		showLoadingDialog("加入中");
		MyHttpUtils.post(false, Servers.server_network, req, new MyHttpUtils.RequestCallback() {
			public void success(String result) {
				dismissLoadingDialog();
				if(result != null) {
					Response076 resp = GsonUtils.fromJson(result, Response076.class);
					if(resp != null) {
						if(resp.code == 0) {
							// Removes every stored type-1 group for this user and company first,
							// so after the join the only group this path leaves is the returned
							// one, which initMyData later reads as the user's bus.
							DataSupport.deleteAll(QuanZiGroup.class, "type = ? and ownerId = ? and companyid = ?", "1", MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId());
							// Reuses a local record with the returned id if one exists; otherwise
							// creates one owned by the current user.
							QuanZiGroup group = QuanZiController.getQuanZiGoup(resp.resultMap.id);
							if(group == null) {
								group = new QuanZiGroup(resp.resultMap.id);
								group.setOwnerId(Integer.parseInt(MyApplication.getApplication().getUserId_2()));
							}
							group.setCreateName(resp.resultMap.groupName);
							group.setJoinDate(resp.resultMap.joindate);
							group.setGroupCount(0);
							group.setType(1);
							// Joins image URLs with "#" and drops the leading one: ["a","b"] gives
							// "#a#b", then "a#b". An empty list gives "".
							StringBuffer s = new StringBuffer();
							for(String url : resp.resultMap.groupImg) {
								s.append("#").append(url);
							}
							group.setUsersPic(s.length() > 0 ? s.substring("#".length()) : "");
							
							// A nonzero id means the record is already in the database, so it is
							// updated in place; otherwise it is inserted.
							if(group.getId() != 0) {
								group.update(group.getId());
							}
							else {
								group.save();
							}
							ChatActivity.intoChat(QuanZiAddShuttlebusDetailActivity.this, resp.resultMap.id, false);
							
							ActivityCollector.finishActivity(QuanZiAddShuttlebusDetailActivity.class);
							ActivityCollector.finishActivity(QuanZiAddShuttlebusListActivity.class);
							ActivityCollector.finishActivity(ChatActivity.class);
						}
						else
							showToast(resp.message);
					}
				}
			}
		});
	}
	
	private void requestShuttlebusDetailInfo(boolean useCache) {
		
		Request024 req = new Request024();
		req.shuttleId = shuttleId;
		
		showLoadingDialog("查询中");
		MyHttpUtils.post(useCache, Servers.server_network, req, new MyHttpUtils.RequestCallback() {
			public void success(String result) {
				dismissLoadingDialog();
				if(result != null) {
					Response024 resp = GsonUtils.fromJson(result, Response024.class);
					if(resp != null) {
						if(resp.code == 0) {
							// Only the first routeDetails entry is used, so the list must be
							// non-empty.
							initMyData(resp.resultMap.routeDetails.get(0));
						}
						else
							showToast(resp.message);
					}
				}
			}
		});
	}
	
	/**
	 * The bus's chat group id from the detail response, compared against the stored group's id to
	 * decide whether joining is offered.
	 */
	private String shuttleGroupId;
	
	/**
	 * 在这个接口中，多个司机，以及和之相匹配的多个电话号码  通过"/"进行分隔
	 */
	private void convertDriverMessage(String driverInfo, String driverphoneInfo, String licensesInfo) {
		
		// Six drivers "A/B/C/D/E/F" give "·A·B·C·D·E\n·F". A break follows index 4, because index
		// 0 and the last index are skipped. The leading "·" is then removed: "A·B·C·D·E\n·F".
		drivers = driverInfo.split("/");
		deiverphones = driverphoneInfo.split("/");
		driverConvertedInfo = "";
		int i;
		for (i = 0;i < drivers.length;i++) {
			driverConvertedInfo += "·" + drivers[i];
			if (i == 0 || i == (drivers.length - 1)) {
				continue;
			}
			/*
			 * 每隔四个司机名字进行换行处理
			 */
			if (i % 4 == 0) {
				driverConvertedInfo += "\n";
			}
		}
		driverConvertedInfo = driverConvertedInfo.substring("·".length());
		
		// Plates break after every even index except the first and the last: "P0/P1/P2/P3" gives
		// "P0·P1·P2\n·P3".
		String[] licenses = licensesInfo.split("/");
		licensesConvertedInfo = "";
		for (i = 0;i < licenses.length; i++) {
			licensesConvertedInfo += "·" + licenses[i];
			if (i == 0 || i == (licenses.length - 1)) {
				continue;
			}
			/*
			 * 每隔两个车牌进行换行处理
			 */
			if (i % 2 == 0) {
				licensesConvertedInfo += "\n";
			}
		}
		licensesConvertedInfo = licensesConvertedInfo.substring("·".length());
	}
	
	private void initMyData(final Response024.BusInfo busInfo) {
		// Without a bus or a group id, nothing is filled in and the join menu stays hidden.
		if(busInfo == null || TextUtils.isEmpty(busInfo.groupid)) {
			showToast("班车信息查询失败");
			return;
		}
		this.shuttleGroupId = busInfo.groupid;
		
		List<QuanZiGroup> quanZiList = DataSupport.where("type = 1 and ownerId = ? and companyid = ?", MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId()).find(QuanZiGroup.class);
		
		// The database query above can finish after the activity is gone; views are not touched in
		// that case.
		if (isActDestroyed)
			return;
		
		// With a stored bus group, joining is offered only when its id differs from this bus's
		// group. Without one, joining is always offered.
		if (quanZiList != null && quanZiList.size() > 0) {
			QuanZiGroup bus = quanZiList.get(0);
			if(!TextUtils.isEmpty(shuttleGroupId) && !shuttleGroupId.equals(String.valueOf(bus.getGroupId())) && rightMenu != null) {
				rightMenu.setVisibility(View.VISIBLE);
			}
		}
		else {
			if(rightMenu != null) {
				rightMenu.setVisibility(View.VISIBLE);
			}
		}
		
		wayList.clear();
		wayList.addAll(Arrays.asList(busInfo.way.split("-")));
		
		titleView.setTitle(busInfo.carnum + " 号班车");
		txTime.setText("发车时间： AM " + busInfo.moring + " /PM " + busInfo.night);
		convertDriverMessage(busInfo.carhead, busInfo.carheadphone, busInfo.license);

		txCaptain.setText(driverConvertedInfo);
		txLicense.setText(licensesConvertedInfo);

		// The start label takes the first stop. The divider and end label are shown only when
		// there are at least two stops.
		if(wayList.size() > 0) {
			txWayinfoStart.setText(wayList.get(0));
		}
		if(wayList.size() > 1) {
			viewWayinfoDevider.setVisibility(View.VISIBLE);
			txWayinfoEnd.setText(wayList.get(wayList.size() - 1));
		}
		layCallCaptain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With one driver, the whole carheadphone string is dialled directly. Otherwise a
				// dialog lists each driver with a phone, and the phone count must be at least the
				// driver count for the tapped index to exist. ACTION_CALL needs the CALL_PHONE
				// permission.
				if (drivers.length < 2) {
					Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + busInfo.carheadphone));
	                startActivity(intentCall);
	            }
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(QuanZiAddShuttlebusDetailActivity.this);
                    final AlertDialog alertDialog = builder.create();
                    LinearLayout view = (LinearLayout) LayoutInflater
									.from(QuanZiAddShuttlebusDetailActivity.this)
                                    .inflate(R.layout.dialog_listview, null);
                    ListView dialog_listview = (ListView) view
                            .findViewById(R.id.dialog_listview);
                    CallAdapter callAdapter = new CallAdapter(QuanZiAddShuttlebusDetailActivity.this,
                    												deiverphones,
                    												drivers);
                    dialog_listview.setAdapter(callAdapter);
                    alertDialog.setView(view, 0, 0, 0, 0);
                    alertDialog.show();
	
					dialog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
	                                        int position, long id) {
									alertDialog.dismiss();
	                                String callPhone = deiverphones[position];
	                            	Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone));
									startActivity(intentCall);
								}
							});
				}
			}
		});
		// Rebuilds the stop rows from the refilled wayList.
		adapter.notifyDataSetChanged();
	}
}
