/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): extra data sent with an ad
 * request; no ad server runs here, so it is not kept.
 */
package com.qq.e.comm.constants;

import java.util.Map;

public class LoadAdParams {
    public void setDevExtra(Map<String, String> devExtra) {
    }
}
