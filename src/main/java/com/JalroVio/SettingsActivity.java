/*
 * Shows the preference screen built from the preferences XML resource, then applies two stored
 * settings to this activity's own window: keep-screen-on and requested orientation. onCreate adds
 * the screen first, then loadPreferences reads the default shared preferences and sets the window
 * flag and orientation from them.
 */
package com.JalroVio;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*------ Add the preference screen from the XML layout ------ */
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        //------ Pull in the stored preferences ------
        loadPreferences();
    }

    private void loadPreferences() {

        boolean cbKeepScrOn;

        // get saved settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // get Keep Screen On boolean
        cbKeepScrOn = prefs.getBoolean("cbKeepScrOn", true);

        // get Orientation string
        String strOrientation = prefs.getString("lpOrientation", "Auto-Rotate");

        // The flag is only ever added here, never cleared; a missing key reads as true, so the
        // screen stays on until the box is unchecked.
        if (cbKeepScrOn) {
            //------ Set Keep Screen On ------
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /*------ Change Orientation ------*/
        if (strOrientation != null) {
            // A missing key reads as "Auto-Rotate", which maps to UNSPECIFIED; any other string
            // matches no case and leaves the orientation as it was.
            switch (strOrientation) {
                case "Auto-Rotate": {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                }
                case "Landscape": {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                }
                case "Portrait": {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }
            }
        }
    }
}
