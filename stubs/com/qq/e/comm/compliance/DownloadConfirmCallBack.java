/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): the answer to a download confirmation.
 */
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
