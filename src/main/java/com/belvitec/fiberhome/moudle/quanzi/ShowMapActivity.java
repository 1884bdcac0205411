/*
 * Shows a map with a marker at coordinates passed by intent, together with the device's own
 * location dot. intomap starts the screen with "lat" and "lon" extras; initView starts a Baidu
 * LocationClient and reads those extras into ll, then enables the map's location layer. Each fix
 * from the listener updates the location dot, and the first fix also animates the camera, adds the
 * marker at ll and stops the client. onDestroy unregisters the listener and stops the client
 * before the activity goes away.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.belvitec.R;
import com.belvitec.fiberhome.common.view.TitleView;

public class ShowMapActivity extends FragmentActivity {




    private TitleView titleView;
    private BaiduMap baiduMap;
    // 定位相关
    private LocationClient mLocClient;
    /**
     * Receives fixes from mLocClient and writes them to baiduMap.
     */
    private MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Ensures the marker is added and the camera moved only once, on the first fix.
     */
    private boolean isFirstLocation = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_map);
        initView();

    }

    /**
     * 进入地图界面
     *
     * @param activity
     * @param lat
     * @param lon
     */
    public static void intomap(Activity activity, double lat, double lon) {

        // The "lat" and "lon" keys must match the ones read in initView.
        Intent intent = new Intent(activity, ShowMapActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);
        activity.startActivity(intent);
    }

    private LatLng ll;


    private void initView() {

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms until the client is stopped.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // A missing extra defaults to 0.
        ll = new LatLng(getIntent().getDoubleExtra("lon", 0), getIntent().getDoubleExtra("lat", 0));


        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowMapActivity.this.finish();

            }
        });


        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        baiduMap = mapFragment.getBaiduMap();
        // Enables the location layer so the data set in onReceiveLocation is drawn.
        baiduMap.setMyLocationEnabled(true);


    }


    @Override
    protected void onDestroy() {
        // Stops the client even though the first fix already stopped it, so leaving before any fix
        // also ends location updates.
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        baiduMap.setMyLocationEnabled(false);
        super.onDestroy();
    }

    public class MyLocationListenner implements BDLocationListener {


        public void onReceivePoi(BDLocation poiLocation) {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location != null) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locData);

                MyLocationConfiguration config = new MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL, true, null);
                baiduMap.setMyLocationConfigeration(config);


                if (isFirstLocation) {
                    //定位
                    isFirstLocation = false;
                    // The camera first animates to the device position and is followed immediately
                    // by a second animation to the marker point.
                    LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatusUpdate cameraUpdate = MapStatusUpdateFactory.newLatLng(currentLatLng);
                    baiduMap.animateMapStatus(cameraUpdate);

                    //标记坐标
                    //定义Maker坐标点
                    BitmapDescriptor myBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_location);

                    //构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions optionMy = new MarkerOptions().position(ll).icon(myBitmap);


                    //在地图上添加Marker，并显示
                    baiduMap.addOverlay(optionMy);


                    MapStatusUpdate myCameraUpdate = MapStatusUpdateFactory.newLatLng(ll);
                    baiduMap.animateMapStatus(myCameraUpdate);


                    // Stopping after the first fix ends updates, so the location dot stays at that
                    // first position.
                    mLocClient.stop();
                }
            }
        }
    }
}
