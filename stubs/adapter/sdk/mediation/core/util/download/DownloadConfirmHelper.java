/*
 * Stand-in for the ad mediation SDK (an ad service, not served): the full-screen video adapters'
 * entry to the shared download confirmation (ads.core.base.common.util.compliance.DownloadConfirmHelper).
 */
package adapter.sdk.mediation.core.util.download;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

public final class DownloadConfirmHelper {
    private DownloadConfirmHelper() {
    }

    public static DownloadConfirmListener createConfirmListener(DownloadConfirmCallBack appCallBack) {
        return ads.core.base.common.util.compliance.DownloadConfirmHelper.createListener(appCallBack);
    }
}
