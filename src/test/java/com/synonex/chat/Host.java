package com.synonex.chat;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synonex.chat.smackconnection.RoosterConnectionChat;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: it opens the screens and runs the services that the app
 * starts, as Android would, and lets the app's threads and main looper run.
 */
public class Host {
    public static Activity current;
    public static final List<Activity> opened = new ArrayList<>();

    static {
        // Retrofit hands its callbacks to Android's main thread only when it sees the Dalvik VM,
        // as on a device; elsewhere it calls them on OkHttp's threads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts the app as the launcher does. */
    public static Activity launch() throws Exception {
        opened.clear();
        return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartUpLogoChat.class.getName()));
    }

    /** Another user's XMPP client, as that user's app would be: logged in with the one password. */
    public static XMPPTCPConnection peer(String userId) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("chat.chatapp.example").setUsernameAndPassword(userId, "welcome")
                .setResource("peer" + System.nanoTime()).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        c.connect().login();
        return c;
    }

    /** Ends the XMPP session a test opened, so the next test starts without it. */
    public static void shutdown() {
        if (RoosterConnectionChat.mConnection != null) RoosterConnectionChat.mConnection.disconnect();
        RoosterConnectionChat.mConnection = null;
    }

    /** Opens a screen from an intent, as the launcher or another screen does. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(c, intent).setup().get();
        opened.add(current);
        return current;
    }

    /** Runs the app until the condition holds or the seconds are over; true when it holds. */
    public static boolean runUntil(BooleanSupplier done, double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = app.getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            Intent next = app.getNextStartedActivity();
            if (next != null) {
                open(next);
                continue;
            }
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
        }
    }

    /** Runs the app until a screen of that class is open. */
    public static <T extends Activity> T runUntilOpen(Class<T> screen, double seconds) throws Exception {
        runUntil(() -> screen.isInstance(current), seconds);
        return screen.isInstance(current) ? screen.cast(current) : null;
    }

    @SuppressWarnings("unchecked")
    static void startService(Intent intent) throws Exception {
        Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(c, intent).create().startCommand(0, 1);
    }

    /** The texts a user sees on a screen. */
    public static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) t = ((TextView) v).getHint();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
