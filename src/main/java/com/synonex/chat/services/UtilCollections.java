/*
 * Provides screen unit conversion, loose input checks, and time and date formatting in the default
 * time zone and locale. case1, case2 and serverTimeEqualsLocal take a string shaped
 * "HH:mm###dd-MM-yyyy". They shift the time by offsets given in seconds (case1 forward, case2
 * backward, the third not at all), carry minutes into hours and hours into the date, and insert a
 * display label at index i of the given list. The label is the 12-hour time alone for today, the
 * time plus ", dd MMM" for another day of the current year, and the time plus the full date for
 * other years.
 */
package com.synonex.chat.services;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilCollections {

    /**
     * Multiplies by the system display density and truncates, e.g. 10 dp at density 2.75 is 27.5,
     * returned as 27.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Same truncation in reverse, e.g. 27 px at density 2.75 is 9.8, returned as 9, so a round
     * trip from 10 dp ends at 9.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isNumeric(String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        // parse stops at the first character it cannot use and moves pos there; the string counts
        // as numeric only if it was consumed to the end, e.g. "12.5" ends at 4 and passes, while
        // "12a" stops at 2 and fails. Grouping and decimal symbols follow the default locale, and
        // an empty string returns true because index 0 equals length 0.
        formatter.parse(str, pos);
        return str.length() == pos.getIndex();
    }

    public static boolean isValidEmail(String email) {
        // Only requires at least one character on each side of an '@', so "a@b@c" also passes.
        String regex = "^(.+)@(.+)$";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        System.out.println(email +" : "+ matcher.matches());
        return matcher.matches();
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertTo12HourFormat(String date){
        String new_time= null;
        SimpleDateFormat sdf = new SimpleDateFormat( "hh:mm a" );
        SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm");
        Date dt = null;
        try {
            // SimpleDateFormat is lenient by default, so an hour above 12 in "hh" rolls forward,
            // e.g. "14:5" parses as 14:05 and is formatted "02:05 PM"; case1 and case2 rely on
            // this to pass 24-hour values and unpadded minutes. The AM/PM text follows the default
            // locale.
            dt = sdfs.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        new_time = sdf.format(dt);
        return new_time;

    }

    @SuppressLint("SimpleDateFormat")
    public static String convertTo12HourFormat(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

        sdf.format(time);

		/*a lower case a is used for AM / PM indicator*/
        return sdf.format(time).toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertTo24HourFormat(String date){
        String new_time="";
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm");
        Date dt = null;
        try {
            // Expects "hh:mm a" input, e.g. "02:05 PM" returns "14:05".
            dt = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        new_time = sdfs.format(dt);
        return new_time;

    }

    @SuppressLint("SimpleDateFormat")
    public static String convertTo24HourFormat(Date time) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        sdf.format(time);

        return sdf.format(time).toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertToDateAndMonth(String date){
        String new_time= null;
        SimpleDateFormat sdf = new SimpleDateFormat( "dd MMM" );
        Date dt = null;
        try {
            // Parsing and formatting with the same "dd MMM" pattern normalises the text, e.g. "5
            // Mar" becomes "05 Mar"; month names follow the default locale.
            dt = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        new_time = sdf.format(dt);

        return new_time;

    }

    @SuppressLint("SimpleDateFormat")
    public static String convertToDateAndMonth(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");

        return sdf.format(time).toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertToDateMonthAndYear(String date){
        String new_time= null;
        SimpleDateFormat sdf = new SimpleDateFormat( "dd-MM-yyyy" );
        Date dt = null;
        try {
            // The same normalisation with "dd-MM-yyyy", padding day and month to two digits.
            dt = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        new_time = sdf.format(dt);

        return new_time;

    }

    @SuppressLint("SimpleDateFormat")
    public static String convertToDateMonthAndYear(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        return sdf.format(time).toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static void case1(long l, String s, long l1, ArrayList<String> list, int i) {

        // The offsets are in seconds: the absolute value of l is added to l1, then the sum is
        // reduced to whole hours and leftover minutes, dropping seconds. Example: l 0 and l1 19800
        // give 330 min, which is 5 h 30 min.
        long totalMins = l1 + convertToPositive(l); //adding server offset and user's local offset in SECONDS
        totalMins = totalMins / 60;
        long totalHours = totalMins / 60;
        long remainingMins = totalMins % 60;
        String txt1 = s.split(("###"))[1];
        String txt2 = s.split(("###"))[0];
        String timeData = convertTo24HourFormat(new Date());
        long hourCurrent = Long.parseLong(txt2.split(":")[0]); // hours are stored in 24 hour format
        long minCurrent = Long.parseLong(txt2.split(":")[1]);

        long hourNew = hourCurrent + totalHours; // add hours and mins now
        long minNew = minCurrent + remainingMins;

        // Traced with s "20:45###...": minutes 45+30 = 75 carry to 15, and hours 20+5+1 = 26,
        // which the next step wraps to 2 on the following day, giving "02:15 AM". Only one carry
        // is applied per unit.
        if (minNew >= 60) {
            hourNew += 1;
            minNew -= 60;
        }

        if (hourNew >= 24) { //incrementing date
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            Date date = null;
            try {
                date = formatter.parse(s.split(("###"))[1]);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                // Calendar.add rolls over month and year ends as needed.
                cal.add(Calendar.DAY_OF_YEAR, 1); // +1 is added

                txt1 = formatter.format(cal.getTime());

                hourNew = hourNew - 24; // subtract total number of days in hours
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // The year of the possibly shifted date picks the label form, and an exact match with
        // today's "dd-MM-yyyy" string picks the time-only form.
        String year = txt1.split(("-"))[2];

        SimpleDateFormat sdf = new SimpleDateFormat( "dd-MM-yyyy" );
        Date datess = new Date();
        String d = sdf.format(datess);
        Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.YEAR) == (Integer.parseInt(year))) {
            /*if current year*/
            if (d.equals((txt1))) {
                /*if today*/
                list.add(i, convertTo12HourFormat((hourNew) + ":" + (minNew)));
            } else {
                /*if previous and this year*/
                try {
                    // list.add(i, ...) inserts and shifts later items right, so i must be between
                    // 0 and the list size.
                    list.add(i, convertTo12HourFormat((hourNew) + ":" + (minNew))+" , "+(new SimpleDateFormat("dd MMM")).format(sdf.parse(txt1)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                list.add(i, convertTo12HourFormat((hourNew) + ":" + (minNew))+" , "+(new SimpleDateFormat("dd MMM yyyy")).format(sdf.parse(txt1)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    @SuppressLint("SimpleDateFormat")
    public static void case2(long l, String s, long l1, ArrayList<String> list, int i) {

        // Mirrors case1 in reverse: l is added to the absolute value of l1, and the result is
        // subtracted from the stored time.
        long totalMins = l + convertToPositive(l1); //adding server offset and user's local offset in SECONDS
        totalMins = totalMins / 60;
        long totalHours = totalMins / 60;
        long remainingMins = totalMins % 60;
        String txt1 = s.split(("###"))[1];
        String txt2 = s.split(("###"))[0];
        String timeData = convertTo24HourFormat(new Date());
        long hourCurrent = Long.parseLong(txt2.split(":")[0]); // hours are stored in 24 hour format
        long minCurrent = Long.parseLong(txt2.split(":")[1]);

        long hourNew = hourCurrent - totalHours; // subtract hours and mins now
        long minNew = minCurrent - remainingMins;

        // Traced with l 19800, l1 0 and s "01:10###...", which give 5 h 30 min: minutes 10-30 =
        // -20 borrow to 40, and hours 1-5-1 = -5, which the next step turns into 19 on the
        // previous day, giving "07:40 PM".
        if (minNew < 0) {
            hourNew -= 1;
            minNew = 60 - convertToPositive(minNew);
        }

        if (hourNew < 0) { //decrementing date
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            Date date = null;
            try {
                date = formatter.parse(s.split(("###"))[1]);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                cal.add(Calendar.DAY_OF_YEAR, -1); // -1 day

                txt1 = formatter.format(cal.getTime());

                // Negative hours are counted back from 24, e.g. -5 becomes 19.
                hourNew = (24) - convertToPositive(hourNew); // wrap the hours into the previous day
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        String year = txt1.split(("-"))[2];

        SimpleDateFormat sdf = new SimpleDateFormat( "dd-MM-yyyy" );
        Date datess = new Date();
        String d = sdf.format(datess);
        Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.YEAR) == (Integer.parseInt(year))) {
            /*if current year*/
            if (d.equals((txt1))) {
                /*if today*/
                list.add(i, convertTo12HourFormat((hourNew) + ":" + (minNew)));
            } else {
                /*if previous and this year*/
                try {
                    list.add(i, convertTo12HourFormat((hourNew) + ":" + (minNew))+" , "+(new SimpleDateFormat("dd MMM")).format(sdf.parse(txt1)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                list.add(i,convertTo12HourFormat((hourNew) + ":" + (minNew))+" , "+(new SimpleDateFormat("dd MMM yyyy")).format(sdf.parse(txt1)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    public static void serverTimeEqualsLocal(String s, ArrayList<String> list, int i) {
        SimpleDateFormat sdf = new SimpleDateFormat( "dd-MM-yyyy" );
        SimpleDateFormat sdfL = new SimpleDateFormat("hh:mm");
        Date datess = new Date();
        Date date = null;
        Date dt = null;
        String d = sdf.format(datess);
        try {
            // "hh:mm" is lenient, so 24-hour stored times parse the same way as in
            // convertTo12HourFormat(String).
            date = sdfL.parse(s.split(("###"))[0]);
            dt = sdf.parse(s.split(("###"))[1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String year = s.split(("###"))[1].split(("-"))[2];
        Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.YEAR) == (Integer.parseInt(year))) {
            /*if current year*/
            if (d.equals((s.split(("###"))[1]))) {
                /*if today*/
                list.add(i, convertTo12HourFormat(date));
            } else {
                /*if previous and this year*/
                list.add(i, convertTo12HourFormat(date)+" , "+(new SimpleDateFormat("dd MMM")).format(dt));
            }
        } else {
            // For other years the parsed date is appended in its Date.toString() form.
            list.add(i, convertTo12HourFormat(date)+" , "+dt);
        }
    }

    /**
     * Returns the absolute value of a long; Long.MIN_VALUE has no positive counterpart and comes
     * back unchanged.
     */
    public static long convertToPositive(long serverTimeOffset) {
        if(serverTimeOffset < 0){
            return -serverTimeOffset;
        }else
        return serverTimeOffset;
    }
}
