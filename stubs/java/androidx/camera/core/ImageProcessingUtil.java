// Stand-in for the camera library's image conversions: RGBA rows and planar YUV 4:2:0 to bitmaps.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.nio.ByteBuffer;

public final class ImageProcessingUtil {
    /** Copies RGBA_8888 rows of the given stride into the bitmap. */
    public static void d(Bitmap bitmap, ByteBuffer buffer, int rowStride) {
        int width = bitmap.getWidth();
        int[] row = new int[width];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                int at = y * rowStride + x * 4;
                row[x] = Color.argb(buffer.get(at + 3) & 0xff, buffer.get(at) & 0xff, buffer.get(at + 1) & 0xff, buffer.get(at + 2) & 0xff);
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
    }

    /** Converts a YUV_420_888 image with planar chroma to an ARGB bitmap (BT.601). */
    public static Bitmap b(C.h0_2 image) {
        int width = image.getWidth(), height = image.getHeight();
        C.g0_2[] planes = image.k();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = planes[0].b().get(y * planes[0].d() + x) & 0xff;
                int u = (planes[1].b().get(y / 2 * planes[1].d() + x / 2) & 0xff) - 128;
                int v = (planes[2].b().get(y / 2 * planes[2].d() + x / 2) & 0xff) - 128;
                pixels[y * width + x] = Color.rgb(clamp(luma + 1.402f * v), clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
