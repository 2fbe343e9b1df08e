/*
 * Covers how users are bucketed and how config records become variants and nodes. bucket() runs
 * ExperimentBucketing.assignUser with the given options and reads back the static state that call
 * leaves, so each call overwrites the one before. The other tests parse JSON records and check the
 * nodes, names and values they produce, including values that produce no node at all.
 */
package com.apptimize;

import static com.apptimize.BucketState.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.*;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VariantValuesTest {
    static final String ZERO = "00000000-0000-0000-0000-000000000000";

    /**
     * assignUser stores its result statically and getStateValue reads it straight afterwards, so
     * the state checked is always that of the most recent call.
     */
    static int bucket(String id, boolean skip, boolean enabled) {
        ExperimentBucketing.assignUser(RuntimeEnvironment.getApplication(), id, new BucketingOptions() {
            public boolean skipBucketing() {
                return skip;
            }

            public boolean isEnabled() {
                return enabled;
            }
        });
        return ExperimentBucketing.getStateValue();
    }

    static ConfigEntry entry(String json) throws JSONException {
        return ConfigEntry.fromJson(new JSONObject(json), null);
    }

    @Test
    public void assignUserBucketsByIdHash() {
        // blank file name: no stored override is read, the hash decides
        assertEquals(SECONDARY.getValue(), bucket(ZERO, false, true));
        // isEnabled and isSecondaryState reflect the assignment just made.
        assertTrue(ExperimentBucketing.isEnabled() && ExperimentBucketing.isSecondaryState());
        // The same id with enabled false gives PRIMARY instead of SECONDARY.
        assertEquals(PRIMARY.getValue(), bucket(ZERO, false, false));
        String top = "00000000-0000-0000-ffff-fffffffffff0"; // hash ~1
        assertEquals(EXCLUDED.getValue(), bucket(top, false, true));
        assertEquals(DISABLED.getValue(), bucket(top, false, false));
        // With skipBucketing true, the id does not matter: enabled gives ENABLED, and not enabled
        // gives DISABLED in the next line.
        assertEquals(ENABLED.getValue(), bucket(top, true, true));
        assertEquals(DISABLED.getValue(), bucket(ZERO, true, false));
        // An id that is not a UUID gives DISABLED even when enabled.
        assertEquals(DISABLED.getValue(), bucket("not-a-uuid", false, true));
    }

    @Test
    public void recordsBecomeDefaultVariants() throws Exception {
        // An int record becomes a default variant with the record's id and name and a single
        // IntegerNode.
        ConfigEntry e = entry("{'id':7,'name':'n','type':'int','value':3}");
        assertEquals(7, e.variant.getVariantId());
        assertEquals("n", e.variant.getExperimentName());
        assertEquals("7", e.variant.getVariantName()); // blank label prefix: the id alone
        IntegerNode node = (IntegerNode) e.variant.getNodes().get(0);
        assertEquals(Integer.valueOf(3), node.getValue());
        // A string record whose value is null produces no entry at all.
        assertNull(entry("{'id':8,'name':'s','type':'string','value':null}"));
        Map<String, NamedNode> nodes = new HashMap<>();
        Map<String, Long> ids = new HashMap<>();
        // addNamedResult fills both maps under the record's name: the node in one and the id in
        // the other.
        ResultMapper.addNamedResult(ConfigRecord.fromJson(new JSONObject(
                "{'id':5,'name':'d','type':'double','value':1.5}")), nodes, ids);
        assertEquals(1.5, ((DoubleNode) nodes.get("d")).getValue(), 0);
        assertEquals(Long.valueOf(5), ids.get("d"));
        // toDataItems rejects a VariableValue subclass it does not know with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ResultMapper.toDataItems(new VariableValue(1) {
        }, "x"));
        // an unset value has no node: it is skipped, the others are read
        VariableGroup group = new VariableGroup(asList(new VariableDefinition("s", new StringValue(1, null)),
                new VariableDefinition("i", new IntegerValue(2, 4))));
        Snapshot variables = new Snapshot(group, Collections.<ValueEntry>emptyList(), Collections.<TriggerEntry>emptyList(), 1,
                Collections.<Snapshot.Child>emptyList());
        assertEquals(Collections.singleton("i"), ResultMapper.extractMap(variables, new HashSet<>(asList("s", "i"))).keySet());
    }

    @Test
    public void payloadRecordsBecomeComponentNodes() throws Exception {
        // blank keys: a payload's items, name and title all read the "" member
        List<BaseNode> nodes = entry("{'id':8,'name':'p','type':'payloads','value':[{'':[{'a':1},{'b':2}]}]}").variant.getNodes();
        // The payload's two item objects become two nodes.
        assertEquals(2, nodes.size());
        List<Element> elements = new ArrayList<>();
        // collectInto appends each node's elements in node order, so index 1 belongs to the second
        // node.
        for (BaseNode n : nodes) n.collectInto(elements);
        assertEquals(1, elements.get(0).toJson().getInt("a"));
        JSONObject saved = new JSONObject("{'c':3}");
        nodes.get(1).restoreFrom(saved);
        // After restoreFrom, the element returns the very JSONObject it was given rather than a
        // copy.
        assertSame(saved, elements.get(1).toJson());
    }

    @Test
    public void listValuesReadAndWriteJson() throws Exception {
        Origin o = Origin.DEFAULT;
        Status s = Status.DEFAULT;
        // blank keys: type, name and values all read the "" member; only a JSON null there gives a list node
        ListValue nulls = (ListValue) ListValue.fromJson(new JSONObject("{'':null}"), o, s);
        assertNull(nulls.getValues());
        JSONObject out = new JSONObject();
        nulls.writeJson(out);
        // Writing a list node with null values puts the string "null" under name and a JSON null
        // under "".
        assertEquals("null", out.getString("name"));
        assertTrue(out.isNull(""));
        // A non-null array gives some other node, which writes the array back unchanged.
        BaseNode invalid = ListValue.fromJson(new JSONObject("{'':[1]}"), o, s);
        out = new JSONObject();
        invalid.writeJson(out);
        assertEquals("{\"\":[1]}", out.toString());
        // A string in place of an array is rejected with JSONException.
        assertThrows(JSONException.class, () -> ListValue.fromJson(new JSONObject("{'':'x'}"), o, s));
    }
}
