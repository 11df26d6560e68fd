package unnamed;

/**
 * A playing card that is drawn and moved as an animated sprite.
 */
final class Card extends AnimatedSprite
{
	/** Card rank: 0 -> Ace 
	 * 1 -> 2
	 * .
	 * .
	 * .
	 * 9 -> 10
	 * 10 -> Jack
	 * 11 -> Queen
	 * 12 -> King
	 */
    int rank;
    int suit;
    int index;
    
    /** Drawing state, see {@link #draw()}; 1 -> face up, states 3 to 6 always need redrawing. */
    int state;
    int pileIndex;
    int slotIndex;
    int position;
    
    boolean locked;
    
    /** X coordinate of the card's place in its pile's layout */
    int targetX2;
	/** Y coordinate of the card's place in its pile's layout */
    int targetY2;
    
    int group;
    int dragX;
    int delay;
    
  
    boolean faceDown;
    boolean pinned;
    
    boolean moved;

    Card(int rank, int suit, int index)
    {
        super(0);
        state = 0;
        this.rank = rank;
        this.suit = suit;
        this.index = index;
        locked = false;
        pileIndex = -1;
        slotIndex = -1;
        position = -1;
        delay = 18;
        setTarget(CardGame.width >> 1, CardGame.height >> 1);
        moved = false;
    }

    final boolean drawFrame()
    {
        if (state == 3 || state == 4 || state == 5 || state == 6) {
            return true;
        }
        return (x != targetX || y != targetY);
    }

    final void setTarget2(int i, int j)
    {
        targetX2 = i;
        targetY2 = j;
    }

    final void markDealt()
    {
        setSequence(0);
        state = 3;
    }

    final void startDrag()
    {
        setSequence(0);
        state = 5;
        dragX = x;
    }

    final void startReturn()
    {
        setSequence(0);
        state = 6;
        dragX = x;
    }

    public final void draw()
    {
        switch (state) {
        default:
            super.draw();
            break;

        case 0:
            CardGame.drawHudIcon(x >> 8, y >> 8);
            break;

        // flipped face-up - card is visible
        case 1:
            if (!faceDown)
            	// x and y are fixed point; shift down to pixels
                CardGame.drawCardFace(rank, suit, x >> 8, y >> 8);
            else {
                CardGame.drawProgressBar(x >> 8, y >> 8);
            }
            break;

        case 2:
            CardGame.drawFramedBox(rank, suit, x >> 8, y >> 8);
            break;

        case 7:
            CardGame.drawCardFace(rank, suit, x >> 8, y >> 8);
            break;
        }
    }

}
