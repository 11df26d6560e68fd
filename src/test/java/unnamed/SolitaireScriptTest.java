/*
 * Builds a Tokenizer straight from script bytes by setting its buffer and length fields. It then
 * reads one line of tokens and checks how the reader treats blanks that run to the end of the
 * buffer.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rule-script reader (Tokenizer) that loads each game's .def and .tutorial, on a script given as bytes. */
public class SolitaireScriptTest {
    private static Tokenizer reader(String script) throws Exception {
        Tokenizer reader = new Tokenizer();
        // ISO-8859-1 maps each char to one byte, so length equals the string's length.
        byte[] bytes = script.getBytes("ISO-8859-1");
        SolitaireTable.set(reader, "buffer", bytes);
        SolitaireTable.set(reader, "length", bytes.length);
        return reader;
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
        // After WASTE only a space and a tab remain, so skipWhitespace reaches the end and returns
        // false.
        assertTrue(reader.isBlankAhead());
        assertFalse(reader.skipWhitespace());
    }
}
