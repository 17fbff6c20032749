package com.velnono.lib.base.bean;

/** Reply of the captcha send endpoints. */
public class CodeData {
    private int code;

    public int getCode() {
        return code;
    }
}
