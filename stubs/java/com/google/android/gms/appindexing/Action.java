// Stand-in for Google Play services' app indexing Action (a Google service, not served here).
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    /**
     * Arguments are ignored here; the real Action carries them.
     */
    public static Action newAction(String type, String name, Uri url, Uri appUri) {
        return new Action();
    }
}
