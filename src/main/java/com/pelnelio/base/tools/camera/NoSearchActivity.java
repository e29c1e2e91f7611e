/*
 * Activity whose onSearchRequested returns false, so a search request starts no search.
 */
package com.pelnelio.base.tools.camera;

import android.app.Activity;

public class NoSearchActivity extends Activity {
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
