/*
 * Screen for viewing and entering the meter's zip or postal code. It talks to the meter through
 * the shared ConnectionManager, and the XR3 singleton builds and parses the packets. onCreate
 * loads preferences, binds views, routes connection events to processMessage, starts the
 * heartbeat, sends a limit-zip orientationChange packet and starts a connectivity poll that
 * repeats every 3 s. Incoming NEWDATA packets go to BindPacketData. It either fills the zip field
 * and battery icon, answers system messages, or starts another activity and finishes this one.
 * Soft keys and the zip field send packets through Send, and bKeyPressTransmit stops key presses
 * reported by the meter from being sent back.
 */
package com.JalroVio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.JalroVio.XR3.hdrDef;
import com.JalroVio.XR3.rxSysMsgKeyPressCodes;
import com.JalroVio.XR3.txLimZip;

public class LimitsZipActivity extends AppCompatActivity {

    final boolean DEBUG_ON = false;

    /**
     * Used both for the first post in onCreate and for each repost in the runnable, so
     * connectivity is checked about every 3 seconds.
     */
    final int MONITOR_INTERNET_INTERVAL = 3000;  // milliseconds

    /**
     * Singleton from XR3.getInstance(); BindPacketData reads parsed packet fields from it after
     * parse, such as header, rxLZ, rxSMKP and rxSME.
     */
    XR3 xr3;
    /**
     * Shared singleton; onCreate replaces its callback with one bound to this activity, so events
     * go to this screen's processMessage.
     */
    ConnectionManager connManager;

    /**
     * Gates the SK3 and SK6 sends; it is false only during the sk6 branch of BindPacketData. It is
     * separate from xr3.bKeyPressTransmit.
     */
    boolean bKeyPressTransmit = true;

    ImageButton ibtnAbout;
    ImageButton ibtnScreenShot;
    ImageButton ibtnSettings;
    ImageButton ibtnUp, ibtnDown, ibtnLeft, ibtnRight;
    Button btnEnter;
    ImageButton ibtnSoundOption;
    TextView tvOutput;
    android.widget.ImageView ivBattery;
    Button btnSK3, btnSK6;
    EditText etZipCode;
    TextView tvZipLabel;


    /**
     * Removing the pending poll here is the only thing that stops it; otherwise the runnable would
     * keep reposting itself after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MonitorInternetHandler.removeCallbacks(MonitorInternetConnection);
    }


    /**
     * Order matters: xr3 must be fetched before preferences load, BindViews must run before Output
     * writes to tvOutput, and views must exist before listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limits_zip);

        xr3 = XR3.getInstance();
        // Orientation is recorded only while it is still 0, so the first screen's value is kept by
        // later screens.
        if (xr3.orientation == 0)
            xr3.orientation = this.getResources().getConfiguration().orientation;

        xr3.loadPreferences(this, this);

        BindViews();

        connManager = ConnectionManager.getInstance();
        // Every connection event for this screen, whether new data or mail, arrives through this
        // callback.
        connManager.setCallback(new ConnectionManager.OnRaiseEvent() {
            @Override
            public void raiseEvent(ConnectionManager.EnumEvents event) {
                processMessage(event);
            }
        });

        // The heartbeat text comes from xr3 and must be set before HeartBeat(true) turns the
        // heartbeat on.
        connManager.setHeartbeatString( xr3.getHeartBeat() );
        connManager.HeartBeat(true);

        // Passing false makes Output show the connection header text in tvOutput.
        Output(connManager.getHeaderText(), false);

        // Sends a limit-zip packet with no subtype and the orientationChange code; any reply comes
        // back as a NEWDATA event.
        Send(xr3.setCommPacket(hdrDef.limitZip, hdrDef.noSub, txLimZip.orientationChange));

        // Starts the connectivity poll. It reposts itself every 3000 ms until onDestroy removes
        // it.
        MonitorInternetHandler.postDelayed(MonitorInternetConnection, MONITOR_INTERNET_INTERVAL);

        // If any listener setup throws, the exception is printed and the listeners after it are
        // not attached; the activity keeps running.
        try
        {
            ibtnAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xr3.OpenAbout(LimitsZipActivity.this);
                }
            });

            ibtnScreenShot.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    xr3.takeScreenshot(LimitsZipActivity.this, LimitsZipActivity.this);
                }
            });

            ibtnSettings.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(LimitsZipActivity.this, SettingsActivity.class);
                    startActivityForResult(intent, 0);
                }
            });

            // SK3 sends a system-message keypress packet only while bKeyPressTransmit is true;
            // onBackPressed and the sk6 handler also trigger it with performClick.
            btnSK3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (bKeyPressTransmit)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk3));
                }
            });

            btnSK6.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (bKeyPressTransmit)
                        Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk6));
                }
            });

            //event listener when zip code edit text is entered
            etZipCode.setOnEditorActionListener(new EditText.OnEditorActionListener()
            {
                // Only Done, Next or an Enter key-down proceed; any other action returns false so
                // the framework handles it. Accepted actions hide the keyboard and return true
                // even when the format check fails.
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // event is null when the soft keyboard sends an IME action, so it is read only
                    // when a key event is present.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        imm.hideSoftInputFromWindow(etZipCode.getWindowToken(), 0);
                    }
                    else
                    {
                        return false;
                    }

                    // A switch on a null String throws NullPointerException, so a missing flag is
                    // treated as "1" (zip) before the switch.
                    if (xr3.rxLZ.zipPostalFlag == null)
                        xr3.rxLZ.zipPostalFlag = "1"; // zip code

                    switch (xr3.rxLZ.zipPostalFlag)
                    {
                        // Flags "0" and "1" both use the zip check, which tests only the length:
                        // "46205" is sent as a zipEdit packet, while "4620" shows the format
                        // message.
                        case "1":
                        case "0":
                            // zip code validations
                            if (v.length()==5) {
                                Send(xr3.setCommPacket(hdrDef.limitZip, txLimZip.zipEdit, v.getText().toString()));
                            }
                            else {
                                xr3.SystemMessageBox(LimitsZipActivity.this, "Zip code improperly formatted. (Example: 46205)", "", false);
                            }
                            break;
                        // Any flag other than "0", "1" or "2" sends nothing and shows no message,
                        // but the action is still consumed.
                        case "2":
                            // postal code validations
                            String postalCode = v.getText().toString();
                            int i;
                            boolean valid = true;
                            // Even indexes must be uppercase letters and odd indexes digits. For
                            // "A0A0A0", indexes 0, 2 and 4 are 'A' and 1, 3 and 5 are '0', so it
                            // passes. For "a0A0A0", index 0 fails. A failure is never reset, so
                            // the loop keeps going without effect.
                            for (i=0; i < v.length(); i++)
                            {
                                if ((i % 2 == 0) ? !Character.isUpperCase(postalCode.charAt(i)) : !Character.isDigit(postalCode.charAt(i)))
                                {
                                    valid = false;
                                }
                            }
                            // Length is checked after the pattern loop, so "A0A0" passes the loop
                            // but is rejected here.
                            if (v.length()==6 && valid)
                            {
                                Send(xr3.setCommPacket(hdrDef.limitZip, txLimZip.zipEdit, postalCode));
                            }
                            else {
                                xr3.SystemMessageBox(LimitsZipActivity.this, "Postal code improperly formatted. (Example: A0A0A0)", "", false);
                            }
                            break;
                    }
                    return true;
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Preferences are reloaded whatever the requestCode or resultCode; the only activity started
     * for a result here is SettingsActivity with code 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        xr3.loadPreferences(this, this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Permission results are passed straight to xr3 with this activity as both arguments.
        xr3.onRequestPermissionsResult(this, this, requestCode, permissions, grantResults);
    }


    /**
     * Back does not close the screen; it clicks SK3, which sends the sk3 keypress when allowed.
     * Any screen change then depends on the meter's reply.
     */
    @Override
    public void onBackPressed()
    {
        btnSK3.performClick();
    }


    /**
     * When connManager is null the message is dropped without any notice.
     */
    private void Send(String message){
        if (connManager != null) connManager.Send(message);
    }


    /**
     * When data is true nothing happens, so raw incoming packets are never shown. Only the
     * header text and mail messages replace the output.
     */
    private void Output(String text, boolean data) {
        // With data=true only incoming packets are passed here, so tvOutput keeps the last header
        // or mail text.
        if (!data)
            tvOutput.setText(text);
    }


    /**
     * For NEWDATA the packet is fetched once and given to BindPacketData. For YOUGOTMAIL the mail
     * text replaces the output, and all three listed mail types fall through to a no-op.
     */
    private void processMessage(ConnectionManager.EnumEvents event) {
        switch (event) {
            case NEWDATA:
                String newPacket = connManager.GetNewData();
                Output(newPacket, true);
                BindPacketData(newPacket);
                break;
            case YOUGOTMAIL:
                ConnectionManager.Mail mail = connManager.GetMail();
                Output(mail.message, false);

                // type of message in mail
                switch (mail.type)
                {
                    case ERROR:
                    case MESSAGE:
                    case ALL:
                        break;
                }
                break;
        }
    }


    /**
     * Must run before the listeners are attached in onCreate; clearing the zip field leaves it
     * empty until a stat packet fills it.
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
        btnSK3 = findViewById(R.id.btnSK3);
        btnSK6 = findViewById(R.id.btnSK6);
        etZipCode = findViewById(R.id.etZipCode);
        tvZipLabel = findViewById(R.id.tvZipLabel);

        etZipCode.setText("");
    }


    /**
     * parse fills xr3's fields, and a false return is treated as a valid packet. Dispatch is on
     * header.msgType, then subType. Any exception is printed so a bad packet does not end the
     * activity.
     */
    private void BindPacketData(String packetData)
    {
        try
        {
            if (!xr3.parse(packetData))
            {
                switch (xr3.header.msgType)
                {
                    case hdrDef.sysMsg:
                        switch (xr3.header.subType)
                        {
                            // The error dialog shows the alert text with the second button label
                            // that the meter sent; the last argument is true, unlike the zip
                            // format messages.
                            case hdrDef.error:

                                // system dialog
                                xr3.SystemMessageBox(LimitsZipActivity.this, xr3.rxSME.alert, xr3.rxSME.secondButtonText, true);

                                break;

                            // Subtypes "2", "3" and compvers are recognised but nothing is done
                            // for them.
                            case "2":
                                break;

                            case "3":
                                break;

                            case hdrDef.appver:

                                // return version of app
                                String version = "AND" + xr3.getPaddedAppVersion(LimitsZipActivity.this);
                                Send(xr3.getAppVersion(version));
                                break;

                            case hdrDef.compvers:
                                break;

                            case hdrDef.keypress:

                                // keypress
                                // bKeypressTransmit used to disable transmitting keypresses if keypress is automatically generated by xr3

                                switch (xr3.rxSMKP.keycode)
                                {
                                    // sk3 and enter act only while xr3 reports its system message
                                    // box visible; they press the negative or positive button, and
                                    // otherwise these codes are ignored on this screen.
                                    case rxSysMsgKeyPressCodes.sk3:
                                        if (xr3.gSysMsgBoxVisible)
                                        {
                                            xr3.bKeyPressTransmit = false;
                                            xr3.btnNegative.performClick();
                                        }
                                        break;

                                    case rxSysMsgKeyPressCodes.enter:
                                        if (xr3.gSysMsgBoxVisible)
                                        {
                                            xr3.bKeyPressTransmit = false;
                                            xr3.btnPositive.performClick();
                                        }
                                        break;

                                    case rxSysMsgKeyPressCodes.sk6:
                                        // Clears the activity's own flag before the simulated SK3
                                        // click. That click then sends nothing, so a keypress that
                                        // came from the meter is not echoed back to it. The flag
                                        // is set back afterwards, so later SK3 and SK6 presses are
                                        // sent.
                                        bKeyPressTransmit = false;

                                        // With the system message box visible, sk6 confirms it
                                        // like enter; otherwise it clicks SK3 while the local flag
                                        // is false.
                                        if (xr3.gSysMsgBoxVisible)
                                        {
                                            xr3.bKeyPressTransmit = false;
                                            xr3.btnPositive.performClick();
                                        }
                                        else
                                        {
                                            btnSK3.performClick();
                                        }
                                        bKeyPressTransmit = true;
                                        break;
                                }
                                break;
                        }
                        break;

                    // The screen switches only when the header's first character matches
                    // hdrDef.xr3 and there is no subtype. finish() removes this screen, so Back
                    // does not return to it.
                    case hdrDef.satRun:

                        if (xr3.header.firstChar.equals(hdrDef.xr3) && xr3.header.subType.equals(hdrDef.noSub))
                        {
                            Intent intent = new Intent(this, SatRunActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;

                    // Unlike satRun, this branch checks only the subtype before switching screens.
                    case hdrDef.azEl: // tagged azel

                        if (xr3.header.subType.equals(hdrDef.noSub))
                        {
                            Intent intent = new Intent(this, AzElActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;

                    case hdrDef.limitZip: // limits zip code

                        switch (xr3.header.subType)
                        {
                            // A stat packet fills the field from rxLZ.zipcode, then uses the flag
                            // to set the layout. "0" hides the field. "1" and "2" set the label
                            // and put the cursor after the text. "2" also switches to capitalised
                            // text input.
                            case hdrDef.stat:

                                // zip / postal
                                etZipCode.setText(xr3.rxLZ.zipcode);
                                switch (xr3.rxLZ.zipPostalFlag)
                                {
                                    case "0": // none
                                        etZipCode.setVisibility(View.GONE);
                                        break;

                                    case "1": // zip
                                        tvZipLabel.setText(R.string.strZipLabel);
                                        etZipCode.setSelection(etZipCode.getText().length());
                                        break;

                                    case "2": // postal
                                        tvZipLabel.setText(R.string.strPostalLabel);
                                        // Text input with capitals sets the keyboard for postal
                                        // codes after the meter reports format "2".
                                        etZipCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                                        etZipCode.setSelection(etZipCode.getText().length());
                                        break;
                                }

                                // The battery icon is refreshed from rxLZ.battery on each
                                // limit-zip stat packet.
                                xr3.ProcessBatteryStatus(ivBattery, xr3.rxLZ.battery);
                                break;
                        }
                        break;

                    // limitMain, limitScan and fileSave follow one pattern: with no subtype, start
                    // the matching activity and finish this one.
                    case hdrDef.limitMain: // limits main

                        if (xr3.header.subType.equals(hdrDef.noSub))
                        {
                            Intent intent = new Intent(this, LimitMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;

                    case hdrDef.limitScan: // limits scan

                        if (xr3.header.subType.equals(hdrDef.noSub))
                        {
                            Intent intent = new Intent(this, LimitScanActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;

                    case hdrDef.fileSave: // Save

                        if (xr3.header.subType.equals(hdrDef.noSub))
                        {
                            Intent intent = new Intent(this, SaveActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                }
            }
            else
            {
                // Reached when parse returns true; the packet's fields are not used.
                xr3.MessageBox(LimitsZipActivity.this, "ERROR", "Data received from meter is invalid.");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    // check connectivity check
    private boolean isNetworkAvailable()
    {
        // Returns false when there is no active network. Below API 24, any active network counts
        // as available. From API 24, the result is true only when Wi-Fi is enabled and the
        // supplicant reports COMPLETED, or when the hotspot check succeeded. On that path the
        // process may also be bound to a network as a side effect.
        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

// ARE WE CONNECTED TO THE NET

        NetworkInfo info = conMgr.getActiveNetworkInfo();

        if (info != null)
        {
            boolean wifiConnected = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                boolean isWiFiApEnabled = false;
                java.lang.reflect.Method isWifiApEnabled = null;

                try
                {
                    // isWifiApEnabled is looked up by reflection. Any Throwable, such as a missing
                    // method or denied access, is ignored and leaves the hotspot flag false.
                    isWifiApEnabled = wm.getClass().getDeclaredMethod("isWifiApEnabled");
                    isWifiApEnabled.setAccessible(true);
                    isWiFiApEnabled = (boolean) isWifiApEnabled.invoke(wm);
                }
                catch (Throwable ignored)
                {

                }

                NetworkRequest.Builder builder = null;
                builder = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

                android.net.Network[] allNets = conMgr.getAllNetworks();

                // The loop stops at the first match. Without a hotspot, the process is bound to
                // the first connected Wi-Fi network. With a hotspot, the first connected non-Wi-Fi
                // network clears the binding with null.
                for (android.net.Network aNet : allNets)
                {
                    NetworkInfo netInfo = conMgr.getNetworkInfo(aNet);

                    if (!isWiFiApEnabled && netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected())
                    {
                        conMgr.bindProcessToNetwork(aNet);
                        break;
                    }

                    if (isWiFiApEnabled && netInfo!= null && netInfo.getType() != ConnectivityManager.TYPE_WIFI && netInfo.isConnected())
                    {
                        conMgr.bindProcessToNetwork(null);
                        break;
                    }
                }

                WifiInfo wifiInfo = wm.getConnectionInfo();
                SupplicantState supState = null;

                // The supplicant state is read only while Wi-Fi is enabled; otherwise supState
                // stays null and only the hotspot flag can make the result true.
                int wifiState = wm.getWifiState();

                if (wifiState == WifiManager.WIFI_STATE_ENABLED)
                    supState = wifiInfo.getSupplicantState();

                if (supState == SupplicantState.COMPLETED || isWiFiApEnabled) wifiConnected = true;
            }
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? wifiConnected : true);
        }
        return false;
    }


    /**
     * new Handler() uses the looper of the thread that builds the activity, normally the main
     * thread, so polls and their network calls run there.
     */
    Handler MonitorInternetHandler = new Handler();

    private Runnable MonitorInternetConnection = new Runnable()
    {
        // Reports the current result to connManager, skipping the report when it is null. It
        // reposts even then, so polling continues while paused until onDestroy removes it.
        public void run()
        {
            if (connManager != null)
                connManager.NetworkAvailable(isNetworkAvailable());
            MonitorInternetHandler.postDelayed(MonitorInternetConnection, MONITOR_INTERNET_INTERVAL);
        }
    };


    @Override
    public void onPause()
    {
        super.onPause();
        // Only this flag changes on pause; the heartbeat and the connectivity poll keep running.
        connManager.appPaused = true;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the flag set in onPause. onResume also runs after onCreate, so connManager is
        // already assigned here.
        connManager.appPaused = false;
    }

}
