// Stand-in for the VK Android SDK class of this name: an AlertDialog that tells what would be posted.
// Nothing reaches VK; Send answers with a new post id, a count of the posts made.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialog extends DialogFragment {

    private static int postCount = 0;
    private CharSequence text;
    private VKUploadImage[] images = new VKUploadImage[0];
    private VKPhotoArray photos = new VKPhotoArray();
    private String linkTitle;
    private String linkUrl;
    private VKShareDialogListener listener;

    public VKShareDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    public VKShareDialog setUploadedPhotos(VKPhotoArray photos) {
        this.photos = photos;
        return this;
    }

    public VKShareDialog setAttachmentLink(String title, String url) {
        this.linkTitle = title;
        this.linkUrl = url;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = text + "\nLink: " + linkTitle + " " + linkUrl
                + "\nImages: " + images.length + ", photos: " + photos.size();
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Send", (dialog, which) -> listener.onVkShareComplete(++postCount))
                .setNegativeButton("Cancel", (dialog, which) -> listener.onVkShareCancel())
                .create();
    }

    public interface VKShareDialogListener {

        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }
}
