/*
 * Lets a user set a new password after the screen is opened from a link that carries the user name
 * in its query string. On create, it shows a connection dialog and checks that a given package is
 * installed; if that package is missing, it opens the package's store listing and binds no views.
 * Save checks that the two password fields match and runs the reSetPassword task. That task posts
 * the change to the server. When a response comes back, it stores the credentials locally and
 * moves to the start-up screen once the user confirms.
 */
package com.synonex.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.toastProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener {
    EditText newpassword,conformpassword;
    Button save,cancel;
    /**
     * uName is taken from the opening link; it starts empty, and Save does nothing while it stays
     * empty.
     */
    String newp,conformp = "",uName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpassword);
        checkConnection();
        // If opening the market URI throws, the web listing for the same package is opened
        // instead.
        if(!isPackageInstalled("com.synonex", this)){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.synonex")));
            } catch (Exception anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.synonex")));
            }
        }else {
            String action = getIntent().getAction();
            String data = getIntent().getDataString();
            // The pattern requires a "?", then a key, "=", and a value whose first character is
            // not "?", "=" or "&". uName is the first query value up to any "&": a query of
            // id=user1&k=2 splits at "=" into "user1&k", then at "&" into "user1".
            if (Intent.ACTION_VIEW.equals(action) && data != null && data.matches("[^?]*\\?[^?=]*=[^?=&].*")) {
                uName = data.split("\\?")[1].split("=")[1].split("&")[0];
                Log.i("uName", uName);
            }

            newpassword = (EditText) findViewById(R.id.newpassword);
            conformpassword = (EditText) findViewById(R.id.conformpassword);
            save = (Button) findViewById(R.id.save);
            cancel = (Button) findViewById(R.id.cancel);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!uName.equals("")) {
                        newp = newpassword.getText().toString();
                        conformp = conformpassword.getText().toString();
                        // The comparison is exact and case-sensitive, and two empty fields count
                        // as matching.
                        if (newp.equals(conformp)) {
                            new reSetPassword().execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Enter Correct Password", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // register connection status listener
        CustomApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Shows the connection dialog once at start-up; later changes arrive through
     * onNetworkConnectionChanged after onResume registers this activity.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        ConnectionDetector.server_showDialog(isConnected,ForgetPassword.this);
    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     *
     * @param isConnected
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        ConnectionDetector.server_showDialog(isConnected,ForgetPassword.this);
    }
    /**
     * Returns true when the package manager has info for the package and false when it throws
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    public class reSetPassword extends AsyncTask<Void, Integer, Void> {

        ProgressDialog progressDialog;
        String ResponseResult = "";
        String password = "";

        @Override
        protected void onPreExecute() {
            // This overwrites the shared appBean.appURL before the post, so any other code that
            // reads it afterwards gets this endpoint.
            appBean.appURL = "https://beta.chatapp.example/AppAuth";
            progressDialog = new ProgressDialog(ForgetPassword.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog returned by show is the one later dismissed in doInBackground or
            // onPostExecute.
            progressDialog = ProgressDialog.show(ForgetPassword.this,
                    "Sending request ...", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request carries the action, the user name from the link as emailId, and the new
            // password.
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "passwordChange"));
            nameValuePairs.add(new BasicNameValuePair("emailId", uName));
            nameValuePairs.add(new BasicNameValuePair("newPwd", newp));
            try {
                // If the post throws, ResponseResult stays empty, so onPostExecute shows the
                // failure toast.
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
            try {
                if (ResponseResult == null || ResponseResult.trim().equals("")) {
                    toastProvider.showToast(ForgetPassword.this, "Failed to change password");
                } else {
                    // Any non-empty response that parses as a JSON array leads to the success
                    // dialog; if it does not parse, the JSONException is printed and no message is
                    // shown.
                    final JSONObject object = new JSONArray(ResponseResult).getJSONObject(0);
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(ForgetPassword.this);
                    dialog.setMessage("Password successfully changed").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The login name from the first response object is saved with the
                                // new password and uName before moving to the start-up screen.
                                userCredentialsDB.inserUserInfo(object.getString("userLoginName"),newp,uName,ForgetPassword.this);
                                Intent intent = new Intent(ForgetPassword.this, StartUpLogoChat.class);
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.create().show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
