/*
 * Shows a list of label-and-percentage rows and rebuilds them when the track selection changes.
 * restoreState must run first, since it fetches the list that initScreen and accept use. Both of
 * those then call setLayout, which frees the previous rows with their saved count before building
 * new ones, and unload frees the last set.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.ListMenu;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.TextEntry;
import ca.lanredex.flight.Widget;

public final class BoardScene extends PlaybackPanel {
	private ListMenu statsList;
	private DualPanelView[] items;
	private int layoutCount;
	
	
	/**
	 * Both arguments are ignored; the superclass always gets 10 and 1474605.
	 */
	public BoardScene(int slotIndex, int resourceId) {
		super(10, 1474605);
		this.items = null;
	}

	@Override
	public final void restoreState() {
		super.restoreState();
		this.statsList = (ListMenu) this.view.getSlot(4);
	}

	@Override
	public final void initScreen() {
		super.initScreen();
		MenuLayout.layoutMenuItems(this.track, this.cursorIndex);
		this.statsList.centered = false;
		setLayout((byte)track.selectedIndex);
	}

	@Override
	public final void unload() {
		releaseItems(items, layoutCount);
		items = null;
		super.unload();
	}

	@Override
	public final boolean accept(Widget sender, int eventType, int param) {
		statsList.onEventFallback(sender, eventType, param);
		// Rows are rebuilt only for event -111 from the track, and only when its selection differs
		// from the saved cursor.
		if (eventType == -111 && sender == this.track && this.cursorIndex != this.track.selectedIndex) 
		{
			this.cursorIndex = this.track.selectedIndex;
			setLayout((byte)this.cursorIndex);
		}
		
		if (super.accept(sender, eventType, param)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Row i takes its label from reader slot firstSlot + i and its number from progress entry
	 * firstCounter + i, with a percent sign when isValidId accepts that entry, and is placed at y
	 * = row height times i; buffer must hold count entries. For example, count 7, firstSlot 13 and
	 * firstCounter 6 read slots 13 to 19 and entries 6 to 12.
	 */
	public final static void buildItems(
		int count, int firstSlot, int firstCounter, GameStateScreen reader, ListMenu menu, 
		DualPanelView[] buffer, boolean leftSide)
	{
		final GameApp app = GameApp.getInstance();
		final TurnState3 progress = app.state.progress;
		menu.setCapacity(count);
		menu.itemCount = count;
		int i;
		CString label;
		for(i = 0; i < count; i++)
		{
			label = (CString) reader.getSlot(firstSlot + i);
			final CString value = new CString();
			final int index = firstCounter + i;
			boolean addSymbol = TurnState3.isValidId(index, leftSide);
			int percent = leftSide ? progress.getPercent((byte) index) : progress.getAltPercent((byte) index);
			value.assign(new CString(percent));
			if (addSymbol)
			{
				value.append(TextEntry.stringToBuffer("%"));
			}
			final DualPanelView row = new DualPanelView();
			row.resources = ResourceLoader.getFrame(1507374);
			if (leftSide) row.build(label, value, (short) 216, (short) 17, true);
			else row.build(label, value, (short) 173, (short) 17, false);
			row.setPosition((short) 0, (short) (row.height * i));
			buffer[i] = row;
			row.setParent((Container) menu.getChild(0));
			menu.items[i] = row;
		}
	}
	
	/**
	 * A null buffer or null slot is skipped, so a second call on the same array does nothing;
	 * count must not exceed the array's length.
	 */
	public final static void releaseItems(DualPanelView[] buffer, int count) {
		if (buffer != null)
		{
			for (int i = 0; i < count; i++) 
			{
				if (buffer[i] != null) 
				{
					buffer[i].setParent(null);
					if (buffer[i].leftPanel != null)
					{
						buffer[i].leftPanel.setParent(null);
						buffer[i].leftPanel = null;
					}
					if (buffer[i].rightPanel != null)
					{
						buffer[i].rightPanel.setParent(null);
						buffer[i].rightPanel = null;
					}
					if(buffer[i].resources != null)
					{
						ResourceLoader.release(buffer[i].resources);
					}
					buffer[i] = null;
				}
			}
		}
	}
	
	private void allocItems(int count, int firstSlot, int firstCounter, GameStateScreen reader, ListMenu menu, boolean leftSide) {
		this.items = new DualPanelView[count];
		int i;
		for (i = 0; i < this.items.length; i++) 
		{
			this.items[i] = null;
		}
		buildItems(count, firstSlot, firstCounter, reader, menu, items, true);
	}
	
	/**
	 * Types 0 to 3 read label slots 7 to 12, 13 to 19, 20 to 24 and 25 to 26, with progress
	 * entries 0 to 5, 6 to 12, 13 to 17 and 18 to 19; any other type leaves the list empty.
	 */
	private void setLayout(byte type) {
		// The release must use the old layoutCount, before a branch below overwrites it.
		releaseItems(items, layoutCount);
		items = null;
		if (type == 0) 
		{
			layoutCount = 6;
			allocItems(6, 0x000007, 0, this.view, this.statsList, true);
		}
		else if (type == 1) 
		{
			layoutCount = 7;
			allocItems(7, 0x00000D, 6, this.view, this.statsList, true);
		}
		else if (type == 2) 
		{
			layoutCount = 5;
			allocItems(5, 0x000014, 13, this.view, this.statsList, true);
		}
		else if (type == 3) 
		{
			layoutCount = 2;
			allocItems(2, 0x000019, 18, this.view, this.statsList, true);
		}
		this.statsList.layoutItems();
	}
}
