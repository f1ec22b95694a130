// Stand-in for part of the Facebook Android SDK (login API): only the types this tree names.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
