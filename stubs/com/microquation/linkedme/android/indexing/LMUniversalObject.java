// Stand-in for the LinkedME link SDK and its link server: the link is built here from the h5 url
// and the URL-encoded control parameters, and handed to the listener later on the main looper.
package com.microquation.linkedme.android.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.referral.LMError;
import com.microquation.linkedme.android.util.LinkProperties;

import java.util.Map;

public class LMUniversalObject {
	private String title;

	/**
	 * The title is kept but never read, so unlike LinkedME it never reaches the link.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void generateShortUrl(Context context, LinkProperties properties, final LMLinkCreateListener listener) {
		String url = null;
		LMError error = null;
		if (TextUtils.isEmpty(properties.getH5Url())) {
			error = new LMError("no h5 url");
		}
		else {
			Uri.Builder builder = Uri.parse(properties.getH5Url()).buildUpon();
			for (Map.Entry<String, String> entry : properties.getControlParameters().entrySet()) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			url = builder.build().toString();
		}
		final String link = url;
		final LMError linkError = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onLinkCreate(link, linkError);
			}
		});
	}
}
