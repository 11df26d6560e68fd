package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The rule-script reader (Tokenizer) that loads each game's .def and .tutorial, on a script given as bytes. */
public class SolitaireScriptTest {
    private static Tokenizer reader(String script) throws Exception {
        Tokenizer reader = new Tokenizer();
        byte[] bytes = script.getBytes("ISO-8859-1");
        set(reader, "buffer", bytes);
        set(reader, "length", bytes.length);
        return reader;
    }

    private static void set(Object obj, String name, Object value) throws Exception {
        Field f = Tokenizer.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(obj, value);
    }

    @Test
    public void aLineOfTokensEndsAtBlanksThatRunToTheEndOfTheScript() throws Exception {
        Tokenizer reader = reader("ENDRULE TABLEAU WASTE \t ");
        assertTrue(reader.match(new PackedString("ENDRULE")));
        assertFalse(reader.isBlankAhead());
        assertTrue(reader.readRawToken());
        assertEquals("TABLEAU", reader.token.toString());
        assertTrue(reader.readRawToken());
        assertEquals("WASTE", reader.token.toString());
        assertTrue(reader.isBlankAhead());
        assertFalse(reader.skipWhitespace());
    }
}
