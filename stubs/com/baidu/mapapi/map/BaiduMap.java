// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the map's state (own location, centre, overlays); nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private LatLng center;
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    /**
     * This stub sets the centre to the target at once, where Baidu's map animates the camera
     * there.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        center = update.target;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }
}
