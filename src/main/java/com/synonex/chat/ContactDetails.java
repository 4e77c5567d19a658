/*
 * Shows the signed-in user's company contacts in a searchable list and lets the user filter them
 * by name. On create, the layout is wired, the connectivity dialog is checked, and LoadViewTask
 * posts a "userContacts" request. When that request finishes, the JSON reply is turned into
 * FeedItem rows for MyAdapter, and a TextWatcher is attached to the search box. Each keystroke
 * rebuilds the shown rows from the full array kept in temp, and aryJSONStrings is kept
 * index-aligned with feedsList so a row click can read the matching userId. App Indexing is
 * started in onStart and ended in onStop on the client built during setup.
 */
package com.synonex.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.checkinternet.CircleTransform;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.SKLoader;
import com.synonex.chat.services.toastProvider;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so CustomApplication can report network changes, which are
 * then shown through ConnectionDetector's dialog.
 */
public class ContactDetails extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Initializing the Layout Components
     */

    TextView contact, srch;
    EditText searchTextView;
    /**
     * responseResult holds the raw body of the last contacts request; it stays empty if no request
     * has completed, and later parsing then fails.
     */
    String projId = "", responseResult = "";
    private RecyclerView.Adapter mAdapter;
    SKLoader imageLoader;
    int pager;
    RecyclerView contactList;
    /**
     * aryJSONStrings holds the contacts currently shown, in the same order as feedsList, while
     * temp keeps the full unfiltered array from the server.
     */
    JSONArray aryJSONStrings, temp;
    ImageView message, addCompContactImgVw, searchBtn;
    private RecyclerView.LayoutManager mLayoutManager;
    ProgressBar contsScrollProgres;
    private ProgressDialog progressDialog;
    private CharSequence mTitle;
    private GoogleApiClient client;
    FloatingActionButton floatingGallery;
    FrameLayout containerLay;
    boolean scrollFlag = true;
    private List<FeedItem> feedsList;
    DrawerLayout mDrawerLayout1;
    Context context;
    Boolean naviLayout = false;
    int firstLoad = 0;

    /**
     * Creating the Layout and Call the Intialise method
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clears the shared chat value in appBean before the screen is built, so it always starts
        // empty on this screen.
        appBean.chat = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactdetails);
        // Initialise the Layout
        intialise();
        // Runs after intialise, so the connectivity dialog appears on top of a fully set-up layout
        // and the load already started.
        checkConnection();
    }

    /**
     * Initialise the Components
     */
    private void intialise() {
        // The company logo lives inside the included header layout, so it is found through that
        // view rather than directly on the activity.
        ImageView image = (ImageView) findViewById(R.id.inc).findViewById(R.id.colabuslogo_small_home);
        SKLoader imageLoader = new SKLoader(getApplicationContext(), R.drawable.newcolabus);
        // SKLoader shows its newcolabus drawable until appBean.compImage has loaded into the
        // header image.
        imageLoader.DisplayImage(appBean.compImage, image);
        contact = (TextView) findViewById(R.id.contact);
        srch = (TextView) findViewById(R.id.srch);
        searchBtn = (ImageView) findViewById(R.id.searchBtn);
        // HTTPService.getLabel is given the same text as key and fallback, so the English heading
        // shows whenever no label is found.
        contact.setText(HTTPService.getLabel("TEAM ZONE | CONTACTS", "TEAM ZONE | CONTACTS"));
        RelativeLayout back = (RelativeLayout) findViewById(R.id.contactrelative);
        // When user clicks left arrow the below code will execute
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finishes the current activity and goes back to the previous activity
                finish();
            }
        });

        /**
         * Image for recent chat inside contact view
         */
        message = (ImageView) findViewById(R.id.message);
        // The recent-chat icon is hidden, so its click listener set below cannot fire unless the
        // view is made visible again.
        message.setVisibility(View.GONE);

        // Checks internet connectivity
        if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
            // Loads the contacts
            new LoadViewTask().execute();
        } else {
            // Shows Short information about requirement for internet connectivity
            toastProvider.showShortToast(ContactDetails.this, "No Internet Connection");
        }

        /*
         * Navigation menu
		 */
        containerLay = (FrameLayout) findViewById(R.id.container);
        mDrawerLayout1 = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locking the drawer closed stops swipe gestures, so it opens only through the menu
        // button, which also sets naviLayout.
        mDrawerLayout1.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mTitle = getTitle();
        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the drawer is open so onBackPressed closes the drawer instead of
                // finishing the activity.
                naviLayout = true;
                mDrawerLayout1.openDrawer(Gravity.RIGHT);
            }
        });
        // The client must exist before onStart, which calls client.connect; onCreate runs
        // intialise, so the order holds on every launch.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // Opens the recent chats
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), RecentChatActivity.class);
                startActivity(intent);

            }
        });
    }

    /*
     * If resuming again to contact We have to call onResume so that the adapter
     * lists given to contact get updated
     */

    @Override
    public void onResume() {
        // When the activity comes back with search text left in the box, the text is cleared and
        // the whole contact list is fetched again.
        super.onResume();

        /*
         * here instantiate for every on resume
		 */
        searchTextView = (EditText) findViewById(R.id.searchTextView);
        // if condition to get the searchTextView text size
        if (searchTextView.length() > 0) {
            System.out.println(" coming inside if ");
            // Clear the search text
            searchTextView.setText("");
            // Checks the internet connectivity
            if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                new LoadViewTask().execute();
            } else {
                // Shows Short information about requirement for internet connectivity
                toastProvider.showShortToast(ContactDetails.this, "No Internet Connection");
            }
        }

        // Registers this activity again on each resume so that network changes are reported to
        // this screen while it is in front.
        CustomApplication.getInstance().setConnectivityListener(this);
    }

    /*
    Internet Connection checking method, If There is No Internet will request for enable the Internet
     */
    private void checkConnection() {
        // Reads the current state once at start-up; later changes arrive through
        // onNetworkConnectionChanged.
        boolean isConnected = ConnectivityReceiver.isConnected();
        ConnectionDetector.server_showDialog(isConnected, ContactDetails.this);

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        ConnectionDetector.server_showDialog(isConnected, ContactDetails.this);

    }

    /**
     * Starts the App Indexing view action.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        // The same view action is rebuilt in onStop, because AppIndexApi.end must be passed an
        // action matching the one given to start.
        Action viewAction = Action.newAction(Action.TYPE_VIEW,
                "ContactDetails Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.synonex/http/host/path"));
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    /**
     * Ends the App Indexing view action.
     */
    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(Action.TYPE_VIEW,
                "ContactDetails Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.synonex/http/host/path"));
        // The view action is ended before client.disconnect, because the end call needs a
        // connected client.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    // event handler for the back button on the device
    @Override
    public void onBackPressed() {
        // A back press first closes an open drawer and keeps the screen; only a second press, with
        // no drawer flagged open, finishes the activity.
        if (naviLayout) {
            naviLayout = false;
            mDrawerLayout1.closeDrawer(Gravity.RIGHT);
        } else {
            // Killing current activity and moving to Previous Activity
            finish();
        }
    }

    /*
    *
    * This adapter binds the data and shows it on contact page
    *
    * */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * The adapter reads this list directly, so when the search watcher clears or refills
         * feedsList, the data behind the adapter changes too.
         */
        private List<FeedItem> feedItemList;
        private Context mContext;
        public String[] mDataset, mDataset1, mDataset2;


        public MyAdapter(Context context, List<FeedItem> feedItemList) {
            this.feedItemList = feedItemList;
            this.mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_items, parent, false);

            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            // getItemViewType is not overridden, so viewType is always 0 and each header is tagged
            // with the first item in the list.
            viewHolder.txtHeader.setTag(feedItemList.get(viewType));
            return viewHolder;

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            FeedItem feedItem = feedItemList.get(position);
            holder.txtHeader.setText(feedItem.getTitle());

            // DiskCacheStrategy.NONE makes Glide fetch each avatar again instead of reading a disk
            // copy, and CircleTransform crops it to a circle, with user2 shown until it loads.
            Glide.with(mContext)
                    .load(feedItem.getUserimg())
                    .placeholder(R.drawable.user2)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new CircleTransform(mContext))
                    .into(holder.imgVw);

        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, so the RecyclerView shows no rows instead of
            // throwing.
            return (null != feedItemList ? feedItemList.size() : 0);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView txtHeader;
            public TextView txtFooter;
            ImageView imgVw;
            public RecyclerView.Adapter mAdapter;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                itemLayoutView.setOnClickListener(this);
                imgVw = (ImageView) itemLayoutView.findViewById(R.id.contactItemImgV);
                txtHeader = (TextView) itemLayoutView.findViewById(R.id.contactItemTv);
            }

            @Override
            public void onClick(View v) {

                try {
                    // getAdapterPosition indexes aryJSONStrings, which only lines up with the row
                    // because the watcher fills aryJSONStrings and feedsList in the same loop and
                    // order.
                    appBean.contactDetail = "" + aryJSONStrings.getJSONObject(getAdapterPosition()).getString("userId").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
    * This AsyncTask retrieves data from contacts page in background
    * */

    private class LoadViewTask extends AsyncTask<Void, Integer, Void> {
        // Before running code in separate thread
        @Override
        protected void onPreExecute() {
            // Creating a new ProgressDialog
            App_url.App_url(appBean.appURL);
            // The first dialog is replaced by the one ProgressDialog.show returns, so only the
            // shown dialog is kept in progressDialog and dismissed later.
            progressDialog = new ProgressDialog(ContactDetails.this);
            // Setting Progress dialog style to horizontal
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Setting the content to be displayed While loading the page
            progressDialog = ProgressDialog.show(ContactDetails.this,
                    "Loading...", "please wait", false, false);
            progressDialog.setIndeterminate(false);
            /*
             * setting dialog cancelable
			 */
            progressDialog.setCancelable(true);

        }

        // The code to be executed in a background thread.
        @Override
        protected Void doInBackground(Void... params) {

            try {
                pager = 0;
                projId = appBean.feedProjectId;
                List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                // The server selects the operation from "act"; together with company, user and
                // contactPermission, this asks for every contact the user may see.
                list.add(new BasicNameValuePair("act", "userContacts"));
                list.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
                list.add(new BasicNameValuePair("type", "loadAll"));
                list.add(new BasicNameValuePair("userId", appBean.userId));
                list.add(new BasicNameValuePair("contactPermission", appBean.contactPermission));
                list.add(new BasicNameValuePair("userRegType", "enterprise"));
                // With no connection the request is skipped, responseResult keeps its earlier
                // value, and onPostExecute parses whatever that value is.
                if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                    // Requests the user's contacts
                    responseResult = HTTPService.executeHttpPost(appBean.appURL, list, getApplicationContext());
                } else {
                    progressDialog.dismiss();
                }
            } catch (Exception e1) {
                progressDialog.dismiss();
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
            progressDialog.dismiss();
        }

        // after executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
            // close the progress dialog
            progressDialog.dismiss();

            try {
                // Only the part before the first "~##@@##~" marker is used. When responseResult is
                // empty, split gives one empty string, new JSONArray throws, and the outer catch
                // skips all list setup.
                String[] conResponse = responseResult.split("~##@@##~");
                aryJSONStrings = new JSONArray(conResponse[0].toString());
                contsScrollProgres = (ProgressBar) findViewById(R.id.contsScrollProgres);
                searchTextView = (EditText) findViewById(R.id.searchTextView);
                addCompContactImgVw = (ImageView) findViewById(R.id.addnew);
                addCompContactImgVw.setVisibility(View.GONE);
                floatingGallery = (FloatingActionButton) findViewById(R.id.floatinggallery);

                // addCompContactImgVw ends up GONE on every branch, whatever the user type or
                // types_ad.
                if (appBean.loggedInUserType.equals("System Administrator")) {
                    addCompContactImgVw.setVisibility(View.GONE);
                } else {
                    if (appBean.types_ad.equals("Y")) {
                        addCompContactImgVw.setVisibility(View.GONE);
                    } else {
                        addCompContactImgVw.setVisibility(View.GONE);
                    }
                }
                // Only a user whose type is exactly "System Administrator" sees the floating
                // button; all other users have it hidden.
                if (appBean.loggedInUserType.equals("System Administrator")) {
                    floatingGallery.setVisibility(View.VISIBLE);
                } else {
                    if (appBean.types_ad.equals("Y")) {
                        floatingGallery.setVisibility(View.GONE);
                    } else {
                        floatingGallery.setVisibility(View.GONE);
                    }
                }

                addCompContactImgVw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                floatingGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // The RecyclerView gets its LinearLayoutManager before any adapter is set, so rows
                // lay out vertically from the first bind.
                contactList = (RecyclerView) findViewById(R.id.contsList);
                mLayoutManager = new LinearLayoutManager(ContactDetails.this);
                contactList.setLayoutManager(mLayoutManager);


                try {
                    // The reply is parsed a second time into FeedItems. optJSONObject and
                    // optString give empty values for a missing userId, userName, department or
                    // imageUrl instead of throwing.
                    JSONArray array = new JSONArray(conResponse[0].toString());
                    feedsList = new ArrayList<FeedItem>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject contact = array.optJSONObject(i);
                        FeedItem item = new FeedItem();
                        item.setId(contact.optString("userId"));
                        item.setTitle(contact.optString("userName"));
                        item.setThumbnail(contact.optString("department"));
                        item.setUserimg(contact.optString("imageUrl"));
                        // Adding item to list array
                        feedsList.add(item);

                        mAdapter = new MyAdapter(getApplicationContext(), feedsList);
                        contactList.setAdapter(mAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // temp shares the loaded array; because the watcher only ever assigns new arrays
                // to aryJSONStrings, temp keeps the complete list for every later search.
                temp = aryJSONStrings;

                searchTextView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // The search icon and hint show only while the box is empty and hide as
                        // soon as any character is typed.
                        if (searchTextView.getText().toString().length() == 0) {
                            searchBtn.setVisibility(View.VISIBLE);
                            srch.setVisibility(View.VISIBLE);
                        } else {
                            searchBtn.setVisibility(View.GONE);
                            srch.setVisibility(View.GONE);
                        }
                        // feedsList is emptied in place, so the adapter that still holds it sees
                        // no rows until the loops below add the matching ones back.
                        feedsList.removeAll(feedsList);
                        searchTextView.getText().toString();
                        /*
                         * if condition to check searchTextView text view data is equals to empty
						 */
                        if (searchTextView.getText().toString().equals("")) {
                            // An empty query rebuilds every contact from temp into both feedsList
                            // and a new aryJSONStrings, so the two stay index-aligned.
                            aryJSONStrings = temp;
                            aryJSONStrings = new JSONArray();
                            for (int i = 0; i < temp.length(); i++) {
                                try {
                                    JSONObject contact = temp.getJSONObject(i);

                                    FeedItem item = new FeedItem();
                                    item.setId(contact.optString("userId"));
                                    item.setTitle(contact.optString("userName"));
                                    item.setThumbnail(contact.optString("department"));
                                    item.setUserimg(contact.optString("imageUrl"));
                                    // Adding item to list array
                                    feedsList.add(item);

                                    aryJSONStrings.put(contact);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            /*
                             * else is to display the contacts whose name contains the search text
							 */
                            aryJSONStrings = new JSONArray();
                            for (int i = 0; i < temp.length(); i++) {
                                try {
                                    JSONObject contact = temp.getJSONObject(i);
                                    // The match is a case-insensitive substring test: the name is
                                    // lowercased and trimmed, the query only lowercased. For
                                    // example, "an" matches "Anna" and "Brian", and " an" with a
                                    // leading space matches neither. A contact without userName
                                    // makes getString throw, and that contact is skipped.
                                    if (contact.getString("userName").toLowerCase().trim()
                                            .contains(
                                                    searchTextView.getText().toString().toLowerCase())) {

                                        FeedItem item = new FeedItem();
                                        item.setId(contact.optString("userId"));
                                        item.setTitle(contact.optString("userName"));
                                        item.setThumbnail(contact.optString("department"));
                                        item.setUserimg(contact.optString("imageUrl"));
                                        // Adding item to list array
                                        feedsList.add(item);
                                        aryJSONStrings.put(contact);


                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // aryJSONStrings holds exactly the rows shown, so zero entries means
                        // nothing matched and the toast appears once per keystroke that leaves no
                        // match.
                        if (aryJSONStrings.length() == 0) {
                            toastProvider.showShortToast(ContactDetails.this, "No contacts found");
                        }

                        // A new adapter over the refilled feedsList is set each time, so the
                        // RecyclerView redraws from the first row.
                        mAdapter = new MyAdapter(getApplicationContext(), feedsList);
                        contactList.setAdapter(mAdapter);
                    }


                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }
}
