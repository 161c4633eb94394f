import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The screens of a stage, in one game: messages, a quest from the chief, the stage list, the bag,
 * stage clear and save, continue, game over.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageScreensTest extends GameDriver {
    static MainCanvas g;
    static ActionHandler ah;

    @BeforeClass
    public static void start() throws Exception {
        newGame();
        g = game;
        ah = g.actionHandler;
    }

    static void walkTo(int x) throws InterruptedException {
        Fighter p = g.spriteController.sprites[0][0];
        p.stats[8] = x;
        p.stats[47] = x;
        g.scrollCamera.cameraX = Math.max(0, x - 105);
        frames(4);
    }

    @Test
    public void a_aVillagerSendsThePlayerToTheChiefAndTheKeyClosesIt() throws Exception {
        walkTo(120);
        press(FIRE);
        assertEquals(14, ah.state);
        assertEquals("快去大钟广场找村长吧。", ah.messageText);
        press(FIRE);
        assertEquals(2, g.screenState);
        assertEquals(0, ah.state);
    }

    @Test
    public void b_theChiefGivesAQuestAndTheMarkShowsIt() throws Exception {
        // The story is up to the chief's leading the player to the gate, whose list the soft key
        // closes; the last training opened the chief's first quest.
        for (int i = 0; i < 9; i++) {
            g.actionState.phaseStates[i] = 3;
        }
        g.actionState.phase = 8;
        g.techTree.cells[0].status = 0;
        walkTo(500);
        for (int i = 0; i < 400 && ah.state != 28; i++) {
            if (ah.state == 3 && ah.counter == 0) {
                press(FIRE);
            } else {
                frames(1);
            }
        }
        assertSame(ah.btnExit, ah.bannerSprite);
        press(RSOFT);
        walkTo(500);
        press(FIRE);
        assertSame(ah.bagPanel, ah.bannerSprite);
        assertEquals("任务1", ah.bagPanel.findChild("entry0").text);
        press(FIRE);
        assertSame(ah.introScreen, ah.bannerSprite);
        press(FIRE);
        assertEquals(1, g.techTree.cells[0].status);
        assertEquals(0, ah.levelExp[0]);
        assertEquals(1, ah.taskCount);
        assertTrue(ah.stageTimer > 0);
        walkTo(300);
        assertEquals(2, g.inventory.slotStates[5]);
    }

    @Test
    public void bb_theQuestIsReadyAfterItsKillsAndHandedInOpensTheNextStage() throws Exception {
        ah.applyCharm(0, 6);
        frames(2);
        assertEquals(1, g.techTree.cells[0].status);
        ah.applyCharm(0, 6);
        assertTrue(waitFor(() -> g.techTree.cells[0].status == 2, 5));
        assertTrue(waitFor(() -> g.inventory.slotStates[5] == 3, 3));
        walkTo(500);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(3, g.techTree.cells[0].status);
        assertEquals(2, ah.taskCount);
        assertEquals(302, ah.actionSlots[2][0][0]);
        assertEquals(0, g.techTree.cells[25].status);
    }

    @Test
    public void c_theGateListsTheOpenStagesAndStartsOne() throws Exception {
        walkTo(400);
        press(FIRE);
        assertEquals(28, ah.state);
        assertEquals(0, ah.btnExit.findChild("label21").textColor);
        assertEquals(7368816, ah.btnExit.findChild("label22").textColor);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(3, g.screenState);
        press(UP);
        press(UP);
        press(FIRE);
        loadStageByFade(1);
    }

    static void loadStageByFade(int n) throws InterruptedException {
        assertTrue(waitFor(() -> g.screenState == 2 && g.stage == n, 300));
    }

    @Test
    public void d_anItemPickedUpIsInTheBag() throws Exception {
        walkTo(700);
        assertTrue(waitFor(() -> g.spriteController.sprites[0][0].tileRules[13] == 1, 20));
        assertTrue(ah.blinking);
        press(RSOFT);
        assertEquals(6, ah.state);
        assertTrue(waitFor(() -> ah.iconMenu.findChild("items").text.contains("道具14"), 5));
        press(LSOFT);
        assertEquals(2, g.screenState);
    }

    @Test
    public void e_theGoalClearsTheStageSavesAndReturnsToTheVillage() throws Exception {
        walkTo(1490);
        assertTrue(waitFor(() -> g.spriteController.sprites[69][0].stats[1] == 1, 150));
        press(FIRE);
        assertTrue(waitFor(() -> g.screenState == 2 && g.stage == 0, 300));
        assertEquals(1, g.saveData[0]);
        assertEquals(1, g.saveData[12 + 13]);
        assertEquals(330, g.spriteController.sprites[0][0].stats[8]);
    }

    @Test
    public void f_continueRestoresEverySavedFieldTheStagesAndTheCards() throws Exception {
        short[] saved = g.saveData.clone();
        ah.gold = 77;
        g.spriteController.sprites[0][0].tileRules[13] = 0;
        g.techTree.cells[0].status = 3;
        ah.taskCount = 9;
        g.screenState = 3;
        ah.state = 5;
        ah.handleAction("continue");
        assertTrue(waitFor(() -> g.screenState == 2 && ah.state == 0, 300));
        assertEquals(2, ah.taskCount);
        assertEquals(302, ah.actionSlots[2][0][0]);
        g.writeSaveData();
        for (int i = 0; i < saved.length; i++) {
            assertEquals("slot " + i, saved[i], g.saveData[i]);
        }
    }

    @Test
    public void g_dyingShowsGameOverAndGoesBackToTheVillage() throws Exception {
        g.spriteController.sprites[0][0].stats[3] = 0;
        assertTrue(waitFor(() -> ah.state == 26, 60));
        assertEquals(4, ah.menuMode);
        frames(2);
        assertNotNull(ah.bannerSprite.findChild("retry"));
        press(DOWN);
        press(FIRE);
        assertTrue(waitFor(() -> g.screenState == 2 && g.stage == 0, 300));
        assertTrue(g.spriteController.sprites[0][0].stats[3] > 0);
    }
}
