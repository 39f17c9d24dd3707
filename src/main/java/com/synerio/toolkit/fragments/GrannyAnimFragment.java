/*
 * Shows one prize-reveal animation full screen and then lets the user read the prize. newInstance
 * packs the prize name, directions and animation number, and onCreate reads them back.
 * onActivityCreated enters full screen, binds the views and calls startAnimation, which takes the
 * drawable and sound timing from buildAnimationConfig and starts both. When the frames end,
 * onAnimationFinished restores the system bars and shows the title and tap texts; tapping either
 * opens a dialog with the directions. onPause leaves full screen and stops the sound sequence, so
 * leaving mid-animation does not keep playing cues.
 */
package com.synerio.toolkit.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.synerio.toolkit.R;
import com.synerio.toolkit.customClasses.AnimationRunner;
import com.synerio.toolkit.customClasses.FrameAnimator;

public class GrannyAnimFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = GrannyAnimFragment.class.getSimpleName();
    private String prizeName;
    private String directions;
    private int animNumber;
    private TextView titleText;
    private TextView tapText;
    private ImageView imageView;
    private FrameAnimator animation;

    /**
     * Maps the animation number to one of four drawable animation lists plus a sound and timing
     * table. The four cases share the same sounds and first four times and differ only in drawable
     * and in the integer resource that sets the last time. Only 0 to 3 fill the config; any other
     * number returns it with both arrays null and imageRes 0.
     */
    private GrannyAnimFragment.AnimationConfig buildAnimationConfig(int animNumber){
        Resources res = getResources();
        int frameTime = res.getInteger(R.integer.grannyFrameDuration);
        AnimationConfig config = new AnimationConfig();
        switch (animNumber){
            case 0:{
                config.sounds = new int[] {
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.yay
                };
                // Times are frame counts scaled by the frame duration resource, five entries in
                // the same order as the five sounds. With a duration of 100 this gives 0, 1200,
                // 1900, 2700 and the purse frame count times 100.
                config.frameTimes = new int[]{
                        frameTime *0,
                        frameTime *12,
                        frameTime *19,
                        frameTime *27,
                        res.getInteger(R.integer.anim1_FramePurseCount) * frameTime,
                };
                config.imageRes = R.drawable.animationlist_granny_1;
                break;
            }
            case 1:{
                config.sounds = new int[] {
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.yay
                };
                config.frameTimes = new int[]{
                        frameTime *0,
                        frameTime *12,
                        frameTime *19,
                        frameTime *27,
                        res.getInteger(R.integer.anim2_FramePurseCount) * frameTime,
                };
                config.imageRes = R.drawable.animationlist_granny_2;
                break;
            }
            case 2:{
                config.sounds = new int[] {
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.yay
                };
                config.frameTimes = new int[]{
                        frameTime *0,
                        frameTime *12,
                        frameTime *19,
                        frameTime *27,
                        res.getInteger(R.integer.anim3_FramePurseCount) * frameTime,
                };
                config.imageRes = R.drawable.animationlist_granny_3;
                break;
            }
            case 3:{
                config.sounds = new int[] {
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.boing,
                        R.raw.yay
                };
                config.frameTimes = new int[]{
                        frameTime *0,
                        frameTime *12,
                        frameTime *19,
                        frameTime *27,
                        res.getInteger(R.integer.anim4_FramePurseCount) * frameTime,
                };
                config.imageRes = R.drawable.animationlist_granny_4;
                break;
            }

        }
        return config;
    }

    /**
     * Passed to AnimationRunner as the end callback in startAnimation. It brings back the action
     * bar and system bars, then reveals the prize name, which startAnimation hid, and the tap
     * hint.
     */
    private void onAnimationFinished(){
        Log.d(TAG, "Great job child!");
        setFullscreen(getActivity(), false);
        this.titleText.setVisibility(View.VISIBLE);
        this.tapText.setVisibility(View.VISIBLE);
    }

    /**
     * The three keys must match those read in onCreate; the number selects the case in
     * buildAnimationConfig.
     */
    public static GrannyAnimFragment newInstance(String prizeName,String directions, int animNumber) {
        GrannyAnimFragment fragment = new GrannyAnimFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_PRIZE_NAME", prizeName);
        args.putString("EXTRA_PRIZE_DIRECTIONS", directions);
        args.putInt("EXTRA_ANIM_NUMBER", animNumber);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Does nothing when the fragment has no activity, as after detach. Otherwise the host is cast
     * to AppCompatActivity and its support action bar is used without a check. true hides the
     * action bar and system bars; false reverses each of those steps.
     */
    private void setFullscreen(Activity activity, boolean toggle){
        if (activity !=null) {
            View decorView = activity.getWindow().getDecorView();
            if (toggle){// fullscreen
                ((AppCompatActivity) activity).getSupportActionBar().hide();
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // Hides the status bar and navigation bar together through the decor view, on top
                // of the window's fullscreen flag.
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(uiOptions);

            } else{
                ((AppCompatActivity) activity).getSupportActionBar().show();
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Show the status bar and navigation icons
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * The title is hidden before the frames start, so the prize name appears only when
     * onAnimationFinished runs. The FrameAnimator is kept in a field so onPause can stop its
     * sequence.
     */
    private void startAnimation(){
        AnimationConfig config = buildAnimationConfig(animNumber);
        this.animation =  new FrameAnimator(getActivity(),config.sounds,config.frameTimes);

        this.titleText.setVisibility(View.GONE);
        AnimationRunner.animateFrames(
                config.imageRes,
                this.imageView,
                animation -> {
                    Log.d(TAG, "Anim START");
                },
                this::onAnimationFinished);
        // The sound sequence starts right after the frame animation is handed to AnimationRunner.
        this.animation.startSequence();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so getView returns the inflated layout and the views can be
        // bound here.
        super.onActivityCreated(savedInstanceState);

        setFullscreen(getActivity(), true);

        // define views
        View view = this.getView();
        this.titleText = view.findViewById(R.id.animationText);
        this.tapText = view.findViewById(R.id.tvTap);
        this.imageView = view.findViewById(R.id.animationImage);

        this.titleText.setText(this.prizeName);
        this.titleText.setOnClickListener(this);
        this.tapText.setOnClickListener(this);
        startAnimation();

    }

    @Override
    public void onClick(View v) {

        // An empty directions string falls back to a stock message, so the dialog never shows a
        // blank body.
        String msg = this.directions.length() > 0 ?
                this.directions :
                getString(R.string.prizes_noDirections_Message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.prizeName)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_OK,null);


        // Create the AlertDialog object and show it
        AlertDialog d = builder.create();
        d.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get arguments passed in as input
        Bundle inputArgs = this.getArguments();
        this.prizeName = inputArgs.getString("EXTRA_PRIZE_NAME");
        this.directions = inputArgs.getString("EXTRA_PRIZE_DIRECTIONS");
        // Defaults to 0 when the key is absent, which picks the first animation.
        this.animNumber = inputArgs.getInt("EXTRA_ANIM_NUMBER",0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_granny_anim, container, false);
    }


    /**
     * Stops the sound sequence when the screen is paused, so the cues do not keep playing once it
     * is left, and leaves full screen for the next screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        setFullscreen(getActivity(), false);
        // animation stays null until startAnimation has run, so an earlier pause only leaves full
        // screen.
        if (this.animation !=null)
            this.animation.stopSequence();
    }

    /**
     * Holds what buildAnimationConfig picks: sound resource ids, times in the same order, and the
     * animation drawable id.
     */
    private class AnimationConfig{
        int[] sounds;
        int[] frameTimes;
        int imageRes;
    }
}
