/*
 * Decodes bracketed fixed-width text messages from a meter, builds the short packets sent back to
 * it, and provides the app's shared dialogs, screenshot, preference and limits-file helpers. parse
 * reads the header characters at positions 1 to 3 of a message and hands it to one parser per
 * message type. Most parsers check an exact length, then slice fields at fixed offsets starting at
 * position 5 and trim them into one of the rx holder objects or the 48-slot limit arrays. All of
 * this state lives on the single instance from getInstance, so values parsed from one message stay
 * readable until the next message of that type overwrites them. buildLimits later reads the
 * device, field guide, scan and slot data gathered this way and produces JSON text, which
 * saveLimits writes to a file; clearLimits resets the slot arrays to empty strings.
 */
package com.JalroVio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XR3 {
    /* Constant */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 5;

    boolean bReqWifiPlus = false;
    boolean bConnectionBlocked = false;
    boolean bAllowComMsgs = false;
    boolean bScreenSyncVers = false;
    boolean bShowLimits = false;
    /**
     * Starts true and is recomputed from the module model each time parseSysMsgDeviceId accepts a
     * 68-character device ID message.
     */
    boolean bSatModule = true;
    /**
     * Gates the reply packet that SystemMessageBox sends when its dialog closes; every close path
     * of that dialog sets it back to true.
     */
    boolean bKeyPressTransmit = true;
    boolean bFileSaved = false;

    public int orientation = 0;
    /**
     * Filled by parseSysMsgVersion and parseSysMsgExtVersion; when a number fails to parse, the
     * value from the previous message stays in place.
     */
    double meterMainVer = 0, meterMainOpt = 0;
    /**
     * Each array has 48 slots, three bands of 16 positions. limitScanParseActive writes slot
     * (index - 1) + (band - 1) * 16 in every array at once, and buildSatData reads the same slot
     * across arrays as one table row. Slots are null until written or until clearLimits sets them
     * to "".
     */
    String transpAvg[] = new String[48],
            transpMin[] = new String[48],
            actOrbit[] = new String[48],
            actTransp[] = new String[48],
            actFreqLB[] = new String[48],
            actFreqDL[] = new String[48],
            actFreqDev[] = new String[48],
            actLev[] = new String[48],
            actQual[] = new String[48],
            cn[] = new String[48],
            ebno[] = new String[48],
            esno[] = new String[48],
            actLock[] = new String[48],
            polarity[] = new String[48],
            transpID[] = new String[48],
            sigType[] = new String[48],
            codeRate[] = new String[48],
            baud[] = new String[48],
            lnbVolt[] = new String[48],
            lnbI[] = new String[48],
            lnbSel[] = new String[48],
            grade[] = new String[48],
            band[] = new String[48],
            actLNB[] = new String[48];
    /**
     * orbitVals and satNames are indexed by the single-digit orbit index of limitScanParseOrbit,
     * so ten entries cover 0 to 9. The three enum arrays turn digit codes into labels in
     * buildSatData: lock 0 to 1, signal type 0 to 9, grade 0 to 3.
     */
    private String orbitVals[] = new String[10], satNames[] = new String[10],
            lockEnum[] = {"Unlock", "LOCK"},
    sigTypeEnum[] = {"DSS", "DVB-S", "DC2", "Turbo", "DVB-S2", "T-ACM", "DTVS2", "DTVS2B",
                "Other", "S2-ACM"},
    gradeEnum[] = {"Fail", "Good", "Low", "."};
    /**
     * Inserted between quotes as the "Result" value by buildLimits without escaping, so it must
     * not contain a double quote or backslash for the output to stay valid JSON.
     */
    String resultString = "";
    @SuppressLint("StaticFieldLeak")
    private static XR3 mXR3;
    public int iTransIndex = 0;
    /**
     * Holder objects are reused: each parser assigns fields one by one, so a slicing failure
     * partway through leaves earlier fields with new values and later ones with values from the
     * previous message.
     */
    rxSysMsgError rxSME = new rxSysMsgError();
    private rxSysMsgDeviceID rxSMCV = new rxSysMsgDeviceID();
    private rxSysMsgFgSelection rxSMFG = new rxSysMsgFgSelection();
    rxSysMsgKeyPress rxSMKP = new rxSysMsgKeyPress();
    rxSatRun rxSR = new rxSatRun();
    rxAzEl rxAE = new rxAzEl();
    rxLimScan rxLS = new rxLimScan();
    rxLimMain rxLM = new rxLimMain();
    rxSave rxFS = new rxSave();
    rxLimZip rxLZ = new rxLimZip();
    private Context aboutContext;
    /**
     * The two visible flags stop a second copy of the same dialog from opening while one is
     * showing. gTransmitPromptResponse is copied from the SystemMessageBox argument so the
     * dialog's listeners can read it after that method returns.
     */
    private boolean gMessageBoxVisible = false, gSyncErrorBoxVisible = false, gTransmitPromptResponse;
    boolean gSysMsgBoxVisible;
    /**
     * Reassigned by every SystemMessageBox and AppMeterSyncErrorBox call, so they always refer to
     * the buttons of the most recently built dialog.
     */
    Button btnNegative, btnPositive;
    /**
     * Single-character codes for the message header. Values repeat because each one is only
     * compared at one header position: "6" is the keypress subtype under a system message, but
     * limitMain as a message type. endpoint "E" starts outgoing packets, and xr3 "X" is the only
     * first character parse accepts for incoming ones.
     */
    public interface hdrDef{
        String endpoint = "E";
        String none = "0";
        String error = "1";
        String active = "2";
        String config = "3";
        String azEl = "4";
        String compvers = "5";
        String keypress = "6";
        String limitMain = "6";
        String limitScan = "7";
        String satRun = "2";
        String catvStat = "4";
        String catvAct = "5";
        String nack = "0";
        String lsStatData = "1";
        String noSub ="0";
        String sysMsg = "1";
        String stat = "1";
        String alert = "3";
        String appver = "4";
        String extAppVer = "7";
        String orbData = "3";
        String fgSelection = "8";
        String fileSave = "8";
        String limitZip = "5";
        String comm = "C";
        String heartBeat = "2";
        String log = "2";
        String xr3 = "X";
    }

    /**
     * Replaced with a new object on every parse call; after a bracketed message it holds
     * characters 1, 2 and 3, and after the "active" or "static" test strings it holds preset type
     * values with firstChar left null.
     */
    class_xr3header header;

    public class class_xr3header {
        String firstChar;
        String msgType;
        String subType;
    }
    public interface rxSysMsgKeyPressCodes {
        String sound = "27";
        String enter = "5";
        String up = "3";
        String down = "4";
        String left = "8";
        String right = "9";
        String sk1 = "21";
        String sk2 = "22";
        String sk3 = "23";
        String sk4 = "24";
        String sk5 = "25";
        String sk6 = "26";
    }


    /**
     * Holds the trimmed code from positions 5 to 7 of a nine-character key press message.
     */
    public class rxSysMsgKeyPress {
        String keycode;
    }
    public class rxSysMsgFgSelection {
        String fgName;
        String fgVers;
        String lnbServ;
        String lnbSyst;
        String lnbModel;
        String region;
        String switchType;
    }
    public class rxSysMsgDeviceID {
        String baseSerial;
        String baseModel;
        String baseSW;
        String baseHW;
        String baseOpt;
        String modModel;
        String modSerial;
        String modHWVer;
        String modSW;
    }
    public class rxSysMsgError {
        String alert;
        String secondButtonText;
    }
    /**
     * Values appended to the reply sent when a SystemMessageBox closes: setCommPacket("1", "1",
     * "1") gives "[E1101]" for OK or cancel, and "[E1102]" for the second button.
     */
    public interface txSysMsg {
        String alertFirstButton = "1";
        String alertSecondButton = "2";
    }
    /**
     * Codes placed in the last position of a satellite-run packet; startMonitorMode is the one
     * AppMeterSyncErrorBox sends, producing "[E2006]" through setCommPacket.
     */
    public interface txSatRun {
        String startMonitorMode = "6";
        String orientationChange = "0";
        String menu = "8";
        String up = "1";
        String down = "2";
        String left = "4";
        String right = "3";
        String alertFirstButton = "A";
        String alertSecondButton = "B";
        String enter = "C";
        String polarity = "D";
        String azel = "F";
        String sound = "9";
        String lnb = "5";
        String id = "7";
    }
    public interface txAzEl{
        String orientationChange = "0";
        String up = "1";
        String down = "2";
        String right = "3";
        String left = "4";
        String exit = "5";
        String zipEdit = "1";
        String latEdit = "2";
        String lonEdit = "3";
        String beamEdit = "4";
    }
    public interface txLimScan{
        String orientationChange = "0";
    }
    public interface txLimMain{
        String orientationChange = "0";
    }
    public interface txLimZip{
        String orientationChange = "0";
        String zipEdit = "1";
    }
    public class rxLimZip {
        String zipcode;
        String zipPostalFlag;
        String battery;
    }
    /**
     * Shared by the satellite and cable screens: satRunParseStatic, satRunParseActive and
     * satRunParseAlert fill the plain fields, while catvRunParseStatic, catvRunParseActive and
     * testCatv fill the catv and Catv ones. battery is written by both static parsers and by
     * testCatv.
     */
    public class rxSatRun{
        String alert;
        String secondButtonText;
        String orbit;
        String satellite;
        String transponder;
        String frequency;
        String polarity;
        String voltage;
        String levelUnit;
        String qualityUnit;
        String freqDeviationFlag;
        String sLBarMin;
        String sLBarMax;
        String sQBarMin;
        String sQBarMax;
        String battery;
        String lnb;
        String sigLevel;
        String sigQuality;
        String lock;
        String sigLevelPeak;
        String sigQltyPeak;
        String sigLevelMin;
        String soundOption;
        String freqDev;
        String polarityKeyFlag;
        String azElBandKeyFlag;
        String catvPlan;
        String catvChanNumber;
        String catvChanLabel;
        String catvFreq;
        String catvType;
        String catvSK5;
        String catvLevelUnits;
        String catvQualUnits;
        String catvAudioFlag;
        String catvLevMin;
        String catvLevMinWarn;
        String catvLevMaxWarn;
        String catvLevMax;
        String catvQualMin;
        String catvQualMinWarn;
        String catvQualMaxWarn;
        String catvQualMax;
        String catvsLBarMin;
        String catvsLBarMax;
        String catvsQBarMin;
        String catvsQBarMax;
        String CatvSigLevel;
        String CatvSigQuality;
        String CatvLock;
        String CatvSigLevelPeak;
        String CatvSigQltyPeak;
        String CatvSigLevMin;
        String CatvSoundOption;
        String CatvAudioLvl;
     }
    public class rxAzEl{
        String orbit;
        String satellite;
        String zipcode;
        String latitude;
        String longitude;
        String azTrue;
        String azMagn;
        String elevation;
        String polOffset;
        String skew;
        String zipPostalFlag;
        String skewTiltFlag;
        String wildBlue;
        String beam;
        String armAngle;
        String wbSkew;
        String apa;
        String battery;
    }
    public class rxSave{
        String title;
        String date;
        String fileName;
        String location;
        String tech;
        String notes;
        String battery;
    }
    /**
     * Holds the fields of the most recent scan static, orbit and active messages;
     * limitScanParseActive also copies its fields into the 48-slot arrays so earlier slots survive
     * later messages.
     */
    public class rxLimScan{
        String zip;
        String orbit1;
        String orbit2;
        String orbit3;
        String orbit4;
        String levelLimit;
        String levelUnit;
        String devLimit;
        String lnb;
        String qualType;
        String scanResult;
        String numBands;
        String numLNB;
        String numSats;
        String dispBand;
        String index;
        String transpAvg;
        String transpMin;
        String actOrbit;
        String actTransp;
        String actFreqLB;
        String actFreqDL;
        String actFreqDev;
        String selFreq;
        String actLev;
        String actQual;
        String cnQual;
        String ebno;
        String esno;
        String actLock;
        String battery;
        String polarity;
        String transpID;
        String sigType;
        String codeRate;
        String baud;
        String lnbVolt;
        String lnbI;
        String lnbSel;
        String grade;
        String band;
        String lnbAct;
        String actFreq;
        String orbitIndex;
        String orbit;
        String sat;

    }
    /**
     * Filled by limitMainParseStatic, whose four transponder averages and minimums have width 2 or
     * 4 depending on message length, and by limitMainParseActive, which carries the live reading
     * for one index.
     */
    public class rxLimMain{
        String orbit;
        String trans1;
        String trans2;
        String trans3;
        String trans4;
        String transAvg1;
        String transAvg2;
        String transAvg3;
        String transAvg4;
        String transMin1;
        String transMin2;
        String transMin3;
        String transMin4;
        String levelLimit;
        String levelUnit;
        String devLimit;
        String lnb;
        String SK3Text;
        String qualType;
        String battery;
        String index;
        String actFreqDev;
        String actLev;
        String actQual;
        String actLock;
        String transStat;
        String scanResult;
    }
    /* Get the instance of com.JalroVio.XR3 */
    static XR3 getInstance()
    {
        // Lazy creation without locking; every caller then shares this object and all the parsed
        // state it holds.
        if(mXR3 == null)
            mXR3 = new XR3();
        return mXR3;
    }

    /* XR3 Constructor */
    private XR3()
    {
    }

    /**
     * Layout is "[", three header characters, one more character, a 14-character second-button
     * text at 5 to 18, then the alert text up to the closing bracket. For a 40-character message
     * the alert is characters 19 to 38. A message shorter than 20 characters gives a negative
     * count, the exception is caught and true is returned.
     */
    private boolean parseSystemMessageError(String aMsg) {
        char[] valueArray;
        boolean bError = false;
        valueArray = aMsg.toCharArray();
        try {
            rxSME.secondButtonText = String.copyValueOf(valueArray, 5, 14).trim();
            rxSME.alert = String.copyValueOf(valueArray, 19, valueArray.length - 20).trim();

        } catch (Exception e) {
             e.printStackTrace();
            bError = true;
        }
        return bError;
    }

    /**
     * Same layout as parseSystemMessageError but stores into rxSR and returns nothing, so a
     * malformed alert is only logged and leaves the old alert text in place.
     */
    private void satRunParseAlert(String aMsg) {
         char[] valueArray;
         valueArray = aMsg.toCharArray();
        try {
            rxSR.secondButtonText = String.copyValueOf(valueArray, 5, 14).trim();
            rxSR.alert = String.copyValueOf(valueArray, 19, valueArray.length - 20).trim();

        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    /**
     * Takes the five characters at positions 5 to 9 as a decimal number, so " 2.15" becomes 2.15.
     * Text that is not a number returns true and leaves meterMainVer unchanged; no length check is
     * made.
     */
    private boolean parseSysMsgVersion(String aMsg) {
        char[] valueArray;
        boolean bError = false;
        valueArray = aMsg.toCharArray();
        try {
            meterMainVer = Double.parseDouble(String.copyValueOf(valueArray, 5, 5).trim());
        } catch (Exception e) {
            e.printStackTrace();
            bError = true;
        }
        return bError;
    }

    /**
     * Version comes from positions 5 to 9 and the option from 10 to 11, so "2.15" and "03" give
     * 2.15 and 3.0. The version is assigned before the option is parsed, so a bad option still
     * updates meterMainVer but reports true.
     */
    private boolean parseSysMsgExtVersion(String aMsg) {
        char[] valueArray;
        String ver;
        String opt;
        boolean bError = false;
        valueArray = aMsg.toCharArray();
        try {
            ver = String.copyValueOf(valueArray, 5, 5).trim();
            opt = String.copyValueOf(valueArray, 10, 2).trim();
            meterMainVer = Double.parseDouble(ver);
            meterMainOpt = Double.parseDouble(opt);
        } catch (Exception e) {
            e.printStackTrace();
            bError = true;
        }
        return bError;
    }

    /**
     * Needs exactly 123 characters: seven contiguous fields of widths 16, 5, 22, 22, 22, 20 and 10
     * run from position 5 to 121, and 122 is the closing bracket. Any other length returns true
     * without touching rxSMFG.
     */
    private boolean parseSysMsgFgSelection(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        if (aMsg.length() == 123) {
            valueArray = aMsg.toCharArray();
            try {
                rxSMFG.fgName = String.copyValueOf(valueArray, 5, 16).trim();
                rxSMFG.fgVers = String.copyValueOf(valueArray, 21, 5).trim();
                rxSMFG.lnbServ = String.copyValueOf(valueArray, 26, 22).trim();
                rxSMFG.lnbSyst = String.copyValueOf(valueArray, 48, 22).trim();
                rxSMFG.lnbModel = String.copyValueOf(valueArray, 70, 22).trim();
                rxSMFG.region = String.copyValueOf(valueArray, 92, 20).trim();
                rxSMFG.switchType = String.copyValueOf(valueArray, 112, 10).trim();
                bError = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bError;
    }

    /**
     * Needs exactly 68 characters: nine contiguous fields run from position 5 to 66 and 67 is the
     * closing bracket. Note that hardware comes before software for both base and module in the
     * message.
     */
    private boolean parseSysMsgDeviceId(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        if (aMsg.length() == 68) {
            valueArray = aMsg.toCharArray();
            try {
                rxSMCV.baseSerial = String.copyValueOf(valueArray, 5, 8).trim();
                rxSMCV.baseModel = String.copyValueOf(valueArray, 13, 12).trim();
                rxSMCV.baseHW = String.copyValueOf(valueArray, 25, 5).trim();
                rxSMCV.baseSW = String.copyValueOf(valueArray, 30, 5).trim();
                rxSMCV.modSerial = String.copyValueOf(valueArray, 35, 8).trim();
                rxSMCV.modModel = String.copyValueOf(valueArray, 43, 12).trim();
                rxSMCV.modHWVer = String.copyValueOf(valueArray, 55, 5).trim();
                rxSMCV.modSW = String.copyValueOf(valueArray, 60, 5).trim();
                rxSMCV.baseOpt = String.copyValueOf(valueArray, 65, 2).trim();
                bError = false;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block whether or not slicing succeeded; a module model equal to
            // either of the two names marks the unit as having no satellite module, anything else
            // marks it as having one.
            if ((rxSMCV.modModel.equals("Cable-Air")) || (rxSMCV.modModel.equals("XR-CA-02")))
                bSatModule = false;
            else
                bSatModule = true;
        }
        return bError;
    }

    private boolean parseSysMsgKeyPress(String aMsg) {
        char[] valueArray;
        boolean bError = false;
        // Unlike the other parsers, a length other than nine returns false without updating
        // keycode, so only a slicing exception reports an error.
        if (aMsg.length() == 9) {
            valueArray = aMsg.toCharArray();
            try {
                rxSMKP.keycode = String.copyValueOf(valueArray, 5, 3).trim();
                bError = false;
            } catch (Exception e) {
                bError = true;
                e.printStackTrace();
            }
        }
        return bError;
    }

    /**
     * Needs exactly 37 characters: level 5 to 9, quality 10 to 13, lock 14, peak level 15 to 19,
     * peak quality 20 to 23, minimum level 24 to 28, sound 29 and deviation 30 to 35, with the
     * bracket at 36.
     */
    private boolean satRunParseActive(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        if (aMsg.length() == 37) {
            valueArray = aMsg.toCharArray();
            try {
                rxSR.sigLevel = String.copyValueOf(valueArray, 5, 5).trim();
                rxSR.sigQuality = String.copyValueOf(valueArray, 10, 4).trim();
                rxSR.lock = String.copyValueOf(valueArray, 14, 1).trim();

                rxSR.sigLevelPeak = String.copyValueOf(valueArray, 15, 5).trim();
                rxSR.sigQltyPeak = String.copyValueOf(valueArray, 20, 4).trim();
                rxSR.sigLevelMin = String.copyValueOf(valueArray, 24, 5).trim();
                rxSR.soundOption = String.copyValueOf(valueArray, 29, 1).trim();
                rxSR.freqDev = String.copyValueOf(valueArray, 30, 6).trim();

                bError = false;
            } catch (Exception e) {
                bError = true;
                e.printStackTrace();
            }
            // The unit is added after slicing so a trimmed deviation of "-1.2" reads "-1.2 kHz".
            rxSR.freqDev += " kHz";
            // Maps the lock digit to display text; a value outside 0 to 5 is left as the raw
            // trimmed character.
            switch (rxSR.lock) {
                case "0":
                    rxSR.lock = "SEARCH";
                    break;
                case "1":
                    rxSR.lock = "LOCK";
                    break;
                case "2":
                    rxSR.lock = "Lock Not Supported";
                    break;
                case "3":
                    rxSR.lock = "CHECKING";
                    break;
                case "4":
                    rxSR.lock = "SCANNING";
                    break;
                case "5":
                    rxSR.lock = "Waiting for SWM";
                    break;
            }

            // Only an exact trimmed match of "UNDR" is widened to "UNDER"; any numeric quality
            // passes through unchanged.
            if ("UNDR".equals(rxSR.sigQuality))
                rxSR.sigQuality = "UNDER";
        }
        return bError;
    }

    /**
     * Same 37-character length as the satellite active message but a different layout: quality is
     * five characters at 10 to 14, lock moves to 15, and audio level at 26 to 30 sits before the
     * minimum level at 31 to 35.
     */
    private boolean catvRunParseActive(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        if (aMsg.length() == 37) {
            valueArray = aMsg.toCharArray();
            try {
                rxSR.CatvSigLevel = String.copyValueOf(valueArray, 5, 5).trim();
                rxSR.CatvSigQuality = String.copyValueOf(valueArray, 10, 5).trim();
                rxSR.CatvLock = String.copyValueOf(valueArray, 15, 1).trim();

                rxSR.CatvSigLevelPeak = String.copyValueOf(valueArray, 16, 5).trim();
                rxSR.CatvSigQltyPeak = String.copyValueOf(valueArray, 21, 4).trim();
                rxSR.CatvSoundOption = String.copyValueOf(valueArray, 25, 1).trim();
                rxSR.CatvAudioLvl = String.copyValueOf(valueArray, 26, 5).trim();
                rxSR.CatvSigLevMin = String.copyValueOf(valueArray, 31, 5).trim();

                bError = false;
            } catch (Exception e) {
                bError = true;
                e.printStackTrace();
            }
            rxSR.freqDev += " kHz";
            // Uses the same lock digit table as satRunParseActive, here on the cable lock field.
            switch (rxSR.CatvLock) {
                case "0":
                    rxSR.CatvLock = "SEARCH";
                    break;
                case "1":
                    rxSR.CatvLock = "LOCK";
                    break;
                case "2":
                    rxSR.CatvLock = "Lock Not Supported";
                    break;
                case "3":
                    rxSR.CatvLock = "CHECKING";
                    break;
                case "4":
                    rxSR.CatvLock = "SCANNING";
                    break;
                case "5":
                    rxSR.CatvLock = "Waiting for SWM";
                    break;
            }

            // Both quality and audio level can carry the four-letter "UNDR" marker, so each is
            // widened separately.
            if ("UNDR".equals(rxSR.CatvSigQuality))
                rxSR.CatvSigQuality = "UNDER";
            if ("UNDR".equals(rxSR.CatvAudioLvl))
                rxSR.CatvAudioLvl = "UNDER";
        }
        return bError;
    }

    /**
     * Needs exactly 81 characters: seventeen fields from position 5 to 79 and the bracket at 80.
     * Once the length matches, the method returns false whether or not the slicing inside the try
     * succeeded.
     */
    private boolean satRunParseStatic(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        int polarityIndex;

        if (aMsg.length() == 81) {
            valueArray = aMsg.toCharArray();
            try {
                rxSR.orbit = String.copyValueOf(valueArray, 5, 6).trim();
                rxSR.satellite = String.copyValueOf(valueArray, 11, 22).trim();
                rxSR.transponder = String.copyValueOf(valueArray, 33, 8).trim();
                rxSR.frequency = String.copyValueOf(valueArray, 41, 5).trim();
                rxSR.polarity = String.copyValueOf(valueArray, 46, 1).trim();
                rxSR.voltage = String.copyValueOf(valueArray, 47, 2).trim();
                rxSR.levelUnit = String.copyValueOf(valueArray, 49, 4).trim();
                rxSR.qualityUnit = String.copyValueOf(valueArray, 53, 4).trim();
                rxSR.freqDeviationFlag = String.copyValueOf(valueArray, 57, 1).trim();
                rxSR.sLBarMin = String.copyValueOf(valueArray, 58, 3).trim();
                rxSR.sLBarMax = String.copyValueOf(valueArray, 61, 3).trim();
                rxSR.sQBarMin = String.copyValueOf(valueArray, 64, 2).trim();
                rxSR.sQBarMax = String.copyValueOf(valueArray, 66, 3).trim();
                rxSR.battery = String.copyValueOf(valueArray, 69, 1).trim();
                rxSR.lnb = String.copyValueOf(valueArray, 70, 8).trim();
                rxSR.polarityKeyFlag = String.copyValueOf(valueArray, 78, 1).trim();
                rxSR.azElBandKeyFlag = String.copyValueOf(valueArray, 79, 1).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bError = false;

            // The polarity letter is matched case-insensitively in two steps, letter to index and
            // index to label, giving LEFT, RGHT, HZ or VT; any other letter leaves the received
            // text as it was.
            switch (rxSR.polarity.toUpperCase()) {
                case "L":
                    polarityIndex = 0;
                    break;
                case "R":
                    polarityIndex = 1;
                    break;
                case "H":
                    polarityIndex = 2;
                    break;
                case "V":
                    polarityIndex = 3;
                    break;
                default:
                    polarityIndex = -1;
                    break;
            }
            switch (polarityIndex) {
                case 0:
                    rxSR.polarity = "LEFT";
                    break;
                case 1:
                    rxSR.polarity = "RGHT";
                    break;
                case 2:
                    rxSR.polarity = "HZ";
                    break;
                case 3:
                    rxSR.polarity = "VT";
                    break;
            }
            // A trimmed voltage of "18" becomes "18V"; the suffix is added even when the field is
            // blank.
            rxSR.voltage += "V";
        }
        return bError;
    }

    /**
     * Needs exactly 120 characters: plan, channel, label, frequency, type, soft-key text, units,
     * audio flag, eight limit values and four bar bounds run from 5 to 117, battery is at 118 and
     * the bracket at 119. Returns false whenever the length matches.
     */
    private boolean catvRunParseStatic(String aMsg) {
        char[] valueArray;
        boolean bError = true;

        if (aMsg.length() == 120) {
            valueArray = aMsg.toCharArray();
            try {
                rxSR.catvPlan = String.copyValueOf(valueArray, 5, 12).trim();
                rxSR.catvChanNumber = String.copyValueOf(valueArray, 17, 4).trim();
                rxSR.catvChanLabel = String.copyValueOf(valueArray, 21, 8).trim();
                rxSR.catvFreq = String.copyValueOf(valueArray, 29, 8).trim();
                rxSR.catvType = String.copyValueOf(valueArray, 37, 8).trim();
                rxSR.catvSK5 = String.copyValueOf(valueArray, 45, 10).trim();
                rxSR.catvLevelUnits = String.copyValueOf(valueArray, 55, 4).trim();
                rxSR.catvQualUnits = String.copyValueOf(valueArray, 59, 6).trim();
                rxSR.catvAudioFlag = String.copyValueOf(valueArray, 65, 1).trim();
                rxSR.catvLevMin = String.copyValueOf(valueArray, 66, 5).trim();
                rxSR.catvLevMinWarn = String.copyValueOf(valueArray, 71, 5).trim();
                rxSR.catvLevMaxWarn = String.copyValueOf(valueArray, 76, 5).trim();
                rxSR.catvLevMax = String.copyValueOf(valueArray, 81, 5).trim();
                rxSR.catvQualMin = String.copyValueOf(valueArray, 86, 5).trim();
                rxSR.catvQualMinWarn = String.copyValueOf(valueArray, 91, 5).trim();
                rxSR.catvQualMaxWarn = String.copyValueOf(valueArray, 96, 5).trim();
                rxSR.catvQualMax = String.copyValueOf(valueArray, 101, 5).trim();
                rxSR.catvsLBarMin = String.copyValueOf(valueArray, 106, 3).trim();
                rxSR.catvsLBarMax = String.copyValueOf(valueArray, 109, 3).trim();
                rxSR.catvsQBarMin = String.copyValueOf(valueArray, 112, 3).trim();
                rxSR.catvsQBarMax = String.copyValueOf(valueArray, 115, 3).trim();
                rxSR.battery = String.copyValueOf(valueArray, 118, 1).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bError = false;
        }
        return bError;
    }

    /**
     * Needs exactly 14 characters: six-character code at 5 to 10, flag at 11, battery at 12 and
     * the bracket at 13.
     */
    private boolean limZipParseStatic(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        if (aMsg.length() == 14) {
            valueArray = aMsg.toCharArray();
            try {
                rxLZ.zipcode = String.copyValueOf(valueArray, 5, 6).trim();
                rxLZ.zipPostalFlag = String.copyValueOf(valueArray, 11, 1).trim();
                rxLZ.battery = String.copyValueOf(valueArray, 12, 1).trim();
                bError = false;
            } catch (Exception e) {
                bError = true;
                e.printStackTrace();
            }
        }
        return bError;
    }

    /**
     * Needs exactly 99 characters: title 16, date 10, file name 21, location, technician and notes
     * 15 each from 5 to 96, battery at 97, bracket at 98.
     */
    private boolean fileSaveParseStatic(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        if (aMsg.length() == 99) {
            valueArray = aMsg.toCharArray();
            try {
                rxFS.title = String.copyValueOf(valueArray, 5, 16).trim();
                rxFS.date = String.copyValueOf(valueArray, 21, 10).trim();
                rxFS.fileName = String.copyValueOf(valueArray, 31, 21).trim();
                rxFS.location = String.copyValueOf(valueArray, 52, 15).trim();
                rxFS.tech = String.copyValueOf(valueArray, 67, 15).trim();
                rxFS.notes = String.copyValueOf(valueArray, 82, 15).trim();
                rxFS.battery = String.copyValueOf(valueArray, 97, 1).trim();
                bError = false;
            } catch (Exception e) {
                bError = true;
                e.printStackTrace();
            }
        }
        return bError;
    }

    /**
     * Needs exactly 103 characters: sixteen fields from 5 to 98, then two-character apa at 99 to
     * 100, battery at 101 and the bracket at 102.
     */
    private boolean azElParseStatic(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        if (aMsg.length() == 103) {
            valueArray = aMsg.toCharArray();
            try {
                rxAE.orbit = String.copyValueOf(valueArray, 5, 6).trim();
                rxAE.satellite = String.copyValueOf(valueArray, 11, 22).trim();
                rxAE.zipcode = String.copyValueOf(valueArray, 33, 6).trim();
                rxAE.latitude = String.copyValueOf(valueArray, 39, 6).trim();
                rxAE.longitude = String.copyValueOf(valueArray, 45, 6).trim();
                rxAE.azTrue = String.copyValueOf(valueArray, 51, 6).trim();
                rxAE.azMagn = String.copyValueOf(valueArray, 57, 6).trim();
                rxAE.elevation = String.copyValueOf(valueArray, 63, 6).trim();
                rxAE.polOffset = String.copyValueOf(valueArray, 69, 6).trim();
                rxAE.skew = String.copyValueOf(valueArray, 75, 6).trim();
                rxAE.zipPostalFlag = String.copyValueOf(valueArray, 81, 1).trim();
                rxAE.skewTiltFlag = String.copyValueOf(valueArray, 82, 1).trim();
                rxAE.wildBlue = String.copyValueOf(valueArray, 83, 1).trim();
                rxAE.beam = String.copyValueOf(valueArray, 84, 3).trim();
                rxAE.armAngle = String.copyValueOf(valueArray, 87, 6).trim();
                rxAE.wbSkew = String.copyValueOf(valueArray, 93, 6).trim();
                rxAE.apa = String.copyValueOf(valueArray, 99, 2).trim();
                rxAE.battery = String.copyValueOf(valueArray, 101, 1).trim();
                bError = false;
            } catch (Exception e) {
                bError = true;
                e.printStackTrace();
            }
        }
        return bError;
    }

    /**
     * Accepts 66 or 67 characters; both share fields from 5 to 64, and only the 67-character form
     * carries a quality type at 65. The 66-character form leaves qualType at "0". Returns false
     * whenever the length is accepted.
     */
    private boolean limitScanParseStatic(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        if (aMsg.length() == 66 || aMsg.length() == 67) {
            valueArray = aMsg.toCharArray();
            try {
                rxLS.zip = String.copyValueOf(valueArray, 5, 6).trim();
                rxLS.orbit1 = String.copyValueOf(valueArray, 11, 6).trim();
                rxLS.orbit2 = String.copyValueOf(valueArray, 17, 6).trim();
                rxLS.orbit3 = String.copyValueOf(valueArray, 23, 6).trim();
                rxLS.orbit4 = String.copyValueOf(valueArray, 29, 6).trim();
                rxLS.levelLimit = String.copyValueOf(valueArray, 35, 6).trim();
                rxLS.levelUnit = String.copyValueOf(valueArray, 41, 4).trim();
                rxLS.devLimit = String.copyValueOf(valueArray, 45, 6).trim();
                rxLS.lnb = String.copyValueOf(valueArray, 51, 8).trim();
                rxLS.scanResult = String.copyValueOf(valueArray, 59, 1).trim();
                rxLS.numBands = String.copyValueOf(valueArray, 60, 1).trim();
                rxLS.numLNB = String.copyValueOf(valueArray, 61, 1).trim();
                rxLS.numSats = String.copyValueOf(valueArray, 62, 2).trim();
                rxLS.dispBand = String.copyValueOf(valueArray, 64, 1).trim();
                rxLS.qualType = "0";

                if (aMsg.length() == 67)
                    rxLS.qualType = String.copyValueOf(valueArray, 65, 1).trim();

            } catch (Exception e) {
                e.printStackTrace();
            }
            bError = false;
        }
        return bError;
    }

    /**
     * Fields are read by advancing index from 7, so their offsets depend on lSize and limitSize.
     * With width 2 the fields end at 115 and the bracket sits at 116, giving 117 characters; with
     * width 4 they end at 119 and the bracket at 120, giving 121.
     */
    private boolean limitScanParseActive(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        int lSize;
        int limitSize;
        int index = 7;

        // The 121-character form has four-character average and minimum fields, any other length
        // uses two characters; the length check below then rejects everything except 117 and 121.
        if (aMsg.length() == 121) {
            lSize = 4;
            limitSize = 4;
        } else {
            lSize = 2;
            limitSize = 2;
        }

        if (aMsg.length() == 117 || aMsg.length() == 121) {
            valueArray = aMsg.toCharArray();
            try {
                rxLS.index = String.copyValueOf(valueArray, 5, 2).trim();
                rxLS.transpAvg = String.copyValueOf(valueArray, index, lSize).trim();
                index += lSize;
                rxLS.transpMin = String.copyValueOf(valueArray, index, limitSize).trim();
                index += limitSize;
                rxLS.actOrbit = String.copyValueOf(valueArray, index, 6).trim();
                index += 6;
                rxLS.actTransp = String.copyValueOf(valueArray, index, 8).trim();
                index += 8;
                rxLS.actFreqLB = String.copyValueOf(valueArray, index, 9).trim();
                index += 9;
                rxLS.actFreqDL = String.copyValueOf(valueArray, index, 9).trim();
                index += 9;
                rxLS.selFreq = String.copyValueOf(valueArray, index, 1).trim();
                index += 1;
                rxLS.actFreqDev = String.copyValueOf(valueArray, index, 6).trim();
                index += 6;
                rxLS.actLev = String.copyValueOf(valueArray, index, 5).trim();
                index += 5;
                rxLS.actQual = String.copyValueOf(valueArray, index, 4).trim();
                index += 4;
                rxLS.cnQual = String.copyValueOf(valueArray, index, 6).trim();
                index += 6;
                rxLS.ebno = String.copyValueOf(valueArray, index, 6).trim();
                index += 6;
                rxLS.esno = String.copyValueOf(valueArray, index, 6).trim();
                index += 6;
                rxLS.actLock = String.copyValueOf(valueArray, index, 1).trim();
                index += 1;
                rxLS.battery = String.copyValueOf(valueArray, index, 1).trim();
                index += 1;
                rxLS.polarity = String.copyValueOf(valueArray, index, 1).trim();
                index += 1;
                rxLS.transpID = String.copyValueOf(valueArray, index, 1).trim();
                index += 1;
                rxLS.sigType = String.copyValueOf(valueArray, index, 1).trim();
                index += 1;
                rxLS.codeRate = String.copyValueOf(valueArray, index, 8).trim();
                index += 8;
                rxLS.baud = String.copyValueOf(valueArray, index, 5).trim();
                index += 5;
                rxLS.lnbVolt = String.copyValueOf(valueArray, index, 5).trim();
                index += 5;
                rxLS.lnbI = String.copyValueOf(valueArray, index, 5).trim();
                index += 5;
                rxLS.lnbSel = String.copyValueOf(valueArray, index, 1).trim();
                index += 1;
                rxLS.grade = String.copyValueOf(valueArray, index, 1).trim();
                index += 1;
                rxLS.band = String.copyValueOf(valueArray, index, 1).trim();
                index += 1;
                rxLS.lnbAct = String.copyValueOf(valueArray, index, 8).trim();
                // Converts the one-based slot index to a position in the 48-slot arrays. Index
                // "05" with band "2" gives 4 + 16 = 20; index "20" is clamped to 15 first. Band
                // "0" adds nothing, band "3" reaches up to 47; a larger band runs past the arrays
                // and the exception is caught below, leaving this slot unwritten.
                int msgIndex;
                msgIndex = Integer.parseInt(rxLS.index) - 1;
                if(msgIndex >=16) msgIndex = 15; //rxLS.index is 1 indexed
                if (Integer.parseInt(rxLS.band)>0) {
                    msgIndex = msgIndex + ((Integer.parseInt(rxLS.band)-1)*16);
                }
                // Copies every field into the chosen slot so buildSatData can later emit one row
                // per slot even after rxLS is overwritten by the next message.
                transpAvg[msgIndex] = rxLS.transpAvg;
                transpMin[msgIndex] = rxLS.transpMin;
                actOrbit[msgIndex] = rxLS.actOrbit;
                actTransp[msgIndex] = rxLS.actTransp;
                actFreqLB[msgIndex] = rxLS.actFreqLB;
                actFreqDL[msgIndex] = rxLS.actFreqDL;
                actFreqDev[msgIndex] = rxLS.actFreqDev;
                actLev[msgIndex] = rxLS.actLev;
                actQual[msgIndex] = rxLS.actQual;
                cn[msgIndex] = rxLS.cnQual;
                ebno[msgIndex] = rxLS.ebno;
                esno[msgIndex] = rxLS.esno;
                actLock[msgIndex] = rxLS.actLock;
                polarity[msgIndex] = rxLS.polarity;
                transpID[msgIndex] = rxLS.transpID;
                sigType[msgIndex] = rxLS.sigType;
                codeRate[msgIndex] = rxLS.codeRate;
                baud[msgIndex] = rxLS.baud;
                lnbVolt[msgIndex] = rxLS.lnbVolt;
                lnbI[msgIndex] = rxLS.lnbI;
                lnbSel[msgIndex] = rxLS.lnbSel;
                grade[msgIndex] = rxLS.grade;
                band[msgIndex] = rxLS.band;
                actLNB[msgIndex] = rxLS.lnbAct;
                // The replacement is made only in the slot array; rxLS.lnbI keeps the received
                // text.
                if(lnbI[msgIndex].equals("-2767")) lnbI[msgIndex] = "UNDER";

                // Chooses actFreqDL when selFreq is "1" and actFreqLB for any other value,
                // including blank.
                if (rxLS.selFreq.equals("1")) {
                    rxLS.actFreq = rxLS.actFreqDL;
                } else {
                    rxLS.actFreq = rxLS.actFreqLB;
                }

                // Drops the last four characters, so a trimmed "12345.678" becomes "12345". A
                // value shorter than four characters throws, which the catch below only logs.
                rxLS.actFreq = rxLS.actFreq.substring(0, rxLS.actFreq.length() - 4);

            } catch (Exception e) {
                e.printStackTrace();
            }
            bError = false;
        }
        return bError;
    }

    /**
     * Needs exactly 21 characters: one-digit orbit index at 5, orbit at 6 to 11, eight-character
     * satellite name at 12 to 19, bracket at 20. The digit selects which of the ten orbitVals and
     * satNames entries is replaced; a non-digit throws and is only logged.
     */
    private boolean limitScanParseOrbit(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        if (aMsg.length() == 21) {
            valueArray = aMsg.toCharArray();
            try {
                rxLS.orbitIndex = String.copyValueOf(valueArray, 5, 1).trim();
                rxLS.orbit = String.copyValueOf(valueArray, 6, 6).trim();
                rxLS.sat = String.copyValueOf(valueArray, 12, 8).trim();
                orbitVals[Integer.parseInt(rxLS.orbitIndex)] = rxLS.orbit;
                satNames[Integer.parseInt(rxLS.orbitIndex)] = rxLS.sat;
            } catch (Exception e) {
                e.printStackTrace();
            }
            bError = false;
        }
        return bError;
    }

    /**
     * Accepts 85 or 102 characters. Four transponder names fill 11 to 42, then eight average and
     * minimum values start at 43. With width 2 they end at 58, the remaining fields end with
     * SK3Text at 83 and the bracket at 84; with width 4 SK3Text sits at 99 and qualType at 100.
     */
    private boolean limitMainParseStatic(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        int lSize;
        int limitSize;
        int index = 43;

        if (aMsg.length() == 102) {
            lSize = 4;
            limitSize = 4;
        } else {
            lSize = 2;
            limitSize = 2;
        }

        if (aMsg.length() == 85 || aMsg.length() == 102) {
            valueArray = aMsg.toCharArray();
            try {
                rxLM.orbit = String.copyValueOf(valueArray, 5, 6).trim();
                rxLM.trans1 = String.copyValueOf(valueArray, 11, 8).trim();
                rxLM.trans2 = String.copyValueOf(valueArray, 19, 8).trim();
                rxLM.trans3 = String.copyValueOf(valueArray, 27, 8).trim();
                rxLM.trans4 = String.copyValueOf(valueArray, 35, 8).trim();
                rxLM.transAvg1 = String.copyValueOf(valueArray, index, lSize).trim();
                index += lSize;
                rxLM.transAvg2 = String.copyValueOf(valueArray, index, limitSize).trim();
                index += limitSize;
                rxLM.transAvg3 = String.copyValueOf(valueArray, index, limitSize).trim();
                index += limitSize;
                rxLM.transAvg4 = String.copyValueOf(valueArray, index, limitSize).trim();
                index += limitSize;
                rxLM.transMin1 = String.copyValueOf(valueArray, index, limitSize).trim();
                index += limitSize;
                rxLM.transMin2 = String.copyValueOf(valueArray, index, limitSize).trim();
                index += limitSize;
                rxLM.transMin3 = String.copyValueOf(valueArray, index, limitSize).trim();
                index += limitSize;
                rxLM.transMin4 = String.copyValueOf(valueArray, index, limitSize).trim();
                index += limitSize;
                rxLM.levelLimit = String.copyValueOf(valueArray, index, 6).trim();
                index += 6;
                rxLM.levelUnit = String.copyValueOf(valueArray, index, 4).trim();
                index += 4;
                rxLM.devLimit = String.copyValueOf(valueArray, index, 6).trim();
                index += 6;
                rxLM.lnb = String.copyValueOf(valueArray, index, 8).trim();
                index += 8;
                rxLM.SK3Text = String.copyValueOf(valueArray, index, 1).trim();
                rxLM.qualType = "0";

                if (aMsg.length() == 102) {
                    index += 1;
                    rxLM.qualType = String.copyValueOf(valueArray, index, 1).trim();
                }
                // A blank average or minimum is stored as "0.0", so these eight fields are never
                // empty after a successful slice.
                if(TextUtils.isEmpty(rxLM.transAvg1)) rxLM.transAvg1="0.0";
                if(TextUtils.isEmpty(rxLM.transAvg2)) rxLM.transAvg2="0.0";
                if(TextUtils.isEmpty(rxLM.transAvg3)) rxLM.transAvg3="0.0";
                if(TextUtils.isEmpty(rxLM.transAvg4)) rxLM.transAvg4="0.0";
                if(TextUtils.isEmpty(rxLM.transMin1)) rxLM.transMin1="0.0";
                if(TextUtils.isEmpty(rxLM.transMin2)) rxLM.transMin2="0.0";
                if(TextUtils.isEmpty(rxLM.transMin3)) rxLM.transMin3="0.0";
                if(TextUtils.isEmpty(rxLM.transMin4)) rxLM.transMin4="0.0";
            } catch (Exception e) {
                e.printStackTrace();
            }
            bError = false;
        }
        return bError;
    }

    /**
     * Needs exactly 27 characters: two-character index at 5 to 6, deviation 7 to 12, level 13 to
     * 17, quality 18 to 21, then four single flags at 22 to 25 and the bracket at 26.
     */
    private boolean limitMainParseActive(String aMsg) {
        char[] valueArray;
        boolean bError = true;
        if (aMsg.length() == 27) {
            valueArray = aMsg.toCharArray();
            try {
                rxLM.index = String.copyValueOf(valueArray, 5, 2).trim();
                rxLM.actFreqDev = String.copyValueOf(valueArray, 7, 6).trim();
                rxLM.actLev = String.copyValueOf(valueArray, 13, 5).trim();
                rxLM.actQual = String.copyValueOf(valueArray, 18, 4).trim();
                rxLM.actLock = String.copyValueOf(valueArray, 22, 1).trim();
                rxLM.transStat = String.copyValueOf(valueArray, 23, 1).trim();
                rxLM.scanResult = String.copyValueOf(valueArray, 24, 1).trim();
                rxLM.battery = String.copyValueOf(valueArray, 25, 1).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bError = false;
        }
        return bError;
    }

    /**
     * Returns true when the message lacks its brackets or a length-checked parser reports an
     * error; false means it was accepted or simply not recognised. A message with a known shape
     * but unknown type codes sets header and parses nothing.
     */
    boolean parse(String aMsg) {
        boolean retError = false, firstCheck;

        header = new class_xr3header();
        firstCheck = checkBrackets(aMsg);
        // The plain strings "active" and "static" bypass the bracket check and load the fixed
        // cable values from testCatv, with header set as if a cable active or static message had
        // arrived.
        if(aMsg.equals("active")) {
            header.msgType = hdrDef.satRun;
            header.subType = hdrDef.catvAct;
            testCatv();
            return false;
        }
        if(aMsg.equals("static")) {
            header.msgType = hdrDef.satRun;
            header.subType = hdrDef.catvStat;
            testCatv();
            return false;
        }
        if(!firstCheck) {
            // Position 0 is the opening bracket, so the three header codes are at 1, 2 and 3, and
            // every parser starts reading its fields at 5.
            header.firstChar = String.valueOf(aMsg.charAt(1));
            header.msgType = String.valueOf(aMsg.charAt(2));
            header.subType = String.valueOf(aMsg.charAt(3));
            switch (header.firstChar) {
                case hdrDef.xr3:
                    switch (header.msgType) {
                        case hdrDef.satRun:
                            switch (header.subType) {
                                case hdrDef.stat:
                                    retError = satRunParseStatic(aMsg);
                                    break;
                                case hdrDef.active:
                                    retError = satRunParseActive(aMsg);
                                    break;
                                case hdrDef.alert:
                                    // The alert and both cable parsers are called without keeping
                                    // their result, so these messages leave retError false.
                                    satRunParseAlert(aMsg);
                                    break;
                                case hdrDef.catvStat:
                                    catvRunParseStatic(aMsg);
                                    break;
                                case hdrDef.catvAct:
                                    catvRunParseActive(aMsg);
                                    break;
                            }
                            break;
                        case hdrDef.sysMsg:
                            switch (header.subType) {
                                case hdrDef.error:
                                    retError = parseSystemMessageError(aMsg);
                                    break;
                                case hdrDef.appver:
                                    retError = parseSysMsgVersion(aMsg);
                                    break;
                                case hdrDef.extAppVer:
                                    retError = parseSysMsgExtVersion(aMsg);
                                    break;
                                case hdrDef.fgSelection:
                                    retError = parseSysMsgFgSelection(aMsg);
                                    break;
                                case hdrDef.compvers:
                                    retError = parseSysMsgDeviceId(aMsg);
                                    break;
                                case hdrDef.keypress:
                                    retError = parseSysMsgKeyPress(aMsg);
                                    break;
                            }
                            break;
                        case hdrDef.azEl:
                            if (hdrDef.stat.equals(header.subType)) {
                                retError = azElParseStatic(aMsg);
                            }
                            break;
                        case hdrDef.limitZip:
                            if (hdrDef.stat.equals(header.subType)) {
                                retError = limZipParseStatic(aMsg);
                            }
                            break;
                        case hdrDef.limitScan:
                            switch (header.subType) {
                                case hdrDef.orbData:
                                    retError = limitScanParseOrbit(aMsg);
                                    break;
                                case hdrDef.lsStatData:
                                    retError = limitScanParseStatic(aMsg);
                                    break;
                                case hdrDef.active:
                                    retError = limitScanParseActive(aMsg);
                                    break;
                            }
                            break;
                        case hdrDef.limitMain:
                            switch (header.subType) {
                                case hdrDef.stat:
                                    retError = limitMainParseStatic(aMsg);
                                    break;
                                case hdrDef.active:
                                    retError = limitMainParseActive(aMsg);
                                    break;
                            }
                            break;
                        case hdrDef.fileSave:
                            if (hdrDef.stat.equals(header.subType)) {
                                retError = fileSaveParseStatic(aMsg);
                            }
                            break;
                    }
                    break;
            }
        }
        return (firstCheck || retError);
    }

    /**
     * Reads two default shared preferences: the keep-screen-on flag, default true, and the
     * orientation choice, default "Auto-Rotate". The screen flag is only added here, never
     * cleared, and an orientation value other than the three listed leaves the current orientation
     * as it is.
     */
    void loadPreferences(Activity mActivity, Context mContext) {
        boolean keepScrOn;
        String SelectionPref;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        keepScrOn = mPrefs.getBoolean("cbKeepScrOn", true);
        SelectionPref = mPrefs.getString("lpOrientation", "Auto-Rotate");
        if(keepScrOn) mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(SelectionPref!=null)
            switch (SelectionPref) {
                case "Auto-Rotate":
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case "Portrait":
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case "Landscape":
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
    }

    /**
     * Maps battery codes "0" to "6" to images from empty through full, external power and fault;
     * any other code leaves the image unchanged, and a null code throws from the string switch.
     */
    void ProcessBatteryStatus(ImageView iv_battery, String battstatus) {
        switch (battstatus) {
            case "0":
                iv_battery.setImageResource(R.mipmap.battery_empty);
                break;
            case "1":
                iv_battery.setImageResource(R.mipmap.battery_one_quarter);
                break;
            case "2":
                iv_battery.setImageResource(R.mipmap.battery_half);
                break;
            case "3":
                iv_battery.setImageResource(R.mipmap.battery_three_quarters);
                break;
            case "4":
                iv_battery.setImageResource(R.mipmap.battery_full);
                break;
            case "5":
                iv_battery.setImageResource(R.mipmap.battery_external);
                break;
            case "6":
                iv_battery.setImageResource(R.mipmap.battery_fault);
                break;
        }
    }


    /**
     * Messages are dropped without notice when ConnectionManager.getInstance returns null.
     */
    private void Send(String message) {
        if (ConnectionManager.getInstance() != null)
            ConnectionManager.getInstance().Send(message);
    }

    /**
     * Builds a custom prompt dialog with OK and an optional second button. When
     * gTransmitPromptResponse and bKeyPressTransmit are both true, closing it sends "[E1101]" for
     * OK or cancel and "[E1102]" for the second button. Every close path then dismisses the
     * dialog, clears gSysMsgBoxVisible and restores bKeyPressTransmit to true.
     */
    void SystemMessageBox(final Context context, String message, String secondbuttonText, boolean gTransmitPromptResponse) {
        android.view.LayoutInflater li = android.view.LayoutInflater.from(context);
        View promptView = li.inflate(R.layout.prompt, null);
        // Stored on the instance because the listeners below read
        // XR3.this.gTransmitPromptResponse; the parameter of the same name shadows the field
        // inside this method.
        this.gTransmitPromptResponse = gTransmitPromptResponse;
        final AlertDialog alertD = new AlertDialog.Builder(context).create();

        TextView tvPrompt = promptView.findViewById(R.id.tvPrompt);
        btnNegative = promptView.findViewById(R.id.btnNegative);
        btnPositive = promptView.findViewById(R.id.btnPositive);

        alertD.setCanceledOnTouchOutside(false);
        tvPrompt.setText(message);
        btnPositive.setText(R.string.strOK);

        // INVISIBLE keeps the button's space in the layout, so the positive button stays where it
        // would be with two buttons.
        if (secondbuttonText.length() == 0)
            btnNegative.setVisibility(View.INVISIBLE);
        else {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(secondbuttonText);
        }

        // Back or any other cancel counts as the first button, sending the same reply as OK.
        alertD.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (XR3.this.gTransmitPromptResponse  && bKeyPressTransmit)
                    Send(setCommPacket(hdrDef.sysMsg, hdrDef.error, txSysMsg.alertFirstButton));

                alertD.dismiss();
                gSysMsgBoxVisible = false;
                bKeyPressTransmit = true;
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (XR3.this.gTransmitPromptResponse && bKeyPressTransmit)
                    Send(setCommPacket(hdrDef.sysMsg, hdrDef.error, txSysMsg.alertFirstButton));

                alertD.dismiss();
                gSysMsgBoxVisible = false;
                bKeyPressTransmit = true;

            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if ((XR3.this.gTransmitPromptResponse) && (bKeyPressTransmit))
                    Send(setCommPacket(hdrDef.sysMsg, hdrDef.error, txSysMsg.alertSecondButton));

                alertD.dismiss();
                gSysMsgBoxVisible = false;
                bKeyPressTransmit = true;
            }
        });

        alertD.setView(promptView);
        alertD.show();
        // Set after show, so a caller checking this flag sees true only once the dialog is
        // actually on screen.
        gSysMsgBoxVisible = true;
    }

    /**
     * Shows a single resync dialog; a second call while it is visible returns at once. Both OK and
     * cancel send "[E2006]", the start-monitor packet built from log, noSub and startMonitorMode,
     * before dismissing and clearing the flag.
     */
    void AppMeterSyncErrorBox(Context context) {
        if (gSyncErrorBoxVisible)
            return;

        android.view.LayoutInflater li = android.view.LayoutInflater.from(context);
        View promptView = li.inflate(R.layout.prompt, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();

        TextView tvPrompt = promptView.findViewById(R.id.tvPrompt);
        btnNegative = promptView.findViewById(R.id.btnNegative);
        btnPositive = promptView.findViewById(R.id.btnPositive);

        alertD.setCanceledOnTouchOutside(false);

        tvPrompt.setText(R.string.strSyncErr);
        btnPositive.setText(R.string.strResync);

        // GONE removes the second button from the layout entirely, leaving only the resync button.
        btnNegative.setVisibility(View.GONE);

        alertD.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Send(setCommPacket(hdrDef.log, hdrDef.noSub, txSatRun.startMonitorMode));

                alertD.dismiss();
                gSyncErrorBoxVisible = false;
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Send(setCommPacket(hdrDef.log, hdrDef.noSub, txSatRun.startMonitorMode));

                alertD.dismiss();
                gSyncErrorBoxVisible = false;
            }
        });

        alertD.setView(promptView);
        alertD.show();
        gSyncErrorBoxVisible = true;
    }


    /**
     * Only one of these boxes is shown at a time. The flag is cleared by OK, or by cancel when the
     * box is closed another way, such as Back.
     */
    void MessageBox(Context context, String title, String message) {
        if (gMessageBoxVisible)
            return;

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gMessageBoxVisible = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        gMessageBoxVisible = false;
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
        // Set after show, so the guard at the top only blocks calls made while a box is open.
        gMessageBoxVisible = true;
    }

    void onRequestPermissionsResult(Activity mActivity, Context mContext, int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // An empty result array, which the platform delivers when the request is interrupted,
            // counts the same as a denial and shows the message; a grant only returns, so the
            // screenshot must be requested again.
            if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED))
                MessageBox(mContext, "Alert", mActivity.getString(R.string.screenshot_grant_permission));
        }
    }

    /**
     * Without the storage permission this call only asks for it and captures nothing. With the
     * permission it renders the root view of the window holding R.id.Rellcdviewport into a bitmap
     * and inserts it into the media store as a JPEG.
     */
    void takeScreenshot(Activity mActivity, Context mContext) {
        try {

            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                try {
                    View view = mActivity.findViewById(R.id.Rellcdviewport);
                    View rootView = view.getRootView();

                    // Turning the drawing cache on lets getDrawingCache return a bitmap of what is
                    // currently drawn; it is switched off again after the insert so the cache is
                    // not kept.
                    rootView.setDrawingCacheEnabled(true);
                    Bitmap bitmap = rootView.getDrawingCache();

                    // The file name uses the pattern yyyyMMdd_HHmmss with ".jpg", used as both
                    // title and description; two captures in the same second get the same name.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    String url = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, timeStamp + ".jpg", timeStamp + ".jpg");

                    // insertImage returns null when the media store could not save the picture,
                    // which is reported with the error message instead of the success one.
                    if (url != null)
                        MessageBox(mContext, "Screenshot captured", mActivity.getString(R.string.screenshot_saved));
                    else
                        MessageBox(mContext, "Alert", mActivity.getString(R.string.screenshot_saved_error));

                    rootView.setDrawingCacheEnabled(false);
                } catch (java.lang.Exception e) {
                    MessageBox(mContext, "Alert", mActivity.getString(R.string.screenshot_saved_error));
                    e.printStackTrace();
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the limits text to JalroVio/<Filename> on external storage, replacing any existing
     * file. Returns true only when the write and close finish. The text is encoded with the
     * platform's default charset.
     */
    boolean saveLimits(Activity mActivity, Context mContext, String Filename, String locNotesTech) {
        boolean rcode = false;
        try {
            File directory = new File(android.os.Environment.getExternalStorageDirectory(), "JalroVio");
            // The result of mkdirs is not checked; if the directory cannot be made, opening the
            // stream throws, the inner catch logs it and rcode stays false.
            if (!directory.exists()) directory.mkdirs();
            File file = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/JalroVio", Filename);

            // Try-with-resources closes the stream even when write throws; rcode becomes true only
            // after both write and the explicit close succeed.
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                fOut.write(locNotesTech.getBytes());
                fOut.close();
                rcode = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The directory permissions and both media scans run even when the write failed, so
            // the scanner sees whatever the directory holds.
            directory.setExecutable(true);
            directory.setReadable(true);
            directory.setWritable(true);
            // Scanning the directory and the file lets the media scanner index the new file so it
            // shows up to other apps browsing shared storage.
            MediaScannerConnection.scanFile(mContext, new String[]{directory.getAbsolutePath()}, null, null);
            MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, new String[]{"application/json,text/plain"}, null);
        } catch (Exception e) {
            MessageBox(mContext, "Alert", mActivity.getString(R.string.file_error));
            e.printStackTrace();
            rcode = false;
        }
        return rcode;
    }

    /**
     * Builds the limits file text by string concatenation in a fixed key order. Model, serial,
     * module and field guide values come from the last accepted device ID and field guide
     * messages, scan settings from the last scan static message. A field never received appears as
     * null, inside quotes for string keys.
     */
    String buildLimits(String location, String notes, String techname) {
        String limits, appName, appModel, appModNo, dateTime;
        String limVersion = "12";
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        SimpleDateFormat sdfDTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        appModel = rxSMCV.baseModel;
        appName = rxSMFG.fgName;
        appModNo = rxSMCV.baseSerial;
        dateTime = sdfTime.format(new Date());
        String filedate = sdfDate.format(new Date());
        String filetime = sdfDTime.format(new Date());
        // Only location, technician and notes pass through jsonEscape. Software, Module Ver, FG
        // Version, nBands, nLnbs, LevelLimit and FreqLimit are written without quotes, so the
        // output is valid JSON only when these hold numeric text.
        limits = "{" + '\n' + "\t\"Version\":" + limVersion
                + "," + '\n' + "\t" + "\"" + "Model" + "\"" + ":" + "\"" + appModel + "\"" + ","
                + '\n' + "\t" + "\"" + "Serial#" + "\"" + ":" + "\"" + appModNo + "\"" + ","
                + '\n' + "\t" + "\"" + "Software" + "\"" + ":" + rxSMCV.baseSW + ","
                + '\n' + "\t" + "\"" + "Module Type" + "\"" + ":" + "\"" + rxSMCV.modModel + "\"" + ","
                + '\n' + "\t" + "\"" + "Module SN" + "\"" + ":" + "\"" + rxSMCV.modSerial + "\"" + ","
                + '\n' + "\t" + "\"" + "Module Ver" + "\"" + ":" + rxSMCV.modSW + ","
                + '\n' + "\t" + "\"" + "Field Guide" + "\"" + ":" + "\"" + appName + "\"" + ","
                + '\n' + "\t" + "\"" + "FG Version" + "\"" + ":" + rxSMFG.fgVers + ","
                + '\n' + "\t" + "\"" + "LNB Service" + "\"" + ":" + "\"" + rxSMFG.lnbServ + "\"" + ","
                + '\n' + "\t" + "\"" + "LNB System" + "\"" + ":" + "\"" + rxSMFG.lnbSyst + "\"" + ","
                + '\n' + "\t" + "\"" + "LNB Model" + "\"" + ":" + "\"" + rxSMFG.lnbModel + "\"" + ","
                + '\n' + "\t" + "\"" + "Region" + "\"" + ":" + "\"" + rxSMFG.region + "\"" + ","
                + '\n' + "\t" + "\"" + "Switch" + "\"" + ":" + "\"" + rxSMFG.switchType + "\"" + ","
                + '\n' + "\t" + "\"" + "Location" + "\"" + ":" + "\"" + jsonEscape(location) + "\"" + ","
                + '\n' + "\t" + "\"" + "Technician" + "\"" + ":" + "\"" + jsonEscape(techname) + "\"" + ","
                + '\n' + "\t" + "\"" + "Notes" + "\"" + ":" + "\"" + jsonEscape(notes) + "\"" + ","
                + '\n' + "\t" + "\"" + "Level" + "\"" + ":" + "\"" + rxLS.levelUnit + "\"" + ","
                + '\n' + "\t" + "\"" + "nBands" + "\"" + ":" + rxLS.numBands + ","
                + '\n' + "\t" + "\"" + "nLnbs" + "\"" + ":" + rxLS.numLNB + ","
                + '\n' + "\t" + "\"" + "LevelLimit" + "\"" + ":" + rxLS.levelLimit + ","
                + '\n' + "\t" + "\"" + "FreqLimit" + "\"" + ":" + rxLS.devLimit + ","
                + '\n' + "\t" + "\"" + "Result" + "\"" + ":" + "\"" + resultString + "\"" + ","
                + '\n' + "\t" + "\"" + "DateTime" + "\"" + ":" + "\"" + dateTime + "\"" + ","
                + '\n' + "\t" + "\"" + "Date" + "\"" + ":" + "\"" + filedate + "\"" + ","
                + '\n' + "\t" + "\"" + "Time" + "\"" + ":" + "\"" + filetime + "\"" + ","
                + '\n' + buildOrbitData() + buildSatData() + "}\n";
        return (limits);
    }

    /* Escapes user-entered text for use inside a JSON string */
    private static String jsonEscape(String value) {
        // A null input returns null, which the concatenation in buildLimits writes as the text
        // null between quotes.
        if (value == null)
            return null;
        // Backslashes are doubled first; otherwise the backslashes added for quotes and control
        // characters would be doubled too. For example a"b becomes a\"b, while escaping
        // backslashes afterwards would give a\\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    /**
     * Emits one row object per filled slot of the 48 arrays, in slot order, as the "SatTable"
     * array. Each row reads the same slot of every array and maps lock, signal type and grade
     * digits through lockEnum, sigTypeEnum and gradeEnum.
     */
    private String buildSatData() {
        StringBuilder sbBaseObjectSat = new StringBuilder();
        sbBaseObjectSat.append('\t').append('"').append("SatTable").append('"').append(':').append('[').append('\n');
        for (int i = 0; i < 48; i++) {
            // Slots never written are null and slots reset by clearLimits are empty; either way an
            // unset orbit means the whole slot is skipped.
            if (actOrbit[i] != null) {
                if (actOrbit[i].length() == 0)
                    continue;
                // Freq, CN, IRD, EbNo, EsNo, DnLink, FreqErr, Baud, LNB, MinLim, AvgLim and Band
                // are written unquoted. A lock digit of "1" becomes "LOCK", a signal type of "4"
                // becomes "DVB-S2" and a grade of "1" becomes "Good"; a digit outside an enum's
                // range throws out of this method.
                sbBaseObjectSat.append('\t').append('\t').append('{').append('"')
                        .append("Orbit").append('"').append(':')
                        .append('"').append(actOrbit[i]).append('"').append(',')
                        .append('"').append("Tran").append('"').append(':')
                        .append('"').append(actTransp[i]).append('"').append(',')
                        .append('"').append("Level").append('"').append(':')
                        .append('"').append(actLev[i]).append('"').append(',')
                        .append('"').append("Freq").append('"').append(':')
                        .append(actFreqLB[i]).append(',')
                        .append('"').append("CN").append('"').append(':')
                        .append(cn[i]).append(',')
                        .append('"').append("IRD").append('"').append(':')
                        .append(actQual[i]).append(',')
                        .append('"').append("EbNo").append('"').append(':')
                        .append(ebno[i]).append(',')
                        .append('"').append("EsNo").append('"').append(':')
                        .append(esno[i]).append(',')
                        .append('"').append("Lock").append('"').append(':')
                        .append('"').append(lockEnum[Integer.parseInt(actLock[i])]).append('"').append(',')
                        .append('"').append("Polar").append('"').append(':')
                        .append('"').append(polarity[i]).append('"').append(',')
                        .append('"').append("ID").append('"').append(':')
                        .append('"').append(transpID[i]).append('"').append(',')
                        .append('"').append("SigType").append('"').append(':')
                        .append('"').append(sigTypeEnum[Integer.parseInt(sigType[i])]).append('"').append(',')
                        .append('"').append("DnLink").append('"').append(':')
                        .append(actFreqDL[i]).append(',')
                        .append('"').append("FreqErr").append('"').append(':')
                        .append(actFreqDev[i]).append(',')
                        .append('"').append("CodeRate").append('"').append(':')
                        .append('"').append(codeRate[i]).append('"').append(',')
                        .append('"').append("Baud").append('"').append(':')
                        .append(baud[i]).append(',')
                        .append('"').append("LnbV").append('"').append(':')
                        .append('"').append(lnbVolt[i]).append('"').append(',')
                        .append('"').append("LnbI").append('"').append(':')
                        .append('"').append(lnbI[i]).append('"').append(',')
                        .append('"').append("LNB").append('"').append(':')
                        .append(lnbSel[i]).append(',')
                        .append('"').append("Grade").append('"').append(':')
                        .append('"').append(gradeEnum[Integer.parseInt(grade[i])]).append('"').append(',')
                        .append('"').append("MinLim").append('"').append(':')
                        .append(transpMin[i]).append(',')
                        .append('"').append("AvgLim").append('"').append(':')
                        .append(transpAvg[i]).append(',')
                        .append('"').append("Band").append('"').append(':')
                        .append(band[i]).append('}').append(',').append('\n');
            }
        }
        // Removes the trailing ",\n" left by the last row so the array closes cleanly. With no
        // rows there is none to remove.
        if (sbBaseObjectSat.charAt(sbBaseObjectSat.length() - 2) == ',') {
            sbBaseObjectSat.deleteCharAt(sbBaseObjectSat.length() - 1);
            sbBaseObjectSat.deleteCharAt(sbBaseObjectSat.length() - 1);
        }
        sbBaseObjectSat.append('\n');
        sbBaseObjectSat.append('\t').append(']');
        sbBaseObjectSat.append('\n');
        return sbBaseObjectSat.toString();
    }

    /**
     * Emits the "Satellites" array from the ten orbitVals and satNames entries filled by
     * limitScanParseOrbit, skipping null or empty orbits; the orbit value is written unquoted and
     * the satellite name in quotes.
     */
    private String buildOrbitData() {
        StringBuilder sbBaseObjectOrb = new StringBuilder();
        sbBaseObjectOrb.append('\t').append('"').append("Satellites").append('"').append(':').append('[').append('\n');
        for (int i = 0; i < 10; i++) {
            if (orbitVals[i] != null) {
                if (orbitVals[i].length() == 0)
                    continue;
                sbBaseObjectOrb.append('\t').append('\t').append('{').append('"').append("Orbit").append('"').append(':').append(orbitVals[i]).append(',').append('"').append("Satellite").append('"').append(':').append('"').append(satNames[i]).append('"').append('}').append(',').append('\n');
            }
        }
        // Removes the last ",\n" before closing. The closing "]," is needed because buildSatData
        // follows it inside the same object. With no orbits there is no ",\n" to remove.
        if (sbBaseObjectOrb.charAt(sbBaseObjectOrb.length() - 2) == ',') {
            sbBaseObjectOrb.deleteCharAt(sbBaseObjectOrb.length() - 1);
            sbBaseObjectOrb.deleteCharAt(sbBaseObjectOrb.length() - 1);
        }
        sbBaseObjectOrb.append('\n');
        sbBaseObjectOrb.append('\t').append(']').append(',');
        sbBaseObjectOrb.append('\n');
        return sbBaseObjectOrb.toString();
    }

    /**
     * Resets the twenty-three per-slot arrays written by limitScanParseActive to "" so
     * buildSatData skips every slot until new active scan messages arrive, and sets iTransIndex to
     * 1.
     */
    void clearLimits() {
        int i;
        for (i = 0; i < 48; i++) {
            transpAvg[i] = "";
            transpMin[i] = "";
            actOrbit[i] = "";
            actTransp[i] = "";
            actFreqLB[i] = "";
            actFreqDL[i] = "";
            actFreqDev[i] = "";
            actLev[i] = "";
            actQual[i] = "";
            cn[i] = "";
            ebno[i] = "";
            esno[i] = "";
            actLock[i] = "";
            polarity[i] = "";
            transpID[i] = "";
            sigType[i] = "";
            codeRate[i] = "";
            baud[i] = "";
            lnbVolt[i] = "";
            lnbI[i] = "";
            lnbSel[i] = "";
            grade[i] = "";
            band[i] = "";
            iTransIndex = 1;
        }
    }

    /**
     * Shows the about dialog with the app version appended to the layout's version text. The email
     * and phone listeners read aboutContext rather than the parameter, so they use the context of
     * the most recent OpenAbout call.
     */
    void OpenAbout(Context context) {
        aboutContext = context;
        android.view.LayoutInflater li = android.view.LayoutInflater.from(context);
        View promptView = li.inflate(R.layout.about_prompt, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();
        Button btnOk = promptView.findViewById(R.id.btnAboutOk);
        TextView Version = promptView.findViewById(R.id.tvAboutAppVersion);
        TextView Email = promptView.findViewById(R.id.tvAboutEmail);
        TextView Phone = promptView.findViewById(R.id.tvAboutPhone);
        // getAppVersion returns an empty string when the package lookup fails, leaving only a
        // trailing space after the label.
        Version.setText(Version.getText().toString() + " " + getAppVersion(context));

        alertD.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertD.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertD.dismiss();
            }
        });

        Email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String Subject = aboutContext.getString(R.string.applied_email_subject);
                String Email = aboutContext.getString(R.string.applied_email);
                OpenEmail(aboutContext, Email, Subject);
            }
        });

        Phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhoneCall(aboutContext);
            }
        });

        alertD.setView(promptView);

        alertD.show();
    }

    /**
     * Opens the dialer with the number filled in through ACTION_DIAL, which lets the user decide
     * whether to call; devices without telephony get an error box instead.
     */
    private void PhoneCall(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            try {
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5555550100"));
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MessageBox(context, "ERROR", "This device has no telephony capability.");
        }
    }

    /**
     * Opens an app chooser for a send intent addressed to one recipient, with a body listing the
     * app version, the device name from getDeviceName and the Android release; a failure to start
     * it is only logged.
     */
    private void OpenEmail(Context context, String Email, String Subject) {
        try {
            String Message = "App Version: " + getAppVersion(context) + "\n Mobile Device Model: " + getDeviceName() + "\nAndroid Version: " + android.os.Build.VERSION.RELEASE + "\n\n";
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("plain/text");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Email});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, Message);
            context.startActivity(Intent.createChooser(sendIntent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void OpenHelp(Context context) {
        android.view.LayoutInflater li = android.view.LayoutInflater.from(context);
        View promptView = li.inflate(R.layout.help_prompt, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();
        Button btnOk = promptView.findViewById(R.id.btnHelpOk);

        alertD.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertD.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertD.dismiss();
            }
        });

        alertD.setView(promptView);
        alertD.show();
    }

    /**
     * Returns the versionName from the package info, or "" if the lookup throws; versionName
     * itself may be null when the package declares none.
     */
    private String getAppVersion(Context mContext) {
        String version = "";
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Pads each single-character part of the version with a leading zero and rejoins the parts
     * with dots, so "1.2.10" becomes "01.02.10". A null version makes split throw, which is
     * caught, and the result is then "".
     */
    String getPaddedAppVersion(Context mContext) {
        StringBuilder version = new StringBuilder();
        try {
            String appVer[] = getAppVersion(mContext).split("\\.");
            for (int i = 0; i < appVer.length; i++) {
                if (appVer[i].length() == 1) {
                    version.append("0");
                    version.append(appVer[i]);
                } else
                    version.append(appVer[i]);
                if (i < appVer.length - 1)
                    version.append(".");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version.toString();
    }

    /**
     * Returns the device manufacturer and model name.
     */
    private static String getDeviceName() {
        // If the model name already starts with the manufacturer, only the model is returned to
        // avoid repeating it; otherwise the capitalised manufacturer is put in front. With
        // manufacturer "abc", model "abc phone" gives "Abc Phone" and model "X1" gives "Abc X1".
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter of each whitespace-separated word and copies everything else
     * unchanged. A word starting with a non-letter keeps waiting for its first letter, so "2nd
     * try" becomes "2Nd Try"; null or empty input is returned as is.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Produces "[E" + command + info + "0]", so arguments "2" and "1" give "[E210]".
     */
    String setScreenPacket(String commandType, String infoType) {
        return addBrackets(hdrDef.endpoint + commandType + infoType + "0");
    }

    /**
     * The "0" sits between subtype and info, unlike setScreenPacket where it comes last: arguments
     * "1", "1" and "2" give "[E1102]".
     */
    String setCommPacket(String ProtocolVers, String SubType, String infoType) {
        return addBrackets(hdrDef.endpoint + ProtocolVers + SubType + "0" + infoType);
    }

    private String addBrackets(String msg) {
        return "[" + msg + "]";
    }

    /**
     * Always returns "[C200RemoteMeterControl]", starting with the comm code instead of the
     * endpoint code.
     */
    String getHeartBeat() {
        String HeartBeat = hdrDef.comm + "200" + "RemoteMeterControl";
        return addBrackets(HeartBeat);
    }

    /**
     * Wraps the given version after "E140", so "01.02.10" becomes "[E14001.02.10]".
     */
    String getAppVersion(String version) {
        return addBrackets(hdrDef.endpoint + "140" + version);
    }

    /**
     * Returns true, meaning malformed, when either the first character is not "[" or the last is
     * not "]". An empty message throws at charAt(0) instead of returning true.
     */
    private boolean checkBrackets(String aMsg) {
        boolean ret = false;
        if (aMsg.charAt(0) != '[')
            ret = true;
        if (aMsg.charAt(aMsg.length() - 1) != ']')
            ret = true;
        return ret;
    }

    /**
     * Loads fixed sample values into the cable fields of rxSR, including battery and live
     * readings, so the cable screen can be shown without a real cable message; parse calls it for
     * the "active" and "static" test strings.
     */
    void testCatv() {
        rxSR.catvPlan="OTA_DIGITAL";
        rxSR.catvChanNumber="2";
        rxSR.catvChanLabel="TestChnl";
        rxSR.catvFreq="57.000";
        rxSR.catvType="8VSB";
        rxSR.catvSK5="Preamp Off";
        rxSR.catvLevelUnits="dBmV";
        rxSR.catvQualUnits="dB MER";
        rxSR.catvAudioFlag="1";
        rxSR.catvLevMin="-40.0";
        rxSR.catvLevMinWarn="-40.0";
        rxSR.catvLevMaxWarn="-50.0";
        rxSR.catvLevMax="0.0";
        rxSR.catvQualMin="0.0";
        rxSR.catvQualMinWarn="5.0";
        rxSR.catvQualMaxWarn="20.0";
        rxSR.catvQualMax="40.0";
        rxSR.battery="1";
        rxSR.CatvSigLevel="-22.0";
        rxSR.CatvSigQuality="16.0";
        rxSR.CatvLock="1";
        rxSR.CatvSigLevelPeak="-10.0";
        rxSR.CatvSigQltyPeak="30.0";
        rxSR.CatvSoundOption="0";
        rxSR.CatvAudioLvl="-23.0";
    }

}
