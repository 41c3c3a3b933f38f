package com.talrovex.vk.sdk;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdkListener;

/**
 * Adapts the SDK callbacks to IListener, passing each call through unchanged.
 */
public class Listener extends VKSdkListener {
/**
 * Must not be null, because the callback uses it with no check.
 */
private IListener m_listener;

public Listener (IListener listener) {
	m_listener = listener;
}

@Override public void onAcceptUserToken(VKAccessToken token) {
  	m_listener.onAcceptUserToken(token);
}

}
