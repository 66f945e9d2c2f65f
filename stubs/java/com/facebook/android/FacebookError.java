// Stand-in for the old Facebook Android SDK (FacebookError), which can't be had: an error answer of
// the Graph API. Unchecked, like the original.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
