/*
 * Abstract screen that shows, in its target list, a text label for the selected entry of a
 * RadioMenu taken from view slot -1. restoreState must run before onEntered and initScreen because
 * it sets currentField, which both use. initScreen and accept redraw the label through
 * updateDisplay, and subclasses supply the text through getLabel.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.ListMenu;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.Widget;

public abstract class ShopScreenBase
        extends ObjectLayer
{
    private RadioMenu currentField;
    
    /**
     * Last index that was drawn; it starts at 0, so the first layout uses the first entry.
     */
    private int lastIndex;
    
    public ShopScreenBase(int resourceId, int callbackId)
    {
        super(resourceId, callbackId);
    }
    
    public final void restoreState()
    {
        super.restoreState();
        currentField = (RadioMenu)view.getSlot(-1);
    }
    
    public final void onEntered()
    {
        super.onEntered();
        currentField.requestFocus();
    }
    
    public void initScreen()
    {
        super.initScreen();
        MenuLayout.layoutMenuItems(currentField, lastIndex);
        updateDisplay();
    }
    
    public final boolean accept(Widget widget, int eventType, int param)
    {
        // Every event goes first to the target's fallback handler and then, after any refresh, to
        // the base class.
        target.onEventFallback(widget, eventType, param);
        if ((eventType == -127) && (widget instanceof SelectableItem))
        {
            Widget parent = widget.parent;
            if (parent != null)
            {
                Container container = (Container)parent;
                // Refresh the label when another entry of this list gets selected
                if ((container.parent == currentField) && (lastIndex != currentField.selectedIndex))
                {
                    updateDisplay();
                    lastIndex = currentField.selectedIndex;
                }
            }
        }
        return super.accept(widget, eventType, param);
    }
    
    private void updateDisplay()
    {
        ListMenu currentTarget = target;
        CString label = getLabel(currentField.selectedIndex);
        TextLayout.layoutText(currentTarget, label, false);
    }
    
    /**
     * Returns the label to show for the entry at the given index of currentField.
     */
    public abstract CString getLabel(int index);
}
