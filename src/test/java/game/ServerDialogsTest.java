/*
 * Drives NPC dialogs on the emulated phone through one StandIn session, with a guest hero "hero2"
 * and a second player "pal22" connected through a Peer. Each test opens an NPC's menu with talkTo
 * and picks rows, then waits for a dialog that dialog identifies by the action code of one of its
 * buttons. It types into the dialog, presses keys, and polls both the server's World objects and
 * the client's fields with StandIn.waitFor until the expected change shows. The static world,
 * hero, pal and peer are set once in start and shared by every test. The t1 to t7 prefixes fix the
 * run order, because later tests rely on state left by earlier ones, such as the name "hero2b" set
 * in t1.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.Message;
import server.Protocol;
import server.Session;
import server.World;

/**
 * Jobs J16 and J20-J25: the dialogs the stand-in opens where its world calls for them (the town's clerk, priest,
 * collector and banker, the elder, another player, an unknown account at login), answered on the phone's keys;
 * each answer changes the server's state. One session; the tests run in name order and go on from where the one
 * before left the player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerDialogsTest {
    /**
     * Key codes handed to Emulator.key; OK both confirms dialogs and closes messages.
     */
    private static final int OK = -5;
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    /**
     * NPC ids handed to InGameJobsTest.talkTo.
     */
    private static final int ELDER = 1;
    private static final int CLERK = 4;
    private static final int PRIEST = 5;
    private static final int COLLECTOR = 6;
    private static final int BANKER = 7;
    /**
     * Server-side records; hero belongs to the phone's player and pal to the peer, and both are
     * looked up by name after their players have entered.
     */
    private static World world;
    private static World.Hero hero;
    private static World.Hero pal;
    private static Peer peer;

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
        // The hero exists in the world only after entering, so it is looked up afterwards; the
        // same holds for pal after the Peer is built.
        StandIn.enterAsNewGuest("hero2");
        world = StandIn.server.getWorld();
        hero = world.hero("hero2");
        peer = new Peer("pal22");
        pal = world.hero("pal22");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The peer is closed before the server it is connected to stops.
        peer.close();
        StandIn.stop();
    }

    /** J20: the clerk trains, enrols and renames (an empty name is refused), its board takes a post and a reply; the elder offers the next task. */
    @Test(timeout = 120000)
    public void t1J20AnswersTheClerksMenusPromptsAndBoard() throws Exception {
        // Captured before training so both sides can be checked, e.g. with gold 100 the client's
        // balance must reach 100 - TRAIN_COST and its maxHp must reach maxHp + 10.
        final int gold = hero.gold;
        final int maxHp = hero.maxHp;
        // Picks row 0 of the clerk's menu, then row 0 of the menu the server opens in reply.
        next(talkTo(CLERK, 0), 0);
        StandIn.waitFor("the training paid and applied", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number(StandIn.self(), "maxHp") == maxHp + 10 && StandIn.number(StandIn.self(), "balance") == gold - World.TRAIN_COST;
            }
        });
        // Row 2 of the follow-up menu must set group 2 on the server and side 2 on the client.
        next(talkTo(CLERK, 1), 2);
        StandIn.waitFor("the faction", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.group == 2 && StandIn.number(StandIn.self(), "side") == 2;
            }
        });

        // The first rename is confirmed with nothing typed; the client shows a message, and the
        // server must have received no SEND_TEXT at all.
        talkTo(CLERK, 2);
        dialog(Protocol.ACTION_TEXT);
        Emulator.key(OK);
        closeMessage();
        assertEquals("an empty name is not sent", 0, hero.session.received(Protocol.SEND_TEXT));
        talkTo(CLERK, 2);
        dialog(Protocol.ACTION_TEXT);
        // The typed name passes through two more confirmations, ACTION_NAME and then
        // ACTION_RELOAD.
        StandIn.type("hero2b");
        Emulator.key(OK);
        dialog(Protocol.ACTION_NAME);
        Emulator.key(OK);
        dialog(Protocol.ACTION_RELOAD);
        Emulator.key(OK);
        StandIn.waitFor("the new name, and the map reloaded", new Emulator.Condition() {
            public boolean ready() throws Exception {
                // The server must get exactly one REFRESH, and no overlay may remain open.
                return "hero2b".equals(StandIn.get(StandIn.self(), "name")) && hero.session.received(Protocol.REFRESH) == 1
                        && StandIn.get("MainCanvas", "currentOverlay") == null;
            }
        });
        // t5 relies on this name, checking "hero2b: hi" and "hero2b declined".
        assertEquals("hero2b", hero.name);

        talkTo(CLERK, 3);
        dialog(Protocol.ACTION_TYPE);
        Emulator.key(OK);
        dialog(Protocol.ACTION_TYPED_MESSAGE);
        StandIn.type("sell");
        Emulator.key(OK);
        dialog(Protocol.ACTION_REFRESH);
        // The board's rows are captured before OK, so that waitForMenuAfter can tell when the post
        // list replaces them.
        Object board = menuItems();
        Emulator.key(OK);
        waitForMenuAfter(board);
        // Picks the first post, the one just written, and replies to it.
        pick(0);
        dialog(Protocol.ACTION_TYPED_REPLY);
        StandIn.type("me");
        Emulator.key(OK);
        StandIn.waitFor("the reply on the post", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return world.board.size() == 1 && world.board.get(0).replies.size() == 1;
            }
        });
        assertEquals("sell", world.board.get(0).text);
        // The post keeps the typed text and is filed under topic 2.
        assertEquals(2, world.board.get(0).topic);
        closeMessage();

        final int stage = hero.questStage;
        // Progress 3 equals goal 3, so the task counts as complete; handing it in must raise
        // questStage by one and start a new task with progress reset to 0.
        hero.taskTarget = 1;
        hero.taskGoal = 3;
        hero.taskProgress = 3;
        talkTo(ELDER, 0);
        dialog(Protocol.ACTION_AGAIN);
        Emulator.key(OK);
        StandIn.waitFor("the task handed in and the next one taken", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.questStage == stage + 1 && hero.taskTarget >= 0 && hero.taskProgress == 0;
            }
        });
        closeMessage();
    }

    /** J21: the priest's altar heals (a service with sub-options), blesses (a direct one), and shows its four pages. */
    @Test(timeout = 120000)
    public void t2J21UsesTheAltarsServices() throws Exception {
        // HP drops to 10 first so that healing shows; gold is captured once for both services
        // below.
        world.setHp(hero, 10);
        final int gold = hero.gold;
        // talkTo returns the altar's rows, and the services menu must replace them.
        waitForMenuAfter(talkTo(PRIEST, 0));
        assertNotNull("the altar is the selected object", StandIn.get(StandIn.self(), "selectedMover"));
        Object services = menuItems();
        // Row 0 opens the sub-options and row 1 of those is taken; the client must show maxHp and
        // a balance lowered by FULL_COST.
        pick(0);
        waitForMenuAfter(services);
        pick(1);
        StandIn.waitFor("full health for the full price", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number(StandIn.self(), "hp") == hero.maxHp && StandIn.number(StandIn.self(), "balance") == gold - World.FULL_COST;
            }
        });
        next(talkTo(PRIEST, 1), 0);
        StandIn.waitFor("the blessing", new Emulator.Condition() {
            public boolean ready() throws Exception {
                // Costs add up from the same starting gold, e.g. 200 - FULL_COST 50 - BLESS_COST
                // 20 gives a balance of 130.
                return hero.buffs == 1 && StandIn.number(StandIn.self(), "balance") == gold - World.FULL_COST - World.BLESS_COST;
            }
        });

        // Each pair is a priest menu row and the action code of the page dialog that row must
        // open; rows 3 and 4 are each checked against two page dialogs.
        int[][] pages = {{3, Protocol.ACTION_INTRO}, {3, Protocol.ACTION_RULES}, {4, Protocol.ACTION_REWARDS}, {4, Protocol.ACTION_EVENTS}};
        for (int i = 0; i < pages.length; i++) {
            talkTo(PRIEST, pages[i][0]);
            dialog(pages[i][1]);
            // Entries 0 and 2 answer with the left soft key and 1 and 3 with the right, so both
            // keys are used; a message follows each answer.
            Emulator.key(i % 2 == 0 ? LEFT_SOFT : RIGHT_SOFT);
            closeMessage();
        }
    }

    /** J22: the priest asks how many potions to drink: the whole stack and no number are refused here, one is drunk. */
    @Test(timeout = 60000)
    public void t3J22DrinksTheCountThePriestAsksFor() throws Exception {
        world.setHp(hero, 10);
        // The count is taken before any attempt so that exactly one fewer can be checked at the
        // end.
        final int potions = InGameJobsTest.count(0);
        talkTo(PRIEST, 2);
        dialog(Protocol.ACTION_SLOT_COUNT);
        // Typing the whole stack, and then confirming with no number, each end in a message; the
        // assert below proves neither reached the server.
        StandIn.type(String.valueOf(potions));
        Emulator.key(OK);
        closeMessage();
        talkTo(PRIEST, 2);
        dialog(Protocol.ACTION_SLOT_COUNT);
        Emulator.key(OK);
        closeMessage();
        assertEquals(0, hero.session.received(Protocol.SEND_SLOT_COUNT));
        talkTo(PRIEST, 2);
        dialog(Protocol.ACTION_SLOT_COUNT);
        StandIn.type("1");
        Emulator.key(OK);
        StandIn.waitFor("one potion drunk", new Emulator.Condition() {
            public boolean ready() throws Exception {
                // HP rises from the 10 set above to 40.
                return InGameJobsTest.count(0) == potions - 1 && StandIn.number(StandIn.self(), "hp") == 40;
            }
        });
    }

    /** J23: loot sold and crystals forged at the collector (items handed in), crystals bought by number, money sent to a partner (too much refused). */
    @Test(timeout = 120000)
    public void t4J23HandsInItemsAndTransfersMoney() throws Exception {
        // The grants add the loot that is sold; the expected balance adds 2 * 4 + 8 = 16 to the
        // gold captured after them.
        world.grant(hero, 3, 2);
        world.grant(hero, 4, 1);
        final int gold = hero.gold;
        talkTo(COLLECTOR, 0);
        dialog(Protocol.ACTION_ITEMS);
        Emulator.key(OK);
        StandIn.waitFor("the loot sold", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return slotOf(3) < 0 && slotOf(4) < 0 && StandIn.number(StandIn.self(), "balance") == gold + 2 * 4 + 8;
            }
        });

        talkTo(COLLECTOR, 1);
        dialog(Protocol.ACTION_QUANTITY);
        // Buying by number: the crystal stack (type 6) must reach FORGE_CRYSTALS; forging then
        // removes it and a type 5 item appears.
        StandIn.type("3");
        Emulator.key(OK);
        StandIn.waitFor("three crystals", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return slotOf(6) >= 0 && hero.bag[slotOf(6)].count == World.FORGE_CRYSTALS;
            }
        });
        talkTo(COLLECTOR, 2);
        dialog(Protocol.ACTION_SUBMIT_ITEMS);
        Emulator.key(OK);
        StandIn.waitFor("a sword for the crystals", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return slotOf(6) < 0 && slotOf(5) >= 0;
            }
        });

        // The peer's message addressed to hero.id must make pal the hero's partner, to whom the
        // money below is sent.
        peer.say("psst", hero.id);
        StandIn.waitFor("the partner", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.partner == pal;
            }
        });
        final int left = hero.gold;
        final int palGold = pal.gold;
        talkTo(BANKER, 2);
        dialog(Protocol.ACTION_AMOUNT);
        // One more than the hero holds; the client only warns, and no SEND_AMOUNT reaches the
        // server.
        StandIn.type(String.valueOf(left + 1));
        Emulator.key(OK);
        StandIn.waitFor("the warning for too much", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.get("MessagePopup", "current") != null;
            }
        });
        assertEquals(0, hero.session.received(Protocol.SEND_AMOUNT));
        talkTo(BANKER, 2);
        dialog(Protocol.ACTION_AMOUNT);
        StandIn.type("5");
        Emulator.key(OK);
        StandIn.waitFor("the money at the partner", new Emulator.Condition() {
            public boolean ready() throws Exception {
                // Five moves: pal's gold rises by 5 and the client's balance falls by 5 from the
                // gold left.
                return pal.gold == palGold + 5 && StandIn.number(StandIn.self(), "balance") == left - 5;
            }
        });
    }

    /** J24: a search finds a player and a letter asks them to be friends; letters from them are declined, then accepted; a party is left. */
    @Test(timeout = 120000)
    public void t5J24SearchesWritesBefriendsAndLeavesAParty() throws Exception {
        talkTo(CLERK, 4);
        dialog(Protocol.ACTION_SEARCH);
        // Searches by name, then writes "hi"; the peer must hear it under the name set in t1, and
        // pal's friendRequest must point at hero.
        StandIn.type("pal22");
        Emulator.key(OK);
        dialog(Protocol.ACTION_TEXT_WITH_ID);
        StandIn.type("hi");
        Emulator.key(OK);
        StandIn.waitFor("the letter at the other player", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return pal.friendRequest == hero && peer.heard("hero2b: hi");
            }
        });
        closeMessage();

        // A letter from the peer opens a dialog with a reject button, which the right soft key
        // answers; the second letter is accepted with OK.
        peer.send(new Message(Protocol.SEND_TEXT_WITH_ID).t("hello").i(hero.id));
        dialog(Protocol.ACTION_REJECT);
        Emulator.key(RIGHT_SOFT);
        StandIn.waitFor("the letter declined", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.friendRequest == null && peer.heard("hero2b declined");
            }
        });
        peer.send(new Message(Protocol.SEND_TEXT_WITH_ID).t("again").i(hero.id));
        dialog(Protocol.ACTION_CONFIRM);
        Emulator.key(OK);
        StandIn.waitFor("friends on both sides", new Emulator.Condition() {
            public boolean ready() throws Exception {
                // Each side's friend list must hold the other's current name.
                return hero.friends.contains("pal22") && pal.friends.contains("hero2b");
            }
        });

        // The peer's player action opens an accept dialog; accepting must give the hero a party
        // and leave two entries in the client's allies.
        peer.send(new Message(Protocol.SEND_PLAYER_ACTION).i(hero.id));
        dialog(Protocol.ACTION_ACCEPT_PLAYER);
        Emulator.key(OK);
        StandIn.waitFor("the party", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.party != null && ((Vector) StandIn.get("Game", "allies")).size() == 2;
            }
        });
        talkTo(CLERK, 5);
        dialog(Protocol.ACTION_LEAVE);
        Emulator.key(OK);
        StandIn.waitFor("the party left", new Emulator.Condition() {
            public boolean ready() throws Exception {
                // Leaving must clear the party on both heroes and empty the client's allies.
                return hero.party == null && pal.party == null && ((Vector) StandIn.get("Game", "allies")).isEmpty();
            }
        });
        closeMessage();
    }

    /** J25: the banker's forms set the security code (under six digits refused), unlock the vault, keep and return gold, change the password and e-mail, and name the guest account. */
    @Test(timeout = 150000)
    public void t6J25SecuresTheAccountAtTheBank() throws Exception {
        // The account is looked up by the client's currentServer field, the same field t7 checks
        // against the login name.
        final World.Account account = world.account((String) StandIn.get("ServerSelectScreen", "currentServer"));
        talkTo(BANKER, 3);
        // Three digits are under six, so the client refuses the form; then a six-digit pair must
        // leave the account code at the second value, 222222.
        form(Protocol.ACTION_CODES, "123", "456");
        closeMessage();
        assertEquals("too short: nothing sent", 0, hero.session.received(Protocol.SEND_CODES));
        talkTo(BANKER, 3);
        form(Protocol.ACTION_CODES, "111111", "222222");
        StandIn.waitFor("the new code", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return account.code == 222222;
            }
        });
        closeMessage();

        talkTo(BANKER, 0);
        // After the code dialog, a second dialog (action 888361) takes the code that was just set.
        dialog(Protocol.ACTION_CODE);
        Emulator.key(OK);
        dialog(888361);
        StandIn.type("222222");
        Emulator.key(OK);
        StandIn.waitFor("the vault unlocked", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.unlocked;
            }
        });
        closeMessage();
        // Captured after unlocking; depositing 30 gives bank 30 and a balance of gold - 30, and
        // withdrawing 10 gives bank 20 and gold - 20.
        final int gold = hero.gold;
        talkTo(BANKER, 0);
        dialog(Protocol.ACTION_NUMBER);
        StandIn.type("30");
        Emulator.key(OK);
        StandIn.waitFor("30 in the bank", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.bank == 30 && StandIn.number(StandIn.self(), "balance") == gold - 30;
            }
        });
        closeMessage();
        talkTo(BANKER, 1);
        dialog(Protocol.ACTION_CONFIRM_NUMBER);
        StandIn.type("10");
        Emulator.key(OK);
        dialog(888391);
        Emulator.key(OK);
        StandIn.waitFor("10 back from the bank", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return hero.bank == 20 && StandIn.number(StandIn.self(), "balance") == gold - 20;
            }
        });
        closeMessage();

        talkTo(BANKER, 4);
        // Takes the current password, then the new one; the e-mail form below passes "newpass"
        // because this step has just changed it.
        form(Protocol.ACTION_PASSWORD, account.password, "newpass");
        StandIn.waitFor("the new password", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return account.password.equals("newpass");
            }
        });
        closeMessage();
        talkTo(BANKER, 5);
        form(Protocol.ACTION_EMAIL, "newpass", "mailbox");
        StandIn.waitFor("the new e-mail", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return account.email.equals("mailbox");
            }
        });
        closeMessage();
        talkTo(BANKER, 6);
        form(Protocol.ACTION_REGISTER, "vault77", "pw");
        StandIn.waitFor("the guest account named", new Emulator.Condition() {
            public boolean ready() throws Exception {
                // The same Account object must now be found under the new name, no longer a guest
                // and holding the new password.
                return world.account("vault77") == account && !account.guest && account.password.equals("pw");
            }
        });
        closeMessage();
    }

    /** J16: logging in with an unknown account opens the seven-field form; the form opens the account and logs in. */
    @Test(timeout = 90000)
    public void t7J16FillsTheProfileFormForAnUnknownAccount() throws Exception {
        // Leaves the game through mod menu entry 12008 for the server list, then moves three rows
        // down and confirms.
        ModMenuJobsTest.closeMenu();
        Emulator.key(RIGHT_SOFT);
        ModMenuJobsTest.waitForMenu();
        ModMenuJobsTest.choose(12008);
        StandIn.waitForScreen("ServerSelectScreen");
        Emulator.key(StandIn.DOWN);
        Emulator.key(StandIn.DOWN);
        Emulator.key(StandIn.DOWN);
        Emulator.key(OK);
        // Answering this dialog with the left soft key leads to AccountScreen, where the name and
        // the password are entered in two fields.
        dialog(10004);
        Emulator.key(LEFT_SOFT);
        StandIn.waitForScreen("AccountScreen");
        StandIn.type("newbie5");
        Emulator.key(StandIn.DOWN);
        StandIn.type("secret");
        Emulator.key(RIGHT_SOFT);
        StandIn.waitForScreen("ServerSelectScreen");
        Emulator.key(StandIn.DOWN);
        Emulator.key(OK);
        StandIn.waitForScreen("MainMenu");
        closeMessage();
        // The same credentials are typed again on the main menu and sent with the left soft key.
        StandIn.type("newbie5");
        Emulator.key(StandIn.DOWN);
        StandIn.type("secret");
        Emulator.key(LEFT_SOFT);
        StandIn.waitFor("the form at the server", new Emulator.Condition() {
            public boolean ready() throws Exception {
                // received counts across every session on the server, not the hero's session
                // alone.
                return received(Protocol.LOGIN_FORM) == 1;
            }
        });
        StandIn.waitForScreen("SelectScreen");
        // The server must now hold an account "newbie5" with the password from the form.
        assertEquals("the form opened the account", "secret", StandIn.server.getWorld().account("newbie5").password);
        assertEquals("newbie5", StandIn.get("ServerSelectScreen", "currentServer"));
    }

    // ---- helpers ----

    /** Opens an NPC's menu from the mod menu's NPC list and picks a row; returns the menu's rows. */
    private static Object talkTo(int npc, int option) throws Exception {
        // The rows are read before the pick, so a caller can wait for the next menu to replace
        // this exact object.
        InGameJobsTest.talkTo(npc);
        Object items = menuItems();
        pick(option);
        return items;
    }

    /** Picks a row of the menu the server opens after the one whose rows are given. */
    private static void next(Object before, int index) throws Exception {
        waitForMenuAfter(before);
        pick(index);
    }

    private static Object menuItems() throws Exception {
        // The NPC menu's rows live on the shopPanel screen.
        return StandIn.get(StandIn.screen("shopPanel"), "menuItems");
    }

    private static void pick(int index) throws Exception {
        InGameJobsTest.pick(index);
    }

    private static void waitForMenuAfter(final Object items) throws Exception {
        // Compared by reference: the panel must hold a rows object other than the one given, and
        // it must be active.
        StandIn.waitFor("the next menu", new Emulator.Condition() {
            public boolean ready() throws Exception {
                Object panel = StandIn.screen("shopPanel");
                return StandIn.get(panel, "menuItems") != items && (Boolean) StandIn.get(panel, "active");
            }
        });
    }

    /** Waits for the dialog one of whose buttons answers with action. */
    private static Object dialog(final int action) throws Exception {
        // Polls until the current overlay has a button answering action, then returns that
        // overlay.
        StandIn.waitFor("a dialog answering " + action, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return answers(StandIn.get("MainCanvas", "currentOverlay"), action);
            }
        });
        return StandIn.get("MainCanvas", "currentOverlay");
    }

    /**
     * Checks up to three buttons; a null overlay gives false, and missing buttons are skipped.
     */
    private static boolean answers(Object overlay, int action) throws Exception {
        String[] buttons = {"firstButton", "secondButton", "thirdButton"};
        for (int i = 0; overlay != null && i < buttons.length; i++) {
            Object button = StandIn.get(overlay, buttons[i]);
            if (button != null && StandIn.number(button, "actionCode") == action) {
                return true;
            }
        }
        return false;
    }

    /** Fills the two-field form that answers with action and sends it (its left soft key). */
    private static void form(int action, String first, String second) throws Exception {
        // The dialog must be the codeInput screen; DOWN moves from the first field to the second
        // before the left soft key sends.
        assertEquals(StandIn.screen("codeInput"), dialog(action));
        StandIn.type(first);
        Emulator.key(StandIn.DOWN);
        StandIn.type(second);
        Emulator.key(LEFT_SOFT);
    }

    /** Closes the one-button message (error or info) the client or the server shows. */
    private static void closeMessage() throws Exception {
        StandIn.waitFor("a message", new Emulator.Condition() {
            public boolean ready() throws Exception {
                Object overlay = StandIn.get("MainCanvas", "currentOverlay");
                // Ready only for messageDialog with no second button and with a button answering
                // 8882.
                return overlay == StandIn.screen("messageDialog") && StandIn.get(overlay, "secondButton") == null && answers(overlay, 8882);
            }
        });
        Emulator.key(OK);
        // After OK, no overlay may remain, so the message must be the last open dialog.
        assertNull(StandIn.get("MainCanvas", "currentOverlay"));
    }

    /**
     * Returns the index of the first bag slot holding the item type, or -1 when none does; empty
     * slots are skipped. Callers use < 0 to test for absence.
     */
    private static int slotOf(int type) {
        for (int i = 0; i < hero.bag.length; i++) {
            if (hero.bag[i] != null && hero.bag[i].type.id == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sums how often command arrived, over every open session.
     */
    private static int received(byte command) {
        int count = 0;
        for (Session session : StandIn.server.sessions()) {
            count += session.received(command);
        }
        return count;
    }
}
