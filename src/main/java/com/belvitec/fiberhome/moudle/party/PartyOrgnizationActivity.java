/*
 * Shows the signed-in user's party membership summary in a header and, on demand, an organization
 * tree that loads level by level in a scrolling list under that header. initData requests the
 * member info. Its reply fills the header and stores the party id, branch id and affiliation name.
 * A later tap on the affiliation row uses them to fetch a roster of posts for a dialog. Tapping
 * the structure bar shows or hides the tree list, and each showing fetches the root level. Tree
 * clicks either merge fetched children into the shared node list or open a roster dialog, while
 * onScrollChanged moves the header up with the list until the structure bar pins at the top.
 */
package com.belvitec.fiberhome.moudle.party;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request170;
import com.belvitec.fiberhome.http.request.Request173;
import com.belvitec.fiberhome.http.request.Request174;
import com.belvitec.fiberhome.http.response.Response170;
import com.belvitec.fiberhome.http.response.Response170.PartyInfo;
import com.belvitec.fiberhome.http.response.Response171;
import com.belvitec.fiberhome.http.response.Response171.DeptNode;
import com.belvitec.fiberhome.http.response.Response171.DeptNode.DeptBean;
import com.belvitec.fiberhome.http.response.Response171.PartyStrucInfo;
import com.belvitec.fiberhome.http.response.Response173;
import com.belvitec.fiberhome.moudle.QuanZiDepartmentLayout.ViewHolder;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyHttpUtils.RequestCallback;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.belvitec.opensource.view.treelist.Node;
import com.belvitec.opensource.view.treelist.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 党组织架构页面
 */
public class PartyOrgnizationActivity extends BaseActivity implements ObservableScrollViewCallbacks {
    /** 党组织树形结构列表 */
    private ObservableListView mScrollListView;
    /** 树形结构组织适配器 */
    private TreeListViewAdapter<DeptNode> mOrgnizationAdapter;
    /** 组织数据集合 */
    private final List<DeptNode> mOrgnizationNodeList = new ArrayList<DeptNode>();
    /** 组织头部 */
    private View mHeaderView;
    /** 组织结构ImageView */
    private ImageView imgStructureIcon;
    /** 政治面貌TextView */
    private TextView tvPoliticalStatus;
    /** 支部结构TextView */
    private TextView tvStructureAffi;
    /** 支部结构View */
    private View mStructureAffi;
    /** 组织结构View */
    private View mPartyStructure;
    /** 党员完整信息View */
    private View mFullPartyMemberInfo;
    /** 党员任职信息 */
    private TextView tvPartyPos;
    /** 入党时间 */
    private TextView tvPartyJoinTime;
    /** 党费是否缴纳 */
    private TextView tvPartyFeePaid;
    /** 党组织id号 */
    private String mPartyId;
    /** 支部id号 */
    private String mBranchId;
    /** 所在支部名称 */
    private String mStrAffi;
    /** 顶部平移的值 */
    private float mTopTransitionY;
    /** 头部平移的值 */
    private float mHeaderTransitionY;
    /** 是否到达组织结构顶部标识位 */
    private boolean mIsPartyStructureTop = false;
    /** 是否滚动了头部区域标识位 */
    private boolean mIsHeaderViewScrolled = false;
    /** 是否展示了组织树型列表 */
    private boolean mIsScrollListViewShown = false;
    /** 是否初始化树型列表 */
    private boolean isInited = false;

    /**
     * Gives the base activity the layout resource id for this screen.
     */
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_orgnization;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        mScrollListView = (ObservableListView) findViewById(R.id.scroll_listview);
        // Registers this activity for scroll events, so onScrollChanged can move the header while
        // the tree list scrolls.
        mScrollListView.setScrollViewCallbacks(this);
        mHeaderView = findViewById(R.id.member_info);
        tvPoliticalStatus = (TextView) mHeaderView.findViewById(R.id.tx_political_status);
        tvStructureAffi = (TextView) mHeaderView.findViewById(R.id.tx_structure_affi);
        mStructureAffi = mHeaderView.findViewById(R.id.view_structure_affi);
        mStructureAffi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The branch id wins: a member with a branch sees the branch roster, otherwise the
                // party roster. Both use mStrAffi as the dialog title. Before the member-info
                // request succeeds these fields are null, and TextUtils.isEmpty(null) is true, so
                // the party path runs.
                if (!TextUtils.isEmpty(mBranchId)) {
                    requestBranchStructureDetailInfo(mStrAffi, mBranchId);
                } else {
                    requestPartyStructureDetailInfo(mStrAffi, mPartyId);
                }
            }
        });
        mFullPartyMemberInfo = mHeaderView.findViewById(R.id.view_full_party_member_info);
        tvPartyPos = (TextView) mFullPartyMemberInfo.findViewById(R.id.tx_party_post);
        tvPartyJoinTime = (TextView) mFullPartyMemberInfo.findViewById(R.id.tx_party_join_time);
        tvPartyFeePaid = (TextView) mFullPartyMemberInfo.findViewById(R.id.tx_party_fee);
        mPartyStructure = mHeaderView.findViewById(R.id.party_structure);
        imgStructureIcon = (ImageView) mPartyStructure.findViewById(R.id.img_structure);
        mPartyStructure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs on the first tap only. A blank header row, as tall as the header view at
                // that moment, pushes the first tree row below the overlaid header so the list
                // scrolls beneath it. addHeaderView comes before setAdapter, the order older
                // ListView versions require.
                if (!isInited) {
                    View paddingView = new View(context);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mHeaderView.getHeight());
                    paddingView.setLayoutParams(lp);
                    mScrollListView.addHeaderView(paddingView);
                    mScrollListView.setAdapter(mOrgnizationAdapter);
                    isInited = true;
                }
                if (mIsScrollListViewShown) {
                    imgStructureIcon.setImageResource(R.drawable.ic_arroe_down);
                    mScrollListView.setVisibility(View.GONE);
                    // This runs only if the user scrolled while the list was shown. It puts the
                    // header back at translation 0 and jumps the list to its first row, so the
                    // next showing starts aligned. Since the guard is true, the toggle below
                    // always resets the flag to false.
                    if (mIsHeaderViewScrolled) {

                        ViewHelper.setTranslationY(mHeaderView, 0);
                        mScrollListView.setSelection(0);
                        mIsHeaderViewScrolled = !mIsHeaderViewScrolled;
                    }
                } else {
                    imgStructureIcon.setImageResource(R.drawable.ic_arroe_up);
                    mScrollListView.setVisibility(View.VISIBLE);
                    // 查询组织结构信息
                    requestPartyStructureInfo(true, "", 0, null);
                }
                // Flipped after both branches so it records the state just applied.
                mIsScrollListViewShown = !mIsScrollListViewShown;
            }
        });
        // 初始化组织树
        initDeptTree();
    }

    /**
     * 初始化组织结构树
     */
    private void initDeptTree() {
        try {
            // The adapter wraps the shared mOrgnizationNodeList, which convertReponse171ToDeptNode
            // later clears and refills, with 2 as the default expand level. The constructor
            // declares reflective exceptions. If one is thrown, it is logged and
            // mOrgnizationAdapter stays null.
            mOrgnizationAdapter = new PartyOrgnizationTreeAdapter(mScrollListView, context, mOrgnizationNodeList, 2);
            mOrgnizationAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position, View view) {
                    // The row tag is the ViewHolder that getConvertView stores, so the loading
                    // spinner and arrow of the tapped row are reachable here.
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    // Position 0 is the top row, the root node built with _id 1. Tapping it opens
                    // its party roster instead of collapsing the tree.
                    if (position == 0) {
                        // 点击根节点
                        DeptBean dp = (DeptBean) node.getObj();
                        requestPartyStructureDetailInfo(dp.mName, dp.mId);
                    } else {
                        // A leaf is a node with no children in the tree yet. If its bean says it
                        // has children, they have not been fetched: the node is marked expanded
                        // and its id is sent as pid, so the fetched rows attach beneath it. A bean
                        // with no children opens a branch roster when isBranch is set, otherwise a
                        // party roster.
                        if (node.isLeaf()) {
                            DeptBean dp = (DeptBean) node.getObj();
                            if (dp.haschild) {
                                // 有下级组织，展开并加载子节点
                                node.setExpand(true);
                                requestPartyStructureInfo(false, dp.mId, node.getId(), viewHolder.imgLoadingIcon);
                            } else if (dp.isBranch) {
                                requestBranchStructureDetailInfo(dp.mName, dp.mId);
                            } else {
                                requestPartyStructureDetailInfo(dp.mName, dp.mId);
                            }
                        } else {
                            // 非叶子节点，旋转箭头
                            ObjectAnimator animator = (ObjectAnimator) viewHolder.expandIcon.getTag();
                            if (animator != null) {
                                animator.cancel();
                            }
                            if (node.isExpand()) {
                                animator = ObjectAnimator.ofFloat(viewHolder.expandIcon, "rotation",
                                    new float[] {
                                        0, 90
                                    });
                            } else {
                                animator = ObjectAnimator.ofFloat(viewHolder.expandIcon, "rotation",
                                    new float[] {
                                        90, 0
                                    });
                            }
                            // A 100 ms rotation; the new animator replaces the old one in the tag
                            // for the next tap.
                            animator.setDuration(100);
                            animator.start();
                            viewHolder.expandIcon.setTag(animator);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成党组织架构
     * 
     * @param title 标题
     * @param response 组织结构详细信息
     */
    private void generatePartyStructureAffi(String title, Response173 response) {
        // Builds two columns that line up line by line: post titles in rankStr and person names in
        // nameStr, always in the fixed order secretary, deputy, inspection, organization, secrecy,
        // youth, publicity. Posts with no names add no lines.
        StringBuffer rankStr = new StringBuffer();
        StringBuffer nameStr = new StringBuffer();
        generatePartyPositionString(response.resultMap.secretary, "书记", rankStr, nameStr);
        generatePartyPositionString(response.resultMap.deputy, "副书记", rankStr, nameStr);
        generatePartyPositionString(response.resultMap.inspection, "纪检委员", rankStr, nameStr);
        generatePartyPositionString(response.resultMap.commissioner, "组织委员", rankStr, nameStr);
        generatePartyPositionString(response.resultMap.secret, "保密委员", rankStr, nameStr);
        generatePartyPositionString(response.resultMap.youth, "青年委员", rankStr, nameStr);
        generatePartyPositionString(response.resultMap.publicity, "宣传委员", rankStr, nameStr);
        createStructureAffiDialog(title, rankStr.toString(), nameStr.toString());
    }

    /**
     * Splits nameList on the Chinese enumeration comma "、" and adds one line per name to both
     * buffers, repeating posName, so the columns stay aligned. A newline goes before every entry
     * except the first overall, judged by rankBuffer's length across calls. Example: secretary
     * "A", deputy "B、C" gives "书记\n副书记\n副书记" and "A\nB\nC". A null or empty list adds nothing.
     */
    private void generatePartyPositionString(String nameList, String posName, StringBuffer rankBuffer,
        StringBuffer nameBuffer) {
        if (!TextUtils.isEmpty(nameList)) {
            String[] list = nameList.split("、");
            for (String name : list) {
                if (rankBuffer.length() != 0) {
                    rankBuffer.append("\n");
                    nameBuffer.append("\n");
                }
                rankBuffer.append(posName);
                nameBuffer.append(name);
            }
        }
    }

    /**
     * 生成党组织架构详细信息
     * 
     * @param title 标题
     * @param honorStr 担任的职务
     * @param nameStr 担任职务的姓名
     */
    private void createStructureAffiDialog(String title, String honorStr, String nameStr) {
        // A fixed 245×343 dp dialog; DensityUtils converts the sizes to pixels. Touches outside
        // the dialog do not dismiss it, and the close button dismisses it.
        View dialogView = View.inflate(context, R.layout.dialog_party_orgnization, null);
        final Dialog dialog = new Dialog(context, R.style.MenuDialogStyle);
        dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtils.dip2px(context, 245);
        lp.height = DensityUtils.dip2px(context, 343);

        TextView tx_title = (TextView) dialogView.findViewById(R.id.tx_title);
        TextView tx_honor = (TextView) dialogView.findViewById(R.id.tx_honor);
        TextView tx_name = (TextView) dialog.findViewById(R.id.tx_name);
        Button bt_close = (Button) dialogView.findViewById(R.id.one_btn);

        tx_title.setText(title);
        tx_honor.setText(honorStr);
        tx_name.setText(nameStr);
        bt_close.setText("关闭");
        bt_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Only starts the member-info request; its callback fills the header.
     */
    @Override
    protected void initData() {
        // 根据当前用户信息查询这个人的党员基本信息
        requestPartyMemberInfo();
    }

    /**
     * 查询当前用户党员基本信息
     */
    private void requestPartyMemberInfo() {
        // The request carries the base activity's userId and the email from the application's
        // stored user info. The loading dialog shown here is dismissed at the start of the success
        // callback.
        Request170 req = new Request170();
        req.userId = userId;
        req.email = MyApplication.getApplication().getUserInfo().getEmail();
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_party, GsonUtils.toJson(req),
            new RequestCallback() {

                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    if (result != null) {
                        Response170 resp = GsonUtils.fromJson(result, Response170.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                PartyInfo memInfo = resp.resultMap.obj;
                                // Stored for the affiliation row's click handler. mStrAffi falls
                                // back to the party name when there is no branch name and becomes
                                // the roster dialog's title.
                                mPartyId = memInfo.partyid;
                                mBranchId = memInfo.branchid;
                                mStrAffi = memInfo.branchname;
                                if (TextUtils.isEmpty(mStrAffi)) {
                                    mStrAffi = memInfo.partyname;
                                }
                                String status = "";
                                // State 3 counts as a non-member: only the status and affiliation
                                // are filled, and the full member block keeps its layout
                                // visibility.
                                if (memInfo.state == 3) {
                                    status = "群众";
                                    // 群众只显示当前的所在组织
                                    String affi = getPartyStructureAffiStr(memInfo.partyname, memInfo.branchname);
                                    // When neither party nor branch name is present, the org name
                                    // is shown and the row's click listener is removed, so tapping
                                    // it does nothing.
                                    if (TextUtils.isEmpty(affi)) {
                                        // 如果当前的组织结构为空，直接显示当前所在组织的名字
                                        affi = memInfo.orgname;
                                        mStructureAffi.setOnClickListener(null);
                                    }
                                    tvStructureAffi.setText(affi);
                                } else {
                                    // State 1 is a full member; every other value except 3 is
                                    // shown as probationary.
                                    if (memInfo.state == 1) {
                                        status = "正式党员";
                                    } else {
                                        status = "预备党员";
                                    }
                                    mFullPartyMemberInfo.setVisibility(View.VISIBLE);
                                    tvPartyJoinTime.setText(memInfo.joindate);
                                    if (memInfo.ispay) {
                                        tvPartyFeePaid.setText("是");
                                    } else {
                                        tvPartyFeePaid.setText("否");
                                    }
                                    // Besides empty, the literal text "null" also counts as no
                                    // position and shows "无".
                                    if (TextUtils.isEmpty(memInfo.position)
                                        || "null".equals(memInfo.position)) {
                                        tvPartyPos.setText("无");
                                    } else {
                                        tvPartyPos.setText(memInfo.position);
                                    }
                                    tvStructureAffi.setText(getPartyStructureAffiStr(memInfo.partyname,
                                        memInfo.branchname));
                                }
                                tvPoliticalStatus.setText(status);
                            } else {
                                // A nonzero code shows the server's message as a toast through the
                                // application context.
                                Toast.makeText(MyApplication.getApplication(), resp.message, Toast.LENGTH_SHORT)
                                    .show();
                            }
                        }
                    }
                }
            });
    }

    /**
     * 生成当前党员组织架构
     * 
     * @param partyName 党组织名称
     * @param branchName 支部名称
     * @return 党组织名称与支部名称拼接的字符串
     */
    private String getPartyStructureAffiStr(String partyName, String branchName) {
        // Joins the non-empty names with a single space before the branch name. Examples:
        // ("P","B") gives "P B", (null,"B") gives " B" with a leading space, and (null,null) gives
        // "", which the non-member path treats as missing.
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(partyName)) {
            buffer.append(partyName);
        }
        if (!TextUtils.isEmpty(branchName)) {
            buffer.append(" ").append(branchName);
        }
        return buffer.toString();
    }

    /**
     * 查询党组织结构详细信息
     * 
     * @param title
     * @param partyId
     */
    private void requestPartyStructureDetailInfo(final String title, String partyId) {
        // Sends Request173 with only partyId set. The parsed Response173 goes to
        // generatePartyStructureAffi, which builds and shows the roster dialog. No loading dialog
        // is shown for this call.
        Request173 req = new Request173();
        req.partyId = partyId;
        MyHttpUtils.post(true, true, context, Servers.server_network_party, GsonUtils.toJson(req),
            new RequestCallback() {

                @Override
                public void success(String result) {
                    if (result != null) {
                        Response173 resp = GsonUtils.fromJson(result, Response173.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                generatePartyStructureAffi(title, resp);
                            } else {
                                Toast.makeText(MyApplication.getApplication(), resp.message, Toast.LENGTH_SHORT)
                                    .show();
                            }
                        }
                    }
                }
            });
    }

    /**
     * 查询支部结构详细信息
     * 
     * @param title
     * @param branchId
     */
    private void requestBranchStructureDetailInfo(final String title, String branchId) {
        // Same flow as the party roster, but Request174 carries branchId; the reply is parsed with
        // the same Response173 type.
        Request174 req = new Request174();
        req.branchId = branchId;
        MyHttpUtils.post(true, true, context, Servers.server_network_party, GsonUtils.toJson(req),
            new RequestCallback() {

                @Override
                public void success(String result) {
                    if (result != null) {
                        Response173 resp = GsonUtils.fromJson(result, Response173.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                generatePartyStructureAffi(title, resp);
                            } else {
                                Toast.makeText(MyApplication.getApplication(), resp.message, Toast.LENGTH_SHORT)
                                    .show();
                            }
                        }
                    }
                }
            });
    }

    /**
     * 查询组织结构信息
     * 
     * @param useCache 是否使用缓存
     * @param partyid 组织id，为空时查询根节点
     * @param pid 父节点，为0时表示根节点
     * @param imgLoadingIcon 加载该节点的组织信息时，展示等待动画
     */
    private void requestPartyStructureInfo(boolean useCache, String partyid, final int pid,
        final ImageView imgLoadingIcon) {
        // Reuses the Request173 type. msgId picks the root listing when partyid is empty, leaving
        // partyId unset, or the child listing for the given partyId.
        Request173 req = new Request173();
        if (TextUtils.isEmpty(partyid)) {
            // 查询根节点信息
            req.msgId = "APP171";
        } else {
            // 查询非根节点信息
            req.msgId = "APP172";
            req.partyId = partyid;
        }
        // A spinner on the tapped row marks a child fetch; it is hidden again in the success
        // callback.
        if (imgLoadingIcon != null) {
            imgLoadingIcon.setVisibility(View.VISIBLE);
        }
        // pid 0 marks a root fetch. Only root fetches show the modal loading dialog, though the
        // success callback dismisses it either way.
        final boolean isRoot = (pid == 0);
        if (isRoot) {
            showLoadingDialog();
        }
        MyHttpUtils.post(true, true, context, Servers.server_network_party, GsonUtils.toJson(req),
            new RequestCallback() {

                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    if (imgLoadingIcon != null) {
                        imgLoadingIcon.setVisibility(View.GONE);
                    }
                    if (result != null) {
                        Response171 resp = GsonUtils.fromJson(result, Response171.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                // isRoot and pid tell the conversion whether to rebuild the tree
                                // or merge children under an existing node.
                                convertReponse171ToDeptNode(isRoot, pid, resp.resultMap.obj);
                            } else {
                                Toast.makeText(MyApplication.getApplication(), resp.message, Toast.LENGTH_SHORT)
                                    .show();
                            }
                        }
                    }
                }
            });
    }

    /**
     * Rebuilds the shared node list from a fetch reply; a null list changes nothing. For a root
     * fetch, the first item becomes the expanded root with _id 1 and parentId pid. Every later
     * item becomes a child of 1, with hasbranch forced true so it can be expanded. Example: reply
     * [A, B, C] gives A as root and B, C under id 1. For a child fetch, the adapter's current
     * nodes are copied in first, then each item is added under pid.
     */
    private void convertReponse171ToDeptNode(boolean isRoot, int pid, List<PartyStrucInfo> objList) {
        if (objList != null) {
            mOrgnizationNodeList.clear();
            int index = 0;
            int tmpPid = pid;
            if (!isRoot) {
                // 将已加载的数据放到列表中
                mOrgnizationNodeList.addAll(mOrgnizationAdapter.convertDataToBeanList());
            }
            for (PartyStrucInfo item : objList) {
                if (isRoot && index == 0) {
                    index++;
                    DeptNode parentNode = DeptNode.rootInstance(item.name);
                    parentNode._id = 1;
                    parentNode.parentId = pid;
                    parentNode.isExpand = true;
                    parentNode.obj.mId = item.partyid;
                    mOrgnizationNodeList.add(parentNode);
                    tmpPid = parentNode._id;
                } else {
                    if (isRoot) {
                        // 根节点下的组织都有下级节点
                        item.hasbranch = true;
                    }
                    DeptNode childDept = DeptNode.convertInstance(tmpPid, item);
                    childDept.isExpand = false;
                    mOrgnizationNodeList.add(childDept);
                    index++;
                }
            }
            // resetData rebuilds the adapter's nodes with 10 as the expand level. An exception
            // there is only logged, and notifyDataSetChanged still runs.
            try {
                mOrgnizationAdapter.resetData(mOrgnizationNodeList, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mOrgnizationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 树型结构Adapter
     */
    public static class PartyOrgnizationTreeAdapter extends TreeListViewAdapter<DeptNode> {

        /**
         * Passes everything to the base tree adapter. The reflective exceptions it declares are
         * why initDeptTree wraps construction in try/catch.
         */
        public PartyOrgnizationTreeAdapter(ListView mTree, Context context, List<DeptNode> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
            super(mTree, context, datas, defaultExpandLevel);
        }

        @Override
        public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: subviews are looked up once at inflation and kept in the
            // row tag. Reused rows read them back, and so does the tree click listener.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_content_quanzi_department, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.expandIcon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
                viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                viewHolder.imgLoadingIcon = (ImageView) convertView.findViewById(R.id.img_loading_icon);
                viewHolder.detailIcon = (ImageView) convertView.findViewById(R.id.img_detail_icon);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DeptBean deptBean = (DeptBean) node.getObj();
            // The arrow is INVISIBLE rather than GONE for nodes without children, so labels stay
            // aligned. Rotation is reset from the expand state because a reused row may carry an
            // old rotation.
            viewHolder.expandIcon.setVisibility(deptBean.haschild ? View.VISIBLE : View.INVISIBLE);
            viewHolder.expandIcon.setRotation(node.isExpand() ? 90 : 0);
            // The detail icon and loading spinner are hidden on every bind, so a spinner shown for
            // a fetch disappears if its row is rebound before the reply.
            viewHolder.detailIcon.setVisibility(View.GONE);
            if (deptBean.haschild) {
                // 有下级元素的显示背景颜色
                convertView.setBackgroundColor(Color.parseColor("#f3f6fb"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            viewHolder.imgLoadingIcon.setVisibility(View.GONE);
            viewHolder.label.setText(deptBean.mName);
            // A root with no children loses the arrow entirely, taking up no space, since tapping
            // the root opens its roster.
            if (node.isRoot() && !deptBean.haschild) {
                // 根节点没有下属节点时，去掉箭头，直接显示组织架构
                viewHolder.expandIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Indent grows with depth: left padding is 15 dp × (level + 1), right padding is 12
            // dp. Example: level 0 gives 15 dp, level 2 gives 45 dp.
            Node node = mNodes.get(position);
            convertView = getConvertView(node, position, convertView, parent);
            int resultLevel = node.getLevel() + 1;
            convertView.setPadding(BaseUtils.dip(15) * resultLevel, 0, BaseUtils.dip(12), 0);
            return convertView;
        }

        @Override
        public List<DeptNode> convertDataToBeanList() {
            // Copies the adapter's nodes back into DeptNode beans, keeping id, parent id, expand
            // state and the same DeptBean object. This lets a child fetch rebuild the list without
            // losing loaded branches. It returns null when the adapter has no node list.
            List<DeptNode> deptNodeList = null;
            if (mAllNodes == null) {
                return null;
            } else {
                deptNodeList = new ArrayList<DeptNode>();
                for (Node node : mAllNodes) {
                    DeptNode d = new DeptNode();
                    d._id = node.getId();
                    d.isExpand = node.isExpand();
                    d.parentId = node.getpId();
                    d.obj = (DeptBean) node.getObj();
                    deptNodeList.add(d);
                }
            }
            return deptNodeList;
        }

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // mTopTransitionY is the header height minus the structure bar height: how far the header
        // can move up before the bar reaches the top. Example: a 400 px header with a 60 px bar
        // gives 340.
        float headerHeight = mHeaderView.getHeight();
        float partyStrucHeight = mPartyStructure.getHeight();
        mTopTransitionY = headerHeight - partyStrucHeight;
        // Past that limit the header is pinned once at -mTopTransitionY; the flag skips repeated
        // calls while scrolling further. A jump from 200 to 500 in one event goes straight to
        // -340.
        if (scrollY > mTopTransitionY) {
            if (!mIsPartyStructureTop) {
                // 组织结构栏滚动到顶部后固定头部位置
                mIsPartyStructureTop = true;
                ViewHelper.setTranslationY(mHeaderView, -mTopTransitionY);
            }
        } else {
            // Within the limit, ScrollUtils.getFloat clamps -scrollY to [-mTopTransitionY, 0], so
            // scrolling 200 gives -200. Any scroll here marks the header as moved, so hiding the
            // list resets it.
            mIsPartyStructureTop = false;
            mIsHeaderViewScrolled = true;
            mHeaderTransitionY = ScrollUtils.getFloat(-scrollY, -mTopTransitionY, 0);
            ViewHelper.setTranslationY(mHeaderView, mHeaderTransitionY);
        }
    }

    /**
     * No action on touch down or up; only the scroll position moves the header.
     */
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    public void onScrollBottomEvent(boolean isBottom) {

    }
}
