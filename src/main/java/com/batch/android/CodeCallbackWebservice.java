/*
 * Sends a conditional query tied to a code as a POST, with the code as the URL's extra format
 * argument, and reports the unlocked contents or a failure to a CodeCallbackListener. The
 * constructor rejects a null listener, condition list or code. getQueries builds one
 * CodeConditionalQuery from the copied conditions, the code and the autorespond flag. run reports
 * start and finish to WebserviceMonitor, then checks the response status and contents, and every
 * failure it passes to the listener carries the code. UnlockCodeWebservice creates this task when
 * a code's response is conditional.
 */
package com.batch.android;

import android.content.Context;

import com.batch.android.json.JSONObject;
import com.batch.android.parameters.ApplicationDescriptor;
import com.batch.android.parameters.Logger;
import com.batch.android.parameters.ResponseStatus;
import com.batch.android.parameters.TaskRunnable;
import com.batch.android.parameters.Webservice;
import com.batch.android.query.CodeConditionalQuery;
import com.batch.android.query.Query;
import com.batch.android.query.QueryType;
import com.batch.android.query.response.CodeConditionalResponse;
import com.batch.android.unlock.coderesult.CodeCallbackListener;
import com.batch.android.unlock.coderesult.CodeCallbackResult;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/* CC webservice */
class CodeCallbackWebservice extends ApiWebservice implements TaskRunnable {
	/* Listener */
	private CodeCallbackListener listener;

	/* Conditions */
	private List<ApplicationDescriptor> conditions = new ArrayList<ApplicationDescriptor>();

	/* Code */
	private String code;

	/* Autorespond */
	private boolean conditional;

	/* Constructor */
	protected CodeCallbackWebservice(Context aContext, String aCode, boolean aAutorespond, CodeCallbackListener aListener, List<ApplicationDescriptor> aConditions) throws MalformedURLException {
		super(aContext, Webservice.RequestType.POST, "https://ws.sdk.example/a/1.5.4/ap/%s/%s", aCode);

		if (aListener == null) {
			throw new NullPointerException("Null listener");
		}

		if (aConditions == null) {
			throw new NullPointerException("Null conditions");
		}

		if (aCode == null) {
			throw new NullPointerException("Null code");
		}

		listener = aListener;
		code = aCode;
		// The constructor's aAutorespond argument is stored as conditional and forwarded to
		// CodeConditionalQuery.
		conditional = aAutorespond;
		// Copied into this object's own list so later changes to the caller's list do not alter
		// the query.
		conditions.addAll(aConditions);
	}

	@Override
	protected List<Query> getQueries() {
		List<Query> lRetList = new ArrayList<Query>(1);

		lRetList.add(new CodeConditionalQuery(context, conditions, code, conditional));

		return lRetList;
	}

	@Override
	public String getTaskIdentifier() {
		// A fixed identifier, unlike UnlockCodeWebservice, which appends the code to its own.
		return "Batch/codecallbackws";
	}

	@Override
	public Webservice.Category getTaskCategory() {
		return Webservice.Category.GENERAL;
	}

	/**
	 * The key getters return names under the ws.codecallback. prefix, separate from the keys of
	 * the callback and code webservices.
	 */
	@Override
	protected String getPropertyParameterKey() {
		return "ws.codecallback.property";
	}

	@Override
	protected String getPatternParameterKey() {
		return "ws.codecallback.pattern";
	}

	@Override
	protected String getCryptorTypeParameterKey() {
		return "ws.codecallback.getcryptor.type";
	}

	@Override
	protected String getCryptorModeParameterKey() {
		return "ws.codecallback.getcryptor.mode";
	}

	@Override
	protected String getPostCryptorTypeParameterKey() {
		return "ws.codecallback.postcryptor.type";
	}

	@Override
	protected String getReadCryptorTypeParameterKey() {
		return "ws.codecallback.readcryptor.type";
	}

	@Override
	protected String getConnectTimeoutParameterKey() {
		return "ws.codecallback.connect.timeout";
	}

	@Override
	protected String getReadTimeoutParameterKey() {
		return "ws.codecallback.read.timeout";
	}

	@Override
	protected String getRetryParameterKey() {
		return "ws.codecallback.retry";
	}

	@Override
	public void run() {
		// Holds the request failure for the second try block, and stays null when executeRequest
		// returns normally.
		Webservice.WebserviceError lWebserviceError = null;
		try {
			Logger.debug("code callback webservice started");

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
				CodeConditionalResponse lResponse = getResponseFor(CodeConditionalResponse.class, QueryType.CONDITIONAL_CODE);
				// A missing response throws, and the outer catch reports UNEXPECTED_ERROR with
				// null error info.
				if (lResponse == null) {
					throw new NullPointerException("Missing code conditional response");
				}

				// INVALID means the conditions did not match and maps to MISMATCH_CONDITIONS,
				// while any other status that is not SUCCESS maps to UNEXPECTED_ERROR. Both pass
				// on the response's error info.
				if (lResponse.getStatus() == ResponseStatus.INVALID) {
					listener.onFailure(code, FailReason.MISMATCH_CONDITIONS, lResponse.getErrorInfo());
					return;
				} else if (lResponse.getStatus() != ResponseStatus.SUCCESS) {
					listener.onFailure(code, FailReason.UNEXPECTED_ERROR, lResponse.getErrorInfo());
					return;
				}

				CodeCallbackResult lCodeResult = new CodeCallbackResult(code);

				// Read unlocked contents
				if (!lResponse.hasContents()) {
					// A SUCCESS response with no contents throws here, so the listener receives
					// UNEXPECTED_ERROR with null error info instead of an empty result.
					throw new IllegalStateException("A promo code must unlock at least 1 content");
				}

				lCodeResult.contents = lResponse.getContents();

				Logger.debug("code callback webservice ended");

				listener.onSuccess(lCodeResult);
				return;
			}

		} catch (Exception e) {
			// Exceptions from monitoring, parsing or status handling end here with null error
			// info, and returning keeps the reason mapping below from running.
			Logger.error("Error on CodeCallbackWebservice response reading", e);
			listener.onFailure(code, FailReason.UNEXPECTED_ERROR, null);
			return;
		}

		// The request itself failed
		try {
			// Reached only with a non-null error, because each earlier path returns.
			Logger.error("Error on CallbackWebservice : " + lWebserviceError.getReason().toString(), lWebserviceError.getCause());

			WebserviceMonitor.getInstance().onFinish(this, false);

			// Request failures carry null error info. For example, INVALID_API_KEY becomes
			// FailReason.INVALID_API_KEY, and unlisted reasons become UNEXPECTED_ERROR.
			switch (lWebserviceError.getReason()) {
				case NETWORK_ERROR:
					listener.onFailure(code, FailReason.NETWORK_ERROR, null);
					break;

				case INVALID_API_KEY:
					listener.onFailure(code, FailReason.INVALID_API_KEY, null);
					break;

				case DEACTIVATED_API_KEY:
					listener.onFailure(code, FailReason.DEACTIVATED_API_KEY, null);
					break;

				default:
					listener.onFailure(code, FailReason.UNEXPECTED_ERROR, null);
					break;
			}
		} catch (Exception e) {
			Logger.error("Error on CodeCallbackWebservice response reading", e);
			listener.onFailure(code, FailReason.UNEXPECTED_ERROR, null);
		}
	}
}
