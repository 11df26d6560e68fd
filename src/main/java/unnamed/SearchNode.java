/*
 * Holds ten image slots and names, text, music and sound settings, and the id it was built with.
 */
package unnamed;

final class SearchNode
{
	int[] imageSlots;
	PackedString[] imageNames;
	int count;
	int winTextY;
	int winFontColor;
	int music;
	int winSound;
	int loseSound;
	int index;
	PackedString name;

	SearchNode(int id)
	{
		imageSlots = new int[10];
		imageNames = new PackedString[10];
		count = 0;
		index = id;
	}
}
