/*
 * Stand-in for the ad mediation SDK (an ad service, not served): the interstitial adapter's entry to
 * the shared download confirmation (ads.core.base.common.util.compliance.DownloadConfirmHelper).
 */
package adapter.util.download;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

public final class DownloadConfirmHelper {
    private DownloadConfirmHelper() {
    }

    public static DownloadConfirmListener createCallback(DownloadConfirmCallBack appCallBack) {
        return ads.core.base.common.util.compliance.DownloadConfirmHelper.createListener(appCallBack);
    }
}
