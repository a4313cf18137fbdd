package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import server.Protocol;
import server.Session;
import server.World;

/**
 * Jobs whose run waited on a request the stand-in game server dropped or answered with a fixed reply, or on a
 * message it never sent (J27, J28, J57): each test takes the job's path and shows the state change
 * from the server that ends the wait.
 */
public class StandInRequestsTest {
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
        final int asked = session().received(Protocol.REQUEST);
        assertTrue(asked >= 1);
        assertFalse("no more asking (a layout still missing is asked again after three seconds)", Emulator.waitFor(new Emulator.Condition() {
            public boolean ready() throws Exception {
                return session().received(Protocol.REQUEST) > asked;
            }
        }, 3500));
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
}
