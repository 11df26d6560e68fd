/*
 * Loads one block of serialized objects from a Table's resource stream and hands them out by slot
 * index. parseHeader seeks to the block's table offset and reads a flag; when the flag is false it
 * skips a run of packed shorts, reads the slot and local counts and fills every slot through
 * readObject. readObject turns tagged records into game objects, recording each new one in locals
 * so later references can point back into a child screen's slots or into this screen's locals.
 * state moves from 0 to 1, then 2 or 3, then 4, and is 6 once loaded; activate either parses at
 * once or queues the screen on the context load queue. Children must be set before parsing so
 * references into them resolve.
 */
package ca.lanredex.flight;

public final class GameStateScreen {
    /**
     * Supplies the resource stream and the table of block offsets that code indexes.
     */
    public Table header;
    private ResourceStream input;
    public short code;
    private int childCount;
    /**
     * Children's slots come first in back-reference numbering, in array order, ahead of this
     * screen's locals.
     */
    private GameStateScreen[] children;
    /**
     * Number of top-level slots; a parent uses it to step past this screen when resolving a
     * reference.
     */
    private int slotTotal;
    /**
     * 0 idle, 1 activated, 2 block flag was true, 3 block flag was false, 4 reading slots, 6
     * loaded.
     */
    private byte state = 0;
    private Object[] slots;
    /**
     * Every object readObject creates during a parse, in creation order; dropped once loading
     * ends.
     */
    private Object[] locals;
    private int slotsRead;
    private int localIndex;
    private int localCount;
    /**
     * Next slot that getSlot(-1) returns.
     */
    private int cursor;
    private static boolean debugGc;

    static {
        new Fixed();
        // With debugGc on, activate and parseHeader ask the runtime for a garbage collection
        // around loading.
        debugGc = true;
    }

    public final void setInput(ResourceStream stream) {
        this.input = stream;
    }

    public final void setChildCount(int count) {
        this.childCount = count;
        this.children = new GameStateScreen[this.childCount];
    }

    public final void setChild(int index, GameStateScreen child) {
        this.children[index] = child;
    }

    public final void activate(boolean deferred) {
        if(debugGc) {
            Runtime.getRuntime().gc();
        }

        // Deferred screens are only marked activated and queued; this call does not parse them.
        if(deferred) {
            GameContext2 loadQueue = J2MEApp.context.loadQueue;
            this.state = 1;
            loadQueue.list.elements.addElement(this);
        } else {
            for(int i = 0; i < this.childCount; ++i) {
            }

            this.state = 1;
            this.parseHeader();
        }

    }

    public final void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public final void release() {
        // A busy screen is taken off the load queue and keeps its slots array; otherwise the slots
        // are dropped. Either way the screen returns to state 0.
        if(this.isBusy()) {
            GameContext2 loadQueue = J2MEApp.context.loadQueue;
            loadQueue.list.remove(this);
            this.state = 0;
        } else {
            this.slots = null;
            this.state = 0;
        }

    }

    public final boolean isLoaded() {
        return this.state == 6;
    }

    public final boolean isBusy() {
        // Busy covers every state from 1 to 4, so a screen left in state 2 by a true block flag
        // stays busy.
        return this.state != 6 && this.state != 0;
    }

    public static boolean canCollect() {
        return true;
    }

    // Closes a block of fields in readState; the stream carries no marker for it.
    public static void endSection() {
    }

    public final Object getSlot(int index) {
        // -1 means next in order: with the cursor at 0 it returns slots[0] and moves the cursor to
        // 1; parseHeader resets the cursor to 0.
        if(index == -1) {
            index = this.cursor++;
        }

        return this.slots[index];
    }

    public final int getInt(int index) {
        // The slot must hold an Integer (record type 5), otherwise the cast throws
        // ClassCastException.
        return ((Integer)this.getSlot(index)).intValue();
    }

    // A reference of 0 reads a new object, 1 is null, any other value points at an already loaded object.
    public final Object readObject(byte type, boolean readType, boolean flag) {
        short reference = this.readShort();
        if(reference == 0) {
            // With readType false the caller's type is used and no type byte is read, as for the
            // Probability inside an Encoder.
            byte objectType = type;
            if(readType) {
                objectType = this.readByte();
            }

            // The locals index is taken before any nested record is read, so an object gets a
            // lower index than the objects inside it; that numbering must match the stream's, and
            // the object itself is stored only after it is fully read.
            int index = this.localIndex++;
            Object[] target = this.locals;
            Object obj;
            switch(objectType) {
                case 1:
                    obj = new Boolean(this.readBool());
                    break;
                case 2:
                    obj = new Byte(this.readByte());
                    break;
                case 3:
                    obj = new Short(this.readShort());
                    break;
                case 5:
                    obj = new Integer(this.readInt());
                    break;
                case 20: {
                    ShortVector3 shortVector3 = new ShortVector3();
                    shortVector3.read(this);
                    obj = shortVector3;
                    break;
                }
                case 33: {
                    Payload payload = new Payload();
                    short count = this.readShort();
                    // A payload of count entries is 4 + 3*count bytes, e.g. 34 bytes for a count
                    // of 10.
                    payload.data = this.readBytes(4 + 3 * count);
                    obj = payload;
                    break;
                }
                case 35: {
                    CString cString = new CString();
                    short size = this.readShort();
                    cString.bytes = null;
                    cString.bytes = this.readBytes(size);
                    obj = cString;
                    break;
                }
                case 36: {
                    RenderDelegate renderDelegate = new RenderDelegate();
                    renderDelegate.painter = (RenderEngine)this.readObject((byte)112, true, false);
                    renderDelegate.target = (Encoder)this.readObject((byte)37, true, false);
                    // When the painter is a TextDecoder, the encoder's metrics are swapped for the
                    // decoder's table, and the decoder builds that table from its values and the
                    // encoder's tile count.
                    if(renderDelegate.painter instanceof TextDecoder) {
                        renderDelegate.target.metrics = ((TextDecoder)renderDelegate.painter).table;
                        short[] values = renderDelegate.target.metrics.values;
                        int size = renderDelegate.target.getTileCount();
                        ((TextDecoder)renderDelegate.painter).buildTable(values, size);
                    }

                    obj = renderDelegate;
                    break;
                }
                case 37: {
                    Encoder encoder = new Encoder();
                    encoder.metrics = (Probability)this.readObject((byte)52, false, false);
                    encoder.image = (ImageSprite)this.readObject((byte)21, true, false);
                    obj = encoder;
                    break;
                }
                case 43:
                    obj = new ImageBitmap();
                    ((ImageBitmap)obj).read(this);
                    break;
                case 51:
                    obj = new TextDecoder().bind(this);
                    break;
                case 52: {
                    Probability probability = new Probability();
                    short count = this.readShort();
                    // Eight packed shorts per counted entry: a count of 2 reads 16 values.
                    probability.values = this.readShorts(count << 3);
                    obj = probability;
                    break;
                }
                case 53:
                    obj = new TileSprite();
                    ((TileSprite)obj).readState(this);
                    break;
                case 68:
                    obj = new Container();
                    ((Container)obj).readState(this);
                    break;
                case 71:
                    obj = new TextBlock();
                    ((TextBlock)obj).readState(this);
                    break;
                case 76:
                    obj = new TintedSprite();
                    ((TintedSprite)obj).readState(this);
                    break;
                case 83: {
                    SceneRef sceneRef = new SceneRef();
                    int format = this.readInt();
                    String mimeType;
                    // The int format code picks a MIME type; codes with no mapping, and any
                    // outside 0 to 12, become "Undefined". These are string literals, which
                    // PlayerPool.findSlot relies on when it compares MIME types with ==.
                    switch(format) {
                        case 0:
                            mimeType = "audio/x-wav";
                            break;
                        case 1:
                            mimeType = "audio/midi";
                            break;
                        case 2:
                            mimeType = "Undefined";
                            break;
                        case 3:
                            mimeType = "audio/vnd.qcelp";
                            break;
                        case 4:
                            mimeType = "audio/aac";
                            break;
                        case 5:
                            mimeType = "audio/x-tone-seq";
                            break;
                        case 6:
                            mimeType = "application/x-smaf";
                            break;
                        case 7:
                            mimeType = "text/x-imelody";
                            break;
                        case 8:
                            mimeType = "audio/mpeg";
                            break;
                        case 9:
                            mimeType = "Undefined";
                            break;
                        case 10:
                            mimeType = "audio/amr";
                            break;
                        case 11:
                            mimeType = "Undefined";
                            break;
                        case 12:
                            mimeType = "Undefined";
                            break;
                        default:
                            mimeType = "Undefined";
                    }

                    sceneRef.sound = new SoundPlayer();
                    sceneRef.sound.mimeType = mimeType;
                    SoundPlayer soundPlayer = sceneRef.sound;
                    DataBuffer soundData = soundPlayer.data;
                    if(soundData.bytes != null) {
                        int length = soundData.bytes.length;
                    }

                    // An int length followed by that many bytes of sound data.
                    int size = this.readInt();
                    soundData.bytes = this.readBytes(size);
                    soundPlayer.data = soundData;
                    obj = sceneRef;
                    break;
                }
                case 85:
                    obj = new EventDispatcher();
                    ((EventDispatcher)obj).readState(this);
                    break;
                case 86:
                    obj = new RangedDispatcher();
                    ((RangedDispatcher)obj).readState(this);
                    break;
                case 88:
                    obj = new FrameTrack();
                    ((FrameTrack)obj).readState(this);
                    break;
                case 89:
                    obj = new SampleCurve().load(this);
                    break;
                case 90:
                    obj = new AnimatedSprite();
                    ((AnimatedSprite)obj).readState(this);
                    break;
                case 91:
                    obj = new BitmapImage();
                    ((BitmapImage)obj).read(this);
                    break;
                case 96:
                    obj = new RadioMenu();
                    ((RadioMenu)obj).readState(this);
                    break;
                case 97:
                    obj = new SelectableItem();
                    ((SelectableItem)obj).readState(this);
                    break;
                case 98:
                    obj = new ListMenu();
                    ((ListMenu)obj).readState(this);
                    break;
                case 111: {
                    TableEntry tableEntry = new TableEntry();
                    tableEntry.id = this.readInt();
                    tableEntry.adjustX = this.readShort();
                    obj = tableEntry;
                    break;
                }
                default:
                    // Unknown types read no further data, yet still use up a locals index and
                    // store null there.
                    obj = null;
                    break;
            }

            target[index] = obj;
            return obj;
        } else {
            if(reference != 1) {
                // Example: with reference 7 and two children holding 3 and 2 slots, offset 5 skips
                // the first child (5 becomes 2), skips the second (2 becomes 0) and yields
                // locals[0]. Null children are skipped without using up any of the offset.
                short offset = (short)(reference - 2);
                int count = this.childCount;

                for(int i = 0; i < count; ++i) {
                    GameStateScreen child = this.children[i];
                    if(child != null) {
                        if(offset < child.slotTotal) {
                            return child.slots[offset];
                        }

                        offset = (short)(offset - child.slotTotal);
                    }
                }

                if(offset < this.localCount) {
                    return this.locals[offset];
                }
            }

            // Reference 1, and any offset beyond the children and locals, yields null.
            return null;
        }
    }

    public final boolean readBool() {
        Counter.increment();
        Counter.increment();
        // Any nonzero byte is true.
        return this.input.readByte() != 0;
    }

    public final Fixed readFixed() {
        // Raw int from the stream, without the Counter calls the other readers make.
        return new Fixed(this.input.readInt());
    }

    // Variable-length value: the low bit of each byte says whether another byte follows.
    private short readPackedShort() {
        byte first = this.readByte();
        // A lone byte 0x0A gives 5. Bytes 0x05, 0x04 give 258: the first contributes 2 and sets
        // the continue bit, and the second's upper seven bits (2) land at bit 7 as 256. The sign
        // of the last byte read carries into the result.
        int value = first >> 1;
        if((first & 1) != 0) {
            byte second = this.readByte();
            value = value & 127 | second << 6 & -128;
            if((second & 1) != 0) {
                value = value & 16383 | this.readByte() << 13 & -16384;
            }
        }

        return (short)value;
    }

    public final byte readByte() {
        Counter.increment();
        Counter.increment();
        return this.input.readByte();
    }

    public final short readShort() {
        Counter.increment();
        Counter.increment();
        // Shorts use the packed form, whereas readInt reads a plain int from the stream.
        return this.readPackedShort();
    }

    public final int readInt() {
        Counter.increment();
        Counter.increment();
        return this.input.readInt();
    }

    public final byte[] readBytes(int count) {
        Counter.increment();
        byte[] data = new byte[count];
        this.input.read(data, 0, count);
        return data;
    }

    public final short[] readShorts(int count) {
        Counter.increment();
        short[] values = new short[count];

        for(int i = 0; i < count; ++i) {
            values[i] = this.readPackedShort();
        }

        return values;
    }

    public final void parseHeader() {
        Table script = this.header;
        script.ensureLoaded();
        ResourceStream stream = script.resource;
        if(this.state == 1) {
            // The seek happens only on a fresh activation; in later states the stream is used from
            // where it stands.
            stream.seek(script.table[this.code]);
        }

        this.input = stream;
        if(this.state == 1) {
            // A true flag leaves the screen in state 2 with nothing more read.
            this.state = (byte)(this.readBool() ? 2 : 3);
        }

        int count = 0;
        if(this.state == 3) {
            int skipCount = this.readInt();

            // These packed shorts are read and discarded.
            for(int i = 0; i < skipCount; ++i) {
                this.readShort();
            }

            count = this.readInt();
            this.slotTotal = count;
            this.slots = new Object[count];
            this.localCount = this.readInt();
            this.locals = new Object[this.localCount];
            // Both indexes restart so locals fill from 0 for this block.
            this.localIndex = 0;
            this.slotsRead = 0;
            this.state = 4;
        }

        if(this.state == 4) {
            while(this.slotsRead < count) {
                // Top-level records always carry their own type byte.
                this.slots[this.slotsRead] = this.readObject((byte)0, true, true);
                ++this.slotsRead;
            }

            this.cursor = 0;
            // Locals are dropped here, so back-references only resolve while this block is being
            // parsed; the slots stay.
            this.locals = null;
            this.state = 6;
        }

        // With input cleared, the read helpers can only be used during a parse or after setInput.
        this.input = null;
        if(debugGc) {
            Runtime.getRuntime().gc();
        }

    }

    /**
     * Passes straight through to the current input and returns whatever count that read returns.
     */
    public final int read(byte[] buffer, int offset, int length) {
        return this.input.read(buffer, offset, length);
    }
}
