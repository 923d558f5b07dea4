// Stand-in for the User Messaging Platform's consent state (a consent service, not served here):
// consent is given at once.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
	private boolean updated;

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
		updated = true;
		success.onConsentInfoUpdateSuccess();
	}

	public boolean canRequestAds() {
		return updated;
	}
}
