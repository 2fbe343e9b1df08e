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
    public Class<V> getViewClass() {
        return drawableAdapter.getViewClass();
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return drawableAdapter.getMethod();
    }

    @Override
    public void bind(V view, BindingValue value) {
        BindingValue drawable = convert(view);
        drawable.setConverter(converter);
        this.drawableAdapter.bind(view, value.resolve(drawable));
    }

    @Override
    public BindingValue convert(V view) {
        return ValueFactory.create(drawableAdapter.convert(view));
    }
}
