/*
 * Application subclass that holds process-wide state: the instance for static context access, the
 * session flag and a few public flags. isSessionStart is true only on its first call in a process.
 */
package de.zenrorix.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

public class MainApplication extends Application {
	
	static final String TAG = "MainApplication";
	
	private static boolean sIsSessionStart = true;

	private static MainApplication instance;
	
	public boolean mIsFirstSessionBrochureView = true;
	public boolean mIsFirstLocationRequest = true;
	public static boolean isGoogle;
	public static String deviceManufacturer;
	
	public MainApplication(){
		// Set in the constructor, so getContext works as soon as the application object exists.
		instance = this;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public static boolean isSessionStart(){
		// Reads and clears the flag: the first call returns true, and every later call returns
		// false.
		boolean isSessionStart = sIsSessionStart;
		sIsSessionStart = false;
		return isSessionStart;
	}
	
	public static Context getContext(){
		return instance;
	}
	
	public static boolean isIntentAvailable(Intent intent){
		PackageManager packageManager = getContext().getPackageManager();
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    // True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY.
	    return (list.size() > 0);
	}
	
	public static void checkMapsAvailability(){
		// Sets isGoogle to true without any check.
		isGoogle = true;
	}
	
	public static void setDeviceManufacturer(){
		deviceManufacturer = Build.MANUFACTURER;
	}
	
}
