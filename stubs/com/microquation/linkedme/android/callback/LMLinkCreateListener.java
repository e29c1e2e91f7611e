// Stand-in for the LinkedME link SDK: receives a created link, or the error that stopped it.
package com.microquation.linkedme.android.callback;

import com.microquation.linkedme.android.referral.LMError;

public interface LMLinkCreateListener {
	void onLinkCreate(String url, LMError error);
}
