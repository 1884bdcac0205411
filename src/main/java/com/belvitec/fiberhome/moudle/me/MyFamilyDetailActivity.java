/*
 * Shows one family member's profile, received as a serialized ResultMap.Family under the "family"
 * extra, along with the boxes tied to that member. initView reads the extra and fills the header.
 * initData adds the point and treasure text, then posts an APP028 request whose caseList fills the
 * grid; tapping a box opens BoxInfoActivity. The avatar and the three item rows open the edit,
 * activity, integral and riches screens. A result from the edit screen either redraws the header
 * or closes this screen. initData, onClick and requestList all read the family field, so initView
 * must set it first.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.ResultMap;
import com.belvitec.fiberhome.model.MyBox;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.RecycleBitmapInLayout;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideRoundTransform;

import java.util.List;

public class MyFamilyDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView my_icon;
	private ScrollView mScrollView;
	private TextView tv_relation, tv_sign, tv_jifen, tv_caifu;
	private TextView my_name;
	private GridView mGridView;
	private LinearLayout my_item_2, my_item_1, my_item_3;
	/**
	 * Boxes from the last successful response. The grid click listener reads this field when a tap
	 * happens, so a tapped position indexes into this list.
	 */
	private List<MyBox> list;

	/**
	 * Maps a relation label to a default avatar drawable by exact string match; a label with no
	 * match keeps default_more. For the spouse label, the choice depends on the logged-in user's
	 * sex from MyApplication, not on this member's. data must be non-null, since equals is called
	 * on it.
	 */
	private int getDefaultImg(String data) {
		int defaulticon = R.drawable.default_more;
		if (data.equals("爸爸")) {
			defaulticon = R.drawable.default_baba;
		} else if (data.equals("妈妈")) {
			defaulticon = R.drawable.default_mama;
		} else if (data.equals("女儿")) {
			defaulticon = R.drawable.default_nver;
		} else if (data.equals("儿子")) {
			defaulticon = R.drawable.default_erzi;
		} else if (data.equals("更多")) {
			defaulticon = R.drawable.default_more;
		} else if (data.equals("爱人")) {
			if ("男".equals(MyApplication.getApplication().getUserInfo()
					.getSex())) {
				defaulticon = R.drawable.default_airen_nv;
			} else {
				defaulticon = R.drawable.default_airen;
			}
		}
		return defaulticon;
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_myfamily_deatil;
	}

	@Override
	protected void initView() {
		my_icon = (ImageView) findViewById(R.id.my_icon);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		tv_relation = (TextView) findViewById(R.id.tv_relation);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		tv_caifu = (TextView) findViewById(R.id.tv_caifu);
		tv_box = (TextView) findViewById(R.id.tv_box);
		my_name = (TextView) findViewById(R.id.my_name);
		mGridView = (GridView) findViewById(R.id.mGridView);
		my_item_2 = (LinearLayout) findViewById(R.id.my_item_2);
		my_item_1 = (LinearLayout) findViewById(R.id.my_item_1);
		my_item_3 = (LinearLayout) findViewById(R.id.my_item_3);
		rootView = (RelativeLayout) findViewById(R.id.rootView);

		addLeftReturnMenu();

		family = (ResultMap.Family) getIntent().getSerializableExtra("family");
		titleView.setBackGround(Color.parseColor("#000000"));

		// The relation drawable is set first. Glide then shows default_touxiang while it loads the
		// avatar URL built by ResServer, and puts in the loaded image centre-cropped and rounded.
		my_icon.setImageResource(getDefaultImg(family.relation));
		Glide.with(this).load(ResServer.getAbsResUrl(family.txpic))
				.centerCrop().placeholder(R.drawable.default_touxiang)
				.transform(new GlideRoundTransform(this, 100)).crossFade()
				.into(my_icon);

		my_name.setText(family.name);
		tv_relation.setText("家属关系:" + family.relation);
		tv_sign.setText("印象：" + family.intro);
		// The impression line is hidden when intro is null or empty, so the bare prefix never
		// shows on its own.
		tv_sign.setVisibility(TextUtils.isEmpty(family.intro) ? View.GONE
				: View.VISIBLE);
		mGridView.setFocusable(false);

		my_icon.setOnClickListener(this);

		my_item_1.setOnClickListener(this);
		my_item_2.setOnClickListener(this);
		my_item_3.setOnClickListener(this);
		tv_box.setText(family.name + "的盒子");
	}

	@Override
	protected void initData() {
		// Depends on family having been set in initView. Points and treasure are written only here
		// and are not redrawn after an edit.
		tv_jifen.setText("经验值:" + family.point);
		tv_caifu.setText("积分:" + family.treasure);

		requestList();
	}

	@Override
	public void onClick(View v) {
		// A new bundle is made on each click, so extras from one case never carry over into
		// another.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.my_icon:// 编辑
			// Editing is offered only when the current user's isfiberhome flag is set; otherwise
			// tapping the avatar does nothing. Request code 0 marks this launch for
			// onActivityResult.
			if (MyApplication.getApplication().getUserInfo().isfiberhome) {
				bundle.putSerializable("family", family);
				IntentUtil.gotoActivityForResult(this, EditPersonActivity.class,
						0, bundle);
			}
			break;
		case R.id.my_item_1:
			bundle.putSerializable("id", family.id);
			// The marker string is used as both the key and the value, and it is passed along with
			// the member id.
			String isfamily = "isfamily";
			bundle.putSerializable("isfamily", isfamily);
			IntentUtil.goToActivity(context, MyActivityActivity2.class, bundle);
			break;
		case R.id.my_item_2:
			bundle.putSerializable("id", family.id);
			bundle.putSerializable("family", family);
			IntentUtil.goToActivity(context, MyIntegralActivity.class, bundle);
			break;
		case R.id.my_item_3:
			bundle.putSerializable("id", family.id);
			IntentUtil.goToActivity(context, MyRichesActivity.class, bundle);
			break;
		}
	}

	private ResultMap.Family family;
	private RelativeLayout rootView;
	private TextView tv_box;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 returns an updated Family under the "family" extra, and the name, relation
		// and intro are redrawn from it. Any other result for request code 0 closes this screen,
		// for example 0 when the edit is cancelled.
		if (resultCode == 1) {
			family = (ResultMap.Family) data.getExtras().getSerializable("family");

			my_name.setText(family.name);
			tv_relation.setText("家属关系:" + family.relation);
			tv_sign.setText("印象：" + family.intro);
			tv_sign.setVisibility(TextUtils.isEmpty(family.intro) ? View.GONE
					: View.VISIBLE);
		} else if (requestCode == 0) {
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Grid adapter over MyBox items, built on the my_myfamily_detail cell layout; each cell shows
	 * the box nick.
	 */
	class TypeAdapter extends MyBaseAdapter<MyBox> {

		public TypeAdapter(Context context, List<MyBox> mList) {
			super(context, mList, R.layout.my_myfamily_detail);
		}

		@Override
		public void onInitView(View view, int position) {
			TextView name = (TextView) get(view, R.id.box_name);
			ImageView icon = (ImageView) get(view, R.id.box_icon);
			MyBox item = getItem(position);
			name.setText(item.nick);
		}
	}

	/**
	 * Asks for this member's boxes, keyed by family.id. A null body, or one GsonUtils cannot
	 * parse, is dropped without notice. A nonzero code shows the server message as a toast and
	 * leaves the grid unchanged. Code 0 stores caseList and binds a new adapter.
	 */
	private void requestList() {
		Request008 request = new Request008();
		request.msgId = "APP028";
		request.userId = family.id;
		String requestString = gson.toJson(request);
		LogUtil.i(context, requestString);
		MyHttpUtils.post(context, Servers.server_network, requestString,
				new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						if (result == null)
							return;
						LogUtil.i(context, result);
						ResponseCommon response = GsonUtils.fromJson(result,
								ResponseCommon.class);
						if (response == null)
							return;
						if (response.code != 0) {
							ToastUtil.showShort(context, response.message);
							return;
						}
						list = response.resultMap.caseList;
						TypeAdapter adapter = new TypeAdapter(context, list);
						mGridView.setAdapter(adapter);
						mGridView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Opens the box details with the tapped box's mac,
										// version, nick and creation date, and passes delete as
										// false.
										Intent mIntent = new Intent(context,
												BoxInfoActivity.class);

										mIntent.putExtra("mac", list.get(position).mac);
										mIntent.putExtra("version",
												list.get(position).version);
										mIntent.putExtra("name",
												list.get(position).nick);
										mIntent.putExtra("time",
												list.get(position).createdate);
										mIntent.putExtra("delete", false);
										startActivity(mIntent);
									}

								});
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the base teardown and recycles the bitmaps held by the views under rootView.
		new RecycleBitmapInLayout().recycle(rootView);
	}

}
