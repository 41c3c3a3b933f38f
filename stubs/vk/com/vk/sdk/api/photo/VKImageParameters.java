// Stand-in for the VK Android SDK class of this name.
package com.vk.sdk.api.photo;

public class VKImageParameters {

    public static VKImageParameters pngImage() {
        return new VKImageParameters();
    }
}
