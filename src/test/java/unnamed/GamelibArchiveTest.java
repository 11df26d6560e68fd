package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.After;
import org.junit.Test;

/**
 * The generated archive gamelib (target/classes/gamelib.0) read by the framework's own reader inside the running
 * MIDlet: every entry 0..92 loads through ResourceLoader (with its dependencies, so back-references resolve), and
 * the slots the game code casts hold objects of the classes it expects.
 */
public class GamelibArchiveTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        // game is null when start failed before the runner was made.
        if (game != null) {
            game.stop();
        }
    }

    private static final String SCREEN = "0 Container 1 SelectableItem 2 SelectableItem ";
    /**
     * Each pair is an entry id, then pairs of slot number and expected simple class name. SCREEN
     * holds the slots 0..2 that screens share.
     */
    private static final String[] EXPECTED = {
        "0", "0 TileSprite",
        "1", "0 TileSprite 1 RangedDispatcher 2 Integer",
        "2", "0 CString",
        "4", "0 SceneRef",
        "5", "0 SceneRef 24 SceneRef",
        "6", "24 SceneRef",
        "9", "0 Integer 18 Integer",
        "16", "18 Integer",
        "28", "0 Integer 86 Integer 87 CString 91 CString 98 Integer",
        "31", SCREEN + "3 RangedDispatcher 4 Integer",
        "32", SCREEN + "3 RangedDispatcher 4 Integer",
        "33", "0 BitmapImage 20 RangedDispatcher 25 Integer 26 Container 27 RenderDelegate 31 RenderDelegate",
        "34", SCREEN + "3 RadioMenu",
        "36", SCREEN + "3 ListMenu 4 RadioMenu 5 CString 14 CString",
        "37", SCREEN + "3 RadioMenu 4 RadioMenu 5 RadioMenu 6 RadioMenu",
        "38", SCREEN + "3 RadioMenu",
        "39", SCREEN + "3 RadioMenu",
        "43", "0 Container 1 CString 2 Integer 5 ListMenu 6 RadioMenu 7 SelectableItem 8 SelectableItem 9 CString 12 CString 17 CString"
            + " 19 CString 20 Integer 21 CString 22 Integer", // 12, 19..22: the lobby's table or tournament question
        "45", SCREEN + "3 RadioMenu 4 ListMenu 7 CString 26 CString",
        "46", "0 TextBlock 1 TextBlock",
        "47", SCREEN + "3 RadioMenu",
        "71", "0 ShortVector3 2 ShortVector3 17 Encoder",
        "79", "16 ImageBitmap 17 Payload",
        "82", SCREEN + "3 RadioMenu 4 RadioMenu 5 SelectableItem 6 SelectableItem 9 TextBlock 10 Integer 23 CString 27 TileSprite 29 TileSprite",
        "92", "0 RenderDelegate 4 RenderDelegate",
    };

    private static String text(Object cString) throws Exception {
        // Strings are read as ISO-8859-1 with their NUL padding removed.
        return new String((byte[]) PokerRunner.field(cString, "bytes"), "ISO-8859-1").replace("\0", "");
    }

    @Test
    public void everyEntryLoadsWithTheObjectsTheCodeReads() throws Throwable {
        game = PokerRunner.start();
        game.waitForScreen("OptionsScreen"); // start-up done: nothing else is loading
        Object loader = game.state("loader");
        loader.getClass().getMethod("setFlag", boolean.class).invoke(loader, true); // load synchronously
        // method handles, not reflection: repeated Method.invoke makes an accessor class MicroEmulator's loader refuses
        MethodHandles.Lookup lookup = MethodHandles.publicLookup();
        Class<?> readerClass = game.gameClass("ca.lanredex.flight.GameStateScreen");
        MethodHandle getFrame = lookup.findStatic(game.gameClass("ResourceLoader"), "getFrame",
                MethodType.methodType(game.gameClass("SpriteFrame"), int.class));
        MethodHandle isLoaded = lookup.findVirtual(readerClass, "isLoaded", MethodType.methodType(boolean.class));
        MethodHandle getSlot = lookup.findVirtual(readerClass, "getSlot", MethodType.methodType(Object.class, int.class));
        // All 93 readers are kept, so later checks can read any entry's slots.
        Object[] readers = new Object[93];
        for (int entry = 0; entry < 93; entry++) {
            Object frame = getFrame.invoke(entry * 32769);
            readers[entry] = PokerRunner.field(frame, "image");
            assertTrue("entry " + entry, (Boolean) isLoaded.invoke(readers[entry]));
        }
        for (int i = 0; i < EXPECTED.length; i += 2) {
            String[] expected = EXPECTED[i + 1].split(" ");
            for (int k = 0; k < expected.length; k += 2) {
                Object slot = getSlot.invoke(readers[Integer.parseInt(EXPECTED[i])], Integer.parseInt(expected[k]));
                String where = "entry " + EXPECTED[i] + " slot " + expected[k];
                // Checked first, so a missing slot fails with its location rather than a
                // NullPointerException.
                assertTrue(where, slot != null);
                assertEquals(where, expected[k + 1], slot.getClass().getSimpleName());
            }
        }
        // issue 23, 3: the heads-up challenger named in the lobby (entry 35 [14 + lastTier - 18]) is the opponent seated,
        // whose name the table shows (entry 83 [28 + lastTier]), lastTier 18..21
        for (int tier = 18; tier < 22; tier++) {
            // Tiers 18..21 compare entry 35 slots 14..17 with entry 83 slots 46..49.
            assertEquals(text(getSlot.invoke(readers[83], 28 + tier)), text(getSlot.invoke(readers[35], 14 + tier - 18)));
        }
        // issue 28, 5: a saved tournament's start-over question (entry 43 [15], MatchState 2) and the lobby's tip
        assertTrue(text(getSlot.invoke(readers[43], 15)).endsWith("The saved tournament will be lost."));
        assertTrue(text(getSlot.invoke(readers[91], 0)).contains("with left and right"));
        // issue 32, 3: Data kind 21's page (entry 78 [20]: a betting round closed heads-up, or a showdown begins), the
        // label of a seat beaten at the showdown (entry 44 [31]), achievements 6, 12 and 13 (entry 41 [12], [18], [19]:
        // the free tournament won, MatchState 3; a pot won with no showdown; a showdown reached with four of a kind)
        assertEquals("No more bets", text(PokerRunner.field(PokerRunner.field(getSlot.invoke(readers[78], 20), "firstChild"), "text")));
        assertEquals("You are out of chips", text(getSlot.invoke(readers[78], 26))); // kind 20: SelectionState, the player's chips gone
        assertEquals("Mucked", text(getSlot.invoke(readers[44], 31)));
        assertEquals("Achievement: won a free tournament.", text(getSlot.invoke(readers[41], 12)));
        assertTrue(text(getSlot.invoke(readers[41], 18)).endsWith("or more without a showdown."));
        assertEquals("Achievement: reached a showdown with four of a kind.", text(getSlot.invoke(readers[41], 19)));
        // the chip picture (entry 79 [16]) rebuilt as a PNG with another palette ([18]) shows that palette's colour
        Object bitmap = getSlot.invoke(readers[79], 16);
        lookup.findVirtual(bitmap.getClass(), "setPayload", MethodType.methodType(void.class, game.gameClass("ca.lanredex.flight.Payload")))
                .invoke(bitmap, getSlot.invoke(readers[79], 18));
        Object image = lookup.findVirtual(bitmap.getClass(), "getImage", MethodType.methodType(javax.microedition.lcdui.Image.class)).invoke(bitmap);
        int[] pixel = new int[1];
        ((javax.microedition.lcdui.Image) image).getRGB(pixel, 0, 1, 8, 8, 1, 1);
        assertEquals(0xff40c0e0, pixel[0]);
        // issue 40, 4: a read past the archive's last byte returns, having read nothing, instead of spinning
        Class<?> cString = game.gameClass("ca.lanredex.flight.CString");
        Object name = lookup.findStatic(game.gameClass("ca.lanredex.flight.TextEntry"), "stringToBuffer",
                MethodType.methodType(cString, String.class)).invoke("gamelib");
        final Object stream = lookup.findConstructor(game.gameClass("ca.lanredex.flight.ResourceStream"),
                MethodType.methodType(void.class, cString)).invoke(name);
        lookup.findVirtual(stream.getClass(), "seek", MethodType.methodType(void.class, int.class))
                .invoke(stream, (Integer) PokerRunner.field(stream, "totalLength"));
        final MethodHandle read = lookup.findVirtual(stream.getClass(), "read",
                MethodType.methodType(int.class, byte[].class, int.class, int.class));
        // Starts at -1, so a read that hangs or throws fails the check.
        final int[] count = { -1 };
        Thread reading = new Thread() {
            public void run() {
                try {
                    count[0] = (Integer) read.invoke(stream, new byte[4], 0, 4);
                } catch (Throwable t) {
                }
            }
        };
        // As a daemon, the thread cannot keep the test JVM alive if the read spins.
        reading.setDaemon(true);
        reading.start();
        // Waits at most two seconds for the read.
        reading.join(2000);
        assertEquals(0, count[0]);
    }

    /** Issue 42, 43: a string object whose text ends with a colon is a string, not a label (run as the build runs the generator). */
    @Test
    public void theGeneratorReadsAStringEndingInAColon() throws Exception {
        File in = Files.createTempDirectory("gamelib").toFile();
        File out = new File(in, "out"), log = new File(in, "log");
        Files.write(new File(in, "0-chips.txt").toPath(), "slot \"Chips:\"\nslot \"[CHIPS]\"\n".getBytes("UTF-8"));
        // Runs the generator as a single source file, headless, with paths relative to the project
        // root. Its output goes to the log.
        Process generator = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
                "src/build/java/GamelibGenerator.java", in.getPath(), out.getPath()).redirectErrorStream(true).redirectOutput(log).start();
        assertEquals(0, generator.waitFor());
        // The file must count as one described entry.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("1 described entries"));
    }
}
