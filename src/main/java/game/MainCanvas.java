/*
 * Runs the game's main display and input. startThread launches a loop that targets one frame per
 * 40 ms: it advances timers, updates the current screen and then either the overlay or the shop
 * panel, and repaints; paintContent then draws the screen, banner, overlay and countdown in that
 * order. Key and pointer overrides write into static arrays and coordinates that screens read and
 * clearKeys resets. Almost all state is static and shared, and every show* helper routes its text
 * into the single messageDialog and makes it currentOverlay. handleAction turns button ids into
 * network requests, while loadLevel and drawBackground load and draw the scrolling backdrop;
 * initScreen must run before actions that read textDialog, codeInput or saveManager.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable lets startThread run the frame loop on its own thread; the static fields below are the
 * state that screens, dialogs and the loop share.
 */
public final class MainCanvas extends GameScene implements Listener, Runnable
{

    public static boolean secondaryFlag;

    /**
     * Assigned at the end of the constructor; the static dialog helpers pass it to each Button
     * they build, and the ids carried by those buttons are the ones handled in handleAction.
     */
    public static MainCanvas instance;
    /**
     * While true, drawBackground paints a flashing full-view fill instead of the layers; tickShake
     * decrements shakeFrames and clears the flag once the count drops below zero, so a count of 3
     * keeps the flag set for three calls and clears it on the fourth.
     */
    public static boolean shakeActive;
    public static int shakeFrames;
    /**
     * Holds the time read by the countdown check in run; it is updated only while countdownSeconds
     * is positive, because the && stops evaluation before the assignment.
     */
    public static long nowMillis;
    public static long lastCountdownMillis;
    public static int screenWidth;
    public static int screenHeight;
    public static int screenCenterX;
    public static int screenCenterY;
    /**
     * Set only when the screen reports pointer events; the two size flags below are computed only
     * in that case.
     */
    public static boolean touchDevice;
    public static boolean largeScreen;
    public static boolean smallScreen;
    /**
     * keyPressed, keyReleased and keyHeld each hold 14 slots: digits 0 to 9 use slots 0 to 9, '*'
     * uses 10, '#' uses 11, and two groups of negative device codes use 12 and 13. keyPressed and
     * keyReleased are flags that stay set until something clears them, while keyHeld stays true
     * until the matching release or a call to clearKeyHeld.
     */
    public static boolean[] keyPressed;
    private static boolean[] keyReleased;
    public static boolean[] keyHeld;
    /**
     * Keeps only digits, the characters from 'A' to 'z' (which include the few punctuation marks
     * between the two letter ranges), and codes 8, 10, 13 and 32; it is reset to 0 when an overlay
     * takes the key and on every key release.
     */
    public static int lastKeyCode;
    static boolean running;
    /**
     * Increases by one each loop pass and returns to 0 after passing 10000; drawCursor, the shake
     * flash and animateLayers use its remainders as animation phases.
     */
    public static int frameCounter;
    public static boolean textFieldSelected;
    public static InputDialog textDialog;
    public static CodeInput codeInput;
    public static volatile int tickCounter;
    /**
     * pointerDown is true from a press until the matching release; releasePending is set on
     * release and stays set until clearKeys runs, so the hit tests below still report the last
     * position for the update that follows the lift.
     */
    public static boolean pointerDown;
    public static int pointerX;
    public static int pointerY;
    public static int pointerStartX;
    /**
     * Set on press and cleared once a drag moves 10 px or more from the press point, which lets
     * screens tell a tap from a drag.
     */
    public static boolean tapPending;
    public static boolean releasePending;
    public static int pointerScreenY;
    /**
     * touchPoints is a ring of the last four drag positions; touchIndex is the slot written most
     * recently and wraps from 3 back to 0.
     */
    private static int touchIndex;
    private static Bounds[] touchPoints;
    public static AccountScreen playerData;
    public static ServerSelectScreen saveManager;
    public static ResultScreen session;
    public static DialogRenderer viewport;
    private ScaledGraphics drawer;
    /**
     * currentScreen receives per-frame updates and rendering; a non-null currentOverlay takes
     * keys, button updates and drawing ahead of shopPanel, and clearSelection or a close action
     * sets it back to null.
     */
    public static GameScreen2 currentScreen;
    public static BaseScreen currentOverlay;
    public static MessageDialog messageDialog;
    /**
     * While pauseFlag is true, run skips currentScreen.onExit and paintContent skips rendering the
     * screen; armReset clears it.
     */
    public static boolean pauseFlag;
    public static boolean pauseRequested;
    /**
     * Set by armReset and consumed by the next loop pass, so resetGameState always runs on the
     * loop thread and never inside a button callback.
     */
    private boolean resetPending;
    /**
     * Updated on every press and key press; isIdleLongEnough and the idle-exit check in run
     * measure from this value.
     */
    private static long lastInputMillis;
    private static Image titleImage;
    public static Image[] buttonImages;
    public static int buttonImageWidth;
    public static int buttonImageHeight;
    public static Image headerImage;
    public static Image footerImage;
    public static Image[] effectImages;
    /**
     * Two animated cursors: cursorActive holds -1 when a slot is idle, otherwise a frame index
     * from 0 to 4 into cursorImages[slot]; drawCursors uses cursorXPos as x and cursorTimers as y.
     */
    private int[] cursorXPos;
    private int[] cursorTimers;
    private int[] cursorActive;
    private static Image[][] cursorImages;
    /**
     * -1 until loadLevel runs; it also indexes LevelData.backgroundColors and LevelData.layerIds,
     * so it must be a valid row of those arrays.
     */
    public static int levelId;
    /**
     * Counted down once per second by run; while positive, paintContent shows a timed message with
     * the seconds left, and reaching 0 calls GameHelper.startWorker.
     */
    public static int countdownSeconds;
    public static ScrollMenu shopPanel;
    public static boolean musicOn;
    public static boolean soundOn;
    public static boolean menuActive;
    private static Image overlayImage;
    private static Image groundImage;
    /**
     * queueX marks each of the two queue slots as free with -1 and as taken with 0; queueY and
     * queueTimes hold the values given to queueCursor.
     */
    private static int[] queueY;
    public static PacketHandler musicPlayer;
    private static Image[] cursorSprites;
    private static int[] queueX;
    private static int[] queueTimes;
    /**
     * Centre positions of the groundImage copies: two by default and five on level 2;
     * animateLayers moves them to the right and wraps them around.
     */
    private static int[] groundXs;
    private static int[] groundYs;
    /**
     * True only when the platform property exists and starts with platformPrefix; updateTitle
     * appends a music suffix only in that case.
     */
    private static boolean platformFlag;
    private static String    platformPropertyKey;
    private static String    platformPrefix;
    private static String    cursorImagePrefix;
    private static String    imageSuffix;
    private static String    titleImagePath;
    private static String    buttonImagePrefix;
    private static String    offlineModeKey;
    private static String    titlePrefix;
    private static String    titleSuffixOff;
    private static String    titleSuffixOn;
    private static String    layerImagePrefix;
    private static String    level10LayerPath;
    private static String    level12LayerPath;
    private static String    groundImagePath;
    private static String    overlayImagePath;
    private static String    level2GroundPath;
    private static String    level2OverlayPath;
    private static String    level13GroundPath;
    private static String    countdownPrefix;
    private static String    choicePrefix;
    private static String    mode2ResourceDir;
    private static String    modeResourceDir;
    private static String    cursorSpritePrefix;
    /**
     * blinkFlag and slowBlinkFlag are each true for a single loop pass and then false, at most
     * once per 780 ms and once per 7800 ms respectively.
     */
    public static int pulseTimer;
    public static boolean blinkFlag;
    public static boolean slowBlinkFlag;
    private static long      lastBlinkMillis;
    private static long      lastSlowBlinkMillis;
    /**
     * Vertical positions computed by loadLevel and read by drawBackground: panelY1 to panelY4
     * place the four layers for levels 0 and 1 and parts of the others, panelX1 and panelX2 hold
     * the stacked y values of layers 0 and 1 on levels 2 and above despite their names, and
     * panelTop is where the backdrop fill ends.
     */
    private static int panelY1;
    private static int panelY2;
    private static int panelY3;
    private static int panelY4;
    private static int panelX1;
    private static int panelX2;
    private static int panelTop;
    /**
     * Per-level parallax layers and their widths; levelSpeeds holds, for each layer, the right
     * shift applied to cameraX, so a speed of 2 moves that layer at a quarter of the camera's
     * pace.
     */
    private static Image[] layerImages;
    private static int[] layerWidths;
    private static int backdropColor;
    private static int[] levelSpeeds;
    /**
     * True only after loadLevel has run with offlineMode false; until then drawBackground only
     * fills the backdrop colour.
     */
    private static boolean layersReady;
    public static boolean offlineMode;
    /**
     * Anchor point for overlayImage, set by loadLevel from the view width and panelTop.
     */
    private static int labelY;
    private static int labelX;

    static
    {
        // Must run first, since the constructor, loadImage and loadLevel build paths from the
        // strings it decodes.
        initStrings();
        offlineMode = false;
        soundOn = true;
        musicOn = true;
        shakeActive = false;
        touchDevice = false;
        // The 14-slot size matches the fixed loops in clearKeys and clearKeyHeld and the highest
        // slot, 13, used by the key handlers.
        keyPressed = new boolean[14];
        keyReleased = new boolean[14];
        keyHeld = new boolean[14];
        touchPoints = new Bounds[4];
        shopPanel = new ScrollMenu();
        new SyncList();
        touchIndex = 0;
        buttonImages = new Image[2];
        // -1 means no level has been loaded yet.
        levelId = -1;
        lastInputMillis = 0L;
        new SyncList();
        secondaryFlag = false;
        new SyncList();
    }

    public MainCanvas()
    {
        drawer = new ScaledGraphics();
        // Switches to full-screen mode before reading the dimensions, so the sizes stored below
        // are the ones taken after the switch.
        GameScreen.instance.setFullScreenMode(true);
        GameScreen.instance.setListener(this);
        screenWidth = GameScreen.instance.getScreenWidth();
        screenHeight = GameScreen.instance.getScreenHeight();
        screenCenterX = screenWidth / 2;
        screenCenterY = screenHeight / 2;
        String platform = System.getProperty(platformPropertyKey);
        // The property must be present and begin with the prefix, so for example a null property
        // leaves platformFlag false.
        platformFlag = platform != null && platform.indexOf(platformPrefix) == 0;
        if (GameScreen.instance.hasPointerEvents())
        {
            touchDevice = true;
            // The two thresholds overlap: a touch screen 240 to 319 px wide is flagged both large
            // and small, one 320 px or wider only large, and one under 240 px only small.
            if (screenWidth >= 240)
                largeScreen = true;
            if (screenWidth < 320)
                smallScreen = true;
        }
        messageDialog = new MessageDialog();
        // Screens 160 px tall or shorter get a 15 px dialog header and 17 px buttons.
        if (screenHeight <= 160)
        {
            DialogRenderer.headerHeight = 15;
            GameScreen2.buttonHeight = 17;
        }
        musicPlayer = new PacketHandler();
        instance = this;
        Runtime.getRuntime().gc();

        viewport = new DialogRenderer();

        if(!MainCanvas.offlineMode)
        {
            if(cursorImages == null)
            {
                // Loads a 2 by 5 table named prefix, row, column, suffix, so row 1 column 3 reads
                // prefix + "13" + suffix; missing files leave null entries, because loadImage
                // returns null on failure.
                cursorImages = new Image[2][5];
                for(int i = 0; i < 2; i++)
                {
                    for(int j = 0; j < 5; j++)
                        cursorImages[i][j] = loadImage((new StringBuilder(cursorImagePrefix)).append(i).append(j).append(imageSuffix).toString());

                }

            }
            cursorXPos = new int[2];
            cursorTimers = new int[2];
            cursorActive = new int[2];
            // -1 marks both cursor slots idle until tryQueueCursor claims one.
            cursorActive[0] = cursorActive[1] = -1;
        }
        initTextures();
        // Loads language 0 and initialises Config before the title image and the button images are
        // loaded.
        StringTable.loadLanguage(0);
        Config.init();
        titleImage = MainCanvas.loadImage(titleImagePath);
        if (touchDevice)
        {
            // Any button image that fails to load is replaced with a blank 8x8 image with
            // transparency, so the width and height reads below never receive null.
            for (int i = 0; i < buttonImages.length; i++) {
                buttonImages[i] = loadImage((new StringBuilder(buttonImagePrefix)).append(i).append(imageSuffix).toString());
                if (buttonImages[i] == null)
                    buttonImages[i] = Image.createRGBImage(new int[64], 8, 8, true);
            }
            buttonImageWidth = ScaledGraphics.getImageWidth(buttonImages[0]);
            buttonImageHeight = ScaledGraphics.getImageHeight(buttonImages[0]);
            ScaledGraphics.getImageWidth(buttonImages[1]);
            ScaledGraphics.getImageHeight(buttonImages[1]);
        } else if (RecordStorage.readByte(offlineModeKey) == 1)
        {
            offlineMode = true;
        }
        SpriteCache.loadSheets();
        if (GameScreen.instance.hasPointerEvents())
        {
            new SyncList();
        }
        // Recomputed after the sprite sheets load and before the ResultScreen is created.
        GameScreen2.updateButtonHeight();
        session = new ResultScreen();
    }

    /**
     * The confirm button carries the link as its data, and id 8881 opens it through Utils.openUrl;
     * the cancel button uses 8882, which only closes the overlay.
     */
    public final void showConfirm(String confirmText, String cancelText, String link, String message)
    {
        messageDialog.setMessage(message, new Button(confirmText, this, 8881, link), null, new Button(cancelText, this, 8882, null));
        currentOverlay = messageDialog;
    }

    /**
     * closeTimer is set before setMessage and no buttons are given, so the dialog shows only the
     * text and the icon.
     */
    public static void showTimedMessage(String message)
    {
        messageDialog.closeTimer = 500;
        messageDialog.setMessage(message, null, null, null);
        currentOverlay = messageDialog;
        messageDialog.showIcon = true;
    }

    /**
     * Records a press at (x, y): it starts a possible tap, stamps the input time, and stores the
     * point both as the drag origin and as the current pointer position.
     */
    @Override
    protected final void setScroll(int x, int y)
    {
        pointerDown = true;
        tapPending = true;
        lastInputMillis = System.currentTimeMillis();
        pointerStartX = x;
        pointerScreenY = y;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Clearing pauseFlag lets the screen render again; the reset itself runs on the next loop pass
     * in run.
     */
    public final void armReset()
    {
        pauseFlag = false;
        resetPending = true;
    }

    @Override
    public final void run()
    {
        try
        {
            // A short delay before the loop starts; an interruption is ignored and the loop begins
            // anyway.
            Thread.sleep(10L);
        }
        catch (InterruptedException ignored) { }
        // The loop repeats while running stays true and checks the flag only at the top of each
        // pass.
        running = true;
        while(running)
        {
            try
            {
                // Counts down one step per elapsed second: with countdownSeconds at 3, three
                // checks at least 1000 ms apart bring it to 0, and the third one calls
                // GameHelper.startWorker.
                if(countdownSeconds > 0 && (nowMillis = System.currentTimeMillis()) - lastCountdownMillis >= 1000L)
                {
                    countdownSeconds--;
                    if(countdownSeconds == 0)
                        GameHelper.startWorker();
                    lastCountdownMillis = nowMillis;
                }
                long frameStart;
                // The && !blinkFlag test forces the flag back to false on the pass after it was
                // set, so it reads true for exactly one frame each time 780 ms have passed.
                if(((frameStart = System.currentTimeMillis()) - lastBlinkMillis) >= 780L && !blinkFlag)
                {
                    lastBlinkMillis = frameStart;
                    blinkFlag = true;
                } else{
                    blinkFlag = false;
                }
                if((frameStart - lastSlowBlinkMillis) >= 7800L && !slowBlinkFlag)
                {
                    lastSlowBlinkMillis = frameStart;
                    slowBlinkFlag = true;
                } else{
                    slowBlinkFlag = false;
                }
                if(pulseTimer > 0)
                    pulseTimer--;
                // Keeps GameScreen2.tick in the range 0 to 59.
                if(++GameScreen2.tick >= 60)
                    GameScreen2.tick = 0;
                // Roughly every 10001 passes: if no input has arrived for over 20 s and the
                // account screen is current, the application is destroyed; the counter is reset to
                // 0 in either case.
                if (++frameCounter > 10000) {
                    // Quit when left idle on the account screen
                    if (System.currentTimeMillis() - lastInputMillis > 20000L) {
                        if (currentScreen == playerData) {
                            GameMidlet.instance.destroyApp(true);
                        }
                    }
                    frameCounter = 0;
                }
                // When an overlay is open it takes the button updates and the shop panel is
                // skipped; the screen's onExit (unless paused) and handleInput run every pass as
                // long as a screen exists.
                if (currentScreen != null) {
                    if (currentOverlay != null) {
                        currentOverlay.updateButtons();
                    } else if (shopPanel.active) {
                        shopPanel.updateScroll();
                        shopPanel.handleInput();
                    }
                    if(!pauseFlag)
                        currentScreen.onExit();
                    currentScreen.handleInput();
                }
                MessagePopup.update();
                long now;
                // Once the current time passes GameState.timeMs, the pause is lifted and a
                // positive stateCode is delivered to Game.onMessage; a failure there is printed
                // and does not stop the loop.
                if(GameState.paused && ((now = System.currentTimeMillis()) > GameState.timeMs))
                {
                    GameState.paused = false;
                    try
                    {
                        if(GameState.stateCode > 0)
                            Game.getInstance().onMessage(GameState.stateCode, null);
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
                // A duration of 1 reaches 0 on this pass and resets the banner; a duration of 0 is
                // never decremented.
                if (Banner2.duration > 0 && --Banner2.duration == 0) {
                    Banner2.reset();
                }
                if(resetPending)
                    resetGameState();
                GameScreen.instance.repaint();
                GameScreen.instance.serviceRepaints();
                // Sleeps for whatever remains of a 40 ms frame: a 15 ms pass sleeps 25 ms, while a
                // 50 ms pass sleeps only 1 ms.
                long elapsed = System.currentTimeMillis() - frameStart;
                try
                {
                    // Aim for a frame every 40 ms
                    if(elapsed < 40L)
                    {
                        Thread.sleep(1L * (40L - elapsed));
                        continue;
                    }
                    Thread.sleep(1L);
                }
                catch(InterruptedException ignored) { }
            }
            catch(Exception exception)
            {
                try
                {
                    Thread.sleep(1000L);
                }
                catch(InterruptedException interrupted)
                {
                    interrupted.printStackTrace();
                }
                exception.printStackTrace();
            }
        }
    }

    /**
     * Dispatches button ids, with obj as the data each button was built with; most branches close
     * the overlay through clearSelection and send one request built from obj or from the text
     * fields, and ids with no case are ignored.
     */
    @Override
    public final void handleAction(int i, Object obj)
    {
        switch(i)
        {
            default:
                break;
            // 1608 and 16081 send the same two fields and differ only in the final byte flag, 0 or
            // 1.
            case 1608:
                NetworkClient.getInstance().sendTextPair(codeInput.fieldA.getText(), codeInput.fieldB.getText(), (byte)0);
                clearSelection();
                break;
            case 16081:
                NetworkClient.getInstance().sendTextPair(codeInput.fieldA.getText(), codeInput.fieldB.getText(), (byte)1);
                clearSelection();
                break;
            case 1700:
                NetworkClient.getInstance().sendTypedText((short)100, textDialog.field.getText(), Game.channel);
                clearSelection();
                break;
            case 2024:
                ConfigLoader.instance.buildKey();
                break;
            case 8880:
                clearSelection();
                session.show();
                break;
            case 8883:
                // The data is the list built by showChoice: element 0 is the Short type, element 1
                // is the link text.
                SyncList data = (SyncList) obj;
                short linkType = (Short) data.elementAt(0);
                currentOverlay = null;
                Utils.requestLink((String) data.elementAt(1), linkType);
                break;

            case 8881:
                Utils.openUrl((String)obj);
                currentOverlay = null;
                break;

            case 8882:
                currentOverlay = null;
                break;

            case 8884:
                clearSelection();
                saveManager.show();
                break;
            case 8885:
                GameMidlet.instance.destroyApp(true);
                break;
            case 8886:
                // Asks for confirmation first; the confirm button, id 8880, then closes the
                // overlay and shows the session screen.
                showDialog(StringTable.confirmQuestion, new Button(StringTable.confirmText, instance, 8880, null), new Button(StringTable.cancelText, instance, 8882, null));
                break;
            case 8887:
                clearSelection();
                int selection = ((Integer)obj).intValue();
                NetworkClient.getInstance().sendSelection(selection);
                break;
            case 8889:
                String name = (String)obj;
                clearSelection();
                NetworkClient.getInstance().sendName(name);
                break;

            case 8888:
                int choice = ((Integer)obj).intValue();
                NetworkClient.getInstance().sendChoice(choice);
                clearSelection();
                break;
            case 8890:
                clearSelection();
                NetworkClient.getInstance().sendOption(((Integer)obj).intValue());
                break;
            case 8891:
                NetworkClient.getInstance().sendOption(0);
                currentOverlay = null;
                break;
            case 88825:
                showError(StringTable.action88825Text);
                break;
            case 88826:
                showError(StringTable.action88826Text);
                break;
            case 88827:
                showError(StringTable.action88827Text);
                break;

            case 88828:
                showError(StringTable.action88828Text);
                break;
            // Returns on empty text without clearing the selection, so the input dialog stays
            // open; otherwise it sends the text with the id from obj and shows the default
            // message.
            case 88829:
                String message = textDialog.field.getText();
                if(message.equals(""))
                    return;
                NetworkClient.getInstance().sendTextWithId(message, ((Integer)obj).intValue());
                showInfo(StringTable.defaultMessage);
                break;

            case 88830:
                int confirmId = ((Integer)obj).intValue();
                clearSelection();
                NetworkClient.getInstance().sendConfirm(confirmId);
                break;
            case 88831:
                int rejectId = ((Integer)obj).intValue();
                clearSelection();
                NetworkClient.getInstance().sendReject(rejectId);
                break;
            case 88832:
                String searchText = textDialog.field.getText();
                clearSelection();
                if(!searchText.equals(""))
                    NetworkClient.getInstance().sendSearch(searchText);
                break;

            // The amount must lie between 0 and the local player's balance inclusive: with a
            // balance of 100, "150" shows the popup. Text that cannot be parsed is dropped without
            // any message.
            case 88833:
                String amountText = textDialog.field.getText();
                clearSelection();
                if(!amountText.equals(""))
                    try
                    {
                        int amount = Integer.parseInt(amountText);
                        if(Player.getLocalPlayer().balance < amount || amount < 0)
                        {
                            MessagePopup.show(StringTable.invalidAmountText, 20, Sender.fontC);
                        } else
                        {
                            NetworkClient.getInstance().sendAmount(amount);
                        }
                    }
                    catch(Exception ignored)
                    {
                    }
                break;

            // Only positive quantities are sent; zero, negative or unparsable text is dropped
            // without any message.
            case 88834:
                String quantityText = textDialog.field.getText();
                clearSelection();
                if(!quantityText.equals(""))
                    try
                    {
                        int quantity = Integer.parseInt(quantityText);
                        if(quantity > 0)
                            NetworkClient.getInstance().sendQuantity(quantity);
                    }
                    catch(Exception ignored) { }
                break;

            // The slot number comes from obj and the count from the input field; text that cannot
            // be parsed leaves count at 0. The count must satisfy 0 < count < that slot's speed,
            // so with a speed of 10 a count of 10 shows the error.
            case 88835:
                String slotText = (String)obj;
                int slot = Integer.parseInt(slotText);
                int count = 0;
                try
                {
                    count = Integer.parseInt(textDialog.field.getText());
                }
                catch(Exception ignored) { }
                currentOverlay = null;
                if(count > 0 && count < Player.getLocalPlayer().inventory[slot].speed)
                {
                    NetworkClient.getInstance().sendSlotCount(slot, count);
                } else
                {
                    showError(StringTable.invalidCountText);
                }
                break;

            case 88836:
                // Limits the field to 6 characters for the code prompt; any later clearSelection
                // puts the limit back to 500.
                textDialog.field.setMaxLength(6);
                textDialog.showMessage(StringTable.codePromptText, new Button(StringTable.submitText, instance, 888361, null), 1);
                break;

            case 888361:
                String codeText = textDialog.field.getText();
                clearSelection();
                // Codes shorter than 6 characters are rejected before parsing; parse failures show
                // the invalid-number error.
                if(codeText.length() < 6 || codeText.equals(""))
                {
                    showError(StringTable.codeTooShortText);
                    break;
                }
                try
                {
                    NetworkClient.getInstance().sendCode(Integer.parseInt(codeText));
                }
                catch(Exception ignored)
                {
                    showError(StringTable.invalidNumberText);
                }
                break;

            case 88837:
                String numberText = textDialog.field.getText();
                clearSelection();
                try
                {
                    NetworkClient.getInstance().sendNumber(Integer.parseInt(numberText.trim()));
                }
                catch(Exception ignored) { }
                break;

            // Both codes must have at least 6 characters after trimming and parse to at least
            // 99999: "012345" passes the length check but parses to 12345, so codeTooSmallText is
            // shown.
            case 88838:
                String firstText = codeInput.fieldA.getText().trim();
                String secondText = codeInput.fieldB.getText().trim();
                clearSelection();
                if(firstText.length() < 6 || secondText.length() < 6)
                {
                    showError(StringTable.codeTooShortText);
                    break;
                }
                try
                {
                    int firstCode = Integer.parseInt(firstText);
                    int secondCode = Integer.parseInt(secondText);
                    if(firstCode < 99999 || secondCode < 99999)
                    {
                        showError(StringTable.codeTooSmallText);
                    } else
                    {
                        NetworkClient.getInstance().sendCodes(firstCode, secondCode);
                    }
                }
                catch(Exception exception)
                {
                    showError(StringTable.invalidNumberText);
                }
                break;

            case 88839:
                String enteredNumber = textDialog.field.getText();
                clearSelection();
                try
                {
                    // Parses only to check the text; the confirm button built by showChoiceDialog
                    // passes the original string to 888391, which parses it again and sends the
                    // number.
                    Integer.parseInt(enteredNumber);
                    showChoiceDialog(StringTable.confirmNumberText, 888391, enteredNumber, 8882, null);
                }
                catch(Exception ignored)
                {
                    MessagePopup.show(StringTable.notNumberText, 20, Sender.fontC);
                }
                break;
            case 888181:
                short code = ((Short)obj).shortValue();
                NetworkClient.getInstance().sendTypedReply((short)code, textDialog.field.getText());
                clearSelection();
                break;

            case 888391:
                try
                {
                    clearSelection();
                    int idx = Integer.parseInt((String)obj);
                    NetworkClient.getInstance().sendNumberConfirmed(idx);
                }
                catch(Exception ignored) { }
                break;

            case 88840:
                Player player = (Player)obj;
                clearSelection();
                NetworkClient.getInstance().sendPlayerAccept(player.id);
                break;

            case 88841:
                Player player1 = (Player)obj;
                clearSelection();
                NetworkClient.getInstance().sendPlayerDecline(player1.id);
                break;

            case 88842:
                NetworkClient.getInstance().sendCancel();
                break;

            case 88843:
                String inputText = textDialog.field.getText();
                clearSelection();
                if(inputText.equals(""))
                {
                    showError(StringTable.emptyInputText);
                } else
                {
                    NetworkClient.getInstance().sendText(inputText);
                }
                break;

            case 88810:
                int index = ((Integer)obj).intValue();
                clearSelection();
                NetworkClient.getInstance().sendIndex(index);
                break;

            case 88811:
                clearSelection();
                NetworkClient.getInstance().sendRefresh();
                break;

            case 88812:
                Player player2 = (Player)obj;
                clearSelection();
                NetworkClient.getInstance().sendPlayerAction(player2.id);
                break;

            case 88813:
                clearSelection();
                Item items[] = (Item[])obj;
                NetworkClient.getInstance().sendItems(items);
                break;

            case 88814:
                Item selectedItems[] = (Item[])obj;
                clearSelection();
                NetworkClient.getInstance().submitItems(selectedItems);
                break;

            case 88815:
                Game.getInstance();
                Game.refresh();
                break;

            case 88816:
                String firstField = codeInput.fieldA.getText();
                String secondField = codeInput.fieldB.getText();
                NetworkClient.getInstance().submitTextPair(firstField, secondField);
                clearSelection();
                break;

            // Sends the selected shop index with the selected mover's type id, or with 0 when no
            // mover is selected.
            case 88817:
                if(Player.getLocalPlayer().selectedMover != null)
                {
                    NetworkClient.getInstance().sendShopRequest((byte)0, Player.getLocalPlayer().selectedMover.info.typeId, shopPanel.selectedIndex, 0);
                    break;
                } else
                {
                    NetworkClient.getInstance().sendShopRequest((byte)0, 0, shopPanel.selectedIndex, 0);
                    break;
                }

            case 88818:
                short messageType = ((Short)obj).shortValue();
                NetworkClient.getInstance().sendTypedMessage(messageType, textDialog.field.getText());
                clearSelection();
                break;

            case 88819:
                short type = ((Short)obj).shortValue();
                NetworkClient.getInstance().sendType(type);
                Game.getInstance().refreshView();
                break;

            case 88820:
                // args[0] is never read. With at most one element the request is sent straight
                // away; otherwise each later entry becomes a button with id 88821 carrying the
                // shop index selected now, so for {"x","A","B"} the panel shows A and B.
                String args[] = (String[])obj;
                if(Player.getLocalPlayer().selectedMover == null)
                    break;
                Integer integer = new Integer(shopPanel.selectedIndex);
                if(args.length <= 1)
                {
                    Notifier.post("", 1, Player.getLocalPlayer().selectedMover);
                    NetworkClient.getInstance().sendShopRequest((byte)0, Player.getLocalPlayer().selectedMover.info.typeId, integer.intValue(), 0);
                } else
                {
                    SyncList options = new SyncList();
                    for(int k = 0; k < args.length - 1; k++)
                    {
                        options.addElement(new Button(args[k + 1], instance, 88821, integer));
                    }
                    shopPanel.setItems(options);
                }
                break;

            case 88821:
                // obj is the shop index captured in 88820 and becomes the third argument, while
                // the panel's current selectedIndex becomes the fourth.
                int optionIndex = ((Integer)obj).intValue();
                Notifier.post("", 1, Player.getLocalPlayer().selectedMover);
                NetworkClient.getInstance().sendShopRequest((byte)0, Player.getLocalPlayer().selectedMover.info.typeId, optionIndex, shopPanel.selectedIndex);
                break;

            case 88822:
                Notifier.post("", 1, Player.getLocalPlayer().selectedMover);
                NetworkClient.getInstance().sendShopRequest((byte)0, Player.getLocalPlayer().selectedMover.info.typeId, shopPanel.selectedIndex, 0);
                break;

            case 88823:
                showError(StringTable.action88823Text);
                break;

            case 88824:
                showError(StringTable.action88824Text);
                break;
            case 2042001:
                ConfigLoader.instance.reportStartup();
                break;

            // Closes the overlay, rebuilds the screen objects through initScreen, and only then
            // shows the loading screen and asks it to resume or prompt.
            case 2042002:
                currentOverlay = null;
                initScreen();
                LoadingScreen.getInstance().show();
                LoadingScreen.getInstance().resumeOrPrompt();

                break;
        }
    }

    /**
     * True once 800 ms or more have passed since the last press or key press, e.g. 799 ms gives
     * false and 800 ms gives true.
     */
    public static boolean isIdleLongEnough()
    {
        if(System.currentTimeMillis() - lastInputMillis >= 800L)
            return true;
        return false;
    }

    /**
     * The flag is cleared first so that one request runs one reset. The server screen is shown
     * before the state is cleared; if any step throws, the trace is printed and the steps after it
     * are skipped.
     */
    public void resetGameState()
    {
        resetPending = false;
        saveManager.show();
        try
        {
            Player.reset();
            Game.clearEntities();
            Game.clearEffects();
            clearSelection();
            Banner2.reset();
            Game.setBackgroundEnabled(true);
            Game.cameraX = 100;
            // The level is reloaded after the camera x is set to 100, since loadLevel and
            // drawBackground read the camera position.
            loadLevel(Config.currentLevel);
            Game.monsters.removeAllElements();
            Game.drops.removeAllElements();
            Game.npcs.removeAllElements();
            Game.effects.removeAllElements();
            Player.instance = null;

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void tickShake()
    {
        // Only decrements while shake is active, so shakeFrames is left unchanged when it is off.
        if(shakeActive && --shakeFrames < 0)
            shakeActive = false;
    }

    private static void initStrings()
    {
        // Each constant passes through decodeString and ends up as an empty string whenever its
        // decoding does not check out.
        platformPropertyKey = decodeString(new byte[] {});
        platformPrefix = decodeString(new byte[] {});
        cursorImagePrefix = decodeString(new byte[] {});
        imageSuffix = decodeString(new byte[] {});
        titleImagePath = decodeString(new byte[] {});
        buttonImagePrefix = decodeString(new byte[] {});
        byte keyBytes[] = new byte[12];
        keyBytes[0] = -128;
        keyBytes[1] = -125;
        keyBytes[2] = -104;
        keyBytes[3] = -66;
        keyBytes[4] = -111;
        keyBytes[5] = -124;
        keyBytes[6] = -2;
        keyBytes[7] = 38;
        keyBytes[8] = -121;
        keyBytes[9] = 68;
        keyBytes[11] = -12;
        offlineModeKey = decodeString(keyBytes);
        titlePrefix = decodeString(new byte[] {});
        titleSuffixOff = decodeString(new byte[] {});
        titleSuffixOn = decodeString(new byte[] {});
        layerImagePrefix = decodeString(new byte[] {});
        level10LayerPath = decodeString(new byte[] {});
        level12LayerPath = decodeString(new byte[] {});
        groundImagePath = decodeString(new byte[] {});
        overlayImagePath = decodeString(new byte[] {});
        level2GroundPath = decodeString(new byte[] {});
        level2OverlayPath = decodeString(new byte[] {});
        level13GroundPath = decodeString(new byte[] {});
        countdownPrefix = decodeString(new byte[] {});
        choicePrefix = decodeString(new byte[] {});
        mode2ResourceDir = decodeString(new byte[] {});
        modeResourceDir = decodeString(new byte[] {});
        cursorSpritePrefix = decodeString(new byte[] {});
    }

    public static void clearKeyHeld()
    {
        for(int i = 0; i < 14; i++)
            keyHeld[i] = false;

    }

    /**
     * The two buttons take the outer slots of the dialog and the middle slot stays empty.
     */
    public static void showDialog(String message, Button btn1, Button btn2)
    {
        messageDialog.setMessage(message, btn1, null, btn2);
        currentOverlay = messageDialog;
    }

    public static void showNotice(String message, int i1, Object data)
    {
        // A single OK button in the middle slot, placed 35 px left of centre and 50 px above the
        // bottom; on a 240x320 screen it sits at (85, 270). It reports the caller's id and data.
        messageDialog.setMessage(message, null, new Button(StringTable.okText, instance, i1, data, screenWidth / 2 - 35, screenHeight - 50), null);
        currentOverlay = messageDialog;
    }

    public static void showInfo(String message)
    {
        // A Close button with id 8882, which only clears currentOverlay, plus the dialog icon.
        messageDialog.setMessage(message, null, new Button(StringTable.closeText, instance, 8882, null), null);
        currentOverlay = messageDialog;
        messageDialog.showIcon = true;
    }

    private static void initTextures()
    {
        if(!offlineMode)
        {
            // Loads three sprites named prefix + index + suffix and marks both queue slots free
            // with -1; skipped entirely in offline mode.
            cursorSprites = new Image[3];
            for(int i = 0; i < 3; i++)
                cursorSprites[i] = loadImage((new StringBuilder(cursorSpritePrefix)).append(i).append(imageSuffix).toString());

            queueY = new int[2];
            queueTimes = new int[2];
            queueX = new int[2];
            queueX[0] = queueX[1] = -1;
        }
    }

    /**
     * Hit-tests the pointer shifted by offset against a rectangle whose edges count as inside:
     * pointer (10, 20) with offset (100, 0) tests the point (110, 20). It is false unless a press
     * is active or a release is still pending.
     */
    public static boolean isTouchInside(int x, int y, int width, int height, Bounds offset)
    {
        int screenX = pointerX + offset.x;
        int screenY = offset.y + pointerY;
        if (!pointerDown && !releasePending)
            return false;
        if (screenX < x || screenX > x + width || screenY < y || screenY > y + height)
            return false;
        return true;
    }

    /**
     * Each call starts another thread running run, so it should be called once.
     */
    public final void startThread()
    {
        (new Thread(this)).start();
    }

    /**
     * Builds the path from ScaledGraphics.scale as text, then a mode-specific directory for
     * display modes 1 and 2, then the file name; in mode 0 no directory is added. Any failure to
     * create the image returns null, so callers must check for null.
     */
    public static Image loadImage(String filename)
    {
        String path;
        if (BotController.displayMode != 0) {
            if (BotController.displayMode == 2) {
                path = new StringBuilder("").append(ScaledGraphics.scale).append(mode2ResourceDir).append(filename).toString();
            } else {
                path = new StringBuilder("").append(ScaledGraphics.scale).append(modeResourceDir).append(filename).toString();
            }
        } else {
            path = new StringBuilder("").append(ScaledGraphics.scale).append(filename).toString();
        }
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception ignored) {
        }
        return image;
    }

    /**
     * Drops the level images; drawBackground tests each one for null, and loadLevel loads them
     * again.
     */
    public static void releaseImages()
    {
        layerImages = null;
        groundImage = null;
        overlayImage = null;
    }

    /**
     * Packs the type and the link into a list that id 8883 unpacks, so both arrive together when
     * the button is pressed.
     */
    public final void showChoice(String confirmText, String cancelText, short type, String link, String message)
    {
        SyncList eventData = new SyncList();
        eventData.addElement(type);
        eventData.addElement(link);
        messageDialog.setMessage(message, new Button(confirmText, this, 8883, eventData), null, new Button(cancelText, this, 8882, null));
        currentOverlay = messageDialog;
    }

    @Override
    protected final void paintContent(Graphics g)
    {
        // Wraps the platform Graphics for this paint; the screen renders through the wrapper at
        // whatever translation it leaves behind.
        drawer.graphics = g;
        try
        {
            if(currentScreen != null && !pauseFlag)
            {
                currentScreen.render(drawer);
                drawer.setClip(0, 0, screenWidth, screenHeight);
            }
            // Undoes any translation the screen left, so the banner, overlay and shop panel are
            // drawn in plain screen coordinates.
            drawer.translate(-drawer.getOffsetX(), -drawer.getOffsetY());
            drawer.setClip(0, 0, screenWidth, screenHeight);
            Banner2.paint(drawer);
            if(currentOverlay != null)
                currentOverlay.render(drawer);
            else if(shopPanel.active)
                shopPanel.paint(drawer);
            Game.drawOverlay(drawer);
            // Runs on every paint while the countdown is positive, so the timed message is
            // replaced each frame with the current seconds left.
            if(countdownSeconds > 0)
                showTimedMessageOnly((new StringBuilder(countdownPrefix)).append(countdownSeconds).append("").toString());
        }
        catch(Exception ignored) { }
    }

    /**
     * Advances each active cursor by one frame: slot 0 moves 1 px left and slot 1 moves 1 px
     * right, and both move 1 px up, since cursorTimers is drawn as y. After five ticks the frame
     * index reaches 5 and the slot goes idle with -1.
     */
    public final void tickCursors()
    {
        if(offlineMode)
            return;
        for(int i = 0; i < 2; i++) {
            if(cursorActive[i] != -1)
            {
                cursorActive[i]++;
                if(cursorActive[i] >= 5)
                    cursorActive[i] = -1;
                if(i == 0)
                    cursorXPos[i]--;
                else
                    cursorXPos[i]++;
                cursorTimers[i]--;
            }
        }

    }

    /**
     * Picks one of three 16 px frames stacked vertically in the title image: with frameCounter at
     * 8, frame is 2 and the source y is 32.
     */
    public static void drawCursor(int x, int y, ScaledGraphics g, boolean flag)
    {
        // Three 16x16 frames stacked vertically
        int frame = frameCounter % 3;
        g.drawRegion(titleImage, 0, frame << 4, 16, 16, 0, x, y, 3);
    }

    /**
     * Records a release at (x, y): it ends the press, marks the release as pending for the hit
     * tests, and clears the active button.
     */
    @Override
    protected final void moveBy(int x, int y)
    {
        pointerDown = false;
        releasePending = true;
        GameScreen2.activeButton = -1;

        pointerX = x;
        pointerY = y;
    }

    public final boolean tryQueueCursor(int side, int x, int timer)
    {
        if(offlineMode)
            return false;
        // Side 1 claims slot 0, which drifts left, and any other side claims slot 1, which drifts
        // right; it returns false without changes when that slot is still animating or the game is
        // offline.
        int k = side != 1 ? 1 : 0;
        if(cursorActive[k] != -1)
            return false;
        cursorActive[k] = 0;
        cursorXPos[k] = x;
        cursorTimers[k] = timer;
        return true;
    }

    private static boolean gameKeysEnabled()
    {
        // Some game keys only count on the world screen with soundOn set and the input panel
        // hidden.
        return currentScreen == Game.worldScreen && soundOn && !InputPanel.getInstance().visible;
    }

    @Override
    protected final void setWidth(int ch)
    {
        // Every key press counts as input for the idle checks, even when an overlay then consumes
        // it.
        lastInputMillis = System.currentTimeMillis();
        if((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'z') || ch == 10 || ch == 8 || ch == 13 || ch == 32)
            lastKeyCode = ch;
        // An open overlay takes the key completely: the screen and the key arrays are left
        // untouched and lastKeyCode is cleared.
        if(currentOverlay != null)
        {
            currentOverlay.onKey(ch);
            lastKeyCode = 0;
            return;
        }
        currentScreen.onKey(ch);
        switch(ch)
        {
            case 48: // '0'
                keyHeld[0] = true;
                keyPressed[0] = true;
                break;

            case 49: // '1'
                if(gameKeysEnabled())
                {
                    keyHeld[1] = true;
                    keyPressed[1] = true;
                }
                break;

            case 50: // '2'
                // Digits 2, 4, 5, 6 and 8 are also ignored while Game.inputBlocked is set; the
                // matching release handlers do not check that flag.
                if(gameKeysEnabled() && !Game.inputBlocked)
                {
                    keyHeld[2] = true;
                    keyPressed[2] = true;
                }
                break;

            case 51: // '3'
                if(gameKeysEnabled())
                {
                    keyHeld[3] = true;
                    keyPressed[3] = true;
                }
                break;

            case 52: // '4'
                if(gameKeysEnabled() && !Game.inputBlocked)
                {
                    keyHeld[4] = true;
                    keyPressed[4] = true;
                }
                break;

            case 53: // '5'
                if(gameKeysEnabled() && !Game.inputBlocked)
                {
                    keyHeld[5] = true;
                    keyPressed[5] = true;
                }
                break;

            case 54: // '6'
                if(gameKeysEnabled() && !Game.inputBlocked)
                {
                    keyHeld[6] = true;
                    keyPressed[6] = true;
                }
                break;

            case 55: // '7'
                keyHeld[7] = true;
                keyPressed[7] = true;
                break;

            case 56: // '8'
                if(gameKeysEnabled() && !Game.inputBlocked)
                {
                    keyHeld[8] = true;
                    keyPressed[8] = true;
                }
                break;

            case 57: // '9'
                keyHeld[9] = true;
                keyPressed[9] = true;
                break;

            case 42: // '*'
                keyHeld[10] = true;
                keyPressed[10] = true;
                break;

            case 35: // '#'
                keyHeld[11] = true;
                keyPressed[11] = true;
                break;

            case -6:
            case -21:
                keyHeld[12] = true;
                keyPressed[12] = true;
                break;

            case -7:
            case -22:
                keyHeld[13] = true;
                keyPressed[13] = true;
                break;

            // Both codes act like key 5; if the game is not busy and the local player has a
            // target, the player first walks to the target's tile.
            case 10: // '\n'
            case -5:
                if(currentScreen instanceof Game)
                    Player.getLocalPlayer();
                if(!Game.isBusy() && Player.getLocalPlayer().target != null)
                    Player.walkTo(Player.getLocalPlayer().target.tileX, Player.getLocalPlayer().target.tileY);
                keyHeld[5] = true;
                keyPressed[5] = true;
                break;

            // The negative codes -4, -3, -1/-38 and -2/-39 feed slots 6, 4, 2 and 8, the same
            // slots as digits 6, 4, 2 and 8, without the gameKeysEnabled check.
            case -4:
                if(currentScreen instanceof Game)
                    Player.getLocalPlayer();
                keyHeld[6] = true;
                keyPressed[6] = true;
                break;

            case -3:
                if(currentScreen instanceof Game)
                    Player.getLocalPlayer();
                keyHeld[4] = true;
                keyPressed[4] = true;
                break;

            case -1:
            case -38:
                if(currentScreen instanceof Game)
                    Player.getLocalPlayer();

                keyHeld[2] = true;
                keyPressed[2] = true;
                break;

            case -2:
            case -39:
                if(currentScreen instanceof Game)
                    Player.getLocalPlayer();
                keyHeld[8] = true;
                keyPressed[8] = true;
                break;
        }
    }

    @Override
    protected final void setHeight(int ch)
    {
        // Any release clears lastKeyCode, so a value kept from an earlier press does not persist.
        lastKeyCode = 0;
        switch(ch)
        {
            case 48: // '0'
                keyHeld[0] = false;
                keyReleased[0] = true;
                break;

            case 49: // '1'
                if(gameKeysEnabled())
                {
                    keyHeld[1] = false;
                    keyReleased[1] = true;
                }
                break;

            case 50: // '2'
                if(gameKeysEnabled())
                {
                    keyHeld[2] = false;
                    keyReleased[2] = true;
                }
                break;

            case 51: // '3'
                if(gameKeysEnabled())
                {
                    keyHeld[3] = false;
                    keyReleased[3] = true;
                }
                break;

            case 52: // '4'
                if(gameKeysEnabled())
                {
                    keyHeld[4] = false;
                    keyReleased[4] = true;
                }
                break;

            case 53: // '5'
                if(gameKeysEnabled())
                {
                    keyHeld[5] = false;
                    keyReleased[5] = true;
                }
                break;

            case 54: // '6'
                if(gameKeysEnabled())
                {
                    keyHeld[6] = false;
                    keyReleased[6] = true;
                }
                break;

            case 55: // '7'
                keyHeld[7] = false;
                keyReleased[7] = true;
                break;

            case 56: // '8'
                if(gameKeysEnabled())
                {
                    keyHeld[8] = false;
                    keyReleased[8] = true;
                }
                break;

            case 57: // '9'
                keyHeld[9] = false;
                keyReleased[9] = true;
                break;

            case 42: // '*'
                keyHeld[10] = false;
                keyReleased[10] = true;
                break;

            case 35: // '#'
                keyHeld[11] = false;
                keyReleased[11] = true;
                break;

            case -6:
            case -21:
                keyHeld[12] = false;
                keyReleased[12] = true;
                break;

            case -7:
            case -22:
                keyHeld[13] = false;
                keyReleased[13] = true;
                break;

            case 10: // '\n'
            case -5:
                keyHeld[5] = false;
                keyReleased[5] = true;
                break;

            // These codes clear only keyHeld; unlike the digit releases they never set
            // keyReleased.
            case -4:
                keyHeld[6] = false;
                break;

            case -3:
                keyHeld[4] = false;
                break;

            case -1:
            case -38:
                keyHeld[2] = false;
                break;

            case -2:
            case -39:
                keyHeld[8] = false;
                break;
        }
    }

    @Override
    protected final void setPosition(int x, int y)
    {
        // Moving far enough from the press point cancels the tap
        if(MathUtil.absolute(x - pointerStartX) >= 10 || MathUtil.absolute(y - pointerScreenY) >= 10)
            tapPending = false;
        pointerX = x;
        pointerY = y;
        // Writes the new point into the next slot of the four-entry ring, so
        // touchPoints[touchIndex] is always the latest drag point.
        touchIndex++;
        if(touchIndex > 3)
            touchIndex = 0;
        touchPoints[touchIndex] = new Bounds(x, y);
    }

    public static void showDefaultMessage()
    {
        showInfo(StringTable.defaultMessage);
    }

    /**
     * Same as showTimedMessage but always uses the default message text.
     */
    public static void showTimedDefault()
    {
        messageDialog.closeTimer = 500;
        messageDialog.setMessage(StringTable.defaultMessage, null, null, null);
        currentOverlay = messageDialog;
        messageDialog.showIcon = true;
    }

    public final void drawCursors(ScaledGraphics g)
    {
        if(offlineMode)
            return;
        for(int i = 0; i < 2; i++) {
            // A cursor is drawn only while its slot is active and its point lies inside the camera
            // view, using the image for its slot and current frame.
            if(cursorActive[i] != -1 && isInView(cursorXPos[i], cursorTimers[i]))
                g.drawImage(cursorImages[i][cursorActive[i]], cursorXPos[i], cursorTimers[i], 3);
        }

    }

    /**
     * Tests the raw pointer against a rectangle whose edges count as inside; without a press or a
     * pending release the result is false.
     */
    public static boolean isPointerInRect(int rx, int ry, int rw, int rh)
    {
        if(!pointerDown && !releasePending)
            return false;
        if(pointerX < rx || pointerX > rx + rw || pointerY < ry || pointerY > ry + rh)
            return false;
        return true;
    }

    public static void showOptions(String message, Button btn1)
    {
        // Only the middle slot holds a button, which the caller supplies.
        messageDialog.setMessage(message, null, btn1, null);
        currentOverlay = messageDialog;
    }

    public static void showError(String message)
    {
        // An OK button with id 8882, so pressing it just closes the dialog.
        messageDialog.setMessage(message, null, new Button(StringTable.okText, instance, 8882, null), null);
        currentOverlay = messageDialog;
    }

    public static boolean isCursorInRect(int rx, int ry, int rw, int rh)
    {
        // Turns the screen point into world coordinates by adding the camera: pointer (50, 30)
        // with the camera at (100, 0) tests (150, 30).
        int sx = pointerX + Game.cameraX;
        int sy = Game.cameraY + pointerY;
        if(!pointerDown && !releasePending)
            return false;
        if(sx < rx || sx > rx + rw || sy < ry || sy > ry + rh)
            return false;
        return true;
    }

    public static void clearSelection()
    {
        // Restores the 500-character limit on every input field, undoing a tighter limit such as
        // the 6 set for id 88836, then closes the overlay.
        if(textDialog != null)
            textDialog.field.setMaxLength(500);
        if(codeInput != null)
        {
            codeInput.fieldA.setMaxLength(500);
            codeInput.fieldB.setMaxLength(500);
        }
        currentOverlay = null;
    }

    public static void updateTitle(int flag)
    {
        // Builds prefix + address + ":" + port, adds an on or off suffix from musicOn only when
        // platformFlag is set, and passes the whole text to NetworkClient2.connect.
        StringBuilder titleBuilder = new StringBuilder(titlePrefix);
        titleBuilder.append(GameMidlet.serverAddress).append(":").append(GameMidlet.serverPort);
        if(platformFlag)
            if(!musicOn)
                titleBuilder.append(titleSuffixOff);
            else
                titleBuilder.append(titleSuffixOn);
        NetworkClient2.getInstance().connect(titleBuilder.toString());
    }

    /**
     * Sets up the backdrop for a level: scroll speeds and spacing from the level id, layer, ground
     * and overlay images loaded by name, then layer y positions stacked from the bottom of the
     * view, pushed down by a shared shift, and finally the positions of the overlay and the ground
     * copies.
     */
    public static void loadLevel(int level)
    {

        // Extra pixels added when stacking: spacingY after layer 1, spacingX after layer 2 and
        // spacingLabel after layer 3, used only for levels 2 to 13.
        int spacingY = 0;
        int spacingX = 0;
        int spacingLabel = 0;
        levelId = level;
        switch(levelId)
        {
            case 2:
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 3:
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 4:
                spacingY = 9;
                spacingX = 6;
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            // A speed of 1 for every layer makes all four scroll at half the camera's pace; levels
            // 0, 1 and unlisted ids keep whatever levelSpeeds held before.
            case 5:
                levelSpeeds = (new int[] {
                    1, 1, 1, 1
                });
                break;

            case 6:
                spacingY = 12;
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 7:
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 8:
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 9:
                spacingY = 16;
                spacingX = 10;
                spacingLabel = 6;
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 10:
                levelSpeeds = (new int[] {
                    1, 1, 1, 1
                });
                break;

            case 11:
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 12:
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 13:
                spacingY = 60;
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 14:
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 15:
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 16:
                levelSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            default:
                break;
        }

        backdropColor = LevelData.backgroundColors[levelId];
        try
        {
            if(!offlineMode)
            {
                layerImages = new Image[4];
                layerWidths = new int[4];
                // Layer i of a level is named prefix + i + its LevelData id + suffix; an id of -1
                // leaves that layer empty, and a width is stored only for layers that loaded.
                for(int i = 0; i < 4; i++)
                {
                    try
                    {
                        if(LevelData.layerIds[levelId][i] != -1)
                            layerImages[i] = loadImage((new StringBuilder(layerImagePrefix)).append(i).append(LevelData.layerIds[levelId][i]).append(imageSuffix).toString());
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    if(layerImages[i] != null)
                        layerWidths[i] = ScaledGraphics.getImageWidth(layerImages[i]);
                }

                // Level 10 draws layers 1 and 2 from the same image; level 12 replaces layer 3.
                if(levelId == 10)
                {
                    layerImages[1] = loadImage(level10LayerPath);
                    layerImages[2] = loadImage(level10LayerPath);
                    layerWidths[1] = ScaledGraphics.getImageWidth(layerImages[1]);
                    layerWidths[2] = ScaledGraphics.getImageWidth(layerImages[2]);
                }
                if(levelId == 12)
                {
                    layerImages[3] = loadImage(level12LayerPath);
                    layerWidths[3] = ScaledGraphics.getImageWidth(layerImages[3]);
                }
                // Without touch, level 14 lifts layer 0 by 45 px, and level 16 by 40 px; levels 15
                // and 16 also move layer 1 down by 100 px.
                if(levelId == 14)
                {
                    if (touchDevice) {
                        panelX1 = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]);
                        panelX2 = panelX1 - ScaledGraphics.getImageHeight(layerImages[1]);
                    } else {
                        panelX1 = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]) - 45;
                        panelX2 = panelX1 - ScaledGraphics.getImageHeight(layerImages[1]);
                    }
                }
                if(levelId == 15 && touchDevice) {
                    panelX1 = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]);
                    panelX2 = panelX1 - ScaledGraphics.getImageHeight(layerImages[1]) + 100;
                }
                if(levelId == 16 )
                {
                    if (touchDevice) {
                        panelX1 = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]);
                        panelX2 = panelX1 - ScaledGraphics.getImageHeight(layerImages[1]) + 100;
                    } else {
                        panelX1 = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]) - 40;
                        panelX2 = panelX1 - ScaledGraphics.getImageHeight(layerImages[1]) + 100;
                    }
                }
            }
            // Levels 0 and 1 get both the ground and the overlay images, and every other level
            // starts without them; levels 2, 7, 11, 12, 13 and 15 then load their own images
            // below.
            if((levelId >= 0 && levelId <= 1))
            {
                groundImage = loadImage(groundImagePath);
                overlayImage = loadImage(overlayImagePath);
            } else
            {
                groundImage = null;
                overlayImage = null;
            }
            if(levelId == 2)
            {
                groundImage = loadImage(level2GroundPath);
                overlayImage = loadImage(level2OverlayPath);
            }
            // On levels 7, 11 and 12, map 20 has no ground image.
            if(levelId == 7 || levelId == 11 || levelId == 12)
                if(Config.currentMap == 20)
                    groundImage = null;
                else
                    groundImage = loadImage(groundImagePath);

            if(level == 13 || level == 15)
                groundImage = loadImage(level13GroundPath);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // layersReady turns true only when the game is online, so an offline session always falls
        // back to the plain backdrop fill.
        layersReady = false;
        if(!offlineMode)
        {
            layersReady = true;
            // panelTop sits where the three bottom layers end, plus 11 px: with a view 200 px tall
            // and layers 40, 30 and 50 px tall it is 200 - 120 + 11 = 91.
            if(layerImages[0] != null && layerImages[1] != null && layerImages[2] != null)
                panelTop = (Game.viewHeight - (ScaledGraphics.getImageHeight(layerImages[0]) + ScaledGraphics.getImageHeight(layerImages[1]) + ScaledGraphics.getImageHeight(layerImages[2]))) + 11;
            if(layerImages[0] != null)
                panelY1 = Game.viewHeight - ScaledGraphics.getImageHeight(layerImages[0]);
            if(layerImages[1] != null)
                panelY2 = panelY1 - ScaledGraphics.getImageHeight(layerImages[1]);
            if(layerImages[2] != null)
                panelY3 = panelY2 - ScaledGraphics.getImageHeight(layerImages[2]);
            if(layerImages[3] != null)
                panelY4 = panelY2 - ScaledGraphics.getImageHeight(layerImages[3]) - 10;
            if(levelId >= 2 && levelId <= 13)
            {
                // Stack the layers upwards from the bottom of the view
                int y;
                // Stacks upwards from the bottom: with a view 200 px tall, layer 0 40 px tall,
                // layer 1 30 px tall and spacingY 9, panelX1 is 160 and panelX2 is 160 - 30 + 9 =
                // 139.
                panelX1 = y = Game.viewHeight - (layerImages[0] == null ? 0 : ScaledGraphics.getImageHeight(layerImages[0]));
                if(layerImages[1] != null)
                    y = (y - ScaledGraphics.getImageHeight(layerImages[1])) + spacingY;
                panelX2 = y;
                if(layerImages[3] != null)
                    y = (y - ScaledGraphics.getImageHeight(layerImages[3])) + spacingLabel;
                panelY4 = y;
                panelTop = y;
                if(layerImages[2] != null)
                    panelY3 = (panelX2 - ScaledGraphics.getImageHeight(layerImages[2])) + spacingX;
                // On level 2 the backdrop fill covers the whole screen height.
                if(levelId == 2)
                    panelTop = screenHeight;
            }
        }

        // Moves the stack down when its top layer sits above two thirds of the view: with a 200 px
        // view and panelX2 at 139, 133 - 139 is negative, so the shift is 0; with panelX2 at 100
        // the shift would be 33.
        int shift;
        if(levelId >= 2 && levelId <= 12)
            shift = ((2 * Game.viewHeight) / 3) - panelX2;
        else
            shift = ((2 * Game.viewHeight) / 3) - panelY2;
        if(shift < 0)
            shift = 0;
        // panelX1 is shifted only on maps 48 and 51 and panelX2 only on levels 2 to 6, while the
        // other positions are shifted every time.
        if(Config.currentMap == 48 || Config.currentMap == 51)
            panelX1 += shift;
        if(levelId >= 2 && levelId <= 6)
            panelX2 += shift;
        panelTop += shift;
        panelY1 += shift;
        panelY2 += shift;
        panelY3 += shift;
        panelY4 += shift;

        // Default placement: the overlay sits at three quarters of the view width and a third of
        // panelTop, and the two ground copies sit at a third and two thirds of the width, 8 px
        // above and below half of panelTop.
        labelX = (3 * Game.viewWidth) / 4;
        labelY = panelTop / 3;
        groundXs = new int[2];
        groundYs = new int[2];
        groundXs[0] = Game.viewWidth / 3;
        groundYs[0] = (panelTop / 2) - 8;
        groundXs[1] = (2 * Game.viewWidth) / 3;
        groundYs[1] = (panelTop / 2) + 8;
        if(levelId == 2)
        {
            labelY = panelTop / 5;
            groundXs = new int[5];
            groundYs = new int[5];
            groundXs[0] = Game.viewWidth / 3;
            groundYs[0] = (panelTop / 3) - 35;
            groundXs[1] = (3 * Game.viewWidth) / 4;
            groundYs[1] = (panelTop / 3) + 12;
            groundXs[2] = (Game.viewWidth / 3) - 15;
            groundYs[2] = (panelTop / 3) + 12;
            groundXs[3] = Game.viewWidth / 15;
            groundYs[3] = (panelTop / 2) + 12;
            groundXs[4] = ((2 * Game.viewWidth) / 3) + 25;
            groundYs[4] = (panelTop / 3) + 12;
        }
        if(!offlineMode)
        {
            // Fixed overrides applied last: level 8 puts both bottom layers 50 px above the floor,
            // level 10 puts layer 3 directly above layer 2, and levels 11 and 12 pin panelY4 to 0.
            if(levelId == 8)
                panelX1 = panelX2 = Game.floorY - 50;
            if(levelId == 10 && layerImages[3] != null)
                panelY4 = panelY3 - ScaledGraphics.getImageHeight(layerImages[3]);
            if(levelId == 11 || levelId == 12)
                panelY4 = 0;
        }
    }

    /**
     * Same dialog as showTimedMessage; paintContent uses it for the countdown text.
     */
    public static void showTimedMessageOnly(String message)
    {
        messageDialog.closeTimer = 500;
        messageDialog.setMessage(message, null, null, null);
        currentOverlay = messageDialog;
        messageDialog.showIcon = true;
    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields ""
    private static String decodeString(byte encoded[])
    { try {
        // The payload length leaves out the two trailing checksum bytes; any runtime exception
        // during decoding also yields an empty string through the outer catch.
        int len = encoded.length - 2;
        byte decoded[] = new byte[len];
        byte key[] = {};

        // Each byte is XORed with (i * 13) and with the key byte at (i * 7 + 3) mod 16, then has
        // the key byte at i mod 16 subtracted, all modulo 256.
        for(int i = 0; i < len; i++)
            decoded[i] = (byte)(((encoded[i] & 0xff ^ ((i * 13) & 0xff)
                                   ^ (key[(i * 7 + 3) & 0x0f] & 0xff))
                                  - (key[i & 0x0f] & 0xff)) & 0xff);

        // A 16-bit rolling checksum: decoded bytes {1, 2} give 1 and then 1 * 31 + 2 = 33, which
        // matches trailing bytes 0x00 0x21 read high byte first.
        int ck = 0;
        for(int i = 0; i < len; i++)
            ck = ((ck * 31) + (decoded[i] & 0xff)) & 0xffff;

        int expected = ((encoded[len] & 0xff) << 8) | (encoded[len + 1] & 0xff);
        if(ck != expected)
            return "";
        try
        {
            // The decoded bytes are read as UTF-8, and an encoding failure also yields an empty
            // string.
            return new String(decoded, 0, len, "UTF-8");
        }
        catch(Exception ex)
        {
            return "";
        }
    } catch (RuntimeException failSoft) { return ""; }
    }

    /**
     * Accepts points up to 30 px below the bottom of the view: with cameraY 0 and viewHeight 200,
     * y = 230 is in view and y = 231 is not. The left, right and top edges count as inside.
     */
    public static boolean isInView(int x, int y)
    {
        if(x < Game.cameraX)
            return false;
        if(x > Game.cameraX + Game.viewWidth)
            return false;
        if(y < Game.cameraY)
            return false;
        if(y > Game.cameraY + Game.viewHeight + 30)
            return false;
        return true;
    }

    public static void clearKeys()
    {
        // Clears only the one-shot pressed flags and the pending release; keyHeld and keyReleased
        // are left as they are.
        for(int i = 0; i < 14; i++)
            keyPressed[i] = false;

        releasePending = false;
    }

    public static void initScreen() {
        // Reads the screen size again and builds new account, server, input and code dialogs,
        // replacing any earlier instances.
        screenWidth = GameScreen.instance.getScreenWidth();
        screenHeight = GameScreen.instance.getScreenHeight();
        screenCenterX = screenWidth / 2;
        screenCenterY = screenHeight / 2;
        playerData = new AccountScreen();
        saveManager = new ServerSelectScreen();
        new MainMenu();
        textDialog = new InputDialog();
        codeInput = new CodeInput();
    }

    // Parallax background: each layer scrolls with the camera at its own speed
    public static void drawBackground(ScaledGraphics g)
    {
        // Display modes 1 and 2 get a plain black view with no layers.
        if(BotController.displayMode == 1 || BotController.displayMode == 2) {
            g.setColor(0);
            g.fillRect(0, 0, Game.viewWidth, Game.viewHeight);
            return;
        }
        if(shakeActive)
        {
            // Shows white on the frames where frameCounter % 10 is 8 or 9 and black on the other
            // eight frames of every ten.
            if(frameCounter % 10 > 7)
                g.setColor(0xffffff);
            else
                g.setColor(0);
            g.fillRect(0, 0, Game.viewWidth, Game.viewHeight);
            return;
        }
        if(layersReady && !offlineMode && layerImages != null)
        {

            g.setColor(backdropColor);
            // On levels 0 to 6 the backdrop colour covers only the area above panelTop, and the
            // layers below are expected to fill the rest.
            g.fillRect(0, 0, Game.viewWidth, panelTop);
            if(levelId >= 0 && levelId <= 1)
            {
                if(layerImages[0] != null)
                {
                    // Tiles a 24 px strip that scrolls at half the camera's pace: with cameraX at
                    // 100 the start is -(50 % 24) = -2, so tiles land at -2, 22, 46 and so on up
                    // to the view width.
                    for(int x = -((Game.cameraX >> 1) % 24); x < Game.viewWidth; x += 24)
                        g.drawImage(layerImages[0], x, panelY1, 0);

                }
                if(layerImages[1] != null)
                {
                    for(int x = -((Game.cameraX >> 2) % 24); x < Game.viewWidth; x += 24)
                        g.drawImage(layerImages[1], x, panelY2, 0);

                }
                if(layerImages[3] != null)
                {
                    for(int x = -((Game.cameraX >> 4) % 64); x < Game.viewWidth; x += 64)
                        g.drawImage(layerImages[3], x, panelY4, 0);

                }
                if(overlayImage != null)
                    g.drawImage(overlayImage, labelX, labelY, 3);
                if(groundImage != null)
                {
                    for(int i = 0; i < 2; i++)
                        g.drawImage(groundImage, groundXs[i], groundYs[i], 3);

                }
                if(layerImages[2] != null)
                {
                    for(int x = -((Game.cameraX >> 3) % 192); x < Game.viewWidth; x += 192)
                        g.drawImage(layerImages[2], x, panelY3, 0);

                }
            } else
            if(levelId >= 2 && levelId <= 6)
            {
                if(overlayImage != null)
                    g.drawImage(overlayImage, labelX, labelY, 3);

                if(groundImage != null)
                {
                    for(int i = 0; i < groundXs.length; i++)
                        g.drawImage(groundImage, groundXs[i], groundYs[i], 3);

                }

                // Level 2 draws only the overlay and the ground copies over its full-height fill.
                if(levelId != 2)
                {
                    if(layerImages[3] != null)
                    {
                        // Tiling uses each layer's shift and width: with speed 3, a 64 px wide
                        // layer and cameraX at 200, the start is -(25 % 64) = -25. A layer that
                        // loaded with zero width would loop forever or divide by zero, so loaded
                        // layers are assumed to have a positive width.
                        for(int x = -((Game.cameraX >> levelSpeeds[3]) % layerWidths[3]); x < Game.viewWidth; x += layerWidths[3])
                            g.drawImage(layerImages[3], x, panelY4, 0);

                    }
                    if(layerImages[2] != null)
                    {
                        for(int x = -((Game.cameraX >> levelSpeeds[2]) % layerWidths[2]); x < Game.viewWidth; x += layerWidths[2])
                            g.drawImage(layerImages[2], x, panelY3, 0);

                    }
                    if(layerImages[1] != null)
                    {
                        for(int x = -((Game.cameraX >> levelSpeeds[1]) % layerWidths[1]); x < Game.viewWidth; x += layerWidths[1])
                            g.drawImage(layerImages[1], x, panelX2, 0);

                    }
                    if(layerImages[0] != null)
                    {
                        for(int x = -((Game.cameraX >> levelSpeeds[0]) % layerWidths[0]); x < Game.viewWidth; x += layerWidths[0])
                            g.drawImage(layerImages[0], x, panelX1, 0);
                    }
                }
            } else
            if(levelId >= 7 && levelId <= 16)
            {
                g.setColor(backdropColor);
                g.fillRect(0, 0, Game.viewWidth, Game.viewHeight);

                // Level 8 skips layer 3, and levels 11 and 12 draw it flush with the bottom of the
                // view instead of at panelY4.
                if(levelId != 8 && layerImages[3] != null)
                {
                    for(int x = -((Game.cameraX >> levelSpeeds[3]) % layerWidths[3]); x < Game.viewWidth; x += layerWidths[3])
                        if(levelId != 11 && levelId != 12)
                            g.drawImage(layerImages[3], x, panelY4, 0);
                        else
                            g.drawImage(layerImages[3], x, Game.viewHeight - ScaledGraphics.getImageHeight(layerImages[3]), 0);

                }
                if(levelId != 8 && levelId != 11 && levelId != 12 && layerImages[2] != null)
                    if(Config.currentMap == 45)
                    {
                        g.drawImage(layerImages[2], Game.viewWidth, panelY3, 0);
                    }
                    else
                    {
                        for(int x = -((Game.cameraX >> levelSpeeds[2]) % layerWidths[2]); x < Game.viewWidth; x += layerWidths[2])
                            if(levelId == 14)
                                g.drawImage(layerImages[2], x, panelY3 + 12, 0);
                            else
                                g.drawImage(layerImages[2], x, panelY3, 0);

                    }
                if(levelId != 11 && levelId != 12 && layerImages[1] != null && Config.currentMap != 52)
                {
                    for(int x = -((Game.cameraX >> levelSpeeds[1]) % layerWidths[1]); x < Game.viewWidth; x += layerWidths[1])
                        g.drawImage(layerImages[1], x, panelX2, 0);

                }
                // Maps 45 and 55 get a dark red fill from 20 px below panelX1 downwards, drawn
                // before layer 0 so that layer 0 stays on top.
                if(Config.currentMap == 45 || Config.currentMap == 55)
                {
                    g.setColor(0x110000);
                    g.fillRect(0, panelX1 + 20, Game.viewWidth, Game.viewHeight);
                }
                if(layerImages[0] != null)
                {
                    for(int x = -((Game.cameraX >> levelSpeeds[0]) % layerWidths[0]); x < Game.viewWidth; x += layerWidths[0])
                        g.drawImage(layerImages[0], x, panelX1, 0);

                }
                if(groundImage != null)
                    if(levelId == 13 || levelId == 15)
                    {
                        for(int i = 0; i < 2; i++)
                            g.drawImage(groundImage, groundXs[i], groundYs[i] - 130, 3);

                    } else
                    {
                        for(int i = 0; i < 2; i++)
                            g.drawImage(groundImage, groundXs[i], groundYs[i], 3);

                    }
            }
        } else
        {
            // Used before a level has loaded, when offline, or when the layers were released: only
            // the backdrop colour is drawn.
            g.setColor(backdropColor);
            g.fillRect(0, 0, Game.viewWidth, Game.viewHeight);
            return;
        }
    }

    public static void showChoiceDialog(String msg, int actionId, Object actionData, int cancelId, Object cancelData)
    {
        choicePrefix.concat(String.valueOf(cancelId));
        // The accept button and the blank middle button both report actionId with actionData; the
        // cancel button reports cancelId with cancelData.
        messageDialog.setMessage(msg, new Button(StringTable.acceptText, instance, actionId, actionData), new Button("", instance, actionId, actionData), new Button(StringTable.cancelText, instance, cancelId, cancelData));
        currentOverlay = messageDialog;
    }

    public static void animateLayers()
    {
        if(offlineMode)
            return;
        if(groundImage != null)
        {

            // Copy i moves 1 px right every ((i + 2) << 3) frames, so copy 0 moves every 16 frames
            // and copy 1 every 24; once past the right edge by half the image width it reappears
            // half the width to the left of 0.
            for(int i = 0; i < groundXs.length; i++)
            {
                if(frameCounter % (i + 2 << 3) == 0)
                {
                    groundXs[i]++;
                    if(groundXs[i] > Game.viewWidth + (ScaledGraphics.getImageWidth(groundImage) >> 1))
                        groundXs[i] = -(ScaledGraphics.getImageWidth(groundImage) >> 1);
                }
            }

        }
    }

    public static boolean queueCursor(int posX, int index)
    {
        if(offlineMode)
            return false;
        // Uses slot 0 when it is free, otherwise slot 1; it returns false if that slot is also
        // taken, or when offline.
        int slot = queueX[0] != -1 ? 1 : 0;
        if(queueX[slot] != -1)
            return false;
        queueX[slot] = 0;
        queueY[slot] = posX;
        queueTimes[slot] = index;
        return true;
    }

    /**
     * Creates the canvas on first use, which runs the whole constructor, including image loading
     * and the MessageDialog setup.
     */
    public static MainCanvas getInstance()
    {
        if(instance == null)
            instance = new MainCanvas();
        return instance;
    }

    /**
     * The same test as isPointerInRect: raw pointer coordinates, edges included, and false without
     * a press or a pending release.
     */
    public static boolean isPointerInArea(int rx, int ry, int rw, int rh)
    {
        if(!pointerDown && !releasePending)
            return false;
        if(pointerX < rx || pointerX > rx + rw || pointerY < ry || pointerY > ry + rh)
            return false;
        return true;
    }
}
