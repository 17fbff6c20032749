/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): the requested size of a native express ad
 * in dp; the placeholder takes the size its container gives it.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
