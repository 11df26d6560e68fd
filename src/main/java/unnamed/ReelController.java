/*
 * Drives a three-choice selector whose middle choice spins an amount between a lower and an upper
 * stop. onLayout reads the head unit's first four slot states to set the range, the disabled
 * choices and the lamp texts; activate picks the starting choice and registers for command ticks.
 * notifyChange counts delay down and calls stepPosition, which moves reelPosition and rearms the
 * delay, until fadeOut unregisters.
 */
package unnamed;

import ca.lanredex.flight.MathUtil;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.TextEntry;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.RenderDelegate;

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

    public RadioMenu reelGroup;
    public SelectableItem leftLamp;
    public SelectableItem rightLamp;
    private FrameAligner controller;
    private TextBlock[] lampSprites;

    /**
     * -1 while inactive, so notifyChange falls through to the base; activate sets 0 and each step
     * sets 250.
     */
    private int delay;

    public ReelController(final GameScreen owner, final ItemHandle leftSlot, final ItemHandle rightSlot, final FrameAligner aligner) {
        super(owner, leftSlot, rightSlot, (byte)12, true);

        lampSprites = null;
        delay = -1;
        direction = 0;

        controller = aligner;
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
            data = ResourceLoader.getFrame(0x26804d);
        }
    }

    @Override
    public void loadContent() {
        super.loadContent();

        GameStateScreen header = data.image;

        leftLamp = (SelectableItem)header.getSlot(6);
        rightLamp = (SelectableItem)header.getSlot(7);
        lampSprites = new TextBlock[5];

        for (int ix = 0; ix < 5; ix++) {
            lampSprites[ix] = (TextBlock)header.getSlot(21 + ix);
        }

        reelGroup = (RadioMenu)header.getSlot(5);

        // The amount menu is child 1 of the middle item and starts on its first entry.
        RadioMenu amountMenu = (RadioMenu)reelGroup.getItem(1).getChild(1);
        amountMenu.selectIndex(0);
    }


    @Override
    public void onLayout() {
        GameStateScreen header = data.image;
        MatchState2 match = MatchState2.getInstance();
        Unit avatar = match.head;

        ReelState[] slots = avatar.statefulSlots;
        // Base step is half the big blind, e.g. 40 gives 20; a big blind below 2 gives 0.
        stepSize = match.timer.computeBigBlind() / 2;

        stopped = false;
        ready = false;
        bonusHit = false;

        stopB.copyFrom(slots[0]);
        stopA.copyFrom(slots[1]);

        CString label;
        // Type 2 in the second slot: if hp equals its position the scene is ready and stopped on
        // that stop; otherwise the position is shown on lamp 1.
        if (stopA.type == 2) {
            if (avatar.hp - stopA.position == 0) {
                ready = true;
                stopped = true;
                resultStop.copyFrom(stopA);
            } else {
                // show selected stop
                CString control = new CString(stopA.position);
                lampSprites[1].setText(control);
                lampSprites[1].setVisible(true);
            }
            label = (CString)header.getSlot(15);
        } else {
            label = (CString)header.getSlot(14);
            lampSprites[1].setVisible(false);
        }

        lampSprites[0].setText(label);

        int count = 0;

        for (int ix = 0; ix < 4; ix++) {
            ReelState slot = slots[ix];
            if (slot.type != -1) {
                count++;
            }
        }

        // With four set states, slots 2 and 3 bound the range; equal positions leave nothing to
        // spin, so it stops there. Otherwise the label depends on slot 2 having type 3, the result
        // is the upper bound and the spin starts at the lower.
        if (count == 4) {
            ReelState lowSlot = slots[2];
            if (lowSlot.position == slots[3].position) {
                // both stops at the same position
                resultStop.copyFrom(lowSlot);
                upperStop.copyFrom(lowSlot);
                lowerStop.copyFrom(upperStop);
                reelPosition = lowerStop.position;
                stopped = true;
            } else {
                CString bonus;
                if (lowSlot.type == 3) {
                    bonus = (CString)header.getSlot(16);
                } else {
                    bonus = (CString)header.getSlot(17);
                }

                lowerStop.copyFrom(lowSlot);
                upperStop.copyFrom(slots[3]);
                resultStop.copyFrom(upperStop);

                reelPosition = lowerStop.position;
                lampSprites[2].setText(bonus);
                lampSprites[3].setText(new CString(reelPosition));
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

        lampSprites[4].setText(new CString(resultStop.position));

        // Only an unresolved four-state range reaches here; the left lamp shifts left one glyph
        // advance per character of the upper stop, e.g. advance 7 and upper 1500 give x = 78 - 28
        // = 50.
        if (!stopped) {
            int index = upperStop.position;
            CString target = new CString(index);

            SpriteFrame fontFrame = ResourceLoader.getFrame(0x2e005c);
            RenderDelegate itemHeader = (RenderDelegate)fontFrame.image.getSlot(1);
            ResourceLoader.release(fontFrame);
            int glyphWidth = itemHeader.advanceChar((byte) 0x34, false, false);

            int prefixLength = TextEntry.nullTerminatedLength(target.bytes);
            leftLamp.setPosition((short)(78 - glyphWidth * prefixLength), leftLamp.posY);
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
        controller.setVisible(false);
        FrameAligner.resetState();
        ca.lanredex.flight.GameScreen.getCommandList().removeListener(this);
        super.fadeOut();
    }


    public void activate() {
        super.activate();

        int position = 0;

        // After a restart the choice follows the current slot's type: 1 or 2 selects 0, 3 or 4
        // selects 1 and starts the reel at that slot's position, 5 selects 2, any other selects 3.
        // Otherwise a ready scene opens on 2, else on 0.
        if (restart) {
            position = 3;

            MatchState2 match = MatchState2.getInstance();
            Avatar avatar = (Avatar)match.head;
            ReelState state = avatar.currentSlot; // the advised move: the card opens on it
            byte type = state.type;

            if ((type != 2) && (type != 1)) {
                if ((type == 3) || (type == 4)) {
                    position = 1;
                    this.reelPosition = state.position;
                    lampSprites[3].setText(new CString(this.reelPosition));
                } else if (type == 5) {
                    position = 2;
                }
            } else {
                position = 0;
            }

            reelGroup.selectItem(position, true, false);
            restart = false;
        } else {
            if (ready) {
                position = 2;
            }

            reelGroup.selectItem(position, true, false);
        }

        // The chosen item is announced to the owner as a -127 event at position 1 before stepping
        // is enabled.
        EventRouter.dispatchEvent(owner, reelGroup.getItem(position), -127, 1);

        delay = 0;

        ca.lanredex.flight.GameScreen.getCommandList().addListener(this);

        controller.setVisible(true);
        controller.updateState();
    }


    public void refreshPage() {
        reelGroup.requestFocus();
    }


    public int getTypeId() {
        return 15;
    }


    public void showNode() {
        SelectableItem left = reelGroup.getItem(0);
        left.setEnabled(!ready);

        if (ready) {
            lampSprites[1].setVisible(false);
        }

        SelectableItem center = reelGroup.getItem(1);
        center.setEnabled(!stopped);
        lampSprites[3].setVisible(!stopped);

        SelectableItem right = reelGroup.getItem(2);
        right.setEnabled(!bonusHit);
        lampSprites[4].setVisible(!bonusHit);

        super.showNode();
    }


    public void notifyChange(final int id, final int amount) {
        if (delay < 0) {
            super.notifyChange(id, amount);
            return;
        }

        // Ticks reduce delay by amount, never below 0; only a tick arriving at 0 with a direction
        // set steps, e.g. amount 100 goes 250, 150, 50, 0, then steps next tick.
        if (delay > 0) {
            delay = MathUtil.max(delay - amount, 0);
        } else if (0 != direction) {
            stepPosition();
        }
    }

    public void stepPosition() {
        int index = reelGroup.selectedIndex;

        if (index != 1) {
            return;
        }

        // The step grows by one base step per tick past the third, capped at tick 20: with base
        // 20, ticks 1 to 3 move 20, tick 4 moves 40, tick 20 moves 360.
        spinTicks = MathUtil.min(++spinTicks, 20);

        int fastRemainder = MathUtil.max(0, spinTicks - 3);
        int spinStep = stepSize + stepSize * fastRemainder;

        // Direction 3 spins downward, others upward.
        if (direction == 3) {
            spinStep = -spinStep;
        }

        // A step clamps at the bound it reaches and the next step from that bound wraps to the
        // other one; a zero step takes the downward branch, so it only wraps from lower to upper.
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

        lampSprites[3].setText(new CString(reelPosition));
        delay = 250;
    }
}
