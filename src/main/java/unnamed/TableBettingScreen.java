/*
 * Runs a betting screen where the player picks a stake row on a track, a chip sprite slides 320
 * pixels per row, and a result-and-unlock message sequence follows each round. restoreState
 * fetches view slots and registers the slide dispatcher as effect slot 25. initScreen restores
 * phase and subPhase from the shared turn state, picks a row and shades the rows that cannot be
 * afforded. onShow starts the first slide, and finishTurn ends each slide, then reopens a pending
 * message or runs advancePhase. advancePhase steps phases 0 to 8 and stops whenever a message card
 * opens; closing cards or key 23 resumes it, and phase 8 accepts stake choices through hasKey and
 * prepareRound.
 */
package unnamed;

import ca.lanredex.flight.AnimatedSprite;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.FrameTrack;
import ca.lanredex.flight.GameScreen;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.MathUtil;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.RangedDispatcher;
import ca.lanredex.flight.RenderDelegate;
import ca.lanredex.flight.SampleCurve;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.TextEntry;
import ca.lanredex.flight.TileSprite;
import ca.lanredex.flight.Widget;

public final class TableBettingScreen extends PlaybackPanel {
	private EffectManager animator;
	private Container sprite;
	private RangedDispatcher tween;
	private FrameTrack slideTrack;
	private SampleCurve pathMotion;

	private TextBlock textLabel;
	private boolean sliding;

	private PlayerStats tableState;
	private MatchState rules;

	private byte phase;
	private byte subPhase;

	public TableBettingScreen(int slotIndex, int resourceId) {
		super(11, 1146915);
		GameApp app = GameApp.getInstance();
		this.animator = app.state.effects;
		// Set so that the first onShow after construction runs the entry slide.
		this.sliding = true;
		app = GameApp.getInstance();
		this.tableState = app.state.playerStats;
		app = GameApp.getInstance();
		this.rules = app.state.settings;
		// -1 means no phase yet; initScreen replaces both values with those stored in the shared
		// turn state.
		this.phase = -1;
		this.subPhase = -1;
	}

	public void restoreState() {
		super.restoreState();

		this.slideTrack = (FrameTrack) this.view.getSlot(10);
		this.pathMotion = SampleCurve.cast(this.view.getSlot(11));
		this.sprite = (Container) this.view.getSlot(7 + 1);
		// The 1050 duration given to slot 25 matches the last sample time that slideChips writes
		// into the curve.
		this.tween = new RangedDispatcher(1);

		this.animator.put((byte) 25, this.tween, 1050);
		this.textLabel = (TextBlock) this.view.getSlot(7);
		// the chip counter runs on the chips line
		this.counter = new CounterPanel();
		this.counter.controller = new PanelHandler(this.textLabel);
	}

	public void initScreen() {
		super.initScreen();

		this.sliding = true;
		this.phase = GameApp.getInstance().state.turnState.phase;
		this.subPhase = GameApp.getInstance().state.turnState.subPhase;

		// A cursorIndex of 0 is treated as no saved choice, so the highest affordable stake is
		// picked instead.
		int selected = (this.cursorIndex == 0) ? findAffordableBet() : this.cursorIndex;
		MenuLayout.layoutMenuItems(this.track, selected);

		this.layoutBetText();
		this.counter.showValue();

		// Cover the rows starting at the first one that cannot be afforded
		int unlockCount = 6;
		for (int row = 0; row < 5; row++) {
			if (!this.tableState.canAfford(row)) {
				unlockCount = row;
				break;
			}
		}
		if (unlockCount != 6) {
			TileSprite shadow = (TileSprite) this.view.getSlot(7 + 2);
			shadow.setPosition((short) (unlockCount * 320), shadow.posY);
			shadow.setSize((short) (this.sprite.width - unlockCount * 320), shadow.height);
			shadow.setVisible(true);
		}

		SpriteFrame box = ResourceLoader.getFrame(1081377);
		EffectManager effects = GameApp.getInstance().state.effects;
		// Effect slot 3 filled here is detached and cleared again in unload.
		effects.populate(box.image, (byte) 3, 20, 1);
		ResourceLoader.release(box);
	}

	public void onShow() {
		GameScreen.getCommandList().addListener(this.root);

		if (this.sliding) {
			int row = (this.cursorIndex == 0) ? findAffordableBet() : this.cursorIndex;
			this.track.selectIndex(row);
			slideChips(true);
		}

		this.root.requestFocus();
	}

	public void unload() {
		// Slot 25 is cleared only while the dispatcher exists, so a second unload skips it.
		if (this.tween != null) {
			this.animator.clearSlot((byte) 25);
			this.tween = null;
		}

		this.sprite = null;
		this.slideTrack = null;
		this.pathMotion = null;

		EffectManager effects = GameApp.getInstance().state.effects;
		if (effects.hasSlot((byte) 3)) {
			effects.detach((byte) 3);
			effects.clearSlot((byte) 3);
			this.releaseOverlay();
		}

		super.unload();
	}

	public boolean hasKey(int key) {
		boolean handled = false;

		// While slot 25 animates or is active, every key is swallowed, but key 13 below still
		// finishes the turn.
		if (this.animator.isAnimating((byte) 25) || this.animator.isActive((byte) 25)) {
			handled = true;
		}

		if(!handled) {
			handled = true;
			GameScene card;

			switch(key) {
			// Keys 5 to 7 close an open card with the same key; with no card they act as stake
			// choices.
			case 5: case 6: case 7:
				card = this.activeCard;
				if(card != null) {
					this.finishCard(key);
				} else {
					switch(key) {
					case 5:
						int row = this.cursorIndex;
						// Only an affordable row in phase 8 can be chosen.
						if (this.tableState.canAfford(row) && this.phase == 8) {
							if (this.hasEnoughChips()) {
								this.transitionTo(6, 7, 12, true, 19);
							} else {
								// Skip straight on if the player can't afford another chip
								this.hasKey(7);
							}
						}
						break;
					case 6:
						this.rules.setState(2);
						this.prepareRound();
						break;
					case 7:
						this.rules.setState(1);
						this.prepareRound();
						break;
					}
				}
				break;
			case 15:
				this.rules.setState(0);
				this.prepareRound();
				break;
			case 17:
				this.tableState.lastTier = -1;
				break;
			case 19:
				this.rules.setState(3);
				this.prepareRound();
				break;
			case 21:
				this.tableState.bonusActive = false;
				break;
			case 22:
				// Message cards opened by runSubPhase carry key 22; closing them with 23 leads to
				// the case below, which resumes the phase sequence.
				this.finishCard(23);
				break;
			case 23:
				this.advancePhase();
				break;
			case 24:
				this.finishCard(0);
				break;
			default:
				handled = false;
			}
		}

		// Checked outside the lock above, so this key ends a slide even mid-animation.
		if(key == 13) {
			this.finishTurn();
			handled = true;
		}

		if(handled || super.hasKey(key)) {
			return true;
		}

		return false;
	}

	public void onChange(int modelId, int event) {
		super.onChange(modelId, event);

		// A ready card in state 4 gets its page rebuilt on any model change until the page reports
		// ready.
		if(this.activeCard != null && this.activeCard.isReady() && this.activeCard.state == 4) {
			if(!this.activeCard.isPageReady()) {
				this.activeCard.refreshPage();
			}
		}
	}

	public boolean onKeyReleased(int key) {
		boolean handled = false;

		// Disable input during special effects
		if (this.animator.isAnimating((byte) 25)) {
			handled = true;
		}

		// In phase 8, key 16 toggles the score card: it opens one when none is shown and closes
		// one in state 4.
		if (!handled && key == 16 && this.phase == 8) {
			GameScene card = this.activeCard;
			if (card == null) {
				this.pushCard(new ScoreScreen(this, this.leftSlot, this.rightSlot,
						this.cursorIndex, this.tableState.isCurrentLevel(this.cursorIndex)), true);
			} else if (card.state == 4) {
				this.finishCard(0);
			}
			handled = true;
		}

		if (!handled && !super.onKeyReleased(key)) {
			return false;
		}
		return true;
	}

	public boolean onKeyAction(int key) {
		boolean handled = false;

		switch (key) {
		case 3:
		case 4:
			// Row changes are accepted only in phase 8 after the entry slide, with no slide
			// running and no card open.
			if (this.phase == 8 && !this.sliding && !this.animator.isAnimating((byte) 25)) {
				if (!this.hasCards()) {
					RadioMenu slider = this.track;
					// This moves the track selection while cursorIndex still holds the old row, so
					// the comparison below gives the slide direction.
					slider.dispatchEvent(slider, 0xFFFFFF89, key);
					this.root.requestFocus();

					// Slide towards the newly selected row
					this.slideChips(this.cursorIndex > slider.selectedIndex);
					handled = true;
				}
			}
			break;
		}

		if (!handled && !super.onKeyAction(key)) {
			return false;
		}
		return true;
	}

	public void onCardEnter() {
		// Entering a card while the counter runs skips phase 3 and continues from phase 4.
		if (this.phase == 3) {
			this.setPhase((byte) 4);
			this.advancePhase();
		}
	}

	public void startLeave(int layoutId) {
		super.startLeave(layoutId);

		// Only layout 28 adds the overlay widget, and isLeaveDone then waits for slot 3 to stop
		// animating.
		if (layoutId == 28) {
			this.loadOverlay();

			EffectManager effects = GameApp.getInstance().state.effects;
			effects.addWidgetAt((byte) 3, (byte) 1);
		}
	}

	public boolean isLeaveDone() {
		EffectManager effects = GameApp.getInstance().state.effects;
		if (super.isLeaveDone()) {
			if (!effects.isAnimating((byte) 3)) {
				return true;
			}
		}
		return false;
	}

	public void refreshCard() {
		// The chip counter line is hidden while a card is open; closeCard shows it again.
		this.setTimerEnabled(false);
		super.refreshCard();
	}

	public void closeCard() {
		// Messages 29 and 30 are opened with transitionTo instead of key 22, so the sequence is
		// resumed here; phase is already 8 at that point.
		if (this.subPhase == 30 || this.subPhase == 29) {
			this.advancePhase();
		}

		this.setSubPhase((byte) -1);
		this.setTimerEnabled(true);

		super.closeCard();
	}

	private boolean hasEnoughChips() {
		int row = this.cursorIndex;
		// Only the row equal to the current level is checked, against the calcScore tier 2 cost.
		if(this.tableState.isCurrentLevel(row)) {
			PlayerStats stats = this.tableState;
			int value = stats.score; // remaining chips
			int cost = MatchState.calcScore(row, 2);
			if(value >= cost) {
				return true;
			}
		}
		return false;
	}

	private CString buildChipsText(int slot) {
		CString placeholder = new CString(TextEntry.stringToBuffer("[CHIPS]"));
		CString template = (CString) this.view.getSlot(slot);
		CString text = new CString(template);
		CString chips = new CString(this.tableState.lastGain);
		// Only the first [CHIPS] in the copied template is replaced by the last gain.
		ArrayUtils.replaceFirst(text, placeholder, chips);
		return text;
	}

	private void prepareRound() {
		int row = this.cursorIndex;
		// Phase three always plays row 4, whatever is selected.
		if (this.rules.isPhaseThree()) {
			row = 4;
		}

		this.rules.setValue(row);
		this.rules.level = row;
		this.rules.tableNumber = 0;

		if (this.rules.isPhaseTwo()) {
			this.rules.tableNumber = 1;
		}

		this.rules.blindLevel = 0;

		TurnState3 progress = GameApp.getInstance().state.progress;
		PlayerStats stats = GameApp.getInstance().state.playerStats;

		boolean bonusActive = GameApp.getInstance().state.settings.isPaused();
		int cost = GameApp.getInstance().state.settings.computeValue();

		progress.addCount((byte) 20, 1);
		progress.addCount((byte) 22, cost);
		// Integer division: a cost of 300 against a score of 1000 adds 0.
		progress.addCount((byte) 5, cost / stats.score);
		if (bonusActive) {
			progress.addCount((byte) 21, 1);
		}

		int value = this.rules.computeValue();
		// The stake is spent after the counters are updated, so the ratio above uses the score
		// before spending.
		this.tableState.spend(value);

		if (this.rules.isPhaseTwo()) {
			this.tableState.currentLevel = 6;
		}

		// Key -74 hits no case here, so it is passed on to the parent handler.
		this.hasKey(-74);
	}

	// Search down in terms of stake size
	private int findAffordableBet() {
		// Starts at the stored stake row and walks down until the score covers that row's tier 1
		// cost. With a stored row 3 that fails and a row 2 that passes, the result is 2. Row 0 is
		// returned without a check.
		int row = this.rules.getValue();
		while(row > 0) {
			PlayerStats stats = this.tableState;
			if(stats.score < MatchState.calcScore(row, 1)) {
				row--;
				continue; // Skip as your score is lower than the starting bet amount
			}
			break;
		}
		return row;
	}

	private void advancePhase() {
		// Phases are chained: each block may move to the next phase and fall into the following
		// block in the same call. Phase 0 stays unchanged when a gate fires, so the gates are
		// checked again on the next call.
		if (this.phase == 0) {
			boolean next = true;
			OneShotGate gates = GameApp.getInstance().state.gates;
			if (gates.triggerOnce((byte) 1, this, 22)) {
				this.setSubPhase((byte) 0);
				next = false;
			} else if (gates.triggerOnce((byte) 2, this, 22)) {
				this.setSubPhase((byte) 1);
				next = false;
			}
			if (next) {
				this.setPhase((byte) 1);
			}
		}
		if (this.phase == 1) {
			boolean shown = false;

			PlayerStats stats = this.tableState;
			// Show the message for the last result
			switch (stats.state) {
			case 1:
				this.runSubPhase((byte) 5);
				shown = true;
				break;
			case 2:
				this.runSubPhase((byte) 4);
				shown = true;
				break;
			case 3:
			case 6:
				this.runSubPhase((byte) 2);
				shown = true;
				break;
			case 4:
				if (this.tableState.lastGain > 0) {
					this.runSubPhase((byte) 3);
					shown = true;
				}
				this.clearResults();
				break;
			case 7:
				this.clearResults();
				break;
			case 0:
			case 5:
			default:
				break;
			}

			// Phase 2 is set before returning, so resuming after the message skips the result
			// step.
			this.setPhase((byte) 2);

			if (shown) {
				return;
			}
		}
		if (this.phase == 2) {
			// Cleared only after any phase 1 message has been built from it.
			this.tableState.lastGain = 0;

			boolean next = true;

			switch (this.tableState.state) {
			case 5:
			case 6:
			case 7:
				this.runSubPhase((byte) 6);
				next = false;
				break;
			}

			this.setPhase((byte) 3);

			if (!next) {
				return;
			}
		}
		if (this.phase == 3) {
			boolean next = true;

			// Phase stays 3 until the counter finishes or onCardEnter moves on.
			if (!this.counter.isDone(false)) {
				this.counter.refresh(false);
				this.tableState.previousScore = -1;
				next = false;
			}

			if (next) {
				this.setPhase((byte) 4);
			} else {
				this.leftSlot.setCommand(0);
			}
		}
		if (this.phase == 4) {
			this.leftSlot.setCommand(5);

			boolean next = true;

			TurnState3 progress = GameApp.getInstance().state.progress;

			// Check for any pending flag
			boolean pending = false;
			// Only the first 16 progress ids are scanned.
			for (int i = 0; i < 16; i++) {
				byte id = (byte) i;
				if (progress.done[id]) {
					pending = true;
					break;
				}
			}

			// Start popup messages
			if (pending) {
				// Only the first set flag is handled in each call; it is marked unless frozen,
				// cleared and shown as message 12 plus its id, and later calls handle the rest
				// while phase stays 4.
				for (int i = 0; i < 16; i++) {
					byte id = (byte) i;
					boolean found = progress.done[id];
					if (found) {
						if (!TurnState3.isFrozen()) {
							progress.flags[id] = true;
						}
					}
					progress.done[id] = false;
					if (found) {
						this.runSubPhase((byte) (12 + i));
						next = false;
						break;
					}
				}
			}

			if (next) {
				this.setPhase((byte) 5);
			}
		}
		if (this.phase == 5) {
			boolean next = true;

			// Rows 1 to 4 are checked; the first newly affordable row is unlocked and announced as
			// message 8 to 11, one per call.
			for (int i = 1; i < 5; i++) {
				byte row = (byte) i;
				PlayerStats stats = this.tableState;
				boolean found = false;
				if (!stats.unlocked[row]) {
					// Make sure that you can afford to play in it
					if (stats.score >= MatchState.calcScore(row, 1)) {
						stats.unlocked[row] = true;
						found = true;
					}
				}
				if (found) {
					this.runSubPhase((byte) (7 + row));
					next = false;
					break;
				}
			}

			if (next) {
				this.setPhase((byte) 6);
			}
		}
		if (this.phase == 6) {
			boolean next = true;
			PlayerStats stats = this.tableState;
			if (stats.currentLevel != 6) {
				OneShotGate gates = GameApp.getInstance().state.gates;
				if (gates.triggerOnce((byte) 0, this, 22)) {
					this.setSubPhase((byte) 28);
					next = false;
				}
			}

			if (next) {
				this.setPhase((byte) 7);
			}
		}
		if (this.phase == 7) {
			boolean next = true;

			PlayerStats stats = this.tableState;
			MatchState match = GameApp.getInstance().state.settings;
			// Needs a recorded tier and a score that reaches the tier 0 cost of the stored stake
			// row.
			boolean event = stats.lastTier != -1 && stats.score >= MatchState.calcScore(match.getValue(), 0);

			if (event) {
				this.runSubPhase((byte) 29);
				next = false;
			} else if (this.tableState.bonusActive) {
				this.runSubPhase((byte) 30);
				next = false;
			}

			// Phase 8 is set before returning, so closeCard's resume reaches only the reset below.
			this.setPhase((byte) 8);

			if (!next) {
				return;
			}
		}
		if (this.phase == 8) {
			this.tableState.state = 0;
			GameApp.getInstance().state.turnState.reset();
		}
	}

	private void clearResults() {
		GameApp.getInstance().state.progress.updateState();
		PlayerStats.awardInitial();
	}

	private void layoutBetText() {
		// Syncs cursorIndex from the track; every label below depends on it.
		this.cursorIndex = this.track.selectedIndex;
		this.setButtonsEnabled(false);

		CString label = (CString) this.view.getSlot(5);
		int score = MatchState.calcScore(this.cursorIndex, 1);
		label = new CString(label);
		label.append(TextEntry.stringToBuffer(" : "));
		label.append(new CString(score));
		TextBlock text = (TextBlock) this.view.getSlot(4);
		text.setText(label);
		SpriteFrame frame = ResourceLoader.getFrame(3014748);
		GameStateScreen fonts = frame.image;

		RenderDelegate font;
		if (this.tableState.canAfford(this.cursorIndex)) {
			font = (RenderDelegate) fonts.getSlot(4);
			if (this.hasEnoughChips()) {
				// For an affordable row with no second chip line the text is centred: parent
				// height 40 and text height 16 give y 12.
				text.setPosition(text.posX, (short)0);
			} else {
				// Center the text vertically in its parent
				text.setPosition(text.posX, (short)(text.parent.height/2 - text.height/2));
			}
		} else {
			font = (RenderDelegate) fonts.getSlot(2);
			text.setPosition(text.posX, (short)0);
		}
		text.setFont(font);
		ResourceLoader.release(frame);

		if (this.tableState.canAfford(this.cursorIndex)) {
			if (this.hasEnoughChips()) {
				CString template = (CString) this.view.getSlot(25);
				label = new CString(template);
				label.append(TextEntry.stringToBuffer(" : "));
				label.append(new CString(MatchState.calcScore(this.cursorIndex, 2)));
			} else {
				CString template = (CString) this.view.getSlot(31);
				label = new CString(template);

			}
		} else {
			PlayerStats c = this.tableState;
			CString template;
			if (c.unlocked[this.cursorIndex]) {
				template = (CString) this.view.getSlot(27);
			} else {
				template = (CString) this.view.getSlot(26);
			}
			label = new CString(template);
		}
		TextBlock infoText = (TextBlock) this.view.getSlot(6);
		infoText.setText(label);

		int variant;
		if (this.tableState.canAfford(this.cursorIndex)) {
			label = (CString) this.view.getSlot(30);
			variant = 5;
		} else {
			label = (CString) this.view.getSlot(31);
			variant = 0;
		}
		this.leftSlot.setText(new CString(label));
		this.leftSlot.setCommand(variant);
	}

	/**
	 * Locked rows show only the transition sprite; unlocked rows show the prompt only when enabled
	 * and the row has enough chips.
	 */
	private void setButtonsEnabled(boolean enabled) {
		AnimatedSprite transition = (AnimatedSprite) this.view.getSlot(7 + 5);
		AnimatedSprite prompt = (AnimatedSprite) this.view.getSlot(7 + 6);

		if (this.tableState.unlocked[this.cursorIndex]) {
			transition.setVisible(false);
			prompt.setVisible(enabled && this.hasEnoughChips());
		} else {
			transition.setVisible(enabled);
			prompt.setVisible(false);
		}
	}

	private void slideChips(boolean down) {
		int dist = 1;

		if (this.sliding) {
			// On entry the slide covers up to two rows, clamped at row 4. Selecting row 1 gives 2,
			// so the sprite first jumps left by 960 and then animates right by 640, ending at
			// -320. Row 4 gives 0 and no animation.
			dist = MathUtil.min(4 - this.track.selectedIndex, 2);
		}

		if (sliding) {
			this.sprite.setPosition((short) (this.sprite.posX - (dist + this.track.selectedIndex) * 320), this.sprite.posY);
		}

		// A later slide with no change in selection also skips the animation.
		if (dist <= 0 || !this.sliding && this.cursorIndex == this.track.selectedIndex) {
			this.layoutBetText();
			this.finishTurn();
			return;
		}

		// Initialize slide animation
		int axis = 0;
		int x = this.sprite.posX;
		int distance = 320 * dist;
		int overshoot = 20;
		// Six samples: start, a 20 pixel wind-up against the travel direction, back to start, the
		// full travel, a 20 pixel overshoot, then settle. From x -320 moving up they are -320,
		// -300, -320, -640, -660, -640.
		int[][] points = new int[6][2];
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < points[i].length; j++) {
				// Every coordinate starts at posY, and then only the x coordinate of each sample
				// is overwritten.
				points[i][j] = this.sprite.posY;
			}
		}
		points[0][axis] = x;
		points[1][axis] = x + (((down) ? -1 : 1) * overshoot);
		points[2][axis] = x;
		points[3][axis] = x + (((down) ? 1 : -1) * distance);
		points[4][axis] = x + (((down) ? 1 : -1) * (distance + overshoot));
		points[5][axis] = x + (((down) ? 1 : -1) * distance);
		this.pathMotion.setSample(0, 0, points[0]);
		this.pathMotion.setSample(1, 200, points[1]);
		this.pathMotion.setSample(2, 400, points[2]);
		this.pathMotion.setSample(3, 650, points[3]);
		this.pathMotion.setSample(4, 850, points[4]);
		this.pathMotion.setSample(5, 1050, points[5]);

		// Begin slide animation
		for (int i = 0; i < 6; i++) {
			points[i] = null;
		}
		this.tween.clearListeners();
		this.tween.addRange(this.slideTrack, 0, 1050);
		this.animator.moveTo((byte) 25, (byte) 1, 13);
		this.layoutBetText();
	}

	private void finishTurn() {
		this.track.upButton.setActive(false);
		this.track.downButton.setActive(false);
		this.track.dispatchEvent(this.track, 0xFFFFFF80, 1);

		// Check whether the root is attached to the application
		Widget widget;
		// Walks the parent chain; focus is requested only when the root reaches the application.
		for (widget = this.root; widget != GameApp.getInstance(); widget = widget.parent) {
			if (widget.parent == null) {
				widget = null;
				break;
			}
		}
		boolean layout = (widget != null);
		if (layout) {
			this.root.requestFocus();
		}

		this.animator.reattach((byte) 25);

		this.setButtonsEnabled(true);

		// Finish sliding sequence
		if (this.sliding) {
			this.sliding = false;

			boolean hasActiveEffect = true;

			// Reopen the pending message, if any
			if (this.subPhase != -1) {
				// runSubPhase returns false only when messages 0, 1 or 28 are disabled in the
				// options; in that case the phase sequence runs instead.
				if (this.runSubPhase(this.subPhase)) {
					hasActiveEffect = false;
				}
			}

			// Otherwise start the phase sequence
			if (hasActiveEffect) {
				this.advancePhase();
			}
		}
	}

	private void setTimerEnabled(boolean enabled) {
		this.textLabel.setVisible(enabled);
	}

	private boolean runSubPhase(byte subPhase) {
		boolean shown = true;

		// Stored first so that finishTurn can reopen the same message after the screen is rebuilt.
		this.setSubPhase(subPhase);

		// Pop up any matching messages...
		switch (this.subPhase) {
		case 0:
			if (GameApp.getInstance().state.options.enabled) {
				this.pushCard(new EffectSprite(this, this.leftSlot, this.rightSlot, (byte)1, 22), false);
			} else {
				shown = false;
			}
			break;

		case 1:
			if (GameApp.getInstance().state.options.enabled) {
				this.pushCard(new BoardPanel(this, this.leftSlot, this.rightSlot, (byte) 1), false);
			} else {
				shown = false;
			}
			break;

		case 2:
			CString text = (CString) this.view.getSlot(24);
			this.openKeyedCard(new CString(text), 22);
			break;

		case 3:
			int big = 20;
			if (this.rules.isPhaseTwo()) {
				big = 21;
			}
			this.openKeyedCard(this.buildChipsText(big), 22);
			break;

		case 4:
			this.openKeyedCard(this.buildChipsText(23), 22);
			break;

		case 5:
			this.openKeyedCard(this.buildChipsText(22), 22);
			break;

		case 6:
			text = (CString) this.view.getSlot(29);
			this.openKeyedCard(new CString(text), 22);
			break;

		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
			// Ids 12 to 27 map to progress ids 0 to 15, matching the flag scan in phase 4.
			this.pushCard(new EffectTask(this, this.leftSlot, this.rightSlot, (byte) (this.subPhase - 12), true, 22), false);
			break;

		case 28:
			if (GameApp.getInstance().state.options.enabled) {
				this.pushCard(new EffectSprite(this, this.leftSlot, this.rightSlot, (byte)0, 22), false);
			} else {
				shown = false;
			}
			break;

		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			// Messages 7 to 11 map to bonus panel indexes 0 to 4; phase 5 uses 1 to 4.
			this.pushCard(new BonusPanel(this, this.leftSlot, this.rightSlot, subPhase - 7), false);
			break;

		case 29:
			int tier = this.tableState.lastTier;
			// The text slot is the last tier minus 4.
			CString opponent = (CString) this.view.getSlot(14 + tier - 18);
			CString part = (CString) this.view.getSlot(19);
			CString message = new CString(part);
			ArrayUtils.replaceFirst(message, new CString(TextEntry.stringToBuffer("[OPPONENT]")), opponent);

			part = new CString(MatchState.calcScore(this.rules.getValue(), 0));
			ArrayUtils.replaceFirst(message, new CString(TextEntry.stringToBuffer("[CHIPS]")), part);

			this.transitionTo(14, 16, message, false);
			break;

		case 30:
			text = (CString) this.view.getSlot(18);
			this.transitionTo(18, 20, text, false);
			break;

		default:
			break;
		}

		return shown;
	}

	private void setPhase(byte state) {
		this.phase = state;
		// Mirrored into the shared turn state so initScreen can restore the phase after the screen
		// is recreated.
		GameApp.getInstance().state.turnState.phase = this.phase;
	}

	private void setSubPhase(byte state) {
		this.subPhase = state;
		GameApp.getInstance().state.turnState.subPhase = this.subPhase;
	}
}
