/*
 * Implements the location-adjust map without an interactive map. It shows an AMap static map
 * image, loaded by Glide into an ImageView that fills the container, with a marker on the chosen
 * point. initData shows the initial point and requests nearby places through GeocodeHelper with
 * Gaode. Results pass through BaiduMapWrapper.toPoiList, so the activity gets the same PoiInfo
 * list from either wrapper.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.map;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.belvitec.fiberhome.http.response.Response078;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 高德坐标的签到地点微调：容器中显示选中地点的高德静态地图；附近地点来自高德逆地址解析
 */
public class GaodeMapWrapper implements LocationAjustActivity.IMapWrapper {

    private final ImageView mapImage;
    private final LocationAjustActivity.IDataCb dataCb;

    public GaodeMapWrapper(ViewGroup container, LocationAjustActivity.IDataCb dataCb, Bundle savedInstanceState) {
        this.dataCb = dataCb;
        mapImage = new ImageView(container.getContext());
        mapImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image fills the container and is centre-cropped to cover it.
        container.addView(mapImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData(Response078.LocationInfo locationInfo) {
        show(locationInfo.lat, locationInfo.lon);
        GeocodeHelper.geocodeWithGaode(locationInfo.lat, locationInfo.lon, new GeocodeHelper.IGeocodeCb() {
            @Override
            public void callback(List<GeocodeHelper.GeoModel> data) {
                dataCb.callback(BaiduMapWrapper.toPoiList(data));
            }
        });
    }

    private void show(double lat, double lon) {
        // The position is written longitude first. For example, lat 30.5 and lon 114.3 give
        // "114.3,30.5". The same string sets both the map centre and the marker.
        String position = lon + "," + lat;
        Glide.with(mapImage.getContext()).load(GeocodeHelper.AMAP_API + "/v3/staticmap?zoom=16&size=750*400&location=" + position
                + "&markers=mid,,A:" + position + "&key=" + GeocodeHelper.apiKey("com.amap.api.v2.apikey")).into(mapImage);
    }

    @Override
    public void changePos(PoiInfo poiInfo) {
        // A new position reloads the whole image. Glide replaces the earlier request for the same
        // ImageView.
        show(poiInfo.location.latitude, poiInfo.location.longitude);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
