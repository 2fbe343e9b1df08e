/*
 * Tests the variant tree and the value converters without a server. It covers looking up variants
 * through nested group, combo and key nodes, the order in which ExecutionInterceptor and the
 * visitors report nodes, converters in both directions, and the type-tagged JSON adapter. The
 * helpers variant and group build minimal nodes, so each test makes its own small tree.
 */
package com.apptimize;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.*;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeAndConvertersTest {
    /**
     * A variant with default origin and status and an empty node list, where only the id varies.
     */
    static Variant variant(long id) {
        return new Variant(Origin.DEFAULT, Status.DEFAULT, id, null, "e", null, "v", new ArrayList<BaseNode>(), null, 1, 1);
    }

    static GroupNode group(TreeNode... children) {
        return new GroupNode(asList(children));
    }

    @Test
    public void variantStoreFindsVariantsAnywhereInTree() {
        Variant five = variant(5), six = variant(6);
        // Five sits two levels down, under a group and then a combo, and six sits under a key
        // node, so findVariant has to search every branch.
        RootNode root = new RootNode(asList(group(new ComboNode(asList((TreeNode) five))), new KeyNode(asList((TreeNode) six))));
        VariantStore store = new VariantStore(root);
        assertSame(six, store.findVariant(6));
        assertSame(five, store.findVariant(5));
        // An id that is in no branch gives null rather than an exception.
        assertNull(store.findVariant(9));
    }

    @Test
    public void interceptorAndVisitorsWalkTheTree() {
        GroupNode a = group(), b = group(), c = group(), g = group(a, b);
        RootNode root = new RootNode(asList(g, c));
        List<List<TreeNode>> out = new ArrayList<>();
        int[] ran = {0};
        Task done = new Task() {
            public void run() {
                ran[0]++;
            }
        };
        // Each finished walk is handed to out::add as one list.
        ExecutionInterceptor interceptor = new ExecutionInterceptor(out::add);
        interceptor.dispatchStart(root, done);
        interceptor.dispatchEnd(new TreeElement() {
        }, done);
        // Ending an element that was never started adds nothing; only ending the root that was
        // started produces output.
        assertTrue(out.isEmpty());
        interceptor.dispatchEnd(root, done);
        // The list is in post-order: children come before their group, and the root comes last.
        assertEquals(asList(a, b, g, c, root), out.get(0));
        // done ran three times over the three dispatch calls.
        assertEquals(3, ran[0]);

        ResultCollector seen = ResultCollector.create();
        ComboNode combo = new ComboNode(asList((TreeNode) a));
        RootNode other = new RootNode(asList(combo, b));
        other.matches(new FilterVisitor(new CollectingFilter(null, seen)));
        // Neither the combo nor a, which the combo holds, is collected; only b and the root are.
        assertEquals(asList(b, other), seen.getResult());
        seen = ResultCollector.create();
        CollectingFilter one = new CollectingFilter(null, seen);
        root.matches(new ChildrenVisitor(new PairVisitor(one, one)));
        // ChildrenVisitor visits only the root's direct children, and PairVisitor gives each one
        // to both sides, so g and c each appear twice while a and b, which sit under g, do not
        // appear.
        assertEquals(asList(g, g, c, c), seen.getResult());
    }

    @Test
    public void convertersMapValuesBothWays() throws Exception {
        var composed = ComposedConverter.compose(new IntegerWrapperConverter(), new IntegerNumberConverter());
        // 3.7 becomes 3 through the composed pair, so the value is cut down to 3 rather than
        // rounded to 4.
        assertEquals(Integer.valueOf(3), composed.convert(3.7).getValue());
        // convertBack unwraps the IntegerWrapper to its int, 4.
        assertEquals(4, composed.convertBack(new IntegerWrapper(null, 4)));
        IntegerConverter styles = new IntegerConverter(new JSONObject("{'bold':1,'italic':2}"));
        // IntegerConverter accepts only values found in its JSON object: 2.0 matches italic's 2,
        // and 5 matches no entry, so it throws JSONException.
        assertEquals(Integer.valueOf(2), styles.convert(2.0));
        assertThrows(JSONException.class, () -> styles.convert(5));
        // A null CharSequence converts back to the empty string rather than null.
        assertEquals("", new CharSequenceConverter().convertBack(null));
        assertTrue(new JsonValueConverter().convert("x") instanceof DrawableTile);
    }

    static class Adapter extends PolymorphicJsonAdapter<Integer> {
        Adapter(Map<String, Converter<?, ? extends Integer>> handlers) {
            super(handlers);
        }

        public JSONObject convertBack(Integer value) {
            return null;
        }
    }

    @Test
    public void polymorphicAdapterDispatchesOnTypeTag() throws Exception {
        Map<String, Converter<?, ? extends Integer>> handlers = new HashMap<>();
        handlers.put("num", new IntegerNumberConverter());
        Adapter adapter = new Adapter(handlers);
        // blank keys: tag key and value key are both "", at different levels, so the form still round-trips
        JSONObject wrapped = adapter.wrap("num", 3.9);
        assertEquals("{\"\":\"num\",\"num\":{\"\":3.9}}", wrapped.toString());
        // The wrapped 3.9 goes to the num handler, IntegerNumberConverter, which gives 3.
        assertEquals(Integer.valueOf(3), adapter.convert(wrapped));
        // A non-number under a known tag, a tag with no handler, and an empty handler map at
        // construction are all rejected.
        assertThrows(JSONException.class, () -> adapter.convert(adapter.wrap("num", "x")));
        assertThrows(JSONException.class, () -> adapter.convert(adapter.wrap("str", 1))); // no handler
        assertThrows(IllegalArgumentException.class, () -> new Adapter(new HashMap<>()));
        Map<String, JsonValue<?>> children = new HashMap<>();
        children.put("a", new CompositeJsonValue(new HashMap<>()));
        // blank keys: the type name and the children key are ""
        assertEquals("{\"type\":\"\",\"\":{\"a\":{\"type\":\"\",\"\":{}}}}",
                new CompositeJsonValue(children).serialize("x").toString());
    }
}
