/*
 * Attaches holder objects to Android views and keeps a weak map from each view to its holder. The
 * holder is reused for the same view, while the view itself can still be garbage collected.
 * bindView picks a holder kind from the view's shape, then registers and starts it. bindOnce
 * installs a new indexed matcher or re-targets an existing one. The helpers built here receive
 * this manager, so they share its config, UI runner, event dispatcher and holder map.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewBindingManager {
    private final UiThreadRunner uiRunner;
    private final ValueUpdater eventDispatcher;
    private final AttributeRegistry config;
    private final TextHelper textHelper;
    private final  ViewHelper viewHelper;
    private final ListenerHelper listenerHelper;
    private final GroupChecker groupHelper;
    private static final String TAG = ViewBindingManager.class.getSimpleName();
    private final AdapterListenerBinder adapterBinder;
    private final SdkContext services;


    public ViewBindingManager( ClassLoader classLoader, AttributeRegistry config,  UiThreadRunner uiRunner,   ValueUpdater eventDispatcher, SdkContext services) {
        boolean wasDisabled = disabled;
        this.config = config;
        this.uiRunner = uiRunner;
        this.eventDispatcher = eventDispatcher;
        adapterBinder = new AdapterListenerBinder(this, services);
        groupHelper = new GroupChecker(services);
        listenerHelper = new ListenerHelper(this);
        textHelper = new TextHelper(this);
        viewHelper = new ViewHelper(this, classLoader, services);
        this.services = services;
        if (Task.flag != 0) {
            disabled = !wasDisabled;
        }
    }

    /**
     * Loads a class by name at runtime and returns true when the view is not an instance of it. If
     * the class cannot be loaded, it logs a warning and treats the view as missing.
     */
    public boolean isMissingView(View view) {
        try {
            Class<?> viewClass = Class.forName(strings[1]);
            return !viewClass.isInstance(view);
        } catch (ClassNotFoundException e) {
            SdkLog.logWarningThrowable(TAG, strings[0], e);
            return true;
        }
    }

    /* Install a holder on the view if necessary, and attach it to a node in the view tree */
    public ViewHolder bindView(View view, ViewTreeNode component, Integer position) {
        boolean isDisabled = disabled;
        // prepare runs before the lookup on every call, including when an existing holder is
        // reused.
        viewHelper.prepare(view);

        ViewHolder holder = getViewHolder(view);

        // If holder exists already then reuse it.
        if (holder == null) {

            // Checks run from most to least specific: adapter view, group, layout container, then
            // plain view. When disabled is set, a matched branch skips registering, so control
            // falls to the next check and the view ends with a plain ViewNode. An AdapterListener
            // built on the way stays registered with the adapter binder.
            if (view instanceof AdapterView) {
                // AdapterViews get a dedicated listener that is registered with the adapter binder
                AdapterListener adapterListener = new AdapterListener((AdapterView)view, component, position, this);
                adapterBinder.addListener((AdapterView)view, adapterListener);
                holder = adapterListener;

                if (!isDisabled) {
                    putViewHolder(view, holder);

                    holder.start();
                    return holder;
                }
            }

            if (GroupChecker.isGroup(view)) {
                ViewGroup group = (ViewGroup)view;
                holder = new ViewGroupNode(group, component, position, this);

                if (!isDisabled) {
                    putViewHolder(view, holder);

                    holder.start();

                    return holder;
                }
            }

            if (ViewHelper.isLayoutContainer(view)) {
                holder = new LayoutChildCollector(view, component, position, this);

                if (!isDisabled) {
                    putViewHolder(view, holder);

                    holder.start();

                    return holder;
                }
            }

            // Otherwise fall back to a plain view node.
            holder = new ViewNode(view, component, position, this);
            // Registers regardless of the disabled flag, so every new view leaves bindView with a
            // holder in the map.
            putViewHolder(view, holder);
            holder.start();
            return holder;
        }

        // An existing holder is re-pointed at the new node and position instead of being replaced
        // or restarted.
        holder.attach(component, position);

        return holder;
    }
    /**
     * An existing IndexedViewMatcher is reused: it is attached with a null position, which is then
     * set separately. Any other existing holder is overwritten by a new matcher and is not stopped
     * here.
     */
    public ViewHolder bindOnce(View view, ViewTreeNode component, Integer position) {
        ViewHolder existingListener = getViewHolder(view);

        if (existingListener != null && existingListener instanceof IndexedViewMatcher) {
            existingListener.attach(component, null);
            IndexedViewMatcher indexedListener = (IndexedViewMatcher)existingListener;
            indexedListener.setPosition(position);
            return existingListener;
        }

        // Records an adapter-change event only when a new matcher goes onto an adapter or group
        // view.
        if (view instanceof AdapterView || GroupChecker.isGroup(view)) {
            services.getDispatcher().record(EventType.ADAPTER_CHANGE);
        }

        ViewHolder holder = new IndexedViewMatcher(view, component, position, this);

        putViewHolder(view, holder);

        holder.start();

        return holder;
    }

    // View state management

    private final Map<View, ViewHolder> viewHolders = new WeakHashMap<View, ViewHolder>();

    /* Set the holder associated with a view.
     *
     * All installed holders are indexed by the corresponding view.
     */

    public synchronized void putViewHolder(View view, ViewHolder holder) {
        // Both accessors synchronize on this manager because WeakHashMap is not thread-safe. An
        // entry vanishes once its view is no longer strongly reachable.
        viewHolders.put(view, holder);
    }

    public synchronized ViewHolder getViewHolder(View view) {
        return viewHolders.get(view);
    }

    public AttributeRegistry getConfig() {
        return config;
    }

    public UiThreadRunner getUiRunner() {
        return uiRunner;
    }

    public ValueUpdater getEventDispatcher(){
        return eventDispatcher;
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    public static boolean disabled;

    private static final String[] strings = new String[]{
        decode(""),
        decode(""),
    };

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // XORs each character with a key picked by index modulo 5, then interns the result.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
