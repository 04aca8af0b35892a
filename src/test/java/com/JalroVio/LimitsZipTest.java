/*
 * Checks the limits zip screen that [X500] opens: a limits zip message sets the zip, its label and
 * the input class, Done on the editor sends or refuses the code, and soft keys 3 and 6 send their
 * packets.
 */
package com.JalroVio;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

/** The limits zip screen. */
public class LimitsZipTest extends AppTest {

    @Test
    public void zipIsShownCheckedAndSent() throws Exception {
        startOn("[X500]");
        // The screen sends [E5000] once it has opened.
        h.waitForReceived("[E5000]");
        // With "1" the meter's zip is shown under strZipLabel; 46205 is sent as [E51046205], and
        // three digits are refused.
        h.send(Msg.limitsZip("1", "46205"));
        assertText("46205", R.id.etZipCode);
        assertText(h.app.getString(R.string.strZipLabel), R.id.tvZipLabel);
        enterSends(R.id.etZipCode, "46205", "[E51046205]");
        enterRefused(R.id.etZipCode, "462", "Zip code improperly formatted. (Example: 46205)");

        // With "2" the label becomes strPostalLabel and the editor takes text input.
        h.send(Msg.limitsZip("2", "K1A0B1"));
        assertText(h.app.getString(R.string.strPostalLabel), R.id.tvZipLabel);
        EditText zip = h.view(R.id.etZipCode);
        assertEquals(InputType.TYPE_CLASS_TEXT, zip.getInputType() & InputType.TYPE_MASK_CLASS);
        // A keyboard action other than Done comes with no key event.
        zip.onEditorAction(EditorInfo.IME_ACTION_GO);
        // A lower-case first letter is refused; all upper case is sent as [E510A0A0A0].
        enterRefused(R.id.etZipCode, "a0A0A0", "Postal code improperly formatted. (Example: A0A0A0)");
        enterSends(R.id.etZipCode, "A0A0A0", "[E510A0A0A0]");
        // A key message from the meter brings only heartbeats back.
        assertNothingSentBy(() -> h.send(Msg.key("26")));
        clickSends(R.id.btnSK3, "[E16023]");
        clickSends(R.id.btnSK6, "[E16026]");
    }
}
