/*
 * Stand-in for the Aliyun video player SDK (com.aliyun.player, a player not rebuilt): makes a
 * player.
 */
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer();
    }
}
