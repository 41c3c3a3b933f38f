// Stand-in for the VK Android SDK class of this name, which no registry serves in the form used here.
package com.vk.sdk;

import android.app.Activity;
import android.app.FragmentManager;

public class VKUIHelper {

    private static Activity activity;

    public static void onCreate(Activity current) {
        activity = current;
    }

    public static FragmentManager getSupportFragmentManager() {
        return activity.getFragmentManager();
    }
}
