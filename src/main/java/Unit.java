/**
 * SpawnManager's record for map items, drops, villagers, marks and captions; state is described
 * there.
 */
public final class Unit {
    /**
     * A two-element position array allocated with each Unit.
     */
    public int[] pos = new int[2];
    public int state;
    public int code;
    public int ref;
    public int variant;
    public int frameIndex;
    public int frame;
    public int tick;
    public int ticks;
    public int timer;
    public int counter;
    public int delay;
    public int paused;
    public int fallSpeed;
    public int dropOffset;
    /**
     * Caption text; null until it is set.
     */
    public String text;
}
