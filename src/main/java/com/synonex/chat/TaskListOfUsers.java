/*
 * Lets the user pick more people from a contact list loaded from the server, and hands the picks
 * back through appBean. onCreate reads the caller's extras and clears the appBean selection
 * tables. It then starts one of two AsyncTasks. Each task posts to appBean.appURL for participants
 * and projects, leaves out users whose ids arrived in existingIds, and fills the shared list and
 * selectableUsers. When a task finishes, it attaches UsersAdapter and wires the Add button and a
 * search box that rebuilds the rows on each change. Tapping a row toggles that user in
 * selectedUserData and addedParamJSONStrng, and Add copies the picks into appBean, sets RESULT_OK
 * and finishes.
 */
package com.synonex.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.SKLoader;
import com.synonex.chat.services.toastProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConnectivityReceiver.ConnectivityReceiverListener so that onNetworkConnectionChanged
 * can be called once onResume has registered this instance. Both load tasks and the row click
 * handler are inner classes that read and replace the activity fields below, so those fields carry
 * the state between them.
 */
public class TaskListOfUsers extends ListActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    UsersAdapter adapter;
    ListView userList;
    private ProgressDialog progressDialog;
    /**
     * aryJSONStrings holds the JSON objects behind the rows that can be tapped. A load fills it
     * with every fetched user, and each search change replaces it with only the matching entries.
     * clickRefreshListView looks a tapped user up here, so it must contain every user currently
     * shown.
     */
    JSONArray aryJSONStrings, fetchedUsers, selectableUsers;
    /**
     * Filled from the taskProject response. Index 0 is id "0" with name "All", and server projects
     * follow from index 1.
     */
    String[] featuredProjIds, featuredProjNames;
    /**
     * selectedProjId comes from the launching extras and is the projId that LoadProjUsers sends.
     */
    String selectedProjId, selectedProjName;
    public static Spinner projListSpinner;
    /**
     * Static, so it belongs to the class rather than to one screen. Load tasks replace it, the
     * search empties and refills the same object, and UsersAdapter wraps that same object.
     */
    public static List<Model> list;
    Button shareFolderFile;
    EditText searchTextView;
    TextView srch;
    ImageView searchBtn;
    /**
     * Static switch read by LoadViewTask outside the agile case: false sends projId "0" and true
     * sends appBean.feedProjectId.
     */
    public static boolean hideProject = false;
    String userimg = "", msgToSend = "";
    SKLoader imageLoader;
    /**
     * Copied into the selected flag of each Model when that Model is built.
     */
    boolean checkboxstatus = false;
    int i = 0;

    // Selection data
    ArrayList<String> selectedUserData = new ArrayList<String>();
    /**
     * Holds the JSON objects of tapped users in tap order. The id strings for the same users are
     * kept in selectedUserData, which getView reads to paint rows; generateIds publishes these
     * objects.
     */
    JSONArray addedParamJSONStrng = new JSONArray();

    // Incoming users details
    JSONArray previousUserJsonStrg = new JSONArray();

    /**
     * Ids of users the caller already has. knowBundle replaces this list with the existingIds
     * extra, and both load tasks skip any fetched user whose userId string appears in it.
     */
    List<String> previousData = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_file_share_list);
        // checkConnection and knowBundle run first, so the connection dialog is raised and
        // previousData and selectedProjId are set before loadUsers starts a task that reads them.
        checkConnection();
        knowBundle();
        // Must come before loadUsers. onPostExecute attaches listeners to searchTextView and shows
        // or hides srch and searchBtn, so these views must already be found.
        intialiseUIComponents();
        // Creates selectableUsers before a load task appends to it. It also empties the appBean
        // selection tables, so generateIds publishes only the users picked on this screen.
        intialiseActivityComponents();
        loadUsers();
    }

    private void intialiseActivityComponents() {

        // selectableUsers holds every fetched user not already in previousData. The search rebuilds
        // the visible list from it on every keystroke.
        selectableUsers = new JSONArray();
        // Clearing these here means that if the user leaves without pressing Add, the tables stay
        // empty rather than keeping an earlier pick.
        appBean.selectedToUserIdsTable.clear();
        appBean.selectedToUsersTable.clear();
        appBean.selectedToEmailIdsTable.clear();
    }

    private void intialiseUIComponents() {

        imageLoader = new SKLoader(getApplicationContext(), R.drawable.defaultuserimage);
        searchTextView = (EditText) findViewById(R.id.searchTextView);
        srch = (TextView) findViewById(R.id.srch);
        searchBtn = (ImageView) findViewById(R.id.searchBtn);

    }

    /**
     * appBean.projectTaskAspect picks the task: LoadProjUsers queries the project from the extras,
     * and LoadViewTask queries the project chosen by the agile and hideProject flags. Without a
     * connection no task runs, so the list, the Add listener and the search listener are never set
     * up.
     */
    private void loadUsers() {
        if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
            if (appBean.projectTaskAspect) {
                new LoadProjUsers().execute();
            } else {
                new LoadViewTask().execute();
            }
        } else
            toastProvider.showShortToast(TaskListOfUsers.this,
                    "No Internet Connection");
    }

    private void knowBundle() {

        // The launching Intent must carry extras, because a null bundle throws on the next line. A
        // missing existingIds key leaves previousData null, and the load task's contains check
        // then throws inside its try block.
        Bundle bundle = getIntent().getExtras();

        previousData = bundle.getStringArrayList("existingIds");

        // The previousjsondata string is added as a single string element of previousUserJsonStrg
        // and is not parsed.
        previousUserJsonStrg.put(bundle.getString("previousjsondata"));
        selectedProjId = bundle.getString("selectedProjId");

    }

    // Register for connectivity changes
    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity on each resume, so onNetworkConnectionChanged receives later
        // connectivity changes.
        CustomApplication.getInstance().setConnectivityListener(this);
    }

    private void checkConnection() {
        // Reads the current state once at creation and passes it to server_showDialog. Later
        // changes arrive through onNetworkConnectionChanged.
        boolean isConnected = ConnectivityReceiver.isConnected();
        ConnectionDetector.server_showDialog(isConnected, this);
    }

    // toggle keyboard
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Loads participants and projects for the general task flow, then builds the list, the Add
     * button and the search. doInBackground fills the activity fields, and onPostExecute turns
     * them into views on the UI thread.
     */
    public class LoadViewTask extends AsyncTask<Void, Integer, Void> {
        // Show Progress bar before downloading
        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(TaskListOfUsers.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // ProgressDialog.show builds and shows a new dialog, and its result replaces the one
            // made two lines up. The returned dialog is the one dismissed later.
            progressDialog = ProgressDialog.show(TaskListOfUsers.this,
                    "Loading contacts...", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            // Back cannot close the dialog, so it stays until the task dismisses it.
            progressDialog.setCancelable(false);
        }

        // Download participants and projects
        @Override
        protected Void doInBackground(Void... params) {
            List<BasicNameValuePair> nmv1 = new ArrayList<BasicNameValuePair>();
            List<BasicNameValuePair> nmv = new ArrayList<BasicNameValuePair>();
            // Chooses the projId: the agile flag sends appBean.selectedAgileProjId; otherwise
            // hideProject false sends "0" and true sends appBean.feedProjectId. The other four
            // pairs are the same in each branch.
            if (appBean.agileStoryTaskAddUserFlag) {
                nmv.add(new BasicNameValuePair("act", "fetchParticipants"));
                nmv.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
                nmv.add(new BasicNameValuePair("userId", appBean.userId));
                nmv.add(new BasicNameValuePair("projId", appBean.selectedAgileProjId));
                nmv.add(new BasicNameValuePair("contactPermission", appBean.contactPermission));
            } else {
                if (hideProject == false) {
                    nmv.add(new BasicNameValuePair("act", "fetchParticipants"));
                    nmv.add(new BasicNameValuePair("projId", "0"));
                    nmv.add(new BasicNameValuePair("userId", appBean.userId));
                    nmv.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
                    nmv.add(new BasicNameValuePair("contactPermission", appBean.contactPermission));
                } else {
                    nmv.add(new BasicNameValuePair("act", "fetchParticipants"));
                    nmv.add(new BasicNameValuePair("projId", appBean.feedProjectId));
                    nmv.add(new BasicNameValuePair("userId", appBean.userId));
                    nmv.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
                    nmv.add(new BasicNameValuePair("contactPermission", appBean.contactPermission));
                }
            }

            // Second request, act taskProject, which returns the user's projects.
            nmv1.add(new BasicNameValuePair("act", "taskProject"));
            nmv1.add(new BasicNameValuePair("userId", appBean.userId.toString()
                    .trim()));
            nmv1.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
            try {

                // Both posts run one after the other on the background thread. The participants
                // request is sent first, but the projects response is parsed first.
                String participantsResponse = HTTPService.executeHttpPost(appBean.appURL, nmv,
                        getApplicationContext());
                String projectsResponse = HTTPService.executeHttpPost(appBean.appURL, nmv1,
                        getApplicationContext());
                // Parse order matters on failure. If the projects response is not a JSON array,
                // the outer catch is reached before aryJSONStrings is assigned. On a first load it
                // then stays null, and onPostExecute shows neither a list nor a toast.
                JSONArray proj = new JSONArray(projectsResponse);
                aryJSONStrings = new JSONArray(participantsResponse);

                // userList is looked up here, so it stays null until a load gets this far, and the
                // search listener checks for that.
                userList = (ListView) findViewById(android.R.id.list);

                // One extra slot holds "All". With 3 projects, both arrays have length 4: index 0
                // is "0"/"All" and the projects fill indexes 1 to 3. A bad project entry ends this
                // inner loop and leaves later slots null, but participants still load.
                featuredProjIds = new String[proj.length() + 1];
                featuredProjNames = new String[proj.length() + 1];
                featuredProjIds[0] = 0 + "";
                featuredProjNames[0] = "All";
                int j = 1;

                try {
                    for (int i = 0; i < proj.length(); i++) {
                        JSONObject obj = proj.getJSONObject(i);
                        featuredProjIds[j] = obj.getString("projectId");
                        featuredProjNames[j] = HTTPService.EscapeHtmlSpecialCharsJSON(obj
                                .getString("projectName"));

                        j++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty participants array leaves list as it was, which is null on a first
                // load, and onPostExecute shows the no contacts toast.
                if (aryJSONStrings.length() > 0) {

                    list = new ArrayList<Model>();
                    list.clear();
                    for (int i = 0; i < aryJSONStrings.length(); i++) {

                        JSONObject item = aryJSONStrings.getJSONObject(i);
                        // Every fetched user gets these default fields before the exclusion check,
                        // so excluded users in aryJSONStrings carry them too. The selecteduser
                        // value "0" is also what each Model stores.
                        item.put("selecteduser", "0");
                        item.put("userStatus", "N");
                        item.put("userAction", "Created");
                        item.put("Share_type", "R");
                        item.put("userEstHr", "0");
                        item.put("userEstMin", "0");
                        // Users whose id the caller passed in existingIds are kept out of both the
                        // list and selectableUsers. aryJSONStrings still holds every fetched user.
                        if (!previousData.contains(item.getString("userId"))) {

                            // Newlines are stripped from every field passed here except userName.
                            Model model = get(item.getString("userName"),
                                    item.getString("selecteduser").replace("\n", ""),
                                    item.getString("userId").replace("\n", ""),
                                    item.getString("userEmail").replace("\n", ""),
                                    item.getString("userImg").replace("\n", ""));
                            list.add(model);
                            // Stores the same JSONObject that was just given the default fields,
                            // not a copy, so selectableUsers and aryJSONStrings share entries.
                            selectableUsers.put(aryJSONStrings.getJSONObject(i));

                        }
                    }

                }

            } catch (Exception e) {
                // Whatever fails, the task still returns null, so onPostExecute runs with whatever
                // fields were set before the exception.
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return null;
        }

        /**
         * Shared by the load loop and the search listener to build one row model.
         */
        public Model get(String name, String status, String userId, String email, String userImg) {
            return new Model(name, status, userId, email, userImg);
        }

        // Update Progress Dialog
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Set progress percentage
            progressDialog.setProgress(progress[0]);
        }

        // Dismiss the progress dialog
        @Override
        protected void onPostExecute(Void unused) {
            // Close the progress dialog
            progressDialog.dismiss();
            // fetchedUsers receives the loaded array, including users excluded by existingIds,
            // before any search replaces aryJSONStrings.
            fetchedUsers = aryJSONStrings;
            if (aryJSONStrings != null) {
                if (aryJSONStrings.length() == 0) {
                    // This toast appears only when the server returned zero users. If users came
                    // back but all were excluded, an adapter over an empty list is set and no
                    // toast is shown.
                    toastProvider.showToast(TaskListOfUsers.this,
                            "No contacts found");
                } else {

                    // The adapter wraps the static list itself, so later in-place refills by the
                    // search change the same object.
                    adapter = new UsersAdapter(TaskListOfUsers.this, list);
                    userList.setAdapter(adapter);

                }
            }
            // Add the selected users and return
            shareFolderFile = (Button) findViewById(R.id.shareFolderFile);
            shareFolderFile.setText(HTTPService.getLabel("Add", "Add"));
            // The Add listener and the search watcher are attached only here, after a load
            // completes.
            shareFolderFile.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (searchTextView.isFocused()) {
                        // Runs only when the search field has focus. hideKeyboard toggles the soft
                        // keyboard rather than forcing it closed.
                        hideKeyboard();
                    }
                    generateIds();
                }
            });

            // Search further contacts in contacts view
            searchTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    searchTextView.getText().toString();
                    // Nothing to filter while no load has filled the list.
                    if (list == null || userList == null) return;
                    // Each text change empties the shown list and rebuilds it from selectableUsers,
                    // so filters never stack on earlier results.
                    list.removeAll(list);
                    // The search icon and hint are visible only while the field is empty and hide
                    // once a character is typed.
                    int lenth = searchTextView.getText().toString().length();
                    if (lenth == 0) {
                        searchBtn.setVisibility(View.VISIBLE);
                        srch.setVisibility(View.VISIBLE);
                    } else {
                        searchBtn.setVisibility(View.GONE);
                        srch.setVisibility(View.GONE);
                    }
                    // Empty text shows every user in selectableUsers. aryJSONStrings is rebuilt
                    // alongside it, so a later tap can find its user's JSON among the shown entries.
                    if (searchTextView.getText().toString().equals("")) {
                        aryJSONStrings = selectableUsers;
                        aryJSONStrings = new JSONArray();
                        for (int j = 0; j < selectableUsers.length(); j++) {
                            try {
                                JSONObject item = selectableUsers.getJSONObject(j);

                                Model model = get(item.getString("userName"),
                                        item.getString("selecteduser").replace("\n", ""),
                                        item.getString("userId").replace("\n", ""),
                                        item.getString("userEmail").replace("\n", ""),
                                        item.getString("userImg").replace("\n", ""));
                                list.add(model);
                                aryJSONStrings.put(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    } else {

                        // A fresh array for each change, so aryJSONStrings ends up holding only
                        // the matching users, in the same order as the rows.
                        aryJSONStrings = new JSONArray();

                        for (int j = 0; j < selectableUsers.length(); j++) {
                            try {
                                JSONObject item = selectableUsers.getJSONObject(j);
                                // Case-insensitive substring match on userName only: typing "an"
                                // keeps "Anna" and "Dan" but not "Bob". Email is not searched.
                                if (item.getString("userName").toLowerCase()
                                        .contains(
                                                searchTextView.getText().toString()
                                                        .toLowerCase())) {

                                    aryJSONStrings.put(item);
                                    Model model = get(item.getString("userName"),
                                            item.getString("selecteduser").replace("\n", ""),
                                            item.getString("userId").replace("\n", ""),
                                            item.getString("userEmail").replace("\n", ""),
                                            item.getString("userImg").replace("\n", ""));
                                    list.add(model);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Toasts after every change that leaves no rows, including clearing the field
                    // when selectableUsers is empty.
                    if (aryJSONStrings.length() == 0) {
                        toastProvider.showShortToast(TaskListOfUsers.this, "No Contact found");

                    }
                    // A new adapter is set on each change. Highlights survive because getView
                    // reads them from selectedUserData by user id, not from the old rows.
                    adapter = new UsersAdapter(TaskListOfUsers.this, list);
                    userList.setAdapter(adapter);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                              int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * Row view cache stored as the row's tag, so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        protected TextView text;
        protected TextView email;
        protected ImageView imgVw;
        protected CheckBox checkbox;
        protected RelativeLayout relative;


    }

    /**
     * Builds contact rows over the Model list it is given and sends row taps to
     * clickRefreshListView.
     */
    public class UsersAdapter extends ArrayAdapter<Model> {
        private final Activity context;
        private final List<Model> list;

        public UsersAdapter(Activity context, List<Model> list) {
            // Get context, layout to display, and list of users
            super(context, R.layout.contacts_check, list);
            this.context = context;
            this.list = list;

        }
        @SuppressLint("ResourceType")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Inflates contacts_check only when no recycled row is passed in, then repaints the
            // row from its Model and from selectedUserData. Any exception is printed, and the row
            // is returned as far as it got.
            View rowView = view;


            try {
                // If this is a new row the Recycle bin must be empty
                if (rowView == null) {

                    rowView = context.getLayoutInflater().inflate(
                            R.layout.contacts_check, null);

                    final ViewHolder viewHolder = new ViewHolder();

                    viewHolder.text = (TextView) rowView.findViewById(R.id.contactsCheckName);
                    viewHolder.text.setGravity(Gravity.CENTER_VERTICAL);
                    viewHolder.imgVw = (ImageView) rowView.findViewById(R.id.userImgVw);
                    viewHolder.checkbox = (CheckBox) rowView.findViewById(R.id.check);
                    // The checkbox and email views stay hidden. Selection is shown by the row
                    // background and text colour instead.
                    viewHolder.checkbox.setVisibility(View.GONE);
                    viewHolder.email = (TextView) rowView.findViewById(R.id.contactsCheckEmail);
                    viewHolder.relative = (RelativeLayout) rowView.findViewById(R.id.relativeLayout1);
                    viewHolder.email.setVisibility(View.GONE);
                    rowView.setTag(viewHolder);


                }

                ViewHolder holder = (ViewHolder) rowView.getTag();
                // The colour is decided on every bind, because a recycled row may last have been
                // painted for another user.
                if (selectedUserData.contains((list.get(position).getUserId()))) {
                    holder.relative.setBackgroundColor(Color.parseColor("#607D8B"));
                    holder.text.setTextColor(getResources().getColor(R.color.White));
                } else {

                    holder.relative.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.text.setTextColor(getResources().getColor(R.color.textcolor));
                }
                // Set the texts onto the TextViews
                holder.text.setText(list.get(position).getName());
                holder.text.setText(list.get(position).getName().toString());
                holder.email.setText(list.get(position).getEmail());
                // The row's view id becomes the numeric userId, which the click handler reads
                // back. A userId that is not a decimal integer throws here, so that row gets no
                // tag, image or click listener.
                holder.relative.setId(Integer.parseInt(list.get(position).getUserId()));
                // For an ArrayAdapter, getItemId returns the position, so the tag is the row
                // index, which is later parsed back as an Integer.
                holder.relative.setTag(getItemId(position));

                imageLoader.DisplayImage(list.get(position).getUserImg(), holder.imgVw);

                // A new listener is set on every bind, so it captures this bind's holder.text.
                holder.relative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Integer userId = v.getId();

                        Integer tag = Integer.parseInt(v.getTag().toString());

                        clickRefreshListView(userId, v, tag, holder.text);

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return rowView;
        }

    }

    /**
     * Row data for one user, built from the JSON fields by the tasks' get helpers. The selected
     * flag and the selecteduser string are set separately.
     */
    public class Model {
        private String name, selecteduser, userId, email, userImg;

        private boolean selected;

        public Model(String name, String selecteduser, String userId, String email, String userImg) {
            this.name = name;

            this.userId = userId;
            this.email = email;
            this.userImg = userImg;
            this.selecteduser = selecteduser;
            selected = checkboxstatus;
        }

        public String getUserImg() {
            return userImg;
        }

        public void setUserImg(String userImg) {
            this.userImg = userImg;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSelecteduser() {
            return selecteduser;
        }

        public void setselecteduser(String status) {
            selecteduser = status;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Toggles one user's selection. currentUserId comes from the row's view id and is turned back
     * into a string for matching. A server id such as "007" is therefore stored and compared as
     * "7", matches no JSON entry, and loses its highlight on rebind.
     */
    public void clickRefreshListView(Integer currentUserId, View v, Integer userIdx, TextView text) {
        try {
            // User clicked on the same user id after selecting
            if (selectedUserData.contains(String.valueOf(currentUserId))) {
                // Deselect: removes the id, repaints the row white and drops its JSON from
                // addedParamJSONStrng.
                selectedUserData.remove(String.valueOf(currentUserId));
                v.setBackgroundColor(Color.parseColor("#FFFFFF"));

                text.setTextColor(this.getResources().getColor(R.color.textcolor));
                for (int k = 0; k < addedParamJSONStrng.length(); k++) {
                    if (addedParamJSONStrng.getJSONObject(k).getString("userId")
                            .equals(Integer.toString(currentUserId))) {
                        addedParamJSONStrng.remove(k);
                    }

                }

            } else {
                // Select: records the id, then searches aryJSONStrings for the user's JSON object
                // and appends that same object. If there is no match, only the id is recorded, and
                // Add publishes nothing for that user.
                selectedUserData.add(String.valueOf(currentUserId));
                v.setBackgroundColor(Color.parseColor("#607D8B"));

                text.setTextColor(this.getResources().getColor(R.color.White));
                for (int k = 0; k < aryJSONStrings.length(); k++) {

                    JSONObject item = aryJSONStrings.getJSONObject(k);
                    if (item.getString("userId").equals(
                            Integer.toString(currentUserId))) {
                        addedParamJSONStrng.put(item);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void generateIds() {
        // appBean.selectedUserJsonStrng becomes the addedParamJSONStrng array itself. Each entry
        // then maps userId to userId and userId to userEmail, so a repeated id collapses to one
        // key. An entry without userEmail still gets its id entry, because that put runs first.
        appBean.selectedUserJsonStrng = addedParamJSONStrng;

        for (int k = 0; k < appBean.selectedUserJsonStrng.length(); k++) {
            try {
                JSONObject item = appBean.selectedUserJsonStrng
                        .getJSONObject(k);
                String userId = item.getString("userId");
                appBean.selectedToUserIdsTable.put(userId, userId);

                String eMail = item.getString("userEmail");
                appBean.selectedToEmailIdsTable.put(userId, eMail);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // The result Intent carries no extras, so the picks are passed only through appBean.
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();

    }

    /**
     * Same flow as LoadViewTask, used when appBean.projectTaskAspect is set. It differs in the
     * dialog title and in always sending the selectedProjId extra as projId.
     */
    public class LoadProjUsers extends AsyncTask<Void, Integer, Void> {
        // Show Progress bar before downloading
        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(TaskListOfUsers.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog = ProgressDialog.show(TaskListOfUsers.this,
                    "Loading ...", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }

        // Download participants and projects
        @Override
        protected Void doInBackground(Void... params) {
            List<BasicNameValuePair> nmv1 = new ArrayList<BasicNameValuePair>();
            List<BasicNameValuePair> nmv = new ArrayList<BasicNameValuePair>();

            nmv.add(new BasicNameValuePair("act", "fetchParticipants"));
            nmv.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
            nmv.add(new BasicNameValuePair("userId", appBean.userId));
            // This is the selectedProjId extra, which is null if the caller did not set that key.
            nmv.add(new BasicNameValuePair("projId", selectedProjId));
            nmv.add(new BasicNameValuePair("contactPermission", appBean.contactPermission));

            nmv1.add(new BasicNameValuePair("act", "taskProject"));
            nmv1.add(new BasicNameValuePair("userId", appBean.userId.toString()
                    .trim()));
            nmv1.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
            try {

                String participantsResponse = HTTPService.executeHttpPost(appBean.appURL, nmv,
                        getApplicationContext());
                String projectsResponse = HTTPService.executeHttpPost(appBean.appURL, nmv1,
                        getApplicationContext());
                // As in LoadViewTask, a projects response that fails to parse leaves
                // aryJSONStrings unassigned.
                JSONArray proj = new JSONArray(projectsResponse);
                aryJSONStrings = new JSONArray(participantsResponse);

                userList = (ListView) findViewById(android.R.id.list);

                featuredProjIds = new String[proj.length() + 1];
                featuredProjNames = new String[proj.length() + 1];
                featuredProjIds[0] = 0 + "";
                featuredProjNames[0] = "All";
                int j = 1;

                try {
                    for (int i = 0; i < proj.length(); i++) {
                        JSONObject obj = proj.getJSONObject(i);
                        featuredProjIds[j] = obj.getString("projectId");
                        featuredProjNames[j] = HTTPService.EscapeHtmlSpecialCharsJSON(obj
                                .getString("projectName"));

                        j++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (aryJSONStrings.length() > 0) {

                    list = new ArrayList<Model>();
                    list.clear();
                    for (int i = 0; i < aryJSONStrings.length(); i++) {

                        JSONObject item = aryJSONStrings.getJSONObject(i);
                        item.put("selecteduser", "0");
                        item.put("userStatus", "N");
                        item.put("userAction", "Created");
                        item.put("Share_type", "R");
                        item.put("userEstHr", "0");
                        item.put("userEstMin", "0");
                        // As in LoadViewTask, users already in existingIds are left out of the
                        // list and selectableUsers but stay in aryJSONStrings.
                        if (!previousData.contains(item.getString("userId"))) {

                            Model model = get(item.getString("userName"),
                                    item.getString("selecteduser").replace("\n", ""),
                                    item.getString("userId").replace("\n", ""),
                                    item.getString("userEmail").replace("\n", ""),
                                    item.getString("userImg").replace("\n", ""));
                            list.add(model);
                            // The same object as in aryJSONStrings, so the default fields set
                            // above travel with it into selectableUsers and later into
                            // addedParamJSONStrng.
                            selectableUsers.put(aryJSONStrings.getJSONObject(i));

                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return null;
        }

        public Model get(String name, String status, String userId, String email, String userImg) {
            return new Model(name, status, userId, email, userImg);
        }

        // Update Progress Dialog
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Set progress percentage
            progressDialog.setProgress(progress[0]);
        }

        // Dismiss the progress dialog
        @Override
        protected void onPostExecute(Void unused) {
            // Close the progress dialog
            progressDialog.dismiss();
            // Same completion steps as LoadViewTask: the dialog closes, the adapter is set when
            // users exist, and then Add and the search are wired.
            fetchedUsers = aryJSONStrings;
            if (aryJSONStrings != null) {
                if (aryJSONStrings.length() == 0) {
                    toastProvider.showToast(TaskListOfUsers.this,
                            "No contacts found");
                } else {

                    adapter = new UsersAdapter(TaskListOfUsers.this, list);
                    userList.setAdapter(adapter);

                }
            }
            // Add the selected users and return
            shareFolderFile = (Button) findViewById(R.id.shareFolderFile);
            shareFolderFile.setText(HTTPService.getLabel("Add", "Add"));
            shareFolderFile.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (searchTextView.isFocused()) {
                        hideKeyboard();
                    }
                    generateIds();
                }
            });

            // Search further contacts in contacts view
            searchTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    searchTextView.getText().toString();
                    // Returns before clearing when no load produced a list or reached userList, so
                    // typing then changes nothing.
                    if (list == null || userList == null) return;
                    list.removeAll(list);
                    int lenth = searchTextView.getText().toString().length();
                    if (lenth == 0) {
                        searchBtn.setVisibility(View.VISIBLE);
                        srch.setVisibility(View.VISIBLE);
                    } else {
                        searchBtn.setVisibility(View.GONE);
                        srch.setVisibility(View.GONE);
                    }
                    if (searchTextView.getText().toString().equals("")) {
                        aryJSONStrings = selectableUsers;
                        aryJSONStrings = new JSONArray();
                        for (int j = 0; j < selectableUsers.length(); j++) {
                            try {
                                JSONObject item = selectableUsers.getJSONObject(j);

                                Model model = get(item.getString("userName"),
                                        item.getString("selecteduser").replace("\n", ""),
                                        item.getString("userId").replace("\n", ""),
                                        item.getString("userEmail").replace("\n", ""),
                                        item.getString("userImg").replace("\n", ""));
                                list.add(model);
                                aryJSONStrings.put(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    } else {

                        aryJSONStrings = new JSONArray();

                        for (int j = 0; j < selectableUsers.length(); j++) {
                            try {
                                JSONObject item = selectableUsers.getJSONObject(j);
                                // Same case-insensitive, name-only substring filter as
                                // LoadViewTask.
                                if (item.getString("userName").toLowerCase()
                                        .contains(
                                                searchTextView.getText().toString()
                                                        .toLowerCase())) {

                                    aryJSONStrings.put(item);
                                    Model model = get(item.getString("userName"),
                                            item.getString("selecteduser").replace("\n", ""),
                                            item.getString("userId").replace("\n", ""),
                                            item.getString("userEmail").replace("\n", ""),
                                            item.getString("userImg").replace("\n", ""));
                                    list.add(model);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (aryJSONStrings.length() == 0) {
                        toastProvider.showShortToast(TaskListOfUsers.this, "No Contact found");

                    }
                    adapter = new UsersAdapter(TaskListOfUsers.this, list);
                    userList.setAdapter(adapter);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                              int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Receives each connectivity change after onResume has registered this activity, and
        // reports it through the same dialog helper that checkConnection uses.
        ConnectionDetector.server_showDialog(isConnected, this);

    }

}
