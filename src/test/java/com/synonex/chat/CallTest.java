/*
 * Drives the call, highlight and task screens under Robolectric against the live ChatAuth backend
 * and XMPP peers opened through Host, with anna (101) as the logged-in user. setUp gives anna a
 * conversation with bob, connects bob and records every JSON extension he receives in toBob. Tests
 * then click through screens the way a user does and check three things: the UI, what bob or carol
 * receive, and the rows the backend returns. appBean's static call flags are reset after each test
 * because every screen reads them.
 */
package com.synonex.chat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Dialog;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synonex.chat.Copy_Move.Chat_Webview;
import com.synonex.chat.Copy_Move.Recent_Projects;
import com.synonex.chat.Webrtc.CallActivityChat;
import com.synonex.chat.Webrtc.HighlightListChat;
import com.synonex.chat.Webrtc.HighlightTaskChat;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.json.packet.JsonPacketExtension;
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
import org.robolectric.shadows.ShadowToast;
import org.webrtc.MediaStreamTrack;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Call and highlight jobs, run as a user runs them; bob (102) is a plain XMPP client. */
@RunWith(AppRunner.class)
public class CallTest {
    /**
     * Appended to a user id to form that user's bare JID, e.g. "102" + DOMAIN is bob's address.
     */
    static final String DOMAIN = "@chat.chatapp.example";
    /**
     * Bob's own connection, separate from anna's RoosterConnectionChat.mConnection, so messages
     * between them really cross the server.
     */
    XMPPTCPConnection bob;
    /** The JSON of each call or highlight message bob receives. */
    final List<JSONObject> toBob = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Set-up only: a 1:1 conversation anna-bob, so Tab1 shows bob's row with the call buttons.
        String conv = backend("act=checkConvId&fromUser=101&toUser=102").trim();
        // The backend answers checkConvId with the conversation id; trim drops the whitespace
        // around it before it is put into the next form.
        backend("act=insertChatMsg&convId=" + conv + "&sender=102&message=hello");
        // bob connects and starts listening before anna logs in, so no call message sent during a
        // test can arrive before toBob is collecting.
        bob = Host.peer("102");
        listen(bob, toBob);
    }

    @After
    public void tearDown() {
        // bob is null when setUp failed before connecting him, so the disconnect is guarded.
        if (bob != null) bob.disconnect();
        Host.shutdown();
        // appBean's fields are static and live on across tests in the same run, so the call flags
        // are cleared to keep one test's call from reaching the next.
        appBean.callOccured = false;
        appBean.callerId = "";
    }

    /**
     * POSTs the form body as is, so callers must URL-encode values themselves, as
     * chatWithHighlightedCall does; an HTTP error status makes getInputStream throw and fails the
     * test.
     */
    static String backend(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.chatapp.example/ChatAuth").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        try (InputStream i = c.getInputStream()) {
            return new String(i.readAllBytes(), "UTF-8");
        }
    }

    /** Logs anna in and waits for Tab1's row of bob with its call buttons. */
    static RecentChatActivity annaWithBobRow() throws Exception {
        RecentChatActivity recent = ChatTest.logIn();
        // bob's row carries his user id 102 as its view id; isShown also needs every parent
        // visible, so this waits until Tab1 has really laid the row out.
        assertTrue(Host.runUntil(() -> recent.findViewById(102) != null
                && recent.findViewById(102).isShown(), 20));
        return recent;
    }

    /** Android's foreground task, which MessageDelegateChat asks for: the screen on top. */
    static void foreground() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The only running task reported is the one whose top is the current screen, which is what
        // the app sees when it asks for the foreground activity.
        task.topActivity = Host.current.getComponentName();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** bob's row's call button, found by what it says to the user. */
    static View callButton(Activity recent, String what) {
        // The call buttons are found under the parent of bob's row view; findViewsWithText matches
        // content descriptions case-insensitively by containment, and get(0) throws when no button
        // matches.
        ArrayList<View> found = new ArrayList<>();
        ((View) recent.findViewById(102).getParent()).findViewsWithText(found, what, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    JSONObject bobGets(String type) throws Exception {
        // toBob is filled on Smack's listener thread, hence the CopyOnWriteArrayList that can be
        // streamed while it grows.
        assertTrue(type, Host.runUntil(() -> toBob.stream().anyMatch(j -> type.equals(j.optString("type"))), 15));
        // Returns the first matching message, so asking twice for "callrequest" gives the same
        // request, which later comparisons of callid rely on.
        return toBob.stream().filter(j -> type.equals(j.optString("type"))).findFirst().get();
    }

    /** bob's app answers anna with a call message {calltype, type, callid}. */
    void bobSends(String calltype, String type, String callid) throws Exception {
        send(bob, new JSONObject().put("calltype", calltype).put("type", type).put("callid", callid));
    }

    /** A peer's app sends anna a call message as a normal message, as CallActivityChat does. */
    static void send(XMPPTCPConnection peer, JSONObject json) throws Exception {
        Message m = new Message();
        m.setType(Message.Type.normal);
        m.addExtension(new JsonPacketExtension(json.toString()));
        // foreground runs before the send because the app checks the top screen when the message
        // arrives, not when it is sent.
        foreground();
        ChatManager.getInstanceFor(peer).chatWith(JidCreate.entityBareFrom("101" + DOMAIN)).send(m);
    }

    /** Collects the JSON of each message with a JsonPacketExtension that reaches the peer. */
    static void listen(XMPPTCPConnection peer, List<JSONObject> into) {
        // Runs on Smack's thread for every incoming Message; messages without the JSON extension
        // are skipped and unparsable JSON is dropped, so only call and highlight traffic reaches
        // the list.
        peer.addAsyncStanzaListener(s -> {
            JsonPacketExtension ext = ((Message) s).getExtension("json", "urn:xmpp:json:0");
            try {
                if (ext != null) into.add(new JSONObject(ext.getJson()));
            } catch (Exception ignored) {
            }
        }, s -> s instanceof Message);
    }

    /** anna calls bob from his row in Tab1; bob receives the request. */
    CallActivityChat annaCallsBob(String button) throws Exception {
        RecentChatActivity recent = annaWithBobRow();
        callButton(recent, button).performClick();
        // The click reaches the call screen only after the app's own checks (for example the busy
        // test below), so the wait gives it time to open.
        CallActivityChat call = Host.runUntilOpen(CallActivityChat.class, 10);
        assertNotNull(call);
        return call;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's runtime class, not its superclasses, so the
        // named field must be declared there; setAccessible allows reading non-public fields.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int icon(View v) {
        // The shadow reports the drawable resource the background was created from, so tests can
        // compare icons against R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void videoButtonCallsPeerAndShowsVideoControls() throws Exception {
        CallActivityChat call = annaCallsBob("Video call");
        assertEquals("AV", bobGets("callrequest").getString("calltype"));
        assertTrue(call.findViewById(R.id.button_call_disconnect).isShown());
        // The extra video controls, among them camera switch and highlight, are shown only after
        // the "more" button is tapped.
        call.findViewById(R.id.more).performClick();
        assertTrue(call.findViewById(R.id.button_call_switch_camera).isShown());
        assertTrue(call.findViewById(R.id.highlight).isShown());
    }

    @Test
    public void audioButtonCallsPeerAndShowsAudioControls() throws Exception {
        CallActivityChat call = annaCallsBob("Audio call");
        assertEquals("A", bobGets("callrequest").getString("calltype"));
        assertTrue(call.findViewById(R.id.button_call_toggle_mic).isShown());
        assertTrue(call.findViewById(R.id.button_call_speaker_mode).isShown());
        // The audio layout has no "more" button at all, so its view lookup returns null.
        assertNull(call.findViewById(R.id.more));
        // The audio layout switches the speaker once while it is built, so the test reads the
        // current state instead of assuming it is on.
        boolean speaker = ((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
        call.findViewById(R.id.button_call_speaker_mode).performClick();
        assertEquals(!speaker, ((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        // In the audio layout a speaker that was on and is now off shows speaker_mute; the video
        // controls below pair the states with the icons the other way round.
        assertEquals(speaker ? R.drawable.speaker_mute : R.drawable.loudspeaker, icon(call.findViewById(R.id.button_call_speaker_mode)));
    }

    @Test
    public void busyPeerIsNotCalled() throws Exception {
        Presence dnd = new Presence(Presence.Type.available);
        dnd.setMode(Presence.Mode.dnd);
        // bob goes to do-not-disturb, which anna's roster must see before the call button is
        // pressed.
        bob.sendStanza(dnd);
        RecentChatActivity recent = annaWithBobRow();
        Roster roster = Roster.getInstanceFor(RoosterConnectionChat.mConnection);
        assertTrue(Host.runUntil(() -> roster.getPresence(JidCreate.entityBareFromOrThrowUnchecked("102" + DOMAIN)).getMode() == Presence.Mode.dnd, 10));
        callButton(recent, "Video call").performClick();
        // The condition never holds, so this only lets about two units of time pass, giving a
        // request that should not be sent time to arrive before toBob is checked.
        Host.runUntil(() -> false, 2);
        assertEquals("User is Busy!", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.current instanceof RecentChatActivity);
        assertTrue(toBob.isEmpty());
    }

    @Test
    public void incomingCallOpensCallScreenAndSecondCallerGetsBusy() throws Exception {
        annaWithBobRow();
        // The call id and room name take the same shapes CallActivityChat builds as caller:
        // "<userId>_<millis>" and "call_" followed by the call id.
        JSONObject req = new JSONObject().put("calltype", "AV").put("type", "callrequest")
                .put("callid", "102_" + System.currentTimeMillis()).put("NameforChatRoom", "call_102_" + System.currentTimeMillis());
        send(bob, req);
        CallActivityChat call = Host.runUntilOpen(CallActivityChat.class, 10);
        assertNotNull(call);
        assertTrue(call.findViewById(R.id.call_answer).isShown());
        XMPPTCPConnection carol = Host.peer("103");
        List<JSONObject> toCarol = new CopyOnWriteArrayList<>();
        listen(carol, toCarol);
        try {
            // carol sends a copy of the request with another call id while anna's call screen is
            // open; anna's app is expected to reply "callbusy" to carol.
            send(carol, new JSONObject(req.toString()).put("callid", "103_1"));
            assertTrue(Host.runUntil(() -> toCarol.stream().anyMatch(j -> "callbusy".equals(j.optString("type"))), 10));
        } finally {
            carol.disconnect();
        }
        // The second request must not replace or close the call already on screen.
        assertTrue(Host.current == call);
    }

    @Test
    public void callControlsChangeIconsAndMedia() throws Exception {
        CallActivityChat call = annaCallsBob("Video call");
        // The acceptance echoes the request's callid; otherwise CallActivityChat ignores it, since
        // it drops messages whose call id differs from its own.
        bobSends("AV", "callaccepted", bobGets("callrequest").getString("callid"));
        call.findViewById(R.id.more).performClick();
        Object audio = field(call, "localAudioTrack"), video = field(call, "localVideoTrack"), camera = field(call, "videoCapturer");
        call.findViewById(R.id.button_call_toggle_mic).performClick();
        assertEquals(R.drawable.unmute_new, icon(call.findViewById(R.id.button_call_toggle_mic)));
        // The mic button disables the local audio track and swaps its icon to unmute_new.
        assertFalse(((MediaStreamTrack) audio).enabled());
        boolean speaker = ((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
        call.findViewById(R.id.button_call_speaker_mode).performClick();
        assertEquals(!speaker, ((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertEquals(speaker ? R.drawable.loudspeaker : R.drawable.speaker_mute, icon(call.findViewById(R.id.button_call_speaker_mode)));
        call.findViewById(R.id.button_call_switch_camera).performClick();
        // The capturer starts on the front camera, so one switch leaves frontFacing false.
        assertEquals(false, field(camera, "frontFacing"));
        call.findViewById(R.id.stream_to_remote).performClick();
        assertEquals(R.drawable.showcamera512, icon(call.findViewById(R.id.stream_to_remote)));
        assertFalse(((MediaStreamTrack) video).enabled());
        // The second tap turns the video back on, so the scaling-mode tap that follows starts from
        // an enabled track and must itself disable it.
        call.findViewById(R.id.stream_to_remote).performClick();
        call.findViewById(R.id.button_call_scaling_mode).performClick();
        assertEquals(R.drawable.play_pause_button, icon(call.findViewById(R.id.button_call_scaling_mode)));
        // button_call_scaling_mode acts as hold here: the video track is off again and the icon
        // becomes play_pause_button.
        assertFalse(((MediaStreamTrack) video).enabled());
        call.findViewById(R.id.resolution).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn4).performClick();
        // The resolution dialog's btn4 picks 640x480, which reaches the capturer through
        // changeCaptureFormat.
        assertEquals(640, field(camera, "width"));
        assertEquals(480, field(camera, "height"));
    }

    @Test
    public void hangUpEndsCallOnBothSides() throws Exception {
        CallActivityChat call = annaCallsBob("Video call");
        bobSends("AV", "callaccepted", bobGets("callrequest").getString("callid"));
        // Waiting for callAnswered matters: with it set, hang-up sends "callend"; before an answer
        // the caller would send "callrequestcancelled" instead.
        assertTrue(Host.runUntil(() -> appBean.callAnswered, 10));
        call.findViewById(R.id.button_call_disconnect).performClick();
        // The "callend" carries the same call id as the request, so bob's app can match it to the
        // right call.
        assertEquals(bobGets("callrequest").getString("callid"), bobGets("callend").getString("callid"));
        assertTrue(call.isFinishing());
        assertFalse(appBean.isOnCall);
    }

    @Test
    public void conferenceButtonSendsThisCallToPickedMember() throws Exception {
        CallActivityChat call = annaCallsBob("Video call");
        JSONObject req = bobGets("callrequest");
        XMPPTCPConnection carol = Host.peer("103");
        List<JSONObject> toCarol = new CopyOnWriteArrayList<>();
        listen(carol, toCarol);
        try {
            call.findViewById(R.id.more).performClick();
            call.findViewById(R.id.button_call_conference).performClick();
            GroupTest.pickMembers(call, "Carol White");
            assertTrue(Host.runUntil(() -> !toCarol.isEmpty(), 10));
            assertEquals("callrequest", toCarol.get(0).getString("type"));
            // The invited member gets the running call's own id and room name, not new ones, so
            // carol's app joins the same call and room.
            assertEquals(req.getString("callid"), toCarol.get(0).getString("callid"));
            assertEquals(req.getString("NameforChatRoom"), toCarol.get(0).getString("NameforChatRoom"));
            // The call was never answered, so bob gets "callrequestcancelled" here, while every
            // member added by the conference button still gets "callend".
            call.findViewById(R.id.button_call_disconnect).performClick();
            assertTrue(Host.runUntil(() -> toCarol.size() > 1, 10));
            assertEquals("callend", toCarol.get(1).getString("type"));
            assertEquals(req.getString("callid"), toCarol.get(1).getString("callid"));
        } finally {
            carol.disconnect();
        }
    }

    /** anna's video call with bob, answered, with bob in the call's room as his app is. */
    CallActivityChat callAnsweredByBob() throws Exception {
        CallActivityChat call = annaCallsBob("Video call");
        JSONObject req = bobGets("callrequest");
        // bob joins with the nickname format joinCallRoom uses, in the room domain
        // CallActivityChat picks when appURL contains neither "newtest" nor "beta".
        MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom(req.getString("NameforChatRoom")
                + "@mucr.chat.chatapp.example")).join(Resourcepart.from("user_102_bob_"));
        bobSends("AV", "callaccepted", req.getString("callid"));
        assertTrue(Host.runUntil(() -> appBean.callAnswered, 10));
        return call;
    }

    /** The shown highlight row with that title. */
    static View titled(RecyclerView rows, String title) {
        // Only rows the RecyclerView has laid out are searched, so a row scrolled out of view also
        // gives null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.title_text)).getText().toString().equals(title)) return rows.getChildAt(i);
        }
        return null;
    }

    /** True once the screen's last dialog, its request's progress, is gone. */
    static boolean settled() {
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    JSONObject bobToldOf(String status) throws Exception {
        // Highlight messages are told apart by their "status" field (new, edit, delete) rather
        // than by "type".
        assertTrue(status, Host.runUntil(() -> toBob.stream().anyMatch(j -> status.equals(j.optString("status"))), 15));
        return toBob.stream().filter(j -> status.equals(j.optString("status"))).findFirst().get();
    }

    static boolean shows(Activity screen, String text) {
        return Host.texts(screen).contains(text);
    }

    @Test
    public void highlightsDuringCallAreSavedAndPeerIsTold() throws Exception {
        CallActivityChat call = callAnsweredByBob();
        String callId = bobGets("callrequest").getString("callid");
        call.findViewById(R.id.more).performClick();
        call.findViewById(R.id.highlight).performClick();
        HighlightListChat list = Host.runUntilOpen(HighlightListChat.class, 10);
        assertNotNull(list);
        RecyclerView rows = list.findViewById(R.id.highlightrecylerlist);
        assertTrue(Host.runUntil(() -> rows.getAdapter() != null, 10));
        // anna's own highlight message also comes back to her through the room, so the foreground
        // is set before the add tap.
        foreground();
        list.findViewById(R.id.highlightaddicon).performClick();
        String hId = bobToldOf("new").getString("hId");
        // bobToldOf returns the first "new" message, the same one as in the line above, so both
        // checks are about anna's highlight.
        assertEquals(callId, bobToldOf("new").getString("callid"));
        // bob adds one from his app: anna's open list shows it.
        String conv = backend("act=checkConvId&fromUser=102&toUser=101").trim();
        // The backend's reply holds the new highlight's id after its first "#~@~#" separator.
        String bobsId = backend("act=insertHighlight&callId=" + callId + "&sender=102&hMsg=Bob+note&hDesc=&hTime=00:00:09&recieverId=101&fileName=Highlight&convId=" + conv).split("#~@~#")[1];
        // The groupchat goes to the room named in the list's confGroupNameJid extra, the roomJid
        // that highLight() passes on.
        Message m = new Message(JidCreate.entityBareFrom(list.getIntent().getStringExtra("confGroupNameJid")), Message.Type.groupchat);
        m.addExtension(new JsonPacketExtension(new JSONObject().put("calltype", "AV").put("type", "videohighlight")
                .put("callid", callId).put("status", "new").put("hId", bobsId).toString()));
        foreground();
        bob.sendStanza(m);
        assertTrue(Host.runUntil(() -> shows(list, "Bob note"), 10));
        // anna saves her form: her highlight changes, bob's stays.
        View form = list.findViewById(R.id.editext_layout);
        ((EditText) form.findViewById(R.id.input_title)).setText("Budget agreed");
        ((EditText) form.findViewById(R.id.input_description)).setText("Ten percent more");
        // This tap saves the filled-in form at the top of the list as an edit of anna's highlight,
        // which bob is told of with the same hId.
        list.findViewById(R.id.highlight_edit).performClick();
        assertEquals(hId, bobToldOf("edit").getString("hId"));
        assertTrue(Host.runUntil(() -> shows(list, "Budget agreed"), 10));
        assertTrue(shows(list, "Bob note"));
        // With the server out of reach, editing and deleting bob's row change nothing.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(list);
        String server = prefs.getString("appURL", "");
        // The stored server URL now points at an address where nothing answers, so the following
        // edit and delete requests fail.
        prefs.edit().putString("appURL", "localhost:1").commit();
        View bobs = titled(rows, "Bob note");
        // The first tap opens the row for editing, and the second tap, after the title changes,
        // tries to save it.
        bobs.findViewById(R.id.highlight_edit).performClick();
        ((EditText) bobs.findViewById(R.id.input_title)).setText("Bob note changed");
        bobs.findViewById(R.id.highlight_edit).performClick();
        // settled waits until the progress dialog is gone, so the failed request has finished
        // before the next step.
        assertTrue(Host.runUntil(CallTest::settled, 10));
        titled(rows, "Bob note").findViewById(R.id.highlight_delete).performClick();
        assertTrue(Host.runUntil(CallTest::settled, 10));
        // The real URL comes back before the checks, and neither the failed edit nor the failed
        // delete may have changed bob's row.
        prefs.edit().putString("appURL", server).commit();
        assertTrue(shows(list, "Bob note"));
        assertFalse(shows(list, "Bob note changed"));
        titled(rows, "Budget agreed").findViewById(R.id.highlight_delete).performClick();
        assertEquals(hId, bobToldOf("delete").getString("hId"));
        assertTrue(Host.runUntil(() -> !shows(list, "Budget agreed"), 10));
        // The delete also reaches the backend: the call's stored highlights no longer contain the
        // title.
        assertFalse(backend("act=getHighlight&callId=" + callId).contains("Budget agreed"));
    }

    /**
     * Set-up as bob's app leaves it after a call with anna: a highlight titled title on callId.
     * Then anna opens her chat with bob from Tab1 and taps the call row's highlight icon.
     */
    SingleUserChatNew chatWithHighlightedCall(String callId, String title) throws Exception {
        String conv = backend("act=checkConvId&fromUser=102&toUser=101").trim();
        // The title is URL-encoded because backend() sends the form as given and titles may
        // contain spaces.
        backend("act=insertHighlight&callId=" + callId + "&sender=102&hMsg=" + URLEncoder.encode(title, "UTF-8") + "&hDesc=Notes&hTime=00:00:07"
                + "&recieverId=101&fileName=Highlight&convId=" + conv);
        SingleUserChatNew chat = chatWithBob(callId);
        row(chat, callId).findViewById(R.id.highlight).performClick();
        return chat;
    }

    /** anna opens her chat with bob from Tab1 and scrolls to the message with that id. */
    static SingleUserChatNew chatWithBob(String id) throws Exception {
        RecentChatActivity recent = annaWithBobRow();
        ListView chats = recent.findViewById(R.id.pblistView1);
        View row = recent.findViewById(102);
        while (row.getParent() != chats) row = (View) row.getParent();
        chats.performItemClick(row, chats.getPositionForView(row), 0);
        SingleUserChatNew chat = Host.runUntilOpen(SingleUserChatNew.class, 10);
        assertNotNull(chat);
        // The message must be loaded before setSelection can scroll to its position and give it a
        // row view.
        assertTrue(Host.runUntil(() -> chat.msgId.contains(id), 15));
        ((ListView) chat.findViewById(R.id.chatList)).setSelection(chat.msgId.indexOf(id));
        assertTrue(Host.runUntil(() -> row(chat, id) != null, 5));
        return chat;
    }

    /** The shown row of the chat message with that id (rows are tagged with their position). */
    static View row(SingleUserChatNew chat, String id) {
        ListView thread = chat.findViewById(R.id.chatList);
        // indexOf gives -1 for an unknown id, which matches no row's tag, so the method then
        // returns null.
        int at = chat.msgId.indexOf(id);
        for (int i = 0; i < thread.getChildCount(); i++) {
            // Tags are Objects, so the position is boxed and compared with equals rather than ==.
            if (Integer.valueOf(at).equals(thread.getChildAt(i).getTag()) && thread.getChildAt(i).isShown()) return thread.getChildAt(i);
        }
        return null;
    }

    /** Opens the saved highlights of a new call from its row in the chat. */
    HighlightListChat savedHighlights(String callId, String title) throws Exception {
        SingleUserChatNew chat = chatWithHighlightedCall(callId, title);
        TextView panel = row(chat, callId).findViewById(R.id.textView1);
        // Tapping the highlight icon fills textView1 with the highlight title; tapping that panel
        // opens the saved list.
        assertTrue(Host.runUntil(() -> panel.isShown() && panel.getText().toString().equals(title), 10));
        panel.performClick();
        HighlightListChat list = Host.runUntilOpen(HighlightListChat.class, 10);
        assertNotNull(list);
        assertTrue(Host.runUntil(() -> shows(list, title), 10));
        return list;
    }

    @Test
    public void callRowShowsItsHighlightsWhichOpenWithTheCallId() throws Exception {
        // The id takes the caller-id shape "<userId>_<millis>", unique per run so earlier runs'
        // highlights do not show.
        String callId = "102_" + System.currentTimeMillis();
        HighlightListChat list = savedHighlights(callId, "Launch date");
        assertEquals(callId, list.getIntent().getStringExtra("callId"));
        assertTrue(shows(list, "Notes"));
    }

    @Test
    public void savedHighlightIsSharedToAProject() throws Exception {
        HighlightListChat list = savedHighlights("102_" + System.currentTimeMillis(), "Share me");
        list.findViewById(R.id.share_on_call).performClick();
        Activity projects = Host.runUntilOpen(Recent_Projects.class, 10);
        assertNotNull(projects);
        ListView rows = projects.findViewById(R.id.projectspinner);
        assertTrue(Host.runUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0, 10));
        View mobileApp = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A row is matched by any text under it, found depth-first by textsOf.
            if (textsOf(rows.getChildAt(i)).contains("Mobile App")) mobileApp = rows.getChildAt(i);
        }
        // A post that fails keeps the screen and says so; the next one goes through.
        String server = appBean.appURL;
        // appBean.appURL is the address the share uses, so the failing post is made with NO_SERVER
        // and the next one with the real server.
        appBean.appURL = NO_SERVER;
        mobileApp.findViewById(R.id.relativeLayout1).performClick();
        assertTrue(Host.runUntil(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()), 10));
        assertFalse(projects.isFinishing());
        appBean.appURL = server;
        mobileApp.findViewById(R.id.relativeLayout1).performClick();
        assertTrue(Host.runUntil(() -> "Succesfully posted!".equals(ShadowToast.getTextOfLatestToast()), 10));
        String recent = backend("act=getUsersProjectList&userId=101&companyId=1&sortHideProjValue=").split("#@#")[1];
        // After the post, project 502, the one posted to, is expected first in the project list
        // the backend returns for anna.
        assertEquals("502", new JSONArray(recent).getJSONObject(0).getString("projectID"));
    }

    static List<String> textsOf(View v) {
        List<String> out = new ArrayList<>();
        // Any TextView subclass, such as a Button, adds its text as well.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(textsOf(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void highlightTaskIsCreatedWithParticipantsAndUpdated() throws Exception {
        String callId = "102_" + System.currentTimeMillis();
        HighlightListChat list = savedHighlights(callId, "Send the offer");
        RecyclerView rows = list.findViewById(R.id.highlightrecylerlist);
        rows.getChildAt(0).findViewById(R.id.highlight_task).performClick();
        HighlightTaskChat task = Host.runUntilOpen(HighlightTaskChat.class, 10);
        assertNotNull(task);
        Spinner projects = task.findViewById(R.id.projSpinner);
        // The spinner is waited on until it holds more than one entry before "Mobile App" is
        // looked for in it.
        assertTrue(Host.runUntil(() -> projects.getAdapter() != null && projects.getAdapter().getCount() > 1, 10));
        for (int i = 0; i < projects.getAdapter().getCount(); i++) {
            if (projects.getAdapter().getItem(i).toString().equals("Mobile App")) projects.setSelection(i);
        }
        ((Spinner) task.findViewById(R.id.prioritySpinner)).setSelection(2);
        task.findViewById(R.id.cal).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2031, 0, 15);
        date.dismiss();
        assertTrue(Host.runUntil(() -> ((TextView) task.findViewById(R.id.duedatenname)).getText().toString().equals("01-15-2031"), 5));
        task.findViewById(R.id.addUserImg).performClick();
        TaskListOfUsers users = Host.runUntilOpen(TaskListOfUsers.class, 10);
        assertNotNull(users);
        assertTrue(Host.runUntil(() -> users.findViewById(102) != null && users.findViewById(103) != null, 10));
        users.findViewById(102).performClick();
        users.findViewById(103).performClick();
        users.findViewById(R.id.shareFolderFile).performClick();
        // Robolectric does not pass a finished screen's result back on its own, so the member
        // list's result is handed to the task screen by hand.
        shadowOf(task).receiveResult(users.getIntent(), shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        assertEquals(2, ((ViewGroup) task.findViewById(R.id.addmembers)).getChildCount());
        task.findViewById(R.id.save).performClick();
        assertTrue(Host.runUntil(() -> "Task Created".equals(ShadowToast.getTextOfLatestToast()), 10));
        String hId = new JSONArray(backend("act=getHighlight&callId=" + callId)).getJSONObject(0).getString("hid");
        JSONObject saved = new JSONArray(backend("act=fetchHighlightTaskDetailsView&userId=101&companyId=1&hId=" + hId)).getJSONObject(0);
        assertEquals("Send the offer", saved.getString("taskfullname"));
        assertEquals("502", saved.getString("projectId"));
        assertEquals("2", saved.getString("Priority"));
        // Both picked users, 102 and 103, are stored as task participants, and priority index 2 is
        // saved as "2".
        assertEquals(2, saved.getJSONArray("taskParticipant").length());

        // Back on the list, which reloads as Android restarts it; the task icon reopens the task.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(list);
        // The restart makes the list reload, after which the task icon is tagged "Y" for a
        // highlight that has a task.
        assertTrue(Host.runUntil(() -> rows.getChildCount() > 0 && "Y".equals(rows.getChildAt(0).findViewById(R.id.highlight_task).getTag()), 10));
        rows.getChildAt(0).findViewById(R.id.highlight_task).performClick();
        HighlightTaskChat again = Host.runUntilOpen(HighlightTaskChat.class, 10);
        assertNotSame(task, again);
        EditText name = again.findViewById(R.id.taskname);
        assertTrue(Host.runUntil(() -> ((ViewGroup) again.findViewById(R.id.addmembers)).getChildCount() == 2, 10));
        // A highlight that already has a task opens a new task screen in update mode, with the
        // saved members and due date filled in.
        assertEquals("Update", ((TextView) again.findViewById(R.id.save)).getText().toString());
        assertEquals("01-15-2031", ((TextView) again.findViewById(R.id.duedatenname)).getText().toString());
        name.setText("Send the final offer");
        again.findViewById(R.id.save).performClick();
        assertTrue(Host.runUntil(() -> "Task Updated".equals(ShadowToast.getTextOfLatestToast()), 10));
        saved = new JSONArray(backend("act=fetchHighlightTaskDetailsView&userId=101&companyId=1&hId=" + hId)).getJSONObject(0);
        assertEquals("Send the final offer", saved.getString("taskfullname"));
    }

    @Test
    public void recordingRowPlaysItsFileAndFileRowOpensItsUrl() throws Exception {
        String callId = "101_" + System.currentTimeMillis(), file = "report_" + System.currentTimeMillis() + ".pdf";
        String video = "https://www.chatapp.example/files/recordings/" + callId + ".mp4";
        String doc = "https://www.chatapp.example/files/uploads/" + file + "?v=2&dl=1";
        // Set-up as the servers keep them: a recorded call and a shared file in anna's chat with bob.
        String conv = backend("act=checkConvId&fromUser=101&toUser=102").trim();
        // A callend message in the chat is a call row: docExt is the call type, message the
        // duration and docPath the recording's URL.
        backend("act=insertChatMsg&convId=" + conv + "&sender=101&msgType=callend&docExt=AV&message=00:01:10&docId=" + callId
                + "&docPath=" + URLEncoder.encode(video, "UTF-8"));
        backend("act=insertChatMsg&convId=" + conv + "&sender=102&msgType=file&docExt=pdf&message=" + file
                + "&docPath=" + URLEncoder.encode(doc, "UTF-8"));
        SingleUserChatNew chat = chatWithBob(callId);
        row(chat, callId).findViewById(R.id.record).performClick();
        TextView panel = row(chat, callId).findViewById(R.id.textView1);
        // Tapping the record icon shows the recording's file name, the call id plus ".mp4", in the
        // row's panel.
        assertTrue(Host.runUntil(() -> panel.isShown() && panel.getText().toString().equals(callId + ".mp4"), 10));
        panel.performClick();
        VideoPlay play = Host.runUntilOpen(VideoPlay.class, 10);
        assertNotNull(play);
        assertEquals(video, play.getIntent().getStringExtra("filePath"));

        int at = chat.msgData.indexOf(file);
        ((ListView) chat.findViewById(R.id.chatList)).setSelection(at);
        assertTrue(Host.runUntil(() -> row(chat, chat.msgId.get(at)) != null, 5));
        View preview = row(chat, chat.msgId.get(at)).findViewById(R.id.receive_image);
        // The file preview opens on a touch-up event rather than a click, so the event is
        // dispatched directly.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Chat_Webview web = Host.runUntilOpen(Chat_Webview.class, 10);
        assertNotNull(web);
        assertTrue(shows(web, file));
        // The file's URL is URL-encoded inside the viewer link, so its own "?v=2&dl=1" stays part
        // of the file's address instead of becoming the viewer's parameters.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(doc, "UTF-8"),
                shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    /**
     * An address on the local machine where no server answers, so every request made through it
     * fails.
     */
    static final String NO_SERVER = "https://localhost:1/AppAuth";

    static HighlightTaskChat newTask() throws Exception {
        // Opens the task screen the way a highlight's task icon does for a highlight that has no
        // task yet (hasTask "N").
        return (HighlightTaskChat) Host.open(new Intent(RuntimeEnvironment.getApplication(), HighlightTaskChat.class)
                .putExtra("highlightTitle", "Call back").putExtra("highlightDesc", "").putExtra("highlightId", "0").putExtra("hasTask", "N"));
    }

    /** The task screens opened as a highlight's task icon opens them, while the server does not answer. */
    @Test
    public void taskScreensStayUpWhenTheServerDoesNotAnswer() throws Exception {
        // No login happens in this test, so the user and company the task screens send are set
        // directly.
        appBean.userId = "101";
        appBean.userCompanyId = "1";
        try {
            appBean.appURL = NO_SERVER;
            // The member list is opened once without and once with projectTaskAspect, each time
            // with the server down, and typing into the search field must not close it.
            for (boolean projectTask : new boolean[]{false, true}) {
                appBean.projectTaskAspect = projectTask;
                Activity users = Host.open(new Intent(RuntimeEnvironment.getApplication(), TaskListOfUsers.class)
                        .putStringArrayListExtra("existingIds", new ArrayList<>()));
                assertTrue(Host.runUntil(CallTest::settled, 10));
                ((EditText) users.findViewById(R.id.searchTextView)).setText("Bo");
            }
            HighlightTaskChat task = newTask();
            // With no server, the task screen's center_layout stays empty, and the member and save
            // taps that follow must leave the screen open.
            assertTrue(Host.runUntil(() -> ((ViewGroup) task.findViewById(R.id.center_layout)).getChildCount() == 0, 10));
            task.findViewById(R.id.addUserImg).performClick();
            task.findViewById(R.id.save).performClick();
            assertFalse(task.isFinishing());
            // The projects load; then the server goes away and the user taps save twice.
            appBean.appURL = "https://www.chatapp.example/AppAuth";
            HighlightTaskChat again = newTask();
            Spinner projects = again.findViewById(R.id.projSpinner);
            assertTrue(Host.runUntil(() -> projects.getAdapter() != null && projects.getAdapter().getCount() > 0, 10));
            // The projects loaded while the server was up; the two quick save taps then both fail,
            // and the screen reports the failure and stays open.
            appBean.appURL = NO_SERVER;
            again.findViewById(R.id.save).performClick();
            again.findViewById(R.id.save).performClick();
            assertTrue(Host.runUntil(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()), 10));
            assertFalse(again.isFinishing());
        } finally {
            // appBean is static, so the real URL and the project-task flag are restored even when
            // an assertion fails.
            appBean.appURL = "https://www.chatapp.example/AppAuth";
            appBean.projectTaskAspect = false;
        }
    }

    @Test
    public void taskTimesAndDependencyQueriesThroughHTTPService() throws Exception {
        // checkDateTime is called with the task in "Create" state; a same-day range from 11:00 AM
        // to 12:30 PM is expected to be "valid".
        appBean.task_present_status = "Create";
        // A same-day task from 11:00 AM to 12:30 PM, dated as the task screens write dates.
        assertEquals("valid", HTTPService.checkDateTime("01-15-2031", "01-15-2031", "11:00 AM", "12:30 PM", ""));
        HTTPService.requestMode = "dependency";
        try {
            appBean.appURL = "https://www.chatapp.example/ChatAuth";
            String rows = HTTPService.executeHttpPost(appBean.appURL, List.of(new BasicNameValuePair("act", "getHighlight"),
                    new BasicNameValuePair("callId", "no such call")), RuntimeEnvironment.getApplication());
            // A call id with no highlights gets an empty JSON array.
            assertEquals("[]", rows.trim());
        } finally {
            // requestMode is static, so it is set back to "http" in finally for the tests that
            // follow.
            HTTPService.requestMode = "http";
        }
    }
}
