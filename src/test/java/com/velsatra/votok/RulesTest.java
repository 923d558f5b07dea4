/*
 * Tests rules that need no server round trip: session titles, URL parameter edits, the person
 * cursor, the config table and switches, device id recovery, voice paths under agreed/, age,
 * repair of the oldest talk and the mark on a conversation that cannot open. A and B are the MD5
 * hex strings of a and b, 32 characters each, used as peer ids.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.raltavex.util.AImageView;
import com.raltavex.util.AView;
import com.raltavex.util.DBUtil;
import com.raltavex.util.StringUtil;
import com.raltavex.util.ViewUtil;

import java.io.File;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends Harness {
	static final String A = StringUtil.getMD5Hash("a"), B = StringUtil.getMD5Hash("b");

	@Test
	public void sessionTitlesJoinTwoDifferentIdsInOrder() {
		// Two distinct 32-character ids are joined lower first into 64 characters, in either
		// argument order; equal ids, a short id or an empty id give the empty string.
		String ab = HomeActivity.makeSessionTitle(A, B);
		assertEquals(64, ab.length());
		assertEquals(ab, HomeActivity.makeSessionTitle(B, A));
		assertTrue(ab.startsWith(A.compareTo(B) < 0 ? A : B));
		assertEquals("", HomeActivity.makeSessionTitle(A, A));
		assertEquals("", HomeActivity.makeSessionTitle(A, "short"));
		assertEquals("", HomeActivity.makeSessionTitle("", B));
	}

	@Test
	public void controlUrlReplacesOnlyAnExistingParameter() throws Exception {
		HomeActivity activity = launch();
		// Each kept parameter ends with &: y=2 becomes y=5, and an empty value survives as x=; an
		// item without = is dropped and a missing key is not added; with no ? the result is just
		// ?.
		assertEquals("a.php?x=1&y=5&", activity.controlUrl("a.php?x=1&y=2", "y", "5"));
		assertEquals("a.php?x=1&", activity.controlUrl("a.php?x=1&bare", "z", "5"));
		assertEquals("a.php?x=&y=5&", activity.controlUrl("a.php?x=&y=2", "y", "5"));
		assertEquals("?", activity.controlUrl("a.php", "x", "1"));
	}

	@Test
	public void personCursorWrapsBothWays() throws Exception {
		HomeActivity activity = launch();
		activity.personCount = 3;
		// Starting from (3, 2), the call (1, 1) yields 0 and (2, 1) then yields 2, so the cursor
		// wraps across both ends of 0..2; with no persons it is -1.
		activity.controlPersonCursor(3, 2);
		activity.controlPersonCursor(1, 1);
		assertEquals(0, activity.personCursor);
		activity.controlPersonCursor(2, 1);
		assertEquals(2, activity.personCursor);
		activity.personCount = 0;
		activity.controlPersonCursor(4, 0);
		assertEquals(-1, activity.personCursor);
	}

	@Test
	public void configKeepsOneRowOfOptionsAndSwitchesInPreferences() throws Exception {
		assertTrue(DBUtil.getIfTableExists(Const.CONFIGTABLENAME));
		assertEquals(1, DBUtil.getCnt(Const.CONFIGTABLENAME, "1=1"));
		// Quotes of both kinds survive put and get, and an unknown option reads as the empty
		// string.
		Config.put("optionClose", "say \"hi\" 'there'");
		assertEquals("say \"hi\" 'there'", Config.get("optionClose"));
		assertEquals("", Config.get("noSuchOption"));
		assertFalse(Config.getBooleanSwitch("someSwitch"));
		Config.setBooleanSwitch("someSwitch", true);
		assertTrue(Config.getBooleanSwitch("someSwitch"));
		Config.setBooleanSwitch("someSwitch", false);
		assertFalse(Config.getBooleanSwitch("someSwitch"));

		// The table is rebuilt with only a deviceId column; clearing CONFIGFIELDADDED lets the
		// next put add the missing columns while the kept deviceId row survives.
		DBUtil.query("drop table " + Const.CONFIGTABLENAME);
		DBUtil.query("create table " + Const.CONFIGTABLENAME + "(deviceId text);");
		DBUtil.query("insert into " + Const.CONFIGTABLENAME + "(deviceId) values ('kept');");
		Const.CONFIGFIELDADDED = false;
		Config.put("optionNoti", "1");
		assertEquals("kept", Config.get("deviceId"));
		assertEquals("1", Config.get("optionNoti"));
	}

	@Test
	public void deviceIdsAreMadeOnceAndRecoveredFromStorage() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		// Id and auth key are distinct 32-character lowercase hex strings; after both are cleared
		// in config and myId is nulled, the same pair is recovered.
		Account.setDeviceId_(ctx);
		String id = Account.getDeviceId(), key = Account.getAuthKey();
		assertTrue(id.matches("[0-9a-f]{32}") && key.matches("[0-9a-f]{32}") && !id.equals(key));
		Config.put("deviceId", "");
		Config.put("authKey", "");
		Const.myId = null;
		Account.setDeviceId_(ctx);
		assertEquals(id, Account.getDeviceId());
		assertEquals(key, Account.getAuthKey());
	}

	@Test
	public void voicePathsStayUnderAgreed() {
		String root = Const.FILEPATH_ROOT;
		// With the third argument true, the URL-encoded path is decoded and its .. step dropped,
		// leaving agreed/x/y.3gp; with false, the raw string is appended to the root.
		assertEquals(root + "/agreed/x/y.3gp", Core.voiceFilePathTransfer("x%2F..%2Fy.3gp", false, true));
		assertEquals(root + "x%2F..%2Fy.3gp", Core.voiceFilePathTransfer("x%2F..%2Fy.3gp", false, false));
		assertFalse(new File(root + "/agreed/d1").isDirectory());
		// With the second argument true, parent folders are made only once agreed/ exists, and the
		// voice file itself is not created.
		Core.voiceFilePathTransfer("d1%2Fd2%2Fv.3gp", true, true);
		assertFalse("no folders before agreed/ exists", new File(root + "/agreed/d1").isDirectory());
		new File(root + "/agreed/").mkdir();
		Core.voiceFilePathTransfer("d1%2Fd2%2Fv.3gp", true, true);
		assertTrue(new File(root + "/agreed/d1/d2").isDirectory());
		assertFalse(new File(root + "/agreed/d1/d2/v.3gp").exists());
	}

	@Test
	public void ageCountsOnlyBirthdaysAlreadyPassed() {
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DATE);
		assertEquals(18, Greeting.getAge(y - 18, m, d));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// If tomorrow is still in this year, that birthday has not come yet and the age is 17;
		// when today is the year's last day, tomorrow's date in the birth year has already passed,
		// so it is 18.
		int expected = tomorrow.get(Calendar.YEAR) == y ? 17 : 18;
		assertEquals(expected, Greeting.getAge(y - 18, tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE)));
	}

	/**
	 * Inserts a talkHistory row with a fixed message and date; the values are spliced into the
	 * SQL, so they must hold no quote.
	 */
	static void row(String title, String sender, String receiver, String first, String repled) {
		DBUtil.query("insert into talkHistory (sesstitle, message, sender, receiver, date, firstmsg, repled) values ('" + title + "', 'v.3gp', '"
				+ sender + "', '" + receiver + "', '2026.01.01.00.00.00', '" + first + "', '" + repled + "')");
	}

	@Test
	public void theOldestTalkIsRepairedOrDropped() throws Exception {
		HomeActivity activity = registered();
		String me = Account.getDeviceId();
		String broken = HomeActivity.makeSessionTitle(me, A);
		row(broken, me, A, "1", "0");
		JSONArray got = activity.getTheOldestTalk(0);
		assertEquals("the unanswered row turned to come from the partner", A, got.getJSONObject(0).getString("sender"));
		assertEquals(A, DBUtil.query("select sender from talkHistory where sesstitle='" + broken + "'").getJSONObject(0).getString("sender"));

		DBUtil.query("delete from talkHistory");
		// A row whose session title is not a real pair is deleted, and the next oldest talk is
		// returned.
		row("selftalk", me, me, "1", "0");
		row(HomeActivity.makeSessionTitle(me, B), B, me, "1", "0");
		got = activity.getTheOldestTalk(0);
		assertEquals("a talk with myself is dropped and the next one taken", B, got.getJSONObject(0).getString("sender"));
		assertEquals(0, DBUtil.getCnt("talkHistory", "sesstitle='selftalk'"));

		DBUtil.query("delete from talkHistory");
		// With doLastForceBojung set to 1, the same broken row is deleted instead and null is
		// returned.
		HomeActivity.updateInitData("doLastForceBojung", "1");
		row(broken, me, A, "1", "0");
		assertNull(activity.getTheOldestTalk(0));
		assertEquals("forced repair drops a broken conversation", 0, DBUtil.getCnt("talkHistory", "1=1"));
	}

	@Test
	public void aConversationThatCannotOpenIsMarkedRemoved() throws Exception {
		HomeActivity activity = registered();
		String[] other = HistoryTest.conversationWith(activity);
		String title = HomeActivity.makeSessionTitle(Account.getDeviceId(), other[0]);
		HistoryTest.openList(activity);
		// Deleting the talk rows leaves the session line, so clicking it toasts caption 73, swaps
		// the star for img_mark_removed and opens no talk view.
		DBUtil.query("delete from talkHistory where sesstitle='" + title + "'");
		HistorySession.getLineView(title, activity).performClick();
		drive(() -> ShadowToast.showedToast(Caption.getCaption("73")));
		AView star = (AView) ViewUtil.getChildViewWithHandleName(HistorySession.getLineView(title, activity), "starBox");
		AImageView broken = (AImageView) ViewUtil.getChildViewWithHandleName(star, "broken");
		assertNotNull(broken);
		assertEquals("img_mark_removed", broken.normalImage);
		assertEquals(View.GONE, ((View) ViewUtil.getChildViewWithHandleName(star, "starIcon")).getVisibility());
		assertNull(HistoryTalk.getTalkHistoryView(activity));
	}
}
