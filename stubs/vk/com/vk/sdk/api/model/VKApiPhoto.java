// Stand-in for the VK Android SDK class of this name.
package com.vk.sdk.api.model;

public class VKApiPhoto {

    public final String id;

    public VKApiPhoto(String id) {
        this.id = id;
    }
}
