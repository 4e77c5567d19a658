/*
 * Walks a newly registered user through confirming a login name, e-mail and password against the
 * server, using a chain of AsyncTasks that share the activity's fields and the static appBean
 * values. On start it logs in once with the preset staticpassword and the prefilled login name,
 * copies the returned profile into appBean, and adds the user to the company XMPP roster. Pressing
 * the button validates the form and runs reSetuserid. Its success starts reSetPassword, whose
 * success stores the new password in staticpassword, sets resetsuccess and repeats the login. Only
 * that second pass through AddToXMPPServer sees resetsuccess true, saves the credentials and opens
 * InviteSingleUser.
 */
package com.synonex.chat;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.toastProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Registerconfirmation extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener {
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9+._%-+]{1,256}@"
            + "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" + "(.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");
    EditText userid;
    EditText password;
    EditText confirmpassword;
    EditText confirmemailid;
    Button loginGoButton;
    String useridlogin;
    String passwordent;
    String passwordentconfirm;
    JSONArray loginArry;
    /**
     * Starts empty, so the first login made from onCreate sends an empty email; the button handler
     * fills it from the form before the reset tasks read it.
     */
    String emailidlogin = "";
    /**
     * Static, so once any login here reaches the active-status branch it stays true for the rest
     * of the process.
     */
    public static boolean from;
    /**
     * Set only by reSetPassword on success and cleared by AddToXMPPServer after navigating, so the
     * XMPP task that follows the onCreate login does not leave this screen.
     */
    boolean resetsuccess = false;
    /**
     * Written on the background thread by checkUserNameAndPass and true only when the reply parsed
     * as a JSON array.
     */
    boolean testConnection = false;
    private ProgressDialog progressDialog;
    /**
     * Sent as the password by every login attempt; it keeps its preset value until reSetPassword
     * succeeds and replaces it with the confirmed new password.
     */
    String staticpassword = "welcome";
    public SharedPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registerconfirmation);
        // Shows the server dialog from the current connectivity state at startup; later changes
        // arrive through onNetworkConnectionChanged once onResume registers this activity.
        checkConnection();
        intialiseUIComponents();
        // Must run after intialiseUIComponents, which sets useridlogin, the login name this
        // background login sends; listeners likewise needs loginGoButton to have been found first.
        validateLogin();
        listeners();
    }

    private void listeners() {
        loginGoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All four inputs are copied into fields here because the AsyncTasks started below
                // read the fields, not the views.
                passwordent = password.getText().toString();
                passwordentconfirm = confirmpassword.getText().toString();
                useridlogin = userid.getText().toString();
                emailidlogin = confirmemailid.getText().toString();
                // Whichever way this comparison goes, the same checks follow in order: valid
                // e-mail, non-blank confirmation, matching passwords, then reSetuserid.
                if (!useridlogin.equals(appBean.registerUserid)) {
                    boolean ChechMail = checkEmail(emailidlogin);
                    if (ChechMail) {
                        // Only the confirmation field is tested for blank input, after trimming,
                        // so a blank first password with a filled confirmation gets the mismatch
                        // toast instead. Equality is then compared on the untrimmed strings, so
                        // "abc" and "abc " count as different.
                        if (passwordentconfirm.trim().length() == 0 && passwordentconfirm.trim().equals("")) {
                            toastProvider.showShortToast(Registerconfirmation.this, "Password cannot be empty");
                        } else if (passwordent.equals(passwordentconfirm)) {
                            // Starts the chain reSetuserid, reSetPassword, checkUserNameAndPass,
                            // AddToXMPPServer; each step starts the next only when its own request
                            // succeeds.
                            new reSetuserid().execute();
                        } else {
                            toastProvider.showShortToast(Registerconfirmation.this, "Incorrect Password");
                        }
                    } else {
                        toastProvider.showShortToast(Registerconfirmation.this, "Emailid is not valid");
                    }
                } else {
                    boolean ChechMail = checkEmail(emailidlogin);
                    if (ChechMail) {
                        if (passwordentconfirm.trim().length() == 0 && passwordentconfirm.trim().equals("")) {
                            toastProvider.showShortToast(Registerconfirmation.this, "Password cannot be empty");
                        } else if (passwordent.equals(passwordentconfirm)) {
                            new reSetuserid().execute();
                        } else {
                            toastProvider.showShortToast(Registerconfirmation.this, "Incorrect Password");
                        }
                    } else {
                        toastProvider.showShortToast(Registerconfirmation.this, "Emailid is not valid");
                    }
                }
            }

        });
    }

    private void validateLogin() {
        new checkUserNameAndPass().execute();
    }

    private void intialiseUIComponents() {
        userid = (EditText) findViewById(R.id.userid);
        password = (EditText) findViewById(R.id.password);
        confirmpassword = (EditText) findViewById(R.id.confirmpassword);
        confirmemailid = (EditText) findViewById(R.id.confirmemailid);
        loginGoButton = (Button) findViewById(R.id.loginGoButton);
        // Prefills the login field and useridlogin from appBean.registerUserid, which is what the
        // onCreate login sends.
        userid.setText(appBean.registerUserid);
        useridlogin = appBean.registerUserid;
    }

    private boolean checkEmail(final String email) {
        // matches() requires the whole string, not just a substring, to fit the pattern.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    //Validates the login and loads the user's details
    private class checkUserNameAndPass extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            // Hands the configured server URL to App_url before the request is built.
            App_url.App_url(appBean.appURL);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("act", "loginVal"));
                nameValuePairs.add(new BasicNameValuePair("loginName", useridlogin));
                // On the first run this is the preset value; on the run started by reSetPassword
                // it is the user's new password.
                nameValuePairs.add(new BasicNameValuePair("password", staticpassword));
                nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
                nameValuePairs.add(new BasicNameValuePair("openId", appBean.types));
                nameValuePairs.add(new BasicNameValuePair("email", emailidlogin));
                nameValuePairs.add(new BasicNameValuePair("hiddenCompanyName", ""));
                String loginResponse = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());
                // If the reply is not a JSON array, this throws into the catch and null is
                // returned, which onPostExecute reports as a server error.
                loginArry = new JSONArray(loginResponse);
                testConnection = true;
                return loginResponse;
            } catch (Exception e) {
                testConnection = false;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                try {
                    JSONArray cred_req = new JSONArray(response);
                    // Any reply containing the text loginStatus is skipped with no message;
                    // otherwise only the first object of the array is read.
                    if (!response.contains("loginStatus")) {
                        JSONObject jsonObjects = cred_req.getJSONObject(0);
                        if (testConnection) {
                            if (jsonObjects.getString("uservalid").equals("valid")) {
                                // For status Y the profile fields are copied into the static
                                // appBean for other screens, and the user is then added to the
                                // XMPP roster.
                                if (jsonObjects.getString("status").trim().equals("Y")) {
                                    Bundle mbundle = new Bundle();
                                    appBean.userId = jsonObjects.getString("userId");
                                    appBean.lighttpdPath = jsonObjects.getString("imgUrl");
                                    appBean.userCompanyId = jsonObjects.getString("companyId");
                                    appBean.contactPermission = jsonObjects.getString("contactPermission");
                                    appBean.logoutId = jsonObjects.getString("usage_id");
                                    appBean.newRegisteredUserStatus = jsonObjects.getString("trailLogin");
                                    appBean.loggedInUserType = jsonObjects.getString("userRoleVal");
                                    appBean.loggedInName = jsonObjects.getString("firstName");
                                    appBean.loggedInUserEmail = jsonObjects.getString("email");
                                    appBean.compImage = jsonObjects.getString("companyImagePath");
                                    appBean.reallighttdpath = jsonObjects.getString("lighttpdPath");
                                    from = true;
                                    String versionCo = jsonObjects.getString("version");
                                    // The version value is split on its comma into code and name,
                                    // e.g. "12,1.2" gives code "12" and name "1.2"; without a
                                    // comma they fall back to "0" and "0.0".
                                    boolean containsAns = versionCo.contains(",");
                                    if (containsAns) {
                                        String[] versionInfo = jsonObjects.getString("version").split(",");
                                        appBean.appVersionCode = versionInfo[0];
                                        appBean.appVersionName = versionInfo[1];
                                    } else {
                                        appBean.appVersionCode = "0";
                                        appBean.appVersionName = "0.0";
                                    }
                                    appBean.loadLabel = true;
                                    appBean.userImages.clear();
                                    appBean.projImg.clear();
                                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                    appBean.loggedInUserRegType = "normalUser";
                                    // An expired trial only shows a toast; the XMPP step below
                                    // still runs.
                                    if (appBean.trialUserDays == 0L) {
                                        toastProvider.showToast(Registerconfirmation.this, "Your trial account has expired");
                                    }
                                    new AddToXMPPServer().execute();
                                } else if (jsonObjects.getString("status").trim().equals("I")) {
                                    startActivity(new Intent(Registerconfirmation.this, LoginChat.class).putExtra("activation", useridlogin));
                                } else {
                                    toastProvider.showToast(Registerconfirmation.this, "Invalid user");
                                }
                            } else if (jsonObjects.getString("uservalid").equals("invalid")) {
                                toastProvider.showToast(Registerconfirmation.this, "Invalid Credentials");
                            }
                        } else {
                            toastProvider.showShortToast(Registerconfirmation.this, "Invalid Server Name/IP");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                toastProvider.showShortToast(Registerconfirmation.this, "Error occured... check Server!");
            }
        }
    }

    //Adds the new user to the company's XMPP roster
    private class AddToXMPPServer extends AsyncTask<Void, Integer, Void> {
        /**
         * Filled from the server reply but only printed; onPostExecute depends on resetsuccess,
         * not on this reply.
         */
        String ResponseResult = "";
        ProgressDialog progressDialog;

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Registerconfirmation.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the user waits until the roster request returns.
            progressDialog = ProgressDialog.show(Registerconfirmation.this, "Loading ....", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "xmppNewCompanyUser"));
            nameValuePairs.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
            nameValuePairs.add(new BasicNameValuePair("newUserId", appBean.userId));
            nameValuePairs.add(new BasicNameValuePair("userId", appBean.userId));
            ResponseResult = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());
            System.out.println(" so this is the ResponseResult AddCompanyContact XMPP " + ResponseResult);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // True only on the login repeated after reSetPassword, so the pass started from
            // onCreate just closes the dialog and stays on this screen.
            if (resetsuccess) {
                // Saves the login name, the new password and the server user id. It then sets
                // LoginChat.password to staticpassword, which by now equals the new password.
                userCredentialsDB.inserUserInfo(useridlogin, passwordentconfirm, appBean.userId, Registerconfirmation.this);
                LoginChat.password = staticpassword;
                Intent inviteIntent = new Intent(Registerconfirmation.this, InviteSingleUser.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                // InviteSingleUser in the task instead of stacking another copy.
                inviteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                inviteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(inviteIntent);
                // Cleared so that a later XMPP pass does not save and navigate again.
                resetsuccess = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers this activity for connectivity changes each time it resumes.
        CustomApplication.getInstance().setConnectivityListener(Registerconfirmation.this);
    }

    private void checkConnection() {
        ConnectionDetector.server_showDialog(ConnectivityReceiver.isConnected(), this);
    }

    // Showing the connection status in a dialog
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        ConnectionDetector.server_showDialog(isConnected, this);
    }


    //Updates the login name and e-mail on the server
    public class reSetuserid extends AsyncTask<Void, Integer, Void> {
        /**
         * Stays empty if the request throws, so onPostExecute then takes the failure branch.
         */
        String ResponseResult = "";
        String password = "";
        ProgressDialog progressDialog;

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Registerconfirmation.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog = ProgressDialog.show(Registerconfirmation.this, "Sending request ...", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "changeUserLogInName"));
            // appBean.userId comes from the reply to the onCreate login, so that login needs to
            // have completed for this request to name the right user.
            nameValuePairs.add(new BasicNameValuePair("userId", appBean.userId));
            nameValuePairs.add(new BasicNameValuePair("userLogInName", useridlogin));
            nameValuePairs.add(new BasicNameValuePair("emailId", emailidlogin));
            try {
                ResponseResult = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // Only a reply of success, ignoring case and surrounding whitespace, counts. The
            // confirmed login name then becomes appBean.registerUserid and the password change
            // starts.
            if (ResponseResult.toString().trim().equalsIgnoreCase("success")) {
                appBean.registerUserid = useridlogin;
                new reSetPassword().execute();
            } else {
                toastProvider.showToast(Registerconfirmation.this, "Failed to Update User Id");
            }
        }
    }

    //Changes the password on the server
    public class reSetPassword extends AsyncTask<Void, Integer, Void> {
        String ResponseResult = "";
        String password = "";
        ProgressDialog progressDialog;

        protected void onPreExecute() {
            App_url.App_url(appBean.appURL);
            progressDialog = new ProgressDialog(Registerconfirmation.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog = ProgressDialog.show(Registerconfirmation.this, "Sending request ...", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "passwordChange"));
            // Here the server's emailId key carries appBean.userId, while newPwd carries the
            // confirmed password.
            nameValuePairs.add(new BasicNameValuePair("emailId", appBean.userId));
            nameValuePairs.add(new BasicNameValuePair("newPwd", passwordentconfirm));
            try {
                // As in reSetuserid, a thrown request leaves ResponseResult empty, which
                // onPostExecute treats as failure.
                ResponseResult = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (ResponseResult.toString().trim().equalsIgnoreCase("success")) {
                // The new password replaces staticpassword before the login is repeated, so the
                // repeat authenticates with it. resetsuccess lets the AddToXMPPServer run that
                // follows save the credentials and navigate.
                staticpassword = passwordentconfirm;
                resetsuccess = true;
                new checkUserNameAndPass().execute();
            } else {
                toastProvider.showToast(Registerconfirmation.this, "Failed to change password");
            }
        }
    }
}
