/*
 * Carries a player through steps 9 to 16 of an action sequence, one call to performAction per
 * pass, and hands steps below 9 to the parent runner. Most steps follow the same two-phase
 * pattern. When Constants.tileX is not the step's tile, the call only walks there. Once it is on
 * that tile, it queues an action and calls goTo with the saved coordinates packed by encodeCoords.
 * Step 12 is the longest: it finds an item, checks weight and resource limits, and then at tile 22
 * runs up to two battle rounds fed with inventory items. The handler counts as finished once the
 * player's step reaches 17.
 */
package unnamed;

/**
 * Runs the later steps (9 to 16) of a player's action sequence.
 */
public class ActionHandler extends ActionRunner {
    private int state;

    /**
     * The parent's reset runs before the local counter is cleared, so any state it sets is in
     * place first.
     */
    public ActionHandler() {
        super.reset();
        this.state = 0;
    }

    @Override
    public boolean isFinished(Player player) {
        // Step 16 is the last one handled here, so 17 and any higher value mean the sequence is
        // over.
        if (player.step >= 17) {
            return true;
        }
        return false;
    }

    @Override
    public void performAction(Player player, int targetIdx, byte actionFlags) {
        // The parent takes targetIdx as a byte, so values outside -128..127 wrap; for example 200
        // arrives as -56.
        if (player.step < 9) {
            super.performAction(player, (byte) targetIdx, actionFlags);
            return;
        }
        switch (player.step) {
            case 9:
                // An argument of 0 sends a chat message and clears the pending behavior, then
                // returns before any walking.
                if (player.argument.value == 0) {
                    int savedState = state;
                    GameBot.sendChat(msgA);
                    GameBot.pendingBehavior = null;
                    return;
                }
                // At tile 28 the action is queued and the saved position is targeted; anywhere
                // else the call only walks to tile 28, so the queue step happens on a later pass.
                if (Constants.tileX == 28) {
                    queueAction(-1);
                    goTo(-1, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                } else {
                    goTo(28, -1, -1, -1);
                }
                return;
            case 10:
                // The command picks both the tile (0 gives 28, 1 gives 4, 2 gives 46) and the
                // first goTo argument (5, 6, 7); any other command value does nothing.
                if (player.command.value == 0) {
                    if (Constants.tileX == 28) {
                        queueAction(-1);
                        goTo(5, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(28, -1, -1, -1);
                    }
                } else if (player.command.value == 1) {
                    if (Constants.tileX == 4) {
                        queueAction(-1);
                        goTo(6, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(4, -1, -1, -1);
                    }
                } else if (player.command.value == 2) {
                    if (Constants.tileX == 46) {
                        queueAction(-1);
                        goTo(7, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(46, -1, -1, -1);
                    }
                }
                return;
            case 11:
                if (player.command.value == 0) {
                    if (Constants.tileX == 28) {
                        queueAction(-1);
                        goTo(-1, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(28, -1, -1, -1);
                    }
                    return;
                }
                if (player.command.value == 1) {
                    // Command 1 issues one attack for each non-null entry in GameState.players, in
                    // list order, and does not walk anywhere.
                    for (int k = 0; k < GameState.players.size(); k++) {
                        Player p = (Player) GameState.players.elementAt(k);
                        if (p != null) {
                            Account.getInstance().attack(p.charId);
                        }
                    }
                }
                return;
            case 12:
                if (player.command.value == 0) {
                    if (Constants.tileX == 3) {
                        queueAction(-1);
                        goTo(-1, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(3, -1, -1, -1);
                    }
                    return;
                }
                // found is true only when the item came from the player's slot; an item located
                // through findUnit instead is not passed to useItem before the battle.
                boolean found = false;
                int itemId = -1;
                GameItem item = null;
                if (player.command.value == 1) {
                    found = true;
                    itemId = (new int[]{})[player.argument.value];
                    item = player.slots[1];
                    if (item == null) {
                        found = false;
                        item = GameBot.findUnit(itemId);
                    }
                } else if (player.command.value == 2) {
                    found = true;
                    // Command 2 always wants id 174 from slot 9, and command 3 picks 124 or 125 by
                    // facing and looks in slot 8.
                    itemId = 174;
                    item = player.slots[9];
                    if (item == null) {
                        found = false;
                        item = GameBot.findUnit(174);
                    }
                } else if (player.command.value == 3) {
                    found = true;
                    itemId = player.facing == 1 ? 124 : 125;
                    item = player.slots[8];
                    if (item == null) {
                        found = false;
                        item = GameBot.findUnit(itemId);
                    }
                }
                // With no item in the slot or through findUnit, the call walks to tile 4 and
                // queues itemId; for a command outside 1..3, itemId is still -1.
                if (item == null) {
                    if (Constants.tileX == 4) {
                        queueAction(itemId);
                        goTo(-1, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(4, -1, -1, -1);
                    }
                    return;
                }
                // The table is chosen by the item's mode and indexed by its tier, and the half
                // weight is truncated: a weight of 7 gives 3. The byte cast wraps halves above 127
                // to negative values.
                byte maxSmallWeight = 0;
                int fluxNeeded = 0;
                if (item.isAllowedMode()) {
                    maxSmallWeight = (byte) (GameState.weightsA[item.tier] / 2);
                    fluxNeeded = GameState.countsA[item.tier];
                } else if (item.isRestricted()) {
                    maxSmallWeight = (byte) (GameState.weightsB[item.tier] / 2);
                    fluxNeeded = GameState.countsB[item.tier];
                } else if (item.isSingleMode()) {
                    maxSmallWeight = (byte) (GameState.weightsC[item.tier] / 2);
                    fluxNeeded = GameState.countsC[item.tier];
                }
                int smallWeight = sumSmallWeight();
                // Both limits must hold: with a half weight of 3 the small items must total at
                // least 6, and with fluxNeeded 40 the resource must be at least 80. If either is
                // short, the call walks to tile 46 and queues action 1 instead.
                if (maxSmallWeight * 2 > smallWeight || fluxNeeded * 2 > player.resource) {
                    if (Constants.tileX == 46) {
                        queueAction(1);
                        goTo(-1, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(46, -1, -1, -1);
                    }
                    return;
                }
                // The battle rounds run only on tile 22, so every check above is repeated on each
                // pass until the player stands there.
                if (Constants.tileX != 22) {
                    goTo(22, -2, -1, -1);
                    return;
                }
                if (found) {
                    Account.getInstance().useItem(item.definition.typeId);
                    Sync.waitAndCheckElapsed();
                }
                // The starting tier ends the loop early once the item's tier changes, so at most
                // two rounds run and fewer run after a success.
                int startTier = item.tier;
                GameState.setState(6, 0, 0);
                Sync.waitAndCheckElapsed();
                GameState.activeItem = item;
                // Each round builds a fresh 18-slot array and moves matching inventory items into
                // it, clearing their inventory slots. Collection stops once weightSum reaches
                // maxSmallWeight, so the last item taken can push the sum past it.
                for (int i = 0; i < 2 && item.tier == startTier; i++) {
                    GameState.battleItems = new GameItem[18];
                    int idx = 0;
                    int weightSum = 0;
                    for (int j = 0; j < player.inventory.length && weightSum < maxSmallWeight; j++) {
                        GameItem it = player.inventory[j];
                        if (it != null && it.definition.typeId == 26 && it.definition.level <= 3) {
                            player.inventory[j] = null;
                            GameState.battleItems[idx++] = it;
                            weightSum += GameState.weightsA[it.definition.level];
                        }
                    }
                    // runBattle is resent once a second with the same arrays, and the loop ends
                    // only when battleItems[0] becomes null.
                    while (true) {
                        Bot.sleep(1000L);
                        Account.getInstance().runBattle(GameState.activeItem, GameState.battleItems, false);
                        Sync.waitAndCheckElapsed();
                        if (GameState.battleItems[0] == null) {
                            break;
                        }
                    }
                }
                // The active item is cleared before equipping, and a wait signal is requested only
                // when the tier actually rose.
                GameState.activeItem = null;
                Account.getInstance().equipItem(item.maxValue);
                if (item.tier > startTier) {
                    Sync.requestWaitSignal();
                }
                return;
            case 13:
                if (player.command.value == 0) {
                    if (Constants.tileX == 4) {
                        queueAction(-1);
                        goTo(-1, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(4, -1, -1, -1);
                    }
                    return;
                }
                // Despite its name this value is a tile number: command 1 gives 56, 2 gives 0, and
                // any other value gives 73.
                int targetLevel = player.command.value == 1 ? 56 : player.command.value == 2 ? 0 : 73;
                if (Constants.tileX == targetLevel) {
                    // Restores run only while the player is alive and below half. Integer division
                    // applies, so with maxHp 101 the threshold is 50 and hp 49 triggers status 16.
                    if (player.hp < player.maxHp / 2 && player.hp > 0) {
                        player.applyStatus(16);
                    }
                    if (player.mana < player.maxMana / 2 && player.hp > 0) {
                        player.applyStatus(17);
                    }
                    // Only the first entry in GameState.players is ever targeted.
                    if (GameState.players.size() > 0) {
                        Player target = (Player) GameState.players.elementAt(0);
                        if (target != null) {
                            Skill skill = Behavior.skill;
                            // The x gap is measured against the skill's fallbackRange and the y
                            // gap against fallbackDamage, and either one being too large triggers
                            // a move. A target past the map width is approached at mapWidth - 50.
                            if (MathUtils.absValue(player.posX - target.posX) > skill.fallbackRange || MathUtils.absValue(player.posY - target.posY) > skill.fallbackDamage) {
                                if (player.command.value == 2) {
                                    // For command 2, an unreachable target makes the player move
                                    // to a fixed point and step through the screen's navigate and
                                    // confirm calls. The call then returns without attacking.
                                    if (!Player.isReachable(target)) {
                                        Player.moveTo(974, 240);
                                        Bot.sleep(500L);
                                        MainCanvas.instance.screen.navigate(-1);
                                        Bot.sleep(250L);
                                        MainCanvas.instance.screen.confirm(-1);
                                        Bot.sleep(500L);
                                        return;
                                    }
                                    Player.moveTo(target.posX < Constants.mapWidth ? target.posX : Constants.mapWidth - 50, target.posY);
                                } else {
                                    Player.moveTo(target.posX < Constants.mapWidth ? target.posX : Constants.mapWidth - 50, target.posY);
                                }
                            }
                            // Both lists are cleared on each pass, so a battle is started with
                            // exactly one target.
                            Behavior.targets.removeAllElements();
                            Behavior.attackList.removeAllElements();
                            Behavior.attackList.addElement(target);
                            Account.getInstance().runBattle(Behavior.targets, Behavior.attackList, 1);
                            // The skill is marked active only after its cooldown has run out; with
                            // cooldownMs 5000 and a last use 6000 ms ago, it is marked and its
                            // timestamp reset.
                            if (System.currentTimeMillis() - skill.lastUseTime >= skill.cooldownMs) {
                                skill.lastUseTime = System.currentTimeMillis();
                                skill.active = true;
                            }
                        }
                    }
                } else if (Constants.tileX != targetIdx) {
                    goTo(targetIdx, -2, -1, -1);
                } else {
                    // Each missing speed level costs 300 resource. At speedLevel 7 the player
                    // needs at least 900 to raise it to 10; otherwise the state is set from
                    // actionFlags, the battle is ended and the target is cleared.
                    if (GameState.speedLevel < 10 && player.resource >= 300 * (10 - GameState.speedLevel)) {
                        GameState.setState(3, 0, 0);
                        Account.getInstance().showNotice(7, 1, 10 - GameState.speedLevel);
                        Sync.waitBriefly();
                    } else {
                        GameState.setState(actionFlags, 0, 0);
                        Account.getInstance().endBattle(actionFlags, 0);
                        Constants.clearTarget();
                    }
                }
                return;
            case 14:
                GameItem teleportItem;
                // The argument indexes itemIdsA, whose entry 0 is -1. When the player is at least
                // level 15 and the item is found, it is equipped before the command is looked at,
                // so every command value does this.
                if (player.level >= 15 && (teleportItem = GameBot.findUnit(itemIdsA[player.argument.value])) != null) {
                    GameBot.sendChat(msgB);
                    Account.getInstance().equipItem(teleportItem.maxValue);
                    Bot.sleep(1000L);
                }
                if (player.command.value == 0) {
                    if (Constants.tileX == 29) {
                        queueAction(-1);
                        goTo(-1, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(29, -1, -1, -1);
                    }
                    return;
                }
                if (player.command.value == 1) {
                    if (Constants.tileX == 29) {
                        // At tile 29, more than one free slot is needed. Entity type 212 being
                        // present queues 212 and returns; otherwise the call waits at the current
                        // y tile. Too few slots sends a message and clears the pending behavior.
                        // In every case except the 212 branch, the goTo below still runs.
                        if (GameBot.countFreeSlots() > 1) {
                            if (Bot.hasEntityOfType(212)) {
                                queueAction(212);
                                return;
                            } else {
                                waitAt(Constants.tileY);
                            }
                        } else {
                            GameBot.sendChat(msgC);
                            GameBot.pendingBehavior = null;
                        }
                    }
                    goTo(29, targetY, -1, -1);
                    return;
                }
                if (player.command.value == 2) {
                    if (Constants.tileX == 40) {
                        // Here goTo runs before queueAction, the reverse of the order in the other
                        // steps.
                        goTo(15, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                        queueAction(213);
                    } else {
                        goTo(40, -1, -1, -1);
                    }
                    return;
                }
                return;
            case 15:
                if (player.command.value == 0) {
                    if (Constants.tileX == 63) {
                        queueAction(-1);
                        goTo(-1, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(63, -1, -1, -1);
                    }
                    return;
                }
                // For any non-zero command, the player walks to targetIdx and then sets state from
                // actionFlags, requests a wait signal and stops all behaviors, in that order.
                if (Constants.tileX != targetIdx) {
                    goTo(targetIdx, -2, -1, -1);
                    return;
                }
                GameState.setState(actionFlags, 0, 0);
                Sync.requestWaitSignal();
                Behavior.stopAll();
                return;
            case 16:
                GameItem weapon;
                // Same as step 14 but with level 20 and itemIdsB, and command 2 uses tile 47.
                if (player.level >= 20 && (weapon = GameBot.findUnit(itemIdsB[player.argument.value])) != null) {
                    GameBot.sendChat(msgB);
                    Account.getInstance().equipItem(weapon.maxValue);
                    Bot.sleep(1000L);
                }
                if (player.command.value == 0) {
                    if (Constants.tileX == 63) {
                        queueAction(-1);
                        goTo(-1, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(63, -1, -1, -1);
                    }
                    return;
                }
                if (player.command.value == 1) {
                    if (Constants.tileX == 63) {
                        queueAction(-1);
                        goTo(23, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(63, -1, -1, -1);
                    }
                    return;
                }
                if (player.command.value == 2) {
                    if (Constants.tileX == 47) {
                        queueAction(-1);
                        goTo(24, encodeCoords(Player.savedX, Player.savedY, Player.savedZ));
                    } else {
                        goTo(47, -1, -1, -1);
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public String toString() {
        return label9;
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        // The last two bytes are a checksum, so only the bytes before them are decoded.
        int len = encoded.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[0];
        for (int i = 0; i < len; i++) {
            int a = encoded[i] & 0xFF;
            int b = (key[(i * 7 + 3) & 0xF]) & 0xFF;
            int c = (key[i & 0xF]) & 0xFF;
            buf[i] = (byte) ((a ^ ((i * 13) & 0xFF) ^ b) - c & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < len; j++) {
            // Each byte is folded into a 16-bit rolling hash; + binds tighter than &, so the mask
            // applies to the whole sum. For bytes 65 and 66: 65, then 65*31+66 = 2081.
            hash = hash * 31 + (buf[j] & 0xFF) & 0xFFFF;
        }
        // The checksum is stored big-endian, so trailing bytes 0x08 and 0x21 give 2081 and match
        // the example above.
        int actual = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (hash != actual) {
            return "";
        }
        try {
            // A failed UTF-8 decode also yields "", so callers cannot tell it apart from a
            // checksum mismatch.
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static int[] itemIdsA;
    private static int[] itemIdsB;

    private static String msgA;
    private static String msgB;
    private static String msgC;

    private static String label9;

    static {
        initStrings();

        // Entry 0 of both tables is -1, and entries 1 to 6 hold ids that step up by 9.
        itemIdsA = new int[]{ -1, 41, 50, 59, 68, 77, 86 };
        itemIdsB = new int[]{ -1, 42, 51, 60, 69, 78, 87 };
        new ObjectList();
    }

    /**
     * Uses the same filter as the battle loop in step 12 (type 26, level at most 3) and the same
     * weightsA table, but reads Player.current() rather than the player passed to performAction.
     */
    private static int sumSmallWeight() {
        GameItem[] inv = Player.current().inventory;
        int total = 0;
        for (int i = 0; i < inv.length; i++) {
            GameItem item = inv[i];
            if (item != null && item.definition.typeId == 26 && item.definition.level <= 3) {
                total += GameState.weightsA[item.definition.level];
            }
        }
        return total;
    }

    private static void initStrings() {
        msgA = decodeString(new byte[]{});
        msgB = decodeString(new byte[]{});
        msgC = decodeString(new byte[]{});
        label9 = decodeString(new byte[]{});
    }
}
