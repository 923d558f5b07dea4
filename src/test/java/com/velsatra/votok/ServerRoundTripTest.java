/*
 * Runs one full exchange through the test server: another device sends me voice bytes, getMessage
 * stores the session and its talk row, and playVoice downloads the same bytes under agreed/.
 * uploadVoiceFile_ in replyMode then queues my reply for that device with firstmsg 0.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.raltavex.util.DBUtil;

public class ServerRoundTripTest extends Harness {
	@Test
	public void receivesPlaysAndRepliesThroughTheServer() throws Exception {
		HomeActivity activity = registered();
		String me = Account.getDeviceId();
		assertTrue(SERVER.accounts.containsKey(me));

		String other = otherDeviceSends("voice of the other device".getBytes("UTF-8"), me);
		Core.getMessage(activity);
		String title = HomeActivity.makeSessionTitle(me, other);
		drive(() -> DBUtil.query("select * from sessList where sesstitle='" + title + "'").length() == 1);
		JSONObject row = DBUtil.query("select * from talkHistory where sesstitle='" + title + "'").getJSONObject(0);
		assertEquals(other, row.getString("sender"));

		Core.playVoice(activity, activity.voiceUrl(row.getString("message")), row.getString("firstmsg"));
		// The path from voiceFilePathTransfer with false and true is where playVoice leaves the
		// download.
		File played = new File(Core.voiceFilePathTransfer(row.getString("message"), false, true));
		drive(played::isFile);
		assertEquals("voice of the other device", new String(Files.readAllBytes(played.toPath()), "UTF-8"));

		// The upload reads the recording from FILEPATH_TEMPREC, and the row's sesstitle ties the
		// reply to this session.
		Files.write(new File(Const.FILEPATH_TEMPREC).toPath(), "my reply".getBytes("UTF-8"));
		row.put("sesstitle", title);
		new Thread(new Core.uploadVoiceFile_(activity, row, "replyMode")).start();
		drive(() -> !SERVER.queues.getOrDefault(other, List.of()).isEmpty());
		List<Map<String, String>> queue = SERVER.queues.get(other);
		assertEquals(me, queue.get(0).get("sender"));
		assertEquals("0", queue.get(0).get("firstmsg"));
	}
}
