import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

/**
 * The rules CombatAi rests on, on two bare fighters: a timed rule fires only in its zone and
 * state, and a hit lands only where the attack box meets the body.
 */
public class CombatAiTest {
    static final int[] NONE = {0, 0, 0, 0};
    final Fighter[][] units = new Fighter[27][];

    Fighter fighter(int type, int x, int[] attack) {
        Fighter f = new Fighter(null, null, new Random(1));
        f.stats[0] = type;
        f.stats[2] = 1;
        f.stats[3] = 30;
        f.stats[8] = x;
        f.stats[9] = 100;
        f.stats[10] = f.stats[11] = 20;
        f.setTables(null, null, null, null, new int[][][]{{attack, {0, -20, 20, 0}}}, null);
        units[type] = new Fighter[]{f};
        f.setFighters(units);
        return f;
    }

    @Test
    public void timedRuleFiresOnlyInItsZoneAndState() {
        Fighter p = fighter(0, 0, NONE), o = fighter(6, 100, NONE);
        o.ai.animTime = new int[][]{{480, 320}, {40, 40}};
        o.ai.pendingCount = new int[][][]{{}, {{5, 1, 2, 100, 2, -1}}};
        o.stats[1] = 1;
        o.stats[30] = 2;
        o.ai.applyAction(-1, 0);
        assertEquals(0, o.stats[25]);
        assertFalse(o.ai.stateChanged);
        p.stats[8] = 80;
        o.stats[1] = 0;
        o.ai.applyAction(-1, 0);
        assertEquals(1, o.stats[25]);
        assertFalse(o.ai.stateChanged);
        o.stats[1] = 1;
        o.ai.applyAction(-1, 0);
        assertTrue(o.ai.stateChanged);
        assertEquals(5, o.ai.nextState);
        assertEquals(0, o.stats[30]);
    }

    @Test
    public void damageOnlyWhereTheAttackBoxMeetsTheBody() {
        Fighter p = fighter(0, 50, new int[]{-24, -20, 0, -1}), o = fighter(6, 100, NONE);
        p.tileData = new StageRules(p, units, null, null).levelRanges;
        p.stats[41] = 1;
        o.stats[2] = 0;
        o.ai.applyAction(-1, 0);
        assertEquals(30, o.stats[3]);
        p.stats[8] = 80;
        o.ai.applyAction(-1, 0);
        assertEquals(20, o.stats[3]);
        assertEquals(12, o.ai.nextState);
        assertEquals(1, o.savedDirection);
        o.ai.applyAction(-1, 0);
        assertEquals(20, o.stats[3]);
    }
}
