package com.talrovex.vk.sdk;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKResponse;

/**
 * Callback for a request; either its response or its error.
 */
public interface IRequestListener {
	/**
	 * Relayed by RequestListener: one call per SDK callback.
	 */
	public void onComplete (VKResponse response);
    public void onError (VKError error);
}
