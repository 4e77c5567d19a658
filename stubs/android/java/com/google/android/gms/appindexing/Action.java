// Stand-in for Google Play services' App Indexing Action (not served): only built and passed on.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
