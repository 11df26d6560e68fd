package unnamed;

public final class SpriteFrame2 {
    public short[] quadData; // four shorts per quad, passed to the image draw call
    public int[][] drawLists; // per list: packed quad index, mode byte, x offset and y offset
    public ItemSlot[] sequences; // looping flag, frame count and frames per sequence
    public int imageIndex; // index into CardGame.images


    SpriteFrame2() {}

    /**
     * Reads from the stream SolitaireCanvas has open, in this order: quads, draw lists, sequences.
     * Counts are signed bytes, so a count over 127 is negative and the array allocation throws.
     */
    final void load(int image) {
        this.imageIndex = image;
        byte quadCount = SolitaireCanvas.readByte();
        this.quadData = new short[quadCount << 2];


        for (int quad = 0; quad < quadCount; ++quad) {
            this.quadData[quad << 2] = SolitaireCanvas.readShort();
            this.quadData[(quad << 2) + 1] = SolitaireCanvas.readShort();
            this.quadData[(quad << 2) + 2] = SolitaireCanvas.readShort();
            this.quadData[(quad << 2) + 3] = SolitaireCanvas.readShort();
        }

        byte listCount = SolitaireCanvas.readByte();
        this.drawLists = new int[listCount][];

        int entry;
        byte entryCount;
        for (int list = 0; list < listCount; ++list) {
            entryCount = SolitaireCanvas.readByte();
            this.drawLists[list] = new int[entryCount];

            for (entry = 0; entry < entryCount; ++entry) {
                this.drawLists[list][entry] = SolitaireCanvas.readInt();
            }
        }

        entryCount = SolitaireCanvas.readByte();
        this.sequences = new ItemSlot[entryCount];

        for (entry = 0; entry < entryCount; ++entry) {
            ItemSlot sequence = new ItemSlot();
            sequence.looping = SolitaireCanvas.readByte() == 1;
            sequence.frameCount = SolitaireCanvas.readByte();
            sequence.frames = new int[sequence.frameCount];

            for (int frame = 0; frame < sequence.frameCount; ++frame) {
                sequence.frames[frame] = SolitaireCanvas.readInt();
            }

            this.sequences[entry] = sequence;
        }

    }

    /**
     * Draws every quad of one draw list relative to the given position.
     * @param listIndex index into drawLists
     * @param x base x
     * @param y base y
     */
    final void draw(int listIndex, int x, int y) {
        try {
            int[] list = this.drawLists[listIndex];

            // Drawn from the last entry to the first, so the first entry lands on top. Example:
            // 0x0301FE05 draws quad 3 (quadData 12 to 15) in mode 1 at x - 2, y + 5. A bad index
            // is caught and ends the drawing of this list.
            for (int entry = list.length - 1; entry >= 0 ; --entry) {
                // 8 bit quad index, 8 bit mode, signed 8 bit x offset, signed 8 bit y offset
                int packed = list[entry];
                (CardGame.images[imageIndex]).drawClipped(quadData[packed >>> 24 << 2], quadData[(packed >>> 24 << 2) + 1], quadData[(packed >>> 24 << 2) + 2], quadData[(packed >>> 24 << 2) + 3], x + (byte) (packed >> 8), y + (byte) packed, (packed >> 16) & 255);
            }
        } catch (Exception e) {
        }
    }
}
