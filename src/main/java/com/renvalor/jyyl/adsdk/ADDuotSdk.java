/*
 * Wraps one ad SDK behind a lazily created singleton. init starts the SDK once per process.
 * OpenScreen loads and shows a splash ad into a given container. PlayVideo loads and shows a
 * reward video tagged with the episode and the current user. Each ad reports through an SDK
 * lifecycle callback and an ad-specific callback, and this class turns those events into calls on
 * the caller's IInitFileCallBack. init is expected to run before either ad call, since both go
 * straight to DUOTSDK factory methods.
 */
package com.renvalor.jyyl.adsdk;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.event.IInitFileCallBack;

public class ADDuotSdk {
    /**
     * Holds the single shared instance; it stays null until the first getInstance call.
     */
    private static ADDuotSdk adDuotSdk;
    private String TAG = "ADDuotSdk";
    private boolean bisShowAd = false;
    /**
     * Set only after the SDK calls in init return, so if DUOTSDK.init throws, the flag stays false
     * and a later init call tries again.
     */
    private boolean isInit= false;
    private ADDuotSdk() {


    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ADDuotSdk getInstance() {
        if (adDuotSdk == null) {
            adDuotSdk = new ADDuotSdk();
        }
        return adDuotSdk;
    }

    public void init(Activity context) {
        if(isInit){
            return;
        }
        // Hands the SDK the Application context taken from the Activity, which lives for the whole
        // process, rather than the calling screen.
        DUOTSDK.init(context.getApplication(), "YOUR_APP_ID", "YOUR_APP_KEY", "剧有引力android");
        //设置是否进行apk自动安装检查
        DUOTSDK.setDownCheck(true);
       // Debug mode is switched on here unconditionally, for every build that runs init.
       DUOTSDK.setDebug(true);
        isInit=true;
    }

    /**
     * Maps splash events onto initFileCallBack. Load failure, ad close, skip and time-over each
     * call onSuccess, and a failure to show calls onFailure, so the caller continues in every one
     * of these cases. Load success, show success, click and download start only log.
     */
    public void OpenScreen(Activity context, IInitFileCallBack initFileCallBack, ViewGroup viewGroup) {
        DUOTSDK.createSplashLoader().setLoadTimeOut(3000).setADLifeCycle(new DUOTSDK.ADLifeCycle() {
            @Override
            public void onLoadSuccess() {
                Log.i(TAG, "======>OpenScreen==onLoadSuccess");
                //加载成功就会调用此方法
            }

            @Override
            public void onLoadFailed(String code, String msg) {
                Log.i(TAG, "======>OpenScreen==onLoadFailed code=" + code + " msg=" + msg);
                //加载失败就会调用此方法
                initFileCallBack.onSuccess();
            }

            @Override
            public void onShowSuccess() {
                Log.i(TAG, "======>OpenScreen==onShowSuccess");
                bisShowAd = true;
                //成功显示(当前广告被用户看见))就要调用此方法,由于系统机制原因，
                //不能跟onADLoadSuccess合并在一起回调
            }

            @Override
            public void onShowFailed(String code, String msg) {
                Log.i(TAG, "======>OpenScreen==onShowFailed");
                initFileCallBack.onFailure();
                //失败显示(当前广告没被用户看见)就要调用此方法
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "======>OpenScreen==onAdClosed");
                initFileCallBack.onSuccess();
                //关闭广告(无论用户是否已经显示过)就要调用此方法
            }

            @Override
            public void onAdClicked() {
                Log.i(TAG, "======>OpenScreen==onAdClicked");
                //广告被点击就要调用此方法
            }

            @Override
            public void startDown() {
                Log.i(TAG, "======>OpenScreen==startDown");
            }
        }).loadAndShowSplashAd(context, "YOUR_SPLASH_AD_ID", viewGroup, new DUOTSDK.SplashAdCallback() {
            @Override
            public void onAdSkip() {//关闭
                Log.i(TAG, "=====>OpenScreen==跳过");
                initFileCallBack.onSuccess();
            }

            @Override
            public void onAdTimeOver() {//关闭
                Log.i(TAG, "=====>OpenScreen==结束");
                initFileCallBack.onSuccess();
            }
        }, 3000);
    }

    /**
     * Only two events reach initFileCallBack: onReward calls onSuccess and onAdClosed calls
     * onClose. Load and show failures are only logged. onVideoComplete also only logs, so a caller
     * that acts on onSuccess acts only when the SDK reports a reward, not when the video merely
     * finishes.
     */
    public void PlayVideo(Activity context, int videoID,final IInitFileCallBack initFileCallBack) {

        // The custom data is a JSON string built by concatenation, so videoID 42 becomes
        // {"episodeId":"42"}, with the id as a string value. The user id comes from Bean's current
        // user info. If getUserInfo() returns null, that chained call throws before
        // loadAndShowRewardVideoAd is reached.
        DUOTSDK.createRewardVideoAdLoader().setADLifeCycle(new DUOTSDK.ADLifeCycle() {
            @Override
            public void onLoadSuccess() {
                //加载成功就会调用此方法
            }

            @Override
            public void onLoadFailed(String code, String msg) {
                Log.i(TAG, "=====>PlayVideo==onLoadFailed=="+msg);
                //加载失败就会调用此方法
            }

            @Override
            public void onShowSuccess() {
                //成功显示(当前广告被用户看见))就要调用此方法,由于系统机制原因，
                //不能跟onADLoadSuccess合并在一起回调
            }

            @Override
            public void onShowFailed(String code, String msg) {
                //失败显示(当前广告没被用户看见)就要调用此方法
                   if( msg.equals("应用或广告位广告状态未开启")){
                   }
                    Log.i(TAG, "=====>PlayVideo==onShowFailed=="+msg);
            }

            @Override
            public void onAdClosed() {
                //关闭广告(无论用户是否已经显示过)就要调用此方法
                initFileCallBack.onClose();
            }

            @Override
            public void onAdClicked() {
                //广告被点击就要调用此方法
            }

            @Override
            public void startDown() {

            }
        }).loadAndShowRewardVideoAd(context, "YOUR_REWARD_VIDEO_AD_ID", new ExParams()
                .setCustomData("{\"episodeId\":\"" + videoID + "\"}") //自定义数据
                .setUserId("" + Bean.getInstance().getUserInfo().getUserId()), new DUOTSDK.RewardVideoAdCallback() {
            @Override
            public void onADShow() {//--展示
                //视频开始播放则调用
                Log.i(TAG, "=====>PlayVideo==onADShow");
            }

            @Override
            public void onVideoComplete() {//-完毕
                //视频播放完毕则调用
                Log.i(TAG, "=====>PlayVideo==播放完毕");
            }

            @Override
            public void onSkip() {//关闭-跳过
                Log.i(TAG, "=====>PlayVideo==播放跳过");
                //用户未播放完整个视频时调用
            }

            // The single path to initFileCallBack.onSuccess for a reward video; onSkip and
            // onVideoComplete only log.
            @Override
            public void onReward() {//完毕
                Log.i(TAG, "=====>PlayVideo==发放奖励");
                //用户获取视频奖励时调用
                initFileCallBack.onSuccess();
            }
        });
    }
}
