/*
 * Checks the banner area of a registered app: one AdView when there is no mediation data, and how
 * selfMediation init data steers CaulyMediation.startPoint.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;
import com.raltavex.util.StringUtil;

import org.junit.Test;

public class AdsTest extends Harness {
	static int banners(HomeActivity activity) {
		int n = 0;
		// Only AdView children count, and other views in areaAd are ignored.
		for (int i = 0; i < activity.areaAd.getChildCount(); i++) if (activity.areaAd.getChildAt(i) instanceof AdView) n++;
		return n;
	}

	@Test
	public void withoutMediationDataTheBannerIsShown() throws Exception {
		HomeActivity activity = registered();
		assertTrue(activity.admobInit);
		// Banners pile up within the test, so the later asserts expect 2, then 3.
		assertEquals(1, banners(activity));
	}

	@Test
	public void selfMediationStartsAtTheFirstAppCodeUnlessNoAd() throws Exception {
		HomeActivity activity = registered();
		String code = "{\"desc\":\"a\",\"eventFail\":\"\",\"eventOkay0\":\"\",\"eventOkay1\":\"\",\"code\":\"c1\",\"effect\":\"e\",\"backexectime\":1,\"rate\":{}}";
		String data = "{\"appCodes\":[" + code + "," + code + "],\"activation\":1,\"noad\":0,\"activeeventokst\":0,\"maxReloadCount\":3,\"appCodeAsLast\":1}";
		// The data is stored Base64-encoded, and here its rate map has the key "x".
		HomeActivity.updateInitData("selfMediation", StringUtil.getBase64encode(data.replace("\"rate\":{}", "\"rate\":{\"x\":50}")));
		CaulyMediation.startPoint();
		assertFalse("a rate key that is no index falls back to the plain banner", activity.caulyMediationWorking);
		assertEquals(2, banners(activity));

		HomeActivity.updateInitData("selfMediation", StringUtil.getBase64encode(data));
		// Although the index is set to 1, the cursor is expected at 0 after startPoint.
		activity.caulyMediationIdx = 1;
		CaulyMediation.startPoint();
		assertTrue(activity.caulyMediationWorking);
		assertEquals(0, CaulyMediation.getCursor());
		assertEquals(3, banners(activity));

		// With noad set to 1, startPoint adds no banner, so the count stays 3.
		HomeActivity.updateInitData("selfMediation", StringUtil.getBase64encode(data.replace("\"noad\":0", "\"noad\":1")));
		CaulyMediation.startPoint();
		assertEquals(3, banners(activity));
	}
}
