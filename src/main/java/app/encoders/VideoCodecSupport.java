/*
 * Looks up codecs for the video/avc MIME type through j1.t_2.f. It then checks how the first entry
 * with a non-empty performance-point list compares with the reference point from
 * io.flutter.plugin.platform.e_2.b. Entries missing capabilities or points are skipped. A j1.r_2
 * thrown anywhere in the try block gives 0.
 */
package app.encoders;

import android.media.MediaCodecInfo;

import java.util.List;

public abstract class VideoCodecSupport {

    /**
     * Returns 2 if the first AVC codec reporting performance points covers the reference point,
     * 1 if it reports performance points that do not cover it, and 0 otherwise.
     */
    public static int performancePointLevel(boolean isEncoder) {
        MediaCodecInfo.VideoCapabilities videoCapabilities;
        List<MediaCodecInfo.VideoCapabilities.PerformancePoint> supportedPerformancePoints;
        try {
            T0.n_2 formatBuilder = new T0.n_2();
            formatBuilder.m = T0.H_2.n("video/avc");
            T0.o_2 format = new T0.o_2(formatBuilder);
            // When the built format has a null n, the lookup is skipped and 0 is returned.
            if (format.n != null) {
                L4.d0_2 list = j1.t_2.f(j1.h_2.b, format, isEncoder, false);
                int i = 0;
                // list.d is used as the element count for this loop.
                while (i < list.d) {
                    // A null at any step (the entry's d, its video capabilities, or its point
                    // list) or an empty point list moves on to the next entry.
                    if (((j1.m_2) list.get(i)).d != null
                            && (videoCapabilities =
                                            ((j1.m_2) list.get(i))
                                                    .d.getVideoCapabilities())
                                    != null
                            && (supportedPerformancePoints =
                                            videoCapabilities.getSupportedPerformancePoints())
                                    != null
                            && !supportedPerformancePoints.isEmpty()) {
                        io.flutter.plugin.platform.e_2.o();
                        MediaCodecInfo.VideoCapabilities.PerformancePoint point =
                                io.flutter.plugin.platform.e_2.b();
                        // Only the first entry that qualifies is examined: any covering point
                        // gives 2, otherwise 1, and later entries are never checked. For example,
                        // points [A, B] where only B covers the reference give 2.
                        for (int i2 = 0; i2 < supportedPerformancePoints.size(); i2++) {
                            if (supportedPerformancePoints.get(i2).covers(point)) {
                                return 2;
                            }
                        }
                        return 1;
                    }
                    i++;
                }
                // Reached when no entry qualified, including when the list is empty.
                return 0;
            }
            return 0;
        } catch (j1.r_2 e) {
            return 0;
        }
    }
}
