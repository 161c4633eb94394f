/*
 * Turns key presses and ticks into the game's screen modes and keeps the quest and bag progress
 * behind them. attach turns the first pressed KeyState mask into a widget code and routes it by
 * state. attachSprites runs each mode's tick and fills a panel once when its mode begins;
 * syncSprites runs the play timers and marks quests ready. paintOverlay draws bannerSprite and
 * then the HUD, message box or scene line. handleAction runs the widget commands; it changes state
 * itself or starts a MainCanvas fade through screenState, fadingOut and resultCode.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screens of the game and their modes (state): -2 the first screen, 5 the title menu, 13
 * loading, 25 a stage opening, 0 play with the HUD, 3 a story scene, 6 the bag, 11 pause, 14 a
 * message or a villager's panel, 26 game over, 28 the stage list, -1 the badge after the ending.
 * Keys reach the current screen (bannerSprite) as widget codes: 1 up, 2 down, 4 left, 8 right, 16
 * select, 32 and 64 the soft keys. It also draws text and keeps the saved progress: counters[0]
 * counts defeated enemies, pairs[0] and pairs[1] hold the taken main and side quest {cell or -1,
 * kills when taken, kills needed}, and levelExp[0] and levelExp[1] repeat their cells; flags[t - 2]
 * marks enemy type t as met; ammo[k][0] keeps card slot k (k < 5) and ammo[5][0] the equipped one.
 */
public final class ActionHandler {
    public int state = -2;
    public Widget bannerSprite;
    /**
     * Vertical offset of the blinking new-item notice, which paintHud draws at cursor + 40.
     */
    public int cursor;
    public String[] uiNames = new String[24];
    public Widget pauseScreen;
    public int gtIndex;
    public String messageText;
    public int taskCount;
    public int stageTimer;
    public int[] levelExp = new int[26];
    public boolean busy;
    public int resultCode;
    public Widget hudScreen;
    public int pendingIndex;
    public boolean reloaded;
    public int loadRequest;
    public int stateFlag;
    public Object overlay;
    public int gold;
    /**
     * Bag flags: codes 0..13 sit in slots[0][code] and codes 14..41 in slots[1][code - 14]; 1
     * means the code was picked up.
     */
    public int[][] slots = new int[2][28];
    public int[] counters = new int[2];
    public short[][] ammo = new short[6][1];
    public short health;
    public short bonus;
    public short lives;
    public int[] flags = new int[22];
    public int[][] pairs = new int[2][3];
    public int score;
    public int soundId;
    public Widget infoPanel;
    public Widget btnExit;
    public Widget badgeSprite;
    public Widget bagPanel;
    public Widget equipPanel;
    public Widget introScreen;
    public Widget iconMenu;
    public Image[] icons = new Image[94];
    public String[] stageNames = new String[31];
    public String[] mapNames = new String[6];
    public String[] itemNames = new String[42];
    public int counter;
    public int dialogType;
    public int introTimer;
    public int category;
    public boolean isMuted;
    public boolean blinking;
    public boolean spriteActive;
    public boolean hintEnabled;
    public int activeSpriteIndex;
    /**
     * Index of the equipped card slot, or -1 for none; ammo[5][0] keeps the same value for the
     * save.
     */
    public int[] cardSlots = new int[1];
    /**
     * actionSlots[2][k][0] is the live card of slot k: 0 for empty, otherwise 300 plus a stage
     * number, so 304 is the stage 4 card.
     */
    public int[][][] actionSlots = new int[3][28][1];
    public int menuMode;
    public MainCanvas game;
    public ScrollCamera camera;

    /**
     * KeyState masks of the widget codes 1, 2, 4, 8, 16, 32 and 64.
     */
    private static final int[] KEY_MASKS = {4096 | 4, 8192 | 256, 16384 | 16, 32768 | 64, 262144 | 32, 65536, 131072};
    /**
     * A bare widget, used only for its wrapText.
     */
    private static final Widget TEXT = new Widget();
    private Widget titleScreen;
    private Widget loadingScreen;
    private Widget gameOverScreen;
    /**
     * Shared tick counter: it counts the logo's ticks in mode -2 and the blink's ticks during
     * play.
     */
    private int timer;
    /**
     * The mode whose screen was last filled, and the quest cells behind a panel's entries.
     */
    private int shown;
    private int[] entries = new int[10];
    /**
     * The quest cell picked from entries; questok takes it or hands it in.
     */
    private int chosen;
    /**
     * The lines of the story scenes (dialogType 0..16, see ActionState.updatePhase), and the one
     * shown.
     */
    private static final String[][] SCENES = {
            {"伙伴：提米，我们终于回到村子了！", "提米：是啊，还是家里好。"},
            {"伙伴：咦，村子好像有点不一样了。", "提米：先回家歇一歇吧。"},
            {"伙伴：走了这么远的路，我都快走不动了。", "提米：我也困得不行了。"},
            {"提米：我先回去睡一觉。", "伙伴：好，明天见！"},
            {"伙伴：提米，你可算醒了！村长正在找你呢。", "伙伴：快去大钟广场找村长吧。"},
            {"村长：提米，你回来得正好。村子附近出现了很多怪物。", "村长：你先去村庄东边找训练师卡兰，跟他好好练练本领。"},
            {"卡兰：这是第一项训练，完成了再来找我。"},
            {"卡兰：第二项训练要难一些，别大意。"},
            {"卡兰：第三项训练，打起精神来！"},
            {"卡兰：最后一项训练：用大火球消灭高处的火焰怪。"},
            {"卡兰：你通过了全部训练。", "卡兰：这只宠物以后就跟着你吧，它会帮你战斗。"},
            {"宠物师：你有宠物了？要好好照顾它。", "宠物师：宠物学会开锁技能，就能帮你打开宝箱。"},
            {"村长：卡兰说你已经准备好了。", "村长：跟我来。"},
            {"村长：从这里出发，就能去各个关卡。", "村长：别忘了到我这里领任务。"},
            {"提米：这里就是蚯蚓怪的巢穴吧。"},
            {"提米：猴子王就在前面了，小心！"},
            {"村长：提米，你完成了所有的任务！", "村长：村子又恢复了平静，大家都很感谢你。"}};
    private int line;

    /**
     * Builds the screen paths and default names, clears the progress, then opens on the logo
     * screen.
     */
    public ActionHandler(MainCanvas game, ScrollCamera camera) {
        this.game = game;
        this.camera = camera;
        // The position in this array is the uiNames slot, so the null leaves slot 8 unset; slots
        // 22 and 23 are added below.
        String[] names = {"logo", "title", "loading", "bag", "pause", "equip", "hud", "intro", null, "items", "gameover"};
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                uiNames[i] = "/ui/" + names[i] + ".scr";
            }
        }
        for (int i = 0; i < itemNames.length; i++) {
            itemNames[i] = "道具" + (i + 1);
        }
        // Stages 1..30 get numbered names, and index 0 is the village.
        for (int i = 1; i < stageNames.length; i++) {
            stageNames[i] = "第" + i + "关";
        }
        stageNames[0] = "村庄";
        for (int i = 0; i < mapNames.length; i++) {
            mapNames[i] = "第" + (i + 1) + "章";
        }
        uiNames[22] = "/ui/stages.scr";
        uiNames[23] = "/ui/badge.scr";
        game.loadImages(icons, "/ui/icon.bin", 0);
        // reset runs before the first screen is made, so the -1 markers for no quest and no card
        // are in place from the start.
        reset();
        bannerSprite = createScreen(uiNames[0]);
    }

    public final void attach(gameMidlet midlet) {
        ScreenLoader.getInstance(this).midlet = midlet;
        int key = 0;
        // Only the first pressed mask counts, so the lower codes win: up held with select gives 1,
        // not 16.
        for (int i = 0; i < KEY_MASKS.length && key == 0; i++) {
            if (KeyState.wasPressed(KEY_MASKS[i])) {
                key = 1 << i;
            }
        }
        if (key == 0) {
            return;
        }
        switch (state) {
            // Any key skips the logo.
            case -2:
                openTitle();
                break;
            case 13:
            case 25:
                break;
            case 3:
                if (key >= 16 && counter == 0 && ++line == SCENES[dialogType].length) {
                    counter = 1;
                }
                break;
            case 14:
                // Only the message panel is closed here; a villager's panel in mode 14 has no
                // break and falls through to default.
                if (bannerSprite == infoPanel) {
                    if (key >= 16) {
                        close();
                    }
                    break;
                }
            default:
                // The screen moves its focus by the key and then runs the focused entry, which can
                // reach handleAction.
                if (bannerSprite != null) {
                    bannerSprite.onKey(key);
                    bannerSprite.activate();
                }
        }
    }

    public final void attachSprites(SpriteController controller) {
        switch (state) {
            case -2:
                // The logo advances on its own on the 25th tick.
                if (++timer > 24) {
                    openTitle();
                }
                break;
            case 13:
                if (loadingScreen == null) {
                    loadingScreen = createScreen(uiNames[2]);
                }
                bannerSprite = loadingScreen;
                // Each tick runs one loading step for the current subState, so the bar shows
                // subState * 100 / 55; step 11 shows 20.
                game.update();
                loadingScreen.findChild("progress").setText(String.valueOf(game.subState * 100 / 55));
                // After step 55 the counter is cleared and fade 5 starts with fadingOut set.
                if (game.subState >= 55) {
                    game.subState = 0;
                    game.screenState = 5;
                    game.fadingOut = true;
                } else {
                    game.subState++;
                }
                break;
            case 25:
                // The stage opening has no screen of its own, so it goes straight back to play.
                resume();
                break;
            case 3:
                if (counter == 1 && !KeyState.wasPressed(262176)) {
                    counter = 2;
                }
                break;
            case -1:
            case 6:
            case 11:
            case 14:
            case 26:
            case 28:
                // The fill runs only on the first tick of a mode, because shown still holds the
                // previous mode. The message panel in mode 14 has nothing to fill.
                if (shown != state && (state != 14 || bannerSprite != infoPanel)) {
                    fill();
                }
                break;
        }
        // Updated every tick, so leaving a mode and coming back to it fills it again.
        shown = state;
    }

    /**
     * Fills a villager's panel or the bag, or shows the game-over screen, when its mode begins;
     * the badge screen gets its focus, the pause panel and the stage list take keys, the pause
     * panel showing the sound as it is.
     */
    private void fill() {
        if (state == -1) {
            bannerSprite.activate();
            return;
        }
        if (state == 11 || state == 28) {
            setLabel(bannerSprite, "sound", soundId == 0 ? "声音：关" : "声音：开", 0xffffff);
            bannerSprite.setState(2);
            bannerSprite.activate();
            return;
        }
        if (state == 14) {
            bannerSprite.refresh();
            bannerSprite.activate();
            for (int i = 0; i < entries.length; i++) {
                // Entry 4 holding taken cell 4 reads 任务5（已接）; an entry of -1 reads -.
                setLabel(bannerSprite, "entry" + i, entries[i] < 0 ? "-" : "任务" + (entries[i] + 1)
                        + (game.techTree.cells[entries[i]].status == 0 ? "" : "（已接）"), 0xffffff);
            }
            return;
        }
        if (state == 26) {
            if (gameOverScreen == null) {
                gameOverScreen = createScreen(uiNames[10]);
            }
            bannerSprite = gameOverScreen;
            bannerSprite.index = 0;
            bannerSprite.activate();
            return;
        }
        // The bag list: each picked-up code gives a line with its name and the count in the
        // player's tileRules[code].
        Fighter player = game.spriteController.sprites[0][0];
        StringBuffer list = new StringBuffer();
        for (int code = 0; code < 42; code++) {
            // Code 20, for example, is looked up in slots[1][6].
            if ((code < 14 ? slots[0][code] : slots[1][code - 14]) != 0) {
                list.append(itemNames[code]).append(" x").append(player.tileRules[code]).append('\n');
            }
        }
        if (gold > 0) {
            list.append("坚果 x").append(gold).append('\n');
        }
        // The list reads （空） only when no code is held and gold is 0.
        setLabel(iconMenu, "items", list.length() == 0 ? "（空）" : list.toString(), 0xffffff);
        for (int k = 0; k < 5; k++) {
            int card = actionSlots[2][k][0];
            // Slot 1 holding 303 and equipped reads ★第3关卡片; an empty slot reads -.
            setLabel(iconMenu, "card" + k, card >= 300 ? (cardSlots[0] == k ? "★" : "") + "第" + (card - 300) + "关卡片" : "-", 0xffffff);
        }
        // The bag draws into iconMenu, which takes the focus; bannerSprite is left unchanged.
        iconMenu.activate();
    }

    /**
     * Play tick: the HUD timers; a taken quest whose kills are reached becomes ready (2), and the
     * trainer's first three trainings (cells 21-23) need none once the player reaches the village
     * east that they open; the fourth needs its kill, the fire monster on the high steps. The mute
     * of a closing key ends with the tick that saw it.
     */
    public final void syncSprites(SpriteController controller) {
        if (introTimer > 0) {
            introTimer--;
        }
        if (stageTimer > 0) {
            stageTimer--;
        }
        // Once started, the blink lasts 21 ticks. While no blink runs, timer is held at 0.
        if (!blinking) {
            timer = 0;
        } else if (++timer > 20) {
            blinking = false;
        }
        // The HUD is hidden while the camera animates.
        game.showHud = !camera.animating;
        // Training cell 22 taken in the village, with stats[8] at 704 or more, needs 0 kills, so
        // checkRequirements holds at once, because counters[0] - pairs[1][1] >= 0.
        if (game.stage == 0 && pairs[1][0] >= 21 && pairs[1][0] <= 23 && controller.sprites[0][0].stats[8] >= 704) {
            pairs[1][2] = 0;
        }
        for (int k = 0; k < 2; k++) {
            // Only a taken quest (status 1) whose kills are met moves on to ready.
            if (pairs[k][0] >= 0 && game.techTree.cells[pairs[k][0]].status == 1 && checkRequirements(pairs[k][0])) {
                game.techTree.cells[pairs[k][0]].status = 2;
            }
        }
        // Cleared at the end of the tick, so the mute set by close lasts exactly one tick.
        isMuted = false;
    }

    public final void paintOverlay(Graphics g, DirectGraphics dg) {
        if (bannerSprite != null) {
            // The current screen is painted first, so the mode's extras below draw over it.
            bannerSprite.paint(g, 0, 0);
        }
        switch (state) {
            case 0:
                if (game.showHud) {
                    paintHud(g);
                }
                break;
            case 14:
                if (bannerSprite == infoPanel) {
                    g.setColor(0x202040);
                    g.fillRect(20, 200, 200, 90);
                    g.setColor(0xffffff);
                    g.drawRect(20, 200, 200, 90);
                    // Up to four lines of messageText, wrapped to 180 px and centred at x 120
                    // inside the 200 by 90 box.
                    drawWrappedText(g, messageText, 120, 222, 180, 0, 4, 0xffffff, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 3:
                if (counter == 0) {
                    g.setColor(0x202040);
                    g.fillRect(6, 274, 228, 42);
                    g.setColor(0xffffff);
                    g.drawRect(6, 274, 228, 42);
                    // Only the current line of the scene is shown, wrapped to at most two rows;
                    // drawing stops once counter leaves 0.
                    drawWrappedText(g, SCENES[dialogType][line], 120, 293, 216, 0, 2, 0xffffff, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
        }
    }

    private void paintHud(Graphics g) {
        Fighter player = game.spriteController.sprites[0][0];
        // The red bar is stats[3] out of stats[7], and the blue bar below it is stats[5] out of
        // stats[12].
        bar(g, 4, 4, player.stats[3], player.stats[7], 0xe03030);
        bar(g, 4, 12, player.stats[5], player.stats[12], 0x30a0e0);
        if (introTimer > 0) {
            drawText(g, stageNames[game.stage], 120, 60, Graphics.TOP | Graphics.HCENTER);
        }
        // The boss bar is shown only while spriteActive is set and that sprite row exists.
        if (spriteActive && game.spriteController.sprites[activeSpriteIndex] != null) {
            Fighter boss = game.spriteController.sprites[activeSpriteIndex][0];
            bar(g, 154, 4, boss.stats[3], boss.stats[7], 0xa030e0);
        }
        if (stageTimer > 0) {
            drawText(g, "新的关卡已开启", 120, 80, Graphics.TOP | Graphics.HCENTER);
        }
        // With timer % 4 < 2 the notice is on for two ticks and off for two.
        if (blinking && timer % 4 < 2) {
            drawText(g, "新道具", 210, cursor + 40, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * An 82 by 6 black frame holds a fill of up to 80 px. The value is clamped to 0..max, so 30 of
     * 120 fills 20 px. A max of 0 draws no fill instead of dividing by zero.
     */
    private static void bar(Graphics g, int x, int y, int value, int max, int colour) {
        g.setColor(0);
        g.fillRect(x, y, 82, 6);
        g.setColor(colour);
        g.fillRect(x + 1, y + 1, max > 0 ? Math.max(0, Math.min(value, max)) * 80 / max : 0, 4);
    }

    public final void paintFrame(Graphics g) {
    }

    /**
     * Loading step 0: the screen of a new load.
     */
    public final void update() {
        // Clears the boss bar and the item blink, so neither carries over into the new load.
        spriteActive = false;
        blinking = false;
    }

    /**
     * The progress of a new game.
     */
    public final void reset() {
        // Replaces every progress array with a new one. soundId, lives and the loaded screens are
        // kept.
        gold = 0;
        score = 0;
        stateFlag = 0;
        taskCount = 0;
        stageTimer = 0;
        gtIndex = 0;
        health = 0;
        bonus = 0;
        levelExp = new int[26];
        // -1 here and in ammo[5][0], pairs[k][0] and cardSlots[0] stands for no quest or no card.
        levelExp[1] = -1;
        slots = new int[2][28];
        counters = new int[2];
        ammo = new short[6][1];
        ammo[5][0] = -1;
        flags = new int[22];
        pairs = new int[2][3];
        pairs[0][0] = -1;
        pairs[1][0] = -1;
        cardSlots[0] = -1;
        actionSlots = new int[3][28][1];
    }

    /**
     * Loading step 48: the HUD of the stage.
     */
    public final void prepare() {
        // The HUD screen is made once and reused. The same widget is the message panel in mode 14,
        // which attach and paintOverlay tell apart by identity.
        if (infoPanel == null) {
            infoPanel = createScreen(uiNames[6]);
        }
        hudScreen = infoPanel;
        game.showHud = true;
    }

    /**
     * Loading step 55 in the village, after a saved game is restored: coming home heals,
     * levelExp shows the taken quests again and the cards come back from the saved ammo.
     */
    public final void enter() {
        // ammo is the copy of the cards kept in the save, and actionSlots the live one;
        // takeOrHandIn writes both when a card is given.
        game.spriteController.sprites[0][0].stats[3] = game.spriteController.sprites[0][0].stats[7];
        levelExp[0] = pairs[0][0];
        levelExp[1] = pairs[1][0];
        for (int k = 0; k < 5; k++) {
            actionSlots[2][k][0] = ammo[k][0];
        }
        cardSlots[0] = ammo[5][0];
    }

    /**
     * The end of the opening fade: the stage's name shows for a while, and a riding stage opens
     * with its intro (screen 4, where ActionState walks the player to the mount).
     */
    public final void startAction(int index, int stage) {
        introTimer = 25;
        // Other stages keep whatever screenState the fade left.
        if (stage == 9 || stage == 10 || stage == 24 || stage == 25) {
            game.screenState = 4;
        }
    }

    public final Widget createScreen(String name) {
        return ScreenLoader.getInstance(this).loadScreen(name);
    }

    /**
     * Sets the text and colour of the widget called name, searching the menus inside screen too.
     */
    public static void setLabel(Widget screen, String name, String text, int color) {
        Widget w = find(screen, name);
        if (w != null) {
            w.setText(text);
            w.setTextColor(color);
        }
    }

    /**
     * Searches depth first: a direct child by name, then each child's subtree in order. The first
     * match wins; null if none.
     */
    private static Widget find(Widget screen, String name) {
        Widget w = screen.findChild(name);
        for (int i = 0; i < screen.childCount && w == null; i++) {
            w = find(screen.children[i], name);
        }
        return w;
    }

    /**
     * The commands of the buttons and soft keys of the screen files.
     */
    public final void handleAction(String command) {
        // && binds tighter than ||, so new always starts, and continue only when a save exists
        // (saveVersion non-zero).
        if (command.equals("new") || command.equals("continue") && game.saveVersion != 0) {
            game.sessionMode = 1;
            // loadRequest 0 starts a new game and 1 continues; attachSprites then steps the load
            // in mode 13.
            loadRequest = command.equals("new") ? 0 : 1;
            game.stage = 0;
            game.lastStage = 0;
            game.subState = 0;
            state = 13;
            if (loadingScreen == null) {
                loadingScreen = createScreen(uiNames[2]);
            }
            bannerSprite = loadingScreen;
        } else if (command.equals("sound")) {
            // Sound flips between 0 (off) and 100, which is also the music volume.
            soundId = soundId == 0 ? 100 : 0;
            setLabel(bannerSprite, "sound", soundId == 0 ? "声音：关" : "声音：开", 0xffffff);
            game.musicPlayer.shouldPlay = soundId != 0;
            game.musicPlayer.volumeLevel = soundId;
            if (soundId == 0) {
                game.musicPlayer.stop();
            } else {
                // Turning sound on restarts the music track of the current stage.
                game.musicPlayer.playTrack(game.stage, -1);
                game.musicPlayer.play();
            }
        } else if (command.equals("exit")) {
            game.running = false;
            game.musicPlayer.stop();
            game.midlet.destroy();
        } else if (command.startsWith("resume")) {
            close();
        } else if (command.startsWith("close")) {
            close();
        } else if (command.startsWith("entry")) {
            // The digit after entry picks the slot: entry7 reads entries[7]. An empty slot (-1)
            // does nothing.
            chosen = entries[command.charAt(5) - '0'];
            if (chosen >= 0) {
                TechNode cell = game.techTree.cells[chosen];
                setLabel(introScreen, "intro", questText(chosen), 0xffffff);
                // The button reads 接受 for an open quest and 交付 otherwise. It is white only when
                // the quest is open (0) or ready (2), and grey while it is merely taken.
                setLabel(introScreen, "ok", cell.status == 0 ? "接受" : "交付", cell.status == 2 || cell.status == 0 ? 0xffffff : 0x707070);
                bannerSprite = introScreen;
                bannerSprite.index = 0;
                bannerSprite.activate();
            }
        } else if (command.equals("questok")) {
            takeOrHandIn(chosen);
        } else if (command.equals("questback")) {
            close();
        } else if (command.startsWith("card")) {
            // card3 picks slot 3. Only a slot holding a card (>= 300) can be equipped; the choice
            // is saved in ammo[5][0], and fill redraws the stars.
            if (actionSlots[2][command.charAt(4) - '0'][0] >= 300) {
                ammo[5][0] = (short) (cardSlots[0] = command.charAt(4) - '0');
                fill();
            }
        } else if (command.equals("stagesLSOFT")) {
            // The soft key turns the page through 0..4 and back to 0.
            gtIndex = (gtIndex + 1) % 5;
            listStages();
        } else if (command.startsWith("stages")) {
            gtIndex = 0;
            close();
        } else if (command.startsWith("stage")) {
            // Page 1 with stage3 gives 1*5 + 1 + 3 = 9. It opens only when 9 - 1 < taskCount, so
            // taskCount must be at least 9.
            int stage = gtIndex * 5 + 1 + command.charAt(5) - '0';
            if (stage - 1 < taskCount) {
                game.lastStage = stage;
                gtIndex = 0;
                fadeOut(0);
            }
        } else if (command.equals("retry") || command.equals("village")) {
            // Health is refilled and stats[1] zeroed. lastStage becomes the current stage, so
            // retry (0) replays it and village (2) goes home.
            Fighter player = game.spriteController.sprites[0][0];
            player.stats[3] = player.stats[7];
            player.stats[1] = 0;
            game.lastStage = game.stage;
            fadeOut(command.equals("retry") ? 0 : 2);
        }
    }

    /**
     * The closing fade, toward lastStage (0) or the village (2).
     */
    private void fadeOut(int result) {
        resultCode = result;
        game.screenState = 5;
        game.fadingOut = false;
    }

    /**
     * The stage list's page gtIndex: entries up to taskCount in black, later ones grey.
     */
    private void listStages() {
        for (int i = 0; i < 5; i++) {
            // The labels label20..label24 show stages page*5+1..page*5+5, black when reachable and
            // grey otherwise; with taskCount 3 on page 0, stages 1-3 are black. This matches the
            // check in handleAction.
            setLabel(bannerSprite, "label2" + i, stageNames[gtIndex * 5 + 1 + i], gtIndex * 5 + i < taskCount ? 0 : 7368816);
        }
        setLabel(bannerSprite, "label25", mapNames[gtIndex], 0);
        bannerSprite.index = 0;
        bannerSprite.activate();
    }

    private String questText(int cell) {
        // k is the quest slot: 0 for a chief's quest (kind 5), 1 for everything else.
        int k = game.techTree.cells[cell].kind == 5 ? 0 : 1;
        if (game.techTree.cells[cell].kind == 4) {
            // Trainings are numbered from cell 21, so cell 22 reads 训练2. Cell 24 is the
            // fire-monster one.
            return "训练" + (cell - 20) + (cell == 24 ? "：用大火球消灭高处的火焰怪。" : "：到村庄东边去练习。") + (checkRequirements(cell) ? "已完成。" : "");
        }
        // For the taken quest: needed - (counters[0] - kills when taken). Cell 6 needs 4; taken at
        // 10 kills with 12 now, that gives 4 - 12 + 10 = 2, 还差2个. A quest that is not taken shows
        // its full count.
        int left = pairs[k][0] == cell ? pairs[k][2] - counters[0] + pairs[k][1] : 2 + cell % 4;
        return "任务" + (cell + 1) + "：打败" + (2 + cell % 4) + "个敌人。" + (left > 0 ? "还差" + left + "个。" : "已完成。");
    }

    /**
     * An open quest is taken (the first one from the chief opens the stage list); a ready one is
     * handed in for 10 gold, and the quests it leads to open. A main quest handed in opens the
     * next stage and gives that stage's card.
     */
    private void takeOrHandIn(int cell) {
        TechNode node = game.techTree.cells[cell];
        int k = node.kind == 5 ? 0 : 1;
        // A quest is taken only while its slot is free, so at most one main and one side quest are
        // held at once.
        if (node.status == 0 && pairs[k][0] < 0) {
            node.status = 1;
            pairs[k][0] = cell;
            pairs[k][1] = counters[0];
            // A training needs 1 kill and others 2 + cell % 4, so cell 5 needs 3. syncSprites
            // lowers trainings 21-23 to 0.
            pairs[k][2] = node.kind == 4 ? 1 : 2 + cell % 4;
            // Taking the first main quest sets taskCount to 1, which opens stage 1 in the list.
            if (k == 0 && taskCount == 0) {
                taskCount = 1;
                stageTimer = 25;
            }
        } else if (node.status == 2 && checkRequirements(cell)) {
            node.status = 3;
            pairs[k][0] = -1;
            gold += 10;
            // taskCount stops at 25. The card 300 + taskCount goes into the first empty slot of
            // both arrays: handing in while taskCount is 3 gives 304. With all five slots full, no
            // card is given.
            if (k == 0 && taskCount < 25) {
                taskCount++;
                stageTimer = 25;
                for (int n = 0; n < 5; n++) {
                    if (actionSlots[2][n][0] == 0) {
                        ammo[n][0] = (short) (actionSlots[2][n][0] = 300 + taskCount);
                        break;
                    }
                }
            }
            if (node.kind == 6) {
                reward(game.techTree.givers[cell - 21]);
            }
            // Cells 0..20 are each offered a chance to open.
            for (int i = 0; i < 21; i++) {
                game.techTree.tryUnlock(i);
            }
            for (int j = 22; j < game.techTree.cells.length; j++) {
                // links[j - 21] names a cell as row * 21 + column, so {0, 5} points at cell 5.
                // Only the first later cell linked to the handed-in one is opened.
                if (game.techTree.links[j - 21][0] * 21 + game.techTree.links[j - 21][1] == cell) {
                    game.techTree.tryUnlockFrom(j);
                    break;
                }
            }
        }
        // The mirrors are refreshed and the panel closes whatever the outcome, even when neither
        // branch ran.
        levelExp[0] = pairs[0][0];
        levelExp[1] = pairs[1][0];
        close();
    }

    /**
     * A side quest handed in does what its villager's line says: the cook's drink feeds the pet,
     * the magician raises the fire skill (stats[41]), the appraiser buys badges for nuts (gold), the
     * pet keeper teaches the pet its next skill and the trainer raises the level (stats[44], 20 HP).
     */
    private void reward(int villager) {
        Fighter player = game.spriteController.sprites[0][0];
        // The pet's row is 25 plus petIndex.
        Fighter pet = game.spriteController.sprites[25 + game.spriteController.petIndex][0];
        switch (villager) {
            case 0:
                pet.stats[5] += 5;
                break;
            case 1:
                player.stats[41]++;
                break;
            case 2:
                gold += 50;
                break;
            case 3:
                // The first of the pet's six skills still at 0 is set to 1; with all six set,
                // nothing changes.
                for (int k = 0; k < 6; k++) {
                    if (pet.frameTimers[k] == 0) {
                        pet.frameTimers[k] = 1;
                        break;
                    }
                }
                break;
            default:
                player.stats[44]++;
        }
    }

    private void openTitle() {
        state = 5;
        if (titleScreen == null) {
            titleScreen = createScreen(uiNames[1]);
        }
        bannerSprite = titleScreen;
        // Continue is greyed while there is no save; handleAction ignores it then too.
        setLabel(titleScreen, "continue", "继续游戏", game.saveVersion == 0 ? 0x707070 : 0xffffff);
        setLabel(titleScreen, "sound", soundId == 0 ? "声音：关" : "声音：开", 0xffffff);
        titleScreen.activate();
        game.musicPlayer.shouldPlay = soundId != 0;
        game.musicPlayer.volumeLevel = soundId;
        // The title plays track 0.
        game.musicPlayer.playTrack(0, -1);
        game.musicPlayer.play();
    }

    /**
     * Back to play with the HUD.
     */
    private void resume() {
        game.screenState = 2;
        state = 0;
        // Resetting shown lets the next panel mode be filled again.
        shown = 0;
        bannerSprite = infoPanel;
    }

    /**
     * Closes a message or a panel; the closing key does not reopen it.
     */
    private void close() {
        // isMuted holds until syncSprites clears it at the end of the next play tick. The stage
        // list reopens on page 0.
        isMuted = true;
        gtIndex = 0;
        resume();
    }

    /**
     * One line of white text with a dark outline.
     */
    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        // Four black copies, offset by one pixel, frame the white one drawn last.
        g.setColor(0);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(0xffffff);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Wraps s to width pixels and draws at most count lines from line first, one line height
     * apart from y down.
     */
    public final void drawWrappedText(Graphics g, String s, int x, int y, int width, int first, int count, int color, int anchor) {
        // The line height is taken from the current font.
        String[] lines = TEXT.wrapText(s, g.getFont(), width);
        g.setColor(color);
        for (int i = first; i < lines.length && i < first + count; i++) {
            g.drawString(lines[i], x, y + (i - first) * g.getFont().getHeight(), anchor);
        }
    }

    /**
     * Draws value with the digits 0..9 cut side by side from the digits strip.
     */
    public final void drawNumber(Graphics g, int value, int x, int y, int w, int h, Image digits) {
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); i++) {
            // Digit d is cut from x = d * w of the strip, so 42 draws cells 4 and 2 at x and x +
            // w.
            g.drawRegion(digits, (s.charAt(i) - '0') * w, 0, w, h, 0, x + i * w, y, 0);
        }
    }

    public final void advanceTip() {
    }

    /**
     * Mode 3 opens scene dialogType at its first line, with no screen over it; each key moves on a
     * line. After the last one counter is 1, and 2, which the script waits for, once the talk key
     * is no longer pressed, so that key does not also talk to a villager when play comes back.
     */
    public final void resetDialog() {
        line = 0;
        counter = 0;
        bannerSprite = null;
    }

    /**
     * Lists the quests of the villager category for the panel being opened, open, taken and ready:
     * the chief (5), the trainer's trainings (4) and the task board (6) offer theirs by kind, and
     * each villager 0-4 the side quests that TechTree.givers gives it. On the two-tab panel the open
     * ones take entries 0-4 and the taken ones 5-9.
     */
    public final void buildMenuList() {
        // Two tabs are used for the task board, and for the trainer until cell 24 is handed in
        // (status 3).
        boolean tabs = category == 6 || category == 4 && game.techTree.cells[24].status != 3;
        int open = 0;
        int taken = 5;
        for (int i = 0; i < entries.length; i++) {
            entries[i] = -1;
        }
        for (int i = 0; i < game.techTree.cells.length; i++) {
            TechNode cell = game.techTree.cells[i];
            // Statuses 0..2 are listed; handed-in (3) and negative ones are skipped.
            if ((cell.kind == category || i > 20 && game.techTree.givers[i - 21] == category) && cell.status >= 0 && cell.status < 3) {
                // On tabs, taken cell 22 lands in entries[5]. Without tabs, every quest fills
                // 0..4, and anything past five is dropped.
                if (tabs && cell.status > 0) {
                    if (taken < 10) {
                        entries[taken++] = i;
                    }
                } else if (open < 5) {
                    entries[open++] = i;
                }
            }
        }
    }

    /**
     * Kind 0 counts a defeated enemy and returns the count. Kind 1 returns which taken quest
     * (0 main, 1 side) talk spot i has a word about, or -1.
     */
    public final int applyCharm(int kind, int i) {
        if (kind == 0) {
            return ++counters[0];
        }
        // Talk spots 75..78 match quests 9, 3, 2 and 25. Spot 76 with levelExp[1] == 3 returns 1;
        // the main slot is checked first.
        int[] quests = {9, 3, 2, 25};
        for (int k = 0; k < 2; k++) {
            if (i - 75 < quests.length && levelExp[k] == quests[i - 75]) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Marks a defeated enemy type as met.
     */
    public final void markEnemyMet(int type) {
        // Only types 2..23 fit the 22 flags; others are ignored.
        if (type >= 2 && type < 24) {
            flags[type - 2] = 1;
        }
    }

    /**
     * The first item of a code goes into the bag.
     */
    public final void addSlot(int code) {
        // Picking up the same code again leaves its flag at 1; codes 42 and above are ignored.
        if (code < 14) {
            slots[0][code] = 1;
        } else if (code < 42) {
            slots[1][code - 14] = 1;
        }
    }

    /**
     * A taken quest is met once enough enemies were defeated after it was taken.
     */
    public final boolean checkRequirements(int mission) {
        // True only for the quest now held in its slot. Needing 3, taken at 7 kills with 10 now,
        // 10 - 7 >= 3 holds.
        int k = game.techTree.cells[mission].kind == 5 ? 0 : 1;
        return pairs[k][0] == mission && counters[0] - pairs[k][1] >= pairs[k][2];
    }

    /**
     * A cleared stage: back to the village with the game gathered into the save.
     */
    public final void exitStage() throws Exception {
        // resultCode is already 2 when the save is written, so an exception from the write leaves
        // it set.
        resultCode = 2;
        game.writeSaveData();
    }
}
