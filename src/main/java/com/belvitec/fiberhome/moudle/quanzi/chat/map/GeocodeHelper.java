/*
 * Turns a latitude and longitude into a list of nearby places by calling the Baidu or AMap
 * reverse-geocoding web API through one shared OkHttpClient. Each public geocode method builds a
 * URL with a key read from manifest meta-data, then request enqueues it. The asynchronous response
 * is parsed into GeoModel objects, and deliver posts that list to the main thread, or posts null
 * on a network or parse failure. Callers get the Call back and can cancel it. When the response
 * has no POIs, a single entry built from formatted_address is returned instead.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.map;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 逆地址解析：用百度 / 高德的 Web 服务把经纬度换成附近地点（最近的在前），结果在主线程回调；
 * 接口 key 取自 manifest 的 com.baidu.lbsapi.API_KEY / com.amap.api.v2.apikey
 */
public class GeocodeHelper {

    // 百度 / 高德 Web 服务的地址；设置了本机替身服务器 (yq.server) 时指向它
    static final String BAIDU_API = CommonServer.localServer() != null ? CommonServer.localServer() : "http://api.map.baidu.com";
    /**
     * Both constants are evaluated once, when the class loads, so a later change in what
     * CommonServer.localServer() returns is not seen here.
     */
    static final String AMAP_API = CommonServer.localServer() != null ? CommonServer.localServer() : "http://restapi.amap.com";

    /**
     * One candidate place. lat and lon start as the queried point and are replaced by the POI's
     * own coordinates when the response gives them.
     */
    public static class GeoModel {
        public String name;
        public String address;
        public String province;
        public String city;
        public double lat;
        public double lon;
    }

    /**
     * Called on the main thread with the parsed list, or with null when the request or the parsing
     * failed.
     */
    public interface IGeocodeCb {
        void callback(List<GeoModel> data);
    }

    /**
     * One client serves both providers. mainHandler moves results off OkHttp's callback thread.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Call geocodeWithBaidu(double lat, double lon, IGeocodeCb cb) {
        String url = BAIDU_API + "/geocoder/v2/?output=json&pois=1&location=" + lat + "," + lon
                + "&ak=" + apiKey("com.baidu.lbsapi.API_KEY");
        return request(url, true, lat, lon, cb);
    }

    public static Call geocodeWithGaode(double lat, double lon, IGeocodeCb cb) {
        // AMap takes longitude first, while the Baidu URL above puts latitude first.
        String url = AMAP_API + "/v3/geocode/regeo?extensions=all&location=" + lon + "," + lat
                + "&key=" + apiKey("com.amap.api.v2.apikey");
        return request(url, false, lat, lon, cb);
    }

    /**
     * Reads a string from the application's manifest meta-data. It returns an empty string when
     * there is no meta-data bundle, no such entry, or the package lookup fails, so the URL is
     * still built, with an empty key.
     */
    static String apiKey(String metaName) {
        try {
            MyApplication app = MyApplication.getApplication();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString(metaName, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static Call request(String url, final boolean baidu, final double lat, final double lon, final IGeocodeCb cb) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(cb, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // list stays null if reading the body or parse throws, for example on bad JSON or
                // a missing result, regeocode or addressComponent. The callback then receives
                // null, just as on a network failure.
                List<GeoModel> list = null;
                try {
                    list = parse(response.body().string(), baidu, lat, lon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deliver(cb, list);
            }
        });
        return call;
    }

    /**
     * Even null results are posted, so every callback runs on the main thread. cb must not be
     * null.
     */
    private static void deliver(final IGeocodeCb cb, final List<GeoModel> list) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.callback(list);
            }
        });
    }

    private static List<GeoModel> parse(String body, boolean baidu, double lat, double lon) throws Exception {
        JSONObject result = new JSONObject(body).getJSONObject(baidu ? "result" : "regeocode");
        JSONObject component = result.getJSONObject("addressComponent");
        String province = component.optString("province");
        // 高德直辖市的 city 为空数组
        String city = component.opt("city") instanceof String ? component.optString("city") : province;
        List<GeoModel> list = new ArrayList<>();
        JSONArray pois = result.optJSONArray("pois");
        for (int i = 0; pois != null && i < pois.length(); i++) {
            JSONObject poi = pois.getJSONObject(i);
            GeoModel model = model(poi.optString("name"), poi.optString(baidu ? "addr" : "address"), province, city, lat, lon);
            // Baidu gives a point object with x as longitude and y as latitude, and a missing x or
            // y falls back to the queried coordinate. AMap gives a "lon,lat" string, so
            // "116.40,39.90" sets lon 116.40 and lat 39.90.
            if (baidu && poi.optJSONObject("point") != null) {
                model.lon = poi.getJSONObject("point").optDouble("x", lon);
                model.lat = poi.getJSONObject("point").optDouble("y", lat);
            } else if (!baidu && poi.optString("location").contains(",")) {
                String[] location = poi.optString("location").split(",");
                model.lon = Double.parseDouble(location[0]);
                model.lat = Double.parseDouble(location[1]);
            }
            list.add(model);
        }
        // Keeps the result non-empty. With no POIs, the formatted address serves as both name and
        // address at the queried point.
        if (list.isEmpty()) {
            String address = result.optString("formatted_address");
            list.add(model(address, address, province, city, lat, lon));
        }
        return list;
    }

    private static GeoModel model(String name, String address, String province, String city, double lat, double lon) {
        GeoModel model = new GeoModel();
        model.name = name;
        model.address = address;
        model.province = province;
        model.city = city;
        model.lat = lat;
        model.lon = lon;
        return model;
    }
}
