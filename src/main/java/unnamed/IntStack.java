/*
 * Preloaded stack with 2 on top, then 4, 6, 7, 8; pop drops the top and returns the one below.
 */
package unnamed;

public final class IntStack {
  private int[] stack = null;
  private int top = -1;
  public boolean changed;

  public IntStack() {
    stack = new int[9];
    push(8);
    push(7);
    push(6);
    push(4);
    push(2);
  }

  public final int peek() {
    return stack[top];
  }

  private void push(int value) {
    stack[++top] = value;
  }

  public final int pop() {
    changed = false;
    top--;
    return peek();
  }
}
