/*
 * Reply for a recommended episode: the play address still to be parsed, the last played index and
 * the episode list.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of server/playlet/recommend/episode; url is a JSON string read as EpisodeUrlData. */
public class RecommendEpisodeData {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Holds JSON text, not a playable address, so it must be parsed a second time before use.
         */
        private String url;
        private int lastPlayIndex;
        /**
         * Elements use EpisodeListData's episode type, so code written for that list accepts these
         * too.
         */
        private List<EpisodeListData.DataBean.EpisodesBean> episodes;

        public String getUrl() {
            return url;
        }

        public int getLastPlayIndex() {
            return lastPlayIndex;
        }

        public List<EpisodeListData.DataBean.EpisodesBean> getEpisodes() {
            return episodes;
        }
    }
}
