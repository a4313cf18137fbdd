/*
 * Builds the bot's in-game menus as lists of Buttons, each tagged with an integer command code,
 * and hands them to MainCanvas.shopPanel. handleCommand later receives those codes and acts on
 * them. The show methods read static BotController, Game and Player state to build their labels.
 * handleCommand changes that same state, saves some toggles and numbers through RecordStorage,
 * opens forms through Display, starts background threads and sends network actions. Numeric input
 * takes two codes: the first opens MainCanvas.textDialog with a prompt Button carrying a follow-up
 * code, and that follow-up code parses the text field. Every label and storage key comes from
 * decodeString during static initialization.
 */
package game;

import lib.Display;

public class MenuController {
   /**
    * Created lazily by getInstance. handleCommand is the only instance method, and it keeps all of
    * its state in static fields.
    */
   private static MenuController instance;
   /**
    * Set to true by command 118, and downgradeRequested by command 119; nothing in this class
    * clears either flag again.
    */
   public static boolean upgradeRequested;
   public static boolean downgradeRequested;
   /**
    * Written by command 1491 just before a TimedSpawner thread starts; if the typed text is not a
    * valid integer, the previous value stays.
    */
   public static int bonusLevel;
   /**
    * Starts at 100 and may be replaced in the static initializer by the number stored under
    * keyMaxTicks. Command 15011 changes only the value in memory.
    */
   public static long sessionLimit;
   /**
    * Source list for the submenu of command 106; each element is cast to ShopItem there, so only
    * ShopItem objects may be added.
    */
   public static SyncList shopItems;
   /**
    * The string fields from here down are filled once by initStrings, in declaration order, and
    * are read-only afterwards.
    */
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

   /**
    * Mode picker: codes 1571, 1572 and 1573 set BotController.displayMode to 0, 1 and 2 and save
    * the new value.
    */
   public static void showModeMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelMode0, 1571));
      menu.addElement(new Button(labelMode1, 1572));
      menu.addElement(new Button(labelMode2, 1573));
      MainCanvas.shopPanel.setItems(menu);
   }

   /**
    * Reached from command 131 when the selected inventory entry's speed is above 1. Code 132 uses
    * one, 133 asks for an amount, and 134 uses the full speed value.
    */
   private static void showUseMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelUseOne, 132));
      menu.addElement(new Button(labelUseCount, 133));
      menu.addElement(new Button(labelUseAll, 134));
      MainCanvas.shopPanel.setItems(menu);
   }

   /**
    * Labels are built from the current values when the menu is built. The toggle commands in
    * handleCommand do not rebuild the menu, so a changed value appears only after showMainMenu
    * runs again.
    */
   public static void showMainMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(BotController.currentState != null ? new Button(labelTargetSelected, 103) : new Button(labelMenuNoSelect, 106));
      menu.addElement(new Button(labelRoutes, 114));
      menu.addElement(new Button(labelAbout, 159));
      menu.addElement(new Button(labelRunScript, 153));
      menu.addElement(new Button(prefixFlagK + (BotController.flagK ? statusEnabled : statusDisabled), 136));
      menu.addElement(new Button(labelStartModeAlt, 119));
      menu.addElement(new Button(labelStartMode, 118));
      menu.addElement(new Button(labelNameList, 140));
      menu.addElement(new Button(labelWordListMenu, 141));
      menu.addElement(new Button(prefixMinWait + String.valueOf(BotController.minWaitTime), 151));
      menu.addElement(new Button(prefixMaxWait + String.valueOf(BotController.maxWaitTime), 152));
      // The value is shown only when positive; for 0 or a negative number the plain label appears.
      // Either way the button opens the input dialog of command 121.
      menu.addElement(new Button(BotController.primaryThreshold > 0 ? prefixPrimaryThreshold + String.valueOf(BotController.primaryThreshold) : labelPrimaryThreshold, 121));
      menu.addElement(new Button(BotController.secondaryThreshold > 0 ? prefixSecondaryThreshold + String.valueOf(BotController.secondaryThreshold) : labelSecondaryThreshold, 122));
      menu.addElement(new Button(prefixFlagC + (BotController.flagC ? statusEnabled : statusDisabled), 123));
      menu.addElement(new Button(prefixToggleJ + (BotController.toggleJ ? statusEnabled : statusDisabled), 135));
      menu.addElement(new Button(prefixFlagB + (BotController.flagB ? statusEnabled : statusDisabled), 124));
      menu.addElement(new Button(BotController.flagH ? statusFlagHOn : statusFlagHOff, 125));
      menu.addElement(new Button(prefixPollInterval + BotController.pollInterval, 126));
      // Code 1100068 has no case in handleCommand, so that method returns false for it.
      menu.addElement(new Button(StringTable.labels[7], 1100068));
      MainCanvas.shopPanel.setItems(menu);
   }

   /**
    * Returns true for every code listed below and false for any other, so a caller can tell
    * whether the code was handled here.
    */
   public boolean handleCommand(int command, Object arg) {
      switch(command) {
      case 99:
         Player nearUnit;
         // Walks toward unit kind 5 only when it is more than 22 away on either axis. For example,
         // dx=30 triggers the move, while dx=10 and dy=5 do not. The state is set to 4 whether or
         // not a move happened.
         if ((nearUnit = Game.findUnit(5)) != null && (Math.abs(nearUnit.posX - Player.getLocalPlayer().posX) > 22 || Math.abs(nearUnit.posY - Player.getLocalPlayer().posY) > 22)) {
            Player.moveTo(nearUnit.posX, nearUnit.posY);
         }

         Game.getInstance().setState(4);
         return true;
      case 100:
         showMainMenu();
         return true;
      case 103:
         // The stop message is sent before currentState is cleared; the next showMainMenu then
         // shows the no-selection entry.
         BotController.sendChat(textStopMessage);
         BotController.currentState = null;
         return true;
      case 106:
         SyncList itemsMenu;
         (itemsMenu = new SyncList()).addElement(new Button(labelBack, 107, null));

         for(int i = 0; i < shopItems.size(); ++i) {
            ShopItem item = (ShopItem)shopItems.elementAt(i);
            // Each ShopItem is passed as the button argument, and command 108 reads its flags from
            // that argument.
            itemsMenu.addElement(new Button(item.name, 108, item));
         }

         MainCanvas.shopPanel.setItems(itemsMenu);
         return true;
      case 107:
         BotController.pushPosition(-1, Player.playerId);
         BotController.sendChat(labelBack);
         return true;
      case 108:
         BotController.pushPosition(((ShopItem)arg).flags, Player.playerId);
         return true;
      case 109:
         Buff trackedItem;
         // Game.findItem(3) can return null; in that case the command does nothing and still
         // returns true.
         if ((trackedItem = Game.findItem(3)) != null) {
            BotController.untrackId(trackedItem.info.typeId);
         }

         return true;
      case 110:
         Buff ignoredItem;
         if ((ignoredItem = Game.findItem(3)) != null) {
            BotController.addIgnored(ignoredItem.info.typeId);
         }

         return true;
      case 111:
         (new Thread(new RefreshTask(Game.findItem(3)))).start();
         return true;
      case 114:
         SyncList routesMenu = new SyncList();
         // Keeps one button per distinct frame object, taken from the first route in Game.routes
         // order. For example, routes A and B on frame f1 and route C on f2 produce buttons for A
         // and C only.
         SyncList seenFrames = new SyncList();

         for(int i = 0; i < Game.routes.size(); ++i) {
            Route route = (Route)Game.routes.elementAt(i);
            if (!seenFrames.contains(route.frame)) {
               seenFrames.addElement(route.frame);
               routesMenu.addElement(new Button(route.frame.label, 115, route));
            }
         }

         MainCanvas.shopPanel.setItems(routesMenu);
         return true;
      case 115:
         Route selectedRoute;
         if ((selectedRoute = (Route)arg) != null) {
            // Only the x distance decides whether to walk first, unlike commands 99 and 120, which
            // also check y.
            if (Math.abs(selectedRoute.posX - Player.getLocalPlayer().posX) > 22) {
               Player.moveTo(selectedRoute.posX, selectedRoute.posY);
            }

            NetworkClient.getInstance().selectTarget(selectedRoute.frame.targetId);
         }

         return true;
      case 118:
         // Commands 118 and 119 differ only in which flag they raise. Each first copies
         // currentState into savedState and zeroes pendingTicks, then scrolls the view.
         Game.getInstance().savedState = Game.getInstance().currentState;
         Game.pendingTicks = 0;
         upgradeRequested = true;
         Game.scrollTo(175, 200);
         return true;
      case 119:
         Game.getInstance().savedState = Game.getInstance().currentState;
         Game.pendingTicks = 0;
         downgradeRequested = true;
         Game.scrollTo(175, 200);
         return true;
      case 120:
         Player fleeUnit;
         if ((fleeUnit = Game.findUnit(13)) != null && (Math.abs(fleeUnit.posX - Player.getLocalPlayer().posX) > 22 || Math.abs(fleeUnit.posY - Player.getLocalPlayer().posY) > 22)) {
            Player.moveTo(fleeUnit.posX, fleeUnit.posY);
         }

         NetworkClient.getInstance().flee();
         return true;
      case 121:
         // The prompt button carries follow-up code 1211, which parses the field. The field is
         // pre-filled with the current threshold so an unchanged confirm keeps it.
         MainCanvas.textDialog.showMessage(labelPrimaryThreshold, new Button(captionPrompt, 1211), 1);
         MainCanvas.textDialog.field.setText(String.valueOf(BotController.primaryThreshold));
         return true;
      case 122:
         MainCanvas.textDialog.showMessage(captionSecondaryThreshold, new Button(captionPrompt, 1221), 1);
         MainCanvas.textDialog.field.setText(String.valueOf(BotController.secondaryThreshold));
         return true;
      case 123:
         // The byte saved is the state after the flip: when on, -1 is written and the flag becomes
         // false; when off, 1 is written and it becomes true. Commands 125, 135 and 136 follow the
         // same pattern.
         if (BotController.flagC) {
            RecordStorage.saveByte(keyFlagC, -1);
            BotController.sendChat(statusOff);
         } else {
            RecordStorage.saveByte(keyFlagC, 1);
            BotController.sendChat(statusOn);
         }

         BotController.flagC = !BotController.flagC;
         return true;
      case 124:
         // The assignment flips flagB inside the condition. The input dialog opens only when the
         // flag has just turned on; turning it off does nothing else.
         if (BotController.flagB = !BotController.flagB) {
            MainCanvas.textDialog.showMessage(captionFlagB, new Button(captionPrompt, 1241), 0);
            MainCanvas.textDialog.field.setText(BotController.getIntsAsString());
         }

         return true;
      case 125:
         if (BotController.flagH) {
            RecordStorage.saveByte(keyFlagH, -1);
            BotController.sendChat(statusFlagHOff);
         } else {
            RecordStorage.saveByte(keyFlagH, 1);
            BotController.sendChat(statusFlagHOn);
         }

         BotController.flagH = !BotController.flagH;
         return true;
      case 126:
         MainCanvas.textDialog.showMessage(captionPollInterval, new Button(captionPrompt, 1261), 1);
         MainCanvas.textDialog.field.setText(String.valueOf(BotController.pollInterval));
         return true;
      case 127:
         showTopMenu();
         return true;
      case 128:
         Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm());
         return true;
      case 129:
         Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm4());
         return true;
      case 130:
         Display.getDisplay(GameMidlet.instance).setCurrent(new StartGameForm());
         return true;
      case 131:
         // Here speed serves as the count that can be used: above 1 shows the use menu, otherwise
         // exactly one is used at once.
         if (Player.getLocalPlayer().inventory[Game.selectedSlot].speed > 1) {
            showUseMenu();
         } else {
            NetworkClient.getInstance().useSlot(Game.selectedSlot, 1);
         }

         return true;
      case 132:
         NetworkClient.getInstance().useSlot(Game.selectedSlot, 1);
         return true;
      case 133:
         MainCanvas.textDialog.showMessage(captionUseCount, new Button(captionPrompt, 1331), 1);
         MainCanvas.textDialog.field.setText("");
         return true;
      case 134:
         NetworkClient.getInstance().useSlot(Game.selectedSlot, Player.getLocalPlayer().inventory[Game.selectedSlot].speed);
         return true;
      case 135:
         if (BotController.toggleJ) {
            RecordStorage.saveByte(keyToggleJ, -1);
         } else {
            RecordStorage.saveByte(keyToggleJ, 1);
         }

         BotController.toggleJ = !BotController.toggleJ;
         return true;
      case 136:
         if (BotController.flagK) {
            RecordStorage.saveByte(keyFlagK, -1);
         } else {
            RecordStorage.saveByte(keyFlagK, 1);
         }

         BotController.flagK = !BotController.flagK;
         return true;
      case 137:
         Player target;
         // selectedUnit indexes Game.players directly. The local player walks to that unit and
         // then takes it as target.
         Player.moveTo((target = (Player)Game.players.elementAt(Game.selectedUnit)).posX, target.posY);
         Player.getLocalPlayer().target = target;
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
         BotController.track(Player.getLocalPlayer().inventory[Game.selectedSlot]);
         return true;
      case 144:
         BotController.untrack(Player.getLocalPlayer().inventory[Game.selectedSlot]);
         return true;
      case 145:
         // Commands 145 to 148 add or clear the selected inventory entry's typeId in priorityTypes
         // or ignoredTypes.
         BotController.addSlot(BotController.priorityTypes, Player.getLocalPlayer().inventory[Game.selectedSlot].info.typeId);
         return true;
      case 146:
         BotController.clearSlot(BotController.priorityTypes, Player.getLocalPlayer().inventory[Game.selectedSlot].info.typeId);
         return true;
      case 147:
         BotController.addSlot(BotController.ignoredTypes, Player.getLocalPlayer().inventory[Game.selectedSlot].info.typeId);
         return true;
      case 148:
         BotController.clearSlot(BotController.ignoredTypes, Player.getLocalPlayer().inventory[Game.selectedSlot].info.typeId);
         return true;
      case 149:
         MainCanvas.textDialog.showMessage(captionBonusLevel, new Button(captionPrompt, 1491), 1);
         MainCanvas.textDialog.field.setText("");
         return true;
      case 150:
         MainCanvas.textDialog.showMessage(captionSessionLimit, new Button(captionPrompt, 15011), 1);
         MainCanvas.textDialog.field.setText("");
         return true;
      case 151:
         MainCanvas.textDialog.showMessage(captionMinWait, new Button(captionPrompt, 15111), 1);
         MainCanvas.textDialog.field.setText("");
         return true;
      case 152:
         MainCanvas.textDialog.showMessage(captionMaxWait, new Button(captionPrompt, 15211), 1);
         MainCanvas.textDialog.field.setText("");
         return true;
      case 153:
         (new OptionsForm()).show();
         return true;
      case 154:
         Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm2());
         return true;
      case 155:
         // Uses the unit found by targetName as the value for keyPanelSet.
         Game.getInstance().setFlag(keyPanelSet, Game.findByName(targetName), false);
         return true;
      case 156:
         // logAndSend returns the new flag value, which replaces routeFlag.
         BotController.routeFlag = GameHelper.logAndSend(BotController.routeFlag, keyRouteFlag, keyRoute);
         return true;
      case 157:
         showModeMenu();
         return true;
      case 158:
         showCountMenu();
         return true;
      case 159:
         Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm3());
         return true;
      case 1111:
         BotController.pushState(new ActionTask());
         BotController.sendChat(msgBaseTask);
         return true;
      case 1112:
         BotController.pushState(new ActionState());
         BotController.sendChat(msgLoadTask);
         return true;
      case 1113:
         // The shared panel instance is finished before it is pushed. Commands 1114 and 1115
         // likewise run taskA or taskB once before pushing it.
         BotController.panel.finish();
         BotController.pushState(BotController.panel);
         BotController.sendChat(msgPanel);
         return true;
      case 1114:
         BotController.taskA.run();
         BotController.pushState(BotController.taskA);
         BotController.sendChat(msgTaskA);
         return true;
      case 1115:
         BotController.taskB.run();
         BotController.pushState(BotController.taskB);
         BotController.sendChat(msgTaskB);
         return true;
      case 1181:
         short[] ignored;
         // Here selectedSlot indexes the ignoredTypes array itself rather than the inventory, and
         // the type stored at that index is cleared. Command 1191 does the same for priorityTypes.
         BotController.clearSlot(ignored = BotController.ignoredTypes, ignored[Game.selectedSlot]);
         return true;
      case 1182:
         BotController.compactSlots(BotController.ignoredTypes);
         return true;
      case 1183:
         BotController.addSlot(BotController.ignoredTypes, Player.getLocalPlayer().inventory[Game.selectedSlot].info.typeId);
         return true;
      case 1191:
         short[] priority;
         BotController.clearSlot(priority = BotController.priorityTypes, priority[Game.selectedSlot]);
         return true;
      case 1192:
         BotController.compactSlots(BotController.priorityTypes);
         return true;
      case 1193:
         BotController.addSlot(BotController.priorityTypes, Player.getLocalPlayer().inventory[Game.selectedSlot].info.typeId);
         return true;
      case 1211:
         try {
            // A parse failure leaves the old value unchanged; the dialog selection is cleared
            // either way.
            BotController.primaryThreshold = Integer.parseInt(MainCanvas.textDialog.field.getText());
         } catch (Exception e) {
         }

         MainCanvas.clearSelection();
         return true;
      case 1217:
         showDebugMenu();
         return true;
      case 1221:
         try {
            BotController.secondaryThreshold = Integer.parseInt(MainCanvas.textDialog.field.getText());
         } catch (Exception e) {
         }

         MainCanvas.clearSelection();
         return true;
      case 1241:
         // The raw text goes to parseIntArray, which handles the list format itself.
         BotController.parseIntArray(MainCanvas.textDialog.field.getText());
         MainCanvas.clearSelection();
         return true;
      case 1261:
         try {
            BotController.pollInterval = Integer.parseInt(MainCanvas.textDialog.field.getText());
         } catch (Exception e) {
         }

         // Saving happens even after a failed parse, so the unchanged value is written back.
         RecordStorage.saveText(keyPollInterval, String.valueOf(BotController.pollInterval));
         MainCanvas.clearSelection();
         return true;
      case 1272:
         showSettingsMenu();
         return true;
      case 1331:
         // Defaults to 0, so text that cannot be parsed still sends useSlot with an amount of 0.
         int amount = 0;

         try {
            amount = Integer.parseInt(MainCanvas.textDialog.field.getText());
         } catch (Exception e) {
         }

         NetworkClient.getInstance().useSlot(Game.selectedSlot, amount);
         MainCanvas.clearSelection();
         return true;
      case 1491:
         try {
            bonusLevel = Integer.parseInt(MainCanvas.textDialog.field.getText());
         } catch (Exception e) {
         }

         MainCanvas.clearSelection();
         (new Thread(new TimedSpawner(Game.findItem(3)))).start();
         return true;
      case 1571:
         BotController.displayMode = 0;
         // The mode is saved as decimal text, for example "2" for code 1573.
         RecordStorage.saveText(keyMode, String.valueOf(BotController.displayMode));
         MainCanvas.showError(msgModeChanged);
         return true;
      case 1572:
         BotController.displayMode = 1;
         RecordStorage.saveText(keyMode, String.valueOf(BotController.displayMode));
         MainCanvas.showError(msgModeChanged);
         return true;
      case 1573:
         BotController.displayMode = 2;
         RecordStorage.saveText(keyMode, String.valueOf(BotController.displayMode));
         MainCanvas.showError(msgModeChanged);
         return true;
      case 1574:
         // Opens the session-count prompt, whose button leads to command 1577; command 1575
         // likewise leads to 1576 for the level.
         MainCanvas.textDialog.showMessage(captionNewValue, new Button("", 1577), 1);
         MainCanvas.textDialog.field.setText("");
         return true;
      case 1575:
         MainCanvas.textDialog.showMessage(labelLevel, new Button("", 1576), 1);
         MainCanvas.textDialog.field.setText("");
         return true;
      case 1576:
         try {
            BotController.level = Integer.parseInt(MainCanvas.textDialog.field.getText());
         } catch (Exception e) {
         }

         // The level is sent in chat and saved even when parsing failed, so the old value is
         // repeated.
         BotController.sendChat(prefixLevel + BotController.level);
         RecordStorage.saveText(keyLevel, String.valueOf(BotController.level));
         MainCanvas.clearSelection();
         return true;
      case 1577:
         try {
            BotController.sessionCount = Integer.parseInt(MainCanvas.textDialog.field.getText());
         } catch (Exception e) {
         }

         // The game state is set to 38 before the countdown thread starts with the parsed count.
         Game.getInstance().setState(38);
         (new Thread(new CountdownTask(BotController.sessionCount))).start();
         BotController.sendChat(textCountPrefix + BotController.sessionCount + suffixCount);
         MainCanvas.clearSelection();
         return true;
      case 15011:
         try {
            sessionLimit = Long.parseLong(MainCanvas.textDialog.field.getText());
         } catch (Exception e) {
         }

         MainCanvas.clearSelection();
         return true;
      case 15111:
         try {
            BotController.minWaitTime = Long.parseLong(MainCanvas.textDialog.field.getText());
         } catch (Exception e) {
         }

         RecordStorage.saveText(keyMinWait, String.valueOf(BotController.minWaitTime));
         MainCanvas.clearSelection();
         return true;
      case 15140:
         // Fixed choices: codes 15140 to 15146 give delaySetting values 1, 10, 20, 30, 40, 50 and
         // 60.
         Player.delaySetting = 1;
         return true;
      case 15141:
         Player.delaySetting = 10;
         return true;
      case 15142:
         Player.delaySetting = 20;
         return true;
      case 15143:
         Player.delaySetting = 30;
         return true;
      case 15144:
         Player.delaySetting = 40;
         return true;
      case 15145:
         Player.delaySetting = 50;
         return true;
      case 15146:
         Player.delaySetting = 60;
         return true;
      case 15150:
         // Codes 15150 to 15154 give timeLimit values 1, 10, 30, 50 and 70.
         Player.timeLimit = 1;
         return true;
      case 15151:
         Player.timeLimit = 10;
         return true;
      case 15152:
         Player.timeLimit = 30;
         return true;
      case 15153:
         Player.timeLimit = 50;
         return true;
      case 15154:
         Player.timeLimit = 70;
         return true;
      case 15161:
         // Each livesCount is the code minus 15160; for example, 15163 gives 3.
         Player.livesCount = 1;
         return true;
      case 15162:
         Player.livesCount = 2;
         return true;
      case 15163:
         Player.livesCount = 3;
         return true;
      case 15164:
         Player.livesCount = 4;
         return true;
      case 15165:
         Player.livesCount = 5;
         return true;
      case 15166:
         Player.livesCount = 6;
         return true;
      case 15167:
         Player.livesCount = 7;
         return true;
      case 15174:
         // Each difficulty is the code minus 15169; for example, 15174 gives 5 and 15179 gives 10.
         Player.difficulty = 5;
         return true;
      case 15175:
         Player.difficulty = 6;
         return true;
      case 15176:
         Player.difficulty = 7;
         return true;
      case 15177:
         Player.difficulty = 8;
         return true;
      case 15178:
         Player.difficulty = 9;
         return true;
      case 15179:
         Player.difficulty = 10;
         return true;
      case 15211:
         try {
            BotController.maxWaitTime = Long.parseLong(MainCanvas.textDialog.field.getText());
         } catch (Exception e) {
         }

         RecordStorage.saveText(keyMaxWait, String.valueOf(BotController.maxWaitTime));
         MainCanvas.clearSelection();
         return true;
      case 110020:
         BotController.reset();
         return true;
      default:
         return false;
      }
   }

   /**
    * Must run before any menu is built or any stored value is read. The static initializer calls
    * it first, so keyMaxTicks is ready for the sessionLimit lookup. Any input whose check fails
    * yields an empty label.
    */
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
      // The bytes are set one by one; decodeString treats the last two array entries as the stored
      // checksum.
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

   /**
    * Creates the single instance on the first call and returns the same object afterwards.
    */
   public static MenuController getInstance() {
      if (instance == null) {
         instance = new MenuController();
      }

      return instance;
   }

   /**
    * Codes 1514 to 1517 have no case in handleCommand, so selecting them returns false there.
    */
   public static void showSettingsMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelCountMenu, 158));
      // Appending "" turns the long into text; the label shows the value held in memory.
      menu.addElement(new Button(prefixSessionLimit + sessionLimit + "", 150));
      menu.addElement(new Button(prefixRoute + (BotController.routeFlag ? statusEnabled : statusDisabled), 156));
      menu.addElement(new Button(labelModeMenu, 157));
      menu.addElement(new Button("", 1514));
      menu.addElement(new Button("", 1515));
      menu.addElement(new Button("", 1516));
      menu.addElement(new Button("", 1517));
      MainCanvas.shopPanel.setItems(menu);
   }

   /**
    * Decodes each input byte except the last two. For index i, the byte is XORed with (i*13 & 255)
    * and with key[(i*7+3) & 15], then key[i & 15] is subtracted and the result masked to 8 bits.
    * For example, at i=2 the XOR uses 26 and key[1], and the subtraction uses key[2]. A
    * 31-multiplier hash of the result, kept to 16 bits, must equal the big-endian value of the
    * final two bytes. Otherwise, and on any runtime or charset error, the method returns an empty
    * string.
    */
   private static String decodeString(byte[] data) { try {
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{0, -45, -113, -13, 77, 92, -85, 93, -65, 54, 103, -96, 1, 115, 67, 37};

      int index;
      for(index = 0; index < length; ++index) {
         // Each term is masked with 255 so that sign extension of Java bytes cannot leak into the
         // XOR or the subtraction.
         decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      // the last two bytes hold a checksum of the decoded text
      int checksum = 0;
      for(index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      // The high checksum byte comes first.
      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            // The decoded bytes are read as UTF-8.
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   } catch (RuntimeException failSoft) { return ""; }
   }

   /**
    * Codes 1111 to 1115 push a task or state onto BotController and send a chat message; code
    * 110020 resets BotController.
    */
   public static void showDebugMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelBaseTask, 1111));
      menu.addElement(new Button(labelLoadTask, 1112));
      menu.addElement(new Button(labelPanel, 1113));
      menu.addElement(new Button(labelTaskA, 1114));
      menu.addElement(new Button(labelTaskB, 1115));
      menu.addElement(new Button("", 110020));
      MainCanvas.shopPanel.setItems(menu);
   }

   /**
    * Code 128 opens SettingsForm, 154 opens SettingsForm2, 129 opens SettingsForm4 and 130 opens
    * StartGameForm; 139 and 138 show the favorites and word-list editor screens.
    */
   private static void showTopMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelAnchor, 128));
      menu.addElement(new Button(labelConfig, 154));
      menu.addElement(new Button("", 129));
      menu.addElement(new Button("", 130));
      menu.addElement(new Button(labelFavorites, 139));
      menu.addElement(new Button(labelWordListEditor, 138));
      MainCanvas.shopPanel.setItems(menu);
   }

   /**
    * The level entry shows the current BotController.level appended to its label.
    */
   public static void showCountMenu() {
      SyncList menu;
      (menu = new SyncList()).addElement(new Button(labelSessionCount, 1574));
      menu.addElement(new Button(labelLevel + BotController.level, 1575));
      MainCanvas.shopPanel.setItems(menu);
   }

   static {
      // Runs first because keyMaxTicks, read below, is set by initStrings.
      initStrings();
      shopItems = new SyncList();
      upgradeRequested = false;
      downgradeRequested = false;
      bonusLevel = 0;
      sessionLimit = 100L;
      // A stored value that is present but not a number falls back to 100, the same as when
      // nothing is stored.
      if (RecordStorage.readText(keyMaxTicks) != null) {
         try {
            sessionLimit = Long.parseLong(RecordStorage.readText(keyMaxTicks));
         } catch (Exception e) {
            sessionLimit = 100L;
         }
      }

      new SyncList();
   }
}
