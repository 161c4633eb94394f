import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screens of the game and their modes (state): -2 the first screen, 5 the title menu, 13
 * loading, 25 a stage opening, 0 play with the HUD, 11 pause, 14 a message or a villager's panel.
 * Keys reach the current screen (bannerSprite) as widget codes: 1 up, 2 down, 4 left, 8 right,
 * 16 select, 32 and 64 the soft keys. It also draws text and keeps the saved progress.
 */
public final class ActionHandler {
    public int state = -2;
    public Widget bannerSprite;
    public int cursor;
    public String[] uiNames = new String[24];
    public Widget cachedEntry;
    public int gtIndex;
    public String messageText;
    public int taskCount;
    public int stageTimer;
    public int[] levelExp = new int[26];
    public boolean busy;
    public int resultCode;
    public Widget lastIndex;
    public int pendingIndex;
    public boolean reloaded;
    public int loadRequest;
    public int stateFlag;
    public Object overlay;
    public int gold;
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
    public String[] gtStrings = new String[31];
    public String[] mapNames = new String[6];
    public String[] heroNames = new String[42];
    public int counter;
    public int dialogType;
    public int introTimer;
    public int category;
    public boolean isMuted;
    public boolean blinking;
    public boolean spriteActive;
    public boolean hintEnabled;
    public int activeSpriteIndex;
    public int[] cardSlots = new int[1];
    public int[][][] actionSlots = new int[3][28][1];
    public int menuMode;
    public MainCanvas game;
    public ScrollCamera camera;

    /**
     * KeyState masks of the widget codes 1, 2, 4, 8, 16, 32 and 64.
     */
    private static final int[] KEY_MASKS = {4096 | 4, 8192 | 256, 16384 | 16, 32768 | 64, 262144 | 32, 65536, 131072};
    private static final Widget TEXT = new Widget();
    private Widget titleScreen;
    private Widget loadingScreen;
    private int timer;

    public ActionHandler(MainCanvas game, ScrollCamera camera) {
        this.game = game;
        this.camera = camera;
        String[] names = {"logo", "title", "loading", "bag", "pause", "equip", "hud", "intro", null, "items", "gameover"};
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                uiNames[i] = "/ui/" + names[i] + ".scr";
            }
        }
        uiNames[22] = "/ui/stages.scr";
        uiNames[23] = "/ui/badge.scr";
        game.loadImages(icons, "/ui/icon.bin", 0);
        reset();
        bannerSprite = createScreen(uiNames[0]);
    }

    public final void attach(gameMidlet midlet) {
        ScreenLoader.getInstance(this).midlet = midlet;
        int key = 0;
        for (int i = 0; i < KEY_MASKS.length && key == 0; i++) {
            if (KeyState.wasPressed(KEY_MASKS[i])) {
                key = 1 << i;
            }
        }
        if (key == 0) {
            return;
        }
        switch (state) {
            case -2:
                openTitle();
                break;
            case 13:
            case 25:
                break;
            case 14:
                if (bannerSprite == infoPanel) {
                    if (key >= 16) {
                        isMuted = true;
                        resume();
                    }
                    break;
                }
            default:
                if (bannerSprite != null) {
                    bannerSprite.onKey(key);
                    bannerSprite.activate();
                }
        }
    }

    public final void attachSprites(SpriteController sc) {
        switch (state) {
            case -2:
                if (++timer > 24) {
                    openTitle();
                }
                break;
            case 13:
                game.update();
                loadingScreen.findChild("progress").setText(String.valueOf(game.subState * 100 / 55));
                if (game.subState >= 55) {
                    game.subState = 0;
                    game.screenState = 5;
                    game.fadingOut = true;
                } else {
                    game.subState++;
                }
                break;
            case 25:
                resume();
                break;
        }
    }

    public final void syncSprites(SpriteController sc) {
        if (introTimer > 0) {
            introTimer--;
        }
        game.showHud = !camera.animating;
    }

    public final void paintOverlay(Graphics g, DirectGraphics dg) {
        if (bannerSprite != null) {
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
                    drawWrappedText(g, messageText, 120, 222, 180, 0, 4, 0xffffff, 33);
                }
                break;
        }
    }

    private void paintHud(Graphics g) {
        Fighter player = game.spriteController.sprites[0][0];
        bar(g, 4, 4, player.stats[3], player.stats[7], 0xe03030);
        bar(g, 4, 12, player.stats[5], player.stats[12], 0x30a0e0);
        if (introTimer > 0 && gtStrings[game.stage] != null) {
            drawText(g, gtStrings[game.stage], 120, 60, Graphics.TOP | Graphics.HCENTER);
        }
    }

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
        spriteActive = false;
        blinking = false;
    }

    /**
     * The progress of a new game.
     */
    public final void reset() {
        gold = 0;
        score = 0;
        stateFlag = 0;
        taskCount = 0;
        stageTimer = 0;
        gtIndex = 0;
        health = 0;
        bonus = 0;
        levelExp = new int[26];
        levelExp[1] = -1;
        slots = new int[2][28];
        counters = new int[2];
        ammo = new short[6][1];
        flags = new int[22];
        pairs = new int[2][3];
        cardSlots[0] = -1;
        actionSlots = new int[3][28][1];
    }

    /**
     * Loading step 48: the HUD of the stage.
     */
    public final void prepare() {
        if (infoPanel == null) {
            infoPanel = createScreen(uiNames[6]);
        }
        lastIndex = infoPanel;
        game.showHud = true;
    }

    /**
     * Loading step 55 in the village: coming home heals.
     */
    public final void enter() {
        game.spriteController.sprites[0][0].stats[3] = game.spriteController.sprites[0][0].stats[7];
    }

    /**
     * The end of the opening fade: the stage's name shows for a while.
     */
    public final void startAction(int index, int stage) {
        introTimer = 25;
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
        if (command.equals("new") || command.equals("continue") && game.saveVersion != 0) {
            game.sessionMode = 1;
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
            soundId = soundId == 0 ? 100 : 0;
            setLabel(bannerSprite, "sound", soundId == 0 ? "声音：关" : "声音：开", 0xffffff);
            game.musicPlayer.shouldPlay = soundId != 0;
            game.musicPlayer.volumeLevel = soundId;
            if (soundId == 0) {
                game.musicPlayer.stop();
            } else {
                game.musicPlayer.playTrack(game.stage, -1);
                game.musicPlayer.play();
            }
        } else if (command.equals("exit")) {
            game.running = false;
            game.musicPlayer.stop();
            game.midlet.destroy();
        } else if (command.startsWith("resume")) {
            resume();
        }
    }

    private void openTitle() {
        state = 5;
        if (titleScreen == null) {
            titleScreen = createScreen(uiNames[1]);
        }
        bannerSprite = titleScreen;
        setLabel(titleScreen, "continue", "继续游戏", game.saveVersion == 0 ? 0x707070 : 0xffffff);
        setLabel(titleScreen, "sound", soundId == 0 ? "声音：关" : "声音：开", 0xffffff);
        titleScreen.activate();
        game.musicPlayer.shouldPlay = soundId != 0;
        game.musicPlayer.volumeLevel = soundId;
        game.musicPlayer.playTrack(0, -1);
        game.musicPlayer.play();
    }

    /**
     * Back to play with the HUD.
     */
    private void resume() {
        game.screenState = 2;
        state = 0;
        bannerSprite = infoPanel;
    }

    /**
     * One line of white text with a dark outline.
     */
    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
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
            g.drawRegion(digits, (s.charAt(i) - '0') * w, 0, w, h, 0, x + i * w, y, 0);
        }
    }

    public final void advanceTip() {
    }

    public final void resetDialog() {
    }

    public final void buildMenuList() {
    }

    public final int applyCharm(int kind, int i) {
        return -1;
    }

    public final void collectItem(int type) {
    }

    public final void addSlot(int code) {
    }

    public final boolean checkRequirements(int mission) {
        return false;
    }

    public final void exitStage() throws Exception {
    }
}
