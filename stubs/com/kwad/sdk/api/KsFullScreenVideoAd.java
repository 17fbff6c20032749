/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api, an ad service, not rebuilt): a full-screen video ad. Showing
 * shows nothing (it stands for a full-screen player), reports play start on the main looper and, when
 * the 15 s video is over, play end and page dismiss; an ad shows once.
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KsFullScreenVideoAd {
    private static final long VIDEO_MS = 15000;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    public boolean isAdEnable() {
        return !shown;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        FullScreenVideoAdInteractionListener l = listener;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(l::onVideoPlayStart);
        handler.postDelayed(() -> {
            l.onVideoPlayEnd();
            l.onPageDismiss();
        }, VIDEO_MS);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int what, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }
}
