/*
 * Tests that share builds a link whose query carries the invite code and scene tag from the JSON,
 * and that a null JSON sends nothing to the native side.
 */
package com.pelnelio.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.easyndk.classes.AndroidNDKHelper;
import com.pelnelio.base.AppActivityCase;

import org.json.JSONObject;
import org.junit.Test;

public class LinkmeToolsTest extends AppActivityCase {

	@Test
	public void shareSendsALinkCarryingTheCodeAndTag() throws Exception {
		activity.mLinkmeTools.share(new JSONObject().put("inivteCode", "A 7&b").put("nScentTag", "3"));
		// idle(0) runs the work posted to the main looper, which is where the result is expected
		// to be sent.
		idle(0);

		Uri url = Uri.parse(lastSent("LinkmeToolsshare").getString("url"));
		// The space and & come back intact as one decoded parameter, which requires the link to
		// carry them encoded.
		assertEquals("A 7&b", url.getQueryParameter("sceneParam"));
		assertEquals("3", url.getQueryParameter("sceneTag"));
	}

	@Test
	public void aNullJsonIsOnlyLogged() {
		activity.mLinkmeTools.share(null);
		idle(0);

		assertTrue(AndroidNDKHelper.sent.isEmpty());
	}
}
