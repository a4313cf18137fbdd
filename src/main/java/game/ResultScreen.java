/*
 * Modal screen over the level background showing a titled panel with a list of options; choosing
 * an option (command 1000) deletes all record stores and restarts at server selection. show must
 * run before render or input, because it sizes and centres the panel, creates the buttons and sets
 * the initial selection. The class also owns one stored byte, read and written through
 * getSavedValue and setSavedValue under a key built at class load.
 */
package game;

public final class ResultScreen extends GameScreen2 implements Listener {
   private int top;
   private int left;
   private int width;
   private int height;
   private int selectedIndex = -1;
   private static String storageKey;

   static {
      // The key is built before any other static use of storageKey can happen.
      initStrings();
      new SyncList();
   }

   private static void initStrings() {
      storageKey = decodeString3(new byte[]{});
   }

   // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
   private static String decodeString3(byte[] data) { try {
      int length = data.length - 2;
      byte decoded[] = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)(((data[i] & 255 ^ i * 13 & 255) ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255));
      }

      int hash = 0;

      for(int i = 0; i < length; ++i) {
         // Masking with 0xFFFF keeps a 16-bit rolling hash, which is compared with the last two
         // bytes read big-endian.
         hash = hash * 31 + (decoded[i] & 255) & '\uffff';
      }

      if(hash != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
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

   @Override
   public final void onExit() {
      // Scrolls the background one pixel per exit and wraps back to 100 once past three screen
      // widths plus 100, e.g. width 240 wraps after 820.
      ++Game.cameraX;
      if(Game.cameraX > MainCanvas.screenWidth * 3 + 100) {
         Game.cameraX = 100;
      }

      super.onExit();
   }

   @Override
   public final void handleInput() {
      // Keys 2, 4, 6 and 8 each toggle between rows 0 and 1; from the initial -1 the first press
      // moves to 0.
      if(MainCanvas.keyPressed[2] || MainCanvas.keyPressed[4] || MainCanvas.keyPressed[6] || MainCanvas.keyPressed[8]) {
         this.selectedIndex = this.selectedIndex == 0?1:0;
      }

      // The hit area covers the two rows starting 45 pixels below the panel top; a release there
      // fires the action for whichever row is selected.
      if(MainCanvas.releasePending && MainCanvas.isPointerInArea(this.left + 10, this.top + 45, this.width - 10, 70)) {
         if(MainCanvas.tapPending) {
            // The row comes from the pointer offset divided by the 35-pixel pitch, e.g. 30 pixels
            // below top+45 gives row 0 and 40 gives row 1.
            this.selectedIndex = (MainCanvas.pointerY - (this.top + 45)) / 35;
         }

         this.handleAction(1000, null);
      }

      super.handleInput();
      // Keys are cleared only after super.handleInput, so the superclass still sees this frame's
      // presses.
      MainCanvas.clearKeys();
   }

   public static int getSavedValue() {
      return RecordStorage.readByte(storageKey);
   }

   @Override
   public final void render(ScaledGraphics g) {
      g.setColor(0);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      MainCanvas.drawBackground(g);
      DialogRenderer.drawPanel(this.left, this.top, this.width, this.height, g);
      g.setColor(DialogRenderer.colorDeep);
      // The title badge is centred on the screen, padded 12 pixels left and 10 right of the
      // measured title width.
      g.fillRoundRect(MainCanvas.screenCenterX - Sender.fontP.measureWidth(StringTable.resultTitle) / 2 - 12, this.top + 7, Sender.fontP.measureWidth(StringTable.resultTitle) + 22, 24, 6, 6);
      g.setColor(DialogRenderer.colorFocus);
      g.drawRoundRect(MainCanvas.screenCenterX - Sender.fontP.measureWidth(StringTable.resultTitle) / 2 - 12, this.top + 7, Sender.fontP.measureWidth(StringTable.resultTitle) + 22, 24, 6, 6);
      Sender.fontP.drawText(g, StringTable.resultTitle, MainCanvas.screenCenterX, this.top + 12, 2);
      String[] options = StringTable.resultOptions;
      int listTop = this.top + 50;

      // Each option is a 28-pixel box on a 35-pixel pitch starting 50 below the panel top; the
      // selected one gets the focus fill and a lighter border.
      for(int i = 0; i < options.length; ++i) {
         g.setColor(DialogRenderer.colorDeep);
         g.fillRect(this.left + 10, listTop + i * 35, this.width - 20, 28);
         g.setColor(5720393);
         g.drawRect(this.left + 10, listTop + i * 35, this.width - 20, 28);
         if(i == this.selectedIndex) {
            g.setColor(DialogRenderer.colorFocus);
            g.fillRect(this.left + 10, listTop + i * 35, this.width - 20, 28);
            g.setColor(11053224);
            g.drawRect(this.left + 10, listTop + i * 35, this.width - 20, 28);
         }

         Sender.fontF.drawText(g, options[i], this.left + this.width / 2, listTop + i * 35 + 8, 2);
      }

      super.render(g);
      DialogRenderer.drawSlots(g, this.leftButton, this.centerButton, this.rightButton);
   }

   @Override
   public final void handleAction(int command, Object arg) {
      switch(command) {
      case 1000:
         // Clears the overlay, deletes every record store, reinitialises the screen, selects
         // server 0 and resets the save manager, in that order; other commands do nothing.
         MainCanvas.currentOverlay = null;
         RecordStorage.deleteAllStores();
         MainCanvas.initScreen();
         ServerSelectScreen.selectServer(0);
         MainCanvas.saveManager.reset();
         break;
      default:
         break;
      }

   }

   @Override
   public final void show() {
      Game.viewHeight = MainCanvas.screenHeight;
      // Level id 2 loads level 0; any other id loads the stored currentLevel.
      if(MainCanvas.levelId == 2) {
         MainCanvas.loadLevel(0);
      } else {
         MainCanvas.loadLevel(Config.currentLevel);
      }

      super.show();
      if(Game.target != null) {
         Game.target = null;
      }

      // Picks the next level from the clock modulo 9, giving 0 to 8, and maps 5 and 6 to 4, so the
      // stored value is one of 0 to 4, 7 or 8.
      Config.currentLevel = (byte)((int)(System.currentTimeMillis() % 9L));
      if(Config.currentLevel == 5 || Config.currentLevel == 6) {
         Config.currentLevel = 4;
      }

      Game.setBackgroundEnabled(true);
      Game.cameraX = 100;
      this.width = 170;
      this.height = 175;
      // Screens 128 wide or at most 208 tall get a 126x160 panel instead of 170x175.
      if(MainCanvas.screenWidth == 128 || MainCanvas.screenHeight <= 208) {
         this.width = 126;
         this.height = 160;
      }

      this.left = MainCanvas.screenWidth / 2 - this.width / 2;
      this.top = MainCanvas.screenHeight / 2 - this.height / 2;
      // The panel is centred, then lifted 10 pixels on screens up to 250 tall.
      if(MainCanvas.screenHeight <= 250) {
         this.top -= 10;
      }

      // On touch devices the centre button has no label, because a tap on a row already triggers
      // the action.
      this.centerButton = new Button(MainCanvas.touchDevice?"":StringTable.confirmLabel, this, 1000, null);
      this.rightButton = new Button(StringTable.backLabel, MainCanvas.instance, 8885, null);
      // Touch devices start with no row selected (-1); key devices start on row 0.
      this.selectedIndex = -1;
      if(!MainCanvas.touchDevice) {
         this.selectedIndex = 0;
      }

      // On touch screens at least 320 wide, both buttons move to 26 pixels above the bottom,
      // placed around the horizontal centre.
      if(MainCanvas.touchDevice && MainCanvas.screenWidth >= 320) {
         this.centerButton.x = MainCanvas.screenWidth / 2 - 35;
         this.rightButton.x = MainCanvas.screenWidth / 2 + 88;
         this.rightButton.y = MainCanvas.screenHeight - 26;
         this.centerButton.y = MainCanvas.screenHeight - 26;
      }

   }

   public static void setSavedValue(int value) {
      RecordStorage.saveByte(storageKey, value);
   }
}
