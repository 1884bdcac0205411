/*
 * Screen for adding a family member. The relation chosen beforehand arrives as the "type" intent
 * extra and picks the placeholder avatar. The user then types a name, an 11-character phone number
 * and a short impression. initView wires the fields and focus listeners, and initData reads the
 * type and sets the icon. addPerson, which receives the clicked View, checks the input in order
 * and then sends request APP037. On success it posts a FamilyEvent through EventBus and closes the
 * screen.
 */
package com.belvitec.fiberhome.moudle.me;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class AddPersonActivity extends BaseActivity {

	private ImageView my_icon;
	private EditText name ;
	private EditText number ;
	private EditText relation ;

	private View line_name;
	private View line_phone;
	private View line_yinxiang;

	/**
	 * Relation kind from the intent. It picks the avatar and is sent as the request's relation,
	 * while the typed text goes out as intro.
	 */
	private String  type;

	
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_addperson;
	}
	
	
	/**
	 * Maps a relation name to a drawable. The four basic relations and the "more" entry map
	 * directly, and the spouse entry depends on the logged-in user's sex. A fixed list of female
	 * relatives maps to default_more2, and anything else keeps default_more. relation must not be
	 * null because equals is called on it.
	 */
	private int getDefaultImg(String relation){
		
		int defaulticon = R.drawable.default_more;
		
		if(relation.equals("爸爸")){
			defaulticon = R.drawable.default_baba;
		}else if(relation.equals("妈妈")){
			defaulticon = R.drawable.default_mama;
		}else if(relation.equals("女儿")){
			defaulticon = R.drawable.default_nver;
		}else if(relation.equals("儿子")){
			defaulticon = R.drawable.default_erzi;
		}else if(relation.equals("更多")){
			defaulticon = R.drawable.default_more;
		}else if(relation.equals("爱人")){
			
			// A male user gets default_airen_nv and a female user gets default_airen; an empty or
			// other value gets the neutral icon.
			String sex = MyApplication.getApplication().getUserInfo().getSex();
			if (!MyTextUtils.isEmpty(sex) && sex.equals("男")) {
				defaulticon = R.drawable.default_airen_nv;
			} else if (!MyTextUtils.isEmpty(sex) && sex.equals("女")) {
				defaulticon = R.drawable.default_airen;
			 }  else {
				defaulticon = R.drawable.ic_user_neutral;
			}
			
		}else{
			// heheda splits on '#' into nine names, and a match returns at once instead of falling
			// through to defaulticon.
			String [] heheda = "姐姐#妹妹#姑姑#侄女#舅妈#外甥女#干妈#干女儿#女朋友".split("#");
			for(String hhd :heheda){
				if(hhd.equals(relation)){
					return R.drawable.default_more2;
				}
			}
		}
		
		return defaulticon ;
	};
	
	
	
	@Override
	protected void initView() {
		name =  (EditText) findViewById(R.id.family_name);
        number =(EditText)  findViewById(R.id.family_number);
        relation =(EditText)  findViewById(R.id.family_re);

		line_name = findViewById(R.id.line_name);
		line_phone = findViewById(R.id.line_phone);
		line_yinxiang = findViewById(R.id.line_yinxiang);
		my_icon = (ImageView)  findViewById(R.id.my_icon);

		addLeftReturnMenu();

		// Each of the three listeners paints its own underline in the focus color and resets the
		// other two, so one underline is highlighted after any focus gain. Losing focus changes
		// nothing.
		name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_name.setBackgroundResource(R.color.line_edit_focus);
					line_phone.setBackgroundResource(R.color.line_edit);
					line_yinxiang.setBackgroundResource(R.color.line_edit);
				}
			}
		});

		number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_phone.setBackgroundResource(R.color.line_edit_focus);
					line_name.setBackgroundResource(R.color.line_edit);
					line_yinxiang.setBackgroundResource(R.color.line_edit);
				}
			}
		});

		relation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_yinxiang.setBackgroundResource(R.color.line_edit_focus);
					line_phone.setBackgroundResource(R.color.line_edit);
					line_name.setBackgroundResource(R.color.line_edit);
				}
			}
		});

	}

	@Override
	protected void initData() {
		 // The extras must be non-null and hold a "type" string, since the value goes straight
		 // into getDefaultImg.
		 type = this.getIntent().getExtras().getString("type");
		 my_icon.setImageResource(this.getDefaultImg(type));
	}
	
	public void addPerson(View v){
		String name_text = name.getText().toString().trim();
		String number_text = number.getText().toString().trim();
		String relation_text = relation.getText().toString().trim();
		
		// Checks run in order, and the first failure shows its toast and stops. With both name and
		// number empty, only the name message appears.
		if(MyTextUtils.isEmpty(name_text)){
			ToastUtil.showShort(context, "姓名不能为空");
			return ;
		}
		
		if(MyTextUtils.isEmpty(number_text)){
			ToastUtil.showShort(context, "手机号不能为空");
			return ;
		}
		
		// Only the trimmed length is checked: 10 or 12 characters are rejected and 11 pass.
		if(number_text.length()!=11){
			ToastUtil.showShort(context, "手机号格式不对");
			return ;
		}
		
		if(MyTextUtils.isEmpty(relation_text)){
			ToastUtil.showShort(context, "印象不能为空");
			return ;
		}
		
		// An impression of 12 characters passes and one of 13 is rejected.
		if(relation_text.length()>12){
			ToastUtil.showShort(context, "印象长度不能大于12位");
			return ;
		}
		
		// The dialog is dismissed as the first step of the callback.
		showLoadingDialog("添加中");
		requestList(name_text,number_text,relation_text);
		
	
		
	}

	
	private void requestList(final String name_text, final String number_text, String relation_text){
		Request008 request = new Request008();
		request.msgId = "APP037";
		request.familyName = name_text;
		request.mobile = number_text;
		request.userId = userId;
		request.sex = MyApplication.getApplication().getUserInfo().getSex2();
		// relation carries the intent type, not relation_text; the typed impression is sent as
		// intro.
		request.relation = type;
		request.intro = relation_text;
		String requestString = gson.toJson(request);
		LogUtil.i(context, requestString);
		MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				
				// Dismissed before any check, so a null result or null parse still clears the
				// dialog, with no toast shown.
				dismissLoadingDialog();
				if (result != null) {
					LogUtil.i(context, result);

					ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
					if (response != null) {
						 if (response.code == 0) {
							 ToastUtil.showShort(context, "已经向手机"+number_text+"发送了一条验证码短信");
							// Posted to the default EventBus with 3 and an empty string before
							// finish closes the screen.
							EventBus.getDefault().post(new Event.FamilyEvent(3,""));
							 finish();
						}else {
							ToastUtil.showShort(context, response.message);
						}
					}
				}
			}
		});
		
	}
	
	

}
