// Stand-in for the VK Android SDK class of this name, which no registry serves in the form used here.
// Sign-in is not rebuilt: no token is held unless a test's own call hands one to setAccessToken.
package com.vk.sdk;

public class VKSdk {

    private static VKSdkListener listener;
    private static String appId;
    private static VKAccessToken accessToken;

    public static void initialize(VKSdkListener sdkListener, String vkAppId) {
        listener = sdkListener;
        appId = vkAppId;
    }

    public static boolean wakeUpSession() {
        return accessToken != null;
    }

    public static VKAccessToken getAccessToken() {
        return accessToken;
    }

    /** Stands for a finished sign-in; null signs out. */
    public static void setAccessToken(VKAccessToken token) {
        accessToken = token;
        if (token != null && listener != null) {
            listener.onAcceptUserToken(token);
        }
    }
}
