/*
 * Plain holder for the game's shared subsystems, filled in by the GameApp constructor and reached
 * elsewhere through GameApp.getInstance().state. It has no logic; flow becomes null once the
 * start-up sequence reaches its last step.
 */
package unnamed;

import ca.lanredex.flight.SessionController;
import ca.lanredex.flight.UrlConfig;

public final class GameState {
    public MusicController audio;
    public AudioSettings options;
    public PlayerStats playerStats;
    public TurnState3 progress;
    public SessionController session;
    public ResourceLoader loader;
    public MatchState settings;
    public StateHolder holder;
    public IntStack flow;
    public SaveManager saveData;
    public ScreenController screenController;
    public TransitionController transitions;
    public WorkQueue screenStack;
    public HudAssets hud;
    public SceneStack sceneStack;
    public TimerController timerController;
    public SlotManager slotManager;
    public OneShotGate gates;
    public TurnState turnState;
    public EntryTable entryTable;
    public Timing timing;
    public UrlConfig urls;
    public ProductSelection selection;
    public EffectManager effects;
}
