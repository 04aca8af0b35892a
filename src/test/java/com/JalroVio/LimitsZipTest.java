package com.JalroVio;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: the limits zip screen. */
public class LimitsZipTest extends AppTest {

    void enter(String text) {
        EditText field = h.view(R.id.etZipCode);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        h.run(100);
    }

    @Test
    public void zipIsShownCheckedAndSent() throws Exception {
        startOn("[X500]");
        h.waitForReceived("[E5000]");
        h.send(Msg.limitsZip("1", "46205"));
        assertText("46205", R.id.etZipCode);
        assertText(h.app.getString(R.string.strZipLabel), R.id.tvZipLabel);
        enter("46205");
        h.waitForReceived("[E51046205]");
        assertNothingSentBy(() -> enter("462"));
        assertEquals("tvPrompt=Zip code improperly formatted. (Example: 46205) btnPositive=OK",
                MeterHarness.dialogText());
        h.find(R.id.btnPositive).performClick();

        h.send(Msg.limitsZip("2", "K1A0B1"));
        assertText(h.app.getString(R.string.strPostalLabel), R.id.tvZipLabel);
        assertNothingSentBy(() -> enter("a0A0A0"));
        assertEquals("tvPrompt=Postal code improperly formatted. (Example: A0A0A0) btnPositive=OK",
                MeterHarness.dialogText());
        h.find(R.id.btnPositive).performClick();
        enter("A0A0A0");
        h.waitForReceived("[E510A0A0A0]");
        clickSends(R.id.btnSK3, "[E16023]");
        clickSends(R.id.btnSK6, "[E16026]");
    }
}
