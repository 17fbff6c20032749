/*
 * Loads one native express ad and shows it in a container the host supplies. The constructor
 * creates the NativeExpressAD sized from params. loadAd requests one ad, with video options read
 * from the activity's intent. When ads arrive, a callback goes to the host through
 * callbacks.onAdLoaded. The host's reply calls showAd, which replaces any earlier view, installs a
 * download-confirm listener, and either renders at once or, for a video ad with videoCachePending
 * set, preloads and waits for mediaListener's onVideoCached to render. Render success or failure
 * and clicks go to callbacks; closing also notifies the listener, empties the container and
 * destroys the view.
 */
package ads.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import ads.core.base.common.AdBase;
import ads.core.base.common.ContainerCallback;
import ads.core.base.common.listener.AdEventListener;
import ads.core.base.common.listener.AdLoadListener;
import ads.core.base.common.util.compliance.DownloadConfirmHelper;

import com.evsarel.sdk.duotsdk.ExParams;
import com.google.gson.Gson;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeExpressAdLoader extends AdBase implements NativeExpressAD.NativeExpressADListener {
    public static final String TAG = "\u808c\u7ded.\u808c\u7ded.\u844b\u7533\u6e4b\u9ab6\u6620\u936e\u79c4\u6181\u9393\u7fad.\u808c\u7ded";

    public NativeExpressAD nativeAd;
    public NativeExpressADView adView;
    public boolean confirmDownload = true;
    public ViewGroup container;
    /**
     * When true, a video ad is not added or rendered in showAd; it is preloaded and shown only
     * once onVideoCached fires. A non-video ad clears the flag.
     */
    public boolean videoCachePending;

    public NativeExpressAdLoader(Activity activity, String posId, ExParams params, AdLoadListener loadListener, AdEventListener listener) {
        super(activity, posId, params, loadListener, listener);
        // params is dereferenced here, so it must not be null.
        initAd(activity, posId, params.viewDpWidth);
    }

    public void initAd(Activity activity, String posId, float dpWidthFromFlutter) {
        // The float width is truncated, e.g. 360.7 dp becomes 360; the height is left to the SDK.
        ADSize adSize = new ADSize((int) dpWidthFromFlutter, ADSize.AUTO_HEIGHT);
        nativeAd = new NativeExpressAD(activity, adSize, posId, this);
    }

    /**
     * Returns this for chaining; the value is read in showAd, so it must be set before the host
     * supplies the container.
     */
    public NativeExpressAdLoader setConfirmDownload(boolean value) {
        this.confirmDownload = value;
        return this;
    }

    public void loadAd() {
        try {
            // A null result leaves the SDK's video defaults in place.
            VideoOption videoOption = buildVideoOption(activity.getIntent());
            if (videoOption != null) {
                nativeAd.setVideoOption(videoOption);
            }
            Map<String, String> attachments = new HashMap<>();
            attachments.put("custom_key", "native_express");
            LoadAdParams loadAdParams = new LoadAdParams();
            loadAdParams.setDevExtra(attachments);
            // Requests exactly one ad; showAd relies on this by using only the first list entry.
            nativeAd.loadAD(1, loadAdParams);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // The failure is reported with a null JSON and a null code, only a message.
            callbacks.onAdFailed(null, null, "请输入合法的宽高数值");
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        callbacks.onAdLoaded(new ContainerCallback() {
            @Override
            public void onReady(ViewGroup adContainer, Object tag) {
                // The container is stored first because showAd and onVideoCached add the view to
                // it.
                container = adContainer;
                showAd(adList);
            }
        });
    }

    public final void showAd(List<NativeExpressADView> adList) {
        // Destroys the view from an earlier load before taking the new one.
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (container != null && container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Assumes the list is non-empty.
        this.adView = adList.get(0);

        this.adView.setDownloadConfirmListener(confirmDownload ? DownloadConfirmHelper.createListener(new DownloadConfirmCallBack() {
            @Override
            public void onConfirm() {
                if (listener != null) {
                    listener.startDown();
                }
            }

            @Override
            public void onCancel() {
            }
        }) : (activity, type, apkInfoUrl, confirmCallBack) -> confirmCallBack.onConfirm());
        // pattern type 2 is a video ad
        if (adView.getBoundData().getAdPatternType() == 2) {
            adView.setMediaListener(mediaListener);
            if (videoCachePending) {
                adView.preloadVideo();
            }
        } else {
            videoCachePending = false;
        }

        // Here the view is added and rendered, unless a video ad is waiting for its cache; then
        // onVideoCached does both.
        if (!videoCachePending) {
            container.addView(adView);
            adView.render();
        }
    }

    /**
     * Returns null when there is no intent or none_option is true. Otherwise it builds options
     * from intent extras, with defaults network 1, mute true and detail_page_muted false, so an
     * intent without extras gives a muted autoplay policy of 1.
     */
    public static VideoOption buildVideoOption(Intent flutterIntent) {
        if (flutterIntent == null) {
            return null;
        }
        boolean none_option = flutterIntent.getBooleanExtra("none_option", false);
        if (none_option) {
            return null;
        }
        VideoOption.Builder builder = new VideoOption.Builder();
        int network = flutterIntent.getIntExtra("network", 1);
        boolean mute = flutterIntent.getBooleanExtra("mute", true);
        boolean detail_page_muted = flutterIntent.getBooleanExtra("detail_page_muted", false);
        return builder.setAutoPlayPolicy(network)
                      .setAutoPlayMuted(mute)
                      .setDetailPageMuted(detail_page_muted)
                      .build();
    }

    @Override
    public void onNoAD(AdError adError) {
        Map<String, String> maps = new HashMap<>();
        maps.put("posId", posId);
        String json = new Gson().toJson(maps);
        String err = adError.getErrorCode() + "";
        String rtnMsg = adError.getErrorMsg();
        // Every failure callback is forwarded, with the position id as JSON and the code as a
        // string.
        callbacks.onAdFailed(json, err, rtnMsg);
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        super.callbacks.onAdClicked();
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
    }

    @Override
    public void onADClosed(NativeExpressADView view) {
        if (super.listener != null) {
            super.listener.onAdClosed();
        }
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // The closed view is destroyed after the container is emptied. adView still holds it, and
        // the next showAd calls destroy on it again.
        view.destroy();
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
        // Show success is reported on render, since onADExposure does nothing here.
        super.callbacks.onShowSuccess();
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
        // The literal string "null" stands in for the error code.
        super.callbacks.onShowFailed("null", "渲染广告失败");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {
    }


    /**
     * Only onVideoCached acts; the other video events are ignored.
     */
    public NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView view) {
        }

        @Override
        public void onVideoLoading(NativeExpressADView view) {
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
        }
        @Override
        public void onVideoCached(NativeExpressADView view) {
            // Acts only while the flag is still set, so a non-video ad, which clears it in showAd,
            // is never added twice.
            if (videoCachePending && adView != null) {
                if (container != null && container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(adView);
                adView.render();
            }
        }

        @Override
        public void onVideoStart(NativeExpressADView view) {
        }

        @Override
        public void onVideoPause(NativeExpressADView view) {
        }

        @Override
        public void onVideoComplete(NativeExpressADView view) {
        }

        @Override
        public void onVideoError(NativeExpressADView view, AdError error) {
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView view) {
        }

        @Override
        public void onVideoPageClose(NativeExpressADView view) {
        }
    };



}
