package com.raltavex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Bitmap loading for AImageView; each loader gives null when the image can't be had.
 */
public class ImageUtil {

	public static Bitmap loadImagefileFromAsset(Context context, String name) {
		try (InputStream is = context.getAssets().open(name)) {
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The drawable of that name, scaled to width x height when both are set. */
	public static Bitmap loadBitmapFromResource(Context context, String name, int width, int height) {
		if (context == null || name == null) return null;
		int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (resId == 0) return null;
		Bitmap bt = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bt == null || width <= 0 || height <= 0) return bt;
		return resizeBitmap(bt, width, height);
	}

	public static Bitmap resizeBitmap(Bitmap bt, int width, int height) {
		return Bitmap.createScaledBitmap(bt, Math.max(1, width), Math.max(1, height), true);
	}
}
