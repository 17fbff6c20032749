/*
 * Checks the demo screen's player by reading its private controller by reflection. Once the
 * TextureView has a surface, each press of bt_add must start a sample from zero. Positions follow
 * the looper clock, so they are compared within half a second.
 */
package com.renvalor.jyyl.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.demo.DemoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class DemoActivityTest extends AppTest {
    @Test
    public void eachPressPlaysTheNextSampleFromItsStart() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        VideoEpisodeController controller = ReflectionHelpers.getField(demo, "controller");
        TextureView view = demo.findViewById(R.id.tv_view);
        SurfaceTexture texture = new SurfaceTexture(0);
        // Robolectric creates no surface by itself, so the listener is called by hand.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1, 1);
        tap(demo.findViewById(R.id.bt_add));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5000, controller.getPlayPosition(), 500);
        assertSame(texture, shadowOf(controller.getmSurface()).getSurfaceTexture());
        tap(demo.findViewById(R.id.bt_add));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after the second press the position is near 2000, not 7000, so the new
        // sample began at its start.
        assertEquals(2000, controller.getPlayPosition(), 500);
    }
}
