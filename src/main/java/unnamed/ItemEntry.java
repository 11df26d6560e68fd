package unnamed;

public final class ItemEntry extends Ticker
{
	public final void pause(int score)
	{
		PlayerStats stats = GameApp.getInstance().state.playerStats;

		// replace the whole score with the given value
		stats.spend(stats.score);

		stats.addScore(score);

		// -1 means no previous score is pending, so CounterPanel.currentValue falls back to the
		// score.
		stats.previousScore = -1;
	}
	
	public final void resume()
	{
	}
}
