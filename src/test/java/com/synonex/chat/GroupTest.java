/*
 * Drives the app's group screens end to end against a live chat backend and XMPP server, playing
 * both the logged-in app user and other members through their own XMPP clients. Helpers form a
 * chain: chatAuth posts form-encoded actions to the backend, group and details build and read
 * groups with it, and peer and join give other members a connection and a room presence. openChat,
 * pickMembers, pickImage and searchGroupsTab drive the screens a user would tap, and row and
 * collect read back what each list row shows. Each test logs in, builds its own uniquely named
 * group, acts and then checks the UI, the backend record and what peers received. The member
 * connections opened by peer are kept in peers so that tearDown can disconnect each of them.
 */
package com.synonex.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.RemoteInput;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.synonex.chat.Delegate.MessageDelegateChat;
import com.synonex.chat.RemoteMessageReceiver.RemoteMessageGroupIntentChat;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group jobs: create a group, the group chat, group details with the owner's edit and delete. */
@RunWith(AppRunner.class)
public class GroupTest {
    /**
     * A room address is built by appending this suffix to the numeric group id the backend
     * returns, so groupId and room JID stay interchangeable throughout.
     */
    static final String ROOMS = "@mucr.chat.chatapp.example";
    /**
     * Filled only by peer, so any member connection a test opens is closed in tearDown even when
     * an assertion fails first.
     */
    final List<XMPPTCPConnection> peers = new ArrayList<>();

    @Before
    public void freshProcess() {
        // This flag is a static field on the screen class and is not reset by a new activity, so
        // each test starts it false; the last test asserts that it stays false.
        CreateGroupClass.refreshCreateOrDelete = false;
        // The device's media player plays the app's raw sounds (sendtone).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        // Disconnects peers first, then shuts down the host, so member clients do not outlive the
        // environment they were connected through.
        for (XMPPTCPConnection c : peers) c.disconnect();
        Host.shutdown();
    }

    /** A member's own XMPP client, as the member's app would be: logged in, collecting invitations. */
    XMPPTCPConnection peer(String userId, List<String> invitations) throws Exception {
        // The connection is registered in peers before the listener is added, so it is
        // disconnected at teardown even if the listener setup throws.
        XMPPTCPConnection c = Host.peer(userId);
        peers.add(c);
        // Each invitation is recorded as the room JID, a space and the reason, so a test can match
        // an entry such as groupId + ROOMS + " Inviting".
        MultiUserChatManager.getInstanceFor(c).addInvitationListener(
                (conn, room, inviter, reason, password, message, invite) -> invitations.add(room.getRoom() + " " + reason));
        return c;
    }

    /** The member joins the room with the nickname form the app uses, and collects what the room sends. */
    static MultiUserChat join(XMPPTCPConnection c, String groupId, String nick, List<Message> received) throws Exception {
        // The room JID is the group id plus ROOMS, so for id 42 the room is 42 followed by the
        // suffix.
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(c).getMultiUserChat(JidCreate.entityBareFrom(groupId + ROOMS));
        // The listener is attached before join, so messages the room sends during the join, such
        // as history, are also collected.
        muc.addMessageListener(received::add);
        muc.join(Resourcepart.from(nick));
        return muc;
    }

    /** A request to the backend's ChatAuth, as a member's app sends it. */
    static String chatAuth(String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        // Arguments are alternating keys and values; only values are URL-encoded. For
        // ("act","createMUCRoom","ownerId","101") the body is act=createMUCRoom&ownerId=101. An
        // odd count makes kv[i + 1] run past the array and throw.
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.chatapp.example/ChatAuth").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(b.toString().getBytes("UTF-8"));
        // The whole response is read and trimmed, so callers compare or parse it without stray
        // whitespace or a trailing newline.
        return new String(c.getInputStream().readAllBytes(), "UTF-8").trim();
    }

    /** A group made by its owner's app: createMUCRoom, insertMUCRoomName, updateMUCRoomUsers. */
    static String group(String owner, String name, String members) throws Exception {
        // The trimmed response to createMUCRoom is taken as the new group id and passed to the two
        // following actions.
        String id = chatAuth("act", "createMUCRoom", "ownerId", owner);
        chatAuth("act", "insertMUCRoomName", "mucName", name, "mucId", id, "ownerId", owner);
        // The owner goes in as userId and the comma-terminated members as selMembers, with nothing
        // to delete, so "102,103," adds two members next to the owner.
        chatAuth("act", "updateMUCRoomUsers", "mucName", name, "mucId", id, "userId", owner, "selMembers", members, "delMembers", "");
        return id;
    }

    static JSONObject details(String groupId) throws Exception {
        // The backend answers with a JSON array; an empty array, as after a group is destroyed,
        // yields null, which the delete test relies on.
        JSONArray a = new JSONArray(chatAuth("act", "getMUCRoomDetails", "mucId", groupId));
        return a.length() == 0 ? null : a.getJSONObject(0);
    }

    static String memberIds(JSONObject group) throws Exception {
        StringBuilder b = new StringBuilder();
        JSONArray users = group.getJSONArray("groupUsers");
        // Each user id is followed by a comma, so users 101 and 102 give "101,102,", the same form
        // as the members argument of group.
        for (int i = 0; i < users.length(); i++) b.append(users.getJSONObject(i).getString("userId")).append(',');
        return b.toString();
    }

    /** Opens the group chat with the extras Tab3Fragment's row tap sends. */
    static GroupChatMe openChat(String groupId, String name) throws Exception {
        // These extras mimic a tap on a group row; the icon URL is built from the group id.
        GroupChatMe chat = (GroupChatMe) Host.open(new Intent(RuntimeEnvironment.getApplication(), GroupChatMe.class)
                .putExtra("userArray", "[]").putExtra("groupId", groupId).putExtra("naviFrom", "chatGrp")
                .putExtra("groupName", name).putExtra("groupIcon", "https://www.chatapp.example/files/GroupChatImages/" + groupId + ".png"));
        // Waits for the progress bar to be hidden as the sign that loading is done. The result is
        // ignored, so a slow load does not fail here.
        Host.runUntil(() -> chat.findViewById(R.id.ProgressBar).getVisibility() == View.GONE, 10);
        return chat;
    }

    static ListView rows(Activity chat) {
        return (ListView) chat.findViewById(R.id.chatList);
    }

    /** The texts a user sees on one row of a list. */
    static List<String> row(ListView list, int position) {
        List<String> out = new ArrayList<>();
        // The row view is inflated fresh from the adapter with no recycled view, so it reflects
        // the adapter data even when the row is off screen.
        collect(list.getAdapter().getView(position, null, list), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        // A view that is not visible is skipped together with its whole subtree, so hidden labels
        // never appear in the collected texts.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so unset labels do not add blank entries.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Picks users by name in TaskListOfUsers and returns the result to the screen that opened it. */
    static void pickMembers(Activity caller, String... names) throws Exception {
        TaskListOfUsers picker = Host.runUntilOpen(TaskListOfUsers.class, 10);
        assertNotNull(picker);
        ListView list = picker.getListView();
        // Waits until the adapter is set and rows are laid out, since the loop below reads only
        // attached child views.
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10));
        for (String name : names) {
            View found = null;
            // Only rows currently laid out are searched, and if several rows share a name the last
            // one wins.
            for (int i = 0; i < list.getChildCount(); i++)
                if (((TextView) list.getChildAt(i).findViewById(R.id.contactsCheckName)).getText().toString().equals(name))
                    found = list.getChildAt(i);
            assertNotNull(name, found);
            found.performClick();
        }
        // This button confirms the selection; the picker must then be finishing, or there is no
        // result to hand back.
        picker.findViewById(R.id.shareFolderFile).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and data are delivered to the caller's onActivityResult by
        // hand, under the request the picker was started with.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the group image, chooses "Upload From System" and picks an image file in the gallery. */
    static void pickImage(CreateGroupClass screen) throws Exception {
        screen.findViewById(R.id.image).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        ListView items = (ListView) options.findViewById(R.id.listview);
        // Clicks the first entry of the options dialog, the one that starts the system picker
        // checked below.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = File.createTempFile("group", ".jpg");
        // The file gets a .jpg name and a few bytes of content; the tests later expect the backend
        // to store the image type as jpg.
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The upload is asynchronous, so the helper waits for the toast that confirms it before
        // the caller saves.
        assertTrue(Host.runUntil(() -> "File uploaded Successfully, continue with save for changes"
                .equals(ShadowToast.getTextOfLatestToast()), 15));
    }

    /** Opens the Groups tab, waits until its list has loaded and searches it for a group name. */
    static RecyclerView searchGroupsTab(RecentChatActivity main, String name) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclergrouplist);
        // The tab's list gets its adapter only after loading, so the search text is typed only
        // once the adapter exists.
        assertTrue(Host.runUntil(() -> list.getAdapter() != null, 10));
        ((EditText) main.findViewById(R.id.groupsearchTextView)).setText(name);
        // The condition never holds, so this only lets the search filter run for half a unit
        // before the caller counts rows.
        Host.runUntil(() -> false, 0.5);
        return list;
    }

    @Test
    public void createGroupMakesRoomInvitesStoresAndShowsInTab3() throws Exception {
        List<String> bobInvited = new CopyOnWriteArrayList<>();
        // A member connection for user 102 collects invitations so the test can check that saving
        // the group sends an invitation to this user.
        peer("102", bobInvited);
        RecentChatActivity main = ChatTest.logIn();
        main.findViewById(R.id.creategroup).performClick();
        CreateGroupClass create = Host.runUntilOpen(CreateGroupClass.class, 10);
        // The screen fills groupId asynchronously, presumably from the backend, so the test waits
        // for a non-blank value before using it.
        assertTrue(Host.runUntil(() -> !create.groupId.trim().isEmpty(), 10));
        String groupId = create.groupId.trim();
        // The timestamp makes the name unique, so the later tab search matches only this run's
        // group.
        String name = "Launch " + System.currentTimeMillis();
        ((EditText) create.findViewById(R.id.group_name)).setText(name);

        create.findViewById(R.id.addUserImg).performClick();
        pickMembers(create, "Bob Jones", "Carol White");
        // One row is expected in the member area for each of the two picked users.
        assertEquals(2, ((LinearLayout) create.findViewById(R.id.addmembers)).getChildCount());
        pickImage(create);
        create.findViewById(R.id.save).performClick();
        // A successful save closes the screen; waiting for isFinishing also means the backend
        // calls have completed.
        assertTrue(Host.runUntil(create::isFinishing, 15));

        // Proves the app invited member 102 into the new room with the reason "Inviting".
        assertTrue(Host.runUntil(() -> bobInvited.contains(groupId + ROOMS + " Inviting"), 10));
        JSONObject stored = details(groupId);
        assertEquals(name, stored.getString("groupName"));
        // The owner 101 is stored with the two picked users, in the order the backend returns
        // them.
        assertEquals("101,102,103,", memberIds(stored));
        assertEquals("jpg", stored.getString("groupImageType"));
        RecyclerView groups = searchGroupsTab(main, name);
        // The unique name filters the tab down to exactly one row, the new group.
        assertEquals(1, groups.getChildCount());
        assertEquals(name, ((TextView) groups.getChildAt(0).findViewById(R.id.contactItemTv)).getText().toString());
    }

    @Test
    public void createGroupWithConnectionDroppedSavesNothing() throws Exception {
        RecentChatActivity main = ChatTest.logIn();
        main.findViewById(R.id.creategroup).performClick();
        CreateGroupClass create = Host.runUntilOpen(CreateGroupClass.class, 10);
        assertTrue(Host.runUntil(() -> !create.groupId.trim().isEmpty(), 10));
        ((EditText) create.findViewById(R.id.group_name)).setText("Lost " + System.currentTimeMillis());
        // Dropping the app's XMPP connection before save makes room creation fail.
        RoosterConnectionChat.mConnection.disconnect();
        create.findViewById(R.id.save).performClick();
        Host.runUntil(() -> false, 1);
        assertEquals("Could not create the group", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open with its toast instead of closing.
        assertFalse(create.isFinishing());
        // The backend record created when the screen opened still exists but keeps an empty name,
        // because insertMUCRoomName was never sent.
        assertEquals("", details(create.groupId.trim()).getString("groupName"));
    }

    @Test
    public void invitedMemberAppJoinsRoom() throws Exception {
        List<Message> bobGot = new CopyOnWriteArrayList<>();
        XMPPTCPConnection bob = peer("102", new ArrayList<>());
        ChatTest.logIn();
        // User 102 owns the group and the app user 101 is the member, so the invitation flows from
        // a peer to the app.
        String groupId = group("102", "Invite " + System.currentTimeMillis(), "101,");
        MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom(groupId + ROOMS));
        room.addMessageListener(bobGot::add);
        // The owner creates the room under the app's nickname form, and makeInstant accepts the
        // default room setup.
        room.create(Resourcepart.from("user_102_Bob_png")).makeInstant();
        room.invite(JidCreate.entityBareFrom("101@chat.chatapp.example"), "Inviting");
        // The app should accept the invitation on its own, join under its own nickname and
        // announce itself with this exact text.
        assertTrue(Host.runUntil(() -> bobGot.stream().anyMatch(m -> "I've joined this group".equals(m.getBody())
                && m.getFrom().toString().equals(groupId + ROOMS + "/user_101_Anna_png")), 10));
    }

    @Test
    public void sendControlHiddenWhileTextEmpty() throws Exception {
        ChatTest.logIn();
        String groupId = group("102", "Quiet " + System.currentTimeMillis(), "101,");
        GroupChatMe chat = openChat(groupId, "Quiet");
        // With no history the chat shows this toast, which is also the sign that loading has
        // finished.
        assertTrue(Host.runUntil(() -> "No Messages found".equals(ShadowToast.getTextOfLatestToast()), 10));
        View send = chat.findViewById(R.id.sendmessage);
        EditText text = (EditText) chat.findViewById(R.id.editInp);
        // The send control is visible only while the input holds text and is hidden again once it
        // is emptied.
        assertEquals(View.GONE, send.getVisibility());
        text.setText("hello");
        assertEquals(View.VISIBLE, send.getVisibility());
        text.setText("");
        assertEquals(View.GONE, send.getVisibility());
    }

    @Test
    public void groupWithoutUsersOrHistoryOpensAndPulls() throws Exception {
        ChatTest.logIn();
        // Its only member's account is gone: the details list no users and there is no history.
        String groupId = chatAuth("act", "createMUCRoom", "ownerId", "999");
        GroupChatMe chat = openChat(groupId, "Empty");
        assertTrue(Host.runUntil(() -> "No Messages found".equals(ShadowToast.getTextOfLatestToast()), 10));
        // Clearing the toasts means the second check can only pass on a new toast raised by the
        // pull.
        ShadowToast.reset();
        chat.onRefresh();
        assertTrue(Host.runUntil(() -> "No Messages found".equals(ShadowToast.getTextOfLatestToast()), 10));
        // After the empty pull the progress bar must be hidden again and not left spinning.
        assertEquals(View.GONE, chat.findViewById(R.id.ProgressBar).getVisibility());
    }

    @Test
    public void notificationReplyWhenRoomJoinFailsSaysSo() throws Exception {
        ChatTest.logIn();
        // The reply receiver reads its target group from this static field, so it is set before
        // the intent arrives.
        MessageDelegateChat.groupIdSource = group("102", "Reply " + System.currentTimeMillis(), "101,");
        // With the connection dropped, joining the room for the reply cannot succeed.
        RoosterConnectionChat.mConnection.disconnect();
        Intent answer = new Intent();
        Bundle typed = new Bundle();
        typed.putCharSequence(MessageDelegateChat.TEXT_REPLY, "on my way");
        // Packs the typed text under the same result key a notification's inline reply would use.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(MessageDelegateChat.TEXT_REPLY).build()}, answer, typed);
        new RemoteMessageGroupIntentChat().onReceive(RuntimeEnvironment.getApplication(), answer);
        Host.runUntil(() -> false, 1);
        assertEquals("Could not send message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyShownAndOlderPageLoadsOnPull() throws Exception {
        String groupId = group("102", "Busy " + System.currentTimeMillis(), "101,");
        // Earlier talk in the room, before anna's app joins it at login and again on opening.
        MultiUserChat room = join(peer("102", new ArrayList<>()), groupId, "user_102_Bob_png", new ArrayList<>());
        // These messages go only to the room; the later count of 20 shows that they are not added
        // to the stored history list.
        for (int i = 1; i <= 20; i++) room.sendMessage("said earlier " + i);
        ChatTest.logIn();
        // Twenty-five notes are stored through the backend, so the history holds more than one
        // page.
        for (int i = 1; i <= 25; i++) chatAuth("act", "insertGChatMsg", "groupId", groupId, "sender", "102", "message", "note " + i);
        GroupChatMe chat = openChat(groupId, "Busy");
        ListView list = rows(chat);
        // Waits for at least 20 rows, then lets work settle, so the exact count of 20 below cannot
        // be met early by a partial load.
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 20, 10));
        Host.runUntil(() -> false, 1);
        assertEquals(20, list.getAdapter().getCount());
        // The first page holds the newest 20 of the 25 notes, oldest first: row 0 is note 6 and
        // row 19 is note 25.
        assertTrue(row(list, 0).contains("note 6"));
        assertTrue(row(list, 19).contains("note 25"));
        // The header lists the group's members by name once the details have loaded.
        assertEquals("Bob Jones, Anna Smith", ((TextView) chat.findViewById(R.id.status_check)).getText().toString());
        chat.onRefresh();
        // The pull adds the five older notes, giving 25 rows with note 1 at the top and note 25
        // still last.
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 25, 10));
        assertTrue(row(list, 0).contains("note 1"));
        // Stored rows carry the sender's display name, resolved from sender id 102.
        assertTrue(row(list, 0).contains("Bob Jones"));
        assertTrue(row(list, 24).contains("note 25"));
        assertTrue(row(list, 24).contains("Bob Jones"));
    }

    @Test
    public void sentMessageReachesMemberAndIsStored() throws Exception {
        List<Message> bobGot = new CopyOnWriteArrayList<>();
        XMPPTCPConnection bob = peer("102", new ArrayList<>());
        ChatTest.logIn();
        String groupId = group("102", "Talk " + System.currentTimeMillis(), "101,");
        // The member joins before the app opens the chat, so the room is ready to deliver what the
        // app sends.
        join(bob, groupId, "user_102_Bob_png", bobGot);
        GroupChatMe chat = openChat(groupId, "Talk");
        String words = "hello team " + System.currentTimeMillis();
        ((EditText) chat.findViewById(R.id.editInp)).setText(words);
        chat.findViewById(R.id.sendmessage).performClick();
        // The sent text appears in row 0 right after the click, before the server confirms it.
        assertTrue(row(rows(chat), 0).contains(words));
        // The message must reach the member's room listener through XMPP, independent of the
        // backend.
        assertTrue(Host.runUntil(() -> bobGot.stream().anyMatch(m -> words.equals(m.getBody())), 10));
        assertTrue(Host.runUntil(() -> {
            try {
                // Asks for the first page of 20 history entries; exceptions count as not yet
                // stored, so the wait keeps polling.
                return chatAuth("act", "getGHisMsg", "groupId", groupId, "indexRg", "0", "noOfMsgReq", "20").contains(words);
            } catch (Exception e) {
                return false;
            }
        }, 10));
    }

    @Test
    public void sendWithConnectionDroppedSaysNotSent() throws Exception {
        ChatTest.logIn();
        String groupId = group("102", "Drop " + System.currentTimeMillis(), "101,");
        GroupChatMe chat = openChat(groupId, "Drop");
        RoosterConnectionChat.mConnection.disconnect();
        ((EditText) chat.findViewById(R.id.editInp)).setText("lost words");
        chat.findViewById(R.id.sendmessage).performClick();
        Host.runUntil(() -> false, 1);
        assertEquals("Could not send message", ShadowToast.getTextOfLatestToast());
        // A failed send adds no row, whether or not the list has an adapter yet.
        assertTrue(rows(chat).getAdapter() == null || rows(chat).getAdapter().getCount() == 0);
        // Nothing is stored in the backend history for a message that was never sent.
        assertFalse(chatAuth("act", "getGHisMsg", "groupId", groupId, "indexRg", "0", "noOfMsgReq", "20").contains("lost words"));
    }

    @Test
    public void memberMessageShownLive() throws Exception {
        XMPPTCPConnection bob = peer("102", new ArrayList<>());
        ChatTest.logIn();
        String groupId = group("102", "Live " + System.currentTimeMillis(), "101,");
        MultiUserChat room = join(bob, groupId, "user_102_Bob_png", new ArrayList<>());
        GroupChatMe chat = openChat(groupId, "Live");
        room.sendMessage("are you there");
        ListView list = rows(chat);
        // A message from the room appears live as the only row, which also shows that no history
        // was loaded for this new group.
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10));
        assertTrue(row(list, 0).contains("are you there"));
        // The row shows the sender taken from the nickname the member joined with.
        assertTrue(row(list, 0).contains("Bob"));
    }

    @Test
    public void groupDetailsOwnerEditsMembersAndImage() throws Exception {
        ChatTest.logIn();
        // The app user 101 owns this group, so the details screen offers the owner's edit and
        // delete.
        String groupId = group("101", "Crew " + System.currentTimeMillis(), "102,103,");
        GroupChatMe chat = openChat(groupId, "Crew");
        chat.findViewById(R.id.userImageLayout).performClick();
        GroupDetails details = Host.runUntilOpen(GroupDetails.class, 10);
        LinearLayout members = (LinearLayout) details.findViewById(R.id.groupmembers);
        // Three participant rows: the owner and the two members given at creation.
        assertTrue(Host.runUntil(() -> members.getChildCount() == 3, 10));
        assertTrue(Host.texts(details).containsAll(List.of("Participants (3)", "Anna Smith", "Bob Jones", "Carol White")));

        details.findViewById(R.id.edit).performClick();
        CreateGroupClass edit = Host.runUntilOpen(CreateGroupClass.class, 10);
        LinearLayout rows = (LinearLayout) edit.findViewById(R.id.addmembers);
        // The edit screen loads the current participants as rows, including the owner, before
        // changes are made.
        assertTrue(Host.runUntil(() -> rows.getChildCount() == 3, 10));
        edit.findViewById(R.id.addUserImg).performClick();
        pickMembers(edit, "Erin Green");
        // The test finds the member row by view id 102, the same number as the user the later
        // checks expect to be gone.
        edit.findViewById(102).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You want to delete participant?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Confirming removes that participant from the pending list; nothing is sent to the
        // backend until save.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickImage(edit);
        edit.findViewById(R.id.save).performClick();
        assertTrue(Host.runUntil(edit::isFinishing, 10));

        // Restarting the details screen makes it reload, which is where the saved changes show up.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(details);
        assertTrue(Host.runUntil(() -> Host.texts(details).contains("Erin Green"), 10));
        assertFalse(Host.texts(details).contains("Bob Jones"));
        // 102 is removed, 105 is added and owner 101 stays, as stored by the backend.
        assertEquals("101,103,105,", memberIds(details(groupId)));
        assertEquals("jpg", details(groupId).getString("groupImageType"));
    }

    @Test
    public void ownerDeletesGroupWhichLeavesTab3() throws Exception {
        String name = "Gone " + System.currentTimeMillis();
        String groupId = group("101", name, "102,");
        // A second group stays alive, to show that only the deleted group's chat closes on
        // restart.
        String other = group("101", "Stay " + System.currentTimeMillis(), "102,");
        RecentChatActivity main = ChatTest.logIn();
        assertEquals(1, searchGroupsTab(main, name).getChildCount());
        GroupChatMe chat = openChat(groupId, name);
        chat.findViewById(R.id.userImageLayout).performClick();
        GroupDetails details = Host.runUntilOpen(GroupDetails.class, 10);
        // The delete control becomes visible only after the details load and mark the app user as
        // the owner.
        assertTrue(Host.runUntil(() -> details.findViewById(R.id.delete).getVisibility() == View.VISIBLE, 10));
        details.findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this group?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(details::isFinishing, 10));
        assertEquals("Group deleted", ShadowToast.getTextOfLatestToast());
        // The backend returns an empty array for the deleted group, which details turns into null.
        assertEquals(null, details(groupId));
        // Back through the closed group chat to the main screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(chat);
        // On restart the chat of a deleted group closes itself, so back navigation returns to the
        // main screen.
        assertTrue(chat.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        // After the restart the Groups tab no longer lists the deleted group's name.
        assertEquals(0, searchGroupsTab(main, name).getChildCount());
        GroupChatMe next = openChat(other, "Stay");
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(next);
        // The chat of a group that still exists stays open on restart.
        assertFalse(next.isFinishing());
    }

    @Test
    public void groupDeletedElsewhereEditAndDeleteSaySo() throws Exception {
        ChatTest.logIn();
        String groupId = group("101", "Twice " + System.currentTimeMillis(), "102,");
        openChat(groupId, "Twice").findViewById(R.id.userImageLayout).performClick();
        GroupDetails details = Host.runUntilOpen(GroupDetails.class, 10);
        assertTrue(Host.runUntil(() -> details.findViewById(R.id.delete).getVisibility() == View.VISIBLE, 10));
        // The owner deleted it meanwhile on another device, so the server answers "failure".
        chatAuth("act", "destroyMucRoom", "mucId", groupId);
        details.findViewById(R.id.edit).performClick();
        CreateGroupClass edit = Host.runUntilOpen(CreateGroupClass.class, 10);
        edit.findViewById(R.id.save).performClick();
        assertTrue(Host.runUntil(() -> "Could not update the group".equals(ShadowToast.getTextOfLatestToast()), 10));
        // A failed update keeps the edit screen open with its toast.
        assertFalse(edit.isFinishing());
        details.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> "Could not delete the group".equals(ShadowToast.getTextOfLatestToast()), 10));
        assertFalse(details.isFinishing());
        // The flag stays false after the failed edit and delete, so the failures request no
        // refresh of the group list.
        assertFalse(CreateGroupClass.refreshCreateOrDelete);
    }
}
