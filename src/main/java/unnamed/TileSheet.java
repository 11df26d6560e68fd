/*
 * Loads an image stored as raw 16-bit RGBA4444 pixels from a resource. It draws rectangular
 * regions of it by expanding them to ARGB8888 and handing them to the graphics context with alpha
 * applied.
 */
package unnamed;

// RGBA4444 image (no palette)
final class TileSheet extends ImageSprite {
    
    private short[] pixels; // 4 bits for each of 4 channels
    
    /**
     * Reads width and height, skips five header bytes, then reads width*height pixel shorts in row
     * order.
     */
    final void loadTiles(String name) { // load and decode a tile sheet
        SolitaireCanvas.openResource(name.toString());

        this.width = SolitaireCanvas.readShort();   // width
        this.height = SolitaireCanvas.readShort();   // height

        SolitaireCanvas.readByte();
        SolitaireCanvas.readByte();
        SolitaireCanvas.readByte();
        SolitaireCanvas.readShort();    // unused header fields

        final int pixelCount = this.width * this.height;
        this.pixels = new short[pixelCount];
        for (int i = 0; i < pixelCount; i++)
            this.pixels[i] = SolitaireCanvas.readShort();

        SolitaireCanvas.closeResource();
    }

    public final void drawClipped(int regionX, int regionY, int regionWidth, int regionHeight, int x, int y, int transform) {
        final int length = regionWidth * regionHeight;
        final int[] argb = new int[length];    // ARGB8888
        
        int rgb;
        int pixel;
        int offset = regionY * this.width + regionX;
        for (int i = 0; i < length; i++) {
            // Row i/regionWidth and column i%regionWidth of the region map into the full-width
            // pixel array.
            pixel = this.pixels[offset + i / regionWidth * this.width + i % regionWidth];
            // Each 4-bit channel scales to 8 bits by *255/15, e.g. 0xF to 255 and 0x8 to 136. The
            // low nibble is alpha and moves to the top byte.
            rgb = (pixel >> 12 & 0xf) * 255 / 15;
            final int g;
            final int b;
            g = (pixel >> 8 & 0xf) * 255 / 15;
            b = (pixel >> 4 & 0xf) * 255 / 15;
            pixel = (pixel & 0xf) * 255 / 15;
            rgb = pixel << 24 | rgb << 16 | g << 8 | b;
            argb[i] = rgb;
        }
        CardGame.graphics.drawRGB(argb, 0, regionWidth, x, y, regionWidth, regionHeight, true);
    }
}
