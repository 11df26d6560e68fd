/*
 * Counts a displayed score toward a target value. The number currently shown is parsed from the
 * controller owner's text, and the target is either the pending previous score (currentValue) or
 * the current score, chosen by the award flag. refresh and isDone pick the target the same way,
 * and refresh starts a timed update toward it only when isDone reports a difference. showValue
 * writes the currentValue result straight into the controller, without a timed count.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.Listener;

public final class CounterPanel extends Listener
{

	public Container		labelTop;
	public Container		badge;
	public Container		meter;
	public PanelHandler	controller;
	public SpriteFrame	screenContext;

	public final void refresh(boolean hasAward)
	{
		// When the shown number already equals the target, no timer update or effect is started.
		if (!this.isDone(hasAward))
		{
			TimerController timer = TimerController.getInstance();

			int target;
			if (hasAward) {
				target = CounterPanel.currentValue();
			} else {
				GameApp app = GameApp.getInstance();
				target = app.state.playerStats.score;
			}

			int shown = this.controller.owner.text.toInt();
			// With a target of 500 and 350 shown, the timer gets an interval of 150 and the target
			// 500.
			int delta = target - shown;

			timer.setInterval(delta);
			timer.sendUpdate(this.controller, target);

			GameApp settingsApp = GameApp.getInstance();
			// The extra timer update runs only when the table number setting is non-zero.
			if (settingsApp.state.settings.tableNumber != 0)
				timer.updateTimer();

			GameApp effectsApp = GameApp.getInstance();
			// Starts effect slot 24 in mode 1, which plays it from its first frame, with priority
			// -72.
			effectsApp.state.effects.moveTo((byte) 24, (byte) 1, -72);
		}
	}
	
	
	public final void updateBadge(boolean visible)
	{
		if (this.badge != null)
		{
			this.badge.setVisible(visible);
		}
	}
	
	public final void pulse(boolean flag)
	{
		this.meter.setVisible(false);
	}
	
	public final boolean isDone(boolean hasAward)
	{
		int target;
		if (hasAward) {
			target = CounterPanel.currentValue();
		} else {
			GameApp app = GameApp.getInstance();
			target = app.state.playerStats.score;
		}

		int shown = this.controller.owner.text.toInt();
		int delta = target - shown;
		boolean done;
		if (delta == 0) {
			done = true;
		} else {
			done = false;
		}

		return done;
	}
	
	public final void showValue()
	{
		int value = CounterPanel.currentValue();
		CString text = new CString(value);
		this.controller.setText(text);
	}
	
	// the previous score while one is pending, otherwise the current score
	private static int currentValue()
	{
		GameApp app = GameApp.getInstance();
		PlayerStats stats = app.state.playerStats;

		int value = stats.previousScore;

		// A previous score of -1 means nothing is pending.
		if (value == -1) {
			value = stats.score;
		}

		return value;
	}
}
