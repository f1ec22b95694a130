// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.redeem;

import com.batch.android.Offer;
import com.batch.android.state.AutomaticRedeemListener;

// No offer is ever unlocked here, so there is no one to hand offers to.
public final class RedeemDispatcher implements AutomaticRedeemListener {
    private static final RedeemDispatcher INSTANCE = new RedeemDispatcher();

    public static RedeemDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public void redeem(Offer offer) {
    }
}
