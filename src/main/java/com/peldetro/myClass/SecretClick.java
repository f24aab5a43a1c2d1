/*
 * Turns a view into a hidden trigger that calls a listener after a run of quick taps. set builds
 * an instance and attaches a click listener, but only when the static ENABLE_SECRET flag or the
 * ignoreEnable argument is true at that moment.
 */
package com.peldetro.myClass;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class SecretClick {
	public static boolean ENABLE_SECRET = false;
	private SecretClick() {
	}

	private View view;
	private int targetNum;
	private ClickCompleteListener listener;
	private boolean ignoreEnable = false;
	private Timer timer;

	public static void set(View view, int num,
			ClickCompleteListener listener, boolean... ignoreEnable) {
		SecretClick secretClick = new SecretClick();
		secretClick.view = view;
		secretClick.targetNum = num;
		secretClick.listener = listener;
		if (ignoreEnable != null && ignoreEnable.length != 0) {
			secretClick.ignoreEnable = ignoreEnable[0];
		}
		secretClick.lister();
	}

	private int targetNumCount;

	private void lister() {
		if (ENABLE_SECRET || ignoreEnable) {
			targetNumCount = targetNum;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap counts down and restarts a 250 ms timer that restores the full
					// count; with num 5, five taps each less than 250 ms apart fire the listener
					// on the fifth, while a longer pause starts the count over.
					targetNumCount--;
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							targetNumCount = targetNum;

							timer.cancel();
							timer = null;
						}
					}, 250);
					if (targetNumCount <= 0) {
						targetNumCount = targetNum;
						listener.onCompleteClick();
					}
				}
			});
		}
	}

	public interface ClickCompleteListener {
		public void onCompleteClick();
	}
}
