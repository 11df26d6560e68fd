package ca.lanredex.flight;

public final class SelectableItem extends Container {
	public byte kind = -1;
	public boolean selected;
	public boolean highlighted;
	public boolean active;
	public short value;
	private Widget target;

	public final void readState(GameStateScreen input) {
		super.readState(input);
		this.target = (Widget) input.readObject((byte) 67, true, false);
		this.selected = input.readBool();
		this.kind = input.readByte();
		this.value = input.readShort();
	}

	final public void setFocusState(boolean highlighted_, boolean b, boolean c) {
		if (selected) {
			if (highlighted_ != highlighted) {
				highlighted = highlighted_;
				dispatchEvent(this, -127, highlighted_ ? 1 : 0);
			}
			if (highlighted_ && b) {
				dispatchEvent(this, -124, c ? 1 : 0);
			}
		}
	}

	final public void setFocused(boolean flag) {
		setFocusState(flag, false, true);
	}

	final public void setActive(boolean flag) {
		if (selected)
			if (flag != active) {
				active = flag;
				dispatchEvent(this, -125, flag ? 1 : 0);
			}
	}

	final public boolean onEventFallback(Widget sender, int event, int arg) {
		if ((event >= -121) && (event <= -119))
			if (arg == 5) {
				setActive(event != -121);
				return true;
			}
		return super.onEventFallback(sender, event, arg);
	}

	final public void updateRoot(boolean selected_) {

		if (selected_ != selected) {

			if (!selected_) {
				{
					if (active) {
						active = false;
						dispatchEvent(this, -125, 3);
					}
				}
				setFocused(false);
			}

			selected = selected_;
			dispatchEvent(this, -126, selected_ ? 1 : 0);

			if (!selected && isReady()) {
				requestFocus();
			}
		}
	}

	final public Widget isActive() {
		return (this.selected && this.target != null) ? this.target : this;
	}
}
