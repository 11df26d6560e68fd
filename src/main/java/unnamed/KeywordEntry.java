package unnamed;

/**
 * A basic struct for holding a Keyword.
 */
final class KeywordEntry {
	/** a MIDP String */
    String keyword;
    int kind; 
    int value;
    
    
    /**
     * Fields start at Java defaults: a null keyword and a zero kind and value.
     */
    KeywordEntry() {}
}
