/*
 * Runs a character-creation screen in which the player types a name, picks a page value and an
 * item value, and confirms. Key presses in handleInput move a focus row and cycle the choices,
 * while pointer taps reach handleCommand through the buttons built in the constructor. Render
 * draws a layered preview looked up from the selected page and item. The selection state lives in
 * static fields shared with getInstance's single screen, so creating a new screen resets it.
 */
package unnamed;

public final class SelectionScreen extends GameHud implements Listener {
   private int lastFocusRow = 0;
   private MenuItem nextButton;
   private MenuItem prevButton;
   private static SelectionScreen instance;
   private static int itemIndex;
   private static int focusRow;
   private static int pageIndex;
   private static TextEntry menu;
   /**
    * Per-page frame-set index, selected by pageIndex, of the second overlay drawn in the preview.
    */
   private static int[] tertiaryIndexTable = new int[]{10, 1};
   /**
    * Per-page frame-set index, selected by pageIndex, of the first layer drawn in the preview.
    */
   private static int[] secondaryIndexTable = new int[]{9, 0};
   /**
    * Indexed as [pageIndex][itemIndex] to give the frame-set index of the top preview layer and
    * the value sent on confirm.
    */
   private static int[][] itemTable = new int[][]{};
   private static String errorText;

   public SelectionScreen() {
      // A 128-pixel-wide screen gets a smaller panel pinned to the top. Other screens get a
      // 170x190 panel centred horizontally, with a 220-pixel height used for vertical centring.
      if (GameView2.screenWidth == 128) {
         GameState.setPanelSize(128, 120);
         GameState.panelX = (GameView2.screenWidth - 128) / 2;
         GameState.panelY = 0;
      } else {
         GameState.setPanelSize(170, 190);
         GameState.panelX = (GameView2.screenWidth - 170) / 2;
         GameState.panelY = (GameView2.screenHeight - 220) / 2;
      }

      pageIndex = 1;
      menu = new TextEntry();
      menu.title = StringTable3.namePrompt;
      menu.width = 100;
      menu.posX = GameState.panelX + 45;
      menu.posX = GameState.panelX + GameState.panelWidth / 2 - menu.width / 2;
      menu.posY = GameState.panelY + 62;
      if (GameView2.screenWidth == 128) {
         menu.width = 60;
      }

      menu.height = 26;
      menu.focused = true;
      menu.setInputMode(0);
      pageIndex = 1;
      itemIndex = 0;
      rightButton = new MenuItem(StringTable3.confirmLabel, this, 8000, null);
      leftButton = new MenuItem(StringTable3.backLabel, this, 8001, null);
      prevButton = new MenuItem("", this, 8002, null, GameState.panelX + GameState.panelWidth / 2 - GameHud.buttonWidth / 2, GameState.panelY + 70 + 30);
      nextButton = new MenuItem("", this, 8003, null, GameState.panelX + GameState.panelWidth / 2 - GameHud.buttonWidth / 2, GameState.panelY + 70 + 70);
      // The text field's timer becomes the centre soft button while the name row has focus.
      centerButton = menu.timer;
   }

   // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
   private static String decodeString12(byte[] encoded) {
      // The last two bytes hold a big-endian 16-bit checksum, so only length minus two bytes are
      // decoded.
      int outputLength = encoded.length - 2;
      byte[] decodedBytes = new byte[outputLength];
      byte[] key = {};

      for(int index = 0; index < outputLength; ++index) {
         int value = encoded[index] & 255;
         // Each byte is XORed with the low byte of index*13 and with one key byte, then a second
         // key byte is subtracted, all modulo 256.
         decodedBytes[index] = (byte)((value ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < outputLength; ++index) {
         // Rolling 31-multiplier hash kept to 16 bits so that it can be compared with the two
         // stored bytes.
         checksum = 31 * checksum + (decodedBytes[index] & 255) & '\uffff';
      }

      int storedChecksum = (encoded[outputLength] & 255) << 8 | encoded[outputLength + 1] & 255;
      if (checksum != storedChecksum) {
         return "";
      }

      try {
         return new String(decodedBytes, 0, outputLength, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   @Override
   public final void handleCommand(int commandId, Object arg) {
      switch(commandId) {
      case 8000:
         // Confirm sends the typed name, the current page and the table value for the chosen page
         // and item.
         Account.getInstance().createCharacter(menu.getText(), pageIndex, itemTable[pageIndex][itemIndex]);
         break;
      case 8001:
         // Back returns to the item list during play, or otherwise steps back in the engine's
         // navigation.
         if (GameEngine.getInstance().inGame) {
            GameView2.itemList.open();
         } else {
            GameEngine.getInstance().goBack();
         }
         break;
      case 8002:
         // Tapping the page button moves focus to row 1 and steps pageIndex down, wrapping from 0
         // to the last page label.
         lastFocusRow = 1;
         focusRow = 1;
         if (lastFocusRow == focusRow) {
            --pageIndex;
            if (pageIndex < 0) {
               pageIndex = StringTable3.pageLabels.length - 1;
            }
         }
         break;
      case 8003:
         // Tapping the item button moves focus to row 2 and steps itemIndex up, wrapping after the
         // last entry of itemLabels[0].
         lastFocusRow = 2;
         focusRow = 2;
         if (lastFocusRow == focusRow) {
            ++itemIndex;
            if (itemIndex > StringTable3.itemLabels[0].length - 1) {
               itemIndex = 0;
            }
         }
      }

   }

   @Override
   public final void handleInput() {
      // Keys 2 and 8 move focus up and down with wrap-around. With three row labels, pressing key
      // 2 on row 0 lands on row 2.
      if (GameView2.keyPressed[2]) {
         --focusRow;
         if (focusRow < 0) {
            focusRow = StringTable3.rowLabels.length - 1;
         }
      }

      if (GameView2.keyPressed[8]) {
         ++focusRow;
         if (focusRow >= StringTable3.rowLabels.length) {
            focusRow = 0;
         }
      }

      // Only the name row forwards input to the text field, and only it keeps the centre button.
      if (focusRow == 0) {
         centerButton = menu.timer;
         menu.update();
      }

      if (focusRow == 1) {
         if (GameView2.keyPressed[4]) {
            --pageIndex;
            if (pageIndex < 0) {
               pageIndex = StringTable3.pageLabels.length - 1;
            }
         }

         if (GameView2.keyPressed[6]) {
            ++pageIndex;
            if (pageIndex > StringTable3.pageLabels.length - 1) {
               pageIndex = 0;
            }
         }

         // Rows 1 and 2 have no centre action, so the centre button is cleared while they have
         // focus.
         centerButton = null;
      }

      if (focusRow == 2) {
         if (GameView2.keyPressed[4]) {
            --itemIndex;
            if (itemIndex < 0) {
               itemIndex = StringTable3.itemLabels[0].length - 1;
            }
         }

         if (GameView2.keyPressed[6]) {
            ++itemIndex;
            if (itemIndex > StringTable3.itemLabels[0].length - 1) {
               itemIndex = 0;
            }
         }
      }

      // A pointer release inside the name field's area moves focus back to row 0.
      if (GameView2.releaseFlag) {
         if (GameView2.isPointerInRect(GameState.panelX + 5, GameState.panelY + 65, GameState.panelWidth - 5, GameHud.topMargin)) {
            focusRow = 0;
         }
      }

      super.handleInput();
      // Held and latched keys are cleared after each pass, so one press counts only once.
      GameView2.clearKeyHeld();
      GameView2.resetKeyLatches();
   }

   @Override
   public final void render(ScaledGraphics g) {
      try {
         GameView2.drawBackground(g);
         Panels.drawPanel(GameState.panelX, GameState.panelY, GameState.panelWidth, GameState.panelHeight, g);
         // Vertical spacing between rows, halved on the narrow screen.
         int iy = 40;
         if (GameView2.screenWidth == 128) {
            iy = 20;
         }

         // Any failure while building the preview is swallowed, so the panel, rows and text field
         // still draw.
         try {
            int selectedCharacter = itemTable[pageIndex][itemIndex];
            int selectedHat = secondaryIndexTable[pageIndex];
            int selectedHair = tertiaryIndexTable[pageIndex];
            FrameSet characterPlayer = GameState.frameSets[selectedCharacter];
            FrameSet hatPlayer = GameState.frameSets[selectedHat];
            FrameSet hairPlayer = GameState.frameSets[selectedHair];
            int previewCenterX = GameView2.screenWidth / 2;
            int previewBaseY = GameState.panelY + 50;
            // The layers draw in order with partOffsets rows 1, 2 and then 0, so the character
            // frame ends up on top. Each layer is offset from the preview centre by its part
            // offset and its frame's own left and top values.
            ImageCache2.drawScaled(g, hatPlayer.frames[Player.partOffsets[0][1][0]].image, previewCenterX + Player.partOffsets[0][1][1] + hatPlayer.frames[Player.partOffsets[0][1][0]].l, previewBaseY - Player.partOffsets[0][1][2] + hatPlayer.frames[Player.partOffsets[0][1][0]].t, 0, 0);
            ImageCache2.drawScaled(g, hairPlayer.frames[Player.partOffsets[0][2][0]].image, previewCenterX + Player.partOffsets[0][2][1] + hairPlayer.frames[Player.partOffsets[0][2][0]].l, previewBaseY - Player.partOffsets[0][2][2] + hairPlayer.frames[Player.partOffsets[0][2][0]].t, 0, 0);
            ImageCache2.drawScaled(g, characterPlayer.frames[Player.partOffsets[0][0][0]].image, previewCenterX + Player.partOffsets[0][0][1] + characterPlayer.frames[Player.partOffsets[0][0][0]].l, previewBaseY - Player.partOffsets[0][0][2] + characterPlayer.frames[Player.partOffsets[0][0][0]].t, 0, 0);
         } catch (Exception e) {
         }
         int row;
         if (!GameView2.pointerEnabled) {
            for(row = 0; row < StringTable3.rowLabels.length; ++row) {
               if (focusRow == row) {
                  int offsetY = 0;
                  if (row > 0) {
                     offsetY = -5;
                  }

                  // Arrow markers flank the focused row and shift by one pixel while frameCount%7
                  // is 4 to 6. For example, frameCount 11 gives 4, so they shift. Rows after the
                  // first are raised 5 pixels.
                  ImageCache2.drawScaled(g, 989, GameState.panelX + 10 + (GameView2.frameCount % 7 > 3 ? 1 : 0), GameState.panelY + 76 + row * iy + offsetY, 2, Layout.anchor);
                  ImageCache2.drawScaled(g, 989, GameState.panelX + GameState.panelWidth - 15 - (GameView2.frameCount % 7 > 3 ? 1 : 0), GameState.panelY + 76 + row * iy + offsetY, 0, Layout.anchor);
               }
            }
         }

         // In pointer mode the buttons show the current page and item labels. Otherwise framed
         // boxes are drawn and the labels are drawn as text.
         if (GameView2.pointerEnabled) {
            this.prevButton.label = StringTable3.pageLabels[pageIndex];
            this.prevButton.draw(g);
            this.nextButton.label = StringTable3.itemLabels[pageIndex][itemIndex];
            this.nextButton.draw(g);
         } else {
            Panels.drawFrame(this.prevButton.x, this.prevButton.y, this.prevButton.width, this.prevButton.height, g);
            if (focusRow == 1) {
               g.setColor(Panels.colorRed);
               g.fillRect(this.prevButton.x, this.prevButton.y, this.prevButton.width, this.prevButton.height);
               // The frame is redrawn after the red fill so the fill does not cover its border.
               Panels.drawFrame(this.prevButton.x, this.prevButton.y, this.prevButton.width, this.prevButton.height, g);
            }

            Panels.drawFrame(this.nextButton.x, this.nextButton.y, this.nextButton.width, this.nextButton.height, g);
            if (focusRow == 2) {
               g.setColor(Panels.colorRed);
               g.fillRect(this.nextButton.x, this.nextButton.y, this.nextButton.width, this.nextButton.height);
               Panels.drawFrame(this.nextButton.x, this.nextButton.y, this.nextButton.width, this.nextButton.height, g);
            }

            FontMetrics.defaultFont.drawString(g, StringTable3.pageLabels[pageIndex], GameState.panelX + 85, GameState.panelY + 66 + iy, 2);
            FontMetrics.defaultFont.drawString(g, StringTable3.itemLabels[pageIndex][itemIndex], GameState.panelX + 85, GameState.panelY + 66 + (iy << 1), 2);
         }

         // The field is repositioned every frame so it follows the current panel origin.
         menu.posX = GameState.panelX + GameState.panelWidth / 2 - menu.width / 2;
         menu.posY = GameState.panelY + 62;
         menu.placeholder = StringTable3.namePrompt;
         menu.paint(g);
         super.render(g);
         g.setColor(0);
      } catch (Exception e) {
         System.out.println(errorText);
         e.printStackTrace();
      }

   }

   @Override
   public final void release() {
      // The scroll offset advances each call and wraps to 100 once it passes three screen widths
      // plus 100. For example, a 240-pixel screen wraps after 820.
      ++GameState.scrollOffset;
      if (GameState.scrollOffset > GameView2.screenWidth * 3 + 100) {
         GameState.scrollOffset = 100;
      }

      // On wide pointer screens the three soft buttons are placed along the bottom edge, 26 pixels
      // above it.
      if (GameView2.pointerEnabled && GameView2.screenWidth >= 320) {
         if (leftButton != null) {
            leftButton.x = GameView2.screenWidth / 2 - 160;
            leftButton.y = GameView2.screenHeight - 26;
         }

         if (rightButton != null) {
            rightButton.x = GameView2.screenWidth / 2 - 35;
            rightButton.y = GameView2.screenHeight - 26;
         }

         if (centerButton != null) {
            centerButton.x = GameView2.screenWidth / 2 + 88;
            centerButton.y = GameView2.screenHeight - 26;
         }
      }

      // Taps are checked on both selector buttons, which lead to commands 8003 and 8002.
      if (this.nextButton != null) {
         this.nextButton.handleTouch();
      }

      if (this.prevButton != null) {
         this.prevButton.handleTouch();
      }

   }

   @Override
   public final void onKeyPressed(int keyCode) {
      // Raw key codes go to the text field so the typed name updates.
      menu.handleKey(keyCode);
   }

   private static void initErrorText() {
      errorText = decodeString12(new byte[]{});
   }

   @Override
   public final void show() {
      // Showing the screen seeds the choices from the frame counter. For example, frameCount 7
      // gives page 1 and item 3.
      pageIndex = GameView2.frameCount % 2;
      itemIndex = GameView2.frameCount % 4;
      super.show();
   }

   /**
    * Creates the single screen the first time it is asked for and returns the same one after that.
    */
   public static SelectionScreen getInstance() {
      if (instance == null) {
         instance = new SelectionScreen();
      }

      return instance;
   }

   static {
      initErrorText();
      // The constructed list is not kept.
      new ObjectList();
   }
}
