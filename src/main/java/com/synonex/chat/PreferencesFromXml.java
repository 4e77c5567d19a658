package com.synonex.chat;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen opened from the login logo. It edits the default pref "appURL", the server
 * name that every call uses.
 */
public class PreferencesFromXml extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
