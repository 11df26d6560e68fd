package unnamed;

/**
 * One line of a rule: the condition bits mentioned (used) and those of them that must hold (expected).
 */
final class RuleEntry {
    /**
     * The bits that must hold, taken from those in used.
     */
    int expected;
    int used;
}
