package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the solitaire MIDlet in MicroEmulator's headless host, in this JVM, as `Headless` does
 * (JAD properties from src/main/jad/suite.jad, MIDlet-Version = VERSION, plus extra lines such as "CHEATS: 1").
 * The MIDlet's classes live in MicroEmulator's own class loader (so its resource loading works as on a phone);
 * game state is read by reflection: intField("CardGame", "state").
 */
final class SolitaireRunner {
    /**
     * Key codes go straight to DisplayAccess.keyPressed: negative values for the soft keys and
     * fire, the keypad digit characters for the directions.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5;
    static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', SELECT = '5';
    static final String VERSION = "9.8.7";
    /**
     * One frame as the tests count it. frames(n) sleeps n * 40 ms, so frames(25) is one second.
     */
    static final int FRAME_MS = 40;

    interface Condition {
        boolean holds() throws Exception;
    }

    private final String[] jadLines;
    private final MIDlet midlet;
    private final ClassLoader loader;
    private final RecordStoreManager store;

    private SolitaireRunner(String[] jadLines, RecordStoreManager reuse) throws Exception {
        this.jadLines = jadLines;
        // Extra lines are appended after the file's text, so suite.jad must end in a newline or
        // the first extra line joins its last line.
        String jad = new String(Files.readAllBytes(new File("src/main/jad/suite.jad").toPath()), "UTF-8")
                .replace("${midlet.version}", VERSION);
        for (String line : jadLines) {
            jad += line + "\n";
        }
        // Headless takes the JAD properties as a file path, so the combined text goes to a temp
        // file that is removed when the JVM exits.
        File file = File.createTempFile("solitaire", ".jad");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(jad.getBytes("UTF-8"));
        out.close();

        // Headless keeps its Common private. Reading it by reflection runs the emulator in this
        // JVM, and the test drives it instead of Headless's own start.
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common common = (Common) f.get(new Headless());
        List<String> args = new ArrayList<String>();
        // Options: record stores kept in memory, a resizable 240x320 device, the combined JAD, and
        // the MIDlet class to start.
        args.add("--rms");
        args.add("memory");
        args.add("--resizableDevice");
        args.add("240");
        args.add("320");
        args.add("--propertiesjad");
        args.add(file.getAbsolutePath());
        args.add("unnamed.CMIDlet");
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // This must come after initParams, which picks the device whose full size is read, and
        // before initMIDlet, which can lead to the first paint.
        sizeDisplayImage(common);
        // restart() passes the earlier manager so records written before the restart are read
        // back. With null the fresh in-memory manager from --rms memory stays.
        if (reuse != null) {
            common.setRecordStoreManager(reuse);
        }
        common.initMIDlet(true);
        // This instance is kept so destroyed() can tell when the host has moved on from it.
        midlet = MIDletBridge.getCurrentMIDlet();
        // Game classes are loaded through this loader, not the test classpath. Copies loaded there
        // would be other Class objects with their own statics, not the running game's.
        loader = midlet.getClass().getClassLoader();
        store = common.getRecordStoreManager();
    }

    /**
     * The host paints into an image that it makes at its first paint. An earlier run's event thread can paint first,
     * at the default device's size (176x220), before --resizableDevice applies; drawRGB past that image then throws.
     * So the image is made here, at the full size.
     */
    static void sizeDisplayImage(Common common) throws Exception {
        Field ec = Common.class.getDeclaredField("emulatorContext");
        ec.setAccessible(true);
        DisplayComponent component = ((EmulatorContext) ec.get(common)).getDisplayComponent();
        Field image = component.getClass().getDeclaredField("displayImage");
        image.setAccessible(true);
        DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
        // The size comes from the device that initParams set up, 240x320 here.
        image.set(component, new J2SEMutableImage(display.getFullWidth(), display.getFullHeight()));
    }

    /** Starts the MIDlet with empty record stores. */
    static SolitaireRunner start(String... jadLines) throws Exception {
        return new SolitaireRunner(jadLines, null);
    }

    /** Stops this MIDlet and starts it again (new classes, same record stores). */
    SolitaireRunner restart() throws Exception {
        stop();
        return new SolitaireRunner(jadLines, store);
    }

    /** Fresh start through the sound prompt (sound off) and the splash to the main menu. */
    static SolitaireRunner startToMenu(String... jadLines) throws Exception {
        SolitaireRunner r = start(jadLines);
        r.toMenu();
        return r;
    }

    /**
     * State 1 is the sound prompt, answered with SOFT_RIGHT (sound off). State 2 is the splash,
     * left with FIRE, and state 3 is the menu. The last 10 frames let it settle.
     */
    void toMenu() throws Exception {
        waitForState(1);
        press(SOFT_RIGHT);
        waitForState(2);
        press(FIRE);
        waitForState(3);
        frames(10);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Key down, one frame, key up, then a few frames for the game to react. */
    void press(final int key) throws Exception {
        final DisplayAccess d = display();
        Display screen = d.getDisplay();
        // Key events are posted with callSerially so they run on the display thread between
        // frames, not during one.
        screen.callSerially(new Runnable() {
            public void run() {
                d.keyPressed(key);
            }
        });
        // Two frames between down and up, so the game sees the key held for at least one frame.
        frames(2);
        screen.callSerially(new Runnable() {
            public void run() {
                d.keyReleased(key);
            }
        });
        // A whole press() takes 10 frames (400 ms), so two presses in a row are not a double
        // press. SolitaireTable.doublePress is used for that.
        frames(8);
    }

    void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    void frames(int n) throws InterruptedException {
        // A plain sleep with no link to the game's own frames, so counts are approximate.
        Thread.sleep((long) n * FRAME_MS);
    }

    boolean waitFor(Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Polls every 20 ms. After the deadline the condition is checked once more, and a failure
        // gives false, not an exception.
        while (System.currentTimeMillis() < end) {
            if (c.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return c.holds();
    }

    void waitForState(final int state) throws Exception {
        if (!waitFor(new Condition() {
            public boolean holds() throws Exception {
                return intField("CardGame", "state") == state;
            }
        }, 8000)) {
            // The state is read again for the message, so it may differ from the last polled
            // value.
            throw new AssertionError("CardGame.state " + intField("CardGame", "state") + ", expected " + state);
        }
    }

    Class<?> gameClass(String name) throws ClassNotFoundException {
        return loader.loadClass("unnamed." + name);
    }

    /** A static field of a game class. */
    Object field(String cls, String name) throws Exception {
        Field f = gameClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        // The null receiver limits this to static fields; an instance field fails here.
        return f.get(null);
    }

    int intField(String cls, String name) throws Exception {
        // Read as a Number so byte, short and int fields all work.
        return ((Number) field(cls, name)).intValue();
    }

    /** A field of a game object. */
    static Object field(Object obj, String name) throws Exception {
        // getDeclaredField sees only one class, so the chain is walked upward. The most derived
        // declaration of the name wins.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a static method of a game class (parameter types as declared). */
    Object call(String cls, String name, Class<?>[] types, Object... args) throws Exception {
        // The types must match the declared parameters exactly; no widening or boxing match is
        // tried.
        Method m = gameClass(cls).getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /** The menu (MenuScreen3) and its current screen, items and cursor. */
    Object menu() throws Exception {
        return field("CardGame", "board");
    }

    int screen() throws Exception {
        return intField("MenuScreen3", "menuScreenActive");
    }

    int[] items() throws Exception {
        return (int[]) field(menu(), "menuItems");
    }

    int selected() throws Exception {
        return (Integer) field(menu(), "selectedItemIndex");
    }

    void waitForScreen(final int screen) throws Exception {
        if (!waitFor(new Condition() {
            public boolean holds() throws Exception {
                // A screen counts only once the menu's currentPhase is back at 0. Three more
                // frames follow before returning.
                return screen() == screen && (Integer) field(menu(), "currentPhase") == 0;
            }
        }, 8000)) {
            throw new AssertionError("menu screen " + screen() + ", expected " + screen);
        }
        frames(3);
    }

    /** Moves the menu cursor to the entry with this text id (left/right on the main menu, up/down elsewhere). */
    void moveTo(int textId) throws Exception {
        // Screen 0, the main menu, turns with left/right; other screens list items up/down.
        int key = screen() == 0 ? RIGHT : DOWN;
        // At most 20 presses. An id not on the current screen fails only after all 20.
        for (int i = 0; i < 20 && items()[selected()] != textId; i++) {
            press(key);
        }
        if (items()[selected()] != textId) {
            throw new AssertionError("no menu entry " + textId);
        }
    }

    /** Moves to the entry with this text id and presses fire. */
    void choose(int textId) throws Exception {
        moveTo(textId);
        press(FIRE);
    }

    /** The first record of a record store, or null. */
    byte[] record(String name) throws Exception {
        RecordStore rs;
        try {
            // With false the store is not created. A missing store throws, and that gives null.
            rs = store.openRecordStore(name, false);
        } catch (Exception e) {
            return null;
        }
        try {
            // Two enumerations: one to test for a record, a new one to read it. "First" is the
            // enumeration's order.
            return rs.enumerateRecords(null, null, false).hasNextElement()
                    ? rs.enumerateRecords(null, null, false).nextRecord() : null;
        } finally {
            // Closed even when reading fails.
            rs.closeRecordStore();
        }
    }

    /** True once the MIDlet has been destroyed (the host has moved on from it). */
    boolean destroyed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Ends the MIDlet's frame loop, if it still runs. */
    void stop() throws Exception {
        Field f = gameClass("CardGame").getDeclaredField("state");
        f.setAccessible(true);
        if (!destroyed()) {
            // State 100 is how this harness ends the frame loop. The wait of up to 3 s does not
            // fail if the MIDlet is still current after it.
            f.setInt(null, 100);
            waitFor(new Condition() {
                public boolean holds() {
                    return destroyed();
                }
            }, 3000);
        }
    }
}
