package com.synonex.chat.services;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a toast, long or short.
 */
public class toastProvider {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
