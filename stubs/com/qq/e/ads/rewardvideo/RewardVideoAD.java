/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): a rewarded video. The load succeeds on the main
 * looper with a placeholder (loaded, then cached); showAD shows nothing (it stands for a full-screen
 * player), reports show and exposure, and when the 15 s video is over reports complete, reward and close.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.listeners.NegativeFeedbackListener;

import java.util.HashMap;

public class RewardVideoAD {
    private static final long VIDEO_MS = 15000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean isValid() {
        return loaded && !shown;
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD(Activity activity) {
        shown = true;
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        handler.postDelayed(() -> {
            listener.onVideoComplete();
            listener.onReward(new HashMap<>());
            listener.onADClose();
        }, VIDEO_MS);
    }

    /** The placeholder offers no app download, so nothing asks for confirmation. */
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    /** The placeholder offers no complaint button. */
    public void setNegativeFeedbackListener(NegativeFeedbackListener listener) {
    }

    /** No ad server runs here to call the app's server back. */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void setLoadAdParams(LoadAdParams params) {
    }
}
