/*
 * Stand-in for the ad mediation SDK (an ad service, not served): asks the user before an ad's app
 * download; the answer goes to the ad SDK's callback and then to the app's callback. The other three
 * DownloadConfirmHelper entry points use this one.
 */
package ads.core.base.common.util.compliance;

import android.app.AlertDialog;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

public final class DownloadConfirmHelper {
    private DownloadConfirmHelper() {
    }

    public static DownloadConfirmListener createListener(DownloadConfirmCallBack appCallBack) {
        return (activity, scenes, infoUrl, sdkCallBack) -> new AlertDialog.Builder(activity)
                .setMessage("是否下载该应用？")
                .setCancelable(false)
                .setPositiveButton("下载", (dialog, which) -> {
                    sdkCallBack.onConfirm();
                    appCallBack.onConfirm();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    sdkCallBack.onCancel();
                    appCallBack.onCancel();
                })
                .show();
    }
}
