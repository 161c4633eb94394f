/*
 * Boots the game once and walks one session in name order, each test starting from where the last
 * one stopped: the title menu after the first screen, a new game into the village, walking and a
 * double jump, the pause menu with its sound toggle, pause on hide, and exit. Because the state
 * carries over, a failing early test leaves the later ones on the wrong screen. Menu entries are
 * chosen by writing bannerSprite.index before FIRE rather than moving with keys.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * From the first screen to play in the village, pause and exit: one game, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartToPlayTest extends GameDriver {
    static MainCanvas g;

    @BeforeClass
    public static void start() throws Exception {
        g = boot();
    }

    @Test
    public void a_firstScreenThenTitle() throws Exception {
        assertNotNull(g.actionHandler.bannerSprite);
        assertTrue(waitFor(() -> g.actionHandler.state == 5, 60));
        // The title menu must have 4 entries by the time state 5 is reached.
        assertEquals(4, g.actionHandler.bannerSprite.count);
    }

    @Test
    public void b_newGameLoadsTheVillageAndFadesIn() throws Exception {
        g.actionHandler.bannerSprite.index = 0;
        press(FIRE);
        assertEquals(13, g.actionHandler.state);
        assertTrue(waitFor(() -> g.screenState == 5, 100));
        // fadingOut is still set when screenState 5 starts; passIntro then has to bring the game
        // to state 0 with infoPanel as the banner.
        assertTrue(g.fadingOut);
        passIntro();
        assertEquals(0, g.actionHandler.state);
        assertSame(g.actionHandler.infoPanel, g.actionHandler.bannerSprite);
        assertEquals(0, g.stage);
        assertNotNull(g.spriteController.sprites[71]);
    }

    @Test
    public void c_playerWalksJumpsTwiceLandsAndTheCameraFollows() throws Exception {
        Fighter p = g.spriteController.sprites[0][0];
        int floor = p.stats[9];
        int x = p.stats[8];
        // From the chef, where the homecoming ends, to between the villagers.
        hold(RIGHT, 17);
        assertTrue(p.stats[8] > x + 40);
        assertTrue(g.scrollCamera.cameraX > 0);
        int hp = p.stats[3];
        press(UP);
        assertTrue(waitFor(() -> p.stats[9] < floor - 20, 10));
        press(UP);
        // A second UP in mid-air sets stats[1] to 21, the double jump; the player must come back
        // to the first floor y with health unchanged.
        assertEquals(21, p.stats[1]);
        assertTrue(waitFor(() -> p.stats[9] == floor && p.stats[1] == 0, 40));
        assertEquals(hp, p.stats[3]);
    }

    @Test
    public void d_pauseResumesAndSoundTurnsOnAndOff() throws Exception {
        press(LSOFT);
        assertEquals(11, g.actionHandler.state);
        assertEquals(3, g.screenState);
        // The label reads "Sound: off" before the toggle.
        assertEquals("声音：关", g.actionHandler.bannerSprite.findChild("sound").text);
        g.actionHandler.bannerSprite.index = 1;
        press(FIRE);
        // Entry 1 switches the sound on: soundId 100, music track 0 to play. The second FIRE
        // switches it off again.
        assertEquals(100, g.actionHandler.soundId);
        assertTrue(g.musicPlayer.shouldPlay);
        assertEquals(0, g.musicPlayer.track);
        press(FIRE);
        // Loading the first track may hold the game thread for some frames.
        assertTrue(waitFor(() -> g.actionHandler.soundId == 0 && g.musicPlayer.player == null, 100));
        assertFalse(g.musicPlayer.shouldPlay);
        g.actionHandler.bannerSprite.index = 0;
        press(FIRE);
        assertEquals(2, g.screenState);
        assertEquals(0, g.actionHandler.state);
    }

    @Test
    public void e_hidingTheGamePausesIt() throws Exception {
        // hideNotify alone pauses the game (state 11); after showNotify, RSOFT resumes it.
        g.hideNotify();
        assertEquals(11, g.actionHandler.state);
        g.showNotify();
        press(RSOFT);
        assertEquals(2, g.screenState);
    }

    @Test
    public void f_exitDestroysTheMidlet() throws Exception {
        gameMidlet m = g.midlet;
        press(LSOFT);
        g.actionHandler.bannerSprite.index = 2;
        press(FIRE);
        // Entry 2 of the pause menu stops the game loop (running false), and the bridge no longer
        // reports this midlet as the current one.
        assertFalse(g.running);
        assertNotSame(m, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
