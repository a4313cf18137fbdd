package app.strings;

public class RoutineTask extends BaseTask {

    private int stage;

    private static String label8;
    private static String msgRest;
    private static String msgNoItems;
    private static String msgUseItem;
    private static int[] potionIds = {-1, 42, 51, 60, 69, 78, 87};
    private static int[] foodIds = {-1, 41, 50, 59, 68, 77, 86};

    static {
        initStrings();
        new SyncVector();
    }

    public RoutineTask() {
        super.clear();
        this.stage = 0;
    }

    @Override
    public boolean isFinished(Player player) {
        return player.phase >= 17;
    }

    @Override
    public void performAction(Player player, int mapId, byte button) {
        if (player.phase < 9) {
            super.performAction(player, (byte) mapId, button);
            return;
        }
        switch (player.phase) {
            case 9: {
                if (player.inputA.value != 0) {
                    if (GameScreen.currentMap == 28) {
                        setItem(-1);
                        moveTo(-1, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(28, -1, -1, -1);
                    }
                    return;
                }
                int currentStage = this.stage;
                BotRunner.sendMessage(msgRest);
                BotRunner.currentTask = null;
                return;
            }
            case 10:
                if (player.inputB.value == 0) {
                    if (GameScreen.currentMap == 28) {
                        setItem(-1);
                        moveTo(5, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(28, -1, -1, -1);
                    }
                    return;
                }
                if (player.inputB.value == 1) {
                    if (GameScreen.currentMap == 4) {
                        setItem(-1);
                        moveTo(6, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(4, -1, -1, -1);
                    }
                    return;
                }
                if (player.inputB.value == 2) {
                    if (GameScreen.currentMap == 46) {
                        setItem(-1);
                        moveTo(7, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(46, -1, -1, -1);
                    }
                    return;
                }
                return;
            case 11:
                if (player.inputB.value == 0) {
                    if (GameScreen.currentMap == 28) {
                        setItem(-1);
                        moveTo(-1, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                        return;
                    }
                    moveTo(28, -1, -1, -1);
                    return;
                } else if (player.inputB.value == 1) {
                    for (int i = 0; i < GameState.players.size(); ++i) {
                        Player p = (Player) GameState.players.elementAt(i);
                        if (p != null) {
                            Network.instance().attackId(p.id);
                        }
                    }
                    return;
                }
                return;
            case 12: {
                if (player.inputB.value == 0) {
                    if (GameScreen.currentMap == 3) {
                        setItem(-1);
                        moveTo(-1, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(3, -1, -1, -1);
                    }
                    return;
                }
                boolean ownsItem = false;
                int itemId = -1;
                GameItem item = null;
                if (player.inputB.value == 1) {
                    ownsItem = true;
                    itemId = (new int[]{})[player.inputA.value];
                    if ((item = player.slots[1]) == null) {
                        ownsItem = false;
                        item = BotRunner.itemById(itemId);
                    }
                } else if (player.inputB.value == 2) {
                    ownsItem = true;
                    itemId = 174;
                    if ((item = player.slots[9]) == null) {
                        ownsItem = false;
                        item = BotRunner.itemById(174);
                    }
                } else if (player.inputB.value == 3) {
                    ownsItem = true;
                    itemId = player.mode == 1 ? 124 : 125;
                    if ((item = player.slots[8]) == null) {
                        ownsItem = false;
                        item = BotRunner.itemById(itemId);
                    }
                }
                if (item == null) {
                    if (GameScreen.currentMap == 4) {
                        setItem(itemId);
                        moveTo(-1, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(4, -1, -1, -1);
                    }
                    return;
                }
                byte totalWeight = 0;
                int totalPrice = 0;
                if (item.isSellable()) {
                    totalWeight = (byte) (GameState.slotWeights[item.slot] / 2);
                    totalPrice = GameState.valuesA[item.slot];
                } else if (item.isSecondKind()) {
                    totalWeight = (byte) (GameState.weightsB[item.slot] / 2);
                    totalPrice = GameState.valuesB[item.slot];
                } else if (item.isFirstKind()) {
                    totalWeight = (byte) (GameState.weightsC[item.slot] / 2);
                    totalPrice = GameState.valuesC[item.slot];
                }
                if (totalWeight << 1 > countSmallItems() || totalPrice << 1 > player.funds) {
                    if (GameScreen.currentMap == 46) {
                        setItem(1);
                        moveTo(-1, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(46, -1, -1, -1);
                    }
                    return;
                }
                if (GameScreen.currentMap != 22) {
                    moveTo(22, -2, -1, -1);
                    return;
                }
                if (ownsItem) {
                    Network.instance().useKind(item.definition.kind);
                    ThreadGate.waitWithElapsedCheck();
                }
                int slot = item.slot;
                GameState.changeScene(6, 0, 0);
                ThreadGate.waitWithElapsedCheck();
                GameState.selectedItem = item;
                for (int round = 0; round < 2 && item.slot == slot; ++round) {
                    GameState.batch = new GameItem[18];
                    int count = 0;
                    int collected = 0;
                    for (int weight = 0; weight < player.inventory.length && collected < totalWeight; ++weight) {
                        GameItem junk;
                        if ((junk = player.inventory[weight]) == null || junk.definition.kind != 26 || junk.definition.tier > 3) continue;
                        player.inventory[weight] = null;
                        GameState.batch[count++] = junk;
                        collected += GameState.slotWeights[junk.definition.tier];
                    }
                    do {
                        GameUtil.sleep(1000L);
                        Network.instance().sendItems(GameState.selectedItem, GameState.batch, false);
                        ThreadGate.waitWithElapsedCheck();
                    } while (GameState.batch[0] != null);
                }
                GameState.selectedItem = null;
                Network.instance().useCount(item.count);
                if (item.slot > slot) {
                    ThreadGate.waitForB();
                    return;
                }
                return;
            }
            case 13: {
                if (player.inputB.value == 0) {
                    if (GameScreen.currentMap == 4) {
                        setItem(-1);
                        moveTo(-1, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(4, -1, -1, -1);
                    }
                    return;
                }
                int destMap = player.inputB.value == 1 ? 56 : (player.inputB.value == 2 ? 0 : 73);
                if (GameScreen.currentMap != destMap) {
                    if (GameScreen.currentMap != mapId) {
                        moveTo(mapId, -2, -1, -1);
                        return;
                    }
                    if (GameState.difficulty < 10 && player.funds >= 300 * (10 - GameState.difficulty)) {
                        GameState.changeScene(3, 0, 0);
                        Network.instance().sendTrade(7, 1, 10 - GameState.difficulty);
                        ThreadGate.waitBriefly();
                    } else {
                        GameState.changeScene(button, 0, 0);
                        Network.instance().sendCode(button, 0);
                        GameScreen.advance();
                    }
                    return;
                }
                if (player.hp < player.maxHp / 2 && player.hp > 0) {
                    player.applyEffect(16);
                }
                if (player.mp < player.maxMp / 2 && player.hp > 0) {
                    player.applyEffect(17);
                }
                Player enemy;
                if (GameState.players.size() <= 0 || (enemy = (Player) GameState.players.elementAt(0)) == null) {
                    return;
                }
                Skill2 skillRule = TaskBase.skill;
                if (MathUtil.abs(player.posX - enemy.posX) > skillRule.fallbackX || MathUtil.abs(player.posY - enemy.posY) > skillRule.fallbackY) {
                    if (player.inputB.value != 2) {
                        Player.teleport(enemy.posX < GameScreen.screenWidth ? enemy.posX : GameScreen.screenWidth - 50, enemy.posY);
                    } else if (Player.canReach(enemy)) {
                        Player.teleport(enemy.posX < GameScreen.screenWidth ? enemy.posX : GameScreen.screenWidth - 50, enemy.posY);
                    } else {
                        Player.teleport(974, 240);
                        GameUtil.sleep(500L);
                        GameCanvas2.instance.scene.moveCursor(-1);
                        GameUtil.sleep(250L);
                        GameCanvas2.instance.scene.clickCursor(-1);
                        GameUtil.sleep(500L);
                        return;
                    }
                }
                TaskBase.pendingList.removeAllElements();
                TaskBase.targetList.removeAllElements();
                TaskBase.targetList.addElement(enemy);
                Network.instance().sendAttack(TaskBase.pendingList, TaskBase.targetList, 1);
                if (System.currentTimeMillis() - skillRule.startTime >= skillRule.cooldownMs) {
                    skillRule.startTime = System.currentTimeMillis();
                    skillRule.active = true;
                }
                return;
            }
            case 14: {
                GameItem item;
                if (player.level >= 15 && (item = BotRunner.itemById(foodIds[player.inputA.value])) != null) {
                    BotRunner.sendMessage(msgUseItem);
                    Network.instance().useCount(item.count);
                    GameUtil.sleep(1000L);
                }
                if (player.inputB.value == 0) {
                    if (GameScreen.currentMap == 29) {
                        setItem(-1);
                        moveTo(-1, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(29, -1, -1, -1);
                    }
                    return;
                }
                if (player.inputB.value == 1) {
                    if (GameScreen.currentMap == 29) {
                        if (BotRunner.queueSize() > 1) {
                            if (GameUtil.hasUnitOfType(212)) {
                                setItem(212);
                                return;
                            }
                            setRow(GameScreen.currentRow);
                        } else {
                            BotRunner.sendMessage(msgNoItems);
                            BotRunner.currentTask = null;
                        }
                    }
                    moveTo(29, targetRow, -1, -1);
                    return;
                }
                if (player.inputB.value == 2) {
                    if (GameScreen.currentMap == 40) {
                        moveTo(15, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                        setItem(213);
                    } else {
                        moveTo(40, -1, -1, -1);
                    }
                    return;
                }
                return;
            }
            case 15:
                if (player.inputB.value == 0) {
                    if (GameScreen.currentMap == 63) {
                        setItem(-1);
                        moveTo(-1, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(63, -1, -1, -1);
                    }
                    return;
                }
                if (GameScreen.currentMap != mapId) {
                    moveTo(mapId, -2, -1, -1);
                    return;
                }
                GameState.changeScene(button, 0, 0);
                ThreadGate.waitForB();
                TaskBase.resetTasks();
                return;
            case 16: {
                GameItem item;
                if (player.level >= 20 && (item = BotRunner.itemById(potionIds[player.inputA.value])) != null) {
                    BotRunner.sendMessage(msgUseItem);
                    Network.instance().useCount(item.count);
                    GameUtil.sleep(1000L);
                }
                if (player.inputB.value == 0) {
                    if (GameScreen.currentMap == 63) {
                        setItem(-1);
                        moveTo(-1, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(63, -1, -1, -1);
                    }
                    return;
                }
                if (player.inputB.value == 1) {
                    if (GameScreen.currentMap == 63) {
                        setItem(-1);
                        moveTo(23, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(63, -1, -1, -1);
                    }
                    return;
                }
                if (player.inputB.value == 2) {
                    if (GameScreen.currentMap == 47) {
                        setItem(-1);
                        moveTo(24, encodeHome(Player.homeX, Player.homeY, Player.homeZ));
                    } else {
                        moveTo(47, -1, -1, -1);
                    }
                }
                break;
            }
            default:
        }
    }

    private static int countSmallItems() {
        GameItem[] inventory = Player.current().inventory;
        int count = 0;
        int i = 0;
        while (i < inventory.length) {
            GameItem item;
            item = inventory[i];
            if (item != null && item.definition.kind == 26 && item.definition.tier <= 3) {
                count += GameState.slotWeights[item.definition.tier];
            }
            ++i;
        }
        return count;
    }

    @Override
    public String toString() {
        return label8;
    }

    private static void initStrings() {
        msgRest = decodeString(new byte[]{});
        msgUseItem = decodeString(new byte[]{});
        msgNoItems = decodeString(new byte[]{});
        label8 = decodeString(new byte[]{});
    }

    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] result = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            int val = data[i] & 0xFF;
            val ^= (i * 13) & 0xFF;
            val ^= key[(i * 7 + 3) & 0xF] & 0xFF;
            val -= key[i & 0xF] & 0xFF;
            result[i] = (byte) (val & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
