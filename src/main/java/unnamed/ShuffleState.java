package unnamed;

public final class ShuffleState extends UnitGroup
{
	public byte primary[];
	public byte secondary[];
	public int cursor;
	public byte lastIndex;

	public ShuffleState()
	{
		lastIndex = -1;
		primary = null;
		secondary = null;
		primary = new byte[5];
		secondary = new byte[5];
		ByteUtils.fillBytes(primary, 5);
		ByteUtils.fillBytes(secondary, 5);
	}

	public static ShuffleState clearMatrix()
	{
		return GameApp.getInstance().state.session.getTable().trackSet;
	}

	public final void save(ca.lanredex.flight.av out)
	{
		super.save(out);
		out.a((byte) cursor);
		for (int i = 0; i < 5; i++)
		{
			out.a(primary[i]);
		}

		for (int k = 0; k < 5; k++)
		{
			out.a(secondary[k]);
		}

		out.a(lastIndex);
	}

	public final void load(ca.lanredex.flight.av in)
	{
		super.load(in);
		cursor = in.c();
		for (int i = 0; i < 5; i++)
		{
			primary[i] = in.c();
		}

		for (int k = 0; k < 5; k++)
		{
			secondary[k] = in.c();
		}

		lastIndex = in.c();
	}

	public final void finish()
	{
		primary[(short) cursor] = secondary[(short) cursor];
		cursor++;
	}

	public final byte[] toBytes()
	{
		return primary;
	}

	public final void resetRound()
	{
		super.resetRound();
		ByteUtils.fillBytes(primary, 5);
		cursor = 0;
	}

	public final void begin()
	{
		CardDeck cardpool = new CardDeck();
		// shuffle the 52 cards in place
		for (int i = 0; i < 52; i++)
		{
			int j = i + ca.lanredex.flight.ac.a((short) 0, (short) ((52 - i) - 1));
			byte swap = cardpool.cards.a[i];
			cardpool.cards.a[i] = cardpool.cards.a[j];
			cardpool.cards.a[j] = swap;
		}

		int count = size;
		for (int round = 0; round < 2; round++)
		{
			for (int seat = 0; seat < count; seat++)
			{
				units[seat].bonuses[round] = cardpool.draw();
			}

		}

		for (int i = 0; i < 5; i++)
		{
			secondary[i] = cardpool.draw();
		}

	}

	public final boolean isFinished()
	{
		Controller controller = null;
		int matching = 0;
		int count = size;
		for (byte seat = 0; seat < count; seat++)
		{
			if (units[seat].state == 1)
			{
				matching++;
				if (!units[seat].isSpecial())
				{
					controller = (Controller) units[seat];
				}
			}
		}

		if (matching == 2)
		{
			ca.lanredex.flight.h lowFactor = new ca.lanredex.flight.h(ca.lanredex.flight.h.a(102, 0));
			ca.lanredex.flight.h highFactor = new ca.lanredex.flight.h(ca.lanredex.flight.h.a(154, 0));
			controller.baseLevel = controller.baseLevel.a(lowFactor, 8);
			controller.ceiling = controller.ceiling.a(lowFactor, 8);
			controller.peakLevel = controller.peakLevel.a(highFactor, 8);
			controller.minLimit = controller.minLimit.a(highFactor, 8);
			controller.peakHigh = controller.peakHigh.a(highFactor, 8);
			controller.maxLimit = controller.maxLimit.a(highFactor, 8);
			return true;
		}
		return false;
	}
}
