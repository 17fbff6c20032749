/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): a native express ad, itself a plain view
 * holding an image ad. render reports render success and exposure on the main looper and closes after 5 s.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    private static final int IMAGE = 1;
    private static final long SHOW_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NativeExpressAD.NativeExpressADListener listener;
    private NativeExpressMediaListener mediaListener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.LTGRAY);
    }

    public AdData getBoundData() {
        return () -> IMAGE;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void preloadVideo() {
        handler.post(() -> mediaListener.onVideoCached(this));
    }

    public void render() {
        handler.post(() -> {
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
        handler.postDelayed(() -> listener.onADClosed(this), SHOW_MS);
    }

    /** The placeholder offers no app download, so nothing asks for confirmation. */
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
