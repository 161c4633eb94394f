/**
 * Tracks the unlock status of 71 cells. Cells 0 to 20 open once every cell named in their preReqs
 * row reaches status 3, and cells from 21 on open once their single parent in links does. Locked
 * is -1 and unlocking sets 0. maxFilled holds the highest unlocked index for each of the two
 * ranges, and lastUnlock is set to 25 on each unlock.
 */
public final class TechTree {
	public int[] counts = { 0, 0, 0, 0, 0, 0 };
	public TechNode[] cells;
	public int[] givers = {
		4, 4, 4, 4,
		3, 3, 2, 0,
		1, 3, 2, 4,
		1, 3, 3, 4,
		0, 2, 1, 3,
		4, 1, 0, 0,
		3, 2, 1, 0,
		0, 4, 4, 1,
		0, 2, 2, 4,
		3, 3, 0, 2,
		1, 0, 4, 1,
		0, 2, 2, 2,
		1, 4
	};

	public int[] maxFilled;
	public byte[] lastUnlock = { 0, 0 };
	/**
	 * Each row is {group, node, node, ...} for cells 0 to 20, with a prerequisite cell found at
	 * group*21+node; for example {1, 3} needs cell 24 and {0, 3} needs cell 3.
	 */
	public int[][] preReqs = {
		{ 1, 3 },
		{ 1, 5, 6, 7, 8 },
		{ 1, 9, 10 },
		{ 1, 11 },
		{ 0, 3 },
		{ 1, 13, 14 },
		{ 1, 15, 16, 17 },
		{ 1, 18, 19, 20 },
		{ 1, 22 },
		{ 0, 8 },
		{ 1, 23, 24 },
		{ 1, 25, 26, 27 },
		{ 1, 28, 29 },
		{ 1, 30, 31, 32, 33 },
		{ 1, 34, 35, 36, 37 },
		{ 1, 38 },
		{ 1, 39, 40, 41 },
		{ 1, 42, 43 },
		{ 1, 44, 45 },
		{ 1, 46 },
		{ 1, 47, 48, 49 }
	};

	/**
	 * Row k gives the parent {group, node} of cell 21+k, found at group*21+node; for example cell
	 * 25 uses {0, 0}, which is cell 0.
	 */
	public int[][] links = {
		{ -1 },
		{ 1, 0 },
		{ 1, 1 },
		{ 1, 2 },
		{ 0, 0 },
		{ 1, 4 },
		{ 0, 0 },
		{ 0, 0 },
		{ 0, 0 },
		{ 0, 1 },
		{ 0, 1 },
		{ 0, 2 },
		{ 0, 2 },
		{ 0, 4 },
		{ 0, 4 },
		{ 0, 5 },
		{ 0, 5 },
		{ 0, 5 },
		{ 0, 6 },
		{ 0, 6 },
		{ 0, 6 },
		{ 0, 7 },
		{ 0, 7 },
		{ 0, 9 },
		{ 0, 9 },
		{ 0, 10 },
		{ 0, 10 },
		{ 0, 10 },
		{ 0, 11 },
		{ 0, 11 },
		{ 0, 12 },
		{ 0, 12 },
		{ 0, 12 },
		{ 0, 12 },
		{ 0, 13 },
		{ 0, 13 },
		{ 0, 13 },
		{ 0, 13 },
		{ 0, 14 },
		{ 0, 15 },
		{ 0, 15 },
		{ 0, 15 },
		{ 0, 16 },
		{ 0, 16 },
		{ 0, 17 },
		{ 0, 17 },
		{ 0, 18 },
		{ 0, 19 },
		{ 0, 19 },
		{ 0, 19 },
	};

	public final void init() {
		// Both tables are built only when null, so repeated init calls keep progress, while clear
		// followed by init starts over.
		if (cells == null) {
			cells = new TechNode[71];
			for (int i = 0; i < cells.length; i++) {
				cells[i] = new TechNode();
				// Cells 0 to 20 get kind 5, 21 to 24 kind 4 and the rest kind 6, and all start
				// locked except cell 21.
				if (i < 21)
					cells[i].kind = 5;
				else if (i < 25)
					cells[i].kind = 4;
				else
					cells[i].kind = 6;
				cells[i].status = -1;
				if (i == 21)
					cells[i].status = 0;
			}
		}

		if (maxFilled == null) {
			maxFilled = new int[2];
			maxFilled[0] = -1;
			maxFilled[1] = 21;
		}
	}

	public final void clear() {
		cells = null;
		maxFilled = null;
	}

	public TechTree() {
		init();
	}

	public final void tryUnlock(int i) {
		if (cells[i].status != -1)
			return;
		// Rows of 2 to 5 entries require 1 to 4 prerequisites at status 3, and any other row
		// length leaves the cell locked.
		switch (preReqs[i].length) {
		default:
			break;
		case 2:
			if (cells[preReqs[i][1] + preReqs[i][0] * 21].status == 3) {
				cells[i].status = 0;
				lastUnlock[0] = 25;
				if (maxFilled[0] < i)
					maxFilled[0] = i;
			}
			break;
		case 3:
			if (cells[preReqs[i][1] + preReqs[i][0] * 21].status == 3
					&& cells[preReqs[i][2] + preReqs[i][0] * 21].status == 3) {
				cells[i].status = 0;
				lastUnlock[0] = 25;
				if (maxFilled[0] < i)
					maxFilled[0] = i;
			}
			break;
		case 4:
			if (cells[preReqs[i][1] + preReqs[i][0] * 21].status == 3
					&& cells[preReqs[i][2] + preReqs[i][0] * 21].status == 3
					&& cells[preReqs[i][3] + preReqs[i][0] * 21].status == 3) {
				cells[i].status = 0;
				lastUnlock[0] = 25;
				if (maxFilled[0] < i)
					maxFilled[0] = i;
			}
			break;
		case 5:
			if (cells[preReqs[i][1] + preReqs[i][0] * 21].status == 3
					&& cells[preReqs[i][2] + preReqs[i][0] * 21].status == 3
					&& cells[preReqs[i][3] + preReqs[i][0] * 21].status == 3
					&& cells[preReqs[i][4] + preReqs[i][0] * 21].status == 3) {
				cells[i].status = 0;
				lastUnlock[0] = 25;
				if (maxFilled[0] < i)
					maxFilled[0] = i;
			}
			break;
		}
	}

	public final void tryUnlockFrom(int i) {
		if (i == 21 && cells[i].status == -1) {
			cells[i].status = 0;
			if (maxFilled[1] < i)
				maxFilled[1] = i;
			return;
		}
		// Cells 33 and 42 are skipped. A locked cell whose parent is at status 3 unlocks. A locked
		// cell whose parent is still locked ends the scan, while a parent at any other status lets
		// the scan go on.
		for (int cell = i; cell < cells.length; cell++) {
			if (cell == 33 || cell == 42)
				continue;
			if (cells[cell].status == -1)
				if (cells[links[cell - 21][1] + links[cell - 21][0] * 21].status == 3) {
					cells[cell].status = 0;
					lastUnlock[1] = 25;
					if (maxFilled[1] < cell)
						maxFilled[1] = cell;
				} else if (cells[links[cell - 21][1] + links[cell - 21][0] * 21].status == -1)
					cell = cells.length; // stops the scan
		}
	}
}
