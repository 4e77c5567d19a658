/*
 * Builds the on-screen call controls and forwards each button press to the hosting activity
 * through the OnCallEvents callbacks. onAttach stores the activity as both the Context and the
 * callback target, and onCreateView needs that target because it calls into the activity while it
 * builds the view. CallActivityChat.calltype decides the layout: "A" inflates the audio-call
 * layout with a few buttons, and any other value inflates the full video-call layout. Where a
 * callback returns a boolean, the matching button swaps its background to reflect that state.
 * Several widgets are static fields, so every instance shares them and code outside the fragment
 * can reach them.
 */
package com.synonex.chat.Webrtc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synonex.chat.R;

import java.io.File;

import org.webrtc.RendererCommon;

/**
 * Fragment for audio / video calls.
 */
public class CallFragmentChat extends Fragment {
    private TextView contactView;
    private ImageButton disconnectButton;
    /**
     * These static widget references are reassigned only when the video layout is inflated. The
     * audio branch leaves them holding whatever an earlier inflation set, or null.
     */
    public static ImageButton cameraSwitchButton;
    public static ImageButton videoScalingButton;
    public static ImageButton speakerButton;
    public static ImageButton toggleMuteButton;
    public static ImageButton streamTORemote;
    private TextView captureFormatText;
    private SeekBar captureFormatSlider;
    private OnCallEvents callEvents;
    private RendererCommon.ScalingType scalingType;
    /**
     * Starts true and is changed only in onStart, from the VIDEO_CALL argument. When there are no
     * arguments, the camera switch button stays visible.
     */
    private boolean videoCallEnabled = true;
    public static ImageView resolution;
    public static ImageView highlight;
    /**
     * Assigned in onAttach. The resolution dialog and isServiceRunning depend on it.
     */
    Context context;
    public static TextView highlightcount;
    public static ImageView chat;

    private FloatingActionButton fab;
    ImageButton button_call_conference;
    private MediaProjection mMediaProjection;
    private MediaProjectionManager mProjectionManager;
    private ImageButton more;
    private LinearLayout linearLayout;

    private SharedPreferences prefs;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View controlView;

    /**
     * Moves the view down by its own height over 500 ms, and setFillAfter keeps it at the end
     * position. The height is read when the call is made, so a view that has not been laid out yet
     * (height 0) does not move.
     */
    public void slideToBottom(View view){
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, view.getHeight());
        slide.setDuration(500);
        slide.setFillAfter(true);
        view.startAnimation(slide);
        // The view is marked GONE in the same call, right after the animation starts, not when the
        // animation ends.
        view.setVisibility(View.GONE);

    }

    /**
     * Mirrors slideToBottom but moves the view upward by its height, because the Y delta is
     * negative.
     */
    public void slideToTop(View view){
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -view.getHeight());
        slide.setDuration(500);
        slide.setFillAfter(true);
        view.startAnimation(slide);
        view.setVisibility(View.GONE);

    }

    /**
     * Builds the folder path under the external storage root. It creates the folder only when the
     * storage state is MEDIA_MOUNTED and the path is not already a directory. mkdirs also creates
     * any missing parent folders.
     */
    public static void createDir(){
        File dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "colabusrecorder");

        if( Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED ) ) {
            if( !dir.isDirectory() ) {
                dir.mkdirs();
            }}}

    /**
     * Call control interface for container activity.
     */
    public interface OnCallEvents {
        boolean onVideoScreenRecordericon();
        boolean onSpeakerSwitch();
        boolean onSpeakerSwitchAudio();
        boolean onToggleMic();
        boolean streamTORemote();
        boolean highLight();
        boolean onCameraSwitchIcon();
        boolean callHoldPlay();
        void onCallHangUp();
        void onCallchat();
        void onCallconfernce();
        void onCaptureFormatChange(int width,int height,int framerate);
    }

    /**
     * No code in this class assigns this field or reads it.
     */
    private PermissionResultListener mPermissionResultListener;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // calltype must already be set and non-null, or equals throws here. The value "A" selects
        // the reduced audio layout, which has only disconnect, mute, speaker and chat controls.
        if(CallActivityChat.calltype.equals("A")) {
            controlView = inflater.inflate(R.layout.fragment_audiocall,container, false);
           disconnectButton = (ImageButton) controlView.findViewById(R.id.button_call_disconnect);
           toggleMuteButton = (ImageButton) controlView.findViewById(R.id.button_call_toggle_mic);
            speakerButton = (ImageButton) controlView.findViewById(R.id.button_call_speaker_mode);
            chat=(ImageView)controlView.findViewById(R.id.chat);


            // This runs once while the view is built, before the user presses anything. Its return
            // value is ignored, so the speaker button keeps its layout-defined background until
            // the first click.
            callEvents.onSpeakerSwitchAudio();


            speakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean enabled = callEvents.onSpeakerSwitchAudio();
                    // In the audio layout, true shows the loudspeaker drawable. The video branch
                    // below uses the opposite mapping for its own speaker callback.
                    speakerButton.setBackground(enabled ? getResources().getDrawable(R.drawable.loudspeaker) : getResources().getDrawable(R.drawable.speaker_mute));
                }
            });

       }

        else {
            controlView = inflater.inflate(R.layout.fragment_call, container, false);

            // Create UI controls.
            contactView = (TextView) controlView.findViewById(R.id.contact_name_call);
            disconnectButton = (ImageButton) controlView.findViewById(R.id.button_call_disconnect);
            more = (ImageButton) controlView.findViewById(R.id.more);
            linearLayout = (LinearLayout) controlView.findViewById(R.id.more_layout);
            cameraSwitchButton = (ImageButton) controlView.findViewById(R.id.button_call_switch_camera);
            videoScalingButton = (ImageButton) controlView.findViewById(R.id.button_call_scaling_mode);
            toggleMuteButton = (ImageButton) controlView.findViewById(R.id.button_call_toggle_mic);
            speakerButton = (ImageButton) controlView.findViewById(R.id.button_call_speaker_mode);
            captureFormatText = (TextView) controlView.findViewById(R.id.capture_format_text_call);
            captureFormatSlider = (SeekBar) controlView.findViewById(R.id.capture_format_slider_call);
            streamTORemote = (ImageButton) controlView.findViewById(R.id.stream_to_remote);
            resolution = (ImageView) controlView.findViewById(R.id.resolution);
            highlight = (ImageView) controlView.findViewById(R.id.highlight);
            highlightcount = (TextView) controlView.findViewById(R.id.highlightcount);
            chat=(ImageView)controlView.findViewById(R.id.chat);
            button_call_conference=(ImageButton)controlView.findViewById(R.id.button_call_conference);

            // The tag string is the only record of whether the extra-controls panel is open. It
            // starts as "invisible" to match the hidden panel.
            linearLayout.setTag("invisible");
            linearLayout.setVisibility(View.INVISIBLE);

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each press flips the panel between shown and hidden, swaps the icon and
                    // plays the matching slide animation. A tag that is neither string leaves
                    // everything unchanged.
                    if (linearLayout.getTag().equals("invisible")) {
                        more.setBackground(getResources().getDrawable(R.drawable.more_icon_horz));
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slidup_anim);
                        linearLayout.setAnimation(anim);
                        linearLayout.setVisibility(View.VISIBLE);
                        linearLayout.setTag("visible");

                    } else if (linearLayout.getTag().equals("visible")) {
                        more.setBackground(getResources().getDrawable(R.drawable.more_icon_ver));
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown_anim);
                        linearLayout.setAnimation(anim);
                        linearLayout.setVisibility(View.INVISIBLE);
                        linearLayout.setTag("invisible");

                    }
                }
            });


            highlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean enabled = callEvents.highLight();
                    highlight.setBackground(enabled ? getResources().getDrawable(R.drawable.highwhite) : getResources().getDrawable(R.drawable.highblack));
                }
            });
            cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean enabled = callEvents.onCameraSwitchIcon();
                    cameraSwitchButton.setBackground(enabled ? getResources().getDrawable(R.drawable.cameraswitch) :getResources().getDrawable(R.drawable.cameraswitchblack));
                }
            });
            // Set only in the video branch. Nothing else in this class reads it.
            scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;


            streamTORemote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean enabled = callEvents.streamTORemote();
                   streamTORemote.setBackground(enabled ? getResources().getDrawable(R.drawable.hidecamera512) :getResources().getDrawable(R.drawable.showcamera512));
                }
            });
            videoScalingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The return value decides the icon: true shows the pause drawable, false
                    // shows the combined play/pause drawable.
                    boolean playing= callEvents.callHoldPlay();
                    videoScalingButton.setBackground(playing ? getResources().getDrawable(R.drawable.pause) :getResources().getDrawable(R.drawable.play_pause_button));
                }
            });

            resolution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog is built from the Context stored in onAttach, and a fresh one is
                    // created on every press. The window background is made transparent so the
                    // custom layout's own shape shows through.
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.custom);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setTitle("Synonex local video resolution.");
                    Button btn1 = (Button) dialog.findViewById(R.id.btn1);
                    Button btn2 = (Button) dialog.findViewById(R.id.btn2);
                    Button btn3 = (Button) dialog.findViewById(R.id.btn3);
                    Button btn4 = (Button) dialog.findViewById(R.id.btn4);
                    Button btn5 = (Button) dialog.findViewById(R.id.btn5);
                    btn1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Each of the five buttons closes the dialog first, then reports a
                            // fixed width, height and framerate. For example, btn3 sends 1280 by
                            // 720 and btn5 sends 320 by 240. All five pass the same framerate
                            // value.
                            callEvents.onCaptureFormatChange(3840, 2160, 30000);
                        }

                    });
                    btn2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            callEvents.onCaptureFormatChange(1920, 1080, 30000);
                        }

                    });
                    btn3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            callEvents.onCaptureFormatChange(1280, 720, 30000);
                        }

                    });
                    btn4.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            callEvents.onCaptureFormatChange(640, 480, 30000);
                        }

                    });
                    btn5.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            callEvents.onCaptureFormatChange(320, 240, 30000);
                        }

                    });
                    dialog.show();


                }
            });

            button_call_conference.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callEvents.onCallconfernce();
                }
            });


        }

        // This sits outside the layout branches because both layouts contain the mute button.
        // Either branch has already assigned toggleMuteButton.
        toggleMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean enabled = callEvents.onToggleMic();
                // true shows mute_new and false shows unmute_new, so the icon follows whatever
                // state the activity reports back, not a local flag.
                toggleMuteButton.setBackground(enabled ? getResources().getDrawable(R.drawable.mute_new) :getResources().getDrawable(R.drawable.unmute_new));

            }
        });


        // The video layout's listener; audio calls keep the one set in the audio branch, since a
        // View holds a single click listener.
        if (!CallActivityChat.calltype.equals("A")) {
            speakerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    boolean enabled = callEvents.onSpeakerSwitch();
                    speakerButton.setBackground(enabled ? getResources().getDrawable(R.drawable.speaker_mute) : getResources().getDrawable(R.drawable.loudspeaker));
                }
            });
        }



        // Add buttons click events.
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hang-up action is left entirely to the activity. The fragment does not
                // change any of its own state here.
                callEvents.onCallHangUp();
            }
        });

        // Both layouts bind chat, so this listener works for audio and video calls alike.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEvents.onCallchat();
            }
        });
        return controlView;
    }



    @Override
    public void onStart() {
        super.onStart();
        // Only the exact value "AV" runs this setup. contactView, cameraSwitchButton and the
        // capture widgets are bound only in the video branch, so skipping the block for "A" avoids
        // touching fields that layout never set.
        if (CallActivityChat.calltype.equals("AV")) {
            boolean captureSliderEnabled = false;
            Bundle args = getArguments();
            if (args != null) {
                // The room ID argument is shown as the contact name. A missing key yields null,
                // and the label then shows empty text.
                String contactName = args.getString("org.appspot.apprtc.ROOMID");
                contactView.setText(contactName);
                videoCallEnabled = args.getBoolean("org.appspot.apprtc.VIDEO_CALL", true);
                // The slider is enabled only when video is on and the slider flag is true. For
                // example, VIDEO_CALL false hides both the camera switch and the slider, whatever
                // the slider flag says.
                captureSliderEnabled = videoCallEnabled && args.getBoolean("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", false);
            }
            if (!videoCallEnabled) {
                cameraSwitchButton.setVisibility(View.INVISIBLE);
            }
            // GONE also removes the capture text and slider from the layout, unlike the INVISIBLE
            // used for the camera switch, which keeps its space.
            if (!captureSliderEnabled) {
                captureFormatText.setVisibility(View.GONE);
                captureFormatSlider.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Asks ActivityManager for every running service, with no cap because the limit is
     * Integer.MAX_VALUE. It returns true at the first one whose class name equals the given
     * class's fully qualified name, and false if none matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }




    /**
     * The Activity overload of onAttach is deprecated, hence the suppression. This runs before
     * onCreateView, so both context and callEvents are set by the time the view is built.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // If the activity does not implement OnCallEvents, this cast throws ClassCastException, so
        // attaching fails before any view is created.
        callEvents = (OnCallEvents) activity;
    }



}
