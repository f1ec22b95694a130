// Stand-in for the old Facebook Android SDK: the sign-in service is not rebuilt, so no login ever succeeds and no session is valid. Only the members this tree calls.
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
