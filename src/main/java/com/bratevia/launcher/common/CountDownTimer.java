/*
 * Counts down from a given number of milliseconds and reports the time left to a listener about
 * once a second on the activity's UI thread. stopTimer pauses the count, and continueTimer resumes
 * it from the elapsed time saved at the stop.
 */
package com.bratevia.launcher.common;

import android.app.Activity;
import android.os.Handler;

public class CountDownTimer {

	public interface OnTickListener {
		void onTick(Long remainedMillis);
		void onTickFinish();
	}

	private Activity activity = null;
	private OnTickListener listener = null;

	private Long initMiliis = 0L;
	private Handler hdlTimer = null;
	private Runnable runTimer = null;
	private Long startTime = 0L;
	private Long currentTime = 0L;
	private Long elapsedTime = 0L;

	public CountDownTimer(Activity act, OnTickListener list, Long millis) {
		activity = act;
		listener = list;
		initMiliis = millis;
	}

	/**
	 * The Handler binds to the calling thread's Looper, so the caller's thread needs one. The
	 * first onTick fires at once with the full duration, because currentTime equals startTime.
	 */
	public void startTimer() {
		startTime = System.currentTimeMillis();
		currentTime = startTime;
		if(listener != null)
			listener.onTick(getRemainedMillis());

		hdlTimer = new Handler();
		runTimer = new Runnable() {
			@Override
			public void run() {

				currentTime = System.currentTimeMillis();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(listener != null)
							listener.onTick(getRemainedMillis());
					}
				});

				// A late tick can push the remainder below zero: a 3000 ms timer ticking at 3005
				// ms passes -5 to onTick. onTickFinish then runs directly on the Handler's thread,
				// not through runOnUiThread.
				if(getRemainedMillis() > 0)
					processTimer();
				else if(listener != null)
					listener.onTickFinish();
			}
		};

		processTimer();
	}

	public void continueTimer() {
		currentTime = System.currentTimeMillis();
		// Moves startTime back by the saved elapsed time: a 10000 ms timer stopped after 4000 ms
		// resumes with 6000 ms left. No onTick fires until the next tick a second later.
		startTime = currentTime - elapsedTime;

		processTimer();
	}

	private void processTimer() {
		if(runTimer != null)
			hdlTimer.postDelayed(runTimer, 1000);
	}

	public void stopTimer() {
		// Read from the clock, not currentTime, which only advances on ticks, so the time since the
		// last tick counts as used too.
		elapsedTime = System.currentTimeMillis() - startTime;

		if(hdlTimer != null && runTimer != null)
			hdlTimer.removeCallbacks(runTimer);
	}

	public Long getRemainedMillis() {
		return initMiliis - (currentTime - startTime);
	}
}
