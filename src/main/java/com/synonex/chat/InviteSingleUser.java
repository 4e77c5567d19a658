/*
 * Collects a new user's name, user id, email, role and contact permission, checks the required
 * fields, and posts them as an "addNewContact" request on a background task. The save click
 * handler copies the form into the activity's String fields, and the addCompContact task then
 * reads those fields off the UI thread, so the handler must fill them before the task starts. When
 * the server answers with success and an id, a second task posts "xmppNewCompanyUser" for that id,
 * then closes this screen and opens ContactDetails. The skip and continue buttons both go to
 * LoginChat with the task cleared.
 */
package com.synonex.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.toastProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class InviteSingleUser extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener {

    EditText firstNameEdtTxt, lastNameEdtTxt, emailNameEdtTx, userNameEdtTxt, userMsgEdtTxt;
    Spinner userRoleSpinner, userPermissionSpinner;
    TextView perconheading;
    Button addCompContactSaveBtn, btnContinue, skipbtn;
    ImageView userpermissioncheck;
    /**
     * Form values are copied here on each save tap, and the background task reads them from here;
     * chckvalue alone starts as "", so if the permission box is never touched the request sends an
     * empty className.
     */
    String firstNameVal, lastNameVal, emailNameVal, userNameVal, userRoleSpinnerVal, userPermissionSpinnerVal, userMsgVal, chckvalue = "";
    /**
     * Shared with addCompContact, which creates and dismisses it; AddToXMPPServer uses its own
     * dialog instead.
     */
    private ProgressDialog progressDialog;
    public SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invitusers);
        // Runs once the layout is set, so the connectivity dialog can show on start before the
        // widgets are wired.
        checkConnection();
        intialiseUIComponents();
        listeners();
    }

    private void intialiseUIComponents() {
        // Opened here because the skip handler edits these preferences later.
        mPreferences = getSharedPreferences(Constants.synonex_user_pref, MODE_PRIVATE);

        firstNameEdtTxt = (EditText) findViewById(R.id.firstNameEdtTxt);
        lastNameEdtTxt = (EditText) findViewById(R.id.lastNameEdtTxt);
        emailNameEdtTx = (EditText) findViewById(R.id.emailNameEdtTxt);
        userNameEdtTxt = (EditText) findViewById(R.id.userNameEdtTxt);

        userRoleSpinner = (Spinner) findViewById(R.id.userRoleSpinner);
        userPermissionSpinner = (Spinner) findViewById(R.id.userPermissionSpinner);
        userMsgEdtTxt = (EditText) findViewById(R.id.userMsgEdtTxt);
        userpermissioncheck = (ImageView) findViewById(R.id.userpermissioncheck);
        perconheading = (TextView) findViewById(R.id.perconheading);


        skipbtn = (Button) findViewById(R.id.skipbtn);
        btnContinue = (Button) findViewById(R.id.yesbtn);
        addCompContactSaveBtn = (Button) findViewById(R.id.savebtn);

        perconheading.setText(HTTPService.getLabel("CREATE USER", "CREATE USER"));
    }

    private void listeners() {

        // These label strings must match the ones compared in the save handler exactly, since that
        // is where each label is turned into the code the server receives.
        List<String> userRoleArrayList = new ArrayList<String>();
        userRoleArrayList.add("Basic User");
        userRoleArrayList.add("Project Administrator");
        userRoleArrayList.add("System Administrator");

        List<String> permissionArrayList = new ArrayList<String>();
        permissionArrayList.add("Permit Full Access To Contacts");
        permissionArrayList.add("Restric Contacts to Project Teams");
        permissionArrayList.add("No Access to Contacts");

        ArrayAdapter<String> userRoleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, userRoleArrayList);
        userRoleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userRoleSpinner.setAdapter(userRoleAdapter);

        ArrayAdapter<String> permissionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, permissionArrayList);
        permissionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userPermissionSpinner.setAdapter(permissionAdapter);

        // The tag holds the toggle's state, and the click handler branches on it rather than on
        // the image.
        userpermissioncheck.setTag("userUnChecked");

        userpermissioncheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning the toggle on needs a confirmation and a connection, while turning it
                // off is immediate; pressing "No" leaves the tag and chckvalue unchanged.
                if (v.getTag().toString().equals("userUnChecked")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InviteSingleUser.this);
                    builder.setMessage("This user is granted to create new users.Do you want to continue?")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            try {
                                                // Only reachability is tested; when offline, a toast
                                                // is shown and the box stays unchecked.
                                                if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                                                    userpermissioncheck
                                                            .setImageResource(R.drawable.check_new);
                                                    chckvalue = "check";
                                                    userpermissioncheck
                                                            .setTag("check");

                                                } else {
                                                    toastProvider.showShortToast(InviteSingleUser.this, "No Internet Connection");
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();

                    alert.show();

                } else {
                    userpermissioncheck
                            .setImageResource(R.drawable.un_check_new);
                    chckvalue = "userUnChecked";
                    userpermissioncheck.setTag("userUnChecked");
                }

            }
        });

        addCompContactSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                firstNameVal = firstNameEdtTxt.getText().toString().trim();
                lastNameVal = lastNameEdtTxt.getText().toString().trim();
                emailNameVal = emailNameEdtTx.getText().toString().trim();
                userNameVal = userNameEdtTxt.getText().toString().trim();

                // A spinner with a non-empty adapter selects its first entry by default, so an
                // untouched form sends "Basic User" and "Permit Full Access To Contacts".
                userRoleSpinnerVal = userRoleSpinner.getItemAtPosition(userRoleSpinner.getSelectedItemPosition()).toString();
                userPermissionSpinnerVal = userPermissionSpinner.getItemAtPosition(userPermissionSpinner.getSelectedItemPosition()).toString();
                userMsgVal = userMsgEdtTxt.getText().toString().trim();

                // The checks run in this order and stop at the first empty field: first name, then
                // user id, then email; last name and message may be empty.
                if (firstNameVal.equals("")) {
                    toastProvider.showShortToast(InviteSingleUser.this, HTTPService.getCustomAlert("Alert_enterFirstName", "Please enter First name"));
                } else if (userNameVal.equals("")) {
                    toastProvider.showShortToast(InviteSingleUser.this, HTTPService.getCustomAlert("Alert_UserIdEmpty", "User id cannot be empty"));
                } else if (emailNameVal.equals("")) {
                    toastProvider.showShortToast(InviteSingleUser.this, HTTPService.getCustomAlert("Alert_EnterEmailAddress", "Please enter the Email Address"));
                } else {
                    // Replaces the label with the code the request sends as roleid, e.g. "Project
                    // Administrator" becomes "4" and "System Administrator" becomes "2".
                    if (userRoleSpinnerVal.equals("Basic User")) {
                        userRoleSpinnerVal = "5";
                    } else if (userRoleSpinnerVal.equals("Project Administrator")) {
                        userRoleSpinnerVal = "4";
                    } else if (userRoleSpinnerVal.equals("System Administrator")) {
                        userRoleSpinnerVal = "2";
                    }

                    // Same mapping for contactPermission: the three labels become "1", "2" and "3"
                    // in list order.
                    if (userPermissionSpinnerVal.equals("Permit Full Access To Contacts")) {
                        userPermissionSpinnerVal = "1";
                    } else if (userPermissionSpinnerVal.equals("Restric Contacts to Project Teams")) {
                        userPermissionSpinnerVal = "2";
                    } else if (userPermissionSpinnerVal.equals("No Access to Contacts")) {
                        userPermissionSpinnerVal = "3";
                    }

                    // The task is only started when a connection is present; otherwise the form
                    // stays as filled in.
                    if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                        new addCompContact().execute();
                    } else {
                        toastProvider.showShortToast(InviteSingleUser.this, "No Internet Connection");
                    }
                }
            }
        });

        skipbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit() writes synchronously, so the flag is stored before LoginChat starts.
                SharedPreferences.Editor mPrefsEditor = mPreferences.edit();
                mPrefsEditor.putBoolean("autoLoginSynonexEnterprise", true);
                mPrefsEditor.commit();

                Intent i = new Intent(InviteSingleUser.this, LoginChat.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so LoginChat becomes its root
                // and Back cannot return to this form.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click already arrives on the UI thread, so runOnUiThread runs this at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(InviteSingleUser.this, "Invite sent", Toast.LENGTH_SHORT).show();
                        // The Handler is created on the UI thread, and the 2000 ms delay lets the
                        // toast appear before LoginChat replaces this screen.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Intent i = new Intent(InviteSingleUser.this, LoginChat.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            }
                        }, 2000);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume makes this activity receive onNetworkConnectionChanged while it
        // is in the foreground.
        CustomApplication.getInstance().setConnectivityListener(this);
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        ConnectionDetector.server_showDialog(isConnected, InviteSingleUser.this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        ConnectionDetector.server_showDialog(isConnected, InviteSingleUser.this);
    }

    /**
     * Sends the form as one POST; the resulting id, if any, is handed to AddToXMPPServer.
     */
    public class addCompContact extends AsyncTask<Void, Integer, Void> {

        String ResponseResult = "";

        @Override
        protected void onPreExecute() {

            App_url.App_url(appBean.appURL);
            progressDialog = new ProgressDialog(InviteSingleUser.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // ProgressDialog.show returns a new, already visible dialog, and that dialog is the
            // one later dismissed.
            progressDialog = ProgressDialog.show(InviteSingleUser.this,
                    "Loading ....", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            // Making it cancelable after showing lets Back hide the dialog, but the request keeps
            // running and onPostExecute still fires.
            progressDialog.setCancelable(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<BasicNameValuePair> appparams = new ArrayList<BasicNameValuePair>();
            appparams.add(new BasicNameValuePair("act", "addNewContact"));
            appparams.add(new BasicNameValuePair("fname", firstNameVal));
            appparams.add(new BasicNameValuePair("lname", lastNameVal));
            appparams.add(new BasicNameValuePair("email", emailNameVal));
            appparams.add(new BasicNameValuePair("userId", userNameVal));
            appparams.add(new BasicNameValuePair("roleid", userRoleSpinnerVal));
            appparams.add(new BasicNameValuePair("contactPermission", userPermissionSpinnerVal));
            appparams.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
            appparams.add(new BasicNameValuePair("loginUser", appBean.userId.toString().trim()));
            // className carries the permission toggle state: "check", "userUnChecked" or "".
            appparams.add(new BasicNameValuePair("className", chckvalue));
            try {
                ResponseResult = HTTPService.executeHttpPost(appBean.appURL, appparams, getApplicationContext());
                System.out.println(" so this is the response AddCompanyContact " + ResponseResult);
            } catch (Exception e) {
                // On failure ResponseResult stays "", so onPostExecute finds no "success" and
                // toasts an empty message.
                progressDialog.dismiss();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            // the response carries the new user's id after "@@"
            String[] value = ResponseResult.split("@@");
            // For "success@@123" the split gives ["success", "123"] and AddToXMPPServer gets
            // "123"; a bare "success" fails the length check, so nothing more is sent.
            if (value[0].trim().equals("success") && value.length > 1) {
                new AddToXMPPServer(value[1]).execute();
            }
            // The raw response, "@@" part included, is shown whether or not the request succeeded.
            toastProvider.showToast(InviteSingleUser.this, "" + ResponseResult);

        }
    }

    /**
     * Runs only after a successful addNewContact, and its onPostExecute ends this screen whatever
     * the server replies.
     */
    private class AddToXMPPServer extends AsyncTask<Void, Integer, Void> {
        ProgressDialog progressDialog;
        String registerId = "";
        String ResponseResult = "";

        public AddToXMPPServer(String newUserId) {
            // registerId is the id taken from the first response and is sent as newUserId.
            this.registerId = newUserId;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(InviteSingleUser.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog = ProgressDialog.show(InviteSingleUser.this,
                    "Loading ....", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it while the registration request runs.
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            List<BasicNameValuePair> appparams = new ArrayList<BasicNameValuePair>();
            appparams.add(new BasicNameValuePair("act", "xmppNewCompanyUser"));
            appparams.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
            appparams.add(new BasicNameValuePair("newUserId", registerId));
            // appBean.userId is sent here untrimmed, unlike the loginUser value in the first
            // request.
            appparams.add(new BasicNameValuePair("userId", appBean.userId));

            ResponseResult = HTTPService.executeHttpPost(appBean.appURL, appparams, getApplicationContext());

            System.out.println(" so this is the ResponseResult AddCompanyContact XMPP " + ResponseResult);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // Finishing before starting ContactDetails removes this form from the back stack, so
            // Back from ContactDetails does not return to it.
            finish();
            Intent intent = new Intent(InviteSingleUser.this, ContactDetails.class);

            startActivity(intent);

        }
    }
}
