/*
 * Loads one MIDI track at a time through the MIDP media API and starts it on request. playTrack
 * closes any current player and remembers the track and loop count. Only when shouldPlay is set
 * does it also create and prefetch a new player. play then applies volumeLevel and starts
 * playback. stop closes and drops the player, and ensureLoaded rebuilds it from the remembered
 * track.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the music of a stage: /music/<track>.mid. A missing or unplayable track is skipped.
 */
public final class MusicPlayer {
    public Player player;
    public boolean shouldPlay;
    public int volumeLevel;
    public int track = -1;
    private int loopCount;

    /**
     * Loads the track without starting it; play() starts it. With sound off only the track is
     * remembered.
     */
    public final void playTrack(int track, int loopCount) {
        // Closing first keeps at most one player open in this class.
        stop();
        this.track = track;
        this.loopCount = loopCount;
        if (!shouldPlay) {
            return;
        }
        try {
            InputStream in = MusicPlayer.class.getResourceAsStream("/music/" + track + ".mid");
            if (in == null) {
                return;
            }
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(loopCount);
            player.prefetch();
        } catch (Exception e) {
            // A failed load leaves no player, so play does nothing.
            player = null;
        }
    }

    public final void play() {
        // A volume of 0 skips starting altogether.
        if (player == null || !shouldPlay || volumeLevel == 0) {
            return;
        }
        try {
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(volumeLevel);
            }
            player.start();
        } catch (Exception e) {
            // A failed start closes the player; ensureLoaded can load it again.
            stop();
        }
    }

    public final void stop() {
        if (player == null) {
            return;
        }
        try {
            player.close();
        } catch (Exception e) {
        }
        player = null;
    }

    /**
     * Loads the last track again when it was stopped.
     */
    public final void ensureLoaded() {
        if (player == null && track >= 0) {
            playTrack(track, loopCount);
        }
    }
}
