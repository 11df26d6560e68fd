/*
 * Shares one Sprite statically; getLayout needs current set first.
 */
package ca.lanredex.flight;

public final class SpriteHolder
{
  public static Sprite current;
  public static Rect getLayout() { return current.layout; }
}
