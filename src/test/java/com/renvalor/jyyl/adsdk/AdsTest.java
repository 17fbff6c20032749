/*
 * Drives the app's ad code under Robolectric with a paused main looper. Each test opens a bare
 * activity holding one FrameLayout container and initialises ADDuotSdk on it, then advances the
 * looper in steps and checks which callbacks arrived and in what order. Callbacks are recorded as
 * words in the shared events list, so one assertion compares the whole sequence. The splash and
 * rewarded-video cases go through ADDuotSdk with the caller callback. The loader and helper cases
 * use Host instead, which takes every load and event listener and then runs the show action it was
 * handed.
 */
package com.renvalor.jyyl.adsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsarel.gdt.GDTUnifiedInterstitialFullScreenAdHelper;
import com.evsarel.ks.FullScreenVideoAdHelper;
import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.renvalor.jyyl.AppTest;
import com.velnono.lib.base.event.IInitFileCallBack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.core.base.common.ContainerCallback;
import ads.impl.BannerAdLoader;
import ads.impl.NativeExpressAdLoader;
import ads.impl.TencentInterstitialAd;

public class AdsTest extends AppTest {
    /**
     * Shared by caller and every Host. Each test gets a fresh, empty list, and tests that play
     * several ads clear it between plays.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void openScreen() {
        // setup() takes the activity through create, start and resume so its window can hold the
        // container.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Runs before every test, so OpenScreen and PlayVideo always find the SDK initialised with
        // this activity.
        ADDuotSdk.getInstance().init(activity);
    }

    /**
     * Turns each result of an ADDuotSdk call into one word in events; the assertions check the
     * order of those words.
     */
    private final IInitFileCallBack caller = new IInitFileCallBack() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onFailure() {
            events.add("failure");
        }

        @Override
        public void onClose() {
            events.add("close");
        }
    };

    /**
     * Runs only the tasks already due on the main looper, without moving its clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock 30 seconds ahead, running each delayed task as it falls due, which is
     * long enough for the countdowns and videos played here to finish.
     */
    private void runOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void splashShowsInContainerAndEndsInOneSuccessAfterCountdown() {
        // idle() lets the splash attach its view, so one child must be in the container before any
        // time passes.
        ADDuotSdk.getInstance().OpenScreen(activity, caller, container);
        idle();
        assertEquals(1, container.getChildCount());
        // Four seconds in, the countdown is still running and nothing may be reported yet; only
        // after the further 30 seconds may exactly one success arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList(), events);
        runOut();
        assertEquals(Arrays.asList("success"), events);
    }

    @Test
    public void rewardedVideoReportsSuccessOnRewardThenCloseOnClose() {
        signIn("13800000001");
        // Nothing may be reported until the looper clock moves; then success must come first, at
        // the reward, and close after it.
        ADDuotSdk.getInstance().PlayVideo(activity, 130, caller);
        idle();
        assertEquals(Arrays.asList(), events);
        runOut();
        assertEquals(Arrays.asList("success", "close"), events);
    }

    /** Plays the mediation host of the adapters no screen calls: all their listeners in one. */
    private class Host implements ads.core.base.common.listener.AdLoadListener, ads.core.base.common.listener.AdEventListener,
            adapter.AdListeners.AdLoadListener, adapter.AdListeners.AdEventListener,
            adapter.sdk.mediation.core.AdListeners.AdLoadListener, adapter.sdk.mediation.core.AdListeners.AdEventListener,
            DUOTSDK.FullVideoAdCallback {
        /**
         * Set by the last load callback and read by play(), so a load that fails leaves it null
         * and play() cannot show anything.
         */
        ContainerCallback show;

        /**
         * All three load-success callbacks end here, whichever listener family the adapter calls.
         */
        private void loaded(ContainerCallback showAction) {
            show = showAction;
            events.add("loaded");
        }

        public void onAdLoaded(ContainerCallback c) { loaded(c); }
        public void onAdReady(ContainerCallback c) { loaded(c); }
        public void onLoaded(ContainerCallback c) { loaded(c); }
        /**
         * Failures of each family record only their message, so the expected text does not depend
         * on the position JSON or the code.
         */
        public void onAdFailed(String posJson, String code, String msg) { events.add("failed " + msg); }
        public void onAdLoadFailed(String posJson, String code, String msg) { events.add("failed " + msg); }
        public void onLoadFailed(String posJson, String code, String msg) { events.add("failed " + msg); }
        public void onShowSuccess() { events.add("shown"); }
        public void onShowFailed(String code, String msg) { events.add("show failed " + msg); }
        public void onAdClicked() { }
        public void onAdClosed() { events.add("closed"); }
        public void startDown() { }
        public void onVideoStart() { events.add("video start"); }
        public void onVideoComplete() { events.add("video complete"); }

        /** Loads, runs the show action with the container, notes the views in it, lets the ad run out. */
        List<String> play(Runnable loadAd) {
            // The order matters. idle() delivers the load callback before show is read, and the
            // show action then gets the container and this host as its event listener. The child
            // count is noted before runOut(), so it reflects the ad while it is still on screen.
            loadAd.run();
            idle();
            show.onReady(container, this);
            idle();
            events.add("views " + container.getChildCount());
            runOut();
            return events;
        }
    }

    @Test
    public void bannerAndNativeExpressShowInContainerAndClose() {
        // One host serves both loaders in turn; the second load overwrites its show field.
        Host host = new Host();
        ExParams params = new ExParams();
        params.viewDpWidth = 320;
        BannerAdLoader banner = new BannerAdLoader(activity, "banner", params, host, host);
        assertEquals(Arrays.asList("loaded", "shown", "views 1", "closed"), host.play(banner::loadAd));
        // The banner's view stays in the container after it closes. After the native ad the
        // container is empty again, with the banner's view gone too.
        assertEquals(banner.bannerView, container.getChildAt(0));

        events.clear();
        NativeExpressAdLoader nativeAd = new NativeExpressAdLoader(activity, "native", params, host, host);
        assertEquals(Arrays.asList("loaded", "shown", "views 1", "closed"), host.play(nativeAd::loadAd));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void fullScreenAdsShowOutsideContainerAndClose() {
        Host host = new Host();
        // Full-screen ads draw outside the container, so the count taken while they run is zero.
        TencentInterstitialAd interstitial = new TencentInterstitialAd(activity, "interstitial", null, host, host);
        assertEquals(Arrays.asList("loaded", "shown", "views 0", "closed"), host.play(interstitial::loadAd));
        events.clear();
        // the host loads the same slot again for its next break
        assertEquals(Arrays.asList("loaded", "shown", "views 0", "closed"), host.play(interstitial::loadAd));

        events.clear();
        // This helper reports video start and complete around its run, and video start comes
        // before the container count is taken.
        GDTUnifiedInterstitialFullScreenAdHelper gdt = new GDTUnifiedInterstitialFullScreenAdHelper(activity, "full", null, host, host);
        assertEquals(Arrays.asList("loaded", "shown", "video start", "views 0", "video complete", "closed"),
                host.play(gdt::loadAd));

        events.clear();
        FullScreenVideoAdHelper ks = new FullScreenVideoAdHelper(activity, "9001", null, host, host);
        // This helper sends no shown event, so its sequence goes straight from loaded to video
        // start.
        assertEquals(Arrays.asList("loaded", "video start", "views 0", "video complete", "closed"), host.play(ks::loadAd));
    }

    @Test
    public void aKuaishouSlotWithNoAdToFillReportsAFailedLoad() {
        Host host = new Host();
        // Slot "0" gets no fill, so only a failed load with message "no ad" may be recorded, and
        // show is never set.
        new FullScreenVideoAdHelper(activity, "0", null, host, host).loadAd();
        idle();
        assertEquals(Arrays.asList("failed no ad"), events);
    }
}
