package com.JalroVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceActivity;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.Test;

/** Job 13: settings are stored and applied when a screen returns. */
public class SettingsTest extends AppTest {

    @Test
    public void landscapeAndKeepScreenOnAreStoredAndApplied() throws Exception {
        start(true, Msg.version("1.70"), Msg.deviceId("XR-SAT-02"));
        assertTrue(keepScreenOn());
        h.find(R.id.ibtnSettings).performClick();
        h.run(100);
        assertEquals(SettingsActivity.class, h.current().getClass());

        // As the user taps them: the orientation list, then Landscape; then the check box.
        ListView list = ((PreferenceActivity) h.current()).getListView();
        list.performItemClick(null, 1, 1);
        AlertDialog choices = (AlertDialog) MeterHarness.dialog();
        choices.getListView().performItemClick(null, 2, 2);
        // The list closes itself through a post to its dialog's view, which this host never runs.
        choices.dismiss();
        list.performItemClick(null, 0, 0);
        h.current().onBackPressed();
        h.run(100);

        assertEquals(SatRunActivity.class, h.current().getClass());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, h.current().getRequestedOrientation());
        h.send("[X400]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, h.current().getRequestedOrientation());
        assertFalse(keepScreenOn());
    }

    private boolean keepScreenOn() {
        return (h.current().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
