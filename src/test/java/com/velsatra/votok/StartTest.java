package com.velsatra.votok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startLaysOutStageAndAsksPhoneState() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.stageHomeActivity));
		AlertDialog why = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(Caption.getCaption("120"), shadowOf(why).getMessage().toString());
		why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}
}
