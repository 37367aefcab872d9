/*
 * Sets up crash reporting, push messaging and app-wide statics when the process starts.
 * attachBaseContext installs MultiDex before onCreate so classes in secondary dex files can load.
 * onCreate publishes appContext, starts Crashlytics and ACRA with the annotation's report fields
 * and toast mode, and subscribes to the "newsvd" topic. It also loads or creates the "qua" code,
 * preloads AdHostFilter and reads the local category names. Two static helpers find this app's
 * launcher activity and broadcast an icon badge count to it.
 */
package com.garnorio.docbao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import java.util.List;

@ReportsCrashes(

        //this is the content that will be included in the report
        customReportContent = {ReportField.REPORT_ID, ReportField.USER_CRASH_DATE, ReportField.USER_EMAIL,
                ReportField.PHONE_MODEL, ReportField.DEVICE_FEATURES, ReportField.INSTALLATION_ID, ReportField.ANDROID_VERSION,
                ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
                ReportField.STACK_TRACE, ReportField.LOGCAT},

        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.toa_error,
        formKey = ""
)

public class application extends  Application

{
    public static Context appContext;
    public static String accentColor;
    public static String []localCategoryNames;
    public static String quaCode="BAODAN";
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);


    }
    @Override
    public void onCreate() {
        // Set before super.onCreate, so code that runs during startup can already read appContext.
        appContext=this;

        super.onCreate();
        // Set up Crashlytics


        Fabric.with(this,new Crashlytics());
        ACRA.init(this);
        FirebaseMessaging.getInstance().subscribeToTopic("newsvd");
        try {
            quaCode=AppUtils.getPref(this.getApplicationContext(), "qua");
            // A stored code is reused. When the preference is absent, a random 5-letter code is
            // upper-cased and saved, so later launches keep the same value.
            if(quaCode!=null&&quaCode!="")
            {
                quaCode=AppUtils.getPref(this.getApplicationContext(), "qua");
            }
            else {
                quaCode=   AppUtils.randomString(5);
                quaCode=quaCode.toUpperCase();
                AppUtils.setPref(this.getApplicationContext(), "qua",quaCode);
            }
        }

        catch(Exception e)
        {
        }

        initNoop();
        AdHostFilter.preload(this);

        // Read after the other setup steps, so an exception thrown earlier in onCreate leaves this
        // array null.
        localCategoryNames = appContext.getResources().getStringArray(R.array.catdiaphuong);

    }

    public static void initNoop() {
    }


    // Queries every launcher activity on the device and returns the first one in this app's
    // package. Returns null when there is none or when the query throws.
    public static String getLauncherActivityName(Context context)
    {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);
            for (int i = 0; i < resolves.size(); i++) {
                ResolveInfo res = resolves.get(i);
                if (res.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
                {
                    return res.activityInfo.name;
                }
            }
        }
        catch(Exception e) {

        }
        return null;
    }
    public static Fragment currentFragment;
    static Activity currentActivity;
    public static void updateBadgeCount(Context context, int count)
    {
        try
        {
            String className = getLauncherActivityName(context);

            // Without a launcher activity there is no class to name, so no broadcast is sent.
            if (className == null)
            {
                return;
            }

            // The count, package and launcher class travel as extras. Launchers that listen for
            // this action update the icon badge; exceptions are swallowed.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", className);
            context.sendBroadcast(intent);
        }
        catch(Exception e)
        {

        }
    }



}
