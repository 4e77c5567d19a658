/*
 * Handles an inline reply typed into a one-to-one chat notification. onReceive reads the reply and
 * starts KnowConversationId, which asks the server for the conversation ID off the main thread. On
 * the main thread the result is stored in the static appBean.conversationId, the recipient JID is
 * built from MessageDelegateChat.idOfUser, and sendMessage sends the text through Smack's
 * ChatManager. After a successful send, showOnline_Offline reads the recipient's roster presence
 * into onlineStatus and starts saveUserMessage, which posts the message and that status to the
 * ChatAuth endpoint. The receiver's fields carry replyText, jid and onlineStatus across these
 * steps.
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
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class RemoteMessageIntentChat extends BroadcastReceiver {

    /**
     * Read only after two background hops, so it must stay on this receiver instance until the
     * save starts.
     */
    CharSequence replyText;
    public static SharedPreferences appPrefs;

    /**
     * Set in KnowConversationId.onPostExecute just before sendMessage; sendMessage uses it as the
     * recipient.
     */
    EntityBareJid jid = null;

    HTTPService hs = new HTTPService();
    String temp_URL = "";
    /**
     * Stays empty unless a roster entry matches the recipient; any value other than "available" is
     * stored as "N".
     */
    String onlineStatus = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

        if (remoteInput != null) {

            replyText = remoteInput.getCharSequence("text reply");
            String userId = remoteInput.getString("senderId");

            NotificationManager manager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(MessageDelegateChat.NOTIFICATION_ID);

            // first you get ConversationId
                new KnowConversationId(context, userId).execute();
        }
    }

    public void sendMessage(Context context) {

        Message message  = new Message();
        message.setTo(jid);
        message.setType(Message.Type.chat);
        message.setBody(replyText);

        // With no connection only a toast appears; nothing is sent or stored.
        if (RoosterConnectionChat.mConnection != null) {

            ChatManager chatmanager = ChatManager.getInstanceFor(RoosterConnectionChat.mConnection);
            // Returns the chat for this JID from the connection's ChatManager.
            Chat newChat = chatmanager.chatWith(jid);
            try {
                newChat.send(message);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                e.printStackTrace();
                // Not sent: neither stored nor reported as sent.
                Toast.makeText(context, "Could not send message", Toast.LENGTH_LONG).show();
                return;
            }

            // Taken after a successful send and passed on to the stored copy.
            String time = UtilCollections.convertTo24HourFormat (new Date());

            try {
                // The message is stored inside this call, with the recipient's presence if the
                // recipient is in the roster, else as offline.
                showOnline_Offline(time, context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            } else {
                Toast.makeText(context, "Could not send message", Toast.LENGTH_LONG).show();
            }
        }

    private void showOnline_Offline(String time, Context mContext) {

        // The roster comes from the same shared connection that sent the message.
        Roster roster = Roster.getInstanceFor(RoosterConnectionChat.mConnection);

        // Get all the contacts of logged in user
        Collection<RosterEntry> entries = roster.getEntries();

        // Loop for each individual contact of the logged in user
        for (RosterEntry entry : entries) {

            // Read for every entry; only the matching entry's value is kept.
            Presence.Type userType = roster.getPresence(entry.getJid()).getType();

            // Compares the JID's localpart, the part before '@', with the recipient ID, so the
            // domain is not compared.
            if (MessageDelegateChat.idOfUser.equals(entry.getJid().getLocalpartOrNull().toString())) {

                    // Smack names presence types in lower case, so an online contact gives
                    // "available".
                    onlineStatus = userType.toString();

                    // Stops at the first match.
                    break;
            }
        }
        // Started whether or not a roster entry matched; without a match onlineStatus keeps its
        // earlier value.
        new saveUserMessage(replyText, time, mContext).execute();
    }

    /**
     * Inner class, so it reads the receiver's onlineStatus and writes its temp_URL field.
     */
    public class saveUserMessage extends AsyncTask<Void, Integer, Void> {

        CharSequence msg = "";
        String time = "";
        String localResponseresultOnSave = "";
        Context context;

        public saveUserMessage(CharSequence msg, String time, Context context){
            this.msg = msg;
            this.time = time;
            this.context = context;
        }

        // Runs in a background thread and stores the sent message on the server
        @Override
        protected Void doInBackground(Void... params) {

            String serverDate = "";

            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date date = new Date();
            serverDate = dateFormat.format(date);

            List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
            nameValuePair.add(new BasicNameValuePair("act", "insertChatMsg"));
            // Reads the conversation ID that KnowConversationId stored just before the send.
            nameValuePair.add(new BasicNameValuePair("convId", appBean.conversationId));
            nameValuePair.add(new BasicNameValuePair("sender", appBean.userId));
            nameValuePair.add(new BasicNameValuePair("message", msg.toString()));
            nameValuePair.add(new BasicNameValuePair("time", time + "###" + serverDate));
            nameValuePair.add(new BasicNameValuePair("timeZone", "19800"));

            // "Y" only when the recipient was "available" at save time, else "N", including when
            // no roster entry matched.
            if (onlineStatus.equals("available")) {
                nameValuePair.add(new BasicNameValuePair("msgStatus", "Y"));
            } else {
                nameValuePair.add(new BasicNameValuePair("msgStatus","N"));
            }

            // A plain text reply, so the document fields stay empty and docId is "0".
            nameValuePair.add(new BasicNameValuePair("msgType", "text"));
            nameValuePair.add(new BasicNameValuePair("docExt", ""));
            nameValuePair.add(new BasicNameValuePair("docPath", ""));
            nameValuePair.add(new BasicNameValuePair("docId", String.valueOf(0)));

            appPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            try {
                // The host is read from the "appURL" preference each time.
                temp_URL = "https://" + (appPrefs.getString("appURL", "")).toString() + "/ChatAuth";
                localResponseresultOnSave = HTTPService.executeHttpPost(temp_URL, nameValuePair, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Shown even if the post threw, because the exception is only logged.
            Toast.makeText(context, "Message Sent", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the conversation ID for the current user and the recipient; its onPostExecute
     * starts the send.
     */
    private class KnowConversationId extends AsyncTask<Void, Integer, Void> {

        String userId = "";

        String responseResultForConversationId = "";

        Context context;

       public KnowConversationId(Context context, String userId) {
            this.userId = userId;
            this.context = context;
       }

        @Override
        protected Void doInBackground(Void... arg0) {

            List<BasicNameValuePair> nameValuePairsForConversation = new ArrayList<>();
            nameValuePairsForConversation.add(new BasicNameValuePair("act", "checkConvId"));
            nameValuePairsForConversation.add(new BasicNameValuePair("fromUser", appBean.userId));
            // The recipient comes from the static MessageDelegateChat.idOfUser.
            nameValuePairsForConversation.add(new BasicNameValuePair("toUser", MessageDelegateChat.idOfUser));

            appPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (appBean.appURL.contains("dev")){
                temp_URL = "devchat.chatapp.example";
            } else if (!appBean.appURL.contains("newtest") && !appBean.appURL.contains("beta")) {
                temp_URL = "chat.chatapp.example";
            } else {
                temp_URL = "devchat.chatapp.example";
            }

            try {
                temp_URL = "https://"+ (appPrefs.getString("appURL", "")).toString()+"/ChatAuth";
                // The raw response text is taken as the conversation ID; on an exception it stays
                // "".
                responseResultForConversationId = HTTPService.executeHttpPost(temp_URL, nameValuePairsForConversation, context);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

            // Written to the shared static before the check, so an empty response also replaces
            // any earlier ID.
            appBean.conversationId = responseResultForConversationId;
            System.out.println(" so conversationId " + appBean.conversationId + " " + responseResultForConversationId);

            // No ID means the chain stops here: nothing is sent or stored.
            if (appBean.conversationId == null || appBean.conversationId.equals("")) {
                Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
            } else {

                // now send the message to the user
                String jidName = MessageDelegateChat.idOfUser;
                String serverDomainGc = "";

                // Either marker selects the second domain; the bitwise | evaluates both checks but
                // gives the same result as ||.
                if (appBean.appURL.contains("newtest") | appBean.appURL.contains("beta")){
                    serverDomainGc = "@devchat.chatapp.example";
                } else {
                    serverDomainGc = "@chat.chatapp.example";
                }

                try {
                    // A stringprep failure is only logged, so nothing is sent and no toast
                    // appears.
                    jid = JidCreate.entityBareFrom(jidName + serverDomainGc);
                    sendMessage(context);
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
