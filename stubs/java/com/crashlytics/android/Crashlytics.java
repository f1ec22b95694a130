// Stand-in for the Crashlytics / Fabric SDK: nothing is reported. Only the members this tree calls.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

	public static class Builder {
		public Builder core(CrashlyticsCore core) {
			return this;
		}

		public Crashlytics build() {
			return new Crashlytics();
		}
	}
}
