/*
 * Drives the push service by hand, through onNewToken and through onMessageReceived fed by push().
 * It checks that a new token is stored and reaches the server account, and that a push while
 * paused fetches the file into talkHistory and raises one notification. It also checks that
 * nothing is shown while the app is open, while notifications are off or in replyMode, and that
 * the last new message is sent again on pause and on a push.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.raltavex.util.DBUtil;
import com.raltavex.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends Harness {
	/** What the push service delivers for a message that sender's app relayed to me. */
	static RemoteMessage push(String sender, String file, String modeName) throws Exception {
		JSONObject chkcode = new JSONObject().put("message", StringUtil.getURLEncode(file)).put("sentTime", "2026.12.16.10.00.00")
				.put("sender", sender).put("userTo", Account.getDeviceId()).put("version", Const.APPVERSION).put("modeName", modeName);
		Map<String, String> data = new HashMap<>();
		data.put("msg", StringUtil.getURLEncode(chkcode.toString()));
		return new RemoteMessage(data);
	}

	@Test
	public void aNewTokenIsKeptAndReachesTheServer() throws Exception {
		HomeActivity activity = registered();
		Robolectric.setupService(FireBaseMessagingService.class).onNewToken("token-2");
		assertEquals("token-2", FireBaseMessagingService.getStoredToken(activity));
		String me = Account.getDeviceId();
		drive(() -> {
			// Reads of SERVER's maps are synchronized on SERVER, here and in sentBy.
			synchronized (SERVER) {
				return "token-2".equals(SERVER.accounts.get(me).rid);
			}
		});
	}

	@Test
	public void aPushInTheBackgroundFetchesAndNotifies() throws Exception {
		HomeActivity activity = registered();
		FireBaseMessagingService service = Robolectric.setupService(FireBaseMessagingService.class);
		String[] other = otherDevice();
		String file = send(other, "ping".getBytes("UTF-8"), Account.getDeviceId());
		// Pausing the activity puts the app in the background, which the push needs before it may
		// notify.
		activity.onPause();
		service.onMessageReceived(push(other[0], file, "newMode"));
		drive(() -> DBUtil.getCnt("talkHistory", "sender='" + other[0] + "'") == 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void aPushIsNotShownWhileTheAppIsOpenOrNotificationsAreOff() throws Exception {
		HomeActivity activity = registered();
		FireBaseMessagingService service = Robolectric.setupService(FireBaseMessagingService.class);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		String[] other = otherDevice();
		// The first push comes while the activity is resumed, the second with optionNoti set to 1,
		// the third in replyMode; none of them may leave a notification.
		service.onMessageReceived(push(other[0], "x.3gp", "newMode"));
		activity.onPause();
		Config.put("optionNoti", "1");
		service.onMessageReceived(push(other[0], "x.3gp", "newMode"));
		Config.put("optionNoti", "");
		service.onMessageReceived(push(other[0], "x.3gp", "replyMode"));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void theLastNewMessageIsSentAgainOnPauseAndOnPush() throws Exception {
		// autoSendRate is set on SERVER for this test only and cleared in finally, so later tests
		// start from the empty value.
		SERVER.autoSendRate = "1";
		try {
			HomeActivity activity = registered();
			String[] other = otherDevice();
			// Fixing the target makes the new message go to the other device.
			Const.fixedNewMessageTarget = other[0];
			TalkTest.recorded("again and again");
			Core.uploadVoiceFile(activity, null, "newMode");
			// Confirming the alert sends the recording; lastSent turning non-empty marks the first
			// send.
			latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			drive(() -> !Config.get("lastSent").equals(""));
			String me = Account.getDeviceId();
			activity.onPause();
			// The count goes from one after the first send to two after the pause and three after
			// the push.
			drive(() -> sentBy(me) == 2);
			Robolectric.setupService(FireBaseMessagingService.class).onMessageReceived(push(other[0], "x.3gp", "newMode"));
			drive(() -> sentBy(me) == 3);
		} finally {
			SERVER.autoSendRate = "";
		}
	}

	/**
	 * Counts every queued message, across all device queues, whose sender is id.
	 */
	static long sentBy(String id) {
		synchronized (SERVER) {
			return SERVER.queues.values().stream().flatMap(java.util.List::stream).filter(m -> m.get("sender").equals(id)).count();
		}
	}
}
