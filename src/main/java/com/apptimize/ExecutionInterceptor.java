package com.apptimize;

public class ExecutionInterceptor implements DispatchListener<TreeElement> {

    public static int count = 0;

    ResultSink output;
    public ExecutionInterceptor(ResultSink output) {
        this.output = output;
    }

    @Override
    public void dispatchStart(TreeElement tree, Task sink) {
        sink.run();
    }

    @Override
    public void dispatchEnd(TreeElement tree, Task sink) {
        if ( tree instanceof RootNode ) {
            ResultCollector collector = ResultCollector.create();
            RootNode first = (RootNode) tree;
            PostOrderVisitor posterior = new PostOrderVisitor(new CollectingFilter(this, collector));
            first.accept(posterior);
            this.output.accept(collector.getResult());
        }

        //Finish the cascade
        sink.run();
    }


}
