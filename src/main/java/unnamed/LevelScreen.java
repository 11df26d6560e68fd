/*
 * Runs the poker table screen: loadResources builds the board panels, one track per seat and the
 * pot display from frame 1441836, restoreState fetches the card strings and images and lays them
 * out, and initScreen links the shared GameContext and its eleven layers to this screen. The calls
 * must come in that order, because restoreState lays out the panels and tracks that loadResources
 * creates. onChange then drives the current layer while stepState is 1, key and command handlers
 * route input to the layer or open cards through openDialog, and closeCard applies each card
 * kind's follow-up. unload releases what the other methods registered, including effect slots 1,
 * 2, 11 to 19, 21 and 22.
 */
package unnamed;

import ca.lanredex.flight.AnimatedSprite;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.Encoder;
import ca.lanredex.flight.FrameTrack;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.Listener;
import ca.lanredex.flight.RangedDispatcher;
import ca.lanredex.flight.RenderDelegate;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.VibrationController;
import ca.lanredex.flight.Widget;

/**
 * Every card field below is built lazily by openDialog, reused on later openings, and dropped by
 * unload.
 */
public final class LevelScreen extends GameScreen {
    /**
     * Set from MatchState2.getInstance() in loadResources; restoreState fills its gameCards, and
     * unload clears them and drops this reference.
     */
    public MatchState2 levelData;
    public PanelManager boardPanels;
    /**
     * One track per table seat, indexed by seat; created in loadResources and dismantled in
     * unload.
     */
    public TrackManager seatPanels;
    public MessageDialog hud;
    public GameContext gameManager;
    private Encoder backgroundImage;
    private Encoder frameImage;
    private Encoder overlayImage;
    public Encoder buttonImage;
    public Encoder iconImage;
    public Encoder labelImage;
    private SpriteFrame resources;
    private EffectManager effects;
    /**
     * Set by onShow when it reopens a card, then handed to activeCard.refreshPending and cleared
     * on the next onChange that gets past its guard.
     */
    private boolean transitioning;
    /**
     * Stays true until the first initScreen does the one-time wiring; while true, restoreState
     * leaves the board redraw to initScreen.
     */
    private boolean firstRun = true;
    /**
     * The same table object as levelData.table, kept here already cast to ShuffleState.
     */
    private ShuffleState table;
    public ReelController actionCard;
    private Data announcementCard;
    private BattleScreen hintScreen;
    private ListScreen statisticsCard;
    private BoardPanel adviceCard;
    /**
     * 0 means the table has not started, 1 means onChange runs the current layer's pending steps,
     * and 2 means a card was pushed and the layer waits; closeCard and onEntered set it back to 1.
     */
    public byte stepState = 0;

    /**
     * Neither parameter is used: the base is always given 29 and frame 1441836, and the effect
     * manager is the one shared through the app state.
     */
    public LevelScreen(int containerIndex, int targetContainerId) {
        super(29, 1441836);
        effects = GameApp.getInstance().state.effects;
        flags = 4;
        this.aligner = new FrameAligner();
    }

    public final void loadResources() {
        super.loadResources();
        GameApp app = GameApp.getInstance();
        // levelData and table both come from the same MatchState2 instance, so a seat index means
        // the same thing for either.
        table = (ShuffleState) (levelData = MatchState2.getInstance()).table;
        gameManager = app.state.session.getGameModel();
        resources = ResourceLoader.getFrame(196614);
        app.state.audio.play(resources);
        boardPanels = new PanelManager();
        seatPanels = new TrackManager();
        hud = new MessageDialog();
        TrackManager tracks = seatPanels;
        SpriteFrame page = ResourceLoader.getFrame(1441836);
        GameStateScreen frame = page.image;
        // The seat at index UnitGroup.maxSlots() gets a MenuScreen; initScreen and
        // showNodeAfterRestore use that same index for the unit whose level string and chips they
        // show.
        byte levelSessionId = UnitGroup.maxSlots();
        int levelCount = (MatchState2.getInstance()).table.size;
        tracks.trackCount = levelCount;
        tracks.tracks = new BaseScene[levelCount];
        // When settings.isIdle() is true, every other seat gets a GameMenuScreen of kind 2;
        // otherwise each seat's kind is its own index, so seat 3 gets kind 3.
        boolean twoLevelFlow = (GameApp.getInstance()).state.settings.isIdle();
        for (int i = 0; i < tracks.trackCount; i++) {
            if (i == levelSessionId) {
                tracks.tracks[i] = new MenuScreen(levelSessionId);
            } else if (twoLevelFlow) {
                tracks.tracks[i] = new GameMenuScreen((byte)2);
            } else {
                tracks.tracks[i] = new GameMenuScreen((byte)i);
            }
            tracks.tracks[i].updateView();
        }
        tracks.mainSprite = (FrameTrack)frame.getSlot(197);
        // The main sprite's dispatcher is stored in effect slot 21 with the value 300; unload
        // clears slot 21 only while mainSpriteSlot is still set.
        tracks.mainSpriteSlot = new RangedDispatcher(1);
        (GameApp.getInstance()).state.effects
            .put((byte)21, tracks.mainSpriteSlot, 300);
        tracks.trackFrames = new FrameTrack[tracks.trackCount];
        // In idle mode only two track frames are filled, from slots 200 and 202, so trackCount
        // must be at least 2 and any higher entries stay null; otherwise six seats take slots 198
        // to 203.
        if ((GameApp.getInstance()).state.settings.isIdle()) {
            tracks.trackFrames[0] = (FrameTrack)frame.getSlot(200);
            tracks.trackFrames[1] = (FrameTrack)frame.getSlot(202);
        } else {
            for (int i = 0; i < tracks.trackCount; i++) {
                tracks.trackFrames[i] =
                    (FrameTrack)frame.getSlot(198 + i);
            }
        }
        // One fewer range than there are seats; with 6 seats the dispatcher gets 5, it is stored
        // in effect slot 22 with 250, and the non-idle loop below reads frame sets 213 to 217.
        int tracksMax = seatPanels.trackCount - 1;
        tracks.trackRanges = new RangedDispatcher(tracksMax);
        (GameApp.getInstance()).state.effects
            .put((byte)22, tracks.trackRanges, 250);
        tracks.trackFrameSets = new FrameTrack[tracksMax];
        if ((GameApp.getInstance()).state.settings.isIdle()) {
            tracks.trackFrameSets[0] = (FrameTrack)frame.getSlot(215);
        } else {
            for (int i = 0; i < tracksMax; i++) {
                tracks.trackFrameSets[i] =
                    (FrameTrack)frame.getSlot(213 + i);
            }
        }
        tracks.defaultLabel = (CString)frame.getSlot(32);
        tracks.restoreFont =
            (RenderDelegate)frame.getSlot(219);
        tracks.defaultFont =
            (RenderDelegate)frame.getSlot(218);
        // Each getFrame call here is paired with a release once its slots have been read, and the
        // same frame is fetched again for the next group.
        ResourceLoader.release(page);
        PanelManager container = boardPanels;
        SpriteFrame nodeA = ResourceLoader.getFrame(1441836);
        GameStateScreen nodeBuilder = nodeA.image;
        container.view = (Container) nodeBuilder.getSlot(124);
        // The five board panels are built only when slot 0 is still empty; each takes a base slot
        // of 64 plus four times its index, so 64, 68, 72, 76 and 80.
        if (container.panels[0] == null) {
            for (int slot = 0; slot < 5; slot++) {
                container.panels[slot] =
                    new MenuPanel(nodeBuilder, 64 + (slot << 2));
            }
        }
        ResourceLoader.release(nodeA);
        MessageDialog pot = hud;
        SpriteFrame potPage = ResourceLoader.getFrame(1441836);
        GameStateScreen potFrame = potPage.image;
        TextBlock potText =
            (TextBlock)potFrame.getSlot(175);
        pot.messages = new PanelHandler(potText);
        pot.node =
            (AnimatedSprite)potFrame.getSlot(176);
        MatchState settings = (GameApp.getInstance()).state.settings;
        // The fast setting is tested first, so it wins over the state checks: fast gives frame 2,
        // active or idle gives 0, paused or done gives 1, and no match leaves -1, which is still
        // passed to setFrame.
        int potMode = -1;
        if (settings.fast) {
            potMode = 2;
        } else if (settings.isActive() || settings.isIdle()) {
            potMode = 0;
        } else if (settings.isPaused() || settings.isDone()) {
            potMode = 1;
        }
        pot.node.setFrame(potMode);
        pot.panel = (Container) potFrame.getSlot(174);
        ResourceLoader.release(potPage);
        // The loop covers indices 0 to size - 2; with 6 seats, units 0 to 4 get a track state and
        // the last seat is left alone.
        int unitCount = table.size - 1;
        for (int slot = 0; slot < unitCount; slot++) {
            Unit node = table.getUnit((byte) slot);
            seatPanels.setTrackState(node, (byte) slot);
        }
        // Effect slots 1 and 2 are filled from frame 1081377; pressLeft and pressRight play them,
        // and unload detaches and clears them.
        SpriteFrame balanceA = ResourceLoader.getFrame(1081377);
        effects.populate(balanceA.image,
                (byte)1, 0x18, 1);
        effects.populate(balanceA.image,
                (byte)2, 0x16, 1);
        ResourceLoader.release(balanceA);
    }

    /**
     * The table counts as ready only once the base screen is ready, the sound frame loaded in
     * loadResources is ready and every seat track reports done.
     */
    public final boolean isReady() {
        return super.isReady()
                && ResourceLoader.isFrameReady(resources)
                && seatPanels.allTracksDone();
    }

    public final void restoreState() {
        super.restoreState();
        // Fills nine effect slots from 11 upward out of the view; unload removes exactly this
        // range with removeRange(11, 9).
        effects.populate(view, (byte)11, 0xb1, 9);
        MatchState2 data = levelData;
        SpriteFrame page = ResourceLoader.getFrame(1441836);
        GameStateScreen symbols = page.image;
        // The eight card strings come from slots 33 to 40 of frame 1441836 and live on the shared
        // match data until unload clears them.
        data.gameCards = new CString[8];
        for (int id = 0; id < 8; id++) {
            data.gameCards[id] = (CString)
                symbols.getSlot(33 + id);
        }
        ResourceLoader.release(page);
        // The six images are read from view slots 126 to 131; buildBackground needs
        // backgroundImage, overlayImage and frameImage, so these assignments must come before it.
        backgroundImage =
            (Encoder) view.getSlot(126);
        overlayImage =
            (Encoder) view.getSlot(128);
        frameImage =
            (Encoder) view.getSlot(127);
        buttonImage =
            (Encoder) view.getSlot(129);
        labelImage =
            (Encoder) view.getSlot(131);
        iconImage =
            (Encoder) view.getSlot(130);
        buildBackground();
        // On the first pass initScreen redraws the board itself when a saved layer exists, so the
        // redraw here only runs on later restores.
        if (!firstRun) {
            showNodeAfterRestore();
        }
    }

    /**
     * The per-call part runs on every show: it clears activated, removes effect root 14, re-enters
     * all eleven layers and refreshes the seat tracks. The wiring inside the firstRun block runs
     * only once.
     */
    public final void initScreen() {
        super.initScreen();
        // Cleared on each entry, so a table held back by the -20 menu command in hasKey resumes
        // here.
        gameManager.activated = false;
        effects.removeRoot((byte)14);
        gameManager.layer0.onEnter();
        gameManager.layer1.onEnter();
        gameManager.layer2.onEnter();
        gameManager.layer3.onEnter();
        gameManager.layer4.onEnter();
        gameManager.layer5.onEnter();
        gameManager.layer6.onEnter();
        gameManager.layer7.onEnter();
        gameManager.layer8.onEnter();
        gameManager.layer9.onEnter();
        gameManager.layer10.onEnter();
        if (firstRun) {
            firstRun = false;
            GameContext context = gameManager;
            // Every layer and the countdown, state machine and timeline point back to this screen,
            // so their calls reach its cards and tracks.
            context.handSolver = new PokerHandSolver();
            context.screen = this;
            context.layer0.actor = context.screen;
            context.layer1.actor = context.screen;
            context.layer2.actor = context.screen;
            context.layer3.actor = context.screen;
            context.layer4.actor = context.screen;
            context.layer5.actor = context.screen;
            context.layer6.actor = context.screen;
            context.layer7.actor = context.screen;
            context.layer8.actor = context.screen;
            context.layer9.actor = context.screen;
            context.layer10.actor = context.screen;
            context.countdown.panel = context.screen;
            context.stateMachine.panel = context.screen;
            context.timeline.panel = context.screen;
            context.match = MatchState2.getInstance();
            context.trackSet = (ShuffleState) context.match.table;
            MenuList list = new MenuList();
            context.trackSet.collectActive(list);
            // the tracker only follows rounds with at least two units
            if (list.items.size() >= 2) {
                context.handSolver.setPlayers(list);
                int index = context.match.indexInList(list);
                context.handSolver.startHand(context.trackSet.dealtBoard, index);
            }
            // The list is only needed to seat the hand solver, so it is emptied straight away.
            list.items.removeAllElements();
            // The hand solver is added to the engine's command list so it hears commands issued
            // during play.
            ca.lanredex.flight.GameScreen.getCommandList().addListener(context.handSolver);
            // All delays scale with the match speed; a speed of 40 gives intro, move and turn
            // delays of 1000, a pause of 400 and a blink of 80.
            context.unitTime = context.match.timer.config.speed;
            context.introDelay = context.unitTime * 25;
            context.moveDelay = context.unitTime * 25;
            context.turnDelay = context.unitTime * 25;
            context.pauseDelay = context.unitTime * 10;
            context.blinkDelay = context.unitTime << 1;
            // A saved layer of 0 starts the hand from layer 0; any other value selects the saved
            // layer and redraws the board and seats for it.
            if (context.savedLayer == 0) {
                context.currentLayer = context.layer0;
                context.currentLayer.requestLock();
            } else {
                context.selectLayer((byte) context.savedLayer);
                context.screen.showNodeAfterRestore();
            }
            context.currentLayer.setPending(context.pendingByte);
            // The session is paused once the table has been set up on its first entry.
            GameApp.getInstance().state.session.setPaused(true);
        }
        // The level string from view slot 3 goes to the unit at the seat given by
        // UnitGroup.maxSlots(), the same seat that got a MenuScreen in loadResources.
        CString levelString = (CString)view.getSlot(3);
        gameManager.trackSet
                .getUnit(UnitGroup.maxSlots())
                .levelString = levelString;
        seatPanels.updateTracks(gameManager);
    }

    public final void unload() {
        // The steps run in reverse order of setup: effects first, then sound, the layers, the
        // view-owned objects and finally the match data.
        effects.removeRange((byte)11, 9);
        // The root is invalidated only when slot 1 or slot 2 was actually present, which spares a
        // redraw when neither was filled.
        boolean changed = false;
        if (effects.hasSlot((byte)1)) {
            effects.detach((byte)1);
            effects.clearSlot((byte)1);
            changed = true;
        }
        if (effects.hasSlot((byte)2)) {
            effects.detach((byte)2);
            effects.clearSlot((byte)2);
            changed = true;
        }
        if (changed) {
            root.invalidate();
        }
        MusicController audio = GameApp.getInstance().state.audio;
        VibrationController.getInstance().cancel();
        audio.stop();
        audio.clear();
        audio.play(null);
        // Nulled after release, so a later unload does not release the frame twice.
        if (resources != null) {
            ResourceLoader.release(resources);
            resources = null;
        }
        // Every layer gets onExit, matching the onEnter calls in initScreen, before the context
        // reference is dropped.
        if (gameManager != null) {
            gameManager.layer0.onExit();
            gameManager.layer1.onExit();
            gameManager.layer2.onExit();
            gameManager.layer3.onExit();
            gameManager.layer4.onExit();
            gameManager.layer5.onExit();
            gameManager.layer6.onExit();
            gameManager.layer7.onExit();
            gameManager.layer8.onExit();
            gameManager.layer9.onExit();
            gameManager.layer10.onExit();
            gameManager = null;
        }
        // The panels, pot display, cards and tracks are dismantled only when the view is loaded or
        // busy.
        if (view != null && (view.isLoaded() || view.isBusy())) {
            if (ownedFrame != null) {
                ownedFrame.setParent((Container) null);
            }
            if (boardPanels != null) {
                PanelManager panels = boardPanels;
                for (int slot = 0; slot < 5; slot++) {
                    if (panels.panels[slot] != null) {
                        panels.panels[slot] = null;
                    }
                }
                panels.panels = null;
                boardPanels = null;
            }
            if (hud != null) {
                MessageDialog pot = hud;
                if (pot.node != null) {
                    pot.node = null;
                }
                if (pot.panel != null) {
                    pot.panel = null;
                }
                if (pot.messages != null) {
                    pot.messages = null;
                }
                hud = null;
            }
            // A card that is still active or stacked is not sent onExit here, but every card
            // reference is dropped anyway just below.
            if (activeCard != adviceCard && !containsCard(adviceCard)) {
                if (adviceCard != null) {
                    adviceCard.onExit();
                }
                adviceCard = null;
            }
            if (activeCard != actionCard && !containsCard(actionCard)) {
                if (actionCard != null) {
                    actionCard.onExit();
                }
                actionCard = null;
            }
            if (activeCard != announcementCard && !containsCard(announcementCard)) {
                if (announcementCard != null) {
                    announcementCard.onExit();
                }
                announcementCard = null;
            }
            if (activeCard != hintScreen && !containsCard(hintScreen)) {
                if (hintScreen != null) {
                    hintScreen.onExit();
                }
                hintScreen = null;
            }
            if (activeCard != statisticsCard && !containsCard(statisticsCard)) {
                if (statisticsCard != null) {
                    statisticsCard.onExit();
                }
                statisticsCard = null;
            }
            adviceCard = null;
            announcementCard = null;
            hintScreen = null;
            actionCard = null;
            statisticsCard = null;
            if (seatPanels != null) {
                TrackManager tracks = seatPanels;
                // The main sprite's listener is cleared before the sprite is dropped.
                if (tracks.mainSprite != null) {
                    tracks.mainSprite.setTarget((Listener) null);
                    tracks.mainSprite = null;
                }
                tracks.trackFrames = null;
                if (tracks.mainSpriteSlot != null) {
                    GameApp.getInstance().state.effects.clearSlot((byte)21);
                    tracks.mainSpriteSlot = null;
                }
                tracks.trackFrameSets = null;
                if (tracks.trackRanges != null) {
                    GameApp.getInstance().state.effects.clearSlot((byte)22);
                    tracks.trackRanges = null;
                }
                // Each seat track is reset before its slot is emptied.
                for (int i = 0; i < tracks.trackCount; i++) {
                    if (tracks.tracks[i] != null) {
                        tracks.tracks[i].reset();
                        tracks.tracks[i] = null;
                    }
                }
                tracks.tracks = null;
                seatPanels = null;
            }
            ownedFrame = null;
            backgroundImage = null;
            frameImage = null;
            overlayImage = null;
            buttonImage = null;
            iconImage = null;
            labelImage = null;
            GameApp.getInstance().state.audio.stop();
        }
        // The card strings on the shared match data are cleared so they do not outlive this
        // screen.
        if (levelData != null) {
            levelData.gameCards = null;
            levelData = null;
        }
        // The base unload runs last, after everything this subclass registered has been released.
        super.unload();
    }

    /**
     * Reopens whatever card was pending when the screen was hidden; if none was pending and the
     * current layer is done, it opens the move card 12 instead.
     */
    public final void onShow() {
        super.onShow();
        // The cursor is moved to the fixed position (0x69, 0x91) each time the screen is shown.
        GameApp.getInstance().state.holder.setCursorPosition((short)0x69, (short)0x91);
        if (pendingMode != (byte)-1) {
            transitioning = true;
            openDialog((byte)pendingMode);
        } else if (isBusy()) {
            transitioning = true;
            openDialog((byte)12);
        }
    }

    /**
     * Only when tickCount is 7 does going back issue the in-game menu command -20.
     */
    public final void goBack() {
        if (tickCount == 7) {
            hasKey(-20);
        }
    }

    public final void createModel() {
        root = new DefaultScreen();
    }

    /**
     * Input of type -125 only steers the move card while card 12 is pending: value 1 on the left
     * or right lamp turns it in direction 3 or 4, and value 0 stops the spin. The input is always
     * passed on to the base class as well.
     */
    public final boolean accept(Widget source, int type, int value) {
        if (type == -125 && actionCard != null && pendingMode == 12) {
            ReelController dialog = actionCard;
            if (value == 1) {
                if (source == dialog.leftLamp) {
                    dialog.direction = 3;
                    dialog.stepPosition();
                } else if (source == dialog.rightLamp) {
                    dialog.direction = 4;
                    dialog.stepPosition();
                }
            } else if (value == 0) {
                dialog.spinTicks = 0;
                dialog.direction = 0;
            }
        }
        return super.accept(source, type, value);
    }

    /**
     * The first branch runs once the table has started and activated is clear; otherwise the
     * second branch runs only while this screen is the current transition result.
     */
    public final void onChange(int time, int delta) {
        if (stepState != 0 && !gameManager.activated) {
            super.onChange(time, delta);
            if (activeCard != null) {
                activeCard.refreshPending = transitioning; // a card shown again with the table comes without its fade
                transitioning = false;
            }
            if (isBusy()) {
                return;
            }
            if (gameManager.locked) {
                gameManager.currentLayer.requestLock();
                return;
            }
            // In step state 1 the layer's frame counter is first run down by each delta. For
            // example, with 100 and a delta of 40, the counter goes to 60, 20 and then -20 over
            // three calls, and the pending steps are flushed on the fourth.
            if (stepState == 1) {
                GameContext context = gameManager;
                if (context.frameCounter > 0) {
                    context.frameCounter -= delta;
                    return;
                }
                context.currentLayer.flushPending(time, delta);
            }
        } else if (GameApp.getInstance().state.transitions.result == this) {
            // "Next" (requestWait) set activated: the cards already queued show, then the layer's steps run
            // through at once, as in requestLock (not once the in-game menu (-20) is on its way: it sets
            // activated too, and the table stays as it is until it is shown again)
            super.onChange(time, delta);
            if (stepState == 1 && !hasCards()) {
                gameManager.currentLayer.finish();
            }
        }
    }

    /**
     * Returns false while the context is locked, so no key reaches the layer then; handled starts
     * as true and each branch that leaves a key unused sets it to false.
     */
    public final boolean onKeyAction(int key) {
        GameContext context = gameManager;
        if (context.locked) {
            return false;
        }
        boolean handled = true;
        // Key 5 moves to the next hand when the turn is over and some track is active; in every
        // other case it asks the current layer to wait.
        if (key == 5) {
            if (context.isTurnOver()) {
                if (context.screen.seatPanels.anyTrackActive()) {
                    context.advance();
                } else {
                    handled = context.currentLayer.requestWait(key);
                }
            } else {
                handled = context.currentLayer.requestWait(key);
            }
        } else if (key == 6 && context.isTurnOver()) {
            if (context.screen.seatPanels.anyTrackActive()) {
                context.screen.hasKey(-20);
            } else {
                handled = false;
            }
        } else {
            GameScene dialog = context.screen.activeCard;
            LevelScreen screen = context.screen;
            // Apart from the case where the move card is ready and the head unit is special, the
            // other keys need the turn over with a track active, or the statistics card 17 or
            // advice card 7 already open.
            if (!(screen.actionCard != null && screen.actionCard.isNodeReady()
                    && screen.levelData.head.isSpecial())) {
                TrackManager tracks = context.screen.seatPanels;
                GameScene current = context.screen.activeCard;
                boolean allowed;
                if (!tracks.anyTrackActive() || !context.isTurnOver()) {
                    allowed = current != null && (current.kind == 17 || current.kind == 7);
                } else {
                    allowed = true;
                }
                if (!allowed) {
                    return false;
                }
            }
            // Key 16 closes the open card and sets the layer to state 11 with 500; if no card is
            // open, it moves to the next hand.
            if (key == 16) {
                if (dialog != null) {
                    context.screen.finishCard(0);
                    ((TurnState2) context.currentLayer).setState((byte)11, 500);
                } else {
                    context.advance();
                }
            } else if (key != 15 && key != 17) {
                handled = false;
            } else {
                // keys 15 and 17 toggle between dialogs 17 and 7
                int target = key == 17 ? 7 : 17;
                byte openId = -1;
                if (dialog != null) {
                    openId = dialog.kind;
                    context.screen.finishCard(0);
                } else if (context.screen.seatPanels.anyTrackActive()) {
                    context.advance();
                }
                if (openId != target) {
                    if (target == 17) {
                        ((TurnState2) context.currentLayer).setState((byte)10, -1); // the layer opens card 17, this game's statistics
                    } else {
                        ((TurnState2) context.currentLayer).setState((byte)9, -1); // the layer opens card 7, the hand-strength advice
                    }
                }
            }
        }
        return handled;
    }

    public final boolean onKeyReleased(int key) {
        return super.onKeyReleased(key);
    }

    /**
     * Command -20 marks the table activated and makes the current layer lock, with locked forced
     * to true only for that call and then restored.
     */
    public final boolean hasKey(int command) {
        if (command == -20) {
            gameManager.activated = true;
            GameContext context = gameManager;
            boolean wasLocked = context.locked;
            context.locked = true;
            context.currentLayer.requestLock();
            context.locked = wasLocked;
            gameManager.activated = true; // the layer's finish cleared it: the table waits until it is shown again (initScreen)
        }
        boolean handled = super.hasKey(command);
        // While the move card is ready, its result replaces the base result: -93 is handled and
        // every other command returns false.
        if (actionCard != null && actionCard.isNodeReady()) {
            ReelController dialog = actionCard;
            boolean result = true;
            if (command == -93) {
                ReelState move = new ReelState();
                // The reel selection picks which stop is copied: 0 for stopA, 1 for upperStop
                // after it is moved to the current reel position, 2 for resultStop and 3 for
                // stopB. Any other index assigns a move with nothing copied into it.
                switch (dialog.reelGroup.selectedIndex) {
                    case 0:
                        move.copyFrom(dialog.stopA);
                        break;
                    case 1:
                        dialog.upperStop.position = dialog.reelPosition;
                        move.copyFrom(dialog.upperStop);
                        break;
                    case 2:
                        move.copyFrom(dialog.resultStop);
                        break;
                    case 3:
                        move.copyFrom(dialog.stopB);
                        break;
                    default:
                        break;
                }
                MatchState2.getInstance().head.assign(move);
                // The chosen move is given to the head unit, and then the card's owner is sent
                // command -68.
                dialog.owner.hasKey(-68);
            } else {
                result = false;
            }
            handled = result;
        }
        return handled;
    }

    /**
     * Pushing any card moves the step state to 2, so onChange stops flushing layer steps until
     * closeCard or onEntered sets it back to 1.
     */
    public final void pushCard(GameScene dialog, boolean instant) {
        stepState = 2;
        super.pushCard(dialog, instant);
    }

    /**
     * Every card is pushed with instant set. Kinds 8 to 11 share one hint card and kinds 13 to 16,
     * 18, 20 and 21 share one announcement card, each retagged with the new kind; any other id,
     * such as 19, opens nothing.
     */
    public final void openDialog(byte id) {
        switch (id) {
            case 7:
                if (adviceCard == null) {
                    adviceCard = new BoardPanel(this, leftSlot, rightSlot, (byte)7);
                }
                pushCard(adviceCard, true);
                return;
            case 8:
            case 9:
            case 10:
            case 11:
                if (hintScreen == null) {
                    hintScreen = new BattleScreen(this, leftSlot, rightSlot, id);
                } else {
                    hintScreen.kind = id;
                }
                pushCard(hintScreen, true);
                return;
            case 12:
                if (actionCard == null) {
                    actionCard = new ReelController(this, leftSlot, rightSlot, aligner);
                }
                pushCard(actionCard, true);
                return;
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 20:
            case 21:
                if (announcementCard == null) {
                    announcementCard = new Data(this, leftSlot, rightSlot, id);
                } else {
                    announcementCard.kind = id;
                }
                pushCard(announcementCard, true);
                if (id == 14) {
                    announcementCard.stunTicks = 3000; // shown after a wait (TimedEffect.onEnter), as the table plays on
                    return;
                }
                break;
            case 17:
                if (statisticsCard == null) {
                    statisticsCard = new ListScreen(this, leftSlot, rightSlot);
                }
                pushCard(statisticsCard, true);
                break;
            default:
                break;
        }
    }

    public final void closeCard() {
        // The pending kind is read before the base close, so the follow-up below matches the card
        // that was showing.
        byte closed = pendingMode;
        super.closeCard();
        switch (closed) {
            case 7:
                if (actionCard == null) { // the table was left under the advice (unload drops its cards): made as openDialog(12) makes it
                    actionCard = new ReelController(this, leftSlot, rightSlot, aligner);
                }
                actionCard.restart = true;
                break;
            // Closing card 8 or 9 starts the track of the seat holding the head unit.
            case 8:
            case 9: {
                ActionState layer = (ActionState) gameManager.currentLayer;
                TrackManager tracks = layer.actor.seatPanels;
                Unit unit = layer.game.head;
                byte index = layer.owner.trackSet.indexOf(unit);
                tracks.startTrack(index, false, -1);
                break;
            }
            case 12: {
                ActionState layer = (ActionState) gameManager.currentLayer;
                if (layer.game.head.getCurrent().type != -1) {
                    ((TurnState2) layer).setState((byte)5, -1); // the betting layer plays the chosen move
                }
                break;
            }
            case 14:
                effects.detach((byte)14);
                break;
            // Closing card 21 highlights the seats of the head, previous and target units.
            case 21: {
                UnitGroup units = levelData.table;
                Unit selected = levelData.head;
                Unit source = levelData.previous;
                Unit target = levelData.target;
                seatPanels.highlight(units.indexOf(selected));
                seatPanels.highlight(units.indexOf(source));
                seatPanels.highlight(units.indexOf(target));
                break;
            }
            default:
                break;
        }
        // Layer steps resume only when no card is stacked and no effect is visible.
        if (!hasCards() && !effects.isVisible()) {
            stepState = 1;
        }
    }

    public final void onSceneCancelled() {
        // Cancelling card 8 or 9 clears the text on the track of the head unit's seat.
        if (pendingMode == 8 || pendingMode == 9) {
            Avatar unit = (Avatar) levelData.head;
            byte index = gameManager.trackSet.indexOf(unit);
            GameMenuScreen track = (GameMenuScreen) seatPanels.tracks[index];
            CString text = new CString();
            track.clearText();
        }
        super.onSceneCancelled();
    }

    // the soft keys slide in as the table enters (after its resources are loaded) and out as it leaves
    public final void startEnter(int from) {
        pressLeft(from);
    }

    public final boolean isEnterDone() {
        return canPressLeft();
    }

    public final void startLeave(int to) {
        pressRight(to);
    }

    public final boolean isLeaveDone() {
        return canPressRight();
    }

    /**
     * Starts the base enter, refreshes both soft key labels and then plays effect slot 1.
     */
    public final void pressLeft(int key) {
        super.startEnter(key);
        updateSoftKeys();
        effects.addWidgetAt((byte)1, (byte)1);
    }

    /**
     * Entering counts as done only when the base enter has finished and effect slot 1 is no longer
     * active.
     */
    public final boolean canPressLeft() {
        return super.isEnterDone() && !effects.isActive((byte)1);
    }

    /**
     * Starts the base leave and plays effect slot 2; leaving is done once both have finished.
     */
    public final void pressRight(int key) {
        super.startLeave(key);
        effects.addWidgetAt((byte)2, (byte)1);
    }

    public final boolean canPressRight() {
        return super.isLeaveDone() && !effects.isActive((byte)2);
    }

    /**
     * When a card is showing that does not auto-advance, nothing is done here; otherwise the root
     * is added to the command list and layer steps resume if no card or effect is pending.
     */
    public final void onEntered() {
        if (activeCard == null || activeCard.autoAdvance) {
            super.onEntered();
            ca.lanredex.flight.GameScreen.getCommandList().addListener(root);
            if (!hasCards() && !effects.isVisible()) {
                stepState = 1;
            }
        }
    }

    /**
     * The right label comes from the current layer's duration, and key 14 puts it on the right
     * slot.
     */
    public final void updateSoftKeys() {
        updateLeftSoftKey();
        setSoftKeyLabel(gameManager.currentLayer.getDuration(), 14);
    }

    /**
     * A priority of 0 gives the left slot command 0 and any other value gives command 25; the
     * priority is also used as the label index.
     */
    public final void updateLeftSoftKey() {
        int label = gameManager.currentLayer.getPriority();
        if (label == 0) {
            leftSlot.setCommand(0);
        } else {
            leftSlot.setCommand(25);
        }
        setSoftKeyLabel(label, 13);
    }

    /**
     * Reports the current layer's isDone result, which decides whether onShow opens card 12 and
     * whether onChange stops early.
     */
    private boolean isBusy() {
        return gameManager.currentLayer.isDone();
    }

    /**
     * Labels are strings from frame 2818134 at slot label + 51, so label 0 reads slot 51. Key 13
     * sets the left slot and any other key sets the right.
     */
    public final void setSoftKeyLabel(int label, int key) {
        SpriteFrame page = ResourceLoader.getFrame(2818134);
        CString text = (CString) page.image.getSlot(label + 51);
        ResourceLoader.release(page);
        if (key == 13) {
            leftSlot.setText(text);
            return;
        }
        rightSlot.setText(text);
    }

    /**
     * Rebuilds the board and every seat from the saved match state, so a restored table shows what
     * was on it before.
     */
    public final void showNodeAfterRestore() {
        PanelManager panels = boardPanels;
        panels.setStage((byte)0);
        byte type = GameApp.getInstance().state.session.getGameModel().currentLayer.getKind();
        // In layer kind 0 the board panels are also disabled.
        if (type == 0) {
            panels.setEnabled(false);
        }
        ShuffleState order = ShuffleState.getInstance();
        byte[] ranks = order.board;
        int players = order.boardCount;
        for (int i = 0; i < players; i++) {
            panels.panels[i].setMode(ranks[i]);
            panels.panels[i].updateChild(true); // the board cards dealt, as PanelManager.setStage shows them
        }
        TrackManager tracks = seatPanels;
        byte layerType = GameApp.getInstance().state.session.getGameModel().currentLayer.getKind();
        MatchState2 match = MatchState2.getInstance();
        UnitGroup units = match.table;
        // Layer kinds 0, 1, 2 and 10 only reset the seats in the else branch; every other kind
        // restores chips, the dealer, the blinds, moves and each seat's cards.
        if (layerType != 2 && layerType != 1 && layerType != 0 && layerType != 10) {
            BaseScene local = tracks.getCurrentTrack();
            local.sendMessage(units.getUnit(UnitGroup.maxSlots()).hp); // the player's chips, as ActionState.syncHp shows them
            byte matchPhase = match.phase;
            // Dealer, blinds and moves are restored only while the phase is below 10, and the
            // blinds only in phases 0 to 3.
            if (matchPhase < 10) {
                if (!match.isDone()) {
                    tracks.enableTrack(units.indexOf(match.link)); // the dealer, as PageSetup marks it
                }
                if (matchPhase >= 0 && matchPhase < 4) {
                    Unit source = match.smallBlind; // the blinds: small (type 6) and big (type 7)
                    Unit target = match.bigBlind;
                    tracks.tracks[units.indexOf(source)].requestState(false);
                    tracks.tracks[units.indexOf(target)].requestState(true);
                }
                // Walks forward from the head unit and stops at the unit after match.peekLast(),
                // so each seat that acted up to the last one gets its move shown again.
                Unit end = units.getNext(match.peekLast());
                Unit unit = match.head;
                do {
                    byte index = units.indexOf(unit);
                    ReelState move = unit.getCurrent();
                    if (move.type != -1) {
                        tracks.dispatchEvent(index, unit.state, move);
                    }
                } while ((unit = units.getNext(unit)) != end);
            }
            for (int i = 0; i < tracks.trackCount; i++) {
                byte index = (byte)i;
                Unit unit = units.getUnit(index);
                BaseScene track = tracks.tracks[index];
                // An active seat gets its blink from the first two played cards, and then command
                // 0 or 1 depending on whether its cards were shown; an inactive seat gets command
                // 4.
                if (unit.isActive()) {
                    byte[] coords = unit.playedCards;
                    track.setBlink(coords[0], coords[1]);
                    if (unit.lockedUntilNextRound) { // cards shown (BaseScene.handleCommand 0): shown again
                        track.handleCommand((byte)0, true);
                    } else {
                        if (!unit.isSpecial() && unit.state == 3) {
                            tracks.pauseTrack(index); // beaten at the showdown, not shown: "Mucked", as GameContext.advanceState marks it
                            continue;
                        }
                        track.handleCommand((byte)1, true);
                    }
                } else {
                    track.handleCommand((byte)4, true);
                }
            }
        } else {
            // Every seat is reset with command 4; kind 0 also hides the current track, and kinds 1
            // and 2 mark the dealer again.
            for (int i = 0; i < tracks.trackCount; i++) {
                byte index = (byte)i;
                units.getUnit(index);
                tracks.tracks[index].handleCommand((byte)4, true);
            }
            if (layerType == 0) {
                tracks.getCurrentTrack().setVisible(false);
            }
            if (layerType == 1 || layerType == 2) {
                tracks.enableTrack(units.indexOf(match.link)); // the dealer, as PageSetup marks it
            }
        }
        // The pot display is refreshed last, after all seats are set.
        hud.onSelect();
    }

    /**
     * Lays out all five board panels and every seat track with the background, overlay and frame
     * images, so it must run after restoreState has read them.
     */
    public final void buildBackground() {
        PanelManager panels = boardPanels;
        for (int i = 0; i < 5; i++) {
            panels.configurePanel(backgroundImage, overlayImage, frameImage, i);
        }
        TrackManager tracks = seatPanels;
        for (int i = 0; i < tracks.trackCount; i++) {
            BaseScene track = tracks.tracks[i];
            track.setLayout(backgroundImage, overlayImage, frameImage);
            track.setOverlayLayout(backgroundImage, overlayImage, frameImage);
        }
    }
}
