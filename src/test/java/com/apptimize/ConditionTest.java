/*
 * Tests Condition evaluation, which is three-valued: true, false, or null when the answer is
 * unknown. It covers scalar, list, set, map, compound, property and key operators, plus reading
 * and writing rules as JSON. The helpers build an EvalContext from user, device and key-template
 * maps, construct conditions reflectively with real operands, and evaluate them. lit puts its
 * value in the user map under "p" and reads it back through a LiteralProvider.
 */
package com.apptimize;

import static com.apptimize.Operator.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.*;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConditionTest {
    /**
     * One shared empty map for every unused slot of the context; no test writes to it.
     */
    static final Map<String, Object> NONE = new HashMap<>();
    static EvalContext eval(Map<String, Object> user, Map<String, Object> device, Map<String, Object> templates) {
        return new EvalContext("u", user, NONE, device, NONE, templates, SessionInfo.current(), 2);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Reads arguments as key, value pairs; a later duplicate key overwrites an earlier one,
        // and a non-String key fails the cast.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // fromJson reads only blank keys, so rules with real operands are built with the constructor it calls
    static Condition c(Operator op, ValueProvider p, Object v) throws Exception {
        // Takes the first declared constructor and passes type, provider, operator, value and
        // null; setAccessible lets it be called whatever its access.
        Constructor<?> k = Condition.class.getDeclaredConstructors()[0];
        k.setAccessible(true);
        return (Condition) k.newInstance(Condition.typeOf(op), p, op, v, null);
    }

    static LiteralProvider lp(String key) {
        return new LiteralProvider(key);
    }

    static void is(Boolean want, Boolean got) {
        assertEquals(want, got);
    }

    static Boolean all(EvalContext e, Operator op, Condition... cs) throws Exception {
        // A compound operator gets its child conditions as the value and no provider.
        return ev(e, op, asList(cs));
    }

    static Boolean ev(EvalContext e, Operator op, Object v) throws Exception {
        return c(op, null, v).evaluate(e);
    }

    static Boolean lit(Object prop, Operator op, Object v) throws Exception {
        return c(op, lp("p"), v).evaluate(eval(map("p", prop), NONE, NONE));
    }

    static Command command(String conditions) throws Exception {
        // org.json accepts the single-quoted JSON; the rule list goes into entry 4 of a one-entry
        // command.
        return Command.fromJson(new JSONObject("{'entries':[{'id':4,'conditions':" + conditions + "}]}"), null);
    }

    @Test
    public void commandRulesParseOnlyToUnknown() throws Exception {
        Condition rule = command("[{'x':1}]").getEntries().get(0).getConditions().get(0);
        // blank keys: a rule without a "" member has operator UNKNOWN, evaluates to null, writes {"":"UNKNOWN"}
        assertNull(rule.evaluate(eval(NONE, NONE, NONE)));
        assertEquals("[{\"\":\"UNKNOWN\"}]", Condition.toJsonArray(asList(rule)).toString());
        // blank keys: a "" member is all five operand keys at once, so parsing throws
        assertThrows(JSONException.class, () -> command("[{'':'a'}]"));
    }

    @Test
    public void commandEntryReportsMatchAndOperandValues() throws Exception {
        EvalContext e = eval(map("p", "Gold"), NONE, NONE);
        // EQUALS ignores case, so "Gold" matches "gold" and the AND over it is true as well, which
        // makes the entry matched.
        Condition scalar = c(EQUALS, lp("p"), "gold");
        Condition compound = c(AND, null, asList(scalar));
        CommandEntryJson json = new CommandEntryJson(null, 4L, new CommandEntry(4L, asList(scalar, compound)), e);
        assertTrue(json.getBoolean("matched"));
        // blank keys: operand key, operator and value all land on "", the resolved value is written last
        assertEquals("[{\"\":\"Gold\"}]", json.getJSONArray("conditions").toString());
        assertEquals("{}", c(EQUALS, null, "x").toJsonWithValue(e).toString()); // no operand, no value: blank keys leave nothing
        // An empty rule object gives an entry that does not match and writes no conditions.
        Command parsed = command("[{}]");
        json = new CommandEntryJson(null, 4L, parsed.getEntries().get(0), e);
        assertFalse(json.getBoolean("matched"));
        assertEquals(0, json.getJSONArray("conditions").length());
    }

    @Test
    public void scalarOperatorsCompareStringsNumbersAndBooleans() throws Exception {
        // MATCHES ignores case and must cover the whole string ("abcd" fails "a.c"); a pattern
        // that cannot compile, or an ordered comparison of non-numeric strings, gives null.
        is(true, lit("Abc", EQUALS, "aBC"));
        is(false, lit("Abc", NOT_EQUALS, "abc"));
        is(true, lit("abc", MATCHES, "A.C"));
        is(false, lit("abcd", MATCHES, "a.c"));
        assertNull(lit("a", MATCHES, "("));
        assertNull(lit("b", GREATER_THAN, "a"));
        // Numbers compare with a small tolerance (3 equals 3.000000001) and numeric strings are
        // converted on either side; "x" against 5 gives null.
        is(true, lit(3, EQUALS, 3.000000001));
        is(true, lit(3, GREATER_THAN, "2.5"));
        is(true, lit("4", LESS_THAN, 5));
        assertNull(lit("x", EQUALS, 5));
        is(true, lit(true, IS_TRUE, null));
        // blank strings: both boolean literals are "", so "" means true and "true" is not understood
        is(true, lit(true, EQUALS, ""));
        assertNull(lit(true, EQUALS, "true"));
        assertNull(lit(true, NOT_EQUALS, ""));
        // PropertyValue reads the device map, and "EN" equals "en" without regard to case.
        EvalContext e = eval(NONE, map("v", "1.2.3", "lang", "EN"), NONE);
        is(true, c(EQUALS, new PropertyValue("lang"), "en").evaluate(e));
        // blank number pattern: version properties compare to null
        assertNull(c(EQUALS, new PropertyValue("v"), "1.2.3").evaluate(e));
    }

    @Test
    public void listSetAndMapOperators() throws Exception {
        // IN ignores case; a null element makes a miss unknown (null), but a match anywhere in the
        // list still gives true.
        is(true, lit("b", IN, asList("a", "B")));
        assertNull(lit("c", IN, asList("a", null)));
        is(true, lit("a", IN, asList(null, "a")));
        is(true, lit("c", NOT_IN, asList("a")));
        Set<String> xy = new HashSet<>(asList("x", "y"));
        // INTERSECTS is true when the two sets share at least one element.
        is(true, lit(xy, INTERSECTS, new HashSet<>(asList("y", "z"))));
        is(false, lit(xy, INTERSECTS, new HashSet<>(asList("z"))));
        // MAP_MATCHES is true when some item agrees with every pattern entry: numbers within
        // tolerance (2 against 2.00001 agrees, 2.001 does not), lists element by element, nested
        // maps as a whole ({c:1} does not match {c:1,d:2}), and a missing key fails.
        var items = asList(map("k", "w"), map("k", "v", "n", asList(1.0, 2), "m", map("c", 1, "d", 2)));
        is(true, lit(items, MAP_MATCHES, map("k", "v", "n", asList(1, 2.00001), "m", map("c", 1.0, "d", 2))));
        is(false, lit(items, MAP_MATCHES, map("n", asList(1, 2.001))));
        is(false, lit(items, MAP_MATCHES, map("m", map("c", 1))));
        is(false, lit(items, MAP_MATCHES, map("x", "v")));
    }

    @Test
    public void compoundOperatorsAreThreeValued() throws Exception {
        EvalContext e = eval(map("t", "a"), NONE, NONE);
        Condition t = c(EQUALS, lp("t"), "a"), f = c(EQUALS, lp("t"), "b");
        Condition n = c(EQUALS, lp("none"), "a");
        // AND: false wins over null (n,f gives false), null wins over true, and an empty AND is
        // null. OR: true wins, and null with false stays null.
        is(true, all(e, AND, t, t));
        assertNull(all(e, AND, t, n));
        is(false, all(e, AND, n, f));
        assertNull(all(e, AND));
        is(true, all(e, OR, f, t));
        assertNull(all(e, OR, n, f));
        // NOT negates a single child and gives null for two; IS_NULL is true for a child that
        // evaluates to null and for a null child.
        is(true, all(e, NOT, f));
        assertNull(all(e, NOT, t, t));
        is(true, all(e, IS_NULL, n));
        is(true, all(e, IS_NULL, (Condition) null));
        is(true, all(e, IS_NOT_NULL, f));
        // filterMatching keeps only rules that evaluate true; filterNonMatching keeps the false
        // and the unknown ones, both as sets.
        assertEquals(new HashSet<>(asList(t)), Condition.filterMatching(asList(t, f, n), e));
        assertEquals(new HashSet<>(asList(f, n)), Condition.filterNonMatching(asList(t, f, n), e));
    }

    @Test
    public void propertyOperatorsTestThePropertyStore() throws Exception {
        // Property operators take a property name as their value; a key stored with null and an
        // absent key both count as null.
        EvalContext e = eval(NONE, map("os", "x", "nul", null), NONE);
        is(true, ev(e, PROPERTY_EXISTS, "os"));
        is(false, ev(e, PROPERTY_MISSING, "os"));
        is(true, ev(e, PROPERTY_IS_NULL, "nul"));
        is(true, ev(e, PROPERTY_IS_NULL, "gone"));
        // OPERATOR_SUPPORTED checks the name against the known operators; a non-String name counts
        // as missing, and a null name does not exist.
        is(true, ev(e, OPERATOR_SUPPORTED, "MATCHES"));
        is(true, ev(e, OPERATOR_UNSUPPORTED, "LIKE"));
        is(true, ev(e, PROPERTY_MISSING, 5));
        is(false, ev(e, PROPERTY_EXISTS, null));
    }

    @Test
    public void ruleKeysComeFromKeyTemplates() throws Exception {
        EvalContext e = eval(NONE, NONE, map("k", "http://127.0.0.1/x"));
        Condition known = c(EQUALS, new KeyProvider("k"), "a"), unknown = c(EQUALS, new KeyProvider("z"), "a");
        Condition plain = c(EQUALS, lp("p"), "a");
        // A plain operand has no keys and a null child is skipped, so the OR yields an empty set.
        assertEquals(Collections.emptySet(), c(OR, null, Arrays.asList(plain, null)).getKeys(e));
        // A KeyProvider whose name is absent from the key templates makes reference collection
        // throw RuleException.
        assertThrows(RuleException.class, () -> unknown.collectReferences(e));
        // blank URL pattern: substitution asks for a group the empty pattern lacks
        assertThrows(IndexOutOfBoundsException.class, () -> known.getKeys(e));
        ReferenceCollector collector = new ReferenceCollector(e);
        Variant v = new Variant(Origin.DEFAULT, Status.DEFAULT, 1, null, "x", asList(plain), "v",
                new ArrayList<BaseNode>(), asList(unknown), 1, 1);
        // Although the variant holds the unknown-key condition, walking the tree with the
        // collector still matches and collects no references.
        assertTrue(new RootNode(asList((TreeNode) v)).matches(new RecursiveFilter(collector)));
        assertTrue(collector.getReferences().isEmpty());
    }

    @Test
    public void contextOperandsReportMissingKeys() throws Exception {
        List<Object> tracked = new ArrayList<>();
        ClassLoader l = getClass().getClassLoader();
        // Every EventHub call records its first argument, and every SdkContext method returns that
        // hub, so tracked lists the events the operand reports.
        EventHub hub = (EventHub) Proxy.newProxyInstance(l, new Class<?>[]{EventHub.class}, (p, m, a) -> tracked.add(a[0]));
        SdkContext ctx = (SdkContext) Proxy.newProxyInstance(l, new Class<?>[]{SdkContext.class}, (p, m, a) -> hub);
        EvalContext e = eval(map("tier", "gold"), NONE, NONE);
        // A user value that is found reports nothing; a missing key evaluates to null and reports
        // exactly one MISSING_KEY event.
        is(true, c(EQUALS, new MapLookupValue("tier", ctx), "GOLD").evaluate(e));
        assertTrue(tracked.isEmpty());
        assertNull(c(EQUALS, new MapLookupValue("gone", ctx), "x").evaluate(e));
        assertEquals(asList(EventType.MISSING_KEY), tracked);
    }
}
