/**
 * One task cell of the TechTree: kind is the villager slot (4, 5 or 6) that gives it, status runs
 * from -1 (locked) through 0 (open), 1 and 2 (taken) to 3 (done).
 */
public final class TechNode {
    public int kind;
    /**
     * An unset status is 0, which counts as open rather than locked.
     */
    public int status;
}
