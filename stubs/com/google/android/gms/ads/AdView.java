// Stand-in for Google Mobile Ads' banner view (an ad service, not rebuilt): a plain empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** Shows nothing: no ad is fetched. */
	public void loadAd(AdRequest request) {
	}
}
