/*
 * Drives sign-in, registration, password reset, connectivity and presence flows against a backend
 * and an XMPP server reached over the network. Helpers open a screen, fill its fields and click,
 * then Host.runUntil pumps the main looper and opens the activities and services the app asks for,
 * until a screen is open or RoosterConnectionChat.mConnection is authenticated. Some tests call
 * the backend directly through backend() to create or check data, and some count requests in the
 * backend's log file. Sessions and choices live in static fields (appBean, mConnection,
 * Registerconfirmation.from, ConnectivityReceiver's listener), so tearDown and the restart helper
 * reset them by hand.
 */
package com.synonex.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.preference.EditTextPreference;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.synonex.chat.Delegate.ForegroundChat;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.checkinternet.Internet_Error;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.EntityFullJid;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in jobs, run as a user runs them. */
@RunWith(AppRunner.class)
public class SignInTest {
    @After
    public void tearDown() {
        // Ends the chat session first, so a later test's xmppUp cannot see this test's connection.
        Host.shutdown();
        // The company choice of one login is not the next test's.
        appBean.hiddenCompanyName = null;
        appBean.multiple_emailid = "";
        // A registration that ends on ContactDetails leaves LoginChat's registration login pending.
        Registerconfirmation.from = false;
    }

    /** Opens LoginChat and logs in with a user name and password, as a user types them. */
    static LoginChat logIn(String user, String password) throws Exception {
        // Returns right after the click, before the server answers, so each caller waits for the
        // result it expects.
        LoginChat login = (LoginChat) Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginChat.class));
        ((EditText) login.findViewById(R.id.loginUserNameTextBox)).setText(user);
        ((EditText) login.findViewById(R.id.loginPasswordTestBox)).setText(password);
        login.findViewById(R.id.loginGoButton).performClick();
        return login;
    }

    static boolean xmppUp() {
        // A connection object can exist before its login has finished, so both checks are needed.
        return RoosterConnectionChat.mConnection != null && RoosterConnectionChat.mConnection.isAuthenticated();
    }

    static boolean toastShows(String text) {
        // String.valueOf turns a missing toast, which gives null text, into "null", so the check
        // is false and does not throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text);
    }

    /** The latest dialog once it holds the view, so a test can use its fields. */
    static Dialog dialogWith(int id) throws Exception {
        // The result of runUntil is not checked: after 20 seconds the latest dialog is returned as
        // it is, and it may be null or lack the view.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null, 20);
        return ShadowDialog.getLatestDialog();
    }

    /** A request to the backend, for data a test needs before the app's part starts. */
    static String backend(String... keysAndValues) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys go in as they are and values are URL-encoded; for example ("act", "loginVal",
            // "loginName", "bob") gives "?act=loginVal&loginName=bob". An odd number of arguments
            // throws ArrayIndexOutOfBoundsException.
            q.append(i == 0 ? "?" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        try (InputStream in = new URL("https://www.chatapp.example/AppAuth" + q).openStream()) {
            // The body is read whole as UTF-8, and try-with-resources closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static long backendLogCount(String text) {
        try {
            // The relative path is resolved against the working directory; the method counts every
            // line that contains the text.
            return Files.readAllLines(Paths.get("stubs/run/backend.log")).stream().filter(l -> l.contains(text)).count();
        } catch (java.io.IOException e) {
            // Rethrown unchecked so the count can be used directly inside assertions.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Registers a new company through RegisterTab, then on Registerconfirmation sets the login name
     * and password, up to InviteSingleUser.
     */
    static InviteSingleUser register(String name, String password) throws Exception {
        LoginChat login = (LoginChat) Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginChat.class));
        login.findViewById(R.id.signupbtn).performClick();
        // Returns null if RegisterTab does not open within 10 seconds, and the next line then
        // throws.
        RegisterTab form = Host.runUntilOpen(RegisterTab.class, 10);
        ((Spinner) form.findViewById(R.id.selectplans)).setSelection(3);
        Spinner plans = form.findViewById(R.id.valuesspinner);
        // The second spinner fills only after the first one is chosen; waiting for more than one
        // entry makes index 1 exist before it is selected.
        assertTrue(Host.runUntil(() -> plans.getAdapter() != null && plans.getAdapter().getCount() > 1, 20));
        plans.setSelection(1);
        ((EditText) form.findViewById(R.id.emailtextbox)).setText(name + "@" + name + ".example");
        ((EditText) form.findViewById(R.id.organizationtxt)).setText("Org " + name);
        form.findViewById(R.id.checkBox1).performClick();
        form.findViewById(R.id.signupButton).performClick();
        // Registerconfirmation must be open before its fields are typed into, and its own loading
        // dialog must have closed, or the typed values could be overwritten.
        Registerconfirmation confirm = Host.runUntilOpen(Registerconfirmation.class, 20);
        // Its first login and the chat registration end with the wait dialog.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()
                && "Loading ....".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())), 20));
        ((EditText) confirm.findViewById(R.id.userid)).setText(name);
        ((EditText) confirm.findViewById(R.id.password)).setText(password);
        ((EditText) confirm.findViewById(R.id.confirmpassword)).setText(password);
        ((EditText) confirm.findViewById(R.id.confirmemailid)).setText(name + "@" + name + ".example");
        // Submits the login name, password and e-mail; the helper then waits up to 30 seconds for
        // InviteSingleUser.
        confirm.findViewById(R.id.loginGoButton).performClick();
        return Host.runUntilOpen(InviteSingleUser.class, 30);
    }

    @Test
    public void splashWithoutSavedLoginOpensLogin() throws Exception {
        // Expects that with no saved login, the launcher's start screen leads to LoginChat.
        Host.launch();
        assertNotNull(Host.runUntilOpen(LoginChat.class, 10));
    }

    /**
     * Logs in; then the app ends and starts again from the launcher, which logs in by itself with
     * the saved login and opens the main screen with its XMPP session.
     */
    static void restartWithSavedLogin(String user, String password) throws Exception {
        logIn(user, password);
        // The first login must reach the main screen, so that the login is saved before the
        // restart.
        assertNotNull(Host.runUntilOpen(RecentChatActivity.class, 20));
        // A new process: no chat session, and no login screen listening for the network.
        Host.shutdown();
        // These statics would be fresh in a new process; without resetting them the relaunch could
        // reuse this run's login state or listener.
        appBean.xmppaloginStatus = false;
        ConnectivityReceiver.connectivityReceiverListener = null;
        Host.launch();
        assertNotNull(Host.runUntilOpen(RecentChatActivity.class, 20));
        // The automatic login must bring up the XMPP session as well as the screen.
        assertTrue(Host.runUntil(SignInTest::xmppUp, 20));
    }

    @Test
    public void savedLoginOpensChatsWithXmpp() throws Exception {
        restartWithSavedLogin("anna", "anna123");
    }

    /** Sets the server in the settings that LoginChat's logo opens, as a user types it. */
    static void setServer(String name) throws Exception {
        LoginChat login = (LoginChat) Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginChat.class));
        // Clicking the logo opens the settings screen that holds the appURL preference.
        login.findViewById(R.id.newcolabuslogo).performClick();
        PreferencesFromXml settings = Host.runUntilOpen(PreferencesFromXml.class, 10);
        ListView list = settings.getListView();
        // Clicks the first list item, which opens appURL's edit dialog; the positive button then
        // saves the typed text.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        EditTextPreference server = (EditTextPreference) settings.findPreference("appURL");
        server.getEditText().setText(name);
        ((AlertDialog) server.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void serverSettingIsUsedByLaterCalls() throws Exception {
        // A name the app doesn't know ends in the login's own failure path, on the login screen.
        setServer("www.chatap.example");
        LoginChat login = logIn("bob", "bob123");
        // Waits for the wait dialog to close; the login screen must still be current, so no other
        // screen opened.
        assertTrue(Host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20));
        assertSame(login, Host.current);
        // A second server setting must replace the first one for the next login.
        setServer("beta.chatapp.example");
        logIn("bob", "bob123");
        assertNotNull(Host.runUntilOpen(RecentChatActivity.class, 20));
        assertTrue(Host.runUntil(SignInTest::xmppUp, 20));
        // The beta server's chat host
        assertEquals("devchat.chatapp.example", RoosterConnectionChat.mConnection.getXMPPServiceDomain().toString());
    }

    @Test
    public void seedUserLogsInAndConnectsXmpp() throws Exception {
        logIn("anna", "anna123");
        assertNotNull(Host.runUntilOpen(RecentChatActivity.class, 20));
        assertTrue(Host.runUntil(SignInTest::xmppUp, 20));
    }

    @Test
    public void emptyUserNameAsksForIt() throws Exception {
        LoginChat login = logIn("", "secret");
        // Host.texts also reads hints, so the message is found whether it is shown as text or as a
        // hint.
        assertTrue(Host.runUntil(() -> Host.texts(login).contains("Please Enter Your User Name"), 5));
    }

    @Test
    public void firebaseRegistrationOnLoginScreenKeepsItsId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Saves the id under regId before LoginChat opens, so the screen's receivers have it to
        // read.
        app.getSharedPreferences("ah_firebase", 0).edit().putString("regId", "reg1").commit();
        Host.open(new Intent(app, LoginChat.class));
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("pushNotification"));
        // sendBroadcastSync runs the receivers before it returns, so the assertion sees their
        // effect at once.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("registrationComplete"));
        assertEquals("reg1", appBean.GcmId);
    }

    @Test
    public void registrationEmailEndingInSeparatorFillsForm() throws Exception {
        RegisterTab form = (RegisterTab) Host.open(new Intent(RuntimeEnvironment.getApplication(), RegisterTab.class));
        EditText email = form.findViewById(R.id.emailtextbox);
        email.setText("lee_@lee.example");
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("lee", ((EditText) form.findViewById(R.id.organizationtxt)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() throws Exception {
        logIn("bob", "wrong");
        assertTrue(Host.runUntil(() -> toastShows("Invalid Credentials"), 20));
    }

    @Test
    public void inactiveUserSendsActivationLink() throws Exception {
        logIn("dave", "dave123");
        // Waits for the dialog that holds the activation checkbox; clicking the box comes before
        // typing the passwords.
        Dialog activation = dialogWith(R.id.showActivateBox);
        activation.findViewById(R.id.showActivateBox).performClick();
        ((TextView) activation.findViewById(R.id.regPassword)).setText("dave123");
        ((TextView) activation.findViewById(R.id.regCPassword)).setText("dave123");
        activation.findViewById(R.id.sendAct).performClick();
        // The backend's answer
        assertTrue(Host.runUntil(() -> toastShows("Activation link has been sent to dave@acme.example"), 20));
    }

    @Test
    public void userInTwoCompaniesChoosesOne() throws Exception {
        LoginChat login = logIn("erin", "erin123");
        EditText email = (EditText) login.findViewById(R.id.emailTextBox);
        // The e-mail field shows up only once the login answer arrives; the test then types an
        // address and presses Enter.
        assertTrue(Host.runUntil(email::isShown, 20));
        email.setText("erin@mail.example");
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView companies = (ListView) login.findViewById(R.id.companyname);
        // Waits until exactly two companies are listed.
        assertTrue(Host.runUntil(() -> companies.getAdapter() != null && companies.getAdapter().getCount() == 2, 5));
        // The index is picked by the item's text, so the test does not depend on the order of the
        // list.
        int globex = companies.getAdapter().getItem(0).equals("Globex Ltd") ? 0 : 1;
        // Passes a null view; only the position and id of the pick are used here.
        companies.performItemClick(null, globex, globex);
        assertNotNull(Host.runUntilOpen(RecentChatActivity.class, 20));
        assertTrue(Host.runUntil(SignInTest::xmppUp, 20));
        // The local part of the signed-in JID is expected to be "106".
        assertEquals("106", RoosterConnectionChat.mConnection.getUser().getLocalpart().toString());
    }

    @Test
    public void forgotPasswordSendsResetMail() throws Exception {
        LoginChat login = (LoginChat) Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginChat.class));
        login.findViewById(R.id.forgotPassword).performClick();
        Dialog forgot = dialogWith(R.id.sumbit);
        ((EditText) forgot.findViewById(R.id.usernamedit)).setText("erin");
        ((EditText) forgot.findViewById(R.id.useremail)).setText("erin@mail.example");
        forgot.findViewById(R.id.sumbit).performClick();
        // erin is in two companies: she picks one.
        ListView companies = (ListView) login.findViewById(R.id.companyname);
        // The company list must be visible and filled before an item can be picked.
        assertTrue(Host.runUntil(() -> companies.isShown() && companies.getAdapter() != null, 20));
        companies.performItemClick(null, 0, 0);
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Check Your Registered Email"), 20));
    }

    @Test
    public void resetLinkChangesPassword() throws Exception {
        String name = "reset" + System.currentTimeMillis();
        // Creates a fresh user through the backend; the name is unique per run, so runs don't
        // collide.
        backend("act", "newRegistration", "userId", name, "email", name + "@mail.example", "fname", "Reset", "orgName", "Org " + name);
        // Its id is read from the first element of loginVal's JSON array, logging in with
        // "welcome".
        String id = new JSONArray(backend("act", "loginVal", "loginName", name, "password", "welcome")).getJSONObject(0).getString("userId");
        assertEquals("Accepted", backend("act", "resetPassword", "emailId", name, "userEmail", name + "@mail.example"));
        // The app has run before, so the server setting is there.
        Host.launch();
        assertNotNull(Host.runUntilOpen(LoginChat.class, 10));
        PackageInfo synonex = new PackageInfo();
        synonex.packageName = "com.synonex";
        // Registers a package named com.synonex with the package manager before the reset links
        // are opened.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(synonex);
        // A link without its user part opens the form too.
        assertNotNull(Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.chatapp.example/reset"))
                .setClassName(RuntimeEnvironment.getApplication(), ForgetPassword.class.getName())));
        // The link with user=id identifies whose password the form changes.
        Activity reset = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.chatapp.example/reset?user=" + id))
                .setClassName(RuntimeEnvironment.getApplication(), ForgetPassword.class.getName()));
        ((EditText) reset.findViewById(R.id.newpassword)).setText("fresh123");
        ((EditText) reset.findViewById(R.id.conformpassword)).setText("fresh123");
        reset.findViewById(R.id.save).performClick();
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Password successfully changed"), 20));
        // Pressing the dialog's OK leads on to the start screen, which then must reach
        // RecentChatActivity with the new password.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The splash logs in with the new password.
        assertNotNull(Host.runUntilOpen(RecentChatActivity.class, 20));
    }

    @Test
    public void logoutReturnsToLoginAndEndsAutoLogin() throws Exception {
        logIn("bob", "bob123");
        RecentChatActivity chats = Host.runUntilOpen(RecentChatActivity.class, 20);
        // Counts logout requests before the click, so a rise shows the logout reached the backend.
        long logouts = backendLogCount("act=logout");
        chats.findViewById(R.id.logout).performClick();
        assertNotNull(Host.runUntilOpen(LoginChat.class, 20));
        assertTrue(backendLogCount("act=logout") > logouts);
        // A later launch must stop at LoginChat, showing that the saved login was dropped.
        Host.launch();
        assertNotNull(Host.runUntilOpen(LoginChat.class, 10));
    }

    @Test
    public void offlineShowsInternetErrorAndOnlineReconnects() throws Exception {
        restartWithSavedLogin("carol", "carol123");
        XMPPTCPConnection before = RoosterConnectionChat.mConnection;
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Takes the network away, shuts the chat socket down at once, and sends the connectivity
        // broadcast that leads to Internet_Error.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The chat socket goes with the network.
        before.instantShutdown();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Internet_Error error = Host.runUntilOpen(Internet_Error.class, 10);
        assertNotNull(error);
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After the network comes back, the error screen must finish and a new, authenticated
        // connection must replace the old one.
        assertTrue(Host.runUntil(() -> error.isFinishing() && RoosterConnectionChat.mConnection != before && xmppUp(), 20));
    }

    @Test
    public void backgroundSendsUnavailableAndForegroundAvailable() throws Exception {
        // ForegroundChat is registered by the process's first Application; this test's one gets it too.
        Application application = RuntimeEnvironment.getApplication();
        // Removes the callbacks first, so that registering them again cannot add them twice.
        application.unregisterActivityLifecycleCallbacks(ForegroundChat.get());
        application.registerActivityLifecycleCallbacks(ForegroundChat.get());
        // The peer user's roster reports carol's presence, so the test can read her client's state
        // from outside the app.
        XMPPTCPConnection peer = Host.peer("102");
        try {
            Roster roster = Roster.getInstanceFor(peer);
            logIn("carol", "carol123");
            RecentChatActivity chats = Host.runUntilOpen(RecentChatActivity.class, 20);
            assertTrue(Host.runUntil(SignInTest::xmppUp, 20));
            EntityFullJid app = RoosterConnectionChat.mConnection.getUser();
            // Presence is read for the app's full JID, which is its exact resource.
            assertTrue(Host.runUntil(() -> roster.getPresenceResource(app).isAvailable(), 10));
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(chats);
            // Moves the main looper's clock on by ForegroundChat.CHECK_DELAY, so tasks delayed by
            // that much run before the check that follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ForegroundChat.CHECK_DELAY));
            assertTrue(Host.runUntil(() -> roster.getPresenceResource(app).getType() == Presence.Type.unavailable, 10));
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(chats);
            assertTrue(Host.runUntil(() -> roster.getPresenceResource(app).isAvailable(), 10));
        } finally {
            // Disconnects the peer even when an assertion fails, so its session does not stay
            // open.
            peer.disconnect();
        }
    }

    @Test
    public void registrationSetsLoginAndGoesOnToLogin() throws Exception {
        String name = "reg" + System.currentTimeMillis();
        InviteSingleUser invite = register(name, "pw" + name);
        // Records how many screens had opened so far, so the next checks look only at screens that
        // open after the click.
        int shown = Host.opened.size();
        invite.findViewById(R.id.yesbtn).performClick();
        // Moves the main looper's clock on 2 seconds, so tasks delayed up to that much run before
        // the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // LoginChat opens and logs the new user in, on the chat server too.
        assertNotNull(Host.runUntilOpen(RecentChatActivity.class, 20));
        assertTrue(Host.opened.subList(shown, Host.opened.size()).stream().anyMatch(a -> a instanceof LoginChat));
        assertTrue(Host.runUntil(SignInTest::xmppUp, 20));
        String id = new JSONArray(backend("act", "loginVal", "loginName", name, "password", "pw" + name)).getJSONObject(0).getString("userId");
        // The XMPP local part must equal the backend's user id for the new name.
        assertEquals(id, RoosterConnectionChat.mConnection.getUser().getLocalpart().toString());
        // The next start logs in with what LoginChat saved.
        Host.shutdown();
        appBean.xmppaloginStatus = false;
        // With the session closed and the login flag reset, a fresh launch must log in from what
        // was saved.
        Host.launch();
        assertNotNull(Host.runUntilOpen(RecentChatActivity.class, 20));
    }

    @Test
    public void registeredUserCreatesUserWhoCanLogIn() throws Exception {
        String name = "reg" + System.currentTimeMillis();
        InviteSingleUser invite = register(name, "pw" + name);
        ((EditText) invite.findViewById(R.id.firstNameEdtTxt)).setText("Ivy");
        ((EditText) invite.findViewById(R.id.userNameEdtTxt)).setText("ivy" + name);
        ((EditText) invite.findViewById(R.id.emailNameEdtTxt)).setText("ivy@" + name + ".example");
        // Saving the new user must lead to ContactDetails.
        invite.findViewById(R.id.savebtn).performClick();
        assertNotNull(Host.runUntilOpen(ContactDetails.class, 20));
        // Checks the raw JSON text, which shows the created user can log in with "welcome".
        assertTrue(backend("act", "loginVal", "loginName", "ivy" + name, "password", "welcome").contains("\"uservalid\":\"valid\""));
    }
}
