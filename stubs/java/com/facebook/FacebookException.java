// Stand-in for part of the Facebook Android SDK (login API): only the types this tree names.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
