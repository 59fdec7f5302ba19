// Stand-in for a media library's codec lookup over the device's codec list.
package j1;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import java.util.ArrayList;
import java.util.List;

public final class t_2 {
    /** The device's encoders or decoders for the format's MIME type, in the list's order. */
    public static L4.d0_2 f(h_2 selector, T0.o_2 format, boolean encoder, boolean tunneling) throws r_2 {
        List<m_2> codecs = new ArrayList<>();
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder() != encoder) continue;
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(format.n)) {
                        codecs.add(new m_2(info.getName(), info.getCapabilitiesForType(type)));
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new r_2(e);
        }
        return new L4.d0_2(codecs);
    }
}
