/*
 * Loads frames from the "gamelib" table and tracks them by reference count. Each frame comes with
 * the frames it depends on, which are listed by id in getDependencies. getFrame calls loadFrame,
 * which loads the dependencies depth first and attaches them as children of the frame's reader
 * before it is activated. It then stores the frame in a slot taken from the id's low bits and adds
 * one reference. release takes the same steps in reverse, and its readers are released only when a
 * frame's count reaches zero.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.Table;
import ca.lanredex.flight.TextEntry;

public final class ResourceLoader {
  
    /** load mode; its inverse is applied to readers that are neither open nor ready */
    private boolean flag;
    /** resource table of "gamelib" */
    private Table table;
    /** loaded frames by slot index */
    private SpriteFrame[] frames = null;
    
    public ResourceLoader() {
        // Every reader this loader creates comes from this table, keyed by an entry index taken
        // from the frame id.
        final CString scope = new CString().concat(TextEntry.stringToBuffer("gamelib"));
        this.table = new Table(scope);
        // slotIndex takes the low 15 bits, so every id used must map to a slot below 93; for
        // example, id 98307 maps to slot 3.
        this.frames = new SpriteFrame[93];
    }

    /**
     * Obtains the specified frame and all its dependencies.
     * 
     * @param id identifier of the frame to load
     * @return frame controller
     */
    public static final SpriteFrame getFrame(final int id) {
        // Every call adds one reference to the frame and to each dependency in its tree, so each
        // call needs a matching release.
        return GameApp.getInstance().state.loader.loadFrame(id, (short) 12, 0);
    }

    /**
     * Releases a reference obtained by {@link #getFrame(int)} together with its dependencies.
     * 
     * @param frame frame controller to release
     */
    public static final void release(SpriteFrame frame) {
        final ResourceLoader loader = GameApp.getInstance().state.loader;
        
        // The count is lowered even when references remain, because each loadFrame call added a
        // reference to the frame.
        --frame.refCount;
        final int key = frame.resourceId;
        
        if (frame.refCount == 0) {
            final GameStateScreen reader = frame.image;
            
            if (reader != null) {
                // A reader is released only when it is busy or loaded; the frame's image is
                // cleared in any case, so a later loadFrame creates a new reader.
                if (reader.isBusy() || reader.isLoaded()) {
                    reader.release();
                }
                
                frame.image = null;
            }
            
            frame.refCount = 0;
        }
        
        // Dependencies are released on every call, not only when the count reaches zero, matching
        // loadFrame, which loads them on every call.
        final int dep[] = new int[12];
        final int requirements = loader.getDependencies(key, dep, (short) 12);
        
        for (int i = 0; i < requirements; ++i) {
            release(loader.frameAt(dep[i]));
        }
    }

    public static final boolean isFrameReady(SpriteFrame frame) {
        boolean ready = false;
        
        if (frame != null) {
            // A missing frame counts as not ready.
            ready = frame.isLoaded();
        }
        
        return ready;
    }
    
    /**
     * Sets the load mode.
     * 
     * @param selector new load mode
     * @return previous load mode
     */
    public final boolean setFlag(boolean selector) {
        // Returning the old mode lets a caller switch modes for a batch of loads and then restore
        // the previous one.
        boolean old = flag;
        flag = selector;
        return old;
    }
    
    /**
     * Fills the array with the identifiers of the frames the specified frame depends on.
     * 
     * @param id identifier of the frame whose dependencies to resolve
     * @param dep list of dependencies
     * @param level unused
     * @return number of elements provided into the specified list
     */
    private int getDependencies(final int id, final int[] dep, final short level) {
        // Unknown ids fall to the default and report no dependencies. The longest list here has
        // eleven ids, so it fits the twelve-slot arrays the callers pass.
        int count = 0;
        
        switch (id) {
        case 98307 :
            dep[count++] = 1081377;
            dep[count++] = 2392137;
            dep[count++] = 983070;
            break;
        case 720918 :
            dep[count++] = 557073;
            break;
        case 753687 :
            dep[count++] = 589842;
            break;
        case 786456 :
            dep[count++] = 622611;
            break;
        case 819225 :
            dep[count++] = 655380;
            break;
        case 851994 :
            dep[count++] = 688149;
            break;
        case 884763 :
            dep[count++] = 2916441;
            break;
        case 950301 :
            dep[count++] = 2883672;
            break;
        case 983070 :
            dep[count++] = 3014748;
            dep[count++] = 2785365;
            dep[count++] = 2752596;
            break;
        case 1015839 :
        case 1048608 :
        case 1179684 :
        case 1212453 :
        case 1245222 :
        case 1277991 :
        case 1376298 :
            dep[count++] = 1081377;
            dep[count++] = 2752596;
            dep[count++] = 2785365;
            dep[count++] = 98307;
            break;
        case 1081377 :
            dep[count++] = 3014748;
            dep[count++] = 2752596;
            dep[count++] = 294921;
            dep[count++] = 327690;
            dep[count++] = 360459;
            dep[count++] = 393228;
            dep[count++] = 425997;
            dep[count++] = 458766;
            dep[count++] = 491535;
            dep[count++] = 524304;
            dep[count++] = 917532;
            break;
        case 1114146 :
            dep[count++] = 1081377;
            dep[count++] = 2752596;
            dep[count++] = 2785365;
            dep[count++] = 98307;
            dep[count++] = 983070;
            break;
        case 1146915 :
            dep[count++] = 1081377;
            dep[count++] = 2752596;
            dep[count++] = 2785365;
            dep[count++] = 98307;
            dep[count++] = 557073;
            dep[count++] = 589842;
            dep[count++] = 622611;
            dep[count++] = 655380;
            dep[count++] = 688149;
            dep[count++] = 2719827;
            break;
        case 1343529 :
        case 2424906 :
            dep[count++] = 2392137;
            dep[count++] = 1081377;
            dep[count++] = 2785365;
            break;
        case 1409067 :
            dep[count++] = 2392137;
            dep[count++] = 1081377;
            dep[count++] = 2785365;
            dep[count++] = 2752596;
            break;
        case 1441836 :
            {
                dep[count++] = 1081377;
                dep[count++] = 2818134;
                // depends on the current match value
                int variant = 93;
                switch (GameApp.getInstance().state.settings.getValue()) {
                case 0 :
                    variant = 720918;
                    break;
                case 1 :
                    variant = 753687;
                    break;
                case 2 :
                    variant = 786456;
                    break;
                case 3 :
                    variant = 819225;
                    break;
                case 4 :
                    variant = 851994;
                    break;
                default :
                    break;
                }
                dep[count++] = variant;
                dep[count++] = 2523213;
                dep[count++] = 2555982;
                dep[count++] = 2588751;
                dep[count++] = 2621520;
                break;
            }
        case 1474605 :
            dep[count++] = 1081377;
            dep[count++] = 2752596;
            dep[count++] = 2785365;
            dep[count++] = 98307;
            dep[count++] = 1507374;
            dep[count++] = 2850903;
            break;
        case 1507374 :
            dep[count++] = 3014748;
            dep[count++] = 2752596;
            break;
        case 1540143 :
            dep[count++] = 1081377;
            dep[count++] = 2752596;
            dep[count++] = 2785365;
            dep[count++] = 98307;
            dep[count++] = 2916441;
            break;
        case 1572912 :
            dep[count++] = 2392137;
            dep[count++] = 1081377;
            dep[count++] = 2785365;
            dep[count++] = 2981979;
            break;
        case 1605681 :
        case 1638450 :
        case 1671219 :
        case 1703988 :
        case 1736757 :
        case 1769526 :
        case 1802295 :
        case 1835064 :
        case 1867833 :
        case 1900602 :
        case 1933371 :
        case 1966140 :
        case 1998909 :
        case 2031678 :
        case 2064447 :
        case 2097216 :
        case 2129985 :
        case 2162754 :
        case 2195523 :
        case 2228292 :
        case 2261061 :
        case 2293830 :
            dep[count++] = 2719827;
            break;
        case 2326599 :
            dep[count++] = 1081377;
            break;
        case 2359368 :
            dep[count++] = 2326599;
            dep[count++] = 1081377;
            dep[count++] = 2818134;
            dep[count++] = 2752596;
            break;
        case 2392137 :
            dep[count++] = 2326599;
            break;
        case 2457675 :
            dep[count++] = 2392137;
            dep[count++] = 1081377;
            dep[count++] = 2785365;
            dep[count++] = 950301;
            break;
        case 2490444 :
            dep[count++] = 2392137;
            dep[count++] = 1081377;
            dep[count++] = 2785365;
            dep[count++] = 884763;
            break;
        case 2523213 :
            dep[count++] = 2326599;
            dep[count++] = 1081377;
            dep[count++] = 2818134;
            break;
        case 2555982 :
            dep[count++] = 2326599;
            dep[count++] = 1081377;
            dep[count++] = 2818134;
            dep[count++] = 2850903;
            break;
        case 2588751 :
            dep[count++] = 2326599;
            dep[count++] = 1081377;
            dep[count++] = 2818134;
            dep[count++] = 2195523;
            dep[count++] = 2228292;
            dep[count++] = 2261061;
            dep[count++] = 2293830;
            break;
        case 2621520 :
            dep[count++] = 2326599;
            dep[count++] = 1081377;
            dep[count++] = 2818134;
            dep[count++] = 1507374;
            break;
        case 2654289 :
            dep[count++] = 1081377;
            dep[count++] = 2949210;
            dep[count++] = 2752596;
            break;
        case 2687058 :
            dep[count++] = 1081377;
            dep[count++] = 2752596;
            dep[count++] = 2785365;
            dep[count++] = 98307;
            dep[count++] = 229383;
            break;
        case 2785365 :
            dep[count++] = 2752596;
            break;
        case 2818134 :
            dep[count++] = 2752596;
            dep[count++] = 2981979;
            break;
        case 2883672 :
            dep[count++] = 2785365;
            break;
        case 2916441 :
            dep[count++] = 2850903;
            dep[count++] = 2785365;
            break;
        case 2949210 :
            dep[count++] = 2752596;
            break;
        case 3014748 :
            dep[count++] = 262152;
            break;
        default : 
            break;
        }
        
        return count;
    }
    
    /**
     * Loads the frame and its dependencies, or reuses the registered ones, and adds a reference to it.
     * 
     * @param id identifier of the frame
     * @param level passed on to the dependency lookup
     * @param height passed on to the dependencies
     * @return frame controller
     */
    private SpriteFrame loadFrame(final int id, final short level, final int height) {
        final int[] dep = new int[12];
        final int count = this.getDependencies(id, dep, level);
        final boolean registered;
        SpriteFrame frame;
        
        // A frame counts as registered only if its slot holds a frame with a live image; a slot
        // emptied by release is filled again below.
        if ((frame = frameAt(id)) != null && frame.image != null) {
            registered = true;
        }
        else {
            registered = false;
        }
        
        final GameStateScreen reader;
        if (!registered) {
            // New readers are made per table entry, with the entry index taken from the id by
            // BitUtil.extractBits.
            final int entryIndex = BitUtil.extractBits(id, 1073709056, 15);
            reader = table.createReader(entryIndex);
            // The child count is set before children are attached, because the loop below fills
            // child positions 0 to count - 1.
            reader.setChildCount(count);
        }
        else {
            reader = frame.image;
        }
        
        // Dependencies are loaded even for a registered frame, so each of them gains a reference
        // every time. Their images are only attached to a newly created reader.
        for (int c = 0; c < count; ++c) {
            final SpriteFrame child = loadFrame(dep[c], level, height);
            
            if (!registered) {
                reader.setChild(c, child.image);
            }
        }
        
        // Activation happens after every child is attached, and it uses the inverse of the load
        // mode; readers that are already busy or loaded are left alone.
        if (!reader.isBusy() && !reader.isLoaded()) {
            reader.activate(!this.flag);
        }
        
        if (!registered) {
            // A frame object left in its slot by an earlier release is reused, and a new one is
            // made only when the slot is empty.
            frame = frameAt(id);
            if (frame == null) {
                frame = new SpriteFrame();
                frames[slotIndex(id)] = frame;
            }
            frame.image = reader;
            frame.resourceId = id;
        }
        
        // The count rises for both new and registered frames, and release lowers it once per call.
        frame.refCount++;
        return frame;
    }
    
    private final SpriteFrame frameAt(final int key) {
        return frames[slotIndex(key)];
    }
    
    /**
     * Calculates the array slot index for the specified frame identifier from its low 15 bits.
     * 
     * @param id identifier of the frame
     * @return index
     */
    private static int slotIndex(final int id) {
        // The id's low 15 bits pick the slot, so two ids that share those bits share a slot in
        // frames.
        return BitUtil.extractBits(id, 32767, 0);
    }
}
