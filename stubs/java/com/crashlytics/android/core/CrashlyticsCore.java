// Stand-in for the Crashlytics / Fabric SDK: nothing is reported. Only the members this tree calls.
package com.crashlytics.android.core;

public class CrashlyticsCore {

	public static class Builder {
		public Builder disabled(boolean disabled) {
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore();
		}
	}
}
