package com.batch.android;

import com.batch.android.annotation.KeepAnnotation;

import java.util.Locale;

/**
 * @see CodeErrorInfo
 */
@KeepAnnotation
public enum CodeErrorInfoType
{
    /**
     * The offer was stopped and can't be used anymore.
     */
    OFFER_PAUSED,
    /**
     * The user already acquired the offer and can't acquire
     * another one because the offer is configured to be acquired only once per user.
     */
    OFFER_ALREADY_ACQUIRED,
    /**
     * The offer was acquired by the current user and was already consumed.
     */
    ALREADY_CONSUMED,
    /**
     * There were too many acquisitions for this offer.
     * The offer can't be acquired anymore.
     */
    OFFER_CAPPED,
    /**
     * The offer expired.
     */
    OFFER_EXPIRED,
    /**
     * The user isn't able to use the code.
     */
    UNKNOWN_CODE,
    /**
     * Tells that the user missed some conditions to apply the waiting offer.
     */
    MISSING_CONDITIONS,

    /**
     * This offer is not supported
     */
    OFFER_UNSUPPORTED,

    /**
     * When offer has a start date and is not started
     */
    OFFER_NOT_STARTED,

    /**
     * When the user isn't targeted
     */
    USER_NOT_TARGETED,
    
    /**
     * When an error occurs server-side
     */
    SERVER_ERROR;

    ////////////////////////////////////////////

    /**
     * Parses a type name, ignoring case.
     * @param value the name of the type
     * @return the matching type, or <code>null</code> if there is none
     */
    public static CodeErrorInfoType fromString(String value)
    {
        // Never throws. A null value (NullPointerException) and an unknown name
        // (IllegalArgumentException) both return null, so callers must handle null.
        try
        {
            // Locale.US keeps the uppercasing independent of the device locale. Under a Turkish
            // locale, "missing_conditions" would otherwise turn its i into a dotted capital İ and
            // match no constant.
            return valueOf(value.toUpperCase(Locale.US));
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
