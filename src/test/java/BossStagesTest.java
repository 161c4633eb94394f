import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Boss stages 5, 10, 15, 20 and 25 load through the stage path and open playable; 15 and 20 first
 * show their demo (screen 7), which the 0 key skips. On the riding stage 10, after its intro, the
 * boss comes into view, holding the camera, only once the scroll is at its end.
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
                frames(3);
                press(num(0));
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
