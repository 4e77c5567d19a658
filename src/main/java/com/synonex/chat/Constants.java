/*
 * Static string constants for third-party storage sign-in and settings: key and secret values plus
 * shared-preference file and key names for drp_bx, BOX and gDrive, and the name of the app's user
 * preference file. The drp_bx values and synonex_user_pref are not final, so other code can
 * reassign them.
 */
package com.synonex.chat;

public class Constants {
    public static String drp_bx_APP_KEY = "DROPBOX_APP_KEY_PLACEHOLDER";
    public static String drp_bx_APP_SECRET = "DROPBOX_APP_SECRET_PLACEHOLDER";
    public static String drp_bx_ACCOUNT_PREFS_NAME = "drp_bx_enterprise_prefs";
    public static String drp_bx_ACCESS_KEY_NAME = "drp_bx_enterprise_ACCESS_KEY";
    public static String drp_bx_ACCESS_SECRET_NAME = "drp_bx_enterprise_ACCESS_SECRET";
    public static String drp_bx_USER_NAME = "drp_bx_USER_NAME";


    public static final String BOX_API_KEY = "BOX_CLIENT_ID_PLACEHOLDER";
    public static final String BOX_CLIENT_ID = "BOX_CLIENT_ID_PLACEHOLDER";
    public static final String BOX_CLIENT_SECRET = "BOX_CLIENT_SECRET_PLACEHOLDER";
    public static final String BOX_PREFS_KEY_EMAIL = "";
    public static final String BOX_PREFS_FILE_NAME = "synonex_enterprise_box_prefs";


    public static String synonex_user_pref = "synonex_enterprise_user_pref";

    // g-drive
    public static final String PREFS_FILE_NAME_gDrive = "synonex_enterprise_gDrive_prefs";

    public static final String PREFS_KEY_AUTH_TOKEN_GOOGLE = "synonex_enterprise_gDrive_AUTH_TOKEN";


}
