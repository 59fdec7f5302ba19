// Stand-in for a media library's codec info: the codec's name and its capabilities d.
package j1;

import android.media.MediaCodecInfo;

public final class m_2 {
    public final String name;
    public final MediaCodecInfo.CodecCapabilities d;

    public m_2(String name, MediaCodecInfo.CodecCapabilities d) {
        this.name = name;
        this.d = d;
    }
}
