package unnamed;


public final class KeyMapping
{
	public static void registerKeys( int page )
	{
		GameApp pScreen = GameApp.getInstance();

		if(page == 0)
		{
			pScreen.setKeyMap( 9, -1 );
			pScreen.setKeyMap( 25, 2 );
			pScreen.setKeyMap( 19, 1 );
			pScreen.setKeyMap( 22, 5 );
			pScreen.setKeyMap( 21, 3 );
			pScreen.setKeyMap( 23, 4 );
			pScreen.setKeyMap( 13, 5 );
			pScreen.setKeyMap( 14, 6 );
		}
                else if (page == 1) {
			pScreen.setKeyMap( 13, 0 );
			pScreen.setKeyMap( 14, 0 );
		}
		else if(page == 2)
		{
			pScreen.setKeyMap( 17, 17 );
			pScreen.setKeyMap( 18, 18 );
			pScreen.setKeyMap( 19, 19 );
			pScreen.setKeyMap( 20, 20 );
			pScreen.setKeyMap( 21, 21 );
			pScreen.setKeyMap( 22, 22 );
			pScreen.setKeyMap( 23, 23 );
			pScreen.setKeyMap( 24, 24 );
			pScreen.setKeyMap( 25, 25 );
			pScreen.setKeyMap( 26, 26 );
		}
	}
}
