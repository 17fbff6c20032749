/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): a banner, itself a plain view. The load
 * succeeds on the main looper with a placeholder; once the loaded banner is on screen (attached to a
 * window) it reports exposure and closes after 5 s.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;

public class UnifiedBannerView extends FrameLayout {
    private static final long SHOW_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UnifiedBannerADListener listener;
    private boolean received;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAD() {
        handler.post(() -> {
            received = true;
            listener.onADReceive();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!received) return;
        handler.post(listener::onADExposure);
        handler.postDelayed(listener::onADClosed, SHOW_MS);
    }

    /** The placeholder offers no app download, so nothing asks for confirmation. */
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
