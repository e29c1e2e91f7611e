/*
 * Tests the floating button that AssistiveTouch adds to the window manager. Dragging snaps it to
 * the nearest screen edge and fades it after a delay, and a tap sends the club chat message. A
 * chat bubble shows beside the button and closes on a timer or on back, and onVisible switches the
 * button's visibility. Touches are dispatched as synthetic motion events to the button inside its
 * window view.
 */
package com.pelnelio.base.tools.assistive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnelio.base.AppActivityCase;
import com.pelnelio.cocos2dx.R;

import java.util.Collections;

import org.junit.Test;

public class AssistiveTouchTest extends AppActivityCase {

	private void touch(View button, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are both now and the meta state is 0; the event is recycled
		// after dispatch.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		button.dispatchTouchEvent(event);
		event.recycle();
	}

	private WindowManager.LayoutParams drag(float x, float y) {
		View window = floatingButton();
		View button = window.findViewById(R.id.ass_btn);
		// Presses at (4, 4) inside the button, then moves and releases at the target, so the
		// window is expected to move to the target minus that offset.
		touch(button, MotionEvent.ACTION_DOWN, 4, 4);
		touch(button, MotionEvent.ACTION_MOVE, x, y);
		touch(button, MotionEvent.ACTION_UP, x, y);
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	private TextView chatBubble() {
		for (View view : windowViews()) {
			TextView chat = (TextView) view.findViewById(R.id.ass_btn_chat);
			if (chat != null && chat.isShown()) {
				return chat;
			}
		}
		return null;
	}

	private int bubbleColour(TextView chat) {
		return ((BitmapDrawable) chat.getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void dragSnapsToTheNearestEdgeAndFades() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		View button = floatingButton().findViewById(R.id.ass_btn);

		// near the right edge, in the top half: snaps right
		WindowManager.LayoutParams params = drag(width - 20, height / 4);
		// Snapping right leaves half the button off screen: x becomes the width minus half the
		// button's width, while y keeps height/4 minus the 4-pixel grab offset.
		assertEquals(width - button.getWidth() / 2, params.x);
		assertEquals(height / 4 - 4, params.y);
		// Fully opaque right after the drag; after 5000 ms idle the alpha is expected to be 0.3.
		assertEquals(1.0f, params.alpha, 0);
		idle(5000);
		assertEquals(0.3f, params.alpha, 0);

		// near the bottom, in the left half: snaps down
		params = drag(width / 4, height - 10);
		assertEquals(width / 4 - 4, params.x);
		// Snapping down leaves half the button below the bottom edge while x keeps the dragged
		// position.
		assertEquals(height - button.getHeight() / 2, params.y);

		// near the top, in the left half: snaps up
		params = drag(width / 3, 10);
		// Snapping up gives a negative y, with half the button above the top edge.
		assertEquals(-button.getHeight() / 2, params.y);

		// a fade due after destroy does not run
		controller.pause().stop().destroy();
		// Advancing time after destroy must not run the pending fade; the test passes as long as
		// nothing throws.
		idle(5000);
	}

	@Test
	public void aTapOpensTheClubChat() {
		floatingButton().findViewById(R.id.ass_btn).performClick();

		// A plain click counts as a tap and is expected to send only this one message.
		assertEquals(Collections.singletonList("notifyOpenClubChat"), sentNames());
	}

	@Test
	public void chatBubbleShowsBesideTheButtonAndCloses() {
		AssistiveTouch touch = activity.mAssistiveTouch;
		touch.updatePopupWindow("hello");
		TextView chat = chatBubble();
		assertEquals("hello", chat.getText().toString());
		// The bubble's background is sampled at (0, 0) to tell which side of the button it was
		// drawn for.
		int rightOfButton = bubbleColour(chat);
		idle(5000);
		// The bubble is expected to close on its own after 5000 ms.
		assertNull(chatBubble());

		// With the button moved to the right edge, the bubble is expected on the other side, with
		// a different background.
		drag(activity.getWindowManager().getDefaultDisplay().getWidth() - 20, 100);
		touch.updatePopupWindow("hi");
		chat = chatBubble();
		assertNotNull(chat);
		assertFalse(rightOfButton == bubbleColour(chat));
		// Back on the bubble is expected to close it and return false, leaving the key unconsumed.
		assertFalse(touch.onKey((View) chat.getParent(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(chatBubble());
	}

	@Test
	public void onVisibleHidesAndShowsTheButton() {
		View window = floatingButton();
		activity.mAssistiveTouch.onVisible(0);
		assertEquals(View.INVISIBLE, window.getVisibility());
		activity.mAssistiveTouch.onVisible(2);
		// Both 0 and 2 leave the window invisible; 1 shows it again.
		assertEquals(View.INVISIBLE, window.getVisibility());
		activity.mAssistiveTouch.onVisible(1);
		assertTrue(window.isShown());
	}
}
