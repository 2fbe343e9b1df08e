/*
 * Builds child nodes for a ViewGroup by binding chosen children through the binding manager. Each
 * collection first probes the first child's LayoutParams class for two declared fields. The
 * results go into static flags that every instance shares, and it stops if the first field is
 * absent. Each selected child gets its loop position as index, replaced by an int read
 * reflectively from its layout params when the index field was found. Failures on one child are
 * logged and that child is skipped.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>View node that collects nodes for the children of a {@link ViewGroup},
 * reading each child's index from its layout params where possible.</p>
 */
public class LayoutChildCollector extends ViewNode {

    static final String TAG2;
    private static final String[] fS;
    /**
     * Null until some ViewGroup with children has been probed; hasLayoutField treats null like
     * missing.
     */
    private static Boolean layoutFieldMissing;
    /**
     * Starts true, but each probe overwrites it, so the most recent probe from any instance
     * decides.
     */
    private static Boolean hasIndexField;


    static
    {
        fS = new String[] {
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode("")
        };
        TAG2 = LayoutChildCollector.class.getSimpleName();
        layoutFieldMissing = null;
        hasIndexField = true;
    }

    /**
     * Reverses the XOR masking applied to the embedded strings.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles with period five, so index 0 and index 5 share a mask.
            switch (i % 5) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private ViewBindingManager manager;

    public LayoutChildCollector(View view, ViewTreeNode parent, Integer index, ViewBindingManager bindingManager) {
        super(view, parent, index, bindingManager);
        manager = bindingManager;
    }

    @Override
    protected List<ViewHolder> collectChildren() {

        // When this flag is set, the first child is bound regardless of isMissingView and the loop
        // ends after one pass.
        boolean once = ViewBindingManager.disabled;
        List<ViewHolder> list = new ArrayList<>();
        ViewGroup.LayoutParams layoutParams = null;
        View view = (View) getViewRef().get();
        // The view is held by reference and may already be gone, giving an empty list.
        if (view == null) return list;

        if (!(view instanceof ViewGroup)) return list;
        ViewGroup viewGroup = (ViewGroup) view;

        // Probing runs on every call; with no children it is skipped and the static flags keep
        // their earlier values.
        detectLayoutParamFields(viewGroup);
        if (!hasLayoutField()) return list;

        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; ++i) {
            try {
                View child = viewGroup.getChildAt(i);
                //
                // get the index to include in the matcher
                // default to the current index i but
                // override it if possible
                if (manager.isMissingView(child) || once) {
                    // Default index is the loop position, e.g. the third child gets 2 unless the
                    // field read below succeeds.
                    int index = i;
                    if (hasIndexField) {
                        layoutParams = child.getLayoutParams();
                        Class layoutParamsClass = layoutParams.getClass();
                        // Looked up on each child's own params class; if the field is absent or
                        // the params are null, the exception is caught below and this child is not
                        // added.
                        Field indexField = layoutParamsClass.getDeclaredField(fS[0x1]);
                        // Needed so the field can be read when it is not public.
                        indexField.setAccessible(true);
                        index = indexField.getInt(layoutParams);

                    }
                    ViewHolder holder = manager.bindView(child, this, index);
                    list.add(holder);
                }
            } catch (Exception e) {
                // The message carries position, child count and the params class name, or a fixed
                // text while layoutParams is still null.
                SdkLog.logWarningThrowable(TAG2,
                        fS[0x2] + String.valueOf(i) +
                                fS[0x0] + String.valueOf(count) + " " +
                                (layoutParams == null ? fS[0x3] : layoutParams.getClass().getName()), e);
            }
            if (once) break;
        }

        return list;
    }

    private void detectLayoutParamFields(ViewGroup viewGroup) {
        if (viewGroup.getChildCount() > 0) {
            // Only the first child's params are examined, and the result is applied to all
            // children.
            ViewGroup.LayoutParams layoutParams = viewGroup.getChildAt(0).getLayoutParams();
            try {
                // Only presence matters; absence sets the flag and forces a warning log.
                layoutParams.getClass().getDeclaredField(fS[0x6]);
                LayoutChildCollector.layoutFieldMissing = false;
            } catch (Exception e) {
                LayoutChildCollector.layoutFieldMissing = true;
                SdkLog.logWarningForced(TAG2, fS[0x4]);
            }
            try {
                layoutParams.getClass().getDeclaredField(fS[0x5]);
                LayoutChildCollector.hasIndexField = true;
            } catch (Exception e) {
                LayoutChildCollector.hasIndexField = false;
            }
        }
    }

    private boolean hasLayoutField() {
        // Both null and true make this false, which stops collection.
        return LayoutChildCollector.layoutFieldMissing != null
                && !LayoutChildCollector.layoutFieldMissing;
    }
}
