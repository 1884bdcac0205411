/*
 * Shows the company directory as a department tree with a search box, wiring QuanZiSearchLayout
 * and QuanZiDepartmentLayout together and routing their view callbacks. The launching intent's
 * extras are kept and passed on whole, so the department screen knows which mode it serves. The
 * current selection lives in the search layout. It is sent along when a department is opened and
 * replaced by the returned list when that screen finishes with RESULT_OK.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.response.Response073;
import com.belvitec.fiberhome.moudle.QuanZiDepartmentLayout;
import com.belvitec.fiberhome.moudle.workphone.PhoneOutPageActivity;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 企业通讯录（部门树 + 按姓名搜索）。
 * 用途由 extras 决定：isBrowse 浏览（点人看详情）；isFromCall 选人打免费电话；add+groupId 给圈子加人；都没有时创建工作圈。
 * 点末级部门进入 QuanZiAddMemberByDeptActivity 选人（已选的人带过去并带回），在那里确认创建或加人
 */
public class QuanZiAddMemberActivity extends BaseActivity {

    /**
     * Request code for the department screen, matched in onActivityResult.
     */
    private static final int REQUEST_DEPT = 601;

    private QuanZiSearchLayout layQuanZiSearch;
    private QuanZiDepartmentLayout layDepartment;
    private Bundle extras;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_add_member;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        // Falls back to an empty Bundle so later getBoolean calls need no null checks and return
        // their defaults.
        extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        boolean isBrowse = extras.getBoolean("isBrowse", false) || extras.getBoolean("isFromCall", false);
        // Either browse flag gives the directory title. Otherwise "add" chooses the add-members
        // title, and the fallback is the create-circle title.
        titleView.setTitle(isBrowse ? "企业通讯录" : extras.getBoolean("add", false) ? "添加成员" : "创建工作圈");
        layQuanZiSearch = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        layDepartment = (QuanZiDepartmentLayout) findViewById(R.id.lay_quanzi_department);
        layDepartment.setSearchEditLayout(layQuanZiSearch);
        layDepartment.setBundle(extras);
    }

    @Override
    protected void initData() {
        // Makes this activity the callback target, so department and search events arrive in
        // onViewCallback.
        layDepartment.setViewCallback(this);
    }

    @Override
    public void onViewCallback(int what, Object... params) {
        switch (what) {
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED:
                layDepartment.updateSearchText((String) params[0]);
                break;
            case LAY_QUANZI_MEMBER_ADD_CANCEL:
                layDepartment.updateSelectedUser((Response073.UserInfo) params[0]);
                break;
            case LAY_QUANZI_MEMBER_DEPARTMENT_CLICK:
                // Copies the extras so the per-department keys added below never reach this
                // activity's own extras used by later clicks.
                Bundle bundle = new Bundle(extras);
                bundle.putString("deptId", (String) params[0]);
                bundle.putString("deptName", (String) params[1]);
                bundle.putString("deptMemberCount", (String) params[2]);
                // Sends the selection as it stands at click time. The result that comes back
                // replaces it entirely.
                bundle.putSerializable("selected", (Serializable) layQuanZiSearch.getSeletedUserInfoList());
                startActivityForResult(new Intent(this, QuanZiAddMemberByDeptActivity.class).putExtra("quanzi", bundle), REQUEST_DEPT);
                break;
            case LAY_QUANZI_SEARCH_MEMBER_CLICK:
                Response073.UserInfo user = (Response073.UserInfo) params[0];
                // In call mode the tapped user is never added to the selection. Their select flag
                // is cleared, and a user with an empty id cannot be called, so a toast asks for an
                // invitation instead.
                if (extras.getBoolean("isFromCall", false)) {
                    user.select = false;
                    if (TextUtils.isEmpty(user.id)) {
                        ToastUtil.showShort("对方未注册，请先邀请注册");
                    } else {
                        PhoneOutPageActivity.callOut(this, user.id, user.txpic, user.name, "");
                    }
                } else if (user.select) {
                    layQuanZiSearch.addMember(user);
                } else {
                    layQuanZiSearch.removeMember(user);
                }
                break;
            default:
                super.onViewCallback(what, params);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, a missing intent or a null list leaves the current selection
        // unchanged.
        if (requestCode == REQUEST_DEPT && resultCode == RESULT_OK && data != null) {
            List<Response073.UserInfo> selected = (List<Response073.UserInfo>) data.getSerializableExtra("selected");
            if (selected != null) {
                layQuanZiSearch.setMember(selected);
            }
        }
    }
}
