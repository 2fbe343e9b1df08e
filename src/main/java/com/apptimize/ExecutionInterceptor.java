/*
 * Passes dispatch starts straight through. When the dispatch of a RootNode ends, it walks that
 * root in post-order with a CollectingFilter that fills a fresh collector, then hands the
 * collected result to the sink. It runs the next task last, so the collection finishes before the
 * cascade continues.
 */
package com.apptimize;

public class ExecutionInterceptor implements DispatchListener<TreeElement> {

    public static int count = 0;

    ResultSink output;
    public ExecutionInterceptor(ResultSink output) {
        this.output = output;
    }

    @Override
    public void dispatchStart(TreeElement tree, Task next) {
        next.run();
    }

    @Override
    public void dispatchEnd(TreeElement tree, Task next) {
        if ( tree instanceof RootNode ) {
            ResultCollector collector = ResultCollector.create();
            RootNode root = (RootNode) tree;
            PostOrderVisitor visitor = new PostOrderVisitor(new CollectingFilter(this, collector));
            root.accept(visitor);
            this.output.accept(collector.getResult());
        }

        //Finish the cascade
        next.run();
    }


}
