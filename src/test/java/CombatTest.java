/*
 * Two ordered tests share one stage-1 session; the names sort a_ before b_. The first walks until
 * the enemy shows up walking, checks that it moves left and that its attack costs the player HP,
 * then moves both fighters to test the turn at the left edge. It leaves the enemy 50 pixels right
 * of the player, facing left, for the second test. The second lands a punch and checks knockback
 * state 12, the knockback direction and a shown coin drop. It then punches until the enemy reaches
 * state 14 and walks onto its drop.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stage 1's enemy (type 6) in play: it walks, attacks and hurts the player, turns at a wall; the
 * player's attacks knock it back and fell it, and its drop is taken.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest extends GameDriver {
    static MainCanvas g;
    static Fighter p, e;

    @BeforeClass
    public static void start() throws Exception {
        newGame();
        g = game;
        loadStage(1);
        p = g.spriteController.sprites[0][0];
        e = g.spriteController.sprites[6][0];
    }

    @Test
    public void a_enemyWalksAttacksHurtsAndTurns() throws Exception {
        int hp = p.stats[3];
        g.keyPressed(RIGHT);
        assertTrue(waitFor(() -> e.inView && e.stats[1] == 1, 120));
        g.keyReleased(RIGHT);
        int x = e.stats[8];
        assertTrue(waitFor(() -> e.stats[8] < x - 8, 20));
        assertTrue(waitFor(() -> e.stats[1] == 8, 100));
        assertTrue(waitFor(() -> p.stats[3] < hp, 40));
        int px = p.stats[8];
        p.stats[8] = p.stats[47] = 120;
        // Puts the enemy walking at x 6, facing left; the wait expects it to turn to facing 1 and
        // keep walking.
        e.stats[8] = e.stats[47] = 6;
        e.stats[2] = 0;
        e.stats[1] = 1;
        assertTrue(waitFor(() -> e.stats[2] == 1 && e.stats[1] == 1, 40));
        p.stats[8] = p.stats[47] = px;
        e.stats[8] = e.stats[47] = px + 50;
        e.stats[2] = 0;
    }

    @Test
    public void b_playerHitsKnocksBackFellsItAndTakesTheDrop() throws Exception {
        int hp = e.stats[3];
        assertTrue(waitFor(() -> e.stats[8] < p.stats[8] + 50, 20));
        press(FIRE);
        assertTrue(waitFor(() -> e.stats[3] < hp, 10));
        assertEquals(p.stats[2], e.savedDirection);
        assertEquals(12, e.stats[1]);
        boolean shown = false;
        for (Unit u : g.inventory.coinDrops) {
            shown |= u.state == 2;
        }
        assertTrue(shown);
        int x = e.stats[8];
        assertTrue(waitFor(() -> e.stats[8] > x, 5));
        for (int n = 0; n < 8 && e.stats[1] != 14; n++) {
            frames(6);
            press(FIRE);
        }
        assertTrue(waitFor(() -> e.stats[1] == 14, 20));
        // The drop is the ninth monster slot from the end.
        Unit drop = g.inventory.monsters[g.inventory.monsters.length - 9];
        assertTrue(waitFor(() -> drop.state == 1, 5));
        g.keyPressed(RIGHT);
        assertTrue(waitFor(() -> drop.state == 2, 40));
        g.keyReleased(RIGHT);
    }
}
