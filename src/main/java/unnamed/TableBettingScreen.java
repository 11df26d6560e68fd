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
	private FrameTrack track2;
	private SampleCurve pathMotion;

	private TextBlock textLabel;
	private boolean sliding;

	private PlayerStats tableState;
	private MatchState rules;

	private byte phase;
	private byte subPhase;

	public TableBettingScreen(int id, int x) {
		super(11, 1146915);
		GameApp app = GameApp.getInstance();
		this.animator = app.state.effects;
		this.sliding = true;
		app = GameApp.getInstance();
		this.tableState = app.state.playerStats;
		app = GameApp.getInstance();
		this.rules = app.state.settings;
		this.phase = -1;
		this.subPhase = -1;
	}

	public void restoreState() {
		super.restoreState();

		this.track2 = (FrameTrack) this.view.getSlot(10);
		this.pathMotion = SampleCurve.cast(this.view.getSlot(11));
		this.sprite = (Container) this.view.getSlot(7 + 1);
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

		int t = (this.cursorIndex == 0) ? findAffordableBet() : this.cursorIndex;
		MenuLayout.layoutMenuItems(this.track, t);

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
		EffectManager a = GameApp.getInstance().state.effects;
		a.populate(box.image, (byte) 3, 20, 1);
		ResourceLoader.release(box);
	}

	public void onShow() {
		GameScreen.getCommandList().addListener(this.root);

		if (this.sliding) {
			int e = (this.cursorIndex == 0) ? findAffordableBet() : this.cursorIndex;
			this.track.selectIndex(e);
			slideChips(true);
		}

		this.root.requestFocus();
	}

	public void unload() {
		if (this.tween != null) {
			this.animator.clearSlot((byte) 25);
			this.tween = null;
		}

		this.sprite = null;
		this.track2 = null;
		this.pathMotion = null;

		EffectManager o = GameApp.getInstance().state.effects;
		if (o.hasSlot((byte) 3)) {
			o.detach((byte) 3);
			o.clearSlot((byte) 3);
			this.releaseOverlay();
		}

		super.unload();
	}

	public boolean hasKey(int e) {
		boolean handled = false;

		if (this.animator.isAnimating((byte) 25) || this.animator.isActive((byte) 25)) {
			handled = true;
		}

		if(!handled) {
			handled = true;
			GameScene child;

			switch(e) {
			case 5: case 6: case 7:
				child = this.activeCard;
				if(child != null) {
					this.finishCard(e);
				} else {
					switch(e) {
					case 5:
						int row = this.cursorIndex;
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

		if(e == 13) {
			this.finishTurn();
			handled = true;
		}

		if(handled || super.hasKey(e)) {
			return true;
		}

		return false;
	}

	public void onChange(int modelId, int event) {
		super.onChange(modelId, event);

		if(this.activeCard != null && this.activeCard.isReady() && this.activeCard.state == 4) {
			if(!this.activeCard.isPageReady()) {
				this.activeCard.refreshPage();
			}
		}
	}

	public boolean onKeyReleased(int e) {
		boolean handled = false;

		// Disable input during special effects
		if (this.animator.isAnimating((byte) 25)) {
			handled = true;
		}

		if (!handled && e == 16 && this.phase == 8) {
			GameScene scene = this.activeCard;
			if (scene == null) {
				this.pushCard(new ScoreScreen(this, this.leftSlot, this.rightSlot,
						this.cursorIndex, this.tableState.isCurrentLevel(this.cursorIndex)), true);
			} else if (scene.state == 4) {
				this.finishCard(0);
			}
			handled = true;
		}

		if (!handled && !super.onKeyReleased(e)) {
			return false;
		}
		return true;
	}

	public boolean onKeyAction(int e) {
		boolean handled = false;

		switch (e) {
		case 3:
		case 4:
			if (this.phase == 8 && !this.sliding && !this.animator.isAnimating((byte) 25)) {
				if (!this.hasCards()) {
					RadioMenu slider = this.track;
					slider.dispatchEvent(slider, 0xFFFFFF89, e);
					this.root.requestFocus();

					// Slide towards the newly selected row
					this.slideChips(this.cursorIndex > slider.selectedIndex);
					handled = true;
				}
			}
			break;
		}

		if (!handled && !super.onKeyAction(e)) {
			return false;
		}
		return true;
	}

	public void onCardEnter() {
		if (this.phase == 3) {
			this.setPhase((byte) 4);
			this.advancePhase();
		}
	}

	public void startLeave(int layoutId) {
		super.startLeave(layoutId);

		if (layoutId == 28) {
			this.loadOverlay();

			EffectManager a = GameApp.getInstance().state.effects;
			a.addWidgetAt((byte) 3, (byte) 1);
		}
	}

	public boolean isLeaveDone() {
		EffectManager o = GameApp.getInstance().state.effects;
		if (super.isLeaveDone()) {
			if (!o.isAnimating((byte) 3)) {
				return true;
			}
		}
		return false;
	}

	public void refreshCard() {
		this.setTimerEnabled(false);
		super.refreshCard();
	}

	public void closeCard() {
		if (this.subPhase == 30 || this.subPhase == 29) {
			this.advancePhase();
		}

		this.setSubPhase((byte) -1);
		this.setTimerEnabled(true);

		super.closeCard();
	}

	private boolean hasEnoughChips() {
		int p = this.cursorIndex;
		if(this.tableState.isCurrentLevel(p)) {
			PlayerStats o = this.tableState;
			int value = o.score; // remaining chips
			int cost = MatchState.calcScore(p, 2);
			if(value >= cost) {
				return true;
			}
		}
		return false;
	}

	private CString buildChipsText(int l) {
		CString a = new CString(TextEntry.stringToBuffer("[CHIPS]"));
		CString b = (CString) this.view.getSlot(l);
		CString c = new CString(b);
		CString d = new CString(this.tableState.lastGain);
		ArrayUtils.replaceFirst(c, a, d);
		return c;
	}

	private void prepareRound() {
		int row = this.cursorIndex;
		if (this.rules.isPhaseThree()) {
			row = 4;
		}

		this.rules.setValue(row);
		this.rules.level = row;
		this.rules.flagI = 0;

		if (this.rules.isPhaseTwo()) {
			this.rules.flagI = 1;
		}

		this.rules.flagH = 0;

		TurnState3 d = GameApp.getInstance().state.progress;
		PlayerStats c = GameApp.getInstance().state.playerStats;

		boolean bonusActive = GameApp.getInstance().state.settings.isPaused();
		int cost = GameApp.getInstance().state.settings.computeValue();

		d.addCount((byte) 20, 1);
		d.addCount((byte) 22, cost);
		d.addCount((byte) 5, cost / c.score);
		if (bonusActive) {
			d.addCount((byte) 21, 1);
		}

		int value = this.rules.computeValue();
		this.tableState.spend(value);

		if (this.rules.isPhaseTwo()) {
			this.tableState.currentLevel = 6;
		}

		this.hasKey(-74);
	}

	// Search down in terms of stake size
	private int findAffordableBet() {
		int row = this.rules.getValue();
		while(row > 0) {
			PlayerStats c = this.tableState;
			if(c.score < MatchState.calcScore(row, 1)) {
				row--;
				continue; // Skip as your score is lower than the starting bet amount
			}
			break;
		}
		return row;
	}

	private void advancePhase() {
		if (this.phase == 0) {
			boolean t = true;
			OneShotGate v = GameApp.getInstance().state.gates;
			if (v.triggerOnce((byte) 1, this, 22)) {
				this.setSubPhase((byte) 0);
				t = false;
			} else if (v.triggerOnce((byte) 2, this, 22)) {
				this.setSubPhase((byte) 1);
				t = false;
			}
			if (t) {
				this.setPhase((byte) 1);
			}
		}
		if (this.phase == 1) {
			boolean d = false;

			PlayerStats c = this.tableState;
			// Show the message for the last result
			switch (c.state) {
			case 1:
				this.runSubPhase((byte) 5);
				d = true;
				break;
			case 2:
				this.runSubPhase((byte) 4);
				d = true;
				break;
			case 3:
			case 6:
				this.runSubPhase((byte) 2);
				d = true;
				break;
			case 4:
				PlayerStats  c2 = this.tableState;
				if (c2.lastGain > 0) {
					this.runSubPhase((byte) 3);
					d = true;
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

			this.setPhase((byte) 2);

			if (d) {
				return;
			}
		}
		if (this.phase == 2) {
			PlayerStats c = this.tableState;
			c.lastGain = 0;

			boolean t = true;

			PlayerStats c2 = this.tableState;
			switch (c2.state) {
			case 5:
			case 6:
			case 7:
				this.runSubPhase((byte) 6);
				t = false;
				break;
			}

			this.setPhase((byte) 3);

			if (!t) {
				return;
			}
		}
		if (this.phase == 3) {
			boolean t = true;

			if (!this.counter.isDone(false)) {
				this.counter.refresh(false);
				this.tableState.previousScore = -1;
				t = false;
			}

			if (t) {
				this.setPhase((byte) 4);
			} else {
				this.leftSlot.setVariant(0);
			}
		}
		if (this.phase == 4) {
			this.leftSlot.setVariant(5);

			boolean d = true;

			TurnState3 d2 = GameApp.getInstance().state.progress;

			// Check for any pending flag
			boolean t = false;
			for (int i = 0; i < 16; i++) {
				byte p = (byte) i;
				if (d2.done[p]) {
					t = true;
					break;
				}
			}

			// Start popup messages
			if (t) {
				for (int i = 0; i < 16; i++) {
					byte p = (byte) i;
					boolean found = d2.done[p];
					if (found) {
						if (!TurnState3.isFrozen()) {
							d2.flags[p] = true;
						}
					}
					d2.done[p] = false;
					if (found) {
						this.runSubPhase((byte) (12 + i));
						d = false;
						break;
					}
				}
			}

			if (d) {
				this.setPhase((byte) 5);
			}
		}
		if (this.phase == 5) {
			boolean d = true;

			for (int i = 1; i < 5; i++) {
				byte p = (byte) i;
				PlayerStats c = this.tableState;
				boolean found = false;
				if (!c.unlocked[p]) {
					// Make sure that you can afford to play in it
					if (c.score >= MatchState.calcScore(p, 1)) {
						c.unlocked[p] = true;
						found = true;
					}
				}
				if (found) {
					this.runSubPhase((byte) (7 + p));
					d = false;
					break;
				}
			}

			if (d) {
				this.setPhase((byte) 6);
			}
		}
		if (this.phase == 6) {
			boolean d = true;
			PlayerStats c = this.tableState;
			if (c.currentLevel != 6) {
				OneShotGate gates = GameApp.getInstance().state.gates;
				if (gates.triggerOnce((byte) 0, this, 22)) {
					this.setSubPhase((byte) 28);
					d = false;
				}
			}

			if (d) {
				this.setPhase((byte) 7);
			}
		}
		if (this.phase == 7) {
			boolean d = true;

			PlayerStats c = this.tableState;
			MatchState c2 = GameApp.getInstance().state.settings;
			boolean event = c.lastTier != -1 && c.score >= MatchState.calcScore(c2.getValue(), 0);

			if (event) {
				this.runSubPhase((byte) 29);
				d = false;
			} else if (this.tableState.bonusActive) {
				this.runSubPhase((byte) 30);
				d = false;
			}

			this.setPhase((byte) 8);

			if (!d) {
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
		this.cursorIndex = this.track.selectedIndex;
		this.setButtonsEnabled(false);

		CString a = (CString) this.view.getSlot(5);
		int score = MatchState.calcScore(this.cursorIndex, 1);
		a = new CString(a);
		a.copyFrom(TextEntry.stringToBuffer(" : "));
		a.copyFrom(new CString(score));
		TextBlock text = (TextBlock) this.view.getSlot(4);
		text.setText(a);
		SpriteFrame frame = ResourceLoader.getFrame(3014748);
		GameStateScreen r = frame.image;

		RenderDelegate d;
		if (this.tableState.canAfford(this.cursorIndex)) {
			d = (RenderDelegate) r.getSlot(4);
			if (this.hasEnoughChips()) {
				text.setPosition(text.posX, (short)0);
			} else {
				// Center the text vertically in its parent
				text.setPosition(text.posX, (short)(text.parent.height/2 - text.height/2));
			}
		} else {
			d = (RenderDelegate) r.getSlot(2);
			text.setPosition(text.posX, (short)0);
		}
		text.setFont(d);
		ResourceLoader.release(frame);

		if (this.tableState.canAfford(this.cursorIndex)) {
			if (this.hasEnoughChips()) {
				CString b = (CString) this.view.getSlot(25);
				a = new CString(b);
				a.copyFrom(TextEntry.stringToBuffer(" : "));
				a.copyFrom(new CString(MatchState.calcScore(this.cursorIndex, 2)));
			} else {
				CString b = (CString) this.view.getSlot(31);
				a = new CString(b);

			}
		} else {
			PlayerStats c = this.tableState;
			CString b;
			if (c.unlocked[this.cursorIndex]) {
				b = (CString) this.view.getSlot(27);
			} else {
				b = (CString) this.view.getSlot(26);
			}
			a = new CString(b);
		}
		TextBlock text2 = (TextBlock) this.view.getSlot(6);
		text2.setText(a);

		int t;
		if (this.tableState.canAfford(this.cursorIndex)) {
			a = (CString) this.view.getSlot(30);
			t = 5;
		} else {
			a = (CString) this.view.getSlot(31);
			t = 0;
		}
		this.leftSlot.dispatchAction(new CString(a));
		this.leftSlot.setVariant(t);
	}

	private void setButtonsEnabled(boolean sign) {
		AnimatedSprite transition = (AnimatedSprite) this.view.getSlot(7 + 5);
		AnimatedSprite prompt = (AnimatedSprite) this.view.getSlot(7 + 6);

		if (this.tableState.unlocked[this.cursorIndex]) {
			transition.setVisible(false);
			prompt.setVisible(sign && this.hasEnoughChips());
		} else {
			transition.setVisible(sign);
			prompt.setVisible(false);
		}
	}

	private void slideChips(boolean down) {
		int dist = 1;

		if (this.sliding) {
			dist = MathUtil.min(4 - this.track.selectedIndex, 2);
		}

		if (sliding) {
			this.sprite.setPosition((short) (this.sprite.posX - (dist + this.track.selectedIndex) * 320), this.sprite.posY);
		}

		if (dist <= 0 || !this.sliding && this.cursorIndex == this.track.selectedIndex) {
			this.layoutBetText();
			this.finishTurn();
			return;
		}

		// Initialize slide animation
		int p = 0;
		int a2 = this.sprite.posX;
		int b = 320 * dist;
		int c = 20;
		int[][] points = new int[6][2];
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < points[i].length; j++) {
				points[i][j] = this.sprite.posY;
			}
		}
		points[0][p] = a2;
		points[1][p] = a2 + (((down) ? -1 : 1) * c);
		points[2][p] = a2;
		points[3][p] = a2 + (((down) ? 1 : -1) * b);
		points[4][p] = a2 + (((down) ? 1 : -1) * (b + c));
		points[5][p] = a2 + (((down) ? 1 : -1) * b);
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
		this.tween.addRange(this.track2, 0, 1050);
		this.animator.moveTo((byte) 25, (byte) 1, 13);
		this.layoutBetText();
	}

	private void finishTurn() {
		this.track.upButton.setActive(false);
		this.track.downButton.setActive(false);
		this.track.dispatchEvent(this.track, 0xFFFFFF80, 1);

		// Check whether the root is attached to the application
		Widget widget;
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
		boolean t = true;

		this.setSubPhase(subPhase);

		// Pop up any matching messages...
		switch (this.subPhase) {
		case 0:
			AudioSettings b = GameApp.getInstance().state.options;
			if (b.enabled) {
				this.pushCard(new EffectSprite(this, this.leftSlot, this.rightSlot, (byte)1, 22), false);
			} else {
				t = false;
			}
			break;

		case 1:
			AudioSettings b2 = GameApp.getInstance().state.options;
			if (b2.enabled) {
				this.pushCard(new BoardPanel(this, this.leftSlot, this.rightSlot, (byte) 1), false);
			} else {
				t = false;
			}
			break;

		case 2:
			CString a = (CString) this.view.getSlot(24);
			this.openKeyedCard(new CString(a), 22);
			break;

		case 3:
			int big = 20;
			if (this.rules.isPhaseTwo()) {
				big = 21;
			}
			CString b3 = this.buildChipsText(big);
			this.openKeyedCard(b3, 22);
			break;

		case 4:
			CString b4 = this.buildChipsText(23);
			this.openKeyedCard(b4, 22);
			break;

		case 5:
			CString a2 = this.buildChipsText(22);
			this.openKeyedCard(a2, 22);
			break;

		case 6:
			a = (CString) this.view.getSlot(29);
			this.openKeyedCard(new CString(a), 22);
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
			this.pushCard(new EffectTask(this, this.leftSlot, this.rightSlot, (byte) (this.subPhase - 12), true, 22), false);
			break;

		case 28:
			AudioSettings b5 = GameApp.getInstance().state.options;
			if (b5.enabled) {
				this.pushCard(new EffectSprite(this, this.leftSlot, this.rightSlot, (byte)0, 22), false);
			} else {
				t = false;
			}
			break;

		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			this.pushCard(new BonusPanel(this, this.leftSlot, this.rightSlot, subPhase - 7), false);
			break;

		case 29:
			int i = this.tableState.lastTier;
			CString a3 = (CString) this.view.getSlot(14 + i - 18);
			CString b6 = (CString) this.view.getSlot(19);
			CString c = new CString(b6);
			ArrayUtils.replaceFirst(c, new CString(TextEntry.stringToBuffer("[OPPONENT]")), a3);

			b6 = new CString(MatchState.calcScore(this.rules.getValue(), 0));
			ArrayUtils.replaceFirst(c, new CString(TextEntry.stringToBuffer("[CHIPS]")), b6);

			this.transitionTo(14, 16, c, false);
			break;

		case 30:
			a = (CString) this.view.getSlot(18);
			this.transitionTo(18, 20, a, false);
			break;

		default:
			break;
		}

		return t;
	}

	private void setPhase(byte state) {
		this.phase = state;
		GameApp.getInstance().state.turnState.phase = this.phase;
	}

	private void setSubPhase(byte state) {
		this.subPhase = state;
		GameApp.getInstance().state.turnState.subPhase = this.subPhase;
	}
}
