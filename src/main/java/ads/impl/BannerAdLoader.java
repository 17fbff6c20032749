/*
 * Loads one banner ad through the ad SDK and reports its events to the callbacks and listener
 * inherited from AdBase. loadAd builds or reuses the banner view and starts loading. On receive,
 * the view gets a download-confirm listener. On the first receive it is also handed to the host
 * through callbacks.onAdLoaded, and the host returns the container that the banner is added to,
 * sized by buildLayoutParams. Three flags keep exposure, rendering and no-ad reporting to at most
 * once per loader instance.
 */
package ads.impl;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.core.base.common.AdBase;
import ads.core.base.common.listener.AdEventListener;
import ads.core.base.common.listener.AdLoadListener;
import ads.core.base.common.util.compliance.DownloadConfirmHelper;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.google.gson.Gson;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class BannerAdLoader extends AdBase implements UnifiedBannerADListener {
    public UnifiedBannerView bannerView;
    public ViewGroup container;
    /**
     * When true, download requests go through DownloadConfirmHelper and a confirmed download calls
     * listener.startDown; when false, every request is confirmed at once without a prompt.
     */
    public boolean confirmDownload = true;
    /**
     * This flag and the next two let their callbacks report at most once per loader, however often
     * the SDK calls them.
     */
    public boolean noAdReported = false;
    public boolean rendered = false;
    public boolean exposureReported = false;

    public BannerAdLoader(Activity activity, String posId, ExParams params, AdLoadListener loadListener, AdEventListener listener) {
        super(activity, posId, params, loadListener, listener);
    }

    /**
     * Returns this so it can be chained; the value is read in onADReceive, so it must be set
     * before the ad is received.
     */
    public BannerAdLoader setConfirmDownload(boolean value) {
        this.confirmDownload = value;
        return this;
    }


    public void loadAd() {
        // createBannerView returns an existing view when there is one, so calling this again
        // reloads the same banner view.
        createBannerView(posId).loadAD();
    }

    @Override
    public void onADExposure() {
        // Sets exposureReported after reporting, so only the first exposure reaches onShowSuccess.
        if (exposureReported) return;
        callbacks.onShowSuccess();
        exposureReported = true;
    }

    @Override
    public void onADClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onADClicked() {
        callbacks.onAdClicked();
    }

    @Override
    public void onADReceive() {
        // The confirm listener is installed on every receive, so a changed confirmDownload takes
        // effect at the next receive, even after the first render.
        this.bannerView.setDownloadConfirmListener(confirmDownload
                                                   ? DownloadConfirmHelper.createListener(new DownloadConfirmCallBack() {
                                                       @Override
                                                       public void onConfirm() {
                                                           if (listener != null) {
                                                               listener.startDown();
                                                           }
                                                       }

                                                       @Override
                                                       public void onCancel() {
                                                       }
                                                   })
                                                   : (activity1, type, apkInfoUrl, confirmCallBack) ->
                                                           confirmCallBack.onConfirm());
        // After the first receive the banner is already handed to the host, so later receives only
        // refresh the confirm listener.
        if (rendered) return;
        callbacks.onAdLoaded((adContainer, tag) -> {
            // The host passes back the container to use; its children are cleared so the banner is
            // its only view.
            container = adContainer;
            container.removeAllViews();
            container.addView(bannerView, buildLayoutParams());
        });
        rendered = true;
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onNoAD(AdError adError) {
        Map<String, String> maps = new HashMap<>();
        maps.put("posId", posId);
        // Only the first failure is forwarded; later no-ad callbacks return here.
        if (noAdReported) return;
        String json = new Gson().toJson(maps);
        // The numeric error code is sent as a string; the JSON holds only the position id.
        String err = adError.getErrorCode() + "";
        String rtnMsg = adError.getErrorMsg();
        callbacks.onAdFailed(json, err, rtnMsg);
        noAdReported = true;

    }

    /**
     * Returns the cached view if present; otherwise builds a UnifiedBannerView that reports its
     * events back to this loader.
     */
    public final UnifiedBannerView createBannerView(String posId) {
        if (bannerView != null) {
            return bannerView;
        }
        if (bannerView != null) {
            container.removeView(bannerView);
            bannerView.destroy();
        }
        return bannerView = new UnifiedBannerView(activity, posId, this);
    }

    /**
     * Width is the full screen width in pixels, or params.viewDpWidth converted from dp to pixels
     * when positive. Height keeps a 6.4:1 ratio. Example: a 1080 px screen gives 1080 / 6.4 =
     * 168.75, rounded to 169 px; viewDpWidth 360 at density 3 also gives 1080 by 169.
     */
    public final FrameLayout.LayoutParams buildLayoutParams() {
        Point screenSize = new Point();
        activity.getWindowManager()
                .getDefaultDisplay()
                .getSize(screenSize);
        int defaultWidth = screenSize.x;
        if (params != null && params.viewDpWidth > 0) {
            defaultWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    params.viewDpWidth, DUOTSDK.getApplication().getResources().getDisplayMetrics()
                    ));
        }
        int defaultHeight = Math.round(defaultWidth / 6.4f);
        return new FrameLayout.LayoutParams(defaultWidth, defaultHeight);
    }

}
