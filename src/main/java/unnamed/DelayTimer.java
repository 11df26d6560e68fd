/*
 * Supplies starting stacks and blind amounts from the shared match settings. setLevel refreshes
 * limit from the settings' blind level, and the blind getters clamp it before passing it to
 * MatchState. In paused mode the starting stack is handed out over three calls whose sum is the
 * whole total.
 */
package unnamed;

import ca.lanredex.flight.MathUtil;

public final class DelayTimer
{
	public int level;
	public int limit;
	public MatchState config;
	/**
	 * spent and stepCount carry the paused split from one call to the next; the third call zeroes
	 * both.
	 */
	private int spent;
	private int stepCount;
	public boolean active;

	public DelayTimer()
	{
		limit = 0;
		config = GameApp.getInstance().state.settings;
	}

	public final void setLevel(int level)
	{
		this.level = level;
		limit = config.blindLevel;
	}

	public final int computeStartingStack()
	{
		if (config.isPaused())
		{
			int mode;
			if ((mode = config.tableNumber) == 1)
			{
				return 1000;
			}
			int total = 5000;
			int step = 1000;
			if (mode == 3)
			{
				total = 10000;
				step = 2000;
			}
			// the third step uses up whatever is left of the total
			if (stepCount == 2)
			{
				int rest = total - spent;
				spent = 0;
				stepCount = 0;
				return rest;
			}
			// Reserves one step for this call and each later one, so later calls still get at
			// least a step each. E.g. total 5000, step 1000, nothing spent: slack is 2000 and
			// extra is 500 times randomInt(0, 4).
			int slack = total - spent - (3 - stepCount) * step;
			int extra = MathUtil.randomInt(0, slack / 500) * 500;
			int delay = step + extra;
			spent += delay;
			stepCount++;
			return delay;
		} else if (config.fast)
		{
			return 1000;
		} else if (config.isIdle())
		{
			return MatchState.calcScore(config.getValue(), 0);
		} else if (config.isDone())
		{
			return 1000;
		} else
		{
			return MatchState.calcScore(config.getValue(), 1);
		}
	}

	public final int computeSmallBlind()
	{
		// limit is passed only while it is below the threshold; otherwise the fallback level is
		// used, so not paused with limit 6 gives 3.
		int threshold = config.isPaused() ? 7 : 4;
		int fallback = config.isPaused() ? 5 : 3;
		int value = config.getValue();
		return MatchState.calcSmallBlind(value, limit < threshold ? limit : fallback, config.state, config.fast);
	}

	public final int computeBigBlind()
	{
		int threshold = config.isPaused() ? 7 : 4;
		int fallback = config.isPaused() ? 5 : 3;
		int value = config.getValue();
		return MatchState.calcBigBlind(value, limit < threshold ? limit : fallback, config.state, config.fast);
	}
}
