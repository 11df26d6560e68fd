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

		GameScreen pMenuParent = this.parent;
		if(pMenuParent != null && pMenuParent.slotIndex == 16)
		{
			releaseOverlay();
		}
	}

	public final CString getLabel( int index )
	{
		CString pBuffer = TextEntry.stringToBuffer("");
		switch( index )
		{
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			pBuffer.copyFrom((CString) view.getSlot( index + 5) );
			break;

		case 1:
			pBuffer.copyFrom((CString) view.getSlot( index + 5) );
			pBuffer.copyFrom((CString) view.getSlot( 14 ) );
			break;

		case 7:

			{
				pBuffer.copyFrom((CString) view.getSlot( 12 ) );

				CString pText = new CString();
				GameApp.getInstance();

				// a default version text is assembled here but not used further
				{
					CString pFormatCode = new CString(TextEntry.stringToBuffer("."));
					CString pText2 = new CString ((byte) 0);
					pText2.copyFrom(pFormatCode);
					pText2.copyFrom(new CString((byte) 0));
					pText2.copyFrom(pFormatCode);
					pText2.copyFrom(new CString((short) 1));
					pText2 = new CString(pText2);
				}

				pText.copyFrom(new CString(ca.lanredex.flight.GameScreen.transformBuffer(TextEntry.stringToBuffer("MIDlet-Version"))));

				CString pDesc = pText;

				final int length = TextEntry.nullTerminatedLength( pDesc.bytes );
				
				// upper-case the ASCII letters of the version text
				for( int i = 0; i < length; i++ )
				{
					if (pDesc.bytes[i] >= 'a' && pDesc.bytes[i] <= 'z') pDesc.bytes[i] = (byte) (pDesc.bytes[i] - ('a'-'A'));

				}

				CString pTitle = pText;

				pBuffer.copyFrom( pTitle );
				pBuffer.copyFrom(TextEntry.stringToBuffer("\n") );
				pBuffer.copyFrom((CString) view.getSlot( 13 ) );
			}

			break;
		}

		return pBuffer;
	}
}
