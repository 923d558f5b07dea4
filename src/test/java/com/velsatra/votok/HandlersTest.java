/*
 * Drives the message handler directly with crafted getMessage answers. It checks what ends up in
 * talkHistory, sessList and illegalDataToRemove, and which keys reach ControlTalkData's reception
 * checkers. receive builds the same result table that Network.http posts, so no request is made.
 * Each test begins from a registered app, and each partner id is made from a short name.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.raltavex.util.DBUtil;
import com.raltavex.util.FileUtil;
import com.raltavex.util.StringUtil;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The receive rules in Handlers, fed the answers the server gives to Core.getMessage. */
public class HandlersTest extends Harness {
	/**
	 * The MD5 hex of a name, so the same letter always gives the same partner id.
	 */
	static String id(String name) {
		return StringUtil.getMD5Hash(name);
	}

	static void receive(HomeActivity activity, JSONObject... messages) throws Exception {
		Hashtable<String, Object> answer = new Hashtable<>();
		answer.put("error", false);
		// The messages become the receiveList array, which is empty when none are passed.
		answer.put("body", new JSONObject().put("receiveList", new JSONArray(java.util.Arrays.asList(messages))).toString());
		answer.put("sendThrough", new Hashtable<String, Object>());
		answer.put("context", activity);
		Message msg = new Message();
		msg.what = Const.HANDLER_MODE_GETMESSAGE;
		msg.obj = answer;
		// The handler is called directly instead of being sent a message, so the handling runs on
		// the test thread before receive returns.
		Const.mHandlerForNetwork.handleMessage(msg);
	}

	static JSONObject message(String message, String sender, String date, String firstmsg) throws Exception {
		return new JSONObject().put("message", message).put("sender", sender).put("date", date).put("firstmsg", firstmsg).put("autoagreeshare", "");
	}

	static int rows(String sender) {
		// Counts stored rows from that sender, with the id placed inside quotes in the SQL.
		return DBUtil.getCnt("talkHistory", "sender='" + sender + "'");
	}

	@Test
	public void rowsThatBreakTheConversationRulesAreNotStored() throws Exception {
		HomeActivity activity = registered();
		String me = Account.getDeviceId();
		receive(activity, message("a.3gp", id("w"), "2026.01.01.00.00.01", "1"));
		// Same sender and same time again.
		receive(activity, message("a.3gp", id("w"), "2026.01.01.00.00.01", "1"));
		assertEquals("a new first message is kept once, a second copy is a duplicate (25)", 1, rows(id("w")));

		receive(activity, message("b.3gp", id("w"), "2026.01.01.00.00.02", "1"));
		assertEquals("a first message into an existing conversation (21)", 1, rows(id("w")));
		// y has no rows, and this message is not marked as a first message.
		receive(activity, message("c.3gp", id("y"), "2026.01.01.00.00.03", "0"));
		assertEquals("a reply to no conversation (22)", 0, rows(id("y")));
		receive(activity, message("d.3gp", id("w"), "2026.01.01.00.00.04", "0"));
		assertEquals("a reply while mine is still owed (24)", 1, rows(id("w")));
		// The sender is this device's own id.
		receive(activity, message("e.3gp", me, "2026.01.01.00.00.05", "1"));
		assertEquals("a message from myself has no conversation (23)", 0, rows(me));
	}

	@Test
	public void aRowRefusedMoreThanFiveTimesIsConfirmedToTheServer() throws Exception {
		HomeActivity activity = registered();
		// v's first message is stored, so each later first message from v is refused.
		receive(activity, message("a.3gp", id("v"), "2026.01.01.00.00.01", "1"));
		JSONObject refused = message("b.3gp", id("v"), "2026.01.01.00.00.02", "1");
		// Five refusals are counted in illegalDataToRemove without confirming the row.
		for (int i = 0; i < 5; i++) receive(activity, refused);
		assertEquals(5, DBUtil.getCnt("illegalDataToRemove", "1=1"));
		assertTrue(!ControlTalkData.getReceptionDoubleCheckers().contains(id("v") + ",2026.01.01.00.00.02_"));
		// The sixth refusal adds the key sender,date_ to the reception checkers and clears the
		// counts.
		receive(activity, refused);
		assertTrue(ControlTalkData.getReceptionDoubleCheckers().contains(id("v") + ",2026.01.01.00.00.02_"));
		assertEquals(0, DBUtil.getCnt("illegalDataToRemove", "1=1"));

		for (int i = 0; i < 2; i++) receive(activity, refused);
		receive(activity);
		assertEquals("an empty batch forgets the counts", 0, DBUtil.getCnt("illegalDataToRemove", "1=1"));
	}

	@Test
	public void controlMessagesChangeTheConversationAndAreConfirmed() throws Exception {
		HomeActivity activity = registered();
		String me = Account.getDeviceId();
		receive(activity, message("a.3gp", id("p"), "2026.01.01.00.00.01", "1"));
		String opened = HomeActivity.makeSessionTitle(me, id("p"));
		// Two control messages in one batch are both applied.
		receive(activity, message("AGREESHARE", id("p"), "", "0"), message("REQUESTSHARE", id("p"), "", "0"));
		assertEquals(1, ControlTalkData.getSessListValue(opened, "agrs"));
		assertEquals(1, ControlTalkData.getSessListValue(opened, "rshare"));
		// For a control message the key holds the message text, where a dated row holds its date.
		assertTrue(ControlTalkData.getReceptionDoubleCheckers().contains(id("p") + ",REQUESTSHARE_"));
		receive(activity, message("REMOVETALK", id("p"), "", "0"));
		assertEquals("the partner ended a conversation they opened: it stays, marked", 1, ControlTalkData.getSessListValue(opened, "removed"));
		assertEquals(1, rows(id("p")));

		String mine = HomeActivity.makeSessionTitle(me, id("q"));
		DBUtil.query("insert into talkHistory (sesstitle, message, sender, receiver, date, firstmsg, repled) values ('" + mine + "', 'm.3gp', '" + me + "', '" + id("q") + "', '2026.01.01.00.00.02', '1', '1')");
		receive(activity, message("REMOVETALK", id("q"), "", "0"));
		assertEquals("a conversation I opened and nobody answered is removed", 0, DBUtil.getCnt("talkHistory", "sesstitle='" + mine + "'"));
	}

	@Test
	public void missingDataIsReplayedIntoTheConversations() throws Exception {
		HomeActivity activity = registered();
		String me = Account.getDeviceId();
		String title = HomeActivity.makeSessionTitle(me, id("m"));
		File dir = new File(Const.FILEPATH_ROOT + "/missingData/");
		dir.mkdirs();
		JSONObject row = new JSONObject().put("autoagreeshare", "").put("sesstitle", title).put("message", "x.3gp").put("sender", id("m"))
				.put("receiver", me).put("date", "2026.01.01.00.00.09").put("firstmsg", "1").put("repled", "0");
		// The folder that tryGettingMissingData reads gets one valid row and one row with an empty
		// session title.
		FileUtil.writeTextOnFile(dir + "/good", row.toString(), activity);
		FileUtil.writeTextOnFile(dir + "/broken", "{\"sesstitle\":\"\"}", activity);
		Core.tryGettingMissingData(activity);
		assertEquals(1, rows(id("m")));
		assertEquals(1, ControlTalkData.getCountOfSessList(title));
		// Both files are deleted, the broken one included.
		assertEquals(0, dir.list().length);
	}
}
