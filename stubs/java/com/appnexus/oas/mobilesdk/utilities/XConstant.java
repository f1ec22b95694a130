// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.utilities;

public class XConstant {
	public enum ACTION_TYPE {APP, CALENDAR, EMAIL, MARKET, SMS, TEL}
}
