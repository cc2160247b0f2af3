/*
 * Application class that configures crash reporting and, for one debug run, starts file logging
 * before creating the shared SDMContext.
 */
package eu.lorvebex.sdm;

import android.app.Application;
import android.content.Context;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.Logger;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Crash reports are sent as JSON by HTTP PUT after a toast, and carry the listed report fields
 * plus the contents of the global_preferences shared preferences.
 */
@ReportsCrashes(httpMethod = HttpSender.Method.PUT,
   reportType = HttpSender.Type.JSON,
   additionalSharedPreferences = "global_preferences",
   formUri = "http://crashreports.example/",
   sharedPreferencesMode = 0,
   formUriBasicAuthPassword = "YOUR_PASSWORD",
   formUriBasicAuthLogin = "YOUR_USERNAME",
   sharedPreferencesName = "global_preferences",
   resToastText = R.string.dont_worry,
   mode = ReportingInteractionMode.TOAST,
   formKey = "",
   customReportContent = {ReportField.REPORT_ID,
        ReportField.APP_VERSION_CODE,
        ReportField.APP_VERSION_NAME,
        ReportField.PACKAGE_NAME,
        ReportField.FILE_PATH,
        ReportField.PHONE_MODEL,
        ReportField.BRAND,
        ReportField.PRODUCT,
        ReportField.ANDROID_VERSION,
        ReportField.BUILD,
        ReportField.TOTAL_MEM_SIZE,
        ReportField.AVAILABLE_MEM_SIZE,
        ReportField.CUSTOM_DATA,
        ReportField.STACK_TRACE,
        ReportField.INITIAL_CONFIGURATION,
        ReportField.CRASH_CONFIGURATION,
        ReportField.DISPLAY,
        ReportField.USER_COMMENT,
        ReportField.USER_EMAIL,
        ReportField.USER_APP_START_DATE,
        ReportField.USER_CRASH_DATE,
        ReportField.LOGCAT,
        ReportField.INSTALLATION_ID,
        ReportField.ENVIRONMENT,
        ReportField.SHARED_PREFERENCES}
)
public class SDMaid extends Application {
    @Override
    public void onCreate() {
        // ACRA is initialised before anything else, so failures in the rest of start-up are
        // already reported.
        org.acra.ACRA.init(this);
        /* Debugmode only lasts for one run, the flag is reset right away */
        if (getSharedPreferences("global_preferences", Context.MODE_PRIVATE).getBoolean("debug.debugrun", false)) {
            // The flag is cleared with a synchronous commit before logging starts, so each debug
            // run has to be requested anew.
            getSharedPreferences("global_preferences", Context.MODE_PRIVATE).edit().putBoolean("debug.debugrun", false).commit();
            // The level is only set when isLogging reports false, so an active level is kept.
            if (!Logger.isLogging()) Logger.setLevel(1);
            Logger.startFileLogging();
        }
        super.onCreate();
        // Creates the SDMContext singleton during application start-up, after super.onCreate.
        SDMContext.getInstance(getApplicationContext());
        Logger.info("SDM:SDMaid", "SDMContext is ready (✿◠‿◠)");
    }
}
