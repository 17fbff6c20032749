/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): a splash ad. The fetch succeeds on the main
 * looper with a placeholder; showAd puts a plain view into the container, reports present and
 * exposure, ticks a 5 s countdown each second and is dismissed at zero.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;

public class SplashAD {
    private static final long COUNTDOWN_MS = 5000;
    private static final long VALID_MS = 30 * 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        handler.post(() -> listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MS));
    }

    public void showAd(ViewGroup container) {
        View placeholder = new View(container.getContext());
        placeholder.setBackgroundColor(Color.LTGRAY);
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
            tick(COUNTDOWN_MS);
        });
    }

    private void tick(long left) {
        listener.onADTick(left);
        if (left > 0) {
            handler.postDelayed(() -> tick(left - 1000), 1000);
        } else {
            listener.onADDismissed();
        }
    }

    /** The placeholder offers no app download, so nothing asks for confirmation. */
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }
}
