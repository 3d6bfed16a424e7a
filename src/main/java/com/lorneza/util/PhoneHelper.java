/*
 * Static device helpers: telephony identity, screen size and dp/px/sp conversion, duration text,
 * great-circle distance, app version lookup, vibration, lock and process state, and speech
 * recognizer discovery. The one piece of state held here is the cached Vibrator. Both Vibrate
 * overloads fill it on first use, and stopVibrate clears it after cancelling. checkVoiceRec saves
 * the first speech recognizer's class name in TopcallSettings, and startVoiceRec launches
 * recognition only while that saved value is non-null.
 */
package com.lorneza.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.protobase.ProtoLog;

import java.util.List;

public class PhoneHelper{
	public static final int PHONE_UNKNOWN = 0;
	public static final int PHONE_XIAOMI = 1;
	public static final int PHONE_SAMSUNG = 2;
	public static final int PHONE_HUAWEI = 3;
	public static final int PHONE_LENOVO = 4;
	public static final int PHONE_HTC = 5;
	public static final int PHONE_ZTE = 6;
	
	/**
	 * Cached Vibrator shared by both Vibrate overloads and stopVibrate; null means it was never
	 * looked up or was cleared by stopVibrate.
	 */
	private static Vibrator mVibrater = null;
	/**
	 * Radius in kilometres; getDistance multiplies by it and then converts the result to metres.
	 */
	private static final double EARTH_RADIUS = 6378.137;
	
	/**
	 * Returns the line-1 number from TelephonyManager, or null when the service or the number is
	 * unavailable.
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr == null) {
			return null;
		}
		
		String phone = null;
		phone = mgr.getLine1Number();
		// When the text contains "+86", the first three characters are dropped, so
		// "+8612345678901" becomes "12345678901".
		if (phone != null && phone.contains("+86")) {
			phone = phone.substring(3);
		}
		
		return phone;
	}
	
	public static int getPhoneWidth(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display  display  = wm.getDefaultDisplay();
		int width = display.getWidth();
		return width ;
	}

	public static int getPhoneHeight(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display  display  = wm.getDefaultDisplay();
		int height = display.getHeight();
		return height;
	}
	
	public static float getPhoneDensity(Context context){
	    /** Return the display density of the phone*/
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics metric = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(metric);
	    int width = metric.widthPixels; 
	    int height = metric.heightPixels; 
	    float density = metric.density;
	    int densityDpi = metric.densityDpi;
		return density;
	}
	
	public static Bitmap drawable2Bitmap(Drawable d) {
		// The cast throws ClassCastException for any Drawable that is not a BitmapDrawable.
		BitmapDrawable bd = (BitmapDrawable) d;
		Bitmap bm = bd.getBitmap();
		return bm;
	}

	/**
	 * Formats seconds as "MM:SS", or as "H:MM:SS" once an hour is reached, and hours are not
	 * zero-padded. For 3725: seconds are 3725 % 60 = 5, minutes are 3725 % 3600 / 60 = 2 and hours
	 * are 1, giving "1:02:05"; 125 gives "02:05".
	 */
	public static String getTimeFormat(int second) {
		int mSecond = second % 60;
		int mMinute = second % 3600 / 60;
		int mHour = second / 3600;
		String strMinute;
		String strSecond;
		if (mMinute < 10)
			strMinute = "0" + mMinute;
		else
			strMinute = "" + mMinute;
		if (mSecond<10)
			strSecond = "0" + mSecond;
		else
			strSecond = "" + mSecond;
		return mHour > 0 ? mHour + ":" + strMinute + ":" + strSecond : strMinute + ":" + strSecond;
	}

	/**
	 * Haversine distance in metres, where lat1/lat2 act as latitudes and lot1/lot2 as longitudes,
	 * all in degrees.
	 */
	public static double getDistance(double lat1, double lot1, double lat2, double lot2) {
	    double Lat1 = 3.141592653589793D * lat1 / 180D;
	    double Lat2 = 3.141592653589793D * lat2 / 180D;
	    double a = 3.141592653589793D * lat1 / 180D - 3.141592653589793D * lat2 / 180D;
	    double b = 3.141592653589793D * lot1 / 180D - 3.141592653589793D * lot2 / 180D;
	    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));
	    s= s * EARTH_RADIUS;
	    // Rounds to four decimal places of a kilometre (0.1 m) before converting to metres. For
	    // example, one degree of latitude gives 6378.137 × π/180 ≈ 111.3195 km, which is about
	    // 111319.5 m.
	    s= Math.round(s * 10000) / 10000.0;
	    s= s * 1000;
	    return s;
	}
  
    /**
     * Returns true when Build.PRODUCT is exactly "sdk" or contains "_sdk" or "sdk_"; a null
     * product gives false.
     */
    public static boolean isEmulator() {
        String product = android.os.Build.PRODUCT;
        boolean isEmulator = false;
        if(product != null){
            if (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_")) {
                isEmulator = true;
            }
        }
        return isEmulator;
    }

    public static String getDeviceId(Context context){
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	if (tm == null) {
			return null;
		}
    	
    	String deviceId = tm.getDeviceId();
    	return deviceId;
    }
    
    public static String getDeviceModel() {
    	return android.os.Build.MODEL;
    }
    
    public static String getDevice() {
    	return android.os.Build.DEVICE;
    }
    
    public static String getSystemVersion() {
    	return android.os.Build.VERSION.RELEASE;
    }
    
    /**
     * Reads versionName of this app's own package through the application context. It returns ""
     * when the name is null or empty, or when the lookup throws, in which case the exception is
     * logged.
     */
    public static String getAppVersionName() {
    	String versionName = "";
		try {
			PackageManager pm = TopcallApplication.context().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(TopcallApplication.context().getPackageName(), 0);
			versionName =  pi.versionName;
			if (versionName!=null && versionName.length()>0)
			{
				return versionName;
			}
			versionName = "";
		}catch (Exception e) {
			ProtoLog.log("VersionInfo, Exception:" + e);
		}
		return versionName;
    }
	
	public static int getAppVersion() {
		int ver = 0;
		try {
			PackageManager pm = TopcallApplication.context().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(TopcallApplication.context().getPackageName(), 0);
			ver =  pi.versionCode;
		} catch (Exception e) {
			ProtoLog.log("VersionInfo, Exception:" + e);
		}
		return ver;
	}
	
	public static boolean isSupportNFC(Context context) {
		if(android.os.Build.VERSION.SDK_INT >= 14) {
	        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
	        if (adapter != null)
	            return true;
		}
        return false;
	}
	
	/**
	 * The hardware check runs only while nothing is cached; once a Vibrator is cached, later calls
	 * vibrate directly.
	 */
	public static void Vibrate(Context context, long milliseconds) {
	    ProtoLog.log("PhoneHelper.Vibrate, milliseconds = " + milliseconds);
		if (mVibrater == null) {
			mVibrater = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			
			if (mVibrater == null || !mVibrater.hasVibrator()) {
			    ProtoLog.error("PhoneHelper.vibrate, doesn't support vibrate.");
				return;
			}
		}
        
        mVibrater.vibrate(milliseconds);
	}

    public static void Vibrate(Context context, long []patterns) {
        ProtoLog.log("PhoneHelper.Vibrate, patterns = " + patterns);
        if (mVibrater == null) {
            mVibrater = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            
            if (mVibrater == null || !mVibrater.hasVibrator()) {
                ProtoLog.error("PhoneHelper.vibrate, doesn't support vibrate.");
                return;
            }
        }
        
        // A repeat index of -1 plays the pattern once, with no looping.
        mVibrater.vibrate(patterns, -1);
    }
    
    /**
     * Cancels and clears the cache, so the next Vibrate looks up the service and checks the
     * hardware again. If nothing is cached, it returns without cancelling.
     */
    public static void stopVibrate(Context context) {
        ProtoLog.log("PhoneHelper.stopVibrate");
        if (mVibrater == null) {
            return;
        }
        
        mVibrater = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrater == null || !mVibrater.hasVibrator()) {
            ProtoLog.error("PhoneHelper.vibrate, doesn't support vibrate.");
            return;
        }
        
        mVibrater.cancel();
        mVibrater = null;
    }
    
    /**
     * The added 0.5 makes the cast round positive values to the nearest integer: 33 dp at density
     * 1.5 gives 49.5 + 0.5 = 50.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);
    } 
    
	/**
	 * Uses the same rounding: 1081 px at density 2.0 gives 540.5 + 0.5, which is cast to 541.
	 */
	public static int px2dip(Context context, float pxValue) {  
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    } 
		
	/**
	 * Divides by scaledDensity, which includes the user's font-size setting, so the same pixels
	 * map to fewer sp when fonts are enlarged.
	 */
	public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
	}
	
	/**
	 * Diagnostic only: it logs fixed pixel sizes converted to dp or sp on the current screen, plus
	 * one dp-to-pixel conversion.
	 */
	public static void printOutPx2dip(Context context) {
        ProtoLog.log("printOutPx2dip, 1920pix = " + px2dip(context, 1920) + "dp");
        ProtoLog.log("printOutPx2dip, 1776pix = " + px2dip(context, 1776) + "dp");
        ProtoLog.log("printOutPx2dip, 1080pix = " + px2dip(context, 1080) + "dp");
        ProtoLog.log("printOutPx2dip, 720pix = " + px2dip(context, 720) + "dp");
        ProtoLog.log("printOutPx2dip, 920pix = " + px2dip(context, 920) + "dp");
        ProtoLog.log("printOutPx2dip, 473pix = " + px2dip(context, 473) + "dp");
        ProtoLog.log("printOutPx2dip, 22pix = " + px2dip(context, 22) + "dp");
        ProtoLog.log("printOutPx2dip, 36pix = " + px2dip(context, 36) + "dp");
        ProtoLog.log("printOutPx2dip, 175pix = " + px2dip(context, 175) + "dp");
        
        ProtoLog.log("printOutPx2dip, 57pix = " + px2sp(context, 57) + "sp");
        ProtoLog.log("printOutPx2dip, 35pix = " + px2sp(context, 35) + "sp");
        
	    ProtoLog.log("printOutPx2dip, 150pix = " + px2dip(context, 150) + "dp");
	    ProtoLog.log("printOutPx2dip, 48pix = " + px2dip(context, 48) + "dp");
	    ProtoLog.log("printOutPx2dip, 175pix = " + px2dip(context, 175) + "dp");
	    
	    ProtoLog.log("printOutdip2px, 100dp = " + dip2px(context, 100) + "pix");
	}
		
	/**
	 * Finds the status_bar_height dimension through reflection on com.android.internal.R$dimen and
	 * resolves it to pixels. Any failure, such as the class or field not being reachable, is
	 * printed and gives 0.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {  
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");  
            Object obj = clazz.newInstance();
            int x = Integer.parseInt(clazz.getField("status_bar_height").get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        }catch (Exception e1) {
        	e1.printStackTrace();
        }
		return statusBarHeight;
	}
	
	public static boolean isLockScreen(Context context) {
		KeyguardManager key = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        if (key != null && key.inKeyguardRestrictedInputMode()) {
            return true;
        } else {
            return false;
        }
	}
	
	/**
	 * A locked screen counts as background before any process is checked. Otherwise, the process
	 * named after this package is found and only IMPORTANCE_BACKGROUND counts; any other
	 * importance, or no matching process, gives false.
	 */
	public static boolean isBackground(Context context) {
        if (PhoneHelper.isLockScreen(context)) {
            return true;
        }
        boolean result = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    result = true;
                }
                break;
            }
        }
        return result;
    }
	
	/**
	 * Unlike the one-argument overload, the lock screen is checked only after a process named
	 * appname is found and is not already background. If no process matches, the result is false
	 * even while the screen is locked.
	 */
	public static boolean isBackground(Context context, String appname) {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(appname)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    result = true;
                } else if (isLockScreen(context)) {
                    result = true;
                }
                break;
            }
        }
        return result;
	}
	
	/**
	 * Scans at most 50 running services for an exact class-name match; an empty list gives false.
	 */
	public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(50);

        if (serviceList.size() > 0) {
	        for (int i = 0; i < serviceList.size(); i++) {
	            if (serviceList.get(i).service.getClassName().equals(className) == true) {
	                isRunning = true;
	                break;
	            }
	        }
	        return isRunning;
        }
        return false;
    }
    
	/**
	 * No-op on API 17 and later.
	 */
	public static void setWIFINeverSleep(Context context) {
    	if (android.os.Build.VERSION.SDK_INT < 17) {
    		Settings.System.putInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
    	}
    }
    
    /**
     * Finds activities that handle ACTION_RECOGNIZE_SPEECH. When at least one exists, the first
     * one's class name is logged and saved for startVoiceRec, and the method returns true.
     */
    public static boolean checkVoiceRec(Context context) {
        boolean result = false;

    	PackageManager pm = context.getPackageManager();
    	List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
    	if (activities.size()>0) {
    		ResolveInfo info = activities.get(0);
    	    ProtoLog.log("PhoneHelper.checkVoiceRec, info.name=" + info.activityInfo.name);
    	    TopcallSettings.getInstance().setVoiceRec(info.activityInfo.name);
    	}
    	
        if (activities.size() != 0) {
            result = true;
        }
        return result;
    }

    /**
     * Only whether the saved name is non-null is checked; the intent is implicit, so the system
     * picks the handler. The result reaches the activity's onActivityResult under code.
     */
    public static void startVoiceRec(Activity activity, int code) {
        String rec = TopcallSettings.getInstance().getVoiceRec();
        if (rec!=null) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
            activity.startActivityForResult(intent, code);
        }
    }
}
