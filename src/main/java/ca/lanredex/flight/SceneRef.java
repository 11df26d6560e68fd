/*
 * Holds the sound player that ViewController.setSound attaches to a channel.
 */
package ca.lanredex.flight;

final public class SceneRef {
	public SoundPlayer sound = new SoundPlayer();
}
