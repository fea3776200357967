package com.tl.uic.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.uic.ConfigReader;
import com.tl.uic.Tealeaf;
import com.tl.uic.app.UICActivity;

import java.util.concurrent.CountDownLatch;

@SuppressLint("NewApi")
public class UICOnGlobalLayoutListener implements OnGlobalLayoutListener {

	public final int screenId;
	public final String screenName;
	public final View view;
	public final Activity activity;
	public final Boolean logEnabled;
	public int pendingLayoutCount = 1;
	public CountDownLatch countDownLatch;
	// The listener that counted this one's view among its unmeasured children.
	public UICOnGlobalLayoutListener parent;
	public boolean childrenCounted;
	
	public UICOnGlobalLayoutListener(Activity activity, View view, String screenName, int screenId, Boolean logEnabled) {
		this.activity = activity;
		this.view = view;
		this.screenName = screenName;
		this.screenId = screenId;
		this.logEnabled = logEnabled;
	}
	
	public UICOnGlobalLayoutListener(Activity activity, View view, String screenName, int screenId) {
		this(activity, view, screenName, screenId, true);
	}

	public UICOnGlobalLayoutListener(Activity activity, View view, String screenName) {
		this(activity, view, screenName, 1);
	}

	public final CountDownLatch getCountDownLatch() {
		return countDownLatch;
	}

	public final void setCountDownLatch(CountDownLatch countDownLatch) {
		this.countDownLatch = countDownLatch;
	}

	@Override
	public final void onGlobalLayout() {
		if (view instanceof ViewGroup && !childrenCounted) {
			childrenCounted = true;
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				setListenersOnChildren(vg.getChildAt(i));
			}
		}

		view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		// Detaching first makes the layout pass run this at most once; each unmeasured child's
		// listener runs it again when that child is done, and the children are counted only the
		// first time. The count starts at 1 for this view, rises by one for each unmeasured child
		// and falls by one on each run; the screen work below happens only when it reaches zero,
		// and only in the first listener, which has no parent.
		pendingLayoutCount--;
		if (parent != null) {
			if (pendingLayoutCount == 0) {
				parent.onGlobalLayout();
			}
			return;
		}

		// Only take a screen shot of the UICActivity if the configuration allows
		if ((((activity instanceof UICActivity) && (((UICActivity) activity).getTakeSnapshotAfterCreate()))
				|| ConfigReader.isConfigEnabled("LogViewLayoutOnScreenTransition"))
				&& ((!(activity instanceof UICActivity)) || ((UICActivity) activity).getTookImage() == false)
				&& pendingLayoutCount == 0) {
			final String screenName = this.screenName;
			// The background thread only posts the work back to the UI thread, so the task below
			// runs on a later UI-thread turn, not inside this layout pass.
			Thread thread = new Thread() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if ((activity instanceof UICActivity
									&& ((UICActivity) activity).getTakeSnapshotAfterCreate())) {
								String nameUsed;
								String className = activity.getClass().getName()
										.substring(activity.getClass().getName().lastIndexOf('.') + 1);
								// A null screenName falls back to the simple class name, e.g.
								// "com.a.MainActivity" gives "MainActivity".
								if (screenName != null) {
									nameUsed = screenName;
								} else {
									nameUsed = className;
								}
								TaskRunner.execute(
										new ScreenShotTask(view, nameUsed, screenName, className, screenId),
										new Void[0]);
								((UICActivity) activity).setTookImage(true);
							}
							if (logEnabled && ConfigReader.isConfigEnabled("LogViewLayoutOnScreenTransition")) {
								final String sessionId = Tealeaf.getCurrentSessionId();
								TaskRunner.execute(
										new LogScreenTask(sessionId, activity, screenName, screenId, false, false),
										new Void[0]);
							}
							// The latch is counted down once per capture pass, whether or not any
							// task was started.
							if (countDownLatch != null) {
								countDownLatch.countDown();
							}
						}
					});
				}
			};

			thread.start();
		}
	}

	public final void setListenersOnChildren(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View childView = vg.getChildAt(i);
				// Lists, images, linear layouts and text views are skipped, so none of them gets a
				// listener and none holds back the capture.
				if (!(childView instanceof ListView) && !(childView instanceof ImageView)
						&& !(childView instanceof LinearLayout) && !(childView instanceof TextView)) {
					if (childView.getHeight() == 0 || childView.getWidth() == 0) {
						// Each child that has not been measured yet gets its own listener, which
						// lowers this instance's pendingLayoutCount when it is done.
						UICOnGlobalLayoutListener childListener = new UICOnGlobalLayoutListener(activity, childView, screenName, screenId, logEnabled);
						childListener.parent = this;
						childView.getViewTreeObserver().addOnGlobalLayoutListener(childListener);
						pendingLayoutCount++;
					}

				}
			}
		}
	}
}
