/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): told when a user's complaint about an ad is accepted.
 */
package com.qq.e.comm.listeners;

public interface NegativeFeedbackListener {
    void onComplainSuccess();
}
