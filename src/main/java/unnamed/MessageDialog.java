package unnamed;

import ca.lanredex.flight.AnimatedSprite;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;

public final class MessageDialog
{
    public AnimatedSprite node;
    public PanelHandler messages;
    public Container listener;
    public MessageDialog() {
        super();
    }
    
    public final void addMessage(final int n) {
        this.messages.sendPacket(new CString(n));
    }
    
    public final void onDismiss() {
        final TimerController instance = TimerController.getInstance();
        instance.sendUpdate(this.messages, 0);
        final GameApp instance2 = GameApp.getInstance();
        if (!instance2.state.session.getGameModel().activated) {
            instance.updateTimer();
        }
        final GameApp instance3 = GameApp.getInstance();
        instance3.state.effects.moveTo((byte)24, (byte)1, -72);
    }
    
    public final void onSelect() {
        final GameApp instance = GameApp.getInstance();
        if (instance.state.settings.isIdle()) {
            this.node.setVisible(false);
        }
        this.addMessage(ShuffleState.getInstance().totalCount());
    }
}
