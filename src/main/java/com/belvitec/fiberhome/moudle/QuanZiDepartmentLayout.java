/*
 * A FrameLayout that shows a department tree and swaps it for a flat member search list while
 * search text is present. The tree loads lazily: the root comes from the user's own department,
 * and each tapped department with children fetches its sub-departments with Request072, which are
 * merged into the adapter's existing nodes. Search text fires a Request075 per change; the results
 * are marked against users already selected in the QuanZiSearchLayout, so setSearchEditLayout has
 * to come before the first search response. Events leave through ViewCallback codes: 601 for a
 * picked leaf department, 602 for a toggled member and 603 for showing or hiding the loading
 * indicator.
 */
package com.belvitec.fiberhome.moudle;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request072;
import com.belvitec.fiberhome.http.request.Request075;
import com.belvitec.fiberhome.http.response.Response072;
import com.belvitec.fiberhome.http.response.Response073;
import com.belvitec.fiberhome.moudle.activity.detail.ViewCallback;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiSearchLayout;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.opensource.view.treelist.Node;
import com.belvitec.opensource.view.treelist.TreeListViewAdapter;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录，部门架构
 *
 */

public class QuanZiDepartmentLayout extends FrameLayout {

    /** 部门树形 */
    private TreeListViewAdapter<Response072.DeptNode> mDepartmentAdapter;
    /**
     * Flat node list handed to the tree adapter; on each department response it is rebuilt from
     * the adapter's current nodes plus the newly fetched children.
     */
    private final List<Response072.DeptNode> mDepartmentNodeList = new ArrayList<>();
    /** 搜索到的用户列表 */
    private final List<Response073.UserInfo> mSearchResult = new ArrayList<>();
    private ListView mDepartmentListView;
    private ListView mSearchMemberListView;
    private QuanZiSearchLayout mSearchEditLayout;
    private MemberAdapter mSearchMemberAdapter;
    /**
     * When isAdd is true, groupId must be a numeric string, because requestMemberByName parses it
     * with Long.parseLong.
     */
    private boolean isAdd;
    private String groupId;
    private Context mContext;
    private ViewCallback mCallback;
    /** 浏览模式 */
    private boolean mIsBrowse = false;
    /**
     * Handle of the search still in flight, kept so that a newer search can cancel it before
     * sending its own request.
     */
    private RequestCall searchRequest = null;

    public QuanZiDepartmentLayout(Context context) {
        this(context,null);
    }

    public QuanZiDepartmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The layout is inflated before initView because initView finds both list views by id
        // inside it.
        inflate(context, R.layout.layout_quanzi_department,this);
        initView();
    }

    public void setViewCallback(ViewCallback callback){
        this.mCallback=callback;
        // Setting the callback also starts the first load, so the root request's 603 loading
        // events already have a receiver.
        initData();
    }

    public void setSearchEditLayout(QuanZiSearchLayout layout){
        this.mSearchEditLayout=layout;
    }

    /**
     * Empty text restores the tree and empties the result adapter; any other text shows the result
     * list and sends a new search for each change.
     */
    public void updateSearchText(String searching){
        if(TextUtils.isEmpty(searching)){
            mDepartmentListView.setVisibility(VISIBLE);
            mSearchMemberListView.setVisibility(GONE);
            mSearchMemberAdapter.refreshDataList(null);
        }else{
            mDepartmentListView.setVisibility(GONE);
            mSearchMemberListView.setVisibility(VISIBLE);
            requestMemberByName(searching);
        }
    }

    public void updateSelectedUser(Response073.UserInfo user) {
        // The match uses UserInfo.equals through indexOf, so a user deselected elsewhere is
        // unticked here even when it is a different object with equal fields.
        mSearchMemberAdapter.setUserUnselect(user);
    }

    /**
     * Reads the keys "add", "groupId" and "isBrowse"; a null bundle keeps the defaults. Browse
     * mode is checked when member rows are inflated and clicked, so it takes effect only for rows
     * and clicks after this call.
     */
    public void setBundle(Bundle bundleAddMember) {
        if(bundleAddMember!=null){
            isAdd=bundleAddMember.getBoolean("add",false);
            groupId=bundleAddMember.getString("groupId",null);
            this.mIsBrowse=bundleAddMember.getBoolean("isBrowse",false);
        }

    }

    private void initData(){
        // A pid of 0 marks this as the root load, and no row spinner is passed.
        requestMemberDeptInfo(true, MyApplication.getApplication().getDepartment(),0,null);
    }

    private void initView() {
        mDepartmentListView= (ListView) findViewById(R.id.list_tree);
        TextView textView=new TextView(mContext);
        textView.setText("我所在的部门");
        textView.setPadding(DensityUtils.dip2px(mContext,15),0,0,0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setHeight(DensityUtils.dip2px(mContext,32));
        textView.setTextSize(14f);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setBackgroundColor(Color.parseColor("#eeeeee"));
        // The header is added as not selectable, so taps on it reach no item handler.
        mDepartmentListView.addHeaderView(textView,null,false);
        initDeptTree();
        mSearchMemberListView= (ListView) findViewById(R.id.list_member);
        initSearchListView();
    }

    private void initDeptTree() {

        try
        {
            // Nodes start expanded to level 2. If the constructor throws, the exception is only
            // printed and mDepartmentAdapter stays null.
            mDepartmentAdapter = new SimpleTreeAdapter(mDepartmentListView, mContext, mDepartmentNodeList,2);

            mDepartmentAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener()
            {
                @Override
                public void onClick(Node node, int position, View view)
                {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    // A node with no loaded children whose department reports haschild fetches its
                    // children, using this node's id as their parent id and this row's spinner. A
                    // department without children reports 601 with its id, name and total count.
                    if(node.isLeaf()){
                        Response072.DeptNode.DeptBean dp= (Response072.DeptNode.DeptBean) node.getObj();
                        if(dp.haschild){
                            node.setExpand(true);
                            requestMemberDeptInfo(false,dp.mId,node.getId(),viewHolder.imgLoadingIcon);
                        }else{
                            if(mCallback!=null){
                                mCallback.onViewCallback(601,dp.mId,dp.mName,dp.totalCount);
                            }
                        }
                    }else{
                        // The previous rotation animator is kept in the icon's tag and cancelled
                        // first, so quick taps do not run two animations on one arrow. Expanded
                        // rotates 0 to 90 degrees and collapsed 90 to 0, matching the static
                        // rotation set in getConvertView.
                        ObjectAnimator animator= (ObjectAnimator) viewHolder.expandIcon.getTag();
                        if(animator!=null){
                            animator.cancel();
                        }
                        if(node.isExpand()){
                            animator=ObjectAnimator.ofFloat(viewHolder.expandIcon,"rotation",0,90);
                        }else{
                            animator=ObjectAnimator.ofFloat(viewHolder.expandIcon,"rotation",90,0);
                        }
                        animator.setDuration(100);
                        animator.start();
                        viewHolder.expandIcon.setTag(animator);
                    }
                }
            });

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        mDepartmentListView.setAdapter(mDepartmentAdapter);
    }

    /**
     * Holder reached through the row's tag, both when binding in SimpleTreeAdapter and in the tree
     * click listener.
     */
    public static final class ViewHolder
    {
        public ImageView expandIcon;
        public TextView label;
        public ImageView imgLoadingIcon;
        public ImageView detailIcon;
    }


    public static class SimpleTreeAdapter extends TreeListViewAdapter<Response072.DeptNode>
    {

        public SimpleTreeAdapter(ListView mTree, Context context, List<Response072.DeptNode> datas, int defaultExpandLevel)
                throws IllegalArgumentException, IllegalAccessException
        {
            super(mTree, context, datas, defaultExpandLevel);
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getConvertView(Node node, int position, View convertView,
                                   ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.list_content_quanzi_department, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.expandIcon = (ImageView) convertView
                        .findViewById(R.id.id_treenode_icon);
                viewHolder.label = (TextView) convertView
                        .findViewById(R.id.id_treenode_label);
                viewHolder.imgLoadingIcon= (ImageView) convertView.findViewById(R.id.img_loading_icon);
                viewHolder.detailIcon= (ImageView) convertView.findViewById(R.id.img_detail_icon);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Response072.DeptNode.DeptBean deptBean= ((Response072.DeptNode.DeptBean)node.getObj());
            // The arrow appears only for departments that report children; INVISIBLE keeps its
            // space so labels stay aligned. The detail icon is shown in the opposite case.
            viewHolder.expandIcon.setVisibility(deptBean.haschild?View.VISIBLE:View.INVISIBLE);
            viewHolder.expandIcon.setRotation(node.isExpand()?90:0);
            viewHolder.detailIcon.setVisibility(deptBean.haschild?View.GONE:View.VISIBLE);
            // Recycled rows may still carry a spinner left visible by an earlier request, so each
            // bind hides it.
            viewHolder.imgLoadingIcon.setVisibility(View.GONE);
            viewHolder.label.setText(deptBean.mName);
            // A root department without children drops the arrow entirely (GONE), so its label
            // starts at the left.
            if(node.isRoot()&&(!deptBean.haschild)){
                viewHolder.expandIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Node node = mNodes.get(position);
            View v=getConvertView(node,position,convertView,parent);
            // Indent grows 15dp per level: a level 0 node gets 15dp of left padding and a level 2
            // node 45dp, with 12dp on the right.
            int value=node.getLevel() + 1;
            v.setPadding(BaseUtils.dip(15)*value,0, BaseUtils.dip(12), 0);
            return v;
        }

        @Override
        public List<Response072.DeptNode> convertDataToBeanList() {
            if(mAllNodes==null) return null;
            List<Response072.DeptNode> deptNodeList=new ArrayList<>();
            for(Node node:mAllNodes){
                Response072.DeptNode d=new Response072.DeptNode();
                d._id=node.getId();
                d.isExpand=node.isExpand();
                d.parentId=node.getpId();
                d.obj=(Response072.DeptNode.DeptBean) node.getObj();
                deptNodeList.add(d);
            }
            return deptNodeList;
        }
    }

    /**
     * Code 603 carries a boolean: true shows the loading dialog, false hides it.
     */
    private void showOrDismissLoadingDialog(boolean show) {
        if(mCallback!=null){
            mCallback.onViewCallback(603,show);
        }
    }

    private void requestMemberDeptInfo(boolean useCache, String departmentId,final int pid, final ImageView imgLoadingIcon) {
        Request072 req=new Request072();
        req.department=departmentId;
        if(imgLoadingIcon!=null){
            imgLoadingIcon.setVisibility(View.VISIBLE);
        }
        // Only the root load shows the dialog and sends the user id; child loads use the row's
        // spinner instead.
        final boolean isRoot=pid==0;
        if(isRoot){
            showOrDismissLoadingDialog(true);
            req.userId= MyApplication.getApplication().getUserId_2();
        }
        MyHttpUtils.post(true,true,mContext, Servers.server_network, GsonUtils.toJson(req),new MyHttpUtils.RequestCallback(){
            @Override
            public void success(String result) {
                // Hiding runs before any check, so a null or unparsable reply still clears both
                // the dialog and the spinner.
                showOrDismissLoadingDialog(false);
                if(imgLoadingIcon!=null){
                    imgLoadingIcon.setVisibility(View.GONE);
                }
                if(result==null) return;
                Response072 resp= GsonUtils.fromJson(result, Response072.class);
                if(resp==null) return;
                // Code 0 merges the returned departments into the tree; any other code shows the
                // server message as a toast.
                if(resp.code==0){
                    convertReponse072ToDeptNode(isRoot,pid,resp.resultMap.objList);
                }else{
                    Toast.makeText(MyApplication.getApplication(),resp.message,Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * 将DTO类中的数据转换为可显示的树形数据
     */
    private void convertReponse072ToDeptNode(boolean isRoot,int parentNodeId, List<Response072.ObjList> objList) {
        // Example: expanding node 7, which returns three departments, gives every node already in
        // the tree plus three collapsed nodes whose parent id is 7, then rebuilds the tree with 10
        // as its expand level.
        if(objList==null) return;
        mDepartmentNodeList.clear();
        // 将之前的节点添加回去
        mDepartmentNodeList.addAll(mDepartmentAdapter.convertDataToBeanList());
        for (int i = 0; i < objList.size(); i++)
        {
            final Response072.DeptNode childDept= Response072.DeptNode.convertInstance(parentNodeId,objList.get(i));
            // New children start collapsed, so their own children are loaded only when tapped.
            childDept.isExpand=false;
            mDepartmentNodeList.add(childDept);
        }

        try
        {
            // Exceptions from resetData are only printed, and the list is still asked to redraw.
            mDepartmentAdapter.resetData(mDepartmentNodeList,10);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        mDepartmentAdapter.notifyDataSetChanged();
    }

    private void initSearchListView(){
        mSearchMemberAdapter=new MemberAdapter(mSearchResult);
        mSearchMemberListView.setAdapter(mSearchMemberAdapter);
        // In browse mode a tap opens the member detail page with the user's "id". Otherwise it
        // flips the select flag, redraws only the tapped row's icon and reports 602 with the user.
        mSearchMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header, so the position indexes mSearchResult directly. Both
                // lists hold the same UserInfo objects, so the flag flipped here is also what the
                // adapter draws.
                final Response073.UserInfo userInfo=mSearchResult.get(position);
                if(mIsBrowse){
                    Bundle bundle=new Bundle();
                    bundle.putString("id",userInfo.id);
                    IntentUtil.goToActivity(mContext, QuanZiInfoDetailActivity.class,bundle);
                }else{
                    userInfo.select=!userInfo.select;
                    final MemberAdapter.ViewHolder viewHolder= (MemberAdapter.ViewHolder) view.getTag();
                    viewHolder.imgState.setImageResource(userInfo.select? R.drawable.quanzi_member_add_selected:R.drawable.quanzi_member_add_empty);
                    if(mCallback!=null){
                        mCallback.onViewCallback(602,userInfo);
                    }
                }
            }
        });
    }

    class MemberAdapter extends BaseAdapter{

        /**
         * The adapter keeps its own list; the constructor copies the initial, empty mSearchResult,
         * and later contents arrive through refreshDataList.
         */
        private List<Response073.UserInfo> memberList=new ArrayList<>();

        public MemberAdapter(List<Response073.UserInfo> list) {
            memberList.addAll(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberAdapter.ViewHolder viewHolder;
            if(convertView==null){
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_quanzi_member_add_by_detail,null);
                viewHolder=new MemberAdapter.ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.imgState= (ImageView) convertView.findViewById(R.id.img_state);
                viewHolder.txMemberName=(TextView)convertView.findViewById(R.id.tx_member_name);
                viewHolder.txMemberDept=(TextView) convertView.findViewById(R.id.tx_member_dept);
                // The state icon is hidden only when a row is first inflated, using the browse
                // flag at that moment.
                if(mIsBrowse){
                    viewHolder.imgState.setVisibility(View.GONE);
                }
            }else{
                viewHolder= (MemberAdapter.ViewHolder) convertView.getTag();
            }
            Response073.UserInfo userInfo=memberList.get(position);
            // The icon is set on every bind because recycled rows carry the previous user's state.
            viewHolder.imgState.setImageResource(userInfo.select?R.drawable.quanzi_member_add_selected:R.drawable.quanzi_member_add_empty);
            viewHolder.txMemberName.setText(userInfo.name);
            viewHolder.txMemberDept.setText(userInfo.department);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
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

        public class ViewHolder{
            ImageView imgState;
            TextView txMemberName;
            TextView txMemberDept;
        }

        /**
         * A null list just empties the adapter.
         */
        public void refreshDataList(List<Response073.UserInfo> list) {
            this.memberList.clear();
            if(list!=null){
                this.memberList.addAll(list);
            }
            this.notifyDataSetChanged();
        }

        public void setUserUnselect(Response073.UserInfo user) {
            // An index of -1 means the user is not among the current results, and nothing is
            // redrawn.
            int index=this.memberList.indexOf(user);
            if(index>=0){
                memberList.get(index).select=false;
                this.notifyDataSetChanged();
            }

        }
    }

    public void requestMemberByName(final String memberName){
        Request075 req=new Request075();
        req.name=memberName;
        // The group id is sent only when adding members, so the server can take the group into
        // account.
        if(isAdd){
            req.groupId= Long.parseLong(groupId);
        }

        // Cancelling the earlier call keeps only the latest search text's request in flight.
        if(searchRequest!=null){
            searchRequest.cancel();
            searchRequest=null;

        }

        final String reqString=GsonUtils.toJson(req);
        searchRequest=  MyHttpUtils.post(false,mContext, Servers.server_network, reqString,new MyHttpUtils.RequestCallback(){
            @Override
            public void success(String result) {
                if(result==null) return;
                Response073 resp= GsonUtils.fromJson(result, Response073.class);
                if(resp==null) return;
                if(resp.code==0){
                    // A null objList leaves the previous results on screen. Example: with users A
                    // and B already selected and a response of B and C, only B is marked selected.
                    if(resp.resultMap.objList!=null){
                        mSearchResult.clear();
                        List<Response073.UserInfo> selectedList=mSearchEditLayout.getSeletedUserInfoList();
                        for(Response073.UserInfo mySelected:selectedList){
                            MYLABEL:
                            for(Response073.UserInfo myQuery:resp.resultMap.objList){
                                if(myQuery.equals(mySelected)){
                                    myQuery.select=true;
                                    // Leaves the inner loop at the first response entry equal to
                                    // the selected user, so at most one entry per selected user is
                                    // marked.
                                    break MYLABEL;
                                }
                            }
                        }
                        // mSearchResult and the adapter both get the same response entries, which
                        // keeps click positions and drawn rows in step.
                        mSearchResult.addAll(resp.resultMap.objList);
                        mSearchMemberAdapter.refreshDataList(resp.resultMap.objList);
                    }
                }else{
                    Toast.makeText(MyApplication.getApplication(),resp.message,Toast.LENGTH_SHORT).show();
                }
            }

        });
    }
}
