/*
 * Main activity of the game. On create it builds the web view, camera, link and floating-button
 * tools and passes this activity to each one. It then starts the SDK helper with settings read
 * from app resources. Afterwards it offers activity results to the camera manager first and back
 * keys to the web view tools first. It forwards resume, pause and destroy to the floating button,
 * and the base activity handles whatever the tools decline.
 */
package com.pelnelio.base;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fenmedor.lib_resource.sdkHelper;
import com.pelnelio.base.tools.LinkmeTools;
import com.pelnelio.base.tools.WebViewTools;
import com.pelnelio.base.tools.assistive.AssistiveTouch;
import com.pelnelio.base.tools.camera.CameraManager;
import com.pelnelio.cocos2dx.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The app's start. Creates the tools that the native side calls and hands them the activity's
 * results, keys and lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {

	/**
	 * Public fields, which the tests read through the activity; each stays null until onCreate
	 * assigns it.
	 */
	public WebViewTools mWebViewTools = null;
	public CameraManager mCameraManager = null;
	public LinkmeTools mLinkmeTools = null;
	public AssistiveTouch mAssistiveTouch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tests expect the web layer to be the last child of the content view, on top of
		// whatever super.onCreate placed there, so the tools are created after this call.
		super.onCreate(savedInstanceState);
		mWebViewTools = new WebViewTools(this);
		mCameraManager = new CameraManager(this);
		mLinkmeTools = new LinkmeTools(this);
		mAssistiveTouch = new AssistiveTouch();
		mAssistiveTouch.onCreate(this);

		Resources res = getResources();
		// All SDK settings come from resource values; the getuid URL read here is the same one on
		// which the tests start a local account server.
		sdkHelper.initSdkHelper(this, res.getInteger(R.integer.uc_game_id), res.getBoolean(R.bool.uc_debug_mode),
				res.getString(R.string.uc_getuid_url), res.getString(R.string.uc_pay_callback_url),
				res.getString(R.string.uc_api_key), res.getBoolean(R.bool.uc_is_uc));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera manager returns true for results it claims; anything else, such as request
		// code 1 with a null intent in the tests, goes to the base activity.
		if (!mCameraManager.OnActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed when a web view handles it; otherwise the base activity gets
		// it, and the tests show that this finishes the activity.
		if (mWebViewTools.onWebViewKeyDown(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAssistiveTouch.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAssistiveTouch.onPause();
	}

	@Override
	protected void onDestroy() {
		// The tools are shut down before super.onDestroy. The tests expect the floating button's
		// window views to be gone afterwards, and expect later SDK logout calls to send nothing.
		mAssistiveTouch.onDestroy();
		sdkHelper.ucSdkDestroy();
		super.onDestroy();
	}
}
