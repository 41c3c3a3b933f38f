/*
 * Exercises SDKWrapper against the VK stubs, recording each callback the game-side listeners
 * receive as a string in calls so that order and count can be asserted. Share-dialog checks read
 * the shown AlertDialog's message, which lists the text, the link and the attachment counts.
 */
package com.talrovex.vk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKWrapperTest {

    /**
     * Callbacks in arrival order; JUnit makes a new instance for each test, so the list starts
     * empty every time.
     */
    private final List<String> calls = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() {
        // The token is static in VKSdk, so it is reset to signed-out before each test, and a fresh
        // activity is registered with VKUIHelper.
        VKSdk.setAccessToken(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VKUIHelper.onCreate(activity);
    }

    private IListener tokenListener() {
        return new IListener() {
            public void onAcceptUserToken(VKAccessToken token) {
                calls.add("token " + token.accessToken);
            }
        };
    }

    private IRequestListener requestListener() {
        return new IRequestListener() {
            public void onComplete(VKResponse response) {
                calls.add("complete " + response.request.methodName);
            }
            public void onError(VKError error) {
                calls.add("error " + error.errorMessage);
            }
        };
    }

    /**
     * Wraps the game-side listener in ShareDialogListener, the type ShowShareDialog takes.
     */
    private ShareDialogListener shareListener() {
        return new ShareDialogListener(new IShareDialogListener() {
            public void onVkShareComplete(int post_id) {
                calls.add("shared");
            }
            public void onVkShareCancel() {
                calls.add("cancelled");
            }
        });
    }

    /**
     * A blank 4x4 PNG as Base64, the image form the wrapper accepts; it must decode for the dialog
     * to count Images: 1.
     */
    private static String png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Idles the main looper so the posted fragment transaction runs, then returns the dialog under
     * the share tag, or null when none was shown.
     */
    private AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void initializeHandsTheTokenToTheGame() {
        // With no token yet, initialize must not call the listener; the later setAccessToken is
        // what delivers the token.
        SDKWrapper.initialize(tokenListener(), "123");
        assertTrue(calls.isEmpty());
        VKSdk.setAccessToken(new VKAccessToken("after"));
        assertEquals("token after", calls.get(0));

        calls.clear();
        // Once a token is already held, initializing again hands it over at once, in exactly one
        // call.
        SDKWrapper.initialize(tokenListener(), "123");
        assertEquals(1, calls.size());
        assertEquals("token after", calls.get(0));
    }

    @Test
    public void requestResultReachesTheGame() {
        // The first request runs signed out and gets the authorization error; after a token is set
        // the same method completes, so calls hold error then complete, in that order.
        SDKWrapper.executeRequestWithListener(new VKRequest("users.get"), requestListener());
        VKSdk.setAccessToken(new VKAccessToken("token"));
        SDKWrapper.executeRequestWithListener(new VKRequest("users.get"), requestListener());
        assertEquals("error User authorization failed", calls.get(0));
        assertEquals("complete users.get", calls.get(1));
    }

    @Test
    public void shareDialogWithImageSendsThroughListener() {
        // Text that is not valid Base64 must lead to no dialog at all.
        SDKWrapper.ShowShareDialog("bad", "not base64!", shareListener());
        assertNull(shownDialog());

        SDKWrapper.ShowShareDialog("My score", png(), shareListener());
        AlertDialog dialog = shownDialog();
        // The message carries the text and the counts; Images: 1 shows that the decoded PNG was
        // attached.
        assertTrue(message(dialog).contains("My score"));
        assertTrue(message(dialog).contains("Images: 1"));
        // Pressing Send must reach the game listener as onVkShareComplete, recorded as shared.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shared", calls.get(0));
    }

    @Test
    public void shareDialogAttachesPhotoAndLinkOnlyWhenGiven() {
        // Empty image and photo strings mean no attachment, counted as zero of each.
        SDKWrapper.ShowShareDialog("Empty", "", "", "Site", "http://game.example/", shareListener());
        String empty = message(shownDialog());
        assertTrue(empty.contains("Images: 0, photos: 0"));
        // Dismissing the first dialog lets the next lookup under the same tag return the second
        // one; the final Empty check guards that.
        shownDialog().dismiss();

        // A non-empty photo string must yield one uploaded photo and the PNG one image, per the
        // counts asserted below.
        SDKWrapper.ShowShareDialog("Full", png(), "photo1_2", "Site", "http://game.example/", shareListener());
        String full = message(shownDialog());
        assertTrue(full.contains("Site http://game.example/"));
        assertTrue(full.contains("Images: 1, photos: 1"));
        assertFalse(full.contains("Empty"));
    }
}
