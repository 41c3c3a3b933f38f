/*
 * Adapts the VK SDK share-dialog callback to IShareDialogListener, forwarding completion with its
 * post id, and cancellation, unchanged to the listener given at construction.
 */
package com.talrovex.vk.sdk;

import com.vk.sdk.dialogs.VKShareDialog;

public class ShareDialogListener implements VKShareDialog.VKShareDialogListener {
private IShareDialogListener m_listener;
public ShareDialogListener (IShareDialogListener listener) {
	m_listener = listener;
}

@Override public void onVkShareComplete(int post_id) {
  	m_listener.onVkShareComplete(post_id);
}
@Override public void onVkShareCancel() {
    m_listener.onVkShareCancel();
}

}
