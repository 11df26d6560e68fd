package unnamed;

public final class GameState {
    public MusicController audio;
    public AudioSettings options;
    public PlayerStats playerStats;
    public TurnState3 progress;
    public ca.lanredex.flight.bk sound;
    public ResourceLoader input;
    public MatchState settings;
    public StateHolder menu;
    public IntStack flow;
    public SaveManager saveData;
    public ScreenController scene;
    public TransitionController tableau;
    public WorkQueue waste;
    public HudAssets stock;
    public SceneStack foundations;
    public TimerController rules;
    public SlotManager deal;
    public OneShotGate highScores;
    public TurnState records;
    public EntryTable animations;
    public Timing effects;
    public ca.lanredex.flight.ad sprites;
    public ProductSelection hints;
    public EffectManager stateMachine;
}
