/*
 * Exercises the chat app end to end under a custom Robolectric runner: each test logs in as the
 * app user and drives screens, lists and notifications, while a second XMPP connection acts as the
 * peer and records what reaches it. Backend data is created and read back through form posts that
 * mimic the app's own. Rows are found by the exact texts a user would see, and waits poll the host
 * until a condition holds or a time limit passes. The login helper must run before the list and
 * chat helpers, because they read the XMPP connection that login sets up.
 */
package com.synonex.chat;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.synonex.chat.smackconnection.RoosterConnectionChat;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat jobs (main screen, 1:1 chat, notification and inline reply, contact lists), run as anna
 * drives them in the app, with bob (id 102) as a plain XMPP client doing what his app would do.
 */
@RunWith(AppRunner.class)
public class ChatTest {
    /** Makes this run's texts and names its own. */
    final String tag = "t" + Long.toString(System.nanoTime(), 36);
    /**
     * The peer's own XMPP client, opened fresh for each test in setUp and closed in tearDown.
     */
    XMPPTCPConnection bob;
    /** The messages that reach bob's client. */
    final List<Message> toBob = new CopyOnWriteArrayList<>();

    /**
     * Runs before each test: clears the open-chat marker and connects the peer whose incoming
     * messages the tests inspect.
     */
    @Before
    public void setUp() throws Exception {
        // A new process starts with no chat open.
        appBean.roomid = "0";
        // Connects as user 102, the peer named in the class comment.
        bob = Host.peer("102");
        // The listener is asynchronous and fires on a connection thread, which is why toBob is
        // copy-on-write: bodies() and the search loop in the receipt test can iterate while new
        // messages are appended. The cast holds because the MESSAGE filter lets only message
        // stanzas through.
        bob.addAsyncStanzaListener(s -> toBob.add((Message) s), StanzaTypeFilter.MESSAGE);
    }

    /**
     * Closes the peer connection before shutting the host down, so the app's connection and
     * screens are torn down after the peer has left.
     */
    @After
    public void tearDown() {
        bob.disconnect();
        Host.shutdown();
    }

    @Test
    public void mainScreenListsRecentChatsContactsAndGroupsAndSearchesThem() throws Exception {
        // Creates a fresh user named "<tag> Test", so the chat row and the search below can only
        // match this run's data.
        String sender = newUser();
        // Gets or creates the conversation between the new user and 101. The two inserts below
        // give it exactly two unread messages, with "second" as the latest.
        String conv = post("ChatAuth", "act", "checkConvId", "fromUser", sender, "toUser", "101");
        post("ChatAuth", "act", "insertChatMsg", "convId", conv, "sender", sender, "message", "first " + tag);
        post("ChatAuth", "act", "insertChatMsg", "convId", conv, "sender", sender, "message", "second " + tag);
        String group = newGroup();
        // Logs in only after the data exists, so the first load of the recent-chats list already
        // contains it.
        RecentChatActivity main = logIn();

        ViewGroup chats = list(main, Tab1Fragment.class, R.id.pblistView1);
        assertTrue(Host.runUntil(() -> row(chats, tag + " Test") != null, 10));
        View chat = row(chats, tag + " Test");
        // The unread badge must read "2", one for each message inserted above.
        assertEquals("2", ((TextView) chat.findViewById(R.id.messagecountid)).getText().toString());
        // texts() returns each TextView's whole text, so the preview must equal the latest message
        // exactly.
        assertTrue(texts(chat).contains("second " + tag));
        ViewGroup contacts = list(main, Tab2Fragment.class, R.id.recyclercontactlist);
        assertTrue(Host.runUntil(() -> online(row(contacts, "Bob Jones")), 10));
        // The tag matches only this run's chat. The miss text is compared exactly, including its
        // leading space.
        search(main, Tab1Fragment.class, R.id.searchTextView, R.id.pblistView1, tag, tag + " Test", " No chats found");
        search(main, Tab2Fragment.class, R.id.siglsearchTextView, R.id.recyclercontactlist, "bob j", "Bob Jones", "No contacts found");

        ((ViewGroup) ((TabLayout) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        // Before this search, the tab strip's third child is clicked so the groups tab is shown.
        // The group is searched by the name newGroup returned.
        search(main, Tab3Fragment.class, R.id.groupsearchTextView, R.id.recyclergrouplist, group, group, "No Groups found");
    }

    @Test
    public void tapOnContactOpensChatWithThatContact() throws Exception {
        SingleUserChatNew chat = openChatWithBob(logIn());
        // The chat screen's title shows the peer's name.
        assertEquals("Bob Jones", ((TextView) chat.findViewById(R.id.textView1)).getText().toString());
        // The app's stored conversation id must match the one the backend reports for 101 and 102.
        // It is trimmed because post() trims its own answer.
        assertEquals(post("ChatAuth", "act", "checkConvId", "fromUser", "101", "toUser", "102"), appBean.conversationId.trim());
    }

    @Test
    public void sentMessageReachesPeerIsStoredAndShowsInRecentChats() throws Exception {
        RecentChatActivity main = logIn();
        SingleUserChatNew chat = openChatWithBob(main);
        // One send is checked three ways: it arrives at the peer's client, it is stored by the
        // backend, and it appears in the recent-chats row.
        send(chat, "hello " + tag);
        assertTrue(Host.runUntil(() -> bodies().contains("hello " + tag), 10));
        assertTrue(Host.runUntil(() -> history().contains("hello " + tag), 10));

        // Returns to the main screen through its resume path, which is where the recent-chats list
        // gets a chance to show the new text.
        back(chat, main);
        ViewGroup chats = list(main, Tab1Fragment.class, R.id.pblistView1);
        assertTrue(Host.runUntil(() -> row(chats, "Bob Jones") != null && texts(row(chats, "Bob Jones")).contains("hello " + tag), 10));
    }

    @Test
    public void peerMessageArrivesLiveAndItsReceiptMarksTheSentRow() throws Exception {
        SingleUserChatNew chat = openChatWithBob(logIn());
        ViewGroup rows = (ViewGroup) chat.findViewById(R.id.chatList);
        bobSays("hi " + tag);
        // The live message has to appear in the open chat without a reload.
        assertTrue(Host.runUntil(() -> row(rows, "hi " + tag) != null, 10));
        // The row shows bob's picture, loaded from his contact entry.
        ImageView avatar = (ImageView) row(rows, "hi " + tag).findViewById(R.id.imageVIew);
        // Waits until the avatar is no longer the default picture, meaning the peer's own image
        // has been loaded.
        assertTrue(Host.runUntil(() -> avatar.getDrawable() != null
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.defaultuserimage, 10));

        send(chat, "ack " + tag);
        assertTrue(Host.runUntil(() -> bodies().contains("ack " + tag), 10));
        View sent = row(rows, "ack " + tag);
        // Before any receipt arrives, the sent row's status reads "sent".
        assertEquals("sent", ((TextView) sent.findViewById(R.id.eventText)).getText().toString());
        Message received = null;
        // Keeps the last message with this body. The receipt below must echo that message's stanza
        // id.
        for (Message m : toBob) if (("ack " + tag).equals(m.getBody())) received = m;
        // bob's app answers as MessageDelegateChat does: the same stanza id and a receipt.
        Message receipt = new Message();
        // The receipt reuses the original stanza id and carries the app's receipt extension with
        // status "delivered", so the app can match it to the sent row.
        receipt.setStanzaId(received.getStanzaId());
        receipt.addExtension(new SingleUserChatNew.DeliveryReceiptSynonex(received.getStanzaId(), "delivered"));
        ChatManager.getInstanceFor(bob).chatWith(JidCreate.entityBareFrom("101@chat.chatapp.example")).send(receipt);
        // The same row now shows "delivered" in place of "sent".
        assertTrue(Host.runUntil(() -> texts(row(rows, "ack " + tag)).contains("delivered"), 10));
    }

    @Test
    public void reopenedChatShowsEarlierMessages() throws Exception {
        RecentChatActivity main = logIn();
        SingleUserChatNew chat = openChatWithBob(main);
        send(chat, "earlier " + tag);
        // The message must be stored before the chat is closed, so the reopened chat can load it
        // from history.
        assertTrue(Host.runUntil(() -> history().contains("earlier " + tag), 10));
        back(chat, main);

        SingleUserChatNew again = openChatWithBob(main);
        ViewGroup rows = (ViewGroup) again.findViewById(R.id.chatList);
        // A new chat screen shows the earlier message, which can only come from the stored
        // history.
        assertTrue(Host.runUntil(() -> row(rows, "earlier " + tag) != null, 10));
    }

    @Test
    public void messageWithChatClosedNotifiesAndInlineReplyReachesPeer() throws Exception {
        RecentChatActivity main = logIn();
        // Waits until the contacts tab has rows before the peer writes.
        list(main, Tab2Fragment.class, R.id.recyclercontactlist);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // First another app is on top, then the app's main screen.
        onTop(main, new ComponentName("com.android.launcher", "Launcher"));
        bobSays("away " + tag);
        assertTrue(Host.runUntil(() -> shadowOf(nm).getNotification(0) != null, 10));
        Notification n = shadowOf(nm).getNotification(0);
        // The notification text is "Message :" followed by two spaces and the body.
        assertEquals("Message :  away " + tag, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel id must name a channel that is actually registered with the
        // manager.
        assertNotNull(n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));

        // With the app's main screen on top, the next message is posted as id 101 instead, titled
        // with the sender's name.
        onTop(main, new ComponentName(main, RecentChatActivity.class));
        bobSays("ping " + tag);
        assertTrue(Host.runUntil(() -> shadowOf(nm).getNotification(101) != null, 10));
        n = shadowOf(nm).getNotification(101);
        assertEquals("Message from Bob Jones", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Message :  ping " + tag, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Answers from the notification without opening the chat. The reply must reach the peer
        // and be stored like a typed message.
        reply(main, n, "pong " + tag);
        assertTrue(Host.runUntil(() -> bodies().contains("pong " + tag), 10));
        assertTrue(Host.runUntil(() -> history().contains("pong " + tag), 10));
    }

    @Test
    public void inlineReplyToUserOutsideRosterIsStoredAndOneNotSentIsNot() throws Exception {
        // A user created just now, who is not in the app user's contact list.
        String id = newUser();
        // This connection is closed in the finally block, because tearDown only closes bob.
        XMPPTCPConnection peer = Host.peer(id);
        try {
            RecentChatActivity main = logIn();
            NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            onTop(main, new ComponentName(main, RecentChatActivity.class));
            Message m = new Message();
            m.setType(Message.Type.chat);
            m.setBody("hi " + tag);
            ChatManager.getInstanceFor(peer).chatWith(JidCreate.entityBareFrom("101@chat.chatapp.example")).send(m);
            assertTrue(Host.runUntil(() -> shadowOf(nm).getNotification(101) != null, 10));
            Notification n = shadowOf(nm).getNotification(101);
            reply(main, n, "kept " + tag);
            // The inline reply is stored in the conversation with the new user, even though that
            // user is not a contact.
            assertTrue(Host.runUntil(() -> history(id).contains("kept " + tag), 10));
            // The connection drops before the next reply.
            RoosterConnectionChat.mConnection.disconnect();
            reply(main, n, "lost " + tag);
            // The failed send is reported with this toast.
            assertTrue(Host.runUntil(() -> "Could not send message".equals(ShadowToast.getTextOfLatestToast()), 10));
            // Lets one more second pass, so a store that happened late would still be seen by the
            // check below.
            Host.runUntil(() -> false, 1);
            assertFalse(history(id).contains("lost " + tag));
        } finally {
            peer.disconnect();
        }
    }

    @Test
    public void groupNotificationOpensTheGroupOfItsLatestMessage() throws Exception {
        // Creates two groups owned by 102 with 101 as a member. The values returned are later
        // compared with the notification's group extra.
        String first = GroupTest.group("102", "First " + tag, "101,");
        String second = GroupTest.group("102", "Second " + tag, "101,");
        RecentChatActivity main = logIn();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        onTop(main, new ComponentName(main, RecentChatActivity.class));
        // Each group's message must replace the text of notification 101 before the next is sent.
        // This ordering makes the second group the latest.
        for (String group : new String[]{first, second}) {
            GroupTest.join(bob, group, "user_102_Bob_png", new ArrayList<>()).sendMessage("in " + group);
            assertTrue(Host.runUntil(() -> shadowOf(nm).getNotification(101) != null && ("Message :  in " + group)
                    .equals(shadowOf(nm).getNotification(101).extras.getCharSequence(Notification.EXTRA_TEXT).toString()), 10));
        }
        // Reads the intent the notification would open when tapped.
        Intent open = shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent();
        // The notification opens the group of its latest message, not the first one.
        assertEquals(second, open.getStringExtra("msgGrpId"));
    }

    @Test
    public void rosterListenersGoWithTheirScreensAndNamelessContactIsListed() throws Exception {
        // Adds a contact with empty first and last names.
        newUser("", "");
        RecentChatActivity main = logIn();
        RecyclerView contacts = (RecyclerView) list(main, Tab2Fragment.class, R.id.recyclercontactlist);
        // Every row is bound once, the nameless contact's too.
        for (int i = 0; i < contacts.getAdapter().getItemCount(); i += 3) {
            contacts.scrollToPosition(i);
            Host.runUntil(() -> false, 0);
        }
        // A contact-list screen adds its own roster listener, which must also go away when that
        // screen closes.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), ChatUserList.class));
        // Every main screen and contact list closes, the ones left open by earlier tests too.
        for (android.app.Activity screen : Host.opened) {
            if ((screen instanceof RecentChatActivity || screen instanceof ChatUserList) && !screen.isDestroyed()) {
                // Follows the normal pause, stop, destroy order, so each screen's teardown code
                // runs as it would on a device.
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
                InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
            }
        }
        // Reads the roster's private listener collection by reflection. An empty collection means
        // each screen removed the listeners it added.
        Field listeners = Roster.class.getDeclaredField("rosterListeners");
        listeners.setAccessible(true);
        assertEquals(0, ((Collection<?>) listeners.get(Roster.getInstanceFor(RoosterConnectionChat.mConnection))).size());
    }

    @Test
    public void contactDetailsListsCompanyContactsAndSearchesThem() throws Exception {
        logIn();
        // The company contact screen is started directly once the user is logged in.
        ContactDetails contacts = (ContactDetails) Host.open(new Intent(RuntimeEnvironment.getApplication(), ContactDetails.class));
        ViewGroup list = (ViewGroup) contacts.findViewById(R.id.contsList);
        assertTrue(Host.runUntil(() -> row(list, "Bob Jones") != null && row(list, "Carol White") != null, 10));
        ((EditText) contacts.findViewById(R.id.searchTextView)).setText("carol");
        // Lets the search filter apply. Afterwards exactly one row may show text, and it must be
        // the searched contact.
        Host.runUntil(() -> false, 0.5);
        assertEquals(1, rows(list));
        assertNotNull(row(list, "Carol White"));
        ((EditText) contacts.findViewById(R.id.searchTextView)).setText("zz" + tag);
        Host.runUntil(() -> false, 0.5);
        assertEquals("No contacts found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatUserListAndChatGroupsListStartedDirectlyListContactsAndGroups() throws Exception {
        String group = newGroup();
        logIn();
        // Starting this screen directly must still load contacts and their online state.
        ChatUserList users = (ChatUserList) Host.open(new Intent(RuntimeEnvironment.getApplication(), ChatUserList.class));
        ViewGroup userRows = (ViewGroup) users.findViewById(R.id.recyclercontactlist);
        assertTrue(Host.runUntil(() -> online(row(userRows, "Bob Jones")), 10));

        ChatGroupsList groups = (ChatGroupsList) Host.open(new Intent(RuntimeEnvironment.getApplication(), ChatGroupsList.class));
        ViewGroup groupRows = (ViewGroup) groups.findViewById(R.id.recyclergrouplist);
        // Waits for any group row first, because the list fills asynchronously.
        assertTrue(Host.runUntil(() -> groupRows.getChildCount() > 0, 10));
        // Groups are listed oldest first: the new one is found by scrolling to the end.
        ((RecyclerView) groupRows).scrollToPosition(((RecyclerView) groupRows).getAdapter().getItemCount() - 1);
        assertTrue(Host.runUntil(() -> row(groupRows, group) != null, 10));
    }

    /** Types the text into the notification's reply action and sends it, as the user does. */
    static void reply(RecentChatActivity main, Notification n, String text) throws Exception {
        // Uses the first action and its first remote input, which is the notification's reply
        // field.
        Notification.Action reply = n.actions[0];
        Intent answer = new Intent();
        Bundle typed = new Bundle();
        // Puts the text under the input's result key, the same way a typed reply is delivered.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), text);
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        // Sends the action's PendingIntent with the answer as its fill-in intent, so the receiver
        // finds the typed text in it.
        reply.actionIntent.send(main, 0, answer);
    }

    /** The task on top of the device, which MessageDelegateChat asks ActivityManager for. */
    static void onTop(RecentChatActivity main, ComponentName top) {
        // Makes the shadow ActivityManager report a single running task whose top activity is the
        // given component.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** bob's app sends a chat message to anna, as SingleUserChatNew sends one. */
    void bobSays(String text) throws Exception {
        // A plain chat-type message to 101, with no extensions.
        Message m = new Message();
        m.setType(Message.Type.chat);
        m.setBody(text);
        ChatManager.getInstanceFor(bob).chatWith(JidCreate.entityBareFrom("101@chat.chatapp.example")).send(m);
    }

    /**
     * Logs anna in and waits for the main screen, the XMPP session and MessageDelegateChat's start,
     * which ends with the user's rooms joined (joined is reset first, as in a new process).
     */
    static RecentChatActivity logIn() throws Exception {
        // Cleared first so the wait below proves that this login joined the rooms, not an earlier
        // one.
        appBean.joined = false;
        SignInTest.logIn("anna", "anna123");
        RecentChatActivity main = Host.runUntilOpen(RecentChatActivity.class, 20);
        assertNotNull(main);
        // Waits up to 20 seconds for the connection to exist, be authenticated, and have joined
        // the rooms.
        assertTrue(Host.runUntil(() -> RoosterConnectionChat.mConnection != null
                && RoosterConnectionChat.mConnection.isAuthenticated() && appBean.joined, 20));
        return main;
    }

    /** Taps Bob in the contacts tab and waits for the chat screen to load its messages. */
    static SingleUserChatNew openChatWithBob(RecentChatActivity main) throws Exception {
        ViewGroup contacts = list(main, Tab2Fragment.class, R.id.recyclercontactlist);
        assertTrue(Host.runUntil(() -> row(contacts, "Bob Jones") != null, 10));
        // Remembers the current screen, so the wait can tell when a new one has opened.
        android.app.Activity before = Host.current;
        row(contacts, "Bob Jones").performClick();
        // Waits until the progress bar is GONE, which marks the chat's messages as loaded.
        assertTrue(Host.runUntil(() -> Host.current != before && Host.current instanceof SingleUserChatNew
                && Host.current.findViewById(R.id.ProgressBar).getVisibility() == View.GONE, 10));
        return (SingleUserChatNew) Host.current;
    }

    /** Types a message in the chat and taps send. */
    static void send(SingleUserChatNew chat, String text) {
        ((EditText) chat.findViewById(R.id.editInp)).setText(text);
        // Tapping send takes the text from the input field.
        chat.findViewById(R.id.sendmessage).performClick();
    }

    /** The back key in a chat opened from the main screen: the chat closes, the main screen resumes. */
    static void back(SingleUserChatNew chat, RecentChatActivity main) {
        // The back key alone does not drive the lifecycle in this runner. The chat is paused, then
        // the main screen is paused and resumed, so its resume code runs as on a return to it.
        chat.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /** Types into a tab's search field: a match leaves only that row, a miss says so. */
    static void search(RecentChatActivity main, Class<? extends Fragment> tab, int field, int list, String text, String only, String none) throws Exception {
        // Waits for the list to have rows before typing, so the filter acts on loaded data.
        list(main, tab, list);
        ((EditText) fragment(main, tab).getView().findViewById(field)).setText(text);
        // Passes a condition that never holds, so only the half-second limit ends the wait.
        Host.runUntil(() -> false, 0.5);
        assertEquals(1, rows(list(main, tab, list)));
        assertNotNull(row(list(main, tab, list), only));
        ((EditText) fragment(main, tab).getView().findViewById(field)).setText("zz" + text);
        Host.runUntil(() -> false, 0.5);
        assertEquals(none, ShadowToast.getTextOfLatestToast());
    }

    /** The tab's fragment now on the main screen (the tabs are rebuilt once XMPP is logged in). */
    static <T extends Fragment> T fragment(RecentChatActivity main, Class<T> tab) {
        // Because the tabs are rebuilt after login, older instances may linger. Only an added
        // fragment with a view counts, and the first one found is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.isAdded() && f.getView() != null) return tab.cast(f);
        }
        return null;
    }

    /** A list in a tab, once the tab is up after the XMPP login. */
    static ViewGroup list(RecentChatActivity main, Class<? extends Fragment> tab, int id) throws Exception {
        // Needs an authenticated connection, the tab's fragment, and at least one child in the
        // list. The list is looked up again on return so the caller gets the current view.
        assertTrue(Host.runUntil(() -> RoosterConnectionChat.mConnection.isAuthenticated() && fragment(main, tab) != null
                && ((ViewGroup) fragment(main, tab).getView().findViewById(id)).getChildCount() > 0, 15));
        return (ViewGroup) fragment(main, tab).getView().findViewById(id);
    }

    /** The row of a list that shows the text, or null. */
    static View row(ViewGroup list, String text) {
        // Only children currently attached are searched, so a RecyclerView row that is not bound
        // is never found. A row matches when one of its TextViews equals the text exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Whether a contact row shows its contact as online. */
    static boolean online(View row) {
        // A missing row counts as offline. Online means the status icon was created from the
        // online drawable.
        return row != null && shadowOf(((ImageView) row.findViewById(R.id.userSettings)).getDrawable()).getCreatedFromResId() == R.drawable.online;
    }

    /** How many rows of a list show something. */
    static int rows(ViewGroup list) {
        // Children with no visible text, such as empty placeholders, are not counted.
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!texts(list.getChildAt(i)).isEmpty()) n++;
        }
        return n;
    }

    /** The texts a user sees in a view. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is GONE or INVISIBLE hides its whole subtree, and empty TextViews add
        // nothing. For example, a row with a visible name and a hidden status yields only the
        // name.
        if (v == null || v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            // Walks the children depth-first, so texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Lists the bodies of the messages the peer received, in arrival order. A stanza without a
     * body adds a null.
     */
    List<String> bodies() {
        List<String> out = new ArrayList<>();
        for (Message m : toBob) out.add(m.getBody());
        return out;
    }

    /** The messages stored in anna and bob's conversation. */
    static String history() {
        // Uses peer 102.
        return history("102");
    }

    /** The messages stored in anna's conversation with that user. */
    static String history(String peer) {
        try {
            // The conversation id is looked up first, because the history request needs it.
            String conv = post("ChatAuth", "act", "checkConvId", "fromUser", "101", "toUser", peer);
            // Asks for the first 20 messages from index 0 and returns the raw answer, which
            // callers search with contains. Any failure is rethrown as IllegalStateException.
            return post("ChatAuth", "act", "getHisMsg", "convId", conv, "userId", "101", "indexRg", "0", "noOfMsgReq", "20");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new user of Acme, made as InviteSingleUser makes one; the name is "<tag> Test". */
    String newUser() throws Exception {
        // The tag is both the first name and the userId, so each run makes a distinct user.
        return newUser(tag, "Test");
    }

    String newUser(String first, String last) throws Exception {
        // The email is derived from the tag, so it is unique to this run.
        String answer = post("AppAuth", "act", "addNewContact", "userId", tag, "companyId", "1", "fname", first, "lname", last,
                "email", tag + "@acme.example");
        // Returns the text after the first "@@": an answer such as "ok@@57" gives "57". With no
        // "@@", indexOf gives -1, and everything but the first character is returned.
        return answer.substring(answer.indexOf("@@") + 2);
    }

    /** A new group of bob's with anna in it, made as bob's CreateGroupClass makes one. */
    String newGroup() throws Exception {
        // The backend returns the new room's id, which the next post uses to name the room and add
        // 101 as a member.
        String id = post("ChatAuth", "act", "createMUCRoom", "ownerId", "102");
        post("ChatAuth", "act", "insertMUCRoomName", "mucName", "Group " + tag, "mucId", id, "ownerId", "102", "selMembers", "101");
        // Returns the group's name, not its id, because the tests look groups up by the text
        // shown.
        return "Group " + tag;
    }

    /** A form post to the backend, as the app's HTTPService sends one. */
    static String post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // The arguments are alternating keys and values. Only the values are URL-encoded, so
        // ("act", "a b") becomes "act=a+b". An odd count fails when reading kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.chatapp.example/" + path).openConnection();
        // Enabling output makes the connection send a POST with the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Returns the response body decoded as UTF-8 and trimmed. An error status makes
        // getInputStream throw instead of returning.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }
}
