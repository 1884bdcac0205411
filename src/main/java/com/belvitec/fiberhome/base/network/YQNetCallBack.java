/*
 * Base callback for a request: parse turns raw JSON into a BaseResponse, and empty hooks receive
 * success, error and finish events.
 */
package com.belvitec.fiberhome.base.network;

import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.util.GsonUtils;

public class YQNetCallBack<T extends BaseResponse> {

    public void onSuccess(T result) {

    }

    public T parse(String jsonStr) {
        return (T) GsonUtils.fromJson(jsonStr, BaseResponse.class);
    }

    public void onError(int code, String message) {

    }

    public void onFinish() {

    }

}
