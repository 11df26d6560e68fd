package unnamed;

/**
 * A key-navigation entry of a group: on key, do kind, with up to three target group types (-1 = none).
 */
final class Hint {
    int key;
    int kind;
    /**
     * key and kind start at 0; unused targets stay -1.
     */
    int firstTarget = -1, secondTarget = -1, thirdTarget = -1;
}
