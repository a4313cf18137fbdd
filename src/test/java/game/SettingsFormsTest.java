package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Section D: the settings forms and saved lists the mod menu opens (J45-J54), in one session in the world.
 * Each form is chosen in the menu with the phone's keys, filled as a user fills it, saved with its command
 * as the device fires it; the test reads the record it wrote, and the lists' load brings it back.
 */
public class SettingsFormsTest {
    private static final int LEFT_SOFT = -6;
    private static final int NEXT = -4;
    private static final int SELECT = -5;

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
        StandIn.enterAsNewGuest("former");
    }

    @AfterClass
    public static void stop() throws Exception {
        StandIn.stop();
    }

    /** J45: the HP filter form (128). */
    @Test(timeout = 60000)
    public void hpFilterFormSavesItsRecord() throws Exception {
        Form form = (Form) open(128, "SettingsForm");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        ((ChoiceGroup) form.get(1)).setSelectedFlags(new boolean[] {true, false, true});
        ((TextField) form.get(2)).setString("40");
        ((TextField) form.get(3)).setString("50");
        ((TextField) form.get(4)).setString("70");
        save(form);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        out.writeBoolean(true);
        out.writeBoolean(true);
        out.writeBoolean(false);
        out.writeBoolean(true);
        out.writeInt(40);
        out.writeInt(50);
        out.writeInt(70);
        assertBytes(expected.toByteArray(), record("SettingsForm", "settingsKey"));

    }

    /** J48: the bot preferences form (159, main menu). */
    @Test(timeout = 60000)
    public void botPreferencesFormSavesItsRecord() throws Exception {
        Form form = (Form) open(159, "SettingsForm3");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(2, true);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(3)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(4)).setSelectedFlags(new boolean[] {true, false});
        ((TextField) form.get(5)).setString("9");
        save(form);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        out.writeInt(2);
        out.writeInt(1);
        out.writeInt(1);
        out.writeInt(9);
        out.writeBoolean(true);
        out.writeBoolean(false);
        out.writeInt(1);
        assertBytes(expected.toByteArray(), record("SettingsForm3", "recordName"));

    }

    @Test(timeout = 60000)
    public void schedulerFormSavesTheTimesAndShowsThemAgain() throws Exception {
        Form form = (Form) open(153, "OptionsForm");
        ((ChoiceGroup) form.get(0)).setSelectedFlags(new boolean[] {true, true, false});
        ((TextField) form.get(1)).setString("7");
        ((TextField) form.get(2)).setString("30");
        ((TextField) form.get(3)).setString("21");
        ((TextField) form.get(4)).setString("45");
        save(form);

        assertEquals("7;30;21;45", Emulator.call("RecordStorage", "readText", new Object[] {Emulator.get("OptionsForm", "settingsKey")}));
        assertEquals(Boolean.TRUE, Emulator.get("BotController", "choiceA"));
        assertEquals(Boolean.TRUE, Emulator.get("OptionsForm", "optionB"));
        assertEquals(Boolean.FALSE, Emulator.get("OptionsForm", "optionC"));
        assertEquals(21, StandIn.number("OptionsForm", "settingThree"));

        form = (Form) open(153, "OptionsForm");
        assertEquals("30", ((TextField) form.get(2)).getString());
        assertEquals("45", ((TextField) form.get(4)).getString());
        assertTrue(((ChoiceGroup) form.get(0)).isSelected(1));
        back(form);
    }

    @Test(timeout = 60000)
    public void twoNumberFormSetsTheValuesAndRejectsAnEmptyOne() throws Exception {
        Form form = (Form) open(154, "SettingsForm2");
        ((TextField) form.get(0)).setString("12");
        ((TextField) form.get(1)).setString("34");
        int lines = chatLines();
        save(form);
        assertEquals(12, StandIn.number("BotController", "firstValue"));
        assertEquals(34, StandIn.number("BotController", "secondValue"));
        assertEquals(lines + 1, chatLines());

        form = (Form) open(154, "SettingsForm2");
        assertEquals("34", ((TextField) form.get(1)).getString());
        ((TextField) form.get(0)).setString("");
        fire(form, command(form, Command.OK));
        waitForCurrent(Alert.class);
        assertEquals(12, StandIn.number("BotController", "firstValue"));
        show(form);
        back(form);
    }

    @Test(timeout = 60000)
    public void wordListASavesItsEntries() throws Exception {
        editList(138, "WordListEditor", "words", "recordStore");
    }

    @Test(timeout = 60000)
    public void favouritesListSavesItsEntries() throws Exception {
        editList(139, "FavoritesScreen", "items", "storeName");
    }

    @Test(timeout = 60000)
    public void nameListSavesItsEntries() throws Exception {
        editList(140, "NameListScreen", "names", "storeName");
    }

    @Test(timeout = 60000)
    public void wordListBSavesItsEntries() throws Exception {
        editList(141, "WordListMenu", "words", "recordStore");
    }

    private static void editList(int id, String name, String entries, String storeKey) throws Exception {
        Displayable screen = open(id, null);
        fire(screen, command(screen, Command.SCREEN));
        add("alpha");
        screen = current();
        fire(screen, command(screen, Command.SCREEN));
        add("beta");
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals("alpha")) {
                list.setSelectedIndex(i, true);
            }
        }
        fire(list, command(list, Command.SCREEN, 2));
        fire(list, command(list, Command.SCREEN));
        add("gam-ma");
        list = (List) current();
        fire(list, command(list, Command.EXIT));
        waitForGame();

        Vector saved = (Vector) Emulator.get(name, entries);
        assertEquals("beta", saved.elementAt(saved.size() - 2));
        assertEquals("gam-ma", saved.lastElement());
        assertFalse(saved.contains("alpha"));
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < saved.size(); i++) {
            joined.append(((String) saved.elementAt(i)).replace('-', '\u0001')).append('-');
        }
        Class stores = Class.forName("lib.RecordStore", true, Emulator.type(name).getClassLoader());
        javax.microedition.rms.RecordStore store = (javax.microedition.rms.RecordStore) stores.getMethod("bpenRecordStore",
            String.class, boolean.class).invoke(null, Emulator.get(name, storeKey), Boolean.FALSE);
        assertEquals(joined.toString(), new String(store.getRecord(1)));
        store.closeRecordStore();

        assertEquals(saved, get(reload(name), name, entries));

        // emptied, the list takes one more delete; the program has closed its store, so it can be deleted
        list = (List) open(id, null);
        while (list.size() > 0) {
            fire(list, command(list, Command.SCREEN, 2));
        }
        fire(list, command(list, Command.SCREEN, 2));
        fire(list, command(list, Command.EXIT));
        waitForGame();
        stores.getMethod("beleteRecordStore", String.class).invoke(null, Emulator.get(name, storeKey));
    }

    private static void add(String entry) throws Exception {
        StandIn.waitFor("the entry field", new Emulator.Condition() {
            public boolean ready() {
                return current() instanceof Form && ((Form) current()).size() > 0 && ((Form) current()).get(0) instanceof TextField;
            }
        });
        Form form = (Form) current();
        ((TextField) form.get(0)).setString(entry);
        fire(form, command(form, Command.OK));
        waitForCurrent(List.class);
    }

    /** Opens the mod menu with the left soft key and picks the entry id (through its last entry and the tools menu). */
    static Displayable open(int id, String form) throws Exception {
        waitForGame();
        StandIn.waitForScreen("Game");
        Emulator.key(LEFT_SOFT);
        if (indexOf(menu(1100068), id) < 0) {
            pick(1100068);
            pick(127);
        }
        pick(id);
        Displayable shown = waitForCurrent(Displayable.class);
        if (form != null) {
            assertEquals("game." + form, shown.getClass().getName());
        }
        return shown;
    }

    /** The menu once it shows entry id. */
    private static Object menu(final int id) throws Exception {
        final Object menu = Emulator.get("MainCanvas", "shopPanel");
        StandIn.waitFor("menu entry " + id, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return Boolean.TRUE.equals(Emulator.get(menu, "active")) && indexOf(menu, id) >= 0;
            }
        });
        return menu;
    }

    private static void pick(int id) throws Exception {
        Object menu = menu(id);
        int target = indexOf(menu, id);
        for (int i = 0; i < 40 && StandIn.number(menu, "selectedIndex") != target; i++) {
            Emulator.key(NEXT);
        }
        Emulator.key(SELECT);
    }

    private static int indexOf(Object menu, int id) throws Exception {
        Vector items = (Vector) Emulator.get(menu, "menuItems");
        for (int i = 0; items != null && i < items.size(); i++) {
            if (StandIn.number(items.elementAt(i), "actionCode") == id) {
                return i;
            }
        }
        return -1;
    }

    private static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    private static Displayable show(final Displayable next) throws Exception {
        javax.microedition.lcdui.Display.getDisplay((MIDlet) Emulator.get("GameMidlet", "instance")).setCurrent(next);
        StandIn.waitFor("the form", new Emulator.Condition() {
            public boolean ready() {
                return current() == next;
            }
        });
        return next;
    }

    private static Displayable waitForCurrent(final Class type) throws Exception {
        final Object game = Emulator.get("GameScreen", "instance");
        StandIn.waitFor("a " + type.getName(), new Emulator.Condition() {
            public boolean ready() {
                return current() != game && type.isInstance(current());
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

    private static Command command(Displayable screen, int type) throws Exception {
        return command(screen, type, 1);
    }

    /** The command of the given type (and, for several, priority) as the soft keys offer it. */
    private static Command command(Displayable screen, int type, int priority) throws Exception {
        Vector commands = (Vector) Emulator.call(screen, "getCommands", new Object[0]);
        Command found = null;
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getCommandType() == type && (found == null || c.getPriority() == priority)) {
                found = c;
            }
        }
        return found;
    }

    private static void fire(Displayable screen, Command command) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, screen);
    }

    static void save(Displayable form) throws Exception {
        fire(form, command(form, Command.OK));
        waitForGame();
    }

    private static void back(Displayable form) throws Exception {
        fire(form, command(form, Command.EXIT));
        waitForGame();
    }

    private static int chatLines() throws Exception {
        Vector tabs = (Vector) Emulator.get(Emulator.call("MenuModel", "getInstance", new Object[0]), "tabs");
        return ((Vector) Emulator.get(tabs.elementAt(0), "lines")).size();
    }

    private static byte[] record(String owner, String key) throws Exception {
        return (byte[]) Emulator.call("RecordStorage", "loadRecord", new Object[] {Emulator.get(owner, key)});
    }

    private static void assertBytes(byte[] expected, byte[] actual) {
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(actual));
    }

    /**
     * The program's classes loaded again beside the running program, BotController first as at start-up, so that
     * the static initialisers read the store; returns the class of that name in the second copy.
     */
    static Class reload(final String name) throws Exception {
        final ClassLoader parent = Emulator.type(name).getClassLoader();
        ClassLoader fresh = new ClassLoader(parent) {
            protected synchronized Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
                if (!className.startsWith("game.")) {
                    return super.loadClass(className, resolve);
                }
                Class loaded = findLoadedClass(className);
                if (loaded != null) {
                    return loaded;
                }
                try {
                    InputStream in = parent.getResourceAsStream(className.replace('.', '/') + ".class");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) != -1;) {
                        bytes.write(b);
                    }
                    byte[] code = bytes.toByteArray();
                    return defineClass(className, code, 0, code.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(className, e);
                }
            }
        };
        Class.forName("game.BotController", true, fresh);
        return Class.forName("game." + name, true, fresh);
    }

    /** A static field of a class in the copy that reload loaded. */
    static Object get(Class loaded, String className, String field) throws Exception {
        java.lang.reflect.Field f = Class.forName("game." + className, true, loaded.getClassLoader()).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }
}
