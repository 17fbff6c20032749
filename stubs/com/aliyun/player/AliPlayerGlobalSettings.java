/*
 * Stand-in for the Aliyun video player SDK (com.aliyun.player, a player not rebuilt): settings
 * shared by all players. The stand-in fetches no media, so it keeps no local cache to clear.
 */
package com.aliyun.player;

public class AliPlayerGlobalSettings {
    public static void clearCaches() {
    }
}
