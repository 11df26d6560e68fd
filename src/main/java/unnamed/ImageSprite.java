/*
 * Draws an Image onto the game's shared Graphics, either whole at the origin or as a transformed
 * region at a screen offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite
{
    int width, height;
    Image image;
    
    ImageSprite(){}
    
    final void draw()
    {
        CardGame.graphics.drawImage(image,0,0,Graphics.TOP|Graphics.LEFT);
    }
    
    public void drawClipped(int clip_x, int clip_y, int clip_w,	int clip_h, int off_x, int off_y, int transform)
    {
        // skip regions that lie wholly off screen
        if (off_x + clip_w <= 0 || off_y + clip_h <= 0 || off_x >= CardGame.width || off_y >= CardGame.height)
            return;
        CardGame.graphics.drawRegion(image, clip_x, clip_y, clip_w, clip_h, transform, off_x, off_y, Graphics.TOP|Graphics.LEFT);
    }
}
