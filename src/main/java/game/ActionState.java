/*
 * Drives a quest routine for quest stages 9 to 16, hands earlier stages to the parent task, and
 * reports the task finished from stage 17. Each performStep call makes one small move, chosen
 * first by the player's questStage and then by p.cmd.kind. Most branches travel to a fixed map
 * and, once there, set an action and seek from the packed current screen position, so repeated
 * calls first arrive and then act. Stage 12 runs an upgrade exchange that moves inventory items
 * into Game.pendingBuffs, and stage 13 fights or moves on a chosen map. The static block decodes
 * four messages once, and every instance shares them.
 */
package game;

public class ActionState extends ActionTask {
    /**
     * Zeroed by the constructor; performStep copies it into a local of the same name at stage 9,
     * and stage 13 writes that local, not this field.
     */
    private int counter;
    private static String titleText;
    /**
     * Item ids used at stage 14, indexed by p.params.index; slot 0 holds -1 and each later entry
     * is 9 above the one before it.
     */
    private static int[] itemIdsA;
    private static String dropMessage;
    private static String useMessage;
    private static String emptyMessage;
    /**
     * Stage 16 counterpart of itemIdsA: from index 1 on, each entry is one more than the itemIdsA
     * entry at the same index.
     */
    private static int[] itemIdsB;

    static {
        initStrings();
        itemIdsA = new int[]{-1, 41, 50, 59, 68, 77, 86};
        itemIdsB = new int[]{-1, 42, 51, 60, 69, 78, 87};
        new SyncList();
    }

    public ActionState() {
        super.reset();
        counter = 0;
    }

    @Override
    public boolean isFinished(Player p) {
        // Stage 17 and above count as done, one past the last stage that performStep handles.
        return p.questStage >= 17;
    }

    /**
     * 文本解码工具
     */
    private static String decodeText(byte[] data) { try {
        // The last two bytes of data carry a 16-bit checksum, high byte first; each earlier byte
        // is unscrambled with a position term (i * 13) and two key bytes picked by index modulo
        // 16.
        int dataLen = data.length;
        byte[] dataPart = new byte[dataLen - 2];
        int checksum1 = data[dataLen - 2] & 0xFF;
        int checksum2 = data[dataLen - 2 + 1] & 0xFF;

        byte[] key = new byte[]{};
        for (int i = 0; i < dataPart.length; i++) {
            int xorVal = data[i] & 0xFF;
            int k = i * 13 & 0xFF;
            int k7 = key[(i * 7 + 3) & 0x0f] & 0xFF;
            int k2 = key[i & 0x0f] & 0xFF;

            dataPart[i] = (byte) (((xorVal ^ k ^ k7) - k2) & 0xFF);
        }

        int result = 0;
        for (int i = 0; i < dataPart.length; i++) {
            // The check hashes the unscrambled bytes as result * 31 + b, kept to 16 bits; for
            // bytes 1 and 2 it gives 1 and then 33, so trailer bytes 0x00 and 0x21 would pass.
            result = (result * 31 + (dataPart[i] & 0xFF)) & 0xFFFF;
        }
        // A checksum mismatch, a failed UTF-8 conversion or any runtime exception in the outer try
        // all give an empty string instead of throwing.
        if (result != (checksum1 << 8 | checksum2)) {
            return "";
        }
        try {
            return new String(dataPart, 0, dataPart.length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    } catch (RuntimeException failSoft) { return ""; }
    }

    /**
     * Adds Game.sizesA at each item's tier over inventory items of category 26 with tier at most
     * 3; one tier-1 item and one tier-3 item give sizesA[1] + sizesA[3]. Stage 12 compares this
     * total against twice areaIndex before it starts an exchange.
     */
    private static int sumSmallItemSlots() {
        Buff[] inventory = Player.getLocalPlayer().inventory;
        int total = 0;
        for (int i = 0; i < inventory.length; i++) {
            Buff item = inventory[i];
            if (item != null && item.info.category == 26 && item.info.tier <= 3) {
                total += Game.sizesA[item.info.tier];
            }
        }
        return total;
    }

    private static void initStrings() {
        dropMessage = decodeText(new byte[]{});
        useMessage = decodeText(new byte[]{});
        emptyMessage = decodeText(new byte[]{});
        titleText = decodeText(new byte[]{});
    }

    @Override
    public void performStep(Player p, int targetScreen, byte moveCode) {
        // Stages below 9 belong to the parent task; from stage 9 on, one branch below runs per
        // call, and most branches end after a single travel or seek request.
        if (p.questStage < 9) {
            super.performStep(p, (byte) targetScreen, moveCode);
        } else {
            int counter;
            // No case handles stage 17 or above, so such stages leave the switch without acting;
            // isFinished reports them done.
            switch (p.questStage) {
                case 9:
                    // At stage 9, an index of 0 ends the routine: the drop message is sent and
                    // BotController.currentState is cleared instead of moving on.
                    if (p.params.index == 0) {
                        counter = this.counter;
                        BotController.sendChat(dropMessage);
                        BotController.currentState = null;
                    } else if (Config.currentMap == 28) {
                        setAction(-1);
                        seek(-1, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                    } else {
                        travelTo(28, -1, -1, -1);
                    }
                    break;
                case 10:
                    // Stage 10 pairs each kind with a map and a seek target: kind 0 uses 28 and 5,
                    // kind 1 uses 4 and 6, kind 2 uses 46 and 7; other kinds do nothing.
                    if (p.cmd.kind == 0) {
                        if (Config.currentMap == 28) {
                            setAction(-1);
                            seek(5, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                        } else {
                            travelTo(28, -1, -1, -1);
                        }
                    } else if (p.cmd.kind == 1) {
                        if (Config.currentMap == 4) {
                            setAction(-1);
                            seek(6, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                        } else {
                            travelTo(4, -1, -1, -1);
                        }
                    } else if (p.cmd.kind == 2) {
                        if (Config.currentMap == 46) {
                            setAction(-1);
                            seek(7, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                        } else {
                            travelTo(46, -1, -1, -1);
                        }
                    }
                    break;
                case 11:
                    if (p.cmd.kind == 0) {
                        if (Config.currentMap == 28) {
                            setAction(-1);
                            seek(-1, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                        } else {
                            travelTo(28, -1, -1, -1);
                        }
                    } else if (p.cmd.kind == 1) {
                        // Kind 1 at stage 11 sends a dismiss request for each non-null entry in
                        // Game.players, with no map or position check first.
                        for (int i = 0; i < Game.players.size(); i++) {
                            Player u = (Player) Game.players.elementAt(i);
                            if (u != null) {
                                NetworkClient.getInstance().dismissUnit(u.id);
                            }
                        }
                    }
                    break;
                case 12:
                    // Stage 12 kind 0 goes to map 3; kind 1 uses equipment slot 1 and an id picked
                    // by index, kind 2 uses slot 9 and id 174, and kind 3 uses slot 8 and id 124
                    // or 125 by p.side.
                    if (p.cmd.kind == 0) {
                        if (Config.currentMap == 3) {
                            setAction(-1);
                            seek(-1, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                        } else {
                            travelTo(3, -1, -1, -1);
                        }
                    } else {
                        // found stays true only when the piece came from an equipment slot; a
                        // piece located through findUnit sets it false, which later skips the
                        // selectKind request.
                        boolean found = false;
                        int targetItem = -1;
                        Buff matchedBuff = null;
                        if (p.cmd.kind == 1) {
                            found = true;
                            targetItem = (new int[]{})[p.params.index];
                            matchedBuff = p.equipped[1];
                            if (matchedBuff == null) {
                                found = false;
                                matchedBuff = BotController.findUnit(targetItem);
                            }
                        } else if (p.cmd.kind == 2) {
                            found = true;
                            targetItem = 174;
                            matchedBuff = p.equipped[9];
                            if (matchedBuff == null) {
                                found = false;
                                matchedBuff = BotController.findUnit(174);
                            }
                        } else if (p.cmd.kind == 3) {
                            found = true;
                            targetItem = p.side == 1 ? 124 : 125;
                            matchedBuff = p.equipped[8];
                            if (matchedBuff == null) {
                                found = false;
                                matchedBuff = BotController.findUnit(targetItem);
                            }
                        }
                        // With no piece in the slot or among units, the routine goes to map 4 and
                        // sets the wanted item id as the action before seeking.
                        if (matchedBuff == null) {
                            if (Config.currentMap == 4) {
                                setAction(targetItem);
                                seek(-1, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                            } else {
                                travelTo(4, -1, -1, -1);
                            }
                        } else {
                            // areaIndex is half the tier's size and requiredArea is the tier's
                            // count, both read from the table that matches the piece's type; a
                            // piece of none of the three types keeps both at 0 and passes the
                            // check below.
                            byte areaIndex = (byte) 0;
                            int requiredArea = 0;
                            if (matchedBuff.isTank()) {
                                areaIndex = (byte) (Game.sizesA[matchedBuff.tier] / 2);
                                requiredArea = Game.countsA[matchedBuff.tier];
                            } else if (matchedBuff.isRanged()) {
                                areaIndex = (byte) (Game.sizesB[matchedBuff.tier] / 2);
                                requiredArea = Game.countsB[matchedBuff.tier];
                            } else if (matchedBuff.isFirst()) {
                                areaIndex = (byte) (Game.sizesC[matchedBuff.tier] / 2);
                                requiredArea = Game.countsC[matchedBuff.tier];
                            }
                            // Both amounts are doubled before the comparison: a size of 7 gives
                            // areaIndex 3, so small-item size must reach 6 and energy must reach
                            // twice requiredArea. If either falls short, the routine heads to map
                            // 46 and sets action 1.
                            if (areaIndex << 1 <= sumSmallItemSlots() && requiredArea << 1 <= p.energy) {
                                // The exchange only runs on map 22; the first call that passes the
                                // check just travels there.
                                if (Config.currentMap != 22) {
                                    travelTo(22, -2, -1, -1);
                                } else {
                                    // Only an equipped piece needs its category selected first.
                                    if (found) {
                                        NetworkClient.getInstance().selectKind(matchedBuff.info.category);
                                        Pacer.waitWasInterrupted();
                                    }

                                    // startTier lets both the retry loop and the final check see
                                    // whether the exchange raised the piece's tier.
                                    int startTier = matchedBuff.tier;
                                    Game.startAction(6, (byte) 0, 0);
                                    Pacer.waitWasInterrupted();
                                    Game.activeBuff = matchedBuff;

                                    // At most two rounds run, and no round starts once the tier
                                    // has changed: startTier 2 rising to 3 after the first round
                                    // ends the loop.
                                    for (int retry = 0; retry < 2 && matchedBuff.tier == startTier; retry++) {
                                        // Each round starts with a fresh 18-slot array, so items
                                        // queued in an earlier round are not sent again.
                                        Game.pendingBuffs = new Buff[18];
                                        int filled = 0;
                                        int added = 0;

                                        Buff part;
                                        // Items are taken in inventory order until their summed
                                        // sizes reach areaIndex, and each taken item leaves the
                                        // inventory at once; the total can overshoot areaIndex by
                                        // the size of the last item.
                                        for (int slot = 0; slot < p.inventory.length && added < areaIndex; slot++) {
                                            if ((part = p.inventory[slot]) != null && part.info.category == 26 && part.info.tier <= 3) {
                                                p.inventory[slot] = null;
                                                Game.pendingBuffs[filled++] = part;
                                                added += Game.sizesA[part.info.tier];
                                            }
                                        }

                                        // resend until the first pending slot has been cleared
                                        do {
                                            // Each send waits a second first; nothing in this loop
                                            // clears pendingBuffs[0], so the loop runs until that
                                            // slot is set to null outside it.
                                            GameHelper.sleepFor(1000L);
                                            NetworkClient.getInstance().sendBuffs(Game.activeBuff, Game.pendingBuffs, false);
                                            Pacer.waitWasInterrupted();
                                        } while (Game.pendingBuffs[0] != null);
                                    }

                                    // activeBuff is reset after the rounds whether or not the tier
                                    // rose, and the piece is then used by its level.
                                    Game.activeBuff = null;
                                    NetworkClient.getInstance().useBuff(matchedBuff.level);
                                    // Only a raised tier blocks for the notify pause and returns
                                    // early; an unchanged tier reaches the break like the other
                                    // branches.
                                    if (matchedBuff.tier > startTier) {
                                        Pacer.blockFor2sNotify();
                                        return;
                                    }
                                }
                            } else if (Config.currentMap == 46) {
                                setAction(1);
                                seek(-1, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                            } else {
                                travelTo(46, -1, -1, -1);
                            }
                        }
                    }
                    break;
                case 13:
                    if (p.cmd.kind == 0) {
                        if (Config.currentMap == 4) {
                            setAction(-1);
                            seek(-1, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                        } else {
                            travelTo(4, -1, -1, -1);
                        }
                    } else {
                        // Stage 13 picks a fight map by kind: kind 1 uses 56, kind 2 uses 0, and
                        // any other kind uses 73.
                        int centerScreen = p.cmd.kind == 1 ? 56 : (p.cmd.kind == 2 ? 0 : 73);
                        if (Config.currentMap == centerScreen) {
                            // The two skills fire below half of their maximum and only while hp is
                            // above 0; with maxHp 1000, hp 400 triggers skill 16 but hp 500 does
                            // not.
                            if (p.hp < p.maxHp / 2 && p.hp > 0) {
                                p.useSkill(16);
                            }
                            if (p.mp < p.maxMp / 2 && p.hp > 0) {
                                p.useSkill(17);
                            }
                            if (Game.players.size() > 0) {
                                // Only the first entry of Game.players is engaged;
                                // Behavior.cooldown supplies both the allowed distance and the
                                // attack timer.
                                Player target = (Player) Game.players.elementAt(0);
                                if (target != null) {
                                    Cooldown targetCooldown = Behavior.cooldown;
                                    // The player moves only when the gap on either axis exceeds
                                    // the cooldown's posX or posY limit.
                                    if (MathUtil.absolute(p.posX - target.posX) > targetCooldown.posX || MathUtil.absolute(p.posY - target.posY) > targetCooldown.posY) {
                                        if (p.cmd.kind == 2) {
                                            // For kind 2, an unreachable target sends the player
                                            // to a fixed point and sets the listener's width and
                                            // then height to -1, pausing between steps, and ends
                                            // the call without attacking.
                                            if (!Player.isReachable(target)) {
                                                Player.moveTo(974, 240);
                                                GameHelper.sleepFor(500L);
                                                GameScreen.instance.listener.setWidth(-1);
                                                GameHelper.sleepFor(250L);
                                                GameScreen.instance.listener.setHeight(-1);
                                                GameHelper.sleepFor(500L);
                                                return;
                                            }

                                            // A target at or past Config.maxX is approached at
                                            // maxX - 50 instead; with maxX 1000, a target at x
                                            // 1020 gives 950. This writes the local counter, not
                                            // the field.
                                            counter = target.posX >= Config.maxX ? Config.maxX - 50 : target.posX;
                                            Player.moveTo(counter, target.posY);
                                        } else {
                                            counter = target.posX >= Config.maxX ? Config.maxX - 50 : target.posX;
                                            Player.moveTo(counter, target.posY);
                                        }
                                    }

                                    // Candidates are emptied and the selection holds only this
                                    // target before the send in mode 1.
                                    Behavior.candidates.removeAllElements();
                                    Behavior.selection.removeAllElements();
                                    Behavior.selection.addElement(target);
                                    NetworkClient.getInstance().sendTargets(Behavior.candidates, Behavior.selection, 1);
                                    // The cooldown restarts only once durationMs has passed since
                                    // startTime; a send inside that window leaves the timer as it
                                    // is.
                                    if (System.currentTimeMillis() - targetCooldown.startTime >= targetCooldown.durationMs) {
                                        targetCooldown.startTime = System.currentTimeMillis();
                                        targetCooldown.active = true;
                                    }

                                    return;
                                }
                            }
                        } else if (Config.currentMap != targetScreen) {
                            travelTo(targetScreen, -2, -1, -1);
                        } else if (Game.gameSpeed >= 10 || p.energy < 300 * (10 - Game.gameSpeed)) {
                            Game.startAction(moveCode, (byte) 0, 0);
                            NetworkClient.getInstance().sendMove(moveCode, 0);
                            Config.clearTarget();
                        } else {
                            Game.startAction((byte) 3, (byte) 0, 0);
                            NetworkClient.getInstance().sendRequest(7, 1, 10 - Game.gameSpeed);
                            Pacer.pause();
                        }
                    }
                    break;
                case 14:
                    // Once p.stage reaches 15, each call first uses the matching item if one is
                    // found, announcing it and waiting a second, before the kind branch runs.
                    if (p.stage >= 15) {
                        Buff unitBlueprint = BotController.findUnit(itemIdsA[p.params.index]);
                        if (unitBlueprint != null) {
                            BotController.sendChat(useMessage);
                            NetworkClient.getInstance().useBuff(unitBlueprint.level);
                            GameHelper.sleepFor(1000L);
                        }
                    }

                    if (p.cmd.kind == 0) {
                        if (Config.currentMap == 29) {
                            setAction(-1);
                            seek(-1, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                        } else {
                            travelTo(29, -1, -1, -1);
                        }
                    } else if (p.cmd.kind == 1) {
                        if (Config.currentMap == 29) {
                            // On map 29, more than one empty slot is needed: if a unit of type 212
                            // exists, the action is set and the call ends; otherwise a slot is
                            // chosen for the current zone. With one or fewer empty slots, the
                            // empty message is sent and currentState is cleared.
                            if (BotController.countEmptySlots() > 1) {
                                if (GameHelper.hasUnitOfType(212)) {
                                    setAction(212);
                                    return;
                                }

                                chooseSlot(Config.currentZone);
                            } else {
                                BotController.sendChat(emptyMessage);
                                BotController.currentState = null;
                            }
                        }

                        // This travel request also runs after the map-29 checks, unless
                        // setAction(212) returned first.
                        travelTo(29, targetRow, -1, -1);
                    } else if (p.cmd.kind == 2) {
                        // Kind 2 seeks before it sets action 213, the reverse of the order used in
                        // the other branches.
                        if (Config.currentMap == 40) {
                            seek(15, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                            setAction(213);
                        } else {
                            travelTo(40, -1, -1, -1);
                        }
                    }
                    break;
                case 15:
                    if (p.cmd.kind == 0) {
                        if (Config.currentMap == 63) {
                            setAction(-1);
                            seek(-1, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                        } else {
                            travelTo(63, -1, -1, -1);
                        }
                    } else if (Config.currentMap != targetScreen) {
                        travelTo(targetScreen, -2, -1, -1);
                    } else {
                        Game.startAction(moveCode, (byte) 0, 0);
                        Pacer.blockFor2sNotify();
                        Behavior.clearTargets();
                    }
                    break;
                case 16:
                    // Mirrors stage 14 with a p.stage threshold of 20 and the itemIdsB table.
                    if (p.stage >= 20) {
                        Buff unitBlueprint = BotController.findUnit(itemIdsB[p.params.index]);
                        if (unitBlueprint != null) {
                            BotController.sendChat(useMessage);
                            NetworkClient.getInstance().useBuff(unitBlueprint.level);
                            GameHelper.sleepFor(1000L);
                        }
                    }

                    // Kinds 0 and 1 both need map 63 but seek different targets; kind 2 uses map
                    // 47.
                    if (p.cmd.kind == 0) {
                        if (Config.currentMap == 63) {
                            setAction(-1);
                            seek(-1, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                        } else {
                            travelTo(63, -1, -1, -1);
                        }
                    } else if (p.cmd.kind == 1) {
                        if (Config.currentMap == 63) {
                            setAction(-1);
                            seek(23, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                        } else {
                            travelTo(63, -1, -1, -1);
                        }
                    } else if (p.cmd.kind == 2) {
                        if (Config.currentMap == 47) {
                            setAction(-1);
                            seek(24, packPosition(Player.screenX, Player.screenY, Player.screenZ));
                        } else {
                            travelTo(47, -1, -1, -1);
                        }
                    }
            }
        }

    }

    @Override
    public String toString() {
        return titleText;
    }
}
