/*
 * Records install and session events and uploads them over HTTP on a timer. A single shared
 * instance is set up once by initialize, which reads the install flag from preferences, gathers
 * app and device identifiers, stores an install event (when wanted and none is pending) and a
 * session event in Storage, then starts an EventTrackingTask. The task runs 10 seconds after it
 * starts and every 30 seconds after that, posting the first pending install to the install URL and
 * each stored session as JSON to the session URL. When no network is found, or a session post gets
 * 408, the task and its timer stop and a connectivity receiver is registered; once a connection
 * returns, the receiver unregisters itself and starts a new task. A successful install post saves
 * the install flag and the campaign and channel from the reply into shared preferences.
 */
package com.galnelix.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class EventsTracker {

    /**
     * Sent as the sdk_ver query parameter of the install request.
     */
    public static String SDK_VERSION = "0.1";
    /**
     * Name of the private preferences file that holds the install flag and the campaign and
     * channel values.
     */
    public static final String PREFERENCES_NAME = "AITTrackingSettings";
    /**
     * Boolean key set to true only after an install post returns 200; initialize reads it so that
     * the install is sent once.
     */
    public static final String PREFERENCES_INSTALL_TRACKED_FIELD = "AITInstallTrackingSettings";
    public static final String PREFERENCES_SESSION_TIME_TRACKED_FIELD = "AITSessionTimeTrackingSettings";
    /**
     * Keys under which parseResponse stores the campaign and channel strings from the install
     * reply.
     */
    public static final String PREFERENCES_CAMPAIGN_FIELD = "AITCampaignSettings";
    public static final String PREFERENCES_CHANNEL_FIELD = "AITChannelSettings";
    public static final String PREFERENCES_FULL_INITIALIZATION_TIME_FIELD = "AITFullIntializationTimeSettings";
    public static final String PREFERENCES_INITIALIZATION_TIME_FIELD = "AITIntializationTimeSettings";

    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static EventsTracker instance = null;
    private Context applicationContext;
    /**
     * Set by the first initialize call; later calls only log a warning and change nothing.
     */
    private boolean initialized;
    /**
     * Copy of the stored install flag, read by run and set by SendInstallTo after a 200 reply.
     */
    private boolean installTracked;
    /**
     * When false, no install event is queued or sent, and run stops the task once
     * AIT.isFullLoggerInitialized returns true.
     */
    private boolean trackInstalls;
    private String appId;
    private String deviceId;
    private String deviceBrand;
    private String deviceModel;
    /**
     * Replaced only when it is null or cancelled, so a live task is not duplicated by initialize
     * or the receiver.
     */
    private EventTrackingTask task;
    private static final String SERVER_URL = "http://analytics.example/";
    /**
     * Filled by String.format in this order: app id, timestamp, device id, OS version, security
     * key, SDK version; %d needs an integral timestamp.
     */
    private static final String SERVER_INSTALL_URL = "http://install-api.example/sdk/?app_id=%s&timestamp=%d&device=%s&os_version=%s&hash=%s&sdk_ver=%s";


    public static EventsTracker getInstance() {
        if (instance == null) {
            instance = new EventsTracker();
        }
        return instance;
    }

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive( Context context, Intent intent ) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            // A missing NetworkInfo counts as connected unless the no-connectivity extra is true;
            // for example, a null info with the extra absent starts a new task.
            if( (currentNetworkInfo == null || currentNetworkInfo.isConnected()) && !noConnectivity){
                // Unregisters first, because a new task that still finds no connection registers
                // this same receiver again.
                applicationContext.unregisterReceiver(this);
                if (task == null || task.cancelled) {
                    task = new EventTrackingTask();
                }
            }
        }
    };

    public void initialize(Context context, boolean trackInstalls) {
        if (initialized) {
            AdsLog.w("EventsTracker is already initialized");
        } else {
            // The null check only runs on the first call, since an already initialized tracker
            // returns before reaching it.
            if (context == null) {
                throw new NullPointerException("Context cannot be null");
            }
            initialized = true;
            // Keeps the application context, which the timer thread and the receiver use long
            // after this call returns.
            this.applicationContext = context.getApplicationContext();
            this.trackInstalls = trackInstalls;

            SharedPreferences pref = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            installTracked = pref.getBoolean(PREFERENCES_INSTALL_TRACKED_FIELD, false);

            appId = applicationContext.getPackageName();
            // Must follow the context assignment, because getDeviceId reads the content resolver
            // and telephony service from it.
            deviceId = getDeviceId();

            deviceBrand = android.os.Build.BRAND;
            deviceModel = android.os.Build.MODEL;

            // create install event
            if (trackInstalls && !installTracked) {
                ArrayList<String> events = Storage.getInstance().getEvents(EventType.INSTALL);
                // Stores an install event only when none is queued, so repeated launches before a
                // successful post do not pile up duplicates.
                if (events.isEmpty()) {
                    Storage.getInstance().storeEvent(new TrackingEvent(applicationContext, EventType.INSTALL));
                }
            }
            // A new session event is stored on every first initialization, whatever the install
            // state.
            Storage.getInstance().storeEvent(new TrackingEvent(applicationContext, EventType.SESSION));
            // start events sending task
            if (task == null || task.cancelled) {
                task = new EventTrackingTask();
            }
        }
    }

    /**
     * Returns a name-based UUID of ANDROID_ID, falling back to one built from the telephony device
     * ID when ANDROID_ID is empty or equals the listed constant. If there is no telephony ID, or
     * any exception occurs (for example a missing permission), a random UUID is used instead, so
     * the ID then differs from one run to the next.
     */
    private String getDeviceId() {
        String id;
        try {
            String androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                if (deviceId != null) {
                    id = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
                } else {
                    id = UUID.randomUUID().toString();
                }
            } else {
                id = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
            }
        } catch (Exception e) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    /**
     * Returns null for any event type other than SESSION or INSTALL.
     */
    private String getTrackingUrl(EventType eventType) {
        if (eventType == EventType.SESSION) {
            return SERVER_URL;
        } else if (eventType == EventType.INSTALL) {
            return SERVER_INSTALL_URL;
        }
        return null;
    }

    /**
     * Each task owns its own Timer. A TimerTask can be scheduled only once, which is why a fresh
     * task is built instead of rescheduling this one.
     */
    private class EventTrackingTask extends TimerTask {

        /**
         * Set by the overridden cancel and checked by the outer class to decide whether a
         * replacement task is needed.
         */
        public boolean cancelled = false;
        Timer timer = new Timer();

        EventTrackingTask() {
            if (isConnected()) {
                // Fixed-delay schedule: the first run comes after 10 s, then each run starts 30 s
                // after the previous one started, slipping if a run is slow.
                timer.schedule(this, 10000, 30000);
            } else {
                // When offline, the task waits for the receiver and stops both itself and its
                // timer, so the timer thread ends.
                applicationContext.registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                cancel();//No internet connection, so cancel running task
                timer.cancel();
                AdsLog.d("Send event: No connection, connection receiver registered");
            }
        }

        /**
         * Called from run on the timer thread. It stops future runs only; the current run keeps
         * going.
         */
        public void onConnectionFailed() {
            applicationContext.registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            AdsLog.d("Send event: Lost connection, connection receiver registered");
            cancel();
            timer.cancel();
        }

        boolean isConnected() {
            ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni =  cm.getActiveNetworkInfo();
            // A null active network means no connection.
            return ni == null ? false : ni.isConnected();
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }

        @Override
        public void run() {

            if(!trackInstalls && AIT.isFullLoggerInitialized(applicationContext)){
                cancel();
                timer.cancel();
                return;
            }

            // Only the first stored install event is sent per run. If the post fails,
            // installTracked stays false and the next run retries it.
            if (trackInstalls && !installTracked) {
                ArrayList<String> installEvents = Storage.getInstance().getEvents(EventType.INSTALL);
                if (!installEvents.isEmpty()) {
                    String installTrackingUrl = getTrackingUrl(EventType.INSTALL);
                    AdsLog.d("Send install\n" + installEvents.get(0) + "\nto " + installTrackingUrl);

                    TrackingEvent installEvent = TrackingEvent.fromJson(installEvents.get(0));
                    SendInstallTo(installTrackingUrl, installEvent);
                }
            }

            // Each stored session is posted in turn. Only those answered with 200 are deleted, so
            // the rest are sent again on the next run.
            ArrayList<String> eventsData = Storage.getInstance().getSessions();
            String sessionTrackingUrl = getTrackingUrl(EventType.SESSION);
            for (String data : eventsData) {
                AdsLog.d("Send session\n" + data + "\nto " + sessionTrackingUrl);

                TrackingEvent sessionEvent = TrackingEvent.fromJson(data);
                SendSessionTo(sessionTrackingUrl, sessionEvent);
            }
        }

        private void SendInstallTo(String url, TrackingEvent trackingEvent) {
            // Get parameters
            String s = String.format(url, appId, trackingEvent.timestamp, deviceId, trackingEvent.osVersion, trackingEvent.securityKey, SDK_VERSION);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(s).openConnection();
                conn.setConnectTimeout(10000);
                // The request has no body; every value travels in the query string built above.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Only 200 marks the install as done. A JSON problem inside parseResponse is
                // caught there, so the flag is still saved even if the reply cannot be read.
                if (conn.getResponseCode() == 200) {
                    String response = InputStreamUtils.toString(conn.getInputStream());
                    AdsLog.d("Response received " + response);

                    parseResponse(response);

                    // mark install event as success and so will not be send again
                    SharedPreferences pref = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(PREFERENCES_INSTALL_TRACKED_FIELD, true);
                    // commit writes synchronously, which is acceptable here because this runs on
                    // the timer thread.
                    editor.commit();
                    installTracked = true;

                    AdsLog.d("Install sended to " + s);
                }
            } catch (SocketTimeoutException e) {
                AdsLog.d("Send install: sending exception timeout " + e.toString() + "\nto " + s);
            } catch(IOException e){
                AdsLog.d("Send install: io exception " + e.toString() + "\nto " + s);
            } catch(Exception e) {
                AdsLog.d("Send install: sending exception " + e.toString() + "\nto " + s);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }

        private void SendSessionTo(String url, TrackingEvent trackingEvent) {
            HttpURLConnection connection = null;
            OutputStream os;
            try {
                // Prepare post data
                JSONObject data = new JSONObject();
                // Short field keys name the JSON body sent to the session URL; the values come
                // from the stored event and the device fields set in initialize.
                data.put("tid", appId);
                data.put("v", trackingEvent.appVersion);
                data.put("cid", deviceId);
                data.put("db", deviceBrand);
                data.put("dm", deviceModel);
                data.put("sid", trackingEvent.id);
                data.put("ts", trackingEvent.timestamp);
                data.put("sk", trackingEvent.securityKey);
                data.put("en", trackingEvent.type.getName());
                data.put("os", trackingEvent.osName);
                data.put("osv", trackingEvent.osVersion);
                data.put("cmn", trackingEvent.campaign);
                data.put("ch", trackingEvent.channel);

                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // The body is written and the stream closed before getResponseCode, which
                // completes the request and reads the reply.
                os = new DataOutputStream(connection.getOutputStream());
                os.write(data.toString().getBytes("UTF-8"));
                os.close();

                int responseCode = connection.getResponseCode();

                if(responseCode == 200){

                    // delete session event
                    Storage.getInstance().deleteSession(trackingEvent.getKey());

                    AdsLog.d("Session sended\n" + data.toString() + "\nto " + url);
                } else if(responseCode == 408){
                    AdsLog.d("Send session: connection timeout");
                    onConnectionFailed();//Lost internet connection, so cancel running task
                } else{
                    AdsLog.d("Send session: response code: " + responseCode);
                }
            } catch (SocketTimeoutException e) {
                AdsLog.d("Send session: sending exception timeout " + e.toString());
            } catch(IOException e){
                AdsLog.d("Send session: io exception " + e.toString());
            } catch(Exception e) {
                AdsLog.d("Send session: sending exception " + e.toString());
            } finally {
                if (connection != null) connection.disconnect();
            }
        }

        /**
         * Both keys must be present, because getString throws when a key is missing; for example,
         * a reply of {"channel":"a"} stores nothing.
         */
        private void parseResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                String channel = json.getString("channel");
                String campaign = json.getString("campaign");
                AdsLog.d("Response json " + json.toString() + "\n channel " + channel + "\n campaign " + campaign);

                SharedPreferences pref = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(PREFERENCES_CHANNEL_FIELD, channel);
                editor.putString(PREFERENCES_CAMPAIGN_FIELD, campaign);
                editor.commit();
            } catch (JSONException e) {
                AdsLog.d("Can't read canpaign and channel from response: " + response);
            }
        }
    }
}
