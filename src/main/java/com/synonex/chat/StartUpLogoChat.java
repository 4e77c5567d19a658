/*
 * Runs a splash screen that waits three seconds and then either opens LoginChat or, when a stored
 * auto-login flag reads "valid" and a server name is saved, logs in again with the saved
 * credentials. The delay runs on a plain thread and posts its work to mHandler, so all screen and
 * preference work happens on the main thread. A successful login copies the response fields into
 * the static appBean state, saves the credentials, writes chat credentials and starts
 * RoosterConnectionServiceChat, then opens RecentChatActivity. The shared
 * appBean.closeStartUpScreen flag lets this activity finish itself when the user returns to it.
 * The nested AsyncTask performs the same login as a form post through HTTPService and handles the
 * reply with the same branches.
 */
package com.synonex.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.synonex.chat.Delegate.Api;
import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.Delegate.ForegroundChat;
import com.synonex.chat.Fcm.service.MyFirebaseMessagingService;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.toastProvider;
import com.synonex.chat.smackconnection.RoosterConnectionServiceChat;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartUpLogoChat extends Activity {
    /**
     * Set to true once a login reply body has been read and false when a request fails; both reply
     * handlers check it before they look at the account fields.
     */
    public boolean testConnection = false;
    /**
     * Filled from the reply's "createdDate" field during a successful login.
     */
    public String trialUserStartDate = "";
    /**
     * Holds the raw text of the last Retrofit login reply, which is then parsed as a JSON array.
     */
    String ResponseResult = "";
    /**
     * Decides the user type after login: null, empty or the literal text "null" means a normal
     * user, and a value containing hyphens is read as a year-month-day trial end date.
     */
    public String trialUserEndDate = "";

    /**
     * Private synonex_user_pref preferences, which receive the user name, password, auto-login
     * flag and server user id after a successful login.
     */
    public SharedPreferences mPreferences;
    /**
     * Default shared preferences, which supply the "appURL" server name used to build the login
     * address.
     */
    public SharedPreferences appPrefs;
    public String[] res;

    JSONArray loginArry;

    /**
     * Retrofit interface taken from App_url just before checkUserNameAndPass runs, so that method
     * depends on it having been set first.
     */
    Api apiService;
    Context mContext = this;
    /**
     * Created along with the activity on the main thread, so runnables posted from the background
     * thread run on the main looper, where views, toasts and startActivity can be used.
     */
    Handler mHandler = new Handler();
    Thread t = new Thread();


    /**
     * On KitKat and later, IMMERSIVE_STICKY is added so that the hidden status and navigation bars
     * only reappear briefly after a swipe and then hide again. Earlier versions get just the
     * fullscreen and hide-navigation flags.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressLint("NewApi")
    private static int getSystemUiVisibility() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return flags;
    }



    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The delayed startup step sets this flag before it opens the next screen, so coming back
        // to the splash finishes it rather than showing it again.
        if (appBean.closeStartUpScreen) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the flag so that the next launch of the splash is not finished as soon as it
        // resumes.
        appBean.closeStartUpScreen = false;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(getSystemUiVisibility());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A launch from a notification carries its id. Bundle.getInt returns 0 when the key is
            // absent.
            int notificationId = extras.getInt("notification_id");
            // The static manager is only used after the messaging service has set it.
            if (MyFirebaseMessagingService.notificationManager != null) {
                MyFirebaseMessagingService.notificationManager.cancel(notificationId);
            }
        }
        // When this activity is not the root of its task but was started by the launcher's MAIN
        // intent, the app is already running underneath. Finishing here returns the user to that
        // task without running the splash and login again.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.start_up_logo);


        // Show the splash screen, then log in automatically or open the login screen.

        Thread background = new Thread(new Runnable() {
            public void run() {

                // The sleep runs off the main thread, so the splash stays responsive. The rest of
                // the work is then posted back through mHandler.
                try {
                    // Sleep the thread for 3 seconds.
                    Thread.sleep(3000);

                    mHandler.post(new Runnable() {
                        public void run() {

                            // The flag is set before any next screen starts, so onPostResume
                            // finishes the splash when the user navigates back to it.
                            appBean.closeStartUpScreen = true;
                            appBean.fromStartupScreen = true;
                            appBean.userImages.clear();
                            appBean.projImg.clear();
                            // Because this flag is set to true just before the check below, the
                            // first branch is chosen only when no auto-login flag is stored.
                            appBean.phoneNotificationFlag = true;
                            SharedPreferences settings = getSharedPreferences(Constants.synonex_user_pref, MODE_PRIVATE);
                            // These two saved values become the email and hiddenCompanyName
                            // parameters of the login call.
                            appBean.multiple_emailid = settings.getString("multiple_emailid", "");
                            appBean.hiddenCompanyName = settings.getString("hiddenCompanyName", "");
                            // The stored flag is trimmed and compared case-insensitively, so "
                            // Valid " counts as valid. Any other non-null value sends the user to
                            // LoginChat.
                            String flag = userCredentialsDB.getAutoLogin(StartUpLogoChat.this);

                            if (flag == null || !appBean.phoneNotificationFlag) {
                                Intent intent = getIntent();
                                Intent synonexLogin = new Intent(mContext, LoginChat.class);
                                mContext.startActivity(synonexLogin);

                            } else if (flag.trim().equalsIgnoreCase("valid")) {
                                appPrefs = PreferenceManager.getDefaultSharedPreferences(StartUpLogoChat.this);
                                // With no server name stored, only a toast is shown and no next
                                // screen is started.
                                if (appPrefs.getString("appURL", "").toString().equals("")
                                        || appPrefs.getString("appURL", null) == null) {
                                    toastProvider.showToast(StartUpLogoChat.this, "Enter Server Name/IP in settings");
                                } else {
                                    // The stored server name gets the https scheme and the
                                    // /AppAuth path, and the result is kept in appBean for later
                                    // requests.
                                    appBean.appURL = ("https://" + appPrefs.getString("appURL", "").toString() + "/AppAuth");
                                    // Without a connection, only a short toast is shown; no login
                                    // is tried and no screen is opened.
                                    if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                                        apiService = App_url.getAPIService();
                                        checkUserNameAndPass();
                                    } else {
                                        toastProvider.showShortToast(StartUpLogoChat.this, "No Internet Connection");
                                    }
                                }
                            } else {
                                // A stored flag other than "valid" also leads to the manual login
                                // screen.
                                Intent intent = getIntent();
                                Intent synonexLogin = new Intent(mContext, LoginChat.class);
                                mContext.startActivity(synonexLogin);

                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // start thread
        background.start();

    }

    /**
     * For Chat Server Login
     */

    private void saveCredentialsAndLogin() {
        Log.d("Constraints", "saveCredentialsAndLogin() called.");

        // The chat host is picked by a substring match on the login URL. A URL containing "dev",
        // "newtest" or "beta" selects the first host, and any other URL selects the second.
        if (appBean.appURL.contains("dev") || appBean.appURL.contains("newtest") || appBean.appURL.contains("beta")) {
            appBean.chatUrl = "devchat.chatapp.example";
        } else {
            appBean.chatUrl = "chat.chatapp.example";
        }

        // The chat id is the server user id joined to the chat host with "@", so appBean.userId
        // must already hold the value from the login reply.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = settings.edit();
        // commit() writes synchronously, so the id, password and logged-in flag are stored before
        // the connection service is started below.
        editor.putString("xmpp_jid", appBean.userId + "@" + appBean.chatUrl).putString("xmpp_password", "welcome")
                .putBoolean("xmpp_logged_in", true).commit();

        Intent intent = new Intent(this, RoosterConnectionServiceChat.class);
        startService(intent);

    }


    /**
     * Reads the saved name (index 0) and password (index 1) from userCredentialsDB and sends them
     * with the appBean login values through Retrofit's enqueue. On Android, Retrofit delivers the
     * callbacks below on the main thread, so they can show toasts and start activities directly.
     */
    private void checkUserNameAndPass() {
        String[] credentials = userCredentialsDB.getUserInfo(this);
        // These are the same values, in the same order, as the form fields posted by the AsyncTask
        // below: the action "loginVal", the name, the password, the device type, the types value
        // as openId, the email, the hidden company name, the company name and the time zone.
        apiService.callLoginApi("loginVal", credentials[0].toString(), credentials[1].toString(), "Android", appBean.types, appBean.multiple_emailid,
                appBean.hiddenCompanyName, appBean.comapanyName, appBean.timezone).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An error status has no body: it ends as a failed request.
                if (!response.isSuccessful()) {
                    // Passing the error to onFailure directly means a non-success status gets the
                    // same toast and the same LoginChat navigation as a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    // string() reads the whole body. An IOException here only reaches the outer
                    // catch, which prints it and opens no screen.
                    ResponseResult = response.body().string();
                    loginArry = new JSONArray();
                    testConnection = true;

                    try {

                        // The reply must be a JSON array whose first object holds the result. An
                        // empty array or a missing key throws into the catch below, which shows a
                        // toast and opens LoginChat.
                        JSONArray pJsonArry = new JSONArray(ResponseResult);
                        JSONObject loginObj = pJsonArry.getJSONObject(0);
                        if (testConnection) {
                            // "valid" with status "Y" logs in fully, "valid" with status "I" opens
                            // activation, "valid" with any other status reports an invalid user,
                            // "invalid" reports bad credentials, and any other value reports a
                            // server or connectivity error.
                            if (loginObj.getString("uservalid").equals("valid")) {
                                if (loginObj.getString("status").trim().equals("Y")) {
                                    Bundle bund = new Bundle();

                                    // getString throws when a key is missing, so a reply without
                                    // one of the later keys ends in the catch after the earlier
                                    // fields have already been copied into appBean.
                                    appBean.userId = loginObj.getString("userId");
                                    appBean.lighttpdPath = loginObj.getString("imgUrl");
                                    appBean.userCompanyId = loginObj.getString("companyId");
                                    appBean.contactPermission = loginObj.getString("contactPermission");
                                    appBean.logoutId = loginObj.getString("usage_id");
                                    appBean.newRegisteredUserStatus = loginObj.getString("trailLogin");
                                    trialUserStartDate = loginObj.getString("createdDate");
                                    appBean.loggedInUserType = loginObj.getString("userRoleVal");
                                    appBean.loggedInName = loginObj.getString("firstName");
                                    appBean.loggedInUserEmail = loginObj.getString("email");
                                    appBean.compImage = loginObj.getString("companyImagePath");
                                    appBean.reallighttdpath = loginObj.getString("lighttpdPath");

                                    appBean.userName = loginObj.getString("firstName") + " " + loginObj.getString("lastName");
                                    appBean.userRegType = loginObj.getString("regType");
                                    appBean.compPlan = loginObj.getString("companyPlan");
                                    appBean.userImageUrl = loginObj.getString("imgUrl");

                                    // A version such as "12,1.4" gives code "12" and name "1.4",
                                    // and parts after the second are ignored. A value with no
                                    // comma gives "0" and "0.0".
                                    if (loginObj.getString("version").contains(",")) {
                                        String[] separated = loginObj.getString("version").split(",");
                                        appBean.appVersionCode = separated[0];
                                        appBean.appVersionName = separated[1];
                                    } else {
                                        appBean.appVersionCode = "0";
                                        appBean.appVersionName = "0.0";
                                    }
                                    appBean.loadLabel = true;
                                    // The saved credentials are read again and written to the
                                    // private preferences, together with the auto-login flag and
                                    // the user id from the server.
                                    String[] userInfo = userCredentialsDB.getUserInfo(StartUpLogoChat.this);
                                    mPreferences = getSharedPreferences(Constants.synonex_user_pref, MODE_PRIVATE);
                                    SharedPreferences.Editor edit = mPreferences.edit();
                                    edit.putString("UserName", userInfo[0].toString());
                                    edit.putString("PassWord", userInfo[1].toString());
                                    edit.putBoolean("autoLoginSynonexEnterprise", true);
                                    edit.putString("userId", loginObj.getString("userId"));
                                    edit.commit();

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    // Clears every notification this app has showing once the
                                    // login succeeds.
                                    notificationManager.cancelAll();

                                    appBean.phoneNotificationFlag = true;

                                    // Starting at 1 keeps accounts that are not trials out of the
                                    // expiry check below, which only stops on 0.
                                    appBean.trialUserDays = 1;
                                    // Stores the name and password together with the server's user
                                    // id.
                                    userCredentialsDB.inserUserInfo(userInfo[0].toString(), userInfo[1].toString(), loginObj.getString("userId"), StartUpLogoChat.this);
                                    appBean.userImages.clear();
                                    appBean.projImg.clear();
                                    if (trialUserEndDate == null || trialUserEndDate.equals("null") || trialUserEndDate.equals("")) {
                                        appBean.loggedInUserRegType = "normalUser";
                                    } else if (trialUserEndDate.contains("-")) {
                                        appBean.loggedInUserRegType = "trialUser";
                                        // The end date is split on hyphens into year, month and
                                        // day. Fewer than three parts, or text that is not a
                                        // number, throws into the catch.
                                        String[] trialDays = trialUserEndDate.split("-");
                                        Time sysTime = new Time();
                                        sysTime.setToNow();
                                        int sysYear = sysTime.year;
                                        // Time.month counts from zero, so 1 is added to compare it
                                        // with the month in the end-date string.
                                        int sysMonth = sysTime.month + 1;
                                        int sysDate = sysTime.monthDay;

                                        int tYear = Integer.parseInt(trialDays[0]);
                                        int tMonth = Integer.parseInt(trialDays[1]);
                                        int tDate = Integer.parseInt(trialDays[2]);

                                        // The condition passes when the end year is later, or the
                                        // year is the same and the month later, or year and month
                                        // are the same and the day is today or later. An end date
                                        // on today gives a difference of 0 days.
                                        if (tYear >= sysYear && (tMonth >= sysMonth || tYear > sysYear)
                                                && (tDate >= sysDate || tMonth > sysMonth || tYear > sysYear)) {
                                            Date sdate = new Date(sysYear, sysMonth, sysDate);
                                            Date edate = new Date(tYear, tMonth, tDate);
                                            long diff = edate.getTime() - sdate.getTime();
                                            // The millisecond difference is divided by 86,400,000
                                            // and rounded down to whole days. If the end date is
                                            // not today or later, trialUserDays stays at 1.
                                            long days = diff / (24 * 60 * 60 * 1000);
                                            appBean.trialUserDays = days;
                                        }
                                    }

                                    // Zero days left shows only the expiry toast. Chat login and
                                    // the next screen are skipped.
                                    if (appBean.trialUserDays == 0) {
                                        toastProvider.showToast(StartUpLogoChat.this, "Your trial account has expired");
                                    } else {
                                        appBean.joined = false;
                                        appBean.notificationAlert = true;

                                        if (appBean.newRegisteredUserStatus.equalsIgnoreCase("Y")) {
                                        }

                                        // The chat credentials are written and the connection
                                        // service started only while xmppaloginStatus is false.
                                        // RecentChatActivity opens in either case.
                                        if (appBean.xmppaloginStatus == false) {
                                            // The application context is stored rather than this
                                            // activity, since it outlives the splash screen.
                                            ForegroundChat.appCtx = getApplicationContext();
                                            saveCredentialsAndLogin();
                                        }
                                        Intent intent = new Intent(StartUpLogoChat.this, RecentChatActivity.class);
                                        startActivity(intent);

                                    }
                                } else if (loginObj.getString("status").trim().equals("I")) {
                                    // Status "I" is an account that is not yet active. LoginChat
                                    // opens its activation dialog for the saved login name instead
                                    // of the chat list.
                                    startActivity(new Intent(StartUpLogoChat.this, LoginChat.class).putExtra("activation", credentials[0]));
                                } else {
                                    // A valid user with any status other than "Y" or "I" only gets
                                    // a toast.
                                    toastProvider.showToast(StartUpLogoChat.this, "Invalid user");
                                }
                            } else if (loginObj.getString("uservalid").equals("invalid")) {
                                // A rejected login shows a toast, and the splash stays without
                                // opening another screen.
                                toastProvider.showToast(StartUpLogoChat.this, "Invalid Credentials");
                            } else {
                                toastProvider.showToast(StartUpLogoChat.this, "Error occured check Server Name/IP and connectivity");
                                Exception e = new Exception();
                            }
                        } else {
                            toastProvider.showShortToast(StartUpLogoChat.this, "Invalid Server Name/IP");
                        }
                    } catch (Exception e) {
                        // Any JSON, parsing or date error in the handling above sends the user to
                        // the manual login screen after a toast.
                        e.printStackTrace();

                        toastProvider.showShortToast(StartUpLogoChat.this, "Error occured.....check Server Name/IP & Internet");
                        Intent intent = new Intent(StartUpLogoChat.this, LoginChat.class);
                        startActivity(intent);
                    }

                } catch (IOException e) {
                    // A failure to read the body is only printed, and no screen is opened.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Resets testConnection, then shows a toast and opens LoginChat so the user can
                // log in by hand. This runs both for network failures and for non-success
                // statuses.
                testConnection = false;
                toastProvider.showShortToast(StartUpLogoChat.this, "Error occured.....check Server Name/IP & Internet");
                Intent intent = new Intent(StartUpLogoChat.this, LoginChat.class);
                startActivity(intent);
            }
        });
    }


    /**
     * An AsyncTask form of the login: doInBackground posts the saved credentials as form fields
     * through HTTPService off the main thread, and onPostExecute handles the reply on the main
     * thread with the same branches as the Retrofit callback.
     */
    private class checkUserNameAndPass extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            // set the base url through App_url in the Delegate package
            App_url.App_url(appBean.appURL);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Index 0 holds the saved login name and index 1 the password, as in the Retrofit
                // call.
                String[] credentials = userCredentialsDB.getUserInfo(StartUpLogoChat.this);

                List<BasicNameValuePair> paramsArray = new ArrayList<BasicNameValuePair>();
                paramsArray.add(new BasicNameValuePair("act", "loginVal"));
                paramsArray.add(new BasicNameValuePair("loginName", credentials[0].toString()));
                paramsArray.add(new BasicNameValuePair("password", credentials[1].toString()));
                paramsArray.add(new BasicNameValuePair("deviceType", "Android"));
                paramsArray.add(new BasicNameValuePair("openId", appBean.types));
                paramsArray.add(new BasicNameValuePair("email", appBean.multiple_emailid));
                paramsArray.add(new BasicNameValuePair("hiddenCompanyName", appBean.hiddenCompanyName));
                paramsArray.add(new BasicNameValuePair("comapanyName", appBean.comapanyName));
                paramsArray.add(new BasicNameValuePair("timezone", appBean.timezone));

                // The form is posted to the full address built in onCreate, which includes the
                // /AppAuth path.
                String responseResult = HTTPService.executeHttpPost(appBean.appURL, paramsArray, getApplicationContext());
                // Parsing here marks an unusable body as a failure. Any exception sets
                // testConnection to false and returns null.
                loginArry = new JSONArray(responseResult);
                testConnection = true;
                return responseResult;
            } catch (Exception e) {
                testConnection = false;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The body is parsed again here, and the first object of the array drives the same
                // outcome as in the Retrofit callback.
                JSONArray pJsonArry = new JSONArray(result);
                JSONObject loginObj = pJsonArry.getJSONObject(0);
                if (testConnection == true) {
                    if (loginObj.getString("uservalid").equals("valid")) {
                        if (loginObj.getString("status").trim().equals("Y")) {
                            Bundle bund = new Bundle();

                            appBean.userId = loginObj.getString("userId");
                            appBean.lighttpdPath = loginObj.getString("imgUrl");
                            appBean.userCompanyId = loginObj.getString("companyId");
                            appBean.contactPermission = loginObj.getString("contactPermission");
                            appBean.logoutId = loginObj.getString("usage_id");
                            appBean.newRegisteredUserStatus = loginObj.getString("trailLogin");
                            trialUserStartDate = loginObj.getString("createdDate");
                            appBean.loggedInUserType = loginObj.getString("userRoleVal");
                            appBean.loggedInName = loginObj.getString("firstName");
                            appBean.loggedInUserEmail = loginObj.getString("email");
                            appBean.compImage = loginObj.getString("companyImagePath");
                            appBean.reallighttdpath = loginObj.getString("lighttpdPath");

                            appBean.userName = loginObj.getString("firstName") + " " + loginObj.getString("lastName");
                            appBean.userRegType = loginObj.getString("regType");
                            appBean.compPlan = loginObj.getString("companyPlan");
                            appBean.userImageUrl = loginObj.getString("imgUrl");

                            // The version is split the same way as in the callback: "12,1.4" gives
                            // code "12" and name "1.4".
                            if (loginObj.getString("version").contains(",")) {
                                String[] separated = loginObj.getString("version").split(",");
                                appBean.appVersionCode = separated[0];
                                appBean.appVersionName = separated[1];
                            } else {
                                appBean.appVersionCode = "0";
                                appBean.appVersionName = "0.0";
                            }
                            appBean.loadLabel = true;
                            String[] userInfo = userCredentialsDB.getUserInfo(StartUpLogoChat.this);
                            mPreferences = getSharedPreferences(Constants.synonex_user_pref, MODE_PRIVATE);
                            SharedPreferences.Editor edit = mPreferences.edit();
                            edit.putString("UserName", userInfo[0].toString());
                            edit.putString("PassWord", userInfo[1].toString());
                            edit.putBoolean("autoLoginSynonexEnterprise", true);
                            edit.putString("userId", loginObj.getString("userId"));
                            edit.commit();
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancelAll();

                            appBean.phoneNotificationFlag = true;

                            // Starting at 1 keeps accounts that are not trials past the zero-days
                            // check.
                            appBean.trialUserDays = 1;
                            userCredentialsDB.inserUserInfo(userInfo[0].toString(), userInfo[1].toString(), loginObj.getString("userId"), StartUpLogoChat.this);
                            appBean.userImages.clear();
                            appBean.projImg.clear();
                            if (trialUserEndDate == null || trialUserEndDate.equals("null") || trialUserEndDate.equals("")) {
                                appBean.loggedInUserRegType = "normalUser";
                            } else if (trialUserEndDate.contains("-")) {
                                appBean.loggedInUserRegType = "trialUser";
                                String[] trialDays = trialUserEndDate.split("-");
                                Time sysTime = new Time();
                                sysTime.setToNow();
                                int sysYear = sysTime.year;
                                // Time.month counts from zero, so 1 is added to match the end
                                // date's month.
                                int sysMonth = sysTime.month + 1;
                                int sysDate = sysTime.monthDay;

                                int tYear = Integer.parseInt(trialDays[0]);
                                int tMonth = Integer.parseInt(trialDays[1]);
                                int tDate = Integer.parseInt(trialDays[2]);

                                if (tYear >= sysYear && (tMonth >= sysMonth || tYear > sysYear)
                                        && (tDate >= sysDate || tMonth > sysMonth || tYear > sysYear)) {
                                    Date sdate = new Date(sysYear, sysMonth, sysDate);
                                    Date edate = new Date(tYear, tMonth, tDate);
                                    long diff = edate.getTime() - sdate.getTime();
                                    // Whole days between today and the end date, rounded down. An
                                    // end date on today gives 0, which leads to the expiry toast.
                                    long days = diff / (24 * 60 * 60 * 1000);
                                    appBean.trialUserDays = days;
                                }
                            }
                            if (appBean.trialUserDays == 0) {
                                toastProvider.showToast(StartUpLogoChat.this, "Your trial account has expired");
                            } else {
                                appBean.joined = false;
                                appBean.notificationAlert = true;

                                if (appBean.newRegisteredUserStatus.equalsIgnoreCase("Y")) {
                                }

                                // The chat login starts only while xmppaloginStatus is false. The
                                // recent chats screen opens either way.
                                if (appBean.xmppaloginStatus == false) {
                                    ForegroundChat.appCtx = getApplicationContext();
                                    saveCredentialsAndLogin();
                                }
                                Intent intent = new Intent(StartUpLogoChat.this, RecentChatActivity.class);
                                startActivity(intent);
                            }
                        } else if (loginObj.getString("status").trim().equals("I")) {
                            // For status "I", the login name is read from userCredentialsDB again
                            // and passed to LoginChat as the "activation" extra.
                            startActivity(new Intent(StartUpLogoChat.this, LoginChat.class).putExtra("activation", userCredentialsDB.getUserInfo(StartUpLogoChat.this)[0]));
                        } else {
                            toastProvider.showToast(StartUpLogoChat.this, "Invalid user");
                        }
                    } else if (loginObj.getString("uservalid").equals("invalid")) {
                        toastProvider.showToast(StartUpLogoChat.this, "Invalid Credentials");
                    } else {
                        toastProvider.showToast(StartUpLogoChat.this, "Error occured check Server Name/IP and connectivity");
                        Exception e = new Exception();
                    }
                } else {
                    toastProvider.showShortToast(StartUpLogoChat.this, "Invalid Server Name/IP");
                }
            } catch (Exception e) {
                // Any error in parsing or handling the reply leads to a toast and the manual login
                // screen.
                e.printStackTrace();
                toastProvider.showShortToast(StartUpLogoChat.this, "Error occured.....check Server Name/IP & Internet");
                Intent intent = new Intent(StartUpLogoChat.this, LoginChat.class);
                startActivity(intent);
            }
        }

    }

}
