/*
 * Lets the user refine a location passed in by intent, picking from nearby places, and returns the
 * choice to the caller. initMap reads the LocationInfo extra, creates a map wrapper chosen by its
 * type, and seeds mInfoList with the adjusted and/or original place. When the wrapper reports
 * nearby places through locationCb, entries matching the seeded names are dropped, the rest are
 * appended and row 0 is selected. Tapping a row moves the map there, and the title's right action
 * writes the chosen place back into locationInfo and finishes with RESULT_OK.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.PlaceListAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.response.Response078;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationAjustActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Same value as the literal "location" key that this class uses for both the incoming and the
     * result extra.
     */
    public static final String KEY_LOCATION = "location";

    private PlaceListAdapter adapter;
    /**
     * The adapter reads this list directly, so any change needs notifyDataSetChanged;
     * selectPosition indexes into it.
     */
    private final List<PoiInfo> mInfoList = new ArrayList<>();
    private View layoutPro;
    private Response078.LocationInfo locationInfo;
    /**
     * -1 means no row is chosen yet, and the confirm action refuses to return until it is at least
     * 0.
     */
    private int selectPosition = -1;
    /**
     * Set on the first non-null callback so later place lists from the wrapper are ignored instead
     * of appended again.
     */
    private boolean hasData = false;
    private IMapWrapper mapWrapper;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_location;
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPosition > -1) {
                    PoiInfo p = mInfoList.get(selectPosition);
                    Intent intent = new Intent();
                    // Only the adjusted name, description and display address change; lat and lon
                    // in locationInfo are left as received.
                    locationInfo.ajustAddress = p.name;
                    locationInfo.ajustAddressDes = p.address;
                    locationInfo.address = LocationWrapper.getDisplayAddress(LocationAjustActivity.this, p.name, locationInfo.province, locationInfo.city);
                    intent.putExtra("location", locationInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请选择位置");
                }
            }
        }, getString(R.string.ok));
        titleView.setTitle("地点微调");

        findViewById(R.id.btn_reset_map).setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new PlaceListAdapter(inflater, mInfoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        layoutPro = findViewById(R.id.layout_pro);
        // The progress layout stays visible until locationCb has merged a place list.
        layoutPro.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMap(savedInstanceState);
    }

    @Override
    protected void initData() {

    }


    /**
     * Builds a POI from the original address fields and the stored coordinates.
     */
    public static PoiInfo oriLocationToPoi(Response078.LocationInfo locationInfo) {
        PoiInfo currentPos = new PoiInfo();
        currentPos.location = new LatLng(locationInfo.lat, locationInfo.lon);
        currentPos.name = locationInfo.oriAddress;
        currentPos.address = locationInfo.oriAddressDes;
        return currentPos;
    }

    /**
     * Uses the same lat and lon as oriLocationToPoi, so the two seeded rows differ only in name
     * and description.
     */
    private static PoiInfo ajustLocationToPoi(Response078.LocationInfo locationInfo) {
        PoiInfo currentPos = new PoiInfo();
        currentPos.location = new LatLng(locationInfo.lat, locationInfo.lon);
        currentPos.name = locationInfo.ajustAddress;
        currentPos.address = locationInfo.ajustAddressDes;
        return currentPos;
    }


    /**
     * 初始化地图
     */
    private void initMap(Bundle savedInstanceState) {
        locationInfo = (Response078.LocationInfo) getIntent().getSerializableExtra("location");
        if (locationInfo == null) {
            finish();
            return;
        }
        // Type 1 shows the Baidu map view; any other type uses the other wrapper, which also
        // receives savedInstanceState.
        if (locationInfo.type == 1) {
            findViewById(R.id.bmapView).setVisibility(View.VISIBLE);
            mapWrapper = new BaiduMapWrapper((ViewGroup) findViewById(R.id.bmapView), locationCb);
            findViewById(R.id.gmapView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.gmapView).setVisibility(View.VISIBLE);
            mapWrapper = new GaodeMapWrapper((ViewGroup) findViewById(R.id.gmapView), locationCb, savedInstanceState);
            findViewById(R.id.bmapView).setVisibility(View.GONE);
        }
        mapWrapper.initData(locationInfo);
        // Example: adjusted "A" and original "B" seed [A, B]; if both are "A" only [A]; a null
        // adjusted address seeds just the original.
        if (locationInfo.ajustAddress != null) {
            mInfoList.add(ajustLocationToPoi(locationInfo));
            if (!locationInfo.ajustAddress.equals(locationInfo.oriAddress)) {
                mInfoList.add(oriLocationToPoi(locationInfo));
            }
        } else {
            mInfoList.add(oriLocationToPoi(locationInfo));
        }
    }

    @Override
    protected void onPause() {
        mapWrapper.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapWrapper.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The wrapper's cleanup is caught so super.onDestroy still runs if it throws.
        try {
            mapWrapper.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private IDataCb locationCb = new IDataCb() {
        @Override
        public void callback(List<PoiInfo> data) {
            // A null list is skipped without setting hasData, so a later call can still fill the
            // list.
            if (data != null && !hasData) {
                hasData = true;
                PoiInfo currentPos = mInfoList.get(0);
                String currentAddr = currentPos.name;
                // Substring test: a current name "Park East Gate" matches a nearby place named
                // "Park"; only the first match is handled.
                if (!TextUtils.isEmpty(currentAddr)) {
                    for (PoiInfo info : data) {
                        if (currentAddr.contains(info.name)) {
                            mInfoList.remove(info); //移除和当前定位相似的地址(遍历不会抛出异常)
                            break;
                        }
                    }
                }
                // Removal goes through the iterator so data can be changed while it is traversed;
                // exact name matches of either address are dropped so seeded rows are not
                // repeated.
                Iterator<PoiInfo> it = data.iterator();
                while (it.hasNext()) {
                    PoiInfo info = it.next();
                    if (locationInfo.ajustAddress != null &&
                            locationInfo.ajustAddress.equals(info.name)) {
                        it.remove(); //移除和当前定位相似的地址
                    } else if (locationInfo.oriAddress != null &&
                            locationInfo.oriAddress.equals(info.name)) {
                        it.remove(); //移除和当前定位相似的地址
                    }
                }
                mInfoList.addAll(data);
                // Only when the list is non-empty is row 0 selected, selectPosition reset and the
                // progress layout hidden.
                if (mInfoList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    adapter.setSelect(0);
                    selectPosition = 0;
                    layoutPro.setVisibility(View.GONE);
                }
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tapping the row that is already selected does nothing; any other row recenters the map
        // through changePos.
        if (position != selectPosition) {
            PoiInfo poiInfo = mInfoList.get(position);
            mapWrapper.changePos(poiInfo);
            selectPosition = position;
            adapter.setSelect(position);
        }
    }

    /**
     * Starts this screen for a result; the caller reads the updated LocationInfo from the
     * "location" extra.
     */
    public static void intoLocationForResult(Activity activity, Response078.LocationInfo locationInfo, int requestCode) {
        Intent intent = new Intent(activity, LocationAjustActivity.class);
        intent.putExtra("location", locationInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Map implementations behind one API; the activity forwards its resume, pause and destroy
     * calls to it.
     */
    interface IMapWrapper {

        void initData(Response078.LocationInfo locationInfo);

        void changePos(PoiInfo poiInfo);

        void onResume();

        void onPause();

        void onDestroy();
    }

    /**
     * The map wrapper uses this to deliver the nearby places around the location.
     */
    interface IDataCb {
        void callback(List<PoiInfo> data);
    }
}
