/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): facts about a loaded ad.
 */
package com.qq.e.comm.pi;

public interface AdData {
    /** 2 is a video ad. */
    int getAdPatternType();
}
