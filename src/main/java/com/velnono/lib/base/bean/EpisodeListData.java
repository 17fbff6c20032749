/*
 * Reply with a status code and one playlet: its title, status, favourite state and count,
 * last-played position, and its episode list. The playlet-level setters let the client update
 * title, favourite state, count and episodes in place without fetching again.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of server/playlet/episode/list: one playlet with its episodes. */
public class EpisodeListData {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * One playlet. The id, status and last-play fields are read-only, while favourite state and
     * count can be changed locally after a toggle.
     */
    public static class DataBean {
        private int id;
        private String title;
        private int status;
        /**
         * Index of the episode last played; with lastPlayIndexTime it lets playback resume where
         * it stopped.
         */
        private int lastPlayIndex;
        /**
         * Kept as long so values beyond the int range fit.
         */
        private long lastPlayIndexTime;
        private boolean favorite;
        private int favoriteNum;
        /**
         * Null when the reply has no episodes array; callers should check before iterating.
         */
        private List<EpisodesBean> episodes;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getStatus() {
            return status;
        }

        public int getLastPlayIndex() {
            return lastPlayIndex;
        }

        public long getLastPlayIndexTime() {
            return lastPlayIndexTime;
        }

        public boolean isFavorite() {
            return favorite;
        }

        /**
         * Changes only this in-memory copy; the server is not told.
         */
        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        public int getFavoriteNum() {
            return favoriteNum;
        }

        /**
         * Set together with setFavorite so the shown count follows a local toggle.
         */
        public void setFavoriteNum(int favoriteNum) {
            this.favoriteNum = favoriteNum;
        }

        public List<EpisodesBean> getEpisodes() {
            return episodes;
        }

        /**
         * Replaces the whole list reference rather than copying it.
         */
        public void setEpisodes(List<EpisodesBean> episodes) {
            this.episodes = episodes;
        }

        /** One episode. The home feed fills episodeId (the playlet id), maxIndex and title itself. */
        public static class EpisodesBean {
            /**
             * Episode id, distinct from episodeId below, which the existing note says holds the
             * playlet id in the home feed.
             */
            private int id;
            /**
             * Position of the episode within its playlet.
             */
            private int index;
            private String coverPath;
            /**
             * Whether the episode is locked.
             */
            private boolean lock;
            private int playMode;
            /**
             * Points value attached to the episode.
             */
            private int points;
            /**
             * May carry a JSON string of play info rather than a plain address, as EpisodeUrlData
             * describes.
             */
            private String url;
            /**
             * Request id kept alongside the url.
             */
            private String requestId;
            private int episodeId;
            private int maxIndex;
            private String title;
            private boolean favorite;
            /**
             * Per-episode copies of the favourite state and count, set so each feed item can show
             * them without its parent DataBean.
             */
            private int favoriteNum;
            /**
             * Has a setter but no getter here.
             */
            private int status;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public String getCoverPath() {
                return coverPath;
            }

            public void setCoverPath(String coverPath) {
                this.coverPath = coverPath;
            }

            public boolean isLock() {
                return lock;
            }

            public void setLock(boolean lock) {
                this.lock = lock;
            }

            public int getPlayMode() {
                return playMode;
            }

            public void setPlayMode(int playMode) {
                this.playMode = playMode;
            }

            public int getPoints() {
                return points;
            }

            public void setPoints(int points) {
                this.points = points;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getRequestId() {
                return requestId;
            }

            public void setRequestId(String requestId) {
                this.requestId = requestId;
            }

            public int getEpisodeId() {
                return episodeId;
            }

            public void setEpisodeId(int episodeId) {
                this.episodeId = episodeId;
            }

            public int getMaxIndex() {
                return maxIndex;
            }

            public void setMaxIndex(int maxIndex) {
                this.maxIndex = maxIndex;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public boolean isFavorite() {
                return favorite;
            }

            public void setFavorite(boolean favorite) {
                this.favorite = favorite;
            }

            public int getFavoriteNum() {
                return favoriteNum;
            }

            public void setFavoriteNum(int favoriteNum) {
                this.favoriteNum = favoriteNum;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
