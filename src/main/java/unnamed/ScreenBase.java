package unnamed;

public abstract class ScreenBase {

	public GameContext context;
	public LevelScreen panel;
	public EffectManager effects;
	public MatchState2 display;

	public boolean visible;

	public boolean active;

	public ScreenBase(GameContext context) {
		this.context = context;

		// Borrow the shared tableau and the state display target.
		GameApp app = GameApp.getInstance();
		// Fetched once here. If app.state.effects is replaced later, this screen keeps the old
		// one.
		this.effects = app.state.effects;
		this.display = MatchState2.getInstance();
	}

}
