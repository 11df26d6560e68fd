/*
 * Keeps the language list, the loaded strings and the current font as static state shared by every
 * caller. readEntryCount must run first, since readSavedIndex, selectEntry and loadBlock index the
 * codes it builds. Measuring and drawing read the same font, so wrapped lines match what
 * drawSubstring draws.
 */
package unnamed;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Text and font library: the language list (hdr), strings by id, line wrapping, widths and drawing.
 * A font made by createFont is a glyph image with its .rff metrics
 * (u8 line height, u8 first char, u8 count, count x u8 advance; glyphs side by side in one row).
 * Without a font the phone's own font is used, drawn white with a black shadow; its lines get LEADING
 * pixels more, as the menus space their rows by a bitmap line height less up to 8.
 */
final class CharCodec {

    private static MIDlet midlet;
    private static String[] codes = new String[0];
    private static String[] names = new String[0];
    private static int language;
    private static String[] strings = new String[0];

    /**
     * Null selects the phone font; otherwise it is {glyph image, rff bytes} from createFont.
     */
    private static Object[] font;
    private static final Font systemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final int LEADING = 8;
    /**
     * Only the value 3 changes drawing: the text is then drawn upside down.
     */
    private static int drawMode;
    private static Graphics screen;

    static void init(MIDlet m) {
        midlet = m;
    }

    // hdr: one language a line, "<code> <display name>"
    static int readEntryCount(byte[] hdr) {
        // lines always yields at least one entry, so the arrays below have a slot for the fallback
        // language.
        String[] lines = lines(decode(hdr, 0, hdr.length));
        int n = 0;
        codes = new String[lines.length];
        names = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int space = line.indexOf(' ');
            // Trimmed lines with no space are skipped; "de Deutsch" gives code "de" and name
            // "Deutsch", packed at index n.
            if (space > 0) {
                codes[n] = line.substring(0, space);
                names[n++] = line.substring(space + 1).trim();
            }
        }
        // With no usable line, English is the only language.
        if (n == 0) {
            codes[0] = "en";
            names[0] = "English";
            n = 1;
        }
        String[] keptCodes = new String[n];
        String[] keptNames = new String[n];
        System.arraycopy(codes, 0, keptCodes, 0, n);
        System.arraycopy(names, 0, keptNames, 0, n);
        codes = keptCodes;
        names = keptNames;
        return n;
    }

    static PackedString getEntryName(int i, PackedString reuse) {
        return toPacked(names[i]);
    }

    // the language chosen before, or -1; with only one language there is nothing to choose
    static int readSavedIndex(int current) throws Exception {
        if (codes.length == 1) {
            return 0;
        }
        // Opened with create set, so a first run gets an empty store and -1.
        RecordStore store = RecordStore.openRecordStore("solitaire_lang", true);
        try {
            if (store.getNumRecords() == 0) {
                return -1;
            }
            // The index is the first byte of record 1; one not below the language count gives -1.
            // The finally block closes the store on each return.
            int saved = store.getRecord(1)[0];
            return saved < codes.length ? saved : -1;
        } finally {
            store.closeRecordStore();
        }
    }

    static void selectEntry(int i) {
        // Set before saving, so the choice holds for this run even when the store fails and the
        // exception is swallowed.
        language = i;
        try {
            RecordStore store = RecordStore.openRecordStore("solitaire_lang", true);
            byte[] data = new byte[]{(byte) i};
            // The first record added to a new store gets id 1, the id that readSavedIndex reads
            // and later saves overwrite.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, 1);
            } else {
                store.setRecord(1, data, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // block n of the chosen language: /<code>_<n>.txt, one "id<TAB>text" a line, \n for a line break
    static void loadBlock(int n) {
        // readAll gives an empty array for a missing file, so every id then falls back to "#id" in
        // getString.
        byte[] data = readAll("/" + codes[language] + "_" + n + ".txt");
        String[] lines = lines(decode(data, 0, data.length));
        String[] table = new String[256];
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int tab = line.indexOf('\t');
            // Skips lines without a tab or with nothing before it; an id that is not a number
            // throws NumberFormatException out of this method.
            if (tab <= 0) {
                continue;
            }
            int id = Integer.parseInt(line.substring(0, tab).trim());
            // Grows past the id with room to spare: id 300 makes a table of 364.
            if (id >= table.length) {
                String[] bigger = new String[id + 64];
                System.arraycopy(table, 0, bigger, 0, table.length);
                table = bigger;
            }
            table[id] = unescape(line.substring(tab + 1));
        }
        // Replaces the previous block entirely; ids only in the old block are lost.
        strings = table;
    }

    static PackedString getString(int id) {
        if (id < 0 || id >= strings.length || strings[id] == null) {
            return toPacked("#" + id);
        }
        return toPacked(strings[id]);
    }

    static Object createFont(Image img, byte[] rff) {
        return new Object[]{img, rff};
    }

    static void useFont(Object f) {
        font = (Object[]) f;
    }

    static int getFontHeight() {
        if (font == null) {
            return systemFont.getHeight() + LEADING;
        }
        return ((byte[]) font[1])[0] & 0xff;
    }

    static int textWidth(PackedString s) {
        return substringWidth(s, 0, s.getLength());
    }

    static int substringWidth(PackedString s, int start, int len) {
        int w = 0;
        for (int i = start; i < start + len; i++) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    static void drawString(PackedString s, int x, int y) {
        drawSubstring(s, 0, s.getLength(), x, y);
    }

    static void drawSubstring(PackedString s, int start, int len, int x, int y) {
        // Draws into CardGame.graphics when it is set, otherwise into the one given to
        // setGraphics.
        Graphics g = CardGame.graphics != null ? CardGame.graphics : screen;
        if (font == null) {
            StringBuffer text = new StringBuffer(len);
            for (int i = start; i < start + len; i++) {
                char c = s.charAt(i);
                if (c != '\n') {
                    text.append(c);
                }
            }
            String t = text.toString();
            int anchor = Graphics.LEFT | Graphics.TOP;
            // Moves down half the leading so the text sits in the middle of the taller line from
            // getFontHeight.
            y += LEADING / 2;
            if (drawMode == 3) {
                // the corner copy: same box as the rotated glyphs, ending at (x, y)
                anchor = Graphics.RIGHT | Graphics.BOTTOM;
                // With the earlier +4 the net shift is -4, so the right-bottom anchor sits at (x,
                // y - 4).
                y -= LEADING;
            }
            int color = g.getColor();
            g.setFont(systemFont);
            // Black copy one pixel down-right first, white on top, then the caller's colour comes
            // back; the font stays set to the phone font.
            g.setColor(0);
            g.drawString(t, x + 1, y + 1, anchor);
            g.setColor(0xffffff);
            g.drawString(t, x, y, anchor);
            g.setColor(color);
            return;
        }
        Image img = (Image) font[0];
        byte[] rff = (byte[]) font[1];
        int h = rff[0] & 0xff;
        for (int i = start; i < start + len; i++) {
            // The glyph index is the char minus the first char; chars outside the sheet draw
            // nothing and, as in charWidth, take no width.
            int glyph = s.charAt(i) - (rff[1] & 0xff);
            if (glyph < 0 || glyph >= (rff[2] & 0xff)) {
                continue;
            }
            int sx = 0;
            // Glyphs sit side by side, so the source x is the sum of earlier advances: advances 5,
            // 6, 4 put glyph 2 at x 11.
            for (int k = 0; k < glyph; k++) {
                sx += rff[3 + k] & 0xff;
            }
            int w = rff[3 + glyph] & 0xff;
            // Mode 3 walks leftward: x moves back by the advance before drawing, and each rotated
            // glyph sits above y.
            if (drawMode == 3) {
                x -= w;
                g.drawRegion(img, sx, 0, w, h, Sprite.TRANS_ROT180, x, y - h, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawRegion(img, sx, 0, w, h, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
                x += w;
            }
        }
    }

    // [n, start0, start1, ..., start_n]: breaks at spaces and at line breaks
    static short[] wrapText(PackedString s, int maxWidth) {
        int length = s.getLength();
        // Each line takes at least one char, so there are at most length starts; the two extra
        // slots are spare.
        short[] starts = new short[length + 2];
        int n = 0;
        int lineStart = 0;
        while (lineStart < length) {
            starts[n++] = (short) lineStart;
            int width = 0;
            int lastBreak = -1;
            int i = lineStart;
            for (; i < length; i++) {
                char c = s.charAt(i);
                // A newline ends the line and is consumed, so the next line starts after it.
                if (c == '\n') {
                    i++;
                    break;
                }
                width += charWidth(c);
                // Spaces only record a break point and never trigger the overflow check
                // themselves.
                if (c == ' ') {
                    lastBreak = i;
                } else if (width > maxWidth && i > lineStart) {
                    // Breaks after the last space, or before the overflowing char if there is
                    // none: at width 3 a char and maxWidth 10, "ab cd" splits into "ab " and "cd".
                    i = lastBreak >= 0 ? lastBreak + 1 : i;
                    break;
                }
            }
            lineStart = i;
        }
        short[] result = new short[n + 2];
        result[0] = (short) n;
        System.arraycopy(starts, 0, result, 1, n);
        // Line k runs from result[k + 1] to result[k + 2]; empty text gives {0, 0}.
        result[n + 1] = (short) length;
        return result;
    }

    static void setDrawMode(int m) {
        drawMode = m;
    }

    static void setGraphics(Graphics g) {
        screen = g;
    }

    static short decodeChar(short c) {
        return c;
    }

    static short encodeChar(short c) {
        return c;
    }

    private static int charWidth(char c) {
        if (c == '\n') {
            return 0;
        }
        if (font == null) {
            return systemFont.charWidth(c);
        }
        byte[] rff = (byte[]) font[1];
        int glyph = c - (rff[1] & 0xff);
        if (glyph < 0 || glyph >= (rff[2] & 0xff)) {
            return 0;
        }
        return rff[3 + glyph] & 0xff;
    }

    private static PackedString toPacked(String text) {
        return new PackedString(text.toCharArray(), text.length());
    }

    private static byte[] readAll(String name) {
        byte[] data = new byte[0];
        try {
            // A missing resource makes in null; the read then throws into the catch, which keeps
            // whatever was read, here nothing.
            InputStream in = "a".getClass().getResourceAsStream(name);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) > 0) {
                byte[] bigger = new byte[data.length + n];
                System.arraycopy(data, 0, bigger, 0, data.length);
                System.arraycopy(buffer, 0, bigger, data.length, n);
                data = bigger;
            }
            in.close();
        } catch (Exception e) {
        }
        return data;
    }

    private static String decode(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length, "UTF-8");
        } catch (Exception e) {
            return new String(data, offset, length);
        }
    }

    private static String[] lines(String text) {
        // One line per newline plus one, so a trailing newline yields a final empty line and empty
        // text one empty line.
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        String[] result = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            result[i] = line;
            start = end + 1;
        }
        return result;
    }

    private static String unescape(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only a backslash followed by n becomes a line break; other backslashes, including a
            // trailing one, stay as they are.
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                out.append('\n');
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
