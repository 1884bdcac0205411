/*
 * Offers the two message lists: each row starts MyMessageActivity with a "type" extra of "system"
 * or "reply". These are the exact strings that MyMessageActivity compares against, so changing one
 * here means changing it there as well.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;

/**
 * 
 * 类名：MyMessageChooseActivity
 * 
 * 描述：系统消息/评论和@
 * 
 */
public class MyMessageChooseActivity extends BaseActivity {
	private View icon_system_msg;
	private View icon_reply_msg;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_my_message_choose;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		icon_system_msg = findViewById(R.id.icon_system_msg);
		icon_reply_msg = findViewById(R.id.icon_reply_msg);
		addLeftReturnMenu();
		findViewById(R.id.lay_system).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMessageChooseActivity.this, MyMessageActivity.class);
				Bundle b = new Bundle();
				// Must match the "system" value that MyMessageActivity checks.
				b.putString("type", "system");
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		findViewById(R.id.lay_reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMessageChooseActivity.this, MyMessageActivity.class);
				Bundle b = new Bundle();
				// Must match the "reply" value that MyMessageActivity checks.
				b.putString("type", "reply");
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {

	}

}
