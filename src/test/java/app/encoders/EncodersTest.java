/*
 * Pins the exact results of the encoder package's helpers under Robolectric: values, exception
 * types and messages, and written bytes. Inputs are built by hand, with fake image planes and
 * codecs added to ShadowMediaCodecList, so nothing depends on a device.
 */
package app.encoders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import com.google.firebase.encoders.EncodingException;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class EncodersTest {
    @Test
    public void multimapCountsPairsAndShowsThemThroughItsViews() {
        ArrayListMultimap multimap = new ArrayListMultimap();
        multimap.put("a", 1);
        // The repeated pair is kept, not merged, so size is 3.
        multimap.put("a", 1);
        multimap.put("b", 2);
        assertEquals(3, multimap.size);
        // The same view object comes back from each call.
        assertSame(multimap.asMap(), multimap.asMap());
        assertSame(multimap.entries(), multimap.entries());
        assertEquals(3, multimap.entries().size());
        assertEquals("{a=[1, 1], b=[2]}", multimap.toString());
        ArrayListMultimap other = new ArrayListMultimap();
        other.put("b", 2);
        assertNotEquals(multimap, other);
        other.put("a", 1);
        other.put("a", 1);
        // Keys went into other in a different order, yet the two are equal, so equality compares
        // contents only.
        assertEquals(multimap, other);
        assertEquals(Map.of("a", List.of(1, 1), "b", List.of(2)).hashCode(), multimap.hashCode());
        List<?> taken = (List<?>) multimap.asMap().get("a");
        multimap.clear();
        assertEquals(0, multimap.size);
        // taken was fetched before clear and is now empty, so clear empties the kept lists in
        // place.
        assertTrue(taken.isEmpty() && multimap.asMap().isEmpty());
    }

    @Test
    public void checksCastsAndArrays() {
        // 200 wraps to 200 - 256 = -56; with 256 and -1 rejected below, only 0 to 255 is expected
        // to pass.
        assertEquals(-56, ByteCasts.checkedCastToByte(200));
        assertEquals(0, ByteCasts.checkedCastToByte(0));
        assertEquals("out of range: 256", assertThrows(IllegalArgumentException.class, () -> ByteCasts.checkedCastToByte(256)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> ByteCasts.checkedCastToByte(-1));
        assertArrayEquals(new long[] {1, 2, 3}, LongArrays.concat(new long[] {1}, new long[0], new long[] {2, 3}));
        long[][] arrays = new long[2048][];
        // One shared array of 2^20 longs keeps memory near 8 MiB, while the total of 2048 * 2^20 =
        // 2^31 elements is one past Integer.MAX_VALUE, which concat must reject.
        java.util.Arrays.fill(arrays, new long[1 << 20]);
        assertThrows(IllegalArgumentException.class, () -> LongArrays.concat(arrays));
        // The high part 0x1 is XORed into the low 32 bits, giving 0x23456788, which differs from a
        // plain int cast, 0x23456789.
        assertEquals(Long.hashCode(0x123456789L), LongArrays.hashCode(0x123456789L));
    }

    /**
     * Builds the m5.c_2 used as the field of the writes below, under the given tag.
     */
    private static m5.c_2 field(int tag) {
        return C.s_2.A(C.s_2.q(U3.r0.class, new U3.n0_2(tag, U3.q0_2.DEFAULT)));
    }

    @Test
    public void registryEncodesThroughItsEncoder() {
        HashMap fallbacks = new HashMap();
        fallbacks.put(U3.j6.class, new U3.s0_2(2));
        ObjectEncoderRegistry registry = new ObjectEncoderRegistry(new HashMap(), fallbacks, new U3.s0_2(1));
        assertEquals("No encoder for " + U3.j6.class, assertThrows(EncodingException.class, () -> registry.encode(new U3.j6())).getMessage());
        registry.a(U3.j6.class, ThrowingEncoderTwoA.INSTANCE);
        assertSame(registry, registry.a(U3.j6.class, (value, context) -> ((U3.t0_2) context).c(field(1), "hi", false)));
        assertTrue(fallbacks.isEmpty());
        // Encoding now succeeds, so the lambda given last is the encoder in use; its single write
        // of "hi" under field(1) produces these bytes.
        assertArrayEquals(new byte[] {0x0a, 2, 'h', 'i'}, registry.encode(new U3.j6()));
    }

    @Test
    public void valueContextsWriteOneField() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All three encoders share one stream, so the expected array below is three runs in loop
        // order.
        m5.e_2[] encoders = {new U3.t0_2(out, null, null, null), new V3.f_2(out, null, null, null), new p5.f_2(out, null, null, null)};
        for (int kind = 0; kind < 3; kind++) {
            ValueEncoderContext strings = new ValueEncoderContext(encoders[kind], kind);
            strings.field = field(2);
            strings.c("ok");
            // A context accepts one value: after the string, a boolean must fail, and the reverse
            // holds below.
            assertThrows(EncodingException.class, () -> strings.d(true));
            ValueEncoderContext booleans = new ValueEncoderContext(encoders[kind], kind);
            booleans.field = field(3);
            // Only kind 2 skips the tag, so the third run ends in a bare 1 where the others have
            // 0x18 before it.
            booleans.skipTag = kind == 2;
            booleans.d(true);
            assertThrows(EncodingException.class, () -> booleans.c("again"));
        }
        assertArrayEquals(new byte[] {0x12, 2, 'o', 'k', 0x18, 1, 0x12, 2, 'o', 'k', 0x18, 1, 0x12, 2, 'o', 'k', 1}, out.toByteArray());
        m5.c_2 signed = C.s_2.A(C.s_2.q(U3.r0.class, new U3.n0_2(1, U3.q0_2.SIGNED)));
        out.reset();
        new U3.t0_2(out, null, null, null).d(signed, -2, false);
        assertArrayEquals(new byte[] {0x08, 3}, out.toByteArray());
    }

    @Test
    public void throwingEncodersAlwaysThrow() {
        m5.d_2[] encoders = {ThrowingEncoderEleven.INSTANCE, ThrowingEncoderSix.INSTANCE, ThrowingEncoderFive.INSTANCE,
            ThrowingEncoderFour.INSTANCE, ThrowingEncoderThreeA.INSTANCE, ThrowingEncoderThreeB.INSTANCE,
            ThrowingEncoderThreeC.INSTANCE, ThrowingEncoderThreeD.INSTANCE, ThrowingEncoderThreeE.INSTANCE,
            ThrowingEncoderTwoA.INSTANCE, ThrowingEncoderTwoB.INSTANCE};
        for (m5.d_2 encoder : encoders) {
            // All must throw UnsupportedOperationException whatever they are given, here a string
            // and a null context.
            assertThrows(UnsupportedOperationException.class, () -> encoder.a("value", null));
        }
    }

    @Test
    public void configsCopyTheBuilderSlots() {
        E2.a_2 builder = new E2.a_2();
        builder.a = new U3.V5_2();
        builder.c = new U3.I_2();
        builder.e = new U3.S5_2();
        ResolvedConfig config = new ResolvedConfig(builder);
        assertSame(builder.c, config.encoder);
        assertSame(builder.e, config.clock);
        builder.b = "wrong";
        // A String in builder.b makes the constructor fail with ClassCastException, so b is cast
        // rather than stored as given.
        assertThrows(ClassCastException.class, () -> new ResolvedConfig(builder));
        B.f_2 single = new B.f_2();
        single.b = new U3.h6_2();
        assertSame(single.b, new SingleFieldConfig(single).config);

        P2.z_2 value = new P2.z_2();
        // With nothing set on value the hash is 31, and two wrappers of the same value compare
        // equal.
        assertEquals(31, new ValueWrapper(value).hashCode());
        assertEquals(new ValueWrapper(value), new ValueWrapper(value));
        value.a = new U3.I_2();
        assertNotEquals(new ValueWrapper(new P2.z_2()), new ValueWrapper(value));
        assertEquals(new ValueWrapper(value).hashCode(), new ValueWrapper(value).hashCode());
    }

    @Test
    public void loadsTheGlideModule() {
        assertTrue(GlideModuleLoader.instantiate("com.bumptech.glide.integration.okhttp3.OkHttpGlideModule") != null);
        assertThrows(IllegalArgumentException.class, () -> GlideModuleLoader.instantiate("no.Such"));
        // Object can be created but is not a GlideModule, while Integer has no no-argument
        // constructor, so the two fail with different messages.
        assertTrue(assertThrows(RuntimeException.class, () -> GlideModuleLoader.instantiate("java.lang.Object"))
                .getMessage().startsWith("Expected instanceof GlideModule"));
        assertTrue(assertThrows(RuntimeException.class, () -> GlideModuleLoader.instantiate("java.lang.Integer"))
                .getMessage().startsWith("Unable to instantiate GlideModule implementation"));
    }

    /**
     * Fakes an image with one plane per buffer: plane 0 has a row stride of width * 4 for format 1
     * and width otherwise, and later planes have width / 2.
     */
    private static C.h0_2 image(int format, int width, int height, ByteBuffer... buffers) {
        return new C.h0_2() {
            public int j() { return format; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            public C.g0_2[] k() {
                C.g0_2[] planes = new C.g0_2[buffers.length];
                for (int i = 0; i < planes.length; i++) {
                    ByteBuffer buffer = buffers[i];
                    int stride = i == 0 ? width * (format == 1 ? 4 : 1) : width / 2;
                    planes[i] = new C.g0_2() {
                        public ByteBuffer b() { return buffer; }
                        public int d() { return stride; }
                    };
                }
                return planes;
            }
        };
    }

    @Test
    public void convertsImagesToBitmaps() {
        // Bytes run R, G, B, A, so pixel 0 is opaque red and pixel 1 is blue at alpha 128.
        ByteBuffer rgba = ByteBuffer.wrap(new byte[] {(byte) 255, 0, 0, (byte) 255, 0, 0, (byte) 255, (byte) 128});
        // With the position at the end, these pixels come out only if the buffer is read from its
        // start.
        rgba.position(8);
        Bitmap bitmap = ImageProxyBitmapConverter.toBitmap(image(1, 2, 1, rgba));
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(Color.argb(128, 0, 0, 255), bitmap.getPixel(1, 0));

        ByteBuffer luma = ByteBuffer.wrap(new byte[] {(byte) 200, (byte) 200, (byte) 200, (byte) 200});
        ByteBuffer chroma = ByteBuffer.wrap(new byte[] {(byte) 128});
        // The 2 by 2 image has one chroma sample; at the midpoint 128 the colour difference is
        // zero, so every pixel is grey at luma 200.
        Bitmap yuv = ImageProxyBitmapConverter.toBitmap(image(35, 2, 2, luma, chroma, chroma));
        assertEquals(Color.rgb(200, 200, 200), yuv.getPixel(1, 1));

        Bitmap source = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        assertEquals(3, ImageProxyBitmapConverter.toBitmap(image(256, 3, 2, ByteBuffer.wrap(jpeg.toByteArray()))).getWidth());
        // The shadow BitmapFactory accepts any bytes until this is turned off; then two junk bytes
        // fail to decode and the converter throws.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertThrows(UnsupportedOperationException.class, () -> ImageProxyBitmapConverter.toBitmap(image(256, 1, 1, ByteBuffer.wrap(new byte[] {1, 2}))));
        assertThrows(IllegalArgumentException.class, () -> ImageProxyBitmapConverter.toBitmap(image(17, 1, 1)));
    }

    /**
     * Adds a fake video/avc encoder at 1920x1080; a non-null performancePoint adds a
     * performance-point key for that size with range 60-60.
     */
    private static void addAvcCodec(String name, String performancePoint) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        if (performancePoint != null) format.setString("performance-point-" + performancePoint + "-range", "60-60");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setColorFormats(new int[] {21}).build()).build());
    }

    @Test
    public void ratesTheAvcEncoderByPerformancePoints() {
        addAvcCodec("plain", null);
        assertEquals(0, VideoCodecSupport.performancePointLevel(true));
        // reset empties the shadow codec list, so each case rates only the codecs added after it.
        ShadowMediaCodecList.reset();
        addAvcCodec("plain", null);
        addAvcCodec("small", "640x480");
        addAvcCodec("large", "1920x1080");
        // A codec without points next to ones at 640x480 and 1920x1080 gives 1, while the
        // 1920x1080 point alone gives 2 below.
        assertEquals(1, VideoCodecSupport.performancePointLevel(true));
        ShadowMediaCodecList.reset();
        addAvcCodec("large", "1920x1080");
        assertEquals(2, VideoCodecSupport.performancePointLevel(true));
        assertEquals(0, VideoCodecSupport.performancePointLevel(false));
    }

    @Test
    public void findsSpanStarts() {
        SpannableString text = new SpannableString("hello");
        StyleSpan span = new StyleSpan(0);
        text.setSpan(span, 1, 3, 0);
        assertTrue(SpanUtil.spanStartsAt(text, span, 1));
        assertTrue(!SpanUtil.spanStartsAt(text, span, 0));
        // A span never set on text has start -1 from Spanned.getSpanStart, so asking about -1
        // succeeds.
        assertTrue(SpanUtil.spanStartsAt(text, new StyleSpan(0), -1));
        // A plain String carries no spans, so even the right index fails.
        assertTrue(!SpanUtil.spanStartsAt("hello", span, 1));
    }
}
