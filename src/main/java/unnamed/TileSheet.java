package unnamed;

// RGBA4444 image (no palette)
final class TileSheet extends ImageSprite {
    
    private short[] pixels; // 4 bits for each of 4 channels
    
    final void loadTiles(String name) { // load and decode a tile sheet
        SolitaireCanvas.openResource(name.toString());

        this.x = SolitaireCanvas.readShort();   // width
        this.y = SolitaireCanvas.readShort();   // height

        SolitaireCanvas.readByte();
        SolitaireCanvas.readByte();
        SolitaireCanvas.readByte();
        SolitaireCanvas.readShort();    // unused header fields

        final int a = this.x * this.y;
        this.pixels = new short[a];
        for (int i = 0; i < a; i++)
            this.pixels[i] = SolitaireCanvas.readShort();

        SolitaireCanvas.closeResource();
    }

    public final void drawClipped(int regionX, int regionY, int regionWidth, int regionHeight, int x, int y, int anchor) {
        final int length = regionWidth * regionHeight;
        final int[] array = new int[length];    // ARGB8888
        
        int rgb;
        int rgbIJ;
        int offset = regionY * this.x + regionX;
        for (int i = 0; i < length; i++) {
            rgbIJ = this.pixels[offset + i / regionWidth * this.x + i % regionWidth];
            rgb = (rgbIJ >> 12 & 0xf) * 255 / 15;
            final int g;
            final int b;
            g = (rgbIJ >> 8 & 0xf) * 255 / 15;
            b = (rgbIJ >> 4 & 0xf) * 255 / 15;
            rgbIJ = (rgbIJ & 0xf) * 255 / 15;
            rgb = rgbIJ << 24 | rgb << 16 | g << 8 | b;
            array[i] = rgb;
        }
        CardGame.graphics.drawRGB(array, 0, regionWidth, x, y, regionWidth, regionHeight, true);
    }
}
