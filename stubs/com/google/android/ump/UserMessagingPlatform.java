// Stand-in for the User Messaging Platform (a consent service, not served here): no form is shown,
// consent is given at once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
	private static final ConsentInformation CONSENT = new ConsentInformation();

	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return CONSENT;
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
		listener.onConsentFormDismissed(null);
	}
}
