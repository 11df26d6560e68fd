package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.TextBlock;

public final class ItemHandle {

	public SelectableItem target;

	public final void setHighlighted(boolean enable) {
		if (this.target != null && target.enabled) {
			target.setActive(enable);
		}
	}

	public final void applyFlags(boolean enable) {
		target.setEnabled(enable);
		target.setVisible(enable);
	}

	public final void setVariant(int value) {
		applyFlags(value != 0);
		target.value = (byte) value;
	}

	public final void dispatchAction(CString label) {
		TextBlock textImage = getPanel();
		textImage.setText(label);
	}

	// The first child of the item is its text block.
	public final TextBlock getPanel() {
		return (TextBlock) target.getChild(0);
	}

}
