/*
 * A menu item with enabled, focused and active flags that reports each change by event: -127 for
 * focus, -124 for selection, -125 for active and -126 for enabled. A disabled item ignores focus
 * and active changes. The focus target is the serialized target widget while enabled, else the
 * item itself.
 */
package ca.lanredex.flight;

public final class SelectableItem extends Container {
	public byte kind = -1;
	public boolean enabled;
	public boolean focused;
	public boolean active;
	public short value;
	private Widget target;

	public final void readState(GameStateScreen input) {
		super.readState(input);
		this.target = (Widget) input.readObject((byte) 67, true, false);
		this.enabled = input.readBool();
		this.kind = input.readByte();
		this.value = input.readShort();
	}

	final public void setFocusState(boolean focused_, boolean fireSelect, boolean selectArg) {
		if (enabled) {
			if (focused_ != focused) {
				focused = focused_;
				// Sent only when the focus actually changes.
				dispatchEvent(this, -127, focused_ ? 1 : 0);
			}
			if (focused_ && fireSelect) {
				dispatchEvent(this, -124, selectArg ? 1 : 0);
			}
		}
	}

	final public void setFocused(boolean flag) {
		setFocusState(flag, false, true);
	}

	final public void setActive(boolean flag) {
		if (enabled)
			if (flag != active) {
				active = flag;
				dispatchEvent(this, -125, flag ? 1 : 0);
			}
	}

	final public boolean onEventFallback(Widget sender, int event, int arg) {
		// Example: -121 with arg 5 releases the item; -120 or -119 with arg 5 presses it.
		if ((event >= -121) && (event <= -119))
			if (arg == 5) {
				setActive(event != -121);
				return true;
			}
		return super.onEventFallback(sender, event, arg);
	}

	final public void setEnabled(boolean enabled_) {

		if (enabled_ != enabled) {

			if (!enabled_) {
				{
					// Disabling first releases the item with arg 3 and drops its focus, while it
					// is still enabled.
					if (active) {
						active = false;
						dispatchEvent(this, -125, 3);
					}
				}
				setFocused(false);
			}

			enabled = enabled_;
			dispatchEvent(this, -126, enabled_ ? 1 : 0);

			if (!enabled && isReady()) {
				requestFocus();
			}
		}
	}

	final public Widget getFocusTarget() {
		return (this.enabled && this.target != null) ? this.target : this;
	}
}
