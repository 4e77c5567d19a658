package com.synonex.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.UtilCollections;
import com.synonex.chat.services.toastProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTab extends Activity implements View.OnKeyListener,
        AdapterView.OnItemSelectedListener, ConnectivityReceiver.ConnectivityReceiverListener {
    EditText fname, lname, email, organization,promotionalCode;
    Spinner selectplans, standard, spinner;
    TextView contactlist;
    CheckBox termsandcondition;
    List<String> sortType, companyIds, companyNames;
    public static SharedPreferences appPrefs;
    String currentDateTimeString, formattedDate;
    JSONArray standardJsonary, standardplanjsonary;

    private ProgressDialog progressDialog;
    String text;
    /**
     * The local part is 1 to 256 characters from the listed set; the domain is a label of 1 to 65
     * characters followed by one or more further label groups.
     */
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("[a-zA-Z0-9+._%-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}("
                    + "." + "[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");
    String username;
    String useremail, userlastName;

    /**
     * existCompanyId "0" means no existing company has been chosen; the companyExists flows
     * replace it with a server id.
     */
    String userid = "", orgname,promoCode, add = "", returntime = "", selectedstandard = "",
            existCompanyId = "0";
    String[] featuredProjIds;
    String[] featuredProjNames, userName;
    String country = "", timezone = "", phonenumbr;
    List<String> standardlist = new ArrayList<String>();
    RelativeLayout organizationLayout;
    LinearLayout spinnerLayout;
    boolean companyFlag = false;
    String[] emailDomain = { "gmail", "yahoo" };
    String[] nameRegex = { "-", "_", "." };

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_form);
        // The connection dialog and the date, country and timezone values are prepared before the
        // views are looked up; intialiseUIComponents must run before listeners, which use those
        // fields.
        checkConnection();
        dateandcountry();
        intialiseUIComponents();
        listeners();

    }

    private void listeners() {
        email.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                  // Enter triggers the same validation and autofill that sign-up uses, so the user
                  // sees the filled names before submitting.
                  autofillDatas();
                }

                // Returning false leaves the key event unconsumed, so the EditText still handles
                // Enter itself.
                return false;
            }
        });

        email.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                    int arg3) {
                // When user changed the Text
                if (cs.length() != 0) {
                    // Each edit copies the whole email/mobile text into the first-name field;
                    // autofillDatas later splits it into first and last name.
                    fname.setText(email.getText().toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button signupButton = (Button) findViewById(R.id.signupButton);
        Button cancel = (Button) findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                finish();

            }
        });
        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                username = fname.getText().toString();
                userlastName = lname.getText().toString();
                useremail = email.getText().toString();
                orgname = organization.getText().toString();
                promoCode = promotionalCode.getText().toString();
                // getSelectedItemPosition returns -1 when the spinner has no selection, such as
                // before any plan list has been loaded.
                if (standard.getSelectedItemPosition() == -1) {
                	
                	toastProvider.showShortToast(RegisterTab.this,"Please Select Plan");
                } else {
                    // Spinner positions line up with featuredProjIds: position 0 is the "Standard"
                    // entry with id "0", and position n is the nth plan from the server.
                    selectedstandard = featuredProjIds[standard
                            .getSelectedItemPosition()];

                    text = selectplans.getSelectedItem().toString();

                    SimpleDateFormat formate = new SimpleDateFormat("Z");
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
                    Date date = calendar.getTime();
                    String s = formate.format(date);
                    // The "Z" pattern formats the device's own offset as sign plus four digits,
                    // and this inserts a colon: "+0530" becomes "+05:30" ("+05" and "30").
                    returntime = (s.substring(0, 3) + ":"
                            + s.substring(3, 5));
                    // autofillDatas both validates the email/mobile field and rewrites the name
                    // and organization fields, so the values read above may differ from what the
                    // form shows afterwards.
                    if (autofillDatas()) {
                    	 // Social accounts need no company name; the organization row is hidden
                    	 // for them when the account type is chosen.
                    	 if((!text.equals("Social")) && (organization.getText().toString().trim().equals(""))){
         					toastProvider.showShortToast(RegisterTab.this,HTTPService.getCustomAlert("Alert_CompanyNameEmpty","Company name cannot be empty!"));
                    	 }
                         else if(termsandcondition.isChecked()){
                             if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                                 new registerUser().execute();
                             } else {
                            	 toastProvider.showShortToast(RegisterTab.this, "No Internet Connection");
                             }
                         }
    					
                     else{
                    	 AlertDialog.Builder builder = new AlertDialog.Builder(RegisterTab.this);
                         builder.
                         setMessage("Check the accept and terms Conditions.!")
                         .setTitle("Registration").setCancelable(true)
                         .setNeutralButton("Ok",
                                 new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int id) {
                                         dialog.dismiss();
                                     }
                                 })
                         .show();
                     }}

                }

            }
        });

        List<String> list = new ArrayList<String>();
        list.add("Select");
        list.add("Enterprise Plus");
        list.add("Enterprise");
        list.add("Business");
        list.add("Social");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);

        // Drop down layout style - list view with radio button
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        selectplans.setAdapter(dataAdapter);
        selectplans
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view,
                            int position, long arg3) {
                        text = selectplans.getSelectedItem().toString();
                        
                        if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                     	   if(text.equals("Social")){
                     		   // For Social the organization row takes no space.
                     		   RegisterTab.this.organizationLayout.setVisibility(View.GONE);
                     	   }else{
                     		  RegisterTab.this.organizationLayout.setVisibility(View.VISIBLE); 
                     	   }
                     	   // Plans are reloaded every time an account type is selected, including
                     	   // the initial "Select" entry that the spinner reports when the adapter
                     	   // is attached.
                     	   new LoadNewTask().execute();
                        } else {
                    	 toastProvider.showShortToast(RegisterTab.this, "No Internet Connection");
                        }
                    }

                    @Override
                    public void onNothingSelected(
                            AdapterView<?> parent) {

                    }
                });
    }

    private void intialiseUIComponents() {
		termsandcondition = (CheckBox) findViewById(R.id.checkBox1);
        fname = (EditText) findViewById(R.id.nametextbox);
        lname = (EditText) findViewById(R.id.secondnametextbox);
        email = (EditText) findViewById(R.id.emailtextbox);
        organization = (EditText) findViewById(R.id.organizationtxt);
        promotionalCode = (EditText) findViewById(R.id.promo_code);

        Locale locale = getResources().getConfiguration().locale;
        String country = locale.getCountry();
        selectplans = (Spinner) findViewById(R.id.selectplans);
        standard = (Spinner) findViewById(R.id.valuesspinner);
        organizationLayout=(RelativeLayout) findViewById(R.id.organizationLayout);
        spinnerLayout=(LinearLayout) findViewById(R.id.spinnerLayout);
        spinner = (Spinner) findViewById(R.id.companiesSpinner);
        
        spinner.setOnItemSelectedListener(this);
        // The company spinner stays hidden until the server reports an existing organization and
        // the user declines to join it.
        spinnerLayout.setVisibility(View.GONE);
	}

    private void dateandcountry() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        currentDateTimeString = dateFormat.format(new Date());

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is replaced by the network country; only the network ISO code is used
        // for the display name.
        String networkCountry = tm.getSimCountryIso();

        networkCountry = tm.getNetworkCountryIso();
        formattedDate = null;
        Date date = null;
        try {
            // Parsing back the formatted text drops milliseconds, so formattedDate is the current
            // time at whole-second precision.
            date = dateFormat.parse(currentDateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adding zero hours leaves the time unchanged.
        cal.add(Calendar.HOUR, 0);
        formattedDate = dateFormat.format(cal.getTime());

        Locale loc = new Locale("", networkCountry);
        // When no network country is available the ISO code is empty, and the display name is
        // empty too.
        country = loc.getDisplayCountry();

        // Offset of the default time zone from UTC, in seconds
        TimeZone tz = TimeZone.getDefault();
        Date dat = new Date();
        // getOffset includes daylight saving at the current instant, and dividing by 1000 gives
        // seconds, for example +05:30 gives "19800".
        long timez = tz.getOffset(dat.getTime()) / 1000;
        timezone = String.valueOf(timez);
    }
    
    @Override
	public void onResume() {
        super.onResume();

        // register connection status listener
        CustomApplication.getInstance().setConnectivityListener(this);
    }
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        ConnectionDetector.server_showDialog(isConnected,this);
    }
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
    	ConnectionDetector.server_showDialog(isConnected,this);
    }
    // Validates the email/mobile field and fills name and organization from an email address
    private boolean autofillDatas() {
        String userId= email.getText().toString().trim();
        // The value is trimmed first, so input made only of whitespace counts as empty.
        if (userId != null && userId.isEmpty()) {
            email.requestFocus();
            Toast.makeText(RegisterTab.this, "Please enter Email/Mobile.No", Toast.LENGTH_SHORT).show();
            return false;
        } else if(UtilCollections.isNumeric(userId)){
            String mobile=userId.toString().trim();
            // A numeric entry must be exactly 10 digits to be accepted as a mobile number.
            if(mobile.length() != 10){
                email.requestFocus();
                Toast.makeText(RegisterTab.this, "Enter Valid Phone Number", Toast.LENGTH_SHORT).show();
                return false;
            }

        }
        else if(UtilCollections.isValidEmail(userId)){
            for (String s : nameRegex) {
                String name = userId.split("@")[0];
                String user_host = userId.split("@")[1];
                // Each separator pass starts again from the full local part before the address's
                // "@".
                fname.setText(name);
                if (name.contains(s)) {
                    // The separator is escaped so that "." is split on literally rather than as a
                    // regex wildcard, for example "john.smith" gives "john" and "smith"; with more
                    // than two parts, as in "a.b.c", only the first two are used.
                    fname.setText(name.split("\\" + s, -1)[0]);
                    lname.setText(name.split("\\" + s, -1)[1]);
                }
                boolean flag=false;
                for (String domain : emailDomain) {
                    // The host is lowercased first, so "Gmail.com" is matched the same as
                    // "gmail.com".
                    if (user_host.toLowerCase().toString().contains(domain)) {
                        flag=true;
                    }
                }
                 // For hosts other than the listed webmail providers, the organization is the
                 // first host label, for example "acme.co.uk" gives "acme".
                 if(flag==false){
                     String[] host_name=user_host.split("\\.");
                     organization.setText(host_name[0]);
                 }
            }
        }
        else {
        	email.requestFocus();
            Toast.makeText(RegisterTab.this, "Enter Valid Email", Toast.LENGTH_SHORT).show();
            return false;

        }

        return true;
    }
    // Key listeners
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        if (view.getId() == R.id.emailtextbox) {

            Toast.makeText(this, "Email key up" + event.getAction(),
                    Toast.LENGTH_SHORT).show();
            // This runs on any key-down, or on Enter in either direction.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    || keyCode == KeyEvent.KEYCODE_ENTER) {

                useremail = email.getText().toString().trim();
                if (useremail.isEmpty()) {
                    Toast.makeText(this, "Enter user name...",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

        return false;
    }

    /**
     * Builds a text report of every contact's name, phone numbers, emails and photo bitmap into
     * contactlist; reading the contacts provider needs the READ_CONTACTS permission.
     */
    public void readContacts() {
        StringBuffer sb = new StringBuffer();
        sb.append("......Contact Details.....");
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String image_uri = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                // HAS_PHONE_NUMBER is stored as a numeric string, and the phone and email
                // sub-queries run only when it is above zero.
                if (Integer
                        .parseInt(cur.getString(cur
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    sb.append("\n Contact Name:" + name);

                    Cursor pCur = cr
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                            + " = ?", new String[] { id }, null);
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur
                                .getString(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        sb.append("\n Phone number:" + phoneNo);

                    }
                    pCur.close();
                    Cursor ECursor = cr
                            .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                            + " = ?", new String[] { id }, null);
                    while (ECursor.moveToNext()) {
                        String emilid = ECursor
                                .getString(ECursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        String emailType = ECursor
                                .getString(ECursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        sb.append("\nEmail:" + emilid + "Email type:"
                                + emailType);
                    }
                    ECursor.close();

                }
                if (image_uri != null) {
                    try {

                        // A photo that cannot be opened is logged and skipped, so the rest of the
                        // report is still built.
                        Bitmap bm = MediaStore.Images.Media.getBitmap(
                                getContentResolver(),
                                Uri.parse(image_uri));
                        sb.append("\n Image in Bitmap:" + bm);

                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
                sb.append("\n........................................");
            }
            contactlist.setText(sb);
        }
    }

    // Email address validation
    private boolean checkEmail(String email) {
        // matches() requires the whole string to fit the pattern, not just a substring of it.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    // Register async call
    class registerUser extends AsyncTask<Void, Integer, String> {
        String responseResult,companiesJson="";

        protected void onPreExecute() {
            App_url.App_url(appBean.appURL);
            progressDialog = new ProgressDialog(RegisterTab.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // show() creates and returns a new dialog, and the field now refers to that one.
            progressDialog = ProgressDialog.show(RegisterTab.this,
                    "Connecting...", "Connecting to Server ..Please Wait",
                    false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            useremail = email.getText().toString();
            // The raw entry is kept as the user id whichever kind it is, and is sent as "userId".
            appBean.registerUserid = useremail;
            // This pattern, not UtilCollections.isValidEmail, decides how the entry is sent: on a
            // match it goes as email, otherwise as the company phone number, so exactly one of the
            // two fields is non-empty.
            boolean emailvalid = checkEmail(useremail);
            if (emailvalid == true) {
                phonenumbr = "";
                useremail = useremail;
            } else {
                phonenumbr = useremail;
                useremail = "";
            }
        }

        protected String doInBackground(Void... unsued) {
            try {

                List<BasicNameValuePair> nameValuePairs;

                nameValuePairs = new ArrayList<BasicNameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("act",
                        "newRegistration"));
                nameValuePairs.add(new BasicNameValuePair("fname", username
                        .trim()));
                nameValuePairs.add(new BasicNameValuePair("lname", userlastName
                        .trim()));
                nameValuePairs.add(new BasicNameValuePair("address", add));
                nameValuePairs.add(new BasicNameValuePair("userId",
                        appBean.registerUserid));
                nameValuePairs.add(new BasicNameValuePair("email", useremail));
                nameValuePairs.add(new BasicNameValuePair("orgName", orgname
                        .trim()));
                nameValuePairs.add(new BasicNameValuePair("timezone", timezone));
                nameValuePairs.add(new BasicNameValuePair("accType",text));
                nameValuePairs.add(new BasicNameValuePair("compPhoneNumber",
                        phonenumbr));
                nameValuePairs.add(new BasicNameValuePair("upgradePlan",
                        selectedstandard));
                nameValuePairs.add(new BasicNameValuePair("regPrice", ""));
                nameValuePairs.add(new BasicNameValuePair("registerDevice",
                        "android"));
                nameValuePairs.add(new BasicNameValuePair("promocode",
                        promoCode));
                nameValuePairs.add(new BasicNameValuePair("existCompanyId",
                        existCompanyId));
                nameValuePairs
                        .add(new BasicNameValuePair("regPlace", "EmailRegister"));
                nameValuePairs.add(new BasicNameValuePair("companyCreateFlag",
                        String.valueOf(companyFlag)));
                nameValuePairs.add(new BasicNameValuePair("country", country));
                
                
                responseResult = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, RegisterTab.this);

                System.out
                        .println(" so here is my response responseResult "
                                + responseResult);

                return responseResult;

            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();

            }
            return null;
        }

        /**
         * Only takes effect if publishProgress is called for this task.
         */
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
        }

        protected void onPostExecute(final String result) {
            progressDialog.dismiss();

            System.out.println(" so here is my response onPostExecute "
                    + result);
            if (result != null && !result.equals("")) {
                // "success" is tested first, so a response containing it is treated as success
                // even if it also contains one of the other markers.
                if (result.toString().trim().contains("success")) {

                    toastProvider.showToast(RegisterTab.this,
                            "User register successfully");
                    Intent regconf = new Intent(RegisterTab.this,
                            Registerconfirmation.class);
                    startActivity(regconf);

                } else if (result.toString().contains("userNameExists")) {
                	
                    toastProvider.showToast(RegisterTab.this,"User id Exist!");
                } else if (result.toString().contains("companyExists")) {
                    new AlertDialog.Builder(RegisterTab.this)
                    .setMessage("Organisation already exists. Do You want to continue")
                    .setTitle("Registration")
                    .setCancelable(true)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	sortType = new ArrayList<String>();
                					// The text after "companyExists" is expected to start with
                					// seven characters ahead of a JSON array of
                					// companyName/companyId objects, and only the rest is parsed.
                					companiesJson = result.trim().split(
                							"companyExists")[1]
                							.substring(7);
                					try {
                						JSONArray ja = new JSONArray(companiesJson);
                						for (int i = 0; i < ja.length(); i++) {
                							JSONObject jo = ja.getJSONObject(i);
                							// The company names are compared without regard to
                							// case against the trimmed organization name entered
                							// in the form.
                							if(jo.get("companyName").toString().equalsIgnoreCase(orgname.trim())){
                								existCompanyId = jo.get("companyId").toString();                						
                								break;
                							}
                							else{                								
                								existCompanyId="0";
                							}
                						}
                						// Resubmits the same form with companyCreateFlag "true"
                						// and whatever existCompanyId the loop left.
                						companyFlag=true;
                						new registerUser().execute();
                					} catch (JSONException e) {
                						e.printStackTrace();
                					}
                                    
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                	// Cancel does not resubmit; instead it shows the company
                                	// spinner so the user can pick one of the existing
                                	// organizations.
                                	companyFlag=false;
                                	spinnerLayout.setVisibility(View.VISIBLE);
                                	companyNames = new ArrayList<String>();
                                	companyIds = new ArrayList<String>();
                					companiesJson = result.trim().split(
                							"companyExists")[1]
                							.substring(7);
                					try {
                						JSONArray ja = new JSONArray(companiesJson);
                						for (int i = 0; i < ja.length(); i++) {
                							JSONObject jo = ja.getJSONObject(i);
                							// Names and ids are added in the same order, so one
                							// index addresses both lists in onItemSelected.
                							companyNames.add(jo.get("companyName")
                									.toString());
                							companyIds.add(jo.get("companyId")
                									.toString());
                						}
                						spinnersel();
                					} catch (JSONException e) {
                						e.printStackTrace();
                					}
                                    
                                }
                            })
                    .show();
                } else {
                	// responseResult holds the same text as result here, since doInBackground
                	// returned it.
                	toastProvider.showToast(RegisterTab.this,
                            "User registration failed - " + responseResult);
                }

            }

        }
    }

    // Loads the available plan packages for the selected account type
    class LoadNewTask extends AsyncTask<String, String, String> {
        String responseResult = "";

        protected void onPreExecute() {
            appPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            // With no URL set yet, one is built from the "appURL" preference host, or
            // "www.chatapp.example" as the default, plus "/AppAuth".
            if (appBean.appURL.equals("")) {
                appBean.appURL = "https://"
                        + appPrefs.getString("appURL", "www.chatapp.example")
                                .toString() + "/AppAuth";
            } else {
                App_url.App_url(appBean.appURL);
            }

        }

        protected String doInBackground(String... args) {
            try {
                List<BasicNameValuePair> nameValuePairs;

                nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("act",
                        "getSynonexPackages"));
                responseResult = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, RegisterTab.this);
                return responseResult;
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && !result.equals("")) {
            	try {
					// The response is a JSON array of objects keyed by account type name, and each
					// value is a JSON array string of plans with "id" and "value".
					standardJsonary = new JSONArray(result);
				
                text = selectplans.getSelectedItem().toString();
                ImageView dropbtn = (ImageView) findViewById(R.id.drop);
                if (text.equals("Enterprise Plus")) {
                    // For Enterprise Plus the plan spinner cannot be opened and its drop arrow is
                    // hidden.
                    standard.setClickable(false);
                    dropbtn.setVisibility(View.INVISIBLE);
                } else {
                	standard.setClickable(true);
                	dropbtn.setVisibility(View.VISIBLE);
                }
                
                   
                    for (int i = 0; i < standardJsonary.length(); i++) {
                            JSONObject obj = standardJsonary.optJSONObject(i);
                            Iterator<String> iter = obj.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                 if (text.equals(key)) {
                                     try {
                                    	 standardlist.clear();
                                         // The first spinner entry is "Standard", matching id "0"
                                         // in featuredProjIds.
                                         standardlist.add("Standard");
                                         standardplanjsonary = new JSONArray(
                                                 obj.getString(text));
                                         // Both arrays have one extra leading slot so that index
                                         // matches spinner position; three plans give length 4,
                                         // with ids "0", then the three plan ids.
                                         featuredProjIds = new String[standardplanjsonary
                                                 .length() + 1];
                                         featuredProjNames = new String[standardplanjsonary
                                                 .length() + 1];
                                         featuredProjIds[0] = "0";
                                         featuredProjNames[0] = "-Select Plans-";
                                         int plan = 1;
                                         for (int j = 0; j < standardplanjsonary
                                                 .length(); j++) {
                                             JSONObject jo = standardplanjsonary
                                                     .getJSONObject(j);
                                             featuredProjIds[plan] = jo
                                                     .getString("id");
    										featuredProjNames[plan] = HTTPService
    												.EscapeHtmlSpecialCharsJSON(jo
    														.getString("value"));
                                             
                                                 standardlist.add(jo
                                                         .getString("value"));
                                             plan++;
                                         }
                                     } catch (JSONException e1) {
                                         e1.printStackTrace();
                                     }
                                 }
                            }
                        }
                   
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                            RegisterTab.this, android.R.layout.simple_spinner_item, standardlist);

                    // Drop down layout style - list view with radio button
                    dataAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // attaching data adapter to spinner
                    standard.setAdapter(dataAdapter);
                    
                    }
					 catch (JSONException e) {
						 e.printStackTrace();						 
					 }
            } else {
            	toastProvider.showToast(getApplicationContext(), "No Data");
     }
}
    }

    
    
    private void spinnersel() {
    	 // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, companyNames);

        // Drop down layout style - list view with radio button
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
		

}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String item = parent.getItemAtPosition(position).toString();
		// The position indexes both parallel lists built from the companyExists response; choosing
		// a company fills the organization field and sets the id sent on the next registration.
		String companyName = companyNames.get(position);
		existCompanyId = companyIds.get(position);
			useremail = email.getText().toString();
	        appBean.registerUserid = useremail;
        organization.setText(companyName);						
	
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
		
	}

}
