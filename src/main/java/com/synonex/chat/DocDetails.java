/*
 * Loads the detail entries for the document whose id is in appBean.selectedFileId and lists them
 * with each user's name, photo, date and the value of "Trail_action". LoadViewTask posts a
 * "WsSummaryDetail" request in the background and parses the reply into the shared jsonArray. On
 * the UI thread it then makes sure jsonArray is not null, shows a toast when the array is empty,
 * and sets an EfficientAdapter. The adapter reads jsonArray and imageLoader directly, so both must
 * be set before the list first draws.
 */
package com.synonex.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.SKLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocDetails extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener {
    RelativeLayout relativeLayout1, relaLayout;
    ListView datatolist;
    JSONArray jsonArray;
    EfficientAdapter ea;
    LinearLayout linearheading;

    /**
     * Creating SKLoader object
     */
    SKLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the agile_settings layout; intialise hides the heading and the other sections so
        // only the list remains.
        setContentView(R.layout.agile_settings);
        //invoked the metod to intialise the layout
        intialise();

        //checking internet connection
        checkConnection();
    }

    /*
    Intialising the layout
     */

    private void intialise() {

        linearheading = (LinearLayout) findViewById(R.id.linearheading);
        linearheading.setVisibility(View.GONE);
        relaLayout = (RelativeLayout) findViewById(R.id.relaLayout);
        relaLayout.setVisibility(View.GONE);
        datatolist = (ListView) findViewById(R.id.datatolist);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        relativeLayout1.setVisibility(View.GONE);
        // The task starts before imageLoader is created, but onPostExecute runs on the UI thread
        // after intialise returns, so imageLoader is already set when getView first runs.
        new LoadViewTask().execute();

        imageLoader = new SKLoader(getApplicationContext(),
                R.drawable.defaultuserimage);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on each resume makes network changes from CustomApplication reach this
        // screen while it is in front.
        CustomApplication.getInstance().setConnectivityListener(this);
    }

    /*
    Internet Connection checking method, If There is No Internet will request for enable the Internet
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        // Reads the current state once at start-up; later changes arrive through
        // onNetworkConnectionChanged.
        ConnectionDetector.server_showDialog(isConnected, DocDetails.this);


    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        ConnectionDetector.server_showDialog(isConnected, DocDetails.this);

    }

    /**
     * Create ViewHolder class to set logics for documents
     */

    class ViewHolder {
        /**
         * Holds the row's views so a recycled row can be filled without looking them up again.
         */
        TextView name, date;
        ImageView imgVw;
    }


    /**
     * Create Adapter to show the data on UI
     */
    public class EfficientAdapter extends BaseAdapter {
        LayoutInflater mInflate;
        ViewHolder holder;
        JSONObject jsonObject;

        // constructor
        public EfficientAdapter(Context context) {
            mInflate = LayoutInflater.from(context);
        }

        @Override
        // number of rows, one per entry of jsonArray
        public int getCount() {
            // Relies on onPostExecute having replaced a null jsonArray with an empty one before
            // this adapter is set.
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position itself rather than a JSON object; row data is read from
            // jsonArray inside getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh holder is made on every call; for a recycled row it is replaced by the one
            // stored in the row's tag.
            holder = new ViewHolder();
            if (convertView == null) {

                convertView = mInflate.inflate(R.layout.document_trai_item_summary, null);
                holder.imgVw = (ImageView) convertView.findViewById(R.id.docTrailImg);
                holder.name = (TextView) convertView.findViewById(R.id.docTrailtextView);
                holder.date = (TextView) convertView.findViewById(R.id.docTrailDate);
                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {

                jsonObject = jsonArray.getJSONObject(position);
                // this will display the data to the tv
                holder.name.setText(jsonObject.getString("UserName"));
                // The default picture is set first so a recycled row does not keep the previous
                // user's photo while the new one loads.
                holder.imgVw.setImageResource(R.drawable.defaultuserimage);
                imageLoader.DisplayImage(jsonObject.getString("ImageUrl"), holder.imgVw);
                // A row reads, for example, "Date:" plus the entry's Date value, a line break,
                // then "View/Download:" plus its Trail_action value. If any key is missing, the
                // JSONException is caught and the rest of that row's fields stay as they were.
                holder.date.setText("Date:" + jsonObject.getString("Date") + "\nView/Download:" + jsonObject.getString("Trail_action"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }


    private class LoadViewTask extends AsyncTask<Integer, Void, Integer> {
        ProgressDialog progressDialog;
        String result = "";

        // call the pre Execute method
        @Override
        protected void onPreExecute() {

            // Creating a new ProgressDialog

            progressDialog = new ProgressDialog(DocDetails.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog from show() replaces the one built above, and it is this dialog that
            // onPostExecute dismisses.
            progressDialog = ProgressDialog.show(DocDetails.this, "Loading...", "Loading..Please Wait", false, false);
            progressDialog.setIndeterminate(false);
            /*
             * setting dialog cancelable
			 */
            progressDialog.setCancelable(true);
        }

        // The code to be executed in a background thread.
        @Override
        protected Integer doInBackground(Integer... params) {
            App_url.App_url(appBean.appURL);
            List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();

            // The server selects the operation from "act"; the document id and user id tell it
            // which entries to return.
            nameValuePair.add(new BasicNameValuePair("act", "WsSummaryDetail"));
            nameValuePair.add(new BasicNameValuePair("dcmntId", appBean.selectedFileId));
            nameValuePair.add(new BasicNameValuePair("userId", appBean.userId));

            result = HTTPService.executeHttpPost(appBean.appURL, nameValuePair, getApplicationContext());
            try {
                // If the reply is not a JSON array, jsonArray keeps its earlier value, which is
                // null on the first load.
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        // after executing the code in the thread
        @Override
        protected void onPostExecute(Integer result) {

            progressDialog.dismiss();
            // an unreadable response leaves no details to show
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            if (jsonArray.length() == 0) {
                // The adapter is still set when the array is empty, so the list shows no rows
                // alongside the toast.
                Toast.makeText(DocDetails.this, "No Details", Toast.LENGTH_SHORT).show();
            }
            ea = new EfficientAdapter(DocDetails.this);
            datatolist.setAdapter(ea);
        }
    }
}
