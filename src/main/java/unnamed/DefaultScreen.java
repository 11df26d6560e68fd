/*
 * An empty ForwardingView subclass that adds no behaviour.
 */
package unnamed;

public class DefaultScreen extends ForwardingView{
}
