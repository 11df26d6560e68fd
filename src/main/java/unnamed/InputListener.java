package unnamed;

import ca.lanredex.flight.Widget;

public class InputListener
{
	public boolean accept(Widget widget, int x, int y)
	{
		boolean accepted = false;
		return accepted;
	}
	
	public void onChange(int first, int second)
	{
	}
}
