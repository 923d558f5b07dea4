// Stand-in for the User Messaging Platform's request parameters (a consent service, not served here).
package com.google.android.ump;

public class ConsentRequestParameters {
	private ConsentRequestParameters() {
	}

	public static class Builder {
		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
