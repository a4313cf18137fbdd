package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import server.Protocol;
import server.Session;
import server.World;

/**
 * Jobs whose run waited on a request the stand-in game server dropped or answered with a fixed reply, or on a
 * message it never sent (J27, J28, J57, J63, X6): each test takes the job's path and shows the state change
 * from the server that ends the wait.
 */
public class StandInRequestsTest {
    private static final int LEFT_SOFT = -6;
    private World world;
    private World.Hero hero;

    @After
    public void stop() throws Exception {
        Emulator.set("BotController", "currentState", null);
        Emulator.call(Emulator.get("BotController", "instance"), "stop", new Object[0]);
        StandIn.stop();
    }

    /** J28: a skill's effect has no local animation: its layout (and image) are asked of the server until they come. */
    @Test(timeout = 60000)
    public void skillEffectDownloadsItsAnimation() throws Exception {
        enter("anim1");
        Emulator.key('1');

        StandIn.waitFor("the effect's layout and image", new Emulator.Condition() {
            public boolean ready() throws Exception {
                Object sprite = ((java.util.Hashtable) StandIn.get("Animation", "spriteCache")).get("1");
                Object image = ((java.util.Hashtable) StandIn.get("Animation", "imageCache")).get("1");
                return sprite != null && StandIn.get(sprite, "sequence") != null && image != null && StandIn.get(image, "image") != null;
            }
        });
        assertNotNull("the image is kept", Emulator.call("RecordStorage", "loadRecord", new Object[] {"1"}));
        int asked = session().received(Protocol.REQUEST);
        assertTrue(asked >= 1);
        Thread.sleep(3500);
        assertEquals("no more asking", asked, session().received(Protocol.REQUEST));
    }

    /**
     * J57: stage 13 for an odd class: at the quest NPC with energy for ten steps of speed the task buys them; with
     * the energy spent, the NPC ferries it to map 56, where it hunts, then it hands the quest in.
     */
    @Test(timeout = 60000)
    public void storylinePartTwoBuysSpeedThenTakesTheFerry() throws Exception {
        enter("bot");
        synchronized (world) {
            hero.classId = 1;
            hero.level = 30;
            hero.energy = 3300;
            hero.questStage = 13;
        }
        world.setHp(hero, hero.maxHp);
        StandIn.waitFor("the energy", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number(StandIn.self(), "energy") == 3300;
            }
        });
        BotTasksTest.openTask(1112);

        BotTasksTest.waitFor("stage 14", 30000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.questStage == 14 && StandIn.number(StandIn.self(), "questStage") == 14;
            }
        });
        assertEquals(3300 - 10 * World.ENERGY_STEP, hero.energy);
        assertEquals(hero.energy, StandIn.number(StandIn.self(), "energy"));
        assertTrue(session().received(Protocol.SEND_REQUEST) >= 1);
        assertTrue(session().received(Protocol.SEND_MOVE) >= 1);
        assertTrue("a kill on map 56", hero.kills >= 1);
    }

    /** J63: with five or fewer bag slots free the task casts away the ignored items first, then summons and kills. */
    @Test(timeout = 60000)
    public void attackActionCastsAwayIgnoredItemsThenSummons() throws Exception {
        enter("bot");
        world.stock("bot", World.SUMMON_ITEM, 2);
        for (int i = 0; i < 15; i++) {
            world.stock("bot", 5, 1);
        }
        BotTasksTest.waitFor("the items", 5000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return count(5) == 15 && count(World.SUMMON_ITEM) == 2;
            }
        });
        Emulator.set("BotController", "ignoredTypes", new short[] {5});
        Object task = Emulator.type("AttackAction").newInstance();
        Emulator.call(task, "configure", new Object[] {Integer.valueOf(World.SUMMON_ITEM), Integer.valueOf(0)});
        Emulator.set("AttackAction", "targetType", Integer.valueOf(1));
        Emulator.call("BotController", "pushState", new Object[] {task});

        BotTasksTest.waitFor("the task's end", 30000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("BotController", "currentState") == null;
            }
        });
        assertEquals(0, count(5));
        assertTrue(session().received(Protocol.SEND_CAST) >= 15);
        assertEquals(0, count(World.SUMMON_ITEM));
        assertTrue("the summoned slime was killed", hero.kills >= 1);
    }

    /** X6: at level 90 the event hunter goes to map 157, kills there and picks the event token it drops. */
    @Test(timeout = 60000)
    public void eventHunterPicksTheTokenItsKillDrops() throws Exception {
        enter("bot");
        synchronized (world) {
            hero.level = 90;
        }
        BotTasksTest.travel(1);
        StandIn.press(LEFT_SOFT);
        StandIn.release(LEFT_SOFT);
        BotTasksTest.pick(106, null);
        BotTasksTest.pick(108, Integer.valueOf(1));
        assertEquals("TileAction", BotTasksTest.stateName());

        Emulator.set("OptionsForm", "optionB", Boolean.TRUE);
        BotTasksTest.waitFor("the event hunter", 15000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                if ("BattleScheduler".equals(BotTasksTest.stateName())) {
                    return true;
                }
                Emulator.set("OptionsForm", "settingOne", Emulator.call("BattleScheduler", "getCalendarField", new Object[] {Integer.valueOf(11)}));
                Emulator.set("OptionsForm", "settingTwo", Emulator.call("BattleScheduler", "getCalendarField", new Object[] {Integer.valueOf(12)}));
                return false;
            }
        });
        Emulator.set("OptionsForm", "optionB", Boolean.FALSE);
        BotTasksTest.waitFor("the token in the bag on map 157", 20000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.map == 157 && count(World.EVENT_TOKEN) >= 1;
            }
        });
        assertTrue(session().received(Protocol.SELECT_TARGET) >= 1);
    }

    /** J27 and J29: a restart announced with a countdown: the client counts it down, then logs in again into the world. */
    @Test(timeout = 60000)
    public void restartCountdownEndsInANewLogin() throws Exception {
        enter("bot");
        final Session first = hero.session;
        StandIn.server.restart(2);
        StandIn.waitFor("the countdown", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number("MainCanvas", "countdownSeconds") > 0;
            }
        });

        BotTasksTest.waitFor("the world on a new connection", 30000, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.session != null && hero.session != first && StandIn.currentScreen().equals("Game");
            }
        });
        assertEquals(0, StandIn.number("MainCanvas", "countdownSeconds"));
    }

    private void enter(String name) throws Exception {
        StandIn.start();
        StandIn.enterAsNewGuest(name);
        world = StandIn.server.getWorld();
        hero = world.hero(name);
    }

    private static Session session() {
        return StandIn.server.sessions().get(0);
    }

    /** Player.getCount read through fields: a method called by reflection at every poll fails in the MIDlet loader. */
    private static int count(int itemId) throws Exception {
        Object[] items = (Object[]) StandIn.get(Emulator.get("Player", "instance"), "inventory");
        int total = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && StandIn.number(StandIn.get(items[i], "info"), "typeId") == itemId) {
                total += Math.max(1, StandIn.number(items[i], "speed"));
            }
        }
        return total;
    }
}
