import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Boss stages 5, 10, 15, 20 and 25 load through the stage path and open playable; 15 and 20 first
 * show their demo (screen 7), which plays the boss down by itself (the worm's head out, state 11;
 * the monkey shaken from its tree, 17), unhurt, and hands back to play. On the riding stage 10,
 * after its intro, the boss comes into view, holding the camera, only once the scroll is at its end.
 */
public class BossStagesTest extends GameDriver {
    @Test
    public void eachBossStageOpensPlayable() throws Exception {
        newGame();
        for (int stage = 5; stage <= 25; stage += 5) {
            int n = stage;
            game.lastStage = n;
            game.actionHandler.resultCode = 0;
            game.fadingOut = false;
            game.screenState = 5;
            assertTrue(waitFor(() -> game.stage == n && (game.screenState == 2 || game.screenState == 7), 300));
            if (n == 15 || n == 20) {
                assertEquals(7, game.screenState);
                Fighter b = game.spriteController.sprites[n == 15 ? 23 : 20][0], p = game.spriteController.sprites[0][0];
                int hp = p.stats[3];
                boolean[] down = {false};
                assertTrue("demo " + n, waitFor(() -> (down[0] |= b.stats[1] == (n == 15 ? 11 : 17)) && game.screenState == 2, 400));
                assertEquals("demo " + n, hp, p.stats[3]);
            }
            assertTrue("stage " + n, waitFor(() -> game.screenState == 2, 100));
            assertTrue(game.actionHandler.spriteActive);
            if (n == 10) {
                assertTrue(waitFor(() -> game.scrollCamera.state == 4, 300));
                assertEquals(game.scrollCamera.endX, game.scrollCamera.cameraX);
            }
        }
    }
}
