/*
 * Checks the Az/El screen that [X400] opens: what the meter's az/el messages put on screen, which
 * packet each key and editor sends, and which entries are refused with an alert and send nothing.
 * startOn has the meter report version 1.70 and a satellite module first.
 */
package com.JalroVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** The Az/El screen. */
public class AzElTest extends AppTest {

    @Test
    public void azElShowsTheAimAndSendsWhatTheUserEnters() throws Exception {
        startOn("[X400]");
        // The screen sends [E4000] on opening; the test waits for it before sending anything else.
        h.waitForReceived("[E4000]");
        // Keys and a longitude before the meter's first reply.
        clickSends(R.id.ibtnUp, "[E1603]");
        enterSends(R.id.etLongitude, "-75", "[E430-75.0]");
        h.send(Msg.azEl("1", "1", "0", "46205"));
        assertText("101W", R.id.tvOrbit);
        assertText("220.5", R.id.tvAzTrue);
        assertText("225.1", R.id.tvAzMagn);
        assertText("42.3", R.id.tvElevation);
        assertText("-12.0", R.id.tvPolOffset);
        assertText("Skew", R.id.tvSkewLabel);
        assertText("15.2", R.id.tvSkew);
        // After this first message the skew row shows and the beam editor is hidden; the second
        // message below reverses both.
        assertEquals(View.GONE, h.view(R.id.etBeam).getVisibility());

        enterSends(R.id.etZipCode, "46205", "[E41046205]");
        enterRefused(R.id.etZipCode, "4620", "Zip code improperly formatted. (Example: 46205)");
        // Entries beyond the range are clamped and go out with one decimal: 200 is sent as 180.0,
        // and -75 as -75.0.
        enterSends(R.id.etLatitude, "200", "[E420180.0]");
        enterSends(R.id.etLongitude, "-75", "[E430-75.0]");

        // This message switches the zip editor to postal form: label strPostal, a text input
        // class, skew hidden, and beam, arm angle, skew and APA values shown.
        h.send(Msg.azEl("2", "2", "1", "K1A0B1"));
        assertText(h.app.getString(R.string.strPostal), R.id.tvZipCodeLabel);
        assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) h.view(R.id.etZipCode)).getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(View.GONE, h.view(R.id.tvSkew).getVisibility());
        assertText("12", R.id.etBeam);
        assertText("3.5", R.id.tvArmAngle);
        assertText("-2.0", R.id.tvWbSkew);
        assertText("7", R.id.tvApa);
        // The postal check is case sensitive: the same code in lower case is refused, in upper
        // case it is sent.
        enterRefused(R.id.etZipCode, "k1a0b1", "Postal code improperly formatted. (Example: A0A0A0)");
        enterSends(R.id.etZipCode, "K1A0B1", "[E410K1A0B1]");
        // Beam 300 is clamped to 255; an empty beam is refused with an alert instead.
        enterSends(R.id.etBeam, "300", "[E440255]");
        enterRefused(R.id.etBeam, "", "Beam number invalid. (Example: 0-255)");
        // A key message from the meter must bring only heartbeats back.
        assertNothingSentBy(() -> h.send(Msg.key("26")));
        clickSends(R.id.btnExit, "[E16026]");
    }

    @Test
    public void upAndDownSkipTheHiddenRows() throws Exception {
        // With this message, Down from longitude lands on latitude again, so only these two
        // editors are in the up and down cycle.
        startOn("[X400]", Msg.azEl("0", "1", "0", ""));
        assertTrue(h.view(R.id.etLatitude).hasFocus());
        clickSends(R.id.ibtnDown, "[E1604]");
        assertTrue(h.view(R.id.etLongitude).hasFocus());
        h.find(R.id.ibtnDown).performClick();
        assertTrue(h.view(R.id.etLatitude).hasFocus());
        clickSends(R.id.ibtnUp, "[E1603]");
        assertTrue(h.view(R.id.etLongitude).hasFocus());
        // With the focus on a key, as a hardware keyboard leaves it, no editor takes the cursor.
        assertTrue(h.view(R.id.ibtnUp).requestFocusFromTouch());
        clickSends(R.id.ibtnUp, "[E1603]");
        assertTrue(h.view(R.id.ibtnUp).hasFocus());
    }

    @Test
    public void coordinatesAreClampedAndBeamsKeptInRange() throws Exception {
        // -200 is clamped to -180.0, 45.5 passes unchanged and beam -5 becomes 0.
        startOn("[X400]", Msg.azEl("1", "1", "1", "46205"));
        enterSends(R.id.etLatitude, "-200", "[E420-180.0]");
        enterSends(R.id.etLongitude, "45.5", "[E43045.5]");
        enterSends(R.id.etBeam, "-5", "[E4400]");
        // An empty latitude or a lone minus sign sends nothing.
        assertNothingSentBy(() -> enter(R.id.etLatitude, ""));
        assertNothingSentBy(() -> enter(R.id.etLongitude, "-"));
    }
}
