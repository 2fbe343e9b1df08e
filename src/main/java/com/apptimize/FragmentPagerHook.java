/*
 * After the hooked call returns, posts a FragmentNodeTask to the parent's UI executor, passing the
 * call's result and its second argument as the page position.
 */
package com.apptimize;

/** Hook on a pager adapter's instantiate-item: attaches the new page's fragment to the list source. */
class FragmentPagerHook extends MethodHook {
    final ComponentBuilder parent;
    final ListSource source;

    FragmentPagerHook(ComponentBuilder parent, ListSource source) {
        this.parent = parent;
        this.source = source;
    }

    @Override
    public void afterCall(Object target, Object[] args, Object result) {
        // args[1] must be a non-null Integer; any other value fails here on the cast or the
        // unboxing.
        parent.uiExecutor.runLater(new FragmentNodeTask(this, result, (Integer) args[1], source));
    }
}
