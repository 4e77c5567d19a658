package com.synonex.chat.Webrtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.R;
import com.synonex.chat.SingleUserChatNew;
import com.synonex.chat.TaskListOfUsers;
import com.synonex.chat.appBean;
import com.synonex.chat.checkinternet.CircleTransform;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import java.util.ArrayList;
import java.util.HashSet;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.json.packet.JsonPacketExtension;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.MultiUserChat.MucCreateConfigFormHandle;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoTrack;

/**
 * Audio ("A") or video ("AV") call screen hosting CallFragmentChat. Call signalling goes over XMPP
 * as normal messages to the peer carrying a JsonPacketExtension {calltype, type, callid}: the
 * caller sends "callrequest" (with NameforChatRoom), the callee answers "callaccepted" or
 * "calldeclined", the caller cancels with "callrequestcancelled", either side ends with "callend",
 * and MessageDelegateChat replies "callbusy". Both sides join the room NameforChatRoom, where
 * HighlightListChat posts "videohighlight" changes. Media goes through the WebRTC stand-in.
 */
public class CallActivityChat extends Activity implements CallFragmentChat.OnCallEvents, CameraVideoCapturer.CameraSwitchHandler {
    public static String calltype = "", videotojid = "", videofromjid = "";
    public static CallActivityChat callActivityChatContext;
    boolean isInitiator, speakerOn = true, frontCamera = true, onHold;
    String callId = "", roomJid = "", peerId = "", peerName = "";
    long answeredAt;
    TextView status;
    Button answer;
    MultiUserChat callRoom;
    AudioManager audioManager;
    AudioTrack localAudioTrack = new AudioTrack();
    VideoTrack localVideoTrack = new VideoTrack();
    CameraVideoCapturer videoCapturer = new CameraVideoCapturer();
    /**
     * Ids of the call's highlights, from the videohighlight messages; its size is the count shown.
     */
    HashSet<String> highlightIds = new HashSet<String>();
    // Members added by the conference button; each is told when this call ends.
    ArrayList<String> conferenceJids = new ArrayList<String>();
    Handler handler = new Handler();
    /**
     * Once a second while connected, writes the running duration "HH:mm:ss" to
     * appBean.calldurationTime, which HighlightListChat stamps on highlights.
     */
    Runnable durationTimer = new Runnable() {
        public void run() {
            long seconds = (System.currentTimeMillis() - answeredAt) / 1000;
            appBean.calldurationTime = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            status.setText(appBean.calldurationTime);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened again without a call (e.g. from a stale notification): nothing to show.
        if (getIntent().getStringExtra("callType") == null) {
            finish();
            return;
        }
        callActivityChatContext = this;
        setContentView(R.layout.activity_call);
        // Tab1Fragment and SingleUserChatNew send "isInitiator"; MessageDelegateChat sends an
        // incoming request with "isInitator" false, so the default covers it.
        isInitiator = getIntent().getBooleanExtra("isInitiator", false);
        calltype = getIntent().getStringExtra("callType");
        videotojid = getIntent().getStringExtra("videotojid");
        videofromjid = getIntent().getStringExtra("videofromjid");
        peerId = videotojid.substring(0, videotojid.indexOf("@"));
        peerName = getIntent().getStringExtra("username") == null ? peerId : getIntent().getStringExtra("username");
        String roomName;
        if (isInitiator) {
            callId = appBean.userId + "_" + System.currentTimeMillis();
            roomName = "call_" + callId;
        } else {
            callId = getIntent().getStringExtra("callId");
            roomName = getIntent().getStringExtra("roomId");
        }
        if (appBean.appURL.contains("newtest") || appBean.appURL.contains("beta")) {
            roomJid = roomName + "@mucr.devchat.chatapp.example";
        } else {
            roomJid = roomName + "@mucr.chat.chatapp.example";
        }
        appBean.callOccured = true;
        appBean.isOnCall = true;
        appBean.callAnswered = false;
        appBean.calldurationTime = "00:00:00";
        appBean.highLightID = "";
        HighlightListChat.addclicked = false;

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(speakerOn);
        Glide.with(getApplicationContext()).load(getIntent().getStringExtra("image")).placeholder(R.drawable.user2)
                .transform(new CircleTransform(getApplicationContext())).into((ImageView) findViewById(R.id.call_image));
        status = (TextView) findViewById(R.id.call_status);
        answer = (Button) findViewById(R.id.call_answer);
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCallMessage("callaccepted");
                connected();
            }
        });
        if (isInitiator) {
            status.setText("Calling " + peerName + "...");
            sendCallMessage("callrequest");
        } else {
            status.setText("Incoming " + (calltype.equals("AV") ? "video" : "audio") + " call from " + peerName);
            answer.setVisibility(View.VISIBLE);
        }
        joinCallRoom();

        CallFragmentChat callFragment = new CallFragmentChat();
        Bundle args = new Bundle();
        args.putString("org.appspot.apprtc.ROOMID", peerName);
        args.putBoolean("org.appspot.apprtc.VIDEO_CALL", calltype.equals("AV"));
        args.putBoolean("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", false);
        callFragment.setArguments(args);
        getFragmentManager().beginTransaction().add(R.id.call_fragment_container, callFragment).commit();
    }

    /**
     * Sends {calltype, type, callid} to the peer as a normal message, the form MessageDelegateChat
     * reads; a request also names the room for the call's highlights.
     */
    private void sendCallMessage(String type) {
        sendCallMessage(type, videotojid);
    }

    private void sendCallMessage(String type, String to) {
        try {
            JSONObject json = new JSONObject();
            json.put("calltype", calltype);
            json.put("type", type);
            json.put("callid", callId);
            if (type.equals("callrequest")) {
                json.put("NameforChatRoom", roomJid.substring(0, roomJid.indexOf("@")));
            }
            Message message = new Message();
            message.setType(Message.Type.normal);
            message.addExtension(new JsonPacketExtension(json.toString()));
            ChatManager.getInstanceFor(RoosterConnectionChat.mConnection).chatWith(JidCreate.entityBareFrom(to)).send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the call's room, creating it as an instant room if this side is first, off the UI
     * thread because it waits for the server.
     */
    private void joinCallRoom() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    MultiUserChat room = MultiUserChatManager.getInstanceFor(RoosterConnectionChat.mConnection).getMultiUserChat(JidCreate.entityBareFrom(roomJid));
                    MucCreateConfigFormHandle handle = room.createOrJoin(Resourcepart.from("user_" + appBean.userId + "_" + appBean.loggedInName + "_"));
                    if (handle != null) {
                        handle.makeInstant();
                    }
                    callRoom = room;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void connected() {
        appBean.callAnswered = true;
        answer.setVisibility(View.GONE);
        answeredAt = System.currentTimeMillis();
        handler.post(durationTimer);
    }

    /**
     * Ends the call on this side: tells the added members, clears the call state, leaves the room
     * and closes the screen.
     */
    private void endCall(String reason) {
        for (String jid : conferenceJids) {
            sendCallMessage("callend", jid);
        }
        handler.removeCallbacks(durationTimer);
        appBean.callOccured = false;
        appBean.isOnCall = false;
        appBean.callAnswered = false;
        appBean.callerId = "";
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        final MultiUserChat room = callRoom;
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (room != null) {
                        room.leave();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Called by MessageDelegateChat on the connection's thread for the peer's call messages
     * (callId is "" for "callbusy", which carries none).
     */
    public void listenForComposeMessageMethod(Message message, String callId) {
        // Members added to a conference answer too; only the peer's messages change this call.
        if (!callId.equals("") && !callId.equals(this.callId) || !message.getFrom().toString().startsWith(peerId + "@")) {
            return;
        }
        final String json = ((JsonPacketExtension) message.getExtension("json", "urn:xmpp:json:0")).getJson();
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String type = new JSONObject(json).getString("type");
                    if (type.equals("callaccepted")) {
                        connected();
                    } else if (type.equals("callbusy")) {
                        endCall(peerName + " is busy");
                    } else if (type.equals("calldeclined")) {
                        endCall("Call declined");
                    } else if (type.equals("callrequestcancelled") || type.equals("callend")) {
                        endCall("Call ended");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called by MessageDelegateChat for a videohighlight message in the call's room (our own
     * included): new and edit add the highlight's id, delete removes it, and the count shows how
     * many the call has.
     */
    public void listenForHighlightMethod(Message message, String callId) {
        try {
            JSONObject json = new JSONObject(((JsonPacketExtension) message.getExtension("json", "urn:xmpp:json:0")).getJson());
            appBean.highLightID = json.getString("hId");
            if (json.getString("status").equals("delete")) {
                highlightIds.remove(appBean.highLightID);
            } else {
                highlightIds.add(appBean.highLightID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            public void run() {
                if (CallFragmentChat.highlightcount != null) {
                    CallFragmentChat.highlightcount.setText(String.valueOf(highlightIds.size()));
                }
            }
        });
    }

    @Override
    public void onCallHangUp() {
        sendCallMessage(appBean.callAnswered ? "callend" : isInitiator ? "callrequestcancelled" : "calldeclined");
        endCall("Call ended");
    }

    @Override
    public void onBackPressed() {
        onCallHangUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(durationTimer);
        if (callActivityChatContext == this) {
            callActivityChatContext = null;
        }
    }

    @Override
    public boolean highLight() {
        Intent intent = new Intent(this, HighlightListChat.class);
        intent.putExtra("from", "callactivity");
        intent.putExtra("callid", callId);
        intent.putExtra("hTime", appBean.calldurationTime);
        intent.putExtra("senderId", peerId);
        intent.putExtra("userName", peerName);
        intent.putExtra("confGroupNameJid", roomJid);
        startActivity(intent);
        return true;
    }

    @Override
    public void onCallchat() {
        Intent intent = new Intent(this, SingleUserChatNew.class);
        intent.putExtra("senderId", peerId);
        intent.putExtra("username", peerName);
        intent.putExtra("imgUrl", getIntent().getStringExtra("image"));
        intent.putExtra("from", "callactivity");
        startActivity(intent);
    }

    @Override
    public boolean onToggleMic() {
        localAudioTrack.setEnabled(!localAudioTrack.enabled());
        return localAudioTrack.enabled();
    }

    @Override
    public boolean onSpeakerSwitch() {
        speakerOn = !speakerOn;
        audioManager.setSpeakerphoneOn(speakerOn);
        return speakerOn;
    }

    /**
     * The audio layout calls this once when it is built, which turns the speaker off for audio
     * calls.
     */
    @Override
    public boolean onSpeakerSwitchAudio() {
        return onSpeakerSwitch();
    }

    @Override
    public boolean streamTORemote() {
        localVideoTrack.setEnabled(!localVideoTrack.enabled());
        return localVideoTrack.enabled();
    }

    @Override
    public boolean onCameraSwitchIcon() {
        videoCapturer.switchCamera(this);
        return frontCamera;
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        frontCamera = isFrontCamera;
    }

    @Override
    public void onCameraSwitchError(String errorDescription) {
    }

    /**
     * Hold stops sending audio and video; returns true while the call plays.
     */
    @Override
    public boolean callHoldPlay() {
        onHold = !onHold;
        localAudioTrack.setEnabled(!onHold);
        localVideoTrack.setEnabled(!onHold);
        return !onHold;
    }

    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
        videoCapturer.changeCaptureFormat(width, height, framerate);
        Toast.makeText(this, width + "x" + height, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onVideoScreenRecordericon() {
        return false;
    }

    /**
     * Adds members to the running call: each member picked in TaskListOfUsers gets this call's
     * request, so that member's app opens its call screen for this call and joins its room.
     */
    @Override
    public void onCallconfernce() {
        App_url.App_url(appBean.appURL);
        TaskListOfUsers.hideProject = false;
        ArrayList<String> existingIds = new ArrayList<String>();
        existingIds.add(peerId);
        startActivityForResult(new Intent(this, TaskListOfUsers.class).putStringArrayListExtra("existingIds", existingIds), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            for (String userId : appBean.selectedToUserIdsTable.keySet()) {
                String jid = userId + "@" + RoosterConnectionChat.mConnection.getXMPPServiceDomain();
                sendCallMessage("callrequest", jid);
                conferenceJids.add(jid);
            }
        }
    }
}
