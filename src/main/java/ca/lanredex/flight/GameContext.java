/*
 * Bundles the shared game screen, key map, app, audio, vibration and load queue in one holder.
 */
package ca.lanredex.flight;

public final class GameContext
{
	public GameScreen game;
	public KeyMap keys;
	public J2MEApp app;
	public ScreenManager audio;
	public LauncherHolder launcherHolder;
	public int mode;
	public GameContext2 loadQueue = new GameContext2();
	public VibrationController vibration;
}
