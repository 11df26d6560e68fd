/*
 * Per-seat scene container that binds itself to widgets in one shared layout resource and turns
 * commands and reel events into visual state. initialize must run first: it fills sprite, target,
 * the two panels and animator, which setLocked, requestState, setPhase, setLayout and sendMessage
 * dereference. handleCommand is the central dispatcher, and retry and pause feed the same paused,
 * skipped and finished flags that resetState clears.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.Widget;
import ca.lanredex.flight.Encoder;
import ca.lanredex.flight.AnimatedSprite;

public abstract class BaseScene extends Container {
    /**
     * Both panels come from the same layout, the second using an effect id four above the first;
     * reset nulls them so the next initialize rebuilds them.
     */
    public MenuPanel firstTarget;
    public MenuPanel secondTarget;

    public AnimatedSprite sprite;
    public Widget target;
    public PanelHandler animator;
    public Container prevScene;
    public Container nextScene;
    public byte stateId;

    public boolean paused;
    public boolean finished;
    public boolean skipped;

    public BaseScene(final byte stateId) {
        this.stateId = stateId;
    }

    public void buildNodes() {
    }

    /**
     * Reads five consecutive slots from baseId in fixed order: status sprite, animator text, next
     * scene, target widget, previous scene; baseId 10 gives slots 10 to 14. Panels are created
     * only when null, but the slot references and animator are replaced on every call.
     */
    public void initialize(final int baseId, final int effectId) {
        SpriteFrame res = ResourceLoader.getFrame(0x16002c);
        GameStateScreen header = res.image;

        if (firstTarget == null) {
            firstTarget = new MenuPanel(header, effectId);
        }

        if (secondTarget == null) {
            secondTarget = new MenuPanel(header, effectId + 4);
        }

        int offset = 0;
        int x = baseId + offset;
        offset++;
        sprite = (AnimatedSprite)header.getSlot(x);

        x = baseId + offset;
        TextBlock animatorText = (TextBlock)header.getSlot(x);
        offset++;

        x = baseId + offset;
        nextScene = (Container)header.getSlot(x);
        offset++;

        x = baseId + offset;
        target = (Widget)header.getSlot(x);
        offset++;

        x = baseId + offset;
        prevScene = (Container)header.getSlot(x);

        animator = new PanelHandler(animatorText);
        resetState();
        ResourceLoader.release(res);
    }

    public void reset() {
        animator = null;
        firstTarget = null;
        secondTarget = null;
    }

    public void onPick(final Unit unit) {
    }

    public final void setLocked(final boolean flag) {
        sprite.setVisible(flag);
    }

    /**
     * Does nothing once finished is set; otherwise true picks frame 1, false frame 2, then the
     * sprite is shown.
     */
    public final void requestState(final boolean flag) {
        if (!finished) {
            int state = 2;

            if (flag) {
                state = 1;
            }

            sprite.setFrame(state);
            setLocked(true);
        }
    }

    public final void setBlink(final byte firstMode, final byte secondMode) {
        firstTarget.setMode(firstMode);
        secondTarget.setMode(secondMode);
    }

    /**
     * Event 4 only marks the scene skipped; separately, a detail of type 6 requests frame 2 and
     * type 7 frame 1, and other types leave the sprite alone.
     */
    public void onEvent(final byte event, final ReelState detail) {
        if (event == 4) {
            skipped = true;
        }

        byte type = detail.type;

        if ((type != 6) && (type != 7)) {
            return;
        }

        if (type == 6) {
            requestState(false);
        } else {
            requestState(true);
        }
    }

    /**
     * Phases 0 and 2 both show target frame 3 but pass different flags to the panels; phase 1
     * shows frame 0 and other values change nothing. The cast throws unless target is an
     * AnimatedSprite.
     */
    public final void setPhase(final byte phase) {
        switch (phase) {
        case 2:
            ((AnimatedSprite)target).setFrame(3);
            firstTarget.updateChild(false);
            secondTarget.updateChild(false);
            break;

        case 1:
            ((AnimatedSprite)target).setFrame(0);
            firstTarget.updateChild(false);
            secondTarget.updateChild(false);
            break;

        case 0:
            ((AnimatedSprite)target).setFrame(3);
            firstTarget.updateChild(true);
            secondTarget.updateChild(true);
            break;
        }
    }

    public final void setLayout(final Encoder text, final Encoder caption, final Encoder pattern) {
        firstTarget.setTargets(text, caption, pattern);
    }

    public final void setOverlayLayout(final Encoder text, final Encoder caption, final Encoder pattern) {
        secondTarget.setTargets(text, caption, pattern);
    }

    /**
     * Command 0 locks this seat's unit until the next round and enters phase 0, with sound 7 only
     * when flag is false; 1 and 4 map to phases 1 and 2, 3 pauses, 5 resets, others are ignored.
     */
    public void handleCommand(final byte id, final boolean flag) {
        MatchState2 match;
        Unit unit;

        switch (id) {
        case 5:
            resetState();
            break;

        case 0:
            match = MatchState2.getInstance();
            unit = match.table.getUnit(stateId);
            unit.lockedUntilNextRound = true;
            setPhase((byte)0);
            if (!flag) {
                GameApp host = GameApp.getInstance();
                MusicController music = host.state.audio;
                music.playSound(7);
            }
            break;

        case 1:
            setPhase((byte)1);
            break;

        case 4:
            setPhase((byte)2);
            break;

        case 3:
            pause();
            break;
        }
    }

    /**
     * Clears paused, then command 5 clears skipped and finished and hides the sprite.
     */
    public void retry() {
        paused = false;

        handleCommand((byte)5, false);
    }

    public final void sendMessage(final int messageId) {
        animator.setText(new CString(messageId));
    }

    public void updateView() {
    }

    public PanelHandler getAnimator() {
        return animator;
    }

    public void resetState() {
        skipped = false;
        finished = false;

        setLocked(false);
    }

    public void pause() {
        ((AnimatedSprite)target).setFrame(3);
        paused = true;
    }
}
