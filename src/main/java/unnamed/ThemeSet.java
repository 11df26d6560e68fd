/*
 * Plain holder of three public sprite frames, one for each layer.
 */
package unnamed;

public final class ThemeSet {
	public SpriteFrame background;
	public SpriteFrame foreground;
	public SpriteFrame overlay;
}
