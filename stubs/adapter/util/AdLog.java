/*
 * Stand-in for the ad mediation SDK (an ad service, not served): the adapters' debug log, on while
 * DUOTSDK.setDebug(true).
 */
package adapter.util;

import android.util.Log;

import com.evsarel.sdk.duotsdk.DUOTSDK;

public final class AdLog {
    private AdLog() {
    }

    public static void log(String msg) {
        if (DUOTSDK.isDebug()) Log.d("AdLog", msg);
    }
}
