// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.SupportMapFragment): a fragment whose map view is a plain View.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final BaiduMap baiduMap = new BaiduMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public BaiduMap getBaiduMap() {
        return baiduMap;
    }
}
