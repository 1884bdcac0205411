/*
 * Shows a menu screen for adding contacts: a vertical RecyclerView lists entry rows for scanning,
 * the enterprise directory (only for company users) and the phone contacts, with a gray spacer row
 * after the scan entry. initData fills the adapter that initView creates and stores in mAdapter,
 * so it must run after initView. A tapped row is routed by its title text. The scan row starts a
 * capture screen for a result, and onActivityResult passes the returned string to CaptureResult.
 * The search box opens contact search only when the session belongs to a company; other users get
 * a toast.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.moudle.quanzi.ContactSearchActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiAddMemberActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.CaptureResult;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.obsessive.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class AddContactsActivity extends BaseActivity {

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView mListView;
    private ItemAdapter mAdapter;
    /**
     * View type codes stored in ItemData.type; getItemViewType returns them unchanged, and
     * onCreateViewHolder treats any code other than TYPE_ITEM as a spacer.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DIVIDE = 2;
    private ViewGroup searchLay;
    private TextView myNameView;
    private TitleView titleView;

    @Override
    protected int setContentViewResId() {
        return R.layout.add_contacts;
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.addLeftDrawableFinish(this);
        mListView = (RecyclerView) findViewById(R.id.add_contact_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is kept in mAdapter so that initData can later hand it the rows through
        // setList.
        mListView.setAdapter(mAdapter = new ItemAdapter());
        searchLay = (ViewGroup) findViewById(R.id.search_layout);
        searchLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.session().enterCompany()) {
                    IntentUtil.goToActivity(AddContactsActivity.this, ContactSearchActivity.class);
                    // Passing 0 for both animations shows the search screen with no transition
                    // animation.
                    AddContactsActivity.this.overridePendingTransition(0, 0);
                } else {
                    ToastUtil.showShort("您不是企业用户，该功能无法使用");
                }
            }
        });
        myNameView = (TextView) findViewById(R.id.my_user_name);
        myNameView.setText("我的用户名：" + MyApplication.getApplication().getUserInfo().name);
    }

    @Override
    protected void initData() {
        List<ItemData> list = new ArrayList<>();
        list.add(new ItemData(R.drawable.ic_scan, "扫一扫", "可以扫盒子，朋友，圈聊", TYPE_ITEM));
        // Spacer row: its zero resId and empty strings are never read, because onBindViewHolder
        // only colours TYPE_DIVIDE rows.
        list.add(new ItemData(0, "", "", TYPE_DIVIDE));
        // The enterprise row is optional, so row positions differ between users; click handling
        // matches on titles rather than positions and is unaffected.
        if (UserSession.session().enterCompany()) {
            list.add(new ItemData(R.drawable.ic_enterprise_small, "企业通讯录", "添加企业朋友:工作友谊两不误", TYPE_ITEM));
        }
        list.add(new ItemData(R.drawable.ic_phone, "手机通讯录", "添加或邀请通讯录中的朋友", TYPE_ITEM));
        mAdapter.setList(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled here, not the request code; the scanned text is read from
        // the "result" extra and passed to CaptureResult.
        if (resultCode == 1) {
            String result = data.getExtras().getString("result");
            CaptureResult.handleResult(this, result);
        }
    }

    /**
     * One row of the menu: an icon resource, title, subtitle and one of the TYPE_ constants.
     */
    static class ItemData {
        int resId;
        String title;
        String subTitle;
        int type;

        ItemData(int resId, String name, String attri, int type) {
            this.resId = resId;
            this.title = name;
            this.subTitle = attri;
            this.type = type;
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts empty, so getItemCount reports 0 until setList supplies the rows.
         */
        List<ItemData> mList = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Item rows are inflated from a layout. Every other type becomes a bare View 10 dp
            // tall that spans the full width, with its height converted to pixels by DensityUtils.
            if (viewType == TYPE_ITEM) {
                View itemView = LayoutInflater.from(AddContactsActivity.this).inflate(R.layout.add_contact_item, parent, false);
                holder = new ItemHolder(itemView);
            } else {
                View view = new View(AddContactsActivity.this.context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        DensityUtils.dip2px(AddContactsActivity.this.context, 10));
                view.setLayoutParams(layoutParams);
                holder = new DivideHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ItemData item = mList.get(position);
            if (item.type == TYPE_ITEM) {
                ItemHolder itemHolder = (ItemHolder) holder;
                itemHolder.avatarView.setImageResource(mList.get(position).resId);
                itemHolder.nameView.setText(mList.get(position).title);
                itemHolder.attriView.setText(mList.get(position).subTitle);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Actions are chosen by comparing the title with the literal strings set
                        // in initData, so renaming a title there also requires changing it here.
                        if (item.title.equals("扫一扫")) {
                            Intent intent = new Intent(AddContactsActivity.this, CaptureActivity.class);
                            AddContactsActivity.this.startActivityForResult(intent, 1);
                        } else if (item.title.equals("企业通讯录")) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isBrowse", true);
                            IntentUtil.goToActivity(AddContactsActivity.this, QuanZiAddMemberActivity.class, bundle);
                        } else if (item.title.equals("添加家人")) {
                        } else if (item.title.equals("手机通讯录")) {
                            IntentUtil.goToActivity(AddContactsActivity.this, PhoneContactActivity.class);
                        }
                    }
                });
                int myPosition = position;
                // The separator line appears only when the next row is also an item. For the list
                // [scan, spacer, enterprise, phone], position 2 shows it and position 0 does not.
                // The last row never shows it because of the size check.
                if (myPosition < (mList.size() - 1) && mList.get(myPosition + 1).type == TYPE_ITEM) {
                    itemHolder.divideLine.setVisibility(View.VISIBLE);
                }
            } else if (item.type == TYPE_DIVIDE) {
                final DivideHolder myHolder = (DivideHolder) holder;
                myHolder.itemView.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mList.get(position).type;
        }

        /**
         * Replaces the whole list reference and redraws every row; no diffing is done.
         */
        public void setList(List<ItemData> list) {
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * Caches the child views of add_contact_item so binding skips findViewById.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView avatarView;
            TextView nameView;
            TextView attriView;
            ImageView divideLine;

            public ItemHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                avatarView = (ImageView) itemView.findViewById(R.id.contact_avatar);
                nameView = (TextView) itemView.findViewById(R.id.contact_name);
                attriView = (TextView) itemView.findViewById(R.id.contact_attri);
                divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
            }
        }

        class DivideHolder extends RecyclerView.ViewHolder {
            public DivideHolder(View itemView) {
                super(itemView);
            }
        }
    }


}
