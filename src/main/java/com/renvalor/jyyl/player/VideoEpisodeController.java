package com.renvalor.jyyl.player;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Surface;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.velnono.lib.base.bean.EpisodeListData;
import com.renvalor.jyyl.player.listener.PlayerListener;

import java.util.List;

/**
 * Plays the episodes of a pager with one AliPlayer. Urls are registered per adapter position as they
 * arrive; selecting a position without a url waits for it. A seek on a position that is not prepared
 * yet is kept and applied when it is. Events go to the PlayerListener with the selected position.
 */
public class VideoEpisodeController {
    private final AliPlayer player;
    private final SparseArray<String> urls = new SparseArray<>();
    private final SparseArray<Long> startTimes = new SparseArray<>();
    private PlayerListener listener;
    private Surface mSurface;
    /** The selected position; until a host selects one, the first position given a url. */
    private int current = -1;
    /** Whether the host selected the current position while its url was missing. */
    private boolean waiting;
    /** Whether the host lets playback start: it does until it says otherwise (pausePlay, a select with false). */
    private boolean autoStart = true;
    /** The position and url in the player, and whether it is prepared. */
    private int loaded = -1;
    private String loadedUrl;
    private boolean prepared;
    private int lastState;
    private long positionMs;

    public VideoEpisodeController(Activity activity) {
        player = AliPlayerFactory.createAliPlayer(activity.getApplicationContext());
        player.setOnPreparedListener(() -> {
            prepared = true;
            Long start = startTimes.get(loaded);
            if (start != null) {
                startTimes.remove(loaded);
                player.seekTo(start);
            }
            if (listener != null) {
                listener.onPrepared(loaded);
            }
            if (autoStart) {
                player.start();
            }
        });
        player.setOnStateChangedListener(newState -> {
            lastState = newState;
            if (listener != null) {
                listener.onPlayStateChanged(newState);
            }
        });
        player.setOnInfoListener(infoBean -> {
            if (infoBean.getCode() == InfoCode.CurrentPosition) {
                positionMs = infoBean.getExtraValue();
            }
            if (listener != null) {
                listener.onInfo(loaded, infoBean);
            }
        });
        player.setOnRenderingStartListener(() -> {
            if (listener != null) {
                listener.onRenderingStart(-2, player.getDuration());
            }
        });
        player.setOnCompletionListener(() -> {
            if (listener != null) {
                listener.onCompletion(loaded);
            }
        });
        player.setOnErrorListener(errorInfo -> {
            if (listener != null) {
                listener.onError(errorInfo);
            }
        });
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** A surface that comes after the current url loads it, when nothing has played it yet, and starts it if the host lets it. */
    public void setSurface(Surface surface) {
        mSurface = surface;
        player.setSurface(surface);
        if (surface != null && current >= 0 && loaded != current && urls.get(current) != null) {
            select(current, autoStart);
        }
    }

    public Surface getmSurface() {
        return mSurface;
    }

    public void loadSource(List<EpisodeListData.DataBean.EpisodesBean> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i).getUrl())) {
                urls.put(i, list.get(i).getUrl());
            }
        }
    }

    /** A source registered again for the loaded position is loaded afresh when that position is next selected. */
    public void addSource(EpisodeListData.DataBean.EpisodesBean bean, int position) {
        urls.put(position, bean.getUrl());
        if (position == loaded) {
            loadedUrl = null;
        }
        if (current < 0) {
            current = position;
        }
        if (position == current && waiting) {
            load(position);
        }
    }

    public void onPageSelected(int position) {
        select(position, true);
    }

    public void onPageSelected(int position, Surface surface) {
        mSurface = surface;
        player.setSurface(surface);
        select(position, true);
    }

    public void onPageSelected(int position, boolean autoStart) {
        select(position, autoStart);
    }

    public void seek(int position, long ms) {
        if (position == loaded && prepared) {
            player.seekTo(ms);
        } else {
            startTimes.put(position, ms);
        }
        if (position == loaded) {
            positionMs = ms;
        }
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    /** Toggles from the state last reported, so two calls in a row after completion both start. */
    public void onPlayStateChange() {
        if (lastState == IPlayer.started) {
            pausePlay();
        } else {
            resumePlay();
        }
    }

    public void pausePlay() {
        autoStart = false;
        player.pause();
    }

    public void resumePlay() {
        autoStart = true;
        if (prepared && loaded == current) {
            player.start();
        }
    }

    public void destroy() {
        player.stop();
        player.release();
    }

    /** The playback position of the current episode in ms (reported as playTime, resumed from). */
    public long getPlayPosition() {
        return loaded == current ? positionMs : 0;
    }

    private void select(int position, boolean start) {
        if (position != current) {
            if (current >= 0 && listener != null) {
                listener.showLastCover(current);
            }
            current = position;
            if (listener != null) {
                listener.onPageSelect(position);
            }
        }
        autoStart = start;
        String url = urls.get(position);
        if (position == loaded && url != null && url.equals(loadedUrl)) {
            if (prepared) {
                if (start) {
                    player.start();
                } else {
                    player.pause();
                }
            }
            return;
        }
        load(position);
    }

    private void load(int position) {
        player.stop();
        String url = urls.get(position);
        waiting = url == null;
        prepared = false;
        if (waiting) {
            loaded = -1;
            loadedUrl = null;
            return;
        }
        UrlSource source = new UrlSource();
        source.setUri(url);
        player.setDataSource(source);
        loaded = position;
        loadedUrl = url;
        Long start = startTimes.get(position);
        positionMs = start != null ? start : 0;
        player.prepare();
    }
}
