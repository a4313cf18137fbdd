package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.Protocol;
import server.World;

/**
 * Bot tasks J56-J61 and X6 stepping in the world against the stand-in game server, started from the mod
 * menu (left soft key, then its sub menus).
 * The server's state is chosen so that each task's run is short (a quest stage, a few items).
 */
public class BotTasksTest {
    private static final int OK = -5;
    private static final int LEFT_SOFT = -6;
    private static final int UP = -1;
    private static final int TOOLS = 1100068;
    private static final int TASKS = 1217;
    private World world;
    private World.Hero hero;

    @Before
    public void start() throws Exception {
        StandIn.start();
        StandIn.enterAsNewGuest("bot");
        world = StandIn.server.getWorld();
        hero = world.hero("bot");
    }

    @After
    public void stop() throws Exception {
        Emulator.set("BotController", "currentState", null);
        Emulator.call(Emulator.get("BotController", "instance"), "stop", new Object[0]);
        StandIn.stop();
    }

    /**
     * J56: the storyline quest from stage 7: take it in town, kill on map 71, answer the NPC fifteen times, hand it
     * in; stage 8: kill on map 26, choose the NPC's row, hand it in; at stage 9 the task stops.
     */
    @Test(timeout = 60000)
    public void storylinePartOneRunsStagesSevenAndEightToTheEnd() throws Exception {
        synchronized (world) {
            hero.questStage = 7;
        }
        openTask(1111);
        assertEquals("ActionTask", stateName());

        waitFor("stage 9 and the task's stop", 30000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.questStage == 9 && Emulator.get("BotController", "currentState") == null;
            }
        });
        assertEquals(9, StandIn.number(StandIn.self(), "questStage"));
        assertNull("the quest was handed in", hero.story);
        assertEquals(World.STORY_MAP, hero.map);
        assertTrue("a kill on map 71 and one on map 26", hero.kills >= 2);
    }

    /** J57: part two from stage 10: the quest sends the player to map 28 for monster type 5, then hands it in. */
    @Test(timeout = 60000)
    public void storylinePartTwoHuntsOnMapTwentyEightAndHandsIn() throws Exception {
        synchronized (world) {
            hero.questStage = 10;
        }
        openTask(1112);
        assertEquals("ActionState", stateName());

        waitFor("stage 11", 20000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.questStage == 11 && StandIn.number(StandIn.self(), "questStage") == 11;
            }
        });
        assertTrue("a type-5 monster of map 28 fell", hero.xp > 0);
    }

    /** J58: travel to map 20, get item 266 there, use it at object 20: item 267 and the task ends. */
    @Test(timeout = 60000)
    public void tutorialQuestTurnsItemTwoSixtySixIntoTwoSixtySeven() throws Exception {
        openTask(1113);
        assertEquals("TutorialQuest", stateName());

        waitFor("item 267 and the task's end", 20000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("BotController", "currentState") == null;
            }
        });
        assertTrue(((Integer) Emulator.call("Player", "getCount", new Object[] {Integer.valueOf(267)})).intValue() == 1);
        assertEquals(-1, ((Integer) Emulator.call(StandIn.self(), "indexOfItem", new Object[] {Integer.valueOf(266)})).intValue());
        assertEquals(20, hero.map);
    }

    /** J59: on map 24 at (365, 335) item 219 gathers item 220 until there are 150. */
    @Test(timeout = 60000)
    public void collectQuestGathersItemTwoTwentyToOneHundredFifty() throws Exception {
        world.stock("bot", 219, 1);
        world.stock("bot", 220, 130);
        waitFor("the items", 5000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return count(220) == 130;
            }
        });
        openTask(1114);
        assertEquals("CollectQuest", stateName());

        waitFor("150 of item 220 and the task's end", 20000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("BotController", "currentState") == null;
            }
        });
        assertEquals(150, count(220));
        assertEquals(24, hero.map);
        assertEquals(365, hero.x);
        assertEquals(335, hero.y);
    }

    /** J60: on map 42 the task picks object 347 at its spot until there are 99. */
    @Test(timeout = 60000)
    public void repeatQuestPicksObjectThreeFortySevenToNinetyNine() throws Exception {
        world.stock("bot", 347, 98);
        waitFor("the items", 5000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return count(347) == 98;
            }
        });
        openTask(1115);
        assertEquals("RepeatQuest", stateName());

        waitFor("99 of object 347 and the task's end", 20000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("BotController", "currentState") == null;
            }
        });
        assertEquals(99, count(347));
        assertEquals(42, hero.map);
    }

    /**
     * J61 and X6: the hunt of one monster type chosen from the mod menu's monster list kills slimes on the field;
     * at the hour and minute set in the scheduler form (153) it hands over to the event hunter, which at level 90
     * goes to map 157, kills there and picks the event token its kill drops.
     */
    @Test(timeout = 120000)
    public void tileActionHuntsItsTypeThenTheScheduledEventTakesOver() throws Exception {
        synchronized (world) {
            hero.level = 90;
        }
        travel(1);
        openMenu();
        pick(106, null);
        pick(108, Integer.valueOf(1));
        assertEquals("TileAction", stateName());
        assertEquals("the task's label names its monster", "slime", Emulator.get("BotController", "currentState").toString());
        final int wolves = alive(1, 2);
        waitFor("two kills", 15000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.kills >= 2;
            }
        });
        assertEquals("only slimes were hunted", wolves, alive(1, 2));
        assertEquals(90, StandIn.number(StandIn.self(), "stage"));

        waitFor("a minute with time left in it", 15000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return clock(Calendar.SECOND) < 50;
            }
        });
        Form form = (Form) SettingsFormsTest.open(153, "OptionsForm");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((TextField) form.get(1)).setString(String.valueOf(clock(Calendar.HOUR_OF_DAY)));
        ((TextField) form.get(2)).setString(String.valueOf(clock(Calendar.MINUTE)));
        SettingsFormsTest.save(form);
        waitFor("the event hunter with the token on map 157", 25000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return "BattleScheduler".equals(stateName()) && hero.map == 157 && count(World.EVENT_TOKEN) >= 1;
            }
        });
        assertTrue(StandIn.server.sessions().get(0).received(Protocol.SELECT_TARGET) >= 1);
    }

    static void openTask(int code) throws Exception {
        openMenu();
        pick(TOOLS, null);
        pick(TASKS, null);
        pick(code, null);
        StandIn.waitFor("the task " + code, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("BotController", "currentState") != null;
            }
        });
    }

    static void travel(final int map) throws Exception {
        Emulator.call(Emulator.call("NetworkClient", "getInstance", new Object[0]), "spawn",
            new Object[] {Integer.valueOf(map), Integer.valueOf(0), Integer.valueOf(0)});
        StandIn.waitFor("map " + map, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number("Config", "currentMap") == map;
            }
        });
    }

    static String stateName() throws Exception {
        Object state = Emulator.get("BotController", "currentState");
        return state == null ? "" : state.getClass().getName().substring("game.".length());
    }

    /** A field of the clock the event scheduler reads (BattleScheduler.getCalendarField: its time zone). */
    private static int clock(int field) throws Exception {
        return Calendar.getInstance(TimeZone.getTimeZone((String) Emulator.get("BattleScheduler", "timeZoneId"))).get(field);
    }

    private static int count(int itemId) throws Exception {
        return ((Integer) Emulator.call("Player", "getCount", new Object[] {Integer.valueOf(itemId)})).intValue();
    }

    private int alive(int mapId, int type) {
        synchronized (world) {
            int count = 0;
            for (World.Monster monster : world.mapDef(mapId).monsters) {
                if (monster.type.id == type && monster.respawnAt == 0) {
                    count++;
                }
            }
            return count;
        }
    }

    static void waitForMenu() throws Exception {
        StandIn.waitFor("a menu", MENU_OPEN);
    }

    private static final Emulator.Condition MENU_OPEN = new Emulator.Condition() {
        public boolean ready() throws Exception {
            return ((Boolean) StandIn.get(StandIn.screen("shopPanel"), "active")).booleanValue();
        }
    };

    /** The left soft key opens the menu; a press that lands while the frame clears its keys is lost, so press again. */
    static void openMenu() throws Exception {
        for (int tries = 0; tries < 2; tries++) {
            StandIn.press(LEFT_SOFT);
            StandIn.release(LEFT_SOFT);
            if (Emulator.waitFor(MENU_OPEN, 5000)) {
                return;
            }
        }
        waitForMenu();
    }

    /** Moves along the open menu to the item with this action code (and, where given, ShopItem flags) and picks it. */
    static void pick(int code, Integer flags) throws Exception {
        waitForMenu();
        Object panel = StandIn.screen("shopPanel");
        Vector items = (Vector) StandIn.get(panel, "menuItems");
        int index = -1;
        for (int i = 0; i < items.size() && index < 0; i++) {
            Object button = items.elementAt(i);
            if (StandIn.number(button, "actionCode") == code
                    && (flags == null || StandIn.number(StandIn.get(button, "data"), "flags") == flags.intValue())) {
                index = i;
            }
        }
        assertTrue("menu item " + code + " shown", index >= 0);
        for (int i = 0; i < items.size() * 2 && StandIn.number(panel, "selectedIndex") != index; i++) {
            int at = StandIn.number(panel, "selectedIndex");
            Emulator.key(at >= 0 && at > index && at - index < items.size() / 2 ? UP : StandIn.DOWN);
        }
        assertEquals(index, StandIn.number(panel, "selectedIndex"));
        Emulator.key(OK);
    }

    static void waitFor(String what, long millis, Emulator.Condition condition) throws Exception {
        if (!Emulator.waitFor(condition, millis)) {
            throw new AssertionError("timed out waiting for " + what + " (state " + stateName() + ", map "
                + StandIn.number("Config", "currentMap") + ")");
        }
    }
}
