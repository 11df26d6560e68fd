/*
 * Builds the text labels for a shop-style screen from string slots of its view. On init it
 * releases an overlay when the parent screen's slot index is 16. Label 7 joins slot 12, an
 * upper-cased version string and slot 13, with a newline between the version and slot 13.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.TextEntry;

public final class BootDescriptorScreen extends ShopScreenBase
{
	public BootDescriptorScreen( int slotIndex, int resourceId )
	{
		super(12, 0x120024);
	}

	public final void initScreen()
	{
		super.initScreen();

		GameScreen parentScreen = this.parent;
		// The overlay is released only when a parent exists and its slotIndex is exactly 16; a
		// null parent leaves it in place.
		if(parentScreen != null && parentScreen.slotIndex == 16)
		{
			releaseOverlay();
		}
	}

	public final CString getLabel( int index )
	{
		CString label = TextEntry.stringToBuffer("");
		// Most indices read view slot index + 5, so index 0 reads slot 5 and index 6 reads slot
		// 11; an index outside 0 to 7 returns an empty label.
		switch( index )
		{
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			label.append((CString) view.getSlot( index + 5) );
			break;

		case 1:
			label.append((CString) view.getSlot( index + 5) );
			// Index 1 reads slot 6 and then appends slot 14 straight after it.
			label.append((CString) view.getSlot( 14 ) );
			break;

		case 7:

			{
				label.append((CString) view.getSlot( 12 ) );

				CString version = new CString();
				GameApp.getInstance();

				// a default version text is assembled here but not used further
				{
					CString dot = new CString(TextEntry.stringToBuffer("."));
					CString defaultVersion = new CString ((byte) 0);
					defaultVersion.append(dot);
					defaultVersion.append(new CString((byte) 0));
					defaultVersion.append(dot);
					defaultVersion.append(new CString((short) 1));
					defaultVersion = new CString(defaultVersion);
				}

				version.append(new CString(ca.lanredex.flight.GameScreen.transformBuffer(TextEntry.stringToBuffer("MIDlet-Version"))));

				// Conversion stops at the first zero byte, so only the text before the terminator
				// is changed.
				final int length = TextEntry.nullTerminatedLength( version.bytes );
				
				// upper-case the ASCII letters of the version text
				for( int i = 0; i < length; i++ )
				{
					// Subtracting the gap between 'a' and 'A' turns 'b' into 'B'; digits, dots and
					// other bytes are left as they are.
					if (version.bytes[i] >= 'a' && version.bytes[i] <= 'z') version.bytes[i] = (byte) (version.bytes[i] - ('a'-'A'));

				}

				label.append( version );
				label.append(TextEntry.stringToBuffer("\n") );
				label.append((CString) view.getSlot( 13 ) );
			}

			break;
		}

		return label;
	}
}
