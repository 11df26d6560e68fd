/*
 * Works out a shop mode from configuration and keeps the product lists that decide whether the
 * mode can stay on. parseResponse reads the value that GameScreen.transformBuffer gives for
 * "MG_Impl", trims and lower-cases it, and matches it against four UrlConfig values to pick state
 * 0 to 3. setState stores that state and, the first time it is active, splits the "MG_PRODUCTS"
 * value and slot 0 of source's image into comma lists. If no entry of the second list equals any
 * of the first productCount products, the state falls back to 0. sortOrder and filterMode are
 * stored here and read elsewhere; buffer is written elsewhere.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.GameScreen;
import ca.lanredex.flight.TextEntry;
import ca.lanredex.flight.Tokenizer;
import ca.lanredex.flight.UrlConfig;

public final class ProductSelection
{
    /**
     * Mode from 0 to 3: isActive means non-zero and isReady means 2 or 3. setState can force it
     * back to 0.
     */
    public int state;
    public SpriteFrame source;
    /**
     * Filled once by setState and left null when the "MG_PRODUCTS" value fails isValid.
     */
    public CString[] products = null;
    
    private CString[] parts = null;
    
    /**
     * How many leading entries of products count in matching and in the shop list; setState sets
     * it to the full token count and ProductSelectionInput can lower it within 0 to maxCount.
     */
    public int productCount;
    
    private int partCount;
    
    public CString buffer;
    public int sortOrder;
    public int filterMode;
    /**
     * Full product token count, kept so a later limit can be clamped to it.
     */
    public int maxCount;
    
    public ProductSelection()
    {
        state = 0;
        buffer = new CString();
    }
    
    public final void parseResponse()
    {
        GameApp instance = GameApp.getInstance();
        UrlConfig urls = instance.state.urls;
        CString data = new CString(GameScreen.transformBuffer(TextEntry.stringToBuffer("MG_Impl")));
        new CString(GameScreen.transformBuffer(TextEntry.stringToBuffer("MG_Impl")));
        int len = 0;
        int i = TextEntry.nullTerminatedLength(data.bytes);
        int end = 0;
        // Trim whitespace at both ends
        for (end = i - 1; len < i; len++)
        {
            byte c = data.bytes[len];
            if ((c != ' ') && (c != '\t') && (c != '\n') && (c != '\r'))
            {
                break;
            }
        }
        for (; end > len; end--)
        {
            byte c = data.bytes[end];
            if ((c != ' ') && (c != '\t') && (c != '\n') && (c != '\r'))
            {
                break;
            }
        }
        // Rebuilds only when something was trimmed; for an all-blank value such as "   ", len
        // reaches 3, which is at least strLen, so the result is an empty string.
        if ((len > 0) || (end < i - 1))
        {
            int trimLen = end - len + 1;
            CString tmp = data;
            int strLen = TextEntry.nullTerminatedLength(tmp.bytes);
            CString result;
            if (len >= strLen)
            {
                result = new CString();
            }
            else
            {
                int avail = strLen - len;
                if ((trimLen < 0) || (trimLen > avail))
                {
                    trimLen = avail;
                }
                result = new CString(tmp, len, trimLen);
            }
            data.assign(result);
        }
        // Lower-case ASCII and Latin-1 letters
        int strLen = TextEntry.nullTerminatedLength(data.bytes);
        // Lower-cases A to Z and the Latin-1 upper-case ranges by adding 32, e.g. 201 becomes 233;
        // byte 215 lies between the ranges and stays as it is.
        for (int idx = 0; idx < strLen; idx++)
        {
            byte ch = data.bytes[idx];
            if ((ch >= 'A') && (ch <= 'Z'))
            {
                data.bytes[idx] = (byte)(ch - 'A' + 'a');
            }
            else if ((ch & 255) >= 192 && (ch & 255) <= 214)
            {
                data.bytes[idx] = (byte)((ch & 255) - 192 + 224);
            }
            else if ((ch & 255) >= 216 && (ch & 255) <= 222)
            {
                data.bytes[idx] = (byte)((ch & 255) - 216 + 248);
            }
        }
        // Stays 0 when the trimmed value equals none of the four URLs.
        int newState = 0;
        if (data.contentEquals(urls.nullUrl))
        {
            newState = 0;
        }
        else if (data.contentEquals(urls.staticUrl))
        {
            newState = 1;
        }
        else if (data.contentEquals(urls.wapUrl))
        {
            newState = 2;
        }
        else if (data.contentEquals(urls.wapStaticUrl))
        {
            newState = 3;
        }
        setState(newState);
    }
    
    public final boolean isActive()
    {
        return state != 0;
    }
    
    public static CString buyUrl(CString id)
    {
        return TextEntry.stringToBuffer("MG_BUYURI_").append(id);
    }
    
    public static CString catUrl(CString cat)
    {
        return TextEntry.stringToBuffer("MG_CATURI_").append(cat);
    }
    
    /**
     * Returns null when nbTokens is 0, otherwise an array of nbTokens trimmed tokens taken in
     * order from the tokenizer.
     */
    private static CString[] splitItems(Tokenizer tokenizer, int nbTokens)
    {
        CString[] items = null;
        if (nbTokens > 0)
        {
            items = new CString[nbTokens];
            int i = 0;
            while (tokenizer.hasMoreTokens())
            {
                CString token = new CString(ArrayUtils.trimSpaces(tokenizer.nextToken()));
                
                items[i++] = new CString(token);
            }
        }
        
        return items;
    }
    
    public final boolean isReady()
    {
        return (state == 2) || (state == 3);
    }
    
    public static boolean isValid(CString str)
    {
        GameApp.getInstance();
        // A string counts as valid when it is non-empty and is not the literal "NULL".
        return (TextEntry.nullTerminatedLength(str.bytes) > 0) && (!str.contentEquals(TextEntry.stringToBuffer("NULL")));
    }
    
    public final void setState(int newState)
    {
        state = newState;
        if (isActive())
        {
            // products and parts are loaded only once, so later calls only redo the match check,
            // which then sees any change to productCount.
            if (products == null)
            {
                CString data = new CString(GameScreen.transformBuffer(TextEntry.stringToBuffer("MG_PRODUCTS")));
                int nbTokens = 0;
                if (isValid(data))
                {
                    Tokenizer tokens = new Tokenizer(data, new CString(TextEntry.stringToBuffer(",")));
                    nbTokens = tokens.countTokens();
                    
                    products = splitItems(tokens, nbTokens);
                }
                productCount = nbTokens;
                maxCount = nbTokens;
            }
            if (parts == null)
            {
                // source must be set before the first active call, because its image slot 0
                // supplies the comma list.
                CString data = (CString)source.image.getSlot(0);
                
                Tokenizer tokens = new Tokenizer(data, new CString(TextEntry.stringToBuffer(",")));
                partCount = tokens.countTokens();
                parts = splitItems(tokens, partCount);
            }
            boolean foundMatch = false;
            // With productCount 0 the search is skipped, so an active state always falls back to
            // 0.
            if (productCount > 0)
            {
                outer:
                for (int j = 0; j < partCount; j++)
                {
                    for (int k = 0; k < productCount; k++)
                    {
                        if (parts[j].contentEquals(products[k]))
                        {
                            foundMatch = true;
                            break outer;
                        }
                    }
                }
            }
            if (!foundMatch)
            {
                state = 0;
            }
        }
    }
}
