/*
 * Stand-in for the scan kit's camera view (com.huawei.hms.hmsscankit, a camera scanner, not
 * rebuilt): a plain dark view where the camera preview would be. It reports what it is given
 * (report, as the camera would on seeing codes) to the result callback; its settings and lifecycle
 * calls are kept and do nothing else.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    private Rect boundingBox;
    private int format;
    private OnResultCallback resultCallback;
    private OnLightVisibleCallBack lightVisibleCallBack;

    private RemoteView(Activity activity) {
        super(activity);
        setBackgroundColor(0xFF202020);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
        lightVisibleCallBack = callback;
    }

    /** What the camera would report on seeing these codes. */
    public void report(HmsScan... result) {
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public static class Builder {
        private Activity activity;
        private Rect boundingBox;
        private int format;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder setFormat(int format, int... moreFormats) {
            this.format = format;
            for (int f : moreFormats) {
                this.format |= f;
            }
            return this;
        }

        public RemoteView build() {
            RemoteView view = new RemoteView(activity);
            view.boundingBox = boundingBox;
            view.format = format;
            return view;
        }
    }
}
