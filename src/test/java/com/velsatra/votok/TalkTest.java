/*
 * Covers the voice-message flow of a registered user against the shared SERVER, whose queues,
 * conversations and stored voice files the tests read and change directly. The tests record and
 * preview a voice, send a first message after a confirmation dialog, and fill the inbox from
 * messages sent by other devices. They also play, mark and delete a message, step through people
 * and messages, replay a row left in missingData, and repair an unreplied row when the inbox
 * opens.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;

import com.raltavex.util.AView;
import com.raltavex.util.DBUtil;
import com.raltavex.util.ViewUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class TalkTest extends Harness {
	/**
	 * Writes the given text as the recording file and registers it with ShadowMediaPlayer as a
	 * 3000 ms clip with no preparation delay, so a player can be prepared on that path.
	 */
	static void recorded(String bytes) throws Exception {
		Files.write(new File(Const.FILEPATH_TEMPREC).toPath(), bytes.getBytes("UTF-8"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Const.FILEPATH_TEMPREC), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@Test
	public void recordsUpToTheLimitThenPreviews() throws Exception {
		HomeActivity activity = registered();
		image(activity.windowNew, "img_rec").performClick();
		grant(activity);
		assertNotNull(activity.rec_recorder);
		// The test expects rec_status 2 while recording; jumping rec_second to 199 ends the wait
		// in real time, and status 0 plus caption 09's toast are then expected.
		drive(() -> activity.rec_status == 2);
		activity.rec_second = 199;
		drive(() -> activity.rec_status == 0);
		drive(() -> ShadowToast.showedToast(Caption.getCaption("09")));

		recorded("recorded voice");
		image(activity.windowNew, "img_play").performClick();
		MediaPlayer player = activity.rec_player;
		// The shadow player is told to fire its prepared listener, after which the app is expected
		// to have started playback.
		shadowOf(player).invokePreparedListener();
		assertTrue(player.isPlaying());
		image(activity.windowNew, "img_playx").performClick();
		// Pressing img_playx must release the player and clear the field to null.
		assertEquals(null, activity.rec_player);
	}

	@Test
	public void sendsANewMessageAfterConfirming() throws Exception {
		HomeActivity activity = registered();
		String[] other = otherDevice();
		// Pins the recipient of a new message to the other device, so its queue on SERVER is the
		// one checked below.
		Const.fixedNewMessageTarget = other[0];
		recorded("hello stranger");
		image(activity.windowNew, "img_send").performClick();
		AlertDialog confirm = latestAlert();
		assertEquals(Caption.getCaption("22"), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only after the dialog showing caption 22 is accepted does the message go out, with
		// caption 44's toast as the sign that sending finished.
		drive(() -> ShadowToast.showedToast(Caption.getCaption("44")));

		List<Map<String, String>> queue = SERVER.queues.get(other[0]);
		assertEquals(Account.getDeviceId(), queue.get(0).get("sender"));
		String title = HomeActivity.makeSessionTitle(Account.getDeviceId(), other[0]);
		// The session title comes from makeSessionTitle with sender first; the stored row must be
		// flagged firstmsg "1" and name the same file that the recipient's queue holds.
		JSONObject row = DBUtil.query("select * from talkHistory where sesstitle='" + title + "'").getJSONObject(0);
		assertEquals("1", row.getString("firstmsg"));
		assertEquals(queue.get(0).get("message"), row.getString("message"));
		// The push log kept by SERVER needs a line that starts with rid-, the recipient's id and a
		// tab.
		drive(() -> kept("pushes.txt").stream().anyMatch(p -> p.startsWith("rid-" + other[0] + "\t")));
	}

	@Test
	public void receivedMessagesFillTheInboxAndItsBadge() throws Exception {
		HomeActivity activity = registered();
		// Two sends from other devices are expected to give two sessions and two rows with repled
		// '0', and the countBox label must then read 2.
		otherDeviceSends("one".getBytes("UTF-8"), Account.getDeviceId());
		otherDeviceSends("two".getBytes("UTF-8"), Account.getDeviceId());
		Core.getMessage(activity);
		drive(() -> DBUtil.getCnt("sessList", "1=1") == 2);
		assertEquals(2, DBUtil.getCnt("talkHistory", "repled='0'"));
		assertEquals("2", ((com.raltavex.util.ATextView) ViewUtil.getChildViewWithHandleName(
				(AView) ViewUtil.getChildViewWithHandleName(activity.windowNew, "countBox"), "label")).getText().toString());
	}

	@Test
	public void inboxPlayerPlaysMarksAndDeletes() throws Exception {
		HomeActivity activity = registered();
		String other = otherDeviceSends("listen".getBytes("UTF-8"), Account.getDeviceId());
		Core.getMessage(activity);
		drive(() -> DBUtil.getCnt("sessList", "1=1") == 1);
		activity.openWindow("box");
		View messageSet = (View) ViewUtil.getChildViewWithHandleName(activity.windowBox, "messageSet");
		// The messageSet view's pocket holds the JSON of the message on screen, which is how the
		// tests learn who sent it.
		JSONObject shown = (JSONObject) ((AView) messageSet).pocket;
		assertEquals(other, shown.getString("sender"));

		image(messageSet, "img_play").performClick();
		// With arguments false and true, voiceFilePathTransfer gives the local path the played
		// voice is cached at; the file must appear and hold the bytes that were sent.
		File cached = new File(Core.voiceFilePathTransfer(shown.getString("message"), false, true));
		drive(cached::isFile);
		assertEquals("listen", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));

		image(messageSet, "img_remove").performClick();
		// The delete confirmation is answered by the button whose text is caption 05.
		button(activity.stageBox, Caption.getCaption("05")).performClick();
		// getOrDefault covers the time before the sender has any queue; deleting must queue
		// REMOVETALK for the sender, drop the local rows and mark the conversation false on
		// SERVER.
		drive(() -> !SERVER.queues.getOrDefault(other, List.of()).isEmpty());
		assertEquals("REMOVETALK", SERVER.queues.get(other).get(0).get("message"));
		drive(() -> DBUtil.getCnt("talkHistory", "sender='" + other + "'") == 0);
		assertFalse(SERVER.conversations.get(HomeActivity.makeSessionTitle(Account.getDeviceId(), other)));
	}

	@Test
	public void inboxStepsThroughPeopleAndMessagesAndReportsALostVoice() throws Exception {
		HomeActivity activity = registered();
		String first = otherDeviceSends("first".getBytes("UTF-8"), Account.getDeviceId());
		String[] other = otherDevice();
		String lost = send(other, "second".getBytes("UTF-8"), Account.getDeviceId());
		// Deleting the second sender's stored voice on SERVER makes that message's download fail,
		// which the inbox is expected to report with caption 67's toast.
		new File(new File(server.StandInRunner.folder(), "voicedata"), lost).delete();
		Core.getMessage(activity);
		drive(() -> DBUtil.getCnt("sessList", "1=1") == 2);
		activity.openWindow("box");
		assertEquals(first, shownSender(activity));
		// With one message per person, stepping back gives caption 46 and stepping forward gives
		// caption 47.
		image(messageSet(activity), "img_prev").performClick();
		drive(() -> ShadowToast.showedToast(Caption.getCaption("46")));
		image(messageSet(activity), "img_next").performClick();
		drive(() -> ShadowToast.showedToast(Caption.getCaption("47")));

		image(messageSet(activity), "img_person_next").performClick();
		assertEquals(other[0], shownSender(activity));
		drive(() -> ShadowToast.showedToast(Caption.getCaption("67")));
		image(messageSet(activity), "img_person_next").performClick();
		// Moving to the next person past the second one wraps back to the first sender.
		assertEquals("past the last person it wraps", first, shownSender(activity));
	}

	@Test
	public void aMissedRowIsReplayedIntoItsSession() throws Exception {
		HomeActivity activity = registered();
		String[] other = otherDevice();
		send(other, "one".getBytes("UTF-8"), Account.getDeviceId());
		Core.getMessage(activity);
		drive(() -> DBUtil.getCnt("talkHistory", "1=1") == 1);
		// A row in the JSON form the app reads from missingData; getMessage must insert it into
		// talkHistory and delete the file.
		JSONObject missed = new JSONObject().put("autoagreeshare", "0").put("sesstitle", HomeActivity.makeSessionTitle(Account.getDeviceId(), other[0])).put("message", "missed.3gp")
				.put("sender", other[0]).put("receiver", Account.getDeviceId()).put("date", "2026.12.16.10.00.00").put("firstmsg", "0").put("repled", "0");
		File file = new File(Const.FILEPATH_ROOT + "/missingData/missed");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), missed.toString().getBytes("UTF-8"));
		Core.getMessage(activity);
		drive(() -> !file.exists());
		assertEquals(1, DBUtil.getCnt("talkHistory", "message='missed.3gp'"));
	}

	@Test
	public void theInboxRepairsASessionWhoseEarlierRowIsOutOfPlace() throws Exception {
		HomeActivity activity = registered();
		String me = Account.getDeviceId(), other = com.raltavex.util.StringUtil.getMD5Hash("partner");
		String title = HomeActivity.makeSessionTitle(me, other);
		// Both rows are inserted directly: a first message from me at 10:00 and the partner's
		// reply at 10:05, each with repled '0'.
		String insert = "insert into talkHistory (sesstitle, message, sender, receiver, date, firstmsg, repled) values ('" + title + "', ";
		DBUtil.query(insert + "'a.3gp', '" + me + "', '" + other + "', '2026.12.16.10.00.00', '1', '0')");
		DBUtil.query(insert + "'b.3gp', '" + other + "', '" + me + "', '2026.12.16.10.05.00', '0', '0')");
		activity.openWindow("box");
		// Opening the inbox must set the earlier row, which already has a reply, to REPLED_DONE.
		assertEquals(1, DBUtil.getCnt("talkHistory", "message='a.3gp' and repled='" + Const.REPLED_DONE + "'"));
	}

	/**
	 * Looked up again on each call rather than held, so callers see whatever view currently
	 * carries the handle.
	 */
	static View messageSet(HomeActivity activity) {
		return (View) ViewUtil.getChildViewWithHandleName(activity.windowBox, "messageSet");
	}

	static String shownSender(HomeActivity activity) throws Exception {
		return ((JSONObject) ((AView) messageSet(activity)).pocket).getString("sender");
	}
}
