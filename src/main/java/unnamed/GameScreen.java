/*
 * Runs the game's main canvas. A background thread ticks timers, updates the active screen and its
 * popup or overlay, and repaints about every 40 ms. The canvas callbacks record keys and pointer
 * positions into static arrays and fields that screens read and clear each frame. Button commands
 * from dialogs arrive in dispatchCommand, which turns form text and payloads into Battle requests
 * or further dialogs, usually after clearInputFields has closed the popup. loadLevel picks a
 * stage's layer images and computes their rows, which drawBackground then tiles with parallax.
 * Nearly all state is static and shared, so the constructor must run before the loop starts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as the drawn screen, as the listener that receives button commands, and as the loop body.
 * The constructor stores itself in instance, which is what the static helpers pass to new buttons.
 */
public final class GameScreen extends GameScene implements Listener, Runnable {
    public static Image cursorImage;
    public static Image markerImage;
    public static Image[] iconImages;
    /**
     * The one dialog drawn in front of everything. While it is set it receives all key presses and
     * the loop updates its buttons instead of the overlay. Most commands set it back to null to
     * close it.
     */
    public static Dialog popup;
    /**
     * Set on pointer release and kept until clearKeyLatches, so hit tests still succeed on the
     * frame after the finger lifts.
     */
    public static boolean releaseFlag;
    public static boolean pointerEnabled;
    public static int pointerY;
    public static int pointerX;
    public static int pressX;
    public static int pressY;
    /**
     * True from a press until a drag moves 10 pixels or more on either axis away from the press
     * point.
     */
    public static boolean pointerHeld;
    private static int pointerIndex;
    /**
     * Ring of the last four drag positions, written at pointerIndex.
     */
    private static Stats[] pointerTrail;
    /**
     * One-shot flags for 14 key slots, set on press and cleared for every slot by clearKeyLatches.
     * keyHeld stays true until the key is released.
     */
    public static boolean[] keyPressed;
    private static boolean[] keyReleased;
    public static boolean[] keyHeld;
    /**
     * Time of the last key or pointer press. The tap cooldown and the idle exit check in run both
     * measure from it.
     */
    private static long lastInputMs;
    /**
     * Code of the last text-like key. It is reset to 0 on any key release or when a popup takes
     * the key.
     */
    public static int lastKey;
    static boolean running;
    private static long blinkStartMs;
    private static long slowBlinkStartMs;
    /**
     * List menu that is drawn and updated only when no popup is up and its active flag is set.
     * Several commands read its selected index.
     */
    public static ListMenu overlay;

    /**
     * True once at least 800 ms have passed since the last key or pointer press. Because
     * lastInputMs starts at 0, it is also true until the first input arrives.
     */
    public static boolean isTapCooldownOver() {
        if (System.currentTimeMillis() - lastInputMs >= 800L) {
            return true;
        }
        return false;
    }

    /**
     * While true, drawBackground flashes the view instead of drawing layers. tickShake turns it
     * off once shakeTicks runs out.
     */
    public static boolean shaking;
    /**
     * Decremented by one per loop pass until it reaches 0.
     */
    public static int cooldown;
    /**
     * When true, no layer, status or frame animation images are loaded or drawn, and the
     * background is a flat colour.
     */
    public static boolean lowMemory;
    public static volatile int frameTick;
    public static boolean slowBlinkOn;
    public static boolean wideScreen;
    public static int shakeTicks;
    public static boolean smallScreen;
    /**
     * Both blink flags are one-pass pulses produced by run, not steady on and off phases.
     */
    public static boolean blinkOn;
    public static boolean soundOn;
    public static boolean vibrationOn;
    public static boolean loaded;
    private static Image titleImage;
    public static MessageDialog messageBox;
    public static PacketReader2 sounds;
    public static LoginScreen stats;
    public static LoginScreen2 itemList;
    public static MenuScreen mainMenu;
    public static TwoFieldForm editor;
    public static MessageForm inputForm;
    public static GameHud screen;
    public static GameScreen instance;
    /**
     * Gates the keypad keys 1 to 6 and 8 while the main world view is showing.
     */
    public static boolean inputEnabled;
    /**
     * While true the active screen is neither rendered nor released each pass, but it still
     * handles input.
     */
    public static boolean paused;
    /**
     * Seconds left. run decrements it once per wall-clock second and starts the bot worker when it
     * reaches 0. paintScreen shows it as a warning while it is above 0.
     */
    public static int countdown;
    private static String storageKey;
    public static long lastTickMs;
    public static long nowMs;
    public static int screenWidth;
    public static int cursorWidth;
    public static int centerX;
    public static int screenHeight;
    public static int cursorHeight;
    public static int centerY;
    /**
     * Two pointer cursor frames, loaded only on devices with pointer events. The array itself is
     * created in static initialisation, so the constructor can fill it.
     */
    public static Image[] cursorImages;
    private static Image[] statusImages;
    /**
     * Two point slots filled by tryAddPoint. touchLocks holds -1 for a free slot and 0 for a taken
     * one.
     */
    private static int[] touchXs;
    private static int[] touchYs;
    private static int[] touchLocks;
    private static Image sceneImage;
    private static Image overlayImage;
    /**
     * The current stage's four background layers. Any of them may be null when the stage has no
     * image for that layer or loading failed.
     */
    private static Image[] levelImages;
    /**
     * Tile step per layer, equal to that layer's image width, so each copy starts where the
     * previous one ends.
     */
    private static int[] imageSpacing;
    /**
     * Set by loadLevel only outside low memory. drawBackground draws layers only while it is true.
     */
    private static boolean levelReady;
    /**
     * Horizontal centres of the drifting scene sprites. barX holds their vertical centres in the
     * same order, as drawBackground passes them.
     */
    private static int[] scrollX;
    private static int[] barX;
    /**
     * Layer rows in view pixels, computed by loadLevel. rowY and rowY2 serve stages 0 and 1, and
     * buttonY and lowerY serve the two lowest layers of later stages.
     */
    private static int rowY;
    private static int rowY2;
    private static int rowYc;
    private static int rowYd;
    private static int buttonY;
    private static int lowerY;
    /**
     * Height of the sky band filled for stages 0 and 1. It is also the base for the HUD and scene
     * sprite positions.
     */
    private static int panelHeight;
    private static int hudX;
    private static int hudY;
    private static String portraitSuffix;
    private static String landscapeSuffix;
    /**
     * Current stage, -1 until loadLevel runs. drawBackground branches on the ranges 0 to 1, 2 to 6
     * and 7 to 16.
     */
    public static int stageIndex;
    public static Panels layout;
    private static int bgColor;
    public static boolean pointerActive;
    public static boolean landscape;
    /**
     * Right shift applied to cameraX for each layer. A shift of 1 scrolls a layer at half the
     * camera speed and a shift of 4 at one sixteenth.
     */
    private static int[] levelLayers;

    /**
     * Runs the action tied to a button command. The payload is whatever the Button carried, cast
     * to the type each case expects, so a payload of another type throws ClassCastException. Most
     * cases call clearInputFields, which also closes the popup, and then pass form text or the
     * payload on to Battle. Unknown commands do nothing.
     */
    @Override
    public final void dispatchCommand(int command, Object payload) {
        switch (command) {

            case 888181:
                // Sends the input form's text together with the short id the button carried.
                Battle.getInstance().replyWithText((short) ((short) ((Short) payload).shortValue()), inputForm.textField.getText());
                clearInputFields();
                return;

            case 8890:
                clearInputFields();
                Battle.getInstance().sendChoice(((Integer) payload).intValue());
                return;

            // Dismissing this dialog still answers, with choice 0, rather than sending nothing.
            case 8891:
                Battle.getInstance().sendChoice(0);
                popup = null;
                return;

            // Confirm button of the dialog that command 8886 opens.
            case 8880:
                clearInputFields();
                mainMenu.createEntry();
                return;

            // The payload is the link given to showConfirm. The popup closes after the link is
            // handed to the platform.
            case 8881:
                Joiner.openPlatformUrl((String) payload);
                popup = null;
                return;

            case 8882:
                popup = null;
                return;

            case 2042001:
                ConfigLoader.instance.register();
                return;

            // Rebuilds the views with initViews before showing the title screen and continuing the
            // game.
            case 2042002:
                popup = null;
                initViews();
                TitleScreen.getInstance().show();
                TitleScreen.getInstance().continueGame();
                return;

            case 2024:
                ConfigLoader.instance.buildIdentifier();
                return;

            case 8883: {
                // payload holds the item id at 0 and the item name at 1
                Short itemId = (Short) ((ObjectList) payload).elementAt(0);
                // The pair was packed by showItemConfirm in this order: id first, then name.
                Joiner.showConfirm(((String) ((ObjectList) payload).elementAt(1)), (short) itemId.shortValue());
                popup = null;
                return;
            }

            // Shows an empty bubble on the target, then sends the overlay's selected index as the
            // choice with 0 as the extra value.
            case 88822:
                SpeechBubble.create("", 1, GameState.getInstance().target);
                Battle.getInstance().sendInteraction((byte) 0, GameState.getInstance().target.info.typeId, GameScreen.overlay.selected, 0);
                return;

            // Second step of command 88820. The payload is the first-level selection saved when
            // the buttons were built, and the overlay's current selection becomes the last
            // argument.
            case 88821: {
                int choice = ((Integer) payload).intValue();
                SpeechBubble.create("", 1, GameState.getInstance().target);
                Battle.getInstance().sendInteraction((byte) 0, GameState.getInstance().target.info.typeId, choice, GameScreen.overlay.selected);
                return;
            }

            // First step of a two-level choice. options[0] is skipped, and each later entry
            // becomes a button with command 88821 that carries the current overlay selection. With
            // three options, buttons are built from options[1] and options[2]. With one option or
            // none, the selection is sent at once.
            case 88820: {
                String[] options = (String[]) payload;
                if (GameState.getInstance().target == null) {
                    return;
                }
                // The selection is captured now, because setItems below replaces the overlay's
                // entries and its selected index moves to the new list.
                Integer selected = new Integer(GameScreen.overlay.selected);
                if (options.length <= 1) {
                    SpeechBubble.create("", 1, GameState.getInstance().target);
                    Battle.getInstance().sendInteraction((byte) 0, GameState.getInstance().target.info.typeId, selected.intValue(), 0);
                    return;
                }

                ObjectList entries = new ObjectList();
                for (int i = 0; i < options.length - 1; i++) {
                    Button button = new Button(options[i + 1], GameScreen.instance, 88821, selected);
                    entries.addElement(((Object) button));
                }

                overlay.setItems(entries);
                return;
            }

            // Selects the entry and then refreshes the world so the change shows.
            case 88819: {
                Battle.getInstance().selectEntry((short) ((short) ((Short) payload).shortValue()));
                World.getInstance().refresh();
                return;
            }

            case 88818: {
                Battle.getInstance().sendWithText((short) ((short) ((Short) payload).shortValue()), inputForm.textField.getText());
                clearInputFields();
                return;
            }

            // Sends type 0 when no target is set.
            case 88817: {
                if (GameState.getInstance().target != null) {
                    Battle.getInstance().sendInteraction((byte) 0, GameState.getInstance().target.info.typeId, GameScreen.overlay.selected, 0);
                    return;
                }
                Battle.getInstance().sendInteraction((byte) 0, 0, GameScreen.overlay.selected, 0);
                return;
            }

            case 88830: {
                int page = ((Integer) payload).intValue();
                clearInputFields();
                Battle.getInstance().requestPage(page);
                return;
            }

            case 88831: {
                int detail = ((Integer) payload).intValue();
                clearInputFields();
                Battle.getInstance().requestDetails(detail);
                return;
            }

            // Yes button of the confirmation opened by command 88839. The payload is the text
            // already checked there, and a parse failure is dropped silently.
            case 888391: {
                try {
                    clearInputFields();
                    int number = Integer.parseInt(((String) payload));
                    Battle.getInstance().confirmNumber(number);
                } catch (Exception e) {
                }
                return;
            }

            case 88810: {
                int itemIndex = ((Integer) payload).intValue();
                clearInputFields();
                Battle.getInstance().requestItem(itemIndex);
                return;
            }

            // The payload is a player record, and only its id is sent.
            case 88812: {
                GameState player = (GameState) payload;
                clearInputFields();
                Battle.getInstance().inviteUser(player.id);
                return;
            }

            case 88840: {
                GameState player = (GameState) payload;
                clearInputFields();
                Battle.getInstance().acceptUser(player.id);
                return;
            }

            case 88841: {
                GameState player = (GameState) payload;
                clearInputFields();
                Battle.getInstance().rejectUser(player.id);
                return;
            }

            case 88811: {
                clearInputFields();
                Battle.getInstance().requestRefresh();
                return;
            }

            case 88813: {
                clearInputFields();
                Battle.getInstance().submitItems((Item[]) ((Item[]) payload));
                return;
            }

            case 88814: {
                Item[] items = (Item[]) payload;
                clearInputFields();
                Battle.getInstance().discardItems(items);
                return;
            }

            // The amount must lie between 0 and the player's money. With money 50, an entry of 60
            // shows the invalid amount notice. Non-numeric text returns silently, and empty text
            // does nothing.
            case 88833: {
                String text = inputForm.textField.getText();
                clearInputFields();
                if (!text.equals("")) {
                    try {
                        int amount = Integer.parseInt(text);
                        if (GameState.getInstance().money >= amount && amount >= 0) {
                            Battle.getInstance().transferAmount(amount);
                            return;
                        }
                        Notice.show(Tables.invalidAmountText, 20, Sender.system);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }

                return;
            }

            // Only positive amounts are sent. Zero, negative or non-numeric input is dropped
            // silently.
            case 88834: {
                String text = inputForm.textField.getText();
                clearInputFields();
                if (!text.equals("")) {
                    try {
                        int amount = Integer.parseInt(text);
                        if (amount <= 0) {
                            return;
                        }
                        Battle.getInstance().buyAmount(amount);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }

                return;
            }

            // Limits the field to six characters for a code prompt. clearInputFields later
            // restores the limit to 500.
            case 88836: {
                inputForm.textField.setMaxLength(6);
                inputForm.showMessageWithButton(Tables.codePrompt, new Button(Tables.sendLabel, GameScreen.instance, 888361, null), 1);
                return;
            }

            // Needs at least six characters that parse as an int. For example, 12345 gets the
            // length error and 12a456 gets the format error.
            case 888361: {
                String text = inputForm.textField.getText();
                clearInputFields();
                if ((text.length() >= 6) && !text.equals("")) {
                    try {
                        Battle.getInstance().verifyCode(Integer.parseInt(text));
                    } catch (Exception e) {
                        GameScreen.showErrorMessage(Tables.codeFormatText);
                    }
                } else {
                    GameScreen.showErrorMessage(Tables.codeLengthText);
                }

                return;
            }

            // Both trimmed fields need six or more characters, and both values must be at least
            // 99999. So 000123 passes the length test but parses to 123 and gets the invalid code
            // error.
            case 88838: {
                String oldText = editor.firstField.getText().trim();
                String newText = editor.secondField.getText().trim();
                clearInputFields();
                if ((oldText.length() >= 6) && (newText.length() >= 6)) {
                    try {
                        int oldCode = Integer.parseInt(oldText);
                        int newCode = Integer.parseInt(newText);
                        if ((oldCode >= 99999) && (newCode >= 99999)) {
                            Battle.getInstance().changeCode(oldCode, newCode);
                        } else {
                            GameScreen.showErrorMessage(Tables.invalidCodeText);
                        }
                    } catch (Exception e) {
                        GameScreen.showErrorMessage(Tables.codeFormatText);
                    }
                } else {
                    GameScreen.showErrorMessage(Tables.codeLengthText);
                }

                return;
            }

            case 88842: {
                Battle.getInstance().requestList();
                return;
            }

            // An empty name shows an error instead of being sent.
            case 88843: {
                String name = inputForm.textField.getText();
                clearInputFields();
                if (name.equals("")) {
                    GameScreen.showErrorMessage(Tables.emptyNameText);
                    return;
                }

                Battle.getInstance().sendName(name);
                return;
            }

            case 88828: {
                GameScreen.showErrorMessage(Tables.lockedNotice);
                return;
            }

            case 88824: {
                GameScreen.showErrorMessage(Tables.limitNotice);
                return;
            }

            // The payload is the inventory slot as a string. An unparsable count stays 0 and
            // fails. The count must be at least 1 and below the slot's count, so with 5 in the
            // slot, 1 to 4 pass and 5 is refused.
            case 88835: {
                int slot = Integer.parseInt(((String) payload));
                int count = 0;
                try {
                    count = Integer.parseInt(inputForm.textField.getText());
                } catch (Exception e) {
                }
                popup = null;
                if ((count <= 0) || (count >= GameState.getInstance().inventory[slot].count)) {
                    GameScreen.showErrorMessage(Tables.invalidCountText);
                } else {
                    Battle.getInstance().useItems(slot, count);
                }

                return;
            }

            case 88826: {
                GameScreen.showErrorMessage(Tables.busyNotice);
                return;
            }

            case 88827: {
                GameScreen.showErrorMessage(Tables.fullNotice);
                return;
            }

            case 88825: {
                GameScreen.showErrorMessage(Tables.levelNotice);
                return;
            }

            // Empty text leaves the popup open. Otherwise the waiting info box replaces the popup.
            // The field limits are not reset in this case.
            case 88829: {
                String text = inputForm.textField.getText();
                if (text.equals("")) {
                    return;
                }

                Battle.getInstance().sendTextValue(text, ((Integer) payload).intValue());
                GameScreen.showInfo(Tables.waitText);
                return;
            }

            case 88832: {
                String text = inputForm.textField.getText();
                clearInputFields();
                if (text.equals("")) {
                    return;
                }

                Battle.getInstance().searchName(text);
                return;
            }

            // Only checks that the text is a number, then asks for confirmation. The yes button
            // sends 888391 with the same text, and cancel closes.
            case 88839: {
                String text = inputForm.textField.getText();
                clearInputFields();
                try {
                    Integer.parseInt(text);
                    GameScreen.showProgress(Tables.confirmNumberPrompt, 888391, text, 8882, null);
                } catch (Exception e) {
                    Notice.show(Tables.notNumberText, 20, Sender.system);
                    return;
                }

                return;
            }

            case 8888: {
                int option = ((Integer) payload).intValue();
                Battle.getInstance().confirmOption(option);
                clearInputFields();
                return;
            }

            case 8889: {
                String text = (String) payload;
                clearInputFields();
                Battle.getInstance().sendText(text);
                return;
            }

            case 8887: {
                clearInputFields();
                int option = ((Integer) payload).intValue();
                Battle.getInstance().selectOption(option);
                return;
            }

            // Sends both editor fields with mode byte 0. Command 16081 sends the same fields with
            // mode byte 1.
            case 1608: {
                Battle.getInstance().sendCredentials(editor.firstField.getText(), editor.secondField.getText(), (byte) 0);
                clearInputFields();
                return;
            }

            case 16081: {
                Battle.getInstance().sendCredentials(editor.firstField.getText(), editor.secondField.getText(), (byte) 1);
                clearInputFields();
                return;
            }

            // Sends both editor fields as a pair, then resets the forms.
            case 88816: {
                Battle.getInstance().submitPair(editor.firstField.getText(), editor.secondField.getText());
                clearInputFields();
                return;
            }

            case 8884: {
                clearInputFields();
                itemList.show();
                return;
            }

            // Ends the application through the MIDlet.
            case 8885: {
                GameMidlet.instance.notifyDestroyed();
                return;
            }

            // Sends the chat text with the fixed short 100 to World.chatTarget.
            case 1700: {
                Battle.getInstance().sendChat(((short) 100), inputForm.textField.getText(), World.chatTarget);
                clearInputFields();
                return;
            }

            // Opens a confirm dialog whose buttons lead to 8880 or simply close.
            case 8886: {
                GameScreen.showDialog(Tables.menuPrompt, new Button(Tables.menuConfirmLabel, GameScreen.instance, 8880, null), new Button(Tables.cancelLabel, GameScreen.instance, 8882, null));
                return;
            }

            case 88815: {
                World.getInstance();
                World.reloadScene();
                return;
            }

            case 88823: {
                GameScreen.showErrorMessage(Tables.errorNotice);
                return;
            }

            // Trims the text before parsing, and drops bad input silently.
            case 88837: {
                String text = inputForm.textField.getText();
                clearInputFields();
                try {
                    int number = Integer.parseInt(text.trim());
                    Battle.getInstance().sendNumber(number);
                    return;
                } catch (Exception e) {
                    return;
                }
            }

            default:
                break;
        }
    }

    /**
     * Builds the canvas and its shared state. Order matters: screen sizes, pointer flags and
     * lowMemory must be set before the images and layouts that depend on them are created.
     */
    public GameScreen() {
        MainCanvas.instance.setFullScreenMode(true);
        MainCanvas.instance.setScreen(this);
        GameScreen.screenWidth = MainCanvas.instance.getLogicalWidth();
        GameScreen.screenHeight = MainCanvas.instance.getLogicalHeight();
        GameScreen.centerX = GameScreen.screenWidth / 2;
        GameScreen.centerY = GameScreen.screenHeight / 2;
        // platformMatch is true when the system property starts with the stored prefix.
        // updateStatusText later uses it to pick the address suffix.
        platformMatch = System.getProperty(platformPropertyKey).indexOf(platformPrefix) == 0;
        // The width flags are set only on touch devices: wideScreen from 240 pixels, smallScreen
        // below 320. Widths from 240 to 319 set both.
        if (MainCanvas.instance.hasPointerEvents()) {
            GameScreen.pointerEnabled = true;
            if (GameScreen.screenWidth >= 240) {
                GameScreen.wideScreen = true;
            }

            if (GameScreen.screenWidth < 320) {
                GameScreen.smallScreen = true;
            }
        }

        GameScreen.messageBox = new MessageDialog();
        // Screens 160 pixels tall or less get a smaller header and smaller HUD buttons.
        if (GameScreen.screenHeight <= 160) {
            Panels.headerHeight = 15;
            GameHud.buttonHeight = 17;
        }

        GameScreen.sounds = new PacketReader2();
        // instance is set here too, so getInstance returns this object even when it was built
        // directly with new.
        GameScreen.instance = this;
        System.gc();
        GameScreen.layout = new Panels();
        // The frame images are loaded once into a static cache and reused by later instances.
        // animFrames of -1 mark both slots idle. This check runs before the stored low memory byte
        // is read below, so that byte does not stop these loads.
        if (!GameScreen.lowMemory) {
            if (GameScreen.frameAnimations == null) {
                GameScreen.frameAnimations = new Image[2][5];
                for (int side = 0; side < 2; side++) {
                    for (int frame = 0; frame < 5; frame++) {
                        GameScreen.frameAnimations[side][frame] = GameScreen.loadImage(new StringBuilder(frameImagePrefix).append(side).append(frame).append(imageExtension).toString());
                    }
                }
            }

            this.animX = new int[2];
            this.animTimers = new int[2];
            this.animFrames = new int[2];
            int[] frames = this.animFrames;
            this.animFrames[1] = -1;
            frames[0] = -1;
        }

        // Also decided by lowMemory as it stands at this point in the constructor.
        GameScreen.initStatusImages();
        Tables.selectLocale(0);
        Player.initialize();
        GameScreen.titleImage = GameScreen.loadImage(titleImageName);
        if (GameScreen.pointerEnabled) {
            for (int i = 0; i < 2; ++i) {
                GameScreen.cursorImages[i] = GameScreen.loadImage(new StringBuilder(cursorImagePrefix).append(i).append(imageExtension).toString());
            }

            // The cursor size is taken from the first cursor frame.
            GameScreen.cursorWidth = Graphics2.getImageWidth(GameScreen.cursorImages[0]);
            GameScreen.cursorHeight = Graphics2.getImageHeight(GameScreen.cursorImages[0]);
            Graphics2.getImageWidth(GameScreen.cursorImages[1]);
            Graphics2.getImageHeight(GameScreen.cursorImages[1]);
        } else if (SaveStore.readByte(storageKey) == 1) {
            GameScreen.lowMemory = true;
        }

        ImageCache2.loadImages();
        if (MainCanvas.instance.hasPointerEvents()) {
            new ObjectList();
        }

        // The HUD layout is computed after all the size flags above are final.
        GameHud.updateLayout();
        GameScreen.mainMenu = new MenuScreen();
    }

    /**
     * Recomputes the screen sizes and rebuilds the login, list, menu and form screens. Command
     * 2042002 calls it before returning to the title.
     */
    public static void initViews() {
        GameScreen.screenWidth = MainCanvas.instance.getLogicalWidth();
        GameScreen.screenHeight = MainCanvas.instance.getLogicalHeight();
        GameScreen.centerX = GameScreen.screenWidth / 2;
        GameScreen.centerY = GameScreen.screenHeight / 2;
        GameScreen.stats = new LoginScreen();
        GameScreen.itemList = new LoginScreen2();
        new MainMenu();
        GameScreen.inputForm = new MessageForm();
        GameScreen.editor = new TwoFieldForm();
    }

    /**
     * Paints the stage background into the world view. When reserveCount is 1 or 2 the view is
     * plain black, and while shaking it flashes. With a level ready, each layer is tiled across
     * the width from an offset set by the camera at that layer's speed. Otherwise it is a flat
     * stage colour. Later draws cover earlier ones, so the order in each branch sets the depth.
     */
    public static void drawBackground(Graphics2 canvas) {
        if ((EventLog.reserveCount != 1) && (EventLog.reserveCount != 2)) {
            if (GameScreen.shaking) {
                // Frames 8 and 9 of every 10 are white, and the rest are black.
                if (GameScreen.frameCount % 10 > 7) {
                    canvas.setColor(16777215);
                } else {
                    canvas.setColor(0);
                }

                canvas.fillRect(0, 0, World.viewWidth, World.viewHeight);
                return;
            }

            if (GameScreen.levelReady && !GameScreen.lowMemory && (GameScreen.levelImages != null)) {
                canvas.setColor(GameScreen.bgColor);
                canvas.fillRect(0, 0, World.viewWidth, GameScreen.panelHeight);
                // Stages 0 and 1 use fixed shifts and tile widths. Layer 2 is drawn last, over the
                // scene sprites.
                if ((GameScreen.stageIndex >= 0) && (GameScreen.stageIndex <= 1)) {
                    if (GameScreen.levelImages[0] != null) {
                        // The start is the negative remainder of the scaled camera, so the first
                        // tile begins at or left of 0. For example, cameraX 100 shifted by 1 is
                        // 50, and 50 mod 24 is 2, so tiles go at -2, 22, 46 and onward until past
                        // the width.
                        for (int x = -((World.cameraX >> 1) % 24); x < World.viewWidth; x += 24) {
                            canvas.drawImage(GameScreen.levelImages[0], x, GameScreen.rowY, 0);
                        }
                    }

                    if (GameScreen.levelImages[1] != null) {
                        for (int x = -((World.cameraX >> 2) % 24); x < World.viewWidth; x += 24) {
                            canvas.drawImage(GameScreen.levelImages[1], x, GameScreen.rowY2, 0);
                        }
                    }

                    if (GameScreen.levelImages[3] != null) {
                        for (int x = -((World.cameraX >> 4) % 64); x < World.viewWidth; x += 64) {
                            canvas.drawImage(GameScreen.levelImages[3], x, GameScreen.rowYd, 0);
                        }
                    }

                    // Anchor 3 combines horizontal and vertical centring, so the image is centred
                    // on the given point.
                    if (GameScreen.overlayImage != null) {
                        canvas.drawImage(GameScreen.overlayImage, GameScreen.hudX, GameScreen.hudY, 3);
                    }

                    if (GameScreen.sceneImage != null) {
                        for (int i = 0; i < 2; i++) {
                            canvas.drawImage(GameScreen.sceneImage, GameScreen.scrollX[i], GameScreen.barX[i], 3);
                        }
                    }

                    if (GameScreen.levelImages[2] != null) {
                        for (int x = -((World.cameraX >> 3) % 192); x < World.viewWidth; x += 192) {
                            canvas.drawImage(GameScreen.levelImages[2], x, GameScreen.rowYc, 0);
                        }
                        return;
                    }
                } else if ((GameScreen.stageIndex >= 2) && (GameScreen.stageIndex <= 6)) {
                    if (GameScreen.overlayImage != null) {
                        canvas.drawImage(GameScreen.overlayImage, GameScreen.hudX, GameScreen.hudY, 3);
                    }

                    if (GameScreen.sceneImage != null) {
                        for (int i = 0; i < GameScreen.scrollX.length; i++) {
                            canvas.drawImage(GameScreen.sceneImage, GameScreen.scrollX[i], GameScreen.barX[i], 3);
                        }
                    }

                    if (GameScreen.stageIndex != 2) {
                        if (GameScreen.levelImages[3] != null) {
                            // imageSpacing comes from this same image's width in loadLevel, so it
                            // is set whenever the image is present.
                            for (int x = -((World.cameraX >> GameScreen.levelLayers[3]) % GameScreen.imageSpacing[3]); x < World.viewWidth; x += GameScreen.imageSpacing[3]) {
                                canvas.drawImage(GameScreen.levelImages[3], x, GameScreen.rowYd, 0);
                            }
                        }

                        if (GameScreen.levelImages[2] != null) {
                            for (int x = -((World.cameraX >> GameScreen.levelLayers[2]) % GameScreen.imageSpacing[2]); x < World.viewWidth; x += GameScreen.imageSpacing[2]) {
                                canvas.drawImage(GameScreen.levelImages[2], x, GameScreen.rowYc, 0);
                            }
                        }

                        if (GameScreen.levelImages[1] != null) {
                            for (int x = -((World.cameraX >> GameScreen.levelLayers[1]) % GameScreen.imageSpacing[1]); x < World.viewWidth; x += GameScreen.imageSpacing[1]) {
                                canvas.drawImage(GameScreen.levelImages[1], x, GameScreen.lowerY, 0);
                            }
                        }

                        if (GameScreen.levelImages[0] != null) {
                            for (int x = -((World.cameraX >> GameScreen.levelLayers[0]) % GameScreen.imageSpacing[0]); x < World.viewWidth; x += GameScreen.imageSpacing[0]) {
                                canvas.drawImage(GameScreen.levelImages[0], x, GameScreen.buttonY, 0);
                            }
                            return;
                        }
                    }
                } else if ((GameScreen.stageIndex >= 7) && (GameScreen.stageIndex <= 16)) {
                    // Stages 7 to 16 fill the whole view first. Stage 8 skips layer 3. Stages 11
                    // and 12 draw layer 3 flush with the bottom of the view and skip layers 1 and
                    // 2.
                    canvas.setColor(GameScreen.bgColor);
                    canvas.fillRect(0, 0, World.viewWidth, World.viewHeight);
                    if ((GameScreen.stageIndex != 8) && (GameScreen.levelImages[3] != null)) {
                        for (int x = -((World.cameraX >> GameScreen.levelLayers[3]) % GameScreen.imageSpacing[3]); x < World.viewWidth; x += GameScreen.imageSpacing[3]) {
                            if ((GameScreen.stageIndex != 11) && (GameScreen.stageIndex != 12)) {
                                canvas.drawImage(GameScreen.levelImages[3], x, GameScreen.rowYd, 0);
                            } else {
                                canvas.drawImage(GameScreen.levelImages[3], x, World.viewHeight - Graphics2.getImageHeight(GameScreen.levelImages[3]), 0);
                            }
                        }
                    }

                    if ((GameScreen.stageIndex != 8) && (GameScreen.stageIndex != 11) && (GameScreen.stageIndex != 12) && (GameScreen.levelImages[2] != null)) {
                        // On map 45, layer 2 is drawn once at x equal to the view width instead of
                        // being tiled.
                        if (Player.mapId == 45) {
                            canvas.drawImage(GameScreen.levelImages[2], World.viewWidth, GameScreen.rowYc, 0);
                        } else {
                            for (int x = -((World.cameraX >> GameScreen.levelLayers[2]) % GameScreen.imageSpacing[2]); x < World.viewWidth; x += GameScreen.imageSpacing[2]) {
                                // Stage 14 draws layer 2 twelve pixels lower.
                                if (GameScreen.stageIndex == 14) {
                                    canvas.drawImage(GameScreen.levelImages[2], x, GameScreen.rowYc + 12, 0);
                                } else {
                                    canvas.drawImage(GameScreen.levelImages[2], x, GameScreen.rowYc, 0);
                                }
                            }
                        }
                    }

                    // Map 52 also skips layer 1.
                    if ((GameScreen.stageIndex != 11) && (GameScreen.stageIndex != 12) && (GameScreen.levelImages[1] != null) && (Player.mapId != 52)) {
                        for (int x = -((World.cameraX >> GameScreen.levelLayers[1]) % GameScreen.imageSpacing[1]); x < World.viewWidth; x += GameScreen.imageSpacing[1]) {
                            canvas.drawImage(GameScreen.levelImages[1], x, GameScreen.lowerY, 0);
                        }
                    }

                    // Maps 45 and 55 get a dark fill from 20 pixels below buttonY downward, drawn
                    // under layer 0.
                    if ((Player.mapId == 45) || (Player.mapId == 55)) {
                        canvas.setColor(1114112);
                        canvas.fillRect(0, GameScreen.buttonY + 20, World.viewWidth, World.viewHeight);
                    }

                    if (GameScreen.levelImages[0] != null) {
                        for (int x = -((World.cameraX >> GameScreen.levelLayers[0]) % GameScreen.imageSpacing[0]); x < World.viewWidth; x += GameScreen.imageSpacing[0]) {
                            canvas.drawImage(GameScreen.levelImages[0], x, GameScreen.buttonY, 0);
                        }
                    }

                    if (GameScreen.sceneImage != null) {
                        // Stages 13 and 15 draw the sprites 130 pixels higher.
                        if ((GameScreen.stageIndex != 13) && (GameScreen.stageIndex != 15)) {
                            for (int i = 0; i < 2; i++) {
                                canvas.drawImage(GameScreen.sceneImage, GameScreen.scrollX[i], GameScreen.barX[i], 3);
                            }
                            return;
                        }

                        for (int i = 0; i < 2; i++) {
                            canvas.drawImage(GameScreen.sceneImage, GameScreen.scrollX[i], GameScreen.barX[i] - 130, 3);
                        }
                        return;
                    }
                }

                // With a level ready, stage values outside 0 to 16 leave only the sky band
                // painted.
                return;
            }

            // Low memory, no level ready yet, or unloaded layers: the whole view gets the flat
            // stage colour.
            canvas.setColor(GameScreen.bgColor);
            canvas.fillRect(0, 0, World.viewWidth, World.viewHeight);
            return;
        }

        // Black fill used when reserveCount is 1 or 2.
        canvas.setColor(0);
        canvas.fillRect(0, 0, World.viewWidth, World.viewHeight);
    }

    /**
     * Loop pass counter, wrapped to 0 after passing 10000. It drives the shake flash, the cursor
     * frame and the sprite drift.
     */
    public static int frameCount;
    /**
     * Frame index for each of the two animation slots, -1 when idle. animX and animTimers hold
     * each slot's x and y.
     */
    private int[] animFrames;
    private static Image[][] frameAnimations;
    private static boolean platformMatch;
    private static String platformPropertyKey;
    private static String platformPrefix;
    private static String frameImagePrefix;
    private static String imageExtension;
    private static String titleImageName;
    private static String cursorImagePrefix;
    private int[] animX;
    private int[] animTimers;
    /**
     * Set by requestReset so that resetGame runs on the loop thread, between update and repaint.
     */
    private boolean resetPending;
    /**
     * Wraps the canvas Graphics. Its graphics field is replaced at the start of every paintScreen.
     */
    private Graphics2 drawBuffer = new Graphics2();
    private static String connectPrefix;
    private static String primaryPathSegment;
    private static String secondaryPathSegment;
    private static String altLayerImageName;
    private static String extraLayerImageName;
    private static String sceneImageName;
    private static String overlayImageName;
    private static String altSceneImageName;
    private static String altOverlayImageName;
    private static String highSceneImageName;
    private static String levelLayerPrefix;
    private static String countdownPrefix;
    private static String choicePrefix;
    private static String iconPrefix;

    /**
     * Loads a stage's layer and sprite images and computes every row and sprite position that
     * drawBackground uses. The stage id picks the parallax shifts and optional upward offsets for
     * layers 1 to 3. Stages not listed in the switch keep the previous levelLayers. Images load
     * only outside low memory, but positions are computed either way. All rows are then lowered by
     * a common lift, and stage and map specific fixes are applied last.
     */
    public static void loadLevel(int stage) {
        int layer1Offset = 0;
        int layer2Offset = 0;
        int layer3Offset = 0;
        GameScreen.stageIndex = stage;
        switch (stage) {
            case 2: {
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 3: {
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 4: {
                layer1Offset = 9;
                layer2Offset = 6;
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 5: {
                GameScreen.levelLayers = new int[]{1, 1, 1, 1};
                break;
            }
            case 6: {
                layer1Offset = 12;
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 7: {
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 8: {
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 9: {
                layer1Offset = 16;
                layer2Offset = 10;
                layer3Offset = 6;
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 10: {
                GameScreen.levelLayers = new int[]{1, 1, 1, 1};
                break;
            }
            case 11: {
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 12: {
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 13: {
                layer1Offset = 60;
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 14: {
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 15: {
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            case 16: {
                GameScreen.levelLayers = new int[]{1, 2, 3, 4};
                break;
            }
            default: {
                break;
            }
        }

        // The stage must index LevelData.backgroundColors. This lookup sits outside the try, so an
        // out-of-range stage throws from loadLevel.
        GameScreen.bgColor = LevelData.backgroundColors[GameScreen.stageIndex];
        try {
            if (!GameScreen.lowMemory) {
                GameScreen.levelImages = new Image[4];
                GameScreen.imageSpacing = new int[4];
                for (int layer = 0; layer < 4; layer++) {
                    try {
                        // An id of -1 means the stage has no image for this layer. A failed load
                        // leaves null and a spacing of 0.
                        if (LevelData.layerImageIds[GameScreen.stageIndex][layer] != -1) {
                            GameScreen.levelImages[layer] = GameScreen.loadImage(new StringBuilder(levelLayerPrefix).append(layer).append(LevelData.layerImageIds[GameScreen.stageIndex][layer]).append(imageExtension).toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (GameScreen.levelImages[layer] != null) {
                        GameScreen.imageSpacing[layer] = Graphics2.getImageWidth(GameScreen.levelImages[layer]);
                    }
                }

                // Stage 10 uses one alternate image for both middle layers.
                if (GameScreen.stageIndex == 10) {
                    GameScreen.levelImages[1] = GameScreen.loadImage(altLayerImageName);
                    GameScreen.levelImages[2] = GameScreen.loadImage(altLayerImageName);
                    GameScreen.imageSpacing[1] = Graphics2.getImageWidth(GameScreen.levelImages[1]);
                    GameScreen.imageSpacing[2] = Graphics2.getImageWidth(GameScreen.levelImages[2]);
                }

                if (GameScreen.stageIndex == 12) {
                    GameScreen.levelImages[3] = GameScreen.loadImage(extraLayerImageName);
                    GameScreen.imageSpacing[3] = Graphics2.getImageWidth(GameScreen.levelImages[3]);
                }

                // Stages 14 to 16 fall outside the stacking block below, so the rows set here are
                // kept. The key-only variants sit 45 or 40 pixels higher, and stage 15 without a
                // pointer keeps its previous rows.
                if (GameScreen.stageIndex == 14) {
                    if (GameScreen.pointerEnabled) {
                        GameScreen.buttonY = GameScreen.screenHeight - Graphics2.getImageHeight(GameScreen.levelImages[0]);
                        GameScreen.lowerY = GameScreen.buttonY - Graphics2.getImageHeight(GameScreen.levelImages[1]);
                    } else {
                        GameScreen.buttonY = GameScreen.screenHeight - Graphics2.getImageHeight(GameScreen.levelImages[0]) - 45;
                        GameScreen.lowerY = GameScreen.buttonY - Graphics2.getImageHeight(GameScreen.levelImages[1]);
                    }
                }

                if ((GameScreen.stageIndex == 15) && (GameScreen.pointerEnabled)) {
                    GameScreen.buttonY = GameScreen.screenHeight - Graphics2.getImageHeight(GameScreen.levelImages[0]);
                    GameScreen.lowerY = GameScreen.buttonY - Graphics2.getImageHeight(GameScreen.levelImages[1]) + 100;
                }

                if (GameScreen.stageIndex == 16) {
                    if (GameScreen.pointerEnabled) {
                        GameScreen.buttonY = GameScreen.screenHeight - Graphics2.getImageHeight(GameScreen.levelImages[0]);
                        GameScreen.lowerY = GameScreen.buttonY - Graphics2.getImageHeight(GameScreen.levelImages[1]) + 100;
                    } else {
                        GameScreen.buttonY = GameScreen.screenHeight - Graphics2.getImageHeight(GameScreen.levelImages[0]) - 40;
                        GameScreen.lowerY = GameScreen.buttonY - Graphics2.getImageHeight(GameScreen.levelImages[1]) + 100;
                    }
                }
            }

            // Scene and overlay images load even in low memory, but drawBackground and
            // scrollLayers skip them there.
            if ((GameScreen.stageIndex >= 0) && (GameScreen.stageIndex <= 1)) {
                GameScreen.sceneImage = GameScreen.loadImage(sceneImageName);
                GameScreen.overlayImage = GameScreen.loadImage(overlayImageName);
            } else {
                GameScreen.sceneImage = null;
                GameScreen.overlayImage = null;
            }

            if (GameScreen.stageIndex == 2) {
                GameScreen.sceneImage = GameScreen.loadImage(altSceneImageName);
                GameScreen.overlayImage = GameScreen.loadImage(altOverlayImageName);
            }

            // On these stages, map 20 hides the scene sprites.
            if ((GameScreen.stageIndex == 7) || (GameScreen.stageIndex == 11) || (GameScreen.stageIndex == 12)) {
                if (Player.mapId == 20) {
                    GameScreen.sceneImage = null;
                } else {
                    GameScreen.sceneImage = GameScreen.loadImage(sceneImageName);
                }
            }

            if ((stage == 13) || (stage == 15)) {
                GameScreen.sceneImage = GameScreen.loadImage(highSceneImageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // levelReady is set whenever memory allows, even if some layers failed to load.
        GameScreen.levelReady = false;
        if (!GameScreen.lowMemory) {
            GameScreen.levelReady = true;
            if ((GameScreen.levelImages[0] != null) && (GameScreen.levelImages[1] != null) && (GameScreen.levelImages[2] != null)) {
                // Sky height: the view minus the three lower layers, plus 11 pixels of overlap.
                GameScreen.panelHeight = World.viewHeight - (Graphics2.getImageHeight(GameScreen.levelImages[0]) + Graphics2.getImageHeight(GameScreen.levelImages[1]) + Graphics2.getImageHeight(GameScreen.levelImages[2])) + 11;
            }

            // Rows stack from the bottom. With a 320 pixel view and heights 40, 30, 50 and 60,
            // rowY is 280, rowY2 is 250, rowYc is 200, and rowYd is 250 minus 60 minus 10, or 180.
            if (GameScreen.levelImages[0] != null) {
                GameScreen.rowY = World.viewHeight - Graphics2.getImageHeight(GameScreen.levelImages[0]);
            }

            if (GameScreen.levelImages[1] != null) {
                GameScreen.rowY2 = GameScreen.rowY - Graphics2.getImageHeight(GameScreen.levelImages[1]);
            }

            if (GameScreen.levelImages[2] != null) {
                GameScreen.rowYc = GameScreen.rowY2 - Graphics2.getImageHeight(GameScreen.levelImages[2]);
            }

            if (GameScreen.levelImages[3] != null) {
                GameScreen.rowYd = GameScreen.rowY2 - Graphics2.getImageHeight(GameScreen.levelImages[3]) - 10;
            }

            // Stages 2 to 13 recompute the rows with their offsets, and layer 2 is placed above
            // layer 1, not above layer 3. Stage 9 with a 320 view and heights 40, 30, 50, 60 gives
            // buttonY 280, lowerY 280-30+16 = 266, rowYd 266-60+6 = 212 (also the sky band), and
            // rowYc 266-50+10 = 226.
            if ((GameScreen.stageIndex >= 2) && (GameScreen.stageIndex <= 13)) {
                // stack the layers upwards from the bottom of the view
                int top = World.viewHeight - Graphics2.getImageHeight(GameScreen.levelImages[0]);
                GameScreen.buttonY = top;
                if (GameScreen.levelImages[1] != null) {
                    top = top - Graphics2.getImageHeight(GameScreen.levelImages[1]) + layer1Offset;
                }

                GameScreen.lowerY = top;
                if (GameScreen.levelImages[3] != null) {
                    top = top - Graphics2.getImageHeight(GameScreen.levelImages[3]) + layer3Offset;
                }

                GameScreen.rowYd = top;
                GameScreen.panelHeight = top;
                if (GameScreen.levelImages[2] != null) {
                    GameScreen.rowYc = GameScreen.lowerY - Graphics2.getImageHeight(GameScreen.levelImages[2]) + layer2Offset;
                }

                // Stage 2 uses the full screen height as its band.
                if (GameScreen.stageIndex == 2) {
                    GameScreen.panelHeight = GameScreen.screenHeight;
                }
            }
        }

        // The lift lowers the scene so its reference row is not above two thirds of the view. With
        // a 320 view the target is 213: a lowerY of 180 gives a lift of 33, and 266 gives a
        // negative value clamped to 0. Stages below 2 or above 12 measure from rowY2 instead.
        int lift = (GameScreen.stageIndex < 2) || (GameScreen.stageIndex > 12) ? 2 * World.viewHeight / 3 - GameScreen.rowY2 : 2 * World.viewHeight / 3 - GameScreen.lowerY;
        if (lift < 0) {
            lift = 0;
        }

        // Only maps 48 and 51 also lower buttonY, and only stages 2 to 6 also lower lowerY.
        if ((Player.mapId == 48) || (Player.mapId == 51)) {
            GameScreen.buttonY += lift;
        }

        if ((GameScreen.stageIndex >= 2) && (GameScreen.stageIndex <= 6)) {
            GameScreen.lowerY += lift;
        }

        GameScreen.panelHeight += lift;
        GameScreen.rowY += lift;
        GameScreen.rowY2 += lift;
        GameScreen.rowYc += lift;
        GameScreen.rowYd += lift;
        // The HUD image sits three quarters across and a third of the way down the band. The two
        // scene sprites sit a third and two thirds across, 8 pixels above and below the band's
        // middle.
        GameScreen.hudX = 3 * World.viewWidth / 4;
        GameScreen.hudY = GameScreen.panelHeight / 3;
        GameScreen.scrollX = new int[2];
        GameScreen.barX = new int[2];
        GameScreen.scrollX[0] = World.viewWidth / 3;
        GameScreen.barX[0] = GameScreen.panelHeight / 2 - 8;
        GameScreen.scrollX[1] = 2 * World.viewWidth / 3;
        GameScreen.barX[1] = GameScreen.panelHeight / 2 + 8;
        // Stage 2 has five sprites at its own positions. The array length also sets how many
        // sprites scrollLayers and drawBackground handle.
        if (GameScreen.stageIndex == 2) {
            GameScreen.hudY = GameScreen.panelHeight / 5;
            GameScreen.scrollX = new int[5];
            GameScreen.barX = new int[5];
            GameScreen.scrollX[0] = World.viewWidth / 3;
            GameScreen.barX[0] = GameScreen.panelHeight / 3 - 35;
            GameScreen.scrollX[1] = 3 * World.viewWidth / 4;
            GameScreen.barX[1] = GameScreen.panelHeight / 3 + 12;
            GameScreen.scrollX[2] = World.viewWidth / 3 - 15;
            GameScreen.barX[2] = GameScreen.panelHeight / 3 + 12;
            GameScreen.scrollX[3] = World.viewWidth / 15;
            GameScreen.barX[3] = GameScreen.panelHeight / 2 + 12;
            GameScreen.scrollX[4] = 2 * World.viewWidth / 3 + 25;
            GameScreen.barX[4] = GameScreen.panelHeight / 3 + 12;
        }

        // Final overrides, applied after the lift. Stage 8 ties layers 0 and 1 to the world ground
        // level, stage 10 puts layer 3 above layer 2, and stages 11 and 12 pin layer 3 to the top.
        if (!GameScreen.lowMemory) {
            if (GameScreen.stageIndex == 8) {
                GameScreen.buttonY = World.groundLevel - 50;
                GameScreen.lowerY = GameScreen.buttonY;
            }

            if (GameScreen.stageIndex == 10) {
                if (GameScreen.levelImages[3] != null) {
                    GameScreen.rowYd = GameScreen.rowYc - Graphics2.getImageHeight(GameScreen.levelImages[3]);
                }
            }

            if ((GameScreen.stageIndex == 11) || (GameScreen.stageIndex == 12)) {
                GameScreen.rowYd = 0;
            }
        }
    }

    /**
     * Loads the three status icons and frees both touch point slots. In low memory nothing is
     * created, and tryAddPoint returns false before touching the arrays.
     */
    private static void initStatusImages() {
        if (!GameScreen.lowMemory) {
            GameScreen.statusImages = new Image[3];
            for (int i = 0; i < 3; ++i) {
                GameScreen.statusImages[i] = GameScreen.loadImage(new StringBuilder(iconPrefix).append(i).append(imageExtension).toString());
            }

            GameScreen.touchXs = new int[2];
            GameScreen.touchYs = new int[2];
            int[] locks = GameScreen.touchLocks = new int[2];
            GameScreen.touchLocks[1] = -1;
            locks[0] = -1;
        }
    }

    /**
     * Paints one frame. The active screen is drawn unless paused. Then, with translation and clip
     * reset, come the banner, the popup or the active overlay (never both), the world overlay, and
     * the countdown. Any exception ends that frame quietly, so a failed draw skips the rest of the
     * frame without stopping later paints.
     */
    @Override
    protected final void paintScreen(Graphics graphics) {
        this.drawBuffer.graphics = graphics;
        try {
            if ((GameScreen.screen != null) && (!GameScreen.paused)) {
                GameScreen.screen.render(this.drawBuffer);
                this.drawBuffer.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            }

            // Undoes any translation the screen left behind, so later layers draw in screen
            // coordinates.
            this.drawBuffer.translate(-this.drawBuffer.getTranslateX(), -this.drawBuffer.getTranslateY());
            this.drawBuffer.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            Banner.draw(this.drawBuffer);
            if (GameScreen.popup != null) {
                GameScreen.popup.paint(this.drawBuffer);
            } else if (GameScreen.overlay.active) {
                GameScreen.overlay.render(this.drawBuffer);
            }

            World.drawOverlay(this.drawBuffer);
            // The warning is set again on every paint while the countdown runs. This keeps the
            // popup on the current count and restarts its timer.
            if (GameScreen.countdown > 0) {
                GameScreen.showWarning(new StringBuilder(countdownPrefix).append(GameScreen.countdown).append("").toString());
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The game loop. Each pass updates timers, input and the active screen, repaints
     * synchronously, and sleeps to a frame of about 40 ms. It runs until running is set false. An
     * exception in a pass is printed after a one second pause, and the loop carries on.
     */
    @Override
    public final void run() {
        try {
            // Waits 10 ms before the first pass.
            Thread.sleep(10L);
        } catch (InterruptedException e) {
        }

        GameScreen.running = true;
        while (GameScreen.running) {
            try {
                // The countdown follows wall-clock seconds rather than passes, so slow frames do
                // not stretch it.
                if (GameScreen.countdown > 0) {
                    GameScreen.nowMs = System.currentTimeMillis();
                    if (GameScreen.nowMs - GameScreen.lastTickMs >= 1000L) {
                        --GameScreen.countdown;
                        if (GameScreen.countdown == 0) {
                            Bot.startWorker();
                        }

                        GameScreen.lastTickMs = GameScreen.nowMs;
                    }
                }

                long frameStart = System.currentTimeMillis();
                // blinkOn is a pulse: it is true for a single pass once 780 ms have passed since
                // the last pulse, and false on every other pass. slowBlinkOn does the same every
                // 7800 ms.
                if (frameStart - GameScreen.blinkStartMs >= 780L) {
                    if (!GameScreen.blinkOn) {
                        GameScreen.blinkStartMs = frameStart;
                        GameScreen.blinkOn = true;
                    } else {
                        GameScreen.blinkOn = false;
                    }
                } else {
                    GameScreen.blinkOn = false;
                }

                if (frameStart - GameScreen.slowBlinkStartMs >= 7800L) {
                    if (!GameScreen.slowBlinkOn) {
                        GameScreen.slowBlinkStartMs = frameStart;
                        GameScreen.slowBlinkOn = true;
                    } else {
                        GameScreen.slowBlinkOn = false;
                    }
                } else {
                    GameScreen.slowBlinkOn = false;
                }

                if (GameScreen.cooldown > 0) {
                    --GameScreen.cooldown;
                }

                // GameHud.tick cycles from 0 to 59.
                ++GameHud.tick;
                if (GameHud.tick >= 60) {
                    GameHud.tick = 0;
                }

                ++GameScreen.frameCount;
                // The idle check runs every 10001 passes, about 400 s at 40 ms a pass. It quits
                // only when no input has come for 20 s and the stats screen is showing.
                if (GameScreen.frameCount > 10000) {
                    // quit when idle on the login screen for too long
                    if ((System.currentTimeMillis() - GameScreen.lastInputMs > 20000L) && (GameScreen.screen == GameScreen.stats)) {
                        GameMidlet.instance.notifyDestroyed();
                    }

                    GameScreen.frameCount = 0;
                }

                if (GameScreen.screen != null) {
                    // A popup gets input updates ahead of the overlay. The screen itself still
                    // handles input on every pass and is released only when not paused.
                    if (GameScreen.popup != null) {
                        GameScreen.popup.updateButtons();
                    } else if (GameScreen.overlay.active) {
                        GameScreen.overlay.updateScroll();
                        GameScreen.overlay.handleInput();
                    }

                    if (!GameScreen.paused) {
                        GameScreen.screen.release();
                    }

                    GameScreen.screen.handleInput();
                }

                long now = System.currentTimeMillis();
                // When the flag is set and its start time has passed, the flag is cleared first.
                // The stored command, if positive, then goes once to World.dispatchCommand, and an
                // error there is only printed.
                if ((GlobalState.soundEnabled) && (now > GlobalState.startTimeMillis)) {
                    GlobalState.soundEnabled = false;
                    try {
                        if (GlobalState.pendingCount > 0) {
                            World.getInstance().dispatchCommand(GlobalState.pendingCount, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Banner.duration counts passes, and the banner resets on the pass it reaches 0.
                if (Banner.duration > 0) {
                    --Banner.duration;
                    if (Banner.duration == 0) {
                        Banner.reset();
                    }
                }

                if (this.resetPending) {
                    this.resetGame();
                }

                // serviceRepaints blocks until paintScreen has run, so the frame time measured
                // below includes painting.
                MainCanvas.instance.repaint();
                MainCanvas.instance.serviceRepaints();
                // keep a frame at about 40 ms
                long elapsed = System.currentTimeMillis() - frameStart;
                // A pass that took 15 ms sleeps 25 ms. One that took 40 ms or more still sleeps 1
                // ms so other threads get to run.
                try {
                    if (elapsed < 40L) {
                        Thread.sleep((40L - elapsed) * 1L);
                    } else {
                        Thread.sleep(1L);
                    }
                } catch (InterruptedException e) {
                }
            } catch (Exception e) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                e.printStackTrace();
            }
        }
    }

    /**
     * Each call starts another loop thread on this object, and every such thread shares all the
     * static state.
     */
    public final void startLoop() {
        new Thread(this).start();
    }

    /**
     * Builds the address from the stored prefix, host and port. It adds the portrait or landscape
     * suffix only when platformMatch is set, then asks the client to connect.
     */
    public static void updateStatusText(int mode) {
        String address = new StringBuilder(connectPrefix).append(GameMidlet.serverHost).append(":").append(GameMidlet.serverPort).toString();
        if (platformMatch) {
            if (GameScreen.landscape == false) {
                address = address + portraitSuffix;
            } else {
                address = address + landscapeSuffix;
            }
        }

        Client.getInstance().connect(address);
    }

    /**
     * Draws each busy animation slot at its current frame, centred on its position, but only when
     * that point is inside the viewport.
     */
    public final void drawAnimations(Graphics2 canvas) {
        if (!GameScreen.lowMemory) {
            for (int i = 0; i < 2; i++) {
                if (this.animFrames[i] != -1 && GameScreen.isInViewport(this.animX[i], this.animTimers[i])) {
                    canvas.drawImage(GameScreen.frameAnimations[i][this.animFrames[i]], this.animX[i], this.animTimers[i], 3);
                }
            }
        }
    }

    /**
     * Advances each busy slot one frame per call: slot 0 drifts one pixel left, slot 1 one pixel
     * right, and both rise one pixel. When the index reaches 5 the slot goes idle, so frames 0 to
     * 4 are each drawn once.
     */
    public final void tickAnimations() {
        if (!GameScreen.lowMemory) {
            for (int i = 0; i < 2; i++) {
                if (this.animFrames[i] != -1) {
                    ++this.animFrames[i];
                    if (this.animFrames[i] >= 5) {
                        this.animFrames[i] = -1;
                    }

                    if (i == 0) {
                        --this.animX[i];
                    } else {
                        ++this.animX[i];
                    }

                    --this.animTimers[i];
                }
            }
        }
    }

    /**
     * Only flags the reset, which the loop performs on its next pass. Clearing paused lets the
     * screen render again.
     */
    public final void requestReset() {
        GameScreen.paused = false;
        this.resetPending = true;
    }

    /**
     * Shows the item list screen, then clears player and world state, the forms and the banner. It
     * reactivates the world at camera x 100 and reloads the level for Player.levelId before
     * emptying the actor, drop, effect and marker lists. An exception is printed and leaves the
     * rest of the reset undone.
     */
    public void resetGame() {
        this.resetPending = false;
        GameScreen.itemList.show();
        try {
            GameState.reset();
            World.clearEntities();
            World.resetState();
            GameScreen.clearInputFields();
            Banner.reset();
            World.setActive(true);
            World.cameraX = 100;
            GameScreen.loadLevel(Player.levelId);
            World.actorList.removeAllElements();
            World.itemDrops.removeAllElements();
            World.effectList.removeAllElements();
            World.markerList.removeAllElements();
            GameState.lastTarget = null;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Starts a press: records the press and current point and marks the pointer held. The press
     * counts as input for the cooldown and idle timers.
     */
    @Override
    protected final void handlePointerPressed(int x, int y) {
        GameScreen.pointerActive = true;
        GameScreen.pointerHeld = true;
        GameScreen.lastInputMs = System.currentTimeMillis();
        GameScreen.pressX = x;
        GameScreen.pressY = y;
        GameScreen.pointerX = x;
        GameScreen.pointerY = y;
    }

    /**
     * Ends a press. releaseFlag lets hit tests see the release point until clearKeyLatches runs,
     * and the HUD's pressed slot is cleared.
     */
    @Override
    protected final void handlePointerReleased(int x, int y) {
        GameScreen.pointerActive = false;
        GameScreen.releaseFlag = true;
        GameHud.pressedSlot = -1;
        GameScreen.pointerX = x;
        GameScreen.pointerY = y;
    }

    /**
     * A move of 10 pixels or more on either axis from the press point cancels the hold. The trail
     * index advances before each write, so slots are filled in the order 1, 2, 3, 0.
     */
    @Override
    protected final void handlePointerDragged(int x, int y) {
        if ((MathUtil.absValue(x - GameScreen.pressX) >= 10) || (MathUtil.absValue(y - GameScreen.pressY) >= 10)) {
            GameScreen.pointerHeld = false;
        }

        GameScreen.pointerX = x;
        GameScreen.pointerY = y;
        ++GameScreen.pointerIndex;
        if (GameScreen.pointerIndex > 3) {
            GameScreen.pointerIndex = 0;
        }

        GameScreen.pointerTrail[GameScreen.pointerIndex] = new Stats(x, y);
    }

    /**
     * Records the key, and if a popup is up hands the key to it and stops. Otherwise the key goes
     * to the screen, then the held and one-shot flags are set for the mapped slot. Codes 48 to 57
     * are keypad 0 to 9, 35 is # and 42 is *. The negative codes map in pairs to slots 2, 8, 4, 6,
     * 5, 12 and 13.
     */
    @Override
    protected final void handleKeyPressed(int keyCode) {
        GameScreen.lastInputMs = System.currentTimeMillis();
        // Only digits, codes 65 to 122, line feed, backspace, carriage return and space count as
        // text keys.
        if ((keyCode >= 48) && (keyCode <= 57) || (keyCode >= 65) && (keyCode <= 122) || (keyCode == 10) || (keyCode == 8) || (keyCode == 13) || (keyCode == 32)) {
            GameScreen.lastKey = keyCode;
        }

        if (GameScreen.popup != null) {
            GameScreen.popup.keyPressed(keyCode);
            GameScreen.lastKey = 0;
            return;
        }

        GameScreen.screen.onKeyPressed(keyCode);
        switch (keyCode) {
            case -39:
            case -2: {
                if (GameScreen.screen instanceof World) {
                    GameState.getInstance();
                }

                GameScreen.keyHeld[8] = true;
                GameScreen.keyPressed[8] = true;
                return;
            }
            case -38:
            case -1: {
                if (GameScreen.screen instanceof World) {
                    GameState.getInstance();
                }

                GameScreen.keyHeld[2] = true;
                GameScreen.keyPressed[2] = true;
                return;
            }
            case -22:
            case -7: {
                GameScreen.keyHeld[13] = true;
                GameScreen.keyPressed[13] = true;
                return;
            }
            case -21:
            case -6: {
                GameScreen.keyHeld[12] = true;
                GameScreen.keyPressed[12] = true;
                return;
            }
            case -5:
            case 10: {
                if (GameScreen.screen instanceof World) {
                    GameState.getInstance();
                }

                // The select key also walks the player to the focus target when the world is not
                // busy.
                if ((!World.isBusy()) && (GameState.getInstance().focusTarget != null)) {
                    GameState.moveTo(GameState.getInstance().focusTarget.tileX, GameState.getInstance().focusTarget.tileY);
                }

                GameScreen.keyHeld[5] = true;
                GameScreen.keyPressed[5] = true;
                return;
            }
            case -4: {
                if (GameScreen.screen instanceof World) {
                    GameState.getInstance();
                }

                GameScreen.keyHeld[6] = true;
                GameScreen.keyPressed[6] = true;
                return;
            }
            case -3: {
                if (GameScreen.screen instanceof World) {
                    GameState.getInstance();
                }

                GameScreen.keyHeld[4] = true;
                GameScreen.keyPressed[4] = true;
                return;
            }
            case 35: {
                GameScreen.keyHeld[11] = true;
                GameScreen.keyPressed[11] = true;
                return;
            }
            case 42: {
                GameScreen.keyHeld[10] = true;
                GameScreen.keyPressed[10] = true;
                return;
            }
            case 48: {
                GameScreen.keyHeld[0] = true;
                GameScreen.keyPressed[0] = true;
                return;
            }
            // Keypad 1 and 3 act only on the main world view with input enabled and the text panel
            // hidden. Keys 2, 4, 5, 6 and 8 also need movement unlocked, while 0, 7 and 9 always
            // act.
            case 49: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible) {
                    GameScreen.keyHeld[1] = true;
                    GameScreen.keyPressed[1] = true;
                }

                return;
            }
            case 50: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible && !World.movementLocked) {
                    GameScreen.keyHeld[2] = true;
                    GameScreen.keyPressed[2] = true;
                }

                return;
            }
            case 51: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible) {
                    GameScreen.keyHeld[3] = true;
                    GameScreen.keyPressed[3] = true;
                }

                return;
            }
            case 52: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible && !World.movementLocked) {
                    GameScreen.keyHeld[4] = true;
                    GameScreen.keyPressed[4] = true;
                }

                return;
            }
            case 53: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible && !World.movementLocked) {
                    GameScreen.keyHeld[5] = true;
                    GameScreen.keyPressed[5] = true;
                }

                break;
            }
            case 54: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible && !World.movementLocked) {
                    GameScreen.keyHeld[6] = true;
                    GameScreen.keyPressed[6] = true;
                }

                return;
            }
            case 55: {
                GameScreen.keyHeld[7] = true;
                GameScreen.keyPressed[7] = true;
                return;
            }
            case 56: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible && !World.movementLocked) {
                    GameScreen.keyHeld[8] = true;
                    GameScreen.keyPressed[8] = true;
                }

                return;
            }
            case 57: {
                GameScreen.keyHeld[9] = true;
                GameScreen.keyPressed[9] = true;
                return;
            }
            default:
                break;
        }
    }

    /**
     * Clears the held flag of the released key and, for most slots, sets its released flag. The
     * four direction codes leave the released flag unset. Digit releases do not check
     * movementLocked, so a key pressed before a lock is still cleared.
     */
    @Override
    protected final void handleKeyReleased(int keyCode) {
        GameScreen.lastKey = 0;
        switch (keyCode) {
            case -39:
            case -2: {
                GameScreen.keyHeld[8] = false;
                return;
            }
            case -38:
            case -1: {
                GameScreen.keyHeld[2] = false;
                return;
            }
            case -22:
            case -7: {
                GameScreen.keyHeld[13] = false;
                GameScreen.keyReleased[13] = true;
                return;
            }
            case -21:
            case -6: {
                GameScreen.keyHeld[12] = false;
                GameScreen.keyReleased[12] = true;
                return;
            }
            case -5:
            case 10: {
                GameScreen.keyHeld[5] = false;
                GameScreen.keyReleased[5] = true;
                return;
            }
            case -4: {
                GameScreen.keyHeld[6] = false;
                return;
            }
            case -3: {
                GameScreen.keyHeld[4] = false;
                return;
            }
            case 35: {
                GameScreen.keyHeld[11] = false;
                GameScreen.keyReleased[11] = true;
                return;
            }
            case 42: {
                GameScreen.keyHeld[10] = false;
                GameScreen.keyReleased[10] = true;
                return;
            }
            case 48: {
                GameScreen.keyHeld[0] = false;
                GameScreen.keyReleased[0] = true;
                return;
            }
            case 49: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible) {
                    GameScreen.keyHeld[1] = false;
                    GameScreen.keyReleased[1] = true;
                }

                return;
            }
            case 50: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible) {
                    GameScreen.keyHeld[2] = false;
                    GameScreen.keyReleased[2] = true;
                }

                return;
            }
            case 51: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible) {
                    GameScreen.keyHeld[3] = false;
                    GameScreen.keyReleased[3] = true;
                }

                return;
            }
            case 52: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible) {
                    GameScreen.keyHeld[4] = false;
                    GameScreen.keyReleased[4] = true;
                }

                return;
            }
            case 53: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible) {
                    GameScreen.keyHeld[5] = false;
                    GameScreen.keyReleased[5] = true;
                }

                break;
            }
            case 54: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible) {
                    GameScreen.keyHeld[6] = false;
                    GameScreen.keyReleased[6] = true;
                }

                return;
            }
            case 55: {
                GameScreen.keyHeld[7] = false;
                GameScreen.keyReleased[7] = true;
                return;
            }
            case 56: {
                if (GameScreen.screen == World.mainView && GameScreen.inputEnabled && !TextInputPanel.getInstance().visible) {
                    GameScreen.keyHeld[8] = false;
                    GameScreen.keyReleased[8] = true;
                }

                return;
            }
            case 57: {
                GameScreen.keyHeld[9] = false;
                GameScreen.keyReleased[9] = true;
                return;
            }
            default:
                break;
        }
    }

    // hit test against the pointer in world coordinates
    public static boolean isHitAt(int x, int y, int width, int height) {
        // Both bounds are inclusive, so a box at 0 with width 10 matches 0 through 10. A hit also
        // needs a press in progress or a release not yet cleared.
        int worldX = GameScreen.pointerX + World.cameraX;
        int worldY = World.cameraY + GameScreen.pointerY;
        if ((!GameScreen.pointerActive) && (!GameScreen.releaseFlag)) {
            return false;
        }

        if ((worldX >= x) && (worldX <= x + width) && ((worldY >= y) && (worldY <= y + height))) {
            return true;
        }

        return false;
    }

    /**
     * Inclusive on every side, with 30 extra pixels allowed below the bottom edge.
     */
    public static boolean isInViewport(int x, int y) {
        if (x < World.cameraX) {
            return false;
        }

        if (x > World.cameraX + World.viewWidth) {
            return false;
        }

        if (y < World.cameraY) {
            return false;
        }

        if (y <= World.cameraY + World.viewHeight + 30) {
            return true;
        }

        return false;
    }

    /**
     * Uses screen coordinates and inclusive bounds, and matches only while pressed or just
     * released. isTouchInRect below performs the same test.
     */
    public static boolean isPointerInRect(int x, int y, int width, int height) {
        if ((!GameScreen.pointerActive) && (!GameScreen.releaseFlag)) {
            return false;
        }

        if ((GameScreen.pointerX >= x) && (GameScreen.pointerX <= x + width) && ((GameScreen.pointerY >= y) && (GameScreen.pointerY <= y + height))) {
            return true;
        }

        return false;
    }

    public static boolean isTouchInRect(int x, int y, int width, int height) {
        if ((!GameScreen.pointerActive) && (!GameScreen.releaseFlag)) {
            return false;
        }

        if ((GameScreen.pointerX >= x) && (GameScreen.pointerX <= x + width) && ((GameScreen.pointerY >= y) && (GameScreen.pointerY <= y + height))) {
            return true;
        }

        return false;
    }

    /**
     * Shifts the pointer by the list's offsets before the same inclusive test.
     */
    public static boolean isPointerIn(int x, int y, int width, int height, MenuList list) {
        int listX = GameScreen.pointerX + list.offsetX;
        int listY = list.offsetY + GameScreen.pointerY;
        if ((!GameScreen.pointerActive) && (!GameScreen.releaseFlag)) {
            return false;
        }

        if ((listX >= x) && (listX <= x + width) && ((listY >= y) && (listY <= y + height))) {
            return true;
        }

        return false;
    }

    /**
     * Drifts each scene sprite one pixel right every (i+2)*8 frames, since shift binds looser than
     * plus: 16 frames for the first sprite and 24 for the second. Past the right edge by half the
     * image width, a sprite jumps to minus half the width, so with centre anchoring it leaves and
     * re-enters fully off screen.
     */
    public static void scrollLayers() {
        if (!GameScreen.lowMemory && (GameScreen.sceneImage != null)) {
            for (int i = 0; i < GameScreen.scrollX.length; i++) {
                if (GameScreen.frameCount % (i + 2 << 3) == 0) {
                    ++GameScreen.scrollX[i];
                    if (GameScreen.scrollX[i] > World.viewWidth + (Graphics2.getImageWidth(GameScreen.sceneImage) >> 1)) {
                        GameScreen.scrollX[i] = -(Graphics2.getImageWidth(GameScreen.sceneImage) >> 1);
                    }
                }
            }
        }
    }

    /**
     * Takes slot 0 if it is free, else slot 1 if that is free, marking it 0 and storing the point.
     * Returns false when both slots are taken or in low memory.
     */
    public static boolean tryAddPoint(int x, int y) {
        if (GameScreen.lowMemory) {
            return false;
        }

        int slot = GameScreen.touchLocks[0] == -1 ? 0 : 1;
        if (GameScreen.touchLocks[slot] != -1) {
            return false;
        }

        GameScreen.touchLocks[slot] = 0;
        GameScreen.touchXs[slot] = x;
        GameScreen.touchYs[slot] = y;
        return true;
    }

    /**
     * Side 1 uses slot 0 and any other side uses slot 1. Fails while that slot is running, so a
     * second start on the same side is ignored until the first animation ends.
     */
    public final boolean tryStartAnim(int side, int x, int y) {
        if (GameScreen.lowMemory) {
            return false;
        }

        int slot = side == 1 ? 0 : 1;
        if (this.animFrames[slot] != -1) {
            return false;
        }

        this.animFrames[slot] = 0;
        this.animX[slot] = x;
        this.animTimers[slot] = y;
        return true;
    }

    /**
     * Builds the resource path from the scale prefix, a path segment chosen by reserveCount (none
     * for 0, secondary for 2, primary otherwise), and the name. A missing or bad image returns
     * null instead of throwing, so callers must check.
     */
    public static Image loadImage(String name) {
        String path;
        if (EventLog.reserveCount != 0) {
            if (EventLog.reserveCount == 2) {
                path = "" + Graphics2.scale + GameScreen.secondaryPathSegment + name;
            } else {
                path = "" + Graphics2.scale + GameScreen.primaryPathSegment + name;
            }
        } else {
            path = "" + Graphics2.scale + name;
        }

        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Drops the level images. drawBackground then falls back to the flat colour because
     * levelImages is null.
     */
    public static void unloadImages() {
        GameScreen.levelImages = null;
        GameScreen.sceneImage = null;
        GameScreen.overlayImage = null;
    }

    /**
     * Frames are 16 by 16 pixels stacked vertically in the title image. Frame 0, 1 or 2 is chosen
     * by frameCount mod 3, so frame 2 is cut from y 32, and it is drawn centred on x, y.
     */
    public static void drawCursor(int x, int y, Graphics2 canvas, boolean flag) {
        int frame = GameScreen.frameCount % 3;
        canvas.drawRegion(GameScreen.titleImage, 0, frame << 4, 16, 16, 0, x, y, 3);
    }

    /**
     * The OK button opens the link through command 8881, and cancel closes through 8882.
     */
    public final void showConfirm(String okLabel, String cancelLabel, String url, String message) {
        GameScreen.messageBox.setContent(message, new Button(okLabel, this, 8881, url), null, new Button(cancelLabel, this, 8882, null));
        GameScreen.popup = GameScreen.messageBox;
    }

    /**
     * Packs the id first and then the name, the order in which command 8883 reads them back.
     */
    public final void showItemConfirm(String okLabel, String cancelLabel, short itemId, String itemName, String message) {
        ObjectList args = new ObjectList();
        args.addElement(itemId);
        args.addElement(itemName);
        GameScreen.messageBox.setContent(message, new Button(okLabel, this, 8883, args), null, new Button(cancelLabel, this, 8882, null));
        GameScreen.popup = GameScreen.messageBox;
    }

    /**
     * Text-only box with a 500 timer and the icon. Repeated calls restart the timer.
     */
    public static void showWarning(String message) {
        GameScreen.messageBox.timer = 500;
        GameScreen.messageBox.setContent(message, null, null, null);
        GameScreen.popup = GameScreen.messageBox;
        GameScreen.messageBox.showIcon = true;
    }

    /**
     * Two-button dialog with no middle button.
     */
    public static void showDialog(String message, Button left, Button right) {
        GameScreen.messageBox.setContent(message, left, null, right);
        GameScreen.popup = GameScreen.messageBox;
    }

    /**
     * Info box whose close button dismisses it through 8882.
     */
    public static void showInfo(String message) {
        GameScreen.messageBox.setContent(message, null, new Button(Tables.closeLabel, GameScreen.instance, 8882, null), null);
        GameScreen.popup = GameScreen.messageBox;
        GameScreen.messageBox.showIcon = true;
    }

    /**
     * Three buttons: yes and an unlabelled middle button both send yesCommand with yesPayload, and
     * cancel sends noCommand with noPayload.
     */
    public static void showProgress(String message, int yesCommand, Object yesPayload, int noCommand, Object noPayload) {
        choicePrefix.concat(String.valueOf(noCommand));
        GameScreen.messageBox.setContent(message, new Button(Tables.yesLabel, GameScreen.instance, yesCommand, yesPayload), new Button("", GameScreen.instance, yesCommand, yesPayload), new Button(Tables.cancelLabel, GameScreen.instance, noCommand, noPayload));
        GameScreen.popup = GameScreen.messageBox;
    }

    public static void showMessage(String message) {
        GameScreen.messageBox.timer = 500;
        GameScreen.messageBox.setContent(message, null, null, null);
        GameScreen.popup = GameScreen.messageBox;
        GameScreen.messageBox.showIcon = true;
    }

    public static void showLoading() {
        GameScreen.showInfo(Tables.waitText);
    }

    /**
     * Places the OK button 35 pixels left of centre and 50 above the bottom. It sends command with
     * no payload.
     */
    public static void showMenu(String message, int command, Object payload) {
        GameScreen.messageBox.setContent(message, null, new Button(Tables.okLabel, GameScreen.instance, command, null, GameScreen.screenWidth / 2 - 35, GameScreen.screenHeight - 50), null);
        GameScreen.popup = GameScreen.messageBox;
    }

    public static void showDialogWithTitle(String message, Button button) {
        GameScreen.messageBox.setContent(message, null, button, null);
        GameScreen.popup = GameScreen.messageBox;
    }

    /**
     * Error box whose OK button just closes it through 8882.
     */
    public static void showErrorMessage(String message) {
        GameScreen.messageBox.setContent(message, null, new Button(Tables.okLabel, GameScreen.instance, 8882, null), null);
        GameScreen.popup = GameScreen.messageBox;
    }

    /**
     * Timed waiting box, shown the same way as showWarning.
     */
    public static void showPending() {
        GameScreen.messageBox.timer = 500;
        GameScreen.messageBox.setContent(Tables.waitText, null, null, null);
        GameScreen.popup = GameScreen.messageBox;
        GameScreen.messageBox.showIcon = true;
    }

    /**
     * Restores the field limits to 500 after a six-character code prompt and closes any popup.
     * Forms that are still null, before initViews has run, are skipped.
     */
    public static void clearInputFields() {
        if (GameScreen.inputForm != null) {
            GameScreen.inputForm.textField.setMaxLength(500);
        }

        if (GameScreen.editor != null) {
            GameScreen.editor.firstField.setMaxLength(500);
            GameScreen.editor.secondField.setMaxLength(500);
        }

        GameScreen.popup = null;
    }

    /**
     * Clears the one-shot flags of all 14 slots and the pointer release. Held flags are left as
     * they are.
     */
    public static void clearKeyLatches() {
        for (int i = 0; i < 14; i++) {
            GameScreen.keyPressed[i] = false;
        }

        GameScreen.releaseFlag = false;
    }

    /**
     * Clears the held flags of all 14 slots, as if every key had been let go.
     */
    public static void clearKeyHeld() {
        for (int i = 0; i < 14; i++) {
            GameScreen.keyHeld[i] = false;
        }
    }

    /**
     * Creates the canvas on first use.
     */
    public static GameScreen getInstance() {
        if (GameScreen.instance == null) {
            GameScreen.instance = new GameScreen();
        }

        return GameScreen.instance;
    }

    /**
     * shakeTicks counts down only while shaking, and shaking ends when it drops below 0. A value
     * of 3 keeps shaking for three calls and ends it on the fourth.
     */
    public static void tickShake() {
        if ((GameScreen.shaking) && (--GameScreen.shakeTicks < 0)) {
            GameScreen.shaking = false;
        }
    }

    /**
     * Decodes every stored resource string. It runs first in static initialisation, so names and
     * prefixes exist before any image loads or connection starts.
     */
    private static void initStrings() {
        GameScreen.platformPropertyKey = GameScreen.decodeString(new byte[]{});
        GameScreen.platformPrefix = GameScreen.decodeString(new byte[]{});
        GameScreen.frameImagePrefix = GameScreen.decodeString(new byte[]{});
        GameScreen.imageExtension = GameScreen.decodeString(new byte[]{});
        GameScreen.titleImageName = GameScreen.decodeString(new byte[]{});
        GameScreen.cursorImagePrefix = GameScreen.decodeString(new byte[]{});
        GameScreen.storageKey = GameScreen.decodeString(new byte[]{-128, -125, -104, -66, -111, -124, -2, 38, -121, 68, 0, -12});
        GameScreen.connectPrefix = GameScreen.decodeString(new byte[]{});
        GameScreen.portraitSuffix = GameScreen.decodeString(new byte[]{});
        GameScreen.landscapeSuffix = GameScreen.decodeString(new byte[]{});
        GameScreen.levelLayerPrefix = GameScreen.decodeString(new byte[]{});
        GameScreen.altLayerImageName = GameScreen.decodeString(new byte[]{});
        GameScreen.extraLayerImageName = GameScreen.decodeString(new byte[]{});
        GameScreen.sceneImageName = GameScreen.decodeString(new byte[]{});
        GameScreen.overlayImageName = GameScreen.decodeString(new byte[]{});
        GameScreen.altSceneImageName = GameScreen.decodeString(new byte[]{});
        GameScreen.altOverlayImageName = GameScreen.decodeString(new byte[]{});
        GameScreen.highSceneImageName = GameScreen.decodeString(new byte[]{});
        GameScreen.countdownPrefix = GameScreen.decodeString(new byte[]{});
        GameScreen.choicePrefix = GameScreen.decodeString(new byte[]{});
        GameScreen.secondaryPathSegment = GameScreen.decodeString(new byte[]{});
        GameScreen.primaryPathSegment = GameScreen.decodeString(new byte[]{});
        GameScreen.iconPrefix = GameScreen.decodeString(new byte[]{});
    }

    // the last two bytes carry a checksum of the decoded text
    private static String decodeString(byte[] data) {
        // Each byte is unmasked using its index and two key positions. The 16-bit checksum, a
        // running total times 31 plus each decoded byte, must match the last two data bytes read
        // big-endian, or the result is empty. The text is decoded as UTF-8, and a decoding error
        // also yields an empty string.
        int length = data.length - 2;
        byte[] plain = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            plain[i] = ((byte) ((((data[i] & 255) ^ i * 13 & 255 ^ key[(i * 7 + 3) & 15] & 255) - (key[i & 15] & 255)) & 255));
        }

        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (plain[i] & 255) & 65535;
        }

        if (checksum != (((data[length] & 255) << 8 | data[length + 1] & 255))) {
            return "";
        }

        try {
            return new String(plain, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        // Strings are decoded first, then the defaults are set: landscape on, pointer off until
        // the constructor finds pointer events, 14 key slots, a four-point trail, and stage -1 for
        // no level loaded.
        initStrings();
        GameScreen.lowMemory = false;
        GameScreen.inputEnabled = true;
        GameScreen.landscape = true;
        GameScreen.shaking = false;
        GameScreen.pointerEnabled = false;
        GameScreen.keyPressed = new boolean[14];
        GameScreen.keyReleased = new boolean[14];
        GameScreen.keyHeld = new boolean[14];
        GameScreen.pointerTrail = new Stats[4];
        GameScreen.overlay = new ListMenu();
        new ObjectList();
        GameScreen.pointerIndex = 0;
        GameScreen.cursorImages = new Image[2];
        GameScreen.stageIndex = -1;
        GameScreen.lastInputMs = 0L;
        new ObjectList();
        GameScreen.loaded = false;
        new ObjectList();
    }

}
