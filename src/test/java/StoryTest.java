/*
 * Plays one game from boot to the ending badge, the tests in name order, each one relying on the
 * state the previous one left. The helpers move the player by writing its x and the camera
 * directly instead of walking, then press keys through the menus; a quest cell's status goes 0
 * open, 1 taken, 2 ready, 3 handed in. defeat stands in for fights, so the quest tests need no
 * combat. The order matters: the trainings open cell 0, its hand-in opens the next cells, the
 * quests in o open one another, and p compares a reload against the save those steps built.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The story and its screens in one game, as a player goes: the intro and its scene, the villagers,
 * the chief and the four trainings, the pet, the chief's walk to the gate and its stage list, the
 * bag, a stage cleared and saved, the chief's quests and each villager's, the chests, continue,
 * game over, the boss demos and their events, and the ending with the badge after it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest extends GameDriver {
    static MainCanvas g;
    static ActionHandler ah;
    static ActionState as;

    @BeforeClass
    public static void start() throws Exception {
        g = boot();
        ah = g.actionHandler;
        as = g.actionState;
    }

    static Fighter player() {
        return g.spriteController.sprites[0][0];
    }

    static Fighter pet() {
        return g.spriteController.sprites[25][0];
    }

    static TechNode cell(int i) {
        return g.techTree.cells[i];
    }

    static void walkTo(int x) throws InterruptedException {
        // stats[47] is written together with x; without it a test would read the player back at
        // the old place.
        player().stats[8] = player().stats[47] = x;
        // The camera is put 105 left of the target, and never below 0: walkTo(60) gives 0,
        // walkTo(500) gives 395.
        g.scrollCamera.cameraX = Math.max(0, x - 105);
        // The four frames let the game react to the new spot, for example to open a dialogue.
        frames(4);
    }

    /** Defeated enemies, as the game counts them when one falls. */
    static void defeat(int n) {
        for (int i = 0; i < n; i++) {
            ah.applyCharm(0, 6);
        }
    }

    /** At the villager at x: takes the quest it lists first, defeats what it asks, hands it in there. */
    static void quest(int x, int c) throws InterruptedException {
        // Three FIREs open the villager, pick its first listed quest and accept it. Five defeats
        // cover every quest this helper is used for; the chief's first quest needs two (test i).
        walkTo(x);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(1, cell(c).status);
        defeat(5);
        assertTrue(waitFor(() -> cell(c).status == 2, 5));
        walkTo(x);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(3, cell(c).status);
    }

    /** At the trainer: takes or hands in a training, on the open or the taken tab. */
    static void training(boolean handIn) throws InterruptedException {
        walkTo(660);
        press(FIRE);
        if (handIn) {
            // RIGHT switches to the taken tab, where a training is handed in.
            press(RIGHT);
        }
        press(FIRE);
        press(FIRE);
    }

    /** From the gate's list, the stage at the given place. */
    static void gate(int place) throws InterruptedException {
        walkTo(400);
        press(FIRE);
        assertEquals(28, ah.state);
        for (int i = 0; i < place; i++) {
            // Each DOWN moves one entry: gate(1) picks the second entry and opens stage 2.
            press(DOWN);
        }
        press(FIRE);
        assertTrue(waitFor(() -> g.screenState == 2 && g.stage == place + 1, 300));
    }

    /** At the stage's goal, back to the village. */
    static void clear() throws InterruptedException {
        Fighter goal = g.spriteController.sprites[69][0];
        // 10 to the left of the goal (group 69) the goal turns to stats[1] 1, and FIRE then takes
        // the player home.
        walkTo(goal.stats[8] - 10);
        assertTrue(waitFor(() -> goal.stats[1] == 1, 150));
        press(FIRE);
        assertTrue(waitFor(() -> g.screenState == 2 && g.stage == 0, 300));
    }

    /** Walks right on stage 2 up to its chest. */
    static Fighter chest() throws InterruptedException {
        Fighter chest = g.spriteController.sprites[66][0];
        g.keyPressed(RIGHT);
        // The walk stops as soon as the chest shows state 1 or 2; test k expects 1 or 2 without a
        // fed pet, test l state 14 after feeding.
        assertTrue(waitFor(() -> chest.stats[1] == 1 || chest.stats[1] == 2, 60));
        g.keyReleased(RIGHT);
        return chest;
    }

    @Test
    public void a_aNewGameOpensWithTheIntroTextAndItsScene() throws Exception {
        assertTrue(waitFor(() -> ah.state == 5, 60));
        ah.bannerSprite.index = 0;
        press(FIRE);
        assertTrue(waitFor(() -> g.screenState == 4, 200));
        // While the intro text shows, FIRE leaves phaseStates[0] at 1; only num(0) moves on to the
        // dialogue.
        assertEquals(1, as.phaseStates[0]);
        assertTrue(player().paused);
        press(FIRE);
        assertEquals(1, as.phaseStates[0]);
        press(num(0));
        assertTrue(waitFor(() -> ah.state == 3, 60));
        assertEquals(1, as.phase);
        assertEquals(0, ah.dialogType);
        assertEquals(60, player().stats[8]);
    }

    @Test
    public void b_theDialogueGoesOnWithTheKeyAndEndsWithCounter2() throws Exception {
        assertEquals(0, ah.counter);
        press(FIRE);
        // The first FIRE advances as.counters[0] instead of ah.counter; the second sets ah.counter
        // to 2, which ends this dialogue.
        assertEquals(0, ah.counter);
        assertEquals(1, as.counters[0]);
        press(FIRE);
        assertEquals(2, ah.counter);
        assertTrue(waitFor(() -> ah.dialogType == 1 && ah.counter == 0, 20));
        readScenes();
        assertEquals(0, ah.state);
        assertSame(ah.infoPanel, ah.bannerSprite);
        // After the scenes the player has moved from x 60 to 120 and is no longer paused.
        assertEquals(120, player().stats[8]);
        assertFalse(player().paused);
    }

    @Test
    public void c_aVillagerSendsToTheChiefWhoSendsToTheTrainerForTheTrainings() throws Exception {
        press(FIRE);
        assertEquals(14, ah.state);
        assertEquals("快去大钟广场找村长吧。", ah.messageText);
        press(FIRE);
        assertEquals(2, g.screenState);
        // The spot at 420 triggers nothing; 500 opens the chief's dialogue, type 5.
        walkTo(420);
        assertEquals(2, g.screenState);
        walkTo(500);
        assertTrue(waitFor(() -> ah.state == 3, 20));
        assertEquals(5, ah.dialogType);
        readScenes();
        walkTo(660);
        assertEquals(2, g.screenState);
        // The trainer's tabbed panel (its form at y 30) is drawn a tab's height below the strip.
        press(FIRE);
        // The panel is drawn on black into a 240 x 320 image, and column x 25 is scanned from the
        // top for the first white pixel. If the column has no white, the index passes 319 and the
        // test fails with an exception.
        Image shot = Image.createImage(240, 320);
        Graphics sg = shot.getGraphics();
        sg.setColor(0);
        sg.fillRect(0, 0, 240, 320);
        ah.bannerSprite.paint(sg, 0, 0);
        int[] column = new int[320];
        // Offset 0, scan length 1, x 25, y 0, width 1, height 320: one pixel per row of that
        // column.
        shot.getRGB(column, 0, 1, 25, 0, 1, 320);
        int top = 0;
        while (column[top] != 0xffffffff) {
            top++;
        }
        assertEquals(30 + ah.bannerSprite.charWidth, top);
        press(LSOFT);
        assertEquals(2, g.screenState);
        // Trainings 21 to 23 in turn: taking cell c plays dialogue c - 15 (6, 7, 8), walking to
        // 720 makes it ready, and handing it in opens cell c + 1.
        for (int i = 21; i < 24; i++) {
            int c = i;
            training(false);
            assertEquals(1, cell(c).status);
            assertTrue(waitFor(() -> ah.state == 3, 20));
            assertEquals(c - 15, ah.dialogType);
            readScenes();
            walkTo(720);
            assertTrue(waitFor(() -> cell(c).status == 2, 5));
            training(true);
            assertEquals(3, cell(c).status);
            assertEquals(0, cell(c + 1).status);
        }
    }

    @Test
    public void d_theFourthTrainingIsDoneByTheFireMonstersFallToAChargedShot() throws Exception {
        Fighter p = player(), monster = g.spriteController.sprites[3][0];
        training(false);
        assertTrue(waitFor(() -> ah.state == 3, 20));
        readScenes();
        walkTo(720);
        frames(2);
        assertEquals(1, cell(24).status);
        // Up the high steps the hint shows once.
        p.stats[9] = p.stats[48] = 80;
        walkTo(896);
        assertTrue(waitFor(() -> ah.state == 14, 20));
        // The hint says to charge the gauge into the red with key 5 and release a big fireball at
        // the fire monster.
        assertEquals("按5键将气槽蓄力到红色部分，释放大火球消灭火焰怪。", ah.messageText);
        press(FIRE);
        frames(4);
        assertEquals(0, ah.state);
        press(RIGHT);
        assertTrue(waitFor(() -> monster.inView, 20));
        // Holding FIRE for 20 charges the shot; the monster (group 3) must reach stats[1] 14 and
        // the player's stats[37] be 17.
        hold(FIRE, 20);
        assertTrue(waitFor(() -> monster.stats[1] == 14, 20));
        assertEquals(17, p.stats[37]);
        assertTrue(waitFor(() -> cell(24).status == 2, 10));
        walkTo(660);
        // The player falls from the steps; hand-in waits until it lands at y 272 and stands still.
        assertTrue(waitFor(() -> p.stats[9] == 272 && p.stats[1] == 0, 30));
        training(true);
        assertEquals(3, cell(24).status);
        // Handing in the fourth training opens cell 0, the chief's first quest, and plays dialogue
        // 10, after which the pet has joined.
        assertEquals(0, cell(0).status);
        assertTrue(waitFor(() -> ah.state == 3, 20));
        assertEquals(10, ah.dialogType);
        readScenes();
        assertEquals(1, g.spriteController.petJoined);
    }

    @Test
    public void e_thePetFollowsAndTheChiefLeadsToTheGateWhoseListStartsStage1() throws Exception {
        walkTo(580);
        assertTrue(waitFor(() -> ah.state == 3, 20));
        assertEquals(11, ah.dialogType);
        readScenes();
        hold(RIGHT, 10);
        // The pet must settle within 20 of 10 to the right of the player.
        assertTrue(waitFor(() -> Math.abs(pet().stats[8] - player().stats[8] - 10) <= 20, 30));
        walkTo(500);
        for (int i = 0; i < 400 && ah.state != 28; i++) {
            // FIRE is pressed only when a dialogue is showing with counter 0; otherwise a frame
            // passes. The loop runs 400 rounds at most, until the gate list (state 28) opens.
            if (ah.state == 3 && ah.counter == 0) {
                press(FIRE);
            } else {
                frames(1);
            }
        }
        assertSame(ah.btnExit, ah.bannerSprite);
        assertEquals(1, ah.taskCount);
        press(FIRE);
        assertTrue(waitFor(() -> g.screenState == 2 && g.stage == 1, 300));
        hold(RIGHT, 15);
        assertTrue(waitFor(() -> Math.abs(pet().stats[8] - player().stats[8] - 10) <= 20, 30));
    }

    @Test
    public void f_anItemPickedUpIsInTheBag() throws Exception {
        walkTo(700);
        // The pickup at x 700 sets the player's tileRules[13] to 1 and makes the bag button blink.
        assertTrue(waitFor(() -> player().tileRules[13] == 1, 20));
        assertTrue(ah.blinking);
        press(RSOFT);
        assertEquals(6, ah.state);
        assertTrue(waitFor(() -> ah.iconMenu.findChild("items").text.contains("道具14"), 5));
        press(LSOFT);
        assertEquals(2, g.screenState);
    }

    @Test
    public void g_theGoalClearsTheStageSavesAndReturnsToTheVillage() throws Exception {
        clear();
        assertEquals(1, g.saveData[0]);
        assertEquals(1, g.saveData[12 + 13]);
        // Back home after the stage, the player stands at x 330.
        assertEquals(330, player().stats[8]);
    }

    @Test
    public void h_theChiefGivesAQuestAndTheMarkShowsIt() throws Exception {
        walkTo(500);
        press(FIRE);
        assertSame(ah.bagPanel, ah.bannerSprite);
        // The chief lists "Task 1" in bagPanel; the next FIRE shows its text, the third accepts
        // it.
        assertEquals("任务1", ah.bagPanel.findChild("entry0").text);
        press(FIRE);
        assertSame(ah.introScreen, ah.bannerSprite);
        press(FIRE);
        assertEquals(1, cell(0).status);
        assertEquals(0, ah.levelExp[0]);
        walkTo(300);
        // At x 300, slot 5 of the inventory reads 2 after the quest is taken and 3 once it is
        // ready (test i).
        assertEquals(2, g.inventory.slotStates[5]);
    }

    @Test
    public void i_theQuestIsReadyAfterItsKillsAndHandedInOpensTheNextStage() throws Exception {
        defeat(1);
        frames(2);
        // One defeat leaves cell 0 taken; the second makes it ready, so this quest needs exactly
        // two.
        assertEquals(1, cell(0).status);
        defeat(1);
        assertTrue(waitFor(() -> cell(0).status == 2, 5));
        assertTrue(waitFor(() -> g.inventory.slotStates[5] == 3, 3));
        walkTo(500);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(3, cell(0).status);
        assertEquals(2, ah.taskCount);
        assertTrue(ah.stageTimer > 0);
        assertEquals(302, ah.actionSlots[2][0][0]);
        // Handing in cell 0 raises taskCount to 2, starts stageTimer, sets actionSlots[2][0][0] to
        // 302 and opens cell 25.
        assertEquals(0, cell(25).status);
    }

    @Test
    public void j_thePetKeeperSpeaksOfItsQuestAndTeachesThePetToUnlock() throws Exception {
        walkTo(580);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(1, cell(25).status);
        press(FIRE);
        // The keeper says that with a pet card and a sun badge he can teach the pet new skills.
        assertEquals("准备好宠物卡和太阳徽章，我能够训练你的宠物学会新技能。", ah.messageText);
        press(FIRE);
        defeat(3);
        assertTrue(waitFor(() -> cell(25).status == 2, 5));
        // handed in at the task board, on its taken tab
        walkTo(320);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(3, cell(25).status);
        // The pet's frameTimers[0] turns 1 once cell 25 is handed in.
        assertEquals(1, pet().frameTimers[0]);
    }

    @Test
    public void k_theGateRefusesALockedStageAndTheHungryPetOpensNoChest() throws Exception {
        walkTo(400);
        press(FIRE);
        assertEquals(0, ah.btnExit.findChild("label21").textColor);
        // The first label has color 0 and the second a different color; two DOWNs then pick the
        // third stage, which is refused.
        assertEquals(7368816, ah.btnExit.findChild("label22").textColor);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        // A refused stage leaves the game in screenState 3 instead of loading; RSOFT closes the
        // list.
        assertEquals(3, g.screenState);
        press(RSOFT);
        gate(1);
        Fighter chest = chest();
        press(FIRE);
        // The message says the pet is not full enough to open the chest; openedChests[5] stays 0.
        assertEquals("宠物的饱食度不够，无法打开宝箱 。", ah.messageText);
        press(FIRE);
        assertEquals(0, g.spriteController.openedChests[5]);
        clear();
    }

    @Test
    public void l_theCooksDrinkFeedsThePetWhichThenOpensTheChest() throws Exception {
        quest(120, 28);
        // The cook's quest (cell 28) raises the pet's stats[5] to 5, and the chest then opens
        // (stats[1] 14) and is recorded.
        assertEquals(5, pet().stats[5]);
        gate(1);
        Fighter chest = chest();
        assertTrue(waitFor(() -> chest.stats[1] == 14, 30));
        assertTrue(waitFor(() -> g.spriteController.openedChests[5] == 1, 5));
        clear();
    }

    @Test
    public void m_theMagicianRaisesTheFireSkill() throws Exception {
        quest(200, 29);
        // The magician's quest (cell 29) sets the player's stats[41] to 2.
        assertEquals(2, player().stats[41]);
    }

    @Test
    public void n_theAppraiserPaysNuts() throws Exception {
        int gold = ah.gold;
        quest(280, 27);
        // The appraiser's quest (cell 27) pays 60, and the bag lists the new total after "nuts x".
        assertEquals(gold + 60, ah.gold);
        press(RSOFT);
        assertTrue(waitFor(() -> ah.iconMenu.findChild("items").text.contains("坚果 x" + ah.gold), 5));
        press(LSOFT);
    }

    @Test
    public void o_theTrainerRaisesTheLevelOnceHisQuestsOpen() throws Exception {
        // Each quest here opens the next, so the order cannot change: 26 at 580, 1 at 500, 30 at
        // 580, 31 at 280, 2 at 500, 32 at 660.
        quest(580, 26);
        quest(500, 1);
        quest(580, 30);
        quest(280, 31);
        quest(500, 2);
        quest(660, 32);
        assertEquals(3, player().stats[44]);
        assertTrue(waitFor(() -> player().stats[7] == 120, 3));
    }

    @Test
    public void p_continueRestoresEverySavedFieldTheStagesAndTheCards() throws Exception {
        short[] saved = g.saveData.clone();
        // Gold, an item, a cell, taskCount and the screen are all spoilt first, with the screen
        // set to the title menu, so that only the load can put them back.
        ah.gold = 77;
        player().tileRules[13] = 0;
        cell(0).status = 3;
        ah.taskCount = 9;
        g.screenState = 3;
        ah.state = 5;
        ah.handleAction("continue");
        assertTrue(waitFor(() -> g.screenState == 2 && ah.state == 0, 300));
        assertEquals(3, ah.taskCount);
        assertEquals(302, ah.actionSlots[2][0][0]);
        // Writing the save again must give back every slot of the copy taken before, so the load
        // restores every field the save writes.
        g.writeSaveData();
        for (int i = 0; i < saved.length; i++) {
            assertEquals("slot " + i, saved[i], g.saveData[i]);
        }
    }

    @Test
    public void q_dyingShowsGameOverAndGoesBackToTheVillage() throws Exception {
        // Health 0 must lead to game over (state 26) within 60; DOWN picks the entry below retry,
        // which goes back to the village with health above 0.
        player().stats[3] = 0;
        assertTrue(waitFor(() -> ah.state == 26, 60));
        frames(2);
        assertNotNull(ah.bannerSprite.findChild("retry"));
        press(DOWN);
        press(FIRE);
        assertTrue(waitFor(() -> g.screenState == 2 && g.stage == 0, 300));
        assertTrue(player().stats[3] > 0);
    }

    @Test
    public void r_theBossDemosPlayTheirBossDownAndTheirEventsFollow() throws Exception {
        // The loop runs for n 15 and 20: the boss is group 23 on 15 and group 20 on 20.
        for (int n = 15; n <= 20; n += 5) {
            int stage = n;
            fadeTo(n);
            assertTrue(waitFor(() -> g.stage == stage && g.screenState == 7, 300));
            Fighter b = g.spriteController.sprites[n == 15 ? 23 : 20][0];
            int hp = player().stats[3];
            boolean[] down = {false};
            // The boss's end state (11 on 15, 17 on 20) is remembered in down[0] by |=, so it
            // counts even if the boss has left it by the time the dialogue opens.
            assertTrue("demo " + n, waitFor(() -> (down[0] |= b.stats[1] == (stage == 15 ? 11 : 17)) && ah.state == 3, 400));
            assertEquals("demo " + n, hp, player().stats[3]);
            // Phase n / 5 + 7 and dialogue n / 5 + 11: 10 and 14 after stage 15, 11 and 15 after
            // stage 20.
            assertEquals(n / 5 + 7, as.phase);
            assertEquals(n / 5 + 11, ah.dialogType);
            readScenes();
            assertEquals(n, g.stage);
            loadStage(0);
        }
    }

    @Test
    public void s_theLastQuestEndsTheStoryAndTheBadgeFollows() throws Exception {
        // The chief's last quest is done.
        cell(20).status = 3;
        walkTo(500);
        assertTrue(waitFor(() -> ah.state == 3, 20));
        assertEquals(16, ah.dialogType);
        press(FIRE);
        press(FIRE);
        // The chief's dialogue 16 leads to the ending, screenState 8, with the player at x 416.
        assertTrue(waitFor(() -> g.screenState == 8, 100));
        assertEquals(416, player().stats[8]);
        press(num(0));
        // num(0) does not skip the ending: the screen stays 8 until step 5, and only then does
        // num(0) open the badge.
        assertEquals(8, g.screenState);
        assertTrue(waitFor(() -> as.step == 5, 80));
        press(num(0));
        assertEquals(-1, ah.state);
        assertSame(ah.badgeSprite, ah.bannerSprite);
        assertEquals("通关徽章", ah.badgeSprite.findChild("label0").text);
        press(FIRE);
        // FIRE on the badge returns the game to play, state 0.
        assertEquals(2, g.screenState);
        assertEquals(0, ah.state);
    }
}
