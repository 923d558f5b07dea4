package com.velsatra.votok;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandInRunner;
import server.StandInServer;

/**
 * What Android and the other devices do around the app in the tests: launching, permission
 * answers, the main looper, and a second account that talks to the server over plain HTTP.
 */
@RunWith(StandInRunner.class)
public abstract class Harness {
	static final StandInServer SERVER = StandInRunner.SERVER;

	/** The app keeps its database and flags in statics; each test starts from none. */
	@After
	public void forgetAppStatics() throws InterruptedException {
		// The app's request threads end first: a late one would open this test's database again
		// (DBUtil.query connects when there is no connection) and hand it to the next test.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Thread-")) t.join(10_000);
		// A recording left going would keep posting its timer ticks into the next test.
		if (HomeActivity.mContext != null) HomeActivity.mContext.releaseRec();
		if (Const.dbConnection != null) Const.dbConnection.close();
		Const.dbConnection = null;
		App.mDatabaseHelper = null;
		Const.appInitComplete = false;
		Const.namePack = null;
		Const.CONFIGFIELDADDED = false;
		Const.lockState = null;
		Const.myId = null;
		Const.fixedNewMessageTarget = "";
		App.properlyLoaded = false;
		App.tmpData = "";
	}

	/** Runs the main looper, with its clock, until the condition holds (or twenty seconds pass). */
	static void drive(Callable<Boolean> until) throws Exception {
		long end = System.currentTimeMillis() + 20_000;
		while (!until.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	static HomeActivity launch() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Answers the app's explanation with OK, then grants what it asks, as a user would. */
	static void grant(HomeActivity activity) throws Exception {
		drive(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		android.app.Activity a = activity;
		org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the date picker of the age check and sets a birth date that many years ago. */
	static void pickBirthYearsAgo(HomeActivity activity, int years) {
		((android.view.View) com.raltavex.util.ViewUtil.getChildViewWithHandleName(activity.stageBox, "birth_date_choose")).performClick();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		java.util.Calendar c = java.util.Calendar.getInstance();
		picker.updateDate(c.get(java.util.Calendar.YEAR) - years, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A first start as a user goes through it, up to a registered app: age, permission, terms, and
	 * the greeting closed.
	 */
	static HomeActivity registered() throws Exception {
		HomeActivity activity = launch();
		pickBirthYearsAgo(activity, 30);
		grant(activity);
		com.raltavex.util.AView all = HomeActivity.getModuChecklines(activity.stageBox);
		all.getChildAt(all.getChildCount() - 1).performClick();
		((android.view.View) com.raltavex.util.ViewUtil.getChildViewWithHandleName(activity.stageBox, "terms_dong2handa")).performClick();
		drive(() -> App.properlyLoaded);
		button(activity.stageBox, Caption.getCaption("96")).performClick();
		return activity;
	}

	/** A second device: a POST of form fields to the server, answered as text. */
	static String post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) new URL(SERVER.url() + path).openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		InputStream in = con.getResponseCode() < 300 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		in.transferTo(bos);
		return bos.toString("UTF-8");
	}

	/** Registers another device, as that device's app would; gives its id and auth key. */
	static String[] otherDevice() throws Exception {
		String id = com.raltavex.util.StringUtil.getMD5Hash("other" + System.nanoTime());
		String key = com.raltavex.util.StringUtil.getMD5Hash(id);
		post(Const.API_REGISTER, "deviceId", id, "authkey", key, "country", "kr", "registrationId", "rid-" + id);
		return new String[] {id, key};
	}

	/** That device uploads a voice file and sends it to target as a new message; gives the file name. */
	static String send(String[] device, byte[] voice, String target) throws Exception {
		String boundary = "b0undary";
		HttpURLConnection con = (HttpURLConnection) new URL(SERVER.url() + Const.API_UPLOADVOICEFILE).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = con.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"deviceId\"\r\n\r\n" + device[0] + "\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"authkey\"\r\n\r\n" + device[1] + "\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\"v.3gp\"\r\n\r\n").getBytes("UTF-8"));
			out.write(voice);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		con.getInputStream().transferTo(bos);
		String file = new JSONObject(bos.toString("UTF-8")).getString("filename");
		post(Const.API_SENDMESSAGE, "deviceId", device[0], "authkey", device[1], "message", file, "to", "", "modeName", "newMode",
				"myLanguage", "kr", "fixedNewMessageTarget", target);
		return file;
	}

	static String otherDeviceSends(byte[] voice, String target) throws Exception {
		String[] device = otherDevice();
		send(device, voice, target);
		return device[0];
	}

	/** The records the stand-in kept in that file of its folder, a line each. */
	static java.util.List<String> kept(String file) throws Exception {
		java.io.File f = new java.io.File(StandInRunner.folder(), file);
		return f.isFile() ? java.nio.file.Files.readAllLines(f.toPath()) : java.util.List.of();
	}

	/** The first view under root showing that drawable name. */
	static com.raltavex.util.AImageView image(android.view.View root, String name) {
		if (root instanceof com.raltavex.util.AImageView && name.equals(((com.raltavex.util.AImageView) root).normalImage)) return (com.raltavex.util.AImageView) root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				com.raltavex.util.AImageView found = image(((android.view.ViewGroup) root).getChildAt(i), name);
				if (found != null) return found;
			}
		return null;
	}

	/** The first FButton under root with that label. */
	static com.raltavex.util.FButton button(android.view.View root, String label) {
		if (root instanceof com.raltavex.util.FButton && label.equals(((com.raltavex.util.FButton) root).getLabelView().getText().toString())) return (com.raltavex.util.FButton) root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				com.raltavex.util.FButton found = button(((android.view.ViewGroup) root).getChildAt(i), label);
				if (found != null) return found;
			}
		return null;
	}

	static AlertDialog alertTitled(String title) {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
		return null;
	}

	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
}
