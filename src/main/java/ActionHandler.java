import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screens of the game, their modes and keys, the HUD, text drawing and the saved progress.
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
    public int[][][] actionSlots = new int[3][1][1];
    public int menuMode;
    public MainCanvas game;
    public ScrollCamera camera;

    public ActionHandler(MainCanvas game, ScrollCamera camera) {
        this.game = game;
        this.camera = camera;
    }

    public final void attach(gameMidlet midlet) {
    }

    public final void attachSprites(SpriteController sc) {
    }

    public final void syncSprites(SpriteController sc) {
    }

    public final void paintOverlay(Graphics g, DirectGraphics dg) {
    }

    public final void paintFrame(Graphics g) {
    }

    public final void update() {
    }

    public final void reset() {
    }

    public final void prepare() {
    }

    public final void enter() {
    }

    public final void startAction(int index, int stage) {
    }

    public final Widget createScreen(String name) {
        return ScreenLoader.getInstance(this).loadScreen(name);
    }

    public static void setLabel(Widget screen, String name, String text, int color) {
    }

    public final void handleAction(String command) {
    }

    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
    }

    public final void drawWrappedText(Graphics g, String s, int x, int y, int width, int a, int b, int color, int anchor) {
    }

    public final void drawNumber(Graphics g, int value, int x, int y, int w, int h, Image digits) {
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
