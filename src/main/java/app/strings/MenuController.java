package app.strings;

import lib.Display;

public class MenuController {

    private static MenuController instance;
    
    public static SyncVector buildings = new SyncVector();
    
    public static boolean mode118Active = false;
    public static boolean mode119Active = false;
    public static int sleepMillis = 0;
    public static long refreshInterval = 100;

    private static String labelCancelTask;
    private static String labelChooseTask;
    private static String labelGroundItems;
    private static String labelSettingsForm3;
    private static String labelOptionsForm;
    private static String labelQuickMode;
    private static String textOn;
    private static String textOff;
    private static String labelMode119;
    private static String labelMode118;
    private static String labelPlayerNames;
    private static String labelWordListMenu;
    private static String prefixJ;
    private static String prefixLimitTwo;
    private static String prefixPrimaryCount;
    private static String titlePrimaryCount;
    private static String prefixSecondaryCount;
    private static String labelSecondaryCountUnset;
    private static String labelAutoMode;
    private static String labelAutoRefill;
    private static String labelReply;
    private static String prefixWaitTime;
    private static String labelSettingsForm;
    private static String labelSettingsForm2;
    private static String labelItemList;
    private static String labelWordListScreen;
    private static String labelSkillTask;
    private static String labelHuntTask;
    private static String labelChallengeTask;
    private static String labelTradeTask;
    private static String labelInvestigateTask;
    private static String labelCheatMenu;
    private static String prefixRefreshInterval;
    private static String labelLogging;
    private static String labelSaveSlots;
    private static String labelSlot1;
    private static String labelSlot2;
    private static String labelSlot3;
    private static String labelRepeat;
    private static String labelPreset;
    private static String labelUseOne;
    private static String labelUseCount;
    private static String labelUseAll;
    private static String msgTaskCancelled;
    private static String labelPlayerTask;
    private static String labelConfirm;
    private static String titleSecondaryCount;
    private static String keyAutoMode;
    private static String msgAutoModeOff;
    private static String msgAutoModeOn;
    private static String titleReply;
    private static String keyAutoHeal;
    private static String msgAutoHealOff;
    private static String msgAutoHealOn;
    private static String titleWaitTime;
    private static String titleUseCount;
    private static String keyAutoRefill;
    private static String keyQuickMode;
    private static String titleSleep;
    private static String titleRefreshInterval;
    private static String titleLimitOne;
    private static String titleLimitTwo;
    private static String titleArgument;
    private static String argKey;
    private static String keyLogging;
    private static String textLogging;
    private static String msgSkillTask;
    private static String msgHuntTask;
    private static String msgChallengeTask;
    private static String msgTradeTask;
    private static String msgInvestigateTask;
    private static String keyG;
    private static String keySaveSlot;
    private static String msgSlotSaved;
    private static String titleRepeat;
    private static String msgPresetPrefix;
    private static String keyPreset;
    private static String msgRepeatPrefix;
    private static String msgRepeatSuffix;
    private static String keyLimitOne;
    private static String keyLimitTwo;
    private static String keyRefreshInterval;

    // 主菜单
    private static final int CMD_SHOW_TEAMMATE = 99;
    private static final int CMD_MAIN_MENU = 100;
    private static final int CMD_ITEM_GROUND_ITEMS = 114;
    private static final int CMD_GROUND_ITEM_MOVE = 115;
    private static final int CMD_TOOLS_MENU = 127;
    
    // 功能控制
    private static final int CMD_MODE_118 = 118;
    private static final int CMD_MODE_119 = 119;
    private static final int CMD_TOOL_REFRESH = 120;
    private static final int CMD_SET_PRIMARY_COUNT = 121;
    private static final int CMD_SET_SECONDARY_COUNT = 122;
    private static final int CMD_TOOL_REPLY = 124;
    private static final int CMD_SET_WAIT_TIME = 126;
    private static final int CMD_SET_SLEEP = 149;
    
    // 工具菜单
    private static final int CMD_TOOL_SETTINGS = 128;
    private static final int CMD_TOOL_PLAYERNAME = 140;
    private static final int CMD_TOOL_QW = 141;
    private static final int CMD_TOOL_HW = 143;
    private static final int CMD_TOOL_AW = 144;
    private static final int CMD_PRIMARY_ADD = 145;
    private static final int CMD_PRIMARY_REMOVE = 146;
    private static final int CMD_SECONDARY_ADD = 147;
    private static final int CMD_SECONDARY_REMOVE = 148;
    private static final int CMD_TOOL_GROUND_ITEMS = 139;
    private static final int CMD_TOOL_WORD_LIST = 138;
    
    private static final int CMD_TOOL_HEALTH = 125;
    private static final int CMD_TOOL_WELLWATER = 135;
    private static final int CMD_TOOL_ANSWER = 1100068;
    
    // 队伍部分
    private static final int CMD_ITEM_QWS = 131;
    private static final int CMD_PARTY_TOOL_LIST = 132;
    private static final int CMD_PARTY_BOT_SETUP = 133;
    private static final int CMD_PARTY_REFRESH = 134;
    
    // 设置菜单
    private static final int CMD_TOOL_MODE = 123;
    private static final int CMD_TOOL_MODE1 = 136;
    private static final int CMD_TOOL_NOTIFY = 150;
    private static final int CMD_TOOL_SSSP = 151;
    private static final int CMD_TOOL_STRICTMODE = 152;
    
    private static final int CMD_TOOL_FORCE_POLL = 111;
    
    // 订单
    private static final int CMD_NO_TASK = 103;
    private static final int CMD_GET_TASK = 106;
    private static final int CMD_TASK_PLAYER = 107;
    private static final int CMD_TASK_BUILDING = 108;
    private static final int CMD_MARK_TARGET = 109;
    private static final int CMD_UNMARK_TARGET = 110;
    private static final int CMD_TASK_SKILL1 = 1111;
    private static final int CMD_TASK_MONSTER_HUNTING = 1112;
    private static final int CMD_TASK_SEND_CHALLENGE = 1113;
    private static final int CMD_TASK_TRADE = 1114;
    private static final int CMD_TASK_INVESTIGATE = 1115;
    
    // 持久化订单
    private static final int CMD_TASK_PERMANENT_WEARING = 1181;
    private static final int CMD_TASK_PERMANENT_USE_SKILL = 1191;

    private static final int CMD_COMMON_CHAR = 137;
    private static final int CMD_OPTIONS_FORM = 153;
    private static final int CMD_GET_CMD_ARG = 155;
    private static final int CMD_SAVE_SLOT_MENU = 157;
    private static final int CMD_CHEAT_MENU = 158;
    private static final int CMD_CONFIG_SETUP1 = 159;
    private static final int CMD_CONFIG_SETUP2 = 154;
    private static final int CMD_CONFIG_TOGGLE_LOG = 156;

    static {
        initStrings();
        if (SaveStore.loadText(keyRefreshInterval) != null) {
            try {
                refreshInterval = Long.parseLong(SaveStore.loadText(keyRefreshInterval));
            } catch (Exception e) {
                refreshInterval = 100;
            }
        }
        new SyncVector();
    }

    public static void showSaveSlotMenu() {
        SyncVector items = new SyncVector();
        items.addElement(new MenuItem(labelSlot1, 1571));
        items.addElement(new MenuItem(labelSlot2, 1572));
        items.addElement(new MenuItem(labelSlot3, 1573));
        GameCanvas.messageBox.showItems(items);
    }

    private static void showPartyMenu() {
        SyncVector items = new SyncVector();
        items.addElement(new MenuItem(labelUseOne, 0x84));
        items.addElement(new MenuItem(labelUseCount, 0x85));
        items.addElement(new MenuItem(labelUseAll, 0x86));
        GameCanvas.messageBox.showItems(items);
    }

    public static void showMainMenu() {
        SyncVector items = new SyncVector();
        if (BotRunner.currentTask != null) {
            items.addElement(new MenuItem(labelCancelTask, CMD_NO_TASK));
        } else {
            items.addElement(new MenuItem(labelChooseTask, CMD_GET_TASK));
        }
        items.addElement(new MenuItem(labelGroundItems, CMD_ITEM_GROUND_ITEMS));
        items.addElement(new MenuItem(labelSettingsForm3, CMD_CONFIG_SETUP1));
        items.addElement(new MenuItem(labelOptionsForm, CMD_OPTIONS_FORM));
        
        items.addElement(new MenuItem(labelQuickMode + (BotRunner.quickMode ? textOn : textOff), CMD_TOOL_MODE1));
        items.addElement(new MenuItem(labelMode119, CMD_MODE_119));
        items.addElement(new MenuItem(labelMode118, CMD_MODE_118));
        
        items.addElement(new MenuItem(labelPlayerNames, CMD_TOOL_PLAYERNAME));
        items.addElement(new MenuItem(labelWordListMenu, CMD_TOOL_QW));
        
        items.addElement(new MenuItem(prefixJ + BotRunner.limitOne + "", CMD_TOOL_SSSP));
        items.addElement(new MenuItem(prefixLimitTwo + BotRunner.limitTwo + "", CMD_TOOL_STRICTMODE));
        
        items.addElement(new MenuItem(BotRunner.primaryCount > 0 ? (prefixPrimaryCount + BotRunner.primaryCount) : titlePrimaryCount, CMD_SET_PRIMARY_COUNT));
        items.addElement(new MenuItem(BotRunner.secondaryCount > 0 ? (prefixSecondaryCount + BotRunner.secondaryCount) : labelSecondaryCountUnset, CMD_SET_SECONDARY_COUNT));
        
        items.addElement(new MenuItem(labelAutoMode + (BotRunner.autoMode ? textOn : textOff), CMD_TOOL_MODE));
        items.addElement(new MenuItem(labelAutoRefill + (BotRunner.autoRefill ? textOn : textOff), CMD_TOOL_WELLWATER));
        items.addElement(new MenuItem(labelReply + (BotRunner.replyEnabled ? textOn : textOff), CMD_TOOL_REPLY));
        items.addElement(new MenuItem(prefixWaitTime + BotRunner.waitTime, CMD_SET_WAIT_TIME));
        items.addElement(new MenuItem(StringTable.menuLabels[7], CMD_TOOL_ANSWER));
        GameCanvas.messageBox.showItems(items);
    }

    public boolean handleCommand(int command, Object payload) {
        switch (command) {
            case CMD_SHOW_TEAMMATE: { // 查看队友
                Player ally = GameState.findNearest(5);
                if (ally != null
                        && (Math.abs(ally.posX - Player.current().posX) > 22 ||
                            Math.abs(ally.posY - Player.current().posY) > 22)) {
                    Player.moveTo(ally.posX, ally.posY);
                }
                GameState.getInstance().setMode(4);
                return true;
            }
            case CMD_MAIN_MENU: {
                showMainMenu();
                return true;
            }
            case CMD_NO_TASK: { // 取消订单
                BotRunner.showStatus(msgTaskCancelled);
                BotRunner.currentTask = null;
                return true;
            }
            case CMD_GET_TASK: { // 获取订单
                SyncVector items = new SyncVector();
                items.addElement(new MenuItem(labelPlayerTask, CMD_TASK_PLAYER, null));
                for (int i = 0; i < buildings.size(); i++) {
                    SpriteData sprite = (SpriteData) buildings.elementAt(i);
                    items.addElement(new MenuItem(sprite.name, CMD_TASK_BUILDING, sprite));
                }
                GameCanvas.messageBox.showItems(items);
                return true;
            }
            case CMD_TASK_PLAYER: {
                BotRunner.setBuildingTask(-1, Config.buildingTaskMode);
                BotRunner.showStatus(labelPlayerTask);
                return true;
            }
            case CMD_TASK_BUILDING: { // 选建筑
                BotRunner.setBuildingTask(((SpriteData) payload).flags, Config.buildingTaskMode);
                return true;
            }
            case CMD_MARK_TARGET: {
                GameItem item;
                if ((item = GameState.getSelected(3)) != null) {
                    BotRunner.markTarget(item.definition.id);
                }
                return true;
            }
            case CMD_UNMARK_TARGET: {
                GameItem item;
                if ((item = GameState.getSelected(3)) != null) {
                    BotRunner.unmarkTarget(item.definition.id);
                }
                return true;
            }
            case CMD_TOOL_FORCE_POLL: {
                new Thread(new PollTask(GameState.getSelected(3))).start();
                return true;
            }
            case CMD_ITEM_GROUND_ITEMS: { // 地面物品，每种只列一次
                SyncVector items = new SyncVector();
                SyncVector addedSprites = new SyncVector();
                for (int i = 0; i < GameState.sprites.size(); i++) {
                    MapSprite sprite = (MapSprite) GameState.sprites.elementAt(i);
                    if (!addedSprites.contains(sprite.sprite)) {
                        addedSprites.addElement(sprite.sprite);
                        items.addElement(new MenuItem(sprite.sprite.name, CMD_GROUND_ITEM_MOVE, sprite));
                    }
                }
                GameCanvas.messageBox.showItems(items);
                return true;
            }
            case CMD_GROUND_ITEM_MOVE: { // 移动到该目标
                MapSprite sprite = (MapSprite) payload;
                if (sprite != null) {
                    if (Math.abs(sprite.posX - Player.current().posX) > 22) {
                        Player.moveTo(sprite.posX, sprite.posY);
                    }
                    Network.getInstance().moveToSprite(sprite.sprite.serverId);
                }
                return true;
            }
            case CMD_MODE_118: {
                GameState.getInstance().previousState = GameState.getInstance().state;
                GameState.scrollIndex = 0;
                mode118Active = true;
                GameState.setTimer(175, 200);
                return true;
            }
            case CMD_MODE_119: {
                GameState.getInstance().previousState = GameState.getInstance().state;
                GameState.scrollIndex = 0;
                mode119Active = true;
                GameState.setTimer(175, 200);
                return true;
            }
            case CMD_TOOL_REFRESH: {
                Player nearby = GameState.findNearest(13);
                if (nearby != null
                        && (Math.abs(nearby.posX - Player.current().posX) > 22 ||
                            Math.abs(nearby.posY - Player.current().posY) > 22)) {
                    Player.moveTo(nearby.posX, nearby.posY);
                }
                Network.getInstance().refreshNearby();
                return true;
            }
            case CMD_SET_PRIMARY_COUNT: {
                GameCanvas.pageDialog.open(titlePrimaryCount, new MenuItem(labelConfirm, 1211), 1);
                GameCanvas.pageDialog.input.setText(String.valueOf(BotRunner.primaryCount));
                return true;
            }
            case CMD_SET_SECONDARY_COUNT: {
                GameCanvas.pageDialog.open(titleSecondaryCount, new MenuItem(labelConfirm, 1221), 1);
                GameCanvas.pageDialog.input.setText(String.valueOf(BotRunner.secondaryCount));
                return true;
            }
            case CMD_TOOL_MODE: { // 切换模式
                if (BotRunner.autoMode) {
                    SaveStore.saveInt(keyAutoMode, -1);
                    BotRunner.showStatus(msgAutoModeOff);
                } else {
                    SaveStore.saveInt(keyAutoMode, 1);
                    BotRunner.showStatus(msgAutoModeOn);
                }
                BotRunner.autoMode = !BotRunner.autoMode;
                return true;
            }
            case CMD_TOOL_REPLY: {
                BotRunner.replyEnabled = !BotRunner.replyEnabled;
                if (BotRunner.replyEnabled) {
                    GameCanvas.pageDialog.open(titleReply, new MenuItem(labelConfirm, 1241), 0);
                    GameCanvas.pageDialog.input.setText(BotRunner.getReplyText());
                }
                return true;
            }
            case CMD_TOOL_HEALTH: {
                if (BotRunner.autoHeal) {
                    SaveStore.saveInt(keyAutoHeal, -1);
                    BotRunner.showStatus(msgAutoHealOff);
                } else {
                    SaveStore.saveInt(keyAutoHeal, 1);
                    BotRunner.showStatus(msgAutoHealOn);
                }
                BotRunner.autoHeal = !BotRunner.autoHeal;
                return true;
            }
            case CMD_SET_WAIT_TIME: {
                GameCanvas.pageDialog.open(titleWaitTime, new MenuItem(labelConfirm, 1261), 1);
                GameCanvas.pageDialog.input.setText(String.valueOf(BotRunner.waitTime));
                return true;
            }
            case CMD_TOOLS_MENU: {
                showToolsMenu();
                return true;
            }
            case CMD_TOOL_SETTINGS: {
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm());
                return true;
            }
            case CMD_ITEM_QWS: { // 数量大于 1 时先选数量
                if (Player.current().slots[GameState.selectedSlot].power > 1) {
                    showPartyMenu();
                } else {
                    Network.getInstance().useItem(GameState.selectedSlot, 1);
                }
                return true;
            }
            case CMD_PARTY_TOOL_LIST: {
                Network.getInstance().useItem(GameState.selectedSlot, 1);
                return true;
            }
            case CMD_PARTY_BOT_SETUP: {
                GameCanvas.pageDialog.open(titleUseCount, new MenuItem(labelConfirm, 1331), 1);
                GameCanvas.pageDialog.input.setText("");
                return true;
            }
            case CMD_PARTY_REFRESH: {
                Network.getInstance().useItem(GameState.selectedSlot, Player.current().slots[GameState.selectedSlot].power);
                return true;
            }
            case CMD_TOOL_WELLWATER: {
                if (BotRunner.autoRefill) {
                    SaveStore.saveInt(keyAutoRefill, -1);
                } else {
                    SaveStore.saveInt(keyAutoRefill, 1);
                }
                BotRunner.autoRefill = !BotRunner.autoRefill;
                return true;
            }
            case CMD_TOOL_MODE1: { // 切换模式
                if (BotRunner.quickMode) {
                    SaveStore.saveInt(keyQuickMode, -1);
                } else {
                    SaveStore.saveInt(keyQuickMode, 1);
                }
                BotRunner.quickMode = !BotRunner.quickMode;
                return true;
            }
            case CMD_COMMON_CHAR: {
                Player player = (Player) GameState.players.elementAt(GameState.selectedPlayer);
                Player.moveTo(player.posX, player.posY);
                Player.current().target = player;
                return true;
            }
            case CMD_TOOL_WORD_LIST: {
                WordListScreen.getInstance().show();
                return true;
            }
            case CMD_TOOL_GROUND_ITEMS: {
                ItemListScreen.getInstance().show();
                return true;
            }
            case CMD_TOOL_PLAYERNAME: {
                PlayerNameMenu.getInstance().show();
                return true;
            }
            case CMD_TOOL_QW: {
                WordListMenu.getInstance().show();
                return true;
            }
            case CMD_TOOL_HW: {
                BotRunner.addSlot(Player.current().slots[GameState.selectedSlot]);
                return true;
            }
            case CMD_TOOL_AW: {
                BotRunner.removeSlot(Player.current().slots[GameState.selectedSlot]);
                return true;
            }
            case CMD_PRIMARY_ADD: {
                BotRunner.addId(BotRunner.primaryIds, Player.current().slots[GameState.selectedSlot].definition.id);
                return true;
            }
            case CMD_PRIMARY_REMOVE: {
                BotRunner.removeId(BotRunner.primaryIds, Player.current().slots[GameState.selectedSlot].definition.id);
                return true;
            }
            case CMD_SECONDARY_ADD: {
                BotRunner.addId(BotRunner.secondaryIds, Player.current().slots[GameState.selectedSlot].definition.id);
                return true;
            }
            case CMD_SECONDARY_REMOVE: {
                BotRunner.removeId(BotRunner.secondaryIds, Player.current().slots[GameState.selectedSlot].definition.id);
                return true;
            }
            case CMD_SET_SLEEP: {
                GameCanvas.pageDialog.open(titleSleep, new MenuItem(labelConfirm, 1491), 1);
                GameCanvas.pageDialog.input.setText("");
                return true;
            }
            case CMD_TOOL_NOTIFY: { // 刷新间隔
                GameCanvas.pageDialog.open(titleRefreshInterval, new MenuItem(labelConfirm, 15011), 1);
                GameCanvas.pageDialog.input.setText("");
                return true;
            }
            case CMD_TOOL_SSSP: {
                GameCanvas.pageDialog.open(titleLimitOne, new MenuItem(labelConfirm, 15111), 1);
                GameCanvas.pageDialog.input.setText("");
                return true;
            }
            case CMD_TOOL_STRICTMODE: {
                GameCanvas.pageDialog.open(titleLimitTwo, new MenuItem(labelConfirm, 15211), 1);
                GameCanvas.pageDialog.input.setText("");
                return true;
            }
            case CMD_OPTIONS_FORM: {
                new OptionsForm().show();
                return true;
            }
            case CMD_CONFIG_SETUP2: {
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm2());
                return true;
            }
            case CMD_GET_CMD_ARG: {
                GameState.getInstance().openText(titleArgument, GameState.getArgument(argKey), false);
                return true;
            }
            case CMD_CONFIG_TOGGLE_LOG: { // 切换日志
                BotRunner.loggingEnabled = OptionToggle.toggle(BotRunner.loggingEnabled, keyLogging, textLogging);
                return true;
            }
            case CMD_SAVE_SLOT_MENU: {
                showSaveSlotMenu();
                return true;
            }
            case CMD_CHEAT_MENU: {
                showCheatMenu();
                return true;
            }
            case CMD_CONFIG_SETUP1: {
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm3());
                return true;
            }
            case CMD_TASK_SKILL1: {
                BotRunner.setTask(new SkillTask());
                BotRunner.showStatus(msgSkillTask);
                return true;
            }
            case CMD_TASK_MONSTER_HUNTING: {
                BotRunner.setTask(new HuntTask());
                BotRunner.showStatus(msgHuntTask);
                return true;
            }
            case CMD_TASK_SEND_CHALLENGE: {
                BotRunner.challengeTask.reset();
                BotRunner.setTask(BotRunner.challengeTask);
                BotRunner.showStatus(msgChallengeTask);
                return true;
            }
            case CMD_TASK_TRADE: {
                BotRunner.tradeTask.run();
                BotRunner.setTask(BotRunner.tradeTask);
                BotRunner.showStatus(msgTradeTask);
                return true;
            }
            case CMD_TASK_INVESTIGATE: {
                BotRunner.investigateTask.run();
                BotRunner.setTask(BotRunner.investigateTask);
                BotRunner.showStatus(msgInvestigateTask);
                return true;
            }
            case CMD_TASK_PERMANENT_WEARING: {
                short[] waypoints = BotRunner.secondaryIds;
                BotRunner.removeId(waypoints, waypoints[GameState.selectedSlot]);
                return true;
            }
            case 1182: {
                BotRunner.clearIds(BotRunner.secondaryIds);
                return true;
            }
            case 1183: {
                BotRunner.addId(BotRunner.secondaryIds, Player.current().slots[GameState.selectedSlot].definition.id);
                return true;
            }
            case CMD_TASK_PERMANENT_USE_SKILL: {
                short[] waypoints = BotRunner.primaryIds;
                BotRunner.removeId(waypoints, waypoints[GameState.selectedSlot]);
                return true;
            }
            case 1192: {
                BotRunner.clearIds(BotRunner.primaryIds);
                return true;
            }
            case 1193: {
                BotRunner.addId(BotRunner.primaryIds, Player.current().slots[GameState.selectedSlot].definition.id);
                return true;
            }
            case 1211: {
                try {
                    BotRunner.primaryCount = Integer.parseInt(GameCanvas.pageDialog.input.getText());
                } catch (Exception e) {
                }
                GameCanvas.clearSelection();
                return true;
            }
            case 1217: {
                showTestMenu();
                return true;
            }
            case 1221: {
                try {
                    BotRunner.secondaryCount = Integer.parseInt(GameCanvas.pageDialog.input.getText());
                } catch (Exception e) {
                }
                GameCanvas.clearSelection();
                return true;
            }
            case 1241: {
                BotRunner.setReplyText(GameCanvas.pageDialog.input.getText());
                GameCanvas.clearSelection();
                return true;
            }
            case 1261: {
                try {
                    BotRunner.waitTime = Integer.parseInt(GameCanvas.pageDialog.input.getText());
                } catch (Exception e) {
                }
                SaveStore.saveText(keyG, String.valueOf(BotRunner.waitTime));
                GameCanvas.clearSelection();
                return true;
            }
            case 1272: {
                showOptionsMenu();
                return true;
            }
            case 1331: {
                int count = 0;
                try {
                    count = Integer.parseInt(GameCanvas.pageDialog.input.getText());
                } catch (Exception e) {
                }
                Network.getInstance().useItem(GameState.selectedSlot, count);
                GameCanvas.clearSelection();
                return true;
            }
            case 1491: {
                try {
                    sleepMillis = Integer.parseInt(GameCanvas.pageDialog.input.getText());
                } catch (Exception e) {
                }
                GameCanvas.clearSelection();
                new Thread(new PeriodicSender(GameState.getSelected(3))).start();
                return true;
            }
            case 1571: {
                BotRunner.saveSlot = 0;
                SaveStore.saveText(keySaveSlot, String.valueOf(BotRunner.saveSlot));
                GameCanvas.showMessage(msgSlotSaved);
                return true;
            }
            case 1572: {
                BotRunner.saveSlot = 1;
                SaveStore.saveText(keySaveSlot, String.valueOf(BotRunner.saveSlot));
                GameCanvas.showMessage(msgSlotSaved);
                return true;
            }
            case 1573: {
                BotRunner.saveSlot = 2;
                SaveStore.saveText(keySaveSlot, String.valueOf(BotRunner.saveSlot));
                GameCanvas.showMessage(msgSlotSaved);
                return true;
            }
            case 1574: {
                GameCanvas.pageDialog.open(titleRepeat, new MenuItem("", 1577), 1);
                GameCanvas.pageDialog.input.setText("");
                return true;
            }
            case 1575: {
                GameCanvas.pageDialog.open(labelPreset, new MenuItem("", 1576), 1);
                GameCanvas.pageDialog.input.setText("");
                return true;
            }
            case 1576: {
                try {
                    BotRunner.presetValue = Integer.parseInt(GameCanvas.pageDialog.input.getText());
                } catch (Exception e) {
                }
                BotRunner.showStatus(msgPresetPrefix + BotRunner.presetValue);
                SaveStore.saveText(keyPreset, String.valueOf(BotRunner.presetValue));
                GameCanvas.clearSelection();
                return true;
            }
            case 1577: {
                try {
                    BotRunner.repeatCount = Integer.parseInt(GameCanvas.pageDialog.input.getText());
                } catch (Exception e) {
                }
                GameState.getInstance().setMode(38);
                new Thread(new RepeatTask(BotRunner.repeatCount)).start();
                BotRunner.showStatus(msgRepeatPrefix + BotRunner.repeatCount + msgRepeatSuffix);
                GameCanvas.clearSelection();
                return true;
            }
            case 15011: {
                try {
                    refreshInterval = Long.parseLong(GameCanvas.pageDialog.input.getText());
                } catch (Exception e) {
                }
                GameCanvas.clearSelection();
                return true;
            }
            case 15111: {
                try {
                    BotRunner.limitOne = Long.parseLong(GameCanvas.pageDialog.input.getText());
                } catch (Exception e) {
                }
                SaveStore.saveText(keyLimitOne, String.valueOf(BotRunner.limitOne));
                GameCanvas.clearSelection();
                return true;
            }
            case 15140:
                Player.walkRange = 1;
                return true;
            case 15141:
                Player.walkRange = 10;
                return true;
            case 15142:
                Player.walkRange = 20;
                return true;
            case 15143:
                Player.walkRange = 30;
                return true;
            case 15144:
                Player.walkRange = 40;
                return true;
            case 15145:
                Player.walkRange = 50;
                return true;
            case 15146:
                Player.walkRange = 60;
                return true;
            case 15150:
                Player.farWalkRange = 1;
                return true;
            case 15151:
                Player.farWalkRange = 10;
                return true;
            case 15152:
                Player.farWalkRange = 30;
                return true;
            case 15153:
                Player.farWalkRange = 50;
                return true;
            case 15154:
                Player.farWalkRange = 70;
                return true;
            case 15161:
                Player.clickStep = 1;
                return true;
            case 15162:
                Player.clickStep = 2;
                return true;
            case 15163:
                Player.clickStep = 3;
                return true;
            case 15164:
                Player.clickStep = 4;
                return true;
            case 15165:
                Player.clickStep = 5;
                return true;
            case 15166:
                Player.clickStep = 6;
                return true;
            case 15167:
                Player.clickStep = 7;
                return true;
            case 15174:
                Player.stepCount = 5;
                return true;
            case 15175:
                Player.stepCount = 6;
                return true;
            case 15176:
                Player.stepCount = 7;
                return true;
            case 15177:
                Player.stepCount = 8;
                return true;
            case 15178:
                Player.stepCount = 9;
                return true;
            case 15179:
                Player.stepCount = 10;
                return true;
            case 15211: {
                try {
                    BotRunner.limitTwo = Long.parseLong(GameCanvas.pageDialog.input.getText());
                } catch (Exception e) {
                }
                SaveStore.saveText(keyLimitTwo, String.valueOf(BotRunner.limitTwo));
                GameCanvas.clearSelection();
                return true;
            }
            case 110020: {
                BotRunner.refresh();
                return true;
            }
            default:
                return false;
        }
    }

    private static void initStrings() {
        labelCancelTask = decodeString(new byte[]{});
        labelChooseTask = decodeString(new byte[]{});
        labelGroundItems = decodeString(new byte[]{});
        labelSettingsForm3 = decodeString(new byte[]{});
        labelOptionsForm = decodeString(new byte[]{});
        labelQuickMode = decodeString(new byte[]{});
        textOn = decodeString(new byte[]{});
        textOff = decodeString(new byte[]{});
        labelMode119 = decodeString(new byte[]{});
        labelMode118 = decodeString(new byte[]{});
        labelPlayerNames = decodeString(new byte[]{});
        labelWordListMenu = decodeString(new byte[]{});
        prefixJ = decodeString(new byte[]{});
        prefixLimitTwo = decodeString(new byte[]{});
        prefixPrimaryCount = decodeString(new byte[]{});
        titlePrimaryCount = decodeString(new byte[]{});
        prefixSecondaryCount = decodeString(new byte[]{});
        labelSecondaryCountUnset = decodeString(new byte[]{});
        labelAutoMode = decodeString(new byte[]{});
        labelAutoRefill = decodeString(new byte[]{});
        labelReply = decodeString(new byte[]{});
        prefixWaitTime = decodeString(new byte[]{});
        labelSettingsForm = decodeString(new byte[]{});
        labelSettingsForm2 = decodeString(new byte[]{});
        labelItemList = decodeString(new byte[]{});
        labelWordListScreen = decodeString(new byte[]{});
        labelSkillTask = decodeString(new byte[]{});
        labelHuntTask = decodeString(new byte[]{});
        labelChallengeTask = decodeString(new byte[]{});
        labelTradeTask = decodeString(new byte[]{});
        labelInvestigateTask = decodeString(new byte[]{});
        labelCheatMenu = decodeString(new byte[]{});
        prefixRefreshInterval = decodeString(new byte[]{});
        labelLogging = decodeString(new byte[]{});
        labelSaveSlots = decodeString(new byte[]{});
        labelSlot1 = decodeString(new byte[]{});
        labelSlot2 = decodeString(new byte[]{});
        labelSlot3 = decodeString(new byte[]{});
        labelRepeat = decodeString(new byte[]{});
        labelPreset = decodeString(new byte[]{});
        labelUseOne = decodeString(new byte[]{});
        labelUseCount = decodeString(new byte[]{});
        labelUseAll = decodeString(new byte[]{});
        msgTaskCancelled = decodeString(new byte[]{});
        labelPlayerTask = decodeString(new byte[]{});
        labelConfirm = decodeString(new byte[]{});
        titleSecondaryCount = decodeString(new byte[]{});
        keyAutoMode = decodeString(new byte[]{});
        msgAutoModeOff = decodeString(new byte[]{});
        msgAutoModeOn = decodeString(new byte[]{});
        titleReply = decodeString(new byte[]{});
        keyAutoHeal = decodeString(new byte[]{});
        msgAutoHealOff = decodeString(new byte[]{});
        msgAutoHealOn = decodeString(new byte[]{});
        titleWaitTime = decodeString(new byte[]{});
        titleUseCount = decodeString(new byte[]{});
        keyAutoRefill = decodeString(new byte[]{});
        keyQuickMode = decodeString(new byte[]{});
        titleSleep = decodeString(new byte[]{});
        titleRefreshInterval = decodeString(new byte[]{});
        titleLimitOne = decodeString(new byte[]{});
        titleLimitTwo = decodeString(new byte[]{});
        titleArgument = decodeString(new byte[]{});
        argKey = decodeString(new byte[]{});
        keyLogging = decodeString(new byte[]{});
        textLogging = decodeString(new byte[]{});
        msgSkillTask = decodeString(new byte[]{});
        msgHuntTask = decodeString(new byte[]{});
        msgChallengeTask = decodeString(new byte[]{});
        msgTradeTask = decodeString(new byte[]{});
        msgInvestigateTask = decodeString(new byte[]{});
        keyG = decodeString(new byte[]{});
        keySaveSlot = decodeString(new byte[]{});
        msgSlotSaved = decodeString(new byte[]{});
        titleRepeat = decodeString(new byte[]{});
        msgPresetPrefix = decodeString(new byte[]{});
        keyPreset = decodeString(new byte[]{});
        msgRepeatPrefix = decodeString(new byte[]{});
        byte[] dataBytes = new byte[10];
        dataBytes[0] = -45;
        dataBytes[1] = 73;
        dataBytes[2] = 62;
        dataBytes[3] = -60;
        dataBytes[4] = 63;
        dataBytes[5] = -4;
        dataBytes[6] = 87;
        dataBytes[7] = -60;
        dataBytes[8] = -34;
        msgRepeatSuffix = decodeString(dataBytes);
        keyLimitOne = decodeString(new byte[]{});
        keyLimitTwo = decodeString(new byte[]{});
        keyRefreshInterval = decodeString(new byte[]{});
    }

    public static MenuController getInstance() {
        if (instance == null) {
            instance = new MenuController();
        }
        return instance;
    }

    public static void showOptionsMenu() {
    	SyncVector items = new SyncVector();
        
        items.addElement(new MenuItem(labelCheatMenu, CMD_CHEAT_MENU));
        items.addElement(new MenuItem(prefixRefreshInterval + refreshInterval + "", CMD_TOOL_NOTIFY));
        items.addElement(new MenuItem(labelLogging + (BotRunner.loggingEnabled ? textOn : textOff), CMD_CONFIG_TOGGLE_LOG));
        items.addElement(new MenuItem(labelSaveSlots, CMD_SAVE_SLOT_MENU));
        
        GameCanvas.messageBox.showItems(items);
    }

    // 解密字符串：最后两个字节是明文的校验和，不符时返回空串
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] plain = new byte[length];
        // 占位密钥，需填入实际的 16 字节
        byte[] key = new byte[16];
        for (int i = 0; i < length; ++i) {
            byte keyByte = key[(i & 0xF)];
            byte posKey = key[(i * 7 + 3 & 0xF)];
            byte value = data[i];
            int mixed = ((value & 0xFF) ^ ((i * 13) & 0xFF) ^ (posKey & 0xFF)) - (keyByte & 0xFF);
            value = (byte)(mixed & 0xFF);
            plain[i] = value;
        }
        int checksum = 0;
        for (int i = 0; i < length; ++i) {
            checksum = checksum * 31 + (plain[i] & 0xFF);
            checksum &= 0xFFFF;
        }
        int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(plain, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    
    public static void showTestMenu() {
        SyncVector items = new SyncVector();
        items.addElement(new MenuItem(labelSkillTask, CMD_TASK_SKILL1));
        items.addElement(new MenuItem(labelHuntTask, CMD_TASK_MONSTER_HUNTING));
        items.addElement(new MenuItem(labelChallengeTask, CMD_TASK_SEND_CHALLENGE));
        items.addElement(new MenuItem(labelTradeTask, CMD_TASK_TRADE));
        items.addElement(new MenuItem(labelInvestigateTask, CMD_TASK_INVESTIGATE));
        GameCanvas.messageBox.showItems(items);
    }
    
    private static void showToolsMenu() {
        SyncVector items = new SyncVector();
        items.addElement(new MenuItem(labelSettingsForm, CMD_TOOL_SETTINGS));
        items.addElement(new MenuItem(labelSettingsForm2, CMD_CONFIG_SETUP2));
        items.addElement(new MenuItem(labelItemList, CMD_TOOL_GROUND_ITEMS));
        items.addElement(new MenuItem(labelWordListScreen, CMD_TOOL_WORD_LIST));
        GameCanvas.messageBox.showItems(items);
    }
    
    public static void showCheatMenu() {
        SyncVector items = new SyncVector();
        items.addElement(new MenuItem(labelRepeat, 1574));
        items.addElement(new MenuItem(labelPreset + BotRunner.presetValue, 1575));
        GameCanvas.messageBox.showItems(items);
    }
}
