// Stand-in for WebRTC (org.webrtc): a local media track. No media flows; it keeps only the enabled flag.
package org.webrtc;

public class MediaStreamTrack {
    private boolean enabled = true;

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
