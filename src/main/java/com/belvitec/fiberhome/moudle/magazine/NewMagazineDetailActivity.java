/*
 * Shows the detail page of one magazine issue and lets the user share it. The page is opened with
 * an id and a column id from the Intent extras. getData posts the id as a detail request and, on
 * code 0, fills in the cover, counts, article titles and organizer block, and keeps the result in
 * resultMap. The share listener reads resultMap to build a ShareModel and gives up while it is
 * still null. The redirect share comes back through onActivityResult, which shows a result dialog.
 * The shared Handler closes that dialog after two seconds, and onDestroy clears the Handler's
 * pending callbacks.
 */
package com.belvitec.fiberhome.moudle.magazine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.GET_MAGAZINE_DETAIL;
import com.belvitec.fiberhome.http.response.GetMagazineDetail;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.mainpage.MoreOperUI;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.HashMap;

/**
 * 杂志详情
 */
public class NewMagazineDetailActivity extends BaseActivity {

	/**
	 * The id is later sent as magazineId in the detail request, and columnid is passed on to the
	 * catalog screen and the share model.
	 */
	public static void startActivity(Context context, String id,String columnid) {
		Intent intent = new Intent(context, NewMagazineDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("columnid", columnid);
		context.startActivity(intent);
	}

	/**
	 * Both come from the launching Intent, so either is null if the caller left out that extra.
	 */
	private String id,columnid;
	private TextView tv_email,tv_website,tv_address,tv_phone,tv_zhuban,tv_comment;
	private ImageView iv_icon;
	private TextView tv_name;
	private TextView tv_num;
	private TextView tv_dept;
	private TextView tv_read;
	private TextView tv_zan;
	private TextView tv_desc;
	private Button btn_read;
	/**
	 * Set only by a response with code 0, so it stays null while loading or after a failed load.
	 */
	private GetMagazineDetail.ResultMap resultMap;
	/**
	 * Built on the first menu tap and reused after that.
	 */
	private MoreOperUI moreOperUI;
	private View  view_book,view_intro,view_info,netView;
	/**
	 * Receives one TextView for each article title in the response.
	 */
	private LinearLayout view_book_item;
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_magazine_detail_new;
    }

    @Override
    protected void initView() {
		addLeftReturnMenu();
		netView = findViewById(R.id.network_error_layout);
		id=getIntent().getStringExtra("id");
		columnid=getIntent().getStringExtra("columnid");
		tv_email=(TextView)findViewById(R.id.tv_email);
		tv_website=(TextView)findViewById(R.id.tv_website);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_phone=(TextView)findViewById(R.id.tv_phone);
		tv_zhuban=(TextView)findViewById(R.id.tv_zhuban);
		iv_icon=(ImageView)findViewById(R.id.iv_icon);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_num=(TextView)findViewById(R.id.tv_num);
		tv_dept=(TextView)findViewById(R.id.tv_dept);
		tv_desc=(TextView)findViewById(R.id.tv_desc);
		tv_read=(TextView)findViewById(R.id.tv_read);
		tv_zan=(TextView)findViewById(R.id.tv_zan);
		tv_comment=(TextView)findViewById(R.id.tv_comment);
		btn_read=(Button)findViewById(R.id.btn_read);
		// Opens the catalog for the same magazine id and columnid.
		btn_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//杂志目录
				CatalogActivity.startActivity(NewMagazineDetailActivity.this,id,columnid);
			}
		});

		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		// The 20 by 20 right menu icon opens the share menu.
		titleView.setRightDrawableMenu(this, R.drawable.ic_menu, 20, 20, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showShareDialog();

			}

		});
		view_book=findViewById(R.id.view_book);
		view_intro=findViewById(R.id.view_intro);
		view_info=findViewById(R.id.view_info);
		view_book_item=(LinearLayout)findViewById(R.id.view_book_item);

	}

	private void showShareDialog() {

		if (moreOperUI == null) {
			moreOperUI = new MoreOperUI(this, false, onShareClickListener);
		}
		// These flags are set again on every show, so the reused menu always appears in the same
		// configuration.
		moreOperUI.setInnerShare(true);
		moreOperUI.setHideFavorite(true);
		moreOperUI.setShowShare(true);
		moreOperUI.show();

	}

	private View.OnClickListener onShareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Without a network the menu closes with a toast and nothing is built or shared.
			if (!NetUtils.hasNetwork(context)) {
				ToastUtil.showShort(context, R.string.net_error);
				moreOperUI.dismiss();
				return;
			}
			// A tap before the detail has loaded just closes the menu, because the title and
			// digest below come from resultMap.
			if (resultMap == null) {
				moreOperUI.dismiss();
				return;
			}

			ShareModel shareModel = new ShareModel();
			ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
			// Fixed type values sent with the redirect share; targetId and columnid identify this
			// issue.
			quanziModel.targetType = 1;
			quanziModel.targetSubType= 7 ;
			quanziModel.columnid=columnid;
			quanziModel.targetId = id;
			quanziModel.title = resultMap.magazine.name;
			quanziModel.digest = resultMap.magazine.digest;
			shareModel.setTitle(resultMap.magazine.name);
			shareModel.setText(resultMap.magazine.digest);

			// The cover is attached only when it is non-empty and not the literal text "null";
			// otherwise neither model gets an image URL.
			if(!MyTextUtils.isEmpty(resultMap.magazine.coverimage) && !"null".equals(resultMap.magazine.coverimage)) {
				String share_img = ResServer.getAbsResUrl(resultMap.magazine.coverimage);
				// Users without company info get the flag true in the second getAbsResUrl call,
				// which is applied to the already absolute URL.
				boolean isCompany = UserSession.session().hasCompanyInfo();
				quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
				shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, !isCompany));

			}

			shareModel.quanziModel = quanziModel;
			// The id of the tapped item picks the channel; any other id builds the model, shares
			// nothing and still closes the menu.
			switch (v.getId()) {
				case R.id.lay_share_weixin:
					ShareUtil.weixin(shareModel, NewMagazineDetailActivity.this);
					break;

				case R.id.lay_share_wenxin_pyq:
					ShareUtil.WechatMoments(shareModel, NewMagazineDetailActivity.this);
					break;

				case R.id.lay_share_qq:
					ShareUtil.qq(shareModel, NewMagazineDetailActivity.this);
					break;

				case R.id.lay_share_quanzi:
					RedirectHelper.intoRedirectForResult(NewMagazineDetailActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
					break;
			}
			moreOperUI.dismiss();
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RedirectHelper sees every result first, whatever its code.
		RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_QUANZI_SHARE) {
			// A result of 1 shows a success dialog and calls ShareUtil.request, 2 shows a failure
			// dialog, and any other value shows nothing new.
			int result = data.getExtras().getInt("result");
			switch (result) {
				case 1:
					dialog = DialogUtil.getCustomeDialog2(this, "分享成功", R.drawable.ic_good);
					ShareUtil.request(this);
					dialog.show();
					break;
				case 2:
					dialog = DialogUtil.getCustomeDialog2(this, "分享失败", R.drawable.ic_false);
					dialog.show();
					break;

			}
			// Closes the dialog 2000 ms later if it is still showing; onDestroy removes this
			// callback if the screen closes first.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				}
			}, 2000);
		}
	}

    @Override
    protected void initData() {
		getData();
    }

	private Dialog dialog;
	private static final int REQUEST_CODE_QUANZI_SHARE = 1;
	/**
	 * Made when the activity is constructed and used only for the delayed dialog dismissal.
	 */
	private Handler handler=new Handler();
	/**
	 * Shows the loading dialog and posts the JSON request. The callback does all view work inside
	 * runOnUiThread, because it touches views and dialogs.
	 */
	public  void  getData(){
		showLoadingDialog();
		GET_MAGAZINE_DETAIL request = new GET_MAGAZINE_DETAIL();
		request.magazineId=id;
		String requestString = gson.toJson(request);
		MyHttpUtils.post(context,
				Servers.server_network_magazine, requestString, new MyHttpUtils.RequestCallback(){

					@Override
					public void success(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissLoadingDialog();
								// A null result is treated as a network failure: the error layout
								// appears, and tapping it calls getData again.
								if(result==null){
									netView.setVisibility(View.VISIBLE);
									netView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											getData();
										}
									});
								}else {
									if(netView.getVisibility() == View.VISIBLE)
										netView.setVisibility(View.GONE);
									LogUtil.i(context,result);
									GetMagazineDetail response=GsonUtils.fromJson(result,GetMagazineDetail.class);
									// Any nonzero code only shows the server message, leaving
									// resultMap and the views as they were.
									if (response.code == 0) {
										resultMap=response.resultMap;
										titleView.setTitle(response.resultMap.magazine.name);
										Glide.with(NewMagazineDetailActivity.this)
												.load(ResServer.getAbsResUrl(response.resultMap.magazine.coverimage))
												.placeholder(R.drawable.default_zixun)
												.diskCacheStrategy(DiskCacheStrategy.SOURCE)
												.crossFade()
												.into(iv_icon);
										tv_name.setText(response.resultMap.magazine.name);
										// Puts the issue number between the two fixed characters,
										// so periods 12 shows as "第12期".
										tv_num.setText("第"+response.resultMap.magazine.periods+"期");
										tv_dept.setText(response.resultMap.magazine.department);
										// The view, vote and comment counts all go through
										// BaseUtils.getFormatNum before display.
										tv_read.setText(BaseUtils.getFormatNum(response.resultMap.magazine.viewcount));
										tv_zan.setText(BaseUtils.getFormatNum(response.resultMap.magazine.votecount));

										tv_comment.setText(BaseUtils.getFormatNum(response.resultMap.magazine.commentcount));

										tv_desc.setText(response.resultMap.magazine.digest);

										// The article section appears only when there is at least
										// one article.
										if (response.resultMap.articleList != null
												&& response.resultMap.articleList.size() > 0) {
											view_book.setVisibility(View.VISIBLE);

											for (HashMap<String,String> item:response.resultMap.articleList ) {
												TextView textView=new TextView(NewMagazineDetailActivity.this);
												textView.setText(item.get("title"));
												textView.setTextColor(0xff999999);
												textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
												// A 10 dp top padding separates consecutive titles.
												textView.setPadding(0, BaseUtils.dip(10),0,0);
												view_book_item.addView(textView);
											}
											
											
										}else {
											 view_book.setVisibility(View.GONE);
										}


										// The organizer block needs both isShow and a non-null
										// organizer. Inside it, each line with an empty value is
										// hidden, and the others show a fixed label followed by
										// the value.
										if (response.resultMap.isShow&&response.resultMap.organizer != null) {
											view_info.setVisibility(View.VISIBLE);
											if (!TextUtils.isEmpty(response.resultMap.organizer.companyemail)) {
												tv_email.setText("电子邮箱　" + response.resultMap.organizer.companyemail);
											} else {
												tv_email.setVisibility(View.GONE);
											}
											if (!TextUtils.isEmpty(response.resultMap.organizer.companyinter)) {
												tv_website.setText("网　　址　" + response.resultMap.organizer.companyinter);
											} else {
												tv_website.setVisibility(View.GONE);
											}
											if (!TextUtils.isEmpty(response.resultMap.organizer.companyaddr)) {
												tv_address.setText("公司地址　" + response.resultMap.organizer.companyaddr);
											} else {
												tv_address.setVisibility(View.GONE);
											}
											if (!TextUtils.isEmpty(response.resultMap.organizer.companyphone)) {
												tv_phone.setText("电　　话　" + response.resultMap.organizer.companyphone);
											} else {
												tv_phone.setVisibility(View.GONE);
											}
											if (!TextUtils.isEmpty(response.resultMap.organizer.companyname)) {
												tv_zhuban.setText("主　　办　" + response.resultMap.organizer.companyname);
											} else {
												tv_zhuban.setVisibility(View.GONE);
											}
										} else {
											view_info.setVisibility(View.GONE);
										}
									} else {
										ToastUtil.showShort(NewMagazineDetailActivity.this, response.message);
									}
								}
							}
						});
					}
				});
	}
	protected void onDestroy() {
		super.onDestroy();
		// Stops the SDK started in initView and drops any pending dialog dismissal.
		ShareSDK.stopSDK(this);
		handler.removeCallbacksAndMessages(null);
	}

}
