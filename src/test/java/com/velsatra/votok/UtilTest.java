/*
 * Tests the util views and helpers on their own. It covers AImageView loading from a drawable
 * name, a file path and an http URL, with a cache hit on the second load, and Network.http
 * reporting success, a server refusal and a failed connection through one handler. It also covers
 * regex removal of child views, pixel text sizes in FontFitTextView and AStringView's layout
 * requests. The last tests cover BScrollView's pull and bottom scroll, FileUtil.removeItem beside
 * a symbolic link, and the DBUtil schema helpers.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.raltavex.util.AImageView;
import com.raltavex.util.AStringView;
import com.raltavex.util.ATextView;
import com.raltavex.util.AView;
import com.raltavex.util.BScrollView;
import com.raltavex.util.DBUtil;
import com.raltavex.util.FileUtil;
import com.raltavex.util.FontFitTextView;
import com.raltavex.util.Network;
import com.raltavex.util.StringUtil;
import com.raltavex.util.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

public class UtilTest extends Harness {
	/**
	 * Each call builds a new activity, so every test gets its own parent and context.
	 */
	static RelativeLayout stage() {
		return new RelativeLayout(Robolectric.buildActivity(android.app.Activity.class).setup().get());
	}

	@Test
	public void imageViewShowsDrawablesFilesAndDownloads() throws Exception {
		RelativeLayout stage = stage();
		// A plain name such as img_rec resolves to a drawable resource.
		AImageView drawable = new AImageView(0, 0, 20, 20, stage.getContext(), "img_rec", "", "", null, null);
		assertNotNull(drawable.getDrawable());

		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		File png = new File(Const.FILEPATH_ROOT, "red.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AImageView file = new AImageView(0, 0, 8, 8, stage.getContext(), png.getAbsolutePath(), "", "", null, null);
		// A path to a PNG file loads that image; pixel (1,1) must be the red it was filled with.
		assertEquals(0xffff0000, ((BitmapDrawable) file.getDrawable()).getBitmap().getPixel(1, 1));

		String[] device = otherDevice();
		// The image is stored on SERVER as a voice file with an empty receiver, and the URL points
		// at that stored file.
		String url = Const.SERVERHOST2 + Const.API_VOICESTORAGEPATH + send(device, java.nio.file.Files.readAllBytes(png.toPath()), "");
		Hashtable<String, Object> through = new Hashtable<>();
		boolean[] loaded = new boolean[1];
		through.put("handler", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				loaded[0] = msg.what == 1;
			}
		});
		// The handler sets loaded only on what 1, and the downloaded file must then be cached
		// under the MD5 of the http URL.
		AImageView http = new AImageView(0, 0, 8, 8, stage.getContext(), url.replace("https://", "http://") + "\n1", "", "", null, through);
		drive(() -> loaded[0]);
		assertEquals(0xffff0000, ((BitmapDrawable) http.getDrawable()).getBitmap().getPixel(1, 1));
		assertTrue(new File(Const.FILEPATH_IMAGECACHE + StringUtil.getMD5Hash(url.replace("https://", "http://"))).isFile());

		Hashtable<String, Object> again = new Hashtable<>();
		Object[] shown = new Object[1];
		again.put("handler", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 1) shown[0] = ((Hashtable<?, ?>) msg.obj).get("imageView");
			}
		});
		// A second view with the same URL must report what 1 with itself as the imageView entry
		// and show the same red image.
		AImageView cached = new AImageView(0, 0, 8, 8, stage.getContext(), url.replace("https://", "http://") + "\n1", "", "", null, again);
		drive(() -> shown[0] != null);
		assertSame(cached, shown[0]);
		assertEquals(0xffff0000, ((BitmapDrawable) cached.getDrawable()).getBitmap().getPixel(1, 1));
	}

	@Test
	public void networkReportsRefusalsAndFailuresAsErrors() throws Exception {
		// Slots are indexed by msg.what, and each request passes its loop index as handlerMode, so
		// results from the three requests never overwrite each other.
		Hashtable<String, Object>[] got = new Hashtable[3];
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got[msg.what] = (Hashtable<String, Object>) msg.obj;
			}
		};
		for (int i = 0; i < 3; i++) {
			Hashtable<String, Object> cb = new Hashtable<>();
			cb.put("handler", h);
			cb.put("handlerMode", i);
			cb.put("sendThrough", "through-" + i);
			// Index 0 fetches an existing file, index 1 calls stopr for an unknown account, and
			// index 2 connects to port 1 on localhost, where the connection fails.
			String url = i == 0 ? SERVER.url() + "/cec/kst/votok/playerror.3gp" : i == 1 ? SERVER.url() + Const.API_STOPR : "http://127.0.0.1:1/none";
			Network.http(url, cb, new HashMap<>(), new HashMap<String, String>(), new HashMap<String, String>(), new HashMap<String, String>(), 2000, true, "UTF-8");
		}
		drive(() -> got[0] != null && got[1] != null && got[2] != null);
		assertEquals(false, got[0].get("error"));
		// On success error is false and body holds the file's exact bytes; a refusal keeps the
		// server's text as its body.
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File(server.StandInRunner.folder(), "playerror.3gp").toPath()), (byte[]) got[0].get("body"));
		assertEquals(true, got[1].get("error"));
		assertEquals("unknown account", got[1].get("body"));
		assertEquals(true, got[2].get("error"));
		assertTrue(got[2].get("body") instanceof String);
		// A failed connection still returns sendThrough unchanged, yields a String body, and adds
		// no context key.
		assertEquals("through-2", got[2].get("sendThrough"));
		assertFalse(got[2].containsKey("context"));
	}

	@Test
	public void removeChildViewsTakesEveryMatchIncludingScrollViews() {
		RelativeLayout stage = stage();
		stage.addView(new AView(0, 0, 10, 10, stage.getContext(), "gone_a", null));
		stage.addView(new BScrollView(0, 0, 10, 10, stage.getContext(), "gone_b", null));
		stage.addView(new ATextView(0, 0, 10, stage.getContext(), "kept", null));
		// The pattern matches handle names that start with gone_, so both the AView and the
		// BScrollView go while kept stays.
		ViewUtil.removeChildViews(stage, "^gone_");
		assertEquals(1, stage.getChildCount());
		assertEquals("kept", ((ATextView) stage.getChildAt(0)).handleName);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void fontFitTextSizeIsSetInPixels() {
		FontFitTextView v = new FontFitTextView(RuntimeEnvironment.getApplication());
		float max = v.getTextSize();
		v.layout(0, 0, 2000, 100);
		v.setText("fits");
		assertEquals(max, v.getTextSize(), 0.01);
		v.layout(0, 0, 40, 100);
		v.setText("this text is much wider than forty pixels");
		assertTrue(v.getTextSize() < max);
		// After shrinking, either the word this fits in 40 pixels or the size has reached 10.
		assertTrue(v.getPaint().measureText("this") <= 40 || v.getTextSize() == 10);
	}

	@Test
	public void stringViewResizesOnlyWhenItsTextChangesSize() {
		RelativeLayout stage = stage();
		AStringView s = new AStringView(0, 0, stage.getContext(), "label", "", null);
		stage.addView(s);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888));
		stage.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		stage.layout(0, 0, 400, 400);
		s.draw(canvas);
		// The first draw after layout must request a new layout; a second pass with the same text
		// must not.
		assertTrue(s.isLayoutRequested());
		stage.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		stage.layout(0, 0, 400, 400);
		s.draw(canvas);
		assertFalse(s.isLayoutRequested());
	}

	@Test
	public void scrollViewKeepsItsContentOnAPullAndScrollsToTheBottomInPixels() throws Exception {
		// Screen width is set to twice standardPxOfWidth, and the saved value is restored in
		// finally so later tests see the original.
		int screenWidth = Const.screenWidth;
		Const.screenWidth = 2 * Const.standardPxOfWidth;
		try {
			android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
			RelativeLayout stage = new RelativeLayout(activity);
			activity.setContentView(stage);
			BScrollView scroll = new BScrollView(0, 0, 300, 200, activity, "", null);
			stage.addView(scroll);
			scroll.addSubView(new AView(0, 0, 100, 1000, activity, "", null), 100, 1000);
			scroll.setScrollBasicEvent(new Handler(Looper.getMainLooper()));
			ShadowLooper.idleMainLooper();
			// Touching down at y 100 and moving to y 200 pulls down by 100 pixels, which must
			// bring up loadingView while the content height stays 1000.
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
			ShadowLooper.idleMainLooper();
			assertNotNull(scroll.loadingView);
			assertEquals(1000, scroll.getContentsHeight());

			scroll.scrollToBottom();
			// The bottom is 1000 minus the 200-high view, 800 units, which ViewUtil.size converts
			// to pixels.
			assertEquals(ViewUtil.size(1000 - 200), scroll.getScrollY());
		} finally {
			Const.screenWidth = screenWidth;
		}
	}

	@Test
	public void removeItemEndsWhenAChildMayNotBeDeleted() throws Exception {
		File dir = new File(Const.FILEPATH_ROOT, "gone");
		new File(dir, "sub").mkdirs();
		java.nio.file.Files.write(new File(dir, "sub/a.txt").toPath(), new byte[] {1});
		File outside = File.createTempFile("outside", ".txt");
		// The link points at a temp file outside the folder being removed.
		java.nio.file.Files.createSymbolicLink(new File(dir, "link").toPath(), outside.toPath());
		// Removal runs on a daemon thread joined for at most 5 s, so a hang fails the test instead
		// of blocking the run.
		Thread remove = new Thread(() -> FileUtil.removeItem(dir.getAbsolutePath(), RuntimeEnvironment.getApplication()), "removeItem");
		remove.setDaemon(true);
		remove.start();
		remove.join(5000);
		assertFalse(remove.isAlive());
		assertFalse(new File(dir, "sub").exists());
		// sub must be gone while the link's target file still exists.
		assertTrue(outside.isFile());
	}

	@Test
	public void schemaHelpersChangeSqliteTables() throws Exception {
		DBUtil.query("create table scratch(a text);");
		DBUtil.query("insert into scratch(a) values ('x');");
		DBUtil.removeAllDataOnTable("scratch");
		assertEquals(0, DBUtil.getCnt("scratch", "1=1"));
		DBUtil.changeTableName("scratch", "scratch2");
		assertFalse(DBUtil.getIfTableExists("scratch"));
		assertTrue(DBUtil.getIfTableExists("scratch2"));
		DBUtil.query("insert into scratch2(a) values ('7');");
		// The row holding text '7' must come out stored as integer 7 with a column type of
		// INTEGER.
		DBUtil.changeColumnType("scratch2", "a", "INTEGER");
		assertEquals("INTEGER", DBUtil.query("select type from pragma_table_info('scratch2') where name='a'").getJSONObject(0).getString("type"));
		assertEquals(1, DBUtil.getCnt("scratch2", "typeof(a)='integer' and a=7"));
		DBUtil.removeTable("scratch2");
		assertFalse(DBUtil.getIfTableExists("scratch2"));
	}
}
