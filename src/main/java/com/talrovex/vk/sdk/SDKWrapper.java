/*
 * Static helpers connect callers to the VK SDK. initialize starts the SDK with the caller's
 * listener wrapped in Listener, and when a stored session wakes up it passes the access token to
 * that listener at once. executeRequestWithListener runs a request with the caller's listener
 * wrapped in RequestListener. Both ShowShareDialog overloads build a VKShareDialog, turn a Base64
 * PNG into a bitmap through ConvertToImage, and show the dialog on VKUIHelper's support fragment
 * manager under the VK_SHARE_DIALOG tag.
 */
package com.talrovex.vk.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class SDKWrapper {
	public static void initialize(IListener listener, String appId) {
		VKSdk.initialize(new Listener(listener), appId);
		// The token is reported here only when a previous session is restored; otherwise this
		// method passes no token.
		if (VKSdk.wakeUpSession())
		{
			listener.onAcceptUserToken(VKSdk.getAccessToken());
		}
	}
	
	public static void executeRequestWithListener(VKRequest request, final IRequestListener listen) {
		request.executeWithListener(new RequestListener(listen));
	}
	
    // Decodes a Base64-encoded image; returns null if decoding fails
    private static Bitmap ConvertToImage(String image)
    {
        Bitmap bitmap = null;
        try
        {
            // A null image string throws and is caught, yielding null.
            byte[] bytearray = Base64.decode(image.getBytes(), Base64.DEFAULT);
            InputStream is = new ByteArrayInputStream(bytearray);
            // decodeStream returns null rather than throwing for bytes that are not an image, so a
            // null result can also come from here.
            bitmap = BitmapFactory.decodeStream(is);
        }
        catch (Exception e)
        {
            bitmap = null;
        }
        return bitmap;
    }
    
    public static void ShowShareDialog(final String text, final String b64pngimg, final VKShareDialog.VKShareDialogListener listener)
    {
        Bitmap myBitmap = ConvertToImage(b64pngimg);
        
    	// If the image cannot be decoded, this overload shows no dialog at all and only logs a
    	// warning.
    	if (myBitmap != null) {
	        new VKShareDialog()
	            .setText(text)
	            .setAttachmentImages(new VKUploadImage[]{
	                    new VKUploadImage(myBitmap, VKImageParameters.pngImage())
	            })
	            .setShareDialogListener(listener)
	            .show(VKUIHelper.getSupportFragmentManager(), "VK_SHARE_DIALOG");
    	}
    	else {
    		Log.w("VK_ACTIVITY", "myBitmap == null");
    	}
    }
    
    // photoId attaches an already uploaded photo; empty strings skip the photo or image attachment
    public static void ShowShareDialog(final String text, final String b64pngimg, final  String photoId, final String attachmentText, final String attachmentLink, final VKShareDialog.VKShareDialogListener listener)
    {
    	VKShareDialog sharedialog = new VKShareDialog()
	        .setText(text)
	        .setShareDialogListener(listener)
			.setAttachmentLink(attachmentText, attachmentLink);
            
        Log.w("VK_ACTIVITY", "photoId =" + photoId);
        Log.w("VK_ACTIVITY", "b64pngimg =" + b64pngimg);
            
    	// photoId and b64pngimg must be non-null, because length() on null throws before the
    	// dialog is shown.
    	if (0 < photoId.length())
    	{
			VKPhotoArray photoArray = new VKPhotoArray();
			photoArray.add(new VKApiPhoto(photoId));
		    sharedialog.setUploadedPhotos(photoArray);
		}
        
        if (0 < b64pngimg.length()) {
	        // A failed decode attaches no image.
	        Bitmap myBitmap = ConvertToImage(b64pngimg);
	        if (myBitmap != null) {
	            sharedialog.setAttachmentImages(new VKUploadImage[] {
	                    new VKUploadImage(myBitmap, VKImageParameters.pngImage())
	            });
	        }
	    }
	    
        sharedialog.show(VKUIHelper.getSupportFragmentManager(), "VK_SHARE_DIALOG");
    }    
}
