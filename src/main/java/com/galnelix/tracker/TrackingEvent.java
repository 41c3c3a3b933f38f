/*
 * Builds a tracking event from the app's package info, the OS release and the attribution values
 * in the tracker preferences, and turns it to and from flat JSON text so Storage can keep it as a
 * string. The constructor fixes a random id, a timestamp in seconds and an MD5 of package name
 * plus that timestamp. fromJson rebuilds an event through the private no-argument constructor
 * without touching Android.
 */
package com.galnelix.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class TrackingEvent {

    public String id;
    public EventType type;
    public long timestamp;
    public String appVersion;
    public String osName;
    public String osVersion;
    public String campaign;
    public String channel;
    public String securityKey;

    private TrackingEvent() {
    }

    public TrackingEvent(Context context, EventType type) {
        this.id = UUID.randomUUID().toString();
        this.type = type;
        // Seconds, not milliseconds; the same value feeds the security key, so package com.x at
        // timestamp 42 hashes the text "com.x42".
        this.timestamp = System.currentTimeMillis() / 1000;
        try {
            // Any failure, such as the package not being found, leaves appVersion null rather than
            // stopping event creation.
            this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            this.appVersion = null;
        }
        this.osName = "android";
        this.osVersion = Build.VERSION.RELEASE;
        SharedPreferences pref = context.getSharedPreferences(EventsTracker.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Campaign and channel stay null until something stores them in the tracker preferences.
        this.campaign = pref.getString(EventsTracker.PREFERENCES_CAMPAIGN_FIELD, null);
        this.channel = pref.getString(EventsTracker.PREFERENCES_CHANNEL_FIELD, null);
        this.securityKey = md5(context.getPackageName() + timestamp);
    }

    public String getKey() {
        return id;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 reads the digest as unsigned, and %032x restores leading zeros that plain
            // hex conversion would drop, so the result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // MD5 and UTF-8 are both required on every Java platform, so this is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    public String toJson() {
        try {
            // Stores type.name(), the constant's name such as SESSION, because fromJson reads it
            // back with valueOf; with org.json a null value removes the key, so unset fields are
            // simply absent.
            return new JSONObject().put("id", id).put("type", type.name()).put("timestamp", timestamp)
                    .put("appVersion", appVersion).put("osName", osName).put("osVersion", osVersion)
                    .put("campaign", campaign).put("channel", channel).put("securityKey", securityKey).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static TrackingEvent fromJson(String data) {
        try {
            JSONObject json = new JSONObject(data);
            TrackingEvent event = new TrackingEvent();
            event.id = json.getString("id");
            // An unknown type name throws IllegalArgumentException from valueOf directly, not
            // through the catch below.
            event.type = EventType.valueOf(json.getString("type"));
            event.timestamp = json.getLong("timestamp");
            // Keys that toJson left out for null fields come back as null through the fallback.
            event.appVersion = json.optString("appVersion", null);
            event.osName = json.optString("osName", null);
            event.osVersion = json.optString("osVersion", null);
            event.campaign = json.optString("campaign", null);
            event.channel = json.optString("channel", null);
            event.securityKey = json.optString("securityKey", null);
            return event;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a tracking event: " + data, e);
        }
    }
}
