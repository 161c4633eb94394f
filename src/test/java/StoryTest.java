import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The story in one game: the intro and its scene, the dialogue box, events only where their rules
 * say, the hint up high once, and the ending with the badge after it.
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

    static void walkTo(int x) throws InterruptedException {
        player().stats[8] = player().stats[47] = x;
        g.scrollCamera.cameraX = Math.max(0, x - 105);
        frames(4);
    }

    /** The story is past event p - 1, which is the current one. */
    static void storyAt(int p) {
        for (int i = 0; i < p; i++) {
            as.phaseStates[i] = 3;
        }
        as.phase = p - 1;
    }

    @Test
    public void a_aNewGameOpensWithTheIntroTextAndItsScene() throws Exception {
        assertTrue(waitFor(() -> ah.state == 5, 60));
        ah.bannerSprite.index = 0;
        press(FIRE);
        assertTrue(waitFor(() -> g.screenState == 4, 200));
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
        assertEquals(0, ah.counter);
        assertEquals(1, as.counters[0]);
        press(FIRE);
        assertEquals(2, ah.counter);
        assertTrue(waitFor(() -> ah.dialogType == 1 && ah.counter == 0, 20));
        readScenes();
        assertEquals(0, ah.state);
        assertSame(ah.infoPanel, ah.bannerSprite);
        assertEquals(120, player().stats[8]);
        assertFalse(player().paused);
    }

    @Test
    public void c_eventsStartOnlyWithTheirAreaQuestAndStage() throws Exception {
        walkTo(420);
        assertEquals(2, g.screenState);
        walkTo(500);
        assertTrue(waitFor(() -> ah.state == 3, 20));
        assertEquals(5, ah.dialogType);
        readScenes();
        walkTo(660);
        assertEquals(2, g.screenState);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(1, g.techTree.cells[21].status);
        assertTrue(waitFor(() -> ah.state == 3, 20));
        assertEquals(6, ah.dialogType);
        readScenes();
        walkTo(720);
        assertTrue(waitFor(() -> g.techTree.cells[21].status == 2, 5));
        walkTo(660);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        assertEquals(3, g.techTree.cells[21].status);
        assertEquals(0, g.techTree.cells[22].status);
        storyAt(10);
        walkTo(40);
        assertEquals(2, g.screenState);
    }

    @Test
    public void d_aBossStageEventFollowsItsDemo() throws Exception {
        g.lastStage = 15;
        g.fadingOut = false;
        g.screenState = 5;
        assertTrue(waitFor(() -> g.screenState == 7, 300));
        press(num(0));
        assertTrue(waitFor(() -> ah.state == 3, 100));
        assertEquals(10, as.phase);
        assertEquals(14, ah.dialogType);
        readScenes();
        assertEquals(15, g.stage);
        loadStage(0);
    }

    @Test
    public void e_theFireballHintShowsOnceUpHigh() throws Exception {
        ah.levelExp[1] = 24;
        frames(2);
        for (int i = 0; i < 2; i++) {
            player().stats[9] = player().stats[48] = 80;
            walkTo(900);
            assertEquals(80, player().stats[9]);
            assertEquals(i == 0 ? 14 : 0, ah.state);
            press(FIRE);
            assertEquals(2, g.screenState);
        }
        assertEquals("按5键将气槽蓄力到红色部分，释放大火球消灭火焰怪。", ah.messageText);
    }

    @Test
    public void f_theLastQuestEndsTheStoryAndTheBadgeFollows() throws Exception {
        storyAt(12);
        g.techTree.cells[20].status = 3;
        walkTo(500);
        assertTrue(waitFor(() -> ah.state == 3, 20));
        assertEquals(16, ah.dialogType);
        press(FIRE);
        press(FIRE);
        assertTrue(waitFor(() -> g.screenState == 8, 100));
        assertEquals(416, player().stats[8]);
        press(num(0));
        assertEquals(8, g.screenState);
        assertTrue(waitFor(() -> as.step == 5, 80));
        press(num(0));
        assertEquals(-1, ah.state);
        assertSame(ah.badgeSprite, ah.bannerSprite);
        assertEquals("通关徽章", ah.badgeSprite.findChild("label0").text);
        press(FIRE);
        assertEquals(2, g.screenState);
        assertEquals(0, ah.state);
    }
}
