/*
 * Taps the screenshot button with and without the storage permission. When it is granted, the
 * image goes into the media store and a box says so. When it is refused, a box asks for the
 * permission.
 */
package com.JalroVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import org.junit.Test;

/** The screenshot. */
public class ScreenshotTest extends AppTest {

    @Test
    public void withPermissionTheScreenIsSavedToTheMediaStore() throws Exception {
        start(true);
        h.find(R.id.ibtnScreenShot).performClick();
        assertEquals("Screenshot captured: " + h.app.getString(R.string.screenshot_saved),
                MeterHarness.dialogText());
        // The first insert must target external images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(h.app.getContentResolver()).getInsertStatements().get(0).getUri());

        // A box closed with Back lets the next one show.
        MeterHarness.dialog().onBackPressed();
        h.run(100);
        h.find(R.id.ibtnScreenShot).performClick();
        assertEquals("Screenshot captured: " + h.app.getString(R.string.screenshot_saved),
                MeterHarness.dialogText());
    }

    @Test
    public void withoutPermissionItIsAskedForAndARefusalIsExplained() throws Exception {
        start(false);
        h.find(R.id.ibtnScreenShot).performClick();
        String[] asked = shadowOf(h.current()).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // The test replays a denial by calling the result callback directly.
        h.current().onRequestPermissionsResult(5, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Alert: " + h.app.getString(R.string.screenshot_grant_permission), MeterHarness.dialogText());
    }
}
