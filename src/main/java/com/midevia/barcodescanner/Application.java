package com.midevia.barcodescanner;

import android.app.Activity;

/**
 * The app's Application (named in the manifest); it keeps the activity that registered itself
 * last as the current one.
 */
public class Application extends android.app.Application
{
    private static Activity currentActivity;

    /**
     * Only the latest activity is kept; each call replaces the one set before.
     */
    public static void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }
}
