/*
 * Search-tree node statistics with a fixed board position and a replaceable TreeNode child array,
 * null until setChildren is called.
 */
package net.alromex.engine.go.basic;

import net.alromex.engine.go.SimulationResultStat;

public class SimpleNode extends SimulationResultStat {

  protected final short pos;
  private TreeNode[] children;

  SimpleNode(short position) {
      super();
      this.pos = position;
  }

  public int getPos() {
      return pos;
  }

  public TreeNode[] getChildren() {
      return children;
  }

  public void setChildren(TreeNode[] c) {
      children = c;
  }
}
