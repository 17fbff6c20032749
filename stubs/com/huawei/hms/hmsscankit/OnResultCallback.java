/*
 * Stand-in for the scan kit (com.huawei.hms.hmsscankit, a camera scanner, not rebuilt): what
 * RemoteView reports its codes to.
 */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
