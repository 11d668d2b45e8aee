/*
 * Helper routines for an Android activity: opening an app's store page with a fallback,
 * classifying the device by screen size and build fields, and fitting a 3:2 zone inside the
 * display. Every method is static and keeps no state. Each device check reads only the
 * DisplayMetrics passed in or the static Build fields.
 */
package com.cytaza.bridgearchitect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

public final class AppUtils
{
	/**
	 * Reports whether an activity accepted the intent. Only ActivityNotFoundException is caught
	 * and turned into false, so any other exception from startActivity reaches the caller.
	 */
	private static boolean tryStart(Activity activity, Intent intent) {
		boolean activityFound = true;
		
		try {
			activity.startActivity(intent);
		} 
		catch(ActivityNotFoundException e) {
			activityFound = false;
		}
		
		return activityFound;
	}
	
	/**
	 * Tries the market: scheme first. If no activity accepts it, the same intent is reused with
	 * the web store address; if that also fails, the result is dropped and nothing is shown.
	 */
	public static void openStore(Activity activity, String packageName) {
		
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://details?id=" + packageName));
	    
	    if (!tryStart(activity, intent)) {
	    	intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
	    	
	    	tryStart(activity, intent);
	    }
		
	}
	
	public static boolean isSmallDevice(DisplayMetrics dm) {
		
		// Both sides must be under 600 pixels, so a 480x800 screen is not small by size alone.
		if (dm.widthPixels < 600 && dm.heightPixels < 600) {
			return true;
		}
		
		// Listed models count as small only when manufacturer and brand both match, compared
		// case-insensitively.
		if (Build.MANUFACTURER.toLowerCase().equals("samsung") && Build.BRAND.toLowerCase().equals("samsung")) {
			if (Build.MODEL.toUpperCase().equals("GT-I5800") || 
				Build.MODEL.toUpperCase().equals("GT-I5801") ||
				Build.MODEL.toUpperCase().equals("GT-I5803")) {
				return true;
			}
		}
		
		return false;	
	}
	
	public static boolean isSpenDevice() {
		
		String[] spenModels = new String[] { 
				"GT-N7100", "GT-N7102", "GT-N7105", "GT-N7105T", "SC-02E",
		        "SCH-N719", "SCH-R950", "SGH-I317M", "SGH-T889", "SGH-T889V",
		        "SHV-E250K", "SHV-E250L", "SHV-E250S", "GT-I9220", "GT-I9228",
		        "GT-N7000", "GT-N7000B", "GT-N7005", "SC-05D", "SCH-I889",
		        "SGH-I717D", "SGH-I717M", "SGH-I717R", "SGH-T879", "SHV-E160K",
		        "SHV-E160L", "SHV-E160S", "GT-N8000", "GT-N8005", "GT-N8020",
		        "SHV-E230K", "SHV-E230L", "SHV-E230S", "SHW-M480K", "SHW-M480S",
		        "GT-N8010", "GT-N8013", "SHW-M480W" };
		
		if (!Build.MANUFACTURER.toLowerCase().equals("samsung") || !Build.BRAND.toLowerCase().equals("samsung")) {
			return false;
		}
		
		// Only releases whose version string starts with "4." can pass; the model is then matched
		// case-insensitively against the list.
		if (!Build.VERSION.RELEASE.startsWith("4.")) {
			return false;
		}
		
		for (int i = 0; i < spenModels.length; i++)
        {
            String currentModel = spenModels[i];
            if (Build.MODEL.toUpperCase().equals(currentModel))
                return true;
        }
        
		return false;
	}
	
	
	/**
	 * Returns {zoneWidth, zoneHeight, offsetX, offsetY}: the largest 3:2 zone in the display,
	 * taken as landscape and centered. For 1280x720 the aspect is 1.78, so the width is trimmed to
	 * 1080, giving {1080, 720, 100, 0}. For 1024x768 the aspect is 1.33, so the height is trimmed
	 * to 682, giving {1024, 682, 0, 43}.
	 */
	public static int[] computeAspectLayout(DisplayMetrics dm) {
		int w;
		int h;
		
		// Orientation is normalised so that w is the longer side; a portrait 480x800 display is
		// handled as 800x480.
		if (dm.widthPixels > dm.heightPixels) {
			w = dm.widthPixels;
			h = dm.heightPixels;
		} else {
			h = dm.widthPixels;
			w = dm.heightPixels;
		}
                		
		int r[] = new int[4];
		
		// r[2] and r[3] hold the full size until the offsets are computed from it below.
		r[2] = w;
		r[3] = h;
		
		// set rectangle for screen zone
		float aspect = (float) w / h;
		
		if (aspect < 1.5f) {
			h = (int)(w / 1.5f);
		} 
		
		if (aspect > 1.5f) {
			w = (int)(h * 1.5f);
		}
				
		r[0] = w;
		r[1] = h;
		
		// Only the trimmed side gets a nonzero offset: half the leftover pixels, rounded down by
		// integer division.
		if (r[0] < r[2]) {
			r[2] = (r[2] - r[0]) / 2;
		} else {
			r[2] = 0;
		}
		
		if (r[1] < r[3]) {
			r[3] = (r[3] - r[1]) / 2;
		} else {
			r[3] = 0;
		}
		
		return r;
	}
	
	
	public interface Callback {
	    public void onAction();
	}

}
