/*
 * Builds four fixed strings as CString values on construction: static, wap, wapstatic and NULL.
 */
package ca.lanredex.flight;

public final class UrlConfig
{
    public CString staticUrl;
    public CString wapUrl;
    public CString wapStaticUrl;
    public CString nullUrl;

    public UrlConfig()
    {
        this.staticUrl = new CString(TextEntry.stringToBuffer("static"));
        this.wapUrl = new CString(TextEntry.stringToBuffer("wap"));
        this.wapStaticUrl = new CString(TextEntry.stringToBuffer("wapstatic"));
        new CString(TextEntry.stringToBuffer(""));
        this.nullUrl = new CString(TextEntry.stringToBuffer("NULL"));
    }
}
