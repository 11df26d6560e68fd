package unnamed;

public final class TimerController{
    public int invi = -1;
    public ca.lanredex.flight.RangedDispatcher handler;
    public EffectManager host;

    public final void sendUpdate(PanelHandler panel, int value){
        int interval = this.invi;
        ca.lanredex.flight.CString text = new ca.lanredex.flight.CString(panel.owner.text);

        int[] firstValues = new int[1];
        firstValues[0] = text.toInt();
        int[] secondValues = new int[1];
        secondValues[0] = value;

        panel.layout.setValues(0, 0, firstValues);
        panel.layout.setValues(1, (short) interval, secondValues);
        handler.setFrame(panel.form, 0, this.invi);
    }

    public static TimerController getInstance(){
        return GameApp.getInstance().state.timerController;
    }

    public final void setInterval(int score){
        int interval;
        if(score < 10000){
            interval = 500;
        } else if(score < 200000){
            interval = 1000;
        } else {
            interval = 2000;
        }
        invi = interval;

        host.slots[24].setDelay(interval);
    }

    public final void updateTimer(){
        int timeout = 25;
        switch(this.invi){
            case 500: timeout = 5;
                          break;
            case 1000: timeout = 4;
                           break;
            case 2000: timeout = 3;
                           break;
            default:
                break;
        }

        GameApp.getInstance().state.ticker.setTimeout(timeout);
    }
}
