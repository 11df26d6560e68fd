/*
 * Links a text block to a frame track with id 101. When the track reports an accepted event, its
 * value becomes the block's text; otherwise the block's text is parsed as an int and written into
 * the event's values[4]. Other ids go to the base listener.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.DrawState;
import ca.lanredex.flight.FrameTrack;
import ca.lanredex.flight.Listener;
import ca.lanredex.flight.SampleCurve;
import ca.lanredex.flight.TextBlock;

public final class PanelHandler extends Listener
{
	public FrameTrack track;
	public SampleCurve curve;
	public TextBlock owner;

	public PanelHandler(TextBlock owner)
	{
		this.owner = owner;
		curve = new SampleCurve((short) 2, (byte) 4, (byte) 0, (byte) 1);
		curve.reset((byte) 1);
		track = new FrameTrack();
		track.setIndex(101);
		track.curve = curve;
		track.setTarget(this);
	}

	public final void onEvent(int id, boolean accepted, DrawState event)
	{
		if (id == 101)
		{
			if (accepted)
			{
				setText(new CString(event.getValue()));
			} else
			{
				CString current = new CString(owner.text);
				int value = current.toInt();
				event.values[4] = value;
			}
		} else
		{
			super.onEvent(id, accepted, event);
		}
	}

	public final void setText(CString text)
	{
		owner.setText(text);
	}
}
