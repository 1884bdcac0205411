/*
 * Shows the device's phone contacts as an alphabetically grouped list with a letter side bar and a
 * search box, and marks each number with its registration or friend status from the server.
 * Contacts are read from the contacts provider on a background task, normalized, de-duplicated,
 * and interleaved with letter divider rows. The loaded list then goes to the main adapter and to
 * requestContacterRegisteState, which fills mRegisteredState keyed by normalized number. Both
 * adapters look rows up in that shared map, and add-friend and event updates change its nodes in
 * place. When opened with isFromCall, tapping a row starts an outgoing call through
 * PhoneOutPageActivity.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.request.Request139;
import com.belvitec.fiberhome.http.request.Request192;
import com.belvitec.fiberhome.http.response.Response139;
import com.belvitec.fiberhome.http.response.Response192;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.workphone.PhoneOutPageActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhoneContactActivity extends BaseActivity {

	/**
	 * Column positions into the query projection; they must match the order of the projection
	 * arrays built in querySpecifiedPhoneContacts and queryAllContactSync.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	private static final int PHONES_SORT_KEY_INDEX = 4;
	/**
	 * Country code stripped by processPhoneNumberFromContactDB, bare or after a "+" or "00"
	 * prefix.
	 */
	public static final String INTERNATIONAL_PHONE_NUMBER_CODE = "86";
	public static final String INTERNATIONAL_PHONE_NUMBER_PREFIX = "00";
	// 手机联系人列表
	private ListView mListView;
	// 手机联系人列表适配器
	private PhoneContactListAdapter mAdapter;
	// 所有注册的联系人
	private Map<String, ContacterRegisteredNode> mRegisteredState = new HashMap<String, ContacterRegisteredNode>();
	// 搜索框
	private SearchEditText mSearchEdit;
	// 搜索结果列表
	private ListView mSearchResultListView;
	// 搜索结果无内容text
	private TextView mNoResultText;
	// 搜索结果列表适配器
	private PhoneContactListAdapter mSearchResultAdapter;
	// 切换字母索引
	private SideBar indexView;
	/**
	 * Read from the "isFromCall" intent extra in initView; it decides whether rows get
	 * click-to-call listeners and whether a registered non-friend shows a "未添加" label instead of
	 * an add button.
	 */
	private boolean isFromCall = false;

	@Override
	protected int setContentViewResId() {
		// Turns on event registration in the base class, which onEventMainThread below needs to
		// receive RefreshContactEvent.
		this.setRegisterEvent(true);
		return R.layout.activity_phone_contact;
	}

	@Override
	protected void initView() {
		this.addLeftReturnMenu();
		mSearchEdit = (SearchEditText) findViewById(R.id.edit_search_layout);
		// Empty text restores the full grouped list and side bar; any other text hides the full
		// list and shows filtered results in the second list view.
		mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
			@Override
			public void doTextChange(Editable s) {
				String searching = s.toString();
				// Hidden on every change and shown again only when a query comes back empty, so a
				// stale "no result" never stays over new results.
				mNoResultText.setVisibility(View.GONE);
				if (TextUtils.isEmpty(searching)) {
					mListView.setVisibility(View.VISIBLE);
					mSearchResultListView.setVisibility(View.GONE);
					mSearchResultAdapter.clear();
					indexView.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.GONE);
					mSearchResultListView.setVisibility(View.VISIBLE);
					// Filters the already loaded list in memory if there is one, otherwise reads
					// the contacts provider with the same filter.
					queryInThePhoneContactActivity(searching, new PhoneContactQueryCallback() {
						@Override
						public void onQuerySuccess(List<ContactItem> ret) {
							if(ret.size() == 0){
								mNoResultText.setVisibility(View.VISIBLE);
							}
							mSearchResultAdapter.resetList(ret);
							indexView.setVisibility(View.GONE);
						}
					});
				}
			}
		});

		mNoResultText = (TextView) findViewById(R.id.no_result_text);
		indexView = (SideBar) findViewById(R.id.contact_index);
		indexView.setOnTouchingLetterChangedListener(indexTouchListener);

		mListView = (ListView) findViewById(R.id.contact_list);
		mListView.setAdapter(mAdapter = new PhoneContactListAdapter());
		// Click listeners are attached only in call mode; otherwise rows respond only through
		// their add button.
		isFromCall = getIntent().getBooleanExtra("isFromCall", false);
		if (isFromCall) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ContactItem item = (ContactItem) mAdapter.getItem(position);
					// A number with no server status still gets a call, with empty user id and
					// avatar.
					ContacterRegisteredNode node = getContactRegisteredStateNode(item.phonenumber);
					if (node == null) {
						PhoneOutPageActivity.callOut(PhoneContactActivity.this, "", "", item.name, item.phonenumber);
					} else {
						PhoneOutPageActivity.callOut(PhoneContactActivity.this, node.userId, node.txpic, item.name,
								item.phonenumber);
					}
				}
			});
		}
		mSearchResultListView = (ListView) findViewById(R.id.search_list);
		mSearchResultListView.setAdapter(mSearchResultAdapter = new PhoneContactListAdapter());
		if (isFromCall) {
			mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ContactItem item = (ContactItem) mSearchResultAdapter.getItem(position);
					ContacterRegisteredNode node = getContactRegisteredStateNode(item.phonenumber);
					if (node == null) {
						PhoneOutPageActivity.callOut(PhoneContactActivity.this, "", "", item.name, item.phonenumber);
					} else {
						PhoneOutPageActivity.callOut(PhoneContactActivity.this, node.userId, node.txpic, item.name,
								item.phonenumber);
					}
				}
			});
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		// A caller may pass a ready-made list under "searchResult"; that list is shown as is,
		// without reading the contacts provider or asking the server for status.
		Bundle bundle = getIntent().getExtras();
		List<ContactItem> searchList = null;
		if (bundle != null) {
			searchList = (List<ContactItem>) bundle.getSerializable("searchResult");
		}
		if (searchList == null || searchList.size() == 0) {
			readPhoneContactsFromDB();
		} else {
			mAdapter.addList(searchList);
		}
	}

	private void readPhoneContactsFromDB() {
		showLoadingDialog();
		// The optional "searchStr" extra filters the read; filtered results contain no divider
		// rows, because generateQueryResults drops them.
		querySpecifiedPhoneContacts(context, getIntent().getStringExtra("searchStr"), new PhoneContactQueryCallback() {
			@Override
			public void onQuerySuccess(List<ContactItem> ret) {
				// An empty read is taken as missing contacts permission and only shown as a toast;
				// the empty list still flows on.
				if (ret.size() == 0) {
					ToastUtil.showShort(PhoneContactActivity.this, "请确定已打开悠趣读取通讯录的权限！");
				}
				dismissLoadingDialog();
				// Status is requested before the rows are added; when the response arrives it
				// fills mRegisteredState and calls notifyDataSetChanged, so rows redraw with their
				// labels.
				requestContacterRegisteState(ret);
				mAdapter.addList(ret);
			}
		});
	}

	/**
	 * Server-side status of one normalized phone number, stored in mRegisteredState and shared by
	 * both adapters, so changing state here changes what every row with that number shows.
	 */
	public static class ContacterRegisteredNode {
		// 0:已经加入好友 1:待验证，对方收到好友邀请 2:对方是注册用户，我未添加 3:对方未注册
		int state;
		/**
		 * Remaining fields are set only for registered numbers; the single-argument constructor
		 * leaves them null for unregistered ones.
		 */
		String userId;
		String userName;
		String txpic;
		String department;

		public ContacterRegisteredNode(int state) {
			this.state = state;
		}

		public ContacterRegisteredNode(int state, String userid, String username, String txpic, String department) {
			this.state = state;
			this.userId = userid;
			this.userName = username;
			this.txpic = txpic;
			this.department = department;
		}
	}

	/**
	 * Returns null for numbers the server did not report or before the status response arrives;
	 * the key is the normalized number held in ContactItem.phonenumber.
	 */
	public ContacterRegisteredNode getContactRegisteredStateNode(String phoneNum) {
		return mRegisteredState.get(phoneNum);
	}

	/**
	 * Updates only the main list's rows; eventType 1 and 2 map to added and not-added in
	 * updateContacterRegisterState, and any other value is ignored.
	 */
	public void onEventMainThread(Event.RefreshContactEvent event) {
		if (mAdapter != null) {
			mAdapter.updateContacterRegisterState(event.userId, event.eventType);
		}
	}

	/**
	 * Serializable so a list of these can be passed in the "searchResult" intent extra. The type
	 * value doubles as the adapter's view type.
	 */
	public static class ContactItem implements Serializable {
		static final int ITEM_TYPE_CONTACT = 1;
		static final int ITEM_TYPE_DIVIDE = 2;
		static final int CONTACT_USER_STATE_ADDED = 0;
		static final int CONTACT_USER_STATE_TO_VERIFY = 1;
		static final int CONTACT_USER_STATE_TO_ADD = 2;
		static final int CONTACT_USER_STATE_TO_INVITE = 3;
		int contactId;
		String name;
		String phonenumber;
		int type;
		String index;
		String avatarUrl;

		/**
		 * Divider rows are built with contact id 0, the letter as both name and index, and an
		 * empty number.
		 */
		ContactItem(int contactid, String name, String phonenumber, int type, String index) {
			super();
			this.name = name;
			this.type = type;
			this.phonenumber = phonenumber; // 查询后处理成标准格式的号码
			this.index = index;
			this.contactId = contactid;
		}
	}

	/**
	 * Used twice: mAdapter holds the full grouped list, mSearchResultAdapter holds flat search
	 * hits.
	 */
	class PhoneContactListAdapter extends BaseAdapter {
		List<ContactItem> dataList = new ArrayList<ContactItem>();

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

		/**
		 * Standard holder reuse: a recycled view already carries the holder for its own view type
		 * in its tag, so it is only rebound, never inflated again.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			BaseHolder holder;
			if (convertView == null) {
				if (type == ContactItem.ITEM_TYPE_DIVIDE) {
					convertView = LayoutInflater.from(PhoneContactActivity.this).inflate(R.layout.contact_index_item,
							parent, false);
					holder = new DivideHolder(convertView);
				} else {
					convertView = LayoutInflater.from(PhoneContactActivity.this)
							.inflate(R.layout.list_phone_contact_item, parent, false);
					holder = new ContactHolder(convertView);
				}
				convertView.setTag(holder);
			} else {
				holder = (BaseHolder) convertView.getTag();
			}
			holder.bindView(dataList.get(position), position);
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return dataList.get(position).type;
		}

		/**
		 * Must be greater than every value getItemViewType returns; the types used are 1 and 2, so
		 * 3 covers both.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * Finds the first contact whose status node has this user id, changes that shared node's
		 * state, and stops; with no match nothing changes and no redraw happens.
		 */
		public void updateContacterRegisterState(String userid, int type) {
			int state;
			if (type == 1) { // 更新状态为已加入好友
				state = ContactItem.CONTACT_USER_STATE_ADDED;
			} else if (type == 2) { // 更新状态为未添加
				state = ContactItem.CONTACT_USER_STATE_TO_ADD;
			} else {
				return;
			}

			for (ContactItem item : dataList) {
				if (item.type == ContactItem.ITEM_TYPE_CONTACT) {
					// Divider rows have empty numbers and are skipped by the type check, so only
					// contacts reach the map lookup.
					ContacterRegisteredNode node = getContactRegisteredStateNode(item.phonenumber);
					if (node != null) {
						if (userid.equals(node.userId)) {
							node.state = state;
							notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}

		/**
		 * Walks the list until an item's index equals the letter, ignoring case. Dividers sort
		 * before contacts of the same letter, so the first hit is the divider row, for example
		 * touching "b" selects the "B" header. If no item matches, pos ends equal to the size and
		 * the list does not move.
		 */
		public void scrollToPosition(String index) {
			int pos = 0;
			for (ContactItem item : dataList) {
				if (!TextUtils.isEmpty(item.index)) {
					if (item.index.equalsIgnoreCase(index)) {
						break;
					}
				}
				pos++;
			}
			if (pos < dataList.size()) {
				mListView.setSelection(pos);
			}
		}

		/**
		 * Empty base so getView can bind either row kind through one call.
		 */
		class BaseHolder {
			public void bindView(ContactItem item, int pos) {
			}
		}

		class ContactHolder extends BaseHolder {
			TextView nameView;
			TextView attriView;
			ImageView avatarView;
			ImageView divideLine;
			TextView stateSend; // 右上角文字请求
			TextView stateReceive; // 右侧接收文字
			View itemView;
			int pos;
			ContactItem item;

			public ContactHolder(View itemView) {
				super();
				avatarView = (ImageView) itemView.findViewById(R.id.contact_avatar);
				nameView = (TextView) itemView.findViewById(R.id.contact_name);
				attriView = (TextView) itemView.findViewById(R.id.contact_attri);
				stateSend = (TextView) itemView.findViewById(R.id.state_send);
				stateReceive = (TextView) itemView.findViewById(R.id.state_receive);
				divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
				this.itemView = itemView;
			}

			/**
			 * Every visibility and listener is set on each bind, because recycled views keep the
			 * last row's settings.
			 */
			@Override
			public void bindView(final ContactItem item, int pos) {
				this.item = item;
				nameView.setText(item.name);
				attriView.setText(item.phonenumber);
				// The separator line is hidden when the next row is a divider and shown otherwise,
				// including on the very last row.
				this.pos = pos;
				// 判断是否是最后一个联系人
				if (!(pos < dataList.size() - 1 && dataList.get(pos + 1).type == ContactItem.ITEM_TYPE_DIVIDE)) {
					divideLine.setVisibility(View.VISIBLE);
				} else {
					divideLine.setVisibility(View.GONE);
				}
				// Status labels only appear once the server response has filled the map; before
				// that the else branch hides both labels.
				ContacterRegisteredNode node = getContactRegisteredStateNode(item.phonenumber);
				if (node != null) {
					int userState = node.state;
					String tmpText = "已添加";
					// The user's own number always shows "自己" in the added style, whatever state
					// the server gave.
					if (item.phonenumber.equals(MyApplication.getApplication().getMobile())) {
						userState = ContactItem.CONTACT_USER_STATE_ADDED;
						tmpText = "自己";
					}
					switch (userState) {
					case ContactItem.CONTACT_USER_STATE_ADDED:
						stateSend.setText(tmpText);
						stateSend.setVisibility(View.VISIBLE);
						stateReceive.setVisibility(View.GONE);
						break;
					case ContactItem.CONTACT_USER_STATE_TO_ADD:
						// In call mode the row shows a plain label so a tap reaches the row's call
						// listener instead of an add button.
						if (isFromCall) {
							stateSend.setText("未添加");
							stateSend.setVisibility(View.VISIBLE);
							stateReceive.setVisibility(View.GONE);
						} else {
							stateReceive.setText("添加");
							stateReceive.setVisibility(View.VISIBLE);
							stateSend.setVisibility(View.GONE);
							// The node is carried in the view's tag so the click handler reads the
							// node bound to this row, not one from a recycled bind.
							stateReceive.setTag(node);
							stateReceive.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(null != v.getTag()){
										ContacterRegisteredNode node = (ContacterRegisteredNode) v.getTag();
										if (node.state == ContactItem.CONTACT_USER_STATE_TO_INVITE) {
											// 若邀请的有名字，发送时发送邀请的名字
											node.userName = item.name;
										}
										// The label switches to waiting before the request is
										// sent; the node's state itself changes only in
										// requestAddFriend's success handler.
										stateSend.setText("等待验证");
										stateSend.setVisibility(View.VISIBLE);
										stateReceive.setVisibility(View.GONE);
										requestAddFriend(node, item.index);
									}
								}
							});
						}
						break;
					case ContactItem.CONTACT_USER_STATE_TO_VERIFY:
						stateSend.setText("等待验证");
						stateSend.setVisibility(View.VISIBLE);
						stateReceive.setVisibility(View.GONE);
						break;
					case ContactItem.CONTACT_USER_STATE_TO_INVITE:
						stateSend.setText("未注册");
						stateSend.setVisibility(View.VISIBLE);
						stateReceive.setVisibility(View.GONE);
						break;
					}
					// The server avatar wins; without one the row falls back to the item's own
					// avatarUrl, and Glide shows the default picture while loading or when neither
					// loads.
					if (TextUtils.isEmpty(node.txpic)) {
						Glide.with(PhoneContactActivity.this).load(ResServer.getAbsCommResUrl(item.avatarUrl))
								.placeholder(R.drawable.default_touxiang)
								.bitmapTransform(new GlideCircleTransform(PhoneContactActivity.this))
								.into(avatarView);
					} else {
						Glide.with(PhoneContactActivity.this).load(ResServer.getAbsCommResUrl(node.txpic))
								.placeholder(R.drawable.default_touxiang)
								.bitmapTransform(new GlideCircleTransform(PhoneContactActivity.this))
								.into(avatarView);
					}
				} else {
					stateSend.setVisibility(View.GONE);
					stateReceive.setVisibility(View.GONE);
					Glide.with(PhoneContactActivity.this).load(ResServer.getAbsCommResUrl(item.avatarUrl))
							.placeholder(R.drawable.default_touxiang)
							.bitmapTransform(new GlideCircleTransform(PhoneContactActivity.this))
							.into(avatarView);
				}
			}

		}

		class DivideHolder extends BaseHolder {
			TextView divideView;
			int pos;
			ContactItem item;

			public DivideHolder(View itemView) {
				super();
				divideView = (TextView) itemView.findViewById(R.id.index_name);
			}

			@Override
			public void bindView(final ContactItem item, int pos) {
				this.item = item;
				// Divider letters are already upper-cased by getContactList, so this mainly
				// affects lists passed in from outside.
				divideView.setText(item.index.toUpperCase());
				this.pos = pos;
			}
		}

		/**
		 * Appends, so calling this twice shows rows twice; search results use resetList, which
		 * replaces the list instead.
		 */
		public void addList(List<ContactItem> list) {
			dataList.addAll(list);
			notifyDataSetChanged();
		}

		public void clear() {
			dataList.clear();
			notifyDataSetChanged();
		}

		public void resetList(List<ContactItem> list) {
			dataList.clear();
			dataList.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Returns the live backing list, not a copy; queryInThePhoneContactActivity filters it
		 * directly.
		 */
		public List<ContactItem> getList() {
			return dataList;
		}
	}

	/**
	 * Letters from the side bar only scroll the main list, since the bar is hidden while search
	 * results are shown.
	 */
	private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			if (s != null) {
				mAdapter.scrollToPosition(s);
			}
		}
	};

	/**
	 * Removes spaces and dashes, then at most one of each leading form "86", "+86" and "0086",
	 * checked in that order. Example: "+86 138-0000-0000" becomes "+8613800000000", does not start
	 * with "86", loses "+86", and ends as "13800000000". "0086 138..." ends the same way.
	 */
	private static String processPhoneNumberFromContactDB(String number) {
		String retNum = number.trim().replace(" ", "").replace("-", "");
		String tmpInternationPrefix;
		if (retNum.startsWith(INTERNATIONAL_PHONE_NUMBER_CODE)) {
			retNum = retNum.substring(INTERNATIONAL_PHONE_NUMBER_CODE.length());
		}
		tmpInternationPrefix = new StringBuffer("+").append(INTERNATIONAL_PHONE_NUMBER_CODE).toString();
		if (retNum.startsWith(tmpInternationPrefix)) {
			retNum = retNum.substring(tmpInternationPrefix.length());
		}
		tmpInternationPrefix = new StringBuffer(INTERNATIONAL_PHONE_NUMBER_PREFIX)
				.append(INTERNATIONAL_PHONE_NUMBER_CODE).toString();
		if (retNum.startsWith(tmpInternationPrefix)) {
			retNum = retNum.substring(tmpInternationPrefix.length());
		}
		return retNum;
	}

	/**
	 * @param list
	 * 根據聯系人列表向服務器查詢狀態，
	 */
	private void requestContacterRegisteState(List<ContactItem> list) {
		// Sends the current user id and every non-divider number in a single request; the reply is
		// keyed by mobile, so only numbers returned exactly as normalized here match later map
		// lookups.
		Request139 request = new Request139();
		request.userId = userId;
		List<String> mobiles = new ArrayList<String>();
		for (ContactItem item : list) {
			if (item.type != ContactItem.ITEM_TYPE_DIVIDE) {
				mobiles.add(item.phonenumber);
			}
		}
		request.mobiles = mobiles;
		MyHttpUtils.post(false, CommonServer.server_network_user, request, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				if (!TextUtils.isEmpty(result)) {
					LogUtil.i(result);
					Response139 response = GsonUtils.fromJson(result, Response139.class);
					if (response != null) {
						if (response.code == 0) {
							// Lists are applied in order unregistered, registered, friends, and
							// put replaces earlier entries, so a number in several lists ends with
							// the last state written.
							if (response.resultMap.noRegisterList != null) {
								for (String number : response.resultMap.noRegisterList) {
									mRegisteredState.put(number,
											new ContacterRegisteredNode(ContactItem.CONTACT_USER_STATE_TO_INVITE));
								}
							}
							if (response.resultMap.registerList != null) {
								for (Response139.RegisteredNode node : response.resultMap.registerList) {
									mRegisteredState.put(node.mobile,
											new ContacterRegisteredNode(ContactItem.CONTACT_USER_STATE_TO_ADD,
													node.id, node.name, node.txpic, node.dept));
								}
							}
							if (response.resultMap.friendList != null) {
								for (Response139.RegisteredFriendNode node : response.resultMap.friendList) {
									// Friend type 1 becomes added, type 2 waiting for
									// verification; other types leave whatever entry an earlier
									// list wrote.
									if (node.type == 1) {
										mRegisteredState.put(node.mobile,
												new ContacterRegisteredNode(ContactItem.CONTACT_USER_STATE_ADDED,
														node.id, node.name, node.txpic, node.dept));
									} else if (node.type == 2) {
										mRegisteredState.put(node.mobile,
												new ContacterRegisteredNode(ContactItem.CONTACT_USER_STATE_TO_VERIFY,
														node.id, node.name, node.txpic, node.dept));
									}
								}
							}
							// Only the main list is redrawn; search results pick up the shared
							// nodes on their next bind.
							mAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.showShort(getApplicationContext(), response.message);
						}

					}
				}
			}
		});

	}

	private void requestAddFriend(final ContacterRegisteredNode node, final String index) {
		showLoadingDialog();
		Request192 request = new Request192();
		List<String> ids = new ArrayList<String>();
		// The relation request always lists the current user first and the target second.
		ids.add(userId);
		ids.add(node.userId);
		request.relation = "好友";
		request.ids = ids;
		LogUtil.i(GsonUtils.toJson(request));
		MyHttpUtils.post(false, CommonServer.server_network_contacts, request, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (!TextUtils.isEmpty(result)) {
					LogUtil.i(result);
					Response192 response = GsonUtils.fromJson(result, Response192.class);
					if (response != null) {
						if (response.code == 0) {
							ToastUtil.showShort(getApplicationContext(), "已发送");
							// A response type of 1 stores a local contact in the waiting state and
							// marks the node added; any other type stores the invite state and
							// marks the node waiting.
							int state = ContactItem.CONTACT_USER_STATE_TO_INVITE;
							int nodeState = ContactItem.CONTACT_USER_STATE_TO_VERIFY;
							if (response.resultMap.type == 1) { // 邀请成功,等待验证
								state = ContactItem.CONTACT_USER_STATE_TO_VERIFY;
								nodeState = ContactItem.CONTACT_USER_STATE_ADDED;
							}
							// Reuses a stored contact of type 2 for this user when one exists,
							// otherwise starts a new one, then overwrites its fields and saves it.
							QuanziUser contact = QuanZiController.getQuanZiUser(Long.valueOf(node.userId), 2);
							if(contact == null){
								contact = new QuanziUser();
							}
							contact.setUserId(BaseUtils.safeParseLong(node.userId));
							contact.setImgUrl(node.txpic);
							contact.setName(node.userName);
							contact.setState(state);
							contact.setType(2);
							contact.setOwnerId(BaseUtils.safeParseLong(userId));
							// Falls back to a fixed department label when the server gave none.
							String dept = node.department;
							if(TextUtils.isEmpty(node.department)){
								dept = "手机通讯录";
							}
							contact.setDept(dept);
							contact.setIndexChar(index);
							contact.saveOrUpdate();
							// The refresh event is posted only in the type 1 case, where the
							// stored state is waiting for verification.
							if (state == ContactItem.CONTACT_USER_STATE_TO_VERIFY) {
								EventBus.getDefault().post(new Event.RefreshContactEvent(1, String.valueOf(node.userId)));
							}
							// Changing the shared node makes every row with this number show the
							// new state after the redraw.
							node.state = nodeState;
							mAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.showShort(getApplicationContext(), response.message);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
		// Code 2001 matches REQUEST_INVITE_CONTACTER_CODE; only a RESULT_OK reply shows the sent
		// toast.
		if (REQUEST_INVITE_CONTACTER_CODE == requestCode) {
			if (resultCode == RESULT_OK) {
				ToastUtil.showShort("已发送");
			}
		}
	}

	private void requestInviteContacter(String phoneNum) {
		ToastUtil.showShort(getApplicationContext(), "暂不支持邀请功能！");
	}

	private static final int REQUEST_INVITE_CONTACTER_CODE = 2001;

	/**
	 * When the main list is still empty, the provider is read again with the filter; otherwise the
	 * search works on the loaded rows, including their existing status nodes.
	 */
	private void queryInThePhoneContactActivity(String searchStr, PhoneContactQueryCallback callback) {
		List<ContactItem> allContacts = null;
		if (mAdapter != null) {
			allContacts = mAdapter.getList();
		}
		if (allContacts == null || allContacts.size() == 0) {// 数据未初始化
			querySpecifiedPhoneContacts(this, searchStr, new PhoneContactQueryCallback() {
				@Override
				public void onQuerySuccess(List<ContactItem> ret) {
					callback.onQuerySuccess(ret);
				}
			});
		} else {
			List<ContactItem> queryRes = generateQueryResults(searchStr, allContacts);
			callback.onQuerySuccess(queryRes);
		}
	}

	/**
	 * Case-sensitive substring match on name first, then on the normalized number; dividers are
	 * skipped and hits keep list order. Example: "138" matches a contact numbered "13800000000"
	 * even if its name does not contain it.
	 */
	private static List<ContactItem> generateQueryResults(String searchStr, List<ContactItem> allContacts) {
		List<ContactItem> queryRes = new ArrayList<ContactItem>();
		if (allContacts != null && allContacts.size() != 0) {
			for (ContactItem item : allContacts) {
				if (item.type != ContactItem.ITEM_TYPE_DIVIDE) {
					if (item.name.indexOf(searchStr) != -1) {
						queryRes.add(item);
					} else if (item.phonenumber.indexOf(searchStr) != -1) {
						queryRes.add(item);
					}
				}
			}
		}
		return queryRes;
	}

	public static void querySpecifiedPhoneContacts(final Context ctx, final String searchStr,
			final PhoneContactQueryCallback callback) {
		// run() does the provider read and returns its list; postForeground receives that list and
		// applies the filter before calling the callback.
		BGTaskExecutors.executors().post(new AsyncRunnable<List<ContactItem>>() {

			@Override
			public void postForeground(List<ContactItem> result) {
				// An empty search string passes the grouped list through with its divider rows; a
				// non-empty one returns flat matches only.
				if (TextUtils.isEmpty(searchStr)) {
					callback.onQuerySuccess(result);
				} else {
					List<ContactItem> queryList = generateQueryResults(searchStr, result);
					callback.onQuerySuccess(queryList);
				}
			}

			@Override
			public List<ContactItem> run() {
				// The fifth column is the sort label; from KitKat on it is asked for as
				// "phonebook_label", and if that read returns nothing it is retried once with
				// SORT_KEY_PRIMARY.
				String[] projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
						Phone.CONTACT_ID, Phone.SORT_KEY_PRIMARY };
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					projection[PHONES_SORT_KEY_INDEX] = "phonebook_label";
				}
				List<ContactItem> result = getContactList(ctx, projection);
				if (result.size() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					projection[PHONES_SORT_KEY_INDEX] = Phone.SORT_KEY_PRIMARY;
					result = getContactList(ctx, projection);
				}
				return result;
			}
		});
	}

	/**
	 * Builds a grouped list: a divider row each time the first letter of the sort label changes
	 * between rows, then each contact whose normalized number is new. Any exception is printed and
	 * the rows collected so far are returned; the cursor is always closed.
	 */
	private static List<ContactItem> getContactList(Context ctx, String[] projection) {
		Cursor phoneCursor = null;
		ArrayList<ContactItem> itemList = new ArrayList<ContactItem>();
		try {
			ContentResolver resolver = ctx.getContentResolver();
			// Rows arrive ordered by the primary sort key with localized collation, so the same
			// letters come in runs, which the divider logic depends on.
			phoneCursor = resolver.query(Phone.CONTENT_URI, projection, null, null, Phone.SORT_KEY_PRIMARY
					+ " COLLATE LOCALIZED asc");
			// Holds normalized numbers already taken; the first row with a number is kept, for
			// example "+86 13800000000" and "13800000000" give one entry.
			Set<String> set = new HashSet<String>();
			if (null != phoneCursor) {
				// Starts empty so the first row always opens a new divider.
				String lastIndex = "";
				while (phoneCursor.moveToNext()) {
					String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					long photoId = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
					String sortkey = phoneCursor.getString(PHONES_SORT_KEY_INDEX);
					int contactID = phoneCursor.getInt(PHONES_CONTACT_ID_INDEX);
					// Rows without a number are skipped before any divider is made for them.
					if (phoneNumber == null) {
						continue;
					}
					// A missing label groups under "#", and a label starting with a digit is moved
					// to "#" too, so "5" and "" both land in the "#" group.
					String firstChar = TextUtils.isEmpty(sortkey) ? "#" : sortkey.substring(0, 1);
					firstChar = firstChar.toUpperCase();
					if (Character.isDigit(firstChar.charAt(0))) {
						firstChar = "#";
					}
					if (!lastIndex.equals(firstChar)) {
						lastIndex = firstChar;
						itemList.add(new ContactItem(0, firstChar, "", ContactItem.ITEM_TYPE_DIVIDE, firstChar));
					}
					String standardPhoneNum = processPhoneNumberFromContactDB(phoneNumber);
					if (set.add(standardPhoneNum)) {
						ContactItem item = new ContactItem(contactID, contactName, standardPhoneNum,
								ContactItem.ITEM_TYPE_CONTACT, firstChar);
						itemList.add(item);
					}
				}
			}
			set.clear();
			// Orders by index letter, except when either side is "#", where the order is reversed,
			// so "#" sorts after letters: comparing "#" with "A" returns a positive value.
			// Collections.sort is stable, so each divider stays ahead of its contacts and contacts
			// keep cursor order.
			Collections.sort(itemList, new Comparator<ContactItem>() {
				@Override
				public int compare(ContactItem lhs, ContactItem rhs) {
					if ((rhs.index.equalsIgnoreCase("#")) || (lhs.index.equalsIgnoreCase("#"))) {
						return rhs.index.compareTo(lhs.index);
					}
					return lhs.index.compareTo(rhs.index);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
		return itemList;
	}

	/*
	 * 同步查询联系人
	 */
	@SuppressWarnings("unused")
	public static List<ContactItem> queryAllContactSync(final Context ctx) {
		// Same projection and KitKat fallback as the background query, but run on the caller's
		// thread.
		String[] projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID,
				Phone.SORT_KEY_PRIMARY };
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			projection[PHONES_SORT_KEY_INDEX] = "phonebook_label";
		}
		List<ContactItem> result = searchContactSync(ctx, projection);
		if (result.size() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			projection[PHONES_SORT_KEY_INDEX] = Phone.SORT_KEY_PRIMARY;
			result = searchContactSync(ctx, projection);
		}
		return result;
	}

	/**
	 * Flat list only: no dividers, no re-sorting, and the index is the raw first character of the
	 * sort label, with no upper-casing and no "#" for digits. Exceptions are swallowed silently,
	 * and what was read so far is returned.
	 */
	private static List<ContactItem> searchContactSync(Context ctx, String[] projection) {
		List<ContactItem> itemList = new ArrayList<ContactItem>();
		Cursor phoneCursor = null;
		try {
			ContentResolver resolver = ctx.getContentResolver();
			phoneCursor = resolver.query(Phone.CONTENT_URI, projection, null, null, Phone.SORT_KEY_PRIMARY
					+ " COLLATE LOCALIZED asc");
			Set<String> set = new HashSet<String>();
			if (null != phoneCursor) {
				while (phoneCursor.moveToNext()) {
					String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					long photoId = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
					String sortkey = phoneCursor.getString(PHONES_SORT_KEY_INDEX);
					int contactID = phoneCursor.getInt(PHONES_CONTACT_ID_INDEX);
					if (phoneNumber == null) {
						continue;
					}
					String firstChar = TextUtils.isEmpty(sortkey) ? "#" : sortkey.substring(0, 1);
					String standardPhoneNum = processPhoneNumberFromContactDB(phoneNumber);
					// Keeps only the first row for each normalized number, as in getContactList.
					if (set.add(standardPhoneNum)) {
						ContactItem item = new ContactItem(contactID, contactName, standardPhoneNum,
								ContactItem.ITEM_TYPE_CONTACT, firstChar);
						itemList.add(item);
					}
				}
			}
			set.clear();
		} catch (Exception e) {
		} finally {
			// Closed in finally so the cursor is released even when the read throws.
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
		return itemList;
	}

	/**
	 * Delivers the result of a contact read or search; the activity uses it to fill adapters and
	 * show the empty-result text.
	 */
	public interface PhoneContactQueryCallback {
		void onQuerySuccess(List<ContactItem> ret);
	}
}
