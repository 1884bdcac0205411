package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.util.MyHttpUtils;

public class ChatTestActivity extends Activity {

	private Button btnStart5, btnStart10, btnStart20, btnStart2, btnStop;
	private TextView txInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_chat);
		btnStart2 = (Button) findViewById(R.id.btn_start2);
		btnStart5 = (Button) findViewById(R.id.btn_start5);
		btnStart10 = (Button) findViewById(R.id.btn_start10);
		btnStart20 = (Button) findViewById(R.id.btn_start20);
		btnStop = (Button) findViewById(R.id.btn_stop);
		txInfo = (TextView) findViewById(R.id.tx_info);
		btnStart2.setOnClickListener(clickListener);
		btnStart5.setOnClickListener(clickListener);
		btnStart10.setOnClickListener(clickListener);
		btnStart20.setOnClickListener(clickListener);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPost();
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_start5:
				count = 5;
				break;
			case R.id.btn_start10:
				count = 10;
				break;
			case R.id.btn_start20:
				count = 20;
				break;
			default:
				count = 2;
				break;
			}
			startPost();
		}
	};
	int count;

	private void startPost() {
		handler.removeCallbacks(requestRunnable);
		handler.post(requestRunnable);
	}

	private void stopPost() {
		handler.removeCallbacks(requestRunnable);
	}

	Runnable requestRunnable = new Runnable() {
		@Override
		public void run() {
			requestData();
			handler.postDelayed(requestRunnable, 1000 / count);
		}
	};

	private void requestData() {
		Request008 request008 = new Request008();
		request008.msgId = "APP061";
		request008.userId = "5";
		String requestString = gson.toJson(request008);
		callCount++;
		txInfo.setText("第[" + callCount + "]次调用\n" + requestString);
		MyHttpUtils.post(false, this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		stopPost();
		super.onDestroy();
	}

	private Gson gson = new Gson();
	private Handler handler = new Handler();

	private long callCount = 0;
}
