/*
 * Static helpers for flight UI widgets and C-style strings. The menu helpers insert or remove
 * entries in a RadioMenu's items array, keep itemCount in step, restack moved items at index times
 * item height, and refresh the scroll arrows. The string helpers trim spaces from a CString and
 * replace the first match in place. There is also a descending int sort and an int clamp.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.TextEntry;

public final class ArrayUtils{

    /**
     * Shifts items from idx onward down one slot and moves each to y = slot * height, using the
     * inserted item's height, so rows are treated as equal height. Requires 0 <= idx <= itemCount
     * and a free array slot, since nothing grows the array. Example: itemCount 3, idx 1, height 20
     * moves item 2 to slot 3 at y 60, then item 1 to slot 2 at y 40, and places the new item at y
     * 20.
     */
    public static void insertElement(RadioMenu list, 
		SelectableItem item, int idx) {
        item.setVisible(true);

        // Post-increment: slot starts at the old count, the free slot at the end, and the count
        // has already grown by one.
        int slot = list.itemCount++;

        short height = item.height;

        while(slot > idx){
            list.items[slot] = list.items[slot - 1];
            list.items[slot].setPosition((short) 0, (short) (slot * height));
            --slot;
        }

        list.items[idx] = item;

        item.setPosition((short) 0, (short) (idx * height));
        list.updateArrows();
    }

    /**
     * Removes only the first item whose value equals id; if none matches, the menu is left
     * untouched.
     */
    public static void removeElementById(RadioMenu container, int id){
        int count = container.itemCount;
        int found = -1;

        for(int i = 0; i < count; i++){
            if(container.getItem(i).value == id){
                found = i;
                break;
            }
        }
        
        if(found >= 0){
            ArrayUtils.removeAt(container, found);
        }
    }

    /**
     * Hides the removed item, then pulls later items up one slot using the removed item's height.
     * The old last slot keeps a reference, but the reduced itemCount no longer covers it. index
     * must be below itemCount.
     */
    public static void removeAt(RadioMenu container, int index) {
        container.items[index].setVisible(false);
        int count = container.itemCount;
        short height = container.items[index].height;
        int i = index;
        while(i < count - 1){
            container.items[i] = container.items[i + 1];
            container.items[i].setPosition((short) 0, (short) (i * height));
            ++i;
        }
        
        container.itemCount = count - 1;
        container.updateArrows();
    }

    /**
     * Works on a copy, so str is unchanged. Only byte 32 (space) is stripped, first from the
     * front, then from the back. For example, "  ab " becomes "ab", and an all-space string
     * becomes empty.
     */
    public static CString trimSpaces(CString str){
        CString text = new CString(str);

        while(TextEntry.nullTerminatedLength(text.bytes) > 0 && text.bytes[0] == 32
        ){
            text.shiftDown(0,1);
        }
        
        int last;
        while((last = TextEntry.nullTerminatedLength(text.bytes) - 1) >= 0 && text.bytes[last] == 32){
            text.shiftDown(last,1);
        }
        
        return text;
    }

    /**
     * Bubble sort over the first count entries, largest first; entries at count and beyond are not
     * touched.
     */
    public static void sortDescending(int[] values, int count) {
        for(int pass = 1; pass < count; pass++){
            for(int i = 0; i < count - pass; i++){
                if(values[i] <= values[i + 1]){
                    int swap = values[i];
                    values[i] = values[i + 1];
                    values[i + 1] = swap;
                }
            }
        }
    }

    /**
     * Returns whether search occurs in target; an empty search matches at 0. On a match, the
     * overlapping part is overwritten byte by byte. A shorter replacement then closes the gap with
     * shiftDown, and a longer one inserts each extra byte by shifting the tail right. Example:
     * target "cat", search "a", replacement "oo" matches at 1, gives "cot", then inserts 'o' at 2
     * for "coot".
     */
    public static boolean replaceFirst(CString target, CString search, CString replacement){
        byte[] pattern = search.bytes;
        byte[] source = target.bytes;
        int patternPos = 0;
        int matchIndex;
        // locate the first occurrence of the search text in the target
        found: {
            if(pattern[0] == 0){
                matchIndex = 0;
            } else {
                for(int start = 0; source[start] != 0; start++){
                    if(source[start] == pattern[0]){
                        int sourcePos = start;
                        // The terminator check runs before each comparison, so a match is reported
                        // once every pattern byte has equalled the source. An early end of source
                        // shows up as a mismatch against a non-zero pattern byte.
                        do {
                            if(pattern[patternPos] == 0){
                                matchIndex = start;
                                break found;
                            }
                        } while(source[sourcePos++] == pattern[patternPos++]);
                        patternPos = 0;
                    }
                }
                matchIndex = -1;
            }
        }

        if(matchIndex != -1){
            int searchLength = TextEntry.nullTerminatedLength(search.bytes);
            int replacementLength = TextEntry.nullTerminatedLength(replacement.bytes);
            if(replacementLength < searchLength){
                int i = 0;
                while(i < replacementLength){
                    target.bytes[matchIndex + i] = replacement.bytes[i];
                    ++i;
                }
                target.shiftDown(matchIndex + replacementLength, searchLength - replacementLength);
            } else {
                int i = 0;
                while(i < searchLength){
                    target.bytes[matchIndex + i] = replacement.bytes[i];
                    ++i;
                }

                int extra = searchLength;
                while(extra < replacementLength){
                    byte ch = replacement.bytes[extra];
                    int insertPos = matchIndex + extra;
                    int targetLength = TextEntry.nullTerminatedLength(target.bytes);
                    if(insertPos <= targetLength){
                        target.ensureCapacity(targetLength + 1);
                        // Starting at targetLength + 1 copies the terminator along with the tail,
                        // so the string stays null-terminated after the inserted byte.
                        int shift = targetLength + 1;
                        while(shift > insertPos){
                            target.bytes[shift] = target.bytes[shift - 1];
                            --shift;
                        }
                        target.bytes[insertPos] = ch;
                    }
                    ++extra;
                }
            }
        }

        return matchIndex != -1;
    }

    /**
     * Limits value to plus or minus 2140000000; for example 2147000000 becomes 2140000000, while
     * -5 passes through.
     */
    public static int clampInt(int value) {
        return (value >= 2140000000 ? 2140000000 : (value <= -2140000000 ? -2140000000 : value));
    }
}
