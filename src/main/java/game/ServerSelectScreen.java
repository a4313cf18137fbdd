/*
 * Shows the start menu for choosing how to log in and which server to use. `show` lays out a
 * centred panel and builds three or four rows, four when `currentServer` or `pendingServer` is
 * non-empty. `handleInput` moves `selectedIndex` by keys or taps and fires the `Button` at the
 * same index in `menuItems[0]` or `menuItems[1]`, matching the row layout. Those buttons call back
 * into `handleAction` with commands 1000 to 1003, confirmation commands 10001 and 10004, or 20000
 * plus a server index. Static account and server fields are loaded from and saved to
 * `RecordStorage` under keys held in the `encodedText` fields.
 */
package game;

public final class ServerSelectScreen extends GameScreen2 implements Listener {

   /**
    * Moved into `pendingName` when `pendingServer` is promoted, then reset to "".
    */
   public static String nextName;
   /**
    * "" means none. `saveAccount` stores its `user` argument here, and it is persisted under
    * `encodedText2`.
    */
   public static String currentServer;
   private static Button optionsMenuItem;
   /**
    * When non-empty, it is shown on row 0 ahead of `currentServer` and is copied into
    * `currentServer` by commands 1003 and 10001.
    */
   public static String pendingServer;
   private static Button exitMenuItem;
   private static String encodedText1;
   private static String encodedText2;
   private int width;
   private int height;
   private static String[] menuLabels;
   private int originX;
   public static String pendingName;
   private int originY;
   private static String encodedText3;
   private static Button switchMenuItem;
   private static String encodedText4;
   private static String encodedText5;
   /**
    * Row 0 pairs with the three-label layout (commands 1000, 1001, 1002). Row 1 pairs with the
    * four-label layout, adding 1003 in front so each index matches its label.
    */
   private static Button[][] menuItems;
   private static String encodedText6;
   private static String encodedText7;
   /**
    * -1 means nothing highlighted, which is where touch devices start. Non-touch devices start at
    * 0.
    */
   private int selectedIndex = -1;
   private static String encodedText8;
   private static int savedServerIndex;
   private static Button loginMenuItem;

   public static void restoreSavedServer() {
      // The stored byte is accepted only within `0..serverNames.length-1`; anything else falls
      // back to server 0. `selectServer` then writes the chosen index back.
      if((savedServerIndex = RecordStorage.readByte(encodedText3)) >= 0 && savedServerIndex <= GameMidlet.serverNames.length - 1) {
         selectServer(savedServerIndex);
      } else {
         selectServer(0);
      }

   }

   private void leaveServer() {
      if(!NetworkClient2.getInstance().connected) {
         // The title is updated only when there is no live connection.
         MainCanvas.updateTitle(5);
      }

      MainCanvas.showDefaultMessage();
   }

   private static void initEncodedTexts() {
      encodedText3 = decodeString(new byte[]{});
      encodedText8 = decodeString(new byte[]{});
      encodedText1 = decodeString(new byte[]{});
      encodedText6 = decodeString(new byte[]{});
      byte[] encoded = new byte[]{-2, -113, -120, -109, -11, 0, 51};
      encoded[4] = -11;
      encoded[6] = 51;
      encodedText5 = decodeString(encoded);
      encodedText7 = decodeString(new byte[]{});
      encodedText2 = decodeString(new byte[]{});
      encodedText4 = decodeString(new byte[]{});
   }

   public final void handleInput() {
      // Keys 2 or 4 move up and win if pressed together with 8 or 6. Both directions wrap; with
      // four rows, moving down from 3 gives 0.
      if(!MainCanvas.keyPressed[2] && !MainCanvas.keyPressed[4]) {
         if(MainCanvas.keyPressed[8] || MainCanvas.keyPressed[6]) {
            ++this.selectedIndex;
            if(this.selectedIndex > menuLabels.length - 1) {
               this.selectedIndex = 0;
            }
         }
      } else {
         --this.selectedIndex;
         if(this.selectedIndex < 0) {
            this.selectedIndex = menuLabels.length - 1;
         }
      }

      // The hit area starts 45 px below `originY`, with a 35 px row pitch. For example, pointerY =
      // originY + 120 gives row 75 / 35 = 2. The 170 px height can yield row 4, which the bounds
      // checks below reject.
      if(MainCanvas.releasePending && MainCanvas.isPointerInArea(this.originX + 10, this.originY + 45, this.width - 10, 170)) {
         if(MainCanvas.tapPending) {
            this.selectedIndex = (MainCanvas.pointerY - (this.originY + 45)) / 35;
         }

         // Chooses between the three-row and four-row button set using the same test that built
         // `menuLabels`.
         if(currentServer.equals("") && pendingServer.equals("")) {
            if(this.selectedIndex >= 0 && this.selectedIndex < menuItems[0].length) {
               menuItems[0][this.selectedIndex].fire();
            }
         } else if(this.selectedIndex >= 0 && this.selectedIndex < menuItems[1].length) {
            menuItems[1][this.selectedIndex].fire();
         }
      }

      super.handleInput();
      // Keys are cleared after the superclass has seen them, so each press acts for one frame
      // only.
      MainCanvas.clearKeys();
   }

   public final void render(ScaledGraphics g) {
      g.setColor(0);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      MainCanvas.drawBackground(g);
      g.drawImage(AccountScreen.badgeImage, MainCanvas.screenCenterX - AccountScreen.badgeImage.getWidth() / 2, this.originY + 10 - AccountScreen.badgeImage.getHeight() / 2, 0);
      // Without touch input, the shop panel always has a selection, defaulting to its first entry.
      if(!MainCanvas.touchDevice && MainCanvas.shopPanel.selectedIndex == -1) {
         MainCanvas.shopPanel.selectedIndex = 0;
      }

      int top = this.originY + 50;

      for(int row = 0; row < menuLabels.length; ++row) {
         g.setColor(DialogRenderer.colorDeep);
         // Each row is a 28 px box on a 35 px pitch. The focus fill and frame are drawn over the
         // selected one.
         g.fillRect(this.originX + 10, top + row * 35, this.width - 20, 28);
         DialogRenderer.drawFrame(this.originX + 10, top + row * 35, this.width - 20, 28, g);
         if(row == this.selectedIndex) {
            g.setColor(DialogRenderer.colorFocus);
            g.fillRect(this.originX + 10, top + row * 35, this.width - 20, 28);
            DialogRenderer.drawFrame(this.originX + 10, top + row * 35, this.width - 20, 28, g);
         }

         if(row < menuLabels.length) {
            // In the three-row layout, row 2 appends the saved server name. In the four-row layout
            // that suffix moves to row 3.
            if(currentServer.equals("") && pendingServer.equals("")) {
               if(row == 2) {
                  String serverName = GameMidlet.serverNames[savedServer()];
                  Sender.fontF.drawText(g, menuLabels[row] + serverName, this.originX + this.width / 2, top + row * 35 + 8, 2);
               } else {
                  Sender.fontF.drawText(g, menuLabels[row], this.originX + this.width / 2, top + row * 35 + 8, 2);
               }
            } else if(row == 0) {
               // Row 0 appends `pendingServer` if set. Otherwise it appends `currentServer`,
               // unless that starts with `encodedText6`, in which case nothing is appended.
               Sender.fontF.drawText(g, menuLabels[row] + (!pendingServer.equals("")?": " + pendingServer:(currentServer.startsWith(encodedText6)?"":": " + currentServer)), this.originX + this.width / 2, top + row * 35 + 8, 2);
            } else if(row == 3) {
               String serverName = GameMidlet.serverNames[savedServer()];
               Sender.fontF.drawText(g, menuLabels[row] + serverName, this.originX + this.width / 2, top + row * 35 + 8, 2);
            } else {
               Sender.fontF.drawText(g, menuLabels[row], this.originX + this.width / 2, top + row * 35 + 8, 2);
            }
         }
      }

      if(MainCanvas.currentOverlay == null) {
         // The soft-key slots are hidden while an overlay is shown.
         DialogRenderer.drawSlots(g, leftButton, centerButton, rightButton);
      }

      super.render(g);
   }

   private static int savedServer() {
      // Invalid or out-of-range stored values fall back to index 0, so it is always safe to use as
      // an index into `serverNames`.
      int index = RecordStorage.readByte(encodedText3);
      return index >= 0 && index < GameMidlet.serverNames.length ? index : 0;
   }

   public static void selectServer(int serverIndex) {
      // A live connection is reset first, so the next connect uses the newly copied address, host
      // and port. `serverMenuIndexes` maps the server index to its row in the shop panel.
      if(NetworkClient2.getInstance().isConnected()) {
         NetworkClient2.getInstance().reset();
      }

      savedServerIndex = serverIndex;
      RecordStorage.saveByte(encodedText3, serverIndex);
      GameMidlet.serverAddress = GameMidlet.serverAddresses[savedServerIndex];
      GameMidlet.serverHost = GameMidlet.serverHosts[savedServerIndex];
      GameMidlet.serverPort = GameMidlet.serverPorts[savedServerIndex];
      StringTable.loadLanguage(0);
      MainCanvas.shopPanel.selectedIndex = GameMidlet.serverMenuIndexes[savedServerIndex];
   }

   public final void onExit() {
      // Makes the centre soft key fire the highlighted row's button. It is left unchanged when
      // `selectedIndex` is -1.
      if(currentServer.equals("") && pendingServer.equals("")) {
         if(this.selectedIndex >= 0 && this.selectedIndex < menuItems[0].length) {
            centerButton = menuItems[0][this.selectedIndex];
         }
      } else if(this.selectedIndex >= 0 && this.selectedIndex < menuItems[1].length) {
         centerButton = menuItems[1][this.selectedIndex];
      }

      // The camera drifts one unit per exit and wraps to 100 past `screenWidth * 3 + 100`. For
      // example, 240 px wide wraps after 820.
      ++Game.cameraX;
      if(Game.cameraX > MainCanvas.screenWidth * 3 + 100) {
         Game.cameraX = 100;
      }

      super.onExit();
   }

   public final void handleAction(int command, Object data) {
      // Commands from the list built in case 1002 carry the server as `command - 20000`, so 20002
      // picks server 2. This path sets the panel selection to the raw index and leaves
      // `savedServerIndex` and the language untouched, unlike `selectServer`.
      if(command >= 20000) {
         if(NetworkClient2.getInstance().isConnected()) {
            NetworkClient2.getInstance().reset();
         }

         int serverIndex = command - 20000;
         MainCanvas.shopPanel.active = false;
         GameMidlet.serverAddress = GameMidlet.serverAddresses[serverIndex];
         GameMidlet.serverHost = GameMidlet.serverHosts[serverIndex];
         GameMidlet.serverPort = GameMidlet.serverPorts[serverIndex];
         RecordStorage.saveByte(encodedText3, serverIndex);
         MainCanvas.shopPanel.selectedIndex = serverIndex;
      } else {
         switch(command) {
         case 1000:
            // When `canChangeServer` holds and `currentServer` is set, a warning dialog asks
            // first; confirming sends 10001 and cancelling sends 8882 to the canvas. Otherwise
            // login with "-1" happens at once.
            if(canChangeServer() && !currentServer.equals("")) {
               MainCanvas.showDialog(StringTable.textWarning, new Button(StringTable.textPlay, this, 10001, null), new Button(StringTable.textCancel, MainCanvas.instance, 8882, null));
            } else {
               this.leaveServer();
               NetworkClient.getInstance().login("-1", encodedText5, encodedText7);
            }
            break;
         case 1001:
            // Goes straight to `playerData` unless `canChangeServer` holds, `currentServer` is set
            // and there is no `pendingServer`; in that case confirmation 10004 is required.
            if(!canChangeServer() || currentServer.equals("") || !pendingServer.equals("")) {
               MainCanvas.playerData.show();
            } else {
               MainCanvas.showDialog(StringTable.textWarning, new Button(StringTable.textConfirm, this, 10004, null), new Button(StringTable.textCancel, MainCanvas.instance, 8882, null));
            }
            break;
         case 1002:
            ServerSelectScreen screen = this;
            SyncList serverList = new SyncList();

            // One button per server, with command `20000 + index`, fills the shop panel.
            for(int index = 0; index < GameMidlet.serverNames.length; ++index) {
               serverList.addElement(new Button(GameMidlet.serverNames[index], screen, index + 20000, null));
            }

            MainCanvas.shopPanel.setItems(serverList);
            // The saved server is preselected only on non-touch devices when a stored value other
            // than -1 exists.
            if(RecordStorage.readByte(encodedText3) != -1 && !MainCanvas.touchDevice) {
               MainCanvas.shopPanel.selectedIndex = GameMidlet.serverMenuIndexes[savedServer()];
            }
            break;
         case 1003:
            this.leaveServer();
            // A pending server is promoted and persisted before the login, so the login below uses
            // the new values.
            if(!pendingServer.equals("")) {
               currentServer = pendingServer;
               pendingName = nextName;
               pendingServer = "";
               nextName = "";
               RecordStorage.saveText(encodedText2, currentServer);
               RecordStorage.saveText(encodedText4, pendingName);
            }

            NetworkClient.getInstance().login(currentServer, pendingName, encodedText7);
            break;
         case 10001:
            this.leaveServer();
            // Logs in with "-1" before the pending values are promoted, so the promotion changes
            // only what is stored for later.
            NetworkClient.getInstance().login("-1", encodedText5, encodedText7);
            if(!pendingServer.equals("")) {
               currentServer = pendingServer;
               pendingName = nextName;
               pendingServer = "";
               nextName = "";
               RecordStorage.saveText(encodedText2, currentServer);
               RecordStorage.saveText(encodedText4, pendingName);
            }
            break;
         case 10004:
            // The confirmation dialog is dismissed before the player data is shown.
            MainCanvas.currentOverlay = null;
            MainCanvas.playerData.show();
         }
      }

   }

   // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
   private static String decodeString(byte[] encoded) { try {
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      int index;
      for(index = 0; index < length; ++index) {
         decoded[index] = (byte)((encoded[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   } catch (RuntimeException failSoft) { return ""; }
   }

   public static String generateRandomId() {
      // Builds twelve characters, each the decimal string of `randomRange(0, 9)`. `show` stores
      // the result once under `encodedText1` when that record is missing.
      String id = "";

      for(int i = 0; i < 12; ++i) {
         String digit = Integer.toString(MathUtil.randomRange(0, 9));
         id = id + digit;
      }

      return id;
   }

   public final void show() {
      Game.viewHeight = MainCanvas.screenHeight;
      // Level 2 is swapped for level 0 on entry; otherwise the level chosen on the previous `show`
      // is loaded.
      if(MainCanvas.levelId == 2) {
         MainCanvas.loadLevel(0);
      } else {
         MainCanvas.loadLevel(Config.currentLevel);
      }

      super.show();
      if(Game.target != null) {
         Game.target = null;
      }

      // Picks the level for the next visit as millis % 9, giving 0 to 8, with 5 and 6 mapped to 4.
      // For example, a remainder of 6 gives 4.
      Config.currentLevel = (byte)(int)(System.currentTimeMillis() % 9L);
      if(Config.currentLevel == 5 || Config.currentLevel == 6) {
         Config.currentLevel = 4;
      }

      Game.setBackgroundEnabled(true);
      Game.cameraX = 100;
      // The panel is 170x175, or 126x160 on 128-wide or up to 208-tall screens. It is centred and
      // raised 10 px on screens up to 250 tall. At 240x320 the origin is (35, 73).
      this.width = 170;
      this.height = 175;
      if(MainCanvas.screenWidth == 128 || MainCanvas.screenHeight <= 208) {
         this.width = 126;
         this.height = 160;
      }

      this.originX = MainCanvas.screenWidth / 2 - this.width / 2;
      this.originY = MainCanvas.screenHeight / 2 - this.height / 2;
      if(MainCanvas.screenHeight <= 250) {
         this.originY -= 10;
      }

      rightButton = new Button(encodedText8, MainCanvas.instance, 8885, null);
      leftButton = null;
      this.selectedIndex = -1;
      if(!MainCanvas.touchDevice) {
         this.selectedIndex = 0;
      }

      if(MainCanvas.touchDevice && MainCanvas.screenWidth >= 320) {
         rightButton.x = MainCanvas.screenWidth / 2 + 88;
      }

      // The buttons are created once and cached in static fields, so their text is fixed by the
      // touch setting at the first `show`. `reset` does not clear them.
      if(optionsMenuItem == null) {
         optionsMenuItem = new Button(MainCanvas.touchDevice?"":StringTable.textSelect, this, 1000, null);
         loginMenuItem = new Button(MainCanvas.touchDevice?"":StringTable.textSelect, this, 1001, null);
         exitMenuItem = new Button(MainCanvas.touchDevice?"":StringTable.textSelect, this, 1002, null);
         switchMenuItem = new Button(MainCanvas.touchDevice?"":StringTable.textSelect, this, 1003, null);
         menuItems = new Button[][]{{optionsMenuItem, loginMenuItem, exitMenuItem}, {switchMenuItem, optionsMenuItem, loginMenuItem, exitMenuItem}};
      }

      // The labels are rebuilt on every `show`, so a change to the account fields takes effect on
      // the next entry.
      if(currentServer != null && !currentServer.equals("") || !pendingServer.equals("")) {
         menuLabels = new String[]{StringTable.textPlay, StringTable.textQuickPlay, StringTable.textLogin, StringTable.textServer};
      } else {
         menuLabels = new String[]{StringTable.textQuickPlay, StringTable.textLogin, StringTable.textServer};
      }

      // Server 0 is the default; a stored index in range replaces it for both the panel selection
      // and `serverAddress`.
      MainCanvas.shopPanel.selectedIndex = 0;
      GameMidlet.serverAddress = GameMidlet.serverAddresses[0];
      if(RecordStorage.readByte(encodedText3) >= 0 && RecordStorage.readByte(encodedText3) < GameMidlet.serverAddresses.length) {
         MainCanvas.shopPanel.selectedIndex = RecordStorage.readByte(encodedText3);
         GameMidlet.serverAddress = GameMidlet.serverAddresses[RecordStorage.readByte(encodedText3)];
      }

      if(RecordStorage.readText(encodedText1) == null) {
         RecordStorage.saveText(encodedText1, generateRandomId());
      }

   }

   public final void reset() {
      // Clears the in-memory fields only; stored records keep their values. The following `show`
      // therefore builds the three-row layout.
      currentServer = "";
      pendingName = "";
      pendingServer = "";
      nextName = "";
      show();
   }

   public static void saveAccount(String user, String password) {
      // Updates memory and storage together, so the account survives a restart through the static
      // initializer.
      currentServer = user;
      pendingName = password;
      RecordStorage.saveText(encodedText2, user);
      RecordStorage.saveText(encodedText4, password);
   }

   public static boolean canChangeServer() {
      // Null yields false. An empty value, or one starting with `encodedText6`, yields true.
      return currentServer != null && (currentServer.startsWith(encodedText6) || currentServer.equals(""));
   }

   static {
      // Must run before the reads below, because the record keys come from these texts. Missing
      // records read as null are replaced with "" so later `equals` calls do not fail.
      initEncodedTexts();
      currentServer = RecordStorage.readText(encodedText2);
      pendingName = RecordStorage.readText(encodedText4);
      pendingServer = "";
      nextName = "";
      optionsMenuItem = null;
      loginMenuItem = null;
      switchMenuItem = null;
      exitMenuItem = null;
      menuItems = null;
      if(currentServer == null) {
         currentServer = "";
      }

      if(pendingName == null) {
         pendingName = "";
      }

      new SyncList();
   }

}
