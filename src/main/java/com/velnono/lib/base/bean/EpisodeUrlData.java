package com.velnono.lib.base.bean;

import java.util.List;

/** Play info carried as a JSON string in the url fields; its keys are PascalCase. */
public class EpisodeUrlData {
    private String RequestId;
    private PlayInfoListBean PlayInfoList;

    public String getRequestId() {
        return RequestId;
    }

    public PlayInfoListBean getPlayInfoList() {
        return PlayInfoList;
    }

    public static class PlayInfoListBean {
        private List<PlayInfoBean> PlayInfo;

        public List<PlayInfoBean> getPlayInfo() {
            return PlayInfo;
        }

        public static class PlayInfoBean {
            private String PlayURL;

            public String getPlayURL() {
                return PlayURL;
            }
        }
    }
}
