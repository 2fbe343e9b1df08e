package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import java.util.*;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The view layer as the visual editor joins it: bind a real Activity's views, apply a variant, follow changes. */
@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {
    final List<Object> reported = new ArrayList<>();
    final Config config = new Config();
    final ActivityTracker2 ui = new ActivityTracker2();
    Map<String, Object> variant = new HashMap<>();
    Snapshot snapshot = Snapshot.empty();
    ViewBindingManager manager;
    ComponentBuilder builder;
    LinearLayout layout;
    TextView text;

    static Context2 services(List<Object> events) {
        ThreadDispatcher d = (ThreadDispatcher) Proxy.newProxyInstance(ThreadDispatcher.class.getClassLoader(),
                new Class<?>[] {ThreadDispatcher.class}, (p, m, a) -> m.getName().equals("record") && events.add(a[0]) ? null : null);
        return (Context2) Proxy.newProxyInstance(Context2.class.getClassLoader(), new Class<?>[] {Context2.class},
                (p, m, a) -> m.getName().equals("getDispatcher") ? d : null);
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new LinearLayout(activity);
        text = new TextView(activity);
        text.setText("hello");
        layout.addView(text);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        ComponentBuilder.Target target = new ComponentBuilder.Target() {
            public void setLong(long value) { reported.add(value); }
            public void setString(String value) { reported.add(value); }
        };
        // ValueUpdater needs the builder and the builder the manager: the updater gets a builder of its own
        ValueUpdater updater = new ValueUpdater(new ComponentBuilder(null, ui, null, target, null, null, null));
        manager = new ViewBindingManager(getClass().getClassLoader(), config, ui, updater, services(reported));
        ComponentNode2 root = new ComponentNode2() {
            public JSONObject toJson() { return new JSONObject(); }
            public List<JsonMap> getChildren() { return new ArrayList<>(); }
            public void updateState(boolean enabled, Set<ComponentNode2> nodes) {}
            public void collectNodes(Set<ComponentNode2> nodes) {}
            public ComponentKind getKind() {
                return (matcher, context) -> {
                    for (Map.Entry<String, Object> e : variant.entrySet()) {
                        try {
                            context.getOverrides().put(config.findAttribute(context.getView(), e.getKey()), e.getValue());
                        } catch (JSONException ex) {
                            throw new AssertionError(ex);
                        }
                    }
                    return snapshot;
                };
            }
        };
        builder = new ComponentBuilder(manager, ui, root, target, null, null, null);
    }

    @Test
    public void capturesTheLiveTree() {
        Listener tree = builder.bindRoot(layout);
        Set<ComponentNode2> nodes = new HashSet<>();
        tree.collectNodes(nodes);
        assertEquals(Collections.singleton(manager.getViewHolder(text)), nodes);
        assertSame(tree, builder.bindRoot(layout)); // a bound view keeps its node
        // every key of the tree's JSON is "": the attribute objects lack the key "" that toJson reads, so it throws
        try {
            tree.toJson();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }

    @Test
    public void appliesVariantValuesOverridesAndTriggers() throws Exception {
        variant.put("paddingLeft", 20);
        variant.put("textStyle", 1);
        snapshot = new Snapshot("v", Arrays.asList(new ValueEntry(42L), new ValueEntry("s")),
                Arrays.asList(new TriggerEntry("", "fired")), 1, Collections.<Snapshot.Child>emptyList());
        Listener node = builder.bindRoot(text);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.<Object>asList(42L, "s"), reported);
        assertEquals(20, text.getPaddingLeft());
        assertEquals(1, text.getTypeface().getStyle());
        // pause and resume both fire the triggers whose event is "" (the two event names are blank)
        node.pause();
        node.resume();
        assertEquals(Arrays.<Object>asList(42L, "s", "fired", "fired"), reported);

        // the app changes the property: the override comes back
        text.setPadding(3, 0, 0, 0);
        node.bind(config.findAttribute(text, "paddingLeft"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, text.getPaddingLeft());
    }

    @Test
    public void followsAddedRemovedAndAdapterViews() throws Exception {
        Listener tree = builder.bindRoot(layout);
        shadowOf(Looper.getMainLooper()).idle();
        TextView added = new TextView(text.getContext());
        ListView list = new ListView(text.getContext());
        list.setAdapter(new ArrayAdapter<>(text.getContext(), android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        layout.addView(added);
        layout.addView(list);
        layout.removeView(text);
        shadowOf(Looper.getMainLooper()).idle(); // the layout pass runs the hooks' detach and update
        Set<ComponentNode2> nodes = new HashSet<>();
        tree.collectNodes(nodes);
        Listener listNode = manager.getViewHolder(list);
        assertTrue(listNode instanceof AdapterListener);
        assertTrue(nodes.containsAll(Arrays.asList(manager.getViewHolder(added), listNode)));
        assertFalse(nodes.contains(manager.getViewHolder(text)));
        assertTrue(manager.getViewHolder(list.getChildAt(1)) instanceof IndexedViewMatcher);
        assertTrue(nodes.contains(manager.getViewHolder(list.getChildAt(1))));
    }

    @Test
    public void fragmentsDeferredTargetsMessagesAndScrolling() {
        List<ValueWrapper> targets = new ArrayList<>();
        int[] scrolls = {0};
        builder = new ComponentBuilder(manager, ui, builder.root, builder.target, () -> targets, t -> !t.isEmpty(), () -> scrolls[0]++);
        builder.bindRoot(layout);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(layout.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(1, scrolls[0]);
        LinearLayout fragmentRoot = new LinearLayout(text.getContext());
        layout.addView(fragmentRoot);
        Object fragment = new Object();
        new FragmentVisitTask(builder, fragment, fragmentRoot, 3).run();
        assertFalse(builder.isDeferred(fragment));
        assertEquals(1, builder.fragmentVisits.count(fragment));
        assertEquals(2, builder.boundTrees().size());
        builder.awaitAttach = true;
        Object detached = new Object();
        new FragmentVisitTask(builder, detached, fragmentRoot, 4).run();
        assertTrue(builder.isDeferred(detached));

        new CallbackTask(builder).run(); // no target present: nothing registered
        assertTrue(builder.targetRegistry.getTargets().isEmpty());
        targets.add(null);
        new CallbackTask(builder).run();
        assertEquals(1, builder.targetRegistry.getTargets().size());

    }
}
