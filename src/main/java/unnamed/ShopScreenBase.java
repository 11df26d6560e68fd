package unnamed;

public abstract class ShopScreenBase
        extends ObjectLayer
{
    private ca.lanredex.flight.bf currentField;
    
    private int lastIndex;
    
    public ShopScreenBase(int resourceId, int callbackId)
    {
        super(resourceId, callbackId);
    }
    
    public final void restoreState()
    {
        super.restoreState();
        currentField = (ca.lanredex.flight.bf)reader.c(-1);
    }
    
    public final void showModel()
    {
        super.showModel();
        currentField.a();
    }
    
    public void initScreen()
    {
        super.initScreen();
        MenuLayout.layoutMenuItems(currentField, lastIndex);
        updateDisplay();
    }
    
    public final boolean accept(ca.lanredex.flight.f widget, int handler, int page)
    {
        target.c(widget, handler, page);
        if ((handler == -127) && (widget instanceof ca.lanredex.flight.be))
        {
            ca.lanredex.flight.f parent = widget.e_2;
            if (parent != null)
            {
                ca.lanredex.flight.bv container = (ca.lanredex.flight.bv)parent;
                // Refresh the label when another entry of this list gets selected
                if ((container.e_2 == currentField) && (lastIndex != currentField.o))
                {
                    updateDisplay();
                    lastIndex = currentField.o;
                }
            }
        }
        return super.accept(widget, handler, page);
    }
    
    private void updateDisplay()
    {
        ca.lanredex.flight.bd currentTarget = target;
        ca.lanredex.flight.ag label = getLabel(currentField.o);
        TextLayout.layoutText(currentTarget, label, false);
    }
    
    public abstract ca.lanredex.flight.ag getLabel(int index);
}
