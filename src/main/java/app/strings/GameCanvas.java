/*
 * Runs the game's display, main loop and input as one shared singleton whose static fields the
 * rest of the game reads and writes. The static initializer decodes the resource names first; the
 * constructor then sizes the display through GameCanvas2.instance, sets capability flags, creates
 * dialogs and loads images. run() is the loop: each frame it advances timers, updates the open
 * dialog or popup and the current screen, runs any requested reset, then repaints, which calls
 * render(). Key and pointer callbacks only record state in the shared key arrays and pointer
 * fields, which screens poll during their update. setStage must run before drawStage can draw
 * parallax layers, and onAction turns numeric MenuItem command ids into Service calls and dialog
 * changes.
 */
package app.strings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as a singleton: the constructor stores itself in instance, and nearly every member is
 * static state shared with the screens, dialogs and services.
 */
public final class GameCanvas extends GameScene
		implements ActionListener, Runnable {

	// ── Singleton ──────────────────────────────────────────────────────────────
	public static GameCanvas instance;

	// ── Display dimensions ─────────────────────────────────────────────────────
	public static int screenWidth;
	/**
	 * Logical sizes come from GameCanvas2 and are read again by initWorld.
	 */
	public static int screenHeight;
	public static int halfWidth;   // screenWidth / 2
	public static int halfHeight;  // screenHeight / 2

	// ── Device capability flags ────────────────────────────────────────────────
	/** True when the platform provides touch/pointer events. */
	public static boolean pointerSupported;
	/** True when the system property read at startup begins with the expected prefix. */
	private static boolean propertyMatches;
	/** True on pointer devices with width ≥ 240. */
	public static boolean largeScreen;
	/** True on pointer devices with width < 320. */
	public static boolean smallScreen;
	/** True when running on a reduced-feature device. */
	public static boolean reducedMode;

	// ── Main loop ──────────────────────────────────────────────────────────────
	/** True while the game loop is active. */
	static boolean running;
	/**
	 * Declared volatile so a write made on one thread is seen by others, such as the loop thread
	 * started by startThread.
	 */
	public static volatile int tickCount;
	/** Graphics wrapper used as the drawing target for the current frame. */
	private ScaledGraphics graphics = new ScaledGraphics();
	/** When true, the world is reset on the next loop iteration. */
	private boolean repaintFlag;

	// ── Game states ────────────────────────────────────────────────────────────
	public static boolean gamePaused;
	public static boolean loadingFlag;
	public static boolean soundEnabled;
	public static boolean debugMode;

	// ── Dialog / overlay screens ───────────────────────────────────────────────
	/** Current modal dialog; null when no dialog is open. */
	public static Scene activeDialog;
	/** General-purpose message dialog (confirm, alert, etc.). */
	public static MessageBox dialogScreen;
	/** Single-field text input dialog. */
	public static TextDialog pageDialog;
	/** Two-field text input dialog. */
	public static DualFieldDialog confirmPanel;
	/** Popup menu shown when no dialog is open. */
	public static Network messageBox;
	/**
	 * Created last in the constructor; command 8880 opens it after closing the dialog.
	 */
	public static MenuScreen mainMenu;
	/**
	 * Assigned by initWorld; resetGame and command 8884 call activate on it, so initWorld has to
	 * run before either.
	 */
	public static ServerSelectScreen sessionStore;
	/**
	 * Built after instance is assigned, so it can reach the canvas through the singleton field.
	 */
	public static PanelDraw optionsPanel;
	public static PacketHandler statsPanel;
	/**
	 * run() compares currentScreen with this screen to decide the idle quit.
	 */
	public static MainMenuScreen worldView;
	/** Screen that receives the update, paint and key calls. */
	public static HudScreen currentScreen;

	// ── Input state ────────────────────────────────────────────────────────────
	public static boolean inputEnabled;
	public static int lastKeyCode;              // last text-like key pressed
	/**
	 * All three key arrays hold 14 logical slots: 0–9 for the digit keys, 10 for '*', 11 for '#',
	 * 12 and 13 for the soft keys, while arrow and select codes share slots 8, 2, 4, 6 and 5.
	 */
	public static boolean[] keyPressed;         // edge: pressed since last clear
	private static boolean[] keyReleased;       // edge: released
	public static boolean[] keyDown;            // level: currently held
	/** Stays true while the pointer has not been dragged 10 px from the press point. */
	public static boolean tapCandidate;
	public static int pressX, pressY;          // position where press started
	public static int pointerX, pointerY;      // current pointer position
	/**
	 * Set on press and cleared on release; together with pointerReleased it gates every hit-test
	 * method below.
	 */
	public static boolean pointerPressed;
	/**
	 * Cleared only by clearKeysPressed, so a release stays visible to hit tests until a screen
	 * clears the pressed state.
	 */
	public static boolean pointerReleased;
	/**
	 * Updated on key press and pointer press but not on drag or release. It starts at 0, so
	 * isWaitDone reports true before any input.
	 */
	private static long lastInputTime;

	// ── Touch gesture tracking ────────────────────────────────────────────────
	/** Ring buffer of recent pointer drag positions. */
	private static TouchPoint[] touchHistory;
	/**
	 * Pre-incremented before each write, so the first drag fills index 1 and writes then cycle 1,
	 * 2, 3, 0.
	 */
	private static int touchIndex;

	// ── Flash effect ──────────────────────────────────────────────────────────
	public static boolean flashActive;
	public static int flashFrames;             // countdown ticks before flash ends
	/**
	 * Starts true; updateTitle uses it to pick one of its two address suffixes when
	 * propertyMatches.
	 */
	public static boolean useAltTitle;

	// ── Pending slots ─────────────────────────────────────────────────────────
	private static int[] pendingKeys;
	private static int[] pendingStates;        // -1 = idle
	/**
	 * The three pending arrays exist only when initStageImages ran outside reducedMode; queueInput
	 * returns before touching them in reducedMode.
	 */
	private static int[] pendingValues;

	// ── Animation cells ──────────────────────────────────────────────────────
	/** cellImages[slot][frameIndex] — two slots × five frames each. */
	private static Image[][] cellImages;
	private int[] animFrames;   // animation progress per slot (-1=idle, 0-4=frames)
	/**
	 * World coordinates, tested with isInView before each draw.
	 */
	private int[] animX, animY;

	// ── Multi-layer parallax background ──────────────────────────────────────
	private static Image[] stageLayers;
	/** Width of each background layer for tiling (index matches stageLayers). */
	private static int[] cellWidths;
	/** Parallax shift per layer (higher = slower). */
	private static int[] stageSpeeds;
	/** Current stage id. */
	public static int stageId;
	/** Background color of the current stage. */
	private static int stageColor;
	/** Whether stage layer positions have been computed. */
	private static boolean stageReady;
	/**
	 * Loaded by setStage for stages 0–2 and dropped by releaseImages; drawStage skips it while
	 * null.
	 */
	private static Image hudOverlay;
	private static Image hudIcon;
	/**
	 * hudX, hudY, slotX and slotY are recomputed by every setStage call from viewWidth and the
	 * final stageHeight.
	 */
	private static int hudX;
	private static int hudY;
	/**
	 * Two entries normally and five on stage 2; updateSlots moves each entry rightward and wraps
	 * it.
	 */
	private static int[] slotX, slotY;

	/**
	 * Height of the plain colour band filled above the layers. All the y fields that follow are
	 * the top edges of layer rows, computed in setStage and moved down together by its floorShift.
	 */
	private static int stageHeight;
	private static int backgroundY;
	private static int midY;
	private static int lowerY;
	private static int floorY;
	private static int topY;
	private static int secondY;

	// ── Misc images ───────────────────────────────────────────────────────────
	/** Spinner sheet drawn by drawSpinner. */
	private static Image cursorImage;
	/**
	 * Two entries are allocated in the static initializer and filled by the constructor only on
	 * pointer devices; buttonWidth and buttonHeight come from the first image.
	 */
	public static Image[] buttonImages;
	public static int buttonWidth;
	public static int buttonHeight;
	private static Image[] titleImages;
	public static Image spareImage;
	public static Image reserveImage;
	public static Image[] extraImages;

	// ── Timing ────────────────────────────────────────────────────────────────
	/** Tick counter used for misc animation effects. */
	public static int frameCounter;
	/**
	 * Decremented once per loop frame while positive, so it counts frames.
	 */
	public static int toastFrames;
	/** Toggled on for one tick every 780 ms. */
	public static boolean blinkOn;
	/** Toggled on for one tick every 7800 ms. */
	public static boolean idleTick;
	/**
	 * Timestamps of the last blinkOn and idleTick pulses; both start at 0, so the very first frame
	 * pulses both.
	 */
	private static long lastBlinkTime;
	private static long lastIdleCheck;
	/** One-second countdown; when it reaches zero the worker is started. */
	public static int countdownSec;
	/**
	 * Assigned inside the countdown condition; because of the && it only updates while
	 * countdownSec is positive.
	 */
	public static long countdownNow;
	/**
	 * If this is more than a second old when a countdown starts, for example still 0, the first
	 * decrement happens on the very next frame.
	 */
	public static long lastTimerTime;

	// ── Encoded strings ───────────────────────────────────────────────────────
	private static String systemPropertyName;
	/**
	 * Every name here is filled by initStrings from the static initializer; a name whose checksum
	 * fails ends up as an empty string.
	 */
	private static String propertyPrefix;
	private static String cellPrefix;
	private static String imageSuffix;
	private static String cursorImageName;
	private static String buttonPrefix;
	private static String reducedModeKey;
	private static String addressPrefix;
	private static String addressSuffixOff;
	private static String addressSuffixOn;
	private static String layerPrefix;
	private static String stage10LayerName;
	private static String stage12LayerName;
	private static String hudIconName;
	private static String hudOverlayName;
	private static String stage2IconName;
	private static String stage2OverlayName;
	private static String altHudIconName;
	private static String countdownPrefix;
	private static String choiceTag;
	private static String pathPrefixType2;
	private static String pathPrefixOther;
	private static String titleFramePrefix;

	// ── Constructor ────────────────────────────────────────────────────────────

	/** Singleton constructor — initialises all game resources. */
	public GameCanvas() {
		// GameCanvas2.instance has to exist before this constructor runs; the canvas makes itself
		// the active scene before reading the logical size.
		GameCanvas2.instance.setFullScreenMode(true);
		GameCanvas2.instance.setScene(this);
		screenWidth = GameCanvas2.instance.getLogicalWidth();
		screenHeight = GameCanvas2.instance.getLogicalHeight();
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		// indexOf returning 0 means the property value starts with propertyPrefix; a match
		// anywhere else counts as false.
		propertyMatches = System.getProperty(systemPropertyName)
				.indexOf(propertyPrefix) == 0;
		// A width from 240 to 319 sets both flags: 240 gives large and small, 360 gives large
		// only, and 200 gives small only. Devices without pointer events get neither.
		if (GameCanvas2.instance.hasPointerEvents()) {
			pointerSupported = true;
			if (screenWidth >= 240) {
				largeScreen = true;
			}
			if (screenWidth < 320) {
				smallScreen = true;
			}
		}
		dialogScreen = new MessageBox();
		// Screens 160 px tall or less get a smaller title and button height, set before
		// HudScreen.updateButtonHeight runs further down.
		if (screenHeight <= 160) {
			PanelDraw.titleHeight = 15;
			HudScreen.buttonHeight = 17;
		}
		statsPanel = new PacketHandler();
		// instance is set partway through, so dialogScreen and statsPanel were built before the
		// singleton existed, while everything created after this can reach it.
		instance = this;
		System.gc();
		optionsPanel = new PanelDraw();
		// On first construction reducedMode is still false here. It can only turn true further
		// down, for non-pointer devices whose saved flag is 1, so the animation cells are loaded
		// before that check.
		if (!reducedMode) {
			// The null check keeps the cell images across a second construction, while the
			// animation arrays are always recreated.
			if (cellImages == null) {
				cellImages = new Image[2][5];
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 5; j++) {
						// Names join the slot digit and then the frame digit, so slot 1 frame 3
						// loads cellPrefix + "13" + imageSuffix.
						cellImages[i][j] = loadImage(cellPrefix + i + j + imageSuffix);
					}
				}
			}
			animX = new int[2];
			animY = new int[2];
			animFrames = new int[2];
			// -1 marks a slot idle for tickAnimations, drawAnimations and startAnim.
			animFrames[0] = animFrames[1] = -1;
		}
		// Runs while reducedMode still has its earlier value, so in the first construction the
		// title frames and pending arrays are always set up.
		initStageImages();
		StringTable.setLanguage(0);
		Config.load();
		cursorImage = loadImage(cursorImageName);
		if (pointerSupported) {
			// Button images are loaded only on pointer devices; their count follows the two-entry
			// array from the static initializer.
			for (int j = 0; j < buttonImages.length; j++) {
				buttonImages[j] = loadImage(buttonPrefix + j + imageSuffix);
			}
			buttonWidth = ScaledGraphics.getImageWidth(buttonImages[0]);
			buttonHeight = ScaledGraphics.getImageHeight(buttonImages[0]);
			ScaledGraphics.getImageWidth(buttonImages[1]);
			ScaledGraphics.getImageHeight(buttonImages[1]);
		} else if (SaveStore.loadByte(reducedModeKey) == 1) {
			reducedMode = true;
		}
		ImageCache2.loadSheets();
		if (GameCanvas2.instance.hasPointerEvents()) {
			new SyncVector();
		}
		HudScreen.updateButtonHeight();
		mainMenu = new MenuScreen();
	}

	/** Return the singleton, creating it on first use. */
	public static GameCanvas getInstance() {
		// Lazily creates the canvas; the constructor also assigns instance itself partway through.
		if (instance == null) {
			instance = new GameCanvas();
		}
		return instance;
	}

	// ── Static method section  ─────────────────────────────────
	/**
	 * Show a status overlay with a dismiss button at a custom position.
	 */
	public static void showStatus(String text, int dismissCommand, Object extraData) {
		// The dismiss button sits 35 px left of centre and 50 px above the bottom: a 240×320
		// screen places it at (85, 270). Its label is always closeLabel, whatever command it
		// carries.
		dialogScreen.setContent(text, null, new MenuItem(
				StringTable.closeLabel, instance, dismissCommand, null,
				screenWidth / 2 - 35, screenHeight - 50), null);
		activeDialog = dialogScreen;
	}

	/**
	 * Loads the three title frames and prepares the two pending slots, marking both idle with -1;
	 * does nothing in reducedMode.
	 */
	private static void initStageImages() {
		if (!reducedMode) {
			titleImages = new Image[3];
			for (int i = 0; i < 3; i++) {
				titleImages[i] = loadImage(
						titleFramePrefix + i + imageSuffix);
			}
			pendingKeys = new int[2];
			pendingValues = new int[2];
			pendingStates = new int[2];
			pendingStates[0] = pendingStates[1] = -1;
		}
	}

	/**
	 * Test whether the pointer, offset by the given point, is within the
	 * rectangle (x, y, w, h).
	 */
	public static boolean isTouchIn(int x, int y, int w, int h, Point point) {
		// The offset point shifts the screen pointer into the caller's coordinate space before the
		// test.
		int px = pointerX + point.x;
		int py = point.y + pointerY;

		if (!pointerPressed && !pointerReleased) {
			return false;
		}

		// Edges are inclusive, so the hit area is w+1 by h+1 pixels: x=10 and w=20 accept px from
		// 10 through 30.
		return px >= x && px <= x + w && py >= y && py <= y + h;
	}

	/** Start the game-loop thread. */
	public final void startThread() {
		// Each call creates a fresh thread that executes run().
		new Thread(this).start();
	}

	// ──────────────────────────────────────────────────────────────────────────
	// Static helpers
	// ──────────────────────────────────────────────────────────────────────────

	/**
	 * Load an image, prefixing the path according to the platform type.
	 * Returns null when the image cannot be loaded.
	 */
	public static Image loadImage(String url) {
		String path;
		// The path is the scale value as text, then a prefix for platform type 2 or for any other
		// non-zero type, then the url; type 0 adds no prefix. For example, scale 2, type 0 and url
		// "a.png" give "2a.png".
		if (EventLog.platformType != 0) {
			if (EventLog.platformType == 2) {
				path = "" + ScaledGraphics.scale
						+ pathPrefixType2 + url;
			} else {
				path = "" + ScaledGraphics.scale
						+ pathPrefixOther + url;
			}
		} else {
			path = "" + ScaledGraphics.scale + url;
		}
		Image result = null;
		// Any exception from createImage, including a missing resource, leaves result null, so
		// every caller has to handle null.
		try {
			result = Image.createImage(path);
		} catch (Exception e) {
			// missing images are returned as null
		}
		return result;
	}

	/** Release stage and hud images. */
	public static void releaseImages() {
		// While stageLayers is null, drawStage falls back to a plain colour fill until setStage
		// loads layers again.
		stageLayers = null;
		hudIcon = null;
		hudOverlay = null;
	}

	/** Paint the full stage background (layers and hud images). */
	public static void drawStage(ScaledGraphics g) {
		// Platform types 1 and 2 always get a black view and never draw layers.
		if (EventLog.platformType == 1 || EventLog.platformType == 2) {
			g.setDrawColor(0);
			g.fillScaledRect(0, 0, GameState.viewWidth,
					GameState.viewHeight);
			return;
		}
		if (flashActive) {
			// With frameCounter rising once per frame, remainders 8 and 9 show white, so the flash
			// is white for 2 frames out of every 10.
			if (frameCounter % 10 > 7) {
				g.setDrawColor(0xffffff);
			} else {
				g.setDrawColor(0);
			}
			g.fillScaledRect(0, 0, GameState.viewWidth,
					GameState.viewHeight);
			return;
		}
		// Plain fill before setStage has run, in reducedMode, or after releaseImages.
		if (!stageReady || reducedMode || stageLayers == null) {
			g.setDrawColor(stageColor);
			g.fillScaledRect(0, 0, GameState.viewWidth,
					GameState.viewHeight);
			return;
		}
		g.setDrawColor(stageColor);
		// Only the top stageHeight rows get the stage colour; the layer rows cover what lies
		// below.
		g.fillScaledRect(0, 0, GameState.viewWidth, stageHeight);
		// Stages 0 and 1 use fixed tile widths and shifts rather than stageSpeeds and cellWidths.
		if (stageId >= 0 && stageId <= 1) {
			if (stageLayers[0] != null) {
				// The start offset makes layer 0 scroll at half camera speed: cameraX 100 gives 50
				// % 24 = 2, so tiles start at x = -2 and step by 24 until past viewWidth.
				for (int i = -((GameState.cameraX >> 1) % 24); i < GameState.viewWidth; i += 24) {
					g.drawScaledImage(stageLayers[0], i, backgroundY, 0);
				}
			}
			if (stageLayers[1] != null) {
				// Layer 1 moves at a quarter of camera speed, layer 3 at a sixteenth with 64 px
				// tiles, and layer 2 at an eighth with 192 px tiles.
				for (int i = -((GameState.cameraX >> 2) % 24); i < GameState.viewWidth; i += 24) {
					g.drawScaledImage(stageLayers[1], i, midY, 0);
				}
			}
			if (stageLayers[3] != null) {
				for (int i = -((GameState.cameraX >> 4) % 64); i < GameState.viewWidth; i += 64) {
					g.drawScaledImage(stageLayers[3], i, floorY, 0);
				}
			}
			// The overlay and icons are drawn before layer 2, so layer 2 paints over them.
			if (hudOverlay != null) {
				g.drawScaledImage(hudOverlay, hudX, hudY, 3);
			}
			if (hudIcon != null) {
				for (int i = 0; i < 2; i++) {
					g.drawScaledImage(hudIcon, slotX[i], slotY[i], 3);
				}
			}
			if (stageLayers[2] != null) {
				for (int i = -((GameState.cameraX >> 3) % 192); i < GameState.viewWidth; i += 192) {
					g.drawScaledImage(stageLayers[2], i, lowerY, 0);
				}
			}
			return;
		}
		// Stages 2–6 draw the overlay and every slot icon first (five slots on stage 2), then the
		// layers back to front: 3, 2, 1, 0.
		if (stageId >= 2 && stageId <= 6) {
			if (hudOverlay != null) {
				g.drawScaledImage(hudOverlay, hudX, hudY, 3);
			}
			if (hudIcon != null) {
				for (int i = 0; i < slotX.length; i++) {
					g.drawScaledImage(hudIcon, slotX[i], slotY[i], 3);
				}
			}
			// Stage 2 shows only the colour band, overlay and icons.
			if (stageId == 2) {
				return;
			}
			if (stageLayers[3] != null) {
				// A larger stageSpeeds shift means slower scrolling; with speed 4 and cameraX 100,
				// layer 3 is shifted by 6 before the modulo with its image width from setStage.
				for (int i = -((GameState.cameraX >> stageSpeeds[3]) % cellWidths[3]); i < GameState.viewWidth; i += cellWidths[3]) {
					g.drawScaledImage(stageLayers[3], i, floorY, 0);
				}
			}
			if (stageLayers[2] != null) {
				for (int i = -((GameState.cameraX >> stageSpeeds[2]) % cellWidths[2]); i < GameState.viewWidth; i += cellWidths[2]) {
					g.drawScaledImage(stageLayers[2], i, lowerY, 0);
				}
			}
			if (stageLayers[1] != null) {
				for (int i = -((GameState.cameraX >> stageSpeeds[1]) % cellWidths[1]); i < GameState.viewWidth; i += cellWidths[1]) {
					g.drawScaledImage(stageLayers[1], i, secondY, 0);
				}
			}
			if (stageLayers[0] != null) {
				for (int i = -((GameState.cameraX >> stageSpeeds[0]) % cellWidths[0]); i < GameState.viewWidth; i += cellWidths[0]) {
					g.drawScaledImage(stageLayers[0], i, topY, 0);
				}
			}
			return;
		}
		// Stages 7–16 refill the whole view, then draw layers 3, 2 and 1 with stage exceptions,
		// then layer 0 and the icons on top.
		if (stageId >= 7 && stageId <= 16) {
			g.setDrawColor(stageColor);
			g.fillScaledRect(0, 0, GameState.viewWidth, GameState.viewHeight);
			// Stage 8 never draws layer 3; stages 11 and 12 pin it to the bottom edge of the view
			// instead of floorY.
			if (stageId != 8 && stageLayers[3] != null) {
				for (int i = -((GameState.cameraX >> stageSpeeds[3]) % cellWidths[3]); i < GameState.viewWidth; i += cellWidths[3]) {
					if (stageId == 11 || stageId == 12) {
						g.drawScaledImage(stageLayers[3], i, GameState.viewHeight - ScaledGraphics.getImageHeight(stageLayers[3]), 0);
					} else {
						g.drawScaledImage(stageLayers[3], i, floorY, 0);
					}
				}
			}
			// Variant 45 draws layer 2 once at x = viewWidth instead of tiling it; stage 14 draws
			// the tiles 12 px lower.
			if (stageId != 8 && stageId != 11 && stageId != 12 && stageLayers[2] != null) {
				if (Config.variant == 45) {
					g.drawScaledImage(stageLayers[2], GameState.viewWidth, lowerY, 0);
				} else {
					for (int i = -((GameState.cameraX >> stageSpeeds[2]) % cellWidths[2]); i < GameState.viewWidth; i += cellWidths[2]) {
						if (stageId == 14) {
							g.drawScaledImage(stageLayers[2], i, lowerY + 12, 0);
						} else {
							g.drawScaledImage(stageLayers[2], i, lowerY, 0);
						}
					}
				}
			}
			// Layer 1 is skipped for stages 11 and 12 and for variant 52.
			if (stageId != 11 && stageId != 12 && stageLayers[1] != null && Config.variant != 52) {
				for (int i = -((GameState.cameraX >> stageSpeeds[1]) % cellWidths[1]); i < GameState.viewWidth; i += cellWidths[1]) {
					g.drawScaledImage(stageLayers[1], i, secondY, 0);
				}
			}
			// Variants 45 and 55 paint a dark band starting 20 px below topY, before layer 0 so
			// that layer 0 stays on top.
			if (Config.variant == 45 || Config.variant == 55) {
				g.setDrawColor(0x110000);
				g.fillScaledRect(0, topY + 20, GameState.viewWidth, GameState.viewHeight);
			}
			if (stageLayers[0] != null) {
				for (int i = -((GameState.cameraX >> stageSpeeds[0]) % cellWidths[0]); i < GameState.viewWidth; i += cellWidths[0]) {
					g.drawScaledImage(stageLayers[0], i, topY, 0);
				}
			}
			if (hudIcon != null) {
				// Stages 13 and 15 raise the icons 130 px above their slot positions; this branch
				// draws only the first two slots.
				if (stageId == 13 || stageId == 15) {
					for (int i = 0; i < 2; i++) {
						g.drawScaledImage(hudIcon, slotX[i], slotY[i] - 130, 3);
					}
				} else {
					for (int i = 0; i < 2; i++) {
						g.drawScaledImage(hudIcon, slotX[i], slotY[i], 3);
					}
				}
			}
		}
	}

	/** Move the stage HUD icons across the viewport, wrapping at the edge. */
	public static void updateSlots() {
		// Nothing moves in reducedMode or when the stage has no icon.
		if (reducedMode || hudIcon == null) {
			return;
		}
		for (int i = 0; i < slotX.length; i++) {
			// By precedence, i + 2 << 3 is (i+2)*8, so slot 0 moves 1 px every 16 frames, slot 1
			// every 24 and slot 4 every 48.
			if (frameCounter % (i + 2 << 3) == 0) {
				slotX[i]++;
				// With a 20 px icon, the slot wraps once its x passes viewWidth + 10 and restarts
				// at -10.
				if (slotX[i] > GameState.viewWidth
						+ (ScaledGraphics.getImageWidth(hudIcon) >> 1)) {
					slotX[i] = -(ScaledGraphics.getImageWidth(hudIcon) >> 1);
				}
			}
		}
	}

	// ──────────────────────────────────────────────────────────────────────────
	// Animation and rendering
	// ──────────────────────────────────────────────────────────────────────────

	/** Advance animation frame counters and positions per slot. */
	public final void tickAnimations() {
		if (reducedMode) {
			return;
		}
		// Each active slot moves one frame per call and goes idle after frame 4, when the count
		// reaches 5. Slot 0 drifts left, slot 1 right, and both rise 1 px per call, including the
		// call that ends the animation.
		for (int i = 0; i < 2; i++) {
			if (animFrames[i] == -1) {
				continue;
			}
			animFrames[i]++;
			if (animFrames[i] >= 5) {
				animFrames[i] = -1;
			}
			if (i == 0) {
				animX[i]--;
			} else {
				animX[i]++;
			}
			animY[i]--;
		}
	}

	/** Count down the flash effect. */
	public static void tickFlash() {
		// Pre-decrement: with flashFrames 3 the flash ends on the fourth call, as 3 goes to 2, 1,
		// 0 and then -1.
		if (flashActive && --flashFrames < 0) {
			flashActive = false;
		}
	}

	/**
	 * Draw the animation cell for each active slot that is in view.
	 */
	public final void drawAnimations(ScaledGraphics g) {
		if (reducedMode) {
			return;
		}
		for (int i = 0; i < 2; i++) {
			// Whenever a slot is not -1 its frame is 0–4, which keeps the cellImages index in
			// range.
			if (animFrames[i] != -1 && isInView(animX[i], animY[i])) {
				g.drawScaledImage(cellImages[i][animFrames[i]], animX[i], animY[i], 3);
			}
		}
	}

	/** Draw the current spinner frame centered at (cx, cy). */
	public static void drawSpinner(int cx, int cy, ScaledGraphics g, boolean flag) {
		// Frames are 16×16 and stacked vertically in the sheet; frameCounter % 3 picks the rows at
		// y 0, 16 or 32, changing every frame.
		int currentFrame = frameCounter % 3;
		g.drawScaledRegion(cursorImage, 0, currentFrame << 4, 16, 16, 0, cx, cy, 3);
	}

	/** Start a slot animation. */
	public final boolean startAnim(int playerNum, int x, int y) {
		if (reducedMode) {
			return false;
		}
		// Player 1 uses slot 0, which drifts left; any other number uses slot 1. A busy slot
		// rejects the request rather than restarting.
		int slot = (playerNum == 1) ? 0 : 1;
		if (animFrames[slot] != -1) {
			return false;
		}
		animFrames[slot] = 0;
		animX[slot] = x;
		animY[slot] = y;
		return true;
	}

	/** Queue a pending entry in a free slot. */
	public static boolean queueInput(int x, int shapeType) {
		if (reducedMode) {
			return false;
		}
		// Takes slot 0 when it is idle, otherwise slot 1, and fails when both are taken; state 0
		// marks a slot as used.
		int s = (pendingStates[0] == -1) ? 0 : 1;
		if (pendingStates[s] != -1) {
			return false;
		}
		pendingStates[s] = 0;
		pendingKeys[s] = x;
		pendingValues[s] = shapeType;
		return true;
	}

	/** Returns true if the given world position is within the visible viewport. */
	public static boolean isInView(int worldX, int worldY) {
		// World coordinates with inclusive bounds; the bottom bound reaches 30 px below the view,
		// so objects just under it still count as visible.
		if (worldX < GameState.cameraX) {
			return false;
		}
		if (worldX > GameState.cameraX + GameState.viewWidth) {
			return false;
		}
		if (worldY < GameState.cameraY) {
			return false;
		}
		if (worldY > GameState.cameraY + GameState.viewHeight + 30) {
			return false;
		}
		return true;
	}

	// ── Scene transitions ──────────────────────────────────────────────────────

	/** Reset the world state; called from the loop when requested. */
	public void resetGame() {
		// The flag is cleared first, so an exception below does not make the reset repeat every
		// frame.
		repaintFlag = false;
		// Switches to sessionStore before clearing, so initWorld has to have created it.
		sessionStore.activate();
		try {
			Player.reset();
			GameState.clearEntities();
			GameState.reset();
			clearSelection();
			ChatPanel.clear();
			GameState.setLoading(true);
			GameState.cameraX = 100;
			// setStage recomputes the layers and layout for Config.startStage.
			setStage(Config.startStage);
			GameState.mainScene.removeAllElements();
			GameState.itemList.removeAllElements();
			GameState.effectList.removeAllElements();
			GameState.actorList.removeAllElements();
			Player.equipData = null;
		} catch (Exception e) {
			// An exception skips the remaining steps after the failing one and is only printed.
			e.printStackTrace();
		}
	}

	/** Game loop: timers, updates and repaint, at roughly 40 ms per frame. */
	public final void run() {
		// Brief startup delay
		try {
			Thread.sleep(10L);
		} catch (InterruptedException ignored) {
		}
		// Nothing in this class sets running to false, so the loop continues until something else
		// does.
		running = true;
		while (running) {
			try {
				// One-second countdown
				if (countdownSec > 0 && (countdownNow = System.currentTimeMillis()) - lastTimerTime >= 1000L) {
					if (--countdownSec == 0) {
						GameUtil.startWorker();
					}
					lastTimerTime = countdownNow;
				}

				// Blink cycle — on for one tick every 780 ms
				long frameStart = System.currentTimeMillis();
				// The !blinkOn test forces the following frame into the else branch, so the pulse
				// lasts exactly one frame and two pulses are never back to back.
				if (frameStart - lastBlinkTime >= 780L && !blinkOn) {
					lastBlinkTime = frameStart;
					blinkOn = true;
				} else {
					blinkOn = false;
				}
				// Idle tick — on for one tick every 7800 ms
				if (frameStart - lastIdleCheck >= 7800L && !idleTick) {
					lastIdleCheck = frameStart;
					idleTick = true;
				} else {
					idleTick = false;
				}

				if (toastFrames > 0) {
					--toastFrames;
				}

				// Wrap animation counter 0–59
				if (++HudScreen.state >= 60) {
					HudScreen.state = 0;
				}

				// Quit after 20 s without input on worldView
				if (++frameCounter > 10000) {
					if (System.currentTimeMillis() - lastInputTime > 20000L
							&& currentScreen == worldView) {
						GameMidlet.midlet.notifyDestroyed();
					}
					frameCounter = 0;
				}

				// An open dialog takes update priority over the popup menu, while the current
				// screen still updates underneath; currentScreen.onPause is called each frame
				// while gamePaused is false.
				if (currentScreen != null) {
					if (activeDialog != null) {
						activeDialog.updateActors();
					} else if (messageBox.active) {
						messageBox.updateScroll();
						messageBox.handleInput();
					}
					if (!gamePaused) {
						currentScreen.onPause();
					}
					currentScreen.handleInput();
				}

				long nowMs = System.currentTimeMillis();
				// The flag is cleared before the save, so a failing save is not retried every
				// frame; a level of 0 or below skips the save.
				if (DatabaseManager.soundOn && nowMs > DatabaseManager.lastSaveTime) {
					DatabaseManager.soundOn = false;
					try {
						if (DatabaseManager.level > 0) {
							GameState.getInstance()
									.startSave(DatabaseManager.level, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Chat panel visibility timer
				if (ChatPanel.timeLeft > 0 && --ChatPanel.timeLeft == 0) {
					ChatPanel.clear();
				}

				// Reset world on request
				if (repaintFlag) {
					resetGame();
				}

				GameCanvas2.instance.repaint();
				// serviceRepaints waits until render has finished, so painting never overlaps the
				// next update.
				GameCanvas2.instance.serviceRepaints();

				// Frame rate control — 40 ms per frame
				long elapsed = System.currentTimeMillis() - frameStart;
				try {
					if (elapsed < 40L) {
						Thread.sleep(1L * (40L - elapsed));
					} else {
						Thread.sleep(1L);
					}
				} catch (InterruptedException ignored) {
				}

			} catch (Exception e) {
				// Caught at the frame level — wait, log and continue the loop
				try {
					// An exception anywhere in a frame pauses the loop for a second, then the loop
					// carries on with the next frame.
					Thread.sleep(1000L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				e.printStackTrace();
			}
		}
	}

	static {
		// Runs on first use of the class, before any constructor, so every decoded name is ready
		// when the constructor loads images.
		initStrings();
		reducedMode = false;
		inputEnabled = true;
		useAltTitle = true;
		flashActive = false;
		pointerSupported = false;
		// 14 key slots; the loops in clearKeysDown and clearKeysPressed use the same count.
		keyPressed = new boolean[14];
		keyReleased = new boolean[14];
		keyDown = new boolean[14];
		// Holds the last four drag positions, written in turn by onPointerDragged.
		touchHistory = new TouchPoint[4];
		messageBox = new Network();
		new SyncVector();
		touchIndex = 0;
		buttonImages = new Image[2];
		// -1 means no stage yet; until setStage runs, stageReady stays false and drawStage only
		// fills with stageColor.
		stageId = -1;
		lastInputTime = 0L;
		new SyncVector();
		debugMode = false;
		new SyncVector();
	}

	// ── Render pipeline (GameScene overrides) ──────────────────────────────────

	@Override
	protected final void render(Graphics g) {
		// The wrapper is re-pointed at the platform Graphics every frame.
		graphics.target = g;
		try {
			// The screen paints only while not paused. Translation and clip are then reset, so the
			// chat panel, dialog and overlay draw in full-screen coordinates whatever the screen
			// left set.
			if (currentScreen != null && !gamePaused) {
				currentScreen.paint(graphics);
				graphics.setClip(0, 0, screenWidth, screenHeight);
			}
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
			graphics.setClip(0, 0, screenWidth, screenHeight);
			ChatPanel.paint(graphics);
			// Same priority as in run: the dialog first, otherwise the popup menu.
			if (activeDialog != null) {
				activeDialog.paint(graphics);
			} else if (messageBox.active) {
				messageBox.paint(graphics);
			}
			GameState.drawOverlay(graphics);
			// While a countdown is active, each paint re-shows the timed status with the seconds
			// left and replaces any open dialog.
			if (countdownSec > 0) {
				showTimedStatus(countdownPrefix + countdownSec + "");
			}
		} catch (Exception e) {
		}
	}

	// ── Dialogs ────────────────────────────────────────────────────────────────

	/** Show a confirm dialog; the OK button passes data to command 8881. */
	public final void showConfirm(String acceptLabel, String cancelLabel, String data, String message) {
		// The data string rides in the OK MenuItem to command 8881, which runs it through
		// Commands.execute and closes the dialog; cancel uses 8882, which only closes.
		dialogScreen.setContent(message,
				new MenuItem(acceptLabel, this, 8881, data), // OK button
				null,
				new MenuItem(cancelLabel, this, 8882, null)); // cancel button
		activeDialog = dialogScreen;
	}

	/** Show a confirm dialog; the OK button passes the code and text to command 8883. */
	public final void showCodeConfirm(String acceptLabel, String cancelLabel, short code, String text, String message) {
		// Code and text go in this order; command 8883 reads element 0 as a Short and element 1 as
		// a String, so both sides must keep the order.
		SyncVector data = new SyncVector();
		data.addElement(code);
		data.addElement(text);
		dialogScreen.setContent(message, new MenuItem(acceptLabel, this, 8883, data), null,
				new MenuItem(cancelLabel, this, 8882, null));
		activeDialog = dialogScreen;
	}

	/** Show a button-less message with the icon flag set. */
	public static void showTimedMessage(String message) {
		// No buttons are passed; the only settings are closeTimer 500 and hasIcon, set around
		// setContent.
		dialogScreen.closeTimer = 500;
		dialogScreen.setContent(message, null, null, null);
		activeDialog = dialogScreen;
		dialogScreen.hasIcon = true;
	}

	/** Clear the held state of all keys. */
	public static void clearKeysDown() {
		// The 14 matches the key array size.
		for (int k = 0; k < 14; k++) {
			keyDown[k] = false;
		}
	}

	/** Clear the pressed state of all keys and the pointer release flag. */
	public static void clearKeysPressed() {
		for (int k = 0; k < 14; k++) {
			keyPressed[k] = false;
		}
		// Also ends the pointer release, so the hit tests return false until the next press.
		pointerReleased = false;
	}

	/** Unpause and request a world reset. */
	public final void resumeGame() {
		gamePaused = false;
		// The reset runs later on the loop thread through repaintFlag, not here.
		repaintFlag = true;
	}

	// ── Command dispatch ──────────────────────────────────────────────────────

	@Override
	public final void onAction(int id, Object data) {
		// Ids come from MenuItems, and each case casts data to the type its sender stored, so a
		// MenuItem must carry the type its id expects.
		switch (id) {
		// 1608 and 16081 send the same two fields, with flag 0 and 1 respectively.
		case 1608:
			Service.getInstance().sendCredentials(confirmPanel.okField.getText(),
					confirmPanel.valueField.getText(), (byte) 0);
			clearSelection();
			return;
		case 1700:
			Service.getInstance().sendCodeText((short) 100, pageDialog.okField.getText(),
					GameState.selectedMode);
			clearSelection();
			return;
		case 2024:
			SceneController.instance.proceed();
			return;
		// Accept target of the leave prompt built by 8886.
		case 8880:
			clearSelection();
			mainMenu.open();
			return;
		case 8881:
			Commands.execute((String) data);
			activeDialog = null;
			return;
		case 8882:
			activeDialog = null;
			return;
		case 8883: {
			// Unpacks the vector built by showCodeConfirm.
			short code = (Short) ((SyncVector) data).elementAt(0);
			Commands.executeWithCode((String) ((SyncVector) data).elementAt(1), code);
			activeDialog = null;
			return;
		}
		case 8884:
			clearSelection();
			sessionStore.activate();
			return;
		case 8885:
			GameMidlet.midlet.notifyDestroyed();
			return;
		// Leave prompt: accept goes to 8880, which opens the main menu, and cancel goes to 8882,
		// which closes.
		case 8886:
			showChoice(StringTable.leavePrompt,
					new MenuItem(StringTable.acceptLabel, instance, 8880, null),
					new MenuItem(StringTable.cancelLabel, instance, 8882, null));
			return;
		case 8887: {
			clearSelection();
			int value = (Integer) data;
			Service.getInstance().selectEntry(value);
			return;
		}
		case 8888: {
			int value = (Integer) data;
			Service.getInstance().confirmEntry(value);
			clearSelection();
			return;
		}
		case 8889: {
			String text = (String) data;
			clearSelection();
			Service.getInstance().sendText(text);
			return;
		}
		case 8890:
			clearSelection();
			Service.getInstance().selectSlot((Integer) data);
			return;
		case 8891:
			Service.getInstance().selectSlot(0);
			activeDialog = null;
			return;
		case 16081:
			Service.getInstance().sendCredentials(confirmPanel.okField.getText(),
					confirmPanel.valueField.getText(), (byte) 1);
			clearSelection();
			return;
		case 88810: {
			int value = (Integer) data;
			clearSelection();
			Service.getInstance().chooseEntry(value);
			return;
		}
		case 88811:
			clearSelection();
			Service.getInstance().requestList();
			return;
		case 88812: {
			Player player = (Player) data;
			clearSelection();
			Service.getInstance().requestCharacter(player.charId);
			return;
		}
		case 88813: {
			clearSelection();
			ItemEntry[] entries = (ItemEntry[]) data;
			Service.getInstance().sendItems(entries);
			return;
		}
		case 88814: {
			ItemEntry[] entries = (ItemEntry[]) data;
			clearSelection();
			Service.getInstance().returnItems(entries);
			return;
		}
		case 88815:
			GameState.getInstance();
			GameState.exitScene();
			return;
		case 88816:
			Service.getInstance().changeCredentials(confirmPanel.okField.getText(),
					confirmPanel.valueField.getText());
			clearSelection();
			return;
		case 88817:
			// Sends the selected popup index with the target's id, or with id 0 when there is no
			// target.
			if (Player.getInstance().target != null) {
				Service.getInstance().sendPopupChoice((byte) 0,
						Player.getInstance().target.info.id, messageBox.selectedIndex, 0);
				return;
			}
			Service.getInstance().sendPopupChoice((byte) 0, 0, messageBox.selectedIndex, 0);
			return;
		case 88818: {
			short code = (Short) data;
			Service.getInstance().sendCodeWithText(code, pageDialog.okField.getText());
			clearSelection();
			return;
		}
		case 88819: {
			short code = (Short) data;
			Service.getInstance().sendCode(code);
			GameState.getInstance().refreshView();
			return;
		}
		case 88820: {
			// Returns without action when there is no target. labels[0] is never offered: with
			// more than one label, entries 1 to n-1 become a submenu whose items carry the first
			// selection and lead to 88821, so {a, b, c} builds items b and c. With one label or
			// none, the choice is sent at once.
			String[] labels = (String[]) data;
			if (Player.getInstance().target == null) {
				return;
			}
			Integer selection = new Integer(messageBox.selectedIndex);
			if (labels.length <= 1) {
				InfoLog.post("", 1, Player.getInstance().target);
				Service.getInstance().sendPopupChoice((byte) 0,
						Player.getInstance().target.info.id, selection.intValue(), 0);
				return;
			}
			SyncVector items = new SyncVector();
			for (int i = 0; i < labels.length - 1; i++) {
				items.addElement(new MenuItem(labels[i + 1], instance, 88821, selection));
			}
			messageBox.setItems(items);
			return;
		}
		case 88821: {
			// Sends the first-level index stored in the item's data together with the second-level
			// index now selected in messageBox.
			int value = (Integer) data;
			InfoLog.post("", 1, Player.getInstance().target);
			Service.getInstance().sendPopupChoice((byte) 0,
					Player.getInstance().target.info.id, value, messageBox.selectedIndex);
			return;
		}
		case 88822: {
			InfoLog.post("", 1, Player.getInstance().target);
			Service.getInstance().sendPopupChoice((byte) 0,
					Player.getInstance().target.info.id, messageBox.selectedIndex, 0);
			return;
		}
		case 88823:
			showNoticeText(StringTable.noticeIntro);
			return;
		case 88824:
			showNoticeText(StringTable.noticeRules);
			return;
		case 88825:
			showNoticeText(StringTable.noticeRewards);
			return;
		case 88826:
			showNoticeText(StringTable.noticeEvents);
			return;
		case 88827:
			showNoticeText(StringTable.noticeShop);
			return;
		case 88828:
			showNoticeText(StringTable.noticeTips);
			return;
		case 88829: {
			String text = pageDialog.okField.getText();
			// Empty input is ignored and the dialog stays open, since clearSelection is not
			// called.
			if (text.equals("")) {
				return;
			}
			Service.getInstance().sendTextWithValue(text, ((Integer) data).intValue());
			showIconNotice(StringTable.pleaseWait);
			return;
		}
		case 88830: {
			int value = (Integer) data;
			clearSelection();
			Service.getInstance().acceptEntry(value);
			return;
		}
		case 88831: {
			int value = (Integer) data;
			clearSelection();
			Service.getInstance().rejectEntry(value);
			return;
		}
		case 88832: {
			String text = pageDialog.okField.getText();
			clearSelection();
			if (!text.equals("")) {
				Service.getInstance().searchText(text);
				return;
			}
			// Empty text reaches the break after clearSelection has already closed the dialog.
			break;
		}
		case 88833: {
			String text = pageDialog.okField.getText();
			clearSelection();
			if (!text.equals("")) {
				try {
					int amount = Integer.parseInt(text);
					// Accepts 0 up to the player's money: with 500, amounts from 0 to 500 pass,
					// while 600 and -1 get the toast. Non-numeric input returns silently.
					if (Player.getInstance().money >= amount && amount >= 0) {
						Service.getInstance().sendAmount(amount);
						return;
					}
					Toast.show(StringTable.invalidAmount, 20, TextColors.alert);
					return;
				} catch (Exception e) {
					return;
				}
			}
			break;
		}
		case 88834: {
			String text = pageDialog.okField.getText();
			clearSelection();
			if (!text.equals("")) {
				try {
					int quantity = Integer.parseInt(text);
					// Only positive quantities are sent; zero, negatives and non-numeric text are
					// dropped silently.
					if (quantity <= 0) {
						return;
					}
					Service.getInstance().sendQuantity(quantity);
					return;
				} catch (Exception e) {
					return;
				}
			}
			break;
		}
		case 88835: {
			// data holds the slot index as text. The amount must be at least 1 and strictly below
			// the slot's stock, so 10 in stock allows 1–9; unparsable input stays 0 and shows the
			// notice.
			int slot = Integer.parseInt((String) data);
			int amount = 0;
			try {
				amount = Integer.parseInt(pageDialog.okField.getText());
			} catch (Exception e) {
			}
			activeDialog = null;
			if (amount > 0 && amount < Player.getInstance().slots[slot].amount) {
				Service.getInstance().sendItemAmount(slot, amount);
				return;
			}
			showNoticeText(StringTable.invalidQuantity);
			return;
		}
		case 88836:
			// Limits input to 6 characters; clearSelection later restores 500.
			pageDialog.okField.setLimit(6);
			pageDialog.show(StringTable.codePrompt,
					new MenuItem(StringTable.submitLabel, instance, 888361, null), 1);
			return;
		case 88837: {
			String text = pageDialog.okField.getText();
			clearSelection();
			try {
				// The text is trimmed before parsing, and any failure returns silently.
				Service.getInstance().sendNumber(Integer.parseInt(text.trim()));
				return;
			} catch (Exception e) {
				return;
			}
		}
		case 88838: {
			String first = confirmPanel.okField.getText().trim();
			String second = confirmPanel.valueField.getText().trim();
			clearSelection();
			// Both fields need at least 6 characters and a value of at least 99999: "100000"
			// passes, while "012345" has 6 characters but parses to 12345 and is rejected as out
			// of range.
			if (first.length() >= 6 && second.length() >= 6) {
				try {
					int firstCode = Integer.parseInt(first);
					int secondCode = Integer.parseInt(second);
					if (firstCode >= 99999 && secondCode >= 99999) {
						Service.getInstance().sendCodes(firstCode, secondCode);
						return;
					}
					showNoticeText(StringTable.codeOutOfRange);
					return;
				} catch (Exception e) {
					showNoticeText(StringTable.invalidNumber);
					return;
				}
			}
			showNoticeText(StringTable.codeTooShort);
			return;
		}
		case 88839: {
			String text = pageDialog.okField.getText();
			clearSelection();
			try {
				Integer.parseInt(text);
				// Only checks that the text is numeric; the text travels as the accept button's
				// data to 888391, which parses it again.
				showChoiceDialog(StringTable.confirmNumberPrompt, 888391, text, 8882, null);
				return;
			} catch (Exception e) {
				Toast.show(StringTable.notNumber, 20, TextColors.alert);
				return;
			}
		}
		case 88840: {
			Player player = (Player) data;
			clearSelection();
			Service.getInstance().addCharacter(player.charId);
			return;
		}
		case 88841: {
			Player player = (Player) data;
			clearSelection();
			Service.getInstance().removeCharacter(player.charId);
			return;
		}
		case 88842:
			Service.getInstance().requestStatus();
			return;
		case 88843: {
			String text = pageDialog.okField.getText();
			clearSelection();
			if (text.equals("")) {
				showNoticeText(StringTable.emptyText);
				return;
			}
			Service.getInstance().sendMessage(text);
			return;
		}
		case 888181: {
			short code = (Short) data;
			Service.getInstance().replyWithText((short) code, pageDialog.okField.getText());
			clearSelection();
			return;
		}
		case 888361: {
			String text = pageDialog.okField.getText();
			clearSelection();
			// Needs at least 6 characters; after 88836 lowered the limit to 6, only exactly 6
			// characters pass.
			if (text.length() >= 6 && !text.equals("")) {
				try {
					Service.getInstance().verifyCode(Integer.parseInt(text));
					return;
				} catch (Exception e) {
					showNoticeText(StringTable.invalidNumber);
					return;
				}
			}
			showNoticeText(StringTable.codeTooShort);
			return;
		}
		case 888391:
			try {
				clearSelection();
				int number = Integer.parseInt((String) data);
				Service.getInstance().confirmNumber(number);
				return;
			} catch (Exception e) {
				return;
			}
		case 2042001:
			SceneController.instance.proceedNext();
			return;
		case 2042002:
			activeDialog = null;
			// Rebuilds the world screens and dialogs before restarting the login flow.
			initWorld();
			LoginFlow.getInstance().reset();
			LoginFlow.getInstance().begin();
			return;
		default:
			break;
		}
	}

	// ── Pointer and key input (GameScene overrides) ───────────────────────────

	@Override
	protected final void onPointerPressed(int x, int y) {
		// A press records the start point for the tap test as well as the current position, and
		// refreshes lastInputTime for the idle quit and isWaitDone.
		pointerPressed = true;
		tapCandidate = true;
		lastInputTime = System.currentTimeMillis();
		pressX = x;
		pressY = y;
		pointerX = x;
		pointerY = y;
	}

	@Override
	protected final void onPointerReleased(int x, int y) {
		pointerPressed = false;
		pointerReleased = true;
		// -1 clears the HUD's pressed button index on release.
		HudScreen.pressedIndex = -1;
		pointerX = x;
		pointerY = y;
	}

	@Override
	protected final void onPointerDragged(int x, int y) {
		// Moving 10 px on either axis ends the tap for the rest of this press: a drag from (50,50)
		// to (58,61) clears it, since 11 ≥ 10. Drags do not refresh lastInputTime.
		if (MathUtil.abs(x - pressX) >= 10 || MathUtil.abs(y - pressY) >= 10) {
			tapCandidate = false;
		}
		pointerX = x;
		pointerY = y;
		// Ring buffer over the four entries of touchHistory.
		if (++touchIndex > 3) {
			touchIndex = 0;
		}
		touchHistory[touchIndex] = new TouchPoint(x, y);
	}

	@Override
	protected final void onKeyPressed(int keyCode) {
		lastInputTime = System.currentTimeMillis();
		// Records digits 48–57, codes 65–122 (the letters and the few symbols between the two
		// cases), 10, 8, 13 and 32 as text-like input.
		if (keyCode >= 48 && keyCode <= 57 || keyCode >= 65 && keyCode <= 122 || keyCode == 10
				|| keyCode == 8 || keyCode == 13 || keyCode == 32) {
			lastKeyCode = keyCode;
		}
		// An open dialog takes the key: lastKeyCode is cleared and no key slot is set, so the
		// screen underneath sees nothing.
		if (activeDialog != null) {
			activeDialog.onKey(keyCode);
			lastKeyCode = 0;
			return;
		}
		// Expects currentScreen to be set once keys arrive; the screen gets the raw code before
		// the slot mapping below.
		currentScreen.onKey(keyCode);
		switch (keyCode) {
		case -39:
		case -2:
			if (currentScreen instanceof GameState) {
				Player.getInstance();
			}
			keyDown[8] = true;
			keyPressed[8] = true;
			return;
		case -38:
		case -1:
			if (currentScreen instanceof GameState) {
				Player.getInstance();
			}
			keyDown[2] = true;
			keyPressed[2] = true;
			return;
		case -22:
		case -7:
			keyDown[13] = true;
			keyPressed[13] = true;
			return;
		case -21:
		case -6:
			keyDown[12] = true;
			keyPressed[12] = true;
			return;
		case -5:
		case 10:
			if (currentScreen instanceof GameState) {
				Player.getInstance();
			}
			// Select (-5 or 10) walks the player to the hovered tile when the game is not busy and
			// a hover target exists.
			if (!GameState.isBusy() && Player.getInstance().hoverTarget != null) {
				Player.walkTo(Player.getInstance().hoverTarget.tileX,
						Player.getInstance().hoverTarget.tileY);
			}
			keyDown[5] = true;
			keyPressed[5] = true;
			return;
		case -4:
			if (currentScreen instanceof GameState) {
				Player.getInstance();
			}
			keyDown[6] = true;
			keyPressed[6] = true;
			return;
		case -3:
			if (currentScreen instanceof GameState) {
				Player.getInstance();
			}
			keyDown[4] = true;
			keyPressed[4] = true;
			return;
		case 35:
			keyDown[11] = true;
			keyPressed[11] = true;
			return;
		case 42:
			keyDown[10] = true;
			keyPressed[10] = true;
			return;
		case 48:
			keyDown[0] = true;
			keyPressed[0] = true;
			return;
		case 49:
			// Digit keys 1–6 and 8 register only on the main game screen, with input enabled and
			// the chat input closed; 2, 4, 5, 6 and 8 also respect GameState.inputLocked, while 0,
			// 7, 9, '*' and '#' always register.
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open) {
				keyDown[1] = true;
				keyPressed[1] = true;
			}
			return;
		case 50:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open
					&& !GameState.inputLocked) {
				keyDown[2] = true;
				keyPressed[2] = true;
			}
			return;
		case 51:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open) {
				keyDown[3] = true;
				keyPressed[3] = true;
			}
			return;
		case 52:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open
					&& !GameState.inputLocked) {
				keyDown[4] = true;
				keyPressed[4] = true;
			}
			return;
		case 53:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open
					&& !GameState.inputLocked) {
				keyDown[5] = true;
				keyPressed[5] = true;
			}
			break;
		case 54:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open
					&& !GameState.inputLocked) {
				keyDown[6] = true;
				keyPressed[6] = true;
			}
			return;
		case 55:
			keyDown[7] = true;
			keyPressed[7] = true;
			return;
		case 56:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open
					&& !GameState.inputLocked) {
				keyDown[8] = true;
				keyPressed[8] = true;
			}
			return;
		case 57:
			keyDown[9] = true;
			keyPressed[9] = true;
			return;
		default:
			break;
		}
	}

	@Override
	protected final void onKeyReleased(int keyCode) {
		// Every release clears lastKeyCode, even for keys that never set it.
		lastKeyCode = 0;
		switch (keyCode) {
		case -39:
		case -2:
			// The arrow releases, -1 to -4 and their aliases, clear keyDown without setting
			// keyReleased.
			keyDown[8] = false;
			return;
		case -38:
		case -1:
			keyDown[2] = false;
			return;
		case -22:
		case -7:
			keyDown[13] = false;
			keyReleased[13] = true;
			return;
		case -21:
		case -6:
			keyDown[12] = false;
			keyReleased[12] = true;
			return;
		case -5:
		case 10:
			keyDown[5] = false;
			keyReleased[5] = true;
			return;
		case -4:
			keyDown[6] = false;
			return;
		case -3:
			keyDown[4] = false;
			return;
		case 35:
			keyDown[11] = false;
			keyReleased[11] = true;
			return;
		case 42:
			keyDown[10] = false;
			keyReleased[10] = true;
			return;
		case 48:
			keyDown[0] = false;
			keyReleased[0] = true;
			return;
		case 49:
			// Digit releases use the same screen, input and chat checks as presses but ignore
			// inputLocked; if the chat opens between a press and its release, keyDown stays set
			// until clearKeysDown.
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open) {
				keyDown[1] = false;
				keyReleased[1] = true;
			}
			return;
		case 50:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open) {
				keyDown[2] = false;
				keyReleased[2] = true;
			}
			return;
		case 51:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open) {
				keyDown[3] = false;
				keyReleased[3] = true;
			}
			return;
		case 52:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open) {
				keyDown[4] = false;
				keyReleased[4] = true;
			}
			return;
		case 53:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open) {
				keyDown[5] = false;
				keyReleased[5] = true;
			}
			break;
		case 54:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open) {
				keyDown[6] = false;
				keyReleased[6] = true;
			}
			return;
		case 55:
			keyDown[7] = false;
			keyReleased[7] = true;
			return;
		case 56:
			if (currentScreen == GameState.screen && inputEnabled && !ChatInput.getInstance().open) {
				keyDown[8] = false;
				keyReleased[8] = true;
			}
			return;
		case 57:
			keyDown[9] = false;
			keyReleased[9] = true;
			return;
		default:
			break;
		}
	}

	/* Check if mouse or finger is pressed within the area */
	public static boolean isPointerIn(int areaX, int areaY, int areaW, int areaH) {
		// Screen coordinates with inclusive edges; true only while pressed, or after a release
		// until clearKeysPressed.
		if (!pointerPressed && !pointerReleased) {
			return false;
		}
		return pointerX >= areaX && pointerX <= areaX + areaW && pointerY >= areaY
				&& pointerY <= areaY + areaH;
	}

	/* Check if mouse or finger is pressed within the area */
	public static boolean isPointerWithin(int areaX, int areaY, int areaW, int areaH) {
		// Same test as isPointerIn.
		if (!pointerPressed && !pointerReleased) {
			return false;
		}
		return pointerX >= areaX && pointerX <= areaX + areaW && pointerY >= areaY
				&& pointerY <= areaY + areaH;
	}

	// ── Public dialog helpers ──────────────────────────────────────────────────

	/** Show a dialog with the given middle button only. */
	public static void showWith(String message, MenuItem item) {
		// The single button goes in the middle position, with no left or right buttons.
		dialogScreen.setContent(message, null, item, null);
		activeDialog = dialogScreen;
	}

	/** Show a dialog with the given left and right buttons. */
	public static void showChoice(String message, MenuItem leftItem, MenuItem rightItem) {
		dialogScreen.setContent(message, leftItem, null, rightItem);
		activeDialog = dialogScreen;
	}

	/** Show a notice dialog with a dismiss button. */
	public static void showNoticeText(String message) {
		// The dismiss button sends 8882, which only closes the dialog.
		dialogScreen.setContent(message, null,
				new MenuItem(StringTable.closeLabel, instance, 8882, null),
				null);
		activeDialog = dialogScreen;
	}

	/** Show a notice dialog with a dismiss button and the icon flag set. */
	public static void showIconNotice(String message) {
		// Like showNoticeText but labelled okLabel, with the icon flag set after setContent.
		dialogScreen.setContent(message, null,
				new MenuItem(StringTable.okLabel, instance, 8882, null),
				null);
		activeDialog = dialogScreen;
		dialogScreen.hasIcon = true;
	}

	/**
	 * Button version of the wait notice; showWaitMessage is the button-less timed one.
	 */
	public static void showWaitNotice() {
		showIconNotice(StringTable.pleaseWait);
	}

	public static void showWaitMessage() {
		dialogScreen.closeTimer = 500;
		dialogScreen.setContent(StringTable.pleaseWait, null, null, null);
		activeDialog = dialogScreen;
		dialogScreen.hasIcon = true;
	}

	/** Check if the pointer, offset by the camera position, is inside the area. */
	public static boolean isPointerInside(int areaX, int areaY, int areaW, int areaH) {
		// Adds the camera offset to turn the screen pointer into world coordinates: camera (100,
		// 0) and pointer (20, 30) test the world point (120, 30).
		int px = pointerX + GameState.cameraX;
		int py = GameState.cameraY + pointerY;
		if (!pointerPressed && !pointerReleased) {
			return false;
		}
		return px >= areaX && px <= areaX + areaW && py >= areaY && py <= areaY + areaH;
	}

	/** Reset the input field limits and close the active dialog. */
	public static void clearSelection() {
		// Restores the 500-character limit that 88836 lowers to 6; the null checks cover calls
		// made before initWorld creates the dialogs.
		if (pageDialog != null) {
			pageDialog.okField.setLimit(500);
		}
		if (confirmPanel != null) {
			confirmPanel.okField.setLimit(500);
			confirmPanel.valueField.setLimit(500);
		}
		activeDialog = null;
	}

	public static void updateTitle(int dummy) {
		// Builds prefix + host + ":" + port, appends one of two suffixes only when the startup
		// property matched, and then asks NetworkManager to connect.
		String url = addressPrefix + GameMidlet.host + ":"
				+ GameMidlet.port;
		if (propertyMatches) {
			if (!useAltTitle) {
				url += addressSuffixOff;
			} else {
				url += addressSuffixOn;
			}
		}

		NetworkManager.getInstance().connect(url);
	}

	/**
	 * Set the current stage, its parallax speeds and layer positions.
	 * Loads stage-specific background layers on non-reduced devices.
	 *
	 * @param map stage id
	 */
	public static void setStage(int map) {
		// These nudges shift rows down in the 2–13 layout below; only stages 4, 6, 9 and 13 set
		// them.
		int groundNudge = 0;
		int floorNudge = 0;
		int floorNudgeSmall = 0;
		stageId = map;
		// Stages outside 2–16 keep the previous stageSpeeds; stages 0 and 1 draw with fixed shifts
		// and do not read it.
		switch (stageId) {
		case 2:
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 3:
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 4:
			groundNudge = 9;
			floorNudge = 6;
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 5:
			stageSpeeds = new int[] { 1, 1, 1, 1 };
			break;
		case 6:
			groundNudge = 12;
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 7:
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 8:
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 9:
			groundNudge = 16;
			floorNudge = 10;
			floorNudgeSmall = 6;
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 10:
			stageSpeeds = new int[] { 1, 1, 1, 1 };
			break;
		case 11:
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 12:
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 13:
			groundNudge = 60;
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 14:
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 15:
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		case 16:
			stageSpeeds = new int[] { 1, 2, 3, 4 };
			break;
		default:
			break;
		}
		// stageId indexes the StageData tables directly, so it has to be a valid row there.
		stageColor = StageData.stageColors[stageId];
		try {
			if (!reducedMode) {
				stageLayers = new Image[4];
				cellWidths = new int[4];
				for (int i = 0; i < 4; i++) {
					try {
						// -1 in the table means no image for that layer; the file name joins the
						// layer index and the table value.
						if (StageData.layerFiles[stageId][i] != -1) {
							stageLayers[i] = loadImage(layerPrefix + i
									+ StageData.layerFiles[stageId][i] + imageSuffix);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// cellWidths stays 0 for a layer that failed to load.
					if (stageLayers[i] != null) {
						cellWidths[i] = ScaledGraphics.getImageWidth(stageLayers[i]);
					}
				}
				// Stage 10 reuses one image for both layers 1 and 2.
				if (stageId == 10) {
					stageLayers[1] = loadImage(stage10LayerName);
					stageLayers[2] = loadImage(stage10LayerName);
					cellWidths[1] = ScaledGraphics.getImageWidth(stageLayers[1]);
					cellWidths[2] = ScaledGraphics.getImageWidth(stageLayers[2]);
				}
				if (stageId == 12) {
					stageLayers[3] = loadImage(stage12LayerName);
					cellWidths[3] = ScaledGraphics.getImageWidth(stageLayers[3]);
				}
				// Stages 14–16 fall outside the later 2–13 layout, so these topY and secondY
				// values stay; non-pointer devices lift the rows by 45 or 40 px. Stage 15 on a
				// non-pointer device sets nothing here and keeps the earlier values.
				if (stageId == 14) {
					if (pointerSupported) {
						topY = screenHeight - ScaledGraphics.getImageHeight(stageLayers[0]);
						secondY = topY - ScaledGraphics.getImageHeight(stageLayers[1]);
					} else {
						topY = (screenHeight - ScaledGraphics.getImageHeight(stageLayers[0])) - 45;
						secondY = topY - ScaledGraphics.getImageHeight(stageLayers[1]);
					}
				}
				if (stageId == 15) {
					if (pointerSupported) {
						topY = screenHeight - ScaledGraphics.getImageHeight(stageLayers[0]);
						secondY = topY - ScaledGraphics.getImageHeight(stageLayers[1]) + 100;
					}
				}
				if (stageId == 16) {
					if (pointerSupported) {
						topY = screenHeight - ScaledGraphics.getImageHeight(stageLayers[0]);
						secondY = topY - ScaledGraphics.getImageHeight(stageLayers[1]) + 100;
					} else {
						topY = (screenHeight - ScaledGraphics.getImageHeight(stageLayers[0])) - 40;
						secondY = topY - ScaledGraphics.getImageHeight(stageLayers[1]) + 100;
					}
				}
			}
			// Only stages 0 and 1 load the standard icon and overlay; every other stage clears
			// them before the stage-specific loads below.
			if (stageId < 0 || stageId > 1) {
				hudIcon = null;
				hudOverlay = null;
			} else {
				hudIcon = loadImage(hudIconName);
				hudOverlay = loadImage(hudOverlayName);
			}
			if (stageId == 2) {
				hudIcon = loadImage(stage2IconName);
				hudOverlay = loadImage(stage2OverlayName);
			}
			// Stages 7, 11 and 12 get the standard icon unless the variant is 20; their overlay
			// stays null.
			if (stageId == 7 || stageId == 11 || stageId == 12) {
				if (Config.variant == 20) {
					hudIcon = null;
				} else {
					hudIcon = loadImage(hudIconName);
				}
			}
			// map equals stageId here.
			if (map == 13 || map == 15) {
				hudIcon = loadImage(altHudIconName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// stageReady ends true exactly when not in reducedMode, even if some layers failed to
		// load; drawStage then skips each null layer.
		stageReady = false;
		if (!reducedMode) {
			stageReady = true;
			if (stageLayers[0] != null && stageLayers[1] != null
					&& stageLayers[2] != null) {
				// With viewHeight 320 and layer heights 40, 30 and 50, this gives 320 - 120 + 11 =
				// 211.
				stageHeight = GameState.viewHeight
						- (ScaledGraphics.getImageHeight(stageLayers[0])
								+ ScaledGraphics.getImageHeight(stageLayers[1])
								+ ScaledGraphics.getImageHeight(stageLayers[2])) + 11;
			}
			if (stageLayers[0] != null) {
				// Rows stack upward: layer 0 on the bottom edge, layer 1 above it, layer 2 above
				// layer 1, and layer 3 10 px above layer 1's top. viewHeight 320 with heights
				// 40/30/50/20 gives backgroundY 280, midY 250, lowerY 200 and floorY 220.
				backgroundY = GameState.viewHeight
						- ScaledGraphics.getImageHeight(stageLayers[0]);
			}
			if (stageLayers[1] != null) {
				midY = backgroundY - ScaledGraphics.getImageHeight(stageLayers[1]);
			}
			if (stageLayers[2] != null) {
				lowerY = midY - ScaledGraphics.getImageHeight(stageLayers[2]);
			}
			if (stageLayers[3] != null) {
				floorY = midY - ScaledGraphics.getImageHeight(stageLayers[3]) - 10;
			}
			// Stages 2–13 replace that stack with their own, and the top of layer 3 becomes
			// stageHeight. For stage 9, viewHeight 320 and heights 40/30/50/20 give topY 280,
			// secondY 280-30+16 = 266, floorY 266-20+6 = 252 and lowerY 266-50+10 = 226.
			if (stageId >= 2 && stageId <= 13) {
				topY = GameState.viewHeight
						- ScaledGraphics.getImageHeight(stageLayers[0]);
				secondY = topY;
				if (stageLayers[1] != null) {
					secondY -= ScaledGraphics.getImageHeight(stageLayers[1]) - groundNudge;
				}
				floorY = secondY;
				if (stageLayers[3] != null) {
					floorY -= ScaledGraphics.getImageHeight(stageLayers[3]) - floorNudgeSmall;
				}
				stageHeight = floorY;
				if (stageLayers[2] != null) {
					lowerY = secondY
							- ScaledGraphics.getImageHeight(stageLayers[2])
							+ floorNudge;
				}
				// On stage 2 the colour band spans the full screen height.
				if (stageId == 2) {
					stageHeight = screenHeight;
				}
			}
		}
		// Pushes every row down, never up, when the reference row sits above two thirds of the
		// view: viewHeight 300 and a reference of 150 give 200-150 = 50 px, while a reference of
		// 250 is clamped to 0. The reference is secondY for stages 2–12 and midY otherwise.
		int floorShift = 0;
		if (stageId >= 2 && stageId <= 12) {
			floorShift = (2 * GameState.viewHeight / 3) - secondY;
		} else {
			floorShift = (2 * GameState.viewHeight / 3) - midY;
		}
		if (floorShift < 0) {
			floorShift = 0;
		}
		// topY moves only for variants 48 and 51 and secondY only for stages 2–6, while the rows
		// after these always move.
		if (Config.variant == 48 || Config.variant == 51) {
			topY += floorShift;
		}
		if (stageId >= 2 && stageId <= 6) {
			secondY += floorShift;
		}
		stageHeight += floorShift;
		backgroundY += floorShift;
		midY += floorShift;
		lowerY += floorShift;
		floorY += floorShift;
		// Derived from the shifted stageHeight: viewWidth 240 and stageHeight 210 put the overlay
		// at (180, 70) and the slots at (80, 97) and (160, 113).
		hudX = 3 * GameState.viewWidth / 4;
		hudY = stageHeight / 3;
		slotX = new int[2];
		slotY = new int[2];
		slotX[0] = GameState.viewWidth / 3;
		slotY[0] = stageHeight / 2 - 8;
		slotX[1] = 2 * GameState.viewWidth / 3;
		slotY[1] = stageHeight / 2 + 8;
		// Stage 2 gets five slots with their own fixed fractions of the view.
		if (stageId == 2) {
			hudY = stageHeight / 5;
			slotX = new int[5];
			slotY = new int[5];
			slotX[0] = GameState.viewWidth / 3;
			slotY[0] = stageHeight / 3 - 35;
			slotX[1] = 3 * GameState.viewWidth / 4;
			slotY[1] = stageHeight / 3 + 12;
			slotX[2] = GameState.viewWidth / 3 - 15;
			slotY[2] = stageHeight / 3 + 12;
			slotX[3] = GameState.viewWidth / 15;
			slotY[3] = stageHeight / 2 + 12;
			slotX[4] = 2 * GameState.viewWidth / 3 + 25;
			slotY[4] = stageHeight / 3 + 12;
		}
		// In reducedMode the last per-stage overrides are skipped; drawStage only fills with
		// colour there anyway.
		if (reducedMode) {
			return;
		}
		if (stageId == 8) {
			// Stage 8 anchors topY to GameState.centerX minus 50.
			topY = GameState.centerX - 50;
			secondY = topY;
		}
		if (stageId == 10 && stageLayers[3] != null) {
			floorY = lowerY - ScaledGraphics.getImageHeight(stageLayers[3]);
		}
		// Stages 11 and 12 draw layer 3 against the bottom edge in drawStage, not at floorY.
		if (stageId == 11 || stageId == 12) {
			floorY = 0;
		}
	}

	/** Show a button-less message with the icon flag set. */
	public static void showTimedStatus(String message) {
		// Same as showTimedMessage; render calls this every frame during a countdown, so
		// closeTimer is set back to 500 each frame.
		dialogScreen.closeTimer = 500;
		dialogScreen.setContent(message, null, null, null);
		activeDialog = dialogScreen;
		dialogScreen.hasIcon = true;
	}

	private static void initStrings() {
		// Each field is decoded once; any call whose checksum fails yields an empty string.
		systemPropertyName = decodeString(new byte[] {});
		propertyPrefix = decodeString(new byte[] {});
		cellPrefix = decodeString(new byte[] {});
		imageSuffix = decodeString(new byte[] {});
		cursorImageName = decodeString(new byte[] {});
		buttonPrefix = decodeString(new byte[] {});
		// The last two bytes of this array carry the checksum that decodeString compares.
		byte[] encoded = new byte[12];
		encoded[0] = -128;
		encoded[1] = -125;
		encoded[2] = -104;
		encoded[3] = -66;
		encoded[4] = -111;
		encoded[5] = -124;
		encoded[6] = -2;
		encoded[7] = 38;
		encoded[8] = -121;
		encoded[9] = 68;
		encoded[11] = -12;
		reducedModeKey = decodeString(encoded);
		addressPrefix = decodeString(new byte[] {});
		addressSuffixOff = decodeString(new byte[] {});
		addressSuffixOn = decodeString(new byte[] {});
		layerPrefix = decodeString(new byte[] {});
		stage10LayerName = decodeString(new byte[] {});
		stage12LayerName = decodeString(new byte[] {});
		hudIconName = decodeString(new byte[] {});
		hudOverlayName = decodeString(new byte[] {});
		stage2IconName = decodeString(new byte[] {});
		stage2OverlayName = decodeString(new byte[] {});
		altHudIconName = decodeString(new byte[] {});
		countdownPrefix = decodeString(new byte[] {});
		choiceTag = decodeString(new byte[] {});
		pathPrefixType2 = decodeString(new byte[] {});
		pathPrefixOther = decodeString(new byte[] {});
		titleFramePrefix = decodeString(new byte[] {});
	}

	/* Decode a string from encrypted byte array; the last two bytes hold a checksum */
	private static String decodeString(byte[] encrypted) {
		// The last two bytes are the checksum, so len is the payload length.
		int len = encrypted.length - 2;
		byte[] decoded = new byte[len];
		byte[] checksumKey = {};
		// For each byte i: XOR with (i*13) & 0xFF and with the key byte at (i*7+3) & 15, then
		// subtract the key byte at i & 15 modulo 256; the key is indexed modulo 16.
		for (int i = 0; i < len; i++) {
			int b = encrypted[i] & 0xFF;
			int shifted = (i * 13) & 0xFF;
			int keyByte = checksumKey[(i * 7 + 3) & 15] & 0xFF;
			int combined = b ^ shifted ^ keyByte;
			int subtracted = (combined - (checksumKey[i & 15] & 0xFF)) & 0xFF;
			decoded[i] = (byte) subtracted;
		}

		// Checksum over the decoded bytes, multiplier 31, 16 bits
		int hash = 0;
		for (int i = 0; i < len; i++) {
			// Rolling 16-bit hash: decoded bytes 1 and 2 give 1, then 1*31+2 = 33.
			hash = ((hash * 31) + (decoded[i] & 0xFF)) & 0xFFFF;
		}
		// Stored high byte first.
		int expected = ((encrypted[len] & 0xFF) << 8) | (encrypted[len + 1] & 0xFF);
		// A mismatch returns an empty string rather than throwing, so callers get an empty name.
		if (hash != expected) {
			return "";
		}

		try {
			// Any decoding exception also returns an empty string.
			return new String(decoded, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Refresh the screen size and create the world screens and dialogs. */
	public static void initWorld() {
		// Reads the logical size again, then creates the world screens and the two text dialogs
		// whose fields onAction reads.
		screenWidth = GameCanvas2.instance.getLogicalWidth();
		screenHeight = GameCanvas2.instance.getLogicalHeight();
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		worldView = new MainMenuScreen();
		sessionStore = new ServerSelectScreen();
		new MenuScreen2();
		pageDialog = new TextDialog();
		confirmPanel = new DualFieldDialog();
	}

	/** Show a dialog with confirm, hidden and cancel buttons. */
	public static void showChoiceDialog(String prompt, int acceptCommand, Object acceptData,
			int cancelCommand, Object cancelData) {
		choiceTag.concat(String.valueOf(cancelCommand));
		// Three buttons: confirm on the left, a middle button with an empty label carrying the
		// same accept command and data, and cancel on the right.
		dialogScreen.setContent(prompt,
				new MenuItem(StringTable.confirmLabel, instance, acceptCommand, acceptData),
				new MenuItem("", instance, acceptCommand, acceptData),
				new MenuItem(StringTable.cancelLabel, instance, cancelCommand, cancelData));
		activeDialog = dialogScreen;
	}

	/** True once at least 800 ms have passed since the last input. */
	public static boolean isWaitDone() {
		// Before any input, lastInputTime is 0, so this is true; after a key or pointer press it
		// becomes true again 800 ms later.
		long elapsed = System.currentTimeMillis() - lastInputTime;
		final long WAIT_DURATION = 800;
		return elapsed >= WAIT_DURATION;
	}

}
