package game;

import lib.Display;

public class MenuController {
   private static MenuController instance;
   public static boolean upgradeRequested;
   public static boolean downgradeRequested;
   public static int bonusLevel;
   public static long sessionLimit;
   public static SyncList shopItems;
   private static String labelTargetSelected;
   private static String labelMenuNoSelect;
   private static String labelRoutes;
   private static String labelAbout;
   private static String labelRunScript;
   private static String prefixFlagK;
   private static String statusEnabled;
   private static String statusDisabled;
   private static String labelStartModeAlt;
   private static String labelStartMode;
   private static String labelNameList;
   private static String labelWordListMenu;
   private static String prefixMinWait;
   private static String prefixMaxWait;
   private static String prefixPrimaryThreshold;
   private static String labelPrimaryThreshold;
   private static String prefixSecondaryThreshold;
   private static String labelSecondaryThreshold;
   private static String prefixFlagC;
   private static String prefixToggleJ;
   private static String prefixFlagB;
   private static String prefixPollInterval;
   private static String labelAnchor;
   private static String labelConfig;
   private static String labelFavorites;
   private static String labelWordListEditor;
   private static String labelBaseTask;
   private static String labelLoadTask;
   private static String labelPanel;
   private static String labelTaskA;
   private static String labelTaskB;
   private static String labelCountMenu;
   private static String prefixSessionLimit;
   private static String prefixRoute;
   private static String labelModeMenu;
   private static String labelMode0;
   private static String labelMode1;
   private static String labelMode2;
   private static String labelSessionCount;
   private static String labelLevel;
   private static String labelUseOne;
   private static String labelUseCount;
   private static String labelUseAll;
   private static String textStopMessage;
   private static String labelBack;
   private static String captionPrompt;
   private static String captionSecondaryThreshold;
   private static String keyFlagC;
   private static String statusOff;
   private static String statusOn;
   private static String captionFlagB;
   private static String keyFlagH;
   private static String statusFlagHOff;
   private static String statusFlagHOn;
   private static String captionPollInterval;
   private static String captionUseCount;
   private static String keyToggleJ;
   private static String keyFlagK;
   private static String captionBonusLevel;
   private static String captionSessionLimit;
   private static String captionMinWait;
   private static String captionMaxWait;
   private static String keyPanelSet;
   private static String targetName;
   private static String keyRouteFlag;
   private static String keyRoute;
   private static String msgBaseTask;
   private static String msgLoadTask;
   private static String msgPanel;
   private static String msgTaskA;
   private static String msgTaskB;
   private static String keyPollInterval;
   private static String keyMode;
   private static String msgModeChanged;
   private static String captionNewValue;
   private static String prefixLevel;
   private static String keyLevel;
   private static String textCountPrefix;
   private static String suffixCount;
   private static String keyMinWait;
   private static String keyMaxWait;
   private static String keyMaxTicks;

   public static void showModeMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelMode0, 1571));
      menu.addElement(new Button(labelMode1, 1572));
      menu.addElement(new Button(labelMode2, 1573));
      GameScreen.shopPanel.showMenu(menu);
   }

   private static void showUseMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelUseOne, 132));
      menu.addElement(new Button(labelUseCount, 133));
      menu.addElement(new Button(labelUseAll, 134));
      GameScreen.shopPanel.showMenu(menu);
   }

   public static void showMainMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(EventLog.currentState != null ? new Button(labelTargetSelected, 103) : new Button(labelMenuNoSelect, 106));
      menu.addElement(new Button(labelRoutes, 114));
      menu.addElement(new Button(labelAbout, 159));
      menu.addElement(new Button(labelRunScript, 153));
      menu.addElement(new Button(prefixFlagK + (EventLog.flagK ? statusEnabled : statusDisabled), 136));
      menu.addElement(new Button(labelStartModeAlt, 119));
      menu.addElement(new Button(labelStartMode, 118));
      menu.addElement(new Button(labelNameList, 140));
      menu.addElement(new Button(labelWordListMenu, 141));
      menu.addElement(new Button(prefixMinWait + String.valueOf(EventLog.minWaitTime), 151));
      menu.addElement(new Button(prefixMaxWait + String.valueOf(EventLog.maxWaitTime), 152));
      menu.addElement(new Button(EventLog.primaryThreshold > 0 ? prefixPrimaryThreshold + String.valueOf(EventLog.primaryThreshold) : labelPrimaryThreshold, 121));
      menu.addElement(new Button(EventLog.secondaryThreshold > 0 ? prefixSecondaryThreshold + String.valueOf(EventLog.secondaryThreshold) : labelSecondaryThreshold, 122));
      menu.addElement(new Button(prefixFlagC + (EventLog.flagC ? statusEnabled : statusDisabled), 123));
      menu.addElement(new Button(prefixToggleJ + (EventLog.toggleJ ? statusEnabled : statusDisabled), 135));
      menu.addElement(new Button(prefixFlagB + (EventLog.flagB ? statusEnabled : statusDisabled), 124));
      menu.addElement(new Button(prefixPollInterval + EventLog.pollInterval, 126));
      menu.addElement(new Button(Tables.labels[7], 1100068));
      GameScreen.shopPanel.showMenu(menu);
   }

   public boolean handleCommand(int command, Object arg) {
      switch(command) {
      case 99:
         GameState nearUnit;
         if ((nearUnit = World.findUnit(5)) != null && (Math.abs(nearUnit.posX - GameState.getCurrent().posX) > 22 || Math.abs(nearUnit.posY - GameState.getCurrent().posY) > 22)) {
            GameState.setPosition(nearUnit.posX, nearUnit.posY);
         }

         World.getPlayer().setState(4);
         return true;
      case 100:
         showMainMenu();
         return true;
      case 103:
         EventLog.sendChat(textStopMessage);
         EventLog.currentState = null;
         return true;
      case 106:
         SyncList itemsMenu;
         (itemsMenu = new SyncList()).addElement(new Button(labelBack, 107, null));

         for(int i = 0; i < shopItems.size(); ++i) {
            ShopItem item = (ShopItem)shopItems.elementAt(i);
            itemsMenu.addElement(new Button(item.name, 108, item));
         }

         GameScreen.shopPanel.showMenu(itemsMenu);
         return true;
      case 107:
         EventLog.pushPosition(-1, Player.playerId);
         EventLog.sendChat(labelBack);
         return true;
      case 108:
         EventLog.pushPosition(((ShopItem)arg).flags, Player.playerId);
         return true;
      case 109:
         Item trackedItem;
         if ((trackedItem = World.findItem(3)) != null) {
            EventLog.untrackId(trackedItem.info.typeId);
         }

         return true;
      case 110:
         Item ignoredItem;
         if ((ignoredItem = World.findItem(3)) != null) {
            EventLog.addIgnored(ignoredItem.info.typeId);
         }

         return true;
      case 111:
         (new Thread(new ActionTask(World.findItem(3)))).start();
         return true;
      case 114:
         SyncList routesMenu = new SyncList();
         SyncList seenFrames = new SyncList();

         for(int i = 0; i < World.routes.size(); ++i) {
            Route route = (Route)World.routes.elementAt(i);
            if (!seenFrames.contains(route.frame)) {
               seenFrames.addElement(route.frame);
               routesMenu.addElement(new Button(route.frame.title, 115, route));
            }
         }

         GameScreen.shopPanel.showMenu(routesMenu);
         return true;
      case 115:
         Route selectedRoute;
         if ((selectedRoute = (Route)arg) != null) {
            if (Math.abs(selectedRoute.posX - GameState.getCurrent().posX) > 22) {
               GameState.setPosition(selectedRoute.posX, selectedRoute.posY);
            }

            Battle.getInstance().selectTarget(selectedRoute.frame.targetId);
         }

         return true;
      case 118:
         World.getPlayer().savedState = World.getPlayer().currentState;
         World.pendingTicks = 0;
         upgradeRequested = true;
         World.scrollTo(175, 200);
         return true;
      case 119:
         World.getPlayer().savedState = World.getPlayer().currentState;
         World.pendingTicks = 0;
         downgradeRequested = true;
         World.scrollTo(175, 200);
         return true;
      case 120:
         GameState fleeUnit;
         if ((fleeUnit = World.findUnit(13)) != null && (Math.abs(fleeUnit.posX - GameState.getCurrent().posX) > 22 || Math.abs(fleeUnit.posY - GameState.getCurrent().posY) > 22)) {
            GameState.setPosition(fleeUnit.posX, fleeUnit.posY);
         }

         Battle.getInstance().flee();
         return true;
      case 121:
         GameScreen.textDialog.open(labelPrimaryThreshold, new Button(captionPrompt, 1211), 1);
         GameScreen.textDialog.input.setText(String.valueOf(EventLog.primaryThreshold));
         return true;
      case 122:
         GameScreen.textDialog.open(captionSecondaryThreshold, new Button(captionPrompt, 1221), 1);
         GameScreen.textDialog.input.setText(String.valueOf(EventLog.secondaryThreshold));
         return true;
      case 123:
         if (EventLog.flagC) {
            Settings.saveByte(keyFlagC, -1);
            EventLog.sendChat(statusOff);
         } else {
            Settings.saveByte(keyFlagC, 1);
            EventLog.sendChat(statusOn);
         }

         EventLog.flagC = !EventLog.flagC;
         return true;
      case 124:
         if (EventLog.flagB = !EventLog.flagB) {
            GameScreen.textDialog.open(captionFlagB, new Button(captionPrompt, 1241), 0);
            GameScreen.textDialog.input.setText(EventLog.getIntsAsString());
         }

         return true;
      case 125:
         if (EventLog.flagH) {
            Settings.saveByte(keyFlagH, -1);
            EventLog.sendChat(statusFlagHOff);
         } else {
            Settings.saveByte(keyFlagH, 1);
            EventLog.sendChat(statusFlagHOn);
         }

         EventLog.flagH = !EventLog.flagH;
         return true;
      case 126:
         GameScreen.textDialog.open(captionPollInterval, new Button(captionPrompt, 1261), 1);
         GameScreen.textDialog.input.setText(String.valueOf(EventLog.pollInterval));
         return true;
      case 127:
         showTopMenu();
         return true;
      case 128:
         Display.getDisplay(GameMidlet.midlet).setCurrent(new Anchor());
         return true;
      case 131:
         if (GameState.getCurrent().slots[World.selectedSlot].speed > 1) {
            showUseMenu();
         } else {
            Battle.getInstance().useSlot(World.selectedSlot, 1);
         }

         return true;
      case 132:
         Battle.getInstance().useSlot(World.selectedSlot, 1);
         return true;
      case 133:
         GameScreen.textDialog.open(captionUseCount, new Button(captionPrompt, 1331), 1);
         GameScreen.textDialog.input.setText("");
         return true;
      case 134:
         Battle.getInstance().useSlot(World.selectedSlot, GameState.getCurrent().slots[World.selectedSlot].speed);
         return true;
      case 135:
         if (EventLog.toggleJ) {
            Settings.saveByte(keyToggleJ, -1);
         } else {
            Settings.saveByte(keyToggleJ, 1);
         }

         EventLog.toggleJ = !EventLog.toggleJ;
         return true;
      case 136:
         if (EventLog.flagK) {
            Settings.saveByte(keyFlagK, -1);
         } else {
            Settings.saveByte(keyFlagK, 1);
         }

         EventLog.flagK = !EventLog.flagK;
         return true;
      case 137:
         GameState target;
         GameState.setPosition((target = (GameState)World.units.elementAt(World.selectedUnit)).posX, target.posY);
         GameState.getCurrent().currentTarget = target;
         return true;
      case 138:
         WordListEditor.getInstance().showWordList();
         return true;
      case 139:
         FavoritesScreen.getInstance().showItems();
         return true;
      case 140:
         NameListScreen.getInstance().showNameList();
         return true;
      case 141:
         WordListMenu.getInstance().showWordList();
         return true;
      case 143:
         EventLog.track(GameState.getCurrent().slots[World.selectedSlot]);
         return true;
      case 144:
         EventLog.untrack(GameState.getCurrent().slots[World.selectedSlot]);
         return true;
      case 145:
         EventLog.addSlot(EventLog.priorityTypes, GameState.getCurrent().slots[World.selectedSlot].info.typeId);
         return true;
      case 146:
         EventLog.clearSlot(EventLog.priorityTypes, GameState.getCurrent().slots[World.selectedSlot].info.typeId);
         return true;
      case 147:
         EventLog.addSlot(EventLog.ignoredTypes, GameState.getCurrent().slots[World.selectedSlot].info.typeId);
         return true;
      case 148:
         EventLog.clearSlot(EventLog.ignoredTypes, GameState.getCurrent().slots[World.selectedSlot].info.typeId);
         return true;
      case 149:
         GameScreen.textDialog.open(captionBonusLevel, new Button(captionPrompt, 1491), 1);
         GameScreen.textDialog.input.setText("");
         return true;
      case 150:
         GameScreen.textDialog.open(captionSessionLimit, new Button(captionPrompt, 15011), 1);
         GameScreen.textDialog.input.setText("");
         return true;
      case 151:
         GameScreen.textDialog.open(captionMinWait, new Button(captionPrompt, 15111), 1);
         GameScreen.textDialog.input.setText("");
         return true;
      case 152:
         GameScreen.textDialog.open(captionMaxWait, new Button(captionPrompt, 15211), 1);
         GameScreen.textDialog.input.setText("");
         return true;
      case 153:
         (new ScriptRunner()).execute();
         return true;
      case 154:
         Display.getDisplay(GameMidlet.midlet).setCurrent(new Config());
         return true;
      case 155:
         World.getPlayer().setFlag(keyPanelSet, World.findByName(targetName), false);
         return true;
      case 156:
         EventLog.routeFlag = Clock.logAndSend(EventLog.routeFlag, keyRouteFlag, keyRoute);
         return true;
      case 157:
         showModeMenu();
         return true;
      case 158:
         showCountMenu();
         return true;
      case 159:
         Display.getDisplay(GameMidlet.midlet).setCurrent(new AboutForm());
         return true;
      case 1111:
         EventLog.pushState(new BaseTask());
         EventLog.sendChat(msgBaseTask);
         return true;
      case 1112:
         EventLog.pushState(new LoadTask());
         EventLog.sendChat(msgLoadTask);
         return true;
      case 1113:
         EventLog.panel.refresh();
         EventLog.pushState(EventLog.panel);
         EventLog.sendChat(msgPanel);
         return true;
      case 1114:
         EventLog.taskA.run();
         EventLog.pushState(EventLog.taskA);
         EventLog.sendChat(msgTaskA);
         return true;
      case 1115:
         EventLog.taskB.run();
         EventLog.pushState(EventLog.taskB);
         EventLog.sendChat(msgTaskB);
         return true;
      case 1181:
         short[] ignored;
         EventLog.clearSlot(ignored = EventLog.ignoredTypes, ignored[World.selectedSlot]);
         return true;
      case 1182:
         EventLog.compactSlots(EventLog.ignoredTypes);
         return true;
      case 1183:
         EventLog.addSlot(EventLog.ignoredTypes, GameState.getCurrent().slots[World.selectedSlot].info.typeId);
         return true;
      case 1191:
         short[] priority;
         EventLog.clearSlot(priority = EventLog.priorityTypes, priority[World.selectedSlot]);
         return true;
      case 1192:
         EventLog.compactSlots(EventLog.priorityTypes);
         return true;
      case 1193:
         EventLog.addSlot(EventLog.priorityTypes, GameState.getCurrent().slots[World.selectedSlot].info.typeId);
         return true;
      case 1211:
         try {
            EventLog.primaryThreshold = Integer.parseInt(GameScreen.textDialog.input.getText());
         } catch (Exception e) {
         }

         GameScreen.clearSelection();
         return true;
      case 1217:
         showDebugMenu();
         return true;
      case 1221:
         try {
            EventLog.secondaryThreshold = Integer.parseInt(GameScreen.textDialog.input.getText());
         } catch (Exception e) {
         }

         GameScreen.clearSelection();
         return true;
      case 1241:
         EventLog.parseIntArray(GameScreen.textDialog.input.getText());
         GameScreen.clearSelection();
         return true;
      case 1261:
         try {
            EventLog.pollInterval = Integer.parseInt(GameScreen.textDialog.input.getText());
         } catch (Exception e) {
         }

         Settings.saveText(keyPollInterval, String.valueOf(EventLog.pollInterval));
         GameScreen.clearSelection();
         return true;
      case 1272:
         showSettingsMenu();
         return true;
      case 1331:
         int amount = 0;

         try {
            amount = Integer.parseInt(GameScreen.textDialog.input.getText());
         } catch (Exception e) {
         }

         Battle.getInstance().useSlot(World.selectedSlot, amount);
         GameScreen.clearSelection();
         return true;
      case 1491:
         try {
            bonusLevel = Integer.parseInt(GameScreen.textDialog.input.getText());
         } catch (Exception e) {
         }

         GameScreen.clearSelection();
         (new Thread(new WorkerTask(World.findItem(3)))).start();
         return true;
      case 1571:
         EventLog.mode = 0;
         Settings.saveText(keyMode, String.valueOf(EventLog.mode));
         GameScreen.showError(msgModeChanged);
         return true;
      case 1572:
         EventLog.mode = 1;
         Settings.saveText(keyMode, String.valueOf(EventLog.mode));
         GameScreen.showError(msgModeChanged);
         return true;
      case 1573:
         EventLog.mode = 2;
         Settings.saveText(keyMode, String.valueOf(EventLog.mode));
         GameScreen.showError(msgModeChanged);
         return true;
      case 1574:
         GameScreen.textDialog.open(captionNewValue, new Button("", 1577), 1);
         GameScreen.textDialog.input.setText("");
         return true;
      case 1575:
         GameScreen.textDialog.open(labelLevel, new Button("", 1576), 1);
         GameScreen.textDialog.input.setText("");
         return true;
      case 1576:
         EventLog.level = Integer.parseInt(GameScreen.textDialog.input.getText());
         EventLog.sendChat(prefixLevel + EventLog.level);
         Settings.saveText(keyLevel, String.valueOf(EventLog.level));
         GameScreen.clearSelection();
         return true;
      case 1577:
         EventLog.sessionCount = Integer.parseInt(GameScreen.textDialog.input.getText());
         World.getPlayer().setState(38);
         (new Thread(new CountdownTask(EventLog.sessionCount))).start();
         EventLog.sendChat(textCountPrefix + EventLog.sessionCount + suffixCount);
         GameScreen.clearSelection();
         return true;
      case 15011:
         try {
            sessionLimit = Long.parseLong(GameScreen.textDialog.input.getText());
         } catch (Exception e) {
         }

         GameScreen.clearSelection();
         return true;
      case 15111:
         try {
            EventLog.minWaitTime = Long.parseLong(GameScreen.textDialog.input.getText());
         } catch (Exception e) {
         }

         Settings.saveText(keyMinWait, String.valueOf(EventLog.minWaitTime));
         GameScreen.clearSelection();
         return true;
      case 15140:
         GameState.delaySetting = 1;
         return true;
      case 15141:
         GameState.delaySetting = 10;
         return true;
      case 15142:
         GameState.delaySetting = 20;
         return true;
      case 15143:
         GameState.delaySetting = 30;
         return true;
      case 15144:
         GameState.delaySetting = 40;
         return true;
      case 15145:
         GameState.delaySetting = 50;
         return true;
      case 15146:
         GameState.delaySetting = 60;
         return true;
      case 15150:
         GameState.timeLimit = 1;
         return true;
      case 15151:
         GameState.timeLimit = 10;
         return true;
      case 15152:
         GameState.timeLimit = 30;
         return true;
      case 15153:
         GameState.timeLimit = 50;
         return true;
      case 15154:
         GameState.timeLimit = 70;
         return true;
      case 15161:
         GameState.livesCount = 1;
         return true;
      case 15162:
         GameState.livesCount = 2;
         return true;
      case 15163:
         GameState.livesCount = 3;
         return true;
      case 15164:
         GameState.livesCount = 4;
         return true;
      case 15165:
         GameState.livesCount = 5;
         return true;
      case 15166:
         GameState.livesCount = 6;
         return true;
      case 15167:
         GameState.livesCount = 7;
         return true;
      case 15174:
         GameState.difficulty = 5;
         return true;
      case 15175:
         GameState.difficulty = 6;
         return true;
      case 15176:
         GameState.difficulty = 7;
         return true;
      case 15177:
         GameState.difficulty = 8;
         return true;
      case 15178:
         GameState.difficulty = 9;
         return true;
      case 15179:
         GameState.difficulty = 10;
         return true;
      case 15211:
         try {
            EventLog.maxWaitTime = Long.parseLong(GameScreen.textDialog.input.getText());
         } catch (Exception e) {
         }

         Settings.saveText(keyMaxWait, String.valueOf(EventLog.maxWaitTime));
         GameScreen.clearSelection();
         return true;
      case 110020:
         EventLog.reset();
         return true;
      default:
         return false;
      }
   }

   private static void initStrings() {
      labelTargetSelected = decodeString(new byte[]{});
      labelMenuNoSelect = decodeString(new byte[]{});
      labelRoutes = decodeString(new byte[]{});
      labelAbout = decodeString(new byte[]{});
      labelRunScript = decodeString(new byte[]{});
      prefixFlagK = decodeString(new byte[]{});
      statusEnabled = decodeString(new byte[]{});
      statusDisabled = decodeString(new byte[]{});
      labelStartModeAlt = decodeString(new byte[]{});
      labelStartMode = decodeString(new byte[]{});
      labelNameList = decodeString(new byte[]{});
      labelWordListMenu = decodeString(new byte[]{});
      prefixMinWait = decodeString(new byte[]{});
      prefixMaxWait = decodeString(new byte[]{});
      prefixPrimaryThreshold = decodeString(new byte[]{});
      labelPrimaryThreshold = decodeString(new byte[]{});
      prefixSecondaryThreshold = decodeString(new byte[]{});
      labelSecondaryThreshold = decodeString(new byte[]{});
      prefixFlagC = decodeString(new byte[]{});
      prefixToggleJ = decodeString(new byte[]{});
      prefixFlagB = decodeString(new byte[]{});
      prefixPollInterval = decodeString(new byte[]{});
      labelAnchor = decodeString(new byte[]{});
      labelConfig = decodeString(new byte[]{});
      labelFavorites = decodeString(new byte[]{});
      labelWordListEditor = decodeString(new byte[]{});
      labelBaseTask = decodeString(new byte[]{});
      labelLoadTask = decodeString(new byte[]{});
      labelPanel = decodeString(new byte[]{});
      labelTaskA = decodeString(new byte[]{});
      labelTaskB = decodeString(new byte[]{});
      labelCountMenu = decodeString(new byte[]{});
      prefixSessionLimit = decodeString(new byte[]{});
      prefixRoute = decodeString(new byte[]{});
      labelModeMenu = decodeString(new byte[]{});
      labelMode0 = decodeString(new byte[]{});
      labelMode1 = decodeString(new byte[]{});
      labelMode2 = decodeString(new byte[]{});
      labelSessionCount = decodeString(new byte[]{});
      labelLevel = decodeString(new byte[]{});
      labelUseOne = decodeString(new byte[]{});
      labelUseCount = decodeString(new byte[]{});
      labelUseAll = decodeString(new byte[]{});
      textStopMessage = decodeString(new byte[]{});
      labelBack = decodeString(new byte[]{});
      captionPrompt = decodeString(new byte[]{});
      captionSecondaryThreshold = decodeString(new byte[]{});
      keyFlagC = decodeString(new byte[]{});
      statusOff = decodeString(new byte[]{});
      statusOn = decodeString(new byte[]{});
      captionFlagB = decodeString(new byte[]{});
      keyFlagH = decodeString(new byte[]{});
      statusFlagHOff = decodeString(new byte[]{});
      statusFlagHOn = decodeString(new byte[]{});
      captionPollInterval = decodeString(new byte[]{});
      captionUseCount = decodeString(new byte[]{});
      keyToggleJ = decodeString(new byte[]{});
      keyFlagK = decodeString(new byte[]{});
      captionBonusLevel = decodeString(new byte[]{});
      captionSessionLimit = decodeString(new byte[]{});
      captionMinWait = decodeString(new byte[]{});
      captionMaxWait = decodeString(new byte[]{});
      keyPanelSet = decodeString(new byte[]{});
      targetName = decodeString(new byte[]{});
      keyRouteFlag = decodeString(new byte[]{});
      keyRoute = decodeString(new byte[]{});
      msgBaseTask = decodeString(new byte[]{});
      msgLoadTask = decodeString(new byte[]{});
      msgPanel = decodeString(new byte[]{});
      msgTaskA = decodeString(new byte[]{});
      msgTaskB = decodeString(new byte[]{});
      keyPollInterval = decodeString(new byte[]{});
      keyMode = decodeString(new byte[]{});
      msgModeChanged = decodeString(new byte[]{});
      captionNewValue = decodeString(new byte[]{});
      prefixLevel = decodeString(new byte[]{});
      keyLevel = decodeString(new byte[]{});
      textCountPrefix = decodeString(new byte[]{});
      byte[] suffixData = new byte[10];
      suffixData[0] = -45;
      suffixData[1] = 73;
      suffixData[2] = 62;
      suffixData[3] = -60;
      suffixData[4] = 63;
      suffixData[5] = -4;
      suffixData[6] = 87;
      suffixData[7] = -60;
      suffixData[8] = -34;
      suffixCount = decodeString(suffixData);
      keyMinWait = decodeString(new byte[]{});
      keyMaxWait = decodeString(new byte[]{});
      keyMaxTicks = decodeString(new byte[]{});
   }

   public static MenuController getInstance() {
      if (instance == null) {
         instance = new MenuController();
      }

      return instance;
   }

   public static void showSettingsMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelCountMenu, 158));
      menu.addElement(new Button(prefixSessionLimit + sessionLimit + "", 150));
      menu.addElement(new Button(prefixRoute + (EventLog.routeFlag ? statusEnabled : statusDisabled), 156));
      menu.addElement(new Button(labelModeMenu, 157));
      GameScreen.shopPanel.showMenu(menu);
   }

   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{0, -45, -113, -13, 77, 92, -85, 93, -65, 54, 103, -96, 1, 115, 67, 37};

      int index;
      for(index = 0; index < length; ++index) {
         decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      // the last two bytes hold a checksum of the decoded text
      int checksum = 0;
      for(index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public static void showDebugMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelBaseTask, 1111));
      menu.addElement(new Button(labelLoadTask, 1112));
      menu.addElement(new Button(labelPanel, 1113));
      menu.addElement(new Button(labelTaskA, 1114));
      menu.addElement(new Button(labelTaskB, 1115));
      GameScreen.shopPanel.showMenu(menu);
   }

   private static void showTopMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelAnchor, 128));
      menu.addElement(new Button(labelConfig, 154));
      menu.addElement(new Button(labelFavorites, 139));
      menu.addElement(new Button(labelWordListEditor, 138));
      GameScreen.shopPanel.showMenu(menu);
   }

   public static void showCountMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelSessionCount, 1574));
      menu.addElement(new Button(labelLevel + EventLog.level, 1575));
      GameScreen.shopPanel.showMenu(menu);
   }

   static {
      initStrings();
      shopItems = new SyncList();
      upgradeRequested = false;
      downgradeRequested = false;
      bonusLevel = 0;
      sessionLimit = 100L;
      if (Settings.readText(keyMaxTicks) != null) {
         try {
            sessionLimit = Long.parseLong(Settings.readText(keyMaxTicks));
         } catch (Exception e) {
            sessionLimit = 100L;
         }
      }

      new SyncList();
   }
}
