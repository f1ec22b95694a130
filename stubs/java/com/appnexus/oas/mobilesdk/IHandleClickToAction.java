// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk;

import android.content.Intent;

import com.appnexus.oas.mobilesdk.utilities.XConstant;

public interface IHandleClickToAction {
	boolean shouldHandleClickToAction(XConstant.ACTION_TYPE actionType, Intent intent);
}
