/**
 * Loads an event rule table and a matching table of trigger boxes. Each checkRules call first
 * tries two one-shot stage cues; otherwise it tests the current and next rule against the stage, a
 * tech-tree cell, phase states and the player sprite's position, and moves the action state into
 * the phase of a rule that matches. triggerFlags records which cue has fired. A phase state
 * advancing from 2 to 3 is what lets a dependent rule pass its prerequisite check. applyMapTrigger
 * and triggerEvent look the current stage up in triggerStages and use the same position in
 * triggerSprites.
 */
public final class EventHandler {
    //加载内存文件储存
    public AssetLoader store = new AssetLoader();
    //事件触发标记
    public int[] triggerFlags = new int[]{0, 0};

    //事件规则数组
    public int[][] eventRules = null;

    //事件触发的范围坐标
    public int[][] colRules = null;

    //事件集合
    public int[] ruleOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    //事件状态
    public int[] ruleState = new int[13];

    //是否加载
    public boolean loaded = false;

    //触发地图事件的关卡
    public int[] triggerStages = {5, 10, 15, 20, 25};
    //各关卡对应的精灵索引
    public int[] triggerSprites;

    public EventHandler() {
        int[] offsets = {96, 92, 128, 144, 88, 252};
        triggerSprites = new int[]{21, 22, 23, 20, 24};
        // loadTables only reads a table that is still null, so calling it again keeps the rows
        // already loaded.
        loadTables();
    }

    //加载事件数据表
    private void loadTables() {
        if (eventRules == null) {
            eventRules = store.loadTable("/event/eventCodt.txt");
        }
        if (colRules == null) {
            colRules = store.loadTable("/event/eventColCodt.txt");
        }
    }

    //查询规则
    public final void checkRules(SpriteController spm, MainCanvas scn, ActionHandler actionHandler, ActionState actionState) {
        // The hint fires once per handler: levelExp[1] is 24, the flag is 0, the player sprite's
        // stats[9] is at most 112, its stats[1] is below 22 and it is not attacking. Setting the
        // flag stops the hint from repeating.
        if (actionHandler.levelExp[1] == 24 && triggerFlags[0] == 0 && spm.sprites[0][0].stats[9] <= 112
                && spm.sprites[0][0].stats[1] < 22 && !spm.sprites[0][0].attacking) {
            scn.screenState = 3;
            actionHandler.state = 14;
            actionHandler.gtIndex = 6;
            actionHandler.messageText = "按5键将气槽蓄力到红色部分，释放大火球消灭火焰怪。";
            triggerFlags[0] = 1;
            // Returning here skips the rule scan for this call.
            return;
        } else if (scn.stage == 26 && triggerFlags[1] == 0) {
            //设置屏幕显示
            scn.screenState = 7;
            // Once only, like the hint above: later calls in stage 26 check its event rules.
            triggerFlags[1] = 1;
            return;
        }
        //检查当前事件及下一个事件
        for (int j = actionState.phase; j < actionState.phase + 2 && j < ruleState.length; j++) {
            //匹配事件和状态
            if (matchesRule(j, spm, scn, actionState)) {
                // The loop bound is re-read on each pass, so a match at phase+1 moves phase there
                // and widens the window by one. For example, with phase 3, if rule 4 matches,
                // phase becomes 4 and rule 5 is also checked. Matching resets counters[0] before
                // the phase is entered.
                actionState.counters[0] = 0;
                //获取事件
                actionState.phase = ruleOrder[j];
                //设置画面类型
                scn.screenState = 4;
                //设置状态
                actionState.phaseStates[actionState.phase] = 1;
                //开始事件
                actionState.enterPhase(eventRules[j][2]);
            }
            //如果状态为2则设为3
            if (actionState.phaseStates[j] == 2) {
                // Turning state 2 into 3 here is what satisfies another rule's column-3
                // prerequisite on a later call.
                actionState.phaseStates[j] = 3;
            }
        }
    }

    //匹配触发条件
    private boolean matchesRule(int ruleIndex, SpriteController spm, MainCanvas scn, ActionState actionState) {
        // A rule whose column 0 is 1 also needs that key state to have been pressed.
        if (!KeyState.wasPressed(262176) && eventRules[ruleIndex][0] == 1) {
            return false;
        }
        if (scn.stage != eventRules[ruleIndex][4]) {
            return false;
        }
        // Column 1 names a tech-tree cell, with -1 skipping the test, and that cell's status must
        // equal column 5.
        if (eventRules[ruleIndex][1] != -1 && scn.techTree.cells[eventRules[ruleIndex][1]].status != eventRules[ruleIndex][5]) {
            return false;
        }
        if (eventRules[ruleIndex][3] != -1 && actionState.phaseStates[eventRules[ruleIndex][3]] != 3) {
            return false;
        }
        // The phase in column 2 must still be in state 0, so a rule cannot start its phase twice.
        if (eventRules[ruleIndex][2] != -1 && actionState.phaseStates[eventRules[ruleIndex][2]] != 0) {
            return false;
        }
        // The check is skipped when sprite row 0 is null; otherwise player sprite [0][0] must
        // overlap this rule's colRules row.
        if (spm.sprites[0] != null && !spm.sprites[0][0].overlapsBox(colRules[ruleIndex], 0, 0)) {
            return false;
        }
        return true;
    }

    //应用地图触发
    public final void applyMapTrigger(MainCanvas scn, SpriteController sm, ScrollCamera sc, ActionHandler actionHandler) {
        //遍历触发关卡
        for (int k = 0; k < triggerStages.length; k++) {
            //如果关卡匹配
            if (scn.stage == triggerStages[k]) {
                // Only the first matching stage is handled. When stats[1] equals 14, marginRight
                // is cleared and spriteActive is turned off instead of the sprite being selected.
                if (sm.sprites[triggerSprites[k]][0].stats[1] == 14) {
                    sc.marginRight = 0;
                    actionHandler.spriteActive = false;
                    return;
                }
                actionHandler.spriteActive = true;
                //记录精灵索引
                actionHandler.activeSpriteIndex = triggerSprites[k];
                return;
            }
        }
    }

    //触发事件
    public final void triggerEvent(MainCanvas scn) {
        //设置标记
        loaded = true;
        for (int m = 0; m < triggerStages.length; m++) {
            if (scn.stage == triggerStages[m]) {
                // loaded is set even when no stage matches. Every monster except the last ten gets
                // state 4 and a random delay; with ten or fewer monsters the loop does nothing.
                for (int i = 0; i < scn.inventory.monsters.length - 10; i++) {
                    //动作设为4
                    scn.inventory.monsters[i].state = 4;
                    //设置动作
                    scn.inventory.assignRandomDelay(i);
                }
                return;
            }
        }
    }
}
