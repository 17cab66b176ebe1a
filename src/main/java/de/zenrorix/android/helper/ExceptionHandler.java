/*
 * Acts as an uncaught exception handler. It writes the exception and its direct cause, with their
 * stack frames, into a text report, and turns advertising off in the default shared preferences
 * when the report contains a marker string. It then logs the report through AnalyticsManager and
 * passes the exception on to the handler that was the default when this object was constructed.
 */
package de.zenrorix.android.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.zenrorix.android.MainApplication;
import de.zenrorix.android.utils.AnalyticsManager;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
 
    /**
     * Marker searched for in each stack frame and in the whole report.
     */
    private static final String ERROR_ADS_DISABLE = "resetCancelNextUpFlag";
    private Thread.UncaughtExceptionHandler defaultUEH;
 
 
    public ExceptionHandler(MainApplication mainApplication) {
        // Captured at construction, so it is whichever handler was the default at that moment.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }
 
    @Override
    public void uncaughtException(Thread t, Throwable e) {
 
        StackTraceElement[] arr = e.getStackTrace();
        boolean disableAds = false;
        String report = e.toString()+"\n\n";
        report += "--------- Stack trace ---------\n\n";
        for (int i=0; i<arr.length; i++) {
        	String reportSlice = arr[i].toString();
        	if (reportSlice.contains(ERROR_ADS_DISABLE)) {
				disableAds = true;
        	}
            report += "    "+reportSlice+"\n";
        }
        
        report += "--------- Cause ---------\n\n";
        Throwable cause = e.getCause();
        if(cause != null) {
            report += cause.toString() + "\n\n";
            arr = cause.getStackTrace();
            for (int i=0; i<arr.length; i++) {
            	String reportSlice = arr[i].toString();
            	if (reportSlice.contains(ERROR_ADS_DISABLE)) {
    				disableAds = true;
            	}
                report += "    "+reportSlice+"\n";
            }
        }
        
		// Also catches the marker in the exception and cause texts, which the frame checks do not
		// scan.
		if (report.contains(ERROR_ADS_DISABLE)) {
			disableAds = true;
		}
		if (disableAds) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
			// commit writes synchronously, so the change is saved before the exception is logged
			// and passed on.
			settings.edit().putBoolean("advertising_activated", false).commit();
		}
 
        AnalyticsManager.logError("UncaughtException", report, e.getClass().toString());
        // Forwarding lets the previous default handler do its usual handling after the report is
        // logged.
        defaultUEH.uncaughtException(t, e); 
    
    }
}
