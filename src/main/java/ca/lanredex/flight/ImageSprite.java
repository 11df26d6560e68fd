/*
 * Base for image resources: subclasses fill width, height and optionally data in read and return a
 * decoded Image; the default read consumes nothing.
 */
package ca.lanredex.flight;

import javax.microedition.lcdui.Image;

public abstract class ImageSprite {
	public short width;
	public short height;
	public byte[]data = null;
	public ImageSprite() {
		super();
		ShortPair pair = new ShortPair();
		
	}
	
	public void read(GameStateScreen reader) {
	}
	
	public abstract Image getImage();
	
}
