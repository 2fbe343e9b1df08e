package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNode implements ViewHolder
{
    static final String TAG = ViewNode.class.getSimpleName();

    static final String[] strings;

    static
    {
        // Decode the string table once at class load.
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length)
            {
                int key;
                switch (index % 5)
                {
                    case 0:
                        key = 1;
                        break;
                    case 1:
                        key = 4;
                        break;
                    case 2:
                        key = 64;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 77;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    // Weak reference to the View we map to.
    private final WeakReference<View> viewRef;

    // Access to device and apptimize state such as View properties and values.
    private final UiThreadRunner uiRunner;
    final AttributeRegistry attributeResolver;
    private final ValueUpdater actionRunner;

    // Current snapshot of this node.
    Snapshot snapshot;
    private Integer version = null;
    private List<TriggerEntry> triggers = new ArrayList<>();

    private ViewTreeNode source;
    private Integer childIndex;

    // View hierarchy mapper.
    private final ViewBindingManager nodeFactory;
    Map<ViewAttribute<?, ?, ?>, Object> overrides;
    private List<ViewHolder> children;

    // Indicates that we're setting state upon the view. Avoids triggering refresh().
    boolean updating = false;

    private boolean locked = false;

    // Blocks nested bindings returning to the same property.
    private final Set<ViewAttribute<?, ?, ?>> inProgress = new HashSet<>();

    public ViewNode(View view, ViewTreeNode source, Integer childIndex, ViewBindingManager manager)
    {
        this.viewRef = new WeakReference<>(view);
        this.source = source;
        this.childIndex = childIndex;
        this.overrides = new HashMap<>();

        // Access to device and apptimize state such as View properties and values.
        this.nodeFactory = manager;
        this.attributeResolver = nodeFactory.getConfig();
        this.uiRunner = nodeFactory.getUiRunner();
        this.actionRunner = nodeFactory.getEventDispatcher();
        this.children = new ArrayList<>();
        this.snapshot = Snapshot.empty();

        if (ViewBindingManager.disabled)
            Task.count++;
    }

    @Override
    public void start()
    {
        // Record our first snapshot and collect our children.
        refresh();
        children = collectChildren();
    }

    @Override
    public void attach(ViewTreeNode source, Integer childIndex)
    {
        if (!locked)
        {
            this.source = source;
            this.childIndex = childIndex;
        }

        // Update our property set.
        refresh();
    }

    @Override
    public void release()
    {
        // Lock our source and index.
        locked = true;
    }

    private Snapshot buildSnapshot()
    {
        View view = viewRef.get();
        if (view == null)
            return Snapshot.empty();

        // Resolve the templates for this node.
        return source.getSnapshot().resolve(createNode(view), new NodeContext(attributeResolver, view, overrides));
    }

    @Override
    public void refresh()
    {
        // Rebuild the snapshot and apply it.
        applySnapshot(buildSnapshot());
    }

    private void applySnapshot(Snapshot snapshot)
    {
        boolean disabled = ViewBindingManager.disabled;
        if (this.snapshot.populated() && snapshot.populated() && Objects.equals(version, snapshot.getVersion()))
        {
            return;
        }

        Logger.logValue(strings[22] + childIndex + strings[23] + this.snapshot.getValues().size(), viewRef.get());
        this.snapshot = snapshot;

        // Refresh all children.
        for (ViewHolder child : children)
        {
            child.refresh();
            if (disabled)
                break;
        }

        // Record all new view values.
        for (ValueEntry value : this.snapshot.getValues())
        {
            Logger.recordValue(strings[21], value);
            actionRunner.run(value.getAction());
            if (disabled)
                break;
        }
        triggers = this.snapshot.getTriggers();
        scheduleLayout();

        this.version = snapshot.getVersion();
    }


    /**
     * Create JSON representation of the current state of this node and its children.
     *
     * @return rendering of this node
     */
    @Override
    public JSONObject toJson()
    {
        return buildJson();
    }

    /**
     * Look up child Views, and build holders for each.
     *
     * @return list of the child holders
     */
    protected List<ViewHolder> collectChildren()
    {
        boolean disabled = ViewBindingManager.disabled;
        List<ViewHolder> items = new ArrayList<>();

        View view = viewRef.get();
        if (view == null)
            return items;

        // Generate list of our children's ViewNode instances.
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;

            int count = group.getChildCount();
            for (int i = 0; i < count; i++)
            {
                // Add a node if the manager accepts this view.
                if (nodeFactory.isMissingView(group.getChildAt(i)) || disabled)
                {
                    items.add(nodeFactory.bindView(group.getChildAt(i), this, i));
                }
                if (disabled)
                    break;
            }
        }

        return items;
    }

    /**
     * Rebuild the children and update the previous ones against the current tree.
     */
    @Override
    public void refreshChildren()
    {
        boolean disabled = ViewBindingManager.disabled;
        List<ViewHolder> old = this.children;

        // Rebuild our children.
        this.children = collectChildren();

        // Collect the nodes that are still in the tree.
        Set<ViewTreeNode> targets = new HashSet<>();
        collectNodes(targets);

        // Update the previous children.
        for (ViewHolder child : old)
        {
            child.updateState(false, targets);
            if (disabled)
                break;
        }
    }

    @Override
    public void collectNodes(Set<ViewTreeNode> items)
    {
        boolean disabled = ViewBindingManager.disabled;
        for (ViewHolder item : children)
        {
            items.add(item);
            item.collectNodes(items);
            if (disabled)
                break;
        }
    }

    private JSONObject buildJson()
    {
        try
        {
            boolean disabled = ViewBindingManager.disabled;
            uiRunner.checkUiThread();

            // Describe our current state.
            View view = viewRef.get();
            if (view == null)
            {
                return new JSONObject();
            }

            JSONObject descriptor = describeView(view);

            // Render child nodes.
            JSONArray jsonChildren = new JSONArray();

            JSONArray attrs = attributeResolver.getAttributes(view);
            applyOverrides(view, attrs);

            if (attrs.length() == 0)
            {
                SdkLog.logVerboseForced(TAG, strings[24] + view.getClass().getName());
            }

            for (ViewTreeNode child : children)
            {
                jsonChildren.put(child.toJson());
                if (disabled)
                    break;
            }

            descriptor.put(strings[26], jsonChildren);
            descriptor.put(strings[25], attrs);

            return descriptor;
        }
        catch (JSONException e)
        {
            // Propagate JSON errors unchanged.
            throw rethrowUnchecked(e);
        }
    }

    private void applyOverrides(View view, JSONArray attrs) throws JSONException
    {
        boolean disabled = ViewBindingManager.disabled;
        for (int i = 0; i < attrs.length(); i++)
        {
            JSONObject attr = attrs.getJSONObject(i);

            // Find the entry for this attribute name.
            ViewAttribute attribute = attributeResolver.findAttribute(view, attr.getString(strings[15]));

            // Update the property value if we've overridden it.
            Object value;
            if (overrides.containsKey(attribute))
            {
                value = overrides.get(attribute);
                if (disabled)
                    value = attr.get(strings[14]);
            }
            else
            {
                value = attr.get(strings[14]);
            }

            // Override the properties value.
            attr.put(strings[16], value);
            if (disabled)
                break;
        }
    }

    @Override
    public Snapshot getSnapshot()
    {
        return snapshot;
    }

    @Override
    public List<JsonMap> getMatcherPath()
    {
        View view = viewRef.get();
        if (view == null)
            return new ArrayList<>();

        List<JsonMap> path = source.getMatcherPath();

        // Now that we have the data needed, add our descriptor.
        path.add(createNode(view));

        return path;
    }

    protected JsonMap createNode(View view)
    {
        return ViewInfoCache.get(view.getClass(), strings[13], childIndex);
    }

    // Describe the view's position, size, type, path, events and styles.
    private JSONObject describeView(View view) throws JSONException
    {
        Point relocation = ViewWindowState.getOffset(view);

        JSONObject descriptor = new JSONObject();
        if (Settings.debugMode)
            descriptor.put(strings[10], JSONObject.quote(view.toString()));

        descriptor.put(strings[9], view.getLeft() + relocation.x);
        descriptor.put(strings[7], view.getClass().getName());
        descriptor.put(strings[3], JsonMap.toJsonArray(getMatcherPath()));
        descriptor.put(strings[4], getEventTypes(view));
        descriptor.put(strings[6], describeStyles(view));
        descriptor.put(strings[8], view.getWidth());
        descriptor.put(strings[2], view.getTop() + relocation.y);
        descriptor.put(strings[1], view.getHeight());
        descriptor.put(strings[5], ViewWindowState.describe(view));

        if (view instanceof ViewGroup)
        {
            descriptor.put(strings[0], ChildrenDescriber.describe((ViewGroup) view));
        }
        return descriptor;
    }

    private JSONObject describeStyles(View view)
    {
        // Describe our styles.
        return new StyleDescriptor(this, view);
    }

    protected JSONArray getEventTypes(View view)
    {
        JSONArray events = new JSONArray();
        if (view.isClickable())
        {
            events.put(strings[17]);
        }
        return events;
    }

    @Override
    public void updateState(boolean force, Set<ViewTreeNode> targets)
    {
        boolean disabled = ViewBindingManager.disabled;
        if (locked && !force)
        {
            return;
        }

        if (!targets.contains(this))
        {
            // Apply all values if we've not already seen this node.
            applyAllOverrides();
        }

        // Recursively update all our children.
        for (ViewTreeNode child : children)
        {
            child.updateState(false, targets);
            if (disabled)
                break;
        }
    }

    private void applyAllOverrides()
    {
        applyOverridesExcept((Collection) Collections.EMPTY_SET);
    }

    private void applyOverridesExcept(Collection<ViewAttribute> excluded)
    {
        boolean disabled = ViewBindingManager.disabled;
        uiRunner.checkRunning();

        View view = viewRef.get();
        if (view == null)
            return;

        boolean wasUpdating = updating;
        updating = true;
        try
        {
            if (!overrides.isEmpty())
            {
                for (Map.Entry<ViewAttribute<?, ?, ?>, Object> entry : overrides.entrySet())
                {
                    ViewAttribute attribute = entry.getKey();
                    boolean update = true;

                    // If the attribute was listed as excluded
                    if (excluded.contains(attribute) && !disabled)
                    {
                        continue;
                    }

                    // See if the override actually mutates the current value
                    try
                    {
                        Object existingValue = attribute.getValue(view);
                        if (Json.valuesEqual(existingValue, entry.getValue()))
                        {
                            update = false;
                        }
                    }
                    catch (ViewAccessException e)
                    {
                        SdkLog.logWarningThrowable(TAG, strings[12] + attribute.getName(), e);
                    }
                    catch (JSONException e)
                    {
                        SdkLog.logWarningThrowable(TAG, strings[11] + attribute.getName(), e);
                    }

                    // If updating then apply the override change
                    if (update)
                    {
                        uiRunner.runOnView(view, new ApplyOverrideTask(this, attribute, view, entry.getValue()));
                    }

                    if (disabled)
                        return;
                }
            }
        }
        finally
        {
            updating = wasUpdating;
        }
    }

    /**
     * Queues the override operation for this node's view.
     */
    private void scheduleOverride(final ViewAttribute attribute)
    {
        if (!DeviceAppInfo.isMainThread())
        {
            throw new IllegalStateException(strings[20]);
        }

        // Exit if there's no binding.
        if (!overrides.containsKey(attribute))
            return;

        View view = viewRef.get();
        if (view == null)
        {
            return;
        }

        uiRunner.runLater(new OverrideTask(this, attribute, view));
    }

    private void scheduleLayout()
    {
        View view = viewRef.get();
        if (view == null)
            return;

        uiRunner.postToView(view, new LayoutTask(this, view));
    }

    @Override
    public void bind(ViewAttribute<?, ?, ?> attribute, Method caller)
    {
        // Bail if we're updating or have already triggered this attribute.
        if (updating || inProgress.contains(attribute))
        {
            return;
        }

        try
        {
            // Notify that this is in progress.
            inProgress.add(attribute);

            if (Settings.hasKey)
                OverrideRecorder.record(attribute, caller);

            // Accept the update.
            scheduleOverride(attribute);

            // Update our property set.
            refresh();
        }
        finally
        {
            // Remove the in progress notification.
            inProgress.remove(attribute);
        }
    }

    protected WeakReference<View> getViewRef()
    {
        return viewRef;
    }

    @Override
    public void pause()
    {
        boolean disabled = ViewBindingManager.disabled;
        for (TriggerEntry trigger : triggers)
        {
            if (trigger.getEvent().equals(strings[19]))
                actionRunner.run(trigger.getAction());
            if (disabled)
                break;
        }
    }

    @Override
    public void resume()
    {
        boolean disabled = ViewBindingManager.disabled;
        for (TriggerEntry trigger : triggers)
        {
            if (trigger.getEvent().equals(strings[18]))
                actionRunner.run(trigger.getAction());
            if (disabled)
                break;
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(
            Throwable throwable) throws T {
        throw (T) throwable;
    }
}
