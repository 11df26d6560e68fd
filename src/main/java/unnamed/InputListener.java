/*
 * Default input hooks that reject every widget and ignore changes.
 */
package unnamed;

import ca.lanredex.flight.Widget;

public class InputListener
{
	public boolean accept(Widget widget, int x, int y)
	{
		return false;
	}
	
	public void onChange(int first, int second)
	{
	}
}
