/*
 * Full-screen form with seven text fields laid over a scrolling menu list, captioned by eight
 * labels that initStrings fills. The constructor places the fields 50 pixels apart and focuses the
 * first. handleInput moves the selection with keys 2 and 8 or a pointer release, and focus follows
 * key moves. release scrolls the background, updates the fields and reads the list's input.
 * onKeyPressed passes keys to the focused fields. The left button sends action 1, which hands the
 * seven field texts to Account, turns sound off and activates GameState.
 */
package unnamed;

public final class MainMenu extends GameHud implements Listener {
   private int bottomY;
   private int listX;
   public MenuList menuList;
   private int listLeft;
   private int top;
   private int listHeight;
   /**
    * Eight labels, one more than the fields, so the last label has no field and is drawn in the
    * accent font.
    */
   private String[] labels;
   private int selected;
   private static String menuLabel6;
   private static String menuLabel5;
   private static String menuLabel4;
   private static String menuLabel1;
   private static String menuLabel2;
   private static String menuLabel3;
   private static String menuLabel7;
   private static String menuLabel8;
   /**
    * Seven fields, so any index into this array must stay below 7.
    */
   private TextEntry[] items = new TextEntry[7];
   private int listWidth;
   private String[] values;
   public static MainMenu instance;

   static {
      initStrings();
      new ObjectList();
   }

   public MainMenu() {
      // Copies the static label strings, which the static initializer filled through initStrings
      // before any instance exists.
      this.labels = new String[]{menuLabel1, menuLabel2, menuLabel3, menuLabel4, menuLabel5, menuLabel6, menuLabel7, menuLabel8};
      // Holds eight empty strings, but only the first seven seed fields.
      this.values = new String[]{"", "", "", "", "", "", "", ""};
      this.menuList = new MenuList();
      instance = this;
      this.listLeft = GameView2.centerX - 100;
      this.top = 10;
      this.listHeight = 200;
      this.bottomY = GameView2.screenHeight - 40;
      // With listHeight 200 this gives 160, so listX = centerX - 80 centres the fields inside a
      // panel that starts at centerX - 100.
      this.listWidth = this.listHeight - 40;
      this.listX = GameView2.centerX - this.listWidth / 2;

      for(int i = 0; i < this.items.length; ++i) {
         this.items[i] = new TextEntry();
         this.items[i].title = this.labels[i];
         this.items[i].posX = this.listX;
         // Field i sits at y (i+1)*50, so field 0 is at 50 and field 6 at 350, 13 pixels below the
         // label that render draws for the same row.
         this.items[i].posY = (i + 1) * 50;
         this.items[i].width = this.listWidth;
         this.items[i].height = GameHud.topMargin + 2;
         this.items[i].focused = false;
         this.items[i].setInputMode(3);
         this.items[i].setText(this.values[i]);
         if(i == 0) {
            this.items[i].focused = true;
         }
      }

      // Action code 1 with this menu as listener is the case onAction handles.
      this.leftButton = new MenuItem(StringTable3.formTitle, this, 1, (Object)null);
   }

   @Override
   public final void onAction(int action, Object data) {
      switch(action) {
      case 1:
         // The texts go to Account in field order 0 to 6.
         Account.getInstance().submit(this.items[0].getText(), this.items[1].getText(), this.items[2].getText(), this.items[3].getText(), this.items[4].getText(), this.items[5].getText(), this.items[6].getText());
         GameView2.soundOn = false;
         GameState.getInstance().activate();
      default:
      }
   }

   // the last two bytes of the input hold a checksum of the decoded text
   private static String decode(byte[] encoded) {
      int outLen = encoded.length - 2;
      byte[] output = new byte[outLen];
      byte[] key = new byte[]{};

      for(int i = 0; i < outLen; ++i) {
         // Each byte is XORed with (i*13)&255 and a key byte, then another key byte is subtracted,
         // all kept to 8 bits.
         output[i] = (byte)(((encoded[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < outLen; ++i) {
         // Hash step h = h*31 + byte, kept to 16 bits; bytes 65 then 66 give 65*31 + 66 = 2081.
         checksum = checksum * 31 + (output[i] & 255) & 65535;
      }

      // The trailing pair is read big-endian; a mismatch or a failed UTF-8 conversion yields an
      // empty string.
      if(checksum != ((encoded[outLen] & 255) << 8 | encoded[outLen + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(output, 0, outLen, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public final void render(ScaledGraphics graphics) {
      // The screen is cleared to colour 0 before the background, panel and header, so each later
      // step draws over the earlier ones.
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameView2.screenWidth, GameView2.screenHeight);
      GameView2.drawBackground(graphics);
      Panels.drawPanel(this.listLeft, this.top, this.listHeight, this.bottomY, graphics);
      FontMetrics.headerFont.drawString(graphics, StringTable3.formTitle, GameView2.centerX, this.top + 10, 2);
      // layout runs every frame before paint, with eight rows of 50 pixels inside the panel below
      // the header.
      this.menuList.layout(this.labels.length, 50, this.listLeft, this.top + 25, this.listHeight, this.bottomY - 25, true, 0);
      this.menuList.paint(graphics, this.listLeft, this.top + 25, this.listHeight, this.bottomY - 25);

      for(int i = 0; i < this.labels.length; ++i) {
         if(i != this.labels.length - 1) {
            FontMetrics.labelFont.drawString(graphics, this.labels[i], GameView2.centerX, (i + 1) * 50 - 13, 2);
         } else {
            FontMetrics.accentFont.drawString(graphics, this.labels[i], GameView2.centerX, (i + 1) * 50 - 13, 2);
         }
      }

      for(int i = 0; i < this.items.length; ++i) {
         this.items[i].paintText(graphics);
      }

      // The base class draws last, on top of the form.
      super.render(graphics);
   }

   @Override
   public final void release() {
      super.release();
      // The shared scroll counter wraps to 100 once it passes three screen widths plus 100, e.g.
      // past 820 on a 240-wide screen.
      if(++GameState.backgroundScroll > GameView2.screenWidth * 3 + 100) {
         GameState.backgroundScroll = 100;
      }

      for(int i = 0; i < this.items.length; ++i) {
         this.items[i].update();
      }

      new InputState();
      InputState input;
      // A press or hold on the list copies its row index into selected, narrowed to a byte.
      if((input = this.menuList.pollInput()).pressed || input.held) {
         this.selected = (byte)input.index;
      }

      this.menuList.clearInput();
      // A selection of -1 means no row, so every field loses focus.
      if(this.selected == -1) {
         for(int i = 0; i < this.items.length; ++i) {
            this.items[i].focused = false;
         }
      }

   }

   @Override
   public final void onKeyPressed(int key) {
      // Keys go through the base class first, then to every field whose focused flag is set.
      super.onKeyPressed(key);

      for(int i = 0; i < this.items.length; ++i) {
         if(this.items[i].focused) {
            this.items[i].handleKey(key);
         }
      }

   }

   private static void initStrings() {
      menuLabel1 = decode(new byte[]{});
      byte[] encoded = new byte[24];
      encoded[0] = (byte)92;
      encoded[1] = (byte)51;
      encoded[2] = (byte)112;
      encoded[3] = (byte)102;
      encoded[4] = (byte)-119;
      encoded[5] = (byte)-101;
      encoded[6] = (byte)-5;
      encoded[7] = (byte)-28;
      encoded[8] = (byte)36;
      encoded[9] = (byte)-58;
      encoded[10] = (byte)86;
      encoded[11] = (byte)46;
      encoded[12] = (byte)36;
      encoded[13] = (byte)-92;
      encoded[14] = (byte)-19;
      encoded[15] = (byte)-70;
      encoded[16] = (byte)111;
      encoded[17] = (byte)60;
      encoded[18] = (byte)112;
      encoded[19] = (byte)-1;
      encoded[20] = (byte)-78;
      encoded[22] = (byte)-110;
      encoded[23] = (byte)-104;
      menuLabel2 = decode(encoded);
      menuLabel3 = decode(new byte[]{});
      menuLabel4 = decode(new byte[]{});
      menuLabel5 = decode(new byte[]{});
      menuLabel6 = decode(new byte[]{});
      menuLabel7 = decode(new byte[]{});
      encoded = new byte[56];
      encoded[0] = (byte)120;
      encoded[1] = (byte)-20;
      encoded[2] = (byte)-15;
      encoded[3] = (byte)76;
      encoded[4] = (byte)64;
      encoded[5] = (byte)-41;
      encoded[6] = (byte)64;
      encoded[7] = (byte)49;
      encoded[8] = (byte)-114;
      encoded[9] = (byte)89;
      encoded[10] = (byte)19;
      encoded[11] = (byte)-3;
      encoded[12] = (byte)81;
      encoded[13] = (byte)-38;
      encoded[14] = (byte)-68;
      encoded[15] = (byte)28;
      encoded[16] = (byte)57;
      encoded[17] = (byte)-79;
      encoded[18] = (byte)106;
      encoded[19] = (byte)54;
      encoded[20] = (byte)-81;
      encoded[22] = (byte)54;
      encoded[23] = (byte)97;
      encoded[24] = (byte)62;
      encoded[25] = (byte)105;
      encoded[26] = (byte)-115;
      encoded[27] = (byte)-94;
      encoded[28] = (byte)82;
      encoded[29] = (byte)-90;
      encoded[30] = (byte)-115;
      encoded[31] = (byte)-59;
      encoded[32] = (byte)-109;
      encoded[33] = (byte)39;
      encoded[34] = (byte)16;
      encoded[35] = (byte)6;
      encoded[36] = (byte)127;
      encoded[37] = (byte)-16;
      encoded[38] = (byte)-19;
      encoded[39] = (byte)-113;
      encoded[40] = (byte)-18;
      encoded[41] = (byte)57;
      encoded[42] = (byte)-77;
      encoded[43] = (byte)93;
      encoded[44] = (byte)-127;
      encoded[45] = (byte)70;
      encoded[46] = (byte)-87;
      encoded[47] = (byte)108;
      encoded[48] = (byte)2;
      encoded[49] = (byte)74;
      encoded[50] = (byte)12;
      encoded[51] = (byte)-15;
      encoded[52] = (byte)-64;
      encoded[53] = (byte)-97;
      encoded[54] = (byte)-123;
      encoded[55] = (byte)-40;
      menuLabel8 = decode(encoded);
   }

   @Override
   public final void show() {
      super.show();
      // The list is reset each time the menu is shown.
      this.menuList.reset();
   }

   @Override
   public final void handleInput() {
      // Key 2 steps up and key 8 steps down, so selected runs from 0 to labels.length (8);
      // pressing 2 at 0 gives 8, and pressing 8 at 8 gives 0.
      if(GameView2.keyPressed[2]) {
         --this.selected;
         if(this.selected < 0) {
            this.selected = this.labels.length;
         }

         this.menuList.scrollTo(this.selected * this.menuList.itemHeight);
      } else if(GameView2.keyPressed[8]) {
         ++this.selected;
         if(this.selected > this.labels.length) {
            this.selected = 0;
         }

         this.menuList.scrollTo(this.selected * this.menuList.itemHeight);
      }

      if(GameView2.keyPressed[2] || GameView2.keyPressed[8]) {
         GameView2.resetKeyLatches();

         for(int i = 0; i < this.items.length; ++i) {
            this.items[i].focused = false;
         }

         // Only selections 0 to 6 have a field, so at 7 or 8 no field is focused.
         if(this.selected < this.items.length) {
            this.items[this.selected].focused = true;
         }

         this.menuList.scrollTo(this.selected * this.menuList.itemHeight);
      }

      // A pointer release inside the panel selects the field under the pointer; this branch
      // changes selected only, not focus.
      if(GameView2.isPointerInRect(this.listLeft, this.top, this.listHeight, this.bottomY) && GameView2.releaseFlag) {
         for(int i = 0; i < this.items.length; ++i) {
            if(GameView2.isPointerInRect(this.items[i].posX, this.items[i].posY, this.items[i].width, this.items[i].height)) {
               this.selected = i;
            }
         }
      }

      super.handleInput();
      // Latches are cleared both after navigation and after the base class has run.
      GameView2.resetKeyLatches();
   }
}
