/*
 * Builds OkHttp requests from a path relative to the base URL and, for posts, a JSON string,
 * optionally adds the bearer header, and hands them all to one private send method. send enqueues
 * on the client shared through OkHttpUtils, reads the reply on OkHttp's worker thread, and posts
 * each outcome through a single main-looper Handler. Because of that, the caller's StringCallback
 * may touch views directly.
 */
package com.renvalor.jyyl.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnono.lib.base.config.Config;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls the app's API: paths are relative to Config.BASE_URL, bodies are JSON, the *ForToken calls
 * carry Config.ACCESSTOKEN. Callbacks arrive on the main thread: a 200 answer goes to onResponse
 * whatever its code; any other answer goes to onError with the code of its body (or the HTTP
 * status) as id.
 */
public class HttpUtls {
    /**
     * Eager single instance, so every caller shares the one main-thread Handler below.
     */
    private static final HttpUtls instance = new HttpUtls();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HttpUtls getInstance() {
        return instance;
    }

    /**
     * The query is appended right after the path with no separator, so the caller supplies the
     * "?": path "a" with query "?p=1" gives BASE_URL + "a?p=1".
     */
    public void getForToken(Context context, String path, String query, StringCallback callback) {
        send(withToken(new Request.Builder().url(Config.BASE_URL + path + query).get()), callback);
    }

    public void postForToken(Context context, String path, String json, StringCallback callback) {
        send(withToken(new Request.Builder().url(Config.BASE_URL + path).post(RequestBody.create(JSON, json))), callback);
    }

    public void post(Context context, String path, String json, StringCallback callback) {
        send(new Request.Builder().url(Config.BASE_URL + path).post(RequestBody.create(JSON, json)).build(), callback);
    }

    /**
     * The token is read when each request is built, so a token replaced after login applies from
     * the next call on.
     */
    private Request withToken(Request.Builder builder) {
        return builder.header("Authorization", "Bearer " + Config.ACCESSTOKEN).build();
    }

    private void send(Request request, StringCallback callback) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network or I/O failure reaches onError with id 0, since no reply code exists.
                handler.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be consumed only once, so it is read here, off the main thread, and
                // the string is passed into the posted lambdas.
                String body = response.body().string();
                if (response.code() == 200) {
                    handler.post(() -> callback.onResponse(body, 0));
                    return;
                }
                int code = response.code();
                try {
                    // Example: status 401 with body {"code":1001} gives id 1001. A body that is
                    // not JSON or has no int "code" keeps id 401.
                    code = new JSONObject(body).getInt("code");
                } catch (JSONException ignored) {
                }
                // Copied into a variable that is not reassigned so the lambda can capture it.
                int id = code;
                IOException e = new IOException("HTTP " + response.code() + ": " + body);
                handler.post(() -> callback.onError(call, e, id));
            }
        });
    }
}
