/*
 * Static helpers shared across the app. They build Handler messages whose obj is an Object[], post
 * toast requests to Const.mHandlerForUI, and send a one-shot delayed message through a Timer.
 * Others give the device model and SDK level and match them against a pattern, and look up the
 * navigation bar height and a fixed status-bar height for each density bucket.
 */
package com.raltavex.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velsatra.votok.Const;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
	public static void checkExecTime(JSONObject checkExecTime,String prefix){
		long now=System.currentTimeMillis();
		try {
			// getLong throws when the key is missing, and the catch then stores the time, so
			// either way the key ends up holding now.
			long before=checkExecTime.getLong("checkExecTime");
			checkExecTime.put("checkExecTime", now);
		} catch (JSONException e1) {
			try {
				checkExecTime.put("checkExecTime", now);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void doWhenOutOfMemory(String originMethod,OutOfMemoryError e){
		TextLog.o("","메모리: "+originMethod+": "+e.toString());
		// Logs the failing method name with the error, then asks the VM to collect garbage; the
		// error is not rethrown.
		System.gc();
	}
	


	/**
	 * Example: createMessageForHandler(M, "hi", ctx) gives what=M and obj new Object[]{"hi", ctx};
	 * the receiver must cast obj to Object[].
	 */
	public static Message createMessageForHandler(int mode,Object... object  ){
		Message message=new Message();
		message.what=mode;
		message.obj=object;
		return message;
	}
	
	/**
	 * The task cancels itself on its first run, so it fires once after the given delay even though
	 * it is scheduled with a period. Timer rejects a period of 0 or less, so milliseconds must be
	 * positive. Each call starts a new Timer, and the task stops that Timer (and its thread) when it runs.
	 */
	public static void delayCode(final Handler uiHandler,int milliseconds,final Object thru){
		final Timer timer=new Timer();
		TimerTask task=new TimerTask(){ public void run(){
			this.cancel();
			timer.cancel();
			// The receiving handler gets what 0 with the caller's thru object as obj, unwrapped
			// rather than in an array.
			Message message=new Message();
			message.what=0;
			message.obj=thru;
			uiHandler.sendMessage(message);
		}};
		timer.schedule(task,milliseconds,milliseconds);
	}
	public static void toast(String content,Context context){
		// Hands an Object[]{content, context} to Const.mHandlerForUI under HANDLER_MODE_TOAST;
		// nothing is shown directly here.
		Message message=CommonUtil.createMessageForHandler(Const.HANDLER_MODE_TOAST,content,context);
		Const.mHandlerForUI.sendMessage(message);
	}
	public static void toastLong(String content,Context context){
		Message message=CommonUtil.createMessageForHandler(Const.HANDLER_MODE_TOAST_LONG,content,context);
		Const.mHandlerForUI.sendMessage(message);
	}
	
	/**
	 * The keys are joined with newlines, trimmed and split again, in the table's enumeration
	 * order. An empty table yields one empty string, and a key that is not a String throws
	 * ClassCastException.
	 */
	public static String [] getKeyListOfHashtable(Hashtable hashtable){
		String list="";
		Enumeration<String> enumeration=hashtable.keys();
		while(enumeration.hasMoreElements()){
		    String key = enumeration.nextElement();
		    list+=key+"\n";
		}
		return list.trim().split("\n");
	}
	
	

	public static String getDeviceModel() {
		String model="";
		try{
        	// Commas and semicolons are stripped from the model name, and any failure gives "".
        	model=android.os.Build.MODEL;
        	model=model.replace(",","");
        	model=model.replace(";","");
	    }catch(Exception e){}
        return model;
    }
	public static String getDeviceModelAndVersion(){
		try{
			// Produces "model:sdk", for example a model name, a colon, then the SDK_INT number.
			return getDeviceModel()+":"+android.os.Build.VERSION.SDK_INT; 
		}catch(Exception e){return "";}
	}
	public static boolean checkMatchDevice(String device){
		boolean result=false;
		try{
			if(device.equals("")) return false;
			
			String model_version=getDeviceModelAndVersion();
			
			//"삼성:버전" 포맷 시행
			if(model_version.matches(device)){
				result=true;
			}
		}catch(Exception e){}
		
		return result;
	}
	public static int getNavigationBarHeight(Context context){
		int result=0;
		try{
			Resources resources = context.getResources();
			int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
			// getIdentifier returns 0 when the resource is absent, in which case the height stays
			// 0.
			if (resourceId > 0) {
			    result = resources.getDimensionPixelSize(resourceId);
			}
		}catch(Exception e){}
	    return result;
	}
	public static int getHeightOfStatusBar(final Context context,boolean toast){
		int DensityDpiCount=0;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		String message="";

		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Each bucket maps to a fixed pixel value and only one constant can equal densityDpi. Any
		// other density, such as 420, returns 0 and leaves the toast message empty.
		if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			DensityDpiCount+=19;
			message="DENSITY_LOW";
		}

		if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			DensityDpiCount+=25;
			message="DENSITY_MEDIUM";
		}

		if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_TV) {
			DensityDpiCount+=33;
			message="DENSITY_TV";
		}

		if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			DensityDpiCount+=38;
			message="DENSITY_HIGH";
		}

		if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			DensityDpiCount+=50;
			message="DENSITY_XHIGH";
		}

		if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
			DensityDpiCount+=75;
			message="DENSITY_XXHIGH";
		}

		if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
			DensityDpiCount+=100;
			message="DENSITY_XXXHIGH";
		}
			
		if(toast) CommonUtil.toast(message, context);

		return DensityDpiCount;
	}
}
