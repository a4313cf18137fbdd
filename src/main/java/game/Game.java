/*
 * World screen singleton holding the shared state of the play view: static lists of players,
 * routes, movers, tasks and effects, plus the camera, the selection and the pending action. onExit
 * steps every list and eases the camera toward its focus. handleInput turns keys and taps into
 * hotkey use, selection, walking and menus, and render draws the lists under the camera offset
 * with players sorted by depth. Commands go out through NetworkClient, and sendCommand marks the
 * game busy until onMessage clears actionState or three seconds pass.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Game extends GameScreen2 implements Listener {
    public static Game worldScreen;

    /**
     * viewWidth and viewHeight copy the canvas size on each updateView.
     */
    public static int viewWidth;
    public static int viewHeight;
    public static int cameraX;
    public static int cameraY;
    /**
     * floorY is two thirds of the view height, e.g. 213 for a screen 320 tall.
     */
    public static int floorY;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    /**
     * While focusFixed is set, the camera follows focusX and focusY from scrollTo instead of the
     * local player. Walking, tapping to move, or enabling the background clears it.
     */
    private static int focusX;
    private static int focusY;
    private static boolean focusFixed;

    public static boolean backgroundEnabled = true;
    public static boolean inputBlocked;
    public static boolean paused;
    public static boolean playing;
    public static boolean eventActive;

    public static SyncList players = new SyncList();
    public static SyncList monsters = new SyncList();
    public static SyncList npcs = new SyncList();
    public static SyncList drops = new SyncList();
    public static SyncList effects = new SyncList();
    public static SyncList allies = new SyncList();
    public static SyncList movers = new SyncList();
    public static SyncList entities = new SyncList();
    public static SyncList routes = new SyncList();
    public static SyncList popups = new SyncList();
    public static SyncList seekers = new SyncList();
    public static SyncList particles = new SyncList();
    public static SyncList timedStatuses = new SyncList();

    public static Player target;
    public static Buff[] items;
    public static Buff activeBuff;
    public static Buff[] pendingBuffs;
    public static Buff[] eventBuffs;
    /**
     * selectedSlot indexes items, or the inventory when items is null; selectedUnit indexes
     * players, with -1 meaning no selection.
     */
    public static int selectedSlot;
    public static int selectedUnit = -1;
    public static int channel;
    /**
     * pendingTicks counts onExit calls and is reset to zero by a new action, a message, a scroll
     * or close.
     */
    public static int pendingTicks;
    /**
     * actionState holds the last command sent and is nonzero while busy; onExit clears it once
     * BUSY_MILLIS have passed since actionTime.
     */
    public static int actionState;
    private static long actionTime;
    public static int gameSpeed;
    public static byte targetMap;
    public static byte targetNpc = -1;
    /**
     * Stays -1 until refreshObjective finds a frame definition for targetNpc.
     */
    private static byte objectiveKind = -1;

    public static int[] sizesA = new int[0];
    public static int[] sizesB = new int[0];
    public static int[] sizesC = new int[0];
    public static int[] countsA = new int[0];
    public static int[] countsB = new int[0];
    public static int[] countsC = new int[0];
    public static int[] slotIds = new int[0];
    public static long[] stageXp = new long[0];
    public static Path[] animations = new Path[0];
    public static SpriteSet[] spriteSets = new SpriteSet[0];
    public static SpriteSet[] partSets = new SpriteSet[0];
    public static SkillDef[] skillDefs = new SkillDef[0];

    public static Image missileImage;
    public static Image tabImage;
    public static Image buttonImage;
    public static Image buttonSelectedImage;
    public static Image tinyIconStrip;
    public static Image largeIconStrip;
    public static Image tallIconStrip;
    public static Image smallIconStrip;
    public static Image smallIconStripAlt;
    public static Image mediumIconStrip;

    public int currentState;
    public int savedState;
    public int counter;
    public int command;
    public int status;

    /**
     * walk() sends at most one step every 6 frames while a direction key is held.
     */
    private static final int STEP_FRAMES = 6;
    private static final int BUSY_MILLIS = 3000;
    /**
     * Key indexes whose presses use slotIds[0] to slotIds[3], in that order.
     */
    private static final int[] HOTKEYS = {1, 3, 7, 9};

    static {
        // Each image starts as a blank image of the given size; blank returns null if creation
        // throws.
        missileImage = blank(31, 23 * 8);
        tabImage = blank(29, 162);
        buttonImage = blank(70, 22);
        buttonSelectedImage = blank(70, 22);
        tinyIconStrip = blank(3, 3 * 16);
        largeIconStrip = blank(20, 20 * 16);
        tallIconStrip = blank(14, 15 * 16);
        smallIconStrip = blank(8, 8 * 16);
        smallIconStripAlt = blank(8, 8 * 16);
        mediumIconStrip = blank(14, 14 * 16);
        new SyncList();
    }

    /**
     * Private, so getInstance is the only way to build the screen; the right button sends code
     * 12000 to this listener, which opens the tab menu.
     */
    private Game() {
        leftButton = new Button(StringTable.menuLabel, 100);
        rightButton = new Button(StringTable.menuLabel, this, 12000, null);
    }

    private static Image blank(int width, int height) {
        try {
            return Image.createImage(width, height);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static Game getInstance() {
        if (worldScreen == null) {
            worldScreen = new Game();
        }
        return worldScreen;
    }

    private static void updateView() {
        viewWidth = MainCanvas.screenWidth;
        viewHeight = MainCanvas.screenHeight;
        floorY = viewHeight * 2 / 3;
    }

    /**
     * Enabling the background also releases a fixed camera focus and sets Commands inactive.
     */
    public static void setBackgroundEnabled(boolean enabled) {
        backgroundEnabled = enabled;
        updateView();
        if (enabled) {
            focusFixed = false;
            Commands.getInstance().active = false;
        }
    }

    public static void setPanelSize(int width, int height) {
        panelWidth = width;
        panelHeight = height;
    }

    /**
     * Disables the background, loads the configured level and reactivates Commands before the
     * camera snaps into place.
     */
    public final void show() {
        setBackgroundEnabled(false);
        MainCanvas.loadLevel(Config.currentLevel);
        paused = false;
        Commands.getInstance().active = true;
        refreshView();
        super.show();
    }

    /**
     * Resets the state and pending ticks and hides the shop panel; if another screen is current it
     * shows this one again, otherwise it only refreshes the view.
     */
    public final void close() {
        currentState = 0;
        pendingTicks = 0;
        MainCanvas.shopPanel.active = false;
        if (MainCanvas.currentScreen != this) {
            show();
        } else {
            refreshView();
        }
    }

    /**
     * Clamps selections the lists no longer cover, then snaps the camera without easing.
     */
    public final void refreshView() {
        updateView();
        if (selectedUnit >= players.size()) {
            selectedUnit = -1;
        }
        if (items != null && selectedSlot >= items.length) {
            selectedSlot = 0;
        }
        followCamera(true);
    }

    /**
     * World and effect lists are emptied before the network client is asked to refresh.
     */
    public static void refresh() {
        clearEntities();
        clearEffects();
        NetworkClient.getInstance().refresh();
    }

    public final void setState(int state) {
        startAction(state, 0, 0);
    }

    /**
     * A server message ends the busy state; a Buff[] payload replaces the item list and selects
     * its first slot.
     */
    public final void onMessage(int code, Object data) {
        actionState = 0;
        currentState = code;
        pendingTicks = 0;
        if (data instanceof Buff[]) {
            items = (Buff[]) data;
            selectedSlot = 0;
        }
        refreshView();
    }

    public static void startAction(int action, int arg, int extra) {
        getInstance().currentState = action;
        pendingTicks = 0;
        sendCommand(action, arg, extra);
    }

    /**
     * Records the command code and its send time for the busy timeout. Arguments are cast to byte,
     * so only the low 8 bits go out: 300 becomes 44.
     */
    public static void sendCommand(int command, int arg, int extra) {
        actionState = command;
        actionTime = System.currentTimeMillis();
        NetworkClient.getInstance().sendCommand((byte) command, (byte) arg, (byte) extra);
    }

    public static boolean isBusy() {
        return actionState != 0;
    }

    public static void chooseOption(int npc, int option, int extra) {
        targetNpc = (byte) npc;
        NetworkClient.getInstance().sendOption((byte) npc, option, extra);
    }

    /**
     * Does nothing when no route matches the NPC. Otherwise it moves only when farther than 22 on
     * either axis, then sets the route as the target of both the player and the screen.
     */
    public static void openNpc(int npc) {
        Route route = findRoute(npc);
        if (route == null) {
            return;
        }
        Player self = Player.getLocalPlayer();
        if (Math.abs(route.posX - self.posX) > 22 || Math.abs(route.posY - self.posY) > 22) {
            Player.moveTo(route.posX, route.posY);
        }
        self.target = route;
        target = route;
        targetNpc = (byte) npc;
    }

    private static Route findRoute(int npc) {
        // npc indexes Route.frameDefs, and a route matches when its frame is that same definition
        // object.
        if (Route.frameDefs == null || npc < 0 || npc >= Route.frameDefs.length) {
            return null;
        }
        for (int i = 0; i < routes.size(); ++i) {
            Route route = (Route) routes.elementAt(i);
            if (route.frame == Route.frameDefs[npc]) {
                return route;
            }
        }
        return null;
    }

    public static byte getTargetMap() {
        return targetMap;
    }

    public static byte getTargetNpc() {
        return targetNpc;
    }

    public static void refreshObjective() {
        objectiveKind = -1;
        if (Route.frameDefs != null && targetNpc >= 0 && targetNpc < Route.frameDefs.length && Route.frameDefs[targetNpc] != null) {
            objectiveKind = (byte) Route.frameDefs[targetNpc].kind;
        }
    }

    public static byte getObjectiveKind() {
        return objectiveKind;
    }

    public static Player findPlayer(int id) {
        for (int i = 0; i < players.size(); ++i) {
            Player player = (Player) players.elementAt(i);
            if (player != null && player.id == id) {
                return player;
            }
        }
        return null;
    }

    /**
     * Finds the nearest unit of the type by Manhattan distance, skipping the local player; on a
     * tie the earlier list entry stays. Example: offsets (3,4) and (6,0) give 7 and 6, so the
     * second wins.
     */
    public static Player findUnit(int type) {
        Player self = Player.getLocalPlayer();
        Player nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < players.size(); ++i) {
            Player player = (Player) players.elementAt(i);
            if (player != null && player != self && player.typeId == type) {
                int distance = Math.abs(player.posX - self.posX) + Math.abs(player.posY - self.posY);
                if (distance < best) {
                    best = distance;
                    nearest = player;
                }
            }
        }
        return nearest;
    }

    public static Player findByName(String name) {
        for (int i = 0; i < players.size(); ++i) {
            Player player = (Player) players.elementAt(i);
            if (player != null && player.name != null && player.name.equals(name)) {
                return player;
            }
        }
        return null;
    }

    public static Buff findItem(int kind) {
        // Searches the open item list if there is one, else the inventory. The selected slot wins
        // when it matches kind; otherwise the first match in slot order is returned.
        Buff[] list = items != null ? items : Player.getLocalPlayer().inventory;
        if (selectedSlot >= 0 && selectedSlot < list.length && list[selectedSlot] != null && list[selectedSlot].kind == kind) {
            return list[selectedSlot];
        }
        for (int i = 0; i < list.length; ++i) {
            if (list[i] != null && list[i].kind == kind) {
                return list[i];
            }
        }
        return null;
    }

    /**
     * Fixes the camera focus on a point until a walk, a tap-move or a background change releases
     * it.
     */
    public static void scrollTo(int x, int y) {
        focusX = x;
        focusY = y;
        focusFixed = true;
        pendingTicks = 0;
    }

    /**
     * Opens the chat dialog titled with the recipient's name. Broadcast or no recipient uses
     * channel 0, otherwise the recipient's id.
     */
    public final void setFlag(String text, Player to, boolean broadcast) {
        openChat(to == null ? "" : to.name, text, broadcast || to == null ? 0 : to.id);
    }

    /**
     * The dialog's OK button sends code 1700 to MainCanvas.
     */
    private static void openChat(String title, String text, int channelId) {
        channel = channelId;
        MainCanvas.textDialog.showMessage(title, new Button(StringTable.okLabel, MainCanvas.instance, 1700, null), 0);
        MainCanvas.textDialog.field.setText(text == null ? "" : text);
    }

    /**
     * Selection and busy state are reset along with the lists, so no index points into a cleared
     * list.
     */
    public static void clearEntities() {
        players.removeAllElements();
        entities.removeAllElements();
        movers.removeAllElements();
        routes.removeAllElements();
        allies.removeAllElements();
        timedStatuses.removeAllElements();
        target = null;
        items = null;
        selectedUnit = -1;
        selectedSlot = 0;
        actionState = 0;
    }

    public static void clearEffects() {
        Task.tasks.removeAllElements();
        particles.removeAllElements();
        popups.removeAllElements();
        seekers.removeAllElements();
        Route.resetAll();
    }

    /**
     * MenuController is asked first, and when it handles the code nothing below runs. Codes 1514
     * to 1517 each open a consecutive range of button codes; for example, 1515 gives five buttons,
     * 15150 to 15154.
     */
    public final void handleAction(int code, Object data) {
        if (MenuController.getInstance().handleCommand(code, data)) {
            return;
        }
        switch (code) {
            case 12000:
                showTabs();
                break;
            case 12001:
                playing = false;
                // data carries, as an Integer, the tab index set by showTabs.
                MenuModel.getInstance().setSelectedIndex(((Integer) data).intValue());
                TextLog tab = MenuModel.getInstance().getSelected();
                openChat(tab.title, "", tab.state);
                break;
            case 12006:
                MainCanvas.playerData.handleAction(1004, null);
                break;
            case 12008:
                // The connection is reset only when one is open; the canvas reset is armed in
                // either case.
                if (NetworkClient2.getInstance().isConnected()) {
                    NetworkClient2.getInstance().reset();
                }
                MainCanvas.instance.armReset();
                break;
            case 12010:
                showContextMenu();
                break;
            case 12012:
                selectedSlot = ((Integer) data).intValue();
                showSlotMenu();
                break;
            case 1100068:
                SyncList menu = new SyncList();
                menu.addElement(new Button("", 127));
                menu.addElement(new Button("", 1217));
                menu.addElement(new Button("", 1272));
                MainCanvas.shopPanel.setItems(menu);
                break;
            case 1514:
                showCodes(15140, 15146);
                break;
            case 1515:
                showCodes(15150, 15154);
                break;
            case 1516:
                showCodes(15161, 15167);
                break;
            case 1517:
                showCodes(15174, 15179);
                break;
            default:
                break;
        }
    }

    /**
     * Each tab's button carries its index for code 12001. playing is set while this menu is open
     * and cleared when a tab is chosen.
     */
    private static void showTabs() {
        SyncList menu = new SyncList();
        SyncList tabs = MenuModel.getInstance().tabs;
        for (int i = 0; i < tabs.size(); ++i) {
            menu.addElement(new Button(((TextLog) tabs.elementAt(i)).title, (Listener) null, 12001, new Integer(i)));
        }
        menu.addElement(new Button("", 155));
        menu.addElement(new Button(StringTable.settingsLabel, (Listener) null, 12006, null));
        menu.addElement(new Button(StringTable.exitLabel, (Listener) null, 12008, null));
        MainCanvas.shopPanel.setItems(menu);
        playing = true;
    }

    /**
     * The selected player, if any, heads the menu, followed by one button per inventory item that
     * has info; each item button carries its slot for code 12012.
     */
    private static void showContextMenu() {
        SyncList menu = new SyncList();
        if (selectedUnit >= 0 && selectedUnit < players.size()) {
            menu.addElement(new Button(((Player) players.elementAt(selectedUnit)).name, 137));
            menu.addElement(new Button("", MainCanvas.instance, 88812, players.elementAt(selectedUnit)));
        }
        Buff[] inventory = Player.getLocalPlayer().inventory;
        for (int i = 0; i < inventory.length; ++i) {
            if (inventory[i] != null && inventory[i].info != null) {
                menu.addElement(new Button(inventory[i].info.displayName, 12012, new Integer(i)));
            }
        }
        menu.addElement(new Button("", 99));
        menu.addElement(new Button("", 120));
        MainCanvas.shopPanel.setItems(menu);
    }

    private static void showSlotMenu() {
        SyncList menu = new SyncList();
        int[] codes = {131, 143, 144, 145, 146, 147, 148, 109, 110, 111, 149, 1181, 1182, 1183, 1191, 1192, 1193};
        for (int i = 0; i < codes.length; ++i) {
            menu.addElement(new Button("", codes[i]));
        }
        MainCanvas.shopPanel.setItems(menu);
    }

    private static void showCodes(int first, int last) {
        SyncList menu = new SyncList();
        for (int code = first; code <= last; ++code) {
            menu.addElement(new Button("", code));
        }
        MainCanvas.shopPanel.setItems(menu);
    }

    /**
     * Releases a stuck busy state after three seconds, recomputes input blocking, steps each list
     * and the timed statuses, then eases the camera. Example: a command sent 3500 ms ago is
     * cleared, since 3500 > 3000.
     */
    public final void onExit() {
        ++pendingTicks;
        if (actionState != 0 && System.currentTimeMillis() - actionTime > BUSY_MILLIS) {
            actionState = 0;
        }
        inputBlocked = paused || MainCanvas.shopPanel.active;
        Player self = Player.getLocalPlayer();
        // The local player is updated directly only while it is absent from players; when present,
        // update(players) covers it.
        if (!players.contains(self)) {
            self.update();
        }
        update(players);
        update(routes);
        update(movers);
        BotController.tick();
        update(popups);
        update(seekers);
        update(Task.tasks);
        update(particles);
        long now = System.currentTimeMillis();
        // Walking backwards keeps a removal from skipping the next status.
        for (int i = timedStatuses.size() - 1; i >= 0; --i) {
            TimedStatus timed = (TimedStatus) timedStatuses.elementAt(i);
            if (timed.expired || timed.deadline < now) {
                timedStatuses.removeElementAt(i);
            }
        }
        MessageTicker.step();
        Banner.update();
        MainCanvas.animateLayers();
        MainCanvas.tickShake();
        followCamera(false);
    }

    private static void update(Vector list) {
        // Iterating from the end keeps a removal during an update from shifting entries not yet
        // visited. The size check skips indexes left past the end when one update removed several
        // entries.
        for (int i = list.size() - 1; i >= 0; --i) {
            if (i >= list.size()) {
                continue;
            }
            Object o = list.elementAt(i);
            try {
                if (o instanceof Player) {
                    ((Player) o).update();
                } else if (o instanceof Task) {
                    ((Task) o).update();
                } else if (o instanceof Mover) {
                    step((Mover) o);
                } else if (o instanceof ScorePopup) {
                    ((ScorePopup) o).tick();
                } else if (o instanceof Seeker) {
                    ((Seeker) o).step();
                }
            } catch (RuntimeException e) {
                // A failing object is dropped from its list, except players, which stay even when
                // their update throws.
                if (!(o instanceof Player)) {
                    list.removeElement(o);
                }
            }
        }
    }

    /**
     * A mover in state 1 has arrived. Otherwise each axis moves up to |delta| toward the target,
     * and the state becomes 1 once both axes match.
     */
    private static void step(Mover mover) {
        if (mover.state == 1) {
            return;
        }
        mover.startX = approach(mover.startX, mover.targetX, Math.abs(mover.deltaX));
        mover.startY = approach(mover.startY, mover.targetY, Math.abs(mover.deltaY));
        if (mover.startX == mover.targetX && mover.startY == mover.targetY) {
            mover.state = 1;
        }
    }

    /**
     * Example: from 10 to 25 at speed 4 gives 14, while from 23 to 25 lands on 25 because the gap
     * is within speed. Speed 0 jumps straight to the target.
     */
    private static int approach(int from, int to, int speed) {
        if (speed == 0 || Math.abs(to - from) <= speed) {
            return to;
        }
        return from < to ? from + speed : from - speed;
    }

    /**
     * Centers the view on the focus point, clamped at the left and top. When the level is wider
     * than the view it is also clamped at Config.maxX on the right. Without snap, each call closes
     * half the gap: camera 0 and goal 100 gives 50, then 75, and a gap of -3 moves by -2.
     */
    private static void followCamera(boolean snap) {
        int x;
        int y;
        if (focusFixed) {
            x = focusX;
            y = focusY;
        } else {
            Player self = Player.getLocalPlayer();
            x = self.posX;
            y = self.posY;
        }
        int wantX = x - viewWidth / 2;
        int wantY = y - viewHeight / 2;
        if (Config.maxX > viewWidth && wantX > Config.maxX - viewWidth) {
            wantX = Config.maxX - viewWidth;
        }
        if (wantX < 0) {
            wantX = 0;
        }
        if (wantY < 0) {
            wantY = 0;
        }
        if (snap) {
            cameraX = wantX;
            cameraY = wantY;
        } else {
            cameraX += (wantX - cameraX) >> 1;
            cameraY += (wantY - cameraY) >> 1;
        }
    }

    /**
     * Ignored while an overlay or the shop panel is up, and it stops after the base handling if
     * the screen changed. Walking and tapping are skipped while inputBlocked, and keys are cleared
     * at the end either way.
     */
    public final void handleInput() {
        if (MainCanvas.currentOverlay != null || MainCanvas.shopPanel.active) {
            return;
        }
        super.handleInput();
        if (MainCanvas.currentScreen != this) {
            return;
        }
        for (int i = 0; i < HOTKEYS.length; ++i) {
            // The length check skips hotkeys beyond the loaded slot list.
            if (MainCanvas.keyPressed[HOTKEYS[i]] && i < slotIds.length) {
                Player.getLocalPlayer().useItem(slotIds[i], 0);
            }
        }
        if (MainCanvas.keyPressed[10]) {
            selectNext(-1);
        }
        if (MainCanvas.keyPressed[11]) {
            selectNext(1);
        }
        if (MainCanvas.keyPressed[0]) {
            handleAction(12010, null);
        }
        if (!inputBlocked) {
            walk();
            tap();
        }
        MainCanvas.clearKeys();
    }

    private static void walk() {
        // Keys 6 and 4 give +1 and -1 on x, and 8 and 2 do the same on y; opposite keys held
        // together cancel.
        int dx = (MainCanvas.keyHeld[6] ? 1 : 0) - (MainCanvas.keyHeld[4] ? 1 : 0);
        int dy = (MainCanvas.keyHeld[8] ? 1 : 0) - (MainCanvas.keyHeld[2] ? 1 : 0);
        if ((dx != 0 || dy != 0) && MainCanvas.frameCounter % STEP_FRAMES == 0) {
            Player self = Player.getLocalPlayer();
            focusFixed = false;
            Player.walkTo(self.tileX + dx, self.tileY + dy);
        }
    }

    private static void tap() {
        // Acts only on a released tap above the bottom button row; a pointer within buttonHeight +
        // 5 of the view bottom is ignored.
        if (!MainCanvas.releasePending || !MainCanvas.tapPending || MainCanvas.pointerY > viewHeight - GameScreen2.buttonHeight - 5) {
            return;
        }
        // The camera offset turns screen coordinates into world coordinates before hit-testing.
        int x = MainCanvas.pointerX + cameraX;
        int y = MainCanvas.pointerY + cameraY;
        MainCanvas.releasePending = false;
        for (int i = 0; i < players.size(); ++i) {
            Player player = (Player) players.elementAt(i);
            // A player is hit when the tap lies within hitRangeX horizontally and between posY and
            // height above it. The first hit in list order is selected; with no hit, the player
            // moves to the point.
            if (Math.abs(player.posX - x) <= player.hitRangeX && y <= player.posY && y >= player.posY - player.height) {
                select(i);
                return;
            }
        }
        focusFixed = false;
        Player.moveTo(x, y);
    }

    /**
     * Moves the selection with wrap-around: from -1, going back wraps to the last player, and
     * going forward past the end returns to 0.
     */
    private static void selectNext(int direction) {
        if (players.size() == 0) {
            return;
        }
        int index = selectedUnit + direction;
        if (index >= players.size()) {
            index = 0;
        }
        if (index < 0) {
            index = players.size() - 1;
        }
        select(index);
    }

    private static void select(int index) {
        selectedUnit = index;
        target = (Player) players.elementAt(index);
        Player.getLocalPlayer().target = target;
    }

    /**
     * Clears any offset and draws the background in screen space, then draws the world lists
     * shifted by the camera. Particles and the base screen are drawn after the offset is undone,
     * so they stay in screen space.
     */
    public final void render(ScaledGraphics g) {
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        MainCanvas.drawBackground(g);
        g.translate(-cameraX, -cameraY);
        draw(routes, g);
        draw(movers, g);
        draw(entities, g);
        draw(byDepth(players), g);
        Player self = Player.getLocalPlayer();
        if (!players.contains(self)) {
            self.draw(g);
        }
        draw(popups, g);
        draw(Task.tasks, g);
        g.translate(cameraX, cameraY);
        draw(particles, g);
        super.render(g);
    }

    /**
     * Insertion sort by posY into a new Vector, leaving the input untouched; equal posY keeps list
     * order. Players lower on screen therefore draw later, over those above them.
     */
    private static Vector byDepth(Vector list) {
        Vector sorted = new Vector(list.size());
        for (int i = 0; i < list.size(); ++i) {
            Player player = (Player) list.elementAt(i);
            int at = sorted.size();
            while (at > 0 && ((Player) sorted.elementAt(at - 1)).posY > player.posY) {
                --at;
            }
            sorted.insertElementAt(player, at);
        }
        return sorted;
    }

    /**
     * A drawing error in one object is swallowed so the rest still draw.
     */
    private static void draw(Vector list, ScaledGraphics g) {
        for (int i = 0; i < list.size(); ++i) {
            Object o = list.elementAt(i);
            try {
                if (o instanceof Player) {
                    ((Player) o).draw(g);
                } else if (o instanceof Task) {
                    ((Task) o).render(g);
                } else if (o instanceof ScorePopup) {
                    ((ScorePopup) o).paint(g);
                } else if (o instanceof Entity) {
                    Entity entity = (Entity) o;
                    if (MainCanvas.isInView(entity.posX, entity.posY)) {
                        // Entities are drawn as 16 by 16 squares standing on their position, red
                        // while hp > 0 and grey otherwise.
                        g.setColor(entity.hp > 0 ? 0xCC3333 : 0x666666);
                        g.fillRect(entity.posX - 8, entity.posY - 16, 16, 16);
                    }
                } else if (o instanceof Mover) {
                    Mover mover = (Mover) o;
                    if (mover.animation != null && mover.animation.image != null && MainCanvas.isInView(mover.startX, mover.startY)) {
                        g.drawImage(mover.animation.image, mover.startX, mover.startY, 33);
                    }
                }
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * The popup message is always drawn; the banner, ticker and timed statuses only while this
     * screen is current and the background is off. Each status line shows its text and whole
     * seconds left, stacked 12 pixels apart from below the header; for example, 4500 ms left shows
     * 4.
     */
    public static void drawOverlay(ScaledGraphics g) {
        MessagePopup.paint(g);
        if (backgroundEnabled || MainCanvas.currentScreen != worldScreen) {
            return;
        }
        Banner.render(g);
        MessageTicker.render(g);
        long now = System.currentTimeMillis();
        int y = DialogRenderer.headerHeight + 2;
        for (int i = 0; i < timedStatuses.size(); ++i) {
            TimedStatus timed = (TimedStatus) timedStatuses.elementAt(i);
            Sender.fontC.drawText(g, timed.text + " " + (timed.deadline - now) / 1000L, MainCanvas.screenWidth - 2, y, 1);
            y += 12;
        }
    }
}
