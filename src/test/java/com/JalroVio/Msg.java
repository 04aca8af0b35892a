/*
 * Builds the meter messages the tests feed to the app and to XR3 as fixed-width strings. Every
 * builder hands a header and value, width pairs to m, which wraps them in brackets and pads each
 * value with trailing spaces to its width. Most fields carry fixed sample values, and the
 * parameters are the fields a test varies. Some builders then slip one more field in before the
 * closing bracket to make a message's longer form.
 */
package com.JalroVio;

/** Meter messages for the tests, each field padded to the width XR3's parsers read. */
final class Msg {
    private Msg() {
    }

    /** "[" + header + each value left-aligned in its width + "]"; f holds value, width pairs. */
    static String m(String header, Object... f) {
        StringBuilder sb = new StringBuilder("[").append(header);
        // f is read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the last
        // value.
        for (int i = 0; i < f.length; i += 2)
            sb.append(String.format("%-" + f[i + 1] + "s", f[i]));
        return sb.append(']').toString();
    }

    static String version(String v) {
        // For example, version("1.70") gives "[X1401.70 ]".
        return m("X140", v, 5);
    }

    static String deviceId(String module) {
        // Only the module varies. The nine widths add up to 62, so the message is 68 characters
        // with header and brackets.
        return m("X150", "12345678", 8, "BASE-100", 12, "1.00", 5, "1.70", 5, "87654321", 8, module, 12,
                "1.00", 5, "1.20", 5, "05", 2);
    }

    static String fieldGuide() {
        return m("X180", "DIRECTV", 16, "2.10", 5, "SWM", 22, "SWM-16", 22, "SL3S4NR2", 22, "CONUS", 20,
                "SWM", 10);
    }

    /**
     * The three parameters each take one character, and passing more moves every field after them.
     */
    static String satStatic(String polarity, String freqDevFlag, String battery) {
        return m("X210", "101W", 6, "DIRECTV 4S", 22, "TP 8", 8, "12370", 5, polarity, 1, "18", 2,
                "dBm", 4, "IRD", 4, freqDevFlag, 1, "-75", 3, "-35", 3, "0", 2, "100", 3, battery, 1,
                "SWM 5", 8, "0", 1, "0", 1);
    }

    static String satLive(String level, String quality, String lock, String sound) {
        return m("X220", level, 5, quality, 4, lock, 1, "-44.0", 5, "90", 4, "-60.0", 5, sound, 1,
                "-1.2", 6);
    }

    static String catvStatic(String type) {
        return m("X240", "OTA_DIGITAL", 12, "2", 4, "TestChnl", 8, "57.000", 8, type, 8,
                "Preamp Off", 10, "dBmV", 4, "dB MER", 6, "1", 1, "-10.0", 5, "-5.0", 5, "15.0", 5,
                "20.0", 5, "20.0", 5, "25.0", 5, "38.0", 5, "40.0", 5, "-20", 3, " 30", 3, "  0", 3,
                " 50", 3, "4", 1);
    }

    static String catvLive(String level, String quality) {
        return m("X250", level, 5, quality, 5, "1", 1, "10.0", 5, "35.0", 4, "0", 1, "-23.0", 5,
                "-15.0", 5);
    }

    /** A meter prompt (X11) or the run screen's own box (X23). */
    static String prompt(String header, String text, String secondButton) {
        // m pads the second button to 14, and its closing bracket is then replaced by the text
        // plus a bracket. So prompt("X110", "Delete the file?", "Cancel") gives "[X110Cancel",
        // eight spaces, then "Delete the file?]". An empty button becomes fourteen spaces.
        return m(header, secondButton, 14).replace("]", text + "]");
    }

    static String key(String code) {
        return m("X160", code, 3);
    }

    static String azEl(String zipFlag, String skewTilt, String wildBlue, String zip) {
        return m("X410", "101W", 6, "DIRECTV 4S", 22, zip, 6, "39.8", 6, "-86.2", 6, "220.5", 6,
                "225.1", 6, "42.3", 6, "-12.0", 6, "15.2", 6, zipFlag, 1, skewTilt, 1, wildBlue, 1,
                "12", 3, "3.5", 6, "-2.0", 6, "7", 2, "2", 1);
    }

    static String limitsZip(String zipFlag, String zip) {
        return m("X510", zip, 6, zipFlag, 1, "3", 1);
    }

    /** Limit main statics: the 85-character form, or the 102-character one with a quality type. */
    static String limitMain(String qualType) {
        boolean wide = qualType != null;
        // The eight limit values take width w, so they fill 16 characters narrow or 32 wide. With
        // the other 69 characters this gives 85 or 101, and the one-character quality type brings
        // the wide form to 102.
        int w = wide ? 4 : 2;
        String s = m("X610", "101W", 6, "TP 1", 8, "TP 8", 8, "TP 14", 8, "TP 22", 8,
                "70", w, "70", w, "70", w, "70", w, "60", w, "60", w, "60", w, "60", w,
                "-50.0", 6, "dBm", 4, "3000", 6, "SWM 5", 8, "1", 1);
        return wide ? s.replace("]", qualType + "]") : s;
    }

    static String limitMainLive(String index, String level, String quality, String dev, String lock,
                                String status) {
        return m("X620", index, 2, dev, 6, level, 5, quality, 4, lock, 1, status, 1, "1", 1, "2", 1);
    }

    /** Limit scan statics: the 66-character form, or the 67-character one with a quality type. */
    static String limitScan(String result, String numBands, String numSats, String band, String qualType) {
        // The fifth orbit slot is an empty string, so it becomes six spaces.
        String s = m("X710", "46205", 6, "101W", 6, "110W", 6, "119W", 6, "", 6, "-50.0", 6, "dBm", 4,
                "3000", 6, "SWM 5", 8, result, 1, numBands, 1, "1", 1, numSats, 2, band, 1);
        // The quality type is added as one extra character before the bracket, taking the message
        // from 66 to 67.
        return qualType == null ? s : s.replace("]", qualType + "]");
    }

    /** A scan row: the 121-character form with 4-wide limits, or the 117 one with 2-wide limits. */
    static String scanRow(String index, String band, String level, String quality, String dev,
                          String lock, boolean wide) {
        // Only the two limits take width w. The other fields total 107 characters, so the message
        // is 117 with w = 2 and 121 with w = 4.
        int w = wide ? 4 : 2;
        return m("X720", index, 2, "70", w, "60", w, "101W", 6, "TP 8", 8, "1370.000", 9,
                "12370.000", 9, "1", 1, dev, 6, level, 5, quality, 4, "12.5", 6, "8.1", 6, "9.2", 6,
                lock, 1, "3", 1, "R", 1, "1", 1, "4", 1, "2/3", 8, "20000", 5, "18.1", 5, "250", 5,
                "1", 1, "1", 1, band, 1, "SWM 5", 8);
    }

    static String orbit(String index, String orbit, String satellite) {
        // The index is one character wide, so only single-digit indexes keep the later fields in
        // place.
        return m("X730", index, 1, orbit, 6, satellite, 8);
    }

    static String save() {
        return m("X810", "SAVE LIMITS", 16, "12/12/2026", 10, "site1", 21, "Main St", 15, "Pat", 15,
                "roof", 15, "3", 1);
    }
}
