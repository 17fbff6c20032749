/*
 * Stand-in for the Aliyun video player SDK (com.aliyun.player, a player not rebuilt): a source
 * given by its url.
 */
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
