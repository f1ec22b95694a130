package com.batch.android;

import android.accounts.Account;
import android.content.Context;

import com.batch.android.parameters.ParameterStore;
import com.batch.android.parameters.DeviceHelper;
import com.batch.android.parameters.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Holds the application context and the device account list, and stores or clears the custom app
 * id.
 */
final class AppIdentity {

    //region Private fields

    private Context context;

    private List<Account> accounts;

    //endregion

    //region Constructors

    protected AppIdentity(Context context) {

        if (context == null) {
            throw new NullPointerException("Null context");
        }
        // The application context is kept instead of the given one, so a shorter-lived context
        // such as an Activity is not retained.
        this.context = context.getApplicationContext();

        // A failed account lookup is only logged. accounts then stays null, and getAccounts
        // returns null.
        try {
            accounts = DeviceHelper.getAccounts(context.getApplicationContext());
        } catch (Exception e) {
            Logger.warning("Error while retreiving account list", e);
        }
    }

    //endregion

    //region Public API

    /**
     * Get the list of accounts configured on this device
     *
     * @return Account list, or null if it couldn't be retrieved
     */
    public List<Account> getAccounts() {
        if (accounts == null) {
            return null;
        }

        // Callers get a read-only view and cannot modify the stored list through it.
        return Collections.unmodifiableList(accounts);
    }

    /**
     * Set a custom app id, to override the default one.
     * Pass null to clear it
     *
     * @param appId
     */
    public void setCustomAppId(String appId) {
        if (appId != null) {
            ParameterStore.getInstance(context).setParameter("app.id.custom", appId, true);
        }
        else {
            // A null appId removes the parameter instead of storing null, so getCustomAppId goes
            // back to its unset state.
            ParameterStore.getInstance(context).removeParameter("app.id.custom");
        }
    }

    /**
     * Get custom app id, or null if not configured
     */
    public String getCustomAppId() {
        return ParameterStore.getInstance(context).getParameter("app.id.custom");
    }

    //endregion
}
