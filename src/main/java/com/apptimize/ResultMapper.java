/*
 * Converts variable values into lists of typed nodes, wraps each list in a Variant, and pairs that
 * Variant with the record's metadata as a ConfigEntry. The results go into caller-supplied maps,
 * keyed by numeric id or by node name. buildResult and toDataItems do the conversion, while the
 * add methods and extractMap only choose which results to keep and under which key. A null from
 * toDataItems means the wrapped value was absent, and the entry is skipped; an unsupported value
 * type throws IllegalArgumentException.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResultMapper
{
    private static final String[] labels;

    /**
     * The map is left untouched when the record's value yields no entry, and an existing entry
     * with the same id is replaced.
     */
    public static void addResultById(final ConfigRecord record, final Map<Long, ConfigEntry> map) {
        final long id = record.value.getId();
        final ConfigEntry entry = buildResult(record);
        if (entry != null) {
            map.put(id, entry);
        }
    }
    
    /**
     * Only the variant's first node is used, and only if it is a NamedNode. Both maps are keyed by
     * that node's name, so a later record with the same name overwrites the earlier one in both.
     */
    public static void addNamedResult(final ConfigRecord record, final Map<String, NamedNode> nodesByName, final Map<String, Long> idsByName) {
        final long id = record.value.getId();
        final ConfigEntry entry = buildResult(record);
        if (entry != null && !entry.variant.getNodes().isEmpty()) {
            final BaseNode baseNode = (BaseNode)entry.variant.getNodes().get(0);
            if (baseNode instanceof NamedNode) {
                final NamedNode namedNode = (NamedNode)baseNode;
                nodesByName.put(namedNode.getName(), namedNode);
                idsByName.put(namedNode.getName(), id);
            }
        }
    }
    
    /**
     * Returns null when the value produces no node list.
     */
    public static ConfigEntry buildResult(final ConfigRecord record) {
        final Variant variant = buildEntry(record.value, record.name);
        if (variant != null) {
            return new ConfigEntry(variant, record.metadata);
        }
        return null;
    }
    
    /**
     * The variant name is labels[1] followed by the id in decimal; for example, id 42 gives
     * labels[1] + "42".
     */
    private static Variant buildEntry(final VariableValue value, final String name) {
        final long id = value.getId();
        final String variantName = ResultMapper.labels[1] + String.valueOf(id);
        final List<BaseNode> dataItems = toDataItems(value, name);
        if (dataItems != null) {
            return new Variant(Origin.DEFAULT, Status.DEFAULT, id, null, name, null, variantName, dataItems, null, 1, 1);
        }
        return null;
    }
    
    /**
     * Boolean, string, integer and double values each give a one-element immutable list. String,
     * integer and double values give null instead when the wrapped value is null.
     */
    public static List<BaseNode> toDataItems(final VariableValue value, final String name) {
        final boolean shortCircuit = VariableValue.shortCircuit;
        if (value instanceof BooleanValue) {
            return Collections.singletonList(new BooleanNode(name, ((BooleanValue)value).getValue(), false, Origin.DEFAULT, Status.DEFAULT));
        }
        if (value instanceof StringValue) {
            final String stringValue = ((StringValue)value).getValue();
            if (stringValue != null) {
                return Collections.singletonList(new StringNode(name, stringValue, false, Origin.DEFAULT, Status.DEFAULT));
            }
            return null;
        }
        else {
            if (value instanceof IntegerValue) {
                final Integer integerValue = ((IntegerValue)value).getValue();
                if (integerValue != null) {
                    return Collections.singletonList(new IntegerNode(name, integerValue, false, Origin.DEFAULT, Status.DEFAULT));
                }
                return null;
            }
            else if (value instanceof DoubleValue) {
                final Double doubleValue = ((DoubleValue)value).getValue();
                if (doubleValue != null) {
                    return Collections.singletonList(new DoubleNode(name, doubleValue, false, Origin.DEFAULT, Status.DEFAULT));
                }
                return null;
            }
            else {
                // Flattens every Element of every entry's payload into ComponentNodes, in order,
                // so an empty list rather than null comes back when there are no elements.
                if (value instanceof PayloadListValue) {
                    final PayloadListValue listValue = (PayloadListValue)value;
                    final ArrayList<BaseNode> list = new ArrayList<BaseNode>();
                    for (final PayloadEntry entry : listValue.getValue()) {
                        final Iterator<Element> iterator2 = entry.payload.items.iterator();
                        while (iterator2.hasNext()) {
                            list.add(new ComponentNode(iterator2.next(), Origin.DEFAULT, Status.DEFAULT));
                            if (shortCircuit) {
                                break;
                            }
                        }
                        if (shortCircuit) {
                            break;
                        }
                    }
                    return list;
                }
                throw new IllegalArgumentException(ResultMapper.labels[0]);
            }
        }
    }

    /**
     * Returns an empty map unless the snapshot content is a VariableGroup. A definition is skipped
     * when its name is not in names or its value is null, and an unsupported value type still
     * throws from toDataItems.
     */
    public static Map<String, NamedNode> extractMap(final Snapshot snapshot, final Set<String> names) {
        final boolean shortCircuit = VariableValue.shortCircuit;
        final HashMap hashMap = new HashMap();
        if (snapshot.getContent() instanceof VariableGroup) {
            for (final VariableDefinition definition : ((VariableGroup)snapshot.getContent()).getVariables()) {
                if (names.contains(definition.getName())) {
                    final VariableValue value = definition.getValue();
                    if (value != null) {
                        final List<BaseNode> dataItems = toDataItems(value, definition.getName());
                        // Only the first node counts, the same rule that addNamedResult applies.
                        final BaseNode baseNode = dataItems != null && !dataItems.isEmpty() ? dataItems.get(0) : null;
                        if (baseNode != null && baseNode instanceof NamedNode) {
                            final NamedNode namedNode = (NamedNode)baseNode;
                            hashMap.put(namedNode.getName(), namedNode);
                        }
                    }
                }
                if (shortCircuit) {
                    break;
                }
            }
        }
        return hashMap;
    }

    static {
        // Decode the XOR-obfuscated string table.
        final String[] array = { "", "" };
        final int[] key = { 58, 123, 29, 102, 93 };
        // Each character is XORed with key[k % 5] and interned, as in the other string tables.
        for (int i = 0; i < array.length; i++) {
            final char[] chars = array[i].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char)(chars[k] ^ key[k % 5]);
            }
            array[i] = new String(chars).intern();
        }
        labels = array;
    }
}
