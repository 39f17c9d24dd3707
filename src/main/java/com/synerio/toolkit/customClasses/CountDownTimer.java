package com.synerio.toolkit.customClasses;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Times against elapsedRealtime, so changes to the wall clock do not shift the countdown. The
 * no-arg Handler needs a Looper on the constructing thread.
 */
public abstract class CountDownTimer {
	private boolean stopped = true;
	private boolean paused = false;
	private long millisRemaining;

/**
 * Value of SystemClock.elapsedRealtime() at which the countdown should stop.
 */
	private long stopTime;

/**
 * The total countdown length in millis.
 */
	private final long millisInFuture;

/**
 * The interval in millis that the user receives callbacks
 */
	private final long countdownInterval;

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		countdownInterval = countDownInterval;
	}

/**
 * Cancel the countdown.
 */

	public final void cancel() {
		timerHandler.removeMessages(1);
		stopped = true;
	}

/**
 * pauses the timer
 *  the amount of milliseconds remaining before completion
 */

	public long pause() {
		millisRemaining = stopTime - SystemClock.elapsedRealtime();
		paused = true;
		// A tick still queued would run on beside the one resume sends.
		timerHandler.removeMessages(1);
		return millisRemaining;
	}

/**
 * resumes the timer
 *  the amount of milliseconds remaining before completion
 */

	public long resume() {
		// Rebases the saved remainder onto the current clock, so time spent paused does not count.
		stopTime = millisRemaining + SystemClock.elapsedRealtime();
		paused = false;
		timerHandler.sendMessage(timerHandler.obtainMessage(1));
		return millisRemaining;
	}

/**
 * Start the countdown.
 */

	public final synchronized CountDownTimer start() {
		// A non-positive length finishes immediately without ticks, and stopped stays true.
		if (millisInFuture <= 0) {
			onFinish();
			return this;
		}

		stopTime = SystemClock.elapsedRealtime() + millisInFuture;

		timerHandler.sendMessage(timerHandler.obtainMessage(1));
		stopped = false;
		paused = false;
		return this;
	}

/**
 * Callback fired on regular interval.
 *
 * @param millisUntilFinished The amount of time until finished.
 */

	public abstract void onTick(long millisUntilFinished);

/**
 * Callback fired when the time is up.
 */

	public abstract void onFinish();

	private final Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (CountDownTimer.this) {
				if (paused) {
					return;
				}

				// When less than one interval remains, no tick is sent. A single message is
				// scheduled for the end instead.
				final long millisLeft = stopTime - SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					// Setting paused makes any later message return early, so onFinish runs once
					// per countdown.
					pause();
					onFinish();
				} else if (millisLeft < countdownInterval) {
					sendMessageDelayed(obtainMessage(1), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					long delay;
					delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();

					while (delay < 0) delay += countdownInterval;
					if (!stopped) sendMessageDelayed(obtainMessage(1), delay);
				}
			}
		}
	};
}
