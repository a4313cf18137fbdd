package unnamed;

import lib.Display;

public class CommandHandler {
    private static final int CMD_DISCONNECT = 1100068;

    private static final int CMD_INFO = 100;
    private static final int CMD_CLEAR_TARGET = 103;
    private static final int CMD_CYCLE_PICK = 106;
    private static final int CMD_SELL_PICK = 107;
    private static final int CMD_ITEM_PICK = 108;
    private static final int CMD_REFILL = 111;
    private static final int CMD_PICK_MOB = 114;
    private static final int CMD_ATTACK_MOB = 115;
    private static final int CMD_MAN_AUTO = 123;
    private static final int CMD_TABS = 127;
    private static final int CMD_OPEN_MEM = 128;
    private static final int CMD_ITEM_MENU = 131;
    private static final int CMD_USE_B = 132;
    private static final int CMD_USE_AMT = 133;
    private static final int CMD_USE_ALL = 134;
    private static final int CMD_LOOP_TOGGLE = 136;
    private static final int CMD_OPEN_SAVE = 138;
    private static final int CMD_OPEN_SYNC = 141;
    private static final int CMD_CAP_ADD = 145;
    private static final int CMD_CAP_REM = 146;
    private static final int CMD_TYPE_ADD = 147;
    private static final int CMD_TYPE_REM = 148;
    private static final int CMD_ROOM_MENU = 158;
    private static final int CMD_SPAWN_1 = 1111;
    private static final int CMD_SPAWN_2 = 1112;
    private static final int CMD_SPAWN_3 = 1113;
    private static final int CMD_SPAWN_4 = 1114;
    private static final int CMD_SPAWN_5 = 1115;
    private static final int CMD_SYNC_IMP = 1181;
    private static final int CMD_SYNC_EXP = 1182;
    private static final int CMD_SYNC_HERE = 1183;
    private static final int CMD_CAP_IMP = 1191;
    private static final int CMD_CAP_EXP = 1192;
    private static final int CMD_CAP_HERE = 1193;
    private static final int CMD_SPAWN = 1217;
    private static final int CMD_EDIT_HIST = 1241;
    private static final int CMD_FLAGS = 1272;
    private static final int CMD_ROAD_A = 1571;
    private static final int CMD_ROAD_B = 1572;
    private static final int CMD_ROAD_C = 1573;
    private static final int CMD_ROOM_NAME = 1574;
    private static final int CMD_LEVEL_SET = 1575;
    private static final int CMD_INTERVAL = 1576;
    private static final int CMD_TIMER_INPUT = 1577;
    private static final int CMD_TIME_IN = 15011;
    private static final int CMD_ELAPSE_IN = 15111;
    private static final int CMD_INTERVAL_IN = 15211;
    private static final int CMD_MOVE_NEAR = 110020;

    private static final int CMD_LEVEL_LOW = 15140;
    private static final int CMD_LEVEL_MED = 15141;
    private static final int CMD_LEVEL_HIGH = 15142;
    private static final int CMD_LEVEL_EXTREME = 15143;
    private static final int CMD_LEVEL_FULL = 15144;
    private static final int CMD_LEVEL_MAX = 15145;
    private static final int CMD_LEVEL_SUPER = 15146;

    private static final int CMD_HEAL_ONE = 15150;
    private static final int CMD_HEAL_TEN = 15151;
    private static final int CMD_HEAL_THIRTY = 15152;
    private static final int CMD_HEAL_FIFTY = 15153;
    private static final int CMD_HEAL_SEVENTY = 15154;

    private static final int CMD_COUNT_ONE = 15161;
    private static final int CMD_COUNT_TWO = 15162;
    private static final int CMD_COUNT_THREE = 15163;
    private static final int CMD_COUNT_FOUR = 15164;
    private static final int CMD_COUNT_FIVE = 15165;
    private static final int CMD_COUNT_SIX = 15166;
    private static final int CMD_COUNT_SEVEN = 15167;

    private static final int CMD_SPAWN_FIVE = 15174;
    private static final int CMD_SPAWN_SIX = 15175;
    private static final int CMD_SPAWN_SEVEN = 15176;
    private static final int CMD_SPAWN_EIGHT = 15177;
    private static final int CMD_SPAWN_NINE = 15178;
    private static final int CMD_SPAWN_TEN = 15179;

    public static boolean sellMode;
    public static boolean buyMode;
    public static int lastAmount;
    public static long timeLimit;
    public static ObjectList shopItems;

    private static CommandHandler instance;

    // encoded string table
    private static String labelClearTarget;
    private static String labelNoTarget;
    private static String labelPickMob;
    private static String labelSettings;
    private static String labelInfo;
    private static String labelLoopPrefix;
    private static String labelStateOn;
    private static String labelStateOff;
    private static String labelBuyMode;
    private static String labelSellMode;
    private static String labelOptionsList;
    private static String labelSavedList;
    private static String labelMinDelayPrefix;
    private static String labelMaxDelayPrefix;
    private static String labelSelectedSlotPrefix;
    private static String labelSelectedSlot;
    private static String labelSavedSlotPrefix;
    private static String labelNoSavedSlot;
    private static String labelAutoModePrefix;
    private static String labelShopModePrefix;
    private static String labelHistoryPrefix;
    private static String labelPollIntervalPrefix;
    private static String labelTabA;
    private static String labelTabB;
    private static String labelTabC;
    private static String labelTabD;
    private static String labelActionRunner;
    private static String labelActionHandler;
    private static String labelPendingTask;
    private static String labelSecondaryTask;
    private static String labelBackgroundTask;
    private static String labelNameMenu;
    private static String labelTimePrefix;
    private static String labelAltModePrefix;
    private static String labelRoadMenu;
    private static String labelRoadA;
    private static String labelRoadB;
    private static String labelRoadC;
    private static String labelCountdown;
    private static String labelRefreshInterval;
    private static String labelUseOnce;
    private static String labelUseBatch;
    private static String labelUseAll;
    private static String msgTargetCleared;
    private static String labelClearCoords;
    private static String labelConfirm;
    private static String titleSavedSlot;
    private static String keyAutoMode;
    private static String msgAutoOff;
    private static String msgAutoOn;
    private static String titleHistory;
    private static String keyMute;
    private static String msgMuteOff;
    private static String msgMuteOn;
    private static String titlePollInterval;
    private static String titleUseAmount;
    private static String keyShopMode;
    private static String keyLoopEnabled;
    private static String titleLastAmount;
    private static String titleTimeLimit;
    private static String titleMinDelay;
    private static String titleMaxDelay;
    private static String textSessionValue;
    private static String nameSessionTarget;
    private static String msgAltModeEnabled;
    private static String msgAltModeDisabled;
    private static String msgActionRunner;
    private static String msgActionHandler;
    private static String msgPendingTask;
    private static String msgSecondaryTask;
    private static String msgBackgroundTask;
    private static String keyPollInterval;
    private static String keyReserveCount;
    private static String msgReserveSaved;
    private static String titleCountdown;
    private static String msgRefreshIntervalPrefix;
    private static String keyRefreshInterval;
    private static String msgCountdownPrefix;
    private static String msgCountdownSuffix;
    private static String keyMinDelay;
    private static String keyMaxDelay;
    private static String keyTimeLimit;

    static {
        initStrings();
        shopItems = new ObjectList();
        sellMode = false;
        buyMode = false;
        lastAmount = 0;

        timeLimit = 100;
        if (SaveStore.readText(keyTimeLimit) != null) {
            try {
                timeLimit = Long.parseLong(SaveStore.readText(keyTimeLimit));
            } catch (Exception e) {
                timeLimit = 100;
            }
        }
        new ObjectList();
    }

    public static CommandHandler getInstance() {
        if (instance == null) {
            instance = new CommandHandler();
        }
        return instance;
    }

    public boolean dispatch(final int cmd, final Object data) {
        switch (cmd) {
            case 99: {
                Player player = GameState.findPlayer(5);
                if (player != null
                        && (Math.abs(player.posX - Player.getLocalPlayer().posX) > 22
                        || Math.abs(player.posY - Player.getLocalPlayer().posY) > 22)) {
                    Player.teleportTo(player.posX, player.posY);
                }
                GameState.getSession().setStage(4);
                return true;
            }

            case CMD_INFO:
                openMainMenu();
                return true;

            case CMD_CLEAR_TARGET:
                GameBot.sendChat(msgTargetCleared);
                GameBot.pendingTarget = null;
                return true;

            case CMD_CYCLE_PICK: {
                ObjectList menu = new ObjectList();
                menu.addElement(new MenuItem(labelClearCoords, CMD_SELL_PICK, null));
                for (int i = 0; i < shopItems.size(); ++i) {
                    SpriteDef buff = (SpriteDef) shopItems.elementAt(i);
                    menu.addElement(new MenuItem(buff.name, CMD_ITEM_PICK, buff));
                }
                GameView2.overlay.showList(menu);
                return true;
            }

            case CMD_SELL_PICK:
                GameBot.pushCoords(-1, Constants.defaultSlot);
                GameBot.sendChat(labelClearCoords);
                return true;

            case CMD_ITEM_PICK:
                GameBot.pushCoords(((SpriteDef) data).width, Constants.defaultSlot);
                return true;

            case 109: {
                GameItem item = GameState.findItem(3);
                if (item != null) {
                    GameBot.unmarkId(item.definition.itemId);
                }
                return true;
            }

            case 110: {
                GameItem item = GameState.findItem(3);
                if (item != null) {
                    GameBot.addIgnored(item.definition.itemId);
                }
                return true;
            }

            case CMD_REFILL: {
                final Thread runner = new Thread(new RefreshTask(GameState.findItem(3)));
                runner.start();
                return true;
            }

            case CMD_PICK_MOB: {
                ObjectList menu = new ObjectList();
                ObjectList seen = new ObjectList();
                for (int i = 0; i < GameState.actors.size(); ++i) {
                    ActorSprite sprite = (ActorSprite) GameState.actors.elementAt(i);
                    if (!seen.contains(sprite.info)) {
                        seen.addElement(sprite.info);
                        menu.addElement(new MenuItem(sprite.info.displayName, CMD_ATTACK_MOB, sprite));
                    }
                }
                GameView2.overlay.showList(menu);
                return true;
            }

            case CMD_ATTACK_MOB: {
                ActorSprite sprite = (ActorSprite) data;
                if (sprite != null) {
                    if (Math.abs(sprite.posX - Player.getLocalPlayer().posX) > 22) {
                        Player.teleportTo(sprite.posX, sprite.posY);
                    }
                    Account.getInstance().attackTarget(sprite.info.targetId);
                }
                return true;
            }

            case 118:
                GameState.getSession().savedValue = GameState.getSession().currentValue;
                GameState.tickCount = 0;
                sellMode = true;
                GameState.moveCamera(175, 200);
                return true;

            case 119:
                GameState.getSession().savedValue = GameState.getSession().currentValue;
                GameState.tickCount = 0;
                buyMode = true;
                GameState.moveCamera(175, 200);
                return true;

            case 120: {
                Player player = GameState.findPlayer(13);
                if (player != null
                        && (Math.abs(player.posX - Player.getLocalPlayer().posX) > 22
                        || Math.abs(player.posY - Player.getLocalPlayer().posY) > 22)) {
                    Player.teleportTo(player.posX, player.posY);
                }
                Account.getInstance().interactWithNpc();
                return true;
            }

            case 121:
                GameView2.inputForm.showInputBox(labelSelectedSlot, new MenuItem(labelConfirm, 1211), 1);
                GameView2.inputForm.box.setText(String.valueOf(GameBot.selectedSlot));
                return true;

            case 122:
                GameView2.inputForm.showInputBox(titleSavedSlot, new MenuItem(labelConfirm, 1221), 1);
                GameView2.inputForm.box.setText(String.valueOf(GameBot.savedSlot));
                return true;

            case CMD_MAN_AUTO:
                if (GameBot.autoMode) {
                    SaveStore.saveByte(keyAutoMode, -1);
                    GameBot.sendChat(msgAutoOff);
                } else {
                    SaveStore.saveByte(keyAutoMode, 1);
                    GameBot.sendChat(msgAutoOn);
                }
                GameBot.autoMode = !GameBot.autoMode;
                return true;

            case 124:
                GameBot.historyEnabled = !GameBot.historyEnabled;
                if (GameBot.historyEnabled) {
                    GameView2.inputForm.showInputBox(titleHistory, new MenuItem(labelConfirm, CMD_EDIT_HIST), 0);
                    GameView2.inputForm.box.setText(GameBot.getHistoryText());
                }
                return true;

            case 125:
                if (GameBot.muteEnabled) {
                    SaveStore.saveByte(keyMute, -1);
                    GameBot.sendChat(msgMuteOff);
                } else {
                    SaveStore.saveByte(keyMute, 1);
                    GameBot.sendChat(msgMuteOn);
                }
                GameBot.muteEnabled = !GameBot.muteEnabled;
                return true;

            case 126:
                GameView2.inputForm.showInputBox(titlePollInterval, new MenuItem(labelConfirm, 1261), 1);
                GameView2.inputForm.box.setText(String.valueOf(GameBot.pollInterval));
                return true;

            case CMD_TABS:
                openTabsMenu();
                return true;

            case CMD_OPEN_MEM:
                Display.getDisplay(GameMidlet.midlet).setCurrent(new SettingsForm4());
                return true;

            case CMD_ITEM_MENU:
                if (Player.getLocalPlayer().items[GameState.selectedItemIndex].duration > 1) {
                    openRefillMenu();
                } else {
                    Account.getInstance().useItem(GameState.selectedItemIndex, 1);
                }
                return true;

            case CMD_USE_B:
                Account.getInstance().useItem(GameState.selectedItemIndex, 1);
                return true;

            case CMD_USE_AMT:
                GameView2.inputForm.showInputBox(titleUseAmount, new MenuItem(labelConfirm, 1331), 1);
                GameView2.inputForm.box.setText("");
                return true;

            case CMD_USE_ALL:
                Account.getInstance().useItem(GameState.selectedItemIndex,
                        Player.getLocalPlayer().items[GameState.selectedItemIndex].duration);
                return true;

            case 135:
                if (GameBot.shopMode) {
                    SaveStore.saveByte(keyShopMode, -1);
                } else {
                    SaveStore.saveByte(keyShopMode, 1);
                }
                GameBot.shopMode = !GameBot.shopMode;
                return true;

            case CMD_LOOP_TOGGLE:
                if (GameBot.loopEnabled) {
                    SaveStore.saveByte(keyLoopEnabled, -1);
                } else {
                    SaveStore.saveByte(keyLoopEnabled, 1);
                }
                GameBot.loopEnabled = !GameBot.loopEnabled;
                return true;

            case 137: {
                Player player = (Player) GameState.players.elementAt(GameState.selectedPlayerIndex);
                Player.teleportTo(player.posX, player.posY);
                Player.getLocalPlayer().targetPlayer = player;
                return true;
            }

            case CMD_OPEN_SAVE:
                SavedListEditor.getInstance().showItems();
                return true;

            case 139:
                ItemListScreen.getInstance().showScreen();
                return true;

            case 140:
                OptionsListScreen.getInstance().showItems();
                return true;

            case CMD_OPEN_SYNC:
                SavedListScreen.getInstance().showItems();
                return true;

            case 143:
                GameBot.addQueued(Player.getLocalPlayer().items[GameState.selectedItemIndex]);
                return true;

            case 144:
                GameBot.dequeue(Player.getLocalPlayer().items[GameState.selectedItemIndex]);
                return true;

            case CMD_CAP_ADD:
                GameBot.addShort(GameBot.slotIds, Player.getLocalPlayer().items[GameState.selectedItemIndex].definition.itemId);
                return true;

            case CMD_CAP_REM:
                GameBot.removeShort(GameBot.slotIds, Player.getLocalPlayer().items[GameState.selectedItemIndex].definition.itemId);
                return true;

            case CMD_TYPE_ADD:
                GameBot.addShort(GameBot.slotTypes, Player.getLocalPlayer().items[GameState.selectedItemIndex].definition.itemId);
                return true;

            case CMD_TYPE_REM:
                GameBot.removeShort(GameBot.slotTypes, Player.getLocalPlayer().items[GameState.selectedItemIndex].definition.itemId);
                return true;

            case 149:
                GameView2.inputForm.showInputBox(titleLastAmount, new MenuItem(labelConfirm, 1491), 1);
                GameView2.inputForm.box.setText("");
                return true;

            case 150:
                GameView2.inputForm.showInputBox(titleTimeLimit, new MenuItem(labelConfirm, CMD_TIME_IN), 1);
                GameView2.inputForm.box.setText("");
                return true;

            case 151:
                GameView2.inputForm.showInputBox(titleMinDelay, new MenuItem(labelConfirm, CMD_ELAPSE_IN), 1);
                GameView2.inputForm.box.setText("");
                return true;

            case 152:
                GameView2.inputForm.showInputBox(titleMaxDelay, new MenuItem(labelConfirm, CMD_INTERVAL_IN), 1);
                GameView2.inputForm.box.setText("");
                return true;

            case 153:
                new InfoDialog().show();
                return true;

            case 154:
                Display.getDisplay(GameMidlet.midlet).setCurrent(new SettingsForm());
                return true;

            case 155:
                GameState.getSession().setValue(textSessionValue, GameState.findByName(nameSessionTarget), false);
                return true;

            case 156:
                GameBot.altMode = Bot.reportResult(GameBot.altMode, msgAltModeEnabled, msgAltModeDisabled);
                return true;

            case 157:
                openOptionsMenu();
                return true;

            case CMD_ROOM_MENU:
                openNameMenu();
                return true;

            case 159:
                Display.getDisplay(GameMidlet.midlet).setCurrent(new SettingsScreen());
                return true;

            case CMD_SPAWN_1:
                GameBot.pushState(new ActionRunner());
                GameBot.sendChat(msgActionRunner);
                return true;

            case CMD_SPAWN_2:
                GameBot.pushState(new ActionHandler());
                GameBot.sendChat(msgActionHandler);
                return true;

            case CMD_SPAWN_3:
                GameBot.pendingTask.reset();
                GameBot.pushState(GameBot.pendingTask);
                GameBot.sendChat(msgPendingTask);
                return true;

            case CMD_SPAWN_4:
                GameBot.secondaryTask.run();
                GameBot.pushState(GameBot.secondaryTask);
                GameBot.sendChat(msgSecondaryTask);
                return true;

            case CMD_SPAWN_5:
                GameBot.backgroundTask.run();
                GameBot.pushState(GameBot.backgroundTask);
                GameBot.sendChat(msgBackgroundTask);
                return true;

            case CMD_SYNC_IMP: {
                short[] types = GameBot.slotTypes;
                GameBot.removeShort(types, types[GameState.selectedItemIndex]);
                return true;
            }

            case CMD_SYNC_EXP:
                GameBot.compactShorts(GameBot.slotTypes);
                return true;

            case CMD_SYNC_HERE:
                GameBot.addShort(GameBot.slotTypes, Player.getLocalPlayer().items[GameState.selectedItemIndex].definition.itemId);
                return true;

            case CMD_CAP_IMP: {
                short[] ids = GameBot.slotIds;
                GameBot.removeShort(ids, ids[GameState.selectedItemIndex]);
                return true;
            }

            case CMD_CAP_EXP:
                GameBot.compactShorts(GameBot.slotIds);
                return true;

            case CMD_CAP_HERE:
                GameBot.addShort(GameBot.slotIds, Player.getLocalPlayer().items[GameState.selectedItemIndex].definition.itemId);
                return true;

            case 1211:
                try {
                    GameBot.selectedSlot = Integer.parseInt(GameView2.inputForm.box.getText());
                } catch (Exception e) {
                    // numeric
                }
                GameView2.clearInputFields();
                return true;

            case CMD_SPAWN:
                openSpawnMenu();
                return true;

            case 1221:
                try {
                    GameBot.savedSlot = Integer.parseInt(GameView2.inputForm.box.getText());
                } catch (Exception e) {
                    // numeric
                }
                GameView2.clearInputFields();
                return true;

            case CMD_EDIT_HIST:
                GameBot.parseHistory(GameView2.inputForm.box.getText());
                GameView2.clearInputFields();
                return true;

            case 1261:
                try {
                    GameBot.pollInterval = Integer.parseInt(GameView2.inputForm.box.getText());
                } catch (Exception e) {
                    // numeric
                }
                SaveStore.saveText(keyPollInterval, String.valueOf(GameBot.pollInterval));
                GameView2.clearInputFields();
                return true;

            case CMD_FLAGS:
                openFlagsMenu();
                return true;

            case 1331: {
                int amount = 0;
                try {
                    amount = Integer.parseInt(GameView2.inputForm.box.getText());
                } catch (Exception e) {
                    // numeric
                }
                Account.getInstance().useItem(GameState.selectedItemIndex, amount);
                GameView2.clearInputFields();
                return true;
            }

            case 1491:
                try {
                    lastAmount = Integer.parseInt(GameView2.inputForm.box.getText());
                } catch (Exception e) {
                    // numeric
                }
                GameView2.clearInputFields();
                new Thread(new PeriodicSpawner(GameState.findItem(3))).start();
                return true;

            case CMD_ROAD_A:
                GameBot.reserveCount = 0;
                SaveStore.saveText(keyReserveCount, String.valueOf(GameBot.reserveCount));
                GameView2.showErrorMessage(msgReserveSaved);
                return true;

            case CMD_ROAD_B:
                GameBot.reserveCount = 1;
                SaveStore.saveText(keyReserveCount, String.valueOf(GameBot.reserveCount));
                GameView2.showErrorMessage(msgReserveSaved);
                return true;

            case CMD_ROAD_C:
                GameBot.reserveCount = 2;
                SaveStore.saveText(keyReserveCount, String.valueOf(GameBot.reserveCount));
                GameView2.showErrorMessage(msgReserveSaved);
                return true;

            case CMD_ROOM_NAME:
                GameView2.inputForm.showInputBox(titleCountdown, new MenuItem("", CMD_TIMER_INPUT), 1);
                GameView2.inputForm.box.setText("");
                return true;

            case CMD_LEVEL_SET:
                GameView2.inputForm.showInputBox(labelRefreshInterval, new MenuItem("", CMD_INTERVAL), 1);
                GameView2.inputForm.box.setText("");
                return true;

            case CMD_INTERVAL:
                try {
                    GameBot.refreshInterval = Integer.parseInt(GameView2.inputForm.box.getText());
                } catch (Exception e) {
                }
                GameBot.sendChat(msgRefreshIntervalPrefix + GameBot.refreshInterval);
                SaveStore.saveText(keyRefreshInterval, String.valueOf(GameBot.refreshInterval));
                GameView2.clearInputFields();
                return true;

            case CMD_TIMER_INPUT:
                try {
                    GameBot.countdownSeconds = Integer.parseInt(GameView2.inputForm.box.getText());
                } catch (Exception e) {
                }
                GameState.getSession().setStage(38);
                new Thread(new RepeatTask(GameBot.countdownSeconds)).start();
                GameBot.sendChat(msgCountdownPrefix + GameBot.countdownSeconds + msgCountdownSuffix);
                GameView2.clearInputFields();
                return true;

            case CMD_TIME_IN:
                try {
                    timeLimit = Long.parseLong(GameView2.inputForm.box.getText());
                } catch (Exception e) {
                    // numeric
                }
                GameView2.clearInputFields();
                return true;

            case CMD_ELAPSE_IN:
                try {
                    GameBot.minDelay = Long.parseLong(GameView2.inputForm.box.getText());
                } catch (Exception e) {
                    // numeric
                }
                SaveStore.saveText(keyMinDelay, String.valueOf(GameBot.minDelay));
                GameView2.clearInputFields();
                return true;

            case CMD_LEVEL_LOW:
                Player.levelLimit = 1;
                return true;
            case CMD_LEVEL_MED:
                Player.levelLimit = 10;
                return true;
            case CMD_LEVEL_HIGH:
                Player.levelLimit = 20;
                return true;
            case CMD_LEVEL_EXTREME:
                Player.levelLimit = 30;
                return true;
            case CMD_LEVEL_FULL:
                Player.levelLimit = 40;
                return true;
            case CMD_LEVEL_MAX:
                Player.levelLimit = 50;
                return true;
            case CMD_LEVEL_SUPER:
                Player.levelLimit = 60;
                return true;

            case CMD_HEAL_ONE:
                Player.healLimit = 1;
                return true;
            case CMD_HEAL_TEN:
                Player.healLimit = 10;
                return true;
            case CMD_HEAL_THIRTY:
                Player.healLimit = 30;
                return true;
            case CMD_HEAL_FIFTY:
                Player.healLimit = 50;
                return true;
            case CMD_HEAL_SEVENTY:
                Player.healLimit = 70;
                return true;

            case CMD_COUNT_ONE:
                Player.pickupCount = 1;
                return true;
            case CMD_COUNT_TWO:
                Player.pickupCount = 2;
                return true;
            case CMD_COUNT_THREE:
                Player.pickupCount = 3;
                return true;
            case CMD_COUNT_FOUR:
                Player.pickupCount = 4;
                return true;
            case CMD_COUNT_FIVE:
                Player.pickupCount = 5;
                return true;
            case CMD_COUNT_SIX:
                Player.pickupCount = 6;
                return true;
            case CMD_COUNT_SEVEN:
                Player.pickupCount = 7;
                return true;

            case CMD_SPAWN_FIVE:
                Player.spawnLimit = 5;
                return true;
            case CMD_SPAWN_SIX:
                Player.spawnLimit = 6;
                return true;
            case CMD_SPAWN_SEVEN:
                Player.spawnLimit = 7;
                return true;
            case CMD_SPAWN_EIGHT:
                Player.spawnLimit = 8;
                return true;
            case CMD_SPAWN_NINE:
                Player.spawnLimit = 9;
                return true;
            case CMD_SPAWN_TEN:
                Player.spawnLimit = 10;
                return true;

            case CMD_INTERVAL_IN:
                try {
                    GameBot.maxDelay = Long.parseLong(GameView2.inputForm.box.getText());
                } catch (Exception e) {
                    // numeric
                }
                SaveStore.saveText(keyMaxDelay, String.valueOf(GameBot.maxDelay));
                GameView2.clearInputFields();
                return true;

            case CMD_MOVE_NEAR:
                GameBot.moveToNearest();
                return true;

            default:
                return false;
        }
    }

    public static void openOptionsMenu() {
        ObjectList menu = new ObjectList();
        menu.addElement(new MenuItem(labelRoadA, CMD_ROAD_A));
        menu.addElement(new MenuItem(labelRoadB, CMD_ROAD_B));
        menu.addElement(new MenuItem(labelRoadC, CMD_ROAD_C));
        GameView2.overlay.showList(menu);
    }

    public static void openMainMenu() {
        ObjectList menu = new ObjectList();
        MenuItem clearItem;
        if (GameBot.pendingTarget != null) {
            clearItem = new MenuItem(labelClearTarget, CMD_CLEAR_TARGET);
            menu.addElement(clearItem);
        } else {
            clearItem = new MenuItem(labelNoTarget, CMD_CYCLE_PICK);
            menu.addElement(clearItem);
        }
        menu.addElement(new MenuItem(labelPickMob, CMD_PICK_MOB));
        MenuItem settingsItem = new MenuItem(labelSettings, 159);
        menu.addElement(settingsItem);
        MenuItem infoItem = new MenuItem(labelInfo, 153);
        menu.addElement(infoItem);
        MenuItem loopItem = new MenuItem(labelLoopPrefix + (GameBot.loopEnabled ? labelStateOn : labelStateOff), CMD_LOOP_TOGGLE);
        menu.addElement(loopItem);
        MenuItem buyItem = new MenuItem(labelBuyMode, 119);
        menu.addElement(buyItem);
        MenuItem sellItem = new MenuItem(labelSellMode, 118);
        menu.addElement(sellItem);
        MenuItem optionsItem = new MenuItem(labelOptionsList, 140);
        menu.addElement(optionsItem);
        MenuItem savedItem = new MenuItem(labelSavedList, CMD_OPEN_SYNC);
        menu.addElement(savedItem);
        MenuItem minItem = new MenuItem(labelMinDelayPrefix + GameBot.minDelay, 151);
        menu.addElement(minItem);
        MenuItem maxItem = new MenuItem(labelMaxDelayPrefix + GameBot.maxDelay, 152);
        menu.addElement(maxItem);
        MenuItem cyStr = new MenuItem(GameBot.selectedSlot > 0 ? labelSelectedSlotPrefix + GameBot.selectedSlot : labelSelectedSlot, 121);
        menu.addElement(cyStr);
        MenuItem cvStr = new MenuItem(GameBot.savedSlot > 0 ? labelSavedSlotPrefix + GameBot.savedSlot : labelNoSavedSlot, 122);
        menu.addElement(cvStr);
        MenuItem autoStr = new MenuItem(labelAutoModePrefix + (GameBot.autoMode ? labelStateOn : labelStateOff), CMD_MAN_AUTO);
        menu.addElement(autoStr);
        MenuItem jStr = new MenuItem(labelShopModePrefix + (GameBot.shopMode ? labelStateOn : labelStateOff), 135);
        menu.addElement(jStr);
        MenuItem bStr = new MenuItem(labelHistoryPrefix + (GameBot.historyEnabled ? labelStateOn : labelStateOff), 124);
        menu.addElement(bStr);
        MenuItem gStr = new MenuItem(labelPollIntervalPrefix + GameBot.pollInterval, 126);
        menu.addElement(gStr);
        MenuItem killItem = new MenuItem(StringTable3.labels[7], CMD_DISCONNECT);
        menu.addElement(killItem);
        GameView2.overlay.showList(menu);
    }

    private static void openRefillMenu() {
        ObjectList menu = new ObjectList();
        MenuItem useItem = new MenuItem(labelUseOnce, CMD_USE_B);
        menu.addElement(useItem);
        MenuItem batchItem = new MenuItem(labelUseBatch, CMD_USE_AMT);
        menu.addElement(batchItem);
        MenuItem allItem = new MenuItem(labelUseAll, CMD_USE_ALL);
        menu.addElement(allItem);
        GameView2.overlay.showList(menu);
    }

    public static void openSpawnMenu() {
        ObjectList menu = new ObjectList();
        menu.addElement(new MenuItem(labelActionRunner, CMD_SPAWN_1));
        menu.addElement(new MenuItem(labelActionHandler, CMD_SPAWN_2));
        menu.addElement(new MenuItem(labelPendingTask, CMD_SPAWN_3));
        menu.addElement(new MenuItem(labelSecondaryTask, CMD_SPAWN_4));
        menu.addElement(new MenuItem(labelBackgroundTask, CMD_SPAWN_5));
        GameView2.overlay.showList(menu);
    }

    public static void openFlagsMenu() {
        ObjectList menu = new ObjectList();
        menu.addElement(new MenuItem(labelNameMenu, CMD_ROOM_MENU));
        menu.addElement(new MenuItem(labelTimePrefix + timeLimit, 150));
        menu.addElement(new MenuItem(labelAltModePrefix + (GameBot.altMode ? labelStateOn : labelStateOff), 156));
        menu.addElement(new MenuItem(labelRoadMenu, 157));
        GameView2.overlay.showList(menu);
    }

    private static void openTabsMenu() {
        ObjectList menu = new ObjectList();
        menu.addElement(new MenuItem(labelTabA, CMD_OPEN_MEM));
        menu.addElement(new MenuItem(labelTabB, 154));
        menu.addElement(new MenuItem(labelTabC, 139));
        menu.addElement(new MenuItem(labelTabD, CMD_OPEN_SAVE));
        GameView2.overlay.showList(menu);
    }

    public static void openNameMenu() {
        ObjectList menu = new ObjectList();
        MenuItem nameItem = new MenuItem(labelCountdown, CMD_ROOM_NAME);
        menu.addElement(nameItem);
        MenuItem levelItem = new MenuItem(labelRefreshInterval + GameBot.refreshInterval, CMD_LEVEL_SET);
        menu.addElement(levelItem);
        GameView2.overlay.showList(menu);
    }

    private static void initStrings() {
        labelClearTarget = decodeString(new byte[]{});
        labelNoTarget = decodeString(new byte[]{});
        labelPickMob = decodeString(new byte[]{});
        labelSettings = decodeString(new byte[]{});
        labelInfo = decodeString(new byte[]{});
        labelLoopPrefix = decodeString(new byte[]{});
        labelStateOn = decodeString(new byte[]{});
        labelStateOff = decodeString(new byte[]{});
        labelBuyMode = decodeString(new byte[]{});
        labelSellMode = decodeString(new byte[]{});
        labelOptionsList = decodeString(new byte[]{});
        labelSavedList = decodeString(new byte[]{});
        labelMinDelayPrefix = decodeString(new byte[]{});
        labelMaxDelayPrefix = decodeString(new byte[]{});
        labelSelectedSlotPrefix = decodeString(new byte[]{});
        labelSelectedSlot = decodeString(new byte[]{});
        labelSavedSlotPrefix = decodeString(new byte[]{});
        labelNoSavedSlot = decodeString(new byte[]{});
        labelAutoModePrefix = decodeString(new byte[]{});
        labelShopModePrefix = decodeString(new byte[]{});
        labelHistoryPrefix = decodeString(new byte[]{});
        labelPollIntervalPrefix = decodeString(new byte[]{});
        labelTabA = decodeString(new byte[]{});
        labelTabB = decodeString(new byte[]{});
        labelTabC = decodeString(new byte[]{});
        labelTabD = decodeString(new byte[]{});
        labelActionRunner = decodeString(new byte[]{});
        labelActionHandler = decodeString(new byte[]{});
        labelPendingTask = decodeString(new byte[]{});
        labelSecondaryTask = decodeString(new byte[]{});
        labelBackgroundTask = decodeString(new byte[]{});
        labelNameMenu = decodeString(new byte[]{});
        labelTimePrefix = decodeString(new byte[]{});
        labelAltModePrefix = decodeString(new byte[]{});
        labelRoadMenu = decodeString(new byte[]{});
        labelRoadA = decodeString(new byte[]{});
        labelRoadB = decodeString(new byte[]{});
        labelRoadC = decodeString(new byte[]{});
        labelCountdown = decodeString(new byte[]{});
        labelRefreshInterval = decodeString(new byte[]{});
        labelUseOnce = decodeString(new byte[]{});
        labelUseBatch = decodeString(new byte[]{});
        labelUseAll = decodeString(new byte[]{});
        msgTargetCleared = decodeString(new byte[]{});
        labelClearCoords = decodeString(new byte[]{});
        labelConfirm = decodeString(new byte[]{});
        titleSavedSlot = decodeString(new byte[]{});
        keyAutoMode = decodeString(new byte[]{});
        msgAutoOff = decodeString(new byte[]{});
        msgAutoOn = decodeString(new byte[]{});
        titleHistory = decodeString(new byte[]{});
        keyMute = decodeString(new byte[]{});
        msgMuteOff = decodeString(new byte[]{});
        msgMuteOn = decodeString(new byte[]{});
        titlePollInterval = decodeString(new byte[]{});
        titleUseAmount = decodeString(new byte[]{});
        keyShopMode = decodeString(new byte[]{});
        keyLoopEnabled = decodeString(new byte[]{});
        titleLastAmount = decodeString(new byte[]{});
        titleTimeLimit = decodeString(new byte[]{});
        titleMinDelay = decodeString(new byte[]{});
        titleMaxDelay = decodeString(new byte[]{});
        textSessionValue = decodeString(new byte[]{});
        nameSessionTarget = decodeString(new byte[]{});
        msgAltModeEnabled = decodeString(new byte[]{});
        msgAltModeDisabled = decodeString(new byte[]{});
        msgActionRunner = decodeString(new byte[]{});
        msgActionHandler = decodeString(new byte[]{});
        msgPendingTask = decodeString(new byte[]{});
        msgSecondaryTask = decodeString(new byte[]{});
        msgBackgroundTask = decodeString(new byte[]{});
        keyPollInterval = decodeString(new byte[]{});
        keyReserveCount = decodeString(new byte[]{});
        msgReserveSaved = decodeString(new byte[]{});
        titleCountdown = decodeString(new byte[]{});
        msgRefreshIntervalPrefix = decodeString(new byte[]{});
        keyRefreshInterval = decodeString(new byte[]{});
        msgCountdownPrefix = decodeString(new byte[]{});
        msgCountdownSuffix = decodeString(new byte[]{-45, 73, 62, -60, 63, -4, 87, -60, -34, 0});
        keyMinDelay = decodeString(new byte[]{});
        keyMaxDelay = decodeString(new byte[]{});
        keyTimeLimit = decodeString(new byte[]{});
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] packed) {
        int len = packed.length - 2;
        byte[] result = new byte[len];
        byte[] key = new byte[16];
        key[0] = 0;
        key[1] = -45;
        key[2] = -113;
        key[3] = -13;
        key[4] = 77;
        key[5] = 92;
        key[6] = -85;
        key[7] = 93;
        key[8] = -65;
        key[9] = 54;
        key[10] = 103;
        key[11] = -96;
        key[12] = 1;
        key[13] = 115;
        key[14] = 67;
        key[15] = 37;
        int encodedChecksum;
        int verifyIndex;
        for (int i = 0; i < len; ++i) {
            int pos = i;
            int current = packed[pos] & 255;
            int keyMix = (pos * 13) & 255;
            int keyVal = key[(pos * 7 + 3) & 15] & 255;
            int decoded = (current ^ keyMix ^ keyVal) & 255;
            int reversed = (decoded - (key[pos & 15] & 255)) & 255;
            result[pos] = (byte) reversed;
        }
        verifyIndex = 0;
        int checksum = 0;
        while (verifyIndex < len) {
            checksum = (checksum * 31 + (result[verifyIndex] & 255)) & 65535;
            ++verifyIndex;
        }
        encodedChecksum = (packed[len] & 255) << 8 | (packed[len + 1] & 255);
        if (checksum != encodedChecksum) {
            return "";
        }
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
