package com.raltavex.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velsatra.votok.Const;
import com.velsatra.votok.HomeActivity;

/**
 * Drops the drawable references of a removed view tree so that it can be collected. Bitmaps are
 * never recycled here, since resources share them.
 */
public class ViewUnbindHelper {

	public static void unbindReferences(View view) {
		try {
			unbindViewReferences(view);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					unbindReferences(group.getChildAt(i));
				}
			}
		} catch (Throwable e) {
		}
	}

	private static void unbindViewReferences(View view) {
		Drawable background = view.getBackground();
		if (background != null && !HomeActivity.checkOption(Const.AVOID_LIST_OF_SETCALLBACK_NULL)) {
			background.setCallback(null);
		}
		if (view instanceof ImageView && !HomeActivity.checkOption(Const.AVOID_LIST_OF_SETIMAGEDRAWABLE_NULL)) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) drawable.setCallback(null);
			imageView.setImageDrawable(null);
		}
	}
}
