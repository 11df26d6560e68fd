/*
 * Base screen that loads its frame resource, builds a root widget with a left and a right softkey
 * slot, routes key and selection events, and runs a queue of modal cards kept in the application's
 * shared scene stack. The expected order is loadResources, polling isReady until it returns true,
 * initScreen, then onEntered; unload undoes all of it. Cards are queued by pushCard, and onChange
 * moves the first one into activeCard after saveCardState snapshots the softkey state. finishCard
 * and closeCard restore that snapshot and pass the card's exit code to the screen controller.
 * Digit key presses are also recorded into the shared timing counters and matched against the
 * entry table to pause or resume tickers.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.MathUtil;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.Widget;

public class GameScreen extends InputListener {
    /**
     * Id of the frame resource that loadResources fetches; it is kept so the frame can be
     * requested again after unload.
     */
    private int resourceId;
    /**
     * Bit set tested by hasFlag; any bit in the mask counts as a match.
     */
    public int flags;
    public DefaultScreen root;
    private SpriteFrame resource;
    public GameStateScreen view;
    public Container frame;
    public ItemHandle leftSlot;
    public ItemHandle rightSlot;
    /**
     * Kind of the card currently shown, copied in saveCardState; -1 means no card has been
     * entered, and closeCard sets it back to -1.
     */
    public byte pendingMode;
    public GameScene activeCard;
    public Container ownedFrame;
    /**
     * Command value the left slot had before the active card took it, written back by saveFocus.
     */
    private int leftIndex;
    private int rightIndex;
    /**
     * Left slot text saved before a card opens; it is filled with assign so one CString object is
     * reused for every card.
     */
    private CString leftKeys;
    private CString rightKeys;
    /**
     * Optional; when it is null, loadResources, isReady, restoreState, initScreen and unload all
     * skip the overlay frame.
     */
    public FrameAligner aligner;
    /**
     * Scene queue taken from the application state, so screens reading app.state.sceneStack see
     * the same queued cards.
     */
    private SceneStack stack;
    public int slotIndex;
    public int tickCount;
    public GameScreen parent;
    /**
     * Widget that held focus when the current card opened; closeCard returns focus to it only if
     * it still sits under root.
     */
    private Widget lastFocus;

    /**
     * Only plain state is set here; widgets and resources are created later by loadResources and
     * initScreen.
     */
    public GameScreen(int slotIndex, int resourceId) {
        this.resourceId = resourceId;
        this.flags = 0;
        this.pendingMode = -1;
        this.leftIndex = 0;
        this.rightIndex = 0;
        GameApp app = GameApp.getInstance();
        this.stack = app.state.sceneStack;
        this.slotIndex = slotIndex;
        this.tickCount = 0;
        this.leftKeys = new CString();
        this.rightKeys = new CString();
        this.leftSlot = new ItemHandle();
        this.rightSlot = new ItemHandle();
    }

    public final boolean hasFlag(int f) {
        if ((this.flags & f) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing until initScreen has created root.
     */
    public final void attachFrame(Container frame) {
        if (this.root != null) {
            this.root.setParent(frame);
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    @Override
    public boolean accept(Widget src, int eventType, int param) {
        boolean consumed = false;
        // Only these five event types reach the router; -122 is forwarded only when param is
        // non-zero, and the switch below still runs for each event.
        if ((eventType == -127
                || eventType == -126
                || eventType == -128
                || eventType == -125
                || eventType == -122)
                && (eventType != -122 || param != 0)) {
            EventRouter.dispatchEvent(this, src, eventType, param);
        }
        switch (eventType) {
            case -125:
                // A param of 0 on -125 is taken as a selection: the item's value is passed to the
                // screen controller as a command.
                if (param == 0) {
                    SelectableItem select = (SelectableItem) src;
                    consumed = this.hasKey(select.value);
                }
                break;
            case -121:
            case -120:
            case -119: {
                // -121 is a key release, -120 a key press, and -119 a key action that bypasses the
                // timing logic entirely.
                boolean up = (eventType == -121);
                boolean handled = false;
                if (eventType != -119) {
                    GameApp app = GameApp.getInstance();
                    Timing timing = app.state.timing;
                    if (!up) {
                        // While timing is active, each press resets the idle time and, when it is
                        // a digit code, is matched against every entry; the press is then marked
                        // handled even when no entry matches.
                        if (timing.active) {
                            timing.idleTime = 0;
                            boolean allMatch = true;
                            match: {
                                // A non-digit key records nothing and leaves allMatch true, so the
                                // sequence finishes at once.
                                if (param >= 17 && param <= 26) {
                                    timing.counters[timing.index++] = param;
                                    GameApp app2 = GameApp.getInstance();
                                    EntryTable entries = app2.state.entryTable;
                                    for (int slot = 0; slot < 20; ++slot) {
                                        Ticker entry = entries.entries[slot];
                                        if (entry == null) {
                                            continue;
                                        }
                                        int[] counters = timing.counters;
                                        int index = timing.index;
                                        int[] keys = entry.values;
                                        int count = entry.valueCount;
                                        int total = count + entry.timeout;
                                        // Only the entry's fixed key prefix is compared; the
                                        // trailing timeout digits may be any digits.
                                        int compareLen = MathUtil.min(index, count);
                                        // 2: complete match, 1: prefix match, 0: no match
                                        int matchStatus = index == total ? 2 : 1;
                                        for (int i = 0; i < compareLen; ++i) {
                                            if (counters[i] != keys[i]) {
                                                matchStatus = 0;
                                                break;
                                            }
                                        }
                                        if (matchStatus == 2) {
                                            if (entry.paused) {
                                                entry.resume();
                                            } else {
                                                int[] countersCopy = timing.counters;
                                                int indexCopy = timing.index;
                                                int delay = entry.timeout;
                                                int value = 0;
                                                // The last delay recorded codes are read oldest
                                                // first as a decimal number. Example: with index 5
                                                // and delay 3, codes 19, 20 and 21 at positions 2, 3
                                                // and 4 give 2, 23 and then 234.
                                                for (int i = delay - 1; i >= 0; --i) {
                                                    value *= 10;
                                                    int digit = indexCopy - 1 - i;
                                                    int code = countersCopy[digit];
                                                    // key codes 17..26 stand for the digits 0..9
                                                    int numeric = (code >= 17 && code <= 26)
                                                            ? code - 17
                                                            : -1;
                                                    value += numeric;
                                                }
                                                entry.pause(value);
                                            }
                                            timing.finish();
                                            // A complete match ends the whole scan, so any later
                                            // entries are not checked for this key.
                                            break match;
                                        }
                                        // Any entry whose prefix still matches, but that is not
                                        // yet complete, keeps the sequence open for more digits.
                                        if (matchStatus == 1) {
                                            allMatch = false;
                                        }
                                    }
                                }
                                // This is reached only when no entry completed; the sequence ends
                                // once no entry can still match.
                                if (allMatch) {
                                    timing.finish();
                                }
                            }
                            handled = true;
                        } else if (param == 17 && timing.state == 0) {
                            timing.state = param;
                            timing.elapsed = 0;
                            ca.lanredex.flight.GameScreen.getCommandList().addListener(timing.view);
                        }
                    } else {
                        // Any key release resets the timing state, so the starting key has to be
                        // pressed again.
                        timing.state = 0;
                    }
                }
                if (!handled) {
                    if (up) {
                        handled = onKeyReleased(param);
                    } else if (eventType == -119) {
                        handled = onKeyAction(param);
                    }
                }
                // Keys 6 and 5 highlight the right and left softkeys on press or action and clear
                // the highlight on release.
                if (!handled) {
                    if (param == 6) {
                        this.rightSlot.setHighlighted(!up);
                        handled = true;
                    } else if (param == 5) {
                        this.leftSlot.setHighlighted(!up);
                        handled = true;
                    }
                }
                consumed = handled;
                break;
            }
            default:
                break;
        }
        return consumed;
    }

    @Override
    public void onChange(int newCount, int oldCount) {
        // Cards are taken from the front of the queue and only when no card is showing, so queued
        // cards open one at a time in order.
        if (this.activeCard == null && this.stack.hasScenes()) {
            SceneStack stack = this.stack;
            GameScene next = stack.scenes[0];
            // The remaining scenes move down one slot and the freed last slot is nulled; for
            // example, with three queued cards, slots 0 and 1 get the old slots 1 and 2, and slot
            // 2 becomes null.
            for (int slot = 0; slot < stack.count - 1; ++slot) {
                stack.scenes[slot] = stack.scenes[slot + 1];
            }
            stack.count--;
            stack.scenes[stack.count] = null;
            this.activeCard = next;
            this.saveCardState();
        }
    }

    /**
     * Despite the name, this hands the key to the screen controller as a command and returns
     * whether the controller handled it.
     */
    public boolean hasKey(int key) {
        GameApp app = GameApp.getInstance();
        return app.state.screenController.handleCommand(key);
    }

    /**
     * Only requests the frames; isReady must report them loaded before restoreState or initScreen
     * reads their images.
     */
    public void loadResources() {
        this.resource = ResourceLoader.getFrame(this.resourceId);
        this.view = this.resource.image;
        if (this.aligner != null) {
            FrameAligner aligner = this.aligner;
            // The overlay frame is also registered with the effects manager under slot 4, which
            // unload later checks and removes.
            aligner.origin = ResourceLoader.getFrame(32769);
            GameApp app = GameApp.getInstance();
            app.state.effects.populate(aligner.origin.image, (byte) 4, 1, 1);
        }
    }

    public boolean isReady() {
        if (!ResourceLoader.isFrameReady(this.resource)
                || (this.aligner != null && !ResourceLoader.isFrameReady(this.aligner.origin))) {
            return false;
        }
        return true;
    }

    /**
     * Reads widgets out of the loaded view: slot 0 is the content container. It runs only once,
     * from initScreen, while root is still null.
     */
    public void restoreState() {
        GameStateScreen view = this.view;
        this.frame = (Container) view.getSlot(0);
        view.setCursor(3);
        if (this.aligner != null) {
            FrameAligner aligner = this.aligner;
            aligner.target = (Widget) aligner.origin.image.getSlot(0);
        }
    }

    public void createModel() {
        this.root = new DefaultScreen();
    }

    /**
     * Model creation and restoreState happen only on the first call, because root stays set; the
     * softkey targets and parenting are redone on each call where frame is present.
     */
    public void initScreen() {
        if (this.root == null) {
            Widget app = GameApp.getInstance();
            this.createModel();
            this.root.owner = this;
            // The root covers the same area as the application widget.
            this.root.setBounds(app.posX, app.posY, app.width, app.height);
            this.restoreState();
        }
        if (this.frame != null) {
            this.leftSlot.target = (SelectableItem) this.view.getSlot(1);
            this.rightSlot.target = (SelectableItem) this.view.getSlot(2);
            this.frame.setParent(this.root);
        }
        if (this.aligner != null) {
            this.aligner.attachTo(this.root);
            this.aligner.setVisible(false);
        }
    }

    public void startEnter(int value) {
    }

    public void prepareEnter() {
    }

    public boolean isEnterDone() {
        return true;
    }

    public void onEntered() {
        // If cards are already queued, root is registered with the command list so a card can
        // open.
        this.root.requestFocus();
        if (this.stack.hasScenes()) {
            ca.lanredex.flight.GameScreen.getCommandList().addListener(this.root);
        }
    }

    public void startLeave(int eventType) {
    }

    public boolean isLeaveDone() {
        return true;
    }

    /**
     * Reverses initScreen and loadResources: on-screen card state is restored first, then widgets
     * are detached, and only afterwards are the frame resources released.
     */
    public void unload() {
        if (this.root != null) {
            ca.lanredex.flight.GameScreen.getCommandList().removeListener(this.root);
        }
        if (this.activeCard != null) {
            // Puts the softkeys back to their pre-card state before the card is dropped.
            this.saveFocus();
        }
        this.detachCard();
        this.leftSlot.target = null;
        this.rightSlot.target = null;
        if (this.frame != null) {
            this.frame.setParent((Container) null);
            this.frame = null;
        }
        if (this.aligner != null) {
            FrameAligner aligner = this.aligner;
            GameApp app = GameApp.getInstance();
            EffectManager effects = app.state.effects;
            // The effect slot is removed only when it is present, so unload can run even when
            // loadResources never populated it.
            if (effects.hasSlot((byte) 4)) {
                FrameAligner.resetState();
                effects.removeRange((byte) 4, 1);
            }
            if (aligner.origin != null) {
                if (aligner.origin.isActive()) {
                    aligner.setVisible(false);
                    aligner.attachTo(null);
                }
                ResourceLoader.release(aligner.origin);
                aligner.origin = null;
            }
            aligner.target = null;
        }
        this.clearStack();
        if (this.view != null) {
            ResourceLoader.release(this.resource);
            this.resource = null;
            this.view = null;
        }
    }

    public void onSceneCancelled() {
    }

    public void goBack() {
    }

    public void onResult(int result) {
    }

    public boolean acceptsKey(int key) {
        return true;
    }

    public void onLoseFocus(int oldCount) {
    }

    /**
     * With animation, the current card is queued again, its counter is reset to 0 and it fades out
     * before the new scene is pushed. Without animation, the current card is left in place and the
     * new scene only waits in the queue.
     */
    public void pushCard(GameScene scene, boolean animate) {
        if (this.activeCard != null && animate) {
            this.stack.push(this.activeCard, animate);
            this.activeCard.counter = 0;
            this.activeCard.fadeOut();
        }
        this.stack.push(scene, animate);
        if (this.root.isReady()) {
            ca.lanredex.flight.GameScreen.getCommandList().addListener(this.root);
        }
    }

    /**
     * Wraps the two command ids and the text slot in a list card bound to both softkeys.
     */
    public final void transitionTo(int firstCommand, int secondCommand, int textSlot, boolean animate, int optionsSlot) {
        this.pushCard(new ListScene(this, this.leftSlot, this.rightSlot, firstCommand, secondCommand, textSlot, optionsSlot), animate);
    }

    /**
     * The counter becomes the exit code. Cards in state 2 or higher fade out first, while cards in
     * a lower state close at once.
     */
    public final void finishCard(int counter) {
        if (this.activeCard != null) {
            this.clearFocus();
            this.activeCard.counter = counter;
            if (this.activeCard.state >= 2) {
                this.activeCard.fadeOut();
            } else {
                this.closeCard();
            }
        }
    }

    public void closeCard() {
        // The exit code is read after updateState so any change made by that call is included.
        this.activeCard.updateState();
        int exitCode = this.activeCard.counter;
        this.pendingMode = -1;
        this.saveFocus();
        // An auto-advancing card is dropped without onExit; any other card gets onExit through
        // detachCard.
        if (this.activeCard.autoAdvance) {
            this.activeCard = null;
        } else {
            this.detachCard();
        }
        // Focus is restored only while root is attached to a parent.
        if (this.root.parent != null) {
            // the card may have taken the focus: it goes back to where it was before the card
            (this.root.isAncestorOf(this.lastFocus) ? this.lastFocus : this.root).requestFocus();
        }
        // The exit code is sent to the screen controller as a command after the card has gone, so
        // the command sees the restored softkeys.
        this.hasKey(exitCode);
    }

    public void refreshCard() {
        this.activeCard.activate();
    }

    public final boolean hasCards() {
        if (this.activeCard != null || this.stack.hasScenes()) {
            return true;
        }
        return false;
    }

    public final boolean containsCard(GameScene scene) {
        SceneStack stack = this.stack;
        for (int slot = 0; slot < stack.count; ++slot) {
            if (stack.scenes[slot] == scene) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes back the command values and texts captured by saveCardState; each slot gets a new
     * CString built from the saved text rather than the saved field itself.
     */
    public final void saveFocus() {
        if (this.leftSlot != null) {
            this.leftSlot.setCommand(this.leftIndex);
            this.leftSlot.setText(new CString(this.leftKeys));
        }
        if (this.rightSlot != null) {
            this.rightSlot.setCommand(this.rightIndex);
            this.rightSlot.setText(new CString(this.rightKeys));
        }
    }

    public final void clearFocus() {
        this.leftSlot.setCommand(0);
        this.rightSlot.setCommand(0);
    }

    public void onCardEnter() {
    }

    public boolean onKeyReleased(int param) {
        return false;
    }

    public boolean onKeyAction(int param) {
        return false;
    }

    /**
     * Every queued scene gets onExit before the slots are cleared; the loop expects the scene
     * array to hold at least seven slots.
     */
    public void clearStack() {
        SceneStack stack = this.stack;
        for (int slot = 0; slot < stack.count; ++slot) {
            if (stack.scenes[slot] != null) {
                stack.scenes[slot].onExit();
            }
        }
        for (int slot = 0; slot < 7; ++slot) {
            stack.scenes[slot] = null;
        }
        stack.count = 0;
    }

    public final void loadOverlay() {
        // The resource is released right after slot 26 is attached to the application, while the
        // container stays attached until releaseOverlay.
        SpriteFrame res = ResourceLoader.getFrame(1081377);
        this.ownedFrame = (Container) res.image.getSlot(26);
        this.ownedFrame.setParent(GameApp.getInstance());
        ResourceLoader.release(res);
    }

    public final void releaseOverlay() {
        if (this.ownedFrame != null) {
            this.ownedFrame.setParent((Container) null);
            this.ownedFrame = null;
        }
    }

    /**
     * Snapshots both softkeys, the card kind and the current focus before the card's onEnter can
     * change them; it needs both slot targets set by initScreen.
     */
    public void saveCardState() {
        this.leftIndex = this.leftSlot.target.value;
        this.rightIndex = this.rightSlot.target.value;
        this.leftKeys.assign(this.leftSlot.getTextBlock().text);
        this.rightKeys.assign(this.rightSlot.getTextBlock().text);
        this.pendingMode = this.activeCard.kind;
        this.lastFocus = GameApp.getInstance().focus;
        this.activeCard.onEnter();
    }

    public void detachCard() {
        if (this.activeCard != null) {
            this.activeCard.onExit();
        }
        this.activeCard = null;
    }

    /**
     * Uses -1 for the options slot.
     */
    public final void transitionTo(int firstCommand, int secondCommand, int textSlot, boolean animate) {
        this.transitionTo(firstCommand, secondCommand, textSlot, animate, -1);
    }

    public final void transitionTo(int firstCommand, int secondCommand, CString label, boolean animate) {
        this.pushCard(new ListScene(this, this.leftSlot, this.rightSlot, firstCommand, secondCommand, label, -1), animate);
    }

    /**
     * Keyed cards are always pushed with animation, so any card already showing is queued again
     * and faded out.
     */
    public final void openKeyedCard(CString keys, int orientation) {
        this.pushCard(new ItemTask(this, this.leftSlot, this.rightSlot, keys, orientation), true);
    }
}
