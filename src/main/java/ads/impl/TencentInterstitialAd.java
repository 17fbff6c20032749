/*
 * Wraps one Tencent unified interstitial ad behind the shared AdBase contract. loadAd builds a
 * fresh SDK ad, applies the video limits and requests it, and the SDK then calls back into this
 * object as its listener. A successful render reports readiness with a show action bound to
 * showAd, while no-fill and video errors become load or show failures. The interstitialAd field is
 * shared by every step and is replaced on each load.
 */
package ads.impl;

import android.app.Activity;

import com.evsarel.sdk.duotsdk.ExParams;
import com.google.gson.Gson;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import adapter.AdBase;
import adapter.AdListeners;
import adapter.util.AdLog;
import adapter.util.download.DownloadConfirmHelper;

public class TencentInterstitialAd extends AdBase implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    public UnifiedInterstitialAD interstitialAd;
    public String lastPosId;

    public TencentInterstitialAd(Activity activity, String posId, ExParams exParams, AdListeners.AdLoadListener listener, AdListeners.AdEventListener eventListener) {
        super(activity, posId, exParams, listener, eventListener);
    }

    /**
     * Defaults to true, which routes download prompts through DownloadConfirmHelper; false
     * confirms downloads without asking.
     */
    public boolean confirmDownload = true;

    /**
     * Returns this so the setting can be chained after construction and before loadAd.
     */
    public TencentInterstitialAd setConfirmDownload(boolean confirmDownload) {
        this.confirmDownload = confirmDownload;
        return this;
    }

    @Override
    public void loadAd() {
        // The order matters: configureVideo and loadAD both use the interstitialAd field that
        // createAd sets.
        interstitialAd = this.createAd(posId);
        configureVideo();
        interstitialAd.loadAD();
    }

    public final UnifiedInterstitialAD createAd(String posId) {
        // A previous ad is closed and destroyed before it is replaced, so only one SDK instance is
        // held at a time.
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // The previous instance has just been cleared, so this test always passes and a new ad is
        // built; posId must be non-null or equals throws.
        if (!posId.equals(lastPosId) || interstitialAd == null) {
            lastPosId = posId;
            interstitialAd = new UnifiedInterstitialAD(activity, posId, this);
        }
        // The single custom_key entry tags the request as interstitial in the developer extra
        // data.
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("custom_key", "interstitial");
        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setDevExtra(extraInfo);
        interstitialAd.setLoadAdParams(loadAdParams);
        return interstitialAd;
    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {
        adListeners.onAdClicked();
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADClosed() {
        if (eventListener != null) {
            eventListener.onAdClosed();
        }
    }

    @Override
    public void onADReceive() {
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onNoAD(AdError adError) {
        // The failure's first argument is JSON of the form {"posId": ...}; the numeric error code
        // is passed as a string.
        Map<String, String> map = new HashMap<>();
        map.put("posId", posId);
        adListeners.onAdLoadFailed(new Gson().toJson(map), "" + adError.getErrorCode(), adError.getErrorMsg());
    }

    @Override
    public void onRenderSuccess() {
        // pattern type 2 is a video ad
        if (interstitialAd.getAdPatternType() == 2) {
            interstitialAd.setMediaListener(this);
        }
        // The show action ignores the container and extra arguments and always calls showAd.
        adListeners.onAdReady((container, extra) -> showAd());

        // With confirmDownload on, the helper callback reports startDown to the event listener
        // once the user confirms.
        interstitialAd.setDownloadConfirmListener(confirmDownload ? DownloadConfirmHelper.createCallback(new DownloadConfirmCallBack() {
            @Override
            public void onConfirm() {
                if (eventListener != null) {
                    eventListener.startDown();
                }
            }

            @Override
            public void onCancel() {

            }
        }) : (activity, securityStatus, s, downloadConfirmCallBack) -> {
            // With confirmDownload off, every download request is confirmed at once with no
            // prompt.
            downloadConfirmCallBack.onConfirm();
        });

    }

    @Override
    public void onRenderFail() {

    }

    @Override
    public void onVideoError(AdError adError) {
        adListeners.onShowFailed(adError.getErrorCode() + "", adError.getErrorMsg());
    }

    //展示广告
    public final void showAd() {
        // A missing ad or one the SDK reports as no longer valid is turned into a show failure
        // instead of a show call.
        if (interstitialAd == null || !interstitialAd.isValid()) {
            AdLog.log("请加载广告后再进行展示 ！ ");
            adListeners.onShowFailed(null, "请加载广告后再进行展示 ！ ");
            return;
        }
        // Success is reported before show is called, so it does not wait for the SDK to display
        // the ad.
        adListeners.onShowSuccess();
        interstitialAd.show(activity);
    }

    public final void configureVideo() {
        //   设置视频播放网络
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(0)
                .setDetailPageMuted(false)
                .build();
        interstitialAd.setVideoOption(option);
        // Limits accepted video creatives to a length between 5 and 61.
        interstitialAd.setMinVideoDuration(5);
        interstitialAd.setMaxVideoDuration(61);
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

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onVideoPageOpen() {

    }

    @Override
    public void onVideoPageClose() {

    }
}
