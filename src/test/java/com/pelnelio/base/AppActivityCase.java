/*
 * Base for the activity tests. Before each test it clears the recorded native messages and drives
 * AppActivity through a full launch; after each test it destroys the activity unless the test
 * already has. Helpers find the views the floating button adds to the window manager, read
 * recorded messages by name, and advance the main looper's clock.
 */
package com.pelnelio.base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.easyndk.classes.AndroidNDKHelper;
import com.pelnelio.cocos2dx.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts AppActivity as the launcher would before each test and stops it after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppActivityCase {
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void startApp() {
		// AndroidNDKHelper.sent is static, so it is cleared first; otherwise messages from the
		// previous test would still be in it.
		AndroidNDKHelper.sent.clear();
		// setup() runs create, start, postCreate, resume and visible in order, as a real launch
		// does.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stopApp() {
		// Skipped for tests that already destroyed the activity, so that it is not destroyed
		// twice.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** The views added to the app's WindowManager: the floating button and its chat bubble. */
	protected List<View> windowViews() {
		// The window manager is taken from the application context, because that is where the
		// floating button's views are expected to be added.
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getApplicationContext().getSystemService("window"));
		return wm.getViews();
	}

	protected View floatingButton() {
		for (View view : windowViews()) {
			// Returns the first window view that contains the button id, or null when none has
			// been added or all of them were removed.
			if (view.findViewById(R.id.ass_btn) != null) {
				return view;
			}
		}
		return null;
	}

	/** Names of the messages the native side got, in order. */
	protected static List<String> sentNames() {
		List<String> names = new ArrayList<String>();
		for (AndroidNDKHelper.Message message : AndroidNDKHelper.sent) {
			names.add(message.name);
		}
		return names;
	}

	protected static JSONObject lastSent(String name) {
		JSONObject params = null;
		// Keeps overwriting, so the last message with that name wins; the result is null when none
		// was sent.
		for (AndroidNDKHelper.Message message : AndroidNDKHelper.sent) {
			if (message.name.equals(name)) {
				params = message.params;
			}
		}
		return params;
	}

	protected static void idle(long millis) {
		// Moves the paused main looper's clock forward by millis and runs every task that is due
		// by then; idle(0) runs only tasks that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
