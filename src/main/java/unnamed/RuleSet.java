package unnamed;

/**
 * A set of up to eight rules. When a move is checked, it is allowed if any
 * one rule matches. If no rule matches, the move is not allowed.
 * 
 * 
 * For a rule to match, it requires:
 *      1. No condition prefixed with an exclamation mark holds.
 *      2. All other conditions hold.
 */
final class RuleSet{
	private RuleEntry[] entries;
	private int count;

	RuleSet() 
	{
		count = 0;
		// At most 8 rules; a ninth in the script throws ArrayIndexOutOfBoundsException.
		entries = new RuleEntry[8];
		for (int i = 0; i < 8; i++)
			entries[i] = new RuleEntry();
		
		count = 0;
	}

	/**
	 * Rules are organized as rows of tokens, terminated by the phrase ENDRULE.
	 * Each token is looked up in keyword table 4 to get its condition bit,
	 * which is stored as a positive condition.
	 * 
	 * However, if the first character is an exclamation mark, we look up the 
	 * rest of the string and store it as a negative condition.
	 * To use a Rule, call {@link #matches(CardPile, CardPile)}
	 * @param file - the tokenizer that we should read from.
	 */
	final void parse(Tokenizer file) 
	{
		PackedString token;
		
		int bit;
		while (!file.match(new PackedString("ENDRULE"))) {
			
			RuleEntry rule = entries[count];
			
			// Both masks are cleared so a reused entry keeps no bits from an earlier parse.
			rule.expected=0;
			rule.used=0;
			
			file.skipWhitespace();
			
			while(true) {
				if (file.isBlankAhead())
					break;
				
				file.readRawToken();
				if ((token=file.token).charAt(0)=='!') {
					bit=CardGame.lookupString(token.substring(1, token.getLength()), 4);
					// The bit goes into used but not expected, so the condition must be false.
					// Example: "!X" where X is 0x0008 gives used 0x0008 and expected 0.
					rule.used|=bit;
				} else {
					bit=CardGame.lookupString(token,4);
					rule.expected|=bit;
					rule.used|=bit;
				}
			}

			count++;
		}
	}

	/**
	 * 
	 * @param source - the source pile.
	 * @param target - The target pile. 
	 * @return true if any rule matches
	 */
	final boolean matches(CardPile source, CardPile target) 
	{
		// go through all entries.
		int bit = 1;
		int ruleIndex;
		for (ruleIndex = 0; ruleIndex < count; ruleIndex++) {
			RuleEntry rule = entries[ruleIndex];
			int ruleUsed = rule.used;
			int bitIndex = 0;
			
			// a condition the rule does not use is skipped; a used one must give
			// the result the rule expects, otherwise this rule fails.
			bit=1;
			
			// check each of the 32 condition bits; stop at the first one that disagrees.
			while(bitIndex<32) {
				// Bits absent from used are skipped, whatever testCondition would return.
				if ((ruleUsed & bit) != 0)
					if (((rule.expected >> bitIndex) & 1)==1) {
						if (testCondition(bit, source, target) == false) break;
					} else {
						if (testCondition(bit, source, target) == true) break;
					}
				bit<<=1;
				bitIndex++;
			}
			// A rule with no conditions matches every move. With no rules at all, nothing matches.
			if (bitIndex == 32) // if there were no breaks, this rule matched.
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @param condition - the condition bit to test.
	 * @param source - source pile
	 * @param target - target pile
	 * @return whether the condition holds
	 */
	private static boolean testCondition(int condition, CardPile source, CardPile target)
	{
		Card sourceTop;
		Card targetTop;
		int value;

		// Takes one condition bit at a time. The peek-based cases throw on an empty pile, so such
		// rules need non-empty piles.
		switch (condition) {
		case 0x0001:
			return !target.isNotEmpty();

		case 0x0002:
			return source.cardCount == 1;

		case 0x0004:
			return source.cardCount == 2;

		case 0x0008:
			return (source.peek().rank == 0);

		case 0x0010:
			return (source.peek().rank == 12);

		case 0x0020:
			sourceTop = source.peek();
			targetTop = target.peek();
			return (sourceTop.rank == targetTop.rank + 1);

		case 0x0040:
			sourceTop = source.peek();
			targetTop = target.peek();
			return (sourceTop.rank == targetTop.rank - 1);

		case 0x0080:
			sourceTop = source.peek();
			targetTop = target.peek();
			value = targetTop.rank + 1;// <- Increments rank by one. If greater than king, rotates back
			// around to ace.
			if (value > 12)
				value = 0;
			return (sourceTop.rank == value);

		case 0x0100:
			sourceTop = source.peek();
			targetTop = target.peek();
			// Wraps an ace down to king.
			value = targetTop.rank - 1;
			if (value < 0)
				value = 12;
			return (sourceTop.rank == value);

		case 0x0200:
			sourceTop = source.peek();
			targetTop = target.peek();
			// Example: suits 0 and 3 sum to 3, which is odd, so this is true.
			value = sourceTop.suit + targetTop.suit;

			// true when the sum of the suits is odd
			return ((value & 1) == 1);

		case 0x0400:
			sourceTop = source.peek();
			targetTop = target.peek();

			return (sourceTop.suit == targetTop.suit);

		case 0x0800:
			// The first two cards' face values total 13. For example, ranks 4 and 7 are 5 and 8: 4
			// + 7 + 1 = 12.
			if ((source.cards[0].rank + source.cards[1].rank + 1) == 12) {
				return true;
			}
			return false;

		case 0x1000:
			// pendingCard is set only by FoundationsGame in game type 7.
			if (source.cards[0].rank == ((FoundationsGame) CardGame.level.piles[0]).pendingCard.rank)
				return true;
			return false;

		case 0x2000:
			return source.isCompleteSuite(false);
		}
		return false;
	}
}
