/*
 * Sets key mappings on the application for one of three pages; any other page value changes
 * nothing.
 */
package unnamed;


public final class KeyMapping
{
	public static void registerKeys( int page )
	{
		GameApp app = GameApp.getInstance();

		if(page == 0)
		{
			app.setKeyMap( 9, -1 );
			app.setKeyMap( 25, 2 );
			app.setKeyMap( 19, 1 );
			app.setKeyMap( 22, 5 );
			app.setKeyMap( 21, 3 );
			app.setKeyMap( 23, 4 );
			app.setKeyMap( 13, 5 );
			app.setKeyMap( 14, 6 );
		}
                else if (page == 1) {
			// Page 1 maps keys 13 and 14 to 0, replacing the 5 and 6 that page 0 gives them.
			app.setKeyMap( 13, 0 );
			app.setKeyMap( 14, 0 );
		}
		else if(page == 2)
		{
			// Page 2 maps each key from 17 to 26 to its own number.
			app.setKeyMap( 17, 17 );
			app.setKeyMap( 18, 18 );
			app.setKeyMap( 19, 19 );
			app.setKeyMap( 20, 20 );
			app.setKeyMap( 21, 21 );
			app.setKeyMap( 22, 22 );
			app.setKeyMap( 23, 23 );
			app.setKeyMap( 24, 24 );
			app.setKeyMap( 25, 25 );
			app.setKeyMap( 26, 26 );
		}
	}
}
