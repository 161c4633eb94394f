/*
 * Checks TechTree's unlocking on new trees: tryUnlock opens a cell (status -1 to 0) only when all
 * its prerequisites are at 3, and leaves a cell alone once it has moved on. tryUnlockFrom scans
 * upward from a cell, opening those whose prerequisites are done and recording the highest in
 * maxFilled[1].
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TechTreeTest {

    @Test
    public void cellOpensOnlyWhenEveryPrerequisiteIsDone() {
        TechTree t = new TechTree();
        // cell 1 needs cells 26..29 at status 3
        for (int i = 26; i < 29; i++) t.cells[i].status = 3;
        t.tryUnlock(1);
        assertEquals(-1, t.cells[1].status);
        t.cells[29].status = 3;
        t.tryUnlock(1);
        assertEquals(0, t.cells[1].status);
        assertEquals(25, t.lastUnlock[0]);
        t.cells[1].status = 2;
        t.tryUnlock(1);
        // A cell already at 2 stays at 2; tryUnlock does not reset it to 0.
        assertEquals(2, t.cells[1].status);
    }

    @Test
    public void theUpwardScanMarksTheHighestCellItOpens() {
        TechTree t = new TechTree();
        // the chief's first quest done: cells 25 and 27..29 hang on cell 0, 26 on 25, 30 on 1
        t.cells[0].status = 3;
        t.tryUnlockFrom(25);
        // Cell 29 opens; 30 stays locked because its prerequisite, cell 1, is not done.
        assertEquals(0, t.cells[29].status);
        assertEquals(-1, t.cells[30].status);
        assertEquals(29, t.maxFilled[1]);
    }
}
