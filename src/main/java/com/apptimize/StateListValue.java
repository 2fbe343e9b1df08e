/*
 * Wraps a StateListDrawable as a binding value, exposing its state sets and drawables by index and
 * keeping a separate list of the states marked active. stateCount, stateAt and drawableAt read
 * straight from the drawable, so valid indices run from 0 to stateCount() - 1.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

/** A state list of images, with the states that are active rather than drawn. */
public class StateListValue extends BindingValue {
    private final StateListDrawable drawable;
    /**
     * Held as passed in; getActiveStates returns this same list.
     */
    private final List<int[]> activeStates;

    public StateListValue(ValueConfig config, StateListDrawable drawable, List<int[]> activeStates) {
        super(config);
        this.drawable = drawable;
        this.activeStates = activeStates;
    }

    public int stateCount() {
        return drawable.getStateCount();
    }

    public int[] stateAt(int index) {
        return drawable.getStateSet(index);
    }

    public Drawable drawableAt(int index) {
        return drawable.getStateDrawable(index);
    }

    public List<int[]> getActiveStates() {
        return activeStates;
    }

    @Override
    public void bind(ValueConfig config) {
        // Every state's drawable is handed to config.setDrawable, in index order.
        for (int i = 0; i < stateCount(); i++) {
            config.setDrawable(drawableAt(i));
        }
    }

    @Override
    public Drawable getDrawable(BindingValue defaultValue) {
        return drawable;
    }

    @Override
    public String getLabel() {
        // For a drawable with three states the label is "StateListValue[3]".
        return StateListValue.class.getSimpleName() + "[" + stateCount() + "]";
    }
}
