/*
 * Runs either a countdown timer or a stopwatch on one CountDownTimer, driven by a four-state
 * machine (INITIAL, PLAY, PAUSE, STOP). setState is the one place that enables buttons, swaps play
 * and pause art and reports a MainActivity.DrawerState through the callback; onClick moves between
 * states and starts, pauses or resumes the timer. Stopwatch mode reuses the countdown by counting
 * down from two hours and showing the difference as elapsed time. Timer mode takes its length from
 * a picker dialog whose result comes back through onActivityResult with request code 99. Finishing
 * a timer plays an audio sequence and, after a delay, an animated image. Views are looked up in
 * onActivityCreated, so every method that touches them needs that to have run first.
 */
package com.synerio.toolkit.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.synerio.toolkit.BackPressHandler;
import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.ResultCallback;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.customClasses.CountDownTimer;
import com.synerio.toolkit.customClasses.FrameAnimator;
import com.synerio.toolkit.dialogs2.TimerPickerDialog;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

public class TimerFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, BackPressHandler {
	private static final String TAG = TimerFragment.class.getSimpleName();

	/**
	 * INITIAL allows switching mode and picking a time; PLAY and PAUSE allow toggling play and
	 * reset; STOP allows only reset.
	 */
	private enum State {INITIAL, PLAY, PAUSE, STOP}

	private State state = State.INITIAL;

	private enum Mode {StopWatch, Timer}

	/**
	 * Set only by setMode, so it is null until the first call.
	 */
	private Mode mode;

	private RadioGroup modeGroup;
	private RadioButton stopwatchButton;
	private RadioButton timerButton;
	private TextView countDownText;
	private ImageButton playButton;
	private TextView playLabel;
	private ImageButton resetButton;

	private ImageView progressBackground;
	private ImageView progressMask;
	private AppCompatTextView progressText;


	private ImageView grannyImage;
	private CountDownTimer countDownTimer;

	/**
	 * Timer length in ms and the denominator of the progress fraction; startCountdown overwrites
	 * it, so in stopwatch mode it holds two hours.
	 */
	private long countdownMs;
	private ResultCallback callback;

	/**
	 * Makes the analytics "Play" event fire once per run: resuming from PAUSE does not log again,
	 * and INITIAL clears it.
	 */
	private boolean started = false;


	/**
	 * Shows a granny after the countdown expired
	 */
	private void showGrannyAnimation() {
		ScaleAnimation anim = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,//scale X and Y from 0 -> 1.0;
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);  //center of transform
		// The overshoot makes the image grow slightly past full size before it settles.
		anim.setInterpolator(new OvershootInterpolator());
		anim.setDuration(4000L);
		grannyImage.setVisibility(View.VISIBLE);
		grannyImage.startAnimation(anim);

	}


	private void showCountdownPicker() {

		TimerPickerDialog dialog = TimerPickerDialog.newInstance(countdownMs);
		// Request code 99 must match the check in onActivityResult; the picker opens on the
		// current countdownMs.
		dialog.setTargetFragment(this, 99);

		dialog.show(getFragmentManager(), "dialog");

	}

	private void resetToInitial() {
		setState(State.INITIAL);
	}

	/**
	 * Configures the timer countdown time
	 *
	 * @param ms countdown time in ms
	 */
	private void startCountdown(long ms) {
		// Stored before updateDisplay so the progress fraction is computed against the new length,
		// starting at zero elapsed.
		countdownMs = ms;
		updateDisplay(countdownMs);
		// The old timer is cancelled so two timers never tick into the same views.
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
		}
		// Ticks every 100 ms; the timer is only built here and stays idle until onClick calls
		// start().
		this.countDownTimer = new CountDownTimer(countdownMs, 100L) {

			@Override
			public void onFinish() {
				// onFinish can arrive after the fragment is detached, when resources and the
				// activity are no longer usable.
				if (!isAdded())
					return;
				updateDisplay(0);
				playButton.setBackgroundResource(R.drawable.start_btn);

				if (mode == Mode.Timer) {
					progressText.setText("");
					//after a while show a granny
					new Handler().postDelayed(() -> onFinishedAnimation(), 5000L);

					//start granny audio
					new FrameAnimator(getActivity(),
							new int[]{R.raw.harmonica_final, R.raw.granny_audio},//audio file id
							new int[]{0, 5600})//trigger time
							.startSequence();
				}
				// STOP leaves only reset enabled, so the finished timer or stopwatch must be reset
				// before it can run again.
				setState(State.STOP);
			}

			// Runs 5000 ms after finishing, posted through a Handler on the thread that ran
			// onFinish.
			private void onFinishedAnimation() {
				// A reset within the delay leaves the screen as reset.
				if (state != State.STOP)
					return;
				setProgressVisible(false);
				showGrannyAnimation();

			}

			@Override
			public void onTick(long millisUntilFinished) {
				updateDisplay(millisUntilFinished);
			}
		};
	}

	public TimerFragment() {
		// Required empty public constructor
	}

	/**
	 * Matches the DialogInterface.OnClickListener shape; the dialog and button index are ignored.
	 */
	private void onResetConfirmed(DialogInterface dialog, int which) {
		resetToInitial();
	}


	/**
	 * Arguments are set as an empty Bundle; nothing is read back from them.
	 */
	public static TimerFragment newInstance() {
		TimerFragment fragment = new TimerFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reset happens only after the user confirms; the Cancel button has no listener and just
	 * dismisses the dialog.
	 */
	private void showResetDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.timer_confirmReset_Message)
				.setPositiveButton(R.string.dialog_OK, (d, w) -> onResetConfirmed( d,  w))

				.setNegativeButton(R.string.dialog_Cancel, null);
		AlertDialog ad = builder.create();
		ad.show();
	}


	/**
	 * Configures the operating mode
	 *
	 * @param mode the mode to switch to
	 */

	private void setMode(Mode mode) {
		Log.d(TAG, "setMode " + mode.toString());
		this.mode = mode;

		// setChecked fires onCheckedChanged when the checked button changes, which re-enters
		// setMode while state is INITIAL; the nested call sets the same mode, and checking an
		// already checked button fires nothing more.
		switch (mode) {
			case Timer:
				timerButton.setChecked(true);
				// Switching to Timer always resets the length to 60000 ms, discarding any earlier
				// pick.
				this.countdownMs = 1 * 60 * 1000L;
				break;
			case StopWatch:
				stopwatchButton.setChecked(true);
				break;
		}
		setState(State.INITIAL);
	}

	private void updateProgress(long remainingMs) {
		// getResources needs the fragment to be attached.
		if (isAdded()) {
			// Example: countdownMs 60000 and 40000 remaining gives 1 - 0.667 = 0.333, which is
			// yellow, and rotates the mask by about 120 degrees.
			float elapsedFraction = 1.0F - (float) remainingMs / (float) countdownMs;
			if (elapsedFraction < 0.25)  //green
			{
				progressBackground.setColorFilter(getResources().getColor(R.color.progressGreen), PorterDuff.Mode.MULTIPLY);
				progressText.setText(R.string.progress_1);
			} else if (elapsedFraction < 0.5)  //yellow
			{
				progressBackground.setColorFilter(getResources().getColor(R.color.progressYellow), PorterDuff.Mode.MULTIPLY);
				progressText.setText(R.string.progress_2);
			} else if (elapsedFraction < 0.75)  //orange
			{
				progressBackground.setColorFilter(getResources().getColor(R.color.progressOrange), PorterDuff.Mode.MULTIPLY);
				progressText.setText(R.string.progress_3);
			} else   //red
			{
				progressBackground.setColorFilter(getResources().getColor(R.color.progressRed), PorterDuff.Mode.MULTIPLY);
				progressText.setText(R.string.progress_4);

			}

			// The mask turns from 0 to 360 degrees as the fraction goes from 0 to 1.
			progressMask.setRotation(elapsedFraction * 360.0F);
		}


	}

	private void setState(State newState) {
		Log.d(TAG, "setState " + newState.toString());

		//common: disable all buttons
		countDownText.setEnabled(false);
		playButton.setEnabled(false);
		resetButton.setEnabled(false);
		stopwatchButton.setEnabled(false);
		timerButton.setEnabled(false);
		// Reports None on every change; the PLAY case then overrides it with Timer.
		callback.onResult(MainActivity.DrawerState.None);


		state = newState;
		switch (state) {
			case INITIAL:
				if (mode == Mode.Timer) {
					countDownText.setEnabled(true);
					// Entering INITIAL rebuilds the timer, so a reset yields a fresh, unstarted
					// timer at full length.
					startCountdown(countdownMs);
				} else {
					// The stopwatch counts down from two hours (7200000 ms) and updateDisplay
					// turns the remaining time into elapsed time.
					startCountdown(2 * 60 * 60 * 1000L);  //max time
				}
				playButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.start_btn);
				playLabel.setText(R.string.label_play);
				stopwatchButton.setEnabled(true);
				timerButton.setEnabled(true);
				setProgressVisible(false);
				grannyImage.setVisibility(View.GONE);
				started = false;
				break;
			case PLAY:
				playButton.setEnabled(true);
				resetButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.pause_btn);
				playLabel.setText(R.string.label_pause);
				callback.onResult(MainActivity.DrawerState.Timer);
				// The progress ring is shown only in Timer mode.
				setProgressVisible(mode == Mode.Timer);
				if (!started) {
					started = true;
					AnalyticsTracker.getInstance().logEvent(mode == Mode.Timer ? "Timer" : "Stopwatch", "Play");
				}
				break;
			case PAUSE:
				playButton.setEnabled(true);
				resetButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.start_btn);
				playLabel.setText(R.string.label_play);

				setProgressVisible(mode == Mode.Timer);
				break;
			case STOP:
				resetButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.start_btn);
				playLabel.setText(R.string.label_play);
				break;
		}


	}

	/**
	 * Displays remaining time
	 *
	 * @param msRemaining remaining time in ms
	 */
	private void updateDisplay(long msRemaining) {
		// Example: 7190000 ms remaining of 7200000 displays 10000 ms elapsed. The value passed to
		// updateProgress changes too, but the ring is hidden in this mode.
		if (mode == Mode.StopWatch)
			msRemaining = 2 * 60 * 60 * 1000L - msRemaining;
		updateProgress(msRemaining);
		countDownText.setText(FileUtils.formatDuration(msRemaining));
	}

	private void showHelpOnFirstVisit() {
		// The flag defaults to true, so help appears on the first visit and is then switched off
		// for later ones.
		if (PreferenceStore.getInstance().getDefaultBoolean("HELP_TIMER_FIRST_VISIT", true)) {
			showHelp();
			PreferenceStore.getInstance().putDefaultBoolean("HELP_TIMER_FIRST_VISIT", false);
		}
	}

	private void showHelp() {
		AnalyticsTracker.getInstance().logEvent("Help", "Timer");
		// Needs a created view; it is called from onActivityCreated and from the help menu item.
		View view = getView();
		View helpLayer = view.findViewById(R.id.helpLayer);
		View helpTime = view.findViewById(R.id.help_time);
		View helpTimeText = view.findViewById(R.id.help_time_text);
		View helpPlay = view.findViewById(R.id.help_play);
		View helpPlayText = view.findViewById(R.id.help_play_text);
		View helpStopwatchText = view.findViewById(R.id.help_stopwatch_text);

		helpLayer.setVisibility(View.VISIBLE);
		helpTime.setVisibility(View.VISIBLE);
		helpTimeText.setVisibility(View.VISIBLE);
		helpPlay.setVisibility(View.VISIBLE);
		helpPlayText.setVisibility(View.VISIBLE);
		helpStopwatchText.setVisibility(View.VISIBLE);

		// Tapping the overlay hides all six help views again.
		helpLayer.setOnClickListener(v -> {
					helpLayer.setVisibility(View.GONE);
					helpTime.setVisibility(View.GONE);
					helpTimeText.setVisibility(View.GONE);
					helpPlay.setVisibility(View.GONE);
					helpPlayText.setVisibility(View.GONE);
					helpStopwatchText.setVisibility(View.GONE);
				}
		);
	}

	private void setProgressVisible(boolean visible) {
		progressBackground.setVisibility(visible ? View.VISIBLE : View.GONE);
		progressMask.setVisibility(visible ? View.VISIBLE : View.GONE);
		progressText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}


	//////---Override---/////
	@Override
	public boolean canPopBack() {
		// Back navigation is blocked only while running; paused, stopped or initial screens can be
		// left.
		return state != State.PLAY;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.app_name);
		View view = getView();

		this.modeGroup = (RadioGroup) view.findViewById(R.id.rgStopWatchTimer);
		this.modeGroup.setOnCheckedChangeListener(this);
		this.stopwatchButton = view.findViewById(R.id.rbStopwatch);
		this.timerButton = view.findViewById(R.id.rbTimer);

		this.countDownText = (TextView) view.findViewById(R.id.countDown);
		this.countDownText.setOnClickListener(this);

		this.playButton = (ImageButton) view.findViewById(R.id.play);
		this.playButton.setOnClickListener(this);
		this.playLabel = (TextView) view.findViewById(R.id.tvPlay);

		this.resetButton = (ImageButton) view.findViewById(R.id.reset);
		this.resetButton.setOnClickListener(this);

		this.progressMask = view.findViewById(R.id.progressMask);
		this.progressBackground = view.findViewById(R.id.progressCountdownBackground);
		this.progressText = view.findViewById(R.id.progressText);

		this.grannyImage = view.findViewById(R.id.granny);
		view.findViewById(R.id.btnVideo).setOnClickListener(this);
		view.findViewById(R.id.btnRecipe).setOnClickListener(this);


		//configure initial state
		if (savedInstanceState == null) {
			setMode(Mode.StopWatch);
		}

		showHelpOnFirstVisit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The length falls back to 60000 ms if the extra is missing; the state is unchanged, so
		// the new time waits for play.
		if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
			long ms = data.getLongExtra("COUNTDOWN_MS", 1 * 60 * 1000L);
			Log.d(TAG, String.format("selected ms %d", ms));
			this.startCountdown(ms);
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement ResultCallback, otherwise attaching fails with a
		// RuntimeException.
		if (context instanceof ResultCallback) {
			callback = (ResultCallback) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement ResultCallback");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		// Mode changes are ignored once a run has begun; the radio buttons are also disabled
		// outside INITIAL.
		if (state != State.INITIAL)
			return;
		switch (i) {
			case R.id.rbStopwatch:
				setMode(Mode.StopWatch);
				break;
			case R.id.rbTimer:
				setMode(Mode.Timer);
				break;

		}
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "onClick " + getResources().getResourceEntryName(view.getId()));
		switch (view.getId()) {
			case R.id.countDown:
				showCountdownPicker();
				break;
			case R.id.play:
				// Each branch sets the new state, then starts, pauses or resumes the timer; in
				// STOP none matches and the button is disabled anyway.
				if (state == State.INITIAL) {
					this.setState(State.PLAY);
					countDownTimer.start();
				} else if (state == State.PLAY) {
					this.setState(State.PAUSE);
					countDownTimer.pause();
				} else if (state == State.PAUSE) {
					this.setState(State.PLAY);
					countDownTimer.resume();
				}

				break;
			case R.id.reset:
				showResetDialog();
				break;
			case R.id.btnVideo:
				// Opens the video screen with a string resource as its argument.
				startActivity(PlayVideoActivity.createIntent(getActivity(), getString(R.string.video_Timer)));
				break;
			case R.id.btnRecipe:
				startActivity(RecipeCardActivity.newIntent(getActivity(), getString(R.string.recipeCard_Timer)));
				AnalyticsTracker.getInstance().logEvent("RecipeCard", "Timer");
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_help, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_timer, container, false);

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to the detached activity.
		callback = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_help:
				showHelp();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen name is reported again on every resume.
		AnalyticsTracker.getInstance().setScreen(getActivity(), "Timer");

	}
}
