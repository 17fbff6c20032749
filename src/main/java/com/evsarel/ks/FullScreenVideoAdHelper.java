/*
 * Loads and shows a full-screen video ad through the com.kwad SDK and reports the results to
 * AdBase's listeners. loadAd clears any earlier ad, maps the activity's requested orientation into
 * the scene and requests an ad; the first ad returned is kept and loadListener.onLoaded is given a
 * show action. When the mediation layer runs that action, it may swap in its own video callback,
 * builds a play config from the current landscape flag and calls showAd. showAd attaches an
 * interaction listener and shows the ad only if it is enabled. Clicks and play errors go to the
 * load listener, dismissal to the optional event listener, and play start and end to the video
 * callback.
 */
package com.evsarel.ks;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

import adapter.sdk.mediation.core.AdBase;
import adapter.util.AdUtils;
import adapter.sdk.mediation.core.AdListeners;

public class FullScreenVideoAdHelper extends AdBase {
    /**
     * Filled by updateOrientation and passed to the scene: 2 for landscape, 1 for portrait, 0 for
     * any other requested orientation.
     */
    public int orientation = 0;
    public KsFullScreenVideoAd fullScreenAd;
    /**
     * Starts as a no-op so play start and end events have a target even when onLoaded's argument
     * is null.
     */
    public DUOTSDK.FullVideoAdCallback fullVideoCallback = new DUOTSDK.FullVideoAdCallback() {
        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoComplete() {
        }
    };

    public FullScreenVideoAdHelper(Activity activity, String posId, ExParams exParams,
                                   AdListeners.AdLoadListener loadListener, AdListeners.AdEventListener adEventListener) {
        super(activity, posId, exParams, loadListener, adEventListener);
    }

    public void loadAd() {
        // Cleared first so that a failed or empty load leaves no earlier ad for showAd to use.
        fullScreenAd = null;

        // 1.根据当前页面的横竖屏，设置广告的展示orientation
        updateOrientation();

        // 2.构造请求参数并加载广告
        KsScene scene = new KsScene.Builder(AdUtils.toLong(posId))
                .screenOrientation(orientation)
                .build();

        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // Load errors pass a null payload, with the int code turned into a string.
                loadListener.onLoadFailed(null,  errorCode+"", errorMsg);
            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ksFullScreenVideoAds) {
                // A null or empty list is a load with no ad to show, reported as a failure.
                if(ksFullScreenVideoAds == null || ksFullScreenVideoAds.size() <= 0) {
                    loadListener.onLoadFailed(null, "-1", "no ad");
                    return;
                }
                // Only the first ad in the list is kept; any others are ignored.
                fullScreenAd = ksFullScreenVideoAds.get(0);
                loadListener.onLoaded((group, o) -> {
                    // A null argument keeps the current callback, either the no-op default or one
                    // set by an earlier load.
                    if ( o != null) {
                        fullVideoCallback = (DUOTSDK.FullVideoAdCallback) o;
                    }
                    // isLandscape is read when the show action runs, not at load time, so it
                    // reflects the activity's orientation at that moment.
                    KsVideoPlayConfig config = new KsVideoPlayConfig.Builder()
                            .showLandscape(isLandscape())
                            .build();
                    // 拉取成功，展示广告
                    showAd(config);
                });
            }

            @Override
            public void onFullScreenVideoResult(List<KsFullScreenVideoAd> list) {
            }
        });
    }

    public final void updateOrientation() {
        int currentOrientation = activity.getRequestedOrientation();
        // Only the exact LANDSCAPE and PORTRAIT constants are matched; sensor, reverse and
        // unspecified values fall to 0, e.g. SCREEN_ORIENTATION_SENSOR_LANDSCAPE gives 0.
        switch (currentOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                orientation = 2;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                orientation = 1;
                break;
            default:
                orientation = 0;
        }
    }

    /**
     * Uses the same exact-match rule as updateOrientation, so only SCREEN_ORIENTATION_LANDSCAPE
     * gives true.
     */
    public final boolean isLandscape() {
        // 当期页面是否是横屏
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public final void showAd(KsVideoPlayConfig config) {
        // Shows only when an ad was loaded and isAdEnable() is true; otherwise a show failure with
        // a null code is reported.
        if (null != fullScreenAd && fullScreenAd.isAdEnable()) {
            // The listener is set before showFullScreenVideoAd so that events from this show reach
            // it.
            fullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    loadListener.onAdClicked();
                }

                @Override
                public void onPageDismiss() {
                    if( adListener != null) {
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onVideoPlayError(int what, int extra) {
                    // The player's what and extra ints become the code and message strings, e.g.
                    // what 1 and extra -1 give "1" and "-1".
                    loadListener.onShowFailed(""+what, ""+extra);
                }

                @Override
                public void onVideoPlayEnd() {
                    fullVideoCallback.onVideoComplete();
                }

                @Override
                public void onVideoPlayStart() {
                    fullVideoCallback.onVideoStart();
                }

                @Override
                public void onSkippedVideo() {
                }

            });
            fullScreenAd.showFullScreenVideoAd(activity, config);
        } else {
            loadListener.onShowFailed( null, "暂无可用全屏视频广告，请等待缓存加载或者重新刷新");
        }
    }
}
