/*
 * Holds five one-shot flags so each tutorial-style card appears at most once until resetFlags
 * rearms them. triggerOnce pushes a BoardPanel for index 2 and an EffectSprite showing that
 * index's text slot for other indexes. It reports whether a card was pushed.
 */
package unnamed;

public final class OneShotGate{
    public boolean[] flags = null;

    public OneShotGate(){
        super();
        resetFlags();
    }

    public final void resetFlags(){
        this.flags = null;
        this.flags = new boolean[5];

        int index = 0;

        while(index < 5){
            this.flags[index] = false;
            ++index;
        }
    }

    public final boolean triggerOnce(byte idx, GameScreen screen, int value){
        boolean triggered = false;
        // The flag is set even when options are disabled, so a call made while disabled still uses
        // up the index. idx must be 0 to 4.
        if(!this.flags[idx]){
            this.flags[idx] = true;
            if(GameApp.getInstance().state.options.enabled){
                if(idx == 2){
                    screen.pushCard(new BoardPanel(screen, screen.leftSlot, screen.rightSlot, (byte) 1), false);
                }else {
                    screen.pushCard(new EffectSprite(screen, screen.leftSlot, screen.rightSlot, idx, value), false);
                }

                triggered = true;
            }
        }

        return triggered;
    }

    /**
     * Uses -68 as the card command, the soft key that closes the card.
     */
    public final boolean triggerOnce(byte idx, GameScreen scene) {
        return this.triggerOnce(idx, scene, -68);
    }
}
