/*
 * Tests XR3 directly, without the app's screens. Each test resets the singletons and takes a fresh
 * instance, parses Msg-built messages, and checks the fields XR3 fills, the packets it builds and
 * the JSON from buildLimits. parse returns false for a message it takes and true for one it
 * refuses, which the assertions below rely on.
 */
package com.JalroVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: XR3's parsers, mappings, packets and the limits file. */
@RunWith(RobolectricTestRunner.class)
public class XR3Test {
    XR3 xr3;

    @Before
    public void fresh() throws Exception {
        // Resetting before getInstance keeps one test's parsed fields out of the next.
        MeterHarness.resetSingletons();
        xr3 = XR3.getInstance();
    }

    @Test
    public void parseRefusesBadLengthsAndBracketsAndIgnoresUnknownHeaders() {
        String sat = Msg.satStatic("R", "1", "3");
        assertFalse(xr3.parse(sat));
        // Dropping the character at index 40, the opening bracket or the closing one leaves one
        // character too few, and each is refused.
        assertTrue(xr3.parse(sat.substring(0, 40) + sat.substring(41)));
        assertTrue(xr3.parse(sat.substring(1)));
        assertTrue(xr3.parse(sat.substring(0, sat.length() - 1)));
        assertTrue(xr3.parse(Msg.version("abc")));
        assertFalse(xr3.parse("[Z9990]"));
        // An unknown header is neither refused nor read, yet "[X990]" still leaves its message
        // type as "9".
        assertFalse(xr3.parse("[X990]"));
        assertEquals("9", xr3.header.msgType);
        assertFalse(xr3.parse("static"));
        assertEquals("OTA_DIGITAL", xr3.rxSR.catvPlan);
        assertEquals("24", xr3.header.msgType + xr3.header.subType);
    }

    @Test
    public void lockAndPolarityCodesBecomeTheirWords() {
        String[] locks = {"SEARCH", "LOCK", "Lock Not Supported", "CHECKING", "SCANNING", "Waiting for SWM", "7"};
        for (int i = 0; i < locks.length; i++) {
            // Codes 0 to 5 take the words above. The seventh round sends "7", which has no word
            // and stays "7".
            xr3.parse(Msg.satLive("-45.5", "UNDR", i == 6 ? "7" : String.valueOf(i), "0"));
            assertEquals(locks[i], xr3.rxSR.lock);
        }
        assertEquals("UNDER", xr3.rxSR.sigQuality);
        assertEquals("-1.2 kHz", xr3.rxSR.freqDev);
        // Polarity is read without regard to case ("r" gives "RGHT"), and an unknown letter is
        // kept as it is.
        String[][] polarities = {{"L", "LEFT"}, {"r", "RGHT"}, {"H", "HZ"}, {"V", "VT"}, {"X", "X"}};
        for (String[] p : polarities) {
            xr3.parse(Msg.satStatic(p[0], "1", "3"));
            assertEquals(p[1], xr3.rxSR.polarity);
        }
        assertEquals("18V", xr3.rxSR.voltage);
    }

    @Test
    public void packetsAreBuiltAsTheMeterReadsThem() {
        // Packets are "[E" plus the arguments joined plus "]". For example, ("1", "6", "22") gives
        // "[E16022]".
        assertEquals("[E1101]", xr3.setCommPacket("1", "1", "1"));
        assertEquals("[E16022]", xr3.setCommPacket("1", "6", "22"));
        assertEquals("[E150]", xr3.setScreenPacket("1", "5"));
        assertEquals("[C200RemoteMeterControl]", xr3.getHeartBeat());
        assertEquals("01.01.11", xr3.getPaddedAppVersion(RuntimeEnvironment.getApplication()));
        assertEquals("[E140AND01.01.11]", xr3.getAppVersion("AND01.01.11"));
    }

    @Test
    public void screenParsersTakeEachLengthTheyAcceptAndNoOther() {
        // Each parser takes its exact length. One space before the bracket makes the message one
        // character too long, and it is refused.
        assertFalse(xr3.parse(Msg.azEl("2", "1", "1", "K1A0B1")));
        assertEquals("K1A0B1", xr3.rxAE.zipcode);
        assertEquals("12", xr3.rxAE.beam);
        assertEquals("7", xr3.rxAE.apa);
        assertEquals("2", xr3.rxAE.battery);
        assertFalse(xr3.parse(Msg.limitsZip("2", "K1A0B1")));
        assertEquals("2", xr3.rxLZ.zipPostalFlag);
        assertTrue(xr3.parse(Msg.limitsZip("2", "K1A0B1").replace("]", " ]")));

        // The narrow limit form reads a quality type of "0", and the wide one reads the character
        // added at the end.
        assertFalse(xr3.parse(Msg.limitMain(null)));
        assertEquals("60", xr3.rxLM.transMin4);
        assertEquals("SWM 5", xr3.rxLM.lnb);
        assertEquals("0", xr3.rxLM.qualType);
        assertFalse(xr3.parse(Msg.limitMain("3")));
        assertEquals("3000", xr3.rxLM.devLimit);
        assertEquals("3", xr3.rxLM.qualType);
        // One more character after the quality type is refused.
        assertTrue(xr3.parse(Msg.limitMain("3").replace("]", "3]")));
        assertFalse(xr3.parse(Msg.limitMainLive("4", "OVER", "55", "-20", "1", "2")));
        assertEquals("-20", xr3.rxLM.actFreqDev);
        assertEquals("2", xr3.rxLM.transStat);

        // Both scan static forms, 66 and 67 characters, are taken, and the shorter again reads
        // quality type "0".
        assertFalse(xr3.parse(Msg.limitScan("2", "3", "12", "1", null)));
        assertEquals("12", xr3.rxLS.numSats);
        assertEquals("0", xr3.rxLS.qualType);
        assertFalse(xr3.parse(Msg.limitScan("2", "3", "12", "1", "2")));
        assertEquals("2", xr3.rxLS.qualType);
        assertFalse(xr3.parse(Msg.scanRow("05", "1", "-45.0", "85", "100", "1", false)));
        assertEquals("SWM 5", xr3.rxLS.lnbAct);
        // From the 9-wide "12370.000" field the test expects "12370".
        assertEquals("12370", xr3.rxLS.actFreq);
        assertTrue(xr3.parse(Msg.scanRow("05", "1", "-45.0", "85", "100", "1", false).replace("]", " ]")));
        assertFalse(xr3.parse(Msg.orbit("9", "119.0", "DTV7")));
        assertEquals("DTV7", xr3.rxLS.sat);
        assertTrue(xr3.parse(Msg.orbit("9", "119.0", "DTV7").replace("]", " ]")));
    }

    @Test
    public void scanRowsLandInTheSlotOfTheirBand() {
        // clearLimits runs first so that untouched slots read "", as slot 16 does below.
        xr3.clearLimits();
        xr3.parse(Msg.scanRow("01", "1", "-41.0", "85", "100", "1", true));
        xr3.parse(Msg.scanRow("16", "3", "-43.0", "85", "100", "1", true));
        xr3.parse(Msg.scanRow("17", "2", "-42.0", "85", "100", "1", true));
        // Each row lands in a slot set by its index and band: 01 with band 1 in slot 0, 16 with
        // band 3 in slot 47, and 17 with band 2 in slot 31.
        assertEquals("-41.0", xr3.actLev[0]);
        assertEquals("-43.0", xr3.actLev[47]);
        assertEquals("-42.0", xr3.actLev[31]);
        assertEquals("", xr3.actLev[16]);
    }

    @Test
    public void limitsFileEscapesTheTypedTextAndHoldsEmptyTables() throws Exception {
        xr3.parse(Msg.deviceId("SAT-MOD-02"));
        xr3.parse(Msg.fieldGuide());
        xr3.parse(Msg.limitScan("1", "1", "1", "1", null));
        xr3.clearLimits();
        // With the tables cleared, both arrays are present but empty.
        JSONObject empty = new JSONObject(xr3.buildLimits("", "", ""));
        assertEquals(0, empty.getJSONArray("SatTable").length());
        assertEquals(0, empty.getJSONArray("Satellites").length());
        xr3.parse(Msg.scanRow("01", "1", "-41.0", "85", "100", "1", true));
        xr3.parse(Msg.orbit("0", "101.0", "DTV4S"));
        // Quote, tab, backslash, newline and carriage return must survive the round trip through
        // the JSON text.
        JSONObject json = new JSONObject(xr3.buildLimits("say \"hi\"\t\\", "two\nlines\r", "Pat"));
        assertEquals("say \"hi\"\t\\", json.getString("Location"));
        assertEquals("two\nlines\r", json.getString("Notes"));
        // "SWM-16" comes from the field guide's fourth field.
        assertEquals("SWM-16", json.getString("LNB System"));
        assertEquals(1, json.getJSONArray("SatTable").length());
        assertEquals("DVB-S2", json.getJSONArray("SatTable").getJSONObject(0).getString("SigType"));
    }
}
