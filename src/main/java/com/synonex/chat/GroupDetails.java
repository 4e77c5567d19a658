/*
 * Shows one chat group and lets its owner edit or delete it. The group name and picture from the
 * starting intent appear at once. A background POST then fetches the group's details and fills the
 * participant list. The owner returned by the server, compared with the logged-in user, decides
 * whether the edit and delete icons show. Both background tasks share the ResponseResult and
 * groupId fields. Returning to the screen either closes it, when the create-or-delete flag is set,
 * or clears and reloads the list.
 */
package com.synonex.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.CustomImageView;
import com.synonex.chat.services.HTTPService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetails extends Activity {
    /**
     * Each background task reassigns this before it reads the appURL setting that forms the
     * request address.
     */
    public static SharedPreferences appPrefs;
    /**
     * ResponseResult starts empty and holds the raw body of the last POST from either task.
     * groupId first comes from the intent and is then replaced by the id in the server's reply.
     * The edit and delete actions send that replaced id.
     */
    String ResponseResult = "", groupId, groupOwner = "", image, owner_name, groupNameText;
    JSONArray jsonArray;
    ImageView groupImage, delete, edit;
    LinearLayout linearLayout;
    TextView groupName, count;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_details);
        // The order matters: views must be bound before imageAndText uses them. The extras must be
        // read before the name, picture and groupId are shown or sent.
        intialise();
        previousData();
        imageAndText();
        getParticipants();
    }


    /**
     * A new task is created on every call because an AsyncTask instance can be executed only once.
     * onRestart calls this again.
     */
    private void getParticipants() {
        new getRoomDetails().execute();
    }


    private void intialise() {
        groupImage = (ImageView) findViewById(R.id.groupimage);
        linearLayout = (LinearLayout) findViewById(R.id.groupmembers);
        groupName = (TextView) findViewById(R.id.name);
        count = (TextView) findViewById(R.id.count);
        delete = (ImageView) findViewById(R.id.delete);
        edit = (ImageView) findViewById(R.id.edit);

        // Opens the group editor in "edit" mode with the current groupId and the picture URL
        // received in the intent.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetails.this, CreateGroupClass.class);
                intent.putExtra("type", "edit");
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupImage", image);
                startActivity(intent);
            }
        });

        // The dialog cannot be dismissed by tapping outside it. Only OK starts the delete request,
        // and Cancel just closes the dialog.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupDetails.this);
                builder.setMessage("Are you sure you want to delete this group?").setCancelable(false).setPositiveButton
                        ("OK", new
                                 DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        new DeleteGroup().execute();
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Action for 'NO' Button
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }


    /**
     * The static flag on CreateGroupClass is read here. When it is set, this group's view is out
     * of date, so the screen closes instead of reloading.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (CreateGroupClass.refreshCreateOrDelete) {
            finish();
        } else {
            //*******reload participants when returning to this screen**********
            if (linearLayout != null) {
                // The reload only appends rows, so without this clear every return would list each
                // participant again below the old rows.
                linearLayout.removeAllViews();
            }
            getParticipants();
        }
    }


    /**
     * A missing key, or no extras at all, leaves the matching field null, so the header and the
     * request then carry null.
     */
    private void previousData() {
        extras = getIntent().getExtras();
        if (extras != null && !extras.equals("")) {
            image = extras.getString("image");
            groupNameText = extras.getString("name");
            groupId = extras.getString("groupId");
        }
    }


    private void imageAndText() {
        //****image and text******
        groupImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Shows the placeholder until the picture loads, fetches a half-size thumbnail first, and
        // caches both the source and the resized image on disk.
        Glide.with(getApplicationContext()).load(image).
                placeholder(R.drawable.userimggroup).thumbnail(0.5f).crossFade().
                diskCacheStrategy(DiskCacheStrategy.ALL).into(groupImage);
        groupName.setText(groupNameText);
        groupName.setTextColor(Color.parseColor("#ffffff"));
    }


    //*********fills the participant list from the cached group info*************
    private void participants() {
        // Scans the cached group list in appBean for the entry whose groupId matches and builds
        // rows from it. It returns after the first match, so later entries with the same id are
        // ignored. A bad entry is logged and skipped.
        for (int i = 0; i < appBean.groupinfo.length(); i++) {
            try {
                if (appBean.groupinfo.getJSONObject(i).getString("groupId").equals
                        (groupId)) {
                    owner_name = appBean.groupinfo.getJSONObject(i).getString("groupOwnerName");


                    JSONArray groupusers = new JSONArray();
                    groupusers = appBean.groupinfo.getJSONObject(i).getJSONArray("groupUsers");
                    for (int j = 0; j < groupusers.length(); j++) {
                        // Setting the count inside the loop means an empty groupUsers array leaves
                        // the count text as it was.
                        count.setText("Participants (" + groupusers.length() + ")");
                        JSONObject object = groupusers.getJSONObject(j);
                        LayoutInflater inflater = (LayoutInflater) this.getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);
                        final View layout = inflater.inflate(R.layout.task_user_item, null);
                        TextView teamName = (TextView) layout.findViewById(R.id.userItemName);
                        final CustomImageView image = (CustomImageView) layout.findViewById(R.id
                                .userItemImg);


                        Glide.with(getApplicationContext()).load(object.getString("userImg")).asBitmap().centerCrop().placeholder(R.drawable
                                .round_user_img).into(new BitmapImageViewTarget(image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create
                                        (GroupDetails.this.getApplicationContext().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                image.setImageDrawable(circularBitmapDrawable);
                            }
                        });


                        ImageView userAccesSpinner = (ImageView) layout.findViewById(R.id.userAccesSpinner);
                        userAccesSpinner.setVisibility(View.INVISIBLE);
                        ImageView addUserremoveLink = (ImageView) layout.findViewById(R.id.addUserremoveLink);
                        LinearLayout userhours = (LinearLayout) layout.findViewById(R.id.userhours);
                        userhours.setVisibility(View.GONE);
                        addUserremoveLink.setVisibility(View.GONE);
                        // The first row shows the owner's name from the group entry rather than
                        // that user's own userName.
                        if (j == 0) {
                            teamName.setText(owner_name);
                            teamName.setTextColor(Color.parseColor("#E91E63"));
                        } else {
                            if (owner_name.equals("userName")) {
                                System.out.println("owner_name==>" + owner_name);
                            } else {
                                teamName.setTextColor(Color.parseColor("#6C6F78"));
                                teamName.setText(object.getString("userName"));
                            }
                        }
                        linearLayout.addView(layout);
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //*******************to call getmucdetails function********************
    private class getRoomDetails extends AsyncTask<Void, Integer, Void> {
        ProgressDialog progressDialog;

        /**
         * The spinner cannot be cancelled, so the screen stays blocked until onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(GroupDetails.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading... Please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            final List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "getMUCRoomDetails"));
            // The server action is chosen by "act", and "mucId" names the group. It is the
            // intent's groupId on the first load, or the server's groupId on a reload.
            nameValuePairs.add(new BasicNameValuePair("mucId", groupId));

            try {
                appPrefs = PreferenceManager.getDefaultSharedPreferences(GroupDetails
                        .this);
                // When offline, no request is made and ResponseResult keeps its earlier value. On
                // the first load that is the empty string, and on a reload it is the previous
                // reply.
                if (ConnectionDetector.isConnectingToInternet(getApplicationContext
                        ())) {
                    appBean.chatUrl = "https://" + appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                    ResponseResult = HTTPService.executeHttpPost(appBean.chatUrl, nameValuePairs, getApplicationContext());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            System.out.println(" Response " + ResponseResult);
            progressDialog.dismiss();
            JSONArray jsonArray = new JSONArray();
            try {
                // An empty or non-array body throws JSONException here. Nothing is then shown, and
                // the edit and delete icons keep their layout visibility.
                jsonArray = new JSONArray(ResponseResult);
                groupOwner = jsonArray.getJSONObject(0).getString("groupOwner");
                // Only the first element of the reply is read. Its groupId replaces the intent's
                // value and is used by later edits, deletes and reloads.
                groupId = jsonArray.getJSONObject(0).getString("groupId");
                JSONArray groupusers = jsonArray.getJSONObject(0).getJSONArray("groupUsers");
                count.setText("Participants (" + groupusers.length() + ")");

                //******code to not show delete and edit icons if logged in user is not the owner of that group******
                if (groupOwner.equals(appBean.userId)) {
                    delete.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                }

                // Each row is appended to the existing list. A JSONException partway through stops
                // the loop, and rows already added stay.
                for (int i = 0; i < groupusers.length();
                     i++) {
                    JSONObject object = groupusers.getJSONObject(i);
                    LayoutInflater inflater = (LayoutInflater) GroupDetails.this.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(R.layout.task_user_item, null);
                    TextView teamName = (TextView) layout.findViewById(R.id.userItemName);
                    final CustomImageView image = (CustomImageView) layout.findViewById(R.id
                            .userItemImg);
                    // Loads the user's picture as a bitmap, center-cropped. It is then wrapped in
                    // a circular drawable before being set on the row's image view.
                    Glide.with(GroupDetails.this.getApplicationContext()).load(object.getString
                            ("userImg")).asBitmap().centerCrop().placeholder(R.drawable.round_user_img)
                            .into(new BitmapImageViewTarget(image) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create
                                            (GroupDetails.this.getApplicationContext().getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    image.setImageDrawable(circularBitmapDrawable);
                                }
                            });


                    // The row layout is shared with another list, so its access spinner,
                    // add/remove link and hours block are hidden here.
                    ImageView userAccesSpinner = (ImageView) layout.findViewById(R.id
                            .userAccesSpinner);
                    userAccesSpinner.setVisibility(View.INVISIBLE);
                    ImageView addUserremoveLink = (ImageView) layout.findViewById(R.id
                            .addUserremoveLink);
                    LinearLayout userhours = (LinearLayout) layout.findViewById(R.id.userhours);
                    userhours.setVisibility(View.GONE);
                    addUserremoveLink.setVisibility(View.GONE);

                    // The first user in the reply gets the highlight colour, and all other users
                    // get the second colour.
                    if (i == 0) {
                        teamName.setText(object.getString("userName"));
                        teamName.setTextColor(Color.parseColor("#E91E63"));
                    } else {
                        teamName.setTextColor(Color.parseColor("#6C6F78"));
                        teamName.setText(object.getString("userName"));
                    }
                    linearLayout.addView(layout);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the destroy request for the current groupId and closes the screen only when the server
     * answers "success".
     */
    private class DeleteGroup extends AsyncTask<Void, Integer, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(GroupDetails.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading... Please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            final List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "destroyMucRoom"));
            // The id is trimmed so stray whitespace from the server reply or intent is not sent.
            nameValuePairs.add(new BasicNameValuePair("mucId", groupId.trim().toString()));
            try {
                appPrefs = PreferenceManager.getDefaultSharedPreferences(GroupDetails
                        .this);
                if (ConnectionDetector.isConnectingToInternet(getApplicationContext
                        ())) {
                    appBean.chatUrl = "https://" + appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                    // On success the server is expected to reply with the bare text "success",
                    // which onPostExecute checks after trimming.
                    ResponseResult = HTTPService.executeHttpPost(appBean.chatUrl, nameValuePairs, getApplicationContext());
                }
                System.out.println(" ResponseResult " + ResponseResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Offline, an exception or any answer but "success" leaves the group and this screen
            // as they are. Offline no request is made and ResponseResult still holds the details.
            if (ResponseResult == null || !ResponseResult.trim().equals("success")) {
                Toast.makeText(GroupDetails.this, "Could not delete the group", Toast.LENGTH_LONG).show();
                return;
            }
            // Set only after the server's "success", so the toast and finish follow. onRestart
            // in other screens can read the flag.
            CreateGroupClass.refreshCreateOrDelete = true;
            Toast.makeText(GroupDetails.this, "Group deleted", Toast.LENGTH_LONG).show();
            if (CreateGroupClass.refreshCreateOrDelete == true) {
                finish();
            }
        }
    }
}
