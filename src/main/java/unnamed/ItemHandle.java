/*
 * Wraps a single SelectableItem: it sets highlight, visibility and enabled state, stores a command
 * byte and sets the label through the text block held as the item's first child.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.TextBlock;

public final class ItemHandle {

	public SelectableItem target;

	public final void setHighlighted(boolean enable) {
		// The highlight is left unchanged when there is no target or the target is disabled.
		if (this.target != null && target.enabled) {
			target.setActive(enable);
		}
	}

	public final void setVisible(boolean enable) {
		target.setEnabled(enable);
		target.setVisible(enable);
	}

	public final void setCommand(int command) {
		// Zero hides and disables the item, and any other command shows it.
		setVisible(command != 0);
		target.value = (byte) command;
	}

	public final void setText(CString label) {
		getTextBlock().setText(label);
	}

	// The first child of the item is its text block.
	public final TextBlock getTextBlock() {
		return (TextBlock) target.getChild(0);
	}

}
