// Stand-in for the LinkedME link SDK: why a link could not be made.
package com.microquation.linkedme.android.referral;

public class LMError {
	private final String message;

	public LMError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
