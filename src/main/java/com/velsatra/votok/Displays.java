/*
 * Measures the default display once and stores the results in static Const fields. It takes the
 * status bar height from CommonUtil, or from the platform dimension resource when that gives 0,
 * adds the navigation bar height, trims the height to 95%, maps both dimensions onto a fixed
 * design width and derives a damped font scale.
 */
package com.velsatra.votok;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.raltavex.util.CommonUtil;

public class Displays {
	/**
	 * Looks up the platform's status_bar_height dimension and returns 0 when the resource is
	 * missing or any lookup throws.
	 */
	public static int getStatusBarHeight(Context context) {
		try {
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if ( resourceId > 0 ) {
				return context.getResources().getDimensionPixelSize(resourceId);
			}
		} catch ( Exception e ) {
		}
		return 0;
	}
	public static void initDisplayInformation(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
	    Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    display.getMetrics(metrics);
	    int statusbarHeight = CommonUtil.getHeightOfStatusBar(context, false);
	    // fall back to the status bar dimension resource
	    if ( statusbarHeight == 0 ) {
	    	statusbarHeight = getStatusBarHeight(context);
	    }
		try {
		    // The navigation bar height is added into the same variable, so Const.statusbarHeight
		    // holds both bars; if this lookup throws, only the status bar counts.
		    int navigationBarHeight = CommonUtil.getNavigationBarHeight(context);
		    statusbarHeight += navigationBarHeight;
		} catch ( Exception e ) {
		}
		
		Point point = new Point();
	    display.getSize(point);
	    int realWidth = point.x;
	    int realHeight = point.y;
	    // only 95% of the screen height is used
	    realHeight *= 0.95; 
	    
	    // realHeight was cut to an int by the compound assignment above, e.g. 1920 becomes 1824.
	    Const.screenWidth = realWidth;
	    Const.screenHeight = realHeight;
	    Const.statusbarHeight = statusbarHeight;
	    Const.densityDpi = metrics.densityDpi;
	    
	    Const.screenCodeWidth = Const.standardPxOfWidth;
		// The height is scaled by the same factor as the width (standardPxOfWidth / realWidth);
		// multiplying before dividing keeps integer precision.
		Const.screenCodeHeight = (realHeight - statusbarHeight) * Const.standardPxOfWidth / realWidth;
		Const.advertisementViewAreaHeight = realHeight * Const.standardPxOfWidth / realWidth / 10; 
		
	    // font size ..
		float fontScale = (float)Const.screenWidth / Const.screenCodeWidth;
		if ( fontScale < 1.0f ) {
			fontScale = 1.0f;
		}
		// Growth above 1 is halved: a real width twice the design width gives 1.5, and a narrower
		// screen was already clamped to 1 above.
		if ( 1.0 < fontScale ) {
			fontScale = 1.0f + (fontScale - 1.0f) / 2;
		}
		
		Const.FONTSIZE_TOOSMALL = Const.StandardPxOfFONTSIZE_TOOSMALL * fontScale;
		Const.FONTSIZE_SMALL = Const.StandardPxOfFONTSIZE_SMALL * fontScale;
		Const.FONTSIZE_MIDDLE = Const.StandardPxOfFONTSIZE_MIDDLE * fontScale;
		Const.FONTSIZE_BIG = Const.StandardPxOfFONTSIZE_BIG * fontScale;
		Const.FONTSIZE_XBIG = Const.StandardPxOfFONTSIZE_XBIG * fontScale;
		Const.FONTSIZE_XXBIG = Const.StandardPxOfFONTSIZE_XXBIG * fontScale;
	}
}
