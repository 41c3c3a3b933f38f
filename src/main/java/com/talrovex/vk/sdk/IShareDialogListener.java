/*
 * Callbacks for a share dialog: a finished post with its id, or a cancellation.
 */
package com.talrovex.vk.sdk;

public interface IShareDialogListener {
	public void onVkShareComplete (int post_id);
    public void onVkShareCancel ();
}
