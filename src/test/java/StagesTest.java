/*
 * Drives one game, started once in start(), through stages opened with loadStage, and checks each
 * stage by reading sprite and camera fields after the driver's frames, holds and waits. The tests
 * run in name order and share that game, so each one begins with loadStage to set up its own stage
 * instead of relying on where the last test left off. Every test sends System.err to a buffer in
 * catchErrors and fails in noErrors if anything was written, so a stack trace the game prints and
 * swallows still fails the test. The sprite controller is read only once, so every test assumes
 * loadStage keeps that same object.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The stages other than the village, stage 1 and the boss stages 5, 15 and 20, each opened through
 * the stage list's path, and the objects, the riding boss's camera and the stealth demo in them;
 * nothing may print an exception meanwhile.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StagesTest extends GameDriver {
    /**
     * 17 * 16 = 272 is the y (stats[9]) at which the player stands on the ground of stage 16 in
     * test i. F - 144 = 128 is the height reached on the diagonal lift, and F - 112 = 160 the
     * ledge after it.
     */
    static final int F = 17 * 16;
    static SpriteController sc;
    /**
     * Taken when the class loads, before any test swaps the stream, so noErrors always restores
     * the real stream.
     */
    static PrintStream stderr = System.err;
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty buffer.
     */
    ByteArrayOutputStream err = new ByteArrayOutputStream();

    @BeforeClass
    public static void start() throws Exception {
        newGame();
        sc = game.spriteController;
    }

    @Before
    public void catchErrors() {
        // Autoflush makes each println land in the buffer at once, so nothing is still pending
        // when noErrors reads it.
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void noErrors() {
        // The stream is restored before the assert, so a failure and the tests after it print to
        // the console again.
        System.setErr(stderr);
        // Comparing with the empty string fails the test on any output at all, even a single
        // warning line.
        assertEquals("", err.toString());
    }

    static Fighter player() {
        return sc.sprites[0][0];
    }

    @Test
    public void a_everyStageOpensPlayable() throws Exception {
        // Stages 1, 5, 10, 15 and 20 are left out; stage 10 has its own riding test in j.
        for (int n : new int[]{2, 3, 4, 6, 7, 8, 9, 11, 12, 13, 14, 16, 17, 18, 19, 21, 22, 23, 24, 25}) {
            loadStage(n);
            // Every entry of all five layers must be loaded; a null entry fails with the stage
            // number and the layer/index in the message.
            for (int layer = 0; layer < 5; layer++) {
                for (int i = 0; i < game.level.frameImages[layer].length; i++) {
                    assertNotNull(n + ": image " + layer + "/" + i, game.level.frameImages[layer][i]);
                }
            }
            // Stages 9, 24 and 25 must have sprite group 11 (the mount in test e), and every other
            // stage group 69 (the goal that StoryTest.clear walks to).
            assertNotNull(sc.sprites[n == 9 || n == 24 || n == 25 ? 11 : 69]);
            int x = player().stats[8];
            hold(RIGHT, 5);
            // The player's x (stats[8]) must grow by more than 10 while right is held, which shows
            // the stage accepts input and has no wall at the start.
            assertTrue("stage " + n, player().stats[8] > x + 10);
        }
    }

    @Test
    public void b_aMapItemIsPickedUp() throws Exception {
        loadStage(2);
        Unit item = game.inventory.monsters[0];
        // Code 37 is the index at which the pickup is recorded in the player's tileRules below.
        assertEquals(37, item.code);
        game.keyPressed(RIGHT);
        // The key stays down until the item reaches state 2, so the walk lasts as long as it takes
        // to reach it, within 60.
        assertTrue(waitFor(() -> item.state == 2, 60));
        game.keyReleased(RIGHT);
        assertEquals(1, player().tileRules[37]);
    }

    @Test
    public void e_ridingStagesFlyToTheirEnd() throws Exception {
        for (int n : new int[]{9, 24}) {
            loadStage(n);
            Fighter mount = sc.sprites[11][0];
            assertTrue(sc.inCombat);
            // Camera state 1 is the state both riding stages start in; test j expects state 4 on
            // stage 10 instead.
            assertEquals(1, game.scrollCamera.state);
            int y = mount.stats[9];
            hold(UP, 4);
            // Up lowers the mount's y (stats[9]), so screen y grows downward.
            assertTrue(mount.stats[9] < y - 10);
            // The player is pinned to the mount: 10 to the right of its x, and higher than its y
            // by its stats[11].
            assertTrue(waitFor(() -> player().stats[8] == mount.stats[8] + 10 && player().stats[9] == mount.stats[9] - mount.stats[11], 3));
            assertTrue(waitFor(() -> game.screenState == 5, 400));
            // The stage ends (screenState 5) only once the camera has stopped at its endX.
            assertEquals(game.scrollCamera.endX, game.scrollCamera.cameraX);
        }
    }

    @Test
    public void f_theWaterLineOfStage13CostsHealth() throws Exception {
        loadStage(13);
        frames(2);
        // Stage 13 opens with camera state 2, which is why test f waits two frames before checking
        // it.
        assertEquals(2, game.scrollCamera.state);
        int hp = player().stats[3];
        game.keyPressed(RIGHT);
        assertTrue(waitFor(() -> player().stats[3] < hp, 100));
        game.keyReleased(RIGHT);
        // After the hit the player is set back at y 196 * 16 = 3136 with x below 20 * 16 = 320.
        assertTrue(waitFor(() -> player().stats[9] == 196 * 16 && player().stats[8] < 20 * 16, 30));
        // The loss must be exactly 10, so touching the water line costs health only once.
        assertEquals(hp - 10, player().stats[3]);
    }

    @Test
    public void g_theCameraOfStage18RisesWhile70IsActive() throws Exception {
        loadStage(18);
        Fighter hazard = sc.sprites[70][0];
        frames(2);
        assertEquals(3, game.scrollCamera.state);
        assertTrue(game.scrollCamera.scrolling);
        int y = game.scrollCamera.cameraY;
        frames(10);
        // The camera rises on its own: cameraY falls by more than 5 within 10 frames while nothing
        // is pressed.
        assertTrue(game.scrollCamera.cameraY < y - 5);
        int hp = player().stats[3];
        assertTrue(waitFor(() -> player().stats[3] < hp, 150));
        // The hit leaves the player at y 194 * 16 = 3104, with the hazard (group 70) more than 120
        // above.
        assertEquals(194 * 16, player().stats[9]);
        assertTrue(hazard.stats[9] < player().stats[9] - 120);
        press(UP);
        // A jump from there must land at 191 * 16 = 3056 with stats[1] back to 0, so the player
        // can still move on after the hit.
        assertTrue(waitFor(() -> player().stats[9] == 191 * 16 && player().stats[1] == 0, 30));
    }

    @Test
    public void h_theStealthDemoComesBeforeStage19() throws Exception {
        loadStage(0);
        fadeTo(19);
        // Fading to 19 first opens stage 26 in screenState 7, the demo, instead of stage 19
        // itself.
        assertTrue(waitFor(() -> game.stage == 26 && game.screenState == 7, 300));
        int x = player().stats[8], hp = player().stats[3];
        assertTrue(waitFor(() -> game.actionState.step == 1, 40));
        assertTrue(player().stats[8] > x + 40);
        Fighter fish = sc.sprites[14][0];
        // The demo must bring the player to stats[1] 18 while the fish (group 14) is within 10 of
        // its x.
        assertTrue(waitFor(() -> player().stats[1] == 18 && Math.abs(fish.stats[8] - player().stats[8]) < 10, 100));
        // Step 4 comes once the fish has swum more than 10 past the player.
        assertTrue(waitFor(() -> game.actionState.step == 4 && fish.stats[8] > player().stats[8] + 10, 300));
        assertEquals(hp, player().stats[3]);
        // num(0) skips the rest of the demo: screenState 5 follows at once, then stage 19 opens in
        // screenState 2.
        press(num(0));
        assertEquals(5, game.screenState);
        assertTrue(waitFor(() -> game.screenState == 2, 300));
        assertEquals(19, game.stage);
        assertEquals(0, player().stats[37]);
    }

    @Test
    public void i_theSwitchShowsItsChestsPlatformsFallHoldAndCarryAndTheWheelCarriesUp() throws Exception {
        loadStage(8);
        Fighter chest = sc.sprites[66][0], fall = sc.sprites[63][0], lift = sc.sprites[30][0];
        // The chest (group 66) starts with stats[33] 1 and must switch to 0 within 2 once sprite
        // 49 reaches stats[1] 8.
        assertEquals(1, chest.stats[33]);
        game.keyPressed(RIGHT);
        assertTrue(waitFor(() -> sc.sprites[49][0].stats[1] == 8, 60));
        assertTrue(waitFor(() -> chest.stats[33] == 0, 2));
        assertTrue(waitFor(() -> fall.stats[1] == 17, 60));
        game.keyReleased(RIGHT);
        int y = fall.stats[9];
        // The player rides the falling platform: its y stays 16 less than the platform's while the
        // platform drops more than 8.
        assertTrue(waitFor(() -> fall.stats[9] > y + 8 && player().stats[9] == fall.stats[9] - 16, 10));
        game.keyPressed(RIGHT);
        press(UP);
        assertTrue(waitFor(() -> player().onPlatform && player().platformType == 30, 60));
        game.keyReleased(RIGHT);
        int x = lift.stats[8], px = player().stats[8];
        assertTrue(waitFor(() -> lift.stats[8] == x + 112, 80));
        assertTrue(player().onPlatform && player().platformType == 30);
        // Both ints are widened to double: the player's move must match the lift's 112 within 4,
        // so the lift carried the player.
        assertEquals(lift.stats[8] - x, player().stats[8] - px, 4);

        loadStage(16);
        Fighter diagonal = sc.sprites[55][0];
        // Sprite 62 of stage 16 must start with stats[1] 1.
        assertEquals(1, sc.sprites[62][0].stats[1]);
        game.keyPressed(RIGHT);
        assertTrue(waitFor(() -> player().onPlatform && player().platformType == 54, 60));
        assertTrue(waitFor(() -> player().stats[8] > 340, 60));
        game.keyReleased(RIGHT);
        // The walk to the pit takes about six ticks and the lift parks at home for five: set off as it comes back.
        assertTrue(waitFor(() -> diagonal.stats[1] == 17 && diagonal.stats[8] <= 396, 200));
        game.keyPressed(RIGHT);
        assertTrue(waitFor(() -> player().onPlatform && player().platformType == 55, 10));
        game.keyReleased(RIGHT);
        // Riding the diagonal lift (group 55) to x 528 takes the player to y F - 144 = 128.
        assertTrue(waitFor(() -> diagonal.stats[8] == 528 && player().stats[9] == F - 144, 80));
        game.keyPressed(RIGHT);
        assertTrue(waitFor(() -> player().stats[8] > 600 && player().stats[9] == F - 112, 40));
        assertTrue(waitFor(() -> player().stats[8] > 905, 100));
        game.keyReleased(RIGHT);
        // The player jumps only when standing at y F with stats[1] 0 while some platform of group
        // 47 has stats[31] 0; otherwise one frame passes. The loop stops once the player rides a
        // 47, or after 200 frames.
        for (int i = 0; i < 200 && !(player().onPlatform && player().platformType == 47); i++) {
            if (player().stats[9] == F && player().stats[1] == 0 && Arrays.stream(sc.sprites[47]).anyMatch(s -> s.stats[31] == 0)) {
                press(UP);
            }
            frames(1);
        }
        assertTrue(waitFor(() -> player().onPlatform && player().platformType == 47 && player().stats[9] < 130, 40));
        game.keyPressed(RIGHT);
        // Walking off the top of platform 47 leaves the player off any platform at y 128, past x
        // 930.
        assertTrue(waitFor(() -> !player().onPlatform && player().stats[9] == 128 && player().stats[8] > 930, 20));
        game.keyReleased(RIGHT);
    }

    @Test
    public void j_onRidingStage10TheBossHoldsTheCameraOnlyAtTheScrollsEnd() throws Exception {
        loadStage(10);
        // The boss is already active (spriteActive) as stage 10 loads, yet the camera reaches
        // state 4 and endX only later.
        assertTrue(game.actionHandler.spriteActive);
        assertTrue(waitFor(() -> game.scrollCamera.state == 4, 300));
        assertEquals(game.scrollCamera.endX, game.scrollCamera.cameraX);
        // A bird the boss sends at the player's own height flies level past him.
        Fighter bird = sc.sprites[18][0];
        assertTrue(waitFor(() -> bird.stats[1] == 16, 300));
        // The bird's y is set to 10 above the player's, and it must then turn to stats[1] 14.
        bird.stats[9] = player().stats[9] - 10;
        assertTrue(waitFor(() -> bird.stats[1] == 14, 200));
    }
}
