/*
 * Text dialog: onSelect shows the ShuffleState total and hides node while settings are idle;
 * onDismiss notifies timers and starts effect slot 24.
 */
package unnamed;

import ca.lanredex.flight.AnimatedSprite;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;

public final class MessageDialog
{
    public AnimatedSprite node;
    public PanelHandler messages;
    public Container panel;
    public MessageDialog() {
        super();
    }
    
    public final void addMessage(final int value) {
        this.messages.setText(new CString(value));
    }
    
    /**
     * The timer update runs only when the game model is not activated; the effect is moved in both
     * cases.
     */
    public final void onDismiss() {
        final TimerController timers = TimerController.getInstance();
        timers.sendUpdate(this.messages, 0);
        if (!GameApp.getInstance().state.session.getGameModel().activated) {
            timers.updateTimer();
        }
        GameApp.getInstance().state.effects.moveTo((byte)24, (byte)1, -72);
    }
    
    public final void onSelect() {
        if (GameApp.getInstance().state.settings.isIdle()) {
            this.node.setVisible(false);
        }
        this.addMessage(ShuffleState.getInstance().totalCount());
    }
}
