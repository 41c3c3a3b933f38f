/*
 * Checks that tracking waits for connectivity and then reports once. With no active network the
 * connectivity receiver stays registered; after a connected broadcast one install and one session
 * reach the local AnalyticsServer, whose answer is saved as channel and campaign. The server is
 * reached as the HTTP proxy through system properties, which the finally block clears so later
 * tests are not routed to it.
 */
package com.galnelix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import analytics.AnalyticsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AITTest {

    @Test
    public void sendsInstallAndSessionOnceConnected() throws Exception {
        // Port 0 lets the OS pick a free port, read back with getPort; the server answers installs
        // with channel organic and campaign spring.
        AnalyticsServer server = new AnalyticsServer(0, "organic", "spring");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            Application context = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null active network info means the device is offline when the tracker starts.
            shadowOf(cm).setActiveNetworkInfo(null);

            AIT.initialize(context, true);
            Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver must exist right after initialize and, as checked again below, must
            // survive a broadcast that arrives while still offline.
            assertTrue(shadowOf(context).hasReceiverForIntent(connectivity));
            context.sendBroadcast(connectivity);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(context).hasReceiverForIntent(connectivity));

            NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).setActiveNetworkInfo(connected);
            connectivity.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected);
            context.sendBroadcast(connectivity);
            shadowOf(Looper.getMainLooper()).idle();
            // Nothing may be sent yet right after idling the main looper, so the test treats the
            // sends as happening off the main thread and awaits them below.
            assertTrue(server.installs.isEmpty() && server.sessions.isEmpty());

            SharedPreferences pref = context.getSharedPreferences(EventsTracker.PREFERENCES_NAME, Context.MODE_PRIVATE);
            long deadline = System.currentTimeMillis() + 25000;
            // Polls every 200 ms for up to 25 s until the install flag is set and the session
            // queue is empty; on timeout the assertions below fail.
            while ((!pref.getBoolean(EventsTracker.PREFERENCES_INSTALL_TRACKED_FIELD, false)
                    || !Storage.getInstance().getSessions().isEmpty()) && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
            }
            assertEquals(1, server.installs.size());
            assertEquals(context.getPackageName(), server.installs.get(0).get("app_id"));
            assertEquals(1, server.sessions.size());
            // The session body is JSON that carries the event name under the key en.
            assertTrue(server.sessions.get(0).contains("\"en\":\"session\""));
            // Channel and campaign come from the server's install answer, which the tracker stores
            // in preferences.
            assertEquals("organic", pref.getString(EventsTracker.PREFERENCES_CHANNEL_FIELD, null));
            assertEquals("spring", pref.getString(EventsTracker.PREFERENCES_CAMPAIGN_FIELD, null));
            assertTrue(pref.getBoolean(EventsTracker.PREFERENCES_INSTALL_TRACKED_FIELD, false));
            // Sent sessions are removed from Storage, so an empty list means nothing is left to
            // resend.
            assertTrue(Storage.getInstance().getSessions().isEmpty());
        } finally {
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
