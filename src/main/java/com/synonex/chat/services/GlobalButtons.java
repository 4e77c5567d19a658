/*
 * Logs the user out by switching off auto-login in both the "synonex_enterprise_user_pref"
 * preferences and userCredentialsDB, then opening LoginChat.
 */
package com.synonex.chat.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.synonex.chat.LoginChat;
import com.synonex.chat.userCredentialsDB;

/**
 *
 *
 * This class will be having all the commonly used methods
 * which will be needed to use on all screens.
 */
public class GlobalButtons {

    public static void gl_logout(Context mContext){
        try {
            SharedPreferences sharedPrefrensce = mContext.getSharedPreferences("synonex_enterprise_user_pref", Context.MODE_PRIVATE);

            SharedPreferences.Editor editorSharedPrefrensce;
            editorSharedPrefrensce = sharedPrefrensce.edit();
            editorSharedPrefrensce.putBoolean("autoLoginSynonexEnterprise",false);

            // commit() writes synchronously, so the flag is stored before the login screen starts.
            editorSharedPrefrensce.commit();
            userCredentialsDB.setAutoLogin(mContext,"invalid");

            Intent intent= new Intent(mContext, LoginChat.class);
            // CLEAR_TOP removes activities above an existing LoginChat in the task instead of
            // stacking another one on top; any exception here is printed and swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            mContext.startActivity(intent);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
