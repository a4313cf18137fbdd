/*
 * Drives a player through a fixed script of stages 0 to 8 and the quest steps inside each, making
 * one move per step() call. A move is travelling, picking a target option, choosing a dialog
 * entry, using an item or interacting, and most moves then call Sync.requestWaitSignal. When no
 * quest is active, or the quest is on its last step, the runner returns to the base area and talks
 * to the target so the quest can be taken or handed in. Otherwise performAction picks the move
 * from player.stage and player.quest.step. Once the stage reaches 9, it posts a chat message and
 * clears GameBot.currentBehavior.
 */
package unnamed;

public class ActionRunner extends Behavior {
    /**
     * Matched against the first entry of each frame row in the target's SpriteInfo to find which
     * option index to select in stages 0 and 8.
     */
    private static String targetName;
    /**
     * Sent as chat once isFinished holds, just before the runner clears itself.
     */
    private static String finishMessage;
    /**
     * Returned by toString.
     */
    private static String label;

    static {
        // The strings are set up once, when the class loads, before any instance can step.
        initStrings();
        new ObjectList();
    }

    public ActionRunner() {
        // Clears the inherited runner state before the first step.
        super.reset();
    }

    /**
     * Stages 0 to 8 are scripted in performAction, so a stage of 9 or more means the script is
     * done.
     */
    public boolean isFinished(Player player) {
        // For example, stage 8 returns false and stage 9 returns true.
        return player.stage >= 9;
    }

    @Override
    protected void step() {
        Player player = Player.current();
        if (this.isFinished(player)) {
            GameBot.sendChat(finishMessage);
            // Clearing the current behavior ends this runner, which differs from the interrupted
            // case below that only stops running.
            GameBot.currentBehavior = null;
        } else {
            // The base area and target id are read once per call and shared by every branch below.
            byte baseArea = GameState.getBaseArea();
            byte targetId = GameState.getTargetId();
            if (this.isInterrupted(player)) {
                Behavior.setRunning(false);
            } else if (player.quest == null) {
                if (Constants.currentArea != baseArea) {
                    // Travel takes the whole call, and the next call checks the area again before
                    // it talks to the target.
                    this.travel(baseArea, -2, -1, -1);
                } else {
                    GameState.selectOption(targetId, 0, 0);
                    Account.getInstance().chooseDialog(targetId, 0, -1);
                    Sync.requestWaitSignal();
                    // Clears the inherited target spot so that a later travel or goToSpot does not
                    // reuse a stale spot.
                    targetSpot = -1;
                }
            } else if (player.quest.step >= player.quest.steps.length - 1) {
                if (Constants.currentArea != baseArea) {
                    this.travel(baseArea, -2, -1, -1);
                } else {
                    GameState.selectOption(targetId, 0, 0);
                    Account.getInstance().chooseDialog(targetId, 0, -1);
                    Sync.requestWaitSignal();
                    targetSpot = -1;
                }
            } else {
                // Only called for a non-null quest that has not reached its last step.
                this.performAction(player, baseArea, targetId);
            }
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeBytes(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};

        int pos;
        for(pos = 0; pos < length; ++pos) {
            decoded[pos] = (byte)(((data[pos] & 255 ^ pos * 13 & 255 ^ key[pos * 7 + 3 & 15] & 255) - (key[pos & 15] & 255)) & 255);
        }

        int hash = 0;

        for(pos = 0; pos < length; ++pos) {
            hash = (hash * 31 + (decoded[pos] & 255)) & '\uffff';
        }

        // The last two input bytes hold the expected checksum, high byte first, and are not part
        // of the text.
        int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
        if (hash != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            }
            catch (Exception e) {
                return "";
            }
        }
    }

    private static void initStrings() {
        targetName = decodeBytes(new byte[]{});
        finishMessage = decodeBytes(new byte[]{});
        label = decodeBytes(new byte[]{});
    }

    /**
     * Each case issues at most one scripted move and then returns, so the script moves on only as
     * the game updates stage and quest step between calls. Stage or step values that no branch
     * handles do nothing in that call.
     */
    public void performAction(Player player, int baseArea, byte targetId) {
        switch(player.stage) {
            case 0:
                SpriteInfo info = ActorSprite.infoTable[targetId];

                // Scans the target's option rows for the one whose first entry equals targetName.
                // If none matches, this call does nothing.
                for(int option = 0; option < info.frames.length; ++option) {
                    if (info.frames[option][0].equals(targetName)) {
                        GameState.selectOption(targetId, option, 0);
                        Sync.requestWaitSignal();
                        return;
                    }
                }
                break;
            case 1:
                // Step 0 opens the target with selectOption and then picks dialog entry 1. Steps 1
                // to 4 continue the open dialog with entries 0, 1, 2 and 0.
                if (player.quest.step == 0) {
                    GameState.selectOption(targetId, 0, 0);
                    Account.getInstance().chooseDialog(targetId, 1, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 1) {
                    Account.getInstance().chooseDialog(targetId, 0, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 2) {
                    Account.getInstance().chooseDialog(targetId, 1, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 3) {
                    Account.getInstance().chooseDialog(targetId, 2, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 4) {
                    Account.getInstance().chooseDialog(targetId, 0, -1);
                    Sync.requestWaitSignal();
                }
                break;
            case 2:
                if (player.quest.step == 0) {
                    GameItem item;
                    // Uses the first inventory item whose definition type is 194, passing its
                    // maxValue to useItem.
                    for(int slot = 0; slot < player.inventory.length; ++slot) {
                        if ((item = player.inventory[slot]) != null && item.definition.typeId == 194) {
                            Account.getInstance().useItem(item.maxValue);
                            break;
                        }
                    }

                    // Waits for the signal even when no matching item was found.
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 1) {
                    // Travel and interaction come on separate calls: away from area 22 it travels,
                    // and on a later call in area 22 it interacts.
                    if (Constants.currentArea == 22) {
                        setAction(-1);
                        this.interact(0, 1);
                    } else {
                        this.travel(22, -1, -1, -1);
                    }
                }
                break;
            case 3:
                if (player.quest.step == 0) {
                    // Pauses two seconds before acting on option holder 4 and sending the action.
                    Bot.sleep(2000L);
                    GameState.selectOption(4, 0, 0);
                    Account.getInstance().sendAction(9, 0, 3);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 1) {
                    GameItem item;
                    // Uses the first item of type 23, as stage 2 does for type 194.
                    for(int slot = 0; slot < player.inventory.length; ++slot) {
                        if ((item = player.inventory[slot]) != null && item.definition.typeId == 23) {
                            Account.getInstance().useItem(item.maxValue);
                            break;
                        }
                    }

                    Sync.requestWaitSignal();
                } else if (player.quest.step == 2) {
                    if (Constants.currentArea == 23) {
                        // Each interact in this script is preceded by setAction. It is -1 where no
                        // specific action is set, and 209, 210 or 211 in the steps that use one.
                        setAction(-1);
                        this.interact(1, 1);
                    } else {
                        this.travel(23, -1, -1, -1);
                    }
                } else if (player.quest.step == 3) {
                    if (Constants.currentArea == 23) {
                        setAction(-1);
                        this.interact(2, 1);
                    } else {
                        this.travel(23, -1, -1, -1);
                    }
                }
                break;
            case 4:
                if (player.quest.step == 0) {
                    if (Constants.currentArea == 21) {
                        setAction(-1);
                        this.interact(-1, 1);
                    } else {
                        this.travel(21, -1, -1, -1);
                    }
                } else if (player.quest.step == 1) {
                    if (Constants.currentArea == 21) {
                        setAction(209);
                        this.interact(3, 1);
                    } else {
                        this.travel(21, -1, -1, -1);
                    }
                } else if (player.quest.step == 2) {
                    if (Constants.currentArea == 23) {
                        setAction(210);
                        this.interact(4, 1);
                    } else {
                        this.travel(23, -1, -1, -1);
                    }
                }
                break;
            case 5:
                if (player.quest.step == 0) {
                    if (Constants.currentArea == 20) {
                        setAction(-1);
                        this.interact(3, 1);
                    } else {
                        this.travel(20, -1, -1, -1);
                    }
                } else if (player.quest.step == 1) {
                    if (Constants.currentArea == 20) {
                        setAction(211);
                        this.interact(54, 1);
                    } else {
                        this.travel(20, -1, -1, -1);
                    }
                }
                break;
            case 6:
                if (player.quest.step == 0) {
                    if (Constants.currentArea == 26) {
                        setAction(-1);
                        this.interact(-1, 1);
                    } else {
                        this.travel(26, -1, -1, -1);
                    }
                } else if (player.quest.step == 1) {
                    // Steps 1 to 3 travel with spot -2 to areas 2, 71 and 26 in turn. They pause
                    // 500 ms instead of waiting for the signal.
                    this.travel(2, -2, -1, -1);
                    Bot.sleep(500L);
                } else if (player.quest.step == 2) {
                    this.travel(71, -2, -1, -1);
                    Bot.sleep(500L);
                } else if (player.quest.step == 3) {
                    this.travel(26, -2, -1, -1);
                    Bot.sleep(500L);
                }
                break;
            case 7:
                if (player.quest.step == 0) {
                    if (Constants.currentArea == 71) {
                        setAction(-1);
                        this.interact(-1, 1);
                    } else {
                        this.travel(71, -1, -1, -1);
                    }
                } else if (player.quest.step == 1) {
                    // Unlike the other travel branches, this one travels and then talks to the
                    // target within the same call.
                    this.travel(baseArea, -2, -1, -1);
                    // Steps 1 to 15 walk one long dialog. Steps 1, 6 and 11 reopen the target with
                    // selectOption before choosing, and the other steps only choose an entry.
                    GameState.selectOption(targetId, 0, 0);
                    Account.getInstance().chooseDialog(targetId, 1, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 2) {
                    Account.getInstance().chooseDialog(targetId, 0, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 3) {
                    Account.getInstance().chooseDialog(targetId, 1, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 4) {
                    Account.getInstance().chooseDialog(targetId, 1, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 5) {
                    Account.getInstance().chooseDialog(targetId, 2, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 6) {
                    GameState.selectOption(targetId, 0, 0);
                    Account.getInstance().chooseDialog(targetId, 2, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 7) {
                    Account.getInstance().chooseDialog(targetId, 0, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 8) {
                    Account.getInstance().chooseDialog(targetId, 2, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 9) {
                    Account.getInstance().chooseDialog(targetId, 2, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 10) {
                    Account.getInstance().chooseDialog(targetId, 1, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 11) {
                    GameState.selectOption(targetId, 0, 0);
                    Account.getInstance().chooseDialog(targetId, 0, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 12) {
                    Account.getInstance().chooseDialog(targetId, 1, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 13) {
                    Account.getInstance().chooseDialog(targetId, 2, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 14) {
                    Account.getInstance().chooseDialog(targetId, 2, -1);
                    Sync.requestWaitSignal();
                } else if (player.quest.step == 15) {
                    Account.getInstance().chooseDialog(targetId, 1, -1);
                    Sync.requestWaitSignal();
                }
                break;
            case 8:
                if (player.quest.step == 0) {
                    if (Constants.currentArea == 26) {
                        setAction(-1);
                        this.interact(-1, 1);
                    } else {
                        this.travel(26, -1, -1, -1);
                    }
                } else {
                    // Every step after 0 returns to the base area, focuses the target, then
                    // selects the option named by targetName and pauses one second after the wait.
                    this.travel(baseArea, -2, -1, -1);
                    GameState.focusTarget(targetId);
                    SpriteInfo targetInfo = ActorSprite.infoTable[targetId];

                    for(int option = 0; option < targetInfo.frames.length; ++option) {
                        if (targetInfo.frames[option][0].equals(targetName)) {
                            GameState.selectOption(targetId, option, 0);
                            Sync.requestWaitSignal();
                            Bot.sleep(1000L);
                            return;
                        }
                    }
                }
        }

    }

    @Override
    public String toString() {
        // Returns the decoded label set at class load.
        return label;
    }
}
