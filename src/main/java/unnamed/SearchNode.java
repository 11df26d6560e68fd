package unnamed;

final class SearchNode
{
	int[] values;
	PackedString[] children;
	int count;
	int depth;
	int bound;
	int alpha;
	int beta;
	int pivot;
	int index;
	PackedString parent;

	SearchNode(int i)
	{
		values = new int[10];
		children = new PackedString[10];
		count = 0;
		index = i;
	}
}
