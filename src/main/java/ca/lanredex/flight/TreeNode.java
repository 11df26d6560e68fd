package ca.lanredex.flight;

public class TreeNode {
    public EventDispatcher owner;
    public int index;
    public int priority;
    public TreeNode parent;
    public TreeNode next;
    public byte kind;
    public boolean enabled;

    public TreeNode() {
    }

    /**
	 * Creates a TreeNode with the given type. The priority is defaulted to 10.
	 * @param theKind is the node type.
	 */
    public TreeNode(byte theKind) {
        // Priority is 10 only through this constructor; the no-argument one leaves it at 0.
        kind = theKind;
        priority = 10;
    }

    public void setOwner(EventDispatcher theOwner) {
        owner = theOwner;
        Listener child;
        // follow the first children down to a FrameTrack and take its curve's flag
        if (owner.listeners.elements.size() != 0 && (child = owner.getListener(0)) != null) {
            // This walk has no bound. Every non-FrameTrack on the way must be an EventDispatcher
            // with a non-null first listener, or a ClassCastException or NullPointerException
            // follows.
            while (!(child instanceof FrameTrack)) {
                child = ((EventDispatcher) child).getListener(0);
            }
            FrameTrack track = (FrameTrack) child;
            SampleCurve curve = track.curve;
            // Without a curve, enabled keeps its previous value.
            if (curve != null) {
                enabled = curve.hasLoop();
            }
        }
    }

    public void setIndex(int theIndex) {
        index = theIndex;
    }

    public void setPriority(int thePriority) {
        priority = thePriority;
    }

    public EventDispatcher getOwner() {
        return owner;
    }

    public int getIndex() {
        return index;
    }

    public int getPriority() {
        return priority;
    }

    public TreeNode getParent() {
        return parent;
    }

    public void setParent(TreeNode theParent) {
        parent = theParent;
    }

    public TreeNode getNext() {
        return next;
    }

    public void setNext(TreeNode theNext) {
        next = theNext;
    }

    public byte getKind() {
        return kind;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
	 * Returns the mode bits for the given pair of flags.
	 * @param theMirrorX is the first flag.
	 * @param theMirrorY is the second flag.
	 * @return the mode.
	 */
    public static int flagsFor(boolean theMirrorX, boolean theMirrorY) {
        // The first flag sets 0x20000, the second sets 0x10000, and both together give 0x30000.
        Counter.increment();
        if (theMirrorX) {
            return theMirrorY ? 196608 : 131072;
        }
        return theMirrorY ? 65536 : 0;
    }

    /**
	 * Return if mode mirrors horizontally.
	 * @param theMode is the mode to test.
	 * @return true if it does.
	 */
    public static boolean isMirroredX(int theMode) {
        Counter.increment();
        // Only transform fields 2 and 3 count here. The swapping values 4 to 7 never report as
        // mirrored.
        return ((theMode & 0x70000) == 196608) || ((theMode & 0x70000) == 131072);
    }

    /**
	 * Return if mode mirrors vertically.
	 * @param theMode is the mode to test.
	 * @return true if it does.
	 */
    public static boolean isMirroredY(int theMode) {
        Counter.increment();
        return ((theMode & 0x70000) == 196608) || ((theMode & 0x70000) == 65536);
    }

    /**
	 * Returns the mask with the low byte set; the mode is not used.
	 * @param theMode is the mode.
	 * @param theMask is the mask.
	 * @return modified mode.
	 */
    public static int applyMask(int theMode, int theMask) {
        Counter.increment();
        return theMask | 0xFF;
    }

    /**
	 * Append the given flags to the given mode.
	 * @param theMode is the mode.
	 * @param theTranslucent is the first flag.
	 * @param theAdditive is the second flag.
	 * @return modified mode.
	 */
    public static int withFlags(int theMode, boolean theTranslucent, boolean theAdditive) {
        int result = 0;
        if (theTranslucent) {
            result |= 524288;
        }
        if (theAdditive) {
            result |= 0x100000;
        }
        Counter.increment();
        // Bits 19 (0x80000) and 20 (0x100000) are cleared and then set from the flags. The
        // transform and the low bits are kept.
        return (theMode & ~0x180000) | result;
    }
}
