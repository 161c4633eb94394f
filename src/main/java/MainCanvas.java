/*
 * Runs the game's main loop on its own thread and hosts the full-screen canvas that draws it. Each
 * pass of run() handles the resume countdown, reads keys, advances the current screen, checks
 * event rules, repaints synchronously and sleeps to fill about 80 ms. The int screenState picks
 * which branch of handleInput, tick and paint runs, while update() performs one stage-loading step
 * chosen by subState. Progress lives in a 409-entry short array: writeSaveData fills it from the
 * game objects and stores it as one record, and loadGame and applyLoadedState read it back the
 * other way.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that the constructor can start the loop thread on the canvas itself.
 */
public final class MainCanvas extends FullCanvas implements Runnable {
    public gameMidlet midlet;
    public boolean loaded = false;
    /**
     * Selects the branch in handleInput, tick and paint. The constructor starts it at 3, and
     * runFade and pauseGame change it. tick has branches for 2, 3, 4, 5, 7 and 8; value 6 is
     * handled only in paint and, as a no-op, in handleInput.
     */
    public int screenState;
    /**
     * Step number read by update(); only values 0, 6, 12, 46, 48, 50, 53 and 55 do stage work
     * there.
     */
    public int subState = 0;
    public int stage = 0;
    /**
     * Stage that runFade returns to after a close with result 0 and no pending choice. The
     * exception is stage 0 with lastStage 14 or 19, which goes to stage 26 instead.
     */
    public int lastStage;
    /**
     * Gap between the two black bars painted in screenState 5. Each bar is 160 - slideOffset
     * pixels tall, so 0 fills the screen and 140 leaves 20-pixel bars at the top and bottom.
     */
    public int slideOffset;
    /**
     * Direction for runFade: true widens the gap by 20 pixels per frame, false narrows it.
     */
    public boolean fadingOut;
    public boolean showHud;
    public Font font;
    public EventHandler eventHandler;
    public SpriteController spriteController;
    public ActionHandler actionHandler;
    public Level level;
    public ScrollCamera scrollCamera;
    public ActionState actionState;
    public SpawnManager inventory;
    /**
     * Set at the start of every paint call; drawRegion and drawSprite draw through it, so they
     * depend on paint having run.
     */
    public Graphics graphics;
    public DirectGraphics directGraphics;
    public MusicPlayer musicPlayer;
    /**
     * Taken around each loop pass in run() to work out how long to sleep.
     */
    public long frameStartTime;
    public long frameEndTime;
    public TechTree techTree;

    /**
     * Loop condition of run(); once it is false, the thread ends after its current frame.
     */
    public boolean running = true;

    /**
     * Copied from saveData[0] after loading, so it is 0 when no record could be read;
     * writeSaveData sets it to 1.
     */
    public short saveVersion;
    /**
     * Whole save: 409 shorts written as 818 big-endian bytes in one record. The slot layout is
     * fixed by writeSaveData and applyLoadedState, which must change together.
     */
    public short[] saveData = new short[409];
    public RecordStore saveStore;
    /**
     * Length header of the chunk that loadImages is reading; it is reset to 0, along with
     * imageIndex, when a load ends or fails.
     */
    public int chunkLength;
    /**
     * Number of images stored so far by the current loadImages call; it is added to startIndex.
     */
    public int imageIndex;

    /**
     * Frames left before updateTimer tries to restart music; resumeGame sets it to 5.
     */
    public int pauseTimer;
    /**
     * 1 while a resume countdown is pending, otherwise 0.
     */
    public int pauseState = 0;
    /**
     * When 1, update() case 0 releases sprites, monsters, action state and the tech tree, and case
     * 53 rebuilds the tech tree. Other values clear only stage data. Case 55 sets it back to 0.
     */
    public int sessionMode;

    /**
     * Builds the subsystems in dependency order: ScrollCamera before ActionHandler and
     * SpriteController, and Level before SpriteController. The save is read before saveVersion is
     * copied from slot 0. The loop thread starts last, so run() begins only after every subsystem
     * exists.
     */
    public MainCanvas(gameMidlet midlet) {
        this.midlet = midlet;
        this.screenState = 3;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.scrollCamera = new ScrollCamera();
        this.eventHandler = new EventHandler();
        this.actionHandler = new ActionHandler(this, this.scrollCamera);
        this.level = new Level(this);
        this.spriteController = new SpriteController(this, this.scrollCamera, this.level);
        this.actionState = new ActionState(this);
        this.inventory = new SpawnManager(this);
        this.musicPlayer = new MusicPlayer();
        this.techTree = new TechTree();
        this.loadGame();
        this.saveVersion = this.saveData[0];
        new Thread(this).start();
    }

    /**
     * Reads the "palnum" property from the application descriptor through the MIDlet; the result
     * is null if the property is absent.
     */
    public final String getPalnum() {
        return this.midlet.getAppProperty("palnum");
    }

    /**
     * Carries out the single step named by subState. After any value, including values with no
     * case, it runs the garbage collector and hands level.spriteEntries to
     * spriteController.onStageChange.
     */
    public final void update() {
        // Each case runs only when subState has that value. Case 12 loads the stage, and cases 48
        // and 55 then read level.actorEntries and level.itemEntries.
        switch (this.subState) {
            case 0: {
                // A pending load restores stateFlag from save slot 299 before the stage is torn
                // down.
                if (this.actionHandler.loadRequest == 1) {
                    this.actionHandler.stateFlag = this.saveData[299];
                }
                if (this.actionHandler.overlay != null) {
                    this.actionHandler.overlay = null;
                }
                // Mode 1 also resets actionState and the action handler and clears techTree.
                // Otherwise only stage-level sprites and spawns are dropped, and
                // ActionState.collectGarbage runs.
                if (this.sessionMode == 1) {
                    this.spriteController.release();
                    this.inventory.clearMonsters();
                    this.level.reset();
                    this.musicPlayer.stop();
                    this.actionState.reset();
                    this.actionHandler.update();
                    this.actionHandler.reset();
                    this.techTree.clear();
                } else {
                    this.spriteController.releaseStage();
                    this.inventory.clearAll();
                    this.level.reset();
                    this.musicPlayer.stop();
                    ActionState.collectGarbage();
                    this.actionHandler.update();
                }
                System.gc();
                break;
            }
            case 6: {
                // A pending load forces stage 0, so case 12 then loads that stage.
                this.clearStage();
                this.inventory.loadImages();
                break;
            }
            case 12: {
                this.level.loadLevel(this.stage);
                break;
            }
            case 46: {
                this.musicPlayer.playTrack(this.stage, -1);
                break;
            }
            case 48: {
                this.actionHandler.prepare();
                this.actionState.init();
                this.inventory.spawnNpcs(this.level.actorEntries);
                this.scrollCamera.resetOffsets();
                break;
            }
            case 50: {
                this.musicPlayer.play();
                break;
            }
            case 53: {
                if (this.sessionMode == 1) {
                    this.techTree.init();
                    break;
                }
                break;
            }
            case 55: {
                // Resets sessionMode so that the next case 0 does only the stage-level release.
                // Saved values are applied before monsters spawn and before the camera is set on
                // sprites[0][0].
                this.sessionMode = 0;
                this.applyLoadedState();
                this.inventory.spawnMonsters(this.level.itemEntries);
                this.scrollCamera.initCamera(this.spriteController.sprites[0][0], this.level);
                // On stage 0 only, the camera's right margin becomes 256 and actionHandler.enter
                // runs.
                if (this.stage == 0) {
                    this.scrollCamera.marginRight = 256;
                    this.actionHandler.enter();
                }
                this.eventHandler.triggerEvent(this);
                break;
            }
            default: {
                break;
            }
        }
        System.gc();
        this.spriteController.onStageChange(this.level.spriteEntries);
    }

    /**
     * Runs event rules and then map triggers. Both are skipped when screenState is 3 or 5 or when
     * actionHandler.state is 3; run() also skips this call in screenState 7.
     */
    private void updateScreen() {
        if (this.screenState != 3 && this.actionHandler.state != 3 && this.screenState != 5) {
            this.eventHandler.checkRules(this.spriteController, this, this.actionHandler, this.actionState);
            this.eventHandler.applyMapTrigger(this, this.spriteController, this.scrollCamera, this.actionHandler);
        }
    }

    private void handleInput() {
        // While KeyState.enabled is false (pauseGame sets it, resumeGame clears it), keys are
        // cleared each frame. Otherwise KeyState.latch runs before any screen reads input.
        if (!KeyState.enabled) {
            KeyState.clear();
        } else {
            KeyState.latch();
        }
        switch (this.screenState) {
            case 2: {
                // Gameplay input reaches spriteController only while actionHandler is not busy.
                if (this.actionHandler.busy) break;
                this.spriteController.handleInput();
                break;
            }
            case 3: {
                if (this.actionHandler.busy) break;
                this.actionHandler.attach(this.midlet);
                break;
            }
            case 4: {
                // Stages 9, 10, 24 and 25 skip normal stage input, and tick() runs
                // updateIntro for them.
                if (this.stage != 9 && this.stage != 10 && this.stage != 24 && this.stage != 25) {
                    this.actionState.checkStart();
                }
                // In screenState 4, actionHandler.attach runs only when the handler's state is 3.
                if (this.actionHandler.state != 3) break;
                this.actionHandler.attach(this.midlet);
                break;
            }
            case 6: {
                break;
            }
            case 7: {
                this.actionState.handleSkip();
                break;
            }
            case 8: {
                this.actionState.finishIntro();
            }
        }
    }

    /**
     * Advances one frame for the current screenState. In screenStates 2 and 7 the sprite and spawn
     * updates both run before the camera update, so the camera follows sprites[0][0] at its new
     * position; state 7 runs the spawn manager first, state 2 runs the sprites first.
     */
    private void tick() {
        switch (this.screenState) {
            case 8: {
                this.actionState.advanceTimer();
                break;
            }
            case 3: {
                this.actionHandler.attachSprites(this.spriteController);
                break;
            }
            case 2: {
                if (this.actionHandler.busy) break;
                System.currentTimeMillis();
                this.spriteController.updateFrame();
                System.currentTimeMillis();
                this.inventory.update(this.spriteController, this.actionHandler, this.level);
                System.currentTimeMillis();
                this.scrollCamera.updateCamera(this.spriteController.sprites[0][0], 12, this.scrollCamera.recoverTimer, this.level);
                this.actionHandler.syncSprites(this.spriteController);
                this.scrollCamera.animate(0, this.showHud);
                System.currentTimeMillis();
                break;
            }
            case 7: {
                this.inventory.update(this.spriteController, this.actionHandler, this.level);
                this.spriteController.updateFrame();
                this.scrollCamera.updateCamera(this.spriteController.sprites[0][0], 12, this.scrollCamera.recoverTimer, this.level);
                this.actionState.updateEvents();
                break;
            }
            case 5: {
                this.runFade();
                break;
            }
            case 4: {
                if (this.actionHandler.state == 3) {
                    this.actionHandler.attachSprites(this.spriteController);
                }
                // Stages 9, 10, 24 and 25 run updateIntro. Among the other stages, 18 sets camera
                // state 3, 13 sets state 2, and the rest leave the camera state unchanged.
                if (this.stage != 9 && this.stage != 10 && this.stage != 24 && this.stage != 25) {
                    if (this.stage == 18) {
                        this.scrollCamera.state = 3;
                    } else if (this.stage == 13) {
                        this.scrollCamera.state = 2;
                    }
                } else {
                    this.actionState.updateIntro();
                }
                this.actionState.updatePhase();
                this.inventory.update(this.spriteController, this.actionHandler, this.level);
                this.spriteController.updateFrame();
                break;
            }
        }
    }

    public final void keyPressed(int code) {
        KeyState.press(code);
    }

    public final void keyReleased(int code) {
        KeyState.release(code);
    }

    /**
     * Each pass runs the resume countdown, input, tick and rule checks, then repaints through
     * serviceRepaints so that painting finishes before the end time is taken. Frames are padded to
     * 80 ms: a pass that takes 30 ms sleeps 50 ms, and one that takes 90 ms does not sleep. An
     * interrupted sleep is printed, and the loop carries on while running is true.
     */
    public final void run() {
        while (this.running) {
            try {
                this.frameStartTime = System.currentTimeMillis();
                this.updateTimer();
                this.handleInput();
                this.tick();
                if (this.screenState != 7) {
                    this.updateScreen();
                }
                System.currentTimeMillis();
                this.repaint();
                this.serviceRepaints();
                this.frameEndTime = System.currentTimeMillis();
                if (this.frameEndTime - this.frameStartTime < 80L) {
                    Thread.sleep(80L - (this.frameEndTime - this.frameStartTime));
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the 240x320 area to black, then draws according to screenState. Scene screens draw
     * level layers 0, 2, 3 and 4 behind the remapTable sprites. For stages 11 to 15, layers 3 and
     * 4 are drawn a second time with drawFront set, over those sprites but under the fixedIds
     * sprites. actionHandler.paintFrame is drawn last on every screen.
     */
    public final void paint(Graphics g) {
        this.graphics = g;
        g.setFont(this.font);
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        // Extended wrapper around the same Graphics, passed to paintOverlay.
        this.directGraphics = DirectUtils.getDirectGraphics(g);
        switch (this.screenState) {
            case 4: {
                this.level.drawLayer(g, this.scrollCamera, this.stage, 0);
                this.level.drawLayer(g, this.scrollCamera, this.stage, 2);
                this.level.drawFront = false;
                this.level.drawLayer(g, this.scrollCamera, this.stage, 3);
                this.level.drawLayer(g, this.scrollCamera, this.stage, 4);
                this.spriteController.render(this.spriteController.remapTable);
                if (this.stage >= 11 && this.stage <= 15) {
                    this.level.drawFront = true;
                    this.level.drawLayer(g, this.scrollCamera, this.stage, 3);
                    this.level.drawLayer(g, this.scrollCamera, this.stage, 4);
                }
                this.spriteController.render(this.spriteController.fixedIds);
                if (this.actionHandler.state == 3) {
                    this.actionHandler.paintOverlay(g, this.directGraphics);
                }
                this.actionState.drawPhaseTransition();
                break;
            }

            case 6: {
                this.actionHandler.paintOverlay(g, this.directGraphics);
                break;
            }
            case 7: {
                this.level.drawLayer(g, this.scrollCamera, this.stage, 0);
                this.level.drawLayer(g, this.scrollCamera, this.stage, 2);
                this.level.drawFront = false;
                this.level.drawLayer(g, this.scrollCamera, this.stage, 3);
                this.level.drawLayer(g, this.scrollCamera, this.stage, 4);
                this.inventory.paint(g);
                this.inventory.drawNpcs();
                this.spriteController.render(this.spriteController.remapTable);
                this.actionState.renderScene(g);
                break;
            }
            case 3: {
                // In these action states only the overlay is drawn, with no level or sprites
                // behind it.
                switch (this.actionHandler.state) {
                    case -1: 
                    case -2: 
                    case 5: 
                    case 12: 
                    case 13: 
                    case 15: 
                    case 16: 
                    case 17: 
                    case 27: {
                        break;
                    }

                    default: {
                        this.level.drawLayer(g, this.scrollCamera, this.stage, 0);
                        this.level.drawLayer(g, this.scrollCamera, this.stage, 2);
                        this.level.drawFront = false;
                        this.level.drawLayer(g, this.scrollCamera, this.stage, 3);
                        this.level.drawLayer(g, this.scrollCamera, this.stage, 4);
                        this.spriteController.render(this.spriteController.remapTable);
                        if (this.stage >= 11 && this.stage <= 15) {
                            this.level.drawFront = true;
                            this.level.drawLayer(g, this.scrollCamera, this.stage, 3);
                            this.level.drawLayer(g, this.scrollCamera, this.stage, 4);
                        }
                        this.spriteController.render(this.spriteController.fixedIds);
                    }
                }
                this.actionHandler.paintOverlay(g, this.directGraphics);
                break;
            }
            case 2: {
                System.currentTimeMillis();
                this.level.drawLayer(g, this.scrollCamera, this.stage, 0);
                this.level.drawLayer(g, this.scrollCamera, this.stage, 2);
                this.level.drawFront = false;
                this.level.drawLayer(g, this.scrollCamera, this.stage, 3);
                this.level.drawLayer(g, this.scrollCamera, this.stage, 4);
                System.currentTimeMillis();
                this.inventory.paint(g);
                this.inventory.drawNpcs();
                System.currentTimeMillis();
                this.spriteController.render(this.spriteController.remapTable);
                if (this.stage >= 11 && this.stage <= 15) {
                    this.level.drawFront = true;
                    this.level.drawLayer(g, this.scrollCamera, this.stage, 3);
                    this.level.drawLayer(g, this.scrollCamera, this.stage, 4);
                }
                this.spriteController.render(this.spriteController.fixedIds);
                System.currentTimeMillis();
                // During play, the overlay is drawn only while actionHandler.state is 0.
                if (this.actionHandler.state == 0) {
                    this.actionHandler.paintOverlay(g, this.directGraphics);
                }
                System.currentTimeMillis();
                break;
            }
            case 5: {
                // With choice -1 the full scene shows between the bars; with step 0 only the
                // sprites show; any other step shows the story scene.
                if (this.actionState.choice == -1) {
                    this.level.drawLayer(g, this.scrollCamera, this.stage, 0);
                    this.level.drawLayer(g, this.scrollCamera, this.stage, 2);
                    this.level.drawFront = false;
                    this.level.drawLayer(g, this.scrollCamera, this.stage, 3);
                    this.level.drawLayer(g, this.scrollCamera, this.stage, 4);
                    this.spriteController.render(this.spriteController.remapTable);
                    if (this.stage >= 11 && this.stage <= 15) {
                        this.level.drawFront = true;
                        this.level.drawLayer(g, this.scrollCamera, this.stage, 3);
                        this.level.drawLayer(g, this.scrollCamera, this.stage, 4);
                    }
                    this.spriteController.render(this.spriteController.fixedIds);
                } else if (this.actionState.step == 0) {
                    this.spriteController.render(this.spriteController.remapTable);
                    this.spriteController.render(this.spriteController.fixedIds);
                } else {
                    this.actionState.paintStory(g);
                }
                // With slideOffset 60, the bars cover y 0 to 100 and 220 to 320, leaving a
                // 120-pixel strip in the middle.
                g.setColor(0);
                g.fillRect(0, 0, 240, 160 - this.slideOffset);
                g.fillRect(0, 160 + this.slideOffset, 240, 160 - this.slideOffset);
                break;
            }

            case 8: {
                this.actionState.paintStory(g);
                if (this.actionState.step == 5) {
                    // The text's bottom centre sits at x = 120, y = 320, the screen's bottom edge.
                    g.drawString("\u63090\u952e\u8df3\u8fc7", 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
        }
        this.actionHandler.paintFrame(g);
    }

    /**
     * Ignores null images and adds offsetX and offsetY to the destination. This signature takes
     * the transform after the anchor, while Graphics.drawRegion takes it before the destination,
     * so the arguments are reordered here.
     */
    public final void drawRegion(Image image, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor, int transform, int offsetX, int offsetY) {
        if (null == image) {
            return;
        }
        this.graphics.drawRegion(image, x_src, y_src, width, height, transform, x_dest + offsetX, y_dest + offsetY, anchor);
    }

    /**
     * Draws the whole image at (x + offsetX, y + offsetY); null images are ignored.
     */
    public final void drawSprite(Image image, int x, int y, int anchor, int offsetX, int offsetY) {
        if (null == image) {
            return;
        }
        this.graphics.drawImage(image, x + offsetX, y + offsetY, anchor);
    }

    /**
     * Moves the bars 20 pixels per frame and, once an end is reached, chooses the next screen.
     * Closing from 140 takes eight frames: 120, 100, down to 0 still return, then -20 clamps to 0
     * and the switch runs. Opening from 0 reaches 120 on the sixth frame, which is at least 114,
     * so the gap snaps to 140.
     */
    private void runFade() {
        if (!this.fadingOut) {
            this.slideOffset -= 20;
            if (this.slideOffset < 0) {
                this.slideOffset = 0;
            } else {
                return;
            }
            // Only result codes 0 and 2 leave the fade. Any other value returns and keeps
            // resultCode, so the switch runs again on each later frame while slideOffset stays
            // clamped at 0.
            switch (this.actionHandler.resultCode) {
                case 0: {
                    if (this.actionState.choice == -1) {
                        // Returning to stage 0 from stage 14 or 19 goes to stage 26; otherwise
                        // lastStage is restored. Either way the next screen is screenState 3 with
                        // action state 13.
                        if (this.stage == 0 && (this.lastStage == 14 || this.lastStage == 19)) {
                            this.stage = 26;
                        } else {
                            this.stage = this.lastStage;
                        }
                        this.screenState = 3;
                        this.actionHandler.state = 13;
                        break;
                    }
                    // A pending choice goes to screenState 8 instead and is cleared to -1.
                    this.screenState = 8;
                    this.actionState.choice = -1;
                    break;
                }
                case 2: {
                    // Result 2 resets both stage and lastStage to 0.
                    this.stage = 0;
                    this.lastStage = 0;
                    this.screenState = 3;
                    this.actionHandler.state = 13;
                    break;
                }
                default: {
                    return;
                }
            }
        } else {
            this.slideOffset += 20;
            if (this.slideOffset >= 114) {
                this.slideOffset = 140;
            } else {
                return;
            }
            if (this.actionState.choice == -1) {
                // Stages 15, 20 and 26 open into screenState 7 and all others into 3. Both paths
                // start the pending action with state 25 and mark the handler as reloaded.
                if (this.stage != 15 && this.stage != 20 && this.stage != 26) {
                    this.screenState = 3;
                } else {
                    this.screenState = 7;
                }
                this.actionHandler.state = 25;
                this.actionHandler.bannerSprite = this.actionHandler.hudScreen;
                this.actionHandler.startAction(this.actionHandler.pendingIndex, this.stage);
                this.actionHandler.reloaded = true;
            } else {
                this.screenState = 8;
                this.actionState.choice = -1;
            }
        }
        // Reached only after case 0 or 2, or after opening, so each of these fades consumes one
        // result.
        this.actionHandler.resultCode = 0;
    }

    /**
     * Copies live game values into saveData, then stores the array as record 1 of the record
     * store, adding the record the first time. Slot map: 0 version, 1 gold, 2 to 6 stats 3 to 7, 7
     * taskCount, 12 to 49 and 401 to 404 tileRules, 50 to 87 and 405 to 408 slots, 88 and 89
     * counters, 90 to 104 phase data, 105 to 175 tech cells, 242 to 263 flags, 300 to 399 opened
     * chests, 400 score.
     */
    public final void writeSaveData() throws Exception {
        this.saveVersion = 1;
        this.saveData[0] = this.saveVersion;
        this.saveData[1] = (short)this.actionHandler.gold;
        this.saveData[7] = (short)this.actionHandler.taskCount;
        // If stats[3] is 0 or less, stats[7] is saved in its place and the live sprite is changed
        // as well.
        if (this.spriteController.sprites[0][0].stats[3] <= 0) {
            this.spriteController.sprites[0][0].stats[3] = this.spriteController.sprites[0][0].stats[7];
        }
        // i runs from 0 to 4 into slots 2 to 6. Only i = 0, 2 and 3 also copy stats 41, 43 and 44
        // into slots 8, 10 and 11.
        for (int i = 0; i < 5; ++i) {
            this.saveData[2 + i] = (short)this.spriteController.sprites[0][0].stats[3 + i];
            if (i >= 4 || i == 1) continue;
            this.saveData[8 + i] = (short)this.spriteController.sprites[0][0].stats[41 + i];
        }
        // tileRules 0 to 37 fill slots 12 to 49. slots[0][0..9] fill slots 50 to 59, and
        // slots[1][0..27] fill 60 to 87; for example, i = 10 writes slots[1][0] to slot 60.
        for (int i = 0; i < 38; ++i) {
            this.saveData[12 + i] = (short)this.spriteController.sprites[0][0].tileRules[i];
            if (i < 10) {
                this.saveData[50 + i] = (short)this.actionHandler.slots[0][i];
                continue;
            }
            this.saveData[50 + i] = (short)this.actionHandler.slots[1][i - 10];
        }
        for (int i = 0; i < 4; ++i) {
            this.saveData[401 + i] = (short)this.spriteController.sprites[0][0].tileRules[i + 38];
            this.saveData[405 + i] = (short)this.actionHandler.slots[0][i + 10];
        }
        for (int i = 0; i < 2; ++i) {
            this.saveData[88 + i] = (short)this.actionHandler.counters[i];
        }
        for (int i = 0; i < 14; ++i) {
            this.saveData[90 + i] = (short)this.actionState.phaseStates[i];
        }
        this.saveData[104] = (short)this.actionState.phase;
        for (int i = 0; i < 71; ++i) {
            this.saveData[105 + i] = (short)this.techTree.cells[i].status;
        }
        for (int i = 0; i < 20; ++i) {
            this.saveData[176 + i] = (short)this.inventory.gotItemFlags[i];
            this.saveData[196 + i] = (short)this.inventory.costs[i];
        }
        // Sprite groups 25 and 26 are saved only when present; otherwise their slots keep whatever
        // saveData already held.
        if (this.spriteController.sprites[25] != null) {
            this.saveData[216] = (short)this.spriteController.sprites[25][0].stats[41];
            this.saveData[291] = (short)this.spriteController.sprites[25][0].stats[5];
            this.saveData[292] = (short)this.spriteController.sprites[25][0].stats[14];
            for (int i = 0; i < 6; ++i) {
                this.saveData[217 + i] = (short)this.spriteController.sprites[25][0].frameTimers[i];
            }
        }
        // At most six ammo entries, taking the first element of each, go to slots 223 to 228.
        for (int i = 0; i < this.actionHandler.ammo.length && i < 6; ++i) {
            this.saveData[223 + i] = this.actionHandler.ammo[i][0];
        }
        this.saveData[293] = this.actionHandler.health;
        this.saveData[294] = this.actionHandler.bonus;
        this.saveData[295] = this.actionHandler.lives;
        if (this.spriteController.sprites[26] != null) {
            this.saveData[229] = (short)this.spriteController.sprites[26][0].stats[41];
            this.saveData[296] = (short)this.spriteController.sprites[26][0].stats[5];
            this.saveData[298] = (short)this.spriteController.sprites[26][0].stats[14];
            for (int i = 0; i < 12; ++i) {
                this.saveData[230 + i] = (short)this.spriteController.sprites[26][0].frameTimers[i];
            }
        }
        for (int i = 0; i < 22; ++i) {
            this.saveData[242 + i] = (short)this.actionHandler.flags[i];
        }
        this.saveData[264] = (short)this.actionState.choice;
        for (int i = 0; i < 2; ++i) {
            this.saveData[265 + i] = this.techTree.lastUnlock[i];
        }
        this.saveData[267] = (short)this.spriteController.petJoined;
        this.saveData[268] = (short)this.spriteController.petIndex;
        for (int i = 0; i < 6; ++i) {
            this.saveData[269 + i] = (short)this.techTree.counts[i];
        }
        for (int i = 0; i < 5; ++i) {
            this.saveData[275 + i] = (short)this.inventory.gotItemFlags[20 + i];
            this.saveData[280 + i] = (short)this.inventory.costs[20 + i];
        }
        for (int i = 0; i < 3; ++i) {
            this.saveData[285 + i] = (short)this.actionHandler.pairs[0][i];
            this.saveData[288 + i] = (short)this.actionHandler.pairs[1][i];
        }
        this.saveData[299] = (short)this.actionHandler.stateFlag;
        for (int i = 0; i < 100; ++i) {
            this.saveData[300 + i] = this.spriteController.openedChests[i];
        }
        this.saveData[400] = (short)this.actionHandler.score;
        // writeShort emits two big-endian bytes per short, so the record is 818 bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        for (int i = 0; i < this.saveData.length; ++i) {
            dataOutputStream.writeShort(this.saveData[i]);
        }
        this.saveStore = RecordStore.openRecordStore("yerendaosms3", true);
        // The store holds a single record, whose id is 1 once added; later saves overwrite it.
        if (this.saveStore.getNumRecords() != 0) {
            this.saveStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } else {
            this.saveStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        }
        this.saveStore.closeRecordStore();
        dataOutputStream.close();
        byteArrayOutputStream.close();
    }

    /**
     * Stores saveData as it stands, without first copying live values as writeSaveData does;
     * record handling is the same.
     */
    public final void saveGame() throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        for (int i = 0; i < this.saveData.length; ++i) {
            dataOutputStream.writeShort(this.saveData[i]);
        }
        this.saveStore = RecordStore.openRecordStore("yerendaosms3", true);
        if (this.saveStore.getNumRecords() != 0) {
            this.saveStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } else {
            this.saveStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        }
        this.saveStore.closeRecordStore();
        dataOutputStream.close();
        byteArrayOutputStream.close();
    }

    /**
     * Fills saveData from record 1 when the store has any record; for a new or empty store the
     * array stays all zeros. An exception is printed, and any slots already read keep their new
     * values.
     */
    private void loadGame() {
        try {
            this.saveStore = RecordStore.openRecordStore("yerendaosms3", true);
            if (this.saveStore.getNumRecords() != 0) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.saveStore.getRecord(1));
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                for (int i = 0; i < this.saveData.length; ++i) {
                    this.saveData[i] = dataInputStream.readShort();
                }
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            this.saveStore.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A pending load always restarts at stage 0.
     */
    private void clearStage() {
        if (this.actionHandler.loadRequest == 1) {
            this.stage = 0;
        }
    }

    /**
     * Reverse of writeSaveData's copy, using the same slot map. It runs only when
     * actionHandler.loadRequest is 1 and then clears it, so later stage loads do not reapply the
     * save. Without a pending load, only lives is taken from slot 295.
     */
    private void applyLoadedState() {
        int i;
        if (this.actionHandler.loadRequest == 1) {
            this.actionHandler.gold = this.saveData[1];
            this.actionHandler.taskCount = this.saveData[7];
            for (i = 0; i < 5; ++i) {
                this.spriteController.sprites[0][0].stats[3 + i] = this.saveData[2 + i];
                if (i >= 4 || i == 1) continue;
                this.spriteController.sprites[0][0].stats[41 + i] = this.saveData[8 + i];
            }
            for (i = 0; i < 38; ++i) {
                this.spriteController.sprites[0][0].tileRules[i] = this.saveData[12 + i];
                if (i < 10) {
                    this.actionHandler.slots[0][i] = this.saveData[50 + i];
                    continue;
                }
                this.actionHandler.slots[1][i - 10] = this.saveData[50 + i];
            }
            for (i = 0; i < 4; ++i) {
                this.spriteController.sprites[0][0].tileRules[i + 38] = this.saveData[401 + i];
                this.actionHandler.slots[0][i + 10] = this.saveData[405 + i];
            }
            for (i = 0; i < 2; ++i) {
                this.actionHandler.counters[i] = this.saveData[88 + i];
            }
            for (i = 0; i < 14; ++i) {
                this.actionState.phaseStates[i] = this.saveData[90 + i];
            }
            this.actionState.phase = this.saveData[104];
            for (i = 0; i < 71; ++i) {
                this.techTree.cells[i].status = this.saveData[105 + i];
            }
            for (i = 0; i < 20; ++i) {
                this.inventory.gotItemFlags[i] = this.saveData[176 + i];
                this.inventory.costs[i] = this.saveData[196 + i];
            }
            if (this.spriteController.sprites[25] != null) {
                this.spriteController.sprites[25][0].stats[41] = this.saveData[216];
                this.spriteController.sprites[25][0].stats[5] = this.saveData[291];
                this.spriteController.sprites[25][0].stats[14] = this.saveData[292];
                for (int j = 0; j < 6; ++j) {
                    this.spriteController.sprites[25][0].frameTimers[j] = this.saveData[217 + j];
                }
            }
            for (i = 0; i < this.actionHandler.ammo.length && i < 6; ++i) {
                this.actionHandler.ammo[i][0] = this.saveData[223 + i];
            }
            this.actionHandler.health = this.saveData[293];
            this.actionHandler.bonus = this.saveData[294];
            this.actionHandler.lives = this.saveData[295];
            if (this.spriteController.sprites[26] != null) {
                this.spriteController.sprites[26][0].stats[41] = this.saveData[229];
                this.spriteController.sprites[26][0].stats[5] = this.saveData[296];
                this.spriteController.sprites[26][0].stats[14] = this.saveData[298];
                for (i = 0; i < 12; ++i) {
                    this.spriteController.sprites[26][0].frameTimers[i] = this.saveData[230 + i];
                }
            }
            for (i = 0; i < 22; ++i) {
                this.actionHandler.flags[i] = this.saveData[242 + i];
            }
            this.actionState.choice = this.saveData[264];
            for (i = 0; i < 2; ++i) {
                // Narrowed to byte, so slot values outside -128 to 127 wrap.
                this.techTree.lastUnlock[i] = (byte) this.saveData[265 + i];
            }
            this.spriteController.petJoined = this.saveData[267];
            this.spriteController.petIndex = this.saveData[268];
            for (i = 0; i < 6; ++i) {
                this.techTree.counts[i] = this.saveData[269 + i];
            }
            for (i = 0; i < 5; ++i) {
                this.inventory.gotItemFlags[20 + i] = this.saveData[275 + i];
                this.inventory.costs[20 + i] = this.saveData[280 + i];
            }
            for (i = 0; i < 3; ++i) {
                this.actionHandler.pairs[0][i] = this.saveData[285 + i];
                this.actionHandler.pairs[1][i] = this.saveData[288 + i];
            }
            this.actionHandler.stateFlag = this.saveData[299];
            for (i = 0; i < 100; ++i) {
                this.spriteController.openedChests[i] = this.saveData[300 + i];
            }
            this.actionHandler.score = this.saveData[400];
            this.actionHandler.loadRequest = 0;
        } else {
            this.actionHandler.lives = this.saveData[295];
        }
    }

    // The resource holds images as chunks: a big-endian int length followed by the image bytes; a length of 0 ends the list.
    public final void loadImages(Image[] images, String path, int startIndex) {
        // Images go to images[startIndex], images[startIndex + 1] and onward, one per chunk, so
        // the array must have room for every chunk.
        try {
            InputStream inputStream = this.getClass().getResourceAsStream(path);
            // Four reads build the length big-endian: bytes 0, 0, 1, 44 give 300. At end of stream
            // each read returns -1, which masks to 255, so the length becomes -1 and the loop
            // stops just as it does for 0.
            this.chunkLength = (inputStream.read() & 255) << 24;
            this.chunkLength |= (inputStream.read() & 255) << 16;
            this.chunkLength |= (inputStream.read() & 255) << 8;
            this.chunkLength |= inputStream.read() & 255;
            while (this.chunkLength > 0) {
                byte[] data = new byte[this.chunkLength];
                // readFully fills the whole array or throws, so a truncated chunk ends the load
                // through the catch.
                new DataInputStream(inputStream).readFully(data);
                images[this.imageIndex + startIndex] = Image.createImage(data, 0, data.length);
                ++this.imageIndex;
                this.chunkLength = (inputStream.read() & 255) << 24;
                this.chunkLength |= (inputStream.read() & 255) << 16;
                this.chunkLength |= (inputStream.read() & 255) << 8;
                this.chunkLength |= inputStream.read() & 255;
            }
            inputStream.close();
            // Both counters are reset so that the next call starts at its own startIndex.
            this.imageIndex = 0;
            this.chunkLength = 0;
            System.gc();
        }
        catch (Exception e) {
            // On failure, images created so far stay in the array and the counters are reset in
            // the same way.
            this.imageIndex = 0;
            this.chunkLength = 0;
            e.printStackTrace();
        }
    }

    /**
     * Called by the platform when the canvas is hidden; showNotify is called when it becomes
     * visible again.
     */
    public final void hideNotify() {
        this.pauseGame();
    }

    public final void showNotify() {
        this.resumeGame();
    }

    /**
     * Disables keys, stops music and cancels any pending resume. During play (screenState 2) it
     * switches to screenState 3 with action state 11 and shows the pause screen, which is built
     * once from uiNames[4] and then reused.
     */
    private void pauseGame() {
        KeyState.enabled = false;
        this.musicPlayer.stop();
        this.pauseState = 0;
        if (this.screenState == 2) {
            this.screenState = 3;
            this.actionHandler.state = 11;
            if (this.actionHandler.pauseScreen == null) {
                this.actionHandler.pauseScreen = this.actionHandler.createScreen(this.actionHandler.uiNames[4]);
            }
            this.actionHandler.bannerSprite = this.actionHandler.pauseScreen;
        }
    }

    /**
     * Starts a five-frame countdown handled by updateTimer; at 80 ms per frame, music is
     * reconsidered after about 400 ms.
     */
    private void resumeGame() {
        KeyState.enabled = true;
        this.pauseState = 1;
        this.pauseTimer = 5;
    }

    /**
     * When the countdown reaches 0, music restarts only in screenStates 2, 4 or 7 or action states
     * 5 and 11, only with a nonzero soundId, and only while no player exists. State 5 calls
     * ensureLoaded instead of playTrack, and soundId becomes the volume level. pauseState returns
     * to 0 either way.
     */
    private void updateTimer() {
        if (this.pauseState == 1) {
            if (this.pauseTimer > 0) {
                --this.pauseTimer;
            }
            if (this.pauseTimer == 0) {
                if (this.screenState == 2 || this.screenState == 7 || this.screenState == 4 || this.actionHandler.state == 5 || this.actionHandler.state == 11) {
                    if (this.actionHandler.soundId != 0) {
                        this.musicPlayer.shouldPlay = true;
                        if (this.musicPlayer.player == null) {
							if (this.actionHandler.state != 5){
								this.musicPlayer.playTrack(this.stage, -1);
								this.musicPlayer.volumeLevel = this.actionHandler.soundId;
								this.musicPlayer.play();
								}else{
								this.musicPlayer.ensureLoaded();
								this.musicPlayer.volumeLevel = this.actionHandler.soundId;
								this.musicPlayer.play();
							}
                        }
                    }
                }
                this.pauseState = 0;
            }
        }
    }
}
