/*
 * Boots MicroEmulator headless with in-memory record stores and the game's MIDlet. The canvas is
 * kept in a static field, so every test class in the JVM reuses one running game. The game is
 * never stepped directly: frames only sleeps 90 ms per frame, and waitFor polls a condition
 * between sleeps. newGame, passIntro and readScenes step from the title through the intro into
 * play. loadStage and fadeTo jump to a stage by setting the canvas fields a stage-list pick would
 * set.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Starts the game headless in MicroEmulator, once per test JVM, and drives it with key presses
 * between frames.
 */
public class GameDriver {
    /**
     * Codes fed to keyPressed and keyReleased; num supplies the digit keys.
     */
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LSOFT = -6, RSOFT = -7;
    public static MainCanvas game;

    public static MainCanvas boot() throws Exception {
        // Only the first call boots; later calls return the same canvas, so game state carries
        // across test classes.
        if (game == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "gameMidlet"});
            game = ((gameMidlet) org.microemu.MIDletBridge.getCurrentMIDlet()).canvas;
        }
        return game;
    }

    public static void frames(int n) throws InterruptedException {
        // One frame is taken as 90 ms of wall time; every wait and hold is counted in these.
        Thread.sleep(90L * n);
    }

    /** Presses and releases a key code, a frame each. */
    public static void press(int key) throws InterruptedException {
        game.keyPressed(key);
        frames(2);
        game.keyReleased(key);
        frames(2);
    }

    public static void hold(int key, int n) throws InterruptedException {
        game.keyPressed(key);
        frames(n);
        game.keyReleased(key);
        frames(1);
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits at most n frames for the condition; says whether it came. */
    public static boolean waitFor(Condition c, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            if (c.holds()) {
                return true;
            }
            frames(1);
        }
        // Checks once more after the last sleep, so a wait of n frames makes n + 1 checks.
        return c.holds();
    }

    /** From the title, New game, through the intro, up to play in the village. */
    public static void newGame() throws Exception {
        boot();
        if (!waitFor(() -> game.actionHandler.state == 5, 60)) {
            throw new AssertionError("no title");
        }
        // Points the title banner at entry 0 so that fire picks New game.
        game.actionHandler.bannerSprite.index = 0;
        press(FIRE);
        passIntro();
    }

    /** The intro text of a new game goes on with key 0; the homecoming scene is read to its end. */
    public static void passIntro() throws InterruptedException {
        if (!waitFor(() -> game.screenState == 4 && game.actionState.phaseStates[0] == 1, 200)) {
            throw new AssertionError("no intro");
        }
        press(num(0));
        if (!waitFor(() -> game.actionState.phaseStates[1] == 1, 20)) {
            throw new AssertionError("no homecoming");
        }
        readScenes();
        if (game.screenState != 2) {
            throw new AssertionError("no play");
        }
    }

    /** Reads the running event's scenes with the select key until the event ends in play. */
    public static void readScenes() throws InterruptedException {
        // Runs up to 400 rounds while the current phase is still running or the screen is not
        // play. Fire is pressed only when the handler is in mode 3 with its counter at 0;
        // otherwise one frame passes.
        for (int i = 0; i < 400 && (game.actionState.phaseStates[game.actionState.phase] == 1 || game.screenState != 2); i++) {
            if (game.actionHandler.state == 3 && game.actionHandler.counter == 0) {
                press(FIRE);
            } else {
                frames(1);
            }
        }
    }

    /** The stage list's path: a closing fade toward stage n, its loading, and play. */
    public static void loadStage(int n) throws InterruptedException {
        fadeTo(n);
        if (!waitFor(() -> game.screenState == 2 && game.stage == n, 300)) {
            throw new AssertionError("stage " + n + " did not open: screen " + game.screenState + " mode " + game.actionHandler.state);
        }
    }

    /** The closing fade toward stage n that a pick on the stage list starts. */
    public static void fadeTo(int n) {
        // Sets the fields a stage-list pick would leave: the target stage, a zero result and
        // screen 5 with no fade in progress.
        game.lastStage = n;
        game.actionHandler.resultCode = 0;
        game.fadingOut = false;
        game.screenState = 5;
    }

    static int num(int digit) {
        // KEY_NUM0 plus the digit gives the number-key codes, 0 to 9 in order.
        return Canvas.KEY_NUM0 + digit;
    }
}
