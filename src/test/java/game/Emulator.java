/*
 * Drives MicroEmulator from JUnit without a window. create builds a Common over a no-UI display
 * context, and start keeps one such Common with an in-memory record store. startMidlet builds a
 * fresh Common for a given MIDlet class from a temporary JAD, and while that MIDlet runs,
 * System.out and System.err are copied into a buffer that output reads. The reflection helpers
 * reach the MIDlet's classes by name through the MIDlet's own class loader, key feeds key codes
 * through the display, and waitFor polls a condition. stopMidlet destroys the MIDlet and restores
 * the streams, which stay redirected until it runs.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up MicroEmulator's default device headless (as org.microemu.app.Headless does), RMS in memory.
 * startMidlet starts a MIDlet the way Headless does (MicroEmulator's MIDlet class loader, a fresh RMS);
 * its classes are reached by name through get/set/call, keys go in through the display as the device's.
 */
public final class Emulator {
    /**
     * Replaced on every startMidlet, while start fills it only when it is still null, so after a
     * startMidlet, start returns that MIDlet's Common.
     */
    private static Common common;
    /**
     * Loader of the last started MIDlet; type, get, set and call resolve class names through it,
     * and stopMidlet uses it to recognise that MIDlet.
     */
    private static ClassLoader midletLoader;
    /**
     * Collects everything printed since the last startMidlet; Tee and output both lock on it.
     */
    private static ByteArrayOutputStream output;
    /**
     * The streams as they were when this class loaded, so stopMidlet can put them back however
     * often startMidlet replaced them.
     */
    private static PrintStream systemOut = System.out;
    private static PrintStream systemErr = System.err;

    /**
     * Synchronized, so concurrent callers share one Common rather than each building one.
     */
    public static synchronized Common start() {
        if (common == null) {
            common = create(new String[] {"--rms", "memory"});
        }
        return common;
    }

    /** Starts midletClass with the given JAD lines as its properties; returns when startApp has run. */
    public static ClassLoader startMidlet(String midletClass, String jad) throws Exception {
        return startMidlet(midletClass, jad, false);
    }

    /** As startMidlet, on a phone without a touch screen when keypadOnly. */
    public static synchronized ClassLoader startMidlet(String midletClass, String jad, boolean keypadOnly) throws Exception {
        // The JAD starts with the MIDlet-Name, MIDlet-Version, MIDlet-Vendor and MIDlet-1 lines,
        // and the caller's lines follow after a newline.
        File file = File.createTempFile("game", ".jad");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        out.write("MIDlet-Name: game\nMIDlet-Version: 1.0\nMIDlet-Vendor: game\nMIDlet-1: game,," + midletClass + "\n" + jad);
        out.close();
        output = new ByteArrayOutputStream();
        // Autoflushing PrintStreams over Tee echo each byte both to the original stream and to the
        // buffer.
        System.setOut(new PrintStream(new Tee(systemOut, output), true));
        System.setErr(new PrintStream(new Tee(systemErr, output), true));
        // A new Common each time, so every MIDlet starts with a fresh in-memory record store.
        common = create(new String[] {"--rms", "memory", "--propertiesjad", file.getAbsolutePath(), midletClass});
        Object device = DeviceFactory.getDevice();
        // hasPointerEvents is declared on the device's superclass, hence getSuperclass. It is set
        // after create has made the device and before initMIDlet starts the MIDlet, so the touch
        // or keypad setting is already in place at start.
        Field pointer = device.getClass().getSuperclass().getDeclaredField("hasPointerEvents");
        pointer.setAccessible(true);
        pointer.set(device, Boolean.valueOf(!keypadOnly));
        common.initMIDlet(true);
        // The MIDlet's class loader is not the test's, even for classes in the same package, so
        // the MIDlet's statics are reachable only through it.
        midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        return midletLoader;
    }

    /** Ends the running MIDlet as the platform does (destroyApp). */
    public static void stopMidlet() throws Exception {
        // Only destroys a MIDlet that was loaded by midletLoader; the streams are restored in any
        // case.
        if (MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() == midletLoader) {
            MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
        }
        System.setOut(systemOut);
        System.setErr(systemErr);
    }

    /** What was printed (System.out and System.err) since the MIDlet was started. */
    public static synchronized String output() {
        // Locks the same buffer that Tee writes under, so the text is not read mid-write.
        // startMidlet must have run first, since output is null before that.
        synchronized (output) {
            return output.toString();
        }
    }

    /** A key press and release on the phone (MIDP key code), through the display as the device sends it. */
    public static void key(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        // Each pause gives the MIDlet time to handle the event, so one key costs about 240 ms.
        Thread.sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(120);
    }

    public static Class type(String name) throws Exception {
        // Loads and initializes the class in the MIDlet's loader; through the test's loader it
        // would be a different class with its own statics.
        return Class.forName("game." + name, true, midletLoader);
    }

    /** A field of target (an object, or a class name for a static). */
    public static Object get(Object target, String name) throws Exception {
        // A String target names a class, and its static field is read with a null receiver.
        return field(target, name).get(target instanceof String ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof String ? null : target, value);
    }

    /**
     * Takes the first declared method whose name and parameter count match, searching the class
     * before its superclasses. Argument types are not compared, so among overloads with equal
     * counts the one listed first by getDeclaredMethods wins. Exceptions thrown by the method
     * arrive wrapped by Method.invoke.
     */
    public static Object call(Object target, String name, Object[] args) throws Exception {
        Class c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    return methods[i].invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Returns the nearest declaration up the superclass chain, made accessible so private fields
     * work; a field redeclared in a subclass wins over the superclass one.
     */
    private static Field field(Object target, String name) throws Exception {
        Class c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits up to millis for condition (a call to ready()), polling. */
    public static boolean waitFor(Condition condition, long millis) throws Exception {
        // The condition is checked before the deadline, so a condition already true returns true
        // even for millis 0. With 10000 it is polled about every 40 ms, some 250 times, before
        // false is returned.
        long end = System.currentTimeMillis() + millis;
        while (!condition.ready()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(40);
        }
        return true;
    }

    public interface Condition {
        boolean ready() throws Exception;
    }

    /**
     * Only write(int) is overridden, so array writes reach both streams byte by byte through
     * OutputStream's default.
     */
    private static final class Tee extends java.io.OutputStream {
        private final PrintStream first;
        private final ByteArrayOutputStream second;

        Tee(PrintStream first, ByteArrayOutputStream second) {
            this.first = first;
            this.second = second;
        }

        public void write(int b) {
            first.write(b);
            synchronized (second) {
                second.write(b);
            }
        }
    }

    private static Common create(String[] args) {
        // Headless context: a no-UI display component with the J2SE input method, display and
        // fonts. Resources load from this class's classpath, and platformRequest refuses every
        // URL.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common created = new Common(context);
        // The default device's descriptor is loaded from the classpath, and J2SEDevice is the
        // class instantiated for it.
        created.initParams(new ArrayList(Arrays.asList(args)),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
            J2SEDevice.class);
        return created;
    }
}
