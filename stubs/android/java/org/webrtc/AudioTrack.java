// Stand-in for WebRTC (org.webrtc): the local microphone track; mute is its enabled flag.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
}
