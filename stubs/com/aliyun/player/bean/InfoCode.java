/*
 * Stand-in for the Aliyun video player SDK (com.aliyun.player, a player not rebuilt): the info
 * codes the app reads.
 */
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition
}
