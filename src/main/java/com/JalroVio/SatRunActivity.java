/*
 * Shows live run-screen readings from a meter reached over the network, in either a satellite
 * layout or a CATV layout, and forwards on-screen key presses back to it. ConnectionManager
 * delivers events to processMessage through a callback; data packets go to BindPacketData, which
 * asks xr3 to parse them and then updates text views, the four bar charts, the soft keys and the
 * beep mode according to the header's message type and sub type. Mode flags and parsed fields live
 * on the shared xr3 object, while the gSL/gSQ scale fields set by stat packets are the ranges
 * later active packets are drawn against. A background thread plays the chosen beep pattern and a
 * handler loop polls network reachability every three seconds; onDestroy stops both.
 */
package com.JalroVio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.JalroVio.XR3.hdrDef;
import com.JalroVio.XR3.rxSysMsgKeyPressCodes;
import com.JalroVio.XR3.txSatRun;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SatRunActivity extends AppCompatActivity
{
    final boolean DEBUG_ON = false;
    /**
     * Meter main code below this version is refused by both the appver and extAppVer handlers: the
     * connection is force-closed, the screen is cleared and bAllowComMsgs is set false, so later
     * keypress and satRun packets are ignored.
     */
    final double METER_MAINCODE_VERSION = 1.33;
    /**
     * Versions at or above METER_MAINCODE_VERSION but below this one stay connected with screen
     * sync and the limit key turned off. For example 1.50 passes the first check and fails this
     * one, so bScreenSyncVers ends false, the Menu key is blanked and a NOTE box is shown, while
     * 1.70 keeps sync and sets bShowLimits.
     */
    final double METER_MAINCODE_VERSION2 = 1.63;

    /**
     * Bar colors are ARGB ints as passed to the chart data sets. Green marks a locked satellite
     * reading or a CATV reading inside its warning limits, yellow a CATV reading in a warning
     * band, and red a reading outside the limits or an unlocked satellite reading.
     */
    final int BarGreen = 0xff00ff00;
    final int DARKGREEN = 0xff00a000;
    final int BarRed = 0xffff0000;
    final int BarPeakColor = 0xff808080;
    /**
     * Used for bar segments meant to blend into the chart, such as the bar drawn by the clear case
     * of SetSignalLevel and the segments that are not level or peak.
     */
    final int BarBackground = 0xf4f6f7;
    final int BarYellow = 0xffffd000;
    final int BLACK = Color.BLACK;
    final int debugVal = 0;

    /**
     * Created in onCreate; each udpTask calls its discovery method on a worker thread, and the
     * result is then read from the static UDPListener.xr3IP rather than from this instance.
     */
    UDPListener mUDPListener;

    /**
     * With 1000 samples at 8000 Hz, one write of the tone lasts 1000 / 8000 = 0.125 s, which is
     * the length of each beep in the SLOW and FAST patterns.
     */
    private final int sampleRate = 8000;
    private final int numSamples = 1000;
    private final double sample[] = new double[numSamples];
    /**
     * Two bytes per sample because the tone is stored as 16-bit PCM; genTone fills it once in
     * onCreate before the tone thread is started.
     */
    private final byte generatedSnd[] = new byte[2 * numSamples];
    /**
     * Both fields are volatile because the UI thread writes them while toneThread reads them in
     * its loop. Setting threadRun false lets the thread leave its loop and release the AudioTrack;
     * beepType is re-read on every pass.
     */
    private volatile boolean threadRun = false;
    private volatile EnumBeepType beepType = EnumBeepType.OFF;

    /**
     * Both are obtained through getInstance() in onCreate. The mode flags and parsed packet fields
     * this screen reads and writes are held on xr3, not on this activity.
     */
    XR3 xr3;
    ConnectionManager connManager;

    /**
     * Level chart scale in the meter's level units. The defaults match the -75 to -35 axis range
     * CreateBarGraphs sets, and each stat or catvStat packet replaces them. The active and catvAct
     * handlers skip drawing when gSLBarMin is null.
     */
    Float gSLBarMax = -35.0f;
    Float gSLBarMin = -75.0f;

    /**
     * Quality chart scale, 0 to 80 by default as in CreateBarGraphs. OVER and UNDER quality
     * readings are replaced by these ends so the value parses and the bar sits at the top or
     * bottom of the scale.
     */
    Float gSQBarMax = 80.0f;
    Float gSQBarMin = 0.0f;

    //TextViews
    TextView tvOutput, tvFrequency, tvTransponder, tvSatellite, tvLockStatus,
            tvOrbit, tvFreqDev, tvFreqDevLabel, tvLevel, tvQuality, tvPolVol,
            tvLevelUnit, tvQualityUnit, tvCatvPlan, tvCatvChText, tvCatvChanNum,
            tvCatvChName, tvCatvFreq, tvCatvFrqLbl, tvCatvType, tvCatvAudioTxt,
            tvCatvAudioLev, tvCatvAudioUnits;
    //ImageViews
    ImageView ivBattery, ivLock;
    //Buttons
    Button btnAZEL, btnEnter, btnSYST, btnLNB, btnMENU, btnPolVol, btnID,
            btnOk, btnScan;
    ImageButton ibtnAbout, ibtnScreenShot, ibtnSettings, ibtnUp, ibtnDown, ibtnLeft, ibtnRight,
            ibtnHelp, ibtnSoundOption;
    //Bar Charts
    BarChart bcSigLev, bcSigLevLim, bcSigQlty, bcSigQltyLim;
    //ViewGroups
    LinearLayout satBar, catvBar, freqBox;
    RelativeLayout chanBox;
    /**
     * Cached from the last stat packet. gFreqDeviationFlag decides whether each active packet
     * shows the frequency deviation; the two unit strings are reset to empty by ClearScreenData.
     */
    boolean gPolVolSoftKeyFlag;
    boolean gFreqDeviationFlag;
    String gLevelUnit;
    String gQualityUnit;

    /**
     * bKeyPressTransmit is cleared before a button is clicked in code because the same key was
     * already pressed on the meter, so the listener acts locally without sending the key back; the
     * dialog button handlers set it true again. gCustomMsgBoxVisible is true while the dialog from
     * CustomMessageBox is open, and it sends the ID button and the meter's ID, MENU and ENTER keys
     * to that dialog's buttons.
     */
    boolean bKeyPressTransmit = true;
    boolean gCustomMsgBoxVisible = false;

    /**
     * The handler is created while the activity is being built on the main thread, so its runnable
     * runs there. Each run reports isNetworkAvailable() to connManager and then reposts itself, so
     * the loop goes on until onDestroy removes the callback.
     */
    Handler MonitorInternetHandler = new Handler();
    private Runnable MonitorInternetConnection = new Runnable()
    {
        public void run()
        {
            //Check internet or AP availability
            if (connManager != null)
                connManager.NetworkAvailable(isNetworkAvailable());

            // Reposting from inside run gives a three-second period between checks. Because
            // isNetworkAvailable starts a udpTask on every call, one UDP discovery is also queued
            // per tick.
            MonitorInternetHandler.postDelayed(MonitorInternetConnection, 3000);
        }
    };

    /**
     * Runs UDP discovery off the main thread. onPostExecute runs on the main thread only after
     * doInBackground returns, so the static xr3IP is copied into connManager's default address
     * once discovery has finished.
     */
    private class udpTask extends AsyncTask<String, Void, Void>
    {
        protected Void doInBackground(String... params)
        {
            mUDPListener.getXpicoIp();
            return null;
        }

        protected void onPostExecute(Void v)
        {
            connManager.xr3DefaultIP = UDPListener.xr3IP;
        }
    }

    /**
     * Plays the beep pattern in a loop. OFF sleeps 1 s; SLOW writes one 0.125 s tone and sleeps 1
     * s; FAST writes one tone and sleeps 0.5 s; SOLID writes tones back to back until the mode
     * changes. beepType is read at the top of each pass, so a change takes effect after the
     * current sleep ends. Each activity instance creates its own thread object, which onCreate
     * starts once.
     */
    Thread toneThread = new Thread()
    {
        public void run()
        {
            try
            {
                // The fifth argument is the buffer size in bytes, so 1000 bytes hold 500 16-bit
                // samples, half of generatedSnd. In MODE_STREAM, write() blocks until the data is
                // queued, and this blocking paces the SOLID loop.
                android.media.AudioTrack audioTrack = new android.media.AudioTrack(android.media.AudioManager.STREAM_MUSIC, sampleRate,
                        android.media.AudioFormat.CHANNEL_OUT_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, numSamples,
                        android.media.AudioTrack.MODE_STREAM);

                audioTrack.play();
                while (threadRun)
                {
                    switch (beepType)
                    {
                        case OFF:
                            Thread.sleep(1000);
                            break;

                        case SLOW:
                            audioTrack.write(generatedSnd, 0, generatedSnd.length);
                            Thread.sleep(1000);
                            break;

                        case FAST:
                            audioTrack.write(generatedSnd, 0, generatedSnd.length);
                            Thread.sleep(500);
                            break;

                        case SOLID:
                            // Re-checks beepType and threadRun between writes so that a new mode,
                            // or onDestroy clearing threadRun, ends the continuous tone after at
                            // most one more buffer.
                            while (beepType == EnumBeepType.SOLID && threadRun)
                                audioTrack.write(generatedSnd, 0, generatedSnd.length);
                            break;
                    }
                }
                // Reached only when the loop exits normally; if a write or sleep throws, the catch
                // prints the stack trace and the thread ends without reaching this call.
                audioTrack.release();
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    };

    /**
     * Sets the screen up in an order that later steps depend on: preferences and views first,
     * because ClearScreenData and the listeners touch the views; the connection callback before
     * HeartBeat so early events reach processMessage; CreateBarGraphs before ClearScreenData,
     * which draws into the charts; and genTone before the tone thread starts, so the thread only
     * ever writes the finished buffer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satrun);

        xr3 = XR3.getInstance();

        // Zero means no orientation has been recorded yet. Storing the current value on that first
        // creation keeps the comparison below from reporting a change that did not happen.
        if (xr3.orientation == 0)
            xr3.orientation = getResources().getConfiguration().orientation;

        // Preferences are loaded before the views are bound and before any packets are handled, so
        // the xr3 flags read by the handlers already hold their stored values.
        xr3.loadPreferences(this, this);

        BindViews();
        xr3.clearLimits();

        mUDPListener = new UDPListener();

        connManager = ConnectionManager.getInstance();

        connManager.setCallback(new ConnectionManager.OnRaiseEvent()
        {
            public void raiseEvent(ConnectionManager.EnumEvents value)
            {
                processMessage(value);
            }
        });

        // The heartbeat string comes from xr3 and is set before the heartbeat is switched on, so
        // the first heartbeat already carries it.
        connManager.setHeartbeatString(xr3.getHeartBeat());
        connManager.HeartBeat(true);
        Output(connManager.getHeaderText(), false);

        // When the device orientation differs from the stored one, the meter is sent
        // orientationChange. The stored value is updated first, so the next creation in the same
        // orientation does not send it again.
        if (xr3.orientation != getResources().getConfiguration().orientation)
        {
            xr3.orientation = getResources().getConfiguration().orientation;
            Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.orientationChange));
        }

        // The first reachability check runs 100 ms after creation; after that the runnable reposts
        // itself every three seconds.
        MonitorInternetHandler.postDelayed(MonitorInternetConnection, 100);

        CreateBarGraphs();
        genTone();
        threadRun = true;
        toneThread.start();
        // Blanks all fields before any packet arrives. The stored module type then hides one of
        // the two bottom bars; the compvers handler sets the visibility of both again once the
        // meter reports.
        ClearScreenData();

        //Load sat screen or catv screen
        if (xr3.bSatModule)
            catvBar.setVisibility(View.INVISIBLE);
        else
            satBar.setVisibility(View.INVISIBLE);

        // Every arrow key and meter soft key sends one of two packet forms: a sysMsg keypress code
        // when the meter supports screen sync (bScreenSyncVers, set by the version checks), or
        // otherwise the matching satRun command. Any exception while attaching listeners is caught
        // below and shown as an onCreate error box.
        try
        {
            //Listeners
            ibtnUp.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (xr3.bScreenSyncVers)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.up));
                    else
                        Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.up));
                }
            });

            ibtnDown.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (xr3.bScreenSyncVers)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.down));
                    else
                        Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.down));
                }
            });

            ibtnLeft.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (xr3.bScreenSyncVers)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.left));
                    else
                        Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.left));
                }
            });

            ibtnRight.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (xr3.bScreenSyncVers)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.right));
                    else
                        Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.right));
                }
            });

            // While the custom message box is open, ID acts as that box's second button by
            // clicking btnScan. Otherwise it sends the ID key, unless bKeyPressTransmit is false
            // because the press came from the meter's own ID key.
            btnID.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (gCustomMsgBoxVisible) //Scan button clicked
                    {
                        btnScan.performClick();
                    }
                    else if (bKeyPressTransmit)
                    {
                        if (xr3.bScreenSyncVers)
                        {
                            Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk2));
                        }

                        else
                            Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.id));
                    }
                }
            });

            btnPolVol.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (xr3.bScreenSyncVers)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk4));
                    else
                        Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.polarity));
                }
            });

            btnLNB.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (xr3.bScreenSyncVers)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk5));
                    else
                        Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.lnb));
                }
            });

            ibtnSoundOption.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (xr3.bScreenSyncVers)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sound));
                    else
                        Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.sound));
                }
            });

            btnEnter.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (xr3.bScreenSyncVers)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.enter));
                    else
                        Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.enter));
                }
            });

            ibtnAbout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    xr3.OpenAbout(SatRunActivity.this);
                }
            });

            ibtnScreenShot.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    xr3.takeScreenshot(SatRunActivity.this, SatRunActivity.this);
                }
            });

            ibtnSettings.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(SatRunActivity.this, SettingsActivity.class);
                    startActivityForResult(intent, 0);
                }
            });

            ibtnHelp.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    xr3.OpenHelp(SatRunActivity.this);
                }
            });

            // SYST has no satRun command, so on meters without screen sync this click sends
            // nothing.
            btnSYST.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (xr3.bScreenSyncVers)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk1));
                }
            });

            // Ignored while com messages are blocked or in CATV mode. azElBandKeyFlag from the
            // last stat packet chooses the behaviour: 0 sends the key and, without screen sync,
            // opens AzElActivity locally; 1 to 3 only send the key, and any screen change then
            // comes from an azEl packet handled in BindPacketData. A null flag does nothing.
            btnAZEL.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent;

                    if (!xr3.bAllowComMsgs || !xr3.bSatModule)
                        return;

                    if (xr3.rxSR.azElBandKeyFlag != null)
                        switch (xr3.rxSR.azElBandKeyFlag)
                        {
                            // The send is gated by bKeyPressTransmit, so when the meter's own AZEL
                            // key triggered this click nothing is echoed back. Case 0 has no
                            // break, so it falls through into the local screen switch below.
                            case "0":
                                if (bKeyPressTransmit)
                                {
                                    if (xr3.bScreenSyncVers)
                                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk3));
                                    else
                                        Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.azel));
                                }
                            // This check is not gated by bKeyPressTransmit, so on a meter without
                            // screen sync the local switch happens whether the press came from the
                            // app or from the meter. With screen sync the switch waits for the
                            // meter's azEl packet.
                            if (!xr3.bScreenSyncVers)
                            {
                                intent = new Intent(SatRunActivity.this, AzElActivity.class);
                                startActivity(intent);
                                // finish() drops this screen so Back from the new one does not
                                // return here; onDestroy then stops the tone thread and the
                                // network poll.
                                finish();
                            }
                            break;

                            case "1":
                            case "2":
                            case "3":
                                if (xr3.bScreenSyncVers)
                                    Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk3));
                                else
                                    Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.azel));
                                break;
                        }
                }
            });

            // Sends the menu key in satellite mode unless the press came from the meter. Without
            // screen sync it also opens LimitsZipActivity directly and finishes this screen. In
            // CATV mode the click does nothing.
            btnMENU.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent;

                    if (bKeyPressTransmit && xr3.bSatModule)
                    {
                        if (xr3.bScreenSyncVers)
                            Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk6));
                        else
                            Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.menu));
                    }

                    if (!xr3.bScreenSyncVers && xr3.bSatModule)
                    {
                        intent = new Intent(SatRunActivity.this, LimitsZipActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            xr3.MessageBox(SatRunActivity.this, "Error", "Error during onCreate().");
        }

        // The App Indexing client is built here and used in onStart and onStop, which both
        // dereference it, so it has to exist before onStart runs. It sits outside the try so a
        // listener failure does not skip it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Reloads preferences after SettingsActivity returns. Neither the request code nor the result
     * code is checked, so any activity started for a result triggers the reload.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        xr3.loadPreferences(this, this);
    }

    /**
     * Fills sample with one sine wave at 1200 Hz: the period is 8000 / 1200 ≈ 6.67 samples, so
     * 1000 samples hold 150 whole cycles and the buffer can be repeated back to back without a
     * jump. Each value is then scaled to a signed 16-bit short and stored low byte first.
     */
    void genTone(){

        // The divisor 1200.0 forces double division; with an integer divisor, 8000 / 1200 would
        // truncate to 6 and change the pitch.
        for (int i = 0; i < numSamples; ++i)
            sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / 1200.0));

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        try
        {
            for (final double dVal : sample)
            {
                // scale to maximum amplitude
                final short val = (short) ((dVal * 32767));
                // in 16 bit wav PCM, first byte is the low order byte
                generatedSnd[idx++] = (byte) (val & 0x00ff);
                // Worked example: dVal 0.5 gives val 16383, which is 0x3FFF, so the bytes are 0xFF
                // then 0x3F; dVal -0.5 gives -16383, which is 0xC001, so the bytes are 0x01 then
                // 0xC0.
                generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps the meter's sound option and current readings to the beep pattern toneThread plays. It
     * is called after BindPacketData has replaced OVER and UNDER readings with the bar ends, so
     * those readings parse. A parse failure, including a null field, or an option other than 0 to
     * 2 leaves beepType unchanged.
     */
    private void processSoundOption(String value)
    {
        int option = 0;
        float sigLevel = 0, sigLevelMax = 0, sigLevelMin = 0;

        try
        {
            option = Integer.parseInt(value);

            sigLevel = Float.parseFloat(xr3.rxSR.sigLevel);
            sigLevelMax = Float.parseFloat(xr3.rxSR.sigLevelPeak);
            sigLevelMin = Float.parseFloat(xr3.rxSR.sigLevelMin);

            switch (option)
            {
                case 0: //OFF
                    beepType = EnumBeepType.OFF;
                    break;

                case 1: //LOCK
                    if(!xr3.rxSR.lock.equals("LOCK"))
                        beepType = EnumBeepType.SLOW;
                    else
                    {
                        // Locked and within 1 unit of the peak beeps continuously. For example,
                        // level -50 with peak -48.5 gives -50 < -49.5, so FAST; level -49 is not
                        // below -49.5, so SOLID. Not locked gives SLOW whatever the level.
                        if(sigLevel < (sigLevelMax - 1.0f))
                            beepType = EnumBeepType.FAST;
                        else
                            beepType = EnumBeepType.SOLID;
                    }
                    break;

                // Level mode grades by distance from the minimum and the peak. With min -70 and
                // peak -40: a level of -69 is below -68, so SLOW; -67 is below -66, so FAST; -50
                // is below -41, so FAST; -40.5 gives SOLID.
                case 2: //LEVEL
                    if(sigLevel < sigLevelMin + 2.0f)
                        beepType = EnumBeepType.SLOW;
                    else if(sigLevel < sigLevelMin + 4.0f)
                        beepType = EnumBeepType.FAST;
                    else if(sigLevel < sigLevelMax - 1.0f)
                        beepType = EnumBeepType.FAST;
                    else
                        beepType = EnumBeepType.SOLID;
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as processSoundOption, but reading the CATV level fields and CATV lock text;
     * the same parse and option rules apply.
     */
    private void processSoundOptionCatv(String value)
    {
        int option = 0;
        float sigLevel = 0, sigLevelMax = 0, sigLevelMin = 0;

        try
        {
            option = Integer.parseInt(value);

            sigLevel = Float.parseFloat(xr3.rxSR.CatvSigLevel);
            sigLevelMax = Float.parseFloat(xr3.rxSR.CatvSigLevelPeak);
            sigLevelMin = Float.parseFloat(xr3.rxSR.CatvSigLevMin);

            switch (option)
            {
                case 0: //OFF
                    beepType = EnumBeepType.OFF;
                    break;

                case 1: //LOCK
                    if(!xr3.rxSR.CatvLock.equals("LOCK"))
                        beepType = EnumBeepType.SLOW;
                    else
                    {
                        // The integer literal 1 is promoted to float, so this threshold matches
                        // the 1.0f used in the satellite version.
                        if(sigLevel < sigLevelMax - 1)
                            beepType = EnumBeepType.FAST;
                        else
                            beepType = EnumBeepType.SOLID;
                    }
                    break;

                case 2: //LEVEL
                    if(sigLevel < sigLevelMin + 2.0f)
                        beepType = EnumBeepType.SLOW;
                    else if(sigLevel < sigLevelMin + 4.0f)
                        beepType = EnumBeepType.FAST;
                    else if(sigLevel < sigLevelMax - 1.0f)
                        beepType = EnumBeepType.FAST;
                    else
                        beepType = EnumBeepType.SOLID;
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Called through the ConnectionManager callback set in onCreate. NEWDATA hands the packet to
     * BindPacketData; YOUGOTMAIL shows the mail text as status and acts on its type.
     */
    private void processMessage(ConnectionManager.EnumEvents value)
    {
        String newData;
        ConnectionManager.Mail mail;

        switch (value)
        {
            case NEWDATA://shows incoming data in textview
                newData = connManager.GetNewData();
                Output(newData, true);
                BindPacketData(newData);
                break;

            case YOUGOTMAIL://shows the last mail message we attempted to send
                mail = connManager.GetMail();
                Output(mail.message, false);

                switch (mail.type)
                {
                    // Only process what we need
                    case CONNECTED: //Setup initial key select screen.
                        // On connect, monitor mode is started before the fgSelection screen is
                        // requested; the meter's replies then arrive as NEWDATA packets.
                        Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.startMonitorMode));
                        Send(xr3.setScreenPacket(hdrDef.sysMsg, hdrDef.fgSelection));
                        break;

                    // Every mail type other than CONNECTED blanks the readings and turns the beep
                    // off, so a dropped or failed connection leaves no old values on screen.
                    default: //Clear text boxes
                        ClearScreenData();
                        break;
                }
                break;
        }
    }

    /**
     * xr3.parse returns false when the packet is valid; after that, xr3.header holds msgType and
     * subType, and the matching rx field group holds the values. Dispatch goes first by message
     * type, then by sub type. An exception while applying a packet is caught at the end, so view
     * updates made before it stay and the rest of that packet is skipped.
     */
    private void BindPacketData(String value)
    {
        Intent intent;
        // color starts red and becomes green only for a locked satellite reading; the two CATV
        // colors are chosen for each reading from its limits and stay red when the reading is at
        // or below the minimum.
        int color = BarRed;
        int sigLevelColor = BarRed, sigQualityColor = BarRed;

        try
        {
            if (xr3.parse(value) == false)
            {
                switch (xr3.header.msgType)
                {
                    case hdrDef.sysMsg: //System messages
                        switch (xr3.header.subType)
                        {
                            // Meter error alerts are shown through xr3, and the lock line is
                            // blanked if it still shows Waiting for SWM.
                            case hdrDef.error: //System message.
                                xr3.SystemMessageBox(SatRunActivity.this, xr3.rxSME.alert, xr3.rxSME.secondButtonText, true);
                                if(tvLockStatus.getText().equals("Waiting for SWM"))
                                    tvLockStatus.setText("");
                                break;

                            // Three outcomes: when this build needs the plus model (bReqWifiPlus),
                            // or the main code is below 1.33, the connection is closed and
                            // messages are blocked; from 1.33 up to below 1.63, messages are
                            // allowed but screen sync and the limit key are off; at 1.63 and
                            // above, both are on. Only the accepted cases reply with this app's
                            // version string prefixed AND.
                            case hdrDef.appver: //Meter version check
                                if(xr3.bReqWifiPlus)
                                {
                                    xr3.bShowLimits = false;

                                    //Disable Menu Button
                                    btnMENU.setText("");
                                    btnMENU.setEnabled(false);

                                    // ForceClose comes before the flags are set; with
                                    // bAllowComMsgs false, later keypress and satRun packets stop
                                    // at their block checks.
                                    connManager.ForceClose();
                                    ClearScreenData();
                                    MainCodeErrorMessageBox("ERROR", "This app version is only compatible with the XR-3W+ meter.");
                                    xr3.bConnectionBlocked = true;
                                    xr3.bAllowComMsgs = false;
                                }
                                else if (xr3.meterMainVer < METER_MAINCODE_VERSION)
                                {
                                    xr3.bShowLimits = false;

                                    //Disable Menu Button
                                    btnMENU.setText("");
                                    btnMENU.setEnabled(false);

                                    //Block connection
                                    connManager.ForceClose();
                                    ClearScreenData();
                                    MainCodeErrorMessageBox("ERROR", "XR-3 main code is out of date. Update meter software to use app.");
                                    xr3.bConnectionBlocked = true;
                                    xr3.bAllowComMsgs = false;
                                }
                                else
                                {
                                    //Main code is good, but need to check for next update
                                    xr3.bScreenSyncVers = true;

                                    // bScreenSyncVers is set true just above and reset here for
                                    // older code, so only 1.63 and above keep it. For example,
                                    // 1.40 ends with sync off, the ID label restored, the Menu key
                                    // disabled and a NOTE box shown.
                                    if (xr3.meterMainVer < METER_MAINCODE_VERSION2)
                                    {
                                        xr3.bShowLimits = false;
                                        //Disable Menu Button
                                        btnMENU.setText("");
                                        btnMENU.setEnabled(false);
                                        btnID.setText(R.string.strID);
                                        xr3.bScreenSyncVers = false;
                                        MainCodeErrorMessageBox("NOTE", "XR-3 main code is out of date. Update meter software for more features.");
                                    }
                                    else
                                        xr3.bShowLimits = true;

                                    // The flags are final before the version reply is sent, so the
                                    // meter gets the app version only on an accepted connection.
                                    xr3.bAllowComMsgs = true;
                                    xr3.bConnectionBlocked = false;
                                    String strAppVers = "AND" + xr3.getPaddedAppVersion(SatRunActivity.this);
                                    Send(xr3.getAppVersion(strAppVers));
                                }
                                break;

                            // Lays out the screen for the module type held in xr3.bSatModule. The
                            // satellite layout enables AZEL and ID and shows Limit Scan only with
                            // screen sync; the CATV layout disables those keys, hides the
                            // satellite bar and turns PolVol into a channel or frequency key. The
                            // app version is sent back in both cases.
                            case hdrDef.compvers: //Sat or CATV screen setup
                                if(xr3.bSatModule)
                                {
                                    tvCatvAudioTxt.setVisibility(View.INVISIBLE);
                                    tvCatvAudioLev.setVisibility(View.INVISIBLE);
                                    tvCatvAudioUnits.setVisibility(View.INVISIBLE);
                                    catvBar.setVisibility(View.INVISIBLE);
                                    satBar.setVisibility(View.VISIBLE);

                                    //Enable SAT Softkeys
                                    btnID.setText("ID");
                                    btnAZEL.setEnabled(true);
                                    btnID.setEnabled(true);

                                    // Without screen sync the Menu key stays blank and disabled
                                    // even in satellite mode, because the limit screens are not
                                    // offered to older main code.
                                    if (!xr3.bScreenSyncVers)
                                    {
                                        btnMENU.setEnabled(false);
                                        btnMENU.setText("");
                                    }
                                    else
                                    {
                                        btnMENU.setEnabled(true);
                                        btnMENU.setText("Limit\nScan");
                                    }
                                }
                                else
                                {
                                    //Disable SAT Softkeys
                                    btnAZEL.setEnabled(false);
                                    btnID.setEnabled(false);

                                    tvCatvAudioTxt.setVisibility(View.VISIBLE);
                                    tvCatvAudioLev.setVisibility(View.VISIBLE);
                                    tvCatvAudioUnits.setVisibility(View.VISIBLE);
                                    catvBar.setVisibility(View.VISIBLE);
                                    satBar.setVisibility(View.INVISIBLE);

                                    //Enable CATV Softkeys
                                    btnMENU.setText("");
                                    btnID.setText("");
                                    tvPolVol.setText("");
                                    btnPolVol.setText("Ch\n/ Freq");
                                    btnPolVol.setVisibility(View.VISIBLE);
                                }

                                String strAppVers = "AND" + xr3.getPaddedAppVersion(SatRunActivity.this);
                                Send(xr3.getAppVersion(strAppVers));

                                break;

                            // Keys pressed on the meter itself. The matching app button is clicked
                            // with bKeyPressTransmit false, so its listener acts locally without
                            // sending the key back to the meter.
                            case hdrDef.keypress: //Key press on the meter
                                if(!xr3.bAllowComMsgs) //Don't process further if blocked.
                                    break;

                                switch(xr3.rxSMKP.keycode)
                                {
                                    // A SYST press on a meter whose main code has no screen sync
                                    // is reported through xr3's sync mismatch box.
                                    case rxSysMsgKeyPressCodes.sk1:
                                        if(!xr3.bScreenSyncVers)
                                            xr3.AppMeterSyncErrorBox(SatRunActivity.this);
                                        break;

                                    // The meter's ID key matters here only while the custom box is
                                    // open: btnID's click then reaches btnScan, which sends
                                    // nothing because bKeyPressTransmit is false, and then
                                    // restores the flag itself.
                                    case rxSysMsgKeyPressCodes.sk2: //ID key
                                        if (gCustomMsgBoxVisible)
                                        {
                                            bKeyPressTransmit = false;
                                            btnID.performClick();
                                        }
                                        break;

                                    // btnAZEL's listener does not restore bKeyPressTransmit,
                                    // unlike the dialog buttons, so it is set true again right
                                    // after the click.
                                    case rxSysMsgKeyPressCodes.sk3: //AZEL key
                                        bKeyPressTransmit = false;
                                        btnAZEL.performClick();
                                        bKeyPressTransmit = true;
                                        break;

                                    // MENU and ENTER both confirm an open dialog: this screen's
                                    // custom box is checked first, then xr3's system box, which
                                    // uses its own transmit flag. With no dialog open, these keys
                                    // do nothing here.
                                    case rxSysMsgKeyPressCodes.sk6: //MENU key
                                    case rxSysMsgKeyPressCodes.enter: //enter key
                                        if (gCustomMsgBoxVisible)
                                        {
                                            bKeyPressTransmit = false;
                                            btnOk.performClick();
                                        }
                                        else if (xr3.gSysMsgBoxVisible)
                                        {
                                            xr3.bKeyPressTransmit = false;
                                            xr3.btnPositive.performClick();
                                        }
                                        break;
                                }
                                break;

                            // Same gating as appver, but it also rejects a meter whose
                            // meterMainOpt is not 5.0 when the plus model is required. On success
                            // it requests the compvers screen instead of sending the version; the
                            // compvers handler then sends the app version.
                            case hdrDef.extAppVer: //Meter compatibility check, then request the screen
                                if(xr3.bReqWifiPlus &&  xr3.meterMainOpt != 5.0)
                                {
                                    connManager.ForceClose();
                                    ClearScreenData();
                                    xr3.bShowLimits = false;
                                    //Disable Menu Button
                                    btnMENU.setText("");
                                    btnMENU.setEnabled(false);
                                    MainCodeErrorMessageBox("ERROR", "This app version is only compatible with the XR-3W+ meter.");
                                    xr3.bConnectionBlocked = true;
                                    xr3.bAllowComMsgs = false;
                                }
                                else
                                {
                                    if (xr3.meterMainVer < METER_MAINCODE_VERSION)
                                    {
                                        connManager.ForceClose();
                                        ClearScreenData();
                                        xr3.bShowLimits = false;
                                        //Disable Menu Button
                                        btnMENU.setText("");
                                        btnMENU.setEnabled(false);
                                        MainCodeErrorMessageBox("ERROR", "XR-3 main code is out of date. Update meter software to use app.");
                                        xr3.bConnectionBlocked = true;
                                        xr3.bAllowComMsgs = false;
                                    }
                                    else
                                    {
                                        //Main code is good, but need to check for next update
                                        xr3.bScreenSyncVers = true;
                                        if (xr3.meterMainVer < METER_MAINCODE_VERSION2)
                                        {
                                            xr3.bScreenSyncVers = false;
                                            xr3.bShowLimits = false;
                                            //Disable Menu Button
                                            btnMENU.setText("");
                                            btnMENU.setEnabled(false);
                                            MainCodeErrorMessageBox("NOTE", "XR-3 main code is out of date. Update meter software for more features.");
                                        }
                                        else
                                            xr3.bShowLimits = true;

                                        xr3.bAllowComMsgs = true;

                                        xr3.bConnectionBlocked = false;
                                        // The compvers request is sent only after bAllowComMsgs is
                                        // set, so the layout reply is handled with messages
                                        // already allowed.
                                        Send(xr3.setScreenPacket(hdrDef.sysMsg, hdrDef.compvers));
                                    }
                                }
                                break;
                        }
                        break;

                    // On every satRun packet, Limit Scan is re-enabled when limits are allowed in
                    // satellite mode. This happens before the block check, so it runs even while
                    // messages are blocked.
                    case hdrDef.satRun: //Run screen status
                        if(xr3.bShowLimits && xr3.bSatModule)
                        {
                            //Enable Menu Button
                            btnMENU.setEnabled(true);
                            btnMENU.setText("Limit\nScan");
                            btnID.setText(R.string.strID);
                        }

                        if(!xr3.bAllowComMsgs) //Don't process further if blocked.
                            break;

                        switch (xr3.header.subType)
                        {
                            // Static satellite info. It also sets the bar scales that later active
                            // packets draw against; an active packet that arrives before any stat
                            // packet uses the defaults.
                            case hdrDef.stat: //Satellite info
                                tvOrbit.setText(xr3.rxSR.orbit);
                                tvSatellite.setText(xr3.rxSR.satellite);
                                tvTransponder.setText(xr3.rxSR.transponder);
                                tvFrequency.setText(xr3.rxSR.frequency);

                                // A flag of "1" shows polarity and voltage on a pressable key; any
                                // other value shows them as plain text.
                                gPolVolSoftKeyFlag = xr3.rxSR.polarityKeyFlag.equals("1");
                                ShowPolVolSoftKey(gPolVolSoftKeyFlag, xr3.rxSR.polarity, xr3.rxSR.voltage, xr3.rxSR.lnb);

                                // The flag is stored rather than applied here because ShowFreqDev
                                // runs for each active packet, which carries the deviation value.
                                gFreqDeviationFlag = xr3.rxSR.freqDeviationFlag.equals("1");
                                gLevelUnit = xr3.rxSR.levelUnit;
                                gQualityUnit = xr3.rxSR.qualityUnit;

                                //Show battery status
                                xr3.ProcessBatteryStatus(ivBattery, xr3.rxSR.battery);

                                // If a scale field fails to parse, the fields parsed before it
                                // keep their new values, the rest keep their old ones, and an
                                // error box is shown.
                                try
                                {
                                    gSLBarMin = Float.parseFloat(xr3.rxSR.sLBarMin);
                                    gSLBarMax = Float.parseFloat(xr3.rxSR.sLBarMax);

                                    gSQBarMin = Float.parseFloat(xr3.rxSR.sQBarMin);
                                    gSQBarMax = Float.parseFloat(xr3.rxSR.sQBarMax);
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                    xr3.MessageBox(SatRunActivity.this, "Error", "Error setting the bar scales.");
                                }

                                btnLNB.setText(xr3.rxSR.lnb);

                                String strBand;
                                // Flags "1" to "3" label the key with a band, and any other value
                                // with AZ / EL; the same flag decides what the key does when
                                // clicked. A null flag makes the switch throw, which the outer
                                // catch prints, and the rest of this packet is skipped.
                                switch (xr3.rxSR.azElBandKeyFlag)
                                {
                                    case "1":
                                        strBand = "Band 1";
                                        break;

                                    case "2":
                                        strBand = "Band 2";
                                        break;

                                    case "3":
                                        strBand = "Band 3";
                                        break;

                                    default:
                                        strBand = "AZ / EL";
                                        break;
                                }
                                btnAZEL.setText(strBand);
                                break;

                            // Per-second update. The text views get the raw strings first, then
                            // OVER and UNDER readings are replaced with the scale ends so that
                            // SetSignalLevel, SetSignalQuality and processSoundOption can parse
                            // them. For example, a level of OVER with gSLBarMax -35 becomes
                            // "-35.0". The lock text then sets the bar color, the lock icon and
                            // the ID label.
                            case hdrDef.active: //Update info each second
                                if (gSLBarMin == null)
                                    break;

                                tvLockStatus.setText(xr3.rxSR.lock);
                                tvLevelUnit.setText(xr3.rxSR.levelUnit);
                                tvLevel.setText(xr3.rxSR.sigLevel);
                                tvQuality.setText(xr3.rxSR.sigQuality);
                                tvQualityUnit.setText(xr3.rxSR.qualityUnit);

                                switch (xr3.rxSR.sigQuality)
                                {
                                    case "OVER":
                                        xr3.rxSR.sigQuality = Float.toString(gSQBarMax);
                                        break;

                                    case "UNDER":
                                        xr3.rxSR.sigQuality = Float.toString(gSQBarMin);
                                        break;
                                }

                                switch (xr3.rxSR.sigQltyPeak)
                                {
                                    case "OVER":
                                        xr3.rxSR.sigQltyPeak = Float.toString(gSQBarMax);
                                        break;

                                    case "UNDR":
                                        xr3.rxSR.sigQltyPeak = Float.toString(gSQBarMin);
                                        break;
                                }

                                switch (xr3.rxSR.sigLevel)
                                {
                                    case "OVER":
                                        xr3.rxSR.sigLevel = Float.toString(gSLBarMax);
                                        break;

                                    case "UNDER":
                                        xr3.rxSR.sigLevel = Float.toString(gSLBarMin);
                                        break;
                                }

                                switch (xr3.rxSR.sigLevelPeak)
                                {
                                    case "OVER":
                                        xr3.rxSR.sigLevelPeak = Float.toString(gSLBarMax);
                                        break;

                                    case "UNDER":
                                        xr3.rxSR.sigLevelPeak = Float.toString(gSLBarMin);
                                        break;
                                }

                                // Only the exact text LOCK turns the bars green and shows the lock
                                // icon; any other status keeps the initial red and clears the
                                // icon.
                                if(xr3.rxSR.lock.equals("LOCK"))
                                {
                                    ivLock.setImageResource(R.mipmap.lock);
                                    color = BarGreen;
                                }
                                else
                                    ivLock.setImageResource(0);

                                // CHECKING hides the ID key, SCANNING relabels it STOP, and any
                                // other status shows it as ID.
                                switch (xr3.rxSR.lock)
                                {
                                    case "CHECKING":
                                        btnID.setVisibility(View.INVISIBLE);
                                        break;

                                    case "SCANNING":
                                        btnID.setVisibility(View.VISIBLE);
                                        btnID.setText(R.string.strSTOP);
                                        break;

                                    default:
                                        btnID.setVisibility(View.VISIBLE);
                                        btnID.setText(R.string.strID);
                                        break;
                                }

                                // Runs for every status, so while waiting below, the deviation is
                                // first written and then blanked in the same packet.
                                ShowFreqDev(gFreqDeviationFlag, xr3.rxSR.freqDev);

                                //Not locked
                                if(xr3.rxSR.lock.equals("Waiting for SWM"))
                                {
                                    // While waiting, the readings are blanked and the bars and
                                    // beep mode keep their last state, because the drawing and
                                    // sound updates are skipped.
                                    tvLevel.setText("");
                                    tvQuality.setText("");
                                    tvFreqDev.setText("");
                                }
                                else
                                {
                                    // Quality is drawn before level, both with the lock color, and
                                    // the beep mode is then updated from the same readings.
                                    SetSignalQuality(xr3.rxSR.sigQuality, xr3.rxSR.sigQltyPeak, color);
                                    SetSignalLevel(xr3.rxSR.sigLevel, xr3.rxSR.sigLevelPeak, color);
                                    processSoundOption(xr3.rxSR.soundOption);
                                }
                                break;

                            // Shows the meter's message with one or two buttons; the choice goes
                            // back as alertFirstButton or alertSecondButton.
                            case hdrDef.alert: //Custom message box
                                CustomMessageBox(xr3.rxSR.alert, xr3.rxSR.secondButtonText);
                                break;

                            // CATV setup: soft key 5, plan, frequency, the channel or peak layout,
                            // the audio row, units, bar scales, then the limit charts. The scales
                            // have to be parsed before the limit charts are drawn, because
                            // SetSignalLevelLim and SetSignalQualityLim read gSLBarMin, gSLBarMax
                            // and gSQBarMax.
                            case hdrDef.catvStat: //CATV setup
                                // The Const. BER label blanks and disables soft key 5; any other
                                // label is shown on it and enables it.
                                if(xr3.rxSR.catvSK5.equals("Const. BER"))
                                {
                                    btnLNB.setText("");
                                    btnLNB.setEnabled(false);
                                }
                                else
                                {
                                    btnLNB.setText(xr3.rxSR.catvSK5);
                                    btnLNB.setEnabled(true);
                                }

                                tvCatvPlan.setText(xr3.rxSR.catvPlan);
                                tvCatvFreq.setText(xr3.rxSR.catvFreq);
                                tvCatvFrqLbl.setText("MHz");
                                tvCatvType.setText(xr3.rxSR.catvType);

                                // The PEAK type has no channel or quality: the channel fields are
                                // blanked, the quality chart and text are hidden, and the border
                                // moves to the frequency box. Other types show the channel and
                                // move the border around it.
                                if(xr3.rxSR.catvType.equals("PEAK"))//PEAK
                                {
                                    tvCatvChText.setText("");
                                    tvCatvChanNum.setText("");
                                    tvCatvChName.setText("");
                                    bcSigQlty.setVisibility(View.INVISIBLE);
                                    tvQuality.setVisibility(View.INVISIBLE);
                                    bcSigQltyLim.setVisibility(View.INVISIBLE);
                                    tvQualityUnit.setVisibility(View.INVISIBLE);
                                    freqBox.setBackground(getResources().getDrawable(R.drawable.full_border));
                                    chanBox.setBackground(null);
                                }
                                else //CH or OFF
                                {
                                    tvCatvChText.setText("Ch");
                                    tvCatvChanNum.setText(xr3.rxSR.catvChanNumber);
                                    tvCatvChName.setText(xr3.rxSR.catvChanLabel);
                                    chanBox.setBackground(getResources().getDrawable(R.drawable.full_border));
                                    freqBox.setBackground(null);
                                    bcSigQlty.setVisibility(View.VISIBLE);
                                    bcSigQltyLim.setVisibility(View.VISIBLE);
                                    tvQuality.setVisibility(View.VISIBLE);
                                    tvQualityUnit.setVisibility(View.VISIBLE);
                                }

                                // Only NTSC shows the audio row. catvAudioFlag "0" labels it as a
                                // video-to-audio difference in dB; any other value labels it as
                                // the audio level in the level units.
                                if(xr3.rxSR.catvType.equals("NTSC"))//NTSC
                                {
                                    tvCatvAudioLev.setVisibility(View.VISIBLE);
                                    tvCatvAudioTxt.setVisibility(View.VISIBLE);
                                    tvCatvAudioUnits.setVisibility(View.VISIBLE);

                                    if(xr3.rxSR.catvAudioFlag.equals("0"))
                                    {
                                        tvCatvAudioTxt.setText("ΔV/A =");
                                        tvCatvAudioUnits.setText("dB");
                                    }
                                    else
                                    {
                                        tvCatvAudioTxt.setText("Audio =");
                                        tvCatvAudioUnits.setText(xr3.rxSR.catvLevelUnits);
                                    }
                                }
                                else//PEAK or CH/OFF
                                {
                                    tvCatvAudioLev.setVisibility(View.INVISIBLE);
                                    tvCatvAudioTxt.setVisibility(View.INVISIBLE);
                                    tvCatvAudioUnits.setVisibility(View.INVISIBLE);
                                    tvCatvAudioTxt.setText("");
                                    tvCatvAudioUnits.setText("");
                                    tvCatvAudioLev.setText("");
                                }

                                gLevelUnit = xr3.rxSR.catvLevelUnits;
                                gQualityUnit = xr3.rxSR.catvQualUnits;

                                //Show battery status
                                xr3.ProcessBatteryStatus(ivBattery, xr3.rxSR.battery);

                                try
                                {
                                    gSLBarMin = 0 + Float.parseFloat(xr3.rxSR.catvsLBarMin);
                                    gSLBarMax = 0 + Float.parseFloat(xr3.rxSR.catvsLBarMax);

                                    gSQBarMin = Float.parseFloat(xr3.rxSR.catvsQBarMin);
                                    gSQBarMax = Float.parseFloat(xr3.rxSR.catvsQBarMax);
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                    xr3.MessageBox(SatRunActivity.this, "Error", "Error setting the bar scales.");
                                }

                                //Set Units
                                tvLevelUnit.setText(xr3.rxSR.catvLevelUnits);
                                tvQualityUnit.setText(xr3.rxSR.catvQualUnits);

                                //Set scales
                                SetSignalQuality(xr3.rxSR.catvsQBarMin, xr3.rxSR.catvsQBarMin, BarGreen);
                                // Both bars are drawn with the scale minimum as value and as peak,
                                // which empties them under the new scale until the first catvAct
                                // packet. The two limit charts follow and use the scales just
                                // parsed.
                                SetSignalLevel(xr3.rxSR.catvsLBarMin, xr3.rxSR.catvsLBarMin, BarGreen);

                                //Set limits
                                SetSignalLevelLim(xr3.rxSR.catvLevMin, xr3.rxSR.catvLevMinWarn,
                                        xr3.rxSR.catvLevMax, xr3.rxSR.catvLevMaxWarn);

                                // Quality limits are drawn on the same 0-based quality axis as the
                                // reading, so the bands line up with the bar beside them.
                                SetSignalQualityLim(xr3.rxSR.catvQualMin, xr3.rxSR.catvQualMinWarn,
                                        xr3.rxSR.catvQualMax, xr3.rxSR.catvQualMaxWarn);

                                break;

                            // Like the satellite active case, but the bar colors come from the
                            // limits rather than the lock status. Both UNDR and UNDER are replaced
                            // by the scale minimum here, so either spelling parses.
                            case hdrDef.catvAct: //CATV Status update
                                if (gSLBarMin == null)
                                    break;

                                tvLockStatus.setText(xr3.rxSR.CatvLock);
                                tvLevelUnit.setText(xr3.rxSR.catvLevelUnits);
                                tvLevel.setText(xr3.rxSR.CatvSigLevel);
                                tvQuality.setText(xr3.rxSR.CatvSigQuality);
                                tvQualityUnit.setText(xr3.rxSR.catvQualUnits);

                                // catvType comes from the last catvStat packet and is checked for
                                // null before use; with no NTSC type the audio value is blanked.
                                if(xr3.rxSR.catvType != null && xr3.rxSR.catvType.equals("NTSC"))
                                    tvCatvAudioLev.setText(xr3.rxSR.CatvAudioLvl);
                                else
                                    tvCatvAudioLev.setText("");

                                switch (xr3.rxSR.CatvSigQuality)
                                {
                                    case "OVER":
                                        xr3.rxSR.CatvSigQuality = Float.toString(gSQBarMax);
                                        break;

                                    case "UNDR":
                                    case "UNDER":
                                        xr3.rxSR.CatvSigQuality = Float.toString(gSQBarMin);
                                        break;
                                }

                                switch (xr3.rxSR.CatvSigQltyPeak)
                                {
                                    case "OVER":
                                        xr3.rxSR.CatvSigQltyPeak = Float.toString(gSQBarMax);
                                        break;

                                    case "UNDR":
                                    case "UNDER":
                                        xr3.rxSR.CatvSigQltyPeak = Float.toString(gSQBarMin);
                                        break;
                                }

                                switch (xr3.rxSR.CatvSigLevel)
                                {
                                    case "OVER":
                                        xr3.rxSR.CatvSigLevel = Float.toString(gSLBarMax);
                                        break;

                                    case "UNDR":
                                    case "UNDER":
                                        xr3.rxSR.CatvSigLevel = Float.toString(gSLBarMin);
                                        break;
                                }

                                switch (xr3.rxSR.CatvSigLevelPeak)
                                {
                                    case "OVER":
                                        xr3.rxSR.CatvSigLevelPeak = Float.toString(gSLBarMax);
                                        break;

                                    case "UNDR":
                                    case "UNDER":
                                        xr3.rxSR.CatvSigLevelPeak = Float.toString(gSLBarMin);
                                        break;
                                }

                                // Here the lock status only sets the icon; it does not choose the
                                // bar color.
                                if(xr3.rxSR.CatvLock.equals("LOCK"))
                                {
                                    ivLock.setImageResource(R.mipmap.lock);
                                }
                                else
                                    ivLock.setImageResource(0);

                                // Above max is red, above max warn is yellow, above min warn is
                                // green, above min is yellow, and anything else keeps the initial
                                // red. With limits min 0, min warn 3, max warn 15 and max 17, a
                                // quality of 16 is yellow, 10 is green, 2 is yellow and -1 is red.
                                // A missing limit makes the parse throw, and this packet's bars
                                // are not redrawn.
                                if(Float.parseFloat(xr3.rxSR.CatvSigQuality) > Float.parseFloat(xr3.rxSR.catvQualMax))
                                    sigQualityColor = BarRed;
                                else if(Float.parseFloat(xr3.rxSR.CatvSigQuality) > Float.parseFloat(xr3.rxSR.catvQualMaxWarn))
                                    sigQualityColor = BarYellow;
                                else if(Float.parseFloat(xr3.rxSR.CatvSigQuality) > Float.parseFloat(xr3.rxSR.catvQualMinWarn))
                                    sigQualityColor = BarGreen;
                                else if(Float.parseFloat(xr3.rxSR.CatvSigQuality) > Float.parseFloat(xr3.rxSR.catvQualMin))
                                    sigQualityColor = BarYellow;

                                SetSignalQuality(xr3.rxSR.CatvSigQuality, xr3.rxSR.CatvSigQltyPeak, sigQualityColor);

                                // Same grading for level. With limits min 0, min warn 3, max warn
                                // 15 and max 17, a level of 18 is red and 3 is yellow, because the
                                // comparisons are strict.
                                if(Float.parseFloat(xr3.rxSR.CatvSigLevel) > Float.parseFloat(xr3.rxSR.catvLevMax))
                                    sigLevelColor = BarRed;
                                else if(Float.parseFloat(xr3.rxSR.CatvSigLevel) > Float.parseFloat(xr3.rxSR.catvLevMaxWarn))
                                    sigLevelColor = BarYellow;
                                else if(Float.parseFloat(xr3.rxSR.CatvSigLevel) > Float.parseFloat(xr3.rxSR.catvLevMinWarn))
                                    sigLevelColor = BarGreen;
                                else if(Float.parseFloat(xr3.rxSR.CatvSigLevel) > Float.parseFloat(xr3.rxSR.catvLevMin))
                                    sigLevelColor = BarYellow;

                                SetSignalLevel(xr3.rxSR.CatvSigLevel, xr3.rxSR.CatvSigLevelPeak, sigLevelColor);
                                // Uses the CatvSig strings after OVER and UNDER were replaced
                                // above, so the sound mapping can parse them.
                                processSoundOptionCatv(xr3.rxSR.CatvSoundOption);
                                break;
                        }
                        break;

                    // Screen changes asked for by the meter: a packet of this type or the ones
                    // below with sub type noSub opens the matching activity and finishes this one;
                    // other sub types are ignored.
                    case hdrDef.azEl:
                        if(xr3.header.subType.equals(hdrDef.noSub))
                        {
                            intent = new Intent(SatRunActivity.this, AzElActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;

                    case hdrDef.limitZip:
                        if(xr3.header.subType.equals(hdrDef.noSub))
                        {
                            intent = new Intent(SatRunActivity.this, LimitsZipActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;

                    case hdrDef.limitMain:
                        if(xr3.header.subType.equals(hdrDef.noSub))
                        {
                            intent = new Intent(SatRunActivity.this, LimitMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;

                    case hdrDef.limitScan:
                        if(xr3.header.subType.equals(hdrDef.noSub))
                        {
                            intent = new Intent(SatRunActivity.this, LimitScanActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;

                    case hdrDef.fileSave:
                        if(xr3.header.subType.equals(hdrDef.noSub))
                        {
                            intent = new Intent(SatRunActivity.this, SaveActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                }
            }
            else
                xr3.MessageBox(SatRunActivity.this, "ERROR", "Data received from meter is invalid.");
        }
        catch (Exception e)
        {
            // Exceptions from any handler above end up here. The packet's remaining updates are
            // skipped, and no error box is shown, unlike the invalid-data case.
            e.printStackTrace();
        }
    }

    /**
     * Blanks readings and soft-key labels, hides the PolVol key and the frequency deviation, and
     * turns the beep off. It is called at start-up, after a blocking version check and for every
     * mail type other than CONNECTED.
     */
    private void ClearScreenData()
    {
        // The quality chart gets value and peak 0, which is parsed and drawn against the current
        // quality axis.
        SetSignalQuality("0", "0", Color.RED);
        // The special value clear makes SetSignalLevel draw a single background-colored bar at
        // gSLBarMin and leave the axis range alone; the empty peak is never parsed.
        SetSignalLevel("clear", "", 0);

        tvOrbit.setText("");
        tvSatellite.setText("");
        tvTransponder.setText("");
        tvFrequency.setText("");
        tvPolVol.setText("");
        tvLockStatus.setText("");
        tvLevel.setText("");
        tvQuality.setText("");
        tvCatvAudioTxt.setText("");
        tvCatvAudioLev.setText("");
        tvCatvAudioUnits.setText("");
        tvCatvChanNum.setText("");
        tvCatvFreq.setText("");
        tvCatvPlan.setText("");
        tvCatvType.setText("");
        ivBattery.setImageResource(0);
        ivLock.setImageResource(0);
        btnAZEL.setText("");
        btnLNB.setText("");
        btnPolVol.setVisibility(View.INVISIBLE);
        btnMENU.setText("");
        btnID.setText("");
        gQualityUnit = "";
        gLevelUnit = "";
        ShowFreqDev(false, ""); //Set freq dev label and value
        // Setting OFF stops the beep until the next active packet sets the mode again.
        beepType = EnumBeepType.OFF;
    }

    /**
     * Builds a dialog from the prompt layout. Its OK and second buttons are kept in fields so
     * meter keys and the ID button can click them while it is open. Cancel and OK both answer
     * alertFirstButton, and the second button answers alertSecondButton; each handler sends only
     * when bKeyPressTransmit is set, then dismisses the dialog and resets both flags.
     */
    private void CustomMessageBox(String strPrompt, String strScan)
    {
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.prompt, null);

        final AlertDialog alertD = new AlertDialog.Builder(this).create();

        TextView tvPrompt = textEntryView.findViewById(R.id.tvPrompt);

        // These are fields, not locals, because BindPacketData clicks btnOk and the ID listener
        // clicks btnScan; each new box replaces the previous ones.
        btnOk = textEntryView.findViewById(R.id.btnPositive);
        btnScan = textEntryView.findViewById(R.id.btnNegative);

        // Touches outside do not close the box, so it closes only through its buttons or the Back
        // key, and each of those answers the meter.
        alertD.setCanceledOnTouchOutside(false);

        //Message
        tvPrompt.setText(strPrompt);

        //Buttons
        btnOk.setText(R.string.strOK);

        // An empty second-button text hides that button. A null text throws before the dialog is
        // shown, and gCustomMsgBoxVisible stays as it was.
        if(strScan.length() == 0)
            btnScan.setVisibility(View.INVISIBLE);
        else
        {
            btnScan.setVisibility(View.VISIBLE);
            btnScan.setText(strScan);
        }

        // Back cancels the dialog and is answered like OK, with alertFirstButton.
        alertD.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if(bKeyPressTransmit)
                    Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.alertFirstButton));
                alertD.dismiss();

                gCustomMsgBoxVisible = false;
                bKeyPressTransmit = true;
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(bKeyPressTransmit)
                    Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.alertFirstButton));
                alertD.dismiss();

                gCustomMsgBoxVisible = false;
                bKeyPressTransmit = true;
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(bKeyPressTransmit)
                    Send(xr3.setCommPacket(hdrDef.satRun, hdrDef.noSub, txSatRun.alertSecondButton));
                alertD.dismiss();

                gCustomMsgBoxVisible = false;
                bKeyPressTransmit = true;
            }
        });

        alertD.setView(textEntryView);
        alertD.show();

        // Set after show(); from here on, meter ENTER, MENU and ID keys are sent to this dialog's
        // buttons.
        gCustomMsgBoxVisible = true;
    }

    /**
     * The text is the polarity alone when the LNB reads LNB OFF in any case, otherwise polarity
     * and voltage on two lines; for example, polarity H, voltage 18V and LNB 1 give H and 18V on
     * two lines. softKey puts the text on btnPolVol, otherwise on tvPolVol, and the other view is
     * emptied and hidden. A null lnb throws at toUpperCase and is only printed.
     */
    private void ShowPolVolSoftKey(boolean softKey, String polarity, String voltage, String lnb)
    {
        try
        {
            //Append the voltage unless the LNB is off
            if(!"LNB OFF".equals(lnb.toUpperCase()))
                polarity = polarity + "\n" + voltage;

            if(softKey)
            {
                btnPolVol.setVisibility(View.VISIBLE);
                btnPolVol.setText(polarity);
                tvPolVol.setText("");
                tvPolVol.setVisibility(View.INVISIBLE);
            }

            else
            {
                tvPolVol.setText(polarity);
                tvPolVol.setVisibility(View.VISIBLE);
                btnPolVol.setText("");
                btnPolVol.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void ShowFreqDev(boolean visible, String value)
    {
        try
        {
            // The value is written even when it will be hidden, so the field is current when the
            // flag next turns on.
            tvFreqDev.setText(value);

            if (visible)
            {
                tvFreqDevLabel.setVisibility(View.VISIBLE);
                tvFreqDev.setVisibility(View.VISIBLE);
            }
            else
            {
                tvFreqDevLabel.setVisibility(View.INVISIBLE);
                tvFreqDev.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Information-only box whose OK button just closes it; blocking is done by the caller through
     * ForceClose and the xr3 flags.
     */
    private void MainCodeErrorMessageBox(String title, String message)
    {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * All outgoing packets pass through here; nothing is sent while connManager is null.
     */
    private void Send(String message)
    {
        if (connManager != null)
            connManager.Send(message);
    }

    /**
     * Only status text, with data false, reaches tvOutput; meter packets passed with data true are
     * not shown.
     */
    private void Output(String message, boolean data)
    {
        if(!data) //Not interested in data from meter
            tvOutput.setText(message);
    }

    /**
     * Has to run after setContentView and before ClearScreenData, CreateBarGraphs and the
     * listeners, which all use these fields. The dialog's btnOk and btnScan are bound in
     * CustomMessageBox instead.
     */
    private void BindViews()
    {
        ibtnAbout = findViewById(R.id.ibtnAbout);
        ibtnScreenShot = findViewById(R.id.ibtnScreenShot);
        ibtnSettings = findViewById(R.id.ibtnSettings);
        ibtnHelp = findViewById(R.id.ibtnHelp);
        ibtnUp = findViewById(R.id.ibtnUp);
        ibtnDown = findViewById(R.id.ibtnDown);
        ibtnRight = findViewById(R.id.ibtnRight);
        ibtnLeft = findViewById(R.id.ibtnLeft);
        btnEnter = findViewById(R.id.btnEnter);
        ibtnSoundOption = findViewById(R.id.ibtnSoundOption);

        tvOutput = findViewById(R.id.tvOutput);
        ivBattery = findViewById(R.id.ivBattery);

        btnSYST = findViewById(R.id.btnSyst);
        btnID = findViewById(R.id.btnId);
        btnAZEL = findViewById(R.id.btnAzEl);
        btnPolVol = findViewById(R.id.btnPolVol);
        btnLNB = findViewById(R.id.btnLnb);
        btnMENU = findViewById(R.id.btnMenu);
        bcSigLev = findViewById(R.id.bcSigLev);
        bcSigQlty = findViewById(R.id.bcSigQlty);
        bcSigLevLim = findViewById(R.id.bcSigLevLim);
        bcSigQltyLim = findViewById(R.id.bcSigQltyLim);

        // tvTransponder is bound to the view whose id is tvSatToggle.
        tvTransponder = findViewById(R.id.tvSatToggle);
        tvFrequency = findViewById(R.id.tvFrequency);
        tvSatellite = findViewById(R.id.tvSatellite);
        tvLockStatus = findViewById(R.id.tvLockStatus);
        tvOrbit = findViewById(R.id.tvOrbit);
        tvLevel = findViewById(R.id.tvLevel);
        tvQuality = findViewById(R.id.tvQuality);
        tvQualityUnit = findViewById(R.id.tvQualityUnit);
        tvLevelUnit = findViewById(R.id.tvLevelUnit);
        tvFreqDevLabel = findViewById(R.id.tvFreqDevLabel);
        tvFreqDev = findViewById(R.id.tvFreqDev);
        tvPolVol = findViewById(R.id.tvPolVol);

        ivLock = findViewById(R.id.ivLock);

        tvCatvPlan = findViewById(R.id.tvCatvPlan);
        tvCatvChText = findViewById(R.id.tvCatvChText);
        tvCatvChanNum = findViewById(R.id.tvCatvChanNum);
        tvCatvChName = findViewById(R.id.tvCatvChName);
        tvCatvFreq = findViewById(R.id.tvCatvFreq);
        tvCatvFrqLbl = findViewById(R.id.tvCatvFrqLbl);
        tvCatvType = findViewById(R.id.tvCatvType);
        tvCatvAudioTxt = findViewById(R.id.tvCatvAudioTxt);
        tvCatvAudioLev = findViewById(R.id.tvCatvAudioLev);
        tvCatvAudioUnits = findViewById(R.id.tvCatvAudioUnits);

        satBar = findViewById(R.id.satBar);
        catvBar = findViewById(R.id.catvBar);
        freqBox = findViewById(R.id.freqBox);
        chanBox = findViewById(R.id.chanBox);
    }

    // Builds the x.x.x.255 broadcast address from a little-endian IPv4 int
    public String intToBroadcastIp(int value) {
        // The low byte becomes the first octet, so the three lowest bytes are printed in order
        // from least significant, and the top byte is replaced by 255.
        return (value& 0xFF) + "." + ((value>>8)&0xFF) + "." + ((value>>16)&0xFF) +
                "." + "255";
    }

    /**
     * Besides returning reachability, it sets UDPListener.subnet and starts a udpTask on every
     * call, so each poll also runs discovery. On Android 7 and later with an active network, it
     * may bind or unbind the process network and returns true only for a completed Wi-Fi
     * association or an enabled hotspot; in all other cases it returns whether any network is
     * active.
     */
    private boolean isNetworkAvailable()
    {
        boolean bReturn = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();

        String broadcastAdd = "";
        // When DHCP reports no gateway, the fixed fallback broadcast address is used instead of
        // one derived from the gateway.
        if (dhcp.gateway == 0)
            broadcastAdd = "192.168.43.255";
        else
            broadcastAdd = intToBroadcastIp(dhcp.gateway);

        // Written before the task is queued, so the subnet is already in place when discovery
        // starts.
        UDPListener.subnet = broadcastAdd;
        //Just run the check
        udpTask task = new udpTask();
        // execute runs discovery in the background, so this method returns before there is a
        // result; onPostExecute stores it later on the main thread.
        task.execute("");

        //Android 7+
        if (activeNetworkInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // hotspotEnabled stays false unless the reflective call below succeeds, so any failure
            // treats the device as a plain Wi-Fi client.
            boolean hotspotEnabled = false;
            Method method = null;

            try
            {
                // isWifiApEnabled is reached by reflection because it is not a public WifiManager
                // method; setAccessible is needed for a non-public declared method.
                method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
                method.setAccessible(true);
                hotspotEnabled = (Boolean) method.invoke(wifiManager);
            }
            catch (Throwable ignored) { }

            NetworkRequest.Builder request = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            Network[] netArray = connectivityManager.getAllNetworks();

            // Stops at the first network that matches either rule; if none matches, the current
            // process binding is left as it is.
            for (Network net: netArray)
            {
                NetworkInfo netInfo = connectivityManager.getNetworkInfo(net);

                //Client: bind the process to the WiFi network
                if(!hotspotEnabled && netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI
                    && netInfo.isConnected())
                {
                    // Binding sends this process's sockets over the Wi-Fi network even when
                    // another network, such as mobile data, is the system default.
                    connectivityManager.bindProcessToNetwork(net);
                    break;
                }

                //Hotspot: clear the process binding
                else if(hotspotEnabled && netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_WIFI
                    && netInfo.isConnected())
                {
                    // When hosting a hotspot, passing null clears any earlier binding so traffic
                    // follows the default network again.
                    connectivityManager.bindProcessToNetwork(null);
                    break;
                }
            }

            //Check network type, WiFi or cellular
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Supplicant state is read only while Wi-Fi is enabled; otherwise it stays null and
            // only the hotspot can make the result true.
            SupplicantState supState;

            //No supplicant state when WiFi is disabled
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                supState = wifiInfo.getSupplicantState();
            else
                supState = null;

            // For example: Wi-Fi enabled and associated gives true; Wi-Fi off with the hotspot on
            // gives true; Wi-Fi enabled but still authenticating gives false, even with mobile
            // data active.
            bReturn = supState == SupplicantState.COMPLETED || hotspotEnabled;
        }
        else //No active network, or Android versions < 7
        {
            // Below Android 7, or with no active network, any active network counts as available,
            // whatever its type.
            bReturn = activeNetworkInfo != null;
        }

        return bReturn;
    }

    /**
     * Draws two bars at the same x position: the peak entry first in grey, then the current value
     * in the given color, so the level is drawn over the peak. The axis range is reset from
     * gSQBarMin and gSQBarMax on every call, so a new scale from a stat packet applies at the next
     * draw. If sig or peak fails to parse, the chart keeps its previous data.
     */
    private void SetSignalQuality(String sig, String peak, int color)
    {
        float sigLev = 0, peakLev = 0;

        try
        {
            sigLev = Float.parseFloat(sig);
            peakLev = Float.parseFloat(peak);

            ArrayList<BarEntry> yVal = new ArrayList<BarEntry>(); //ArrayList of type BarEntry to hold the value to display

            //Draw in order peak, then level
            yVal.add(new BarEntry(0, new float[]{peakLev}));
            yVal.add(new BarEntry(0, new float[]{sigLev}));

            BarDataSet dataset = new BarDataSet(yVal, "quality");
            dataset.setDrawValues(false);
            // Colors are given in entry order, so index 0 colors the peak entry and index 1 the
            // level entry.
            dataset.setColors(new int[]{BarPeakColor, color});

            BarData bData = new BarData(dataset);
            bcSigQlty.setData(bData);

            bcSigQlty.getAxisLeft().setAxisMaxValue(gSQBarMax);
            bcSigQlty.getAxisLeft().setAxisMinValue(gSQBarMin);

            bcSigQlty.getAxisRight().setAxisMaxValue(gSQBarMax);
            bcSigQlty.getAxisRight().setAxisMinValue(gSQBarMin);

            bcSigQlty.invalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws quality limit bands as five overlapping bars at x 0, added from the top boundary down,
     * each drawn over the last. With scale 0 to 80 and limits min 20, min warn 25, max warn 60 and
     * max 70, what stays visible is red from 70 to 80, yellow from 60 to 70, green from 25 to 60,
     * yellow from 20 to 25 and red from 0 to 20. A parse failure leaves the old chart.
     */
    private void SetSignalQualityLim(String qualMin, String qualMinWarn, String qualMax, String qualMaxWarn)
    {
        try
        {
            //Draw from the top of the scale down
            ArrayList<BarEntry> yVal = new ArrayList<BarEntry>(); //ArrayList of type BarEntry to hold the value to display

            float fqualMin = Float.parseFloat(qualMin);
            float fqualMinWarn = Float.parseFloat(qualMinWarn);
            float fqualMax = Float.parseFloat(qualMax);
            float fqualMaxWarn = Float.parseFloat(qualMaxWarn);

            // The first entry spans the whole scale, so anything above the max limit stays red.
            yVal.add(new BarEntry(0, new float[]{gSQBarMax}));
            yVal.add(new BarEntry(0, new float[]{fqualMax}));
            yVal.add(new BarEntry(0, new float[]{fqualMaxWarn}));
            yVal.add(new BarEntry(0, new float[]{fqualMinWarn}));
            yVal.add(new BarEntry(0, new float[]{fqualMin}));


            BarDataSet dataset = new BarDataSet(yVal, "quality");
            dataset.setDrawValues(false);

            //Red, yellow, green, yellow, red
            dataset.setColors(new int[]{BarRed, BarYellow, BarGreen, BarYellow, BarRed});

            BarData bData = new BarData(dataset);
            bcSigQltyLim.setData(bData);

            bcSigQltyLim.getAxisLeft().setAxisMaxValue(gSQBarMax);
            bcSigQltyLim.getAxisLeft().setAxisMinValue(gSQBarMin);

            bcSigQltyLim.getAxisRight().setAxisMaxValue(gSQBarMax);
            bcSigQltyLim.getAxisRight().setAxisMinValue(gSQBarMin);

            // Set after setData because it changes the BarData now attached to the chart; 0.15 of
            // an x unit, within the 0 to 1 x range set in CreateBarGraphs.
            bcSigQltyLim.getBarData().setBarWidth(.15f);

            bcSigQltyLim.invalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws the level bar from stacked entries whose first value is -80. Four cases: the special
     * value clear; sig above 0; sig at or below 0 with the peak equal to gSLBarMin; and sig at or
     * below 0 with any other peak. Each colors array matches its segment count: 3 + 2 = 5, 2, and
     * 2 + 2 = 4. The axis range is reset for every drawn value but not for clear.
     */
    private void SetSignalLevel(String sig, String peak, int color)
    {
        //ArrayList of type BarEntry to hold the value to display
        ArrayList<BarEntry> yVal = new ArrayList<BarEntry>();
        BarDataSet dataset = null;

        try
        {
            //Clear the bar graph
            if (sig.equals("clear"))
            {
                // Clear draws one bar at the scale minimum in the background color; the peak
                // argument is never parsed on this path.
                yVal.add(new BarEntry(0, new float[]{gSLBarMin}));
                dataset = new BarDataSet(yVal, "level");
                dataset.setColor(BarBackground);

                BarData bData = new BarData(dataset);
                bcSigLev.setData(bData);
            }
            //Draw the bar graph
            else
            {
                // sig and peak are parsed before any entry is added, so a value that does not
                // parse throws and the chart keeps its previous data.
                float sigLev = 0 + Float.parseFloat(sig);
                Float peakLev = 0 + Float.parseFloat(peak);

                // For example, sig 3 takes this branch; sig -50 with peak equal to gSLBarMin takes
                // the single-entry branch; sig -50 with peak -45 takes the two-entry branch.
                if (sigLev > 0)
                {
                    //If bar spans both positive and negative space
                    yVal.add(new BarEntry(0, new float[]{-80f, peakLev, 120f}));
                    // The peak entry has three segments and the level entry two, which is why five
                    // colors follow.
                    yVal.add(new BarEntry(0, new float[]{-80f, sigLev}));

                    dataset = new BarDataSet(yVal, "level");

                    //Peak, peak, background, level, level
                    dataset.setColors(new int[]{BarPeakColor, BarPeakColor, BarBackground, color, color});
                    dataset.setDrawValues(false);

                    //Create the bar graph
                    BarData bData = new BarData(dataset);
                    bcSigLev.setData(bData);
                }
                else if (sigLev <= 0)
                {
                    //If bar spans negative space only
                    if (peakLev.equals(gSLBarMin))
                    {
                        //Peak is at the bottom of the scale
                        yVal.add(new BarEntry(0, new float[]{-80f, sigLev}));

                        // peakLev is a boxed Float, so equals compares it with gSLBarMin by value;
                        // for example, peak "-75" against a scale minimum of -75.0 matches, and
                        // only the level entry is drawn.
                        dataset = new BarDataSet(yVal, "level");

                        //Level, background
                        dataset.setColors(new int[]{color, BarBackground});
                        dataset.setDrawValues(false);

                        //Create the bar graph
                        BarData bData = new BarData(dataset);
                        bcSigLev.setData(bData);
                    }
                    else
                    {
                        yVal.add(new BarEntry(0, new float[]{-80f, peakLev})); //Peak point
                        yVal.add(new BarEntry(0, new float[]{-80f, sigLev})); //Sig level

                        dataset = new BarDataSet(yVal, "level");

                        // A peak above 0 with a level at or below 0 uses grey for both peak
                        // segments and the level's upper segment; otherwise those upper segments
                        // use the background color.
                        if (peakLev > 0)
                            dataset.setColors(new int[]{BarPeakColor, BarPeakColor, color, BarPeakColor});
                        else
                            dataset.setColors(new int[]{BarPeakColor, BarBackground, color, BarBackground});

                        dataset.setDrawValues(false);

                        //Create the bar graph
                        BarData bData = new BarData(dataset);
                        bcSigLev.setData(bData);
                    }
                }

                // Set on every drawn value so a scale changed by a stat or catvStat packet takes
                // effect at the next update.
                bcSigLev.getAxisLeft().setAxisMaxValue(gSLBarMax);
                bcSigLev.getAxisLeft().setAxisMinValue(gSLBarMin);

                bcSigLev.getAxisRight().setAxisMaxValue(gSLBarMax);
                bcSigLev.getAxisRight().setAxisMinValue(gSLBarMin);
            }

            bcSigLev.invalidate();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds one stacked bar of six segments, the sizes of the bands between the scale ends and
     * the four limits, and chooses among seven formulas by where zero falls. The branches are
     * tested in order, so each later one runs only when the earlier conditions failed; the last
     * one covers a scale and limits that cross zero above the max warning. A parse failure leaves
     * the old chart.
     */
    private void SetSignalLevelLim(String levMin, String levMinWarn, String levMax, String levMaxWarn)
    {
        try
        {
            ArrayList<BarEntry> yVal = new ArrayList<BarEntry>(); //ArrayList of type BarEntry to hold the value to display

            float fLevMin = 0 + Float.parseFloat(levMin);
            float fLevMinWarn = 0 + Float.parseFloat(levMinWarn);
            float fLevMax = 0 + Float.parseFloat(levMax);
            float fLevMaxWarn = 0 + Float.parseFloat(levMaxWarn);
            float val1, val2, val3, val4, val5, val6;

            int colors[];

            // The whole scale is at or below zero. For example, scale -75 to -35 with limits -70,
            // -65, -45 and -40 gives -75, -5, -5, -20, -5 and -5: the scale minimum, then each
            // band as a negative difference.
            if (gSLBarMax <= 0)
            {
                //Draw in order background, then level
                val1 = gSLBarMin;
                val2 = (gSLBarMin - fLevMin);
                val3 = (fLevMin - fLevMinWarn);
                val4 = (fLevMinWarn - fLevMaxWarn);
                val5 = (fLevMaxWarn - fLevMax);
                val6 = (fLevMax - gSLBarMax);
                yVal.add(new BarEntry(0, new float[]{val1, val2, val3, val4, val5, val6}));
                colors = new int[]{BarRed, BarRed, BarYellow, BarGreen, BarYellow, BarRed};
            }
            else if (gSLBarMin >= 0)
            {
                //Draw in order background, then level
                val1 = gSLBarMin;
                // The whole scale is at or above zero. For example, scale 0 to 40 with limits 5,
                // 10, 30 and 35 gives 0, 5, 5, 20, 5 and 5.
                val2 = fLevMin - gSLBarMin;
                val3 = fLevMinWarn - fLevMin;
                val4 = fLevMaxWarn - fLevMinWarn;
                val5 = fLevMax - fLevMaxWarn;
                val6 = gSLBarMax - fLevMax;
                yVal.add(new BarEntry(0, new float[]{val1, val2, val3, val4, val5, val6}));
                colors = new int[]{BarRed, BarRed, BarYellow, BarGreen, BarYellow, BarRed};
            }
            else if (gSLBarMin < 0 && fLevMin >= 0)
            {
                //Draw in order background, then level
                val1 = gSLBarMin;
                // The scale crosses zero but the min limit is not negative, so the lower band is
                // the min limit itself rather than a difference from the scale minimum.
                val2 = fLevMin;
                val3 = fLevMinWarn - fLevMin;
                val4 = fLevMaxWarn - fLevMinWarn;
                val5 = fLevMax - fLevMaxWarn;
                val6 = gSLBarMax - fLevMax;
                yVal.add(new BarEntry(0, new float[]{val1, val2, val3, val4, val5, val6}));
                colors = new int[]{BarRed, BarRed, BarYellow, BarGreen, BarYellow, BarRed};
            }
            else if (fLevMin < 0 && fLevMinWarn >= 0)
            {
                //Draw in order background, then level
                val1 = gSLBarMin - fLevMin;
                // Zero falls between the min limit and the min warning, so both of those are
                // stored as they are, and the first segment becomes the part of the scale below
                // the min limit.
                val2 = fLevMin;
                val3 = fLevMinWarn;
                val4 = fLevMaxWarn - fLevMinWarn;
                val5 = fLevMax - fLevMaxWarn;
                val6 = gSLBarMax - fLevMax;
                yVal.add(new BarEntry(0, new float[]{val1, val2, val3, val4, val5, val6}));
                colors = new int[]{BarRed, BarYellow, BarYellow, BarGreen, BarYellow, BarRed};
            }
            else if (fLevMinWarn < 0 && fLevMaxWarn >= 0)
            {
                //Draw in order background, then level
                val1 = gSLBarMin - fLevMin;
                // Zero falls between the min warning and the max warning, so those two are stored
                // as they are and both of their bands are green.
                val2 = fLevMin - fLevMinWarn;
                val3 = fLevMinWarn;
                val4 = fLevMaxWarn;
                val5 = fLevMax - fLevMaxWarn;
                val6 = gSLBarMax - fLevMax;
                yVal.add(new BarEntry(0, new float[]{val1, val2, val3, val4, val5, val6}));
                colors = new int[]{BarRed, BarYellow, BarGreen, BarGreen, BarYellow, BarRed};

            }
            else if (fLevMaxWarn < 0 && fLevMax >= 0)
            {
                //Draw in order background, then level
                val1 = gSLBarMin - fLevMin;
                // Zero falls between the max warning and the max limit, so those two are stored as
                // they are and both of their bands are yellow.
                val2 = fLevMin - fLevMinWarn;
                val3 = fLevMinWarn - fLevMaxWarn;
                val4 = fLevMaxWarn;
                val5 = fLevMax;
                val6 = gSLBarMax - fLevMax;
                yVal.add(new BarEntry(0, new float[]{val1, val2, val3, val4, val5, val6}));
                colors = new int[]{BarRed, BarYellow, BarGreen, BarYellow, BarYellow, BarRed};
            }
            else
            {
                //Draw in order background, then level
                val1 = gSLBarMin - fLevMin;
                // Remaining case: the max limit is still negative while the scale maximum is
                // positive, so the max limit and the scale maximum are stored as they are.
                val2 = fLevMin - fLevMinWarn;
                val3 = fLevMinWarn - fLevMaxWarn;
                val4 = fLevMaxWarn - fLevMax;
                val5 = fLevMax;
                val6 = gSLBarMax;
                yVal.add(new BarEntry(0, new float[]{val1, val2, val3, val4, val5, val6}));
                colors = new int[]{BarRed, BarYellow, BarGreen, BarYellow, BarRed, BarRed};
            }

            // The six colors chosen by the branch above are applied to the six segments in order.
            BarDataSet dataset = new BarDataSet(yVal, "lev");
            dataset.setDrawValues(false);

            //Red, yellow, green, yellow, red
            dataset.setColors(colors);

            //Create the bar graph
            BarData bData = new BarData(dataset);
            bcSigLevLim.setData(bData);

            bcSigLevLim.getAxisLeft().setAxisMaxValue(gSLBarMax);
            bcSigLevLim.getAxisLeft().setAxisMinValue(gSLBarMin);

            bcSigLevLim.getAxisRight().setAxisMaxValue(gSLBarMax);
            bcSigLevLim.getAxisRight().setAxisMinValue(gSLBarMin);

            // Set after setData because it changes the BarData now attached to the chart; 0.1 of
            // an x unit, inside the 0 to 1 x range CreateBarGraphs gives this chart.
            bcSigLevLim.getBarData().setBarWidth(.1f);

            bcSigLevLim.invalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the four charts once: no description, legend, grid lines, scaling or x labels, a
     * labelled left axis and an unlabelled right axis. Level charts start at -75 to -35 and
     * quality charts at 0 to 80, matching the field defaults. The limit charts also get an x range
     * of 0 to 1. Each limit chart starts with the same BarData object as its reading chart, until
     * SetSignalLevelLim or SetSignalQualityLim gives it its own.
     */
    private void CreateBarGraphs()
    {

        //Create the bar graph up front
        ArrayList<BarEntry> yVal = new ArrayList<BarEntry>();

        // A single zero bar gives the chart data to render before the first packet;
        // ClearScreenData replaces it right after onCreate calls this method.
        yVal.add(new BarEntry(0, new float[]{0f}));
        BarDataSet dataset = new BarDataSet(yVal, "level");
        dataset.setDrawValues(false);

        BarData bData = new BarData(dataset);
        bcSigLev.setData(bData);
        bcSigLev.setDescription(""); //Hide the description label
        bcSigLev.setFitBars(true);
        bcSigLev.setScaleYEnabled(false);
        bcSigLev.setScaleXEnabled(false);

        bcSigLev.getLegend().setEnabled(false);
        bcSigLev.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        bcSigLev.getXAxis().setDrawGridLines(false);
        bcSigLev.getXAxis().setDrawLabels(false);
        bcSigLev.getAxisRight().setDrawLabels(false);
        bcSigLev.getAxisRight().setDrawGridLines(false);

        // These ranges repeat the gSL field defaults, so until a stat packet arrives the axes and
        // the scale fields agree.
        bcSigLev.getAxisLeft().setAxisMaxValue(-35f);
        bcSigLev.getAxisLeft().setAxisMinValue(-75f);
        bcSigLev.getAxisLeft().setDrawGridLines(false);
        bcSigLev.getAxisLeft().setDrawLabels(true);

        bcSigLev.invalidate();

        //Create the bar graph for quality up front
        ArrayList<BarEntry> yVal1 = new ArrayList<BarEntry>();

        yVal1.add(new BarEntry(0, new float[]{0f}));
        BarDataSet dataset1 = new BarDataSet(yVal1, "quality");
        dataset1.setDrawValues(false);

        BarData bData1 = new BarData(dataset1);
        bcSigQlty.setData(bData1);
        bcSigQlty.setDescription(""); //Hide the description label
        bcSigQlty.setFitBars(true);
        bcSigQlty.disableScroll();
        bcSigQlty.setScaleYEnabled(false);
        bcSigQlty.setScaleXEnabled(false);

        bcSigQlty.getLegend().setEnabled(false);
        bcSigQlty.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        bcSigQlty.getXAxis().setDrawGridLines(false);
        bcSigQlty.getXAxis().setDrawLabels(false);
        bcSigQlty.getAxisRight().setDrawLabels(false);
        bcSigQlty.getAxisRight().setDrawGridLines(false);

        // These ranges repeat the gSQ field defaults of 0 to 80.
        bcSigQlty.getAxisLeft().setAxisMaxValue(80f);
        bcSigQlty.getAxisLeft().setAxisMinValue(0f);
        bcSigQlty.getAxisLeft().setDrawGridLines(false);
        bcSigQlty.getAxisLeft().setDrawLabels(true);

        bcSigQlty.invalidate();

        //Bar graph for limits
        bcSigQltyLim.setData(bData1);
        // bcSigQltyLim starts with bcSigQlty's BarData, so both show the same zero bar until the
        // quality limits are drawn.
        bcSigQltyLim.setDescription(""); //Hide the description label
        bcSigQltyLim.setFitBars(true);
        bcSigQltyLim.disableScroll();
        bcSigQltyLim.setScaleYEnabled(false);
        bcSigQltyLim.setScaleXEnabled(false);

        bcSigQltyLim.getLegend().setEnabled(false);
        bcSigQltyLim.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        bcSigQltyLim.getXAxis().setDrawGridLines(false);
        bcSigQltyLim.getXAxis().setDrawLabels(false);
        // A fixed x range of 0 to 1 holds the narrow limit bar set by SetSignalQualityLim in
        // place.
        bcSigQltyLim.getXAxis().setAxisMinValue(0f);
        bcSigQltyLim.getXAxis().setAxisMaxValue(1f);
        bcSigQltyLim.getAxisRight().setDrawLabels(false);
        bcSigQltyLim.getAxisRight().setDrawGridLines(false);

        bcSigQltyLim.getAxisLeft().setAxisMaxValue(80f);
        bcSigQltyLim.getAxisLeft().setAxisMinValue(0f);
        bcSigQltyLim.getAxisLeft().setDrawGridLines(false);
        bcSigQltyLim.getAxisLeft().setDrawLabels(true);

        bcSigQltyLim.invalidate();

        //Create the bar graph
        bcSigLevLim.setData(bData);
        // bcSigLevLim likewise starts with bcSigLev's BarData until SetSignalLevelLim replaces it.
        bcSigLevLim.setDescription(""); //Hide the description label
        bcSigLevLim.setFitBars(true);
        bcSigLevLim.disableScroll();
        bcSigLevLim.setScaleYEnabled(false);
        bcSigLevLim.setScaleXEnabled(false);

        bcSigLevLim.getLegend().setEnabled(false);
        bcSigLevLim.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        bcSigLevLim.getXAxis().setDrawGridLines(false);
        bcSigLevLim.getXAxis().setDrawLabels(false);
        bcSigLevLim.getXAxis().setAxisMinValue(0f);
        bcSigLevLim.getXAxis().setAxisMaxValue(1f);
        bcSigLevLim.getAxisRight().setDrawLabels(false);
        bcSigLevLim.getAxisRight().setDrawGridLines(false);

        bcSigLevLim.getAxisLeft().setAxisMaxValue(-35f);
        bcSigLevLim.getAxisLeft().setAxisMinValue(-75f);
        bcSigLevLim.getAxisLeft().setDrawGridLines(false);
        bcSigLevLim.getAxisLeft().setDrawLabels(true);

        bcSigLevLim.invalidate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        // Permission results are passed to xr3 together with this activity as context.
        xr3.onRequestPermissionsResult(SatRunActivity.this, this, requestCode, permissions, grantResults);
    }

    /**
     * Built in onCreate; onStart connects it and reports a view of this screen, and onStop ends
     * that view and disconnects.
     */
    private GoogleApiClient client;

    @Override
    public void onStart()
    {
        super.onStart();
        client.connect();
        // The same title and URIs are built again in onStop so that start and end describe the
        // same view.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "SatelliteRun Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.JalroVio/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "SatelliteRun Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.JalroVio/http/host/path")
        );
        // end is called before disconnect because it uses the connected client.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();

    }

    /**
     * Beep patterns played by toneThread. processSoundOption and processSoundOptionCatv choose
     * them, and ClearScreenData resets the pattern to OFF.
     */
    private enum EnumBeepType
    {
        OFF, SLOW, FAST, SOLID
    }

    /**
     * Back finishes this screen directly, which leads to onDestroy stopping the tone thread and
     * the network poll.
     */
    @Override
    public void onBackPressed()
    {
        this.finish();
    }

    protected void onDestroy()
    {
        // The tone thread ends at its next loop check after threadRun is cleared, so a running
        // write or a sleep of up to one second can still finish after the activity is destroyed.
        super.onDestroy();
        //Kill the beep thread!
        threadRun = false;
        //Stop the network monitor, or each visit to this screen adds one more discovery loop
        MonitorInternetHandler.removeCallbacks(MonitorInternetConnection);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // appPaused tells connManager the screen is in the background; onResume clears it again.
        connManager.appPaused = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        connManager.appPaused = false;
    }

}
