/*
 * Handles an inline reply typed into a group-chat notification. It reads the reply text, dismisses
 * the notification, joins the group's multi-user chat room over the shared Smack connection, sends
 * the text as a groupchat message, then posts it to the server's ChatAuth endpoint from a
 * background task. The steps run in a fixed order and pass data through fields on the receiver:
 * onReceive stores the reply and context, joinGroup sets groupMuc and extensionToSend, and
 * sendMessage reads both. The group comes from the static MessageDelegateChat.groupIdSource and
 * the user identity from the static appBean. A join or send that throws shows a toast and stores
 * nothing.
 */
package com.synonex.chat.RemoteMessageReceiver;

import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.synonex.chat.Delegate.MessageDelegateChat;
import com.synonex.chat.appBean;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.UtilCollections;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class RemoteMessageGroupIntentChat extends BroadcastReceiver {

    /**
     * Set in onReceive before joinGroup runs; sendMessage reads it for both the chat body and the
     * stored copy.
     */
    CharSequence replyText;
    /**
     * Held because the toasts and the background save have no other way to reach the receiver's
     * context.
     */
    Context mContext;
    public static SharedPreferences appPrefs;

    EntityBareJid jid = null;

    HTTPService hs = new HTTPService();
    String temp_URL = "";

    /**
     * Written by joinGroup and reused by sendMessage, so the message address carries the same
     * nickname suffix that was used to join.
     */
    String extensionToSend = "";
    String serverDomainGc = "";

    /**
     * Null until joinGroup looks up the room; sendMessage must not run before that.
     */
    MultiUserChat groupMuc;
    String ResponseResult = "";

    public RemoteMessageGroupIntentChat() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Null when the intent did not come from a notification reply action, in which case the
        // broadcast is ignored.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

        if (remoteInput != null) {

            // RemoteInput results are keyed by the result key given when the reply action was
            // built, so this string has to match that key.
            replyText = remoteInput.getCharSequence("text reply");

            NotificationManager manager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the shared notification ID, so it removes whatever notification was last posted
            // under that ID.
            manager.cancel(MessageDelegateChat.NOTIFICATION_ID);

            // Stored before joinGroup because the failure toast and the save task both use it.
            this.mContext = context;

            // first join the room, thereafter send the message
            joinGroup();
        }
    }

    private void joinGroup() {

        MultiUserChatManager mucManager;

        mucManager = MultiUserChatManager.getInstanceFor(RoosterConnectionChat.mConnection);

        try {

            EntityBareJid jid;
            // An appURL containing neither "newtest" nor "beta" selects the first room domain;
            // either marker selects the second.
            if (!appBean.appURL.contains("newtest") && !appBean.appURL.contains("beta")) {
                jid = JidCreate.entityBareFrom(MessageDelegateChat.groupIdSource + "@mucr.chat.chatapp.example");
            }else {
                jid = JidCreate.entityBareFrom(MessageDelegateChat.groupIdSource + "@mucr.devchat.chatapp.example");
            }

            // Drops a query string in place on the shared static path, e.g. "dir/pic.jpg?v=2"
            // becomes "dir/pic.jpg"; later readers of appBean see the shortened value.
            if (appBean.lighttpdPath.contains("?")) {
                appBean.lighttpdPath = appBean.lighttpdPath.substring(0, appBean.lighttpdPath.lastIndexOf("?"));
            }

            // Takes the text after the last dot, e.g. "dir/pic.jpg" gives "jpg"; a path with no
            // dot gives lastIndexOf -1, so the whole path is used.
            extensionToSend = appBean.lighttpdPath.substring(appBean.lighttpdPath.lastIndexOf(".") + 1, appBean.lighttpdPath.length());
            // The room nickname, e.g. userId "42", name "ann" and extension "jpg" give
            // "user_42_ann_jpg".
            Resourcepart resource_id = Resourcepart.from("user_" + appBean.userId + "_" + appBean.loggedInName + "_" + extensionToSend);

            groupMuc = mucManager.getMultiUserChat(jid);

            try {

                // Blocks until the server accepts the join or an exception is thrown; the message
                // is sent only on this path.
                groupMuc.join(resource_id);

                // Runs only after a successful join.
                sendMessage();
                return;

            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            }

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
        // A join that threw ends here: the reply is neither sent nor stored, and the user is told so.
        Toast.makeText(mContext, "Could not send message", Toast.LENGTH_LONG).show();
    }

    public void sendMessage() {

        // Built from the room before the connection check; when the connection is null nothing is
        // sent and no toast appears.
        Message message  = groupMuc.createMessage();

        if (RoosterConnectionChat.mConnection != null) {

            // Captured before sending so the stored copy carries the time the reply was sent.
            String time = UtilCollections.convertTo24HourFormat(new Date());

            if (!appBean.appURL.contains("newtest") && !appBean.appURL.contains("beta")) {
                serverDomainGc = "@mucr.chat.chatapp.example";
            }else{
                serverDomainGc = "@mucr.devchat.chatapp.example";
            }

            message.setBody(replyText.toString());
            message.setType(Message.Type.groupchat);
            // Addressed to the room JID plus the nickname used to join, joined the same way as the
            // resource in joinGroup.
            message.setTo(MessageDelegateChat.groupIdSource + serverDomainGc + "/user_" + appBean.userId + "_" + appBean.loggedInName + "_" + extensionToSend);

            try {
                groupMuc.sendMessage(message);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "Could not send message", Toast.LENGTH_LONG).show();
                return;
            }

            // Runs only after the send went out; a failed send is neither stored nor reported
            // as sent.
            new saveUserMessage(replyText.toString(), time).execute();

        }
    }

    /**
     * Inner class, so it reads the receiver's mContext and writes its temp_URL and ResponseResult
     * fields.
     */
    public class saveUserMessage extends AsyncTask<Void, Integer, Void> {

        String msg = "";
        String time = "";

        public saveUserMessage(String msg, String time){
            this.msg = msg;
            this.time = time;
        }

        // Runs in a background thread and stores the sent message on the server
        @Override
        protected Void doInBackground(Void... params) {

            String serverDate = "";

            // Day-month-year with dashes; it is combined with the 24-hour time below.
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date date = new Date();
            serverDate = dateFormat.format(date);

            List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
            nameValuePair.add(new BasicNameValuePair("act", "insertGChatMsg"));
            nameValuePair.add(new BasicNameValuePair("groupId", MessageDelegateChat.groupIdSource));
            nameValuePair.add(new BasicNameValuePair("sender", appBean.userId));
            nameValuePair.add(new BasicNameValuePair("message", msg));
            // Time and date in one field, separated by "###".
            nameValuePair.add(new BasicNameValuePair("time", time + "###" + serverDate));
            nameValuePair.add(new BasicNameValuePair("timeZone", "19800"));

            if (appBean.appURL.contains("dev")) {
                temp_URL = "devchat.chatapp.example";
            } else if (!appBean.appURL.contains("newtest") && !appBean.appURL.contains("beta")) {
                temp_URL = "chat.chatapp.example";
            } else {
                temp_URL = "devchat.chatapp.example";
            }

            // The endpoint host comes from stored preferences rather than from appBean.
            appPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            try {
                // The host read from the "appURL" preference replaces the host chosen above.
                temp_URL = "https://" + (appPrefs.getString("appURL", "")).toString() + "/ChatAuth";
                // Any exception here is only logged; onPostExecute still runs afterwards.
                ResponseResult = HTTPService.executeHttpPost(temp_URL, nameValuePair, mContext);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Runs on the main thread once doInBackground returns, whether or not the post
            // succeeded.
            Toast.makeText(mContext, "Message Sent", Toast.LENGTH_LONG).show();
        }
    }

}
