package ca.lanredex.flight;

final public class SceneRef {
	public SoundPlayer scene = new SoundPlayer();
}
