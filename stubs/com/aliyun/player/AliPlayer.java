/*
 * Stand-in for the Aliyun video player SDK (com.aliyun.player, a player not rebuilt): a plain player
 * that fetches and draws nothing. Every clip runs 60 s. prepare() gets ready 300 ms of main-looper
 * time later, the time a stream takes to open (state 2, onPrepared); start() plays (state 3, the first frame once per source) and reports the
 * current position every 500 ms of main-looper time (at the set speed); pause 4, stop 5, and 6 with
 * onCompletion at the clip's end. A source that is not an http(s) url fails to prepare (state 7,
 * onError). A released player does nothing more. Listener calls arrive on the main looper after the
 * call that caused them.
 */
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {
    private static final long CLIP_MS = 60_000;
    private static final long TICK_MS = 500;
    private static final long PREPARE_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final Runnable ready = this::ready;
    private String url;
    private int state = idle;
    private long position;
    private long since;
    private float speed = 1f;
    private boolean rendered;
    private boolean released;

    private OnPreparedListener onPrepared;
    private OnStateChangedListener onStateChanged;
    private OnInfoListener onInfo;
    private OnRenderingStartListener onRenderingStart;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChanged = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        onRenderingStart = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    /** Draws nothing: the surface is only accepted. */
    public void setSurface(Surface surface) {
    }

    public void setDataSource(UrlSource source) {
        halt();
        url = source.getUri();
        state = idle;
        position = 0;
        rendered = false;
    }

    public void prepare() {
        handler.removeCallbacks(ready);
        if (released) {
            return;
        }
        if (url == null || !url.matches("https?://.+")) {
            ErrorInfo info = new ErrorInfo();
            info.setMsg("cannot open " + url);
            change(error);
            handler.post(() -> {
                if (onError != null) onError.onError(info);
            });
            return;
        }
        handler.postDelayed(ready, PREPARE_MS);
    }

    public void start() {
        if (state != prepared && state != paused && state != completion) {
            return;
        }
        if (position >= CLIP_MS) {
            position = 0;
        }
        since = SystemClock.uptimeMillis();
        change(started);
        if (!rendered) {
            rendered = true;
            handler.post(() -> {
                if (onRenderingStart != null) onRenderingStart.onRenderingStart();
            });
        }
        schedule();
    }

    public void pause() {
        if (state == started) {
            position = now();
            handler.removeCallbacks(tick);
            change(paused);
        }
    }

    public void stop() {
        if (state != idle && state != stopped) {
            halt();
            change(stopped);
        }
    }

    public void release() {
        halt();
        state = idle;
        released = true;
    }

    public void seekTo(long ms) {
        if (state == prepared || state == started || state == paused || state == completion) {
            position = Math.max(0, Math.min(ms, CLIP_MS));
            since = SystemClock.uptimeMillis();
            if (state == started) {
                schedule();
            }
        }
    }

    public void setSpeed(float speed) {
        position = now();
        since = SystemClock.uptimeMillis();
        this.speed = speed;
        if (state == started) {
            schedule();
        }
    }

    public long getDuration() {
        return state == idle || state == error ? 0 : CLIP_MS;
    }

    private void ready() {
        change(prepared);
        if (onPrepared != null) onPrepared.onPrepared();
    }

    private long now() {
        if (state != started) {
            return position;
        }
        return Math.min(CLIP_MS, position + (long) ((SystemClock.uptimeMillis() - since) * speed));
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        long toEnd = (long) Math.ceil((CLIP_MS - now()) / speed);
        handler.postDelayed(tick, Math.max(0, Math.min(TICK_MS, toEnd)));
    }

    private void tick() {
        position = now();
        since = SystemClock.uptimeMillis();
        InfoBean info = new InfoBean();
        info.setCode(InfoCode.CurrentPosition);
        info.setExtraValue(position);
        if (onInfo != null) onInfo.onInfo(info);
        if (position >= CLIP_MS) {
            change(completion);
            handler.post(() -> {
                if (onCompletion != null) onCompletion.onCompletion();
            });
        } else {
            schedule();
        }
    }

    private void halt() {
        if (state == started) {
            position = now();
        }
        handler.removeCallbacks(tick);
        handler.removeCallbacks(ready);
    }

    private void change(int newState) {
        state = newState;
        handler.post(() -> {
            if (onStateChanged != null) onStateChanged.onStateChanged(newState);
        });
    }
}
