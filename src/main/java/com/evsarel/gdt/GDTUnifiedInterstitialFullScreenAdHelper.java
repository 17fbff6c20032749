/*
 * Loads a full-screen interstitial ad from the com.qq.e ads SDK and reports its lifecycle to the
 * load and event listeners held by AdBase. loadAd creates the ad once, with this object as its ad
 * listener, sets the video options and starts the load, and the SDK then answers with onADReceive
 * or onNoAD. On receive, loadListener.onLoaded is given a show action; when the mediation layer
 * runs it, the helper stores the full-video callback and calls showAd, which registers this object
 * as media listener and shows the ad if it is valid. Exposure, click, close and video start,
 * complete and error events are forwarded to the load listener, the optional event listener or the
 * stored video callback.
 */
package com.evsarel.gdt;

import android.app.Activity;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.google.gson.Gson;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import adapter.sdk.mediation.core.AdBase;
import adapter.util.AdLog;
import adapter.sdk.mediation.core.util.download.DownloadConfirmHelper;
import adapter.sdk.mediation.core.AdListeners;

public class GDTUnifiedInterstitialFullScreenAdHelper extends AdBase
  implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    /**
     * Read only in onADReceive, so it must be set before the ad is received; true routes downloads
     * through a confirm dialog that reports startDown, false confirms every download at once.
     */
    public boolean downloadOnConfirm = true;
    public UnifiedInterstitialAD interstitialAd;

    /**
     * Assigned only inside the onLoaded show action, which is also the only place in this class
     * that calls showAd.
     */
    public DUOTSDK.FullVideoAdCallback fullVideoCallback;


    public GDTUnifiedInterstitialFullScreenAdHelper(Activity activity, String posId, ExParams exParams,
                                                    AdListeners.AdLoadListener loadListener, AdListeners.AdEventListener adListener) {
        super(activity, posId, exParams, loadListener, adListener);
    }

    @Override
    public void onADReceive() {
        // The ad is not shown here; the load listener decides when to run this action, and a null
        // argument gets a no-op callback, while any other argument is cast and must be a
        // FullVideoAdCallback.
        super.loadListener.onLoaded((group, o) -> {
            fullVideoCallback = o == null ? new DUOTSDK.FullVideoAdCallback() {
                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoComplete() {
                }
            }: (DUOTSDK.FullVideoAdCallback) o;
            // 拉取成功，展示广告
            showAd();
        });
        // The confirm listener is attached on receive, before showAd runs, so it is already in
        // place when the shown ad starts a download.
        if (downloadOnConfirm) {
            interstitialAd.setDownloadConfirmListener(DownloadConfirmHelper.createConfirmListener(new DownloadConfirmCallBack() {
                @Override
                public void onConfirm() {
                    // The event listener is optional, so startDown is reported only when one was
                    // supplied.
                    if (adListener != null) {
                        adListener.startDown();
                    }
                }

                @Override
                public void onCancel() {

                }
            }));
        } else {
            // 不弹出下载确认框，直接确认下载
            interstitialAd.setDownloadConfirmListener((activity, i, s, callback) -> callback.onConfirm());

        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // The failure payload is a JSON object that holds only the position id, e.g.
        // {"posId":"123"}, and the numeric error code is passed as a string.
        Map<String, String> result = new HashMap<>();
        result.put("posId", super.posId);
        super.loadListener.onLoadFailed(new Gson().toJson(result), "" + adError.getErrorCode(), adError.getErrorMsg());
    }

    /**
     * Exposure and click go to the load listener, while close goes to the event listener, which
     * may be null.
     */
    public void onADExposure() {
        super.loadListener.onShowSuccess();
    }

    public void onADClicked() {
        super.loadListener.onAdClicked();
    }

    public void onADClosed() {
        if ( super.adListener != null ) {
            super.adListener.onAdClosed();
        }
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADOpened() {
    }

    @Override
    public void onVideoCached() {
    }

    @Override
    public void onRenderSuccess() {
    }

    @Override
    public void onRenderFail() {
    }

    /**
     * The ad is shown only when it exists and isValid() is true; otherwise onShowFailed is
     * reported with a null code and a message.
     */
    public final void showAd() {
        interstitialAd.setMediaListener(this);
        if (interstitialAd == null) {
            AdLog.log("请加载广告后再进行展示 ！ ");
            super.loadListener.onShowFailed(null, "请加载广告后再进行展示");
            return;
        }
        if (interstitialAd != null && interstitialAd.isValid()) {
            interstitialAd.showFullScreenAD(super.activity);
        } else {
            AdLog.log("广告已经展示或未成功拉取 ！ ");
            super.loadListener.onShowFailed(null, "广告已经展示或未成功拉取");
        }
    }

    /**
     * The order matters: the ad object must exist before configureVideo and loadFullScreenAD use
     * it, and createAd reuses an existing instance, so a repeat call reloads the same object with
     * the same listener.
     */
    public void loadAd() {
        // 1. 创建广告对象
        interstitialAd = createAd(super.posId);

        // 2. 配置视频参数
        configureVideo();

        // 3. 加载广告
        interstitialAd.loadFullScreenAD();
    }

    /**
     * Returns this so it can be chained right after construction and before loadAd.
     */
    public GDTUnifiedInterstitialFullScreenAdHelper setDownloadOnConfirm(boolean downloadOnConfirm) {
        this.downloadOnConfirm = downloadOnConfirm;
        return this;
    }

    public final UnifiedInterstitialAD createAd( String posId ){
        if (interstitialAd == null) {
            interstitialAd = new UnifiedInterstitialAD(super.activity, posId, this);
        }
        return interstitialAd;
    }

    /**
     * Video plays with sound instead of auto-muted, and both the minimum and maximum duration are
     * set to 0.
     */
    public final void configureVideo(){
        VideoOption videooption = new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .build();
        interstitialAd.setVideoOption(videooption);
        interstitialAd.setMinVideoDuration(0);
        interstitialAd.setMaxVideoDuration(0);
    }

    @Override
    public void onVideoInit() {
    }

    @Override
    public void onVideoLoading() {
    }

    @Override
    public void onVideoReady(long videoDuration) {

    }

    @Override
    public void onVideoStart() {
        // Forwards to the callback stored by the onLoaded action, which is the no-op one when the
        // mediation layer passed null.
        this.fullVideoCallback.onVideoStart();
        AdLog.log("onVideoStart");
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoComplete() {
        this.fullVideoCallback.onVideoComplete();
        AdLog.log("onVideoComplete");
    }

    @Override
    public void onVideoError(AdError adError) {
        // Video errors are reported as show failures, with the int error code turned into a
        // string.
        super.loadListener.onShowFailed( ""+adError.getErrorCode(), adError.getErrorMsg());
    }

    @Override
    public void onVideoPageOpen() {
    }

    @Override
    public void onVideoPageClose() {
    }
}
