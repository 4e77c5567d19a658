package com.synonex.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synonex.chat.Delegate.MessageDelegateChat;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.Webrtc.CallActivityChat;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.xmlpull.v1.XmlPullParser;

/**
 * One-to-one chat screen, the twin of GroupChatMe for one contact. It shows the conversation's
 * history from the ChatAuth endpoint in pages of 20, sends over XMPP and stores each sent message,
 * and appends live messages and delivery receipts that MessageDelegateChat hands over.
 */
public class SingleUserChatNew extends Activity implements SwipeRefreshLayout.OnRefreshListener, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * msg is the text (or file name) of the message MessageDelegateChat is handing over, idofuser
     * the contact's user id.
     */
    public static String msg = "", idofuser = "";
    public static SingleUserChatNew singleUserChatNewContext;
    String userName = "", imgUrl = "", convId = "", domain = "";
    /**
     * These lists are handed to EfficientAdapter together. Entries at the same index describe the
     * same message; msgId holds the stanza id of messages sent from here.
     */
    ArrayList<String> msgData = new ArrayList<String>(), msgDataFrom = new ArrayList<String>(), msgTimeStamp = new ArrayList<String>(),
            senderName = new ArrayList<String>(), msgType = new ArrayList<String>(), filePath = new ArrayList<String>(),
            ioType = new ArrayList<String>(), duration = new ArrayList<String>(), msgId = new ArrayList<String>(),
            callTypeList = new ArrayList<String>(), hlightData = new ArrayList<String>(), recordedData = new ArrayList<String>(),
            eventText = new ArrayList<String>();
    EfficientAdapter ea;
    ListView chatList;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    EditText msgText;
    ImageView send;
    /**
     * Offset sent as indexRg: 0 for the newest page, raised by 20 for each older page pulled.
     */
    int msgIndex;

    static {
        // Receipts (<received xmlns="urn:xmpp:receipts"/>) are parsed into DeliveryReceiptSynonex, a
        // DeliveryReceipt that keeps the status, so MessageDelegateChat can read it. This runs when
        // the class is first used, before any message is sent from here.
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new ExtensionElementProvider<DeliveryReceiptSynonex>() {
            @Override
            public DeliveryReceiptSynonex parse(XmlPullParser parser, int initialDepth) {
                return new DeliveryReceiptSynonex(parser.getAttributeValue("", "id"), parser.getAttributeValue("", "status"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleUserChatNewContext = this;
        appBean.chat = "chat";
        appBean.chatFrom = "personal";
        setContentView(R.layout.chat_message);
        Bundle extras = getIntent().getExtras();
        // Tab1Fragment sends the conversation id, the contact lists leave it in
        // appBean.conversationId, and a notification sends none, so getChatMessages looks it up.
        if (extras.getString("from").equals("messagetab")) {
            idofuser = extras.getString("idOfUser");
            userName = extras.getString("username");
            imgUrl = extras.getString("imgUrl");
            convId = extras.getString("convId");
        } else if (extras.getString("from").equals("userslist")) {
            idofuser = extras.getString("userID");
            userName = extras.getString("USER");
            imgUrl = extras.getString("userImage");
            convId = appBean.conversationId == null ? "" : appBean.conversationId.trim();
        } else {
            idofuser = extras.getString("senderId");
            userName = extras.getString("username");
            imgUrl = extras.getString("imgUrl");
        }
        // The same user domain Tab1Fragment uses for call addresses.
        if (appBean.appURL.contains("newtest") || appBean.appURL.contains("beta")) {
            domain = "@devchat.chatapp.example";
        } else {
            domain = "@chat.chatapp.example";
        }

        ((TextView) findViewById(R.id.textView1)).setText(userName);
        ((TextView) findViewById(R.id.status_check)).setText(contactPresence().getType().toString());
        Glide.with(getApplicationContext()).load(imgUrl).placeholder(R.drawable.user2)
                .transform(new CircleTransform(getApplicationContext())).into((ImageView) findViewById(R.id.imageView2));
        findViewById(R.id.uploadwhilechat).setVisibility(View.GONE);
        findViewById(R.id.camera_new).setVisibility(View.GONE);
        findViewById(R.id.audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall("A");
            }
        });
        findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall("AV");
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        chatList = (ListView) findViewById(R.id.chatList);
        ea = new EfficientAdapter(SingleUserChatNew.this, R.layout.rounded_image_chat, msgData, msgDataFrom, msgTimeStamp, "", "onCreate", 0, imgUrl, senderName, new SKLoader(this, R.drawable.defaultuserimage), msgType, filePath, ioType, callTypeList, duration, msgId, hlightData, recordedData, eventText);
        chatList.setAdapter(ea);

        send = (ImageView) findViewById(R.id.sendmessage);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        msgText = (EditText) findViewById(R.id.editInp);
        msgText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter sends, and Enter is kept out of the text field.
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
                send.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        new getChatMessages().execute();
        ConnectionDetector.server_showDialog(ConnectivityReceiver.isConnected(), SingleUserChatNew.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomApplication.getInstance().setConnectivityListener(this);
        // MessageDelegateChat hands this contact's messages to this screen only while roomid is
        // the contact's id; otherwise it shows a notification.
        appBean.roomid = idofuser;
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBean.roomid = "0";
    }

    /**
     * Back from another screen or from the background: messages that came in meanwhile went to
     * notifications, so the newest page is loaded again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        for (ArrayList<String> list : Arrays.asList(msgData, msgDataFrom, msgTimeStamp, senderName, msgType, filePath, ioType, duration, msgId, callTypeList, hlightData, recordedData, eventText)) {
            list.clear();
        }
        ea.notifyDataSetChanged();
        msgIndex = 0;
        new getChatMessages().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        appBean.chat = "";
        // Tells Tab1Fragment to reload the recent chats when the user returns to it.
        Tab1Fragment.referesh = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (singleUserChatNewContext == this) {
            singleUserChatNewContext = null;
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        ConnectionDetector.server_showDialog(isConnected, SingleUserChatNew.this);
    }

    /**
     * Pull-to-refresh loads the next older page.
     */
    @Override
    public void onRefresh() {
        msgIndex = msgIndex + 20;
        new getChatMessages().execute();
    }

    /**
     * Inserts one row at position p in every list the adapter reads, so they stay the same length.
     * The call-history fields come from row when it has them (history entries), else they are "".
     */
    private void addRow(int p, String message, String from, String type, String path, String id, String time, JSONObject row) {
        msgData.add(p, message);
        msgDataFrom.add(p, from);
        senderName.add(p, "");
        msgType.add(p, type);
        filePath.add(p, path);
        msgId.add(p, id);
        msgTimeStamp.add(p, time);
        ioType.add(p, row.optString("ioType"));
        callTypeList.add(p, row.optString("callType"));
        duration.add(p, row.optString("duration"));
        hlightData.add(p, row.optString("hlightExist"));
        recordedData.add(p, row.optString("recordExist"));
        eventText.add(p, "");
    }

    private String chatUrl() {
        return "https://" + PreferenceManager.getDefaultSharedPreferences(SingleUserChatNew.this).getString("appURL", "") + "/ChatAuth";
    }

    /**
     * The contact's presence from the roster; unavailable while there is no XMPP connection.
     */
    private Presence contactPresence() {
        try {
            return Roster.getInstanceFor(RoosterConnectionChat.mConnection).getPresence(JidCreate.entityBareFrom(idofuser + domain));
        } catch (Exception e) {
            return new Presence(Presence.Type.unavailable);
        }
    }

    public void sendMessage() {
        String text = msgText.getText().toString();
        msgText.setText("");
        // Blank text, or no XMPP connection, sends nothing.
        if (text.trim().length() == 0 || RoosterConnectionChat.mConnection == null) {
            return;
        }
        Date date = new Date();
        Message message = new Message();
        message.setType(Message.Type.chat);
        message.setBody(text);
        try {
            ChatManager.getInstanceFor(RoosterConnectionChat.mConnection).chatWith(JidCreate.entityBareFrom(idofuser + domain)).send(message);
        } catch (Exception e) {
            e.printStackTrace();
            toastProvider.showShortToast(this, "Could not send message");
            return;
        }
        // The row keeps the stanza id, which the contact's receipt carries back to updateStatus.
        addRow(msgData.size(), text, appBean.userId, "text", "", message.getStanzaId(), UtilCollections.convertTo12HourFormat(date), new JSONObject());
        ea.notifyDataSetChanged();
        new saveUserMessage(text, UtilCollections.convertTo24HourFormat(date), contactPresence().getType().toString()).execute();
    }

    /**
     * Called by MessageDelegateChat on the connection's thread for a chat message from this
     * contact. It appends the row and answers with a "delivered" receipt, as MessageDelegateChat
     * does for messages it shows as notifications.
     */
    public void setListAdapterFromDelegate(final Message message) {
        // MessageDelegateChat has just put the text, or a file's name, in msg.
        final String text = msg;
        final boolean file = message.getBody().startsWith("<?xml");
        final String path = MessageDelegateChat.filePath;
        runOnUiThread(new Runnable() {
            public void run() {
                addRow(msgData.size(), text, idofuser, file ? "file" : "text", file ? path : "", message.getStanzaId(), UtilCollections.convertTo12HourFormat(new Date()), new JSONObject());
                ea.notifyDataSetChanged();
            }
        });
        try {
            Message receipt = new Message();
            receipt.setStanzaId(message.getStanzaId());
            receipt.addExtension(new DeliveryReceiptSynonex(message.getStanzaId(), "delivered"));
            ChatManager.getInstanceFor(RoosterConnectionChat.mConnection).chatWith(message.getFrom().asEntityBareJidIfPossible()).send(receipt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by MessageDelegateChat on the connection's thread with the contact's receipt: the sent
     * row with that stanza id shows the receipt's status instead of "sent".
     */
    public void updateStatus(final DeliveryReceiptSynonex receipt) {
        runOnUiThread(new Runnable() {
            public void run() {
                int row = msgId.indexOf(receipt.getId());
                if (row >= 0) {
                    eventText.set(row, receipt.getStatus());
                    ea.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens the call screen as the caller, as Tab1Fragment's call buttons do, unless the contact is
     * in do-not-disturb.
     */
    private void startCall(String callType) {
        if (contactPresence().getMode() == Presence.Mode.dnd) {
            toastProvider.showShortToast(this, "User is Busy!");
            return;
        }
        Intent intent = new Intent(SingleUserChatNew.this, CallActivityChat.class);
        intent.putExtra("isInitiator", true);
        intent.putExtra("videotojid", idofuser + domain);
        intent.putExtra("videofromjid", appBean.userId + domain);
        intent.putExtra("jid", idofuser + domain);
        intent.putExtra("callType", callType);
        intent.putExtra("image", imgUrl);
        intent.putExtra("username", userName);
        startActivity(intent);
    }

    /**
     * Stores a sent message with act=insertChatMsg, with the parameters the notification reply
     * sends; msgStatus is Y when the contact was available. The reply is not checked.
     */
    public class saveUserMessage extends AsyncTask<Void, Integer, Void> {
        String message, time, status;

        public saveUserMessage(String message, String time, String status) {
            this.message = message;
            this.time = time;
            this.status = status;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("act", "insertChatMsg"));
            nameValuePairs.add(new BasicNameValuePair("convId", convId));
            nameValuePairs.add(new BasicNameValuePair("sender", appBean.userId));
            nameValuePairs.add(new BasicNameValuePair("message", message));
            nameValuePairs.add(new BasicNameValuePair("time", time + "###" + new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
            nameValuePairs.add(new BasicNameValuePair("timeZone", ConnectionDetector.localOffsetTime()));
            nameValuePairs.add(new BasicNameValuePair("msgStatus", status.equals("available") ? "Y" : "N"));
            nameValuePairs.add(new BasicNameValuePair("msgType", "text"));
            nameValuePairs.add(new BasicNameValuePair("docExt", ""));
            nameValuePairs.add(new BasicNameValuePair("docPath", ""));
            nameValuePairs.add(new BasicNameValuePair("docId", "0"));
            HTTPService.executeHttpPost(chatUrl(), nameValuePairs, getApplicationContext());
            return null;
        }
    }

    /**
     * Loads one page of 20 messages at msgIndex with act=getHisMsg: the newest page (msgIndex 0) is
     * appended, older pages go on top in their own order. When no conversation id came with the
     * intent it is looked up first with act=checkConvId, as the notification reply does.
     */
    public class getChatMessages extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            if (convId == null || convId.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("act", "checkConvId"));
                nameValuePairs.add(new BasicNameValuePair("fromUser", appBean.userId));
                nameValuePairs.add(new BasicNameValuePair("toUser", idofuser));
                String response = HTTPService.executeHttpPost(chatUrl(), nameValuePairs, getApplicationContext());
                convId = response == null ? "" : response.trim();
                nameValuePairs.clear();
            }
            appBean.conversationId = convId;
            nameValuePairs.add(new BasicNameValuePair("act", "getHisMsg"));
            nameValuePairs.add(new BasicNameValuePair("convId", convId));
            nameValuePairs.add(new BasicNameValuePair("userId", appBean.userId));
            nameValuePairs.add(new BasicNameValuePair("indexRg", "" + msgIndex));
            nameValuePairs.add(new BasicNameValuePair("noOfMsgReq", "" + 20));
            nameValuePairs.add(new BasicNameValuePair("localTZone", ConnectionDetector.localOffsetTime()));
            return HTTPService.executeHttpPost(chatUrl(), nameValuePairs, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            try {
                // "No latest msg" means there is no more history; anything else is a JSON array.
                if (response == null || response.trim().equals("No latest msg")) {
                    toastProvider.showToast(SingleUserChatNew.this, "No Messages found");
                } else {
                    JSONArray jsonarray = new JSONArray(response);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject json_obj = jsonarray.getJSONObject(i);
                        // Server time arrives as "<time>#@#<date>" and is shown as "<date> <time>".
                        String timeArray[] = json_obj.getString("time").split("#@#");
                        addRow(msgIndex == 0 ? msgData.size() : i, json_obj.getString("message"), json_obj.getString("sender"),
                                json_obj.getString("messageType"), json_obj.getString("filePath"), json_obj.getString("messageId"),
                                HTTPService.EscapeHtmlSpecialCharsJSON(timeArray[1]) + " " + HTTPService.EscapeHtmlSpecialCharsJSON(timeArray[0]), json_obj);
                    }
                    ea.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A delivery receipt, <received xmlns="urn:xmpp:receipts" id="..." status="..."/>: Smack's
     * receipt for the message with that stanza id, with a status such as "delivered".
     */
    public static class DeliveryReceiptSynonex extends DeliveryReceipt {
        String status;

        public DeliveryReceiptSynonex(String stanzaId, String status) {
            super(stanzaId);
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        @Override
        public XmlStringBuilder toXML(String enclosingNamespace) {
            return new XmlStringBuilder(this).optAttribute("id", getId()).optAttribute("status", status).closeEmptyElement();
        }
    }
}
