package com.JalroVio;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A job run through the app from its launcher against the meter stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set by start(), or directly by a test; close() tears it down after every test.
     */
    MeterHarness h;

    /** Starts the app connected to the meter, then has the meter send lines. */
    MeterHarness start(boolean grantStorage, String... lines) throws Exception {
        h = new MeterHarness(grantStorage).start();
        for (String line : lines)
            h.send(line);
        return h;
    }

    /** A screen reached the usual way: meter 1.70 with a satellite module. */
    MeterHarness startOn(String screen, String... lines) throws Exception {
        // The handshake comes first (version, then device id); then the screen message opens the
        // screen under test.
        start(true, Msg.version("1.70"), Msg.deviceId("SAT-MOD-02"), screen);
        for (String line : lines)
            h.send(line);
        return h;
    }

    @After
    public void close() throws Exception {
        if (h != null)
            h.close();
    }

    String text(int id) {
        return ((TextView) h.find(id)).getText().toString();
    }

    void assertText(String expected, int id) {
        assertEquals(expected, text(id));
    }

    /** Does the action and waits until the meter has received packet. */
    void sends(Runnable action, String packet) {
        // Only packets after this point count, so an earlier copy of the same packet cannot
        // satisfy the check.
        int before = h.meter.received().size();
        action.run();
        h.waitFor(() -> h.meter.received().subList(before, h.meter.received().size()).contains(packet), 5000);
    }

    void clickSends(int id, String packet) {
        sends(() -> h.find(id).performClick(), packet);
    }

    /** Types text and presses the editor's Done key, as the user does. */
    void enter(int id, String text) {
        EditText field = h.view(id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Gives the app time to act on the Done key before the next check.
        h.run(100);
    }

    void enterSends(int id, String text, String packet) {
        sends(() -> enter(id, text), packet);
    }

    void enterRefused(int id, String text, String message) {
        assertNothingSentBy(() -> enter(id, text));
        // The format follows MeterHarness.dialogText(): id=text pairs of the app's views.
        assertEquals("tvPrompt=" + message + " btnPositive=OK", MeterHarness.dialogText());
        h.find(R.id.btnPositive).performClick();
    }

    /** Lets the app run, then checks the meter received nothing new but heartbeats. */
    void assertNothingSentBy(Runnable action) {
        int before = h.meter.received().size();
        action.run();
        // 500 ms gives a late send time to arrive before the check.
        h.run(500);
        for (String line : h.meter.received().subList(before, h.meter.received().size()))
            assertEquals("[C200RemoteMeterControl]", line);
    }
}
