/*
 * Checks that meter prompts appear as dialogs whose two buttons send the matching reply packets.
 * It also checks that a key message from the meter closes an open prompt without sending anything,
 * and that an older meter reporting key 21 gets a sync error box with a Resync button.
 */
package com.JalroVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The meter's prompts and the meter's own keys. */
public class PromptsTest extends AppTest {

    @Test
    public void promptsAnswerTheMeterAndMeterKeysCloseThemSilently() throws Exception {
        start(true, Msg.version("1.70"), Msg.deviceId("SAT-MOD-02"),
                Msg.prompt("X110", "Delete the file?", "Cancel"));
        assertEquals("tvPrompt=Delete the file? btnNegative=Cancel btnPositive=OK", MeterHarness.dialogText());
        clickSends(R.id.btnPositive, "[E1101]");
        // Each button is tried on a freshly sent prompt, since the previous click answered the
        // first one.
        h.send(Msg.prompt("X110", "Delete the file?", "Cancel"));
        clickSends(R.id.btnNegative, "[E1102]");

        h.send(Msg.prompt("X230", "Scan for satellites?", "Scan"));
        assertEquals("tvPrompt=Scan for satellites? btnNegative=Scan btnPositive=OK", MeterHarness.dialogText());
        clickSends(R.id.btnPositive, "[E200A]");
        h.send(Msg.prompt("X230", "Scan for satellites?", "Scan"));
        clickSends(R.id.btnNegative, "[E200B]");

        h.send(Msg.prompt("X110", "Meter asks", ""));
        // The key must close the box with no packet, for a one-button prompt and for the run
        // screen's box alike.
        assertNothingSentBy(() -> h.send(Msg.key("5")));
        assertNull(MeterHarness.dialog());
        h.send(Msg.prompt("X230", "Box two", "Scan"));
        assertNothingSentBy(() -> h.send(Msg.key("5")));
        assertNull(MeterHarness.dialog());
    }

    @Test
    public void syncErrorBoxAsksTheOlderMeterToResync() throws Exception {
        start(true, Msg.version("1.50"), Msg.key("21"));
        assertEquals("tvPrompt=" + h.app.getString(R.string.strSyncErr) + " btnPositive=Resync",
                MeterHarness.dialogText());
        clickSends(R.id.btnPositive, "[E2006]");
    }
}
