import javax.microedition.media.Player;

/**
 * Plays the music of a stage.
 */
public final class MusicPlayer {
    public Player player;
    public boolean shouldPlay;
    public int volumeLevel;

    public final void playTrack(int track, int loopCount) {
    }

    public final void play() {
    }

    public final void stop() {
    }

    public final void ensureLoaded() {
    }
}
