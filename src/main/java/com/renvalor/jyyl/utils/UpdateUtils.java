/*
 * Installs an APK kept at a fixed path under the external storage root. The file path is fixed in
 * each constructor: the short constructor installs at once, and the other starts a thread that
 * downloads first. The download streams the body to the file in 8 KB chunks. It posts progress
 * only when the whole percentage changes, records the file length, and then posts onSuccess and
 * install on the main thread. install wraps the file in a FileProvider content URI and starts the
 * package installer for it.
 */
package com.renvalor.jyyl.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.velnono.lib.base.event.IProgress;
import com.velnono.lib.base.utils.VersionUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Installs an app update kept as release/apk/&lt;fileName&gt; on external storage. With a url it
 * first downloads it there on a worker thread, reporting progress on the main thread, and records
 * its length for VersionUtils.hasDownLoad.
 */
public class UpdateUtils {
    private final Context context;
    private final File file;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpdateUtils(Context context, String fileName) {
        this.context = context;
        // Installs straight away, so the file must already exist at this path.
        this.file = apkFile(fileName);
        install();
    }

    public UpdateUtils(Context context, String url, String fileName, IProgress progress) {
        this.context = context;
        this.file = apkFile(fileName);
        // execute() blocks, so the download runs on its own thread; results come back through the
        // handler.
        new Thread(() -> download(url, progress)).start();
    }

    private static File apkFile(String fileName) {
        return new File(Environment.getExternalStorageDirectory() + "/release/apk/", fileName);
    }

    private void download(String url, IProgress progress) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            // A non-2xx status jumps to the outer catch and ends in onError.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            OutputStream out;
            try {
                // The mkdirs result is not checked. If the folder is still missing,
                // FileOutputStream throws FileNotFoundException, which is an IOException and is
                // caught just below.
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
            } catch (IOException e) {
                // The device can't keep the file: the caller sends the user to the browser.
                handler.post(() -> progress.onFailure(e.getMessage()));
                return;
            }
            // contentLength is -1 when the server sends no length; the percentage then stays 0
            // throughout.
            long total = response.body().contentLength();
            long done = 0;
            long reported = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: total 1,000,000 and done 8192 gives 0. At done 10,000 it gives 1,
                    // so at most 101 distinct values get posted.
                    long percent = total > 0 ? done * 100 / total : 0;
                    if (percent != reported) {
                        reported = percent;
                        handler.post(() -> progress.onProgress(percent));
                    }
                }
            } finally {
                // The file is closed even when reading fails. The IOException then still reaches
                // the outer catch.
                out.close();
            }
            // Runs after the stream is closed, so the recorded length is that of the complete
            // file.
            VersionUtils.saveFileLength(file.getPath());
            // onSuccess runs before install, both on the main thread.
            handler.post(() -> {
                progress.onSuccess();
                install();
            });
        } catch (IOException e) {
            // Unlike onFailure above, onError takes no message.
            handler.post(progress::onError);
        }
    }

    private void install() {
        Uri uri = FileProvider.getUriForFile(context, "com.renvalor.jyyl.provider.provider", file);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the installer. The read grant
        // lets the installer open the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
