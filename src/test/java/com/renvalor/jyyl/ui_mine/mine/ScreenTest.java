package com.renvalor.jyyl.ui_mine.mine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.renvalor.jyyl.AppTest;
import com.velnono.lib.base.config.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Screen tests: taps past the double-tap guard, timers that run, and direct calls to the server. */
abstract class ScreenTest extends AppTest {

    private static long lastTap;

    /** Taps once the 500 ms double-tap guard (wall clock) has passed. */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 510 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitUntil, with the clock moving so that delayed work (polling) runs. */
    void waitTicking(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }

    /** Lets this much clock time pass, answers arriving meanwhile. */
    void pass(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the server as the signed-in user (GET when json is null). */
    String api(String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(Config.BASE_URL + path).header("Authorization", "Bearer " + Config.ACCESSTOKEN);
        if (json != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        return backend.client().newCall(request.build()).execute().body().string();
    }
}
