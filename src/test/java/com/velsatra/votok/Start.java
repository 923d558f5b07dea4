/*
 * Launches HomeActivity from a launcher intent against the server whose URL the votok.server
 * property gives, and answers every permission request the app makes. It runs the main looper in
 * 100 short rounds while answers from the server arrive. Afterwards it renders the decor view to
 * target/start-screen.png and prints every visible non-empty text. It is meant to be run by hand
 * to show the first screen, so it asserts nothing.
 */
package com.velsatra.votok;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Android's part around the app, against the server stand-in that -Dvotok.server names.
 * Launches HomeActivity from the launcher, grants what the app asks for, runs the main looper
 * while the server's answers land, then writes target/start-screen.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Fails before any launch when the property is unset.
		if (System.getProperty("votok.server") == null) throw new IllegalStateException("start the stand-in and give -Dvotok.server=<its URL>");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
		// Holds the last request already answered, compared by identity, so each request object is
		// granted once even though getLastRequestedPermission keeps returning it.
		ShadowActivity.PermissionsRequest answered = null;
		for (int i = 0; i < 100; i++) {
			// Each round advances the looper by 50 ms and then sleeps 20 ms of real time so
			// network threads can run: 100 rounds cover 5 s of looper time and at least 2 s of
			// wall time.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
			if (asked != null && asked != answered) {
				// The permissions are granted on the shadow application so later permission checks
				// pass, and the activity's result callback is then called directly with every
				// result set to granted.
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
				int[] results = new int[asked.requestedPermissions.length];
				Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
				activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
				answered = asked;
			}
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, since createBitmap rejects a width or height of
		// zero.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality argument has no effect on PNG, which is lossless.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		printTexts(root);
	}

	/**
	 * Prints texts in pre-order; a view that is INVISIBLE or GONE hides its whole subtree, and
	 * empty texts are skipped.
	 */
	static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
	}
}
