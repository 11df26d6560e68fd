/*
 * Applies one setting change to the shared ProductSelection, chosen by the inherited kind, then
 * always sends command -86 to the screen controller. Kind 6 sets the state, 7 sortOrder, 8
 * filterMode, 9 a product limit, and 10 rotates the product order; values out of range are
 * ignored.
 */
package unnamed;

import ca.lanredex.flight.CString;

public final class ProductSelectionInput extends Ticker
{
    public final void pause(int param)
    {
        int type = kind;
        GameApp instance = GameApp.getInstance();
        ProductSelection manager = instance.state.selection;
        if (type == 6)
        {
            int state = param;
            // Calls setState only for a new value from 0 to 3, so the match check can still turn
            // the state off.
            if (((state == 0) || (state == 1) || (state == 2) || (state == 3)) && (manager.state != state))
            {
                manager.setState(state);
            }
        }
        else if (type == 7)
        {
            int order = param;
            if ((order == 0) || (order == 1) || (order == 2))
            {
                manager.sortOrder = order;
            }
        }
        else if (type == 8)
        {
            int filter = param;
            if ((filter == 0) || (filter == 1) || (filter == 2))
            {
                manager.filterMode = filter;
            }
        }
        else if (type == 9)
        {
            // Clamps the limit to 0..maxCount, e.g. 9 with maxCount 5 gives 5, and then redoes
            // parseResponse, which checks again only the first productCount products.
            int limit = param;
            if (limit < 0)
            {
                manager.productCount = 0;
            }
            else if (limit > manager.maxCount)
            {
                manager.productCount = manager.maxCount;
            }
            else
            {
                manager.productCount = limit;
            }
            manager.parseResponse();
        }
        else if (type == 10)
        {
            // Rotates the first productCount products left by one: [a,b,c] becomes [b,a,c] and
            // then [b,c,a]. With a count of 0 or 1 the loop does nothing.
            int swaps = manager.productCount - 1;
            for (int idx = 0; idx < swaps; idx++)
            {
                CString temp = manager.products[idx];
                manager.products[idx] = manager.products[(idx + 1)];
                manager.products[(idx + 1)] = temp;
            }
        }
        instance.state.screenController.handleCommand(-86);
    }
    
    @Override
    public final void resume()
    {
    }
}
