/*
 * Runs a two-row limit scan, opens the Save screen with soft key 3, types the form, saves with
 * soft key 5, then reads the written JSON file back from external storage. The first test also
 * checks that the typed location and technician are kept for the next visit and that a blank name
 * writes nothing. The second checks that saving without the storage permission first requests it
 * and writes only once it is granted.
 */
package com.JalroVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Saving the limits file. */
public class SaveTest extends AppTest {
    /**
     * Quotes and a newline, so the file check proves typed text is escaped and read back whole.
     */
    static final String LOCATION = "Main \"St\"\nRear";

    /** A finished scan of two transponders on two satellites, then the Save key. */
    void scanAndOpenSave(boolean grant) throws Exception {
        // grant is passed to start, and the second test passes false to reach the permission
        // request. The two orbit messages name the satellites that land in the file.
        start(grant, Msg.version("1.70"), Msg.deviceId("SAT-MOD-02"), Msg.fieldGuide(), "[X700]",
                Msg.scanRow("01", "1", "-45.0", "85", "100", "1", true),
                Msg.scanRow("02", "1", "-55.0", "65", "4000", "1", true),
                Msg.limitScan("1", "1", "2", "1", null),
                Msg.orbit("0", "101.0", "DTV4S"), Msg.orbit("1", "110.0", "DTV5"));
        h.find(R.id.btnSK3).performClick();
        h.run(100);
        assertEquals(SaveActivity.class, h.current().getClass());
    }

    void type(int id, String text) {
        ((EditText) h.view(id)).setText(text);
    }

    static File file(String name) {
        // file("") is the folder itself, listed to compare its contents before and after a refused
        // save.
        return new File(Environment.getExternalStorageDirectory(), "JalroVio/" + name);
    }

    @Test
    public void limitsFileIsWrittenWithTheScanAndTheTypedText() throws Exception {
        scanAndOpenSave(true);
        h.send(Msg.save());
        assertText("site1", R.id.etFileName);
        assertText("SAVE LIMITS", R.id.tvTitle);
        type(R.id.etFileName, "site2");
        type(R.id.etLocation, LOCATION);
        type(R.id.etTech, "Pat");
        type(R.id.etNotes, "roof \\ dish");
        h.find(R.id.btnSK5).performClick();
        h.run(100);

        assertEquals(LimitScanActivity.class, h.current().getClass());
        assertEquals("tvPrompt=Limits file saved to device. btnPositive=OK", MeterHarness.dialogText());
        // The name typed as "site2" is saved as "site2.JSON". Serial, module and field guide come
        // from deviceId and fieldGuide.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file("site2.JSON").toPath())));
        assertEquals("12345678", json.getString("Serial#"));
        assertEquals("SAT-MOD-02", json.getString("Module Type"));
        assertEquals("DIRECTV", json.getString("Field Guide"));
        assertEquals(LOCATION, json.getString("Location"));
        assertEquals("Pat", json.getString("Technician"));
        assertEquals("roof \\ dish", json.getString("Notes"));
        assertEquals("Pass", json.getString("Result"));
        JSONArray satellites = json.getJSONArray("Satellites");
        assertEquals("DTV5", satellites.getJSONObject(1).getString("Satellite"));
        JSONArray rows = json.getJSONArray("SatTable");
        assertEquals(2, rows.length());
        assertEquals("-55.0", rows.getJSONObject(1).getString("Level"));
        // Lock "1" is expected as "LOCK", the same word XR3 maps it to.
        assertEquals("LOCK", rows.getJSONObject(1).getString("Lock"));

        // The technician and location are remembered; a blank name is refused.
        h.find(R.id.btnPositive).performClick();
        // The scan statics are sent again before soft key 3 reopens Save.
        h.send(Msg.limitScan("1", "1", "2", "1", null));
        h.find(R.id.btnSK3).performClick();
        h.run(100);
        assertText(LOCATION, R.id.etLocation);
        assertText("Pat", R.id.etTech);
        String[] before = file("").list();
        // With the name field as the screen opened it, the test expects an error box and an
        // unchanged folder.
        h.find(R.id.btnSK5).performClick();
        assertEquals("ERROR: The file name cannot be blank.", MeterHarness.dialogText());
        assertArrayEquals(before, file("").list());
    }

    @Test
    public void withoutPermissionTheAppAsksFirstAndSavesOnceGranted() throws Exception {
        scanAndOpenSave(false);
        type(R.id.etFileName, "site3");
        h.find(R.id.btnSK5).performClick();
        String[] asked = shadowOf(h.current()).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        assertFalse(file("site3.JSON").exists());
        shadowOf(h.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is replayed through onRequestPermissionsResult with the permissions that were
        // asked for, after which the file must exist.
        h.current().onRequestPermissionsResult(5, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(file("site3.JSON").exists());
    }
}
