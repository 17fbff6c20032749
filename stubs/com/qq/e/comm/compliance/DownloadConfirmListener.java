/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): asked before an ad's app download.
 */
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
