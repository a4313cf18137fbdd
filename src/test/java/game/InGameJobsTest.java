package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.Protocol;
import server.World;

/**
 * In-world jobs J18-J28 from the world screen, one session against the stand-in game server: soft keys,
 * the mod menu, the world's context menu and the dialogs the server opens. The tests run in name order and go on
 * from where the one before left the player. A second player (Peer) speaks the wire protocol on its own socket
 * where a job needs someone else.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameJobsTest {
    private static final int OK = -5;
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    private static World.Hero hero;
    private static Peer peer;

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
        StandIn.enterAsNewGuest("hero1");
        hero = StandIn.server.getWorld().hero("hero1");
    }

    @AfterClass
    public static void stop() throws Exception {
        if (peer != null) {
            peer.close();
        }
        StandIn.stop();
    }

    /** J19: a line on the map tab, then a private tab opened by another player's message and answered in it. */
    @Test(timeout = 60000)
    public void t1ChatsOnTheMapTabAndInAPrivateTab() throws Exception {
        final Object mapTab = tab(0);
        Emulator.key(RIGHT_SOFT);
        waitForMenu();
        pick(0);
        waitForOverlay(StandIn.screen("textDialog"));
        StandIn.type("helo");
        Emulator.key(14);
        Emulator.key(14);
        StandIn.type("--");
        Emulator.key(OK);
        StandIn.waitFor("the line in the map tab, its double dash an underscore", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return ((Vector) StandIn.get(mapTab, "lines")).contains("hero1: he_lo");
            }
        });

        peer = new Peer("friend");
        peer.say("psst", hero.id);
        StandIn.waitFor("a private tab", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return findTab("friend") != null;
            }
        });
        int tabs = ((Vector) StandIn.get(menuModel(), "tabs")).size();
        Emulator.key(RIGHT_SOFT);
        waitForMenu();
        pick(tabs - 1);
        waitForOverlay(StandIn.screen("textDialog"));
        StandIn.type("hi");
        Emulator.key(OK);
        final Object privateTab = findTab("friend");
        StandIn.waitFor("the reply in the private tab and at the friend", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return ((Vector) StandIn.get(privateTab, "lines")).contains("hero1: hi") && peer.heard("hi");
            }
        });
        assertTrue(((Vector) StandIn.get(privateTab, "lines")).contains("friend: psst"));
    }

    /** J20: an NPC menu the server opens, answered from the mod menu's NPC list. */
    @Test(timeout = 60000)
    public void t2AnswersAnNpcMenu() throws Exception {
        talkTo(1);
        pick(0);
        StandIn.waitFor("the task on the server and in the quest log", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.taskTarget >= 0 && ((Vector) StandIn.get(StandIn.self(), "questLog")).size() == 1;
            }
        });
        assertSame("the server's answer is shown", StandIn.screen("messageDialog"), StandIn.get("MainCanvas", "currentOverlay"));
        Emulator.key(OK);
        assertNull(StandIn.get("MainCanvas", "currentOverlay"));
    }

    /** J21: buys from the shop NPC's list; the gold and the bag change. */
    @Test(timeout = 60000)
    public void t3BuysFromTheShop() throws Exception {
        final int gold = hero.gold;
        final int potions = hero.bag[0].count;
        talkTo(0);
        pick(0);
        waitForMenu();
        pick(0);
        StandIn.waitFor("the bought potion", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number(StandIn.self(), "balance") == gold - 10 && count(0) == potions + 1;
            }
        });
        assertEquals(gold - 10, hero.gold);
    }

    /** J22 and J27: uses 2 potions from the context menu's slot menu; the server shows a timed status. */
    @Test(timeout = 60000)
    public void t4UsesAnItemNTimesAndShowsItsTimedStatus() throws Exception {
        final int potions = count(0);
        assertTrue(potions > 2);
        Emulator.key('0');
        waitForMenu();
        pick(0);
        waitForMenu();
        pick(0);
        waitForMenu();
        pick(1);
        waitForOverlay(StandIn.screen("textDialog"));
        StandIn.type("2");
        Emulator.key(OK);
        StandIn.waitFor("two potions fewer", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return count(0) == potions - 2;
            }
        });
        assertEquals(potions - 2, hero.bag[0].count);
        StandIn.waitFor("the timed status", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return ((Vector) StandIn.get("Game", "timedStatuses")).size() == 1;
            }
        });
        Object status = ((Vector) StandIn.get("Game", "timedStatuses")).elementAt(0);
        assertEquals(hero.bag[0].type.name, StandIn.get(status, "text"));
    }

    /** J26: too little gold for the sword: the server offers an SMS top-up; the SMS fails and nothing is paid. */
    @Test(timeout = 60000)
    public void t8PremiumSmsEndsUnpaid() throws Exception {
        final int gold = hero.gold;
        assertTrue(gold < 100);
        talkTo(0);
        pick(0);
        waitForMenu();
        pick(2);
        final Object dialog = StandIn.screen("messageDialog");
        waitForOverlay(dialog);
        final Object offer = StandIn.get(dialog, "secondButton");
        assertEquals(8883, StandIn.number(offer, "actionCode"));
        Emulator.key(LEFT_SOFT);
        StandIn.waitFor("the failure dialog", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.get("MainCanvas", "currentOverlay") == dialog && StandIn.get(dialog, "secondButton") == null;
            }
        });
        Thread.sleep(500);
        assertFalse("no SMS went out (its log line is the text and the id)", Emulator.output().contains("sword5"));
        assertEquals(gold, hero.gold);
        assertEquals(-1, slotOf(5));
        Emulator.key(OK);
        assertNull(StandIn.get("MainCanvas", "currentOverlay"));
    }

    /** J18 and J20: the gate's menu takes the player to the field; a target is chosen with # and hit with hotkey 1. */
    @Test(timeout = 60000)
    public void t9FightsAMonsterWithAHotkey() throws Exception {
        talkTo(2);
        pick(1);
        StandIn.waitFor("the field", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number("Config", "currentMap") == 1;
            }
        });
        Emulator.key('#');
        final Object target = StandIn.get("Game", "target");
        assertNotNull(target);
        assertEquals(Protocol.UNIT_MONSTER, StandIn.number(target, "side"));
        Emulator.key(OK);
        final int maxHp = StandIn.number(target, "maxHp");
        Emulator.key('1');
        StandIn.waitFor("the hit on the target", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number(target, "hp") < maxHp;
            }
        });
    }

    /** J28: the target marker has no local art: it is asked of the server, drawn, and kept in the record store. */
    @Test(timeout = 60000)
    public void tACachesADownloadedImageInTheRecordStore() throws Exception {
        assertNotNull("the marker is drawn over the target", StandIn.get(StandIn.self(), "target"));
        StandIn.waitFor("the marker image from the server", new Emulator.Condition() {
            public boolean ready() throws Exception {
                Object bitmap = ((java.util.Hashtable) StandIn.get("SpriteCache", "bitmapCache")).get("988");
                return bitmap != null && StandIn.get(bitmap, "image") != null;
            }
        });
        Object record = Emulator.call("RecordStorage", "loadRecord", new Object[] {"988"});
        assertNotNull("an image", Emulator.call("Encoder", "decodeImage", new Object[] {record}));
        assertTrue(StandIn.server.sessions().get(0).received(Protocol.REQUEST_IMAGE) > 0);
    }

    // ---- helpers ----

    /** Opens the mod menu's NPC list (left soft key, second entry), then the NPC at index: its menu opens. */
    static void talkTo(int npc) throws Exception {
        Emulator.key(LEFT_SOFT);
        waitForMenu();
        pick(1);
        waitForMenu();
        final Object panel = StandIn.screen("shopPanel");
        final Object routes = StandIn.get(panel, "menuItems");
        pick(npc);
        StandIn.waitFor("the NPC's menu", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.get(panel, "menuItems") != routes && (Boolean) StandIn.get(panel, "active");
            }
        });
    }

    static int count(int slot) throws Exception {
        Object[] inventory = (Object[]) StandIn.get(StandIn.self(), "inventory");
        return inventory[slot] == null ? 0 : StandIn.number(inventory[slot], "speed");
    }

    private static int slotOf(int type) {
        for (int i = 0; i < hero.bag.length; i++) {
            if (hero.bag[i] != null && hero.bag[i].type.id == type) {
                return i;
            }
        }
        return -1;
    }

    private static Object tab(int index) throws Exception {
        return ((Vector) StandIn.get(menuModel(), "tabs")).elementAt(index);
    }

    private static Object menuModel() throws Exception {
        return Emulator.call("MenuModel", "getInstance", new Object[0]);
    }

    private static Object findTab(String title) throws Exception {
        return Emulator.call(menuModel(), "findTab", new Object[] {title});
    }

    static void waitForMenu() throws Exception {
        StandIn.waitFor("a menu", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return (Boolean) StandIn.get(StandIn.screen("shopPanel"), "active");
            }
        });
    }

    /** Moves down the open menu to index and picks it. */
    static void pick(int index) throws Exception {
        Object panel = StandIn.screen("shopPanel");
        for (int i = 0; i < 40 && StandIn.number(panel, "selectedIndex") != index; i++) {
            Emulator.key(StandIn.DOWN);
        }
        assertEquals(index, StandIn.number(panel, "selectedIndex"));
        Emulator.key(OK);
    }

    static void waitForOverlay(final Object overlay) throws Exception {
        StandIn.waitFor("overlay " + overlay, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.get("MainCanvas", "currentOverlay") == overlay;
            }
        });
    }
}
