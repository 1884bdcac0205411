/*
 * Shows the members of one department, lets the user pick some, and sends the picks to the server
 * to either add them to an existing group or create a new group or single chat; in browse or call
 * mode a row tap opens a detail screen or places a call instead. initData reads the "quanzi"
 * bundle, seeds the search layout with any preselected users and starts requestMemberByDept, whose
 * response fills originalList and memberList. Typing in the search layout comes back through
 * onViewCallback, which either asks the server to filter by name or restores originalList.
 * Selection lives in three places kept in step by hand: the select flag on each UserInfo,
 * selectedCount, and the search layout's selected list, which is the one the confirm and back
 * buttons actually use.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request073;
import com.belvitec.fiberhome.http.request.Request075;
import com.belvitec.fiberhome.http.request.Request076;
import com.belvitec.fiberhome.http.request.Request077;
import com.belvitec.fiberhome.http.request.Request096;
import com.belvitec.fiberhome.http.response.Response073;
import com.belvitec.fiberhome.http.response.Response076;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response096;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.workphone.PhoneOutPageActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：朋友圈选择联系人界面
 */

public class QuanZiAddMemberByDeptActivity extends BaseActivity {

    /**
     * Department id that the header click handler compares with deptId in its else branch.
     */
    private static final String deptFhkj = "02000000";
    private String deptId;// 部门ID

    /**
     * When true, every member request and the add path parse groupId with Long.parseLong, so
     * groupId must then be a numeric string.
     */
    private boolean isAdd;
    /**
     * Chooses between the add and create paths together with isAdd, and when equal to 4 changes
     * how createGroupBySelectedMembers lays out the email array.
     */
    private int type;
    /**
     * isBrowse and isFromCall change what a row tap does, hide the check icon in each row and keep
     * the confirm menu off the title bar.
     */
    private boolean isBrowse;
    private boolean isFromCall;
    private String groupId;
    /**
     * Read from the bundle and only used by createGroupBySelectedMembers when type is 4, where it
     * becomes the second email sent.
     */
    private String email;


    /**
     * Number of rows in the current memberList whose select flag is set; recomputed on every load
     * and adjusted on taps and removals, while the confirm menu reads the search layout's size
     * instead.
     */
    private int selectedCount;
    public MemberAdapter adapterMember;
    /**
     * Keeps the last full department result so it can be restored when the search text is emptied;
     * memberList is filled with the same UserInfo objects, so a flag change on a row from the
     * department load shows in both lists.
     */
    private final List<Response073.UserInfo> originalList = new ArrayList<>();// 原始成员列表，用于副本操作
    private final List<Response073.UserInfo> memberList = new ArrayList<>();// 成员列表
    private ListView listMember;// 成员列表

    private View layTopDept;// 顶部部门收起展开栏
    private TextView txTopDeptName;// 顶部部门名称
    private TextView txTopDeptMemberCount;// 顶部部门所有成员数
    private QuanZiSearchLayout layQuanZiSearch;//选择头像搜索栏
    private ImageView imgLoadingIcon;// 顶部加载图标
    /**
     * Set only after a department load returns code 0 with a non-null list; while it is false and
     * the list is empty, a header tap retries the load.
     */
    private boolean requestSuccess;
    private Button leftMenu;
    private Button rightMenu;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_add_member_by_dept;
    }

    @Override
    protected void initView() {
        layQuanZiSearch = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        layQuanZiSearch.setSearchHint("输入全称，查找更精确");
        layTopDept = findViewById(R.id.lay_top_dept);
        txTopDeptName = (TextView) findViewById(R.id.tx_member_name);
        txTopDeptMemberCount = (TextView) findViewById(R.id.tx_member_count);
        // A header tap reloads the department only when no load has succeeded and nothing is
        // shown; the visible loading icon marks a request still in flight, so a second tap is
        // ignored.
        layTopDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!requestSuccess && memberList.size() == 0) {
                    //防止重复点击
                    if (imgLoadingIcon.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // The search box is emptied before reloading so the reloaded department list
                    // is not shown under an old query.
                    layQuanZiSearch.clearSearchInputFocusAndContent();
                    requestMemberByDept(deptId);
                } else {
                    //总公司不能选择
                    boolean isRootDept = (deptFhkj.equals(deptId));
                    if (!isRootDept) {
                        boolean selectedAll = selectedCount >= memberList.size();
                    }
                }
            }
        });
        listMember = (ListView) findViewById(R.id.list_member);
        listMember.setAdapter(adapterMember = new MemberAdapter());
        listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes memberList directly because the adapter draws rows from the
                // same list.
                Response073.UserInfo userInfo = memberList.get(position);
                if (isBrowse) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", userInfo.id);
                    bundle.putString("email", userInfo.email);
                    bundle.putString("name", userInfo.name);
                    IntentUtil.goToActivity(QuanZiAddMemberByDeptActivity.this, QuanZiInfoDetailActivity.class, bundle);
                } else {
                    if (isFromCall) {
                        //打电话
                        if (TextUtils.isEmpty(userInfo.id)) {
                            ToastUtil.showShort("对方未注册，请先邀请注册");
                        } else {
                            PhoneOutPageActivity.callOut(QuanZiAddMemberByDeptActivity.this, userInfo.id, userInfo.txpic, userInfo.name, "");
                        }
                    } else {
                        //点击切换选择状态
                        userInfo.select = !userInfo.select;
                        MemberAdapter.ViewHolder viewHolder = (MemberAdapter.ViewHolder) view.getTag();
                        viewHolder.imgState.setImageResource(userInfo.select ? R.drawable.quanzi_member_add_selected : R.drawable.quanzi_member_add_empty);
                        //更新选择状态
                        if (userInfo.select) {
                            layQuanZiSearch.addMember(userInfo);
                            selectedCount++;
                            updateSelectedCount();
                        } else {
                            layQuanZiSearch.removeMember(userInfo);
                            selectedCount--;
                            updateSelectedCount();
                        }
                    }
                }
            }
        });


        // Back hands the current selection to the caller as RESULT_OK so the picks survive; the
        // cast means the list returned by the search layout must implement Serializable.
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("selected", (Serializable) layQuanZiSearch.getSeletedUserInfoList());
                setResult(RESULT_OK, it);
                finish();
            }
        });


        // Confirm adds to the existing group only when isAdd is set and type is not 4; every other
        // case creates a new group or single chat.
        rightMenu = titleView.createTextMenu(this, R.string.confirm2, 10, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAdd) {
                    if (type != 4) {
                        addGroupBySelectedMembers();
                    } else {
                        createGroupBySelectedMembers();
                    }
                } else {
                    createGroupBySelectedMembers();
                }
            }
        });
        //等待提示
        imgLoadingIcon = (ImageView) findViewById(R.id.img_loading_icon);
        // The loading icon's background must be an AnimationDrawable; it runs for the whole life
        // of the screen and requests only toggle the icon's visibility.
        AnimationDrawable animationDrawable = (AnimationDrawable) imgLoadingIcon.getBackground();
        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation started in initView when the screen is destroyed.
        AnimationDrawable animationDrawable = (AnimationDrawable) imgLoadingIcon.getBackground();
        animationDrawable.stop();
    }

    @Override
    protected void initData() {
        // The bundle is used without a null check, so the launching intent must carry a "quanzi"
        // extra.
        Bundle bundle = getIntent().getBundleExtra("quanzi");
        //true 添加   false 创建
        isAdd = bundle.getBoolean("add", false);
        isBrowse = bundle.getBoolean("isBrowse", false);
        isFromCall = bundle.getBoolean("isFromCall", false);
        groupId = bundle.getString("groupId", null);
        type = bundle.getInt("type", 0);
        email = bundle.getString("email", null);
        // The confirm menu is added to the title bar only in selection mode.
        if (!isBrowse && !isFromCall) {
            titleView.addRightMenu(rightMenu);
        }
        // Preselected users are given to the search layout before the first load so that load can
        // flag the matching rows.
        List<Response073.UserInfo> selected = (List<Response073.UserInfo>) bundle.getSerializable("selected");
        if (selected != null) {
            layQuanZiSearch.setMember(selected);
            updateSelectedCount();
        }
        // deptId is set before the request and reused by the name filter; the name and count shown
        // in the header come from the extras, not from the server.
        deptId = bundle.getString("deptId");
        requestMemberByDept(deptId);
        //传递过来的数据
        String deptName = bundle.getString("deptName");
        txTopDeptName.setText(deptName);
        titleView.setTitle(deptName);
        String deptMemberCount = bundle.getString("deptMemberCount");
        txTopDeptMemberCount.setText(deptMemberCount);

    }

    /**
     * 获取指定部门成员
     *
     * @param dept 部门
     */
    private void requestMemberByDept(String dept) {
        // Sends the department and, when adding to a group, the group id; the loading icon is
        // shown here and hidden as soon as any result arrives.
        Request073 req = new Request073();
        req.department = dept;
        if (isAdd) {
            req.groupId = Long.parseLong(groupId);
        }
        imgLoadingIcon.setVisibility(View.VISIBLE);
        MyHttpUtils.post(true, true, QuanZiAddMemberByDeptActivity.this, Servers.server_network, GsonUtils.toJson(req), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                imgLoadingIcon.setVisibility(View.GONE);
                // A null result, an unparsable body or a non-zero code leaves both lists and
                // requestSuccess unchanged, so the header can still trigger a retry when nothing
                // is shown.
                if (result != null) {
                    Response073 resp = GsonUtils.fromJson(result, Response073.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            // Only a non-null list replaces the shown rows; a null list keeps
                            // whatever was shown before.
                            if (resp.resultMap.objList != null) {
                                requestSuccess = true;//标记请求成功
                                originalList.clear();
                                memberList.clear();
                                selectedCount = 0;
                                // Each selected user flags at most one response row because of the
                                // break; with A and B selected and a response of A and C, only A
                                // is flagged and selectedCount becomes 1.
                                List<Response073.UserInfo> selectedList = layQuanZiSearch.getSeletedUserInfoList();
                                for (Response073.UserInfo mySelected : selectedList) {
                                    for (Response073.UserInfo myQuery : resp.resultMap.objList) {
                                        if (myQuery.equals(mySelected)) {
                                            myQuery.select = true;
                                            selectedCount++;
                                            break;
                                        }
                                    }
                                }

                                // Both lists get the same objects, so originalList mirrors what
                                // the department load put on screen.
                                originalList.addAll(resp.resultMap.objList);
                                memberList.addAll(resp.resultMap.objList);
                                adapterMember.notifyDataSetChanged();
                                updateSelectedCount();
                            }
                        } else {
                            showToast(resp.message);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onViewCallback(int action, Object... args) {
        // args[0] holds the search text for action 131 and the removed user for action 132.
        super.onViewCallback(action, args);
        switch (action) {
            case 131:// 根据输入更新展示成员
                String searching = (String) args[0];//输入框输入的字符
                // Non-empty text asks the server for matches, while empty text rebuilds the list
                // locally from originalList.
                if (!TextUtils.isEmpty(searching)) {
                    filterMemberByName(searching);
                } else {
                    //用于输入框的字符清空和已选择用户清空时界面数据的重置恢复
                    memberList.clear();
                    selectedCount = 0;
                    List<Response073.UserInfo> selectedList = layQuanZiSearch.getSeletedUserInfoList();
                    // Every flag is first cleared and then set again from the search layout's
                    // selection, because rows deselected while a filter was shown belong to
                    // different objects than those in originalList and may still carry an old
                    // flag; with originalList A, B, C and only B selected, B is flagged and
                    // selectedCount is 1.
                    for (Response073.UserInfo myQuery : originalList) {
                        myQuery.select = false;
                        for (Response073.UserInfo mySelected : selectedList) {
                            if (myQuery.equals(mySelected)) {
                                myQuery.select = true;
                                selectedCount++;
                                break;
                            }
                        }


                    }
                    memberList.addAll(originalList);
                    adapterMember.notifyDataSetChanged();
                    updateSelectedCount();
                }

                break;
            case 132:
                Response073.UserInfo deleteUser = (Response073.UserInfo) args[0];
                // indexOf relies on UserInfo.equals; when the removed user is not on screen, only
                // the menu is refreshed and selectedCount stays the same.
                int index = memberList.indexOf(deleteUser);
                if (index >= 0) {
                    memberList.get(index).select = false;
                    selectedCount--;
                    adapterMember.notifyDataSetChanged();
                }
                updateSelectedCount();
                break;

            default:
                break;
        }
    }

    /**
     * 根据输入过滤单位展示用户
     *
     * @param prefix 过滤用户名输入框字符
     */
    public void filterMemberByName(String prefix) {
        // Filters by name within deptId; unlike the department load it leaves originalList and
        // requestSuccess alone, so emptying the search text can restore the full department.
        Request075 req = new Request075();
        req.name = prefix;
        req.department = deptId;
        if (isAdd) {
            req.groupId = Long.parseLong(groupId);
        }
        imgLoadingIcon.setVisibility(View.VISIBLE);
        MyHttpUtils.post(false, Servers.server_network, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                imgLoadingIcon.setVisibility(View.GONE);
                if (result != null) {
                    Response073 resp = GsonUtils.fromJson(result, Response073.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            if (resp.resultMap.objList != null) {
                                // The shown list is replaced by the matches and selectedCount is
                                // rebuilt from the selection the same way as in the department
                                // load.
                                memberList.clear();
                                selectedCount = 0;
                                List<Response073.UserInfo> selectedList = layQuanZiSearch.getSeletedUserInfoList();
                                for (Response073.UserInfo mySelected : selectedList) {
                                    for (Response073.UserInfo myQuery : resp.resultMap.objList) {
                                        if (myQuery.equals(mySelected)) {
                                            myQuery.select = true;
                                            selectedCount++;
                                            break;
                                        }
                                    }
                                }

                                memberList.addAll(resp.resultMap.objList);
                                adapterMember.notifyDataSetChanged();
                                updateSelectedCount();
                            }
                        } else {
                            showToast(resp.message);
                        }
                    }
                }
            }
        });
    }


    /**
     * 选择后添加到群聊
     */
    public void addGroupBySelectedMembers() {
        // The selection is copied so the callback works on a fixed list even if the search layout
        // changes meanwhile.
        final List<Response073.UserInfo> finalSelected = new ArrayList<>();
        finalSelected.addAll(layQuanZiSearch.getSeletedUserInfoList());
        // The limit comes from the "quanzilimit" preference with 99 as default; the check is
        // strictly greater, so with the default 99 members pass and 100 are refused with a toast.
        if (finalSelected.size() > PreferenceUtils.getPrefInt(this, "quanzilimit", 99)) {
            showToast("一个圈子只能包含" + PreferenceUtils.getPrefInt(this, "quanzilimit", 99) + "个全成员");
        } else {
            //请求添加人接口
            Request077 req = new Request077();
            // The request carries the group id, the current user's id and name, and the emails of
            // the selected users in selection order.
            req.name = MyApplication.getApplication().getUserInfo().getName();
            req.id = groupId;
            req.userId = userId;
            int createGroupTotalMember = finalSelected.size();
            String[] mSelectedEmais = new String[createGroupTotalMember];
            for (int i = 0; i < createGroupTotalMember; i++) {
                mSelectedEmais[i] = finalSelected.get(i).email;
            }
            req.emails = mSelectedEmais;
            showLoadingDialog("添加中");
            MyHttpUtils.post(false, Servers.server_network, req, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    if (result != null) {
                        Response076 resp = GsonUtils.fromJson(result, Response076.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                // A local notice message is built from the response and saved
                                // under groupId so the chat shows the join notice without a
                                // refetch.
                                Response078.Chat chat = new Response078.Chat();
                                chat.sendState = 6;
                                chat.content = resp.resultMap.noticemsg;
                                chat.createdate = resp.resultMap.joindate;
                                chat.chatid = resp.resultMap.chatid;
                                chat.contenttype = 7;
                                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, Long.parseLong(groupId));
                                m.save();
                                // The group record is read without a null check, so it must
                                // already exist locally for groupId.
                                QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
                                quanZiGroup.setCreateName(resp.resultMap.groupName);
                                quanZiGroup.setGroupCount(resp.resultMap.groupcount);
                                quanZiGroup.setType(2);
                                // Picture urls are joined as "#url1#url2" and the first "#" is cut
                                // off; for "a" and "b" this gives "#a#b" and then "a#b".
                                StringBuffer s = new StringBuffer();
                                for (String url : resp.resultMap.groupImg) {
                                    s.append("#").append(url);
                                }
                                quanZiGroup.setUsersPic(s.substring("#".length()));
                                quanZiGroup.addQuanziGroupMemberNames(finalSelected);

                                quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
                                // The message was saved before, so m.getId() gives listeners the
                                // id of the stored notice row.
                                Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                                intent.putExtra("noticeType", 1);
                                intent.putExtra("groupId", Long.parseLong(groupId));
                                intent.putExtra("dbChatId", m.getId());
                                MyApplication.getApplication().sendBroadcast(intent);
                                Bundle bundle = new Bundle();
                                bundle.putString("groupid", groupId);
                                // Both this screen and the member picker are closed through
                                // ActivityCollector rather than by finish.
                                ActivityCollector.finishActivity(QuanZiAddMemberByDeptActivity.class);
                                ActivityCollector.finishActivity(QuanZiAddMemberActivity.class);
                            } else {
                                showToast(resp.message);
                            }
                        }
                    }
                }
            });
        }


    }


    /**
     * 选择后直接创建群聊
     * 直接创建群聊
     */
    private void createGroupBySelectedMembers() {
        // The selection is copied so the current user can be removed without touching the search
        // layout's list.
        final List<Response073.UserInfo> finalSelected = new ArrayList<>();
        finalSelected.addAll(layQuanZiSearch.getSeletedUserInfoList());
        if (finalSelected.size() > PreferenceUtils.getPrefInt(this, "quanzilimit", 99)) {
            showToast("一个圈子只能包含" + PreferenceUtils.getPrefInt(this, "quanzilimit", 99) + "个全成员");
        } else {
            Response073.UserInfo mAdatperUserInfo = new Response073.UserInfo(MyApplication.getApplication().getUserInfo().getId(),
                    MyApplication.getApplication().getUserInfo().getName(),
                    MyApplication.getApplication().getUserInfo().getEmail());
            // Removal relies on UserInfo.equals matching the new object built from the current
            // user's id, name and email against the selected entry.
            finalSelected.remove(mAdatperUserInfo);
            //请求创建接口
            Request076 req = new Request076();
            req.createId = userId;
            //创建多人聊天需要自己的邮箱
            String[] mSelectedEmais;
            // The total counts the selected others plus the current user.
            int createGroupTotalMember = finalSelected.size() + 1;
            // With type 4 the array has room for the current user and the email from the bundle
            // before the others; with 3 others the total is 4, the array length 5, and it holds
            // self, email, o1, o2, o3 because index i reads finalSelected at i - 2.
            if (type == 4) {
                mSelectedEmais = new String[createGroupTotalMember + 1];
                mSelectedEmais[0] = MyApplication.getApplication().getUserInfo().getEmail();
                mSelectedEmais[1] = email;
                for (int i = 2; i < createGroupTotalMember + 1; i++) {
                    mSelectedEmais[i] = finalSelected.get(i - 2).email;
                }
            } else {
                // Exactly one other person leads to a single chat through createSingleChat instead
                // of a group request.
                if (finalSelected.size() == 1) {
                    createSingleChat(finalSelected.get(0));
                    return;
                }

                // Otherwise the current user comes first followed by the others; with 2 others the
                // total is 3 and the array holds self, o1, o2.
                mSelectedEmais = new String[createGroupTotalMember];
                mSelectedEmais[0] = MyApplication.getApplication().getUserInfo().getEmail();
                for (int i = 1; i < createGroupTotalMember; i++) {
                    mSelectedEmais[i] = finalSelected.get(i - 1).email;
                }
            }
            req.emails = mSelectedEmais;
            showLoadingDialog("创建中");
            MyHttpUtils.post(false, Servers.server_network, req, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    if (result != null) {
                        Response076 resp = GsonUtils.fromJson(result, Response076.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                Response078.Chat chat = new Response078.Chat();
                                chat.sendState = 6;
                                chat.content = resp.resultMap.noticemsg;
                                chat.chatid = resp.resultMap.chatid;
                                chat.createdate = resp.resultMap.createDate;
                                chat.contenttype = 7;
                                // The new group is looked up by the server's id; when absent it is
                                // created with the current user as owner and the creation date as
                                // join date.
                                QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(resp.resultMap.id);
                                if (quanZiGroup == null) {
                                    quanZiGroup = new QuanZiGroup(resp.resultMap.id);
                                    quanZiGroup.setOwnerId(Long.parseLong(MyApplication.getApplication().getUserId_2()));
                                    quanZiGroup.setJoinDate(resp.resultMap.createDate);
                                    quanZiGroup.setType(2);
                                }
                                quanZiGroup.setCreateName(resp.resultMap.groupName);
                                quanZiGroup.setGroupCount(resp.resultMap.groupcount);
                                StringBuffer s = new StringBuffer();
                                for (String url : resp.resultMap.groupImg) {
                                    s.append("#").append(url);
                                }
                                quanZiGroup.setUsersPic(s.substring("#".length()));

                                // Member names are built by the static helper from isAdd, type,
                                // groupId and the selection, then stored on the group.
                                String names = QuanZiGroup.getQuanziGroupMemberNames(isAdd, type, groupId, finalSelected);
                                quanZiGroup.addQuanziGroupMemberNames(names);

                                // The last message info is stored on the group, and the notice is
                                // saved before the broadcast so m.getId() is set.
                                quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
                                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, resp.resultMap.id);
                                m.save();
                                Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                                intent.putExtra("noticeType", 1);
                                intent.putExtra("groupId", resp.resultMap.id);
                                intent.putExtra("dbChatId", m.getId());
                                MyApplication.getApplication().sendBroadcast(intent);
                                //直接进入群聊界面
                                ChatActivity.intoChat(QuanZiAddMemberByDeptActivity.this, resp.resultMap.id, false);
                                ActivityCollector.finishActivity(QuanZiAddMemberByDeptActivity.class);
                                ActivityCollector.finishActivity(QuanZiAddMemberActivity.class);
                                ActivityCollector.finishActivity(AddWorkCommunityActivity.class);
                            } else {
                                showToast(resp.message);
                            }
                        }
                    }
                }
            });
        }


    }

    /**
     * A single chat is requested with the current user's id and the other person's id; a null user
     * returns without any request.
     */
    private void createSingleChat(Response073.UserInfo user) {
        if (user == null) {
            return;
        }
        Request096 req = new Request096();
        req.ids = new String[]{userId, user.id};
        String requestString = GsonUtils.toJson(req);
        showLoadingDialog("圈子创建中..");
        MyHttpUtils.post(false, QuanZiAddMemberByDeptActivity.this, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response096 response = GsonUtils.fromJson(result, Response096.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // makeSingleChatGroup returns the groupId it was given, which here is
                            // the response's groupId, and that id is used to open the chat.
                            String chatGroupId = makeSingleChatGroup(response.resultMap.groupId, response.resultMap.createdate, response.resultMap.txpic, user);
                            if (TextUtils.isEmpty(chatGroupId)) {
                                ChatActivity.intoChat(QuanZiAddMemberByDeptActivity.this, Long.parseLong(response.resultMap.groupId), false);
                            } else {
                                ChatActivity.intoChat(QuanZiAddMemberByDeptActivity.this, Long.parseLong(chatGroupId), false);
                            }
                            // Only this screen is closed here, unlike the group paths that also
                            // close the picker screens.
                            finish();
                        } else {
                            ToastUtil.showShort(getApplicationContext(), response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * @param groupId
     * @param createdate
     * @param url
     * @param user
     * @return 真实的单人聊天ID
     */
    private String makeSingleChatGroup(String groupId, String createdate, String url, Response073.UserInfo user) {
        // A local record is written only for a non-empty id; an existing record is reused and its
        // owner, date, name, picture and member name are overwritten with the current user as
        // owner and the other person's name and picture.
        if (!TextUtils.isEmpty(groupId)) {
            QuanZiGroup qzg = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
            if (qzg == null) {
                qzg = new QuanZiGroup(Long.parseLong(groupId));
            }
            qzg.setOwnerId(Long.parseLong(userId));
            qzg.setJoinDate(createdate);
            qzg.setType(4);
            qzg.setCreateName(user.name);
            qzg.setUsersPic(url);
            qzg.addSingleChatGroupMemberNames(user.name);
            qzg.saveOrUpdate();
        }
        return groupId;

    }

    /**
     * Only refreshes the menu; selectedCount itself is not read here.
     */
    private void updateSelectedCount() {
        updateRightMenu();
    }


    private void updateRightMenu() {
        // The label and state come from the search layout's selection size: with 3 selected the
        // menu reads the confirm text with "(3)", is enabled and white; with 0 it is disabled and
        // grey.
        int selectedSize = layQuanZiSearch.getSeletedUserInfoListSize();
        rightMenu.setText(selectedSize == 0 ? "确定" : ("确定(" + selectedSize + ")"));
        rightMenu.setEnabled(selectedSize != 0);
        rightMenu.setTextColor(selectedSize == 0 ? Color.LTGRAY : Color.WHITE);
    }


    class MemberAdapter extends BaseAdapter {

        /**
         * Pixel heights are computed once per adapter and applied as minimum row heights.
         */
        private int dip67 = BaseUtils.dip(67);
        private int dip44 = BaseUtils.dip(44);


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows get a ViewHolder stored as the tag, which the item click handler reads
            // back; the check icon is hidden only on inflation, which holds because the mode flags
            // are set once in initData.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_content_quanzi_member_add_by_detail, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.imgState = (ImageView) convertView.findViewById(R.id.img_state);
                viewHolder.txMemberName = (TextView) convertView.findViewById(R.id.tx_member_name);
                viewHolder.txMemberDept = (TextView) convertView.findViewById(R.id.tx_member_dept);
                if (isBrowse || isFromCall) {
                    viewHolder.imgState.setVisibility(View.GONE);
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The icon is set on every bind because recycled rows keep the state of the user they
            // showed before.
            Response073.UserInfo userInfo = memberList.get(position);
            viewHolder.imgState.setImageResource(userInfo.select ? R.drawable.quanzi_member_add_selected : R.drawable.quanzi_member_add_empty);
            viewHolder.txMemberName.setText(userInfo.name);
            // Rows showing a department get a 67dp minimum height and the others 44dp, so both
            // layouts keep a fixed row size.
            if (userInfo.department != null) {
                viewHolder.txMemberDept.setText(userInfo.department);
                viewHolder.txMemberDept.setVisibility(View.VISIBLE);
                // 设置最小高度
                convertView.setMinimumHeight(dip67);
            } else {
                viewHolder.txMemberDept.setVisibility(View.GONE);
                // 设置最小高度
                convertView.setMinimumHeight(dip44);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, matching how the click handler indexes memberList.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public int getCount() {
            return memberList.size();
        }


        public class ViewHolder {
            ImageView imgState;//选择状态
            TextView txMemberName;// 个人名称
            TextView txMemberDept;// 所在部门
            View viewSearchByName;// 根据名字搜索
        }
    }

}
