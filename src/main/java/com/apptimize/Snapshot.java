package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An immutable piece of applied state: its content, the view values and triggers it sets, its version,
 * and the snapshots of the child views it has templates for.
 */
class Snapshot implements ComponentKind {
    private static final Snapshot EMPTY = new Snapshot(null, Collections.<ValueEntry>emptyList(),
            Collections.<TriggerEntry>emptyList(), null, Collections.<Child>emptyList());

    private final Object content;
    private final List<ValueEntry> values;
    private final List<TriggerEntry> triggers;
    private final Integer version;
    private final List<Child> children;

    Snapshot(Object content, List<ValueEntry> values, List<TriggerEntry> triggers, Integer version, List<Child> children) {
        this.content = content;
        this.values = Collections.unmodifiableList(new ArrayList<ValueEntry>(values));
        this.triggers = Collections.unmodifiableList(new ArrayList<TriggerEntry>(triggers));
        this.version = version;
        this.children = Collections.unmodifiableList(new ArrayList<Child>(children));
    }

    static Snapshot empty() {
        return EMPTY;
    }

    boolean populated() {
        return content != null || !values.isEmpty() || !triggers.isEmpty() || !children.isEmpty();
    }

    Object getContent() {
        return content;
    }

    List<ValueEntry> getValues() {
        return values;
    }

    List<TriggerEntry> getTriggers() {
        return triggers;
    }

    Integer getVersion() {
        return version;
    }

    /**
     * The snapshot of the child whose template matches, or the empty snapshot.
     */
    @Override
    public Snapshot resolve(JsonMap matcher, NodeContext context) {
        for (Child child : children) {
            if (child.matcher.equals(matcher)) {
                return child.snapshot;
            }
        }
        return EMPTY;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("version", version);
        json.put("content", content == null ? JSONObject.NULL : content.toString());
        json.put("values", values.size());
        json.put("triggers", triggers.size());
        json.put("children", children.size());
        return json;
    }

    /**
     * A child template: the matcher of the child view and its snapshot.
     */
    static final class Child {
        final JsonMap matcher;
        final Snapshot snapshot;

        Child(JsonMap matcher, Snapshot snapshot) {
            this.matcher = matcher;
            this.snapshot = snapshot;
        }
    }
}
