import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Build-time generator of the poker game's data archive "gamelib" (not shipped in the MIDlet jar).
 * Reads one description file per entry, src/build/gamelib/NN-name.txt, and writes /gamelib.0 (one chunk)
 * in the format the framework's ResourceStream, Table and GameStateScreen read.
 * Run: java GamelibGenerator.java DESCRIPTION_DIR OUTPUT_DIR
 *
 * Description syntax (tokens: words, "strings", { and }; # starts a comment):
 *   deps E E ...            direct dependencies of the entry, as ResourceLoader.getDependencies lists them;
 *                           back-references count through their slots first
 *   slot OBJECT             the next top-level object (slot 0, 1, ...)
 * OBJECT:
 *   int N | short N | byte N | bool N | null | "text" | colour R G B
 *   NAME: OBJECT            labels the object; @NAME refers back to it (same entry, read earlier)
 *   dep E S                 slot S of the direct dependency E;   font K = the UI font K (entry 92 slot K)
 *   box X Y W H [hidden] { OBJECT... }                        Container
 *   text X Y W H "s" [font K] [align A] [wrap] [hidden]      TextBlock (font 0 unless given)
 *   item X Y W H [kind K] [cmd C] [to NAME] [off] [hidden] { ... }  SelectableItem; cmd = command id it sends,
 *                           to = the labelled child that takes the focus for it (e.g. an on/off selector)
 *   menu X Y W H [across] [centre] [sel N] [flags F] { item... }  RadioMenu (vertical unless across); its children
 *                           are a content box holding the items and a box of two arrow items (shown if across),
 *                           then any other objects given among the items (e.g. a menu whose keys it should also see);
 *                           up NAME down NAME: its up / down buttons (ListMenu), labelled items read before the menu ends
 *   list X Y W H [across] { OBJECT... }                      ListMenu, same children
 *   sprite X Y W H IMAGE [hidden]                            TileSprite
 *   anim X Y W H SHEET FRAME [hidden]                        AnimatedSprite
 *   image W H RRGGBB        one-colour PNG placeholder;  sheet N W H RRGGBB  = Encoder of N frames
 *   timeline [{ track... }] RangedDispatcher running at rate 1 (animation pairs); its tracks run from 0 with no end
 *   track TARGET PROP CURVE FrameTrack animating property PROP (1 = position) of TARGET along CURVE
 *   curve N C               SampleCurve of N keys with C values each (2 bytes per value, linear), all 0
 *   bitmap W H RRGGBB       ImageBitmap (recolourable picture): a one-colour indexed image kept raw, then its palette
 *   palette N RRGGBB        Payload: a palette of N entries of one colour (with the PLTE chunk's CRC)
 *   sound                   short silent WAV (SceneRef)
 *   fontdef RRGGBB          RenderDelegate: glyph sheet of ASCII 32..126 drawn from a JDK font
 */
public final class GamelibGenerator {
    static final int ENTRIES = 93;
    static final int FIRST_CHAR = 32, LAST_CHAR = 126;
    /** entry 33 slots 27..31 are the five fonts of entry 92 */
    static final int FONT_SLOT_33 = 27;

    public static void main(String[] args) throws Exception {
        File in = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        Map<Integer, File> files = new HashMap<Integer, File>();
        File[] list = in.listFiles();
        // listFiles gives null when the directory is missing, and then every entry is written
        // empty.
        for (int i = 0; list != null && i < list.length; i++) {
            String n = list[i].getName();
            int dash = n.indexOf('-');
            if (n.endsWith(".txt") && dash > 0) {
                // The entry number is the text before the first dash, e.g. 05-menu.txt is entry 5.
                // A non-numeric prefix throws. Numbers of ENTRIES or more are read but never used.
                File other = files.put(Integer.valueOf(n.substring(0, dash)), list[i]);
                if (other != null) throw new IllegalStateException("two descriptions of one entry: " + other.getName() + ", " + n);
            }
        }
        Map<Integer, Entry> entries = new HashMap<Integer, Entry>();
        for (int e = 0; e < ENTRIES; e++) {
            if (files.containsKey(e)) {
                entries.put(e, new Parser(new String(Files.readAllBytes(files.get(e).toPath()), StandardCharsets.UTF_8), files.get(e).getName()).entry());
            }
        }
        // entries are encoded in an order where dependencies come first, so their slot counts are known
        byte[][] data = new byte[ENTRIES][];
        int[] slotCounts = new int[ENTRIES];
        // Passes repeat until one makes no progress. An entry is encoded only after all its deps,
        // because reference numbering needs their slot counts. Whatever is still unencoded at the
        // end is on or behind a cycle.
        boolean progress = true;
        while (progress) {
            progress = false;
            for (int e = 0; e < ENTRIES; e++) {
                if (data[e] != null) continue;
                Entry entry = entries.get(e);
                if (entry == null) {
                    // An entry with no description is written as an empty header: no deps, no
                    // slots, no locals. Its slot count stays 0, so depending on it is allowed.
                    data[e] = new Out().bool(false).i32(0).i32(0).i32(0).bytes();
                    progress = true;
                    continue;
                }
                boolean ready = true;
                for (int d : entry.deps) ready &= data[d] != null;
                if (!ready) continue;
                data[e] = new Encoding(e, entry, slotCounts).run();
                // Set only after encoding, so a dependent entry is never encoded before this count
                // is known.
                slotCounts[e] = entry.slots.size();
                progress = true;
            }
        }
        Out archive = new Out();
        // Example: pshortLength(93) is 2 because 93 > 63, so the header is 4 + 4 + 2 + 372 = 382
        // bytes. Offsets are counted from the start of the archive, header included.
        int header = 4 + 4 + Out.pshortLength(ENTRIES) + 4 * ENTRIES;
        int total = header;
        for (int e = 0; e < ENTRIES; e++) {
            if (data[e] == null) throw new IllegalStateException("entry " + e + ": dependency cycle");
            total += data[e].length;
        }
        archive.i32(0).i32(total).pshort(ENTRIES);
        int offset = header;
        for (int e = 0; e < ENTRIES; e++) {
            archive.i32(offset);
            offset += data[e].length;
        }
        for (int e = 0; e < ENTRIES; e++) archive.raw(data[e]);
        FileOutputStream fos = new FileOutputStream(new File(out, "gamelib.0"));
        fos.write(archive.bytes());
        fos.close();
        System.out.println("gamelib.0: " + total + " bytes, " + entries.size() + " described entries");
    }

    // ------------------------------------------------------------------ description model
    static final class Node {
        String type;
        List<String> args = new ArrayList<String>();
        List<Node> children = new ArrayList<Node>();
        String label;
        String file;
        int line;

        String arg(int i) {
            if (i >= args.size()) throw error("missing argument " + (i + 1) + " of " + type);
            return args.get(i);
        }

        int num(int i) {
            return parseNumber(arg(i));
        }

        boolean flag(String f) {
            return args.contains(f);
        }

        int option(String key, int def) {
            int i = args.indexOf(key);
            return i < 0 ? def : parseNumber(arg(i + 1));
        }

        RuntimeException error(String msg) {
            return new IllegalArgumentException(file + ":" + line + ": " + msg);
        }
    }

    static int parseNumber(String s) {
        // Hex is parsed as a long and then cut to 32 bits, so 0xffffffff gives -1.
        if (s.startsWith("0x")) return (int) Long.parseLong(s.substring(2), 16);
        return Integer.parseInt(s);
    }

    static final class Entry {
        List<Integer> deps = new ArrayList<Integer>();
        List<Node> slots = new ArrayList<Node>();
    }

    static final class Parser {
        final List<String> tokens = new ArrayList<String>();
        final List<Integer> lines = new ArrayList<Integer>();
        final String file;
        int pos;

        Parser(String text, String file) {
            this.file = file;
            int line = 1;
            for (int i = 0; i < text.length(); ) {
                char c = text.charAt(i);
                if (c == '\n') { line++; i++; }
                else if (Character.isWhitespace(c)) i++;
                else if (c == '#') { while (i < text.length() && text.charAt(i) != '\n') i++; }
                else if (c == '{' || c == '}') { tokens.add(String.valueOf(c)); lines.add(line); i++; }
                else if (c == '"') {
                    // The leading quote stays in the token as a marker that it was a string. Only
                    // \n is translated; any other escaped character is kept literally.
                    StringBuilder sb = new StringBuilder("\"");
                    i++;
                    while (text.charAt(i) != '"') {
                        char ch = text.charAt(i++);
                        if (ch == '\\') {
                            char esc = text.charAt(i++);
                            sb.append(esc == 'n' ? '\n' : esc);
                        } else {
                            if (ch == '\n') line++;
                            sb.append(ch);
                        }
                    }
                    i++;
                    tokens.add(sb.toString());
                    lines.add(line);
                } else {
                    int j = i;
                    while (j < text.length() && !Character.isWhitespace(text.charAt(j)) && "{}#\"".indexOf(text.charAt(j)) < 0) j++;
                    tokens.add(text.substring(i, j));
                    lines.add(line);
                    i = j;
                }
            }
        }

        Entry entry() {
            Entry entry = new Entry();
            while (pos < tokens.size()) {
                String t = tokens.get(pos++);
                if (t.equals("deps")) {
                    while (pos < tokens.size() && tokens.get(pos).matches("-?\\d+")) entry.deps.add(Integer.valueOf(tokens.get(pos++)));
                } else if (t.equals("slot")) {
                    entry.slots.add(object());
                } else {
                    throw new IllegalArgumentException(file + ":" + lines.get(pos - 1) + ": expected deps or slot, found " + t);
                }
            }
            return entry;
        }

        static final Map<String, Integer> ARITY = new HashMap<String, Integer>();
        static {
            String[] a = { "int", "1", "short", "1", "byte", "1", "bool", "1", "null", "0", "colour", "3", "dep", "2",
                    "font", "1", "box", "4", "text", "5", "item", "4", "menu", "4", "list", "4", "sprite", "4", "anim", "4",
                    "image", "3", "sheet", "4", "timeline", "0", "sound", "0", "fontdef", "1", "track", "0", "curve", "2", "bitmap", "3", "palette", "2" };
            for (int i = 0; i < a.length; i += 2) ARITY.put(a[i], Integer.valueOf(a[i + 1]));
        }
        static final String[] FLAGS = { "hidden", "wrap", "off", "across", "centre" };
        static final String[] OPTIONS = { "font", "align", "kind", "cmd", "sel", "flags", "to", "up", "down" };

        Node object() {
            Node n = new Node();
            n.file = file;
            n.line = lines.get(pos);
            String t = tokens.get(pos++);
            // A label is a word ending in ':'. String tokens keep a leading quote, so text ending
            // in ':' is never mistaken for one. The label is attached to the object after it is
            // parsed.
            if (t.endsWith(":") && !t.startsWith("\"")) {
                Node o = object();
                o.label = t.substring(0, t.length() - 1);
                return o;
            }
            if (t.startsWith("\"")) {
                n.type = "string";
                n.args.add(t.substring(1));
                return n;
            }
            if (t.startsWith("@")) {
                n.type = "ref";
                n.args.add(t.substring(1));
                return n;
            }
            Integer arity = ARITY.get(t);
            if (arity == null) throw n.error("unknown object " + t);
            n.type = t;
            // Positional arguments are taken verbatim, before any flags or options. A token that
            // looks like an option inside this count is still positional.
            for (int i = 0; i < arity; i++) n.args.add(tokens.get(pos++));
            // widget objects take nested objects (images, sheets) and trailing flags / options
            if (t.equals("sprite") || t.equals("anim")) n.children.add(object());
            // The frame number follows the sheet object and becomes args[4].
            if (t.equals("anim")) n.args.add(tokens.get(pos++));
            // A track is TARGET, then PROP as args[0], then CURVE, so it has no positional arity
            // of its own.
            if (t.equals("track")) {
                n.children.add(object());
                n.args.add(tokens.get(pos++));
                n.children.add(object());
            }
            while (pos < tokens.size()) {
                String f = tokens.get(pos);
                if (contains(FLAGS, f)) { n.args.add(f); pos++; }
                else if (contains(OPTIONS, f) && !t.equals("font")) { n.args.add(f); n.args.add(tokens.get(pos + 1)); pos += 2; }
                else break;
            }
            // Braces after an object hold its children, read until the matching close brace.
            if (pos < tokens.size() && tokens.get(pos).equals("{")) {
                pos++;
                while (!tokens.get(pos).equals("}")) n.children.add(object());
                pos++;
            }
            return n;
        }

        static boolean contains(String[] a, String s) {
            for (String x : a) if (x.equals(s)) return true;
            return false;
        }
    }

    // ------------------------------------------------------------------ encoding of one entry
    static final class Encoding {
        final int id;
        final Entry entry;
        final int[] slotCounts;
        final Out out = new Out();
        int locals;
        final Map<String, Integer> labels = new HashMap<String, Integer>();

        Encoding(int id, Entry entry, int[] slotCounts) {
            this.id = id;
            this.entry = entry;
            this.slotCounts = slotCounts;
        }

        byte[] run() {
            // The body goes to its own buffer first because the header before it holds the final
            // locals count, which is known only after every object is written.
            Out body = new Out();
            Out saved = swap(body);
            for (Node slot : entry.slots) object(slot, true);
            swap(saved);
            out.bool(false).i32(entry.deps.size());
            for (int d : entry.deps) out.pshort(d);
            out.i32(entry.slots.size()).i32(locals).raw(body.bytes());
            return out.bytes();
        }

        Out current;

        Out swap(Out o) {
            Out old = current;
            current = o;
            return old;
        }

        /** Starts an inline object: pshort 0, its local index, and the type byte when the reader reads one. */
        void begin(Node n, int type, boolean typed) {
            current.pshort(0);
            if (typed) current.u8(type);
            // Every inline object takes the next local index, typed or not, in write order. Any
            // locals++ done by hand elsewhere must keep this order, or later references and labels
            // point at the wrong object.
            int index = locals++;
            if (n != null && n.label != null) labels.put(n.label, index);
        }

        /**
         * Gives the reference base of a direct dependency, or -1 when dep is not one.
         */
        int depBase(int dep) {
            int base = 0;
            for (int d : entry.deps) {
                if (d == dep) return base;
                base += slotCounts[d];
            }
            return -1;
        }

        void reference(Node n) {
            int ref;
            if (n.type.equals("ref")) {
                Integer local = labels.get(n.arg(0));
                if (local == null) throw n.error("no object labelled " + n.arg(0) + " before this point");
                int base = 0;
                // Locals of this entry are numbered after all slots of all direct dependencies, so
                // the base is the sum of their slot counts.
                for (int d : entry.deps) base += slotCounts[d];
                ref = base + local;
            } else {
                // For "font", the only argument is the slot in entry 92. For "dep", the arguments
                // are entry then slot.
                int dep = n.type.equals("font") ? 92 : n.num(0);
                int slot = n.type.equals("font") ? n.num(0) : n.num(1);
                // Entries without 92 as a direct dependency use entry 33 instead. Example: font 2
                // becomes slot 27 + 2 = 29 of entry 33.
                if (n.type.equals("font") && depBase(92) < 0) {
                    // entries that do not depend on 92 reach the fonts through the common UI entry 33
                    dep = 33;
                    slot = FONT_SLOT_33 + n.num(0);
                }
                int base = depBase(dep);
                if (base < 0) throw n.error("entry " + dep + " is not a direct dependency of entry " + id);
                if (slot >= slotCounts[dep]) throw n.error("entry " + dep + " has no slot " + slot);
                ref = base + slot;
            }
            // References are shifted by 2 because 0 marks an inline object (begin) and 1 marks
            // null. Numbering runs over the slots of each direct dependency in deps order, then
            // this entry's locals. Example: deps 33 (40 slots) and 92; font 2 gives base 40, ref
            // 42, written as 44.
            current.pshort(ref + 2);
        }

        /** Writes an object; typed = the reader reads a type byte for it. */
        void object(Node n, boolean typed) {
            String t = n.type;
            Out o = current;
            if (t.equals("ref") || t.equals("dep") || t.equals("font")) { reference(n); return; }
            if (t.equals("null")) { o.pshort(1); return; }
            if (t.equals("int")) { begin(n, 5, typed); o.i32(n.num(0)); return; }
            if (t.equals("short")) { begin(n, 3, typed); o.pshort(n.num(0)); return; }
            if (t.equals("byte")) { begin(n, 2, typed); o.u8(n.num(0)); return; }
            if (t.equals("bool")) { begin(n, 1, typed); o.bool(n.num(0) != 0); return; }
            if (t.equals("colour")) { begin(n, 20, typed); o.u8(n.num(0)).u8(n.num(1)).u8(n.num(2)); return; }
            if (t.equals("string")) { begin(n, 35, typed); cstring(n.arg(0)); return; }
            if (t.equals("box")) {
                begin(n, 68, typed);
                container(n, n.children);
                return;
            }
            if (t.equals("text")) {
                begin(n, 71, typed);
                widget(n);
                Node s = new Node();
                s.type = "string";
                s.args.add(n.arg(4).startsWith("\"") ? n.arg(4).substring(1) : n.arg(4));
                object(s, false);
                Node f = new Node();
                f.type = "font";
                f.file = n.file;
                f.line = n.line;
                f.args.add(String.valueOf(n.option("font", 0)));
                object(f, false);
                // The pshort 0 is written as is and cannot be set from the description.
                o.u8(n.option("align", 0)).pshort(0).bool(n.flag("wrap"));
                return;
            }
            if (t.equals("item")) {
                begin(n, 97, typed);
                container(n, n.children);
                // The "to" target is a labelled child. The children are written just above, so its
                // label is already known here.
                int to = n.args.indexOf("to");
                if (to < 0) {
                    o.pshort(1); // no focus target: the item takes the focus itself
                } else {
                    Node r = new Node();
                    r.type = "ref";
                    r.file = n.file;
                    r.line = n.line;
                    r.args.add(n.arg(to + 1));
                    reference(r);
                }
                o.bool(!n.flag("off")).u8(n.option("kind", 0)).pshort(n.option("cmd", 0));
                return;
            }
            if (t.equals("menu") || t.equals("list")) {
                begin(n, t.equals("menu") ? 96 : 98, typed);
                widget(n);
                // children: the content box holding the items, then a box with the two arrow items
                // (down/left first, then up/right) that MenuLayout, TextLayout and SlotManager use
                // a menu's children other than items are extra children after those two boxes
                List<Node> itemNodes = new ArrayList<Node>();
                List<Node> extras = new ArrayList<Node>();
                for (Node c : n.children) {
                    (t.equals("menu") && !c.type.equals("item") ? extras : itemNodes).add(c);
                }
                o.pshort(0).pshort(0).bool(false).u8(0);
                o.pshort(2 + extras.size());
                int w = n.num(2), h = n.num(3);
                boolean across = n.flag("across");
                o.pshort(0).u8(68);
                // The content box and the arrow box are written inline by hand, so their local
                // indices are taken here to stay in step with begin.
                int content = locals++;
                o.pshort(0).pshort(0).pshort(w).pshort(h).u8(1);
                o.pshort(0).pshort(0).bool(true).u8(0).pshort(itemNodes.size());
                List<Integer> items = new ArrayList<Integer>();
                for (Node item : itemNodes) {
                    // The item's local index is the one begin will give it next.
                    items.add(locals);
                    object(item, true);
                }
                o.pshort(0).u8(68);
                locals++;
                // a 12 px strip at the bottom (MenuLayout spreads it over the menu when the items run across)
                o.pshort(0).pshort(h - 12).pshort(w).pshort(12).u8(across ? 1 : 0);
                o.pshort(0).pshort(0).bool(false).u8(0).pshort(2);
                for (int i = 0; i < 2; i++) {
                    o.pshort(0).u8(97);
                    locals++;
                    // The first arrow sits at the left edge, the second at w - 12.
                    o.pshort(i == 0 ? 0 : w - 12).pshort(0).pshort(12).pshort(12).u8(1);
                    o.pshort(0).pshort(0).bool(false).u8(0).pshort(1);
                    Node arrow = new Node();
                    arrow.type = "sprite";
                    arrow.args.add("0"); arrow.args.add("0"); arrow.args.add("12"); arrow.args.add("12");
                    Node img = new Node();
                    img.type = "image";
                    img.args.add("12"); img.args.add("12"); img.args.add("ffcc00");
                    arrow.children.add(img);
                    object(arrow, true);
                    o.pshort(1).bool(false).u8(0).pshort(0);
                }
                for (Node extra : extras) object(extra, true);
                int base = 0;
                for (int d : entry.deps) base += slotCounts[d];
                // Checks the "up" option key in the arguments; both up and down names must then be
                // present.
                if (n.flag("up")) {
                    for (String button : new String[] { "up", "down" }) {
                        Node r = new Node();
                        r.type = "ref";
                        r.file = n.file;
                        r.line = n.line;
                        r.args.add(n.arg(n.args.indexOf(button) + 1));
                        reference(r);
                    }
                } else {
                    o.pshort(1).pshort(1); // no up / down buttons
                }
                // The content box and the items are referenced with the same numbering as labels:
                // all dependency slots, then local index, plus 2.
                o.pshort(base + content + 2);
                o.bool(!across).bool(n.flag("centre")).i32(items.size()).i32(items.size());
                for (int item : items) o.pshort(base + item + 2);
                // Without an option, the selection is -1 and the flags are 1.
                if (t.equals("menu")) o.i32(n.option("sel", -1)).u8(n.option("flags", 1));
                return;
            }
            if (t.equals("sprite")) {
                begin(n, 53, typed);
                widget(n);
                object(n.children.get(0), true);
                o.u8(0);
                return;
            }
            if (t.equals("anim")) {
                begin(n, 90, typed);
                widget(n);
                o.pshort(1); // the frame comes from the sheet
                o.u8(0);
                object(n.children.get(0), true);
                o.i32(parseNumber(n.args.get(4)));
                return;
            }
            if (t.equals("image")) {
                begin(n, 91, typed);
                int w = n.num(0), h = n.num(1);
                int argb = 0xff000000 | Integer.parseInt(n.arg(2), 16);
                int[] px = new int[w * h];
                Arrays.fill(px, argb);
                image(w, h, px);
                return;
            }
            if (t.equals("sheet")) {
                begin(n, 37, typed);
                int count = n.num(0), w = n.num(1), h = n.num(2);
                short[] m = new short[count * 8];
                for (int i = 0; i < count; i++) {
                    // Frames lie side by side in one strip. Example: sheet 4 16 16 gives a 64×16
                    // image, and frame 2 has source x 32.
                    short[] g = { (short) (i * w), 0, (short) w, (short) h, 0, 0, (short) w, (short) h };
                    System.arraycopy(g, 0, m, i * 8, 8);
                }
                // The metrics table is an untyped inline object, so it still uses a local index.
                o.pshort(0); locals++; // metrics table (type 52, untyped)
                o.pshort(count);
                for (short v : m) o.pshort(v);
                Node img = new Node();
                img.type = "image";
                img.args.add(String.valueOf(w * count)); img.args.add(String.valueOf(h)); img.args.add(n.arg(3));
                object(img, true);
                return;
            }
            if (t.equals("track")) {
                begin(n, 88, typed);
                object(n.children.get(0), true);
                o.i32(parseNumber(n.args.get(0))).bool(true);
                object(n.children.get(1), false);
                return;
            }
            if (t.equals("bitmap")) {
                begin(n, 43, typed);
                int w = n.num(0), h = n.num(1);
                int[] px = new int[w * h];
                Arrays.fill(px, 0xff000000 | Integer.parseInt(n.arg(2), 16));
                o.pshort(0).u8(91);
                locals++;
                // Set only for this one image call and cleared right after, so later images are
                // written as RGBA again.
                keepRaw = true;
                image(w, h, px);
                keepRaw = false;
                Node pal = new Node();
                pal.type = "palette";
                pal.args.add("1");
                pal.args.add(n.arg(2));
                object(pal, false);
                return;
            }
            if (t.equals("palette")) {
                begin(n, 33, typed);
                int count = n.num(0), rgb = Integer.parseInt(n.arg(1), 16);
                byte[] pal = new byte[3 * count];
                for (int i = 0; i < count; i++) {
                    pal[3 * i] = (byte) (rgb >> 16);
                    pal[3 * i + 1] = (byte) (rgb >> 8);
                    pal[3 * i + 2] = (byte) rgb;
                }
                o.pshort(count).raw(pal).i32(crc("PLTE", pal));
                return;
            }
            if (t.equals("curve")) {
                begin(n, 89, typed);
                int keys = n.num(0), values = n.num(1);
                // Length is 8 header values plus one key value per key plus keys*values samples.
                // Example: curve 3 2 gives 8 + 3 + 6 = 17. The total must fit a pshort.
                o.pshort(8 + keys + keys * values);
                int[] header = { keys, values, 2, 0, 0, 1, 0, -1 };
                for (int v : header) o.pshort(v);
                for (int i = 0; i < keys + keys * values; i++) o.pshort(0);
                return;
            }
            if (t.equals("timeline")) {
                begin(n, 86, typed);
                int count = n.children.size();
                // 0x10000 is the rate 1 of the description. The final count is the number of
                // tracks.
                o.i32(0).bool(false).i32(0x10000).i32(count);
                for (Node track : n.children) object(track, true);
                o.pshort(2 * count);
                // Each track gets the range 0..32767, the largest pshort, which stands for no end.
                for (int i = 0; i < count; i++) o.pshort(0).pshort(32767);
                return;
            }
            if (t.equals("sound")) {
                begin(n, 83, typed);
                byte[] wav = silentWav();
                o.i32(0).i32(wav.length).raw(wav);
                return;
            }
            if (t.equals("fontdef")) {
                begin(n, 36, typed);
                fontdef(Integer.parseInt(n.arg(0), 16));
                return;
            }
            throw n.error("cannot encode " + t);
        }

        void widget(Node n) {
            current.pshort(n.num(0)).pshort(n.num(1)).pshort(n.num(2)).pshort(n.num(3)).u8(n.flag("hidden") ? 0 : 1);
        }

        void container(Node n, List<Node> children) {
            widget(n);
            current.pshort(0).pshort(0).bool(false).u8(0).pshort(children.size());
            for (Node c : children) object(c, true);
        }

        void cstring(String s) {
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            current.pshort(b.length + 1).raw(b).u8(0);
        }

        /** the next image keeps its raw bytes (an ImageBitmap rebuilds it with another palette) */
        boolean keepRaw;

        /**
         * PNG (RGBA) cut into the parts BitmapImage.read puts back together. A picture kept raw is indexed (colour
         * type 3, every pixel colour 0) with a one-colour palette of its first pixel: BitmapImage leaves room for the
         * PLTE chunk after the header, where ImageBitmap writes another palette of the same size.
         */
        void image(int w, int h, int[] argb) {
            int bytes = keepRaw ? 1 : 4;
            // Each scanline starts with filter byte 0, then 4 RGBA bytes per pixel, or 1 index
            // byte when kept raw. Raw indexes stay 0, which is palette entry 0. Example: 12×12
            // RGBA gives 12 × 49 = 588 bytes before deflating.
            byte[] raw = new byte[h * (1 + bytes * w)];
            int p = 0;
            for (int y = 0; y < h; y++) {
                raw[p++] = 0;
                for (int x = 0; x < w && !keepRaw; x++) {
                    int c = argb[y * w + x];
                    raw[p++] = (byte) (c >> 16);
                    raw[p++] = (byte) (c >> 8);
                    raw[p++] = (byte) c;
                    raw[p++] = (byte) (c >>> 24);
                }
                p += keepRaw ? w : 0;
            }
            Deflater deflater = new Deflater(9);
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            deflater.end();
            byte[] idat = z.toByteArray();
            Out ihdr = new Out().i32(w).i32(h).u8(8).u8(keepRaw ? 3 : 6).u8(0).u8(0).u8(0);
            Out o = current;
            // Counts the 13 IHDR bytes plus their CRC (17), the IDAT length field, the compressed
            // data and its CRC.
            int n = 17 + 4 + idat.length + 4;
            o.i32(n).pshort(keepRaw ? 1 : 0).pshort(0).bool(keepRaw);
            o.raw(ihdr.bytes()).i32(crc("IHDR", ihdr.bytes()));
            o.i32(idat.length).raw(idat).i32(crc("IDAT", idat));
            if (!keepRaw) {
                o.pshort(1); // no palette
                return;
            }
            Node pal = new Node();
            pal.type = "palette";
            pal.args.add("1");
            // The one-colour palette takes its colour from the first pixel. The alpha byte is
            // dropped.
            pal.args.add(Integer.toHexString(argb[0] & 0xffffff));
            object(pal, false);
        }

        /**
         * Font: TextDecoder (glyph table with the character in column 7, lookup size, 17-byte header)
         * and an Encoder over the glyph sheet (source x, y, width, height, offset x, offset y, advance, height).
         */
        void fontdef(int rgb) {
            int size = 12;
            Font font = new Font(Font.SANS_SERIF, Font.PLAIN, size);
            BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D pg = probe.createGraphics();
            FontMetrics fm = pg.getFontMetrics(font);
            int count = LAST_CHAR - FIRST_CHAR + 1;
            int height = fm.getAscent() + fm.getDescent();
            int[] widths = new int[count];
            int sheetW = 0;
            for (int i = 0; i < count; i++) {
                // Each glyph is at least 1 px wide, so a zero-width character still gets its own
                // column in the sheet.
                widths[i] = Math.max(1, fm.charWidth((char) (FIRST_CHAR + i)));
                sheetW += widths[i];
            }
            pg.dispose();
            BufferedImage sheet = new BufferedImage(sheetW, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = sheet.createGraphics();
            // Antialiasing is off, so the glyph pixels stay in the one given colour.
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(font);
            g.setColor(new Color(rgb));
            short[] table = new short[count * 8];
            int x = 0;
            for (int i = 0; i < count; i++) {
                g.drawString(String.valueOf((char) (FIRST_CHAR + i)), x, fm.getAscent());
                // Column 7 holds the character code for the TextDecoder table.
                short[] m = { (short) x, 0, (short) widths[i], (short) height, 0, 0, (short) widths[i], (short) (FIRST_CHAR + i) };
                System.arraycopy(m, 0, table, i * 8, 8);
                x += widths[i];
            }
            g.dispose();
            int[] px = sheet.getRGB(0, 0, sheetW, height, null, 0, sheetW);
            Out o = current;
            // painter: typed 51 TextDecoder
            o.pshort(0).u8(51); locals++;
            o.pshort(0); locals++; // its glyph table (52, untyped)
            o.pshort(count);
            for (short v : table) o.pshort(v);
            o.i32(2 + count);
            byte[] header = new byte[17];
            header[0] = 1;               // no kerning pairs
            header[1] = (byte) (height); // line height
            header[2] = (byte) fm.getDescent();
            o.raw(header);
            // target: typed 37 Encoder
            o.pshort(0).u8(37); locals++;
            o.pshort(0); locals++; // metrics (52, untyped)
            o.pshort(count);
            for (int i = 0; i < count; i++) {
                // The same table is reused for the Encoder with column 7 replaced by the height.
                // It must run after the TextDecoder table is written.
                table[i * 8 + 7] = (short) height;
            }
            for (short v : table) o.pshort(v);
            o.pshort(0).u8(91); locals++;
            image(sheetW, height, px);
        }
    }

    /**
     * This is the PNG chunk CRC, computed over the chunk type and its data. The cast keeps all 32
     * bits.
     */
    static int crc(String type, byte[] data) {
        CRC32 c = new CRC32();
        c.update(type.getBytes(StandardCharsets.ISO_8859_1));
        c.update(data);
        return (int) c.getValue();
    }

    /** 50 ms of 8-bit mono 8 kHz silence. */
    static byte[] silentWav() {
        // 400 samples at 8000 Hz is 50 ms. In 8-bit unsigned PCM, 0x80 is the zero level.
        int samples = 400;
        Out o = new Out();
        // The RIFF size is 36 header bytes after this field plus the sample bytes.
        o.raw("RIFF".getBytes()).le32(36 + samples).raw("WAVE".getBytes());
        // Fields in order: PCM format 1, mono, 8000 Hz, 8000 bytes per second, block align 1, 8
        // bits per sample.
        o.raw("fmt ".getBytes()).le32(16).le16(1).le16(1).le32(8000).le32(8000).le16(1).le16(8);
        o.raw("data".getBytes()).le32(samples);
        for (int i = 0; i < samples; i++) o.u8(0x80);
        return o.bytes();
    }

    // ------------------------------------------------------------------ byte output
    static final class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out u8(int v) { b.write(v); return this; }
        Out bool(boolean v) { return u8(v ? 1 : 0); }
        /**
         * Big-endian, as the archive reader expects. le32 and le16 exist only for the WAV header.
         */
        Out i32(int v) { u8(v >>> 24); u8(v >>> 16); u8(v >>> 8); return u8(v); }
        Out le32(int v) { u8(v); u8(v >>> 8); u8(v >>> 16); return u8(v >>> 24); }
        Out le16(int v) { u8(v); return u8(v >>> 8); }
        Out raw(byte[] d) { b.write(d, 0, d.length); return this; }
        byte[] bytes() { return b.toByteArray(); }

        /** GameStateScreen's packed short: 7 bits per byte, low bit = another byte follows. */
        Out pshort(int v) {
            if (v < -32768 || v > 32767) throw new IllegalArgumentException("short out of range: " + v);
            if (v >= -64 && v <= 63) return u8((v << 1) & 0xff);
            if (v >= -8192 && v <= 8191) return u8(((v & 0x7f) << 1) | 1).u8(((v >> 7) << 1) & 0xff);
            return u8(((v & 0x7f) << 1) | 1).u8((((v >> 7) & 0x7f) << 1) | 1).u8(((v >> 14) << 1) & 0xff);
        }

        static int pshortLength(int v) {
            return v >= -64 && v <= 63 ? 1 : v >= -8192 && v <= 8191 ? 2 : 3;
        }
    }
}
