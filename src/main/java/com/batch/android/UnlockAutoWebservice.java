/*
 * Sends one POST request that bundles an unlock-auto query with an optional promotion-code query
 * and an optional offer-validation query, then folds the parsed replies into a single
 * ValidationResult for the listener. The constructor stores the listener, code and offers.
 * getQueries uses those fields to decide which queries go into the request, and run uses the same
 * fields to decide which replies it looks up, so the two methods must stay in step. run executes
 * as a task: it fetches the body, records metrics, and maps transport failures to FailReason
 * values. On a failure it reports through onError with the code, and otherwise through onSuccess.
 */
package com.batch.android;

import android.content.Context;

import com.batch.android.unlock.coderesult.ValidationListener;
import com.batch.android.coderesult.ValidationResult;
import com.batch.android.parameters.CodeStatus;
import com.batch.android.parameters.Logger;
import com.batch.android.parameters.TaskRunnable;
import com.batch.android.parameters.Webservice;
import com.batch.android.query.CodeQuery;
import com.batch.android.query.Query;
import com.batch.android.query.QueryType;
import com.batch.android.query.UnlockAutoQuery;
import com.batch.android.query.ValidationQuery;
import com.batch.android.query.response.CodeResponse;
import com.batch.android.query.response.UnlockAutoResponse;
import com.batch.android.query.response.ValidationResponse;
import com.batch.android.json.JSONObject;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The unlock auto webservice.
 * It handles the /ua service, along with the code and offer validation parts.
 */
class UnlockAutoWebservice extends BatchWebservice implements TaskRunnable {

    //region Private fields

    private ValidationListener listener;

    private String code;

    private List<Offer> offers;

    //endregion

    //region Constructors

    /**
     * Constructor
     *
     * @param context
     * @param listener - Listener notified of the result (can't be null)
     * @param code     - The promotion code (can be null)
     * @param offers   - Offers to validate (can be empty or null)
     * @throws MalformedURLException
     */
    protected UnlockAutoWebservice(Context context, ValidationListener listener, String code, List<Offer> offers) throws MalformedURLException {
        super(context, Webservice.RequestType.POST, "https://ws.batch.com/a/1.5.4/ua/%s");

        // The listener is checked here because run calls it on every outcome without checking it
        // again.
        if (listener == null) {
            throw new NullPointerException("Null listener");
        }

        this.listener = listener;
        // A null code means no code query is sent and the result gets no code status.
        this.code = code;
        // A null or empty list means no validation query is sent and no validation reply is read.
        this.offers = offers;
    }

    //endregion

    //region Webservice abstract methods implementation

    @Override
    protected List<Query> getQueries() {
        // The unlock-auto query is always added first, so every request carries at least this one
        // query.
        List<Query> result = new ArrayList<>();
        result.add(new UnlockAutoQuery(context));

        if (this.code != null) {
            result.add(new CodeQuery(context, code, true));
        }

        // Offers are deduplicated by their offer data before they are sent. For example, three
        // offers where two share the same data produce a validation query with two entries.
        // Because a HashSet is used, the original order is not kept.
        if (offers != null && !offers.isEmpty()) {
            // Unique offer data
            Set offerData = new HashSet<>();
            for (Offer offer : offers) {
                offerData.add(offer.getOfferData());
            }

            result.add(new ValidationQuery(context, new ArrayList<>(offerData)));
        }

        return result;
    }

    @Override
    public String getTaskIdentifier() {
        return "Batch/unlockautows";
    }

    @Override
    public Webservice.Priority getPriority() {
        return Webservice.Priority.GENERAL;
    }

    //endregion

    //region Config abstract methods
    /**
     * Property config key
     */
    @Override
    protected String getPropertyParameterKey() {
        return "ws.unlock_auto.property";
    }

    /**
     * URL Pattern config key
     */
    @Override
    protected String getPatternParameterKey() {
        return "ws.unlock_auto.pattern";
    }

    /**
     * getCryptor type config key
     */
    @Override
    protected String getCryptorTypeParameterKey() {
        return "ws.unlock_auto.getcryptor.type";
    }

    /**
     * getCryptor mode config key
     */
    @Override
    protected String getCryptorModeParameterKey() {
        return "ws.unlock_auto.getcryptor.mode";
    }

    /**
     * postCryptor config key
     */
    @Override
    protected String getPostCryptorTypeParameterKey() {
        return "ws.unlock_auto.postcryptor.type";
    }

    /**
     * readCryptor config key
     */
    @Override
    protected String getReadCryptorTypeParameterKey() {
        return "ws.unlock_auto.readcryptor.type";
    }

    /**
     * Connection timeout config key
     */
    @Override
    protected String getConnectTimeoutParameterKey() {
        return "ws.unlock_auto.connect.timeout";
    }

    /**
     * Read timeout config key
     */
    @Override
    protected String getReadTimeoutParameterKey() {
        return "ws.unlock_auto.read.timeout";
    }

    /**
     * Retry config key
     */
    @Override
    protected String getRetryParameterKey() {
        return "ws.unlock_auto.retry";
    }

    //endregion

    //region Overriden runnable
    @Override
    public void run() {
        try {
            Logger.debug("Unlock auto webservice started");
            WebserviceMetrics.getInstance().onWebserviceStarted(this);
            JSONObject response;

            try {
                // The success metric is recorded only once a body has been obtained. Any
                // WebserviceError skips it and takes the failure branch instead.
                response = getResponseBody();
                WebserviceMetrics.getInstance().onWebserviceFinished(this, true);
            } catch (Webservice.WebserviceError e) {
                Logger.error("Error on UnlockAutoWebservice : " + e.getReason().toString(), e.getCause());

                WebserviceMetrics.getInstance().onWebserviceFinished(this, false);

                // NETWORK_ERROR, INVALID_API_KEY and DEACTIVATED_API_KEY are passed on as the
                // matching FailReason, and every other reason becomes UNEXPECTED_ERROR. Each
                // branch returns so that parsing never runs without a response.
                switch (e.getReason()) {
                    case NETWORK_ERROR:
                        listener.onError(FailReason.NETWORK_ERROR, code);
                        return;
                    case INVALID_API_KEY:
                        listener.onError(FailReason.INVALID_API_KEY, code);
                        return;
                    case DEACTIVATED_API_KEY:
                        listener.onError(FailReason.DEACTIVATED_API_KEY, code);
                        return;
                    default:
                        listener.onError(FailReason.UNEXPECTED_ERROR, code);
                        return;
                }
            }


            parseResponse(response);

            ValidationResult result = new ValidationResult(code);
            UnlockAutoResponse uaResponse = getResponseFor(UnlockAutoResponse.class, QueryType.UNLOCK_AUTO);

            // A missing unlock-auto reply is fatal. The thrown exception lands in the outer catch
            // and is reported as UNEXPECTED_ERROR.
            if (uaResponse == null) {
                throw new NullPointerException("Missing unlock auto response");
            }

            if (uaResponse.hasActions()) {
                result.actions.addAll(uaResponse.getActions());
            }

            if (uaResponse.hasOffers()) {
                result.offers = uaResponse.getOffers();
            }

            // This mirrors the check in getQueries, so a code reply is only looked for when a code
            // query was sent. A missing code reply does not fail the whole call; it only sets the
            // status to ERROR.
            if (code != null) {
                CodeResponse codeResponse = getResponseFor(CodeResponse.class, QueryType.CODE);
                if (codeResponse == null){
                    Logger.error("Unlock auto webservice didn't provide a json response for code : " + code);
                    result.status = CodeStatus.ERROR;
                } else {
                    result.status = codeResponse.getStatus();
                    result.errorInfo = codeResponse.getErrorInfo();

                    // A SUCCESS status must come with an offer, and a CONDITIONAL status must come
                    // with conditions. If either is missing, the status is downgraded to ERROR.
                    // Any other status is passed through as received, together with its errorInfo.
                    if (result.status == CodeStatus.SUCCESS) {
                        if (codeResponse.hasOffer()) {
                            result.offer = codeResponse.getOffer();
                        } else {
                            Logger.error("Unlock auto webservice didn't provide promotion for code : " + code + " with status " + result.status.toString());
                            result.status = CodeStatus.ERROR;
                        }
                    }else if (result.status == CodeStatus.CONDITIONAL) {
                        if (codeResponse.hasConditions()) {
                            result.rewards.addAll(codeResponse.getConditions());
                        } else {
                            Logger.error("Unlock auto webservice didn't provide conditions for code : " + code + " with status " + result.status.toString());
                            result.status = CodeStatus.ERROR;
                        }
                    }
                }
            }
            // This uses the same condition as getQueries. If the validation reply is missing, the
            // full original offer list, without deduplication, goes into runtimeOffers instead of
            // offersToTrack.
            if (offers != null && !offers.isEmpty()) {
                ValidationResponse validationResponse = getResponseFor(ValidationResponse.class, QueryType.VALIDATION);
                if ( validationResponse == null) {
                    Logger.error("Unlock auto webservice didn't provide response for validation");
                    result.runtimeOffers.addAll(offers);
                } else {
                    result.offersToTrack.addAll(validationResponse.getOffersToTrack());
                }
            }

            Logger.debug("Unlock auto webservice ended");

            listener.onSuccess(result);
        } catch (Exception e) {
            //Otherwise we got an exception we didn't expect during local parsing/transformation
            //Just consider it as unknown.
            Logger.error("Error while reading UnlockAutoWebservice response", e);
            // This catch covers unexpected runtime failures during parsing and result building,
            // including the missing-response exception above. The code is still passed so the
            // listener can tell which request failed.
            listener.onError(FailReason.UNEXPECTED_ERROR, code);
        }
    }


    //endregion

}
