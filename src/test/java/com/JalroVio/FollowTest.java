/*
 * Checks that each screen message opens its activity and [X200] brings back SatRunActivity. It
 * also checks that neither the screen left behind nor the one finished still has its network
 * monitor posted.
 */
package com.JalroVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;

import org.junit.Test;

import java.lang.reflect.Field;

/** The app follows the meter from screen to screen. */
public class FollowTest extends AppTest {

    @Test
    public void eachScreenMessageOpensItsScreenAndX200ComesBack() throws Exception {
        start(true, Msg.version("1.70"), Msg.deviceId("SAT-MOD-02"));
        // Each row pairs a screen message with the activity it must open.
        Object[][] screens = {{"[X400]", AzElActivity.class}, {"[X500]", LimitsZipActivity.class},
                {"[X600]", LimitMainActivity.class}, {"[X700]", LimitScanActivity.class},
                {"[X800]", SaveActivity.class}};
        for (Object[] screen : screens) {
            Activity run = h.current();
            h.send((String) screen[0]);
            assertEquals(screen[1], h.current().getClass());
            // The run screen stays behind the new screen, but its monitor must be taken off.
            assertFalse(monitorPosted(run));
            Activity left = h.current();
            h.send("[X200]");
            assertEquals(SatRunActivity.class, h.current().getClass());
            // The screen must finish itself on [X200]; follow() then destroys it.
            assertTrue(left.isFinishing());
            assertFalse(monitorPosted(left));
        }
    }

    /** Whether a screen's network monitor is still posted. */
    static boolean monitorPosted(Activity screen) throws Exception {
        // getDeclaredField looks only at the concrete class, so each screen must declare both
        // fields itself; the handler field is read without setAccessible, so it must be visible
        // from this package.
        Field monitor = screen.getClass().getDeclaredField("MonitorInternetConnection");
        monitor.setAccessible(true);
        Handler handler = (Handler) screen.getClass().getDeclaredField("MonitorInternetHandler").get(screen);
        // hasCallbacks is true while the monitor runnable is still queued on the handler.
        return handler.hasCallbacks((Runnable) monitor.get(screen));
    }
}
