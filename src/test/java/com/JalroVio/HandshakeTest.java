/*
 * Checks how the app answers the meter's version line: a current meter, an older one, the extended
 * version form and one too old to use. Each case ends by checking which packet Up sends.
 */
package com.JalroVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The version handshake. */
public class HandshakeTest extends AppTest {

    @Test
    public void currentMeterGetsTheAppVersionAndScreenSyncKeys() throws Exception {
        start(true, Msg.version("1.70"), Msg.deviceId("SAT-MOD-02"));
        // Version 1.70 with a device id gets [E140AND01.01.11], no dialog, a "Limit\nScan" menu
        // label and [E1603] for Up.
        h.waitForReceived("[E140AND01.01.11]");
        assertText("Limit\nScan", R.id.btnMenu);
        assertEquals("", MeterHarness.dialogText());
        clickSends(R.id.ibtnUp, "[E1603]");
    }

    @Test
    public void olderMeterGetsTheNoteAndTheOlderKeys() throws Exception {
        // Version 1.50 shows a NOTE alert, gets the same packet, leaves the menu label empty and
        // maps Up to [E2001].
        start(true, Msg.version("1.50"));
        assertTrue(MeterHarness.dialogText().startsWith("NOTE: "));
        h.waitForReceived("[E140AND01.01.11]");
        assertText("", R.id.btnMenu);
        clickSends(R.id.ibtnUp, "[E2001]");
    }

    @Test
    public void extendedVersionAsksTheMeterForItsScreen() throws Exception {
        // This raw version line gets [E150] instead of the [E140AND01.01.11] packet.
        start(true, "[X1701.70 05]");
        h.waitForReceived("[E150]");
        assertFalse(h.meter.received().contains("[E140AND01.01.11]"));
        clickSends(R.id.ibtnUp, "[E1603]");
    }

    @Test
    public void outOfDateMeterIsRefusedAndDropped() throws Exception {
        start(true, Msg.version("1.20"));
        assertEquals("ERROR: XR-3 main code is out of date. Update meter software to use app.",
                MeterHarness.dialogText());
        // Version 1.20 is refused with this error and the link is dropped; 5 more seconds with a
        // single connection show the app does not reconnect.
        h.waitFor(() -> !h.meter.isConnected(), 5000);
        h.run(5000);
        assertEquals(1, h.meter.connections());
        assertFalse(h.meter.received().contains("[E140AND01.01.11]"));
    }
}
