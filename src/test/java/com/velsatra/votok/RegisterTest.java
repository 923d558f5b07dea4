/*
 * Walks registration from the first launch: birth year and grant, the terms screen with its check
 * lines, phone verification through the SMS outbox file the server writes, and the screens for a
 * refused device, an unreachable host and a maintenance notice. Static helpers bring later tests
 * to each stage: atTerms, confirmTerms and atPhoneAuth build on one another, and typeAndPress
 * drives the phone form. Every view is found by its handle name under stageBox.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import com.raltavex.util.AEditText;
import com.raltavex.util.ATextView;
import com.raltavex.util.AView;
import com.raltavex.util.FButton;
import com.raltavex.util.ViewUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInRunner;

public class RegisterTest extends Harness {
	/**
	 * Returns the check line whose handle name is KISAPRIVACY_ followed by nickname; its last
	 * child is the box the tests tap.
	 */
	static AView line(HomeActivity a, String nickname) {
		return (AView) ViewUtil.getChildViewWithHandleName(a.stageBox, "KISAPRIVACY_" + nickname);
	}

	/**
	 * Picks a birth year 30 years back and grants, leaving the activity at the terms screen.
	 */
	static HomeActivity atTerms() throws Exception {
		HomeActivity activity = launch();
		pickBirthYearsAgo(activity, 30);
		grant(activity);
		return activity;
	}

	/**
	 * Ticking the modu line and then pressing terms_dong2handa agrees to every line at once.
	 */
	static void confirmTerms(HomeActivity activity) {
		AView all = line(activity, "modu");
		all.getChildAt(all.getChildCount() - 1).performClick();
		((View) ViewUtil.getChildViewWithHandleName(activity.stageBox, "terms_dong2handa")).performClick();
	}

	@Test
	public void termsNeedEveryLineAndShowTheirPages() throws Exception {
		HomeActivity activity = atTerms();
		AView age = line(activity, "age");
		// Ticking only the age line leaves modu unticked, so the agree button shows caption 158 in
		// an alert instead of moving on.
		age.getChildAt(age.getChildCount() - 1).performClick();
		assertTrue(HomeActivity.isChecked((AView) age.pocket));
		assertFalse(HomeActivity.isChecked((AView) line(activity, "modu").pocket));
		((View) ViewUtil.getChildViewWithHandleName(activity.stageBox, "terms_dong2handa")).performClick();
		assertEquals(Caption.getCaption("158"), shadowOf(latestAlert()).getMessage().toString());

		AView privacy = line(activity, "privacy");
		// Tapping the privacy line opens its page, titled caption 163, and the button labelled
		// caption 161 closes it again.
		privacy.getChildAt(privacy.getChildCount() - 1).performClick();
		assertEquals(Caption.getCaption("163"), ((ATextView) ViewUtil.getChildViewWithHandleName(activity.stageBox, "paper_page_headtitle")).getText().toString());
		button(activity.stageBox, Caption.getCaption("161")).performClick();
		assertNull(ViewUtil.getChildViewWithHandleName(activity.stageBox, "paper_page_headtitle"));

		confirmTerms(activity);
		// Once loaded, the check lines are gone and isAgreedWithTerms reports true.
		drive(() -> App.properlyLoaded);
		assertTrue(HomeActivity.getChecklines(activity.stageBox).isEmpty());
		assertTrue(activity.isAgreedWithTerms());
	}

	@Test
	public void registeringKeepsTheServersInitDataAndAsksForThePhone() throws Exception {
		HomeActivity activity = registered();
		assertTrue(SERVER.accounts.containsKey(Account.getDeviceId()));
		// The c2dm server list comes from the server's init data, so it carries SERVER.url(); the
		// error voice size equals the length of playerror.3gp in the server folder.
		assertEquals(SERVER.url() + "/c2dm/index.php?mode=getauthkey", HomeActivity.getInitData("c2dmserverlist"));
		assertEquals(String.valueOf(new File(StandInRunner.folder(), "playerror.3gp").length()), Const.SIZEOFERRORVOICEFILE);
		assertEquals("", Config.get("optionfreelanguage"));
		assertEquals(View.VISIBLE, activity.windowNew.getVisibility());
		assertEquals(View.GONE, activity.areaAd.getVisibility());
		// Registration ends on an alert titled caption 134, which atPhoneAuth accepts.
		assertNotNull(alertTitled(Caption.getCaption("134")));
	}

	@Test
	public void anIdIsMadeWithoutExternalStorageAndABadStoredOneIsReplaced() throws Exception {
		// With external storage state unknown the id still has 32 characters; a stored 5-character
		// id is replaced on the next launch once myId is cleared.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		registered();
		assertEquals(32, Account.getDeviceId().length());
		Config.put("deviceId", "short");
		Const.myId = null;
		launch();
		assertEquals(32, Account.getDeviceId().length());
	}

	/**
	 * Fills the number field and presses the form's button; the same button sends either the
	 * number or the code, and its label changes once a code has been sent.
	 */
	static void typeAndPress(HomeActivity activity, String text) {
		((AEditText) ViewUtil.getChildViewWithHandleName(activity.stageBox, "pa_nunber_text")).setText(text);
		((FButton) ViewUtil.getChildViewWithHandleName(activity.stageBox, "pa_get_btn")).performClick();
	}

	static HomeActivity atPhoneAuth() throws Exception {
		HomeActivity activity = registered();
		// Idling the main looper after accepting the alert lets the terms screen appear before
		// confirmTerms taps it.
		alertTitled(Caption.getCaption("134")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		confirmTerms(activity);
		drive(() -> ViewUtil.getChildViewWithHandleName(activity.stageBox, "pa_get_btn") != null);
		return activity;
	}

	@Test
	public void phoneVerificationSendsACodeAndChecksIt() throws Exception {
		HomeActivity activity = atPhoneAuth();
		typeAndPress(activity, "01012345678");
		drive(() -> "인증하기".equals(((FButton) ViewUtil.getChildViewWithHandleName(activity.stageBox, "pa_get_btn")).getLabelView().getText().toString()));
		List<String> sms = Files.readAllLines(new File(StandInRunner.folder(), "sms-outbox.txt").toPath());
		// The server appends one tab-separated line per SMS, and the second field of the last line
		// is the code.
		String code = sms.get(sms.size() - 1).split("\t")[1];

		// The wrong code must differ from the real one: 111111 when the code is 000000, otherwise
		// 000000.
		typeAndPress(activity, code.equals("000000") ? "111111" : "000000");
		drive(() -> ShadowToast.showedToast("올바르지 않은 번호입니다"));
		typeAndPress(activity, code);
		drive(() -> ShadowToast.showedToast(Caption.getCaption("137")));
		// After success the server keeps the number for this device and the pa_screen view is
		// removed.
		assertEquals("01012345678", SERVER.phones.get(Account.getDeviceId()));
		assertNull(ViewUtil.getChildViewWithHandleName(activity.stageBox, "pa_screen"));
	}

	@Test
	public void phoneRequestsTheServerRefusesAreExplained() throws Exception {
		HomeActivity activity = atPhoneAuth();
		// A 5-digit input is refused as a malformed number.
		typeAndPress(activity, "12345");
		drive(() -> ShadowToast.showedToast("전화번호 형식이 올바르지 않습니다"));

		File outbox = new File(StandInRunner.folder(), "sms-outbox.txt");
		File moved = new File(StandInRunner.folder(), "sms-outbox.kept");
		// Replacing the outbox file with a directory makes the server's SMS write fail, so the
		// request is reported as failed; finally removes the directory and puts the file back for
		// later requests and tests.
		outbox.renameTo(moved);
		outbox.mkdir();
		try {
			typeAndPress(activity, "01099998888");
			drive(() -> ShadowToast.showedToast("인증번호 요청이 실패했습니다"));
		} finally {
			outbox.delete();
			moved.renameTo(outbox);
		}
		typeAndPress(activity, "01099998888");
		drive(() -> "인증하기".equals(((FButton) ViewUtil.getChildViewWithHandleName(activity.stageBox, "pa_get_btn")).getLabelView().getText().toString()));
		// Reopening the form and asking again right away hits the resend wait, whose toast ends
		// with the seconds-to-wait text.
		activity.removePhoneAuth();
		activity.showPhoneAuth(Const.AUTHFORM_NUMBER_RECIEVE, 0);
		typeAndPress(activity, "01099998888");
		drive(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("초 후에 인증번호를 받기를 다시 시도해주세요"));

		// With the number already stored as verified on the server, the request is answered with
		// the already-verified toast.
		SERVER.phones.put(Account.getDeviceId(), "01099998888");
		typeAndPress(activity, "01099998888");
		drive(() -> ShadowToast.showedToast("이미 인증된 분입니다"));
	}

	@Test
	public void aRefusedDeviceIsOfferedAResetAndThenStartsAsNew() throws Exception {
		HomeActivity activity = atTerms();
		String oldId = Account.getDeviceId();
		// Registering this id first with another key makes the server refuse the device's own key,
		// which leads to connectFailBtn with caption 56; pressing it shows caption 60, and the
		// next launch makes a new 32-character id.
		post(Const.API_REGISTER, "deviceId", oldId, "authkey", com.raltavex.util.StringUtil.getMD5Hash("another key"), "country", "kr");
		confirmTerms(activity);
		drive(() -> ViewUtil.getChildViewWithHandleName(activity.stageBox, "connectFailBtn") != null);
		assertEquals(Caption.getCaption("56"), ((ATextView) ViewUtil.getChildViewWithHandleName(activity.stageBox, "connectFailMsg")).getText().toString());
		((View) ViewUtil.getChildViewWithHandleName(activity.stageBox, "connectFailBtn")).performClick();
		assertEquals(Caption.getCaption("60"), ((ATextView) ViewUtil.getChildViewWithHandleName(activity.stageBox, "connectFailMsg")).getText().toString());
		// Started again in the same process, as the launcher does while Android keeps it.
		launch();
		assertNotEquals(oldId, Account.getDeviceId());
		assertEquals(32, Account.getDeviceId().length());
	}

	@Test
	public void aFailedRegistrationOffersARetry() throws Exception {
		HomeActivity activity = atTerms();
		String host = Const.SERVER_HOST;
		// Pointing SERVER_HOST at a path the server lacks makes registration fail; the host is
		// restored in finally, so the retry button (caption 59) then succeeds and properlyLoaded
		// turns true.
		Const.SERVER_HOST = SERVER.url() + "/gone";
		try {
			confirmTerms(activity);
			drive(() -> ViewUtil.getChildViewWithHandleName(activity.stageBox, "connectsFailButton") != null);
		} finally {
			Const.SERVER_HOST = host;
		}
		assertEquals(Caption.getCaption("41"), ((ATextView) ViewUtil.getChildViewWithHandleName(activity.stageBox, "connectsFailTitle")).getText().toString());
		assertEquals(Caption.getCaption("58"), ((ATextView) ViewUtil.getChildViewWithHandleName(activity.stageBox, "connectsFailBody")).getText().toString());
		button(activity.stageBox, Caption.getCaption("59")).performClick();
		drive(() -> App.properlyLoaded);
	}

	@Test
	public void duringMaintenanceTheServersNoticeIsShown() throws Exception {
		HomeActivity activity = atTerms();
		File notice = new File(StandInRunner.folder(), "notice.json");
		String en = "{\"title\":\"Maintenance\",\"body\":\"Back at noon\",\"button\":\"Retry\"}";
		// The notice holds the same title, body and button for en, ko and ja; while notice.json
		// exists, registration shows its title and body, offers no retry button and never sets
		// properlyLoaded.
		Files.write(notice.toPath(), ("{\"en\":" + en + ",\"ko\":" + en + ",\"ja\":" + en + "}").getBytes("UTF-8"));
		try {
			confirmTerms(activity);
			drive(() -> ViewUtil.getChildViewWithHandleName(activity.stageBox, "connectsFailBody") != null);
		} finally {
			notice.delete();
		}
		assertEquals("Maintenance", ((ATextView) ViewUtil.getChildViewWithHandleName(activity.stageBox, "connectsFailTitle")).getText().toString());
		assertEquals("Back at noon", ((ATextView) ViewUtil.getChildViewWithHandleName(activity.stageBox, "connectsFailBody")).getText().toString());
		assertNull(ViewUtil.getChildViewWithHandleName(activity.stageBox, "connectsFailButton"));
		assertFalse(App.properlyLoaded);
	}
}
