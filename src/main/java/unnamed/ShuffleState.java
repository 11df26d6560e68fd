package unnamed;

import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.Fixed;
import ca.lanredex.flight.MathUtil;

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

	public static ShuffleState getInstance()
	{
		return GameApp.getInstance().state.session.getGameModel().trackSet;
	}

	public final void save(DataBlock out)
	{
		super.save(out);
		out.writeByte((byte) cursor);
		for (int i = 0; i < 5; i++)
		{
			out.writeByte(primary[i]);
		}

		for (int k = 0; k < 5; k++)
		{
			out.writeByte(secondary[k]);
		}

		out.writeByte(lastIndex);
	}

	public final void load(DataBlock in)
	{
		super.load(in);
		cursor = in.readByte();
		for (int i = 0; i < 5; i++)
		{
			primary[i] = in.readByte();
		}

		for (int k = 0; k < 5; k++)
		{
			secondary[k] = in.readByte();
		}

		lastIndex = in.readByte();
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
			int j = i + MathUtil.randomShort((short) 0, (short) ((52 - i) - 1));
			byte swap = cardpool.cards.data[i];
			cardpool.cards.data[i] = cardpool.cards.data[j];
			cardpool.cards.data[j] = swap;
		}

		int count = size;
		for (int round = 0; round < 2; round++)
		{
			for (int seat = 0; seat < count; seat++)
			{
				units[seat].goodnessTraits[round] = cardpool.draw();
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
			Fixed lowFactor = new Fixed(Fixed.ofShifted(102, 0));
			Fixed highFactor = new Fixed(Fixed.ofShifted(154, 0));
			controller.baseLevel = controller.baseLevel.mulShifted(lowFactor, 8);
			controller.ceiling = controller.ceiling.mulShifted(lowFactor, 8);
			controller.peakLevel = controller.peakLevel.mulShifted(highFactor, 8);
			controller.minLimit = controller.minLimit.mulShifted(highFactor, 8);
			controller.peakHigh = controller.peakHigh.mulShifted(highFactor, 8);
			controller.maxLimit = controller.maxLimit.mulShifted(highFactor, 8);
			return true;
		}
		return false;
	}
}
