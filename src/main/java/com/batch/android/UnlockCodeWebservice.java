/*
 * Redeems a code by POSTing a CodeQuery, with the code as the URL's extra format argument, and
 * reports the outcome to an UnlockCodeListener. run reports start and finish to WebserviceMonitor,
 * then branches on the response status. ERROR and INVALID fail at once, and CONDITIONAL hands the
 * returned conditions to a new CodeCallbackWebservice given to ServiceRetainer. Any other status
 * must carry contents, which become the UnlockCodeResult. In the conditional case this listener is
 * called from the chained task's CodeCallbackListener rather than inside run, and request failures
 * are mapped from the WebserviceError reason to a FailReason.
 */
package com.batch.android;

import android.content.Context;

import com.batch.android.json.JSONObject;
import com.batch.android.parameters.Logger;
import com.batch.android.parameters.ResponseStatus;
import com.batch.android.parameters.ServiceRetainer;
import com.batch.android.parameters.TaskRunnable;
import com.batch.android.parameters.Webservice;
import com.batch.android.query.CodeQuery;
import com.batch.android.query.Query;
import com.batch.android.query.QueryType;
import com.batch.android.query.response.CodeResponse;
import com.batch.android.unlock.coderesult.CodeCallbackListener;
import com.batch.android.unlock.coderesult.CodeCallbackResult;
import com.batch.android.unlock.coderesult.UnlockCodeListener;
import com.batch.android.unlock.coderesult.UnlockCodeResult;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/* Unlock code webservice */
class UnlockCodeWebservice extends ApiWebservice implements TaskRunnable {
	/* Listener */
	private UnlockCodeListener listener;

	/* Code */
	private String code;

	/* Constructor */
	protected UnlockCodeWebservice(Context aContext, String aCode, UnlockCodeListener aListener) throws MalformedURLException {
		super(aContext, Webservice.RequestType.POST, "https://ws.sdk.example/a/1.5.4/p/%s/%s", aCode);

		if (aListener == null) {
			throw new NullPointerException("Null listener");
		}

		code = aCode;
		listener = aListener;
	}

	@Override
	protected List<Query> getQueries() {
		List<Query> lRetList = new ArrayList<Query>(1);

		lRetList.add(new CodeQuery(context, code, false));

		return lRetList;
	}

	@Override
	public String getTaskIdentifier() {
		// The code is part of the identifier, so tasks for different codes get different
		// identifiers.
		return "Batch/unlockcodews/" + code;
	}

	@Override
	public Webservice.Category getTaskCategory() {
		return Webservice.Category.GENERAL;
	}

	/**
	 * The key getters return names under the ws.code. prefix.
	 */
	@Override
	protected String getPropertyParameterKey() {
		return "ws.code.property";
	}

	@Override
	protected String getPatternParameterKey() {
		return "ws.code.pattern";
	}

	@Override
	protected String getCryptorTypeParameterKey() {
		return "ws.code.getcryptor.type";
	}

	@Override
	protected String getCryptorModeParameterKey() {
		return "ws.code.getcryptor.mode";
	}

	@Override
	protected String getPostCryptorTypeParameterKey() {
		return "ws.code.postcryptor.type";
	}

	@Override
	protected String getReadCryptorTypeParameterKey() {
		return "ws.code.readcryptor.type";
	}

	@Override
	protected String getConnectTimeoutParameterKey() {
		return "ws.code.connect.timeout";
	}

	@Override
	protected String getReadTimeoutParameterKey() {
		return "ws.code.read.timeout";
	}

	@Override
	protected String getRetryParameterKey() {
		return "ws.code.retry";
	}

	@Override
	public void run() {
		// Holds the request failure for the second try block, and stays null when executeRequest
		// returns normally.
		Webservice.WebserviceError lWebserviceError = null;
		try {
			Logger.debug("unlock code webservice started for code : " + code);

			WebserviceMonitor.getInstance().onStart(this);

			JSONObject lResponseObject = null;
			try {
				lResponseObject = executeRequest();

				// Update state
				WebserviceMonitor.getInstance().onFinish(this, true);
			} catch (Webservice.WebserviceError lException) {
				lWebserviceError = lException;
			}

			if (lWebserviceError == null) {
				parseResponse(lResponseObject);

				// Read response
				CodeResponse lCodeResponse = getResponseFor(CodeResponse.class, QueryType.CODE);

				// A missing response throws, and the outer catch reports UNEXPECTED_ERROR with
				// null error info.
				if (lCodeResponse == null) {
					throw new NullPointerException("Missing code response");
				}

				// ERROR maps to UNEXPECTED_ERROR and INVALID maps to INVALID_CODE, each passing
				// the response's error info.
				if (lCodeResponse.getStatus() == ResponseStatus.ERROR) {
					listener.onFailure(FailReason.UNEXPECTED_ERROR, lCodeResponse.getErrorInfo());
					return;
				} else if (lCodeResponse.getStatus() == ResponseStatus.INVALID) {
					listener.onFailure(FailReason.INVALID_CODE, lCodeResponse.getErrorInfo());
					return;
				}

				// We have a conditional response, wait for callback
				if (lCodeResponse.getStatus() == ResponseStatus.CONDITIONAL) {
					// A conditional status without conditions cannot be checked further, so it
					// fails with UNEXPECTED_ERROR.
					if (!lCodeResponse.hasConditions()) {
						Logger.error("Unlockcode webservice didn't provide conditions for code : " + code + " with status " + lCodeResponse.getStatus().toString());
						listener.onFailure(FailReason.UNEXPECTED_ERROR, lCodeResponse.getErrorInfo());

					} else {
						// Autorespond is false here. The chained task's success is wrapped in an
						// UnlockCodeResult with status SUCCESS, and its failure reason and error
						// info are forwarded without the code argument.
						CodeCallbackWebservice lCCBWS = new CodeCallbackWebservice(context, code, false, new CodeCallbackListener() {

							@Override
							public void onSuccess(CodeCallbackResult aResult) {
								UnlockCodeWebservice.this.listener.onSuccess(new UnlockCodeResult(aResult.contents, ResponseStatus.SUCCESS));
							}

							@Override
							public void onFailure(String aCode, FailReason aReason, CodeErrorInfo aErrorInfo) {
								UnlockCodeWebservice.this.listener.onFailure(aReason, aErrorInfo);
							}
						}, lCodeResponse.getConditions());

						// The task is handed to ServiceRetainer instead of being run here, and the
						// listener hears the result only through the chained task's callbacks.
						ServiceRetainer.getInstance(context).addTask(lCCBWS);
					}
					return;
				}

				// Read unlocked contents
				if (!lCodeResponse.hasContents()) {
					// Any non-conditional status that reaches this point, such as SUCCESS, needs
					// at least one content, and otherwise the throw becomes UNEXPECTED_ERROR.
					throw new IllegalStateException("A promo code must unlock at least 1 content");
				}

				Logger.debug("unlock code webservice ended");

				UnlockCodeResult lCodeResult;
				// The response's own status is kept in the result, unlike the conditional path,
				// which sets SUCCESS.
				lCodeResult = new UnlockCodeResult(lCodeResponse.getContents(), lCodeResponse.getStatus());

				listener.onSuccess(lCodeResult);
				return;
			}

		} catch (Exception e) {
			// Exceptions from monitoring, parsing, status handling or creating the chained task
			// end here with null error info.
			Logger.error("Error while reading UnlockCodeWebservice response", e);
			listener.onFailure(FailReason.UNEXPECTED_ERROR, null);
			return;
		}

		// The request itself failed
		try {
			// Reached only with a non-null error, because each earlier path returns.
			Logger.error("Error on UnlockCodeWebservice : " + lWebserviceError.getReason().toString(), lWebserviceError.getCause());

			WebserviceMonitor.getInstance().onFinish(this, false);

			// Request failures pass null error info. For example, DEACTIVATED_API_KEY becomes
			// FailReason.DEACTIVATED_API_KEY, and unlisted reasons become UNEXPECTED_ERROR.
			switch (lWebserviceError.getReason()) {
				case NETWORK_ERROR:
					listener.onFailure(FailReason.NETWORK_ERROR, null);
					break;

				case INVALID_API_KEY:
					listener.onFailure(FailReason.INVALID_API_KEY, null);
					break;

				case DEACTIVATED_API_KEY:
					listener.onFailure(FailReason.DEACTIVATED_API_KEY, null);
					break;

				default:
					listener.onFailure(FailReason.UNEXPECTED_ERROR, null);
					break;
			}
		} catch (Exception e) {
			Logger.error("Error while reading UnlockCodeWebservice response", e);
			listener.onFailure(FailReason.UNEXPECTED_ERROR, null);
		}
	}
}
