/*
 * Shows a modal dialog with a wrapped message panel above two captioned text inputs near the
 * bottom of the screen. setLabels must run before open, because it sets the margin that open uses
 * to wrap the message and it lays out both input boxes. open clears the inputs, stores the wrapped
 * lines and the button items, and registers the dialog as GameCanvas.activeDialog. On each frame,
 * updateActors chooses the focused field from keys or a tap, and handleKey sends keys only to that
 * field.
 */
package app.strings;

public final class DualFieldDialog extends Scene implements ActionListener {

   public TextInput labelField;
   public TextInput valueField;
   private String[] lines;
   private int margin;
   private int labelWidth;
   /**
    * 0 selects the label field and 1 selects the value field. This value decides which input gets
    * keys, gets ticked and supplies overlayActor.
    */
   private int focus;
   /**
    * Number of wrapped message lines. renderScene makes the panel 13 pixels taller for each line.
    */
   private int lineCount;

   public DualFieldDialog() {
      new MenuItem("", 1000, (Object)null);
      this.labelField = new TextInput();
      this.valueField = new TextInput();
   }

   public final void setLabels(String labelCaption, String valueCaption) {
      int labelTextWidth = Fonts.fontSymbol.measureText(labelCaption);
      int valueTextWidth = Fonts.fontSymbol.measureText(valueCaption);
      // labelWidth is the width of the wider caption, so both boxes start at the same x. For
      // example, captions 50 and 70 pixels wide with margin 40 give boxX 40+70+10 = 120.
      if(labelTextWidth > valueTextWidth) {
         this.labelWidth = Fonts.fontSymbol.measureText(labelCaption);
      } else {
         this.labelWidth = Fonts.fontSymbol.measureText(valueCaption);
      }

      this.margin = 40;
      this.focus = 0;
      // Screens 176 pixels wide or narrower use a side margin of 10 instead of 40.
      if(GameCanvas.screenWidth <= 176) {
         this.margin = 10;
      }

      this.labelField.boxX = this.margin + this.labelWidth + 10;
      // The label box sits rowHeight+7 pixels above the value box: (H-rowHeight-43) minus
      // (H-2*rowHeight-50). Each box is rowHeight+2 tall, which leaves a 5-pixel gap.
      this.labelField.boxY = GameCanvas.screenHeight - 2 * HudScreen.rowHeight - 50;
      // The width leaves room for both margins, the caption and 10 pixels on each side. For
      // example, screen 240, margin 40 and labelWidth 70 give 240-80-70-20 = 70.
      this.labelField.maxWidth = GameCanvas.screenWidth - 2 * this.margin - this.labelWidth - 20;
      this.labelField.maxHeight = HudScreen.rowHeight + 2;
      this.labelField.hasFocus = true;
      this.labelField.caption = labelCaption;
      this.valueField.boxX = this.margin + this.labelWidth + 10;
      this.valueField.boxY = GameCanvas.screenHeight - HudScreen.rowHeight - 43;
      this.valueField.maxWidth = GameCanvas.screenWidth - 2 * this.margin - this.labelWidth - 20;
      this.valueField.maxHeight = HudScreen.rowHeight + 2;
      this.valueField.caption = valueCaption;
      // Focus was just reset to 0, so the label field's button becomes the overlay button.
      super.overlayActor = this.labelField.button;
   }

   @Override
   public final void onEvent(int eventId, Object data) {}

   @Override
   public final void renderScene(Graphics2 graphics) {
      // The panel top is H-85-buttonHeight-13*lineCount and its height is 80+13*lineCount. Its
      // bottom therefore stays at H-5-buttonHeight, and extra lines grow it upward.
      GameCanvas.optionsPanel.drawMessage(graphics, this.margin, GameCanvas.screenHeight - 85 - HudScreen.buttonHeight - this.lineCount * 13, GameCanvas.screenWidth - (this.margin << 1), 80 + this.lineCount * 13, this.lines, (String)null);
      // boxX-labelWidth-5 works out to margin+5 for both fields, so the two captions line up on
      // the left.
      Fonts.fontSymbol.drawText(graphics, this.labelField.caption + ": ", this.labelField.boxX - this.labelWidth - 5, this.labelField.boxY + 5, 0);
      this.labelField.paintWithClip(graphics);
      graphics.setScaledClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      Fonts.fontSymbol.drawText(graphics, this.valueField.caption + ": ", this.valueField.boxX - this.labelWidth - 5, this.valueField.boxY + 5, 0);
      this.valueField.paintWithClip(graphics);
      super.renderScene(graphics);
   }

   @Override
   public final void handleKey(int key) {
      // Only the focused field sees the key. The scene then handles it for its buttons.
      if(this.focus == 0) {
         this.labelField.handleKey(key);
      } else {
         this.valueField.handleKey(key);
      }

      super.handleKey(key);
   }

   @Override
   public final void updateActors() {
      // keyPressed[2] moves focus to the label field and keyPressed[8] moves it to the value
      // field. The later check wins if both are set.
      if(GameCanvas.keyPressed[2]) {
         this.focus = 0;
      }

      if(GameCanvas.keyPressed[8]) {
         this.focus = 1;
      }

      // Exactly one field has hasFocus set and is ticked per frame, and overlayActor follows it.
      if(this.focus == 0) {
         this.labelField.hasFocus = true;
         this.valueField.hasFocus = false;
         super.overlayActor = this.labelField.button;
         this.labelField.tick();
      } else {
         this.labelField.hasFocus = false;
         this.valueField.hasFocus = true;
         super.overlayActor = this.valueField.button;
         this.valueField.tick();
      }

      // A tap inside a box changes focus only after the focus branch above has already run. The
      // new field is therefore ticked starting on the next frame.
      if(GameCanvas.pointerSupported && GameCanvas.pointerReleased && GameCanvas.touchActive) {
         if(GameCanvas.isPointerInRect(this.labelField.boxX, this.labelField.boxY, this.labelField.maxWidth, this.labelField.maxHeight)) {
            this.focus = 0;
         }

         if(GameCanvas.isPointerInRect(this.valueField.boxX, this.valueField.boxY, this.valueField.maxWidth, this.valueField.maxHeight)) {
            this.focus = 1;
         }
      }

      // All three buttons sit on one row 26 pixels above the bottom, centred at offsets -160, -35
      // and +88 from mid-screen.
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

      super.updateActors();
   }

   public final void open(String message, MenuItem sideItem, MenuItem mainItem, int labelMode, int valueMode) {
      this.labelField.setText("");
      this.labelField.setInputMode(labelMode);
      this.valueField.setText("");
      this.valueField.setInputMode(valueMode);
      // The message wraps to the screen width minus three margins. lineCount comes from a second
      // wrap of the same width and sizes the panel in renderScene.
      this.lines = Fonts.fontSymbol.wrapTextToArray(message, GameCanvas.screenWidth - this.margin * 3);
      this.lineCount = Fonts.fontSymbol.wrapText(message, GameCanvas.screenWidth - this.margin * 3).size();
      super.sideActor = sideItem;
      super.mainActor = mainItem;
      // The dialog registers itself only after its inputs, lines and buttons are set.
      GameCanvas.activeDialog = this;
   }

   static {
      new SyncVector();
   }
}
