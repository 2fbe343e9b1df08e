/*
 * Lets callers set a drawable property through BindingValue. The current drawable is read,
 * wrapped, and given this adapter's config, and the incoming value resolves against it to produce
 * what the delegate stores. Type and setter queries pass straight through to the delegate.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

/** Binds a specific value to a View Drawable */
public class ViewDrawableAdapter<V extends View> implements Property<BindingValue, V> {

    private static final String TAG = ViewDrawableAdapter.class.getSimpleName();

    private Property<Drawable, V> drawableAdapter;

    private ValueConfig config;

    public ViewDrawableAdapter(ValueConfig config, Property<Drawable, V> delegate) {
        this.config = config;
        this.drawableAdapter = delegate;
    }

    @Override
    public Class<V> getTargetType() {
        return drawableAdapter.getTargetType();
    }

    @Override
    public Method getSetter() throws NoSuchMethodException {
        return drawableAdapter.getSetter();
    }

    @Override
    public void set(V view, BindingValue value) {
        // Reads the current drawable first so that resolve can derive the new value from it.
        BindingValue drawable = get(view);
        drawable.setConfig(config);
        this.drawableAdapter.set(view, value.resolve(drawable));
    }

    @Override
    public BindingValue get(V view) {
        return ValueFactory.create(drawableAdapter.get(view));
    }
}
