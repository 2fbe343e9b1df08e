package com.apptimize;

public class PairFilter extends AbstractFilter {
    protected Filter first;
    protected Filter second;
    
    public PairFilter(Filter first, Filter second) {
        this.first = first;
        this.second = second;
    }
    
    @Override
    public boolean accepts(TreeNode obj) {
        return obj.matches(this.first) || obj.matches(this.second);
    }
}
