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
		PackedString tmp;
		
		int v;
		while (!file.match(new PackedString("ENDRULE"))) {
			
			RuleEntry curRule = entries[count];
			
			curRule.expected=0;
			curRule.used=0;
			
			file.skipWhitespace();
			
			while(true) {
				if (file.isBlankAhead())
					break;
				
				file.readRawToken();
				if ((tmp=file.token).charAt(0)=='!') {
					v=CardGame.lookupString(tmp.substring(1, tmp.getLength()), 4);
					curRule.used|=v;
				} else {
					v=CardGame.lookupString(tmp,4);
					curRule.expected|=v;
					curRule.used|=v;
				}
			}

			count++;
		}
	}

	/**
	 * 
	 * @param pile1 - the source pile.
	 * @param pile2 - The target pile. 
	 * @return true if any rule matches
	 */
	final boolean matches(CardPile pile1, CardPile pile2) 
	{
		// go through all entries.
		int allowedRules = 1;
		int ruleIndex;
		for (ruleIndex = 0; ruleIndex < count; ruleIndex++) {
			RuleEntry rule = entries[ruleIndex];
			int ruleUsed = rule.used;
			int time = 0;
			
			// a condition the rule does not use is skipped; a used one must give
			// the result the rule expects, otherwise this rule fails.
			allowedRules=1;
			
			// check each of the 32 condition bits; stop at the first one that disagrees.
			while(time<32) {
				if ((ruleUsed & allowedRules) != 0)
					if (((rule.expected >> time) & 1)==1) {
						if (testCondition(allowedRules, pile1, pile2) == false) break;
					} else {
						if (testCondition(allowedRules, pile1, pile2) == true) break;
					}
				allowedRules<<=1;
				time++;
			}
			if (time == 32) // if there were no breaks, this rule matched.
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @param allowedVal - the condition bit to test.
	 * @param pile1 - source pile
	 * @param pile2 - target pile
	 * @return whether the condition holds
	 */
	private static boolean testCondition(int allowedVal, CardPile pile1, CardPile pile2)
	{
		Card tmpCard1;
		Card tmpCard2;
		int v;

		switch (allowedVal) {
		case 0x0001:
			return !pile2.isNotEmpty();

		case 0x0002:
			return pile1.cardCount == 1;

		case 0x0004:
			return pile1.cardCount == 2;

		case 0x0008:
			return (pile1.peek().rank == 0);

		case 0x0010:
			return (pile1.peek().rank == 12);

		case 0x0020:
			tmpCard1 = pile1.peek();
			tmpCard2 = pile2.peek();
			return (tmpCard1.rank == tmpCard2.rank + 1);

		case 0x0040:
			tmpCard1 = pile1.peek();
			tmpCard2 = pile2.peek();
			return (tmpCard1.rank == tmpCard2.rank - 1);

		case 0x0080:
			tmpCard1 = pile1.peek();
			tmpCard2 = pile2.peek();
			v = tmpCard2.rank + 1;// <- Increments rank by one. If greater than king, rotates back
			// around to ace.
			if (v > 12)
				v = 0;
			return (tmpCard1.rank == v);

		case 0x0100:
			tmpCard1 = pile1.peek();
			tmpCard2 = pile2.peek();
			v = tmpCard2.rank - 1;
			if (v < 0)
				v = 12;
			return (tmpCard1.rank == v);

		case 0x0200:
			tmpCard1 = pile1.peek();
			tmpCard2 = pile2.peek();
			v = tmpCard1.suit + tmpCard2.suit;

			// true when the sum of the suits is odd
			return ((v & 1) == 1);

		case 0x0400:
			tmpCard1 = pile1.peek();
			tmpCard2 = pile2.peek();

			return (tmpCard1.suit == tmpCard2.suit);

		case 0x0800:
			if ((pile1.cards[0].rank + pile1.cards[1].rank + 1) == 12) {
				return true;
			}
			return false;

		case 0x1000:
			if (pile1.cards[0].rank == ((FoundationsGame) CardGame.level.piles[0]).pendingCard.rank)
				return true;
			return false;

		case 0x2000:
			return pile1.isCompleteSuite(false);
		}
		return false;
	}
}
