/*
 * Static entry point: it hands start-up to the EventsTracker singleton and reports whether the
 * tracker's private preferences already record a full-initialization time.
 */
package com.galnelix.tracker;

import android.content.Context;

/**
 * The tracker's entry point, called by the game.
 */
public class AIT {

    public static void initialize(Context context, boolean trackInstalls) {
        EventsTracker.getInstance().initialize(context, trackInstalls);
    }

    public static boolean isFullLoggerInitialized(Context context) {
        return context.getSharedPreferences(EventsTracker.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .contains(EventsTracker.PREFERENCES_FULL_INITIALIZATION_TIME_FIELD);
    }
}
