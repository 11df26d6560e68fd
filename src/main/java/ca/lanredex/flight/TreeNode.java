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
        kind = theKind;
        priority = 10;
    }

    public void setOwner(EventDispatcher theOwner) {
        owner = theOwner;
        Listener aux;
        // follow the first children down to a FrameTrack and take its curve's flag
        if (owner.listeners.elements.size() != 0 && (aux = owner.getListener(0)) != null) {
            while (!(aux instanceof FrameTrack)) {
                aux = ((EventDispatcher) aux).getListener(0);
            }
            FrameTrack theGate = (FrameTrack) aux;
            SampleCurve curve = theGate.curve;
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
	 * @param theVertical is the first flag.
	 * @param theHorizontal is the second flag.
	 * @return the mode.
	 */
    public static int flagsFor(boolean theVertical, boolean theHorizontal) {
        Counter.increment();
        if (theVertical) {
            return theHorizontal ? 196608 : 131072;
        }
        return theHorizontal ? 65536 : 0;
    }

    /**
	 * Return if mode is start aligned.
	 * @param theMode is the mode to test.
	 * @return true if it is.
	 */
    public static boolean isStartAligned(int theMode) {
        Counter.increment();
        return ((theMode & 0x70000) == 196608) || ((theMode & 0x70000) == 131072);
    }

    /**
	 * Return if mode is end aligned.
	 * @param theMode is the mode to test.
	 * @return true if it is.
	 */
    public static boolean isEndAligned(int theMode) {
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
	 * @param theVerticalMirroring is the first flag.
	 * @param theHorizontalMirroring is the second flag.
	 * @return modified mode.
	 */
    public static int withFlags(int theMode, boolean theVerticalMirroring, boolean theHorizontalMirroring) {
        int result = 0;
        if (theVerticalMirroring) {
            result |= 524288;
        }
        if (theHorizontalMirroring) {
            result |= 0x100000;
        }
        Counter.increment();
        return (theMode & ~0x180000) | result;
    }
}
