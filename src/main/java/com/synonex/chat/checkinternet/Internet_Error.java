/*
 * Shows a no-internet screen and closes it once the device is back online. The state is checked
 * once on creation and again on every change reported through the application's connectivity
 * listener, which is registered in onResume. When online and a chat login is flagged, a lost chat
 * connection is restarted on a background thread before the screen finishes. When offline, the
 * error image is shown, the message delegate service is stopped and the shared call flags are
 * reset.
 */
package com.synonex.chat.checkinternet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.synonex.chat.Delegate.MessageDelegateChat;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.R;
import com.synonex.chat.appBean;
import com.synonex.chat.smackconnection.RoosterConnectionChat;
import com.synonex.chat.smackconnection.RoosterConnectionServiceChat;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

public class Internet_Error extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener{
    ImageView internet_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);
        initialise();
        // Checking right away lets the screen close at once if the network came back before it
        // opened.
        checkConnection();

    }

    // Method to manually check connection status
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        updateConnectionState(isConnected);

    }

    private void initialise() {
        internet_img=(ImageView)findViewById(R.id.server_img);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        CustomApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Reuses the same handler as the manual check, so a change reported while the screen is
        // open closes it or updates the offline state.
        updateConnectionState(isConnected);

    }

    private void updateConnectionState(boolean isConnected)
    { if(isConnected){

        // Reconnection runs only when the shared login flag is set, and a still-connected session
        // is left in place.
        if(appBean.xmppaloginStatus) {

            if (!RoosterConnectionChat.mConnection.isConnected()) {
                System.out.println("after got internet connection false " + RoosterConnectionChat.mConnection.isConnected());
                // restart the chat service and announce presence off the main thread
                new Thread(new Runnable() {
                    public void run() {
                        System.out.println(" so this thread is for ANR ");
                        // Each of the three checks is evaluated, and a match on any of them
                        // selects the development chat host rather than the production one.
                        if (appBean.appURL.contains("dev")| appBean.appURL.contains("newtest") | appBean.appURL.contains("beta"))
                        {
                            appBean.chatUrl = "devchat.chatapp.example";
                        }else {

                            appBean.chatUrl = "chat.chatapp.example";
                        }
                        // commit writes the login values synchronously, which does not block the
                        // UI because this runs on the worker thread.
                        PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                                .edit()
                                .putString("xmpp_jid", appBean.userId + "@" + appBean.chatUrl)
                                .putString("xmpp_password", "welcome")
                                .putBoolean("xmpp_logged_in", true)
                                .commit();

                        Intent i = new Intent(getBaseContext(), RoosterConnectionServiceChat.class);
                        getBaseContext().startService(i);
                        Presence presence;
                        // An available presence is sent on the shared connection right after the
                        // service start is requested. If the connection is not up yet, the
                        // exception is only printed and the presence is not retried.
                        presence = new Presence(Presence.Type.available, "", 0, Presence.Mode.available);
                        try {
                            RoosterConnectionChat.mConnection.sendStanza(presence);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        System.out.println(" so this thread is for ANR service started ");

                    }
                }).start();




            } else {
                System.out.println("after got internet connection true " + RoosterConnectionChat.mConnection.isConnected());
                // When the session is still connected, only the joined flag is cleared.
                appBean.joined = false;

            }
        }
        // Finishing happens on any online result, even without a login, and does not wait for the
        // worker thread.
        finish();
    }else{
            internet_img.setVisibility(View.VISIBLE);
            // Going offline stops the delegate service and clears the caller and call flags, so no
            // call state survives the outage.
            stopService(new Intent(getBaseContext(),
                    MessageDelegateChat.class));
            appBean.callOccured=false;
            appBean.callAnswered=false;
            appBean.callerId="";

        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

}
