package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import server.Message;
import server.Protocol;
import server.Wire;
import server.World;

/**
 * Bot tasks J64-J71 and X1-X4 stepping in the world (BotController.tick from Game.onExit) against the
 * stand-in server. Nothing in the program pushes J64-J71 (their starters are missing in every copy), so the
 * tests push them with BotController.pushState; X1-X4 start as BotController starts them (unloadBag,
 * returnHome from a task's abort, tick with the auto-play form's flag).
 */
public class BotTasks2Test {
    private final List<Peer> peers = new ArrayList<Peer>();

    @After
    public void stop() throws Exception {
        try {
            Emulator.call("BotController", "reset", new Object[0]);
            Emulator.call(Emulator.get("BotController", "instance"), "stop", new Object[0]);
        } finally {
            for (Peer peer : peers) {
                peer.close();
            }
            StandIn.stop();
        }
    }

    private World.Hero enter(String name) throws Exception {
        StandIn.start();
        StandIn.enterAsNewGuest(name);
        return StandIn.server.getWorld().hero(name);
    }

    /** A second player on a raw connection of its own, speaking the client's requests. */
    private Peer peer(String name) throws Exception {
        Peer peer = new Peer(name);
        peers.add(peer);
        return peer;
    }

    private static Object task(String name, Object[] args) throws Exception {
        Constructor[] constructors = Emulator.type(name).getDeclaredConstructors();
        for (int i = 0; i < constructors.length; i++) {
            if (constructors[i].getParameterTypes().length == args.length) {
                constructors[i].setAccessible(true);
                return constructors[i].newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void push(Object task) throws Exception {
        Emulator.call("BotController", "pushState", new Object[] {task});
    }

    private static Object current() throws Exception {
        return Emulator.get("BotController", "currentState");
    }

    private static Object net() throws Exception {
        return Emulator.call("NetworkClient", "getInstance", new Object[0]);
    }

    private static int count(World.Hero hero, int typeId) {
        int count = 0;
        for (World.Item item : hero.bag) {
            if (item != null && item.type.id == typeId) {
                count += item.count;
            }
        }
        return count;
    }

    private static int uid(World.Hero hero, int typeId) {
        for (World.Item item : hero.bag) {
            if (item != null && item.type.id == typeId) {
                return item.uid;
            }
        }
        return -1;
    }

    private static void waitForClientItem(final int typeId) throws Exception {
        StandIn.waitFor("item " + typeId + " in the client's bag", new Emulator.Condition() {
            public boolean ready() throws Exception {
                Object[] bag = (Object[]) StandIn.get(Emulator.get("Player", "instance"), "inventory");
                for (int i = 0; i < bag.length; i++) {
                    if (bag[i] != null && StandIn.number(StandIn.get(bag[i], "info"), "typeId") == typeId) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static void waitForUnit(final String name) throws Exception {
        StandIn.waitFor(name + " in sight", new Emulator.Condition() {
            public boolean ready() throws Exception {
                Vector players = (Vector) Emulator.get("Game", "players");
                for (int i = 0; i < players.size(); i++) {
                    if (name.equals(StandIn.get(players.elementAt(i), "name"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static void waitForMap(final int map) throws Exception {
        StandIn.waitFor("map " + map, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number("Config", "currentMap") == map;
            }
        });
    }

    /** The slot menu of an item in the bag (the world screen's context menu, 12012), then one of its commands. */
    private static void slotCommand(int typeId, int code) throws Exception {
        Object slot = Emulator.call("BotController", "indexOfUnit", new Object[] {Integer.valueOf(typeId)});
        Object screen = Emulator.get("Game", "worldScreen");
        Emulator.call(screen, "handleAction", new Object[] {Integer.valueOf(12012), slot});
        StandIn.action(screen, code);
    }

    @Test(timeout = 40000)
    public void teamSupportBuffsTheLeaderAndRevivesAFallenAlly() throws Exception {
        final World.Hero medic = enter("medic");
        final Peer leader = peer("leader");
        leader.send(new Message(Protocol.SPAWN).i(2).i(0).i(0));
        leader.send(new Message(Protocol.MOVE_TO).i(180).i(156));
        Object task = Emulator.type("AttackBehavior").newInstance();
        Emulator.call(task, "start", new Object[] {Integer.valueOf(2), Integer.valueOf(0), Boolean.TRUE, Boolean.TRUE});
        push(task);
        waitForMap(2);
        waitForUnit("leader");
        final int spotX = medic.x;
        final int spotY = medic.y;

        leader.send(new Message(Protocol.SEND_PLAYER_ACTION).i(medic.id));
        StandIn.waitFor("the party invitation", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Emulator.get("MainCanvas", "currentOverlay") == StandIn.screen("messageDialog");
            }
        });
        Object accept = StandIn.get(StandIn.screen("messageDialog"), "firstButton");
        assertEquals(88840, StandIn.number(accept, "actionCode"));
        Emulator.call(accept, "fire", new Object[0]);
        StandIn.waitFor("the leader buffed by the medic", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return leader.hero().buffs > 0;
            }
        });

        StandIn.server.getWorld().setHp(leader.hero(), 0);
        StandIn.waitFor("the fallen leader revived", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return leader.hero().hp > 0;
            }
        });
        Emulator.set("BotController", "currentState", null);
        StandIn.waitFor("the medic back at its spot", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return medic.x == spotX && medic.y == spotY;
            }
        });
        assertEquals(2, ((Vector) StandIn.get("Game", "allies")).size());
        assertEquals(2, medic.map);
    }

    @Test(timeout = 30000)
    public void guardSellsTheItemsOfATypeAtTheShop() throws Exception {
        final World.Hero hero = enter("seller");
        assertEquals(3, count(hero, 1));
        push(task("GuardBehavior", new Object[] {Integer.valueOf(1)}));

        StandIn.waitFor("the potions sold", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return count(hero, 1) == 0 && current() == null;
            }
        });
        assertEquals(100 + 3 * 10 / 2, hero.gold);
        assertEquals(hero.gold, StandIn.number(StandIn.self(), "balance"));
        Object shop = Emulator.call("Game", "findUnit", new Object[] {Integer.valueOf(5)});
        assertTrue(Math.abs(StandIn.number(shop, "posX") - hero.x) <= 22 && Math.abs(StandIn.number(shop, "posY") - hero.y) <= 22);
    }

    @Test(timeout = 40000)
    public void gatherTakesAKillTaskHuntsItDownAndDrinksPotions() throws Exception {
        final World.Hero hero = enter("hunter");
        Emulator.set("Player", "lowHpPercent", Integer.valueOf(99));
        Object task = Emulator.type("GatherState").newInstance();
        Emulator.call(task, "selectTarget", new Object[0]);
        push(task);

        StandIn.waitFor("the kill-count task done", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.taskTarget >= 0 && hero.taskProgress >= hero.taskGoal && current() == null;
            }
        });
        assertEquals(1, hero.map);
        assertEquals(5, hero.zone);
        assertTrue("a potion was drunk when hp fell", count(hero, 1) < 3);
        Object record = Emulator.call("Player", "findSlot", new Object[] {Integer.valueOf(1)});
        assertEquals(hero.taskGoal, StandIn.number(record, "offsetX"));
    }

    @Test(timeout = 40000)
    public void chaseGrindsAtTheCampSpotUntilTheXpMark() throws Exception {
        final World.Hero hero = enter("camper");
        Emulator.set("SettingsForm4", "lives", Integer.valueOf(1));
        Emulator.set("SettingsForm4", "enemySpeed", Integer.valueOf(2));
        Emulator.set("SettingsForm4", "playerSpeed", Integer.valueOf(3));
        Emulator.set("SettingsForm4", "scoreLimit", Integer.valueOf(156));
        Emulator.set("SettingsForm4", "screenLimit", Integer.valueOf(120));
        Object task = Emulator.type("ChaseState").newInstance();
        Emulator.call(task, "resetState", new Object[0]);
        push(task);

        StandIn.waitFor("the camp held until the xp mark", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return current() == null && hero.stance == 0 && hero.xp > 0;
            }
        });
        assertEquals(1, hero.map);
        assertEquals(2, hero.zone);
        assertEquals(156, hero.x);
        assertEquals(120, hero.y);
        assertTrue("mobs at the spot died: xp " + hero.xp, hero.xp * 100 / (hero.level * 100L) > 15);
        assertTrue("stance 3 at the spot, 0 at the end", StandIn.server.sessions().get(0).received(Protocol.SEND_STANCE) >= 2);
    }

    @Test(timeout = 30000)
    public void returnStateHoldsTheSavedMapAndWalksBack() throws Exception {
        final World.Hero hero = enter("holder");
        Emulator.call(net(), "spawn", new Object[] {Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(0)});
        waitForMap(1);
        Object task = Emulator.type("ReturnState").newInstance();
        Emulator.call(task, "savePosition", new Object[0]);
        push(task);
        Thread.sleep(1000);
        final int spawns = StandIn.server.sessions().get(0).received(Protocol.SPAWN);
        assertEquals("held in place", 1, spawns);

        Emulator.call(net(), "spawn", new Object[] {Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0)});
        StandIn.waitFor("the walk back to the saved map", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.server.sessions().get(0).received(Protocol.SPAWN) > spawns + 1 && hero.map == 1;
            }
        });
        assertSame(task, current());
        assertEquals(1, StandIn.number("Config", "currentMap"));
    }

    @Test(timeout = 40000)
    public void levelTaskClimbsTheTowerToItsTop() throws Exception {
        final World.Hero hero = enter("climber");
        Object task = Emulator.type("LevelTask").newInstance();
        Emulator.call(task, "restart", new Object[0]);
        push(task);

        StandIn.waitFor("the tower climbed", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return current() == null;
            }
        });
        assertEquals(World.TOWER_FLOORS, hero.towerLevel);
        assertEquals(100 + 20 + 40, hero.gold);
        assertEquals(21, StandIn.number("LevelTask", "level"));
        assertEquals(0, hero.map);
    }

    @Test(timeout = 30000)
    public void bonusTaskAcceptsAnIncomingTrade() throws Exception {
        final World.Hero keeper = enter("keeper");
        final Peer giver = peer("giver");
        push(task("BonusTask", new Object[0]));
        waitForUnit("giver");
        giver.offer = new int[] {uid(giver.hero(), 1)};
        giver.autoTrade = true;
        giver.send(new Message(Protocol.REQUEST_TRADE).i(keeper.id));

        StandIn.waitFor("the trade completed", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return count(keeper, 1) == 6 && !((Boolean) Emulator.get("Game", "eventActive")).booleanValue();
            }
        });
        assertEquals(0, count(giver.hero(), 1));
        assertEquals(6, ((Number) Emulator.call("Player", "getCount", new Object[] {Integer.valueOf(1)})).intValue());
        assertTrue(giver.tradeSeen);
    }

    @Test(timeout = 30000)
    public void helpersUseTheSpecialItemAndAskTheGateKeeper() throws Exception {
        final World.Hero hero = enter("helper");
        StandIn.server.getWorld().grant(hero, World.SPECIAL_ITEM, 1);
        waitForClientItem(World.SPECIAL_ITEM);
        Emulator.call("GameHelper", "useSpecialItem", new Object[0]);
        StandIn.waitFor("the special item used", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return count(hero, World.SPECIAL_ITEM) == 0;
            }
        });

        ((Runnable) task("TargetLookupTask", new Object[] {Integer.valueOf(0)})).run();
        StandIn.waitFor("the gate keeper's appraisal", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.appraised == 1;
            }
        });
        Object gate = Emulator.call("Game", "findUnit", new Object[] {Integer.valueOf(13)});
        assertEquals(StandIn.number(gate, "posX"), hero.x);
        assertEquals(StandIn.number(gate, "posY"), hero.y);
    }

    @Test(timeout = 30000)
    public void unloadBagTradesTrackedItemsToAFriend() throws Exception {
        final World.Hero hero = enter("giver");
        final Peer friend = peer("friend");
        friend.autoTrade = true;
        waitForUnit("friend");
        slotCommand(1, 143);
        ((Vector) Emulator.get("BotController", "friendNames")).addElement("friend");
        Emulator.call("BotController", "unloadBag", new Object[0]);
        assertEquals("TradeTask", current().getClass().getSimpleName());

        StandIn.waitFor("the tracked items handed over", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return count(friend.hero(), 1) == 6 && current() == null;
            }
        });
        assertEquals(0, count(hero, 1));
        assertTrue(friend.tradeSeen);
    }

    @Test(timeout = 30000)
    public void unloadBagDiscardsIgnoredItemsAtTheShop() throws Exception {
        final World.Hero hero = enter("cleaner");
        StandIn.server.getWorld().grant(hero, 3, 2);
        waitForClientItem(3);
        slotCommand(3, 147);
        StandIn.action(Emulator.get("Game", "worldScreen"), 135);
        Emulator.call("BotController", "unloadBag", new Object[0]);
        assertEquals("DiscardTask", current().getClass().getSimpleName());

        StandIn.waitFor("the ignored items sold", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return count(hero, 3) == 0 && current() == null;
            }
        });
        assertEquals(100 + 2 * 4 / 2, hero.gold);
        assertEquals(3, count(hero, 1));
    }

    @Test(timeout = 30000)
    public void aFallenTaskReturnsHomeAndSetsTheStance() throws Exception {
        final World.Hero hero = enter("fallen");
        Emulator.call(net(), "spawn", new Object[] {Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(0)});
        waitForMap(1);
        Emulator.set("Player", "autoReturn", Boolean.TRUE);
        Emulator.set("Player", "alarm", Boolean.TRUE);
        Emulator.set("BotController", "autoMode", Integer.valueOf(1));
        Object hold = Emulator.type("ReturnState").newInstance();
        Emulator.call(hold, "savePosition", new Object[0]);
        push(hold);
        StandIn.server.getWorld().setHp(hero, 0);
        StandIn.waitFor("the return-home task pushed by the abort", new Emulator.Condition() {
            public boolean ready() throws Exception {
                Object state = current();
                return state != null && state.getClass().getSimpleName().equals("ReturnHomeTask");
            }
        });

        Emulator.call(net(), "spawn", new Object[] {Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0)});
        waitForMap(0);
        Thread.sleep(300);
        assertEquals(0, hero.map);
        StandIn.server.getWorld().setHp(hero, hero.maxHp);
        StandIn.waitFor("back home with the stance set", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return current() == hold && hero.stance == 1;
            }
        });
        assertEquals(1, hero.map);
        assertEquals(1, StandIn.number("Config", "currentMap"));
    }

    @Test(timeout = 30000)
    public void autoPlaySendsEachRosterPlayerTheirValue() throws Exception {
        final World.Hero hero = enter("caller");
        final Peer member = peer("member");
        member.send(new Message(Protocol.MOVE_TO).i(300).i(108));
        waitForUnit("member");
        Emulator.call("HighScores", "addScore", new Object[] {"member", Integer.valueOf(77)});
        Emulator.call("HighScores", "addScore", new Object[] {"nobody", Integer.valueOf(9)});
        Object form = Emulator.type("StartGameForm").newInstance();
        Emulator.call(StandIn.get(form, "stateChoice"), "setSelectedIndex", new Object[] {Integer.valueOf(0), Boolean.TRUE});
        Emulator.call(form, "commandAction", new Object[] {StandIn.get(form, "startCommand"), form});
        assertTrue(((Boolean) Emulator.get("BotController", "autoEnabled")).booleanValue());

        StandIn.waitFor("the roster broadcast done", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return member.lines.contains("caller:77") && !((Boolean) Emulator.get("BotController", "rosterActive")).booleanValue();
            }
        });
        assertEquals(1, member.lines.size());
        StandIn.waitFor("the caller at the member's side", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.x == 300 && hero.y == 108;
            }
        });
    }

    /** A player on its own connection: logs in as a guest, creates its hero and answers trades it is set to. */
    final class Peer implements Runnable {
        private final Socket socket;
        private final Wire wire;
        final String name;
        final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        volatile boolean autoTrade;
        volatile int[] offer = new int[0];
        volatile boolean tradeSeen;
        private boolean answered;

        Peer(String name) throws Exception {
            this.name = name;
            socket = new Socket("127.0.0.1", StandIn.server.getPort());
            wire = new Wire(socket.getInputStream(), socket.getOutputStream());
            wire.useKey(wire.read());
            Thread reader = new Thread(this, "peer-" + name);
            reader.setDaemon(true);
            reader.start();
            send(new Message(Protocol.LOGIN).t("-1").t("").t(""));
            send(new Message(Protocol.START).t(name).i(0).i(1));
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
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(wire.read()));
                    if (wire.command == Protocol.CHAT) {
                        in.readByte();
                        in.readUTF();
                        String from = in.readUTF();
                        lines.add(from + ":" + in.readUTF());
                    } else if (wire.command == Protocol.EVENT) {
                        trade(in.readBoolean());
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }

        private void trade(boolean open) throws IOException {
            if (!open) {
                answered = false;
                return;
            }
            tradeSeen = true;
            if (!autoTrade || answered) {
                return;
            }
            answered = true;
            Message message = new Message(Protocol.REQUEST_BUFFS).b(0).b(offer.length);
            for (int i = 0; i < offer.length; i++) {
                message.i(offer[i]);
            }
            send(message);
            send(new Message(Protocol.CONFIRM_BUFFS));
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
