/*
 * Two ordered tests drive several stages in one game that is started once. The first checks stage
 * 3's type-2 walker: it reaches state 15 at a fixed x, a punch takes 10 HP and a 20-frame held
 * fire takes 20. It also checks that shots of several types appear on stages 3, 4, 11 and 7, and
 * that the stage-7 bird goes through states 18 and 7. The second checks companions: on stage 4 a
 * shield follows type 5 and a crate falls and lands. On stage 6 a cart follows type 9, and on
 * stages 12 and 22 spawned objects appear when their owners act.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The chapters' enemies in play: the walkers patrol their range, the shooters let their shots go,
 * the companions come with their owners, and a charged shot takes more HP than a punch.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemiesTest extends GameDriver {
    static Fighter p;

    @BeforeClass
    public static void start() throws Exception {
        newGame();
        p = game.spriteController.sprites[0][0];
    }

    static Fighter[] of(int type) {
        return game.spriteController.sprites[type];
    }

    /** Whether some fighter of the type is out (not in state 14) in the given state, or any with -1. */
    static boolean out(int type, int state) {
        // Scans every fighter of the type, not just the first.
        for (Fighter f : of(type)) {
            if (f.stats[1] != 14 && (state == -1 || f.stats[1] == state)) {
                return true;
            }
        }
        return false;
    }

    /** Walks right until the condition holds. */
    static boolean walkUntil(Condition c, int n) throws InterruptedException {
        game.keyPressed(RIGHT);
        boolean held = waitFor(c, n);
        // Releases and lets a frame pass even when the condition never came, so the next step
        // starts with no key held.
        game.keyReleased(RIGHT);
        frames(1);
        return held;
    }

    @Test
    public void a_walkersPatrolAndShootersShoot() throws Exception {
        loadStage(3);
        Fighter w = of(2)[0];
        assertTrue(walkUntil(() -> w.inView, 40));
        assertTrue(waitFor(() -> w.stats[1] == 3, 10));
        // Waits for state 15 exactly at x 300 - 64 = 236.
        assertTrue(waitFor(() -> w.stats[1] == 15 && w.stats[8] == 300 - 64, 60));
        int hp = w.stats[3];
        assertTrue(walkUntil(() -> w.stats[8] - p.stats[8] < 40, 60));
        press(FIRE);
        assertTrue(waitFor(() -> w.stats[3] < hp, 10));
        assertEquals(hp - 10, w.stats[3]);
        int hit = w.stats[3];
        frames(6);
        hold(FIRE, 20);
        assertTrue(waitFor(() -> w.stats[3] < hit, 20));
        // The held attack must take twice the punch's 10.
        assertEquals(hit - 20, w.stats[3]);
        assertTrue(walkUntil(() -> out(31, 1) && out(36, 8), 200));
        loadStage(4);
        assertTrue(walkUntil(() -> out(29, 9), 150));
        loadStage(11);
        assertTrue(walkUntil(() -> out(34, 8), 150));
        assertTrue(walkUntil(() -> out(28, 8), 150));
        loadStage(7);
        Fighter bird = of(18)[0];
        assertTrue(waitFor(() -> out(33, 8), 100));
        assertTrue(waitFor(() -> bird.stats[1] == 18, 100));
        assertTrue(waitFor(() -> bird.stats[1] == 7, 100));
    }

    @Test
    public void b_companionsComeWithTheirOwners() throws Exception {
        loadStage(4);
        Fighter five = of(5)[0], shield = of(35)[0], crate = of(57)[0];
        assertTrue(walkUntil(() -> five.stats[1] == 3, 150));
        frames(4);
        // The shield sits 5 pixels left of type 5's x when it faces 0 and 18 to the right when it
        // faces 1: x - 5 + 23 * facing.
        assertEquals(five.stats[8] - 5 + five.stats[2] * 23, shield.stats[8]);
        assertTrue(walkUntil(() -> crate.stats[1] == 5, 150));
        assertTrue(waitFor(() -> crate.stats[1] == 6, 30));
        // The crate lands at y 304, the top of tile row 19.
        assertEquals(19 * 16, crate.stats[9]);
        loadStage(6);
        Fighter nine = of(9)[0], cart = of(67)[0];
        assertTrue(walkUntil(() -> nine.stats[1] == 28, 150));
        frames(2);
        assertEquals(0, cart.stats[1]);
        // The cart's x is the owner's x - 61 when it faces 0 and x + 39 when it faces 1.
        assertEquals(nine.stats[8] - 61 + nine.stats[2] * 100, cart.stats[8]);
        loadStage(12);
        Fighter fish = of(17)[0];
        assertTrue(walkUntil(() -> fish.stats[1] == 7, 150));
        assertTrue(waitFor(() -> of(46)[0].stats[1] == 8, 5));
        assertTrue(waitFor(() -> out(40, -1), 40));
        loadStage(22);
        Fighter spout = of(68)[0], ball = of(61)[0];
        assertTrue(walkUntil(() -> ball.stats[1] == 16, 150));
        assertTrue(waitFor(() -> ball.stats[1] == 14 && spout.stats[1] == 9, 60));
    }
}
