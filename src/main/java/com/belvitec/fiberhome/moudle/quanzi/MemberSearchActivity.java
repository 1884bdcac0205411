/*
 * Shows a group's members as an alphabetical list with letter dividers and a side index, filters
 * them by name as the user types, and in delete mode lets the user tick members and remove them on
 * the server. initData reads the intent extras, loads the local group record and calls
 * requestData, whose response fills mMemberList with divider and member rows that the adapter and
 * side bar share. Text changes swap the adapter between that full list and mSearchResultList.
 * Deleting goes through requestData2, which saves a notice message, updates the local group,
 * broadcasts a refresh and closes the page, while row clicks open a member detail page or, in chat
 * search mode, that member's chat list.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.MyBaseAdapter;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request007;
import com.belvitec.fiberhome.http.request.Request079;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response079;
import com.belvitec.fiberhome.moudle.contacts.SearchEditText;
import com.belvitec.fiberhome.moudle.contacts.SideBar;
import com.belvitec.fiberhome.moudle.quanzi.searchChats.ChatsListByMemberActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：成员搜索页面
 */
public class MemberSearchActivity extends BaseActivity {

	private TextView mNoResultText;
	private ListView mListView;
	private ContactSideBar indexView;
	private SearchEditText mSearchEdit;

	private Button rightMenu;

	/**
	 * Number of ticked members, raised or lowered by each toggle in MemberItemHodler and passed to
	 * updateRightMenu to set the delete button's label and enabled state.
	 */
	private int mSelectedCount = 0;

	/**
	 * Section letters in the order they first appear in the response, handed to the side bar.
	 */
	private List<String> mMemberIndexList = new ArrayList<>();
	/**
	 * Holds only matching member rows (no dividers) and is cleared and refilled on each non-empty
	 * query; its items are the same objects as in mMemberList, so ticks survive switching lists.
	 */
	private List<QuanziMemberItem> mSearchResultList = new ArrayList<>();
	/**
	 * Divider rows interleaved with member rows in response order; this is the source for both the
	 * unfiltered view and getSelectedMembers.
	 */
	private List<QuanziMemberItem> mMemberList = new ArrayList<>();

	private MemberSearchAdapter mAdapter;

	private String mGroupId;
	private boolean mIsCompany;
	private boolean mIsDeleteMember;
	private boolean mSearchChats;

	private QuanZiGroup quanZiGroup;

	/**
	 * The group id must be a decimal number, because initData and requestData2 parse it with
	 * Long.parseLong.
	 */
	public static void startActivity(Context context, String groupid, boolean isCompany, boolean isDelete) {
		Intent intent = new Intent(context, MemberSearchActivity.class);
		intent.putExtra("groupId", groupid);
		intent.putExtra("isCompany", isCompany);
		intent.putExtra("isDelete", isDelete);
		context.startActivity(intent);
	}

	/**
	 * Same page for picking a member whose chats to browse; delete mode is forced off, so no
	 * delete menu or tick boxes appear.
	 */
	public static void startActivityForSearchChats(Context context, String groupid, boolean isCompany) {
		Intent intent = new Intent(context, MemberSearchActivity.class);
		intent.putExtra("groupId", groupid);
		intent.putExtra("isCompany", isCompany);
		intent.putExtra("isDelete", false);
		intent.putExtra("searchChats", true);
		context.startActivity(intent);
	}


	@Override
	protected int setContentViewResId() {
		return R.layout.activity_member_search;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();

		mSearchEdit = (SearchEditText) findViewById(R.id.edit_search_layout);

		mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {

			@Override
			public void doTextChange(Editable s) {
				String searching = s.toString();
				mNoResultText.setVisibility(View.GONE);

				// An empty query restores the full list and the side bar; a non-empty one shows
				// only member rows whose name contains the text (a case-sensitive substring
				// match), and hides the side bar because its letters no longer map to list
				// positions.
				if (TextUtils.isEmpty(searching)) {
					mAdapter.resetDataList(mMemberList);
					indexView.setVisibility(View.VISIBLE);
				} else {
					mSearchResultList.clear();
					for (QuanziMemberItem item : mMemberList) {
						if (item.type == QuanziMemberItem.TYPE_ITEM && item.member.name.contains(s.toString())) {
							mSearchResultList.add(item);
						}
					}
					// The no-result text is hidden at the start of every change, so it shows only
					// while the current query matches nothing.
					if (mSearchResultList.size() == 0) {
						mNoResultText.setVisibility(View.VISIBLE);
					}
					mAdapter.resetDataList(mSearchResultList);
					indexView.setVisibility(View.GONE);
				}
			}
		});

		mNoResultText = (TextView) findViewById(R.id.no_result_text);

		indexView = (ContactSideBar) findViewById(R.id.member_index);
		indexView.setOnTouchingLetterChangedListener(indexTouchListener);

		mListView = (ListView) findViewById(R.id.member_list);
		mListView.setAdapter(mAdapter = new MemberSearchAdapter(context));
	}

	@Override
	protected void initData() {
		mGroupId = getIntent().getStringExtra("groupId");
		mIsCompany = getIntent().getBooleanExtra("isCompany", false);
		mIsDeleteMember = getIntent().getBooleanExtra("isDelete", false);
		mSearchChats = getIntent().getBooleanExtra("searchChats", false);

		// Without a group id or a local record for it the page closes before any request is made.
		if (TextUtils.isEmpty(mGroupId)) {
			finish();
		} else {
			quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(mGroupId));
			if (quanZiGroup == null){
				finish();
			} else {
				// Delete mode adds a menu that asks for confirmation and then passes the ticked
				// members to requestData2; calling updateRightMenu with the initial count starts
				// it disabled and grey.
				if (mIsDeleteMember) {
					titleView.setTitle("删除圈成员");
					rightMenu = titleView.createTextMenu(this, R.string.delete, 10, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final CommonDialog hint = new CommonDialog(context);
							hint.setContentText("确认删除？").setComfirmText("确定").setComfirmClick(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//删除成员
									requestData2(mAdapter.getSelectedMembers());
									hint.dismiss();
								}
							}).setCancelText("取消").show();
						}
					});
					titleView.addRightMenu(rightMenu);

					updateRightMenu(mSelectedCount);

				}
				if(mSearchChats) {
					titleView.setTitle("按圈成员查找");
				}
				requestData();
			}
		}
	}

	/**
	 * Posts the member query to the company server when mIsCompany is set, otherwise to the common
	 * one; the callback ignores empty results and responses that arrive after the activity is
	 * destroyed.
	 */
	void requestData() {
		Request079 request = new Request079();
		request.msgId = "GET_GROUP_USER_BY_FIRST_SPELL_SORT";
		request.id = mGroupId;
		String url;
		if (mIsCompany) {
			url = Servers.server_network_group;
		} else {
			url = CommonServer.server_network_group;
		}
		showLoadingDialog();
		MyHttpUtils.post(false, context, url, request, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (TextUtils.isEmpty(result) || isActDestroyed) {
					return;
				}
				LogUtil.i(result);
				Response079 response = GsonUtils.fromJson(result, Response079.class);
				if (response != null) {
					if (response.code == 0) {

						mMemberList.clear();

						// A divider is inserted only when the first letter differs from the
						// previous member's, so grouping follows the response order, e.g. indexes
						// "li", "liu", "wang" give rows L, li, liu, W, wang.
						String lastIndex = "";
						for (Response079.QuanInfo info :
								response.resultMap.objList) {
							// In delete mode the current user is left out of the list, so they
							// cannot tick themselves.
							if (mIsDeleteMember && info.id.equals(userId)) {
								continue;
							}
							QuanziMemberItem item = new QuanziMemberItem(info);

							// The section letter is the uppercased first character of the index,
							// and any digit collapses into one "#" section.
							String firstChar = item.index.substring(0, 1);
							firstChar = firstChar.toUpperCase();
							if (Character.isDigit(firstChar.charAt(0))) {
								firstChar = "#";
							}
							if (!lastIndex.equals(firstChar)) {
								lastIndex = firstChar;
								mMemberIndexList.add(firstChar);
								mMemberList.add(new QuanziMemberItem(firstChar));
							}

							mMemberList.add(item);

						}

						mAdapter.resetDataList(mMemberList);
						indexView.setData(mMemberIndexList);
					} else {
						ToastUtil.showShort(getApplicationContext(), response.message);
					}
				}
			}
		});
	}

	/**
	 * Sends the ids of the chosen members in one request and returns at once if none are chosen;
	 * removeName keeps their names in the same order for the local group update.
	 */
	private void requestData2(List<Response079.QuanInfo> deleteInfos) {
		if (deleteInfos == null || deleteInfos.size() == 0){
			return;
		}
		Request007 request007 = new Request007();
		request007.msgId = "APP080";
		request007.id = mGroupId;
		request007.userId = userId;

		showLoadingDialog("移除中");
		ArrayList<String> temp = new ArrayList<>();
		ArrayList<String> removeName = new ArrayList<>();
		for (Response079.QuanInfo info : deleteInfos){
			removeName.add(info.name);
			temp.add(info.id);
		}
		request007.ids = temp;
		String url;
		if (mIsCompany) {
			url = Servers.server_network;
		} else {
			url = CommonServer.server_network;
		}
		MyHttpUtils.post(false, url, request007, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result == null || isActDestroyed) {
					return;
				}
				Response079 resp = GsonUtils.fromJson(result, Response079.class);
				if (resp != null) {
					if (resp.code == 0) {
						// Builds a chat entry from the notice fields of the response and saves it,
						// so the removal notice appears as a message in the group's local history.
						Response078.Chat chat = new Response078.Chat();
						chat.sendState = 6;
						chat.content = resp.resultMap.noticemsg;
						chat.createdate = resp.resultMap.createdate;
						chat.chatid = resp.resultMap.chatid;
						chat.contenttype = 7;
						QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, Long.parseLong(mGroupId));
						m.save();

						//刷新圈子
						quanZiGroup.setCreateName(resp.resultMap.groupname);
						quanZiGroup.setJoinDate(resp.resultMap.createdate);
						quanZiGroup.setGroupCount(resp.resultMap.groupcount);
						// Joins the returned image paths as "#a#b" and then drops the leading
						// separator, so ["a","b"] is stored as "a#b".
						StringBuffer s = new StringBuffer();
						for (String url :
								resp.resultMap.groupimg) {
							s.append("#").append(url);
						}
						quanZiGroup.setUsersPic(s.substring("#".length()));
						// Removes the deleted members' names and records the notice as the group's
						// last message in the local record.
						quanZiGroup.deleteQuanziGroupMemberNames(removeName);
						quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

						// The broadcast carries the removed ids, the group id and the saved
						// message's database id so other screens can refresh; the page then
						// closes.
						Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
						intent.putExtra("noticeType", 5);
						intent.putStringArrayListExtra("deletedIds", temp);
						intent.putExtra("groupId", Long.parseLong(mGroupId));
						intent.putExtra("dbChatId", m.getId());
						MyApplication.getApplication().sendBroadcast(intent);

						finish();
					} else {
						ToastUtil.showShort(resp.message);
					}
				}
			}
		});
	}

	/**
	 * Does nothing outside delete mode, where rightMenu stays null; a count of 2 shows "删除(2)" in
	 * white and enabled, while 0 shows the plain label in light grey and disabled.
	 */
	private void updateRightMenu(int selectCount) {
		if (rightMenu != null) {
			rightMenu.setEnabled(selectCount !=0);
			rightMenu.setTextColor(selectCount != 0 ? Color.WHITE : Color.LTGRAY);
			if (selectCount != 0) {
				StringBuffer deleteStr = new StringBuffer("删除");
				deleteStr.append("(").append(selectCount).append(")");
				rightMenu.setText(deleteStr);
			} else {
				rightMenu.setText(R.string.delete);
			}

		}
	}

	/**
	 * Scrolls to the row for the touched letter; getScrollToPosition returns the list size when no
	 * row matches, and the bounds check then skips scrolling.
	 */
	private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (s != null) {
				int pos = mAdapter.getScrollToPosition(s);
				if (pos < mAdapter.getCount()) {
					mListView.setSelection(pos);
				}
			}
		}
	};

	/**
	 * Each item's type field is used directly as its view type, so recycled views always hold the
	 * matching holder and layout.
	 */
	private class MemberSearchAdapter extends MyBaseAdapter<QuanziMemberItem> {

		public MemberSearchAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemViewType(int position) {
			return list.get(position).type;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			BaseHolder holder;

			if (convertView == null) {
				if (type == QuanziMemberItem.TYPE_DIVIDER) {
					convertView = LayoutInflater.from(context).inflate(R.layout.contact_index_item, parent, false);
					holder = new DividerHolder(convertView);
				} else {
					convertView = LayoutInflater.from(context).inflate(R.layout.list_quanzi_member_item, parent, false);
					holder = new MemberItemHodler(convertView);
				}

				convertView.setTag(holder);

			} else {
				holder = (BaseHolder) convertView.getTag();
			}

			holder.bindView(list.get(position), position);

			return convertView;
		}

		/**
		 * Copies the items into the adapter's own list, so the caller's list can be cleared and
		 * refilled later without changing what is shown until the next reset.
		 */
		public void resetDataList(List<QuanziMemberItem> list) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Linear scan for the first row whose index equals the letter ignoring case; a divider
		 * precedes its members, so it is normally the row found, e.g. "W" lands on the W divider.
		 */
		public int getScrollToPosition(String index) {
			int i = 0;
			for (QuanziMemberItem item : list) {
				if (!TextUtils.isEmpty(item.index) && item.index.equalsIgnoreCase(index)) {
					break;
				}
				i++;
			}

			return i;
		}

		/**
		 * Reads mMemberList rather than the shown list, so members ticked while a search filter is
		 * active are still included.
		 */
		public List<Response079.QuanInfo> getSelectedMembers() {
			List<Response079.QuanInfo> infoList = new ArrayList<>();
			for (QuanziMemberItem item :
					mMemberList) {
				if (item.type == QuanziMemberItem.TYPE_DIVIDER) {
					continue;
				}
				if (item.selected){
					infoList.add(item.member);
				}
			}
			return infoList;
		}

		/**
		 * Stored as the row view's tag and rebound with a new item each time the view is reused.
		 */
		abstract class BaseHolder {
			public abstract void bindView(QuanziMemberItem item, int pos);
		}

		class DividerHolder extends BaseHolder {
			TextView divideView;
			QuanziMemberItem item;
			int pos;

			public DividerHolder(View itemView) {
				divideView = (TextView) itemView.findViewById(R.id.index_name);
			}

			@Override
			public void bindView(QuanziMemberItem item, int pos) {
				this.item = item;
				divideView.setText(item.index.toUpperCase());

				this.pos = pos;
			}
		}

		class MemberItemHodler extends BaseHolder {
			ImageView txpicView;
			TextView nameView;
			ImageView divideLine;
			TextView subNameView;
			ImageView typeView;
			ImageView selectedView;
			View itemView;

			public MemberItemHodler(View itemView) {
				txpicView = (ImageView) itemView.findViewById(R.id.contact_avatar);
				nameView = (TextView) itemView.findViewById(R.id.contact_name);
				divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
				subNameView = (TextView) itemView.findViewById(R.id.contact_attri);
				typeView = (ImageView) itemView.findViewById(R.id.info_type);
				selectedView = (ImageView) itemView.findViewById(R.id.selected_state);

				this.itemView = itemView;
			}

			@Override
			public void bindView(final QuanziMemberItem item, int pos) {
				nameView.setText(item.member.name);
				subNameView.setVisibility(View.GONE);

				// The row's bottom line is hidden when the next row is a divider, and always shown
				// on the last row.
				if (pos < list.size() - 1 && (list.get(pos + 1).type == QuanziMemberItem.TYPE_DIVIDER)) {
					divideLine.setVisibility(View.GONE);
				} else {
					divideLine.setVisibility(View.VISIBLE);
				}

				// The click listener is set again on every bind so it toggles the item currently
				// bound to this reused view, keeping mSelectedCount in step with the selected
				// flags.
				if (mIsDeleteMember) {
					selectedView.setVisibility(View.VISIBLE);
					selectedView.setImageResource(item.selected ? R.drawable.ic_select_01 : R.drawable.ic_unselect_01);
					
					selectedView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							item.selected = !item.selected;
							if (item.selected) {
								mSelectedCount++;
							} else {
								mSelectedCount--;
							}
							selectedView.setImageResource(item.selected ? R.drawable.ic_select_01 : R.drawable.ic_unselect_01);
							updateRightMenu(mSelectedCount);
						}
					});
				}
				// A jobstatus of 3 shows the vacation badge, otherwise a signed member shows the
				// sign badge; in chat search mode the badge view is left as inflated.
				if (!mSearchChats) {
					if (item.member.jobstatus == 3) {
						typeView.setVisibility(View.VISIBLE);
						typeView.setBackgroundResource(R.drawable.tip_vacation);
					} else if (item.member.sign) {
						typeView.setVisibility(View.VISIBLE);
						typeView.setBackgroundResource(R.drawable.sign);
					} else {
						typeView.setVisibility(View.INVISIBLE);
					}
				}
				// Loads the member's thumbnail cropped to a circle, showing the default avatar
				// until it arrives.
				Glide.with(context).load(ResServer.getUserHeadThumbnail(item.member.txpic)).placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(context))
						.into(txpicView);
				// Outside chat search a row opens the member detail page; in chat search it opens
				// that member's chats in this group.
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!mSearchChats) {
							Bundle bundle = new Bundle();
							bundle.putString("id", String.valueOf(item.member.id));
							IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
						} else{
							ChatsListByMemberActivity.toActivity(context,String.valueOf(item.member.id),mGroupId);
						}
					}
				});
			}
		}
	}

	/**
	 * A row is either a divider, with only a letter index and a null member, or a member row
	 * carrying its info and index; code reading member checks the type first.
	 */
	private static class QuanziMemberItem {
		private static int TYPE_DIVIDER = 0;
		private static int TYPE_ITEM = 1;
		int type;

		String index;
		Response079.QuanInfo member;
		boolean selected = false;

		public QuanziMemberItem(String index) {
			this.index = index;
			type = TYPE_DIVIDER;
		}

		public QuanziMemberItem(Response079.QuanInfo info) {
			this.member = info;
			this.index = info.index;
			type = TYPE_ITEM;
		}

	}

}
