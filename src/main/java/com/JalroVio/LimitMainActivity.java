/*
 * Runs the meter's limit-main screen: it keeps four channels of signal readings in step with
 * packets from the meter, and it turns the user's button presses into key-press packets.
 * ConnectionManager events go through processMessage to BindPacketData, which asks XR3 to parse
 * each packet and then reads the decoded fields from xr3.header, xr3.rxLM and related objects.
 * Stat packets set the thresholds, labels and scale for all channels, and active packets set one
 * channel's live reading. Both kinds end by redrawing two bar charts from the shared fMinQ, fAvgQ,
 * fMaxQ and fQual arrays. Packets meant for other screens start the matching activity and finish
 * this one, while a handler polls network availability every three seconds for ConnectionManager.
 */
package com.JalroVio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.JalroVio.XR3.hdrDef;
import com.JalroVio.XR3.rxSysMsgKeyPressCodes;
import com.JalroVio.XR3.txLimMain;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields below belong to this activity instance. xr3 and connManager point at singletons
 * obtained through getInstance in onCreate, so their state is not tied to this screen's lifetime.
 */
public class LimitMainActivity extends AppCompatActivity {

    final boolean DEBUG_ON = false;

    //Create references to all form controls so we can interact them...
    ImageButton ibtnAbout, ibtnScreenShot, ibtnSettings, ibtnUp, ibtnDown, ibtnRight, ibtnLeft, ibtnSoundOption;
    /**
     * View references stay null until BindViews runs in onCreate. Every method that touches them,
     * including ClearScreenData, SetSignalQuality and BindPacketData, depends on that call having
     * happened first.
     */
    Button btnEnter;
    Button btnSK1, btnSK2, btnSK3, btnSK5, btnSK6;
    ImageView ivBattery, ivMainLock1, ivMainLock2, ivMainLock3, ivMainLock4, ivMainStat1, ivMainStat2, ivMainStat3, ivMainStat4;
    TextView tvOutput, tvMLMainOrb, tvMLLev1, tvMLLev2, tvMLLev3, tvMLLev4, tvMLDev, tvMLDev1, tvMLDev2, tvMLDev3, tvMLDev4;
    TextView tvMLQual1, tvMLQual2, tvMLQual3, tvMLQual4, tvMLAvg1, tvMLAvg2, tvMLAvg3, tvMLAvg4;
    TextView tvMLMin1, tvMLMin2, tvMLMin3, tvMLMin4, tvLMTr1, tvLMTr2, tvLMTr3, tvLMTr4, tvMLQualType, tvMLScanResult2;
    TextView tvScale1,tvScale2,tvScale3,tvScale4,tvScale5,tvScale6;
    TextView tvMLLevUnits, tvMLLevUnits2, tvMLLevLim;
    BarChart bcQual, bcQualb;

    //Create colors used throughout the Activity
    final int DARKGREEN = 0xFF00A000;
    /**
     * Colours are packed ARGB ints with alpha in the highest byte, and the 0xFF prefix makes a
     * colour fully opaque. DARKGREEN, RED and YELLOW colour the text and the scan-result banner,
     * while the Bar values colour the chart bars.
     */
    final int RED       = 0xFFC00000;
    final int BLACK     = 0xFF000000;
    final int YELLOW    = 0xFFFFD000;
    /**
     * Alpha 0 makes this fully transparent. Setting it as the scan-result background therefore
     * removes any coloured banner rather than painting black.
     */
    final int TRANSBLACK= 0x00000000;
    final int BarGreen  = 0xFF00FF00;
    final int BarRed    = 0xFFFF0000;
    /**
     * The bar yellow reuses the text yellow, so the middle band of the charts and a yellow quality
     * reading share one shade.
     */
    final int BarYellow = YELLOW;

    //Local variables...
    float[] fMinQ = {0,0,0,0};
    /**
     * Index 0 to 3 of these arrays stands for channels 1 to 4, as numbered in the views and in the
     * packet index. fMinQ is the channel's lower threshold and fAvgQ its upper one, raised to at
     * least fMinQ when a stat packet is handled. fMaxQ is the top of the background band (0, 20 or
     * 90), and fQual is the latest quality reading.
     */
    float[] fAvgQ = {0,0,0,0};
    float[] fMaxQ = {0,0,0,0};
    float[] fQual = {0,0,0,0};
    /**
     * Level limit from the latest stat packet. A channel's level text turns red when the active
     * level falls below it. It is a boxed Float, unboxed in each comparison.
     */
    Float fMinLev = -50.0f;
    /**
     * Frequency deviation limit from the stat packet. Only an active deviation strictly greater
     * than this shows red, so a deviation of 3000 against a limit of 3000 still shows green.
     */
    int iMinDev = 3000;
    /**
     * Level from the most recent active packet. The meter's Over and Under texts map to 100 and
     * -100 so they can still be compared with fMinLev: with a limit of -50, Under shows red and
     * Over shows green.
     */
    Float fActLev = -75.0f;
    /**
     * Frequency deviation from the most recent active packet, parsed as a whole number.
     */
    int iActDev = 0;
    /**
     * Orbit and LNB text from the previous stat packet. They are kept so the next stat packet can
     * tell whether either changed and whether the live readings must be reset.
     */
    String sLastOrbit = "";
    String sLastLNB = "";
    /**
     * Selects the quality scale: false gives the 40 to 90 range with IRD# labels, and true gives
     * the 0 to 20 range used for C/N, EbNo and EsNo. The chart axes, the scale labels and the
     * full-scale values in fMaxQ all follow it.
     */
    boolean bShowCN = false;
    /**
     * Gates only the soft-key buttons; the arrow buttons send regardless. BindPacketData clears it
     * while it mirrors a meter-side sk6 press onto btnSK6, so that click sends no packet back.
     */
    boolean bKeyPressTransmit = true;

    /**
     * Shared protocol helper that builds outgoing packets, parses incoming ones into fields such
     * as header and rxLM, loads preferences and holds the system message box state.
     */
    XR3 xr3;
    /**
     * Send and the network monitor skip their work while this is null, which is the case only
     * until onCreate assigns it.
     */
    ConnectionManager connManager;

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. The activity is
     * created on the main thread, so the posted runnable runs there.
     */
    Handler MonitorInternetHandler = new Handler();
    /**
     * Delay in milliseconds between network checks, so a check runs about every three seconds.
     */
    final int MONITOR_INTERNET_INTERVAL = 3000;

    /**
     * This runs on the main thread every MONITOR_INTERNET_INTERVAL ms and posts itself again each
     * time, until onDestroy removes the callback.
     */
    private Runnable MonitorInternetConnection = new Runnable() {
        // Each run reports the current availability and then posts itself again. A single post
        // from onCreate is therefore enough to keep the loop going until onDestroy removes it.
        @Override
        public void run() {
            // isNetworkAvailable can also bind or unbind the process to a network, so this poll
            // does more than read state.
            if(connManager != null) {
                connManager.NetworkAvailable(isNetworkAvailable());
            }

            //Setup recurring callback to self...
            MonitorInternetHandler.postDelayed(MonitorInternetConnection, MONITOR_INTERNET_INTERVAL);
        }
    };

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Without this call the runnable would keep posting itself after the activity is gone, and
        // the handler queue would keep a reference to the activity.
        MonitorInternetHandler.removeCallbacks(MonitorInternetConnection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_limit_main);

        // The singleton's fields, such as orientation, keep any value they were given before this
        // activity started.
        xr3 = XR3.getInstance();

        // Orientation is recorded only while none is stored yet (0). Once a value is stored, later
        // runs of onCreate keep it.
        if(xr3.orientation == 0) {
            xr3.orientation = getResources().getConfiguration().orientation;
        }

        // onActivityResult calls this again after the settings screen returns, so changed settings
        // take effect without recreating the activity.
        xr3.loadPreferences(this, this);

        // This must run before anything that touches a view. SetSignalQuality and the listener
        // setup below would otherwise hit null references.
        BindViews();

        connManager = ConnectionManager.getInstance();
        // Registering this callback lets mail and new-data events reach processMessage, which
        // decides between showing text and parsing a packet.
        connManager.setCallback(new ConnectionManager.OnRaiseEvent() {
            @Override
            public void raiseEvent(ConnectionManager.EnumEvents event) {
                processMessage(event);
            }
        });

        connManager.setHeartbeatString(xr3.getHeartBeat());
        connManager.HeartBeat(true);

        //Display message for initial connection attempt...
        Output(connManager.getHeaderText(), false);

        // Sends the limit-main orientation-change packet once at start. processMessage sends the
        // same packet again on every CONNECTED mail, so a later connection receives it too.
        Send(xr3.setCommPacket(hdrDef.limitMain, hdrDef.noSub, txLimMain.orientationChange));

        //Setup recurring check of the network availability every 3 seconds...
        MonitorInternetHandler.postDelayed(MonitorInternetConnection, MONITOR_INTERNET_INTERVAL);

        // Starting from all zeros, SetSignalQuality draws zero-height bars. A quality of 0 is not
        // below a minimum or average of 0, so each front bar takes the green colour.
        for(int idx = 0; idx<4; idx++){
            fMinQ[idx] = 0;
            fAvgQ[idx] = 0;
            fMaxQ[idx] = 0;
            fQual[idx] = 0;
        }
        SetSignalQuality();

        // A failure while attaching listeners is only printed. Any listener after the failing one
        // stays unattached.
        try{
            ibtnUp.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Arrow buttons send their key codes unconditionally, unlike the soft keys
                    // below.
                    Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.up));
                }
            });

            ibtnDown.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.down));
                }
            });

            ibtnLeft.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.left));
                }
            });

            ibtnRight.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.right));
                }
            });

            ibtnAbout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    xr3.OpenAbout(LimitMainActivity.this);
                }
            });


            ibtnScreenShot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xr3.takeScreenshot(LimitMainActivity.this, LimitMainActivity.this);
                }
            });

            ibtnSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent settingsIntent = new Intent(LimitMainActivity.this, SettingsActivity.class);
                    // Starting it for a result makes onActivityResult run when the settings screen
                    // closes, and that method reloads the preferences.
                    LimitMainActivity.this.startActivityForResult(settingsIntent, 0);
                }
            });

            btnSK1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // When the flag is false the click does nothing. The soft keys share this
                    // gate.
                    if (bKeyPressTransmit) {
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk1));
                    }
                }
            });

            btnSK2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (bKeyPressTransmit) {
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk2));
                    }
                }
            });

            btnSK3.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (bKeyPressTransmit) {
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk3));
                    }
                }
            });

            btnSK5.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (bKeyPressTransmit) {
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk5));
                    }
                }
            });

            btnSK6.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // onBackPressed and the meter-side sk6 handling in BindPacketData also reach
                    // this button. The latter clears the flag first, so its click sends no packet.
                    if (bKeyPressTransmit) {
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk6));
                    }
                }
            });

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds both quality charts from the four threshold arrays and fQual, and replaces their
     * data on every call. bcQual holds the wide live bars and bcQualb the narrow threshold strip.
     * Both use an x range of 0 to 4 with channel n centred at n minus 0.5, and the same y range
     * chosen by bShowCN.
     */
    private void SetSignalQuality(){

        //Draw main bar color here
        ArrayList<BarEntry> values0 = new ArrayList<>();
        // Each channel gets its own data set holding a single entry, so that each bar can carry
        // its own colour.
        values0.add(new BarEntry(0.5f, fQual[0]));

        ArrayList<BarEntry> values1 = new ArrayList<>();
        values1.add(new BarEntry(1.5f, fQual[1]));

        ArrayList<BarEntry> values2 = new ArrayList<>();
        values2.add(new BarEntry(2.5f, fQual[2]));

        ArrayList<BarEntry> values3 = new ArrayList<>();
        values3.add(new BarEntry(3.5f, fQual[3]));

        List<IBarDataSet> dataSets0 = new ArrayList<>();
        BarDataSet barDataSet = new BarDataSet(values0, "");
        // This colour rule matches the quality text rule in BindPacketData: below the minimum is
        // red, below the average yellow, otherwise green. With fMinQ 8 and fAvgQ 12, a quality of
        // 7 is red, 10 is yellow and 12 is green, because 12 is not below 12.
        if(fQual[0] < fMinQ[0]) {
            barDataSet.setColor(BarRed);
        }
        else if(fQual[0] < fAvgQ[0]){
            barDataSet.setColor(BarYellow);
        }
        else {
            barDataSet.setColor(BarGreen);
        }
        dataSets0.add(barDataSet);

        BarDataSet barDataSet1 = new BarDataSet(values1, "");
        if(fQual[1] < fMinQ[1]) {
            barDataSet1.setColor(BarRed);
        }
        else if(fQual[1] < fAvgQ[1]){
            barDataSet1.setColor(BarYellow);
        }
        else {
            barDataSet1.setColor(BarGreen);
        }
        dataSets0.add(barDataSet1);

        BarDataSet barDataSet2 = new BarDataSet(values2, "");
        if(fQual[2] < fMinQ[2]) {
            barDataSet2.setColor(BarRed);
        }
        else if(fQual[2] < fAvgQ[2]){
            barDataSet2.setColor(BarYellow);
        }
        else {
            barDataSet2.setColor(BarGreen);
        }
        dataSets0.add(barDataSet2);

        BarDataSet barDataSet3 = new BarDataSet(values3, "");
        if(fQual[3] < fMinQ[3]) {
            barDataSet3.setColor(BarRed);
        }
        else if(fQual[3] < fAvgQ[3]){
            barDataSet3.setColor(BarYellow);
        }
        else {
            barDataSet3.setColor(BarGreen);
        }
        dataSets0.add(barDataSet3);

        BarData data = new BarData(dataSets0);
        data.setDrawValues(false);

        // Only a small bottom margin is kept, so the bars fill the view.
        bcQual.setViewPortOffsets(0, 0, 0, 2);
        bcQual.setData(data);

        XAxis xAxis = bcQual.getXAxis();
        // With a granularity of 1 on the 0 to 4 range, the black vertical grid lines fall on whole
        // numbers, between the bars centred at 0.5, 1.5, 2.5 and 3.5.
        xAxis.setGranularity(1.0f);
        xAxis.setAxisMinValue(0.0f);
        xAxis.setAxisMaxValue(4.0f);
        xAxis.setGridColor(BLACK);
        xAxis.setGridLineWidth(2);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(false);

        YAxis leftAxis = bcQual.getAxisLeft();
        leftAxis.setSpaceTop(0f);
        // Fixed y ranges keep the scale steady between redraws, and the tvScale labels set in
        // BindPacketData show the same ranges. A reading reset to 40 in IRD mode sits on the axis
        // minimum and draws as an empty bar.
        if (bShowCN) {
            leftAxis.setAxisMaxValue(20f);
            leftAxis.setAxisMinValue(0f);
        }
        else {
            leftAxis.setAxisMaxValue(90f);
            leftAxis.setAxisMinValue(40f);
        }
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(false);
        leftAxis.setTextColor(BLACK);

        bcQual.getAxisRight().setEnabled(false);
        bcQual.getAxisRight().setDrawLabels(false);
        bcQual.getAxisRight().setDrawGridLines(false);
        bcQual.setPinchZoom(false);
        bcQual.setTouchEnabled(false);
        bcQual.setDrawBarShadow(false);
        bcQual.setDrawGridBackground(false);

        // Each bar takes 0.8 of its 1-unit slot, leaving a gap on either side of each channel.
        bcQual.getBarData().setBarWidth(0.8f);

        bcQual.setBorderColor(BLACK);
        bcQual.setBorderWidth(2);
        bcQual.setDrawBorders(true);

        bcQual.setDescription("");
        bcQual.disableScroll();
        Legend l = bcQual.getLegend();
        l.setEnabled(false);

        // The data sets are read back from the chart, so this has to come after setData.
        for (IBarDataSet set : bcQual.getData().getDataSets())
            ((BarDataSet) set).setBarBorderWidth(1);

        //Now draw the background bars
        ArrayList<BarEntry> valuesT0 = new ArrayList<>();
        // Three entries share one x position, so their bars overlap. The maximum (green) is drawn
        // first, then the average (yellow), then the minimum (red), and each later bar is painted
        // over the earlier ones. With min 8, avg 12 and max 20, the strip is red from 0 to 8,
        // yellow from 8 to 12 and green from 12 to 20.
        valuesT0.add(new BarEntry(0.5f, new float[]{fMaxQ[0]}));
        valuesT0.add(new BarEntry(0.5f, new float[]{fAvgQ[0]}));
        valuesT0.add(new BarEntry(0.5f, new float[]{fMinQ[0]}));

        ArrayList<BarEntry> valuesT1 = new ArrayList<>();
        valuesT1.add(new BarEntry(1.5f, new float[]{fMaxQ[1]}));
        valuesT1.add(new BarEntry(1.5f, new float[]{fAvgQ[1]}));
        valuesT1.add(new BarEntry(1.5f, new float[]{fMinQ[1]}));

        ArrayList<BarEntry> valuesT2 = new ArrayList<>();
        valuesT2.add(new BarEntry(2.5f, new float[]{fMaxQ[2]}));
        valuesT2.add(new BarEntry(2.5f, new float[]{fAvgQ[2]}));
        valuesT2.add(new BarEntry(2.5f, new float[]{fMinQ[2]}));

        ArrayList<BarEntry> valuesT3 = new ArrayList<>();
        valuesT3.add(new BarEntry(3.5f, new float[]{fMaxQ[3]}));
        valuesT3.add(new BarEntry(3.5f, new float[]{fAvgQ[3]}));
        valuesT3.add(new BarEntry(3.5f, new float[]{fMinQ[3]}));

        List<IBarDataSet> dataSets1 = new ArrayList<>();
        BarDataSet barDataSetT0 = new BarDataSet(valuesT0, "");
        // The colours pair up by entry order with the maximum, average and minimum entries above.
        barDataSetT0.setColors(new int []{BarGreen,BarYellow,BarRed}); //{Green,Yellow,Red}
        barDataSetT0.setDrawValues(false);
        dataSets1.add(barDataSetT0);

        BarDataSet barDataSetT1 = new BarDataSet(valuesT1, "");
        barDataSetT1.setColors(new int [] {BarGreen,BarYellow,BarRed}); //{Green,Yellow,Red}
        barDataSetT0.setDrawValues(false);
        dataSets1.add(barDataSetT1);

        BarDataSet barDataSetT2 = new BarDataSet(valuesT2, "");
        barDataSetT2.setColors(new int [] {BarGreen,BarYellow,BarRed}); //{Green,Yellow,Red}
        dataSets1.add(barDataSetT2);

        BarDataSet barDataSetT3 = new BarDataSet(valuesT3, "");
        barDataSetT3.setColors(new int [] {BarGreen,BarYellow,BarRed}); //{Green,Yellow,Red}
        dataSets1.add(barDataSetT3);


        BarData data1 = new BarData(dataSets1);
        data1.setDrawValues(false);

        bcQualb.setViewPortOffsets(0, 2, 0, 2);
        bcQualb.setData(data1);
        XAxis xAxis1 = bcQualb.getXAxis();
        xAxis1.setAxisMinValue(0.0f);
        xAxis1.setAxisMaxValue(4.0f);
        xAxis1.setGridColor(BLACK);
        xAxis1.setGridLineWidth(2);
        xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis1.setDrawGridLines(false);
        xAxis1.setDrawLabels(false);

        YAxis leftAxis1 = bcQualb.getAxisLeft();
        leftAxis1.setSpaceTop(0f);
        if (bShowCN) {
            leftAxis1.setAxisMaxValue(20f);
            leftAxis1.setAxisMinValue(0f);
        }
        else {
            leftAxis1.setAxisMaxValue(90f);
            leftAxis1.setAxisMinValue(40f);
        }
        leftAxis1.setDrawGridLines(false);
        leftAxis1.setDrawLabels(false);
        leftAxis1.setTextColor(BLACK);

        bcQualb.getAxisRight().setEnabled(false);
        bcQualb.getAxisRight().setDrawLabels(false);
        bcQualb.getAxisRight().setDrawGridLines(false);
        bcQualb.setPinchZoom(false);
        bcQualb.setTouchEnabled(false);
        bcQualb.setDrawBarShadow(false);
        bcQualb.setDrawGridBackground(false);

        // Bars 0.2 wide form a thin threshold strip in each channel slot rather than a full bar.
        bcQualb.getBarData().setBarWidth(0.2f);

        bcQualb.setDescription("");
        bcQualb.disableScroll();
        Legend l1 = bcQualb.getLegend();
        l1.setEnabled(false);

        bcQualb.setBorderColor(BLACK);
        bcQualb.setBorderWidth(2);
        bcQualb.setDrawBorders(true);

        // Both charts must be invalidated before the new data appears on screen.
        bcQual.invalidate();
        bcQualb.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Preferences are reloaded whatever the request code or result. Any return from a started
        // activity rereads them, not only a saved settings change.
        xr3.loadPreferences(this, this);
    }

    /**
     * Passes the result of a permission request on to XR3.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        xr3.onRequestPermissionsResult(this,this,requestCode, permissions, grantResults);
    }

    /**
     * Back is routed to soft key 6, so it sends the same packet to the meter instead of closing
     * the activity.
     */
    @Override
    public void onBackPressed(){
        btnSK6.performClick();
    }

    /**
     * Packets sent before connManager exists are dropped without notice.
     */
    private void Send(String packet){
        if(connManager != null){
            connManager.Send(packet);
        }
    }

    private void Output(String packet, boolean temporary){
        // Temporary text is never shown. Raw data packets from NEWDATA therefore do not overwrite
        // the last connection message in tvOutput.
        if(!temporary){
            tvOutput.setText(packet);
        }
    }

    /**
     * Events other than YOUGOTMAIL and NEWDATA are ignored.
     */
    private void processMessage(ConnectionManager.EnumEvents event){
        switch (event){
            case YOUGOTMAIL:
                // A mail carries a status message, which is always shown, and a type that may
                // trigger a reply.
                ConnectionManager.Mail mail = connManager.GetMail();
                Output(mail.message, false);
                switch (mail.type){
                    case CONNECTED:
                        // On each CONNECTED mail the orientation-change packet from onCreate is
                        // sent again, so a reconnect gets the same request as the first
                        // connection.
                        Send(xr3.setCommPacket(hdrDef.limitMain, hdrDef.noSub, txLimMain.orientationChange));
                        break;
                }
                break;

            case NEWDATA:
                String newData = connManager.GetNewData();
                Output(newData, true);
                // The packet text goes only to BindPacketData. Output ignores it because the call
                // above marks it temporary.
                BindPacketData(newData);
                break;
        }
    }

    /**
     * Looks up each view field by its layout id, then blanks the data views through
     * ClearScreenData. Views stay empty until stat and active packets fill them.
     */
    private void BindViews(){
        ibtnAbout = findViewById(R.id.ibtnAbout);
        ibtnScreenShot = findViewById(R.id.ibtnScreenShot);
        ibtnSettings = findViewById(R.id.ibtnSettings);
        ibtnUp = findViewById(R.id.ibtnUp);
        ibtnDown = findViewById(R.id.ibtnDown);
        ibtnRight = findViewById(R.id.ibtnRight);
        ibtnLeft = findViewById(R.id.ibtnLeft);
        btnEnter = findViewById(R.id.btnEnter);
        ibtnSoundOption = findViewById(R.id.ibtnSoundOption);
        tvOutput = findViewById(R.id.tvOutput);
        ivBattery = findViewById(R.id.ivBattery);

        btnSK1 = findViewById(R.id.btnSK1);
        btnSK2 = findViewById(R.id.btnSK2);
        btnSK3 = findViewById(R.id.btnSK3);
        btnSK5 = findViewById(R.id.btnSK5);
        btnSK6 = findViewById(R.id.btnSK6);

        ivMainLock1 = findViewById(R.id.ivMainLock1);
        ivMainLock2 = findViewById(R.id.ivMainLock2);
        ivMainLock3 = findViewById(R.id.ivMainLock3);
        ivMainLock4 = findViewById(R.id.ivMainLock4);

        ivMainStat1 = findViewById(R.id.ivMainStat1);
        ivMainStat2 = findViewById(R.id.ivMainStat2);
        ivMainStat3 = findViewById(R.id.ivMainStat3);
        ivMainStat4 = findViewById(R.id.ivMainStat4);

        tvMLMainOrb = findViewById(R.id.tvMLMainOrb);
        tvMLQualType = findViewById(R.id.tvMLQualType);
        tvLMTr1 = findViewById(R.id.tvLMTr1);
        tvLMTr2 = findViewById(R.id.tvLMTr2);
        tvLMTr3 = findViewById(R.id.tvLMTr3);
        tvLMTr4 = findViewById(R.id.tvLMTr4);
        tvMLScanResult2 = findViewById(R.id.tvMLScanResult2);
        tvMLLev1 = findViewById(R.id.tvMLLev1);
        tvMLLev2 = findViewById(R.id.tvMLLev2);
        tvMLLev3 = findViewById(R.id.tvMLLev3);
        tvMLLev4 = findViewById(R.id.tvMLLev4);
        tvMLDev = findViewById(R.id.tvMLDev);
        tvMLDev1 = findViewById(R.id.tvMLDev1);
        tvMLDev2 = findViewById(R.id.tvMLDev2);
        tvMLDev3 = findViewById(R.id.tvMLDev3);
        tvMLDev4 = findViewById(R.id.tvMLDev4);
        tvMLQual1 = findViewById(R.id.tvMLQual1);
        tvMLQual2 = findViewById(R.id.tvMLQual2);
        tvMLQual3 = findViewById(R.id.tvMLQual3);
        tvMLQual4 = findViewById(R.id.tvMLQual4);
        tvMLAvg1 = findViewById(R.id.tvMLAvg1);
        tvMLAvg2 = findViewById(R.id.tvMLAvg2);
        tvMLAvg3 = findViewById(R.id.tvMLAvg3);
        tvMLAvg4 = findViewById(R.id.tvMLAvg4);
        tvMLMin1 = findViewById(R.id.tvMLMin1);
        tvMLMin2 = findViewById(R.id.tvMLMin2);
        tvMLMin3 = findViewById(R.id.tvMLMin3);
        tvMLMin4 = findViewById(R.id.tvMLMin4);
        tvMLLevLim = findViewById(R.id.tvMLLevLim);
        tvMLLevUnits = findViewById(R.id.tvMLLevUnits);
        tvMLLevUnits2 = findViewById(R.id.tvMLLevUnits2);

        tvScale1 = findViewById(R.id.tvScale1);
        tvScale2 = findViewById(R.id.tvScale2);
        tvScale3 = findViewById(R.id.tvScale3);
        tvScale4 = findViewById(R.id.tvScale4);
        tvScale5 = findViewById(R.id.tvScale5);
        tvScale6 = findViewById(R.id.tvScale6);

        bcQual = findViewById(R.id.bcSigQual1);
        bcQualb = findViewById(R.id.bcSigQual1b);

        ClearScreenData();
    }

    private void ClearScreenData(){
        // Resource id 0 removes the image from each icon view.
        ivBattery.setImageResource(0);
        ivMainLock1.setImageResource(0);
        ivMainLock2.setImageResource(0);
        ivMainLock3.setImageResource(0);
        ivMainLock4.setImageResource(0);
        ivMainStat1.setImageResource(0);
        ivMainStat2.setImageResource(0);
        ivMainStat3.setImageResource(0);
        ivMainStat4.setImageResource(0);
        tvMLMainOrb.setText("");
        tvMLQualType.setText("");
        tvLMTr1.setText("");
        tvLMTr2.setText("");
        tvLMTr3.setText("");
        tvLMTr4.setText("");
        tvMLScanResult2.setText("");
        tvMLLev1.setText("");
        tvMLLev2.setText("");
        tvMLLev3.setText("");
        tvMLLev4.setText("");
        tvMLDev.setText("");
        tvMLDev1.setText("");
        tvMLDev2.setText("");
        tvMLDev3.setText("");
        tvMLDev4.setText("");
        tvMLQual1.setText("");
        tvMLQual2.setText("");
        tvMLQual3.setText("");
        tvMLQual4.setText("");
        tvMLAvg1.setText("");
        tvMLAvg2.setText("");
        tvMLAvg3.setText("");
        tvMLAvg4.setText("");
        tvMLMin1.setText("");
        tvMLMin2.setText("");
        tvMLMin3.setText("");
        tvMLMin4.setText("");
        tvMLLevLim.setText("");
        tvMLLevUnits.setText("");
        tvMLLevUnits2.setText("");

        // btnSK5 shows the LNB text from stat packets, so it starts blank.
        btnSK5.setText("");
        tvMLScanResult2.setBackgroundColor(TRANSBLACK);
    }

    /**
     * Dispatches one received packet by header message type and subtype. After parse succeeds,
     * every value used here is read from xr3 rather than from the raw packet text.
     */
    private void BindPacketData(String packet){
        // Any exception below, such as a NumberFormatException from a non-numeric field, is caught
        // at the end and only printed. Updates made before the failing line stay on screen, and
        // later ones in that packet are skipped. For example, a bad transAvg1 leaves the new
        // minimum texts shown but fAvgQ and the charts unchanged.
        try {

            //A true result from parse means the packet could not be decoded...
            if(xr3.parse(packet)){
                xr3.MessageBox(this, "ERROR", "Data received from meter is invalid.");
                return;
            }

            //Here we switch based on the received value of msgType,
            //and then dig deeper into the inner switch statements to handle
            //each packet's data according to its value...
            switch(xr3.header.msgType){

                // Limit-main packets come as stat or active subtypes; other subtypes are ignored.
                // Stat carries the thresholds, labels and scale for all channels, and active
                // carries one channel's live reading.
                case hdrDef.limitMain:
                    switch (xr3.header.subType){
                        case hdrDef.stat:
                            // The SK3 label follows the meter's value. The value 0 and any
                            // unlisted value both give Scan One.
                            switch (xr3.rxLM.SK3Text){
                                case "0": //Scan One
                                default:
                                    btnSK3.setText("Scan\nOne");
                                    break;
                                case "1": //Band 1
                                    btnSK3.setText("Band 1");
                                    break;
                                case "2":
                                    btnSK3.setText("Band 2");
                                    break;
                                case "3":
                                    btnSK3.setText("Band 3");
                                    break;
                            }
                            // Minimum thresholds are parsed first because the fMaxQ choice just
                            // below depends on them.
                            fMinQ[0] = Float.parseFloat(xr3.rxLM.transMin1);
                            fMinQ[1] = Float.parseFloat(xr3.rxLM.transMin2);
                            fMinQ[2] = Float.parseFloat(xr3.rxLM.transMin3);
                            fMinQ[3] = Float.parseFloat(xr3.rxLM.transMin4);
                            // Quality type 0 selects the IRD scale from 40 to 90. Every other
                            // value selects the 0 to 20 scale, and those types differ only in
                            // their label.
                            if (xr3.rxLM.qualType.equals("0")){
                                bShowCN = false;

                                tvMLQualType.setText("IRD#");
                                tvScale1.setText("40");
                                tvScale2.setText("50");
                                tvScale3.setText("60");
                                tvScale4.setText("70");
                                tvScale5.setText("80");
                                tvScale6.setText("90");
                                // A channel whose minimum is 0 keeps no green band.
                                for (int idx=0; idx<4; idx++){
                                    if  (fMinQ[idx] > 0) {
                                        fMaxQ[idx] = 90;
                                    }
                                    else {
                                        fMaxQ[idx] = 0;
                                    }
                                }
                            }
                            else {
                                bShowCN = true;
                                // Type 2 labels the reading EbNo, type 3 EsNo, and any other
                                // non-zero type C/N.
                                if (xr3.rxLM.qualType.equals("2")) {
                                    tvMLQualType.setText("EbNo");
                                } else if (xr3.rxLM.qualType.equals("3")) {
                                    tvMLQualType.setText("EsNo");
                                } else {
                                    tvMLQualType.setText("C/N");
                                }
                                bShowCN = true;
                                tvScale1.setText("0");
                                tvScale2.setText("4");
                                tvScale3.setText("8");
                                tvScale4.setText("12");
                                tvScale5.setText("16");
                                tvScale6.setText("20");
                                for (int idx=0; idx<4; idx++){
                                    if  (fMinQ[idx] > 0) {
                                        fMaxQ[idx] = 20;
                                    }
                                    else {
                                        fMaxQ[idx] = 0;
                                    }
                                }
                            }
                            // The received texts are shown as sent. Only the numeric copies parsed
                            // below drive the colours and charts.
                            tvMLMainOrb.setText(xr3.rxLM.orbit);
                            tvLMTr1.setText(xr3.rxLM.trans1);
                            tvLMTr2.setText(xr3.rxLM.trans2);
                            tvLMTr3.setText(xr3.rxLM.trans3);
                            tvLMTr4.setText(xr3.rxLM.trans4);
                            tvMLAvg1.setText(xr3.rxLM.transAvg1);
                            tvMLAvg2.setText(xr3.rxLM.transAvg2);
                            tvMLAvg3.setText(xr3.rxLM.transAvg3);
                            tvMLAvg4.setText(xr3.rxLM.transAvg4);
                            tvMLMin1.setText(xr3.rxLM.transMin1);
                            tvMLMin2.setText(xr3.rxLM.transMin2);
                            tvMLMin3.setText(xr3.rxLM.transMin3);
                            tvMLMin4.setText(xr3.rxLM.transMin4);
                            tvMLLevLim.setText(xr3.rxLM.levelLimit);
                            tvMLLevUnits.setText(xr3.rxLM.levelUnit);
                            tvMLLevUnits2.setText(xr3.rxLM.levelUnit);
                            tvMLDev.setText(xr3.rxLM.devLimit);
                            // The LNB text doubles as the SK5 button label.
                            btnSK5.setText(xr3.rxLM.lnb);

                            fAvgQ[0] = Float.parseFloat(xr3.rxLM.transAvg1);
                            fAvgQ[1] = Float.parseFloat(xr3.rxLM.transAvg2);
                            fAvgQ[2] = Float.parseFloat(xr3.rxLM.transAvg3);
                            fAvgQ[3] = Float.parseFloat(xr3.rxLM.transAvg4);
                            // Level and deviation limits are kept as numbers for the colour checks
                            // on later active packets.
                            fMinLev = Float.parseFloat(xr3.rxLM.levelLimit);
                            iMinDev = Integer.parseInt(xr3.rxLM.devLimit);
                            // The average is raised to the minimum when it is lower, so the yellow
                            // band cannot sit under the red one. With min 10 and avg 8, fAvgQ
                            // becomes 10: readings of 10 or more are green and none are yellow.
                            for (int idx=0; idx<4; idx++){
                                if (fAvgQ[idx] < fMinQ[idx]) {
                                    fAvgQ[idx] = fMinQ[idx];
                                }
                            }
                            // When the LNB or orbit changes, the live readings belong to another
                            // setup. The bars are reset to the bottom of the current scale (0 or
                            // 40) and the per-channel fields are cleared.
                            if (!xr3.rxLM.lnb.equals(sLastLNB) || !xr3.rxLM.orbit.equals(sLastOrbit)) {
                                // The reset value is the bottom of the current scale, so the reset
                                // bar draws empty in either mode.
                                for (int idx=0; idx<4; idx++){
                                    if (bShowCN == true){
                                        fQual[idx] = 0;
                                    }
                                    else {
                                        fQual[idx] = 40;
                                    }
                                }

                                ivMainLock1.setImageResource(0);
                                ivMainLock2.setImageResource(0);
                                ivMainLock3.setImageResource(0);
                                ivMainLock4.setImageResource(0);
                                ivMainStat1.setImageResource(0);
                                ivMainStat2.setImageResource(0);
                                ivMainStat3.setImageResource(0);
                                ivMainStat4.setImageResource(0);
                                tvMLScanResult2.setText("");
                                tvMLLev1.setText("");
                                tvMLLev2.setText("");
                                tvMLLev3.setText("");
                                tvMLLev4.setText("");
                                tvMLDev1.setText("");
                                tvMLDev2.setText("");
                                tvMLDev3.setText("");
                                tvMLDev4.setText("");
                                tvMLQual1.setText("");
                                tvMLQual2.setText("");
                                tvMLQual3.setText("");
                                tvMLQual4.setText("");
                            }
                            // These are stored only after the comparison above, so the next stat
                            // packet compares against this one.
                            sLastLNB = xr3.rxLM.lnb;
                            sLastOrbit = xr3.rxLM.orbit;
                            // Redraws with the new thresholds and, after a change of LNB or orbit,
                            // with the reset bars.
                            SetSignalQuality();
                            break;

                        case hdrDef.active:
                            // Over and Under arrive in either letter case. Any other text must
                            // parse as a number, or the rest of this packet is skipped.
                            switch (xr3.rxLM.actLev){
                                case "Over":
                                case "OVER":
                                    fActLev = 100.0f;
                                    break;
                                case "Under":
                                case "UNDER":
                                    fActLev = -100.0f;
                                    break;
                                default:
                                    fActLev =   Float.parseFloat(xr3.rxLM.actLev);
                                    break;
                            }
                            // The deviation must be a whole number. A decimal text such as 1.5
                            // throws, and handling stops here.
                            iActDev = Integer.parseInt(xr3.rxLM.actFreqDev);
                            // Values other than 0 to 3 leave the banner as it was.
                            switch (xr3.rxLM.scanResult){
                                case "0":
                                    tvMLScanResult2.setText(R.string.limFail);
                                    tvMLScanResult2.setBackgroundColor(RED);
                                    break;
                                case "1":
                                    tvMLScanResult2.setText(R.string.limPass);
                                    tvMLScanResult2.setBackgroundColor(DARKGREEN);
                                    break;
                                case "2":
                                    tvMLScanResult2.setText(R.string.limLow);
                                    tvMLScanResult2.setBackgroundColor(YELLOW);
                                    break;
                                case "3":
                                    tvMLScanResult2.setText("");
                                    tvMLScanResult2.setBackgroundColor(TRANSBLACK);
                                    break;
                            }

                            // The index arrives with or without a leading zero, so 01 and 1 both
                            // select channel 1. An index outside 1 to 4 updates no channel, but
                            // the charts are still redrawn and the battery icon is still updated.
                            switch (xr3.rxLM.index) {
                                case "01":
                                case "1":
                                    // Any active reading restores the full-scale green band for
                                    // its channel. This includes a channel whose minimum was not
                                    // above 0, whose band the last stat packet had removed.
                                    if (bShowCN){
                                        fMaxQ[0] = 20;
                                    }
                                    else {
                                        fMaxQ[0] = 90;
                                    }
                                    // Stored before the colour checks below, which compare it with
                                    // this channel's thresholds.
                                    fQual[0] = Float.parseFloat(xr3.rxLM.actQual);
                                    tvMLLev1.setText(xr3.rxLM.actLev);
                                    tvMLDev1.setText(xr3.rxLM.actFreqDev);
                                    tvMLQual1.setText(xr3.rxLM.actQual);
                                    // Level and deviation colours use fActLev and iActDev, just
                                    // parsed from this packet, against the limits from the last
                                    // stat packet.
                                    if (fActLev < fMinLev) {
                                        tvMLLev1.setTextColor(RED);
                                    }
                                    else {
                                        tvMLLev1.setTextColor(DARKGREEN);
                                    }
                                    if (iMinDev < iActDev){
                                        tvMLDev1.setTextColor(RED);
                                    }
                                    else {
                                        tvMLDev1.setTextColor(DARKGREEN);
                                    }
                                    if (fQual[0] < fMinQ[0]){
                                        tvMLQual1.setTextColor(RED);
                                    }
                                    else if (fQual[0] < fAvgQ[0]){
                                        tvMLQual1.setTextColor(YELLOW);
                                    }
                                    else {
                                        tvMLQual1.setTextColor(DARKGREEN);
                                    }
                                    // Lock 0 shows the red unlock icon and 1 the green lock. Other
                                    // values leave the icon unchanged.
                                    switch (xr3.rxLM.actLock){
                                        case "0":
                                            ivMainLock1.setImageResource(R.mipmap.red_unlock);
                                            break;
                                        case "1":
                                            ivMainLock1.setImageResource(R.mipmap.green_lock);
                                            break;
                                    }
                                    // Status 0 shows a red cross, 1 a green check and 2 a warning.
                                    // Other values keep the previous icon.
                                    switch (xr3.rxLM.transStat){
                                        case "0":
                                            ivMainStat1.setImageResource(R.mipmap.red_x);
                                            break;
                                        case "1":
                                            ivMainStat1.setImageResource(R.mipmap.green_check);
                                            break;
                                        case "2":
                                            ivMainStat1.setImageResource(R.mipmap.warning);
                                            break;
                                    }
                                    break;

                                // Channels 2 to 4 repeat the channel 1 steps with their own array
                                // index and views.
                                case "02":
                                case "2":
                                    if (bShowCN){
                                        fMaxQ[1] = 20;
                                    }
                                    else {
                                        fMaxQ[1] = 90;
                                    }
                                    fQual[1] = Float.parseFloat(xr3.rxLM.actQual);
                                    tvMLLev2.setText(xr3.rxLM.actLev);
                                    tvMLDev2.setText(xr3.rxLM.actFreqDev);
                                    tvMLQual2.setText(xr3.rxLM.actQual);
                                    if (fActLev < fMinLev) {
                                        tvMLLev2.setTextColor(RED);
                                    }
                                    else {
                                        tvMLLev2.setTextColor(DARKGREEN);
                                    }
                                    if (iMinDev < iActDev){
                                        tvMLDev2.setTextColor(RED);
                                    }
                                    else {
                                        tvMLDev2.setTextColor(DARKGREEN);
                                    }
                                    if (fQual[1] < fMinQ[1]){
                                        tvMLQual2.setTextColor(RED);
                                    }
                                    else if (fQual[1] < fAvgQ[1]){
                                        tvMLQual2.setTextColor(YELLOW);
                                    }
                                    else {
                                        tvMLQual2.setTextColor(DARKGREEN);
                                    }
                                    switch (xr3.rxLM.actLock){
                                        case "0":
                                            ivMainLock2.setImageResource(R.mipmap.red_unlock);
                                            break;
                                        case "1":
                                            ivMainLock2.setImageResource(R.mipmap.green_lock);
                                            break;
                                    }
                                    switch (xr3.rxLM.transStat){
                                        case "0":
                                            ivMainStat2.setImageResource(R.mipmap.red_x);
                                            break;
                                        case "1":
                                            ivMainStat2.setImageResource(R.mipmap.green_check);
                                            break;
                                        case "2":
                                            ivMainStat2.setImageResource(R.mipmap.warning);
                                            break;
                                    }
                                    break;

                                case "03":
                                case "3":
                                    if (bShowCN){
                                        fMaxQ[2] = 20;
                                    }
                                    else {
                                        fMaxQ[2] = 90;
                                    }
                                    fQual[2] = Float.parseFloat(xr3.rxLM.actQual);
                                    tvMLLev3.setText(xr3.rxLM.actLev);
                                    tvMLDev3.setText(xr3.rxLM.actFreqDev);
                                    tvMLQual3.setText(xr3.rxLM.actQual);
                                    if (fActLev < fMinLev) {
                                        tvMLLev3.setTextColor(RED);
                                    }
                                    else {
                                        tvMLLev3.setTextColor(DARKGREEN);
                                    }
                                    if (iMinDev < iActDev){
                                        tvMLDev3.setTextColor(RED);
                                    }
                                    else {
                                        tvMLDev3.setTextColor(DARKGREEN);
                                    }
                                    if (fQual[2] < fMinQ[2]){
                                        tvMLQual3.setTextColor(RED);
                                    }
                                    else if (fQual[2] < fAvgQ[2]){
                                        tvMLQual3.setTextColor(YELLOW);
                                    }
                                    else {
                                        tvMLQual3.setTextColor(DARKGREEN);
                                    }
                                    switch (xr3.rxLM.actLock){
                                        case "0":
                                            ivMainLock3.setImageResource(R.mipmap.red_unlock);
                                            break;
                                        case "1":
                                            ivMainLock3.setImageResource(R.mipmap.green_lock);
                                            break;
                                    }
                                    switch (xr3.rxLM.transStat){
                                        case "0":
                                            ivMainStat3.setImageResource(R.mipmap.red_x);
                                            break;
                                        case "1":
                                            ivMainStat3.setImageResource(R.mipmap.green_check);
                                            break;
                                        case "2":
                                            ivMainStat3.setImageResource(R.mipmap.warning);
                                            break;
                                    }
                                    break;

                                case "04":
                                case "4":
                                    if (bShowCN){
                                        fMaxQ[3] = 20;
                                    }
                                    else {
                                        fMaxQ[3] = 90;
                                    }
                                    fQual[3] = Float.parseFloat(xr3.rxLM.actQual);
                                    tvMLLev4.setText(xr3.rxLM.actLev);
                                    tvMLDev4.setText(xr3.rxLM.actFreqDev);
                                    tvMLQual4.setText(xr3.rxLM.actQual);
                                    if (fActLev < fMinLev) {
                                        tvMLLev4.setTextColor(RED);
                                    }
                                    else {
                                        tvMLLev4.setTextColor(DARKGREEN);
                                    }
                                    if (iMinDev < iActDev){
                                        tvMLDev4.setTextColor(RED);
                                    }
                                    else {
                                        tvMLDev4.setTextColor(DARKGREEN);
                                    }
                                    if (fQual[3] < fMinQ[3]){
                                        tvMLQual4.setTextColor(RED);
                                    }
                                    else if (fQual[3] < fAvgQ[3]){
                                        tvMLQual4.setTextColor(YELLOW);
                                    }
                                    else {
                                        tvMLQual4.setTextColor(DARKGREEN);
                                    }
                                    switch (xr3.rxLM.actLock){
                                        case "0":
                                            ivMainLock4.setImageResource(R.mipmap.red_unlock);
                                            break;
                                        case "1":
                                            ivMainLock4.setImageResource(R.mipmap.green_lock);
                                            break;
                                    }
                                    switch (xr3.rxLM.transStat){
                                        case "0":
                                            ivMainStat4.setImageResource(R.mipmap.red_x);
                                            break;
                                        case "1":
                                            ivMainStat4.setImageResource(R.mipmap.green_check);
                                            break;
                                        case "2":
                                            ivMainStat4.setImageResource(R.mipmap.warning);
                                            break;
                                    }
                                    break;
                            }
                            // Runs for every active packet, whatever its index, so the charts
                            // reflect the updated fQual and fMaxQ.
                            SetSignalQuality();
                            // The battery icon is updated only from active packets, never from
                            // stat packets.
                            xr3.ProcessBatteryStatus(ivBattery,xr3.rxLM.battery);
                            break;
                    }
                    break;
                case hdrDef.satRun:
                    //A satellite packet means we go back to the list of satellites...
                    if(xr3.header.firstChar.equals(hdrDef.xr3) && xr3.header.subType.equals(hdrDef.noSub)){
                        // Switching screens starts the next activity and finishes this one, which
                        // removes it from the back stack. Unlike the screen packets below, this
                        // one also requires the header's first field to match hdrDef.xr3.
                        startActivity(new Intent(this, SatRunActivity.class));
                        finish();
                    }
                    break;
                case hdrDef.limitScan:
                    //A limit scan packet means we go to the scan run...
                    if(xr3.header.subType.equals(hdrDef.noSub)){
                        // Limit scan, zip, azimuth/elevation and save packets switch screens only
                        // when their subtype is noSub. Other subtypes are ignored.
                        startActivity(new Intent(this, LimitScanActivity.class));
                        finish();
                    }
                    break;
                case hdrDef.limitZip:
                    //A zip file packet means we go to
                    //the Limit ZIP file activity...
                    if(xr3.header.subType.equals(hdrDef.noSub)){
                        startActivity(new Intent(this, LimitsZipActivity.class));
                        finish();
                    }
                    break;
                case hdrDef.azEl:
                    //An Azimuth/Elevation packet means we go to
                    //the Azimuth and Elevation activity...
                    if(xr3.header.subType.equals(hdrDef.noSub)){
                        startActivity(new Intent(this, AzElActivity.class));
                        finish();
                    }
                    break;
                case hdrDef.fileSave:
                    //A Save packet means we go to
                    //the satellite save activity...
                    if(xr3.header.subType.equals(hdrDef.noSub)){
                        startActivity(new Intent(this, SaveActivity.class));
                        finish();
                    }
                    break;
                case hdrDef.sysMsg:
                    switch(xr3.header.subType){
                        case hdrDef.error:
                            // Error messages open xr3's system message box with the alert text and
                            // second button label taken from the parsed error.
                            xr3.SystemMessageBox(this, xr3.rxSME.alert, xr3.rxSME.secondButtonText, true);
                            break;
                        case hdrDef.appver:
                            // The meter's version request is answered with the padded app version
                            // prefixed by AND.
                            String appVersion = "AND" + xr3.getPaddedAppVersion(this);
                            Send(xr3.getAppVersion(appVersion));
                            break;
                        //Key presses received while a system message may be displayed...
                        case hdrDef.keypress:
                            // Meter-side key presses act on the open system message box: enter and
                            // sk6 press its positive button, and sk3 its negative one. Enter and
                            // sk3 do nothing when no box is visible, while sk6 then presses btnSK6
                            // instead.
                            switch (xr3.rxSMKP.keycode) {
                                case rxSysMsgKeyPressCodes.enter: {
                                    if (xr3.gSysMsgBoxVisible) {
                                        xr3.bKeyPressTransmit = false;
                                        xr3.btnPositive.performClick();
                                    }
                                    break;
                                }
                                case rxSysMsgKeyPressCodes.sk3: {
                                    if (xr3.gSysMsgBoxVisible) {
                                        xr3.bKeyPressTransmit = false;
                                        xr3.btnNegative.performClick();
                                    }
                                    break;
                                }
                                case rxSysMsgKeyPressCodes.sk6: {
                                    // This clears this activity's own flag, which is separate from
                                    // xr3.bKeyPressTransmit, so the btnSK6 click below sends no
                                    // packet. It is set back afterwards for the user's own presses.
                                    bKeyPressTransmit = false;
                                    if (xr3.gSysMsgBoxVisible) {
                                        xr3.bKeyPressTransmit = false;
                                        xr3.btnPositive.performClick();
                                    }
                                    else {
                                        btnSK6.performClick();
                                    }
                                    bKeyPressTransmit = true;
                                    break;
                                }
                            }
                            break;
                    }
                    break;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reports whether the network is usable, and may rebind the process's network as a side
     * effect. On Android N and later with an active network, it returns true when Wi-Fi has
     * finished associating or the device's hotspot is on. With no active network on any version it
     * returns false. Below N with an active network it returns true without testing Wi-Fi.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable = false;

        if(activeNetworkInfo != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            boolean isAPConnected = false;

            // Hotspot state comes from WifiManager's isWifiApEnabled through reflection. If the
            // lookup or the call fails for any reason, the hotspot counts as off.
            try {
                Method method = wm.getClass().getDeclaredMethod("isWifiApEnabled");
                method.setAccessible(true);
                isAPConnected = (Boolean) method.invoke(wm);
            } catch(Throwable ignored) {
            }

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            Network[] n = connectivityManager.getAllNetworks();

            // Only the first matching network acts, and then the loop stops. With the hotspot off,
            // a connected Wi-Fi network is bound, so this process's traffic goes over it even when
            // another network is the default. With the hotspot on, the first connected non-Wi-Fi
            // network clears any binding, so routing returns to the default.
            for (Network network:n) {
                NetworkInfo ni = connectivityManager.getNetworkInfo(network);
                if (!isAPConnected && ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI && ni.isConnected()) {
                    connectivityManager.bindProcessToNetwork(network);
                    break;
                }
                if (isAPConnected && ni != null && ni.getType() != ConnectivityManager.TYPE_WIFI && ni.isConnected()) {
                    connectivityManager.bindProcessToNetwork(null);
                    break;
                }
            }

            WifiInfo wifiInfo = wm.getConnectionInfo();

            // When Wi-Fi is not enabled, the left side is null, which never equals COMPLETED. The
            // result is then false without reading the supplicant state.
            boolean isWiFiConnected =
                    (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED ?
                            wifiInfo.getSupplicantState() : null) ==
                            SupplicantState.COMPLETED;

            isAvailable = (isWiFiConnected || isAPConnected);
        } else {
            isAvailable = activeNetworkInfo !=null;
        }

        return isAvailable;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Tells the shared ConnectionManager that this screen is in the background. onResume
        // clears the flag again.
        connManager.appPaused = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Cleared on every resume, including the first one after onCreate.
        connManager.appPaused = false;
    }
}
