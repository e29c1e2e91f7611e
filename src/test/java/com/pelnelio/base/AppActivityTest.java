/*
 * Checks what AppActivity sets up on launch and how it routes events. The web layer must sit on
 * top of the content view, and the floating button must follow pause, resume and destroy. Results
 * and keys that the tools decline must reach the base activity.
 */
package com.pelnelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;

public class AppActivityTest extends AppActivityCase {

	@Test
	public void startLaysTheToolsOverTheGameAndFollowsItsLifecycle() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The last child of the content view is drawn on top, and the full-width web layer is
		// expected there.
		View webLayer = content.getChildAt(content.getChildCount() - 1);
		assertTrue(webLayer instanceof FrameLayout);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webLayer.getLayoutParams().width);

		View button = floatingButton();
		assertNotNull(button);
		assertEquals(View.VISIBLE, button.getVisibility());
		controller.pause();
		// Pause is expected to hide the button as INVISIBLE, keeping its place, and resume is
		// expected to show it again.
		assertEquals(View.INVISIBLE, button.getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, button.getVisibility());

		controller.pause().stop().destroy();
		assertFalse(windowViews().contains(button));
	}

	@Test
	public void resultsAndKeysTheToolsDoNotTakeGoToTheActivity() {
		// The camera manager does not claim request code 1, so the activity's own handling runs
		// and must leave the activity running.
		assertFalse(activity.mCameraManager.OnActivityResult(1, Activity.RESULT_OK, null));
		activity.onActivityResult(1, Activity.RESULT_OK, null);

		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// No web view is open to take the back key, so the down and up events fall to the base
		// activity, which finishes.
		assertTrue(activity.isFinishing());
	}
}
