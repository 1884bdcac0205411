/*
 * Screen for picking the user's current position to send in chat. initData starts a
 * LocationWrapper request. Its success callback stores the LocationInfo, shows its address and
 * loads a static map image for it. The send button in the title bar returns lat, lon and the
 * displayed address text with RESULT_OK. Until a location has arrived, it shows a toast instead.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.map;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.response.Response078;
import com.bumptech.glide.Glide;

/**
 * 发送位置：定位当前位置，显示地图图片和地址，确认后把 lat、lon、address 返回给聊天页
 */
public class LocationActivity extends BaseActivity {

    private ImageView imgMap;
    private TextView txAddress;
    private LocationWrapper locationWrapper;
    /**
     * Null until the first successful location callback; the send button checks it.
     */
    private Response078.LocationInfo location;

    public static void intoLocationForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LocationActivity.class), requestCode);
    }

    /**
     * 某位置的百度静态地图图片地址（坐标为 bd09ll）
     */
    public static String makeUrlPicByPosition(double lat, double lon) {
        // The static image API takes "lon,lat". The same string both centers the map and places
        // the marker.
        String center = lon + "," + lat;
        return GeocodeHelper.BAIDU_API + "/staticimage/v2?width=480&height=240&zoom=17&center=" + center
                + "&markers=" + center + "&ak=" + GeocodeHelper.apiKey("com.baidu.lbsapi.API_KEY");
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_send_location;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("位置");
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (location == null) {
                    showToast("正在定位，请稍候");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("lat", location.lat);
                intent.putExtra("lon", location.lon);
                // The address comes from the text view, not from location, so it is whichever of
                // oriAddress or oriAddressDes was shown.
                intent.putExtra("address", txAddress.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        }, getString(R.string.send));
        imgMap = (ImageView) findViewById(R.id.img_map);
        txAddress = (TextView) findViewById(R.id.tx_address);
    }

    @Override
    protected void initData() {
        txAddress.setText("正在定位…");
        locationWrapper = new LocationWrapper(new LocationWrapper.RequestCallback() {
            @Override
            public void onSuccess(Response078.LocationInfo locationInfo) {
                location = locationInfo;
                txAddress.setText(TextUtils.isEmpty(locationInfo.oriAddress) ? locationInfo.oriAddressDes : locationInfo.oriAddress);
                // Glide is bound to this activity, and the placeholder shows until the map image
                // loads.
                Glide.with(LocationActivity.this).load(makeUrlPicByPosition(locationInfo.lat, locationInfo.lon))
                        .placeholder(R.drawable.ic_chat_default_map).into(imgMap);
            }

            @Override
            public void onFailure() {
                // location stays null, so pressing send keeps showing the still-locating toast.
                txAddress.setText("定位失败");
            }
        });
        locationWrapper.requestLocation();
    }

    @Override
    protected void onDestroy() {
        // Stops, then destroys, the wrapper. locationWrapper is only assigned in initData, so that
        // must have run before this.
        locationWrapper.stopLocation();
        locationWrapper.destroy();
        super.onDestroy();
    }
}
