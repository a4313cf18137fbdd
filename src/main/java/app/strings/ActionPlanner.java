package app.strings;

public class ActionPlanner extends BaseController {
    private static String actionName;
    private static String doneMessage;
    private static String label;

    public ActionPlanner() {
        super.init();
    }

    public boolean isFinished(Player p) {
        return ((p.kind >= 9) ? 1 : 0) != 0;
    }

    @Override
    protected void step() {
        Player player = Player.current();
        if (isFinished(player)) {
            BotRunner.sendMessage(doneMessage);
            BotRunner.currentTask = null;
            return;
        }
        byte mapId = GameState.currentMap();
        byte tile = GameState.currentTile();
        if (checkDone(player)) {
            stop(false);
        } else if (player.plan == null) {
            if (Config.currentState != mapId) {
                goTo(mapId, -2, -1, -1);
                return;
            }
            GameState.setTarget(tile, 0, 0);
            Network.instance().move(tile, 0, -1);
            ThreadGate.waitForB();
            this.targetSub = -1;
        } else if (player.plan.index < player.plan.steps.length - 1) {
            performAction(player, mapId, tile);
        } else if (Config.currentState != mapId) {
            goTo(mapId, -2, -1, -1);
        } else {
            GameState.setTarget(tile, 0, 0);
            Network.instance().move(tile, 0, -1);
            ThreadGate.waitForB();
            this.targetSub = -1;
        }
    }

    private static String decodeString(byte[] encoded) {
        int dataLen = encoded.length - 2;
        byte[] result = new byte[dataLen];
        byte[] salt = {};
        for (int i = 0; i < dataLen; i++) {
            int c = encoded[i] & 255;
            c ^= (i * 13) & 255;
            c ^= salt[((i * 7) + 3) & 15] & 255;
            c -= salt[i & 15] & 255;
            result[i] = (byte) (c & 255);
        }
        int hash = 0;
        for (int i = 0; i < dataLen; i++) {
            hash = (hash * 31 + (result[i] & 255)) & 65535;
        }
        int expected = ((encoded[dataLen] & 255) << 8) | (encoded[dataLen + 1] & 255);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(result, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        actionName = decodeString(new byte[]{});
        doneMessage = decodeString(new byte[]{});
        label = decodeString(new byte[]{});
    }

    static {
        initStrings();
        new SyncVector();
    }

    @Override
    public String toString() {
        return label;
    }

    public void performAction(Player player, int mapId, byte slotIndex) {
        switch (player.kind) {
            case 0: {
                SpriteDef spriteDef = MapSprite.spriteDefs[slotIndex];
                for (int i = 0; i < spriteDef.parts.length; i++) {
                    if (spriteDef.parts[i][0].equals(actionName)) {
                        GameState.setTarget(slotIndex, i, 0);
                        ThreadGate.waitForB();
                        return;
                    }
                }
                return;
            }
            case 1:
                if (player.plan.index == 0) {
                    GameState.setTarget(slotIndex, 0, 0);
                    Network.instance().move(slotIndex, 1, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 1) {
                    Network.instance().move(slotIndex, 0, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 2) {
                    Network.instance().move(slotIndex, 1, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 3) {
                    Network.instance().move(slotIndex, 2, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 4) {
                    Network.instance().move(slotIndex, 0, -1);
                    ThreadGate.waitForB();
                }
                return;
            case 2:
                if (player.plan.index == 0) {
                    for (int i = 0; i < player.items.length; i++) {
                        GameItem item = player.items[i];
                        if (item != null && item.definition.typeId == 194) {
                            Network.instance().collect(item.count);
                            break;
                        }
                    }
                    ThreadGate.waitForB();
                } else if (player.plan.index == 1) {
                    if (Config.currentState == 22) {
                        consume(-1);
                        advance(0, 1);
                    } else {
                        goTo(22, -1, -1, -1);
                    }
                }
                return;
            case 3:
                if (player.plan.index == 0) {
                    GameUtil.sleep(2000L);
                    GameState.setTarget(4, 0, 0);
                    Network.instance().travel(9, 0, 3);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 1) {
                    int i = 0;
                    while (true) {
                        if (i >= player.items.length) {
                            break;
                        }
                        GameItem item = player.items[i];
                        if (item == null || item.definition.typeId != 23) {
                            i++;
                        } else {
                            Network.instance().collect(item.count);
                            break;
                        }
                    }
                    ThreadGate.waitForB();
                } else if (player.plan.index == 2) {
                    if (Config.currentState == 23) {
                        consume(-1);
                        advance(1, 1);
                    } else {
                        goTo(23, -1, -1, -1);
                    }
                } else if (player.plan.index == 3) {
                    if (Config.currentState == 23) {
                        consume(-1);
                        advance(2, 1);
                    } else {
                        goTo(23, -1, -1, -1);
                    }
                }
                return;
            case 4:
                if (player.plan.index == 0) {
                    if (Config.currentState == 21) {
                        consume(-1);
                        advance(-1, 1);
                    } else {
                        goTo(21, -1, -1, -1);
                    }
                } else if (player.plan.index == 1) {
                    if (Config.currentState == 21) {
                        consume(209);
                        advance(3, 1);
                    } else {
                        goTo(21, -1, -1, -1);
                    }
                } else if (player.plan.index == 2) {
                    if (Config.currentState == 23) {
                        consume(210);
                        advance(4, 1);
                    } else {
                        goTo(23, -1, -1, -1);
                    }
                }
                return;
            case 5:
                if (player.plan.index == 0) {
                    if (Config.currentState == 20) {
                        consume(-1);
                        advance(3, 1);
                    } else {
                        goTo(20, -1, -1, -1);
                    }
                } else if (player.plan.index == 1) {
                    if (Config.currentState == 20) {
                        consume(211);
                        advance(54, 1);
                    } else {
                        goTo(20, -1, -1, -1);
                    }
                }
                return;
            case 6:
                if (player.plan.index == 0) {
                    if (Config.currentState == 26) {
                        consume(-1);
                        advance(-1, 1);
                    } else {
                        goTo(26, -1, -1, -1);
                    }
                } else if (player.plan.index == 1) {
                    goTo(2, -2, -1, -1);
                    GameUtil.sleep(500L);
                } else if (player.plan.index == 2) {
                    goTo(71, -2, -1, -1);
                    GameUtil.sleep(500L);
                } else if (player.plan.index == 3) {
                    goTo(26, -2, -1, -1);
                    GameUtil.sleep(500L);
                }
                return;
            case 7:
                if (player.plan.index == 0) {
                    if (Config.currentState == 71) {
                        consume(-1);
                        advance(-1, 1);
                    } else {
                        goTo(71, -1, -1, -1);
                    }
                } else if (player.plan.index == 1) {
                    goTo(mapId, -2, -1, -1);
                    GameState.setTarget(slotIndex, 0, 0);
                    Network.instance().move(slotIndex, 1, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 2) {
                    Network.instance().move(slotIndex, 0, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 3) {
                    Network.instance().move(slotIndex, 1, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 4) {
                    Network.instance().move(slotIndex, 1, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 5) {
                    Network.instance().move(slotIndex, 2, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 6) {
                    GameState.setTarget(slotIndex, 0, 0);
                    Network.instance().move(slotIndex, 2, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 7) {
                    Network.instance().move(slotIndex, 0, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 8) {
                    Network.instance().move(slotIndex, 2, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 9) {
                    Network.instance().move(slotIndex, 2, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 10) {
                    Network.instance().move(slotIndex, 1, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 11) {
                    GameState.setTarget(slotIndex, 0, 0);
                    Network.instance().move(slotIndex, 0, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 12) {
                    Network.instance().move(slotIndex, 1, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 13) {
                    Network.instance().move(slotIndex, 2, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 14) {
                    Network.instance().move(slotIndex, 2, -1);
                    ThreadGate.waitForB();
                } else if (player.plan.index == 15) {
                    Network.instance().move(slotIndex, 1, -1);
                    ThreadGate.waitForB();
                }
                return;
            case 8:
                if (player.plan.index == 0) {
                    if (Config.currentState == 26) {
                        consume(-1);
                        advance(-1, 1);
                    } else {
                        goTo(26, -1, -1, -1);
                    }
                } else {
                    goTo(mapId, -2, -1, -1);
                    GameState.clearTile(slotIndex);
                    SpriteDef spriteDef = MapSprite.spriteDefs[slotIndex];
                    int i = 0;
                    while (true) {
                        if (i >= spriteDef.parts.length) {
                            break;
                        } else if (spriteDef.parts[i][0].equals(actionName)) {
                            GameState.setTarget(slotIndex, i, 0);
                            ThreadGate.waitForB();
                            GameUtil.sleep(1000L);
                            return;
                        } else {
                            i++;
                        }
                    }
                }
                return;
        }
    }
}
