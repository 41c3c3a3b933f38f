package com.talrovex.vk.sdk;

import com.vk.sdk.VKAccessToken;

/**
 * Callback for sign-in; receives the user's token.
 */
public interface IListener {
	/**
	 * Called through Listener with each token the SDK accepts.
	 */
	public void onAcceptUserToken (VKAccessToken token);
}
