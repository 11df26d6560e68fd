/*
 * Chain elements linked through next pass control by events and share the game screen's owner,
 * mode and elapsed fields. -117 activates an element, -116 unlinks elements from the source up to
 * this one, and -118 detaches the source from its parent. -115 travels along next to the last
 * element, which becomes the owner and then either starts the owner's follower or clears the
 * owner.
 */
package ca.lanredex.flight;

/**
 * Container that links to a next chain element and hands control between
 * chain elements through the owner and mode of the current game screen.
 */
final public class EventChain extends Container {
	/** Next element of the chain. */
	private EventChain next;

	public final boolean onEventFallback(Widget source, int event, int intParam) {
		switch (event) {

		case -118: {
			source.setParent(null);
			return true;
		}
		case -117: {
			GameScreen context = J2MEApp.context.game;
			byte mode = context.mode;
			// Mode 1 replaces the current owner; other modes advance to the next element.
			EventChain target = (mode == 1) ? context.owner : next;
			Container newParent = null;

			if (target != null) {
				// Only an element with no parent inherits the target's parent.
				if (parent == null)
					newParent = target.parent;

				if (mode == 1) {
					// Unlink the old owner's chain up to this element before this one becomes the
					// owner.
					dispatchEvent(target, -116, -1);
					context.owner = this;
				} else if (mode == 2) {
					target.setParent(null);
				}

				if (newParent != null)
					setParent(newParent);
			}

			context.elapsed = 0;
			requestFocus();
			context.mode = 0;
			return true;
		}

		case -116: {
			// Unlink every element from the source up to this one
			EventChain cursor = (EventChain) source;
			EventChain following;

			// The source must reach this element through next; each step sends -118 with the
			// cursor as source, so every passed element is detached.
			for (; cursor != this; cursor = following) {
				following = cursor.next;
				cursor.next = null;
				following.dispatchEvent(cursor, -118, -1);
			}

			return true;
		}

		case -115: {
			if (next != null) {
				setParent(null);
				next.dispatchEvent(source, event, intParam);
			} else {
				GameScreen context = J2MEApp.context.game;
				dispatchEvent(context.owner, -116, -1);
				context.owner = this;
				context.mode = 0;

				context = J2MEApp.context.game;
				EventChain owner = context.owner;
				EventChain following = owner.next;

				if (following != null) {
					int transition = -3;
					GameScreen current = J2MEApp.context.game;

					if (transition == -2) {
						following.next = current.owner;
						current.owner = following;
					}

					current.mode = 1;
					current.requestFocus();
					following.dispatchEvent(current.owner, -117, transition);
				}

				else {

					context.requestFocus();
					context.owner = null;
					owner.setParent(null);
				}
			}

			return true;
		}

		default:
			return false;

		}
	}
}
