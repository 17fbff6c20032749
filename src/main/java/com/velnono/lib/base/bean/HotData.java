package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of the hot-search list; its items are theater list items. */
public class HotData {
    private int code;
    private List<TheaterItemData.DataBean.ListBean> data;

    public int getCode() {
        return code;
    }

    public List<TheaterItemData.DataBean.ListBean> getData() {
        return data;
    }
}
