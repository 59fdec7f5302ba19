/*
 * Holds calls that need API 26 or later. The notification methods share one id: prepareChannels
 * makes the map Channels.register fills, newChannel builds the channel that configureChannel
 * adjusts, and notificationBuilder targets that channel through VPN_CHANNEL_ID.
 */
package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import channels.Channels;

import java.util.LinkedHashMap;

/**
 * Calls of APIs newer than the app's minimum level, kept apart so that callers guard them by
 * API level.
 */
public final class Compat {
    public static final String VPN_CHANNEL_ID = "atlas_vpn_channel";

    /** API 26. */
    public static void startForegroundService(Context context, Intent intent) {
        // The started service must then call startForeground within a time limit the system sets.
        context.startForegroundService(intent);
    }

    /** API 33: the receiver gets this app's broadcasts only. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** API 26: a builder for a notification on the VPN channel. */
    public static Notification.Builder notificationBuilder(Context context) {
        return new Notification.Builder(context, VPN_CHANNEL_ID);
    }

    /** API 26: makes the registry that Channels.register fills. */
    public static void prepareChannels() {
        // Only creates the map when none exists, so calling this again keeps channels already
        // registered.
        if (Channels.channels == null) {
            Channels.channels = new LinkedHashMap<>();
        }
    }

    /** API 26: the VPN channel under the given name. */
    public static NotificationChannel newChannel(String name) {
        // IMPORTANCE_LOW shows the notification without making a sound.
        return new NotificationChannel(VPN_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    /** API 26: the ongoing VPN notification shows no badge. */
    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
    }
}
