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
    int homeX;
	/** Y coordinate of the card's place in its pile's layout */
    int homeY;
    
    int layer;
    int flipStartX;
    int baseSpeed;
    
  
    boolean squeezed;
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
        baseSpeed = 18;
        // Every new card starts aimed at the screen centre; >> 1 halves the size, e.g. a width of
        // 240 gives 120.
        setTarget(CardGame.width >> 1, CardGame.height >> 1);
        moved = false;
    }

    /**
     * True while a flip (states 3 to 6) is in progress or the card has not reached its target;
     * otherwise drawing it can be skipped.
     */
    final boolean needsRedraw()
    {
        if (state == 3 || state == 4 || state == 5 || state == 6) {
            return true;
        }
        return (x != targetX || y != targetY);
    }

    final void setHome(int i, int j)
    {
        homeX = i;
        homeY = j;
    }

    final void turnUp()
    {
        setSequence(0);
        state = 3;
    }

    final void turnUpWhileMoving()
    {
        setSequence(0);
        state = 5;
        // Remembers the x where this flip began, since the card keeps moving during it.
        flipStartX = x;
    }

    final void turnDownWhileMoving()
    {
        setSequence(0);
        state = 6;
        flipStartX = x;
    }

    public final void draw()
    {
        switch (state) {
        // The flip states 3 to 6 use the sprite's own frame drawing.
        default:
            super.draw();
            break;

        case 0:
            // For example, a fixed-point x of 5120 draws at pixel 20.
            CardGame.drawFaceDown(x >> 8, y >> 8);
            break;

        // flipped face-up - card is visible
        case 1:
            if (!squeezed)
            	// x and y are fixed point; shift down to pixels
                CardGame.drawCardFace(rank, suit, x >> 8, y >> 8);
            else {
                // layoutStack sets squeezed on cards that do not fit, so only their edge is shown.
                CardGame.drawCardEdge(x >> 8, y >> 8);
            }
            break;

        case 2:
            CardGame.drawHighlightedCard(rank, suit, x >> 8, y >> 8);
            break;

        case 7:
            CardGame.drawCardFace(rank, suit, x >> 8, y >> 8);
            break;
        }
    }

}
