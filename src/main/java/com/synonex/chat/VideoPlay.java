/*
 * Plays one video file: onCreate sets the video_play layout, knowBundle reads msgId and filePath
 * from the launching Intent's extras, and getInit sets the VideoView's minimum size to the
 * display's pixel size, attaches a MediaController and starts filePath.
 */
package com.synonex.chat;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlay extends Activity {
    VideoView video_player_view;
    DisplayMetrics dm;
    MediaController media_Controller;
    SurfaceView sur_View;
    Bundle extras;
    String msgId,filePath;

    public void onCreate(Bundle dataBundle) {
        super.onCreate(dataBundle);
        setContentView(R.layout.video_play);
        // Order matters, since getInit plays the filePath that knowBundle sets; the Intent must
        // carry extras, or getExtras() returns null.
        knowBundle();
        getInit();
    }

    private void knowBundle(){
        extras = getIntent().getExtras();
        msgId = extras.getString("msgId");
        filePath =  extras.getString("filePath");
    }

    public void getInit() {
        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        media_Controller = new MediaController(this);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        video_player_view.setMinimumWidth(width);
        video_player_view.setMinimumHeight(height);
        video_player_view
                .setMediaController(media_Controller);
       video_player_view.setVideoPath(filePath);
        video_player_view.start();
    }
}
