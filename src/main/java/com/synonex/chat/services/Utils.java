/*
 * CopyStream moves bytes between two streams in 1024-byte chunks until read returns -1, leaving
 * both streams open for the caller; any exception ends the copy silently. canDrawOverlays reports
 * whether the app may draw over other apps.
 */
package com.synonex.chat.services;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {


    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                //Read byte from input stream

                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;

                //Write byte from output stream
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }

    public static boolean canDrawOverlays(Context ctx){
        // Android versions before M have no runtime overlay check, so true is returned.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.canDrawOverlays(ctx); // API 23+
        }
    }
}
