/*
 * Tracks whether any activity of the app is on screen through activity lifecycle callbacks and
 * reacts when that changes. A resume marks the app foreground at once, while a pause only
 * schedules a check CHECK_DELAY ms later, so moving between activities does not report background.
 * Each change sends the user's XMPP presence through sendOwnXmppStatus and then notifies the
 * registered listeners. On return to foreground it also rejoins the group chats in
 * appBean.groupIds on a separate thread and starts a chat service if none is running. One shared
 * instance is created by init or the get overloads, and it must exist before the no-argument get
 * is called.
 */
package com.synonex.chat.Delegate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.synonex.chat.Fcm.util.NotificationUtils;
import com.synonex.chat.appBean;
import com.synonex.chat.smackconnection.RoosterConnectionChat;
import com.synonex.chat.smackconnection.RoosterConnectionServiceChat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Detection of foreground / background state of apps using Activity lifecycle callbacks
 */
public class ForegroundChat implements Application.ActivityLifecycleCallbacks {

    /**
     * Set only by get(Context) when that call creates the instance; the foreground branch of
     * sendOwnXmppStatus uses it for preferences and services.
     */
    public static Context appCtx;
    public static final String TAG = ForegroundChat.class.getName();
    /**
     * Single shared instance, registered with the Application once by init.
     */
    private static ForegroundChat instance;

    public static final long CHECK_DELAY = 500;

    public interface Listener {

        void onBecameForeground();

        void onBecameBackground();

    }

    /**
     * foreground is the reported state; paused records whether the last callback was a pause,
     * which the delayed check reads.
     */
    private boolean foreground = false, paused = true;
    /**
     * Bound to the Looper of the thread that constructs the singleton, so the delayed check runs
     * on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write, so a listener may add or remove listeners during notification without a
     * ConcurrentModificationException.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * The pending delayed check, if any, kept so that a later resume or pause can cancel it.
     */
    private Runnable check;



    /**
     * Repeat calls return the existing instance without registering it again.
     */
    public static ForegroundChat init(Application application) {
        if (instance == null) {
            instance = new ForegroundChat();

            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundChat get(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    /**
     * Falls back to the Context's application and throws if that is not an Application.
     */
    public static ForegroundChat get(Context ctx) {
        if (instance == null) {
            appCtx = ctx.getApplicationContext();
            if (appCtx instanceof Application) {
                init((Application)appCtx);
            } else {
                throw new IllegalStateException("ForegroundChat is not initialised and " +
                        "cannot obtain the Application object");
            }
        }
        return instance;
    }

    /**
     * Throws until one of the parameterised init or get methods has run.
     */
    public static ForegroundChat get() {
        if (instance == null) {
            throw new IllegalStateException("ForegroundChat is not initialised - invoke " +
                    "at least once with parameterised init/get");
        }
        return instance;
    }


    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return ! foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = ! foreground;
        foreground = true;

        // Cancelling the pending check stops a pause followed by a resume within CHECK_DELAY from
        // reporting background; for example, if A pauses at 0 ms and B resumes at 200 ms, the
        // check never runs and only still foreground is logged.
        if (check != null)
            handler.removeCallbacks(check);

        // Presence is sent before listeners are called; a listener that throws is logged and the
        // rest still run.
        if (wasBackground){
            Log.i(TAG, "went foreground");

            sendOwnXmppStatus();


            for (Listener l : listeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.e(TAG, "Listener threw exception!", exc);
                }
            }
        } else {
            Log.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (check != null)
            handler.removeCallbacks(check);

        // Replaces any earlier check; if nothing resumes within 500 ms, both flags are still true
        // when it runs and the app is reported background.
        handler.postDelayed(check = new Runnable(){
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    Log.i(TAG, "went background");

                    sendOwnXmppStatus();

                    for (Listener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            Log.e(TAG, "Listener threw exception!", exc);
                        }
                    }
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    /**
     * Does nothing unless the XMPP connection exists and is connected.
     */
    public  void  sendOwnXmppStatus() {

        // Send our presence to the server: unavailable in background, available in foreground.

        if(RoosterConnectionChat.mConnection !=null && RoosterConnectionChat.mConnection.isConnected()) {


            if (isBackground()) {
                try {

                    // During a call no unavailable presence is sent, but the background flag is
                    // still set and the room list cleared.
                    if (!appBean.isOnCall) {

                        Presence presence = new Presence(Presence.Type.unavailable);
                        RoosterConnectionChat.mConnection.sendStanza(presence);
                    }

                    appBean.xmppaloginStatusBackgroud = true;

                    // Cleared here because joinGroupsToXMPP joins the rooms again and re-adds them
                    // on the next foreground.
                    appBean.joined = false;
                    appBean.storeMUCs.clear();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (isForeground()) {

                try {
                    if(RoosterConnectionChat.mConnection.isConnected()) {
                        if (!appBean.isOnCall) {

                            Presence presence = new Presence(Presence.Type.available);
                            RoosterConnectionChat.mConnection.sendStanza(presence);
                        }

                        appBean.xmppaloginStatusBackgroud = false;

                        // Joining rooms makes network calls, so it runs on its own thread rather
                        // than on the lifecycle callback's thread.
                        ReconnectGroupsToXMPP reconnectGroupsToXMPP = new ReconnectGroupsToXMPP();
                        new Thread(reconnectGroupsToXMPP).start();

                        //Check if a service is running

                        if (!NotificationUtils.isMyServiceRunning(appCtx)) {
                            Log.d("PlaceholderFragment", "saveCredentialsAndLogin() called.");
                            // The JID is the user id at the connection's service domain, stored
                            // with the login flag in default preferences before
                            // MessageDelegateChat is started.
                            PreferenceManager.getDefaultSharedPreferences(appCtx)
                                    .edit()
                                    .putString("xmpp_jid", appBean.userId + "@" + RoosterConnectionChat.mConnection.getXMPPServiceDomain())
                                    .putString("xmpp_password", "welcome")
                                    .putBoolean("xmpp_logged_in", true).commit();

                            Intent serviceIntent =  new Intent(appCtx, MessageDelegateChat.class);
                            appCtx.startService(serviceIntent);

                        }
                    }else {
                        // Picks the chat host from appURL, with dev, newtest or beta mapping to
                        // the dev host, writes the JID to preferences and starts
                        // RoosterConnectionServiceChat, all on a new thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(" so this thread is for ANR ");
                                if(appBean.appURL.contains("dev")||appBean.appURL.contains("newtest")||appBean.appURL.contains("beta")){

                                    appBean.chatUrl="devchat.chatapp.example";

                                }else {

                                    appBean.chatUrl = "chat.chatapp.example";

                                }
                                PreferenceManager.getDefaultSharedPreferences(appCtx)
                                        .edit()
                                        .putString("xmpp_jid", appBean.userId + "@" + appBean.chatUrl)
                                        .putString("xmpp_password", "welcome")
                                        .putBoolean("xmpp_logged_in", true).commit();

                                Intent serviceIntent =  new Intent(appCtx, RoosterConnectionServiceChat.class);
                                appCtx.startService(serviceIntent);
                                System.out.println(" so this thread is for ANR service started ");

                            }
                        }).start();

                    }
                }
                catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }

        }

    }

    //create thread for ReconnectGroupsToXMPP
    private class ReconnectGroupsToXMPP implements Runnable {

        @Override
        public void run() {

            joinGroupsToXMPP();
        }
    }

    /**
     * Chooses the MUC service domain by whether appURL contains newtest or beta, then joins each
     * room listed in appBean.groupIds.
     */
    private void joinGroupsToXMPP() {
        Log.i(TAG, "so joining again !! ");


        MultiUserChatManager mucm = null;
        if(appBean.appURL.contains("newtest")||appBean.appURL.contains("beta")) {

            mucm = MultiUserChatManager.getInstanceFor(RoosterConnectionChat.mConnection);


            MultiUserChat multiUserChat=null;
            EntityBareJid jid = null;

            Resourcepart resourcepart = null;
            for (int i = 0; i < appBean.groupIds.size(); i++) {
                try {
                    jid = JidCreate.entityBareFrom(appBean.groupIds.get(i) + "@" + "mucr.devchat.chatapp.example");
                    // The nickname suffix is lighttpdPath after its last dot, for example c from
                    // a.b.c; with no dot, lastIndexOf gives -1, so the whole path is used.
                    resourcepart = Resourcepart.from("user_" + appBean.userId + "_" + appBean.loggedInName + "_" + appBean.lighttpdPath.substring(appBean.lighttpdPath.lastIndexOf(".") + 1));
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                }
                multiUserChat = mucm.getMultiUserChat(jid);

                nowJoin(multiUserChat, resourcepart);
            }

            // Set once the loop ends, whether or not every join succeeded, since nowJoin handles
            // its own failures.
            appBean.joined = true;
        }else {

            mucm = MultiUserChatManager.getInstanceFor(RoosterConnectionChat.mConnection);


            MultiUserChat multiUserChat=null;
            EntityBareJid jid = null;

            Resourcepart resourcepart = null;
            for (int i = 0; i < appBean.groupIds.size(); i++) {
                try {
                    jid = JidCreate.entityBareFrom(appBean.groupIds.get(i) + "@" + "mucr.chat.chatapp.example");
                    resourcepart = Resourcepart.from("user_" + appBean.userId + "_" + appBean.loggedInName + "_" + appBean.lighttpdPath.substring(appBean.lighttpdPath.lastIndexOf(".") + 1));
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                }
                multiUserChat = mucm.getMultiUserChat(jid);

                nowJoin(multiUserChat, resourcepart);
            }

            appBean.joined = true;

        }

    }

    //separate func for joining
    private void nowJoin(MultiUserChat mMultiUserChat,Resourcepart resourcepart){
        try {

            // The room is recorded in storeMUCs only if join returns; each listed failure is
            // printed and skipped, so the loop moves on to the next room.
            mMultiUserChat.join(resourcepart);
            appBean.storeMUCs.add(mMultiUserChat);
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
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

}
