/*
 * Exercises the settings screen of a registered user, reached by atSettings, whose option rows
 * configLine finds by the optionKey in each AView's JSON pocket. One test flips two options and
 * two server-backed switches and checks Config, HomeActivity's init data and the account record on
 * SERVER. Another checks that a backup copies a stored voice file and database.sqlite into the
 * download folder. The last withdraws the account through two dialogs and checks that a fresh
 * launch refuses to show the terms view.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.raltavex.util.AView;
import com.raltavex.util.ViewUtil;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends Harness {
	/**
	 * Walks the view tree depth first and returns the first AView in pre-order whose pocket is a
	 * JSONObject with a matching optionKey, or null if none matches; key must not be null.
	 */
	static AView configLine(View root, String key) {
		// optString gives an empty string when optionKey is absent, so rows without that key never
		// match a non-empty key.
		if (root instanceof AView && ((AView) root).pocket instanceof JSONObject && key.equals(((JSONObject) ((AView) root).pocket).optString("optionKey")))
			return (AView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// The first hit in a child's subtree ends the search, so later siblings are never
				// visited.
				AView found = configLine(((ViewGroup) root).getChildAt(i), key);
				if (found != null) return found;
			}
		return null;
	}

	/**
	 * Opens settings from the main window of a registered user; if no view carries the
	 * configSettingFeature handle, the cast result is null and the click throws.
	 */
	static HomeActivity atSettings() throws Exception {
		HomeActivity activity = registered();
		((View) ViewUtil.getChildViewWithHandleName(activity.windowNew, "configSettingFeature")).performClick();
		return activity;
	}

	@Test
	public void optionsToggleAndModesReachTheServer() throws Exception {
		HomeActivity activity = atSettings();
		// Each row is clicked once from its starting state, after which both Config values are
		// expected to read "1".
		configLine(activity.windowNew, "optionListStyle").performClick();
		configLine(activity.windowNew, "optionNoti").performClick();
		assertEquals("1", Config.get("optionListStyle"));
		assertEquals("1", Config.get("optionNoti"));
		// Turning optionNoti on makes the btn1 view inside that same row visible.
		assertEquals(View.VISIBLE, ((View) ViewUtil.getChildViewWithHandleName(configLine(activity.windowNew, "optionNoti"), "btn1")).getVisibility());

		((View) ViewUtil.getChildViewWithHandleName(activity.windowNew, "closeBox")).performClick();
		// Caption 35's toast is the condition handed to drive; only after it is the server's stopr
		// field and the local optionClose value checked.
		drive(() -> ShadowToast.showedToast(Caption.getCaption("35")));
		assertEquals("1", SERVER.accounts.get(Account.getDeviceId()).stopr);
		assertEquals("1", Config.get("optionClose"));

		((View) ViewUtil.getChildViewWithHandleName(activity.windowNew, "gaikokuBox")).performClick();
		drive(() -> ShadowToast.showedToast(Caption.getCaption("64")));
		assertEquals("1", SERVER.accounts.get(Account.getDeviceId()).stopg);
		assertEquals("1", HomeActivity.getInitData("gaikoku"));
	}

	@Test
	public void backupCopiesConversationsAndTheDatabase() throws Exception {
		HomeActivity activity = atSettings();
		// The voice file sits under agreed/<day>/<hour>, and the backup is expected to hold it as
		// <day>/<hour>/voc_x.3gp, without the agreed folder.
		File voice = new File(Const.FILEPATH_ROOT + "/agreed/20261216/10/voc_x.3gp");
		voice.getParentFile().mkdirs();
		java.nio.file.Files.write(voice.toPath(), "kept voice".getBytes("UTF-8"));
		configLine(activity.windowNew, "savetalkdata").performClick();
		// String.valueOf keeps a null alert message from throwing while drive checks for caption
		// 133.
		drive(() -> latestAlert() != null && Caption.getCaption("133").equals(String.valueOf(shadowOf(latestAlert()).getMessage())));
		File backup = new File(com.raltavex.util.FileUtil.getDownloadPath(), "moksoritok_backup_0");
		assertTrue(new File(backup, "database.sqlite").isFile());
		assertTrue(new File(backup, "20261216/10/voc_x.3gp").isFile());
	}

	@Test
	public void withdrawalAsksTwiceThenLeaves() throws Exception {
		HomeActivity activity = atSettings();
		// The first dialog is accepted, and the looper is idled so the second dialog is showing
		// before its negative button is pressed.
		configLine(activity.windowNew, "taltoiproc").performClick();
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Withdrawal is expected both on the server account and in the activity's own isTaltoi
		// state.
		drive(() -> SERVER.accounts.get(Account.getDeviceId()).withdrawn && activity.isTaltoi());
		drive(() -> "탈퇴완료".equals(String.valueOf(shadowOf(latestAlert()).getTitle())));

		// A new launch after withdrawal must show an alert with the withdrawn title, and no
		// terms_dong2handa view may appear on its stage.
		HomeActivity again = launch();
		drive(() -> "탈퇴되었습니다".equals(String.valueOf(shadowOf(latestAlert()).getTitle())));
		assertEquals(null, com.raltavex.util.ViewUtil.getChildViewWithHandleName(again.stageBox, "terms_dong2handa"));
	}
}
