// Stand-in for an outlined API 29 call: the reference performance point, 720p at 60 frames.
package io.flutter.plugin.platform;

import android.media.MediaCodecInfo;

public final class e_2 {
    private static MediaCodecInfo.VideoCapabilities.PerformancePoint point;

    /** Makes the reference point. */
    public static void o() {
        if (point == null) {
            point = new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
        }
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint b() {
        return point;
    }
}
