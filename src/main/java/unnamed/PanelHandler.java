package unnamed;

public final class PanelHandler extends ca.lanredex.flight.Listener
{
	public ca.lanredex.flight.FrameTrack form;
	public ca.lanredex.flight.SampleCurve layout;
	public ca.lanredex.flight.TextBlock owner;

	public PanelHandler(ca.lanredex.flight.TextBlock owner)
	{
		this.owner = owner;
		layout = new ca.lanredex.flight.SampleCurve((short) 2, (byte) 4, (byte) 0, (byte) 1);
		layout.reset((byte) 1);
		form = new ca.lanredex.flight.FrameTrack();
		form.setIndex(101);
		form.curve = layout;
		form.setTarget(this);
	}

	public final void onEvent(int id, boolean accepted, ca.lanredex.flight.DrawState event)
	{
		if (id == 101)
		{
			if (accepted)
			{
				sendPacket(new ca.lanredex.flight.CString(event.getValue()));
			} else
			{
				ca.lanredex.flight.CString current = new ca.lanredex.flight.CString(owner.text);
				int value = current.toInt();
				event.values[4] = value;
			}
		} else
		{
			super.onEvent(id, accepted, event);
		}
	}

	public final void sendPacket(ca.lanredex.flight.CString text)
	{
		owner.setText(text);
	}
}
