/*
 * Drives the web view tools through the activity and inspects the web layer, which is the last
 * child of the content view, where each web view is added as the newest child. One test covers the
 * view without a key: placement, loading a URL or HTML, the progress dialog, the local help page,
 * back navigation, visibility and removal. The other covers a view with key 7, which tells the
 * native side to close the browser after a marker URL or when back has no history left.
 */
package com.pelnelio.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.easyndk.classes.AndroidNDKHelper;
import com.pelnelio.base.AppActivityCase;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebViewToolsTest extends AppActivityCase {

	private ViewGroup webLayer() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	private WebView lastWebView() {
		// The newest web view is the last child of the layer.
		return (WebView) webLayer().getChildAt(webLayer().getChildCount() - 1);
	}

	private boolean back() {
		// Goes through the activity's onKeyDown, so the activity's routing to the tools is covered
		// as well.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void assertPlaced(WebView view, int x, int y, int width, int height) {
		// The position is expected as the left and top margins inside the FrameLayout layer, and
		// the size as the layout width and height.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals(x, params.leftMargin);
		assertEquals(y, params.topMargin);
		assertEquals(width, params.width);
		assertEquals(height, params.height);
	}

	@Test
	public void unkeyedViewDisplaysLoadsShowsAndGoesBack() {
		WebViewTools tools = activity.mWebViewTools;
		tools.displayWebViewEx(100, 50, 300, 200);
		WebView view = lastWebView();
		ShadowWebView shadow = shadowOf(view);
		assertPlaced(view, 100, 50, 300, 200);

		tools.updateWebViewExURL("");
		// An empty URL is expected to load nothing.
		assertNull(shadow.getLastLoadedUrl());
		shadow.performSuccessfulPageLoadClientCallbacks();
		tools.updateWebViewExURL("http://127.0.0.1/notice");
		assertEquals("http://127.0.0.1/notice", shadow.getLastLoadedUrl());
		// Loading shows a progress dialog, which is expected to close once the posted main-looper
		// work runs.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idle(0);
		assertFalse(progress.isShowing());

		tools.updateWebViewExContent("<p>notice</p>");
		assertEquals("<p>notice</p>", shadow.getLastLoadDataWithBaseURL().data);
		tools.loadLocalUrl("help");
		// The name help is expected to map to a web archive in the webCache asset folder.
		assertEquals("file:///android_asset/webCache/zjh_help.webarchive", shadow.getLastLoadedUrl());

		shadow.setCanGoBack(true);
		assertTrue(back());
		// With history available, back calls goBack once and is consumed.
		assertEquals(1, shadow.getGoBackInvocations());

		tools.setWebViewExVisible(false);
		assertEquals(View.INVISIBLE, view.getVisibility());
		// Once hidden, the view no longer takes the back key.
		assertFalse(tools.onWebViewKeyDown(KeyEvent.KEYCODE_BACK));
		tools.setWebViewExVisible(true);
		assertEquals(View.VISIBLE, view.getVisibility());

		tools.removeWebViewEx();
		assertEquals(-1, webLayer().indexOfChild(view));
		// Removal is expected to detach the view from the layer and destroy it.
		assertTrue(shadow.wasDestroyCalled());
	}

	@Test
	public void keyedViewsCloseTheBrowserOnTheMarkerOrAtTheEndOfHistory() {
		WebViewTools tools = activity.mWebViewTools;
		tools.displayWebViewEx(0, 0, 320, 240, 7);
		WebView view = lastWebView();
		ShadowWebView shadow = shadowOf(view);
		assertPlaced(view, 0, 0, 320, 240);

		tools.updateWebViewExURL("http://127.0.0.1/club", 7);
		assertEquals("http://127.0.0.1/club", shadow.getLastLoadedUrl());
		tools.updateWebViewExContent("<p>club</p>", 7);
		assertEquals("<p>club</p>", shadow.getLastLoadDataWithBaseURL().data);

		// Returning true tells the WebView not to load the marker URL itself.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/bailingCloseWebview"));
		idle(99);
		// The close message is delayed: nothing has been sent after 99 ms, and it arrives at 100
		// ms.
		assertTrue(AndroidNDKHelper.sent.isEmpty());
		idle(1);
		assertEquals(Collections.singletonList("WebBrowser_Close"), sentNames());

		AndroidNDKHelper.sent.clear();
		shadow.setCanGoBack(true);
		assertTrue(back());
		assertEquals(1, shadow.getGoBackInvocations());
		shadow.setCanGoBack(false);
		// With no history left, back is still consumed and, after the same 100 ms delay, closes
		// the browser.
		assertTrue(back());
		idle(100);
		assertEquals(Collections.singletonList("WebBrowser_Close"), sentNames());

		// The keyed variants of visibility and removal take the key as an extra argument.
		tools.setWebViewExVisible(false, 7);
		assertEquals(View.INVISIBLE, view.getVisibility());
		tools.removeWebViewEx(7);
		assertEquals(-1, webLayer().indexOfChild(view));
	}
}
