package unnamed;

public final class ViewHolder {
    public ca.lanredex.flight.TreeNode view;
}
