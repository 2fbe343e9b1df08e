/*
 * Binds the app's visible view trees to editor nodes and keeps the shown variant applied to them.
 * When an activity resumes or a dialog or popup is shown, attachWindow binds the window root
 * through the binding manager, fires resume on every node and starts image loading; a pause or
 * dismissal fires pause and drops the tree. The shown variant is the dashboard preview when one is
 * set, else the store's snapshot; the preview, clear and update commands replace it, while
 * highlight and capture act on the bound trees. Shared maps are weak-keyed and guarded by this
 * object's lock, and overlay and screenshot work is posted through the UI runner.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.PopupWindow;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visual-editor controller: binds the view trees of the app (activity roots and fragment
 * roots) to nodes, keeps the experiment targets present, and re-applies them on the UI thread.
 * The start's builder is also the root of the trees it binds (the shown variant is their kind), the
 * dashboard's editor side, and the listener of activities and of dialog and popup windows.
 */
public class ComponentBuilder implements ViewTreeNode, CommandHandler, DialogListener, ActivityEventListener {
    static boolean fallThrough;
    static boolean stopEarly;
    static final String logTag = ComponentBuilder.class.getSimpleName();
    /**
     * Colour passed to ColorDrawable for every highlight mark.
     */
    static final int HIGHLIGHT = 0x40ff0000;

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
        /**
         * update replaces the whole list; getTargets hands out a copy, so callers never iterate a
         * list that another thread is changing.
         */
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
        /**
         * Weak keys let a fragment be collected once nothing else holds it, and its count goes
         * with it; a fragment that was never recorded counts zero.
         */
        private final Map<Object, Integer> visits = new WeakHashMap<>();

        synchronized void record(Object fragment) {
            Integer count = visits.get(fragment);
            // The first visit stores 1 and later ones add 1, so three records give a count of 3.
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
            // boundTrees returns a copy, so binds or removals on other threads do not disturb this
            // loop.
            for (ViewHolder tree : builder.boundTrees()) {
                Logger.logValue(logTag, tree.toJson());
            }
        }
    }

    final ViewBindingManager manager;
    final UiThreadRunner uiExecutor;
    final ViewTreeNode root;
    final Target target;
    final TargetSource targetSource;
    final TargetFilter targetFilter;
    final TargetRegistry targetRegistry = new TargetRegistry();
    final ScrollHandler scrollHandler;
    final VisitLog fragmentVisits = new VisitLog();
    final Map<Object, Boolean> attachStates = new WeakHashMap<>();
    boolean awaitAttach;
    /**
     * Maps a fragment to its pager position; weak keys keep deferred fragments from being held
     * alive by this map.
     */
    private final Map<Object, Integer> deferredFragments = new WeakHashMap<>();
    /**
     * Position noted by fragmentNode for a fragment root and read back by bindFragmentRoot.
     */
    private final Map<View, Integer> rootPositions = new WeakHashMap<>();
    /**
     * Maps each root view to its bound tree; this is what boundTrees, reapply, highlight and
     * capture walk.
     */
    private final Map<View, ViewHolder> trees = new WeakHashMap<>();
    /**
     * Maps a dialog or popup to the root it was bound under, so its dismissal can drop that same
     * tree.
     */
    private final Map<Object, View> windowRoots = new WeakHashMap<>();
    /**
     * Roots that already have a scroll listener, so rebinding a root never adds a second one.
     */
    private final Set<View> scrollWatched = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private DataStore store;
    private ImageLoader images;
    private SnapshotManager shots;
    /**
     * Volatile, so a preview set by a dashboard command is seen by readers on the UI thread; null
     * means show the store's snapshot.
     */
    private volatile Snapshot preview;

    /**
     * Takes every collaborator from the caller; store, images and shots are set only by the other
     * constructor.
     */
    public ComponentBuilder(ViewBindingManager manager, UiThreadRunner uiExecutor, ViewTreeNode root, Target target,
                            TargetSource targetSource, TargetFilter targetFilter, ScrollHandler scrollHandler) {
        this.manager = manager;
        this.uiExecutor = uiExecutor;
        this.root = root;
        this.target = target;
        this.targetSource = targetSource;
        this.targetFilter = targetFilter;
        this.scrollHandler = scrollHandler;
    }

    /** The start's builder: its own manager, and the stored variants, their images and the screenshots of its trees. */
    ComponentBuilder(AttributeRegistry config, UiThreadRunner uiExecutor, SdkContext services, DataStore store, ImageLoader images,
                     SnapshotManager shots, Target target) {
        // The manager is built here with this class's class loader and a ValueUpdater over this
        // builder.
        this.manager = new ViewBindingManager(ComponentBuilder.class.getClassLoader(), config, uiExecutor, new ValueUpdater(this),
                services);
        this.uiExecutor = uiExecutor;
        // This builder is its own root, so trees bound with no parent node hang under it and read
        // its getSnapshot.
        this.root = this;
        this.target = target;
        // Gives no targets and a filter that accepts any set; scrolling in a bound tree re-applies
        // every tree.
        this.targetSource = ArrayList::new;
        this.targetFilter = targets -> true;
        this.scrollHandler = this::reapply;
        this.store = store;
        this.images = images;
        this.shots = shots;
    }

    /** Binds a root view (an activity's decor view) under the root component. */
    public ViewHolder bindRoot(View view) {
        // Takes the fragment path with no parent node, so an activity root sits directly under the
        // root component.
        return bindFragmentRoot(null, view);
    }

    /** The node of the nearest bound ancestor of a fragment's root view; null if there is none. */
    ViewTreeNode fragmentNode(Object fragment, View fragmentRoot, Integer position) {
        synchronized (this) {
            // Noted before the walk, so the later bindFragmentRoot of this root picks up the
            // position.
            rootPositions.put(fragmentRoot, position);
        }
        // Walks up while the parent is a view and stops at the first one the manager has bound;
        // the fragment root itself is not checked.
        for (ViewParent parent = fragmentRoot.getParent(); parent instanceof View; parent = parent.getParent()) {
            ViewHolder node = manager.getViewHolder((View) parent);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    /** Binds a view tree under the given node, or under the root component when the node is null. */
    ViewHolder bindFragmentRoot(ViewTreeNode node, View view) {
        Integer position;
        boolean first;
        // Both values are read under one lock: the position, which is null if fragmentNode never
        // saw this root, and whether this is the root's first bind.
        synchronized (this) {
            position = rootPositions.get(view);
            first = scrollWatched.add(view);
        }
        // Binding runs outside the lock; a null node means the root component, and a missing
        // position means 0.
        ViewHolder tree = manager.bindView(view, node != null ? node : root, position != null ? position : 0);
        synchronized (this) {
            trees.put(view, tree);
        }
        // Only the first bind of a root adds a scroll listener, since add returns false for a root
        // already in the set.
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

    synchronized List<ViewHolder> boundTrees() {
        return new ArrayList<>(trees.values());
    }

    /** Re-resolves every bound tree against the current targets. */
    void reapply() {
        // Walks a copy, so trees bound or removed meanwhile do not affect this pass.
        for (ViewHolder tree : boundTrees()) {
            tree.refresh();
        }
    }

    /** A dashboard message: record it and re-apply the current state. */
    void handleMessage(JSONObject message) {
        Logger.recordValue(logTag, message);
        reapply();
    }

    /** Binds a shown window's views (an activity's, a dialog's, a popup's), fires their resume triggers, loads their images. */
    void attachWindow(View root) {
        // Binds first so the tree exists, fires resume on all its nodes, then refresh loads the
        // shown variant's images.
        fire(bindRoot(root), true);
        refresh();
    }

    /** Fires a closed window's pause triggers; its tree leaves the bound trees. */
    void detachWindow(View root) {
        // Binding again yields this root's tree, so pause can fire on its nodes before the tree is
        // forgotten.
        fire(bindRoot(root), false);
        synchronized (this) {
            trees.remove(root);
        }
    }

    /** Fires the resume or pause triggers of every node of the tree. */
    private static void fire(ViewHolder tree, boolean resumed) {
        // Covers the tree root and every node it collects.
        for (ViewTreeNode node : nodesOf(Collections.singletonList(tree))) {
            if (resumed) {
                ((ViewHolder) node).resume();
            } else {
                ((ViewHolder) node).pause();
            }
        }
    }

    private static Set<ViewTreeNode> nodesOf(List<ViewHolder> trees) {
        // Starts with the trees themselves, then each tree adds its descendants; the set keeps a
        // node met twice only once.
        Set<ViewTreeNode> nodes = new HashSet<ViewTreeNode>(trees);
        for (ViewHolder tree : trees) {
            tree.collectNodes(nodes);
        }
        return nodes;
    }

    /** The root view of a dialog or popup window. */
    private static View rootOf(Object window) {
        // Anything that is not a Dialog is taken to be a PopupWindow, whose root is the root view
        // of its content view.
        return window instanceof Dialog ? ((Dialog) window).getWindow().getDecorView()
                : ((PopupWindow) window).getContentView().getRootView();
    }

    /** The variant a dashboard command carries: its visual payload (none if it has none). */
    private static Snapshot variantOf(JSONObject command) {
        try {
            return Snapshot.of(command, ConfigPayload.fromJson(command).items, null);
        } catch (JSONException e) {
            // A command that fails to parse is logged and shows the empty snapshot, so the caller
            // sees no exception.
            SdkLog.logWarningForcedThrowable(logTag, String.valueOf(command), e);
            return Snapshot.empty();
        }
    }

    /** The snapshot of the trees' roots: the variant a dashboard command shows, else the stored results' variants. */
    @Override
    public Snapshot getSnapshot() {
        Snapshot shown = preview;
        // The preview is read once into a local, so a concurrent change cannot come between the
        // null check and the return.
        return shown != null ? shown : store.getSnapshot();
    }

    @Override
    public List<JsonMap> getMatcherPath() {
        return new ArrayList<JsonMap>();
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }

    /**
     * The root component keeps no enable state and adds no nodes of its own.
     */
    @Override
    public void updateState(boolean enabled, Set<ViewTreeNode> previouslyEnabled) {
    }

    @Override
    public void collectNodes(Set<ViewTreeNode> nodes) {
    }

    /** Loads the shown variant's images (the cached ones now, the others in the background) and re-applies it after each. */
    @Override
    public void refresh() {
        // The elements are read once, so both dispatches load the same variant even if the preview
        // changes meanwhile.
        final List<Element> elements = getSnapshot().getElements();
        Request assets = new Request() {
            @Override
            public HttpURLConnection execute() {
                // This request only carries the elements to the image loader and is never executed
                // as an HTTP request.
                throw new UnsupportedOperationException();
            }

            @Override
            public List<Element> getElements() {
                return elements;
            }
        };
        images.dispatchStart(assets, new CallbackTask(this));
        images.dispatchEnd(assets, new CallbackTask(this));
    }

    @Override
    public void handlePreview(JSONObject command) {
        // The preview is set before refresh, so refresh and every later getSnapshot see the new
        // variant.
        preview = variantOf(command);
        refresh();
    }

    @Override
    public void handleUpdate(JSONObject command) {
        // An update is handled exactly like a preview.
        handlePreview(command);
    }

    /** SyncController refreshes after the changes. */
    @Override
    public void handleChanges(JSONObject command) {
        preview = variantOf(command);
    }

    /** Shows no variant: every node's overrides go. */
    @Override
    public void handleClear(JSONObject command) {
        // The empty snapshot rather than null, so the store's variants stay hidden too.
        preview = Snapshot.empty();
        refresh();
    }

    /** Marks the views that the command's variant picks, and only them. */
    @Override
    public void handleHighlight(JSONObject command) {
        // Parsed on the calling thread; the marking itself is posted to the UI thread because it
        // changes view overlays.
        final Snapshot marked = variantOf(command);
        uiExecutor.runLater(new Task() {
            @Override
            public void run() {
                for (ViewTreeNode node : nodesOf(boundTrees())) {
                    View view = ((ViewNode) node).getViewRef().get();
                    // Every node's overlay is cleared first, so marks from an earlier highlight go
                    // away.
                    view.getOverlay().clear();
                    // A node is marked when the variant picks at least one element for the node
                    // built from its view.
                    if (!marked.picking(((ViewNode) node).createNode(view)).isEmpty()) {
                        Drawable mark = new ColorDrawable(HIGHLIGHT);
                        // The bounds span the view's current size, so the mark covers the whole
                        // view.
                        mark.setBounds(0, 0, view.getWidth(), view.getHeight());
                        view.getOverlay().add(mark);
                    }
                }
            }
        });
    }

    /** Screenshots of the bound trees, with their JSON, for the dashboard. */
    @Override
    public void handleCapture(JSONObject command) {
        uiExecutor.runLater(new Task() {
            @Override
            public void run() {
                for (ViewHolder tree : boundTrees()) {
                    // Each tree's root view is read from its reference when the capture runs.
                    shots.capture(((ViewNode) tree).getViewRef().get(), tree);
                }
            }
        });
    }

    /** Binds a shown dialog's or popup's views, and keeps the root they were bound under. */
    @Override
    public void onWindowShown(Object window) {
        View shown = rootOf(window);
        synchronized (this) {
            // Stored before binding, so dismissal can find this exact root later.
            windowRoots.put(window, shown);
        }
        attachWindow(shown);
    }

    /** A dismissed popup's content may have left its decor view already: the tree bound when it was shown leaves too. */
    @Override
    public void onWindowDismissed(Object window) {
        detachWindow(rootOf(window));
        synchronized (this) {
            // Removes the tree under the stored root as well as the one under the root found now;
            // often these are the same view.
            trees.remove(windowRoots.remove(window));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // An activity's window root is its decor view.
        attachWindow(activity.getWindow().getDecorView());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        detachWindow(activity.getWindow().getDecorView());
    }

    /**
     * Other activity events need no work here.
     */
    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /** An asynchronous change of the targets: re-read and apply them. */
    void handleCallback() {
        // Runs the deferred apply at once on the calling thread instead of posting it.
        new DeferredApplyTask(this, true).run();
    }

    /** The task that reports the bound trees. */
    Task build() {
        // Returns a new task on every call; the trees are logged only when it runs.
        return new TreeLogTask(this);
    }
}
