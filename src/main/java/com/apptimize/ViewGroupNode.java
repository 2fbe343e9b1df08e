/*
 * ViewNode variant for ViewGroups that builds its child holders itself. The constructor rejects
 * groups that GroupChecker does not support, then keeps the group only weakly. collectChildren
 * asks the group for each child's index through a method found by reflection, cached per node, and
 * binds each child once through the manager.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewGroupNode extends ViewNode
{
    private static final String TAG = ViewGroupNode.class.getSimpleName();

    /**
     * Decoded message and method-name table, filled once by the static block below.
     */
    private static final String[] strings2;

    static
    {
        // Decode the string table once at class load.
        String[] encoded = new String[]{"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length)
            {
                int key;
                // The key repeats every five characters; for example, position 7 gives 7 % 5 = 2,
                // so key 31.
                switch (index % 5)
                {
                    case 0:
                        key = 2;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 105;
                        break;
                    default:
                        key = 102;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            // Interned so equal decoded texts share one String instance.
            decoded[n] = new String(chars).intern();
        }
        strings2 = decoded;
    }

    private final WeakReference<ViewGroup> groupRef;

    private final ViewBindingManager nodeFactory;

    public ViewGroupNode(ViewGroup view, ViewTreeNode source, Integer childIndex, ViewBindingManager manager)
    {
        super(view, source, childIndex, manager);
        // Fails fast, so an unsupported group never becomes a node.
        if (!GroupChecker.isSupported(view))
        {
            throw new IllegalArgumentException(strings2[0]);
        }
        // Weak, so the node does not keep a detached group alive; collectChildren returns no
        // children once it is collected.
        this.groupRef = new WeakReference<>(view);
        this.nodeFactory = manager;
    }

    /**
     * Cached after the first successful lookup and reused for later children and later calls on
     * this node.
     */
    private Method childIndexMethod = null;

    @Override
    protected List<ViewHolder> collectChildren()
    {
        boolean disabled = ViewBindingManager.disabled;
        List<ViewHolder> items = new ArrayList<>();
        ViewGroup group = groupRef.get();
        if (group == null)
            return items;

        // Generate list of our children's ViewNode instances.
        int numChildren = group.getChildCount();
        for (int i = 0; i < numChildren; i++)
        {
            View childView = group.getChildAt(i);
            // When the disabled flag is set, the first child is handled even if the manager does
            // not report it missing.
            if (nodeFactory.isMissingView(childView) || disabled)
            {
                try
                {
                    // Look up the child index method once, falling back to the second name.
                    if (childIndexMethod == null)
                    {
                        try
                        {
                            childIndexMethod = group.getClass().getMethod(strings2[3], View.class);
                        }
                        catch (NoSuchMethodException e)
                        {
                            // If this second name also fails, the exception reaches the outer
                            // catch, the child is skipped and the cache stays null.
                            childIndexMethod = group.getClass().getMethod(strings2[2], View.class);
                        }
                    }
                    int index = (Integer) childIndexMethod.invoke(group, childView);

                    // Uses the index reported by the group rather than the loop counter i.
                    items.add(nodeFactory.bindOnce(childView, this, index));

                }
                catch (NoSuchMethodException e)
                {
                    SdkLog.logWarningForced(TAG, strings2[1]);
                }
                catch (IllegalAccessException e)
                {
                    SdkLog.logWarningForcedThrowable(TAG, strings2[5], e);
                }
                catch (InvocationTargetException e)
                {
                    SdkLog.logWarningForcedThrowable(TAG, strings2[4], e);
                }
            }
            // With disabled set, only the first child is ever examined.
            if (disabled)
                break;
        }
        return items;
    }
}
