/*
 * Tests the view-binding layer on Robolectric Activities in two ways. The setUp path builds a
 * ViewBindingManager and a ComponentBuilder by hand, with a fake root whose snapshot resolver
 * turns the variant map into attribute overrides and returns the current snapshot, and with a
 * Target that logs into reported. Those tests bind a layout and check overrides, triggers, tree
 * tracking and fragment handling. Started instead sets up the whole SDK with Apptimize.setup
 * against a StubServer and a stored payload variant, so its tests act through the resumed Activity
 * and the CommandHandler. Binding work is posted, so the main looper must be idled before its
 * effects show.
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/** The view layer as the visual editor joins it: bind a real Activity's views, apply a variant, follow changes. */
@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {
    /**
     * In order, the values the Target receives and the events recorded through the dispatcher
     * proxy.
     */
    final List<Object> reported = new ArrayList<>();
    final AttributeRegistry config = new AttributeRegistry();
    final UiThreadRunner ui = new UiThreadRunner();
    /**
     * The resolver reads variant and snapshot each time it runs, so a test can change them before
     * it binds or refreshes.
     */
    Map<String, Object> variant = new HashMap<>();
    Snapshot snapshot = Snapshot.empty();
    ViewBindingManager manager;
    ComponentBuilder builder;
    LinearLayout layout;
    TextView text;

    /**
     * A debug build started against the stand-in, with a variant stored (its elements, BASE standing for the
     * server's URL), and an Activity resumed: a LinearLayout of a TextView, a Button, an ImageView and a
     * three-item ListView.
     */
    static final class Started implements AutoCloseable {
        final StubServer server = StubServer.start(0);
        final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
        final TextView text = new TextView(activity.get());
        final Button button = new Button(activity.get());
        final ImageView image = new ImageView(activity.get());
        final ListView list = new ListView(activity.get());
        final ApptimizeCore core;
        final CommandHandler handler;

        Started(String... elements) throws Exception {
            server.setPollMillis(100);
            // The debuggable flag is set before setup, so setup runs for a debug build.
            RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl(server.baseUrl()));
            core = Apptimize.getCore();
            // The sync controller's command handler, which tests call directly to issue editor
            // commands.
            handler = core.getSyncController().commandHandler;
            // The variant is stored before the views exist and before the Activity resumes, so the
            // first resume applies it.
            store(elements);
            text.setText("hello");
            LinearLayout layout = new LinearLayout(activity.get());
            for (View view : new View[] {text, button, image, list}) {
                layout.addView(view);
            }
            list.setAdapter(new ArrayAdapter<>(activity.get(), android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
            activity.get().setContentView(layout);
            // After resuming, the looper is idled so the posted binding and variant work run
            // before the constructor returns.
            activity.start().resume().visible();
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Stores a variant of these elements as the results. */
        void store(String... elements) throws Exception {
            // Elements are joined into a JSON array, and each BASE is replaced by the server URL
            // so image paths point at the StubServer.
            String payload = "[" + String.join(",", elements).replace("BASE", server.baseUrl()) + "]";
            ConfigEntry entry = ConfigEntry.fromJson(new JSONObject("{'id':8,'name':'p','type':'payloads','value':[{'':" + payload + "}]}"), null);
            // Makes a version-2 snapshot holding only this entry the store's results.
            DataStore.applyResults(core.getStore(), new ConfigSnapshot(new HashMap<>(), Collections.singletonList(entry), 2));
        }

        /** Waits, running the main looper's work, until the condition holds. */
        void await(BooleanSupplier condition) throws InterruptedException {
            // Works like SyncControllerTest.await but also idles the main looper each round,
            // because the binding work being waited for runs there.
            for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        @Override
        public void close() throws Exception {
            // Resets the SDK state set up in the constructor, then stops the server.
            SetupTest.reset();
            server.stop();
        }
    }

    static SdkContext services(List<Object> events) {
        // The dispatcher proxy adds the first argument of every record call to events; every
        // method returns null.
        ThreadDispatcher d = (ThreadDispatcher) Proxy.newProxyInstance(ThreadDispatcher.class.getClassLoader(),
                new Class<?>[] {ThreadDispatcher.class}, (p, m, a) -> m.getName().equals("record") && events.add(a[0]) ? null : null);
        // The context proxy answers only getDispatcher, and returns null for every other method.
        return (SdkContext) Proxy.newProxyInstance(SdkContext.class.getClassLoader(), new Class<?>[] {SdkContext.class},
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
        // Both setters log into reported, so values the snapshot reports can be checked alongside
        // events.
        ComponentBuilder.Target target = new ComponentBuilder.Target() {
            public void setLong(long value) { reported.add(value); }
            public void setString(String value) { reported.add(value); }
        };
        // ValueUpdater needs the builder and the builder the manager: the updater gets a builder of its own
        ValueUpdater updater = new ValueUpdater(new ComponentBuilder(null, ui, null, target, null, null, null));
        manager = new ViewBindingManager(getClass().getClassLoader(), config, ui, updater, services(reported));
        ViewTreeNode root = new ViewTreeNode() {
            public JSONObject toJson() { return new JSONObject(); }
            public List<JsonMap> getMatcherPath() { return new ArrayList<>(); }
            public void updateState(boolean enabled, Set<ViewTreeNode> nodes) {}
            public void collectNodes(Set<ViewTreeNode> nodes) {}
            public SnapshotResolver getSnapshot() {
                return (matcher, context) -> {
                    for (Map.Entry<String, Object> e : variant.entrySet()) {
                        // Each variant entry is looked up as an attribute of the view being
                        // resolved and stored as an override with the entry's value.
                        context.getOverrides().put(config.findAttribute(context.getView(), e.getKey()), e.getValue());
                    }
                    return snapshot;
                };
            }
        };
        // The builder under test uses the real manager and the fake root.
        builder = new ComponentBuilder(manager, ui, root, target, null, null, null);
    }

    @Test
    public void capturesTheLiveTree() {
        ViewHolder tree = builder.bindRoot(layout);
        Set<ViewTreeNode> nodes = new HashSet<>();
        tree.collectNodes(nodes);
        // Only the TextView is collected, so the layout it was bound from is not among the nodes.
        assertEquals(Collections.singleton(manager.getViewHolder(text)), nodes);
        assertSame(tree, builder.bindRoot(layout)); // a bound view keeps its node
        // every key of the tree's JSON is "": only the attributes (paddingLeft, paddingTop) are left, each value
        // (null: the getters' names are blank) in place of its name
        assertEquals("{\"\":[{\"\":null},{\"\":null}]}", tree.toJson().toString());
    }

    @Test
    public void appliesVariantValuesOverridesAndTriggers() throws Exception {
        variant.put("paddingLeft", 20);
        variant.put("textStyle", 1);
        snapshot = new Snapshot("v", Arrays.asList(new ValueEntry(42L), new ValueEntry("s")),
                Arrays.asList(new TriggerEntry("", "fired")), 1, Collections.<Snapshot.Child>emptyList());
        ViewHolder node = builder.bindRoot(text);
        shadowOf(Looper.getMainLooper()).idle();
        // Binding reports the snapshot's two values to the Target in order.
        assertEquals(Arrays.<Object>asList(42L, "s"), reported);
        // The variant's overrides are applied: a left padding of 20 and text style 1.
        assertEquals(20, text.getPaddingLeft());
        assertEquals(1, text.getTypeface().getStyle());
        // pause and resume both fire the triggers whose event is "" (the two event names are blank)
        node.pause();
        node.resume();
        assertEquals(Arrays.<Object>asList(42L, "s", "fired", "fired"), reported);
        // a snapshot of a new version replaces the applied one
        snapshot = new Snapshot("v", Collections.<ValueEntry>emptyList(), Arrays.asList(new TriggerEntry("", "again")), 2,
                Collections.<Snapshot.Child>emptyList());
        node.refresh();
        node.pause();
        // Refreshing with version 2 replaced the snapshot, so the pause fires only the new trigger
        // and no values are reported again.
        assertEquals(Arrays.<Object>asList(42L, "s", "fired", "fired", "again"), reported);

        // the app changes the property: the override comes back
        text.setPadding(3, 0, 0, 0);
        node.bind(config.findAttribute(text, "paddingLeft"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Binding the attribute again after the app's change puts the override of 20 back once the
        // looper runs.
        assertEquals(20, text.getPaddingLeft());
    }

    @Test
    public void followsAddedRemovedAndAdapterViews() throws Exception {
        // The tree is bound first and the layout changed afterwards, so these are changes the
        // bound tree must follow.
        ViewHolder tree = builder.bindRoot(layout);
        shadowOf(Looper.getMainLooper()).idle();
        TextView added = new TextView(text.getContext());
        ListView list = new ListView(text.getContext());
        list.setAdapter(new ArrayAdapter<>(text.getContext(), android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        layout.addView(added);
        layout.addView(list);
        layout.removeView(text);
        shadowOf(Looper.getMainLooper()).idle(); // the layout pass runs the hooks' detach and update
        Set<ViewTreeNode> nodes = new HashSet<>();
        tree.collectNodes(nodes);
        ViewHolder listNode = manager.getViewHolder(list);
        // The ListView is bound as an AdapterListener and its rows as IndexedViewMatcher nodes
        // inside the tree, while the removed TextView leaves the tree.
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
        // The targets supplier, the non-empty predicate and the scroll counter come from the test.
        builder = new ComponentBuilder(manager, ui, builder.root, builder.target, () -> targets, t -> !t.isEmpty(), () -> scrolls[0]++);
        builder.bindRoot(layout);
        // The observer's scroll dispatch is called reflectively; the builder's scroll hook runs
        // once.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(layout.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(1, scrolls[0]);
        LinearLayout fragmentRoot = new LinearLayout(text.getContext());
        layout.addView(fragmentRoot);
        Object fragment = new Object();
        // With the fragment root attached, the visit binds it at once: it is not deferred, the
        // visit is counted, and there is now a second bound tree besides the layout.
        new FragmentVisitTask(builder, fragment, fragmentRoot, 3).run();
        assertFalse(builder.isDeferred(fragment));
        assertEquals(1, builder.fragmentVisits.count(fragment));
        assertEquals(2, builder.boundTrees().size());
        // With awaitAttach set, the same kind of visit is deferred instead of binding.
        builder.awaitAttach = true;
        Object detached = new Object();
        new FragmentVisitTask(builder, detached, fragmentRoot, 4).run();
        assertTrue(builder.isDeferred(detached));

        new CallbackTask(builder).run(); // no target present: nothing registered
        assertTrue(builder.targetRegistry.getTargets().isEmpty());
        // One entry in the targets list makes the predicate true, so the next CallbackTask
        // registers one target.
        targets.add(null);
        new CallbackTask(builder).run();
        assertEquals(1, builder.targetRegistry.getTargets().size());

    }

    @Test
    public void startBindsTheResumedActivityAndAppliesTheStoredVariant() throws Exception {
        try (Started s = new Started("{'class':'android.widget.TextView','text':'Hi','paddingLeft':20,'textSize':30}",
                "{'class':'android.widget.ImageView','image':'BASE/a.png'}")) {
            // The decor view of the resumed Activity is bound, so the whole window is tracked,
            // down to the third list row.
            assertNotNull(s.core.viewBindingManager.getViewHolder(s.activity.get().getWindow().getDecorView()));
            assertNotNull(s.core.viewBindingManager.getViewHolder(s.list.getChildAt(2)));
            // The stored TextView template applied its padding and its text size.
            assertEquals(20, s.text.getPaddingLeft());
            assertEquals(30f, s.text.getTextSize(), 0);
            assertEquals("hello", s.text.getText().toString()); // the text's setter name is blank: not found, logged
            assertNotEquals(20, s.button.getPaddingLeft()); // a Button is not picked by a TextView's template
            ColorDrawable own = new ColorDrawable(Color.GREEN);
            s.image.setImageDrawable(own);
            s.activity.pause().resume(); // applied again, but not loaded: the loader's schemes are blank, so it never downloads
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(own, s.image.getDrawable()); // the view keeps its own image
            // a cached image is loaded by the next refresh, and reaches the view
            s.core.imageLoader.diskCache.put(new URI(s.server.baseUrl() + "/a.png"), ImageLoaderTest.png(3, 2));
            s.handler.refresh();
            s.await(() -> s.image.getDrawable() instanceof BitmapDrawable);
            assertEquals(3, ((BitmapDrawable) s.image.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void editorCommandsActOnTheBoundViews() throws Exception {
        try (Started s = new Started("{'class':'android.widget.TextView','paddingLeft':20}")) {
            // A Button template with a left padding of 7.
            JSONObject buttons = new JSONObject("{'':[{'class':'android.widget.Button','paddingLeft':7}]}");
            s.handler.handlePreview(buttons); // the command's variant takes the stored one's place
            s.await(() -> s.button.getPaddingLeft() == 7);
            s.text.setPadding(3, 0, 0, 0);
            // Changes followed by refresh override the app's own padding, so the TextView reaches
            // 9.
            s.handler.handleChanges(new JSONObject("{'':[{'class':'android.widget.TextView','paddingLeft':9}]}"));
            s.handler.refresh(); // as SyncController calls them
            s.await(() -> s.text.getPaddingLeft() == 9);
            s.handler.handleHighlight(buttons);
            shadowOf(Looper.getMainLooper()).idle();
            // Highlighting draws on the Button's overlay only, and the TextView's overlay stays
            // empty.
            assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(s.button.getOverlay(), "isEmpty"));
            assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(s.text.getOverlay(), "isEmpty"));
            s.handler.handleClear(new JSONObject());
            shadowOf(Looper.getMainLooper()).idle();
            // Clearing removes every override from the TextView's node.
            assertTrue(((ViewNode) s.core.viewBindingManager.getViewHolder(s.text)).overrides.isEmpty());
            s.text.setPadding(3, 0, 0, 0);
            s.handler.refresh();
            shadowOf(Looper.getMainLooper()).idle();
            // With no override left, a refresh keeps the app's own padding of 3.
            assertEquals(3, s.text.getPaddingLeft());
        }
    }
}
