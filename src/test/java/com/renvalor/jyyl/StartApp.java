/*
 * Keeps its own back stack of ActivityControllers. launch either builds a new activity on top or
 * hands the intent to a living singleTask activity of the same class. run advances the main looper
 * in 100 ms slices; after each slice it follows the activities the app started, destroys finishing
 * ones, resumes the new top and reports. report compares the front screen's label with the last
 * one shown, so only changes are printed and captured. Steps begin after three seconds of running,
 * and each is followed by three more.
 */
package com.renvalor.jyyl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * The start command (see README): runs the app under Robolectric as Android would. The backend
 * replacement is started and the app's hosts are mapped to it, the real Application is created,
 * the manifest's launcher activity is started and the main looper runs. Each screen (and dialog)
 * it reaches is printed and saved as a screenshot under target/screens/. Optional steps drive it:
 * -Dsteps="id;id=text;id=@sms:address;back;wait=ms" taps a view by its id name, types a text (or
 * the last SMS captcha sent to the address), presses back, or lets time pass.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Back stack, oldest first; the last entry is the screen in front.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Backend backend;
    /**
     * Label of the last reported screen: activity name, plus the dialog class when one is showing.
     */
    private String shown = "";
    /**
     * Numbers the screenshot files in the order they are taken.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        backend = Backend.start();
        // The app's OkHttpUtils calls go through the backend's client.
        OkHttpUtils.initClient(backend.client());
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run(3000);
        String steps = System.getProperty("steps", "");
        // Blank entries, such as those from ";;" or the default empty property, are skipped.
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("step: " + step.trim());
                perform(step.trim());
                shown = ""; // what the step leads to is shown again, even on the same screen
                run(3000);
            }
        }
        backend.stop();
    }

    /**
     * A running activity of the same class gets the intent through newIntent only when it is not
     * finishing and its manifest launch mode is singleTask. Otherwise a new controller is set up
     * and pushed on top.
     */
    private void launch(Intent intent) throws Exception {
        // The intent must name a component; run only passes intents that do.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        for (ActivityController<? extends Activity> controller : controllers) {
            Activity existing = controller.get();
            if (existing.getClass() == type && !existing.isFinishing() && singleTask(existing)) {
                controller.newIntent(intent);
                return;
            }
        }
        controllers.add(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * Reads the launch mode from the manifest through the PackageManager.
     */
    private boolean singleTask(Activity activity) throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
    }

    /** Lets the app run for the given time, following the activities it starts and finishes. */
    private void run(long millis) throws Exception {
        // 3000 ms is 30 rounds, each moving the clock 100 ms and sleeping 20 ms of real time so
        // that network threads can deliver.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next;
            // Drains every activity the app started during this slice. Only intents for this
            // package are followed; the rest are printed.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(next);
                } else {
                    System.out.println("intent outside the app: " + next);
                }
            }
            // Iterates over a copy because finishing controllers are removed inside the loop.
            // After each removal the new top is resumed.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
                if (controller.get().isFinishing()) {
                    controllers.remove(controller);
                    controller.pause().stop().destroy();
                    if (!controllers.isEmpty()) {
                        controllers.get(controllers.size() - 1).resume();
                    }
                }
            }
            report();
        }
    }

    /**
     * The front activity, or null once the stack is empty.
     */
    private Activity current() {
        return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1).get();
    }

    private void report() throws Exception {
        Activity activity = current();
        Dialog dialog = AppTest.dialog();
        // For example "MainActivity + AlertDialog".
        String screen = (activity == null ? "none" : activity.getClass().getSimpleName())
                + (dialog == null ? "" : " + " + dialog.getClass().getSimpleName());
        // The latest toast is printed once and then cleared, so it is not printed again on every
        // slice.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
            ShadowToast.reset();
        }
        // Nothing is captured when the label is unchanged or no activity is left; shown is still
        // updated.
        if (screen.equals(shown) || activity == null) {
            shown = screen;
            return;
        }
        shown = screen;
        System.out.println("screen: " + screen);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size; the native graphics mode and the fixed screen
        // qualifiers give it real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Dims the screen with black at alpha 0x80, then draws the dialog window centred over
            // it.
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // The counter pads to two digits, giving a name such as 03-MainActivity+AlertDialog.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, screen.replace(" + ", "+")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private void perform(String step) throws Exception {
        if (step.equals("back")) {
            current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        if (step.startsWith("wait=")) {
            run(Long.parseLong(step.substring(5)));
            return;
        }
        // The limit of 2 keeps any "=" inside the text, so "et_phone=a=b" types "a=b".
        String[] parts = step.split("=", 2);
        // The id is looked up by its name in the app package; an unknown name gives 0.
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        Dialog dialog = AppTest.dialog();
        // A dialog in front is searched first, then the front activity.
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) {
            view = current().findViewById(id);
        }
        if (view == null) {
            System.out.println("no view " + parts[0] + " on " + shown);
        } else if (parts.length == 2) {
            // Typing sets the text directly on the view, so an id given with "=" must name a
            // TextView.
            String text = parts[1].startsWith("@sms:") ? backend.captcha(parts[1].substring(5)) : parts[1];
            ((TextView) view).setText(text);
        } else {
            Thread.sleep(500); // a person's taps are this far apart at least
            view.performClick();
        }
    }
}
