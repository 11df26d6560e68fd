package unnamed;

import ca.lanredex.flight.ag;
import ca.lanredex.flight.ak;
import ca.lanredex.flight.aw;
import ca.lanredex.flight.bo;
import ca.lanredex.flight.bv;
import ca.lanredex.flight.f;
import ca.lanredex.flight.q;

public abstract class BaseScene extends bv {
    public MenuPanel firstTarget;
    public MenuPanel secondTarget;

    public ak sprite;
    public f target;
    public PanelHandler animator;
    public bv prevScene;
    public bv nextScene;
    public byte stateId;

    public boolean paused;
    public boolean finished;
    public boolean skipped;

    public BaseScene(final byte stateId) {
        this.stateId = stateId;
    }

    public void buildNodes() {
    }

    public void initialize(final int baseId, final int effectId) {
        Resource res = ResourceCache.load(0x16002c);
        aw header = res.header;

        if (firstTarget == null) {
            firstTarget = new MenuPanel(header, effectId);
        }

        if (secondTarget == null) {
            secondTarget = new MenuPanel(header, effectId + 4);
        }

        int offset = 0;
        int x = baseId + offset;
        offset++;
        sprite = (ak)header.c(x);

        x = baseId + offset;
        bo animation = (bo)header.c(x);
        offset++;

        x = baseId + offset;
        nextScene = (bv)header.c(x);
        offset++;

        x = baseId + offset;
        target = (f)header.c(x);
        offset++;

        x = baseId + offset;
        prevScene = (bv)header.c(x);

        animator = new PanelHandler(animation);
        resetState();
        ResourceCache.release(res);
    }

    public void reset() {
        animator = null;
        firstTarget = null;
        secondTarget = null;
    }

    public void onPick(final Unit unit) {
    }

    public final void setLocked(final boolean flag) {
        sprite.b(flag);
    }

    public final void requestState(final boolean flag) {
        if (!finished) {
            int state = 2;

            if (flag) {
                state = 1;
            }

            sprite.a(state);
            setLocked(true);
        }
    }

    public final void setBlink(final byte index1, final byte index2) {
        firstTarget.setState(index1);
        secondTarget.setState(index2);
    }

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

    public final void setPhase(final byte phase) {
        switch (phase) {
        case 2:
            ((ak)target).a(3);
            firstTarget.setHighlighted(false);
            secondTarget.setHighlighted(false);
            break;

        case 1:
            ((ak)target).a(0);
            firstTarget.setHighlighted(false);
            secondTarget.setHighlighted(false);
            break;

        case 0:
            ((ak)target).a(3);
            firstTarget.setHighlighted(true);
            secondTarget.setHighlighted(true);
            break;
        }
    }

    public final void setLayout(final q text, final q caption, final q pattern) {
        firstTarget.applyLayout(text, caption, pattern);
    }

    public final void setOverlayLayout(final q text, final q caption, final q pattern) {
        secondTarget.applyLayout(text, caption, pattern);
    }

    public void handleCommand(final byte id, final boolean flag) {
        MatchState2 match;
        Unit unit;

        switch (id) {
        case 5:
            resetState();
            break;

        case 0:
            match = MatchState2.getCurrent();
            unit = match.units.getUnit(stateId);
            unit.active = true;
            setPhase((byte)0);
            if (!flag) {
                GameApp host = GameApp.getInstance();
                MusicController music = host.session.music;
                music.playCue(7);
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

    public void retry() {
        paused = false;

        handleCommand((byte)5, false);
    }

    public final void sendMessage(final int messageId) {
        animator.setText(new ag(messageId));
    }

    public abstract void updateView();

    public PanelHandler getAnimator() {
        return animator;
    }

    public void resetState() {
        skipped = false;
        finished = false;

        setLocked(false);
    }

    public void pause() {
        ((ak)target).a(3);
        paused = true;
    }
}
