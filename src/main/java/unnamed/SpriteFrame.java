package unnamed;

import ca.lanredex.flight.GameStateScreen;

// ---------------------------------------------------------------------------
// A loaded resource entry: its reader, the reference count and the id.
// ---------------------------------------------------------------------------
public final class SpriteFrame {
    /** reader of the resource entry; null once unloaded */
    public GameStateScreen image;
    /** reference count */
    public int refCount;
    /** resource id */
    public int resourceId;

    public final boolean isLoaded() {
        // Returns false once unloaded, because image is then null.
        return image != null && image.isLoaded();
    }

    public final boolean isActive() {
        // Also true while the reader is still busy loading.
        return image != null && (image.isBusy() || image.isLoaded());
    }
}
