/*
 * Exercises calls that reach past the app's own screens: share requests and voice links through
 * the test server, dump data filling the session and talk tables, the link helper's send intent,
 * language-dependent captions and names, the date picker's fixed title, the sample edit box, and
 * notification channels. Most tests start from registered() and then check a side effect: a toast,
 * a server queue, the clipboard, a table count or a view's parent.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.raltavex.util.AEditText;
import com.raltavex.util.AView;
import com.raltavex.util.DBUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class PublicCallsTest extends Harness {
	@Test
	public void shareCallsReachTheServer() throws Exception {
		HomeActivity activity = registered();
		String[] other = otherDevice();
		// The other device sends me a message first, and the share request then names the session
		// built from both ids.
		send(other, "share me".getBytes("UTF-8"), Account.getDeviceId());
		String title = HomeActivity.makeSessionTitle(Account.getDeviceId(), other[0]);
		Core.requestShare(activity, new JSONObject().put("sesstitle", title));
		drive(() -> ShadowToast.showedToast(Caption.getCaption("81")));
		// The request arrives as the first message in the other device's server queue, with
		// REQUESTSHARE as its message.
		assertEquals("REQUESTSHARE", SERVER.queues.get(other[0]).get(0).get("message"));

		// shareVoice takes a path relative to agreed/, so the voice file is written under
		// FILEPATH_ROOT/agreed before the call.
		File voice = new File(Const.FILEPATH_ROOT + "/agreed/20261216/10/voc_mine.3gp");
		voice.getParentFile().mkdirs();
		Files.write(voice.toPath(), "my voice".getBytes("UTF-8"));
		Core.shareVoice(activity, "20261216/10/voc_mine.3gp");
		drive(() -> ShadowToast.showedToast(Caption.getCaption("84")));
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		String text = clip.getPrimaryClip().getItemAt(0).getText().toString();
		// The clipboard text may hold words before the link, so the substring starts at the host's
		// vdt query; opening that URL must return the bytes written above.
		String link = text.substring(text.indexOf(Const.SERVERHOST2 + "/?vdt="));
		try (java.io.InputStream shared = new java.net.URL(link).openStream()) {
			assertEquals("my voice", new String(shared.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void dumpDataFillsTheLists() throws Exception {
		HomeActivity activity = registered();
		View button = new View(activity);
		new InsertDumpsClickListener(null).onClick(button);
		// The listener, built with a null argument, inserts 30 sessions; createDumpDataForTest(2)
		// then adds two more, and the test expects 32 sessions and 32 unanswered talk rows, one
		// per session.
		drive(() -> DBUtil.getCnt("sessList", "1=1") == 30);
		ControlTalkData.createDumpDataForTest(2);
		assertEquals(32, DBUtil.getCnt("sessList", "1=1"));
		assertEquals(32, DBUtil.getCnt("talkHistory", "repled='0'"));
	}

	@Test
	public void kakaoLinkOpensASendIntent() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The arguments are the link, the message, the app id, the version, the name and the
		// encoding; the started ACTION_SEND intent carries the message as msg and type=link in its
		// data URI.
		KakaoLink.getLink(activity).openKakaoLink(activity, "https://x.example/a", "hello", "app.id", "1.0", "Name", "UTF-8");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		String uri = sent.getData().toString();
		assertTrue(uri.startsWith("kakaolink://sendurl?"));
		assertTrue(uri.contains("msg=hello") && uri.contains("type=link"));
	}

	@Test
	public void namesAndCaptionsFollowTheLanguage() throws Exception {
		// The code is picked from the comma-framed list by the device locale: en here, ko under
		// the ko qualifier below.
		assertEquals("en", Language.getLanguageCode(",en,ko,ja,"));
		assertEquals("Do you want to exit?", Caption.getCaption("61"));
		// The seed is 32 hex characters; a 5-character string yields an empty name.
		String seed = "00ab" + "0123456789abcdef0123456789ab";
		assertEquals("White Seal", Naming.getName(seed, org.robolectric.RuntimeEnvironment.getApplication()));
		assertEquals("", Naming.getName("short", org.robolectric.RuntimeEnvironment.getApplication()));
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanReadsTheKoreanPacks() throws Exception {
		assertEquals("ko", Language.getLanguageCode(",en,ko,ja,"));
		assertEquals("종료하시겠습니까?", Caption.getCaption("61"));
		assertEquals("하얀 물개", Naming.getName("00ab" + "0123456789abcdef0123456789ab", org.robolectric.RuntimeEnvironment.getApplication()));
	}

	@Test
	public void datePickerKeepsItsTitle() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyDatePickerDialog picker = new MyDatePickerDialog(activity, null, 2000, 0, 1);
		picker.setPermanentTitle("Birth date");
		picker.show();
		// updateDate and onDateChanged both run after setPermanentTitle, and the shown title must
		// still be the permanent text.
		picker.updateDate(1990, 5, 5);
		picker.onDateChanged(picker.getDatePicker(), 1990, 5, 5);
		assertEquals("Birth date", shadowOf(picker).getTitle().toString());
	}

	@Test
	public void sampleEditBoxOpensAndClosesWithText() throws Exception {
		HomeActivity activity = registered();
		// The sample cell is added as the last child of stageBox; clicking it registers editBox
		// and btnRoll in Const.hBox.
		Sample.AEditText3(activity.stageBox);
		AView cell = (AView) activity.stageBox.getChildAt(activity.stageBox.getChildCount() - 1);
		cell.performClick();
		AEditText edit = (AEditText) Const.hBox.get("editBox");
		AView roll = (AView) Const.hBox.get("btnRoll");
		// The first roll click attaches the edit box; once it holds text, the second click
		// detaches both the edit box and the roll button.
		roll.performClick();
		assertNotNull(edit.getParent());
		edit.setText("some words");
		roll.performClick();
		assertEquals(null, edit.getParent());
		assertEquals(null, roll.getParent());
	}

	@Test
	public void notificationChannelIsMadeOnce() throws Exception {
		Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		// The check reports true before makeChannel and false after, and getChannel then returns
		// the channel under the given name.
		assertTrue(NotificationControl.checkNotificationChannelIsNull("chan", ctx));
		NotificationControl.makeChannel("chan", "Channel", "about", Color.RED, ctx);
		assertFalse(NotificationControl.checkNotificationChannelIsNull("chan", ctx));
		assertEquals("Channel", NotificationControl.getChannel("chan", ctx).getName().toString());
	}
}
