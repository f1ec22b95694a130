// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.listeners;

public interface IUpdateCountdownTimerListener {
	void onUpdateCountdownTimer(String remainingTime);
	void onDisplayCloseButton();
}
