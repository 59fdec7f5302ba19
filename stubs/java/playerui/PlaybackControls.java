// Stand-in for a player UI's controls: they show the player's current item and repoll on handler.
package playerui;

import android.os.Handler;
import playback.PlaybackHandle;

public final class PlaybackControls {
    public final Handler handler;
    public PlaybackHandle player;
    public int currentIndex = -1;

    public PlaybackControls(Handler handler, PlaybackHandle player) {
        this.handler = handler;
        this.player = player;
    }

    public void refreshAll() {
        currentIndex = player.getCurrentIndex();
    }
}
