/*
 * register needs Compat.prepareChannels to have run, or the map is null; a channel with an
 * existing id replaces the older one.
 */
package channels;

import android.app.NotificationChannel;

import java.util.Map;

/**
 * The app's notification channels by id; Compat.prepareChannels makes the map.
 */
public final class Channels {
    public static Map<String, NotificationChannel> channels;

    public static void register(NotificationChannel channel) {
        channels.put(channel.getId(), channel);
    }
}
