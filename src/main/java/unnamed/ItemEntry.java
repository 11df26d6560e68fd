package unnamed;

import ca.lanredex.flight.J2MEApp;

public final class ItemEntry extends Ticker
{
	public final void pause(int score)
	{
		GameApp app = GameApp.getInstance();
		PlayerStats stats = app.state.playerStats;

		// replace the whole score with the given value
		int current = stats.score;
		stats.spend(current);

		stats.addScore(score);

		stats.previousScore = -1;
	}
	
	public final void resume()
	{
	}
}
