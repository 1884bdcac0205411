/*
 * Lists the user's family members and offers a grid of relation types for adding more.
 * onActivityCreated builds an empty list adapter and calls requestList, which posts an APP035
 * request and fills the list from familyList in the JSON reply. It then calls initList, which
 * shows only the preset relations not yet used. A FamilyEvent from EventBus, or a call to
 * refresh(), repeats the request. Users who are not isfiberhome have the type grid hidden and
 * never get the placeholder row.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.ResultMap;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.FamilyType;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.RecycleBitmapInLayout;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemFragment extends Fragment {

    private RelativeLayout rootView;
    private ListView mListView;
    private GridView mGridView;
    private MyAdapter mAdapter;
    public Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the inflated layout and its adapters are
        // reused rather than built again.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_item, container, false);
        }
        return rootView;
    }

    private View loadingView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView = (ListView) rootView.findViewById(R.id.mlistview);
        mGridView = (GridView) rootView.findViewById(R.id.mGridView);
        loadingView = rootView.findViewById(R.id.loadingView);
        loadingView.setBackgroundResource(R.drawable.family_bg);

        List<ResultMap.Family> list = new ArrayList<>();
        mAdapter = new MyAdapter(MyApplication.getApplication(), list);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row flagged add is the placeholder "爸爸" entry and leads to the add screen. A
                // real row passes the whole Family to the detail screen, so Family must be
                // Serializable at runtime.
                if (mAdapter.getItem(position).add) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "爸爸");
                    IntentUtil.goToActivity(getActivity(), AddPersonActivity.class, bundle);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("family", (Serializable) mAdapter.getItem(position));
                    IntentUtil.goToActivity(getActivity(), MyFamilyDetailActivity.class, bundle);
                }


            }
        });

        // 请求网络
        requestList();

    }

    /**
     * Each call clears and refills the list, so repeated events or refreshes do not pile up
     * duplicate rows.
     */
    private void requestList() {
        Request008 request = new Request008();
        request.msgId = "APP035";
        request.userId = MyApplication.getApplication().getUserId_2();
        String requestString = gson.toJson(request);
        LogUtil.i(requestString);
        MyHttpUtils.post(false, true, MyApplication.getContext(), Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {

                    // The loading view is hidden on any non-null reply, whether it succeeds or
                    // fails. A null response from parsing leaves the list cleared and shows no
                    // message.
                    loadingView.setVisibility(View.GONE);

                    if (mAdapter != null) {

                        mAdapter.clear();
                    }
                    if (!MyApplication.getApplication().getUserInfo().isfiberhome) {
                        mGridView.setVisibility(View.GONE);
                    }

                    LogUtil.i(getActivity(), result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (null != response) {
                        if (response.code == 0) { // 成功
                            List<ResultMap.Family> list = response.resultMap.familyList;
                            // For isfiberhome users, an empty or missing familyList is replaced
                            // with one placeholder "爸爸" row flagged add. Other users just get an
                            // empty list.
                            if (list != null && list.size() > 0) {
                                mAdapter.addAll(list);
                            } else {
                                /*河纤邦用户中添加“爸爸”类目*/
                                if (MyApplication.getApplication().getUserInfo().isfiberhome) {
                                    if (list == null) {
                                        list = new ArrayList<>();
                                    }
                                    ResultMap.Family family = new ResultMap.Family("爸爸");
                                    family.add = true;
                                    list.add(family);
                                    mAdapter.addAll(list);
                                }
                            }
                            mAdapter.notifyDataSetChanged();

                            // 初始化家人类型列表
                            if (list != null) {
                                // The grid is built from the same list the adapter received, so
                                // relations already on screen are left out of it.
                                initList(list);
                            }
                        } else {
                            ToastUtil.showShort(getActivity(), response.message);
                        }
                    }
                }
            }
        });

    }

    /**
     * 初始化家人类型列表
     *
     * @param list
     */
    protected void initList(List<ResultMap.Family> list) {
        // The six preset relation types. Each relation found in list is removed once. For example,
        // members with "爸爸" and "妈妈" leave "女儿", "儿子", "爱人" and "更多" in the grid.
        List<String> temp = new ArrayList<>();
        temp.add("爸爸");
        temp.add("妈妈");
        temp.add("女儿");
        temp.add("儿子");
        temp.add("爱人");
        temp.add("更多");
        for (ResultMap.Family family : list) {
            if (temp.contains(family.relation)) {
                temp.remove(family.relation);
            }
        }
        final List<FamilyType> list2 = new ArrayList<>();
        for (String str : temp) {
            list2.add(new FamilyType(str));
        }

        TypeAdapter adapter = new TypeAdapter(MyApplication.getApplication(), list2);
        mGridView.setAdapter(adapter);


        // 类型
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getCount() counts every row in the list adapter, including a placeholder row, so
                // five rows block any further add from the grid.
                if (mAdapter.getCount() >= 5) {
                    ToastUtil.showShort(getActivity(), "最多只能添加5位家人");
                } else {
                    // "更多" opens the longer relation picker. Any other type opens
                    // AddPersonActivity with that name as "type".
                    if (list2.get(position).name.equals("更多")) {
                        IntentUtil.goToActivity(getActivity(), MoreActivity.class);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", list2.get(position).name);
                        IntentUtil.goToActivity(getActivity(), AddPersonActivity.class, bundle);
                    }
                }

            }
        });
    }

    class MyAdapter extends MyBaseAdapter<ResultMap.Family> {

        public MyAdapter(Context context, List<ResultMap.Family> list) {
            super(context, list, R.layout.my_myfamily_item);
        }

        @Override
        public void onInitView(View view, int position) {
            TextView name = (TextView) get(view, R.id.tv_name);
            TextView nick = (TextView) get(view, R.id.tv_nick);
            TextView sign = (TextView) get(view, R.id.tv_sign);
            ImageView icon = (ImageView) get(view, R.id.iv_icon);
            ImageView add_icon = (ImageView) get(view, R.id.add_icon);
            LinearLayout view_view = (LinearLayout) get(view, R.id.view_view);
            LinearLayout default_view = (LinearLayout) get(view, R.id.default_view);
            ResultMap.Family family = getItem(position);

            // add rows show the add icon and default_view. Real members show view_view instead.
            if (family.add) {
                add_icon.setVisibility(View.VISIBLE);
                default_view.setVisibility(View.VISIBLE);
                view_view.setVisibility(View.GONE);
            } else {
                add_icon.setVisibility(View.GONE);
                view_view.setVisibility(View.VISIBLE);
                default_view.setVisibility(View.GONE);
            }
            // With an avatar path, the relation's default drawable serves as Glide's placeholder
            // while the image loads. With no path, the default is set directly.
            if (!TextUtils.isEmpty(family.txpic)) {
                Glide.with(getActivity()).load(ResServer.getAbsResUrl(family.txpic))
                        .placeholder(setdefaultImg(family.relation))
                        .crossFade()
                        .into(icon);
            } else {
                icon.setImageResource(setdefaultImg(family.relation));
            }

            nick.setText(family.relation);
            name.setText(family.name);
            // The "印象：" prefix is added only when intro is present. Otherwise the line is blank.
            sign.setText(MyTextUtils.isEmpty(family.intro) ? "" : "印象：" + family.intro);
        }

        /**
         * An empty relation gives default_more, and any relation not listed falls back to
         * default_airen_nv. For "爱人" the user's own sex decides: empty gives the neutral icon, "男"
         * gives default_airen_nv, and any other value gives default_airen.
         */
        private int setdefaultImg(String relation) {

            if (MyTextUtils.isEmpty(relation)) {
                return R.drawable.default_more;
            }

            int draw_id = R.drawable.default_airen_nv;
            if (relation.equals("爸爸")) {
                draw_id = R.drawable.default_baba;
            } else if (relation.equals("妈妈")) {
                draw_id = R.drawable.default_mama;
            } else if (relation.equals("女儿")) {
                draw_id = R.drawable.default_nver;
            } else if (relation.equals("儿子")) {
                draw_id = R.drawable.default_erzi;
            } else if (relation.equals("爱人")) {
                draw_id = MyTextUtils.isEmpty(MyApplication.getApplication().getUserInfo().getSex()) ?
                        R.drawable.ic_user_neutral : (MyApplication.getApplication().getUserInfo().getSex().equals("男")) ?
                        R.drawable.default_airen_nv : R.drawable.default_airen;
            } else if (relation.equals("儿子")) {
                draw_id = R.drawable.default_erzi;
            } else if (relation.equals("更多")) {
                draw_id = R.drawable.default_more;
            }

            return draw_id;
        }

    }


    class TypeAdapter extends MyBaseAdapter<FamilyType> {

        public TypeAdapter(Context context, List<FamilyType> list) {
            super(context, list, R.layout.my_myfamily_type);
        }

        @Override
        public void onInitView(View view, int position) {
            TextView name = (TextView) get(view, R.id.family_type_name);
            ImageView icon = (ImageView) get(view, R.id.family_type_add_icon);
            LinearLayout rootView = (LinearLayout) get(view, R.id.family_type_view);
            FamilyType familyType = getItem(position);
            rootView.setBackgroundResource(familyType.bg);// 背景
            icon.setImageResource(familyType.icon);// 图标
            name.setText(familyType.name);// 名称
            // textColor must be a string Color.parseColor accepts, or it throws
            // IllegalArgumentException.
            name.setTextColor(Color.parseColor(familyType.textColor));// 文字颜色
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole life, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bitmaps held in the kept rootView are released before the fragment goes away.
        new RecycleBitmapInLayout().recycle(rootView);
        EventBus.getDefault().unregister(this);
    }

    public void refresh() {
        requestList();
    }

    // EventBus
    public void onEventMainThread(Event.FamilyEvent event) {
        requestList();
    }
}
