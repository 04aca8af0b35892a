/*
 * Opens Settings from the satellite run screen, picks Landscape and clears keep-screen-on by
 * tapping the preference list. It then goes Back and checks that both settings took effect.
 */
package com.JalroVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Test;

/** Settings are stored and applied when a screen returns. */
public class SettingsTest extends AppTest {

    @Test
    public void landscapeAndKeepScreenOnAreStoredAndApplied() throws Exception {
        start(true, Msg.version("1.70"), Msg.deviceId("SAT-MOD-02"));
        // Keep-screen-on is on before any setting is changed.
        assertTrue(h.screenKeptOn());
        h.find(R.id.ibtnSettings).performClick();
        h.run(100);
        assertEquals(SettingsActivity.class, h.current().getClass());

        // As the user taps them: the orientation list, then Landscape; then the check box.
        ListView list = ((PreferenceActivity) h.current()).getListView();
        // Positions count from 0, both in the preference list and in the orientation dialog's
        // list.
        list.performItemClick(null, 1, 1);
        h.run(100);
        ((AlertDialog) MeterHarness.dialog()).getListView().performItemClick(null, 2, 2);
        h.run(100);
        list.performItemClick(null, 0, 0);
        h.current().onBackPressed();
        h.run(100);

        // Back must return to SatRunActivity, where the stored settings are applied.
        assertEquals(SatRunActivity.class, h.current().getClass());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, h.current().getRequestedOrientation());
        // Another meter message must leave the landscape orientation in place.
        h.send("[X400]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, h.current().getRequestedOrientation());
        assertFalse(h.screenKeptOn());
    }
}
