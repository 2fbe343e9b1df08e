/*
 * Hooks Android adapter view classes through Diagnostics and keeps a registry of listeners per
 * adapter instance. The constructor caches the UI runner from the manager. It then installs a
 * ViewCallback on a one-argument method of five AdapterView classes, and an AdapterCallback on
 * several ListView, GridView and Gallery methods when hooks are ready. addListener and
 * listenersFor share listenersByAdapter and are both synchronized on the binder, so registration
 * and lookup never interleave.
 */
package com.apptimize;

import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterViewAnimator;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hooks adapter views and keeps listeners registered per adapter.
 */
public class AdapterListenerBinder {

    /**
     * Log tag, set to the simple class name once fS is filled.
     */
    static final String TAG2;
    /**
     * Text table filled once at class load; entries serve as method names for reflective lookups
     * and as log messages.
     */
    private static final String[] fS;
    /**
     * Weak keys let an adapter's entry vanish once nothing else references the adapter; lookups
     * use the adapter's equals and hashCode.
     */
    private final Map<Adapter, List<AdapterListener>> listenersByAdapter = new WeakHashMap();
    ViewBindingManager manager;
    UiThreadRunner uiRunner;
    private SdkContext reporter;


    static
    {
        // Every entry is decoded here at class initialization, before any instance can look up a
        // method by name.
        fS = new String[] {
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
        TAG2 = AdapterListenerBinder.class.getSimpleName();
    }

    /**
     * Reverses the XOR masking applied to the embedded strings.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask repeats every five characters, so characters at index 0 and 5 are XORed
            // with the same value.
            switch (i % 5) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 96;
                    break;
                default:
                    mask = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /**
     * Instantiate an AdapterListenerBinder instance and hook the adapter view classes.
     *
     * @param manager  Binding manager
     * @param reporter Receives failures while hooking
     */
    public AdapterListenerBinder(ViewBindingManager manager, SdkContext reporter) {

        this.manager = manager;
        // The manager must be non-null here, and it supplies the runner kept for later use.
        uiRunner = manager.getUiRunner();
        this.reporter = reporter;

        // Each call catches its own lookup failure, so a class lacking the method does not stop
        // the remaining hooks.
        hookAdapterView(AbsListView.class, ListAdapter.class);
        hookAdapterView(ListView.class, ListAdapter.class);
        hookAdapterView(GridView.class, ListAdapter.class);
        hookAdapterView(AbsSpinner.class, SpinnerAdapter.class);
        hookAdapterView(AdapterViewAnimator.class, Adapter.class);
        hookListViews();

    }

    private void hookListViews() {
        // When hooks are not ready nothing is registered and flushHooks is not called.
        if (Diagnostics.isHookReady()) {
            // One try covers every registration, so the first missing method skips the rest while
            // earlier ones stay registered.
            try {
                {
                    // getDeclaredMethod finds only methods declared on that exact class, not
                    // inherited ones; each hook gets its own AdapterCallback.
                    Diagnostics.addListenerIfAbsent(
                            ListView.class.getDeclaredMethod(fS[0x4], int.class, int.class),
                            new AdapterCallback(this, null));
                    Diagnostics.addListenerIfAbsent(
                            ListView.class.getDeclaredMethod(fS[0x8], int.class, int.class),
                            new AdapterCallback(this, null));
                    Diagnostics.addListenerIfAbsent(
                            ListView.class.getDeclaredMethod(fS[0x5], int.class, int.class),
                            new AdapterCallback(this, null));
                    Diagnostics.addListenerIfAbsent(
                            ListView.class.getDeclaredMethod(fS[0x7], int.class, int.class),
                            new AdapterCallback(this, null));
                    Diagnostics.addListenerIfAbsent(
                            GridView.class.getDeclaredMethod(fS[0x9], int.class, int.class),
                            new AdapterCallback(this, null));
                    Diagnostics.addListenerIfAbsent(
                            GridView.class.getDeclaredMethod(fS[0x0], int.class, int.class),
                            new AdapterCallback(this, null));
                    Diagnostics.addListenerIfAbsent(
                            GridView.class.getDeclaredMethod(fS[0x6], int.class, int.class),
                            new AdapterCallback(this, null));
                    // The two Gallery methods are looked up with no parameters, unlike the int
                    // pairs above.
                    Diagnostics.addListenerIfAbsent(
                            Gallery.class.getDeclaredMethod(fS[0x2]),
                            new AdapterCallback(this, null));
                    Diagnostics.addListenerIfAbsent(
                            Gallery.class.getDeclaredMethod(fS[0x3]),
                            new AdapterCallback(this, null));
                }
            } catch (NoSuchMethodException e) {
                // Unlike hookAdapterView, a failure here is both reported as an event and logged.
                reporter.getErrorReporter().report(EventType.HOOK_FAILED, e);
                SdkLog.logErrorThrowable(TAG2, fS[0x1], e);
            } finally {
                // Runs whether the lookups succeeded or threw, so hooks added before a failure are
                // still flushed.
                Diagnostics.flushHooks();
            }

        }
    }

    /**
     * Hooks the method of the given AdapterView class that takes the given adapter type.
     *
     * @param viewClass   Subclass of AdapterView
     * @param adapterType Adapter type taken by the hooked method
     * @param <T>         T is a subclass of Adapter
     */
    public <T extends Adapter> void hookAdapterView(Class<? extends AdapterView<T>> viewClass,
                                                    Class<T> adapterType) {
        try {
            // getMethod searches public methods including inherited ones, so the method resolves
            // on subclasses too; a failure is only logged.
            Diagnostics.addListenerIfAbsent(viewClass.getMethod(fS[11], adapterType),
                    new ViewCallback(this));
        } catch (NoSuchMethodException e) {
            SdkLog.logErrorThrowable(TAG2, fS[10], e);
        }
    }

    /**
     * Registers a listener for the adapter currently set on the given view.
     * Does nothing if the view has no adapter.
     *
     * @param adapterView AdapterView whose adapter gets the listener
     * @param listener    Listener to register
     */
    synchronized public void addListener(AdapterView adapterView, AdapterListener listener) {
        // The adapter is read now, so a listener stays tied to this adapter even if the view later
        // gets another one.
        final Adapter adapter = adapterView.getAdapter();
        if (adapter == null) return;
        List<AdapterListener> adapterListeners = listenersByAdapter.get(adapter);
        // The list is created on first registration; the same listener added twice is stored
        // twice.
        if (adapterListeners == null) {
            adapterListeners = new ArrayList<>();
            listenersByAdapter.put(adapter, adapterListeners);
        }
        adapterListeners.add(listener);
    }

    /**
     * Returns the listeners registered for the given adapter.
     */
    synchronized List<AdapterListener> listenersFor(Adapter adapter) {
        List<AdapterListener> adapterListeners = listenersByAdapter.get(adapter);
        // A copy is returned so callers can iterate without holding the lock; an unknown adapter
        // yields a new empty list.
        return adapterListeners == null ? new ArrayList<AdapterListener>() : new ArrayList<>(adapterListeners);
    }

}
