// Stand-in for the VK Android SDK class of this name.
package com.vk.sdk.api;

public class VKResponse {

    public final VKRequest request;

    public VKResponse(VKRequest request) {
        this.request = request;
    }
}
