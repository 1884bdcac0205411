/*
 * Sends form-encoded POST or GET requests whose payload is a JSON string in a single text
 * parameter. It adds version, platform and optional token headers, and delivers results to a
 * YQNetCallBack. Each instance is bound to one YQNetContext and URL. Started calls are tracked per
 * context in a shared static registry and removed when they complete or are cancelled, and
 * callbacks are skipped once the context reports it is no longer alive. When caching is enabled,
 * responses are written to a shared disk cache keyed by url#requestText and replayed when there is
 * no network or the request fails. parseResponse turns the reply into onSuccess for code 0, logs
 * the user out on token expiry or login elsewhere, and otherwise reports onError; postSyncRequest
 * is a blocking variant that returns the parsed object.
 */
package com.belvitec.fiberhome.base.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.request.Request;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.moudle.register_login.NewLoginActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.cache.DiskLruCacheUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class YQNetWork {
    /**
     * Reported through onError when parse returns null instead of a response.
     */
    public static final int CODE_INVALID_JSON = -100;

    /**
     * Server result codes that trigger a logout instead of an error toast; in parseResponse they
     * still reach onError afterwards.
     */
    public static final int TOKEN_EXPIRED = 8;
    public static final int LOGIN_BY_OTHER = 9;

    /**
     * Shared by all instances; opened lazily by the first request made with caching enabled and
     * not closed in this class.
     */
    private static DiskLruCacheUtil diskLruCacheUtil;
    /**
     * Outstanding calls per screen context; a context key stays in the map only while its list has
     * at least one pending call.
     */
    private static Map<YQNetContext, List<RequestCall>> requestMap = new HashMap<>();

    private static void initDiskCache() {
        diskLruCacheUtil = DiskLruCacheUtil.open(MyApplication.getApplication());
    }

    /**
     * Creates the context's list on first use, so later calls for the same context append to it.
     */
    private static void addToContextStack(YQNetContext context, RequestCall httpHandler) { // 添加某界面对应的网络请求
        List<RequestCall> contextCalls = requestMap.get(context);
        if(contextCalls == null) {
            contextCalls = new ArrayList<>();
            requestMap.put(context, contextCalls);
        }
        contextCalls.add(httpHandler);
    }

    /**
     * Removes one occurrence of the call and drops the context key once its list is empty, so the
     * map does not keep contexts with nothing pending.
     */
    private static void removeContextRequest(@NonNull YQNetContext context, RequestCall httpHandler) {// 请求完成或取消 移除界面对应网络请求
        List<RequestCall> contextCalls = requestMap.get(context);
        if (contextCalls != null) {
            contextCalls.remove(httpHandler);
            if (contextCalls.isEmpty()) {
                requestMap.remove(context);
            }
        }
    }

    /**
     * 上下文
     */
    private YQNetContext context;
    /**
     * 句柄
     */
    private RequestCall requestCall;
    /**
     * When true, responses are written to and read back from the disk cache for this URL.
     */
    private boolean cache; //是否缓存
    private String url;//接口地址

    /**
     * Defaults to no caching.
     */
    public YQNetWork(@NonNull YQNetContext context, String url) {
        this(context, url, false);
    }


    public YQNetWork(@NonNull YQNetContext context, String url, boolean cache) {
        this.context = context;
        this.cache = cache;
        this.url = url;
    }

    /**
     * Only the most recent call started by this instance is held, so an earlier call replaced by a
     * later request is not cancelled here. Clearing the field makes a second cancel do nothing.
     */
    public void cancel() {
        if (requestCall != null) {
            removeContextRequest(context, requestCall);
            requestCall.cancel();
            requestCall = null;
        }
    }


    /**
     * The Request overloads serialize it to JSON with GsonUtils; this one shows toasts and sends
     * the token, while postSilent turns toasts off.
     */
    public void postRequest(Request request, YQNetCallBack netCallBack) {
        postRequest(true, true, GsonUtils.toJson(request), netCallBack);
    }

    public void postRequest(boolean token, Request request, YQNetCallBack netCallBack) {
        postRequest(true, token, GsonUtils.toJson(request), netCallBack);
    }

    public void postRequest(boolean showToast, boolean token, Request request, YQNetCallBack netCallBack) {
        postRequest(showToast, token, GsonUtils.toJson(request), netCallBack);
    }

    public void postSilent(Request request, YQNetCallBack netCallBack) {
        postRequest( false, true, GsonUtils.toJson(request), netCallBack);
    }

    /**
     * Asynchronous POST. Without network it answers from cache when possible, otherwise shows an
     * optional toast, calls onError with 404 and then onFinish. With network the call is
     * registered with the context so it can be cancelled, and results arrive through the
     * StringCallback.
     */
    public void postRequest(final boolean showToast, boolean token, final String requestStr, final YQNetCallBack netCallBack) {
        LogUtil.e("YQNetWork", requestStr);
        // The cache is opened here rather than at construction, so instances without caching never
        // touch disk.
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }
        if (!NetUtils.hasNetwork(context.getYQContext())) {
            if (cache && diskLruCacheUtil != null) {
                // Cache key is the URL and request text joined by '#', e.g. url "u" and text "{}"
                // give "u#{}"; saveCacheInfo writes under the same key.
                InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + requestStr);
                if (mCacheSteam != null) {
                    String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                    // A missing or empty cache entry falls through to the network-error path
                    // below.
                    if (!TextUtils.isEmpty(cacheInfo)) {
                        LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                        parseResponse(showToast, cacheInfo, netCallBack);
                        if (netCallBack != null) {
                            netCallBack.onFinish();
                        }
                        return;
                    }
                }
            }
            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestStr + "]");
            if (showToast) {
                ToastUtil.showShort(context.getYQContext(), "网络异常");
            }
            if (netCallBack != null) {
                // 404 here stands for no network on the device, not an HTTP status returned by a
                // server.
                netCallBack.onError(404, "网络异常");
            }
            if (netCallBack != null) {
                netCallBack.onFinish();
            }
        } else {
            // The JSON payload travels as the form field text; the token header is added only when
            // requested and a token is stored.
            PostFormBuilder builder = OkHttpUtils.post().url(url);
            final String version = MyApplication.getApplication().getVersion();
            if (version != null)
                builder.addHeader("YQ-Version", version);
            builder.addHeader("YQ-Platform", "android");
            if (token) {
                String tokenStr = MyApplication.getApplication().getUserToken();
                if (tokenStr != null)
                    builder.addHeader("YQ-Token", tokenStr);
            }
            builder.addParams("text", requestStr);
            final RequestCall requestCall = builder.build();

            // Both callbacks first unregister the call, then stop if the context is no longer
            // alive, so a destroyed screen receives neither a result nor onFinish.
            requestCall.execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (requestCall != null) {
                        removeContextRequest(context, requestCall);
                        if (context.isAlive()) {
                            // A failed request falls back to the cached answer for the same key
                            // before reporting an error.
                            if (YQNetWork.this.cache && diskLruCacheUtil != null) {
                                InputStream mCacheSteam = diskLruCacheUtil.read(YQNetWork.this.url + "#" + requestStr);
                                if (mCacheSteam != null) {
                                    String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                                    if (!TextUtils.isEmpty(cacheInfo)) {
                                        LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                                        parseResponse(showToast, cacheInfo, netCallBack);
                                        if (netCallBack != null) {
                                            netCallBack.onFinish();
                                        }
                                        return;
                                    }
                                }
                            }
                            if (showToast) {
                                ToastUtil.showShort(context.getYQContext(), "网络异常");
                            }
                            if (netCallBack != null) {
                                netCallBack.onError(404, "网络异常");
                            }
                            if (netCallBack != null) {
                                netCallBack.onFinish();
                            }
                        }
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    if (requestCall != null) {
                        removeContextRequest(YQNetWork.this.context, requestCall);
                        if (YQNetWork.this.context.isAlive()) {
                            // The raw response is cached before parsing, whatever result code it
                            // carries.
                            if (YQNetWork.this.cache) {
                                saveCacheInfo(response, requestStr);
                            }
                            parseResponse(showToast, response, netCallBack);
                        }
                    }
                }
            });
            // Kept so cancel can reach it; the call is also added to the shared registry under
            // this context.
            this.requestCall = requestCall;
            addToContextStack(context, requestCall);
        }
    }

    /**
     * Blocking variant that returns the parsed object instead of using callbacks. It returns null
     * when there is no network and no cached entry, when the response is not successful, or when
     * reading it throws IOException. Logout for token expiry or login elsewhere is handed to
     * postTaskOnMain while the object is still returned to the caller. The call is not registered
     * or stored, so cancel does not affect it.
     */
    public <T extends BaseResponse> T postSyncRequest(boolean showToast, boolean token, final String requestStr, Class<T> claz) {
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }
        if (!NetUtils.hasNetwork(context.getYQContext())) {
            if (cache && diskLruCacheUtil != null) {
                InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + requestStr);
                if (mCacheSteam != null) {
                    String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                    if (!TextUtils.isEmpty(cacheInfo)) {
                        LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                        // Cached replies are checked only for TOKEN_EXPIRED, not LOGIN_BY_OTHER.
                        final T t = GsonUtils.fromJson(cacheInfo, claz);
                        if (t.code == TOKEN_EXPIRED) {
                           final   T response=t;
                            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    NewLoginActivity.logoutTokenExpired(context.getYQContext(), response.message);
                                }
                            });

                        }

                        return t;
                    }
                }
            }
            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestStr + "]");
            if (showToast) {
                ToastUtil.showShort(context.getYQContext(), "网络异常");
            }
        } else {
            PostFormBuilder builder = OkHttpUtils.post().url(url);
            builder.addHeader("YQ-Version", MyApplication.getApplication().getVersion());
            builder.addHeader("YQ-Platform", "android");
            if (token) {
                String tokenStr = MyApplication.getApplication().getUserToken();
                if (tokenStr != null)
                    builder.addHeader("YQ-Token", tokenStr);
            }
            builder.addParams("text", requestStr);
            RequestCall requesCall = builder.build();
            try {
                // execute blocks the calling thread until the response arrives.
                Response response = requesCall.execute();
                if (response != null && response.isSuccessful()) {

                    // The body is read once as a string and parsed straight into claz; nothing is
                    // written to the cache on this path.
                    final T t = GsonUtils.fromJson(response.body().string(), claz);
                    if (t.code == TOKEN_EXPIRED) {
                        final  T response1=t;
                        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                            @Override
                            public void run() {
                                NewLoginActivity.logoutTokenExpired(context.getYQContext(), response1.message);
                            }
                        });
                    }else  if(t.code==LOGIN_BY_OTHER){
                        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                            @Override
                            public void run() {
                                NewLoginActivity.logoutByOther(context.getYQContext());
                            }
                        });

                    }
                    return t;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void getRequest(boolean showToast, boolean token, Request request, YQNetCallBack netCallBack) {
        getRequest(showToast, token, GsonUtils.toJson(request), netCallBack);
    }

    /**
     * Same flow as the POST version, but the payload goes out as the text parameter of a GET, and
     * only when it is non-empty.
     */
    public void getRequest(final boolean showToast, boolean token, final String requestStr, final YQNetCallBack netCallBack) {
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }
        if (!NetUtils.hasNetwork(context.getYQContext())) {
            if (cache && diskLruCacheUtil != null) {
                InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + requestStr);
                if (mCacheSteam != null) {
                    String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                    if (!TextUtils.isEmpty(cacheInfo)) {
                        LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                        parseResponse(showToast, cacheInfo, netCallBack);
                        if (netCallBack != null) {
                            netCallBack.onFinish();
                        }
                        return;
                    }
                }
            }
            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestStr + "]");
            if (showToast) {
                ToastUtil.showShort(context.getYQContext(), "网络异常");
            }
            if (netCallBack != null) {
                netCallBack.onError(404, "网络异常");
            }
            if (netCallBack != null) {
                netCallBack.onFinish();
            }
        } else {
            GetBuilder builder = OkHttpUtils.get();
            builder.url(url);
            builder.addHeader("YQ-Version", MyApplication.getApplication().getVersion());
            builder.addHeader("YQ-Platform", "android");

            if (token) {
                String tokenStr = MyApplication.getApplication().getUserToken();
                if (tokenStr != null)
                    builder.addHeader("YQ-Token", tokenStr);
            }
            if (!TextUtils.isEmpty(requestStr)) {
                builder.addParams("text", requestStr);
            }
            RequestCall request = builder.build();

            request.execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Both callbacks here test the instance field requestCall, so once cancel has
                    // cleared it neither result is delivered.
                    if (YQNetWork.this.requestCall != null) {
                        removeContextRequest(YQNetWork.this.context, requestCall);

                        if (YQNetWork.this.context.isAlive()) {
                            if (YQNetWork.this.cache && diskLruCacheUtil != null) {
                                InputStream mCacheSteam = diskLruCacheUtil.read(YQNetWork.this.url + "#" + requestStr);
                                if (mCacheSteam != null) {
                                    String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                                    if (!TextUtils.isEmpty(cacheInfo)) {
                                        LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                                        parseResponse(showToast, cacheInfo, netCallBack);
                                        if (netCallBack != null) {
                                            netCallBack.onFinish();
                                        }
                                        return;
                                    }
                                }
                            }
                            if (showToast) {
                                ToastUtil.showShort(YQNetWork.this.context.getYQContext(), "网络异常");
                            }
                            if (netCallBack != null) {
                                netCallBack.onError(404, "网络异常");
                            }
                            if (netCallBack != null) {
                                netCallBack.onFinish();
                            }
                        }
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    if (requestCall != null) {
                        removeContextRequest(YQNetWork.this.context, requestCall);
                        if (YQNetWork.this.context.isAlive()) {
                            if (YQNetWork.this.cache) {
                                saveCacheInfo(response, requestStr);
                            }
                            parseResponse(showToast, response, netCallBack);
                        }
                    }
                }
            });
            this.requestCall = request;
            addToContextStack(context, request);
        }
    }

    /**
     * Reads a cached answer without any network call. It uses the shared cache only if an earlier
     * caching request has opened it; on a miss it reports -500 followed by onFinish, and on a hit
     * parseResponse reports the result with toasts off.
     */
    public void getCacheResponse(Request request, YQNetCallBack netCallBack) {
        if (diskLruCacheUtil != null) {
            InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + GsonUtils.toJson(request));
            if (mCacheSteam != null) {
                String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                if (!TextUtils.isEmpty(cacheInfo)) {
                    LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                    parseResponse(false, cacheInfo, netCallBack);
                    return;
                }
            }
        }
        if (netCallBack != null) {
            netCallBack.onError(-500, "没有缓存");
        }
        if (netCallBack != null) {
            netCallBack.onFinish();
        }
    }


    /**
     * 解析response
     *
     * @param response
     * @param netCallBack
     */
    private void parseResponse(final boolean showToast, final String response, final YQNetCallBack netCallBack) {
        // With no callback nothing is parsed and no callback runs, not even onFinish.
        if (netCallBack != null) {
            // parse runs in run(), and its result is passed to postForeground, where codes are
            // dispatched and toasts and logout are triggered.
            BGTaskExecutors.executors().post(new AsyncRunnable<BaseResponse>() {
                @Override
                public BaseResponse run() {
                    return netCallBack.parse(response);
                }

                @Override
                public void postForeground(BaseResponse result) {
                    // Code 0 is the only success value; e.g. code 8 logs out as token expired, 9
                    // logs out as logged in elsewhere, and any other code shows the server message
                    // when showToast is set.
                    if (result != null && result.code == 0) {
                        netCallBack.onSuccess(result);
                    } else {
                        int code;
                        String message;
                        if (result == null) {
                            // A null parse result becomes CODE_INVALID_JSON with a generic
                            // network-error message.
                            code = CODE_INVALID_JSON;
                            message = "网络异常";
                        } else {
                            code = result.code;
                            message = result.message;
                        }
                        if (code == TOKEN_EXPIRED) {
                            NewLoginActivity.logoutTokenExpired(context.getYQContext(), message);
                        } else if(code == LOGIN_BY_OTHER){
                            NewLoginActivity.logoutByOther(context.getYQContext());
                        }else if (showToast){
                            ToastUtil.showShort(context.getYQContext(), message);
                        }
                        // onError is called for every non-success, including the logout cases, and
                        // onFinish follows in both branches.
                        netCallBack.onError(code, message);
                    }
                    if (netCallBack != null) {
                        netCallBack.onFinish();
                    }
                }
            });
        }
    }

    /**
     * Writes the raw response text as a background task under the same url#request key used for
     * reads; response.getBytes uses the platform default charset.
     */
    private void saveCacheInfo(final String response, final String requestInfo) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                if (diskLruCacheUtil != null) {
                    diskLruCacheUtil.write(url + "#" + requestInfo, new ByteArrayInputStream(response.getBytes()));
                }
            }
        });
    }

}
