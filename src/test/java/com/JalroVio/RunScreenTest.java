/*
 * Starts the app on a satellite or a CATV module, feeds it static and live readings, and checks
 * the run screen's text, icons and bar charts. Chart values and colours are read through the
 * charting library's data sets. Two helpers fetch a data set by index and the resource id behind
 * an ImageView's drawable.
 */
package com.JalroVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The satellite and the CATV run screens. */
public class RunScreenTest extends AppTest {
    /**
     * Opaque ARGB colours the tests expect on the bars.
     */
    static final int GREEN = 0xff00ff00, YELLOW = 0xffffd000, RED = 0xffff0000;

    static BarDataSet set(BarChart chart, int i) {
        return (BarDataSet) chart.getData().getDataSets().get(i);
    }

    static int icon(ImageView v) {
        // 0 stands for no drawable, so a hidden lock icon compares to 0.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void satelliteRunScreenShowsAndChartsTheMeter() throws Exception {
        start(true, Msg.version("1.70"), Msg.deviceId("SAT-MOD-02"), Msg.satStatic("R", "1", "3"),
                Msg.satLive("-45.5", "85", "1", "0"));
        assertText("101W", R.id.tvOrbit);
        assertText("DIRECTV 4S", R.id.tvSatellite);
        assertText("TP 8", R.id.tvSatToggle);
        assertText("12370", R.id.tvFrequency);
        // Polarity "R" and the "18" field show as "RGHT" over "18V".
        assertText("RGHT\n18V", R.id.tvPolVol);
        assertText("SWM 5", R.id.btnLnb);
        assertText("LOCK", R.id.tvLockStatus);
        assertEquals(R.mipmap.lock, icon(h.view(R.id.ivLock)));
        assertEquals(R.mipmap.battery_three_quarters, icon(h.view(R.id.ivBattery)));
        assertText("-45.5", R.id.tvLevel);
        assertText("dBm", R.id.tvLevelUnit);
        assertText("85", R.id.tvQuality);
        assertText("IRD", R.id.tvQualityUnit);
        assertText("-1.2 kHz", R.id.tvFreqDev);
        assertEquals(View.VISIBLE, h.view(R.id.tvFreqDev).getVisibility());

        BarChart level = h.view(R.id.bcSigLev), quality = h.view(R.id.bcSigQlty);
        // The level bar is stacked from -80. Entry 0 rises to -44, the fourth satLive field, and
        // entry 1 rises to the level -45.5. The axis bounds -75 and -35 come from satStatic's
        // "-75" and "-35" fields.
        assertArrayEquals(new float[]{-80f, -44f}, set(level, 0).getEntryForIndex(0).getYVals(), 0);
        assertArrayEquals(new float[]{-80f, -45.5f}, set(level, 0).getEntryForIndex(1).getYVals(), 0);
        assertEquals(-35f, level.getAxisLeft().getAxisMaximum(), 0);
        assertEquals(-75f, level.getAxisLeft().getAxisMinimum(), 0);
        assertArrayEquals(new float[]{85f}, set(quality, 0).getEntryForIndex(1).getYVals(), 0);
        assertEquals(GREEN, (int) set(quality, 0).getColors().get(1));

        // Readings past the scale chart at its ends; the sound option sets the beep.
        h.send(Msg.satLive("OVER", "UNDR", "0", "1"));
        assertText("OVER", R.id.tvLevel);
        // OVER charts at -35, the top of the axis, and UNDR charts 0.
        assertArrayEquals(new float[]{-80f, -35f}, set(level, 0).getEntryForIndex(1).getYVals(), 0);
        assertArrayEquals(new float[]{0f}, set(quality, 0).getEntryForIndex(1).getYVals(), 0);
        assertEquals(0, icon(h.view(R.id.ivLock)));
        // beepType is a private field of the current activity, read by reflection. Sound "1"
        // expects SLOW and "0" expects OFF.
        assertEquals("SLOW", ReflectionHelpers.getField(h.current(), "beepType").toString());
        h.send(Msg.satLive("-45.5", "85", "1", "0"));
        assertEquals("OFF", ReflectionHelpers.getField(h.current(), "beepType").toString());
    }

    @Test
    public void catvRunScreenShowsTheChannelAndColoursTheBars() throws Exception {
        start(true, Msg.version("1.70"), Msg.deviceId("Cable-Air"), Msg.catvStatic("NTSC"),
                Msg.catvLive("2.0", "33.0"));
        assertEquals(View.VISIBLE, h.view(R.id.catvBar).getVisibility());
        assertEquals(View.INVISIBLE, h.view(R.id.satBar).getVisibility());
        assertText("OTA_DIGITAL", R.id.tvCatvPlan);
        assertText("2", R.id.tvCatvChanNum);
        assertText("57.000", R.id.tvCatvFreq);
        assertText("NTSC", R.id.tvCatvType);
        assertText("Audio =", R.id.tvCatvAudioTxt);
        assertText("-23.0", R.id.tvCatvAudioLev);
        assertText("2.0", R.id.tvLevel);

        BarChart level = h.view(R.id.bcSigLev), limits = h.view(R.id.bcSigLevLim);
        // The limit bar's six bands run red, yellow and green, mirrored on each side.
        assertEquals(List.of(RED, YELLOW, GREEN, GREEN, YELLOW, RED), set(limits, 0).getColors());
        assertTrue(set(level, 0).getColors().contains(GREEN));
        // Under the limits catvStatic carries, level 2.0 is expected green, 18.0 yellow and 25.0
        // red, and quality 10.0 turns the quality bar red.
        h.send(Msg.catvLive("18.0", "33.0"));
        assertTrue(set(level, 0).getColors().contains(YELLOW));
        assertFalse(set(level, 0).getColors().contains(GREEN));
        h.send(Msg.catvLive("25.0", "10.0"));
        assertTrue(set(level, 0).getColors().contains(RED));
        assertEquals(RED, (int) set(h.view(R.id.bcSigQlty), 0).getColors().get(1));
    }
}
