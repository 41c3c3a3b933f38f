// Stand-in for the VK Android SDK class of this name, which no registry serves in the form used here.
package com.vk.sdk;

public class VKAccessToken {

    public final String accessToken;

    public VKAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
