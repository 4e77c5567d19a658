/*
 * An Android started service that sets up message handling on the shared XMPP connection whenever
 * it is started while that connection is up. Each such start joins the user's group rooms
 * (fetching the room list over HTTP first if none were joined yet), registers an invitation
 * listener that joins invited rooms, and registers a stanza listener that routes every incoming
 * message. The listener either hands a message to an open chat or call screen, answers a call
 * request, or fills static fields (sender, text, image URL, fromGroup) and then calls
 * showNotification, which reads those fields; so the fields must be set before each
 * showNotification call. Group membership state lives in appBean and is cleared by the logout task
 * so the next start fetches and joins again.
 */
package com.synonex.chat.Delegate;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.synonex.chat.GroupChatMe;
import com.synonex.chat.R;
import com.synonex.chat.RemoteMessageReceiver.RemoteMessageGroupIntentChat;
import com.synonex.chat.RemoteMessageReceiver.RemoteMessageIntentChat;
import com.synonex.chat.SingleUserChatNew;
import com.synonex.chat.StartUpLogoChat;
import com.synonex.chat.Webrtc.CallActivityChat;
import com.synonex.chat.Webrtc.HighlightListChat;
import com.synonex.chat.appBean;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.GlobalButtons;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.UtilCollections;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.filter.ToMatchesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.json.packet.JsonPacketExtension;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no per-instance state that outlives a call chain: most values the notification needs are
 * static fields written by the stanza listener and read by showNotification, so other screens can
 * read them too.
 */
public class MessageDelegateChat extends Service {

    private boolean mActive; // Stores whether or not the thread is active
    private Handler mTHandler;
    private Thread mThread;
    /**
     * Sender id of the last one-to-one chat message, the part of the sender JID before '@' (for
     * "23@host/res" it is "23"); showNotification uses it as the senderId extra and as the
     * notification group key. The group branch of the listener declares a local variable of the
     * same name, so group messages leave this field as it was.
     */
    public static String idOfUser = "";
    /**
     * Room part of the last group message's sender JID (text before '@'), passed to the group
     * screen as msgGrpId.
     */
    public static String groupIdSource = "";
    /**
     * Value attribute of the last href element parsed by getDocument; it keeps that value until
     * another file message arrives.
     */
    public static String filePath = "";
    /**
     * Large icon picked by showNotification: the downloaded image, or a bundled group or user
     * drawable when the download yields null.
     */
    Bitmap image;

    /**
     * Address of the image shown as the large icon: the contact's imageUrl for chat messages, the
     * group image for group messages.
     */
    public static String imageUrl;
    /**
     * Full sender JID string of the last chat message; idOfUser is cut from it.
     */
    String fromName = "";
    public static String fromId = "";
    String groupi;
    String TAG = "MessageDelegateChat";
    /**
     * Text shown in the notification body; for a file message getDocument sets it to the file name
     * only, so "/up/docs/a.pdf" becomes "a.pdf".
     */
    public static String messages="";
    Intent notificationIntent;
    /**
     * Time of the last chat message in 12-hour form, produced by UtilCollections.
     */
    String curTime = "";
    String chattype = "";

    public static final String CHANNEL_NAME = "channel_name";
    public static final String CHANNEL_DESCRIPTION = "Channel description";
    /**
     * Channel id used both when creating the channel on Android 8.0+ and when building each
     * notification; the two must match or the notification is not shown on those versions.
     */
    public static final String CHANNEL_ID = "default";
    public static final String NEW_MESSAGE = "com.synonex.chat.Delegate.newmessage";
    public static final String SEND_MESSAGE = "com.synonex.chat.Delegate.sendmessage";
    public static final String UI_AUTHENTICATED = "com.synonex.chat.Delegate.uiauthenticated";
    public static final String BUNDLE_FROM_JID = "b_from";
    public static final String BUNDLE_MESSAGE_BODY = "b_body";
    public static final String BUNDLE_TO = "b_to";
    /**
     * Id for notifications raised while the app is in front; each one replaces the previous one
     * with the same id, while notifications raised from the background use id 0 and so sit beside
     * them.
     */
    public static final int NOTIFICATION_ID = 101;

    /**
     * Loaded in ConnectToXMPP to read the saved appURL host.
     */
    SharedPreferences appPrefs;
    /**
     * Notification title text after "Message from "; for a group message it reads "<sender name>
     * in <group name>".
     */
    public static String userName;
    /**
     * Group name and image found by index in appBean's parallel lists; when no id matches, they
     * keep the values of the previous group message.
     */
    public static String groupName="";
    public static String groupImage="";
    /**
     * Chooses the group path in showNotification (group icon, group screen, group reply receiver);
     * reset after a group notification is shown in front and at the start of each chat message.
     */
    boolean fromGroup = false;
    /**
     * Key under which the inline reply text is stored in the RemoteInput results delivered to the
     * reply receivers.
     */
    public static final String TEXT_REPLY = "text reply";
    public static final String LABEL = "Reply";
    private int NOTIFICATION = R.string.app_name;

    /**
     * Read only through getState in the shown code; nothing here assigns it.
     */
    public static RoosterConnectionChat.ConnectionState sConnectionState;

    /**
     * Returns DISCONNECTED while no state has been stored, so callers never get null.
     */
    public static RoosterConnectionChat.ConnectionState getState() {
        if (sConnectionState == null) {
            return RoosterConnectionChat.ConnectionState.DISCONNECTED;
        }
        return sConnectionState;
    }

    /**
     * Does its work only if the shared connection exists and is connected; otherwise it just logs.
     * Each call that finds the connection up adds a new invitation listener and a new stanza
     * listener to that connection, and nothing in this service removes them.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(RoosterConnectionChat.mConnection != null && RoosterConnectionChat.mConnection.isConnected()){
           getGroupId();
           listenNewInvities();
           listenForComposeMessageMethodSmack(appBean.jid);


        }else{
            System.out.println("Chat connection disconnected");
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending, so the listeners come back only through another explicit
        // start.
        return Service.START_NOT_STICKY;
    }

    /**
     * Registers with the connection's MUC manager; on each invitation the room is joined at once
     * with the same nickname form joinGroupRooms uses, and any failure is printed and leaves the
     * room unjoined.
     */
    private void listenNewInvities() {
        System.out.println(" here is the invitation listenNewInvities ");
        MultiUserChatManager.getInstanceFor(RoosterConnectionChat.mConnection).addInvitationListener(new InvitationListener() {
                @Override
                public void invitationReceived(XMPPConnection conn, MultiUserChat room,
                EntityJid inviter, String reason, String password, Message message, MUCUser.Invite invit) {
                    System.out.println(" here is the invitation " + message.toString());
                    try {
                        // Cuts a query string off appBean.lighttpdPath in place, so the shared
                        // value stays shortened for every later reader.
                        if(appBean.lighttpdPath.contains("?")){
                            appBean.lighttpdPath = appBean.lighttpdPath.substring(0, appBean.lighttpdPath.lastIndexOf("?"));
                        }
                        // Extension is the text after the last '.', e.g. "/srv/a.php?x=1" becomes
                        // "/srv/a.php" and then "php"; with no dot lastIndexOf gives -1 and the
                        // whole path is used.
                        String ext = appBean.lighttpdPath.substring(appBean.lighttpdPath.lastIndexOf(".")+1, appBean.lighttpdPath.length());
                        // Nickname "user_<userId>_<loggedInName>_<ext>", e.g. "user_42_Ann_php";
                        // the group message parser splits it on '_' to get the sender id and name,
                        // so a name holding '_' is cut at its first underscore there.
                        room.join(Resourcepart.from("user_" + appBean.userId + "_" +appBean.loggedInName+ "_" + ext));
                        // Posts a plain text message to the room; other members receive it as
                        // ordinary group text, while this user's own copy is skipped because its
                        // id matches appBean.userId.
                        room.sendMessage("I've joined this group");
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                    } catch (XMPPException.XMPPErrorException e) {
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
            });
    }

    /**
     * Binding is not supported; the service is used only through start and stop intents.
     */
    @Override @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a stop of this same service while it is being destroyed; the listeners
        // registered on the connection are not removed here.
        stopService(new Intent(getBaseContext(), MessageDelegateChat.class));
    }

     /**
      * Reads a file message: when parsing fails the whole body is treated as text and returned;
      * otherwise every href element overwrites messages with the file name from its value path,
      * filePath with that value and SingleUserChatNew.msg with its fileName attribute, so the last
      * href wins. With no href elements it returns the filePath left from an earlier message.
      */
     public String getDocument(String messages){
            Document document = getDomElement(messages);
            if(document==null)
            {
                MessageDelegateChat.messages = messages;
                SingleUserChatNew.msg = messages;
                return messages;
            }
            // Merges adjacent text nodes so the tree is in a standard form before elements are
            // searched.
            document.getDocumentElement().normalize();
            NodeList nl = document.getElementsByTagName("href");

            for (int i = 0 ; i < nl.getLength(); i++) {

                Node node = nl.item(i);
                if(node.getNodeType() == Node.ELEMENT_NODE) {

                    Element e1 = (Element) node;
                    // File is used only to take the last path segment of the value attribute;
                    // nothing is read from disk.
                    File file  = new File(e1.getAttribute("value"));
                    MessageDelegateChat.messages =  file.getName();
                    filePath = e1.getAttribute("value");
                    SingleUserChatNew.msg =  e1.getAttribute("fileName");
                    filePath = e1.getAttribute("value");
                }
            }
            return filePath;
    }
    /**
     * Returns null on any configuration, parse or read error; getDocument relies on that null to
     * treat the input as plain text.
     */
    public static Document getDomElement(String xml){
        Document doc = null;
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = docFactory.newDocumentBuilder();
            // Message text comes from the network: never resolve external entities
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource is = new InputSource();
            // Feeding a character stream means the parser reads the Java string as it is, and an
            // encoding named in the XML prologue does not change how the characters are decoded.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.e("Error: ", e.getMessage());
         } catch (SAXException e) {
            e.printStackTrace();
            Log.e("Error: ", e.getMessage());
         } catch (IOException e) {
            e.printStackTrace();
            Log.e("Error: ", e.getMessage());
         }

        return doc;
    }

    /**
     * Blocking HTTP GET on the calling thread, which for notifications is the stanza listener's
     * thread. A 404 returns null directly; other error statuses make getInputStream throw, which
     * is caught and also yields null; decodeStream returns null for data that is not an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
             return null;
        }
    }

    /**
     * Builds and posts a notification from the static fields the stanza listener has just set.
     * When the app's own package owns the top activity, the notification opens the matching chat
     * screen and, on Android 7.0+, offers an inline reply; otherwise it opens the startup screen
     * and uses id 0.
     */
    private void showNotification() {

            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // The first in the list of RunningTasks is always the foreground task.
            ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
            ComponentName cn = foregroundTaskInfo.topActivity;
            System.out.println("so current activity "+cn.getPackageName());


            // The image is fetched before the path is chosen; a null result falls back to a
            // bundled drawable picked by fromGroup.
            Bitmap imageBitmap = getBitmapFromURL(imageUrl);

            if(imageBitmap==null)
            {
                if(fromGroup){
                    image = BitmapFactory.decodeResource(this.getResources(), R.drawable.groupnew);

                }else{
                    image = BitmapFactory.decodeResource(this.getResources(), R.drawable.user2);

                }

            }else{
                image = imageBitmap;
            }

            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_launcher_menu);
            // Compares the top activity's package with the app's own package name, so the in-app
            // branch runs only while one of the app's screens is in front.
            if(cn.getPackageName().equals("com.synonex.chat")){

                if(fromGroup){
                    System.out.println("groupId groupName MD 1 "+groupIdSource+" "+groupName);
                    Intent intent = new Intent(this, GroupChatMe.class);
                    intent.putExtra("msgGrpId", groupIdSource);
                    intent.putExtra("username", groupName);
                    intent.putExtra("imgUrl", groupImage);
                    intent.putExtra("naviFrom", "notification");
                    // Channels exist only from Android 8.0; creating one with an id that already
                    // exists does not create a second channel.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        try {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);


                            mChannel.setDescription(CHANNEL_DESCRIPTION);
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.RED);
                            mChannel.enableVibration(true);
                            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                            notificationManager.createNotificationChannel(mChannel);
                        }catch(NoClassDefFoundError e){

                        }

                    }

                    // The content PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so
                    // for the same target screen it is reused and its extras are replaced by the
                    // newest message's; on Android 8.0+ the channel importance, not PRIORITY_HIGH,
                    // sets how the notification is shown.
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this,CHANNEL_ID)
                                    .setSmallIcon(R.mipmap.logo36)
                                    .setContentTitle("Message from "+ userName)
                                    .setContentText("Message :  "+ messages)
                                    .setLargeIcon(image)
                                    .setAutoCancel(true)
                                    .setSound(Uri.parse("android.resource://" + getBaseContext().getPackageName() + "/" + R.raw.roundthebend))
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    // Inline replies need Android 7.0+; the reply text is delivered as a broadcast
                    // to the group reply receiver under the TEXT_REPLY key.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        RemoteInput remoteInput = new RemoteInput.Builder(TEXT_REPLY).setLabel(LABEL).build();
                        Intent replyIntent;

                        replyIntent = new Intent(this, RemoteMessageGroupIntentChat.class);

                        intent.putExtra("senderId", idOfUser);
                        intent.putExtra("from","notification");
                        PendingIntent replyPendingIntent = PendingIntent.getBroadcast(this, 0, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        mBuilder.addAction(
                                new NotificationCompat.Action.Builder(R.mipmap.cme_launchingicon, LABEL, replyPendingIntent).addRemoteInput(remoteInput).build()
                        );
                        mBuilder.setAutoCancel(true);
                    }
                    // Posting with NOTIFICATION_ID replaces any earlier in-app notification,
                    // single or group.
                    NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);

                    mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
                    // Cleared so the next notification takes the one-to-one path unless the
                    // listener sets the flag again.
                    fromGroup = false;
                }else {

                    // Extras tell the single chat screen whom to show and that it was opened from
                    // a notification.
                    Intent intent = new Intent(this, SingleUserChatNew.class);
                    intent.putExtra("senderId", idOfUser);
                    intent.putExtra("username", userName);
                    intent.putExtra("imgUrl", imageUrl);
                    intent.putExtra("from", "notification");
                    System.out.println("Singleuserchat--> coming fro notification MD after assign" + idOfUser + userName + imageUrl);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        try {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);


                            mChannel.setDescription(CHANNEL_DESCRIPTION);
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.RED);
                            mChannel.enableVibration(true);
                            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                            notificationManager.createNotificationChannel(mChannel);
                        }catch(NoClassDefFoundError e){

                        }

                    }
                    // Marks this notification as the summary of a group keyed by the sender id,
                    // and tints it with the app colour.
                    NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.mipmap.logo36)
                            .setContentTitle("Message from " + userName)
                            .setContentText("Message :  " + messages)
                            .setLargeIcon(image)
                            .setColor(ContextCompat.getColor(this, R.color.homepage))
                            .setAutoCancel(true)
                            .setGroupSummary(true)
                            .setGroup(idOfUser)
                            .setSound(Uri.parse("android.resource://" + getBaseContext().getPackageName() + "/" + R.raw.roundthebend))
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        RemoteInput remoteInput = new RemoteInput.Builder(TEXT_REPLY).setLabel(LABEL).build();
                        Intent replyIntent;

                        // One-to-one replies go to a different receiver than group replies.
                        replyIntent = new Intent(this, RemoteMessageIntentChat.class);

                        intent.putExtra("senderId", idOfUser);
                        intent.putExtra("from","notification");
                        PendingIntent replyPendingIntent = PendingIntent.getBroadcast(this, 0, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        mBuilder.addAction(
                                new NotificationCompat.Action.Builder(R.mipmap.cme_launchingicon, LABEL, replyPendingIntent).addRemoteInput(remoteInput).build()
                        );
                        mBuilder.setAutoCancel(true);
                    }
                    NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);

                    mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
                }
            }else{
                // Background path: the channel is created without the try/catch, the content
                // intent opens the startup screen with no extras and no flags, no reply action is
                // added, and id 0 keeps it apart from in-app notifications.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.setDescription(CHANNEL_DESCRIPTION);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.enableVibration(true);
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
                }
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, CHANNEL_ID)
                                .setSmallIcon(R.mipmap.logo36)
                                .setContentTitle("Message from "+ userName)
                                .setContentText("Message :  "+ messages)
                                .setLargeIcon(image)
                                .setAutoCancel(true)
                                .setSound(Uri.parse("android.resource://" + getBaseContext().getPackageName() + "/" + R.raw.roundthebend))
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setContentIntent(PendingIntent.getActivity(this, 0,  new Intent(this, StartUpLogoChat.class), 0));
                NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);

                mNotifyMgr.notify(0, mBuilder.build());
            }

    }

    /**
     * When appBean.joined is already true, joinGroupRooms is called directly on this thread;
     * otherwise the room list is fetched first and joining happens after the fetch.
     */
    private void getGroupId() {
        if(appBean.joined){
            joinGroupRooms();
        }else {
            ConnectToXMPP connectToXMPP = new ConnectToXMPP();
            connectToXMPP.execute();
        }
    }

    /**
     * Joins every room in appBean.groupIds once per login. The room service domain is chosen from
     * appBean.appURL, each room JID is "<groupId>@<that domain>", and each join goes through
     * nowJoin. When appBean.joined is already true it only walks appBean.storeMUCs and joins
     * nothing.
     */
    private void joinGroupRooms(){
            MultiUserChat multiUserChat = null;
            MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(RoosterConnectionChat.mConnection);
            // Same in-place query stripping and extension rule as in the invitation listener, so
            // nicknames match in both places.
            if(appBean.lighttpdPath.contains("?")){
                appBean.lighttpdPath = appBean.lighttpdPath.substring(0, appBean.lighttpdPath.lastIndexOf("?"));
            }
            String ext = appBean.lighttpdPath.substring(appBean.lighttpdPath.lastIndexOf(".")+1, appBean.lighttpdPath.length());
            EntityBareJid jabId = null;

           // The room service domain depends on whether appURL contains "newtest" or "beta".
           if(appBean.appURL.contains("newtest") || appBean.appURL.contains("beta")) {
                if (appBean.joined) {
                    System.out.println("groupIds "+appBean.groupIds +" "+appBean.storeMUCs);
                    for (int i = 0; i <appBean.storeMUCs.size(); i++) {
                        multiUserChat = appBean.storeMUCs.get(i);
                    }
                }else {
                    System.out.println("groupIds "+appBean.groupIds);
                    Resourcepart nickName = null;
                    for (int i = 0; i <appBean.groupIds.size(); i++) {
                        try {
                            jabId = JidCreate.entityBareFrom(appBean.groupIds.get(i) + "@mucr.devchat.chatapp.example");
                            nickName = Resourcepart.from("user_" + appBean.userId + "_" + appBean.loggedInName + "_" + ext);
                        } catch (XmppStringprepException e) {
                            e.printStackTrace();
                        }
                        multiUserChat = manager.getMultiUserChat(jabId);
                        nowJoin(multiUserChat, nickName);
                    }
                    // Set after the loop no matter how many joins succeeded, and also when
                    // groupIds is empty, so later starts neither fetch the list nor join again
                    // until logout resets it.
                    appBean.joined = true;
                }
            }else {
                if (appBean.joined) {
                    for (int i = 0; i <appBean.storeMUCs.size(); i++) {
                        multiUserChat = appBean.storeMUCs.get(i);
                    }
                }else {
                    Resourcepart nickName = null;
                    for (int i = 0; i < appBean.groupIds.size(); i++) {
                        try {
                            jabId = JidCreate.entityBareFrom(appBean.groupIds.get(i) + "@mucr.chat.chatapp.example");
                            nickName = Resourcepart.from("user_" + appBean.userId + "_" + appBean.loggedInName + "_" + ext);
                        } catch (XmppStringprepException e) {
                            e.printStackTrace();
                        }
                        multiUserChat = manager.getMultiUserChat(jabId);
                        nowJoin(multiUserChat, nickName);
                    }
                    // Same rule as the other branch: joined becomes true after one pass over
                    // groupIds whatever the outcome of each join.
                    appBean.joined = true;
                }
            }
    }

    /**
     * Stores the room in appBean.storeMUCs only when join returns normally; every listed failure
     * is printed and the room stays out of the stored list.
     */
    private void nowJoin(MultiUserChat multiUserChat, Resourcepart nickName) {
        try {
            multiUserChat.join(nickName);
            appBean.storeMUCs.add(multiUserChat);
         } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (MultiUserChatException.NotAMucServiceException e) {
            e.printStackTrace();
        }catch(java.lang.IllegalArgumentException e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches the rooms this user belongs to and merges them into appBean's three parallel lists,
     * then joins them off the main thread. Every failure in the background step is caught, and
     * aryJSONStrings then stays null, which onPostExecute treats as "nothing to join".
     */
    private class ConnectToXMPP extends AsyncTask<Void, Integer, Void> {
        JSONArray aryJSONStrings;
        String result = "";
        @Override
        protected Void doInBackground(Void... Void) {

                List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
                values.add(new BasicNameValuePair("act", "getMUCRoomList"));
                values.add(new BasicNameValuePair("userId", appBean.userId));
                appPrefs = PreferenceManager.getDefaultSharedPreferences(MessageDelegateChat.this);

                try {
                    if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                        appBean.chatUrl = "https://" +appPrefs.getString("appURL","").toString() + "/ChatAuth";
                        result = HTTPService.executeHttpPost(appBean.chatUrl, values, getApplicationContext());

                    }

                    // Without a connection result stays "", and new JSONArray("") throws a
                    // JSONException, which is caught and leaves aryJSONStrings null.
                    aryJSONStrings = new JSONArray(result);
                    // The whole array is kept in appBean.groupinfo before the loop reads it.
                    appBean.groupinfo = aryJSONStrings;
                    for(int i=0;i<aryJSONStrings.length();i++) {

                        JSONObject obj = aryJSONStrings.getJSONObject(i);
                        // Each object is expected to carry groupId, groupName and groupImage; a
                        // groupId already in the list is skipped, so repeated fetches do not add
                        // duplicates and the three lists grow together.
                        if(!appBean.groupIds.contains(obj.getString("groupId"))){
                            appBean.groupIds.add(obj.getString("groupId"));
                            appBean.groupIdsName.add(obj.getString("groupName"));
                            appBean.groupIdsImage.add(obj.getString("groupImage"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // No room list came (no network or a failed request): joined stays false, so the next
            // start asks again.
            if (aryJSONStrings == null) {
                return;
            }
            /** update multiUserChat list here **/

            MyRunnable myRunnableInstance = new MyRunnable();
            // onPostExecute runs on the main thread and room joins wait on the network, so joining
            // is moved to a new thread.
            Thread thread = new Thread(myRunnableInstance);
            thread.start();

        }
    }

    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            joinGroupRooms();
        }
    }

    /**
     * Logs the user out on the server, then tears down local chat state. It takes the Context that
     * shows the dialog, runs the GlobalButtons logout step and stops this service.
     */
    public static class logout extends AsyncTask<Void, Integer, Void> {
        ProgressDialog pds;
        String ResponseResult = "";
        Context context;

        public logout(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            App_url.App_url(appBean.appURL);
            pds = new ProgressDialog(context);
            pds.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // ProgressDialog.show creates and displays a dialog with no cancel option; pds then
            // refers to that shown dialog.
            pds = ProgressDialog.show(context, "Logging out...",
                    "please wait", false, false);
            pds.setIndeterminate(false);
            pds.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... Void) {

            List<BasicNameValuePair> usedate = new ArrayList<BasicNameValuePair>();
            // Posts act=logout with the usage id and user id to appBean.appURL; a failure is
            // printed and the post-execute steps still run.
            usedate.add(new BasicNameValuePair("act", "logout"));
            usedate.add(new BasicNameValuePair("usageId", appBean.logoutId));
            usedate.add(new BasicNameValuePair("userId",appBean.userId));
            try {

                ResponseResult = HTTPService.executeHttpPost(appBean.appURL, usedate,context);

            } catch (Exception e) {
                e.printStackTrace();
                pds.dismiss();
            }


            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            pds.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void unused) {
            pds.dismiss();
            // Order after the request: dismiss the dialog, run the shared logout step, stop this
            // service, then clear the group lists and the joined flag.
            GlobalButtons.gl_logout(context);
            context.stopService(new Intent(context, MessageDelegateChat.class));
            Toast.makeText(context, "service stopped", Toast.LENGTH_SHORT).show();
            appBean.groupIds.clear();
            appBean.groupIdsName.clear();
            appBean.groupIdsImage.clear();
            appBean.storeMUCs.clear();
            // With joined false and the lists empty, the next start fetches the room list and
            // joins every room again.
            appBean.joined = false;

        }

    }

    /**
     * Accepts message stanzas addressed to the given JID and sorts each one into the first
     * matching case: delivery receipt, JSON normal message (calls and highlights), group message,
     * or one-to-one chat message with a body. It is added as a synchronous listener, so stanzas
     * are handled one at a time in arrival order, and the image download inside showNotification
     * holds up the next stanza.
     */
    private void listenForComposeMessageMethodSmack(BareJid jid) {
        AndFilter filter = new AndFilter(new StanzaTypeFilter(Message.class),ToMatchesFilter.create(jid));
        RoosterConnectionChat.mConnection.createStanzaCollector(filter);
        StanzaListener listener = new StanzaListener() {
            @Override
            public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
                Message message = (Message) packet;

                Chat chat;
                Message messageNew;

                // Receipts are found by the "received" element in the receipts namespace; only the
                // app's own receipt type with a non-null status is passed on, and only while the
                // single chat screen exists.
                if (message.hasExtension("received", "urn:xmpp:receipts")) {

                    if (message.getExtension("urn:xmpp:receipts") instanceof SingleUserChatNew.DeliveryReceiptSynonex) {
                        SingleUserChatNew.DeliveryReceiptSynonex ext = (SingleUserChatNew.DeliveryReceiptSynonex) message.getExtension("urn:xmpp:receipts");
                        if (ext.getStatus() != null && SingleUserChatNew.singleUserChatNewContext != null) {
                            SingleUserChatNew.singleUserChatNewContext.updateStatus(ext);
                        }
                    }
                } else if (message.getType() == Message.Type.normal && message.hasExtension("json", "urn:xmpp:json:0")) {
                    // The JSON payload's "type" field chooses between a call request, a video
                    // highlight, and any other call signal.
                    JsonPacketExtension ext = (JsonPacketExtension) message.getExtension("json", "urn:xmpp:json:0");
                    JSONObject json = null;
                    try {
                        json = new JSONObject(ext.getJson().toString());
                        if (json.getString("type").equals("callrequest")) {
                                String part1 = message.getFrom().toString();
                                // Caller id is the sender JID up to '@', e.g. "23@host/res" gives
                                // "23".
                                String callerId = part1.substring(0,part1.indexOf("@"));
                                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                // The first in the list of RunningTasks is always the foreground task.
                                ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
                                ComponentName cn = foregroundTaskInfo.topActivity;
                                System.out.println(" cn.getShortClassName() "+cn.getShortClassName());
                                 // When the single chat screen is on top it is closed and
                                 // appBean.fromSUCNContext records that, before the call screen is
                                 // opened.
                                 if(cn.getShortClassName().equals(".SingleUserChatNew")){
                                    SingleUserChatNew.singleUserChatNewContext.finish();
                                    appBean.fromSUCNContext = true;
                                }

                                // A repeated request from the current caller is ignored. From a
                                // new caller, e.g. "23" while appBean.callerId is "17", the call
                                // screen is opened if no call is in progress; if one is, the
                                // caller gets a busy reply.
                                if(appBean.callerId.equals(callerId)){
                                    System.out.println(" so we have listner for videoCall 3 ");
                                }else {
                                    if (!appBean.callOccured) {
                                        // Marked before the call screen starts, so a second
                                        // request arriving meanwhile is answered busy.
                                        appBean.callOccured = true;
                                        appBean.callerId = callerId;
                                        Intent videoIntent = new Intent(getApplicationContext(), CallActivityChat.class);
                                        videoIntent.putExtra("isInitator", false);
                                        videoIntent.putExtra("videotojid", message.getFrom().toString());
                                        videoIntent.putExtra("videofromjid", message.getTo().toString());
                                        videoIntent.putExtra("callType", json.getString("calltype"));
                                        videoIntent.putExtra("callIdForDB", json.getString("callid"));
                                        videoIntent.putExtra("roomId", json.getString("NameforChatRoom"));
                                        videoIntent.putExtra("callId", json.getString("callid"));
                                        videoIntent.putExtra("userOnCallInfo","");
                                        // Starting an activity from a service context needs
                                        // FLAG_ACTIVITY_NEW_TASK.
                                        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(videoIntent);
                                    } else {
                                        callBusy(message.getFrom().toString(), message.getTo().toString(), json.getString("calltype"));
                                    }
                                }
                        }else if (json.getString("type").toString().trim().equals("videohighlight")) {


                            System.out.println(" so we have listner for videoCall 7 videohighlight " + CallActivityChat.callActivityChatContext + appBean.callOccured);
                            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            // The first in the list of RunningTasks is always the foreground task.
                            ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
                            ComponentName cn = foregroundTaskInfo.topActivity;
                            System.out.println(" cn.getShortClassName() " + cn.getShortClassName());
                            if(cn.getShortClassName().equals(".Webrtc.HighlightListChat")){
                                if(HighlightListChat.HighlightListContext != null)
                                {
                                    HighlightListChat.HighlightListContext.listenForHighlightListContext(json.getString("callid"));
                                }
                            }else {
                                if (appBean.callOccured && CallActivityChat.callActivityChatContext != null) {
                                    CallActivityChat.callActivityChatContext.listenForHighlightMethod(message, json.getString("callid").trim());
                                }
                            }


                        } else {
                            System.out.println(" so we have listner for videoCall 7 " + CallActivityChat.callActivityChatContext);
                            if (CallActivityChat.callActivityChatContext != null) {
                                // The call id is read from "callId" when that text appears
                                // anywhere in the JSON string, otherwise from "callid"; optString
                                // gives "" when neither exists, so {"type":"x"} still reaches the
                                // call screen with an empty id.
                                CallActivityChat.callActivityChatContext.listenForComposeMessageMethod(message, json.toString().contains("callId") ? json.getString("callId") : json.optString("callid"));
                            } else {
                                System.out.println(" so we have listner for videoCall 7 is null " + CallActivityChat.callActivityChatContext);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (message.getType().toString().equals("groupchat")) {
                    System.out.println(" so we have listner for groupChat ");
                    if (message.hasExtension("json", "urn:xmpp:json:0")) {
                        JsonPacketExtension ext = (JsonPacketExtension) message.getExtension("json", "urn:xmpp:json:0");
                        JSONObject json = null;
                        try {
                            json = new JSONObject(ext.getJson().toString());
                            if (json.getString("type").toString().trim().equals("videohighlight")) {

                                System.out.println(" so we have listner for videoCall 7 videohighlight " + CallActivityChat.callActivityChatContext + appBean.callOccured);
                                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                // The first in the list of RunningTasks is always the foreground task.
                                ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
                                ComponentName cn = foregroundTaskInfo.topActivity;
                                System.out.println(" cn.getShortClassName() " + cn.getShortClassName());
                                if (cn.getShortClassName().equals(".Webrtc.HighlightListChat")) {
                                    if (HighlightListChat.HighlightListContext != null) {
                                        HighlightListChat.HighlightListContext.listenForHighlightListContext(json.getString("callid"));
                                    }
                                }else {
                                    if (appBean.callOccured && CallActivityChat.callActivityChatContext != null) {
                                        CallActivityChat.callActivityChatContext.listenForHighlightMethod(message, json.getString("callid").trim());
                                    }
                                }
                            } else {
                                System.out.println(" so we have listner for videoCall 7 " + CallActivityChat.callActivityChatContext);
                                if (CallActivityChat.callActivityChatContext != null) {
                                    // Unlike the one-to-one path this uses getString, so a payload
                                    // with neither key throws a JSONException, is printed, and the
                                    // message is dropped.
                                    CallActivityChat.callActivityChatContext.listenForComposeMessageMethod(message, json.toString().contains("callId") ? json.getString("callId") : json.getString("callid"));
                                } else {
                                    System.out.println(" so we have listner for videoCall 7 is null " + CallActivityChat.callActivityChatContext);
                                }
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The sender's resource has the form user_<userId>_<name>_<ext>
                        String parts1 = message.getFrom().toString();
                        // Example trace: "room7@service/user_42_Ann_php" splits on '/' into
                        // resource "user_42_Ann_php", then on '_' into user, 42, Ann, php, giving
                        // id "42" and name "Ann"; the room id is the text before '@', "room7".
                        String[] parts = parts1.split("/");
                        if (parts.length < 2) {
                            return;
                        }
                        String part1 = parts[1];
                        parts = part1.split("_");
                        if (parts.length < 3) {
                            return;
                        }
                        // A stanza with no text, such as a subject change, has nothing to show.
                        if (message.getBody() == null) {
                            return;
                        }
                        String idOfUser = parts[1];
                        String sUsername = parts[2];
                        parts1 = message.getFrom().toString();
                        parts = parts1.split("@");
                        String groupIDfrom = parts[0];
                        groupIdSource = groupIDfrom;

                        // Group name and image are looked up by index in appBean's parallel lists;
                        // with no match they keep the previous group's values.
                        for(int i=0; i< appBean.groupIds.size();i++){
                            if(appBean.groupIds.get(i).equals(groupIdSource)){
                                groupName = appBean.groupIdsName.get(i);
                                groupImage = appBean.groupIdsImage.get(i);
                                break;
                            }
                        }
                        userName = sUsername + " in " + groupName;

                        messages = message.getBody().toString();
                        imageUrl = groupImage;

                        System.out.println(" sender User Id " + idOfUser);
                        // Messages this user sent to the room come back from the room and are
                        // skipped here.
                        if (idOfUser.equals(appBean.userId)) {
                            return;
                        } else {
                            // With appBean.roomid equal to "0", a notification is shown; if it
                            // equals this room id, the open group screen gets the message instead;
                            // for any other room a notification is shown.
                            if (appBean.roomid.equals(("0"))) {
                                fromGroup = true;
                                showNotification();
                            } else {
                                if (appBean.roomid.equals(groupIDfrom)) {

                                    if (GroupChatMe.groupChatContext != null) {
                                        GroupChatMe.groupChatContext.setListAdapterFromDelegate(message);
                                    }
                                } else {
                                    fromGroup = true;
                                    showNotification();
                                }
                            }
                        }
                    }
                } else if (message.getType().toString().equals("chat") && message.getBody() != null) {
                    // A group message whose notification was not shown leaves fromGroup set.
                    fromGroup = false;
                    // From here on, idOfUser means the static field, so the sender id reaches
                    // showNotification.
                    chattype = message.getType().toString();
                    fromName = message.getFrom().toString();
                    idOfUser = fromName.split("@")[0];
                    // File messages are recognised only by this exact prologue and single-quoted
                    // fileName attribute at the start of the body; any other body, even other XML,
                    // is shown as plain text.
                    if (message.getBody().startsWith("<?xml version='1.0' encoding='UTF-8'?> <href fileName ='")) {
                        getDocument(message.getBody());
                    }
                    // For showing the plain text message body
                    else {
                        messages = message.getBody();
                        SingleUserChatNew.msg = message.getBody();
                    }
                    final Date date = new Date();
                    curTime = UtilCollections.convertTo12HourFormat(date);

                    /** set the user name and image url to call the notification**/
                    for(int i=0; i<appBean.contactsinfo.length(); i++){
                        try {
                            String userId = appBean.contactsinfo.getJSONObject(i).getString("userId");
                            if(idOfUser.equals(userId)){
                                userName = appBean.contactsinfo.getJSONObject(i).getString("userName");
                                imageUrl = appBean.contactsinfo.getJSONObject(i).getString("imageUrl");
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // With appBean.roomid equal to "0", a notification is shown and a delivery
                    // receipt is sent back.
                    if (appBean.roomid.equals(("0"))) {

                        showNotification();
                        // The receipt test is a substring search for "id" in the stanza's string
                        // form, not a check of a specific attribute.
                        if (message.toString().contains("id")) {
                            try {
                                // The receipt carries the original stanza id and status
                                // "delivered" and is sent to the sender's bare JID through a
                                // ChatManager chat.
                                chat = ChatManager.getInstanceFor(RoosterConnectionChat.mConnection).chatWith(JidCreate.entityBareFrom(message.getFrom()));

                                messageNew = new Message();
                                messageNew.setTo(message.getFrom());
                                messageNew.setStanzaId(message.getStanzaId());
                                messageNew.addExtension(new SingleUserChatNew.DeliveryReceiptSynonex(message.getStanzaId(), "delivered"));
                                chat.send(messageNew);
                            } catch (SmackException.NotConnectedException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (XmppStringprepException e) {
                                e.printStackTrace();
                            }

                        } else if (message.toString().contains("msgid")) {


                        }
                    } else {

                        // When the open single chat is with this sender, the message goes straight
                        // to that screen and neither a notification nor a receipt is produced.
                        if (appBean.roomid.equals(idOfUser)) {

                            System.out.println(" so it is null ?? " + SingleUserChatNew.singleUserChatNewContext);
                            if (SingleUserChatNew.singleUserChatNewContext != null) {
                                SingleUserChatNew.singleUserChatNewContext.setListAdapterFromDelegate(message);
                            }
                        } else {

                            // Chat with someone other than the open conversation: notify and
                            // acknowledge in the same way as the "0" case.
                            showNotification();

                            if (message.toString().contains("id")) {
                                try {
                                    chat = ChatManager.getInstanceFor(RoosterConnectionChat.mConnection).chatWith(JidCreate.entityBareFrom(message.getFrom()));

                                    messageNew = new Message();
                                    messageNew.setTo(messageNew.getFrom());
                                    messageNew.setStanzaId(message.getStanzaId());
                                    messageNew.addExtension(new SingleUserChatNew.DeliveryReceiptSynonex(message.getStanzaId(), "delivered"));
                                    chat.send(messageNew);
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (XmppStringprepException e) {
                                    e.printStackTrace();
                                }

                            } else if (message.toString().contains("msgid")) {


                            }

                        }
                    }
                }
            }
        };
        // Registers the listener with the same filter; every stanza that passes it reaches
        // processStanza on the connection's listener thread.
        RoosterConnectionChat.mConnection.addSyncStanzaListener(listener,filter);
    }

    /**
     * Tells a caller the user is already on a call: a normal message with a JSON payload
     * {"calltype":<calltype>,"type":"callbusy"} goes to sourceJid, which is the incoming request's
     * sender, with its from set to targetJid. For example callBusy("23@h/r", "42@h/r", "video")
     * sends that payload to 23's bare JID.
     */
    private void callBusy(String sourceJid, String targetJid, String calltype) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("calltype", calltype);
            jsonobj.put("type", "callbusy");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPacketExtension ext = new JsonPacketExtension(jsonobj.toString());

        try {
            EntityBareJid fromBareJid = JidCreate.entityBareFrom(sourceJid);
            EntityBareJid toBareJid = JidCreate.entityBareFrom(targetJid);

            // Nothing is sent when the shared connection is null; a JID that fails stringprep also
            // ends the method without sending, and send failures are printed.
            if(RoosterConnectionChat.mConnection!=null) {
                try {
                    Message message = new Message();
                    message.setTo(fromBareJid);
                    message.setType(Message.Type.normal);
                    message.addExtension(ext);
                    message.setTo(fromBareJid);
                    message.setFrom(toBareJid);

                    Chat chat = ChatManager.getInstanceFor(RoosterConnectionChat.mConnection).chatWith(fromBareJid);
                    chat.send(message);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

    }


}
