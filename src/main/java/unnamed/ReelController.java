package unnamed;

import ca.lanredex.flight.ac;
import ca.lanredex.flight.ag;
import ca.lanredex.flight.aw;
import ca.lanredex.flight.be;
import ca.lanredex.flight.bf;
import ca.lanredex.flight.bn;
import ca.lanredex.flight.bo;
import ca.lanredex.flight.m;
import ca.lanredex.flight.y;

public final class ReelController extends GameScene
{
    public boolean restart;
    public int direction;
    public int spinTicks;

    public int reelPosition;
    private int stepSize;

    private boolean stopped;
    private boolean bonusHit;
    private boolean ready;

    private ReelState lowerStop;
    public ReelState upperStop;
    public ReelState stopA;
    public ReelState stopB;
    public ReelState resultStop;

    public bf reelGroup;
    public be leftLamp;
    public be rightLamp;
    private InputHandler controller;
    private bo[] lampSprites;

    private int delay;

    public ReelController(final Screen owner, final Dialog bonusScene, final Dialog overlay, final InputHandler Controller) {
        super(owner, bonusScene, overlay, (byte)12, true);

        lampSprites = null;
        delay = -1;
        direction = 0;

        controller = Controller;
        lowerStop = new ReelState();
        upperStop = new ReelState();
        stopA = new ReelState();
        stopB = new ReelState();
        resultStop = new ReelState();
    }

    @Override
    public void onEnter() {
        super.onEnter();

        if (data == null) {
            data = ResourceCache.load(0x26804d);
        }
    }

    @Override
    public void loadContent() {
        super.loadContent();

        Resource res = data;
        aw header = res.header;

        leftLamp = (be)header.c(6);
        rightLamp = (be)header.c(7);
        lampSprites = new bo[5];

        for (int ix = 0; ix < 5; ix++) {
            bo[] bos = lampSprites;
            bos[ix] = (bo)header.c(21 + ix);
        }

        reelGroup = (bf)header.c(5);

        bf reels2 = (bf)reelGroup.c(1).e(1);
        reels2.d(0);
    }


    @Override
    public void onLayout() {
        Resource res = data;
        aw header = res.header;
        MatchState2 match = MatchState2.getCurrent();
        Unit avatar = match.activeUnit;

        ReelState[] slots = avatar.slots;
        stepSize = match.settings.getStepSize() / 2;

        stopped = false;
        ready = false;
        bonusHit = false;

        stopB.copyFrom(slots[0]);
        stopA.copyFrom(slots[1]);

        ag label;
        if (stopA.type == 2) {
            if (avatar.hp - stopA.position == 0) {
                ready = true;
                stopped = true;
                resultStop.copyFrom(stopA);
            } else {
                // show selected stop
                ag control = new ag(stopA.position);
                lampSprites[1].a(control);
                lampSprites[1].b(true);
            }
            label = (ag)header.c(15);
        } else {
            label = (ag)header.c(14);
            lampSprites[1].b(false);
        }

        lampSprites[0].a(label);

        int count = 0;

        for (int ix = 0; ix < 4; ix++) {
            ReelState slot = slots[ix];
            if (slot.type != -1) {
                count++;
            }
        }

        if (count == 4) {
            ReelState ref4 = slots[2];
            if (ref4.position == slots[3].position) {
                // both stops at the same position
                resultStop.copyFrom(ref4);
                upperStop.copyFrom(ref4);
                lowerStop.copyFrom(upperStop);
                reelPosition = lowerStop.position;
                stopped = true;
            } else {
                ag bonus;
                if (ref4.type == 3) {
                    bonus = (ag)header.c(16);
                } else {
                    bonus = (ag)header.c(17);
                }

                lowerStop.copyFrom(ref4);
                upperStop.copyFrom(slots[3]);
                resultStop.copyFrom(upperStop);

                reelPosition = lowerStop.position;
                lampSprites[2].a(bonus);
                lampSprites[3].a(new ag(reelPosition));
            }
        } else if (count == 2) {
            if (avatar.hp - stopA.position == 0) {
                stopped = true;
                resultStop.copyFrom(stopA);
            } else {
                bonusHit = true;
                stopped = true;
            }
        } else {
            stopped = true;
            resultStop.copyFrom(stopA);
        }

        lampSprites[4].a(new ag(resultStop.position));

        if (!stopped) {
            int index = upperStop.position;
            ag target = new ag(index);

            Resource b2 = ResourceCache.load(0x2e005c);
            y itemHeader = (y)b2.header.c(1);
            ResourceCache.release(b2);
            int glyphWidth = itemHeader.a((byte) 0x34, false, false);

            int prefixLength = bn.a(target.a);
            leftLamp.a((short)(78 - glyphWidth * prefixLength), leftLamp.b);
        }
    }


    public void onExit() {
        if (lampSprites != null)
        {
            lampSprites = null;
        }

        super.onExit();
    }


    public void fadeOut() {
        controller.setEnabled(false);
        InputHandler.resetInput();
        m.r().b(this);
        super.fadeOut();
    }


    public void activate() {
        super.activate();

        int position = 0;

        if (restart) {
            position = 3;

            MatchState2 match = MatchState2.getCurrent();
            Avatar avatar = (Avatar)((Unit)match.activeUnit);
            ReelState state = avatar.current;
            byte type = state.type;

            if ((type != 2) && (type != 1)) {
                if ((type == 3) || (type == 4)) {
                    position = 1;
                    this.reelPosition = state.position;
                    lampSprites[3].a(new ag(this.reelPosition));
                } else if (type == 5) {
                    position = 2;
                }
            } else {
                position = 0;
            }

            reelGroup.a(position, true, false);
            restart = false;
        } else {
            if (ready) {
                position = 2;
            }

            reelGroup.a(position, true, false);
        }

        Dispatcher.applyToSlot(owner, reelGroup.c(position), -127, 1);

        delay = 0;

        m.r().a(this);

        controller.setEnabled(true);
        controller.updateState();
    }


    public void refreshPage() {
        reelGroup.a();
    }


    public int getTypeId() {
        return 15;
    }


    public void showNode() {
        be left = (be)reelGroup.c(0);
        left.d(!ready);

        if (ready) {
            lampSprites[1].b(false);
        }

        be center = (be)reelGroup.c(1);
        center.d(!stopped);
        lampSprites[3].b(!stopped);

        be right = (be)reelGroup.c(2);
        right.d(!bonusHit);
        lampSprites[4].b(!bonusHit);

        super.showNode();
    }


    public void notifyChange(final int id, final int amount) {
        if (delay < 0) {
            super.notifyChange(id, amount);
            return;
        }

        if (delay > 0) {
            delay = ac.d(delay - amount, 0);
        } else if (0 != direction) {
            stepPosition();
        }
    }

    public void stepPosition() {
        int index = reelGroup.o;

        if (index != 1) {
            return;
        }

        spinTicks = ac.c(++spinTicks, 20);

        int fastRemainder = ac.d(0, spinTicks - 3);
        int spinStep = stepSize + stepSize * fastRemainder;

        if (direction == 3) {
            spinStep = -spinStep;
        }

        if (spinStep > 0) {
            if (reelPosition >= upperStop.position) {
                reelPosition = lowerStop.position;
            } else {
                reelPosition += spinStep;
                if (reelPosition > upperStop.position) {
                    reelPosition = upperStop.position;
                }
            }
        } else {
            if (reelPosition > lowerStop.position) {
                reelPosition += spinStep;
                if (reelPosition < lowerStop.position) {
                    reelPosition = lowerStop.position;
                }
            } else {
                reelPosition = upperStop.position;
            }
        }

        lampSprites[3].a(new ag(reelPosition));
        delay = 250;
    }
}
