package unnamed;

public final class ProductSelection
{
    public int state;
    public SpriteFrame source;
    public ca.lanredex.flight.CString[] products = null;
    
    private ca.lanredex.flight.CString[] parts = null;
    
    public int productCount;
    
    private int partCount;
    
    public ca.lanredex.flight.CString buffer;
    public int sortOrder;
    public int filterMode;
    public int maxCount;
    
    public ProductSelection()
    {
        state = 0;
        buffer = new ca.lanredex.flight.CString();
    }
    
    public final void parseResponse()
    {
        GameApp instance = GameApp.getInstance();
        ca.lanredex.flight.UrlConfig urls = instance.state.urls;
        ca.lanredex.flight.CString data = new ca.lanredex.flight.CString(ca.lanredex.flight.GameScreen.transformBuffer(ca.lanredex.flight.TextEntry.stringToBuffer("MG_Impl")));
        new ca.lanredex.flight.CString(ca.lanredex.flight.GameScreen.transformBuffer(ca.lanredex.flight.TextEntry.stringToBuffer("MG_Impl")));
        int len = 0;
        int i = ca.lanredex.flight.TextEntry.nullTerminatedLength(data.bytes);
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
        if ((len > 0) || (end < i - 1))
        {
            int trimLen = end - len + 1;
            ca.lanredex.flight.CString tmp = data;
            int strLen = ca.lanredex.flight.TextEntry.nullTerminatedLength(tmp.bytes);
            ca.lanredex.flight.CString result;
            if (len >= strLen)
            {
                result = new ca.lanredex.flight.CString();
            }
            else
            {
                int avail = strLen - len;
                if ((trimLen < 0) || (trimLen > avail))
                {
                    trimLen = avail;
                }
                result = new ca.lanredex.flight.CString(tmp, len, trimLen);
            }
            data.assign(result);
        }
        // Lower-case ASCII and Latin-1 letters
        int strLen = ca.lanredex.flight.TextEntry.nullTerminatedLength(data.bytes);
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
    
    public static ca.lanredex.flight.CString buyUrl(ca.lanredex.flight.CString id)
    {
        return ca.lanredex.flight.TextEntry.stringToBuffer("MG_BUYURI_").copyFrom(id);
    }
    
    public static ca.lanredex.flight.CString catUrl(ca.lanredex.flight.CString cat)
    {
        return ca.lanredex.flight.TextEntry.stringToBuffer("MG_CATURI_").copyFrom(cat);
    }
    
    private static ca.lanredex.flight.CString[] splitItems(ca.lanredex.flight.Tokenizer tokenizer, int nbTokens)
    {
        ca.lanredex.flight.CString[] items = null;
        if (nbTokens > 0)
        {
            items = new ca.lanredex.flight.CString[nbTokens];
            int i = 0;
            while (tokenizer.hasMoreTokens())
            {
                ca.lanredex.flight.CString token = new ca.lanredex.flight.CString(ArrayUtils.trimSpaces(tokenizer.nextToken()));
                
                items[i++] = new ca.lanredex.flight.CString(token);
            }
        }
        
        return items;
    }
    
    public final boolean isReady()
    {
        return (state == 2) || (state == 3);
    }
    
    public static boolean isValid(ca.lanredex.flight.CString str)
    {
        GameApp.getInstance();
        return (ca.lanredex.flight.TextEntry.nullTerminatedLength(str.bytes) > 0) && (!str.contentEquals(ca.lanredex.flight.TextEntry.stringToBuffer("NULL")));
    }
    
    public final void setState(int newState)
    {
        state = newState;
        if (isActive())
        {
            if (products == null)
            {
                ca.lanredex.flight.CString data = new ca.lanredex.flight.CString(ca.lanredex.flight.GameScreen.transformBuffer(ca.lanredex.flight.TextEntry.stringToBuffer("MG_PRODUCTS")));
                int nbTokens = 0;
                if (isValid(data))
                {
                    ca.lanredex.flight.Tokenizer tokens = new ca.lanredex.flight.Tokenizer(data, new ca.lanredex.flight.CString(ca.lanredex.flight.TextEntry.stringToBuffer(",")));
                    nbTokens = tokens.countTokens();
                    
                    products = splitItems(tokens, nbTokens);
                }
                productCount = nbTokens;
                maxCount = nbTokens;
            }
            if (parts == null)
            {
                ca.lanredex.flight.CString data = (ca.lanredex.flight.CString)source.image.getSlot(0);
                
                ca.lanredex.flight.Tokenizer tokens = new ca.lanredex.flight.Tokenizer(data, new ca.lanredex.flight.CString(ca.lanredex.flight.TextEntry.stringToBuffer(",")));
                partCount = tokens.countTokens();
                parts = splitItems(tokens, partCount);
            }
            boolean foundMatch = false;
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
