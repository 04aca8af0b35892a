/*
 * Checks the about and help dialogs on the run screen, what each about link starts or shows, and
 * that each dialog's OK button closes it.
 */
package com.JalroVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;

/** About and help. */
public class AboutHelpTest extends AppTest {

    @Test
    public void aboutShowsTheVersionMailsDialsAndHelpCloses() throws Exception {
        start(true);
        h.find(R.id.ibtnAbout).performClick();
        assertText("Version 1.1.11", R.id.tvAboutAppVersion);

        h.find(R.id.tvAboutEmail).performClick();
        // follow() moves any started intent whose component is null or outside the app's package
        // into h.external, so the run lets the mail chooser land there before it is read.
        h.run(50);
        Intent chooser = h.external.remove(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{h.app.getString(R.string.applied_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        h.find(R.id.tvAboutPhone).performClick();
        // With no telephony feature reported, the phone link shows this error instead of dialing;
        // once the shadow package manager reports the feature, the same click leaves an
        // ACTION_DIAL intent in h.external.
        assertEquals("ERROR: This device has no telephony capability.", MeterHarness.dialogText());
        MeterHarness.dialog().dismiss();
        shadowOf(h.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        h.find(R.id.tvAboutPhone).performClick();
        h.run(50);
        assertEquals(Intent.ACTION_DIAL, h.external.get(0).getAction());
        h.find(R.id.btnAboutOk).performClick();
        // dialog() returns null once the latest dialog stops showing.
        assertNull(MeterHarness.dialog());

        h.find(R.id.ibtnHelp).performClick();
        // dialogText lists only shown text views with app ids, as id=text, so the help dialog
        // shows no other such text and no alert title or message.
        assertEquals("btnHelpOk=OK", MeterHarness.dialogText());
        h.find(R.id.btnHelpOk).performClick();
        assertNull(MeterHarness.dialog());
    }
}
