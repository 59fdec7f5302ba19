// Stand-in for a media player's interface, which the player hands in.
package playback;

public interface PlaybackHandle {
    int getCurrentIndex();

    int getPlaybackState();

    boolean isPlaying();
}
