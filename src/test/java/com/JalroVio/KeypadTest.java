/*
 * Pairs each run-screen key with the packet it sends, for a 1.70 meter and for a 1.50 meter, which
 * gets a different set of codes.
 */
package com.JalroVio;

import org.junit.Test;

/** The remote keypad on the run screen. */
public class KeypadTest extends AppTest {

    @Test
    public void eachKeySendsItsPacket() throws Exception {
        // clickSends waits up to 5000 ms for the packet among the lines the meter received after
        // the click.
        start(true, Msg.version("1.70"), Msg.deviceId("SAT-MOD-02"), Msg.satStatic("R", "1", "3"));
        clickSends(R.id.ibtnUp, "[E1603]");
        clickSends(R.id.ibtnDown, "[E1604]");
        clickSends(R.id.btnSyst, "[E16021]");
        clickSends(R.id.ibtnLeft, "[E1608]");
        clickSends(R.id.ibtnRight, "[E1609]");
        clickSends(R.id.btnEnter, "[E1605]");
        clickSends(R.id.btnId, "[E16022]");
        clickSends(R.id.btnPolVol, "[E16024]");
        clickSends(R.id.btnLnb, "[E16025]");
        clickSends(R.id.ibtnSoundOption, "[E16027]");
        // A key message from the meter brings back only heartbeats, and the keys after it still
        // send.
        assertNothingSentBy(() -> h.send(Msg.key("23")));
        clickSends(R.id.btnAzEl, "[E16023]");
        clickSends(R.id.btnMenu, "[E16026]");
    }

    @Test
    public void anOlderMeterGetsTheRunScreenKeys() throws Exception {
        // With version 1.50 each key sends its [E2...] code instead of the [E160...] one.
        start(true, Msg.version("1.50"), Msg.deviceId("SAT-MOD-02"), Msg.satStatic("R", "1", "3"));
        clickSends(R.id.ibtnDown, "[E2002]");
        clickSends(R.id.ibtnLeft, "[E2004]");
        clickSends(R.id.ibtnRight, "[E2003]");
        clickSends(R.id.btnEnter, "[E200C]");
        clickSends(R.id.btnId, "[E2007]");
        clickSends(R.id.btnPolVol, "[E200D]");
        clickSends(R.id.btnLnb, "[E2005]");
        clickSends(R.id.ibtnSoundOption, "[E2009]");
        clickSends(R.id.btnAzEl, "[E200F]");
    }
}
