/*
 * Abstract string-to-string conversion with a per-instance CString buffer, which
 * GameScreen.transformBuffer overwrites with each result.
 */
package ca.lanredex.flight;

public abstract class TextTransform {
	public CString source;
	{
		source = new CString();
	}
	
	public abstract String transform(String in);
}
