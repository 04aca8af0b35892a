/*
 * Checks the limit scan screen that [X700] opens: the scan result and its colour and minimum text,
 * the detail of the selected row, the pass and fail icons, the band shown in the quality chart,
 * and the orbit requests made once a scan is done.
 */
package com.JalroVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;

import java.util.List;

/** The limit scan screen. */
public class LimitScanTest extends AppTest {
    /**
     * Same colours as on the limit main screen; hex case makes no difference.
     */
    static final int DARKGREEN = 0xff00a000, RED = 0xffc00000, YELLOW = 0xFFFFD000;

    /**
     * assertResult sends a scan message with only the result changed, then checks the result text,
     * its background colour and the minimum text.
     */
    void assertResult(String result, int text, int background, int minText) throws Exception {
        h.send(Msg.limitScan(result, "2", "3", "1", null));
        assertText(h.app.getString(text), R.id.tvScanResult);
        assertEquals(background, ((ColorDrawable) h.view(R.id.tvScanResult).getBackground()).getColor());
        assertText(h.app.getString(minText), R.id.tvScanResMin);
    }

    /**
     * The y value of the first entry in the chart's data set for this transponder index.
     */
    float quality(int transponder) {
        BarChart chart = h.view(R.id.bcQual);
        return RunScreenTest.set(chart, transponder).getEntryForIndex(0).getYVals()[0];
    }

    @Test
    public void scanResultDetailAndBandsAreShownAndEachSatelliteRequested() throws Exception {
        // Result "9" leaves the scan running; two band 1 rows and one band 2 row follow.
        startOn("[X700]", Msg.limitScan("9", "2", "3", "1", null),
                Msg.scanRow("01", "1", "-45.0", "85", "100", "1", true),
                Msg.scanRow("02", "1", "-55.0", "65", "4000", "1", true),
                Msg.scanRow("01", "2", "-48.0", "72", "50", "1", false));
        // While scanning, the title is limScanning and soft key 3 is hidden.
        assertText(h.app.getString(R.string.limScanning), R.id.tvTitle);
        assertEquals(View.GONE, h.view(R.id.btnSK3).getVisibility());
        assertText("46205", R.id.tvLimZip);
        assertText("110W", R.id.tvOrb2);
        // The detail shows row 02 of band 1, not the band 2 row sent after it.
        assertText("-55.0 dBm", R.id.tvActLvl);
        assertText("4000 kHz", R.id.tvActDev);
        assertText("65 IRD", R.id.tvActQual);
        assertEquals(R.mipmap.red_x, RunScreenTest.icon(h.view(R.id.ivLevPF)));
        assertEquals(R.mipmap.warning, RunScreenTest.icon(h.view(R.id.ivIrdPF)));
        assertEquals(R.mipmap.red_x, RunScreenTest.icon(h.view(R.id.ivDevPF)));
        // Transponder index 1 is row 02, whose quality is 65.
        assertEquals(65f, quality(1), 0);

        // Result "1" means pass: green, title limComplete, soft key 3 shown, and an [E7300]
        // request follows.
        assertResult("1", R.string.limPass, DARKGREEN, R.string.limResMinAll);
        assertText(h.app.getString(R.string.limComplete), R.id.tvTitle);
        assertEquals(View.VISIBLE, h.view(R.id.btnSK3).getVisibility());
        h.waitForReceived("[E7300]");
        // Each orbit reply asks for the next one, [E7301] and then [E7302], but the reply with
        // index 2 asks for nothing more.
        h.send(Msg.orbit("0", "101W", "DTV4S"));
        h.send(Msg.orbit("1", "110W", "DTV5"));
        assertNothingSentBy(() -> h.send(Msg.orbit("2", "119W", "DTV7")));
        List<String> sent = h.meter.received();
        sent.removeIf("[C200RemoteMeterControl]"::equals);
        // With heartbeats removed, the three requests must be adjacent and in order.
        assertEquals(List.of("[E7300]", "[E7301]", "[E7302]"), sent.subList(sent.indexOf("[E7300]"), sent.indexOf("[E7302]") + 1));

        // Result "0" gives fail with limResMin, "2" gives low in YELLOW, and "3" gives fail with
        // limNotLock.
        assertResult("0", R.string.limFail, RED, R.string.limResMin);
        assertResult("2", R.string.limLow, YELLOW, R.string.limResMinAll);
        assertResult("3", R.string.limFail, RED, R.string.limNotLock);

        h.send(Msg.limitScan("1", "2", "3", "2", null));
        // Band 2 selected: index 0 holds row 01's band 2 quality 72, and index 1 shows 0, since no
        // row 02 was sent for band 2.
        assertText("↑ BAND 2 ↓", R.id.tvLimBand);
        assertEquals(72f, quality(0), 0);
        assertArrayEquals(new float[]{0f}, RunScreenTest.set(h.view(R.id.bcQual), 1).getEntryForIndex(0).getYVals(), 0);
    }
}
