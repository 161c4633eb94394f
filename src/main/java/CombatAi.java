/*
 * Decides one enemy's next state each tick from loaded tables. applyAction first sets the owner's
 * zone from how far the target's centre lies from its own. For types 2-24 it then lets hits from
 * the player's side knock the owner back, and runs the current zone's timed events and then the
 * event table; the first matching row in each ends that pass. Every decision goes through decide,
 * which turns the owner toward the target, sets nextState with stateChanged and zeroes stats[28]
 * to stats[30]. setFacing and release react to the map: landing a fall and turning at walls.
 */
import java.util.Random;

/**
 * An enemy's table-driven state rules, StageRules' counterpart for one fighter (the owner). The
 * tables come from /SpriteAI/Enemy<type>_<k>.txt with StageRules' row layouts; the target the
 * rules look at is the first fighter of a type, the player for type 0. The decided state goes to
 * nextState with stateChanged set, the owner facing the target; SpriteController applies it.
 */
public final class CombatAi {
    /**
     * Fighters indexed by type, then by position in the type; the rules look only at index 0 of a
     * type, except touches, which scans every fighter of one type.
     */
    public Fighter[][] units;
    /**
     * _2, per zone (owner stats[25]): {new state, required state, period, chance percent,
     * direction or 2, zone requirement row or -1}.
     */
    public int[][][] timedEvents;
    /**
     * _3: {zone or -1, new state or -1, rule or -1, fighter type touched or -1, required state or
     * -1, direction or 2}.
     */
    public int[][] eventTable;
    /**
     * _6: rows of triples {owner stat index, max, min}.
     */
    public int[][] zoneRequirements;
    /**
     * _1, zone bands: row z is {dx, dy}; the owner is in zone z while the target's centre is within
     * dx and dy of its own, the last such row winning.
     */
    public int[][] zoneBands;
    public int nextState;
    public boolean stateChanged;
    /**
     * Types whose first fighter takeHits tests against the owner's body, in this order.
     */
    private static final int[] HITTERS = {0, 1, 25, 26};
    private Fighter owner;
    /**
     * The fighter the rules look at this tick; a decision turns the owner toward it.
     */
    private Fighter other;
    private Random random;
    /**
     * _4 {fighter type, direction} and _5 {mode, _4 row}, as StageRules' ruleTargets and ruleChecks.
     */
    private int[][] ruleTargets;
    private int[][] ruleChecks;

    public CombatAi(Fighter owner, Fighter[][] units, Random random) {
        this.owner = owner;
        this.units = units;
        this.random = random;
    }

    /**
     * 0 .. n-1.
     */
    public final int randomBelow(int n) {
        // n must be above zero; the result is the absolute value of the next random int, modulo n.
        return Math.abs(random.nextInt()) % n;
    }

    public final void setRules(int[][] targets, int[][] checks) {
        // Both tables stay null until this is called, so no event-table row with a rule other than
        // -1 may be checked before then.
        ruleTargets = targets;
        ruleChecks = checks;
    }

    /**
     * One tick: zone is the zone outside every band (-1 keeps stats[25] as it is), target the type
     * whose first fighter the rules look at. Types 2-24 first take the hits of the player's side.
     */
    public final void applyAction(int zone, int target) {
        // A type with no array gives no target. That skips the zone bands, and decide then keeps
        // the owner's facing.
        other = units[target] != null ? units[target][0] : null;
        if (zoneBands != null && zoneBands.length > 0 && other != null) {
            // Starts from the zone passed in, and any matching band row overrides it. Example:
            // with bands {{30, 20}, {80, 40}} and the target 50 pixels across and 10 down, only
            // row 1 matches, so stats[25] becomes 1; at 20 across both rows match and row 1 still
            // wins.
            int z = zone;
            for (int i = 0; i < zoneBands.length; i++) {
                if (Math.abs(centreX(other) - centreX(owner)) <= zoneBands[i][0]
                        && Math.abs(other.stats[9] - owner.stats[9]) <= zoneBands[i][1]) {
                    z = i;
                }
            }
            // With no band matched and zone -1, stats[25] keeps the last zone.
            if (z >= 0) {
                owner.stats[25] = z;
            }
        }
        // takeHits runs before the event passes, so a knockback zeroes stats[30] and no timed
        // event can fire on the same tick.
        if (owner.stats[0] >= 2 && owner.stats[0] <= 24) {
            takeHits();
        }
        runTimedEvents();
        runEventTable();
    }

    /**
     * An attack box of the player, its shot or a pet on the owner's body takes HP from the range of
     * the player's fire skill (levelRanges row stats[41] - 1): its low end, the middle for a small
     * shot (stats[37] 16) or the skill (18), the high end for a large shot (17). It starts a 10-tick
     * guard in stats[32] and knocks the owner back (state 12, direction from checkHit).
     */
    private void takeHits() {
        // units[0] must hold the player, whose fire-skill level and stats[37] set the damage.
        Fighter player = units[0][0];
        for (int t = 0; t < HITTERS.length; t++) {
            // The guard means at most one hit lands per tick: the first hit sets stats[32] to 10,
            // so the later types are skipped. An owner at 0 HP or less takes no hit.
            if (units[HITTERS[t]] != null && owner.stats[32] <= 0 && owner.stats[3] > 0
                    && owner.checkHit(units[HITTERS[t]][0])) {
                int[] range = player.levelRanges[player.stats[41] - 1];
                // Example with range {10, 20}: stats[37] of 17 takes 10 + 10 * 2 / 2 = 20, 0 takes
                // 10, and any other value takes 10 + 10 / 2 = 15.
                owner.stats[3] -= range[0] + (range[1] - range[0]) * (player.stats[37] == 17 ? 2 : player.stats[37] == 0 ? 0 : 1) / 2;
                owner.stats[32] = 10;
                decide(12);
            }
        }
    }

    private static int centreX(Fighter f) {
        // Left edge plus half the width: x 100 and width 24 give 112.
        return f.stats[8] + f.stats[10] / 2;
    }

    private void decide(int state) {
        // Equal centres keep the current facing; otherwise 1 faces toward larger x and 0 toward
        // smaller x.
        if (other != null && centreX(other) != centreX(owner)) {
            owner.stats[2] = centreX(other) > centreX(owner) ? 1 : 0;
        }
        nextState = state;
        stateChanged = true;
        // Zeroing stats[30] restarts the count that runTimedEvents divides by each period.
        owner.stats[28] = 0;
        owner.stats[29] = 0;
        owner.stats[30] = 0;
    }

    private void runTimedEvents() {
        if (timedEvents == null || owner.stats[25] < 0 || owner.stats[25] >= timedEvents.length) {
            return;
        }
        int[][] events = timedEvents[owner.stats[25]];
        for (int i = 0; i < events.length; i++) {
            int[] e = events[i];
            // An event fires when the count is a nonzero multiple of its period (period 20 fires
            // at 20 and 40, not at 0 or 45) and the owner is in the required state and facing; the
            // chance and zone row are checked after that. Because of short-circuiting, the chance
            // is rolled only when the earlier checks pass and the chance is not 100.
            if (owner.stats[30] != 0 && owner.stats[30] % e[2] == 0 && owner.stats[1] == e[1]
                    && (e[4] == 2 || e[4] == owner.stats[2]) && (e[3] == 100 || randomBelow(100) < e[3])
                    && (e[5] == -1 || checkZone(e[5]))) {
                decide(e[0]);
                // The first event that fires ends the pass.
                return;
            }
        }
    }

    private void runEventTable() {
        if (eventTable == null) {
            return;
        }
        for (int i = 0; i < eventTable.length; i++) {
            int[] e = eventTable[i];
            // A column of -1, or 2 for the direction, matches anything. The rule and touch checks
            // come last and run only when the cheaper checks have passed.
            if ((e[0] == -1 || owner.stats[25] == e[0]) && (e[4] == -1 || owner.stats[1] == e[4])
                    && (e[5] == 2 || owner.stats[2] == e[5]) && (e[2] == -1 || checkRule(e[2]))
                    && (e[3] == -1 || touches(e[3]))) {
                if (e[1] != -1) {
                    decide(e[1]);
                }
                // The first matching row ends the scan even when its new state is -1, so such a
                // row holds back every row after it.
                return;
            }
        }
    }

    /**
     * Mode 1 passes when the owner meets a wall toward the rule's direction, mode 0 when it does
     * not; direction 2 means the owner's own facing.
     */
    private boolean checkRule(int index) {
        // The check row's second column picks a ruleTargets row, and that row's second column is
        // the direction.
        int direction = ruleTargets[ruleChecks[index][1]][1];
        boolean wall = owner.resolveWallCollision(direction == 2 ? owner.stats[2] : direction);
        // A mode other than 0 or 1 never passes.
        return ruleChecks[index][0] == 1 ? wall : ruleChecks[index][0] == 0 && !wall;
    }

    private boolean checkZone(int row) {
        // Without the table every requirement fails, so a timed event that names a row never
        // fires.
        if (zoneRequirements == null) {
            return false;
        }
        // Each triple demands min <= stats[index] <= max, bounds included: {3, 50, 10} passes for
        // stats[3] from 10 to 50. A trailing pair or single value is ignored.
        for (int i = 0; i + 2 < zoneRequirements[row].length; i += 3) {
            int v = owner.stats[zoneRequirements[row][i]];
            if (v > zoneRequirements[row][i + 1] || v < zoneRequirements[row][i + 2]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the owner's body overlaps a live, shown fighter of the type.
     */
    private boolean touches(int type) {
        if (units[type] == null) {
            return false;
        }
        for (int i = 0; i < units[type].length; i++) {
            Fighter f = units[type][i];
            // Skips the owner itself, fighters not in view and fighters in state 14. The box runs
            // from the fighter's x to x plus its width, and from stats[9] minus its height down to
            // stats[9].
            if (f != owner && f.inView && f.stats[1] != 14
                    && owner.overlapsBox(new int[]{f.stats[8], f.stats[9] - f.stats[11], f.stats[8] + f.stats[10], f.stats[9]}, 0, 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The map under the owner, as StageRules.updateActions does for the player: a fall (state 5)
     * that meets the floor on side lands (state 6); then release.
     */
    public final void setFacing(int side, int slot) {
        if (owner.stats[1] == 5 && owner.resolveWallCollision(side)) {
            owner.stats[1] = 6;
            // Landing restarts the state count.
            owner.stats[30] = 0;
        }
        release();
    }

    public final void setFrameType(int n) {
    }

    /**
     * A wall, level edge or arena edge met toward the owner's facing turns it around.
     */
    public final void release() {
        if (owner.resolveWallCollision(owner.stats[2])) {
            // 1 minus the facing swaps 0 and 1.
            owner.stats[2] = 1 - owner.stats[2];
        }
    }
}
