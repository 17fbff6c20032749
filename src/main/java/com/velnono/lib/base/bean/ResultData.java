package com.velnono.lib.base.bean;

/** Reply that only reports its code (0 = success). */
public class ResultData {
    private int code;

    public int getCode() {
        return code;
    }
}
