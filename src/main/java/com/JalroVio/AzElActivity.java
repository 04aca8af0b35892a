/*
 * Runs the azimuth/elevation screen as a remote view of the meter: it sends key presses and edited
 * location values out through the shared ConnectionManager and redraws its fields from the packets
 * that come back. onCreate registers processMessage as the connection callback before it requests
 * current data, so replies reach BindPacketData. BindPacketData parses each packet into the XR3
 * instance, then fills the views or switches to another screen. The meter's flags (zipPostalFlag,
 * skewTiltFlag, wildBlue) decide which fields are shown and which editors the cursor keys visit. A
 * self-rescheduling runnable reports network availability to the connection manager until the
 * activity is destroyed.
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
import com.JalroVio.XR3.txAzEl;

import java.lang.reflect.Method;

public class AzElActivity extends AppCompatActivity {

    final boolean DEBUG_ON = false;
    /**
     * Obtained from XR3.getInstance() in onCreate; every handler here reads the packet state
     * (header, rxAE, rxSME, rxSMKP) that xr3.parse leaves on it, so that state always belongs to
     * the most recently parsed packet.
     */
    XR3 xr3;
    /**
     * Shared connection singleton, reached only through Send, the event callback and the pause
     * flag; Send skips the call while it is still null.
     */
    ConnectionManager connManager;

    TextView tvZipCodeLabel;
    TextView tvSkewLabel;
    EditText etZipCode;
    EditText etLatitude;
    EditText etLongitude;
    TextView tvAzTrue;
    TextView tvAzMagn;
    TextView tvElevation;
    TextView tvPolOffset;
    TextView tvSkew;
    TextView tvOutput;
    ImageView ivBattery;
    TextView tvOrbit;
    TextView tvSatellite;
    TextView tvSpotBeamLabel;
    TextView tvBeamLabel;
    EditText etBeam;
    TextView tvArmAngleLabel;
    TextView tvArmAngle;
    TextView tvWbSkewLabel;
    TextView tvWbSkew;
    TextView tvApaLabel;
    TextView tvApa;

    Button btnEnter;
    Button btnExit;
    ImageButton ibtnUp;
    ImageButton ibtnDown;
    ImageButton ibtnLeft;
    ImageButton ibtnRight;

    ImageButton ibtnSoundOption;
    ImageButton ibtnScreenShot;
    ImageButton ibtnAbout;
    ImageButton ibtnSettings;

    /**
     * Delay in milliseconds between network checks, used both for the first post in onCreate and
     * for each repost from the runnable.
     */
    final int MONITOR_INTERNET_INTERVAL = 3 * 1000;

    boolean bKeyPressTransmit = true;       // set to false when the exit key press came from the meter.

    Handler MonitorInternetHandler = new Handler();
    /**
     * Each run calls isNetworkAvailable, which can also bind the process to a network, and passes
     * the result to the connection manager.
     */
    private Runnable MonitorInternetConnection = new Runnable() {
        @Override
        public void run() {
            if (connManager != null) connManager.NetworkAvailable(isNetworkAvailable());
            // The monitor reschedules itself, so it reports network availability to the connection
            // manager every 3000 ms until onDestroy removes it.
            MonitorInternetHandler.postDelayed(MonitorInternetConnection, MONITOR_INTERNET_INTERVAL);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops the self-rescheduling loop; without it the monitor
        // would keep posting itself after the screen is gone.
        MonitorInternetHandler.removeCallbacks(MonitorInternetConnection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azel);

        // The orientation is stored only while it is still 0, so the value captured by the first
        // screen that sets it is kept.
        xr3 = XR3.getInstance();                                                    // Get Singleton
        if (xr3.orientation == 0) {
            xr3.orientation = getResources().getConfiguration().orientation;
        }
        // Preferences load before the connection is configured, so the heartbeat string read from
        // xr3 below reflects them.
        xr3.loadPreferences(AzElActivity.this, this); // Load Dynamic Variables

        BindViews();                                                                // Bind the controls with variables defined above. Then we can do "FindViewById" once within the process.
        connManager = ConnectionManager.getInstance();                              // Get the instance of the Connection Manager
        // The callback is registered before the request on the next lines goes out, so the reply
        // to that request is handled by processMessage of this activity.
        connManager.setCallback(new ConnectionManager.OnRaiseEvent() {
            @Override
            public void raiseEvent(ConnectionManager.EnumEvents event) {
                processMessage(event);
            }
        });

        // The heartbeat string comes from xr3, and HeartBeat(true) turns the heartbeat on for this
        // screen.
        connManager.setHeartbeatString(xr3.getHeartBeat());
        connManager.HeartBeat(true);
        // The header text is shown with delimited false, which is the only way Output writes to
        // tvOutput.
        Output(connManager.getHeaderText(), false);
        // Asks the meter for the current AZEL values; the answer arrives as an azEl/stat packet
        // and is drawn by BindPacketData.
        Send(xr3.setCommPacket(hdrDef.azEl, hdrDef.noSub, txAzEl.orientationChange));  // REQUEST Current AZEL data
        // Starts the network monitor; from here it runs every MONITOR_INTERNET_INTERVAL until
        // onDestroy.
        MonitorInternetHandler.postDelayed(MonitorInternetConnection, MONITOR_INTERNET_INTERVAL);
        // Zip is focused first; if the meter later reports zipPostalFlag "0", the stat handler
        // hides zip and moves focus to latitude.
        setCursorFocus(0);

        // If any listener setup throws, the stack trace is printed and the listeners after it stay
        // unset.
        try {
            ibtnUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Screen-sync meters get a generic sysMsg key press; others get the azEl
                    // menu's own up code. Each arrow button chooses the same way.
                    if(xr3.bScreenSyncVers) Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.up));
                    else Send(xr3.setCommPacket(hdrDef.azEl, hdrDef.noSub, txAzEl.up));
                    // The local cursor moves as well. For example, with focus on latitude (1) and
                    // zip in use, nextCursorFocus(1, -1) returns 0 and zip gets focus.
                    setCursorFocus(nextCursorFocus(getCursorFocus(), -1));
                }
            });

            ibtnDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(xr3.bScreenSyncVers) Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.down));
                    else Send(xr3.setCommPacket(hdrDef.azEl, hdrDef.noSub, txAzEl.down));
                    setCursorFocus(nextCursorFocus(getCursorFocus(), 1));
                }
            });

            // Left and right only send the key and leave the local focus unchanged.
            ibtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (xr3.bScreenSyncVers) Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.left));
                    else Send(xr3.setCommPacket(hdrDef.azEl, hdrDef.noSub, txAzEl.left));
                }
            });

            ibtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (xr3.bScreenSyncVers) Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.right));
                    else Send(xr3.setCommPacket(hdrDef.azEl, hdrDef.noSub, txAzEl.right));
                }
            });

            ibtnAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xr3.OpenAbout(AzElActivity.this);
                }
            });

            ibtnScreenShot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xr3.takeScreenshot(AzElActivity.this, AzElActivity.this);
                }
            });
            ibtnSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AzElActivity.this, SettingsActivity.class);
                    // Whatever settings change is made, onActivityResult reloads preferences when
                    // that screen returns.
                    startActivityForResult(intent, 0);
                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is false only while BindPacketData replays an exit that came from
                    // the meter, so that exit is not sent back.
                    if (bKeyPressTransmit) {
                        if (xr3.bScreenSyncVers) {
                            Send(xr3.setCommPacket(hdrDef.sysMsg, hdrDef.keypress, rxSysMsgKeyPressCodes.sk6));
                        } else {
                            Send(xr3.setCommPacket(hdrDef.azEl, hdrDef.noSub, txAzEl.exit));
                        }
                    }
                    // In screen-sync mode only the key is sent and no screen change happens here;
                    // otherwise this screen opens SatRunActivity and finishes.
                    if (!xr3.bScreenSyncVers){
                        Intent intent = new Intent(AzElActivity.this, SatRunActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            etZipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    // Done, Next and a hardware Enter key-down all submit. Returning true consumes
                    // the action, and false lets the framework handle it.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() ==
                                    KeyEvent.KEYCODE_ENTER)) {      // handle both IME and keyboard
                        String zipCode;
                        // Without a flag from the meter the format is unknown, so the action is
                        // passed on unhandled.
                        if(xr3.rxAE.zipPostalFlag == null) return false;
                        switch (xr3.rxAE.zipPostalFlag) {
                            case "1":
                                // US form: only the length is checked here; exactly five
                                // characters are sent, then focus moves to latitude and the
                                // keyboard is hidden.
                                if (v.length() == 5) {
                                    Send(xr3.setCommPacket(hdrDef.azEl, txAzEl.zipEdit, v.getText().toString()));
                                    etLatitude.requestFocus();
                                    imm.hideSoftInputFromWindow(etLatitude.getWindowToken(), 0);
                                } else {
                                    xr3.SystemMessageBox(AzElActivity.this, "Zip code improperly formatted. (Example: 46205)","", false);
                                }
                                break;
                            case "2":
                                zipCode = v.getText().toString();
                                boolean valid = true;

                                // expected pattern: upper-case letter, digit, letter, digit, ...
                                for (int ndx = 0; ndx < v.length(); ndx++) {
                                    if (ndx % 2 == 0) { if (!Character.isUpperCase(zipCode.charAt(ndx))) valid = false; }
                                    else { if (!Character.isDigit(zipCode.charAt(ndx))) valid = false; }
                                }
                                // Both the pattern and a length of exactly six are required, so a
                                // well-formed five-character prefix is still rejected.
                                if (v.length() == 6 && valid) {
                                    Send(xr3.setCommPacket(hdrDef.azEl, txAzEl.zipEdit, zipCode));
                                    etLatitude.requestFocus();
                                    imm.hideSoftInputFromWindow(etLatitude.getWindowToken(), 0);
                                } else {
                                    xr3.SystemMessageBox(AzElActivity.this, "Postal code improperly formatted. (Example: A0A0A0)","", false);
                                }
                                break;
                            default:break;
                        }
                        return true;
                    }
                    return false;
                }
            });

            etLatitude.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() ==
                                    KeyEvent.KEYCODE_ENTER)) {      // handle both IME and keyboard
                        String latitude = v.getText().toString();
                        // The text is parsed only to range-check it, and the original string is
                        // sent when it is in range. Values above 180 or below -180 are replaced by
                        // the bound.
                        // Text that is no number, such as an empty field, sends nothing.
                        double d;
                        // Example: "45" parses to 45.0, is in range, becomes "45.0" on the next
                        // lines and is sent. "200" is sent as "180.0".
                        try { d = Float.parseFloat(latitude); } catch (NumberFormatException e) { return true; }
                        if (d > 180.0) latitude = "180.0";
                        else if (d < -180.0) latitude = "-180.0";
                        // Whole numbers get ".0" appended, so the meter always receives a decimal
                        // point; a clamped value already has one.
                        if (!latitude.contains(".")) latitude += ".0";
                        Send(xr3.setCommPacket(hdrDef.azEl, txAzEl.latEdit, latitude));
                        etLongitude.requestFocus();
                        imm.hideSoftInputFromWindow(etLongitude.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

            etLongitude.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() ==
                                    KeyEvent.KEYCODE_ENTER)) {      // handle both IME and keyboard
                        String longitude = v.getText().toString();
                        double d;
                        // Parsed, clamped and padded exactly as latitude, then sent with the
                        // longitude edit code.
                        try { d = Float.parseFloat(longitude); } catch (NumberFormatException e) { return true; }
                        if (d > 180.0) longitude = "180.0";
                        else if (d < -180.0) longitude = "-180.0";
                        if (!longitude.contains(".")) longitude += ".0";
                        Send(xr3.setCommPacket(hdrDef.azEl, txAzEl.lonEdit, longitude));
                        // Next focus: beam when wildBlue is "1", else zip unless zipPostalFlag is
                        // "0", else back to latitude. This makes the editors a cycle.
                        if("1".equals(xr3.rxAE.wildBlue)) {
                            etBeam.requestFocus();
                            imm.hideSoftInputFromWindow(etBeam.getWindowToken(), 0);
                        } else if(!"0".equals(xr3.rxAE.zipPostalFlag)) {
                            etZipCode.requestFocus();
                            imm.hideSoftInputFromWindow(etZipCode.getWindowToken(), 0);
                        } else {
                            etLatitude.requestFocus();
                            imm.hideSoftInputFromWindow(etLatitude.getWindowToken(), 0);
                        }
                        return true;
                    }
                    return false;
                }
            });

            etBeam.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() ==
                                    KeyEvent.KEYCODE_ENTER)) {      // handle both IME and keyboard
                        // Only one to three characters reach parsing; an empty field or four or
                        // more characters shows the example message instead.
                        if (v.length() <= 0 || v.length() >= 4) {
                            xr3.SystemMessageBox(AzElActivity.this, "Beam number invalid. (Example: 0-255)","", false);
                        } else {
                            String beam = v.getText().toString();
                            // Example: "300" parses to 300 and is sent as "255"; "-5" is two
                            // characters, parses to -5 and is sent as "0".
                            int i = Integer.parseInt(beam);
                            if (i < 0) beam = "0";
                            else if (i > 255) beam = "255";
                            Send(xr3.setCommPacket(hdrDef.azEl, txAzEl.beamEdit, beam));
                            // After a beam edit, focus goes to zip when zip is in use, else to
                            // latitude, the same cycle the longitude handler starts.
                            if(!xr3.rxAE.zipPostalFlag.equals("0")) {
                                etZipCode.requestFocus();
                                imm.hideSoftInputFromWindow(etZipCode.getWindowToken(), 0);
                            } else {
                                etLatitude.requestFocus();
                                imm.hideSoftInputFromWindow(etLatitude.getWindowToken(), 0);
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached when SettingsActivity returns; preferences are reloaded whatever the request and
        // result codes are.
        xr3.loadPreferences(AzElActivity.this, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are handed to xr3 with this activity as both the activity and the
        // context.
        xr3.onRequestPermissionsResult(AzElActivity.this, this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the exit button, so it sends the exit key and navigates exactly as a
        // tap would.
        btnExit.performClick();
    }

    private void Send(String msg) {
        if (connManager != null) connManager.Send(msg);
    }

    /**
     * Text passed with delimited true is not shown, so raw NEWDATA packets never overwrite
     * tvOutput; mail and the header text do.
     */
    private void Output(String msg, boolean delimited) { if (!delimited) tvOutput.setText(msg); }

    /**
     * Runs for every event the connection manager raises while this activity holds the callback;
     * events other than these two are ignored.
     */
    private void processMessage(ConnectionManager.EnumEvents event) {
        ConnectionManager.Mail raisedMail;
        String newdata;

        switch (event) {
            case NEWDATA:
                newdata = connManager.GetNewData();
                // The packet is passed to Output, which ignores it because delimited is true, and
                // is then parsed and drawn.
                Output(newdata, true);
                BindPacketData(newdata);
                break;
            case YOUGOTMAIL:
                raisedMail = connManager.GetMail();
                // Mail messages are written to the output line as they are.
                Output(raisedMail.message, false);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up every view once, then hides the advanced beam group and blanks the value fields
     * until the first stat packet fills them.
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
        btnExit = findViewById(R.id.btnExit);

        tvSatellite = findViewById(R.id.tvSatellite);
        tvOrbit = findViewById(R.id.tvOrbit);

        tvZipCodeLabel = findViewById(R.id.tvZipCodeLabel);
        etZipCode = findViewById(R.id.etZipCode);
        etLatitude = findViewById(R.id.etLatitude);
        etLongitude = findViewById(R.id.etLongitude);
        tvAzTrue = findViewById(R.id.tvAzTrue);
        tvAzMagn = findViewById(R.id.tvAzMagn);
        tvElevation = findViewById(R.id.tvElevation);
        tvPolOffset = findViewById(R.id.tvPolOffset);
        tvSkewLabel = findViewById(R.id.tvSkewLabel);
        tvSkew = findViewById(R.id.tvSkew);
        tvSpotBeamLabel = findViewById(R.id.tvSpotBeamLabel);
        tvBeamLabel = findViewById(R.id.tvBeamLabel);
        etBeam = findViewById(R.id.etBeam);
        tvArmAngleLabel = findViewById(R.id.tvArmAngleLabel);
        tvArmAngle = findViewById(R.id.tvArmAngle);
        tvWbSkewLabel = findViewById(R.id.tvWbSkewLabel);
        tvWbSkew = findViewById(R.id.tvWbSkew);
        tvApaLabel = findViewById(R.id.tvApaLabel);
        tvApa = findViewById(R.id.tvApa);

        // The beam, arm angle, skew and APA group starts hidden and is shown only when a stat
        // packet has wildBlue "1".
        tvSpotBeamLabel.setVisibility(View.GONE);
        tvBeamLabel.setVisibility(View.GONE);
        etBeam.setVisibility(View.GONE);
        tvArmAngleLabel.setVisibility(View.GONE);
        tvArmAngle.setVisibility(View.GONE);
        tvWbSkewLabel.setVisibility(View.GONE);
        tvWbSkew.setVisibility(View.GONE);
        tvApaLabel.setVisibility(View.GONE);
        tvApa.setVisibility(View.GONE);

        tvSatellite.setText("");
        tvOrbit.setText("");
        etZipCode.setText("");
        etLatitude.setText("");
        etLongitude.setText("");
        tvAzTrue.setText("");
        tvAzMagn.setText("");
        tvElevation.setText("");
        tvPolOffset.setText("");
        tvSkew.setText("");
        // Resource id 0 clears the battery image until ProcessBatteryStatus sets one.
        ivBattery.setImageResource(0);
    }

    private void BindPacketData(String newData) {
        try {
            // A false return from parse leads to the packet handling below; a true return shows
            // the invalid-data message box.
            if (!xr3.parse(newData)) {
                switch(xr3.header.msgType) {
                    case hdrDef.sysMsg:   // X1: System messages
                        switch(xr3.header.subType) {
                            case hdrDef.error:   // Alert Dialog (display remote message with OK/Cancel or blank button)
                                // The meter's alert text and second button label come from rxSME
                                // as parsed from this packet.
                                xr3.SystemMessageBox(AzElActivity.this, xr3.rxSME.alert, xr3.rxSME.secondButtonText, true);
                                break;
                            case hdrDef.appver:
                                // Replies with the app version string, prefixed with "AND", built
                                // by xr3.
                                String versionString = "AND" + xr3.getPaddedAppVersion(AzElActivity.this);
                                Send(xr3.getAppVersion(versionString));
                                break;
                            case hdrDef.keypress:   // Key press from the meter
                                // Meter key presses act on a visible system message box: sk3
                                // presses its negative button and enter presses its positive one.
                                // Otherwise sk3 and enter do nothing here.
                                switch(xr3.rxSMKP.keycode) {
                                    case rxSysMsgKeyPressCodes.sk3:
                                        if (xr3.gSysMsgBoxVisible){
                                            // xr3's own flag is cleared before the click, matching
                                            // what the exit handling below does with the
                                            // activity's flag.
                                            xr3.bKeyPressTransmit = false;
                                            xr3.btnNegative.performClick();
                                        }
                                        break;
                                    case rxSysMsgKeyPressCodes.enter:
                                        if (xr3.gSysMsgBoxVisible){
                                            xr3.bKeyPressTransmit = false;
                                            xr3.btnPositive.performClick();
                                        }
                                        break;
                                    case rxSysMsgKeyPressCodes.sk6:      // EXIT
                                        // This key press came from the meter. Clearing the flag
                                        // stops btnExit from sending the exit key back to the
                                        // meter, which would duplicate it; the user's own presses
                                        // are sent again afterwards.
                                        bKeyPressTransmit = false;  // this will prevent the redundant key press
                                        // With a message box open, exit confirms the box instead
                                        // of leaving the screen.
                                        if (xr3.gSysMsgBoxVisible) {
                                            xr3.bKeyPressTransmit = false;
                                            xr3.btnPositive.performClick();
                                        } else {
                                            btnExit.performClick();
                                        }
                                        // Restored right after the click, so the next exit the
                                        // user taps is transmitted again.
                                        bKeyPressTransmit = true;
                                        break;
                                }
                                break;
                            default:break;
                        }
                        break;
                    case hdrDef.azEl:       // X4: AZEL Menu
                        switch(xr3.header.subType) {
                            case hdrDef.stat:   // Update AZEL data
                                // Every displayed value is replaced from rxAE on each stat packet,
                                // including any text the user is still editing.
                                tvOrbit.setText(xr3.rxAE.orbit);
                                tvSatellite.setText(xr3.rxAE.satellite);
                                etZipCode.setText(xr3.rxAE.zipcode);
                                etLatitude.setText(xr3.rxAE.latitude);
                                etLongitude.setText(xr3.rxAE.longitude);
                                tvAzTrue.setText(xr3.rxAE.azTrue);
                                tvAzMagn.setText(xr3.rxAE.azMagn);
                                tvElevation.setText(xr3.rxAE.elevation);
                                tvPolOffset.setText(xr3.rxAE.polOffset);
                                tvSkew.setText(xr3.rxAE.skew);

                                // "0" hides zip and moves focus to latitude with the caret at the
                                // end; "2" relabels the field as postal code and forces capitals
                                // to suit the letter-digit format checked above.
                                switch(xr3.rxAE.zipPostalFlag) {
                                    case "0": // 0=No Auto, 1=USA, 2=Canada
                                        tvZipCodeLabel.setVisibility(View.GONE);
                                        etZipCode.setVisibility(View.GONE);
                                        etLatitude.requestFocus();
                                        etLatitude.setSelection(etLatitude.getText().length());
                                        break;
                                    case "1":
                                        etZipCode.setSelection(etZipCode.getText().length());
                                        break;
                                    case "2":
                                        tvZipCodeLabel.setText(R.string.strPostal);
                                        etZipCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                                        etZipCode.setSelection(etZipCode.getText().length());
                                        break;
                                }
                                // "0" hides the skew row, and "1" and "2" only change its label.
                                // This switch runs before the wildBlue check.
                                switch (xr3.rxAE.skewTiltFlag) {    // 0:None, 1:Skew, 2:Tilt
                                    case "0":
                                        tvSkewLabel.setVisibility(View.GONE);
                                        tvSkew.setVisibility(View.GONE);
                                        break;
                                    case "1":
                                        tvSkewLabel.setText(R.string.strSkew);
                                        break;
                                    case "2":
                                        tvSkewLabel.setText(R.string.strTilt);
                                        break;
                                }
                                // Because this check runs after the skew switch, wildBlue "1"
                                // always hides the skew row whatever skewTiltFlag says, and shows
                                // the beam group in its place.
                                if (xr3.rxAE.wildBlue.equals("1")) {
                                    tvSkewLabel.setVisibility(View.GONE);
                                    tvSkew.setVisibility(View.GONE);

                                    tvSpotBeamLabel.setVisibility(View.VISIBLE);            // Advanced Options
                                    tvBeamLabel.setVisibility(View.VISIBLE);
                                    etBeam.setVisibility(View.VISIBLE);
                                    tvArmAngleLabel.setVisibility(View.VISIBLE);
                                    tvArmAngle.setVisibility(View.VISIBLE);
                                    tvWbSkewLabel.setVisibility(View.VISIBLE);
                                    tvWbSkew.setVisibility(View.VISIBLE);
                                    tvApaLabel.setVisibility(View.VISIBLE);
                                    tvApa.setVisibility(View.VISIBLE);

                                    etBeam.setText(xr3.rxAE.beam);
                                    tvArmAngle.setText(xr3.rxAE.armAngle);
                                    tvWbSkew.setText(xr3.rxAE.wbSkew);
                                    tvApa.setText(xr3.rxAE.apa);
                                } else {
                                    tvSpotBeamLabel.setVisibility(View.GONE);           // Hide Advanced Options
                                    tvBeamLabel.setVisibility(View.GONE);
                                    etBeam.setVisibility(View.GONE);
                                    tvArmAngleLabel.setVisibility(View.GONE);
                                    tvArmAngle.setVisibility(View.GONE);
                                    tvWbSkewLabel.setVisibility(View.GONE);
                                    tvWbSkew.setVisibility(View.GONE);
                                    tvApaLabel.setVisibility(View.GONE);
                                    tvApa.setVisibility(View.GONE);
                                }
                                // The battery image is chosen by xr3 from the battery field of
                                // this packet.
                                xr3.ProcessBatteryStatus(ivBattery, xr3.rxAE.battery);
                                break;
                        }
                        break;
                    case hdrDef.satRun:       // X2: Satellite Run
                        // Only a satRun packet whose first character matches hdrDef.xr3 and that
                        // has no subtype switches screens. Other satRun packets are ignored.
                        if (xr3.header.firstChar.equals(hdrDef.xr3) && xr3.header.subType.equals(hdrDef.noSub)) {
                            Intent intent = new Intent(AzElActivity.this, SatRunActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    // Each of these menu packets with noSub opens the matching screen and finishes
                    // this one, so only one meter screen stays on the back stack.
                    case hdrDef.limitZip:       // X5: Zip Code Limits
                        switch(xr3.header.subType) {
                            case hdrDef.noSub:
                                startActivity(new Intent(AzElActivity.this, LimitsZipActivity.class));
                                finish();
                                break;
                            default:break;
                        }
                        break;
                    case hdrDef.limitMain:       // X6: Main Limits
                        switch(xr3.header.subType) {
                            case hdrDef.noSub:
                                startActivity(new Intent(AzElActivity.this, LimitMainActivity.class));
                                finish();
                                break;
                        }
                        break;
                    case hdrDef.limitScan:       // X7: Scan Limits
                        switch(xr3.header.subType) {
                            case hdrDef.noSub:
                                startActivity(new Intent(AzElActivity.this, LimitScanActivity.class));
                                finish();
                                break;
                        }
                        break;
                    case hdrDef.fileSave:       // X8: Save
                        switch(xr3.header.subType) {
                            case hdrDef.noSub:
                                startActivity(new Intent(AzElActivity.this, SaveActivity.class));
                                finish();
                                break;
                        }
                        break;
                }
            } else {
                xr3.MessageBox(AzElActivity.this, "ERROR","Data received from meter is invalid.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Answers whether a usable network exists, and on API 24 and later also chooses the network
     * the process is bound to.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (activeNetworkInfo != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
            // From Android N on, wifi and hotspot state decide the answer; below that, any active
            // network counts as available.
            WifiManager wifiManager = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean apEnabled = false;
            try {
                // Hotspot state is read through reflection; if the lookup or the call fails,
                // apEnabled stays false and plain wifi is assumed.
                Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
                method.setAccessible(true);
                apEnabled = (Boolean) method.invoke(wifiManager);
            } catch (Throwable ignored) {
            }

            NetworkRequest.Builder builder;
            builder = new NetworkRequest.Builder();
            //set the transport type to WIFI
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            // With the hotspot off, the first connected wifi network is bound so app traffic goes
            // over wifi. With it on, the first connected non-wifi network clears the binding. Each
            // loop stops at its first match.
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (!apEnabled) {
                    if (networkInfo != null) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            if (networkInfo.isConnected()) {
                                connectivityManager.bindProcessToNetwork(network);
                                break;
                            }
                        }
                    }
                }else{
                    if (networkInfo != null) {
                        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI){
                            if (networkInfo.isConnected()){
                                connectivityManager.bindProcessToNetwork(null);
                                break;
                            }
                        }
                    }
                }
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // True when wifi is enabled and its supplicant has finished associating, or whenever
            // the hotspot is on; the loop above does not change this result.
            return (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) || apEnabled;
        } else {
            // Below Android N, or with no active network, the answer is simply whether an active
            // network exists.
            return (activeNetworkInfo != null);
        }
    }

    /**
     * Indexes 0 to 3 match getCursorFocus. Any other value, such as the -1 that nextCursorFocus
     * passes through, leaves the focus unchanged.
     */
    private void setCursorFocus(int cursor) {
        switch(cursor) {
            case 0: // zip
                etZipCode.requestFocus();
                etZipCode.setSelection(etZipCode.getText().length());
                break;
            case 1: // latitude
                etLatitude.requestFocus();
                etLatitude.setSelection(etLatitude.getText().length());
                break;
            case 2: // longitude
                etLongitude.requestFocus();
                etLongitude.setSelection(etLongitude.getText().length());
                break;
            case 3: // beam
                etBeam.requestFocus();
                etBeam.setSelection(etBeam.getText().length());
                break;
        }
    }

    /**
     * Returns the index of the focused editor, or -1 when none of the four has focus, for example
     * while a button holds it.
     */
    private int getCursorFocus() {
        if(etZipCode.hasFocus()) return 0;
        else if (etLatitude.hasFocus()) return 1;
        else if (etLongitude.hasFocus()) return 2;
        else if (etBeam.hasFocus()) return 3;
        else return -1;
    }

    /**
     * Steps once through the index tables, then skips zip or beam when the meter says they are
     * unused; the checks run in the order the cursor meets the fields. Example: down from
     * longitude (2) gives 3; with wildBlue "0" that becomes 0; with zipPostalFlag "0" that becomes
     * 1, latitude.
     */
    private int nextCursorFocus(int cursor, int direction) {
        // These are index tables keyed by the current field: 0 zip, 1 latitude, 2 longitude, 3
        // beam. Both wrap around, so up from zip reaches beam and down from beam reaches zip. A
        // cursor of -1, when none of the four editors has focus, stays where it is.
        int[] cursorUp = {3, 0, 1, 2};      // zip, latitude, longitude, beam
        int[] cursorDown = {1, 2, 3, 0};    // latitude, longitude, beam, zip
        int ndx = 0;

        if (cursor < 0) return cursor;
        if (direction == -1) {          // Up Button
            ndx = cursorUp[cursor];
            // Going up, zip comes before beam (zip → beam → longitude), so zip is skipped first
            // and the beam test then sees the new index. Example: up from latitude with both
            // unused gives 0, then 3, then 2.
            if(ndx == 0 && "0".equals(xr3.rxAE.zipPostalFlag)) ndx = cursorUp[ndx]; // skip zip if not used
            if(ndx == 3 && "0".equals(xr3.rxAE.wildBlue)) ndx = cursorUp[ndx];       // skip beam if not used
        } else if (direction == 1) {    // Down Button
            ndx = cursorDown[cursor];
            // Going down, beam comes before zip (beam → zip → latitude), so the tests are in the
            // reverse order.
            if(ndx == 3 && "0".equals(xr3.rxAE.wildBlue)) ndx = cursorDown[ndx];     // skip beam if not used
            if(ndx == 0 && "0".equals(xr3.rxAE.zipPostalFlag)) ndx = cursorDown[ndx];  // skip zip if not used
        }
        // Any direction other than 1 or -1 returns 0, the zip index.
        return ndx;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the shared connection manager as paused while this screen is in the background.
        connManager.appPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on resume, so the connection manager treats the app as active again.
        connManager.appPaused = false;
    }
}
