// Stand-in for the VK Android SDK class of this name, which no registry serves in the form used here.
package com.vk.sdk;

public abstract class VKSdkListener {

    public abstract void onAcceptUserToken(VKAccessToken token);
}
