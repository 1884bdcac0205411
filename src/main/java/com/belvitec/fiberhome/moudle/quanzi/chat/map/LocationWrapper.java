/*
 * Gets one device location for a check-in and turns it into a Response078.LocationInfo, which is
 * handed to a RequestCallback. The Baidu client is set up in the constructor and started by
 * requestLocation. The Gaode (AMap) client is built on the first getGeoWithGaode call. Each
 * listener stops its client on the first result and logs an analytics event through TCAgent. It
 * then picks an address label: a saved site whose radius covers the point, else a POI or SDK
 * address, else an asynchronous reverse-geocode through GeocodeHelper. The shared locationCallback
 * is nulled by destroy, and every delivery checks it, so results that arrive later are dropped.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.map;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;
import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.ResultMap;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationWrapper {
    private static final String TAG = LocationWrapper.class.getSimpleName();

    /**
     * Stored in LocationInfo.type to record which provider produced the result, including results
     * from the reverse-geocode fallbacks.
     */
    public static final int TYPE_BAIDU = 1;
    public static final int TYPE_GAODE = 2;
    /**
     * Saved check-in sites read from the "sign_address_list" preference. It stays null when that
     * preference is empty, and then matchMapAdress never matches.
     */
    private List<ResultMap.MapAddress> mapAddresses;
    private Context appContext;
    /**
     * Set to null by destroy. Every listener and geocode callback checks it before calling, so
     * nothing is delivered after destroy.
     */
    private RequestCallback locationCallback;
    /**
     * Created once in the constructor and shared by requestLocation, stopLocation, destroy and the
     * Baidu listener, which stops it.
     */
    private LocationClient mBDLocationClient;
    //百度定位callback
    private BaiduLocationListener mBDLocationListener;
    //高德定位
    public AMapLocationClient mGDLocationClient = null;
    //高德定位callback
    public AMapLocationListener mGDLocationListener = null;

    /**
     * A null callback is rejected up front because results only ever leave this class through it.
     */
    public LocationWrapper(RequestCallback callback) throws IllegalArgumentException {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        locationCallback = callback;
        // The application context is used for both SDK clients, for string resources and for the
        // analytics calls.
        appContext = MyApplication.getContext();
        initBaiduLocation();
        initMapAddress();
    }

    private void initMapAddress() {
        // Loads the saved sites only once, so changes to the preference made after construction
        // are not seen by this instance.
        if (mapAddresses == null) {
            String addressJson = PreferenceUtils.getPrefString(appContext, "sign_address_list", "");
            if (!TextUtils.isEmpty(addressJson)) {
                mapAddresses = GsonUtils.fromJson(addressJson, new TypeToken<List<ResultMap.MapAddress>>() {
                }.getType());
            }
        }
    }

    /**
     * Sets up a single high-accuracy Baidu request in bd09ll coordinates. Gaode fixes are
     * converted to Baidu coordinates before site matching, so both paths compare against the saved
     * sites in the same system.
     */
    private void initBaiduLocation() {
        mBDLocationClient = new LocationClient(appContext);
        mBDLocationListener = new BaiduLocationListener();
        mBDLocationClient.registerLocationListener(mBDLocationListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0); //单次定位
        // The address string and POI list requested here feed getBDLocationAdress and
        // LocationInfo.oriAddressDes.
        option.setIsNeedAddress(true);
        option.setProdName(MyApplication.getContext().getPackageName());
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        mBDLocationClient.setLocOption(option);
    }

    /**
     * Each call starts one new fix. The result arrives asynchronously in BaiduLocationListener,
     * which stops the client itself.
     */
    public void requestLocation() {
        mBDLocationClient.start();
    }

    public void stopLocation() {
        mBDLocationClient.stop();

        // The Gaode client exists only after getGeoWithGaode has run once, so it may still be null
        // here.
        if (mGDLocationClient != null) {
            mGDLocationClient.stopLocation();
        }
    }

    public void destroy() {
        // The callback is cleared first, so any fix or geocode already in flight is discarded when
        // it returns.
        locationCallback = null;

        if (mBDLocationListener != null && mBDLocationClient != null) {
            mBDLocationClient.unRegisterLocationListener(mBDLocationListener);
        }

        if (mGDLocationClient != null) {
            mGDLocationClient.onDestroy();
        }
    }

    //检测坐地址是否在固定地址范围内
    private String matchMapAdress(final double lat, final double lng) {
        // Returns the address of the first saved site in list order whose radius covers the point,
        // or null. Sites with radius 0 are skipped entirely.
        String address = null;
        if (mapAddresses != null) {
            for (ResultMap.MapAddress map : mapAddresses) {
                if (map.radius == 0)
                    continue;
                // The distance is truncated to whole meters before the comparison. For a site with
                // radius 200, a distance of 200.9 becomes 200 and still matches, because only dis
                // > radius rejects; 201.3 becomes 201 and is rejected.
                int dis = (int) DistanceUtil.getDistance(new LatLng(map.latitude, map.longitude), new LatLng(lat, lng));
                if (dis > map.radius) {
                    continue;
                } else {
                    return map.address;
                }
            }
        }

        return address;
    }

    //获取BD地址描述信息
    private String getBDLocationAdress(BDLocation location) {
        // Picks the first POI whose name contains the R.string.fiberhome text, else the first POI,
        // else getAddrStr. The result may be null or empty, and the caller then falls back to
        // reverse-geocoding.
        String addr = null;
        List<Poi> list = location.getPoiList();
        if (list != null && list.size() > 0) {
            //先在POI中找含公司名称的点
            for (Poi poi : list) {
                if (poi.getName().contains(appContext.getString(R.string.fiberhome))) {
                    addr = poi.getName();
                    break;
                }
            }

            if (addr == null) { //如果没有，则取POI最重要的点
                addr = list.get(0).getName();
            }
        }
        if (TextUtils.isEmpty(addr)) {
            addr = location.getAddrStr();
        }

        return addr;
    }

    /**
     * Provinces for which getDisplayAddress puts only the city before the address, instead of
     * province plus city.
     */
    private static final String ZXCities[] = new String[]{"北京市", "天津市", "上海市", "重庆市"};

    /**
     * The client is built lazily on the first call, and later calls reuse it. The fix is delivered
     * to GDMapLocationListener.
     */
    public void getGeoWithGaode() {
        if (mGDLocationClient == null) {
            initGDLocation();
        }

        mGDLocationClient.startLocation();
    }

    /**
     * Sets up a single high-accuracy Gaode request with address data, so the listener can use
     * getPoiName, getAddress, getProvince and getCity.
     */
    private void initGDLocation() {
        mGDLocationClient = new AMapLocationClient(appContext);
        mGDLocationListener = new GDMapLocationListener();
        mGDLocationClient.setLocationListener(mGDLocationListener);

        //设置为高精度定位模式
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        // Single fix. The listener also calls stopLocation as soon as a result arrives.
        locationOption.setOnceLocation(true);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        locationOption.setInterval(2000);

        //给定位客户端对象设置定位参数
        mGDLocationClient.setLocationOption(locationOption);
    }

    /**
     * Builds the check-in sentence; a null oriAddr gives "". An address that contains the
     * R.string.fiberhome text is used as-is. Any other address gets the province and city put in
     * front, or only the city for the provinces in ZXCities, and null parts count as "". Example:
     * province "湖北省", city "武汉市", oriAddr "光谷广场" gives "在湖北省武汉市光谷广场签到啦！".
     */
    static String getDisplayAddress(Context ctx, String oriAddr, String province, String city) {
        String displayAddr = "";

        if (oriAddr == null) {
            displayAddr = "";
        } else {
            String lastAddr = "";
            if (oriAddr.contains(ctx.getString(R.string.fiberhome))) {
                lastAddr = oriAddr;
            } else {
                if (province == null) {
                    province = "";
                }

                if (city == null) {
                    city = "";
                }

                boolean isZXCity = false;
                for (String ZXCity : ZXCities) {
                    if (ZXCity.equals(province)) {
                        isZXCity = true;
                        break;
                    }
                }
                if (isZXCity) {
                    lastAddr = city + oriAddr;
                } else {
                    lastAddr = province + city + oriAddr;
                }
            }
            displayAddr = "在" + lastAddr + "签到啦！";
        }

        return displayAddr;
    }

    /**
     * Converts a COMMON-type coordinate into Baidu's system. The result is used only for site
     * matching; the LocationInfo keeps the original Gaode coordinates.
     */
    private LatLng convertToBaidu(double sourceLatitude, double sourceLongitude) {
        //将高德(COMMON)坐标转换成百度坐标
        CoordinateConverter converter = new CoordinateConverter();
        converter.coord(new LatLng(sourceLatitude, sourceLongitude)).from(CoordinateConverter.CoordType.COMMON);
        return converter.convert();
    }

    //上传百度定位信息
    private void uploadBDLocationEvent(BDLocation location) {
        // Error-type results also attach the device model and SDK level; successful and cached
        // fixes send only accuracy and coordinates. The chosen message becomes the event label.
        Map<String, String> map = new HashMap<>();
        String msg;
        map.put("精度:", "" + location.getRadius());
        map.put("经度:", "" + location.getLatitude());
        map.put("纬度:", "" + location.getLongitude());
        switch (location.getLocType()) {
            case BDLocation.TypeGpsLocation:
                msg = "百度Gps定位成功";
                break;
            case BDLocation.TypeNetWorkLocation:
                msg = "百度网络定位成功";
                break;
            case BDLocation.TypeOffLineLocationNetworkFail:
                msg = "百度离线定位网络失败";
                map.put("手机型号", android.os.Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            case BDLocation.TypeOffLineLocationFail:
                msg = "百度离线定位失败";
                map.put("手机型号", android.os.Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            case BDLocation.TypeOffLineLocation:
                msg = "百度离线定位成功";
                break;
            case BDLocation.TypeServerError:
                msg = "百度定位服务器错误";
                map.put("手机型号", android.os.Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            case BDLocation.TypeNetWorkException:
                msg = "百度定位网络异常";
                map.put("手机型号", android.os.Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            case BDLocation.TypeCriteriaException:
                msg = "百度定位没有定位依据";
                map.put("手机型号", android.os.Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            case BDLocation.TypeCacheLocation:
                msg = "百度定位缓存";
                break;
            default:
                msg = "百度定位sdk异常";
                map.put("手机型号", android.os.Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
        }

        TCAgent.onEvent(appContext, "百度定位事件", msg, map);
    }

    //上传高德定位信息
    private void uploadGDLocationEvent(AMapLocation amapLocation) {
        Map<String, String> map = new HashMap<>();
        // An event is sent even for a null fix, with empty attributes. The label is always the
        // device model, and the error info is included even when the fix succeeded.
        if (amapLocation != null) {
            map.put("精度:", "" + amapLocation.getAccuracy());
            map.put("经度:", "" + amapLocation.getLatitude());
            map.put("纬度:", "" + amapLocation.getLongitude());
            map.put("ErrorCode:", amapLocation.getErrorInfo());
            map.put("android版本号:", "" + android.os.Build.VERSION.SDK_INT);
        }
        TCAgent.onEvent(appContext, "高德定位事件", android.os.Build.MODEL, map);
    }

    //通过百度逆地址解析得到地址信息
    private void geocodeWithBaiduMap(final double lat, final double lon) {
        // Reverse-geocode fallback for a Baidu fix with no usable address. Accuracy is set to 0
        // because geocoding gives no radius. A null or empty result list still reports onSuccess,
        // with an empty oriAddress and no province or city.
        GeocodeHelper.geocodeWithBaidu(lat, lon, new GeocodeHelper.IGeocodeCb() {
            @Override
            public void callback(List<GeocodeHelper.GeoModel> data) {
                String newAddr = "";

                Response078.LocationInfo li = new Response078.LocationInfo(lat, lon);
                if (data != null && data.size() > 0) {
                    GeocodeHelper.GeoModel geoModel = data.get(0);
                    newAddr = geoModel.name;
                    li.province = geoModel.province;
                    li.city = geoModel.city;
                }
                li.setAccuracy(0);
                li.oriAddress = newAddr;
                li.address = getDisplayAddress(appContext, li.oriAddress, li.province, li.city);
                li.oriAddressDes = "";
                li.type = TYPE_BAIDU;

                if (locationCallback != null) {
                    locationCallback.onSuccess(li);
                }
            }
        });
    }

    //尝试高德逆地址解析获取地址信息
    private void geocodeWithGaodeMap(final double lat, final double lon) {
        // Same as the Baidu fallback, but it takes the unconverted Gaode coordinates and tags the
        // result TYPE_GAODE.
        GeocodeHelper.geocodeWithGaode(lat, lon, new GeocodeHelper.IGeocodeCb() {
            @Override
            public void callback(List<GeocodeHelper.GeoModel> data) {
                String newAddr = "";
                Response078.LocationInfo li = new Response078.LocationInfo(lat, lon);
                if (data != null && data.size() > 0) {
                    GeocodeHelper.GeoModel geoModel = data.get(0);
                    newAddr = geoModel.name;
                    li.province = geoModel.province;
                    li.city = geoModel.city;
                }
                li.setAccuracy(0);
                li.oriAddress = newAddr;
                li.oriAddressDes = "";
                li.address = getDisplayAddress(appContext, li.oriAddress, li.province, li.city);
                li.type = TYPE_GAODE;

                if (locationCallback != null) {
                    locationCallback.onSuccess(li);
                }
            }
        });
    }

    /**
     * One fix ends in onSuccess or onFailure, directly or, for the geocode fallback, through its
     * callback, unless destroy cleared the callback first.
     */
    public interface RequestCallback {
        void onSuccess(Response078.LocationInfo locationInfo);

        void onFailure();
    }

    /**
     * A null fix or a non-zero error code ends in onFailure. Otherwise the label is chosen in this
     * order: a saved site matched on the converted coordinates, then the Gaode POI name, then a
     * Gaode reverse-geocode.
     */
    private class GDMapLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // The client is stopped before anything else, so only this first result is handled.
            mGDLocationClient.stopLocation();
            uploadGDLocationEvent(amapLocation);

            if (amapLocation == null) {
                if (locationCallback != null) {
                    locationCallback.onFailure();
                }
            } else if (amapLocation.getErrorCode() == 0) {
                LatLng baiduLl = convertToBaidu(amapLocation.getLatitude(), amapLocation.getLongitude());
                String address = matchMapAdress(baiduLl.latitude, baiduLl.longitude);
                //先匹配固定地址范围是否在其内
                if (TextUtils.isEmpty(address)) {
                    String poiName = amapLocation.getPoiName();
                    if (TextUtils.isEmpty(poiName)) { //如果没有获得POIName 则直接调用地理编码API计算
                        LogUtil.error("gaode geocode");
                        geocodeWithGaodeMap(amapLocation.getLatitude(), amapLocation.getLongitude());
                    } else {
                        if (TextUtils.isEmpty(poiName)) {
                            poiName = amapLocation.getAddress();
                        }

                        // Result with a POI name. Province, city and country come from Gaode, and
                        // the full Gaode address goes to oriAddressDes.
                        Response078.LocationInfo li = new Response078.LocationInfo(amapLocation.getLatitude(), amapLocation.getLongitude());
                        li.oriAddress = poiName;
                        li.province = amapLocation.getProvince();
                        li.city = amapLocation.getCity();
                        li.country = amapLocation.getCountry();
                        li.address = getDisplayAddress(appContext, li.oriAddress, li.province, li.city);
                        li.oriAddressDes = amapLocation.getAddress();
                        li.type = TYPE_GAODE;

                        if (locationCallback != null) {
                            locationCallback.onSuccess(li);
                        }
                    }
                } else {
                    // The matched site's address is the label. Province and city still come from
                    // the Gaode fix, and country is left unset on this path.
                    Response078.LocationInfo li = new Response078.LocationInfo(amapLocation.getLatitude(), amapLocation.getLongitude());
                    li.oriAddress = address;
                    li.province = amapLocation.getProvince();
                    li.city = amapLocation.getCity();
                    li.address = getDisplayAddress(appContext, li.oriAddress, li.province, li.city);
                    li.oriAddressDes = amapLocation.getAddress();
                    li.type = TYPE_GAODE;

                    if (locationCallback != null) {
                        locationCallback.onSuccess(li);
                    }
                }
            } else {
                if (locationCallback != null) {
                    locationCallback.onFailure();
                }
            }
        }
    }

    /**
     * Only GPS and network fix types count as a location; offline, cached, server and other error
     * types go straight to onFailure.
     */
    public class BaiduLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The client is stopped at once, so one fix is handled per requestLocation call.
            mBDLocationClient.stop();
            uploadBDLocationEvent(location);

            switch (location.getLocType()) {
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeNetWorkLocation:
                    //先匹配固定地址范围是否在其内
                    String address = matchMapAdress(location.getLatitude(), location.getLongitude());
                    // The POI or address lookup runs only when no saved site matched. A matched
                    // site with an empty address is not replaced here, but it is then caught by
                    // the isEmpty check below and sent to geocoding.
                    if (address == null) {
                        address = getBDLocationAdress(location);
                    }

                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    if (TextUtils.isEmpty(address)) {
                        LogUtil.error("baidu geocode");
                        geocodeWithBaiduMap(lat, lon);
                    } else {
                        // The accuracy is taken from the fix radius, unlike the geocode fallback,
                        // which sets it to 0.
                        Response078.LocationInfo li = new Response078.LocationInfo(lat, lon);
                        li.setAccuracy(location.getRadius());
                        li.oriAddress = address;
                        li.address = getDisplayAddress(appContext, li.oriAddress, location.getProvince(), location.getCity());
                        li.province = location.getProvince();
                        li.city = location.getCity();
                        li.country = location.getCountry();
                        li.oriAddressDes = location.getAddrStr();
                        li.type = TYPE_BAIDU;

                        if (locationCallback != null) {
                            locationCallback.onSuccess(li);
                        }
                    }
                    break;
                default:
                    if (locationCallback != null) {
                        locationCallback.onFailure();
                    }
                    break;
            }
        }
    }
}
