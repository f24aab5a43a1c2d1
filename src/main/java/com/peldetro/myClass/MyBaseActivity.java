/*
 * Base activity that fixes portrait orientation with no title bar, wires a back button, and sends
 * every dialog, loading indicator and queued task through one Handler. The public show and dismiss
 * methods only post a message with a numeric code, and handleMessage builds the matching dialog on
 * the handler's thread. Some calls first store listeners or button texts in fields that
 * handleMessage reads later, so those values belong to whichever message is handled next.
 * Subclasses either use the two-argument onCreate, call initActivity(int), or set layoutResID and
 * call initActivity(). inti then runs initView, initButton and initListView.
 */
package com.peldetro.myClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.OptionsPickerView;
import com.peldetro.R;
import com.ralsanix.ComBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MyBaseActivity extends FragmentActivity {
	/**
	 * Points at this activity so anonymous listeners and the handler can reach it without
	 * qualifying this.
	 */
	protected Activity activity = this;

	/**
	 * Set by showConfirmMessage(String, ...) and showCustomDialog, and read when a code 5 or 8
	 * message is handled, so a later call made before that overwrites them.
	 */
	private DialogInterface.OnClickListener positiveButtonListener = null;
	private DialogInterface.OnClickListener negativeButtonListener = null;

	/**
	 * Passed to setCancelable only by the code 2 warning dialog.
	 */
	private boolean cancelable = true;

	private Dialog customLoadingDialog;
	private ImageView customLoadingDialogAnim;

	/**
	 * Tasks handed to either run method; guarded by synchronizing on the list itself.
	 */
	private List<Runnable> myRun = new ArrayList<Runnable>();

	/**
	 * String resource id for the next code 5 dialog's button; -1 means the default Yes or Cancel
	 * text, and case 5 resets both fields to -1 after building.
	 */
	private int okBtnTextRec = -1;
	private int cancelBtnTextRec = -1;

	protected OptionsPickerView timePickView;

	/**
	 * The alert currently on screen; most handler codes cancel it before doing their own work.
	 */
	private AlertDialog showDialog;
	protected int layoutResID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		// A subclass that sets onCreateFlag before calling here skips creating the builder; this
		// method sets no content view and does not call inti.
		if (onCreateFlag) {
			return;
		}
		alertDialog = new AlertDialog.Builder(this);
	}

	protected void onCreate(Bundle savedInstanceState, int layoutResID) {
		// Calls FragmentActivity.onCreate directly, so the one-argument onCreate above and its
		// onCreateFlag check do not run.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(layoutResID);

		alertDialog = new AlertDialog.Builder(this);
		timePickView = new OptionsPickerView(this);

		buildCustomProgressDialog();

		inti();
	}

	/**
	 * Needs layoutResID to hold a layout id; inti must follow setContentView because it and the
	 * subclass hooks look up views in that layout.
	 */
	public void initActivity() {
		setContentView(layoutResID);

		alertDialog = new AlertDialog.Builder(this);
		timePickView = new OptionsPickerView(this);

		buildCustomProgressDialog();

		inti();
	}

	public void initActivity(int layoutResID) {
		// Ids of zero or below are ignored and nothing is initialised.
		if (layoutResID > 0) {
			this.layoutResID = layoutResID;
			initActivity();
		}
	}

	public void dismissProgressDialog() {
		Message.obtain(handler, 0).sendToTarget();
	}

	@SuppressWarnings("deprecation")
	private ProgressDialog progressDialog;

	@SuppressWarnings("deprecation")
	public void showProgressDialog(String message, boolean dismiss) {
		// arg1 carries dismiss as 1 or 0; with 1 the dialog gets a Cancel button and can be
		// cancelled.
		Message.obtain(handler, 1, dismiss ? 1 : 0, 0, message).sendToTarget();
	}

	public void showWarningMessage(int message,
			DialogInterface.OnClickListener... listener) {
		Message.obtain(handler, 2, message, 0, listener).sendToTarget();
	}

	public void showWarningMessageWithoutCancel(int message,
			DialogInterface.OnClickListener... listener) {
		cancelable = false;
		Message.obtain(handler, 2, message, 0, listener).sendToTarget();
	}

	public void showWarningMessage(String message) {
		Message.obtain(handler, 3, message).sendToTarget();
	}

	public void showConfirmMessage(int message,
			DialogInterface.OnClickListener... listener) {
		Message.obtain(handler, 4, message, 0, listener).sendToTarget();
	}

	public void showConfirmMessage(String message,
			DialogInterface.OnClickListener... listener) {
		// Clears both listeners so a call with fewer listeners does not reuse earlier ones; the
		// first goes to the positive button, the second to the negative, and any more are ignored.
		positiveButtonListener = null;
		negativeButtonListener = null;
		if (listener.length != 0) {
			positiveButtonListener = listener[0];
			if (listener.length > 1) {
				negativeButtonListener = listener[1];
			}
		}
		Message.obtain(handler, 5, message).sendToTarget();
	}

	public void showTitleMessage(int message, int title,
			DialogInterface.OnClickListener... listener) {
		Message.obtain(handler, 6, message, title, listener).sendToTarget();
	}

	public void showConfirmMessage(int message, int okBtnTextRec,
			int cancelBtnTextRec, DialogInterface.OnClickListener... listener) {
		// The button texts are stored here and used by case 5, reached through the String
		// overload.
		this.okBtnTextRec = okBtnTextRec;
		this.cancelBtnTextRec = cancelBtnTextRec;
		showConfirmMessage(getString(message), listener);
	}

	public void showConfirmMessage(String message, int okBtnTextRec,
			int cancelBtnTextRec, DialogInterface.OnClickListener... listener) {
		this.okBtnTextRec = okBtnTextRec;
		this.cancelBtnTextRec = cancelBtnTextRec;
		showConfirmMessage(message, listener);
	}

	/**
	 * Queues a task to run on the handler thread. The task travels in the message and is run when
	 * the message is handled.
	 */
	public void run(Runnable runnable) {
		synchronized (myRun) {
			myRun.add(runnable);
			// Caps the queue: adding a 101st entry drops the oldest 70, leaving 31 with the new
			// task last at index 30.
			if (myRun.size() > 100) {
				for (int i = 0; i < 70; i++) {
					myRun.remove(0);
				}
			}
			// indexOf returns the first equal entry, so a task queued twice gets the index of its
			// earlier copy.
			final int mark = myRun.indexOf(runnable);
			if (mark < 0) {
				return;
			}
			Message msg = Message.obtain();
			msg.what = 7;
			msg.arg1 = mark;
			msg.obj = runnable;
			msg.setTarget(handler);
			msg.sendToTarget();
		}
	}

	public void run(final Runnable run, long delayMillis) {
		synchronized (myRun) {
			myRun.add(run);
			if (myRun.size() > 100) {
				for (int i = 0; i < 70; i++) {
					myRun.remove(0);
				}
			}
			final int mark = myRun.indexOf(run);
			if (mark < 0) {
				return;
			}

			// Each delayed call starts its own Timer; breakMyRun is checked when the timer fires,
			// so setting it during the delay stops the post.
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					if (!breakMyRun) {
						Message.obtain(handler, 7, mark, 1, run).sendToTarget();
					}
				}
			}, delayMillis);
		}
	}

	private boolean breakMyRun = false;

	/**
	 * Only delayed tasks check this flag; run(Runnable) posts regardless.
	 */
	public void setBreakMyRun(boolean flag) {
		breakMyRun = flag;
	}

	public void showCustomDialog(int message, int title, View view,
			DialogInterface.OnClickListener... listener) {
		positiveButtonListener = null;
		negativeButtonListener = null;
		if (listener.length != 0) {
			positiveButtonListener = listener[0];
			if (listener.length > 1) {
				negativeButtonListener = listener[1];
			}
		}
		// arg1 is the message id and arg2 the title id; case 8 leaves out either part when its id
		// is zero.
		Message.obtain(handler, 8, message, title, view).sendToTarget();
	}

	protected boolean onCreateFlag = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels dialogs still showing; messages arriving later are dropped because handleMessage
		// returns once the activity is finishing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		if (showDialog != null && showDialog.isShowing()) {
			showDialog.cancel();
		}
	}

	private AlertDialog.Builder alertDialog;

	public abstract void initView();

	public abstract void initButton();

	public abstract void initListView();

	@SuppressWarnings("deprecation")
	public void inti() {

		// The back and all views share this listener; each click calls ComBase.hideInputMethod,
		// and only back also finishes the activity.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ComBase.hideInputMethod(activity);
				switch (v.getId()) {
				case R.id.back:
					finish();
					break;

				default:
					break;
				}
			}
		};
		if (findViewById(R.id.back) != null) {
			findViewById(R.id.back).setOnClickListener(listener);
		}
		if (findViewById(R.id.all) != null) {
			findViewById(R.id.all).setOnClickListener(listener);
		}
		// The subclass hooks run in this order, after the shared listener is attached.
		initView();

		initButton();
		initListView();

	}

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that builds the
	 * activity.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Skips all work once finish has been called, so nothing is shown on a closing window.
			if (activity.isFinishing()) {
				return;
			}
			// Every code except the progress codes 0 and 1 cancels the current alert first,
			// including 7 (queued tasks) and 9 and 10 (loading animation).
			switch (msg.what) {
			case 0:
			case 1:
				break;
			default:
				if (showDialog != null && showDialog.isShowing())
					showDialog.cancel();
				break;
			}
			// A new builder per message keeps titles, buttons or views of an earlier dialog from
			// carrying over.
			alertDialog = new AlertDialog.Builder(MyBaseActivity.this);

			switch (msg.what) {
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 1:
				// A new progress dialog is built only when none is showing; a second show request
				// while one is up keeps the old message.
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage(msg.obj.toString());
					if (msg.arg1 == 1) {
						progressDialog.setButton(getResources().getString(
								R.string.Sys_Cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Posts code 0 so this dismissal takes the same path as
										// dismissProgressDialog.
										Message.obtain(handler, 0)
												.sendToTarget();
									}
								});
						progressDialog.setCancelable(true);
					} else {
						progressDialog.setCancelable(false);
					}
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setIndeterminate(false);
					progressDialog.show();

				}
				break;

			case 2:
				DialogInterface.OnClickListener ls[] = (android.content.DialogInterface.OnClickListener[]) msg.obj;
				// The listener is attached only when exactly one is passed; with none, or with two
				// or more, Yes just closes the dialog.
				if (ls != null && ls.length == 1)
					showDialog = alertDialog.setTitle(R.string.Sys_Warning)
							.setMessage(msg.arg1)
							.setPositiveButton(R.string.Sys_Yes, ls[0]).setCancelable(cancelable)
							.create();
				else
					showDialog = alertDialog.setTitle(R.string.Sys_Warning)
							.setMessage(msg.arg1)
							.setPositiveButton(R.string.Sys_Yes, null).setCancelable(cancelable)
							.create();
				showDialog.show();
				break;
			case 3:
				showDialog = alertDialog.setTitle(R.string.Sys_Warning)
						.setMessage(msg.obj.toString())
						.setPositiveButton(R.string.Sys_Yes, null).create();
				showDialog.show();
				break;
			case 4:
				// Reads the first listener when one is passed; with none, Yes simply closes the
				// dialog.
				DialogInterface.OnClickListener[] ls1 = (android.content.DialogInterface.OnClickListener[]) msg.obj;
				showDialog = alertDialog.setTitle(R.string.Sys_Warning)
						.setMessage(msg.arg1)
						.setPositiveButton(R.string.Sys_Yes, ls1.length != 0 ? ls1[0] : null)
						.setNegativeButton(R.string.Sys_Cancel, null).create();
				showDialog.show();
				break;
			case 5:
				// Uses the stored listeners and texts; for example showConfirmMessage(msg, okId,
				// cancelId) sets okBtnTextRec to okId, so the positive button reads okId, and both
				// fields then return to -1.
				showDialog = alertDialog
						.setTitle(R.string.Sys_Warning)
						.setMessage(msg.obj.toString())
						.setPositiveButton(
								okBtnTextRec != -1 ? okBtnTextRec
										: R.string.Sys_Yes,
								positiveButtonListener)
						.setNegativeButton(
								cancelBtnTextRec != -1 ? cancelBtnTextRec
										: R.string.Sys_Cancel,
								negativeButtonListener).create();
				okBtnTextRec = -1;
				cancelBtnTextRec = -1;
				showDialog.show();
				break;
			case 6:
				DialogInterface.OnClickListener l6[] = (android.content.DialogInterface.OnClickListener[]) msg.obj;
				// arg2 holds the title id; as in case 2, a listener is used only when exactly one
				// was passed.
				if (l6 != null && l6.length == 1)
					showDialog = alertDialog.setTitle(msg.arg2)
							.setMessage(msg.arg1)
							.setPositiveButton(R.string.Sys_Yes, l6[0]).create();
				else
					showDialog = alertDialog.setTitle(msg.arg2)
							.setMessage(msg.arg1)
							.setPositiveButton(R.string.Sys_Yes, null).create();
				showDialog.show();
				break;
			case 7:
				Runnable runn = (Runnable) msg.obj;
				runn.run();
				break;
			case 8:
				// A zero id gives null, so showInputDialog, which passes message 0, shows its
				// prompt only as the title above the supplied view.
				showDialog = alertDialog
						.setTitle(msg.arg2 == 0 ? null : getString(msg.arg2))
						.setMessage(
								msg.arg1 == 0 ? null : activity
										.getString(msg.arg1))
						.setPositiveButton(R.string.Sys_Yes,
								positiveButtonListener)
						.setNegativeButton(R.string.Sys_Cancel,
								negativeButtonListener)
						.setView((View) msg.obj).create();
				showDialog.show();
				break;

			case 9:
				// A loading dialog already up is dismissed and its background cleared, then the
				// animation resource is loaded again and restarted, so repeated show calls leave
				// one running animation.
				if (customLoadingDialog != null
						&& customLoadingDialog.isShowing()) {
					customLoadingDialog.dismiss();
					customLoadingDialogAnim.setBackgroundDrawable(null);
				}
				customLoadingDialogAnim
						.setBackgroundResource(R.drawable.dialog_loading);
				AnimationDrawable anim = (AnimationDrawable) customLoadingDialogAnim
						.getBackground();
				anim.start();
				customLoadingDialog.show();
				break;
			case 10:
				if (customLoadingDialog != null
						&& customLoadingDialog.isShowing()) {
					customLoadingDialog.dismiss();
					customLoadingDialogAnim.setBackgroundDrawable(null);
				}
				break;
			}
		};
	};

	protected void showPickView(int titleRec, List<String> list,
			OptionsPickerView.OnOptionsSelectListener listener) {
		// A new picker per call drops the previous title, items and listener; onKeyDown reads this
		// field to close it on Back.
		timePickView = new OptionsPickerView(this);
		timePickView.setTitle(getString(titleRec));
		timePickView.setPicker(list);
		timePickView.setOnoptionsSelectListener(listener);
		timePickView.show();
	}

	public interface OnInputConfirmListener {
		public void onInputConfirm(String input);
	}

	protected void showInputDialog(int msg, final OnInputConfirmListener listener,
			int... type) {
		final EditText input = new EditText(activity);
		// type is optional: type[0] is an input type (-1 keeps the default), type[1] a maximum
		// length, type[2] a hint string id; showInputDialog(id, l, -1, 6) only limits input to 6
		// characters.
		if (type != null && type.length != 0) {
			if (type[0] != -1)
				input.setInputType(type[0]);
			if (type.length > 1)
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						type[1]) });
			if (type.length > 2)
				input.setHint(type[2]);
		}
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Only the positive button gets a listener, so Cancel closes without calling
		// onInputConfirm.
		showCustomDialog(0, msg, input, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onInputConfirm(input.getText().toString());
			}
		});
	}

	public void showCustomProgressDialog() {
		Message.obtain(handler, 9).sendToTarget();
	}

	public void dismissCustomProgressDialog() {
		Message.obtain(handler, 10).sendToTarget();
	}

	@SuppressWarnings("deprecation")
	private void buildCustomProgressDialog() {
		// Called from initActivity and the two-argument onCreate; cases 9 and 10 reuse the dialog
		// and ImageView built here.
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_loading, null);
		customLoadingDialog = new Dialog(activity, R.style.dialog_loading);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		customLoadingDialogAnim = (ImageView) layout.findViewById(R.id.anim);
		// Not cancelable, so Back does not close it; code 10 dismisses it.
		customLoadingDialog.setCancelable(false);
		customLoadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public interface MyRun extends Runnable {
		public void run();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open picker and consumes the key; otherwise the default key handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timePickView != null && timePickView.isShowing()) {
				timePickView.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
