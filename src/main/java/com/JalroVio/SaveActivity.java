package com.JalroVio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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

import java.lang.reflect.Method;

public class SaveActivity extends AppCompatActivity {

    final boolean DEBUG_ON = false;

    //region Custom Calls
    Handler MonitorInternetHandler = new Handler();
    ConnectionManager connManager;
    XR3 xr3;
    //endregion

    //region Constants
    public static final String mypreference = "mypref";
    public static final String savedTech = "techKey";
    public static final String savedLocation = "locKey";


    final int MONITOR_INTERNET_INTERVAL = 3000;
    boolean bKeyPressTransmit = true;
    //endregion

    //region Variables
    SharedPreferences sharedpreferences;
    boolean bFileSavePermUp = false;
    //endregion

    // Simple call to handle On Destroy.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MonitorInternetHandler.removeCallbacks(MonitorInternetConnection);
    }

    //region Form Controls
    ImageButton ibtnAbout;
    ImageButton ibtnScreenShot;
    ImageButton ibtnSettings;
    ImageButton ibtnUp;
    ImageButton ibtnDown;
    ImageButton ibtnRight;
    ImageButton ibtnLeft;
    Button btnEnter;
    ImageButton ibtnSoundOption;
    Button btnSK5;
    Button btnSK6;
    EditText etFileName;
    EditText etLocation;
    EditText etTech;
    EditText etNotes;


    TextView tvTitle;
    TextView tvTitle2;
    //endregion

    //region Variables
    String fileName = "";
    String location = "";
    String Notes = "";
    String tech = "";
    String scanJson = "";
    //endregion

    //region New View Controls

    // Battery Indicator
    ImageView ivBattery;

    // Output Console
    TextView tvOutput;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        // Get the xr3 instance
        xr3 = XR3.getInstance();

        // take the current orientation
        if (xr3.orientation == 0)
            xr3.orientation = getResources().getConfiguration().orientation;

        //Load the settings
        xr3.loadPreferences(this, this);

        // Wire up the controls.
        BindViews();

        // Retrieve stored data
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        // Saved tech and location refill the fields that BindViews has just cleared.
        if (sharedpreferences.contains(savedTech)) {
            etTech.setText(sharedpreferences.getString(savedTech, ""));
        }
        if (sharedpreferences.contains(savedLocation)) {
            etLocation.setText(sharedpreferences.getString(savedLocation, ""));
        }
        //---------- Init the socket connection class----------
        connManager = ConnectionManager.getInstance();

        // Set the event to return from the ConnectionManager
        connManager.setCallback(new ConnectionManager.OnRaiseEvent() {
            @Override
            public void raiseEvent(ConnectionManager.EnumEvents event) {
                // The ConnectionManager says, you got mail, lets proccess the message receved
                processMessage(event);
            }
        });

        // Set the heartbeat string for the connection.
        connManager.setHeartbeatString(xr3.getHeartBeat());

        // Automatically start a HeartBeat with this connection.
        connManager.HeartBeat(true);

        // Show the connection header text.
        Output(connManager.getHeaderText(), false);

        // Start the Monitor Internet connection uptime
        MonitorInternetHandler.postDelayed(MonitorInternetConnection, MONITOR_INTERNET_INTERVAL);

        // Alter the Title and Subtitles.
        tvTitle.setText(R.string.strSaveLimTitle);
        tvTitle2.setText(R.string.strSaveLimDesc);

        //   region EventHandlers
        try {
            // About Button and Dialog.
            ibtnAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Call method to open the about window.
                    xr3.OpenAbout(SaveActivity.this);
                }
            });

            // ScreenShot Button
            ibtnScreenShot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    xr3.takeScreenshot(SaveActivity.this, SaveActivity.this);

                }
            });


            // Settings Button and Activity.
            ibtnSettings.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent nextScreen = new Intent(SaveActivity.this, SettingsActivity.class);
                    SaveActivity.this.startActivityForResult(nextScreen, 0);

                }
            });

            // SaveSoftKey Button ( Screen 1 )
            btnSK5.setOnClickListener(new View.OnClickListener() {

                int permissionCheck;

                public void onClick(View v) {

                    // All four fields are copied into the activity fields here, because trySave
                    // reads fileName and scanJson from these copies rather than from the views.
                    fileName = etFileName.getText().toString();
                    location = etLocation.getText().toString();
                    Notes = etNotes.getText().toString();
                    tech = etTech.getText().toString();

                    // The JSON is built from the field values at the moment of the press. A save
                    // put off until the permission result still writes these captured values, even
                    // if the fields are edited in between.
                    scanJson = xr3.buildLimits(location, Notes, tech);

                    try {
                        // Check for write permission
                        permissionCheck = ContextCompat.checkSelfPermission(SaveActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // Without the permission, the save is put off until
                        // onRequestPermissionsResult calls trySave. The grant result decides
                        // whether the file is written.
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // No permission, set a flag so the result callback saves the file
                            bFileSavePermUp = true;

                            // Show external storage permission popup
                            ActivityCompat.requestPermissions(SaveActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE); // define and use later in result
                        }
                    } catch (Exception e) {
                        xr3.MessageBox(SaveActivity.this, "ERROR", "Could not save file.");
                        e.printStackTrace();
                    }

                    // Save now if we already have permission, otherwise
                    // trySave() is called from the permission callback.
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        trySave();
                    }
                }
            });

            // Cancel Button (SK6) (Screen 1)
            btnSK6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent nextScreen = new Intent(SaveActivity.this, LimitScanActivity.class);
                    SaveActivity.this.startActivity(nextScreen);

                    // Close this activity
                    finish();
                }
            });

            etFileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    boolean ret = false;
                    // On an IME action the event can be null, so it is read only when present.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // Done, Next and the Enter key-down toggle the soft keyboard and consume
                        // the event. Any other action is passed on.
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        ret = true;
                    }
                    return ret;
                }
            });

            etLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    boolean ret = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        ret = true;
                    }
                    return ret;
                }
            });

            etTech.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    boolean ret = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        ret = true;
                    }
                    return ret;
                }
            });

            etNotes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    boolean ret = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        ret = true;
                    }
                    return ret;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //endregion
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Preferences are reloaded after any returned activity, such as Settings, whatever the
        // result code is.
        xr3.loadPreferences(this, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The flag tells a file-save request apart from a screenshot request, since both use the
        // same request code (5). It is set only by the save button, so any other result is routed
        // to the xr3 screenshot handler.
        if (bFileSavePermUp) {
            // Check if file permission is requested
            if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
                // PERMISSION GRANTED
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // save the file now that we have permission
                    trySave();
                } else {
                    // PERMISSION DENIED
                    xr3.MessageBox(SaveActivity.this, "Alert", getString(R.string.screenshot_grant_permission));
                }
                // clear the flag
                bFileSavePermUp = false;
            }
        } else {
            // Handle the screen shot permission
            xr3.onRequestPermissionsResult(this, this, requestCode,
                    permissions, grantResults);
            // Check if file permission is requested for screen shot
            if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
                // PERMISSION DENIED
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    xr3.MessageBox(SaveActivity.this, "Alert", getString(R.string.screenshot_grant_permission));
                }
            }
        }
    }

    // Disable default behavior of back button.
    @Override
    public void onBackPressed() {
        // Back does the same as Cancel: it reopens LimitScanActivity and finishes this one.
        btnSK6.performClick();
    }

    //region Events Methods

    private void Send(String strMessage) {
        if (connManager != null) {
            connManager.Send(strMessage);
        }
    }

    private void Output(String strMessage, boolean isSilent) {
        if (!isSilent)
            tvOutput.setText(strMessage);
        else
            return;
    }

    //endregion
    //region Main Methods
    // methods
    private void trySave() {

        // An empty name is refused, but a name of only spaces is accepted. ".JSON" is added to the
        // name, so "site1" is saved as "site1.JSON".
        if (!fileName.equals("")) {
            String tech = etTech.getText().toString();
            String loc = etLocation.getText().toString();

            // get the editor
            SharedPreferences.Editor editor = sharedpreferences.edit();

            // add the strings to preferences
            editor.putString(savedTech, tech);
            editor.putString(savedLocation, loc);

            // commit the preference changes
            editor.apply();

            // save the file to the device
            if (xr3.saveLimits(SaveActivity.this, this, fileName + ".JSON", scanJson)) {
                // Sets a flag so we know our file is up to date.
                xr3.bFileSaved = true;
                // Return to the limit scan screen
                startActivity(new Intent(SaveActivity.this, LimitScanActivity.class));
                finish();
            } else {
                xr3.MessageBox(this, "ERROR", "Could not save file.");
            }
        } else {
            xr3.MessageBox(this, "ERROR", "The file name cannot be blank.");
        }

    }

    private void processMessage(ConnectionManager.EnumEvents event) {

        ConnectionManager.Mail mail;
        String buffer;

        switch (event) {
            case NEWDATA:
                // connection has recieved new data to process.
                buffer = connManager.GetNewData();
                // New data is only parsed here and never shown, because the silent flag suppresses
                // the output text.
                Output(buffer, true);
                BindPacketData(buffer);
                break;
            case YOUGOTMAIL:
                // get any messages from the connection thread.
                mail = connManager.GetMail();
                // Mail text is always shown. The type cases below take no action.
                Output(mail.message, false);

                switch (mail.type) {
                    case NOMAIL:
                        break;
                    case NO_CONNECTION:
                        break;
                    case DISCONNECTED:
                        break;
                    case TIMEDOUT:
                        break;
                    case PING:
                        break;
                }
                break;
        }
    }

    /**
     * Finds every control and resets the text fields, titles and battery icon. It must run before
     * any listener or preference value touches the views.
     */
    private void BindViews() {

        // About button.
        ibtnAbout = findViewById(R.id.ibtnAbout);

        // Add ScreenShot button
        ibtnScreenShot = findViewById(R.id.ibtnScreenShot);

        // Settings button.
        ibtnSettings = findViewById(R.id.ibtnSettings);

        // Navigation Control Buttons.
        ibtnUp = findViewById(R.id.ibtnUp);
        ibtnDown = findViewById(R.id.ibtnDown);
        ibtnRight = findViewById(R.id.ibtnRight);
        ibtnLeft = findViewById(R.id.ibtnLeft);
        btnEnter = findViewById(R.id.btnEnter);

        // Sound Option Button.
        ibtnSoundOption = findViewById(R.id.ibtnSoundOption);

        // Add output text
        tvOutput = findViewById(R.id.tvOutput);

        // Add Battery Status Flag
        ivBattery = findViewById(R.id.ivBattery);

        // Add Button controls.
        btnSK5 = findViewById(R.id.btnSK5);
        btnSK6 = findViewById(R.id.btnSK6);

        // Text fields
        etFileName = findViewById(R.id.etFileName);
        etLocation = findViewById(R.id.etLocation);
        etTech = findViewById(R.id.etTech);
        etNotes = findViewById(R.id.etNotes);

        // Clear Text Fields
        etFileName.setText("");
        etLocation.setText("");
        etTech.setText("");
        etNotes.setText("");


        // Find Title text Views
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle2 = findViewById(R.id.tvTitle2);

        // Clear Title text fields
        tvTitle.setText("");
        tvTitle2.setText("");

        // Clear Battery Status.
        ivBattery.setImageResource(0);
    }

    private void BindPacketData(String packet) {
        try {

            // Check header for review of new screen or activity
            if (xr3.parse(packet)) {
                xr3.MessageBox(SaveActivity.this, "ERROR", "Data received from meter is invalid.");
                return;
            }

            // Check for System Message Alert (SME)
            switch (xr3.header.msgType) {
                case hdrDef.fileSave:
                    // Packet type 8 with subtype 1 fills in the whole form and the header from the
                    // meter. This overwrites anything the user has typed.
                    if (hdrDef.stat.equals(xr3.header.subType)) {
                        etFileName.setText(xr3.rxFS.fileName);
                        etLocation.setText(xr3.rxFS.location);
                        etTech.setText(xr3.rxFS.tech);
                        etNotes.setText(xr3.rxFS.notes);

                        // Passive screens
                        tvTitle.setText(xr3.rxFS.title);
                        tvTitle2.setText(xr3.rxFS.date);

                        //------ PROCESS BATTERY STATUS FLAG ------
                        xr3.ProcessBatteryStatus(ivBattery, xr3.rxFS.battery);
                    }
                    break;
                case hdrDef.sysMsg:
                    switch (xr3.header.subType) {
                        // System Message
                        case hdrDef.error:
                            xr3.SystemMessageBox(SaveActivity.this, xr3.rxSME.alert, xr3.rxSME.secondButtonText, true);
                            break;
                        case "2":
                            // Nothing handled here
                            break;
                        case "3":
                            break;
                        case hdrDef.appver:
                            //------ Send App Version ------
                            String vCode = "AND" + xr3.getPaddedAppVersion(SaveActivity.this);
                            Send(xr3.getAppVersion(vCode));
                            break;
                        case hdrDef.compvers:
                            break;
                        case hdrDef.keypress:
                            //------ Key Press Events ------
                            // This activity is only going to check for System Message
                            // Boxes and handle the SKP event appropriately
                            //
                            // Key 23 clicks the negative button of a visible System
                            // Message Alert, keys 26 and 5 click the positive one.
                            // Key 26 otherwise cancels this screen.
                            switch (xr3.rxSMKP.keycode) {
                                case rxSysMsgKeyPressCodes.sk3:
                                    if (xr3.gSysMsgBoxVisible) {
                                        xr3.bKeyPressTransmit = false;
                                        xr3.btnNegative.performClick();
                                    }
                                    break;
                                case rxSysMsgKeyPressCodes.sk6:
                                    // The activity's own bKeyPressTransmit is cleared only for key
                                    // 26. The other branches clear the flag on xr3 only.
                                    bKeyPressTransmit = false;
                                    if (xr3.gSysMsgBoxVisible) {
                                        xr3.bKeyPressTransmit = false;
                                        xr3.btnPositive.performClick();
                                    } else {
                                        btnSK6.performClick();
                                    }
                                    break;
                                case rxSysMsgKeyPressCodes.enter:
                                    if (xr3.gSysMsgBoxVisible) {
                                        xr3.bKeyPressTransmit = false;
                                        xr3.btnPositive.performClick();
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                // Launch Activity specified by the meter
                case hdrDef.satRun:
                    // Packet type 2 launches a new screen only when the header starts with "X" and
                    // the subtype is "0". Every screen switch finishes this activity, so only one
                    // screen stays on the stack.
                    if (xr3.header.firstChar.equals(hdrDef.xr3) && xr3.header.subType.equals(hdrDef.noSub)) {
                        startActivity(new Intent(SaveActivity.this, SatRunActivity.class));
                        finish();
                    }
                    break;
                case hdrDef.azEl:
                    if (xr3.header.subType.equals(hdrDef.noSub)) {
                        // advance to azel screen
                        startActivity(new Intent(SaveActivity.this, AzElActivity.class));
                        finish();
                    }
                    break;
                case hdrDef.limitZip:
                    if (xr3.header.subType.equals(hdrDef.noSub)) {
                        // advance to LimitsZipActivity
                        startActivity(new Intent(SaveActivity.this, LimitsZipActivity.class));
                        finish();
                    }
                    break;
                case hdrDef.limitMain:
                    if (xr3.header.subType.equals(hdrDef.noSub)) {
                        // advance to LimitMainActivity
                        startActivity(new Intent(SaveActivity.this, LimitMainActivity.class));
                        finish();
                    }
                    break;
                case hdrDef.limitScan:
                    if (xr3.header.subType.equals(hdrDef.noSub)) {
                        // Advance to the LimitScanActivity.
                        startActivity(new Intent(SaveActivity.this, LimitScanActivity.class));
                        finish();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region Internet Connection and monitoring
    private Runnable MonitorInternetConnection = new Runnable() {
        @Override
        public void run() {

            // The check runs again every 3000 ms until onDestroy removes the runnable.
            if (connManager != null)
                // report whether a network is available
                connManager.NetworkAvailable(isNetworkAvailable());

            // restart timer
            MonitorInternetHandler.postDelayed(MonitorInternetConnection, MONITOR_INTERNET_INTERVAL);
        }
    };

    // detect if phone has an active internet connection
    private boolean isNetworkAvailable() {
        boolean connected = false;
        final ConnectivityManager connectivityManager;
        NetworkInfo nwInfo;

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        nwInfo = connectivityManager.getActiveNetworkInfo();

        // When there is no active network, the result is false on every API level.
        if (nwInfo != null) {
            // Only needs to be checked on Nougat or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Bind the process to wifi unless a hotspot is active
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                boolean enabled = false;

                try {
                    // isWifiApEnabled is reached through reflection. If it is missing or fails,
                    // the error is swallowed and the hotspot is treated as off.
                    Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
                    method.setAccessible(true);
                    enabled = (Boolean) method.invoke(wifiManager);
                } catch (Throwable ignored) {
                }

                // The request built here is not passed to any call.
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

                // Check each network type
                for (Network network :
                        connectivityManager.getAllNetworks()) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                    // Without a hotspot, the process is bound to the first connected Wi-Fi
                    // network. With a hotspot on, a connected non-Wi-Fi network clears the
                    // binding, so traffic takes the default route.
                    if (!enabled) {

                        if (networkInfo != null &&
                                networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                            connectivityManager.bindProcessToNetwork(network);
                            break;
                        }
                    } else {

                        if (networkInfo != null &&
                                networkInfo.getType() != ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                            connectivityManager.bindProcessToNetwork(null);
                            break;
                        }
                    }
                }

                WifiInfo info = wifiManager.getConnectionInfo();
                SupplicantState supState;

                // The supplicant state is read only while Wi-Fi is enabled. Otherwise it stays
                // null, and null never equals COMPLETED.
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    supState = info.getSupplicantState();
                } else supState = null;

                connected = SupplicantState.COMPLETED == supState;

                // An active hotspot counts as connected even when there is no Wi-Fi association.
                if (enabled) {
                    // An active hotspot counts as connected
                    connected = true;
                }
                // lower than Nougat just checks if connACTIVE
            } else {
                // Before Nougat, any active network counts as connected. nwInfo is already known
                // to be non-null at this point.
                connected = nwInfo != null;
            }
        }
        return connected;
    }

    //endregion

    //region Lifecycle

    @Override
    public void onPause() {
        super.onPause();

        // Flag the connection as paused
        connManager.appPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Flag the connection as resumed
        connManager.appPaused = false;
    }
    //endregion

    //region Permissions

    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 5;

    //endregion
}
