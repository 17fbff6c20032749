/*
 * Stand-in for the ad mediation SDK (an ad service, not served): the close and download events an
 * adapter reports; the AdEventListener of every adapter base extends this one.
 */
package ads.core.base.common.listener;

public interface AdEventListener {
    void onAdClosed();

    void startDown();
}
