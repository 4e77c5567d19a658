// Stand-in for WebRTC (org.webrtc): the local camera track; sending video is its enabled flag.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
}
