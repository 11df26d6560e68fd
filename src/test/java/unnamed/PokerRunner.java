package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the poker MIDlet (ca.lanredex.flight.J2MEApp) in MicroEmulator's headless host, in this JVM, as `Headless`
 * does (JAD properties from src/main/jad/suite.jad plus extra lines, 240x320 screen, record stores in memory).
 * The MIDlet's classes live in MicroEmulator's class loader; game state is read by reflection.
 */
final class PokerRunner {
    /**
     * Soft keys and fire use negative key codes. The others are the keypad digits, whose key codes
     * are their character codes.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5;
    static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', SELECT = '5';
    /**
     * Replaces the ${midlet.version} placeholder in suite.jad.
     */
    static final String VERSION = "2.3.4";
    /**
     * frames(n) only sleeps n × 20 ms without syncing to the game's loop, so frames(25) is 500 ms.
     */
    static final int FRAME_MS = 20;

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Kept so restart() can build the same JAD again.
     */
    private final String[] jadLines;
    final MIDlet midlet;
    private final ClassLoader loader;
    private final RecordStoreManager store;
    /** Addresses the MIDlet asked the phone to open (platformRequest). */
    final List<String> requests = new ArrayList<String>();

    private PokerRunner(String[] jadLines, RecordStoreManager reuse) throws Exception {
        this.jadLines = jadLines;
        String jad = new String(Files.readAllBytes(new File("src/main/jad/suite.jad").toPath()), "UTF-8")
                .replace("${midlet.version}", VERSION);
        for (String line : jadLines) {
            jad += line + "\n";
        }
        // Removed when the JVM exits.
        File file = File.createTempFile("poker", ".jad");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(jad.getBytes("UTF-8"));
        out.close();

        // Takes the Common instance a Headless builds, so the MIDlet is set up the same way
        // Headless sets it up.
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common common = (Common) f.get(new Headless());
        List<String> args = new ArrayList<String>();
        args.add("--rms");
        args.add("memory");
        args.add("--resizableDevice");
        args.add("240");
        args.add("320");
        args.add("--propertiesjad");
        args.add(file.getAbsolutePath());
        args.add("ca.lanredex.flight.J2MEApp");
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        SolitaireRunner.sizeDisplayImage(common);
        // A restart passes the previous store so saved records survive.
        if (reuse != null) {
            common.setRecordStoreManager(reuse);
        }
        // the phone's platformRequest: record the address and answer "no need to exit first"
        Field ec = Common.class.getDeclaredField("emulatorContext");
        ec.setAccessible(true);
        final Object context = ec.get(common);
        // The context is swapped before initMIDlet starts the MIDlet. Returning FALSE answers that
        // the MIDlet need not exit first. Every other call goes to the original context.
        ec.set(common, Proxy.newProxyInstance(EmulatorContext.class.getClassLoader(), new Class<?>[] { EmulatorContext.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requests.add((String) a[0]);
                            return Boolean.FALSE;
                        }
                        return m.invoke(context, a);
                    }
                }));
        common.initMIDlet(true);
        // Right after initMIDlet, the current MIDlet is the one just started.
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        store = common.getRecordStoreManager();
    }

    /** Starts the MIDlet with empty record stores. */
    static PokerRunner start(String... jadLines) throws Exception {
        return new PokerRunner(jadLines, null);
    }

    /** Closes the MIDlet as the phone does (destroyApp: the game saves) and starts it again on the same record stores. */
    PokerRunner restart() throws Exception {
        // destroyApp lets the game save. The 25 frames (500 ms) give it time before the new runner
        // opens the same store.
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        frames(25);
        return new PokerRunner(jadLines, store);
    }

    /** Fresh start: answers the sound prompt with "No" and waits through the splashes for the main menu. */
    static PokerRunner startToMenu(String... jadLines) throws Exception {
        PokerRunner r = start(jadLines);
        r.waitForScreen("OptionsScreen");
        // Moves the sound prompt from "Yes" to "No" before selecting it.
        r.press(RIGHT);
        r.press(SELECT);
        r.waitForScreen("StageScreen");
        return r;
    }

    /** True once the MIDlet has been destroyed (the host has moved on from it). */
    boolean destroyed() {
        // The host no longer reports this instance as current once it has moved on.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Ends the MIDlet's frame loop, if it still runs (no saving). */
    void stop() throws Exception {
        // Setting the MIDlet's own flag ends its loop without destroyApp, so nothing is saved.
        Field f = midlet.getClass().getDeclaredField("destroyed");
        f.setAccessible(true);
        f.setBoolean(midlet, true);
        frames(10);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Key down, a few frames, key up, then frames for the game to react. */
    void press(final int key) throws Exception {
        final DisplayAccess d = display();
        Display screen = d.getDisplay();
        // Key events go through callSerially so they run on the display's event thread in order.
        // The key is held 4 frames (80 ms), then 15 frames (300 ms) are left for the reaction.
        screen.callSerially(new Runnable() {
            public void run() {
                d.keyPressed(key);
            }
        });
        frames(4);
        screen.callSerially(new Runnable() {
            public void run() {
                d.keyReleased(key);
            }
        });
        frames(15);
    }

    void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    void frames(int n) throws InterruptedException {
        // Cast to long before multiplying, so large frame counts do not overflow int.
        Thread.sleep((long) n * FRAME_MS);
    }

    boolean waitFor(Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (c.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met late still counts.
        return c.holds();
    }

    Class<?> gameClass(String name) throws ClassNotFoundException {
        // A name without a dot gets the "unnamed." package, e.g. "IntroScreen" becomes
        // "unnamed.IntroScreen".
        return loader.loadClass(name.indexOf('.') < 0 ? "unnamed." + name : name);
    }

    /** The running GameApp (the framework's current game). */
    Object app() throws Exception {
        Object context = gameClass("ca.lanredex.flight.J2MEApp").getField("context").get(null);
        // Null before the framework has set up its context.
        return context == null ? null : field(context, "game");
    }

    /** A member of the GameApp's state (GameState field). */
    Object state(String name) throws Exception {
        return field(field(app(), "state"), name);
    }

    /** The screen the transitions have finished showing (null while one runs). */
    Object screen() throws Exception {
        return field(state("transitions"), "result");
    }

    String screenName() throws Exception {
        Object s = app() == null ? null : screen();
        return s == null ? null : s.getClass().getSimpleName();
    }

    void waitForScreen(final String name) throws Exception {
        if (!waitFor(new Condition() {
            public boolean holds() throws Exception {
                return name.equals(screenName());
            }
        }, 15000)) {
            throw new AssertionError("screen " + screenName() + ", expected " + name);
        }
        // A further 500 ms after the screen appears, before any key is sent.
        frames(25);
    }

    /** Waits for a card (e.g. the yes/no card) to be open on the current screen. */
    void waitForCard() throws Exception {
        if (!waitFor(new Condition() {
            public boolean holds() throws Exception {
                Object s = screen();
                // Card state 2 or higher counts as open.
                return s != null && field(s, "activeCard") != null && ((Number) field(field(s, "activeCard"), "state")).intValue() >= 2;
            }
        }, 5000)) {
            throw new AssertionError("no card open on " + screenName());
        }
        frames(15);
    }

    /** The table's announcement (Data) of the given kind, in whatever state, or null. */
    Object page(int kind) throws Exception {
        Object card = screen() == null ? null : field(screen(), "activeCard");
        return card != null && card.getClass().getSimpleName().equals("Data") && (Byte) field(card, "kind") == kind ? card : null;
    }

    /** The player's action card (ReelController) in the given state (3 fading in, 4 shown), or null. */
    Object actionCard(int state) throws Exception {
        Object card = screen() == null ? null : field(screen(), "activeCard");
        return card != null && card.getClass().getSimpleName().equals("ReelController")
                && (Byte) field(card, "state") == state ? card : null;
    }

    /** Waits for the player's action card in the given state. */
    boolean waitForActionCard(final int state, long ms) throws Exception {
        return waitFor(new Condition() {
            public boolean holds() throws Exception {
                return actionCard(state) != null;
            }
        }, ms);
    }

    /**
     * Checks or calls at each action card until the player's card on the flop or a later street. The player's stack
     * first covers any all-in, so that no call ends the game on the way.
     */
    boolean playToTheFlop(long ms) throws Exception {
        final Object match = field(state("session"), "match");
        coverAnyAllIn();
        return waitFor(new Condition() {
            public boolean holds() throws Exception {
                if (actionCard(4) == null) {
                    return false;
                }
                // The SELECT press happens only while the card is shown. At phase 4 or later the
                // player is left on the flop's card.
                if ((Byte) field(match, "phase") >= 4) {
                    return true; // the flop's betting or later
                }
                press(SELECT); // check or call
                return false;
            }
        }, ms);
    }

    /** The table's seats (the match's units), in seat order. */
    Object[] seats() throws Exception {
        return (Object[]) field(field(field(state("session"), "match"), "table"), "units");
    }

    /** The player's seat at the table (the Avatar among the units). */
    Object player() throws Exception {
        for (Object seat : seats()) {
            if (seat.getClass().getSimpleName().equals("Avatar")) {
                return seat;
            }
        }
        return null;
    }

    /** Gives the player a stack that covers any all-in, so that no call ends the quick game. */
    void coverAnyAllIn() throws Exception {
        Object seat = player();
        // A large stack so that every call stays below it.
        seat.getClass().getField("hp").setInt(seat, 100000);
    }

    /** True when the screen's card is drawn: its page attached under the screen's root, visible, at full size in its place. */
    boolean cardDrawn() throws Exception {
        Object card = field(screen(), "activeCard");
        Object page = field(card, "page");
        Object node = field(card, "pageNode");
        short[] place = (short[]) field(field(card, "coords"), "coords");
        return field(page, "parent") == field(screen(), "root") && (Boolean) field(page, "visible")
                && (Short) field(page, "posX") == place[0] && (Short) field(page, "posY") == place[1]
                && field(page, "width").equals(field(node, "width")) && field(page, "height").equals(field(node, "height"));
    }

    /** The text of a TextBlock, without the padding zeros. */
    static String text(Object block) throws Exception {
        // ISO-8859-1 maps each byte to one char. Zero bytes are dropped wherever they occur.
        return new String((byte[]) field(field(block, "text"), "bytes"), "ISO-8859-1").replace("\0", "");
    }

    /** A field of a game object (searched up the class chain). */
    static Object field(Object obj, String name) throws Exception {
        // Walks from the object's class up through its superclasses. A field declared lower hides
        // one of the same name above it.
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

    /** The first record of a record store, or null. */
    byte[] record(String name) throws Exception {
        RecordStore rs;
        // A store that does not exist makes openRecordStore throw (create is false), and this
        // returns null.
        try {
            rs = store.openRecordStore(name, false);
        } catch (Exception e) {
            return null;
        }
        try {
            // The first enumeration only tests for a record; the second reads one. An empty store
            // gives null.
            return rs.enumerateRecords(null, null, false).hasNextElement()
                    ? rs.enumerateRecords(null, null, false).nextRecord() : null;
        } finally {
            // The store is closed whether a record was found or not.
            rs.closeRecordStore();
        }
    }
}
