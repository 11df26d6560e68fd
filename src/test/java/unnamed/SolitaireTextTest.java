/*
 * Checks, against the running game and through reflection, string lookup by id, text measuring and
 * wrapping, and whole-resource reading. One game is started for the class and stopped after it.
 * Each helper wraps a Java string in the game's PackedString and then calls a static method by
 * name.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Strings by id and line wrapping (CharCodec), and the resource reader, as the MIDlet loads them at start-up. */
public class SolitaireTextTest {
    /**
     * Every test in the class shares this game, so no test may change state that another test
     * reads.
     */
    private static SolitaireRunner game;

    @BeforeClass
    public static void start() throws Exception {
        game = SolitaireRunner.start();
        game.waitForState(1);
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    private static String text(int id) throws Exception {
        return game.call("CharCodec", "getString", new Class<?>[]{int.class}, id).toString();
    }

    private static Object packed(String s) throws Exception {
        return game.gameClass("PackedString").getConstructor(String.class).newInstance(s);
    }

    private static int width(String s) throws Exception {
        // The tests size their lines by measuring sample text, so the expected results hold
        // whatever widths the font gives each glyph.
        return (Integer) game.call("CharCodec", "textWidth", new Class<?>[]{game.gameClass("PackedString")}, packed(s));
    }

    private static short[] wrap(String s, int width) throws Exception {
        return (short[]) game.call("CharCodec", "wrapText", new Class<?>[]{game.gameClass("PackedString"), int.class},
                packed(s), width);
    }

    @Test
    public void stringsAreFoundByIdWithLineBreaks() throws Exception {
        assertEquals("Klondike", text(5));
        assertEquals("Baker's Dozen", text(16));
        assertEquals("Effects", text(141));
        assertTrue(text(167).contains("~"));
        assertTrue(text(168).contains("\n"));
    }

    @Test
    public void wrapBreaksAtSpacesAndLineBreaks() throws Exception {
        // The line fits "aaa b" but not "aaa bbb", so the breaks fall after the space and at the
        // newline. The array holds 3, then 0, 4 and 8, where "aaa ", "bbb" and "ccc" begin, then
        // 11, the text length.
        assertArrayEquals(new short[]{3, 0, 4, 8, 11}, wrap("aaa bbb\nccc", width("aaa b")));
    }

    @Test
    public void wrapCutsAWordLongerThanTheLine() throws Exception {
        // With no space to break at, the word is cut every three letters: starts 0, 3 and 6, then
        // 8, the length.
        assertArrayEquals(new short[]{3, 0, 3, 6, 8}, wrap("abcdefgh", width("abc")));
    }

    /** SolitaireCanvas.readResource, which reads hdr at start-up and every rule script, reads a resource to its end. */
    @Test
    public void aResourceIsReadWhole() throws Exception {
        byte[] text = (byte[]) game.call("SolitaireCanvas", "readResource", new Class<?>[]{game.gameClass("PackedString")},
                packed("en_1.txt"));
        assertArrayEquals(Files.readAllBytes(new File("src/main/resources/en_1.txt").toPath()), text);
    }
}
