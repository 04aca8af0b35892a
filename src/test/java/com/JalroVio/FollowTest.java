package com.JalroVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

/** Job 7: the app follows the meter from screen to screen. */
public class FollowTest extends AppTest {

    @Test
    public void eachScreenMessageOpensItsScreenAndX200ComesBack() throws Exception {
        start(true, Msg.version("1.70"), Msg.deviceId("SAT-MOD-02"));
        Object[][] screens = {{"[X400]", AzElActivity.class}, {"[X500]", LimitsZipActivity.class},
                {"[X600]", LimitMainActivity.class}, {"[X700]", LimitScanActivity.class},
                {"[X800]", SaveActivity.class}};
        for (Object[] screen : screens) {
            h.send((String) screen[0]);
            assertEquals(screen[1], h.current().getClass());
            Activity left = h.current();
            h.send("[X200]");
            assertEquals(SatRunActivity.class, h.current().getClass());
            assertTrue(left.isFinishing());
        }
    }
}
