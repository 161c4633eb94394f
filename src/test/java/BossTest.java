/*
 * Plays stage 5's boss fight end to end through GameDriver. The boss's type-32 shot must appear at
 * the boss's height and hurt the player, with the boss still over 100 pixels away. The player is
 * then steered into range and attacks until the boss's HP runs out. The test checks that the boss
 * reaches state 14, spriteActive clears, marginRight is 0 and walking right reaches screen state
 * 5.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Stage 5's boss (type 21) throws its 32 along the floor and is fought down; its fall frees the
 * arena and opens the way out.
 */
public class BossTest extends GameDriver {
    @Test
    public void bossOfStage5IsBeatenAndTheStageEnds() throws Exception {
        newGame();
        loadStage(5);
        Fighter p = game.spriteController.sprites[0][0], b = game.spriteController.sprites[21][0];
        assertTrue(game.actionHandler.spriteActive);
        Fighter shot = game.spriteController.sprites[32][0];
        assertTrue(waitFor(() -> shot.stats[1] == 8, 60));
        assertEquals(b.stats[9], shot.stats[9]);
        int hp = p.stats[3];
        assertTrue(waitFor(() -> p.stats[3] < hp, 120));
        assertTrue(shot.stats[8] < p.stats[8] + p.stats[10] && b.stats[8] > p.stats[8] + 100);
        for (int i = 0; i < 200 && b.stats[3] > 0; i++) {
            // Refilling HP each round keeps the player alive through up to 200 rounds.
            p.stats[3] = p.stats[7];
            int d = b.stats[8] + b.stats[10] / 2 - p.stats[8] - p.stats[10] / 2;
            // Walks for 2 frames when more than 50 pixels off or facing away (facing 1 means
            // toward larger x); otherwise attacks.
            if (Math.abs(d) > 50 || d > 0 != (p.stats[2] == 1)) {
                hold(d > 0 ? RIGHT : LEFT, 2);
            } else {
                press(FIRE);
            }
        }
        assertTrue(waitFor(() -> b.stats[1] == 14, 40));
        frames(2);
        assertFalse(game.actionHandler.spriteActive);
        assertEquals(0, game.scrollCamera.marginRight);
        game.keyPressed(RIGHT);
        assertTrue(waitFor(() -> game.screenState == 5, 200));
        game.keyReleased(RIGHT);
    }
}
