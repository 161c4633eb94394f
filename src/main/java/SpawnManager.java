/*
 * Tracks the collectable items of a level, the drops that defeated sprites leave, and the small
 * effects around them, and drives the NPCs and their confirm-key dialogs. loadImages must run
 * first to build the image arrays and the fixed pools; spawnMonsters and spawnNpcs then fill the
 * item array and the NPC array from map entity rows. Each frame, update moves every pool through
 * its own state machine (appear, pickup, rise, sparkle, free), and paint draws them in a fixed
 * layering order. Both read the shared camera and the player fighter at sprites[0][0]. Every pool
 * has a fixed size and a new entry takes the first free one, so a full pool gets no new entry.
 * clearMonsters or clearAll drop the level arrays between levels.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is in public fields, and the pools are reused rather than reallocated each frame. An
 * entry's state field, with 0 meaning free or hidden, decides which update and draw branch handles
 * it.
 */
public final class SpawnManager
{
    /**
     * Item-name captions shown above the player. Here code is the phase (0 free, 1 rising, 2
     * holding), not an item code; ref is the rise in pixels and counter counts the hold updates.
     */
    public Unit[] floatingTexts;
    /**
     * Item images indexed by item code, so every code stored in monsters must be below 42. The
     * widths and heights in spriteSizes are read from these images.
     */
    public Image[] props;
    /**
     * Map items fill the first en.length entries and nine drop slots sit at the end. For map
     * items, state 0 is hidden, 1 shown, 2 rising after pickup and 4 waiting to reappear. Drop
     * slots use 0 for free, 1 shown, 2 rising and 3 blinking.
     */
    public Unit[] monsters;
    /**
     * Width and height of props[code] for the monsters entry at the same index. They are stored
     * when an entry is placed, and culling and hitTest read them instead of asking the image every
     * frame.
     */
    public int[][] spriteSizes;
    /**
     * Per-world flags indexed by game.stage. An entry is 1 once item code 13 was collected in that
     * world, which keeps that item hidden on the next spawnMonsters.
     */
    public int[] gotItemFlags;
    /**
     * Same per-world role as gotItemFlags, but for item code 9.
     */
    public int[] costs;
    /**
     * NPC body images, picked by each NPC's frameIndex.
     */
    public Image[] npcFrames;
    /**
     * Entry 7 is the backdrop behind an NPC name; the other entries are name images picked by an
     * NPC's ref.
     */
    public Image[] npcImgs;
    /**
     * NPCs in map-row order. Code 1 marks the entries that handleTriggers checks for overlap and
     * markers; code 14 marks the rest.
     */
    public Unit[] npcs;
    /**
     * Digit images. drawNpc picks one by the NPC's variant, so a variant must stay below 10.
     */
    public Image[] menuNumbersImg;
    /**
     * While set, the next confirm press near an NPC opens nothing, and handling that press clears
     * it.
     */
    public boolean dialogPending;
    /**
     * Three images that a rising damage number cycles through by its frameIndex.
     */
    public Image[] numbersImg;
    /**
     * Drawn beneath a damage number whose hitFlags entry is set.
     */
    public Image icon7Image;
    /**
     * Parallel to coinDrops: true when the damaged sprite had stats[5] equal to 1 at the moment
     * the number was spawned.
     */
    public boolean[] hitFlags;
    /**
     * Rising damage numbers: state 2 is active and 0 is free. counter holds the number shown and
     * ref the starting height.
     */
    public Unit[] coinDrops;
    /**
     * Source rectangles in effectImage, each given as x, y, width and height.
     */
    public int[][] effectFrames;
    /**
     * One row per sparkle frame. Column 0 picks an effectFrames rectangle, and columns 2 and 3 are
     * x and y offsets from the effect's position.
     */
    public int[][] effTable;
    /**
     * Updates each sparkle frame lasts before advancing, indexed like the effTable rows.
     */
    public int[] frameDelays;
    public Image effectImage;
    /**
     * Sparkle effects: state 1 plays through effTable and state 0 is free. Item pickups and item
     * respawns both take entries from this pool.
     */
    public Unit[] pickups;
    /**
     * Cumulative upper bounds on a roll from 0 to 99 for the fallback drop row 18, one bound for
     * each of that row's ten codes.
     */
    public int[] dropThresholds;
    /**
     * Rows of item codes. rollDrop picks one entry from one row.
     */
    public int[][] dropTables;
    /**
     * Anchors for the world-0 task markers, one per task kind. State 1 shows the marker; state 0
     * hides it while the player stands at that NPC.
     */
    public Unit[] slots;
    /**
     * Marker for each task kind, recomputed every update in world 0: 0 draws nothing, and 1 to 3
     * select icons 91 to 93.
     */
    public int[] slotStates;
    /**
     * Owner that supplies the camera, the stage number, the shared handlers and the drawing calls.
     */
    public MainCanvas game;
    public Random random;
    /**
     * handleTriggers sets this back to 1 whenever the player stands at a task-board NPC.
     */
    public int frameLimit;
    /**
     * Lets updateSpawnsTimers bring state-4 map items back. spawnMonsters clears it, and
     * spawnDrops either sets or clears it.
     */
    public boolean spawnEnabled;

    /**
     * Sets up the fixed tables only. Images and pools come from loadImages, which needs the game
     * reference stored here.
     */
    public SpawnManager(MainCanvas canvas)
    {
        short[][] levelPairs = {{1, 2}, {1, 4}, {2, 11}, {3, 15}, {0, 0}, {3, 14}, {4, 22}, {3, 16}, {4, 19}, {0, 0}, {5, 29},
                {6, 31}, {0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 31}, {0, 0}};
        // Both per-world arrays hold 25 entries, indexed by game.stage.
        gotItemFlags = new int[25];
        costs = new int[25];
        effectFrames = new int[][]{{29, 11, 4, 5}, {0, 0, 13, 13}, {13, 0, 15, 15}, {28, 0, 11, 11}};
        effTable = new int[][]{{0,0,0,-5},{1,0,-4,-9},{2,0,-5,-10},{3,0,-3,-8}};
        frameDelays = new int[]{0,0,0,0};
        // These are the fallback roll bands: 0 to 29, 30 to 39, 40 to 49, 50 to 59, 60 to 69, 70
        // to 74, 75 to 84, 85 to 89, 90 to 94 and 95 to 99. Every roll from 0 to 99 lands in
        // exactly one band.
        dropThresholds = new int[]{30, 40, 50, 60, 70, 75, 85, 90, 95, 100};
        // Rows 0 to 17 are picked by a sprite's stats[16]. Row 18 is the ten-entry fallback
        // matched to dropThresholds. Rows 19 to 22 hold no codes.
        dropTables = new int[][]{{29, 16}, {23, 16}, {20, 16}, {34, 16}, {36, 16}, {27, 16}, {24, 16}, {30, 16}, {21, 16},
                {18, 16}, {31, 16}, {25, 16}, {22, 16}, {7, 15, 17, 13, 2, 19}, {32, 15, 17, 13, 2},
                {25, 15, 17, 13, 2}, {28, 15, 17, 13, 2, 35}, {26, 15, 17, 13, 2, 33},
                {0, 1, 6, 7, 3, 14, 16, 15, 10, 13}, new int[0], new int[0], new int[0], new int[0]};
        // One marker per anchor, matching the seven entries of slots.
        slotStates = new int[7];
        random = new Random();
        // NPC frames run from 0 to frameLimit, so with 1 they toggle between npcFrames[0] and [1].
        frameLimit = 1;
        game = canvas;
    }

    /**
     * Creates each image array and pool only when it is still null. Calling this again keeps
     * existing state and rebuilds only what clearMonsters or clearAll set to null. A failed image
     * load prints the stack trace and leaves that entry null.
     */
    public final void loadImages()
    {
        if(spriteSizes==null)
        {
            // Size table used until spawnMonsters resizes it to the level.
            spriteSizes = new int[38][2];
        }
        if(props==null)
        {
            props = new Image[42];
            for(int i=0 ; i<props.length ; i++)
            {
                try {
                    // Prop images are named by index, and that index is the item code used
                    // throughout this class.
                    props[i] = Image.createImage("/Prop/"+i+".png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if(coinDrops==null)
        {
            coinDrops = new Unit[10];
            for(int i=0 ; i<coinDrops.length ; i++)
            {
                coinDrops[i] = new Unit();
            }
        }
        if(hitFlags==null)
        {
            hitFlags = new boolean[10];
        }
        if(icon7Image==null)
        {
            try {
                icon7Image = Image.createImage("/qt/7.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if(numbersImg==null)
        {
            numbersImg = new Image[3];
            // The three digit images are read from one packed file through game.loadImages rather
            // than from single images.
            game.loadImages(numbersImg, "/Prop/num/num.bin", 0);
        }
        if(npcFrames==null)
        {
            npcFrames = new Image[7];
            for(int i=0 ; i<npcFrames.length ; i++)
            {
                try {
                    npcFrames[i] = Image.createImage("/qt/"+i+".png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if(npcImgs==null)
        {
            npcImgs = new Image[8];
            for(int i=0 ;i< npcImgs.length ; i++)
            {
                try {
                    npcImgs[i] = Image.createImage("/npcmunimg/"+i+".png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if(menuNumbersImg==null)
        {
            menuNumbersImg = new Image[10];
            game.loadImages(menuNumbersImg, "/qt/menunum/menunum.bin", 0);
        }
        if(effectImage==null)
        {
            try {
                effectImage = Image.createImage("/qt/13.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if(pickups==null)
        {
            pickups = new Unit[10];
            for(int i=0 ; i<pickups.length; i++)
            {
                pickups[i] = new Unit();
                pickups[i].tick = -1;
            }
        }
        if(slots==null)
        {
            slots = new Unit[7];
            for(int i=0 ; i<slots.length; i++)
            {
                slots[i] = new Unit();
                // Markers start hidden; handleTriggers shows a marker once its NPC is not beside
                // the player.
                slots[i].state = 0;
            }
        }
        if(floatingTexts==null)
        {
            floatingTexts = new Unit[5];
            for(int i=0 ; i<floatingTexts.length; i++)
            {
                floatingTexts[i] = new Unit();
            }
        }
    }

    // 由地图实体数据生成道具，数组末尾留出9个掉落物位置
    public final void spawnMonsters(int [][]en)
    {
        // Respawn of state-4 items stays off until spawnDrops sees the condition that sets this
        // flag.
        spawnEnabled = false;
        if( en!=null )
        {
            // The array keeps ten entries past the map items. The map-item loops stop before
            // length-10, and the drop loops start at length-9.
            monsters = new Unit[en.length+10];
            // Resized together with monsters so that each index keeps its own size.
            spriteSizes = new int[en.length+10][2];
            for(int i=0 ; i<en.length ; i++)
            {
                // Always null here, since the array was just created.
                if(monsters[i]==null)
                {
                    monsters[i] = new Unit();
                    // For item rows, column 0 is the type and columns 2 and 3 are the position.
                    // Types 0, 1 and 2 map to codes 37, 13 and 9.
                    if(en[i][0]==0)
                    {
                        monsters[i].code = 37;
                    }
                    else if(en[i][0]==1)
                    {
                        monsters[i].code = 13;
                    }
                    else if(en[i][0]==2)
                    {
                        monsters[i].code = 9;
                    }
                    // In world 0 the first two entries are forced to codes 16 and 15, and every
                    // item starts hidden. In other worlds items start shown.
                    if(game.stage==0)
                    {
                        if(i==0)
                        {
                            monsters[i].code = 16;
                        }
                        if(i==1)
                        {
                            monsters[i].code = 15;
                        }
                        monsters[i].state = 0;
                    }
                    else
                    {
                        monsters[i].state = 1;
                    }
                    //代表吃过9号或13号道具
                    if((monsters[i].code==9&&costs[game.stage]==1)||(monsters[i].code==13&&gotItemFlags[game.stage]==1))
                    {
                        // Codes 9 and 13 stay hidden once taken in this world. updateMapItems
                        // sets these flags and only clearMonsters resets them. Both arrays hold 25
                        // entries, so stage must be below 25.
                        monsters[i].state = 0;
                    }
                    monsters[i].pos[0] = en[i][2];
                    monsters[i].pos[1] = en[i][3];
                    // props must already be loaded, and the code must be below 42.
                    spriteSizes[i][0] = props[monsters[i].code].getWidth();
                    spriteSizes[i][1] = props[monsters[i].code].getHeight();
                }
            }
            // The drop slots get fresh Units; spawnDrops treats any slot in state 0 as free.
            for(int i=monsters.length-9 ; i<monsters.length ; i++)
            {
                if(monsters[i]==null)
                {
                    monsters[i] = new Unit();
                }
            }
            return;
        }
        // Without entity data there are no map items. Ten fresh entries leave the map-item loops
        // empty, since length-10 is 0, and give the drop loops indices 1 to 9.
        monsters = new Unit[10];
        for(int i=0 ; i<monsters.length ; i++)
        {
            if(monsters[i]==null)
            {
                monsters[i] = new Unit();
            }
        }
    }

    /**
     * Builds npcs from the entity rows whose column 2 is 16 or 17, in row order, using columns 0
     * and 1 as the position. npcs is left unchanged when en is null, and in world 0 slots must
     * already exist.
     */
    public final void spawnNpcs(int [][]en)
    {
        int npcNums=0;
        if( en!=null )
        {
            for(int i=0 ; i<en.length ; i++)
            {
                if( en[i][2] == 16 || en[i][2] == 17 )
                {
                    npcNums++;
                }
            }
            // Sized by the count above, so each matching row fills one entry by taking the first
            // null slot.
            npcs = new Unit[npcNums];
            for(int i=0 ; i<en.length ; i++)
            {
                if( en[i][2] == 16 )
                {
                    for(int j=0;j<npcs.length;j++)
                    {
                        if( npcs[j] == null )
                        {
                            npcs[j] = new Unit();
                            npcs[j].variant = 5;
                            // ref picks the name image, so it must be below 8. In world 0 it also
                            // picks the marker slot, so there it must be below 7.
                            npcs[j].ref = en[i][3];
                            npcs[j].code = 1; //代表npc
                            npcs[j].pos[0] = en[i][0];
                            npcs[j].pos[1] = en[i][1];
                            if(game.stage==0)
                            {
                                // The marker anchor sits 18 px right of the NPC, and drawSlotMarks
                                // draws the icon 8 px left of and 30 px above the anchor. Example:
                                // an NPC at (400, 200) gives an anchor at (418, 200) and an icon
                                // at world (410, 170).
                                slots[npcs[j].ref].pos[0] = npcs[j].pos[0]+18;
                                slots[npcs[j].ref].pos[1] = npcs[j].pos[1];
                            }
                            break;
                        }
                    }
                }
                else if( en[i][2] == 17 )
                {
                    for(int j=0;j<npcs.length;j++)
                    {
                        if( npcs[j] == null )
                        {
                            npcs[j] = new Unit();
                            // variant selects the digit image drawn on the NPC.
                            npcs[j].variant = en[i][3];
                            npcs[j].code = 14;
                            npcs[j].pos[0] = en[i][0];
                            npcs[j].pos[1] = en[i][1];
                            break;
                        }
                    }
                }
            }
        }
    }

    // 清空怪物/道具/NPC容器
    public final void clearMonsters()
    {
        // Also forgets which codes 9 and 13 were taken, so the next spawnMonsters shows those
        // items again in every world.
        if( gotItemFlags!=null )
        {
            for(int i=0 ; i<gotItemFlags.length ; i++)
            {
                gotItemFlags[i]=0;
                costs[i]=0;
            }
        }
        monsters = null;
        spriteSizes=null;
        npcs = null;
        // Setting slots to null makes the next loadImages rebuild the markers, all hidden.
        slots=null;
        System.gc();
    }

    /**
     * Drops the level arrays like clearMonsters but keeps the per-world taken flags, so collected
     * codes 9 and 13 stay hidden.
     */
    public final void clearAll()
    {
        monsters = null;
        spriteSizes=null;
        npcs = null;
        slots=null;
        System.gc();
    }

    /**
     * Order matters here. spawnDrops may set spawnEnabled, which updateSpawnsTimers reads in the
     * same frame. countBlinkFrames runs after updateDrops, so a drop that has just entered state 3
     * already has frame 1 when drawn and is hidden first.
     */
    public final void update(SpriteController sc, ActionHandler ac, Level level)
    {
        // Damage numbers are spawned and advanced even when no level items exist.
        updateCoinDrops(sc);
        if( monsters != null )
        {
            spawnDrops(sc);
            updateSpawnsTimers();
            updateDrops(sc.sprites[0][0]);
            updateMapItems(sc.sprites[0][0]);
            countBlinkFrames();
        }
        // NPC triggers and sparkles run whether or not monsters exists; sparkles need the pickups
        // pool from loadImages.
        handleTriggers(sc,ac);
        updateSparkles();
        if(game.stage==0)
        {
            // Markers are recomputed every update before paint reads slotStates.
            computeSlots();
        }
        updateFloatingTexts();
    }

    /**
     * Hands out drops in three passes: for defeated sprites in groups 2 to 24, then for group 66,
     * then one drop for the player under a separate condition. Each drop takes the first drop slot
     * in state 0, rolls its code with rollDrop and stores the image size for culling and hitTest.
     */
    private void spawnDrops(SpriteController sc)
    {
        for(int i=2; i<25; i++)
        {
            if( sc.sprites[i] != null )
            {
                for(int j=0 ;j<sc.sprites[i].length;j++)
                {
                    //检测打败怪
                    if(sc.sprites[i][j].inView&&(sc.sprites[i][j].stats[1]==14||(sc.sprites[i][j].stats[1]==13&&sc.sprites[i][j].stats[0]==17))&&!sc.sprites[i][j].looted
                            &&sc.sprites[i][j].stats[14]!=0)
                    {
                        // A sprite qualifies while inView is set, stats[1] is 14 (or 13 with
                        // stats[0] 17), looted is clear, and stats[14], its drop count, is
                        // non-zero. looted is set only once a free drop slot is found. With
                        // all nine slots busy, this whole block, including these two calls, runs
                        // again on the next frame.
                        game.actionHandler.applyCharm(0, i);
                        game.actionHandler.markEnemyMet(i);
                        // One slot per drop: the inner loop takes the first free slot and breaks,
                        // so a drop count of 3 fills up to three slots. If the roll gives -1, the
                        // slot stays free but that drop is still used up.
                        for(int t=0;t<sc.sprites[i][j].stats[14];t++)
                        {
                            for(int k=monsters.length-9;k<monsters.length;k++)
                            {
                                if(monsters[k].state!=0)
                                {
                                    continue;
                                }
                                // looted is set as soon as a free slot is found, even when the
                                // roll then gives -1.
                                sc.sprites[i][j].looted = true;
                                monsters[k].code = rollDrop(sc, i, j);
                                if(monsters[k].code!=-1)
                                {
                                    monsters[k].state = 1;
                                    // Group 20 spreads its drops to the left and every other group
                                    // to the right. Example: stats[8] 200 and t 2 give x 160 for
                                    // group 20 and 240 otherwise.
                                    if(i==20)
                                    {
                                        monsters[k].pos[0] = sc.sprites[i][j].stats[8]-20*t;
                                        monsters[k].pos[1] = sc.sprites[i][j].stats[9];
                                    }
                                    else
                                    {
                                        monsters[k].pos[0] = sc.sprites[i][j].stats[8]+20*t;
                                        monsters[k].pos[1] = sc.sprites[i][j].stats[9];
                                    }
                                    spriteSizes[k][0] = props[monsters[k].code].getWidth();
                                    spriteSizes[k][1] = props[monsters[k].code].getHeight();
                                }
                                break;
                            }
                        }
                        if(i>=20&&i<=24)
                        {
                            // In the second half, this turns on the respawn of state-4 map items.
                            // With loaded set, every hidden map item is shown once, and
                            // loaded is then cleared so this happens only a single time.
                            if(sc.petIndex==1&&sc.sprites[26][0].stats[5]>0&&sc.sprites[26][0].frameTimers[9]==1)
                            {
                                spawnEnabled=true;
                                if(game.eventHandler.loaded)
                                {
                                    // Only map items in state 0 are shown again. Drop slots are
                                    // outside this range, and items waiting in state 4 keep their
                                    // timers.
                                    for(int k=0 ; k<monsters.length-10 ; k++)
                                    {
                                        if(monsters[k].state==0)
                                        {
                                            monsters[k].state = 1;
                                        }
                                    }
                                    game.eventHandler.loaded=false;
                                }
                            }
                            else if(sc.petIndex==0&&sc.petJoined>0&&
                                    sc.sprites[25][0].stats[5]>0&&sc.sprites[25][0].frameTimers[3]==1)
                            {
                                // This branch turns respawn off again and instead adds two extra
                                // drops at fixed offsets, chosen so that they land on screen.
                                // Example: with cameraX 0, viewWidth 240 and stats[10] 30 the
                                // limit is 150. A sprite at x 160 places its drops at 110 and 90;
                                // one at x 100 places them at 190 and 210.
                                spawnEnabled=false;
                                for(int k=0;k<2;k++)
                                {
                                    for(int m=monsters.length-9;m<monsters.length;m++)
                                    {
                                        if(monsters[m].state!=0)
                                        {
                                            continue;
                                        }
                                        sc.sprites[i][j].looted = true;
                                        monsters[m].code = rollDrop(sc, i, j);
                                        if(monsters[m].code!=-1)
                                        {
                                            monsters[m].state = 1;
                                            if(i==20)
                                            {
                                                monsters[m].pos[0] = sc.sprites[i][j].stats[8]-80-20*k;
                                                // If sprite 66 has stats[1] 14, it is reset to 0,
                                                // moved next to this sprite, and has its looted
                                                // cleared. This lets the group-66 loop below hand
                                                // out its drops again once its stats[1] is 14.
                                                if(sc.sprites[66][0].stats[1]==14)
                                                {
                                                    sc.sprites[66][0].stats[1]=0;
                                                    sc.sprites[66][0].stats[8] = sc.sprites[i][j].stats[8] - 60;
                                                    sc.sprites[66][0].stats[9] = sc.sprites[i][j].stats[9];
                                                    sc.sprites[66][0].looted=false;
                                                }
                                            }
                                            else if(sc.sprites[i][j].stats[8]>game.scrollCamera.cameraX+game.scrollCamera.viewWidth-sc.sprites[i][j].stats[10]-60)
                                            {
                                                monsters[m].pos[0] = sc.sprites[i][j].stats[8]-50-20*k;
                                                if(sc.sprites[66][0].stats[1]==14)
                                                {
                                                    sc.sprites[66][0].stats[1]=0;
                                                    sc.sprites[66][0].stats[8] = sc.sprites[i][j].stats[8] - 20;
                                                    sc.sprites[66][0].stats[9] = sc.sprites[i][j].stats[9];
                                                    sc.sprites[66][0].looted=false;
                                                }
                                            }
                                            else
                                            {
                                                monsters[m].pos[0] = sc.sprites[i][j].stats[8]+90+20*k;
                                                if(sc.sprites[66][0].stats[1]==14)
                                                {
                                                    sc.sprites[66][0].stats[1]=0;
                                                    sc.sprites[66][0].stats[8] = sc.sprites[i][j].stats[8] + 60;
                                                    sc.sprites[66][0].stats[9] = sc.sprites[i][j].stats[9];
                                                    sc.sprites[66][0].looted=false;
                                                }
                                            }
                                            monsters[m].pos[1] = sc.sprites[i][j].stats[9];
                                            spriteSizes[m][0] = props[monsters[m].code].getWidth();
                                            spriteSizes[m][1] = props[monsters[m].code].getHeight();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Group 66 sprites drop like enemies but without applyCharm or markEnemyMet. Each
        // successful drop also marks an openedChests entry.
        if(sc.sprites[66]!=null)
        {
            for(int j=0;j<sc.sprites[66].length;j++)
            {
                if(sc.sprites[66][j].inView&&sc.sprites[66][j].stats[1]==14&&!sc.sprites[66][j].looted
                        &&sc.sprites[66][j].stats[14]!=0)
                {
                    for(int t=0;t<sc.sprites[66][j].stats[14];t++)
                    {
                        for(int k=monsters.length-9;k<monsters.length;k++)
                        {
                            if(monsters[k].state!=0)
                            {
                                continue;
                            }
                            sc.sprites[66][j].looted = true;
                            monsters[k].code = rollDrop(sc, 66, j);
                            if(monsters[k].code!=-1)
                            {
                                monsters[k].state = 1;
                                monsters[k].pos[0] = sc.sprites[66][j].stats[8]+20*t;
                                monsters[k].pos[1] = sc.sprites[66][j].stats[9];
                                // Each world after the first owns five openedChests entries. Example:
                                // stage 3 with j 2 gives (3-1-0)*5+2 = 12; stage 6 with
                                // j 0 gives (6-1-1)*5 = 20. A j above 4 reaches the next world's
                                // entries.
                                sc.openedChests[(game.stage-1-game.stage/5)*5+j] = 1;
                                spriteSizes[k][0] = props[monsters[k].code].getWidth();
                                spriteSizes[k][1] = props[monsters[k].code].getHeight();
                            }
                            break;
                        }
                    }
                }
            }
        }
        // The player's own drop needs sprites[0][0] with stats[1] 14 and stats[30] 3, and sprite
        // 25 with stats[5] above 0 and frameTimers[5] equal to 1. The drop appears 10 px right of
        // the player.
        if(sc.sprites[0]!=null&&sc.sprites[25]!=null&&sc.sprites[0][0].stats[1]==14&&sc.sprites[0][0].stats[30]==3
                &&sc.sprites[25][0].stats[5]>0&&sc.sprites[25][0].frameTimers[5]==1)
        {
            for(int i=monsters.length-9;i<monsters.length;i++)
            {
                if(monsters[i].state==0)
                {
                    monsters[i].code = rollDrop(sc, 0, 0);
                    if(monsters[i].code!=-1)
                    {
                        monsters[i].state = 1;
                        monsters[i].pos[0] = sc.sprites[0][0].stats[8]+10;
                        monsters[i].pos[1] = sc.sprites[0][0].stats[9];
                        spriteSizes[i][0] = props[monsters[i].code].getWidth();
                        spriteSizes[i][1] = props[monsters[i].code].getHeight();
                    }
                    // Returns at the first free slot even when the roll gave -1, so this pass adds
                    // at most one drop per call.
                    return;
                }
            }
        }
    }

    // 处理数组末尾的掉落物：拾取、上浮、闪烁后消失
    private void updateDrops(Fighter f)
    {
        // Drop slots in states 1 and 3 can be picked up and age toward being freed. State 2 only
        // rises, and state 0 is skipped.
        for(int i=monsters.length-9 ; i<monsters.length ; i++)
        {
            if(monsters[i].state!=1&&monsters[i].state!=3)
            {
                if(monsters[i].state==2)
                {
                    // fallSpeed is subtracted, so a taken drop moves up until it is dropOffset
                    // above where it was taken (ref). It holds there for five updates, then frees
                    // the slot and starts a sparkle at that spot. Example: ref 300, dropOffset 30
                    // and fallSpeed 6 reach y 270 on the fifth update and free the slot on the
                    // ninth.
                    monsters[i].pos[1] -= monsters[i].fallSpeed;
                    if(monsters[i].pos[1] <= (monsters[i].ref-monsters[i].dropOffset))
                    {
                        monsters[i].pos[1] = monsters[i].ref-monsters[i].dropOffset;
                        monsters[i].counter++;
                        if(monsters[i].counter >= 5)
                        {
                            monsters[i].counter=0;
                            monsters[i].state = 0;
                            // timer is reset so that a reused slot starts its 80-update lifetime
                            // fresh.
                            monsters[i].timer=0;
                            for(int j=0 ; j<pickups.length ; j++)
                            {
                                if(pickups[j].state==0)
                                {
                                    pickups[j].state = 1;
                                    pickups[j].pos[0] = monsters[i].pos[0];
                                    pickups[j].pos[1] = monsters[i].pos[1];
                                    break;
                                }
                            }
                        }
                    }
                }
                continue;
            }
            // A pickup needs the drop to be on screen and to overlap the player's box.
            if((monsters[i].pos[0]+spriteSizes[i][0]-game.scrollCamera.cameraX)>=0
                    &&monsters[i].pos[0]<=(game.scrollCamera.cameraX+game.scrollCamera.viewWidth)
                    &&(monsters[i].pos[1]+spriteSizes[i][1])>=game.scrollCamera.cameraY
                    &&monsters[i].pos[1]<=(game.scrollCamera.cameraY+game.scrollCamera.viewHeight)
                    &&hitTest(i, f, monsters, 0, 0, spriteSizes))
            {
                monsters[i].state = 2;
                monsters[i].ref = monsters[i].pos[1];
                // tileRules is a per-code count on the player that every pickup raises. While it
                // is at or below 0, the pickup adds a slot and starts the blink cursor.
                if(game.spriteController.sprites[0][0].tileRules[monsters[i].code]<=0)
                {
                    game.actionHandler.addSlot(monsters[i].code);
                }
                if(game.spriteController.sprites[0][0].tileRules[monsters[i].code]<=0)
                {
                    game.actionHandler.blinking=true;
                    // The cursor is the player's y less 160, in screen coordinates, clamped at 0.
                    // Example: y 300 with cameraY 100 gives 40.
                    game.actionHandler.cursor=game.spriteController.sprites[0][0].stats[9]-40-120-game.scrollCamera.cameraY;
                    if(game.actionHandler.cursor<0)
                    {
                        game.actionHandler.cursor=0;
                    }
                }
                game.spriteController.sprites[0][0].tileRules[monsters[i].code]++;
                spawnFloatingText(monsters[i].code);
            }
            // A drop that is not taken shows for 80 updates, then blinks for 30 more and frees its
            // slot.
            if(monsters[i].state==1)
            {
                monsters[i].timer++;
                if(monsters[i].timer>=80)
                {
                    monsters[i].timer=0;
                    monsters[i].state = 3;
                }
            }
            else if(monsters[i].state==3)
            {
                monsters[i].timer++;
                if(monsters[i].timer>=30)
                {
                    monsters[i].timer=0;
                    monsters[i].state = 0;
                }
            }
        }
    }

    // 处理地图上放置的道具
    private void updateMapItems(Fighter f)
    {
        if(monsters!=null)
        {
            // Map items follow the same pickup rules as drops, but only while shown (state 1) and
            // without aging. Code 26 never adds a slot.
            for(int i=0 ; i<monsters.length-10 ; i++)
            {
                if((monsters[i].pos[0]+spriteSizes[i][0]-game.scrollCamera.cameraX)>=0
                        &&monsters[i].pos[0]<=(game.scrollCamera.cameraX+game.scrollCamera.viewWidth)
                        &&(monsters[i].pos[1]+spriteSizes[i][1])>=game.scrollCamera.cameraY
                        &&monsters[i].pos[1]<=(game.scrollCamera.cameraY+game.scrollCamera.viewHeight))
                {
                    if(monsters[i].state==1&&hitTest(i, f, monsters, 0, 0, spriteSizes))
                    {
                        monsters[i].state = 2;
                        monsters[i].ref = monsters[i].pos[1];
                        if(game.spriteController.sprites[0][0].tileRules[monsters[i].code]<=0&& monsters[i].code != 26)
                        {
                            game.actionHandler.addSlot(monsters[i].code);
                        }
                        if(game.spriteController.sprites[0][0].tileRules[monsters[i].code]<=0)
                        {
                            game.actionHandler.blinking = true;
                            game.actionHandler.cursor=game.spriteController.sprites[0][0].stats[9]-120-40-game.scrollCamera.cameraY;
                            if(game.actionHandler.cursor<0)
                            {
                                game.actionHandler.cursor=0;
                            }
                        }
                        game.spriteController.sprites[0][0].tileRules[monsters[i].code]++;
                        if(monsters[i].code==9)
                        {
                            costs[game.stage]=1;
                        }
                        if(monsters[i].code==13)
                        {
                            gotItemFlags[game.stage]=1;
                        }
                        spawnFloatingText(monsters[i].code);
                    }
                }
                // The rise is handled outside the on-screen check, so a taken item finishes rising
                // even after it scrolls away.
                if(monsters[i].state==2)
                {
                    monsters[i].pos[1] -= monsters[i].fallSpeed;
                    if(monsters[i].pos[1] <= (monsters[i].ref-monsters[i].dropOffset))
                    {
                        monsters[i].pos[1] = monsters[i].ref-monsters[i].dropOffset;
                        monsters[i].counter++;
                        if(monsters[i].counter >= 5)
                        {
                            monsters[i].counter=0;
                            monsters[i].state = 0;
                            for(int j=0 ; j<pickups.length ; j++)
                            {
                                if(pickups[j].state==0)
                                {
                                    pickups[j].state = 1;
                                    pickups[j].pos[0] = monsters[i].pos[0];
                                    pickups[j].pos[1] = monsters[i].pos[1];
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Overlap test between two boxes. The fighter box spans x from stats[8] over width stats[10],
     * and y up from the foot stats[9] over height stats[11]. The item box is anchored at its
     * bottom-left, like the BOTTOM|LEFT draw. tol widens the x test and margin the y test; both
     * callers pass 0. Touching edges count as a hit. Example: a fighter at x 100 with width 20 and
     * an item at x 115 with width 10 pass the x test, since 120 >= 115 and 100 <= 125.
     */
    private static boolean hitTest(int index, Fighter f, Unit[] items, int tol, int margin, int[][] sizes)
    {
        boolean anyHit;
        if( (((f.stats[8]+f.stats[10]) + tol) >= items[index].pos[0])
            &&((f.stats[8] - tol) <= (items[index].pos[0] + sizes[index][0]))
                 &&(((f.stats[9] + margin) >= items[index].pos[1]-sizes[index][1])
                         &&((f.stats[9]-f.stats[11]-margin)<= items[index].pos[1])) )
        {
            anyHit = true;
        }
        else
        {
            anyHit = false;
        }
        return anyHit;
    }

    /**
     * Same overlap test with a fixed 38 by 10 box centred vertically on pos[1], used for NPCs. A
     * negative tolerance narrows the x range. Example: with -10, a fighter at x 50 with width 20
     * reaches only 60, so an NPC at x 75 misses while one at x 60 hits.
     */
    private static boolean hitTestSimple(int monsterIndex, Fighter fighter, Unit[] units, int tolerance, int offset)
    {
        final int monsterWidth = 38;
        final int monsterHeight = 10;

        return (fighter.stats[8] + fighter.stats[10] + tolerance >= units[monsterIndex].pos[0])
                && (fighter.stats[8] - tolerance <= (units[monsterIndex].pos[0] + monsterWidth))
                && ((fighter.stats[9] + offset >= units[monsterIndex].pos[1] - monsterHeight/2)
                        && ((fighter.stats[9] - fighter.stats[11] - offset) <= units[monsterIndex].pos[1] + monsterHeight/2));
    }

    /**
     * Later draws cover earlier ones: sparkles lie under drops, drops under map items, and damage
     * numbers, markers and captions go on top.
     */
    public final void paint(Graphics g)
    {
        // This only draws the sparkle effects; their timing lives in updateSparkles.
        drawSparkles();
        drawDrops();
        drawMapItems();
        drawCoinDrops(g);
        if(game.stage==0)
        {
            drawSlotMarks();
        }
        drawFloatingTexts(g);
    }

    /**
     * Draws the items placed on the level map.
     */
    private void drawMapItems()
    {
        if( monsters != null )
        {
            for(int i=0 ; i<monsters.length-10 ; i++)
            {
                if((monsters[i].pos[0]+spriteSizes[i][0])>=game.scrollCamera.cameraX &&
                monsters[i].pos[0]<=game.scrollCamera.cameraX+game.scrollCamera.viewWidth &&
                (monsters[i].pos[1]+spriteSizes[i][1])>=game.scrollCamera.cameraY &&
                monsters[i].pos[1]<=game.scrollCamera.cameraY+game.scrollCamera.viewHeight)
                {
                    // Only shown and rising items are drawn; hidden items (state 0) and waiting
                    // items (state 4) are not.
                    if(monsters[i].state!=1&&monsters[i].state!=2)
                    {
                        continue;
                    }
                    // Drawn in world coordinates with the camera as the offset, anchored at the
                    // bottom-left to match hitTest.
                    game.drawSprite(
                    props[monsters[i].code],
                    monsters[i].pos[0],monsters[i].pos[1],Graphics.BOTTOM | Graphics.LEFT, -game.scrollCamera.cameraX, -game.scrollCamera.cameraY);
                }
            }
        }
    }

    /**
     * Draws the drops at the end of the item array; state 3 blinks.
     */
    private void drawDrops()
    {
        if( monsters != null )
        {
            for(int i=monsters.length-9 ; i<monsters.length ; i++)
            {
                if((monsters[i].pos[0]+spriteSizes[i][0])>=game.scrollCamera.cameraX &&
                monsters[i].pos[0]<=game.scrollCamera.cameraX+game.scrollCamera.viewWidth &&
                (monsters[i].pos[1]+spriteSizes[i][1])>=game.scrollCamera.cameraY &&
                monsters[i].pos[1]<=game.scrollCamera.cameraY+game.scrollCamera.viewHeight)
                {
                    if(monsters[i].state!=1&&monsters[i].state!=2)
                    {
                        // Blinking drops are drawn on every third frame counted by countBlinkFrames:
                        // frames 0, 3, 6, and so on.
                        if(monsters[i].state==3&&(monsters[i].frame%3)==0)
                        {
                            game.drawSprite(
                            props[monsters[i].code],
                            monsters[i].pos[0],monsters[i].pos[1],Graphics.BOTTOM | Graphics.LEFT, -game.scrollCamera.cameraX, -game.scrollCamera.cameraY);
                        }
                        continue;
                    }
                    // Drops in states 1 and 2 are drawn on every frame.
                    game.drawSprite(
                    props[monsters[i].code],
                    monsters[i].pos[0],monsters[i].pos[1],Graphics.BOTTOM | Graphics.LEFT, -game.scrollCamera.cameraX, -game.scrollCamera.cameraY);
                }
            }
        }
    }

    /**
     * frame counts the updates a drop has spent blinking and is zeroed in every other state. Over
     * a 30-update blink, frame runs from 1 to 30, so the drop is visible on ten of those updates.
     */
    private void countBlinkFrames()
    {
        for(int i=monsters.length-9 ; i<monsters.length ; i++)
        {
            if(monsters[i].state==3)
            {
                monsters[i].frame++;
            }else{
                monsters[i].frame=0;
            }
        }
    }

    /**
     * Outside world 0, every NPC is drawn. In world 0 the first eight NPCs must exist, and names
     * show for those in state 1 that are not paused. levelExp[1] values 21 to 24 add NPCs up to
     * index 13, so case 24 needs 14 entries.
     */
    public final void drawNpcs()
    {
        if(npcs!=null)
        {
            if(game.stage!=0)
            {
                for(int i=0 ; i<npcs.length ; i++)
                {
                    drawNpc(npcs[i].pos[0],npcs[i].pos[1],i);
                }
                return;
            }
            // Name labels for the first eight NPCs are drawn before the extra bodies below, so
            // those bodies overlay them.
            for(int i=0 ; i<8 ; i++)
            {
                if(npcs[i].paused==0&&npcs[i].state==1)
                {
                    drawNpcName(npcs[i].pos[0],npcs[i].pos[1],i);
                }
            }
            // Which extra NPC bodies appear in world 0 follows levelExp[1], and the camera's right
            // margin changes along with it.
            switch(game.actionHandler.levelExp[1])
            {
                case 21:
                    drawNpc(npcs[7].pos[0],npcs[7].pos[1],7);
                    drawNpc(npcs[8].pos[0],npcs[8].pos[1],8);
                    // Cases 21 to 24 set marginRight and return; any other value sets marginRight to
                    // 256.
                    game.scrollCamera.marginRight = 176;
                    return;
                case 22:
                    drawNpc(npcs[9].pos[0],npcs[9].pos[1],9);
                    game.scrollCamera.marginRight = 0;
                    return;
                case 23:
                    drawNpc(npcs[10].pos[0],npcs[10].pos[1],10);
                    drawNpc(npcs[11].pos[0],npcs[11].pos[1],11);
                    game.scrollCamera.marginRight = 0;
                    return;
                case 24:
                    drawNpc(npcs[10].pos[0],npcs[10].pos[1],10);
                    drawNpc(npcs[12].pos[0],npcs[12].pos[1],12);
                    drawNpc(npcs[13].pos[0],npcs[13].pos[1],13);
                    game.scrollCamera.marginRight = 0;
                    return;
                default:
                    game.scrollCamera.marginRight = 256;
                    break;
            }
        }
    }

    /**
     * The body frame follows frameIndex, and the digit bobs with it. The digit sits 6 px right and
     * 6 px up from the foot, and 1 px lower while frameIndex is 1.
     */
    private void drawNpc(int posX,int posY,int index)
    {
        game.drawSprite(npcFrames[npcs[index].frameIndex],
        posX,posY,Graphics.BOTTOM | Graphics.LEFT, -game.scrollCamera.cameraX, -game.scrollCamera.cameraY);
        game.drawSprite(menuNumbersImg[npcs[index].variant],
        posX+6,posY-6+npcs[index].frameIndex,Graphics.BOTTOM | Graphics.LEFT, -game.scrollCamera.cameraX, -game.scrollCamera.cameraY);
    }

    /**
     * The backdrop npcImgs[7] is drawn at the NPC's foot, and the name image is centred 25 px
     * right of it and 12 px up.
     */
    private void drawNpcName(int posX,int posY,int index)
    {
        game.drawSprite(npcImgs[7],
        posX,posY,Graphics.BOTTOM | Graphics.LEFT, -game.scrollCamera.cameraX, -game.scrollCamera.cameraY);
        game.drawSprite(npcImgs[npcs[index].ref],
        posX+25,posY-12,Graphics.BOTTOM | Graphics.HCENTER, -game.scrollCamera.cameraX, -game.scrollCamera.cameraY);
    }

    /**
     * Handles the confirm key at the world-0 task list and at the sprite NPCs of other worlds. It
     * then animates the NPCs and, in world 0, switches each task-board NPC between showing its
     * name and showing its marker. Every dialog branch sets screenState to 3, and a press is acted
     * on only while screenState is 2.
     */
    private void handleTriggers(SpriteController sc, ActionHandler ac)
    {
        if(game.stage==0)
        {
            // In world 0 the task list opens from a fixed strip, with player x from 370 to 422,
            // while the player is not attacking.
            if((sc.sprites[0][0].stats[8]>=370 && sc.sprites[0][0].stats[8]<=422)
                    &&!sc.sprites[0][0].attacking)
            {
                sc.ready = true;

                if(KeyState.wasPressed(262176) && game.screenState == 2)
                {
                    // A pending dialog or muted state swallows this press. Both flags are cleared
                    // below in either case, so the next press acts.
                    if(!dialogPending&&!ac.isMuted)
                    {
                        if(ac.taskCount>0) // 必须领取任务后才能打开任务列表
                        {
                            game.screenState = 3;
                            ac.state = 28;
                            // Screens are created once and reused on later presses.
                            if(ac.btnExit==null)
                            {
                                ac.btnExit = ac.createScreen(ac.uiNames[22]);
                            }
                            ac.bannerSprite=ac.btnExit;
                            for(int i=0; i<5; i++)
                            {
                                // Each page lists five tasks, with gtIndex selecting the page.
                                // Entries before taskCount get 0 and later ones get 7368816.
                                // Strings start at gtIndex*5+1, so stageNames needs at least
                                // gtIndex*5+6 entries.
                                if(ac.gtIndex*5+i<ac.taskCount)
                                {
                                    // The rows use labels label20 to label24, one per row, and
                                    // label25 shows the page's map name.
                                    ActionHandler.setLabel(ac.bannerSprite, "label2"+i, ac.stageNames[ac.gtIndex*5+1+i], 0);
                                }
                                else
                                {
                                    ActionHandler.setLabel(ac.bannerSprite, "label2"+i, ac.stageNames[ac.gtIndex*5+1+i], 7368816);
                                }
                            }
                            ActionHandler.setLabel(ac.bannerSprite,"label25",ac.mapNames[ac.gtIndex],0);
                            ac.bannerSprite.index = 0;
                            ac.bannerSprite.activate();
                        }
                        else
                        {
                            // With no task taken yet, a message screen (state 14) is shown instead
                            // of the list.
                            game.screenState = 3;
                            ac.state = 14;
                            ac.gtIndex=5;
                            ac.messageText="需要在村长处领到任务才能进入。";
                        }
                    }
                    dialogPending = false;
                    ac.isMuted = false;
                }
            }
            else
            {
                // Outside that strip, the first sprite of each group from 75 to 80 can open a
                // dialog while it is in view, has stats[25] 2 and the player is not attacking.
                for(int i=75 ; i<81 ; i++)
                {
                    if( sc.sprites[i][0].inView && sc.sprites[i][0].stats[25] == 2 && !sc.sprites[0][0].attacking )
                    {
                        sc.ready = true;

                        if(KeyState.wasPressed(262176) && game.screenState == 2)
                        {
                            if(!dialogPending&&!ac.isMuted)
                            {
                                // A result other than -1 selects the levelExp entry whose value
                                // picks a special message. The switch calls applyCharm again and
                                // uses that second result.
                                if(game.actionHandler.applyCharm(1, i)!=-1)
                                {
                                    // category records which of the six groups, numbered 0 to 5,
                                    // opened the screen.
                                    ac.category = i-75;
                                    game.screenState = 3;
                                    ac.state = 14;
                                    ac.gtIndex=5;
                                    switch(ac.levelExp[game.actionHandler.applyCharm(1, i)])
                                    {
                                        case 2:
                                            ac.messageText = "这是坚果徽章，价值不菲，可以和绿叶徽章一样卖掉换取坚果。";
                                            break;
                                        case 3:
                                            ac.messageText = "必须持有火焰卡和太阳徽章，我才能帮你提高火焰技能。";
                                            break;
                                        case 9:
                                            ac.messageText = "这是给你调配的冷饮，快带回去给村长吧。";
                                            break;
                                        case 25:
                                            ac.messageText = "准备好宠物卡和太阳徽章，我能够训练你的宠物学会新技能。";
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                else if(game.actionState.phaseStates[2]==0&&i!=80)
                                {
                                    ac.category = i-75;
                                    game.screenState = 3;
                                    ac.state = 14;
                                    ac.gtIndex=6;
                                    ac.messageText="快去大钟广场找村长吧。";
                                }
                                else if(game.actionState.phaseStates[2]==3&&
                                        game.actionState.phaseStates[7]==0&&i!=79)
                                {
                                    ac.category = i-75;
                                    game.screenState = 3;
                                    ac.state = 14;
                                    ac.gtIndex=6;
                                    ac.messageText="快去村庄东边找训练师卡兰吧。";
                                }
                                else if(game.actionState.phaseStates[7]==3&&
                                        game.actionState.phaseStates[9]==0&&i!=80)
                                {
                                    ac.category = i-75;
                                    game.screenState = 3;
                                    ac.state = 14;
                                    ac.gtIndex=6;
                                    ac.messageText="快去大钟广场找村长吧。";
                                }
                                else if(game.actionState.phaseStates[9]==3&&game.techTree.cells[0].status<=2&&i!=80)
                                {
                                    ac.category = i-75;
                                    game.screenState = 3;
                                    ac.state = 14;
                                    ac.gtIndex=6;
                                    ac.messageText="先把村长交给你的任务完成吧。";
                                }
                                else if(game.techTree.cells[0].status==3&&game.techTree.cells[1].status==-1&&i==80)
                                {
                                    ac.category = i-75;
                                    game.screenState = 3;
                                    ac.state = 14;
                                    ac.gtIndex=6;
                                    ac.messageText="先去任务栏那里完成支线任务后再回来找我吧。";
                                }
                                else
                                {
                                    ac.category = i-75;
                                    game.screenState = 3;
                                    ac.state = 14;
                                    ac.buildMenuList();

                                    if(i!=79)
                                    {
                                        if(ac.bagPanel==null)
                                        {
                                            ac.bagPanel = ac.createScreen(ac.uiNames[3]);
                                        }
                                        if(ac.introScreen==null)
                                        {
                                            ac.introScreen = ac.createScreen(ac.uiNames[7]);
                                        }
                                        ac.bannerSprite=ac.bagPanel;
                                        // label27 carries the group's title on the bag panel.
                                        switch(i)
                                        {
                                            case 75:
                                                ActionHandler.setLabel(ac.bannerSprite, "label27", "大厨",0);
                                                break;
                                            case 76:
                                                ActionHandler.setLabel(ac.bannerSprite, "label27", "魔术师",0);
                                                break;
                                            case 77:
                                                ActionHandler.setLabel(ac.bannerSprite, "label27", "图鉴师",0);
                                                break;
                                            case 78:
                                                ActionHandler.setLabel(ac.bannerSprite, "label27", "宠物师",0);
                                                break;
                                            case 80:
                                                ActionHandler.setLabel(ac.bannerSprite, "label27", "村长",0);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    else
                                    {
                                        switch(i)
                                        {
                                            case 79:
                                                // Group 79 uses the bag panel once task cell 24 has
                                                // status 3; until then it uses the equip panel with
                                                // label31.
                                                if(game.techTree.cells[24].status==3)
                                                {
                                                    if(ac.bagPanel==null)
                                                    {
                                                        ac.bagPanel = ac.createScreen(ac.uiNames[3]);
                                                    }
                                                    if(ac.introScreen==null)
                                                    {
                                                        ac.introScreen = ac.createScreen(ac.uiNames[7]);
                                                    }
                                                    ac.bannerSprite=ac.bagPanel;
                                                    ActionHandler.setLabel(ac.bannerSprite, "label27", "训练师",0);
                                                    break;
                                                }
                                                if(ac.equipPanel==null)
                                                {
                                                    ac.equipPanel = ac.createScreen(ac.uiNames[5]);
                                                }
                                                if(ac.introScreen==null)
                                                {
                                                    ac.introScreen = ac.createScreen(ac.uiNames[7]);
                                                }
                                                ac.bannerSprite=ac.equipPanel;
                                                ActionHandler.setLabel(ac.bannerSprite, "label31", "训练师",0);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    ac.bannerSprite.index = 0;
                                    ac.bannerSprite.activate();
                                }
                            }
                            // Cleared whenever the press was seen, even when a flag swallowed it.
                            dialogPending = false;
                            ac.isMuted = false;
                        }
                    }
                }
            }
        }
        if(npcs!=null)
        {
            for(int i=0 ; i<npcs.length ; i++)
            {
                if(npcs[i].paused==0)
                {
                    // Animation runs only while the NPC is not paused and wraps after frameLimit,
                    // so frameIndex stays between 0 and frameLimit and inside npcFrames.
                    npcs[i].frameIndex++;
                    if( npcs[i].frameIndex > frameLimit )
                    {
                        npcs[i].frameIndex = 0;
                    }
                }

                switch( npcs[i].code )
                {
                    case 1:
                        if(game.stage==0)
                        {
                            if(npcs[i].paused==0)
                            {
                                // Overlap uses hitTestSimple with a narrowed x range and a 5 px
                                // vertical allowance.
                                if(hitTestSimple(i, sc.sprites[0][0], npcs, -10, 5) && !sc.sprites[0][0].attacking)
                                {
                                    // Only the NPC with ref 6 opens a dialog; the other task-board
                                    // NPCs just switch their name and marker.
                                    if(KeyState.wasPressed(262176) && game.screenState == 2 && npcs[i].ref==6)
                                    {
                                        if(!dialogPending&&!ac.isMuted)
                                        {
                                            if(game.actionState.phaseStates[2]==0)
                                            {
                                                ac.category = npcs[i].ref;
                                                game.screenState = 3;
                                                ac.state = 14;
                                                ac.gtIndex=6;
                                                ac.messageText="快去大钟广场找村长吧。";
                                            }
                                            else if(game.actionState.phaseStates[2]==3&&
                                                    game.actionState.phaseStates[7]==0)
                                            {
                                                ac.category = npcs[i].ref;
                                                game.screenState = 3;
                                                ac.state = 14;
                                                ac.gtIndex=6;
                                                ac.messageText="快去村庄东边找训练师卡兰吧。";
                                            }
                                            else if(game.actionState.phaseStates[7]==3&&game.actionState.phaseStates[9]==0)
                                            {
                                                ac.category = npcs[i].ref;
                                                game.screenState = 3;
                                                ac.state = 14;
                                                ac.gtIndex=6;
                                                ac.messageText="快去大钟广场找村长吧。";
                                            }
                                            else if(game.actionState.phaseStates[9]==3&&game.techTree.cells[0].status<=2)
                                            {
                                                ac.category = npcs[i].ref;
                                                game.screenState = 3;
                                                ac.state = 14;
                                                ac.gtIndex=6;
                                                ac.messageText="先把村长交给你的任务完成吧。";
                                            }
                                            else
                                            {
                                                game.screenState = 3;
                                                ac.state = 14;
                                                if(ac.equipPanel==null)
                                                {
                                                    ac.equipPanel = ac.createScreen(ac.uiNames[5]);
                                                }
                                                if(ac.introScreen==null)
                                                {
                                                    ac.introScreen = ac.createScreen(ac.uiNames[7]);
                                                }
                                                ac.bannerSprite=ac.equipPanel;
                                                // The panel opens on entry 1 when levelExp[1] is not
                                                // -1, and on entry 0 otherwise.
                                                if(ac.levelExp[1]!=-1)
                                                {
                                                    ac.bannerSprite.index = 1;
                                                }
                                                else
                                                {
                                                    ac.bannerSprite.index = 0;
                                                }
                                                ac.bannerSprite.activate();
                                                ac.category = npcs[i].ref;
                                                ActionHandler.setLabel(ac.bannerSprite, "label31", "任务栏",0);
                                                ac.buildMenuList();
                                            }
                                        }
                                        dialogPending = false;
                                        ac.isMuted = false;
                                    }
                                    // While the player is beside the NPC, its name shows (state 1)
                                    // and its marker hides. Once the player leaves, the name hides
                                    // and the marker returns.
                                    frameLimit=1;
                                    npcs[i].state = 1;
                                    slots[npcs[i].ref].state = 0;
                                    game.spriteController.ready = true;
                                }
                                else
                                {
                                    npcs[i].state = 0;
                                    slots[npcs[i].ref].state = 1;
                                }
                            }
                            // paused is cleared after each world-0 update, so a pause set
                            // elsewhere holds for one update.
                            npcs[i].paused=0;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // 怪物受伤时生成飘出的伤害数字
    private void updateCoinDrops(SpriteController sc)
    {
        // For each sprite in groups 2 to 24 that is in view with stats[46] above stats[3], the
        // first free entry shows the difference at the sprite's top. Example: stats[46] 120 and
        // stats[3] 95 show 25. When all ten entries are busy, that number is not shown.
        if( coinDrops != null )
        {
            for(int i=2; i<25; i++)
            {
                if( sc.sprites[i] != null )
                {
                    for(int j=0 ;j<sc.sprites[i].length;j++)
                    {
                        if(sc.sprites[i][j].inView&&sc.sprites[i][j].stats[46]>sc.sprites[i][j].stats[3])
                        {
                            for(int k=0 ; k < coinDrops.length ; k++)
                            {
                                if( coinDrops[k].state==0)
                                {
                                    coinDrops[k].state = 2;
                                    if(sc.sprites[i][j].stats[5]==1)
                                    {
                                        hitFlags[k]=true;
                                    }else
                                    {
                                        hitFlags[k]=false;
                                    }
                                    coinDrops[k].pos[0] = sc.sprites[i][j].stats[8];
                                    // ref keeps the starting height, and pos[1] then moves upward
                                    // on every update.
                                    coinDrops[k].pos[1]=coinDrops[k].ref = sc.sprites[i][j].stats[9]-sc.sprites[i][j].stats[11];
                                    coinDrops[k].counter =sc.sprites[i][j].stats[46]-sc.sprites[i][j].stats[3];
                                    coinDrops[k].fallSpeed=4;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Active numbers rise 4 px per update and step to the next image every third update. A
            // number that starts with tick and frameIndex at 0, as a freed entry leaves them,
            // lives 9 updates and rises 36 px before its entry frees.
            for(int i=0;i<coinDrops.length;i++)
            {
                if(coinDrops[i].state==2)
                {
                    coinDrops[i].pos[1] -= coinDrops[i].fallSpeed;
                    coinDrops[i].tick++;
                    if(coinDrops[i].tick>2)
                    {
                        coinDrops[i].frameIndex++;
                        coinDrops[i].tick=0;
                        if(coinDrops[i].frameIndex>numbersImg.length-1)
                        {
                            coinDrops[i].frameIndex = 0;
                            coinDrops[i].state = 0;
                        }
                    }
                }
            }
        }
    }

    private void drawCoinDrops(Graphics g)
    {
        if( coinDrops != null )
        {
            for(int i=0;i<coinDrops.length;i++)
            {
                // Culling allows 20 to 40 px of slack on the left, top and bottom, so numbers near
                // those edges still draw.
                if( coinDrops[i].pos[0]+20>=game.scrollCamera.cameraX-20 && coinDrops[i].pos[0]<=game.scrollCamera.cameraX+game.scrollCamera.viewWidth &&
                coinDrops[i].pos[1]+10>=game.scrollCamera.cameraY-20 && coinDrops[i].pos[1]<=game.scrollCamera.cameraY+game.scrollCamera.viewHeight+20)
                {
                    if(coinDrops[i].state!=0)
                    {
                        // Flagged numbers get icon7Image drawn first, 11 px left and 24 px lower,
                        // and always use the first digit image. Unflagged numbers cycle through
                        // the digit images with frameIndex.
                        if(hitFlags[i])
                        {
                            game.drawSprite(
                            icon7Image,
                            coinDrops[i].pos[0]-11,coinDrops[i].pos[1]+24,Graphics.BOTTOM | Graphics.LEFT, -game.scrollCamera.cameraX, -game.scrollCamera.cameraY);
                            game.actionHandler.drawNumber(g, coinDrops[i].counter,
                            coinDrops[i].pos[0]-game.scrollCamera.cameraX, coinDrops[i].pos[1]-game.scrollCamera.cameraY,
                             9, 9,numbersImg[0]);
                        }else{
                            game.actionHandler.drawNumber(g, coinDrops[i].counter,
                            coinDrops[i].pos[0]-game.scrollCamera.cameraX, coinDrops[i].pos[1]-game.scrollCamera.cameraY,
                             9, 9,numbersImg[coinDrops[i].frameIndex]);
                        }
                    }
                }
            }
        }
    }

    private void drawSparkles()
    {
        for( int i=0 ; i<pickups.length ; i++)
        {
            if( pickups[i].state==1)
            {
                // Example: effTable row 1 selects rectangle {0, 0, 13, 13} and draws it at x+6 and
                // y-9, which is offsets -4 and -9 plus the fixed 10 px shift in x.
                game.drawRegion(
                effectImage,effectFrames[ effTable[pickups[i].frame][0] ][0],
                effectFrames[ effTable[pickups[i].frame][0] ][1],
                effectFrames[ effTable[pickups[i].frame][0] ][2],
                effectFrames[ effTable[pickups[i].frame][0] ][3],
                pickups[i].pos[0]+effTable[pickups[i].frame][2]+10, pickups[i].pos[1]+effTable[pickups[i].frame][3],
                Graphics.BOTTOM | Graphics.LEFT, 0, -game.scrollCamera.cameraX, -game.scrollCamera.cameraY);
            }
        }
    }

    /**
     * This advances the sparkle effects one effTable row per update (frameDelays
     * are 0) and frees each effect after the last row.
     */
    private void updateSparkles()
    {
        for( int i=0 ; i<pickups.length ; i++)
        {
            if( pickups[i].state==1)
            {
                pickups[i].tick++;
                // Every delay is 0 and tick is at least 0 after the increment, so the frame
                // advances on every update. A sparkle runs through the four rows and frees itself
                // on its fourth update.
                if(pickups[i].tick >= frameDelays[pickups[i].frame])
                {
                    pickups[i].tick=0;
                    pickups[i].frame++;
                    if(pickups[i].frame > (effTable.length-1))
                    {
                        pickups[i].frame=0;
                        pickups[i].state = 0;
                    }
                }
            }
        }
    }

    // 按任务进度计算每个任务点上方的标记
    private void computeSlots()
    {
        // Markers are cleared first, so they reflect only the current task cells. Among cells of
        // the same kind, mark 3 for a status-2 cell whose requirements pass always wins. Mark 2
        // for a status-1 cell whose requirements fail replaces 0 or 1, and mark 1 for a status-0
        // cell only fills an empty marker. A mark is set only while its slot is shown, and each
        // cell's kind must be below 7.
        if (slots != null) {
            for (int i = 0; i < slotStates.length; i++) {
                slotStates[i] = 0;
            }

            for (int i = 0; i < game.techTree.cells.length; i++) {
                if (game.techTree.cells[i].status != -1 && game.techTree.cells[i].status != 3) {
                    //还没接
                    if (game.techTree.cells[i].status == 0) {
                        if (slots[game.techTree.cells[i].kind].state == 1 && slotStates[game.techTree.cells[i].kind] == 0) {
                            slotStates[game.techTree.cells[i].kind] = 1;
                        }
                    } else if (game.actionHandler.checkRequirements(i)) {
                        //已接且完成
                        if (game.techTree.cells[i].status == 2 && slots[game.techTree.cells[i].kind].state == 1) {
                            slotStates[game.techTree.cells[i].kind] = 3;
                        }
                    } else if (game.techTree.cells[i].status == 1) {
                        //已接未完成
                        if (slots[game.techTree.cells[i].kind].state == 1 && (slotStates[game.techTree.cells[i].kind] == 0 || slotStates[game.techTree.cells[i].kind] == 1)) {
                            slotStates[game.techTree.cells[i].kind] = 2;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws icons 91 to 93 according to the mark, 8 px left of and 30 px above the anchor,
     * converted to screen coordinates here. slots must exist, so loadImages must have run.
     */
    private void drawSlotMarks()
    {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].state == 1 && slotStates[i] > 0 && slotStates[i] < 4) {
                game.drawSprite(game.actionHandler.icons[90 + slotStates[i]],
                              slots[i].pos[0] - game.scrollCamera.cameraX - 8,
                              slots[i].pos[1] - game.scrollCamera.cameraY - 30,
                              0, 0, 0);
            }
        }
    }

    /**
     * Rolls a number from 0 to 99 and maps it to an item code, or to -1 when no band matches.
     */
    private int rollDrop(SpriteController sc,int i ,int j)
    {
        int rate = Math.abs(random.nextInt())%(100);
        // Sprites whose stats[0] is neither 66 nor 0 use their own bands. stats[15] gives the band
        // count, row stats[16] of dropTables gives the codes, and the upper bounds start at
        // stats[17]. The first band excludes its upper bound, while later bands include both ends.
        // Example: with stats[15] 2, stats[16] 13, stats[17] 40 and stats[18] 70, roll 25 gives 7,
        // rolls 40 and 55 give 15, and roll 85 gives -1.
        if(sc.sprites[i][j].stats[0]!=66&&sc.sprites[i][j].stats[0]!=0)
        {
            //普通怪物：按怪物自带的概率区间选择掉落
            for(int k=0;k<sc.sprites[i][j].stats[15];k++)
            {
                if(k==0)
                {
                    if(rate >=0&&rate<sc.sprites[i][j].stats[17+k])
                    {
                        return dropTables[sc.sprites[i][j].stats[16]][k];
                    }
                }
                else if(rate >=sc.sprites[i][j].stats[17+(k-1)]&&rate<=sc.sprites[i][j].stats[17+k])
                {
                    return dropTables[sc.sprites[i][j].stats[16]][k];
                }
            }
        }
        else
        {
            // The fallback uses the dropThresholds bands over row 18. Example: roll 72 falls in
            // the band from 70 to 74 and gives dropTables[18][5], which is code 14.
            for(int k=0;k<10;k++)
            {
                if(k==0)
                {
                    if(rate >=0&&rate<dropThresholds[k])
                    {
                        return dropTables[18][k];
                    }
                }
                else if(rate>=dropThresholds[k-1]&&rate<dropThresholds[k])
                {
                    return dropTables[18][k];
                }
            }
        }
        return -1;
    }

    /**
     * Takes the first idle caption. No caption is shown for code 37, or when all five are busy.
     * itemNames needs an entry for every collectable code.
     */
    private void spawnFloatingText(int code)
    {
        for(int j=0 ; j<floatingTexts.length ; j++)
        {
            if(floatingTexts[j].code==0&&code!=37)
            {
                floatingTexts[j].code=1;
                floatingTexts[j].text = game.actionHandler.itemNames[code];
                break;
            }
        }
    }

    private void updateFloatingTexts()
    {
        for(int i=0;i<floatingTexts.length;i++)
        {
            if( floatingTexts[i].code==1 )//1为正显示
            {
                // A caption rises 5 px per update and passes 25 on the sixth update, at 30 px. It
                // then holds for four updates before freeing, and a freed caption starts again
                // from ref 0.
                floatingTexts[i].ref+=5;
                if(floatingTexts[i].ref>25)
                {
                    floatingTexts[i].code = 2;
                }
            }
            else if( floatingTexts[i].code==2 )//2为停留
            {
                if((++floatingTexts[i].counter)>3)
                {
                    floatingTexts[i].counter=0;
                    floatingTexts[i].ref=0;
                    floatingTexts[i].code=0;
                }
            }
        }
    }

    private void drawFloatingTexts(Graphics g)
    {
        for(int i=0;i<floatingTexts.length;i++)
        {
            if( floatingTexts[i].code==1|| floatingTexts[i].code==2)
            {
                // Captions follow the player, centred over its box and lifted above its head by
                // the caption's rise. A fixed prefix goes before the item name. Example: player x
                // 100, width 20 and cameraX 40 give screen x 70.
                game.actionHandler.drawText(g, "获得"+floatingTexts[i].text,
                game.spriteController.sprites[0][0].stats[8]-game.scrollCamera.cameraX+game.spriteController.sprites[0][0].stats[10]/2,
                game.spriteController.sprites[0][0].stats[9]-floatingTexts[i].ref
                -game.spriteController.sprites[0][0].stats[11]-game.scrollCamera.cameraY,Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Gives a map item a respawn delay of 0 to 19 updates, which updateSpawnsTimers reads.
     */
    public final void assignRandomDelay(int index)
    {
        monsters[index].delay=Math.abs(random.nextInt())%20;
    }

    // 状态4的道具计时到点后播放特效并重新出现
    private void updateSpawnsTimers()
    {
        if(spawnEnabled)
        {
            // From the delay on, each update starts a sparkle at the item if an effect entry is
            // free. Six updates after the delay the item shows again. Example: delay 10 gives
            // sparkles at ticks 10 to 16, and at tick 16 the item returns to state 1 with ticks
            // reset.
            for(int i=0 ; i<monsters.length-10 ; i++)
            {
                if(monsters[i].state==4)
                {
                    monsters[i].ticks++;
                    if(monsters[i].ticks>=monsters[i].delay)
                    {
                        for(int j=0 ; j<pickups.length ; j++)
                        {
                            if(pickups[j].state==0)
                            {
                                pickups[j].state = 1;
                                pickups[j].pos[0] = monsters[i].pos[0];
                                pickups[j].pos[1] = monsters[i].pos[1];
                                break;
                            }
                        }
                    }
                    if(monsters[i].ticks>=monsters[i].delay+6)
                    {
                        monsters[i].state = 1;
                        monsters[i].ticks=0;
                    }
                }
            }
        }
    }

}
