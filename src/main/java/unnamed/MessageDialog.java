package unnamed;

public final class MessageDialog
{
    public ca.lanredex.flight.Container node;
    public PanelHandler messages;
    public ca.lanredex.flight.AnimatedSprite listener;
    public MessageDialog() {
        super();
    }
    
    public final void addMessage(final int n) {
        this.messages.sendPacket(new ca.lanredex.flight.CString(n));
    }
    
    public final void onDismiss() {
        final TimerController instance = TimerController.getInstance();
        instance.sendUpdate(this.messages, 0);
        final GameApp instance2 = GameApp.getInstance();
        if (!instance2.systems.contexts.getContext().activated) {
            instance.updateTimer();
        }
        final GameApp instance3 = GameApp.getInstance();
        instance3.systems.effects.moveTo((byte)24, (byte)1, -72);
    }
    
    public final void onSelect() {
        final GameApp instance = GameApp.getInstance();
        final GameContext context = instance.systems.contexts.getContext();
        if (context.settings.getMode() == 0) {
            this.node.setVisible(false);
        }
        this.addMessage(ShuffleState.clearMatrix().getCount());
    }
}
