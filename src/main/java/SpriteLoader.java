/**
 * Reads sprite images and per-sprite data files out of pak archives with PakLoader.readEntries,
 * parses the data with AssetLoader's static readers, and keeps the results in tables indexed by
 * sprite id. loadImageSprites keeps PNG bytes in rawImages unparsed, loadSpriteData fills six
 * drawing and collision tables, and loadEnemyAi fills six AI tables. The two data loaders share
 * rawPak: each reads into it only when it is null, releases entries as it parses them, and sets it
 * back to null before returning. Each loader allocates its tables on its first call with the size
 * given then, and clearSprites drops the entries of every id except 0, 1, 25 and 26.
 */
public final class SpriteLoader implements PakListener {
    /**
     * Encoded PNG bytes by image id, stored as read and never decoded here. The constructor fixes
     * 81 slots, so image ids must be 0 to 80.
     */
    public byte[][] rawImages;
    /**
     * Built from file _0. A non-null entry is what marks an id as already loaded in
     * loadSpriteData.
     */
    public int[][][] spriteFrames;
    /**
     * Built from file _2.
     */
    public int[][][][] partOffsets;
    /**
     * Built from file _1.
     */
    public int[][][][] frameDurations;
    /**
     * Built from file _5.
     */
    public int[][] boundaries;
    /**
     * Built from file _6.
     */
    public int[][] collisionMasks;
    /**
     * For each row r of file _3, holds {first four values of row r of file _4, first four values
     * of row r of file _3}.
     */
    public int[][][][] attackBoxes;
    /**
     * This table and the five below it are allocated together by loadEnemyAi and filled from
     * /Sprite/spritai.pak.
     */
    public int[][][][] actionData;
    public int[][][] animTimes;
    public int[][][] anchorTable;
    public int[][][] offsetTable;
    public int[][][] triggers;
    public int[][][] effects;
    public AssetLoader decoder;
    /**
     * Raw entries of the pak currently being parsed, shared by loadSpriteData and loadEnemyAi.
     * While it is non-null, a loader parses these entries instead of reading its own pak, so both
     * loaders must leave it null when they return.
     */
    public byte[][] rawPak;

    /**
     * Drops the parsed tables of every id from 2 up, except 25 and 26, so the next loadSpriteData
     * call parses them again. Only spriteFrames is tested for null, so loadEnemyAi must already
     * have allocated the AI tables, and they must be at least as long as spriteFrames.
     */
    public final void clearSprites() {
        if (this.spriteFrames != null) {
            for (int i = 2; i < this.spriteFrames.length; i++) {
                if (i != 25 && i != 26) {
                    // Clearing spriteFrames is what lets loadSpriteData reload this id, because
                    // that table is its loaded flag.
                    this.spriteFrames[i] = (int[][]) null;
                    this.partOffsets[i] = (int[][][]) null;
                    this.frameDurations[i] = (int[][][]) null;
                    this.boundaries[i] = null;
                    this.collisionMasks[i] = null;
                    this.attackBoxes[i] = (int[][][]) null;
                    this.actionData[i] = (int[][][]) null;
                    this.animTimes[i] = (int[][]) null;
                    this.anchorTable[i] = (int[][]) null;
                    this.offsetTable[i] = (int[][]) null;
                    this.triggers[i] = (int[][]) null;
                    this.effects[i] = (int[][]) null;
                }
            }
        }
    }

    public SpriteLoader(AssetLoader decoder) {
        // Only rawImages is created here. The data tables wait for the first loadSpriteData or
        // loadEnemyAi call, which receives the size.
        this.rawImages = new byte[81][];
        this.decoder = decoder;
    }

    /**
     * For each of the first count ids, reads /SpriteImage/<id>.png from spriteimag.pak and stores
     * its bytes at rawImages[id], replacing any earlier entry. count must not exceed ids.length.
     * The second loop pairs data[j] with ids[j], so it relies on readEntries returning entries in
     * the order of names. Example: ids {3, 7} with count 2 fills rawImages[3] and rawImages[7].
     */
    public final void loadImageSprites(int[] ids, int count) {
        String[] names = new String[count];
        int i = 0;
        // Both while loops are plain counted loops, and j and j2 hold the current index.
        while (true) {
            int j = i;
            if (j < names.length) {
                names[j] = new StringBuffer().append("/SpriteImage/").append(ids[j]).append(".png").toString();
                i = j + 1;
            } else {
                byte[][] data = PakLoader.readEntries("/SpriteImage/spriteimag.pak", names, this);
                int i2 = 0;
                while (true) {
                    int j2 = i2;
                    if (j2 < data.length) {
                        this.rawImages[ids[j2]] = data[j2];
                        data[j2] = null;
                        i2 = j2 + 1;
                    } else {
                        return;
                    }
                }
            }
        }
    }

    // Each sprite has seven data files, stored consecutively in the pak.
    public final void loadSpriteData(int[] ids, int count, int size, int spriteSet) {
        // Seven names per id, in id order, so entry i is file i % 7 of ids[i / 7]. Example: ids
        // {4, 9}, count 2 and set 1 put /Sprite1/Sprite4_0.txt to _6.txt at entries 0 to 6 and
        // Sprite9's files at 7 to 13, so entry 9 is Sprite9_2.txt.
        String[] names = new String[(count * 7)];
        for (int i = 0; i < count * 7; i++) {
            names[i] = new StringBuffer().append("/Sprite").append(spriteSet).append("/Sprite").append(ids[i / 7]).append("_").append(i % 7).append(".txt").toString();
        }
        // When rawPak is non-null, it is parsed as it stands and this set's pak is not read. The
        // slot arithmetic below then assumes it holds these same names.
        if (this.rawPak == null) {
            this.rawPak = PakLoader.readEntries(new StringBuffer().append("/Sprite/sprit").append(spriteSet).append(".pak").toString(), names, this);
        }
        // Allocated once, with the first size given. Later calls keep these arrays, so every id
        // passed must stay below that first size.
        if (this.spriteFrames == null) {
            this.spriteFrames = new int[size][][];
            this.partOffsets = new int[size][][][];
            this.frameDurations = new int[size][][][];
            this.boundaries = new int[size][];
            this.collisionMasks = new int[size][];
            this.attackBoxes = new int[size][][][];
        }
        for (int i2 = 0; i2 < count; i2++) {
            // Ids that are already parsed are skipped, and their seven entries are dropped with
            // rawPak at the end. A duplicate id within one call is parsed only once, at its first
            // slot.
            if (this.spriteFrames[ids[i2]] == null) {
                loadSpriteFrames(ids[i2], i2);
                // Releasing each entry right after its parser runs lets its bytes be collected
                // while the remaining files are parsed.
                this.rawPak[i2 * 7] = null;
                loadFrameDurations(ids[i2], i2);
                this.rawPak[(i2 * 7) + 1] = null;
                loadPartOffsets(ids[i2], i2);
                this.rawPak[(i2 * 7) + 2] = null;
                loadBoundaries(ids[i2], i2);
                this.rawPak[(i2 * 7) + 5] = null;
                // loadAttackBoxes reads both file _3 and file _4, so neither entry may be released
                // before it runs.
                loadAttackBoxes(ids[i2], i2);
                this.rawPak[(i2 * 7) + 3] = null;
                this.rawPak[(i2 * 7) + 4] = null;
                loadCollisionMasks(ids[i2], i2);
                this.rawPak[(i2 * 7) + 6] = null;
            }
        }
        // Clearing rawPak makes the next loadSpriteData or loadEnemyAi call read its own pak
        // instead of reusing these entries.
        this.rawPak = (byte[][]) null;
    }

    /**
     * Loads AI data for the first count ids from /Sprite/spritai.pak. Each id has a fixed subset
     * of files _1 to _6, and each suffix always fills the same table: _1 animTimes, _2 actionData,
     * _3 triggers, _4 anchorTable, _5 offsetTable, _6 effects. Ids that match no case get no files
     * and load nothing.
     */
    public final void loadEnemyAi(int[] ids, int count, int size) {
        // Makes three passes over the first count ids. This pass counts each id's files to size
        // names, the second writes the names and each id's first entry index into starts, and the
        // third parses from those indices. Each case group here must list the same ids, with the
        // same file count, as the second switch; otherwise names overflows or keeps null slots.
        int total = 0;
        int[] starts = new int[count];
        int i = 0;
        while (true) {
            int j = i;
            if (j >= count) {
                break;
            }
            switch (ids[j]) {
                case 0:
                case 2:
                case 3:
                case 5:
                case 20:
                case 37:
                    total += 5;
                    break;
                case 1:
                case 7:
                case 9:
                case 28:
                case 33:
                case 34:
                case 36:
                case 38:
                case 40:
                case 57:
                case 58:
                    total += 4;
                    break;
                case 4:
                case 6:
                case 8:
                case 14:
                case 19:
                case 21:
                    total += 6;
                    break;
                case 10:
                case 13:
                case 15:
                case 16:
                case 17:
                case 18:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    total += 3;
                    break;
                case 11:
                case 29:
                case 32:
                case 39:
                case 44:
                case 45:
                case 46:
                case 47:
                case 50:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 68:
                case 70:
                case 74:
                    total++;
                    break;
                case 12:
                case 30:
                case 31:
                case 35:
                case 42:
                case 43:
                case 48:
                case 49:
                case 51:
                case 59:
                case 66:
                case 67:
                case 69:
                case 71:
                case 72:
                case 75:
                case 76:
                case 77:
                case 78:
                case 79:
                case 80:
                case 81:
                    total += 2;
                    break;
                default:
                    break;
            }
            i = j + 1;
        }
        // Example: ids {3, 11} count 5 + 1 = 6 files. Enemy3_1.txt to Enemy3_5.txt go to entries 0
        // to 4 and Enemy11_2.txt to entry 5, so starts becomes {0, 5}.
        String[] names = new String[total];
        int pos = 0;
        int i2 = 0;
        while (true) {
            int j2 = i2;
            if (j2 < count) {
                switch (ids[j2]) {
                    case 0:
                    case 2:
                    case 5:
                    case 37:
                        // The parse pass adds fixed offsets to starts in suffix order, so the
                        // names in every case must stay in ascending suffix order.
                        starts[j2] = pos;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_2.txt").toString();
                        int i3 = pos + 1;
                        names[i3] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_3.txt").toString();
                        int i4 = i3 + 1;
                        names[i4] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_4.txt").toString();
                        int i5 = i4 + 1;
                        names[i5] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_5.txt").toString();
                        pos = i5 + 1;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_6.txt").toString();
                        pos++;
                        break;
                    case 1:
                    case 7:
                    case 9:
                    case 28:
                    case 33:
                    case 34:
                    case 36:
                    case 38:
                    case 40:
                    case 57:
                    case 58:
                        starts[j2] = pos;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_2.txt").toString();
                        int i6 = pos + 1;
                        names[i6] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_3.txt").toString();
                        int i7 = i6 + 1;
                        names[i7] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_4.txt").toString();
                        pos = i7 + 1;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_5.txt").toString();
                        pos++;
                        break;
                    case 3:
                    case 20:
                        starts[j2] = pos;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_1.txt").toString();
                        int i8 = pos + 1;
                        names[i8] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_2.txt").toString();
                        int i9 = i8 + 1;
                        names[i9] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_3.txt").toString();
                        int i10 = i9 + 1;
                        names[i10] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_4.txt").toString();
                        pos = i10 + 1;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_5.txt").toString();
                        pos++;
                        break;
                    case 4:
                    case 6:
                    case 8:
                    case 14:
                    case 19:
                    case 21:
                        starts[j2] = pos;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_1.txt").toString();
                        int i11 = pos + 1;
                        names[i11] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_2.txt").toString();
                        int i12 = i11 + 1;
                        names[i12] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_3.txt").toString();
                        int i13 = i12 + 1;
                        names[i13] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_4.txt").toString();
                        int i14 = i13 + 1;
                        names[i14] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_5.txt").toString();
                        pos = i14 + 1;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_6.txt").toString();
                        pos++;
                        break;
                    case 10:
                    case 25:
                    case 26:
                        starts[j2] = pos;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_1.txt").toString();
                        int i15 = pos + 1;
                        names[i15] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_2.txt").toString();
                        pos = i15 + 1;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_6.txt").toString();
                        pos++;
                        break;
                    case 11:
                    case 29:
                    case 32:
                    case 39:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 50:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 65:
                    case 68:
                    case 70:
                    case 74:
                        starts[j2] = pos;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_2.txt").toString();
                        pos++;
                        break;
                    case 12:
                    case 31:
                    case 35:
                    case 42:
                    case 43:
                    case 48:
                    case 49:
                    case 59:
                    case 66:
                    case 67:
                    case 69:
                        starts[j2] = pos;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_2.txt").toString();
                        int i16 = pos + 1;
                        names[i16] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_3.txt").toString();
                        pos = i16 + 1;
                        break;
                    case 13:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 22:
                        starts[j2] = pos;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_1.txt").toString();
                        int i17 = pos + 1;
                        names[i17] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_2.txt").toString();
                        pos = i17 + 1;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_3.txt").toString();
                        pos++;
                        break;
                    case 23:
                    case 24:
                        starts[j2] = pos;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_2.txt").toString();
                        int i18 = pos + 1;
                        names[i18] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_3.txt").toString();
                        pos = i18 + 1;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_6.txt").toString();
                        pos++;
                        break;
                    case 30:
                    case 51:
                        starts[j2] = pos;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_2.txt").toString();
                        pos++;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_6.txt").toString();
                        pos++;
                        break;
                    case 71:
                    case 72:
                    case 75:
                    case 76:
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                        starts[j2] = pos;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_1.txt").toString();
                        pos++;
                        names[pos] = new StringBuffer().append("/SpriteAI/Enemy").append(ids[j2]).append("_2.txt").toString();
                        pos++;
                        break;
                    // An id with no case adds no names. Its starts slot stays 0 and is never read.
                    default:
                        break;
                }
                i2 = j2 + 1;
            } else {
                // As in loadSpriteData, entries already held in rawPak are parsed instead of
                // reading spritai.pak.
                if (this.rawPak == null) {
                    this.rawPak = PakLoader.readEntries("/Sprite/spritai.pak", names, this);
                }
                // Allocated once, with the first size given. Later calls keep these arrays, so ids
                // must stay below that first size.
                if (this.actionData == null) {
                    this.actionData = new int[size][][][];
                    this.animTimes = new int[size][][];
                    this.anchorTable = new int[size][][];
                    this.offsetTable = new int[size][][];
                    this.triggers = new int[size][][];
                    this.effects = new int[size][][];
                }
                // Each case follows the name order of the second pass. For ids {3, 11}, entries 0
                // to 4 go to animTimes, actionData, triggers, anchorTable and offsetTable for id
                // 3, and entry 5 goes to actionData for id 11.
                for (int i19 = 0; i19 < count; i19++) {
                    switch (ids[i19]) {
                        case 0:
                        case 2:
                        case 5:
                        case 37:
                            loadMoveBoxes(ids[i19], starts[i19]);
                            loadTriggers(ids[i19], starts[i19] + 1);
                            loadAnchors(ids[i19], starts[i19] + 2, starts[i19] + 3);
                            loadEffects(ids[i19], starts[i19] + 4);
                            continue;
                        case 1:
                        case 7:
                        case 9:
                        case 28:
                        case 33:
                        case 34:
                        case 36:
                        case 38:
                        case 40:
                        case 57:
                        case 58:
                            loadMoveBoxes(ids[i19], starts[i19]);
                            loadTriggers(ids[i19], starts[i19] + 1);
                            loadAnchors(ids[i19], starts[i19] + 2, starts[i19] + 3);
                            continue;
                        case 3:
                        case 20:
                            loadAnimTimes(ids[i19], starts[i19]);
                            loadMoveBoxes(ids[i19], starts[i19] + 1);
                            loadTriggers(ids[i19], starts[i19] + 2);
                            loadAnchors(ids[i19], starts[i19] + 3, starts[i19] + 4);
                            continue;
                        case 4:
                        case 6:
                        case 8:
                        case 14:
                        case 19:
                        case 21:
                            loadAnimTimes(ids[i19], starts[i19]);
                            loadMoveBoxes(ids[i19], starts[i19] + 1);
                            loadTriggers(ids[i19], starts[i19] + 2);
                            loadAnchors(ids[i19], starts[i19] + 3, starts[i19] + 4);
                            loadEffects(ids[i19], starts[i19] + 5);
                            continue;
                        case 10:
                        case 25:
                        case 26:
                            loadAnimTimes(ids[i19], starts[i19]);
                            loadMoveBoxes(ids[i19], starts[i19] + 1);
                            loadEffects(ids[i19], starts[i19] + 2);
                            continue;
                        case 11:
                        case 29:
                        case 32:
                        case 39:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 50:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 60:
                        case 61:
                        case 62:
                        case 63:
                        case 64:
                        case 65:
                        case 68:
                        case 70:
                        case 74:
                            loadMoveBoxes(ids[i19], starts[i19]);
                            // break and continue have the same effect here, because the switch is
                            // the whole loop body.
                            break;
                        case 12:
                        case 31:
                        case 35:
                        case 42:
                        case 43:
                        case 48:
                        case 49:
                        case 59:
                        case 66:
                        case 67:
                        case 69:
                            loadMoveBoxes(ids[i19], starts[i19]);
                            loadTriggers(ids[i19], starts[i19] + 1);
                            continue;
                        case 13:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 22:
                            loadAnimTimes(ids[i19], starts[i19]);
                            loadMoveBoxes(ids[i19], starts[i19] + 1);
                            loadTriggers(ids[i19], starts[i19] + 2);
                            continue;
                        case 23:
                        case 24:
                            loadMoveBoxes(ids[i19], starts[i19]);
                            loadTriggers(ids[i19], starts[i19] + 1);
                            loadEffects(ids[i19], starts[i19] + 2);
                            continue;
                        case 30:
                        case 51:
                            loadMoveBoxes(ids[i19], starts[i19]);
                            loadEffects(ids[i19], starts[i19] + 1);
                            continue;
                        case 71:
                        case 72:
                        case 75:
                        case 76:
                        case 77:
                        case 78:
                        case 79:
                        case 80:
                        case 81:
                            loadAnimTimes(ids[i19], starts[i19]);
                            loadMoveBoxes(ids[i19], starts[i19] + 1);
                            continue;
                    }
                }
                // The parsers have already released their own entries. Clearing rawPak here lets
                // the next loader read its own pak.
                this.rawPak = (byte[][]) null;
                return;
            }
        }
    }

    /**
     * The slot-based parsers read entry slot*7 plus the file number and leave nulling the entry to
     * loadSpriteData.
     */
    private void loadCollisionMasks(int spriteId, int slot) {
        // Like every parser below, this one parses only when the id has no table yet, so an
        // existing table is never replaced.
        if (this.collisionMasks[spriteId] == null) {
            this.collisionMasks[spriteId] = AssetLoader.readIntArray(this.rawPak[(slot * 7) + 6]);
        }
    }

    /**
     * Puts row r of file _4 into [r][0] and row r of file _3 into [r][1], keeping only the first
     * four values of each. The row count comes from file _3, so file _4 needs at least as many
     * rows, and each row used needs at least four values. Example: hit row {1,2,3,4,5} and move
     * row {6,7,8,9} give {{6,7,8,9},{1,2,3,4}}.
     */
    private void loadAttackBoxes(int spriteId, int slot) {
        if (this.attackBoxes[spriteId] == null) {
            int[][] hit = AssetLoader.readIntMatrix(this.rawPak[(slot * 7) + 3]);
            int[][] move = AssetLoader.readIntMatrix(this.rawPak[(slot * 7) + 4]);
            this.attackBoxes[spriteId] = new int[hit.length][2][4];
            for (int i2 = 0; i2 < this.attackBoxes[spriteId].length; i2++) {
                // The inner bound is the fixed length 4 of [i2][0], not the length of the parsed
                // rows.
                for (int i3 = 0; i3 < this.attackBoxes[spriteId][i2][0].length; i3++) {
                    this.attackBoxes[spriteId][i2][0][i3] = move[i2][i3];
                    this.attackBoxes[spriteId][i2][1][i3] = hit[i2][i3];
                }
            }
        }
    }

    /**
     * readIntArray gives one flat array per id, unlike the matrix readers used for the other slot
     * files.
     */
    private void loadBoundaries(int spriteId, int slot) {
        if (this.boundaries[spriteId] == null) {
            this.boundaries[spriteId] = AssetLoader.readIntArray(this.rawPak[(slot * 7) + 5]);
        }
    }

    /**
     * readIntMatrices yields an array of matrices, one level deeper than what readIntMatrix
     * returns.
     */
    private void loadPartOffsets(int spriteId, int slot) {
        if (this.partOffsets[spriteId] == null) {
            this.partOffsets[spriteId] = AssetLoader.readIntMatrices(this.rawPak[(slot * 7) + 2]);
        }
    }

    /**
     * Uses the same reader and shape as loadPartOffsets, applied to file _1.
     */
    private void loadFrameDurations(int spriteId, int slot) {
        if (this.frameDurations[spriteId] == null) {
            this.frameDurations[spriteId] = AssetLoader.readIntMatrices(this.rawPak[(slot * 7) + 1]);
        }
    }

    /**
     * Its result is the loaded flag that loadSpriteData tests before parsing an id.
     */
    private void loadSpriteFrames(int spriteId, int slot) {
        if (this.spriteFrames[spriteId] == null) {
            this.spriteFrames[spriteId] = AssetLoader.readIntMatrix(this.rawPak[slot * 7]);
        }
    }

    /**
     * The AI parsers take an absolute rawPak index computed from starts, not a slot, and they
     * release their own entries.
     */
    private void loadTriggers(int spriteId, int index) {
        if (this.triggers[spriteId] == null) {
            this.triggers[spriteId] = AssetLoader.readIntMatrix(this.rawPak[index]);
        }
        // The entry is released even when the table already existed, so a duplicate id's bytes do
        // not wait until loadEnemyAi ends.
        this.rawPak[index] = null;
    }

    /**
     * Parses two independent entries: index into anchorTable and index2 into offsetTable. Either
     * table is kept if it is already set, and both entries are always released.
     */
    private void loadAnchors(int spriteId, int index, int index2) {
        if (this.anchorTable[spriteId] == null) {
            this.anchorTable[spriteId] = AssetLoader.readIntMatrix(this.rawPak[index]);
        }
        if (this.offsetTable[spriteId] == null) {
            this.offsetTable[spriteId] = AssetLoader.readIntMatrix(this.rawPak[index2]);
        }
        this.rawPak[index] = null;
        this.rawPak[index2] = null;
    }

    /**
     * Follows the same guard-then-release pattern as loadTriggers, filling animTimes.
     */
    private void loadAnimTimes(int spriteId, int index) {
        if (this.animTimes[spriteId] == null) {
            this.animTimes[spriteId] = AssetLoader.readIntMatrix(this.rawPak[index]);
        }
        this.rawPak[index] = null;
    }

    /**
     * Follows the same guard-then-release pattern as loadTriggers, filling effects.
     */
    private void loadEffects(int spriteId, int index) {
        if (this.effects[spriteId] == null) {
            this.effects[spriteId] = AssetLoader.readIntMatrix(this.rawPak[index]);
        }
        this.rawPak[index] = null;
    }

    /**
     * The only AI parser that uses readIntMatrices, so actionData holds a list of matrices per id.
     */
    private void loadMoveBoxes(int spriteId, int index) {
        if (this.actionData[spriteId] == null) {
            this.actionData[spriteId] = AssetLoader.readIntMatrices(this.rawPak[index]);
        }
        this.rawPak[index] = null;
    }
}
