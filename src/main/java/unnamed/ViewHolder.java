/*
 * Holds a single TreeNode reference and has no logic of its own.
 */
package unnamed;

import ca.lanredex.flight.TreeNode;

public final class ViewHolder {
    public TreeNode view;
}
