// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.listeners;

import com.appnexus.oas.mobilesdk.communicator.XTransaction;

public interface IHttpTransactionListener {
	void gotResponse(XTransaction transaction);
}
