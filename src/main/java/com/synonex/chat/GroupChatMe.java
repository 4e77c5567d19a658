/*
 * Runs one XMPP multi-user chat room on screen. It picks the group from the launching intent or
 * from MessageDelegateChat's static fields, joins the room through Smack, and loads stored history
 * over HTTP into thirteen parallel lists that back an EfficientAdapter. Messages typed here go to
 * the room first and are then posted to the ChatAuth endpoint, while messages from other members
 * come in through setListAdapterFromDelegate and are appended as rows. A swipe pulls older pages
 * of 20 and places them above the current rows, with msgIndex as the offset. onPause and onResume
 * work as a pair: the pause resets the offset and flags a reload, and the next resume clears the
 * lists and, if flagged, fetches history again.
 */
package com.synonex.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synonex.chat.Delegate.MessageDelegateChat;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.checkinternet.CircleTransform;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.SKLoader;
import com.synonex.chat.services.UtilCollections;
import com.synonex.chat.services.toastProvider;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Activity for a single group room. It listens for swipe-to-refresh, which loads older history,
 * and for connectivity changes, which show or hide the server dialog.
 */
public class GroupChatMe extends Activity implements SwipeRefreshLayout.OnRefreshListener, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Static, so other classes read the current room through the class rather than an instance.
     * Each way of opening the screen, and onNewIntent, overwrites all three.
     */
    public static String groupId = "", groupName = "", idofuser = "";
    public static SharedPreferences appPrefs;
    public static JSONArray userJSONStrings;
    /**
     * Static and never cleared here. Members of several groups collect in the same map, and a
     * repeated id keeps the name stored last.
     */
    public static HashMap<Integer, String> userNamesById = new HashMap<Integer, String>();
    /**
     * Set in onCreate and reset to null in onDestroy, so a non-null value means an instance has
     * been created and not yet destroyed.
     */
    public static GroupChatMe groupChatContext;
    final int createGroupDialogID = 1;
    public ImageView send, camera_new;
    public EfficientAdapter ea;
    ImageView imgView, video, audio, groupHeader;
    String memberNames = "";
    MultiUserChat groupMuc;
    String fromuser = "";
    MediaPlayer mp;
    TextView gName;
    String messages = null, fromName = null;
    String ResponseResult = "";
    String pos = "";
    private Bundle extras;
    String extensionToSend = "";
    /**
     * Parallel lists where one index is one chat row; the same index in each list describes the
     * same message. Every path that adds a message adds exactly one entry to all thirteen, and
     * onResume clears all thirteen, so their lengths stay equal.
     */
    ArrayList<String> msgData, msgDataFrom, msgTimeStamp, senderName, msgType, filePath, ioType, duration, msgId, callTypeList, hlightData, recordedData, eventText;
    private ListView chatList;
    ProgressBar progressBar;
    String userArray = "";
    TextView status_check;
    EditText msgText;
    SKLoader toPass, imageLoader;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Offset of the history page requested from the server. fetchData raises it by 20 for each
     * older page, and onPause resets it to 0 so the next full load starts again from the newest
     * page.
     */
    int msgIndex;
    /**
     * Starts at 2, which makes refresh() only log. fetchData sets it to 0 and a finished
     * older-page load sets it to 1; refresh() starts a fetch only for those two values.
     */
    int update = 2;
    RelativeLayout rl;
    private View.OnClickListener dialogAddGroupButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };
    /**
     * Set to true by intialise and to false by onPause. onResume reloads history only when it
     * finds false, which happens when the activity is resumed after a pause rather than on the
     * first resume.
     */
    private boolean reloadAftercall;
    String serverDomainGc = "";
    private Handler mHandler = new Handler();
    /**
     * Passed unchanged to every EfficientAdapter built here, with the value 0.
     */
    int packet1 = 0;
    Dialog dialog = null;
    EditText dialogTextBox = null;
    Button dialogCreateGroupButton = null;

    /**
     * groupChatContext is assigned before anything else, and setContentView must run before
     * intialise because intialise looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        groupChatContext = this;
        appBean.chat = "chat";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_message);
        intialise();
        checkConnection();
    }

    @Override
    protected void onNewIntent(Intent data) {
        // Repoints the open screen at the group whose id and name MessageDelegateChat holds in
        // static fields. The room id is reused as idofuser and appBean.roomid, so the
        // incoming-message tone check compares against the new group.
        super.onNewIntent(data);
        groupId = MessageDelegateChat.groupIdSource;
        groupName = MessageDelegateChat.groupName;
        idofuser = MessageDelegateChat.groupIdSource;
        appBean.roomid = idofuser;
        pos = "onCreate";
        System.out.println("groupId groupName onNewIntent one" + "" + MessageDelegateChat.groupIdSource + " " + MessageDelegateChat.groupName + " " + idofuser + "      " + msgData.size());
        System.out.println("groupId groupName onNewIntent two" + "" + groupId + " " + groupName + " " + idofuser + "      " + msgData.size());

        GroupChatMe.this.runOnUiThread(new Runnable() {
            public void run() {
                // memberNames is cleared first because getRoomDetails appends every member name to
                // it.
                memberNames = "";
                System.out.println(" lets run on UI thread ");
                getParticipants();
            }
        });

        // The header image, name and details click handler are all rebound to the new group.
        // Unlike the first load, the image is cached on disk with DiskCacheStrategy.ALL.
        groupHeader = (ImageView) findViewById(R.id.imageView2);
        Glide.with(getApplicationContext()).load(MessageDelegateChat.groupImage).
                placeholder(R.drawable.userimggroup).thumbnail(0.5f).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleTransform(GroupChatMe.this)).into(groupHeader);
        gName.setText(groupName);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatMe.this, GroupDetails.class);
                intent.putExtra("image", MessageDelegateChat.groupImage);
                intent.putExtra("name", groupName);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }
        });
        // Rejoins using the same steps as intialise, so extensionToSend must already be set. The
        // nickname has the form user_<userId>_<loggedInName>_<extension>, which
        // setListAdapterFromDelegate later splits on "_" to recover the sender id and name.
        MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(RoosterConnectionChat.mConnection);
        try {
            String serverDomain = "";
            // An appURL containing "newtest" or "beta" selects the development MUC service domain;
            // any other URL selects the production one. sendMessage repeats the same choice when
            // it addresses the message.
            if (appBean.appURL.contains("newtest") || appBean.appURL.contains("beta")) {
                serverDomain = "@mucr.devchat.chatapp.example";
            } else {
                serverDomain = "@mucr.chat.chatapp.example";
            }
            EntityBareJid jid = JidCreate.entityBareFrom(groupId + serverDomain);
            Resourcepart resourcepart = Resourcepart.from("user_" + appBean.userId + "_" + appBean.loggedInName + "_" + extensionToSend);
            groupMuc = manager.getMultiUserChat(jid);
            // The join failure has its own catch so the invitation listener below is still
            // registered when the server refuses the join.
            try {
                groupMuc.join(resourcepart);
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            }
            manager.addInvitationListener(new InvitationListener() {
                public void invitationReceived(XMPPConnection connection, MultiUserChat chat, EntityJid inviter, String reason, String password, Message message, MUCUser.Invite invite) {
                    String body = message.getBody();
                    Html.fromHtml(body);
                }
            });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (MultiUserChatException.NotAMucServiceException e) {
            e.printStackTrace();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the whole screen in a fixed order: the row lists, the group chosen from the intent
     * extras, the member line, the input views and their listeners, the file extension used in the
     * nickname, the room join, and finally the first history load.
     */
    private void intialise() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Pull-to-refresh stays disabled until getChatMessages starts and enables it.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The lists are created here, before anything that adds to them, and are reused for the
        // life of the activity.
        msgData = new ArrayList<String>();
        msgDataFrom = new ArrayList<String>();
        senderName = new ArrayList<String>();
        msgType = new ArrayList<String>();
        filePath = new ArrayList<String>();
        msgTimeStamp = new ArrayList<String>();
        ioType = new ArrayList<String>();
        duration = new ArrayList<String>();
        msgId = new ArrayList<String>();
        callTypeList = new ArrayList<String>();
        hlightData = new ArrayList<String>();
        recordedData = new ArrayList<String>();
        eventText = new ArrayList<String>();

        // update is still 2 at this point, so this call only writes a log line.
        refresh();

        extras = getIntent().getExtras();
        send = (ImageView) findViewById(R.id.sendmessage);
        video = (ImageView) findViewById(R.id.video);
        // Video, audio, camera and upload controls are hidden on this group screen.
        video.setVisibility(View.GONE);
        audio = (ImageView) findViewById(R.id.audio);
        audio.setVisibility(View.GONE);
        groupHeader = (ImageView) findViewById(R.id.imageView2);
        ImageView cloud_new = (ImageView) findViewById(R.id.uploadwhilechat);
        ((ImageView) findViewById(R.id.camera_new)).setVisibility(View.GONE);
        cloud_new.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        progressBar.setVisibility(View.GONE);
        appBean.chatFrom = "group";
        toPass = new SKLoader(this, R.drawable.defaultuserimage);
        reloadAftercall = true;
        status_check = (TextView) findViewById(R.id.status_check);
        // The naviFrom extra decides where the group comes from. "chatGrp" carries the member
        // list, id and name in extras; "msggrp" carries msggrpId and username; "notification" and
        // "groupmsg" end with the values held by MessageDelegateChat. Any other value keeps
        // whatever the static fields held before.
        if (extras.getString("naviFrom").trim().equals("chatGrp")) {
            userArray = extras.getString("userArray");
            groupId = extras.getString("groupId");
            groupName = extras.getString("groupName");
            appBean.groupName = groupName;
            appBean.groupId = groupId;
            appBean.roomid = groupId;
            pos = "onCreate";
            try {
                // Fills userNamesById with userId, parsed as an int, mapped to "firstName last_name" for
                // each member in userArray.
                userJSONStrings = new JSONArray(userArray);
                // For example, an entry with userId "7", firstName "Ann" and last_name "Lee"
                // stores 7 mapped to "Ann Lee". A JSON error stops the loop but keeps the entries
                // already stored.
                for (int i = 0; i < userJSONStrings.length(); i++) {
                    String userId = userJSONStrings.getJSONObject(i).getString("userId");
                    String userName = userJSONStrings.getJSONObject(i).getString("firstName") + " " + userJSONStrings.getJSONObject(i).getString("last_name");
                    userNamesById.put(Integer.parseInt(userId), userName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Header images loaded at startup skip Glide's disk cache, so a changed group icon is
            // shown on the next open.
            Glide.with(getApplicationContext()).load(extras.getString("groupIcon")).
                    placeholder(R.drawable.userimggroup)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new CircleTransform(getApplicationContext())).into(groupHeader);
            System.out.println("groupId groupName through chatGrp " + groupId + " " + groupName);
        } else if (extras.getString("naviFrom").trim().equals("msggrp")) {
            groupId = extras.getString("msggrpId");
            groupName = extras.getString("username");
            idofuser = extras.getString("msggrpId");
            appBean.roomid = idofuser;
            pos = "onCreate";
            System.out.println("groupId groupName through msgGrp " + groupId + " " + groupName);
            Glide.with(getApplicationContext()).load(extras.getString("groupIcon")).
                    placeholder(R.drawable.userimggroup)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new CircleTransform(getApplicationContext())).into(groupHeader);
        } else if (extras.getString("naviFrom").trim().equals("notification")) {
            groupId = MessageDelegateChat.groupIdSource;
            groupName = MessageDelegateChat.groupName;
            idofuser = MessageDelegateChat.groupIdSource;
            appBean.roomid = idofuser;
            pos = "onCreate";
            Glide.with(getApplicationContext()).load(MessageDelegateChat.groupImage).
                    placeholder(R.drawable.userimggroup)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new CircleTransform(getApplicationContext())).into(groupHeader);
            System.out.println("groupId groupName through notification " + groupId + " " + groupName + idofuser);
        } else if (extras.getString("naviFrom").trim().equals("groupmsg")) {

            groupId = extras.getString("msgGrpId");
            groupName = extras.getString("groupName");
            idofuser = extras.getString("msgFromUserId");
            groupId = MessageDelegateChat.groupIdSource;
            groupName = MessageDelegateChat.groupName;
            idofuser = MessageDelegateChat.groupIdSource;
            appBean.roomid = idofuser;
            pos = "onCreate";
            Glide.with(getApplicationContext()).load(MessageDelegateChat.groupImage).
                    placeholder(R.drawable.userimggroup)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new CircleTransform(getApplicationContext())).into(groupHeader);
            System.out.println("groupId groupName through notification " + groupId + " " + groupName + idofuser);

        } else {
            System.out.println("groupId groupName through nothing " + groupId + " " + groupName);
        }
        // Starts the room-details request, which shows a blocking progress dialog and fills the
        // member line under the group name.
        getParticipants();
        gName = (TextView) findViewById(R.id.textView1);
        gName.setText(groupName);

        imgView = (ImageView) findViewById(R.id.imageView1);
        msgText = (EditText) findViewById(R.id.editInp);

        // The send button is shown only while the box has text; the TextWatcher below keeps this
        // in step on every edit.
        if (msgText.getText().length() > 0) {
            send.setVisibility(View.VISIBLE);
        } else {
            send.setVisibility(View.GONE);

        }
        msgText.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Enter sends, and returning true consumes it so no newline
                // is added to the box. Other keys return false and reach the EditText as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        msgText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    send.setVisibility(View.GONE);
                } else {
                    send.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Clicking the header opens GroupDetails with the icon from the extras. onNewIntent
        // replaces this listener with one that passes MessageDelegateChat's image instead.
        rl = (RelativeLayout) findViewById(R.id.userImageLayout);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(GroupChatMe.this, GroupDetails.class);
                intent.putExtra("image", extras.getString("groupIcon"));
                intent.putExtra("name", groupName);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }
        });
        chatList = (ListView) findViewById(R.id.chatList);
        // The query string is cut at the last "?" and the text after the last "." becomes the
        // extension. For example "files/pic.jpg?v=1" becomes "files/pic.jpg" and then "jpg". With
        // no "." at all, lastIndexOf gives -1 and the whole path is used.
        if (appBean.lighttpdPath.contains("?")) {
            appBean.lighttpdPath = appBean.lighttpdPath.substring(0, appBean.lighttpdPath.lastIndexOf("?"));
        }
        extensionToSend = appBean.lighttpdPath.substring((appBean.lighttpdPath.lastIndexOf(".") + 1), appBean.lighttpdPath.length());
        mp = MediaPlayer.create(GroupChatMe.this, R.raw.sendtone);
        msgText = (EditText) findViewById(R.id.editInp);
        // The outgoing tone is controlled by the needOutgoingMessageTone preference, which counts
        // as on when it has never been set.
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage();
                msgText.setText("");
                SharedPreferences prefs = getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
                if (prefs.getBoolean("needOutgoingMessageTone", true)) {
                    mp.start();
                }
            }
        });

        // The room JID is groupId plus the MUC domain, and the nickname encodes the user id, name
        // and file extension. groupMuc is kept for sendMessage.
        MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(RoosterConnectionChat.mConnection);
        try {
            String serverDomain = "";
            if (appBean.appURL.contains("newtest") || appBean.appURL.contains("beta")) {
                serverDomain = "@mucr.devchat.chatapp.example";
            } else {
                serverDomain = "@mucr.chat.chatapp.example";
            }
            EntityBareJid jid = JidCreate.entityBareFrom(groupId + serverDomain);
            Resourcepart resourcepart = Resourcepart.from("user_" + appBean.userId + "_" + appBean.loggedInName + "_" + extensionToSend);
            groupMuc = manager.getMultiUserChat(jid);
            try {
                groupMuc.join(resourcepart);
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            }
            manager.addInvitationListener(new InvitationListener() {
                public void invitationReceived(XMPPConnection connection, MultiUserChat chat, EntityJid inviter, String reason, String password, Message message, MUCUser.Invite invite) {
                    String body = message.getBody();
                    Html.fromHtml(body);
                }
            });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (MultiUserChatException.NotAMucServiceException e) {
            e.printStackTrace();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        try {
            // History is requested only when the XMPP connection object exists; otherwise the list
            // stays empty until a later reload.
            if (RoosterConnectionChat.mConnection != null)
                new getChatMessages().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new request. memberNames only grows, so a caller that wants a fresh
     * member line must clear it first, as onNewIntent does.
     */
    private void getParticipants() {
        new getRoomDetails().execute();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is read from CreateGroupClass; when it is set, this screen closes on return
        // instead of showing a group that may have been changed or removed.
        if (CreateGroupClass.refreshCreateOrDelete) {
            finish();
        }
    }

    /**
     * Builds the member line from the cached appBean.groupinfo rather than from the server. It
     * stops at the first entry whose groupId matches, and an entry that fails to parse is skipped
     * while the loop goes on to the next one.
     */
    private void participants() {
        for (int k = 0; k < appBean.groupinfo.length(); k++) {
            try {
                if (appBean.groupinfo.getJSONObject(k).getString("groupId").equals(groupId)) {
                    JSONArray jsonArr = new JSONArray();
                    jsonArr = appBean.groupinfo.getJSONObject(k).getJSONArray("groupUsers");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject objDet = jsonArr.getJSONObject(i);
                        memberNames += objDet.getString("userName") + ", ";
                    }
                    if (jsonArr.length() > 0)
                        status_check.setText(memberNames.substring(0, memberNames.length() - 2));
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        System.out.println("  lets run on UI thread groupId groupName onNewIntent two" + "" + groupId + " " + groupName + " " + idofuser + "      " + msgData.size());
    }

    private void refresh() {
        // Only the values 0 and 1, set by fetchData and by the older-page load, start a fetch. The
        // post defers it until the layout can show the spinner.
        if (update == 1 || update == 0) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {

                    // is refreshing will show the on running progressbar on the top of the screen
                    swipeRefreshLayout.setRefreshing(true);

                    // task to fetch data from server
                    fetchData();
                }
            });
        } else {
            Log.d("swipeRefreshLayout", "===>swipeRefreshLayout" + update);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen for connectivity callbacks on every resume, so
        // onNetworkConnectionChanged goes to the screen currently in front.
        CustomApplication.getInstance().setConnectivityListener(this);
        System.out.println("groupId groupName onResume " + "" + groupId + " " + groupName + " " + idofuser + " " + msgData.size());
        // Every row list is emptied, so a reload rebuilds the chat from the server instead of
        // adding duplicates.
        msgData.clear();
        msgDataFrom.clear();
        senderName.clear();
        eventText.clear();
        msgType.clear();
        ioType.clear();
        duration.clear();
        msgId.clear();
        callTypeList.clear();
        filePath.clear();
        msgTimeStamp.clear();
        hlightData.clear();
        recordedData.clear();
        System.out.print("ActualURL -->" + reloadAftercall);
        // The flag is reset before the load so that only one reload starts per pause.
        if (reloadAftercall == false) {
            reloadAftercall = true;
            new getChatMessages().execute();
        }
    }

    private void checkConnection() {
        // Shows or hides the server dialog for the state at creation time; later changes arrive
        // through onNetworkConnectionChanged.
        ConnectionDetector.server_showDialog(ConnectivityReceiver.isConnected(), GroupChatMe.this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        ConnectionDetector.server_showDialog(isConnected, GroupChatMe.this);
    }

    public void sendMessage() {
        // The message object is taken from the room before the text is read, and the box is
        // cleared even when nothing is sent.
        org.jivesoftware.smack.packet.Message msg = groupMuc.createMessage();
        messages = msgText.getText().toString();
        msgText.setText("");
        fromuser = "me";
        // Text that is only whitespace, such as "   ", is dropped, as is any text while the
        // connection object is null.
        if (messages != null && messages.trim().length() > 0 && RoosterConnectionChat.mConnection != null) {
            Date now = new Date();
            // The 24-hour time goes to the server in saveUserMessage, and the 12-hour time is what
            // the row shows.
            String time24 = UtilCollections.convertTo24HourFormat(now);
            String time12 = UtilCollections.convertTo12HourFormat(now);
            if (appBean.appURL.contains("newtest") || appBean.appURL.contains("beta")) {
                serverDomainGc = "@mucr.devchat.chatapp.example";
            } else {
                serverDomainGc = "@mucr.chat.chatapp.example";
            }
            msg.setBody(messages);
            msg.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
            // The address is the room JID followed by "/" and this user's nickname, built the same
            // way as the one used for the join.
            msg.setTo("" + groupId + serverDomainGc + "/user_" + appBean.userId + "_" + appBean.loggedInName + "_" + extensionToSend);
            try {
                groupMuc.sendMessage(msg);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                e.printStackTrace();
                // A message that did not go out is neither listed nor stored.
                toastProvider.showShortToast(this, "Could not send message");
                return;
            }
            // The timestamp is added here because setListAdapter adds every other column but not
            // the time.
            msgTimeStamp.add(time12);
            // Own rows record the user id as sender, while fromuser "me" tells the new adapter
            // that the latest row is outgoing.
            fromName = appBean.userId;

            setListAdapter();
            // Storing on the server happens only after the room send succeeded and the row was
            // shown.
            new saveUserMessage(messages, time24).execute();
        }
    }

    /**
     * Appends one outgoing text row from messages and fromName and builds a new adapter over the
     * same lists. The caller must add the timestamp first so all columns stay the same length.
     */
    private void setListAdapter() {
        msgType.add("text");
        ioType.add("");
        duration.add("");
        msgId.add("");
        callTypeList.add("");
        filePath.add("");
        hlightData.add("");
        recordedData.add("");
        eventText.add("");
        msgData.add(messages);
        msgDataFrom.add(fromName);
        senderName.add(appBean.userName);
        ea = new EfficientAdapter(GroupChatMe.this, R.layout.rounded_image_chat, msgData, msgDataFrom, msgTimeStamp, fromuser, pos, packet1, extras.getString("imgUrl"), senderName, toPass, msgType, filePath, ioType, callTypeList, duration, msgId, hlightData, recordedData, eventText);
        chatList.setAdapter(ea);
    }

    /**
     * Reads the sender from the resource part of the room address. For example
     * "room@service/user_42_Ann_png" splits on "/" into the room and "user_42_Ann_png", then on
     * "_" into user, 42, Ann and png, giving id "42" and name "Ann". Addresses that are too short
     * are ignored.
     */
    public void setListAdapterFromDelegate(org.jivesoftware.smack.packet.Message message) {
        if (message.getFrom() == null) {
            return;
        }
        String[] fromNameArray = message.getFrom().toString().split("/");
        if (fromNameArray.length < 2) {
            return;
        }
        String[] fromUserArray = fromNameArray[1].split("_");
        if (fromUserArray.length < 3) {
            return;
        }
        String fromId = fromUserArray[1];
        String displayName = fromUserArray[2];
        // Messages whose id matches the logged-in user are skipped, since sendMessage already
        // listed them.
        if (fromId.equals(appBean.userId)) {

        } else {
            SharedPreferences prefs = getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
            // The tone plays only when the preference is on, which is the default, and
            // appBean.roomid still names this room; onBackPressed sets it to "0".
            if (prefs.getBoolean("needIncomingMessageTone", true))
                if (appBean.roomid.equals(idofuser)) {
                    mp.start();
                }
            Date now = new Date();
            String time12 = UtilCollections.convertTo12HourFormat(now);
            // Incoming rows use the display name for both sender columns and the time of arrival
            // on this device, not a server time.
            msgData.add(message.getBody());
            msgDataFrom.add(displayName);
            senderName.add(displayName);
            msgType.add("text");
            ioType.add("");
            duration.add("");
            msgId.add("");
            callTypeList.add("");
            hlightData.add("");
            recordedData.add("");
            eventText.add("");
            filePath.add("");
            msgTimeStamp.add(time12);
            messages = message.getBody();
            // The Handler was created with the activity, so the new adapter is attached on the
            // main thread, which view changes require.
            mHandler.post(new Runnable() {

                public void run() {
                    fromuser = "other";
                    ea = new EfficientAdapter(GroupChatMe.this, R.layout.rounded_image_chat, msgData, msgDataFrom, msgTimeStamp, fromuser, pos, packet1, extras.getString("imgUrl"), senderName, toPass, msgType, filePath, ioType, callTypeList, duration, msgId, hlightData, recordedData, eventText);
                    chatList.setAdapter(ea);
                }

            });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 builds a dialog. Any other id returns whatever the dialog field last held,
        // which is null if no dialog was built yet.
        switch (id) {
            case createGroupDialogID:
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.create_group);
                dialog.setTitle("Group");
                dialogTextBox = (EditText) dialog.findViewById(R.id.dialogTextBox);
                dialogTextBox.setText("");
                dialogCreateGroupButton = (Button) dialog.findViewById(R.id.dialogupdate);
                dialogCreateGroupButton.setOnClickListener(dialogAddGroupButtonListener);
                dialogCreateGroupButton.setText("Create");
                break;
        } // switch (id)
        return dialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing appBean.chat and setting roomid to "0" marks that no group room is open any
        // more; the chatGrp case sets chat back to "chat" after finishing.
        appBean.chat = "";
        appBean.roomid = "0";
        if (extras.getString("naviFrom").equals("chatGrp")) {
            finish();
            appBean.chat = "chat";
        } else if (extras.getString("naviFrom").equals("messagetab") || extras.getString("naviFrom").equals("msggrp")) {
            // Coming back from the messages tab sets Tab1Fragment.referesh so that screen can
            // reload its list.
            Tab1Fragment.referesh = true;
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        fetchData();
    }

    // method used to display more data from the server
    private void fetchData() {
        if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
            // The swipe spinner is stopped at once; the progress bar shown by
            // getChatMessagesOnScroll takes its place.
            swipeRefreshLayout.setRefreshing(false);
            msgIndex = msgIndex + 20;
            new getChatMessagesOnScroll().execute();
            update = 0;
        } else {
            toastProvider.showShortToast(this, "No Internet Connection");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference marks that no live group screen exists.
        groupChatContext = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together these make the next onResume clear the lists and load the newest page from
        // offset 0.
        reloadAftercall = false;
        msgIndex = 0;
    }

    /**
     * Stores one sent message on the server with the act insertGChatMsg. It runs after the message
     * has gone to the room and does not change the list.
     */
    public class saveUserMessage extends AsyncTask<Void, Integer, Void> {
        String msg = "";
        String time = "";

        public saveUserMessage(String message, String sentTime) {
            msg = message;
            time = sentTime;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The time field is sent as "<24-hour time>###<dd-MM-yyyy>" together with the device's
            // offset from localOffsetTime.
            String dateStamp = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "insertGChatMsg"));
            nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
            nameValuePairs.add(new BasicNameValuePair("sender", appBean.userId));
            nameValuePairs.add(new BasicNameValuePair("message", msg));
            nameValuePairs.add(new BasicNameValuePair("time", "" + time + "###" + dateStamp));
            nameValuePairs.add(new BasicNameValuePair("timeZone", ConnectionDetector.localOffsetTime()));
            appPrefs = PreferenceManager.getDefaultSharedPreferences(GroupChatMe.this);

            try {
                appBean.chatUrl = "https://" + appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                ResponseResult = HTTPService.executeHttpPost(appBean.chatUrl, nameValuePairs, getApplicationContext());

            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }

            return null;
        }


    }

    /**
     * Loads the room's members from the server and writes their names under the title. The
     * progress dialog opens before the request and closes when it finishes, whether or not parsing
     * succeeds.
     */
    private class getRoomDetails extends AsyncTask<Void, Integer, Void> {
        String ResponseResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(GroupChatMe.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Loading... Please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "getMUCRoomDetails"));
            nameValuePairs.add(new BasicNameValuePair("mucId", groupId));
            try {
                appPrefs = PreferenceManager.getDefaultSharedPreferences(GroupChatMe.this);
                // Without a connection no request is sent, and ResponseResult stays empty.
                if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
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

            JSONArray jsonArr = new JSONArray();
            try {
                // Only the first object of the reply array is read, and its groupUsers list gives
                // the names.
                jsonArr = new JSONArray(ResponseResult).getJSONObject(0).getJSONArray("groupUsers");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject objDet = jsonArr.getJSONObject(i);
                    memberNames += objDet.getString("userName") + ", ";
                }
                // Names are joined with ", " and the last two characters are cut, so "Ann, Bob, "
                // becomes "Ann, Bob". A reply with no users leaves the line as it is.
                if (jsonArr.length() > 0)
                    status_check.setText(memberNames.substring(0, memberNames.length() - 2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one older page of up to 20 messages at offset msgIndex and places it above the rows
     * already shown. Touches on the window are blocked while it runs.
     */
    public class getChatMessagesOnScroll extends AsyncTask<Void, Integer, Void> {
        String ResponseResult = "";
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "getGHisMsg"));
            nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
            nameValuePairs.add(new BasicNameValuePair("indexRg", "" + msgIndex));
            nameValuePairs.add(new BasicNameValuePair("noOfMsgReq", "" + 20));
            nameValuePairs.add(new BasicNameValuePair("localTZone", ConnectionDetector.localOffsetTime()));

            appPrefs = PreferenceManager.getDefaultSharedPreferences(GroupChatMe.this);

            try {
                appBean.chatUrl = "https://" + appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                ResponseResult = HTTPService.executeHttpPost(appBean.chatUrl, nameValuePairs, getApplicationContext());
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
            update = 1;
            JSONArray jsonarray;
            try {
                // The plain-text reply "No latest msg" means there is nothing older; a toast is
                // shown and the lists are left as they are.
                if (ResponseResult.trim().equals("No latest msg")) {
                    toastProvider.showToast(GroupChatMe.this, "No Messages found");
                } else {
                    JSONObject json_obj;
                    jsonarray = new JSONArray(ResponseResult);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        json_obj = jsonarray.getJSONObject(i);


                        // Each item goes to index i, so a page [a, b] placed on rows [x, y] gives
                        // [a, b, x, y] and keeps the server's order. The columns that only hold ""
                        // are appended instead; since all their entries are equal, the rows still
                        // line up.
                        msgData.add(0 + i, json_obj.getString("message"));
                        msgDataFrom.add(0 + i, json_obj.getString("sender"));
                        senderName.add(0 + i, json_obj.getString("senderName"));
                        msgType.add(0 + i, json_obj.getString("messageType"));
                        ioType.add("");
                        duration.add("");
                        msgId.add(0 + i, json_obj.getString("messageId"));
                        hlightData.add("");
                        recordedData.add("");
                        eventText.add("");
                        callTypeList.add("");
                        filePath.add(0 + i, json_obj.getString("filePath"));
                        String time = json_obj.getString("time");
                        // The server time has the form "<time>#@#<date>", and the row shows
                        // "<date> <time>" after both parts are HTML-escaped.
                        String timeArray[] = time.split("#@#");
                        time = HTTPService.EscapeHtmlSpecialCharsJSON(timeArray[0]);
                        String date = HTTPService.EscapeHtmlSpecialCharsJSON(timeArray[1]);
                        msgTimeStamp.add(0 + i, date + " " + time);
                    }
                }
                // ea is still null when the first load found no history.
                if (ea != null)
                    ea.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ea != null)
                ea.notifyDataSetChanged();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Loads the newest page of history at offset msgIndex, appends it in server order and builds a
     * new adapter over the lists. Starting this load also enables pull-to-refresh for older pages.
     */
    public class getChatMessages extends AsyncTask<Void, Integer, Void> {
        String ResponseResult = "";
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Touch input is blocked until onPostExecute clears the flag, so nothing can be sent
            // while the rows are being filled.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            swipeRefreshLayout.setEnabled(true);

        }

        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "getGHisMsg"));
            nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
            nameValuePairs.add(new BasicNameValuePair("indexRg", "" + msgIndex));
            nameValuePairs.add(new BasicNameValuePair("noOfMsgReq", "" + 20));
            nameValuePairs.add(new BasicNameValuePair("localTZone", ConnectionDetector.localOffsetTime()));
            appPrefs = PreferenceManager.getDefaultSharedPreferences(GroupChatMe.this);

            try {
                appBean.chatUrl = "https://" + appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                ResponseResult = HTTPService.executeHttpPost(appBean.chatUrl,
                        nameValuePairs, getApplicationContext());
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
            JSONArray jsonarray;
            try {
                // On "No latest msg" no adapter is built, so ea stays null until a message is sent
                // or received; the older-page load checks for this.
                if (ResponseResult.trim().equals("No latest msg")) {
                    toastProvider.showToast(GroupChatMe.this, "No Messages found");
                } else {
                    JSONObject json_obj;
                    jsonarray = new JSONArray(ResponseResult);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        json_obj = jsonarray.getJSONObject(i);
                        msgData.add(json_obj.getString("message"));
                        msgDataFrom.add(json_obj.getString("sender"));
                        senderName.add(json_obj.getString("senderName"));
                        msgType.add(json_obj.getString("messageType"));
                        ioType.add("");
                        duration.add("");
                        msgId.add(json_obj.getString("messageId"));
                        hlightData.add("");
                        recordedData.add("");
                        eventText.add("");
                        callTypeList.add("");
                        filePath.add(json_obj.getString("filePath"));
                        String time = json_obj.getString("time");
                        // Like the older-page load, this shows "<date> <time>" from a
                        // "<time>#@#<date>" reply.
                        String timeArray[] = time.split("#@#");
                        time = HTTPService.EscapeHtmlSpecialCharsJSON(timeArray[0]);
                        String date = HTTPService.EscapeHtmlSpecialCharsJSON(timeArray[1]);
                        msgTimeStamp.add(date + " " + time);
                    }
                    // fromuser is whatever the last send or receive set, or "" when nothing has
                    // been sent or received yet.
                    ea = new EfficientAdapter(GroupChatMe.this, R.layout.rounded_image_chat,
                            msgData, msgDataFrom, msgTimeStamp, fromuser, pos, packet1,
                            extras.getString("imgUrl"), senderName, toPass, msgType, filePath, ioType, callTypeList, duration, msgId, hlightData, recordedData, eventText);
                    chatList.setAdapter(ea);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }
}
