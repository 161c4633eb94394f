/*
 * Runs all sprites of a stage for a MIDP game. It sizes per-type Fighter rows from a stage
 * position table, loads their stats, animation data, ai tables and images over a chain of loading
 * sub-states, and then each frame reads keys, updates every sprite and draws them. Fighters sit in
 * sprites[type][slot]: row 0 is the player, rows 25 and 26 are the two pets, and many rows are
 * companions (35 for 5, 67 for 9, 53 for 24 and others) that the update methods start, move and
 * park from their parent's state and frame counters. onStageChange has to see its sub-states in
 * rising order, because each case reads arrays built by an earlier one, before handleInput,
 * updateFrame and render are used. handleInput maps key masks to applyAction codes that change the
 * player's stats; updateFrame advances counters, ai, visibility, respawns, platform riding and
 * stage exits; render draws every visible frame part through the canvas, offset by the camera.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class SpriteController {
	/**
	 * The host canvas. It supplies stage, subState and screenState and the actionHandler and
	 * techTree records that input and stage exits change, and it draws every frame part through
	 * drawRegion.
	 */
	public MainCanvas game;
	/**
	 * Built once in sub-state 36 and nulled by release and releaseStage. Entry 0 comes from the
	 * packed effect file through game.loadImages, and entries 1 and 2 come from separate PNGs.
	 * Entry 0 is the sheet of both effect animators, and the whole array goes to
	 * overlay.loadImages in sub-state 42.
	 */
	public Image[] effectImages;
	/**
	 * Holds one sheet per type id, 82 entries, decoded in sub-states 28 to 34. Types 2 to 6 all
	 * use entry 2, and types 30 and 51 share entry 30. That is why setFrameType maps 3 to 6 onto 2
	 * and 51 onto 30 before drawing, and the entries for the other sharing types stay null.
	 */
	public Image[] spriteImages;
	/**
	 * Cleared at the start of sub-state 20 and set when shared sheet 2 or 30 is queued. A stage
	 * with several of types 2 to 6, or with both 30 and 51, therefore queues each shared image
	 * once.
	 */
	public boolean[] slotLoaded = new boolean[2];
	/**
	 * Type ids whose image bytes are still needed, handed with pendingCount to loadImageSprites in
	 * sub-state 26. pendingCount goes back to 0 only after the last decode pass in sub-state 34,
	 * and the array has room for 25 ids.
	 */
	public int[] pendingIds = new int[25];
	public int pendingCount = 0;
	/**
	 * Every Fighter, by type id and then slot; a null row means the type is not on this stage. Row
	 * 0 has a single slot, the player. Rows 1, 25 and 26 are created with it, and releaseStage
	 * keeps all four rows.
	 */
	public Fighter[][] sprites;
	public AssetLoader assets;
	public StageRules effects;
	public Level level;
	public ScrollCamera camera;
	public Random random;
	public SpriteAnimator2 overlay;
	/**
	 * Types allocated by the latest allocateSprites call, in allocation order, counted by
	 * spawnCount. Sub-state 22 splits the list into lowQueue for ids up to 30 and highQueue for
	 * ids above 30, which are loaded in two passes. Sub-state 24 loads ai data for the whole list.
	 * Rows reused from an earlier stage are not listed, so their data is not read again.
	 */
	public int[] spawnList = new int[25];
	public int[] lowQueue = new int[25];
	public int[] highQueue = new int[20];
	public int spawnCount = 0;
	public int qLow = 0;
	public int qHigh = 0;
	/**
	 * A nonzero petJoined means a pet is in play. petIndex, 0 or 1, picks row 25 or row 26 as that
	 * pet. Both fields are zeroed only when openedChests is first created in sub-state 19, and
	 * render hides the pet row that is not chosen.
	 */
	public int petJoined = 0;
	public int petIndex = 0;
	/**
	 * Cleared at the top of each updateFrame. It is set to 1 when a type-66 sprite's ai asks for
	 * state 1 and the first pet cannot open it. handleInput then shows a message for the action
	 * key instead of running action 5.
	 */
	public int fireFlag;
	/**
	 * Chest record of 100 shorts, created in sub-state 19 and kept across stages until release.
	 * applyStageData reads entry (stage - 1 - stage / 5) * 5 + slot for each type-66 sprite, so
	 * each stage owns five entries. Example: stage 7 slot 2 reads (7 - 1 - 1) * 5 + 2 = entry 27.
	 */
	public short[] openedChests;
	/**
	 * targetType and targetSlot name the sprite the second pet (row 26, petIndex 1) chases while
	 * hasTarget is true. The visibility pass in updateFrame picks a target, and updateNpcStates
	 * drops it when it leaves view or has been attacked. An attack sets targetCooldown to 100;
	 * updateFrame counts it down, and no new target is picked until it reaches 0.
	 */
	public int targetSlot;
	public int targetType;
	public boolean hasTarget;
	public int targetCooldown;
	/**
	 * While true, the direction and attack keys steer the ridden type-11 sprite through actions
	 * 111 to 119 instead of moving the player, and updateFrame pins the player on that sprite.
	 * Sub-state 44 clears it.
	 */
	public boolean inCombat = false;
	/**
	 * handleInput sets it to 8 when the action key is pressed while the player's stats[33] is 1,
	 * and updateFrame sets it back to 0 whenever stats[33] is 0. A visible type-16 sprite in state
	 * 9 moves on to state 10 only on a frame where it equals 8.
	 */
	public int cooldownTimer = 0;
	public int[] fixedIds = {68};
	public int[] remapTable = {0, 69, 66, 73, 74, 11, 29, 2, 4, 5, 6, 8, 67, 9, 12, 13, 15, 16, 17, 19, 20, 21, 18, 22, 23, 24, 7, 28, 30, 31, 32, 35, 37, 38, 39, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 10, 53, 54, 55, 56, 57, 58, 60, 62, 59, 63, 64, 65, 70, 71, 72, 75, 76, 77, 78, 79, 80, 81, 33, 34, 36, 40, 41, 25, 26, 0, 1, 3, 27, 14, 61};
	/**
	 * Per-type rows loaded in sub-state 18. Columns 1 to 4 are the left, right, top and bottom
	 * margins that the visibility pass of updateFrame adds to the camera rectangle, so a sprite
	 * can count as in view a little outside the screen.
	 */
	public int[][] spriteRanges;
	/**
	 * Two animators for short effects, recreated each stage in sub-state 42. state[1] == 1 marks
	 * an animator as idle: dispatchEffect starts only an idle one, and updateFrame and render
	 * advance and draw only busy ones.
	 */
	public SpriteAnimator[] effectSprites;
	public SpriteLoader spriteLoader;
	public ResourceLoader resourceLoader;
	/**
	 * Signed tap timer for dashing. A tap of the direction-0 key sets it to 5, a tap of the
	 * direction-1 key sets it to -5, and tickTimers moves it one step toward 0 each frame. A
	 * second tap of the same key while the value is still 1 to 5, or -5 to -1, becomes a dash.
	 */
	public int dashWindow = 0;
	/**
	 * The horizontal action the last tap started: 4 or 6 for a walk, 7 or 9 for a dash. While it
	 * holds a dash code, holding the same key does not repeat the walk action, so the dash is not
	 * replaced. tickTimers resets it to 0 once the player is in neither state 20 nor state 30.
	 */
	public int lastMove = 0;
	/**
	 * Set to 2 by action 17 and counted down in tickTimers; key mask 128 is ignored until it is
	 * back to 0.
	 */
	public int skillCooldown = 0;
	/**
	 * When true, the action key mask 262176 is ignored for that handleInput call. handleInput sets
	 * it back to false at its end, so it blocks one call at most.
	 */
	public boolean ready;
	/**
	 * Three switch values, reset to 1 in sub-state 19. pressSwitch clears the entry chosen by a
	 * type-50 sprite's stats[25], and type 51 copies the entry chosen by its stats[39], so both
	 * indices must stay in 0..2.
	 */
	public int[] switchStates = {1, 1, 1};
	/**
	 * Four rows rebuilt in sub-state 42 from the stage's level type. Rows 0 to 2 hold tile ids
	 * that actions 2 and 8 test with checkTiles. Row 3 lists the rideable types 56, 59 and 64,
	 * which attachToPlatform tries in order. On level types 0, 2 and 3, row 1's id also becomes
	 * the player's avoidTile.
	 */
	public int[][] actionTable;
	/**
	 * Per-sprite animation cursors, shaped like sprites and reallocated in sub-state 38.
	 * updateSpriteAnim resets frameCounter and frameIndex whenever lastState or lastDir no longer
	 * match the sprite's stats[1] or stats[2].
	 */
	public int[][] animSequence;
	public int[][] frameCounter;
	public int[][] frameIndex;
	public int[][] lastState;
	public int[][] lastDir;
	/**
	 * Per-type stat rows loaded once in sub-state 18. Its row count sizes the per-type counters of
	 * allocateSprites and applyStageData, so every type id in a position table must be below it.
	 * Row i seeds each new Fighter of type i in sub-state 38.
	 */
	public int[][] SpriteTable;
	/**
	 * Scratch values for one draw call. setFacing, setFrameSetup and setFrameType fill them just
	 * before each drawRegion in render, so they only mean something between those calls.
	 */
	public int facing;
	public int clipX;
	public int clipY;
	public int clipW;
	public int clipH;
	public int frameType;

	/**
	 * Stores the shared canvas, camera and level and builds both loaders on one AssetLoader.
	 * Nothing about a stage is read until onStageChange runs its loading sub-states.
	 */
	public SpriteController(final MainCanvas argGame, final ScrollCamera argCamera, final Level argLevel) {
		game = argGame;
		camera = argCamera;
		level = argLevel;
		assets = new AssetLoader();
		spriteLoader = new SpriteLoader(assets);
		resourceLoader = new ResourceLoader(assets);
		random = new Random();
	}

	// entries: {type, direction, x, y, parameter}
	private void applyStageData(final int[][] positions) {
		// Each entry is {type, direction, x, y, parameter}. slots counts the entries already
		// placed per type, so the n-th entry of a type fills slot n of the row that
		// allocateSprites sized with the same count. It is raised only after the per-type switch,
		// so the switch still sees the current slot.
		int[] slots = new int[SpriteTable.length];
		for (int i = 0; i < positions.length; i++) {
			// Any nonzero direction becomes 1. The value is written back into the caller's table.
			if (positions[i][1] != 0) {
				positions[i][1] = 1;
			}
			// Non-player entries set direction, home position and stats[46] first. stats[46]
			// copies stats[3] before the scaling below, so it keeps the table value.
			if (positions[i][0] != 0) {
				sprites[positions[i][0]][slots[positions[i][0]]].stats[2] = positions[i][1];
				sprites[positions[i][0]][slots[positions[i][0]]].placeAt(positions[i][2], positions[i][3], true);
				sprites[positions[i][0]][slots[positions[i][0]]].stats[46] = sprites[positions[i][0]][slots[positions[i][0]]].stats[3];
				if ((positions[i][0] == 8 || positions[i][0] >= 12 && positions[i][0] <= 14 || positions[i][0] >= 2 && positions[i][0] <= 6)
						&& game.actionHandler.levelExp[1] > 5) {
					// Scaling for these enemy types once levelExp[1] exceeds 5. Example: stats[3]
					// of 40 on stage 12 adds 40 * (12 / 5) / 2 = 40, giving 80, and stats[7] takes
					// the same value. Before stage 5 the factor is 0 and nothing changes.
					sprites[positions[i][0]][slots[positions[i][0]]].stats[3] += sprites[positions[i][0]][slots[positions[i][0]]].stats[3] * (game.stage / 5) / 2;
					sprites[positions[i][0]][slots[positions[i][0]]].stats[7] = sprites[positions[i][0]][slots[positions[i][0]]].stats[3];
				}
			} else {
				// Type 0 entry: the player starts facing 1. On stage 0 in session mode 0, its
				// start x, stats[47] and homeX are forced to 330 and hints are switched off.
				sprites[0][0].stats[2] = 1;
				sprites[0][0].placeAt(positions[i][2], positions[i][3], true);
				if (game.stage == 0 && game.sessionMode == 0) {
					sprites[0][0].stats[8] = 330;
					sprites[0][0].stats[47] = 330;
					sprites[0][0].homeX = 330;
					game.actionHandler.hintEnabled = false;
				}
				// stats[41], stats[42] and stats[43] are raised from 0 to 1. applyAction needs
				// stats[42] above 0 for the doubleJumped step and stats[43] above 0 for dashes; a
				// stats[43] of 1 chooses dash state 30.
				if (sprites[0][0].stats[41] == 0) {
					sprites[0][0].stats[41] = 1;
				}
				if (sprites[0][0].stats[42] == 0) {
					sprites[0][0].stats[42] = 1;
				}
				sprites[0][0].stats[1] = 0;
				sprites[0][0].stats[31] = 0;
				sprites[0][0].stats[27] = 0;
				if (sprites[0][0].stats[43] == 0) {
					sprites[0][0].stats[43] = 1;
				}
				// Marks sprites 0 and 1 as on screen before the first visibility pass in
				// updateFrame recomputes inView.
				sprites[0][0].inView = true;
				sprites[0][0].onPlatform = false;
				sprites[1][0].inView = true;
				// Each pet row that is present is placed 10 to the right of and 50 above the
				// player's home point, facing 1.
				if (sprites[25] != null) {
					sprites[25][0].stats[2] = 1;
					sprites[25][0].stats[8] = sprites[0][0].homeX + 10;
					sprites[25][0].stats[9] = sprites[0][0].homeY - 50;
				}
				if (sprites[26] != null) {
					sprites[26][0].stats[2] = 1;
					sprites[26][0].stats[8] = sprites[0][0].homeX + 10;
					sprites[26][0].stats[9] = sprites[0][0].homeY - 50;
				}
			}
			// The parameter is used per type. For most enemy types it packs three fields. Example:
			// parameter 1231 gives stats[6] = 1231 % 2 = 1, stats[13] = 1231 / 10 % 100 = 23 and
			// stats[35] = 1231 / 1000 = 1. stats[6] == 1 is the respawn condition that updateFrame
			// checks.
			switch (positions[i][0]) {
			case 2:
				if (game.stage != 0) {
					sprites[positions[i][0]][slots[positions[i][0]]].stats[6] = positions[i][4] % 2;
				} else {
					// On stage 0 this type starts already in state 14, looted, with stats[6] at 0,
					// so it neither shows nor respawns. Types 8, 12, 14 and 15 below get the same
					// treatment.
					sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = 14;
					sprites[positions[i][0]][slots[positions[i][0]]].stats[6] = 0;
					sprites[positions[i][0]][slots[positions[i][0]]].looted = true;
				}
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10 % 100;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[35] = positions[i][4] / 1000;
				break;
			case 3:
				sprites[positions[i][0]][slots[positions[i][0]]].stats[6] = positions[i][4] % 2;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10 % 100;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[35] = positions[i][4] / 1000;
				break;
			case 4:
				sprites[positions[i][0]][slots[positions[i][0]]].stats[6] = positions[i][4] % 2;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10 % 100;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[35] = positions[i][4] / 1000;
				break;
			case 5:
				sprites[positions[i][0]][slots[positions[i][0]]].stats[6] = positions[i][4] % 2;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10 % 100;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[35] = positions[i][4] / 1000;
				break;
			case 6:
				sprites[positions[i][0]][slots[positions[i][0]]].stats[6] = positions[i][4] % 2;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10 % 100;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[35] = positions[i][4] / 1000;
				break;
			case 8:
			case 12:
			case 14:
			case 15:
				if (game.stage != 0) {
					sprites[positions[i][0]][slots[positions[i][0]]].stats[6] = positions[i][4] % 2;
				} else {
					sprites[positions[i][0]][slots[positions[i][0]]].stats[6] = 0;
					sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = 14;
					sprites[positions[i][0]][slots[positions[i][0]]].looted = true;
				}
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10 % 100;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[35] = positions[i][4] / 1000;
				break;
			case 9:
				sprites[positions[i][0]][slots[positions[i][0]]].stats[6] = positions[i][4] % 2;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10 % 100;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[35] = positions[i][4] / 1000;
				// The type-67 companion in the same slot copies the parent's direction and starts
				// at its position. updateStateMachine offsets it each frame afterwards.
				sprites[67][slots[positions[i][0]]].stats[2] = sprites[9][slots[positions[i][0]]].stats[2];
				sprites[67][slots[positions[i][0]]].placeAt(sprites[9][slots[positions[i][0]]].stats[8], sprites[9][slots[positions[i][0]]].stats[9], true);
				break;
			case 11:
				sprites[positions[i][0]][slots[positions[i][0]]].stats[6] = positions[i][4] % 2;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10 % 100;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[35] = positions[i][4] / 1000;
				break;
			case 17:
				sprites[positions[i][0]][slots[positions[i][0]]].stats[6] = positions[i][4] % 2;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10 % 100;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[35] = positions[i][4] / 1000;
				sprites[46][slots[positions[i][0]]].placeAt(positions[i][2], positions[i][3], true);
				break;
			case 18:
				// The units digit becomes the mode in stats[24], and the next two digits become
				// stats[13]. Mode 0 starts in state 7 and the other modes in state 16;
				// updateNpcStates steers each mode differently.
				sprites[positions[i][0]][slots[positions[i][0]]].stats[24] = positions[i][4] % 10;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10 % 100;
				if (sprites[positions[i][0]][slots[positions[i][0]]].stats[24] == 0) {
					sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = 7;
					break;
				}
				sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = 16;
				break;
			case 22:
			case 24:
				// active gates per-frame updates in updateFrame. Cleared here, it leaves
				// these types idle until the visibility pass sets it.
				sprites[positions[i][0]][slots[positions[i][0]]].active = false;
				if (game.stage == 25) {
					sprites[10][0].stats[1] = 14;
				}
				break;
			case 27:
				// Parameter 1 makes the sprite face 1 and keeps its state. Parameters 2 and 3
				// start it in state 1 or 2. Other values leave it as loaded.
				if (positions[i][4] == 1) {
					sprites[positions[i][0]][slots[positions[i][0]]].stats[2] = 1;
					break;
				}
				if (positions[i][4] >= 2 && positions[i][4] <= 3) {
					sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = positions[i][4] - 1;
				}
				break;
			case 30:
				// Example: parameter 2051 gives stats[25] = 2, stats[13] = 5 and stats[24] = 1.
				// updateFrame clears stats[24] while the player rides this sprite.
				sprites[positions[i][0]][slots[positions[i][0]]].stats[25] = positions[i][4] / 1000;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10 % 100;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[24] = positions[i][4] % 10;
				break;
			case 31:
				sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = 0;
				break;
			case 43:
				// The type-57 companion in the same slot is placed at its parent's point with 5
				// added to y. releaseCarriedSprites and the respawn code handle the pair together.
				sprites[57][slots[positions[i][0]]].placeAt(sprites[43][slots[positions[i][0]]].stats[8], sprites[43][slots[positions[i][0]]].stats[9] + 5, true);
				break;
			case 45:
				sprites[positions[i][0]][slots[positions[i][0]]].stats[24] = positions[i][4];
				break;
			case 48:
				if (game.stage == 0) {
					sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = 14;
				}
				break;
			case 49:
				// Example: parameter 73 gives stats[25] = 3 and stats[24] = 7. stats[24] is the
				// link id: updateNpcStates unlocks the type-66 sprites whose stats[24] equals it.
				sprites[positions[i][0]][slots[positions[i][0]]].stats[25] = positions[i][4] % 10;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[24] = positions[i][4] / 10;
				break;
			case 50:
				// The parameter is both the start state and the switchStates index that
				// pressSwitch clears, so it must be 0, 1 or 2.
				sprites[positions[i][0]][slots[positions[i][0]]].stats[25] = positions[i][4];
				sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = positions[i][4];
				break;
			case 51:
				// Example: parameter 523 gives stats[13] = 23 and stats[25] = 5 % 4 = 1. 523 / 400
				// = 1 becomes both the state and stats[39], the switchStates index that
				// updateFrame reads, so the parameter must stay below 1200. stats[24] = 1 turns
				// that per-frame copy on.
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] % 100;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[25] = positions[i][4] / 100 % 4;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = positions[i][4] / 400;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[39] = positions[i][4] / 400;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[24] = 1;
				break;
			case 55:
				// Splits tens and units. Example: parameter 47 gives stats[13] = 4 and stats[25] =
				// 7.
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4] / 10;
				sprites[positions[i][0]][slots[positions[i][0]]].stats[25] = positions[i][4] - sprites[positions[i][0]][slots[positions[i][0]]].stats[13] * 10;
				break;
			case 62:
				sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = positions[i][4];
				sprites[positions[i][0]][slots[positions[i][0]]].stats[25] = positions[i][4];
				break;
			case 64:
				sprites[positions[i][0]][slots[positions[i][0]]].stats[13] = positions[i][4];
				break;
			case 66:
				// On stages that are not multiples of 5, an entry already marked 1 makes the
				// sprite start looted in state 14. On stages 5, 10, 15 and so on, each type-66
				// sprite starts looted, while stage 0 passes both tests. Otherwise stats[24] holds
				// the link id, and a nonzero id locks the sprite with stats[33] = 1 until a
				// matching type-49 sprite opens it.
				if (game.stage % 5 != 0 && openedChests[(game.stage - 1 - game.stage / 5) * 5 + slots[positions[i][0]]] == 1) {
					sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = 14;
					sprites[positions[i][0]][slots[positions[i][0]]].looted = true;
					break;
				}
				if (game.stage != 0 && game.stage % 5 == 0) {
					sprites[positions[i][0]][slots[positions[i][0]]].stats[1] = 14;
					sprites[positions[i][0]][slots[positions[i][0]]].looted = true;
					break;
				}
				sprites[positions[i][0]][slots[positions[i][0]]].stats[24] = positions[i][4];
				if (sprites[positions[i][0]][slots[positions[i][0]]].stats[24] != 0) {
					sprites[positions[i][0]][slots[positions[i][0]]].stats[33] = 1;
				}
				break;
			case 68:
				// The type-61 companion in the same slot takes parameter / 10 and this entry's
				// point. The type-68 sprite itself gets nothing from the parameter.
				sprites[61][slots[positions[i][0]]].stats[13] = positions[i][4] / 10;
				sprites[61][slots[positions[i][0]]].placeAt(positions[i][2], positions[i][3], true);
				break;
			default:
				break;
			}
			slots[positions[i][0]]++;
		}
		// On a type-22 stage, the two type-18 sprites that allocateSprites adds for it are parked
		// in state 14 with mode 4. updateStateMachine brings them out when the type-22 sprite
		// reaches frame 4 of state 8.
		if (sprites[22] != null) {
			sprites[18][0].stats[1] = 14;
			sprites[18][0].stats[24] = 4;
			sprites[18][1].stats[1] = 14;
			sprites[18][1].stats[24] = 4;
		}
		// The four type-37 sprites of a type-23 stage start parked in state 14 until
		// updateStateMachine drops them.
		if (sprites[23] != null) {
			for (int i = 0; i < 4; i++) {
				sprites[37][i].stats[1] = 14;
			}
		}
		// Each type-44 slot owns four type-47 sprites, slots i * 4 to i * 4 + 3. All four start at
		// its position, with stats[1] set to 0, 1, 2 and 3. Example: type-44 slot 1 fills type-47
		// slots 4 to 7.
		if (sprites[44] != null) {
			for (int i = 0; i < sprites[44].length; i++) {
				for (int k = 0; k < 4; k++) {
					sprites[47][i * 4 + k].stats[8] = sprites[44][i].stats[8];
					sprites[47][i * 4 + k].stats[9] = sprites[44][i].stats[9];
					sprites[47][i * 4 + k].stats[1] = k;
				}
			}
		}
	}

	/**
	 * Counts entries per type first, then creates a row only where none exists. Rows carried over
	 * from the previous stage (releaseStage keeps 0, 1, 25 and 26) are reused and left out of
	 * spawnList. The queue counters restart at 0 for this stage.
	 */
	private void allocateSprites(final int[][] spritePositions) {
		spawnCount = 0;
		qLow = 0;
		qHigh = 0;

		int[] spriteTypes = new int[SpriteTable.length];

		for (int type = 0; type < spritePositions.length; type++) {
			spriteTypes[spritePositions[type][0]]++;
		}

		for (int type = 0; type < spriteTypes.length; type++) {
			if (spriteTypes[type] == 0) {
				continue;
			}

			if (sprites[type] == null) {
				if (type == 0) {
					if (sprites[type] == null) {
						sprites[type] = new Fighter[1];
						spawnList[spawnCount] = type;
						spawnCount++;
					}
				} else {
					if (type == 31 && sprites[3] != null) {
						// When type 3 is present, type 31 gets three slots beyond its own entries,
						// because updateNpcStates reuses parked type-31 sprites for type 3.
						sprites[type] = new Fighter[spriteTypes[type] + 3];
						spawnList[spawnCount] = type;
						spawnCount++;
					} else {
						if (sprites[type] == null) {
							sprites[type] = new Fighter[spriteTypes[type]];
							spawnList[spawnCount] = type;
							spawnCount++;
						}
					}
				}
			}

			// some types bring companion sprites along
			if (type == 4) {
				// Companion row sizes follow the parent's count where companions share the
				// parent's slot index (35, 67, 28, 46, 57, 60 and 61). Other companion rows have a
				// fixed size; for example, any number of type-4 sprites gets one type-36 sprite.
				if (sprites[36] == null) {
					sprites[36] = new Fighter[1];
					spawnList[spawnCount] = 36;
					spawnCount++;
				}
			} else {
				if (type == 5) {
					if (sprites[35] == null) {
						sprites[35] = new Fighter[spriteTypes[type]];
						spawnList[spawnCount] = 35;
						spawnCount++;
					}
				} else if (type == 7) {
					if (sprites[29] == null) {
						sprites[29] = new Fighter[1];
						spawnList[spawnCount] = 29;
						spawnCount++;
					}
				} else if (type == 9) {
					if (sprites[67] == null) {
						sprites[67] = new Fighter[spriteTypes[type]];
						spawnList[spawnCount] = 67;
						spawnCount++;
					}
				} else if (type == 13) {
					if (sprites[34] == null) {
						sprites[34] = new Fighter[1];
						spawnList[spawnCount] = 34;
						spawnCount++;
					}
				} else if (type == 15) {
					if (sprites[28] == null) {
						sprites[28] = new Fighter[spriteTypes[type]];
						spawnList[spawnCount] = 28;
						spawnCount++;
					}
				} else if (type == 17) {
					if (sprites[46] == null) {
						sprites[46] = new Fighter[spriteTypes[type]];
						spawnList[spawnCount] = 46;
						spawnCount++;
					}
					if (sprites[40] == null) {
						sprites[40] = new Fighter[2];
						spawnList[spawnCount] = 40;
						spawnCount++;
					}
				} else if (type == 18) {
					if (sprites[33] == null) {
						sprites[33] = new Fighter[1];
						spawnList[spawnCount] = 33;
						spawnCount++;
					}
				} else if (type == 20) {
					if (sprites[39] == null) {
						sprites[39] = new Fighter[6];
						spawnList[spawnCount] = 39;
						spawnCount++;
					}
				} else if (type == 21) {
					if (sprites[32] == null) {
						sprites[32] = new Fighter[2];
						spawnList[spawnCount] = 32;
						spawnCount++;
					}
				} else if (type == 22) {
					// Types 22 and 23 create rows 18 and 37 without a null check and add them to
					// spawnList each time, so a row that already exists is replaced.
					sprites[18] = new Fighter[2];
					spawnList[spawnCount] = 18;
					spawnCount++;
				} else if (type == 23) {
					sprites[37] = new Fighter[4];
					spawnList[spawnCount] = 37;
					spawnCount++;
				} else if (type == 24) {
					if (sprites[52] == null) {
						sprites[52] = new Fighter[1];
						spawnList[spawnCount] = 52;
						spawnCount++;
					}
					if (sprites[10] == null) {
						sprites[10] = new Fighter[1];
						spawnList[spawnCount] = 10;
						spawnCount++;
					}
					if (sprites[53] == null) {
						sprites[53] = new Fighter[9];
						spawnList[spawnCount] = 53;
						spawnCount++;
					}
				} else if (type == 43) {
					if (sprites[57] == null) {
						sprites[57] = new Fighter[spriteTypes[43]];
						spawnList[spawnCount] = 57;
						spawnCount++;
					}
				} else if (type == 44) {
					if (sprites[47] == null) {
						// Creates four type-47 sprites per type-44 entry, the layout that
						// applyStageData fills with i * 4 + k.
						sprites[47] = new Fighter[4 * spriteTypes[44]];
						spawnList[spawnCount] = 47;
						spawnCount++;
					}
				} else if (type == 59) {
					if (sprites[60] == null) {
						sprites[60] = new Fighter[spriteTypes[59]];
						spawnList[spawnCount] = 60;
						spawnCount++;
					}
				} else if (type == 68) {
					if (sprites[61] == null) {
						sprites[61] = new Fighter[spriteTypes[68]];
						spawnList[spawnCount] = 61;
						spawnCount++;
					}
				}
			}
		}
		// A stage that has type 3 but no type-31 entry still gets three type-31 sprites.
		if (sprites[3] != null && sprites[31] == null) {
			sprites[31] = new Fighter[3];
			spawnList[spawnCount] = 31;
			spawnCount++;
		}
		// Whenever the player row exists, rows 1, 25 and 26 are ensured as single slots. Row 1 is
		// the sprite that updateFrameState moves with the player; rows 25 and 26 are the pets.
		if (sprites[0] != null) {
			if (sprites[1] == null) {
				sprites[1] = new Fighter[1];
				spawnList[spawnCount] = 1;
				spawnCount++;
			}
			if (sprites[25] == null) {
				sprites[25] = new Fighter[1];
				spawnList[spawnCount] = 25;
				spawnCount++;
			}
			if (sprites[26] == null) {
				sprites[26] = new Fighter[1];
				spawnList[spawnCount] = 26;
				spawnCount++;
			}
		}
	}

	/**
	 * Decodes data into dst[i]. Any exception, including one from a null data array, is only
	 * printed and leaves dst[i] as it was.
	 */
	static private void loadImage(final Image[] dst, final byte[] data, final int i) {
		try {
			dst[i] = Image.createImage(data, 0, data.length);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	// maps a frame's transform code to a draw transform, mirrored when flipped == 1
	private void setFacing(final int flipped, final int type) {
		// Two lookup tables from a frame part's transform code 0 to 7 to the draw transform.
		// Example: code 0 gives 2 when flipped and 0 otherwise, and code 1 gives 4 or 5. render
		// treats results 4 and 7 as rotated and swaps clip width for height. A code outside 0 to 7
		// leaves facing as the previous call set it.
		if (flipped == 1) {
			switch (type) {
			case 0:
				facing = 2;
				return;
			case 1:
				facing = 4;
				return;
			case 2:
				facing = 1;
				return;
			case 3:
				facing = 7;
				return;
			case 4:
				facing = 0;
				return;
			case 5:
				facing = 5;
				return;
			case 6:
				facing = 3;
				return;
			case 7:
				facing = 6;
				break;
			default:
				break;
			}
			return;
		}
		switch (type) {
		case 0:
			facing = 0;
			return;
		case 1:
			facing = 5;
			return;
		case 2:
			facing = 3;
			return;
		case 3:
			facing = 6;
			return;
		case 4:
			facing = 2;
			return;
		case 5:
			facing = 7;
			return;
		case 6:
			facing = 1;
			return;
		case 7:
			facing = 4;
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the source rectangle from a frameData row, whose entries 1 to 4 are x, y, width and
	 * height on the sheet. Entry 0 is not read here.
	 */
	private void setFrameSetup(final int[] frame) {
		clipX = frame[1];
		clipY = frame[2];
		clipW = frame[3];
		clipH = frame[4];
	}

	// types sharing one image sheet
	private void setFrameType(final int type) {
		// The result indexes spriteImages, so it has to match the shared slots chosen in
		// sub-states 20, 28 and 32.
		switch (type) {
		case 3:
		case 4:
		case 5:
		case 6:
			frameType = 2;
			return;
		case 51:
			frameType = 30;
			return;
		default:
			frameType = type;
			return;
		}
	}

	/**
	 * Runs one loading or reset step per call, picked by game.subState; unlisted values, including
	 * all odd ones, do nothing. The cases rely on each other in rising order. For example, 40
	 * reads Fighters made in 38, and 42 needs effectImages from 36 and the overlay from 40.
	 */
	public final void onStageChange(final int[][] spritePositions) {
		switch (game.subState) {
		case 18:
			// These tables are kept across stages and reloaded only after release or releaseStage
			// has nulled them.
			if (SpriteTable == null) {
				SpriteTable = assets.loadTable("/Sprite/Spritenum.txt");
			}
			if (spriteRanges == null) {
				spriteRanges = assets.loadTable("/Sprite/Spruteispian.txt");
			}
			// Dropped so that sub-state 42 rebuilds it for the new stage's level type.
			if (actionTable != null) {
				actionTable = null;
			}
			if (spriteImages == null) {
				spriteImages = new Image[82];
			}
			if (sprites == null) {
				// 82 rows cover type ids 0 to 81, the same size as spriteImages.
				sprites = new Fighter[82][];
			}
			allocateSprites(spritePositions);
			return;
		case 19:
			// Every switch is reset to 1 and the pet's target is cleared at each stage start.
			switchStates[0] = 1;
			switchStates[1] = 1;
			switchStates[2] = 1;
			targetType = 0;
			targetSlot = 0;
			// petJoined and petIndex are reset only when the chest record is first created, so later
			// stage changes keep them.
			if (openedChests == null) {
				openedChests = new short[100];
				petJoined = 0;
				petIndex = 0;
				return;
			}
			break;
		case 20:
			// Queues only the image ids not yet decoded, so sheets kept from an earlier stage are
			// skipped.
			slotLoaded[0] = false;
			slotLoaded[1] = false;
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null) {
					if (i >= 2 && i <= 6) {
						if (spriteImages[2] == null && !slotLoaded[0]) {
							pendingIds[pendingCount] = 2;
							slotLoaded[0] = true;
							pendingCount++;
						}
						continue;
					} else if (i == 30 || i == 51) {
						if (spriteImages[30] == null && !slotLoaded[1]) {
							pendingIds[pendingCount] = 30;
							slotLoaded[1] = true;
							pendingCount++;
						}
						continue;
					}
					if (spriteImages[i] == null) {
						pendingIds[pendingCount] = i;
						pendingCount++;
					}
				}
			}
			return;
		case 22:
			// Ids above 30 go to the second pass, and the last argument tells loadSpriteData which
			// pass it is running. The two queues hold at most 25 and 20 entries.
			for (int i = 0; i < spawnCount; i++) {
				if (spawnList[i] > 30) {
					highQueue[qHigh] = spawnList[i];
					qHigh++;
				} else {
					lowQueue[qLow] = spawnList[i];
					qLow++;
				}
			}
			spriteLoader.loadSpriteData(lowQueue, qLow, sprites.length, 0);
			return;
		case 23:
			spriteLoader.loadSpriteData(highQueue, qHigh, sprites.length, 1);
			return;
		case 24:
			spriteLoader.loadEnemyAi(spawnList, spawnCount, sprites.length);
			return;
		case 26:
			spriteLoader.loadImageSprites(pendingIds, pendingCount);
			return;
		case 28:
			// Decoding is split over four sub-states by type range: 0 to 11 here, then 12 to 34,
			// 35 to 59 and 60 to 81. A sheet already present is not decoded again, and once a
			// sheet is made its raw bytes are set to null.
			for (int i = 0; i < 12; i++) {
				if (sprites[i] != null) {
					if (i >= 2 && i <= 6) {
						if (spriteImages[2] == null) {
							loadImage(spriteImages, spriteLoader.rawImages[2], 2);
							spriteLoader.rawImages[2] = null;
						}
						continue;
					}
					if (spriteImages[i] == null) {
						loadImage(spriteImages, spriteLoader.rawImages[i], i);
						spriteLoader.rawImages[i] = null;
					}
				}
			}
			return;
		case 30:
			// This range decodes sheet 30 for type 30, so a type-51 sprite later finds the sheet
			// present and skips its own load.
			for (int i = 12; i < 35; i++) {
				if (sprites[i] != null && spriteImages[i] == null) {
					loadImage(spriteImages, spriteLoader.rawImages[i], i);
					spriteLoader.rawImages[i] = null;
				}
			}
			return;
		case 32:
			for (int i = 35; i < 60; i++) {
				if (sprites[i] != null) {
					// Type 51 uses sheet 30, decoded here only when no type-30 sprite already did
					// it in the previous range.
					if (i == 51) {
						if (spriteImages[30] == null) {
							loadImage(spriteImages, spriteLoader.rawImages[30], 30);
							spriteLoader.rawImages[30] = null;
						}
						continue;
					}
					if (spriteImages[i] == null) {
						loadImage(spriteImages, spriteLoader.rawImages[i], i);
						spriteLoader.rawImages[i] = null;
					}
				}
			}
			return;
		case 34:
			for (int i = 60; i < sprites.length; i++) {
				if (sprites[i] != null && spriteImages[i] == null) {
					loadImage(spriteImages, spriteLoader.rawImages[i], i);
					spriteLoader.rawImages[i] = null;
				}
			}
			// This is the last decode pass, so the pending list starts empty for the next stage.
			pendingCount = 0;
			return;
		case 36:
			// Effect sheets load once and stay until release or releaseStage clears them.
			if (effectImages == null) {
				effectImages = new Image[3];
				game.loadImages(effectImages, "/SpriteImage/effectimg.bin", 0);
				try {
					effectImages[1] = Image.createImage("/SpriteImage/effectimg1.png");
					effectImages[2] = Image.createImage("/SpriteImage/effectimg2.png");
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			return;
		case 38:
			// Fills empty slots with new Fighters seeded from SpriteTable. Fighters kept from an
			// earlier stage are not recreated, and applyStageData then sets every position from
			// the table.
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null) {
					for (int j = 0; j < sprites[i].length; j++) {
						if (sprites[i][j] == null) {
							sprites[i][j] = new Fighter(level, game, random);
							sprites[i][j].loadStats(SpriteTable[i]);
						}
					}
				}
			}

			applyStageData(spritePositions);
			// Animation cursors are rebuilt for every row that is present, all starting at 0.
			animSequence = new int[sprites.length][];
			frameCounter = new int[sprites.length][];
			frameIndex = new int[sprites.length][];
			lastState = new int[sprites.length][];
			lastDir = new int[sprites.length][];
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null) {
					animSequence[i] = new int[sprites[i].length];
					frameCounter[i] = new int[sprites[i].length];
					frameIndex[i] = new int[sprites[i].length];
					lastState[i] = new int[sprites[i].length];
					lastDir[i] = new int[sprites[i].length];
					for (int j = 0; j < sprites[i].length; j++) {
						animSequence[i][j] = 0;
						frameCounter[i][j] = 0;
						frameIndex[i][j] = 0;
						lastState[i][j] = 0;
						lastDir[i][j] = 0;
					}
				}
			}
			return;
		case 40:
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null) {
					for (int j = 0; j < sprites[i].length; j++) {
						// Every Fighter gets the frame, offset, duration, boundary, attack box and
						// mask tables of its type. This needs the slots filled in sub-state 38.
						sprites[i][j].setTables(spriteLoader.spriteFrames[i], spriteLoader.partOffsets[i], spriteLoader.frameDurations[i], spriteLoader.boundaries[i], spriteLoader.attackBoxes[i], spriteLoader.collisionMasks[i]);
					}
				}
			}
			if (overlay == null) {
				overlay = new SpriteAnimator2(game, camera);
			}
			if (sprites[0] != null) {
				// A new StageRules is built each stage around the player and the whole sprite
				// table, with the player's event and rule tables.
				effects = new StageRules(sprites[0][0], sprites, assets, random);
				effects.setEvents(spriteLoader.actionData[0], spriteLoader.triggers[0], spriteLoader.effects[0]);
				effects.setRules(spriteLoader.anchorTable[0], spriteLoader.offsetTable[0]);
				// The player's table comes from the StageRules object, not from actionTable.
				sprites[0][0].levelRanges = effects.levelRanges;
			}
			return;
		case 42:
			// Starts at 1: the player is wired through the StageRules object in sub-state 40. Types 27,
			// 41 and 73 get no setup here, and updateFrame skips their ai calls to match.
			for (int i = 1; i < sprites.length; i++) {
				// Each group of types receives a different set of ai tables, and every group calls
				// setFighters so its ai can reach other rows.
				if (sprites[i] != null) {
					for (int j4 = 0; j4 < sprites[i].length; j4++) {
						switch (i) {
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
							sprites[i][j4].setFighters(sprites);
							sprites[i][j4].ai.timedEvents = spriteLoader.actionData[i];
							sprites[i][j4].ai.setRules(spriteLoader.anchorTable[i], spriteLoader.offsetTable[i]);
							sprites[i][j4].ai.eventTable = spriteLoader.triggers[i];
							break;
						case 2:
						case 5:
						case 37:
							sprites[i][j4].setFighters(sprites);
							sprites[i][j4].ai.timedEvents = spriteLoader.actionData[i];
							sprites[i][j4].ai.eventTable = spriteLoader.triggers[i];
							sprites[i][j4].ai.setRules(spriteLoader.anchorTable[i], spriteLoader.offsetTable[i]);
							sprites[i][j4].ai.zoneRequirements = spriteLoader.effects[i];
							break;
						case 3:
						case 20:
							sprites[i][j4].setFighters(sprites);
							sprites[i][j4].ai.timedEvents = spriteLoader.actionData[i];
							sprites[i][j4].ai.zoneBands = spriteLoader.animTimes[i];
							sprites[i][j4].ai.setRules(spriteLoader.anchorTable[i], spriteLoader.offsetTable[i]);
							sprites[i][j4].ai.eventTable = spriteLoader.triggers[i];
							break;
						case 4:
						case 6:
						case 8:
						case 14:
						case 19:
						case 21:
							sprites[i][j4].setFighters(sprites);
							sprites[i][j4].ai.timedEvents = spriteLoader.actionData[i];
							sprites[i][j4].ai.zoneBands = spriteLoader.animTimes[i];
							sprites[i][j4].ai.eventTable = spriteLoader.triggers[i];
							sprites[i][j4].ai.setRules(spriteLoader.anchorTable[i], spriteLoader.offsetTable[i]);
							sprites[i][j4].ai.zoneRequirements = spriteLoader.effects[i];
							break;
						case 10:
						case 25:
						case 26:
							sprites[i][j4].setFighters(sprites);
							sprites[i][j4].ai.timedEvents = spriteLoader.actionData[i];
							sprites[i][j4].ai.zoneBands = spriteLoader.animTimes[i];
							sprites[i][j4].ai.zoneRequirements = spriteLoader.effects[i];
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
							sprites[i][j4].setFighters(sprites);
							sprites[i][j4].ai.timedEvents = spriteLoader.actionData[i];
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
							sprites[i][j4].setFighters(sprites);
							sprites[i][j4].ai.timedEvents = spriteLoader.actionData[i];
							sprites[i][j4].ai.eventTable = spriteLoader.triggers[i];
							break;
						case 13:
						case 15:
						case 16:
						case 17:
						case 18:
						case 22:
							sprites[i][j4].setFighters(sprites);
							sprites[i][j4].ai.timedEvents = spriteLoader.actionData[i];
							sprites[i][j4].ai.zoneBands = spriteLoader.animTimes[i];
							sprites[i][j4].ai.eventTable = spriteLoader.triggers[i];
							break;
						case 23:
						case 24:
							sprites[i][j4].setFighters(sprites);
							sprites[i][j4].ai.timedEvents = spriteLoader.actionData[i];
							sprites[i][j4].ai.eventTable = spriteLoader.triggers[i];
							sprites[i][j4].ai.zoneRequirements = spriteLoader.effects[i];
							break;
						case 30:
						case 51:
							sprites[i][j4].setFighters(sprites);
							sprites[i][j4].ai.timedEvents = spriteLoader.actionData[i];
							sprites[i][j4].ai.zoneRequirements = spriteLoader.effects[i];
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
							sprites[i][j4].setFighters(sprites);
							sprites[i][j4].ai.timedEvents = spriteLoader.actionData[i];
							sprites[i][j4].ai.zoneBands = spriteLoader.animTimes[i];
							break;
						default:
							break;
						}
					}
				}
			}
			// tile ids the player can act on, chosen by the level type
			if (level.stageInfo[game.stage][3] == 0) {
				// Level type 0, and types 2 and 3 below, use different grab tile ids in rows 0 to
				// 2. Row 3 is the same in every case.
				actionTable = new int[4][];
				actionTable[0] = new int[2];
				actionTable[1] = new int[1];
				actionTable[2] = new int[1];
				actionTable[3] = new int[3];
				actionTable[0][0] = 20;
				actionTable[0][1] = 21;
				actionTable[1][0] = 24;
				actionTable[2][0] = 25;
				actionTable[3][0] = 56;
				actionTable[3][1] = 59;
				actionTable[3][2] = 64;
				sprites[0][0].avoidTile = actionTable[1][0];
			} else if (level.stageInfo[game.stage][3] == 2 || level.stageInfo[game.stage][3] == 3) {
				actionTable = new int[4][];
				actionTable[0] = new int[2];
				actionTable[1] = new int[1];
				actionTable[2] = new int[1];
				actionTable[3] = new int[3];
				actionTable[0][0] = 22;
				actionTable[0][1] = 26;
				actionTable[1][0] = 27;
				actionTable[2][0] = 23;
				actionTable[3][0] = 56;
				actionTable[3][1] = 59;
				actionTable[3][2] = 64;
				sprites[0][0].avoidTile = actionTable[1][0];
			} else {
				// Other level types fill rows 0 to 2 with 100 and set avoidTile to 0.
				actionTable = new int[4][];
				actionTable[0] = new int[1];
				actionTable[1] = new int[1];
				actionTable[2] = new int[1];
				actionTable[3] = new int[3];
				actionTable[0][0] = 100;
				actionTable[1][0] = 100;
				actionTable[2][0] = 100;
				actionTable[3][0] = 56;
				actionTable[3][1] = 59;
				actionTable[3][2] = 64;
				sprites[0][0].avoidTile = 0;
			}
			// Effect animators are recreated each stage because releaseStage nulls them, and the
			// effect tables load only when resourceLoader.grid is null. Every animator shares
			// effectImages[0], so sub-state 36 must have run first.
			if (effectSprites == null) {
				effectSprites = new SpriteAnimator[2];
				if (resourceLoader.grid == null) {
					resourceLoader.loadGrid("/AI/effect0.txt");
					resourceLoader.loadHitboxes("/AI/effect1.txt");
					resourceLoader.loadLayout("/AI/effect2.txt");
				}
				for (int i = 0; i < effectSprites.length; i++) {
					effectSprites[i] = new SpriteAnimator(assets, game, camera);
					effectSprites[i].sheet = effectImages[0];
					effectSprites[i].frameRects = resourceLoader.grid;
					effectSprites[i].sequences = resourceLoader.hitboxes;
					effectSprites[i].sequenceTable = resourceLoader.layout;
				}
			}
			overlay.loadImages(effectImages);
			return;
		case 44:
			// Combat mode is switched off at this step of each stage load.
			inCombat = false;
			break;
		default:
			break;
		}
	}

	// starts the script on the first idle effect sprite
	private void dispatchEffect(final int[] script) {
		// If both animators are busy, the script is dropped. Scripts are the eight-value arrays
		// built in updateStateMachine.
		if (effectSprites[0].state[1] == 1) {
			effectSprites[0].setState(script);
			return;
		}
		if (effectSprites[1].state[1] == 1) {
			effectSprites[1].setState(script);
		}
	}

	/**
	 * Called once per updateFrame. dashWindow moves one step toward 0 from either side, so a tap's
	 * value of 5 reaches 0 after five frames.
	 */
	private void tickTimers() {
		if (skillCooldown > 0) {
			skillCooldown--;
		}
		if (dashWindow > 0) {
			dashWindow--;
		}
		if (dashWindow < 0) {
			dashWindow++;
		}
		// lastMove is kept only while the player is in dash state 20 or 30.
		if (sprites[0][0].stats[1] != 20 && sprites[0][0].stats[1] != 30) {
			lastMove = 0;
		}
	}

	/**
	 * Drops every stage table and loader buffer, including the player rows and openedChests. The
	 * next sub-state 19 therefore creates a fresh chest record and resets the pet fields.
	 */
	public final void release() {
		spriteImages = null;
		sprites = null;
		SpriteTable = null;
		effects = null;
		effectSprites = null;
		actionTable = null;
		spriteRanges = null;
		effectImages = null;
		animSequence = null;
		frameCounter = null;
		frameIndex = null;
		openedChests = null;
		lastState = null;
		lastDir = null;
		resourceLoader.unload();
		spriteLoader.clearSprites();
	}

	/**
	 * Does what release does but keeps rows 0, 1, 25 and 26 and openedChests, so the player, its
	 * follower, the pets and the chest record carry into the next stage. allocateSprites then
	 * skips those rows.
	 */
	public final void releaseStage() {
		spriteImages = null;
		if (sprites != null) {
			for (int i = 2; i < sprites.length; i++) {
				if (i != 25 && i != 26) {
					sprites[i] = null;
				}
			}
		}
		SpriteTable = null;
		effects = null;
		effectSprites = null;
		actionTable = null;
		spriteRanges = null;
		effectImages = null;
		animSequence = null;
		frameCounter = null;
		frameIndex = null;
		lastState = null;
		lastDir = null;
		resourceLoader.unload();
		spriteLoader.clearSprites();
	}

	/**
	 * Reads KeyState masks once per call. Each else-if chain handles at most one pressed key, and
	 * the held and released checks run separately afterwards. In combat, every direction and
	 * attack key steers the ridden type-11 sprite, except that with the player in state 14 that
	 * sprite's speeds are zeroed instead.
	 */
	public final void handleInput() {
		if (KeyState.wasPressed(4100)) {
			if (inCombat) {
				if (sprites[0][0].stats[1] == 14) {
					sprites[11][0].stats[26] = 0;
					sprites[11][0].stats[27] = 0;
				} else {
					applyAction(112, 2);
				}
			} else {
				// Out of combat, this key asks for action 2 with direction 2, which keeps the
				// current facing.
				applyAction(2, 2);
			}
		} else if (KeyState.wasPressed(16400)) {
			if (inCombat) {
				if (sprites[0][0].stats[1] == 14) {
					sprites[11][0].stats[26] = 0;
					sprites[11][0].stats[27] = 0;
				} else {
					applyAction(114, 0);
				}
			} else {
				// a second tap inside the window turns into a dash
				if (dashWindow > 0 && dashWindow < 6 && !sprites[0][0].attacking && sprites[0][0].stats[43] > 0) {
					lastMove = 7;
					applyAction(7, 0);
				} else {
					// A first tap starts the window at 5. The dash branch above needs a value from
					// 1 to 5, so a second tap within five updateFrame calls dashes. Example: tap,
					// two frames pass, dashWindow is 3, and the second tap gives action 7.
					lastMove = 4;
					dashWindow = 5;
					applyAction(4, 0);
				}
			}
		} else if (KeyState.wasPressed(32832)) {
			if (inCombat) {
				if (sprites[0][0].stats[1] == 14) {
					sprites[11][0].stats[26] = 0;
					sprites[11][0].stats[27] = 0;
				} else {
					applyAction(116, 1);
				}
			} else {
				// Same tap logic for direction 1, using the negative window -5 to -1.
				if (dashWindow > -6 && dashWindow < 0 && !sprites[0][0].attacking && sprites[0][0].stats[43] > 0) {
					lastMove = 9;
					applyAction(9, 1);
				} else {
					lastMove = 6;
					dashWindow = -5;
					applyAction(6, 1);
				}
			}
		}
		if (KeyState.wasHeld(16400)) {
			if (inCombat) {
				if (sprites[0][0].stats[1] == 14) {
					sprites[11][0].stats[26] = 0;
					sprites[11][0].stats[27] = 0;
				} else {
					applyAction(114, 0);
				}
			} else if (lastMove != 7) {
				// A held key keeps walking unless the last tap was a dash, so holding the key
				// after a double tap leaves the dash running.
				applyAction(4, 0);
			}
		}
		if (KeyState.wasHeld(32832)) {
			if (inCombat) {
				if (sprites[0][0].stats[1] == 14) {
					sprites[11][0].stats[26] = 0;
					sprites[11][0].stats[27] = 0;
				} else {
					applyAction(116, 1);
				}
			} else if (lastMove != 9) {
				applyAction(6, 1);
			}
		}
		// Out of combat, keys 2 and 8 ask for actions 1 and 3, which turn the player toward
		// direction 0 or 1.
		if (KeyState.wasPressed(2)) {
			if (inCombat) {
				if (sprites[0][0].stats[1] == 14) {
					sprites[11][0].stats[26] = 0;
					sprites[11][0].stats[27] = 0;
				} else {
					applyAction(111, 0);
				}
			} else {
				applyAction(1, 0);
			}
		} else if (KeyState.wasPressed(8)) {
			if (inCombat) {
				if (sprites[0][0].stats[1] == 14) {
					sprites[11][0].stats[26] = 0;
					sprites[11][0].stats[27] = 0;
				} else {
					applyAction(113, 1);
				}
			} else {
				applyAction(3, 1);
			}
		} else if (KeyState.wasPressed(262176) && !ready) {
			// The action key ends the stage when a type-69 sprite is in state 7 or 1. It sets
			// screenState 5, updates progress and cards, and calls exitStage and saveGame. An
			// exception there is only printed, and fadingOut is still cleared.
			if (sprites[69] != null
					&& (sprites[69][0].stats[1] == 7 || sprites[69][0].stats[1] == 1)) {
				game.subState = 0;
				game.screenState = 5;
				// unlock the card tied to this stage
				if (game.actionHandler.cardSlots[0] != -1
						&& game.techTree.counts[2] == 0
						&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0] >= 300
						&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0] < 400
						&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0] - 300 == game.stage) {
					// Example: a card action value of 312 on stage 12 gives 312 - 300 == 12, so
					// counts[2] becomes 1. Values outside 300 to 399 never unlock a card.
					game.techTree.counts[2] = 1;
				}
				// Progress advances only from stages above 1 that are not multiples of 5, and
				// never moves taskCount backwards.
				if (game.stage > 1 && game.stage % 5 != 0
						&& game.actionHandler.taskCount <= game.stage) {
					// Example: finishing stage 7 with taskCount 7 sets it to 8 and stageTimer to
					// 25. Finishing stage 5 or stage 1 changes neither.
					game.actionHandler.taskCount = game.stage + 1;
					game.actionHandler.stageTimer = 25;
				}
				try {
					game.actionHandler.exitStage();
					game.saveGame();
				} catch (final Exception e) {
					e.printStackTrace();
				}
				game.fadingOut = false;
			} else if (sprites[66] != null && fireFlag == 1) {
				// With fireFlag set, a chest is blocked and one of two messages is shown in menu
				// state 14 with gtIndex 6. The first appears when the active pet's frameTimers[0]
				// is not 1, the second when its stats[5] is 0 or less. If neither holds, nothing
				// happens.
				if (sprites[25 + petIndex][0].frameTimers[0] != 1) {
					game.screenState = 3;
					game.actionHandler.state = 14;
					game.actionHandler.gtIndex = 6;
					game.actionHandler.messageText = "\u5f00\u542f\u5b9d\u7bb1\u9700\u8981\u5ba0\u7269\u5b66\u4f1a\u5f00\u9501\u6280\u80fd \u3002";
				} else if (sprites[25 + petIndex][0].stats[5] <= 0) {
					game.screenState = 3;
					game.actionHandler.state = 14;
					game.actionHandler.gtIndex = 6;
					game.actionHandler.messageText = "\u5ba0\u7269\u7684\u9971\u98df\u5ea6\u4e0d\u591f\uff0c\u65e0\u6cd5\u6253\u5f00\u5b9d\u7bb1 \u3002";
				}
			} else {
				// Otherwise stats[33] decides: 0 runs action 5, and 1 arms cooldownTimer for a
				// type-16 sprite.
				if (sprites[0][0].stats[33] == 0) {
					applyAction(5, 2);
				} else if (sprites[0][0].stats[33] == 1) {
					cooldownTimer = 8;
				}
			}
		} else if (KeyState.wasPressed(128) && skillCooldown == 0) {
			if (inCombat) {
				if (sprites[0][0].stats[1] == 14) {
					sprites[11][0].stats[26] = 0;
					sprites[11][0].stats[27] = 0;
				} else {
					applyAction(117, 0);
				}
			} else {
				// Out of combat, key 128 starts action 17. skillCooldown blocks a repeat until
				// tickTimers brings it back to 0.
				applyAction(17, 2);
			}
		} else if (KeyState.wasHeld(8448)) {
			if (inCombat) {
				if (sprites[0][0].stats[1] == 14) {
					sprites[11][0].stats[26] = 0;
					sprites[11][0].stats[27] = 0;
				} else {
					applyAction(118, 2);
				}
			} else {
				// While held, this key keeps requesting action 8 and sets camera.lookAhead to 12.
				applyAction(8, 2);
				camera.lookAhead = 12;
			}
		} else if (KeyState.wasPressed(512)) {
			if (inCombat) {
				if (sprites[0][0].stats[1] == 14) {
					sprites[11][0].stats[26] = 0;
					sprites[11][0].stats[27] = 0;
				} else {
					applyAction(119, 1);
				}
			} else {
				// Dashes in the current facing: stats[2] of 0 picks action 7 and 1 picks action 9,
				// both with direction 2 so the facing stays.
				if (sprites[0][0].stats[2] == 0 && !sprites[0][0].attacking
						&& sprites[0][0].stats[43] > 0) {
					applyAction(7, 2);
				} else if (sprites[0][0].stats[2] == 1 && !sprites[0][0].attacking
						&& sprites[0][0].stats[43] > 0) {
					applyAction(9, 2);
				}
			}
		} else if (KeyState.wasPressed(131072) && sprites[0][0].stats[1] != 14) {
			// Menu keys open the icon menu (state 6) or the pause screen (state 11) unless the
			// player is in state 14. Each screen is created on first use and reused afterwards.
			game.screenState = 3;
			game.actionHandler.state = 6;
			if (game.actionHandler.iconMenu == null) {
				game.actionHandler.iconMenu = game.actionHandler.createScreen(game.actionHandler.uiNames[9]);
			}
			game.actionHandler.bannerSprite = game.actionHandler.iconMenu;
			game.actionHandler.bannerSprite.index = 0;
		} else if (KeyState.wasPressed(65536) && sprites[0][0].stats[1] != 14) {
			game.screenState = 3;
			game.actionHandler.state = 11;
			if (game.actionHandler.pauseScreen == null) {
				game.actionHandler.pauseScreen = game.actionHandler.createScreen(game.actionHandler.uiNames[4]);
			}
			game.actionHandler.bannerSprite = game.actionHandler.pauseScreen;
		}
		// While in state 22, holding this key repeats action 2 on each call, which steps the
		// state-22 animation.
		if (KeyState.wasHeld(4100) && !inCombat && sprites[0][0].stats[1] == 22) {
			applyAction(2, 2);
		}
		// Releasing the first key sends action 0 in combat, when not attacking, in state 22, or
		// when both horizontal keys are released as well.
		if (KeyState.wasReleased(4100)
				&& (inCombat || !sprites[0][0].attacking
						|| KeyState.wasReleased(32832) && KeyState.wasReleased(16400)
						|| sprites[0][0].stats[1] == 22)) {
			applyAction(0, 2);
		}

		// Releasing any action key sends action 0, which changes the player only in the states it
		// lists.
		if (KeyState.wasReleased(32832) || KeyState.wasReleased(16400)
				|| KeyState.wasReleased(8448) || KeyState.wasReleased(2)
				|| KeyState.wasReleased(8) || KeyState.wasReleased(512)
				|| KeyState.wasReleased(128) || KeyState.wasReleased(262176)) {
			applyAction(0, 2);
			// Releasing the look key while not attacking lets the camera slide again.
			if (KeyState.wasReleased(8448) && !sprites[0][0].attacking) {
				camera.sliding = true;
			}
		}
		ready = false;
	}

	/**
	 * direction goes to setDirection: 0 or 1, while 2 keeps the current one. Nothing
	 * happens while the player is in state 14 or 31.
	 */
	public final void applyAction(final int action, final int direction) {
		if (sprites[0][0].stats[1] == 14 || sprites[0][0].stats[1] == 31) {
			return;
		}
		// Action codes change the player by state: 0 stops, 1 and 3 start state 4, 2 grabs or
		// starts state 4, 4 and 6 walk, 5 depends on sprite 1, 7 and 9 dash, 8 enters 24 or 34, 17
		// enters 19, and 111 to 119 steer the ridden sprite.
		switch (action) {
		case 0:
			switch (sprites[0][0].stats[1]) {
			case 3:
			case 20:
			case 23:
			case 30:
			case 34:
				// The player leaves these states for state 0 only when not attacking and with
				// stats[33] at 0, and camera.scrollDelay is then set to 160.
				if (!sprites[0][0].attacking) {
					if (sprites[0][0].stats[33] == 0) {
						sprites[0][0].stats[1] = 0;
						sprites[0][0].stats[30] = 0;
						sprites[0][0].stats[26] = 0;
						sprites[0][0].accelX = 0;
						camera.scrollDelay = 160;
					}
				}
				break;
			case 4:
			case 5:
				if (sprites[0][0].attacking) {
					// While attacking in state 4 or 5, stats[26] drops by 3 per call and stops at
					// 0. Example: 8 becomes 5, then 2, then 0.
					if (sprites[0][0].stats[26] != 0) {
						sprites[0][0].stats[26] -= 3;
						if (sprites[0][0].stats[26] < 0) {
							sprites[0][0].stats[26] = 0;
						}
					}
					sprites[0][0].accelY = 3;
				}
				break;
			case 22:
			case 24:
				if (!sprites[0][0].inSpecial) {
					sprites[0][0].stats[27] = 0;
				}
				break;
			case 26:
			case 27:
				// States 26 and 27 end according to the gauge stats[5]. Above 50 gives state 16,
				// and 1 to 50 gives state 7 with the gauge raised to at least 10. At 0 the state
				// stays. stats[30] restarts in every case, and updateFrameState spends the gauge
				// in state 16.
				if (sprites[0][0].stats[5] > 50) {
					sprites[0][0].stats[1] = 16;
				} else if (sprites[0][0].stats[5] > 0) {
					sprites[0][0].stats[1] = 7;
					if (sprites[0][0].stats[5] < 10) {
						sprites[0][0].stats[5] = 10;
					}
				}
				sprites[0][0].stats[30] = 0;
				break;
			default:
				break;
			}

			// With stats[33] at 1, any stop forces state 0, overriding the choice above.
			if (sprites[0][0].stats[33] == 1) {
				sprites[0][0].stats[1] = 0;
				sprites[0][0].stats[30] = 0;
			}
			if (inCombat) {
				sprites[11][0].stats[26] = 0;
				sprites[11][0].stats[27] = 0;
			}
			break;
		case 1:
		case 3:
			switch (sprites[0][0].stats[1]) {
			case 0:
			case 3:
			case 6:
			case 20:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
			case 28:
			case 30:
			case 32:
			case 33:
			case 34:
				// From these states, with stats[33] and jumpCount both 0, the player enters state
				// 4 with jumpCount 1, stats[27] -19 and accelY 3. doubleJumped is cleared and
				// attacking is set.
				if (sprites[0][0].stats[33] == 0 && sprites[0][0].jumpCount == 0) {
					sprites[0][0].attacking = true;
					sprites[0][0].doubleJumped = false;
					sprites[0][0].stats[1] = 4;
					sprites[0][0].stats[30] = 0;
					sprites[0][0].stats[5] = 0;
					sprites[0][0].jumpCount = 1;
					if (sprites[0][0].onPlatform && sprites[0][0].platformType == 27) {
						sprites[0][0].stats[27] = -15;
					}
					sprites[0][0].stats[27] = -19;
					sprites[0][0].accelY = 3;
				}
				break;
			case 4:
			case 5:
				// doubleJumped marks the second jump as used. It is reset on the first jump and needs
				// stats[42] > 0.
				if (sprites[0][0].stats[42] > 0 && sprites[0][0].attacking && !sprites[0][0].locked
						&& !sprites[0][0].doubleJumped) {
					sprites[0][0].doubleJumped = true;
					sprites[0][0].stats[1] = 21;
					sprites[0][0].stats[30] = 0;
					sprites[0][0].jumpCount = 2;
					sprites[0][0].stats[27] = -19;
					if (sprites[0][0].onPlatform && sprites[0][0].platformType == 27) {
						sprites[0][0].stats[27] = -15;
						sprites[0][0].stats[1] = 4;
						sprites[0][0].jumpCount = 1;
					}
					sprites[0][0].accelY = 3;
				}
				break;
			default:
				break;
			}
			// After the state change, unless the player is in one of the listed states, an
			// attacking and unlocked player gets stats[26] 8 and the requested direction.
			if (sprites[0][0].stats[1] != 7 && sprites[0][0].stats[1] != 8
					&& sprites[0][0].stats[1] != 9 && sprites[0][0].stats[1] != 10
					&& sprites[0][0].stats[1] != 16 && sprites[0][0].stats[1] != 17
					&& sprites[0][0].stats[1] != 26 && sprites[0][0].stats[1] != 27
					&& sprites[0][0].stats[1] != 31) {
				if (sprites[0][0].attacking && !sprites[0][0].locked) {
					sprites[0][0].stats[26] = 8;
					sprites[0][0].accelX = 0;
					sprites[0][0].setDirection(direction);
				}
				// Except in states 11, 14, 18 and 19, this detaches the player from any platform.
				if (sprites[0][0].stats[1] != 11 && sprites[0][0].stats[1] != 14
						&& sprites[0][0].stats[1] != 18 && sprites[0][0].stats[1] != 19) {
					sprites[0][0].onPlatform = false;
					sprites[0][0].inSpecial = false;
					sprites[0][0].platformTicks = 0;
				}
			}
			break;
		case 2:
			// The doubleJumped step runs first, as in actions 1 and 3, but it also zeroes the
			// horizontal speed. Platform type 27 turns it back into state 4 with stats[27] -15.
			if (sprites[0][0].stats[42] > 0 && sprites[0][0].attacking && !sprites[0][0].locked
					&& (sprites[0][0].stats[1] == 4 || sprites[0][0].stats[1] == 5) && !sprites[0][0].doubleJumped) {
				sprites[0][0].doubleJumped = true;
				sprites[0][0].stats[1] = 21;
				sprites[0][0].stats[30] = 0;
				sprites[0][0].jumpCount = 2;
				sprites[0][0].stats[27] = -19;
				if (sprites[0][0].onPlatform && sprites[0][0].platformType == 27) {
					sprites[0][0].stats[27] = -15;
					sprites[0][0].stats[1] = 4;
					sprites[0][0].jumpCount = 1;
				}
				sprites[0][0].stats[26] = 0;
				sprites[0][0].accelX = 0;
				sprites[0][0].accelY = 3;
			}
			if (sprites[0][0].stats[1] != 22 && sprites[0][0].stats[1] != 24 || sprites[0][0].inSpecial) {
				// Outside states 22 and 24, the player grabs when it touches a rideable sprite or,
				// on level types 0, 2 and 3, a row-0 tile. It enters state 22 with stats[27] -4
				// and the jump counters cleared. attachToPlatform is tried first and marks the
				// platform when it succeeds.
				if (!sprites[0][0].inSpecial && sprites[0][0].stats[1] != 18 && sprites[0][0].stats[1] != 19
						&& (attachToPlatform(2)
								|| (level.stageInfo[game.stage][3] == 0 || level.stageInfo[game.stage][3] == 2
										|| level.stageInfo[game.stage][3] == 3)
										&& sprites[0][0].checkTiles(level, actionTable[0], 2, 1))) {
					sprites[0][0].attacking = true;
					sprites[0][0].accelY = 0;
					sprites[0][0].accelX = 0;
					sprites[0][0].stats[1] = 22;
					sprites[0][0].doubleJumped = false;
					sprites[0][0].jumpCount = 0;
					sprites[0][0].stats[30] = 0;
					sprites[0][0].stats[27] = -4;
					sprites[0][0].stats[26] = 0;
				}
			} else {
				// Already in state 22 or 24, the player stays in 22 and frameCounter[0][0] is
				// raised by one. updateSpriteAnim does not count frames in state 22, so each call
				// adds one count to the animation.
				sprites[0][0].attacking = true;
				frameCounter[0][0]++;
				sprites[0][0].stats[1] = 22;
				sprites[0][0].doubleJumped = false;
				sprites[0][0].stats[30] = 0;
				sprites[0][0].stats[27] = -4;
				sprites[0][0].stats[26] = 0;
				sprites[0][0].accelY = 0;
				sprites[0][0].accelX = 0;
				// A row-1 tile off any platform sets inSpecial and calls tickPause. On a platform
				// that attachToPlatform no longer finds, the player returns to state 0.
				if (!sprites[0][0].onPlatform && sprites[0][0].checkTiles(level, actionTable[1], 3, 1)) {
					sprites[0][0].accelY = 0;
					sprites[0][0].accelX = 0;
					sprites[0][0].inSpecial = true;
					sprites[0][0].tickPause();
				}
				if (sprites[0][0].onPlatform && !attachToPlatform(2)) {
					sprites[0][0].stats[1] = 0;
					sprites[0][0].stats[27] = 0;
				}
			}
			// Starts state 4 from the ground when jumpCount is 0 and the state allows it (state 26
			// only with stats[5] above 4). stats[27] is only lowered to -19, so a value already
			// below -19 stays, and platform type 27 sets -15.
			if (sprites[0][0].stats[33] == 0 && sprites[0][0].jumpCount == 0
					&& (sprites[0][0].stats[1] == 0
							|| sprites[0][0].stats[1] == 3
							|| sprites[0][0].stats[1] == 6
							|| sprites[0][0].stats[1] == 20
							|| sprites[0][0].stats[1] == 23
							|| sprites[0][0].stats[1] == 30
							|| sprites[0][0].stats[1] == 26 && sprites[0][0].stats[5] > 4
							|| sprites[0][0].stats[1] == 27
							|| sprites[0][0].stats[1] == 28
							|| sprites[0][0].stats[1] == 32
							|| sprites[0][0].stats[1] == 33
							|| sprites[0][0].stats[1] == 34)) {
				sprites[0][0].attacking = true;
				sprites[0][0].doubleJumped = false;
				sprites[0][0].stats[26] = 0;
				sprites[0][0].stats[1] = 4;
				sprites[0][0].stats[30] = 0;
				sprites[0][0].stats[5] = 0;
				sprites[0][0].accelX = 0;
				sprites[0][0].jumpCount = 1;
				if (sprites[0][0].stats[27] > -19) {
					sprites[0][0].stats[27] = -19;
				}
				if (sprites[0][0].onPlatform && sprites[0][0].platformType == 27) {
					sprites[0][0].stats[27] = -15;
				}
				sprites[0][0].onPlatform = false;
				sprites[0][0].platformTicks = 0;
				sprites[0][0].accelY = 3;
			}
			break;
		case 4:
		case 6:
			// Walks from these states when stats[33] is 0: state 3 with stats[26] 6, and the gauge
			// and inSpecial cleared.
			switch (sprites[0][0].stats[1]) {
			case 0:
			case 3:
			case 6:
			case 20:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
			case 28:
			case 30:
			case 32:
			case 33:
			case 34:
				if (sprites[0][0].stats[33] == 0) {
					sprites[0][0].stats[1] = 3;
					sprites[0][0].stats[30] = 0;
					sprites[0][0].stats[5] = 0;
					sprites[0][0].inSpecial = false;
					sprites[0][0].stats[26] = 6;
				}
				break;
			default:
				break;
			}

			if (sprites[0][0].stats[1] != 7 && sprites[0][0].stats[1] != 8
					&& sprites[0][0].stats[1] != 9 && sprites[0][0].stats[1] != 10
					&& sprites[0][0].stats[1] != 16 && sprites[0][0].stats[1] != 17
					&& sprites[0][0].stats[1] != 26
					&& sprites[0][0].stats[1] != 27
					&& sprites[0][0].stats[1] != 31) {
				// Facing changes only for directions 0 and 1, and not in states 30, 20 or 12.
				if (direction != 2 && sprites[0][0].stats[1] != 30
						&& sprites[0][0].stats[1] != 20
						&& sprites[0][0].stats[1] != 12) {
					sprites[0][0].setDirection(direction);
				}

				if (sprites[0][0].attacking && !sprites[0][0].locked) {
					sprites[0][0].stats[26] = 8;
				}
			}
			// Walking on rideable types 56, 59 and 64 detaches the player; other platforms keep
			// it.
			if (sprites[0][0].onPlatform && (sprites[0][0].platformType == 56 || sprites[0][0].platformType == 59
					|| sprites[0][0].platformType == 64)) {
				sprites[0][0].onPlatform = false;
				sprites[0][0].platformTicks = 0;
			}
			break;
		case 5:
			// Acts only when sprite 1 is parked in state 14. From ground states the player enters
			// state 26; from states 4 and 5 it enters state 7 with stats[5] set to 10.
			switch (sprites[0][0].stats[1]) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 6:
			case 28:
			case 32:
			case 33:
			case 34:
				if (sprites[1] != null && sprites[1][0].stats[1] == 14) {
					sprites[0][0].stats[1] = 26;
					sprites[0][0].stats[30] = 0;
				}
				break;
			case 4:
			case 5:
				if (sprites[1] != null && sprites[1][0].stats[1] == 14) {
					sprites[0][0].stats[1] = 7;
					sprites[0][0].stats[5] = 10;
					sprites[0][0].stats[30] = 0;
				}
				break;
			default:
				break;
			}
			break;
		case 7:
		case 9:
			// Dashes from these states when stats[33] is 0 and the player is not locked. stats[43]
			// of 1 gives state 30 and 2 gives state 20. Other values leave the state but still
			// restart stats[30] and stats[5].
			switch (sprites[0][0].stats[1]) {
			case 0:
			case 3:
			case 6:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
			case 28:
			case 32:
			case 33:
			case 34:
				if (sprites[0][0].stats[33] == 0) {
					if (!sprites[0][0].locked) {
						if (sprites[0][0].stats[43] == 1) {
							sprites[0][0].stats[1] = 30;
						} else if (sprites[0][0].stats[43] == 2) {
							sprites[0][0].stats[1] = 20;
						}
						sprites[0][0].stats[30] = 0;
						sprites[0][0].stats[5] = 0;
						if (direction != 2) {
							sprites[0][0].setDirection(direction);
						}
					}
				}
				break;
			// When already dashing, this re-selects the dash state from stats[43] and restarts
			// stats[30] without turning.
			case 20:
			case 30:
				if (sprites[0][0].stats[33] == 0) {
					if (sprites[0][0].stats[43] == 1) {
						sprites[0][0].stats[1] = 30;
					} else if (sprites[0][0].stats[43] == 2) {
						sprites[0][0].stats[1] = 20;
					}
					sprites[0][0].stats[30] = 0;
				}
				break;
			default:
				break;
			}
			break;
		case 8:
			// In state 22 or 24 outside inSpecial, the player enters state 24 with stats[27] 10. A
			// row-2 tile sets inSpecial. With neither a row-2 nor a row-0 tile, the player returns
			// to state 0, and it also returns to state 0 on a platform that attachToPlatform(8)
			// refuses.
			if ((sprites[0][0].stats[1] == 22 || sprites[0][0].stats[1] == 24) && !sprites[0][0].inSpecial) {
				sprites[0][0].accelY = 0;
				sprites[0][0].accelX = 0;
				sprites[0][0].stats[1] = 24;
				sprites[0][0].jumpCount = 0;
				sprites[0][0].stats[30] = 0;
				sprites[0][0].stats[27] = 10;
				sprites[0][0].stats[26] = 0;
				if (!sprites[0][0].onPlatform && sprites[0][0].checkTiles(level, actionTable[2], 3, 1)) {
					sprites[0][0].inSpecial = true;
					sprites[0][0].accelY = 0;
					sprites[0][0].accelX = 0;
					sprites[0][0].tickPause();
				} else if (!sprites[0][0].onPlatform && !sprites[0][0].checkTiles(level, actionTable[2], 3, 1)
						&& !sprites[0][0].checkTiles(level, actionTable[0], 3, 1)) {
					sprites[0][0].stats[1] = 0;
					sprites[0][0].stats[30] = 0;
				}
				if (sprites[0][0].onPlatform && !attachToPlatform(8)) {
					sprites[0][0].stats[1] = 0;
					sprites[0][0].stats[30] = 0;
				}
			} else if (sprites[0][0].stats[1] != 7 && sprites[0][0].stats[1] != 8
					&& sprites[0][0].stats[1] != 9 && sprites[0][0].stats[1] != 10
					&& sprites[0][0].stats[1] != 16 && sprites[0][0].stats[1] != 17
					&& sprites[0][0].stats[1] != 18 && sprites[0][0].stats[1] != 19
					&& sprites[0][0].stats[1] != 12) {
				// Otherwise, when attachToPlatform(8) fails and the player is inSpecial, on a
				// level type other than 0, 2 or 3, in state 5, or touching no row-0 or row-1 tile,
				// the listed grounded states enter state 34 with scrollDelay 50. A platform or
				// tile hit instead starts state 24.
				if (!attachToPlatform(8) && (sprites[0][0].inSpecial
						|| level.stageInfo[game.stage][3] != 0 && level.stageInfo[game.stage][3] != 2
								&& level.stageInfo[game.stage][3] != 3
						|| sprites[0][0].stats[1] == 5
						|| !sprites[0][0].checkTiles(level, actionTable[1], 3, 1)
								&& !sprites[0][0].checkTiles(level, actionTable[0], 3, 1))) {
					if (sprites[0][0].stats[33] == 0 && (sprites[0][0].stats[1] == 0 || sprites[0][0].stats[1] == 32
							|| sprites[0][0].stats[1] == 26 || sprites[0][0].stats[1] == 27
							|| sprites[0][0].stats[1] == 33)) {
						sprites[0][0].stats[30] = 0;
						sprites[0][0].stats[1] = 34;
						camera.scrollDelay = 50;
					}
				} else {
					sprites[0][0].attacking = true;
					sprites[0][0].accelY = 0;
					sprites[0][0].accelX = 0;
					sprites[0][0].stats[1] = 24;
					sprites[0][0].stats[30] = 0;
					sprites[0][0].stats[27] = 10;
					sprites[0][0].stats[26] = 0;
				}
			}
			break;
		case 10:
			switch (sprites[0][0].stats[1]) {
			case 0:
			case 3:
			case 6:
			case 26:
			case 28:
			case 32:
			case 33:
				if (sprites[0][0].stats[33] == 0 && isBlocked()) {
					sprites[0][0].stats[1] = 23;
					sprites[0][0].stats[30] = 0;
				}
				break;
			default:
				break;
			}
			break;
		case 17:
			switch (sprites[0][0].stats[1]) {
			case 0:
			case 3:
			case 6:
			case 18:
			case 19:
			case 26:
			case 27:
			case 28:
			case 32:
			case 33:
				if (sprites[0][0].stats[33] == 0) {
					// From state 18, stats[37] becomes 0; from the other states it becomes 18.
					// Every path ends in state 19 with skillCooldown 2 and the gauge cleared.
					if (sprites[0][0].stats[1] == 18) {
						skillCooldown = 2;
						sprites[0][0].stats[37] = 0;
					} else {
						skillCooldown = 2;
						sprites[0][0].stats[37] = 18;
					}
					sprites[0][0].stats[5] = 0;
					sprites[0][0].stats[1] = 19;
				}
				break;
			default:
				break;
			}
			break;
		// 111-119 steer the ridden sprite while in combat
		case 111:
		case 113:
			// Steering sets the ridden sprite's speeds to 6 or -6 and turns both it and the
			// player. Actions 112 and 118 change only the vertical speed.
			sprites[11][0].stats[26] = 6;
			sprites[11][0].stats[27] = -6;
			sprites[0][0].setDirection(direction);
			sprites[11][0].setDirection(direction);
			break;
		case 112:
			sprites[11][0].stats[27] = -6;
			break;
		case 114:
		case 116:
			sprites[11][0].stats[26] = 6;
			sprites[0][0].setDirection(direction);
			sprites[11][0].setDirection(direction);
			break;
		case 117:
		case 119:
			sprites[11][0].stats[26] = 6;
			sprites[11][0].stats[27] = 6;
			sprites[0][0].setDirection(direction);
			sprites[11][0].setDirection(direction);
			break;
		case 118:
			sprites[11][0].stats[27] = 6;
			break;
		default:
			break;
		}
	}

	/**
	 * Manages the player's gauge stats[5] and the row-1 sprite that follows the player.
	 * updateFrame calls it after movement, and only when the player is not paused.
	 */
	private void updateFrameState() {
		if (sprites[0][0].stats[1] == 26 || sprites[0][0].stats[1] == 27) {
			// States 26 and 27 fill the gauge by 5 per call, or by 10 when pet 0 is in play, fed
			// and has frameTimers[2] == 1, capped at stats[12]. Example: 97 with a cap of 100
			// becomes 100.
			if (sprites[0][0].stats[5] < sprites[0][0].stats[12]) {
				if (petIndex == 0 && petJoined > 0 && sprites[25][0].stats[5] > 0 && sprites[25][0].frameTimers[2] == 1) {
					sprites[0][0].stats[5] += 10;
				} else {
					sprites[0][0].stats[5] += 5;
				}
				if (sprites[0][0].stats[5] >= sprites[0][0].stats[12]) {
					sprites[0][0].stats[5] = sprites[0][0].stats[12];
				}
			}
		} else if (sprites[0][0].stats[1] == 16) {
			// On the first frame of state 16 the gauge is spent. Above 80 starts sprite 1 in state
			// 30, and 51 to 80 starts it in state 20, each placed from the player's x, width
			// stats[10] and facing. At 50 or below nothing is launched and the gauge stays.
			if (sprites[0][0].stats[30] == 1) {
				if (sprites[0][0].stats[5] > 80) {
					sprites[0][0].stats[37] = 17;
					sprites[1][0].stats[1] = 30;
					sprites[1][0].stats[31] = 14;
					sprites[1][0].stats[30] = 0;
					sprites[1][0].stats[2] = sprites[0][0].stats[2];
					sprites[1][0].placeAt(sprites[0][0].stats[8] - 33 + (sprites[0][0].stats[10]
							+ 19)
							* sprites[1][0].stats[2], sprites[0][0].stats[9] - 7, false);
					sprites[0][0].stats[5] = 0;
				} else if (sprites[0][0].stats[5] > 50) {
					sprites[1][0].stats[1] = 20;
					sprites[0][0].stats[37] = 16;
					sprites[1][0].stats[31] = 23;
					sprites[1][0].stats[30] = 0;
					sprites[0][0].stats[5] = 0;
					sprites[1][0].stats[2] = sprites[0][0].stats[2];
					sprites[1][0].placeAt(sprites[0][0].stats[8] - 16 + (sprites[0][0].stats[10]
							- 14)
							* sprites[1][0].stats[2], sprites[0][0].stats[9] - 12, false);
				}
			}
		} else {

			if (sprites[0][0].stats[1] != 16) {
				// Other states drain the gauge by 2 per call, down to 0.
				sprites[0][0].stats[5] -= 2;
			}
			if (sprites[0][0].stats[5] < 0) {
				sprites[0][0].stats[5] = 0;
			}

			if (sprites[0][0].stats[1] >= 8 && sprites[0][0].stats[1] <= 11) {
				// mirror the parent
				sprites[1][0].stats[9] = sprites[0][0].stats[9];
				// In states 8 to 11, sprite 1 copies the player's state, facing and y, and its x
				// is offset by the width difference. Example: player x 100 and width 30, sprite 1
				// width 20, facing 1 gives 99 + (30 - 20 + 2) = 111.
				sprites[1][0].stats[1] = sprites[0][0].stats[1];
				sprites[1][0].stats[2] = sprites[0][0].stats[2];
				sprites[1][0].stats[8] = sprites[0][0].stats[8] - 1
						+ (sprites[0][0].stats[10] - sprites[1][0].stats[10] + 2)
						* sprites[1][0].stats[2];
				sprites[1][0].stats[26] = 0;
				sprites[1][0].accelX = 0;
				if (sprites[1][0].stats[31] > 13) {
					sprites[1][0].stats[31] = 0;
				}
				// On the first frame of state 11, sprite 1 uses state 8 instead. Otherwise, an
				// empty gauge forces the player into state 11 with stats[30] 1.
				if (sprites[0][0].stats[1] == 11 && sprites[0][0].stats[30] == 1) {
					sprites[1][0].stats[1] = 8;
				} else {
					if (sprites[0][0].stats[5] <= 0) {
						if (sprites[0][0].stats[1] != 11) {
							sprites[0][0].stats[1] = 11;
							sprites[0][0].stats[30] = 1;
						}
					}
				}
			} else if (sprites[1][0].stats[1] >= 8 && sprites[1][0].stats[1] <= 10) {
				// Once the player leaves states 8 to 11, a sprite 1 still in states 8 to 10 moves
				// to state 11.
				sprites[1][0].stats[1] = 11;
				sprites[1][0].stats[30] = 0;
			}
		}
	}

	private static boolean isBlocked() {
		return false;
	}

	/**
	 * Starts and steers companion and helper sprites from their parents' states and frame
	 * counters. Parent rows are null-checked, but a parent's companion row is used directly
	 * because allocateSprites always creates it together with the parent.
	 */
	private void updateNpcStates() {
		int j2;
		if (sprites[3] != null) {
			for (j2 = 0; j2 < sprites[3].length; j2++) {
				switch (sprites[3][j2].stats[1]) {
				case 8:
					// At frame 3 of state 8, a type-3 sprite launches the first parked type-31
					// sprite at its own height and x + direction * 63 - 36, with stats[3] and
					// stats[46] of 20. Example: x 100 facing 1 gives 127; facing 0 gives 64.
					if (sprites[3][j2].stats[30] == 3) {
						final int dir = sprites[3][j2].stats[2];
						if (sprites[31] != null) {
							for (int j3 = 0; j3 < sprites[31].length; j3++) {
								if (sprites[31][j3].stats[1] == 14) {
									sprites[31][j3].stats[8] = sprites[3][j2].stats[8]
											+ dir * 63 - 36;
									sprites[31][j3].stats[9] = sprites[3][j2].stats[9];
									sprites[31][j3].stats[1] = 7;
									sprites[31][j3].stats[3] = 20;
									sprites[31][j3].stats[46] = 20;
									sprites[31][j3].stats[30] = 0;
									sprites[31][j3].stats[31] = 2;
									break;
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
		if (sprites[4] != null) {
			for (j2 = 0; j2 < sprites[4].length; j2++) {
				// updateFrame caps stats[29] at the state's frame limit, so this condition can
				// hold on several frames. Only a type-36 slot not already in state 8 is reused.
				if (sprites[4][j2].stats[1] == 8 && sprites[4][j2].stats[29] == 6) {
					for (int j3 = 0; j3 < sprites[36].length; j3++) {
						if (sprites[36][j3].stats[1] != 8) {
							sprites[36][j3].stats[1] = 8;
							sprites[36][j3].stats[31] = 0;
							sprites[36][j3].stats[2] = sprites[4][j2].stats[2];
							sprites[36][j3].placeAt(sprites[4][j2].stats[8] - 4
									+ sprites[4][j2].stats[2] * 24, sprites[4][j2].stats[9], false);
							sprites[36][j3].stats[30] = 0;
							break;
						}
					}
				}
			}
		}
		if (sprites[7] != null) {
			for (j2 = 0; j2 < sprites[7].length; j2++) {
				// The type-29 sprite follows a type-7 sprite in state 9, leaving state 14 first if
				// parked. With several type-7 sprites in state 9, the last one in the row decides
				// its position.
				if (sprites[7][j2].stats[1] == 9) {
					if (sprites[29][0].stats[1] == 14) {
						sprites[29][0].stats[1] = 9;
					}
					sprites[29][0].stats[2] = sprites[7][j2].stats[2];
					sprites[29][0].placeAt(sprites[7][j2].stats[8], sprites[7][j2].stats[9], false);
				}
			}
		}

		if (sprites[13] != null) {
			for (j2 = 0; j2 < sprites[13].length; j2++) {
				// At frame 11 of state 10, a visible type-13 sprite starts the type-34 sprite, if
				// it is parked, 9 to the right and 22 down from itself.
				if (sprites[13][j2].inView && sprites[13][j2].stats[1] == 10
						&& sprites[13][j2].stats[30] == 11) {
					if (sprites[34][0].stats[1] == 14) {
						sprites[34][0].stats[2] = sprites[13][j2].stats[2];
						sprites[34][0].stats[1] = 8;
						sprites[34][0].stats[30] = 0;
						sprites[34][0].stats[31] = 1;
						sprites[34][0].placeAt(sprites[13][j2].stats[8] + 9,
								sprites[13][j2].stats[9] + 22, false);
					}
				}
			}
		}
		if (sprites[15] != null) {
			for (j2 = 0; j2 < sprites[15].length; j2++) {
				// At frame 7 of state 8, a type-15 sprite starts the type-28 sprite with the same
				// slot index at x - 4 + direction * 38 and y - 14.
				if (sprites[15][j2].inView && sprites[15][j2].stats[1] == 8
						&& sprites[15][j2].stats[30] == 7) {
					if (sprites[28][j2].stats[1] == 14) {
						sprites[28][j2].stats[1] = 8;
						sprites[28][j2].stats[30] = 0;
						sprites[28][j2].stats[2] = sprites[15][j2].stats[2];
						sprites[28][j2].stats[8] = sprites[15][j2].stats[8] - 4
								+ sprites[15][j2].stats[2] * 38;
						sprites[28][j2].stats[9] = sprites[15][j2].stats[9] - 14;
						break;
					}
				}
			}
		}
		if (sprites[18] != null) {
			for (j2 = 0; j2 < sprites[18].length; j2++) {
				// Type 18 modes come from stats[24]; mode 4 is the pair owned by type 22. In view,
				// frame 1 of state 12 or 9 starts the type-33 sprite if it is parked.
				if (sprites[18][j2].inView && sprites[18][j2].stats[24] != 4 && sprites[33] != null) {
					if (sprites[33][0].stats[1] == 14) {
						if ((sprites[18][j2].stats[1] == 12 || sprites[18][j2].stats[1] == 9)
								&& sprites[18][j2].stats[30] == 1) {
							sprites[33][0].stats[1] = 8;
							sprites[33][0].stats[31] = 0;
							sprites[33][0].stats[30] = 0;
							sprites[33][0].placeAt(sprites[18][j2].stats[8] - 10,
									sprites[18][j2].stats[9] + 20, false);
						}
					}
				} else if (sprites[18][j2].stats[1] == 18 && sprites[18][j2].stats[24] != 4
						&& sprites[18][j2].stats[30] >= 10) {
					// Out of view, after at least 10 frames in state 18, a sprite between one and
					// two view widths right of the camera comes back. Mode 0 returns to state 7
					// only when its y is smaller than the player's. Other modes return to state
					// 16, and mode 1 also gets a random y at least 50 inside the view.
					if (sprites[18][j2].stats[8] > camera.cameraX + camera.viewWidth
							&& sprites[18][j2].stats[8] < camera.cameraX + camera.viewWidth * 2 && !sprites[18][j2].inView) {
						if (sprites[18][j2].stats[24] == 0) {
							if (sprites[18][j2].stats[9] < sprites[0][0].stats[9]) {
								sprites[18][j2].stats[1] = 7;
							}
						} else {
							sprites[18][j2].stats[1] = 16;
							if (sprites[18][j2].stats[24] == 1) {
								sprites[18][j2].stats[9] = sprites[18][j2].randomInRange(
										camera.cameraY + 50, camera.cameraY + camera.viewHeight - 50);
							}
						}
					}
				}
				if (sprites[18][j2].inView && sprites[18][j2].stats[1] == 16
						&& sprites[18][j2].stats[24] >= 2) {
					// Mode 2 moves at 3 on both axes, with the vertical speed negated when its y
					// is past the view's middle. It starts only once stats[27] is 0 and the sprite
					// is more than 10 inside the right edge.
					if (sprites[18][j2].stats[24] == 2) {
						if (sprites[18][j2].stats[27] == 0
								&& sprites[18][j2].stats[8] < camera.cameraX + camera.viewWidth - 10) {
							sprites[18][j2].stats[26] = 3;
							sprites[18][j2].stats[27] = sprites[18][j2].stats[26];
							if (sprites[18][j2].stats[9] > camera.cameraY + camera.viewHeight / 2) {
								sprites[18][j2].stats[27] = -sprites[18][j2].stats[26];
							}
						}
					} else if (sprites[18][j2].stats[24] == 3) {
						if (sprites[18][j2].stats[27] == 0
								&& sprites[18][j2].stats[8] < camera.cameraX + camera.viewWidth - 10) {
							sprites[18][j2].stats[26] = 3;
							// aim the vertical speed at the player, from 3 px or more away
							if (Math.abs(sprites[18][j2].stats[8] - sprites[0][0].stats[8]) >= sprites[18][j2].stats[26]) {
								// Example: sprite at x 190, y 220, player at x 100, y 200, speed
								// 3: (190 - 100) / 3 = 30 steps, and (200 - 10 - 220) / 30 = -1
								// per frame. Integer division truncates, and the 3-pixel check
								// above keeps the step count from being 0.
								sprites[18][j2].stats[27] = (sprites[0][0].stats[9] - 10 - sprites[18][j2].stats[9])
										/ ((sprites[18][j2].stats[8] - sprites[0][0].stats[8]) / sprites[18][j2].stats[26]);
							}
						}
					}
				}

				if (sprites[18][j2].stats[24] == 4) {
					// Mode 4 aims like mode 3 but at speed 4: facing 0 from inside the right edge,
					// facing 1 from past the left edge, with the x difference taken in the
					// facing's order. In state 18 it is instead put back in state 16 at a random
					// height, on the edge its facing starts from.
					if (sprites[18][j2].stats[27] == 0 && sprites[18][j2].stats[1] == 16) {
						sprites[18][j2].stats[26] = 4;
						if (sprites[18][j2].stats[2] == 0
								&& sprites[18][j2].stats[8] < camera.cameraX + camera.viewWidth - 10
								&& Math.abs(sprites[18][j2].stats[8] - sprites[0][0].stats[8]) >= sprites[18][j2].stats[26]) {
							sprites[18][j2].stats[27] = (sprites[0][0].stats[9] - 10 - sprites[18][j2].stats[9])
									/ ((sprites[18][j2].stats[8] - sprites[0][0].stats[8]) / sprites[18][j2].stats[26]);
						} else if (sprites[18][j2].stats[2] == 1
								&& sprites[18][j2].stats[8] > camera.cameraX + 10
								&& Math.abs(sprites[18][j2].stats[8] - sprites[0][0].stats[8]) >= sprites[18][j2].stats[26]) {
							sprites[18][j2].stats[27] = (sprites[0][0].stats[9] - 10 - sprites[18][j2].stats[9])
									/ ((sprites[0][0].stats[8] - sprites[18][j2].stats[8]) / sprites[18][j2].stats[26]);
						}
					} else if (sprites[18][j2].stats[1] == 18) {
						sprites[18][j2].stats[1] = 16;
						sprites[18][j2].stats[9] = sprites[18][j2].randomInRange(camera.cameraY + 80,
								camera.cameraY + camera.viewHeight - 100);
						if (sprites[18][j2].stats[2] == 0) {
							sprites[18][j2].stats[8] = camera.cameraX + camera.viewWidth;
						} else {
							sprites[18][j2].stats[8] = camera.cameraX - 10;
						}
					}

					if (sprites[18][j2].stats[1] != 14) {
						// Leaving the view by more than 30 on the left while facing 0, or by more
						// than 10 on the right while facing 1, parks it in state 14.
						if (sprites[18][j2].stats[2] == 0
								&& sprites[18][j2].stats[8] < camera.cameraX - 30 || sprites[18][j2].stats[2] == 1
								&& sprites[18][j2].stats[8] > camera.cameraX + camera.viewWidth + 10) {
							sprites[18][j2].stats[1] = 14;
							continue;
						}
					}
				}
			}
		}

		if (sprites[20] != null) {
			// A type-20 sprite in state 14 parks all six type-39 sprites. In state 8 it sets
			// stats[24] to 1 and, when slot 0 is parked, launches slots 0 and 1. Slot 4 is added
			// once stats[3] is below half of stats[7].
			if (sprites[20][0].stats[1] == 14) {
				sprites[39][0].stats[1] = 14;
				sprites[39][1].stats[1] = 14;
				sprites[39][2].stats[1] = 14;
				sprites[39][3].stats[1] = 14;
				sprites[39][4].stats[1] = 14;
				sprites[39][5].stats[1] = 14;
			} else if (sprites[20][0].stats[1] == 8) {
				sprites[20][0].stats[24] = 1;
				if (sprites[39][0].stats[1] == 14) {
					sprites[39][0].stats[1] = 8;
					sprites[39][1].stats[1] = 8;
					sprites[39][0].stats[30] = 0;
					sprites[39][1].stats[30] = 0;
					// setSpriteTrack gives each launched sprite a random speed. Slot 1 gets
					// randomInRange(0, 6) - 2. Slot 0 gets randomInRange(1, 6) + 2 below half,
					// otherwise randomInRange(2, 10) + 2, or (8, 10) + 2 on screenState 7.
					setSpriteTrack(39, 1, sprites[20][0].stats[8] - 8,
							sprites[20][0].stats[9] + 16, 0, 6, -2);
					if (sprites[20][0].stats[3] < sprites[20][0].stats[7] / 2) {
						setSpriteTrack(39, 0, sprites[20][0].stats[8] - 35,
								sprites[20][0].stats[9] - 18, 1, 6, 2);

						sprites[39][4].stats[1] = 8;
						sprites[39][4].stats[30] = 0;
						setSpriteTrack(39, 4, sprites[20][0].stats[8] - 35,
								sprites[20][0].stats[9] - 18, 7, 11, 2);

					} else {
						if (game.screenState == 7) {
							setSpriteTrack(39, 0, sprites[20][0].stats[8] - 35,
									sprites[20][0].stats[9] - 18, 8, 10, 2);

						} else {
							setSpriteTrack(39, 0, sprites[20][0].stats[8] - 35,
									sprites[20][0].stats[9] - 18, 2, 10, 2);
						}
					}

				}
			} else if (sprites[20][0].stats[1] == 10) {
				// State 10 reacts to the player's first two frames of state 31: the boss enters
				// state 17, camera.animating is set and the HUD is hidden.
				if (sprites[0][0].stats[1] == 31 && sprites[0][0].stats[30] < 2) {
					sprites[20][0].stats[1] = 17;
					sprites[20][0].stats[30] = 0;
					camera.animating = true;
					game.showHud = false;
				}
			} else if (sprites[20][0].stats[1] == 30) {
				// State 30 launches the second set, slots 2, 3 and 5, when slot 2 is parked.
				// Otherwise it relaunches the first set if slot 0 is parked.
				if (sprites[39][2].stats[1] == 14) {
					sprites[39][2].stats[1] = 8;
					sprites[39][3].stats[1] = 8;
					sprites[39][2].stats[30] = 0;
					sprites[39][3].stats[30] = 0;
					setSpriteTrack(39, 3, sprites[20][0].stats[8] - 8,
							sprites[20][0].stats[9] + 16, 0, 6, -2);
					if (sprites[20][0].stats[3] < sprites[20][0].stats[7] / 2) {
						setSpriteTrack(39, 2, sprites[20][0].stats[8] - 35,
								sprites[20][0].stats[9] - 18, 1, 6, 2);

						sprites[39][5].stats[1] = 8;
						sprites[39][5].stats[30] = 0;
						setSpriteTrack(39, 5, sprites[20][0].stats[8] - 35,
								sprites[20][0].stats[9] - 18, 7, 11, 2);

					} else {
						if (game.screenState == 7) {
							setSpriteTrack(39, 2, sprites[20][0].stats[8] - 35,
									sprites[20][0].stats[9] - 18, 7, 10, 2);

						} else {
							setSpriteTrack(39, 2, sprites[20][0].stats[8] - 35,
									sprites[20][0].stats[9] - 18, 2, 10, 2);
						}
					}
				} else if (sprites[39][0].stats[1] == 14) {
					sprites[39][0].stats[1] = 8;
					sprites[39][1].stats[1] = 8;
					sprites[39][0].stats[30] = 0;
					sprites[39][1].stats[30] = 0;
					setSpriteTrack(39, 1, sprites[20][0].stats[8] - 8,
							sprites[20][0].stats[9] + 16, 0, 6, -2);
					if (sprites[20][0].stats[3] < sprites[20][0].stats[7] / 2) {
						setSpriteTrack(39, 0, sprites[20][0].stats[8] - 35,
								sprites[20][0].stats[9] - 18, 1, 6, 2);

						sprites[39][4].stats[1] = 8;
						sprites[39][4].stats[30] = 0;
						setSpriteTrack(39, 4, sprites[20][0].stats[8] - 35,
								sprites[20][0].stats[9] - 18, 7, 11, 2);

					} else {
						setSpriteTrack(39, 0, sprites[20][0].stats[8] - 35,
								sprites[20][0].stats[9] - 18, 2, 10, 2);

					}
				}
			}
		}

		if (sprites[21] != null) {
			// A type-21 sprite sets stats[24] to 1 below a third of stats[7]. At frame 15 it fires
			// into whichever of the two type-32 slots is parked, slot 0 first, at x + 2 +
			// direction * 20.
			if (sprites[21][0].stats[3] < sprites[21][0].stats[7] / 3) {
				sprites[21][0].stats[24] = 1;
			} else {
				sprites[21][0].stats[24] = 0;
			}

			if (sprites[21][0].stats[31] == 15) {
				if (sprites[32][0].stats[1] == 14) {
					sprites[32][0].stats[1] = 8;
					sprites[32][0].stats[9] = sprites[21][0].stats[9];
					sprites[32][0].stats[8] = sprites[21][0].stats[8] + 2 + sprites[21][0].stats[2]
							* 20;
					sprites[32][0].stats[2] = sprites[21][0].stats[2];
				} else if (sprites[32][1].stats[1] == 14) {
					sprites[32][1].stats[1] = 8;
					sprites[32][1].stats[9] = sprites[21][0].stats[9];
					sprites[32][1].stats[8] = sprites[21][0].stats[8] + 2 + sprites[21][0].stats[2]
							* 20;
					sprites[32][1].stats[2] = sprites[21][0].stats[2];
				}
			}
		}
		if (sprites[24] != null) {

			// The phase in stats[24] comes from stats[3] against stats[7]. Example: with stats[7]
			// 90, stats[3] 50 gives 0, 40 gives 1 and 25 gives 2.
			if (sprites[24][0].stats[3] < sprites[24][0].stats[7] / 2) {
				sprites[24][0].stats[24] = 1;
				if (sprites[24][0].stats[3] < sprites[24][0].stats[7] / 3) {
					sprites[24][0].stats[24] = 2;
				}
			} else {
				sprites[24][0].stats[24] = 0;
			}

			if (sprites[24][0].stats[1] == 8) {
				// Frame 15 of state 8 drops the type-10 sprite at the top of the view, 22 left of
				// the player, and lines the type-52 sprite up with the player's x.
				if (sprites[24][0].stats[30] == 15) {
					sprites[10][0].stats[1] = 31;
					sprites[10][0].stats[26] = 0;
					sprites[10][0].stats[8] = sprites[0][0].stats[8] - 22;
					sprites[10][0].stats[9] = camera.cameraY + 20;
					sprites[10][0].stats[30] = 0;
					sprites[52][0].stats[8] = sprites[0][0].stats[8];
				}
			} else if (sprites[24][0].stats[1] == 9) {
				if (sprites[52][0].stats[1] == 14) {
					sprites[52][0].stats[1] = 8;
					sprites[52][0].stats[9] = camera.cameraY + 226 + 20;
				}
			} else if (sprites[24][0].stats[1] == 10) {
				// State 10 holds shot 0 at x + 25, y - 11 from frame 5 and aims it at the player
				// on frame 25. In phase 2, shots 3 and 4 are added around it, and shots 5 to 8 are
				// placed ready for later volleys.
				if (sprites[24][0].stats[30] > 4) {
					sprites[53][0].stats[1] = 0;
					sprites[53][0].placeAt(sprites[24][0].stats[8] + 25, sprites[24][0].stats[9] - 11, false);

					if (sprites[24][0].stats[30] == 25) {
						sprites[53][0].computeVelocityTo(sprites[0][0].stats[8] + 14, sprites[53][0].stats[8] + 10,
								sprites[0][0].stats[9] - 20, sprites[53][0].stats[9] - 10);
						if (sprites[24][0].stats[24] > 1) {
							sprites[53][3].stats[1] = 0;
							sprites[53][3].placeAt(sprites[24][0].stats[8] + 25, sprites[24][0].stats[9] - 11,
									false);
							sprites[53][4].stats[1] = 0;
							sprites[53][4].placeAt(sprites[24][0].stats[8] + 25, sprites[24][0].stats[9] - 11,
									false);
							// spread the two side shots around the main one
							if (Math.abs(sprites[53][0].velocityX) < 20000) {
								// A velocity magnitude under 20000 counts as small. When the aimed
								// shot's x speed is small, the side shots split by 60000 in x and
								// get 30000 less in y. When its y speed is small, they split in y
								// instead. Otherwise both axes split by 50000.
								sprites[53][3].velocityX = sprites[53][0].velocityX - 60000;
								sprites[53][4].velocityX = sprites[53][0].velocityX + 60000;
								sprites[53][3].velocityY = sprites[53][0].velocityY - 30000;
								sprites[53][4].velocityY = sprites[53][0].velocityY - 30000;
							} else if (Math.abs(sprites[53][0].velocityY) < 20000) {
								sprites[53][3].velocityX = sprites[53][0].velocityX - 30000;
								sprites[53][4].velocityX = sprites[53][0].velocityX - 30000;
								sprites[53][3].velocityY = sprites[53][0].velocityY - 60000;
								sprites[53][4].velocityY = sprites[53][0].velocityY + 60000;
							} else {
								sprites[53][3].velocityX = sprites[53][0].velocityX + 50000;
								sprites[53][4].velocityX = sprites[53][0].velocityX - 50000;
								sprites[53][3].velocityY = sprites[53][0].velocityY - 50000;
								sprites[53][4].velocityY = sprites[53][0].velocityY + 50000;
							}
							sprites[53][5].stats[1] = 0;
							sprites[53][5].placeAt(sprites[24][0].stats[8] + 25, sprites[24][0].stats[9] - 11,
									false);
							sprites[53][6].stats[1] = 0;
							sprites[53][6].placeAt(sprites[24][0].stats[8] + 25, sprites[24][0].stats[9] - 11,
									false);
							sprites[53][7].stats[1] = 0;
							sprites[53][7].placeAt(sprites[24][0].stats[8] + 25, sprites[24][0].stats[9] - 11,
									false);
							sprites[53][8].stats[1] = 0;
							sprites[53][8].placeAt(sprites[24][0].stats[8] + 25, sprites[24][0].stats[9] - 11,
									false);
						}
					}
				}
			} else if (sprites[24][0].stats[1] == 20) {
				// State 20 runs a timed sequence on stats[30]. Frame 1 releases the first volley
				// from state 0 to 7 and, from phase 1 on, places shots 1 and 2. Frame 9 aims shot
				// 1 and spreads shots 5 and 6, and frame 16 releases them. Frame 24 aims shot 2
				// and spreads shots 7 and 8, and frame 31 releases them.
				switch (sprites[24][0].stats[30]) {
				case 1:
					if (sprites[53][0].stats[1] == 0) {
						sprites[53][0].stats[1] = 7;
						sprites[53][0].stats[30] = 0;
					}
					if (sprites[53][3].stats[1] == 0) {
						sprites[53][3].stats[1] = 7;
						sprites[53][3].stats[30] = 0;

						sprites[53][4].stats[1] = 7;
						sprites[53][4].stats[30] = 0;
					}
					if (sprites[24][0].stats[24] > 0) {
						sprites[53][1].stats[1] = 0;
						sprites[53][1].placeAt(sprites[24][0].stats[8] + 25,
								sprites[24][0].stats[9] - 11, false);
						sprites[53][2].stats[1] = 0;
						sprites[53][2].placeAt(sprites[24][0].stats[8] + 25,
								sprites[24][0].stats[9] - 11, false);
					}
					break;
				case 9:
					sprites[53][1].computeVelocityTo(sprites[0][0].stats[8] + 14,
							sprites[53][1].stats[8] + 10, sprites[0][0].stats[9] - 20,
							sprites[53][1].stats[9] - 10);

					if (sprites[53][5].stats[1] == 0) {
						if (Math.abs(sprites[53][1].velocityX) < 20000) {
							sprites[53][5].velocityX = sprites[53][1].velocityX - 60000;
							sprites[53][6].velocityX = sprites[53][1].velocityX + 60000;
							sprites[53][5].velocityY = sprites[53][1].velocityY - 30000;
							sprites[53][6].velocityY = sprites[53][1].velocityY - 30000;
						} else if (Math.abs(sprites[53][1].velocityY) < 20000) {
							sprites[53][5].velocityX = sprites[53][1].velocityX - 30000;
							sprites[53][6].velocityX = sprites[53][1].velocityX - 30000;
							sprites[53][5].velocityY = sprites[53][1].velocityY - 60000;
							sprites[53][6].velocityY = sprites[53][1].velocityY + 60000;
						} else {
							sprites[53][5].velocityX = sprites[53][1].velocityX + 50000;
							sprites[53][6].velocityX = sprites[53][1].velocityX - 50000;
							sprites[53][5].velocityY = sprites[53][1].velocityY - 50000;
							sprites[53][6].velocityY = sprites[53][1].velocityY + 50000;
						}
					}
					break;
				case 16:
					if (sprites[53][1].stats[1] == 0) {
						sprites[53][1].stats[1] = 7;
						sprites[53][1].stats[30] = 0;
					}
					if (sprites[53][5].stats[1] == 0) {
						sprites[53][5].stats[1] = 7;
						sprites[53][5].stats[30] = 0;

						sprites[53][6].stats[1] = 7;
						sprites[53][6].stats[30] = 0;
					}
					break;
				case 24:
					sprites[53][2].computeVelocityTo(sprites[0][0].stats[8] + 14,
							sprites[53][2].stats[8] + 10, sprites[0][0].stats[9] - 20,
							sprites[53][2].stats[9] - 10);

					if (sprites[53][7].stats[1] == 0) {
						if (Math.abs(sprites[53][2].velocityX) < 20000) {
							sprites[53][7].velocityX = sprites[53][2].velocityX - 60000;
							sprites[53][8].velocityX = sprites[53][2].velocityX + 60000;
							sprites[53][7].velocityY = sprites[53][2].velocityY - 30000;
							sprites[53][8].velocityY = sprites[53][2].velocityY - 30000;
						} else if (Math.abs(sprites[53][2].velocityY) < 20000) {
							sprites[53][7].velocityX = sprites[53][2].velocityX - 30000;
							sprites[53][8].velocityX = sprites[53][2].velocityX - 30000;
							sprites[53][7].velocityY = sprites[53][2].velocityY - 60000;
							sprites[53][8].velocityY = sprites[53][2].velocityY + 60000;
						} else {
							sprites[53][7].velocityX = sprites[53][2].velocityX + 50000;
							sprites[53][8].velocityX = sprites[53][2].velocityX - 50000;
							sprites[53][7].velocityY = sprites[53][2].velocityY - 50000;
							sprites[53][8].velocityY = sprites[53][2].velocityY + 50000;
						}
					}
					break;
				case 31:
					if (sprites[53][2].stats[1] == 0) {
						sprites[53][2].stats[1] = 7;
						sprites[53][2].stats[30] = 0;
					}
					if (sprites[53][7].stats[1] == 0) {
						sprites[53][7].stats[1] = 7;
						sprites[53][7].stats[30] = 0;

						sprites[53][8].stats[1] = 7;
						sprites[53][8].stats[30] = 0;
					}
					break;
				default:
					break;
				}

			} else if (sprites[24][0].stats[1] == 13) {
				// State 13 parks the type-10 sprite, the type-52 sprite and all type-53 sprites.
				sprites[10][0].stats[1] = 14;
				sprites[52][0].stats[1] = 14;
				for (int j3 = 0; j3 < sprites[53].length; j3++) {
					sprites[53][j3].stats[1] = 14;
				}
			}
		}

		// the second pet chases and attacks the chosen target
		if (sprites[26] != null && petIndex == 1) {
			if (hasTarget) {
				sprites[26][0].chasing = false;
				// A target that leaves view is dropped. The chase below runs only while the pet is
				// in chase state 19, 32 or 33.
				if (!sprites[targetType][targetSlot].inView) {
					hasTarget = false;
				} else if (sprites[26][0].stats[1] == 19 || sprites[26][0].stats[1] == 32
						|| sprites[26][0].stats[1] == 33) {
					// The pet attacks when its x lies between 50 left of the target's x and 20
					// past the target's right side, and its y is inside the target's vertical
					// extent. It then enters state 29 + stats[24], sets the cooldown to 100 and
					// releases the target. Otherwise it steers toward the target's right side when
					// facing 0, or toward 40 left of it when facing 1.
					if (sprites[26][0].stats[8] <= sprites[targetType][targetSlot].stats[8]
							+ sprites[targetType][targetSlot].stats[10] + 20
							&& sprites[26][0].stats[8] > sprites[targetType][targetSlot].stats[8] - 50) {
						if (sprites[targetType][targetSlot].stats[9]
								- sprites[targetType][targetSlot].stats[11] < sprites[26][0].stats[9]
								&& sprites[targetType][targetSlot].stats[9] > sprites[26][0].stats[9]) {
							sprites[26][0].stats[1] = 29 + sprites[26][0].stats[24];
							sprites[26][0].stats[30] = 0;
							targetCooldown = 100;
							hasTarget = false;
						} else if (sprites[26][0].stats[2] == 0) {
							sprites[26][0].computeVelocityTo(
									sprites[targetType][targetSlot].stats[8] + sprites[targetType][targetSlot].stats[10] + 14,
									sprites[26][0].stats[8] + 15,
									sprites[targetType][targetSlot].stats[9] - sprites[targetType][targetSlot].stats[11] + 5,
									sprites[26][0].stats[9] - 15);
							sprites[26][0].chasing = true;
						} else {
							sprites[26][0].computeVelocityTo(sprites[targetType][targetSlot].stats[8] - 40,
									sprites[26][0].stats[8] + 15,
									sprites[targetType][targetSlot].stats[9] - sprites[targetType][targetSlot].stats[11] + 5,
									sprites[26][0].stats[9] - 15);
							sprites[26][0].chasing = true;
						}
					} else if (sprites[26][0].stats[8] > sprites[targetType][targetSlot].stats[8]
							+ sprites[targetType][targetSlot].stats[10] + 14) {
						// Outside that window, the pet turns toward the target: facing 0 when it
						// is right of the target, facing 1 when it is more than 40 left of it.
						sprites[26][0].stats[2] = 0;
						sprites[26][0].computeVelocityTo(
								sprites[targetType][targetSlot].stats[8] + sprites[targetType][targetSlot].stats[10] + 14,
								sprites[26][0].stats[8] + 15,
								sprites[targetType][targetSlot].stats[9] - sprites[targetType][targetSlot].stats[11] + 5,
								sprites[26][0].stats[9] - 15);
					} else if (sprites[26][0].stats[8] < sprites[targetType][targetSlot].stats[8] - 40) {
						sprites[26][0].stats[2] = 1;
						sprites[26][0].computeVelocityTo(sprites[targetType][targetSlot].stats[8] - 40,
								sprites[26][0].stats[8] + 15,
								sprites[targetType][targetSlot].stats[9] - sprites[targetType][targetSlot].stats[11] + 5,
								sprites[26][0].stats[9] - 15);
					}
				}
			} else {
				sprites[26][0].chasing = false;
				// Without a target, a pet in a chase state returns to state 7 + stats[25].
				if (sprites[26][0].stats[1] == 19 || sprites[26][0].stats[1] == 32
						|| sprites[26][0].stats[1] == 33) {
					sprites[26][0].stats[1] = 7 + sprites[26][0].stats[25];
					sprites[26][0].stats[30] = 0;
				}
			}
		}

		if (sprites[49] != null) {
			for (int i = 0; i < sprites[49].length; i++) {
				// A type-49 sprite in state 8 unlocks, by setting stats[33] to 0, every unparked
				// type-66 sprite that shares its nonzero id in stats[24]. Back in state 0, it
				// relocks only those still in state 0.
				if (sprites[49][i].stats[1] == 8 && sprites[49][i].stats[24] != 0) {
					if (sprites[66] != null) {
						for (j2 = 0; j2 < sprites[66].length; j2++) {
							if (sprites[66][j2].stats[1] != 14
									&& sprites[66][j2].stats[24] == sprites[49][i].stats[24]) {
								sprites[66][j2].stats[33] = 0;
							}
						}
					}
				} else if (sprites[49][i].stats[1] == 0 && sprites[49][i].stats[24] != 0) {
					if (sprites[66] != null) {
						for (j2 = 0; j2 < sprites[66].length; j2++) {
							if (sprites[66][j2].stats[1] != 14
									&& sprites[66][j2].stats[24] == sprites[49][i].stats[24]) {
								if (sprites[66][j2].stats[1] == 0) {
									sprites[66][j2].stats[33] = 1;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Per-frame logic the controller adds on top of each sprite's own ai: effects for the player,
	 * overlay icons and more parent-companion links. updateFrame calls it after the player's
	 * animation.
	 */
	private void updateStateMachine() {
		if (sprites[0] != null && sprites[0][0].stats[33] == 0) {
			switch (sprites[0][0].stats[1]) {
			case 6:
				// Effects are spawned only when the player's stats[33] is 0. Example: state 20 on
				// level type 0, facing 1, spawns on even stats[30] frames at x + 32 - 48 = x - 16;
				// facing 0 spawns at x + 32.
				if (level.stageInfo[game.stage][3] == 0 && sprites[0][0].stoodOnSolid) {
					dispatchEffect(new int[] { 2, 0, 0, sprites[0][0].stats[8] + 32,
							sprites[0][0].stats[9], 12, 10, 1 });
				}
				break;
			case 20:
			case 30:
				if (level.stageInfo[game.stage][3] == 0) {
					if (sprites[0][0].stoodOnSolid) {
						if (sprites[0][0].stats[30] % 2 == 0) {
							dispatchEffect(new int[] { 1, 0, sprites[0][0].stats[2],
									sprites[0][0].stats[8] + 32 - sprites[0][0].stats[2] * 48,
									sprites[0][0].stats[9], 12, 10, 1 });
						}
					}
				} else if (level.stageInfo[game.stage][3] == 2) {
					if (sprites[0][0].stoodOnSpecial) {
						if (sprites[0][0].stats[30] % 2 == 1) {
							dispatchEffect(new int[] { 6, 0, sprites[0][0].stats[2],
									sprites[0][0].stats[8] + 38 - sprites[0][0].stats[2] * 60,
									sprites[0][0].stats[9], 12, 10, 1 });
						}
					}
				}
				break;
			case 21:
				if (sprites[0][0].stats[29] == 0) {
					dispatchEffect(new int[] { 0, 0, 1, sprites[0][0].stats[8] + 10,
							sprites[0][0].stats[9] + 8, 12, 10, 1 });
				}
				break;
			default:
				break;
			}
		}
		// Icon 0 ticks only while the active pet's stats[5] is 0 or less, the same condition under
		// which render draws it. Icons 1 and 2 tick every frame.
		if (petJoined > 0 && sprites[25 + petIndex][0].stats[5] <= 0) {
			overlay.tickIcon(0);
		}
		overlay.tickIcon(1);
		overlay.tickIcon(2);
		int j2;

		if (sprites[5] != null) {
			for (j2 = 0; j2 < sprites[5].length; j2++) {
				// stats[24] of 0 means the type-35 sprite in the same slot is still attached. It
				// copies the parent's state 3 or 14, goes to state 14 once the parent's stats[3]
				// is 0 or less, and sits at x - 5 + direction * 23. Once it is parked or in state
				// 12, the parent marks it detached with stats[24] 1.
				if (sprites[5][j2].stats[24] == 0) {
					if (sprites[35][j2].stats[1] == 14 || sprites[35][j2].stats[1] == 12) {
						sprites[5][j2].stats[24] = 1;
					} else {
						// keep the companion sprite attached
						sprites[35][j2].stats[1] = 0;
						if (sprites[5][j2].stats[1] == 3
								|| sprites[5][j2].stats[1] == 14) {
							sprites[35][j2].stats[1] = sprites[5][j2].stats[1];
						}
						if (sprites[5][j2].stats[3] <= 0) {
							sprites[35][j2].stats[1] = 14;
						}
						sprites[35][j2].stats[2] = sprites[5][j2].stats[2];
						sprites[35][j2].stats[8] = sprites[5][j2].stats[8] - 5
								+ sprites[5][j2].stats[2] * 23;
						sprites[35][j2].stats[9] = sprites[5][j2].stats[9];
					}
				} else if (sprites[5][j2].stats[24] == 1) {
					// Once detached, a companion not yet in state 12 or 14 is sent to state 12.
					if (sprites[35][j2].stats[1] != 14
							&& sprites[35][j2].stats[1] != 12) {
						sprites[35][j2].stats[1] = 12;
						sprites[35][j2].stats[30] = 0;
					}
				}
			}
		}
		if (sprites[9] != null) {
			for (j2 = 0; j2 < sprites[9].length; j2++) {
				// The type-67 companion mirrors its parent. State 28 shows it in state 0, states
				// 15 and 23 park it, and any other state shows state 2 with the parent's frame,
				// reset to 0 above 3. It is placed at x - 61 + direction * 100, so facing 1 puts
				// it 39 to the right.
				if (sprites[9][j2].stats[1] == 28) {
					sprites[67][j2].stats[1] = 0;
					sprites[67][j2].stats[31] = 0;
				} else if (sprites[9][j2].stats[1] == 15
						|| sprites[9][j2].stats[1] == 23) {
					sprites[67][j2].stats[1] = 14;
				} else {
					sprites[67][j2].stats[1] = 2;
					sprites[67][j2].stats[31] = sprites[9][j2].stats[31];
					if (sprites[67][j2].stats[31] > 3) {
						sprites[67][j2].stats[31] = 0;
					}
				}
				sprites[67][j2].stats[2] = sprites[9][j2].stats[2];
				sprites[67][j2].placeAt(sprites[9][j2].stats[8] - 61
						+ sprites[67][j2].stats[2] * 100, sprites[9][j2].stats[9], false);
			}
		}

		if (sprites[17] != null) {
			// Visible type-17 sprites drive their companion. Frame 0 of state 7 shows it in state
			// 8, and frame 6 of state 8 fires a parked type-40 sprite. In state 14, a previous
			// frame (stats[34]) of 10 or 11 resets it and stores 4 so this runs once. In state 18,
			// a previous frame of 4 or 9 shows it in state 0, and frame 18 switches it to state 7.
			for (j2 = 0; j2 < sprites[17].length; j2++) {
				if (sprites[17][j2].inView) {
					if (sprites[17][j2].stats[1] == 7) {
						if (sprites[17][j2].stats[30] == 0) {
							sprites[46][j2].stats[1] = 8;
							sprites[46][j2].stats[30] = 0;
							sprites[17][j2].stats[31] = 0;
						}
					} else if (sprites[17][j2].stats[1] == 8) {
						if (sprites[17][j2].stats[31] == 6) {
							if (sprites[40][0].stats[1] == 14) {
								sprites[40][0].stats[1] = 8;
								sprites[40][0].placeAt(sprites[17][j2].stats[8] - 16,
										sprites[17][j2].stats[9] - 21, false);
								sprites[40][0].stats[30] = 0;
							} else if (sprites[40][1].stats[1] == 14) {
								sprites[40][1].stats[1] = 8;
								sprites[40][1].stats[30] = 0;
								sprites[40][1].placeAt(sprites[17][j2].stats[8] - 16,
										sprites[17][j2].stats[9] - 21, false);
							}
						}
					} else if (sprites[17][j2].stats[1] == 14) {
						if (sprites[17][j2].stats[34] >= 10
								&& sprites[17][j2].stats[34] <= 11) {
							sprites[46][j2].stats[1] = 0;
							sprites[46][j2].stats[30] = 0;
							sprites[17][j2].stats[34] = 4;
						}
					} else if (sprites[17][j2].stats[1] == 18) {
						if (sprites[17][j2].stats[34] == 4
								|| sprites[17][j2].stats[34] == 9) {
							sprites[46][j2].stats[1] = 0;
							sprites[46][j2].stats[30] = 0;
							continue;
						}
						if (sprites[17][j2].stats[30] == 18) {
							sprites[46][j2].stats[1] = 7;
							sprites[46][j2].stats[31] = 4;
							sprites[46][j2].stats[30] = 0;
						}
					}
				}
			}
		}

		if (sprites[22] != null) {
			if (sprites[22][0].stats[1] == 8) {
				// Frame 4 of state 8 brings both parked type-18 sprites into state 18, with
				// stats[3] refilled from stats[7] and the type-22 sprite's facing.
				if (sprites[22][0].stats[30] == 4) {
					if (sprites[18][0].stats[1] == 14) {
						sprites[18][0].stats[1] = 18;
						sprites[18][1].stats[1] = 18;
						sprites[18][0].stats[3] = sprites[18][0].stats[7];
						sprites[18][1].stats[3] = sprites[18][1].stats[7];
						sprites[18][0].stats[2] = sprites[22][0].stats[2];
						sprites[18][1].stats[2] = sprites[22][0].stats[2];
					}
				}
			}
		}

		if (sprites[23] != null) {
			// Below half of stats[7], the type-23 sprite sets stats[24] to 1. At frame 8 of states
			// 8 and 9, it starts the camera animation and drops every parked type-37 sprite just
			// above the view.
			if (sprites[23][0].stats[3] < sprites[23][0].stats[7] / 2) {
				sprites[23][0].stats[24] = 1;
			} else {
				sprites[23][0].stats[24] = 0;
			}

			if (sprites[23][0].stats[1] >= 8 && sprites[23][0].stats[1] <= 9) {
				if (sprites[23][0].stats[30] == 8) {
					if (!camera.animating) {
						camera.animating = true;
						game.showHud = false;
					}
					for (j2 = 0; j2 < sprites[37].length; j2++) {
						if (sprites[37][j2].stats[1] == 14) {

							if (j2 == 0) {
								sprites[37][j2].stats[24] = 1;
								// Slot 0 is marked with stats[24] 1. On screenState 7, x follows
								// the player, with slots 1 to 3 at -70, -20 and +30. Otherwise x
								// is random: Math.abs(nextInt()) % 80 + 80 gives 80 to 159 for
								// slot 0, and % 112 + 64 gives 64 to 175 for the rest.
								if (game.screenState == 7) {
									sprites[37][j2].stats[8] = sprites[0][0].stats[8] + 10;
								} else {
									sprites[37][j2].stats[8] = Math.abs(random
											.nextInt()) % 80 + 80;
								}
								sprites[37][j2].stats[9] = game.scrollCamera.cameraY - 2;
							} else {
								if (game.screenState == 7) {
									sprites[37][j2].stats[8] = sprites[0][0].stats[8] - 120
											+ j2 * 50;
								} else {
									sprites[37][j2].stats[8] = Math.abs(random
											.nextInt()) % 112 + 64;
								}
								sprites[37][j2].stats[9] = game.scrollCamera.cameraY - 2;
							}
							sprites[37][j2].stats[36] = Math.abs(random.nextInt()) % 8;
							sprites[37][j2].stats[1] = 8;
						}
					}
				}
			}
		}

		if (sprites[68] != null) {
			for (j2 = 0; j2 < sprites[68].length; j2++) {
				// A type-68 sprite in state 8 starts its type-61 partner in state 16. When the
				// partner, in state 5, reaches its home y, it is parked and the parent moves to
				// state 9 showing frame 3.
				if (sprites[68][j2].stats[1] == 8) {
					if (sprites[61][j2].stats[1] == 14) {
						sprites[61][j2].stats[1] = 16;
						sprites[61][j2].stats[31] = 0;
						sprites[61][j2].stats[30] = 0;
					}
				} else if (sprites[61][j2].stats[1] == 5) {
					if (sprites[61][j2].stats[9] >= sprites[61][j2].homeY) {
						sprites[61][j2].stats[1] = 14;
						sprites[68][j2].stats[1] = 9;
						sprites[68][j2].stats[31] = 3;
						sprites[68][j2].stats[30] = 0;
					}
				}
			}
		}
	}

	/**
	 * Advances one sprite's animation by one call. Row 0 runs even in state 14, while other rows
	 * stop in state 14, and inactive sprites animate only in states 12 and 13.
	 */
	private void updateSpriteAnim(final int spriteId, final int subIndex) {
		if (sprites[spriteId] == null || spriteId != 0 && sprites[spriteId][subIndex].stats[1] == 14) {
			return;
		}

		Fighter fighter = sprites[spriteId][subIndex];

		if (!fighter.active && fighter.stats[1] != 12 && fighter.stats[1] != 13) {
			return;
		}

		// restart the animation when state or direction changes
		if (lastState[spriteId][subIndex] != fighter.stats[1]
				|| lastDir[spriteId][subIndex] != fighter.stats[2]) {
			// stats[28] and stats[29] restart too, so the state frame counters that updateFrame
			// caps begin again with the new state.
			frameCounter[spriteId][subIndex] = 0;
			frameIndex[spriteId][subIndex] = 0;
			fighter.stats[28] = 0;
			fighter.stats[29] = 0;
			lastState[spriteId][subIndex] = fighter.stats[1];
			lastDir[spriteId][subIndex] = fighter.stats[2];
		}

		// frameSequences[sequence][index] is {duration, frame}. The frame is read before the counter
		// moves, so a new frame shows for the full duration. Example: a duration of 3 holds it for
		// 3 calls.
		animSequence[spriteId][subIndex] = fighter.stateSequences[fighter.stats[1]];
		// stats[34] keeps the previous frame so that other code can react to the frame just shown,
		// as the type-17 and type-47 logic does.
		fighter.stats[34] = fighter.stats[31];
		fighter.stats[31] = fighter.frameSequences[animSequence[spriteId][subIndex]][frameIndex[spriteId][subIndex]][1];

		// State 22 freezes frame counting here, and action 2 raises the player's counter itself.
		if (fighter.stats[1] != 22) {
			frameCounter[spriteId][subIndex]++;
		}

		if (frameCounter[spriteId][subIndex] >= fighter.frameSequences[animSequence[spriteId][subIndex]][frameIndex[spriteId][subIndex]][0]) {
			// Example with the sequence {{3, 5}, {2, 6}}: calls 1 to 3 show frame 5, calls 4 and 5
			// show frame 6, and the index then wraps to 0.
			frameIndex[spriteId][subIndex]++;
			frameCounter[spriteId][subIndex] = 0;
			if (frameIndex[spriteId][subIndex] >= fighter.frameSequences[animSequence[spriteId][subIndex]].length) {
				frameIndex[spriteId][subIndex] = 0;
			}
		}
	}

	// attaches the player to a rideable sprite it touches
	private boolean attachToPlatform(final int groundMode) {
		// Checks types in row-3 order and rides the first touching slot. platformType keeps the type
		// and platformSlot the slot.
		for (int i = 0; i < actionTable[3].length; i++) {
			// Reads row 3 of actionTable, so it depends on sub-state 42 having run.
			if (sprites[actionTable[3][i]] != null) {
				for (int slot = 0; slot < sprites[actionTable[3][i]].length; slot++) {
					// Only visible slots count, and a type-59 slot counts only when its state is
					// not 0.
					if (sprites[actionTable[3][i]][slot].inView
							&& (actionTable[3][i] != 59 || actionTable[3][i] == 59
									&& sprites[actionTable[3][i]][slot].stats[1] != 0)
							&& sprites[0][0].collidesWith(sprites[actionTable[3][i]][slot])) {
						// In mode 8, a touching platform whose y minus 10 is less than the
						// player's y ends the search with false, so later types are not tried.
						if (groundMode == 8 && sprites[0][0].stats[9] > sprites[actionTable[3][i]][slot].stats[9] - 10) {
							return false;
						}
						sprites[0][0].onPlatform = true;
						sprites[0][0].platformSlot = slot;
						sprites[0][0].platformType = actionTable[3][i];
						// Touching an idle type-64 sprite sets it to state 16.
						if (actionTable[3][i] == 64 && sprites[actionTable[3][i]][slot].stats[1] == 0) {
							sprites[actionTable[3][i]][slot].stats[1] = 16;
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A type-50 sprite ridden in platformTicks 1 and still below state 4 moves to state 8 + stats[25]
	 * and clears that switch. Example: stats[25] 1 gives state 9 and switch 1 = 0.
	 */
	private void pressSwitch() {
		// Acts on one frame only, because platformTicks must be exactly 1. The caller checks that
		// the player is riding type 50.
		if (sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[1] < 4 && sprites[0][0].platformTicks == 1) {
			sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[1] = 8
					+ sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[25];
			switchStates[sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[25]] = 0;
		}
	}

	/**
	 * For each type-43 sprite at frame 3 of state 13, the type-57 sprite with the same slot index
	 * enters state 5. updateFrame calls this only when row 43 exists, and row 57 is created with
	 * it.
	 */
	private void releaseCarriedSprites() {
		for (int j2 = 0; j2 < sprites[43].length; j2++) {
			if (sprites[43][j2].stats[1] == 13 && sprites[43][j2].stats[31] == 3) {
				sprites[57][j2].stats[1] = 5;
			}
		}
	}

	/**
	 * After placing the sprite, stats[26] becomes randomInRange(minRandom, maxRandom) plus
	 * fixedOffset. With 0, 6 and -2, the random value is shifted down by 2.
	 */
	private void setSpriteTrack(final int spriteId, final int slot, final int x,
			final int y, final int minRandom,
			final int maxRandom, final int fixedOffset) {
		sprites[spriteId][slot].placeAt(x, y, false);
		sprites[spriteId][slot].stats[26] = sprites[spriteId][slot]
				.randomInRange(minRandom, maxRandom);
		sprites[spriteId][slot].stats[26] += fixedOffset;
	}

	/**
	 * Per-frame driver, in this order: pet hunger and timers; companion logic; counters, ai and
	 * animation for every active non-player sprite; type-specific interactions; a visibility and
	 * respawn pass; then the player's movement, platform riding and stage exits. Last come the
	 * player's animation, the controller state machine and the effect animators.
	 */
	public final void updateFrame() {
		fireFlag = 0;

		if (targetCooldown > 0 && petIndex == 1) {
			targetCooldown--;
		}

		if (petJoined > 0) {
			// Hunger: stats[14] counts frames, and every 3750 * (1 + frameTimers[4]) frames
			// stats[5] drops by 1, so frameTimers[4] of 1 doubles the interval to 7500. Nothing is
			// counted on stage 0 or once stats[5] is 0.
			if (sprites[25 + petIndex][0].stats[5] > 0 && game.stage != 0) {
				sprites[25 + petIndex][0].stats[14]++;
				if (sprites[25 + petIndex][0].stats[14] >= 3750 * (1 + sprites[25 + petIndex][0].frameTimers[4])) {
					sprites[25 + petIndex][0].stats[5]--;
					sprites[25 + petIndex][0].stats[14] = 0;
				}
			}
			// Recomputed every frame while a pet is in play: stats[7] = stats[44] * 20 + 60, plus
			// 40 with frameTimers[6] of 1 and a fed pet. Example: stats[44] of 3 gives 120 or 160,
			// and stats[3] is cut down to the new cap.
			sprites[0][0].stats[7] = sprites[0][0].stats[44] * 20 + 60;

			if (sprites[25 + petIndex][0].frameTimers[6] == 1 && sprites[25 + petIndex][0].stats[5] > 0) {
				sprites[0][0].stats[7] += 40;
			}

			if (sprites[0][0].stats[3] > sprites[0][0].stats[7]) {
				sprites[0][0].stats[3] = sprites[0][0].stats[7];
			}
		}

		tickTimers();
		updateNpcStates();

		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] != null) {
				for (int j = 0; j < sprites[i].length; j++) {
					if (sprites[i][j].active) {
						sprites[i][j].stats[29]++;
						sprites[i][j].stats[30]++;
						// stats[30] counts frames since the last state reset. stats[29] stops at
						// the state's stateFrameLimits value, and stats[28] counts frames spent at that
						// limit.
						if (sprites[i][j].stats[29] >= sprites[i][j].stateFrameLimits[sprites[i][j].stats[1]]) {
							sprites[i][j].stats[28]++;
							sprites[i][j].stats[29] = sprites[i][j].stateFrameLimits[sprites[i][j].stats[1]];
						}
						// Sprite 1 in state 14 has its frame reset to 0.
						if (i == 1 && sprites[i][0].stats[1] == 14 && sprites[i][0].stats[31] != 0) {
							sprites[i][0].stats[31] = 0;
						}
						// The player is skipped here. It moves after this pass through update and
						// is animated at the end by updateSpriteAnim(0, 0).
						if (i != 0) {
							sprites[i][j].updateStateMachine();
							sprites[i][j].moveByVelocityX();
							updateSpriteAnim(i, j);
						}
					}
				}
			}
		}

		if (sprites[20] != null) {
			// On the first frame of state 30, with stats[3] below a third of stats[7], type 20
			// switches to state 29. stats[24] changing from 1 to 2 makes this happen once.
			if (sprites[20][0].stats[1] == 30 && sprites[20][0].stats[30] == 1
					&& sprites[20][0].stats[3] < sprites[20][0].stats[7] / 3 && sprites[20][0].stats[24] == 1) {
				sprites[20][0].stats[1] = 29;
				sprites[20][0].stats[24] = 2;
				sprites[20][0].stats[30] = 0;
			}
		}

		if (sprites[16] != null) {
			for (int i = 0; i < sprites[16].length; i++) {
				// Type-16 sprites with stats[24] 1 hold the player while its stats[33] is 1. The
				// action key (cooldownTimer 8) moves state 9 to state 10. Frame 9 of state 10
				// throws the player with stats[27] -33, 10 past the sprite's x. Frame 15 of state
				// 11 releases the player in state 12, facing the other way.
				if (sprites[16][i].inView && sprites[16][i].stats[24] == 1) {
					if (sprites[0][0].stats[33] == 1) {
						if (sprites[16][i].stats[1] == 9 && cooldownTimer == 8) {
							sprites[16][i].stats[1] = 10;
							sprites[16][i].stats[30] = 0;
						}
						if (sprites[16][i].stats[1] == 10 && sprites[16][i].stats[31] == 9) {
							sprites[0][0].attacking = true;
							sprites[0][0].stats[33] = 0;
							sprites[0][0].stats[1] = 4;
							sprites[0][0].stats[8] = 10 + sprites[16][i].stats[8];
							sprites[0][0].stats[9] = sprites[16][i].stats[9] - 50;
							sprites[0][0].stats[27] = -33;
							sprites[0][0].accelY = 3;
							sprites[16][i].stats[24] = 0;
							sprites[16][i].stats[1] = 2;
						} else if (sprites[16][i].stats[1] == 11 && sprites[16][i].stats[31] == 15) {
							sprites[0][0].stats[33] = 0;
							sprites[0][0].stats[1] = 12;
							sprites[0][0].stats[2] = sprites[16][i].stats[2];
							sprites[0][0].stats[2]++;
							sprites[0][0].stats[2] %= 2;
							// Example: a type-16 sprite facing 0 at x 200 turns the player to
							// facing 1 and sets x to 200 + 72 - 110 = 162. Facing 1 gives facing 0
							// and x 272.
							sprites[0][0].stats[8] = sprites[16][i].stats[8] + 72 - sprites[0][0].stats[2] * 110;
							sprites[16][i].stats[24] = 0;
							sprites[16][i].stats[30] = 0;
							sprites[16][i].stats[1] = 0;
						}
					}
				}
			}
		}

		if (sprites[25] != null) {
			// A pet with stats[25] 1 keeps its home point at the player's x and 50 above the
			// player's y.
			if (sprites[25][0].stats[25] == 1) {
				sprites[25][0].homeY = sprites[0][0].stats[9] - 50;
				sprites[25][0].homeX = sprites[0][0].stats[8];
			}
		}
		if (sprites[26] != null) {
			if (sprites[26][0].stats[25] == 1) {
				sprites[26][0].homeY = sprites[0][0].stats[9] - 50;
				sprites[26][0].homeX = sprites[0][0].stats[8];
			}
		}
		if (sprites[30] != null) {
			// Riding a type-30 sprite clears its stats[24].
			if (sprites[0][0].onPlatform && sprites[0][0].platformType == 30) {
				if (sprites[30][sprites[0][0].platformSlot].stats[24] != 0) {
					sprites[30][sprites[0][0].platformSlot].stats[24] = 0;
				}
			}
		}

		if (sprites[43] != null) {
			releaseCarriedSprites();
		}

		if (sprites[45] != null) {
			if (sprites[0][0].onPlatform && sprites[0][0].platformType == 45) {
				// After more than 5 ticks on a type-45 sprite in state 0, once it has spent over
				// 10 frames there, it switches to state 7 + stats[24] * 2. Example: stats[24] of 1
				// gives state 9.
				if (sprites[0][0].platformTicks > 5) {
					if (sprites[45][sprites[0][0].platformSlot].stats[1] == 0) {
						if (sprites[45][sprites[0][0].platformSlot].stats[30] > 10) {
							sprites[45][sprites[0][0].platformSlot].stats[1] = 7 + sprites[45][sprites[0][0].platformSlot].stats[24]
									* 2;
							sprites[45][sprites[0][0].platformSlot].stats[30] = 0;
						}
					}
				}
			}
		}

		if (sprites[50] != null) {
			if (sprites[0][0].onPlatform && sprites[0][0].platformType == 50) {
				pressSwitch();
			}
		}
		if (sprites[63] != null) {
			if (sprites[0][0].onPlatform && sprites[0][0].platformType == 63) {
				// Riding a type-63 sprite keeps it in state 17 and restarts its frame count every
				// frame.
				sprites[63][sprites[0][0].platformSlot].stats[1] = 17;
				sprites[63][sprites[0][0].platformSlot].stats[30] = 0;
			}
		}
		if (sprites[65] != null) {
			if (sprites[0][0].onPlatform && sprites[0][0].platformType == 65) {
				// The first ride switches an idle type-65 sprite to state 7 and sets its stats[6]
				// to 1, which makes it eligible to respawn in the pass below.
				if (sprites[65][sprites[0][0].platformSlot].stats[1] == 0) {
					sprites[65][sprites[0][0].platformSlot].stats[1] = 7;
					sprites[65][sprites[0][0].platformSlot].stats[30] = 0;
					sprites[65][sprites[0][0].platformSlot].stats[6] = 1;
				}
			}
		}
		if (sprites[59] != null) {
			for (int i2 = 0; i2 < sprites[59].length; i2++) {
				// A type-59 sprite in state 2 revives its parked type-60 partner, 2 to the right
				// and 125 up.
				if (sprites[59][i2].stats[1] == 2) {
					if (sprites[60][i2].stats[1] == 14) {
						sprites[60][i2].stats[1] = 0;
						sprites[60][i2].stats[8] = sprites[59][i2].stats[8] + 2;
						sprites[60][i2].stats[9] = sprites[59][i2].stats[9] - 125;
					}
				}
			}
		}

		// Visibility, ai and respawn pass for every row except the player. Example: with camera x
		// 100, view width 240 and margins of 30 left and 20 right, a sprite is in view
		// horizontally when x + stats[10] > 70 and x < 360.
		for (int i = 1; i < sprites.length; i++) {
			if (sprites[i] != null) {
				for (int j = 0; j < sprites[i].length; j++) {
					// visible area plus a per-type margin
					if (sprites[i][j].stats[8] + sprites[i][j].stats[10] > camera.cameraX - spriteRanges[i][1]
							&& sprites[i][j].stats[8] < camera.cameraX + camera.viewWidth + spriteRanges[i][2]
							&& sprites[i][j].stats[9] > camera.cameraY - spriteRanges[i][3]
							&& sprites[i][j].stats[9]
									- sprites[i][j].stats[11] < camera.cameraY + camera.viewHeight
											+ spriteRanges[i][4]) {
						sprites[i][j].inView = true;

						// The second pet takes the first unparked sprite of type 2, 4, 5, 6, 8, 14
						// or 19 found in view. Its chase state follows its stats[24]: 0 gives
						// state 19, 1 gives 32, 2 gives 33.
						if (!hasTarget && targetCooldown == 0 && petIndex == 1
								&& (i == 2 || i == 4 || i == 5 || i == 6 || i == 8 || i == 14 || i == 19)
								&& sprites[i][j].stats[1] != 14) {
							hasTarget = true;
							targetSlot = j;
							targetType = i;
							if (sprites[26][0].stats[24] == 0) {
								sprites[26][0].stats[1] = 19;
							} else if (sprites[26][0].stats[24] == 1) {
								sprites[26][0].stats[1] = 32;
							} else if (sprites[26][0].stats[24] == 2) {
								sprites[26][0].stats[1] = 33;
							}
						}

						// Type 56 is activated only while pet 0 is in play.
						if (i != 56) {
							sprites[i][j].active = true;
						} else if (i == 56 && sprites[25] != null && petJoined > 0 && petIndex == 0) {
							sprites[i][j].active = true;
						}
					} else {
						sprites[i][j].inView = false;
						// Off-screen handling depends on the type: some types park in state 14,
						// some go inactive, and some stay active.
						switch (i) {
						case 1:
						case 52:
							sprites[i][j].stats[1] = 14;
							break;
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 8:
						case 14:
						case 15:
						case 31:
						case 35:
						case 38:
						case 42:
						case 48:
							// These types stay active while in states 12 to 14 or while stats[27]
							// is above 0.
							if (sprites[i][j].stats[1] >= 12 && sprites[i][j].stats[1] <= 14 || sprites[i][j].stats[27] > 0) {
								break;
							}
							sprites[i][j].active = false;
							break;
						case 7:
						case 51:
							if (sprites[i][j].stats[1] <= 4) {
								sprites[i][j].active = false;
							}
							break;
						case 16:
						case 27:
						case 41:
						case 43:
						case 50:
						case 54:
						case 56:
						case 59:
						case 62:
						case 69:
						case 71:
						case 72:
						case 73:
						case 74:
						case 75:
						case 76:
						case 77:
						case 78:
						case 79:
						case 80:
						case 81:
							sprites[i][j].active = false;
							break;
						case 17:
							if (sprites[i][j].stats[1] == 18) {
								sprites[i][j].active = false;
							}
							break;
						case 18:
							// Type 18 outside mode 4 turns to state 18 when it is left of the
							// player or in states 9 to 14. It stays active until it is more than
							// two view widths right of the camera. Mode 4 stays active.
							if (sprites[i][j].stats[24] != 4) {
								if ((sprites[i][j].stats[8] < sprites[0][0].stats[8]
										|| sprites[i][j].stats[1] > 8 && sprites[i][j].stats[1] < 15)
										&& sprites[i][j].stats[1] != 18) {
									sprites[i][j].stats[1] = 18;
									sprites[i][j].stats[30] = 0;
								}
								if (sprites[i][j].stats[8] > camera.cameraX + camera.viewWidth * 2) {
									sprites[i][j].active = false;
								} else {
									sprites[i][j].active = true;
								}
							} else {
								sprites[i][j].active = true;
							}
							break;
						case 28:
						case 32:
						case 36:
						case 40:
						case 53:
							// Moving sprites of these types are parked once they are off screen
							// and past the player in their direction of travel.
							if (sprites[i][j].stats[26] != 0 && (sprites[i][j].stats[2] == 0
									&& sprites[i][j].stats[8] < sprites[0][0].stats[8]
									|| sprites[i][j].stats[2] == 1
									&& sprites[i][j].stats[8] > sprites[0][0].stats[8])) {
								sprites[i][j].stats[1] = 14;
							}
							break;
						case 33:
						case 34:
						case 39:
							// These types park when off screen with a y greater than the player's.
							if (sprites[i][j].stats[9] > sprites[0][0].stats[9]) {
								sprites[i][j].stats[1] = 14;
							}
							break;
						case 49:
						case 58:
						case 63:
						case 64:
						case 68:
							if (sprites[i][j].stats[1] == 0) {
								sprites[i][j].active = false;
							}
							break;
						default:
							break;
						}
					}
					if (sprites[i][j].active) {
						// An armed type-51 sprite copies switchStates[stats[39]] every frame. Once
						// pressSwitch clears that switch, its stats[24] becomes 0 and the copying
						// stops.
						if (i == 51 && sprites[i][j].stats[24] != 0) {
							sprites[i][j].stats[24] = switchStates[sprites[i][j].stats[39]];
						}
						// Types 27, 41 and 73, and any sprite in state 14, skip ai. Types 3, 8,
						// 10, 13 to 16, 19, 21 to 26, 63 and 75 to 81 fall to the default and call
						// applyAction(0, 0); the listed types pass -1.
						if (i != 27 && i != 41 && i != 73 && sprites[i][j].stats[1] != 14) {
							switch (i) {
							case 1:
							case 2:
							case 4:
							case 5:
							case 6:
							case 7:
							case 9:
							case 12:
							case 17:
							case 18:
							case 20:
							case 28:
							case 29:
							case 30:
							case 31:
							case 32:
							case 33:
							case 34:
							case 35:
							case 36:
							case 37:
							case 38:
							case 39:
							case 40:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
							case 49:
							case 50:
							case 51:
							case 52:
							case 53:
							case 54:
							case 55:
							case 56:
							case 57:
							case 58:
							case 59:
							case 60:
							case 61:
							case 62:
							case 64:
							case 65:
							case 67:
							case 68:
							case 69:
							case 70:
							case 71:
							case 72:
							case 74:
								sprites[i][j].ai.applyAction(-1, 0);
								break;
							case 11:
								// In combat, the ridden type-11 sprite has its stats[24] set to 1
								// before its ai runs.
								if (inCombat && sprites[i][j].stats[24] == 0) {
									sprites[i][j].stats[24] = 1;
								}
								sprites[i][j].ai.applyAction(-1, 0);
								break;
							case 66:
								sprites[i][j].ai.applyAction(-1, 0);
								// When a type-66 sprite's ai asks for state 1 from state 0 or 1,
								// the outcome depends on pet 0. If pet 0 is in play, fed and has
								// frameTimers[0] of 1, the request becomes state 2; otherwise
								// fireFlag is raised for handleInput.
								if (sprites[i][j].ai.nextState == 1 && sprites[i][j].stats[1] < 2) {
									if (petIndex == 0 && petJoined > 0 && sprites[25][0].stats[5] > 0
											&& sprites[25][0].frameTimers[0] == 1) {
										sprites[i][j].ai.nextState = 2;
										break;
									}
									fireFlag = 1;
								}
								break;
							default:
								sprites[i][j].ai.applyAction(0, 0);
								break;
							}

							// A requested state is applied after the ai call. Without one, some
							// types get follow-up ai calls: setFacing(3, j) for types 2 to 7 and
							// 14, and release for those in states 12 to 14, for type 5 in state 1
							// and for types 20 to 24.
							if (sprites[i][j].ai.stateChanged) {
								sprites[i][j].stats[1] = sprites[i][j].ai.nextState;
								sprites[i][j].ai.stateChanged = false;
							} else if (i != 37 && i != 38 && i != 58) {
								if (i == 1) {
									if (sprites[1] != null && sprites[1][0].stats[1] == 20) {
										sprites[1][0].ai.setFrameType(5);
									}
								} else if (i >= 2 && i <= 7 || i == 14) {
									sprites[i][j].ai.setFacing(3, j);
									if (sprites[i][j].stats[1] >= 12 && sprites[i][j].stats[1] <= 14) {
										sprites[i][j].ai.release();
									}
									if (i == 5 && sprites[i][j].stats[1] == 1) {
										sprites[i][j].ai.release();
									}
								} else if (i >= 20 && i <= 24) {
									sprites[i][j].ai.release();
								} else if (i == 31) {
									sprites[i][j].ai.setFrameType(4);
								}
							} else if (sprites[i][j].stats[1] == 5) {
								sprites[i][j].ai.setFacing(3, j);
							}

							// stats[47] and stats[48] record where the sprite ended this frame.
							sprites[i][j].stats[47] = sprites[i][j].stats[8];
							sprites[i][j].stats[48] = sprites[i][j].stats[9];
						}
					}

					if (sprites[i][j].stats[1] == 14) {
						// respawn defeated sprites once their home point is off screen
						switch (i) {
						// stats[44] counts parked frames, up to 500. A sprite respawns only with
						// stats[6] of 1, only after more than 400 frames for type ids up to 24
						// (type 65 needs no wait), and only when its home x is more than 20
						// outside the view. It then returns to its home point with stats[3]
						// refilled from stats[7].
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 13:
						case 14:
						case 15:
						case 17:
						case 19:
						case 65:
							if (sprites[i][j].stats[44] < 500) {
								sprites[i][j].stats[44]++;
							}
							if (sprites[i][j].stats[6] == 1
									&& (i > 24 || sprites[i][j].stats[44] > 400)
									&& (sprites[i][j].homeX > camera.cameraX + camera.viewWidth + 20
											|| sprites[i][j].homeX + sprites[i][j].stats[10] < camera.cameraX - 20)) {
								sprites[i][j].stats[1] = 0;
								sprites[i][j].looted = false;
								sprites[i][j].stats[8] = sprites[i][j].homeX;
								sprites[i][j].stats[9] = sprites[i][j].homeY;
								sprites[i][j].stats[3] = sprites[i][j].stats[7];
								sprites[i][j].stats[44] = 0;
								// Type 5 also revives its type-35 companion, attached at x - 5 +
								// direction * 23.
								if (i == 5) {
									sprites[5][j].stats[24] = 0;
									sprites[35][j].stats[1] = 0;
									sprites[35][j].stats[3] = sprites[35][j].stats[7];
									sprites[35][j].stats[2] = sprites[5][j].stats[2];
									sprites[35][j].stats[8] = sprites[5][j].stats[8] - 5
											+ sprites[5][j].stats[2] * 23;
									sprites[35][j].stats[9] = sprites[5][j].stats[9];
									break;
								}
								// Types 15 and 17 come back in state 18 and type 19 in state 1;
								// the others come back in state 0.
								if (i == 15 || i == 17) {
									sprites[i][j].stats[1] = 18;
								} else if (i == 19) {
									sprites[i][j].stats[1] = 1;
								}
							}
							break;
						case 43:
							// Type 43 and its type-57 partner come back together once the partner
							// is off screen to the right.
							if (!sprites[57][j].inView && sprites[57][j].stats[8] > camera.cameraX + camera.viewWidth) {
								sprites[i][j].stats[1] = 0;
								sprites[i][j].stats[8] = sprites[i][j].homeX;
								sprites[i][j].stats[9] = sprites[i][j].homeY;
								sprites[i][j].stats[3] = sprites[i][j].stats[7];

								sprites[57][j].stats[1] = 0;
								sprites[57][j].stats[8] = sprites[57][j].homeX;
								sprites[57][j].stats[9] = sprites[57][j].homeY;
							}
							break;
						default:
							break;
						}
					}
				}
			}
		}

		if (sprites[0] != null) {
			// The player is updated after all other sprites have moved.
			sprites[0][0].update();
		}

		// A paused player only applies velocity and moves. Platform riding, contacts, camera work
		// and stage exits are skipped for it.
		if (sprites[0] != null && sprites[0][0].paused) {
			sprites[0][0].applyVelocity();
			sprites[0][0].moveByVelocityX();
			if (sprites[0][0].stats[33] == 0) {
				cooldownTimer = 0;
			}
		}

		if (sprites[0] != null && !sprites[0][0].paused) {
			if (sprites[0][0].onPlatform) {
				// A ridden sprite that is parked in state 14 or in state 18 drops the player,
				// unless the player is in combat.
				if (sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[1] != 14
						&& sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[1] != 18) {
					if (sprites[0][0].platformType != 47) {
						// Most rideables put the player on the top edge given by
						// hitboxes[frame][1][1], with no scroll. Types 27, 56, 59 and 64 instead
						// pass their stats[27] as scrollSpeed. walkSpeed takes the platform's
						// stats[26], negated when the two facings differ.
						if (sprites[0][0].platformType != 27 && sprites[0][0].platformType != 56
								&& sprites[0][0].platformType != 59 && sprites[0][0].platformType != 64) {
							// stand on top of the ridden sprite
							sprites[0][0].stats[9] = sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[9]
									+ sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].hitboxes[sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[31]][1][1];
							sprites[0][0].scrollSpeed = 0;
						} else {
							sprites[0][0].scrollSpeed = sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[27];
						}
						if (sprites[0][0].stats[2] == sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[2]) {
							sprites[0][0].walkSpeed = sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[26];
						} else {
							sprites[0][0].walkSpeed = -sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[26];
						}
					} else {
						// Type 47 moves the player in x by how far hitboxes[frame][1][0] shifted
						// between the previous frame, stats[34], and the current one, stats[31].
						// Example: 10 before and 14 now moves the player by 4.
						sprites[0][0].stats[9] = sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[9]
								+ sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].hitboxes[sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[31]][1][1];
						sprites[0][0].walkSpeed = 0;
						sprites[0][0].scrollSpeed = 0;

						if (sprites[0][0].platformTicks != 0) {
							sprites[0][0].stats[8] = sprites[0][0].stats[8]
									- sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].hitboxes[sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[34]][1][0]
									- sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[8]
									+ sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[8]
									+ sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].hitboxes[sprites[sprites[0][0].platformType][sprites[0][0].platformSlot].stats[31]][1][0];
						}
					}
				} else if (!inCombat) {
					sprites[0][0].onPlatform = false;
					sprites[0][0].platformTicks = 0;
				}
			}

			// cooldownTimer is cleared whenever stats[33] is 0, so the value 8 only lasts while
			// the player is held.
			if (sprites[0][0].stats[33] == 0) {
				cooldownTimer = 0;
			}
			sprites[0][0].applyVelocity();

			if (sprites[27] != null) {
				for (int i = 0; i < sprites[27].length; i++) {
					// Contact with a visible type-27 sprite that is not in state 0 zeroes
					// horizontal speed before the x move; type-38 contact is checked after the
					// move. Each loop stops at the first contact.
					if (sprites[27][i].inView && sprites[27][i].stats[1] != 0
							&& sprites[0][0].resolveFighterContact(sprites[27][i], sprites[0][0].stats[2])) {
						sprites[0][0].stats[26] = 0;
						break;
					}
				}
			}
			sprites[0][0].moveByVelocityX();

			if (sprites[38] != null) {
				for (int i = 0; i < sprites[38].length; i++) {
					if (sprites[38][i].inView && sprites[0][0].resolveFighterContact(sprites[38][i], sprites[0][0].stats[2])) {
						sprites[0][0].stats[26] = 0;
						break;
					}
				}
			}
			sprites[0][0].tickPause();

			// Stages 13 and 18 scroll vertically, and stage 13 forces camera state 2. Falling past
			// y 3168 + offsetY stops scrolling and costs 10 from stats[3] when stats[32] is 0,
			// then sets stats[32] to 25 while stats[3] stays above 0. While stats[27] is above 0,
			// the player returns to its checkpoint stats[39] and stats[40]; otherwise it enters
			// state 12.
			if (game.stage == 13 || game.stage == 18) {
				if (game.stage == 13) {
					game.scrollCamera.state = 2;
				}
				if (game.scrollCamera.state == 2) {
					if (sprites[0][0].stats[9] >= 3168 + game.level.offsetY) {
						game.scrollCamera.scrolling = false;
						if (sprites[0][0].stats[32] == 0) {
							sprites[0][0].stats[3] -= 10;
						}
						if (sprites[0][0].stats[3] > 0) {
							sprites[0][0].stats[32] = 25;
						}
						if (sprites[0][0].stats[27] > 0) {
							sprites[0][0].stats[8] = sprites[0][0].stats[39];
							sprites[0][0].stats[9] = sprites[0][0].stats[40];
							sprites[0][0].stats[47] = sprites[0][0].stats[39];
							sprites[0][0].stats[48] = sprites[0][0].stats[40];
						} else {
							sprites[0][0].stats[1] = 12;
							sprites[0][0].stats[30] = 0;
						}
					}
				} else if (game.scrollCamera.state == 3) {
					// Camera state 3 keeps the player from going above the view top. Dropping more
					// than 10 below the view bottom costs 10 from stats[3] when stats[32] is 0 and
					// returns the player to the checkpoint. The type-70 sprite is then moved 130
					// above the player and the camera 150 above.
					if (sprites[0][0].stats[9] <= game.scrollCamera.cameraY + sprites[0][0].stats[11]) {
						sprites[0][0].stats[9] = game.scrollCamera.cameraY + sprites[0][0].stats[11];
						sprites[0][0].accelY = 3;
						sprites[0][0].stats[27] = 0;
					}
					if (sprites[0][0].stats[9] >= game.scrollCamera.cameraY + game.scrollCamera.viewHeight
							+ sprites[0][0].stats[11] + 10) {
						game.scrollCamera.scrolling = false;
						if (sprites[0][0].stats[32] == 0) {
							sprites[0][0].stats[3] -= 10;
							if (sprites[0][0].stats[3] > 0) {
								sprites[0][0].stats[32] = 25;
							}
						}
						sprites[0][0].stats[8] = sprites[0][0].stats[39];
						sprites[0][0].stats[9] = sprites[0][0].stats[40];
						sprites[0][0].stats[47] = sprites[0][0].stats[39];
						sprites[0][0].stats[48] = sprites[0][0].stats[40];
						sprites[70][0].stats[9] = sprites[0][0].stats[9] - 130;
						game.scrollCamera.cameraY = sprites[0][0].stats[9] - 150;
					}
				}
			} else if (game.stage == 5 || game.stage == 15 || game.stage == 20) {
				// Stages 5, 15 and 20 end when the player reaches x 15 or less after the type-20
				// sprite is parked. They also end at the right limit, 30 inside the view at the
				// camera's endX, after type 21 or 23 is parked. These exits repeat the action-key
				// exit in handleInput without the taskCount update.
				if (sprites[0][0].stats[8] <= 15 && sprites[20] != null && sprites[20][0].stats[1] == 14) {
					game.subState = 0;
					game.screenState = 5;
					if (game.actionHandler.cardSlots[0] != -1
							&& game.techTree.counts[2] == 0
							&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0] >= 300
							&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0] < 400
							&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0]
									- 300 == game.stage) {
						game.techTree.counts[2] = 1;
					}
					try {
						game.actionHandler.exitStage();
						game.saveGame();
					} catch (final Exception e) {
						e.printStackTrace();
					}
					game.fadingOut = false;
				}

				if (sprites[0][0].stats[8] >= game.scrollCamera.cameraX + game.scrollCamera.viewWidth - 30) {
					sprites[0][0].stats[8] = game.scrollCamera.cameraX + game.scrollCamera.viewWidth - 30;
					if (game.scrollCamera.cameraX >= game.scrollCamera.endX
							&& (sprites[21] != null && sprites[21][0].stats[1] == 14
									|| sprites[23] != null && sprites[23][0].stats[1] == 14)) {
						game.subState = 0;
						game.screenState = 5;
						if (game.actionHandler.cardSlots[0] != -1
								&& game.techTree.counts[2] == 0
								&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0] >= 300
								&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0] < 400
								&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0]
										- 300 == game.stage) {
							game.techTree.counts[2] = 1;
						}
						try {
							game.actionHandler.exitStage();
							game.saveGame();
						} catch (final Exception e) {
							e.printStackTrace();
						}
						game.fadingOut = false;
					}
				}
			} else {
				// In combat, bosses 22 on stage 10 and 24 on stage 25 set camera state 4 once
				// active, and camera state 1 pushes the ridden sprite 3 to the right each frame.
				if (inCombat) {
					if (game.stage == 10 && sprites[22][0].active) {
						game.scrollCamera.state = 4;
					} else if (game.stage == 25 && sprites[24][0].active) {
						game.scrollCamera.state = 4;
					}

					if (game.scrollCamera.state == 1) {
						sprites[11][0].stats[8] += 3;
					}

					// keep the ridden sprite inside the screen
					if (sprites[11][0].stats[8] <= game.scrollCamera.cameraX + 2) {
						// The ridden sprite is kept between cameraX + 2 and the right edge less
						// 35, and between cameraY + 60 and the bottom less 10. Reaching the right
						// limit at endX ends stages 9 and 24, and stages 10 and 25 once their boss
						// is parked.
						sprites[11][0].stats[8] = game.scrollCamera.cameraX + 2;
					}
					if (sprites[11][0].stats[8] >= game.scrollCamera.cameraX + game.scrollCamera.viewWidth - 35) {
						sprites[11][0].stats[8] = game.scrollCamera.cameraX + game.scrollCamera.viewWidth - 35;
						if (game.scrollCamera.cameraX >= game.scrollCamera.endX && (game.stage == 9 || game.stage == 24
								|| game.stage == 10 && sprites[22][0].stats[1] == 14
								|| game.stage == 25 && sprites[24][0].stats[1] == 14)) {
							game.subState = 0;
							game.screenState = 5;

							if (game.stage > 1
									&& game.stage % 5 != 0
									&& game.actionHandler.taskCount <= game.stage) {
								game.actionHandler.taskCount = game.stage + 1;
								game.actionHandler.stageTimer = 25;
							}
							if (game.actionHandler.cardSlots[0] != -1
									&& game.techTree.counts[2] == 0
									&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0] >= 300
									&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0] < 400
									&& game.actionHandler.actionSlots[2][game.actionHandler.cardSlots[0]][0]
											- 300 == game.stage) {
								game.techTree.counts[2] = 1;
							}

							try {
								game.actionHandler.exitStage();
								game.saveGame();
							} catch (final Exception e) {
								e.printStackTrace();
							}
							game.fadingOut = false;
						}
					}

					if (sprites[11][0].stats[9] <= game.scrollCamera.cameraY + 60) {
						sprites[11][0].stats[9] = game.scrollCamera.cameraY + 60;
					}

					if (sprites[11][0].stats[9] >= game.scrollCamera.cameraY + game.scrollCamera.viewHeight - 10) {
						sprites[11][0].stats[9] = game.scrollCamera.cameraY + game.scrollCamera.viewHeight - 10;
					}

					// The player is pinned 10 to the right of the ridden sprite on its top edge
					// and treated as riding type 11, and state 5 becomes state 0.
					sprites[0][0].onPlatform = true;
					sprites[0][0].platformType = 11;
					sprites[0][0].platformSlot = 0;
					sprites[0][0].stats[8] = sprites[11][0].stats[8] + 10;
					sprites[0][0].stats[9] = sprites[11][0].stats[9]
							+ sprites[11][0].hitboxes[sprites[11][0].stats[31]][1][1];
					if (sprites[0][0].stats[1] == 5) {
						sprites[0][0].stats[1] = 0;
					}
				}
			}
			// StageRules runs after movement, so it sees this frame's position; stats[47] and
			// stats[48] then record that position.
			effects.updateStates();
			effects.updateActions();
			sprites[0][0].stats[47] = sprites[0][0].stats[8];
			sprites[0][0].stats[48] = sprites[0][0].stats[9];

			// The camera slides while the player is not attacking or is riding something, except
			// when riding types 57, 45, 65 and 27.
			if (!sprites[0][0].attacking || sprites[0][0].onPlatform) {
				camera.sliding = true;
				if (sprites[0][0].onPlatform
						&& (sprites[0][0].platformType == 57
								|| sprites[0][0].platformType == 45
								|| sprites[0][0].platformType == 65
								|| sprites[0][0].platformType == 27)) {
					camera.sliding = false;
				}
			}

			updateFrameState();
			// Once the player has spent 15 frames in state 14, the game switches to menu state 26
			// with menuMode 4.
			if (sprites[0][0].stats[1] == 14 && sprites[0][0].stats[30] >= 15) {
				game.actionHandler.menuMode = 4;
				game.screenState = 3;
				game.actionHandler.state = 26;
			}
		}
		// A type-70 sprite puts the camera in state 3 and lets it scroll only while that sprite is
		// in state 5.
		if (sprites[70] != null) {
			game.scrollCamera.state = 3;

			if (sprites[70][0].stats[1] == 5) {
				game.scrollCamera.scrolling = true;
			} else {
				game.scrollCamera.scrolling = false;
			}
		}

		// The player animates after all movement. Then the controller state machine runs, then
		// StageRules' own update for an unpaused player, and the busy effect animators advance
		// last.
		updateSpriteAnim(0, 0);
		updateStateMachine();

		if (sprites[0] != null && !sprites[0][0].paused) {
			effects.update();
		}

		for (int i = 0; i < effectSprites.length; i++) {
			if (effectSprites[i].state[1] != 1) {
				effectSprites[i].nextFrame();
			}
		}
	}

	/**
	 * Draws rows in the order given by sortedsprites, a list of type ids. Only the pet in play is
	 * drawn; without a pet, rows 25 and 26 are both hidden.
	 */
	public final void render(final int[] sortedsprites) {
		int j2;

		for (int i = 0; i < sortedsprites.length; i++) {
			if (sprites[sortedsprites[i]] != null
					&& (petJoined == 0 && sortedsprites[i] != 26 && sortedsprites[i] != 25
							|| petJoined != 0 && (petIndex == 0 && sortedsprites[i] != 26
									|| petIndex == 1 && sortedsprites[i] != 25))) {
				for (j2 = 0; j2 < sprites[sortedsprites[i]].length; j2++) {
					if (sprites[sortedsprites[i]][j2].inView) {
						// Each part in frameRects[frame] is {frameData index, x offset, y offset,
						// transform code}, and frameData is read from slot 0 of the row, so all
						// slots of a type share it. A part is skipped when stats[32] % 3 == 2
						// (except for types 31 and 32), for non-player sprites in state 14, in
						// state 18 unless the row is first in the draw order, and when stats[33]
						// is not 0.
						for (int cy = 0; cy < sprites[sortedsprites[i]][j2].frameRects[sprites[sortedsprites[i]][j2].stats[31]].length; cy++) {
							// stats[32] makes the sprite blink
							if ((sortedsprites[i] == 31 || sortedsprites[i] == 32
									|| sprites[sortedsprites[i]][j2].stats[32] % 3 != 2)
									&& (sortedsprites[i] == 0 || sprites[sortedsprites[i]][j2].stats[1] != 14)
									&& (sprites[sortedsprites[i]][j2].stats[1] != 18
											|| i == 0 && sprites[sortedsprites[i]][j2].stats[1] == 18)
									&& sprites[sortedsprites[i]][j2].stats[33] == 0) {
								// Sprites facing 1 are mirrored, except those with stats[0] from
								// 30 to 34 or 55. A mirrored part is placed from the right edge at
								// x + stats[10] - clipW - offset. Example: x 100, width 30, clip
								// width 12 and offset 4 give 114.
								if (sprites[sortedsprites[i]][j2].stats[2] != 0
										&& (sprites[sortedsprites[i]][j2].stats[0] < 30 || sprites[sortedsprites[i]][j2].stats[0] > 34)
										&& sprites[sortedsprites[i]][j2].stats[0] != 55) {
									setFacing(1, sprites[sortedsprites[i]][j2].frameRects[sprites[sortedsprites[i]][j2].stats[31]][cy][3]);
									setFrameSetup(sprites[sortedsprites[i]][0].frameData[sprites[sortedsprites[i]][j2].frameRects[sprites[sortedsprites[i]][j2].stats[31]][cy][0]]);
									setFrameType(sortedsprites[i]);

									if (facing != 4 && facing != 7) {
										game.drawRegion(
												spriteImages[frameType],
												clipX,
												clipY,
												clipW,
												clipH,
												sprites[sortedsprites[i]][j2].stats[8]
														+ sprites[sortedsprites[i]][j2].stats[10]
														- clipW
														- sprites[sortedsprites[i]][j2].frameRects[sprites[sortedsprites[i]][j2].stats[31]][cy][1],
												sprites[sortedsprites[i]][j2].stats[9]
														+ sprites[sortedsprites[i]][j2].frameRects[sprites[sortedsprites[i]][j2].stats[31]][cy][2],
												0, facing, -camera.cameraX, -camera.cameraY);
									} else {
										// rotated frames swap width and height
										game.drawRegion(
												spriteImages[frameType],
												clipX,
												clipY,
												clipW,
												clipH,
												sprites[sortedsprites[i]][j2].stats[8]
														+ sprites[sortedsprites[i]][j2].stats[10]
														- clipH
														- sprites[sortedsprites[i]][j2].frameRects[sprites[sortedsprites[i]][j2].stats[31]][cy][1],
												sprites[sortedsprites[i]][j2].stats[9]
														+ sprites[sortedsprites[i]][j2].frameRects[sprites[sortedsprites[i]][j2].stats[31]][cy][2],
												0, facing, -camera.cameraX, -camera.cameraY);
									}
								} else {
									// Unmirrored parts are placed at the sprite's x and y plus the
									// part's offsets.
									setFacing(0, sprites[sortedsprites[i]][j2].frameRects[sprites[sortedsprites[i]][j2].stats[31]][cy][3]);
									setFrameSetup(sprites[sortedsprites[i]][0].frameData[sprites[sortedsprites[i]][j2].frameRects[sprites[sortedsprites[i]][j2].stats[31]][cy][0]]);
									setFrameType(sortedsprites[i]);
									game.drawRegion(
											spriteImages[frameType],
											clipX,
											clipY,
											clipW,
											clipH,
											sprites[sortedsprites[i]][j2].stats[8]
													+ sprites[sortedsprites[i]][j2].frameRects[sprites[sortedsprites[i]][j2].stats[31]][cy][1],
											sprites[sortedsprites[i]][j2].stats[9]
													+ sprites[sortedsprites[i]][j2].frameRects[sprites[sortedsprites[i]][j2].stats[31]][cy][2],
											0, facing, -camera.cameraX, -camera.cameraY);
								}
							}
						}

						// Types 2 to 24 other than 7, in state 34 with stats[3] above 0, get
						// overlay frame 1 centred above them.
						if (sortedsprites[i] > 1 && sortedsprites[i] < 25
								&& sprites[sortedsprites[i]][j2].stats[1] == 34
								&& sprites[sortedsprites[i]][j2].stats[3] > 0
								&& sortedsprites[i] != 7) {
							overlay.drawFrame(1, 1,
									sprites[sortedsprites[i]][j2].stats[8]
											+ sprites[sortedsprites[i]][j2].stats[10]
											/ 2 - 12,
									sprites[sortedsprites[i]][j2].stats[9]
											- sprites[sortedsprites[i]][j2].stats[11] - 2,
									1);
						}
					}
				}
			}
		}
		// A hungry active pet gets icon 0 beside it. Example: pet 1 facing 1 at x 100 draws at 100
		// + 3 + 37 - 5 = 135 and at y - 19.
		if (petJoined > 0 && sprites[25 + petIndex][0].stats[5] <= 0) {
			overlay.drawFrame(
					sprites[25 + petIndex][0].stats[2],
					0,
					sprites[25 + petIndex][0].stats[8]
							+ 3
							+ sprites[25 + petIndex][0].stats[2]
									* (17 + petIndex * 20) - petIndex
							* 5,
					sprites[25 + petIndex][0].stats[9] - 8 - 11
							* petIndex, 0);
		}
		// A player stats[3] from 1 to 20 adds icon 2 above the player while stats[33] is 0.
		if (sprites[0][0].stats[3] <= 20 && sprites[0][0].stats[3] > 0 && sprites[0][0].stats[33] == 0) {
			overlay.drawFrame(sprites[0][0].stats[2], 0, sprites[0][0].stats[8]
					+ 14, sprites[0][0].stats[9]
					- 44, 2);
		}
		// Busy effect animators draw last, over every sprite.
		for (int i = 0; i < effectSprites.length; i++) {
			if (effectSprites[i].state[1] != 1) {
				effectSprites[i].draw();
			}
		}
	}

}
