/*
 * Runs one table's betting hand as a phase machine over the seats in table, using the inherited
 * head, tail, order, value, size and target fields. processInput applies the head unit's chosen
 * action and pays it into table.counts. It then either moves the head on through updateSlots,
 * which builds that unit's four action options, or calls advancePhase to return overbets and step
 * the phase. startTurn opens each betting round, clearSlots rotates the dealer and blinds between
 * hands, and readState must read in exactly the order writeState writes.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.MathUtil;
import ca.lanredex.flight.Triple;

public final class MatchState2 extends LinkedNode
{
	public DelayTimer timer;
	public byte phase;
	public Unit smallBlind;
	public Unit bigBlind;
	public ControllerTable slots;
	public CString[] gameCards = null;
	private boolean ready;

	public MatchState2()
	{
		timer = new DelayTimer();
		phase = 0;
		table = new ShuffleState();
		slots = new ControllerTable();
	}

	public static MatchState2 getInstance()
	{
		return GameApp.getInstance().state.session.getMatch();
	}

	/**
	 * Resets each unit before dropping it, then leaves table and slots null rather than emptied.
	 */
	public final void reset()
	{
		super.reset();
		gameCards = null;
		smallBlind = null;
		bigBlind = null;
		if (table != null)
		{
			UnitGroup group = table;
			for (int i = 0; i < group.size; i++)
			{
				if (group.units[i] != null)
				{
					group.units[i].reset();
					group.units[i] = null;
					group.units[i] = null;
				}
				if (group.matrix[i] != null)
				{
					group.matrix[i] = null;
				}
			}
			group.units = null;
			group.matrix = null;
			group.counts = null;
			table = null;
			table = null;
		}
		if (slots != null)
		{
			slots = null;
		}
	}

	public final void resetTimer()
	{
		timer.setLevel(0);
	}

	/**
	 * Only codes 5, 7 and 9 give a result (0, 1 and 2); every other value, listed or not, gives
	 * -1.
	 */
	public static byte mapCode(byte code)
	{
		switch (code)
		{
		case 5:
			return 0;

		case 7:
			return 1;

		case 9:
			return 2;

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 8:
		case 10:
		case 11:
		case 12:
		default:
			return -1;
		}
	}

	public final void processInput()
	{
		byte actionType = (head.getCurrent()).type;
		boolean reachedBet = false;
		// 25 means no cue is posted
		int cue = MusicController.NONE;
		// Types 0, 1 and unknown types break out of this labelled block and skip the payment;
		// types 2 to 7 fall through to it.
		action:
		{
			switch (actionType)
			{
			case 0:
				cue = 16;
				head.setState((byte) 2);
				if (head.isSpecial())
				{
					TurnState3 stats = GameApp.getInstance().state.progress;
					stats.incrementScore((byte) 5);
					stats.addCount((byte) 1, 1);
				}
				break action;

			case 1:
				cue = 15;
				break action;

			case 2:
			case 6:
			case 7:
				break;

			case 3:
			case 4:
			case 5:
				// A bet no higher than the current order is paid like a call and leaves the
				// betting level alone.
				if (order >= (head.getCurrent()).position)
				{
					reachedBet = true;
					break;
				}
				tail = previousInCycle();
				// A raise is full when its rise over value reaches half of size + 1 - value. E.g.
				// value 100, size 200, order 100, new bet 300: doubled 500, halfStep 50, raise
				// 200, so size becomes 500 and value 300.
				int doubled = 2 * (head.getCurrent()).position - order;
				int halfStep = (size + 1 - value) / 2;
				int raise = (head.getCurrent()).position - value;
				order = (head.getCurrent()).position;
				if (current != null)
				{
					setCurrentSlot(current);
					current = null;
					table.nextRound();
				}
				if (raise >= halfStep)
				{
					target = null;
					size = doubled < size ? size : doubled;
					value = order;
				} else if (target == null)
				{
					// A short raise remembers the slot of the raise before it; updateSlots uses
					// this to limit who may raise again.
					target = currentSlot();
				}
				setCurrentSlot(head);
				break;

			default:
				break action;
			}
			// every action that puts something in pays its amount here
			cue = 17;
			int amount = (head.getCurrent()).position;
			// Raise positions are round totals (updateSlots builds them from stack plus
			// totalDamage), so what the head already put in is deducted; a type 2 position or a
			// matched bet is paid as it stands.
			if ((head.getCurrent()).type != 2 && !reachedBet)
			{
				amount -= head.totalDamage;
			}
			byte index = table.indexOf(head);
			table.counts[index] += amount;
			head.damage(amount);
			// If paying puts the head in state 4, its slot is held in current; for types 2, 6, 7
			// or a matched bet, nextRound runs at once and the slot is restored.
			if (head.state == 4)
			{
				current = currentSlot();
				if (actionType == 2 || reachedBet || actionType == 7 || actionType == 6)
				{
					table.nextRound();
					setCurrentSlot(current);
					current = null;
				}
			}
			// With a big blind of 200, order and value become 200 and size 400.
			if (actionType == 7)
			{
				order = timer.computeBigBlind();
				value = order;
				size = order << 1;
			}
		}
		if (MusicController.NONE != cue)
		{
			GameApp.getInstance().state.audio.playSound(cue);
		}
		if (!head.isSpecial() && (head.state == 2 || head.state == 4))
		{
			Controller controller = (Controller) head;
			controller.enabled = false;
		}
		// advancePhase sets enabled, so once one check advances, the later checks that test
		// !enabled are skipped; updateSlots, which moves the head, runs only while enabled is
		// still false.
		if (head == tail && (actionType == 2 || reachedBet || actionType == 1 || actionType == 0))
		{
			advancePhase();
		}
		if (!enabled && !updateSlots())
		{
			advancePhase();
		}
		if (actionType != 6 && !enabled && !isBettingOpen())
		{
			advancePhase();
		}
	}

	public final void allocateSlots()
	{
		super.allocateSlots();
		UnitGroup group = table;
		for (int i = 0; i < group.size; i++)
		{
			if (group.units[i] == null)
			{
				// Fills empty seats with a unit in state 0 so that later loops can dereference
				// every index below size.
				group.setUnit((byte) i, 0, new Triple(-1, -1), true);
				group.units[i].setState((byte) 0);
			}
		}

		ready = false;
		phase = 0;
		table.begin();
		byte dealer = (byte) MathUtil.randomShort((short) 0, (short) (table.size - 1));
		link = table.getUnit(dealer);
		// This reset refills board and zeroes boardCount but keeps dealtBoard, so the cards begin
		// just dealt stay for later reveals.
		table.resetRound();
	}

	public final boolean hasBet()
	{
		// In phase 3 the big blind already stands as the order, so only a higher order counts as a
		// bet.
		return order > (phase == 3 ? timer.computeBigBlind() : 0);
	}

	public final boolean isDone()
	{
		return ready;
	}

	public final void clearSlots()
	{
		super.clearSlots();
		phase = 0;
		children.items.removeAllElements();
		size = 0;
		order = 0;
		value = 0;
		enabled = false;
		Unit previousBigBlind = bigBlind;
		// The dealer moves one seat on, and the small and big blinds are the next two seats, each
		// taken with nextInCycle after pointing linkHead at the previous pick.
		linkHead(link);
		link = nextInCycle();
		linkHead(link);
		smallBlind = nextInCycle();
		linkHead(smallBlind);
		bigBlind = nextInCycle();
		// When the cycle wraps back to the dealer, the dealer also posts the small blind.
		if (link == bigBlind)
		{
			head = link;
			bigBlind = nextInCycle();
			smallBlind = link;
		}
		if (previousBigBlind == bigBlind)
		{
			bigBlind = link;
			bigBlind = smallBlind;
			head = bigBlind;
			bigBlind = nextInCycle();
		}
		// ready latches: once isFinished is true it stays true until allocateSlots clears it.
		if (!ready)
		{
			ready = table.isFinished();
		}
	}

	public final void startTurn()
	{
		size = 0;
		order = 0;
		value = 0;
		enabled = false;
		setCurrentSlot(null);
		target = null;
		// Phase 3 opens with blinds posted: order is one big blind, size is two, and action starts
		// at the seat after the big blind.
		if (phase == 3)
		{
			size = timer.computeBigBlind() << 1;
			order = timer.computeBigBlind();
			linkHead(bigBlind);
			linkHead(nextInCycle());
			tail = previousInCycle();
			return;
		}
		UnitGroup group = table;
		for (int i = 0; i < group.size; i++)
		{
			group.units[i].clearCurrent();
		}

		linkHead(table.getNext(link));
		tail = previousInCycle();
		linkHead(link);
		// Head is back on the dealer, so updateSlots gives the first turn to the next seat, or the
		// phase advances if there is none.
		if (!updateSlots())
		{
			advancePhase();
		}
	}

	public final void advancePhase()
	{
		enabled = true;
		UnitGroup group = table;
		if (group.countState((byte) 1) <= 1)
		{
			boolean capAtSecond = false;
			if (group.countState((byte) 1) == 1)
			{
				capAtSecond = group.countState((byte) 4) == 0;
			} else
			{
				capAtSecond = group.countState((byte) 4) == 1;
			}
			int stateOneCount = -1;
			int bestActive = -1;
			int secondActive = -1;
			int best = -1;
			int second = -1;
			// Keeps the top two counts overall and among state 4 seats. An equal count pushes the
			// old best into second, so best > second only when one seat alone holds the top count.
			for (int j = 0; j < group.size; j++)
			{
				byte seat = (byte) j;
				if (group.counts[seat] >= second)
				{
					second = group.counts[seat];
					if (group.counts[seat] >= best)
					{
						second = best;
						best = group.counts[seat];
					}
				}
				if ((group.units[seat]).state == 4 && group.counts[seat] >= secondActive)
				{
					secondActive = group.counts[seat];
					if (group.counts[seat] >= bestActive)
					{
						secondActive = bestActive;
						bestActive = group.counts[seat];
					}
				}
				if ((group.units[seat]).state == 1)
				{
					stateOneCount = group.counts[seat];
				}
			}

			// give the part of the largest count above the cap back to its owner
			if (best > second)
			{
				// cap stays 0 when no case applies. E.g. counts 500, 300, 100 with capAtSecond:
				// cap is 300, and the top seat gives back 200, which is healed to it.
				int cap = 0;
				if (capAtSecond)
				{
					cap = second;
				} else if (bestActive == best)
				{
					cap = secondActive;
				} else if (stateOneCount == best)
				{
					cap = bestActive;
				}
				int owner = group.size;
				int excess = 0;
				// Other seats above the cap are cut to it too, and their part joins the excess
				// healed to the top seat.
				for (byte seat = 0; seat < group.size; seat++)
				{
					if (group.counts[seat] == best)
					{
						owner = seat;
						group.counts[owner] -= best - cap;
						excess += best - cap;
						continue;
					}
					if (group.counts[seat] <= cap)
					{
						continue;
					}
					excess += group.counts[seat] - cap;
					group.counts[seat] -= group.counts[seat] - cap;
				}

				group.units[owner].heal(excess);
			}
		}
		if (phase == 3 || phase == 1 || phase == 5 || phase == 7 || phase == 9 || phase == 10)
		{
			int empty = table.countState((byte) 0);
			int folded = table.countState((byte) 2);
			int remaining = table.size - empty - folded;
			// remaining counts the seats in any state but 0 and 2; with one left, begin deals
			// afresh and phase jumps to 11.
			boolean lastStanding = remaining == 1;
			if (lastStanding)
			{
				table.begin();
				phase = 11;
				table.splitCounts();
			} else
			{
				switch (phase)
				{
				case 1:
					if (enabled)
					{
						phase = 4;
					} else
					{
						phase = 3;
					}
					break;

				case 3:
					phase = 4;
					break;

				case 5:
					phase = 6;
					break;

				case 7:
					phase = 8;
					break;

				case 9:
					table.begin();
					phase = 10;
					table.splitCounts();
					updateCards();
					Unit freeNode = findFreeNode();
					flags = freeNode.level;
					break;

				case 10:
					updateCards();
					break;
				}
			}
		}
	}

	private boolean updateSlots()
	{
		// Returns false, leaving the head unchanged, when the next unit in the cycle is the head
		// itself.
		Unit next = nextInCycle();
		if (head == next)
		{
			return false;
		}
		linkHead(next);
		if (phase == 1 || phase == 3 || phase == 5 || phase == 7 || phase == 9)
		{
			ReelState options[] = head.statefulSlots;
			for (int i = 0; i < 4; i++)
			{
				head.statefulSlots[i].type = -1;
				head.statefulSlots[i].position = -1;
			}

			int stack = head.hp;
			options[0].type = 0;
			// With no bet yet, the bet is capped at the stack: stack 150 and big blind 200 give a
			// bet of 150.
			if (order == 0)
			{
				options[1].type = 1;
				options[1].position = 0;
				options[2].type = 3;
				options[2].position = Math.min(stack, timer.computeBigBlind());
				options[3].type = 3;
				options[3].position = stack;
			} else
			{
				if (phase == 3 && head == bigBlind && order == bigBlind.totalDamage)
				{
					options[1].type = 1;
				} else
				{
					options[1].type = 2;
					options[1].position = Math.min(stack, order - head.totalDamage);
				}
				// A raise needs chips beyond the order and more than one unit in state 1.
				if (head.hp + head.totalDamage > order && table.countState((byte) 1) > 1)
				{
					boolean canRaise = true;
					// After a short raise, the head may raise only if walking forward from it
					// reaches the target before the current slot; if the head is the target, it
					// may not.
					if (target != null)
					{
						byte targetIndex = table.indexOf(target);
						byte currentIndex = table.indexOf(currentSlot());
						byte headIndex = table.indexOf(head);
						int seat = headIndex;
						int count = table.size;
						// walk from the head; stop before the current slot, give up at the target
						for (int i = 0; i < count; i++)
						{
							if (headIndex == targetIndex)
							{
								canRaise = false;
								break;
							}
							seat = (seat + 1) % count;
							if (seat == currentIndex)
							{
								canRaise = false;
								break;
							}
							if (seat == targetIndex)
							{
								break;
							}
						}

					}
					if (canRaise)
					{
						options[2].type = 4;
						// Stack 800, totalDamage 200 and size 400 give a raise to 400 and an
						// all-in of 1000.
						int cap = size > stack + head.totalDamage ? stack + head.totalDamage : size;
						options[2].position = cap;
						int allIn = stack + head.totalDamage;
						options[3].type = 4;
						options[3].position = allIn;
					}
				}
			}
		}
		return true;
	}

	public final Unit peekLast()
	{
		return children.items.size() != 0 ? children.getItem(children.items.size() - 1) : null;
	}

	public final void readState(DataBlock in)
	{
		table.load(in);
		ControllerTable controllerTable = slots;
		UnitGroup group = table;
		// Exactly ten triples follow the table. A negative Y marks an empty slot, and a Z of -1
		// keeps the triple without binding it to a seat.
		for (int i = 0; i < 10; i++)
		{
			controllerTable.controllers[i] = new Triple(in);
			if (controllerTable.controllers[i].getY() < 0)
			{
				controllerTable.controllers[i] = null;
				controllerTable.controllers[i] = null;
			} else
			{
				byte seat = (byte) controllerTable.controllers[i].getZ();
				if (-1 != seat)
				{
					Controller controller = (Controller) group.getUnit(seat);
					Triple source = controllerTable.controllers[i];
					controller.triple = null;
					controller.triple = source;
					controller.loadParams();
				}
			}
		}

		super.readState(in);
		// setLevel also reloads limit from the settings, so limit is not stored.
		timer.setLevel(in.readInt());
		ready = in.readByte() != 0;
		phase = in.readByte();
		smallBlind = table.getUnit(in.readByte());
		bigBlind = table.getUnit(in.readByte());
	}

	public final void writeState(DataBlock out)
	{
		table.save(out);
		ControllerTable controllerTable = slots;
		for (int i = 0; i < 10; i++)
		{
			if (controllerTable.controllers[i] == null)
			{
				// Three -1 ints stand for an empty slot and read back as a triple with a negative
				// Y.
				out.writeInt(-1);
				out.writeInt(-1);
				out.writeInt(-1);
			} else
			{
				controllerTable.controllers[i].write(out);
			}
		}

		super.writeState(out);
		out.writeInt(timer.level);
		out.writeByte((byte) (ready ? 1 : 0));
		out.writeByte(phase);
		out.writeByte(table.indexOf(smallBlind));
		out.writeByte(table.indexOf(bigBlind));
	}

	private void updateCards()
	{
		int count = table.size;
		for (int i = 0; i < count; i++)
		{
			if (table.getUnit((byte) i).state != 2 && table.getUnit((byte) i).state != 0)
			{
				Unit unit = table.getUnit((byte) i);
				// five shared cards followed by the unit's own two
				byte board[] = table.toBytes();
				byte hand[] = new byte[7];
				ByteUtils.copyBytes(board, hand, 5);
				hand[5] = unit.playedCards[0]; // the hand played (HudState copied it): the next hand is dealt before the showdown
				hand[6] = unit.playedCards[1];
				HandEvaluator evaluator = new HandEvaluator();
				// level gets the evaluator's class for all seven cards, and buffer gets its
				// markers.
				unit.level = evaluator.classify(hand, 7);
				unit.buffer.copyFrom(evaluator.markers);
			}
		}
	}
}
