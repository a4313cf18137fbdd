package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import server.Message;
import server.Protocol;
import server.Wire;
import server.World;

/**
 * Auto-play as the running program starts it: the auto-play and camp-spot forms from the tools menu (127), the
 * first tick after the start, the mod menu's switches and the hunt whose full bag BotController unloads.
 */
public class AutoPlayTest {
    /**
     * Key codes passed to Emulator.key; LEFT_SOFT opens the mod menu in openModMenu.
     */
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    /**
     * Item type ids: SWORD is the type the full-bag tests track and count, FILLER only takes up
     * bag slots.
     */
    private static final int SWORD = 5;
    private static final int FILLER = 23;
    /**
     * Traders opened by a test, kept so stop can close their sockets whatever the outcome.
     */
    private final List<Trader> peers = new ArrayList<Trader>();

    @After
    public void stop() throws Exception {
        try {
            Emulator.call("BotController", "reset", new Object[0]);
            Emulator.call(Emulator.get("BotController", "instance"), "stop", new Object[0]);
        } finally {
            for (Trader peer : peers) {
                peer.close();
            }
            StandIn.stop();
        }
    }

    /**
     * J50 and J62: auto-play started in the field hunts around its start point; the form stops it and its hunt, and
     * a new start hunts again.
     */
    @Test(timeout = 90000)
    public void autoPlayFormHuntsAroundItsStartPoint() throws Exception {
        final World.Hero hero = enter("rover");
        // startX is read only after the move to map 1, so it holds the x the hunt is started from.
        travel(1);
        final int startX = hero.x;
        // The camp is switched off first, so the saved camp flag is known before auto-play starts.
        campOff();
        // In form 130, item 0 at index 0 turns auto-play on and item 1 at index 1 is the mode,
        // which the asserts read back as autoEnabled true and autoMode 1.
        Form form = (Form) SettingsFormsTest.open(130, "StartGameForm");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        SettingsFormsTest.save(form);
        assertEquals(Boolean.TRUE, Emulator.get("BotController", "autoEnabled"));
        assertEquals(1, StandIn.number("BotController", "autoMode"));

        // state() gives the simple class name of the running task, so this waits for a
        // PositionSaver task that has made two kills.
        StandIn.waitFor("two kills around the start point", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return "PositionSaver".equals(state()) && hero.kills >= 2;
            }
        });
        // The running task keeps the values it was started with: posX 1 and the hero's x from
        // before the start.
        Object task = Emulator.get("BotController", "currentState");
        assertEquals(1, StandIn.number(task, "posX"));
        assertEquals(startX, StandIn.number(task, "startX"));
        assertEquals(1, hero.map);

        // The reopened form still shows mode 1; index 1 of item 0 turns auto-play off.
        form = (Form) SettingsFormsTest.open(130, "StartGameForm");
        assertEquals(1, ((ChoiceGroup) form.get(1)).getSelectedIndex());
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        SettingsFormsTest.save(form);
        assertEquals(Boolean.FALSE, Emulator.get("BotController", "autoEnabled"));
        // An empty name means BotController has no current task.
        StandIn.waitFor("the hunt ended", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return "".equals(state());
            }
        });
        // Emulator.waitFor returns false when the condition never holds within 8000 ms, so the
        // assert passes only if no kill comes after the snapshot.
        final int kills = hero.kills;
        assertFalse("kills went on after the stop", Emulator.waitFor(new Emulator.Condition() {
            public boolean ready() {
                return hero.kills > kills;
            }
        }, 8000));

        // Saving index 0 again must start a new hunt after the stop.
        form = (Form) SettingsFormsTest.open(130, "StartGameForm");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        SettingsFormsTest.save(form);
        StandIn.waitFor("the hunt of the new start", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return "PositionSaver".equals(state());
            }
        });
    }

    /** J49 and J67: the camp-spot form, saved with auto-play and the camp on, grinds at its spot to the xp mark, one attack a tick on the mobs in reach. */
    @Test(timeout = 60000)
    public void campFormGrindsAtItsSpotUntilTheXpMark() throws Exception {
        final World.Hero hero = enter("camper");
        // Form 129 with item 0 and item 1 both at index 0 turns auto-play and the camp on; campOff
        // uses index 1 of item 1 for off.
        Form form = (Form) SettingsFormsTest.open(129, "SettingsForm4");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        // The six values go into the text fields from item 2 on; 2, 1, 204 and 120 come back below
        // as the hero's zone, map, x and y.
        String[] values = {"3", "2", "1", "204", "120", "80"};
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(2 + i)).setString(values[i]);
        }
        SettingsFormsTest.save(form);
        // The expected record is the first five values as four-byte big-endian ints, then 80 as an
        // eight-byte long: 28 bytes in all.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        for (int i = 0; i < 5; i++) {
            out.writeInt(Integer.parseInt(values[i]));
        }
        out.writeLong(80L);
        // Both sides are compared as Arrays.toString text, so a failure shows the bytes; the
        // record is loaded under SettingsForm4's settingsKey.
        assertEquals(java.util.Arrays.toString(expected.toByteArray()), java.util.Arrays.toString(
            (byte[]) Emulator.call("RecordStorage", "loadRecord", new Object[] {Emulator.get("SettingsForm4", "settingsKey")})));

        StandIn.waitFor("the camp task", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return "ChaseState".equals(state());
            }
        });
        // attacks[0] is the last SEND_TARGETS count seen and attacks[1] the largest rise between
        // two polls; counts 10, 11, 11, 12 give a largest rise of 1.
        final int[] attacks = {hero.session.received(Protocol.SEND_TARGETS), 0};
        waitFor("the camp held until the xp mark", 30000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                int sent = hero.session.received(Protocol.SEND_TARGETS);
                attacks[1] = Math.max(attacks[1], sent - attacks[0]);
                attacks[0] = sent;
                // The camp ends with no task, stance 0 and some xp gained.
                return "".equals(state()) && hero.stance == 0 && hero.xp > 0;
            }
        });
        // A rise of exactly 1 means at least one poll saw a new attack and none saw two, even
        // though two mobs are in reach.
        assertEquals("attacks at once on the two mobs in reach", 1, attacks[1]);
        assertEquals(1, hero.map);
        assertEquals(2, hero.zone);
        assertEquals(204, hero.x);
        assertEquals(120, hero.y);
        // Integer division makes this xp as a percent of level times 100: at level 1, xp 16 gives
        // 1600 / 100 = 16 and passes, xp 15 gives 15 and fails.
        assertTrue("mobs at the spot died: xp " + hero.xp, hero.xp * 100 / (hero.level * 100L) > 15);
    }

    /** J40 (123): with the auto switch on, the auto-play hunt walks back to its map when the player leaves it. */
    @Test(timeout = 60000)
    public void autoSwitchBringsTheHuntBackToItsMap() throws Exception {
        final World.Hero hero = enter("homer");
        travel(1);
        openModMenu();
        // Choosing 123 in the mod menu must set BotController.flagC before the hunt starts.
        ModMenuJobsTest.choose(123);
        assertEquals(Boolean.TRUE, Emulator.get("BotController", "flagC"));
        campOff();
        Form form = (Form) SettingsFormsTest.open(130, "StartGameForm");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        SettingsFormsTest.save(form);
        StandIn.waitFor("the hunt", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return "PositionSaver".equals(state());
            }
        });

        // The spawn moves the player off map 1; the wait needs both the server's hero and the
        // client's Config back on map 1, with the hunt still running.
        travel(0);
        StandIn.waitFor("the walk back to map 1", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.map == 1 && StandIn.number("Config", "currentMap") == 1;
            }
        });
        assertEquals("PositionSaver", state());
    }

    /** X1 with J53: the hunt's full bag (135 on) hands the tracked swords to a player on the name list. */
    @Test(timeout = 60000)
    public void fullBagTradesTrackedItemsToAFriendOnTheNameList() throws Exception {
        final World.Hero hero = enter("giver");
        final Trader friend = new Trader("friend");
        // Added before anything can fail, so stop closes its socket.
        peers.add(friend);
        // With autoTrade set, the friend's reader thread answers the trade the bag hand-over
        // opens.
        friend.autoTrade = true;
        // Ten filler items plus the four swords leave at most five free slots.
        fill(hero, 10);
        addName("friend");
        // -1 skips the ignore list, so only the tracked swords are involved.
        trackAndHunt(-1);

        StandIn.waitFor("the swords handed over", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return count(friend.hero(), SWORD) == 4 && "".equals(state());
            }
        });
        assertEquals(0, count(hero, SWORD));
        // tradeSeen is set by the friend's reader thread once an open-trade event arrives.
        assertTrue(friend.tradeSeen);
    }

    /** X2 with J36: the hunt's full bag (135 on) sells the items on the ignore list (147) at the shop. */
    @Test(timeout = 60000)
    public void fullBagSellsIgnoredItemsAtTheShop() throws Exception {
        final World.Hero hero = enter("cleaner");
        // Two items of type 3 are stocked before the fill, and type 3 is then ignored, so the full
        // bag sells them.
        StandIn.server.getWorld().stock("cleaner", 3, 2);
        fill(hero, 9);
        trackAndHunt(3);

        StandIn.waitFor("the ignored pelts sold", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return count(hero, 3) == 0 && "".equals(state());
            }
        });
        assertEquals(100 + 2 * 4 / 2, hero.gold);
        // The four tracked swords stay in the bag.
        assertEquals(4, count(hero, SWORD));
    }

    /** The camp-spot form saved with the camp off (the shared record of the hidden keys may hold any byte). */
    private static void campOff() throws Exception {
        // Item 1 at index 1 turns the camp off; the form is reopened to check it shows the saved
        // choice, and saved again to check a second save leaves the flag false.
        Form form = (Form) SettingsFormsTest.open(129, "SettingsForm4");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        SettingsFormsTest.save(form);
        assertEquals(Boolean.FALSE, Emulator.get("SettingsForm4", "flag"));
        form = (Form) SettingsFormsTest.open(129, "SettingsForm4");
        assertEquals("the form shows the saved camp choice", 1, ((ChoiceGroup) form.get(1)).getSelectedIndex());
        assertEquals(Boolean.FALSE, Emulator.get("SettingsForm4", "flag"));
        SettingsFormsTest.save(form);
    }

    private static World.Hero enter(String name) throws Exception {
        StandIn.start();
        StandIn.enterAsNewGuest(name);
        return StandIn.server.getWorld().hero(name);
    }

    /**
     * Asks the client's NetworkClient to spawn on the map at (0, 0), then waits until the client's
     * Config reports that map.
     */
    private static void travel(final int map) throws Exception {
        Emulator.call(Emulator.call("NetworkClient", "getInstance", new Object[0]), "spawn",
            new Object[] {Integer.valueOf(map), Integer.valueOf(0), Integer.valueOf(0)});
        StandIn.waitFor("map " + map, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number("Config", "currentMap") == map;
            }
        });
    }

    /** Four swords and filler items, one a slot, so that at most five bag slots stay free. */
    private static void fill(World.Hero hero, int filler) throws Exception {
        // Each item is stocked one at a time with a count of 1, the first four as swords.
        World world = StandIn.server.getWorld();
        for (int i = 0; i < 4 + filler; i++) {
            world.stock(hero.name, i < 4 ? SWORD : FILLER, 1);
        }
        // The wait is on the client's own slot count, so the client has seen the items before the
        // hunt starts.
        StandIn.waitFor("the full bag", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return ((Integer) Emulator.call("BotController", "countEmptySlots", new Object[0])).intValue() <= 5;
            }
        });
    }

    /** Tracks the swords (143), ignores the type given (147), turns 135 on and starts the hunt of anything (107). */
    private static void trackAndHunt(int ignored) throws Exception {
        // 143 on a sword's slot tracks that type; 147 on the given type's slot puts it on the
        // ignore list.
        slotCommand(SWORD, 143);
        if (ignored >= 0) {
            slotCommand(ignored, 147);
        }
        // The mod menu is opened again before 106, after 135 is chosen.
        openModMenu();
        ModMenuJobsTest.choose(135);
        assertEquals(Boolean.TRUE, Emulator.get("BotController", "toggleJ"));
        openModMenu();
        // 107 is chosen straight after 106, without reopening the menu.
        ModMenuJobsTest.choose(106);
        ModMenuJobsTest.choose(107);
    }

    /** The name list (140): add a name and leave with its save command. */
    private static void addName(String name) throws Exception {
        openModMenu();
        ModMenuJobsTest.choose(140);
        // After 140 any screen other than the game screen counts; its SCREEN command opens the
        // entry form.
        Displayable screen = waitForForm(null);
        fire(screen, command(screen, Command.SCREEN));
        // The list screen is kept so the wait can tell the new entry Form apart from it.
        final Displayable list = screen;
        StandIn.waitFor("the entry field", new Emulator.Condition() {
            public boolean ready() {
                return current() != list && current() instanceof Form && ((Form) current()).get(0) instanceof TextField;
            }
        });
        Form entry = (Form) current();
        ((TextField) entry.get(0)).setString(name);
        // OK saves the name, and the list screen comes back; its EXIT command then returns to the
        // game.
        fire(entry, command(entry, Command.OK));
        StandIn.waitFor("the list", new Emulator.Condition() {
            public boolean ready() {
                return current() instanceof javax.microedition.lcdui.List;
            }
        });
        screen = current();
        fire(screen, command(screen, Command.EXIT));
        waitForGame();
    }

    /** The world screen's slot menu (key 0) on the bag slot of an item type, then one of its commands. */
    static void slotCommand(int typeId, int code) throws Exception {
        // indexOfUnit gives the bag slot of the type; key 0 opens that screen's slot menu.
        int slot = ((Integer) Emulator.call("BotController", "indexOfUnit", new Object[] {Integer.valueOf(typeId)})).intValue();
        ModMenuJobsTest.closeMenu();
        Emulator.key('0');
        ModMenuJobsTest.waitForMenu();
        int index = -1;
        Vector items = ModMenuJobsTest.items();
        // The menu item with action code 12012 whose data is that slot is the one chosen; with
        // several matches the last wins, and with none index stays -1.
        for (int i = 0; i < items.size(); i++) {
            Object data = StandIn.get(items.elementAt(i), "data");
            if (StandIn.number(items.elementAt(i), "actionCode") == 12012 && data != null && ((Integer) data).intValue() == slot) {
                index = i;
            }
        }
        ModMenuJobsTest.chooseAt(index);
        ModMenuJobsTest.choose(code);
    }

    /**
     * Empty string when no task runs, otherwise the task's simple class name.
     */
    private static String state() throws Exception {
        Object state = Emulator.get("BotController", "currentState");
        return state == null ? "" : state.getClass().getSimpleName();
    }

    private static int count(World.Hero hero, int typeId) {
        // Holds the world's monitor while walking the bag; null slots are skipped and stack counts
        // are summed.
        synchronized (StandIn.server.getWorld()) {
            int count = 0;
            for (World.Item item : hero.bag) {
                if (item != null && item.type.id == typeId) {
                    count += item.count;
                }
            }
            return count;
        }
    }

    /**
     * Like StandIn.waitFor but with its own timeout, and the failure names the current task.
     */
    private static void waitFor(String what, long millis, Emulator.Condition condition) throws Exception {
        if (!Emulator.waitFor(condition, millis)) {
            throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
        }
    }

    // ---- the mod menu and the forms, with the phone's keys and the forms' commands ----

    private static void openModMenu() throws Exception {
        // Waits for the game screen and closes any open menu first, so the left soft key opens the
        // mod menu afresh.
        waitForGame();
        ModMenuJobsTest.closeMenu();
        Emulator.key(LEFT_SOFT);
        ModMenuJobsTest.waitForMenu();
    }

    private static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /**
     * A null name accepts any screen other than the game screen; otherwise the class name must be
     * that name in package game.
     */
    private static Displayable waitForForm(final String name) throws Exception {
        final Object game = Emulator.get("GameScreen", "instance");
        StandIn.waitFor("the form", new Emulator.Condition() {
            public boolean ready() {
                return current() != game && current() != null && (name == null || current().getClass().getName().equals("game." + name));
            }
        });
        return current();
    }

    private static void waitForGame() throws Exception {
        final Object game = Emulator.get("GameScreen", "instance");
        StandIn.waitFor("the game screen", new Emulator.Condition() {
            public boolean ready() {
                return current() == game;
            }
        });
    }

    /**
     * Gets the screen's commands through a reflective call and returns the first of the type, or
     * null when none has it.
     */
    private static Command command(Displayable screen, int type) throws Exception {
        Vector commands = (Vector) Emulator.call(screen, "getCommands", new Object[0]);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getCommandType() == type) {
                return c;
            }
        }
        return null;
    }

    /**
     * Delivers the command to the screen through the emulator's display access, as if the user had
     * chosen it.
     */
    private static void fire(Displayable screen, Command command) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, screen);
    }

    /** A player on its own connection: logs in as a guest, creates its hero and answers trades it is set to. */
    static final class Trader implements Runnable {
        private final Socket socket;
        private final Wire wire;
        final String name;
        /**
         * Volatile since the test thread and the reader thread share these flags.
         */
        volatile boolean autoTrade;
        volatile boolean tradeSeen;
        private boolean answered;

        Trader(String name) throws Exception {
            this.name = name;
            // The server's first frame is the key the wire uses for everything after it.
            socket = new Socket("127.0.0.1", StandIn.server.getPort());
            wire = new Wire(socket.getInputStream(), socket.getOutputStream());
            wire.useKey(wire.read());
            Thread reader = new Thread(this, "peer-" + name);
            // A daemon thread, so a reader blocked in read does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // The reader is already running before LOGIN and START are sent, so their replies are
            // consumed.
            send(new Message(Protocol.LOGIN).t("-1").t("").t(""));
            send(new Message(Protocol.START).t(name).i(0).i(1));
            // The constructor returns only once the server has the hero with a session.
            StandIn.waitFor("peer " + name + " in the world", new Emulator.Condition() {
                public boolean ready() {
                    World.Hero hero = hero();
                    return hero != null && hero.session != null;
                }
            });
        }

        World.Hero hero() {
            return StandIn.server.getWorld().hero(name);
        }

        void send(Message message) throws IOException {
            wire.write(message.command, message.payload());
        }

        public void run() {
            try {
                while (true) {
                    // Each frame is read whole; only EVENT frames are handled, and their first
                    // byte is read as the trade's open flag. A closed socket ends the loop with an
                    // IOException.
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(wire.read()));
                    if (wire.command == Protocol.EVENT) {
                        trade(in.readBoolean());
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }

        private void trade(boolean open) throws IOException {
            // A closing event clears answered, so the next trade is answered again.
            if (!open) {
                answered = false;
                return;
            }
            tradeSeen = true;
            // At most one answer per open trade: REQUEST_BUFFS with two zero bytes, then
            // CONFIRM_BUFFS.
            if (!autoTrade || answered) {
                return;
            }
            answered = true;
            send(new Message(Protocol.REQUEST_BUFFS).b(0).b(0));
            send(new Message(Protocol.CONFIRM_BUFFS));
        }

        /**
         * Closing the socket also ends the reader thread's blocking read.
         */
        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
