/*
 * Draws a sprite as several regions of one sheet, placed around the position in state[3] and
 * state[4] and shifted by the camera. It steps the sprite through the frames of row state[0] of
 * sequenceTable.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimator {
	public Image sheet;
	public int[][] frameRects;
	public int[][][] sequences;
	public int[][] sequenceTable;
	public ScrollCamera camera;
	public int frameIndex;
	public MainCanvas drawer;
	public int currentSeq = 0;
	public int[] state;

	/**
	 * The array is kept by reference, so nextFrame writes into the caller's array; -1 makes the
	 * next draw start at frame 0.
	 */
	public final void setState(int[] state) {
		this.state = state;
		frameIndex = -1;
	}

	public final void draw() {
		if (frameIndex == -1)
			frameIndex = 0;
		// Sequence entries are {frameRects row, kind, x offset, y offset}, and only kinds 0 and 2
		// are drawn.
		currentSeq = sequenceTable[state[0]][frameIndex];
		// Layout 0 measures x leftward from state[3] + state[5]: with state[3] 10, state[5] 40,
		// offset 5 and region width 12, a kind-0 part lands at 10+40-5-12 = 33 and a kind-2 part
		// at 45.
		if (state[2] == 0) {
			for (int i = 0; i < sequences[currentSeq].length; i++) {
				if (sequences[currentSeq][i][1] == 0)
					drawer.drawRegion(sheet,
							frameRects[sequences[currentSeq][i][0]][1],
							frameRects[sequences[currentSeq][i][0]][2],
							frameRects[sequences[currentSeq][i][0]][3],
							frameRects[sequences[currentSeq][i][0]][4],
							state[3]
									+ (state[5] - sequences[currentSeq][i][2] - frameRects[sequences[currentSeq][i][0]][3]),
							state[4] + sequences[currentSeq][i][3],
							Graphics.TOP | Graphics.LEFT, 2,
							-camera.cameraX, -camera.cameraY);
				else if (sequences[currentSeq][i][1] == 2)
					drawer.drawRegion(sheet,
							frameRects[sequences[currentSeq][i][0]][1],
							frameRects[sequences[currentSeq][i][0]][2],
							frameRects[sequences[currentSeq][i][0]][3],
							frameRects[sequences[currentSeq][i][0]][4],
							state[3] + (state[5] - sequences[currentSeq][i][2]),
							state[4] + sequences[currentSeq][i][3],
							0, 0, -camera.cameraX,
							-camera.cameraY);
			}
		} else if (state[2] == 1) {
			// Layout 1 adds offsets to state[3] directly and shifts kind-2 parts left by their
			// region width.
			for (int i = 0; i < sequences[currentSeq].length; i++) {
				if (sequences[currentSeq][i][1] == 0)
					drawer.drawRegion(sheet,
							frameRects[sequences[currentSeq][i][0]][1],
							frameRects[sequences[currentSeq][i][0]][2],
							frameRects[sequences[currentSeq][i][0]][3],
							frameRects[sequences[currentSeq][i][0]][4],
							state[3] + sequences[currentSeq][i][2],
							state[4] + sequences[currentSeq][i][3],
							Graphics.TOP | Graphics.LEFT, 0,
							-camera.cameraX, -camera.cameraY);
				else if (sequences[currentSeq][i][1] == 2)
					drawer.drawRegion(sheet,
							frameRects[sequences[currentSeq][i][0]][1],
							frameRects[sequences[currentSeq][i][0]][2],
							frameRects[sequences[currentSeq][i][0]][3],
							frameRects[sequences[currentSeq][i][0]][4],
							state[3] - frameRects[sequences[currentSeq][i][0]][3]
									+ sequences[currentSeq][i][2],
							state[4] + sequences[currentSeq][i][3],
							0, 2, -camera.cameraX,
							-camera.cameraY);
			}
		}
	}

	/**
	 * Rows 3 and 4 play on into the next row, so 3 leads into 4 and 4 into 5; any other row loops
	 * back to frame 0 and sets state[1] to 1.
	 */
	public final void nextFrame() {
		frameIndex++;
		if (frameIndex < sequenceTable[state[0]].length)
			return;
		if (state[0] != 3 && state[0] != 4) {
			frameIndex = 0;
			state[1] = 1;
			return;
		}
		state[0]++;
		frameIndex = 0;
	}

	/**
	 * sheet, frameRects, sequences and sequenceTable are not set here and must be assigned before
	 * draw.
	 */
	public SpriteAnimator(AssetLoader assets, MainCanvas drawer, ScrollCamera camera) {
		this.drawer = drawer;
		this.camera = camera;
		state = new int[8];
		state[0] = 1;
		state[1] = 1;
		state[2] = 0;
		state[3] = 0;
		state[4] = 0;
		state[5] = 0;
		state[6] = 0;
		state[7] = 0;
	}
}
