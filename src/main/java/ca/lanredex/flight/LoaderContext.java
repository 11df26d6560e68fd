/*
 * Holds one Resource, reachable also as a TextTransform through transform.
 */
package ca.lanredex.flight;

public final class LoaderContext {
	public Resource resource = new Resource();
	public TextTransform transform = resource;
}
