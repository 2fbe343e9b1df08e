/*
 * Ties an attribute name and binding type to a converter between wire and view form and to a
 * property that reads and writes the view form on a view. getValue runs the property and then the
 * converter. setValue runs the converter and then the property. Both first check the view's class.
 */
package com.apptimize;

import android.view.View;

/**
 * One bindable view attribute.
 *
 * @param <S> the wire (JSON) type of the value
 * @param <T> the type of the value on the view
 * @param <V> the type of view that carries it
 */
public class ViewAttribute<S, T, V> {
    private final String name;
    private final BindingTypes type;
    private final Converter<S, T> converter;
    private final Property<T, V> property;

    private ViewAttribute(String name, BindingTypes type, Converter<S, T> converter, Property<T, V> property) {
        this.name = name;
        this.type = type;
        this.converter = converter;
        this.property = property;
    }

    public static <S, T, V> ViewAttribute<S, T, V> of(String name, BindingTypes type, Converter<S, T> converter, Property<T, V> property) {
        return new ViewAttribute<S, T, V>(name, type, converter, property);
    }

    public String getName() {
        return name;
    }

    public BindingTypes getType() {
        return type;
    }

    /** Whether the given view carries this attribute. */
    public boolean appliesTo(View view) {
        // A view applies when it is an instance of the property's target type, so subclasses of
        // that type qualify too.
        return property.getTargetType().isInstance(view);
    }

    /** Reads the attribute from the view, in its wire form. */
    public Object getValue(View view) throws ViewAccessException {
        if (!appliesTo(view)) {
            throw new ViewAccessException(name + " is not an attribute of " + view.getClass().getName());
        }
        // The cast cannot fail after the appliesTo check; the property's raw value is turned into
        // wire form by convertBack.
        return converter.convertBack(property.get(property.getTargetType().cast(view)));
    }

    /** Writes a wire-form value to the attribute of the view. */
    public void setValue(View view, Object value) throws ViewAccessException {
        if (!appliesTo(view)) {
            throw new ViewAccessException(name + " is not an attribute of " + view.getClass().getName());
        }
        // The value is cast to the converter's source type first, so a wrong-typed value, e.g. an
        // Integer where String is expected, throws ClassCastException before the view is touched.
        property.set(property.getTargetType().cast(view), converter.convert(converter.getSourceType().cast(value)));
    }
}
