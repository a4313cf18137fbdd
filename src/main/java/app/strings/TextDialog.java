/*
 * Shows a modal dialog with a fixed-height wrapped message panel and one text input near the
 * bottom. The constructor fixes the layout from the screen width at the time the dialog is built.
 * showMessage and showLink each clear the input, set its mode, wrap the message, attach buttons
 * and register the dialog as GameCanvas.activeDialog. Every key goes to the input and then to the
 * scene, and each frame ticks the input.
 */
package app.strings;

public final class TextDialog extends Scene {
   private int margin;
   private String[] lines;
   public TextInput okField;

   public TextDialog() {
      this.margin = 40;
      if(GameCanvas.screenWidth <= 176) {
         this.margin = 10;
      }

      this.okField = new TextInput();
      this.okField.boxX = this.margin + 10;
      this.okField.boxY = GameCanvas.screenHeight - HudScreen.rowHeight - 43;
      // The input spans the screen minus margin+10 on each side. For example, width 240 and margin
      // 40 give 140.
      this.okField.maxWidth = GameCanvas.screenWidth - 2 * (this.margin + 10);
      this.okField.maxHeight = HudScreen.rowHeight + 2;
      this.okField.hasFocus = true;
      super.overlayActor = this.okField.button;
   }

   public final void showMessage(String message, MenuItem item, int inputMode) {
      try {
         this.okField.setText("");
         this.okField.setInputMode(inputMode);
         this.lines = Fonts.fontSymbol.wrapTextToArray(message, GameCanvas.screenWidth - (this.margin << 1));
         this.mainActor = item;
         // Removes the input's overlay button. Nothing here restores it, so later showLink calls
         // also find overlayActor null.
         super.overlayActor = null;
         if(this.mainActor != null) {
            this.mainActor.x = GameCanvas.screenWidth / 2 - 35;
            this.mainActor.y = GameCanvas.screenHeight - 26;
         }

         GameCanvas.activeDialog = this;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void handleKey(int key) {
      this.okField.handleKey(key);
      super.handleKey(key);
   }

   @Override
   public final void updateActors() {
      this.okField.tick();
      super.updateActors();
   }

   @Override
   public final void renderScene(Graphics2 graphics) {
      // The height is fixed at 69 with its top at H-77-buttonHeight, so long messages do not
      // enlarge the panel.
      GameCanvas.optionsPanel.drawMessage(graphics, this.margin, GameCanvas.screenHeight - 77 - HudScreen.buttonHeight, GameCanvas.screenWidth - (this.margin << 1), 69, this.lines, (String)null);
      this.okField.paintWithClip(graphics);
      super.renderScene(graphics);
   }

   public final void showLink(String message, MenuItem item, int inputMode) {
      try {
         this.okField.setText("");
         this.okField.setInputMode(inputMode);
         this.lines = Fonts.fontSymbol.wrapTextToArray(message, GameCanvas.screenWidth - (this.margin << 1));
         // A new side button is built on every call with action id 8882 and GameCanvas as its
         // target.
         super.sideActor = new MenuItem(StringTable.openLabel, GameCanvas.getInstance(), 8882, (Object)null);
         this.mainActor = item;
         if(super.sideActor != null) {
            super.sideActor.x = GameCanvas.screenWidth / 2 - 160;
            super.sideActor.y = GameCanvas.screenHeight - 26;
         }

         if(this.mainActor != null) {
            this.mainActor.x = GameCanvas.screenWidth / 2 - 35;
            this.mainActor.y = GameCanvas.screenHeight - 26;
         }

         if(super.overlayActor != null) {
            super.overlayActor.x = GameCanvas.screenWidth / 2 + 88;
            super.overlayActor.y = GameCanvas.screenHeight - 26;
         }

         GameCanvas.activeDialog = this;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   static {
      new SyncVector();
   }
}
