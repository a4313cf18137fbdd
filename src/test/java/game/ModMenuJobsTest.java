/*
 * Drives the client only through Emulator key presses and by reading and writing its fields by
 * class and field name, then checks both sides: client fields through Emulator and StandIn, and
 * the server's view through the World hero and the Session's per-command receive counts. The hero
 * and session are looked up once and shared by every test; t07 and t12 take counts as differences
 * from values read at their start. Private helpers do all menu work: open a menu, find an item by
 * its action code, walk the cursor to it and press select, or fill the text dialog. Each helper
 * waits for the client's reaction before returning.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.Protocol;
import server.Session;
import server.World;

/**
 * The mod menu jobs J31-J44 (MenuController.handleCommand) in one world session against the stand-in game
 * server: the menus open from the world screen's soft keys and key 0 and are walked with the phone's keys.
 * The jobs run in name order; the bag's potions carry from J38 to J37. Last, J24's invite from the context menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModMenuJobsTest {
    /**
     * Key codes handed to Emulator.key: the negative values are the soft, fire and arrow keys as
     * named here, and 8 is the ASCII backspace used to clear the text field.
     */
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    private static final int FIRE = -5;
    private static final int RIGHT = -4;
    private static final int LEFT = -3;
    private static final int BACKSPACE = 8;
    /**
     * Action codes of the mod menu in display order. t01 compares every code, while openModMenu
     * checks only the length, so adding or removing an item means updating this array.
     */
    private static final int[] MAIN_MENU = {106, 114, 159, 153, 136, 119, 118, 140, 141, 151, 152, 121, 122, 123, 135, 124, 125, 126, 1100068};

    /**
     * Server-side hero of the guest "modder" and its session, fetched once in enterTheWorld; the
     * session is the first in the server's list, which assumes the guest is the only connection at
     * that point.
     */
    private static World.Hero hero;
    private static Session session;

    @BeforeClass
    public static void enterTheWorld() throws Exception {
        StandIn.start();
        StandIn.enterAsNewGuest("modder");
        hero = StandIn.server.getWorld().hero("modder");
        session = StandIn.server.sessions().get(0);
    }

    @AfterClass
    public static void leave() throws Exception {
        StandIn.stop();
    }

    /** Each job starts on the bare world screen: no dialog, no menu, no open container. */
    @Before
    public void bareWorldScreen() throws Exception {
        // Clearing these three fields directly, not with keys, resets whatever a failed earlier
        // test left behind, so one failure does not leave a menu or dialog open for the next test.
        Emulator.set("MainCanvas", "currentOverlay", null);
        Emulator.set(panel(), "active", Boolean.FALSE);
        Emulator.set("Game", "items", null);
        // The short pause lets the client settle before the test's first key press.
        Thread.sleep(100);
    }

    /**
     * Walks the menu tree: the mod menu, the submenu under 1100068 with its three entries, the
     * ones under 127 and 1217, and the settings menu (1100068 then 1272) with its submenus 157 and
     * 158. Each choose replaces the item list, so the next codes() reads the submenu.
     */
    @Test(timeout = 60000)
    public void t01_j31_opensTheModMenusFromTheWorldScreen() throws Exception {
        openModMenu();
        assertArrayEquals(MAIN_MENU, codes());
        // Item 151's label shows the current minWaitTime, read here before t09 changes it.
        assertEquals(String.valueOf(StandIn.get("BotController", "minWaitTime")), label(151));
        choose(1100068);
        assertArrayEquals(new int[] {127, 1217, 1272}, codes());
        choose(127);
        assertArrayEquals(new int[] {128, 154, 129, 130, 139, 138}, codes());

        openModMenu();
        choose(1100068);
        choose(1217);
        assertArrayEquals(new int[] {1111, 1112, 1113, 1114, 1115, 110020}, codes());

        openSettingsMenu();
        assertArrayEquals(new int[] {158, 150, 156, 157, 1514, 1515, 1516, 1517}, codes());
        // Likewise, item 150's label shows sessionLimit.
        assertEquals(String.valueOf(StandIn.get("MenuController", "sessionLimit")), label(150));
        choose(157);
        assertArrayEquals(new int[] {1571, 1572, 1573}, codes());
        openSettingsMenu();
        choose(158);
        assertArrayEquals(new int[] {1574, 1575}, codes());
    }

    /**
     * Under 106 the list starts with 107 and each target entry is 108, found by its label. While a
     * task runs, the mod menu's first item is 103, which stops it; afterwards 106 is back in first
     * place.
     */
    @Test(timeout = 60000)
    public void t02_j32_startsAndStopsAHuntFromTheTargetList() throws Exception {
        openModMenu();
        choose(106);
        assertEquals(107, codes()[0]);
        int wolf = indexOfLabel("wolf");
        assertEquals(108, codes()[wolf]);
        chooseAt(wolf);
        // The task is set asynchronously, so the test polls until currentState holds a TileAction
        // rather than reading it at once.
        StandIn.waitFor("the hunt task", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.type("TileAction").isInstance(Emulator.get("BotController", "currentState"));
            }
        });
        Object task = Emulator.get("BotController", "currentState");
        // The running task is expected to carry index 2 and, in posX, the current map number.
        assertEquals(2, StandIn.number(task, "index"));
        assertEquals(StandIn.number("Config", "currentMap"), StandIn.number(task, "posX"));

        openModMenu();
        assertEquals(103, codes()[0]);
        choose(103);
        StandIn.waitFor("the task stopped", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("BotController", "currentState") == null;
            }
        });
        openModMenu();
        assertEquals(106, codes()[0]);
    }

    /**
     * Choosing "elder" under 114 moves the server hero onto the NPC's tile and opens its talk menu
     * on the client.
     */
    @Test(timeout = 60000)
    public void t03_j33_travelsToAnNpcFromTheDirectory() throws Exception {
        openModMenu();
        choose(114);
        int index = indexOfLabel("elder");
        assertEquals(115, codes()[index]);
        // The item's data object is taken before choosing, because choosing replaces the menu's
        // item list.
        final Object elder = Emulator.get(items().elementAt(index), "data");
        chooseAt(index);
        StandIn.waitFor("the talk with the elder", new Emulator.Condition() {
            public boolean ready() throws Exception {
                // Ready once the server hero talks to the NPC with def 1 and the client shows a
                // menu whose first code is Protocol.ACTION_OPTION.
                return hero.talkingTo != null && hero.talkingTo.def == 1 && active() && codes()[0] == Protocol.ACTION_OPTION;
            }
        });
        assertEquals(hero.talkingTo.x, hero.x);
        assertEquals(hero.talkingTo.y, hero.y);
        assertEquals(StandIn.number(elder, "posX"), StandIn.number(StandIn.self(), "posX"));
        // That talk menu holds exactly two items.
        assertEquals(2, items().size());
    }

    /**
     * From the context menu (key 0), item 99 reaches the shop and item 120 the NPC with def 2.
     */
    @Test(timeout = 60000)
    public void t04_j34_goesToTheServiceNpcsAndUsesThem() throws Exception {
        openContextMenu();
        choose(99);
        StandIn.waitFor("the shop opened", new Emulator.Condition() {
            public boolean ready() throws Exception {
                Object[] goods = (Object[]) Emulator.get("Game", "items");
                return hero.shopOpen && goods != null && goods.length == 3;
            }
        });
        // World-screen state 4 goes with the open shop; t14 relies on the same value.
        assertEquals(4, StandIn.number(Emulator.get("Game", "worldScreen"), "currentState"));
        assertEquals(hero.x, StandIn.number(Emulator.call("Game", "findUnit", new Object[] {Integer.valueOf(5)}), "posX"));

        openContextMenu();
        choose(120);
        StandIn.waitFor("the gate's menu", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.talkingTo != null && hero.talkingTo.def == 2 && active() && items().size() == 3;
            }
        });
        assertEquals(hero.talkingTo.x, hero.x);
        // The count is absolute, not a difference, so it includes every FLEE this session sent
        // before.
        assertEquals(1, session.received(Protocol.FLEE));
    }

    @Test(timeout = 60000)
    public void t05_j35_followsTheSelectedUnit() throws Exception {
        final Object self = StandIn.self();
        Object target = null;
        // Presses '#' up to four times until a target is selected whose posX differs from the
        // hero's own, since the later position checks would otherwise pass without any move; the
        // assertion after the loop fails if four presses were not enough.
        for (int i = 0; i < 4 && (target == null || StandIn.number(target, "posX") == StandIn.number(self, "posX")); i++) {
            Emulator.key('#');
            target = Emulator.get("Game", "target");
        }
        assertTrue(StandIn.number(target, "posX") != StandIn.number(self, "posX"));
        // Key 0 with a unit selected opens a menu whose first item is 137.
        Emulator.key('0');
        waitForMenu();
        assertEquals(137, codes()[0]);
        choose(137);
        final Object unit = target;
        StandIn.waitFor("the hero beside the unit", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.x == StandIn.number(unit, "posX") && hero.y == StandIn.number(unit, "posY");
            }
        });
        assertEquals(StandIn.number(unit, "posX"), StandIn.number(self, "posX"));
        // After arriving, the client's self still holds that same unit object as its target.
        assertSame(unit, StandIn.get(self, "target"));
    }

    /** J36, and J30 with it: each change of a list saves the bot state record, which holds the ignore list. */
    @Test(timeout = 120000)
    public void t06_j36_keepsTheItemFilterLists() throws Exception {
        // Type 1, named potion here, is added to or removed from BotController's short lists: 145
        // and 1193 add it to priorityTypes and 1191 removes it; 147 and 110 add it to ignoredTypes
        // and 148 and 1181 remove it; 143 adds it to trackedTypes and 109 removes it. Each wait
        // confirms a step before the next menu opens.
        final int potion = 1;
        openSlotMenu();
        // The slot menu's 17 codes in display order.
        assertArrayEquals(new int[] {131, 143, 144, 145, 146, 147, 148, 109, 110, 111, 149, 1181, 1182, 1183, 1191, 1192, 1193}, codes());
        choose(145);
        waitForList("priorityTypes", potion, true);
        openSlotMenu();
        choose(147);
        waitForList("ignoredTypes", potion, true);
        StandIn.waitFor("the ignore list in the bot state record", new Emulator.Condition() {
            public boolean ready() throws Exception {
                byte[] record = (byte[]) Emulator.call("RecordStorage", "loadRecord", new Object[] {Emulator.get("GameHelper", "settingsKey")});
                // The record must hold at least 56 bytes: the 50 skipped, a 4-byte int and a
                // 2-byte short. A shorter or missing record means the save has not happened yet,
                // so polling goes on.
                if (record == null || record.length < 56) {
                    return false;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                in.skipBytes(50);
                // The int at offset 50 must be 1 and the short after it the potion type, matching
                // an ignore list with that single entry.
                return in.readInt() == 1 && in.readShort() == potion;
            }
        });
        openSlotMenu();
        choose(143);
        waitForList("trackedTypes", potion, true);
        openSlotMenu();
        choose(148);
        waitForList("ignoredTypes", potion, false);
        openSlotMenu();
        choose(109);
        waitForList("trackedTypes", potion, false);
        openSlotMenu();
        choose(110);
        waitForList("ignoredTypes", potion, true);
        openSlotMenu();
        choose(1181);
        waitForList("ignoredTypes", potion, false);
        openSlotMenu();
        choose(1191);
        waitForList("priorityTypes", potion, false);
        openSlotMenu();
        choose(1193);
        waitForList("priorityTypes", potion, true);
    }

    /**
     * Item 149 asks for a count. Entering 2 must send two REQUEST_BUFF messages and add two to the
     * first bag slot, costing 20 gold in all, i.e. 10 per request.
     */
    @Test(timeout = 60000)
    public void t07_j38_requestsWithTheSelectedItemNTimes() throws Exception {
        final int gold = hero.gold;
        final int potions = hero.bag[0].count;
        openSlotMenu();
        choose(149);
        enter("2");
        StandIn.waitFor("two more potions", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.bag[0].count == potions + 2 && session.received(Protocol.REQUEST_BUFF) == 2;
            }
        });
        // bonusLevel keeps the entered count.
        assertEquals(2, StandIn.number("MenuController", "bonusLevel"));
        assertEquals(gold - 20, hero.gold);
        StandIn.waitFor("the bag on the client", new Emulator.Condition() {
            public boolean ready() throws Exception {
                // The client's bag lags behind the server. Its first slot's speed field holds the
                // stack count, so it must reach the server's new count.
                return StandIn.number(bag()[0], "speed") == potions + 2;
            }
        });
    }

    @Test(timeout = 60000)
    public void t08_j37_repeatsTheSelectedItemsAction() throws Exception {
        final int potions = hero.bag[0].count;
        // Needs more than one potion, left over from t07, so the repeat is tested over several
        // uses.
        assertTrue(potions > 1);
        openSlotMenu();
        choose(111);
        StandIn.waitFor("every potion used", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.bag[0] == null && bag()[0] == null;
            }
        });
        // The pause lets any extra SEND_ACTION arrive after the slot empties, so the check sees
        // one message per potion and an overrun would show.
        Thread.sleep(300);
        assertEquals(potions, session.received(Protocol.SEND_ACTION));
    }

    /**
     * 121 sets primaryThreshold. 151 sets minWaitTime, which is also saved as text under the key
     * in keyMinWait and shown as item 151's label. 150 in the settings menu sets sessionLimit.
     */
    @Test(timeout = 60000)
    public void t09_j39_setsNumericBotParameters() throws Exception {
        openModMenu();
        choose(121);
        enter("7");
        // enter returns only after the dialog has closed, so the new value can be read at once.
        assertEquals(7, StandIn.number("BotController", "primaryThreshold"));

        openModMenu();
        choose(151);
        enter("1500");
        assertEquals(1500, StandIn.number("BotController", "minWaitTime"));
        assertEquals("1500", record("keyMinWait"));
        openModMenu();
        assertEquals("1500", label(151));

        openSettingsMenu();
        choose(150);
        enter("250");
        assertEquals(250, StandIn.number("MenuController", "sessionLimit"));
    }

    /**
     * Each switch flips when chosen. The byte saved under its key is 1 when the switch is now on
     * and -1 when off, so the expected byte follows from the value read before the flip.
     */
    @Test(timeout = 60000)
    public void t10_j40_togglesTheBotSwitches() throws Exception {
        boolean before = flag("flagC");
        openModMenu();
        choose(123);
        waitForFlag("flagC", !before);
        assertEquals(before ? -1 : 1, byteRecord("keyFlagC"));

        before = flag("flagK");
        openModMenu();
        choose(136);
        waitForFlag("flagK", !before);
        assertEquals(before ? -1 : 1, byteRecord("keyFlagK"));

        before = flag("flagH");
        openModMenu();
        choose(125);
        waitForFlag("flagH", !before);
        assertEquals(before ? -1 : 1, byteRecord("keyFlagH"));

        before = flag("routeFlag");
        openSettingsMenu();
        choose(156);
        waitForFlag("routeFlag", !before);
        assertEquals(before ? -1 : 1, byteRecord("keyRoute"));

        openModMenu();
        choose(124);
        waitForFlag("flagB", true);
        // Item 124 turns flagB on and then opens a text dialog whose comma-separated numbers
        // BotController returns with getIntsAsString.
        enter("3,5");
        assertEquals("3,5", Emulator.call("BotController", "getIntsAsString", new Object[0]));
    }

    @Test(timeout = 60000)
    public void t11_j41_keepsTheModeAndLevel() throws Exception {
        // 1572 under 157 sets displayMode 1, saves "1" under keyMode and puts up an overlay, which
        // the fire key then dismisses.
        openSettingsMenu();
        choose(157);
        choose(1572);
        StandIn.waitFor("the mode stored", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number("BotController", "displayMode") == 1 && Emulator.get("MainCanvas", "currentOverlay") != null;
            }
        });
        assertEquals("1", record("keyMode"));
        Emulator.key(FIRE);
        assertNull(Emulator.get("MainCanvas", "currentOverlay"));

        openSettingsMenu();
        choose(158);
        // 1575 under 158 takes a level; after 40 is entered it is saved and shown as the item's
        // label.
        choose(1575);
        enter("40");
        assertEquals(40, StandIn.number("BotController", "level"));
        assertEquals("40", record("keyLevel"));
        openSettingsMenu();
        choose(158);
        assertEquals("40", label(1575));
        choose(1575);
        // enter("") clears the field and confirms it empty.
        enter("");
        assertEquals("an empty level keeps the last one", 40, StandIn.number("BotController", "level"));
    }

    @Test(timeout = 60000)
    public void t12_j42_repeatsTheSessionCommandNTimes() throws Exception {
        // Counts are read first because earlier tests also sent these commands.
        final int commands = session.received(Protocol.SEND_COMMAND);
        final int refreshes = session.received(Protocol.REFRESH);
        openSettingsMenu();
        choose(158);
        choose(1574);
        enter("3");
        assertEquals(3, StandIn.number("BotController", "sessionCount"));
        // Three rounds must add four SEND_COMMAND and three REFRESH messages.
        StandIn.waitFor("three rounds on the server", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return session.received(Protocol.SEND_COMMAND) == commands + 4 && session.received(Protocol.REFRESH) == refreshes + 3;
            }
        });
    }

    @Test(timeout = 60000)
    public void t13_j43_choosesTuningPresets() throws Exception {
        // Each call opens a preset group from the settings menu, checks its consecutive ids and
        // picks one; the four Player values below are read after all four picks.
        preset(1514, 15140, 15146, 15143);
        preset(1515, 15150, 15154, 15152);
        preset(1516, 15161, 15167, 15165);
        preset(1517, 15174, 15179, 15177);
        assertEquals(30, StandIn.number("Player", "delaySetting"));
        assertEquals(30, StandIn.number("Player", "timeLimit"));
        assertEquals(5, StandIn.number("Player", "livesCount"));
        assertEquals(8, StandIn.number("Player", "difficulty"));
    }

    @Test(timeout = 60000)
    public void t14_j44_runsTheRemainingModCommands() throws Exception {
        // 118 sets upgradeRequested, and the state it keeps must differ from the shop's state 4,
        // opened afterwards. 119 then sets downgradeRequested and leaves savedState at 4. Next,
        // the world screen's right soft menu offers 155 for the chat dialog, and 110020 under 1217
        // clears a task started from the target list.
        final Object world = Emulator.get("Game", "worldScreen");
        openModMenu();
        choose(118);
        waitForFlag("MenuController", "upgradeRequested", true);
        openContextMenu();
        choose(99);
        StandIn.waitFor("the shop opened", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number(world, "currentState") == 4 && Emulator.get("Game", "items") != null;
            }
        });
        assertTrue("the state 118 kept is not the shop's", StandIn.number(world, "savedState") != 4);
        openModMenu();
        choose(119);
        waitForFlag("MenuController", "downgradeRequested", true);
        assertEquals(4, StandIn.number(world, "savedState"));

        // The open menu must be closed first, because the right soft key inside a menu closes it
        // rather than opening the world screen's right menu.
        closeMenu();
        Emulator.key(RIGHT_SOFT);
        waitForMenu();
        choose(155);
        StandIn.waitFor("the chat dialog", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("MainCanvas", "currentOverlay") == Emulator.get("MainCanvas", "textDialog");
            }
        });
        Emulator.set("MainCanvas", "currentOverlay", null);
        openModMenu();
        choose(106);
        // Picks the second entry of the target list, the first after 107, just to get a running
        // task.
        chooseAt(1);
        StandIn.waitFor("a task", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("BotController", "currentState") != null;
            }
        });
        openModMenu();
        choose(1100068);
        choose(1217);
        choose(110020);
        StandIn.waitFor("the tasks reset", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("BotController", "currentState") == null;
            }
        });
    }

    @Test(timeout = 60000)
    public void t15_j24_invitesTheSelectedPlayer() throws Exception {
        // A second player "friend" joins on its own connection. It is closed in finally, so a
        // failing wait does not leave it online for later code.
        Peer friend = new Peer("friend");
        try {
            StandIn.waitFor("the friend on the map", new Emulator.Condition() {
                public boolean ready() throws Exception {
                    return Emulator.call("Game", "findByName", new Object[] {"friend"}) != null;
                }
            });
            // Presses '#' up to 20 times until the client's target is the unit named friend.
            for (int i = 0; i < 20 && (Emulator.get("Game", "target") == null || !"friend".equals(StandIn.get(Emulator.get("Game", "target"), "name"))); i++) {
                Emulator.key('#');
            }
            openContextMenu();
            // With a player selected, the context menu's second item is 88812, which must make the
            // server mark the friend's hero as invited by this test's hero.
            assertEquals(88812, codes()[1]);
            choose(88812);
            final World.Hero invited = StandIn.server.getWorld().hero("friend");
            StandIn.waitFor("the invite at the friend", new Emulator.Condition() {
                public boolean ready() throws Exception {
                    return invited.invitedBy == hero;
                }
            });
        } finally {
            friend.close();
        }
    }

    // ---- the phone's keys on the world screen and its menus ----

    static Object panel() throws Exception {
        // Every menu in this test lives on shopPanel; its active flag, menuItems vector and
        // selectedIndex are what the helpers read.
        return Emulator.get("MainCanvas", "shopPanel");
    }

    static boolean active() throws Exception {
        return ((Boolean) Emulator.get(panel(), "active")).booleanValue();
    }

    static Vector items() throws Exception {
        return (Vector) Emulator.get(panel(), "menuItems");
    }

    private static int[] codes() throws Exception {
        // items() is fetched once, so the array reflects one list even if the client replaces it
        // meanwhile.
        Vector items = items();
        int[] codes = new int[items.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = StandIn.number(items.elementAt(i), "actionCode");
        }
        return codes;
    }

    private static String label(int code) throws Exception {
        return (String) StandIn.get(items().elementAt(indexOf(code)), "label");
    }

    private static int indexOf(int code) throws Exception {
        int[] codes = codes();
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return i;
            }
        }
        // Returns -1 when the code is absent. choose turns that into a failed assertion, while
        // label would fail on elementAt(-1).
        return -1;
    }

    private static int indexOfLabel(String label) throws Exception {
        Vector items = items();
        for (int i = 0; i < items.size(); i++) {
            if (label.equals(StandIn.get(items.elementAt(i), "label"))) {
                return i;
            }
        }
        // Unlike indexOf, this fails at once and names the missing label.
        throw new AssertionError("no item " + label);
    }

    static void waitForMenu() throws Exception {
        StandIn.waitFor("a menu", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return active() && items() != null;
            }
        });
    }

    /** Closes a menu left open (right soft key). */
    static void closeMenu() throws Exception {
        if (active()) {
            Emulator.key(RIGHT_SOFT);
            StandIn.waitFor("the menu closed", new Emulator.Condition() {
                public boolean ready() throws Exception {
                    return !active();
                }
            });
        }
    }

    /** Closes a menu left open, then opens the mod menu (left soft key). */
    private static void openModMenu() throws Exception {
        closeMenu();
        Emulator.key(LEFT_SOFT);
        waitForMenu();
        // Only the count is checked, so this also accepts the menu while a task runs and its first
        // code changes (t02).
        assertEquals(MAIN_MENU.length, items().size());
    }

    private static void openSettingsMenu() throws Exception {
        openModMenu();
        choose(1100068);
        choose(1272);
    }

    /** Opens a preset group's menu from the settings menu and picks one of its ids. */
    private static void preset(int group, int first, int last, int choice) throws Exception {
        openSettingsMenu();
        choose(group);
        // For group 1514 with first 15140 and last 15146 this builds seven ids, 15140 to 15146,
        // which must match the menu in order.
        int[] ids = new int[last - first + 1];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = first + i;
        }
        assertArrayEquals(ids, codes());
        choose(choice);
    }

    private static void openContextMenu() throws Exception {
        closeMenu();
        Emulator.key('0');
        waitForMenu();
    }

    private static void openSlotMenu() throws Exception {
        openContextMenu();
        // The second wait is needed because chooseAt returns as soon as the panel turns inactive
        // or drops the old list, which may be before the slot menu is set.
        choose(12012);
        waitForMenu();
    }

    static void choose(int code) throws Exception {
        int index = indexOf(code);
        assertTrue("no item " + code, index >= 0);
        chooseAt(index);
    }

    /** Moves the menu's cursor the short way onto the item (arrow keys) and selects it (left soft key). */
    static void chooseAt(int index) throws Exception {
        final Object panel = panel();
        int size = items().size();
        // At most 40 steps; the assertion after the loop fails if the cursor never lands on the
        // item.
        for (int i = 0; i < 40 && StandIn.number(panel, "selectedIndex") != index; i++) {
            int selected = StandIn.number(panel, "selectedIndex");
            // On a wrapping list, (selected - index + size) % size counts left presses and (index
            // - selected + size) % size right presses. For example, with size 19, selected 0 and
            // index 17 that is 2 left versus 17 right, so LEFT. With no selection (negative), it
            // presses RIGHT.
            Emulator.key(selected >= 0 && (selected - index + size) % size < (index - selected + size) % size ? LEFT : RIGHT);
        }
        assertEquals(index, StandIn.number(panel, "selectedIndex"));
        // The vector reference is kept because a submenu replaces it with a new object, so the
        // identity check below sees the change even when the new list has the same size.
        final Vector before = items();
        Emulator.key(LEFT_SOFT);
        StandIn.waitFor("the choice taken", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return !active() || items() != before;
            }
        });
        // The pause lets the client finish handling the choice before the next key.
        Thread.sleep(200);
    }

    /** Types a value into the open text dialog in place of what it shows, and confirms it. */
    private static void enter(String text) throws Exception {
        StandIn.waitFor("the text dialog", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("MainCanvas", "currentOverlay") == Emulator.get("MainCanvas", "textDialog");
            }
        });
        Object field = Emulator.get(Emulator.get("MainCanvas", "textDialog"), "field");
        // Clears with at most 20 backspaces, so a longer text makes the assertion below fail.
        for (int i = 0; i < 20 && ((String) Emulator.call(field, "getText", new Object[0])).length() > 0; i++) {
            Emulator.key(BACKSPACE);
        }
        StandIn.type(text);
        assertEquals(text, Emulator.call(field, "getText", new Object[0]));
        Emulator.key(FIRE);
        StandIn.waitFor("the dialog closed", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("MainCanvas", "currentOverlay") == null;
            }
        });
    }

    private static Object[] bag() throws Exception {
        // The client self's inventory array, whose slots are null when empty.
        return (Object[]) StandIn.get(StandIn.self(), "inventory");
    }

    private static boolean contains(String list, int value) throws Exception {
        // A linear scan of the named short[] field on BotController; each entry is widened to int
        // before comparing.
        short[] values = (short[]) Emulator.get("BotController", list);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    private static void waitForList(final String list, final int value, final boolean present) throws Exception {
        StandIn.waitFor(list + (present ? " with " : " without ") + value, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return contains(list, value) == present;
            }
        });
    }

    private static boolean flag(String name) throws Exception {
        return ((Boolean) Emulator.get("BotController", name)).booleanValue();
    }

    private static void waitForFlag(String name, boolean value) throws Exception {
        waitForFlag("BotController", name, value);
    }

    private static void waitForFlag(final String holder, final String name, final boolean value) throws Exception {
        StandIn.waitFor(name + " " + value, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return ((Boolean) Emulator.get(holder, name)).booleanValue() == value;
            }
        });
    }

    /** The RMS text under the record key MenuController keeps in this field (hidden keys are ""). */
    private static String record(String keyField) throws Exception {
        return (String) Emulator.call("RecordStorage", "readText", new Object[] {Emulator.get("MenuController", keyField)});
    }

    private static int byteRecord(String keyField) throws Exception {
        // Reads one byte under the key named by the MenuController field and returns it as an int;
        // the toggles in t10 store 1 or -1 there.
        return ((Integer) Emulator.call("RecordStorage", "readByte", new Object[] {Emulator.get("MenuController", keyField)})).intValue();
    }

    /**
     * Compares through Arrays.toString so a failure message prints both arrays in full; this local
     * method is used instead of JUnit's int-array variant, which is not imported.
     */
    private static void assertArrayEquals(int[] expected, int[] actual) {
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(actual));
    }
}
