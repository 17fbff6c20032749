/*
 * Stand-in for the scan kit (com.huawei.hms.hmsscankit, a camera scanner, not rebuilt): told when
 * the torch button should show (dim light). The plain RemoteView has no light to measure.
 */
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
