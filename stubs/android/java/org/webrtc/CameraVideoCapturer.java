// Stand-in for WebRTC (org.webrtc): the camera capturer. No camera is opened; it records the facing and the capture format.
package org.webrtc;

public class CameraVideoCapturer {
    private boolean frontFacing = true;
    private int width = 1280, height = 720, framerate = 30;

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        frontFacing = !frontFacing;
        switchEventsHandler.onCameraSwitchDone(frontFacing);
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }
}
