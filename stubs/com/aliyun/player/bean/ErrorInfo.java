/*
 * Stand-in for the Aliyun video player SDK (com.aliyun.player, a player not rebuilt): an error
 * report, handed through to the app as it is.
 */
package com.aliyun.player.bean;

public class ErrorInfo {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
