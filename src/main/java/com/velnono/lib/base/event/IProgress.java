package com.velnono.lib.base.event;

/**
 * Download progress, reported on the main thread.
 */
public interface IProgress {
    void onProgress(long progress);

    void onFailure(Object data);

    void onSuccess();

    void onError();
}
