/*
 * Declares player callbacks, where info and error events carry the player library's InfoBean and
 * ErrorInfo beans and the others carry a position, state or time.
 */
package com.renvalor.jyyl.player.listener;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

public interface PlayerListener {
    void onInfo(int i, InfoBean infoBean);
    void onError(ErrorInfo errorInfo);
    void onPrepared(int pos);
    void onPlayStateChanged(int newState);
    void onCompletion(int pos);
    void onPageSelect(int pos);
    void onRenderingStart(int pos, long timeMs);//第一帧显示
    void showLastCover(int pos);
}
