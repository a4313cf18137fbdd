/*
 * Runs the account screen where the player logs in or registers. The constructor lays out name,
 * password, confirm and email text inputs; key presses go to whichever input has focus, and the
 * panel grows to show the confirm and email fields while registration mode is on. Each frame,
 * onExit scrolls the camera, eases the panel toward its target, advances a bounce animation, picks
 * the soft buttons and rotates status text, while handleInput moves focus by key or pointer.
 * Buttons report back through handleAction by numeric id, which opens menus and dialogs, saves
 * settings through RecordStorage, or validates the form and passes it to NetworkClient. Labels and
 * storage keys are decoded once in the static initializer, before any instance exists.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * Acts as its own Listener, so every Button it creates with `this` calls back into handleAction
 * with that button's id.
 */
public final class AccountScreen extends GameScreen2 implements Listener {

   private static String soundOnLabel;
   /**
    * True while the confirm and email fields are shown, given keys and validated. show and action
    * 10021 clear it; startRegistration and action 1002 set it.
    */
   private boolean registerMode;
   private static String titleText;
   public static Image badgeImage;
   private static String deviceIdKey;
   private Button primaryButton;
   /**
    * Flipped by action 2001 and by a tap on the toggle area; when focusIndex is 2 outside
    * registration, it picks the label shown on the center button.
    */
   private boolean toggleOn = false;
   /**
    * Set by the constructor and returned by getInstance, so it points at the most recently built
    * screen.
    */
   private static AccountScreen instance;
   /**
    * Field focus order: 0 is name, 1 password, 2 confirm, 3 email. Key navigation wraps it within
    * 0..3.
    */
   private int focusIndex;
   private static String soundKey;
   private static String registerBackLabel;
   private static String noEmailPrompt;
   private static String soundOffLabel;
   private TextInput confirmField;
   public static boolean enabledFlag;
   private Button toggleButton;
   private static String skipNamePrefix;
   private static String emailLabel;
   /**
    * Captured from the text dialog in action 20041 and reused by actions 200421 and 200422.
    */
   private String enteredText;
   private TextInput passwordField;
   private static String platformUrl;
   private static String emailFieldLabel;
   /**
    * Bounce animation state. shakeOffset starts at -40 and moves by direction times velocity each
    * frame, while velocity grows by shakeAccel.
    */
   private int shakeDirection;
   private int shakeAccel;
   private String[] wrappedLines;
   private TextInput emailField;
   public static String title;
   /**
    * Vertical target that panelOffset eases toward each frame in onExit.
    */
   private int targetOffset;
   private int fieldWidth;
   private TextInput nameField;
   private int shakeVelocity;
   private static String linkPrompt;
   private static String linkTarget;
   /**
    * A value of -1 turns message rotation off; onExit advances it only while it is zero or more.
    */
   private int messageIndex;
   private int fieldY;
   private Button registerButton;
   private int panelOffset;
   private int shakeOffset;
   private static String optionKey;
   private Button mainButton;

   static {
      // Runs before title is assigned, because title copies titleText, which initStrings fills in.
      initStrings();
      title = titleText;
      new SyncList();
   }

   public AccountScreen() {
      registerMode = false;
      messageIndex = -1;
      shakeAccel = 2;
      shakeVelocity = 0;
      shakeOffset = -40;
      shakeDirection = 1;
      enteredText = "";
      instance = this;
      registerMode = false;
      // Chooses a level from the clock: millis mod 9 gives 0..8, and 5 or 6 become 4, so the level
      // is one of 0-4, 7 or 8. show and startRegistration load it.
      if ((Config.currentLevel = (byte) ( int )(System.currentTimeMillis() % 9L) ) == 5
                || Config.currentLevel == 6 ) {
         Config.currentLevel = 4;
      }

      Game.setBackgroundEnabled(true);
      Game.cameraX = 100;
      // Taller screens place the panel target higher relative to the center: 80 above it instead
      // of 65.
      if (MainCanvas.screenHeight > 200) {
         targetOffset = MainCanvas.screenCenterY - 80;
      } else {
         targetOffset = MainCanvas.screenCenterY - 65;
      }

      panelOffset = -50;
      // Field width is the screen width minus 30, clamped to 135..155. For example, 240 wide gives
      // 210, clamped to 155; 128 wide gives 98, raised to 135.
      fieldWidth = MainCanvas.screenWidth - 30;
      if (fieldWidth < 135) {
         fieldWidth = 135;
      }

      if (fieldWidth > 155) {
         fieldWidth = 155;
      }

      // First field row. Each later field sits 35 px lower through `fieldY += 35`. On screens 160
      // tall or less the rows are 20, 55, 90 and 125.
      fieldY = MainCanvas.screenCenterY - GameScreen2.padding - 5;
      if (MainCanvas.screenHeight <= 160) {
         fieldY = 20;
      }

      nameField = new TextInput();
      nameField.label = StringTable.usernameLabel;
      nameField.x = MainCanvas.screenCenterX - 20 - 57;
      nameField.y = fieldY;
      nameField.boxWidth = fieldWidth;
      nameField.boxHeight = GameScreen2.padding + 2;
      nameField.focused = true;
      nameField.setInputType(3);
      // These are static, so every TextInput shares the midlet and screen holder set here.
      TextInput.midlet = GameMidlet.instance;
      TextInput.screenHolder = GameScreen.instance;
      passwordField = new TextInput();
      passwordField.label = StringTable.passwordLabel;
      passwordField.x = MainCanvas.screenCenterX - 20 - 57;
      passwordField.y = fieldY += 35;
      passwordField.boxWidth = fieldWidth;
      passwordField.boxHeight = GameScreen2.padding + 2;
      passwordField.focused = false;
      passwordField.setInputType(2);
      confirmField = new TextInput();
      confirmField.label = StringTable.confirmPasswordLabel;
      confirmField.x = MainCanvas.screenCenterX - 20 - 57;
      confirmField.y = fieldY += 35;
      confirmField.boxWidth = fieldWidth;
      confirmField.boxHeight = GameScreen2.padding + 2;
      confirmField.focused = false;
      confirmField.setInputType(2);
      emailField = new TextInput();
      emailField.label = emailFieldLabel;
      emailField.x = MainCanvas.screenCenterX - 20 - 57;
      emailField.y = fieldY += 35;
      emailField.boxWidth = fieldWidth;
      emailField.boxHeight = GameScreen2.padding + 2;
      emailField.focused = false;
      emailField.setInputType(3);
      toggleOn = true;
      // Prefills the form from ServerSelectScreen. If the current server starts with
      // skipNamePrefix, both fields are cleared; otherwise the server string becomes the name and
      // pendingName the password. With no current server the fields are left alone.
      if (ServerSelectScreen.currentServer != null) {
         if (ServerSelectScreen.currentServer.startsWith(skipNamePrefix)) {
            nameField.setText("");
            passwordField.setText("");
         } else {
            nameField.setText(ServerSelectScreen.currentServer);
            passwordField.setText(ServerSelectScreen.pendingName);
         }
      }

      focusIndex = 0;
      // These ids come back to handleAction: 2000 submits login, 2001 flips the toggle, 2002
      // validates registration.
      primaryButton = new Button(StringTable.okLabel, this, 2000, null);
      toggleButton = new Button(StringTable.toggleOffLabel, this, 2001, null);
      registerButton = new Button(StringTable.registerLabel, this, 2002, null);
      new Button(StringTable.menuLabel, this, 2004, null);
      if (!registerMode) {
         mainButton = new Button(StringTable.menuLabel, this, 2006, null);
         leftButton = mainButton;
      } else {
         mainButton = new Button(StringTable.backLabel, this, 20051, null);
         leftButton = mainButton;
      }

      // Wide touch screens (320 px or more) put OK on the right soft key and show no center
      // button; other devices show OK in the center and the name field's handler on the right.
      if (MainCanvas.touchDevice && MainCanvas.screenWidth >= 320) {
         centerButton = null;
         rightButton = primaryButton;
      } else {
         centerButton = primaryButton;
         rightButton = nameField.handler;
      }

   }

   private static void setSoundOn(boolean on) {
      MainCanvas.musicOn = on;
      // Stores 1 for on and 2 for off under soundKey.
      RecordStorage.saveByte(soundKey, on ? 1 : 2);
   }

   private void connect(String name) {
      // Always uses the first configured server address.
      GameMidlet.serverAddress = GameMidlet.serverAddresses[0];
      MainCanvas.showInfo(StringTable.connectingText);
      MainCanvas.updateTitle(3);
      MainCanvas.showInfo(StringTable.registeringText);
      // The connection is opened before register sends the name with the password and email field
      // text.
      NetworkClient.getInstance().connect();
      NetworkClient.getInstance().register(name, passwordField.getText(),
         emailField.getText());
   }

   @Override
   public final void onKey(int key) {
      // Only one field gets the key, checked in the order name, password, confirm, email. Confirm
      // and email take keys only in registration mode. The key always reaches super afterwards.
      if (nameField.focused) {
         nameField.handleKey(key);
      }
      else if (passwordField.focused) {
         passwordField.handleKey(key);
      }
      else if (registerMode && confirmField.focused) {
         confirmField.handleKey(key);
      }
      else if (registerMode && emailField.focused) {
         emailField.handleKey(key);
      }

      super.onKey(key);
   }

   @Override
   public final void show() {
      // Creates the device id only once; later calls find it stored and keep it.
      if (RecordStorage.readText(deviceIdKey) == null) {
         RecordStorage.saveText(deviceIdKey,
            ServerSelectScreen.generateRandomId());
      }

      panelOffset = -50;
      // Returns to login mode each time the screen is shown. The menu button (id 2006) replaces
      // any back button that registration left behind.
      registerMode = false;
      Game.viewHeight = MainCanvas.screenHeight;
      // Level id 2 loads level 0; any other id loads the level chosen in the constructor.
      if (MainCanvas.levelId == 2) {
         MainCanvas.loadLevel(0);
      } else {
         MainCanvas.loadLevel(Config.currentLevel);
      }

      super.show();
      if (Game.target != null) {
         Game.target = null;
      }

      // The shop panel is rebuilt only if one already exists, so a null panel stays null.
      if (MainCanvas.shopPanel != null) {
         MainCanvas.shopPanel = new ScrollMenu();
      }

      MainCanvas.musicOn = false;
      mainButton = new Button(StringTable.menuLabel, this, 2006, null);
      leftButton = mainButton;
      Game.particles.removeAllElements();
   }

   @Override
   public final void onExit() {
      // Called every frame. The camera creeps right and wraps to 100 once past three screen widths
      // plus 100; at 240 wide that happens after 820.
      ++Game.cameraX;
      if (Game.cameraX > MainCanvas.screenWidth * 3 + 100) {
         Game.cameraX = 100;
      }

      nameField.onUpdate();
      passwordField.onUpdate();
      // Confirm and email animate only while visible in registration mode.
      if (registerMode) {
         confirmField.onUpdate();
         emailField.onUpdate();
      }

      if (targetOffset != panelOffset) {
         // Moves half the remaining distance each frame. From -50 toward 80 it goes 15, 47, 63,
         // 71, 75, 77, 78, 79, then stops at 79, because a gap of 1 shifted right by 1 is 0.
         panelOffset += targetOffset - panelOffset >> 1;
      }

      // Touch devices use only the right soft key, switching between register and OK. Key devices
      // use the center key: register in registration mode, the toggle when focus is 2, otherwise
      // OK.
      if (MainCanvas.touchDevice) {
         centerButton = null;
         if (registerMode) {
            rightButton = registerButton;
         } else {
            rightButton = primaryButton;
         }
      } else if (registerMode) {
         centerButton = registerButton;
      } else if (focusIndex == 2) {
         centerButton = toggleButton;
         if (toggleOn) {
            centerButton.label = StringTable.toggleOnLabel;
         } else {
            centerButton.label = StringTable.toggleOffLabel;
         }
      } else {
         centerButton = primaryButton;
      }

      // Velocity grows in the current direction. When offset passes 0, direction reverses and
      // 2*accel is taken off, so each bounce is smaller. From -40 the offset climbs -38, -34, -28,
      // -20, -10, 2, then turns back with velocity 10. The block stops once velocity goes
      // negative.
      if (shakeVelocity >= 0) {
         shakeOffset += shakeDirection * shakeVelocity;
         shakeVelocity += shakeDirection * shakeAccel;
         if (shakeVelocity <= 0) {
            shakeDirection = -shakeDirection;
         }

         if (shakeOffset > 0) {
            shakeDirection = -shakeDirection;
            shakeVelocity -= 2 * shakeAccel;
         }
      }

      // Every 100 frames it advances to the next rotating message, wrapping to 0, and rewraps it
      // to the screen width minus 40.
      if (messageIndex >= 0 && MainCanvas.frameCounter % 100 == 0) {
         ++messageIndex;
         if (messageIndex >= StringTable.rotatingMessages.length) {
            messageIndex = 0;
         }

         wrappedLines = Sender.fontJ.wrapLines(
            StringTable.rotatingMessages[ messageIndex ], MainCanvas.screenWidth
            - 40 );
      }

   }

   // Decodes an encoded string; the last two bytes hold a checksum, and a mismatch yields "".
   private static String decodeString(byte[] data) { try {
      // The last two bytes are the checksum, so only the bytes before them are decoded. Input
      // shorter than two bytes gives a negative length, and the outer catch turns that into "".
      int len = data.length - 2;
      byte[] buf = new byte[len];
      byte[] key = {};

      int i;
      for (i = 0; i < len; ++i) {
         // Each byte is XORed with the low byte of i*13 and a key byte at ((i*7+3)&15), then the
         // key byte at (i&15) is subtracted mod 256. Both key indices cycle over 16 entries.
         buf[i] = ( byte ) (((
                     data[ i ] & 255 ^ i *  13  & 255 ^ key[ i *  7  + 3 & 15 ] & 255 ) - (
                     key[ i  & 15 ] & 255 ) & 255));
      }

      i = 0;

      int check;
      for (check = 0; check < len; ++check) {
         // Rolling hash over the decoded bytes: h = h*31 + byte, kept to 16 bits by the mask with
         // 0xFFFF.
         i = i * 31 + (buf[ check ] & 255) & '\uffff';
      }

      // The stored checksum is read big-endian from the two trailing bytes.
      check = (data[ len ] & 255) << 8 | data[ len + 1 ] & 255;
      if (i != check) {
         return "";
      } else {
         try {
            return new String(buf, 0, len, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   } catch (RuntimeException failSoft) { return ""; }
   }

   public static AccountScreen getInstance() {
      return instance;
   }

   @Override
   public final void render(ScaledGraphics g) {
      g.setColor(0);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      MainCanvas.drawBackground(g);
      // The logo sits 45 px above the name field, or 40 px on screens 220 tall or less.
      int logoY = nameField.y - 45;
      if (MainCanvas.screenHeight <= 220) {
         logoY += 5;
      }

      // With no overlay, the form is drawn; while an overlay is up, only the wrapped rotating
      // message is drawn.
      if (MainCanvas.currentOverlay == null) {
         if (registerMode) {
            // The registration panel is 150 tall instead of 90 to cover the confirm and email
            // rows.
            DialogRenderer.drawPanel(MainCanvas.screenCenterX - 85,
               nameField.y - 15, 170, 150, g);
         } else {
            DialogRenderer.drawPanel(MainCanvas.screenCenterX - 85,
               nameField.y - 15, 170, 90, g);
         }

         if (MainCanvas.screenHeight > 160 && badgeImage != null) {
            g.drawImage(badgeImage, MainCanvas.screenCenterX, logoY - 2, 3);
         }

         nameField.paintText(g);
         passwordField.paintText(g);
         if (registerMode) {
            confirmField.paintText(g);
            emailField.paintText(g);
         }

         g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         // Screens wider than 200 draw placeholders inside empty fields, in fontL when the field
         // has focus and fontF otherwise. Narrower screens draw short labels 35 px to the left of
         // the fields.
         if (MainCanvas.screenWidth > 200) {
            if (nameField.getText().equals("")) {
               if (!nameField.focused) {
                  Sender.fontF.drawText(g, StringTable.usernameLabel,
                     nameField.x + 5, nameField.y + 7, 0);
               } else {
                  Sender.fontL.drawText(g, StringTable.usernameLabel,
                     nameField.x + 5, nameField.y + 7, 0);
               }
            }

            if (passwordField.getText().equals("")) {
               if (!passwordField.focused) {
                  Sender.fontF.drawText(g, StringTable.passwordLabel,
                     passwordField.x + 5, passwordField.y + 7, 0);
               } else {
                  Sender.fontL.drawText(g, StringTable.passwordLabel,
                     passwordField.x + 5, passwordField.y + 7, 0);
               }
            }

            if (registerMode) {
               if (confirmField.getText().equals("")) {
                  if (!confirmField.focused) {
                     // The confirm placeholder is two pieces: the prefix at x+5 and the password
                     // label at x+50.
                     Sender.fontF.drawText(g, StringTable.confirmPrefixLabel,
                        confirmField.x + 5, confirmField.y
                        + 7, 0);
                     Sender.fontF.drawText(g, StringTable.passwordLabel,
                        confirmField.x + 50, confirmField.y + 7,
                        0);
                  } else {
                     Sender.fontL.drawText(g, StringTable.confirmPrefixLabel,
                        confirmField.x + 5, confirmField.y
                        + 7, 0);
                     Sender.fontL.drawText(g, StringTable.passwordLabel,
                        confirmField.x + 50, confirmField.y + 7,
                        0);
                  }
               }

               if (emailField.getText().equals("")) {
                  if (!emailField.focused) {
                     Sender.fontF.drawText(g, emailLabel,
                        emailField.x + 5, emailField.y + 5, 0);
                  } else {
                     Sender.fontL.drawText(g, emailLabel,
                        emailField.x + 5, emailField.y + 5, 0);
                  }
               }
            }
         } else {
            if (nameField.getText().equals("")) {
               Sender.fontF.drawText(g, StringTable.shortUsernameLabel,
                  nameField.x - 35, nameField.y + 7, 0);
            }

            if (passwordField.getText().equals("")) {
               Sender.fontF.drawText(g, StringTable.shortPasswordLabel,
                  passwordField.x - 35, passwordField.y + 7, 0);
            }

            // On narrow screens the confirm and email labels are drawn whenever registration mode
            // is on, even if those fields hold text.
            if (registerMode) {
               Sender.fontF.drawText(g, StringTable.shortConfirmPrefixLabel,
                  confirmField.x - 35, confirmField.y - 1, 0);
               Sender.fontF.drawText(g, StringTable.shortPasswordLabel,
                  confirmField.x - 35, confirmField.y + 13, 0);
               Sender.fontF.drawText(g, emailLabel,
                  emailField.x - 35, emailField.y + 5, 0);
            }
         }
      } else if (wrappedLines != null) {
         // Lines are spaced 10 px apart, starting 15 px above the name field, at half the screen
         // width.
         for (int i = 0; i < wrappedLines.length; ++i) {
            Sender.fontJ.drawTextShadowed(g, wrappedLines[ i ],
               MainCanvas.screenWidth / 2,
               nameField.y - 15 + i * 10, 2,
               Sender.fontL);
         }
      }

      // Drawn last, so the base screen's elements appear over the form.
      super.render(g);
   }

   @Override
   public final void handleInput() {
      // keyPressed[2] moves focus back and keyPressed[8] forward, wrapping within 0..3. For
      // example, index 2 at focus 0 gives 3.
      if (MainCanvas.keyPressed[ 2 ]) {
         --focusIndex;
         if (focusIndex < 0) {
            focusIndex = 3;
         }
      } else if (MainCanvas.keyPressed[ 8 ]) {
         ++focusIndex;
         if (focusIndex > 3) {
            focusIndex = 0;
         }
      }

      if (MainCanvas.keyPressed[ 2 ]
               || MainCanvas.keyPressed[ 8 ]) {
         // Clears keys after navigation so the same press is consumed here. In login mode, focus 2
         // or 3 removes focus from every field and leaves the right button unchanged.
         MainCanvas.clearKeys();
         if (focusIndex == 1) {
            nameField.focused = false;
            passwordField.focused = true;
            confirmField.focused = false;
            emailField.focused = false;
            rightButton = passwordField.handler;
         } else if (focusIndex == 0) {
            nameField.focused = true;
            passwordField.focused = false;
            confirmField.focused = false;
            emailField.focused = false;
            rightButton = nameField.handler;
         } else {
            nameField.focused = false;
            passwordField.focused = false;
            if (registerMode) {
               if (focusIndex == 2) {
                  confirmField.focused = true;
                  emailField.focused = false;
                  rightButton = confirmField.handler;
               } else if (focusIndex == 3) {
                  emailField.focused = true;
                  confirmField.focused = false;
                  rightButton = emailField.handler;
               }
            }
         }
      }

      if (MainCanvas.releasePending) {
         // A pointer release inside the name or password box sets focus 0 or 1. In registration
         // mode, the confirm and email boxes are checked next.
         if (MainCanvas.isPointerInArea(nameField.x, nameField.y,
                  nameField.boxWidth, nameField.boxHeight)) {
            focusIndex = 0;
         } else if (MainCanvas.isPointerInArea(
                  passwordField.x, passwordField.y,
                  passwordField.boxWidth, passwordField.boxHeight)) {
            focusIndex = 1;
         } else {
            if (registerMode) {
               if (MainCanvas.isPointerInArea(confirmField.x,
                        confirmField.y, confirmField.boxWidth,
                        confirmField.boxHeight)) {
                  focusIndex = 2;
               } else if (MainCanvas.isPointerInArea(
                        emailField.x, emailField.y,
                        emailField.boxWidth, emailField.boxHeight)) {
                  focusIndex = 3;
               }
            } else if (MainCanvas.isPointerInArea(nameField.x - 20,
                     MainCanvas.screenCenterY + 40, 80, 20)) {
               toggleOn = !toggleOn;
            }

            focusIndex = 2;
         }
      }

      super.handleInput();
      // Keys are cleared after super runs, so no press carries over to the next frame.
      MainCanvas.clearKeys();
   }

   private static void initStrings() {

      deviceIdKey = decodeString(new byte[] { });

      registerBackLabel = decodeString(new byte[] { });

      emailFieldLabel = decodeString(new byte[] {
              (byte) -76, (byte) -21,
              (byte) -24,  (byte) 108,
             (byte) -110,  (byte) 30,  (byte) 0,
              (byte) 84,  (byte) -103,
             (byte) -113, (byte) -21, (byte) -112,
             (byte) -82, (byte) -107,  (byte) 3,
             (byte) -105,  (byte) 8, (byte) -27,
              (byte) 80, (byte) -73, (byte) -67,
              (byte) 99, (byte) 121
      });

      skipNamePrefix = decodeString(new byte[] { });

      soundKey = decodeString(new byte[] { });

      emailLabel = decodeString(new byte[] { });

      platformUrl = decodeString(new byte[] { });

      optionKey = decodeString(new byte[] {
              (byte) 111, (byte) -23,
             (byte) -126,  (byte) 78,
             (byte) -104, (byte) -20,
              (byte) 61, (byte) -51,
              (byte) 75, (byte) -79,
               (byte) 0, (byte) -12
      });

      soundOffLabel = decodeString(new byte[] { });

      soundOnLabel = decodeString(new byte[] { });

      noEmailPrompt = decodeString(new byte[] { });

      linkTarget = decodeString(new byte[] {
              (byte) 83, (byte) -14,
             (byte) -121, (byte) 101,
             (byte) -96, (byte) 30,
              (byte) -4, (byte) -47,
              (byte) 78, (byte) 108,
              (byte) 57, (byte) -107,
             (byte) -85, (byte) 47,
             (byte) -90, (byte) -75,
             (byte) -122, (byte) 54,
              (byte) 10, (byte) -74,
             (byte) -94, (byte) 113,
              (byte) 119, (byte) -69,
              (byte) 85, (byte) -113,
             (byte) -21, (byte) 92,
              (byte) 36, (byte) -4,
             (byte) -103, (byte) 26,
             (byte) -12,  (byte) 86,
             (byte) -99, (byte) -123,
             (byte) 110, (byte) 127,
              (byte) 76, (byte) 115,
              (byte) 37, (byte) -64,
             (byte) 104,  (byte) 49,
              (byte) 51, (byte) -56,
              (byte) 73,  (byte) 26,
             (byte) -27, (byte) -110,
             (byte) 106, (byte) -32,
              (byte) 8,  (byte) 24,
             (byte) -48, (byte) 64,
             (byte) -18, (byte) 62,
              (byte) 68, (byte) -13,
              (byte) 0,
             (byte) -50,  (byte) 106
      });

      linkPrompt = decodeString(new byte[] { });

      titleText = decodeString(new byte[] { });
   }

   public final void startRegistration(boolean enabled) {
      // Same setup as show, but turns registration mode on, skips the device-id step, and uses a
      // back button (id 20051) that returns to the game screen.
      registerMode = true;
      panelOffset = -50;
      Game.viewHeight = MainCanvas.screenHeight;
      if (MainCanvas.levelId == 2) {
         MainCanvas.loadLevel(0);
      } else {
         MainCanvas.loadLevel(Config.currentLevel);
      }

      super.show();
      if (Game.target != null) {
         Game.target = null;
      }

      if (MainCanvas.shopPanel != null) {
         MainCanvas.shopPanel = new ScrollMenu();
      }

      MainCanvas.musicOn = false;
      mainButton = new Button(registerBackLabel, this, 20051, null);
      leftButton = mainButton;
   }

   @Override
   public final void onEnter() {
      super.onEnter();
   }

   @Override
   public final void handleAction(int id, Object data) {
      switch (id) {
         case 1002:
            // Switches to registration with focus on name. The left button becomes back (id
            // 10021), which undoes this. It returns at once rather than falling to the end of the
            // switch.
            registerMode = true;
            confirmField.focused = false;
            emailField.focused = false;
            passwordField.focused = false;
            nameField.focused = true;
            rightButton = nameField.handler;
            leftButton =
                  new Button(StringTable.backLabel, this, 10021, null);
            return;
         case 1003:
            try {
               // Asks the platform to open platformUrl; any failure is printed and otherwise
               // ignored.
               GameMidlet.instance.platformRequest(platformUrl);
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
         case 1004: {
            SyncList items = new SyncList();
            // Builds the settings list. Key devices get an option entry: disable (10041) when the
            // stored byte is 1, otherwise enable (10042). Exit is always added; clear-data only
            // when this screen is current.
            int option = RecordStorage.readByte(optionKey);
            if (!MainCanvas.touchDevice) {
               if (option == 1) {
                  items.addElement(new Button(StringTable.disableOptionLabel, this,
                     10041, null));
               } else {
                  items.addElement(new Button(StringTable.enableOptionLabel, this,
                     10042, null));
               }
            }

            items.addElement(new Button(StringTable.exitLabel, this,
               1006, null));
            if (MainCanvas.currentScreen == this) {
               items.addElement(new Button(StringTable.clearDataLabel, this,
                  1009, null));
            }

            MainCanvas.shopPanel.setItems(items);
            break;
         }
         case 1005:
            // Sound dialog: its first button (id 3000) turns sound off, its second (id 3001) turns
            // it on.
            MainCanvas.showDialog(StringTable.soundPromptText,
               new Button(soundOffLabel, this, 3000, null),
               new Button(soundOnLabel, this, 3001, null));
            break;
         case 1006:
            // Exit confirmation: yes goes to 10061 here; no goes to MainCanvas with id 8882.
            MainCanvas.showDialog(StringTable.exitPromptText,
               new Button(StringTable.yesLabel, this, 10061, null),
               new Button(StringTable.noLabel,
                  MainCanvas.getInstance(), 8882, null));
            break;
         case 1009:
            RecordStorage.deleteAllStores();
            break;
         case 2000:
            // Copies name and password to ServerSelectScreen only when both are non-empty; the
            // save manager is shown either way.
            if (!nameField.getText().equals("")
               && !passwordField.getText().equals("")) {
               ServerSelectScreen.pendingServer = nameField.getText();
               ServerSelectScreen.nextName = passwordField.getText();
            }

            MainCanvas.saveManager.show();
            break;
         case 2001:
            if (toggleOn) {
               toggleOn = false;
            } else {
               toggleOn = true;
            }
            break;
         case 2002: {
            // Checks in order: empty name, a non-alphanumeric character, empty password, empty
            // confirm, name shorter than 5, password mismatch. The first failure shows its error.
            // For example, "abc" passes the character check but fails on length.
            if (nameField.getText().equals("")) {
               MainCanvas.showError(StringTable.emptyNameError);
               return;
            }
            char[] chars = nameField.getText().toCharArray();
            for (int i = 0; i < chars.length; ++i) {
               if (!TextInput.isAlphanumeric(chars[ i ])) {
                  MainCanvas.showError(StringTable.invalidNameError);
                  return;
               }
            }

            if (passwordField.getText().equals("")) {
               MainCanvas.showError(StringTable.emptyPasswordError);
               return;
            }
            if (confirmField.getText().equals("")) {
               MainCanvas.showError(StringTable.emptyConfirmError);
               return;
            }
            confirmField.getText().equals("");

            if (nameField.getText().length() < 5) {
               MainCanvas.showError(StringTable.shortNameError);
            } else if (!passwordField.getText().equals(
                  confirmField.getText())) {
               MainCanvas.showError(StringTable.passwordMismatchError);
            } else if (!emailField.getText().equals("")) {
               MainCanvas.messageDialog.setMessage(
                  StringTable.registerConfirmParts[ 0 ] + " "
                  + nameField.getText()
                  + ", " + StringTable.registerConfirmParts[ 1 ],
                  new Button(
                     StringTable.yesLabel, this,
                     4000, null), (Button) null, new Button(
                     StringTable.noLabel,
                     MainCanvas.instance, 8882, null));
               MainCanvas.currentOverlay =
                  MainCanvas.messageDialog;
            } else {
               MainCanvas.showDialog(noEmailPrompt,
                  new Button(StringTable.continueLabel, this, 4001, null), new Button(
                     StringTable.noLabel,
                     MainCanvas.instance, 8882, null));
            }
            break;
         }
         case 2003:
            GameMidlet.openLink(linkTarget);
            break;
         case 2004:
            // Asks for text in the text dialog; its OK button comes back as 20041.
            MainCanvas.textDialog.showMessage(StringTable.inputPrompt,
               new Button(StringTable.okLabel, this, 20041, null), 0);
            break;
         case 2006: {
            // Main menu list: register (1002), sound (1005), settings (1004), and a link entry
            // (2005).
            SyncList items = new SyncList();
            items.addElement(new Button(StringTable.registerLabel, this, 1002, null));
            items.addElement(new Button(StringTable.soundPromptText, this, 1005, null));
            items.addElement(new Button(StringTable.settingsLabel, this, 1004, null));
            items.addElement(new Button(StringTable.menuLabel, this, 2005, null));
            MainCanvas.shopPanel.setItems(items);
            break;
         }
         case 2005:
            // OK (id 20052) opens linkTarget; no goes to MainCanvas with id 8882.
            MainCanvas.showDialog(linkPrompt,
               new Button(StringTable.okLabel, this, 20052, null),
               new Button(StringTable.noLabel,
                  MainCanvas.instance, 8882, null));
            break;
         case 3000:
            setSoundOn(false);
            MainCanvas.clearSelection();
            break;
         case 3001:
            setSoundOn(true);
            MainCanvas.clearSelection();
            break;
         case 4000:
            connect(nameField.getText());
            break;
         case 4001:
            connect(nameField.getText());
            break;
         case 10021:
            // Leaves registration, puts focus back on name, and restores the menu button stored in
            // mainButton.
            registerMode = false;
            confirmField.focused = false;
            passwordField.focused = false;
            nameField.focused = true;
            rightButton = nameField.handler;
            leftButton = mainButton;
            break;
         case 10041:
            // The option is stored as 0 when disabled and 1 when enabled; action 1004 reads it
            // back to pick the menu entry.
            RecordStorage.saveByte(optionKey, 0);
            MainCanvas.showNotice(StringTable.settingSavedText, 8885,
               (Button) null);
            break;
         case 10042:
            RecordStorage.saveByte(optionKey, 1);
            MainCanvas.showNotice(StringTable.settingSavedText, 8885,
               (Button) null);
            break;
         case 10061:
            MainCanvas.clearSelection();
            // Records -1 through ResultScreen, then shuts the midlet down.
            ResultScreen.setSavedValue(-1);
            GameMidlet.instance.destroyApp(true);
            break;
         case 20041:
            // An empty entry shows the empty-name error; otherwise a confirm dialog offers 200421
            // to submit or 200422 to decline.
            enteredText = MainCanvas.textDialog.field.getText().toString();
            MainCanvas.clearSelection();
            if (enteredText.equals("")) {
               MainCanvas.showError(StringTable.emptyNameError);
            } else {
               MainCanvas.showDialog(StringTable.inputConfirmText,
                  new Button(StringTable.confirmLabel, this,
                     200421, null), new Button(
                     StringTable.noLabel, this, 200422,
                     null));
            }
            break;
         case 20051:
            Game.getInstance().show();
            break;
         case 20052:
            GameMidlet.openLink(linkTarget);
            break;
         case 200421: {
            MainCanvas.clearSelection();
            String text = enteredText;
            // Uses the same connection steps as connect, but with title state 1 and the entered
            // text sent through submitText.
            GameMidlet.serverAddress = GameMidlet.serverAddresses[0];
            MainCanvas.showInfo(StringTable.connectingText);
            MainCanvas.updateTitle(1);
            MainCanvas.showInfo(StringTable.requestingText);
            NetworkClient.getInstance().submitText(text);
            break;
         }
         case 200422:
            // Declining shows a notice built from inputNoticeFormat and the entered text.
            MainCanvas.showError(StringTable.format(StringTable.inputNoticeFormat,
               enteredText));
      }

   }
}
