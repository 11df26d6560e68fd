package unnamed;

public final class ProductSelection
{
    public int state;
    public SpriteFrame source;
    public ca.lanredex.flight.ag[] products = null;
    
    private ca.lanredex.flight.ag[] parts = null;
    
    public int productCount;
    
    private int partCount;
    
    public ca.lanredex.flight.ag buffer;
    public int sortOrder;
    public int filterMode;
    public int maxCount;
    
    public ProductSelection()
    {
        state = 0;
        buffer = new ca.lanredex.flight.ag();
    }
    
    public final void parseResponse()
    {
        GameApp instance = GameApp.getInstance();
        ca.lanredex.flight.ad urls = instance.state.urls;
        ca.lanredex.flight.ag data = new ca.lanredex.flight.ag(ca.lanredex.flight.m.a(ca.lanredex.flight.bn.a("MG_Impl")));
        new ca.lanredex.flight.ag(ca.lanredex.flight.m.a(ca.lanredex.flight.bn.a("MG_Impl")));
        int len = 0;
        int i = ca.lanredex.flight.bn.a(data.a);
        int end = 0;
        // Trim whitespace at both ends
        for (end = i - 1; len < i; len++)
        {
            byte c = data.a[len];
            if ((c != ' ') && (c != '\t') && (c != '\n') && (c != '\r'))
            {
                break;
            }
        }
        for (; end > len; end--)
        {
            byte c = data.a[end];
            if ((c != ' ') && (c != '\t') && (c != '\n') && (c != '\r'))
            {
                break;
            }
        }
        if ((len > 0) || (end < i - 1))
        {
            int trimLen = end - len + 1;
            ca.lanredex.flight.ag tmp = data;
            int strLen = ca.lanredex.flight.bn.a(tmp.a);
            ca.lanredex.flight.ag result;
            if (len >= strLen)
            {
                result = new ca.lanredex.flight.ag();
            }
            else
            {
                int avail = strLen - len;
                if ((trimLen < 0) || (trimLen > avail))
                {
                    trimLen = avail;
                }
                result = new ca.lanredex.flight.ag(tmp, len, trimLen);
            }
            data.a(result);
        }
        // Lower-case ASCII and Latin-1 letters
        int strLen = ca.lanredex.flight.bn.a(data.a);
        for (int idx = 0; idx < strLen; idx++)
        {
            byte ch = data.a[idx];
            if ((ch >= 'A') && (ch <= 'Z'))
            {
                data.a[idx] = (byte)(ch - 'A' + 'a');
            }
            else if ((ch & 255) >= 192 && (ch & 255) <= 214)
            {
                data.a[idx] = (byte)((ch & 255) - 192 + 224);
            }
            else if ((ch & 255) >= 216 && (ch & 255) <= 222)
            {
                data.a[idx] = (byte)((ch & 255) - 216 + 248);
            }
        }
        int newState = 0;
        if (data.d(urls.d))
        {
            newState = 0;
        }
        else if (data.d(urls.a))
        {
            newState = 1;
        }
        else if (data.d(urls.b))
        {
            newState = 2;
        }
        else if (data.d(urls.c))
        {
            newState = 3;
        }
        setState(newState);
    }
    
    public final boolean isActive()
    {
        return state != 0;
    }
    
    public static ca.lanredex.flight.ag buyUrl(ca.lanredex.flight.ag id)
    {
        return ca.lanredex.flight.bn.a("MG_BUYURI_").b(id);
    }
    
    public static ca.lanredex.flight.ag catUrl(ca.lanredex.flight.ag cat)
    {
        return ca.lanredex.flight.bn.a("MG_CATURI_").b(cat);
    }
    
    private static ca.lanredex.flight.ag[] splitItems(ca.lanredex.flight.e tokenizer, int nbTokens)
    {
        ca.lanredex.flight.ag[] items = null;
        if (nbTokens > 0)
        {
            items = new ca.lanredex.flight.ag[nbTokens];
            int i = 0;
            while (tokenizer.b())
            {
                ca.lanredex.flight.ag token = new ca.lanredex.flight.ag(ArrayUtils.trimSpaces(tokenizer.a()));
                
                items[i++] = new ca.lanredex.flight.ag(token);
            }
        }
        
        return items;
    }
    
    public final boolean isReady()
    {
        return (state == 2) || (state == 3);
    }
    
    public static boolean isValid(ca.lanredex.flight.ag str)
    {
        GameApp.getInstance();
        return (ca.lanredex.flight.bn.a(str.a) > 0) && (!str.d(ca.lanredex.flight.bn.a("NULL")));
    }
    
    public final void setState(int newState)
    {
        state = newState;
        if (isActive())
        {
            if (products == null)
            {
                ca.lanredex.flight.ag data = new ca.lanredex.flight.ag(ca.lanredex.flight.m.a(ca.lanredex.flight.bn.a("MG_PRODUCTS")));
                int nbTokens = 0;
                if (isValid(data))
                {
                    ca.lanredex.flight.e tokens = new ca.lanredex.flight.e(data, new ca.lanredex.flight.ag(ca.lanredex.flight.bn.a(",")));
                    nbTokens = tokens.c();
                    
                    products = splitItems(tokens, nbTokens);
                }
                productCount = nbTokens;
                maxCount = nbTokens;
            }
            if (parts == null)
            {
                ca.lanredex.flight.ag data = (ca.lanredex.flight.ag)source.image.c(0);
                
                ca.lanredex.flight.e tokens = new ca.lanredex.flight.e(data, new ca.lanredex.flight.ag(ca.lanredex.flight.bn.a(",")));
                partCount = tokens.c();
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
                        if (parts[j].d(products[k]))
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
