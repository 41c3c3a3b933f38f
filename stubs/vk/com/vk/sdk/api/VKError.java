// Stand-in for the VK Android SDK class of this name.
package com.vk.sdk.api;

public class VKError {

    public final String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
