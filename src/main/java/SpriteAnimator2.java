/*
 * Animates and draws two fixed composite sprites on a MainCanvas. Each of three sequences in
 * sequenceTable steps through (ticks, frame) pairs when tickIcon is called, and keeps its place in
 * sequenceIndex and frameTicks. drawFrame takes the sequence's current frame from partTable and
 * draws each of that frame's parts as a frameTable region of images[sprite], offset from (x, y)
 * and shifted by the camera position read at draw time. loadImages must run before drawFrame,
 * because images stays null until then.
 */
import javax.microedition.lcdui.Image;

public final class SpriteAnimator2 {
    public MainCanvas renderer;
    public ScrollCamera camera;
    public Image[] images;

    /**
     * Per sprite, one row per image region. Columns 1 to 4 are passed to drawRegion as the four
     * values after the image, and column 3 is also the width used by pass 0; column 0 is not read
     * here.
     */
    public int[][][] frameTable;
    /**
     * Per sprite, per frame, one row per part: {frameTable row, x offset, y offset, flag}. Only
     * flag 0 parts are drawn, and every listed part has flag 0. Sprite 0 has four frames and
     * sprite 1 has three.
     */
    public int[][][][] partTable;

    /**
     * Per sequence, steps of {ticks to hold, partTable frame}. Sequence 0 reaches frame 3, which
     * only sprite 0 defines, so it must be drawn with sprite 0.
     */
    public int[][][] sequenceTable;
    public int[] sequenceIndex;
    public int[] frameTicks;

    public SpriteAnimator2(MainCanvas renderer, ScrollCamera camera) {
        this.frameTable = new int[][][]{new int[][]{new int[]{0, 1, 0, 4, 4}, new int[]{0, 5, 0, 5, 5}, new int[]{0, 11, 0, 18, 18}, new int[]{0, 0, 4, 6, 14}, new int[]{0, 7, 5, 3, 6}, new int[]{0, 7, 11, 4, 7}, new int[]{0, 6, 12, 1, 1}, new int[]{0, 29, 0, 3, 14}, new int[]{0, 32, 0, 5, 14}}, new int[][]{new int[]{0, 0, 0, 20, 7}, new int[]{0, 0, 7, 18, 7}, new int[]{0, 0, 14, 19, 7}, new int[]{0, 20, 0, 5, 5}, new int[]{0, 21, 5, 3, 3}, new int[]{0, 21, 8, 3, 3}, new int[]{0, 20, 11, 5, 5}}};
        this.partTable = new int[][][][]{new int[][][]{new int[][]{new int[]{0, 0, -4, 0}}, new int[][]{new int[]{0, 0, -4, 0}, new int[]{1, 4, -8, 0}}, new int[][]{new int[]{0, 0, -4, 0}, new int[]{1, 4, -8, 0}, new int[]{2, 9, -25, 0}, new int[]{4, 11, -20, 0}, new int[]{5, 14, -20, 0}, new int[]{3, 18, -23, 0}, new int[]{6, 24, -15, 0}}, new int[][]{new int[]{0, 0, -4, 0}, new int[]{1, 4, -8, 0}, new int[]{2, 9, -25, 0}, new int[]{7, 14, -23, 0}, new int[]{8, 18, -23, 0}}}, new int[][][]{new int[][]{new int[]{1, 3, -7, 0}, new int[]{3, 7, -5, 0}, new int[]{5, 1, -5, 0}, new int[]{6, 19, -7, 0}, new int[]{4, 12, -9, 0}}, new int[][]{new int[]{2, 3, -7, 0}, new int[]{3, 14, -5, 0}, new int[]{3, 0, -7, 0}, new int[]{4, 8, -9, 0}, new int[]{4, 16, -9, 0}}, new int[][]{new int[]{0, 1, -7, 0}, new int[]{3, 8, -5, 0}, new int[]{5, 2, -8, 0}, new int[]{4, 11, -9, 0}, new int[]{4, 20, -6, 0}}}};
        this.sequenceTable = new int[][][]{new int[][]{new int[]{1, 0}, new int[]{2, 1}, new int[]{10, 3}}, new int[][]{new int[]{2, 0}, new int[]{2, 1}, new int[]{2, 2}}, new int[][]{new int[]{1, 0}, new int[]{2, 1}, new int[]{10, 2}}};
        this.sequenceIndex = new int[]{0, 0, 0};
        this.frameTicks = new int[]{0, 0, 0};
        this.renderer = renderer;
        this.camera = camera;
    }

    /**
     * Only the first call takes effect. The input needs at least three entries: input 1 becomes
     * sprite 0, input 2 becomes sprite 1, and input 0 is not kept.
     */
    public final void loadImages(Image[] images) {
        if (this.images == null) {
            this.images = new Image[2];
            this.images[0] = images[1];
            this.images[1] = images[2];
        }
    }

    /**
     * The count is compared after the increment, so a step holding n ticks lasts exactly n calls.
     * For sequence 0, the first call moves to step 1, two more calls move to step 2, and ten more
     * wrap back to step 0, giving a 13-call cycle.
     */
    public final void tickIcon(int seq) {
        this.frameTicks[seq]++;
        if (this.frameTicks[seq] >= this.sequenceTable[seq][this.sequenceIndex[seq]][0]) {
            this.frameTicks[seq] = 0;
            this.sequenceIndex[seq]++;
            if (this.sequenceIndex[seq] >= this.sequenceTable[seq].length) {
                this.sequenceIndex[seq] = 0;
            }
        }
    }

    /**
     * Pass 0 mirrors the layout about x: a part with offset dx and width w lands at x - dx - w,
     * and 2 is passed where pass 1 passes 0. Pass 1 places it at x + dx, and any other pass value
     * draws nothing. Example: sprite 0 with sequence 0 at step 2 shows frame 3. Its first part
     * {0,0,-4,0} uses row {0,1,0,4,4}, so a 4x4 region goes to (x-4, y-4) in pass 0.
     */
    public final void drawFrame(int pass, int sprite, int x, int y, int seq) {
        if (pass == 0) {
            for (int i = 0; i < this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]].length; i++) {
                if (this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][3] == 0) {
                    this.renderer.drawRegion(this.images[sprite], this.frameTable[sprite][this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][0]][1], this.frameTable[sprite][this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][0]][2], this.frameTable[sprite][this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][0]][3], this.frameTable[sprite][this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][0]][4], (x - this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][1]) - this.frameTable[sprite][this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][0]][3], y + this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][2], 0, 2, -this.camera.cameraX, -this.camera.cameraY);
                }
            }
        } else if (pass == 1) {
            for (int i = 0; i < this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]].length; i++) {
                if (this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][3] == 0) {
                    this.renderer.drawRegion(this.images[sprite], this.frameTable[sprite][this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][0]][1], this.frameTable[sprite][this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][0]][2], this.frameTable[sprite][this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][0]][3], this.frameTable[sprite][this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][0]][4], x + this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][1], y + this.partTable[sprite][this.sequenceTable[seq][this.sequenceIndex[seq]][1]][i][2], 0, 0, -this.camera.cameraX, -this.camera.cameraY);
                }
            }
        }
    }
}
