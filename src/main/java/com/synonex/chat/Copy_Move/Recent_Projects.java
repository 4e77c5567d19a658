/*
 * Shows the user's projects in a list and, when one is tapped, links a chat message to that
 * project on the server and then closes. On creation Load_projectlist posts a getUsersProjectList
 * request and splits the reply into two JSON arrays. It merges them into proj_jsonArray and only
 * then attaches proj_Adapter_all, whose rows read from that array. A row tap copies the project's
 * id, title and image URL into the static appBean fields and starts InsertMessageHighlight, which
 * posts associateToProject with the messageId extra of the launching intent. Connectivity state,
 * checked on creation and reported later through the listener registered in onResume, is passed to
 * ConnectionDetector.server_showDialog.
 */
package com.synonex.chat.Copy_Move;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.R;
import com.synonex.chat.appBean;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.CustomImageView;
import com.synonex.chat.services.HTTPService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recent_Projects extends Activity implements View.OnClickListener , ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Created in Load_projectlist.onPostExecute only after proj_jsonArray is filled, because
     * getCount reads that array.
     */
    proj_Adapter_all proj_Adapter_all;
    ProgressBar rec_ProgressBar;
    /**
     * proj_jsonArray is the merged list the adapter shows; length_array and recent_proj_jsonArray
     * hold the first and second reply parts while it is being built.
     */
    JSONArray proj_jsonArray, length_array, recent_proj_jsonArray;
    ListView projectspinner;
    /**
     * Row index at which the grey divider is drawn; 0 means no divider, which is also the value
     * before the list loads.
     */
    int length_recent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        setContentView(R.layout.recent_project);
        initialise();

        // The request runs off the main thread, and the list view stays empty until its
        // onPostExecute sets the adapter.
        new Load_projectlist().execute();
        checkConnection();


    }

    private void initialise() {
        rec_ProgressBar = (ProgressBar) findViewById(R.id.rec_ProgressBar);


        projectspinner = (ListView) findViewById(R.id.projectspinner);


    }

    @Override
    public void onResume() {
        super.onResume();

        // register connection status listener
        CustomApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        ConnectionDetector.server_showDialog(isConnected, this);
    }

    // Method to manually check connection status
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        ConnectionDetector.server_showDialog(isConnected, this);
    }

    /**
     * Adapter over proj_jsonArray with a single view type; rows are recycled through ViewHolder
     * tags.
     */
    class proj_Adapter_all extends BaseAdapter {

        private final Context context;
        private LayoutInflater mInflater;

        public proj_Adapter_all(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {

            return proj_jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself rather than the JSON object; click handling reads
            // proj_jsonArray directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {

            return 1;

        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();


                // BaseAdapter's default getItemViewType returns 0, so every newly inflated row
                // takes this branch.
                int type = getItemViewType(position);
                if (type == 0) {
                    view = mInflater.inflate(
                            R.layout.task_user_item, null);

                    holder.userName = (TextView) view
                            .findViewById(R.id.userItemName);

                    holder.userImage = (CustomImageView) view
                            .findViewById(R.id.userItemImg);
                    holder.relativeLayout1 = (RelativeLayout) view
                            .findViewById(R.id.relativeLayout1);
                    holder.userAccesSpinner = (ImageView) view
                            .findViewById(R.id.userAccesSpinner);
                    // The access icon, hours block and remove button of the shared row layout are
                    // hidden, leaving only the image, the name and the divider.
                    holder.userAccesSpinner.setVisibility(View.INVISIBLE);

                    holder.minusBtn = (ImageView) view
                            .findViewById(R.id.addUserremoveLink);
                    LinearLayout userhours = (LinearLayout) view
                            .findViewById(R.id.userhours);
                    holder.divider = (LinearLayout) view
                            .findViewById(R.id.divider);
                    userhours.setVisibility(View.GONE);
                    holder.minusBtn.setVisibility(View.GONE);

                }

                // The holder is stored on the view so a recycled row skips the findViewById
                // lookups and takes the else branch.
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();

            }

            try {
                final JSONObject json_data = proj_jsonArray
                        .getJSONObject(position);

                // Example: if the first reply part has 5 entries, length_recent is 3 and only row
                // 3 shows the grey divider; with 2 entries it is 0 and no row shows it.
                if (position == length_recent && length_recent != 0) {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.divider
                            .setBackgroundColor(Color
                                    .parseColor("#808080"));


                } else {
                    holder.divider.setVisibility(View.GONE);
                }


                String imgUrl = json_data.getString("imageUrl");
                // Glide shows the launcher icon until loading finishes, first renders a half-size
                // thumbnail, and caches both the source and the resized image on disk.
                Glide.with(context).load(imgUrl)
                        .thumbnail(0.5f).crossFade()
                        .placeholder(R.mipmap.ic_launcher_menu)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.userImage);


                holder.userName.setText(json_data
                        .getString("ProjTitle"));

                // The listener is set again on every bind, so a recycled row always acts on the
                // json_data of its current position.
                holder.relativeLayout1.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {

                                    appBean.feedProjectId = json_data
                                            .getString("projectID");
                                    appBean.slectedProjectNameActFeed = json_data
                                            .getString("ProjTitle");
                                    appBean.projUrl = json_data.getString("imageUrl");

                                    // The message to link comes from the messageId extra of the
                                    // Intent that opened this activity.
                                    final String messageId=getIntent().getExtras().getString("messageId");
                                    System.out.println(" so messageId = "+messageId);

                                    appBean.classfrom="ActivityFeedActivity";

                                    // App_url first normalises appURL to its AppAuth form for the
                                    // known servers, then the path is swapped to ChatAuth so the
                                    // next request goes to the chat endpoint.
                                    appBean.appURL = App_url.App_url(appBean.appURL).replace("/AppAuth", "/ChatAuth");


                                    // The task sends the project id stored just above in
                                    // appBean.feedProjectId as projId.
                                    new InsertMessageHighlight(messageId).execute();



                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        class ViewHolder {

            public TextView userName;
            public CustomImageView userImage;
            public LinearLayout divider;
            public RelativeLayout relativeLayout1;
            public ImageView userAccesSpinner;
            public ImageView minusBtn;
            public ImageView ImageView;
        }
    }

    /**
     * Posts associateToProject for one message and the chosen project, showing a dialog until the
     * server replies, and closes the activity on success.
     */
    public class InsertMessageHighlight extends AsyncTask<Void, Integer, Void> {
        String messageId= "", response = "";
        ProgressDialog progressDialog;

        public InsertMessageHighlight(String messageId){
            this.messageId = messageId;
        }

        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(Recent_Projects.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The false, false arguments request a non-indeterminate, non-cancelable dialog, but
            // the setCancelable(true) two lines below overrides the second.
            progressDialog = ProgressDialog.show(Recent_Projects.this, "Updating...",
                    "Please Wait...", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);


        }

        @Override
        protected Void doInBackground(Void... values) {

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "associateToProject"));
            nameValuePairs.add(new BasicNameValuePair("userId",
                    appBean.userId));
            nameValuePairs.add(new BasicNameValuePair("msgId",
                    messageId));
            nameValuePairs.add(new BasicNameValuePair("projId",
                    appBean.feedProjectId));
            nameValuePairs
                    .add(new BasicNameValuePair("deviceType", "json"));
            nameValuePairs.add(new BasicNameValuePair("companyId", appBean.userCompanyId));

            // The raw reply is kept in the response field for onPostExecute; userId and companyId
            // come from the shared appBean state.
            response =HTTPService.executeHttpPost(appBean.appURL, nameValuePairs,
                    Recent_Projects.this.getApplicationContext());

            return null;
        }

        protected void onPostExecute(Void value) {

            super.onPostExecute(value);
            progressDialog.dismiss();

            // Rewrites appBean.appURL back to its AppAuth form, undoing the ChatAuth swap made
            // before the request; for example, the beta host's ChatAuth URL becomes its AppAuth
            // URL again.
            App_url.App_url(appBean.appURL);
            // Any reply without the text success, including null, counts as a failure and leaves
            // the activity open.
            if (response == null || !response.contains("success")) {
                Toast.makeText(Recent_Projects.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(Recent_Projects.this, "Succesfully posted!",
                    Toast.LENGTH_SHORT).show();

            // Closing only on success returns the user to the previous screen once the link is
            // made.
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Loads the project list; the window ignores touches from onPreExecute until onPostExecute
     * clears the flag.
     */
    @SuppressWarnings("deprecation")
    private class Load_projectlist extends AsyncTask<String, Integer, String> {
        /**
         * Stays empty if the POST throws, so onPostExecute then parses an empty string.
         */
        String result = "";

        @Override
        protected void onPreExecute() {

            rec_ProgressBar.setVisibility(View.VISIBLE);

            // FLAG_NOT_TOUCHABLE stops taps on the list while it is being replaced.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // ----to populate the list of projects

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs
                    .add(new BasicNameValuePair("act", "getUsersProjectList"));
            nameValuePairs.add(new BasicNameValuePair("userId",
                    appBean.userId));
            nameValuePairs.add(new BasicNameValuePair("sortHideProjValue",
                    ""));
            nameValuePairs.add(new BasicNameValuePair("companyId", appBean.userCompanyId));

            try {
                result = HTTPService.executeHttpPost(appBean.appURL, nameValuePairs,
                        Recent_Projects.this.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void onPostExecute(String result) {
            // Touch is re-enabled before parsing, so a parse failure does not leave the window
            // blocked.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            rec_ProgressBar.setVisibility(View.GONE);
            try {
                // The reply carries two JSON arrays separated by #@#; the first part comes first
                // in the list and the second is appended after it.
                String[] projects = result.split("#@#");




                recent_proj_jsonArray = new JSONArray("[]");
                proj_jsonArray = new JSONArray("[]");

                proj_jsonArray = new JSONArray(projects[0]);
                length_array = new JSONArray(projects[0]);

                // Counted from the first part only, so the divider sits two rows before the first
                // appended entry of the second part.
                length_recent = length_array.length() - 2;

                recent_proj_jsonArray = new JSONArray(projects[1]);

                for (int i = 0; i < recent_proj_jsonArray.length(); i++) {
                    proj_jsonArray.put(recent_proj_jsonArray.getJSONObject(i));

                }
                // Drops entries whose projectID equals appBean.feedProjectId, the project
                // currently selected.
                for (int j = 0; j < proj_jsonArray.length(); j++)
                {
                    if (appBean.feedProjectId
                            .equals(proj_jsonArray.getJSONObject(j).getString("projectID")))
                    {
                        proj_jsonArray.remove(j);
                    }
                }
                System.out.println("proj_jsonArray"+length_recent+"\n"+recent_proj_jsonArray);
                proj_Adapter_all = new proj_Adapter_all(Recent_Projects.this);

                projectspinner.setAdapter(proj_Adapter_all);


            }

            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
