/*
 * Reports whether any network is connected, opens the Internet_Error screen when told the
 * connection is down, and gives the device's current offset from GMT in seconds. The constructor
 * stores its Context in a static field shared by every instance, while the static methods use the
 * Context passed to them.
 */
package com.synonex.chat.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.synonex.chat.checkinternet.Internet_Error;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Class to check if Internet Connections is Available.
 */
public class ConnectionDetector {

    static Context context;


    public ConnectionDetector(Context context){
        ConnectionDetector.context = context;

    }

    /**
     * Function to check if internet connections are available.
     * returns boolean
     */

    public static boolean isConnectingToInternet(Context _context)
    {

        ConnectivityManager connectivity = (ConnectivityManager)_context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            // Returns true at the first network in CONNECTED state; a null service or a null array
            // falls through to false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }

    /*
    opens the internet error screen when the given flag is false
     */

    public static void server_showDialog(final boolean isConnected, final Context context) {

        if (isConnected  == true) {

            System.out.println("==>alertDialog" + isConnected);


        }else{

             context.startActivity(new Intent(context, Internet_Error.class));
            System.out.println("==>alertDialog" + isConnected);
        }

    }

    /* local offset from GMT in seconds */
    public static String localOffsetTime() {
        Calendar mCalendar = Calendar.getInstance();
        TimeZone mTimeZone = mCalendar.getTimeZone();
        // getOffset includes daylight saving at the current instant, and dividing milliseconds by
        // 1000 gives seconds, e.g. UTC+05:30 is 19800000 ms and returns "19800"; zones west of GMT
        // give negative values.
        int mGMTOffset = mTimeZone.getOffset(System.currentTimeMillis());
        return String.valueOf((mGMTOffset)/1000);
    }

}
