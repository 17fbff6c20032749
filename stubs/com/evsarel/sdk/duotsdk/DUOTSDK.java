/*
 * Stand-in for the ad mediation SDK (com.evsarel.sdk.duotsdk, an ad service, not served): keeps the
 * application and the download-check and debug flags; the splash loader drives GDTSplashAdHelper and
 * the reward loader GDTExpressRewardVideoAdHelper. Their listener calls become the caller's
 * ADLifeCycle and callback calls, and the show action they hand over runs at once.
 */
package com.evsarel.sdk.duotsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.evsarel.gdt.GDTExpressRewardVideoAdHelper;
import com.evsarel.gdt.GDTSplashAdHelper;

import adapter.adapter.core.adapter.AdListeners;
import ads.core.base.common.ContainerCallback;

public final class DUOTSDK {
    private static Application application;
    private static boolean downCheck;
    private static boolean debug;

    private DUOTSDK() {
    }

    public static void init(Application app, String appId, String appKey, String appName) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /** Whether an ad's app download asks the user first (DownloadConfirmHelper). */
    public static void setDownCheck(boolean check) {
        downCheck = check;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static SplashLoader createSplashLoader() {
        return new SplashLoader();
    }

    public static RewardVideoAdLoader createRewardVideoAdLoader() {
        return new RewardVideoAdLoader();
    }

    public interface ADLifeCycle {
        void onLoadSuccess();

        void onLoadFailed(String code, String msg);

        void onShowSuccess();

        void onShowFailed(String code, String msg);

        void onAdClosed();

        void onAdClicked();

        void startDown();
    }

    public interface SplashAdCallback {
        void onAdSkip();

        void onAdTimeOver();
    }

    public interface RewardVideoAdCallback {
        void onADShow();

        void onVideoComplete();

        void onSkip();

        void onReward();
    }

    public interface FullVideoAdCallback {
        void onVideoStart();

        void onVideoComplete();
    }

    public static final class SplashLoader {
        private int loadTimeOut;
        private ADLifeCycle lifeCycle;

        public SplashLoader setLoadTimeOut(int ms) {
            loadTimeOut = ms;
            return this;
        }

        public SplashLoader setADLifeCycle(ADLifeCycle lifeCycle) {
            this.lifeCycle = lifeCycle;
            return this;
        }

        /**
         * Ends in exactly one closing call: load failed (also when loadTimeOut passes before the ad
         * is ready), show failed, closed, skipped or time over. Later calls are dropped.
         */
        public void loadAndShowSplashAd(Activity activity, String posId, ViewGroup container,
                                        SplashAdCallback callback, int timeoutMs) {
            Host host = new Host(lifeCycle, container, true);
            host.callback = new SplashAdCallback() {
                @Override
                public void onAdSkip() {
                    if (host.end()) callback.onAdSkip();
                }

                @Override
                public void onAdTimeOver() {
                    if (host.end()) callback.onAdTimeOver();
                }
            };
            GDTSplashAdHelper helper = new GDTSplashAdHelper(activity, posId, null, host, host);
            helper.fetchTimeoutMs = timeoutMs;
            helper.setDownloadConfirm(downCheck);
            if (loadTimeOut > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!host.loaded) host.onFail(null, "-1", "开屏广告加载超时");
                }, loadTimeOut);
            }
            helper.fetchAd();
        }
    }

    public static final class RewardVideoAdLoader {
        private ADLifeCycle lifeCycle;

        public RewardVideoAdLoader setADLifeCycle(ADLifeCycle lifeCycle) {
            this.lifeCycle = lifeCycle;
            return this;
        }

        public void loadAndShowRewardVideoAd(Activity activity, String posId, ExParams exParams,
                                             RewardVideoAdCallback callback) {
            Host host = new Host(lifeCycle, null, false);
            host.callback = callback;
            new GDTExpressRewardVideoAdHelper(activity, posId, exParams, host, host)
                    .setUseDownloadConfirm(downCheck)
                    .loadAd(exParams);
        }
    }

    /** Turns an adapter's listener calls into the caller's ADLifeCycle calls. */
    private static final class Host implements AdListeners.AdLoadListener, AdListeners.AdEventListener {
        private final ADLifeCycle lifeCycle;
        private final ViewGroup container;
        /** A splash ends once: after its first closing call nothing more is passed on. */
        private final boolean once;
        private Object callback;
        private boolean loaded;
        private boolean ended;

        Host(ADLifeCycle lifeCycle, ViewGroup container, boolean once) {
            this.lifeCycle = lifeCycle;
            this.container = container;
            this.once = once;
        }

        private boolean end() {
            if (ended) return false;
            ended = once;
            return true;
        }

        @Override
        public void show(ContainerCallback showAction) {
            if (ended) return;
            loaded = true;
            lifeCycle.onLoadSuccess();
            showAction.onReady(container, callback);
        }

        @Override
        public void onFail(String posJson, String code, String msg) {
            if (end()) lifeCycle.onLoadFailed(code, msg);
        }

        @Override
        public void onShowSuccess() {
            if (!ended) lifeCycle.onShowSuccess();
        }

        @Override
        public void onShowFailed(String code, String msg) {
            if (end()) lifeCycle.onShowFailed(code, msg);
        }

        @Override
        public void onClick() {
            lifeCycle.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            if (end()) lifeCycle.onAdClosed();
        }

        @Override
        public void startDown() {
            lifeCycle.startDown();
        }
    }
}
