package unnamed;

public final class PanelHandler extends ca.lanredex.flight.bp
{
	public ca.lanredex.flight.ao form;
	public ca.lanredex.flight.ap layout;
	public ca.lanredex.flight.bo owner;

	public PanelHandler(ca.lanredex.flight.bo owner)
	{
		this.owner = owner;
		layout = new ca.lanredex.flight.ap((short) 2, (byte) 4, (byte) 0, (byte) 1);
		layout.a((byte) 1);
		form = new ca.lanredex.flight.ao();
		form.a(101);
		form.g = layout;
		form.a(this);
	}

	public final void a(int id, boolean accepted, ca.lanredex.flight.g event)
	{
		if (id == 101)
		{
			if (accepted)
			{
				sendPacket(new ca.lanredex.flight.ag(event.a()));
			} else
			{
				ca.lanredex.flight.ag current = new ca.lanredex.flight.ag(owner.j);
				int value = current.c();
				event.f[4] = value;
			}
		} else
		{
			super.a(id, accepted, event);
		}
	}

	public final void sendPacket(ca.lanredex.flight.ag text)
	{
		owner.a(text);
	}
}
