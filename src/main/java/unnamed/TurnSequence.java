/*
 * Runs a turn as a polled state machine: each advance call does at most one step and returns true
 * once the sequence finishes. From idle (-1) it starts only after pendingReset is set, then starts
 * all tracks, waits for their flags to clear, and hands each non-paused track its unit. It then
 * picks a blocked unit at random when not visible and restarts the tracks for that index. If an
 * index was chosen, context.stepMachine is polled until it finishes.
 */
package unnamed;

import ca.lanredex.flight.MathUtil;

public final class TurnSequence extends ScreenBase
{
    public byte    step;        // current state
    public boolean pendingReset; // restarts the sequence from the idle state
    
    public TurnSequence(final GameContext context)
    {
        super(context);
        step = -1;
    }
    
    public final boolean advance()
    {
        boolean done = false;
        final TrackManager tracks = panel.seatPanels;
        final ShuffleState table = (ShuffleState)display.table;
        switch (step)
        {
            // Any unknown step does nothing and returns false, so the sequence stays stuck there.
            default:
                break;
            case -1:
                if (pendingReset)
                {
                    step = 0;
                    pendingReset = false;
                }
                else
                {
                    done = true;
                }
                break;
            case 0:
                tracks.startTracks(true, (byte)-1, 0);
                step = 1;
                break;
            case 1:
                if (TrackManager.noTrackFlagSet())
                {
                    step = 2;
                }
                break;
            case 2:
                // The last unit in the track set is left out of the hand-out.
                int count = context.trackSet.size - 1;
                // The timer interval comes from the hp of the unit at UnitGroup.maxSlots().
                TimerController.getInstance().setInterval(table.getUnit(UnitGroup.maxSlots()).hp);
                for (int i = 0; i < count; i++)
                {
                    if (!tracks.tracks[(byte)i].paused)
                    {
                        tracks.tracks[(byte)i].onPick(table.getUnit((byte)i));
                    }
                }
                effects.moveTo((byte)24, (byte)1, -72);
                step = 3;
                // When not visible, frameCounter is set to 2500.
                if (!visible)
                {
                    context.frameCounter = 2500;
                }
                break;
            case 3:
                // When visible, table.lastIndex is kept as previously set instead of being
                // re-chosen.
                if (!visible)
                {
                    byte lastIndex = -1;
                    // Only the first size - 1 units are candidates, and the list holds the blocked
                    // ones in order; if none is blocked, lastIndex stays -1.
                    final byte[] list = new byte[table.size - 1];
                    int idx = 0;
                    for (int j = 0; j < list.length; j++)
                    {
                        if (table.getUnit((byte)j).isBlocked())
                        {
                            list[idx++] = (byte)j;
                        }
                    }
                    if (idx > 0)
                    {
                        // pick one of the blocked units at random
                        lastIndex = list[MathUtil.randomShort((short)0, (short)(idx - 1))];
                    }
                    table.lastIndex = lastIndex;
                }
                tracks.startTracks(false, table.lastIndex, -1);
                step = 4;
                break;
            case 4:
                if (TrackManager.noTrackFlagSet())
                {
                    // An index of -1 means no unit was chosen, so the turn ends without running
                    // the state machine.
                    if (table.lastIndex != -1)
                    {
                        step = 5;
                    }
                    else
                    {
                        done = true;
                    }
                }
                break;
            case 5:
            {
                final boolean finished = this.context.stepMachine();
                if (finished)
                {
                    done = true;
                }
                break;
            }
        }
        // Finishing always returns the sequence to idle, so the next run needs pendingReset to be
        // set again.
        if (done)
        {
            step = -1;
        }
        return done;
    }
}
