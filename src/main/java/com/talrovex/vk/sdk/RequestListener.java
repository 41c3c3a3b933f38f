package com.talrovex.vk.sdk;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

/**
 * Adapts the SDK request callbacks to IRequestListener, passing each call through unchanged.
 */
public class RequestListener extends VKRequest.VKRequestListener {
/**
 * Must not be null. Both overrides call it with no check, so a null listener throws on the first
 * callback.
 */
private IRequestListener m_listener;

public RequestListener (IRequestListener listener) {
	m_listener = listener;
}

@Override public void onComplete(VKResponse response) {
  	m_listener.onComplete(response);
}
@Override public void onError(VKError error) {
    m_listener.onError(error);
}

}
