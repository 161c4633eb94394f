import java.util.Random;

/**
 * An enemy's table-driven state rules and hits.
 */
public final class CombatAi {
    public Fighter[][] units;
    public int[][][] pendingCount;
    public int[][] spawnOrderLow;
    public int[][] spawnOrderHigh;
    public int[][] animTime;
    public int nextState;
    public boolean stateChanged;

    public CombatAi(Fighter owner, Fighter[][] units, Random random) {
        this.units = units;
    }

    public final int randomBelow(int n) {
        return 0;
    }

    public final void setAnchors(int[][] a, int[][] b) {
    }

    public final void applyAction(int a, int b) {
    }

    public final void setFacing(int a, int slot) {
    }

    public final void setFrameType(int n) {
    }

    public final void release() {
    }
}
