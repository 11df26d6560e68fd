package unnamed;

public abstract class ShopScreenBase
        extends ObjectLayer
{
    private ca.lanredex.flight.RadioMenu currentField;
    
    private int lastIndex;
    
    public ShopScreenBase(int resourceId, int callbackId)
    {
        super(resourceId, callbackId);
    }
    
    public final void restoreState()
    {
        super.restoreState();
        currentField = (ca.lanredex.flight.RadioMenu)view.getSlot(-1);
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
    
    public final boolean accept(ca.lanredex.flight.Widget widget, int handler, int page)
    {
        target.onEventFallback(widget, handler, page);
        if ((handler == -127) && (widget instanceof ca.lanredex.flight.SelectableItem))
        {
            ca.lanredex.flight.Widget parent = widget.parent;
            if (parent != null)
            {
                ca.lanredex.flight.Container container = (ca.lanredex.flight.Container)parent;
                // Refresh the label when another entry of this list gets selected
                if ((container.parent == currentField) && (lastIndex != currentField.selectedIndex))
                {
                    updateDisplay();
                    lastIndex = currentField.selectedIndex;
                }
            }
        }
        return super.accept(widget, handler, page);
    }
    
    private void updateDisplay()
    {
        ca.lanredex.flight.ListMenu currentTarget = target;
        ca.lanredex.flight.CString label = getLabel(currentField.selectedIndex);
        TextLayout.layoutText(currentTarget, label, false);
    }
    
    public abstract ca.lanredex.flight.CString getLabel(int index);
}
