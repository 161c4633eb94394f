import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Level data container and renderer for the side-scrolling gameplay.
 * <p>
 * Responsibilities:
 * <ul>
 *   <li>Loads level/map data from binary resources and per-layer sprite frame images.</li>
 *   <li>Holds layered content (background, tiles, objects) for rendering.</li>
 *   <li>Loads per-layer image sets via {@link MainCanvas#loadImages}.</li>
 *   <li>Updates simple timers (animation frames, cycle counters) on layer 0.</li>
 *   <li>Draws the appropriate layer on demand from {@link #drawLayer}.</li>
 *   <li>Releases all large allocations via {@link #reset()} by nulling fields.</li>
 * </ul>
 */
public final class Level {

    /** Vertical offset used by the drawFront drawing of layers 3 and 4; reset on every map load. */
    public int offsetY = 0;

    /**
     * Map tilemap layer (5 slots per cell):
     *  [x][y][0] = tile id (-1 when empty)
     *  [x][y][1] = transform
     *  [x][y][2] = hidden flag (drawn only when 0)
     *  [x][y][3] = unused
     *  [x][y][4] = unused
     */
    public short[][][] tiles;

    /**
     * Overlay grid filled from layer 4 entries (2 slots per cell):
     *  [x][y][0] = overlay id
     *  [x][y][1] = half index (0 left, 1 right)
     */
    public short[][][] overlay;

    /** Object entries per layer: [layer][entry][x, y, id, transform, extra, hidden, anchor, ...]. */
    public short[][][] objectLayers;

    /** Frame sizes for every sprite in each layer: [layer][id][width/height]. */
    public short[][][] frameSizes;

    /** Sprites placed on the map (layer 6). Each row: [type, facing, x, y, extra]. */
    public int[][] spriteEntries;

    /** Entries read from map layer 7. Each row: [id, param, x, y, extra]. */
    public int[][] itemEntries;

    /** Entries read from map layer 4. Each row: [x, y, id, extra, transform]. */
    public int[][] actorEntries;

    /** Global animation frame. Increments every {@link #ticksPerFrame} ticks. */
    public int animFrame = 0;

    /** Tick counter used to divide animation cadence (layer 0). */
    public int tickCounter = 0;

    /** Generic cycle counter (layer 0) used by some effect branches. */
    public int cycleCounter = 0;

    /** Number of ticks between successive animation frame increments. */
    public int ticksPerFrame = 4;

    /** Water line in pixels for levels 11..14. */
    public int waterLevel;

    /** Base water heights (in tiles) used to compute {@link #waterLevel}. */
    public int[] waterHeights = {29, 28, 198, 18};

    /** Map width/height in tiles. */
    public int width, height;

    /** Selects the animated-variant drawing of layers 3 and 4. */
    public boolean drawFront;

    /** Vertical offset applied to the visited tile rows of layer 3 when {@link #drawFront} is set. */
    public int overlayOffset;

    /** Level configuration: [levelIndex] -> per-layer mapping to frame set (stageInfo[map][layer]). */
    public int[][] stageInfo = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0}, {1, 0, 1, 1, 0}, {1, 0, 1, 1, 0}, {1, 0, 1, 1, 0}, {1, 0, 1, 1, 0}, {1, 0, 1, 1, 0},
            {2, 0, 2, 2, 0}, {2, 0, 2, 2, 0}, {2, 0, 2, 2, 0}, {2, 0, 2, 2, 0}, {2, 0, 2, 2, 0}, {3, 0, 3, 3, 0},
            {3, 0, 3, 3, 0}, {3, 0, 3, 3, 0}, {3, 0, 3, 3, 0}, {3, 0, 3, 3, 0}, {4, 0, 4, 4, 0}, {4, 0, 4, 4, 0},
            {4, 0, 4, 4, 0}, {4, 0, 4, 4, 0}, {4, 0, 4, 4, 0}, {2, 0, 2, 2, 0}};

    /** Per-layer frame counts for each layer mapping (frameCounts[layerFrameSet][layer]). */
    public int[][] frameCounts = {{3, 7, 22, 18, 33}, {4, 7, 10, 9, 33}, {3, 7, 3, 25, 33}, {4, 7, 11, 25, 33},
            {4, 7, 7, 17, 33}};

    /** Background fill colors for themes 0..2; index 3 is the water color. */
    public int[] backgroundColors = {7065077, 1191007, 0, 7148546};

    /** Sprite frame images per layer (indexed by [layer][frame]); only layers 0..4 are loaded. */
    public Image[][] frameImages;

    /** Reference to game canvas for resource loading and drawing helpers. */
    public MainCanvas canvas;

    /**
     * Added to the vertical offset of every layer-3 tile. It is set to 0 in the constructor and
     * not changed in this class.
     */
    public short tileYOffset;

    /**
     * Constructs a Level bound to the given canvas.
     */
    public Level(MainCanvas canvas) {
        // The instance is not kept; only its construction runs.
        new AssetLoader();
        tileYOffset = 0;
        this.canvas = canvas;
    }

    /**
     * Loads map payload at {@code /map<id>.mp} into grids/entries and prepares sprite size tables.
     *
     * @param id map id used to compose resource path
     */
    private void loadMapData(int id) {
        // Reset basic data for this level id
        offsetY = 0;
        // Only maps 11..14 set a water line; they index waterHeights 0..3. For example, map 11
        // gives 29*16 = 464 pixels. Other maps keep the previous value.
        if (id > 0xa && id < 0xf) {
            // Convert to pixels for rendering
            waterLevel = waterHeights[id - 11] * 16;
        }

        // Only allocate world grids if first load or after reset
        if (objectLayers == null) {
            // Allocate the object layers
            objectLayers = new short[8][20][20];
            // getResourceAsStream returns null for a missing resource. The first read then throws
            // inside the try, after frameSizes has already been allocated.
            InputStream inputstream = this.getClass().getResourceAsStream("/map" + id + ".mp");
            DataInputStream datainputstream = new DataInputStream(inputstream);
            try {
                // Allocate per-layer frame size tables based on configured frame counts
                frameSizes = new short[5][][];

                for (int layer = 0; layer < frameSizes.length; layer++) {
                    // The set comes from stageInfo, so id must be 0..26. For example, id 6 maps
                    // to sets {1,0,1,1,0}, giving sizes 4, 7, 10, 9 and 33.
                    frameSizes[layer] = new short[frameCounts[stageInfo[id][layer]][layer]][2];
                }

                // Read header: map width/height in pixels, converted to tiles
                width = datainputstream.readShort() / 16;
                height = datainputstream.readShort() / 16;
                // Skip an unused header value
                datainputstream.readInt();
                short layerCount = datainputstream.readShort();
                // Allocate grids: tilemap uses 5 slots per cell; overlay uses 2 slots per cell
                tiles = new short[width][height][5];
                overlay = new short[width][height][2];
                for (int column = 0; column < width; column++) {
                    for (int row = 0; row < height; row++) {
                        // -1 marks an empty cell, because the array default 0 is a valid id.
                        tiles[column][row][0] = -1;
                        overlay[column][row][0] = -1;
                    }
                }

                // Each layer starts with a signed short count, followed by 8-byte entries. Entries
                // of layers 5 and 8+ are still read and then discarded, which keeps the stream
                // aligned for later layers.
                for (int layer = 0; layer < layerCount; layer++) {
                    short entryCount = datainputstream.readShort();
                    // A count above 32767 reads as negative. The allocation below then throws, and
                    // the catch ends the load.
                    if (entryCount == 0) {
                        continue;
                    }
                    if (layer < 5) {
                        // Ten slots per entry; slots 7..9 stay 0.
                        objectLayers[layer] = new short[entryCount][10];
                        if (layer == 4) {
                            actorEntries = new int[entryCount][5];
                        }
                    } else if (layer == 6) {
                        spriteEntries = new int[entryCount][5];
                    } else if (layer == 7) {
                        itemEntries = new int[entryCount][5];
                    }

                    for (int entry = 0; entry < entryCount; entry++) {
                        // Entry: x, y (shorts), id, transform (bytes), extra (short)
                        int posX = datainputstream.readShort();
                        int posY = datainputstream.readShort();
                        // readByte is signed, so the negative transform codes below arrive as
                        // written.
                        byte objectId = datainputstream.readByte();
                        byte transform = datainputstream.readByte();
                        if (layer < 5) {
                            // Object layers: map stored transform codes to drawing transforms
                            if (transform == -1) {
                                transform = Sprite.TRANS_MIRROR;
                            } else if (transform == -2) {
                                transform = Sprite.TRANS_MIRROR_ROT180;
                            } else if (transform == -3) {
                                transform = Sprite.TRANS_ROT90;
                            } else if (transform == -4) {
                                transform = Sprite.TRANS_ROT180;
                            } else if (transform == -5) {
                                transform = Sprite.TRANS_ROT270;
                            }
                        } else if (layer == 6) {
                            // Sprites: -1 becomes 1, anything else 0
                            if (transform == -1) {
                                transform = 1;
                            } else {
                                transform = 0;
                            }
                        }
                        short extra = datainputstream.readShort();
                        if (layer < 5) {
                            objectLayers[layer][entry][0] = (short) posX;
                            objectLayers[layer][entry][1] = (short) posY;
                            objectLayers[layer][entry][2] = objectId;
                            objectLayers[layer][entry][3] = transform;
                            objectLayers[layer][entry][4] = extra;
                            // The hidden flag starts at 0, so every entry is drawn until something
                            // sets it.
                            objectLayers[layer][entry][5] = 0;
                            if (layer != 0) {
                                // 36 is Graphics.BOTTOM|LEFT, so y is an object's bottom edge.
                                // Culling in drawLayer tests y - height against the view for that
                                // reason. Layer 0 stores 0 here, but drawLayer draws layer 0 with a
                                // literal 36 and never reads this slot.
                                objectLayers[layer][entry][6] = 36;
                            } else {
                                objectLayers[layer][entry][6] = 0;
                            }
                            if (layer == 3) {
                                // Layer 3 entries are also written into the tile grid
                                objectLayers[layer][entry][0] = (short) posX;
                                objectLayers[layer][entry][1] = (short) posY;
                                objectLayers[layer][entry][2] = objectId;
                                objectLayers[layer][entry][3] = transform;
                                objectLayers[layer][entry][4] = extra;
                                objectLayers[layer][entry][5] = 0;
                                // Mirror into the tile cell one row above (row-1)
                                if (objectLayers[3][entry][1] / 16 - 1 < height
                                        && objectLayers[3][entry][1] / 16 - 1 >= 0) {
                                    // Because y is the bottom edge, the tile goes in the cell one
                                    // row above it: y=160 gives row 9. Only the row is
                                    // range-checked, so x/16 must lie below width. A later
                                    // entry in the same cell overwrites an earlier one.
                                    tiles[objectLayers[3][entry][0] / 16][objectLayers[3][entry][1] / 16 - 1][0] = objectLayers[layer][entry][2];
                                    tiles[objectLayers[3][entry][0] / 16][objectLayers[3][entry][1] / 16 - 1][1] = objectLayers[layer][entry][3];
                                    tiles[objectLayers[3][entry][0] / 16][objectLayers[3][entry][1] / 16 - 1][2] = objectLayers[layer][entry][5];
                                }
                            }
                            if (layer == 4) {
                                // Write overlay markers into overlay when id is in 20..26
                                actorEntries[entry][0] = posX;
                                actorEntries[entry][1] = posY;
                                actorEntries[entry][2] = objectId;
                                actorEntries[entry][3] = extra;
                                // The transform sits in slot 4 here, not slot 3 as in
                                // objectLayers.
                                actorEntries[entry][4] = transform;
                                // Ids 20..26 occupy two cells side by side, marked half 0 and half
                                // 1. For example, x=48, y=160 fills (3,9) and (4,9). This requires
                                // x/16+1 < width.
                                if (actorEntries[entry][2] >= 20 && actorEntries[entry][2] <= 26 && actorEntries[entry][1] / 16 - 1 < height && actorEntries[entry][1] / 16 - 1 >= 0) {
                                    overlay[actorEntries[entry][0] / 16][actorEntries[entry][1] / 16 - 1][0] = (short) actorEntries[entry][2];
                                    overlay[actorEntries[entry][0] / 16][actorEntries[entry][1] / 16 - 1][1] = 0;
                                    overlay[actorEntries[entry][0] / 16 + 1][actorEntries[entry][1] / 16 - 1][0] = (short) actorEntries[entry][2];
                                    overlay[actorEntries[entry][0] / 16 + 1][actorEntries[entry][1] / 16 - 1][1] = 1;
                                    // Id 26 also puts id 27 in the two cells one row higher, at
                                    // y/16-2. That row is not range-checked, so y/16 must be at
                                    // least 2.
                                    if (objectId == 26) {
                                        overlay[actorEntries[entry][0] / 16][actorEntries[entry][1] / 16 - 2][0] = 27;
                                        overlay[actorEntries[entry][0] / 16][actorEntries[entry][1] / 16 - 2][1] = 0;
                                        overlay[actorEntries[entry][0] / 16 + 1][actorEntries[entry][1] / 16 - 2][0] = 27;
                                        overlay[actorEntries[entry][0] / 16 + 1][actorEntries[entry][1] / 16 - 2][1] = 1;
                                    }
                                }
                            }
                        } else if (layer == 6) {
                            spriteEntries[entry][0] = objectId;
                            spriteEntries[entry][1] = transform;
                            spriteEntries[entry][2] = posX;
                            spriteEntries[entry][3] = posY;
                            // When extra is 0 the slot keeps its default of 0, so the result is
                            // the same.
                            if (extra != 0) {
                                spriteEntries[entry][4] = extra;
                            }
                        } else if (layer == 7) {
                            itemEntries[entry][0] = objectId;
                            itemEntries[entry][1] = transform;
                            itemEntries[entry][2] = posX;
                            itemEntries[entry][3] = posY;
                            itemEntries[entry][4] = extra;
                        }
                    }
                }

                datainputstream.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Orchestrates level load: reads map data and allocates/loads per-layer frame images.
     *
     * @param levelIndex level id to load
     */
    public final void loadLevel(int levelIndex) {  // Load map data and all graphics for this level
        try {
            // loadMapData must run first: it allocates frameSizes, which loadImages then fills
            // with the real image sizes. Any exception from either step is printed and swallowed
            // here, so a failed load returns normally with partly filled fields.
            loadMapData(levelIndex);
            loadImages(levelIndex);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Allocates {@link #frameImages} arrays and loads image sets per layer based on {@link #stageInfo}.
     * Only layers 0..4 are allocated; layers 5..7 stay null. Sets with a single frame are not loaded.
     * Images loaded through {@link MainCanvas#loadImages} with base path "/f<layer><frameSetIndex>/f<layer><frameSetIndex>.bin".
     *
     * @param index level id used to select frame sets via {@link #stageInfo}
     */
    private void loadImages(int index) {  // Load per-layer graphic frames via canvas
        // Images are loaded only while frameImages is null, mirroring the map guard.
        if (frameImages == null) {

            frameImages = new Image[8][];
            // length - 3 limits loading to layers 0..4; layers 5..7 stay null.
            for (int layer = 0; layer < frameImages.length - 3; layer++) {
                frameImages[layer] = new Image[frameCounts[stageInfo[index][layer]][layer]];
                // Every set in frameCounts has at least 3 frames, so all five layers load.
                if (frameImages[layer].length > 1) {
                    // For example, layer 2 with set 1 loads "/f21/f21.bin".
                    canvas.loadImages(frameImages[layer], "/f" + layer + stageInfo[index][layer] + "/f" + layer + stageInfo[index][layer] + ".bin", 0);
                    for (int frame = 0; frame < frameImages[layer].length; frame++) {
                        // This requires every image in the set to be filled. frameSizes[layer] has
                        // the same length only when loadMapData used the same level id.
                        frameSizes[layer][frame][0] = (short) frameImages[layer][frame].getWidth();
                        frameSizes[layer][frame][1] = (short) frameImages[layer][frame].getHeight();
                    }
                }
            }
        }
    }

    /**
     * Draws the requested layer using current camera and animation state.
     * Layer conventions:
     *  - layer 0: timers, background fill + water, layer-0 objects and layer-1 objects (culled by camera)
     *  - layer 2: layer-2 objects, with two-frame animation for some ids
     *  - layer 3: tiles from the tile grid around the viewport
     *  - layer 4: layer-4 objects, with state-dependent handling for id 12
     *
     * @param g Graphics to draw into
     * @param camera camera providing offsets and viewport bounds
     * @param currMap current map id (selects per-layer frame set for backgrounds)
     * @param layerID layer to render
     */
    public final void drawLayer(Graphics g, ScrollCamera camera, int currMap, int layerID) {
        // The timers advance only when layer 0 is rendered, so their cadence follows how often
        // that call is made.
        if (layerID == 0) {
            // Update animation cadence for layer 0 only
            tickCounter++;
            // With ticksPerFrame 4, animFrame advances on ticks 3, 7, ... 59, giving 15 steps per
            // 60 ticks. A value that does not divide 60 makes the step uneven at the reset.
            if (tickCounter % ticksPerFrame == ticksPerFrame - 1) {
                animFrame++;

            }
            if (tickCounter >= 60) {
                tickCounter = 0;

            }
            // cycleCounter runs 0..89 here, but layer 3 with drawFront folds it to 0..2.
            cycleCounter++;
            if (cycleCounter >= 90) {
                cycleCounter = 0;

            }
            // Themes 3 and 4 get no fill, so their layer-0 objects must cover the screen.
            if (stageInfo[currMap][0] < 3) {
                // Draw opaque background color for themes 0..2
                g.setClip(0, 0, 240, 320);
                g.setColor(backgroundColors[stageInfo[currMap][0]]);
                g.fillRect(0, 0, 240, 320);
                // Maps 11..14 are the only ones for which loadMapData sets waterLevel. Water is
                // filled once its top is above screen y 325. For example, waterLevel 464 with
                // cameraY 300 gives a top of 164 and a height of 172, ending 16 pixels past the
                // bottom edge.
                if (currMap > 0xa && currMap < 0xf && waterLevel - camera.cameraY < 325) {
                    // Render water region starting from computed waterline
                    g.setColor(backgroundColors[3]);
                    g.fillRect(0, waterLevel - camera.cameraY, 240, 320 - (waterLevel - camera.cameraY) + 16);
                }
            }
            // Layer-0 objects are not culled; every entry with hidden flag 0 is drawn.
            for (int index = 0; index < objectLayers[0].length; index++) {
                if (objectLayers[0][index][5] == 0) {
                    if (stageInfo[currMap][0] == 0) {
                        // Theme 0: wrap-around scroll and a drifting strip for id 1
                        if (objectLayers[0][index][3] != 0) {
                            canvas.drawRegion(frameImages[0][objectLayers[0][index][2]],
                                    0, 0,
                                    frameSizes[0][objectLayers[0][index][2]][0],
                                    frameSizes[0][objectLayers[0][index][2]][1],
                                    objectLayers[0][index][0] - camera.cameraX % 256, objectLayers[0][index][1], 36, objectLayers[0][index][3],
                                    0, 0);
                            // The second copy, 256 to the right, fills the wrap gap. With cameraX
                            // 300 the shift is 44, so an entry at x=0 draws at -44 and at 212.
                            if (objectLayers[0][index][0] - 16 <= camera.cameraX % 256) {
                                canvas.drawRegion(frameImages[0][objectLayers[0][index][2]],
                                        0, 0,
                                        frameSizes[0][objectLayers[0][index][2]][0],
                                        frameSizes[0][objectLayers[0][index][2]][1],
                                        objectLayers[0][index][0] - camera.cameraX % 256 + 256, objectLayers[0][index][1], 36, objectLayers[0][index][3],
                                        0, 0);
                            }
                        } else if (objectLayers[0][index][2] == 1) {
                            // Strip drifting horizontally
                            objectLayers[0][index][0] = (short) (objectLayers[0][index][0] - 1);
                            // The strip moves left one pixel per layer-0 render and is drawn at
                            // 1/5 camera speed. Once its right edge passes cameraX/5 it respawns
                            // 256 further right. For example, cameraX 500 respawns it at x=356,
                            // which is screen x 256. The entry's x is changed permanently.
                            if (objectLayers[0][index][0] + frameSizes[0][objectLayers[0][index][2]][0] <= camera.cameraX / 5) {
                                objectLayers[0][index][0] = (short) (256 + camera.cameraX / 5);
                            }
                            drawImage(g, frameImages[0][objectLayers[0][index][2]],
                                    objectLayers[0][index][0], objectLayers[0][index][1], 36, -camera.cameraX / 5, 0);
                        } else {
                            // Regular wrap tile
                            drawImage(g, frameImages[0][objectLayers[0][index][2]],
                                    objectLayers[0][index][0] - camera.cameraX % 256, objectLayers[0][index][1], 36, 0, 0);
                            if (objectLayers[0][index][0] - 16 <= camera.cameraX % 256) {
                                drawImage(g, frameImages[0][objectLayers[0][index][2]],
                                        objectLayers[0][index][0] - camera.cameraX % 256 + 256, objectLayers[0][index][1], 36, 0, 0);
                            }
                        }
                    } else if (stageInfo[currMap][0] == 3) {
                        // Theme 3: scrolls with the camera only for stages 18..19
                        if (objectLayers[0][index][3] != 0) {
                            // Only stages 18..19 shift theme-3 layer-0 objects by the camera. In
                            // other stages they stay fixed on screen.
                            if (canvas.stage >= 18 && canvas.stage <= 19) {
                                canvas.drawRegion(frameImages[0][objectLayers[0][index][2]],
                                        0, 0,
                                        frameSizes[0][objectLayers[0][index][2]][0],
                                        frameSizes[0][objectLayers[0][index][2]][1],
                                        objectLayers[0][index][0], objectLayers[0][index][1], 36, objectLayers[0][index][3],
                                        -camera.cameraX, 0);
                            } else {
                                canvas.drawRegion(frameImages[0][objectLayers[0][index][2]],
                                        0, 0,
                                        frameSizes[0][objectLayers[0][index][2]][0],
                                        frameSizes[0][objectLayers[0][index][2]][1],
                                        objectLayers[0][index][0], objectLayers[0][index][1], 36, objectLayers[0][index][3],
                                        0, 0);

                            }
                        } else {
                            if (canvas.stage >= 18 && canvas.stage <= 19) {
                                drawImage(g, frameImages[0][objectLayers[0][index][2]],
                                        objectLayers[0][index][0] - camera.cameraX, objectLayers[0][index][1], 36, 0, 0);
                            } else {
                                drawImage(g, frameImages[0][objectLayers[0][index][2]],
                                        objectLayers[0][index][0], objectLayers[0][index][1], 36, 0, 0);
                            }
                        }

                    } else // Other themes: wrap-around scroll every 256 pixels
                    {
                        if (objectLayers[0][index][3] != 0) {
                            canvas.drawRegion(frameImages[0][objectLayers[0][index][2]],
                                    0, 0, frameSizes[0][objectLayers[0][index][2]][0],
                                    frameSizes[0][objectLayers[0][index][2]][1],
                                    objectLayers[0][index][0] - camera.cameraX % 256, objectLayers[0][index][1],
                                    36, objectLayers[0][index][3], 0, 0);

                            if (objectLayers[0][index][0] - 16 <= camera.cameraX % 256) {
                                canvas.drawRegion(frameImages[0][objectLayers[0][index][2]],
                                        0, 0, frameSizes[0][objectLayers[0][index][2]][0],
                                        frameSizes[0][objectLayers[0][index][2]][1],
                                        objectLayers[0][index][0] - camera.cameraX % 256 + 256, objectLayers[0][index][1],
                                        36, objectLayers[0][index][3], 0, 0);

                            }
                        } else {
                            drawImage(g, frameImages[0][objectLayers[0][index][2]],
                                    objectLayers[0][index][0] - camera.cameraX % 256,
                                    objectLayers[0][index][1], 36, 0, 0);
                            if (objectLayers[0][index][0] - 16 <= camera.cameraX % 256) {
                                drawImage(g, frameImages[0][objectLayers[0][index][2]],
                                        objectLayers[0][index][0] - camera.cameraX % 256 + 256, objectLayers[0][index][1], 36, 0, 0);

                            }
                        }
                    }

                }
            }
            // Layer 1 is drawn in the layer-0 pass, after the background. Objects are culled
            // against the view; y is the bottom edge, which must be at or below cameraY.
            for (int index = 0; index < objectLayers[1].length; index++) {
                if (objectLayers[1][index][5] != 0) {
                } else if (objectLayers[1][index][0] + frameSizes[1][objectLayers[1][index][2]][0] < camera.cameraX) {
                } else if (objectLayers[1][index][0] > camera.cameraX + camera.viewWidth) {
                } else if (objectLayers[1][index][1] - frameSizes[1][objectLayers[1][index][2]][1] <= camera.cameraY + camera.viewHeight && objectLayers[1][index][1] >= camera.cameraY) {
                    // The transformed path uses the stored anchor from slot 6; the plain path uses
                    // a literal 36.
                    if (objectLayers[1][index][3] != 0) {
                        canvas.drawRegion(frameImages[1][objectLayers[1][index][2]],
                                0, 0,
                                frameSizes[1][objectLayers[1][index][2]][0],
                                frameSizes[1][objectLayers[1][index][2]][1],
                                objectLayers[1][index][0], objectLayers[1][index][1],
                                objectLayers[1][index][6], objectLayers[1][index][3],
                                -camera.cameraX, -camera.cameraY);
                    } else {
                        drawImage(g, frameImages[1][objectLayers[1][index][2]],
                                objectLayers[1][index][0], objectLayers[1][index][1], 36, -camera.cameraX,
                                -camera.cameraY);
                    }
                }

            }

        }
        if (layerID == 2) {
            for (int index = 0; index < objectLayers[2].length; index++) {
                if (objectLayers[2][index][5] != 0) {
                } else if (objectLayers[2][index][0] + frameSizes[2][objectLayers[2][index][2]][0] < camera.cameraX) {
                } else if (objectLayers[2][index][0] > camera.cameraX + camera.viewWidth) {
                } else if (objectLayers[2][index][1] - frameSizes[2][objectLayers[2][index][2]][1] <= camera.cameraY + camera.viewHeight && objectLayers[2][index][1] >= camera.cameraY) {
                    // Only set 0 of layer 2 animates, and only ids 10..15.
                    if (stageInfo[currMap][2] == 0 && objectLayers[2][index][2] >= 10 && objectLayers[2][index][2] <= 15) {
                        // Alternate between two frames on the animation timer
                        animFrame %= 2;
                        if (objectLayers[2][index][3] != 0) {
                            canvas.drawRegion(frameImages[2][objectLayers[2][index][2] + animFrame],
                                    0, 0, frameSizes[2][objectLayers[2][index][2] + animFrame][0],
                                    frameSizes[2][objectLayers[2][index][2] + animFrame][1],
                                    objectLayers[2][index][0], objectLayers[2][index][1],
                                    objectLayers[2][index][6], objectLayers[2][index][3],
                                    -camera.cameraX, -camera.cameraY);
                        } else {
                            drawImage(g, frameImages[2][objectLayers[2][index][2] + animFrame],
                                    objectLayers[2][index][0],
                                    objectLayers[2][index][1], 36, -camera.cameraX,
                                    -camera.cameraY);

                        }
                    } else if (objectLayers[2][index][3] != 0) {
                        canvas.drawRegion(frameImages[2][objectLayers[2][index][2]],
                                0, 0, frameSizes[2][objectLayers[2][index][2]][0],
                                frameSizes[2][objectLayers[2][index][2]][1],
                                objectLayers[2][index][0], objectLayers[2][index][1],
                                objectLayers[2][index][6], objectLayers[2][index][3],
                                -camera.cameraX, -camera.cameraY);
                    } else {
                        // Unlike the other layers, untransformed layer-2 objects also go through
                        // drawRegion, with transform 0 and the stored anchor.
                        canvas.drawRegion(frameImages[2][objectLayers[2][index][2]],
                                0, 0, frameSizes[2][objectLayers[2][index][2]][0],
                                frameSizes[2][objectLayers[2][index][2]][1],
                                objectLayers[2][index][0], objectLayers[2][index][1],
                                objectLayers[2][index][6], 0,
                                -camera.cameraX, -camera.cameraY);
                    }
                }
            }
        }
        if (layerID == 4) {
            for (int index = 0; index < objectLayers[4].length; index++) {
                // Ids 16 and 17 are never drawn by this pass.
                if (objectLayers[4][index][2] == 16 || objectLayers[4][index][2] == 17) {
                } else if (objectLayers[4][index][5] != 0) {
                } else if (objectLayers[4][index][2] == 12 && objectLayers[4][index][4] != 0) // Id 12 with a group: drawn only when the game state selects that group
                {
                    // Id 12 with a non-zero group in slot 4 is drawn only while levelExp[1] is
                    // 21..24. Any other state leaves it undrawn.
                    switch (canvas.actionHandler.levelExp[1]) {
                        default:
                            break;

                        case 21:
                        case 22:
                            // States 21 and 22 show groups 1 and 2 respectively.
                            if (objectLayers[4][index][4] != canvas.actionHandler.levelExp[1] - 20
                                    || objectLayers[4][index][0] + frameSizes[4][objectLayers[4][index][2]][0] < camera.cameraX
                                    || objectLayers[4][index][0] > camera.cameraX + camera.viewWidth
                                    || objectLayers[4][index][1] - frameSizes[4][objectLayers[4][index][2]][1] > camera.cameraY + camera.viewHeight
                                    || objectLayers[4][index][1] < camera.cameraY) {
                                break;
                            }
                            if (objectLayers[4][index][3] != 0) {
                                canvas.drawRegion(frameImages[4][objectLayers[4][index][2]],
                                        0, 0, frameSizes[4][objectLayers[4][index][2]][0],
                                        frameSizes[4][objectLayers[4][index][2]][1],
                                        objectLayers[4][index][0], objectLayers[4][index][1],
                                        objectLayers[4][index][6], objectLayers[4][index][3],
                                        -camera.cameraX, -camera.cameraY);
                            } else {
                                drawImage(g, frameImages[4][objectLayers[4][index][2]],
                                        objectLayers[4][index][0], objectLayers[4][index][1], 36, -camera.cameraX,
                                        -camera.cameraY);
                            }
                            break;

                        case 23:
                            // State 23 shows groups 3 and 4.
                            if (objectLayers[4][index][4] < 3 || objectLayers[4][index][4] > 4
                                    || objectLayers[4][index][0] + frameSizes[4][objectLayers[4][index][2]][0] < camera.cameraX
                                    || objectLayers[4][index][0] > camera.cameraX + camera.viewWidth
                                    || objectLayers[4][index][1] - frameSizes[4][objectLayers[4][index][2]][1] > camera.cameraY + camera.viewHeight
                                    || objectLayers[4][index][1] < camera.cameraY) {
                                break;
                            }
                            if (objectLayers[4][index][3] != 0) {
                                canvas.drawRegion(frameImages[4][objectLayers[4][index][2]],
                                        0, 0, frameSizes[4][objectLayers[4][index][2]][0],
                                        frameSizes[4][objectLayers[4][index][2]][1],
                                        objectLayers[4][index][0], objectLayers[4][index][1],
                                        objectLayers[4][index][6], objectLayers[4][index][3],
                                        -camera.cameraX, -camera.cameraY);
                            } else {
                                drawImage(g, frameImages[4][objectLayers[4][index][2]],
                                        objectLayers[4][index][0], objectLayers[4][index][1], 36, -camera.cameraX,
                                        -camera.cameraY);
                            }
                            break;

                        case 24:
                            // State 24 shows group 3 and groups 5 and up; groups 0..2 and 4 stay
                            // hidden.
                            if ((objectLayers[4][index][4] != 3 && objectLayers[4][index][4] < 5)
                                    || objectLayers[4][index][0] + frameSizes[4][objectLayers[4][index][2]][0] < camera.cameraX
                                    || objectLayers[4][index][0] > camera.cameraX + camera.viewWidth
                                    || objectLayers[4][index][1] - frameSizes[4][objectLayers[4][index][2]][1] > camera.cameraY + camera.viewHeight
                                    || objectLayers[4][index][1] < camera.cameraY) {
                                break;
                            }
                            if (objectLayers[4][index][3] != 0) {
                                canvas.drawRegion(frameImages[4][objectLayers[4][index][2]],
                                        0, 0, frameSizes[4][objectLayers[4][index][2]][0],
                                        frameSizes[4][objectLayers[4][index][2]][1],
                                        objectLayers[4][index][0], objectLayers[4][index][1],
                                        objectLayers[4][index][6], objectLayers[4][index][3],
                                        -camera.cameraX, -camera.cameraY);
                            } else {
                                drawImage(g, frameImages[4][objectLayers[4][index][2]],
                                        objectLayers[4][index][0], objectLayers[4][index][1], 36, -camera.cameraX,
                                        -camera.cameraY);
                            }
                            break;
                    }
                } // Visible objects
                else if (objectLayers[4][index][0] + frameSizes[4][objectLayers[4][index][2]][0] >= camera.cameraX && objectLayers[4][index][0] <= camera.cameraX + camera.viewWidth
                        && (objectLayers[4][index][1] - frameSizes[4][objectLayers[4][index][2]][1] <= camera.cameraY + camera.viewHeight && objectLayers[4][index][1] >= camera.cameraY
                        || drawFront && offsetY != 0)) {
                    // Without drawFront only ids below 27 are drawn. With drawFront only ids 27 and
                    // up are drawn, animated below.
                    if (!drawFront) {
                        // Draw objects with id below 27
                        if (objectLayers[4][index][2] < 27) {
                            if (objectLayers[4][index][3] != 0) {
                                canvas.drawRegion(frameImages[4][objectLayers[4][index][2]],
                                        0, 0, frameSizes[4][objectLayers[4][index][2]][0],
                                        frameSizes[4][objectLayers[4][index][2]][1],
                                        objectLayers[4][index][0], objectLayers[4][index][1],
                                        objectLayers[4][index][6], objectLayers[4][index][3],
                                        -camera.cameraX, -camera.cameraY);
                            } else {
                                drawImage(g, frameImages[4][objectLayers[4][index][2]],
                                        objectLayers[4][index][0], objectLayers[4][index][1], 36, -camera.cameraX,
                                        -camera.cameraY);
                            }
                        }
                    } else if (objectLayers[4][index][2] >= 27) {
                        // Cycle ids 27 and up through six frames
                        tickCounter %= 6;
                        if (objectLayers[4][index][3] != 0) {
                            canvas.drawRegion(frameImages[4][27 + tickCounter],
                                    0, 0, frameSizes[4][27 + tickCounter][0],
                                    frameSizes[4][27 + tickCounter][1],
                                    objectLayers[4][index][0], objectLayers[4][index][1],
                                    objectLayers[4][index][6], objectLayers[4][index][3],
                                    -camera.cameraX, -camera.cameraY);
                        } else {
                            // This untransformed branch adds offsetY to the vertical offset; the
                            // drawRegion branch above does not.
                            drawImage(g, frameImages[4][27 + tickCounter],
                                    objectLayers[4][index][0], objectLayers[4][index][1], 36, -camera.cameraX,
                                    -camera.cameraY + offsetY);
                        }
                    }
                }
            }

        }

        if (layerID == 3) {
            // With drawFront the visited rows shift by offsetY, matching the offset added when
            // drawing.
            if (drawFront) {
                overlayOffset = offsetY;
            } else {
                overlayOffset = 0;
            }
            // Visit the visible tile columns plus one extra column on each side
            for (int column = camera.cameraX / 16 - 1; column < (camera.cameraX + camera.viewWidth) / 16 + 1; column++) {
                // Rows run bottom to top, so upper tiles are drawn over lower ones. With cameraY
                // 0, viewHeight 320 and overlayOffset 0, rows 20 down to 0 are visited.
                for (int row = (camera.cameraY + camera.viewHeight - overlayOffset) / 16; row >= (camera.cameraY - overlayOffset) / 16; row--) {
                    // A tile is skipped when it is out of map range, when its hidden flag is
                    // non-zero, or when its cell is empty (-1).
                    if (column < 0 || column >= width || row < 0 || row >= height || tiles[column][row][2] != 0 || tiles[column][row][0] == -1) {
                        continue;
                    }
                    if (!drawFront) {
                        // In theme 2, ids 11..22 are drawn only with drawFront. In theme 3, ids 0..8
                        // are drawn 3 pixels higher, in the branch below.
                        if (!(stageInfo[currMap][3] == 2 && tiles[column][row][0] >= 11 && tiles[column][row][0] <= 22)) {
                            if (!(stageInfo[currMap][3] == 3 && tiles[column][row][0] <= 8)) {
                                if (tiles[column][row][1] != 0) {
                                    // Anchor 0 draws from the tile's top-left corner at column*16,
                                    // row*16.
                                    canvas.drawRegion(frameImages[3][tiles[column][row][0]],
                                            0, 0, frameSizes[3][tiles[column][row][0]][0],
                                            frameSizes[3][tiles[column][row][0]][1],
                                            column * 16, row * 16, 0, tiles[column][row][1],
                                            -camera.cameraX, -camera.cameraY + tileYOffset);
                                } else {
                                    drawImage(g, frameImages[3][tiles[column][row][0]],
                                            column * 16, row * 16, 0, -camera.cameraX, -camera.cameraY + tileYOffset);

                                }
							} else if (tiles[column][row][1] != 0) {
                                canvas.drawRegion(frameImages[3][tiles[column][row][0]],
                                        0, 0, frameSizes[3][tiles[column][row][0]][0],
                                        frameSizes[3][tiles[column][row][0]][1],
                                        column * 16, row * 16 - 3, 0, tiles[column][row][1],
                                        -camera.cameraX, -camera.cameraY + tileYOffset);
                            } else {
                                drawImage(g, frameImages[3][tiles[column][row][0]],
                                        column * 16, row * 16 - 3, 0, -camera.cameraX, -camera.cameraY + tileYOffset);


                            }
                        }
                    } else if (stageInfo[currMap][3] == 2 && tiles[column][row][0] >= 11 && tiles[column][row][0] <= 22) {
                        // Cycle these tiles through three frames
                        cycleCounter %= 3;
                        if (tiles[column][row][1] != 0) {
                            canvas.drawRegion(frameImages[3][tiles[column][row][0] + cycleCounter],
                                    0, 0, frameSizes[3][tiles[column][row][0] + cycleCounter][0],
                                    frameSizes[3][tiles[column][row][0] + cycleCounter][1],
                                    column * 16, row * 16, 0, tiles[column][row][1],
                                    -camera.cameraX, -camera.cameraY + offsetY + tileYOffset);

                        } else {
                            drawImage(g, frameImages[3][tiles[column][row][0] + cycleCounter],
                                    column * 16, row * 16, 0, -camera.cameraX, -camera.cameraY + offsetY + tileYOffset);

                        }
                    }
                }
            }
        }

    }

    /**
     * Helper that draws an {@link Image} at an offset if non-null.
     *
     * @param g      target graphics
     * @param img    image (skipped if null)
     * @param regX   base X
     * @param regY   base Y
     * @param anchor anchor flags
     * @param offsX  horizontal offset (e.g., camera)
     * @param offsY  vertical offset (e.g., camera)
     */
    private static void drawImage(Graphics g, Image img, int regX, int regY, int anchor, int offsX, int offsY) {
        // A null image is skipped rather than drawn.
        if (null != img) {
            g.drawImage(img, regX + offsX, regY + offsY, anchor);

        }
    }

    /** Releases all large frame/grid allocations by nulling the references. */
    public final void reset() {
        // Nulling objectLayers and frameImages re-arms the null guards in loadMapData and
        // loadImages, so the next loadLevel reads the map and images again. drawLayer dereferences
        // these arrays, so it may only run between loadLevel and reset. width, waterLevel,
        // drawFront and the timers are not reset here.
        frameImages = null;   // Release frame images
        itemEntries = null;  // Clear layer 7 entries
        tiles = null;         // Release tilemap base layer
        overlay = null;     // Release overlay layer
        spriteEntries = null;     // Release sprite table
        frameImages = null;  // Clear image refs
        objectLayers = null;   // Clear object layers table
        frameSizes = null;    // Release per-layer frame sizes
        actorEntries = null;  // Release layer 4 entries
    }


}
