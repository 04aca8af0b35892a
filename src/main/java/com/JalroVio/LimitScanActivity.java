/*
 * Shows a limit scan reported by a connected meter: the limits, a pass/fail/low result and quality
 * bars for up to 16 transponder slots of one band. Packets arrive as ConnectionManager events, are
 * parsed by the shared XR3 singleton in BindPacketData, and then update the screen, ask the meter
 * for more data, or switch to another activity. Per-slot quality lives in four parallel float
 * arrays that SetSignalQuality rebuilds into two charts: one colored bar per slot, and a stacked
 * max/avg/min reference bar behind it. A self-reposting runnable reports network state every 3 s
 * until onDestroy removes it. Keys are sent to the meter as packets, and bKeyPressTransmit keeps
 * keys the meter itself reported from being sent back.
 */
package com.JalroVio;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import com.JalroVio.XR3.txLimScan;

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

public class LimitScanActivity extends AppCompatActivity {
    final boolean DEBUG_ON = false;
    /**
     * Poll period of the network monitor in milliseconds; 3000 gives one isNetworkAvailable check
     * every 3 s.
     */
    final int MONITOR_INTERNET_INTERVAL = 3000;
    /**
     * ARGB colors with full alpha in the top byte; TRANSBLACK has alpha 0, so using it as a
     * background clears the result banner.
     */
    final int DARKGREEN = 0xff00a000;
    final int RED = 0xffc00000;
    final int BLACK = 0xff000000;
    final int TRANSBLACK = 0x00000000;
    /**
     * Bar fill colors; BarYellow is also used for the "low" result banner and for quality text
     * that sits between the minimum and the average.
     */
    final int BarGreen = 0xFF00FF00;
    final int BarRed = 0xFFFF0000;
    final int BarYellow = 0xFFFFD000;
    /**
     * Parallel per-slot arrays: fQual is the measured quality, fMinQ and fAvgQ are the thresholds
     * it is compared with, and fMaxQ is the top of the reference bar. They hold 48 entries so that
     * the band offsets used by setUpTransponder ((band-1)*16 + slot, at most 47 for band 3) fit,
     * while the charts only read entries 0-15.
     */
    float[] fMinQ = new float[48];
    float[] fAvgQ = new float[48];
    float[] fMaxQ = new float[48];
    float[] fQual = new float[48];
    /**
     * fActLev is compared against fMinLev to pick the level icon; the text values "Over" and
     * "Under" become +100 and -100 before that comparison.
     */
    Float fActLev = -75f;
    Float fMinLev = -50f;
    /**
     * iLastBand starts at -1, so the first lsStatData packet always counts as a band change and
     * builds the data set.
     */
    int iBand = 0;
    int iLastBand = -1;
    /**
     * Deviation limit and actual deviation in kHz, parsed from packets; the deviation turns red
     * only when the actual value is greater than the limit.
     */
    int iMinDev = 3000;
    int iActDev = 0;
    /**
     * iTransIndex is the highlighted slot, 0-15; iSatDataIndex is the index of the next orbData
     * request and returns to 0 once every satellite has been asked for.
     */
    int iTransIndex = 0;
    int iSatDataIndex = 0;
    /**
     * While false, the SK6 click handler sends nothing; BindPacketData clears it while it replays
     * an SK6 key that came from the meter.
     */
    boolean bKeyPressTransmit = true;


    /**
     * Created with no looper argument, so it posts to the thread that builds the activity, which
     * is the main thread; the monitor therefore runs on the UI thread.
     */
    Handler MonitorInternetHandler = new Handler();
    /**
     * True only when the first band is loaded, telling setUpDataSet to restore the slot saved in
     * xr3.iTransIndex.
     */
    boolean bSetIndex = false;
    /**
     * True when the meter reports a qualType other than "0": quality is then drawn on a 0-20 scale
     * instead of the 40-90 IRD scale.
     */
    boolean bShowCN = false;
    ImageView ivDevPF, ivIrdPF, ivLevPF;
    TextView tvLimDev, tvLimLev, tvLimBand, tvActOrb, tvActTrnsp, tvActLvl, tvActQual, tvActDev, tvActLnb, tvActFreq;
    TextView tvTitle, tvOutput, tvLimZip, tvScanResult, tvScanResAvg, tvScanResMin;
    TextView tvOrb1, tvOrb2, tvOrb3, tvOrb4, tvScale1, tvScale2, tvScale3, tvScale4, tvScale5, tvScale6;
    ImageButton ibtnSettings, ibtnSoundOption, ibtnScreenShot, ibtnAbout, ibtnUp, ibtnDown, ibtnLeft, ibtnRight;
    Button btnSK3, btnSK6, btnEnter;
    ImageView ivBattery;
    ConnectionManager connManager;
    /**
     * XR3 singleton that parses packets and keeps received limit data, flags and dialog state
     * shared with other screens.
     */
    XR3 xr3;
    /**
     * bcQual draws the measured bars; bcQualb draws the narrow max/avg/min reference bars at the
     * same x positions.
     */
    BarChart bcQual, bcQualb;
    /**
     * One border view per slot; SetSignalQuality gives the selected slot a full border and the
     * others only a bottom border.
     */
    View bar1Border, bar2Border, bar3Border, bar4Border, bar5Border, bar6Border, bar7Border, bar8Border, bar9Border;
    View bar10Border, bar11Border, bar12Border, bar13Border, bar14Border, bar15Border, bar16Border;

    /**
     * The monitor reposts itself every time it runs, so once started it polls every
     * MONITOR_INTERNET_INTERVAL ms (3 s) until onDestroy removes it. It reports the result to the
     * connection manager whenever that exists.
     */
    private Runnable MonitorInternetConnection = new Runnable() {
        @Override
        public void run() {
            if (connManager != null) {
                connManager.NetworkAvailable(isNetworkAvailable());
            }
            // Rescheduling happens whether or not connManager exists, so the loop keeps running
            // until onDestroy removes it.
            MonitorInternetHandler.postDelayed(MonitorInternetConnection, MONITOR_INTERNET_INTERVAL);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending monitor post; otherwise the handler would keep running the runnable,
        // and the runnable keeps the activity referenced.
        MonitorInternetHandler.removeCallbacks(MonitorInternetConnection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_limitscan);

        // The singleton keeps packet state between screens, so data received before this activity
        // was created is still available here.
        xr3 = XR3.getInstance();

        if (xr3.orientation == 0) // take the current orientation when not set
            xr3.orientation = getResources().getConfiguration().orientation;

        // Preferences are loaded before the views are bound and before any packet is sent, since
        // later handlers read xr3 settings.
        xr3.loadPreferences(this, this);
        // Binds every view and clears it; all listener setup and SetSignalQuality below need these
        // fields to be non-null.
        BindViews();

        // SK3 opens the save screen and stays hidden until a finished scan result arrives in
        // lsStatData.
        btnSK3.setVisibility(View.GONE);

        // ConnectionManager is a singleton, so the connection set up on an earlier screen carries
        // over to this one.
        connManager = ConnectionManager.getInstance();

        // This callback is the only path by which meter packets and connection mail reach this
        // screen; each event goes to processMessage.
        connManager.setCallback(new ConnectionManager.OnRaiseEvent() {
            @Override
            public void raiseEvent(ConnectionManager.EnumEvents e) {
                processMessage(e);
            }
        });
        connManager.setHeartbeatString(xr3.getHeartBeat());
        // Starts the heartbeat with the string built by xr3 just above; the heartbeat string must
        // be set before it is enabled.
        connManager.HeartBeat(true);

        // Puts the current connection header text in the status line, so the user sees the link
        // state right away.
        Output(connManager.getHeaderText(), false);

        // bFileSaved is set by another screen; the message is shown once and the flag is cleared
        // on the next line so a later visit does not repeat it.
        if (xr3.bFileSaved)
            xr3.SystemMessageBox(this, "Limits file saved to device.", "", false);

        xr3.bFileSaved = false;

        // Sends a compvers system message; the meter's compvers reply, handled in BindPacketData,
        // decides whether to ask for stored scan data or send orientationChange.
        Send(xr3.setScreenPacket(hdrDef.sysMsg, hdrDef.compvers));

        // First post of the monitor; from then on the runnable schedules itself.
        MonitorInternetHandler.postDelayed(MonitorInternetConnection, MONITOR_INTERNET_INTERVAL); // Start network monitor

        // Only the first 16 slots, the ones the charts show, start at 40, the floor of the IRD
        // scale, so every bar begins empty; slots 16-47 stay at 0.
        for (int i=0 ; i < 16; i++) {
            fMinQ[i] = 40.0f;
            fAvgQ[i] = 40.0f;
            fMaxQ[i] = 40.0f;
            fQual[i] = 40f;
        }

        // Draws both charts once with the floor values so the screen has bars before any packet
        // arrives.
        SetSignalQuality(); // Set quality to initial values

        // Listener setup is wrapped so that a failure is only logged and does not end onCreate
        // with an exception.
        try {
            // Arrow keys do not change the screen locally; they send a keypress packet and the
            // screen only updates when the meter replies.
            ibtnUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.up));
                }
            });

            ibtnDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.down));
                }
            });

            ibtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.left));
                }
            });

            ibtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.right));
                }
            });

            // About and screenshot are handled locally by xr3 and send nothing to the meter.
            ibtnAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xr3.OpenAbout(LimitScanActivity.this);
                }
            });

            ibtnScreenShot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xr3.takeScreenshot(LimitScanActivity.this, LimitScanActivity.this);
                }
            });

            // Opened with request code 0; onActivityResult reloads preferences whatever the
            // result, so changed settings take effect on return.
            ibtnSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LimitScanActivity.this, SettingsActivity.class);
                    startActivityForResult(intent, 0);
                }
            });

            // Opens the save screen and finishes this one, so Back from there does not come back
            // to this scan.
            btnSK3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent  = new Intent(LimitScanActivity.this, SaveActivity.class);
                    startActivity(intent);
                    LimitScanActivity.this.finish();
                }
            });

            // The guard lets BindPacketData click SK6 on the meter's behalf without sending the
            // key back; a user press with the flag true does send it.
            btnSK6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bKeyPressTransmit)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk6));
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads preferences for any request code and result, including a cancelled settings
        // screen.
        xr3.loadPreferences(this, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to xr3, which made the request (for example for a screenshot),
        // with this activity as context.
        xr3.onRequestPermissionsResult(this, this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back key acts as the escape soft key
        btnSK6.performClick();
    }

    /**
     * All sends go through here; with no connection manager the message is dropped.
     */
    private void Send(String msg)
    {
        if (connManager != null)
            connManager.Send(msg);
    }

    /**
     * Messages flagged as data are not shown. Raw NEWDATA packets therefore never replace the
     * status line, but mail and header text do.
     */
    private void Output(String msg, boolean data)
    {
        if (!data)
            tvOutput.setText(msg);
    }

    /**
     * Only NEWDATA and YOUGOTMAIL are handled; any other event type is ignored.
     */
    private void processMessage(ConnectionManager.EnumEvents e)
    {
        switch (e)
        {

            case NEWDATA:
                String rxMessage;
                // Fetches the pending packet; Output with data=true leaves the status line alone,
                // and BindPacketData does the parsing and the screen updates.
                rxMessage = connManager.GetNewData();
                Output(rxMessage, true);
                BindPacketData(rxMessage);
                break;

            case YOUGOTMAIL:
                // Mail text always goes to the status line; the CONNECTED type also sends the
                // orientationChange limit-scan packet, the same one sent on a compvers reply when
                // no stored averages exist.
                ConnectionManager.Mail m = connManager.GetMail();
                Output(m.message, false);

                switch (m.type) {
                    case CONNECTED:
                        Send(xr3.setCommPacket(hdrDef.limitScan, hdrDef.noSub, txLimScan.orientationChange));
                        break;
                }

                break;
        }
    }

    /**
     * Lookups must finish before ClearScreenData runs at the end, since it writes to most of these
     * views.
     */
    private void BindViews()
    {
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
        ivLevPF = findViewById(R.id.ivLevPF);
        ivIrdPF = findViewById(R.id.ivIrdPF);
        ivDevPF = findViewById(R.id.ivDevPF);
        btnSK3 = findViewById(R.id.btnSK3);
        btnSK6 = findViewById(R.id.btnSK6);
        tvActOrb = findViewById(R.id.tvActOrb);
        tvActTrnsp = findViewById(R.id.tvActTrnsp);
        tvActLvl = findViewById(R.id.tvActLvl);
        tvActFreq = findViewById(R.id.tvActFreq);
        tvActQual = findViewById(R.id.tvActQual);
        tvActDev = findViewById(R.id.tvActDev);
        tvLimZip = findViewById(R.id.tvLimZip);
        tvTitle = findViewById(R.id.tvTitle);
        tvScanResult = findViewById(R.id.tvScanResult);
        tvLimLev = findViewById(R.id.tvLimLev);
        tvLimDev = findViewById(R.id.tvLimDev);
        tvLimBand = findViewById(R.id.tvLimBand);
        tvActLnb = findViewById(R.id.tvActLnb);
        tvOrb1 = findViewById(R.id.tvOrb1);
        tvOrb2 = findViewById(R.id.tvOrb2);
        tvOrb3 = findViewById(R.id.tvOrb3);
        tvOrb4 = findViewById(R.id.tvOrb4);
        tvScanResMin = findViewById(R.id.tvScanResMin);
        tvScanResAvg = findViewById(R.id.tvScanResAvg);
        tvScale1 = findViewById(R.id.tvScale1);
        tvScale2 = findViewById(R.id.tvScale2);
        tvScale3 = findViewById(R.id.tvScale3);
        tvScale4 = findViewById(R.id.tvScale4);
        tvScale5 = findViewById(R.id.tvScale5);
        tvScale6 = findViewById(R.id.tvScale6);
        bcQual = findViewById(R.id.bcQual);
        bcQualb = findViewById(R.id.bcQualb);

        bar1Border = findViewById(R.id.bar1Border);
        bar2Border = findViewById(R.id.bar2Border);
        bar3Border = findViewById(R.id.bar3Border);
        bar4Border = findViewById(R.id.bar4Border);
        bar5Border = findViewById(R.id.bar5Border);
        bar6Border = findViewById(R.id.bar6Border);
        bar7Border = findViewById(R.id.bar7Border);
        bar8Border = findViewById(R.id.bar8Border);
        bar9Border = findViewById(R.id.bar9Border);
        bar10Border = findViewById(R.id.bar10Border);
        bar11Border = findViewById(R.id.bar11Border);
        bar12Border = findViewById(R.id.bar12Border);
        bar13Border = findViewById(R.id.bar13Border);
        bar14Border = findViewById(R.id.bar14Border);
        bar15Border = findViewById(R.id.bar15Border);
        bar16Border = findViewById(R.id.bar16Border);

        // Blanks every text, icon and the result banner so no values from the layout show before
        // real data arrives.
        ClearScreenData();
    }

    private void ClearScreenData()
    {
        // Resource id 0 removes the battery image.
        ivBattery.setImageResource(0);
        tvActOrb.setText("");
        tvActTrnsp.setText("");
        tvActLvl.setText("");
        tvActFreq.setText("");
        tvActQual.setText("");
        tvActDev.setText("");
        tvLimZip.setText("");
        tvTitle.setText("");
        tvScanResult.setText("");
        // Alpha-0 color removes the pass/fail banner background.
        tvScanResult.setBackgroundColor(TRANSBLACK);
        tvLimLev.setText("");
        tvLimDev.setText("");
        tvLimBand.setText("");
        tvOrb1.setText("");
        tvOrb2.setText("");
        tvOrb3.setText("");
        tvOrb4.setText("");
        tvScanResMin.setText("");
        tvScanResAvg.setText("");
        // The three pass/fail icons are set to the transparent color, so they take no visible
        // space until a transponder is evaluated.
        ivLevPF.setImageResource(android.R.color.transparent);
        ivIrdPF.setImageResource(android.R.color.transparent);
        ivDevPF.setImageResource(android.R.color.transparent);
        tvActLnb.setText("");
    }

    /**
     * Routes one parsed packet by message type and subtype. The whole body sits in one try, so a
     * parse error such as Integer.parseInt on a non-numeric field stops the rest of this packet's
     * handling and is only logged.
     */
    private void BindPacketData(String data)
    {
        try {
            // parse returns false on success; a true result falls to the else branch, which shows
            // the invalid-data message box.
            if (xr3.parse(data) == false) {
                switch (xr3.header.msgType) {
                    case hdrDef.sysMsg:
                        switch (xr3.header.subType) {
                            case hdrDef.keypress: // keypad keys
                                // Keycodes here are keys pressed on the meter itself; enter and
                                // SK3 only act while an xr3 system message box is open, clicking
                                // its positive or negative button.
                                switch (xr3.rxSMKP.keycode) {
                                    case rxSysMsgKeyPressCodes.enter:
                                        if (xr3.gSysMsgBoxVisible) {
                                            // Only while the system message box is showing.
                                            xr3.bKeyPressTransmit = false;
                                            xr3.btnPositive.performClick();
                                        }
                                        break;

                                    case rxSysMsgKeyPressCodes.sk3:
                                        if (xr3.gSysMsgBoxVisible) {
                                            // Only while the system message box is showing.
                                            xr3.bKeyPressTransmit = false;
                                            xr3.btnNegative.performClick();
                                        }
                                        break;

                                    case rxSysMsgKeyPressCodes.sk6:
                                        // Key 26 came from the meter. Clearing the local flag
                                        // stops the SK6 click below from transmitting key 26 back;
                                        // it is set back afterwards for the user's own presses.
                                        bKeyPressTransmit = false;

                                        // When a box is open, SK6 confirms it; otherwise it acts
                                        // like the on-screen SK6 button, whose own send is blocked
                                        // because the flag was cleared above.
                                        if (xr3.gSysMsgBoxVisible) {
                                            // Only while the system message box is showing.
                                            xr3.bKeyPressTransmit = false;
                                            xr3.btnPositive.performClick();
                                        }
                                        else
                                            btnSK6.performClick();
                                        bKeyPressTransmit = true;
                                        break;
                                }

                                break;

                            case hdrDef.error: // system message
                                // Error subtype: shows the meter's alert text with its second
                                // button label; the final true argument differs from the false
                                // used in onCreate for the file-saved message.
                                xr3.SystemMessageBox(this, xr3.rxSME.alert, xr3.rxSME.secondButtonText,true);
                                break;

                            case hdrDef.appver: // app version request
                                // Replies to a version request with "AND" followed by the padded
                                // app version, wrapped by xr3 into a packet.
                                String s = "AND" + xr3.getPaddedAppVersion(this);
                                Send(xr3.getAppVersion(s));

                                break;

                            case hdrDef.compvers:
                                // If xr3 already holds a stored average for the first transponder,
                                // the scan data is asked for again with lsStatData; otherwise
                                // orientationChange is sent. A null or empty string both count as
                                // no data.
                                if (xr3.transpAvg[0] != null && xr3.transpAvg[0].length() != 0)
                                    Send(xr3.setCommPacket(hdrDef.limitScan, hdrDef.lsStatData, ""));
                                else
                                    Send(xr3.setCommPacket(hdrDef.limitScan, hdrDef.noSub, txLimScan.orientationChange));
                                break;
                        } //subtype
                        break;

                    case hdrDef.limitScan:
                        switch (xr3.header.subType)
                        {
                            case hdrDef.lsStatData: // limits and scan result
                                // qualType "0" selects the IRD scale with labels 40 to 90 in steps
                                // of 10; any other value selects the C/N scale 0 to 20 in steps of
                                // 4. These labels match the y-axis ranges that SetSignalQuality
                                // sets from bShowCN.
                                if (xr3.rxLS.qualType.equals("0")) {
                                    bShowCN = false;
                                    tvScale1.setText("40");
                                    tvScale2.setText("50");
                                    tvScale3.setText("60");
                                    tvScale4.setText("70");
                                    tvScale5.setText("80");
                                    tvScale6.setText("90");
                                }
                                else {
                                    bShowCN = true;
                                    tvScale1.setText("0");
                                    tvScale2.setText("4");
                                    tvScale3.setText("8");
                                    tvScale4.setText("12");
                                    tvScale5.setText("16");
                                    tvScale6.setText("20");
                                }
                                // Limits and orbit names are shown as received; the level unit is
                                // appended with no space here, while the actual level further down
                                // adds a space.
                                tvLimZip.setText(xr3.rxLS.zip);
                                tvOrb1.setText(xr3.rxLS.orbit1);
                                tvOrb2.setText(xr3.rxLS.orbit2);
                                tvOrb3.setText(xr3.rxLS.orbit3);
                                tvOrb4.setText(xr3.rxLS.orbit4);
                                String sLsMinLevel = xr3.rxLS.levelLimit + xr3.rxLS.levelUnit;
                                tvLimLev.setText(sLsMinLevel);
                                String sLsDevLimit = xr3.rxLS.devLimit + " kHz";
                                tvLimDev.setText(sLsDevLimit);

                                // Only the four known result codes count as finished; any other
                                // value leaves the screen in the scanning state with SK3 hidden.
                                boolean limScanFinished = true;

                                // Result codes: "1" pass (green), "0" fail (red), "3" no lock (red
                                // banner, black minimum text), "2" low (yellow banner, red average
                                // text). xr3.resultString records "Pass", "Fail" or "Low" for
                                // other screens.
                                switch (xr3.rxLS.scanResult) {
                                    case "1": // pass
                                        tvScanResMin.setTextColor(DARKGREEN);
                                        tvScanResAvg.setTextColor(DARKGREEN);
                                        tvScanResMin.setText(R.string.limResMinAll);
                                        tvScanResAvg.setText(R.string.limResAvgAll);
                                        tvScanResult.setText(R.string.limPass);
                                        tvScanResult.setBackgroundColor(DARKGREEN);
                                        xr3.resultString = "Pass";
                                        break;

                                    case "0": // fail
                                        tvScanResMin.setTextColor(RED);
                                        tvScanResAvg.setTextColor(RED);
                                        tvScanResMin.setText(R.string.limResMin);
                                        tvScanResAvg.setText(R.string.limResAvg);
                                        tvScanResult.setText(R.string.limFail);
                                        tvScanResult.setBackgroundColor(RED);
                                        xr3.resultString = "Fail";
                                        break;

                                    // No lock clears the average line but does not change its text
                                    // color, so it keeps whatever color an earlier result gave it.
                                    case "3": // no lock
                                        tvScanResMin.setTextColor(BLACK);
                                        tvScanResMin.setText(R.string.limNotLock);
                                        tvScanResAvg.setText("");
                                        tvScanResult.setText(R.string.limFail);
                                        tvScanResult.setBackgroundColor(RED);
                                        xr3.resultString = "Fail";
                                        break;

                                    case "2": // low
                                        tvScanResMin.setTextColor(BLACK);
                                        tvScanResAvg.setTextColor(RED);
                                        tvScanResMin.setText(R.string.limResMinAll);
                                        tvScanResAvg.setText(R.string.limResAvg);
                                        tvScanResult.setText(R.string.limLow);
                                        tvScanResult.setBackgroundColor(BarYellow);
                                        xr3.resultString = "Low";
                                        break;

                                    // An unknown code still sets resultString to "Fail", but
                                    // limScanFinished=false keeps SK3 hidden and the title on
                                    // scanning.
                                    default:
                                        tvScanResMin.setText("");
                                        tvScanResAvg.setText("");
                                        tvScanResult.setText("");
                                        tvScanResult.setBackgroundColor(TRANSBLACK);
                                        xr3.resultString = "Fail";
                                        limScanFinished = false;
                                        break;
                                }

                                // A finished scan shows SK3 and starts the orbData chain with
                                // iSatDataIndex; each orbData reply asks for the next index until
                                // numSats is reached.
                                if (limScanFinished) {
                                    btnSK3.setVisibility(View.VISIBLE);
                                    tvTitle.setText(R.string.limComplete);
                                    Send(xr3.setCommPacket(hdrDef.limitScan, hdrDef.orbData, String.valueOf(iSatDataIndex)));  //ASK FOR ACT DATA
                                }
                                else {
                                    tvTitle.setText(R.string.limScanning);
                                    btnSK3.setVisibility(View.GONE);
                                }

                                // dispBand must be numeric; a non-numeric value throws here and
                                // skips the band change below, through the outer catch.
                                iBand = Integer.parseInt(xr3.rxLS.dispBand);

                                // Rebuilding only on a band change keeps repeated lsStatData
                                // packets for the same band from resetting the bars and the
                                // selected slot.
                                if (iLastBand != iBand) {
                                    switch (iBand) {
                                        case 1:
                                            tvLimBand.setText("↑ BAND 1 ↓");
                                            break;

                                        case 2:
                                            tvLimBand.setText("↑ BAND 2 ↓");
                                            break;

                                        case 3:
                                            tvLimBand.setText("↑ BAND 3 ↓");
                                            break;

                                        default:
                                            tvLimBand.setText("");
                                            break;
                                    }

                                    // Example: the first packet has iLastBand -1, so bSetIndex is
                                    // true and setUpDataSet restores xr3.iTransIndex; a later
                                    // change from band 1 to 2 gives false, and the last slot that
                                    // setUpDataSet fills stays selected.
                                    if (iLastBand >= 0) {
                                        bSetIndex = false;
                                    }
                                    else
                                        bSetIndex = true;

                                    // Recorded before setUpDataSet runs, so that method and later
                                    // packets see the new band.
                                    iLastBand = iBand;

                                    // Must come after the scale choice above, because setUpDataSet
                                    // and SetSignalQuality read bShowCN to choose floor values and
                                    // axis ranges.
                                    setUpDataSet();
                                }

                                break;

                            case hdrDef.active: // actual transponder data
                                // Live data for a band other than the one shown is not drawn, but
                                // the battery status below is still updated.
                                if (iBand == Integer.parseInt(xr3.rxLS.band)) {
                                    tvActOrb.setText(xr3.rxLS.actOrbit);
                                    tvActTrnsp.setText(xr3.rxLS.actTransp);
                                    tvActFreq.setText(xr3.rxLS.actFreq);

                                    String s = xr3.rxLS.actFreqDev + " kHz";
                                    tvActDev.setText(s);

                                    s = xr3.rxLS.actLev + " " + xr3.rxLS.levelUnit;
                                    tvActLvl.setText(s);

                                    // The meter's index is 1-based; "1" becomes slot 0. The value
                                    // is also stored in xr3 so setUpDataSet can select it again
                                    // when this screen loads a band for the first time.
                                    iTransIndex = Integer.parseInt(xr3.rxLS.index)-1;
                                    xr3.iTransIndex = iTransIndex;
                                    fMinLev = Float.parseFloat(xr3.rxLS.levelLimit);
                                    iActDev = Integer.parseInt(xr3.rxLS.actFreqDev);
                                    iMinDev = Integer.parseInt(xr3.rxLS.devLimit);
                                    // Live values are written straight to the slot index 0-15,
                                    // unlike setUpTransponder, which first writes at the band
                                    // offset and then copies to the slot.
                                    fAvgQ[iTransIndex] = Float.parseFloat(xr3.rxLS.transpAvg);
                                    fMinQ[iTransIndex] = Float.parseFloat(xr3.rxLS.transpMin);

                                    // C/N mode plots cnQual with a suffix chosen by qualType ("2"
                                    // EbNo, "3" EsNo, other C/N); IRD mode plots actQual, and an
                                    // unlocked receiver shows "N/A IRD" with the bar forced to 40,
                                    // the floor of the scale.
                                    if (bShowCN)
                                    {
                                        fQual[iTransIndex] = Float.parseFloat(xr3.rxLS.cnQual);
                                        if (xr3.rxLS.qualType.equals("2"))
                                            s = xr3.rxLS.cnQual + " EbNo";
                                        else if (xr3.rxLS.qualType.equals("3"))
                                            s = xr3.rxLS.cnQual + " EsNo";
                                        else
                                            s = xr3.rxLS.cnQual + " C/N";
                                    }
                                    else {
                                        fQual[iTransIndex] = Float.parseFloat(xr3.rxLS.actQual);
                                        if (xr3.rxLS.actLock.equals("0")){
                                            s = "N/A IRD";
                                            fQual[iTransIndex] = 40.0f;
                                        }
                                        else
                                            s = xr3.rxLS.actQual + " IRD";
                                    }

                                    tvActQual.setText(s);

                                    // Over and Under, in either of the two spellings, map to +100
                                    // and -100 so they can be compared with the level limit. For
                                    // example, "Under" gives -100, which is below the default
                                    // fMinLev of -50 and shows a red x; any other text must parse
                                    // as a float.
                                    switch (xr3.rxLS.actLev) {
                                        case "Over":
                                        case "OVER":
                                            fActLev = 100.0f;
                                            break;

                                        case "Under":
                                        case "UNDER":
                                            fActLev = -100.0f;
                                            break;

                                        default:
                                            fActLev = Float.parseFloat(xr3.rxLS.actLev);
                                            break;
                                    }

                                    // Unlocked takes priority: it shows the unlock icon and red
                                    // text whatever the level value is.
                                    if (xr3.rxLS.actLock.equals("0")) { //unlocked
                                        ivLevPF.setImageResource(R.mipmap.red_unlock);
                                        tvActLvl.setTextColor(RED);
                                    }
                                    else
                                    {
                                        if (fActLev < fMinLev) {
                                            ivLevPF.setImageResource(R.mipmap.red_x);
                                            tvActLvl.setTextColor(RED);
                                        }
                                        else {
                                            ivLevPF.setImageResource(R.mipmap.green_check);
                                            tvActLvl.setTextColor(DARKGREEN);
                                        }
                                    }

                                    // Three tiers, the same rule used for the bar colors: below
                                    // the minimum is red, below the average is yellow, otherwise
                                    // green. Example: min 50, avg 60, quality 55 gives the warning
                                    // icon.
                                    if (fQual[iTransIndex] < fMinQ[iTransIndex]) {
                                        ivIrdPF.setImageResource(R.mipmap.red_x);
                                        tvActQual.setTextColor(RED);
                                    }
                                    else if (fQual[iTransIndex] < fAvgQ[iTransIndex]){
                                        ivIrdPF.setImageResource(R.mipmap.warning);
                                        tvActQual.setTextColor(BarYellow);
                                    }
                                    else {
                                        ivIrdPF.setImageResource(R.mipmap.green_check);
                                        tvActQual.setTextColor(DARKGREEN);
                                    }

                                    // Strictly greater fails; with a limit of 3000 kHz, an actual
                                    // 3000 is green and 3001 is red.
                                    if (iMinDev < iActDev) {
                                        ivDevPF.setImageResource(R.mipmap.red_x);
                                        tvActDev.setTextColor(RED);
                                    }
                                    else {
                                        ivDevPF.setImageResource(R.mipmap.green_check);
                                        tvActDev.setTextColor(DARKGREEN);
                                    }

                                    tvActLnb.setText(xr3.rxLS.lnbAct);

                                    // The reference bar maximum is set to the top of the active
                                    // scale, so the green part reaches the top of the chart.
                                    if (bShowCN)
                                        fMaxQ[iTransIndex] = 20.0f;
                                    else
                                        fMaxQ[iTransIndex] = 90.0f;

                                    // Redraws both charts with the updated slot and moves the
                                    // highlight to iTransIndex.
                                    SetSignalQuality();
                                }

                                // Runs for every active packet, including ones for another band,
                                // so the battery icon keeps updating.
                                xr3.ProcessBatteryStatus(ivBattery, xr3.rxLS.battery);
                                break;

                            case hdrDef.orbData:
                                // The index is incremented before the check, so with numSats "3"
                                // the requests go 0 (sent from lsStatData), 1, 2; the reply to 2
                                // makes the index 3, which is not below 3, so it is reset to 0 for
                                // the next scan.
                                iSatDataIndex++;

                                if (iSatDataIndex < Integer.parseInt(xr3.rxLS.numSats)){
                                    Send(xr3.setCommPacket(hdrDef.limitScan, hdrDef.orbData, String.valueOf(iSatDataIndex)));  //ASK FOR ACT DATA
                                }
                                else
                                    iSatDataIndex = 0;

                                break;
                        } //subtype
                        break;

                    // The navigation cases only act when the subtype is noSub; each starts the
                    // target screen and finishes this one, so the meter decides which screen is
                    // shown.
                    case hdrDef.azEl:
                        if (xr3.header.subType.equals(hdrDef.noSub)) {
                            startActivity(new Intent(this, AzElActivity.class));
                            finish();
                        }
                        break;

                    case hdrDef.limitZip:
                        if (xr3.header.subType.equals(hdrDef.noSub)) {
                            startActivity(new Intent(this, LimitsZipActivity.class));
                            finish();
                        }
                        break;

                    case hdrDef.limitMain:

                        if (xr3.header.subType.equals(hdrDef.noSub)) {
                            startActivity(new Intent(this, LimitMainActivity.class));
                            finish();
                        }
                        break;

                    case hdrDef.satRun:
                        // satRun additionally requires the header's first character to equal
                        // hdrDef.xr3 before it switches screens.
                        if (xr3.header.firstChar.equals(hdrDef.xr3) && xr3.header.subType.equals(hdrDef.noSub)) {
                            startActivity(new Intent(this, SatRunActivity.class));
                            finish();
                        }
                        break;

                    case hdrDef.fileSave:
                        if (xr3.header.subType.equals(hdrDef.noSub)) {
                            startActivity(new Intent(this, SaveActivity.class));
                            finish();
                        }
                        break;

                }
            }
            else
                xr3.MessageBox(this, "ERROR", "Data received from meter is invalid.");


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored results of the current band from xr3's 48-entry arrays into the 16 slots.
     * The base offset is (band-1)*16, so band 2 reads entries 16-31; a band of 0 or less is
     * treated like band 1.
     */
    private void setUpDataSet() {
        int offset = (iBand > 0) ? (iBand-1)*16 : 0;

        for (int index=0 ; index < 16 ; index++) {
            // The offset is reset at the end of each pass, so this gives base+index and not a
            // running sum; for example band 3, slot 5 gives 32+5 = 37.
            offset += index;
            // A missing or empty stored average marks the slot as having no data; a slot with data
            // goes through setUpTransponder, which also moves the selection to that slot.
            if (xr3.transpAvg[offset] != null && xr3.transpAvg[offset].length() != 0)
            {
                setUpTransponder(offset, index);
            }
            else
            {
                // Empty slots drop to the scale floor: 0 in C/N mode, 40 in IRD mode, so the
                // reference bar is empty; fQual is 0 in both modes.
                if (bShowCN) {
                    fAvgQ[index] = 0.0f;
                    fMinQ[index] = 0.0f;
                    fMaxQ[index] = 0.0f;
                    fQual[index] = 0.0f;
                }
                else {
                    fAvgQ[index] = 40.0f;
                    fMinQ[index] = 40.0f;
                    fMaxQ[index] = 40.0f;
                    fQual[index] = 0.0f;
                }

                // Redraws after each empty slot, so the charts are current even when no slot in
                // the band has data.
                SetSignalQuality();
            }
            // Restores the band base so the next iteration and the step after the loop start from
            // the base, not from base+index.
            offset = (iBand > 0) ? (iBand-1)*16 : 0;
        }

        // After the loop the offset equals the band base, so adding the saved xr3.iTransIndex
        // selects that slot's absolute entry and shows it last, making it the highlighted slot.
        if (bSetIndex)
        {
            offset += xr3.iTransIndex;
            setUpTransponder(offset, xr3.iTransIndex);
        }
    }

    /**
     * Shows one stored transponder. Values are computed at the absolute band offset and then
     * copied to the slot index that the charts read; for band 1 both indexes are equal.
     */
    private void setUpTransponder(int offset, int index) {
        tvActLnb.setText(xr3.actLNB[offset]);
        tvActOrb.setText(xr3.actOrbit[offset]);
        tvActTrnsp.setText(xr3.actTransp[offset]);

        // selFreq "1" shows actFreqDL, any other value actFreqLB, each with its last 4 characters
        // removed; a string shorter than 4 characters throws here and ends the caller's handling
        // in BindPacketData's catch.
        if (xr3.rxLS.selFreq.equals("1"))
            tvActFreq.setText(xr3.actFreqDL[offset].substring(0,xr3.actFreqDL[offset].length()-4));
        else
            tvActFreq.setText(xr3.actFreqLB[offset].substring(0,xr3.actFreqLB[offset].length()-4));

        String s = xr3.actFreqDev[offset] + " kHz";
        tvActDev.setText(s);

        s = xr3.actLev[offset] + " " + xr3.rxLS.levelUnit;
        tvActLvl.setText(s);

        // Same quality text and suffix rules as live data; in C/N mode the value is parsed even
        // for an unlocked receiver.
        if (bShowCN)
        {
            if (xr3.rxLS.qualType.equals("2"))
                s = xr3.actQual[offset] + " EbNo";
            else if (xr3.rxLS.qualType.equals("3"))
                s = xr3.actQual[offset] + " EsNo";
            else
                s = xr3.actQual[offset] + " C/N";

            fQual[offset] = Float.parseFloat(xr3.actQual[offset]);
        }
        else {
            // In IRD mode an unlocked stored entry shows "N/A IRD" and plots 40, the floor of the
            // scale, instead of parsing actQual.
            if (xr3.actLock[offset].equals("0")){
                s = "N/A IRD";
                fQual[offset] = 40.0f;
            }
            else {
                s = xr3.actQual[offset] + " IRD";
                fQual[offset] = Float.parseFloat(xr3.actQual[offset]);
            }
        }
        tvActQual.setText(s);
        // Limits come from the last lsStatData packet, while the averages and minimums come from
        // the stored per-transponder arrays.
        fMinLev = Float.parseFloat(xr3.rxLS.levelLimit);
        fAvgQ[offset] = Float.parseFloat(xr3.transpAvg[offset]);
        fMinQ[offset] = Float.parseFloat(xr3.transpMin[offset]);

        iActDev = Integer.parseInt(xr3.actFreqDev[offset]);
        iMinDev = Integer.parseInt(xr3.rxLS.devLimit);

        // The same Over/Under mapping to ±100 as in the live path, so stored and live levels get
        // the same icon for the same data.
        switch (xr3.actLev[offset]) {
            case "Over":
            case "OVER":
                fActLev = 100.0f;
                break;

            case "Under":
            case "UNDER":
                fActLev = -100.0f;
                break;

            default:
                fActLev = Float.parseFloat(xr3.actLev[offset]);
                break;
        }

        // The same icon and color rules as live data: unlock first, then level against the limit,
        // then quality tiers, then deviation.
        if (xr3.actLock[offset].equals("0")) { //unlocked
            ivLevPF.setImageResource(R.mipmap.red_unlock);
            tvActLvl.setTextColor(RED);
        }
        else
        {
            if (fActLev < fMinLev) {
                ivLevPF.setImageResource(R.mipmap.red_x);
                tvActLvl.setTextColor(RED);
            }
            else {
                ivLevPF.setImageResource(R.mipmap.green_check);
                tvActLvl.setTextColor(DARKGREEN);
            }
        }

        if (fQual[offset] < fMinQ[offset]) {
            ivIrdPF.setImageResource(R.mipmap.red_x);
            tvActQual.setTextColor(RED);
        }
        else if (fQual[offset] < fAvgQ[offset]){
            ivIrdPF.setImageResource(R.mipmap.warning);
            tvActQual.setTextColor(BarYellow);
        }
        else {
            ivIrdPF.setImageResource(R.mipmap.green_check);
            tvActQual.setTextColor(DARKGREEN);
        }

        if (iMinDev < iActDev) {
            ivDevPF.setImageResource(R.mipmap.red_x);
            tvActDev.setTextColor(RED);
        }
        else {
            ivDevPF.setImageResource(R.mipmap.green_check);
            tvActDev.setTextColor(DARKGREEN);
        }

        tvActLnb.setText(xr3.actLNB[offset]);

        // Copies the absolute-offset values to the slot so bars 0-15 show them; the entry at the
        // offset keeps them too, which is harmless for band 1, where the two are the same entry.
        iTransIndex = index;
        fMinQ[iTransIndex] = fMinQ[offset];
        fAvgQ[iTransIndex] = fAvgQ[offset];
        // The reference maximum is the top of the scale, as in the live path.
        if (bShowCN)
            fMaxQ[iTransIndex] = 20.0f;
        else
            fMaxQ[iTransIndex] = 90.0f;
        fQual[iTransIndex] = fQual[offset];

        SetSignalQuality();
    }

    /**
     * Rebuilds both charts from slots 0-15 of the arrays on every call; nothing is kept between
     * calls, so callers only need to update the arrays and iTransIndex first.
     */
    private void SetSignalQuality()
    {
        // Every border is reset before one is highlighted, so the previous selection never stays
        // framed; an iTransIndex outside 0-15 leaves all of them with a bottom border only.
        bar1Border.setBackgroundResource(R.drawable.bottom_border);
        bar2Border.setBackgroundResource(R.drawable.bottom_border);
        bar3Border.setBackgroundResource(R.drawable.bottom_border);
        bar4Border.setBackgroundResource(R.drawable.bottom_border);
        bar5Border.setBackgroundResource(R.drawable.bottom_border);
        bar6Border.setBackgroundResource(R.drawable.bottom_border);
        bar7Border.setBackgroundResource(R.drawable.bottom_border);
        bar8Border.setBackgroundResource(R.drawable.bottom_border);
        bar9Border.setBackgroundResource(R.drawable.bottom_border);
        bar10Border.setBackgroundResource(R.drawable.bottom_border);
        bar11Border.setBackgroundResource(R.drawable.bottom_border);
        bar12Border.setBackgroundResource(R.drawable.bottom_border);
        bar13Border.setBackgroundResource(R.drawable.bottom_border);
        bar14Border.setBackgroundResource(R.drawable.bottom_border);
        bar15Border.setBackgroundResource(R.drawable.bottom_border);
        bar16Border.setBackgroundResource(R.drawable.bottom_border);

        if (iTransIndex == 0)
            bar1Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 1)
            bar2Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 2)
            bar3Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 3)
            bar4Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 4)
            bar5Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 5)
            bar6Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 6)
            bar7Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 7)
            bar8Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 8)
            bar9Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 9)
            bar10Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 10)
            bar11Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 11)
            bar12Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 12)
            bar13Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 13)
            bar14Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 14)
            bar15Border.setBackgroundResource(R.drawable.full_border);
        else if (iTransIndex == 15)
            bar16Border.setBackgroundResource(R.drawable.full_border);

        // Each slot gets its own one-entry data set at x = slot + 0.5, centered in its unit on the
        // 0-16 x-axis; separate data sets are needed so each bar can have its own color.
        ArrayList<BarEntry> barEntries0 = new ArrayList<>();
        barEntries0.add(new BarEntry(0.5f, fQual[0]));

        ArrayList<BarEntry> barEntries1 = new ArrayList<>();
        barEntries1.add(new BarEntry(1.5f, fQual[1]));

        ArrayList<BarEntry> barEntries2 = new ArrayList<>();
        barEntries2.add(new BarEntry(2.5f, fQual[2]));

        ArrayList<BarEntry> barEntries3 = new ArrayList<>();
        barEntries3.add(new BarEntry(3.5f, fQual[3]));

        ArrayList<BarEntry> barEntries4 = new ArrayList<>();
        barEntries4.add(new BarEntry(4.5f, fQual[4]));

        ArrayList<BarEntry> barEntries5 = new ArrayList<>();
        barEntries5.add(new BarEntry(5.5f, fQual[5]));

        ArrayList<BarEntry> barEntries6 = new ArrayList<>();
        barEntries6.add(new BarEntry(6.5f, fQual[6]));

        ArrayList<BarEntry> barEntries7 = new ArrayList<>();
        barEntries7.add(new BarEntry(7.5f, fQual[7]));

        ArrayList<BarEntry> barEntries8 = new ArrayList<>();
        barEntries8.add(new BarEntry(8.5f, fQual[8]));

        ArrayList<BarEntry> barEntries9 = new ArrayList<>();
        barEntries9.add(new BarEntry(9.5f, fQual[9]));

        ArrayList<BarEntry> barEntries10 = new ArrayList<>();
        barEntries10.add(new BarEntry(10.5f, fQual[10]));

        ArrayList<BarEntry> barEntries11 = new ArrayList<>();
        barEntries11.add(new BarEntry(11.5f, fQual[11]));

        ArrayList<BarEntry> barEntries12 = new ArrayList<>();
        barEntries12.add(new BarEntry(12.5f, fQual[12]));

        ArrayList<BarEntry> barEntries13 = new ArrayList<>();
        barEntries13.add(new BarEntry(13.5f, fQual[13]));

        ArrayList<BarEntry> barEntries14 = new ArrayList<>();
        barEntries14.add(new BarEntry(14.5f, fQual[14]));

        ArrayList<BarEntry> barEntries15 = new ArrayList<>();
        barEntries15.add(new BarEntry(15.5f, fQual[15]));

        //***************************************************  01
        ArrayList<IBarDataSet> dataSets1 = new ArrayList<>();
        BarDataSet barDataSet01 = new BarDataSet(barEntries0, "");
        // Bar color uses the same min/avg tiers as the quality text; in the no-data state (fQual
        // 0, thresholds 0 in C/N mode) 0 is not below 0, so an empty C/N bar is green with zero
        // height.
        if (fQual[0] < fMinQ[0])
            barDataSet01.setColor(BarRed);
        else if (fQual[0] < fAvgQ[0])
            barDataSet01.setColor(BarYellow);
        else
            barDataSet01.setColor(BarGreen);

        dataSets1.add(barDataSet01);

        //***************************************************02
        BarDataSet barDataSet02 = new BarDataSet(barEntries1, "");
        if (fQual[1] < fMinQ[1])
            barDataSet02.setColor(BarRed);
        else if (fQual[1] < fAvgQ[1])
            barDataSet02.setColor(BarYellow);
        else
            barDataSet02.setColor(BarGreen);

        dataSets1.add(barDataSet02);

        //***************************************************03
        BarDataSet barDataSet3 = new BarDataSet(barEntries2, "");
        if (fQual[2] < fMinQ[2])
            barDataSet3.setColor(BarRed);
        else if (fQual[2] < fAvgQ[2])
            barDataSet3.setColor(BarYellow);
        else
            barDataSet3.setColor(BarGreen);

        dataSets1.add(barDataSet3);

        //***************************************************04
        BarDataSet barDataSet4 = new BarDataSet(barEntries3, "");
        if (fQual[3] < fMinQ[3])
            barDataSet4.setColor(BarRed);
        else if (fQual[3] < fAvgQ[3])
            barDataSet4.setColor(BarYellow);
        else
            barDataSet4.setColor(BarGreen);

        dataSets1.add(barDataSet4);

        //***************************************************05
        BarDataSet barDataSet5 = new BarDataSet(barEntries4, "");
        if (fQual[4] < fMinQ[4])
            barDataSet5.setColor(BarRed);
        else if (fQual[4] < fAvgQ[4])
            barDataSet5.setColor(BarYellow);
        else
            barDataSet5.setColor(BarGreen);

        dataSets1.add(barDataSet5);

        //***************************************************06
        BarDataSet barDataSet6 = new BarDataSet(barEntries5, "");
        if (fQual[5] < fMinQ[5])
            barDataSet6.setColor(BarRed);
        else if (fQual[5] < fAvgQ[5])
            barDataSet6.setColor(BarYellow);
        else
            barDataSet6.setColor(BarGreen);

        dataSets1.add(barDataSet6);

        //***************************************************07
        BarDataSet barDataSet7 = new BarDataSet(barEntries6, "");
        if (fQual[6] < fMinQ[6])
            barDataSet7.setColor(BarRed);
        else if (fQual[6] < fAvgQ[6])
            barDataSet7.setColor(BarYellow);
        else
            barDataSet7.setColor(BarGreen);

        dataSets1.add(barDataSet7);

        //***************************************************08
        BarDataSet barDataSet8 = new BarDataSet(barEntries7, "");
        if (fQual[7] < fMinQ[7])
            barDataSet8.setColor(BarRed);
        else if (fQual[7] < fAvgQ[7])
            barDataSet8.setColor(BarYellow);
        else
            barDataSet8.setColor(BarGreen);

        dataSets1.add(barDataSet8);

        //***************************************************09
        BarDataSet barDataSet9 = new BarDataSet(barEntries8, "");
        if (fQual[8] < fMinQ[8])
            barDataSet9.setColor(BarRed);
        else if (fQual[8] < fAvgQ[8])
            barDataSet9.setColor(BarYellow);
        else
            barDataSet9.setColor(BarGreen);

        dataSets1.add(barDataSet9);

        //***************************************************10
        BarDataSet barDataSet10 = new BarDataSet(barEntries9, "");
        if (fQual[9] < fMinQ[9])
            barDataSet10.setColor(BarRed);
        else if (fQual[9] < fAvgQ[9])
            barDataSet10.setColor(BarYellow);
        else
            barDataSet10.setColor(BarGreen);

        dataSets1.add(barDataSet10);

        //***************************************************11
        BarDataSet barDataSet11 = new BarDataSet(barEntries10, "");
        if (fQual[10] < fMinQ[10])
            barDataSet11.setColor(BarRed);
        else if (fQual[10] < fAvgQ[10])
            barDataSet11.setColor(BarYellow);
        else
            barDataSet11.setColor(BarGreen);

        dataSets1.add(barDataSet11);

        //***************************************************12
        BarDataSet barDataSet12 = new BarDataSet(barEntries11, "");
        if (fQual[11] < fMinQ[11])
            barDataSet12.setColor(BarRed);
        else if (fQual[11] < fAvgQ[11])
            barDataSet12.setColor(BarYellow);
        else
            barDataSet12.setColor(BarGreen);

        dataSets1.add(barDataSet12);

        //***************************************************13
        BarDataSet barDataSet13 = new BarDataSet(barEntries12, "");
        if (fQual[12] < fMinQ[12])
            barDataSet13.setColor(BarRed);
        else if (fQual[12] < fAvgQ[12])
            barDataSet13.setColor(BarYellow);
        else
            barDataSet13.setColor(BarGreen);

        dataSets1.add(barDataSet13);

        //***************************************************14
        BarDataSet barDataSet14 = new BarDataSet(barEntries13, "");
        if (fQual[13] < fMinQ[13])
            barDataSet14.setColor(BarRed);
        else if (fQual[13] < fAvgQ[13])
            barDataSet14.setColor(BarYellow);
        else
            barDataSet14.setColor(BarGreen);

        dataSets1.add(barDataSet14);

        //***************************************************15
        BarDataSet barDataSet15 = new BarDataSet(barEntries14, "");
        if (fQual[14] < fMinQ[14])
            barDataSet15.setColor(BarRed);
        else if (fQual[14] < fAvgQ[14])
            barDataSet15.setColor(BarYellow);
        else
            barDataSet15.setColor(BarGreen);

        dataSets1.add(barDataSet15);

        //***************************************************16
        BarDataSet barDataSet16 = new BarDataSet(barEntries15, "");
        if (fQual[15] < fMinQ[15])
            barDataSet16.setColor(BarRed);
        else if (fQual[15] < fAvgQ[15])
            barDataSet16.setColor(BarYellow);
        else
            barDataSet16.setColor(BarGreen);

        dataSets1.add(barDataSet16);

        // Value labels are turned off for the whole data, so bar heights carry the information
        // alone.
        BarData barData = new BarData(dataSets1);
        barData.setDrawValues(false);
        // Zero viewport offsets make the plot fill the view, so the bars line up with the 16
        // border views and with the reference chart.
        bcQual.setViewPortOffsets(0, 0, 0, 0);
        bcQual.setData(barData);

        XAxis xAxis = bcQual.getXAxis();
        // Granularity 4 keeps the x grid step at 4 units or more; the black grid lines are drawn
        // with no labels.
        xAxis.setGranularity(4f);
        // Fixing x to 0-16 keeps the 16 bar centers at fixed places, whatever the data contains.
        xAxis.setAxisMinValue(0.0f);
        xAxis.setAxisMaxValue(16f);
        xAxis.setGridColor(BLACK);
        xAxis.setGridLineWidth(2);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(false);

        YAxis yAxis = bcQual.getAxisLeft();
        yAxis.setSpaceTop(0f);
        // The y range matches the scale labels set in BindPacketData: 0-20 for C/N, 40-90 for IRD,
        // so a value of 40 in IRD mode is drawn with no height.
        if (bShowCN) {
            yAxis.setAxisMaxValue(20.0f);
            yAxis.setAxisMinValue(0.0f);
        }
        else {
            yAxis.setAxisMaxValue(90.0f);
            yAxis.setAxisMinValue(40.0f);
        }
        yAxis.setDrawGridLines(false);
        yAxis.setDrawLabels(false);
        yAxis.setTextColor(BLACK);

        // Only the left axis sets the scale; the right one is disabled so it does not add its own
        // range or space.
        bcQual.getAxisRight().setEnabled(false);
        bcQual.getAxisRight().setDrawLabels(false);
        bcQual.getAxisRight().setDrawGridLines(false);

        bcQual.setPinchZoom(false);
        // Touch, zoom and scroll are disabled so the chart stays aligned with the border views and
        // the reference chart.
        bcQual.setTouchEnabled(false);
        bcQual.setDrawBarShadow(false);
        bcQual.setDrawGridBackground(false);
        // Width 0.8 of each 1-unit slot leaves a gap between neighboring bars.
        bcQual.getBarData().setBarWidth(0.8f);
        bcQual.setDescription("");
        bcQual.disableScroll();

        Legend l = bcQual.getLegend();
        l.setEnabled(false);

        // A 1-pixel border is set on every data set of the measured chart.
        for (IBarDataSet set : bcQual.getData().getDataSets())
            ((BarDataSet) set).setBarBorderWidth(1f);


        //**************************************************************************************************************
//********************************************************************************************************************

        ArrayList<BarEntry> barEntriesb0 = new ArrayList<>();
        // Three entries share one x per slot, listed max, avg, min; they are drawn in list order,
        // so each shorter bar lies over the taller one, giving green above the average, yellow
        // between minimum and average, and red below the minimum.
        barEntriesb0.add(new BarEntry(0.5f, new float[]{fMaxQ[0]}));
        barEntriesb0.add(new BarEntry(0.5f, new float[]{fAvgQ[0]}));
        barEntriesb0.add(new BarEntry(0.5f, new float[]{fMinQ[0]}));

        ArrayList<BarEntry> barEntriesb1 = new ArrayList<>();
        barEntriesb1.add(new BarEntry(1.5f, new float[]{fMaxQ[1]}));
        barEntriesb1.add(new BarEntry(1.5f, new float[]{fAvgQ[1]}));
        barEntriesb1.add(new BarEntry(1.5f, new float[]{fMinQ[1]}));

        ArrayList<BarEntry> barEntriesb2 = new ArrayList<>();
        barEntriesb2.add(new BarEntry(2.5f, new float[]{fMaxQ[2]}));
        barEntriesb2.add(new BarEntry(2.5f, new float[]{fAvgQ[2]}));
        barEntriesb2.add(new BarEntry(2.5f, new float[]{fMinQ[2]}));

        ArrayList<BarEntry> barEntriesb3 = new ArrayList<>();
        barEntriesb3.add(new BarEntry(3.5f, new float[]{fMaxQ[3]}));
        barEntriesb3.add(new BarEntry(3.5f, new float[]{fAvgQ[3]}));
        barEntriesb3.add(new BarEntry(3.5f, new float[]{fMinQ[3]}));

        ArrayList<BarEntry> barEntriesb4 = new ArrayList<>();
        barEntriesb4.add(new BarEntry(4.5f, new float[]{fMaxQ[4]}));
        barEntriesb4.add(new BarEntry(4.5f, new float[]{fAvgQ[4]}));
        barEntriesb4.add(new BarEntry(4.5f, new float[]{fMinQ[4]}));

        ArrayList<BarEntry> barEntriesb5 = new ArrayList<>();
        barEntriesb5.add(new BarEntry(5.5f, new float[]{fMaxQ[5]}));
        barEntriesb5.add(new BarEntry(5.5f, new float[]{fAvgQ[5]}));
        barEntriesb5.add(new BarEntry(5.5f, new float[]{fMinQ[5]}));

        ArrayList<BarEntry> barEntriesb6 = new ArrayList<>();
        barEntriesb6.add(new BarEntry(6.5f, new float[]{fMaxQ[6]}));
        barEntriesb6.add(new BarEntry(6.5f, new float[]{fAvgQ[6]}));
        barEntriesb6.add(new BarEntry(6.5f, new float[]{fMinQ[6]}));

        ArrayList<BarEntry> barEntriesb7 = new ArrayList<>();
        barEntriesb7.add(new BarEntry(7.5f, new float[]{fMaxQ[7]}));
        barEntriesb7.add(new BarEntry(7.5f, new float[]{fAvgQ[7]}));
        barEntriesb7.add(new BarEntry(7.5f, new float[]{fMinQ[7]}));

        ArrayList<BarEntry> barEntriesb8 = new ArrayList<>();
        barEntriesb8.add(new BarEntry(8.5f, new float[]{fMaxQ[8]}));
        barEntriesb8.add(new BarEntry(8.5f, new float[]{fAvgQ[8]}));
        barEntriesb8.add(new BarEntry(8.5f, new float[]{fMinQ[8]}));

        ArrayList<BarEntry> barEntriesb9 = new ArrayList<>();
        barEntriesb9.add(new BarEntry(9.5f, new float[]{fMaxQ[9]}));
        barEntriesb9.add(new BarEntry(9.5f, new float[]{fAvgQ[9]}));
        barEntriesb9.add(new BarEntry(9.5f, new float[]{fMinQ[9]}));

        ArrayList<BarEntry> barEntriesb10 = new ArrayList<>();
        barEntriesb10.add(new BarEntry(10.5f, new float[]{fMaxQ[10]}));
        barEntriesb10.add(new BarEntry(10.5f, new float[]{fAvgQ[10]}));
        barEntriesb10.add(new BarEntry(10.5f, new float[]{fMinQ[10]}));

        ArrayList<BarEntry> barEntriesb11 = new ArrayList<>();
        barEntriesb11.add(new BarEntry(11.5f, new float[]{fMaxQ[11]}));
        barEntriesb11.add(new BarEntry(11.5f, new float[]{fAvgQ[11]}));
        barEntriesb11.add(new BarEntry(11.5f, new float[]{fMinQ[11]}));

        ArrayList<BarEntry> barEntriesb12 = new ArrayList<>();
        barEntriesb12.add(new BarEntry(12.5f, new float[]{fMaxQ[12]}));
        barEntriesb12.add(new BarEntry(12.5f, new float[]{fAvgQ[12]}));
        barEntriesb12.add(new BarEntry(12.5f, new float[]{fMinQ[12]}));

        ArrayList<BarEntry> barEntriesb13 = new ArrayList<>();
        barEntriesb13.add(new BarEntry(13.5f, new float[]{fMaxQ[13]}));
        barEntriesb13.add(new BarEntry(13.5f, new float[]{fAvgQ[13]}));
        barEntriesb13.add(new BarEntry(13.5f, new float[]{fMinQ[13]}));

        ArrayList<BarEntry> barEntriesb14 = new ArrayList<>();
        barEntriesb14.add(new BarEntry(14.5f, new float[]{fMaxQ[14]}));
        barEntriesb14.add(new BarEntry(14.5f, new float[]{fAvgQ[14]}));
        barEntriesb14.add(new BarEntry(14.5f, new float[]{fMinQ[14]}));

        ArrayList<BarEntry> barEntriesb15 = new ArrayList<>();
        barEntriesb15.add(new BarEntry(15.5f, new float[]{fMaxQ[15]}));
        barEntriesb15.add(new BarEntry(15.5f, new float[]{fAvgQ[15]}));
        barEntriesb15.add(new BarEntry(15.5f, new float[]{fMinQ[15]}));

        //***************************************************01
        ArrayList<IBarDataSet> dataSetsb = new ArrayList<>();
        BarDataSet barDataSetb0 = new BarDataSet(barEntriesb0, "");
        // Colors are applied in entry order, matching max to green, avg to yellow and min to red.
        barDataSetb0.setColors(new int[]{BarGreen, BarYellow, BarRed});
        barDataSetb0.setDrawValues(false);
        dataSetsb.add(barDataSetb0);

        //***************************************************02
        BarDataSet barDataSetb1 = new BarDataSet(barEntriesb1, "");
        barDataSetb1.setColors(new int[]{BarGreen, BarYellow, BarRed});
        barDataSetb0.setDrawValues(false);
        dataSetsb.add(barDataSetb1);

        //***************************************************03
        BarDataSet barDataSetb2 = new BarDataSet(barEntriesb2, "");
        barDataSetb2.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb2);

        //***************************************************04
        BarDataSet barDataSetb3 = new BarDataSet(barEntriesb3, "");
        barDataSetb3.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb3);

        //***************************************************05
        BarDataSet barDataSetb4 = new BarDataSet(barEntriesb4, "");
        barDataSetb4.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb4);

        //***************************************************06
        BarDataSet barDataSetb5 = new BarDataSet(barEntriesb5, "");
        barDataSetb5.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb5);

        //***************************************************07
        BarDataSet barDataSetb6 = new BarDataSet(barEntriesb6, "");
        barDataSetb6.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb6);

        //***************************************************08
        BarDataSet barDataSetb7 = new BarDataSet(barEntriesb7, "");
        barDataSetb7.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb7);

        //***************************************************09
        BarDataSet barDataSetb8 = new BarDataSet(barEntriesb8, "");
        barDataSetb8.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb8);

        //***************************************************10
        BarDataSet barDataSetb9 = new BarDataSet(barEntriesb9, "");
        barDataSetb9.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb9);

        //***************************************************11
        BarDataSet barDataSetb10 = new BarDataSet(barEntriesb10, "");
        barDataSetb10.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb10);

        //***************************************************12
        BarDataSet barDataSetb11 = new BarDataSet(barEntriesb11, "");
        barDataSetb11.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb11);

        //***************************************************13
        BarDataSet barDataSetb12 = new BarDataSet(barEntriesb12, "");
        barDataSetb12.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb12);

        //***************************************************14
        BarDataSet barDataSetb13 = new BarDataSet(barEntriesb13, "");
        barDataSetb13.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb13);

        //***************************************************15
        BarDataSet barDataSetb14 = new BarDataSet(barEntriesb14, "");
        barDataSetb14.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb14);

        //***************************************************16
        BarDataSet barDataSetb15 = new BarDataSet(barEntriesb15, "");
        barDataSetb15.setColors(new int[]{BarGreen, BarYellow, BarRed});
        dataSetsb.add(barDataSetb15);

        // As in the first chart, value labels are off and the viewport offsets are zero so both
        // charts share the same geometry.
        BarData barDatab = new BarData(dataSetsb);
        barDatab.setDrawValues(false);
        bcQualb.setViewPortOffsets(0, 0, 0, 0);
        bcQualb.setData(barDatab);

        XAxis xAxisb = bcQualb.getXAxis();
        // The same fixed 0-16 x range as the measured chart keeps the reference bars under the
        // measured ones; grid lines are off here so they are not drawn twice.
        xAxisb.setAxisMinValue(0f);
        xAxisb.setAxisMaxValue(16f);
        xAxisb.setGridColor(BLACK);
        xAxisb.setGridLineWidth(2);
        xAxisb.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisb.setDrawGridLines(false);
        xAxisb.setDrawLabels(false);

        YAxis yAxisb = bcQualb.getAxisLeft();
        yAxisb.setSpaceTop(0f);
        // The y range follows bShowCN just as in the measured chart, so both charts use the same
        // vertical scale.
        if (bShowCN){
            yAxisb.setAxisMaxValue(20);
            yAxisb.setAxisMinValue(0);
        }
        else {
            yAxisb.setAxisMaxValue(90);
            yAxisb.setAxisMinValue(40);
        }
        yAxisb.setDrawGridLines(false);
        yAxisb.setDrawLabels(false);
        yAxisb.setTextColor(BLACK);

        bcQualb.getAxisRight().setEnabled(false);
        bcQualb.getAxisRight().setDrawLabels(false);
        bcQualb.getAxisRight().setDrawGridLines(false);

        bcQualb.setPinchZoom(false);
        bcQualb.setDrawBarShadow(false);
        bcQualb.setDrawGridBackground(false);
        // A narrow 0.2 width makes the reference bar a thin marker beside the wider measured bar.
        bcQualb.getBarData().setBarWidth(0.2f);
        bcQualb.setTouchEnabled(false);
        bcQualb.setDescription("");
        bcQualb.disableScroll();

        Legend lb = bcQualb.getLegend();
        lb.setEnabled(false);
        // Invalidating both views makes them redraw with the data just set.
        bcQual.invalidate();
        bcQualb.invalidate();

    }

    /**
     * Returns false when there is no active network. Before Android N any active network counts as
     * connected. From N on, the result is true when Wi-Fi is enabled with its supplicant in
     * COMPLETED state or when the hotspot is on, and the process may also be bound to a network as
     * a side effect.
     */
    private boolean isNetworkAvailable() {

        boolean isConnected;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isWIFI;
        WifiManager wifiManager;

        if (activeNetwork != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                boolean isWifiApOn = false;

                try {
                    // isWifiApEnabled is not public API, so it is called by reflection; any
                    // failure is swallowed and leaves the hotspot flag false.
                    Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
                    method.setAccessible(true);
                    isWifiApOn = (Boolean) method.invoke(wifiManager);
                } catch (Throwable ignored) {
                }

                new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                Network[] nets = connectivityManager.getAllNetworks();

                // Only the first match acts: with the hotspot off, the process is bound to the
                // first connected Wi-Fi network; with it on, the first connected non-Wi-Fi network
                // clears the binding by passing null, so traffic uses the default network.
                for (Network net : nets) {
                    NetworkInfo netInfo = connectivityManager.getNetworkInfo(net);

                    if (!isWifiApOn && netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected()) {
                        connectivityManager.bindProcessToNetwork(net);
                        break;
                    } else if (isWifiApOn && netInfo != null && (netInfo.getType() != ConnectivityManager.TYPE_WIFI) && netInfo.isConnected()) {
                        // unbind wi-fi and use mobile data
                        connectivityManager.bindProcessToNetwork(null);
                        break;
                    }
                }

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                isWIFI = false;

                // Wi-Fi counts as up only when it is enabled and the supplicant has reached
                // COMPLETED, meaning association and authentication are finished; enabled but
                // unassociated gives false.
                if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
                    SupplicantState supState = wifiInfo.getSupplicantState();
                    isWIFI = supState == SupplicantState.COMPLETED;
                }

                isConnected = isWIFI || isWifiApOn;
            } else {
                // Below Android N no Wi-Fi checks are made and any active network counts as
                // connected.
                isConnected = true;
            }
        } else
            isConnected = false;

        return isConnected;
    }

    @Override
    public void onPause() {
        super.onPause();
        // connManager is used with no null check here and in onResume, so it must already be set,
        // which onCreate does before the activity is first paused or resumed.
        connManager.appPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing appPaused on resume tells the shared connection manager that this screen is in
        // the foreground again.
        connManager.appPaused = false;
    }
}
