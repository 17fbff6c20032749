package com.velnono.lib.base.bean;

/** Reply whose data is a single boolean (history add, pay status). */
public class AddHistoryResultData {
    private int code;
    private boolean data;

    public int getCode() {
        return code;
    }

    public boolean isData() {
        return data;
    }
}
