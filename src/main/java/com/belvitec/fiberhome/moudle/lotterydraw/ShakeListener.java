/*
 * Turns accelerometer readings into shake events. Samples less than 70 ms after the last kept one
 * are dropped. The change in x and y since that sample is scaled to units per second, and when
 * both values are large enough, onShake receives them clamped to a magnitude between 100 and 200.
 * The first sample that no longer qualifies after a shake triggers onStopShake once. The listener
 * registers itself on construction, and stop and start unregister and register it again.
 */
package com.belvitec.fiberhome.moudle.lotterydraw;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇动监听器
 */
public class ShakeListener implements SensorEventListener {
	public interface OnShakeListener {
		void onShake(float beginX, float beginY);

		void onStopShake();
	}

	private static final int SPEED_SHRESHOLD = 1500; // 触发时的速度阀值
	private static final int UPTATE_INTERVAL_TIME = 70; // 每次触发的时间间隔
	private SensorManager sensorManager; // 传感器操作器
	private Sensor sensor; // 传感器
	private Context mContext; // 上下文
	private OnShakeListener onShakeListener; // 监听器
	private float lastX; // 前一刻的坐标
	private float lastY;
	private float lastZ;
	private long lastUpdateTime; // 上一回触发的时间
	/**
	 * True after an onShake until onStopShake fires; stop clears it so no stop event follows a
	 * restart.
	 */
	private boolean flag;

	public ShakeListener(Context c) {
		// 保存上下文对象
		mContext = c;
		start();
	}

	public void start() {
		// 获得传感器操作器
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager // 获得重力传感器
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,// 注册监听器
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (flag) {
			flag = false;
		}

		// 取消监听器并释放资源
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		// 宣告外部使用接口
		onShakeListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 当传感器精度改变时

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 获得系统当前时间
		long currentUpdateTime = System.currentTimeMillis();
		// 获得时间差
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// 触发太快则直接返回
		if (timeInterval < UPTATE_INTERVAL_TIME){
			return;
		}
		// 将时间差赋到外部变量
		lastUpdateTime = currentUpdateTime;

		// 得到x,y,z三轴坐标值
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// 获取与前一刻的坐标差
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		// 后一刻的坐标变为前一刻的坐标
		lastX = x;
		lastY = y;
		lastZ = z;
		// Example: x rising by 12 over 100 ms gives 12 / 100 * 1000 = 120.
		float beginX = deltaX / timeInterval * 1000;
		float beginY = deltaY / timeInterval * 1000;
		// x、y两轴速度都够大时视为摇动，速度大小限制在100到200之间
		if (Math.abs(beginX)>80&&Math.abs(beginY)>=80) {
			// Yields +1 or -1; the division never sees zero because the magnitude is already above
			// 80.
			int startX = (int) (Math.abs(beginX)/beginX);
			int startY = (int) (Math.abs(beginY)/beginY);
			
			// Example: -350 becomes -200 and 90 becomes 100, while values from 100 to 200 pass
			// through unchanged.
			if (Math.abs(beginX)>200) {
				beginX = startX*200; 
			}
			if (Math.abs(beginX)<100) {
				beginX = startX*100; 
			}
			if (Math.abs(beginY)>200) {
				beginY = startY*200; 
			}
			if (Math.abs(beginY)<100) {
				beginY = startY*100; 
			}
			flag = true;
			// onShakeListener has no null check, so it must be set before any shake arrives.
			onShakeListener.onShake(beginX,beginY);
		}else if(flag){
			
			onShakeListener.onStopShake();
			flag = false;
		}
		
	}
}
