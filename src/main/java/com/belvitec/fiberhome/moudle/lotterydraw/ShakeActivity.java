/*
 * Runs a shake-to-draw lottery screen. A ShakeListener reports shakes, and each shake vibrates the
 * phone and then, 200 ms later, calls updateUI. updateUI plays a frame animation and a coin sound
 * for two seconds and then sends the draw request. The flag field keeps one animation cycle
 * running at a time, and isSuccess, once set by a response with code 0 or 1, stops later cycles
 * from sending the request again. The handler, the sound player and the pending request are shared
 * between callbacks and are released in onDestroy.
 */
package com.belvitec.fiberhome.moudle.lotterydraw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request303;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

/**
 * 摇一摇抽奖
 */
public class ShakeActivity extends BaseActivity{

	private Vibrator mVibrator = null;// 震动器
	private ShakeListener mShakeListener = null;
	/**
	 * Main-thread handler used for both delays; onDestroy removes all of its pending runnables so
	 * none of them fire after the screen is gone.
	 */
	private Handler handler = new Handler();
	public static void startActivity(Context context){
		Intent intent = new Intent(context, ShakeActivity.class);
		context.startActivity(intent);
	}

	private ImageView imageView;

	private AnimationDrawable animDrawable;

	private MediaPlayer bglayer;

	/**
	 * True while an animation cycle runs; updateUI sets it and the 2000 ms runnable clears it, so
	 * shakes during that time start nothing new.
	 */
	private boolean flag;

	/**
	 * Set once the server answers with code 0 or 1 and never reset here, so later cycles only
	 * animate and play the sound.
	 */
	private boolean isSuccess;

	/**
	 * Handle of the last draw request, kept so onDestroy can cancel it.
	 */
	private RequestCall post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are added before super.onCreate; they keep the screen on and dismiss
		// the keyguard while the user shakes the phone.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 开始震动
	 */
	public void startVibrato() {
		// Vibrates for 300 ms; it is called on every sample that passes the listener's threshold,
		// so a long shake vibrates repeatedly.
		mVibrator.vibrate(300);
	}

	/**
	 * 停止震动
	 */
	private void stop(){
		// Called when shaking ends: the sensor listener is unregistered, the vibration is
		// cancelled, and the listener is registered again.
		mShakeListener.stop();
		mVibrator.cancel();
		mShakeListener.start();
		
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_shake;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		titleView.setBackGround2(Color.parseColor("#FF8500"));
		imageView = (ImageView) findViewById(R.id.img);
		imageView.setBackgroundResource(R.drawable.anim_choujiang);
		// The background must be set before it can be read back as an AnimationDrawable; stopping
		// it and selecting frame 0 shows the first frame at rest.
		animDrawable = (AnimationDrawable) imageView.getBackground();
		animDrawable.stop();
		animDrawable.selectDrawable(0);
 
		// 获取震动服务
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		// The constructor already registers for accelerometer events, so shakes can arrive as soon
		// as the callback below is set.
		mShakeListener = new ShakeListener(this);
		// 设置摇动监听
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onStopShake() {
				stop();
			}
			public void onShake(float beginX, float beginY) {
				startVibrato();
				// Every shake posts one of these runnables, but updateUI ignores any that run
				// while flag is true.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						updateUI();
					}
				}, 200);
			}
		});
		
	}
	
	public void updateUI(){
		if (!flag) {
			flag = true;
			animDrawable.start();
			clickSound();
			// After 2000 ms the animation returns to frame 0, and the request is sent unless a
			// draw has already succeeded. flag is then cleared so the next shake can start a
			// cycle, and the sound is stopped.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animDrawable.stop();
					animDrawable.selectDrawable(0);
					if (!isSuccess) {
						requestData();
					}
					flag = false;
					if (bglayer != null) {
						bglayer.stop();
					}
				}
			}, 2000);
		}
	}

	/**
	 * 向后台请求摇奖
	 */
	private void requestData() {
		Request303 request303 = new Request303();
		// Every field comes from the logged-in user held by the application object, and
		// getUserInfo is dereferenced without a null check.
		request303.userId = MyApplication.getApplication().getUserId_2();
		request303.name = MyApplication.getApplication().getUserInfo().name;
		request303.dept = MyApplication.getApplication().getUserInfo().department;
		request303.email = MyApplication.getApplication().getUserInfo().email;
		request303.tel = MyApplication.getApplication().getUserInfo().mobile;
		request303.txPic = MyApplication.getApplication().getUserInfo().txpic;
		String json = new Gson().toJson(request303);
		post = MyHttpUtils.post(false, false,MyApplication.getContext() , Servers.server_network, json, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String json) {
				// A null body returns here without changing isSuccess, so the next cycle sends the
				// request again.
				if (json==null) {
					return;
				}
				ResponseCommon response = GsonUtils.fromJson(json, ResponseCommon.class);
				// Both code 0 and code 1 count as a finished draw; any other code leaves isSuccess
				// false.
				if (response.code==0||response.code==1) {
					
					isSuccess = true;
				}
			}
		});
		
		
	}

	@Override
	protected void initData() {
	}
	
	private void clickSound(){
		if (bglayer != null) {
			// The previous player is released before a new one is created, so only one MediaPlayer
			// is held at a time.
			bglayer.release();
		}
		bglayer = MediaPlayer.create(this, R.raw.jinbi);
		bglayer.setLooping(false);
		bglayer.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The sensor is stopped in onPause and started again in onResume, so it only reports while
		// the screen is visible.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		// The player is stopped, released and then nulled, so later code sees no released player.
		if (bglayer!=null) {
			bglayer.stop();
			bglayer.release();
			bglayer = null;
		}
		if (handler!=null) {
			handler.removeCallbacksAndMessages(null);
			
		}
		if (post!=null) {
			post.cancel();
			post = null;
		}
	}
	
}
