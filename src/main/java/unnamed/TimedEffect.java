/*
 * Base class for GameScene cards that can hold off their entry for stunTicks or end after
 * delayTicks. Both counters run down in notifyChange only while the card listens on the global
 * command list; otherwise ticks go to GameScene. Subclasses supply loadData, which runs on a real
 * entry whenever data is still null.
 */
package unnamed;

public abstract class TimedEffect extends GameScene{
    public int delayTicks;
    public int stunTicks;
    public MatchState2 effectData = MatchState2.getInstance();
    public TimedEffect(GameScreen owner, ItemHandle leftSlot, ItemHandle rightSlot,byte type){
        super(owner,leftSlot,rightSlot,type,true);
    }
    public final void onEnter(){
        // While stunned, entering only registers for ticks; the real entry happens when
        // notifyChange counts stunTicks to zero and calls onEnter again.
        if(this.stunTicks > 0){
            ca.lanredex.flight.GameScreen.getCommandList().addListener(this);
        } else {
            super.onEnter();
            if(this.data == null){
                loadData();
            }
        }
    }

    /**
     * Clears both counters so a re-entered card does not resume an old countdown.
     */
    public void onExit(){
        this.delayTicks = 0;
        this.stunTicks = 0;
        super.onExit();
    }

    public void fadeOut(){
        // The listener is removed only in states 3, 4 and 6, but stunTicks is cleared in every
        // state.
        if(this.state == 3 || this.state == 4 || this.state == 6){
            this.delayTicks = 0;
            ca.lanredex.flight.GameScreen.getCommandList().removeListener(this);
        }
        this.stunTicks = 0;
        super.fadeOut();
    }

    /**
     * The delay countdown starts only on activation, and only when a delay was set.
     */
    public void activate(){
        if(this.delayTicks > 0){
            ca.lanredex.flight.GameScreen.getCommandList().addListener(this);
        }
        super.activate();
    }

    public final void updateState(){
        ca.lanredex.flight.GameScreen.getCommandList().removeListener(this);
        super.updateState();
    }

    public final void notifyChange(int time, int delta){
        // Delay takes priority over stun, and one counter runs per call. For example, delayTicks
        // 300 with delta 100 expires on the third call and fires owner.hasKey(-68).
        if(this.delayTicks > 0){
            this.delayTicks -= delta;
            if(this.delayTicks <= 0){
                owner.hasKey(-68);
                ca.lanredex.flight.GameScreen.getCommandList().removeListener(this);
            }
        } else if(this.stunTicks > 0){
            this.stunTicks -= delta;
            if(this.stunTicks <= 0){
                onEnter();
            }
        } else {
            super.notifyChange(time,delta);
        }
    }

    public abstract void loadData();
}
