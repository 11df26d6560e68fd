/*
 * Extends the unit group with a five-card board. begin shuffles a fresh 52-card deck, deals two
 * hole cards to every seat and the next five into dealtBoard, and finish then copies those into
 * board one at a time. save and load must keep the same order: base data, boardCount, both boards,
 * then lastIndex.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.Fixed;
import ca.lanredex.flight.MathUtil;

public final class ShuffleState extends UnitGroup
{
	public byte board[];
	public byte dealtBoard[];
	public int boardCount;
	public byte lastIndex;

	public ShuffleState()
	{
		lastIndex = -1;
		board = null;
		dealtBoard = null;
		board = new byte[5];
		dealtBoard = new byte[5];
		ByteUtils.fillBytes(board, 5);
		ByteUtils.fillBytes(dealtBoard, 5);
	}

	public static ShuffleState getInstance()
	{
		return GameApp.getInstance().state.session.getGameModel().trackSet;
	}

	public final void save(DataBlock out)
	{
		super.save(out);
		out.writeByte((byte) boardCount);
		for (int i = 0; i < 5; i++)
		{
			out.writeByte(board[i]);
		}

		for (int k = 0; k < 5; k++)
		{
			out.writeByte(dealtBoard[k]);
		}

		out.writeByte(lastIndex);
	}

	public final void load(DataBlock in)
	{
		super.load(in);
		boardCount = in.readByte();
		for (int i = 0; i < 5; i++)
		{
			board[i] = in.readByte();
		}

		for (int k = 0; k < 5; k++)
		{
			dealtBoard[k] = in.readByte();
		}

		lastIndex = in.readByte();
	}

	public final void finish()
	{
		// Reveals the next dealt card; at most five calls may follow each resetRound, since
		// boardCount indexes five-byte arrays.
		board[(short) boardCount] = dealtBoard[(short) boardCount];
		boardCount++;
	}

	public final byte[] toBytes()
	{
		return board;
	}

	public final void resetRound()
	{
		super.resetRound();
		ByteUtils.fillBytes(board, 5);
		boardCount = 0;
	}

	public final void begin()
	{
		CardDeck deck = new CardDeck();
		// shuffle the 52 cards in place
		for (int i = 0; i < 52; i++)
		{
			// j is i plus an offset between 0 and 51 - i, so each card swaps only with itself or a
			// later card.
			int j = i + MathUtil.randomShort((short) 0, (short) ((52 - i) - 1));
			byte swap = deck.cards.data[i];
			deck.cards.data[i] = deck.cards.data[j];
			deck.cards.data[j] = swap;
		}

		int count = size;
		// Deals round-robin: every seat gets its first card before any seat gets its second.
		for (int round = 0; round < 2; round++)
		{
			for (int seat = 0; seat < count; seat++)
			{
				units[seat].holeCards[round] = deck.draw();
			}

		}

		for (int i = 0; i < 5; i++)
		{
			dealtBoard[i] = deck.draw();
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

		// With exactly two units in state 1, the last non-special one found has its levels scaled
		// by fixed factors, and the check reports true.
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
