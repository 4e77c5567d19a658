/*
 * Runs a screen that turns a chat highlight into a task, or edits the task already made from it
 * when the "hasTask" extra is "Y". onCreate reads the extras, builds the views and starts
 * LoadProjects. In edit mode LoadProjects then starts LoadTaskDetails, which fills the fields, the
 * participants and the spinner positions. Participants picked in TaskListOfUsers come back through
 * the static appBean tables and are held in createAryJSONStrings, which prepareUsersUI draws as
 * rows. Save turns that array into userXml and posts it through CreateNewHighlightTask or
 * UpdateTask. The screen closes only when the server's answer is recognised as a success.
 */
package com.synonex.chat.Webrtc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.R;
import com.synonex.chat.TaskListOfUsers;
import com.synonex.chat.appBean;
import com.synonex.chat.services.CustomImageView;
import com.synonex.chat.services.HTTPService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighlightTaskChat extends AppCompatActivity implements View.OnClickListener{
    ImageView calendarIcon,participantsIcon;
    Spinner prioritySpinner,projSpinner;
    EditText taskName,taskDescription;
    TextView dueDateText;
    Button save,cancel;
    /**
     * The single id passed to showDialog, onCreateDialog and removeDialog for the due date picker.
     */
    final int dialogNumber = 1;
    Bundle bundle;
    /**
     * projectResponse is shared by all four background tasks as their raw response holder, so each
     * request overwrites the previous answer before its own onPostExecute reads it.
     */
    String title = "",description = "",idHighlight = "",projectResponse = "";
    ProgressBar progressBar;
    RelativeLayout centerLayout;
    JSONArray projectJsonArray;
    JSONArray recentProjectJson;
    /**
     * Parallel arrays indexed like the project spinner: position i shows projectNames[i] and saves
     * projectIds[i]. They stay null until LoadProjects succeeds.
     */
    String[] projectNames, projectIds;
    /**
     * Default project id, replaced from the spinner position on save and on add participant, or by
     * the task's own project in LoadTaskDetails.
     */
    String selectedProjId = "0";
    /**
     * On save this holds the priority spinner position as a string, so "0" means "Select Priority"
     * was left. LoadTaskDetails fills it from the server's "Priority" and later parses it back
     * into a position.
     */
    String selectedPriorityValue = "Select";
    LinearLayout assignTsktable;
    List<String> priorityValues;
    String displayuser = "";
    /**
     * Ids of the participants currently drawn. prepareUsersUI rebuilds it, it is passed as
     * "existingIds" to TaskListOfUsers, and it is the keep-list for RemoveJSONArrayTwo.
     */
    ArrayList<String> userIdData;
    /**
     * createAryJSONStrings holds one object per participant, with userId, userName, userImg and
     * userStatus, and sometimes userEmail or complPerc. Both the rows and the userXml are built
     * from it.
     */
    JSONArray createAryJSONStrings,userDetailArry = new JSONArray();
    /**
     * Comma-terminated entries of the form value_userId for participants of an existing task that
     * were removed here. They are sent as removeEmailId on update.
     */
    String removeUserIds = "";
    /**
     * Key and value are always the same user id. Hashtable.contains searches values, so the
     * contains checks below act like containsKey.
     */
    Hashtable <String,String> assignedUserIds = new Hashtable<>();
    /**
     * Maps each participant id loaded from the existing task to its email. A removed participant
     * is reported to the server only if its id is found here.
     */
    Hashtable<String,String> removeUser = new Hashtable<>();
    int p = 0;
    int trackVariable = 0;
    /**
     * date is kept as MM-dd-yyyy. time is the clock part with no AM/PM marker, or compTime from
     * the server in edit mode.
     */
    String date = "",time = "";
    /**
     * hasTask "Y" selects update mode. taskId is filled only by LoadTaskDetails.
     */
    String hasTask = "N",taskId = "";
    StringBuilder userXml = new StringBuilder("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highlight_task);
        // Order matters here. Intent extras must be read before intialiseViews puts title and
        // description into the fields. Views must exist before loadProjects and currentDate touch
        // save, centerLayout and dueDateText. fillPrioritySpinner, called from intialiseViews, also
        // creates the lists that LoadTaskDetails appends to.
        previousIntentData();
        intialiseViews();
        loadProjects();
        currentDate();
    }

    /**
     * Formats the current moment with a 12-hour pattern and splits it on spaces into date, clock
     * and marker. The AM/PM marker is dropped, so at 9:15 in the evening time becomes 09:15:00
     * with no PM. The formatter uses the default locale.
     */
    private void currentDate(){
        Date dt = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a");
        String formatedDate = dateFormat.format(dt);
        String[] split = formatedDate.split(" ");
        date = split[0];
        time = split[1];
        dueDateText.setText(date);
        System.out.println("date -- "+time);
    }

    private void loadProjects (){

        // appBean.appURL is a shared static. It is pointed at the AppAuth endpoint of the same
        // server before LoadProjects runs, because its background call reads appURL.
        App_url.App_url(appBean.appURL);

        // The project list loads asynchronously. The Update label below is set at once, without
        // waiting for the result.
        new HighlightTaskChat.LoadProjects().execute();

        if (hasTask.equals("Y")){
            save.setText("Update");
        }
    }

    public DatePicker dialogDatePicker;
    Dialog dialog;

    /**
     * Builds date as MM-dd-yyyy from the picker, padding month and day to two digits. DatePicker
     * months are zero-based, so a picker month of 2 with day 5 gives 03-05. This runs from the
     * dismiss listener, so any way of closing the dialog sets the date.
     */
    public void myDate() {

        int month = dialogDatePicker.getMonth() + 1;

        if (month < 10) {
            date = "0" + month;
        } else {
            date = "" + month;
        }
        date +="-";

        if (dialogDatePicker.getDayOfMonth() < 10) {
            date += "0" + dialogDatePicker.getDayOfMonth();
        } else {
            date += dialogDatePicker.getDayOfMonth();
        }
        date +="-";
        date += dialogDatePicker.getYear();

        dueDateText.setText(date);
        dialog.dismiss();
        dialog.cancel();

        // Discarding the managed dialog makes the next showDialog call onCreateDialog again, which
        // gives a fresh picker.
        removeDialog(dialogNumber);
    }
    @Override
    protected Dialog onCreateDialog(int id) {


        // Only id dialogNumber builds a dialog. Any other id returns whatever the dialog field
        // already holds, which may be null.
        if (id == dialogNumber) {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.date_picker);
            dialog.setTitle("Pick Date");
            dialogDatePicker = (DatePicker) dialog.findViewById(R.id.date_picker);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    myDate();
                }
            });

        }

        return dialog;
    }

    /**
     * title and description already hold the extras here, because previousIntentData ran first.
     */
    private void intialiseViews(){
        taskName = (EditText) findViewById(R.id.taskname);
        taskDescription = (EditText) findViewById(R.id.descriptionname);

        calendarIcon = (ImageView) findViewById(R.id.cal);
        calendarIcon.setOnClickListener(this);

        participantsIcon = (ImageView) findViewById(R.id.addUserImg);
        participantsIcon.setOnClickListener(this);

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);

        taskName.setText(title);
        // Putting the cursor after the text needs title non-null. It defaults to "" and stays so
        // unless the extra is given.
        taskName.setSelection(title.length());

        taskDescription.setText(description);
        taskDescription.setSelection(description.length());

        prioritySpinner = (Spinner) findViewById(R.id.prioritySpinner);
        projSpinner = (Spinner) findViewById(R.id.projSpinner);
        assignTsktable = (LinearLayout) findViewById(R.id.addmembers);

        dueDateText = (TextView) findViewById(R.id.duedatenname);

        // The progress bar is made in code, not inflated. Each background task adds it to
        // centerLayout, and the tasks' onPostExecute methods remove it again with removeAllViews.
        progressBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleLarge);
        centerLayout = (RelativeLayout) findViewById(R.id.center_layout);

        fillPrioritySpinner();

        android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        actionBar.hide();

    }

    /**
     * The position of each entry is the priority id sent to the server: 0 is "Select Priority", 1
     * is "Very important", down to 6 for "None". The lists that the participant code appends to
     * are created here as well.
     */
    private void fillPrioritySpinner(){
        priorityValues = new ArrayList<String>();
        userIdData = new ArrayList<String>();
        createAryJSONStrings = new JSONArray();
        priorityValues.add("Select Priority");
        priorityValues.add("Very important");
        priorityValues.add("Important");
        priorityValues.add("Medium");
        priorityValues.add("Low");
        priorityValues.add("Very low");
        priorityValues.add("None");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.cust_spinner, priorityValues);
        dataAdapter.setDropDownViewResource(R.layout.cust_spinner);
        prioritySpinner.setAdapter(dataAdapter);
    }
    /**
     * With no extras every field keeps its default, so hasTask stays "N" and the screen is in
     * create mode.
     */
    private void previousIntentData(){

        bundle = getIntent().getExtras();
        if (bundle != null) {

            title = bundle.getString("highlightTitle");
            description = bundle.getString("highlightDesc");
            idHighlight = bundle.getString("highlightId");
            hasTask = bundle.getString("hasTask");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cal:
                showDialog(dialogNumber);
                break;
            case R.id.addUserImg:
                // No project is selectable until LoadProjects has filled the spinner.
                if (projSpinner.getSelectedItemPosition() < 0) break;
                // Sets static flags read by TaskListOfUsers before it starts. Request code 1 is
                // the one onActivityResult handles.
                TaskListOfUsers.hideProject = false;
                selectedProjId = projectIds[projSpinner.getSelectedItemPosition()];
                appBean.projectTaskAspect = true;
                Intent addparticipantsIntent = new Intent(getApplicationContext(), TaskListOfUsers.class);
                addparticipantsIntent.putStringArrayListExtra("existingIds", userIdData);
                addparticipantsIntent.putExtra("selectedProjId", selectedProjId);
                startActivityForResult(addparticipantsIntent, 1);
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.save:

                if (projSpinner.getSelectedItemPosition() < 0) break;
                selectedProjId = projectIds[projSpinner.getSelectedItemPosition()];
                // The priority is saved as its spinner position, for example "3" for Medium.
                selectedPriorityValue = prioritySpinner.getSelectedItemPosition()+"";
                System.out.println(" removeUserIds "+removeUserIds);
                // userXml must be rebuilt before the task starts, because doInBackground reads it
                // from the field.
                prepareUserXML();
                if (hasTask.equals("Y")){
                    new UpdateTask().execute();
                }else {
                    new CreateNewHighlightTask().execute();
                }

                break;
        }
    }
    /**
     * Writes one user element per entry of createAryJSONStrings, with progress and estimates fixed
     * at 0 and userAction "Created". A single participant with id 7 and status E gives
     * <userXml><user><id>7</id><progress>0</progress><status>E</status><userAction>Created</userAction><estHr>0</estHr><estMin>0</estMin></user></userXml>.
     * An empty array gives <userXml></userXml>.
     */
    private void prepareUserXML(){
        userXml = new StringBuilder();
        userXml.append("<userXml>");
        for (int i=0;i<createAryJSONStrings.length();i++){
            JSONObject jsonObject = null;
            try {
                jsonObject = createAryJSONStrings.getJSONObject(i);
                userXml.append("<user>");
                    userXml.append("<id>" + jsonObject.getString("userId").toString().trim() + "</id>");
                    userXml.append("<progress>0</progress>");
                    userXml.append("<status>" + jsonObject.getString("userStatus").toString().trim() + "</status>");
                    userXml.append("<userAction>Created</userAction>");
                    userXml.append("<estHr>"+0+"</estHr>");
                    userXml.append("<estMin>"+0+"</estMin>");
                userXml.append("</user>");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        userXml.append("</userXml>");
        System.out.println(" userXml "+userXml.toString());
    }

    // Keeps only the users whose id is still in valueList
    public JSONArray RemoveJSONArrayTwo(JSONArray json,int val,List<String> valueList) {

        // Returns a new array in the original order. An entry whose userId cannot be read is left
        // out, because the caught exception skips its put.
        JSONArray arr = new JSONArray();
        try {
            for (int i = 0; i < json.length(); i++) {
                try {
                    if (valueList.contains(json.getJSONObject(i).getString("userId"))){
                        arr.put(json.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return arr;
    }
    
    /**
     * Clears assignTsktable and draws one row per participant, rebuilding userIdData in the same
     * order. Calling it again after the array changes redraws every row from scratch.
     */
    private void prepareUsersUI(){
        LinearLayout uL = new LinearLayout(HighlightTaskChat.this);
        uL.removeAllViews();
        uL.setOrientation(LinearLayout.VERTICAL);
        assignTsktable.removeAllViews();
        userIdData = new ArrayList<String>();
        for (int i=0;i<createAryJSONStrings.length();i++) {
            JSONObject jsonObject = null;
            View addUserView = null;
            try {
                jsonObject = createAryJSONStrings.getJSONObject(i);

                LayoutInflater   localLayoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                addUserView   =  localLayoutInflater.inflate(R.layout.task_user_item, null);
                ImageView removeLink = (ImageView) addUserView.findViewById(R.id.addUserremoveLink);
                ImageView accessSpinner = (ImageView) addUserView.findViewById(R.id.userAccesSpinner);
                TextView usrNametv = (TextView) addUserView.findViewById(R.id.userItemName);
                LinearLayout userHours = (LinearLayout)   addUserView.findViewById(R.id.userhours);
                userHours.setVisibility(View.GONE);
                CustomImageView userImg = (CustomImageView) addUserView.findViewById(R.id.userItemImg);

                // The default image shows until Glide finishes loading userImg into the view.
                userImg.setImageResource(R.drawable.defaultuserimage);
                Glide.with(getApplicationContext()).load(jsonObject.getString("userImg"))
                        .centerCrop().thumbnail(0.5f).crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(userImg);

                userIdData.add(createAryJSONStrings.getJSONObject(i).getString("userId"));

                removeLink.setTag(jsonObject.getString("userId"));
                // The remove icon carries the user id both as its view id and as its tag, and the
                // click handler reads them back from there.
                removeLink.setId(Integer.parseInt(jsonObject.getString("userId")));
                final View finalAddUserView1 = addUserView;
                removeLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HighlightTaskChat.this);
                        builder.setMessage("You want to delete participant?")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // v is the remove icon, so its view id is the numeric user
                                        // id. userIdData is searched with String.valueOf of that
                                        // id.
                                        Integer rUserId = v.getId();
                                        Integer tagUserId = Integer.valueOf(v.getTag().toString());
                                        if (hasTask.equals("Y")){
                                            System.out.println(" so removed user Id userIdData before"+userIdData);
                                            userIdData.remove(String.valueOf(rUserId));
                                            System.out.println(" so removed user Id "+rUserId);
                                            System.out.println(" so removed user Id userIdData "+userIdData);
                                            assignedUserIds.remove(rUserId.toString());
                                            // Only participants loaded from the existing task are
                                            // in removeUser. Removing user 42 whose stored email
                                            // is x appends "x_42," to removeUserIds.
                                            if (removeUser.containsKey(rUserId.toString())){

                                                removeUserIds+=removeUser.get(rUserId.toString())+"_"+rUserId+",";
                                            }
                                        }else {
                                            assignedUserIds.remove(rUserId.toString());
                                            userIdData.remove(String.valueOf(rUserId));
                                        }

                                        // Rebuilds the participant array from the ids left in
                                        // userIdData, which drops the removed user from the next
                                        // userXml.
                                        createAryJSONStrings = RemoveJSONArrayTwo(createAryJSONStrings, tagUserId, userIdData);

                                        System.out.println("json Array -- "+createAryJSONStrings);
                                        // The row is only hidden here. The next prepareUsersUI
                                        // omits it because the array no longer holds it.
                                        finalAddUserView1.setVisibility(View.GONE);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                });

                accessSpinner.setVisibility(View.GONE);
                usrNametv.setText(jsonObject.getString("userName"));
                usrNametv.setTextColor(getResources().getColor(R.color.textcolor));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            assignTsktable.addView(addUserView);
        }
    }
    /**
     * Request code 1 comes from the add-participant icon and is handled only with RESULT_OK.
     * Picked users are read from appBean.selectedToUserIdsTable and appBean.selectedUserJsonStrng,
     * not from the returned Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (1): {
                if (resultCode == RESULT_OK) {
                    try {

                        for (Map.Entry<String, String> entry : appBean.selectedToUserIdsTable.entrySet()) {
                            if (!assignedUserIds.contains(entry.getKey().toString())){
                                assignedUserIds.put(entry.getKey().toString(),entry.getKey().toString());
                            }
                        }


                        System.out.println(" users -- "+createAryJSONStrings);
                        // Copies the current participants into a new array, then appends every
                        // picked user object with complPerc set to "0".
                        JSONArray jsonArray = new JSONArray();
                        for (int i=0;i<createAryJSONStrings.length();i++){
                            jsonArray.put(createAryJSONStrings.getJSONObject(i));
                        }
                        createAryJSONStrings = jsonArray;
                        for (int i=0;i< appBean.selectedUserJsonStrng.length();i++) {

                            displayuser = "newUser";
                            JSONObject object = appBean.selectedUserJsonStrng.getJSONObject(i);
                            object.put("complPerc","0");
                            createAryJSONStrings.put(object);
                        }
                        System.out.println(" users -- "+createAryJSONStrings);
                        // Redraws all rows, which also rebuilds userIdData from the merged array.
                        prepareUsersUI();
                    }catch (Exception e){e.printStackTrace();}
                }
            }
        }
    }

    /**
     * Posts getUsersProjectList and fills the parallel project arrays. If the answer lacks the
     * separator or holds bad JSON, the exception is caught and the spinner stays empty, so save
     * and add participant do nothing.
     */
    private class LoadProjects extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            centerLayout.addView(progressBar, params);
            progressBar.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(Void... params) {
            List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
            data.add(new BasicNameValuePair("act", "getUsersProjectList"));
            data.add(new BasicNameValuePair("userId", appBean.userId.toString().trim()));
            data.add(new BasicNameValuePair("sortHideProjValue", ""));
            data.add(new BasicNameValuePair("companyId", appBean.userCompanyId.toString().trim()));
            projectResponse = HTTPService.executeHttpPost(appBean.appURL, data, getApplicationContext());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                progressBar.setVisibility(View.GONE);
                // Removing the bar detaches it, so a later task can add it to centerLayout again.
                // A view may have only one parent.
                centerLayout.removeAllViews();

                // The response holds the project list and the recent projects, separated by "#@#"
                String[] projects = projectResponse.split("#@#");

                projectJsonArray = new JSONArray(projects[0]);
                recentProjectJson = new JSONArray(projects[1]);


                // Recent projects take the first indices. With 2 recent and 3 other projects, both
                // arrays have length 5, recent at 0–1 and the rest at 2–4. A project in both lists
                // appears twice.
                projectNames = new String[recentProjectJson.length()+projectJsonArray.length()];
                projectIds = new String[recentProjectJson.length() + projectJsonArray.length()];
                JSONObject jsonObj = null;
                int incrRecent = 0;
                for (int i = 0; i < recentProjectJson.length(); i++) {
                    jsonObj = recentProjectJson.getJSONObject(i);
                    projectIds[incrRecent] = jsonObj.getString("projectID");
                    projectNames[incrRecent] = HTTPService.EscapeHtmlSpecialCharsJSON(jsonObj.getString("ProjTitle"));
                    incrRecent++;
                }

                for (int i = 0; i < projectJsonArray.length(); i++) {
                    jsonObj = projectJsonArray.getJSONObject(i);
                    projectIds[incrRecent] = jsonObj.getString("projectID");
                    projectNames[incrRecent] = HTTPService.EscapeHtmlSpecialCharsJSON(jsonObj.getString("ProjTitle"));
                    incrRecent++;
                }
                // In edit mode the adapter is set by LoadTaskDetails instead, so the spinner stays
                // empty until the task details arrive.
                if (hasTask.equals("Y")) {
                    new LoadTaskDetails().execute();
                }else {
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(HighlightTaskChat.this,
                        R.layout.cust_spinner, projectNames);
                dataAdapter.setDropDownViewResource(R.layout.cust_spinner);
                projSpinner.setAdapter(dataAdapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts fetchHighlightTaskDetailsView for the highlight id and reads the first element of the
     * returned array. It loads the task's fields, its participants and the project and priority
     * spinner positions.
     */
    private class LoadTaskDetails extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            centerLayout.addView(progressBar, params);
            progressBar.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(Void... params) {
            List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
            data.add(new BasicNameValuePair("act", "fetchHighlightTaskDetailsView"));
            data.add(new BasicNameValuePair("userId", appBean.userId.toString().trim()));
            data.add(new BasicNameValuePair("hId",idHighlight));
            data.add(new BasicNameValuePair("companyId", appBean.userCompanyId.toString().trim()));
            projectResponse = HTTPService.executeHttpPost(appBean.appURL, data, getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!projectResponse.equals(null) && projectResponse.length() > 0) {
                try {
                    // All of these reads stop at the first missing key. The caught exception
                    // leaves later fields unchanged.
                    projectJsonArray = new JSONArray(projectResponse);
                    selectedProjId = projectJsonArray.getJSONObject(0).getString("projectId");
                    selectedPriorityValue = projectJsonArray.getJSONObject(0).getString("Priority");
                    taskId = projectJsonArray.getJSONObject(0).getString("taskId");
                    date = projectJsonArray.getJSONObject(0).getString("end");
                    title = projectJsonArray.getJSONObject(0).getString("taskfullname");
                    time = projectJsonArray.getJSONObject(0).getString("compTime");
                    taskName.setText(title);
                    taskName.setSelection(title.length());

                    description = projectJsonArray.getJSONObject(0).getString("taskDescription");
                    taskDescription.setText(description);
                    dueDateText.setText(date);

                    userDetailArry = projectJsonArray.getJSONObject(0).getJSONArray("taskParticipant");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // If parsing failed, userDetailArry keeps its earlier value, which starts as an
                // empty array, so no participants are added.
                for (int i=0;i<userDetailArry.length();i++){
                    JSONObject userObject = new JSONObject();
                    try {
                        // Server keys are renamed to the ones used elsewhere: user_id becomes
                        // userId and imageUrl becomes userImg. Every loaded participant gets
                        // status "E". A participant missing a key is still appended with the keys
                        // put before the failure.
                        userObject.put("userId",userDetailArry.getJSONObject(i).getString("user_id"));
                        userObject.put("userName",userDetailArry.getJSONObject(i).getString("userName"));
                        userObject.put("userImg",userDetailArry.getJSONObject(i).getString("imageUrl"));
                        userObject.put("userStatus","E");
                        userObject.put("userEmail",userDetailArry.getJSONObject(i).getString("userEmail"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    createAryJSONStrings.put(userObject);

                }

                if (!createAryJSONStrings.equals("")) {
                    for (int i = 0; i < createAryJSONStrings.length(); i++) {
                        JSONObject jsonUserDetails = null;
                        try {
                            jsonUserDetails = createAryJSONStrings.getJSONObject(i);
                            String userId = jsonUserDetails.getString("userId");
                            // These static tables are also read by onActivityResult and are not
                            // cleared here, so everything they hold is copied below, not only the
                            // ids just put.
                            appBean.selectedToUserIdsTable.put(userId, userId);
                            String emailId = jsonUserDetails.getString("userEmail");
                            appBean.selectedToEmailIdsTable.put(userId, emailId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    for (Map.Entry<String, String> entry : appBean.selectedToUserIdsTable.entrySet()) {
                        if (!assignedUserIds.contains(entry.getKey().toString())) {
                            assignedUserIds.put(entry.getKey().toString(), entry.getKey().toString());
                        }
                    }
                    for (Map.Entry<String, String> entry : appBean.selectedToEmailIdsTable.entrySet()) {
                        if (!removeUser.contains(entry.getKey().toString())) {
                            removeUser.put(entry.getKey().toString(), entry.getValue().toString());
                        }
                    }
                    displayuser = "oldUser";
                    prepareUsersUI();
                }

                // The adapter is set here in edit mode so that the task's project can be selected
                // right after it is attached.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(HighlightTaskChat.this,
                        R.layout.cust_spinner, projectNames);
                dataAdapter.setDropDownViewResource(R.layout.cust_spinner);
                projSpinner.setAdapter(dataAdapter);
                int spinnerPosition=0;
                // The first matching id wins. If the task's project is not in the list, position 0
                // is selected.
                for (int i=0;i<projectIds.length;i++){
                    if (selectedProjId.equals(projectIds[i])){
                        spinnerPosition = i;
                        break;
                    }
                }
                projSpinner.setSelection(spinnerPosition);
                // The server's Priority value is used directly as a spinner position, so "2"
                // selects Important.
                prioritySpinner.setSelection(Integer.parseInt(selectedPriorityValue));
            }
            // Runs even for an empty answer, so the progress bar is always taken down.
            progressBar.setVisibility(View.GONE);
            centerLayout.removeAllViews();
        }
    }
        /**
         * Posts createTaskNewUI. The due date is sent as both start and end, time as both start
         * and end time, and the highlight id as sourceId.
         */
        public class CreateNewHighlightTask extends AsyncTask<Void, Integer, Void> {
            /** True when the answer carried the new task id; a failed request leaves the screen open. */
            boolean created;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                // A save tapped again, or during a load, finds progressBar still shown.
                centerLayout.removeView(progressBar);
                centerLayout.addView(progressBar, params);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("act", "createTaskNewUI"));
                nameValuePairs.add(new BasicNameValuePair("userId", appBean.userId.toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("taskType", "Highlight"));
                // date holds either today's date from currentDate or the date picked in myDate,
                // both as MM-dd-yyyy.
                nameValuePairs.add(new BasicNameValuePair("start", date));
                nameValuePairs.add(new BasicNameValuePair("end", date));
                nameValuePairs.add(new BasicNameValuePair("startTime", time));
                nameValuePairs.add(new BasicNameValuePair("endTime", time));
                nameValuePairs.add(new BasicNameValuePair("reminder", ""));
                nameValuePairs.add(new BasicNameValuePair("reminderType", ""));

                nameValuePairs.add(new BasicNameValuePair("selectedTaskemailId", ""));
                nameValuePairs.add(new BasicNameValuePair("taskDateXml", ""));
                nameValuePairs.add(new BasicNameValuePair("recPatternValue", ""));
                nameValuePairs.add(new BasicNameValuePair("recEnd", ""));
                nameValuePairs.add(new BasicNameValuePair("taskProject",selectedProjId));
                nameValuePairs.add(new BasicNameValuePair("description", taskDescription.getText().toString()));
                // Sends the spinner position saved in onClick, so "0" when no priority was chosen.
                nameValuePairs.add(new BasicNameValuePair("priorityId", selectedPriorityValue));
                nameValuePairs.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
                nameValuePairs.add(new BasicNameValuePair("recType", ""));
                nameValuePairs.add(new BasicNameValuePair("recEnd", ""));

                nameValuePairs.add(new BasicNameValuePair("estimatedHour", "0"));
                nameValuePairs.add(new BasicNameValuePair("estimatedMinute", "0"));
                nameValuePairs.add(new BasicNameValuePair("place", ""));
                nameValuePairs.add(new BasicNameValuePair("sprintGrpId", ""));
                nameValuePairs.add(new BasicNameValuePair("sprintId", ""));

                nameValuePairs.add(new BasicNameValuePair("saveDocTaskIds", ""));
                nameValuePairs.add(new BasicNameValuePair("linkSavedIds", ""));
                nameValuePairs.add(new BasicNameValuePair("dependencyTaskId", ""));
                nameValuePairs.add(new BasicNameValuePair("existingDepTaskId", ""));

                // The participant XML built by prepareUserXML just before this task started.
                nameValuePairs.add(new BasicNameValuePair("userXml", userXml.toString()));
                nameValuePairs.add(new BasicNameValuePair("title",taskName.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("sourceId",idHighlight));


                projectResponse = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());
                // The server answer carries the new task id after the literal separator
                // "-@@##$$-". The dollar signs are escaped because split takes a regex. parts[1],
                // when present, is stored in appBean.taskId.
                String[] parts = String.valueOf(projectResponse).split("-@@##\\$\\$-");
                created = parts.length > 1;
                if (created) appBean.taskId = parts[1].toString().trim();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // removeAllViews after the toast also detaches the bar for the next save.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(HighlightTaskChat.this,created ? "Task Created" : "Something went wrong!",Toast.LENGTH_SHORT).show();
                centerLayout.removeAllViews();
                if (created) finish();
            }
        }

    /**
     * Posts taskUpdate for the task loaded by LoadTaskDetails. It sends the removed participants
     * collected in removeUserIds, and closes the screen only on a success answer.
     */
    public class UpdateTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            centerLayout.removeView(progressBar);
            centerLayout.addView(progressBar, params);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... params) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "taskUpdate"));
            nameValuePairs.add(new BasicNameValuePair("title",taskName.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("userId", appBean.userId.toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("taskType", "Highlight"));
            nameValuePairs.add(new BasicNameValuePair("start", date));
            nameValuePairs.add(new BasicNameValuePair("end", date));
            // time holds the server's compTime in edit mode. It is sent with a leading "0" and a
            // trailing " AM", so a compTime of "9:30" becomes "09:30 AM".
            nameValuePairs.add(new BasicNameValuePair("startTime", "0"+time+" AM"));
            nameValuePairs.add(new BasicNameValuePair("endTime", "0"+time+" AM"));
            nameValuePairs.add(new BasicNameValuePair("reminder", "-Select Reminder-"));
            nameValuePairs.add(new BasicNameValuePair("reminderType", "by email"));

            nameValuePairs.add(new BasicNameValuePair("taskDateXml", ""));
            nameValuePairs.add(new BasicNameValuePair("recPatternValue", ""));
            nameValuePairs.add(new BasicNameValuePair("recEnd", ""));
            nameValuePairs.add(new BasicNameValuePair("taskProject",selectedProjId));
            nameValuePairs.add(new BasicNameValuePair("description", taskDescription.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("priorityId", selectedPriorityValue));
            nameValuePairs.add(new BasicNameValuePair("companyId", appBean.userCompanyId));

            nameValuePairs.add(new BasicNameValuePair("recPatterValue", ""));
            nameValuePairs.add(new BasicNameValuePair("recType", ""));
            nameValuePairs.add(new BasicNameValuePair("recEnd", ""));
            nameValuePairs.add(new BasicNameValuePair("estimatedHour", "0"));
            nameValuePairs.add(new BasicNameValuePair("estimatedMinute", "0"));
            nameValuePairs.add(new BasicNameValuePair("place", ""));

            nameValuePairs.add(new BasicNameValuePair("sprintGrpId", ""));
            nameValuePairs.add(new BasicNameValuePair("sprintId", ""));
            nameValuePairs.add(new BasicNameValuePair("saveDocTaskIds", ""));
            nameValuePairs.add(new BasicNameValuePair("linkSavedIds", ""));
            nameValuePairs.add(new BasicNameValuePair("dependencyTaskId", ""));
            nameValuePairs.add(new BasicNameValuePair("existingDepTaskId", ""));
            nameValuePairs.add(new BasicNameValuePair("userXml", userXml.toString()));
            // The task id from LoadTaskDetails serves as both sourceId and eId. It stays "" if the
            // details never loaded.
            nameValuePairs.add(new BasicNameValuePair("sourceId",taskId));
            nameValuePairs.add(new BasicNameValuePair("eId",taskId));
            // Entries of the form value_userId, comma-terminated, one per removed existing
            // participant.
            nameValuePairs.add(new BasicNameValuePair("removeEmailId",removeUserIds));

            projectResponse = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs, getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // A failed request leaves the screen open.
            boolean updated = String.valueOf(projectResponse).contains("success");
            Toast.makeText(HighlightTaskChat.this,updated ? "Task Updated" : "Something went wrong!",Toast.LENGTH_SHORT).show();
            centerLayout.removeAllViews();
            if (updated) finish();
        }
    }
}
