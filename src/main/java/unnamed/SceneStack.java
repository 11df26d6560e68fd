/*
 * Fixed array of seven scenes; push adds at the back, or shifts every entry up to add at the
 * front, and silently drops the scene when all seven are used.
 */
package unnamed;

public final class SceneStack
{
    public GameScene[] scenes = null;
    public int count;
    public SceneStack() {
        super();
        this.scenes = new GameScene[7];
        for (int i = 0; i < 7; ++i) {
            this.scenes[i] = null;
        }
    }
    
    public final void push(final GameScene gameScene, final boolean atFront) {
        if (this.count + 1 <= 7) {
            if (atFront) {
                // With count 2, slot 2 takes slot 1's scene and slot 1 takes slot 0's.
                for (int i = this.count; i > 0; --i) {
                    this.scenes[i] = this.scenes[i - 1];
                }
                this.scenes[0] = gameScene;
            }
            else {
                this.scenes[this.count] = gameScene;
            }
            ++this.count;
        }
    }
    
    public final boolean hasScenes() {
        return this.count > 0;
    }
}
