package com.pelviza.config.ui;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeCheckNode extends DefaultMutableTreeNode
{
  /** selection mode - each node has its own selection (indep sel.) */
  public static final int SINGLE_SELECTION       = 0;
 
  /** selection mode - for all children in tree (prop. sel.) */
  public static final int ALL_CHILDREN_SELECTION = 4;
 
  protected int     selectionMode;
  protected boolean isSelected;

  public TreeCheckNode()
  {
    this(null);
  }

  public TreeCheckNode(Object userObject)
  {
    this(userObject, true, false);
  }

  /**
   * New nodes default to propagated selection.
   */
  public TreeCheckNode(Object userObject, boolean allowsChildren, boolean isSelected)
  {
    super(userObject, allowsChildren);
    this.isSelected = isSelected;
    
    setSelectionMode(ALL_CHILDREN_SELECTION);
  }

  /**
   * Sets the selection mode of this node. The mode can be either SINGLE_SELECTION or
   * ALL_CHILDREN_SELECTION. This mode specifies the type of selection to use,
   * either independent selection (Single) or propagated selection (All Children). 
   * The default selection mode is ALL_CHILDREN_SELECTION. 
   * Only this node's mode is changed; children are not affected.
   * 
   * @param mode specifies the selection mode
   */
  public void setSelectionMode(int mode) 
  {
    selectionMode = mode;
  }

  /**
   * Sets the selection mode of this node. The mode can be either SINGLE_SELECTION or
   * ALL_CHILDREN_SELECTION. This mode specifies the type of selection to use,
   * either independent selection (Single) or propagated selection (All Children). 
   * The default selection mode is ALL_CHILDREN_SELECTION. 
   * The propagate flag allows the selection mode of the direct children nodes to be modified
   * as well.
   * 
   * @param mode specifies the selection mode
   * @param propagate if true, the selection mode is to be propagated to the children
   */
  public void setSelectionMode(int mode, boolean propagate)
  {
    selectionMode = mode;
    // Only direct children change, through the one-argument setter, so grandchildren keep their
    // own mode.
    if ((propagate) && (children != null))
    {
      Enumeration enumeration = children.elements();
      while (enumeration.hasMoreElements())
      {
        // Every child must be a TreeCheckNode or the cast throws.
        TreeCheckNode node = (TreeCheckNode) enumeration.nextElement();
        node.setSelectionMode(selectionMode);
      }
    }
  }

  /**
   * Returns the selection mode of this node.
   */
  public int getSelectionMode()
  {
    return selectionMode;
  }

  /**
   * Sets this node selected.
   * Note: In a multiple selection mode (ALL_CHILDREN_SELECTION) the selection
   * is propagated through all children, if there are any. In that case
   * all children are selected as well.
   * 
   * @param isSelected true if selected, false otherwise
   */
  public void setSelected(boolean isSelected)
  {
    this.isSelected = isSelected;
    // Recursion continues through every child that is also in propagated mode; a child in single
    // mode takes the value but goes no further.
    if (selectionMode == ALL_CHILDREN_SELECTION && children != null)
    {
      Enumeration enumeration = children.elements();
      while (enumeration.hasMoreElements())
      {
        TreeCheckNode node = (TreeCheckNode) enumeration.nextElement();
        node.setSelected(isSelected);
      }
    }
  }
  
  /**
   * Returns true if this node is selected.
   */
  public boolean isSelected()
  {
    return isSelected;
  }

}

//end of TreeCheckNode class
