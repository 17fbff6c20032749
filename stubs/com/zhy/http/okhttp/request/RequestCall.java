/*
 * Stand-in for okhttputils' RequestCall (not served).
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Request;

public class RequestCall {
    private final Request request;

    RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Unlike the library, onBefore is not called before the request is queued.
     */
    public void execute(Callback callback) {
        OkHttpUtils.getInstance().execute(request, 0, callback);
    }
}
