/*
 * Scripted story and demo sequences for a MIDP lcdui game: a numbered story-phase machine,
 * boss-fight demonstrations for stages 15, 20 and 26, an opening walk-in and an ending sequence.
 * Each is advanced one call at a time by an update method and drawn by a matching paint method.
 * All of them reach into the owning MainCanvas for sprites, camera, action handler and screen
 * state, and hand control back by changing game.screenState and the action handler's state.
 * Progress lives in small integer cursors: phase, phaseStates and counters[0] for story phases,
 * step for the demos, intro and ending, and counters[1] as the shared tick count that
 * updateCounter advances and resets. init must run after construction, and again after reset,
 * before any phase method, because only loadData allocates phaseStates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionState {
    /**
     * Index of the story phase used by updatePhase, drawPhaseTransition and checkStart. It indexes
     * phaseStates, so it must stay within 0..13; enterPhase(1) sets it to 1 and reset sets it to
     * 0.
     */
    public int phase;
    /**
     * Two slots: [0] is the sub-step inside the current phase, cleared by enterPhase and init; [1]
     * is the tick count advanced by updateCounter. Every timed wait in this class shares it, and
     * the paint methods read it to size curtain bars.
     */
    public int[] counters;
    /**
     * Cursor for the stage demo scripts in updateEvents, and also for updateIntro and the ending
     * (advanceTimer, paintStory, finishIntro). They all reuse this one field, so two of these
     * sequences must not be driven in the same period.
     */
    public int step;
    /**
     * Per-phase status, one entry for each phase 0..13. The phase methods act only while the entry
     * for phase is 1, and they write 2 when the phase finishes. It stays null until loadData runs.
     */
    public int[] phaseStates;
    /**
     * Flipped on each updateEvents call. renderScene shows the skip prompt only while it is true,
     * so the prompt flashes on every other update.
     */
    public boolean blinkOn;
    /**
     * Loaded lazily from /qt/8.png and drawn behind the demo captions. It stays null if the load
     * fails, and loadImages tries again on the next init.
     */
    public Image background;
    /**
     * One-slot array filled through game.loadImages; frames[0] is drawn during ending steps 2 and
     * 3.
     */
    public Image[] frames;
    /**
     * Owning canvas; most methods reach the sprites, camera, action handler and screen state
     * through it.
     */
    public MainCanvas game;
    public int choice;

    /**
     * Allocates the status array only when it is absent. Repeated init calls therefore keep phase
     * progress, and only reset (which nulls the array) brings every phase back to 0.
     */
    private void loadData() {
        if (phaseStates == null) {
            phaseStates = new int[14]; // 14个阶段
        }
    }

    /**
     * Leaves phaseStates, background and frames null, so init must be called before the phase and
     * paint methods that use them. The counters start at zero by array default, and counters[0] is
     * zeroed again below.
     */
    public ActionState(MainCanvas game) {
        this.step = 0;
        this.counters = new int[2];      // 2个计数器
        this.choice = -1;
        new AssetLoader();
        int[] maps={0,1,2,3,4,5,6,7,8,10,11,12,13,14,15,16,
                17,18,19,20};
        this.game = game;
        this.counters[0] = 0;
    }

    /**
     * Returns to the start state without touching the images or counters. Because phaseStates
     * becomes null, init has to run again before updatePhase, checkStart or drawPhaseTransition
     * index into it.
     */
    public final void reset() {
        this.phaseStates = null;
        this.phase = 0;
        this.step = 0;
        this.blinkOn = false;
        this.choice = -1;
    }

    public final void init() {
        // Each load sits in its own try, so a failure in one does not skip the other. Failures are
        // only printed, and the object carries on with whatever did load.
        try {
            this.loadData();
        } catch (Exception e) {
            System.out.println("初始化data");
        }
        try {
            this.loadImages();
        } catch (Exception e) {
            System.out.println("加载 img");
        }
        // The sub-step is cleared so a phase entered after init starts from its first sub-step.
        this.counters[0] = 0;
    }

    /**
     * Loads each asset only while its field is null, so calling init again does not reload it.
     * frames is assigned before game.loadImages runs, so a later call skips that load even if it
     * threw.
     */
    private void loadImages() {
        if (frames == null) {
            this.frames = new Image[1];
            this.game.loadImages(this.frames, "/aim/tong.bin", 0);
        }
        if (background == null) {
            try {
                // A failure here prints the stack trace and leaves background null, so the null
                // check above tries again on the next call.
                this.background = Image.createImage("/qt/8.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares a phase before it runs, and every index clears the sub-step in counters[0]. Index 0
     * places sprites [71][0] and [0][0] for the opening and pauses the player sprite, but it does
     * not change phase. Index 1 sets phase to 1. Any other index only clears the sub-step.
     */
    public final void enterPhase(int index) {
        this.counters[0] = 0;
        switch (index) {
            case 0:
                // stats[8] and stats[9] act as world x and y: drawPhaseTransition subtracts the
                // camera offsets from them when drawing. Sprite 71 starts at x 16 and the player
                // at x 32, both left of the x 60 stop in phase 1 sub-step 0.
                game.spriteController.sprites[71][0].stats[8] = 16;
                game.spriteController.sprites[71][0].stats[2] = 1;
                game.spriteController.sprites[71][0].stats[1] = 0;
                // The player stays paused until a phase end, a demo end or the intro sets paused
                // back to false.
                game.spriteController.sprites[0][0].paused = true;
                game.spriteController.sprites[0][0].stats[8] = 32;
                game.spriteController.sprites[0][0].stats[47] = 32;
                // homeX gets the same 32, so code here that returns the player to homeX, such as
                // the end of a demo, brings it back to this spot.
                game.spriteController.sprites[0][0].homeX = 32;
                return;
            case 1:
                this.phase = 1;
                break;
        }
    }

    /**
     * Static helper; System.gc only asks the virtual machine to collect and does not guarantee it.
     */
    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Draws the overlay for the current phase while its phaseStates entry is 1. Phase 0 gets a
     * black title card; phase 1 gets speech icons and a curtain chosen by the sub-step in
     * counters[0]. Other phases draw nothing, and the coordinates assume a 240 by 320 screen.
     */
    public final void drawPhaseTransition() {
        switch (this.phase) {
            case 0:
                if (this.phaseStates[this.phase] == 1) {
                    this.game.graphics.setColor(0);
                    this.game.graphics.fillRect(0, 0, 240, 320);
                    // Text is centred on x 120, the middle of the 240-pixel width, with its bottom
                    // edge anchored at y 100.
                    this.game.actionHandler.drawWrappedText(this.game.graphics, "这里是一座安宁祥和的村庄。这一天，村庄里回来了两位冒险归来的朋友。", 120, 100, 160, 0, 5, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                    this.game.actionHandler.drawWrappedText(this.game.graphics, "按0键继续", 120, 310, 120, 0, 5, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                    return;
                }
                break;
            case 1:
                if (this.phaseStates[this.phase] == 1) {
                    // Sub-steps follow updatePhase's phase 1 sequence: 2 shows icon 93 and 4 and 7
                    // show icon 92 above sprite 71, 9 closes the curtain, 10 holds a black card
                    // and 11 opens the curtain again. The other sub-steps draw nothing.
                    switch (this.counters[0]) {
                        case 2:
                            // The icon position is sprite 71's world position minus the camera
                            // offset, raised 50 pixels. For example, stats[8] 100 with cameraX 20
                            // gives screen x 100 - 2 - 20 = 78.
                            this.game.drawSprite(this.game.actionHandler.icons[93], this.game.spriteController.sprites[71][0].stats[8] - 2 - this.game.scrollCamera.cameraX, this.game.spriteController.sprites[71][0].stats[9] - 50 - this.game.scrollCamera.cameraY, 0, 0, 0);
                            return;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        default:
                            return;
                        case 4:
                        case 7:
                            this.game.drawSprite(this.game.actionHandler.icons[92], this.game.spriteController.sprites[71][0].stats[8] - 10 - this.game.scrollCamera.cameraX, this.game.spriteController.sprites[71][0].stats[9] - 50 - this.game.scrollCamera.cameraY, 0, 0, 0);
                            return;
                        case 9:
                            this.game.graphics.setColor(0);
                            // Closing curtain: updatePhase counts counters[1] toward 10 in
                            // sub-step 9, so each tick adds 16 pixels to the top bar and moves the
                            // bottom bar up 16. At count 9 the bars cover y 0..144 and y 176
                            // onward, and the next tick moves to the all-black sub-step 10.
                            this.game.graphics.fillRect(0, 0, 240, 16 * this.counters[1]);
                            this.game.graphics.fillRect(0, 320 - 16 * this.counters[1], 240, 160);
                            return;
                        case 10:
                            this.game.graphics.setColor(0);
                            this.game.graphics.fillRect(0, 0, 240, 320);
                            this.game.actionHandler.drawWrappedText(this.game.graphics, "提米睡了整整一天。第二天下午．．．", 120, 100, 160, 0, 5, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                            return;
                        case 11:
                            this.game.graphics.setColor(0);
                            // Opening curtain, the reverse of sub-step 9, with counters[1]
                            // counting toward 12. At count 0 both bars meet at y 160 and cover the
                            // screen, and at count 1 a 32-pixel gap opens. From count 10 the top
                            // height is zero or negative, so nothing is drawn there, and the
                            // bottom bar starts below the screen.
                            this.game.graphics.fillRect(0, 0, 240, 16 * (10 - this.counters[1]));
                            this.game.graphics.fillRect(0, 160 + 16 * this.counters[1], 240, 160);
                    }
                }
                break;
        }
    }

    /**
     * Draws the ending for the step that advanceTimer advances. Step 0 closes a curtain, step 1 is
     * plain black, and steps 2 and 3 show frames[0] with the ending text. Step 4 onward shows the
     * final text, which stays up while finishIntro waits at step 5.
     */
    public final void paintStory(Graphics graphics) {
        if (this.step == 0) {
            graphics.setColor(0);
            // advanceTimer lets counters[1] reach at most 9 in step 0, so each bar grows 16 pixels
            // per tick up to 144 before step 1 turns the screen black.
            graphics.fillRect(0, 0, 240, 16 * this.counters[1]);
            graphics.fillRect(0, 320 - 16 * this.counters[1], 240, 160);
        }

        if (this.step >= 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            if (this.step >= 2 && this.step < 4) {
                // frames[0] is drawn at (5, 5) with anchor 0; it is null if loadImages has not run
                // or its load failed.
                this.game.drawSprite(this.frames[0], 5, 5, 0, 0, 0);
                this.game.actionHandler.drawWrappedText(graphics, "提米拯救了这个神秘的村庄。在夕阳的余辉下，整个村庄都洋溢着快乐的笑声。让我们等待他们的下一次冒险。", 120, 154, 160, 0, 50, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (this.step >= 4) {
                this.game.actionHandler.drawWrappedText(graphics, "游戏已通关，通关后您仍然可以继续游戏。感谢您支持星河互动—野人岛3。", 120, 100, 160, 0, 50, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

    }

    /**
     * Overlay for the stage demos. For stage 26 at any step, and for any other stage while step is
     * below 5, it draws the background, the flashing skip prompt and a per-stage caption. Stages
     * 15 and 20 then add the curtain for steps 5 to 7 that updateEvents drives.
     */
    public final void renderScene(Graphics graphics) {
        if (this.game.stage == 26 || this.step < 5) {
            // Anchored at bottom centre, so the image's bottom edge sits on y 80 at the screen's
            // horizontal middle.
            this.game.drawSprite(this.background, 120, 80, Graphics.BOTTOM | Graphics.HCENTER, 0, 0);
            if (this.blinkOn) {
                this.game.actionHandler.drawText(graphics, "按0键跳过", 120, 310, Graphics.BOTTOM | Graphics.HCENTER);
            }

            switch (this.game.stage) {
                case 15:
                    this.game.actionHandler.drawText(graphics, "蚯蚓怪打法演示", 120, 110, Graphics.BOTTOM | Graphics.HCENTER);
                    break;
                case 20:
                    this.game.actionHandler.drawText(graphics, "猴子王打法演示", 120, 110, Graphics.BOTTOM | Graphics.HCENTER);
                    break;
                case 26:
                    this.game.actionHandler.drawText(graphics, "按7键躲避矿灯鱼的巡逻", 120, 110, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        // Only stages 15 and 20 get a curtain. Stage 26 goes from step 6 straight to its end at
        // step 10, and its background and caption stay up throughout.
        if (this.game.stage == 15 || this.game.stage == 20) {
            switch (this.step) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                default:
                    break;
                case 5:
                    graphics.setColor(0);
                    // updateEvents step 5 counts counters[1] to 10 in both stages, so the bars
                    // grow to 144 pixels each before step 6 paints full black.
                    graphics.fillRect(0, 0, 240, 16 * this.counters[1]);
                    graphics.fillRect(0, 320 - 16 * this.counters[1], 240, 160);
                    break;
                case 6:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                case 7:
                    this.game.graphics.setColor(0);
                    // Reverse of step 5 over the 10 ticks of step 7. Count 0 covers the screen,
                    // count 1 leaves a 32-pixel gap at the centre, and count 9 leaves 16-pixel
                    // bands at the top and bottom. The last tick resets the count and moves to
                    // step 10, which draws no curtain.
                    this.game.graphics.fillRect(0, 0, 240, 16 * (10 - this.counters[1]));
                    this.game.graphics.fillRect(0, 160 + 16 * this.counters[1], 240, 160);
            }
        }

    }

    /**
     * Advances one stage demo by one tick. Each stage runs its own step script: it watches the
     * demo opponent's stats[1] and stats[30] or the shared timer counters[1], drives the player
     * sprite [0][0] by writing its stats or calling spriteController.applyAction, and at step 10
     * hands control back through screenState, advanceTip and a save. For any other stage the call
     * only flips blinkOn.
     */
    public final void updateEvents() {
        this.blinkOn = !this.blinkOn;
        switch (this.game.stage) {
            case 15:
                switch (this.step) {
                    case 0:
                        // Step 0 waits for opponent [23][0] to show stats[1] 18 at exactly
                        // stats[30] 9; every other tick returns without change.
                        if (this.game.spriteController.sprites[23][0].stats[1] != 18 || this.game.spriteController.sprites[23][0].stats[30] != 9) {
                            return;
                        }

                        // The opponent is then turned to stats[2] 0 and put back at its home x
                        // before the scripted exchange starts.
                        this.game.spriteController.sprites[23][0].stats[2] = 0;
                        this.game.spriteController.sprites[23][0].stats[8] = this.game.spriteController.sprites[23][0].homeX;
                        this.step = 1;
                        return;
                    case 1:
                        // While the opponent is in stats[1] 8 with stats[30] from 9 to 18, the
                        // player is driven with stats[26] 5, stats[1] 3 and stats[2] 0. Once
                        // stats[30] passes 18 in that state, the player is stopped and set back to
                        // stats[2] 1. Both checks run on the same tick, but their ranges do not
                        // overlap.
                        if (this.game.spriteController.sprites[23][0].stats[1] == 8 && this.game.spriteController.sprites[23][0].stats[30] >= 9 && this.game.spriteController.sprites[23][0].stats[30] <= 18) {
                            this.game.spriteController.sprites[0][0].stats[26] = 5;
                            this.game.spriteController.sprites[0][0].stats[2] = 0;
                            this.game.spriteController.sprites[0][0].stats[1] = 3;
                        }

                        if (this.game.spriteController.sprites[23][0].stats[1] == 8 && this.game.spriteController.sprites[23][0].stats[30] > 18) {
                            this.game.spriteController.sprites[0][0].stats[26] = 0;
                            this.game.spriteController.sprites[0][0].stats[1] = 0;
                            this.game.spriteController.sprites[0][0].stats[2] = 1;
                            this.step = 2;
                            return;
                        }
                        break;
                    case 2:
                        // applyAction(9, 2) runs on every tick the opponent is in stats[1] 2 with
                        // stats[30] at least 30. The step ends only when stats[30] exceeds 32. For
                        // stats[30] values 30, 31, 32 and 33 the action runs four times, and step
                        // 3 begins on the fourth.
                        if (this.game.spriteController.sprites[23][0].stats[1] == 2 && this.game.spriteController.sprites[23][0].stats[30] >= 30) {
                            this.game.spriteController.applyAction(9, 2);
                            if (this.game.spriteController.sprites[23][0].stats[30] > 32) {
                                this.step = 3;
                                return;
                            }
                        }
                        break;
                    case 3:
                        if (this.game.spriteController.sprites[23][0].stats[1] == 11) {
                            // Approach rule: the player walks while its x is more than 37 below
                            // the opponent's. For an opponent at x 200, it walks until its x
                            // reaches 163.
                            if (this.game.spriteController.sprites[0][0].stats[8] < this.game.spriteController.sprites[23][0].stats[8] - 37) {
                                this.game.spriteController.sprites[0][0].stats[26] = 4;
                                this.game.spriteController.sprites[0][0].stats[1] = 3;
                                return;
                            }

                            this.game.spriteController.applyAction(5, 2);
                            // When fighter 0 is no more than 37 below fighter 23 in stats[8], it
                            // stops approaching. applyAction(5, 2) then runs every tick and applyAction(0,
                            // 2) on every third tick.
                            if (this.updateCounter(this.counters, 1, 3)) {
                                this.game.spriteController.applyAction(0, 2);
                                return;
                            }
                            break;
                        }

                        // Opponent stats[1] 12 ends the fight part. counters[1] may still hold a
                        // partial count from the every-third-tick wait above, and step 4 counts on
                        // from it.
                        if (this.game.spriteController.sprites[23][0].stats[1] == 12) {
                            this.step = 4;
                            return;
                        }
                        break;
                    case 4:
                        // Steps 4 to 7 are timed: 10 ticks of pause, 10 of closing curtain, 15 of
                        // black and 10 of opening curtain. These match what renderScene draws for
                        // steps 5, 6 and 7.
                        if (this.updateCounter(this.counters, 1, 10)) {
                            this.step = 5;
                            return;
                        }
                        break;
                    case 5:
                        if (this.updateCounter(this.counters, 1, 10)) {
                            this.step = 6;
                            return;
                        }
                        break;
                    case 6:
                        if (this.updateCounter(this.counters, 1, 15)) {
                            // While the screen is black the scene is restored. The opponent
                            // returns to stats[1] 18 with stats[30] 0 and stats[3] copied from
                            // stats[7], the player returns to its home x, and camera animation
                            // stops. The opening curtain therefore reveals the starting layout.
                            this.game.spriteController.sprites[23][0].stats[30] = 0;
                            this.game.spriteController.sprites[23][0].stats[1] = 18;
                            this.game.spriteController.sprites[23][0].stats[3] = this.game.spriteController.sprites[23][0].stats[7];
                            this.game.spriteController.sprites[0][0].stats[8] = this.game.spriteController.sprites[0][0].homeX;
                            this.game.scrollCamera.animating = false;
                            this.step = 7;
                            return;
                        }
                        break;
                    case 7:
                        // stats[30] is forced to 0 on every tick of the opening curtain, whatever
                        // the sprite controller did with it in between.
                        this.game.spriteController.sprites[23][0].stats[30] = 0;
                        if (this.updateCounter(this.counters, 1, 10)) {
                            this.step = 10;
                            return;
                        }
                        break;
                    // No code in this class sets step to 8 or 9; step 7 jumps straight to 10.
                    case 8:
                    case 9:
                    default:
                        return;
                    case 10:
                        // End of the demo: the player is unpaused and the game switches to
                        // screenState 3. advanceTip and writeSaveData share one try, so if
                        // advanceTip throws the save is skipped. step is cleared after the try
                        // either way, which keeps step 10 from running twice.
                        this.game.spriteController.sprites[0][0].paused = false;
                        this.game.screenState = 3;

                        try {
                            this.game.actionHandler.advanceTip();
                            this.game.writeSaveData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        this.step = 0;
                }
                break;
            case 20:
                switch (this.step) {
                    case 0:
                        // Stage 20 opens with the player walking for 15 ticks. This happens only
                        // on ticks where opponent [20][0] is in neither stats[1] 1 nor 28; ticks
                        // in those states neither walk nor count.
                        if (this.game.spriteController.sprites[20][0].stats[1] != 1 && this.game.spriteController.sprites[20][0].stats[1] != 28) {
                            this.game.spriteController.sprites[0][0].stats[26] = 4;
                            this.game.spriteController.sprites[0][0].stats[1] = 3;
                            if (this.updateCounter(this.counters, 1, 15)) {
                                this.step = 1;
                                this.game.spriteController.sprites[0][0].stats[26] = 0;
                                this.game.spriteController.sprites[0][0].stats[1] = 0;
                                return;
                            }
                        }
                        break;
                    case 1:
                        // applyAction(9, 2) runs on each tick the opponent shows stats[1] 10 with
                        // stats[30] from 16 to 18, so at most three times per window. Opponent
                        // stats[1] 17 moves the script on.
                        if (this.game.spriteController.sprites[20][0].stats[1] == 10 && this.game.spriteController.sprites[20][0].stats[30] >= 16 && this.game.spriteController.sprites[20][0].stats[30] <= 18) {
                            this.game.spriteController.applyAction(9, 2);
                        }

                        if (this.game.spriteController.sprites[20][0].stats[1] == 17) {
                            this.step = 2;
                            return;
                        }
                        break;
                    case 2:
                        // The player walks with stats[2] 0 for 10 ticks, then stops and is set
                        // back to stats[2] 1.
                        this.game.spriteController.sprites[0][0].stats[26] = 4;
                        this.game.spriteController.sprites[0][0].stats[1] = 3;
                        this.game.spriteController.sprites[0][0].stats[2] = 0;
                        if (this.updateCounter(this.counters, 1, 10)) {
                            this.game.spriteController.sprites[0][0].stats[26] = 0;
                            this.game.spriteController.sprites[0][0].stats[1] = 0;
                            this.game.spriteController.sprites[0][0].stats[2] = 1;
                            this.step = 3;
                            return;
                        }
                        break;
                    case 3:
                        // Same approach rule as stage 15 step 3, but here opponent stats[1] 2 is
                        // the attack window and 11 is the end.
                        if (this.game.spriteController.sprites[20][0].stats[1] == 2) {
                            if (this.game.spriteController.sprites[0][0].stats[8] < this.game.spriteController.sprites[20][0].stats[8] - 37) {
                                this.game.spriteController.sprites[0][0].stats[26] = 4;
                                this.game.spriteController.sprites[0][0].stats[1] = 3;
                                return;
                            }

                            this.game.spriteController.applyAction(5, 2);
                            if (this.updateCounter(this.counters, 1, 3)) {
                                this.game.spriteController.applyAction(0, 2);
                                return;
                            }
                            break;
                        }

                        if (this.game.spriteController.sprites[20][0].stats[1] == 11) {
                            this.step = 4;
                            return;
                        }
                        break;
                    case 4:
                        // The timed steps here last 30, 10, 15 and 10 ticks, so the first pause is
                        // three times stage 15's.
                        if (this.updateCounter(this.counters, 1, 30)) {
                            this.step = 5;
                            return;
                        }
                        break;
                    case 5:
                        if (this.updateCounter(this.counters, 1, 10)) {
                            this.step = 6;
                            return;
                        }
                        break;
                    case 6:
                        if (this.updateCounter(this.counters, 1, 15)) {
                            // The stage 20 restore also puts the opponent back at homeY, as well
                            // as stats[1] 1 with stats[30] 0 and stats[3] taken from stats[7].
                            this.game.spriteController.sprites[20][0].stats[30] = 0;
                            this.game.spriteController.sprites[20][0].stats[1] = 1;
                            this.game.spriteController.sprites[20][0].stats[3] = this.game.spriteController.sprites[20][0].stats[7];
                            this.game.spriteController.sprites[20][0].stats[9] = this.game.spriteController.sprites[20][0].homeY;
                            this.game.spriteController.sprites[0][0].stats[8] = this.game.spriteController.sprites[0][0].homeX;
                            this.game.scrollCamera.animating = false;
                            this.step = 7;
                            return;
                        }
                        break;
                    case 7:
                        this.game.spriteController.sprites[20][0].stats[30] = 0;
                        if (this.updateCounter(this.counters, 1, 10)) {
                            this.step = 10;
                            return;
                        }
                        break;
                    case 8:
                    case 9:
                    default:
                        return;
                    case 10:
                        // Same hand-back as stage 15 step 10, including the shared try around
                        // advanceTip and the save.
                        this.game.spriteController.sprites[0][0].paused = false;
                        this.game.screenState = 3;

                        try {
                            this.game.actionHandler.advanceTip();
                            this.game.writeSaveData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        this.step = 0;
                }
                break;
            case 26:
                switch (this.step) {
                    case 0:
                        // Stage 26 script: 15 ticks of walking, then a 190-tick wait bracketed by
                        // applyAction(17, 2) calls, then 10 ticks. After that come 16 ticks of
                        // walking, a 110-tick wait bracketed the same way, and 10 plus 16 more
                        // ticks before the end at step 10.
                        this.game.spriteController.sprites[0][0].stats[26] = 4;
                        this.game.spriteController.sprites[0][0].stats[1] = 3;
                        if (this.updateCounter(this.counters, 1, 15)) {
                            this.step = 1;
                            return;
                        }
                        break;
                    case 1:
                        // The first ticks of step 1 still see the player in stats[1] 3 from step
                        // 0. On those ticks it is stopped and applyAction(17, 2) is called. The
                        // 190-tick count only advances on ticks where stats[1] is no longer 3.
                        if (this.game.spriteController.sprites[0][0].stats[1] == 3) {
                            this.game.spriteController.sprites[0][0].stats[26] = 0;
                            this.game.spriteController.applyAction(17, 2);
                            return;
                        }

                        if (this.updateCounter(this.counters, 1, 190)) {
                            // A second applyAction(17, 2) closes the 190-tick wait; steps 3 and 4
                            // repeat the same pairing around a 110-tick wait.
                            this.game.spriteController.applyAction(17, 2);
                            this.step = 2;
                            return;
                        }
                        break;
                    case 2:
                        if (this.updateCounter(this.counters, 1, 10)) {
                            this.game.spriteController.sprites[0][0].stats[26] = 4;
                            this.game.spriteController.sprites[0][0].stats[1] = 3;
                            this.step = 3;
                            return;
                        }
                        break;
                    case 3:
                        if (this.updateCounter(this.counters, 1, 16)) {
                            this.game.spriteController.sprites[0][0].stats[26] = 0;
                            this.game.spriteController.applyAction(17, 2);
                            this.step = 4;
                            return;
                        }
                        break;
                    case 4:
                        if (this.updateCounter(this.counters, 1, 110)) {
                            this.game.spriteController.applyAction(17, 2);
                            this.step = 5;
                            return;
                        }
                        break;
                    case 5:
                        if (this.updateCounter(this.counters, 1, 10)) {
                            this.game.spriteController.sprites[0][0].stats[26] = 4;
                            this.game.spriteController.sprites[0][0].stats[1] = 3;
                            this.step = 6;
                            return;
                        }
                        break;
                    case 6:
                        if (this.updateCounter(this.counters, 1, 16)) {
                            // The walking values (stats[26] 4, stats[1] 3) are written again as
                            // the script ends, so the player still holds them when step 10
                            // unpauses it.
                            this.game.spriteController.sprites[0][0].stats[26] = 4;
                            this.game.spriteController.sprites[0][0].stats[1] = 3;
                            this.step = 10;
                            return;
                        }
                        break;
                    case 7:
                    case 8:
                    case 9:
                    default:
                        return;
                    case 10:
                        // Stage 26 ends differently from stages 15 and 20. The shared timer is
                        // cleared, screenState goes to 5 with fadingOut false, and step is cleared
                        // before the tip and save, so an exception there cannot leave step at 10.
                        this.counters[1] = 0;
                        this.game.screenState = 5;
                        this.game.spriteController.sprites[0][0].paused = false;
                        this.game.fadingOut = false;
                        this.step = 0;

                        try {
                            this.game.actionHandler.advanceTip();
                            this.game.writeSaveData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
        }

    }

    /**
     * Advances the current story phase by one call, using counters[0] as the sub-step and
     * counters[1] as the timer. Phase 1 is a long walk-and-talk sequence, and phases 2 to 8, 10
     * and 11 share a short one-scene script. Phases 9 and 12 add a walk to x 416. Each phase ends
     * by writing 2 to its phaseStates entry and setting screenState. Phases 0 and 13, and any
     * phase whose entry is not 1, are left untouched.
     */
    public final void updatePhase() {
        switch (this.phase) {
            case 1:
                if (this.phaseStates[this.phase] == 1) {
                    switch (this.counters[0]) {
                        case 0:
                            // The camera follows the player while the player and sprite 71 walk.
                            // The sub-step ends when the player's x reaches 60, and x is clamped
                            // to exactly 60 so any overshoot is removed before the scene starts.
                            this.game.scrollCamera.updateCamera(this.game.spriteController.sprites[0][0], 12, this.game.scrollCamera.recoverTimer, this.game.level);
                            this.game.spriteController.sprites[0][0].stats[1] = 3;
                            this.game.spriteController.sprites[0][0].stats[26] = 4;
                            this.game.spriteController.sprites[71][0].stats[1] = 3;
                            if (this.game.spriteController.sprites[0][0].stats[8] >= 60) {
                                this.game.spriteController.sprites[0][0].stats[8] = 60;
                                this.game.spriteController.sprites[0][0].stats[1] = 0;
                                this.game.spriteController.sprites[0][0].stats[26] = 0;
                                this.game.spriteController.sprites[71][0].stats[1] = 0;
                                this.startScene(0);
                                this.counters[0] = 1;
                                return;
                            }
                            break;
                        case 1:
                        case 3:
                        case 6:
                        case 8:
                        case 12:
                            // Sub-steps 1, 3, 6, 8 and 12 each follow a startScene call and wait
                            // until actionHandler.counter reads 2, then take the next sub-step.
                            if (this.game.actionHandler.counter == 2) {
                                ++this.counters[0];
                                return;
                            }
                            break;
                        case 2:
                            // Full phase 1 order: walk to 60, scene 0, 10 ticks, scene 1, 10
                            // ticks, walk to 120, scene 2, 10 ticks, scene 3. Then comes the
                            // curtain (10 ticks closing, 25 black, 12 opening) and scene 4.
                            if (this.updateCounter(this.counters, 1, 10)) {
                                this.startScene(1);
                                this.counters[0] = 3;
                                return;
                            }
                            break;
                        case 4:
                            if (this.updateCounter(this.counters, 1, 10)) {
                                this.counters[0] = 5;
                                return;
                            }
                            break;
                        case 5:
                            this.game.scrollCamera.updateCamera(this.game.spriteController.sprites[0][0], 12, this.game.scrollCamera.recoverTimer, this.game.level);
                            this.game.spriteController.sprites[0][0].stats[1] = 3;
                            this.game.spriteController.sprites[0][0].stats[26] = 4;
                            this.game.spriteController.sprites[71][0].stats[1] = 3;
                            if (this.game.spriteController.sprites[0][0].stats[8] >= 120) {
                                this.game.spriteController.sprites[0][0].stats[8] = 120;
                                this.game.spriteController.sprites[0][0].stats[1] = 0;
                                this.game.spriteController.sprites[0][0].stats[26] = 0;
                                this.game.spriteController.sprites[71][0].stats[1] = 0;
                                this.startScene(2);
                                this.counters[0] = 6;
                                return;
                            }
                            break;
                        case 7:
                            if (this.updateCounter(this.counters, 1, 10)) {
                                this.counters[0] = 8;
                                this.startScene(3);
                                return;
                            }
                            break;
                        case 9:
                            if (this.updateCounter(this.counters, 1, 10)) {
                                this.counters[0] = 10;
                                return;
                            }
                            break;
                        case 10:
                            if (this.updateCounter(this.counters, 1, 25)) {
                                this.counters[0] = 11;
                                // Sprite 71 goes back to its home x while the screen is black, so
                                // the curtain hides the jump.
                                this.game.spriteController.sprites[71][0].stats[8] = this.game.spriteController.sprites[71][0].homeX;
                                return;
                            }
                            break;
                        case 11:
                            if (this.updateCounter(this.counters, 1, 12)) {
                                this.counters[0] = 12;
                                this.startScene(4);
                                return;
                            }
                            break;
                        case 13:
                            // Phase 1 end: the player is released, the phase is marked done, and
                            // the game returns to screenState 2 with the info panel as banner.
                            this.game.spriteController.sprites[0][0].paused = false;
                            this.phaseStates[this.phase] = 2;
                            this.game.screenState = 2;
                            this.game.actionHandler.state = 0;
                            this.game.actionHandler.bannerSprite = this.game.actionHandler.infoPanel;
                    }
                    break;
                } else {
                    return;
                }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
                // Shared script for phases 2 to 8, 10 and 11: stop the player, wait 5 ticks, play
                // one scene, and finish once actionHandler.counter reads 2.
                if (this.phaseStates[this.phase] == 1) {
                    switch (this.counters[0]) {
                        case 0:
                            this.game.spriteController.sprites[0][0].stats[1] = 0;
                            this.game.spriteController.sprites[0][0].stats[26] = 0;
                            this.counters[0] = 1;
                            return;
                        case 1:
                            if (this.updateCounter(this.counters, 1, 5)) {
                                this.counters[0] = 2;
                                // The scene number is phase + 3 below 10 and phase + 4 from 10,
                                // which skips scenes 12 and 13 because phase 9 plays those. Phase
                                // 2 gives 5, phase 8 gives 11, phase 10 gives 14 and phase 11
                                // gives 15.
                                if (this.phase < 10) {
                                    this.startScene(this.phase + 3);
                                    return;
                                }

                                this.startScene(this.phase + 4);
                                return;
                            }
                            break;
                        case 2:
                            if (this.game.actionHandler.counter == 2) {
                                // Phase 7 also sets petJoined and places sprite 25 beside the
                                // player. It copies the player's stats[2], sits 50 pixels higher,
                                // and shifts x by -38 for stats[2] 0 or by +10 for stats[2] 1. A
                                // player at x 200 with stats[2] 1 puts it at 210.
                                if (this.phase == 7) {
                                    this.game.spriteController.petJoined = 1;
                                    this.game.spriteController.sprites[25][0].stats[2] = this.game.spriteController.sprites[0][0].stats[2];
                                    this.game.spriteController.sprites[25][0].stats[8] = this.game.spriteController.sprites[0][0].stats[8] - 38 + this.game.spriteController.sprites[0][0].stats[2] * 48;
                                    this.game.spriteController.sprites[25][0].stats[9] = this.game.spriteController.sprites[0][0].stats[9] - 50;
                                }

                                this.game.spriteController.sprites[0][0].paused = false;
                                this.phaseStates[this.phase] = 2;
                                // In this class only this shared finish sets introTimer to 10; the
                                // ends of phases 1, 9 and 12 leave it alone.
                                this.game.actionHandler.introTimer = 10;
                                this.game.screenState = 2;
                                this.game.actionHandler.state = 0;
                                this.game.actionHandler.bannerSprite = this.game.actionHandler.infoPanel;
                            }
                    }
                    break;
                } else {
                    return;
                }
            case 9:
                // Phase 9 plays scene 12, then walks the player with stats[2] 0 until its x is 416
                // or less, clamped to 416. It then plays scene 13 and finishes on the exit panel.
                if (this.phaseStates[this.phase] == 1) {
                    switch (this.counters[0]) {
                        case 0:
                            this.game.spriteController.sprites[0][0].stats[1] = 0;
                            this.game.spriteController.sprites[0][0].stats[26] = 0;
                            this.counters[0] = 1;
                            return;
                        case 1:
                            if (this.updateCounter(this.counters, 1, 5)) {
                                this.counters[0] = 2;
                                this.startScene(12);
                                return;
                            }
                            break;
                        case 2:
                        // Sub-steps 2 and 4 wait for actionHandler.counter to read 2 after scenes
                        // 12 and 13 respectively.
                        case 4:
                            if (this.game.actionHandler.counter == 2) {
                                ++this.counters[0];
                            }
                            break;
                        case 3:
                            // Unlike phase 1, this walk ends when x falls to 416 or less, and
                            // stats[2] 0 is written on every tick of the walk.
                            this.game.scrollCamera.updateCamera(this.game.spriteController.sprites[0][0], 12, this.game.scrollCamera.recoverTimer, this.game.level);
                            this.game.spriteController.sprites[0][0].stats[1] = 3;
                            this.game.spriteController.sprites[0][0].stats[26] = 4;
                            this.game.spriteController.sprites[0][0].stats[2] = 0;
                            if (this.game.spriteController.sprites[0][0].stats[8] <= 416) {
                                this.game.spriteController.sprites[0][0].stats[8] = 416;
                                this.game.spriteController.sprites[0][0].stats[1] = 0;
                                this.game.spriteController.sprites[0][0].stats[26] = 0;
                                this.startScene(13);
                                this.counters[0] = 4;
                                return;
                            }
                            break;
                        case 5:
                            this.game.spriteController.sprites[0][0].paused = false;
                            this.phaseStates[this.phase] = 2;
                            // This makes taskCount at least 1 before the labels below are
                            // coloured.
                            if (this.game.actionHandler.taskCount == 0) {
                                this.game.actionHandler.taskCount = 1;
                                this.game.actionHandler.stageTimer = 25;
                            }

                            this.game.screenState = 3;
                            this.game.actionHandler.state = 28;
                            // The exit panel is built once: btnExit is created from uiNames[22] on
                            // first use and reused on later visits.
                            if (this.game.actionHandler.btnExit == null) {
                                this.game.actionHandler.btnExit = this.game.actionHandler.createScreen(this.game.actionHandler.uiNames[22]);
                            }

                            this.game.actionHandler.bannerSprite = this.game.actionHandler.btnExit;

                            // labels for reached entries are black, the rest grey
                            for(int i = 0; i < 5; ++i) {
                                // Each page has five labels. For example, with gtIndex 1 the
                                // labels take stageNames[6..10], and label i counts as reached when
                                // 5+i < taskCount.
                                if (this.game.actionHandler.gtIndex * 5 + i < this.game.actionHandler.taskCount) {
                                    ActionHandler.setLabel(this.game.actionHandler.bannerSprite, "label2" + i, this.game.actionHandler.stageNames[this.game.actionHandler.gtIndex * 5 + 1 + i], 0);
                                } else {
                                    ActionHandler.setLabel(this.game.actionHandler.bannerSprite, "label2" + i, this.game.actionHandler.stageNames[this.game.actionHandler.gtIndex * 5 + 1 + i], 7368816);
                                }
                            }

                            // label25 shows mapNames[gtIndex]. refresh runs only after all six
                            // labels are set, and then the panel's state is set to 0.
                            ActionHandler.setLabel(this.game.actionHandler.bannerSprite, "label25", this.game.actionHandler.mapNames[this.game.actionHandler.gtIndex], 0);
                            this.game.actionHandler.bannerSprite.refresh();
                            this.game.actionHandler.bannerSprite.state = 0;
                    }
                    break;
                } else {
                    return;
                }
            case 12:
                // Phase 12 repeats phase 9's start with scene 16 and the walk to x 416, but plays
                // no second scene. It waits 40 ticks and then switches to screenState 8 without
                // setting the action handler's state or banner.
                if (this.phaseStates[this.phase] == 1) {
                    switch (this.counters[0]) {
                        case 0:
                            this.game.spriteController.sprites[0][0].stats[1] = 0;
                            this.game.spriteController.sprites[0][0].stats[26] = 0;
                            this.counters[0] = 1;
                            return;
                        case 1:
                            if (this.updateCounter(this.counters, 1, 5)) {
                                this.counters[0] = 2;
                                this.startScene(16);
                                return;
                            }
                            break;
                        case 2:
                            if (this.game.actionHandler.counter == 2) {
                                ++this.counters[0];
                                return;
                            }
                            break;
                        case 3:
                            this.game.scrollCamera.updateCamera(this.game.spriteController.sprites[0][0], 12, this.game.scrollCamera.recoverTimer, this.game.level);
                            this.game.spriteController.sprites[0][0].stats[1] = 3;
                            this.game.spriteController.sprites[0][0].stats[26] = 4;
                            this.game.spriteController.sprites[0][0].stats[2] = 0;
                            if (this.game.spriteController.sprites[0][0].stats[8] <= 416) {
                                this.game.spriteController.sprites[0][0].stats[8] = 416;
                                this.game.spriteController.sprites[0][0].stats[1] = 0;
                                this.game.spriteController.sprites[0][0].stats[26] = 0;
                                this.counters[0] = 4;
                                return;
                            }
                            break;
                        case 4:
                            if (this.updateCounter(this.counters, 1, 40)) {
                                this.counters[0] = 5;
                                return;
                            }
                            break;
                        case 5:
                            this.game.spriteController.sprites[0][0].paused = false;
                            this.phaseStates[this.phase] = 2;
                            this.game.screenState = 8;
                    }
                }
        }

    }

    // increments values[index]; once it reaches limit it is reset and true is returned
    private static boolean updateCounter(int[] values, int index, int limit) {
        // Starting from 0 with limit 3, three calls return false, false, true and leave the slot
        // at 0. A slot already at or above the limit returns true on the next call.
        ++values[index];
        if (values[index] >= limit) {
            values[index] = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ending timeline for paintStory. Steps 0 to 4 last 10, 3, 20, 20 and 5 ticks, 58 in all when
     * counters[1] starts at 0. step then stays at 5 until finishIntro sees key 1.
     */
    public final void advanceTimer() {
        switch (this.step) {
            case 0:
                if (this.updateCounter(this.counters, 1, 10)) {
                    this.step = 1;
                    return;
                }
                break;
            case 1:
                if (this.updateCounter(this.counters, 1, 3)) {
                    this.step = 2;
                    return;
                }
                break;
            case 2:
                if (this.updateCounter(this.counters, 1, 20)) {
                    this.step = 3;
                    return;
                }
                break;
            case 3:
                if (this.updateCounter(this.counters, 1, 20)) {
                    this.step = 4;
                    return;
                }
                break;
            case 4:
                if (this.updateCounter(this.counters, 1, 5)) {
                    this.step = 5;
                    return;
                }
        }

    }

    /**
     * Handles the phase 0 title card. While its entry is 1 and the sub-step is 0, key 1 starts a
     * fade-out (screenState 5, fadingOut true, subState 0) and marks phase 0 done. Setting
     * counters[0] to 1 makes the press take effect only once.
     */
    public final void checkStart() {
        switch (this.phase) {
            case 0:
                switch (this.phaseStates[this.phase]) {
                    case 1:
                        switch (this.counters[0]) {
                            case 0:
                                if (KeyState.wasPressed(1)) {
                                    this.counters[0] = 1;
                                    this.game.screenState = 5;
                                    this.game.fadingOut = true;
                                    this.game.subState = 0;
                                    this.game.actionHandler.bannerSprite = this.game.actionHandler.infoPanel;
                                    this.phaseStates[this.phase] = 2;
                                    return;
                                }
                        }
                }
        }

    }

    /**
     * Dismisses the ending that paintStory shows and switches to screenState 3 with the badge
     * screen as banner.
     */
    public final void finishIntro() {
        switch (this.step) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                break;
            case 5:
                // Only step 5 reacts to key 1; earlier presses are ignored. step and choice are
                // reset before the save, and a failed save is only printed.
                if (KeyState.wasPressed(1)) {
                    this.game.screenState = 3;
                    this.game.actionHandler.state = -1;
                    // badgeSprite is created from uiNames[23] only on first use and reused
                    // afterwards.
                    if (this.game.actionHandler.badgeSprite == null) {
                        this.game.actionHandler.badgeSprite = this.game.actionHandler.createScreen(this.game.actionHandler.uiNames[23]);
                    }

                    this.game.actionHandler.bannerSprite = this.game.actionHandler.badgeSprite;
                    this.choice = -1;
                    this.step = 0;

                    try {
                        this.game.writeSaveData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }

    }

    /**
     * Starts dialogue scene number scene: it sets action handler state 3, stores dialogType and
     * then calls resetDialog. updatePhase then polls actionHandler.counter for 2 before it
     * continues.
     */
    private void startScene(int scene) {
        this.game.actionHandler.state = 3;
        this.game.actionHandler.dialogType = scene;
        this.game.actionHandler.resetDialog();
    }

    /**
     * Reacts to key 1 during a demo. Stages 15 and 20 skip only while step is below 5: the demo
     * actors are forced to fixed stats[1] values and step jumps to 5, so updateEvents runs its
     * usual curtain. Once the curtain has started, the key is ignored.
     */
    public final void handleSkip() {
        if (KeyState.wasPressed(1)) {
            switch (this.game.stage) {
                case 15:
                    if (this.step < 5) {
                        // The four sprites of row 37 get stats[1] 14, and the opponent gets
                        // stats[1] 18, the value its step 6 restores. counters[1] is not cleared
                        // here, so the 10-tick closing curtain counts on from its current value.
                        this.game.spriteController.sprites[37][0].stats[1] = 14;
                        this.game.spriteController.sprites[37][1].stats[1] = 14;
                        this.game.spriteController.sprites[37][2].stats[1] = 14;
                        this.game.spriteController.sprites[37][3].stats[1] = 14;
                        this.game.spriteController.sprites[23][0].stats[1] = 18;
                        this.game.spriteController.sprites[0][0].stats[1] = 0;
                        this.step = 5;
                        return;
                    }
                    break;
                case 20:
                    if (this.step < 5) {
                        // Stage 20 uses row 39 instead and puts the opponent at stats[1] 1, the
                        // value its own step 6 restores.
                        this.game.spriteController.sprites[20][0].stats[1] = 1;
                        this.game.spriteController.sprites[39][0].stats[1] = 14;
                        this.game.spriteController.sprites[39][1].stats[1] = 14;
                        this.game.spriteController.sprites[39][2].stats[1] = 14;
                        this.game.spriteController.sprites[39][3].stats[1] = 14;
                        this.game.spriteController.sprites[0][0].stats[1] = 0;
                        this.step = 5;
                        return;
                    }
                    break;
                case 26:
                    // The stage 26 skip works at any step and does the same work as step 10 of its
                    // timeline; like the hide's end at step 4 it clears the hide's stats[37].
                    this.game.screenState = 5;
                    this.game.fadingOut = false;
                    this.counters[1] = 0;
                    this.game.spriteController.sprites[0][0].paused = false;
                    this.game.spriteController.sprites[0][0].stats[37] = 0;
                    this.step = 0;

                    try {
                        this.game.actionHandler.advanceTip();
                        this.game.writeSaveData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

        }
    }

    /**
     * Opening walk-in. After 5 ticks the player walks until its x reaches sprite [11][0]'s x plus
     * 10, is clamped there and takes that x as its new home. The next call hands control to play
     * (camera state 1, combat on, screenState 2) and clears step.
     */
    public final void updateIntro() {
        switch (this.step) {
            case 0:
                if (this.updateCounter(this.counters, 1, 5)) {
                    this.step = 1;
                    return;
                }
                break;
            case 1:
                this.game.spriteController.sprites[0][0].stats[26] = 4;
                this.game.spriteController.sprites[0][0].stats[1] = 3;
                if (this.game.spriteController.sprites[0][0].stats[8] >= this.game.spriteController.sprites[11][0].stats[8] + 10) {
                    this.game.spriteController.sprites[0][0].stats[1] = 0;
                    this.game.spriteController.sprites[0][0].stats[26] = 0;
                    // Example: with sprite 11 at x 300, the player stops at exactly 310 even if
                    // its last move carried it past, and homeX becomes 310.
                    this.game.spriteController.sprites[0][0].stats[8] = this.game.spriteController.sprites[11][0].stats[8] + 10;
                    this.game.spriteController.sprites[0][0].homeX = this.game.spriteController.sprites[0][0].stats[8];
                    this.step = 2;
                    return;
                }
                break;
            case 2:
                this.game.spriteController.sprites[0][0].paused = false;
                this.game.scrollCamera.state = 1;
                this.game.spriteController.inCombat = true;
                this.game.screenState = 2;
                this.game.actionHandler.state = 0;
                this.game.actionHandler.bannerSprite = this.game.actionHandler.infoPanel;
                this.step = 0;
        }

    }
}
