/*
 * Turns the given image into a Bitmap, picking the path from the format code returned by j().
 * Format 1 copies the first plane's buffer into a new ARGB_8888 bitmap, 35 is handed to
 * ImageProcessingUtil.b, and 256 or 4101 are decoded as JPEG bytes. Any other code throws
 * IllegalArgumentException, and a JPEG that will not decode throws UnsupportedOperationException.
 */
package app.encoders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.camera.core.ImageProcessingUtil;

import java.nio.ByteBuffer;

public abstract class ImageProxyBitmapConverter {


    public static Bitmap toBitmap(C.h0_2 image) {
        int format = image.j();
        if (format == 1) {
            Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            // Rewinding makes the copy start at byte 0, even if the buffer was read before.
            image.k()[0].b().rewind();
            ImageProcessingUtil.d(bitmap, image.k()[0].b(), image.k()[0].d());

            return bitmap;
        }
        if (format != 35) {
            if (format != 256 && format != 4101) {
                throw new IllegalArgumentException("Incorrect image format of the input image proxy: " + image.j() + ", only ImageFormat.YUV_420_888 and PixelFormat.RGBA_8888 are supported");
            }
            int jpegFormat = image.j();
            if (jpegFormat != 256 && jpegFormat != 4101) {
                throw new IllegalArgumentException("Incorrect image format of the input image proxy: " + image.j());
            }
            ByteBuffer buffer = image.k()[0].b();
            int capacity = buffer.capacity();
            // The whole capacity is copied, not just the remaining bytes, starting from position 0
            // after the rewind.
            byte[] bytes = new byte[capacity];
            buffer.rewind();
            buffer.get(bytes);
            // decodeByteArray returns null for bytes it cannot decode, and that null is turned
            // into the exception below.
            Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, capacity, null);
            if (decoded != null) {
                return decoded;
            }
            throw new UnsupportedOperationException("Decode jpeg byte array failed");

        }
        return ImageProcessingUtil.b(image);
    }

}
