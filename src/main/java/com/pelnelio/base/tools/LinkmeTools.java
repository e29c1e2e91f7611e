/*
 * Creates a LinkedME short link that carries an invite code and a scene tag, using the Activity
 * given to the constructor, and passes the resulting URL to native code. The link is built
 * asynchronously. Its callback sends {"url": url} under the message name LinkmeToolsshare, or only
 * prints the error.
 */
package com.pelnelio.base.tools;

import android.app.Activity;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.referral.LMError;
import com.microquation.linkedme.android.util.LinkProperties;

import org.json.JSONObject;

public class LinkmeTools {
	
	/**
	 * Activity handed to the SDK when a short link is generated.
	 */
	private Activity m_AppActivity = null;
	
	public LinkmeTools(Activity activity)
	{
		m_AppActivity = activity;
	}
	
	/**
	 * The json keys inivteCode and nScentTag become the sceneParam and sceneTag control
	 * parameters; missing keys become "". Link creation completes later in the listener. A null
	 * json is only logged.
	 */
	public void share(JSONObject json) {
		if(json == null) {
			Log.e("LinkmeTools ", " share is null ");
		}
		else {
			final String inviteCode = json.optString("inivteCode");
			String sceneTag = json.optString("nScentTag");
			LinkProperties linkProperties = new LinkProperties();
			linkProperties.setChannel("");
			linkProperties.setFeature("Share");
			linkProperties.addTag("LinkedME");
			linkProperties.addTag("Demo");
			linkProperties.setStage("Live");
			linkProperties.setH5Url("https://linkedme.cc/h5/feature");
			linkProperties.addControlParameter("sceneParam", inviteCode);
			linkProperties.addControlParameter("sceneTag", sceneTag);
			LMUniversalObject universalObject = new LMUniversalObject();
			universalObject.setTitle("Demo");
			universalObject.generateShortUrl(m_AppActivity, linkProperties, new LMLinkCreateListener() {
				@Override
				public void onLinkCreate(String url, LMError error) {
					// On failure nothing is sent to native code; only the error text is printed.
					if (error == null) {
						JSONObject urlParams = new JSONObject();
						try {
							// put can throw JSONException, which is printed and means no message
							// is sent.
							urlParams.put("url", url);
							AndroidNDKHelper.SendMessageWithParameters("LinkmeToolsshare", urlParams);
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						System.out.println("创建失败！失败原因：" + error.getMessage());
					}
				}
			});
		}
	}
}
