/*
 * Runs the game's side of the integration once under Robolectric. It starts the tracker on an
 * activity with a connected Wi-Fi network, initializes the VK wrapper with a token-printing
 * listener, sends one users.get request, opens the share dialog with a generated PNG and presses
 * Send. Every outcome is printed rather than asserted, so the console output is the result.
 */
package com.bellevio.spacejet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.galnelix.tracker.AIT;
import com.talrovex.vk.sdk.IRequestListener;
import com.talrovex.vk.sdk.IShareDialogListener;
import com.talrovex.vk.sdk.SDKWrapper;
import com.talrovex.vk.sdk.ShareDialogListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Does the game's part: run with mvn -q test -Dtest=Example and the proxy settings in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Sends Android log output, including the tracker's AIT-tagged lines, to the console.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        AIT.initialize(activity, true);
        VKUIHelper.onCreate(activity);
        // The lambda implements IListener and prints only when a token is accepted.
        SDKWrapper.initialize(token -> System.out.println("Token: " + token.accessToken), "1234567");
        SDKWrapper.executeRequestWithListener(new VKRequest("users.get"), new IRequestListener() {
            public void onComplete(VKResponse response) {
                System.out.println("Request complete: " + response.request.methodName);
            }
            public void onError(VKError error) {
                System.out.println("Request error: " + error.errorMessage);
            }
        });

        // An 8x8 solid blue bitmap gives a small real PNG to pass as Base64, the form in which
        // ShowShareDialog takes its image.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        SDKWrapper.ShowShareDialog("I scored 1200 in Space Jet!", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT),
                new ShareDialogListener(new IShareDialogListener() {
                    public void onVkShareComplete(int post_id) {
                        System.out.println("Shared, post " + post_id);
                    }
                    public void onVkShareCancel() {
                        System.out.println("Share cancelled");
                    }
                }));
        // Runs pending main-looper tasks so the dialog fragment is created and shown before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup depends on the VK_SHARE_DIALOG tag; if no dialog was shown, share is null and
        // the next line throws.
        DialogFragment share = (DialogFragment) activity.getFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        ((AlertDialog) share.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles again so the Send click's callback, which prints the post id, runs before the test
        // waits.
        shadowOf(Looper.getMainLooper()).idle();

        // Waits 15 seconds so background tracker work started by initialize has time to run and
        // log before the test ends.
        Thread.sleep(15000);
    }
}
