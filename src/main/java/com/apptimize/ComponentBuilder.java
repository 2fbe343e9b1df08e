package com.apptimize;

import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * The visual-editor controller: binds the view trees of the app (activity roots and fragment
 * roots) to nodes, keeps the experiment targets present, and re-applies them on the UI thread.
 */
public class ComponentBuilder {
    static boolean fallThrough;
    static boolean stopEarly;
    static final String logTag = ComponentBuilder.class.getSimpleName();

    /** Receives the values that applied snapshots report (see {@link ValueUpdater}). */
    interface Target {
        void setLong(long value);

        void setString(String value);
    }

    /** Supplies the experiment targets present now. */
    interface TargetSource {
        List<ValueWrapper> currentTargets();
    }

    /** Decides whether a set of targets may be applied. */
    interface TargetFilter {
        boolean accepts(List<ValueWrapper> targets);
    }

    /** Reacts to scrolling in a bound tree. */
    interface ScrollHandler {
        void handleScroll();
    }

    /** The targets currently applied. */
    static class TargetRegistry {
        private final List<ValueWrapper> targets = new ArrayList<>();

        synchronized void update(List<ValueWrapper> current) {
            targets.clear();
            targets.addAll(current);
        }

        synchronized void add(ValueWrapper target) {
            targets.add(target);
        }

        synchronized List<ValueWrapper> getTargets() {
            return new ArrayList<>(targets);
        }
    }

    /** Counts how often each fragment's view was visited. */
    static class VisitLog {
        private final Map<Object, Integer> visits = new WeakHashMap<>();

        synchronized void record(Object fragment) {
            Integer count = visits.get(fragment);
            visits.put(fragment, count == null ? 1 : count + 1);
        }

        synchronized int count(Object fragment) {
            Integer count = visits.get(fragment);
            return count == null ? 0 : count;
        }
    }

    /** Logs the JSON of every bound tree. */
    static class TreeLogTask extends Task {
        final ComponentBuilder builder;

        TreeLogTask(ComponentBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            for (Listener tree : builder.boundTrees()) {
                Logger.logValue(logTag, tree.toJson());
            }
        }
    }

    final ViewBindingManager manager;
    final ActivityTracker2 uiExecutor;
    final ComponentNode2 root;
    final Target target;
    final TargetSource targetSource;
    final TargetFilter targetFilter;
    final TargetRegistry targetRegistry = new TargetRegistry();
    final ScrollHandler scrollHandler;
    final VisitLog fragmentVisits = new VisitLog();
    final Map<Object, Boolean> attachStates = new WeakHashMap<>();
    boolean awaitAttach;
    private final Map<Object, Integer> deferredFragments = new WeakHashMap<>();
    private final Map<View, Integer> rootPositions = new WeakHashMap<>();
    private final Map<View, Listener> trees = new WeakHashMap<>();

    public ComponentBuilder(ViewBindingManager manager, ActivityTracker2 uiExecutor, ComponentNode2 root, Target target,
                            TargetSource targetSource, TargetFilter targetFilter, ScrollHandler scrollHandler) {
        this.manager = manager;
        this.uiExecutor = uiExecutor;
        this.root = root;
        this.target = target;
        this.targetSource = targetSource;
        this.targetFilter = targetFilter;
        this.scrollHandler = scrollHandler;
    }

    /** Binds a root view (an activity's decor view) under the root component. */
    public Listener bindRoot(View view) {
        return bindFragmentRoot(null, view);
    }

    /** The node of the nearest bound ancestor of a fragment's root view; null if there is none. */
    ComponentNode2 fragmentNode(Object fragment, View fragmentRoot, Integer position) {
        synchronized (this) {
            rootPositions.put(fragmentRoot, position);
        }
        for (ViewParent parent = fragmentRoot.getParent(); parent instanceof View; parent = parent.getParent()) {
            Listener node = manager.getViewHolder((View) parent);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    /** Binds a view tree under the given node, or under the root component when the node is null. */
    Listener bindFragmentRoot(ComponentNode2 node, View view) {
        Integer position;
        boolean first;
        synchronized (this) {
            position = rootPositions.get(view);
            first = !trees.containsKey(view);
        }
        Listener tree = manager.bindView(view, node != null ? node : root, position != null ? position : 0);
        synchronized (this) {
            trees.put(view, tree);
        }
        if (first) {
            view.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangeListener(this));
        }
        return tree;
    }

    /** Keeps a fragment that is not attached yet, with its pager position. */
    synchronized void deferFragment(Object fragment, Integer position) {
        deferredFragments.put(fragment, position);
    }

    synchronized boolean isDeferred(Object fragment) {
        return deferredFragments.containsKey(fragment);
    }

    synchronized List<Listener> boundTrees() {
        return new ArrayList<>(trees.values());
    }

    /** Re-resolves every bound tree against the current targets. */
    void refresh() {
        for (Listener tree : boundTrees()) {
            tree.stop();
        }
    }

    /** A dashboard message: record it and re-apply the current state. */
    void handleMessage(JSONObject message) {
        Logger.recordValue(logTag, message);
        refresh();
    }

    /** An asynchronous change of the targets: re-read and apply them. */
    void handleCallback() {
        new DeferredApplyTask(this, true).run();
    }

    /** The task that reports the bound trees. */
    Task build() {
        return new TreeLogTask(this);
    }
}
