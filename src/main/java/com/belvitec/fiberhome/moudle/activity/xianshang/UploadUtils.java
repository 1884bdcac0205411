/*
 * Sends a blocking form POST with version, platform and token headers, and returns the response
 * body as text. Because execute() blocks, callers must already be on a background thread.
 */
package com.belvitec.fiberhome.moudle.activity.xianshang;

import com.belvitec.fiberhome.base.MyApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Response;

/**
 * 图片上传到 OSS 之后，在上传线程里同步提交图片信息
 */
public class UploadUtils {

    /**
     * 同步 POST（表单字段 text 为请求 json），返回响应内容；失败返回 null
     */
    public static String setImgByStr(String url, String requestString) {
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.addHeader("YQ-Version", MyApplication.getApplication().getVersion());
        builder.addHeader("YQ-Platform", "android");
        String token = MyApplication.getApplication().getUserToken();
        // A missing token is sent as an empty header value instead of null.
        builder.addHeader("YQ-Token", token == null ? "" : token);
        try {
            Response response = builder.addParams("text", requestString).build().execute();
            // A non-2xx status returns null, just like an exception does. Callers therefore cannot
            // tell an HTTP error from a network failure.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
