/*
 * Sends one conditional query, built from a copied list of application descriptors, as a POST and
 * reports the unlocked contents to a CallbackListener. The constructor rejects a null listener or
 * condition list, and getQueries and the ws.callback. key getters are the hooks this class gives
 * its ApiWebservice base. run reports the start to WebserviceMonitor and executes the request. It
 * then either parses the conditional response into a CallbackResult or turns the request's
 * WebserviceError reason into a FailReason for listener.onFailure.
 */
package com.batch.android;

import android.content.Context;

import com.batch.android.json.JSONObject;
import com.batch.android.parameters.ApplicationDescriptor;
import com.batch.android.parameters.Logger;
import com.batch.android.parameters.TaskRunnable;
import com.batch.android.parameters.Webservice;
import com.batch.android.query.ConditionalQuery;
import com.batch.android.query.Query;
import com.batch.android.query.QueryType;
import com.batch.android.query.response.ConditionalResponse;
import com.batch.android.unlock.coderesult.CallbackListener;
import com.batch.android.unlock.coderesult.CallbackResult;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/* Callback webservice */
class CallbackWebservice extends ApiWebservice implements TaskRunnable {
	/* Listener */
	private CallbackListener listener;

	/* Conditions */
	private List<ApplicationDescriptor> conditions = new ArrayList<ApplicationDescriptor>();

	/* Constructor */
	protected CallbackWebservice(Context aContext, CallbackListener aListener, List<ApplicationDescriptor> aConditions) throws MalformedURLException {
		// Unlike the two code webservices, no extra argument follows the URL pattern here.
		super(aContext, Webservice.RequestType.POST, "https://ws.sdk.example/a/1.5.4/a/%s");

		if (aListener == null) {
			throw new NullPointerException("Null listener");
		}

		if (aConditions == null) {
			throw new NullPointerException("Null conditions");
		}

		listener = aListener;
		// The descriptors are copied into this object's own list, so later changes to the caller's
		// list do not alter the query.
		conditions.addAll(aConditions);
	}

	@Override
	protected List<Query> getQueries() {
		// Sized for the single ConditionalQuery this request carries.
		List<Query> lRetList = new ArrayList<Query>(1);

		lRetList.add(new ConditionalQuery(context, conditions));

		return lRetList;
	}

	@Override
	public String getTaskIdentifier() {
		return "Batch/callbackws";
	}

	@Override
	public Webservice.Category getTaskCategory() {
		return Webservice.Category.GENERAL;
	}

	/**
	 * Each key getter returns a name under the ws.callback. prefix, which keeps this endpoint's
	 * settings apart from the codecallback and code webservices.
	 */
	@Override
	protected String getPropertyParameterKey() {
		return "ws.callback.property";
	}

	@Override
	protected String getPatternParameterKey() {
		return "ws.callback.pattern";
	}

	@Override
	protected String getCryptorTypeParameterKey() {
		return "ws.callback.getcryptor.type";
	}

	@Override
	protected String getCryptorModeParameterKey() {
		return "ws.callback.getcryptor.mode";
	}

	@Override
	protected String getPostCryptorTypeParameterKey() {
		return "ws.callback.postcryptor.type";
	}

	@Override
	protected String getReadCryptorTypeParameterKey() {
		return "ws.callback.readcryptor.type";
	}

	@Override
	protected String getConnectTimeoutParameterKey() {
		return "ws.callback.connect.timeout";
	}

	@Override
	protected String getReadTimeoutParameterKey() {
		return "ws.callback.read.timeout";
	}

	@Override
	protected String getRetryParameterKey() {
		return "ws.callback.retry";
	}

	@Override
	public void run() {
		// Declared outside the outer try so the failure can be handled after it ends; it stays
		// null when executeRequest returns normally.
		Webservice.WebserviceError lWebserviceError = null;
		try {
			Logger.debug("callback webservice started");

			WebserviceMonitor.getInstance().onStart(this);

			JSONObject lResponse = null;
			try {
				lResponse = executeRequest();

				WebserviceMonitor.getInstance().onFinish(this, true);
			} catch (Webservice.WebserviceError lException) {
				lWebserviceError = lException;
			}

			// Null here means the request succeeded, so only parsing remains.
			if (lWebserviceError == null) {
				parseResponse(lResponse);

				CallbackResult lResult = new CallbackResult();

				// A missing conditional response throws, and the outer catch turns that into
				// UNEXPECTED_ERROR.
				ConditionalResponse lConditionalResponse = getResponseFor(ConditionalResponse.class, QueryType.CONDITIONAL);
				if (lConditionalResponse == null) {
					throw new NullPointerException("Missing conditional response");
				}

				lResult.contents.addAll(lConditionalResponse.getContents());

				Logger.debug("callback webservice ended");

				listener.onSuccess(lResult);
				return;
			}

		} catch (Exception e) {
			// Any exception from starting, parsing or building the result ends here as
			// UNEXPECTED_ERROR, and the return keeps the reason mapping below from running.
			Logger.error("Error on CallbackWebservice response reading", e);
			listener.onFailure(FailReason.UNEXPECTED_ERROR);
			return;
		}

		// The request itself failed
		try {
			// Reached only with a non-null error, because the success path and the catch above
			// both return.
			Logger.error("Error on CallbackWebservice : " + lWebserviceError.getReason().toString(), lWebserviceError.getCause());

			WebserviceMonitor.getInstance().onFinish(this, false);

			// For example, a NETWORK_ERROR reason becomes FailReason.NETWORK_ERROR, and any reason
			// not listed falls to UNEXPECTED_ERROR.
			switch (lWebserviceError.getReason()) {
				case NETWORK_ERROR:
					listener.onFailure(FailReason.NETWORK_ERROR);
					break;

				case INVALID_API_KEY:
					listener.onFailure(FailReason.INVALID_API_KEY);
					break;

				case DEACTIVATED_API_KEY:
					listener.onFailure(FailReason.DEACTIVATED_API_KEY);
					break;

				default:
					listener.onFailure(FailReason.UNEXPECTED_ERROR);
					break;
			}
		} catch (Exception e) {
			Logger.error("Error on CallbackWebservice response reading", e);
			listener.onFailure(FailReason.UNEXPECTED_ERROR);
		}
	}
}
