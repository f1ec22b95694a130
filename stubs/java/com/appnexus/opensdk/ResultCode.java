// Stand-in for part of the AppNexus open SDK (mediation), which no registry serves: only the members this tree calls.
package com.appnexus.opensdk;

public enum ResultCode {
	UNABLE_TO_FILL
}
