/*
 * Shows the signed-in user's chat contacts as a searchable list with online contacts first, and
 * opens a one-to-one chat when a row is tapped. When the view is built, it takes a snapshot of
 * each XMPP roster entry's presence into map and registers a listener that keeps map current. It
 * also fetches the contact list over Retrofit. addStatusToJson then splits those contacts by
 * presence into available and unavailable lists and binds them to a RecyclerView through
 * DataAdapter. A presence change reruns the split through updatestatus over the stored innerjson.
 * Tapping a row asks the chat server for the conversation id in a background task, stores the id
 * in appBean and starts SingleUserChatNew.
 */
package com.synonex.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.synonex.chat.AI.Json;
import com.synonex.chat.Delegate.Api;
import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.checkinternet.CircleTransform;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.SKLoader;
import com.synonex.chat.services.toastProvider;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.Jid;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Tab2Fragment extends Fragment{

    /**
     * Replaced by setListAdapter after every load or presence change; until a load has bound it,
     * it is null and filter does nothing.
     */
    private DataAdapter mAdapter;
    Api api;
    /**
     * The full contact list as last built, available contacts first; filter searches this list,
     * not the adapter's possibly filtered one.
     */
    private List<Json> DataList;

    JSONArray aryJSONStrings;

    SharedPreferences appPrefs;
    /**
     * Reply of the conversation-id lookup, written in doInBackground and read in onPostExecute.
     */
    String ResponseResult = "";
    /**
     * One dialog field shared by the contact load and the conversation-id task; each one
     * overwrites it and dismisses whatever it holds.
     */
    private ProgressDialog progressDialog;
    SKLoader imageLoader;

    JSONArray tempJson;

    ImageView userback;

     RecyclerView recyclerView;

    EditText siglsearchTextView;

    /**
     * Scratch lists for a single classification pass; every pass recreates them and then copies
     * them into DataList.
     */
    private List<Json> available, unavailable;
    String obj1;
    /**
     * Last parsed contact array; updatestatus reclassifies from it on presence changes without
     * fetching again.
     */
    JSONArray innerjson;
    public static JSONObject json_data;

    /**
     * Maps the local part of a JID (the text before '@') to its presence type name, such as
     * "available"; contact userIds are looked up here directly, so an id with no entry counts as
     * unavailable.
     */
    HashMap<String, String> map = new HashMap<>();
    RosterListener rosterListener;
    Boolean mIsRunning = false;

    /**
     * Current search text; onBindViewHolder highlights it in each name, and it stays set when the
     * adapter is rebuilt.
     */
    String name = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_users, container, false);
        api = App_url.getAPIService();
        appPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        intialise(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rosterListener != null && RoosterConnectionChat.mConnection != null) {
            Roster.getInstanceFor(RoosterConnectionChat.mConnection).removeRosterListener(rosterListener);
        }
    }

    /**
     * Fetches the contacts with Retrofit's asynchronous enqueue and handles the reply in the
     * callback, where the dialog is dismissed first on every path.
     */
    private void loadContacts() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Not cancellable, so the list can't be used until the request answers or fails.
        progressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please Wait", false, false);
        // Positional string arguments whose values are read from appBean at call time, so appBean
        // must already hold the user and company ids.
        api.getuserContacts("userContacts",appBean.userCompanyId,"loadAll",appBean.userId,appBean.contactPermission,"enterprise").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> innerresponse) {
                progressDialog.dismiss();
                // An error status has no body: it ends as a failed request.
                if (!innerresponse.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + innerresponse.code()));
                    return;
                }
                try {
                    // the contact list is the part before the separator
                    innerjson = new JSONArray(innerresponse.body().string().split("~##@@##~")[0]);
                    // Shared through appBean; assigned only when parsing succeeds.
                    appBean.contactsinfo = innerjson;

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A parse failure leaves innerjson as it was, which is null on the first load, so
                // that case also ends in the toast.
                if (innerjson == null || innerjson.length() == 0) {
                    toastProvider.showToast(getActivity(), "No contacts found");

                } else {

                    addStatusToJson(innerjson);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures, including non-2xx replies passed on from onResponse, only close the
                // dialog; the list stays empty and no message is shown.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Sets up the view: fresh lists, the image loader, presence tracking and the contact load when
     * connected, and the search box in every case.
     */
    private View intialise(View view){

        siglsearchTextView = (EditText) view.findViewById(R.id.siglsearchTextView);

        DataList = new ArrayList<>();

        available = new ArrayList<>();
        unavailable = new ArrayList<>();

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclercontactlist);

        imageLoader=new SKLoader(getActivity(),R.drawable.defaultuserimage);

        // Without a network or XMPP connection only a toast is shown, and no roster, listener or
        // contacts are loaded, though the search box is still wired up.
        if (ConnectionDetector.isConnectingToInternet(getActivity()) && RoosterConnectionChat.mConnection != null) {

            Roster roster = Roster.getInstanceFor(RoosterConnectionChat.mConnection);

            // Copied into a list so the loop works on a fixed snapshot of the roster.
            List<RosterEntry> entries = new ArrayList<RosterEntry>(roster.getEntries());
            for (RosterEntry entry : entries) {
                // Smack's getPresence returns an unavailable presence for an entry with no known
                // presence, so offline contacts map to "unavailable".
                Presence entryPresence = roster.getPresence(entry.getJid());
                Presence.Type userType = entryPresence.getType();
                // Keyed by the text before '@', e.g. "42@server" becomes "42", to match the userId
                // values in the contact JSON.
                map.put(entry.getUser().split("@")[0], userType.toString());
            }

            // Kept so onDestroyView can remove it; the next onCreateView adds a new one.
            roster.addRosterListener(rosterListener = new RosterListener() {
                @Override
                public void entriesAdded(Collection<Jid> addresses) {

                }

                @Override
                public void entriesUpdated(Collection<Jid> addresses) {
                }

                @Override
                public void entriesDeleted(Collection<Jid> addresses) {
                }

                @Override
                public void presenceChanged(final Presence presence) {

                    // getFrom may carry a resource, but only the text before '@' is kept, so each
                    // update lands on the same key as the snapshot.
                    map.put(presence.getFrom().toString().split("@")[0], presence.getType().toString());

                    // If the fragment is detached when a presence arrives, the map is still
                    // updated but no rebuild is posted.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatestatus();
                            }
                        });
                    }
                }


             });
            // Called after the snapshot so that addStatusToJson classifies against a filled map.
            loadContacts();
        } else {
            toastProvider.showShortToast(getActivity(),  "Chat Server Is Down");
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored before filtering so that rows bound by the new filter highlight the new
                // text.
                name=s.toString();

                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        siglsearchTextView.addTextChangedListener(textWatcher);

        return view;
    }
    /**
     * Case-insensitive substring match on the display name over the full DataList; empty text
     * matches every contact and so restores the whole list. Example: "li" keeps "Alice" and "Lin".
     */
    private void filter(String text) {
        List<Json> filteredList = new ArrayList<>();
        for (Json d : DataList) {
            if (d.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(d);
            }
        }
        // Before the first load binds an adapter, the typed text is only stored: no list change
        // and no toast.
        if (mAdapter != null) {
            mAdapter.filterList(filteredList);
            if (filteredList.isEmpty()) {
                toastProvider.showToast(getActivity(), "No contacts found");
            }
        }
    }
    /**
     * The task's onPostExecute runs later on the UI thread, so chatFrom is already set when the
     * chat screen starts.
     */
    public void onContactSelected(Json contact) {
        new knowConversationId(contact.getID(),contact.getName(),contact.getImage(),contact.getprojStatus()).execute();

        appBean.chatFrom="chatuserlist";
    }

    /**
     * Looks up the conversation id between the signed-in user and the tapped contact, then opens
     * the chat with that contact's details as extras.
     */
    private class knowConversationId extends AsyncTask<Void, Integer, Void> {
        String userId="", userName="",userImage="",status="";

        public knowConversationId(String id, String name,String userImage,String status) {
            userId = id;
            userName = name;
            this.userImage=userImage;
            this.status=status;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog = ProgressDialog.show(getActivity(), "Connecting...", "Connecting to Server  ......Please Wait", false, false);
            progressDialog.setIndeterminate(false);
            // Cancellable, unlike the contact-load dialog; cancelling only closes it, and the
            // request and chat launch still go ahead.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("act", "checkConvId"));
            nameValuePairs.add(new BasicNameValuePair("fromUser", appBean.userId));
            nameValuePairs.add(new BasicNameValuePair("toUser", userId));
            try {
                // Builds the endpoint from the host saved under "appURL" in the default
                // preferences; the full URL is also kept in appBean.chatUrl.
                appBean.chatUrl="https://"+appPrefs.getString("appURL","").toString()+"/ChatAuth";
                // Blocking POST on the background thread; the raw reply text is used as the
                // conversation id.
                ResponseResult = HTTPService.executeHttpPost(appBean.chatUrl, nameValuePairs,getActivity());

            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
                // No id: the chat screen looks it up itself, not with the last contact's id.
                ResponseResult = "";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressDialog.dismiss();
            // Assigned before startActivity so the chat screen can read it when it starts; an
            // empty string means the lookup failed.
            appBean.conversationId=ResponseResult;

            Intent intent = new Intent(getActivity(), SingleUserChatNew.class);
            intent.putExtra("userID", userId);
            intent.putExtra("USER",userName);
            intent.putExtra("status",status);
            intent.putExtra("from","userslist");
            intent.putExtra("userImage",userImage);

            startActivity(intent);
                   }
    }


    private void addStatusToJson(JSONArray jsonArray) {
        // Each load replaces the lists: a load started before the tabs are rebuilt at the XMPP
        // login can answer into the same lists as the one started after it.
        available = new ArrayList<>();
        unavailable = new ArrayList<>();
        DataList = new ArrayList<>();
        aryJSONStrings = new JSONArray();

        // When called from loadContacts, jsonArray is the same array as innerjson, which
        // updatestatus later reads again.
        aryJSONStrings=jsonArray;
        for (int l = 0; l < jsonArray.length(); l++) {

            try {

                JSONObject finalobject =jsonArray.getJSONObject(l);
                // A row missing userId, userName or imageUrl throws and is skipped, and the
                // remaining rows still load.
                String id = finalobject.getString("userId");
                // Chat rows show each sender's avatar from here, the user's own included.
                appBean.contactsImages.put(id, finalobject.getString("imageUrl"));
                // The signed-in user is left out of the list but still gets an image entry above.
                if (!id.equals(appBean.userId)) {
                    String status = map.get(id);
                    // Three-way split: "available" goes online, while null (no roster entry or
                    // presence seen) and any other type name, such as "subscribe" or "error", go
                    // offline. Example: map {"7":"available"} puts contact 7 first and every other
                    // contact in the offline group.
                    if (status == null||status.equals("unavailable")) {

                        Json ld = new Json(finalobject.getString("userId"), finalobject.getString("userName"),finalobject.getString("imageUrl"),"unavailable");
                        unavailable.add(ld);

                    } else if (status.equals("available")) {
                        Json ld = new Json(finalobject.getString("userId"), finalobject.getString("userName"),finalobject.getString("imageUrl"), "available");
                        available.add(ld);
                    } else {
                        Json ld = new Json(finalobject.getString("userId"), finalobject.getString("userName"),finalobject.getString("imageUrl"), "unavailable");
                        unavailable.add(ld);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Online contacts first, each group in the server's order.
        DataList.addAll(available);
        DataList.addAll(unavailable);


        // Layout manager and animator are set on each load, before the adapter is attached.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // Skips binding if the fragment was detached before the reply arrived.
        if (getActivity() != null) {
            setListAdapter();
        }

        tempJson = aryJSONStrings;
    }

    /**
     * Builds a new adapter over the current DataList each time, so a search filter in effect is
     * not reapplied, although name still drives highlighting.
     */
    private void setListAdapter() {

        mAdapter = new DataAdapter(DataList);
        recyclerView.setAdapter(mAdapter);



    }

    /**
     * Binds Json contacts to chat_user_item rows; datassList is the list on screen, either
     * DataList or a filtered copy from filterList.
     */
    public class DataAdapter  extends RecyclerView.Adapter<DataAdapter .MyViewHolder> {



        /**
         * Scratch value for the row being bound; each bind overwrites it.
         */
        String initials="";
        private List<Json> datassList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView userName,iconText;
            public ImageView userImage,status,contactItemImgVcolor;


            public MyViewHolder(View view) {
                super(view);
                userName = (TextView) view.findViewById(R.id.contactItemTv);
                iconText=(TextView) view.findViewById(R.id.icon_text);
               userImage=(ImageView)view.findViewById(R.id.contactItemImgV);
             status=(ImageView)view.findViewById(R.id.userSettings);
               contactItemImgVcolor=(ImageView)view.findViewById(R.id.contactItemImgVcolor);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the row's item at click time, so the list currently shown decides
                        // which contact opens.
                        onContactSelected(datassList.get(getAdapterPosition()));
                    }
                });
            }
        }


        public DataAdapter(List<Json> datasList) {
            this.datassList = datasList;
        }

        @Override
        public DataAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_user_item, parent, false);

            return new DataAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final DataAdapter.MyViewHolder holder, int position) {
            Json ld = datassList.get(position);
            String data = ld.getName();
            // Splits the trimmed name on runs of whitespace; initials take the first letter of the
            // first two words, e.g. "Ada Lovelace" gives "AL" and "Ada" gives "A".
            String[] separated = data.trim().split("\\s+");

            // initials shown until the user image loads
            if(separated.length==1)
                initials=separated[0].substring(0,Math.min(1,separated[0].length()));
             else
                initials=separated[0].substring(0,1)+separated[1].substring(0,1);

            // Each bind resets the row to the initials state, because a recycled holder may still
            // show the previous contact's image.
            holder.iconText.setVisibility(View.VISIBLE);
            holder.contactItemImgVcolor.setVisibility(View.VISIBLE);
            holder.contactItemImgVcolor.setImageResource(R.drawable.bg_circle);
            // A new random colour on every bind, so a contact's circle colour can change as rows
            // scroll or the list is rebuilt.
            holder.contactItemImgVcolor.setColorFilter(getRandomMaterialColortab2("500"));
            holder.iconText.setText(initials.toUpperCase());

            // This load only decides visibility: on success it hides the initials and circle and
            // shows userImage, and the bitmap itself is not drawn.
            Glide.with(getActivity())
                    .load(Uri.parse(ld.getImage()))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            holder.contactItemImgVcolor.setColorFilter(null);

                                    holder.iconText.setVisibility(View.INVISIBLE);
                                    holder.contactItemImgVcolor.setVisibility(View.INVISIBLE);
                                    holder.userImage.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);

                            // On failure the circle and initials stay visible and the circle gets
                            // a new random colour.
                            holder.contactItemImgVcolor.setColorFilter(getRandomMaterialColortab2("500"));

                        }
                    });


            // The second load puts the circular image into userImage, showing the user2
            // placeholder until it arrives.
            Glide.with(getActivity()).load(Uri.parse(ld.getImage())).placeholder(R.drawable.user2).transform(new CircleTransform(getActivity())).into( holder.userImage);


            // Only the exact string "available" shows the online icon.
            if(ld.getprojStatus().equals("available"))
            holder.status.setImageResource(R.drawable.online);
            else
                holder.status.setImageResource(R.drawable.offline);


            // highlight the search text in the name
            if(name.length()>0) {
                // The search text is quoted, so characters such as '.' or '+' match literally.
                Pattern p = Pattern.compile(Pattern.quote(name.toLowerCase()), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(data.toLowerCase());
                SpannableStringBuilder builder = new SpannableStringBuilder(data);
                // Every occurrence is coloured; e.g. "an" in "Anand" matches at 0–2 and 2–4,
                // making "An" and "an" red.
                while (m.find()) {
                    System.out.println("Pattern found from " + m.start() + " to " + (m.end() - 1));
                    builder.setSpan(new ForegroundColorSpan(Color.RED), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                holder.userName.setText(builder, TextView.BufferType.SPANNABLE);
            }else
                holder.userName.setText(data);


        }


        @Override
        public int getItemCount() {
            return datassList.size();
        }

        public void filterList(List<Json> filteredList) {
            // Swaps the shown list without touching DataList, so clearing the search restores
            // every contact.
            datassList = filteredList;
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Picks a random colour from the array resource named "mdcolor_" plus typeColor, e.g.
         * "mdcolor_500", and returns gray if no such array exists.
         */
        private int getRandomMaterialColortab2(String typeColor) {
            int returnColor = Color.GRAY;
            int arrayId = getResources().getIdentifier("mdcolor_" + typeColor, "array", getActivity().getPackageName());

            if (arrayId != 0) {
                TypedArray colors = getResources().obtainTypedArray(arrayId);
                // Math.random is below 1, so the index runs from 0 to length minus 1.
                int index = (int) (Math.random() * colors.length());
                returnColor = colors.getColor(index, Color.GRAY);
                // Recycled after reading, as TypedArray requires.
                colors.recycle();
            }
            return returnColor;
        }


    }

/**
 * Repeats addStatusToJson's split over the stored innerjson after a presence change, without
 * fetching again or updating contact images; with no contacts loaded yet, DataList stays empty and
 * nothing is bound.
 */
private void updatestatus(){
    available=new ArrayList<>();
    unavailable=new ArrayList<>();
    DataList=new ArrayList<>();

    if(innerjson!= null) {

        for (int k = 0; k < innerjson.length(); k++) {

            try {

                JSONObject finalobject = innerjson.getJSONObject(k);
                String id = finalobject.getString("userId");
                if (!id.equals(appBean.userId)) {

                    String status = map.get(id);

                    if (status == null || status.equals("unavailable")) {

                        Json ld = new Json(finalobject.getString("userId"), finalobject.getString("userName"),finalobject.getString("imageUrl"), "unavailable");
                        unavailable.add(ld);

                    } else if (status.equals("available")) {
                        Json ld = new Json(finalobject.getString("userId"), finalobject.getString("userName"),finalobject.getString("imageUrl"), "available");
                        available.add(ld);
                    } else {
                        Json ld = new Json(finalobject.getString("userId"), finalobject.getString("userName"),finalobject.getString("imageUrl"), "unavailable");
                        unavailable.add(ld);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        DataList.addAll(available);
        DataList.addAll(unavailable);


        // Reached from the listener's UI-thread runnable, where runOnUiThread runs at once; the
        // check also covers a detached fragment.
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setListAdapter();
                }
            });
        }

    }
}

}
