/*
 * Shows the user's recent conversations in a searchable list, joining a server-supplied list of
 * last messages with XMPP presence. onCreateView wires a search box, reads each roster contact's
 * presence type into map and registers a roster listener, then requests the recent messages over
 * Retrofit. Each response lands in tempJson and goes through addStatusToJson, which drops the
 * user's own messages, tags each row with its sender's presence and saves the result both as the
 * full list in temp and as the shown list in aryJSONStrings. The adapter, the search filter and
 * the row click handler all read aryJSONStrings, so any reassignment of it must be followed by
 * rebinding the adapter.
 */
package com.synonex.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.synonex.chat.Delegate.Api;
import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.Delegate.Image_Preview;
import com.synonex.chat.Webrtc.CallActivityChat;
import com.synonex.chat.checkinternet.CircleTransform;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.toastProvider;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Tab1Fragment extends Fragment {
    /**
     * Created by setListAdapter each time addStatusToJson runs with the fragment attached, so it
     * stays null until then; the search filter rebinds this same instance.
     */
    EfficientAdapter ea;
    ListView msgList;
    /**
     * Public and static, so it can be set from outside the fragment; onResume checks it, clears
     * the search and refetches once, then resets it to false.
     */
    public static boolean referesh;
    /**
     * Scratch value for the row being bound in getView, parsed from unreadMsgCount, so it only
     * ever holds the last bound row's count.
     */
    private int count;
    TextView srch;
    ImageView searchBtn;
    /**
     * Raw array from the last successful response; presence changes reprocess it through
     * addStatusToJson without making a new request.
     */
    JSONArray tempJson = new JSONArray();
    /**
     * The list currently shown, either the full list or a search subset. Adapter positions and
     * click positions both index into it.
     */
    JSONArray aryJSONStrings;
    String senderImage;
    String name = "";
    String initials = "";
    Api app_url;
    EditText searchTextView;
    /**
     * Maps a contact's local part to its Presence.Type string such as available or unavailable;
     * filled from the roster and kept current by the roster listener.
     */
    HashMap<String, String> map;
    /**
     * temp is the full, unfiltered processed list, set at the end of addStatusToJson; the search
     * box filters it into aryJSONStrings.
     */
    JSONArray temp = new JSONArray(), innerjson;
    /**
     * Kept so onDestroyView can unregister the listener from the shared roster.
     */
    RosterListener rosterListener;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

        View messageView = inflator.inflate(R.layout.pb_message_details,
                container, false);
        app_url = App_url.getAPIService();
        msgList = (ListView) messageView.findViewById(R.id.pblistView1);
        searchTextView = (EditText) messageView
                .findViewById(R.id.searchTextView);
        searchTextView.setText("");
        srch = (TextView) messageView.findViewById(R.id.srch);
        searchBtn = (ImageView) messageView
                .findViewById(R.id.searchBtn);
        // Filtering runs on every text change: the query is kept in name so getView can highlight
        // it, and the search icon and hint show only while the box is empty.
        searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                name = searchTextView.getText().toString();
                int nameSize = name.length();
                if (nameSize == 0) {
                    searchBtn.setVisibility(View.VISIBLE);
                    srch.setVisibility(View.VISIBLE);
                } else {
                    searchBtn.setVisibility(View.GONE);
                    srch.setVisibility(View.GONE);
                }

                if (aryJSONStrings != null)
                    aryJSONStrings = new JSONArray();
                if (searchTextView.getText().toString().equals("")) {

                    // An empty query restores the full list saved in temp by addStatusToJson; it is
                    // empty until the first response, as when the tabs are rebuilt at XMPP login.
                    aryJSONStrings = temp;

                } else {
                    // Case-insensitive substring match of the query against groupName over the
                    // full list; for example the query TEAM keeps a row named Red team.
                    aryJSONStrings = new JSONArray();
                    for (int k = 0; k < temp.length(); k++) {

                        try {
                            JSONObject msgJoject = temp.getJSONObject(k);
                            if (msgJoject.getString("groupName").toLowerCase()
                                    .contains(searchTextView.getText().toString()
                                            .toLowerCase())) {

                                aryJSONStrings.put(msgJoject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
                // Rebinding makes the list call getCount and getView again, now against the array
                // just assigned.
                chechNUllPointerExcaption();

                // Also fires for an empty query when no response has arrived yet, since temp is
                // then still empty.
                if (aryJSONStrings.length() == 0) {
                    Toast.makeText(getActivity(), " No chats found", Toast.LENGTH_SHORT).show();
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
        // The roster loop runs synchronously here, while the response callback comes later, so map
        // is already filled when the first response is processed.
        loadOnlineOfflineUserList();
        loadRecentMessages();

        return messageView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rosterListener != null && RoosterConnectionChat.mConnection != null) {
            Roster.getInstanceFor(RoosterConnectionChat.mConnection).removeRosterListener(rosterListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (referesh == true) {
            if (searchTextView != null) {
                if (searchTextView.length() > 0) {
                    System.out.println(" coming inside if ");
                    searchTextView.setText("");
                }
            }

            loadRecentMessages();
            referesh = false;
        }
    }

    /**
     * Rebinds ea only when aryJSONStrings is set; the printed lines only trace which branch ran.
     */
    private void chechNUllPointerExcaption() {
        if (aryJSONStrings != null) {
            System.out.println("not coming");
            msgList.setAdapter(ea);
        } else {
            System.out.println("coming");
        }

    }

    /**
     * Rebuilds map on each call. Only when the device reports a connection and an XMPP connection
     * object exists is it filled from the roster and the presence listener installed; otherwise
     * map stays empty, so no row gets a status dot.
     */
    private void loadOnlineOfflineUserList() {
        map = new HashMap<>();
        if (ConnectionDetector.isConnectingToInternet(getActivity())) {
            if (RoosterConnectionChat.mConnection != null) {
                Roster roster = Roster
                        .getInstanceFor(RoosterConnectionChat.mConnection);
                System.out.println(" roster loaded ?? "
                        + roster.isLoaded());
                // reload does not wait for the roster, so the loop below uses whatever entries
                // exist and the listener added below takes the presences that follow; errors are
                // only logged.
                if (!roster.isLoaded()) {
                    try {
                        roster.reload();
                    } catch (SmackException.NotLoggedInException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Remember the presence type of every roster contact, keyed by user id
                for (RosterEntry entry : roster.getEntries()) {
                    Presence presence = roster.getPresence(entry.getJid());
                    Presence.Type userType = presence.getType();

                    System.out.println("user Id :" + entry.getJid().getLocalpartOrNull().toString() + " And type :" + userType.toString());

                    // The key must equal the senderId values in the server rows, since
                    // addStatusToJson looks statuses up by senderId.
                    map.put(entry.getUser().split("@")[0], userType.toString());

                }


                // Kept so onDestroyView can remove it; the next onCreateView adds a new one.
                roster.addRosterListener(rosterListener = new RosterListener() {
                    @Override
                    public void presenceChanged(Presence presence) {

                        // getFrom may carry a resource after a slash, but splitting at the first @
                        // still leaves only the local part, the same key format as the roster
                        // loop.
                        map.put(presence.getFrom().toString().split("@")[0],
                                presence.getType().toString());
                        System.out.println("Presence changed: "
                                + presence.getFrom() + " " + presence);
                        // The rebuild touches the list view, so it is posted to the UI thread and
                        // skipped once the fragment is detached. Rebuilding from tempJson also
                        // replaces any search subset with the full list.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    addStatusToJson(tempJson);
                                }
                            });
                        }
                    }

                    @Override
                    public void entriesAdded(Collection<Jid> addresses) {
                    }

                    @Override
                    public void entriesUpdated(Collection<Jid> addresses) {
                    }

                    @Override
                    public void entriesDeleted(Collection<Jid> addresses) {
                    }

                });

            }

        }
        else {
            toastProvider.showShortToast(getActivity(), "Chat Server Is Down");
        }

    }

    private void loadRecentMessages() {

        // The request is asynchronous; Retrofit on Android delivers the callbacks on the main
        // thread, so addStatusToJson can touch the list view directly.
        Call<ResponseBody> messageCall = app_url.getallRecentMessages("getMsgTabData", appBean.userId, "", "", "19800");
        messageCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> invocation, Response<ResponseBody> response) {

                // An error status has no body: it ends as a failed request.
                if (!response.isSuccessful()) {
                    onFailure(invocation, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    // Saved in tempJson so presence changes can reprocess the same rows; a body
                    // that is not a JSON array is only logged and leaves the list unchanged.
                    tempJson = new JSONArray(response.body().string());
                    addStatusToJson(tempJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> invocation, Throwable t) {

            }
        });

    }

    /**
     * Builds a new shown list from inputJson: each row not sent by the current user is copied
     * field by field, with userStatus from map added. A row missing any copied field throws, is
     * logged and is left out while the others stay. The result becomes both the full list and the
     * shown list, then a fresh adapter is set if the fragment is attached.
     */
    private void addStatusToJson(JSONArray inputJson) {
        aryJSONStrings = new JSONArray();
        for (int i = 0; i < inputJson.length(); i++) {


            JSONObject tempObject = new JSONObject();

            // This local temp shadows the field only inside the loop body; the assignment after
            // the loop targets the field.
            JSONObject temp = new JSONObject();
            try {
                tempObject = inputJson.getJSONObject(i);

                String id = tempObject.getString("senderId");
                // Skip messages sent by the current user
                if(!appBean.userId.equals(id)) {
                    String status = map.get(id);
                    temp.put("messageType", tempObject.getString("messageType"));
                    temp.put("messageId", tempObject.getString("messageId"));
                    temp.put("groupName", tempObject.getString("groupName"));
                    temp.put("senderId", tempObject.getString("senderId"));
                    temp.put("senderImageType",
                            tempObject.getString("senderImageType"));
                    temp.put("senderImage", tempObject.getString("senderImage"));
                    temp.put("senderMsg", tempObject.getString("senderMsg"));
                    temp.put("msgFromUser",
                            tempObject.getString("msgFromUser"));
                    temp.put("convORgroupId",
                            tempObject.getString("convORgroupId"));
                    temp.put("msgTime", tempObject.getString("msgTime"));
                    temp.put("msgTimeZone", tempObject.getString("msgTimeZone"));
                    temp.put("unreadMsgCount",
                            tempObject.getString("unreadMsgCount"));
                    temp.put("timeStamp", tempObject.getString("timeStamp"));
                    // status is null for a sender not in the roster; JSONObject.put with a null
                    // value removes the key, so such rows have no userStatus and knowUserStatus
                    // then returns an empty string.
                    temp.put("userStatus", status);
                    aryJSONStrings.put(temp);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // temp and aryJSONStrings now refer to the same array; the search assigns new arrays to
        // aryJSONStrings instead of changing this one, so the full list survives filtering.
        temp = aryJSONStrings;
        // Skipped when detached, since the adapter needs a Context; aryJSONStrings and temp are
        // still updated.
        if (getActivity() != null)
            setListAdapter();

    }

    /**
     * Looks up an integer array resource named mdcolor_ plus typeColor and picks a uniformly
     * random entry: with ten colors, Math.random() times 10 truncates to an index from 0 to 9.
     * Gray is returned when no such array exists. A new pick on every bind means a row's color can
     * change as it scrolls.
     */
    private int getRandomMaterialColor(String typeColor) {
        int returnColor = Color.GRAY;
        int arrayId = getResources().getIdentifier("mdcolor_" + typeColor,
                "array", getActivity().getPackageName());

        if (arrayId != 0) {
            TypedArray colors = getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.GRAY);
            // A TypedArray must be recycled once its values are read.
            colors.recycle();
        }
        return returnColor;
    }

    /**
     * Replaces the adapter on each call and installs the row click listener again.
     */
    private void setListAdapter() {

        ea = new EfficientAdapter(getActivity());
        msgList.setAdapter(ea);
        ea.notifyDataSetChanged();

        msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {

                    // position counts rows of the array shown now, so after filtering it maps into
                    // the subset, matching what the adapter drew.
                    JSONObject jsonob = aryJSONStrings.getJSONObject(position);
                    appBean.messagetype = jsonob.getString("messageType");
                    appBean.convid = jsonob.getString("convORgroupId");
                    // messageCount reads convid and messagetype from appBean, so both must be set
                    // just above before it is called; it sends the updateMsgStatusOfConv request
                    // without waiting for a reply.
                    messageCount();
                    jsonob.getString("senderId");
                    // Only the chat and groupchat types open a screen; any other type only
                    // triggers the count update.
                    if (jsonob.getString("messageType").equals("chat")) {
                        appBean.chatFrom = "personal";
                        Intent chatIntent = new Intent(getActivity(),
                                SingleUserChatNew.class);
                        chatIntent.putExtra("convId",
                                jsonob.getString("convORgroupId"));
                        chatIntent.putExtra("username",
                                jsonob.getString("groupName"));
                        chatIntent.putExtra("idOfUser",
                                jsonob.getString("senderId"));
                        chatIntent.putExtra("imgUrl",
                                jsonob.getString("senderImage"));
                        chatIntent.putExtra("from", "messagetab");
                        startActivity(chatIntent);

                    } else if (jsonob.getString("messageType").equals("groupchat")) {
                        appBean.chatFrom = "group";
                        Intent chatIntent = new Intent(getActivity(),
                                GroupChatMe.class);
                        chatIntent.putExtra("msggrpId",
                                jsonob.getString("convORgroupId"));
                        chatIntent.putExtra("username",
                                jsonob.getString("groupName"));
                        chatIntent.putExtra("idOfUser",
                                jsonob.getString("senderId"));
                        // Group rows send the image type as imgUrl and the image itself as
                        // groupIcon, unlike the personal branch, which sends senderImage as
                        // imgUrl.
                        chatIntent.putExtra("imgUrl",
                                jsonob.getString("senderImageType"));
                        chatIntent.putExtra("groupIcon",
                                jsonob.getString("senderImage"));
                        chatIntent.putExtra("naviFrom", "msggrp");
                        startActivity(chatIntent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Both callbacks are empty, so success and failure look the same to this screen.
     */
    private void messageCount() {
        app_url.getMessageCount("updateMsgStatusOfConv", appBean.convid, appBean.userId, appBean.messagetype)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> invocation, Throwable t) {
            }

            @Override
            public void onResponse(Call<ResponseBody> invocation, Response<ResponseBody> response) {
            }
        });
    }

    /**
     * Reads aryJSONStrings directly instead of holding its own copy, so rebinding it after that
     * field is reassigned is enough to show the new data.
     */
    public class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // Read on each layout pass, so the count follows whatever array the field holds at
            // that moment.
            return aryJSONStrings.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row object; the code here reads rows from
            // aryJSONStrings directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The numeric part of messageId serves as the row id: for a six-character id whose
            // last four characters are 1234, substring from index 2 gives 1234. Only JSONException
            // is handled, giving 0.
            int messageId_substring = 0;
            JSONObject jsonObject;
            try {
                jsonObject = aryJSONStrings.getJSONObject(position);

                // Message ids carry a two-character prefix before the numeric part
                messageId_substring = Integer.valueOf(jsonObject.getString("messageId").substring(2, (jsonObject.getString("messageId").length())));

            } catch (JSONException e) {
                return 0;
            }

            return messageId_substring;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when none is recycled; its child views are cached in a
            // ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.pb_message_detail_item,
                        null);
                holder.userimg = (ImageView) convertView.findViewById(R.id.pbuserImg);
                holder.usermsg = (TextView) convertView.findViewById(R.id.pbusermsgTV);
                holder.iconText = (TextView) convertView.findViewById(R.id.icon_text);
                holder.postedby = (TextView) convertView.findViewById(R.id.postedbyuserTv);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.count = (TextView) convertView.findViewById(R.id.messagecountid);
                holder.onlineUser = (ImageView) convertView.findViewById(R.id.onlineUser);
                holder.calling_layout = (RelativeLayout) convertView.findViewById(R.id.calling_layout);
                holder.video_calling = (ImageView) convertView.findViewById(R.id.video_calling);
                holder.audio_calling = (ImageView) convertView.findViewById(R.id.audio_calling);
                convertView.setTag(holder);
                // The view id is set only at inflation, so a recycled view keeps the id of the row
                // it was first built for.
                convertView.setId(Integer.parseInt(getItemId(position) + ""));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                final JSONObject json_data = aryJSONStrings.getJSONObject(position);
                String groupName = json_data.getString("groupName");
                // With name an and groupName Anand, find() matches at 0 to 2 and at 2 to 4, and
                // both ranges turn red. Matching runs on the lowercased name while spans go on the
                // original, which relies on both having the same length.
                if (name.length() > 0) {

                    // Highlight the search text inside the conversation name
                    Pattern pattern = Pattern.compile(Pattern.quote(name.toLowerCase()),
                            Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(groupName.toLowerCase());
                    SpannableStringBuilder str = new SpannableStringBuilder(
                            groupName);
                    while (matcher.find()) {
                        System.out.println("Pattern found from "
                                + matcher.start() + " to "
                                + (matcher.end() - 1));
                        str.setSpan(new ForegroundColorSpan(Color.RED),
                                matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                    holder.postedby.setText(str, TextView.BufferType.SPANNABLE);

                } else {

                    holder.postedby.setText(json_data.getString("groupName"));
                }

                // For example 0 hides the badge, 7 shows 7 and 150 shows 99+.
                count = Integer.parseInt(json_data.getString("unreadMsgCount").trim());

                if (count == 0) {
                    holder.count.setVisibility(View.GONE);

                } else {
                    if (count > 99) {
                        holder.count.setText("99+");
                        holder.count.setVisibility(View.VISIBLE);
                    } else {
                        holder.count.setText(String.valueOf(count));
                        holder.count.setVisibility(View.VISIBLE);
                    }

                }

                String givenDateString = json_data.getString("msgTime");
                // msgTime holds a date and a time joined by #@#; the row shows the time, two
                // spaces, then the date.
                String[] dateAry = givenDateString.split("#@#");
                String dateFromServer = HTTPService.EscapeHtmlSpecialCharsJSON(dateAry[0]);
                String timeFromServer = HTTPService.EscapeHtmlSpecialCharsJSON(dateAry[1]);

                String userMessage = json_data.getString("senderMsg").trim().toString();
                // Messages over 90 characters are cut to 80 plus three dots: a 95-character
                // message shows 83 characters, while one of 85 is shown whole.
                if (userMessage.length() > 90) {
                    String msg = userMessage.substring(0, 80) + "...";
                    holder.usermsg.setText(HTTPService.EscapeHtmlSpecialCharsJSON(msg));

                } else {
                    holder.usermsg.setText(HTTPService.EscapeHtmlSpecialCharsJSON(userMessage));

                }

                holder.time.setText(HTTPService.EscapeHtmlSpecialCharsJSON(timeFromServer + "  " + dateFromServer));
                // The listener captures this row's json_data and is replaced on every bind; an id
                // containing g opens the preview with type g, any other with type s.
                holder.userimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Image_Preview preview = new Image_Preview(getActivity());

                        try {
                            if (json_data.getString("messageId").contains("g")) {
                                senderImage = json_data.getString("senderImage");
                                Image_Preview.Image_Type = "g";


                            } else {
                                senderImage = json_data.getString("senderImage");
                                Image_Preview.Image_Type = "s";

                            }


                            preview.showDialog(getActivity(), senderImage);

                            Log.e("Personalblogmessage", "-->" + senderImage);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });


                // Rows whose messageId contains c get initials, call buttons and a presence dot;
                // all others only get the sender image loaded over a round background.
                if (json_data.getString("messageId").contains("c")) {
                    // Initials of the first one or two words of the name
                    String values[] = groupName.trim().split("\\s+");
                    if (values.length == 1) {
                        // For example Red team chat gives RT and a single word such as Sales gives
                        // S; Math.min keeps an empty name from throwing, since splitting it gives
                        // one empty word.
                        initials = values[0].substring(0, Math.min(1, values[0].length()));
                    } else {
                        initials = values[0].substring(0, 1) + values[1].substring(0, 1);

                    }


                    holder.iconText.setVisibility(View.VISIBLE);
                    holder.userimg.setVisibility(View.VISIBLE);
                    holder.userimg.setImageResource(R.drawable.bg_circle);
                    holder.userimg.setBackground(getResources().getDrawable(R.drawable.bg_circle));
                    // The colored circle with initials is the fallback; a non-empty
                    // senderImageType just below swaps it for the loaded picture.
                    holder.userimg.setColorFilter(getRandomMaterialColor("400"));
                    holder.iconText.setText(initials.toUpperCase());

                    if (!json_data.getString("senderImageType").trim().isEmpty()) {
                        holder.userimg.setColorFilter(null);
                        holder.iconText.setVisibility(View.INVISIBLE);
                        holder.onlineUser.setVisibility(View.INVISIBLE);
                        // The call buttons hidden here are shown again just below and the presence
                        // dot is set again afterwards, so only the initials stay hidden.
                        holder.calling_layout.setVisibility(View.INVISIBLE);

                        senderImage = json_data.getString("senderImage");
                        Glide.with(getActivity())
                                .load(senderImage).transform(new CircleTransform(getActivity()))

                                .into(holder.userimg);

                    }


                    holder.calling_layout.setVisibility(View.VISIBLE);
                    // The sender id is stored as the button's view id and the image in its tag so
                    // the click handler can recover both from the clicked view; senderId must
                    // parse as an int.
                    holder.audio_calling.setId(Integer.parseInt(json_data.getString("senderId")));
                    holder.audio_calling.setTag(json_data.getString("senderImage"));
                    holder.audio_calling.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    Toast.makeText(getActivity(), "Implementing Functionality", Toast.LENGTH_SHORT).show();
                                                                    String callee_user_id = String.valueOf(view.getId());
                                                                    // true means the callee is in do-not-disturb mode,
                                                                    // and then no call starts; checkUserStatus already
                                                                    // shows its own toast.
                                                                    boolean result = checkUserStatus(callee_user_id);
                                                                    if (!result) {
                                                                        EntityBareJid jid = null;
                                                                        String videotojid = "";
                                                                        String videofromjid = "";
                                                                        String domain = "";
                                                                        // An appURL containing newtest or beta selects the
                                                                        // devchat domain, anything else the chat domain;
                                                                        // both sides of the single bar are evaluated, with
                                                                        // the same result as a logical or.
                                                                        if (appBean.appURL.contains("newtest") | appBean.appURL.contains("beta")) {
                                                                            domain = "@devchat.chatapp.example";
                                                                        } else {
                                                                            domain = "@chat.chatapp.example";
                                                                        }
                                                                        try {
                                                                            // If the id fails JID preparation, the exception is
                                                                            // only logged and the call screen still starts, with
                                                                            // empty jid strings and the jid extra set to the
                                                                            // text null.
                                                                            jid = JidCreate.entityBareFrom(callee_user_id + domain);
                                                                            videotojid = callee_user_id + domain;
                                                                            videofromjid = appBean.userId + domain;
                                                                        } catch (XmppStringprepException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        Intent videocall_intent = new Intent(getActivity(), CallActivityChat.class);
                                                                        videocall_intent.putExtra("isInitiator", true);
                                                                        videocall_intent.putExtra("videotojid", videotojid);
                                                                        videocall_intent.putExtra("videofromjid", videofromjid);
                                                                        videocall_intent.putExtra("jid", String.valueOf(jid));
                                                                        // The audio button sends A; the video button below
                                                                        // sends AV with otherwise identical extras.
                                                                        videocall_intent.putExtra("callType", "A");
                                                                        videocall_intent.putExtra("image", view.getTag().toString());
                                                                        startActivity(videocall_intent);
                                                                        System.out.println(" so what is happening ");

                                                                    }
                                                                }
                                                            }
                    );
                    holder.video_calling.setId(Integer.parseInt(json_data.getString("senderId")));
                    holder.video_calling.setTag(json_data.getString("senderImage"));
                    // Same flow as the audio button, differing only in the callType extra.
                    holder.video_calling.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    Toast.makeText(getActivity(), "Implementing Functionality", Toast.LENGTH_SHORT).show();
                                                                    String callee_user_id = String.valueOf(view.getId());
                                                                    boolean result = checkUserStatus(callee_user_id);
                                                                    if (!result) {
                                                                        EntityBareJid jid = null;
                                                                        String videotojid = "";
                                                                        String videofromjid = "";
                                                                        String domain = "";
                                                                        if (appBean.appURL.contains("newtest") | appBean.appURL.contains("beta")) {
                                                                            domain = "@devchat.chatapp.example";
                                                                        } else {
                                                                            domain = "@chat.chatapp.example";
                                                                        }
                                                                        try {
                                                                            jid = JidCreate.entityBareFrom(callee_user_id + domain);
                                                                            videotojid = callee_user_id + domain;
                                                                            videofromjid = appBean.userId + domain;
                                                                        } catch (XmppStringprepException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        Intent videocall_intent = new Intent(getActivity(), CallActivityChat.class);
                                                                        videocall_intent.putExtra("isInitiator", true);
                                                                        videocall_intent.putExtra("videotojid", videotojid);
                                                                        videocall_intent.putExtra("videofromjid", videofromjid);
                                                                        videocall_intent.putExtra("jid", String.valueOf(jid));
                                                                        videocall_intent.putExtra("callType", "AV");
                                                                        videocall_intent.putExtra("image", view.getTag().toString());
                                                                        startActivity(videocall_intent);
                                                                        System.out.println(" so what is happening video ");

                                                                    }
                                                                }


                                                            }
                    );
                    // available and unavailable show the online or offline dot; the 0 and
                    // empty-string results of knowUserStatus hide it.
                    String status_value = knowUserStatus(json_data);
                    System.out.println("current Json " + status_value + " " + json_data.getString("groupName"));
                    if (status_value.equals("available")) {

                        System.out.println("current Json let me show online");
                        holder.onlineUser.setVisibility(View.VISIBLE);
                        holder.onlineUser.setImageResource(R.drawable.online);
                    } else if (status_value.equals("unavailable")) {
                        System.out.println("current Json let me show offline");
                        holder.onlineUser.setVisibility(View.VISIBLE);
                        holder.onlineUser.setImageResource(R.drawable.offline);


                    } else {
                        System.out.println("current Json let me show nothing");
                        holder.onlineUser.setVisibility(View.INVISIBLE);

                    }
                } else {
                    // A recycled view may carry the other branch's changes, so each of them is
                    // reset here: initials, dot, call buttons and color filter.
                    holder.iconText.setVisibility(View.INVISIBLE);
                    holder.onlineUser.setVisibility(View.INVISIBLE);
                    holder.calling_layout.setVisibility(View.INVISIBLE);
                    holder.userimg.setColorFilter(null);
                    holder.userimg.setBackground(getResources().getDrawable(R.drawable.chat_round));
                    senderImage = json_data.getString("senderImage");
                    // Glide loads the picture asynchronously into this row's image view, showing
                    // user1 until it arrives.
                    Glide.with(getActivity())
                            .load(senderImage).placeholder(R.drawable.user1).transform(new CircleTransform(getActivity()))


                            .into(holder.userimg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();

            }

            return convertView;
        }
    }


    /**
     * Maps the row's userStatus to available or unavailable; any other value gives 0, and a
     * missing key, as for a sender not in the roster, gives an empty string.
     */
    private String knowUserStatus(JSONObject json_data) {
        try {
            if (json_data.getString("userStatus").equals("available")) {
                return "available";
            } else if (json_data.getString("userStatus").equals("unavailable")) {
                return "unavailable";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return "0";
    }


    /**
     * Holds one row's child views; it is stored as the row view's tag at inflation and reused when
     * the view is recycled.
     */
    public class ViewHolder {
        ImageView userimg, onlineUser, audio_calling, video_calling;
        TextView usermsg, postedby, time, count, iconText;
        RelativeLayout calling_layout;

    }

    // Returns true when the first matching roster contact is in do-not-disturb mode
    private boolean checkUserStatus(String callee_user_id) {
        // Scans the roster for the entry whose local part equals the callee id; an id not in the
        // roster gives false, so the call goes ahead.
        Roster roster = Roster.getInstanceFor(RoosterConnectionChat.mConnection);
        for (RosterEntry entry : roster.getEntries()) {
            Presence presence = roster.getPresence(entry.getJid());
            Presence.Type userType = presence.getType();
            Presence.Mode mode = presence.getMode();
            if (callee_user_id.equals(entry.getJid().getLocalpartOrNull().toString())) {
                // Only the mode decides the result; the presence type read above plays no part in
                // it.
                if (mode.toString().equals("dnd")) {
                    Toast.makeText(getActivity(), "User is Busy!", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
