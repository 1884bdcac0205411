/*
 * Shows the user's friends and family as a multi-select list grouped under family and
 * initial-letter headers, and turns the picked contacts into a circle action. initData fetches and
 * sorts the contacts, setListData flattens them into header and contact rows, and ItemAdapter
 * draws those rows and keeps the selection that freshBtn counts on the confirm button. On confirm,
 * the intent's "type" extra picks the action: invite into an existing group, create a multi-member
 * circle, or create a one-to-one circle. A successful server reply updates the local QuanZiGroup
 * and notice message, broadcasts a refresh, opens chat and closes the screen. Typing in the search
 * bar rebuilds the rows from relationList, which also clears the selection.
 */
package com.belvitec.fiberhome.moudle.contacts.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request077;
import com.belvitec.fiberhome.http.request.Request096;
import com.belvitec.fiberhome.http.request.Request133;
import com.belvitec.fiberhome.http.request.RequestUserId;
import com.belvitec.fiberhome.http.response.Response076;
import com.belvitec.fiberhome.http.response.Response078.Chat;
import com.belvitec.fiberhome.http.response.Response096;
import com.belvitec.fiberhome.http.response.Response190;
import com.belvitec.fiberhome.http.response.Response190.Contact;
import com.belvitec.fiberhome.http.response.Response191.Box;
import com.belvitec.fiberhome.moudle.contacts.ContactListFragment;
import com.belvitec.fiberhome.moudle.contacts.SideBar;
import com.belvitec.fiberhome.moudle.contacts.SideBar.OnTouchingLetterChangedListener;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddLifeQuanziActivity extends BaseActivity {
	
	/**
	 * Row layout types, also compared with functionType from the intent; setListData only builds
	 * TYPE_GROUP and TYPE_CONTACT rows.
	 */
	static final int TYPE_GROUP = 1;
	static final int TYPE_CONTACT = 2;
	static final int TYPE_HEZI = 3;
	static final int TYPE_HEZI_GROUP = 4;

	private EditText mSearchBar;
	private ListView mListView;
	private ItemAdapter itemAdapter;
	private SideBar mSideBar;
	/**
	 * Full sorted contact list from the server, kept unfiltered so every search filters from the
	 * complete set.
	 */
	private List<Contact> relationList;
	/**
	 * Read from the "type" extra; stays 0 when the extra is absent and decides which request the
	 * confirm button sends.
	 */
	private int functionType;
	private String groupId;
	/**
	 * Contact added automatically to the member list when functionType is TYPE_CONTACT; otherName
	 * is kept alongside it for the name list.
	 */
	private String otherId;
	private String otherName;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_addlifequanzi;
	}

	@Override
	protected void initView() {
		mSearchBar = (EditText) findViewById(R.id.search_edit);
		mListView = (ListView) findViewById(R.id.contact_list);
		// Starts with no rows, so getCount returns 0 until initData delivers contacts.
		itemAdapter = new ItemAdapter(null);
		mListView.setAdapter(itemAdapter);
		// The adapter is also the click listener, so a tap toggles that row in selectedItems.
		mListView.setOnItemClickListener(itemAdapter);
		mSideBar = (SideBar) findViewById(R.id.contact_index);
		titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20,
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AddLifeQuanziActivity.this.onBackPressed();
					}
				});
		titleView.addRightText(this, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent while the selection is empty. For a type other than group or
				// contact (including 0), one selected contact makes a one-to-one circle and two or
				// more make a multi-member one; for example, type 0 with one pick calls
				// requestCreateSingleQuanzi.
				int size = itemAdapter.selectedItems == null ? 0
						: itemAdapter.selectedItems.size();
				if (size > 0) {
					if (functionType == TYPE_GROUP) {
						requestInviteMember();
					} else if (functionType == TYPE_CONTACT) {
						requestCreateLifeQuanzi();
					} else {
						if (size == 1) {
							// Header rows are disabled by isEnabled, so clicks can only select
							// contact or hezi rows.
							requestCreateSingleQuanzi((Contact) itemAdapter.selectedItems
									.get(0).data);
						} else {
							requestCreateLifeQuanzi();
						}
					}
				}
			}
		}, "确定");
		mSearchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit rebuilds the list; an empty string matches every name through
				// contains, so clearing the box restores the full list.
				String searchString = s.toString();
				filterMemberByName(searchString);
			}
		});
		mSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Empty letters from the side bar are ignored.
				if (!TextUtils.isEmpty(s)) {
					scrollToGroup(s);
				}
			}
		});
		listenerSoftInput();
		Intent intent = getIntent();
		if (intent != null) {
			// getIntExtra falls back to 0, which keeps the default title and the single-or-multi
			// confirm path.
			functionType = intent.getIntExtra("type", 0);
			groupId = intent.getStringExtra("groupId");
			otherId = intent.getStringExtra("otherId");
			otherName = intent.getStringExtra("otherName");
		}
		if (functionType != 0) {
			titleView.setTitle("添加圈成员");
		}
	}

	/**
	 * Creates a one-to-one circle between the current user and con, stores it locally as type 4
	 * with the contact's name and picture, then opens its chat.
	 */
	private void requestCreateSingleQuanzi(Contact con) {
		Request096 req = new Request096();
		// The contact id is turned into a string by concatenation to fit the String array.
		req.ids = new String[] { userId, con.id + "" };
		String requestString = GsonUtils.toJson(req);
		showLoadingDialog( "圈子创建中..");
		MyHttpUtils.RequestCallback callback = new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result != null) {
					Response096 response = GsonUtils.fromJson(result,
							Response096.class);
					if (response != null) {
						if (response.code == 0) {
							QuanZiGroup qzg = null;
							String groupid = response.resultMap.groupId;
							// An empty groupId in a success reply shows the server message and
							// stops before any parseLong runs.
							if (!TextUtils.isEmpty(groupid)) {
								qzg = QuanZiController.getQuanZiGoup(Long
										.parseLong(groupid));
							} else {
								ToastUtil.showShort(context, response.message);
								return;
							}
							// Reuses a group already in the local store, otherwise creates one
							// with the returned id.
							if (qzg == null) {
								qzg = new QuanZiGroup(Long
										.parseLong(response.resultMap.groupId));
							}
							qzg.setOwnerId(Long.parseLong(userId));
							qzg.setJoinDate(response.resultMap.createdate);
							// Type 4 is used for one-to-one circles; the multi-member paths use 5.
							qzg.setType(4);
							qzg.setCreateName(con.name);
							qzg.setUsersPic(con.txpic);
							qzg.saveOrUpdate();
							if (TextUtils.isEmpty(response.resultMap.groupId)) {
								ChatActivity.intoChat(AddLifeQuanziActivity.this,
										Long.parseLong(response.resultMap.groupId), false);
							} else {
								ChatActivity.intoChat(AddLifeQuanziActivity.this,
										Long.parseLong(response.resultMap.groupId), false);
							}
							finish();
						} else {
							ToastUtil.showShort(getApplicationContext(),
									response.message);
						}
					}
				}
			}
		};
		// post http request
		MyHttpUtils.post(false, AddLifeQuanziActivity.this, CommonServer.server_network,
				requestString, callback);
	}

	/**
	 * Builds parallel id and name lists starting with the current user, adds each selected contact
	 * once, and for TYPE_CONTACT also adds otherId. Example: user 10, selected 11 and 12, otherId
	 * 11 gives ids [10, 11, 12] and three names.
	 */
	private void requestCreateLifeQuanzi() {
		final Request133 request133 = new Request133();
		request133.createId = MyApplication.getApplication().getUserId_2();
		request133.type = 5;
		request133.createName = MyApplication.getApplication().getUserInfo().name;
		List<Long> ids = new ArrayList<Long>();
		List<String> names = new ArrayList<String>();
		names.add(MyApplication.getApplication().getUserInfo().name);
		ids.add(MyApplication.getApplication().getUserIdLong());
		for (LayoutItem item : itemAdapter.selectedItems) {
			if (item.layoutType == TYPE_CONTACT) {
				Contact con = (Contact) item.data;
				// Skips ids already present so a contact is never listed twice, keeping ids and
				// names in step.
				if (!ids.contains(con.id)) {
					ids.add(con.id);
					names.add(con.name);
				}
			}
		}
		if (functionType == TYPE_CONTACT) {
			// A null or non-numeric otherId is caught and printed, and the request is sent without
			// that member.
			try {
				long id = Long.parseLong(otherId);
				if (!ids.contains(id)) {
					ids.add(id);
					names.add(otherName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		request133.ids = ids;
		showLoadingDialog("创建中");
		MyHttpUtils.RequestCallback callback = new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result != null) {
					Response076 resp = GsonUtils.fromJson(result,
							Response076.class);
					if (resp != null) {
						if (resp.code == 0) {
							// Builds a local chat record from the server's noticemsg, chat id and
							// creation date to stand as the circle's first message.
							Chat chat = new Chat();
							chat.sendState = 6;
							chat.content = resp.resultMap.noticemsg;
							chat.createdate = resp.resultMap.createDate;
							chat.chatid = resp.resultMap.chatid;
							chat.contenttype = 7;
							QuanZiGroup quanZiGroup = QuanZiController
									.getQuanZiGoup(resp.resultMap.id);
							// Owner, join date and type 5 are set only on a newly created group;
							// an existing one keeps its own.
							if (quanZiGroup == null) {
								quanZiGroup = new QuanZiGroup(
										resp.resultMap.id);
								quanZiGroup.setOwnerId(Long
										.parseLong(MyApplication.getApplication()
												.getUserId_2()));
								quanZiGroup
										.setJoinDate(resp.resultMap.createDate);
								quanZiGroup
										.setType(5);
							}
							quanZiGroup.setCreateName(resp.resultMap.groupName);
							quanZiGroup
									.setGroupCount(resp.resultMap.groupcount);
							// Each image URL is prefixed with '#' and the first '#' is cut off, so
							// ["a", "b"] becomes "#a#b" and then "a#b".
							StringBuffer s = new StringBuffer();
							for (String url : resp.resultMap.groupImg) {
								s.append("#").append(url);
							}
							quanZiGroup.setUsersPic(s
									.substring("#".length()));
							// The member name text is derived from the names list gathered before
							// the request.
							String name = QuanZiGroup.getQuanziGroupNames(
									false,
									5,
									AddLifeQuanziActivity.this.groupId, names);
							quanZiGroup.addQuanziGroupMemberNames(name);
							quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
							// The message is saved so its database id can travel in the broadcast
							// as dbChatId.
							QuanZiChatMessage m = Chat
									.convertToQuanZiChatMessage(chat,
											resp.resultMap.id);
							m.save();
							Intent intent = new Intent(
									"com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
							intent.putExtra(
									"noticeType",
									1);
							intent.putExtra("groupId",
									resp.resultMap.id);
							intent.putExtra(
									"dbChatId",
									m.getId());
							// Notifies receivers of the refresh action with noticeType 1, the new
							// group id and the saved message id.
							MyApplication.getApplication().sendBroadcast(intent);
							ChatActivity.intoChat(AddLifeQuanziActivity.this,
									resp.resultMap.id, false);
							// Closes this screen through ActivityCollector after the chat is
							// opened.
							ActivityCollector.finishActivity(AddLifeQuanziActivity.class);
						} else {
							showToast(resp.message);
						}
					}
				}
			}
		};
		MyHttpUtils.post(false, CommonServer.server_network_group,
				request133, callback);
	}

	/**
	 * Adds the selected contacts to the existing group groupId; unlike creation, the current user
	 * is not put in the id list.
	 */
	private void requestInviteMember() {
		Request077 req = new Request077();
		req.name = MyApplication.getApplication().getUserInfo().getName();
		req.id = groupId;
		req.userId = userId;
		List<Long> ids = new ArrayList<Long>();
		List<String> names = new ArrayList<String>();
		for (LayoutItem item : itemAdapter.selectedItems) {
			if (item.layoutType == TYPE_CONTACT) {
				Contact con = (Contact) item.data;
				ids.add(con.id);
				names.add(con.name);
			}
		}
		req.ids = ids;
		showLoadingDialog("添加中");
		MyHttpUtils.RequestCallback callback = new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result != null) {
					Response076 resp = GsonUtils.fromJson(result, Response076.class);
					if (resp != null) {
						if (resp.code == 0) {
							Chat chat = new Chat();
							chat.sendState = 6;
							chat.content = resp.resultMap.noticemsg;
							chat.chatid = resp.resultMap.chatid;
							chat.createdate = resp.resultMap.joindate;
							chat.contenttype = 7;
							QuanZiChatMessage m = Chat
									.convertToQuanZiChatMessage(chat,
											Long.parseLong(groupId));
							m.save();
							// The group is looked up in the local store, not created, so it must
							// already exist there for groupId.
							QuanZiGroup quanZiGroup = QuanZiController
									.getQuanZiGoup(Long.parseLong(groupId));
							quanZiGroup.setCreateName(resp.resultMap.groupName);
							quanZiGroup
									.setGroupCount(resp.resultMap.groupcount);
							quanZiGroup
									.setType(5);
							StringBuffer s = new StringBuffer();
							for (String url : resp.resultMap.groupImg) {
								s.append("#").append(url);
							}
							quanZiGroup.setUsersPic(s
									.substring("#".length()));
							// Appends the invited names to the names the group already has.
							quanZiGroup.addQuanziGroupNames(names);
							quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
							Intent intent = new Intent(
									"com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
							intent.putExtra(
									"noticeType",
									1);
							intent.putExtra(
									"groupId",
									Long.parseLong(groupId));
							intent.putExtra(
									"dbChatId",
									m.getId());
							MyApplication.getApplication().sendBroadcast(intent);
							Bundle bundle = new Bundle();
							bundle.putString("groupid", groupId);
							ActivityCollector.finishActivity(AddLifeQuanziActivity.class);
						} else {
							showToast(resp.message);
						}
					}
				}
			}
		};
		// post http request
		MyHttpUtils.post(false, CommonServer.server_network_group,
				req, callback);
	}

	/**
	 * Detects the soft keyboard by comparing the window's root height with this layout's height.
	 * Example: 1920 against 1200 gives 720, above 100, so the side bar is hidden.
	 */
	private void listenerSoftInput() {
		final View activityRootView = findViewById(R.id.root);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) { // soft keyboard is shown
							mSideBar.setVisibility(View.INVISIBLE);
						} else {
							// When the keyboard goes away, a 200 ms sleep on the background
							// executor runs first, and the side bar is shown again on the
							// foreground thread afterwards.
							BGTaskExecutors.executors().post(
									new AsyncRunnable<Void>() {

										@Override
										public Void run() {
											try {
												Thread.sleep(200);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											return null;
										}

										@Override
										public void postForeground(Void result) {
											mSideBar.setVisibility(View.VISIBLE);
										}

									});
						}
					}
				});
	}

	/**
	 * Maps side-bar letters to header rows: "$" becomes the family header "家人" and "@" jumps to
	 * the top; other letters select the header whose text equals them, such as "B" selecting the
	 * "B" header.
	 */
	private void scrollToGroup(String c) {
		if (c.equals("$")) {
			c = "家人";
		}else if (c.equals("@")) {
			mListView.setSelection(0);
		}
		int count = 0;
		if (itemAdapter.items != null) {
			count = itemAdapter.items.size();
		}
		for (int i = 0; i < count; i++) {
			LayoutItem o = itemAdapter.getItem(i);
			// Only group rows carry a String as data, so equals matches header text and never a
			// contact.
			if (o.layoutType == TYPE_GROUP && c.equals(o.data)) {
				mListView.setSelection(i);
				return;
			}
		}
	}

	/**
	 * Keeps contacts whose name contains the text (case-sensitive); does nothing before the
	 * contact list has loaded.
	 */
	private void filterMemberByName(String specifyName) {
		if (relationList != null) {
			List<Contact> cons = new ArrayList<Contact>();
			for (Contact con : relationList) {
				if (con.name.contains(specifyName)) {
					cons.add(con);
				}
			}
			// Passes the search text so contact rows can highlight the match.
			setListData(cons, null, specifyName);
		}
	}

	@Override
	protected void initData() {
		showLoadingDialog("加载中");
		RequestUserId req = new RequestUserId();
		req.userId = MyApplication.getApplication().getUserId_2();
		// Sets the message id of the contact-list request.
		req.msgId = "APP190";
		MyHttpUtils.RequestCallback callback = new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result != null) {
					Response190 response = GsonUtils.fromJson(result,
							Response190.class);
					if (response != null) {
						if (response.code != 0) {
							ToastUtil.showShort(response.message);
						} else {
							// Friends and family are merged into one list by the contact
							// fragment's helper.
							relationList = ContactListFragment
									.JointFrientFamily(
											response.resultMap.friend,
											response.resultMap.family);
							// Sorts by relationtype and then by firstchar, so each letter's
							// contacts stay together in letter order; setListData takes its header
							// order from first appearance.
							Collections.sort(relationList,
									new Comparator<Contact>() {

										@Override
										public int compare(Contact lhs,
												Contact rhs) {
											int co = lhs.relationtype
													- rhs.relationtype;
											if (co == 0) {
												co = lhs.firstchar
														.compareTo(rhs.firstchar);
											}
											return co;
										}
									});
							// With no contacts the empty view is shown and the list keeps its
							// existing rows.
							if (relationList != null && relationList.size() > 0) {
								setListData(relationList, null, null);
							}else{
								showEmptyView();
							}
						}
					}
				}
			}
		};
		// post http request
		MyHttpUtils.post(false, context,
				CommonServer.server_network_contacts, req, callback);
	}
	
	private void showEmptyView(){
		findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
	}

	/**
	 * Puts relationtype 1 contacts under a "家人" header first, then groups the rest by firstchar in
	 * first-seen order under upper-cased headers. Example: family A plus friends b1 and b2 with
	 * firstchar "b" gives rows 家人, A, B, b1, b2.
	 */
	private void setListData(List<Contact> contacts, List<Box> boxes,
			String filterName) {
		List<LayoutItem> layoutItems = new ArrayList<LayoutItem>();
		List<Contact> jiaRenList = new ArrayList<Contact>();
		Map<String, List<Contact>> map = new HashMap<String, List<Contact>>();
		List<String> keys = new ArrayList<String>();
		List<Contact> contactList;
		for (Contact contact : contacts) {
			if (contact.relationtype == 1) {
				jiaRenList.add(contact);
				continue;
			}
			contactList = map.get(contact.firstchar);
			if (contactList == null) {
				contactList = new ArrayList<Contact>();
				keys.add(contact.firstchar);
				map.put(contact.firstchar, contactList);
			}
			contactList.add(contact);
		}
		if (jiaRenList.size() > 0) {
			LayoutItem layoutItem3 = new LayoutItem(
					TYPE_GROUP);
			layoutItem3.data = "家人";
			layoutItem3.showFlag = true;
			layoutItems.add(layoutItem3);
			for (Contact contact : jiaRenList) {
				LayoutItem layoutItem = new LayoutItem(
						TYPE_CONTACT);
				layoutItem.highLightStr = filterName;
				layoutItem.data = contact;
				layoutItems.add(layoutItem);
				// Marks the row just added; the section's last row is switched back below.
				layoutItems.get(layoutItems.size() - 1).showFlag = true;
			}
			// The last family row gets showFlag false, which contact holders receive through
			// showDividerLine.
			layoutItems.get(layoutItems.size() - 1).showFlag = false;
		}
		if (map.size() > 0) {
			for (String key : keys) {
				LayoutItem layoutItem3 = new LayoutItem(
						TYPE_GROUP);
				layoutItem3.data = key.toUpperCase();
				layoutItems.add(layoutItem3);
				List<Contact> contactlist = map.get(key);
				for (Contact con : contactlist) {
					LayoutItem layoutItem = new LayoutItem(
							TYPE_CONTACT);
					layoutItem.highLightStr = filterName;
					layoutItem.data = con;
					layoutItems.add(layoutItem);
					layoutItems.get(layoutItems.size() - 1).showFlag = true;
				}
				// The last contact of each letter section gets false; the final row of the whole
				// list is set back to true just after.
				layoutItems.get(layoutItems.size() - 1).showFlag = false;
			}
			layoutItems.get(layoutItems.size() - 1).showFlag = true;
		}

		// setItems resets the selection, so each rebuild, searches included, clears the picked
		// contacts and the button count.
		itemAdapter.setItems(layoutItems);
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the count on the confirm text, e.g. three picks show "确定(3)". The null check matters
	 * because the adapter constructor calls this before itemAdapter is assigned.
	 */
	private void freshBtn() {
		int size = itemAdapter == null ? 0
				: (itemAdapter.selectedItems == null ? 0
						: itemAdapter.selectedItems.size());
		if (size > 0) {
			titleView.updateRightText("确定" + "(" + size + ")");
		} else {
			titleView.updateRightText("确定");
		}
	}

	/**
	 * One list row: data is the header text for group rows and a Contact for contact rows,
	 * highLightStr is the search text, and showFlag is passed to the holder.
	 */
	static class LayoutItem {
		Object data;
		String highLightStr;
		boolean showFlag;
		final int layoutType;

		LayoutItem(int layoutType) {
			this.layoutType = layoutType;
		}

		/**
		 * Rows are equal when type and data match; selectedItems' contains and remove depend on
		 * this, with data's own equals deciding.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			} else if (o instanceof LayoutItem) {
				LayoutItem item = (LayoutItem) o;
				if (item.layoutType == layoutType) {
					return data.equals(item.data);
				}
			}
			return false;
		}

	}

	/**
	 * Draws header and contact rows with per-type holders and keeps the selected rows.
	 */
	private class ItemAdapter extends BaseAdapter implements
			OnItemClickListener {

		List<LayoutItem> items;
		List<LayoutItem> selectedItems;

		private ItemAdapter(List<LayoutItem> items) {
			setItems(items);
		}

		/**
		 * Swaps in the new rows and always starts a fresh, empty selection list.
		 */
		public void setItems(List<LayoutItem> items) {
			this.items = items;
			if (selectedItems != null) {
				selectedItems.clear();
			}
			selectedItems = new ArrayList<LayoutItem>();
			freshBtn();
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public LayoutItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Only contact and hezi rows can be clicked; headers cannot.
		 */
		@Override
		public boolean isEnabled(int position) {
			int type = getItemViewType(position);
			return type == TYPE_CONTACT
					|| type == TYPE_HEZI;
		}

		public boolean isSelected(LayoutItem o) {
			return selectedItems.contains(o);
		}

		@Override
		public int getItemViewType(int position) {
			LayoutItem item = getItem(position);
			return item.layoutType;
		}

		/**
		 * ListView needs every view type below this count; types 1 to 4 fit under 5.
		 */
		@Override
		public int getViewTypeCount() {
			return 5;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutItem item = getItem(position);
			int type = item.layoutType;
			IHolder holder;
			// A new view gets a holder matched to the row type; a recycled view reuses the holder
			// stored as its tag.
			if (convertView == null) {
				switch (type) {
				case TYPE_CONTACT:
					holder = ContactViewHolder.createContactViewHolder(
							AddLifeQuanziActivity.this, parent);
					((ContactViewHolder) holder).setEditable(true);
					break;
				case TYPE_HEZI:
					holder = BoxViewHolder.createHeziViewHolder(
							AddLifeQuanziActivity.this, parent);
					((BoxViewHolder) holder).setEditable(true);
					break;
				case TYPE_GROUP:
					holder = GroupHolder.createGroupHolder(
							AddLifeQuanziActivity.this, parent);
					break;
				case TYPE_HEZI_GROUP:
					holder = BoxGroupHolder.createBoxGroupHolder(
							AddLifeQuanziActivity.this, parent);
					break;
				default:
					// Row types with no holder fall back to a blank View.
					holder = new IHolder() { // 默认holder

						@Override
						public void setData(Object obj, boolean isSelected) {
						}

						@Override
						public View getView() {
							return new View(AddLifeQuanziActivity.this);
						}

						@Override
						public Object getData() {
							return null;
						}
					};
					break;
				}
				convertView = holder.getView();
			} else {
				holder = (IHolder) convertView.getTag();
			}
			// Selection state comes from selectedItems each time a row is bound, so recycled views
			// show the current state.
			holder.setData(item.data, isSelected(item));
			if (holder instanceof GroupHolder) {
				((GroupHolder) holder).showFlag(item.showFlag);
			} else if (holder instanceof ContactViewHolder) {
				((ContactViewHolder) holder).highLightText(item.highLightStr);
				((ContactViewHolder) holder).showDividerLine(item.showFlag);
			}
			return convertView;
		}

		/**
		 * Toggles the tapped row, redraws the list to show the change and updates the count on the
		 * confirm button.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LayoutItem item = getItem(position);
			if (selectedItems.contains(item)) {
				selectedItems.remove(item);
			} else {
				selectedItems.add(item);
			}
			notifyDataSetChanged();
			freshBtn();
		}

	}

}
