/*
 * Carries one watch-history entry, the play position with the playlet and episode ids; it has only
 * setters, so callers fill it and serialization reads it.
 */
package com.velnono.lib.base.bean;

/** Body of server/playlet/history/add. */
public class EpisodeViewsBean {
    private long playTime;
    private int playletId;
    private int episodeId;

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setPlayletId(int playletId) {
        this.playletId = playletId;
    }

    public void setEpisodeId(int episodeId) {
        this.episodeId = episodeId;
    }
}
