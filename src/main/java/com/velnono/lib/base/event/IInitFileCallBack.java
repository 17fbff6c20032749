/*
 * Callback with three outcomes of a file setup: success, failure or close.
 */
package com.velnono.lib.base.event;

public interface IInitFileCallBack {
    void onSuccess();

    void onFailure();

    void onClose();
}
