/*
 * Picks a score-based interval of 500, 1000 or 2000, writes it to effect slot 24, and uses it in
 * two ways. sendUpdate builds a two-sample curve from a panel's current number to a target over
 * that interval. updateTimer chooses a sound cue from it. Until setInterval runs, interval stays
 * -1.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.RangedDispatcher;

public final class TimerController{
    public int interval = -1;
    public RangedDispatcher dispatcher;
    public EffectManager effects;

    public final void sendUpdate(PanelHandler panel, int value){
        // The curve starts from the owner's text parsed as an int and ends at value, interval time
        // units later.
        CString text = new CString(panel.owner.text);

        int[] firstValues = new int[1];
        firstValues[0] = text.toInt();
        int[] secondValues = new int[1];
        secondValues[0] = value;

        panel.curve.setSample(0, 0, firstValues);
        panel.curve.setSample(1, (short) this.interval, secondValues);
        dispatcher.removeListener(panel.track); // one range per panel, as a pot after pot re-adds the same ones
        dispatcher.addRange(panel.track, 0, this.interval);
    }

    public static TimerController getInstance(){
        return GameApp.getInstance().state.timerController;
    }

    /**
     * Example thresholds: score 9999 gives 500, 10000 gives 1000, and 200000 gives 2000.
     */
    public final void setInterval(int score){
        int interval;
        if(score < 10000){
            interval = 500;
        } else if(score < 200000){
            interval = 1000;
        } else {
            interval = 2000;
        }
        this.interval = interval;

        effects.slots[24].setIndex(interval);
    }

    public final void updateTimer(){
        // Cue 25 stays for any interval other than the three setInterval chooses, including the
        // initial -1.
        int cue = 25;
        switch(this.interval){
            case 500: cue = 5;
                          break;
            case 1000: cue = 4;
                           break;
            case 2000: cue = 3;
                           break;
            default:
                break;
        }

        GameApp.getInstance().state.audio.playSound(cue);
    }
}
