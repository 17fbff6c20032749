/*
 * Fetches a splash ad through the ad SDK's SplashAD, with this helper as its listener, and passes
 * its events on to AdBase's listeners. The constructor runs init, which records requestTime and
 * creates the SplashAD; fetchAd then starts the fetch. When the ad loads, baseListener.show
 * receives a function that records the container and the callback, then shows the ad in the given
 * parent. Countdown ticks update remainingSeconds, which onADDismissed uses to tell a finished
 * countdown from an early close.
 */
package com.evsarel.gdt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.google.gson.Gson;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import adapter.adapter.core.adapter.AdBase;
import adapter.util.AdLog;
import adapter.adapter.core.adapter.util.download.DownloadConfirmHelper;
import adapter.adapter.core.adapter.AdListeners;

public class GDTSplashAdHelper extends AdBase implements SplashADListener {

  public SplashAD splashAd;

  public ViewGroup container;
  /**
   * Whole seconds left, rounded from the latest tick. It stays 0 if no tick arrives, so a
   * dismissal then counts as time over.
   */
  public int remainingSeconds;
  public boolean downloadConfirm = true;
  public int fetchTimeoutMs = 2000;

  /**
   * @param activity 广告的展示位所在的activity。
   * @param posId    开发者平台申请的广告数据位Id。
   */
  public GDTSplashAdHelper(Activity activity, String posId, ExParams exParams, AdListeners.AdLoadListener baseListener, AdListeners.AdEventListener rawListener ) {
    super(activity, posId, exParams, baseListener, rawListener);
    // The field initializer for requestTime runs before this body, so the time set by init is the
    // one kept.
    init(activity, posId);
  }

  //超时处理
  public long requestTime = 0L;

  public Handler handler = new Handler(Looper.getMainLooper());

  public DUOTSDK.SplashAdCallback adCallback;

  @Override
  public void onADPresent() {
    baseListener.onShowSuccess();
  }

  @Override
  public void onADClicked() {
    baseListener.onClick();
  }

  /**
   * 倒计时结束视为超时，否则视为关闭或跳过
   */
  @Override
  public void onADDismissed() {
    // When rawListener is present, an early dismissal is reported only as a close, never as a
    // skip. adCallback must already have been set by the show function.
    if (remainingSeconds <= 0)
      adCallback.onAdTimeOver();
    else if (rawListener != null)
      rawListener.onAdClosed();
    else
      adCallback.onAdSkip();
  }

  /**
   * 开屏广告素材加载成功
   */
  @Override
  public void onADLoaded(long expireTimestamp) {
    baseListener.show((parent, callback) -> {
      if (callback == null) {
        callback = new DUOTSDK.SplashAdCallback() {
          @Override
          public void onAdTimeOver() {

          }

          @Override
          public void onAdSkip() {

          }
        };
      }
      container = parent;
      adCallback = (DUOTSDK.SplashAdCallback) callback;

      splashAd.showAd(parent);
    });

    // True wraps a callback that tells rawListener when a download is confirmed; false confirms
    // every download at once.
    splashAd.setDownloadConfirmListener(downloadConfirm ? DownloadConfirmHelper.toListener(new DownloadConfirmCallBack() {
      @Override
      public void onConfirm() {
        if (rawListener != null) {
          rawListener.startDown();
        }
      }

      @Override
      public void onCancel() {

      }
    }) : ((activity, adInfo, url, callback) -> callback.onConfirm()));
  }

  /**
   * 倒计时回调，返回广告还将被展示的剩余时间。
   */
  @Override
  public void onADTick(long millisUntilFinished) {
    // Math.round on float seconds: 1499 ms gives 1, and 1500 ms gives 2.
    remainingSeconds = Math.round(millisUntilFinished / 1000f);
  }

  /**
   * 广告曝光
   */
  @Override
  public void onADExposure() {
    AdLog.log("AD_DEMO" + "SplashADExposure");
  }

  /**
   * 广告加载失败
   */
  @Override
  public void onNoAD(AdError adError) {
    handler.post(() -> {
    });
    // The failure report is held back until at least fetchTimeoutMs has passed since init. With
    // the default 2000, an elapsed 500 waits 1500, and an elapsed 2500 waits 0.
    long elapsedTime = System.currentTimeMillis() - requestTime;
    long needWaitTime = 0L;
    if (elapsedTime > fetchTimeoutMs) { // 如果超过阈值
      needWaitTime = 0;
    } else {
      needWaitTime = fetchTimeoutMs - elapsedTime;
    }

    handler.postDelayed(() -> {
      Map<String, String> extra = new HashMap<>();
      // posId is sent as a JSON object in the first argument of onFail.
      extra.put("posId", super.posId);
      baseListener.onFail(new Gson().toJson(extra), adError.getErrorCode() + "", adError.getErrorMsg());
    }, needWaitTime);
  }

  /**
   * 拉取广告
   */
  public void fetchAd() {
    splashAd.fetchAdOnly();
  }

  // 设置是否显示应用二次确认弹窗
  public GDTSplashAdHelper setDownloadConfirm(boolean downloadConfirm) {
    this.downloadConfirm = downloadConfirm;
    return this;
  }


  public final GDTSplashAdHelper init(Activity activity, String posId) {
    // 记录开始拉取开屏广告的时间
    requestTime = System.currentTimeMillis();
    this.activity = activity;
    splashAd = new SplashAD(activity, posId, this, 0);
    return this;
  }

}
