package com.velsatra.votok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startLaysOutStageAndAsksPhoneState() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.stageHomeActivity));
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}
}
