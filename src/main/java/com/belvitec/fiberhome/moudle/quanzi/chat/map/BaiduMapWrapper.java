/*
 * Implements the location-adjust map with a Baidu SupportMapFragment added to the given container.
 * initData records the starting point and asks GeocodeHelper for nearby places through Baidu; the
 * results are converted to PoiInfo and passed to dataCb. changePos and onResume move the
 * my-location marker and the camera to the current point. Both do nothing while the map is not yet
 * available.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.map;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.belvitec.fiberhome.http.response.Response078;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度坐标的签到地点微调：容器中放百度地图，选中的地点显示为定位点；附近地点来自百度逆地址解析
 */
public class BaiduMapWrapper implements LocationAjustActivity.IMapWrapper {

    /**
     * Created together with the wrapper and added to the container in the constructor.
     */
    private final SupportMapFragment mapFragment = new SupportMapFragment();
    private final LocationAjustActivity.IDataCb dataCb;
    private LatLng current;

    public BaiduMapWrapper(ViewGroup container, LocationAjustActivity.IDataCb dataCb) {
        // The container's context must be a FragmentActivity and the container needs an id. commit
        // only schedules the add, so the map does not exist yet when construction returns.
        this.dataCb = dataCb;
        ((FragmentActivity) container.getContext()).getSupportFragmentManager().beginTransaction()
                .add(container.getId(), mapFragment).commit();
    }

    @Override
    public void initData(Response078.LocationInfo locationInfo) {
        // Records the point right away, so onResume can show it once the map exists, even before
        // the geocode reply arrives.
        current = new LatLng(locationInfo.lat, locationInfo.lon);
        GeocodeHelper.geocodeWithBaidu(locationInfo.lat, locationInfo.lon, new GeocodeHelper.IGeocodeCb() {
            @Override
            public void callback(List<GeocodeHelper.GeoModel> data) {
                dataCb.callback(toPoiList(data));
            }
        });
    }

    /**
     * Also used by GaodeMapWrapper. A null input returns null, and an empty list returns an empty
     * list. Each model supplies only the name, address and location fields.
     */
    static List<PoiInfo> toPoiList(List<GeocodeHelper.GeoModel> data) {
        if (data == null) {
            return null;
        }
        List<PoiInfo> list = new ArrayList<>();
        for (GeocodeHelper.GeoModel model : data) {
            PoiInfo poi = new PoiInfo();
            poi.name = model.name;
            poi.address = model.address;
            poi.location = new LatLng(model.lat, model.lon);
            list.add(poi);
        }
        return list;
    }

    @Override
    public void changePos(PoiInfo poiInfo) {
        current = poiInfo.location;
        showCurrent();
    }

    private void showCurrent() {
        BaiduMap map = mapFragment.getBaiduMap();
        // The map is null until the fragment has built it, and current is null before initData.
        // Either case returns without change; a later onResume or changePos tries again.
        if (map == null || current == null) {
            return;
        }
        map.setMyLocationEnabled(true);
        // Draws the chosen point as the my-location marker and then pans the camera there.
        map.setMyLocationData(new MyLocationData.Builder().latitude(current.latitude).longitude(current.longitude).build());
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(current));
    }

    @Override
    public void onResume() {
        showCurrent();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
