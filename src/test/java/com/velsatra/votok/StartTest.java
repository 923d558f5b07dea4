/*
 * Checks what app start prepares, namely the init flag, database paths, tables, network handler
 * and screen width. It also checks the first-launch flow: the title caption, an age notice for a
 * 17-year-old with no permission request, and, for a 19-year-old, a READ_PHONE_STATE request
 * followed by the terms view.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.raltavex.util.ATextView;
import com.raltavex.util.ViewUtil;

import org.junit.Test;

public class StartTest extends Harness {
	@Test
	public void appStartPreparesStorageAndTables() {
		assertTrue(Const.appInitComplete);
		assertEquals(Const.FILEPATH_IDB, Const.FILEPATH_DB);
		// Passing the table name as the message makes a failing check name the missing table.
		for (String table : new String[] {"talkHistory", "sessList", "markingQueue", "errorLog", "receptionDoubleChecker", "illegalDataToRemove", Const.CONFIGTABLENAME})
			assertTrue(table, com.raltavex.util.DBUtil.getIfTableExists(table));
		assertNotNull(Const.mHandlerForNetwork);
		assertTrue(Const.screenCodeWidth > 0);
	}

	@Test
	public void firstStartChecksAgeThenAsksPhoneState() throws Exception {
		HomeActivity activity = launch();
		assertNotNull(activity.findViewById(R.id.stageHomeActivity));
		assertEquals(Caption.getCaption("126"), ((ATextView) ViewUtil.getChildViewWithHandleName(activity.stageBox, "main_title_view")).getText().toString());

		// At 17 years the age notice shows and no permission has been requested yet.
		pickBirthYearsAgo(activity, 17);
		assertEquals(View.VISIBLE, ((View) ViewUtil.getChildViewWithHandleName(activity.stageBox, "age_notification_message")).getVisibility());
		assertEquals(null, shadowOf(activity).getLastRequestedPermission());

		// At 19 years the age check passes; after grant, the single permission asked for must be
		// READ_PHONE_STATE.
		pickBirthYearsAgo(activity, 19);
		grant(activity);
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertNotNull(ViewUtil.getChildViewWithHandleName(activity.stageBox, "terms_dong2handa"));
	}
}
