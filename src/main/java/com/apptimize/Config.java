package com.apptimize;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registry of bindable view attributes.
 */
public class Config {
    public static final String LOG_TAG = Config.class.getSimpleName();
    static final String NAME_KEY = "name";
    static final String VALUE_KEY = "value";

    private final List<Callback<?, ?, ?>> bindings = new ArrayList<>();

    public Config() {
        addBinding(Callback.of("text", BindingTypes.TEXT, new StringConverter2(), ReflectiveProperty.create(TextView.class, CharSequence.class, "text")));
        addBinding(Callback.of("paddingLeft", BindingTypes.NUMBER, TypeConverter2.of(Number.class), new PaddingProperty(View.class, Number.class, "paddingLeft")));
        addBinding(Callback.of("paddingTop", BindingTypes.NUMBER, TypeConverter2.of(Number.class), new PaddingTopSetter(View.class, Number.class, "paddingTop")));
        addBinding(Callback.of("textSize", BindingTypes.NUMBER, TypeConverter2.of(Float.class), new TextSizeSetter(TextView.class, Float.class, "textSize")));
        addBinding(Callback.of("textStyle", BindingTypes.NUMBER, TypeConverter2.of(Integer.class), new TextStyleAdapter()));
        SearchViewBinder.register(this);
    }

    public synchronized void addBinding(Callback<?, ?, ?> binding) {
        bindings.add(binding);
    }

    /** Describes every attribute the view carries: its name and current value. */
    public synchronized JSONArray getAttributes(View view) throws JSONException {
        JSONArray attributes = new JSONArray();
        for (Callback<?, ?, ?> binding : bindings) {
            if (binding.appliesTo(view)) {
                JSONObject attribute = new JSONObject();
                attribute.put(NAME_KEY, binding.getName());
                try {
                    attribute.put(VALUE_KEY, binding.getValue(view));
                } catch (ViewAccessException e) {
                    throw new JSONException(e.getMessage());
                }
                attributes.put(attribute);
            }
        }
        return attributes;
    }

    /** The attribute of the given name that the view carries. */
    public synchronized Callback findAttribute(View view, String name) throws JSONException {
        for (Callback<?, ?, ?> binding : bindings) {
            if (binding.getName().equals(name) && binding.appliesTo(view)) {
                return binding;
            }
        }
        throw new JSONException(name + " is not an attribute of " + view.getClass().getName());
    }
}
