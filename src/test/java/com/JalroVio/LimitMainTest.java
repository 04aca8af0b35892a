/*
 * Checks the limit main screen that [X600] opens: the limits from the meter's limit message, and
 * the live rows coloured and iconed against them. A later limit message switches the quality type
 * and scale. The soft keys send [E1602…] packets.
 */
package com.JalroVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;

/** The limit main screen. */
public class LimitMainTest extends AppTest {
    /**
     * Text colours are compared exactly, alpha included, with getCurrentTextColor.
     */
    static final int DARKGREEN = 0xFF00A000, RED = 0xFFC00000, YELLOW = 0xFFFFD000;

    int colour(int id) {
        return ((TextView) h.view(id)).getCurrentTextColor();
    }

    @Test
    public void limitsAndLiveReadingsAreShownAndColoured() throws Exception {
        startOn("[X600]", Msg.limitMain(null));
        // The screen sends [E6000] once it has opened.
        h.waitForReceived("[E6000]");
        assertText("101W", R.id.tvMLMainOrb);
        assertText("TP 1", R.id.tvLMTr1);
        assertText("TP 22", R.id.tvLMTr4);
        assertText("70", R.id.tvMLAvg1);
        assertText("60", R.id.tvMLMin4);
        assertText("-50.0", R.id.tvMLLevLim);
        assertText("3000", R.id.tvMLDev);
        assertText("IRD#", R.id.tvMLQualType);

        // Three live rows: the first passes everywhere, the second fails level and deviation
        // (level -55.0 against a -50.0 limit, deviation 4000 against 3000), and the third's "OVER"
        // level still shows green.
        h.send(Msg.limitMainLive("01", "-45.0", "75", "200", "1", "1"));
        h.send(Msg.limitMainLive("02", "-55.0", "65", "4000", "0", "0"));
        h.send(Msg.limitMainLive("3", "OVER", "55", "100", "1", "2"));
        assertText("-45.0", R.id.tvMLLev1);
        assertText("4000", R.id.tvMLDev2);
        // Row 1 is all DARKGREEN; row 2 has RED level and deviation with YELLOW quality; row 3 has
        // RED quality.
        assertEquals(DARKGREEN, colour(R.id.tvMLLev1));
        assertEquals(DARKGREEN, colour(R.id.tvMLDev1));
        assertEquals(DARKGREEN, colour(R.id.tvMLQual1));
        assertEquals(RED, colour(R.id.tvMLLev2));
        assertEquals(RED, colour(R.id.tvMLDev2));
        assertEquals(YELLOW, colour(R.id.tvMLQual2));
        assertEquals(DARKGREEN, colour(R.id.tvMLLev3));
        assertEquals(RED, colour(R.id.tvMLQual3));
        assertEquals(R.mipmap.green_lock, RunScreenTest.icon(h.view(R.id.ivMainLock1)));
        assertEquals(R.mipmap.green_check, RunScreenTest.icon(h.view(R.id.ivMainStat1)));
        assertEquals(R.mipmap.red_unlock, RunScreenTest.icon(h.view(R.id.ivMainLock2)));
        assertEquals(R.mipmap.red_x, RunScreenTest.icon(h.view(R.id.ivMainStat2)));
        assertEquals(R.mipmap.warning, RunScreenTest.icon(h.view(R.id.ivMainStat3)));
        BarChart chart = h.view(R.id.bcSigQual1);
        // Set 1 of the first chart is the second row, whose quality value was 65.
        assertArrayEquals(new float[]{65f}, RunScreenTest.set(chart, 1).getEntryForIndex(0).getYVals(), 0);

        // This limit message changes the quality type to EbNo and scale 6 to 20 but keeps the 3000
        // deviation limit.
        h.send(Msg.limitMain("2"));
        assertText("EbNo", R.id.tvMLQualType);
        assertText("20", R.id.tvScale6);
        assertText("3000", R.id.tvMLDev);
        // A key message from the meter brings only heartbeats; each soft key checked sends its own
        // [E1602…] packet.
        assertNothingSentBy(() -> h.send(Msg.key("26")));
        clickSends(R.id.btnSK1, "[E16021]");
        clickSends(R.id.btnSK2, "[E16022]");
        clickSends(R.id.btnSK3, "[E16023]");
        clickSends(R.id.btnSK5, "[E16025]");
        clickSends(R.id.btnSK6, "[E16026]");
    }
}
