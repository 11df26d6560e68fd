package ca.lanredex.flight;

public final class ImageBitmap extends BitmapImage {
    private ImageSprite sprite;

    private void setSprite(ImageSprite imageSprite, Payload payload) {
        this.buildImage(imageSprite.data, payload.data);
        this.data = null;
    }

    public final void read(GameStateScreen screen) {
        ImageSprite imageSprite = (ImageSprite)screen.readObject((byte)21, true, false);
        this.width = imageSprite.width;
        this.height = imageSprite.height;
        Object payload = screen.readObject((byte)33, false, false);
        this.setSprite(imageSprite, (Payload)payload);
        this.sprite = imageSprite;
    }

    public final void setPayload(Payload payload) {
        this.setSprite(this.sprite, payload);
    }
}
