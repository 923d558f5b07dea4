/*
 * Runs the conversation list and conversation screens of a registered app by clicking their views.
 * A second device registers and sends over HTTP, and conversationWith fetches its message until
 * one sessList row exists. openList and openTalk click the history icon or a session line, then
 * drive the looper until HistorySession or HistoryTalk hands back its view. The tests then check
 * the database, the messages queued on the server for the other device, and the records the server
 * keeps.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.raltavex.util.AdvancedScrollView;
import com.raltavex.util.AView;
import com.raltavex.util.DBUtil;
import com.raltavex.util.ViewUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends Harness {
	/** A conversation that another device opens with the app; gives that device's id and key. */
	static String[] conversationWith(HomeActivity activity) throws Exception {
		String[] other = otherDevice();
		// The target is this app's own id, so the message opens a new conversation here.
		send(other, "hi there".getBytes("UTF-8"), Account.getDeviceId());
		Core.getMessage(activity);
		// The answer reaches the app through the main looper, so drive keeps it running until the
		// session is stored.
		drive(() -> DBUtil.getCnt("sessList", "1=1") == 1);
		return other;
	}

	static AdvancedScrollView openList(HomeActivity activity) throws Exception {
		image(activity.windowNew, "img_ahistory").performClick();
		drive(() -> HistorySession.getSessionHistoryView(activity) != null);
		return HistorySession.getSessionHistoryView(activity);
	}

	/** Opens the conversation list, then the conversation with that partner. */
	static AdvancedScrollView talkWith(HomeActivity activity, String partner) throws Exception {
		openList(activity);
		return openTalk(activity, HomeActivity.makeSessionTitle(Account.getDeviceId(), partner));
	}

	static AdvancedScrollView openTalk(HomeActivity activity, String title) throws Exception {
		HistorySession.getLineView(title, activity).performClick();
		drive(() -> HistoryTalk.getTalkHistoryView(activity) != null);
		return HistoryTalk.getTalkHistoryView(activity);
	}

	@Test
	public void conversationListPagesStarsAndOpens() throws Exception {
		HomeActivity activity = registered();
		Core.insertDumps(activity);
		// Waits for the 30 sessions that insertDumps puts in.
		drive(() -> DBUtil.getCnt("sessList", "1=1") == 30);
		AdvancedScrollView list = openList(activity);
		int shown = list.lineBox.size();
		// The first page shows some of them, but not all 30.
		assertTrue(shown > 0 && shown < 30);
		HistorySession.loadMore(activity);
		drive(() -> list.lineBox.size() > shown);

		// The oldest session is picked, and the wait below loads pages until all 30 lines, its own
		// included, are shown.
		String title = DBUtil.query("select sesstitle from sessList order by date asc limit 1").getJSONObject(0).getString("sesstitle");
		HistorySession.loadMore(activity);
		HistorySession.loadMore(activity);
		drive(() -> list.lineBox.size() == 30);
		((View) ViewUtil.getChildViewWithHandleName(HistorySession.getLineView(title, activity), "starBox")).performClick();
		assertEquals(1, ControlTalkData.getSessListValue(title, "stared"));

		AdvancedScrollView talk = openTalk(activity, title);
		assertEquals(title, HistoryTalk.getCurrentSessionTitle(activity));
		// The seq of a row in that session identifies its line in the conversation view.
		String seq = DBUtil.query("select seq from talkHistory where sesstitle='" + title + "'").getJSONObject(0).getString("seq");
		assertNotNull(HistoryTalk.getLineView(seq, talk));
	}

	@Test
	public void aSessionRowThatCannotBeShownIsSkipped() throws Exception {
		HomeActivity activity = registered();
		conversationWith(activity);
		// A row whose session title is just "short" joins the table but gets no line, so only the
		// real conversation is listed.
		DBUtil.query("insert into talkHistory (sesstitle, message, sender, receiver, date, firstmsg, repled) values ('short', 'm.3gp', 'a', 'b', '9999', '1', '0')");
		assertEquals(1, openList(activity).lineBox.size());
	}

	@Test
	public void conversationViewStarsReportsAndRepliesToALine() throws Exception {
		HomeActivity activity = registered();
		String[] other = conversationWith(activity);
		String title = HomeActivity.makeSessionTitle(Account.getDeviceId(), other[0]);
		AdvancedScrollView talk = talkWith(activity, other[0]);

		((View) image(talk, "img_staron_white").getParent()).performClick();
		assertEquals(1, ControlTalkData.getSessListValue(title, "stared"));

		image(talk, "img_report_white").performClick();
		// The report is confirmed with the caption 03 button. The test then waits for a record
		// that starts with this device's id and names the session.
		button(activity.stageBox, Caption.getCaption("03")).performClick();
		drive(() -> kept("reports.txt").stream().anyMatch(r -> r.startsWith(Account.getDeviceId()) && r.contains(title)));

		image(talk, "img_reply").performClick();
		// Replying needs a permission, which grant gives before the recording controls appear.
		grant(activity);
		drive(() -> ViewUtil.getChildViewWithHandleName(activity.stageBox, "recSet") != null);
	}

	@Test
	public void deletingAConversationTellsThePartner() throws Exception {
		HomeActivity activity = registered();
		String[] other = conversationWith(activity);
		String title = HomeActivity.makeSessionTitle(Account.getDeviceId(), other[0]);
		AdvancedScrollView talk = talkWith(activity, other[0]);
		image(talk, "img_remove_white").performClick();
		// Confirming removal queues REMOVETALK for the partner and deletes the session's rows.
		button(activity.stageBox, Caption.getCaption("05")).performClick();
		drive(() -> !SERVER.queues.getOrDefault(other[0], List.of()).isEmpty());
		assertEquals("REMOVETALK", SERVER.queues.get(other[0]).get(0).get("message"));
		drive(() -> DBUtil.getCnt("talkHistory", "sesstitle='" + title + "'") == 0);
	}

	@Test
	public void aShareRequestIsAnsweredAndTheShareButtonExplainsItself() throws Exception {
		HomeActivity activity = registered();
		String[] other = conversationWith(activity);
		String title = HomeActivity.makeSessionTitle(Account.getDeviceId(), other[0]);
		openList(activity);
		// The other device asks to share over HTTP, and getMessage then brings in the request,
		// which sets rshare.
		post(Const.API_REQUESTSHARE, "deviceId", other[0], "authkey", other[1], "sesstitle", title);
		Core.getMessage(activity);
		drive(() -> ControlTalkData.getSessListValue(title, "rshare") == 1);
		AdvancedScrollView talk = openTalk(activity, title);
		// While sharing is disabled, tapping the share image shows the caption 139 toast.
		image(talk, "img_share_disable").performClick();
		drive(() -> ShadowToast.showedToast(Caption.getCaption("139")));

		drive(() -> button(activity.stageBox, Caption.getCaption("100")) != null);
		// Agreeing queues AGREESHARE for the partner, sets agrs and clears rshare.
		button(activity.stageBox, Caption.getCaption("100")).performClick();
		drive(() -> SERVER.queues.getOrDefault(other[0], List.of()).stream().anyMatch(m -> m.get("message").equals("AGREESHARE")));
		drive(() -> ControlTalkData.getSessListValue(title, "agrs") == 1);
		assertEquals(0, ControlTalkData.getSessListValue(title, "rshare"));
	}
}
