/*
 * Shows the in-call buttons and turns taps into calls on an OnCallEvents listener. The arguments
 * set the starting state: "from" equal to "receive" hides the main controls until setCallUI shows
 * them, "audio" sets the speaker look, and a "video" chat_type turns the speaker button into a
 * camera switch. setControlEvent must be called before any tap, since each click case calls the
 * listener. The context is stored by onAttach or setContext and is used to load the animations.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

/**
 * Fragment for the call controls like audio, speaker, camera switch and end call
 */
public class CallControlsFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = CallControlsFragment.class.getSimpleName();
    private Context context;
    /**
     * Set only through setControlEvent, which takes the CallActivity itself as the listener.
     */
    private OnCallEvents callEvents;
    private ImageView btnMute,btnDecline,btnSpeaker;
    private RelativeLayout declineLay,controlsLay;
    /**
     * The fragment keeps its own mic state and passes the new value to onToggleMic after each
     * flip.
     */
    private boolean isMicEnabled = true;
    /**
     * Starts from the "audio" argument; after a speaker tap it takes onToggleSpeaker's return
     * value rather than a local flip.
     */
    private boolean enableSpeaker = false;
    private String type;
    private Animation fadeInAnimation, upAnimation, downAnimation;
    Bundle bundle;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View controlView = inflater.inflate(R.layout.fragment_call_controls, container, false);
        bundle = getArguments();
        declineLay = controlView.findViewById(R.id.declineLay);
        controlsLay = controlView.findViewById(R.id.controlsLay);
        btnMute = controlView.findViewById(R.id.btnMute);
        btnDecline = controlView.findViewById(R.id.btnDecline);
        btnSpeaker = controlView.findViewById(R.id.btnSpeaker);
        if(bundle != null){
            if (bundle.containsKey("from") && bundle.getString("from").equals("receive")){
                controlsLay.setVisibility(View.GONE);
            }
            if (bundle.containsKey("audio")) {
                enableSpeaker = bundle.getBoolean("audio");
                setEnableSpeaker(enableSpeaker);
            }
            if(bundle.containsKey("chat_type")){
                type = bundle.getString("chat_type");
                if(type.equals("video")){
                    btnSpeaker.setImageResource(R.drawable.change_camera);
                    btnSpeaker.setBackground(getResources().getDrawable(R.drawable.white_round_opacity));
                }
            }
        }
        btnMute.setOnClickListener(this);
        btnDecline.setOnClickListener(this);
        btnSpeaker.setOnClickListener(this);
        upAnimation = AnimationUtils.loadAnimation(context,R.anim.slide_up);
        downAnimation = AnimationUtils.loadAnimation(context,R.anim.slide_down);
        fadeInAnimation = AnimationUtils.loadAnimation(context,R.anim.fade_in);
        return controlView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void setControlEvent(CallActivity callActivity) {
        callEvents = callActivity;
    }

    /**
     * Call control callbacks
     */
    public interface OnCallEvents {
        void onCallHangUp();
        void onCameraSwitch();
        boolean onToggleMic(boolean isMicEnabled);
        boolean onToggleSpeaker();
    }

    /**
     * Either this or onAttach sets the context used to load animations in onCreateView; whichever
     * runs last wins.
     */
    public void setContext(Context context) {
        this.context= context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDecline:
                callEvents.onCallHangUp();
                break;
            case R.id.btnMute:
                // The first tap sets isMicEnabled to false, shows the solid background with the
                // gray mute icon and calls onToggleMic(false); the next tap restores both.
                if(isMicEnabled){
                    isMicEnabled = false;
                    btnMute.setBackground(getResources().getDrawable(R.drawable.white_round_solid));
                    btnMute.setImageResource(R.drawable.mute_gray);
                } else {
                    isMicEnabled = true;
                    btnMute.setBackground(getResources().getDrawable(R.drawable.white_round_opacity));
                    btnMute.setImageResource(R.drawable.mute);
                }
                callEvents.onToggleMic(isMicEnabled);
                break;
            case R.id.btnSpeaker:
                // Only an "audio" chat type toggles the speaker; any other value, such as "video",
                // switches the camera.
                if(type.equals("audio")) {
                    enableSpeaker = callEvents.onToggleSpeaker();
                    setEnableSpeaker(enableSpeaker);
                }else{
                    callEvents.onCameraSwitch();
                }
                break;
        }
    }

    /**
     * The solid background with the gray icon marks the speaker as on; the translucent background
     * marks it as off.
     */
    private void setEnableSpeaker(boolean value) {
        if(value) {
            btnSpeaker.setBackground(getResources().getDrawable(R.drawable.white_round_solid));
            btnSpeaker.setImageResource(R.drawable.speaker_gray);
        } else {
            btnSpeaker.setImageResource(R.drawable.speaker);
            btnSpeaker.setBackground(getResources().getDrawable(R.drawable.white_round_opacity));
        }
    }

    /**
     * Reverses the hiding done when the fragment starts with "from" set to "receive".
     */
    public void setCallUI() {
        controlsLay.setVisibility(View.VISIBLE);
    }
}
