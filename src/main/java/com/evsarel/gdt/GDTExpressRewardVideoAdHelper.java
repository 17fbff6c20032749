/*
 * Loads a rewarded video through the ad SDK's RewardVideoAD and passes its events on to the
 * listeners held by AdBase. loadAd builds the ad with createRewardVideoAd and then starts loading
 * it. createRewardVideoAd attaches one anonymous listener, optional server-side verification data
 * and a fixed dev-extra map. Once the video is cached and still valid, baseListener.show receives
 * a function; when that function runs with a parent and a callback, it stores the callback in
 * rewardCallback and shows the ad. Later exposure, reward and completion events go to
 * rewardCallback, so they depend on that show function having run first.
 */
package com.evsarel.gdt;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import adapter.adapter.core.adapter.AdBase;
import adapter.adapter.core.adapter.util.download.DownloadConfirmHelper;
import adapter.adapter.core.adapter.AdListeners;

public class GDTExpressRewardVideoAdHelper extends AdBase {

  public static final String TAG = "GDTExpressRewardVideoAdHelper";

  public RewardVideoAD rewardVideoAd;
  public boolean adLoaded;
  /**
   * Set only inside the show function passed to baseListener.show, and null until then. If the
   * caller passes no callback, a do-nothing callback is stored.
   */
  public DUOTSDK.RewardVideoAdCallback rewardCallback;
  /**
   * Read on each cache event. True uses the confirm helper, which tells rawListener when a
   * download is confirmed. False uses a listener that confirms every download at once. Change it
   * before the video is cached for it to take effect.
   */
  public boolean useDownloadConfirm = true;

  public GDTExpressRewardVideoAdHelper(Activity activity, String posId, ExParams exParams, AdListeners.AdLoadListener baseListener, AdListeners.AdEventListener rawListener) {
    super(activity, posId, exParams, baseListener, rawListener);
  }

  @Override
  public void loadAd(ExParams exParams) {
    // The field is assigned only after createRewardVideoAd returns, which is why onVideoCached
    // checks it for null.
    this.rewardVideoAd = createRewardVideoAd(exParams);
    this.rewardVideoAd.loadAD();
  }

  public GDTExpressRewardVideoAdHelper setUseDownloadConfirm(boolean useDownloadConfirm) {
    this.useDownloadConfirm = useDownloadConfirm;
    return this;
  }

  public final RewardVideoAD createRewardVideoAd(ExParams exParams) {
    RewardVideoAD rewardVideoAD = new RewardVideoAD(activity, posId, new RewardVideoADListener() {

      @Override
      public void onADLoad() {
        adLoaded = true;
      }

      @Override
      public void onVideoCached() {
        // 视频素材缓存成功，可在此回调后进行广告展示
        if (rewardVideoAd == null) {
          return;
        }
        rewardVideoAd.setDownloadConfirmListener(useDownloadConfirm ?
                DownloadConfirmHelper.toListener(new DownloadConfirmCallBack() {
                  @Override
                  public void onConfirm() {
                    if (rawListener != null) {
                      rawListener.startDown();
                    }
                  }

                  @Override
                  public void onCancel() {
                  }
                })
                : ((activity, adInfo, url, callback) -> callback.onConfirm()));
        // An expired ad is reported as a failure and is never offered for showing.
        if (!rewardVideoAd.isValid()) {
          baseListener.onFail(null, null, "激励视频广告已过期，请再次请求广告后进行广告校验！");
          return;
        }
        baseListener.show(((parent, callback) -> {
          if (callback == null) {
            callback = new DUOTSDK.RewardVideoAdCallback() {
              @Override
              public void onReward() {
              }

              @Override
              public void onSkip() {
              }

              @Override
              public void onVideoComplete() {
              }

              @Override
              public void onADShow() {


              }
            };
          }

          // The cast expects the caller to supply a reward video callback; any other type throws
          // ClassCastException here.
          rewardCallback = (DUOTSDK.RewardVideoAdCallback) callback;
          rewardVideoAd.showAD(activity);
        }));
      }

      @Override
      public void onADExpose() {
        // Exposure counts as a successful show only if the SDK says the ad has been shown;
        // otherwise it is reported as possibly obscured.
        if (rewardVideoAd.hasShown()) {
          rewardCallback.onADShow();
          baseListener.onShowSuccess();
        } else {
          baseListener.onShowFailed(null, "广告可能被遮挡");
        }
      }

      @Override
      public void onReward(Map<String, Object> map) {
        rewardCallback.onReward();
      }

      @Override
      public void onADClick() {

        baseListener.onClick();
      }

      @Override
      public void onVideoComplete() {
        rewardCallback.onVideoComplete();
      }

      @Override
      public void onADClose() {
        if (rawListener != null) {
          rawListener.onAdClosed();
        }
      }

      @Override
      public void onError(AdError adError) {
        // The error code is passed on as a decimal string, together with the SDK's message.
        baseListener.onFail(null,adError.getErrorCode() + "", adError.getErrorMsg());
      }

      @Override
      public void onADShow() {
      }
    }, true);
    rewardVideoAD.setNegativeFeedbackListener(() -> Log.i(TAG, "onComplainSuccess"));

    // Verification options are attached only when exParams is given. An empty customData or userId
    // is left unset rather than sent as empty.
    if (exParams != null) {
      ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
      if (!TextUtils.isEmpty(exParams.customData)) {
        builder.setCustomData(exParams.customData);
      }
      if (!TextUtils.isEmpty(exParams.userId)) {
        builder.setUserId(exParams.userId);
      }
      rewardVideoAD.setServerSideVerificationOptions(builder.build());
    }
    // Every load carries the same dev extra: custom_key mapped to reward_video.
    Map<String, String> map = new HashMap<>();
    map.put("custom_key", "reward_video");
    LoadAdParams loadAdParams = new LoadAdParams();
    loadAdParams.setDevExtra(map);
    rewardVideoAD.setLoadAdParams(loadAdParams);
    return rewardVideoAD;
  }
}
