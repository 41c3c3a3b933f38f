// Stand-in for the VK Android SDK class of this name; the VK servers are not rebuilt.
package com.vk.sdk.api;

import com.vk.sdk.VKSdk;

public class VKRequest {

    public final String methodName;

    public VKRequest(String method) {
        this.methodName = method;
    }

    public void executeWithListener(VKRequestListener listener) {
        if (VKSdk.getAccessToken() == null) {
            listener.onError(new VKError("User authorization failed"));
        } else {
            listener.onComplete(new VKResponse(this));
        }
    }

    public static abstract class VKRequestListener {

        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
