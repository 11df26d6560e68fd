/*
 * Runs one pop-up page on a GameScreen through a numbered state. onEnter requests the header frame
 * and waits as a command-list listener until notifyChange sees both frames loaded; loadContent and
 * buildPage then turn them into a clipped PanelFrameRenderer. buildPage fills a shared
 * three-sample curve with the node's rectangle and starts fadeIn, while fadeOut, activate and
 * cancel move the state on. onExit detaches the page and node and releases both frames. The
 * animation pieces live in HudAssets and effect slot 23, so the page built last is the one they
 * animate.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.Encoder;
import ca.lanredex.flight.FrameTrack;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.Listener;
import ca.lanredex.flight.RangedDispatcher;
import ca.lanredex.flight.SampleCurve;
import ca.lanredex.flight.ShortPair;
import ca.lanredex.flight.ShortVector3;

public class GameScene extends Listener
{
    public PanelFrameRenderer page;
    public Container pageNode;
    /**
     * Subclass-supplied frame: slot 0 is the page node, slots 1 and 3 the title and subtitle,
     * slots 2 and 4 ints for the panels.
     */
    public SpriteFrame data;
    public GameScreen owner;
    /**
     * 0 after construction or onExit, 1 while waiting for frames, 2 in buildPage, 3 after fadeIn,
     * 4 after activate, 5 after fadeOut, 6 after a cancel past loading.
     */
    public byte state;
    public byte kind;
    public int counter;
    public boolean refreshPending;
    public ItemHandle panel;
    private ItemHandle iconPanel;
    private SpriteFrame assets;
    public boolean autoAdvance;
    /**
     * Node position saved by buildPage before the node is reset to 0,0 inside the page; restored
     * on the next build while the node still has a parent.
     */
    private ShortPair coords;
    
    public GameScene(final GameScreen owner, final ItemHandle panel, final ItemHandle iconPanel, final byte kind, final boolean autoAdvance) {
        this.panel = panel;
        this.iconPanel = iconPanel;
        this.owner = owner;
        this.kind = kind;
        this.state = 0;
        this.counter = 0;
        this.autoAdvance = autoAdvance;
        this.coords = new ShortPair((short)0, (short)0);
    }
    
    /**
     * The soft key is set with true while frames load and set back with false when they arrive or
     * the wait is cancelled.
     */
    public void onEnter() {
        final GameApp instance = GameApp.getInstance();
        if (instance.heldKey != 0) instance.handleKey(instance.heldKey, true); // release the held key; the focus stays
        this.owner.clearFocus();
        this.state = 1;
        // This path skips loadContent and uses the page and pageNode from an earlier load.
        if (this.isReady()) {
            this.buildPage();
            return;
        }
        final GameApp app = GameApp.getInstance();
        app.state.holder.updateSoftKey(true);
        this.assets = ResourceLoader.getFrame(2326599);
        ca.lanredex.flight.GameScreen.getCommandList().addListener(this);
    }
    
    public final boolean isReady() {
        return this.assets != null && this.assets.isLoaded() && this.data != null && this.data.isLoaded();
    }
    
    /**
     * The shared animation pieces are created only by the first scene to load and reused
     * afterwards: textSprite plays over the range 0 to 125, and its dispatcher is registered as
     * effect 23 with that same length.
     */
    public void loadContent() {
        final GameStateScreen header = this.assets.image;
        final GameStateScreen content = this.data.image;
        this.pageNode = (Container)content.getSlot(0);
        this.page = new PanelFrameRenderer((Encoder)header.getSlot(17));
        this.page.setBoundsRect(this.pageNode.getBounds());
        this.page.clipping = true;
        final HudAssets hudAssets = HudAssets.getInstance();
        if (hudAssets.shapeBatch == null) {
            hudAssets.shapeBatch = new SampleCurve((short)3, (byte)2, (byte)0, (byte)4);
            hudAssets.shapeBatch.reset((byte)1);
            hudAssets.frameSet = new RangedDispatcher(1);
            hudAssets.textSprite = new FrameTrack();
            hudAssets.textSprite.setIndex(4);
            hudAssets.frameSet.addRange(hudAssets.textSprite, 0, 125);
            final GameApp instance = GameApp.getInstance();
            instance.state.effects.put((byte)23, hudAssets.frameSet, 125);
        }
    }
    
    public void onLayout() {
    }

    public void updateState() {
    }
    
    /**
     * The shared effect is stopped only if it is animating this page, so one scene's exit does not
     * cut another's fade. Both frames are released, so the next onEnter loads them again.
     */
    public void onExit() {
        if (this.page != null) {
            final EffectManager effects = GameApp.getInstance().state.effects;
            if (HudAssets.getInstance().textSprite.target == this.page && effects.isActive((byte)23)) {
                effects.slots[23].setPriority(10); // taken down while it fades: the fade ends with it (10: no command)
                effects.evict((byte)23);
            }
            this.setPageNode(null);
            this.page = null;
        }
        if (this.pageNode != null) {
            this.pageNode.setParent(null);
        }
        if (this.data != null) {
            ResourceLoader.release(this.data);
            this.data = null;
        }
        if (this.assets != null) {
            ResourceLoader.release(this.assets);
            this.assets = null;
        }
        ca.lanredex.flight.GameScreen.getCommandList().removeListener(this);
        this.state = 0;
    }
    
    public final void setPageNode(final Container parent) {
        this.page.setParent(parent);
    }
    
    public void fadeIn() {
        this.page.setParent(this.owner.root);
        this.page.moveToFront();
        this.page.setVisible(true);
        this.state = 3;
        final GameApp instance = GameApp.getInstance();
        final EffectManager effects = instance.state.effects;
        effects.evict((byte)23);
        effects.moveTo((byte)23, (byte)1, -69);
        this.checkReturn();
    }
    
    /**
     * After a cancel (state 6) the node is left alone and refreshPending asks checkReturn to stop
     * the effect; otherwise the node is hidden and any held key released. Effect 23 restarts with
     * direction -1, the opposite of fadeIn.
     */
    public void fadeOut() {
        if (this.state == 6) {
            this.refreshPending = true;
        }
        else {
            this.hideNode();
            final GameApp instance = GameApp.getInstance();
            if (instance.heldKey != 0) instance.handleKey(instance.heldKey, true);
        }
        this.state = 5;
        final GameApp app = GameApp.getInstance();
        final EffectManager effects = app.state.effects;
        effects.evict((byte)23);
        effects.moveTo((byte)23, (byte)(-1), -70);
        this.checkReturn();
    }
    
    /**
     * The main panel gets the title and getIconX, the icon panel the subtitle and getIconY;
     * refreshPage may be overridden, as ListScene does.
     */
    public void activate() {
        this.state = 4;
        this.showNode();
        addEntry(this.panel, this.getTitle(), this.getIconX());
        this.layoutIcons();
        this.refreshPage();
    }
    
    /**
     * While loading, onExit abandons the wait and removes the listener; once built, only the page
     * is hidden and state becomes 6 for fadeOut to see. The owner is told in every case.
     */
    public void cancel() {
        if (this.state == 1) {
            final GameApp instance = GameApp.getInstance();
            instance.state.holder.updateSoftKey(false);
            this.onExit();
        }
        else if (this.state != 0) {
            this.state = 6;
            this.page.setVisible(false);
        }
        this.owner.onSceneCancelled();
    }
    
    public final boolean isNodeReady() {
        return this.pageNode != null && this.pageNode.visible;
    }
    
    public final boolean isPageReady() {
        return this.page != null && this.page.isReady();
    }
    
    /**
     * Acts only when the owner is at slot index 29: an activated game model or a pending refresh
     * evicts the effect just started and clears the flag.
     */
    private void checkReturn() {
        if (this.owner.slotIndex == 29) {
            final GameApp instance = GameApp.getInstance();
            if (instance.state.session.getGameModel().activated || this.refreshPending) {
                this.refreshPending = false;
                instance.state.effects.evict((byte)23);
            }
        }
    }
    
    public void refreshPage() {
        this.page.invalidate();
    }
    
    public void notifyChange(final int refreshId, final int id) {
        // Resources finished loading; build the page if the scene is still waiting for it.
        if (this.isReady()) {
            ca.lanredex.flight.GameScreen.getCommandList().removeListener(this);
            final GameApp instance = GameApp.getInstance();
            instance.state.holder.updateSoftKey(false);
            if (this.state == 1) {
                this.loadContent();
                this.buildPage();
            }
        }
    }
    
    private void hideNode() {
        this.pageNode.setVisible(false);
    }
    
    public void showNode() {
        this.pageNode.setVisible(true);
    }
    
    public int getTypeId() {
        return 79;
    }
    
    public void layoutIcons() {
        addEntry(this.iconPanel, this.getSubtitle(), this.getIconY());
    }
    
    public int getIconX() {
        return this.data.image.getInt(2);
    }
    
    public int getIconY() {
        return this.data.image.getInt(4);
    }
    
    public CString getTitle() {
        return (CString)this.data.image.getSlot(1);
    }
    
    public CString getSubtitle() {
        return (CString)this.data.image.getSlot(3);
    }
    
    /**
     * Keeps x and centres vertically with integer division: parent height 100 and container height
     * 40 give y 30.
     */
    public static void centerOn(final Container container, final Container parent) {
        container.setPosition(container.posX, (short)((parent.height - container.height) / 2));
    }
    
    /**
     * onLayout lets a subclass size the node first; the position it ends with is what coords
     * saves.
     */
    private void buildPage() {
        this.state = 2;
        if (this.pageNode != null && this.pageNode.parent != null) {
            this.pageNode.setPosition(this.coords.coords[0], this.coords.coords[1]);
        }
        this.onLayout();
        this.coords.coords[0] = this.pageNode.posX;
        this.coords.coords[1] = this.pageNode.posY;
        this.page.setBoundsRect(this.pageNode.getBounds());
        final int typeId = this.getTypeId();
        final GameStateScreen header = this.assets.image;
        this.page.secondaryPalette = (ShortVector3)header.getSlot(2);
        this.page.flags = typeId;
        ShortVector3 shortVector3;
        // Reads the flags just set from getTypeId, so the type id chooses between header palette
        // slots 1 and 0.
        if (this.page.hasFlag(8)) {
            shortVector3 = (ShortVector3)header.getSlot(1);
        }
        else {
            shortVector3 = (ShortVector3)header.getSlot(0);
        }
        this.page.primaryPalette = shortVector3;
        this.page.invalidate();
        this.pageNode.setParent(this.page);
        final Container node = this.pageNode;
        final HudAssets sharedInstance = HudAssets.getInstance();
        final SampleCurve shapeBatch = sharedInstance.shapeBatch;
        // One array is reused for all three samples, changing only the entries that differ.
        final int[] sample = new int[] { node.posX + node.width / 2, node.posY + (node.height - 28) / 2, 0, 28 };
        shapeBatch.setSample(0, 0, sample);
        sample[0] = node.posX;
        sample[2] = node.width;
        shapeBatch.setSample(1, 62, sample);
        sample[0] = node.posX;
        sample[1] = node.posY;
        sample[2] = node.width;
        sample[3] = node.height;
        shapeBatch.setSample(2, 125, sample);
        sharedInstance.textSprite.setTarget(this.page);
        sharedInstance.textSprite.curve = shapeBatch;
        // The node now sits inside the page, so its offset is 0,0; it stays hidden until activate
        // shows it.
        this.pageNode.setPosition((short)0, (short)0);
        this.hideNode();
        this.fadeIn();
    }
    
    private static void addEntry(final ItemHandle panel, final CString value, final int variant) {
        panel.setText(value);
        panel.setCommand(variant);
    }
    
    public GameScene(final GameScreen owner, final ItemHandle panel, final ItemHandle iconPanel, final byte kind) {
        this(owner, panel, iconPanel, kind, false);
    }
}
