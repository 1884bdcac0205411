/*
 * Sends app API calls as form POSTs whose JSON body travels in a single "text" parameter, with
 * version, platform and token headers added by buildPostFormBuilder, and hands the raw reply
 * string to a RequestCallback. When caching is requested, a disk cache keyed by url + "#" + body
 * answers while offline or after a failed call, and each successful reply is written back to it on
 * a background task. Each asynchronous post is recorded under its Context in requestMap so
 * cancelRequests can stop a screen's calls together. Replies that parse to a BaseResponse with
 * code 8 or 9 trigger the matching NewLoginActivity logout. postSync, get and downloadFile are the
 * blocking, typed-GET and file variants.
 */
package com.belvitec.fiberhome.util;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.request.Request;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.moudle.register_login.NewLoginActivity;
import com.belvitec.opensource.cache.DiskLruCacheUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;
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

public class MyHttpUtils {

    /**
     * In-flight calls grouped by Context. A list is created on the first tracked call for a
     * context, and the key is removed only by cancelRequests.
     */
    private static Map<Context, List<RequestCall>> requestMap = new HashMap<Context, List<RequestCall>>();

    /**
     * Opened lazily by the first call that needs caching and null until then, which makes
     * getRespFromCache return null.
     */
    private static DiskLruCacheUtil diskLruCacheUtil;

    /**
     * Uncached shortcut: passes cache false, and the next overload then fixes showToast to true.
     */
    public static RequestCall post(Context context, String urlString, String request,
                                   RequestCallback myCallback) {
        return post(false, context, urlString, request, myCallback);
    }

    /**
     * The Gson JSON of the request object is both the "text" form value and the second half of the
     * cache key.
     */
    public static RequestCall post(boolean cache, Context context, String urlString, Request request,
                                   RequestCallback myCallback) {
        return post(cache, context, urlString, GsonUtils.toJson(request), myCallback);
    }

    /**
     * The call is tracked under the application context, so only cancelRequests on that context
     * cancels it.
     */
    public static RequestCall post(boolean cache, String urlString, Request request,
                                   RequestCallback myCallback) {
        return post(cache, MyApplication.getApplication(), urlString, GsonUtils.toJson(request), myCallback);
    }

    public static RequestCall post(boolean cache, Context context, String urlString, String request,
                                   RequestCallback myCallback) {
        // Fixes showToast to true, so an offline call without a cached answer shows the
        // network-error toast.
        return post(true, cache, context, urlString, request, myCallback);
    }

    private static void initDiskCache() {
        diskLruCacheUtil = DiskLruCacheUtil.open(MyApplication.getApplication());
    }

    /**
     * Offline, answers from the cache when allowed, otherwise calls back with null, and returns
     * null in both cases. Online, it builds the call, runs it asynchronously and registers it
     * under the context. showToast affects only the offline branch.
     */
    public static RequestCall post(boolean showToast, final boolean cache, final Context context, final String url, final String request,
                                   final RequestCallback myCallback) {
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }
        // Stays null on every offline return, so callers must accept a null RequestCall.
        RequestCall request1 = null;
        if (!NetUtils.hasNetwork(context)) {
            if (cache && diskLruCacheUtil != null) {
                // Example: url "U" with body {"a":1} reads the entry U#{"a":1}, so the same
                // endpoint with a different body is a separate entry.
                InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + request);
                if (mCacheSteam != null) {
                    String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                    // An empty cached string counts as a miss and falls through to the offline
                    // error handling.
                    if (!TextUtils.isEmpty(cacheInfo)) {
                        LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                        if (myCallback != null)
                            myCallback.success(cacheInfo);
                        return request1;
                    }
                }
            }
            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + request + "]");
            if (showToast)
                ToastUtil.showShort(context, "网络异常");
            // A null argument means "no data", both here and in the error callbacks below.
            if (myCallback != null)
                myCallback.success(null);
            return request1;
        }

        // Headers are read when the call is built, so a token changed later does not affect this
        // call.
        final RequestCall request2 = buildPostFormBuilder(url).addParams("text", request).build();
        final RequestCall call1 = request2;//主要是为了后面onError引用什么的
        request2.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A cancelled call reports null without a toast or a cache lookup.
                if (call.isCanceled()) {
                    myCallback.success(null);
                    return;
                }
                // A usable cached copy replaces the failure, and the method returns before the
                // toast and before the call is removed from requestMap.
                if (cache && diskLruCacheUtil != null) {
                    InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + request);
                    if (mCacheSteam != null) {
                        String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                        if (!TextUtils.isEmpty(cacheInfo)) {
                            LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                            if (myCallback != null) {
                                myCallback.success(cacheInfo);
                                return;
                            }
                        }
                    }
                }
                // This toast is shown whatever showToast was.
                ToastUtil.showShort("网络异常");
                myCallback.success(null);
                removeContextRequest(context, call1);
            }

            @Override
            public void onResponse(final String response, int id) {
                // The callback runs before the cache write and the logout check, so it receives
                // the reply even when that reply triggers a logout.
                myCallback.success(response);
                if (cache) {
                    // The disk write runs on a background executor, and the entry always holds the
                    // last successful reply for that key.
                    BGTaskExecutors.executors().postBg(new Runnable() {
                        @Override
                        public void run() {
                            if (diskLruCacheUtil != null)
                                diskLruCacheUtil.write(url + "#" + request, new ByteArrayInputStream(response.getBytes()));
                        }
                    });
                }
                // Each reply is also parsed as BaseResponse; a reply that does not parse gives
                // null and skips the code check.
                BaseResponse response1 = GsonUtils.fromJson(response, BaseResponse.class);
                if (response1 != null) {
                    // Code 8 logs out with the server's message, code 9 calls logoutByOther, and
                    // any other code leaves the session alone.
                    if (response1.code == 8) {
                        NewLoginActivity.logoutTokenExpired(context, response1.message);
                    } else if (response1.code == 9) {
                        NewLoginActivity.logoutByOther(context);
                    }
                }
                removeContextRequest(context, call1);
            }
        });
        // Registered after execute returns; each callback removes it again when it finishes.
        addToContextStack(context, request2);
        return request2;
    }

    /**
     * Cache-first variant: delivers a cached reply at once when one exists, then always sends the
     * request, so the callback can run twice, first with the cached text and then with the fresh
     * reply or null. There is no network check or toast, and every reply is cached.
     */
    public static RequestCall postCache(final Context context, final String url, final String request,
                                        final RequestCallback myCallback) {
        // Opens the cache without a flag, because this method always reads and writes it.
        if (diskLruCacheUtil == null)
            initDiskCache();

        //只是获取缓存
        if (diskLruCacheUtil != null) {
            InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + request);
            if (mCacheSteam != null) {
                String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                if (!TextUtils.isEmpty(cacheInfo)) {
                    LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                    if (myCallback != null)
                        myCallback.success(cacheInfo);
                }
            }
        }

        final RequestCall request1 = buildPostFormBuilder(url).addParams("text", request).build();
        request1.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (call.isCanceled()) {
                    LogUtil.d("myCallback");
                    myCallback.success(null);
                    return;
                }
                if (diskLruCacheUtil != null) {
                    InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + request);
                    if (mCacheSteam != null) {
                        String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                        if (!TextUtils.isEmpty(cacheInfo)) {
                            LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                            if (myCallback != null) {
                                myCallback.success(cacheInfo);
                                return;
                            }
                        }
                    }
                }
                // Reached only when no usable cached copy exists; reports null silently.
                myCallback.success(null);
                removeContextRequest(context, request1);
            }

            @Override
            public void onResponse(final String response, int id) {
                myCallback.success(response);
                // Unlike post, the fresh reply is written to the cache unconditionally.
                BGTaskExecutors.executors().postBg(new Runnable() {
                    @Override
                    public void run() {
                        if (diskLruCacheUtil != null)
                            diskLruCacheUtil.write(url + "#" + request, new ByteArrayInputStream(response.getBytes()));
                    }
                });
                BaseResponse response1 = GsonUtils.fromJson(response, BaseResponse.class);
                if (response1 != null) {
                    if (response1.code == 8) {
                        NewLoginActivity.logoutTokenExpired(context, response1.message);
                    } else if (response1.code == 9) {
                        NewLoginActivity.logoutByOther(context);
                    }
                }
                removeContextRequest(context, request1);
            }
        });
        addToContextStack(context, request1);
        return request1;
    }

    /**
     * Removes only this call and leaves the context's list, even when it becomes empty. Nothing
     * happens when the context has no list.
     */
    private static void removeContextRequest(Context context, RequestCall httpHandler) {
        List<RequestCall> sthHandlers = requestMap.get(context);
        if (sthHandlers != null) {
            sthHandlers.remove(httpHandler);
        }
    }

    /**
     * Creates the context's list on first use. Adding the same call twice stores it twice.
     */
    private static void addToContextStack(Context context, RequestCall httpHandler) {
        List<RequestCall> sthHandlers = requestMap.get(context);
        if (sthHandlers == null) {
            sthHandlers = new ArrayList<RequestCall>();
            requestMap.put(context, sthHandlers);
        }
        sthHandlers.add(httpHandler);
    }

    /**
     * Cancels each tracked call of the context and drops its entry. Later removals for those calls
     * find no list and do nothing.
     */
    public static void cancelRequests(Context context) {
        List<RequestCall> sthHandlers = requestMap.get(context);
        if (sthHandlers != null) {
            for (RequestCall httpHandler : sthHandlers) {
                httpHandler.cancel();
            }
            sthHandlers.clear();
        }
        requestMap.remove(context);
    }

    /**
     * Blocking form: runs on the calling thread and returns a Response instead of using a
     * callback. Offline with cache, a hit gives success true with the cached text, an empty entry
     * gives false with the error text, and no entry leaves the defaults false and null. Online,
     * success follows the HTTP status.
     */
    public static Response postSync(boolean cache, final Context context, final String url, Request request1) {
        final String request = GsonUtils.toJson(request1);
        final Response response = new Response();
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }
        if (!NetUtils.hasNetwork(context)) {
            if (cache) {
                if (diskLruCacheUtil != null) {
                    InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + request);
                    if (mCacheSteam != null) {
                        String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                        if (!TextUtils.isEmpty(cacheInfo)) {
                            LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                            response.success = true;
                            response.result = cacheInfo;
                        } else {
                            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + request + "]");
                            response.success = false;
                            response.result = "网络环境异常";
                        }
                    }
                }
            } else {
                LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + request + "]");
                response.success = false;
                response.result = "网络环境异常";
            }
        } else {
            // An IOException leaves response1 null, which the next check treats as a failure.
            okhttp3.Response response1 = null;
            try {
                response1 = buildPostFormBuilder(url).addParams("text", request).build().execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If reading the body throws, success is already true and result stays null.
            if (response1 != null && response1.isSuccessful()) {
                response.success = true;
                try {
                    response.result = response1.body().string();
                    final BaseResponse baseResponse = GsonUtils.fromJson(response.result, BaseResponse.class);
                    if (baseResponse != null) {
                        if (baseResponse.code == 8) {
                            // The logout runs on the main thread through postTaskOnMain, not on
                            // the calling thread.
                            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    NewLoginActivity.logoutTokenExpired(context, baseResponse.message);
                                }
                            });
                        } else if (baseResponse.code == 9) {
                            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    NewLoginActivity.logoutByOther(context);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Covers both a non-2xx status and a call that threw before returning.
                response.success = false;
                response.result = "请求异常";
            }
        }
        return response;
    }

    /**
     * result holds the reply body, the cached text, an error text, or null, as set by postSync.
     */
    public static class Response {
        public boolean success;
        public String result;
    }

    /**
     * The argument is the reply text, or null when there is no data.
     */
    public interface RequestCallback {
        public void success(String request);
    }

    /**
     * Not added to requestMap, so cancelRequests cannot reach it; only the returned call can
     * cancel it.
     */
    public static RequestCall downloadFile(String url, FileCallBack callBack) {
        RequestCall request1 = OkHttpUtils.get().url(url).build();
        request1.execute(callBack);
        return request1;
    }

    /**
     * Tracked under the context, so cancelRequests(context) also cancels the download.
     */
    public static RequestCall downloadFile(Context context, String url, FileCallBack callBack) {
        RequestCall request1 = OkHttpUtils.get().url(url).build();
        request1.execute(callBack);
        addToContextStack(context, request1);
        return request1;
    }

    /**
     * A null or empty token becomes "", so the YQ-Token header is always sent. The version is read
     * again for each build.
     */
    private static PostFormBuilder buildPostFormBuilder(String url) {
        PostFormBuilder formBuilder = OkHttpUtils.post().url(url);
        formBuilder.addHeader("YQ-Version", MyApplication.getApplication().getVersion());
        formBuilder.addHeader("YQ-Platform", "android");
        String userToken = MyApplication.getApplication().getUserToken();
        if (TextUtils.isEmpty(userToken))
            userToken = "";
        formBuilder.addHeader("YQ-Token", userToken);
        return formBuilder;
    }

    /**
     * Receives the parsed object from get, or null on error.
     */
    public interface SucessCallback<T> {
        public void success(T bean);
    }

    /**
     * Defaults showToast to true.
     */
    public static <T> RequestCall get(String url, String request, final Class<T> clazz, final SucessCallback myCallback) {
        return get(true, url, request, clazz, myCallback);
    }

    /**
     * Plain GET with no custom headers, no cache and no tracking. The "text" query parameter is
     * added only when request is non-empty, and parseNetworkResponse turns the body into clazz
     * with Gson before onResponse.
     */
    public static <T> RequestCall get(final boolean showToast, String url, String request, final Class<T> clazz, final SucessCallback myCallback) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(url);
        if (!TextUtils.isEmpty(request))
            builder.addParams("text", request);
        RequestCall request1 = builder.build();
        request1.execute(new Callback<T>() {
            @Override
            public T parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
                return GsonUtils.fromJson(response.body().string(), clazz);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Null is delivered first. The toast follows only for a call that was not
                // cancelled and only when showToast is set.
                myCallback.success(null);
                if (!call.isCanceled() && showToast) {
                    ToastUtil.showShort("网络异常");
                }
            }

            @Override
            public void onResponse(T response, int id) {
                myCallback.success(response);
            }
        });
        return request1;
    }

    /**
     * Takes the full cache key, so the caller must build url + "#" + json itself. Returns null
     * when the cache is not open yet or has no entry, and never opens the cache.
     */
    public static String getRespFromCache(final String request) {
        String s = null;
        if (diskLruCacheUtil != null) {
            InputStream cacheSteam = diskLruCacheUtil.read(request);
            if (cacheSteam != null) {
                s = BaseUtils.inputStreamToString(cacheSteam);

            }
        }
        return s;
    }

}
