/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): an interstitial ad. A load succeeds on the
 * main looper with a placeholder (received, then rendered): loadAD gives an image ad, loadFullScreenAD
 * a video ad. show / showFullScreenAD show nothing (the ad stands for its own window), report opened
 * and exposure (and video start), and close after 5 s (15 s and video complete for a video); a loaded
 * ad shows once. A destroyed ad loads no more.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.LoadAdParams;

public class UnifiedInterstitialAD {
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private int patternType;
    private boolean loaded;
    private boolean showing;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        load(IMAGE);
    }

    public void loadFullScreenAD() {
        load(VIDEO);
    }

    private void load(int type) {
        if (destroyed) return;
        handler.post(() -> {
            patternType = type;
            loaded = true;
            listener.onADReceive();
            if (type == VIDEO) listener.onVideoCached();
            listener.onRenderSuccess();
        });
    }

    public int getAdPatternType() {
        return patternType;
    }

    public boolean isValid() {
        return loaded && !destroyed;
    }

    public void show(Activity activity) {
        present();
    }

    public void showFullScreenAD(Activity activity) {
        present();
    }

    private void present() {
        loaded = false;
        showing = true;
        boolean video = patternType == VIDEO && mediaListener != null;
        handler.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
            if (video) mediaListener.onVideoStart();
        });
        handler.postDelayed(() -> {
            if (video) mediaListener.onVideoComplete();
            close();
        }, video ? 15000 : 5000);
    }

    /** Closes the ad if it is showing. */
    public void close() {
        if (!showing) return;
        showing = false;
        handler.removeCallbacksAndMessages(null);
        listener.onADClosed();
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** The placeholder offers no app download, so nothing asks for confirmation. */
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void setLoadAdParams(LoadAdParams params) {
    }

    /** The placeholder's video has no settings. */
    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }
}
