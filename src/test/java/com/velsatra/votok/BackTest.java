/*
 * Checks the back key on a registered app: it hides an open settings window first, then asks
 * before exiting.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.raltavex.util.ViewUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class BackTest extends Harness {
	@Test
	public void backClosesOneLayerThenAsksToExit() throws Exception {
		HomeActivity activity = registered();
		((View) ViewUtil.getChildViewWithHandleName(activity.windowNew, "configSettingFeature")).performClick();
		View settings = (View) ViewUtil.getChildViewWithHandleName(activity.windowNew, "settingWindow");
		activity.onBackPressed();
		assertEquals(View.GONE, settings.getVisibility());

		activity.onBackPressed();
		// The alert message is compared with caption 61 rather than with fixed text.
		assertEquals(Caption.getCaption("61"), shadowOf(latestAlert()).getMessage().toString());
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button's effect runs through the main looper, so the looper is idled before
		// isFinishing is read.
		ShadowLooper.idleMainLooper();
		assertEquals(false, activity.isFinishing());
		activity.onBackPressed();
		// A second exit prompt, answered yes this time.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
