import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The trainer's fourth training is done as its line and hint say: by the fall of the fire monster
 * on the village's high steps to a charged fireball; reaching the east alone does not do it.
 */
public class TrainingTest extends GameDriver {
    @Test
    public void theFourthTrainingIsDoneByTheFireMonstersFall() throws Exception {
        newGame();
        // The first three trainings are handed in, as StoryTest hands in the first.
        for (int i = 21; i < 24; i++) {
            game.techTree.cells[i].status = 3;
        }
        game.techTree.cells[24].status = 0;
        for (int i = 0; i < 6; i++) {
            game.actionState.phaseStates[i] = 3;
        }
        game.actionState.phase = 5;
        Fighter p = game.spriteController.sprites[0][0], monster = game.spriteController.sprites[3][0];
        p.stats[8] = p.stats[47] = 660;
        game.scrollCamera.cameraX = 555;
        frames(4);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(1, game.techTree.cells[24].status);
        readScenes();
        p.stats[8] = p.stats[47] = 896;
        p.stats[9] = p.stats[48] = 80;
        assertTrue(waitFor(() -> game.actionHandler.state == 14, 20));
        press(FIRE);
        press(RIGHT);
        assertTrue(waitFor(() -> monster.debugFlag, 20));
        assertEquals(1, game.techTree.cells[24].status);
        hold(FIRE, 20);
        assertTrue(waitFor(() -> monster.stats[1] == 14, 20));
        assertEquals(17, p.stats[37]);
        assertTrue(waitFor(() -> game.techTree.cells[24].status == 2, 10));
    }
}
