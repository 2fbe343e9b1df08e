/*
 * Base for filters that handle every node kind the same way: fallback and each typed accepts
 * overload cast the node to TreeNode and delegate to the one abstract accepts(TreeNode).
 */
package com.apptimize;

public abstract class AbstractFilter
  implements Filter
{
  public abstract boolean accepts(TreeNode node);

  @Override
  public boolean fallback(TreeNode node) { return accepts(node); }
  
  @Override
  public boolean accepts(KeyNode key)
  {
    // The cast makes the call resolve to the abstract TreeNode overload. Without it, the call
    // would pick this same overload and recurse.
    return accepts((TreeNode)key);
  }
  
  @Override
  public boolean accepts(PauseNode pause)
  {
    return accepts((TreeNode)pause);
  }
  
  @Override
  public boolean accepts(QueryNode query)
  {
    return accepts((TreeNode)query);
  }
  
  @Override
  public boolean accepts(LeaveNode leave)
  {
    return accepts((TreeNode)leave);
  }
  
  @Override
  public boolean accepts(Variant variant)
  {
    return accepts((TreeNode)variant);
  }
  
  @Override
  public boolean accepts(SpanNode span)
  {
    return accepts((TreeNode)span);
  }
  
  @Override
  public boolean accepts(StreamNode stream)
  {
    return accepts((TreeNode)stream);
  }
  
  @Override
  public boolean accepts(VariationNode variation)
  {
    return accepts((TreeNode)variation);
  }
}
