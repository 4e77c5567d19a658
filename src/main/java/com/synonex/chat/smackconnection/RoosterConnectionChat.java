/*
 * Opens and runs a single XMPP client session over TCP using Smack, and keeps its state in static
 * fields that other classes read. The constructor picks the account from saved preferences or from
 * app-wide defaults. connect() then builds the configuration, logs in, saves credentials, starts
 * or restarts the background chat service, adds a listener for incoming IQ stanzas and turns on
 * automatic reconnection. Smack connection events write the state field on
 * RoosterConnectionServiceChat. disconnect() clears the logged-in flag and drops the shared
 * connection; since connect() makes blocking network calls, it must run off the main thread.
 */
package com.synonex.chat.smackconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.synonex.chat.Delegate.ForegroundChat;
import com.synonex.chat.Delegate.MessageDelegateChat;
import com.synonex.chat.Fcm.util.NotificationUtils;
import com.synonex.chat.R;
import com.synonex.chat.RecentChatActivity;
import com.synonex.chat.appBean;

import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.filter.ToMatchesFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jxmpp.jid.impl.JidCreate;

public class RoosterConnectionChat implements ConnectionListener {
    private static final String ALPHA_NUMERIC_STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    String groupi;
    Bitmap image;
    /**
     * Static so that other classes can reach the live session; each connect() call replaces it
     * with a new connection and disconnect() sets it to null.
     */
    public static XMPPTCPConnection mConnection;
    public static String imageUrl;
    private final Context mApplicationContext;
    SharedPreferences appPrefs;
    Intent notificationIntent;
    private String mUsername;
    private String mPassword;
    private String mServiceName;
    /**
     * Neither this field nor sLoggedInState is written in this class; the listener callbacks below
     * write RoosterConnectionServiceChat.sConnectionState instead.
     */
    public static ConnectionState sConnectionState;
    public static RoosterConnectionChat.LoggedInState sLoggedInState;
    private static final String TAG = "RoosterConnectionChat";
    public static String filePath = "";
    private BroadcastReceiver uiThreadMessageReceiver;
    public static String messages = "";
    public static String fromId = "";
    public static String userName;
    public static String idOfUser = "";
    public static String groupName = "";
    public static String groupImage = "";
    public static String groupIdSource = "";
    String fromName = "";
    String curTime = "";
    String chattype = "";
    boolean fromGroup = false;

    public RoosterConnectionChat(Context context) {
        Log.d(TAG, "RoosterConnectionChat Constructor called.");
        mApplicationContext = context.getApplicationContext();

        // The saved jid is split on "@", so "alice@host" gives username "alice" and service name
        // "host".
        String jid = PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getString("xmpp_jid", null);
        if (jid != null) {
              // The saved value must contain "@"; without it, indexing [1] on the next line throws
              // ArrayIndexOutOfBoundsException.
              mUsername = jid.split("@")[0];
              mServiceName = jid.split("@")[1];
              mPassword = PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getString("xmpp_password", null);
        }else{
            // With no saved jid, the username comes from appBean.userId, and the domain and
            // password are fixed defaults.
            mUsername = appBean.userId;
            mServiceName = "chat.chatapp.example";
            mPassword = "welcome";
        }
    }
    private int NOTIFICATION = R.string.app_name;
    /**
     * Builds count characters, each picked uniformly from the 62 letters and digits, because
     * Math.random() times 62, truncated, gives an index from 0 to 61. The loop compares count
     * before decrementing it, so count 3 runs three times and count 0 returns an empty string.
     */
    public static String randomAlphaNumeric(int count) {
        StringBuilder builder = new StringBuilder();

        while (count-- != 0) {
            int character = (int)(Math.random()*ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        return builder.toString();
    }
    /**
     * Connect to the XMPP server with a new connection, log in and start
     * the chat service.
     *
     * @throws IOException
     * @throws XMPPException
     *             if an error occurs on the XMPP protocol level
     * @throws SmackException
     *             if an error occurs somehere else, either within the
     *             underlying protocol, or trying to do some network
     *             operations.
     */

    public void connect() throws IOException, XMPPException, SmackException {
        Log.d(TAG, "Connecting to server " + mServiceName);
        // A fresh ten-character resource on each call, so every login gets its own full jid under
        // the same account.
        String randomString = randomAlphaNumeric(10);
        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration
                .builder();
        config.setXmppDomain(mServiceName);
        config.setResource(randomString);
        config.setPort(5222);
        config.setKeystoreType(null);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required); // Make sure TLS is enabled
        config.enableDefaultDebugger(); // Make it debuggable

        config.setCompressionEnabled(true);
        XMPPTCPConnectionConfiguration configuration = config.build();

        // These SASL calls change Smack's process-wide mechanism registry, not just this
        // connection. SCRAM-SHA-1 is barred, and DIGEST-MD5 is registered and allowed, so
        // DIGEST-MD5 stays on offer during negotiation.
        SASLAuthentication.registerSASLMechanism(new SASLDigestMD5Mechanism());
        SASLAuthentication.blacklistSASLMechanism(
                "SCRAM-SHA-1");
        SASLAuthentication.unBlacklistSASLMechanism("DIGEST-MD5");

        // The bare jid is stored globally; the IQ filter built below matches stanzas addressed to
        // it.
        appBean.jid = JidCreate.entityBareFrom(mUsername+"@"+mServiceName);
        Log.d(TAG, "Username : " + mUsername );
        Log.d(TAG, "Server : " + mServiceName);
        Log.d(TAG, "appBean.jid  : " + appBean.jid );

        mConnection = new XMPPTCPConnection(configuration);
        // The listener is added before connect() so that connected() and authenticated() fire for
        // this attempt.
        mConnection.addConnectionListener(this); // Add a connection listener

        try {
            Log.d(TAG,"Calling connect() ");
            // With stream management off, each login starts a fresh stream instead of resuming an
            // earlier one.
            mConnection.setUseStreamManagement(false);
            mConnection.connect();
            // Any exception other than InterruptedException leaves the method here, so the steps
            // below run only after a successful login or an interruption.
            mConnection.login(mUsername,mPassword);
            Log.d(TAG," login() Called ");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only notifies the recent-chat screen when its static instance exists.
        if(RecentChatActivity.recentChatActivity != null)
        {
            RecentChatActivity.recentChatActivity.intent();
        }
        // Both branches save the same preferences and start MessageDelegateChat. The else branch
        // first stops an already running service, so it starts again fresh. commit() writes
        // synchronously, so the values are stored before the service starts. The saved jid uses
        // appBean.userId, not mUsername.
        if(ForegroundChat.appCtx != null) {
            if (!NotificationUtils.isMyServiceRunning(ForegroundChat.appCtx)) {
                Log.d("HTTPService ", " saveCredentialsAndLogin() called ");
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ForegroundChat.appCtx);
                sharedPrefs.edit()
                        .putString("xmpp_jid", appBean.userId+"@"+mServiceName)
                        .putString("xmpp_password", "welcome")
                        .putBoolean("xmpp_logged_in", true)
                        .commit();
                Intent i = new Intent(ForegroundChat.appCtx, MessageDelegateChat.class);
                ForegroundChat.appCtx.startService(i);
            } else {
                Log.d("HTTPService ", " saveCredentialsAndLogin() called ");
                ForegroundChat.appCtx.stopService(new Intent(ForegroundChat.appCtx, MessageDelegateChat.class));
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ForegroundChat.appCtx);
                sharedPrefs.edit()
                        .putString("xmpp_jid", appBean.userId+"@"+mServiceName)
                        .putString("xmpp_password", "welcome")
                        .putBoolean("xmpp_logged_in", true)
                        .commit();
                Intent i = new Intent(ForegroundChat.appCtx, MessageDelegateChat.class);
                ForegroundChat.appCtx.startService(i);
            }
        }

        appBean.xmppaloginStatus = true;
        // Accepts only IQ stanzas whose "to" address matches appBean.jid. The true flag ignores
        // the resource part, so stanzas sent to any resource of this account pass.
        final AndFilter filter = new AndFilter(new StanzaTypeFilter(IQ.class), new ToMatchesFilter(appBean.jid, true));
        // A sync listener runs on Smack's stanza-processing thread in arrival order, so work done
        // here delays the handling of later stanzas.
        mConnection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
                IQ iq = ((IQ) packet);
                System.out.println(" let me check val of message "+iq.toString());
                if (iq.getType().equals("get") && iq.getChildElementName().equals("ping")) {
                    mConnection.sendStanza(new Ping(iq.getFrom()));
                    mConnection.sendStanza(new Ping().getPong());
                } }
        },filter);


        // setEnabledPerDefault affects connections created later; enableAutomaticReconnection
        // turns reconnection on for this one.
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(mConnection);
        ReconnectionManager.setEnabledPerDefault(true);
        reconnectionManager.enableAutomaticReconnection();
    }

    /**
     * Clears the logged-in flag even when no connection exists. The null check lets this be called
     * repeatedly without error.
     */
    public void disconnect() {
        Log.d(TAG, "Disconnecting from serser " + mServiceName);
        PreferenceManager.getDefaultSharedPreferences(mApplicationContext).edit()
                .putBoolean("xmpp_logged_in", false).commit();

        if (mConnection != null) {
            mConnection.disconnect();
        }
        mConnection = null;
    }

    @Override
    public void connected(XMPPConnection connection) {
        // Writes the service class's static state, not this class's own sConnectionState.
        RoosterConnectionServiceChat.sConnectionState = ConnectionState.CONNECTED;
        Log.d(TAG, "Connected Successfully");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        // Successful authentication is reported as CONNECTED, the same value connected() sets.
        RoosterConnectionServiceChat.sConnectionState = ConnectionState.CONNECTED;
        Log.d(TAG, "Authenticated Successfully");
    }

    @Override
    public void connectionClosed() {
        RoosterConnectionServiceChat.sConnectionState = ConnectionState.DISCONNECTED;
        Log.d(TAG, "Connectionclosed()");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // A failure maps to the same DISCONNECTED state as a normal close; the exception is only
        // logged, and any retry is left to the ReconnectionManager set up in connect().
        RoosterConnectionServiceChat.sConnectionState = ConnectionState.DISCONNECTED;
        Log.d(TAG, "ConnectionClosedOnError, error " + e.toString());
    }

    private void showContactListActivityWhenAuthenticated() {
        // setPackage limits delivery of this broadcast to receivers inside this app.
        Intent i = new Intent("com.synonex.chat.smackconnection.uiauthenticated");
        i.setPackage(mApplicationContext.getPackageName());
        mApplicationContext.sendBroadcast(i);
        Log.d(TAG, "Sent the broadcast that we are authenticated");
    }


    /**
     * Fixed values for a notification channel and an inline reply action.
     */
    public static final String CHANNEL_NAME = "channel_name";
    public static final String CHANNEL_DESCRIPTION = "Channel description";
    public static final String CHANNEL_ID = "default";
    public static final String TEXT_REPLY = "text reply";
    public static final String LABEL = "Reply";
    public static final int NOTIFICATION_ID = 101;
    /**
     * Login state as a two-value flag.
     */
    public enum LoggedInState {
        LOGGED_IN, LOGGED_OUT,
    }

    /**
     * Connection lifecycle states; the callbacks in this class only ever set CONNECTED or
     * DISCONNECTED.
     */
    public enum ConnectionState {
        CONNECTED, AUTHENTICATED, CONNECTING, DISCONNECTING, DISCONNECTED
    }
}
