/*
 * Runs the login screen: it takes a user name and password, posts them to an authentication
 * endpoint built from a stored host name, and on a valid reply copies the profile into static
 * appBean fields, saves the credentials for auto-login, starts the chat connection service and
 * opens RecentChatActivity. A reply carrying loginStatus turns the screen into a company chooser,
 * where a typed email selects one or more accounts and the login is sent again with the chosen
 * email and company id. Error replies appear as snackbars; once three have been counted, two
 * specific messages switch to a company list fetched from the server. A forgot-password dialog and
 * an inactive-user activation dialog run their own background posts. State passes through activity
 * fields and appBean, so userName, password and appBean.types must be set before
 * checkUserNameAndPass sends a request.
 */
package com.synonex.chat;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synonex.chat.Delegate.Api;
import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.Delegate.ForegroundChat;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.FacebookFirbase.User;
import com.synonex.chat.Fcm.util.NotificationUtils;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.SKLoader;
import com.synonex.chat.services.toastProvider;
import com.synonex.chat.smackconnection.RoosterConnectionServiceChat;
import com.firebase.client.Firebase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as three listeners for itself: onConnectionFailed only logs, onClick handles the clear and
 * hide icons, and onNetworkConnectionChanged re-runs the server connectivity dialog whenever the
 * connectivity listener registered in onResume reports a change.
 */
public class LoginChat extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener,ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Copied from the two fields when the company chooser opens, and written back into them when
     * listeners() runs; on a fresh instance both still hold their initial values.
     */
    String login_username;
    public TextView dialogPass;
    public TextView dialogCPass;
    public TextView pw;
    ImageView back_btn;
    TextInputEditText LoginName;
    /**
     * Four parallel lists rebuilt from the Company array of a loginStatus reply; index i in each
     * describes the same account, so they are filled together in one loop and searched by the same
     * index.
     */
    ArrayList<String> user_id;
    ArrayList<String> companyId;
    ArrayList<String> company;
    ArrayList<String> user_email1;
    /**
     * Subsets of the four lists above whose email equals the typed address, kept in the same
     * order, so a position tapped in companyList maps back to one company id, user id and email.
     */
    ArrayList<String> matchedUserIds;
    ArrayList<String> matchedCompanyIds;
    ArrayList<String> matchedCompanies;
    ArrayList<String> matchedEmails;
    /**
     * Company names and ids from appBean.companies for the fallback company list; show_dialog
     * replaces both with empty lists before filling them, and position i of company_name is the
     * row tapped in companyList.
     */
    ArrayList<String> company_name;
    ArrayList<String> company_id;
    private ImageView passwordIcon;
    private ImageView userNameIcon;
    private ImageView facebk1;
    CoordinatorLayout snackBar;
    String clikedtime1;
    String userName;
    /**
     * Set to "one" whenever the forgot-password dialog submits a request.
     */
    String fgtPsFrom = "";
    String openidresponseesult;
    String currentDateTimeString;
    public SharedPreferences appPrefs;
    public SharedPreferences mPreferences;
    Button btn;
    public TextView un;
    /**
     * Progress dialog of the current login or password-reset request; each request replaces it,
     * and the callbacks dismiss whichever instance the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Raw reply shared by getCompanyNames and getFBProfile; it keeps its previous value when a
     * post throws, so getCompanyNames then hands back the last reply or the initial empty string.
     */
    String ResponseResult = "";
    ListView companyList;
    public TextView companynameselect;
    public TextView email;
    EditText emailTextBox;
    public TextView user_email1_in;
    CardView emailnamecard;
    RelativeLayout multipleuserlogin;
    RelativeLayout loginmain;
    String login_password = "";
    Api api;
    JSONArray loginArry;
    /**
     * Company id picked in the forgot-password company list and sent as userCompany by confirmPin;
     * it stays empty until a company is tapped there.
     */
    String companyid = "";
    /**
     * Message shown by the company-list alert that show_dialog and getCompanyNames open.
     */
    String dialodMessage = "";
    ArrayList<String> forgot_company;
    ArrayList<String> forgot_companyId;
    String result = "";
    String formattedDate;
    public EditText LoginNameForgot;
    public User user;
    /**
     * Set true as soon as a login reply body is read and false on any failure; the success branch
     * only opens the session while it is true.
     */
    public boolean testConnection = false;
    /**
     * trialUserStartDate takes the createdDate of a successful login; trialUserEndDate drives the
     * trial branch, which splits it on hyphens into year, month and day.
     */
    String trialUserStartDate = "", trialUserEndDate = "";
    Firebase mRef = new Firebase("https://teamspace-app.example/users/");
    /**
     * Whole-string email check used by checkEmail: a local part of 1 to 256 characters from the
     * class, an @, a first label of 1 to 65 characters starting with a letter or digit, then one
     * or more groups of one arbitrary character followed by a label of 1 to 26 characters.
     */
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9+._%-+]{1,256}"
            + "@"
            + "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}"
            + "(" + "." + "[a-zA-Z0-9][a-zA-Z0-9-]{0,25})"
            + "+");
    /**
     * Created once on the first showProgressDialog call and reused; it is separate from
     * progressDialog, which the login and reset requests use.
     */
    private ProgressDialog mProgressDialog;
    ImageView colabuslogo;
    ImageView outlook, google;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Dialog most recently built by onCreateDialog; the forgot dialog's handlers set it back to
     * null after removeDialog so the next showDialog builds a new one.
     */
    Dialog dialog = null;
    public EditText useremail;
    public LinearLayout activationLayout;
    Button showActivateBox;
    private static final String TAG = "LoginChat";
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Static, so a value typed or restored here outlives this activity instance; the social path
     * in openid also writes it.
     */
    public static String password = "";
    /**
     * Filled from the forgot-password dialog; confirmPin and LoadViewTask read these fields
     * directly, so they must be set before either task runs.
     */
    String useremail1;
    String LoginEmailAddress;
    ImageView clear, hide;
    String prefsString;
    /**
     * Counts error replies up to three; from then on it stops rising and the two account-type
     * error messages open the company list instead of a snackbar.
     */
    private int loginattempt = 0;

    /**
     * Dialog ids passed to showDialog; onCreateDialog switches on them, and the same id is given
     * to dismissDialog and removeDialog.
     */
    final int activationDialog = 1;
    final int forgot_password = 2;

    /**
     * Clears the image cache, inflates the login layout, prepares the registration-id receiver
     * that onResume registers, then finds the views and wires every listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SKLoader loader = new SKLoader(getApplicationContext(), R.drawable.defaultuserimage);
        loader.clearCache();
        setContentView(R.layout.login_new);
        // Only the registrationComplete action updates the stored id; pushNotification broadcasts,
        // which onResume also routes here, fall through without effect.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("registrationComplete".equals(intent.getAction())) {
                    displayFirebaseRegId();
                }
            }
        };

        // Views and mAuth must be found first, because listeners() dereferences un, pw, back_btn,
        // colabuslogo and mAuth straight away.
        intialiseUIComponents();
        listeners();
    }


    /**
     * Hides the soft keyboard through the password field's window token as the screen is torn
     * down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("----> hideKeyboard");

        hideKeyboard();

    }

    /**
     * Wires every control and runs the startup decisions in order: sign out any old auth user,
     * restore field text, resolve the stored host, pre-fill a saved user name, seed the default
     * host, then try auto-login, a pending registration login or the activation dialog.
     */
    private void listeners() {

        clear = (ImageView) findViewById(R.id.clear);
        clear.setOnClickListener(this);
        hide = (ImageView) findViewById(R.id.hide);
        hide.setOnClickListener(this);



        // Touching the password field swaps the visible icon to hide; returning false leaves the
        // touch to the field so focus and the cursor still work.
        pw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hide.setVisibility(View.VISIBLE);
                clear.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        // Touching the name field shows the clear icon instead, so only one of the two icons is
        // visible at a time.
        un.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hide.setVisibility(View.INVISIBLE);
                clear.setVisibility(View.VISIBLE);
                un.setCursorVisible(true);
                return false;
            }
        });


        // Starts a new instance of this screen, which comes up with the main login layout visible;
        // the current instance is not finished and stays below it.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(LoginChat.this, LoginChat.class);
                startActivity(intent);


            }
        });


        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {

            // A previous session is signed out before a new login
            mAuth.signOut();
            Log.d("facebooklogin", "onAuthStateChanged:signed_in:" + currentUser.getUid());

        }

        // Only logs sign-in and sign-out; onStart attaches it and onStop detaches it, so it
        // reports changes only while the screen is visible.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser currentUser = firebaseAuth.getCurrentUser();

                if (currentUser != null) {
                    Log.e("facebooklogin", "onAuthStateChanged:signed_in:" + currentUser.getUid());

                } else {
                    // User is signed out
                    Log.e("facebooklogin", "onAuthStateChanged:signed_out");
                }
            }
        };


        btn = (Button) findViewById(R.id.loginGoButton);
        un.setText(login_username);
        pw.setText(login_password);

        // Both branches end with the stored appurl from the separate open-id preference file, or
        // the default host when none is stored; the first branch simply reads the same key again.
        mPreferences = getSharedPreferences(Constants.synonex_user_pref, MODE_PRIVATE);
        SharedPreferences oprefs = getSharedPreferences("colabusopenid", MODE_PRIVATE);
        String appUrl = oprefs.getString("appurl", null);
        if (appUrl != null) {
            prefsString = oprefs.getString("appurl", appUrl);

            Log.e("LoginChat", "prefsString-->" + prefsString + appUrl);
        } else {
            prefsString = oprefs.getString("appurl", "www.chatapp.example");
        }
        // A saved record pre-fills its first element as the user name; the password field is left
        // empty.
        String[] user = userCredentialsDB.getUserInfo(LoginChat.this);
        if (user != null) {

            un.setText(user[0].toString());
            pw.setText("");
        }
        appPrefs = PreferenceManager.getDefaultSharedPreferences(LoginChat.this);

        if (appPrefs.getString("appURL", "").toString().equals("") || appPrefs.getString("appURL", "").toString() == null) {
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putString("appURL", "www.chatapp.example");
            editor.commit();
        }


        // Enter in a non-empty password field starts the login on key-down only; an empty field
        // lets the key pass through untouched.
        pw.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (pw.getText().toString().length() == 0) {
                    return false;
                }
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // receiverAndLogin reads both fields again unless a registration login is
                    // pending, so these trimmed values are replaced by the lower-cased name and
                    // the untrimmed password.
                    userName = un.getText().toString().trim();
                    password = pw.getText().toString().trim();
                    appBean.types = "normal";
                    appBean.sociallogin = false;
                    receiverAndLogin();
                    return false;
                }


                return false;
            }

        });

        // A button login marks the attempt as a normal, non-social login before validation.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                appBean.types = "normal";
                appBean.sociallogin = false;
                receiverAndLogin();
            }


        });

        ((Button) findViewById(R.id.signupbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginChat.this, RegisterTab.class);
                startActivity(intent);
            }
        });

        mPreferences = getSharedPreferences(Constants.synonex_user_pref, MODE_PRIVATE);

        // Auto-login needs both the flag, written by each successful login, and an appURL entry in
        // the same user preference file; appPrefs is switched to that file, so
        // checkUserNameAndPass later reads the host from it too.
        if (mPreferences.getBoolean("autoLoginSynonexEnterprise", false)) {
            appPrefs = getSharedPreferences(Constants.synonex_user_pref, MODE_PRIVATE);
            if (appPrefs.getString("appURL", "").toString().equals("") || appPrefs.getString("appURL", "").toString() == null) {
                appBean.fromPlace.equals("back");

            } else {

                // checkUserNameAndPass rebuilds appBean.appURL from the same host with /AppAuth,
                // so this /Android form is replaced before any request goes out.
                appBean.appURL = "https://" + appPrefs.getString("appURL", "").toString() + "/Android";
                userName = mPreferences.getString("UserName", "");
                password = mPreferences.getString("PassWord", "");

                boolean internetCheck = ConnectionDetector.isConnectingToInternet(LoginChat.this);
                if (internetCheck) {
                    checkUserNameAndPass();
                } else {
                    toastProvider.showShortToast(LoginChat.this, "No Internet Connection");
                }

            }
        }
        userCredentialsDB.getAutoLogin(LoginChat.this);
        colabuslogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginChat.this, PreferencesFromXml.class);
                startActivity(intent);

            }
        });

        final TextView forgetPassword = (TextView) findViewById(R.id.forgotPassword);

        // When the stored host is empty it is only seeded here and appBean.appURL keeps its
        // earlier value; otherwise the reset requests are pointed at the /AppAuth path before the
        // dialog opens.
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                appPrefs = PreferenceManager.getDefaultSharedPreferences(LoginChat.this);
                if (appPrefs.getString("appURL", "").toString().equals("") || appPrefs.getString("appURL", "").toString() == null) {
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("appURL", "www.chatapp.example");
                    editor.commit();
                } else {
                    appBean.appURL = "https://" + appPrefs.getString("appURL", "").toString() + "/AppAuth";
                }

                // The first showDialog for this id calls onCreateDialog; later calls reuse the
                // built dialog until removeDialog drops it.
                showDialog(forgot_password);
            }
        });

        // After a registration the registered user id is logged in directly; receiverAndLogin
        // clears the flag and skips reading the fields, so the login uses whatever the static
        // password holds.
        if (Registerconfirmation.from == true) {
            appBean.types = "normal";
            appBean.sociallogin = false;
            userName = appBean.registerUserid;

            receiverAndLogin();


        }
        // An activation extra pre-fills the user name and opens the inactive-user dialog straight
        // away.
        if (getIntent().hasExtra("activation")) {
            un.setText(getIntent().getStringExtra("activation"));
            showDialog(activationDialog);
        }


    }

    /**
     * Must run before listeners(): it gets the FirebaseAuth instance, passes the connectivity
     * state to the server dialog helper, records the time zone offset, and leaves only the main
     * login layout visible with every chooser view hidden.
     */
    private void intialiseUIComponents() {


        mAuth = FirebaseAuth.getInstance();
        checkConnection();
        // Offset of the default zone from UTC at this moment, in seconds, sent with each login: a
        // zone five and a half hours ahead gives 19800000 ms, stored as "19800"; one five hours
        // behind gives "-18000".
        appBean.timezone = String.valueOf(TimeZone.getDefault().getOffset(new Date().getTime()) / 1000);
        un = (TextView) findViewById(R.id.loginUserNameTextBox);
        pw = (TextView) findViewById(R.id.loginPasswordTestBox);
        snackBar = (CoordinatorLayout) findViewById(R.id.snackbar);
        userNameIcon = (ImageView) findViewById(R.id.usernameicon);
        passwordIcon = (ImageView) findViewById(R.id.passwordicon);
        colabuslogo = (ImageView) findViewById(R.id.newcolabuslogo);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        loginmain = (RelativeLayout) findViewById(R.id.loginmain);
        multipleuserlogin = (RelativeLayout) findViewById(R.id.multipleuserlogin);
        user_email1_in = (TextView) findViewById(R.id.user_email1_in);
        email = (TextView) findViewById(R.id.email);
        user_email1_in.setVisibility(View.GONE);
        email.setVisibility(View.GONE);
        back_btn.setVisibility(View.GONE);
        companyList = (ListView) findViewById(R.id.companyname);
        companynameselect = (TextView) findViewById(R.id.companynameselect);
        companynameselect.setVisibility(View.GONE);
        companyList.setVisibility(View.GONE);
        multipleuserlogin.setVisibility(View.GONE);
        loginmain.setVisibility(View.VISIBLE);
        emailnamecard = (CardView) findViewById(R.id.emailnamecard);


    }

    /**
     * Reads the current connectivity state and hands it to the server dialog helper, the same call
     * onNetworkConnectionChanged makes on later changes.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        ConnectionDetector.server_showDialog(isConnected, LoginChat.this);

    }


    /**
     * Creates the indeterminate loading dialog only on first use, then shows the same instance
     * each time; hideProgressDialog dismisses it only while it is showing.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Validates the two fields and, when both are filled and a host is stored, starts the login;
     * missing input is reported in a snackbar that stays until OK is tapped.
     */
    private void receiverAndLogin() {

        // A pending registration login keeps the userName set in listeners() and clears the flag
        // so the next call reads the fields again.
        if (Registerconfirmation.from == true) {
            Registerconfirmation.from = false;
        } else {
            // The user name is lower-cased but not trimmed; the password is taken exactly as
            // typed.
            userName = un.getText().toString().toLowerCase();
            password = pw.getText().toString();

        }

        // equals(null) is false for any non-null string, so each test is an empty-string check.
        // Name only gives the password prompt, password only gives the user-name prompt, both
        // empty gives the combined prompt, and both filled shows nothing here and falls through to
        // the request below.
        if ((!userName.equals(null) && !userName.equals("")) || (!password.equals(null) && !password.equals(""))) {

            if (userName.equals(null) || userName.equals("") || password.equals(null) || password.equals("")) {

                if (!userName.equals(null) && !userName.equals("")) {

                    final Snackbar snackUserNameOrPassword = Snackbar
                            .make(snackBar, Html.fromHtml("<font color=\"#ffffff\">Please Enter Your Password</font>"), Snackbar.LENGTH_INDEFINITE);

                    snackUserNameOrPassword.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackUserNameOrPassword.dismiss();
                        }
                    });
                    snackUserNameOrPassword.setActionTextColor(Color.parseColor("#FFFF00"));
                    snackUserNameOrPassword.show();

                } else {

                    final Snackbar snackUserNameOrPassword = Snackbar
                            .make(snackBar, Html.fromHtml("<font color=\"#ffffff\">Please Enter Your User Name</font>"), Snackbar.LENGTH_INDEFINITE);

                    snackUserNameOrPassword.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackUserNameOrPassword.dismiss();
                        }
                    });
                    snackUserNameOrPassword.setActionTextColor(Color.parseColor("#FFFF00"));
                    snackUserNameOrPassword.show();
                }
            }

        } else {

            final Snackbar snackUserNameOrPassword = Snackbar
                    .make(snackBar, Html.fromHtml("<font color=\"#ffffff\">Enter your UserName and Password</font>"), Snackbar.LENGTH_INDEFINITE);

            snackUserNameOrPassword.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackUserNameOrPassword.dismiss();
                }
            });
            snackUserNameOrPassword.setActionTextColor(Color.parseColor("#FFFF00"));
            snackUserNameOrPassword.show();
        }

        // Runs only when both values are non-empty, so it never overlaps the snackbars above.
        if (!userName.equals(null) && !userName.equals("")) {
            if (!password.equals(null) && !password.equals("")) {

                // With no stored host nothing is sent and no message is shown; otherwise the
                // address gets the /AppAuth path before the connection check.
                appPrefs = PreferenceManager.getDefaultSharedPreferences(LoginChat.this);
                if (appPrefs.getString("appURL", "").toString().equals("") || appPrefs.getString("appURL", "").toString() == null) {

                } else {
                    appBean.appURL = "https://" + appPrefs.getString("appURL", "").toString() + "/AppAuth";

                    boolean internetCheck = ConnectionDetector.isConnectingToInternet(LoginChat.this);
                    if (internetCheck) {

                        checkUserNameAndPass();
                    } else {

                        // Closes a dialog left over from an earlier request, since no new one is
                        // created on this path.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        toastProvider.showShortToast(LoginChat.this, "No Internet Connection");
                    }

                }

            }
        }

    }



    /**
     * Copies the messaging registration id saved under regId into appBean.GcmId; it is null until
     * an id has been stored.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        appBean.GcmId = regId;

        Log.e(TAG, "Firebase reg id: " + appBean.GcmId);

    }

    @Override
    protected void onResume() {

        super.onResume();


        // The same receiver is registered for two actions; the single unregisterReceiver in
        // onPause removes both, since it drops every filter held for that receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());

        // register connection status listener

        CustomApplication.getInstance().setConnectivityListener(this);
    }


    @Override
    protected void onPause() {
        // Unregistering before super stops the receiver while the screen is paused; onResume
        // registers it again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the auth listener is not attached twice across
        // restarts.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("Connect failure", "onConnectionFailed:" + connectionResult);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Logs a Base64 SHA-1 digest of each signing certificate of the named package; a missing
     * package or algorithm is ignored without a message.
     */
    public void fbLogin() {

        try {
            for (Signature signature : getPackageManager().getPackageInfo("com.synonex", PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }

        String appId = getResources().getString(R.string.app_id);
        List<String> permissionNeeds = new ArrayList<>();
        permissionNeeds.add("public_profile");
    }

    private void firebaselogin() {
    }


    @Override
    public void onClick(View v) {
        // The clear icon empties both fields; the hide icon only empties the password field and
        // does not change how it is displayed.
        if (v.getId() == R.id.clear) {
            pw.setText("");
            un.setText("");

        }
        if (v.getId() == R.id.hide) {
            pw.setText("");

        }


        if (v == outlook) {
            appBean.sociallogin = true;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }

    /**
     * Builds a dialog the first time showDialog is called for an id; the framework keeps it until
     * removeDialog, which is why the forgot dialog is removed on every close so its name field is
     * filled afresh next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case forgot_password:

                dialog = new Dialog(this);


                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.forget);
                LoginNameForgot = (EditText) dialog.findViewById(R.id.usernamedit);
                useremail = (EditText) dialog.findViewById(R.id.useremail);
                // Starts from the main screen's user name with the cursor placed after its last
                // character.
                LoginNameForgot.setText(un.getText().toString());
                LoginNameForgot.setSelection(un.getText().toString().length());
                ((TextView) dialog.findViewById(R.id.cancel))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // dismissDialog hides it and removeDialog drops the cached copy;
                                // clearing the field keeps later code from reusing the closed
                                // dialog.
                                dismissDialog(forgot_password);

                                removeDialog(forgot_password);
                                dialog = null;

                            }
                        });
                ((TextView) dialog.findViewById(R.id.sumbit))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Requires a login name, then checks connectivity, closes the
                                // dialog and only after that validates the email, so an invalid
                                // email shows a toast with the dialog already gone.
                                fgtPsFrom = "one";
                                LoginEmailAddress = LoginNameForgot.getText().toString().trim();
                                useremail1 = useremail.getText().toString().trim();
                                if (LoginEmailAddress.equals("")) {
                                    toastProvider.showToast(LoginChat.this,
                                            "Enter your login name");
                                } else {
                                    if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                                        dismissDialog(forgot_password);

                                        removeDialog(forgot_password);
                                        dialog = null;
                                        boolean isValidEmailAddress = checkEmail(useremail1);
                                        if (isValidEmailAddress) {
                                            // confirmPin sends LoginEmailAddress and useremail1
                                            // from the fields set just above, together with any
                                            // company id picked earlier.
                                            new confirmPin(LoginEmailAddress).execute();
                                        } else {
                                            toastProvider.showShortToast(LoginChat.this, "Please Enter valid EmailId");
                                        }

                                    } else {
                                        toastProvider.showShortToast(LoginChat.this, "No Internet Connection");
                                    }

                                }

                            }

                        });
                // Enter in a non-empty email field repeats the submit button's checks, reading the
                // login name at that moment.
                useremail.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        useremail1 = useremail.getText().toString().trim();
                        if (useremail1.toString().length() == 0) {
                            return false;
                        }
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            fgtPsFrom = "one";
                            LoginEmailAddress = LoginNameForgot.getText().toString().trim();
                            if (LoginEmailAddress.equals("")) {
                                toastProvider.showToast(LoginChat.this,
                                        "Enter your login name");
                            } else {
                                if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                                    dismissDialog(forgot_password);

                                    removeDialog(forgot_password);
                                    dialog = null;
                                    boolean isValidEmailAddress = checkEmail(useremail1);
                                    if (isValidEmailAddress) {
                                        new confirmPin(LoginEmailAddress).execute();
                                    } else {
                                        toastProvider.showShortToast(LoginChat.this, "Please Enter valid EmailId");
                                    }
                                } else {
                                    toastProvider.showShortToast(LoginChat.this, "No Internet Connection");
                                }

                            }

                        }
                        return false;
                    }

                });
                break;
            // Activation dialog: the password fields start hidden behind a button that reveals
            // them, and sending posts the user name from the main screen with the new password.
            case activationDialog:
                dialog = new Dialog(this);

                dialog.setContentView(R.layout.activation_dialog);
                dialog.setTitle("Inactive user");

                activationLayout = (LinearLayout) dialog.findViewById(R.id.activationLayout);

                activationLayout.setVisibility(View.GONE);
                showActivateBox = (Button) dialog.findViewById(R.id.showActivateBox);

                dialogPass = (TextView) dialog.findViewById(R.id.regPassword);
                dialogCPass = (TextView) dialog.findViewById(R.id.regCPassword);

                showActivateBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        // The button hides itself on the first tap, leaving the password fields
                        // visible.
                        showActivateBox.setVisibility(View.GONE);
                        if (activationLayout.getVisibility() == View.GONE) {

                            activationLayout.setVisibility(View.VISIBLE);
                        } else {
                            activationLayout.setVisibility(View.GONE);

                        }
                    }

                });


                ((Button) dialog.findViewById(R.id.sendAct))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Both fields must be filled and equal; two matching entries start
                                // sendInvitation, mismatched ones give the not-matching toast, and
                                // one empty field gives the Enter Password toast.
                                if (!dialogCPass.getText().toString().equals("") && !dialogPass.getText().toString().equals("")) {

                                    if (!dialogCPass.getText().toString().equals(dialogPass.getText().toString())) {
                                        toastProvider.showShortToast(LoginChat.this, "Password not matching");
                                    } else {
                                        new sendInvitation(un.getText().toString(),
                                                dialogCPass.getText().toString()).execute();
                                    }
                                } else {
                                    toastProvider.showShortToast(LoginChat.this, "Enter Password");
                                }

                            }

                        });
                break;

        }

        return dialog;
    }

    /**
     * Finishes this screen and sends the user to the home screen rather than to a previous
     * activity.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addCategory(Intent.CATEGORY_HOME);

        // setFlags replaces the three flags added above, so the intent carries only
        // FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * matches() requires the whole string to fit the pattern, so a trailing space fails; the
     * forgot dialog trims its input before calling, the chooser's email box passes it as typed.
     */
    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Uses the password field's window token; flag 0 hides the keyboard however it was opened.
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pw.getWindowToken(), 0);
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up when it was opened with SHOW_FORCED.
     */
    protected void hideKeyboard(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Fetches the company list when none is cached: the host comes from the open-id preference
     * file, the reply becomes appBean.companies, and its entries are appended to the lists
     * show_dialog has just emptied before the alert offers them.
     */
    class getCompanyNames extends AsyncTask<String, Integer, String> {

        /**
         * Runs on the main thread before the post, setting appBean.appURL, appBean.ipurl and the
         * App_url base to the same host.
         */
        @Override
        protected void onPreExecute() {
            SharedPreferences oprefs = getSharedPreferences("colabusopenid", MODE_PRIVATE);
            String appUrl = oprefs.getString("appurl", null);
            if (appUrl != null) {
                prefsString = oprefs.getString("appurl", appUrl);

                Log.e("LoginChat", "prefsString-->" + prefsString + appUrl);
            } else {
                prefsString = oprefs.getString("appurl", "www.chatapp.example");
            }
            appBean.appURL = "https://" + prefsString + "/AppAuth";
            appBean.ipurl = prefsString;
            App_url.App_url(appBean.appURL);
        }

        @Override
        protected String doInBackground(String... params) {

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "getCompanyDetails"));

            // The post is act=getCompanyDetails with no other fields; on an exception the shared
            // ResponseResult keeps its earlier value and is returned unchanged.
            try {
                ResponseResult = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ResponseResult;
        }

        @Override
        protected void onPostExecute(String ResponseResult) {
            // An empty or null reply ends here without a message; a reply that is not a JSON array
            // goes to the outer catch and shows nothing either.
            if (ResponseResult != null && !ResponseResult.equals("")) {
                try {
                    appBean.companies = new JSONArray(ResponseResult);
                    try {

                        // Each entry must carry both company and companyId; a missing key stops
                        // the loop, keeping the entries added before it.
                        for (int i = 0; i < appBean.companies.length(); i++) {
                            company_name.add(appBean.companies.getJSONObject(i).getString("company"));
                            company_id.add(appBean.companies.getJSONObject(i).getString("companyId"));


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The alert only offers the list: tapping Ok fills companyList and installs
                    // the tap handler, while Cancel leaves the chooser layout up without changing
                    // the list.
                    if (company_name.size() != 0) {
                        new android.app.AlertDialog.Builder(LoginChat.this).setMessage(dialodMessage).setCancelable(true)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        ArrayAdapter arrayAdapter = new ArrayAdapter(LoginChat.this, android.R.layout.simple_list_item_1, android.R.id.text1, company_name);
                                        companyList.setAdapter(arrayAdapter);
                                        // Tapping a company sends the login again with
                                        // appBean.comapanyName set to that name; the typed email
                                        // and company id stay as they were.
                                        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int position, long id) {
                                                String companyName = company_name.get(position);
                                                appBean.comapanyName = companyName;
                                                boolean internetCheck = ConnectionDetector.isConnectingToInternet(getApplicationContext());
                                                if (internetCheck) {
                                                    checkUserNameAndPass();
                                                } else {
                                                    toastProvider.showShortToast(LoginChat.this, "No Internet Connection");
                                                }

                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                })

                                .show();
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Switches to the chooser layout with the given message and offers the known companies; the
     * cached appBean.companies is used when present, otherwise getCompanyNames fetches it first.
     */
    private void show_dialog(String message) {
        dialodMessage = message;

        multipleuserlogin.setVisibility(View.VISIBLE);
        loginmain.setVisibility(View.GONE);
        user_email1_in.setVisibility(View.VISIBLE);
        user_email1_in.setText("");
        email.setVisibility(View.VISIBLE);
        companyList.setVisibility(View.VISIBLE);
        companynameselect.setVisibility(View.GONE);
        emailnamecard.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        email.setText("choose the company to start collaborate");
        // Fresh lists on each call, so a repeat call does not append duplicates; getCompanyNames
        // adds to these same instances.
        company_name = new ArrayList<String>();
        company_id = new ArrayList<String>();
        if (appBean.companies != null) {
            try {

                for (int i = 0; i < appBean.companies.length(); i++) {
                    company_name.add(appBean.companies.getJSONObject(i).getString("company"));
                    company_id.add(appBean.companies.getJSONObject(i).getString("companyId"));


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Same alert and tap handling as in getCompanyNames; nothing is offered when the
            // cached array has no entries.
            if (company_name.size() != 0) {
                new android.app.AlertDialog.Builder(LoginChat.this).setMessage(dialodMessage).setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                ArrayAdapter arrayAdapter = new ArrayAdapter(LoginChat.this, android.R.layout.simple_list_item_1, android.R.id.text1, company_name);
                                companyList.setAdapter(arrayAdapter);
                                companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        String companyName = company_name.get(position);
                                        appBean.comapanyName = companyName;
                                        boolean internetCheck = ConnectionDetector.isConnectingToInternet(getApplicationContext());
                                        if (internetCheck) {
                                            checkUserNameAndPass();
                                        } else {
                                            toastProvider.showShortToast(LoginChat.this, "No Internet Connection");
                                        }

                                    }
                                });
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })

                        .show();
            }
        } else {

            new getCompanyNames().execute();

        }
    }


    /**
     * Plain alert whose Ok button only closes it.
     */
    private void show_dialog_error(String message) {
        new android.app.AlertDialog.Builder(LoginChat.this).setMessage(message).setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {


                    }
                })

                .show();
    }


    /**
     * Chooses the chat host from the auth URL, stores the chat account id and a fixed password
     * literal in the default preferences, then starts RoosterConnectionServiceChat.
     */
    private void saveCredentialsAndLogin() {
        Log.d("LoginChat", "saveCredentialsAndLogin() called.");

        String url = appBean.appURL;
        // Any URL containing dev, newtest or beta anywhere, host or path, selects the devchat
        // host; every other URL gets the other chat host.
        if (url.contains("dev") || url.contains("newtest") || url.contains("beta")) {
            appBean.chatUrl = "devchat.chatapp.example";
        } else {
            appBean.chatUrl = "chat.chatapp.example";
        }


        // The chat account id is appBean.userId, set just before this call from the login reply,
        // joined to the chosen host with @; commit writes synchronously, so the values are stored
        // before the service starts.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("xmpp_jid", appBean.userId + "@" + appBean.chatUrl)
                .putString("xmpp_password", "welcome")
                .putBoolean("xmpp_logged_in", true)
                .commit();

        startService(new Intent(this, RoosterConnectionServiceChat.class));
    }


    /**
     * Sends the login through the Retrofit client and handles the reply on the main thread: a
     * loginStatus reply opens the account chooser, an errorMsg reply is shown or opens the company
     * list, and any other reply is read as the account record that decides between opening the
     * session, the activation dialog or an error toast.
     */
    private void checkUserNameAndPass() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // ProgressDialog.show returns a new dialog, so the one created above is dropped and the
        // field holds the shown instance that every later branch dismisses.
        progressDialog = ProgressDialog.show(LoginChat.this, "Connecting...", "Connecting to Server...Please Wait", false, false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        // Rebuilt from appPrefs on every call, which points at the default preferences or, after
        // auto-login, at the user preference file.
        appBean.appURL = "https://" + appPrefs.getString("appURL", "").toString() + "/AppAuth";
        App_url.App_url(appBean.appURL);
        api = App_url.getAPIService();
        // Argument order follows the API method: action, name, password, device, login type,
        // chosen email, chosen company id, company name and zone offset; the chooser fills the
        // email and company fields before calling again.
        Call<ResponseBody> loginCall = api.callLoginApi("loginVal", userName, password, "Android", appBean.types, appBean.multiple_emailid, appBean.hiddenCompanyName, appBean.comapanyName, appBean.timezone);

        // Retrofit posts these callbacks to the main thread on Android, so the views can be
        // changed directly inside them.
        loginCall.enqueue(new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An error status has no body: it ends as a failed request.
                if (!response.isSuccessful()) {
                    // Routes HTTP errors through the same failure path, clearing testConnection
                    // and closing the progress dialog.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {


                    // body().string() reads the whole body once; an IOException here lands in the
                    // outer catch.
                    testConnection = true;
                    result = response.body().string();


                    if (result != null) {

                        try {

                            // loginStatus marks a name shared by several accounts: the screen
                            // turns into the chooser, the field text is kept for a later restore,
                            // and each entry of the Company array adds one item to the four
                            // parallel lists.
                            if (result.contains("loginStatus")) {
                                multipleuserlogin.setVisibility(View.VISIBLE);
                                loginmain.setVisibility(View.GONE);
                                user_email1_in.setVisibility(View.VISIBLE);
                                multipleuserlogin.setVisibility(View.VISIBLE);
                                companynameselect.setVisibility(View.GONE);
                                user_email1_in.setVisibility(View.VISIBLE);
                                email.setVisibility(View.VISIBLE);
                                back_btn.setVisibility(View.VISIBLE);
                                login_username = un.getText().toString();
                                login_password = pw.getText().toString();
                                // Shows the typed name in quotes, so a name abc appears as ' abc
                                // '.
                                user_email1_in.setText("' " + un.getText().toString() + " '");
                                JSONArray array = new JSONArray(result);
                                JSONObject jsonObject = array.getJSONObject(0);
                                String loginStatus = jsonObject.getString("loginStatus");
                                JSONArray companyarray = jsonObject.getJSONArray("Company");
                                user_id = new ArrayList<String>();
                                companyId = new ArrayList<String>();
                                user_email1 = new ArrayList<String>();
                                company = new ArrayList<String>();
                                for (int i = 0; i < companyarray.length(); i++) {
                                    JSONObject companyobject = companyarray.getJSONObject(i);
                                    user_id.add(companyobject.getString("user_id"));
                                    user_email1.add(companyobject.getString("user_email1"));
                                    company.add(companyobject.getString("company"));
                                    companyId.add(companyobject.getString("companyId"));
                                }

                                // Enter with a valid email filters the accounts by exact,
                                // case-sensitive email; for entries A with e1, B with e2 and C
                                // with e1, typing e1 matches A and C and lists both companies.
                                emailTextBox = (EditText) findViewById(R.id.emailTextBox);
                                emailTextBox.requestFocus();
                                emailTextBox.setOnKeyListener(new View.OnKeyListener() {
                                    @Override
                                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                                        if (emailTextBox.getText().toString().length() == 0) {
                                            return false;
                                        }
                                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                            boolean isValidEmailAddress = checkEmail(emailTextBox.getText().toString());
                                            if (isValidEmailAddress) {
                                                matchedUserIds = new ArrayList<String>();
                                                matchedCompanyIds = new ArrayList<String>();
                                                matchedEmails = new ArrayList<String>();
                                                matchedCompanies = new ArrayList<String>();
                                                String emailtosearch = emailTextBox.getText().toString();
                                                companynameselect.setVisibility(View.VISIBLE);
                                                companyList.setVisibility(View.VISIBLE);

                                                for (int i = 0; i < user_email1.size(); i++) {
                                                    if (user_email1.get(i).equals(emailtosearch)) {
                                                        matchedUserIds.add(user_id.get(i));
                                                        matchedEmails.add(user_email1.get(i));
                                                        matchedCompanies.add(company.get(i));
                                                        matchedCompanyIds.add(companyId.get(i));
                                                    }
                                                }
                                                // No match gives a toast; exactly one match sends
                                                // the login at once with that account's email and
                                                // company id, without showing the list.
                                                if (matchedEmails.size() == 0) {
                                                    Toast.makeText(LoginChat.this, "Emailid is not Valid", Toast.LENGTH_SHORT).show();
                                                    companynameselect.setVisibility(View.GONE);
                                                } else if (matchedEmails.size() == 1) {
                                                    companyList.setVisibility(View.GONE);
                                                    companynameselect.setVisibility(View.GONE);
                                                    appBean.hiddenCompanyName = matchedCompanyIds.get(0);
                                                    appBean.multiple_emailid = matchedEmails.get(0);
                                                    boolean internetCheck = ConnectionDetector.isConnectingToInternet(getApplicationContext());
                                                    if (internetCheck) {
                                                        checkUserNameAndPass();
                                                    } else {
                                                        toastProvider.showShortToast(LoginChat.this, "No Internet Connection");
                                                    }

                                                } else {
                                                    // Several matches fill companyList; tapping position
                                                    // 1 takes the company id and email stored at index 1
                                                    // of the matched lists and resends the login.
                                                    ArrayAdapter arrayAdapter = new ArrayAdapter(LoginChat.this, android.R.layout.simple_list_item_1, android.R.id.text1, matchedCompanies);
                                                    companyList.setAdapter(arrayAdapter);
                                                    companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                                        @Override
                                                                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                                                                int position, long id) {
                                                                                            String companyName = matchedCompanies.get(position);
                                                                                            String hidden_companyId = matchedCompanyIds.get(position);
                                                                                            String user_id_pos = matchedUserIds.get(position);
                                                                                            appBean.multiple_emailid = matchedEmails.get(position);
                                                                                            appBean.hiddenCompanyName = hidden_companyId;
                                                                                            boolean internetCheck = ConnectionDetector.isConnectingToInternet(getApplicationContext());
                                                                                            if (internetCheck) {
                                                                                                checkUserNameAndPass();
                                                                                            } else {
                                                                                                toastProvider.showShortToast(LoginChat.this, "No Internet Connection");
                                                                                            }
                                                                                        }
                                                                                    }

                                                    );
                                                    // Only this case consumes the Enter key; the other
                                                    // outcomes return false and let it pass on.
                                                    return true;

                                                }
                                            } else {
                                                Toast.makeText(LoginChat.this, "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                                                companynameselect.setVisibility(View.GONE);


                                            }
                                        }
                                        return false;
                                    }
                                });

                            } else {

                                // Error replies count toward loginattempt: the first three each
                                // raise it by one and show the message, and once it equals three
                                // the two exact account-type messages open the company list while
                                // any other message still shows a snackbar.
                                if (result.contains("errorMsg")) {

                                    JSONArray array = new JSONArray(result);
                                    System.out.println("errorMsg--->" + loginattempt + array);

                                    if (loginattempt == 3) {


                                        // The comparison is exact after trimming, so any other
                                        // wording from the server goes to the snackbar branch.
                                        if (array.getJSONObject(0).getString("errorMsg").trim().equals("User Doesn't Exist! Do You want to continue with AD user?") || array.getJSONObject(0).getString("errorMsg").trim().equals("Invalid Password! Do You want to continue with AD user?")) {

                                            show_dialog(array.getJSONObject(0).getString("errorMsg"));

                                        } else {

                                            final Snackbar snackUserNameOrPassword = Snackbar
                                                    .make(snackBar, Html.fromHtml("<font color=\"#ffffff\">" + array.getJSONObject(0).getString("errorMsg") + "</font>"), Snackbar.LENGTH_INDEFINITE);

                                            snackUserNameOrPassword.setAction("NO", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    snackUserNameOrPassword.dismiss();
                                                }
                                            });
                                            snackUserNameOrPassword.setActionTextColor(Color.parseColor("#FFFF00"));
                                            snackUserNameOrPassword.show();
                                        }

                                    } else {
                                        loginattempt++;

                                        final Snackbar snackUserNameOrPassword = Snackbar
                                                .make(snackBar, Html.fromHtml("<font color=\"#ffffff\">" + array.getJSONObject(0).getString("errorMsg") + "</font>"), Snackbar.LENGTH_INDEFINITE);

                                        snackUserNameOrPassword.setAction("NO", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                snackUserNameOrPassword.dismiss();
                                            }
                                        });
                                        snackUserNameOrPassword.setActionTextColor(Color.parseColor("#FFFF00"));
                                        snackUserNameOrPassword.show();

                                    }


                                } else {
                                    // Any other reply is read as an array whose first object
                                    // describes the account; every getString below throws on a
                                    // missing key, which sends control to the catch and just
                                    // closes the progress dialog.
                                    JSONArray array = new JSONArray(result);
                                    JSONObject jsonObject = array.getJSONObject(0);
                                    if (testConnection) {
                                        if (jsonObject.getString("uservalid").equals("valid")) {
                                            if (jsonObject.getString("status").trim().equals("Y")) {
                                                Bundle bundle = new Bundle();
                                                appBean.userId = jsonObject.getString("userId");
                                                appBean.lighttpdPath = jsonObject.getString("imgUrl");
                                                appBean.userImageUrl = jsonObject.getString("imgUrl");
                                                appBean.userCompanyId = jsonObject.getString("companyId");
                                                appBean.contactPermission = jsonObject
                                                        .getString("contactPermission");
                                                appBean.logoutId = jsonObject.getString("usage_id");
                                                appBean.newRegisteredUserStatus = jsonObject.getString("trailLogin");
                                                trialUserStartDate = jsonObject.getString("createdDate");
                                                appBean.loggedInUserType = jsonObject.getString("userRoleVal");
                                                appBean.loggedInName = jsonObject.getString("firstName");
                                                appBean.loggedInUserEmail = jsonObject.getString("email");
                                                appBean.compImage = jsonObject.getString("companyImagePath");
                                                appBean.reallighttdpath = jsonObject.getString("lighttpdPath");
                                                appBean.userName = jsonObject.getString("firstName") + " "
                                                        + jsonObject.getString("lastName");
                                                appBean.email = jsonObject.getString("email");
                                                appBean.types_ad = jsonObject.getString("jsonlogintype");

                                                // A version like 12,1.4 gives code 12 and name 1.4,
                                                // also saved to its own preference file; a value
                                                // with no comma falls back to 0 and 0.0, and parts
                                                // after the second are ignored.
                                                String versionText = jsonObject.getString("version");
                                                if (versionText.contains(",")) {
                                                    String[] version = jsonObject.getString("version").split(",");
                                                    appBean.appVersionCode = version[0];
                                                    appBean.appVersionName = version[1];
                                                    SharedPreferences prefs = getSharedPreferences("your_prefs", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putString("VersionCode", version[0]);
                                                    editor.putString("VersionName", version[1]);
                                                    editor.commit();
                                                } else {
                                                    appBean.appVersionCode = "0";
                                                    appBean.appVersionName = "0.0";

                                                }

                                                appBean.loadLabel = true;


                                                appBean.userRegType = jsonObject
                                                        .getString("regType");
                                                appBean.compPlan = jsonObject
                                                        .getString("companyPlan");
                                                // The editor comes from mPreferences before it is
                                                // reassigned, but both refer to the same user
                                                // preference file, so the writes land there either
                                                // way.
                                                SharedPreferences.Editor editor = mPreferences.edit();
                                                mPreferences = getSharedPreferences(Constants.synonex_user_pref, MODE_PRIVATE);

                                                // These values feed the auto-login check in
                                                // listeners() on the next start; this path stores
                                                // userName and password as sent, while the form
                                                // variant stores the raw field text.
                                                editor.putString("UserName", userName);
                                                editor.putString("PassWord", password);
                                                editor.putString("multiple_emailid", appBean.multiple_emailid);
                                                editor.putString("hiddenCompanyName", appBean.hiddenCompanyName);
                                                editor.putBoolean("autoLoginSynonexEnterprise", true);
                                                editor.putString("userId", jsonObject.getString("userId"));
                                                editor.commit();
                                                // Cancels every notification this app has showing
                                                // before the session starts.
                                                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                nm.cancelAll();

                                                appBean.phoneNotificationFlag = true;
                                                // Defaults to one day, so an account with no trial
                                                // end date passes the expiry check below and opens
                                                // the session.
                                                appBean.trialUserDays = 1;

                                                userCredentialsDB.inserUserInfo(userName, password, jsonObject.getString("userId"), LoginChat.this);

                                                // Both image collections in appBean are emptied, so
                                                // nothing cached under an earlier login remains in
                                                // them.
                                                appBean.userImages.clear();
                                                appBean.projImg.clear();

                                                // The application context, not the activity, so the
                                                // static field does not keep this screen alive after
                                                // it finishes.
                                                ForegroundChat.appCtx = LoginChat.this.getApplicationContext();

                                                // Must follow the userId assignment above, since the
                                                // chat account id is built from appBean.userId.
                                                saveCredentialsAndLogin();
                                                appBean.joined = false;
                                                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

                                                // A hyphenated end date marks a trial; it is split
                                                // as year-month-day and compared with today, where
                                                // Time.month is zero-based, hence the plus one.
                                                if (trialUserEndDate == null && trialUserEndDate.equals("null") && trialUserEndDate.equals("")) {
                                                    appBean.loggedInUserRegType = "normalUser";
                                                } else if (trialUserEndDate.contains("-")) {
                                                    appBean.loggedInUserRegType = "trialUser";
                                                    String[] companyExpDate = trialUserEndDate.split("-");
                                                    Time now = new Time();
                                                    now.setToNow();
                                                    int yearNow = now.year;
                                                    int monthNow = now.month + 1;
                                                    int dayNow = now.monthDay;

                                                    int yearExpired = Integer.parseInt(companyExpDate[0]);
                                                    int monthExpired = Integer
                                                            .parseInt(companyExpDate[1]);
                                                    int dayExpired = Integer
                                                            .parseInt(companyExpDate[2]);

                                                    // The test passes when the end date is today or
                                                    // later; for example same year, later month and
                                                    // smaller day passes through the month clause. A
                                                    // past date skips the block and trialUserDays stays
                                                    // one.
                                                    if ((yearExpired >= yearNow
                                                            && (monthExpired >= monthNow || yearExpired > yearNow)
                                                            && (dayExpired >= dayNow || (monthExpired > monthNow) || (yearExpired > yearNow)))) {
                                                        java.sql.Date d1 = new java.sql.Date(yearNow, monthNow, dayNow);
                                                        java.sql.Date d2 = new java.sql.Date(yearExpired, monthExpired,
                                                                dayExpired);
                                                        // Both dates use the same constructor, so the
                                                        // millisecond gap divided by 86,400,000 is whole
                                                        // days: an end date three days ahead gives 3, one
                                                        // that is today gives 0, which leads to the expired
                                                        // toast.
                                                        long diff = d2.getTime() - d1.getTime();
                                                        appBean.trialUserDays = diff / (1000 * 60 * 60 * 24);
                                                    }
                                                }
                                                if (appBean.trialUserDays == 0) {
                                                    toastProvider.showToast(LoginChat.this, "Your trial account has expired");
                                                } else {
                                                    appBean.notificationAlert = true;
                                                    Intent intent = new Intent(LoginChat.this, RecentChatActivity.class);
                                                    // NEW_TASK with CLEAR_TASK empties the task first,
                                                    // so back from the chat list does not return to this
                                                    // login screen.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    appBean.userRegType = jsonObject.getString("regType");
                                                    appBean.compPlan = jsonObject.getString("companyPlan");
                                                    startActivity(intent);


                                                }
                                            } else if (jsonObject.getString("status").trim().equals("I")) {
                                                showDialog(activationDialog);
                                            } else {
                                                toastProvider.showToast(LoginChat.this, "Invalid user");
                                            }
                                        } else if (jsonObject.getString("uservalid").equals(
                                                "invalid")) {
                                            toastProvider.showToast(LoginChat.this, "Invalid Credentials");
                                        }
                                    } else {
                                        toastProvider.showShortToast(LoginChat.this, "Invalid Server Name/IP");
                                    }

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                        // Also reached after the catch; dismissing an already dismissed dialog
                        // does nothing, so both paths end with it closed.
                        progressDialog.dismiss();
                    } else {
                        final Snackbar snackUserNameOrPassword = Snackbar
                                .make(snackBar, Html.fromHtml("<font color=\"#ffffff\">Error occured check Server Name/IP!</font>"), Snackbar.LENGTH_INDEFINITE);

                        snackUserNameOrPassword.setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snackUserNameOrPassword.dismiss();
                            }
                        });
                        snackUserNameOrPassword.setActionTextColor(Color.parseColor("#FFFF00"));
                        snackUserNameOrPassword.show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Called by Retrofit for network errors and by onResponse for HTTP errors; no message
            // is shown, only the flag and the dialog are reset.
            @Override

            public void onFailure(Call<ResponseBody> call, Throwable t) {

                testConnection = false;
                progressDialog.dismiss();

            }

        });
    }

    /**
     * Each connectivity change reported through the application listener re-runs the server dialog
     * helper.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        ConnectionDetector.server_showDialog(isConnected, LoginChat.this);
    }

    /**
     * Social login path: posts the provider user id, email and names to checkForOpenId, and when
     * the server reports the account as created or present, logs in with that id and a fixed
     * password.
     */
    class openid extends AsyncTask<String, Void, String> {
        String url = "";
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginChat.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setTitle("Teamspace LoginChat");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            App_url.App_url(appBean.appURL);

        }

        @Override
        protected String doInBackground(String... params) {

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("act", "checkForOpenId"));
            nameValuePairs.add(new BasicNameValuePair("type", appBean.types));
            nameValuePairs.add(new BasicNameValuePair("id", appBean.id));
            nameValuePairs.add(new BasicNameValuePair("email", appBean.email));
            nameValuePairs.add(new BasicNameValuePair("first_name", appBean.lastname));
            nameValuePairs.add(new BasicNameValuePair("last_name", appBean.firstname));
            nameValuePairs.add(new BasicNameValuePair("registerDevice", "android"));
            try {
                openidresponseesult = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());

            } catch (Exception e) {
                // An empty string on failure makes onPostExecute take the error toast branch.
                openidresponseesult = "";
                e.printStackTrace();
            }


            // The reply is kept in openidresponseesult rather than returned, and onPostExecute
            // reads that field.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            super.onPostExecute(s);
            // Only the exact replies created or present, after trimming, continue to
            // checkUserNameAndPass; userName and password are set first because that method reads
            // the fields.
            if (openidresponseesult.trim().equals("created") || openidresponseesult.trim().equals("present")) {
                userName = appBean.id;
                password = "welcome";
                checkUserNameAndPass();

            } else {
                Toast.makeText(LoginChat.this, "Problem with sigging in! Try Later", Toast.LENGTH_SHORT).show();

            }

        }
    }


    /**
     * Fetches first name, last name and email from the Graph API me endpoint with the given access
     * token and passes each value to a toast; any error is only printed.
     */
    public class getFBProfile extends AsyncTask<Void, Integer, Void> {

        String accessToken = null;

        public getFBProfile(String token) {
            accessToken = token;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("fields", "fields=first_name%2Clast_name%2Cemail"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("suppress_http_code", "1"));

            // The fields, format and token all travel in the query string of this GET.
            String url = "https://graph.facebook.com/me?fields=first_name%2Clast_name%2Cemail&format=json&pretty=0&suppress_http_code=1&method=get&access_token=" + accessToken;

            Log.i("Graph Url ", url);
            try {
                ResponseResult = HTTPService.executeHttpGet(url, getApplicationContext());
                Log.i("ResponseResult", ResponseResult);

                JSONObject jObject = new JSONObject(ResponseResult);

                Toast.makeText(LoginChat.this, "First Name " + jObject.getString("first_name"), Toast.LENGTH_SHORT).show();
                Toast.makeText(LoginChat.this, "Last Name " + jObject.getString("last_name"), Toast.LENGTH_SHORT).show();
                Toast.makeText(LoginChat.this, "Email " + jObject.getString("email"), Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


    }

    /**
     * Asks the server to send an activation link to an inactive account, posting the login name
     * and the new password from the activation dialog, then closes that dialog and shows the reply
     * text.
     */
    public class sendInvitation extends AsyncTask<Void, Integer, Void> {

        String ResponseResult = "";
        String password = "";
        String loginName = "";
        /**
         * Its own progress dialog, separate from the activity's field, so a login request in
         * progress keeps its dialog.
         */
        ProgressDialog progressDialog;

        public sendInvitation(String loginName, String password) {
            this.loginName = loginName;
            this.password = password;
        }


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginChat.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog = ProgressDialog.show(LoginChat.this, "Loading ...", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            App_url.App_url(appBean.appURL);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "sendlinkToInactiveUser"));
            nameValuePairs.add(new BasicNameValuePair("email", loginName));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            try {
                ResponseResult = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());

            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // removeDialog drops the cached activation dialog so the next showDialog builds a
            // fresh one with empty password fields.
            progressDialog.dismiss();
            removeDialog(activationDialog);
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
            toastProvider.showToast(LoginChat.this, "" + ResponseResult);

        }

    }

    /**
     * Posts generatePin for the given login name to the current appBean.appURL; it uses the
     * activity's progressDialog field, replacing any dialog held there.
     */
    public class sendPin extends AsyncTask<Void, Integer, Void> {

        String ResponseResult = "";
        String password = "";
        String loginName = "";

        public sendPin(String loginName) {
            this.loginName = loginName;
        }


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginChat.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog = ProgressDialog.show(LoginChat.this, "Sending request ...", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "generatePin"));
            nameValuePairs.add(new BasicNameValuePair("emailId", loginName));

            try {
                ResponseResult = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());

            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (ResponseResult.trim().equalsIgnoreCase("Accepted")) {
                toastProvider.showToast(LoginChat.this, "Failed to reset password, try again");
            }

        }

    }


    /**
     * Sends the password-reset request and handles its reply forms; a reply listing companies
     * turns the screen into a chooser, and picking one runs this task again with that company id.
     */
    public class confirmPin extends AsyncTask<Void, Integer, String> {

        String ResponseResult = "";
        String loginName = "";

        public confirmPin(String loginName) {
            this.loginName = loginName;
        }


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginChat.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog = ProgressDialog.show(LoginChat.this, "Sending request ...", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            App_url.App_url(appBean.appURL);

        }

        @Override
        protected String doInBackground(Void... arg0) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            // The post reads LoginEmailAddress, useremail1 and companyid from the activity fields,
            // not the constructor argument; companyid is empty until a company is picked.
            nameValuePairs.add(new BasicNameValuePair("act", "resetPassword"));
            nameValuePairs.add(new BasicNameValuePair("emailId", LoginEmailAddress));
            nameValuePairs.add(new BasicNameValuePair("userEmail", useremail1));
            nameValuePairs.add(new BasicNameValuePair("userCompany", companyid));


            try {
                ResponseResult = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());
                return ResponseResult;
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
            // On an exception the initial empty string is returned, which falls through to the
            // invalid email toast.
            return ResponseResult;
        }


        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // Accepted is matched ignoring case and surrounding space; the later Rejected and
            // adRejected checks are exact after trimming.
            if (result.trim().equalsIgnoreCase("Accepted")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginChat.this);
                builder.setMessage(" Check Your Registered Email to reset your password")
                        .setCancelable(false)

                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (result.contains("Company")) {
                // Here the reply is a single object with a Company array, unlike the array form of
                // the login reply; a parse error only prints.
                forgot_companyId = new ArrayList<String>();
                forgot_company = new ArrayList<String>();
                JSONArray companyarray = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    companyarray = jsonObject.getJSONArray("Company");

                    for (int i = 0; i < companyarray.length(); i++) {
                        JSONObject companyobject = companyarray.getJSONObject(i);
                        forgot_companyId.add(companyobject.getString("companyId"));
                        forgot_company.add(companyobject.getString("company"));
                    }
                    multipleuserlogin.setVisibility(View.VISIBLE);
                    loginmain.setVisibility(View.GONE);
                    user_email1_in.setVisibility(View.VISIBLE);
                    user_email1_in.setText("");
                    email.setVisibility(View.VISIBLE);

                    companyList.setVisibility(View.VISIBLE);
                    companynameselect.setVisibility(View.GONE);
                    emailnamecard.setVisibility(View.GONE);
                    back_btn.setVisibility(View.VISIBLE);
                    email.setText("Choose the company to reset password ");
                    // The field text is kept as the login path does before opening the chooser.
                    login_username = un.getText().toString();
                    login_password = pw.getText().toString();
                    hideKeyboard();
                    ArrayAdapter arrayAdapter = new ArrayAdapter(LoginChat.this, android.R.layout.simple_list_item_1, android.R.id.text1, forgot_company);
                    companyList.setAdapter(arrayAdapter);
                    companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                                int position, long id) {
                                                            String companyNames = forgot_company.get(position);
                                                            // The picked company id is stored in companyid
                                                            // before confirmPin runs again, so the second
                                                            // request names that company.
                                                            companyid = forgot_companyId.get(position);
                                                            boolean internetCheck = ConnectionDetector.isConnectingToInternet(getApplicationContext());
                                                            if (internetCheck) {
                                                                new confirmPin(LoginEmailAddress).execute();
                                                            } else {
                                                                toastProvider.showShortToast(LoginChat.this, "No Internet Connection");
                                                            }
                                                        }
                                                    }

                    );

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else if (result.trim().equals("Rejected")) {
                toastProvider.showShortToast(LoginChat.this, "Please enter valid User Id");

            } else if (result.trim().equals("adRejected")) {
                toastProvider.showShortToast(LoginChat.this, "Reset password is rejected!");
            } else {
                toastProvider.showShortToast(LoginChat.this, "Please enter Valid Email Id");
            }

        }

    }


    /**
     * Posts forgotPwd with the logged-in company id and LoginEmailAddress, toasts the reply as
     * received, and closes the shared dialog only when the reply is exactly Invalid LoginName.
     */
    public class LoadViewTask extends AsyncTask<Void, Integer, Void> {

        String ResponseResult = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginChat.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog = ProgressDialog.show(LoginChat.this, "Loading ...", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            App_url.App_url(appBean.appURL);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "forgotPwd"));
            nameValuePairs.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
            nameValuePairs.add(new BasicNameValuePair("loginname", LoginEmailAddress.toString()));

            try {
                ResponseResult = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());

            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            toastProvider.showToast(LoginChat.this, "" + ResponseResult);
            if (ResponseResult.toString().equals("Invalid LoginName")) {
                dialog.cancel();
                dialog.dismiss();
            }
        }
    }


    // Form-post variant of the login request
    private class checkUserNameAndPass extends AsyncTask<String, String, String> {

        /**
         * Prepares the same progress dialog and /AppAuth address as the Retrofit path.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginChat.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog = ProgressDialog.show(LoginChat.this, "Connecting...", "Connecting to Server...Please Wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            appBean.appURL = "https://" + appPrefs.getString("appURL", "").toString() + "/AppAuth";
            App_url.App_url(appBean.appURL);
        }

        @Override
        protected String doInBackground(String... params) {
            // Posts the same nine fields as the Retrofit call as form pairs; parsing the reply
            // here means a reply that is not a JSON array returns null and shows the server error
            // snackbar.
            try {
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("act", "loginVal"));
                nameValuePairs.add(new BasicNameValuePair("loginName", userName));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
                nameValuePairs.add(new BasicNameValuePair("openId", appBean.types));
                nameValuePairs.add(new BasicNameValuePair("email", appBean.multiple_emailid));
                nameValuePairs.add(new BasicNameValuePair("hiddenCompanyName", appBean.hiddenCompanyName));
                nameValuePairs.add(new BasicNameValuePair("comapanyName", appBean.comapanyName));
                nameValuePairs.add(new BasicNameValuePair("timezone", appBean.timezone));
                String response = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());
                loginArry = new JSONArray(response);
                testConnection = true;
                return response;
            } catch (Exception e) {
                // Any failure clears testConnection and yields null.
                testConnection = false;
                progressDialog.dismiss();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {

                try {
                    JSONArray responseArray = new JSONArray(response);

                    // From here the handling repeats the Retrofit callback: chooser for
                    // loginStatus, counted errors for errorMsg, and the account record otherwise.
                    if (response.contains("loginStatus")) {
                        multipleuserlogin.setVisibility(View.VISIBLE);
                        loginmain.setVisibility(View.GONE);
                        user_email1_in.setVisibility(View.VISIBLE);
                        multipleuserlogin.setVisibility(View.VISIBLE);
                        companynameselect.setVisibility(View.GONE);
                        user_email1_in.setVisibility(View.VISIBLE);
                        email.setVisibility(View.VISIBLE);
                        back_btn.setVisibility(View.VISIBLE);
                        login_username = un.getText().toString();
                        login_password = pw.getText().toString();
                        user_email1_in.setText("' " + un.getText().toString() + " '");
                        JSONArray array = new JSONArray(response);
                        JSONObject jsonObject = array.getJSONObject(0);
                        String loginStatus = jsonObject.getString("loginStatus");
                        JSONArray companyarray = jsonObject.getJSONArray("Company");
                        user_id = new ArrayList<String>();
                        companyId = new ArrayList<String>();
                        user_email1 = new ArrayList<String>();
                        company = new ArrayList<String>();
                        for (int i = 0; i < companyarray.length(); i++) {
                            JSONObject companyobject = companyarray.getJSONObject(i);
                            user_id.add(companyobject.getString("user_id"));
                            user_email1.add(companyobject.getString("user_email1"));
                            company.add(companyobject.getString("company"));
                            companyId.add(companyobject.getString("companyId"));
                        }

                        emailTextBox = (EditText) findViewById(R.id.emailTextBox);
                        emailTextBox.requestFocus();
                        emailTextBox.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (emailTextBox.getText().toString().length() == 0) {
                                    return false;
                                }
                                // Same email filter as the Retrofit path; its tap and single-match
                                // cases call the Retrofit-based method, not this task.
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    boolean isValidEmailAddress = checkEmail(emailTextBox.getText().toString());
                                    if (isValidEmailAddress) {
                                        matchedUserIds = new ArrayList<String>();
                                        matchedCompanyIds = new ArrayList<String>();
                                        matchedEmails = new ArrayList<String>();
                                        matchedCompanies = new ArrayList<String>();
                                        String emailtosearch = emailTextBox.getText().toString();
                                        companynameselect.setVisibility(View.VISIBLE);
                                        companyList.setVisibility(View.VISIBLE);

                                        for (int i = 0; i < user_email1.size(); i++) {
                                            if (user_email1.get(i).equals(emailtosearch)) {
                                                matchedUserIds.add(user_id.get(i));
                                                matchedEmails.add(user_email1.get(i));
                                                matchedCompanies.add(company.get(i));
                                                matchedCompanyIds.add(companyId.get(i));
                                            }
                                        }
                                        if (matchedEmails.size() == 0) {
                                            Toast.makeText(LoginChat.this, "Emailid is not Valid", Toast.LENGTH_SHORT).show();
                                            companynameselect.setVisibility(View.GONE);
                                        } else if (matchedEmails.size() == 1) {
                                            companynameselect.setVisibility(View.GONE);
                                            companyList.setVisibility(View.GONE);
                                            appBean.hiddenCompanyName = matchedCompanyIds.get(0);
                                            appBean.multiple_emailid = matchedEmails.get(0);
                                            boolean internetCheck = ConnectionDetector.isConnectingToInternet(getApplicationContext());
                                            if (internetCheck) {
                                                checkUserNameAndPass();
                                            } else {
                                                toastProvider.showShortToast(LoginChat.this, "No Internet Connection");
                                            }

                                        } else {
                                            ArrayAdapter arrayAdapter = new ArrayAdapter(LoginChat.this, android.R.layout.simple_list_item_1, android.R.id.text1, matchedCompanies);
                                            companyList.setAdapter(arrayAdapter);
                                            companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view,
                                                                        int position, long id) {
                                                    String companyName = matchedCompanies.get(position);
                                                    String hidden_companyId = matchedCompanyIds.get(position);
                                                    String user_id_pos = matchedUserIds.get(position);
                                                    appBean.multiple_emailid = matchedEmails.get(position);
                                                    appBean.hiddenCompanyName = hidden_companyId;
                                                    boolean internetCheck = ConnectionDetector.isConnectingToInternet(getApplicationContext());
                                                    if (internetCheck) {
                                                        checkUserNameAndPass();
                                                    } else {
                                                        toastProvider.showShortToast(LoginChat.this, "No Internet Connection");
                                                    }
                                                }
                                            });
                                            return true;

                                        }
                                    } else {
                                        Toast.makeText(LoginChat.this, "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                                        companynameselect.setVisibility(View.GONE);
                                    }
                                }
                                return false;
                            }
                        });

                    } else {

                        if (response.contains("errorMsg")) {

                            JSONArray array = new JSONArray(response);
                            System.out.println("errorMsg--->" + loginattempt + array);

                            // Same counting as the Retrofit path: three error replies raise the
                            // counter, after which the two account-type messages open the company
                            // list.
                            if (loginattempt == 3) {

                                if (array.getJSONObject(0).getString("errorMsg").trim().equals("User Doesn't Exist! Do You want to continue with AD user?") || array.getJSONObject(0).getString("errorMsg").trim().equals("Invalid Password! Do You want to continue with AD user?")) {

                                    show_dialog(array.getJSONObject(0).getString("errorMsg"));

                                } else {

                                    final Snackbar snackUserNameOrPassword = Snackbar
                                            .make(snackBar, Html.fromHtml("<font color=\"#ffffff\">" + array.getJSONObject(0).getString("errorMsg") + "</font>"), Snackbar.LENGTH_INDEFINITE);

                                    snackUserNameOrPassword.setAction("NO", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            snackUserNameOrPassword.dismiss();
                                        }
                                    });
                                    snackUserNameOrPassword.setActionTextColor(Color.parseColor("#FFFF00"));
                                    snackUserNameOrPassword.show();
                                }

                            } else {
                                loginattempt++;

                                final Snackbar snackUserNameOrPassword = Snackbar
                                        .make(snackBar, Html.fromHtml("<font color=\"#ffffff\">" + array.getJSONObject(0).getString("errorMsg") + "</font>"), Snackbar.LENGTH_INDEFINITE);

                                snackUserNameOrPassword.setAction("NO", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        snackUserNameOrPassword.dismiss();
                                    }
                                });
                                snackUserNameOrPassword.setActionTextColor(Color.parseColor("#FFFF00"));
                                snackUserNameOrPassword.show();

                            }

                        } else {
                            JSONObject jsonObject = responseArray.getJSONObject(0);
                            if (testConnection) {
                                if (jsonObject.getString("uservalid").equals("valid")) {
                                    if (jsonObject.getString("status").trim().equals("Y")) {
                                        Bundle bundle = new Bundle();
                                        appBean.userId = jsonObject.getString("userId");
                                        appBean.lighttpdPath = jsonObject.getString("imgUrl");
                                        appBean.userImageUrl = jsonObject.getString("imgUrl");
                                        appBean.userCompanyId = jsonObject.getString("companyId");
                                        appBean.contactPermission = jsonObject
                                                .getString("contactPermission");
                                        appBean.logoutId = jsonObject.getString("usage_id");
                                        appBean.newRegisteredUserStatus = jsonObject.getString("trailLogin");
                                        trialUserStartDate = jsonObject.getString("createdDate");
                                        appBean.loggedInUserType = jsonObject.getString("userRoleVal");
                                        appBean.loggedInName = jsonObject.getString("firstName");
                                        appBean.loggedInUserEmail = jsonObject.getString("email");
                                        appBean.compImage = jsonObject.getString("companyImagePath");
                                        appBean.reallighttdpath = jsonObject.getString("lighttpdPath");
                                        appBean.userName = jsonObject.getString("firstName") + " "
                                                + jsonObject.getString("lastName");
                                        appBean.email = jsonObject.getString("email");
                                        appBean.types_ad = jsonObject.getString("jsonlogintype");

                                        String versionText = jsonObject.getString("version");
                                        if (versionText.contains(",")) {
                                            String[] version = jsonObject.getString("version").split(",");
                                            appBean.appVersionCode = version[0];
                                            appBean.appVersionName = version[1];
                                            SharedPreferences prefs = getSharedPreferences("your_prefs", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("VersionCode", version[0]);
                                            editor.putString("VersionName", version[1]);
                                            editor.commit();
                                        } else {
                                            appBean.appVersionCode = "0";
                                            appBean.appVersionName = "0.0";
                                        }

                                        appBean.loadLabel = true;

                                        appBean.userRegType = jsonObject
                                                .getString("regType");
                                        appBean.compPlan = jsonObject
                                                .getString("companyPlan");
                                        SharedPreferences.Editor editor = mPreferences.edit();
                                        mPreferences = getSharedPreferences(Constants.synonex_user_pref, MODE_PRIVATE);

                                        // This variant stores the raw field text rather than
                                        // userName and password, so a login that came from
                                        // auto-login or registration stores whatever the fields
                                        // hold.
                                        editor.putString("UserName", un.getText().toString());
                                        editor.putString("PassWord", pw.getText().toString());
                                        editor.putString("multiple_emailid", appBean.multiple_emailid);
                                        editor.putString("hiddenCompanyName", appBean.hiddenCompanyName);
                                        editor.putBoolean("autoLoginSynonexEnterprise", true);
                                        editor.putString("userId", jsonObject.getString("userId"));
                                        editor.commit();
                                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        nm.cancelAll();

                                        appBean.phoneNotificationFlag = true;
                                        appBean.trialUserDays = 1;

                                        userCredentialsDB.inserUserInfo(un.getText().toString(), pw.getText().toString(), jsonObject.getString("userId"), LoginChat.this);

                                        appBean.userImages.clear();
                                        appBean.projImg.clear();

                                        ForegroundChat.appCtx = LoginChat.this.getApplicationContext();

                                        saveCredentialsAndLogin();
                                        appBean.joined = false;
                                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

                                        // Same trial arithmetic as the Retrofit path: 86,400,000
                                        // ms per day between two dates built the same way.
                                        if (trialUserEndDate == null && trialUserEndDate.equals("null") && trialUserEndDate.equals("")) {
                                            appBean.loggedInUserRegType = "normalUser";
                                        } else if (trialUserEndDate.contains("-")) {
                                            appBean.loggedInUserRegType = "trialUser";
                                            String[] companyExpDate = trialUserEndDate.split("-");
                                            Time now = new Time();
                                            now.setToNow();
                                            int yearNow = now.year;
                                            int monthNow = now.month + 1;
                                            int dayNow = now.monthDay;

                                            int yearExpired = Integer.parseInt(companyExpDate[0]);
                                            int monthExpired = Integer
                                                    .parseInt(companyExpDate[1]);
                                            int dayExpired = Integer
                                                    .parseInt(companyExpDate[2]);

                                            if ((yearExpired >= yearNow
                                                    && (monthExpired >= monthNow || yearExpired > yearNow)
                                                    && (dayExpired >= dayNow || (monthExpired > monthNow) || (yearExpired > yearNow)))) {
                                                java.sql.Date d1 = new java.sql.Date(yearNow, monthNow, dayNow);
                                                java.sql.Date d2 = new java.sql.Date(yearExpired, monthExpired,
                                                        dayExpired);
                                                long diff = d2.getTime() - d1.getTime();
                                                appBean.trialUserDays = diff / (1000 * 60 * 60 * 24);
                                            }
                                        }
                                        // Zero days shows the expired toast and stays here;
                                        // anything else clears the task and opens the chat list.
                                        if (appBean.trialUserDays == 0) {
                                            toastProvider.showToast(LoginChat.this, "Your trial account has expired");
                                        } else {
                                            appBean.notificationAlert = true;
                                            Intent intent = new Intent(LoginChat.this, RecentChatActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            appBean.userRegType = jsonObject.getString("regType");
                                            appBean.compPlan = jsonObject.getString("companyPlan");
                                            startActivity(intent);
                                        }
                                    } else if (jsonObject.getString("status").trim().equals("I")) {
                                        showDialog(activationDialog);
                                    } else {
                                        toastProvider.showToast(LoginChat.this, "Invalid user");
                                    }
                                } else if (jsonObject.getString("uservalid").equals(
                                        "invalid")) {
                                    toastProvider.showToast(LoginChat.this, "Invalid Credentials");
                                }
                            } else {
                                toastProvider.showShortToast(LoginChat.this, "Invalid Server Name/IP");
                            }

                        }

                    }
                    // Dismissed inside the try, and again in the catch if parsing or a missing key
                    // throws.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            } else {
                // A null response means the background post or its parse failed.
                final Snackbar snackUserNameOrPassword = Snackbar
                        .make(snackBar, Html.fromHtml("<font color=\"#ffffff\">Error occured check Server Name/IP!</font>"), Snackbar.LENGTH_INDEFINITE);

                snackUserNameOrPassword.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackUserNameOrPassword.dismiss();
                    }
                });
                snackUserNameOrPassword.setActionTextColor(Color.parseColor("#FFFF00"));
                snackUserNameOrPassword.show();
            }
        }
    }


}
