package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

/** Binds a specific value to a View Drawable */
public class ViewDrawableAdapter<V extends View> implements Property<BindingValue, V> {

    private static final String TAG = ViewDrawableAdapter.class.getSimpleName();

    private Property<Drawable, V> drawableAdapter;

    private ValueConfig converter;

    public ViewDrawableAdapter(ValueConfig converter, Property<Drawable, V> delegate) {
        this.converter = converter;
        this.drawableAdapter = delegate;
    }

    @Override
    public Class<V> getValueType() {
        return drawableAdapter.getValueType();
    }

    @Override
    public Method getSetter() throws NoSuchMethodException {
        return drawableAdapter.getSetter();
    }

    @Override
    public void set(V view, BindingValue value) {
        BindingValue drawable = get(view);
        drawable.setConverter(converter);
        this.drawableAdapter.set(view, value.resolve(drawable));
    }

    @Override
    public BindingValue get(V view) {
        return ValueFactory.create(drawableAdapter.get(view));
    }
}
