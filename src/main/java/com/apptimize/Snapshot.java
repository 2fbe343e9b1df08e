/*
 * Builds an immutable tree of applied view state. A root snapshot built from config elements holds
 * one child template per element. Each template pairs a JsonMap matcher with a leaf snapshot whose
 * content is the element's JSON and whose triggers come from its TRIGGERS_KEY object. On resolve,
 * picking selects the templates that agree with the view, their recognised keys become the
 * context's overrides, and their triggers are gathered. The returned snapshot passes every
 * template down, so descendants are matched against the same set.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An immutable piece of applied state: its content, the view values and triggers it sets, its version,
 * and the snapshots of the child views it has templates for.
 */
class Snapshot implements SnapshotResolver {
    static final String TRIGGERS_KEY = "triggers";
    /**
     * One shared instance, since a snapshot cannot change after construction; populated() is false
     * for it.
     */
    private static final Snapshot EMPTY = new Snapshot(null, Collections.<ValueEntry>emptyList(),
            Collections.<TriggerEntry>emptyList(), null, Collections.<Child>emptyList());

    private final Object content;
    private final List<ValueEntry> values;
    private final List<TriggerEntry> triggers;
    private final Integer version;
    private final List<Child> children;

    Snapshot(Object content, List<ValueEntry> values, List<TriggerEntry> triggers, Integer version, List<Child> children) {
        this.content = content;
        // Copied, then wrapped, so later changes to the caller's list don't show through and the
        // getters can't be used to change it.
        this.values = Collections.unmodifiableList(new ArrayList<ValueEntry>(values));
        this.triggers = Collections.unmodifiableList(new ArrayList<TriggerEntry>(triggers));
        this.version = version;
        this.children = Collections.unmodifiableList(new ArrayList<Child>(children));
    }

    static Snapshot empty() {
        return EMPTY;
    }

    /** The view templates of the results' variants: one per element of their visual payloads. */
    static Snapshot of(ConfigSnapshot results) {
        // Gathers the elements of every node of every entry's variant; the root's content is the
        // ConfigSnapshot itself.
        List<Element> elements = new ArrayList<Element>();
        for (ConfigEntry entry : results.getItems()) {
            for (BaseNode node : entry.variant.getNodes()) {
                node.collectInto(elements);
            }
        }
        return of(results, elements, (int) results.getVersion());
    }

    /**
     * One template per element: the element's keys that a view's matcher has (class, index, name) pick
     * the views, its keys that are attributes of such a view are their values, and its TRIGGERS_KEY
     * object maps lifecycle events to actions.
     */
    static Snapshot of(Object content, List<Element> elements, Integer version) {
        List<Child> templates = new ArrayList<Child>();
        for (Element element : elements) {
            JSONObject json = element.toJson();
            // A missing or non-object TRIGGERS_KEY gives null here, and the empty iterator then
            // yields no triggers.
            JSONObject events = json.optJSONObject(TRIGGERS_KEY);
            List<TriggerEntry> triggers = new ArrayList<TriggerEntry>();
            for (Iterator<String> keys = events != null ? events.keys() : Collections.<String>emptyIterator(); keys.hasNext(); ) {
                String event = keys.next();
                // Example: an element with {"triggers":{"a":1}} gives one TriggerEntry for "a"
                // with value 1; events is non-null whenever the loop runs.
                triggers.add(new TriggerEntry(event, events.opt(event)));
            }
            // The whole element JSON, trigger object included, serves as both matcher and content;
            // the template has no values or children.
            templates.add(new Child(new JsonMap(json), new Snapshot(json, Collections.<ValueEntry>emptyList(), triggers,
                    version, Collections.<Child>emptyList())));
        }
        return new Snapshot(content, Collections.<ValueEntry>emptyList(), Collections.<TriggerEntry>emptyList(), version,
                templates);
    }

    /** Whether the node applies something itself (its templates for the child views aside). */
    boolean populated() {
        // Example: a root from of() has content, so it is populated; a resolve result has no
        // content or values, so it is populated only when triggers were found.
        return content != null || !values.isEmpty() || !triggers.isEmpty();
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

    /** The elements of the templates. */
    List<Element> getElements() {
        // Rebuilds the elements from the templates' content, which relies on that content being a
        // JSONObject, as of() builds it.
        List<Element> elements = new ArrayList<Element>();
        for (Child child : children) {
            elements.add(new Element((JSONObject) child.snapshot.content));
        }
        return elements;
    }

    /** The templates that pick the view of the matcher: those whose keys that the matcher has agree with it. */
    List<Child> picking(JsonMap matcher) {
        JSONObject view = matcher.toJson();
        List<Child> picked = new ArrayList<Child>();
        for (Child child : children) {
            // A template is kept when countMatches gives zero or more, so only a negative result
            // rejects it; each key is looked up in the view's JSON and passed through Json.unwrap.
            // With no templates, the list is empty.
            if (matcher.countMatches(child.matcher, key -> Json.unwrap(view.opt(key))) >= 0) {
                picked.add(child);
            }
        }
        return picked;
    }

    /**
     * The child's snapshot: the node's overrides become the values of the templates that pick it, through
     * the config's attributes of its view; it gets their triggers, and all the templates for its own children.
     */
    @Override
    public Snapshot resolve(JsonMap matcher, NodeContext context) {
        // Cleared first so only this view's picked templates supply overrides.
        context.getOverrides().clear();
        List<TriggerEntry> found = new ArrayList<TriggerEntry>();
        for (Child child : picking(matcher)) {
            JSONObject element = (JSONObject) child.snapshot.content;
            for (Iterator<String> keys = element.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Keys the config has no attribute for on this view, such as matcher keys or the
                // trigger object, are skipped.
                ViewAttribute<?, ?, ?> attribute = context.getConfig().findAttribute(context.getView(), key);
                if (attribute != null) {
                    context.getOverrides().put(attribute, element.opt(key));
                }
            }
            // Triggers of all picked templates are appended in template order.
            found.addAll(child.snapshot.triggers);
        }
        // Keeps the version and every template, so each child view is matched against the same
        // templates.
        return new Snapshot(null, Collections.<ValueEntry>emptyList(), found, version, children);
    }

    JSONObject toJson() throws JSONException {
        // A summary only: it gives content as a string, or JSONObject.NULL when there is none, and
        // counts instead of the entries.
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
        /**
         * The whole element JSON, as built by of(); picking compares it with each view's matcher.
         */
        final JsonMap matcher;
        final Snapshot snapshot;

        Child(JsonMap matcher, Snapshot snapshot) {
            this.matcher = matcher;
            this.snapshot = snapshot;
        }
    }
}
