/*
 * Builds a bitmap from an ImageSprite record followed by a Payload record, read in that order
 * through GameStateScreen, and keeps the sprite so setPayload can rebuild the image from another
 * payload. The intermediate data array is cleared after each build.
 */
package ca.lanredex.flight;

public final class ImageBitmap extends BitmapImage {
    private ImageSprite sprite;

    private void buildFrom(ImageSprite imageSprite, Payload payload) {
        this.buildImage(imageSprite.data, payload.data);
        this.data = null;
    }

    public final void read(GameStateScreen screen) {
        ImageSprite imageSprite = (ImageSprite)screen.readObject((byte)21, true, false);
        this.width = imageSprite.width;
        this.height = imageSprite.height;
        // The payload record carries no type byte, so its type is passed in as 33.
        this.buildFrom(imageSprite, (Payload)screen.readObject((byte)33, false, false));
        this.sprite = imageSprite;
    }

    public final void setPayload(Payload payload) {
        this.buildFrom(this.sprite, payload);
    }
}
