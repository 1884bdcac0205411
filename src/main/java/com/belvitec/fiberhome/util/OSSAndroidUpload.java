/*
 * Uploads files to OSS buckets, copies objects between them, and builds image-service thumbnail
 * URLs. getOss lazily creates one shared client for the current endpoint and application context,
 * and rebuilds it when either changes. upload and copy pass their requests to the client's async
 * API and return its task handle. Every progress, success and failure callback is re-posted
 * through onMain, so listeners run on the main thread. The thumbnail helpers only append a
 * processing suffix to a URL and make no network call.
 */
package com.belvitec.fiberhome.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;

/**
 * 阿里云OSS上传。服务地址为登录时公司信息给出的ossaddr（Servers.RESOURCE_HOST），
 * Bucket由调用方给出（Servers.ossBucket / CommonServer.ossBucket）。
 * 进度、成功、失败都在主线程回调。
 */
public class OSSAndroidUpload {
    private static final String ACCESS_KEY_ID = "LTAIyq7belvitecApp";
    private static final String ACCESS_KEY_SECRET = "yQ3fH8mK2pW9sD4xV7nB1cZ6";

    /**
     * The cached client, together with the endpoint and context it was built for; getOss's
     * synchronization guards all three.
     */
    private static OSS oss;
    private static String ossEndpoint;
    private static Context ossContext;

    /**
     * 图片服务返回的图片信息（url + "@info"）
     */
    public static class ImageSize {
        public int width;
        public int height;
        public long size;
    }

    private static void onMain(Runnable runnable) {
        // Posting always defers the callback to a later turn of the main loop, even when the
        // caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static synchronized OSS getOss() {
        String endpoint = Servers.RESOURCE_HOST;
        Context context = MyApplication.getApplication();
        // Rebuilds on first use, when Servers.RESOURCE_HOST holds a different address than last
        // time, or when the application context differs. endpoint is dereferenced here, so
        // RESOURCE_HOST must be set before any upload or copy.
        if (oss == null || !endpoint.equals(ossEndpoint) || context != ossContext) {
            // The key pair from the constants is handed to a plain-text credential provider.
            OSSCredentialProvider provider = new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET);
            oss = new OSSClient(context, endpoint, provider);
            ossEndpoint = endpoint;
            ossContext = context;
        }
        return oss;
    }

    /**
     * 上传本地文件localPath到bucket的objectKey
     */
    public static OSSAsyncTask<PutObjectResult> upload(String bucket, String objectKey, String localPath,
                                                        final OSSProgressCallback<PutObjectRequest> progressCallback,
                                                        final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, localPath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(final PutObjectRequest request, final long currentSize, final long totalSize) {
                // With no progress listener nothing is posted, which avoids one main-thread
                // message per progress tick.
                if (progressCallback == null) {
                    return;
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        progressCallback.onProgress(request, currentSize, totalSize);
                    }
                });
            }
        });
        // Completion always goes through this wrapper, so a null completedCallback still lets the
        // upload run; the null check happens on the main thread.
        return getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (completedCallback != null) {
                            completedCallback.onSuccess(request, result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (completedCallback != null) {
                            completedCallback.onFailure(request, clientException, serviceException);
                        }
                    }
                });
            }
        });
    }

    /**
     * 复制对象（转发图片时复制到目标圈子所在的bucket）
     */
    public static OSSAsyncTask<CopyObjectResult> copy(String srcBucket, String srcKey, String destBucket, String destKey,
                                                      final OSSCompletedCallback<CopyObjectRequest, CopyObjectResult> callback) {
        // Source and destination may be different buckets; the server performs the copy, so the
        // file is not uploaded again.
        CopyObjectRequest copy = new CopyObjectRequest(srcBucket, srcKey, destBucket, destKey);
        return getOss().asyncCopyObject(copy, new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {
            @Override
            public void onSuccess(final CopyObjectRequest request, final CopyObjectResult result) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(request, result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final CopyObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(request, clientException, serviceException);
                        }
                    }
                });
            }
        });
    }

    /**
     * 图片服务缩略图：按宽度等比缩放
     */
    public static String getThumbnailResourceUrl(String url, int width) {
        // Null, or a URL that already contains "@" and so carries processing parameters, is
        // returned unchanged. Otherwise "pic.jpg" with width 200 becomes "pic.jpg@200w".
        if (url == null || url.contains("@")) {
            return url;
        }
        return url + "@" + width + "w";
    }

    /**
     * 图片服务缩略图：等比缩放到不超过 width x height
     */
    public static String getThumbnailResourceUrl(String url, int width, int height) {
        if (url == null || url.contains("@")) {
            return url;
        }
        // Height comes before width: "pic.jpg" with 200 x 100 becomes "pic.jpg@100h_200w".
        return url + "@" + height + "h_" + width + "w";
    }

    /**
     * 图片服务缩略图：缩放并居中裁剪为 width x height
     */
    public static String getThumbnailPicUrl(String url, int width, int height) {
        if (url == null || url.contains("@")) {
            return url;
        }
        // Same layout followed by the crop suffix: "pic.jpg" with 200 x 100 becomes
        // "pic.jpg@100h_200w_1e_1c".
        return url + "@" + height + "h_" + width + "w_1e_1c";
    }
}
