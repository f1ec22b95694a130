/*
 * Callbacks for the Facebook login outcome: success, an error with a message, or cancel.
 */
package beltetia.mobile.android.lib.ui.utils;

/**
 * Retour de FacebookUtils.login
 */
public interface IFacebookListener {

	void onSuccess();

	void onError(String message);

	void onCancel();
}
